package com.lansadex.server.impl.directory.utils;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.server.IPTCard;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;

/**
 * Local stub that accumulates Card objects pending for getting added to the search index
 * 
 * This implementation of the interface is a simple collection.  Some provision for 
 * locking of collection is included.  The mechanics of submitting the data to the 
 * search index are also provided.
 * 
 */
public class PTCardBulkSubmit extends PTBase implements IPTCardBulkSubmit
{

	/**
	 * constructor
	 * 
	 * @param bytesLimit - upper limit on the total size of the accumulated Card objects
	 */
	public PTCardBulkSubmit (IPTCrawlUtils crawlUtils, int bytesLimit)
	{
		// m_utils and m_internalSession must be set before the limits are validated, since both
		// validators read server configuration through m_internalSession.
		m_utils = crawlUtils;
		m_internalSession = m_utils.GetInternalSession();
		m_session = m_internalSession.GetSession();
		m_totalBytesLimit = ValidatedBytesLimit(bytesLimit);
		// The card limit always comes from server configuration, or 100 when that is not positive,
		// because 0 is passed.
		m_totalCardsLimit = ValidatedCardsLimit(0);

	}

	/**
	 * accumulates the specified Card object
	 * 
	 * @details The specified Card object must be locked.  The OwnerID will be set if the card was not
	 *          previously saved to the database.
	 * 
	 * return true if the number of accumulated Cards or the total size of the accumulated Card objects 
	 *            reaches the limit, false otherwise.
	 */
	public boolean Submit(IPTCard pCard)
	{
		boolean shallCommit = false;
		boolean needsObjectID = false;

		//	Retrieve and validate the card lock state.
		switch (((IPTServerContext)pCard).GetLockState ())
		{
		// Lock state 0 means the card is unlocked; only locked cards may be accumulated.
		case 0:
			{
				//	the card is not locked
				ThrowException("Storing a Card is allowed only after locking it", -2147205112);
				break;
			}

		// Lock state 2 is a card not yet in the repository: it needs an object ID at commit time,
		// and its owner and created property are set now.
		case 2:
			{
				//	we're adding a new card to the repository
				needsObjectID = true;
				//	Finalize ownership/creation to current user
				((IPTServerContext)pCard).SetOwnerID(m_session.GetSessionInfo().GetCurrentUserID());
				m_utils.SetCreatedProperty(pCard);

				break;
			}

		// Any other lock state, including 1, which Commit unlocks afterwards, needs no setup.
		default:
			{
				break;
			}
		}

		//	Store the card, the card size, and check for the 'commit now' flag.

		//	Synchronize operations on the collection and size counter
		synchronized(GetSynchronizeLock())
		{
			//	Store the card
			m_listOfCards.Add(pCard);
			if (needsObjectID)
			{
				m_objectIDsNeeded++;
			}

			//	Update the internal counter
			m_totalBytes += pCard.GetIndexFile().GetFileSize();

			//	Check either limit
			shallCommit = ((m_totalBytes >= m_totalBytesLimit) || (m_listOfCards.GetSize() >= m_totalCardsLimit));
		}

		// The card has already been added even when this is true; the caller is expected to call
		// Commit. With the default limits, three 400,000-byte cards reach 1,200,000 >= 1,000,000,
		// and so does a 100th card of any size.
		return shallCommit;
	}

	/**
	 * commits the accumulated Card objects to the search index
	 * 
	 * @details The Card objects are written to the search index and unlocked.  The result
	 *          of the operation is returned.
	 */
	public PTCardBulkSubmitResult Commit()
	{
		// The result starts as SUCCESS with zero counts; an empty batch returns it unchanged.
		PTCardBulkSubmitResult result = new PTCardBulkSubmitResult();

		// keep the cards in an array instead of the synchronized list.
		IPTCard[] cardsToCommit = null;
		int objectIDsNeeded = 0;
		//  Synchronize operations on the collection and size counter, since
		//	we're modifying it close to the end of the block.
		synchronized(GetSynchronizeLock())
		{
			int NCards = m_listOfCards.GetSize();
			if (0 == NCards)
			{
				//	log an entry that there was nothing to do
				if (null != m_internalSession)
				{
					m_internalSession.JobLogMsg(2, "No cards in this batch were available for storage.");
				}

				//	Return the instantiated result object with no problems
				return result;
			}

			cardsToCommit = new IPTCard[NCards];
			// The batch is copied and the list, byte total and ID count are reset under the lock,
			// so cards submitted during the slow storage below go into a fresh batch.
			objectIDsNeeded = UnloadAndClearList(NCards, cardsToCommit);
		} // release the synchronization lock.

		// A failure here leaves the cards unstored and still locked, and they are already gone
		// from the accumulator.
		try
		{
			//////////////////////////////////////////////////
			// set up new card object IDs and DocURLs
			/////////////////////////////////////////////////
			m_utils.AssignObjectIDs(cardsToCommit, objectIDsNeeded);
			m_utils.CompleteDocURLs(cardsToCommit);
		}
		catch (Exception err)
		{
			// log and bail completely
			m_utils.LogHiErr("Exception caught in PTCardBulkSubmit.Commit" + err);
			result.SetError(PTCardBulkSubmitResult.UNSPECIFIED_ERROR, "error committing cards", err);
			return result;
		}

		// Failures from here on report FATAL_SEARCH_ENGINE_ERROR. Counts set before the exception
		// are kept, and the unlock loop may not have run.
		try
		{
			/////////////////////////////////////////////////
			// store the cards
			/////////////////////////////////////////////////
			result.numCardsWithFullTextIndexingFailure = m_utils.FullySerializeCards(cardsToCommit);

			/////////////////////////////////////////////////
			// handle all rejected cards
			/////////////////////////////////////////////////
			m_utils.ActOnRejectedCards(cardsToCommit);

			/////////////////////////////////////////////////
			// update the status of any accepted cards
			/////////////////////////////////////////////////
			int nSuccessfulCardCnt = m_utils.UpdateIndexingStatus(cardsToCommit);
			result.numCardsSuccessfullyStored = nSuccessfulCardCnt;
            
            /////////////////////////////////////////////////
            // Unlock the cards now that we're finished with storing them 
            /////////////////////////////////////////////////
            for (int i = 0; i < cardsToCommit.length; i++)
            {
            	if (null == cardsToCommit[i]) { continue; }
            	IPTServerContext sc = (IPTServerContext)cardsToCommit[i];
            	// Only cards in lock state 1 are unlocked; other states are left as they are.
            	if (sc.GetLockState () == 1)
            		sc.UnlockObject ();
            }
	
			/////////////////////////////////////////////////
			// Fill out the commit result information.
			/////////////////////////////////////////////////
			m_utils.FillSuccessfulResults(cardsToCommit, result);
		}
		catch (Exception err)
		{
            // report processing error
            m_utils.LogHiErr("Exception caught in PTCardBulkSubmit.Commit" + err);
            
            result.SetError(PTCardBulkSubmitResult.FATAL_SEARCH_ENGINE_ERROR, "error indexing cards in the search index", err);
        }
		
		return result;
	}
	
