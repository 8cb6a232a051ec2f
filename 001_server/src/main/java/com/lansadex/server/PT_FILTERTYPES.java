package com.lansadex.server;

/** filter types **/
public final class PT_FILTERTYPES
{
	/** Invalid filter type **/
	public static final int PT_FILTERTYPE_INVALID = 0;

	/** Search filter **/
	public static final int PT_FILTERTYPE_SEARCH = 1;

	/** Classification filter **/
	public static final int PT_FILTERTYPE_CLASSIFY = 2;
}
