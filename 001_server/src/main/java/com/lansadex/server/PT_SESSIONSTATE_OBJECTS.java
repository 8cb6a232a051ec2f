/*
 * Integer ids for the page and community values kept in session state.
 */
package com.lansadex.server;

public final class PT_SESSIONSTATE_OBJECTS
{
	public static final int PT_SESSIONSTATE_PAGEID = 1;
	public static final int PT_SESSIONSTATE_COMMUNITYID = 2;
}
