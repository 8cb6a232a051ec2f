package com.lansadex.server.impl.directory;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAccessListEntry;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTFolder;
import com.lansadex.server.IPTIndexer;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTAccessList;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.PTMigrationManager;
import com.lansadex.server.marshalers.PTException;

public class PTCatalog extends PTBase implements IPTCatalog {

	private final static OpenLogger logger = OpenLogService.GetLogger(
			PortalLogComponents.Search, PTCatalog.class
	);

	private InternalSession m_InternalSession;

	private static String g_sSQL_UpdateCardXML_Insert  = ""; 
	private static String g_sSQL_UpdateCardXML_Update  = ""; 

	public static void UpdateCardXML(InternalSession spInternalSession, int lObjectID, IXPPropertyBag spPropertyBag,
			String bstrOldXML, IOKDBTransaction vTransContext) {
		//  Convert the property bag into XML and compare it with the stored XML.
		//  If they're the same, we're done
		String strNewXML = spPropertyBag.SaveToXML(0);
		OpenCode.Assert(null != strNewXML && 0 != strNewXML.length());

		String strOldXML = bstrOldXML;
		OpenCode.Assert(null != strOldXML && 0 != strOldXML.length());
		// Identical XML means no rows are touched, and the transaction is left as it was.
		if (0 == XPStringUtility.Compare(strNewXML, strOldXML))
		{
			logger.Info("PTCatalog::UpdateCardXML. ObjectID " + lObjectID + " update skipped, no xml change");
			return;
		}

		// Upper bound on the number of XML rows of an object
		final int lNumXMLPages =  50; 
		final int lNumXMLCols  =   4; //4 is the number of columns used to store XML 
		// How many characters can be stored per column?
		final int lNumberXMLCharsPerPage = 255;

		// What is the Old Length of the Stored XML?
		int lOldXMLStrLen = strOldXML.length();
		// How many columns does this need/used to need (rounded up)
		int lOldNumPropColumns = 1 + (lOldXMLStrLen-1) / lNumberXMLCharsPerPage;
			//  How many rows does this need/used to need?
			int lNumOldRows = 1 + (lOldNumPropColumns-1) / lNumXMLCols;
			// The stored XML must fit in fewer than 50 rows. The new XML is not checked against
			// this bound.
			OpenCode.Assert(lNumOldRows > 0 && lNumOldRows < lNumXMLPages);
		
		// What is the New Length of the Stored XML?
		int lNewXMLStrLen  = strNewXML.length();
		// How many columns does this new propretybag need/will need
		int lNewNumPropColumns = 1 + (lNewXMLStrLen-1) / lNumberXMLCharsPerPage;
			//  How many rows does this new property bag need/will need to be stored?
			int lNewNumRows = 1 + (lNewNumPropColumns-1) / lNumXMLCols;

		int lNumUpdates = 0;
		int lNumInserts = 0;
		int lDeleteStartPage = 0;
		if (lNewNumRows == lNumOldRows)
		{
			lNumUpdates = lNewNumRows;
		}
		else if (lNewNumRows < lNumOldRows)
		{
			lNumUpdates = lNewNumRows;
			// Pages are numbered from 1, so the new row count is also the last page kept and later
			// pages are surplus. The new count is at least 1, so the delete below runs only when
			// the XML shrinks by one row or more.
			lDeleteStartPage = lNewNumRows;
		}
		else
		{
			lNumUpdates = lNumOldRows;
			lNumInserts = lNewNumRows - lNumUpdates;
		}

		logger.Debug("Catalog::UpdateCardXML. ObjectID " + lObjectID + ", new rows " + lNewNumRows + ", old rows " + lNumOldRows);

		// Both statements are built once, on the first call that gets past the no-change check,
		// and are then shared by all callers through the static fields.
		if (0 == g_sSQL_UpdateCardXML_Insert.length()) {
			String strQuery;

			XPStringBuilder sbInsertProps = new XPStringBuilder("Properties1");
			XPStringBuilder sbInsertParams = new XPStringBuilder("?");
			XPStringBuilder sbUpdateProps = new XPStringBuilder("Properties1 = ?");
			for(int i = 1; i < lNumXMLCols; i++)
			{
				sbInsertProps.Append(", Properties").Append(i+1);
				sbInsertParams.Append(", ?");
				sbUpdateProps.Append(", Properties").Append(i+1).Append(" = ?");
			}

			// We need the SQL with Parameter placeholders for the XML columns
			strQuery = DirPkgSQL.GetQuery("INSERT_CARD_XML");
			g_sSQL_UpdateCardXML_Insert = Global.ReplaceTokens(strQuery, sbInsertProps.ToString(), sbInsertParams.ToString());

			// We need the SQL with Parameter placeholders for the XML columns
			strQuery = DirPkgSQL.GetQuery("UPDATE_CARD_XML");
			g_sSQL_UpdateCardXML_Update = Global.ReplaceTokens(strQuery, sbUpdateProps.ToString());
		}

		// Run Updates as necessary (no inserts or deletes)
		int lPropValIndex = 0;
		int iRow = 0;

		for (iRow = 0; iRow < lNumUpdates; iRow++)
		{
			IOKDBCommand spComUpdate = spInternalSession.CreateCommand(g_sSQL_UpdateCardXML_Update);

			int iColumn;
			// lPropValIndex is not reset per row, so each row takes the next four 255-character
			// chunks. A 1300-character XML puts chunks 0-3 on page 1 and chunks 4-5 on page 2.
			for (iColumn = 0; iColumn < lNumXMLCols && lPropValIndex < lNewNumPropColumns; iColumn++, lPropValIndex++)
			{
				int nBeginPos = lPropValIndex * lNumberXMLCharsPerPage ;
				int nEndPos   = (lPropValIndex + 1) * lNumberXMLCharsPerPage;
				String strPropVal;
				// The last chunk may be shorter than 255 characters. For 600 characters the third
				// chunk starts at 510 and takes the remaining 90.
				if ( nEndPos > lNewXMLStrLen )
					strPropVal = strNewXML.substring( nBeginPos );
				else
					strPropVal = strNewXML.substring( nBeginPos, nEndPos );

				spComUpdate.SetString(iColumn, strPropVal);
			}

			// Unused columns get a single space rather than being left unbound.
			for (; iColumn < lNumXMLCols; iColumn++) // The XML ran out before the last column, so set the remaining columns to blank values.
			{
				spComUpdate.SetString(iColumn, " ");
				// Padding happens only in the row holding the last chunk, so if rows are still to
				// be inserted, every updated row must have been full.
				OpenCode.Assert(0 == lNumInserts);
			}
			// Parameter order follows the UPDATE text built above: the four Properties values
			// first, then the object ID and the 1-based page number.
			spComUpdate.SetInt(lNumXMLCols + 0, lObjectID); 
			spComUpdate.SetInt(lNumXMLCols + 1, 1 + iRow);

			int lNumRows2 = spComUpdate.Execute(vTransContext);
			OpenCode.Assert(0 < lNumRows2);
		}

		// Run Inserts as necessary (no updates or deletes)
		for (iRow = lNumUpdates; iRow < (lNumUpdates + lNumInserts); iRow++)
		{  	
			IOKDBCommand spComIns = spInternalSession.CreateCommand(g_sSQL_UpdateCardXML_Insert);
			        
			// The INSERT takes object ID and page first, so the XML chunks shift to parameters 2
			// through 5.
			spComIns.SetInt(0, lObjectID);
			spComIns.SetInt(1, iRow + 1); //pages are 1 indexed

			int iColumn; 
			for (iColumn = 0; iColumn < lNumXMLCols && lPropValIndex < lNewNumPropColumns; iColumn++, lPropValIndex++)
			{
				int nBeginPos = (int)(lPropValIndex * lNumberXMLCharsPerPage);
				int nEndPos   = (int)((lPropValIndex + 1) * lNumberXMLCharsPerPage) ;
				String strPropVal = null;
				if (nEndPos > strNewXML.length() ) // the last chunk may be shorter than a full column
					strPropVal = strNewXML.substring( nBeginPos );
				else
					strPropVal = strNewXML.substring( nBeginPos, nEndPos );

				spComIns.SetString( 2 + iColumn, strPropVal);
			}

			for (; iColumn < lNumXMLCols; iColumn++) // The XML ran out before the last column, so set the remaining columns to blank values.
			{
				spComIns.SetString( 2 + iColumn, " ");
			}
			
			int nRows = spComIns.Execute(vTransContext);
			OpenCode.Assert(1 == nRows);
		}


		// Delete Extra Rows (no inserts or updates)
		if (lDeleteStartPage > 0)
		{
			int lNumRows = DeleteCardPageRangeGreaterThanXML(spInternalSession, lObjectID, lDeleteStartPage, vTransContext);
			OpenCode.Assert(lNumRows > 0);
		}
	}



