package com.lansadex.server;

/** Submit Access Levels returned by querySubmitAccess procedure */
public final class PT_FOLDER_SUBMITACCESSLEVELS
{
	/** Unknown level of access **/
	public static final int PT_SUBMITACCESSLEVEL_UNKNOWN = -1;

	/** No submit access **/
	public static final int PT_SUBMITACCESSLEVEL_NONE = 0;

	/** Submit access with unapproved card **/
	public static final int PT_SUBMITACCESSLEVEL_UNAPPROVED = 1;

	/** Full submit access with approved card **/
	public static final int PT_SUBMITACCESSLEVEL_APPROVED = 2;
}
