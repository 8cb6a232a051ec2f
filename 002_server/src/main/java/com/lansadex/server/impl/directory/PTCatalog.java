package com.lansadex.server.impl.directory;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAccessListEntry;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.utils.PTCrawlUtils;
import com.lansadex.server.marshalers.PTException;

/**
 * Main Catalog Engine
 * 
 */

public class PTCatalog extends PTBase implements IPTCatalog {

	/**
	 * Likely a number of seconds, though nothing shown here confirms the unit.
	 */
	public static final int PT_CATBYBRANCH_TIMEOUT = 90; 
		
	private static final int PT_DATASOURCE_NOWEBSERVICE = 0;
	
	private static final String IDS_ERR_NOSUCHFOLDER = "Folder with id {0} either does not exist or you do not have access to it.";
	
	private static final String IDS_ERR_NOWRITEACCESS = "OpenFolder in locked mode failed because the current user does not have Write access to folder {0} (objectID = {1})";
	
    public static final int gx_lNumCardPropertiesColumns = 4;

    public static final int gx_lMaxNameRetries = 10;
    
	// Maximum number of rows per insert when inserting into PT_Card_Properties.
	private static final int MAX_PTCARD_PROPERTY_ROWS = 50;
	private static final int CARDDEL_CHUNKSIZE = 20;

	private static String g_sSQL_InsertCardXML = "";
	private static String g_sSQL_ReadCardXML = "";
	private static String g_sSQL_ReadFolderRow = "";
	private static String strDelACL = "";
	private static String g_sSQL_SecureGetFolderIDsWhereUnapproved = "";
	private static String g_sSQL_UpdateIndexingStatusEx_Cards = "";
	private static String g_sSQL_UpdateIndexingStatusEx_Folders = "";
	private static String g_sSQL_UpdateIndexingStatus_Cards = "";
	private static String g_sSQL_UpdateIndexingStatus_Folders = "";
	
    public static class CatalogObjPropInfo
    {
        public CatalogObjPropInfo(String _strDBColumn, String _strTableColumn,
                int _nPropID, boolean _bIsObjectID,
                boolean _bAllowIns, boolean _bAllowUpd,
                String _strPropName, Class _vtPropType,
                int _nMaxSize, int _nColumns)
        {
            strDBColumn = _strDBColumn;
            strDBColumn = _strDBColumn;
            strTableColumn = _strTableColumn;
            nPropID = _nPropID;
            bIsObjectID = _bIsObjectID;
            bAllowIns = _bAllowIns;
            bAllowUpd = _bAllowUpd;
            strPropName = _strPropName;
            vtPropType = _vtPropType;
            nMaxSize = _nMaxSize;
            nColumns = _nColumns;
        }

        public String strDBColumn;
        public String strTableColumn;
        public int nPropID;
        public boolean bIsObjectID;
        public boolean bAllowIns;
        public boolean bAllowUpd;
        public String strPropName;
        public Class vtPropType;
        public int nMaxSize;
        public int nColumns;
    };
    
	
	
