package com.lansadex.server;

/** 
 This class is not for use by developers.
 <p/>Enumeration to use for the PT_CRAWL_PROVIDER_CAPABILITY_VALUES key.
 <p/> See PTCrawlProviderPM, PT_CAPABILITY_PROVIDES_VALID_LIST_SYNCHDATE
 */

public final class PT_CRAWL_PROVIDER_CAPABILITY_VALUES
{
    /**
     * See PTCrawlProviderPM: The provider does not support the valid list and it will be generated in the DB match index
     */
    public final static int PT_CPCV_BACKLINK_CHECK_REQUIRED = 0;
    /**
     * See PTCrawlProviderPM: The backlink check has been removed because the provider can do it.
     */
    public final static int PT_CPCV_BACKLINK_CHECK_NOT_REQUIRED = 1;
    /**
     * See PTCrawlProviderPM: Invalid value use to designate an end of enum range checks.
     */
    public final static int PT_CPCV_INVALID = 2;
}
