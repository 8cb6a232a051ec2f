package com.lansadex.server;

/////////////////////////////////////////////////////////////////////////////
//
//     Server Constants
//
/////////////////////////////////////////////////////////////////////////////

public final class PT_SERVERCONSTANTS	// this class will contain all the fixed values used
{										// in the Dashboard

	/**
	 * Intrinsic ids run 1 to 50 (0x32), read-only intrinsics 51 to 99 (0x33 to 0x63), and ordinary
	 * ids start at 100 (0x64). The ranges touch without overlapping.
	 */
	public final static int PT_MIN_INTRINSIC_OBJECTID = 0x00000001;
	public final static int PT_MAX_INTRINSIC_OBJECTID = 0x00000032;
	public final static int PT_MIN_READONLYINTRINSIC_OBJECTID = 0x00000033;
	public final static int PT_MAX_READONLYINTRINSIC_OBJECTID = 0x00000063;
	public final static int PT_MIN_OBJECTID = 0x00000064;
	/**
	 * 0x7FFFFFF0 sits 15 below Integer.MAX_VALUE (0x7FFFFFFF).
	 */
	public final static int PT_MAX_OBJECTID = 0x7FFFFFF0;

	public final static int PT_MAX_ADMIN_FOLDER_DEPTH = 10;

	public final static int PT_MAX_ADMIN_FOLDERNAMELENGTH_UI = 63;
	
	/**
	 * Names up to 255 characters pass this server limit but can exceed the 63 the UI allows.
	 */
	public final static int PT_MAX_ADMIN_FOLDERNAMELENGTH_SERVER = 255;
			
	/// The maximum depth of folder/subfolders allowed
	public final static int PT_MAX_FOLDERDEPTH = 4 + (24); 

	
	/// Defines a limit on how long the folders can be
	public final static int PT_MAX_FOLDERNAMELENGTH = 63;

	
	/// Defines a limit on how long card names can be
	public final static int PT_MAX_CARDNAMELENGTH = 255;

	/// Defines the maximum length for a ParameterName 
	public final static int PT_MAX_NAMELENGTH = 255;
	
	/// Defines a limit on how long descriptions can be
	public final static int PT_MAX_DESCRIPTIONLENGTH  = 255;

	public final static int PT_MAX_PASSWORDSIZE = 20;
	
	/** Defines a limit on the length of community page names */
	public final static int PT_MAX_PAGENAMELENGTH = 255;

	/** Limit for URL length */
	public final static int PT_MAX_URLLENGTH = 255;
	
	//
	/// Maximum MyPortal gadgets allowed for a single user before denying any further
	/// additions to the user's gadgets/topics
	//
	public final static int PT_MAX_MYPORTAL_GADGETS = 200;
	public final static int PT_MAX_MYPORTAL_FOLDERTOPICS = 500;
	public final static int PT_MAX_MYPORTAL_PUBTOPICS = 100;
	public final static int PT_MAX_MYPORTAL_PAGES = 50;
	public final static int PT_MAX_COMMUNITY_PAGES = 25;
	public final static int PT_MAX_MYPORTAL_CARDSTOSHOW = 100;

	public final static int PT_MAX_MYPREFS_VALUECOLUMNSIZE = 255;
	
}
