package com.lansadex.server.impl.directory;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTCard;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.utils.PTCardBulkSubmitResult;
import com.lansadex.server.impl.directory.utils.PTCrawlUtils;
import com.lansadex.server.marshalers.PTException;

public class PTCatalog extends PTBase implements IPTCatalog
{
	private static final OpenLogger logger;
	private PTCrawlUtils m_crawlUtils;
	private InternalSession m_InternalSession;
	
	// Lazily built SQL for updating the indexing status of cards and folders.
	private static String g_sSQL_UpdateIndexingStatus_Cards = "";		
	private static String g_sSQL_UpdateIndexingStatus_Folders = "";		
		
	public static void QueryCardAncestors(final InternalSession spInternalSession, final int lObjectID, final XPArrayList pvsaAncestors)
	{
		String strQuery = DirPkgSQL.GetQuery("QUERY_CARD_ANCESTORS");
		
		IOKDBCursor spCursor = spInternalSession.CreateCursor(strQuery);
		spCursor.SetInt(0, lObjectID);
		IOKDBResultSet results = spCursor.Open(-1);
		
		int nRowCount = results.GetNumRows();
		for(int rowIndex = 0; rowIndex < nRowCount ; rowIndex++)
		{
			IOKDBRow spRow = results.GetRow(rowIndex);
			int nFolderLevel = spRow.GetInt("FolderLevel");
			// Each row is one path from the root to a parent folder of the card. The deepest ID is
			// stored negated to mark the card's direct parent and the end of that path. Paths from
			// several rows are appended one after another to the caller's list, which is not
			// cleared first.
			for(int i=1; i<=nFolderLevel; i++)
			{
				int nFolderID = spRow.GetInt("IDAtLevel" + i);
				if(i == nFolderLevel)
					nFolderID = -nFolderID;
				pvsaAncestors.Add(new Integer(nFolderID));
			}
		}
	}	
	
	public static int GetFolderAncestors(InternalSession spInternalSession, int lFolderID, /* out */ XPArrayList arParentFolders) // returns lFolderLevel
	{
		arParentFolders.Clear();
		
		String strQuery = DirPkgSQL.GetQuery("SELECT_FOLDER_ID_PATH");

		IOKDBCursor spCursor = spInternalSession.CreateCursor(strQuery);
		spCursor.SetInt(0, lFolderID);
		IOKDBResultSet results = spCursor.Open( 1);
		
		int plFolderLevel = 0;
		IOKDBRow spRow = results.GetRow(0);
		if(null != spRow)
		{
			int nColumns = spRow.GetInt("FolderLevel");
			plFolderLevel = nColumns;
			// The loop stops before IDAtLevel{FolderLevel}, so the folder itself is left out. For
			// example, a folder at level 3 yields IDAtLevel1 and IDAtLevel2 and returns 3. If no
			// row is found, the result is 0 with an empty list.
			for(int i=1; i<nColumns; i++)
			{
				String strColumn = "IDAtLevel" + i;
				int lObjectID = spRow.GetInt(strColumn);
				arParentFolders.Add(new Integer(lObjectID));
			}
		}
		return plFolderLevel;
	}	

	
	/**
	 * Stores card object and its properties in
	 * the repository.
	 */
	public void StoreCard( final PTCard spCard )
	{
		IPTPersist spPersist = (IPTPersist) spCard;

		PTCardBulkSubmitResult result = m_crawlUtils.SubmitSingleCard(spCard);

		IPTServerContext spSCCard = (IPTServerContext) spCard;
		// The audit message is written before the submit result is checked, so it appears even
		// when storing fails.
		if (null != spSCCard)
			m_InternalSession.AuditMsg(
				18,
				spSCCard.GetObjectID(),
				spCard.GetName(),
				1,
				"Card '" + spCard.GetName() + "' is being stored.");
	
		
		// check failures

		if (1 != result.Code())
		{
			if (2 == result.Code())
			{
				ThrowException("A card serialization error caused card storage to fail: " + result.Description(), -2147204349);
			}
			else
			{
				ThrowException("Failed to store card: " + result.Description(), -2147467259);
			}
		}
		// A full-text indexing failure is only logged, and the card still counts as stored.
		if (result.numCardsWithFullTextIndexingFailure > 0)
		{
			logger.Info("Card has been stored and indexed, but the fulltext will not be available for search.");
		}

		// This runs only after the result checks, so the card stays dirty while a failure is being
		// reported.
		spPersist.SetDirty(false);
	}

