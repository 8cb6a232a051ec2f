/*
 * Column indexes 0 to 2 of an XML array row: type, name and value. PT_XML_ARRAY_NUM_COLS, 3, is
 * the row width.
 */
package com.lansadex.server;

public final class PT_XML_ARRAY_COLS
{
	public final static int PT_XML_ARRAY_COLS_TYPE = 0;
	public final static int PT_XML_ARRAY_COLS_NAME = 1;
	public final static int PT_XML_ARRAY_COLS_VALUE = 2;
    public final static int PT_XML_ARRAY_NUM_COLS = 3;
}
