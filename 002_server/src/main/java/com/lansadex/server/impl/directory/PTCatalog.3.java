package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTCatalogStatistics;
import com.lansadex.server.IPTFolder;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSearchFactory;
import com.lansadex.server.search.admin.IPTSAdmin;

public class PTCatalog extends PTBase implements IPTCatalog
{
	//members
	private InternalSession m_InternalSession;
	//counts the folders deleted
	public int m_recentlyDeletedFolders = 0;
	
	private boolean m_bLogDeleteActivity;
	
	private final static OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PTCatalog.class);
    
    	/**
	 * DeleteCards
	 * <p>Delete multiple cards
	 * 
	 * @param int[] arObjectIDs
	 * <ul>
	 * <li>Array of IDs of the cards to be deleted
	 * </ul>
	 * @return Object[]
	 * <ul>
	 * <li>The results collected while deleting the cards.
	 * </ul>
	**/	
	public Object[] DeleteCards(int[] arObjectIDs)
	{
		try
		{
			// The IDs are boxed into a list in the given order. An empty array passes an empty
			// list.
			XPArrayList vsaCards = new XPArrayList();
			for(int lNextIndex = 0;lNextIndex < arObjectIDs.length;++lNextIndex)
				vsaCards.Add(new Integer(arObjectIDs[lNextIndex]));

			XPArrayList retVals = new XPArrayList();
			
			InternalDeleteCards(vsaCards, retVals);
			
			Object[] returnCodes = retVals.ToArray();

			return returnCodes;
		}
		catch (Exception ex)
		{
			// Every public method follows this pattern: the failure is logged with the method name
			// and its arguments, then rethrown wrapped in an XPException.
			String desc = Global.DescribeFuncForError(ex, new Object[]{"PTCatalog.DeleteCards","arObjectIDs",arObjectIDs});
			logger.Warn(ex,desc);
			throw XPException.GetInstance(desc,ex);		
		}
	}
	
	public void DeleteFolder(int	lFolderID,
							 boolean	bRecursive)
	{
		try
		{
			// Reset at the start of every DeleteFolder call.
			m_recentlyDeletedFolders = 0;
			
			//by convention, a negative id turns on logging of the delete activity
			if (lFolderID < 0) 
			{
				m_bLogDeleteActivity = true;
				lFolderID = -lFolderID;								
			}
			
			//built-in folders cannot be deleted
			if (lFolderID < 100)
				throw ThrowException("Cannot delete built-in folder (id = "+lFolderID+")", -2147205087);
				
			//Proactively check permissions on the this folder
			VerifyPermissions(17, lFolderID, 15);
	
			// If we are not doing a recursive deletion, make sure there are no
			// subfolders.
			if (!bRecursive) VerifyNoSubfolders(lFolderID);
	
			IPTFolder spFolder = OpenFolder(lFolderID, true);
				
			String strFolderName = spFolder.GetName();
			
			
			if (m_bLogDeleteActivity) 
			{
				logger.Info("Starting Folder Removal \""+strFolderName+ "\" at " + new XPDateTime() +".");
				m_InternalSession.JobLogMsg(2,
										"Starting Folder Removal \""+strFolderName+ "\" at " + new XPDateTime() +".");
			}			
	
			// The parent ID is read while the folder still exists and is adjusted before the
			// recursive delete removes it.
			int lParentFolderID = spFolder.GetParentFolderID();			
					
			AdjustForDeletedFolder(m_InternalSession, lFolderID, lParentFolderID);

			// Now call the recursive delete function.
			RecursiveDeleteFolder(spFolder);
	
			return;
		}
		catch(Exception ex)
		{
			String desc = Global.DescribeFuncForError(ex, new Object[]{"PTCatalog.DeleteFolder","lFolderID",new Integer(lFolderID),"bRecursive",new Boolean(bRecursive)});
			logger.Warn(ex,desc);
			throw XPException.GetInstance(desc,ex);					
		}
	}
	



	public void DiscardCardWhereUnapproved(int	lCardID)
	{
		try
		{
			int i = 0;
	
			// First get the list of folders containing this card for which the
			// current user has access to unapprove cards.
			XPArrayList arFolderIDs = new XPArrayList();
	
			SecureGetFolderIDsWhereUnapproved(lCardID, arFolderIDs);
	
			int nFolders = arFolderIDs.GetSize();
	
			// Next, count all the folders that reference this card.
			int nTotalRefs = GetNumParents(lCardID);
	
			// The user may unapprove in fewer folders than reference the card, so only those
			// references are removed. Otherwise every reference is within reach and the whole card
			// is deleted.
			if (nTotalRefs > nFolders)
				{	
				// We are going to delete the references to this card for those folders
				// which the current user has access to unapprove the material.  We will
				// then update the IsApproved flag for this card if it is left with no
				// references at all.
	
				// Build up the list of Folder ID's into a string to query against a multi-value column
				i = 0;
				XPStringBuilder sbIDs = new XPStringBuilder();
		
				for (i=0; i < nFolders; i++)
					sbIDs.Append("?, ");
		
				// Each folder gets its own "?, " and the trailing separator is cut off. Three
				// folders give "?, ?, ?", which replaces the token in the delete query.
				int nPos = 0;
				String strIDs = sbIDs.ToString();
		
				if (-1 != (nPos = strIDs.lastIndexOf(", ")))
					strIDs = strIDs.substring(0, nPos);

				IOKDBTransaction vTransContext = null;				
				// Both statements share one transaction. Any Throwable rolls back both and is
				// rethrown, and the commit runs only when both have executed.
				try
	            {
                    vTransContext = m_InternalSession.BeginTrans();				

	                String strQuery = DirPkgSQL.GetQuery("DISCARD_CARD_WHERE_UNAPPROVED_DELETE");
	                String strSQL = Global.ReplaceTokens(strQuery, strIDs);
		
	                IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);
		
	                for (i = 0; i < nFolders; i++)
	                    Global.AddParameterToCommand(spCommand, arFolderIDs.GetElement(i), i);
	
	                // After the loop, i equals nFolders, so the card ID binds to the slot right
	                // after the folder IDs. With 3 folders, the IDs fill 0..2 and the card ID goes
	                // to 3.
	                spCommand.SetInt(i, lCardID);
		
	                int nRows = spCommand.Execute(vTransContext);
	    		
	                // Now we update the IsApproved flag for this card if it is left with 0 references.
	                strQuery = DirPkgSQL.GetQuery("DISCARD_CARD_WHERE_UNAPPROVED_UPDATE");
	
	                IOKDBCommand spCommand2 = m_InternalSession.CreateCommand(strQuery);
	
	                // The number of references just deleted is bound first and the card ID second.
	                // The update depends on that count, so it must run after the delete and in the
	                // same transaction.
	                spCommand2.SetInt(0, nRows);
	                spCommand2.SetInt(1, lCardID);
	
	                nRows = spCommand2.Execute(vTransContext);
	            }
				catch(Throwable e)
				{
					m_InternalSession.RollbackTrans(vTransContext);						
					throw XPException.GetInstance(e);
				}
				m_InternalSession.CommitTrans(vTransContext);	
	
	            // The reference information has been discarded for this card.
	            UpdateIndexingStatus(m_InternalSession, 18, lCardID, 1, null);
				}
			else
				// Delete the card from all folders.  Note that there must not be more
				// references for this card than the user is allowed to unapprove.
				DeleteCards(lCardID);

			return;
		}
		catch(Exception ex)
		{
			String desc = Global.DescribeFuncForError(ex, new Object[]{"PTCatalog.DiscardCardWhereUnapproved","lCardID",new Integer(lCardID)});
			logger.Warn(ex,desc);
			throw XPException.GetInstance(desc,ex);					
		}				
	}



	public IXPPropertyBag GenerateCardStatusReport()
	{
		try
		{
            // ask the search engine for the number of full-text failures first
            IPTSearchFactory searchFactory = m_InternalSession.GetSession().GetSearchFactory();
            IPTSAdmin adminSearch = searchFactory.createAdmin();
            // Passing true counts full-text failures (reported as STREAMFAIL), and passing false
            // counts all indexed cards (reported as INDEXED).
            int lTotalFulltextFailures = adminSearch.getCardCount(true);
            logger.Debug("CPTCatalog::GenerateCardStatusReport executed search for number of fulltext searchable cards");

            // use the search engine to get the total number of items in the index
            int lTotalCardsInIndex = adminSearch.getCardCount(false);
            logger.Info("CPTCatalog::GenerateCardStatusReport executed search for total number of searchable cards");

            // Create a list of SQL statements to execute
			XPArrayList sqlQueries = new XPArrayList();
			
			String strPkgSQL = DirPkgSQL.GetQuery("CARD_STATUS_PTCARDS");
			sqlQueries.Add(strPkgSQL);
			
			strPkgSQL = DirPkgSQL.GetQuery("CARD_STATUS_ZERO");
			sqlQueries.Add(strPkgSQL);
			
			strPkgSQL = DirPkgSQL.GetQuery("CARD_STATUS_ONE");
			sqlQueries.Add(strPkgSQL);
						
			strPkgSQL = DirPkgSQL.GetQuery("CARD_STATUS_THREE");
			sqlQueries.Add(strPkgSQL);
			
			strPkgSQL = DirPkgSQL.GetQuery("CARD_STATUS_FOUR");
			sqlQueries.Add(strPkgSQL);
			
			strPkgSQL  = DirPkgSQL.GetQuery("CARD_STATUS_FOLDERCARDS");
			sqlQueries.Add(strPkgSQL);
			
			strPkgSQL  = DirPkgSQL.GetQuery("CARD_STATUS_FOLDERCARDS_TWO");
			sqlQueries.Add(strPkgSQL);
			
			// Run through the list of SQL statements, storing the results in an array
			XPArrayList arTallies = new XPArrayList();
			
			// Tallies are stored in query order, and the property bag below reads them by
			// position. Adding, removing or reordering a query shifts every key after it. Each
			// query must return at least one row with a TALLY column.
			for (int i=0;i<sqlQueries.GetSize();i++)
				{
				IOKDBCursor spCursor = m_InternalSession.CreateCursor((String)sqlQueries.GetElement(i));
				IOKDBResultSet results = spCursor.Open(1);
				OpenCode.Assert(!results.IsEmpty());
				
				IOKDBRow spRow = results.GetRow(0);
				arTallies.Add(new Integer(spRow.GetInt("TALLY")));
				}
			
			IXPPropertyBag spReportBag = PortalObjectsFactory.CreatePropertyBag();
			
			spReportBag.Write("TOTALCARDS", arTallies.GetElement(0));
			spReportBag.Write("CLEAN", arTallies.GetElement(1));
			spReportBag.Write("DIRTY", arTallies.GetElement(2));
			spReportBag.Write("DELETED", arTallies.GetElement(3));
			spReportBag.Write("ASYNC", arTallies.GetElement(4));
			spReportBag.Write("REFERENCES", arTallies.GetElement(5));
			spReportBag.Write("APPROVED",  arTallies.GetElement(6));
			spReportBag.Write("INDEXED",  lTotalCardsInIndex);
			spReportBag.Write("STREAMFAIL", lTotalFulltextFailures);
			
			return spReportBag;
		}
		catch(Exception ex)
		{
			String desc = Global.DescribeFuncForError(ex, new Object[]{"PTCatalog.GenerateCardStatusReport"});
			logger.Warn(ex,desc);
			throw XPException.GetInstance(desc,ex);					
		}	
	}
	
	

	/***
	 * GenerateCardStatusReportLog
	 * Summary: create a string for the GenerateCardStatusReport as a formatted string suitable for logging
	 * Parameters: 	(InternalSession) spSession
	 * Returns:		(String) string version of card status report
	***/
	public static String GenerateCardStatusReportLog(InternalSession spSession)
	{
		IXPPropertyBag spCardStatusBag = spSession.GetSession().GetCatalog().GenerateCardStatusReport();
											 											 
		int lTotalCards, lClean, lDirty, lDeleted, lAsync, lApproved, lReferences, lIndexed, lStreamFail;
		lTotalCards = spCardStatusBag.ReadAsInt("TOTALCARDS");
		lClean = spCardStatusBag.ReadAsInt("CLEAN");
		lDirty=spCardStatusBag.ReadAsInt("DIRTY");
		lDeleted=spCardStatusBag.ReadAsInt("DELETED");
		lAsync=spCardStatusBag.ReadAsInt("ASYNC");
		lApproved=spCardStatusBag.ReadAsInt("APPROVED");
		lReferences=spCardStatusBag.ReadAsInt("REFERENCES");
		lIndexed=spCardStatusBag.ReadAsInt("INDEXED");
		lStreamFail=spCardStatusBag.ReadAsInt("STREAMFAIL");
		
		XPStringBuilder sbLogMessage = new XPStringBuilder("Card Status Report found:\n");
		sbLogMessage.Append(XPConvert.ToString(lTotalCards )).Append(" total cards in the database\n");
		sbLogMessage.Append(XPConvert.ToString(lClean )).Append(" clean cards in the database\n");
		sbLogMessage.Append(XPConvert.ToString(lDirty )).Append(" cards in the database pending property update\n");
		sbLogMessage.Append(XPConvert.ToString(lDeleted )).Append(" cards in the database pending deletion\n");
		sbLogMessage.Append(XPConvert.ToString(lAsync )).Append(" cards in the database pending initial indexing\n");
		sbLogMessage.Append(XPConvert.ToString(lReferences )).Append(" total card references\n");
		sbLogMessage.Append(XPConvert.ToString(lApproved )).Append(" approved cards\n");
		sbLogMessage.Append(XPConvert.ToString(lIndexed )).Append(" total cards in search index\n");
		// Failures are subtracted from the indexed total. For example, 1000 indexed with 40
		// failures gives 960.
		sbLogMessage.Append(XPConvert.ToString(lIndexed - lStreamFail)).Append(" cards expected to be full-text searchable in the search index\n");
		
		return sbLogMessage.ToString();
	}
	
	public int GetCardRank(int lCardID, int lFolderID) 
	{
		try
		{
			int nRank = 0;
	
			String strQuery = DirPkgSQL.GetQuery("GET_CARD_RANK");
			IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);
	
			spCursor.SetInt(0, lCardID);
			spCursor.SetInt(1, lFolderID);
	
			IOKDBResultSet results = spCursor.Open(1);

			// Returns the first column of the first row.
			IOKDBRow spRow = results.GetRow(0);
			nRank = spRow.GetInt(0);
			
			return nRank;
		}
		catch(Exception ex)
		{
			String desc = Global.DescribeFuncForError(ex, new Object[]{"PTCatalog.GetCardRank","lCardID",new Integer(lCardID),"lFolderID",new Integer(lFolderID)});
			logger.Warn(ex,desc);
			throw XPException.GetInstance(desc,ex);					
		}			
	}	
	
	public IPTQueryResult GetCardSubmitDataSources(int lCardSubmitType)
	{
		try
		{
			XPStringBuilder sbGroupIDs = new XPStringBuilder();

			Object[] vGroupIDs = (Object[]) m_InternalSession.GetSessionInfo().GetCurrentUserGroupIDs();
			for (int i = 0; i < vGroupIDs.length; i++)
				{
				if (0 == i)
					sbGroupIDs.Append(XPConvert.ToString(vGroupIDs[i]));
				else
					sbGroupIDs.Append(", ").Append(XPConvert.ToString(vGroupIDs[i]));
				}

			// make sure to include user id
			sbGroupIDs.Append(", ").Append(-m_InternalSession.GetSessionInfo().GetCurrentUserID());

			String strCardSubmitType;
			// Each type maps to every value from 1 to 7 that contains all of its bits. For
			// example, 1 gives 1,3,5,7, 5 gives 5,7 and 7 gives just 7. Any other type gives "0".
			switch (lCardSubmitType)
				{
				case 1:
					strCardSubmitType = XPConvert.ToString(1) + "," +
										XPConvert.ToString(3) + "," +
										XPConvert.ToString(5) + "," +
										XPConvert.ToString(7);
										break;
				case 2:
					strCardSubmitType = XPConvert.ToString(2) + "," +
										XPConvert.ToString(3) + "," +
										XPConvert.ToString(6) + "," +
										XPConvert.ToString(7);
										break;
				case 3:
					strCardSubmitType = XPConvert.ToString(3) + "," +
										XPConvert.ToString(7);
										break;
				case 4:
					strCardSubmitType = XPConvert.ToString(4) + "," +
										XPConvert.ToString(5) + "," +
										XPConvert.ToString(6) + "," +
										XPConvert.ToString(7);
										break;
				case 5:
					strCardSubmitType = XPConvert.ToString(5) + "," +
										XPConvert.ToString(7);
										break;
				case 6:
					strCardSubmitType = XPConvert.ToString(6) + "," +
										XPConvert.ToString(7);
										break;
				case 7:
					strCardSubmitType = XPConvert.ToString(7);
										break;
				default:
					strCardSubmitType = XPConvert.ToString(0);
									break;
				}

			String strNativeDataSourceConstraint;
			// Only type 1 also matches data sources whose WEBSERVICEID is 0.
			if (1 == lCardSubmitType)
				strNativeDataSourceConstraint = " OR DS.WEBSERVICEID = 0";
			else
				strNativeDataSourceConstraint = "";			
			String strQuery = DirPkgSQL.GetQuery("GET_CARD_SUBMIT_DATASOURCES");
			String strSQL = Global.ReplaceTokens(strQuery, strCardSubmitType, strNativeDataSourceConstraint, sbGroupIDs.ToString());
			
			IOKDBCursor spCursor = m_InternalSession.CreateCursor(strSQL);
			spCursor.SetInt(0, 3);
			IOKDBResultSet results = spCursor.Open(-1);
		
			// A single property ID labels the one result column.
			int[] arPropIDs = new int[1]; arPropIDs [0] = 1;
			IPTQueryResult spQR = new PTQueryResult(arPropIDs, Global.InvertToPortalResultSet(results));			
			
			return spQR;
		}
		catch(Exception ex)
		{
			String desc = Global.DescribeFuncForError(ex, new Object[]{"PTCatalog.GetCardSubmitDataSources","lCardSubmitType",new Integer(lCardSubmitType)});
			logger.Warn(ex,desc);
			throw XPException.GetInstance(desc,ex);					
		}
	}	
	
	public IPTQueryResult GetOrderByProperties()
	{
		try
		{
			String strQuery = DirPkgSQL.GetQuery("QUERY_ORDERBY_CARD_PROPERTIES");
			
			IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);
			
			IOKDBResultSet results = spCursor.Open(-1);
			
			// The result is column-major: [column][row]. Column 0 holds the ID, 1 the name and 2
			// the is-localized flag.
			Object[][] saCardProperties = Global.InvertToPortalResultSet(results);
			
			// The empty check guards the [0] index below. An empty result is returned with no
			// localization pass.
			if (! results.IsEmpty())
				{
				// Swap out any localized names.
				String sUserLang = m_InternalSession.GetIntlLanguage();

				for (int i=0; i<saCardProperties[0].length;i++)
					{						
					int nIsLocalized = XPConvert.ToInteger(saCardProperties[2][i]);

					// If this name is localized, see if it has been overriden.
					if (0 != nIsLocalized)
						{
						int rrID = XPConvert.ToInteger(saCardProperties[0][i]);
						String sLocalizedName = PTLocalizedStrings.g_cacheLocalizedStrings.LookupString(
																	m_InternalSession, 36, rrID, 0, sUserLang);
						// If no localized string is found, the stored name is kept.
						if (sLocalizedName != null)
							saCardProperties[1][i] = sLocalizedName;	
						}
					}					
				}
			// One property ID for each of the three columns of saCardProperties, in the same
			// order.
			int[] arPropertyColumnsIDs = new int[3];
			arPropertyColumnsIDs[0] = 1;
			arPropertyColumnsIDs[1] = 16;
			arPropertyColumnsIDs[2] = 8;
			
			IPTQueryResult spQR = new PTQueryResult(arPropertyColumnsIDs,saCardProperties);
			return spQR;
		}
		catch(Exception ex)
		{
			String desc = Global.DescribeFuncForError(ex, new Object[]{"PTCatalog.GetOrderByProperties"});
			logger.Warn(ex,desc);
			throw XPException.GetInstance(desc,ex);					
		}		
	}	
	
	public IPTFolder GetRootFolder()
	{
		try {
			return OpenFolder(1, false);
		}
		catch(Exception ex)
		{
			String desc = Global.DescribeFuncForError(ex, new Object[]{"PTCatalog.GetRootFolder"});
			logger.Warn(ex,desc);
			throw XPException.GetInstance(desc,ex);					
		}	
	}
	
	
	public IXPPropertyBag GetSearchServerStatus()
	{
		IXPPropertyBag spAllQueryStatus;
		
		try 
		{
            // The return sits outside the try, so a failure never reaches it.
            IPTSearchFactory searchFactory = m_InternalSession.GetSession().GetSearchFactory();
            IPTSAdmin adminSearch = searchFactory.createAdmin();
			spAllQueryStatus = adminSearch.retrieveStatus();
		}
		catch(Exception ex)
		{
			String desc = Global.DescribeFuncForError(ex, new Object[]{"PTCatalog.GetSearchServerStatus"});
			logger.Warn(ex,desc);
			throw XPException.GetInstance(desc,ex);					
		}
		
		return spAllQueryStatus;
	}

	public IPTCatalogStatistics GetStatistics()
	{
		try
		{
			// Each call builds a new statistics object bound to this catalog and session.
			IPTCatalogStatistics ptStatistics = new PTCatalogStatistics(m_InternalSession, this);
			return ptStatistics;
		}
		catch(Exception ex)
		{
			String desc = Global.DescribeFuncForError(ex, new Object[]{"PTCatalog.GetStatistics"});
			logger.Warn(ex,desc);
			throw XPException.GetInstance(desc,ex);					
		}
	}	
	public IPTFolder GetUnclassifiedCardsFolder()
	{
		try {
			return OpenFolder(2, false);
		}
		catch(Exception ex)
		{
			String desc = Global.DescribeFuncForError(ex, new Object[]{"PTCatalog.GetUnclassifiedCardsFolder"});
			logger.Warn(ex,desc);
			throw XPException.GetInstance(desc,ex);					
		}	
	}
	public boolean IsCatalogObjectAccessible(int lClassID, int lObjectID, int lMinAccessLevel)
	{
		try
		{
			// This method does query access control for cards and folders.
	
			String[] objects = new String[1];

			// 18 selects card security and 17 folder security. The same 17 is used as the folder
			// class in DeleteFolder.
			if (lClassID == 18)
				objects[0]="PTCardSecurity";	
			else if (lClassID == 17)
				objects[0]="PTFolderSecurity";
			else
				ThrowException("CPTCatalog::IsCatalogObjectAccessible, Invalid classid. This method only accepts card of folder queries", -2147024809);
	
			String strQuery = DirPkgSQL.GetQuery("IS_CATALOG_OBJECT_ACCESSIBLE_FLAT_GROUPS");
			String strSQL = Global.ReplaceTokens(strQuery, objects);
			
			IOKDBCursor spCursor = m_InternalSession.CreateCursor(strSQL);
							
			spCursor.SetInt(0, lObjectID);
			spCursor.SetInt(1, m_InternalSession.GetSessionInfo().GetCurrentUserID());
			spCursor.SetInt(2, lMinAccessLevel);
			
			IOKDBResultSet results = spCursor.Open(1);
	
			// The object counts as accessible when the query returns any row.
			boolean bEmpty = results.IsEmpty();
			return (!bEmpty);			
		}
		catch(Exception ex)
		{
			String desc = Global.DescribeFuncForError(ex, new Object[]{"PTCatalog.IsCatalogObjectAccessible","lClassID", new Integer(lClassID),"lObjectID", new Integer(lObjectID),"lMinAccessLevel", new Integer(lMinAccessLevel)});
			logger.Warn(ex,desc);
			throw XPException.GetInstance(desc,ex);					
		}
	}
}
