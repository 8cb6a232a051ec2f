package com.lansadex.server;

/** Columns Of PT_EDIT_PROPS_INITIALIZE_TABLE  **/
public final class PT_EDIT_BULK_PROPDATA_COLUMNS
{
	/** ClassIndex **/
	public static final int PT_EDIT_BULK_PROPDATA_CLASSID = 0;

	/** OldValue **/
	public static final int PT_EDIT_BULK_PROPDATA_OLDVALUE = 1;

	/** New Value **/
	public static final int PT_EDIT_BULK_PROPDATA_NEWVALUE = 2;

	/** Invalid Column Specifier **/
	public static final int PT_EDIT_BULK_PROPDATA_INVALID = 3;
}
