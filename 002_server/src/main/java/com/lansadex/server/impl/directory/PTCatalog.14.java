package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPCollection;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTSession;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalPTSession;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.ObjectIdFromNameCache;
import com.lansadex.server.impl.core.ObjectIdFromNameCacheEntry;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTBasePersist;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

public class PTCatalog extends PTBase implements IPTCatalog
{
	private static String g_sSQL_UpdateIndexingStatusEx_Cards = "";
	private static String g_sSQL_UpdateIndexingStatusEx_Folders = "";
	static private final OpenLogger logger = OpenLogService.GetLogger( PortalLogComponents.Search, PTCatalog.class  );
	private InternalSession m_InternalSession;
	/**
	 * Updates the indexing status entry for a card or folder. If there is no row, then an exception is thrown.
	 * This is an internal helper function, and the caller of this method should start a transaction (vTransContext) inside
	 * of which this method will be called.
	 * @param spInternalSession InternalSession OKDBSession object.
	 * @param classid int
	 * @param objectid int
	 * @param status int
	 * @param dtLastIndexed XPDateTime
	 * @param vTransContext IOKDBTransaction
	 * @throws XPException
	 */
	public static void UpdateIndexingStatusEx(InternalSession spInternalSession, int classid, int objectid, int status, XPDateTime dtLastIndexed, IOKDBTransaction vTransContext)
	{
		XPStringBuilder sbSQL = new XPStringBuilder();
		// When a card is set to status 1, the update may affect no rows. This isnt an error, so if
		// bNoRowsChangedOK is set to true, then the insufficient rows changed exception will never be thrown.
		boolean bNoRowsChangedOK = false;
		String strQuery = DirPkgSQL.GetQuery("UPDATE_INDEXING_STATUS_EX");
		switch(classid)
		{
		case 18:
			// The card SQL is built once from the query text and kept in a static field, so every
			// later call with class 18 reuses it without calling ReplaceTokens again.
			if( 0 == g_sSQL_UpdateIndexingStatusEx_Cards.length() )
			{
				// Fill in the PTCardStatus table name
				g_sSQL_UpdateIndexingStatusEx_Cards = Global.ReplaceTokens(strQuery, "PTCardStatus");
			}
			
			sbSQL.Append(g_sSQL_UpdateIndexingStatusEx_Cards);
			
			if (1 == status)
			{
				// Rows already at status 4 are left unchanged when the new status is 1, so this
				// update may legitimately match zero rows.
				sbSQL.Append(" AND status <> 4");
				
				// ok to set no rows... if there's no row, we wanted it to not exist, and if it already doesnt exist,
				// we still want it to not exist, so this is consistant
				bNoRowsChangedOK = true;
			}
			break;

		case 17:
			// The folder SQL is cached the same way as the card SQL. Folders get no status filter,
			// so zero rows here always throws.
			if( 0 == g_sSQL_UpdateIndexingStatusEx_Folders.length() )
			{
				// Fill in the PTFolderStatus table name
				g_sSQL_UpdateIndexingStatusEx_Folders = Global.ReplaceTokens(strQuery, "PTFolderStatus");
			}
			sbSQL.Append(g_sSQL_UpdateIndexingStatusEx_Folders);
			break;

		// Only class ids 17 (folder, PTFolderStatus) and 18 (card, PTCardStatus) have a status
		// table.
		default:
			OpenCode.Assert(false);
			break;
		}

		IOKDBCommand spCommand = spInternalSession.CreateCommand(sbSQL.ToString());
		// Parameter order must match the placeholders in UPDATE_INDEXING_STATUS_EX: status first,
		// then last-indexed date, then object id.
		spCommand.SetInt(0, status);
		spCommand.SetDate(1, dtLastIndexed);
		spCommand.SetInt(2, objectid);
		int nRows = spCommand.Execute(vTransContext);		
		
		logger.Info("UpdateIndexingStatusEx: set status entry for object {0} class {1} to status = {2}",
			new Integer(objectid), new Integer(classid), new Integer(status));
		
		// Zero rows throws unless the status-1 card case allowed it. More than one updated row is
		// not checked.
		if( 0 == nRows && (false == bNoRowsChangedOK))
		{
			ThrowExceptionStatic("UpdateIndexingStatusEx: No rows updated for object " + objectid + " class " + classid + " to status = " + status, -2147467259);
		}
	}
	
