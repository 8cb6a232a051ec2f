package com.lansadex.server;

/**
 This class is not for use by developers.
 <p/>Specifies the capabilities of a crawler.
 <p/>See PTPortletDataSourceProviderPM
 */

public final class PT_DATASOURCEPROVREGISTRY_CRAWL_CAPABILITIES
{
	/**
	 * Provider is capable of retrieving ACL info during crawls
	 */
    public final static int PT_DSPR_ACLIMPORT_SUPPORTED = 1;
	/**
	 * Provider supports mirror crawls (provider gives complete list of folders and docs in paged increments for synchronization)
	 */
    public final static int PT_DSPR_MIRRORCRAWL_SUPPORTED = 2;
}
