package com.lansadex.server.impl.directory.utils;

import com.lansadex.server.IPTCard;

/**
 * Item that can accumulate Card objects for adding to the search index
 */
public interface IPTCardBulkSubmit
{
	/**
	 * accumulates the specified Card object
	 * 
	 * @details The specified Card object will be added to the set of Card objects to be
	 *          committed to the search index. The OwnerID will be set if the card
	 *          was not previously saved to the database.
	 * 
	 * return true if the number of accumulated Cards or their total size reaches the limit, false otherwise.
	 */

	boolean Submit(IPTCard pCard);

	/**
	 * commits the accumulated Card objects to the search index
	 * 
	 * @details A bulk process of submitting the accumulated Card objects to the
	 *          search index is performed. The result of the operation will be returned to the caller.
	 */
	PTCardBulkSubmitResult Commit();
	 
    /**
     * retrieves the total size limit, in bytes, for a group of cards to be submitted for indexing 
     */
    int BytesLimit();
    
}