	private String sl_strFolderSQL;
	private String sl_strCardSQL;

	
	public IPTAccessList GetACL(int lClassID, int lObjectID) {
		OpenCode.Assert(
				17 == lClassID|| 
				18 == lClassID
		);

		// The folder and card statements are both built in this block from the same SELECT_ACL
		// text, so the card SQL is ready whenever the folder SQL is.
		if (0 == sl_strFolderSQL.length())
		{
			// Replace SELECT ACL query tokens with the class ids and security table names
			String[] folderObjects = new String[] {
					XPConvert.ToString(2),
					"PTFolderSecurity", 
					XPConvert.ToString(1), 
					"PTFolderSecurity"
			};
			String strQuery = DirPkgSQL.GetQuery("SELECT_ACL");
			sl_strFolderSQL = Global.ReplaceTokens(strQuery, folderObjects);

			String[] cardObjects = new String[] {
					XPConvert.ToString(2),
					"PTCardSecurity", 
					XPConvert.ToString(1), 
					"PTCardSecurity"
			};
			sl_strCardSQL = Global.ReplaceTokens(strQuery, cardObjects);
		}

		IOKDBCursor spCursor;
		// Class 18 reads PTCardSecurity. The assert above leaves only 17, which reads
		// PTFolderSecurity.
		if (18 == lClassID ) {
			spCursor = m_InternalSession.CreateCursor(sl_strCardSQL);
		}
		else {
			spCursor = m_InternalSession.CreateCursor(sl_strFolderSQL);
		}

		// Both placeholders take the same object ID.
		spCursor.SetInt(0, lObjectID);
		spCursor.SetInt(1, lObjectID);

		PTAccessList pACL = PTCatalogCommon.CreateBlankACL();
		IPTAccessList spACL = pACL;

		IOKDBResultSet results = spCursor.Open(-1);
		// Grab each row and add permission to list
		for (int i = 0 ; i < results.GetNumRows(); i++) {
			IOKDBRow spRow = results.GetRow(i);
			int nObjectID    = spRow.GetInt("OBJECTID");
			int nClassID    = spRow.GetInt("CLASSID");
			int nAccessLevel = spRow.GetInt("ACCESSLEVEL");
			String bstrName = spRow.GetString("NAME");

			boolean bReadOnly = false;
			// The entry for object 1 of class 2 is read only
			if (1 == nObjectID && 2 == nClassID)
				bReadOnly = true;

			spACL.Add(nClassID, nObjectID, nAccessLevel, bstrName, -1, bReadOnly);
		}

		// Freshly loaded entries are marked clean, so a later store rewrites the ACL only after a
		// real change.
		IPTPersist spACLPersist = (IPTPersist)spACL;
		spACLPersist.SetDirty(false);
		
		return spACL;
	}

