package com.lansadex.server;

//the class to hold the specified search access settings
public final class PT_SEARCHACCESS_SETTINGS 
{
	// the timeout specified on a search. 0 means no timeout, -1 means use the server setting.
	// Timeout is specified in seconds
	public final static int PT_SEARCHACCESS_SERVER_TIMEOUT_NONE     = 0; //Long
	/**
	 * Negative, so it cannot clash with a real timeout given in seconds.
	 */
	public final static int PT_SEARCHACCESS_SERVER_TIMEOUT_DEFAULT  = -1; 
}
