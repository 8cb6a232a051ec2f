package com.lansadex.server;

/** Document Action Types **/
public final class PT_DOC_ACTION_TYPES
{
	/** Insert Document Action **/
	public static final int PT_DOC_INSERT_ACTION_ID = 0;

	/** Delete Document Action **/
	public static final int PT_DOC_DELETE_ACTION_ID = 1;

	/** Update Document Action **/
	public static final int PT_DOC_UPDATE_ACTION_ID = 2;

	/** Update Profile Document Action **/
	public static final int PT_DOC_PROFILE_ACTION_ID = 3;

	/** Update Document Action (add when not exist) **/
	public static final int PT_DOC_UPDATE_ADD_ALL_ACTION_ID = 4;
}