	/**
	 * Given an array of card IDs, sets their indexing status to the given status. If theres nothing to set, or
	 * the array is empty, or a card has no status associated with it, no error is returned. 
	 * @param spInternalSession InternalSession OKDBSession object.
	 * @param arCardIDs XPArrayList
	 * @param status int
	 * @param vTransContext IOKDBTransaction
	 * @throws XPException
	 */
	private void UpdateMultiCardIndexingStatus(InternalSession spInternalSession, XPArrayList arCardIDs, int status, IOKDBTransaction vTransContext)
	{
		int nCount = arCardIDs.GetSize();
		if( 0 == nCount )
		{
			return;
		}
		int nStart, nBatchCount;
		// Do batch processing, 20 cards at a time
		for(nStart = 0; nStart < nCount; nStart += 20)
		{
			nBatchCount = nCount - nStart;
			nBatchCount = nBatchCount > 20 ? 20 : nBatchCount; 
			// Build up the IN list placeholders for this batch
			XPStringBuilder sbINList = new XPStringBuilder("?");
			int i;
			for( i = 1; i < nBatchCount; i++ )
			{
				sbINList.Append(",?");
			}

			// The query is rebuilt for each batch because the IN list size can differ between
			// batches, for example in the last one.
			String strQuery = DirPkgSQL.GetQuery("UPDATE_MULTIPLE_CARD_INDEXING_STATUSES");
			String strSQL = Global.ReplaceTokens(strQuery, sbINList.ToString());
			// Setup the command
			IOKDBCommand spCommand = spInternalSession.CreateCommand(strSQL);
			// Index 0 is the status, so the card ids for this batch use indexes 1 to nBatchCount.
			spCommand.SetInt(0, status);
			for( i = 0; i < nBatchCount; i++)
			{
				// card ids follow the status parameter
				spCommand.SetInt(i + 1, XPConvert.ToInteger((Object) arCardIDs.GetElement(i + nStart))); 
			}
			// The affected row count is ignored, so cards with no status row are skipped silently.
			spCommand.Execute(vTransContext);
			logger.Info("UpdateMultiCardIndexingStatus: set status entry for batch of cards to status = " + status);
		}
	}

	/**
	 * Inserts an indexing status row for a card or folder with the given initial status.
	 * @param spInternalSession InternalSession
	 * @param lClassID int
	 * @param lObjectID int
	 * @param lStatus int
	 * @param vTransContext IOKDBTransaction
	 */
	public static void InsertIndexingStatusRow(InternalSession spInternalSession, final int lClassID, final int lObjectID, final int lStatus, final IOKDBTransaction vTransContext) 
	{
		String strQuery = DirPkgSQL.GetQuery("INSERT_INDEXING_ROW");
		final String strInsCardRow = Global.ReplaceTokens(strQuery, "PTCardStatus");
		final String strInsFolderRow = Global.ReplaceTokens(strQuery, "PTFolderStatus");
		
        IOKDBCommand spCommand = null;
        switch(lClassID)
        {
        case 17:
            spCommand = spInternalSession.CreateCommand(strInsFolderRow);
            break;
        case 18:
            spCommand = spInternalSession.CreateCommand(strInsCardRow);
            break;
        default:
        	OpenCode.Assert(false);
            break;
        }
        // A new row's last-indexed time is the moment of insertion, not a value the caller passes
        // in.
        XPDateTime dtNow = new XPDateTime();

        // Parameter order for INSERT_INDEXING_ROW: object id, then status, then date.
        spCommand.SetInt( 0, lObjectID);
        spCommand.SetInt(1, lStatus);
        spCommand.SetDate(2, dtNow);
        int nRows = spCommand.Execute(vTransContext);
        logger.Info("InsertIndexingStatusRow: added indexing status entry for " + ((18 == lClassID) ? "card" : "folder") + " " + lObjectID + " with status = " + lStatus + ", lastindexed = " + dtNow);
        // Exactly one inserted row is expected.
        OpenCode.Assert(1 == nRows);
    }
	/**
	* GetUniqueSubfolderName - Returns a unique subfolder name based on the input subfolder name by appending "(n)"
	* where n is the first free suffix among subfolders in the encompassing folder with the same name
	*
	* @param  lParentFolderID ID of parent folder
	* @param  lSubfolderID	  ID of the subfolder
	* @param  szSubfolderName String containing the name of the subfolder to make unique
	* @return String containing the name of the subfolder with unique name appended
	* @exception XPException
	*/
	private String GetUniqueSubfolderName( int lParentFolderID, int lSubfolderID, final String szSubfolderName, IOKDBTransaction vTransContext )
	{
		XPArrayList cSuffixes = new XPArrayList();
		String strName = szSubfolderName;
		// The base name is cut to 58 characters before " (n)" is appended. A 58-character name
		// with suffix 12 comes back as 63 characters.
		if( strName.length() >= 58 )
			strName = strName.substring(0, 58);
		// Collects the numeric suffixes already used by same-named subfolders under
		// lParentFolderID, excluding lSubfolderID. FindGap then picks the suffix from those.
		PTCatalogCommon.GetNameSuffixes(m_InternalSession, vTransContext, lParentFolderID, lSubfolderID, strName, cSuffixes, -1, false);
		int lSuffix = PTCatalogCommon.FindGap(cSuffixes);
		return strName + " (" + lSuffix + ")";
	}

