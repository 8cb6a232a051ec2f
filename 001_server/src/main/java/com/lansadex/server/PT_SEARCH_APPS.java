/*
 * Single-bit application flags, so OR'ing portal, collab and content together gives 7.
 */
package com.lansadex.server;

public final class PT_SEARCH_APPS
{
	public final static int PT_SEARCH_APPS_PORTAL				= 0x00000001;
	public final static int PT_SEARCH_APPS_COLLAB				= 0x00000002;
	public final static int PT_SEARCH_APPS_CONTENT				= 0x00000004;
}
