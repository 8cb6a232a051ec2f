package com.lansadex.server;

/** Index for field array (table) **/
public final class PT_FIELDARRAY_INDICES
{
	/** Name **/
	public static final int PT_FIELDARRAY_NAME = 0;

	/** Value **/
	public static final int PT_FIELDARRAY_VALUE = 1;

	/** Maximum number of columns of the field array **/
	public static final int PT_FIELDARRAY_MAX_NUM_COLUMNS = 2;
}
