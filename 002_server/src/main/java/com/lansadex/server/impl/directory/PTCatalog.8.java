package com.lansadex.server.impl.directory;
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
import com.lansadex.openkernel.exceptions.OKSQLException;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.users.PTUser;
import com.lansadex.server.marshalers.PTException;

public class PTCatalog extends PTBase implements IPTCatalog
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PTCatalog.class);

	private InternalSession m_InternalSession;

	/**
	 * Throws when no row comes back. The assert before that expects exactly one row for an
	 * existing folder.
	 */
	public int GetFolderLevel(int lFolderID)
	{
		final String strQuery = DirPkgSQL.GetQuery( "SELECT_FOLDER_LEVEL" );
		IOKDBCursor spCursor = m_InternalSession.CreateCursor( strQuery );
		spCursor.SetInt(0, lFolderID);
		IOKDBResultSet spResultSet = spCursor.Open(1);

		OpenCode.Assert( 1 == spResultSet.GetNumRows() );	// Better be if the folder id exists.
		
		if (spResultSet.IsEmpty()) 
		{
			ThrowException(Global.ReplaceTokens("Folder with id {0} either does not exist or you do not have access to it.", lFolderID), -2147205120);
		}

		IOKDBRow spRow = spResultSet.GetRow(0);
		int level = spRow.GetInt("FolderLevel");
		
		return level;
	}

	private void CheckNotDescendant(int lFolderID, int lNonDescendantFolderID)
	{
		int level = GetFolderLevel(lFolderID);
		// The query is built for the target folder's own level column, e.g. level 3 gives
		// "IDAtLevel3". Any row returned means lNonDescendantFolderID lies in lFolderID's branch.
		String strColumn = "IDAtLevel" + level;

		String strQuery = DirPkgSQL.GetQuery( "SELECT_CHECK_DESCENDANT_FOLDER" );
		String strSQL = Global.ReplaceTokens(strQuery, strColumn);

		IOKDBCursor spCursor = m_InternalSession.CreateCursor( strSQL );
		spCursor.SetInt(0, lFolderID);
		spCursor.SetInt(1, lNonDescendantFolderID);
		
		IOKDBResultSet spResultSet = spCursor.Open(1);		
		boolean bDescendant = !(spResultSet.IsEmpty());
		if (bDescendant) 
		{
			ThrowException("The operation you have attempted requires that the selected folder (id = " + lNonDescendantFolderID + ") not be in the branch of the target folder (id = " + lFolderID + ")", -2147024891);
		}
	}	

	/**
	 * Throws if any subfolder of the target already has this folder's name.
	 */
	private void CheckForFolderNamingConflicts(int lFolderID, int lTargetID)
	{
		String strQuery = DirPkgSQL.GetQuery("SELECT_DUPLICATE_FOLDER_NAME");
		IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);
		spCursor.SetInt(0, lFolderID);
		spCursor.SetInt(1, lTargetID);
				
		IOKDBResultSet spResultSet = spCursor.Open(1);
		boolean bDuplicateNameExists = !(spResultSet.IsEmpty());
		if (bDuplicateNameExists) 
		{
			ThrowException("The operation you have attempted requires that the selected folder (id = " + lFolderID + ") not share a name with a subfolder of the target folder (id = " + lTargetID + ")", -2147024891);
		}
	}

	/**
	 * Reads the count column N from the single result row, and any count above zero throws.
	 */
	private void VerifyNoSubfolders(int lFolderID)
	{
		String strQuery = DirPkgSQL.GetQuery( "SELECT_COUNT_SUBFOLDERS" );
		IOKDBCursor spCursor = m_InternalSession.CreateCursor( strQuery );		
		spCursor.SetInt(0, lFolderID);
		IOKDBResultSet xpResultSet = spCursor.Open(1);
		IOKDBRow spRow = xpResultSet.GetRow(0);
		OpenCode.Assert(null != spRow);
		int count = 0;
		count = spRow.GetInt("N");
		if (count > 0) 
		{
			ThrowException("The specified folder (id=" + lFolderID + ") has subfolders.", -2147024891);
		}
	}

	private static String g_sSQL_SecureGetFolderIDsWhereUnapproved = "";
	/**
	 * Appends to arFolders and never clears it, so ids already in the list are kept. The query is
	 * built once with tokens 1 and 15, then cached in the static field.
	 */
	private void SecureGetFolderIDsWhereUnapproved(int lCardID, XPArrayList arFolders)
	{
		if ( 0 == g_sSQL_SecureGetFolderIDsWhereUnapproved.length() )
		{
			String strQuery = DirPkgSQL.GetQuery( "SECURE_SELECT_FOLDERID_WHERE_UNAPPROVED" );
			g_sSQL_SecureGetFolderIDsWhereUnapproved = Global.ReplaceTokens(strQuery, 1, 15);
		}

		IOKDBCursor spCursor = m_InternalSession.CreateCursor( g_sSQL_SecureGetFolderIDsWhereUnapproved );
		
		spCursor.SetInt(0, lCardID);
		spCursor.SetInt(1, m_InternalSession.GetSessionInfo().GetCurrentUserID());

		IOKDBResultSet spResultSet = spCursor.Open((-1));

		int nRowCount = spResultSet.GetNumRows();
		for (int i = 0; i < nRowCount; ++i) 
		{
			IOKDBRow spRow = spResultSet.GetRow(i);
			final int nFolderID = spRow.GetInt( 0 );
			arFolders.Add(Integer.valueOf(nFolderID));
		}
	}

	/**
	 * Only class ids 17 and 18 are expected. Class 17 deletes from the folder security table, and
	 * any other value from the card security table.
	 */
	public static void DeleteACL(InternalSession spInternalSession, int lClassID, int lObjectID, IOKDBTransaction vTransContext) 
	{
		OpenCode.Assert( 17 == lClassID || 18 == lClassID);

		String strQuery = DirPkgSQL.GetQuery( "DELETE_ACL" );
			
		String sl_bstrCards = Global.ReplaceTokens(strQuery, "PTCardSecurity");
		String sl_bstrFolders = Global.ReplaceTokens(strQuery, "PTFolderSecurity");

		IOKDBCommand spComDel;
		if (17 == lClassID)
		{
			spComDel = spInternalSession.CreateCommand(sl_bstrFolders);
		}
		else
		{
			spComDel = spInternalSession.CreateCommand(sl_bstrCards);
		}

		spComDel.SetInt(0, lObjectID);
		spComDel.Execute(vTransContext);
		spComDel = null;
	}
	
	/**
	 * Returns the number of XML page rows deleted for the card, as reported by the command.
	 */
	private static int DeleteCardPageRangeGreaterThanXML( InternalSession spInternalSession, int lObjectID, int lPageNumber, IOKDBTransaction vTransContext )
	{
		final String strQuery = DirPkgSQL.GetQuery( "DELETE_CARD_PAGE_RANGE_XML" );
		IOKDBCommand spCommand = spInternalSession.CreateCommand( strQuery );
		
		spCommand.SetInt(0, lObjectID);
		spCommand.SetInt(1, lPageNumber);

		int lNumRows = spCommand.Execute( vTransContext );
		
		return lNumRows;
	}

	private static String g_sSQL_DeleteIndexingStatusRow_Folder = "";
	private static String g_sSQL_DeleteIndexingStatusRow_Card = "";
	private static String g_sSQL_DeleteIndexingStatusRow_SearchableObject = "";
	
	/**
	 * Class 17 uses the folder status table and class 18 the card status table. Every other
	 * searchable class shares one status table, so its delete also filters on ClassID.
	 */
	public static void DeleteIndexingStatusRow(InternalSession spInternalSession, int lClassID, int lObjectID, IOKDBTransaction vTransContext)
	{
		final boolean bIsSearchable = 
			(18 == lClassID) ||
			(17 == lClassID) ||
			(PTBaseObjectManager.IsSearchableClassID(lClassID));

		OpenCode.Assert(true == bIsSearchable);

		// The three statements are built together and kept in statics; an empty string means they
		// are not built yet.
		if (( 0 == g_sSQL_DeleteIndexingStatusRow_Folder.length() ) || (0 == g_sSQL_DeleteIndexingStatusRow_Card.length()) || (0 == g_sSQL_DeleteIndexingStatusRow_SearchableObject.length()))
		{
			final String strQuery = DirPkgSQL.GetQuery( "DELETE_INDEXING_ROW" );

			g_sSQL_DeleteIndexingStatusRow_Folder = Global.ReplaceTokens(strQuery, "PTFolderStatus");
			g_sSQL_DeleteIndexingStatusRow_Card = Global.ReplaceTokens(strQuery, "PTCardStatus");
			g_sSQL_DeleteIndexingStatusRow_SearchableObject = Global.ReplaceTokens(strQuery, "PTSearchStatus");
			g_sSQL_DeleteIndexingStatusRow_SearchableObject = g_sSQL_DeleteIndexingStatusRow_SearchableObject + " AND ClassID = ?";
		}

		IOKDBCommand spCommand;
		if (17 == lClassID)
		{
			spCommand = spInternalSession.CreateCommand( g_sSQL_DeleteIndexingStatusRow_Folder );
		}
		else if (18 == lClassID)
		{
			spCommand = spInternalSession.CreateCommand( g_sSQL_DeleteIndexingStatusRow_Card );
		}
		else
		{
			spCommand = spInternalSession.CreateCommand( g_sSQL_DeleteIndexingStatusRow_SearchableObject );
		}

		spCommand.SetInt(0, lObjectID);

		// Only the shared status statement has the extra ClassID parameter, so folders and cards
		// bind just the object id.
		if ((18 != lClassID) && (17 != lClassID))
		{
			spCommand.SetInt(1, lClassID);
		}

		spCommand.Execute(vTransContext);
	}

	/**
	 * Returns -1 when the card id has no row; otherwise the count is expected to be at least one.
	 */
	private int GetNumParents(int lCardID)
	{
		final String strQuery = DirPkgSQL.GetQuery( "SELECT_CARD_NUM_PARENTS" );
		
		IOKDBCursor spCursor = m_InternalSession.CreateCursor( strQuery );
		spCursor.SetInt(0, lCardID);

		IOKDBResultSet spResults = spCursor.Open(1);

		if (spResults.IsEmpty()) 
		{
			return -1;	// invalid Card ID
		} 
		else 
		{
			IOKDBRow spRow = spResults.GetRow(0);
			int lNumParents = spRow.GetInt("NumParents");

			OpenCode.Assert(lNumParents > 0);

			return lNumParents;
		}
	}

	/**
	 * Exactly one folder/card row must be updated; zero or several rows throw. Otherwise always
	 * returns 0.
	 */
	public int SetApprovalState(int lFolderID, int lCardID, int lApprovalState) 
	{
		String strQuery = DirPkgSQL.GetQuery( "UPDATE_CARD_IN_FOLDER" );
		IOKDBCommand spCommand = m_InternalSession.CreateCommand(strQuery);
		
		spCommand.SetInt(0, lApprovalState);
		spCommand.SetInt(1, lFolderID);
		spCommand.SetInt(2, lCardID);
		
		int nRows = spCommand.Execute();
		
		if (1 != nRows) 
		{
			ThrowException("PTCatalog::SetApprovalState Folder" + lFolderID + " and Card " + lCardID + " row not found", -2147205120);
		}
		
		return 0;
	}

	private static String g_sSQL_UpdateModificationDate_Cards = "";
	private static String g_sSQL_UpdateModificationDate_Folders = "";
	/**
	 * Stamps the row with the current time outside any transaction; class 17 updates folders and
	 * 18 cards.
	 */
	private void UpdateModificationDate(int classid, int objectid)
	{
		OpenCode.Assert( 17 == classid || 18 == classid );

		String strQuery = DirPkgSQL.GetQuery( "UPDATE_MODIFIED_DATE" );
			
		if ( 0 == g_sSQL_UpdateModificationDate_Cards.length() )
		{
			g_sSQL_UpdateModificationDate_Folders = Global.ReplaceTokens(strQuery, "PTFolders");
			g_sSQL_UpdateModificationDate_Cards = Global.ReplaceTokens(strQuery, "PTCards");
		}

		IOKDBCommand spCommand;
		
		
		if (17 == classid)
		{
			spCommand = m_InternalSession.CreateCommand(g_sSQL_UpdateModificationDate_Folders);
		}
		else
		{
			spCommand = m_InternalSession.CreateCommand(g_sSQL_UpdateModificationDate_Cards);
		}

		spCommand.SetDate(0, new XPDateTime());
		spCommand.SetInt(1, objectid);
		spCommand.Execute();
	}
	
	/**
	 * Tries at most ten times to move the folder under lNewParentFolderID. When the update raises
	 * a database error, the folder is treated as clashing with a name under the new parent. The
	 * next attempt then uses a unique name built from the original name, not from the last one
	 * tried. Any other portal error stops the loop and is rethrown with its own error code.
	 */
	private void SetParentFolderID(int lFolderID, XPStringBuilder strName, int lNewParentFolderID, IOKDBTransaction vTransContext) 
	{
		String strOrigName = strName.ToString();
		String strNewName = strOrigName;

		for (int i = 0; i < 10; i++) 
		{
			String strQuery = DirPkgSQL.GetQuery( "UPDATE_FOLDERS_PARENT_ID" );
			IOKDBCommand spCommand = m_InternalSession.CreateCommand( strQuery );
			spCommand.SetInt(0, lNewParentFolderID);
			spCommand.SetString(1, strNewName);
			spCommand.SetInt(2, lFolderID);

			try 
			{
				spCommand.Execute(vTransContext);
				break;
			} 
			catch (OKSQLException ose )
			{	
				// could be naming conflict, try renaming
				strNewName = GetUniqueSubfolderName(lNewParentFolderID, lFolderID, strOrigName, vTransContext);
				// This rebinds only the local parameter, so the caller's builder keeps the name it
				// passed in.
				strName = new XPStringBuilder();
				strName.Append(strNewName);
			} 
			catch (PTException pte) 
			{
				// failed for some reason, report error
				ThrowException("Error setting the Parent Folder ID of the folder", pte.GetErrorCode());
			}
		}
	}

	/**
	 * Card ids go in batches of up to 20, so 45 ids run as batches of 20, 20 and 5. The last batch
	 * gets the list "?,?,?,?,?". Only rows changed by the parent-count decrement go into the
	 * returned total; deleted reference rows are not counted. An empty list runs no SQL and
	 * returns 0.
	 */
	private int InternalDeleteCardReferences(int lFolderID, XPArrayList arCardIDs, IOKDBTransaction vTransContext)
	{
		int nCount = arCardIDs.GetSize();
		int nRowsAffected = 0;

		// the card ids are bound in batches of at most 20 parameters
		for (int nStart = 0; nStart < nCount; nStart += 20)
		{
			int nBatchCount = nCount - nStart;
			nBatchCount = (nBatchCount > 20) ? 20 : nBatchCount;

			XPStringBuilder sbINList = new XPStringBuilder("?");
			for (int i = 1; i < nBatchCount; ++i)
			{
				sbINList.Append(",?");
			}

			String strQuery = DirPkgSQL.GetQuery( "UPDATE_CARD_NUM_PARENTS_DECR" );
			String strSQL = Global.ReplaceTokens(strQuery, sbINList.ToString());
			IOKDBCommand spCommand = m_InternalSession.CreateCommand( strSQL );
			for (int i = 0; i < nBatchCount; ++i)
			{
				spCommand.SetInt(i, XPConvert.ToInteger(arCardIDs.GetElement(i + nStart)));
			}

			int nRows = spCommand.Execute(vTransContext);
			nRowsAffected += nRows;

			// The delete reuses the same placeholder list as the decrement, so both statements
			// cover exactly the same cards.
			strQuery = DirPkgSQL.GetQuery( "DELETE_CARD_REFERENCE" );
			strSQL = Global.ReplaceTokens(strQuery, sbINList.ToString());
			spCommand = m_InternalSession.CreateCommand( strSQL );
			// The folder id takes parameter 0 here, so each card id binds one slot later than in
			// the decrement above.
			spCommand.SetInt(0, lFolderID);
			for (int i = 0; i < nBatchCount; ++i)
			{
				spCommand.SetInt(1 + i, XPConvert.ToInteger(arCardIDs.GetElement(i + nStart)));
			}

			nRows = spCommand.Execute(vTransContext);
		}

		return nRowsAffected;
	}
	
	/**
	 * Returns true when a new reference was inserted and false when an existing one was updated
	 * instead. Any database error on the insert leads to the update path. Other failures are
	 * logged and rethrown wrapped.
	 */
	private boolean InsertCardReferenceWithRank(InternalSession spInternalSession, int lFolderID, int lCardID, int lRank, int lLinkState, IOKDBTransaction vTransContext)
	{
		String strQuery = DirPkgSQL.GetQuery( "INSERT_CARD_REFERENCE_WITH_RANK" );
		IOKDBCommand spCommand = spInternalSession.CreateCommand( strQuery );

		spCommand.SetInt(0, lFolderID);
		spCommand.SetInt(1, lCardID);
		spCommand.SetInt(2, lRank);
		spCommand.SetInt(3, lLinkState);
		
		boolean bE_DBEXECUTESQL = false;
		try 
		{
			spCommand.Execute(vTransContext);
		}
		catch (OKSQLException e)		
		{
			bE_DBEXECUTESQL = true;
		}
		catch (Exception e)
		{
			logger.Debug(e, "Error while trying to update a reference to card " + lCardID + " in folder " + lFolderID + " with rank " );
			throw new XPException("Error while trying to update a reference to card " + lCardID + " in folder " + lFolderID + " with rank " + lRank, e);
		}
		
		// the insert failed, so update the existing reference instead
		if (bE_DBEXECUTESQL) {
			strQuery = DirPkgSQL.GetQuery( "UPDATE_CARD_REFERENCE_WITH_RANK" );
			spCommand = spInternalSession.CreateCommand( strQuery );

			spCommand.SetInt(0, lRank);
			spCommand.SetInt(1, lLinkState);
			spCommand.SetInt(2, lFolderID);
			spCommand.SetInt(3, lCardID);

			logger.Info("InsertCardReferenceWithRank: Insert failed, try an update.  For card " + lCardID + ", folder " + lFolderID + ", rank " + lRank );

			try
			{
				spCommand.Execute(vTransContext);
				return false;
			}
			catch (Exception e)
			{
				logger.Error(e, "Error while trying to update a reference to card " + lCardID + " in folder " + lFolderID + " with rank " + lRank);
				throw new XPException(e);
			}	
		}
		
		return true;
	}

	/**
	 * A database error returns false instead of throwing, so callers have to check the result. Any
	 * other failure is wrapped and rethrown.
	 */
	public static boolean InsertCardReference(InternalSession spInternalSession, int lFolderID, int lCardID, int lLinkState, IOKDBTransaction vTransContext)
	{
		String strQuery = DirPkgSQL.GetQuery( "INSERT_CARD_REFERENCE" );
		IOKDBCommand spCommand = spInternalSession.CreateCommand( strQuery );

		spCommand.SetInt(0, lFolderID);
		spCommand.SetInt(1, lCardID);
		spCommand.SetInt(2, lLinkState);
		
		try
		{
			spCommand.Execute(vTransContext);
			return true;
		}
		catch (OKSQLException e)		
		{
			logger.Debug("Attempt to InsertCardReference for card id=" + lCardID + " failed (PT_E_DBEXECUTESQL). Error: " + " \"" + e.GetMessage() + "\" {crawl trace}");
			return false;
			
		}
		catch (Exception e)
		{
			logger.Debug(e, "Attempt to InsertCardReference for card id=" + lCardID + " failed (not PT_E_DBEXECUTESQL). {crawl trace}");
			throw new XPException("Error while trying to add a reference to card " + lCardID + " in folder " + lFolderID, e);
		}
					
	}
	
	private void IncrNumParents(int lCardID, IOKDBTransaction vTransContext) 
	{
		String strQuery = DirPkgSQL.GetQuery( "UPDATE_CARD_NUM_PARENTS_INCR" );
		IOKDBCommand spCommand = m_InternalSession.CreateCommand( strQuery );

		spCommand.SetInt(0, lCardID);

		spCommand.Execute(vTransContext);
	}
	
	/**
	 * Gives 0 when the user has no matching rows. Members of group 1 get 15 only if the folder
	 * exists, and 0 otherwise.
	 */
	private int GetFolderAccessLevel(int lFolderID)
	{
		// members of group 1 get full control of any existing folder
		if ( PTUser.IsUserInGroupHierarchical( m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1 ) ) 
		{
			if ( IsExistentObject(17, lFolderID) )
			{
				return 15;
			}
			else
			{
				return 0;
			}
		}
		
		int lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();

		// return the highest access level found
		String strQuery = DirPkgSQL.GetQuery( "SELECT_FOLDER_ACCESS_LEVEL" );
		IOKDBCursor spCursor = m_InternalSession.CreateCursor( strQuery );

		spCursor.SetInt(0, lFolderID);
		spCursor.SetInt(1, lUserID);

		IOKDBResultSet spResults = spCursor.Open((-1));

		int lAccessLevel = 0;
		for (int i = 0; i < spResults.GetNumRows(); ++i) 
		{
			IOKDBRow row = spResults.GetRow( i );

			int lThisAccessLevel = row.GetInt("ACCESSLEVEL");
			if (lAccessLevel < lThisAccessLevel)
			{
				lAccessLevel = lThisAccessLevel;
			}

			logger.Info("GetFolderAccessLevel: folderid = " + lFolderID + ", this AccessLevel = " + lThisAccessLevel + ", AccessLevel = " + lAccessLevel);
		}

		logger.Info("GetFolderAccessLevel: folderid = " + lFolderID + ", AccessLevel = " + lAccessLevel );

		return lAccessLevel;
	}
	
	/**
	 * Unlike the folder version, this reads a level only when exactly one row comes back; no rows
	 * or several rows give 0.
	 */
	private int GetCardAccessLevel(int lObjectID)
	{
		if ( PTUser.IsUserInGroupHierarchical( m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1 ) ) 
		{
			if ( IsExistentObject(18, lObjectID) )
			{
				return 15;
			}
			else
			{
				return 0;
			}
		}
		
		int uid = m_InternalSession.GetSessionInfo().GetCurrentUserID();
		String strQuery = DirPkgSQL.GetQuery( "SELECT_CARD_ACCESS_LEVEL" );
		IOKDBCursor spCursor = m_InternalSession.CreateCursor( strQuery );
		spCursor.SetInt(0, lObjectID);
		spCursor.SetInt(1, uid);
		spCursor.SetInt(2, uid);

		int lAccessLevel = 0;
		int lBrowseAccessLevel = 0;
		
		IOKDBResultSet spResults;
		
		spResults = spCursor.Open((-1));
		
		
		if (1 == spResults.GetNumRows()) 
		{
			IOKDBRow row = spResults.GetRow(0);

			lAccessLevel = row.GetInt("ACCESSLEVEL");
			lBrowseAccessLevel = row.GetInt("BROWSEACCESSLEVEL");
		}
		
		// A card with no browse level gets no access, whatever ACCESSLEVEL says.
		if (0 == lBrowseAccessLevel)
		{
			lAccessLevel = 0;
		}

		return lAccessLevel;
	}
}
