package com.lansadex.server;

/*
//	PT_PICKTABLE_COLUMNS 
//	
//	Description
//	    Enum for Unmanaged Pick Tables Columns
*/

public final class PT_PICKTABLE_COLUMNS
{
    public static final int PT_PICKTABLE_COLUMN_PICKCOL             = 0;
    public static final int PT_PICKTABLE_COLUMN_SORTCOL             =	1;
	/**
	 * INVALID is one past SORTCOL, so it equals the column count, 2.
	 */
	public static final int PT_PICKTABLE_COLUMN_INVALID				= 2; 
}