	/**
	 * Removes the given cards from a folder: cards with several parents are unlinked,
	 * cards with a single parent are deleted. Per-card result codes and error strings
	 * are returned in arints and arErrorStrings.
	 */
	private boolean InternalRemoveCards(final int lFromFolderID, final XPArrayList arObjectIDs, 
									   /* out */ XPArrayList arints, XPArrayList arErrorStrings)
	{
		arints.Clear();
		arErrorStrings.Clear();
		XPHashtable mapResults = new XPHashtable();
		XPHashtable mapResultStrings = new XPHashtable();
		XPHashtable mapNumParents = new XPHashtable();
		XPArrayList arUnlink = new XPArrayList();
		XPArrayList arDelete = new XPArrayList();
		
		final int nObjects = arObjectIDs.GetSize();
		for(int i = 0; i < nObjects; i++)
		{			
			final int lCardID = XPConvert.ToInteger(arObjectIDs.GetElement(i));
			final int lNumParents = GetNumParents(lCardID);
			OpenCode.Assert(0 != lNumParents);
			
			mapNumParents.PutElement(new Integer(lCardID), new Integer(lNumParents));
			// 0 should never happen
			if (lNumParents < 0)
			{
				mapResults.PutElement(new Integer(lCardID), new Integer(-2147205120)); 
				mapResultStrings.PutElement(new Integer(lCardID), "Card does not exist");
				logger.Error("RemoveCards: no such card with cardid = " + lCardID);
				m_InternalSession.JobLogMsg(1, "RemoveCards: no such card with cardid = " + lCardID); 				
			}
			else if (lNumParents > 1)
			{
				logger.Warn("RemoveCards: card " + lCardID + " will be unlinked from folder " + lFromFolderID);
				m_InternalSession.JobLogMsg(1, "RemoveCards: card " + lCardID + " will be unlinked from folder " + lFromFolderID); 
				arUnlink.Add(new Integer(lCardID));
			}
			else
			{
				logger.Info("RemoveCards: card " + lCardID + " will be deleted from the system");
				m_InternalSession.JobLogMsg(1, "RemoveCards: card " + lCardID + " will be deleted from the system"); 
				arDelete.Add(new Integer(lCardID));
			}
		}
		
		// Cards with a single parent are deleted first. Unlinking from this folder is handled
		// afterwards.
		if (arDelete.GetSize() > 0)
		{
			try 
			{
				XPArrayList saDelResults = new XPArrayList();
				InternalDeleteCards(arDelete, saDelResults);
				for (int i = 0; i < arDelete.GetSize(); i++)
				{
					// The results are positional: entry i belongs to arDelete entry i. A null
					// result is reported with an error string.
					Object oDeleteResultsValue = saDelResults.GetElement(i);
					Object oDeleteCardID = arDelete.GetElement(i);
					
					mapResults.PutElement(oDeleteCardID, oDeleteResultsValue);    
					mapResultStrings.PutElement(oDeleteCardID, (null == oDeleteResultsValue) ? "Error trying to delete the card." : "");
				}
			}
			catch (PTException e)
			{
				logger.Error(e, "RemoveCards encountered an error while trying to remove some cards from the folder."+
								"These cards were present only in the folder they were being removed from.");

  				// One exception marks every card in the delete set with the same error code, even
  				// cards that may already have been committed in an earlier batch.
  				for (int i = 0; i < arDelete.GetSize(); i++)
  				{
                    Object oDeleteCardID = arDelete.GetElement(i);
					mapResults.PutElement(oDeleteCardID, new Integer(e.GetErrorCode()));    
					mapResultStrings.PutElement(oDeleteCardID, "Error trying to delete the card.");
  				}
			}
		}
        
        if (arUnlink.GetSize() > 0)
        {
            // Unlinked cards get status 1, which leaves entries whose status is 4 unchanged.
            // Unlinked cards are always reported with code 0.
            InternalDeleteCardReferences(lFromFolderID, arUnlink, null);
        	UpdateMultiCardIndexingStatus(m_InternalSession, arUnlink, 1, null);
            
            for (int unlinkIndex = 0; unlinkIndex < arUnlink.GetSize(); ++unlinkIndex)
            {
            	final int lCardID = XPConvert.ToInteger(arUnlink.GetElement(unlinkIndex));
            	mapResults.PutElement(new Integer(lCardID), new Integer(0));
            	mapResultStrings.PutElement( new Integer(lCardID), "");
            }
        }
        
		int hrRet = 0;
		// Outputs follow the order of the input. A duplicate ID reports the same entry each time.
		for (int i = 0; i < nObjects; i++)
		{
			int nObjectID = XPConvert.ToInteger(arObjectIDs.GetElement(i));
			String bstr = XPConvert.ToString(mapResultStrings.GetElement(new Integer(nObjectID)));
			
			int hr = XPConvert.ToInteger(mapResults.GetElement(new Integer(nObjectID)));
            if (0 != hr)
            	hrRet = 1;
            	
			arints.Add(new Integer(hr));
			arErrorStrings.Add(bstr);
		}
        
        // Returns true only when every card's code is 0.
        return (hrRet == 0);
	}

