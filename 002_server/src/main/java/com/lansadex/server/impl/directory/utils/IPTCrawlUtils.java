package com.lansadex.server.impl.directory.utils;

import com.lansadex.openfoundation.util.XPCRC;
import com.lansadex.server.IPTCard;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTDataSourceProvider;
import com.lansadex.server.impl.core.InternalSession;

/**
 * miscellaneous utility methods useful when performing crawl tasks
 */
public interface IPTCrawlUtils
{
	/**
	* retrieves the current IPTCrawlInfo object associated with this crawl
	* 
	* @return crawl - the crawl information
	*         
	*/
	IPTCrawlInfo Crawl();

	/**
	* retrieves the InternalSession wrapper which contains the real session object
	* 
	* @return session - pointer to InternalSession wrapper class
	*         
	*/
	InternalSession GetInternalSession();

	/**
	* creates the accumulator object for bulk submission of cards to the search index
	* 
	* @param 'bytesLimit' - the maximum size, in bytes, of accumulated Card sizes
	*        that may trigger a return of 'true' when using IPTCardBulkSubmit.Submit(). 
	*        This parameter is ignored if a non-positive value is passed (such as '-1').
	*         
	*/
	IPTCardBulkSubmit CreateCardBulkSubmit(int bytesLimit);

	/**
	* Opens an array of cards which are passed in through user API.
	*/
	PTBulkOpenCardsResult[] BulkOpenCards(IPTCatalog pCatalog, int[] cardIDs, boolean removeNotApproved);

	/**
	* Opens an array of folders which are passed in through user API.
	*/
	PTBulkOpenFoldersResult[] BulkOpenFolders(IPTCatalog pCatalog, int[] folderIDs);

	/**
	* Sets the provided status for the cards in the provided list.
	* 
	* @details This method sets the status for the specified cards to the same value,
	* provided as an input parameter.
	*         
	*/	void MarkCardsStatus(int[] cardIDs, int status);

	/**
	* Stores the cards in the data store.
	* 
	* @param cards - an array of cards to store in the data source
	* @return the number of cards in the input array whose full text indexing failed.
	*/
	int FullySerializeCards(IPTCard[] cards);

	/**
	* Set an Indexing Language to be used for the remainder of the crawl.
	* 
	* @param languageKey - the language to use for indexing
	 */
	void OverrideDefaultIndexingLanguage(String languageKey);

	/**
	* commits a single card to the search index
	*/
	PTCardBulkSubmitResult SubmitSingleCard(IPTCard pCard);
	
	/** 
	 * sets the created property for a new card object
	 * 
	 * @param pNewCard - pointer to a new card object
	 */
	void SetCreatedProperty(IPTCard pNewCard);
	
	/**
	 * A helper function which assigns object IDs to the cards. 
	 * 
	 * @param cards - an array of new cards to tack the object IDs onto
	     * @param objectIDsNeeded - the number of new cards being stored
	 */
	void AssignObjectIDs(IPTCard[] cards, int objectIDsNeeded);
	
	/** 
	 * a method that ensures the cards have a valid DocURL.
	 * 
	 * @param cards - an array of cards to ensure the document URL is non-empty
	 */
	void CompleteDocURLs(IPTCard[] cards);

	/**
	 * Goes through the batch looking for cards that were rejected by a crawler - they should not be indexed.
	 * 
	 * @param cards - an array of cards that are of interest
	 */
	void ActOnRejectedCards(IPTCard[] cards);
	
	/**
	 * Method used to collect the documents rejected by the crawlers crawling the current data source.
	 * @param xcrc - the CRC value of the rejected document
	 */
	void AddRejectedDocument(XPCRC.XPCRCValue xcrc);
	
	/**
	* Marks the status of the cards as indexed.
	* @param cards - the cards that were stored
	* @return the number of cards successfully stored
	 */
	int UpdateIndexingStatus(IPTCard[] cards);

	/**
	 * called after all is said and done with success to fill out the class that represents our results
	 * @param cards - the committed cards
	 * @param results - the result to fill out
	 */
	void FillSuccessfulResults(IPTCard[] cards, PTCardBulkSubmitResult results);
	
	/** 
	 * logs the successful storage of this card
	 * 
	 * @param pCard - the stored card
	 */
	public void LogSuccessfulCardStore(IPTCard pCard);

	/** 
	 * attaches the data source provider to the provided card object
	 * 
	 * @param dsp - the data source provider to attach
	 * @param card - card to attach to
	 */
	void AttachDataSourceProvider(IPTDataSourceProvider dsp, IPTCard card);

	/**
	 * checks to see if the passed in string matches the pattern
	 * 
	 * @param pattern - the wildcard pattern
	 * @param string - the string to compare against the pattern
	 * 
	 * @return true if string matches pattern
	 */
	boolean WildCardMatch(String pattern, String string);
	
	/**
	 * send a message to the crawl / sync logs
	 * 
 	 * @param msg - the message to be logged
	 */	
	void LogLow(String msg);
	/**
	 * Counterpart of LogLow for medium-level messages to the crawl / sync logs.
	 */
	void LogMed(String msg);
	/**
	 * Counterpart of LogLow for high-level messages.
	 */
	void LogHi(String msg);
	/**
	 * PTCardBulkSubmit.Commit sends the text of any exception it catches here, then returns a
	 * failed result instead of rethrowing.
	 */
	void LogHiErr(String msg);
	
}