	/**
	 * Writes one row per entry with no check for existing rows; StoreFolder deletes the old ACL
	 * first when replacing it. An empty list inserts nothing.
	 */
	public static void InsertACL(InternalSession spInternalSession, int lClassID, int lObjectID, IPTAccessList spACL,
			IOKDBTransaction vTransContext ) {
		OpenCode.Assert((18 == lClassID || 17 == lClassID));

		String strQuery   = DirPkgSQL.GetQuery("INSERT_ACL");
		String sl_strInsCardACL = Global.ReplaceTokens(strQuery, "PTCardSecurity");
		String sl_strInsFolderACL = Global.ReplaceTokens(strQuery, "PTFolderSecurity");

		int nEntries = spACL.GetCount();
		for( int i = 0; i < nEntries; i++) {
			IPTAccessListEntry spACLEntry = spACL.GetItem(i);
			int lEntryClassID = spACLEntry.GetClassID();
			int lEntryGroupID = spACLEntry.GetObjectID();
			//  Entries of class 1 are stored with a negated ID
			if (1 == lEntryClassID)
				lEntryGroupID = -lEntryGroupID;

			IOKDBCommand spInsCommand; 
			// Only 17 selects the folder table. Every other class, which the assert limits to 18,
			// goes to the card table.
			if (17 == lClassID)
			{
				spInsCommand = spInternalSession.CreateCommand(sl_strInsFolderACL);
			}
			else
			{
				spInsCommand = spInternalSession.CreateCommand(sl_strInsCardACL);
			}
			spInsCommand.SetInt(0, lObjectID);              
			spInsCommand.SetInt(1, lEntryGroupID);  
			spInsCommand.SetInt(2, spACLEntry.GetAccessLevel());
			spInsCommand.Execute(vTransContext);
		}
	}

