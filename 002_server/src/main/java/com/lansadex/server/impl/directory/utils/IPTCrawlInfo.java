package com.lansadex.server.impl.directory.utils;

import com.lansadex.server.IPTCrawler;
import com.lansadex.server.IPTDataSource;

/**
 * the current state of the crawl process is available from this object
 */
public interface IPTCrawlInfo extends IPTCrawlUtils
{
	
	/**
	* retrieves the current PTCrawler which this info represents
	* 
	* @return crawler - the crawler associated with this info
	*         
	*/	
	IPTCrawler Crawler();

	/**
	* retrieves the current PTDataSource which this info represents
	* 
	* @return source - the associated data source
	*         
	*/
	IPTDataSource DataSource();

	/**
	* retrieves the unique ID assigned to the unclassified folder
	* 
	* @return id - the unique id of the unclassified folder
	*         
	*/
	int UnclassifiedFolderID();

	/**
	* adds the argument to an internal counter
	* 
	* @param count - count to be added to the counter
	*        
	*/

	void IncrementCounter(int count);
}
