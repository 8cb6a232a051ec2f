/*
 * Integer codes 1 to 5 for XML item kinds: PTUI open, PTUI close, PTUI attribute, XHTML attribute,
 * and everything else.
 */
package com.lansadex.server;

public final class PT_XML_TYPES
{
	public final static int PT_XML_TYPES_PTUI = 1;
	public final static int PT_XML_TYPES_PTUI_CLOSE = 2;
	public final static int PT_XML_TYPES_PTUI_ATT = 3;
	public final static int PT_XML_TYPES_XHTML_ATT = 4;
	public final static int PT_XML_TYPES_OTHER = 5;
}
