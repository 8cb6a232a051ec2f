package com.lansadex.server;

/** 
 Specifies crawler settings.
	<p/>See PT_CRAWLERPM, PT_SYNCSOURCEPM, PT_CRAWLER_CAPABILITIES
*/
public final class PT_CRAWLER_SETTINGS
{
	/** See PTTaxonomyProviderBase: This is used by the crawl controller, set only to you cannot use without major modifications. 
	 */
	public final static int PT_CRAWLER_IGNORE_PREVIOUSLY_REJECTED_CARDS = 1;
	/**  See PT_CRAWLPROVIDER: This is used by the crawl controller, set only to you cannot use without major modifications. 
	  */
	public final static int PT_CRAWLER_IMPORT_ONLY_DATA_SOURCE_NEW_CARDS = 2;
	/**   See PT_CRAWLPROVIDER: This is used by the crawl controller, set only to you cannot use without major modifications. 
   	*/
	public final static int PT_CRAWLER_IMPORT_ONLY_CRAWLER_NEW_CARDS = 4;
	/**  See PT_CRAWLPROVIDER: This is used by the crawl controller, set only to you cannot use without major modifications. 
  	*/
	public final static int PT_CRAWLER_IMPORT_ALL_CARDS_AS_APPROVED = 8;
	/**  See PT_CRAWLPROVIDER: This is used by the crawl controller, set only to you cannot use without major modifications. 
  	*/
	public final static int PT_CRAWLER_RETAXONOMIZE_RECRAWLED_CARDS = 16;
	/**  See PT_CRAWLPROVIDER: This is used by the crawl controller, set only to you cannot use without major modifications. 
  	*/
	public final static int PT_CRAWLER_REFRESH_RECRAWLED_CARDS = 32;
	/**  See PT_CRAWLPROVIDER: This is used by the crawl controller, set only to you cannot use without major modifications. 
  	*/
	public final static int PT_CRAWLER_RECRAWL_DELETED_CARDS = 64;
	/**  See PT_CRAWLPROVIDER: This is used by the crawl controller, set only to you cannot use without major modifications. 
	  */
	public final static int PT_CRAWLER_MIRROR = 0x20000;
	/**  See PT_CRAWLPROVIDER: This is used by the crawl controller, set only to you cannot use without major modifications. 
	  */
	public final static int PT_CRAWLER_ACL_IMPORT = 0x2000;
	/**  See PT_CRAWLPROVIDER: This is used by the crawl controller, set only to you cannot use without major modifications. 
	  */
	public final static int PT_CRAWLER_FORCE_ACL_REFRESH = 0x40000;
	/**  See PT_CRAWLPROVIDER: This is used by the crawl controller, set only to you cannot use without major modifications. 
	  */
	public final static int PT_CRAWLER_INDEX_ONLY = 0x80000;
}
