package com.lansadex.server;

/** Search modes available to a federator **/
public final class PT_FEDERATEDSEARCHMODES
{
	/** simple string search **/
	public static final int PT_FEDERATEDSEARCHMODE_SIMPLE = 1;
}