	/**
	 * Stores the folder row, paths, ACL and migration UUID in one transaction. Search indexing
	 * runs only after the commit, so an indexing failure leaves the stored data in place and the
	 * folder still dirty.
	 */
	public void StoreFolder(IPTFolder pIPTFolder, boolean bNameChanged) {

		//  Handle to the folder that we are going to store
		boolean bNew = false;
		IPTFolder spFolder = pIPTFolder;
		IPTServerContext spSCFolder = pIPTFolder;

		//   boolean acquired from ServerContext
		final int INDICATOR_auto_rename = 1;
		boolean bAutoRename = 0 != spSCFolder.GetServerContextSettings(INDICATOR_auto_rename);

		//  Lock the folder if needed
		int lLockState = spSCFolder.GetLockState();
		OpenCode.Assert(0 != lLockState);

		int lObjectID;
		// Lock state 2 marks a folder not yet in the database. It gets an object ID here if it has
		// none, and is inserted below rather than updated.
		if (2 == lLockState )
		{
			//  Assign an objectID to this folder
			lObjectID= spSCFolder.GetObjectID();			
			if (0 == lObjectID) {
				lObjectID = m_InternalSession.GenerateObjectID(17);
				spSCFolder.SetObjectID(lObjectID);
			}
			PTCatalogCommon.LockAndVerify(spSCFolder);
			bNew = true;
		}
		else
		{
			lObjectID = spSCFolder.GetObjectID();
			bNew = false;
		}

		//  Get the folder name
		String bstrFolderName = spFolder.GetName();

		//  Get the property bag for the Folder calling into the publicly exposed function
		IXPPropertyBag spPropertyBagForDB = PortalObjectsFactory.CreatePropertyBag();
		IPTPersist spPersist = (IPTPersist)pIPTFolder;
		spPersist.Save(spPropertyBagForDB);

		// The search copy is taken before ParentFolderID is written to the DB bag, so it carries
		// the folder's own saved properties plus any new name.
		IXPPropertyBag spPropertyBagForSearch = spPropertyBagForDB.Clone();

		//  Is this folder a dont index folder/something we want to exclude from the search index?

		final int PT_OBJECT_SETTING_dontindex = 65536;
		int vDontIndexFolder = spFolder.GetSettings(PT_OBJECT_SETTING_dontindex);
		boolean bDontIndexFolder = 0 != vDontIndexFolder;

		//  Handle to the transaction that we will use 
		IOKDBTransaction vTransContext = null;

		//  Keep an array of the folderIDs of the parent folders of this folder.  We will use this for 
		//  search indexing
		XPArrayList arIDPath = new XPArrayList();
		XPArrayList arParentFolders = new XPArrayList();
		int     		lParentFolderID =0;
		int			lFolderLevel   =1;
		String bstrFolderPath;

		if ((lObjectID >= 100) && (!bDontIndexFolder))
		{
			// Get the Parent's Folder ID and Folder Level
			lParentFolderID = spFolder.GetParentFolderID();
			try {
				lFolderLevel = GetFolderAncestors(m_InternalSession, lParentFolderID, arParentFolders);
			} catch (PTException e) {
				ThrowException("Error getting ancestors when storing folder \"" + bstrFolderName + "\" id " + lObjectID, -2147205120);
			}
			// The immediate parent is appended after the ancestors returned above.
			arParentFolders.Add(new Integer(lParentFolderID));
			lFolderLevel++; // We want our current level not our parent's level. Our level is 1 level below my parent's level
		}
		else
		{ 
			//  Folders with an ID below 100 keep parent folder 0; the level is always 1 here
			if ( lObjectID >= 100 )
			{
				lParentFolderID = spFolder.GetParentFolderID();
			}
			lFolderLevel  =  1;
		}

		m_InternalSession.AuditMsg(17, lObjectID, bstrFolderName, 1, "Folder '" + bstrFolderName + "' is being stored.");

		// BEGIN TRANSACTION
		try {
			vTransContext = m_InternalSession.BeginTrans();

			boolean bDirtyWholeBranch = false;
			if (bNew)
			{
				//  If we're a new folder, then do the INSERT.  Otherwise do the UPDATE
				boolean bDoneInserting = false;
				boolean hr = true;
				String strOrigName = spFolder.GetName();
				String strNewName = strOrigName;

				//  Write in the ParentFolderID
				spPropertyBagForDB.Write("ParentFolderID", lParentFolderID);

				if (bAutoRename)
				{
					final int MAX_TIMES_TO_AUTORENAME = 10;
					// At most ten names are tried. If all fail, bDoneInserting stays false and the
					// exception below aborts the transaction.
					for (int i = 0; !bDoneInserting && (i < MAX_TIMES_TO_AUTORENAME); i++)
					{
						// A failed attempt may leave the bag altered, so each retry starts from a
						// copy taken before that attempt and only writes in the new name.
						IXPPropertyBag spPropertyBagForDB_Saved = spPropertyBagForDB.Clone();
						hr = InsertFolderRow(lObjectID, spPropertyBagForDB, vTransContext);
						if (!hr)
						{
							//  The insert failed, so pick a new unique name and retry
							strNewName = GetUniqueSubfolderName(lParentFolderID, lObjectID, strOrigName, vTransContext);
							spPropertyBagForDB = spPropertyBagForDB_Saved.Clone();
							spPropertyBagForDB.Write("Name", strNewName);
						}
						else
						{
							bDoneInserting = true;
							spFolder.SetName(strNewName);
							spPropertyBagForSearch.Write("Name", strNewName);
						}
					}

					bstrFolderName = strNewName;
				}
				else
				{ //  do not autorename the folder
					hr = InsertFolderRow(lObjectID, spPropertyBagForDB, vTransContext);
					if (hr)
					{
						bDoneInserting = true;
					}
				}

				//  If we still had trouble inserting the folder row, something is wrong.  Complain and
				//  abort
				if (!bDoneInserting)
				{
					ThrowException("Unable to store the folder (possibly rename failure) due to failure in inserting a row into the PTFolders table", -2147467259);
				}
				//  Insert the folder path and folder id path rows
				bstrFolderPath = InsertFolderPathRow(lObjectID, spFolder.GetName(), lParentFolderID, vTransContext); 
				InsertFolderIDsPathRow(lObjectID, lParentFolderID, vTransContext, arIDPath);
				if (!bDontIndexFolder)
				{  
					InsertIndexingStatusRow(m_InternalSession, 17, lObjectID, 1, vTransContext);
				}
			}
			else
			{ // Not a new folder, its an update
				bstrFolderPath = spFolder.GetPath();

				//  A name change is cascaded to the paths below this folder
				if (bNameChanged)
				{
					boolean bDoneUpdating = false;
					boolean hr = true;
					String strOrigName = spFolder.GetName();
					String strNewName = strOrigName;

					final int MAX_TIMES_TO_AUTORENAME = 10;
					// This retry runs whether or not auto-rename is set.
					for (int i = 0; !bDoneUpdating && (i < MAX_TIMES_TO_AUTORENAME); i++)
					{
						IXPPropertyBag spPropertyBagForDB_Saved = spPropertyBagForDB.Clone();
						hr = UpdateFolderRow(lObjectID, spPropertyBagForDB, vTransContext);
						if (!hr)
						{
							//  The update failed, so pick a new unique name and retry
							strNewName = GetUniqueSubfolderName(lParentFolderID, lObjectID, strOrigName, vTransContext);
							spPropertyBagForDB = spPropertyBagForDB_Saved.Clone();
							spPropertyBagForDB.Write("Name", strNewName);
						}
						else
						{
							bDoneUpdating = true;
							spFolder.SetName(strNewName);
							spPropertyBagForSearch.Write("Name", strNewName);
						}

					}
					if (!bDoneUpdating)
					{
						ThrowException("Error while attempting to update the name of the folder being stored", -2147467259);
					}

					String strSQL = DirPkgSQL.GetQuery("STORE_FOLDER_UPDATE_FOLDER_PATHS");
					// Both tokens get the folder's level. The path segment bound below has a
					// leading backslash.
					strSQL = Global.ReplaceTokens(strSQL, lFolderLevel, lFolderLevel);
					IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);

					spCommand.SetString(0,"\\" + spFolder.GetName());
					spCommand.SetInt(1, lObjectID);

					spCommand.Execute(vTransContext);

					bDirtyWholeBranch = true;
				}
				else
				{ // Rename not needed, so we just do the UPDATE statement directly
					//  We don't need to write in the name, it isn't changing
					spPropertyBagForDB.Remove("Name");
					UpdateFolderRow(lObjectID, spPropertyBagForDB, vTransContext);
				}
			} // if bNew

			//  The ACL is held by the ServerContext, so ask it whether it is dirty.
			IPTAccessList spACL = spSCFolder.GetACL();
			IPTPersist spPersistACL = (IPTPersist)spACL;
			boolean bACLDirty = spPersistACL.GetDirty();

			// An existing folder with a changed ACL has its old rows deleted before the new set is
			// inserted. A new folder has none, so it only inserts.
			if (bACLDirty && !bNew)
			{ //  Clear out the existing ACL first
				DeleteACL(m_InternalSession, 17, lObjectID, vTransContext);
			}
			if (bACLDirty || bNew)
			{
				// Store the ACL for this folder
				InsertACL(m_InternalSession, 17, lObjectID, spACL, vTransContext);
			}

			PTAccessList.AuditACL(m_InternalSession, spACL, 17, lObjectID, bstrFolderName);

			// A new folder already got its indexing status row on insert, so only existing folders
			// are re-marked here.
			if ((!bDontIndexFolder) && (!bNew))
			{
				//  A name change dirties the whole branch; otherwise only an ACL
				//  change dirties the folder contents.
				if (bDirtyWholeBranch)
				{
					SetBranchIndexingStatus(lObjectID, lFolderLevel, 1, vTransContext);
				}
				else if (bACLDirty)
				{
					DirtyFolderContents(lObjectID, vTransContext);
				}
			}
			//  Record the migratable object UUID
			IPTMigratable spMigratable = (IPTMigratable)spFolder;
			PTMigrationManager.AddObjectUUID(m_InternalSession, vTransContext, 17, lObjectID, spMigratable.GetObjectUUID(), bNew);
		} //  try
		catch(Throwable e) {
			m_InternalSession.RollbackTrans(vTransContext);
			throw XPException.GetInstance(e);
		}

