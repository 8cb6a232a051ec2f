package com.lansadex.server;

/** Gadget Columns **/
public final class PT_GADGET_COLUMNS
{
	/** No column specified. Commonly used by template and personal gadgets * */
	public static final int PT_GADGETCOLUMN_NONE = -1;
}