	/**
	 * Always positive: the validated value, not the requested one.
	 */
	public int BytesLimit()
	{
		return m_totalBytesLimit;
	}

	/**
	 * unloads the total number of cards passed into a local list to be committed
	 */

	private int UnloadAndClearList(int NCards, IPTCard[] cardsToCommit)
	{
		// The caller must hold GetSynchronizeLock(), since this reads and resets the shared list
		// and counters together.
		for (int i = 0; i < NCards; i++)
		{
			cardsToCommit[i] = (IPTCard)m_listOfCards.GetElement(i);

		}

		m_listOfCards.Clear();
		m_totalBytes = 0;
		int objectIDsNeeded = m_objectIDsNeeded;
		m_objectIDsNeeded = 0;

		return objectIDsNeeded;
	}

	/**
	 * Based on the possibly invalid number, return a validated number.
	 * Basically, if the number is valid, then just return it.  If not, look up
	 * a configured value or use a default value.
	 * 
	 * @param requestedBytes - the number of bytes to validate
	 * 
	 * @return validated number of bytes - may be the same as the input parameter.
	 */
	private int ValidatedBytesLimit(int requestedBytes)
	{
		// -1 or 0 falls back to the cached configuration value; if that is not positive either,
		// 1,000,000 is used.
		int calculatedBytes = requestedBytes;

		if (calculatedBytes <= 0)
		{
			// check for a cached value
			if (s_totalBytesLimitFromConfig <= 0)
			{
				// ask the server for the configured value
				s_totalBytesLimitFromConfig = XPConvert.ToInteger(m_internalSession.GetServerConfigParameter (36));

				// fall back to the default
				if (s_totalBytesLimitFromConfig <= 0)
				{
					s_totalBytesLimitFromConfig = DEFAULT_BULK_IMPORT_BYTE_LIMIT;
				}
			}

			// set the result to the cached value
			calculatedBytes = s_totalBytesLimitFromConfig;
		}

		return calculatedBytes;
	}

	/**
	 * Based on the possibly invalid number, return a validated number.
	 * Basically, if the number is valid, then just return it.  If not, look up
	 * a configured value or use a default value.
	 * 
	 * @param requestedCards - the number of cards to validate
	 * 
	 * @return validated number of cards - may be the same as the input parameter.
	 */

	private int ValidatedCardsLimit(int requestedCards)
	{
		int calculatedCards = requestedCards;

		// Unlike the byte limit, this is not cached and is read from configuration for every
		// instance.
		if (calculatedCards <= 0)
		{
			//	Ask the server for this value
			calculatedCards = XPConvert.ToInteger(m_internalSession.GetServerConfigParameter (32));

			//	If this query fails as well, then use the default.
			if (calculatedCards <= 0)
			{
				calculatedCards = DEFAULT_BULK_IMPORT_CARD_LIMIT;
			}
		}
		return calculatedCards;
	}

	protected IPTCrawlUtils m_utils;
	protected IPTSession m_session;
	protected InternalSession m_internalSession;

	/**
	 * Sum of index file sizes of the cards in m_listOfCards; reset to 0 whenever the list is
	 * unloaded.
	 */
	protected int m_totalBytes = 0;
	protected int m_totalBytesLimit = 0;
	protected int m_totalCardsLimit = 0;

	/**
	 * Shared by all instances; once it is positive it is reused instead of rereading
	 * configuration.
	 */
	protected static int s_totalBytesLimitFromConfig = 0;
	/**
	 * Count of lock-state-2 cards in the current batch, handed to AssignObjectIDs at commit.
	 */
	protected int m_objectIDsNeeded = 0;

	public static final int DEFAULT_BULK_IMPORT_CARD_LIMIT = 100;

	public static final int DEFAULT_BULK_IMPORT_BYTE_LIMIT = 1000000; // 1Mb

	protected XPArrayList m_listOfCards = new XPArrayList();
}