	/**
	 * Deletes an array of cards (given by id) from the system.
	 *
	 * @param pvsaDeleteResults receives a result code for each card
	 */
	boolean InternalDeleteCards(final XPArrayList arObjectIDs, XPArrayList pvsaDeleteResults)
	{
		final int nObjects = arObjectIDs.GetSize();
		
		XPHashtable mapResults = new XPHashtable();
		XPHashtable mapLockedCards = new XPHashtable();
		
		// 0. Check if any of the cards are locked and insert them into the lockedCards map.
		//    This is done in chunks of 20.
		int i = 0;
		// Lookups are done in batches of at most 20, each with as many '?' placeholders as IDs.
		// For example, 45 cards give batches of 20, 20 and 5.
		for (int nStart = 0; nStart < nObjects; nStart += 20)
		{
			/* nBatchCount = the number to do in this loop */
			int nBatchCount = nObjects - nStart;
			nBatchCount = (nBatchCount > 20) ? 20 : nBatchCount;
		
			// build list of '?' characters for IN clause
			
			XPStringBuilder sbINList = new XPStringBuilder("?");
	    	for(i = 1; i < nBatchCount ; i++)
	    		sbINList.Append(",?");
			
			String strQuery = DirPkgSQL.GetQuery("QUERY_LOCKED_CARDS");
			String strSQL = Global.ReplaceTokens(strQuery, 18, sbINList.ToString());
			IOKDBCursor spCursor = m_InternalSession.CreateCursor(strSQL);
			
			for(i = 0; i < nBatchCount ; i++)
				spCursor.SetInt(i, XPConvert.ToInteger(arObjectIDs.GetElement(i+nStart)));
			
			IOKDBResultSet results = spCursor.Open( -1);
			
			int nRowCount = results.GetNumRows();
			for(int rowIndex = 0; rowIndex < nRowCount ; rowIndex++)
			{
				IOKDBRow spRow = results.GetRow(rowIndex);
				int lCardID = spRow.GetInt("ObjectID");
				mapLockedCards.PutElement(new Integer(lCardID), new Integer(1));
				logger.Info("CPTCatalog::InternalDeleteCards: card " + lCardID + " is locked and therefore will not be deleted.");
			}
		 }

		// 1. Determine which cards will be permitted to be deleted.
		XPArrayList arPermittedToDelete = new XPArrayList();
		// This list runs parallel to arObjectIDs, with one flag per input index. A card is
		// permitted only if it is unlocked and IsDeletableCard accepts it.
		for (i = 0; i < nObjects; i++)
		{
			int lCardID = XPConvert.ToInteger(arObjectIDs.GetElement(i));
			Object oCardLocked = mapLockedCards.GetElement(new Integer(lCardID));
			boolean bIsLocked = (null != oCardLocked);

			if ((false == bIsLocked) && IsDeletableCard(lCardID))
				arPermittedToDelete.Add(Boolean.TRUE);
			else
				arPermittedToDelete.Add(Boolean.FALSE);
		}
		
		OpenCode.Assert(nObjects == arPermittedToDelete.GetSize());

	    // 2. Delete the cards in batches of 20.
		int nObjectCount = arObjectIDs.GetSize();
		  
		// The index i is advanced only by the inner loop, so each chunk continues where the
		// previous one stopped. This also holds when a chunk is skipped with continue.
		for (i = 0; nObjectCount > 0;)
	    {
			int hr = 0;
	        // chunk = the number to do in this loop
	        int chunk = (nObjectCount > 20) ? 20 : nObjectCount;
	        nObjectCount -= chunk;
	        int j;
	        
	        // 3. Build and array of legal cards that are allowed to be deleted in the current chunk
	        XPArrayList arParams = new XPArrayList();
	        for (j = 0; j < chunk; j++, i++)
	        {
	        	// auditing
	        	 
	   			final int nObjectID = XPConvert.ToInteger(arObjectIDs.GetElement(i));
	        	
	        	boolean bPermitted = XPConvert.ToBoolean(arPermittedToDelete.GetElement(i));
	        	if (bPermitted)
	        	{
	        		IPTCard spCard = OpenCard(nObjectID, false); // no lock, only used for audit message
	        		if (null != spCard)
	        		{
	        			m_InternalSession.AuditMsg(18, spCard.GetObjectID(), spCard.GetName(), 16 ,"Card '" + spCard.GetName() + "' is being deleted.");  			
	        		}
	        		logger.Info("Preparing to delete cardid " + nObjectID);
	        		arParams.Add(new Integer(nObjectID));
	          	}
	        	else
	        	{
	        		logger.Info("Not allowed to delete cardid " + nObjectID);
	        		// Refused cards get their code here. Later steps never overwrite it.
	        		mapResults.PutElement(new Integer(nObjectID), new Integer(-2147024891));
	        	}
	        }
	        
	        OpenCode.Assert(arParams.GetSize() <= chunk);
	        chunk = arParams.GetSize();
	        // If no card in this chunk is permitted, no transaction is opened.
	        if (0 == chunk)
	        	continue;

	        
	        // 4. Now we know the number of legal cards to delete in the current batch, so we build up
	        //    the delete SQL strings then execute them.    	
	        IOKDBTransaction vTransContext = null;
	        // All deletes for one chunk run in a single transaction. A failure rolls back only
	        // this chunk, while earlier chunks remain committed, and the error is rethrown.
	        try
    		{
	    		vTransContext = m_InternalSession.BeginTrans();
	    
	    		// This placeholder list is shared by every statement below, so each one must be
	    		// bound with exactly chunk values.
	    		String strParams = Global.CommaSeparatedParamList(chunk);
	    
	    		String strQuery = DirPkgSQL.GetQuery("DELETE_MULTIPLE_CARDS_REFS");
	    		String strSQL = Global.ReplaceTokens(strQuery, strParams);
	    		IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);
	    
	    		for(j = 0; j < chunk ; j++)
	    			spCommand.SetInt(j, XPConvert.ToInteger(arParams.GetElement(j)));
	    		
	    		spCommand.Execute(vTransContext);
	    		spCommand = null;
	    
	    		strQuery = DirPkgSQL.GetQuery("DELETE_MULTIPLE_CARDS");
	    		strSQL = Global.ReplaceTokens(strQuery, strParams);
	    		spCommand = m_InternalSession.CreateCommand(strSQL);
	    		
	    		for(j = 0; j < chunk ; j++)
	    			spCommand.SetInt(j, XPConvert.ToInteger(arParams.GetElement(j)));
	    		
	    		spCommand.Execute(vTransContext);
	    		
	    		strQuery = DirPkgSQL.GetQuery("DELETE_MULTIPLE_CARDS_PROPS");
	    		strSQL = Global.ReplaceTokens(strQuery, strParams);
	    		spCommand = m_InternalSession.CreateCommand(strSQL);
	    
	    		for(j = 0; j < chunk ; j++)
	    			spCommand.SetInt(j, XPConvert.ToInteger(arParams.GetElement(j)));
	    		
	    		spCommand.Execute(vTransContext);	    

	    		strQuery = DirPkgSQL.GetQuery("DELETE_MULTIPLE_CARDS_INTERNALS");
	    		strSQL = Global.ReplaceTokens(strQuery, strParams);
	    		spCommand = m_InternalSession.CreateCommand(strSQL);
	    
	    		for(j = 0; j < chunk ; j++)
	    			spCommand.SetInt(j, XPConvert.ToInteger(arParams.GetElement(j)));
	    		
	    		spCommand.Execute(vTransContext);

	    		strQuery = DirPkgSQL.GetQuery("DELETE_MULTIPLE_CARDS_ACLS");
	    		strSQL = Global.ReplaceTokens(strQuery, strParams);
	    		spCommand = m_InternalSession.CreateCommand(strSQL);
	    
	    		for(j = 0; j < chunk ; j++)
	    			spCommand.SetInt(j, XPConvert.ToInteger(arParams.GetElement(j)));
	    		
	    		spCommand.Execute(vTransContext);	    		
	    		
	    		strQuery = DirPkgSQL.GetQuery("DELETE_MULTIPLE_CARDS_STATISTICS");
	    		strSQL = Global.ReplaceTokens(strQuery, strParams);
	    		spCommand = m_InternalSession.CreateCommand(strSQL);
	    	    		
	    		for(j = 0; j < chunk ; j++)
	    			spCommand.SetInt(j, XPConvert.ToInteger(arParams.GetElement(j)));
	    		
	    		spCommand.Execute(vTransContext);	    		
	    		
	    		// 4. We also have a UUID to clean up

	    		strQuery = DirPkgSQL.GetQuery("DELETE_OBJECTUUID_BULK");
	    		strSQL = Global.ReplaceTokens(strQuery, strParams);
	     		spCommand = m_InternalSession.CreateCommand(strSQL);
	    		// Parameter 0 here is the class ID, so the card IDs shift to positions 1 to chunk.
	    		spCommand.SetInt(0, 18);
	    		for (j = 0; j < chunk; j++)
	    		{
	    			spCommand.SetInt(j + 1, XPConvert.ToInteger(arParams.GetElement(j)));
	    		}
	    	    spCommand.Execute(vTransContext);	    		
	    		
	    		// 6. Update the indexing status of each deleted card
	    		for(j = 0; j < chunk ; j++)
	    			UpdateIndexingStatus(m_InternalSession, 18, XPConvert.ToInteger(arParams.GetElement(j)), 3, vTransContext);
	    	}
	        catch (Throwable e)
	        {
	        	m_InternalSession.RollbackTrans(vTransContext);
				throw XPException.GetInstance(e);
	        }
	        try
	        {
	        	m_InternalSession.CommitTrans(vTransContext);
	        	// j is reset after commit so that the loop below records code 0 for every
	        	// permitted card in the chunk.
	        	j = 0;	// set j since we do need to update the mapResults
	        } 
	        catch (XPException e) 
	        {
				logger.Debug("CommitTrans failed (CPTCatalog::InternalDeleteCards). Server Error: \"" + e.GetMessage() + "\"  {crawl trace}");
				throw e;
			} 
	        for ( ;j < chunk; j++)
	        	mapResults.PutElement(arParams.GetElement(j), new Integer(hr));
	    }
		
