package com.lansadex.server;

/** Capabilities of a federated portal provider **/
public final class PT_FEDERATEDPORTALPROVIDER_CAPABILITIES
{
	/** None currently **/
	public static final int PT_FEDERATEDPORTALPROV_NONE = 1;
}
