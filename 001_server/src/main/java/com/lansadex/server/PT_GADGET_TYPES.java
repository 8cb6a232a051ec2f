package com.lansadex.server;

/** Gadget Types **/
public final class PT_GADGET_TYPES
{
	/** User Based (CCO) ** */
	public static final int PT_GADGETTYPE_PERSONAL = 0;

	/** Community Based (CCL) ** */
	public static final int PT_GADGETTYPE_COMMUNITY = 1;

	/** Home Page Based (CCH) ** */
	public static final int PT_GADGETTYPE_PANEL = 2;

	/** Ajax template gadget * */
	public static final int PT_GADGETTYPE_TEMPLATE = 3;
}