		// 5. Results mapping
		boolean bAllGood = true;
		// A code is appended to the caller's list for each input card, in input order, and the
		// list is not cleared. Returns true only when all codes are 0.
		for (int k = 0; k < nObjects; k++)
		{
			int hr = XPConvert.ToInteger(mapResults.GetElement(arObjectIDs.GetElement(k)));
			
			if (0 != hr)
			{
				bAllGood = false;				
			}
			pvsaDeleteResults.Add(new Integer(hr));
		}
		return bAllGood;
	}

	public void VerifyFolderCreationRight()
	{
    	if (true != m_InternalSession.GetSessionInfo().CheckForActivityRight(11)){
    		ThrowException("Current user does not have the right to create a folder", -2147024891);
    	}
	}

	private static class CAT_ACLEntry
	{
		public CAT_ACLEntry(int id, int level, String name, boolean flag)
		{
			nGroupID = id;
			nAccessLevel = level;
			pszName = name;
			bReadOnly = flag;			
		}
		
		int nGroupID;
		int nAccessLevel;
		String pszName;
		boolean bReadOnly;
	};

	/** 
	 * Returns the browse ACL of a card.
	 */
	public static IPTAccessList QueryBrowseACL(final InternalSession spIS, final int nCardID)
    {
		String strQuery = DirPkgSQL.GetQuery("QUERY_BROWSE_ACL");
		IOKDBCursor spCursor = spIS.CreateCursor(strQuery);
		spCursor.SetInt(0, nCardID);
		IOKDBResultSet results = spCursor.Open(-1);
		
		int nRowCount = results.GetNumRows();
		IPTAccessList spACL = PortalObjectsFactory.CreateAccessList();
			
		//  Negative IDs are added as class 1 entries, the others as class 2 entries
		for(int i = 0; i < nRowCount ; i++)
		{
			IOKDBRow spRow = results.GetRow(i);
			int nGroupID = spRow.GetInt("GroupID");
			// A negative group ID is stored as its positive value with class 1. Other IDs use
			// class 2. Every entry gets access level 1 and no expiration.
			if (nGroupID < 0)
			{					
				spACL.Add(1, 0 - nGroupID, 1, null, /* no expiration date */-1, false);				
			} 
			else 
			{
				spACL.Add(2, nGroupID , 1, null, /* no expiration date */-1, false);
			}
		}
		return spACL;
    }
	
	public static int UpdateIndexingStatus(InternalSession spInternalSession,
									 int classid,
									 int objectid,
									 int status,
									 IOKDBTransaction vTransContext){
		
		XPStringBuilder sbSQL = new XPStringBuilder();
		
		boolean bNoRowsChangedOK = false;

		String strQuery = DirPkgSQL.GetQuery("UPDATE_INDEXING_STATUS");

		// Only class 17 (folders) and class 18 (cards) are handled. Any other class asserts and
		// leaves the SQL empty.
		switch(classid)
		{
    		case 17:
    		{
    			// An empty string means the table-specific SQL has not been built yet. It is built
    			// once and then reused.
    			if (0 == g_sSQL_UpdateIndexingStatus_Folders.length())
    				g_sSQL_UpdateIndexingStatus_Folders	= Global.ReplaceTokens(strQuery, "PTFolderStatus");
				
					
    			sbSQL.Append(g_sSQL_UpdateIndexingStatus_Folders);
    			
    			break;
    		}
    		case 18:
    		{				
    	   			if (0 == g_sSQL_UpdateIndexingStatus_Cards.length())
    	   				g_sSQL_UpdateIndexingStatus_Cards = Global.ReplaceTokens(strQuery, "PTCardStatus");
    			      
    				
    				sbSQL.Append(g_sSQL_UpdateIndexingStatus_Cards);
    				
    	   			// status 1 must not overwrite an entry whose status is 4

    				if (1 == status)
    				{
    					// The clause is appended to the end of the query text, so the query must
    					// end in a condition it can extend. The placeholder positions for status
    					// and object ID are unaffected.
    					sbSQL.Append(" AND status <> 4");
    					// When the filter excludes the row, no rows are updated, and this is
    					// accepted rather than reported.
    					bNoRowsChangedOK = true;
    				}
    	   			break;
    		}
    		default:			
    			OpenCode.Assert(false);
    		   break;
		}	
    	
    	IOKDBCommand spCommand = spInternalSession.CreateCommand(sbSQL.ToString());
    	
    	
		// Parameter 0 is the new status and parameter 1 is the object ID.
		spCommand.SetInt(0, status);
		spCommand.SetInt(1, objectid);
		int nRows = spCommand.Execute(vTransContext);
		logger.Info("UpdateIndexingStatus: set status entry for object " + objectid + " class " + classid +	 " to status = " + status);
		// Zero updated rows is reported as an error unless the status-4 filter was applied.
		if ((0 == nRows) && (false == bNoRowsChangedOK))
		{
			ThrowExceptionStatic("UpdateIndexingStatus: No rows updated for object " + objectid + " class " + classid + " to status = " + status, -2147467259);
		}

	   // The return value is always 0. Failures are reported only through ThrowExceptionStatic.
	   return 0;
	}
	
	static
	{
		logger = OpenLogService.GetLogger(PortalLogComponents.Search, PTCatalog.class);

	}
}
