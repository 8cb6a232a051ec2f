package com.lansadex.server.impl.directory;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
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
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTCard;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTFolder;
import com.lansadex.server.IPTIndexer;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.PTMigrationManager;
import com.lansadex.server.impl.properties.PTObjectProperties;
import com.lansadex.server.marshalers.PTException;

/**
 * Directory catalog helper that reads folder and card rows into property bags and deletes folders.
 * SQL strings that depend only on the schema are built lazily and kept in statics shared by all
 * instances.
 */
public class PTCatalog extends PTBase implements IPTCatalog
{
	// number of folders deleted by RecursiveDeleteFolder
	public int m_recentlyDeletedFolders = 0;

	// SQL built once and cached for all later reads
	private static String g_sSQL_ReadCardXML = "";
	/**
	 * An empty string means the query has not been built yet.
	 */
	private static String g_sSQL_ReadFolderRow = "";
	/**
	 * Built on first folder delete from the DELETE_ACL template with the folder security table
	 * name.
	 */
	private static String strDelACL = "";

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PTCatalog.class);

	private InternalSession m_InternalSession;
	
	// deletes the given (locked) folder together with its subfolders and cards
	private void RecursiveDeleteFolder(IPTFolder spFolder)
	{
		// Order matters: subfolders first (depth-first), then this folder's cards, then the
		// child-count check, then the folder's own rows in one transaction.
		IPTServerContext spSCFolder = (IPTServerContext) spFolder;
		int lFolderID = spSCFolder.GetObjectID();
		
		// The caller must pass a folder whose lock state is 1. Recursive calls rely on
		// OpenFolder(..., true) to provide that.
		OpenCode.Assert(1 == spSCFolder.GetLockState());
		
		IPTQueryResult spQuerySubfolders = spFolder.QuerySubfolders (1, 0, null, 0, -1, (Object[][]) null);
		int n = spQuerySubfolders.RowCount();
		
		for (int i = 0; i < n; i++)
		{
			// To work with a folder recursively, we open it.
			int lSubfolderID = spQuerySubfolders.ItemAsInt(i, 1);

			// Opened with true so the recursive call's lock-state assertion holds.
			IPTFolder spLockedFolder = OpenFolder(lSubfolderID, true);
			OpenCode.Assert(null != spLockedFolder);

			// RecursiveDeleteFolder either throws or does the job
			RecursiveDeleteFolder(spLockedFolder);
		}

		spQuerySubfolders = null;
		spQuerySubfolders = spFolder.QueryCards(1, 
							true, 
							null, 0, -1, (Object[][]) null);
		n = spQuerySubfolders.RowCount();
		if (n > 0)
		{
			// put card IDs only into an XPArrayList
			XPArrayList arCardIDs = new XPArrayList();
			for (int i = 0; i < n; i++)
				arCardIDs.Add(new Integer(spQuerySubfolders.ItemAsInt(i, 1)));

			XPArrayList arints = new XPArrayList();
			XPArrayList arErrorStrings = new XPArrayList();

			InternalRemoveCards (lFolderID, arCardIDs, arints, arErrorStrings);
		}

		// are we allowed to delete?
		// count the sum of all children, 
		// if non-zero, fail, else continue
		String strQuery = DirPkgSQL.GetQuery("SELECT_COUNT_CHILDREN");
		// Subfolders and cards were removed first so this count sees only what the current user
		// could not remove. If any remain, this throws before a transaction opens, so this folder
		// survives. Subfolders deleted earlier in the recursion stay deleted, because each
		// committed its own transaction.
		IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);
		
		spCursor.SetInt(0, lFolderID);
		spCursor.SetInt(1, lFolderID);
		IOKDBResultSet xpResultSet = spCursor.Open(1);
		IOKDBRow spRow = xpResultSet.GetRow(0);
		
		int nLeft = spRow.GetInt("N");
		if (0 != nLeft)
			ThrowException("Folder '" + spFolder.GetName() + "' cannot be deleted as it has cards that the current user does not have access to.", 
							-2147024891);
		// audit
		m_InternalSession.AuditMsg(17, lFolderID, spFolder.GetName(), 
									16, "Folder '" + spFolder.GetName() + "' is being deleted.");

		// log it
		logger.Info("RecursiveDeleteFolder: Deleting folder with id " + lFolderID);

		IOKDBTransaction vTransContext = null;
		try
		 {
			//  system data 
			vTransContext = m_InternalSession.BeginTrans();

			// Delete folder system data
			strQuery = DirPkgSQL.GetQuery("DELETE_FOLDER_ID_PATH");
			IOKDBCommand spCommand = m_InternalSession.CreateCommand(strQuery);
			spCommand.SetInt(0, lFolderID);
			int nRows = spCommand.Execute(vTransContext);
			OpenCode.Assert(1 == nRows);
			spCommand = null;

			//delete folder name path
			strQuery = DirPkgSQL.GetQuery("DELETE_FOLDER_NAME_PATH");
			spCommand = m_InternalSession.CreateCommand(strQuery);
			spCommand.SetInt(0, lFolderID);
			nRows = spCommand.Execute();
			OpenCode.Assert(1 == nRows);
			spCommand = null;

			//delete folder filters - no assertion because the folder might not have any filters
			strQuery = DirPkgSQL.GetQuery("DELETE_FOLDER_FILTERS");
			spCommand = m_InternalSession.CreateCommand(strQuery);
			spCommand.SetInt(0, lFolderID);
			nRows = spCommand.Execute();
			spCommand = null;

			// delete folder's ACL
			if (0 == strDelACL.length())
			{
				// initialize strings
				strQuery = DirPkgSQL.GetQuery("DELETE_ACL");
				strDelACL = Global.ReplaceTokens(strQuery, "PTFolderSecurity");
			}

			spCommand = m_InternalSession.CreateCommand(strDelACL);
			spCommand.SetInt(0, lFolderID);
			nRows = spCommand.Execute();
			// Any folder is expected to have at least one ACL row.
			OpenCode.Assert(0 < nRows);
			spCommand = null;

			// delete folder's row 
			strQuery = DirPkgSQL.GetQuery("DELETE_FOLDER_ROW");
			spCommand = m_InternalSession.CreateCommand(strQuery);
			spCommand.SetInt(0, lFolderID);
			nRows = spCommand.Execute();
			OpenCode.Assert(1 == nRows);
			spCommand = null;
			
			// delete folder's lock row
			strQuery = DirPkgSQL.GetQuery("DELETE_FOLDER_LOCK_ROW");
			spCommand = m_InternalSession.CreateCommand(strQuery);
			spCommand.SetInt(0, lFolderID);
			nRows = spCommand.Execute();
			OpenCode.Assert(1 == nRows);
			spCommand = null;

			// delete the GUID from the database
			PTMigrationManager.DeleteObjectUUID(m_InternalSession, 
								vTransContext, 17, lFolderID);

			// delete folder's properties - doesn't need to have any, don't assert
			PTObjectProperties.DeleteObjectPropertyData (m_InternalSession, lFolderID, 
								17, vTransContext);

			// update the searchable status for this object
			UpdateIndexingStatus(m_InternalSession, 17, lFolderID,
					 3, vTransContext);
				
			logger.Debug(Global.ReplaceTokens("RecursiveDeleteFolder is committing the transaction for deleting folder '{0}'", spFolder.GetName()));
		}
		catch(Throwable e)
		{
			// Rolls back the folder's system rows, then rethrows wrapped as an XPException.
			m_InternalSession.RollbackTrans(vTransContext);
			throw XPException.GetInstance(e);
		}

		// Commit happens only if every step above succeeded. Unindexing runs after it, so an index
		// failure cannot undo the database delete.
		m_InternalSession.CommitTrans(vTransContext);

		// are we configured to do index maintenance?
		if (0 != XPConvert.ToInteger(m_InternalSession.GetServerConfigParameter(73)))
		{
			// Unindex errors are logged, not rethrown. The searchable-status row is removed only
			// after a successful unindex, so a failed one leaves that row in place.
			boolean bSucceeded = false;
			// unindex the folder
			try
			{
				int[] vsa1DRows = {lFolderID};
				logger.Info("Attempting to delete objectID " + lFolderID
						+ ", classid " + 17 + ", from search index");

				IPTIndexer spIndexer = (IPTIndexer)m_InternalSession.GetSession().GetSearchFactory().createIndexer();
				spIndexer.UnindexFolders( vsa1DRows );
				spIndexer.CommitAll();
				bSucceeded = true;
			}
			catch(PTException e)
			{
				logger.Error( "*** Server exception during object unindexing: "
					+ e.GetMessage() + " (" + e.GetErrorCode() + ")" );
				bSucceeded = false;
			}
			catch(Exception e)
			{
				logger.Error("Unknown error during object unindexing");
				bSucceeded = false;
			}

			// delete the row from the searchable_object table
			if(bSucceeded)
			{
				strQuery = DirPkgSQL.GetQuery( "DELETE_SEARCHABLE_STATUS_ROW" );
				IOKDBCommand spCommand = m_InternalSession.CreateCommand(strQuery);
				spCommand.SetInt(0, lFolderID );
				spCommand.Execute();

			}
		}

		// increment the count
		m_recentlyDeletedFolders++;

	}
	
	// sets a flag in the parent folder's classification settings
	private void AdjustForDeletedFolder (InternalSession spInternalSession, int lFolderID, 
											int lParentFolderID)
	{
		// get the classification settings for this folder
		String strQuery = DirPkgSQL.GetQuery("SELECT_CLASSIFICATION_SETTINGS");
		IOKDBCursor spCursor = spInternalSession.CreateCursor(strQuery);

		spCursor.SetInt(0, lParentFolderID);
		spCursor.SetInt(1, lFolderID);
		IOKDBResultSet xpResultSet = spCursor.Open(1);
		
		// Nothing to adjust when the parent has no settings row for this folder.
		if (xpResultSet.IsEmpty()) // no classification settings there, then
			return;
			
		IOKDBRow spRow = xpResultSet.GetRow(0);
		
		int lSettings = spRow.GetInt("ClassfnSettings");

		// set 4
		lSettings |= 4;

		// Sets bit value 4 and leaves the other bits. For example, settings 3 become 7. The update
		// is keyed by the parent folder ID only.
		String strSQL = DirPkgSQL.GetQuery("UPDATE_FOLDER_CLASSIFICATION_SETTINGS");
		IOKDBCommand spCommand = spInternalSession.CreateCommand(strSQL);
		spCommand.SetInt(0, lSettings);
		spCommand.SetInt(1, lParentFolderID);
		int nRows = spCommand.Execute();

		OpenCode.Assert(1 == nRows);
	}

	// common work of reading a folder row
	private void ReadFolderRow(int lFolderID, IXPPropertyBag spPropertyBag)
	{
		// Reads one folder as seen by the current user and writes its columns plus an AccessLevel
		// into the bag.
		CatalogObjPropInfo[] pPropInfo = GetFolderSchema();
		int lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();

		// Initialize the SQL only once - it will be constant from that point on and once 
		// it's built, it will be used for every folder read
		if (0 == g_sSQL_ReadFolderRow.length())
		{
			int nProps = pPropInfo.length;
			XPStringBuilder sbProps = new XPStringBuilder();

			for (int index = 0; index < nProps; index++)
			{
				// skip some props
				if ((33554432 == pPropInfo[index].nPropID) ||
					(8192 == pPropInfo[index].nPropID))
				{
					continue;
				}

				// add the next property column to read
				XPStringBuilder sbProperty = new XPStringBuilder();

				// special treatment for string fields split over several columns
				if (String.class == pPropInfo[index].vtPropType && 
						pPropInfo[index].nColumns > 1)
				{
					// this field is broken up into several columns
					// for each property column
					String strRawColName = pPropInfo[index].strTableColumn;

					// add this
					sbProperty.Append(strRawColName).Append(1);
											
					// A split field becomes numbered columns. For example, base column "Col" with
					// nColumns 3 gives "Col1, Col2, Col3".
					for (int i = 2; i <= pPropInfo[index].nColumns; i++)
					{
						// add the extra column names
						sbProperty.Append(", ").Append(strRawColName).Append(i);
					}
				}					
				else
				{
					// just add one normal column
					sbProperty.Append(pPropInfo[index].strTableColumn);
				}		

				// join it to the rest of the columns
				if (0 == sbProps.GetLength()) // first one
					sbProps.Append(sbProperty.ToString());
				else // every other one
					sbProps.Append(", ").Append(sbProperty.ToString());

			}

			// build and save the SQL
			String strQuery = DirPkgSQL.GetQuery("SELECT_FOLDER_ROW");
			// Stored in a static, so the column list comes from the first schema read and every
			// later call on any instance reuses it.
			g_sSQL_ReadFolderRow = Global.ReplaceTokens(strQuery, sbProps.ToString());

		} // if 0 == g_sSQL_ReadFolderRow.length()

		// run the prepared statement
		IOKDBCursor spCursor = m_InternalSession.CreateCursor(g_sSQL_ReadFolderRow);
		spCursor.SetInt(0, lFolderID);
		spCursor.SetInt(1, lUserID);
		
		IOKDBResultSet results = spCursor.Open(-1);

		int nNumRows = results.GetNumRows();

		// build the PB from the returned data
		IOKDBRow row;
		// No rows means no access. Only AccessLevel 0 is written and no other property is set.
		if (0 == nNumRows) // the user does not have access to the folder
		{
			// if the user doesn't have access to the folder, we return only empty AccessLevel
			spPropertyBag.Write("AccessLevel", new Integer(0));

			return;
		}
		else
		{
			row = results.GetRow(0);
		}

		String strName = "";

		int nProps = pPropInfo.length;

		// Must skip the same two property IDs as the column-list build above, or a read would name
		// a column the SELECT never fetched.
		for (int index = 0; index < nProps; index++)
		{ 
			// skip some props
			if ((33554432 == pPropInfo[index].nPropID) ||
				(8192 == pPropInfo[index].nPropID))
			{
				continue;
			}
			else if (1 != pPropInfo[index].nColumns)
			{
				// If we don't write a single column straight away,
				// then we should be piecing together a complex column like Description
				OpenCode.Assert(String.class == pPropInfo[index].vtPropType);

				XPStringBuilder sbFullValue = new XPStringBuilder();
				for(int i = 1; i <= pPropInfo[index].nColumns; i++)
				{
					String strColumn = pPropInfo[index].strDBColumn + i;
					String vValue = row.GetString(strColumn);
					// Pieces are read in order and the first null ends the value; any later pieces
					// are not appended.
					if (!(vValue instanceof String))
					{	
						OpenCode.Assert (null == vValue);
						break;
					}
					else
						sbFullValue.Append(vValue);
				}

				// write it once, after it's been pieced together
				spPropertyBag.Write(pPropInfo[index].strPropName, sbFullValue.ToString());
			}
			else { // this is more the normal case - just reading one simple column
				
				// read the column we are interested in
				Object vValue = row.GetColumn(pPropInfo[index].strDBColumn);

				// if it is not empty, write the property
				if (null != vValue)
				{
					spPropertyBag.Write(pPropInfo[index].strPropName, vValue);

					// Property 16's value is kept only for the debug log lines below.
					if (16 == pPropInfo[index].nPropID)
						strName = XPConvert.ToString(vValue);
				}
			}
		
		}

		// calculate the access level as the highest of all returned access levels, when the user
		// has more than one role and/or is able to access through groupmembership
		int lAccessLevel = 1; // this is the minimum level for a row, so we start from here
		// Each returned row is one access route (role or group), so the result is the highest
		// level seen, never below 1. For example, rows with 1, 3 and 2 give 3.
		for (int i = 0; i < nNumRows; i++)
		{
			row = results.GetRow(i);
			int lThisAccessLevel = row.GetInt("accesslevel");

			// new high water mark
			if (lThisAccessLevel > lAccessLevel)
				lAccessLevel = lThisAccessLevel;

			if(logger.IsDebugEnabled())
				logger.Debug("ReadFolderRow: folder = " + strName + " this AccessLevel = " +
								lThisAccessLevel + " AccessLevel = " + lAccessLevel);
	
		}

		// always return the access level
		spPropertyBag.Write("AccessLevel", new Integer(lAccessLevel));

		if(logger.IsDebugEnabled())
			logger.Debug("ReadFolderRow: folder = " + strName + " (id = " + lFolderID + 
						"), AccessLevel = " + lAccessLevel);
	}

	// Format: "\\any\given\path\" - should not contain a filename extension
	// returns the folder ID for a specified folder path
	private int FolderIDFromPath(String strPath)
	{
		// check for leading slash
		if ('\\' != strPath.charAt(0))
			ThrowException("No '\\' at the beginning. Invalid Path: " + strPath, -2147024809);

		XPArrayList arbstrFolderNames = new XPArrayList();
		
		PTCatalogCommon.ParseFolderPath (strPath, arbstrFolderNames);

		String strQuery = DirPkgSQL.GetQuery("SELECT_FOLDERID_FROM_PATH_PREFIX");

		XPStringBuilder sbSQL = new XPStringBuilder(strQuery);
		int nInPath = arbstrFolderNames.GetSize();

		// Paths deeper than 28 folders are rejected before any SQL is built.
		if (nInPath  > 28)
		{
			ThrowException("Too many folders. Invalid path: " + strPath + 
							", The maximum allowed depth of folders is " + 
							28 + ".", -2147024809);
		}
		// Level 1 is covered by the prefix query, and each deeper name adds one clause. For
		// example, three names add the clauses for NameAtLevel2 and NameAtLevel3.
		for (int i = 2; i <= nInPath; i++)
		{
			sbSQL.Append(" AND NameAtLevel").Append(i).Append(" = ?");
		}

		// run the prepared statement
		IOKDBCursor spCursor = m_InternalSession.CreateCursor(sbSQL.ToString());
		// Parameter 0 is the depth, so only a folder at exactly this depth matches. Parameters 1
		// to n are the names in path order.
		spCursor.SetInt(0, nInPath);
		
		for (int i = 1; i <= nInPath; i++)
		{
			spCursor.SetString(i, XPConvert.ToString(arbstrFolderNames.GetElement(i - 1)));
		}

		IOKDBResultSet results = spCursor.Open(1);

		if (results.IsEmpty())
			ThrowException("Catalog::FolderIDFromPath: No folder found with path " + strPath, -2147024809);

		IOKDBRow spRow = results.GetRow(0);

		int lFolderID = spRow.GetInt("ObjectID");
		return lFolderID;
	}

	public PTCard CreateBlankCard(int nAccessLevel, IPTAccessList ptACL)
	{
		PTCard pCard = new PTCard(m_InternalSession, this, nAccessLevel, ptACL);
		return pCard;
	}
	
	private PTFolder CreateBlankFolder(PTCatalog pCatalog, int lAccessLevel, 
										IPTAccessList spACL, int lParentFolderID)
	{
		PTFolder pFolder = new PTFolder(m_InternalSession, pCatalog, lAccessLevel, 
								spACL, lParentFolderID);
		return pFolder;
	}

	// read all properties for a given card that are non-cached and return it in a property bag
	public static void InternalReadCardRow(IOKDBRow spRow, int lCardID, IXPPropertyBag spPropertyBag)
	{
		// use the card schema to pick up the non-cached-only properties
		CatalogObjPropInfo[] pPropInfo = GetCardSchema();
		// Only properties flagged bAllowIns, plus property 1024, are read here. Null columns are
		// left out of the bag.
		int nProps = pPropInfo.length;

		for (int index = 0; index < nProps; index++)
		{
			// non-cached properties only
			if (!pPropInfo[index].bAllowIns && 1024 != pPropInfo[index].nPropID)
				continue;

			// String properties longer than 255 are split up into 255 length columns, we need to read them
			// all and re-concatenate the pieces.
			if (pPropInfo[index].vtPropType == String.class &&
				pPropInfo[index].nMaxSize > 255)
			{
				XPStringBuilder sbPropertyValue = new XPStringBuilder();
			
				// The piece count is nMaxSize / 255 in integer division. For example, nMaxSize
				// 1020 reads columns 1 to 4. Non-string pieces are skipped, but the property is
				// still written, possibly empty.
				for(int i=1; i <= pPropInfo[index].nMaxSize / 255; i++)
				{
					String strColumn = pPropInfo[index].strDBColumn + i;
 
					Object vPropertyValue = spRow.GetColumn(strColumn);
 					if(vPropertyValue instanceof String)
					{
 						sbPropertyValue.Append(XPConvert.ToString(vPropertyValue));
					}
				}
				String bstrPropertyName = pPropInfo[index].strPropName;
 				spPropertyBag.Write(bstrPropertyName, sbPropertyValue.ToString());
			}
			else
			{
				// get the column name and the property name
				String bstrColumnName = pPropInfo[index].strDBColumn;
				String bstrPropertyName = pPropInfo[index].strPropName;

				// read the value of the column
				Object vProp = spRow.GetColumn(bstrColumnName);
				if (null != vProp)
					spPropertyBag.Write(bstrPropertyName, vProp);
				// if NULL, silently ignore the property
			}
		}
	}


	private void ReadCardRow(int lCardID, IXPPropertyBag spPropertyBag)
	{
		String strQuery = DirPkgSQL.GetQuery("SELECT_CARD_ROW");
		IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);
		spCursor.SetInt(0, lCardID);
		// A missing card raises an error instead of returning an empty bag.
		IOKDBResultSet results = spCursor.Open(1);
		if( results.IsEmpty())
			ThrowException("CPTCatalog::ReadCardRow failed - card with id " + lCardID + " does not exist", -2147024809);

		IOKDBRow spRow = results.GetRow(0);
		InternalReadCardRow(spRow, lCardID, spPropertyBag);
	}


	// Reads the card's object XML chunks, loads them into the property bag
	// and stores the XML in the card settings
	private void ReadCardXML(int lObjectID, IXPPropertyBag spPropertyBag, IPTCard spCard)
	{
		// pick up the Object XML chunk properties
		XPStringBuilder sbXML = new XPStringBuilder();
		// Initialize the SQL only once - it will be constant from that point on and once 
		// it's built, it will be used for every card read
		
		if (0 == g_sSQL_ReadCardXML.length())
		{
			XPStringBuilder sbPropsCols = new XPStringBuilder();

			XPArrayList rgstrCardProps = new XPArrayList();
			// Builds "Properties1, Properties2, Properties3, Properties4" once for the cached
			// SELECT.
			for (int i = 0; i < 4; i++)
			{
				String strProp = "Properties" + (i + 1);

				if (0 != i)
					sbPropsCols.Append(", ");
				sbPropsCols.Append(strProp);
				rgstrCardProps.Add(strProp);
			}

			// build and save the SQL
			String strQuery = DirPkgSQL.GetQuery("SELECT_CARD_XML");
			g_sSQL_ReadCardXML = Global.ReplaceTokens(strQuery, sbPropsCols.ToString());
		}

		// execute statement
		IOKDBCursor spCursor = m_InternalSession.CreateCursor(g_sSQL_ReadCardXML);
		spCursor.SetInt(0, lObjectID);
		// All rows are read, and their pieces are concatenated in row order into one XML string.
		IOKDBResultSet results = spCursor.Open(-1);
		if( results.IsEmpty())
			return;
 		
		// convert the rows to the return propertybag
		IOKDBRow spRow;
		int nRowCount = results.GetNumRows();
 
		for (int rowIndex = 0; rowIndex < nRowCount; rowIndex++)
		{
			spRow = results.GetRow(rowIndex);

			// Columns are read by position, so the four Properties columns must be the first ones
			// the cached SELECT returns. A null ends this row's pieces.
			for (int i = 0; i < 4; i++)
			{
				String v = spRow.GetString(i);
				if (null == v)
				{
					// no more of these
					break;
				}
				int nLen = v.length();
				// Each piece contributes at most 255 characters. Anything longer is cut before
				// concatenation.
				if (nLen > 255)
				{
					// trim down to acceptable length
					sbXML.Append(v.substring(0, 255));
				}
				else
				{
					sbXML.Append(v);
				} 
			}
 		}

		String strXML = sbXML.ToString();
 		spPropertyBag.LoadFromXML(strXML);
		
		// save this in the card settings
		spCard.SetCardSettings(16, sbXML.ToString());
 	}

 
	private boolean IsDeletableCard(int lCardID)
	{
		String strQuery = DirPkgSQL.GetQuery("SELECT_COUNT_EDIT_CARD_REFERENCES");

		// prepare statement
		IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);

		// parameterize
		spCursor.SetInt(0, lCardID);
		spCursor.SetInt(1, lCardID);

		int currUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();

		spCursor.SetInt(2, currUserID);
		spCursor.SetInt(3, currUserID);
		spCursor.SetInt(4, currUserID);
		spCursor.SetInt(5, currUserID);

		// Up to two counts come back. The larger is taken as the number of folders holding the
		// card, and the smaller as the number the user may delete it from. A single row leaves n2
		// at 0.
		IOKDBResultSet results = spCursor.Open(2);

		// Prepare default values for the two if left empty in the next step
		int n1 = 0;
		int n2 = 0;

		if (!results.IsEmpty())
		{
			IOKDBRow spRow = results.GetRow(0);
			n1 = spRow.GetInt("N");

			// check for second row
			if (2 == results.GetNumRows())
			{
				spRow = results.GetRow(1);
				n2 = spRow.GetInt("N");

				// fix them up as necessary

				if (n2 > n1)
				{
					int n = n1;
					n1 = n2;
					n2 = n;
				}
			}
		} // if (!results.IsEmpty())

		logger.Info("CPTCatalog::IsDeletableCard: cardid = " + lCardID + ", number of folders its in = " + n1 + ", number accessible to delete = " + n2);

		// Deletable only if the card sits in at least one folder and every one of them allows
		// deletion. For example, counts 3 and 2 give false, and counts 2 and 2 give true.
		boolean bDeleteable = (n1 > 0) && (n1 == n2);
		return bDeleteable;
	}
}
