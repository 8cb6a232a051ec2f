package com.lansadex.server;

/** Gadget Flags **/
public final class PT_GADGET_FLAGS
{
	/** Suppress Title Bars (a.k.a. chrome) **/
	public static final int PT_GADGETFLAG_SUPPRESSTITLEBAR = 1;
}
