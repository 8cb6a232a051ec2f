/*
 * Column indexes 0 and 1 of a suggested document type map entry, with INVALID at 2, one past the
 * last index.
 */
package com.lansadex.server;

public final class PT_SUGG_DOC_TYPE_MAP_ENTRIES_INDICES
{
	public final static int PT_ACSDTM_SECTION_ID = 0;
	public final static int PT_ACSDTM_IDENTIFIER = 1;
	public final static int PT_ACSDTM_INVALID = 2;
}