	/**
	* GetUniqueCardName - Returns a unique card name based on the input card by appending "(n)"
	* where n is the first free suffix among cards with the same name
	*
	* @param  lObjectID ID of the card
	* @param  szCardName String containing the name of the card to make unique
	* @return String containing the name of the card with unique name appended
	* @exception XPException
	*/
	public static String GetUniqueCardName( InternalSession spInternalSession, int lObjectID, final String szCardName, IOKDBTransaction vTransContext )
	{
		String strName = szCardName;
		XPArrayList cSuffixes = new XPArrayList();
		// Names longer than 248 characters are cut to 248 before the " (n)" suffix is added.
		if( strName.length() > 248 )
			strName = strName.substring(0, 248);
		// Cards are checked with parent id 0 and a limit argument of 20, unlike the subfolder
		// lookup.
		PTCatalogCommon.GetNameSuffixes(spInternalSession, vTransContext, 0, lObjectID, strName, cSuffixes, 20, false);
		long lSuffix = PTCatalogCommon.FindGap(cSuffixes);
		return strName + " (" + lSuffix + ")";
	}
	
	/* Checks the status of the Index and Query Server using retrieveClusterStatus() and writes the status to the log and job log.
	 * @param spSession - A portal IPTSession
	 * @return True if no errors and query and index servers are both up and running,false otherwise
	 */
	public static boolean VerifyIndexServerStatusAndLogErrors(IPTSession spSession)
	{
		InternalSession spIntSession = ((IInternalPTSession) spSession).GetInternalSession();
		boolean searchReady = false;
		boolean errorsExist=false;
		try
		{	//check status of index and query server here and log errors
			//Get the status for the index and query servers
			IXPPropertyBag spIndexAndQueryStatusBag = spSession.GetSearchFactory().createAdmin().retrieveClusterStatus();
			IXPPropertyBag spStatusBag=PTBasePersist.PXPROPERTYBAG_LOAD(spIndexAndQueryStatusBag, "CLUSTERSTATUS", PortalObjectsFactory.CreatePropertyBag());
			String strConnectStatus= spStatusBag.ReadAsString("CONNECTSTATUS");
			// Any connect status other than "OK" returns false at once. The ERRORS list is not
			// read in that case.
			if(0 != XPStringUtility.Compare(strConnectStatus,"OK"))
			{
					logger.Error("The index server did not respond. ERROR: " + strConnectStatus);
					spIntSession.JobLogMsg(2, "The index server did not respond. ERROR: " +strConnectStatus);
					
					return false;
			}
			else 
			{
					int count=0;
					Object[] errorsObj=spStatusBag.ReadAsObject1DArray("ERRORS");
					// The cluster counts as ready only when the ERRORS array is null or empty.
					// Every error entry is written to both the log and the job log.
					if((errorsObj != null) && (errorsObj.length > 0) )
					{
						for (count = 0; count < errorsObj.length ; count++)
						{
								logger.Error((String)errorsObj[count]);
								spIntSession.JobLogMsg(2, (String)errorsObj[count]);
						}
					}
					else
					searchReady=true;
			}

		}
		catch (PTException ex)
		{
			logger.Warn("*** Server exception: " + ex.GetMessage() + "( " + ex.GetErrorCode() + ")");
			spIntSession.JobLogMsg(2, "Error encountered processing Index Server status " + ex.GetMessage() + "( " + ex.GetErrorCode() + ")");
		}
		catch( Exception ex )
		{
			logger.Warn("*** ERROR encountered processing Index Server status, connection error encountered connecting to index or query server.");
			spIntSession.JobLogMsg(2, "The index or query server did not respond.");
		}
		return searchReady;
	}


