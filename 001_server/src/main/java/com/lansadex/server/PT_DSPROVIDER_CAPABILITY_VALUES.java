package com.lansadex.server;

/** Capability Values - designed to be used with PT_DSPROVIDER_CAPABILITIES **/
public final class PT_DSPROVIDER_CAPABILITY_VALUES
{
	/** You might have found a provider that can't crawl **/
	public static final int PT_DSPCV_CRAWLING_NOT_SUPPORTED = 0;

	/** You can crawl with the object **/
	public static final int PT_DSPCV_SUPPORTS_CRAWLING = 1;

	/** Invalid specifier **/
	public static final int PT_DSPCV_INVALID = 2;
}
