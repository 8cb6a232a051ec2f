package com.lansadex.server;

/** 
 Constant container class that specifies the various settings for an administration folder property matrix.
	<p/>
	<p/>See PTAdminFolder
*/
 
public final class PT_ADMIN_FOLDER_SETTINGS
{
	/** See PTAdminFolder: This is used for range check purposes.
	*/	
	public final static int PT_ADMIN_FOLDER_FIRST_ENUM = 1;
}