	public static CatalogObjPropInfo[] GetCardSchema()
	{
        // A fresh array is built on every call, so a caller may reorder or edit entries without
        // affecting other callers. Each nPropID is a distinct single bit, so IDs can be OR-ed into
        // one mask without overlap. Only entries on the "c." alias allow inserts. The "m." and
        // "fc." entries are not insertable or updatable.
        CatalogObjPropInfo pCardProperties[] = {
			new CatalogObjPropInfo(
				"OBJECTID", "c.OBJECTID", 1, true,
				true, false, "ObjectID", Global.INTEGER_CLASS, 4, 1),
			new CatalogObjPropInfo(
				"OWNERID", "c.OWNERID", 4, false,
				true, true, "OwnerID", Global.INTEGER_CLASS, 4, 1),	
			new CatalogObjPropInfo(
				"NAME", "c.NAME", 16, false,
				true, true, "Name", String.class, 255, 1),
			new CatalogObjPropInfo(
				"DESCRIPTION", "c.DESCRIPTION", 32, false,
				true, true, "Description", String.class, 255, 1),
			new CatalogObjPropInfo(
				"CREATED", "c.CREATED", 64, false,
				true, false, "Created", XPDateTime.class, 8, 1),
			new CatalogObjPropInfo(
				"LASTMODIFIED", "c.LASTMODIFIED", 128, false,
				true, true, "LastModified", XPDateTime.class, 8, 1),
			new CatalogObjPropInfo(
				"LASTMODIFIEDBY", "c.LASTMODIFIEDBY", 32768, false,
				true, true, "LastModifiedBy", Global.INTEGER_CLASS, 4, 1),
			new CatalogObjPropInfo(
				"ISLOCALIZED", "c.ISLOCALIZED", 8, false,
				true, true, "IsLocalized", Global.INTEGER_CLASS, 4, 1),
			new CatalogObjPropInfo(
				"LANG", "c.LANG", 512, false,
				true, true, "Lang", String.class, 10, 1),
			new CatalogObjPropInfo(
				"UUID", "m.UUID", 1024, false,
				false, false, "UUID", String.class, 38, 1),				
			new CatalogObjPropInfo(
				"IMAGEUUID", "c.IMAGEUUID", 256, false,
				true, true, "ImageUUID", String.class, 38, 1),				
			new CatalogObjPropInfo(
				"NUMPARENTS", "c.NUMPARENTS", 131072, false,
				true, false, "NumParents", Global.INTEGER_CLASS, 4, 1),				
			new CatalogObjPropInfo(
				"DATASOURCEID", "c.DATASOURCEID", 262144, false,
				true, false, "DataSourceID", Global.INTEGER_CLASS, 4, 1),
			new CatalogObjPropInfo(
				"CRAWLERID", "c.CRAWLERID", 524288, false,
				true, false, "CrawlerID", Global.INTEGER_CLASS, 4, 1),
			new CatalogObjPropInfo(
				"DOCUMENTTYPEID", "c.DOCUMENTTYPEID", 2097152, false,
				true, false, "DocumentTypeID", Global.INTEGER_CLASS, 4, 1),
			new CatalogObjPropInfo(
				"URL", "c.URL", 65536, false,
				true, true, "DOCURL", String.class, 255 * 4, 4),
			new CatalogObjPropInfo(
				"CONTENTLANGUAGE", "c.contentlanguage", 4194304, false,
				true, true, "ContentLanguage", String.class, 4, 1),
			new CatalogObjPropInfo(
				"CARDSTATE", "fc.CARDSTATE", 8388608, false,
				false, false, "CardApprovalState", Global.INTEGER_CLASS, 4, 1),			
			new CatalogObjPropInfo(
				"FOLDERID", "fc.FOLDERID", 1073741824, false,
				false, false, "ParentFolderID", Global.INTEGER_CLASS, 4, 1),
			new CatalogObjPropInfo(
				"RANK", "fc.RANK", 67108864, false,
				false, false, "Rank", Global.INTEGER_CLASS, 4, 1)
		};

		// URL is the only multi-column card property: nMaxSize 255 * 4 = 1020 spread over nColumns
		// 4.
		return pCardProperties;
	}

	
	public static CatalogObjPropInfo[] GetFolderSchema()
	{
	    // Same conventions as the card schema. Here DEFAULTSEARCHORDERBY takes Integer.MIN_VALUE,
	    // the sign bit, so its mask value is negative. Only "f." entries allow inserts.
	    CatalogObjPropInfo pFolderProperties[] = {
			new CatalogObjPropInfo(
				"OBJECTID", "f.OBJECTID", 1, true,
				true, false, "ObjectID", Global.INTEGER_CLASS, 4, 1),
			new CatalogObjPropInfo(
				"OWNERID", "f.OWNERID", 4, false,
				true, true, "OwnerID", Global.INTEGER_CLASS, 4, 1),	
			new CatalogObjPropInfo(
				"NAME", "f.NAME", 16, false,
				true, true, "Name", String.class, 63, 1),
			new CatalogObjPropInfo(
				"DESCRIPTION", "f.DESCRIPTION", 32, false,
				true, true, "Description", XPDateTime.class, 255, 1),
			new CatalogObjPropInfo(
				"CREATED", "f.CREATED", 64, false,
				true, true, "Created", XPDateTime.class, 8, 1),
			new CatalogObjPropInfo(
				"LASTMODIFIED", "f.LASTMODIFIED", 128, false,
				true, true, "LastModified", XPDateTime.class, 8, 1),
			new CatalogObjPropInfo(
				"LASTMODIFIEDBY", "f.LASTMODIFIEDBY", 32768, false,
				true, true, "LastModifiedBy", Global.INTEGER_CLASS, 4, 1),
			new CatalogObjPropInfo(
				"ISLOCALIZED", "f.ISLOCALIZED", 8, false,
				true, true, "IsLocalized", Global.INTEGER_CLASS, 4, 1),
			new CatalogObjPropInfo(
				"LANG", "f.LANG", 512, false,
				true, true, "Lang", String.class, 10, 1),
			new CatalogObjPropInfo(
				"UUID", "m.UUID", 1024, false,
				false, false, "UUID", String.class, 38, 1),				
			new CatalogObjPropInfo(
				"PRESENTATIONHINT", "f.PRESENTATIONHINT", 262144, false,
				true, true, "PresentationHint", String.class, 255, 1),				
			new CatalogObjPropInfo(
				"CLASSFNSETTINGS", "f.CLASSFNSETTINGS", 524288, false,
				true, true, "ClassificationSettings", Global.INTEGER_CLASS, 4, 1),			
			new CatalogObjPropInfo(
				"PARENTFOLDERID", "f.PARENTFOLDERID", 1048576, false,
				true, false, "ParentFolderID", Global.INTEGER_CLASS, 4, 1),
			new CatalogObjPropInfo(
				"DEFAULTSUBFOLDERID", "f.DEFAULTSUBFOLDERID", 2097152, false,
				true, true, "DefaultSubfolderID", Global.INTEGER_CLASS, 4, 1),
			new CatalogObjPropInfo(
				"DEFAULTORDERBY", "f.DEFAULTORDERBY", 16777216, false,
				true, true, "DefaultOrderBy", Global.INTEGER_CLASS, 4, 1),
			new CatalogObjPropInfo(
				"DEFAULTSEARCHORDERBY", "f.DEFAULTSEARCHORDERBY", Integer.MIN_VALUE, false,
				true, true, "DefaultSearchOrderBy", Global.INTEGER_CLASS, 4, 1),
			new CatalogObjPropInfo(
				"EXISTRR", "f.EXISTRR", 1073741824, false,
				true, true, "ExistRR", Global.INTEGER_CLASS, 4, 1),
			new CatalogObjPropInfo(
				"FILTERID", "ff.FolderID AS HasFilters", 33554432, false,
				false, false, "HasFilters", Global.INTEGER_CLASS, 4, 1),
			new CatalogObjPropInfo(
				"FOLDERLEVEL", "FOLDERLEVEL", 131072, false,
				false, false, "FolderLevel", Global.INTEGER_CLASS, 4, 1),
			new CatalogObjPropInfo(
				"NAMEATLEVEL", "fp.NAMEATLEVEL", 65536, false,
				false, false, "Path", String.class, 64 * 28, 28),
			new CatalogObjPropInfo(
				"ACCESSLEVEL", "fs.ACCESSLEVEL", 8192, false,
				false, false, "AccessLevel", Global.INTEGER_CLASS, 4, 1)
		};

		// NAMEATLEVEL spans 28 columns: nMaxSize 64 * 28 = 1792.
		return pFolderProperties;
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
	 * Everyone (group 51) gets level 1 and Administrators (group 1) get level 15, read-only. Any
	 * new entry must go before the terminating entry.
	 */
	private static final CAT_ACLEntry sx_arCardDefaultSecurity[] = 
	{
		new CAT_ACLEntry( 51, 
						   1,
					       "Everyone", 
						   false 
						 ),
		new CAT_ACLEntry( 1, 
						   15,
						   "Administrators Group", 
						   true 
						 ),
		new CAT_ACLEntry( 0, 0, null, false )	// empty terminating entry
	};

	/**
	 * Same defaults as the card table, with the same terminating entry, which must stay last.
	 */
	private static final CAT_ACLEntry sx_arFolderDefaultSecurity[] = 
	{
		new CAT_ACLEntry(51, 
						   1,
					       "Everyone", 
						   false 
						 ),
		new CAT_ACLEntry( 1, 
						   15,
						   "Administrators Group", 
						   true 
						 ),
		new CAT_ACLEntry( 0, 0, null, false )
	};

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PTCatalog.class);

