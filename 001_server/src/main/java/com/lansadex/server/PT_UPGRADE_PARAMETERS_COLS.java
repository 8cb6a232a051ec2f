/*
 * Column indexes 0 to 3 of an upgrade parameter row: key, prompt, data type and value. INVALID at
 * 4 is one past the last index, which equals the number of columns.
 */
package com.lansadex.server;

public final class PT_UPGRADE_PARAMETERS_COLS
{
	public final static int PT_UPGRADE_PARAMETERS_COLS_KEY = 0;
	public final static int PT_UPGRADE_PARAMETERS_COLS_PROMPT = 1;
	public final static int PT_UPGRADE_PARAMETERS_COLS_DATATYPE = 2;
	public final static int PT_UPGRADE_PARAMETERS_COLS_VALUE = 3;

    public final static int PT_UPGRADE_PARAMETERS_COLS_INVALID = 4;
}