	/**
	 * Copies a collection of integers into an int array; returns null for a null or empty collection.
	 */
	private static int[] ToIntArray(final IXPCollection c)
	{
		// A null or empty collection both give null rather than a zero-length array, so callers
		// must check for null.
		if( null == c )
		{
			return null;
		}
		int s = c.GetSize();
		if( 0 == s )
		{
			return null;
		}
		int[] arr = new int[s];
		int j = 0;
		final IXPEnumerator e = c.GetEnumerator();
		while( e.MoveNext() )
		{
			arr[j] = XPConvert.ToInteger((Object) e.GetCurrent());
			j++;
		}
		return arr;
	}
	
	
	/* ======================= Name/ObjectID Lookup Functions ====================================*/
	
	/**
	 * Looks up an objectid using the name.
	 * 
	 * @param objectName The name of the object whose id to look up
	 * @param nClassId the class id of the object whose id to look up
	 * @return  an array of ids of objects with the associated object name
	 * 
	 * @throws  XPException 
	 * 
	 */

	public int[] LookupObjectIdFromName(final String objectName, int nClassId)
	{
		try 
		{	
			// Only card (18) and folder (17) names are cached for lookup.
			if(nClassId != 18 && nClassId != 17)
			{
				// This exception is caught by the handler below and rethrown as an XPException
				// with the call's arguments attached.
				ThrowException("PTCatalog::LookupObjectIdFromName, Invalid classid. This method only accepts card or folder queries", -2147024809);
			}
			// Several objects can share a name, which is why this returns an array of ids.
			ObjectIdFromNameCacheEntry entry = ObjectIdFromNameCache.CACHE_INSTANCE.FindObjectSecure(objectName, nClassId, m_InternalSession);
            int[] objIds = entry.GetObjectIds();           
            return objIds;
		}  // try
	
		catch (Exception __exc) 
		{
			final String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTCatalog.LookupObjectIdFromName","objectName", objectName, "nClassId",  new Integer(nClassId)});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e,__exc);
		}

	}


    
	/**
	 * Looks up an object's name from a Portal object id
	 * 
	 * @param nObjectId the id of the object whose name to look up
	 * @param nClassId the class id of the object whose name to look up
	 * @return  object name
	 * 
	 * @throws  XPException 
	 * 
	 */
	public String LookupNameFromObjectId(int nObjectId, int nClassId) 
	{
		try 
		{	
	    	// The class id picks the cache directly, so any class with a cache can be looked up
	    	// here, not just cards and folders.
	    	LansadexObjectCacheEntry entry = Global.GetCache(nClassId).FindOrCreateObjectInsecure(nObjectId, m_InternalSession);
	    	String name = null;
	    	
	    	// Can return null if object doesn't exist
	    	if (null != entry)
	    	{
		    	// For cards the file name is returned instead of the primary name.
		    	if (18 == nClassId)
		    	{  		    		
		    		// Needs cast to get card specific cache method GetFileName() 
		    		name = ((PTCardCacheEntry) entry).GetFileName();  
		    	}
		    	else
		    	{
		    		name = entry.GetPrimaryName();
		    	}
	    	}
			
            // Null means no cache entry was found for the id.
            return name;
		}  // try
	
		catch (Exception __exc) 
		{
			final String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTCatalog.LookupNameFromObjectId", "nObjectId", new Integer(nObjectId),  "nClassId",  new Integer(nClassId)});
            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e,__exc);
		}

	}
	
    /**
     * This method is for automated tests only. It is used to flush the cache so we can adequately test the state of the 
     * cache
     */
	public void FlushNameFromObjectIdLookupCache()
	{
		// This clears the same shared cache that LookupObjectIdFromName reads through
		// CACHE_INSTANCE.
		ObjectIdFromNameCache.ClearCacheForAutomatedTestingOnly();
	}
}