	private static String g_sSQL_DeleteIndexingStatusRow_Folder = "";
	private static String g_sSQL_DeleteIndexingStatusRow_Card = "";
	private static String g_sSQL_DeleteIndexingStatusRow_SearchableObject = "";

	private InternalSession m_InternalSession;

	private PTCrawlUtils m_crawlUtils;

	public int m_recentlyDeletedFolders = 0;
	
	private String sl_strFolderSQL;
	private String sl_strCardSQL;

	// ***** CATALOG CONSTRUCTOR
	//
	public PTCatalog(InternalSession session)
	{
		// A null session fails here, before PTCrawlUtils is built from it.
		OpenCode.Assert(null != session);
		m_InternalSession = session;
		m_bLogDeleteActivity = false;
		sl_strFolderSQL = "";
		sl_strCardSQL = "";
		m_crawlUtils = new PTCrawlUtils(m_InternalSession);
	}   

	private boolean m_bLogDeleteActivity;
	
	// ***** AddCardToMultipleFolders

	public Object[] AddCardToMultipleFolders(int lCardID, int nTargetFolderID, int lRequestedApprovalState,
						boolean bAddOnlyAtSpecifiedApprovalState)
	{
		try
		{

			// Wraps the single folder in a one-element array, so the result holds exactly one
			// code.
			int vsaTargetFolderIDs[] = { nTargetFolderID };

			Object ret[] =
					AddCardToMultipleFolders(lCardID, vsaTargetFolderIDs, lRequestedApprovalState, bAddOnlyAtSpecifiedApprovalState);
			return ret;
		}
		catch (Exception ex)
		{ 																		
			String desc = Global.DescribeFuncForError(ex, new Object[] {"PTCatalog.AddCardToMultipleFolders", "lCardID", new Integer(lCardID), "nTargetFolderID", new Integer(nTargetFolderID), "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState)});
			logger.Warn(ex, desc);
			throw XPException.GetInstance(desc,ex);
		}
	}



	public Object[] AddCardToMultipleFolders(int lCardID, int vsaTargetFolderIDs[],	int lRequestedApprovalState, boolean bAddOnlyAtSpecifiedApprovalState)
	{
		try
		{

			IOKDBTransaction vTransContext;

			// Checked once for the whole call, so a missing card fails every target rather than
			// being reported per folder.
			if (!IsExistentObject(18, lCardID))
			{
				m_InternalSession.JobLogMsg(1,"AddCardToMultipleFolders: card " + lCardID + " does not exist");
				ThrowException("Error: AddCardToMultipleFolders: card "  + lCardID + " does not exist", -2147205120);
			}

			// One result code per target folder is returned
			int nObjects = vsaTargetFolderIDs.length;
			// With an empty folder array the loop does nothing. The call still updates the card's
			// indexing status and returns an empty array.
			int hr;
			
			// Codes are added in the same order as vsaTargetFolderIDs, so a caller matches results
			// to folders by index.
			XPArrayList saResults = new XPArrayList();

			for( int i = 0; i < nObjects; i++ )
			{
				hr = 0;	// assume success
				// Check access for each folder, so that one invalid or
				// read-only folder does not stop the others
				int lAccessLevel = GetFolderAccessLevel(vsaTargetFolderIDs[i]);
				// Write access needs level 7 or higher. Asking to add strictly at state 2 also
				// needs level 15. Example: level 10 with state 2 and
				// bAddOnlyAtSpecifiedApprovalState true is denied. The same request with the flag
				// false is allowed, but at state 1.
				if ( lAccessLevel < 7
                    || ( lAccessLevel < 15 
                         && lRequestedApprovalState == 2
					     && bAddOnlyAtSpecifiedApprovalState
						)
					)
				{
					// Denial is recorded as a code for this folder only. The loop goes on to the
					// next folder.
					hr = -2147024891;
					logger.Error("AddCardToMultipleFolders: access denied, folderid = " + vsaTargetFolderIDs[i] + ", cardid = " + lCardID + 
									" userid = " + m_InternalSession.GetSessionInfo().GetCurrentUserID() + 
									", AccessLevel = " + lAccessLevel);
					m_InternalSession.JobLogMsg(1, "AddCardToMultipleFolders: access denied, folderid = " + vsaTargetFolderIDs[i] + ", cardid = " + lCardID + 
									" userid = " + m_InternalSession.GetSessionInfo().GetCurrentUserID() + 
									", AccessLevel = " + lAccessLevel);
				}
				else
				{
					// Below level 15 the requested state is ignored and the card goes in at state
					// 1.
					int lRequestedCardState = (lAccessLevel >= 15) 
                                              ? lRequestedApprovalState 
											  : 1;
					try
					{
						// Each folder gets its own transaction, so a failure in one folder never
						// rolls back cards already committed to earlier folders.
						vTransContext = null;
						try
						{
							vTransContext = m_InternalSession.BeginTrans();

							boolean bAdded = InsertCardReference(m_InternalSession,
								vsaTargetFolderIDs[i], lCardID, lRequestedCardState, vTransContext);

							// The parent count and ACL merge run only when a reference was
							// actually inserted. A duplicate must not raise NumParents.
							if (bAdded)
							{
								{
									IncrNumParents(lCardID, vTransContext);
								}
								IPTAccessList cardACL = GetACL(18,	
											lCardID);

								if (null != cardACL)
								{
									// Make sure that each of the access rights set on the 
									// containing folder (that is, the folder that the card is being added to)
									// are also set on the card.
									IPTAccessList neededACL = PTCatalogCommon.CreateBlankACL();
									IPTAccessList folderACL = GetACL(17,
												vsaTargetFolderIDs[i]);
									
									// Only folder entries missing from the card are copied. A card
									// entry that already exists keeps its own access level, even
									// if the folder grants more.
									for (int j=0; j<folderACL.GetCount(); j++)
									{
										IPTAccessListEntry folderEntryACL = folderACL.GetItem(j);
										IPTAccessListEntry cardEntryACL = cardACL.Find(folderEntryACL.GetClassID(),
																						folderEntryACL.GetObjectID());

										if (null == cardEntryACL)
										{
											neededACL.Add(folderEntryACL.GetClassID(),
														  folderEntryACL.GetObjectID(),
														  folderEntryACL.GetAccessLevel(),
														  folderEntryACL.GetName(),
														  -1,
														  folderEntryACL.GetReadOnly());
											
											
										}
									}
									// Nothing is inserted when the card already covers every
									// folder entry. The merge is skipped entirely when the card
									// has no ACL.
									if (neededACL.GetCount() > 0) // Any collection members that need to be added?
									{
										PTCatalog.InsertACL(m_InternalSession,
											18,
											lCardID,
											neededACL,
											vTransContext);
									}
								}
							}
							else
							{
								hr = 1;
								ThrowException("Error: AddCardToMultipleFolders: card already exists in this folder.", -2147024891);
							}
					    } 
						catch (Throwable e)
						{
							// Any failure inside the unit, including the duplicate-card exception,
							// rolls back this folder's insert, parent count and ACL additions
							// together.
							m_InternalSession.RollbackTrans(vTransContext);
                            throw XPException.GetInstance(e);
						}
						// Commit runs outside the inner try, so a commit failure is not followed
						// by a rollback here.
						m_InternalSession.CommitTrans(vTransContext);
						logger.Info("Catalog::AddCardToMultipleFolders added a card: folderid = " + vsaTargetFolderIDs[i] + ", cardid = " + lCardID + ", state = " + lRequestedCardState);
					}
					catch (PTException e)
					{
						logger.Warn("Catalog::AddCardToMultipleFolders failed to add card: folderid = " + vsaTargetFolderIDs[i] + ", cardid = " + lCardID + ", state = " + lRequestedCardState + ", error = " + e.GetErrorCode() + ", description = " + e.GetMessage());
						hr = e.GetErrorCode();  // Return the error code from the exception
					}
				}
                saResults.Add(new Integer(hr));
			}

			// Runs once after all folders, whether or not any insert succeeded.
			UpdateIndexingStatus(m_InternalSession, 18, lCardID, 1, null);
			return saResults.ToArray();
		}
		catch (Exception ex)
		{ 																		
			// Logs every argument, including the folder array, then rethrows wrapped so the caller
			// sees the context.
			String desc = Global.DescribeFuncForError(ex, new Object[] {"PTCatalog.AddCardToMultipleFolders", "lCardID", new Integer(lCardID), "vsaTargetFolderIDs", vsaTargetFolderIDs, "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState)});
			logger.Warn(ex, desc);
			throw XPException.GetInstance(desc,ex);
		}
	}


	// ***** AddCardToMultipleFoldersWithRank

	public Object[] AddCardToMultipleFoldersWithRank(int lCardID, int nTargetFolderID, int nRankInEachFolder,
										int lRequestedApprovalState,
										boolean bAddOnlyAtSpecifiedApprovalState)
	{
		try
		{
			// Both the folder and its rank are wrapped as one-element arrays so they pair up by
			// index.
			int vsaTargetFolderIDs[] = { nTargetFolderID };
			int vsaRankInEachFolder[] = { nRankInEachFolder };
			Object ret[] = AddCardToMultipleFoldersWithRank(lCardID,
				vsaTargetFolderIDs,
				vsaRankInEachFolder,
				lRequestedApprovalState,
				bAddOnlyAtSpecifiedApprovalState);
			return ret;
		}
		catch (Exception ex)
		{ 																		
			String desc = Global.DescribeFuncForError(ex, new Object[] {"PTCatalog.AddCardToMultipleFoldersWithRank", "lCardID", new Integer(lCardID), "nTargetFolderID", new Integer(nTargetFolderID), "nRankInEachFolder", new Integer(nRankInEachFolder), "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState)});
			logger.Warn(ex, desc);
			throw XPException.GetInstance(desc,ex);
		}
	}
	

	public Object[] AddCardToMultipleFoldersWithRank(int lCardID, int nTargetFolderID, int vsaRankInEachFolder[],
		int lRequestedApprovalState,
		boolean bAddOnlyAtSpecifiedApprovalState)
	{
		try
		{
			// One folder is paired with a rank array. The ranks are passed through unchanged,
			// without checking their length against the single folder.
			int vsaTargetFolderIDs[] = { nTargetFolderID };
			return AddCardToMultipleFoldersWithRank(lCardID,
					vsaTargetFolderIDs,
					vsaRankInEachFolder,
					lRequestedApprovalState,
					bAddOnlyAtSpecifiedApprovalState);
		}
		catch (Exception ex)
		{
			String desc = Global.DescribeFuncForError(ex, new Object[] { "PTCatalog.AddCardToMultipleFoldersWithRank", "lCardID", new Integer(lCardID), "nTargetFolderID", new Integer(nTargetFolderID), "vsaRankInEachFolder", vsaRankInEachFolder, "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState) });
			logger.Warn(ex, desc);
			throw XPException.GetInstance(desc, ex);
		}
	}
	
	
}
