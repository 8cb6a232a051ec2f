/*
 * Search warning codes: 0 means no warning, and 1 to 3 each name one distinct warning condition.
 */
package com.lansadex.server;

public final class PT_SEARCH_WARNING 
{
	public final static int PT_SEARCHWARNING_NONE						= 0;
	public final static int PT_SEARCHWARNING_QUERY_TIMED_OUT			= 1;
	public final static int PT_SEARCHWARNING_WILDCARD_TOO_GENERAL		= 2; // Leading wildcards
	public final static int PT_SEARCHWARNING_QUERY_IS_PARTIAL			= 3;
}
