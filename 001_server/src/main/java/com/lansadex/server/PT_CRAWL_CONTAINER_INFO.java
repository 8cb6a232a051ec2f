package com.lansadex.server;

/**
 This class is not for use by developers.
 <p/>Specifies information on a folder for the get folder info method.
 <p/>See PT_CRAWL_PROVIDER_CAPABILITIES, PTCrawlProviderPM
 */

public final class PT_CRAWL_CONTAINER_INFO
{
	/**  See PTCrawlProviderPM: The column that lists the name of the folder. 
	  */
    public final static int PT_CRAWL_CONTAINER_INFO_FOLDER_NAME = 1;
	/**  See PTCrawlProviderPM: The column that lists the description of the name of the folder. 
	  */
    public final static int PT_CRAWL_CONTAINER_INFO_FOLDER_DESC = 2;
	/**  See PTCrawlProviderPM: To indicate that a content provider has in invalid settings for crawlin. 
	  */
    public final static int PT_CRAWL_CONTAINER_INFO_INVALID = 3;
}
