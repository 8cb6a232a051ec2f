package com.lansadex.server;

/** Capabilities of the provider **/
public final class PT_DSPROVIDER_CAPABILITIES
{
	/** for this provider type, is this a valid crawl configuration **/
	public static final int PT_DSPC_VALID_CRAWLPROVIDER = 0;

	/** is ACL Import supported **/
	public static final int PT_DSPC_SUPPORTS_ACL_IMPORT = 1;

	/** Invalid specifier **/
	public static final int PT_DSPC_INVALID = 2;
}
