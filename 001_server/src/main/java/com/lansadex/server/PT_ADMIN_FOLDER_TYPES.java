package com.lansadex.server;

/** 
 Constant container class used with the put setting administration folder method.
	<p/>See PTAdminFolder
*/
 
public final class PT_ADMIN_FOLDER_TYPES
{
	/** See PTAdminFolder: The default folder type.
	*/
	public final static int PT_ADMIN_FOLDER_TYPE_REGULARFOLDER = 0;
	/** See PTAdminFolder: The folder is a community folder.  This can only be set interenally
	*/
	public final static int PT_ADMIN_FOLDER_TYPE_COMMUNITYFOLDER = 1;
	/**	Container value assigned to the sub portal folder.  You cannot create a folder with this type.
	*/
	public final static int PT_ADMIN_FOLDER_TYPE_DEFAULTSUBPORTALFOLDER = 100;
}
