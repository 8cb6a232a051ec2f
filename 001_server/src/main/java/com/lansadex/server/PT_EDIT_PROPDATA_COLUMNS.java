package com.lansadex.server;

/** Columns Of PT_EDIT_PROPS_INITIALIZE_TABLE  **/
public final class PT_EDIT_PROPDATA_COLUMNS
{
	/** Property ID **/
	public static final int PT_EDIT_PROPDATA_PROPERTYID = 0;

	/** Property value **/
	public static final int PT_EDIT_PROPDATA_VALUE = 1;

	/** Invalid Column Specifier **/
	public static final int PT_EDIT_PROPDATA_INVALID = 2;
}
