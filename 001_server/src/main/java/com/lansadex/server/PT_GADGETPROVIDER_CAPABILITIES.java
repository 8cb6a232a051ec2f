package com.lansadex.server;

/** Gadget provider capabilities **/
public final class PT_GADGETPROVIDER_CAPABILITIES
{
	/** Alignment support **/
	public static final int PT_GADGETPROV_ALIGNMENTSUPPORT = 1;

	/** Personalization information availability **/
	public static final int PT_GADGETPROV_PERSONALIZATIONSUPPORT = 2;
}
