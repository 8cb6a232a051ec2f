package com.lansadex.server;

/** Specifies the job types for a folder.  
	<p/>See PT_PLACE_FOLDER_SETTINGPM, PTFolderWrapper
*/
 
public final class PT_ADMIN_FOLDER_JOB_TYPES
{
	/**	See PTFolderWrapper: The folder has no pending jobs.
	*/
	public final static int PT_ADMIN_FOLDER_JOB_NONE = 0;
	/**	See PTFolderWrapper: The folder has a pending replace acl job.
	*/
	public final static int PT_ADMIN_FOLDER_JOB_PROPAGATEACL_REPLACE = 1;
	/**	See PTFolderWrapper: The folder has a pending delete job.
	*/
	public final static int PT_ADMIN_FOLDER_JOB_DELETEFOLDER = 2;
	/**	See PTFolderWrapper: The folder has a pending admin only job.
	*/
	public final static int PT_ADMIN_FOLDER_JOB_PROPAGATEACL_ADMINSONLY = 3;
}
