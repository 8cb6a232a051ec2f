package com.lansadex.server;

/** Types of configuration styles **/
public final class PT_FEDERATEDPORTALPROVIDER_CONFIGURATIONS
{
	/** No additional configuration **/
	public static final int PT_FEDERATEDPORTALPROV_CONFIG_NONE = 0;
}
