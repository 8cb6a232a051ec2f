package com.lansadex.server.search.admin;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.server.search.exceptions.PTSInvalidSearchException;
import com.lansadex.server.search.exceptions.PTSSearchServerConnectionException;
import com.lansadex.server.search.exceptions.PTSSyntaxException;

/** 
 * Performs various administrative operations under the lansadex.search namespace
 */
public interface IPTSAdmin {
	/**
	 * Retreive the current (or last) running status of the search service.  
	 */
	public IXPPropertyBag retrieveStatus();

	/**
	 * Retreive the cluster status for the current search catalog.
	 */
	public IXPPropertyBag retrieveClusterStatus();

	/**
	 * Wait until the most recently added or updated objects are searchable, 
     * or the estimated wait time exceeds <code>timeoutmillis</code> whichever occurs first.
	 */
	public String waitForDocsToBecomeSearchable(int timeoutmillis);

	/**
	 * Return the latest transaction ID as a String.  
	 */
	public String getLastSearchTransactionIDAsString();

    /**
     * Return the number of cards which are being crawled. Includes only
     * items in the main set; deleted and expired items are not added.
     * 
     *  @param fullTextFailuresOnly if true, count only the cards indexed without document text
     *         (no PT50 field), that is the full-text failures.
     */
    public int getCardCount(boolean fullTextFailuresOnly) throws PTSInvalidSearchException, PTSSearchServerConnectionException;

    /**
     * Returns all ObjectIDs that are searchable in the index.
     *  
     *  @param classID The class ID of the objects to return.
     *  @param lowerBound The lower bound of the object IDs.
     *  @param lowerBoundExclusive Whether the lower bound is exclusive.
     *  @param higherBound The upper bound of the object IDs.
     *  @param higherBoundExclusive Whether the upper bound is exclusive.
     *  @param onlyApplyLowerBound if true, higherBound and higherBoundExclusive are ignored.
     * 
     */
    public int[] getSearchableObjectIDsInRange(int classID, int lowerBound,boolean lowerBoundExclusive, int higherBound, boolean higherBoundExclusive, boolean onlyApplyLowerBound) throws PTSInvalidSearchException, PTSSearchServerConnectionException,PTSSyntaxException;
    /**
     * Get an IPTSearchBestBetMaintenance instance which can be used
     * to create and modify Best Bet mappings.
     */
    public IPTSearchBestBetMaintenance createBestBetMaintenance();
}
