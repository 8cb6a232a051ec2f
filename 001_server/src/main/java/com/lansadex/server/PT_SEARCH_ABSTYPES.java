/*
 * Single-bit flags that can be OR'ed together; OTHER uses bit 30, so the int stays positive.
 */
package com.lansadex.server;

public final class PT_SEARCH_ABSTYPES
{
	public final static int PT_SEARCH_ABSTYPES_DOCUMENTS		= 0x00000001; //= PT_ABSTYPE_CARDS
	public final static int PT_SEARCH_ABSTYPES_CONTAINERS		= 0x00000002; //= PT_ABSTYPE_FOLDERS
	public final static int PT_SEARCH_ABSTYPES_OTHER			= 0x40000000;
}
