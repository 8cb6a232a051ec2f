package com.lansadex.server;

/**
 This class is not for use by developers.
 <p/>Specifies the search mask for methods like getRootCount.
 <p/>See PTCrawlProviderPM, PTPortletDataSourceProviderPM
 */

public final class PT_CRAWLPROVIDER_GETCHILDNODEMASK
{
	/**
	 * See PTCrawlProviderPM: Only list the regular docs in this node.  The user objects are automatically managed by the ACL import and cannot be managed by the crawler.
	 */
    public final static int PT_DSCPF_DOCUMENTS = 1;
	/**
	 * See PTCrawlProviderPM: Only list the containers.
	 */
    public final static int PT_DSCPF_CONTAINERS = 2;
	/**
	 * See PTCrawlProviderPM: List docs and containers.
	 */
    public final static int PT_DSCPF_CONTAINERS_AND_DOCS = 3;
}