		// Reached only after every step in the try succeeded.
		m_InternalSession.CommitTrans(vTransContext);

		//  Update the property search index for indexed folders
		if ((lObjectID >= 100) && ! bDontIndexFolder && (0 != spFolder.GetSettings(100)))
		{
			logger.Info("PTCatalog::StoreFolder- updating property search index for folder {0}", lObjectID);

			spPropertyBagForSearch.Write("PATH", bstrFolderPath);
			// Convert IDs to ints 
			int[] arAncestors = ToIntArray(arParentFolders);
			IPTIndexer spIndexer = m_InternalSession.GetSession().GetSearchFactory().createIndexer();
			spIndexer.IndexFolder(lObjectID, spPropertyBagForSearch, spSCFolder.GetACL(), arAncestors);
			spIndexer.CommitAll();

			//  Ok, we just updated the folder, so change in its indexed status
			XPDateTime dtNow = new XPDateTime();
			logger.Info("Catalog: updating indexing status for folder " + lObjectID + " to status = " + 
					0 + ", lastindexed = " + dtNow.ToString());
			// Status 0 with the current time is recorded only after the indexer has committed.
			UpdateIndexingStatusEx(m_InternalSession, 17, lObjectID, 0, dtNow, null);
		}

		// Reached only when the store and any indexing succeeded. An exception leaves the folder
		// marked dirty.
		spPersist.SetDirty(false);
	} //  Catalog::StoreFolder


	/**
	 * For a given list of folder ids in an array list, grab the subset of folderIDS
	 * that the current user has read/write or approve access on 
	 * @param spInternalSession the session
	 * @param arFolderIDs  -- the input array list of folder object IDs
	 * @param arFolderIDsAllowWrite  out parameter -- parameter for list of IDs that the current user can write
	 * @param arFolderIDsAllowApprove out parameter -- parameter for list of IDs that the current user can approve
	 */
	public static void CullFolders(InternalSession spInternalSession, XPArrayList arFolderIDs, XPArrayList arFolderIDsAllowWrite, XPArrayList arFolderIDsAllowApprove)
	{
		//  Iterate over the folderIDS, culling out the folders that the user has the appropriate access level
		//  for.  We do this in batches of at most 255 IDs per query.
		int nNumFolders = arFolderIDs.GetSize();
		int i = 0;	
		// i keeps counting across batches, so 600 IDs run as queries of 255, 255 and 90. An empty
		// list runs no query.
		while (nNumFolders > 0)
		{
			final int MAX_FOLDERIDS_PER_SQL = 255;
			int chunk = (nNumFolders > MAX_FOLDERIDS_PER_SQL) ? MAX_FOLDERIDS_PER_SQL : nNumFolders;
			nNumFolders -= chunk;

			String strQuery = DirPkgSQL.GetQuery("SELECT_FOLDERIDS_WR_PERMS");
			String strSQL = Global.ReplaceTokens(strQuery, Global.CommaSeparatedParamList(chunk), 7);

			IOKDBCursor spCursor = spInternalSession.CreateCursor(strSQL);
			int j = 0;
			while (j < chunk)
			{
				spCursor.SetInt(j, XPConvert.ToInteger((Object)arFolderIDs.GetElement(i)));
				j++; i++;
			}
			int nCurrentUserId = spInternalSession.GetSessionInfo().GetCurrentUserID();
			// The user ID follows the folder IDs of this batch, at parameter index chunk.
			spCursor.SetInt(j, nCurrentUserId);

			IOKDBResultSet results = spCursor.Open(-1);
			int nRowCount = results.GetNumRows();
			for (int k = 0 ; k < nRowCount ; k++ ) // where n may be 0
			{ 
				IOKDBRow spRow = results.GetRow(k);
				int lFolderID    = spRow.GetInt("ObjectID");
				int lAccessLevel = spRow.GetInt("AccessLevel");

				if (7 == lAccessLevel)
				{ //  read/write access
					arFolderIDsAllowWrite.Add(new Integer(lFolderID));
				}
				else 
				{ //  otherwise the access level is 15 (approve)
					// Rows are expected only at level 7 or 15. Any other level trips this assert,
					// and the row is still added to the approve list.
					OpenCode.Assert(15 == lAccessLevel);
					arFolderIDsAllowApprove.Add(new Integer(lFolderID));							
				}
			}
		}
	}

}
