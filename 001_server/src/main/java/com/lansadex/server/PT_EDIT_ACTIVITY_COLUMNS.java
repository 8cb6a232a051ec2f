package com.lansadex.server;

/** Columns of the edit activity **/
public final class PT_EDIT_ACTIVITY_COLUMNS
{
	/** Property Name **/
	public static final int PT_EDIT_ACTIVITY_PROP_NAME = 0;

	/** Property Value **/
	public static final int PT_EDIT_ACTIVITY_PROP_VALUE = 1;

	/** Invalid Column Specifier **/
	public static final int PT_EDIT_ACTIVITY_INVALID = 2;
}
