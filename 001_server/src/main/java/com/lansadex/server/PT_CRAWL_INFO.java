package com.lansadex.server;

/**
 This class is not for use by developers.
 <p/>To manage crawling information.
 <p/>See PTCrawleProviderPM
 */

public final class PT_CRAWL_INFO
{
	/**
	 * See PTCrawleProviderPM:  The crawl threads for crawl information: Optional.
	 */
    public final static int PT_CRAWL_INFO_THREADS = 1;
	/**
	 * See PTCrawleProviderPM: The crawl depth for crawl information. 
	 */
    public final static int PT_CRAWL_INFO_CRAWL_DEPTH = 2;
	/**
	 * See PTCrawleProviderPM: The crawl description for a crawl object
	 */
    public final static int PT_CRAWL_INFO_CRAWL_DESCRIPTION = 3;
	/**
	 * Set the key for the number of threads to load metadata for cards 
	 */
    public static final String MAX_NUMBER_PULLING_THREADS="MAX_NUMBER_PULLING_THREADS";
	/**
	 * Set the key for the number of threads to process crawled cards
	 */
    public static final String MAX_NUMBER_PROCESSING_THREADS="MAX_NUMBER_PROCESSING_THREADS";
	/**
	 * See PTCrawleProviderPM: Invalid value use to designate an end of enum range checks.
	 */
    public final static int PT_CRAWL_INFO_INVALID = 6;    
}
