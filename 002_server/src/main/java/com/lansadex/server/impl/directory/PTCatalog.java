/*
 * Implements the catalog of folders and cards for one internal session, reading and writing folder
 * and card rows, folder name and ID path tables, ACL tables, XML property pages and
 * indexing-status rows. All SQL is fetched by key from DirPkgSQL and filled in with
 * Global.ReplaceTokens. Public operations first work out the current user's access level through
 * GetFolderAccessLevel, GetCardAccessLevel or QueryCardAccess. Their writes then run between
 * BeginTrans and CommitTrans, with RollbackTrans on any Throwable, and the affected objects are
 * marked for reindexing through UpdateIndexingStatus. Several SQL strings are built on first use
 * into static fields that every later call and instance shares. GetCardSchema and GetFolderSchema
 * hold the property-to-column mapping that filters, ORDER BY clauses and row reads and writes all
 * depend on.
 */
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
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.server.IPTFolder;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.server.IPTCatalogStatistics;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.search.IPTSearchFactory;
import com.lansadex.server.search.admin.IPTSAdmin;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.exceptions.OKSQLException;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTCard;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.impl.users.PTUser;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.server.IPTLocalizable;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTObject;
import com.lansadex.server.IPTObjectProperties;
import com.lansadex.server.impl.core.PTAccessList;
import com.lansadex.server.impl.core.PTQueryFilter;
import com.lansadex.server.IPTIndexer;
import com.lansadex.server.impl.migration.PTMigrationManager;
import com.lansadex.server.impl.properties.PTObjectProperties;
import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.server.impl.directory.utils.PTCardBulkSubmitResult;
import com.lansadex.openfoundation.util.IXPCollection;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.IInternalPTSession;
import com.lansadex.server.impl.core.ObjectIdFromNameCache;
import com.lansadex.server.impl.core.ObjectIdFromNameCacheEntry;
import com.lansadex.server.impl.core.PTBasePersist;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;

/**
 * Main Catalog Engine
 * 
 */

public class PTCatalog extends PTBase implements IPTCatalog {

	/**
	 * Same value as the literal 90 passed to CreateCursor and CreateCommand for the branch-wide
	 * queries below, which a nearby comment gives as 90 seconds.
	 */
	public static final int PT_CATBYBRANCH_TIMEOUT = 90; 
		
	/**
	 * Matches the literal "DS.WEBSERVICEID = 0" that GetCardSubmitDataSources adds for submit type
	 * 1.
	 */
	private static final int PT_DATASOURCE_NOWEBSERVICE = 0;
	
	/**
	 * The {0} placeholder is filled by Global.ReplaceTokens. OpenFolder and GetFolderLevel pass
	 * the same text as a literal instead of using this constant.
	 */
	private static final String IDS_ERR_NOSUCHFOLDER = "Folder with id {0} either does not exist or you do not have access to it.";
	
	/**
	 * {0} receives the folder name and {1} its object ID; OpenFolder builds the same text inline
	 * when a locked open is refused.
	 */
	private static final String IDS_ERR_NOWRITEACCESS = "OpenFolder in locked mode failed because the current user does not have Write access to folder {0} (objectID = {1})";
	
    /**
     * Equals the four Properties1..Properties4 columns that ReadCardXML, InsertCardXML and
     * UpdateCardXML use for each XML page row.
     */
    public static final int gx_lNumCardPropertiesColumns = 4;

    /**
     * Same retry count as the rename loops in SetParentFolderID and StoreFolder, which use their
     * own literal 10.
     */
    public static final int gx_lMaxNameRetries = 10;
    
	// Maximum number of rows per insert when inserting into PT_Card_Properties.
	private static final int MAX_PTCARD_PROPERTY_ROWS = 50;
	/**
	 * Same batch size as the literal 20 used in InternalDeleteCards, InternalDeleteCardReferences,
	 * VerifyExistenceOfObjects and UpdateMultiCardIndexingStatus.
	 */
	private static final int CARDDEL_CHUNKSIZE = 20;

	/**
	 * A length of zero means the INSERT_CARD_XML statement has not been built yet; InsertCardXML
	 * builds it once and later calls reuse it.
	 */
	private static String g_sSQL_InsertCardXML = "";
	// SQL built once and cached for all later reads
	private static String g_sSQL_ReadCardXML = "";
	private static String g_sSQL_ReadFolderRow = "";
	/**
	 * Folder ACL delete statement, built by RecursiveDeleteFolder from DELETE_ACL with the
	 * PTFolderSecurity table the first time a folder is deleted.
	 */
	private static String strDelACL = "";
	/**
	 * Built once by SecureGetFolderIDsWhereUnapproved with the tokens 1 and 15; only the card and
	 * user IDs change between calls.
	 */
	private static String g_sSQL_SecureGetFolderIDsWhereUnapproved = "";
	/**
	 * Card and folder variants of UPDATE_INDEXING_STATUS_EX, each filled in separately by
	 * UpdateIndexingStatusEx on its first call for that class.
	 */
	private static String g_sSQL_UpdateIndexingStatusEx_Cards = "";
	private static String g_sSQL_UpdateIndexingStatusEx_Folders = "";
	
	// Lazily built SQL for updating the indexing status of cards and folders.
	private static String g_sSQL_UpdateIndexingStatus_Cards = "";		
	private static String g_sSQL_UpdateIndexingStatus_Folders = "";
	
    /**
     * One schema entry: the bare column name used when reading result rows, the table-qualified
     * column used in WHERE and ORDER BY text, a single-bit property ID, and flags that decide
     * whether the property is written on insert or update.
     */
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
        /**
         * Each schema entry holds a distinct bit, so callers combine IDs into masks with | and
         * test them with &. QueryUnapprovedCardsByBranch, for example, tests 0x40800000 for
         * ParentFolderID or CardApprovalState.
         */
        public int nPropID;
        public boolean bIsObjectID;
        public boolean bAllowIns;
        public boolean bAllowUpd;
        /**
         * The property bag key used when loading or saving rows, for example "DOCURL" for the URL
         * column.
         */
        public String strPropName;
        public Class vtPropType;
        /**
         * For split strings this is the total size across all columns, for example 255 * 4 = 1020
         * for the card URL.
         */
        public int nMaxSize;
        /**
         * Number of numbered columns a string is split over. A value above 1 makes readers append
         * 1..nColumns to the column name, such as fp.NAMEATLEVEL1 to fp.NAMEATLEVEL28.
         */
        public int nColumns;
    };
    
	
	
	/**
	 * Builds a fresh array on each call, so changes a caller makes never reach other callers.
	 * UUID, CARDSTATE, FOLDERID and RANK come from joined tables (m. and fc.) and have bAllowIns
	 * false, so InsertCardRow leaves them out. InternalReadCardRow still reads UUID (1024).
	 */
	public static CatalogObjPropInfo[] GetCardSchema()
	{
        // The URL entry is the only card string above 255. InsertCardRow and UpdateCardRow split
        // it into URL1..URL4 pieces of 255 characters, and InternalReadCardRow joins them again.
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

		return pCardProperties;
	}

	
	/**
	 * Builds the folder schema on each call. DEFAULTSEARCHORDERBY uses Integer.MIN_VALUE, the sign
	 * bit, as its flag. ReadFolderRow skips FILTERID (33554432) and ACCESSLEVEL (8192), and
	 * NAMEATLEVEL spreads Path over 28 columns.
	 */
	public static CatalogObjPropInfo[] GetFolderSchema()
	{
	    // FOLDERLEVEL has no table prefix in strTableColumn, and FILTERID carries an alias ("AS
	    // HasFilters"). Both texts go into SQL unchanged wherever strTableColumn is used.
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
				true, true, "Description", String.class, 255, 1),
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

		return pFolderProperties;
	}
    
	
	/**
	 * One default ACL entry. The default arrays end with an entry whose nGroupID is 0, and
	 * GetNewObjectSecurityProfile stops copying there.
	 */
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
	 * Default card ACL: group 51 at level 1 and group 1 at level 15, the group-1 entry read-only.
	 * The trailing zero entry ends the list.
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
	 * Default folder ACL, the same entries as the card default. The zero entry again marks the end
	 * for GetNewObjectSecurityProfile.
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

	// internal fields
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PTCatalog.class);

	/**
	 * DeleteIndexingStatusRow builds these three DELETE_INDEXING_ROW variants together, rebuilding
	 * all three whenever any of them is still empty.
	 */
	private static String g_sSQL_DeleteIndexingStatusRow_Folder = "";
	private static String g_sSQL_DeleteIndexingStatusRow_Card = "";
	private static String g_sSQL_DeleteIndexingStatusRow_SearchableObject = "";

	//members
	private InternalSession m_InternalSession;

	/**
	 * Used only by StoreCard, which hands the card to SubmitSingleCard instead of writing rows
	 * here.
	 */
	private PTCrawlUtils m_crawlUtils;

	// number of folders deleted by RecursiveDeleteFolder
	public int m_recentlyDeletedFolders = 0;
	
	/**
	 * Per-instance cache of the SELECT_ACL statements for folders and cards. GetACL fills both on
	 * its first call on this object, unlike the static g_ strings shared by all instances.
	 */
	private String sl_strFolderSQL;
	private String sl_strCardSQL;

	// ***** CATALOG CONSTRUCTOR
	//
	public PTCatalog(InternalSession session)
	{
		// Every method reaches the database through m_InternalSession, so a null session is
		// rejected here.
		OpenCode.Assert(null != session);
		m_InternalSession = session;
		m_bLogDeleteActivity = false;
		sl_strFolderSQL = "";
		sl_strCardSQL = "";
		// The crawl helper gets the same session, so StoreCard's writes run under the same user as
		// the rest of this catalog.
		m_crawlUtils = new PTCrawlUtils(m_InternalSession);
	}   

	/**
	 * Turned on by DeleteFolder when it is given a negative ID. No shown code turns it off, so
	 * later DeleteFolder calls on this instance also log the start of the removal.
	 */
	private boolean m_bLogDeleteActivity;
	
	// ***** AddCardToMultipleFolders

	public Object[] AddCardToMultipleFolders(int lCardID, int nTargetFolderID, int lRequestedApprovalState,
						boolean bAddOnlyAtSpecifiedApprovalState)
	{
		try
		{

			// The single folder is wrapped in a one-element array, so the returned array holds
			// exactly one result code.
			int vsaTargetFolderIDs[] = { nTargetFolderID };

			Object ret[] =
					AddCardToMultipleFolders(lCardID, vsaTargetFolderIDs, lRequestedApprovalState, bAddOnlyAtSpecifiedApprovalState);
			return ret;
		}
		catch (Exception ex)
		{ 																		
			// The same error pattern recurs throughout: describe the method and its arguments, log
			// a warning, then rethrow the description wrapped in an XPException.
			String desc = Global.DescribeFuncForError(ex, new Object[] {"PTCatalog.AddCardToMultipleFolders", "lCardID", new Integer(lCardID), "nTargetFolderID", new Integer(nTargetFolderID), "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState)});
			logger.Warn(ex, desc);
			throw XPException.GetInstance(desc,ex);
		}
	}



	/**
	 * Adds one card to each target folder. Each folder is handled in its own transaction and
	 * yields one entry in the returned array, so one failing folder does not undo the others.
	 */
	public Object[] AddCardToMultipleFolders(int lCardID, int vsaTargetFolderIDs[],	int lRequestedApprovalState, boolean bAddOnlyAtSpecifiedApprovalState)
	{
		try
		{

			IOKDBTransaction vTransContext;

			// Existence is checked once before the loop. A missing card fails the whole call
			// instead of producing a per-folder code.
			if (!IsExistentObject(18, lCardID))
			{
				m_InternalSession.JobLogMsg(1,"AddCardToMultipleFolders: card " + lCardID + " does not exist");
				ThrowException("Error: AddCardToMultipleFolders: card "  + lCardID + " does not exist", -2147205120);
			}

			// One result code per target folder is returned
			int nObjects = vsaTargetFolderIDs.length;
			int hr;
			
			XPArrayList saResults = new XPArrayList();

			// The result list stays index-aligned with vsaTargetFolderIDs, because every iteration
			// ends by adding exactly one code.
			for( int i = 0; i < nObjects; i++ )
			{
				hr = 0;	// assume success
				// Check access for each folder, so that one invalid or
				// read-only folder does not stop the others
				int lAccessLevel = GetFolderAccessLevel(vsaTargetFolderIDs[i]);
				// Below 7 is refused outright. Below 15 is refused only when the caller demands
				// state 2 and insists on it. For example, level 7 with state 2 and the flag false
				// passes here and is stored at state 1.
				if ( lAccessLevel < 7
                    || ( lAccessLevel < 15 
                         && lRequestedApprovalState == 2
					     && bAddOnlyAtSpecifiedApprovalState
						)
					)
				{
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
					// Only an access level of 15 or more keeps the requested state; any lower
					// level stores state 1. For example, level 7 asking for 2 gets 1.
					int lRequestedCardState = (lAccessLevel >= 15) 
                                              ? lRequestedApprovalState 
											  : 1;
					try
					{
						vTransContext = null;
						try
						{
							vTransContext = m_InternalSession.BeginTrans();

							// InsertCardReference returns false when the insert raises
							// OKSQLException, which this code treats as the card already being in
							// the folder.
							boolean bAdded = InsertCardReference(m_InternalSession,
								vsaTargetFolderIDs[i], lCardID, lRequestedCardState, vTransContext);

							if (bAdded)
							{
								{
									// NumParents is raised in the same transaction as the
									// reference insert, so a rollback restores both together.
									IncrNumParents(lCardID, vTransContext);
								}
								// The folder's ACL entries that the card lacks are added to the
								// card's ACL. Lookup is by class ID and object ID, and entries the
								// card already has are left at their current level, even when it
								// is lower.
								IPTAccessList cardACL = GetACL(18,	
											lCardID);

								if (null != cardACL)
								{
									// Make sure that each of the access rights set on the 
									// containing folder (that is, the folder that the card is being added to)
									// are also set on the card.
									IPTAccessList neededACL = PTCatalogCommon.CreateBlankACL();
									// Each folder entry is searched for in the card ACL. Only
									// missing entries go into neededACL, with their expiry set to
									// -1.
									IPTAccessList folderACL = GetACL(17,
												vsaTargetFolderIDs[i]);
									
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
									// InsertACL only inserts, so passing just the missing entries
									// avoids writing rows that already exist for the card.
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
								// hr is set to 1 before the throw. The throw then passes through
								// the rollback handler below, and the code recorded for the folder
								// depends on which handler finally catches it.
								hr = 1;
								ThrowException("Error: AddCardToMultipleFolders: card already exists in this folder.", -2147024891);
							}
					    } 
						catch (Throwable e)
						{
							// Any Throwable, including the deliberate throws above, rolls back
							// this folder's reference, NumParents change and ACL inserts before
							// being rethrown.
							m_InternalSession.RollbackTrans(vTransContext);
                            throw XPException.GetInstance(e);
						}
						// Commit is reached only when the try block finished without throwing.
						m_InternalSession.CommitTrans(vTransContext);
						logger.Info("Catalog::AddCardToMultipleFolders added a card: folderid = " + vsaTargetFolderIDs[i] + ", cardid = " + lCardID + ", state = " + lRequestedCardState);
					}
					catch (PTException e)
					{
						logger.Warn("Catalog::AddCardToMultipleFolders failed to add card: folderid = " + vsaTargetFolderIDs[i] + ", cardid = " + lCardID + ", state = " + lRequestedCardState + ", error = " + e.GetErrorCode() + ", description = " + e.GetMessage());
						// A PTException becomes this folder's result code and the loop goes on to
						// the next folder.
						hr = e.GetErrorCode();  // Return the error code from the exception
					}
				}
                saResults.Add(new Integer(hr));
			}

			// The card is marked once for reindexing after all folders, outside any transaction,
			// so a failure here comes after all per-folder commits.
			UpdateIndexingStatus(m_InternalSession, 18, lCardID, 1, null);
			return saResults.ToArray();
		}
		catch (Exception ex)
		{ 																		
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
			// Both arrays hold one element, so the length check in the array overload always
			// passes for this call.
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
			// The rank array is passed through as given. With one folder it must hold exactly one
			// rank, or the array overload rejects it.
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
	
	


  public Object[] AddCardToMultipleFoldersWithRank(int lCardID, int[] vsaTargetFolderIDs, int nRankInEachFolder, int lRequestedApprovalState, boolean bAddOnlyAtSpecifiedApprovalState) {
    try {
      // A single rank is wrapped into a one-element array, so vsaTargetFolderIDs must also hold
      // exactly one folder to pass the length check.
      int[] vsaRankInEachFolder = { nRankInEachFolder };
      return AddCardToMultipleFoldersWithRank(lCardID, vsaTargetFolderIDs, vsaRankInEachFolder, lRequestedApprovalState, bAddOnlyAtSpecifiedApprovalState);
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.AddCardToMultipleFoldersWithRank", "lCardID", new Integer(lCardID), "vsaTargetFolderIDs", vsaTargetFolderIDs, "nRankInEachFolder", new Integer(nRankInEachFolder), "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    } 
  }

  /**
   * Same per-folder loop as AddCardToMultipleFolders, but each reference is written with a rank,
   * and no ACL entries are copied from the folder to the card.
   */
  public Object[] AddCardToMultipleFoldersWithRank(int lCardID, int[] vsaTargetFolderIDs, int[] vsaRankInEachFolder, int lRequestedApprovalState, boolean bAddOnlyAtSpecifiedApprovalState) {
    try {
      if (!(IsExistentObject(18, lCardID))) {
        m_InternalSession.JobLogMsg(1, "AddCardToMultipleFoldersWithRank: card " + lCardID + " does not exist");
        this.ThrowException("Error: AddCardToMultipleFoldersWithRank: card " + lCardID + " does not exist", -2147205120);
      }
      int nObjects = vsaTargetFolderIDs.length;
      // Ranks pair with folders by index, for example ranks [5, 9] for folders [120, 130].
      // Different lengths are rejected before anything is written.
      int nRanks = vsaRankInEachFolder.length;
      if (nRanks != nObjects)
        this.ThrowException("Error: Bad rank array.  Number of rank values need equal the number folder ids.", -2147024809);

      XPArrayList saResults = new XPArrayList();
      for (int i = 0; i < nObjects; ++i)
      {
        int hr = 0;
        int lAccessLevel = GetFolderAccessLevel(vsaTargetFolderIDs[i]);
        // The same access rule as AddCardToMultipleFolders, written as the allowed case: at least
        // 7, and also at least 15 when state 2 is both requested and required.
        if ((lAccessLevel >= 7) && ((lAccessLevel >= 15) || (lRequestedApprovalState != 2) || (!(bAddOnlyAtSpecifiedApprovalState)))) {
          int lActualApprovalState;
          if (lAccessLevel >= 15)
            lActualApprovalState = lRequestedApprovalState;
          else {
            lActualApprovalState = 1;
          }
          try
          {
            IOKDBTransaction vTransContext = null;
            try
            {
              vTransContext = m_InternalSession.BeginTrans();
              // A false result means the insert failed and the existing reference was updated with
              // the new rank and state. This branch then throws, so the transaction holding that
              // update is rolled back.
              boolean bAdded = InsertCardReferenceWithRank(m_InternalSession, vsaTargetFolderIDs[i], lCardID, vsaRankInEachFolder[i], lActualApprovalState, vTransContext);

              if (bAdded)
                IncrNumParents(lCardID, vTransContext);
              else {
                hr = 1;

                this.ThrowException("Error: AddCardToMultipleFoldersWithRank: card already exists in this folder.", -2147024891);
              }
            }
            catch (Throwable e)
            {
              m_InternalSession.RollbackTrans(vTransContext);
              throw XPException.GetInstance(e);
            }
            // Commit happens only when the reference was newly inserted and NumParents was raised.
            m_InternalSession.CommitTrans(vTransContext);
            logger.Info("Catalog::AddCardToMultipleFoldersWithRank added a card: folderid = " + vsaTargetFolderIDs[i] + ", cardid = " + lCardID + ", rank = " + vsaRankInEachFolder[i] + ", state = " + lActualApprovalState);
          }
          catch (PTException e)
          {
            logger.Warn("Catalog::AddCardToMultipleFoldersWithRank failed to add card: folderid = " + vsaTargetFolderIDs[i] + ", cardid = " + lCardID + ", rank = " + vsaRankInEachFolder[i] + ", state = " + lActualApprovalState + ", error = " + e.GetErrorCode() + ", description = " + e.GetMessage());

            // PTException codes become the folder's entry; other exceptions reach the outer
            // handler and fail the whole call.
            hr = e.GetErrorCode();
          }
        } else {
          hr = -2147024891;

          logger.Error("AddCardToMultipleFoldersWithRank: access denied, folderid = " + vsaTargetFolderIDs[i] + ", cardid = " + lCardID + ", userid = " + m_InternalSession.GetSessionInfo().GetCurrentUserID() + ", AccessLevel = " + lAccessLevel);

          m_InternalSession.JobLogMsg(1, "AddCardToMultipleFoldersWithRank: access denied, folderid = " + vsaTargetFolderIDs[i] + ", cardid = " + lCardID + ", userid = " + m_InternalSession.GetSessionInfo().GetCurrentUserID() + ", AccessLevel = " + lAccessLevel);
        }

        saResults.Add(new Integer(hr));
      }

      // As in the unranked version, the card is marked for reindexing once, after every folder has
      // been processed.
      UpdateIndexingStatus(m_InternalSession, 18, lCardID, 1, null);

      return saResults.ToArray();
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.AddCardToMultipleFoldersWithRank", "lCardID", new Integer(lCardID), "vsaTargetFolderIDs", vsaTargetFolderIDs, "vsaRankInEachFolder", vsaRankInEachFolder, "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    } 
  }

  public Object[] AddMultipleCardsToFolder(int nCardID, int lTargetFolderID, int lRequestedApprovalState, boolean bAddOnlyAtSpecifiedApprovalState) {
    try {
      // Wraps the single card so the result array has one code.
      int[] vsaCardIDs = { nCardID };
      return AddMultipleCardsToFolder(vsaCardIDs, lTargetFolderID, lRequestedApprovalState, bAddOnlyAtSpecifiedApprovalState);
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.AddMultipleCardsToFolder", "nCardID", new Integer(nCardID), "lTargetFolderID", new Integer(lTargetFolderID), "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  /**
   * Adds many cards to one folder. Access is checked once for the folder, so missing write access
   * fails the whole call, while each card then gets its own transaction and result code.
   */
  public Object[] AddMultipleCardsToFolder(int[] vsaCardIDs, int lTargetFolderID, int lRequestedApprovalState, boolean bAddOnlyAtSpecifiedApprovalState)
  {
    try
    {
      // A level below 7 throws before any card is looked at.
      int lAccessLevel = GetFolderAccessLevel(lTargetFolderID);
      if (lAccessLevel < 7) {
        logger.Error("AddMultipleCardsToFolder: no WRITE access: folderid = " + lTargetFolderID + ", userid = " + m_InternalSession.GetSessionInfo().GetCurrentUserID() + ", AccessLevel = " + lAccessLevel);

        m_InternalSession.JobLogMsg(1, "AddMultipleCardsToFolder: no WRITE access: folderid = " + lTargetFolderID + ", userid = " + m_InternalSession.GetSessionInfo().GetCurrentUserID() + ", AccessLevel = " + lAccessLevel);

        this.ThrowException("Error: You do not have edit permissions on this folder.", -2147024891);
      }

      int lApprovalState;
      // Requesting state 2 with the flag set needs level 15, or the call throws. Without the flag,
      // state 2 is kept only at level 15 and otherwise falls back to 1; for example, level 7
      // asking for 2 without the flag stores 1.
      if (2 == lRequestedApprovalState) {
        if ((bAddOnlyAtSpecifiedApprovalState) && (lAccessLevel < 15)) {
          logger.Error("AddMultipleCardsToFolder: no APPROVE access: folderid = " + lTargetFolderID + ", userid = " + m_InternalSession.GetSessionInfo().GetCurrentUserID() + ", AccessLevel = " + lAccessLevel);

          m_InternalSession.JobLogMsg(1, "AddMultipleCardsToFolder: no APPROVE access: folderid = " + lTargetFolderID + ", userid = " + m_InternalSession.GetSessionInfo().GetCurrentUserID() + ", AccessLevel = " + lAccessLevel);

          this.ThrowException("Error: You cannot add a card as approved to this folder.", -2147024891);
        }

        if (lAccessLevel < 15)
          lApprovalState = 1;
        else
          lApprovalState = 2;
      }
      else {
        lApprovalState = 1;
      }

      // Results are index-aligned with vsaCardIDs, one code per input card.
      int nObjects = vsaCardIDs.length;

      XPArrayList saStatuses = new XPArrayList();

      XPArrayList arExists = new XPArrayList();
      // Fills arExists with one Boolean per input position, true where the card row was found.
      VerifyExistenceOfObjects(18, vsaCardIDs, arExists);

      for (int i = 0; i < nObjects; ++i) {
        int hr = 0;
        // Only cards that exist are inserted; the others get the same code this class throws for a
        // nonexistent card.
        if (XPConvert.ToBoolean(arExists.GetElement(i)))
          try
          {
            IOKDBTransaction vTransContext = null;
            try
            {
              vTransContext = m_InternalSession.BeginTrans();

              // The same approval state is used for every card, since it depends only on the
              // folder's access level.
              boolean bAdded = InsertCardReference(m_InternalSession, lTargetFolderID, vsaCardIDs[i], lApprovalState, vTransContext);

              if (bAdded)
                IncrNumParents(vsaCardIDs[i], vTransContext);
              else {
                hr = 1;

                this.ThrowException("Error: AddMultipleCardsToFolder: card already exists in this folder.", -2147024891);
              }

              // Unlike the multi-folder method, reindexing happens inside each card's transaction,
              // so a failed status update rolls back that card's reference.
              UpdateIndexingStatus(m_InternalSession, 18, vsaCardIDs[i], 1, vTransContext);
            }
            catch (Throwable e)
            {
              m_InternalSession.RollbackTrans(vTransContext);
              throw XPException.GetInstance(e);
            }
            m_InternalSession.CommitTrans(vTransContext);

            logger.Info("Catalog::AddMultipleCardsToFolder added one card: folderid = " + lTargetFolderID + ", cardid = " + vsaCardIDs[i] + ", state = " + lApprovalState + ", folder submitAccessLevel = " + lAccessLevel);
          }
          catch (PTException e)
          {
            // The exception's code replaces hr, including the 1 set when the card was already in
            // the folder, if that exception reaches here.
            hr = e.GetErrorCode();

            logger.Warn("Catalog::AddMultipleCardsToFolder failed to add card: folderid = " + lTargetFolderID + ", cardid = " + vsaCardIDs[i] + ", state = " + lApprovalState + ", error = " + e.GetErrorCode() + ", description = " + e.GetMessage());
          }
        else
        {
          // A missing card is recorded without opening a transaction.
          hr = -2147205120;

          logger.Info("Catalog::AddMultipleCardsToFolder failed to add card: folderid = " + lTargetFolderID + ", cardid = " + vsaCardIDs[i] + ", card does not exist");
        }

        saStatuses.Add(new Integer(hr));
      }
      return saStatuses.ToArray();
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.AddMultipleCardsToFolder", "vsaCardIDs", vsaCardIDs, "lTargetFolderID", new Integer(lTargetFolderID), "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public Object[] AddMultipleCardsToFolderWithRank(int nCardID, int nRankForEachCard, int lTargetFolderID, int lRequestedApprovalState, boolean bAddOnlyAtSpecifiedApprovalState) {
    try {
      int[] vsaCardIDs = { nCardID };
      int[] vsaRankForEachCard = { nRankForEachCard };
      return AddMultipleCardsToFolderWithRank(vsaCardIDs, vsaRankForEachCard, lTargetFolderID, lRequestedApprovalState, bAddOnlyAtSpecifiedApprovalState);
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.AddMultipleCardsToFolderWithRank", "nCardID", new Integer(nCardID), "nRankForEachCard", new Integer(nRankForEachCard), "lTargetFolderID", new Integer(lTargetFolderID), "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    } 
  }

  public Object[] AddMultipleCardsToFolderWithRank(int nCardID, int[] vsaRankForEachCard, int lTargetFolderID, int lRequestedApprovalState, boolean bAddOnlyAtSpecifiedApprovalState) {
    try {
      int[] vsaCardIDs = { nCardID };
      return AddMultipleCardsToFolderWithRank(vsaCardIDs, vsaRankForEachCard, lTargetFolderID, lRequestedApprovalState, bAddOnlyAtSpecifiedApprovalState);
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.AddMultipleCardsToFolderWithRank", "nCardID", new Integer(nCardID), "vsaRankForEachCard", vsaRankForEachCard, "lTargetFolderID", new Integer(lTargetFolderID), "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    } 
  }

  public Object[] AddMultipleCardsToFolderWithRank(int[] vsaCardIDs, int nRankForEachCard, int lTargetFolderID, int lRequestedApprovalState, boolean bAddOnlyAtSpecifiedApprovalState) {
    try {
      int[] vsaRankForEachCard = { nRankForEachCard };
      return AddMultipleCardsToFolderWithRank(vsaCardIDs, vsaRankForEachCard, lTargetFolderID, lRequestedApprovalState, bAddOnlyAtSpecifiedApprovalState);
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.AddMultipleCardsToFolderWithRank", "vsaCardIDs", vsaCardIDs, "nRankForEachCard", new Integer(nRankForEachCard), "lTargetFolderID", new Integer(lTargetFolderID), "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    } 
  }

  public Object[] AddMultipleCardsToFolderWithRank(int[] vsaCardIDs, int[] vsaRankForEachCard, int lTargetFolderID, int lRequestedApprovalState, boolean bAddOnlyAtSpecifiedApprovalState)
  {
    try
    {
      // One rank is needed per card, paired by index.
      int nCards = vsaCardIDs.length;
      int nRanks = vsaRankForEachCard.length;
      if (nRanks != nCards) {
        this.ThrowException("Error: rank values need to be provided for each card.", -2147024809);
      }

      // Cards are added first, each in its own transaction, and ranks are set afterward with
      // separate statements.
      Object[] retVals = AddMultipleCardsToFolder(vsaCardIDs, lTargetFolderID, lRequestedApprovalState, bAddOnlyAtSpecifiedApprovalState);

      // SetCardRank runs for every input card whatever its add result, so a card that failed to
      // add or already existed still gets its rank written where a matching reference exists.
      for (int i = 0; i < nCards; ++i) {
        SetCardRank(vsaCardIDs[i], lTargetFolderID, vsaRankForEachCard[i]);
      }
      return retVals;
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.AddMultipleCardsToFolderWithRank", "vsaCardIDs", vsaCardIDs, "vsaRankForEachCard", vsaRankForEachCard, "lTargetFolderID", new Integer(lTargetFolderID), "lRequestedApprovalState", new Integer(lRequestedApprovalState), "bAddOnlyAtSpecifiedApprovalState", new Boolean(bAddOnlyAtSpecifiedApprovalState) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public void ApproveCardWhereUnapproved(int lCardID)
  {
    try
    {
      XPArrayList arFolderIDs = new XPArrayList();
      // Fills arFolderIDs with the folders where this card is unapproved and the current user
      // qualifies under the query's tokens 1 and 15.
      SecureGetFolderIDsWhereUnapproved(lCardID, arFolderIDs);

      boolean bChanged = false;
      int nFolders = arFolderIDs.GetSize();
      // SetApprovalState throws when it does not change exactly one row. Because there is no
      // transaction, folders already set to 2 stay approved when a later one fails.
      for (int i = 0; i < nFolders; ++i) {
        bChanged = true;

        SetApprovalState(XPConvert.ToInteger((Object)arFolderIDs.GetElement(i)), 
          lCardID, 2);
      }

      // Reindexing runs only when at least one folder was found.
      if (bChanged)
        UpdateIndexingStatus(m_InternalSession, 18, lCardID, 1, null);
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.ApproveCardWhereUnapproved", "lCardID", new Integer(lCardID) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public void ClearRankFromAllCardsInFolder(int lFolderID)
  {
    try
    {
      // Runs as one statement without a transaction and without any access check on the folder.
      String strQuery = DirPkgSQL.GetQuery("CLEAR_RANK_FROM_ALL_CARDS_IN_FOLDER");
      IOKDBCommand spCommand = m_InternalSession.CreateCommand(strQuery);
      spCommand.SetInt(0, lFolderID);
      spCommand.Execute();
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.ClearRankFromAllCardsInFolder", "lFolderID", new Integer(lFolderID) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public void CopyFolder(int lFolderID, int lTargetFolderID, boolean bRecursive, boolean bCopyCards)
  {
    try
    {
      // The descendant check runs only for recursive copies. A recursive copy into the source's
      // own branch would otherwise keep finding the new copies among the subfolders.
      if (bRecursive) {
        CheckNotDescendant(lFolderID, lTargetFolderID);
      }

      // Folder creation needs activity right 11; CreateFolder checks it again for each folder made
      // during the copy.
      VerifyFolderCreationRight();

      // Opening both folders unlocked still fails when the user has no access to either of them.
      IPTFolder spFolder = OpenFolder(lFolderID, false);
      IPTFolder spTargetFolder = OpenFolder(lTargetFolderID, false);

      // Write access (7) on the target is checked after it has been opened; the copy itself only
      // reads the source.
      VerifyPermissions(17, lTargetFolderID, 7);
      // The target's modification date and indexing status are updated before the copy and outside
      // any transaction, so they stay changed even if the copy fails partway.
      UpdateModificationDate(17, lTargetFolderID);
      UpdateIndexingStatus(m_InternalSession, 17, lTargetFolderID, 1, null);

      // Builds the copy under the target, recursing into subfolders when bRecursive is set.
      InternalCopyFolder(spTargetFolder, spFolder, bCopyCards, bRecursive);
    } catch(Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.CopyFolder", "lFolderID", new Integer(lFolderID), "lTargetFolderID", new Integer(lTargetFolderID), "bRecursive", new Boolean(bRecursive), "bCopyCards", new Boolean(bCopyCards) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public Object[] DeleteCards(int nCardID) {
    try {
      // Wraps the single ID so the result holds one code.
      int[] vsaCardIDs = { nCardID };
      return DeleteCards(vsaCardIDs);
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { 
        "PTCatalog.DeleteCards", "nCardID", new Integer(nCardID) });

      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

    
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
			// InternalDeleteCards works on XPArrayList, so the ints are boxed into a list first.
			XPArrayList vsaCards = new XPArrayList();
			for(int lNextIndex = 0;lNextIndex < arObjectIDs.length;++lNextIndex)
				vsaCards.Add(new Integer(arObjectIDs[lNextIndex]));

			XPArrayList retVals = new XPArrayList();
			
			// Fills retVals with one code per input card, in input order; 0 means deleted.
			InternalDeleteCards(vsaCards, retVals);
			
			Object[] returnCodes = retVals.ToArray();

			return returnCodes;
		}
		catch (Exception ex)
		{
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
			// Reset so the counter reflects only the folders removed by this call.
			m_recentlyDeletedFolders = 0;
			
			//by convention, a negative id turns on logging of the delete activity
			if (lFolderID < 0) 
			{
				// A negative ID turns on delete logging for this instance and is then turned back
				// into the real folder ID.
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
	
			// The folder is opened locked because RecursiveDeleteFolder asserts a lock state of 1
			// before it deletes anything.
			IPTFolder spFolder = OpenFolder(lFolderID, true);
				
			// The name is read before deletion so it can appear in the start log.
			String strFolderName = spFolder.GetName();
			
			
			if (m_bLogDeleteActivity) 
			{
				logger.Info("Starting Folder Removal \""+strFolderName+ "\" at " + new XPDateTime() +".");
				m_InternalSession.JobLogMsg(2,
										"Starting Folder Removal \""+strFolderName+ "\" at " + new XPDateTime() +".");
			}			
	
			// The parent is read before the folder row is removed.
			int lParentFolderID = spFolder.GetParentFolderID();			
					
			// Flags the parent's classification settings before any deletion starts, so the flag
			// stays set even if the recursive delete fails.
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
			// Removes the card's references only from folders where it is unapproved and the user
			// may act. When those folders are all of the card's references, the card is deleted
			// entirely.
			int i = 0;
	
			// First get the list of folders containing this card for which the
			// current user has access to unapprove cards.
			XPArrayList arFolderIDs = new XPArrayList();
	
			// The same folder list that ApproveCardWhereUnapproved uses.
			SecureGetFolderIDsWhereUnapproved(lCardID, arFolderIDs);
	
			// nFolders can be 0, in which case the delete below runs with an empty placeholder
			// list.
			int nFolders = arFolderIDs.GetSize();
	
			// Next, count all the folders that reference this card.
			int nTotalRefs = GetNumParents(lCardID);
	
			// More references than removable folders means the card must survive in the other
			// folders, so only those references are removed. Example: 3 references and 2 removable
			// folders removes 2 references.
			if (nTotalRefs > nFolders)
				{	
				// We are going to delete the references to this card for those folders
				// which the current user has access to unapprove the material.  We will
				// then update the IsApproved flag for this card if it is left with no
				// references at all.
	
				// Build up the list of Folder ID's into a string to query against a multi-value column
				i = 0;
				// Builds one "?, " per folder and then trims the last separator. For 3 folders "?,
				// ?, ?, " becomes "?, ?, ?".
				XPStringBuilder sbIDs = new XPStringBuilder();
		
				for (i=0; i < nFolders; i++)
					sbIDs.Append("?, ");
		
				int nPos = 0;
				// With no folders the string is empty, lastIndexOf returns -1, and the token is
				// left empty.
				String strIDs = sbIDs.ToString();
		
				// lastIndexOf finds the trailing ", " added by the loop, and substring drops it.
				if (-1 != (nPos = strIDs.lastIndexOf(", ")))
					strIDs = strIDs.substring(0, nPos);

				IOKDBTransaction vTransContext = null;				
				try
	            {
                    // The reference delete and the follow-up update share one transaction, so both
                    // apply or neither does.
                    vTransContext = m_InternalSession.BeginTrans();				

	                String strQuery = DirPkgSQL.GetQuery("DISCARD_CARD_WHERE_UNAPPROVED_DELETE");
	                // The placeholder list becomes the IN list of the delete statement.
	                String strSQL = Global.ReplaceTokens(strQuery, strIDs);
		
	                IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);
		
	                // Folder IDs are bound first, at positions 0..nFolders-1.
	                for (i = 0; i < nFolders; i++)
	                    Global.AddParameterToCommand(spCommand, arFolderIDs.GetElement(i), i);
	
	                // After the loop i equals nFolders, so the card ID binds right after the last
	                // folder ID.
	                spCommand.SetInt(i, lCardID);
		
	                // The number of references actually removed is kept for the next statement.
	                int nRows = spCommand.Execute(vTransContext);
	    		
	                // Now we update the IsApproved flag for this card if it is left with 0 references.
	                strQuery = DirPkgSQL.GetQuery("DISCARD_CARD_WHERE_UNAPPROVED_UPDATE");
	
	                IOKDBCommand spCommand2 = m_InternalSession.CreateCommand(strQuery);
	
	                // The removed count is the first parameter of the update and the card ID the
	                // second.
	                spCommand2.SetInt(0, nRows);
	                spCommand2.SetInt(1, lCardID);
	
	                nRows = spCommand2.Execute(vTransContext);
	            }
				catch(Throwable e)
				{
					m_InternalSession.RollbackTrans(vTransContext);						
					throw XPException.GetInstance(e);
				}
				// Reindexing happens after commit and outside the transaction.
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



	/**
	 * Combines two search-engine counts with seven single-value SQL tallies into one property bag.
	 * Each query must return a TALLY column in its first row.
	 */
	public IXPPropertyBag GenerateCardStatusReport()
	{
		try
		{
            // ask the search engine for the number of full-text failures first
            IPTSearchFactory searchFactory = m_InternalSession.GetSession().GetSearchFactory();
            // One admin object supplies both counts; getCardCount(true) is stored as STREAMFAIL
            // and getCardCount(false) as INDEXED.
            IPTSAdmin adminSearch = searchFactory.createAdmin();
            int lTotalFulltextFailures = adminSearch.getCardCount(true);
            logger.Debug("CPTCatalog::GenerateCardStatusReport executed search for number of fulltext searchable cards");

            // use the search engine to get the total number of items in the index
            int lTotalCardsInIndex = adminSearch.getCardCount(false);
            logger.Info("CPTCatalog::GenerateCardStatusReport executed search for total number of searchable cards");

            // Create a list of SQL statements to execute
			XPArrayList sqlQueries = new XPArrayList();
			
			// Queries are added in a fixed order, and arTallies is read back by the same
			// positions, so adding or reordering a query shifts every bag key after it.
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
			
			// One cursor per query, each opened for a single row.
			for (int i=0;i<sqlQueries.GetSize();i++)
				{
				IOKDBCursor spCursor = m_InternalSession.CreateCursor((String)sqlQueries.GetElement(i));
				IOKDBResultSet results = spCursor.Open(1);
				// Each query is expected to return exactly one tally row.
				OpenCode.Assert(!results.IsEmpty());
				
				IOKDBRow spRow = results.GetRow(0);
				arTallies.Add(new Integer(spRow.GetInt("TALLY")));
				}
			
			IXPPropertyBag spReportBag = PortalObjectsFactory.CreatePropertyBag();
			
			// Positions 0 to 6 map in turn to TOTALCARDS, CLEAN, DIRTY, DELETED, ASYNC, REFERENCES
			// and APPROVED.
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
		// Static, so it reaches the catalog through the session rather than through an instance.
		IXPPropertyBag spCardStatusBag = spSession.GetSession().GetCatalog().GenerateCardStatusReport();
											 											 
		// Every value is read back by the same key GenerateCardStatusReport writes.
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
		
		// Each report line is a count followed by a fixed description ending in a newline.
		XPStringBuilder sbLogMessage = new XPStringBuilder("Card Status Report found:\n");
		sbLogMessage.Append(XPConvert.ToString(lTotalCards )).Append(" total cards in the database\n");
		sbLogMessage.Append(XPConvert.ToString(lClean )).Append(" clean cards in the database\n");
		sbLogMessage.Append(XPConvert.ToString(lDirty )).Append(" cards in the database pending property update\n");
		sbLogMessage.Append(XPConvert.ToString(lDeleted )).Append(" cards in the database pending deletion\n");
		sbLogMessage.Append(XPConvert.ToString(lAsync )).Append(" cards in the database pending initial indexing\n");
		sbLogMessage.Append(XPConvert.ToString(lReferences )).Append(" total card references\n");
		sbLogMessage.Append(XPConvert.ToString(lApproved )).Append(" approved cards\n");
		sbLogMessage.Append(XPConvert.ToString(lIndexed )).Append(" total cards in search index\n");
		// Full-text searchable cards are INDEXED minus STREAMFAIL; for example, 1000 indexed and
		// 12 failures gives 988.
		sbLogMessage.Append(XPConvert.ToString(lIndexed - lStreamFail)).Append(" cards expected to be full-text searchable in the search index\n");
		
		return sbLogMessage.ToString();
	}
	
	public int GetCardRank(int lCardID, int lFolderID) 
	{
		try
		{
			// Starts at 0, but a rank is returned only from the first column of the query's first
			// row.
			int nRank = 0;
	
			String strQuery = DirPkgSQL.GetQuery("GET_CARD_RANK");
			IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);
	
			spCursor.SetInt(0, lCardID);
			spCursor.SetInt(1, lFolderID);
	
			// Opened for at most one row; the card and folder together identify a single
			// reference.
			IOKDBResultSet results = spCursor.Open(1);

			IOKDBRow spRow = results.GetRow(0);
			// The first column of the query holds the rank.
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
			// Builds a comma-separated ID list from the user's groups, followed by the user ID
			// negated, the same negated form InsertACL stores for user entries.
			XPStringBuilder sbGroupIDs = new XPStringBuilder();

			Object[] vGroupIDs = (Object[]) m_InternalSession.GetSessionInfo().GetCurrentUserGroupIDs();
			// Group IDs are appended as text, not bound, because the list replaces a query token.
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
			// Each submit type matches every code from 1 to 7 whose bits include its own. For
			// example, 1 gives 1,3,5,7, 6 gives 6,7 and 4 gives 4,5,6,7. Any other value becomes
			// "0".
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
			// Only type 1 also matches rows whose WEBSERVICEID is 0.
			if (1 == lCardSubmitType)
				strNativeDataSourceConstraint = " OR DS.WEBSERVICEID = 0";
			else
				strNativeDataSourceConstraint = "";			
			String strQuery = DirPkgSQL.GetQuery("GET_CARD_SUBMIT_DATASOURCES");
			// Tokens in order: the submit-type list, the optional WEBSERVICEID clause, and the
			// group and user ID list.
			String strSQL = Global.ReplaceTokens(strQuery, strCardSubmitType, strNativeDataSourceConstraint, sbGroupIDs.ToString());
			
			IOKDBCursor spCursor = m_InternalSession.CreateCursor(strSQL);
			spCursor.SetInt(0, 3);
			// Opened with -1, so every matching data source is returned.
			IOKDBResultSet results = spCursor.Open(-1);
		
			// The result exposes a single property column, ID 1 (ObjectID).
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
			// Reads the card properties offered for ordering, each with an ID, a name and a
			// localized flag.
			String strQuery = DirPkgSQL.GetQuery("QUERY_ORDERBY_CARD_PROPERTIES");
			
			IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);
			
			IOKDBResultSet results = spCursor.Open(-1);
			
			// After the call the result is column-major: [0] holds IDs, [1] names and [2]
			// IsLocalized flags.
			Object[][] saCardProperties = Global.InvertToPortalResultSet(results);
			
			// An empty result skips localization but is still returned, with no rows.
			if (! results.IsEmpty())
				{
				// Swap out any localized names.
				String sUserLang = m_InternalSession.GetIntlLanguage();

				for (int i=0; i<saCardProperties[0].length;i++)
					{						
					// Only rows flagged as localized are looked up; the rest keep their stored
					// name.
					int nIsLocalized = XPConvert.ToInteger(saCardProperties[2][i]);

					// If this name is localized, see if it has been overriden.
					if (0 != nIsLocalized)
						{
						int rrID = XPConvert.ToInteger(saCardProperties[0][i]);
						// A lookup that returns null leaves the stored name in place.
						String sLocalizedName = PTLocalizedStrings.g_cacheLocalizedStrings.LookupString(
																	m_InternalSession, 36, rrID, 0, sUserLang);
						if (sLocalizedName != null)
							saCardProperties[1][i] = sLocalizedName;	
						}
					}					
				}
			// These IDs label the three columns as ObjectID (1), Name (16) and IsLocalized (8),
			// the same bits as the schemas use.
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
			// Folder 1 is treated as the root; it is opened unlocked, so read access is enough.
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
            IPTSearchFactory searchFactory = m_InternalSession.GetSession().GetSearchFactory();
            IPTSAdmin adminSearch = searchFactory.createAdmin();
			// The returned bag comes from the search admin object as it is; nothing here reads it.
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
			// The statistics object gets this catalog and the session.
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
			// Folder 2 is the one this method returns as unclassified; CreateFolder also skips the
			// parent permission check for that ID.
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

			// Only cards (18) and folders (17) are supported; any other class fails through
			// ThrowException.
			if (lClassID == 18)
				objects[0]="PTCardSecurity";	
			else if (lClassID == 17)
				objects[0]="PTFolderSecurity";
			else
				ThrowException("CPTCatalog::IsCatalogObjectAccessible, Invalid classid. This method only accepts card of folder queries", -2147024809);
	
			// The security table name replaces the query's only token.
			String strQuery = DirPkgSQL.GetQuery("IS_CATALOG_OBJECT_ACCESSIBLE_FLAT_GROUPS");
			String strSQL = Global.ReplaceTokens(strQuery, objects);
			
			IOKDBCursor spCursor = m_InternalSession.CreateCursor(strSQL);
							
			// Binds the object ID, the current user and the minimum level; any returned row means
			// access at or above that level.
			spCursor.SetInt(0, lObjectID);
			spCursor.SetInt(1, m_InternalSession.GetSessionInfo().GetCurrentUserID());
			spCursor.SetInt(2, lMinAccessLevel);
			
			IOKDBResultSet results = spCursor.Open(1);
	
			boolean bEmpty = results.IsEmpty();
			// True when the query returns at least one row.
			return (!bEmpty);			
		}
		catch(Exception ex)
		{
			String desc = Global.DescribeFuncForError(ex, new Object[]{"PTCatalog.IsCatalogObjectAccessible","lClassID", new Integer(lClassID),"lObjectID", new Integer(lObjectID),"lMinAccessLevel", new Integer(lMinAccessLevel)});
			logger.Warn(ex,desc);
			throw XPException.GetInstance(desc,ex);					
		}
	}


	// methods
	public Object[] MoveCards(int lFromFolderID, int nCardID,
			int lTargetFolderID, int lRequestedApprovalState,
			boolean bAddOnlyAtSpecifiedApprovalState)
	{
		try
		{
			// Wraps the single card so the result has one code.
			int[] vsaCardIDs = {nCardID};
			return MoveCards(lFromFolderID, vsaCardIDs, lTargetFolderID,
					lRequestedApprovalState, bAddOnlyAtSpecifiedApprovalState);
		}
		catch (Exception ex)
		{
			String errorDesc = Global.DescribeFuncForError(ex, new Object[] {
					"PTCatalog.MoveCards", "lFromFolderID",
					new java.lang.Integer(lFromFolderID), "nCardID",
					new java.lang.Integer(nCardID), "lTargetFolderID",
					new java.lang.Integer(lTargetFolderID),
					"lRequestedApprovalState",
					new java.lang.Integer(lRequestedApprovalState),
					"bAddOnlyAtSpecifiedApprovalState",
					new Boolean(bAddOnlyAtSpecifiedApprovalState) });
			logger.Warn(ex, errorDesc);
			throw XPException.GetInstance(errorDesc, ex);
		}

	}

	public Object[] MoveCards(int lFromFolderID, int[] vsaCardIDs,
			int lTargetFolderID, int lRequestedApprovalState,
			boolean bAddOnlyAtSpecifiedApprovalState)
	{
		try
		{

			// Moving removes the card from the source, so the source needs level 7 or the whole
			// call fails.
			int lAccessLevel = this.GetFolderAccessLevel(lFromFolderID);

			//Check if proper permissions on from folder to remove card
			if (lAccessLevel < 7)
			{
				logger
						.Error("MoveCards: access denied: source folderid = "
								+ lFromFolderID
								+ ", userid = "
								+ this.m_InternalSession.GetSessionInfo()
										.GetCurrentUserID()
								+ ", AccessLevel = "
								+ lAccessLevel);
				m_InternalSession
						.JobLogMsg(1,
								"MoveCards: access denied: source folderid = "
										+ lFromFolderID
										+ ", userid = "
										+ this.m_InternalSession
												.GetSessionInfo()
												.GetCurrentUserID()
										+ ", AccessLevel = " + lAccessLevel);
				ThrowException(
						"Error in MoveCards: Insufficient permissions on the source folder.",
						-2147024891);
			}

			// The target uses the same rule as the add methods, and unlike them a failure here
			// ends the whole call.
			lAccessLevel = this.GetFolderAccessLevel(lTargetFolderID);
			//Check if proper rights on target folder
			if (lAccessLevel < 7
					|| (lAccessLevel < 15
							&& bAddOnlyAtSpecifiedApprovalState && 2 == lRequestedApprovalState))
			{
				logger
						.Error("MoveCards: access denied: target folderid = "
								+ lTargetFolderID
								+ ", userid = "
								+ this.m_InternalSession.GetSessionInfo()
										.GetCurrentUserID()
								+ ", lAccessLevel = "
								+ (lAccessLevel));
				m_InternalSession
						.JobLogMsg(1,
								"MoveCards: access denied: target folderid = "
										+ lTargetFolderID
										+ ", userid = "
										+ this.m_InternalSession
												.GetSessionInfo()
												.GetCurrentUserID()
										+ ", lAccessLevel = "
										+ (lAccessLevel));
				ThrowException(
						"Error in MoveCards: Insufficient permissions on the destination folder.",
						-2147024891);
			}

			//Determine approval state based on rights
			int lCardRefState;
			// State 2 is kept only when it is requested and the target grants 15; everything else
			// moves in as state 1.
			if (2 == lRequestedApprovalState
					&& 15 <= lAccessLevel)
			{
				lCardRefState = 2;
			}
			else
			{
				lCardRefState = 1;
			}

			// Each card gets one entry in the result, in input order.
			int nObjects = vsaCardIDs.length;
			//Setup results array
			XPArrayList saResults = new XPArrayList();
			//Move the cards
			for (int i = 0; i < nObjects; i++)
			{
				int hr = 0;

				// One UPDATE moves the folder-card row to the target and sets its state, with no
				// separate delete and insert.
				String strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDER_CARDS");
				IOKDBCommand spCommand = m_InternalSession
						.CreateCommand(strQuery);
				// Parameters: target folder, new state, source folder, card.
				spCommand.SetInt(0, lTargetFolderID);
				spCommand.SetInt(1, lCardRefState);
				spCommand.SetInt(2, lFromFolderID);
				spCommand.SetInt(3, vsaCardIDs[i]);
				int nRows = 0;
				try
				{
					// There is no transaction, so each card's move is final as soon as this
					// returns.
					nRows = spCommand.Execute();
					logger
							.Info("MoveCards: moved card " + vsaCardIDs[i]
									+ " from folder " + lFromFolderID + " to "
									+ lTargetFolderID);
				}
				catch (OKSQLException sqlEx)
				{
					// A SQL failure for one card is recorded as 1 and the loop continues.
					hr = 1;
				}
				catch (PTException e)
				{
					// Any other PTException fails the whole call; cards already moved stay moved.
					ThrowException("Error moving card " + vsaCardIDs[i]
							+ " from folder " + lFromFolderID + " to folder "
							+ lTargetFolderID + ".", e.GetErrorCode());
				}
				// Reindexing runs only when exactly one row moved. A card that was not in the
				// source changes 0 rows and keeps hr 0 without reindexing.
				if (0 == hr && 1 == nRows)
				{
					hr = UpdateIndexingStatus(m_InternalSession,
							18, vsaCardIDs[i],
							1, null);
				}

				// UpdateIndexingStatus returns 0 or throws, so successful moves record 0.
				saResults.Add(new java.lang.Integer(hr));
			} //for

			return saResults.ToArray();
		}
		catch (Exception ex)
		{
			String errorDesc = Global.DescribeFuncForError(ex, new Object[] {
					"PTCatalog.MoveCards", "lFromFolderID",
					new java.lang.Integer(lFromFolderID), "vsaCardIDs",
					vsaCardIDs, "lTargetFolderID",
					new java.lang.Integer(lTargetFolderID),
					"lRequestedApprovalState",
					new java.lang.Integer(lRequestedApprovalState),
					"bAddOnlyAtSpecifiedApprovalState",
					new Boolean(bAddOnlyAtSpecifiedApprovalState) });
			logger.Warn(ex, errorDesc);
			throw XPException.GetInstance(errorDesc, ex);
		}

	}

	public void MoveFolder(int lFolderID, int lTargetFolderID)
	{
		try
		{
			//If we get an id of < intrinsic threshold
			//disallow the operation, these are needed only to
			//signify that object is of class folder
			if (100 > lFolderID)
			{
				// IDs below 100 are refused, as DeleteFolder also does for deletion.
				ThrowException(
						"MoveFolder: Intrinsic Folders cannot be moved",
						-2147024891);
			}

			// The public method only adds the ID check; MoveFolderInternal does the work and is
			// itself public.
			MoveFolderInternal(lFolderID, lTargetFolderID);
		}
		catch (Exception ex)
		{
			String errorDesc = Global.DescribeFuncForError(ex, new Object[] {
					"PTCatalog.MoveFolder", "lFolderID",
					new java.lang.Integer(lFolderID), "lTargetFolderID",
					new java.lang.Integer(lTargetFolderID) });
			logger.Warn(ex, errorDesc);
			throw XPException.GetInstance(errorDesc, ex);
		}
	}

	public void MoveFolderInternal(int lFolderID, int lTargetFolderID)
	{
		try
		{
			// Refuses a target inside the moved folder's own branch, and a target that already has
			// a subfolder with the same name.
			CheckNotDescendant(lFolderID, lTargetFolderID);
			CheckForFolderNamingConflicts(lFolderID, lTargetFolderID);
			// Opened locked, which needs write access. The early return below unlocks it again.
			IPTFolder spFolderToMove = OpenFolder(lFolderID, true); //LOCKED			
			IPTServerContext spSCFolderToMove = spFolderToMove;
			int lPreviousParent = spFolderToMove.GetParentFolderID();
			// A move to the current parent only releases the lock and does nothing else.
			if (lPreviousParent == lTargetFolderID)
			{
				spSCFolderToMove.UnlockObject();
				return; // it's already there
			}
			// Both folders stay locked until the finally block releases them, whether or not the
			// move succeeds.
			IPTFolder spTargetFolder = OpenFolder(lTargetFolderID, true); //LOCKED
			IPTServerContext spSCTargetFolder = spTargetFolder;
			try
			{

			// Write access (7) is required on the moved folder and on the target.
			VerifyPermissions(17, lFolderID,
					7);
			VerifyPermissions(17, lTargetFolderID,
					7);
			// Modification dates are set before and outside the transaction, so they stay changed
			// if the move fails.
			UpdateModificationDate(17, lFolderID);
			UpdateModificationDate(17, lTargetFolderID);

			IOKDBTransaction vTransContext = null;
			try
			{
				// Parent change, name path rewrite and ID path rewrite share one transaction.
				vTransContext = m_InternalSession.BeginTrans();
				XPStringBuilder strName = new XPStringBuilder();
				strName.Append(spFolderToMove.GetName());

				// Updates the parent ID and may retry with generated names when the UPDATE fails.
				SetParentFolderID(lFolderID, strName, lTargetFolderID,
						vTransContext);
				boolean bNameChanged = false;
				// bNameChanged decides whether the top path name is written from a parameter
				// instead of copied from an old column.
				if (0 != XPStringUtility.Compare(strName.ToString(),
						spFolderToMove.GetName()))
				{
					spFolderToMove.SetName(strName.ToString());
					bNameChanged = true;
				}

				// The folder's level before the move; comparing it with lNewLevel picks one of the
				// three rewrite cases below.
				int lLevel = spFolderToMove.GetFolderLevel();
				// Get the new IDPath
				String strQuery = DirPkgSQL.GetQuery("SELECT_FOLDER_ID_PATH");
				IOKDBCursor spCursor = m_InternalSession
						.CreateCursor(strQuery);
				spCursor.SetInt(0, lTargetFolderID);
				// The target's ID path row gives its level and its ancestors' IDs.
				IOKDBResultSet results = spCursor.Open(1);
				XPArrayList arNewIDPath = new XPArrayList();
				OpenCode.Assert(!results.IsEmpty());
				IOKDBRow spRow = results.GetRow(0);

				// The new level is one below the target. For a target at level 3 with IDs
				// 1,120,130, the new level is 4 and arNewIDPath becomes 1,120,130 followed by the
				// moved folder's ID.
				int lNewLevel = 1 + spRow.GetInt("FolderLevel");
				OpenCode.Assert(spTargetFolder.GetFolderLevel() == (lNewLevel - 1));
				// Copies IDAtLevel1..IDAtLevel(lNewLevel-1), the target's path including the
				// target itself.
				for (int i = 1; i < lNewLevel; i++)
				{
					String strColumn = "IDAtLevel" + i;
					int lAncestorID = spRow.GetInt(strColumn);
					arNewIDPath.Add(new java.lang.Integer(lAncestorID));
				}
				// The moved folder's own ID ends its new ID path.
				arNewIDPath.Add(new java.lang.Integer(lFolderID));

				// Indexing status must be set on the complete tree
				// (this node and all the descendants)
				// DON'T FORGET THAT THE NODES COULD BE ON DIFFERENT DEPTHS
				// AFTER THE PATHS ARE UPDATED!!!
				SetBranchIndexingStatus(lFolderID, lLevel,
						1,
						null);

				// Update the paths on folders
				String bstrPath = spFolderToMove.GetPath();
				// Old and new name paths are split into one entry per level for comparison and
				// binding.
				XPArrayList arPath = new XPArrayList();
				PTCatalogCommon.ParseFolderPath(bstrPath, arPath);
				// The new path is the target's path, a backslash, then the folder's current name.
				String bstrNewPath = spTargetFolder.GetPath() + "\\"
						+ spFolderToMove.GetName();
				XPArrayList arNewPath = new XPArrayList();
				PTCatalogCommon.ParseFolderPath(bstrNewPath, arNewPath);
				// The new path must have one name per level.
				OpenCode.Assert(lNewLevel == arNewPath.GetSize());
				// Moving deeper shifts every NameAtLevel and IDAtLevel column of the branch up by
				// the level difference; moving to the same level rewrites only the differing
				// ancestors; moving shallower shifts down and nulls the freed top columns.
				if (lNewLevel > lLevel)
				{
					// Positive here, for example 2 for a move from level 2 to level 4.
					int lLevelDifference = (lNewLevel - lLevel);
					XPStringBuilder sbSet = new XPStringBuilder(
							"FolderLevel = FolderLevel + ?");
					XPStringBuilder sbIDSet = new XPStringBuilder(
							"FolderLevel = FolderLevel + ?");
					// Copies each column from lLevelDifference levels lower. From level 2 to 4:
					// NameAtLevel4 = NameAtLevel2, NameAtLevel5 = NameAtLevel3, and so on up to
					// NameAtLevel28 = NameAtLevel26.
					for (int i = lNewLevel; i <= 28; i++)
					{
						// When the name changed, the folder's own new column gets a parameter
						// instead of the shifted old name.
						if (bNameChanged && (i == lNewLevel))
						{ // The top name has changed, must use a substitution
							// parameter
							sbSet.Append(", NameAtLevel").Append(lNewLevel)
									.Append(" = ?");
						}
						else
						{
							sbSet.Append(", NameAtLevel").Append(i).Append(
									" = NameAtLevel").Append(i - lLevelDifference);
						}
						sbIDSet.Append(", IDAtLevel").Append(i).Append(
								" = IDAtLevel").Append(i - lLevelDifference);
					}
					// Finds the first 0-based position where the new and old paths differ among
					// the old levels. For old \A\B and new \A\X\Y\B, position 1 differs, so
					// updating starts at level 2.
					int lStartUpdAtLevel = 1;
					int i;
					// The empty body means the loop only advances i; the stray semicolon after it
					// is an empty statement.
					for (i = 0; i < lLevel
							&& 0 == XPStringUtility
									.Compare(
											XPConvert.ToString(arNewPath
													.GetElement(i)),
											XPConvert.ToString(arPath
													.GetElement(i))); i++)
					{
					}
					;
					// Converts the 0-based position to the 1-based level of the first changed
					// ancestor.
					lStartUpdAtLevel = i + 1;
					// Sets the new ancestors between that level and the folder's new level; in the
					// example NameAtLevel2 = X and NameAtLevel3 = Y.
					for (i = lStartUpdAtLevel; i < lNewLevel; i++)
					{
						sbSet.Append(", NameAtLevel").Append(i).Append(" = ?");
						sbIDSet.Append(", IDAtLevel").Append(i).Append(" = ?");
					}
					// Matches every row whose first lLevel names equal the moved folder's old
					// path, which covers the folder and its whole branch.
					XPStringBuilder sbWhere = new XPStringBuilder(
							"NameAtLevel1 = ?");
					for (i = 2; i <= lLevel; i++)
					{
						sbWhere.Append(" AND NameAtLevel").Append(i).Append(
								"= ?");
					}
					// The ID table is matched by the folder's own ID at its old level, which also
					// selects its descendants.
					XPStringBuilder sbIDWhere = new XPStringBuilder();
					sbIDWhere.Append("IDAtLevel").Append(lLevel).Append(" = ?");

					strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDER_PATHS");
					String strSQL = Global.ReplaceTokens(strQuery, sbSet
							.ToString(), sbWhere.ToString());
					IOKDBCommand spCommand = m_InternalSession
							.CreateCommand(strSQL);
					// Binding follows the order of the SET text: level difference, optional new
					// top name, new ancestor names, then the old path names for the WHERE clause.
					int iParam = 0;
					spCommand.SetInt(iParam++, lLevelDifference);
					// The name is bound with a leading backslash, the same form StoreFolder writes
					// into NameAtLevel columns.
					if (bNameChanged)
						spCommand.SetString(iParam++, "\\" + strName);
					for (i = lStartUpdAtLevel; i < lNewLevel; i++)
					{
						spCommand.SetString(iParam++, XPConvert
								.ToString(arNewPath.GetElement(i - 1)));
					}
					// Old path names are bound from level 1 to lLevel, matching the WHERE clause.
					for (i = 1; i <= lLevel; i++)
					{
						spCommand.SetString(iParam++, XPConvert
								.ToString(arPath.GetElement(i - 1)));
					}
					spCommand.Execute(vTransContext);

					// Update the paths on folderpaths
					strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDERID_PATHS");
					// The ID SET text has the same shift and ancestor clauses, and the WHERE holds
					// a single ID comparison.
					strSQL = Global.ReplaceTokens(strQuery, sbIDSet.ToString(),
							sbIDWhere.ToString());
					spCommand = m_InternalSession.CreateCommand(strSQL);
					spCommand.SetInt(0, lLevelDifference);
					// Parameter 0 is the level difference, then the new ancestor IDs, then the
					// folder ID for the WHERE.
					iParam = 1;
					for (i = lStartUpdAtLevel; i < lNewLevel; i++)
					{
						spCommand.SetInt(iParam++, XPConvert
								.ToInteger(arNewIDPath.GetElement(i - 1)));
					}
					// The moved folder's ID selects its branch in the ID path table.
					spCommand.SetInt(iParam++, lFolderID);
					spCommand.Execute(vTransContext);
				}
				else if (lNewLevel == lLevel)
				{
					// At the same depth no level shift happens; only ancestors from the first
					// differing level down to the folder's parent change.
					XPStringBuilder sbSet = new XPStringBuilder();
					XPStringBuilder sbIDSet = new XPStringBuilder();

					//	Only the descendants whose levels under the path the same
					// need to be updated
					//	(Match on each level until no match -- this is the
					// starting level) but don't change the folderlevel

					int lStartUpdAtLevel = 1;
					int i;
					// Same search for the first differing position as in the deeper case.
					for (i = 0; i < lLevel
							&& 0 == XPStringUtility
									.Compare(
											XPConvert.ToString(arNewPath
													.GetElement(i)),
											XPConvert.ToString(arPath
													.GetElement(i))); i++)
					{
					}
					// A same-depth move to a new parent must differ below the root and above the
					// folder itself.
					OpenCode.Assert(i > 0 && i < lLevel);
					lStartUpdAtLevel = i + 1;
					// The SET list starts without a leading comma because no FolderLevel clause
					// comes first here.
					sbSet.Append("NameAtLevel").Append(lStartUpdAtLevel)
							.Append(" = ?");
					sbIDSet.Append("IDAtLevel").Append(lStartUpdAtLevel).Append(
							" = ?");
					for (i = lStartUpdAtLevel + 1; i < lNewLevel; i++)
					{
						sbSet.Append(", NameAtLevel").Append(i).Append(" = ?");
						sbIDSet.Append(", IDAtLevel").Append(i).Append(" = ?");
					}
					// The renamed top name comes after the ancestors, so it is bound after them
					// below.
					if (bNameChanged)
					{ // The top name has changed
						sbSet.Append(", NameAtLevel").Append(lNewLevel).Append(
								" = ?");
					}
					// The same old-path WHERE clause as the deeper case.
					XPStringBuilder sbWhere = new XPStringBuilder(
							"NameAtLevel1 = ?");
					for (i = 2; i <= lLevel; i++)
					{
						sbWhere.Append(" AND NameAtLevel").Append(i).Append(
								" = ?");
					}
					XPStringBuilder sbIDWhere = new XPStringBuilder();
					sbIDWhere.Append("IDAtLevel").Append(lLevel).Append(" = ?");

					// Update the paths on folders
					strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDER_PATHS");
					String strSQL = Global.ReplaceTokens(strQuery, sbSet
							.ToString(), sbWhere.ToString());
					IOKDBCommand spCommand = m_InternalSession
							.CreateCommand(strSQL);
					int iParam = 0;
					// Ancestor names are bound first here, because no level difference parameter
					// comes first.
					for (i = lStartUpdAtLevel; i < lNewLevel; i++)
					{
						spCommand.SetString(iParam++, XPConvert
								.ToString(arNewPath.GetElement(i - 1)));
					}
					// Then the new top name, when the name changed.
					if (bNameChanged)
						spCommand.SetString(iParam++, "\\" + strName);
					for (i = 1; i <= lLevel; i++)
					{
						spCommand.SetString(iParam++, XPConvert
								.ToString(arPath.GetElement(i - 1)));
					}
					spCommand.Execute(vTransContext);

					// Update the paths on folderpaths
					strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDERID_PATHS");
					strSQL = Global.ReplaceTokens(strQuery, sbIDSet.ToString(),
							sbIDWhere.ToString());
					spCommand = m_InternalSession.CreateCommand(strSQL);
					iParam = 0;
					// The ID parameters start at 0, because this case has no level shift.
					for (i = lStartUpdAtLevel; i < lNewLevel; i++)
					{
						spCommand.SetInt(iParam++, XPConvert
								.ToInteger(arNewIDPath.GetElement(i - 1)));
					}
					// The folder ID closes the parameter list for the ID WHERE clause.
					spCommand.SetInt(iParam++, lFolderID);
					spCommand.Execute(vTransContext);
				}
				else
				{
					// Negative here, for example -2 for a move from level 4 to level 2.
					int lLevelDifference = (lNewLevel - lLevel);
					XPStringBuilder sbSet = new XPStringBuilder();
					XPStringBuilder sbIDSet = new XPStringBuilder();

					int lStartUpdAtLevel = 1;

					//	Find the first level at which the old and new paths differ
					// (this is the starting level)

					int i;
					// The search is bounded by the new, smaller level.
					for (i = 0; i < lNewLevel
							&& 0 == XPStringUtility
									.Compare(
											XPConvert.ToString(arNewPath
													.GetElement(i)),
											XPConvert.ToString(arPath
													.GetElement(i))); i++)
					{
					}
					// The paths must differ below the root and above the folder's new level.
					OpenCode.Assert(i > 0 && i < lNewLevel);
					lStartUpdAtLevel = i + 1;
					// The level shift clause comes first again, as in the deeper case.
					sbSet = new XPStringBuilder("FolderLevel = FolderLevel + ?");
					sbIDSet = new XPStringBuilder(
							"FolderLevel = FolderLevel + ?");
					// New ancestor levels are set before the shifted columns.
					for (i = lStartUpdAtLevel; i < lNewLevel; i++)
					{
						sbSet.Append(", NameAtLevel").Append(i).Append(" = ?");
						sbIDSet.Append(", IDAtLevel").Append(i).Append(" = ?");
					}
					// Runs while the source column exists. From level 4 to 2 (difference -2),
					// NameAtLevel2 = NameAtLevel4 up to NameAtLevel26 = NameAtLevel28.
					for (i = lNewLevel; (i - lLevelDifference) <= 28; i++)
					{
						if (bNameChanged && (i == lNewLevel))
						{ // The top name has changed, must use a substitution
							// parameter
							sbSet.Append(", NameAtLevel").Append(i).Append(
									" = ?");
						}
						else
						{
							// Each column takes the value from lLevelDifference levels away, here
							// a deeper column.
							sbSet.Append(", NameAtLevel").Append(i).Append(
									" = NameAtLevel").Append(i - lLevelDifference);
						}
						sbIDSet.Append(", IDAtLevel").Append(i).Append(
								" = IDAtLevel").Append(i - lLevelDifference);
					}

					// Set the other levels not set to NULL
					for (i = 28 + 1
							+ lLevelDifference; i <= 28; i++)
					{
						// Columns above the shifted range are cleared. With difference -2 the loop
						// starts at 28 + 1 - 2 = 27, so levels 27 and 28 become NULL.
						sbSet.Append(", NameAtLevel").Append(i).Append(
								" = NULL");
						sbIDSet.Append(", IDAtLevel").Append(i).Append(
								" = NULL");
					}

					XPStringBuilder sbWhere = new XPStringBuilder(
							"NameAtLevel1 = ?");
					for (i = 2; i <= lLevel; i++)
					{
						sbWhere.Append(" AND NameAtLevel").Append(i).Append(
								" = ?");
					}
					XPStringBuilder sbIDWhere = new XPStringBuilder();
					sbIDWhere.Append("IDAtLevel").Append(lLevel).Append(" = ?");

					strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDER_PATHS");
					String strSQL = Global.ReplaceTokens(strQuery, sbSet
							.ToString(), sbWhere.ToString());
					IOKDBCommand spCommand = m_InternalSession
							.CreateCommand(strSQL);
					// The first parameter is the negative level difference, which lowers
					// FolderLevel.
					spCommand.SetInt(0, lLevelDifference);
					int iParam = 1;
					for (i = lStartUpdAtLevel; i < lNewLevel; i++)
					{
						spCommand.SetString(iParam++, XPConvert
								.ToString(arNewPath.GetElement(i - 1)));
					}
					// The name parameter follows the ancestors, matching its position in the SET
					// text.
					if (bNameChanged)
					{ // The top name has changed, must use a substitution
						// parameter
						spCommand.SetString(iParam++, "\\" + strName);
					}
					// Old path names bind the WHERE clause; here they are cast directly to String.
					for (i = 1; i <= lLevel; i++)
					{
						spCommand.SetString(iParam++, (String) arPath.GetElement(i - 1));
					}
					spCommand.Execute(vTransContext);

					// Update the paths on folderpaths
					strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDERID_PATHS");
					strSQL = Global.ReplaceTokens(strQuery, sbIDSet.ToString(),
							sbIDWhere.ToString());
					spCommand = m_InternalSession.CreateCommand(strSQL);
					// The ID statement is bound in the same order: difference, ancestor IDs,
					// folder ID.
					spCommand.SetInt(0, lLevelDifference);
					iParam = 1;
					for (i = lStartUpdAtLevel; i < lNewLevel; i++)
					{
						spCommand.SetInt(iParam++, XPConvert
								.ToInteger(arNewIDPath.GetElement(i - 1)));
					}
					spCommand.SetInt(iParam++, lFolderID);
					spCommand.Execute(vTransContext);
				}

			}
			catch (java.lang.Throwable e)
			{
				// Any failure undoes the parent change and both path rewrites; the finally block
				// still unlocks the folders.
				m_InternalSession.RollbackTrans(vTransContext);
				throw XPException.GetInstance(e);
			}

			// The old parent's classification flag is set after the commit, outside the
			// transaction, as if a child had been deleted.
			m_InternalSession.CommitTrans(vTransContext);
			AdjustForDeletedFolder(m_InternalSession, lFolderID,
					lPreviousParent);
			}
			finally
			{
				// Both locks are released whether or not the move succeeded.
				spSCFolderToMove.UnlockObject();
				spSCTargetFolder.UnlockObject();
			}

		}
		catch (Exception ex)
		{
			String errorDesc = Global.DescribeFuncForError(ex, new Object[] {
					"PTCatalog.MoveFolderInternal", "lFolderID",
					new java.lang.Integer(lFolderID), "lTargetFolderID",
					new java.lang.Integer(lTargetFolderID) });
			logger.Warn(ex, errorDesc);
			throw XPException.GetInstance(errorDesc, ex);
		}
	}


		
public IPTCard OpenCard( int lCardID,boolean  bLockOnOpen) {
	try
	{
		// Access is resolved first; QueryCardAccess asserts when its access query returns no row.
		int nAccessLevel = QueryCardAccess(lCardID);
		// The card object carries this access level and no ACL.
		PTCard pCard = CreateBlankCard(nAccessLevel, null);
		IPTCard spCard = (IPTCard) pCard;
		IPTServerContext spSCCard = (IPTServerContext) spCard;
		// The ID is set before reading, so the card already knows which row it belongs to.
		spSCCard.SetObjectID(lCardID);

		// Open the card data source		
		IXPPropertyBag spPropertyBag = PortalObjectsFactory.CreatePropertyBag();
		// XML page properties go into the bag first and the XML text is kept on the card.
		ReadCardXML(lCardID, spPropertyBag, spCard);
		// Row columns are written afterward, so for a shared key the row value replaces the XML
		// one.
		ReadCardRow(lCardID, spPropertyBag);

		// Zero access fails after the reads, so both reads run even for a card the user cannot
		// see.
		if (0 == nAccessLevel)
			ThrowException("Card not found or Current User does not have permission to access this card.", -2147024891);
		// Level 1 allows reading only, so a locked open is refused.
		if (1 == nAccessLevel && bLockOnOpen)
				ThrowException("Card cannot be open in Locked mode as Current User does not have write access to it.", -2147024891);

		IPTPersist spPersistCard= (IPTPersist) spCard;
		// The card loads its state from the combined bag.
		spPersistCard.Load(spPropertyBag);

		// The lock is taken only after a successful load.
		if (bLockOnOpen) {
			PTCatalogCommon.LockAndVerify(spSCCard);
		}
		return spCard;
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.OpenCard",
		  		 	   "lCardID",new Integer(lCardID),
		  		 	   "bLockOnOpen",new Boolean(bLockOnOpen)
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}

}

public IPTFolder OpenFolder(int lFolderID, boolean bLockOnOpen){
	try
	{
		// Open the folder data source
		IXPPropertyBag spPropertyBag = PortalObjectsFactory.CreatePropertyBag();
		// Reads the folder's columns and its highest access level for the current user; with no
		// access only AccessLevel 0 is written.
		ReadFolderRow(lFolderID, spPropertyBag);
		// ReadFolderRow writes AccessLevel on every path, so this read finds a value.
		int lAccessLevel = spPropertyBag.ReadAsInt ("AccessLevel");

		// Zero covers both a missing folder and a folder the user cannot reach.
		if (0 == lAccessLevel) {
			ThrowException(Global.ReplaceTokens("Folder with id {0} either does not exist or you do not have access to it.", lFolderID), -2147024891);
		}

		// Locking needs write access (7); the name and ID are read from the bag for the error
		// text.
		if (lAccessLevel < 7 && bLockOnOpen) {
			String bstrName=spPropertyBag.ReadAsString("Name");
			int lObjID=spPropertyBag.ReadAsInt("ObjectID");
			
			ThrowException(Global.ReplaceTokens("OpenFolder in locked mode failed because the current user does not have Write access to folder {0} (objectID = {1})",bstrName,lObjID), -2147024891);
		}
		// The folder object is created with the resolved access level and no ACL.
		PTFolder pFolder = CreateBlankFolder(this,  lAccessLevel, null, 0);
		IPTPersist spPersist = (IPTPersist) pFolder;
		IPTServerContext spSCFolder = (IPTServerContext) spPersist;
		
		spSCFolder.SetObjectID(lFolderID);

		// The bag still holds AccessLevel and all the columns read for this folder.
		spPersist.Load(spPropertyBag);

		// The lock is taken after the load, so a failed lock leaves nothing half-locked here.
		if (bLockOnOpen) {
			PTCatalogCommon.LockAndVerify(spSCFolder);
		}
		
		return pFolder;
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.OpenFolder",
		  		 	   "lFolderID",new Integer(lFolderID),
		  		 	   "bLockOnOpen",new Boolean(bLockOnOpen)
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}
}

public IPTFolder OpenFolderByPath( String bstrFolderPath,
		boolean 	bLockOnOpen)
{
	try
	{
		// Get the folder id from the folder path
		int lFolderID = FolderIDFromPath(bstrFolderPath);
		
		// The path is resolved to an ID first, so path errors and access errors come from
		// different steps.
		return OpenFolder(lFolderID, bLockOnOpen);
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.OpenFolderByPath",
		  		 	   "bstrFolderPath",bstrFolderPath,
		  		 	   "bLockOnOpen",new Boolean(bLockOnOpen)
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}
}
public boolean QueryCardIsVisible( int 	nCardID) {
	try
	{
		// Passing false means a missing access row returns 0 instead of asserting.
		int nAccessLevel = QueryCardAccessInternal(nCardID, false);
		return (nAccessLevel != 0);
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.QueryCardIsVisible",
		  		 	   "nCardID",new Integer(nCardID)
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}
}
public int QueryCardAccess( int 	nCardID)
{
	try
	{
		// Passing true asserts when the access query returns no row.
		return QueryCardAccessInternal(nCardID, true);
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.QueryCardAccess",
		  		 	   "nCardID",new Integer(nCardID)
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}
}

private int QueryCardAccessInternal(int nCardID, boolean bThrowException)
{
	// The result stays 0 unless a level is found below.
	int pnAccessLevel = 0;

	// Check if user is in portal administrators group
	if (PTUser.IsUserInGroupHierarchical(m_InternalSession,
			m_InternalSession.GetSessionInfo().GetCurrentUserID(),
			1))
	{
		// The user is an administrator, check if the card really exists.
		if (IsExistentObject(18, nCardID))
			pnAccessLevel = 15;
		else
			pnAccessLevel = 0;
		return pnAccessLevel;
	}


	// The user is not an administrator, run the SELECT_MAX_ACCESS_LEVEL query
	int lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
	// Non-members of group 1 get the maximum access level the query finds for the card.
	String strQuery = DirPkgSQL.GetQuery("SELECT_MAX_ACCESS_LEVEL");
	IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);
	// The card ID is bound first and the user ID twice after it, for the two places the query uses
	// it.
	spCursor.SetInt(0, nCardID);
	spCursor.SetInt(1, lUserID);
	spCursor.SetInt(2, lUserID);
	IOKDBResultSet  results = spCursor.Open(1);

	// An empty result and a NULL AccessLevel both give 0.
	if (!results.IsEmpty())
	{
		// A null AccessLevel is treated as no access
		IOKDBRow spRow = results.GetRow(0);
		// Read as Object so that NULL can be told apart from a number.
		Object vAccessLevel = spRow.GetColumn("AccessLevel");
		if (null == vAccessLevel)
	    	pnAccessLevel = 0;
		else
			pnAccessLevel = XPConvert.ToInteger(vAccessLevel);
	}
	else
	{
		// Only QueryCardAccess asserts here; QueryCardIsVisible accepts the empty result.
		if (bThrowException)
			OpenCode.Assert(false);
		pnAccessLevel = 0;
	}

	return pnAccessLevel;
}

public IPTQueryResult QueryCardPaths(
		int 		nCardID,
		boolean 	bShowUnapproved,
		boolean 	bShowAllUnapproved)
{
	try
	{
		// Wraps the single card for the array overload.
		int[] vsaCardIDs = {nCardID};
		return QueryCardPaths(vsaCardIDs, bShowUnapproved, bShowAllUnapproved);
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.QueryCardPaths",
		  		 	   "nCardID",new Integer(nCardID),
		  		 	   "bShowUnapproved",new Boolean(bShowUnapproved),
		  		 	   "bShowAllUnapproved",new Boolean(bShowAllUnapproved)
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}

}

public IPTQueryResult QueryCardPaths(
		int[] vsaCardIDs,
		boolean 	bShowUnapproved,
		boolean 	bShowAllUnapproved)
{
	try
	{
		// Accepts 1 to 255 IDs because each ID becomes its own bound parameter.
		int nIDs = vsaCardIDs.length;

		if (0 == nIDs || 255 < nIDs)
			ThrowException("Catalog::QueryCardPaths: Maximum number of items in this query is 255. " + nIDs + " items specified", -2147024809);

		// Four tokens follow: an extra FROM table, the card placeholders, an approval filter and a
		// group access filter.
		String strQuery = DirPkgSQL.GetQuery("SELECT_CARD_PARENT_FOLDER_PATHS");
		String strSQL;
		// Three modes: only approved rows (state 2), every row, or every row limited to folders
		// where one of the user's groups holds level 15.
		if (!bShowUnapproved)
		{
			// show approved cards only
			String[] objects={"", Global.CommaSeparatedParamList(nIDs),
					" AND fc.CardState = 2" ,""
			};
			strSQL = Global.ReplaceTokens(strQuery, objects);
		}
		else if (bShowAllUnapproved)
		{
			// show unapproved cards
			String[] objects={ "",
					Global.CommaSeparatedParamList(nIDs), "", "" };
			strSQL = Global.ReplaceTokens(strQuery, objects);
		}
		else
		{
			// show unapproved cards owned by the user or their group
			String[] objects={
					", PTUserGroups ug",
					Global.CommaSeparatedParamList(nIDs),
					"",
					" AND fs.AccessLevel >= 15 AND fs.GroupID = ug.ObjectID"
			};
			// The third mode adds PTUserGroups to the FROM clause and requires fs.AccessLevel >=
			// 15 for one of the user's groups.
			strSQL = Global.ReplaceTokens(strQuery, objects);
		}

		// The same parameter layout serves all three modes, since only the tokens differ.
		IOKDBCursor spCursor = m_InternalSession.CreateCursor(strSQL);
		int userid = m_InternalSession.GetSessionInfo().GetCurrentUserID();
		int i;
		// Card IDs fill positions 0..nIDs-1.
		for (i = 0; i < nIDs; i++)
			spCursor.SetInt(i, vsaCardIDs[i]);
		// The user ID follows twice; after these two lines i is nIDs + 2.
		spCursor.SetInt(i++, userid);
		spCursor.SetInt(i++, userid);
		IOKDBResultSet results = spCursor.Open(-1);
		// Column-major result: saResults[column][row].
		Object[][] saResults = Global.InvertToPortalResultSet(results);

		// Filter out duplicate rows returned by the query.
		if (!results.IsEmpty())
		{
			// Rows to keep, by index; the first row is always kept.
			XPArrayList arRowNums = new XPArrayList();

			int nRows = saResults[0].length;

			// Note: This works based on the assumption that the rows
			// with duplicate entries for the same card ID are adjacent.

			arRowNums.Add(new Integer(0));
			// A row is dropped when it repeats the card (column 0) and folder (column 2) of the
			// row just before it. For rows (5,10), (5,10), (5,11) rows 0 and 2 are kept.
			for (i = 1; i < nRows; i++)
			{
				int cardid = XPConvert.ToInteger(saResults[0][i]);
				int fldrid = XPConvert.ToInteger(saResults[2][i]);
				int prevcardid = XPConvert.ToInteger(saResults[0][i - 1]);
				int prevfldrid = XPConvert.ToInteger(saResults[2][i - 1]);

				// Only adjacent repeats are caught, so the query's order must group equal pairs
				// together.
				if (!(cardid == prevcardid && fldrid == prevfldrid))
				{
					arRowNums.Add(new Integer(i));
				}
			}

			int columns = saResults.length;

			// The kept rows are copied into a new array of the same column count.
			Object[][] saNoDupes = new  Object[columns][arRowNums.GetSize()];
			for (i = 0; i < arRowNums.GetSize(); i++)
			{
				int rownum = XPConvert.ToInteger((Object) arRowNums.GetElement(i));
				for (int j = 0; j < columns; j++)
				{
					Object v = saResults[j][rownum];
					saNoDupes[j][i] = v;
				}
			}
			saResults = saNoDupes;
		}

		// 32 labels: ObjectID, CardApprovalState, ParentFolderID, 131072 (FolderLevel in the
		// folder schema), then one Path label (65536) for each of the 28 name levels.
		int[] arPropIDs = new int[32];
		int pidAddr = 0;

		// pidAddr advances once per label and reaches 32 after the loop.
		arPropIDs[pidAddr++] = 1;
		arPropIDs[pidAddr++] = 8388608;
		arPropIDs[pidAddr++] = 1073741824;
		arPropIDs[pidAddr++] = 131072;

		// One Path label per NameAtLevel column, 28 in all.
		for (i = 0; i < 28; i++)
			arPropIDs[pidAddr++] = 65536;

		IPTQueryResult spQR = new PTQueryResult(arPropIDs, saResults);
		return spQR;
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.QueryCardPaths",
		  		 	   "vsaCardIDs",vsaCardIDs,
		  		 	   "bShowUnapproved",new Boolean(bShowUnapproved),
		  		 	   "bShowAllUnapproved",new Boolean(bShowAllUnapproved)
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}

}

public IPTQueryResult QueryCards(
		int		nQueryByClassID,
		int		lQueryByObjectID,
		boolean 	bShowUnapproved,
		boolean 	bShowAllUnapproved,
		int		lPropIDMask,
		Object		vOrderBy,
		int		lSkipRows,
		int		lMaxRows,
		Object[][] vQueryFilter)
{
	try
	{
		// Converts the order-by value to an int and delegates.
		return QueryCards(nQueryByClassID, lQueryByObjectID, bShowUnapproved, bShowAllUnapproved, lPropIDMask, XPConvert.ToInteger(vOrderBy), lSkipRows, lMaxRows, vQueryFilter);
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.QueryCards",
		  		 	   "nQueryByClassID",new Integer(nQueryByClassID),
		  		 	   "lQueryByObjectID",new Integer(lQueryByObjectID),
		  		 	   "bShowUnapproved",new Boolean(bShowUnapproved),
		  		 	   "bShowAllUnapproved",new Boolean(bShowAllUnapproved),
		  		 	   "lPropIDMask",new Integer(lPropIDMask),
		  		 	   "vOrderBy",vOrderBy,
		  		 	   "lSkipRows",new Integer(lSkipRows),
		  		 	   "lMaxRows",new Integer(lMaxRows),
		  		 	   "vQueryFilter",vQueryFilter
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}
}


public IPTQueryResult QueryCards(
		int 		nQueryByClassID,
		int 		lQueryByObjectID,
		boolean 	bShowUnapproved,
		boolean 	bShowAllUnapproved,
		int 		lPropIDMask,
		int 		vOrderBy,
		int 		lSkipRows,
		int 		lMaxRows,
		Object[][]  vQueryFilter)
{
	try
	{
		XPStringBuilder strOrderByBuilder= new XPStringBuilder();
		// Default 0 adds no second sort. A vOrderBy matching a card property adds its ORDER BY and
		// returns its bit.
		int lPropIDOrderBy = GetOrderBy(GetCardSchema(), new Integer(vOrderBy), 0, strOrderByBuilder);
		// The order-by column must be selected, so its bit joins the mask.
		lPropIDMask |= lPropIDOrderBy;
		String strOrderBy = strOrderByBuilder.ToString();

		// always get the ID property and always exclude the size property
		lPropIDMask |= 1;
		// Bit 1 (ObjectID) is always selected and bit 0x400 (1024, the UUID entry in
		// GetCardSchema) is always removed.
		lPropIDMask &= ~0x400;

		XPArrayList arPropIDs = new XPArrayList();
		XPArrayList arColumns = new XPArrayList();
		
		// Turns the mask into column texts and matching property IDs.
		PTFolder.ParsePropIDMask(false, lPropIDMask, arColumns, arPropIDs, true, false);

		// At least ObjectID is there, since bit 1 was forced on.
		OpenCode.Assert(arColumns.GetSize() > 0);

		XPStringBuilder sbColumns= new XPStringBuilder();
		sbColumns.Append(XPConvert.ToString((Object) arColumns.GetElement(0)));
		
		int nColumns = arColumns.GetSize();
		for (int i = 1; i < nColumns; i++)
			sbColumns.Append(", ").Append(XPConvert.ToString((Object) arColumns.GetElement(i)));

		// Map the query-by class to the card column it relates to
		String strColumn="";
		// The class picks the card column compared with lQueryByObjectID: 35 DataSourceID, 37
		// DocumentTypeID, 38 CrawlerID. Any other class only asserts and leaves the column empty.
		switch(nQueryByClassID)
		{
			case 35:
				strColumn = "DataSourceID";
				break;
			case 37:
				strColumn = "DocumentTypeID";
				break;
			case 38:
				strColumn = "CrawlerID";
				break;
			default:
				OpenCode.Assert(false);
				break;
		}

		// Parse the query filter on cards and generate ADO parameters
		XPArrayList arADOParams = new XPArrayList();
		XPStringBuilder strWhereParsed = new XPStringBuilder();
		// Filter values go into arADOParams in clause order, bound after the three fixed
		// parameters.
		PTCatalog.ParseQueryFilter(PTCatalog.GetCardSchema(), vQueryFilter, arADOParams, strWhereParsed);
		String strWhere;
		// The filter text is prefixed with AND only when there is a clause.
		if (0 == strWhereParsed.GetLength())
			strWhere = "";
		else
			strWhere = "AND " + strWhereParsed.ToString();

		// Seven tokens fill QUERY_CARDS; the three modes differ in the FROM, state and join
		// tokens.
		String strQuery = DirPkgSQL.GetQuery("QUERY_CARDS");
		String strSQL;
		if (!bShowUnapproved)
		{
			// show approved cards only
			String[] objects={sbColumns.ToString(),
					"", 	// from 
					strColumn,
					"AND fc.CardState = 2" ,
					"", // join 
					strWhere, // where
					strOrderBy // order by
			};
			strSQL = Global.ReplaceTokens(strQuery, objects);
		}
		else if (bShowAllUnapproved)
		{
			// show unapproved cards
			String[] objects={sbColumns.ToString(),
					"", 	// from clause
					strColumn,
					"",		// state check in where clause
					"",		// joins
					strWhere,
					strOrderBy
			};
			strSQL = Global.ReplaceTokens(strQuery, objects);
		}
		else
		{
			// show unapproved cards owned by the user or their group
			String[] objects={
					sbColumns.ToString(),
					", PTUserGroups ug", 	// from clause
					strColumn,
					"",			// state check in where clause
					" AND fs.AccessLevel >= 15 AND fs.GroupID = ug.ObjectID", // joins
					strWhere,	// where clause
					strOrderBy 	// order by
			};
			strSQL = Global.ReplaceTokens(strQuery, objects);
		}

		// The three fixed parameters: the object compared with strColumn, then the user ID twice.
		int lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
		IOKDBCursor spCursor = m_InternalSession.CreateCursor(strSQL);
		// Positions 0 to 2 are fixed, so filter parameters start at 3.
		spCursor.SetInt(0, lQueryByObjectID);
		spCursor.SetInt(1, lUserID);
		spCursor.SetInt(2, lUserID);
		// Add the ado command parameters 
		for (int j = 0; j < arADOParams.GetSize(); j++)
			Global.AddParameterToCursor(spCursor, arADOParams.GetElement(j), j + 3);

		// lMaxRows and lSkipRows page the result.
		IOKDBResultSet 	results = spCursor.Open(lMaxRows, lSkipRows);
		

		// The property ID list is turned into an int array to label the columns.
		IPTQueryResult spQR = new PTQueryResult(Global.ConvertToIntArray(arPropIDs),
				Global.InvertToPortalResultSet(results));
		return spQR;
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.QueryCards",
		  		 	   "nQueryByClassID",new Integer(nQueryByClassID),
		  		 	   "lQueryByObjectID",new Integer(lQueryByObjectID),
		  		 	   "bShowUnapproved",new Boolean(bShowUnapproved),
		  		 	   "bShowAllUnapproved",new Boolean(bShowAllUnapproved),
		  		 	   "lPropIDMask",new Integer(lPropIDMask),
		  		 	   "vOrderBy",new Integer(vOrderBy),
		  		 	   "lSkipRows",new Integer(lSkipRows),
		  		 	   "lMaxRows",new Integer(lMaxRows),
		  		 	   "vQueryFilter",vQueryFilter
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}
}



public IPTQueryResult QueryFolderPaths(
		int 	lFolderID)
{
	try
	{
		// Wraps one folder for the array overload.
		int[] temp = { lFolderID } ;
		return QueryFolderPaths(temp);
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.QueryFolderPaths",
		  		 	   "lFolderID",new Integer(lFolderID)
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}

}



/* QueryFolderPaths - gets the path for the given folder list */
public IPTQueryResult QueryFolderPaths(
		int[] arFolderObjIDs) {
	try{
	int nIDs = arFolderObjIDs.length;

	// 1 to 255 IDs, each bound separately.
	if (0 == nIDs || 255 < nIDs)
		ThrowException("Catalog::QueryFolderPaths: Maximum number of items in this query is 255. " + nIDs + " items specified", -2147024809);

	// Lists all 28 NameAtLevel columns, because path depth is limited to 28.
	XPStringBuilder sbPathColumns = new XPStringBuilder("fp.NameAtLevel1");
	for (int index = 2; index <= 28; index++)
		sbPathColumns.Append(", fp.NameAtLevel").Append(index);

	// Tokens: the path column list and one placeholder per folder.
	String strQuery = DirPkgSQL.GetQuery("SELECT_FOLDER_PATHS");
	String strSQL = Global.ReplaceTokens(strQuery, sbPathColumns.ToString(), Global.CommaSeparatedParamList(nIDs));

	int lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
	IOKDBCursor spCursor = m_InternalSession.CreateCursor(strSQL);

	int i;
	// Folder IDs are bound first, then the user ID.
	for (i = 0; i < nIDs; i++)
		spCursor.SetInt(i, arFolderObjIDs[i]);
	// After the loop i equals nIDs, so the user ID follows the last folder.
	spCursor.SetInt(i, lUserID);

	IOKDBResultSet results = spCursor.Open(-1);

	// 30 labels: ObjectID, FolderLevel (131072), then 28 Path labels.
	int[] arPropIDs = new int[30];
	arPropIDs[0] = 1;
	arPropIDs[1] = 131072;
	for (i = 0; i < 28; i++)
		arPropIDs[2 + i] = 65536;

	IPTQueryResult spQR = new PTQueryResult(arPropIDs,	Global.InvertToPortalResultSet(results));
	return spQR;
	}catch(Exception exc){
		String message=Global.DescribeFuncForError(exc,
				new Object[] 
		   		     {"PTCatalog.QueryFolderPaths",
		  		 	   "arFolderObjIDs",arFolderObjIDs
		             });
		logger.Warn(exc,message);
		throw XPException.GetInstance(message,exc);
	}
}


	public IPTQueryResult QueryFoldersByFilter(int nFilterID) {
		try {
			// Build the list of path name columns.
			XPStringBuilder sbPathColumns = null;

			// The 28 path columns again, selected from the fp table.
			sbPathColumns = new XPStringBuilder("fp.NameAtLevel1");
			for( int i=2; i<=28; ++i){
				sbPathColumns.Append(", fp.NameAtLevel").Append( i );
			}

			// Execute a query that selects the folders from the DB.
			String strQuery = DirPkgSQL.GetQuery("QUERY_FOLDERS_BY_FILTER");

			// Only the column list is substituted; the filter ID and user are bound.
			String bstrSQL = Global.ReplaceTokens( strQuery, sbPathColumns.ToString() );

			IOKDBCursor spCursor = m_InternalSession.CreateCursor( bstrSQL );
			// Binds the filter ID, then the user ID.
			spCursor.SetInt( 0, nFilterID );
			spCursor.SetInt( 1, m_InternalSession.GetSessionInfo().GetCurrentUserID() );
			IOKDBResultSet results = spCursor.Open( -1 );

			Object[][] portalResults = Global.InvertToPortalResultSet( results );

			// Labels: ObjectID, Name, Description, IsLocalized, then 28 Path labels (32 in all).
			int[] arPropIDs = new int[32];
			arPropIDs[0] = 1;
			arPropIDs[1] = 16;
			arPropIDs[2] = 32;
			arPropIDs[3] = 8;
			for (int i=0; i<28; ++i)
				arPropIDs[4+i]=65536;

			// Class 17 and column positions 0, 3, 1 and 2, which by arPropIDs hold ObjectID,
			// IsLocalized, Name and Description.
			PTLocalizedStrings.LocalizeColumnInArray(portalResults,
					17,
					0,
					3,
					1,
					2,
					m_InternalSession
			);

			// Create a query result object.
			IPTQueryResult spQR  = (IPTQueryResult) new PTQueryResult(arPropIDs, portalResults);
			return spQR;
		}
		catch(Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					new Object[] {
					"PTCatalog.QueryFoldersByFilter", 
					"nFilterID", new Integer(nFilterID)});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public IPTQueryResult QueryParentFolderIDs(int nFolderID){
		try {
			// Validate the folder ID.
			if( nFolderID <= 0 ) {
				// Non-positive IDs are refused before any query runs.
				ThrowException("Invalid Folder ID.", -2147024809);
			}

			// Selects IDAtLevel1..IDAtLevel28 from the fip table.
			XPStringBuilder sbPathColumns = new XPStringBuilder("fip.IDAtLevel1");
			for( int i=2; i<=28; ++i){
				sbPathColumns.Append(", fip.IDAtLevel").Append( i );
			}

			// Get the parent folder IDs.
			String strQuery = DirPkgSQL.GetQuery("QUERY_PARENT_FOLDERIDS");
			// The folder and the user are bound; an inaccessible folder returns no row.
			String bstrSQL = Global.ReplaceTokens( strQuery, sbPathColumns.ToString() );
			IOKDBCursor spCursor = m_InternalSession.CreateCursor( bstrSQL );
			spCursor.SetInt( 0, nFolderID );
			spCursor.SetInt( 1, m_InternalSession.GetSessionInfo().GetCurrentUserID() );
			// At most one row is read.
			IOKDBResultSet results = spCursor.Open(1);

			// A missing row means the folder does not exist or the user cannot reach it.
			if( results.IsEmpty() ) {
				ThrowException("Folder not found or access denied.", -2147467259);
			}
			IOKDBRow spRow = results.GetRow( 0 );
			XPArrayList arParentFolderIDs = new XPArrayList();
			// Reads columns in order until the first NULL. Because a folder's own ID is stored at
			// its level, the result ends with the folder itself; folder 130 at level 3 under 1 and
			// 120 gives 1,120,130.
			boolean bDone = false;
			// Collect the IDs up to the first empty level.
			for( int i=0; !bDone && i<28; ++i){
				// Column i is read by position; the query's first 28 columns must be the ID
				// levels.
				Object oFolderID = spRow.GetColumn(i);
				if ( null == oFolderID )
					bDone = true;
				else
					arParentFolderIDs.Add(oFolderID);
			}
			// One column with one row per ancestor level.
			Object[][] saOut = new Object[1][arParentFolderIDs.GetSize()];
			for(int i=0;i<arParentFolderIDs.GetSize();++i){
				Object oFolderID = arParentFolderIDs.GetElement(i);
				saOut[0][i]=oFolderID;
			}
			// The only column is labelled ObjectID (1).
			int[] arPropIDs = new int[1];
			arPropIDs[0]=1;
			IPTQueryResult spQR  = (IPTQueryResult) new PTQueryResult(arPropIDs, saOut);
			return spQR;
		}
		catch(Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					new Object[] {
					"PTCatalog.QueryParentFolderIDs", 
					"nFolderID", new Integer(nFolderID)});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}

	}

	public IPTQueryResult QueryUnapprovedCards(
			int lClassID,
			int lObjectID,
			boolean bShowAll,
			int lPropIDMask,
			Object vOrderBy,
			int lSkipRows,
			int lMaxRows,
			Object[][] vQueryFilter){
		try {
			// handle orderby
	        // (orderby is handled separately from lPropIDMask, since we don't
	        //    want the search results to be degraded by the orderby property)
	        XPStringBuilder strOrderByBuilder = new XPStringBuilder();
	        // The default of 0 adds no secondary ordering.
	        int lPropIDOrderBy = GetOrderBy( GetCardSchema(),
	                        vOrderBy,
	                        0, // default
	                        strOrderByBuilder);
	        // The order-by property must also be selected.
	        lPropIDMask |= lPropIDOrderBy;
	        String strOrderBy = strOrderByBuilder.ToString();
	        
	        // always return doc ID for later use. this ensures query is valid
	        lPropIDMask |= 1;
	        
	        XPArrayList arPropIDs = new XPArrayList();
	        XPArrayList arColumns = new XPArrayList();
	        // Unlike QueryCards, the UUID bit 0x400 is not cleared here.
	        PTFolder.ParsePropIDMask(false, lPropIDMask, arColumns, arPropIDs, true, false);
	        OpenCode.Assert(arColumns.GetSize() > 0);
	        
	        XPStringBuilder sbColumns = new XPStringBuilder();
	        sbColumns.Append(XPConvert.ToString((Object) arColumns.GetElement( 0 ) ) );
	        int nColumns = arColumns.GetSize();
	        for ( int i=1; i<nColumns; i++ )
				  sbColumns.Append(", ").Append((Object) arColumns.GetElement( i ) );

	        String strColumn = "";
			// Same class-to-column mapping as QueryCards; unsupported classes only assert.
			switch(lClassID)
			{
			case 35:
				strColumn = "DataSourceID";
				break;
			case 37:
				strColumn = "DocumentTypeID";
				break;
			case 38:
				strColumn = "CrawlerID";
				break;				
			default:
				OpenCode.Assert(false);
			}
		
			// Bind ADO params for filter and perform the query.
			XPArrayList arADOParams = new XPArrayList(); // Contains ADO Parameter objects.
			XPStringBuilder strWhereParsed = new XPStringBuilder();  
			// Filter parameters are bound from position 3.
			ParseQueryFilter(GetCardSchema(), vQueryFilter, arADOParams, strWhereParsed);
	        String strWhere;
	        if( 0 == strWhereParsed.GetLength() ) {
	        	strWhere = "";
	        }
	        else {
	        	strWhere = "AND " + strWhereParsed.ToString();
	        }
			String strSQL;
	        // bShowAll drops the group join, so unapproved cards of every folder are returned.
	        if( bShowAll ) {
	        	// Tokens: columns, extra FROM, class column, the state value 1 as text, join
	        	// clause, filter and ORDER BY.
	        	String[] objects = {sbColumns.ToString(),"", strColumn, XPConvert.ToString(1), "", strWhere,	strOrderBy };
				strSQL = Global.ReplaceTokens( DirPkgSQL.GetQuery("SELECT_UNAPPROVED_CARDS"), objects );
	        }
	        else {
	        	// Otherwise only folders where one of the user's groups holds level 15 are
	        	// searched.
	        	String[] objects = {sbColumns.ToString(), ", PTUserGroups ug", strColumn, XPConvert.ToString(1), " AND fs.AccessLevel >= 15" + 
							" AND fs.GroupID = ug.ObjectID", strWhere, strOrderBy };
				strSQL = Global.ReplaceTokens( DirPkgSQL.GetQuery("SELECT_UNAPPROVED_CARDS"), objects );
	        }						  
			
	        int lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
			
	        IOKDBCursor spCursor = m_InternalSession.CreateCursor( strSQL );
			// Binds the object, then the user twice, the same layout as QueryCards.
			spCursor.SetInt( 0, lObjectID );
			spCursor.SetInt( 1, lUserID );
			spCursor.SetInt( 2, lUserID );

			for ( int j=0; j<arADOParams.GetSize(); j++ )
				Global.AddParameterToCursor(spCursor,arADOParams.GetElement(j), j+3);

			// The result is paged by lMaxRows and lSkipRows.
			IOKDBResultSet results = spCursor.Open(lMaxRows, lSkipRows);
			
	        IPTQueryResult spQR  = (IPTQueryResult) new PTQueryResult(Global.ConvertToIntArray(arPropIDs), Global.InvertToPortalResultSet(results));
			return spQR;	        
		}
		catch(Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					new Object[] {
					"PTCatalog.QueryUnapprovedCards", 
					"lClassID", new Integer(lClassID),
					"lObjectID", new Integer(lObjectID),
					"bShowAll", new Boolean(bShowAll),
					"lPropIDMask", new Integer(lPropIDMask),
					"vOrderBy", vOrderBy,
					"lSkipRows", new Integer(lSkipRows),
					"lMaxRows", new Integer(lMaxRows),
					"vQueryFilter", vQueryFilter});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
		
	}
	
	public IPTQueryResult QueryUnapprovedCards(
			int lClassID,
			int lObjectID,
			boolean bShowAll,
			int lPropIDMask,
			int vOrderBy,
			int lSkipRows,
			int lMaxRows,
			Object[][] vQueryFilter) {
		try {
			// Boxes the order-by value so the Object overload can do the work.
			Object oOrderBy = (Object)new Integer(vOrderBy);
			return QueryUnapprovedCards(lClassID,
					lObjectID,
					bShowAll,
					lPropIDMask,
					oOrderBy,
					lSkipRows,
					lMaxRows,
					vQueryFilter);
		}
		catch(Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					new Object[] {
					"PTCatalog.QueryUnapprovedCards", 
					"lClassID", new Integer(lClassID),
					"lObjectID", new Integer(lObjectID),
					"bShowAll", new Boolean(bShowAll),
					"lPropIDMask", new Integer(lPropIDMask),
					"vOrderBy", new Integer(vOrderBy),
					"lSkipRows", new Integer(lSkipRows),
					"lMaxRows", new Integer(lMaxRows),
					"vQueryFilter", vQueryFilter});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}
	
	public IPTQueryResult QueryUnapprovedCardsByBranch(
			int lFolderID,
			boolean bShowAll,
			int lPropIDMask,
			Object vOrderBy,
			int lSkipRows,
			int lMaxRows,
			Object[][] vQueryFilter) {
		try {
	        XPArrayList arPropIDs = new XPArrayList();
	        XPArrayList arColumns = new XPArrayList();
	        
			// handle orderby
	        // (orderby is handled separately from lPropIDMask, since we don't
	        //    want the search results to be degraded by the orderby property)
	        XPStringBuilder strOrderByBuilder = new XPStringBuilder(); // Contains the ORDER BY  clause.
	        // Order-by is handled before the mask is turned into columns, as in the other query
	        // methods.
	        int lPropIDOrderBy = GetOrderBy( GetCardSchema(),
	                vOrderBy,
	                0, // default
	                strOrderByBuilder );
	        lPropIDMask |= lPropIDOrderBy;
	        String strOrderBy = strOrderByBuilder.ToString();
	        // With no requested order, results are sorted by folder and then card, and both bits
	        // join the mask.
	        if ( 0 == strOrderBy.length() ) { // default
	            strOrderBy =  " ORDER BY fc.FolderID ASC, c.ObjectID ASC";
	            // 0x40000001 sets ParentFolderID (1073741824) and ObjectID (1).
	            lPropIDMask |= 0x40000001;
	        }
	        
	        XPStringBuilder sbColumns = new XPStringBuilder();
	        // 0x40800000 tests ParentFolderID or CardApprovalState. Either one puts fc.FolderID
	        // first, and the ParentFolderID bit is cleared so ParsePropIDMask does not add it
	        // again.
	        if( 0 != (lPropIDMask & 0x40800000) ) {
	            // the folder ID column is selected here rather than from the mask
	            lPropIDMask &= 0xbfffffff;
	            // The label is added first too, so labels and columns stay aligned.
	            sbColumns.Append( "fc.FolderID, " );
	            // The label for fc.FolderID; ParsePropIDMask appends the remaining labels after
	            // it.
	            arPropIDs.Add( new Integer( 1073741824 ) );
	        }
	         
	        // always return doc ID for later use. this ensures query is valid
	        lPropIDMask |= 1;
	        
	        // The array arColumns must be filled after the folder ID check above.
	        PTFolder.ParsePropIDMask(false, lPropIDMask, arColumns, arPropIDs, false, false );
	        
			// At least ObjectID is present here.
			int nColumns = arColumns.GetSize();
	        OpenCode.Assert( nColumns >= 1 );
			sbColumns.Append( (Object) arColumns.GetElement( 0 ) );

			for ( int i=1; i<nColumns; i++ )
				sbColumns.Append(", ").Append( (Object) arColumns.GetElement( i ) );

			// Bind ADO params for filter and perform the query.
	        XPArrayList arADOParams = new XPArrayList(); // Contains ADO Parameter objects.
			XPStringBuilder strWhereParsed = new XPStringBuilder();  
	        ParseQueryFilter(GetCardSchema(), vQueryFilter, arADOParams, strWhereParsed);
	        String strWhere;
	        if( 0 == strWhereParsed.GetLength() ) {
	        	strWhere = "";
	        }
	        else {
	        	strWhere = "AND " + strWhereParsed.ToString();
	        }
	        
	        String strSQL;
	        
	        if ( bShowAll ) {
	        	// The folder level goes in as text, letting the branch query compare the matching
	        	// IDAtLevel column.
	        	String[] objects = {sbColumns.ToString(),
	        			"",
	        			XPConvert.ToString(GetFolderLevel(lFolderID)),"",
	        			XPConvert.ToString(1), 
	        			strWhere, strOrderBy };
				strSQL = Global.ReplaceTokens( DirPkgSQL.GetQuery("SELECT_UNAPPROVED_BRANCH"), objects );
	        }
	        else { 
	        	// The non-show-all variant adds the group table and the level-15 requirement, in a
	        	// token order different from QueryUnapprovedCards.
	        	String[] objects = { sbColumns.ToString(), 
	        			", PTUserGroups ug", 
	        			XPConvert.ToString(GetFolderLevel(lFolderID)), " AND fs.AccessLevel >= 15 AND fs.GroupID = ug.ObjectID", 
						XPConvert.ToString(1), 
						strWhere, strOrderBy };
				strSQL = Global.ReplaceTokens( DirPkgSQL.GetQuery("SELECT_UNAPPROVED_BRANCH"), objects );
	        }

			int lUserID = 0;

			lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
		
			// Branch queries get the 90-second cursor timeout.
			IOKDBCursor spCursor = m_InternalSession.CreateCursor( strSQL, 90 );
			spCursor.SetInt( 0, lFolderID );
			spCursor.SetInt( 1, lUserID );
			spCursor.SetInt( 2, lUserID );

			for ( int j=0; j<arADOParams.GetSize(); j++ ) {
				Global.AddParameterToCursor(spCursor,arADOParams.GetElement(j), j+3);
			}
			
			IOKDBResultSet results = spCursor.Open(lMaxRows,lSkipRows);
			
	        IPTQueryResult spQR = (IPTQueryResult) new PTQueryResult(Global.ConvertToIntArray(arPropIDs), Global.InvertToPortalResultSet(results));
			return spQR;
		}
		catch(Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					new Object[] {
					"PTCatalog.QueryUnapprovedCardsByBranch", 
					"lFolderID", new Integer(lFolderID),
					"bShowAll", new Boolean(bShowAll),
					"lPropIDMask", new Integer(lPropIDMask),
					"vOrderBy", vOrderBy,
					"lSkipRows", new Integer(lSkipRows),
					"lMaxRows", new Integer(lMaxRows),
					"vQueryFilter", vQueryFilter});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}


	public IPTQueryResult QueryUnapprovedCardsByBranch(
			int lFolderID,
			boolean bShowAll,
			int lPropIDMask,
			int vOrderBy,
			int lSkipRows,
			int lMaxRows,
			Object[][] vQueryFilter){
		try {
			// Boxes the order-by value and delegates.
			Object oOrderBy = (Object)new Integer(vOrderBy);
			return QueryUnapprovedCardsByBranch(lFolderID,
					bShowAll,
					lPropIDMask,
					oOrderBy,
					lSkipRows,
					lMaxRows,
					vQueryFilter);
		}
		catch(Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					new Object[] {
					"PTCatalog.QueryUnapprovedCardsByBranch", 
					"lFolderID", new Integer(lFolderID),
					"bShowAll", new Boolean(bShowAll),
					"lPropIDMask", new Integer(lPropIDMask),
					"vOrderBy", new Integer(vOrderBy),
					"lSkipRows", new Integer(lSkipRows),
					"lMaxRows", new Integer(lMaxRows),
					"vQueryFilter", vQueryFilter});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}

	public int QueryUnapprovedCardsCount(
			int nQueryByClassID,
			int lQueryByObjectID,
			boolean bShowAll) {
		try {
			int plCount = 0;
			
	        // An unsupported class returns the error code itself as the count instead of throwing,
	        // so callers must tell it apart from a real count.
	        if ( (nQueryByClassID != 35)
		            && (nQueryByClassID != 38)
		            && (nQueryByClassID != 37) ) {
	        	// invalid argument status code
	        	return -2147024809;
	        }
			
	        int lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();

			String strColumn = "";
	        // The same class-to-column mapping as the card queries.
	        switch (nQueryByClassID)
	        {
	        case 35:
	        	strColumn = "DataSourceID";
	        	break;
	        case 38:
	        	strColumn = "CrawlerID";
	        	break;
	        case 37:
	        	 strColumn = "DocumentTypeID";
	        	 break;
			default:
				OpenCode.Assert(false);
			}
	        
	        String strSQL;
	        // Tokens: extra FROM, class column, state 1 as text, join clause.
	        if ( bShowAll ) {
	        	String[] objects = new String[] {"",
	        			strColumn,
	        			XPConvert.ToString(1),
	        			"" };
				strSQL = Global.ReplaceTokens( DirPkgSQL.GetQuery("SELECT_UNAPPROVED_CARDS_COUNT"), objects );
	        }
	        else {
	        	String[] objects = new String[] {", PTUserGroups ug",
	        			strColumn, 
	        			XPConvert.ToString(1), 
	        			" AND fs.AccessLevel >= 15 AND fs.GroupID = ug.ObjectID" };
	        	strSQL = Global.ReplaceTokens( DirPkgSQL.GetQuery("SELECT_UNAPPROVED_CARDS_COUNT"), objects );
	        }

			
			IOKDBCursor spCursor = m_InternalSession.CreateCursor( strSQL );
			// Object first, then the user twice.
			spCursor.SetInt( 0, lQueryByObjectID );
			spCursor.SetInt( 1, lUserID );
			spCursor.SetInt( 2, lUserID );
			
			IOKDBResultSet results = spCursor.Open(1);

			// A count query always returns one row.
			OpenCode.Assert(!results.IsEmpty() );
			IOKDBRow spRow = results.GetRow(0);
			// The count is read from the N column.
			plCount = spRow.GetInt("N");

			return plCount;
		}
		catch(Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					new Object[] {
					"PTCatalog.QueryUnapprovedCardsCount", 
					"nQueryByClassID", new Integer(nQueryByClassID),
					"lQueryByObjectID", new Integer(lQueryByObjectID),
					"bShowAll", new Boolean(bShowAll)});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}
	}
	
	public int QueryUnapprovedCardsCountByBranch(
			int lFolderID,
			boolean bShowAll){
		try {
			int nCount = 0;
			
	        int lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();

	        String strSQL;
	        if ( bShowAll ) {
	        	// The folder level is looked up first and substituted as text.
	        	String[] objects = new String[] { "", 
	        			XPConvert.ToString(GetFolderLevel(lFolderID)), 
	        			"",
	        			XPConvert.ToString(1) };
				strSQL = Global.ReplaceTokens( DirPkgSQL.GetQuery("SELECT_COUNT_UNAPPROVED_BRANCH"), objects );
	        }
	        else {
	        	String[] objects = new String[] { ", PTUserGroups ug", 
	        			XPConvert.ToString(GetFolderLevel(lFolderID)), 
	        			" AND fs.AccessLevel >= 15 AND fs.GroupID = ug.ObjectID", 
	        			XPConvert.ToString(1) };
				strSQL = Global.ReplaceTokens( DirPkgSQL.GetQuery("SELECT_COUNT_UNAPPROVED_BRANCH"), objects );
	        }
		
			// Branch counts get the 90-second timeout.
			IOKDBCursor spCursor = m_InternalSession.CreateCursor( strSQL, 90 ); // 90 seconds
			spCursor.SetInt( 0, lFolderID );
			spCursor.SetInt( 1, lUserID );
			spCursor.SetInt( 2, lUserID );
			
			IOKDBResultSet xpResultSet = spCursor.Open(1);
	        // Exactly one row is expected.
	        OpenCode.Assert( 1 == xpResultSet.GetNumRows() );
			IOKDBRow xpRow = xpResultSet.GetRow(0);
			
			nCount = xpRow.GetInt("N");
			return nCount;
		}
		catch(Exception __exc) {
			String __e = Global.DescribeFuncForError(__exc,
					new Object[] {
					"PTCatalog.QueryUnapprovedCardsCountByBranch", 
					"lFolderID", new Integer(lFolderID),
					"bShowAll", new Boolean(bShowAll)});
			logger.Warn(__exc, __e);
			throw XPException.GetInstance(__e, __exc);
		}

	}

	/**
	 * One cached statement per bShowAll value, each built on first use and shared by every
	 * instance.
	 */
	private static String g_sQueryUnapprovedCardsCountGlobal_ShowAll = "";
	private static String g_sQueryUnapprovedCardsCountGlobal_DoNotShowAll = "";



		/**
		 * Counts unapproved cards across the whole catalog; no object parameter is bound.
		 */
		public int QueryUnapprovedCardsCountGlobal(boolean bShowAll) {
		try
		{
		IOKDBCursor spCursor;

		int lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();

		String strQuery = DirPkgSQL.GetQuery("SELECT_COUNT_UNAPPROVED_GLOBAL");
		
//		for bShowAll == true we do not want to verify the group so it is left out of the query
//		add the group table if we are not showing all
		if (bShowAll)
		{
			// Built once; later calls reuse the cached text.
			if (0 == g_sQueryUnapprovedCardsCountGlobal_ShowAll.length())
			{
				String[] objects = {"", com.lansadex.openfoundation.util.XPConvert.ToString(1), ""};
				g_sQueryUnapprovedCardsCountGlobal_ShowAll = Global.ReplaceTokens(strQuery, objects);
			}
			// The show-all variant has no group join.
			spCursor = ((IOKDBCursor)(m_InternalSession.CreateCursor(g_sQueryUnapprovedCardsCountGlobal_ShowAll)));
		}
		else
			{
				if (0 == g_sQueryUnapprovedCardsCountGlobal_DoNotShowAll.length())
				{
					String[] objects = {", PTUserGroups ug", com.lansadex.openfoundation.util.XPConvert.ToString(1), " AND fs.AccessLevel >= 15 AND fs.GroupID = ug.ObjectID"};
					g_sQueryUnapprovedCardsCountGlobal_DoNotShowAll = Global.ReplaceTokens(strQuery, objects);
				}
				spCursor = ((IOKDBCursor)(m_InternalSession.CreateCursor(g_sQueryUnapprovedCardsCountGlobal_DoNotShowAll)));
			}
		// Only the user ID is bound, twice.
		spCursor.SetInt(0, lUserID );
		spCursor.SetInt(1, lUserID );
		IOKDBResultSet xpResultSet = null;
		xpResultSet = spCursor.Open(1);
		if (null == xpResultSet)
		{
		com.lansadex.openkernel.util.OpenCode.Assert(false);
		}

		// Exactly one row is expected.
		com.lansadex.openkernel.util.OpenCode.Assert(1 == xpResultSet.GetNumRows());
		IOKDBRow xpRow = xpResultSet.GetRow(0);
		int nCount = xpRow.GetInt("N");
		return nCount;
		}
		catch (Exception exc)
		{
		String message = Global.DescribeFuncForError(exc, new Object[]{"PTCatalog.QueryUnapprovedCardsCountGlobal", "bShowAll", new Boolean(bShowAll)});
		logger.Warn(exc, message);
		throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
				}
		}

		
		/**
		 * removeCards - removes a card from a folder
		 * 
		 * @return The error strings collected while removing the card
		 */

		public Object[] RemoveCards(int lFromFolderID, int nCardID) {
		try
		{
		// Wraps one card for the array overload.
		int[] vsaCardIDs = { nCardID };

		Object[] vsaResult = RemoveCards(lFromFolderID, vsaCardIDs);
		return vsaResult;
		}

		catch (Exception exc)
		{
		String message = Global.DescribeFuncForError(exc, new Object[]{"PTCatalog.RemoveCards", "lFromFolderID", new Integer(lFromFolderID), "nCardID", new Integer(nCardID)});
		logger.Warn(exc, message);
		throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
				}
		}

		/**
		 * removeCards - removes an array of cards from a folder
		 * 
		 * @return The error strings collected while removing the cards
		 */

		public Object[] RemoveCards(int lFromFolderID, int[] vsaCardIDs) {
		try
		{
		// Removing needs write access on the source; otherwise the whole call fails.
		int lAccessLevel = this.GetFolderAccessLevel(lFromFolderID);
		if (7 > lAccessLevel)
		{
		logger.Error("RemoveCards: access denied: source folderid = " + lFromFolderID + ", userid = " + m_InternalSession.GetSessionInfo().GetCurrentUserID() + ", AccessLevel = " + lAccessLevel);
		m_InternalSession.JobLogMsg(1, "RemoveCards: access denied: source folderid = " + lFromFolderID + ", userid = " + m_InternalSession.GetSessionInfo().GetCurrentUserID() + ", AccessLevel = " + lAccessLevel);
		this.ThrowException("Error: Insufficient permissions on the source folder.", -2147024891);
		}

		com.lansadex.openfoundation.util.XPArrayList arObjectIDs = new com.lansadex.openfoundation.util.XPArrayList();
		for (int i = 0; i < vsaCardIDs.length; i++)
		{
		arObjectIDs.Add(new Integer(vsaCardIDs[i]));
		}

		com.lansadex.openfoundation.util.XPArrayList arints = new com.lansadex.openfoundation.util.XPArrayList();
		com.lansadex.openfoundation.util.XPArrayList arErrorStrings = new com.lansadex.openfoundation.util.XPArrayList();

		// arints receives the per-card codes but only the error strings are returned, an empty
		// string for each success.
		InternalRemoveCards(lFromFolderID, arObjectIDs, arints, arErrorStrings);
		// Strings are in input order.
		return ((Object[])arErrorStrings.ToArray());
		}

		catch (Exception exc)
		{
		String message = Global.DescribeFuncForError(exc, new Object[]{"PTCatalog.RemoveCards", "lFromFolderID", new Integer(lFromFolderID), "vsaCardIDs", vsaCardIDs});
		logger.Warn(exc, message);
		throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
				}
		}

		/**
		 * SetApprovalStateByCard - sets the approval state on a card in selected
		 * folders
		 * 
		 * 
		 * @return A safearray of integer error codes for modifications in the
		 *         specified folders
		 */

		public Object[] SetApprovalStateByCard(int lCardID, int nApprovalState, Object vsaFolderIDs) {
		try
		{
		// The Object must really be an int[], or the cast throws ClassCastException.
		int[] saFolderIDs = (int[])vsaFolderIDs;

		// For each folder, verify that the user has write access and set the
		// current approval state
		com.lansadex.openfoundation.util.XPArrayList saResults = new com.lansadex.openfoundation.util.XPArrayList();

		int nFolders = saFolderIDs.length;
		boolean bChanged = false;
		for (int i = 0; i < nFolders; i++)
		{
		int hr = 0;
		// Each folder is checked separately; only level 15 may change approval.
		int lAccessLevel = this.GetFolderAccessLevel(saFolderIDs[i]);
		if (15 <= lAccessLevel)
		{
		// Returns 0 or throws when the row is missing, which ends the whole call.
		hr = this.SetApprovalState(saFolderIDs[i], lCardID, nApprovalState);

		// Any success marks the card for one reindex after the loop.
		if (0 == hr)
		{
		bChanged = true;
		}
		}
		else
		{
		hr = -2147024891;
		}

		// One code per folder, in input order.
		saResults.Add(new Integer(hr));
		}
				//publish messages to indexer if there has been a change
				if (bChanged == true)
				{
					// Reindexing happens once, after all folders.
					UpdateIndexingStatus(m_InternalSession, 18, lCardID, 1, null);
				}

		return ((Object[])saResults.ToArray());
		}

		catch (Exception exc)
		{
		String message = Global.DescribeFuncForError(exc, new Object[]{"PTCatalog.SetApprovalStateByCard", "lCardID", new Integer(lCardID), "nApprovalState", new Integer(nApprovalState), "vsaFolderIDs", vsaFolderIDs});
		logger.Warn(exc, message);
		throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
				}
		}

		/**
		 * SetApprovalStateByFolder - sets the approval state on multiple cards
		 * in a folder
		 * 
		 * 
		 * @return A safearray of hresult error codes
		 */

		public Object[] SetApprovalStateByFolder(int lFolderID, int nApprovalState, Object vsaCards) {
		try
		{
		// Level 15 on the folder is needed once, for all cards.
		int lAccessLevel = this.GetFolderAccessLevel(lFolderID);
		if (15 > lAccessLevel)
		{
		this.ThrowException("Error in CPTCatalog::SetApprovalStateByFolder. User does not have access to this folder", -2147024891);
		}

		com.lansadex.openfoundation.util.XPArrayList saResults = new com.lansadex.openfoundation.util.XPArrayList();
		// The Object must be an int[].
		int[] saCardIDs = (int[])vsaCards;
		int nCards = saCardIDs.length;

		// For each card, set the current approval state
		for (int i = 0; i < nCards; i++)
		{
		// A missing folder-card row throws and stops the remaining cards; earlier ones stay
		// changed.
		int hr = this.SetApprovalState(lFolderID, saCardIDs[i], nApprovalState);
				
				//publish messages to indexer
				UpdateIndexingStatus(m_InternalSession, 18, saCardIDs[i], 1, null);
	
		saResults.Add(new Integer(hr));
		}

		return ((Object[])saResults.ToArray());
		}

		catch (Exception exc)
		{
		String message = Global.DescribeFuncForError(exc, new Object[]{"PTCatalog.SetApprovalStateByFolder", "lFolderID", new Integer(lFolderID), "nApprovalState", new Integer(nApprovalState), "vsaCards", vsaCards});
		logger.Warn(exc, message);
		throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
				}
		}

		/**
		 * GetSettings - no catalog specific settings are supported
		 * 
		 * @return Always null
		 */

		public Object GetSettings(int lSettingID) {
		// Every setting ID returns null.
		return null;
		}

		/**
		 * SetSettings - no catalog specific settings are supported, so every
		 * setting ID is rejected as invalid
		 */

		public void SetSettings(int lSettingID, Object vValue) {
		try
		{
		// Every setting ID is rejected.
		this.ThrowException("PTCatalog:SetSettings: Invalid Catalog Setting " + lSettingID, -2147024809);
		}
		catch (Exception exc)
		{
		String message = Global.DescribeFuncForError(exc, new Object[]{"PTCatalog.SetSettings", "lSettingID", new Integer(lSettingID), "vValue", vValue});
		logger.Warn(exc, message);
		throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
				}
		}

		/**
		 * SetCardRank - sets the rank of a card within a folder
		 */

		public void SetCardRank(int lCardID, int lFolderID, int lRank) {
		try
		{
		// Parameters: rank, card, folder. There is no access check and no transaction.
		String strQuery = DirPkgSQL.GetQuery("SET_CARD_RANK");
		IOKDBCommand spCommand = m_InternalSession.CreateCommand(strQuery);
		spCommand.SetInt(0, lRank);
		spCommand.SetInt(1, lCardID);
		spCommand.SetInt(2, lFolderID);
		spCommand.Execute();
		}

		catch (Exception exc)
		{
		String message = Global.DescribeFuncForError(exc, new Object[]{"PTCatalog.SetCardRank", "lCardID", new Integer(lCardID), "lFolderID", new Integer(lFolderID), "lRank", new Integer(lRank)});
		logger.Warn(exc, message);
		throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
				}
		}

		public IPTFolder CreateFolder(int lParentFolderID) {
		try
		{
		
        // Verify that the current user has rights to create folders on the portal
        this.VerifyFolderCreationRight();

		// Verify the user's access to the parent folder unless it is the
		// top folder
		if (2 != lParentFolderID)
		{
		// The parent needs write access, except folder 2, which is not checked.
		this.VerifyPermissions(17, lParentFolderID, 7);
		}

		// The new folder starts with the parent's ACL as read from the database and access level
		// 15; nothing is stored until the folder is stored.
		PTFolder pFolder = this.CreateBlankFolder(this, 15, this.GetACL(17, lParentFolderID), lParentFolderID);
		// A fresh UUID is assigned now; StoreFolder records it through PTMigrationManager.
		String bstrUUID = Global.PTGenerateObjectUUID();
		pFolder.SetObjectUUID(bstrUUID);
		return pFolder;
		}

		catch (Exception exc)
		{
		String message = Global.DescribeFuncForError(exc, new Object[]{"PTCatalog.CreateFolder", "lParentFolderID", new Integer(lParentFolderID)});
		logger.Warn(exc, message);
		throw com.lansadex.openfoundation.util.XPException.GetInstance(message, exc);
				}
		}

		/** CreateCard - creates a blank card object with a new UUID */
		public IPTCard CreateCard() {
		
		// A new card gets the default profile, which may add the creating user.
		PTCard pCard = CreateBlankCard(15, GetNewObjectSecurityProfile(18));
		String bstrUUID = Global.PTGenerateObjectUUID();
		pCard.SetObjectUUID(bstrUUID);
		return pCard;
		}
		
		// ------------------------------------------------------
		/** deletes the ACL entries of a user, which are kept under the negated user ID */
		public static void DeleteUserACLEntries(InternalSession m_InternalSession, int nUserID, IOKDBTransaction vTransContext)
		{	DeleteUserGroupACLEntries(m_InternalSession, 0-nUserID, vTransContext); }
		// ------------------------------------------------------
		/** deletes the folder and card ACL entries of a group */
		public static void DeleteUserGroupACLEntries(InternalSession m_InternalSession, int nGroupID, IOKDBTransaction vTransContext)
		{	int nAffected;
			IOKDBCommand spCommand;
			// Removes every folder ACL row for the given group ID. Users are passed in negated, so
			// user 42 becomes -42.
			String strQuery = DirPkgSQL.GetQuery("DELETE_FOLDER_ACL_ENTRIES");
			spCommand = m_InternalSession.CreateCommand(strQuery);
			spCommand.SetInt(0, nGroupID);
			nAffected = spCommand.Execute(vTransContext);
			logger.Info( "PTCatalog::DeleteUserACLEntries- removed {0} folder ACL entries for groupid {1}" , nAffected, nGroupID);

			// Card ACL rows are removed in the same caller transaction.
			strQuery = DirPkgSQL.GetQuery("DELETE_CARD_ACL_ENTRIES");
			spCommand = m_InternalSession.CreateCommand(strQuery);
			spCommand.SetInt(0, nGroupID);
			nAffected = spCommand.Execute(vTransContext);
			logger.Info( "PTCatalog::DeleteUserACLEntries- removed {0} card ACL entries for groupid {1}" , nAffected, nGroupID);
		}
		// ------------------------------------------------------
		public static boolean IsValidFolder( InternalSession spInternalSession, int lFolderID)
		{
		// True unless the query returns no row.
		boolean bIsValidFolder = true;

		// The query decides what counts as valid; only an empty result counts as invalid here.
		String strQuery = DirPkgSQL.GetQuery("IS_VALID_FOLDER");
		IOKDBCursor spCursor = null;
		spCursor = ((IOKDBCursor)(spInternalSession.CreateCursor(strQuery)));
		spCursor.SetInt(0, lFolderID);
		IOKDBResultSet xpResultSet = null;
		xpResultSet = spCursor.Open(1);

		// One row is enough for the folder to be valid.
		if( xpResultSet.IsEmpty())
			{
			bIsValidFolder = false;
		}

		return bIsValidFolder;
		}

		
		/**
		 * ParseQueryFilter - builds a parameterized where clause from a
		 * 3 column query filter
		 */
		public static boolean ParseQueryFilter(CatalogObjPropInfo[] pSchema, Object[][] vsaQueryFilter, com.lansadex.openfoundation.util.XPArrayList arADOParams, com.lansadex.openfoundation.util.XPStringBuilder strWhereClause)
			{
		
			// A null filter adds no clauses and returns false.
			boolean bIncludeAccessLevel = false;
			if (null == vsaQueryFilter)
			{
			return bIncludeAccessLevel;
			}

			// The filter is column-major: [0] property IDs, [1] operators, [2] values. The row
			// count comes from the first column before the column count is checked.
			int nRows = vsaQueryFilter[0].length;
			int nCols = vsaQueryFilter.length;

			// Exactly three columns are accepted.
			if (nCols != 3)
			{
			throw new com.lansadex.server.marshalers.PTException("Query filters are required to be 3 column safearrays", -2147024809);
			}

			// Each row becomes one clause, and the clauses are joined with AND.
			for (int index = 0; index < nRows; index++)
			{
			Object v = vsaQueryFilter[0][index];
			int lPropID = com.lansadex.openfoundation.util.XPConvert.ToInteger(v);

			v = vsaQueryFilter[1][index];
			int lOperator = com.lansadex.openfoundation.util.XPConvert.ToInteger(v);

			// Verify that the property ID is in the class schema
			int innerIndex = 0;
			// Linear search of the schema for the property bit.
			while ((innerIndex < pSchema.length) && (pSchema[innerIndex].nPropID != lPropID))
			{
			innerIndex++;
			}

			// An unknown property reports its 1-based clause number.
			if (innerIndex == pSchema.length)
			{
			throw new com.lansadex.server.marshalers.PTException("Clause " + (index + 1) + " of the query filter contains an invalid column (propid = " + lPropID + ")", -2147024809);
			}

			// Validate that the operator is allowed for that datatype
			Global.ValidateQueryFilterOp(pSchema[innerIndex].vtPropType, lOperator);

			// For all operators except NULL and NOT NULL, verify that the
			// comparison value is the same type
			// as the property value; update the where clause
			Object vValue = null;
			// Operators 9 and 10 take no value, so vValue stays null for them.
			if ((lOperator != 10) && (lOperator != 9))
			{
			vValue = vsaQueryFilter[2][index];
			
			// the IN operator takes an array, so its value is not type checked here
			if (lOperator != 13)
				{

				if (vValue != pSchema[innerIndex].vtPropType  && vValue.getClass() != pSchema[innerIndex].vtPropType)
				{
				{
				throw new com.lansadex.server.marshalers.PTException("QueryFilter Error: incompatible comparison value (vt=" + vValue + ") in filter statement with property ID " + lPropID + " (vt=" + pSchema[innerIndex].vtPropType + ").", -2147204347);
				}
				}
				}
			}

			// AccessLevel (8192) sets the return flag and is allowed only as operator 6 with a
			// value of at least 3.
			if (8192 == pSchema[innerIndex].nPropID)
			{
			bIncludeAccessLevel = true;

			// Verify that the user didn't use a non AccessLevel oriented query
			// filter expression,
			// with the only exception being AccessLevel >=
			// PT_ACCESS_LEVELS.PT_ACCESS_LEVEL_SELECT
			if (!((lOperator == 6) && (com.lansadex.openfoundation.util.XPConvert.ToInteger(vValue) >= 3)))
			{
			// Any other AccessLevel use is rejected.
			throw new com.lansadex.server.marshalers.PTException("The AccessLevel property is allowed in queries only in the special case of AccessLevel >=" + "PT_ACCESS_LEVELS.PT_ACCESS_LEVEL_SELECT", -2147024809);
			}
			}

			// Each clause is built apart and then appended to the shared WHERE text.
			com.lansadex.openfoundation.util.XPStringBuilder sbClause = new com.lansadex.openfoundation.util.XPStringBuilder();

			// Build the where clause for the operator
			switch (lOperator)
			{
			// Comparison operators 1 to 6 bind the value unchanged.
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:

			// Handle comparison operators with a normal bound filter value
			sbClause.Append(pSchema[innerIndex].strTableColumn).Append(" ").Append(Global.GetOperatorString(lOperator)).Append( " ?");
														

			// The value joins the parameter list in clause order.
			arADOParams.Add(vValue);

			break;

			// Operators 7 and 8 wrap the value in % signs; the value must be a String.
			case 7:
			case 8:

			// Verify that the comparison value is a string
				OpenCode.Assert(vValue instanceof	String);

			// Handle "Contains" and "Does Not Contain" by simulating a
			// "LIKE '%string%'" clause.

			// Use the '%' wildcard for the 'like' statement
			com.lansadex.openfoundation.util.XPStringBuilder sbValue = new com.lansadex.openfoundation.util.XPStringBuilder();
			// "abc" becomes "%abc%".
			sbValue.Append("%").Append(vValue).Append("%");

			sbClause.Append(pSchema[innerIndex].strTableColumn ).Append(" ").Append(Global.GetOperatorString(lOperator)).Append( " ?");
										

			// The wrapped string is bound, not the raw value.
			arADOParams.Add(sbValue.ToString());

			break;

			// Null tests append only the operator text and bind nothing.
			case 9:
			case 10:

			// Handle "Null" and "Not Null", which take no value
			sbClause.Append(pSchema[innerIndex].strTableColumn).Append(" ").Append(Global.GetOperatorString(lOperator));
												

			break;

			case 13:

			// Operator 13 needs an Object[]; each element becomes one bound parameter.
			if(!(vValue instanceof Object[])){
			   throw new com.lansadex.server.marshalers.PTException("Invalid value for IN operations. Must be a 1D SAFEARRAY.", -2147467259);
			}

			Object vsa = (Object[])vValue;
			int saCount = ((Object[])vsa).length;

			// An empty IN list is rejected, since "IN ()" would be invalid.
			if (saCount <= 0) {
				throw new com.lansadex.server.marshalers.PTException("Empty IN list found.", -2147467259 );
				} else {
				// Builds "?,?,?" for three elements.
				com.lansadex.openfoundation.util.XPStringBuilder sbINList= new com.lansadex.openfoundation.util.XPStringBuilder();
	
				for (int i = 0; i < saCount; i++){
	
				if(sbINList.GetLength() == 0){
					sbINList.Append("?");
				} else{
					sbINList.Append( ",?");
				}
	
				Object va = ((Object[])vsa)[i];
				// Elements are bound in array order.
				arADOParams.Add(va);
				}
	
			  // For three elements this gives column IN (?,?,?).
			  sbClause.Append(pSchema[innerIndex].strTableColumn ).Append(" IN (").Append(  sbINList.ToString()  ).Append(")");
										   
				}

				break;

			default:
			throw new com.lansadex.server.marshalers.PTException("ParseQueryFilter error: Filterop (" + lOperator + ") not supported.", -2147024809);
			}

			// Update the where clause to include the current clause
			if (0 == strWhereClause.GetLength())
			{
			// The first clause has no AND before it.
			strWhereClause.Append(sbClause.ToString());
			}
			else
			{
			// Later clauses are joined with AND.
			strWhereClause.Append(" AND " + sbClause.ToString());
			}

			}
			// True when an AccessLevel clause was present.
			return bIncludeAccessLevel;

				}

		
		/**
		 * GetOrderBy - builds the order by clause for the requested property,
		 * followed by the default ordering
		 */
		public static int GetOrderBy(CatalogObjPropInfo[] pSchema, Object oPropID, int lDefaultOrderBy, com.lansadex.openfoundation.util.XPStringBuilder strOrderBy)
										   
			{
			// A null property returns 0 and leaves strOrderBy empty.
			int nPropID = 0;
			if(oPropID == null){
				return nPropID;
			}
			// A value that matches no schema entry also leaves strOrderBy empty and returns 0
			// unless a default applies.
			int nArgPropID = com.lansadex.openfoundation.util.XPConvert.ToInteger(oPropID);
			
			// The default ordering is appended to any user-specified ordering

			// Make sure that the ordering vector is a valid property ID within
			// the
			// object
			for (int index = 0; 0 == nPropID && index < pSchema.length; index++)
			{
			// The first matching entry wins and the loop stops.
			if (pSchema[index].nPropID == nArgPropID)
			{
			// Default is ascending order
			String strASCorDESC = "ASC";

			// Dates and integers sort descending, strings ascending.
			if (com.lansadex.openfoundation.util.XPDateTime.class == pSchema[index].vtPropType || Global.INTEGER_CLASS == pSchema[index].vtPropType)
			{
			strASCorDESC = "DESC";
			}
							
			nPropID = pSchema[index].nPropID;
			strOrderBy.Append(" ORDER BY ").Append(pSchema[index].strTableColumn ).Append(" ").Append(strASCorDESC);
			break;
			}
			}

			// The default is appended as a second sort unless it is 0 or the same property.
			if (0 != lDefaultOrderBy && lDefaultOrderBy != nPropID)
			{
			boolean bEndLoop = false;

			// Make sure that the ordering vector is a valid property ID within
			// the
			// object
			for (int index = 0; !bEndLoop && index < pSchema.length; index++)
			{
			if (pSchema[index].nPropID == lDefaultOrderBy)
			{
			// Default is ascending order
			String strASCorDESC = "ASC";

			if (com.lansadex.openfoundation.util.XPDateTime.class == pSchema[index].vtPropType || Global.INTEGER_CLASS== pSchema[index].vtPropType)
			{
			strASCorDESC = "DESC";
			}
					
			// The first order by condition hasn't been applied yet, so do
			// some custom prefixing
			if (0 == nPropID)
			{
			// With no primary order, the default becomes the only ORDER BY.
			nPropID = pSchema[index].nPropID;
			strOrderBy.Append(" ORDER BY ").Append(pSchema[index].strTableColumn ).Append(" ").Append(strASCorDESC);
			}
			else
			{
						// Both bits are returned. Name (16) with default LastModified (128) gives
						// " ORDER BY c.NAME ASC, c.LASTMODIFIED DESC" and returns 144.
						nPropID = nPropID | (pSchema[index].nPropID);											
			strOrderBy.Append(", ").Append(pSchema[index].strTableColumn ).Append(" ").Append(strASCorDESC);
			}

			bEndLoop = true;
			}
			}
			}
			// The bits of the properties used for ordering.
			return nPropID;

			
			}	

	
	public void SetBranchIndexingStatus(int lFolderID, int lFolderLevel, int lStatus, IOKDBTransaction vTransContext)
		{
				IOKDBCommand spCommand;
				// The status and the folder level are substituted as text; only the folder ID is
				// bound.
				String strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDER_STATUS_BY_BRANCH");
				// The level lets the query pick the IDAtLevel column that marks the branch.
				String strSQL = Global.ReplaceTokens(strQuery, lStatus, lFolderLevel);

				// Folders first, with the 90-second timeout.
				spCommand = ((IOKDBCommand)(m_InternalSession.CreateCommand(strSQL, 90)));
				spCommand.SetInt(0, lFolderID);
				spCommand.Execute(vTransContext);
				
				spCommand = null;

				//Now, do the cards
				strQuery = DirPkgSQL.GetQuery("UPDATE_CARD_STATUS_BY_BRANCH");
				// Then the cards of the branch, with the same substitutions.
				strSQL = Global.ReplaceTokens(strQuery, lStatus, lFolderLevel);
				spCommand = ((IOKDBCommand)(m_InternalSession.CreateCommand(strSQL, 90)));
				spCommand.SetInt(0, lFolderID);
				spCommand.Execute(vTransContext);

				spCommand = null;
		}

		public void DirtyFolderContents(int lFolderID, IOKDBTransaction vTransContext)
		{
			IOKDBCommand spCommand;
			// Marks the folder row, then its cards.
			String strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDER_STATUS");
			//build SQL string for update
			String bstrSQL = Global.ReplaceTokens(strQuery, 1);
			spCommand = ((IOKDBCommand)(m_InternalSession.CreateCommand(bstrSQL)));
			spCommand.SetInt(0, lFolderID );
			spCommand.Execute(vTransContext);
			
			spCommand = null;

			//Now, do the cards
			strQuery = DirPkgSQL.GetQuery("UPDATE_CARD_STATUS_BY_FOLDER");
			// The card update uses the same status and the same folder ID.
			bstrSQL = Global.ReplaceTokens(strQuery, 1);
			spCommand = ((IOKDBCommand)(m_InternalSession.CreateCommand(bstrSQL)));
			spCommand.SetInt(0, lFolderID );
			spCommand.Execute(vTransContext);

			spCommand = null;
		}				



	public int GetFolderLevel(int lFolderID)
	{
		// Returns the folder's level from its path row.
		final String strQuery = DirPkgSQL.GetQuery( "SELECT_FOLDER_LEVEL" );
		IOKDBCursor spCursor = m_InternalSession.CreateCursor( strQuery );
		spCursor.SetInt(0, lFolderID);
		IOKDBResultSet spResultSet = spCursor.Open(1);

		// The assert runs before the empty check, so a missing folder trips the assert first.
		OpenCode.Assert( 1 == spResultSet.GetNumRows() );	// Better be if the folder id exists.
		
		// A missing folder throws with the nonexistent-object code.
		if (spResultSet.IsEmpty()) 
		{
			ThrowException(Global.ReplaceTokens("Folder with id {0} either does not exist or you do not have access to it.", lFolderID), -2147205120);
		}

		IOKDBRow spRow = spResultSet.GetRow(0);
		// FolderLevel is 1 for a top-level folder.
		int level = spRow.GetInt("FolderLevel");
		
		return level;
	}

	private void CheckNotDescendant(int lFolderID, int lNonDescendantFolderID)
	{
		// lFolderID's level picks the IDAtLevel column to compare.
		int level = GetFolderLevel(lFolderID);
		// For a folder at level 2 the column is IDAtLevel2.
		String strColumn = "IDAtLevel" + level;

		String strQuery = DirPkgSQL.GetQuery( "SELECT_CHECK_DESCENDANT_FOLDER" );
		// The query tests whether lNonDescendantFolderID's path holds lFolderID at that depth.
		String strSQL = Global.ReplaceTokens(strQuery, strColumn);

		IOKDBCursor spCursor = m_InternalSession.CreateCursor( strSQL );
		spCursor.SetInt(0, lFolderID);
		spCursor.SetInt(1, lNonDescendantFolderID);
		
		IOKDBResultSet spResultSet = spCursor.Open(1);		
		// Any row means the target lies in that branch.
		boolean bDescendant = !(spResultSet.IsEmpty());
		if (bDescendant) 
		{
			ThrowException("The operation you have attempted requires that the selected folder (id = " + lNonDescendantFolderID + ") not be in the branch of the target folder (id = " + lFolderID + ")", -2147024891);
		}
	}	

	private void CheckForFolderNamingConflicts(int lFolderID, int lTargetID)
	{
		// Finds a subfolder of lTargetID with the same name as lFolderID.
		String strQuery = DirPkgSQL.GetQuery("SELECT_DUPLICATE_FOLDER_NAME");
		IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);
		spCursor.SetInt(0, lFolderID);
		spCursor.SetInt(1, lTargetID);
				
		IOKDBResultSet spResultSet = spCursor.Open(1);
		// Any row fails the move.
		boolean bDuplicateNameExists = !(spResultSet.IsEmpty());
		if (bDuplicateNameExists) 
		{
			ThrowException("The operation you have attempted requires that the selected folder (id = " + lFolderID + ") not share a name with a subfolder of the target folder (id = " + lTargetID + ")", -2147024891);
		}
	}

	private void VerifyNoSubfolders(int lFolderID)
	{
		// Counts direct subfolders as N.
		String strQuery = DirPkgSQL.GetQuery( "SELECT_COUNT_SUBFOLDERS" );
		IOKDBCursor spCursor = m_InternalSession.CreateCursor( strQuery );		
		spCursor.SetInt(0, lFolderID);
		IOKDBResultSet xpResultSet = spCursor.Open(1);
		IOKDBRow spRow = xpResultSet.GetRow(0);
		OpenCode.Assert(null != spRow);
		int count = 0;
		// Any subfolder fails a non-recursive delete.
		count = spRow.GetInt("N");
		if (count > 0) 
		{
			ThrowException("The specified folder (id=" + lFolderID + ") has subfolders.", -2147024891);
		}
	}
	private void SecureGetFolderIDsWhereUnapproved(int lCardID, XPArrayList arFolders)
	{
		// Built once, with 1 and 15 substituted as text.
		if ( 0 == g_sSQL_SecureGetFolderIDsWhereUnapproved.length() )
		{
			String strQuery = DirPkgSQL.GetQuery( "SECURE_SELECT_FOLDERID_WHERE_UNAPPROVED" );
			// The same text is shared by every instance afterward.
			g_sSQL_SecureGetFolderIDsWhereUnapproved = Global.ReplaceTokens(strQuery, 1, 15);
		}

		IOKDBCursor spCursor = m_InternalSession.CreateCursor( g_sSQL_SecureGetFolderIDsWhereUnapproved );
		
		spCursor.SetInt(0, lCardID);
		// Card first, then the current user.
		spCursor.SetInt(1, m_InternalSession.GetSessionInfo().GetCurrentUserID());

		IOKDBResultSet spResultSet = spCursor.Open((-1));

		int nRowCount = spResultSet.GetNumRows();
		for (int i = 0; i < nRowCount; ++i) 
		{
			IOKDBRow spRow = spResultSet.GetRow(i);
			final int nFolderID = spRow.GetInt( 0 );
			// Folder IDs are boxed and appended to the caller's list.
			arFolders.Add(Integer.valueOf(nFolderID));
		}
	}

	public static void DeleteACL(InternalSession spInternalSession, int lClassID, int lObjectID, IOKDBTransaction vTransContext) 
	{
		// Only folders and cards have ACL tables.
		OpenCode.Assert( 17 == lClassID || 18 == lClassID);

		String strQuery = DirPkgSQL.GetQuery( "DELETE_ACL" );
			
		// Both texts are built on every call and one is used.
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

		// All ACL rows of the object are deleted in the caller's transaction.
		spComDel.SetInt(0, lObjectID);
		spComDel.Execute(vTransContext);
		spComDel = null;
	}
	
	private static int DeleteCardPageRangeGreaterThanXML( InternalSession spInternalSession, int lObjectID, int lPageNumber, IOKDBTransaction vTransContext )
	{
		// Deletes XML pages of the card by page number; UpdateCardXML uses it to drop pages no
		// longer needed.
		final String strQuery = DirPkgSQL.GetQuery( "DELETE_CARD_PAGE_RANGE_XML" );
		IOKDBCommand spCommand = spInternalSession.CreateCommand( strQuery );
		
		spCommand.SetInt(0, lObjectID);
		spCommand.SetInt(1, lPageNumber);

		int lNumRows = spCommand.Execute( vTransContext );
		
		// Returns the number of pages deleted.
		return lNumRows;
	}
	
	public static void DeleteIndexingStatusRow(InternalSession spInternalSession, int lClassID, int lObjectID, IOKDBTransaction vTransContext)
	{
		// Cards, folders and other searchable classes are accepted.
		final boolean bIsSearchable = 
			(18 == lClassID) ||
			(17 == lClassID) ||
			(PTBaseObjectManager.IsSearchableClassID(lClassID));

		OpenCode.Assert(true == bIsSearchable);

		// All three texts are rebuilt if any is still empty.
		if (( 0 == g_sSQL_DeleteIndexingStatusRow_Folder.length() ) || (0 == g_sSQL_DeleteIndexingStatusRow_Card.length()) || (0 == g_sSQL_DeleteIndexingStatusRow_SearchableObject.length()))
		{
			final String strQuery = DirPkgSQL.GetQuery( "DELETE_INDEXING_ROW" );

			g_sSQL_DeleteIndexingStatusRow_Folder = Global.ReplaceTokens(strQuery, "PTFolderStatus");
			g_sSQL_DeleteIndexingStatusRow_Card = Global.ReplaceTokens(strQuery, "PTCardStatus");
			// Other searchable objects share one table, so a ClassID condition is appended.
			g_sSQL_DeleteIndexingStatusRow_SearchableObject = Global.ReplaceTokens(strQuery, "PTSearchStatus");
			// That condition adds a second parameter.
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

		// Only the shared table needs the class bound.
		if ((18 != lClassID) && (17 != lClassID))
		{
			spCommand.SetInt(1, lClassID);
		}

		spCommand.Execute(vTransContext);
	}

	private int GetNumParents(int lCardID)
	{
		final String strQuery = DirPkgSQL.GetQuery( "SELECT_CARD_NUM_PARENTS" );
		
		IOKDBCursor spCursor = m_InternalSession.CreateCursor( strQuery );
		spCursor.SetInt(0, lCardID);

		// At most one row is read.
		IOKDBResultSet spResults = spCursor.Open(1);

		if (spResults.IsEmpty()) 
		{
			// -1 marks a missing card; callers check for it.
			return -1;	// invalid Card ID
		} 
		else 
		{
			IOKDBRow spRow = spResults.GetRow(0);
			int lNumParents = spRow.GetInt("NumParents");

			// An existing card is expected to have at least one parent.
			OpenCode.Assert(lNumParents > 0);

			return lNumParents;
		}
	}

	public int SetApprovalState(int lFolderID, int lCardID, int lApprovalState) 
	{
		// Changes the approval state of one folder-card row without a transaction.
		String strQuery = DirPkgSQL.GetQuery( "UPDATE_CARD_IN_FOLDER" );
		IOKDBCommand spCommand = m_InternalSession.CreateCommand(strQuery);
		
		// Parameters: state, folder, card.
		spCommand.SetInt(0, lApprovalState);
		spCommand.SetInt(1, lFolderID);
		spCommand.SetInt(2, lCardID);
		
		int nRows = spCommand.Execute();
		
		// Anything other than one changed row throws; otherwise the result is 0.
		if (1 != nRows) 
		{
			ThrowException("PTCatalog::SetApprovalState Folder" + lFolderID + " and Card " + lCardID + " row not found", -2147205120);
		}
		
		return 0;
	}

	/**
	 * Built together on first use, guarded by the card string only.
	 */
	private static String g_sSQL_UpdateModificationDate_Cards = "";
	private static String g_sSQL_UpdateModificationDate_Folders = "";
	private void UpdateModificationDate(int classid, int objectid)
	{
		OpenCode.Assert( 17 == classid || 18 == classid );

		String strQuery = DirPkgSQL.GetQuery( "UPDATE_MODIFIED_DATE" );
			
		// Both class variants are filled in from UPDATE_MODIFIED_DATE.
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

		// Stamped with the current time; runs without a transaction.
		spCommand.SetDate(0, new XPDateTime());
		spCommand.SetInt(1, objectid);
		spCommand.Execute();
	}
	
	private void SetParentFolderID(int lFolderID, XPStringBuilder strName, int lNewParentFolderID, IOKDBTransaction vTransContext) 
	{
		// Retries always start from the original name.
		String strOrigName = strName.ToString();
		boolean bUpdated = false;
		String strNewName = strOrigName;

		// Up to 10 attempts.
		for (int i = 0; i < 10; i++) 
		{
			String strQuery = DirPkgSQL.GetQuery( "UPDATE_FOLDERS_PARENT_ID" );
			IOKDBCommand spCommand = m_InternalSession.CreateCommand( strQuery );
			spCommand.SetInt(0, lNewParentFolderID);
			spCommand.SetString(1, strNewName);
			spCommand.SetInt(2, lFolderID);

			try 
			{
				// Success ends the loop.
				spCommand.Execute(vTransContext);
				bUpdated = true;
				break;
			} 
			catch (OKSQLException ose )
			{	
				// could be naming conflict, try renaming
				strNewName = GetUniqueSubfolderName(lNewParentFolderID, lFolderID, strOrigName, vTransContext);
				// A SQL failure picks a suffixed name from GetUniqueSubfolderName and tries again
				// with it.
				strName = new XPStringBuilder();
				strName.Append(strNewName);
			} 
			catch (PTException pte) 
			{
				// failed for some reason, report error
				ThrowException("Error setting the Parent Folder ID of the folder", pte.GetErrorCode());
			}
		}
		// Ten failures in a row throw.
		if (!bUpdated)
			ThrowException("Error setting the Parent Folder ID of the folder", -2147467259);
	}

	private int InternalDeleteCardReferences(int lFolderID, XPArrayList arCardIDs, IOKDBTransaction vTransContext)
	{
		// Batches of at most 20 IDs; 45 cards run as 20, 20 and 5.
		int nCount = arCardIDs.GetSize();
		int nRowsAffected = 0;

		// the card ids are bound in batches of at most 20 parameters
		for (int nStart = 0; nStart < nCount; nStart += 20)
		{
			// The last batch takes whatever is left.
			int nBatchCount = nCount - nStart;
			nBatchCount = (nBatchCount > 20) ? 20 : nBatchCount;

			// One placeholder per card in the batch.
			XPStringBuilder sbINList = new XPStringBuilder("?");
			for (int i = 1; i < nBatchCount; ++i)
			{
				sbINList.Append(",?");
			}

			// NumParents is lowered before the reference rows are removed.
			String strQuery = DirPkgSQL.GetQuery( "UPDATE_CARD_NUM_PARENTS_DECR" );
			String strSQL = Global.ReplaceTokens(strQuery, sbINList.ToString());
			IOKDBCommand spCommand = m_InternalSession.CreateCommand( strSQL );
			for (int i = 0; i < nBatchCount; ++i)
			{
				spCommand.SetInt(i, XPConvert.ToInteger(arCardIDs.GetElement(i + nStart)));
			}

			// The returned total counts the cards whose NumParents changed.
			int nRows = spCommand.Execute(vTransContext);
			nRowsAffected += nRows;

			// Then the references in lFolderID are deleted.
			strQuery = DirPkgSQL.GetQuery( "DELETE_CARD_REFERENCE" );
			strSQL = Global.ReplaceTokens(strQuery, sbINList.ToString());
			spCommand = m_InternalSession.CreateCommand( strSQL );
			spCommand.SetInt(0, lFolderID);
			for (int i = 0; i < nBatchCount; ++i)
			{
				spCommand.SetInt(1 + i, XPConvert.ToInteger(arCardIDs.GetElement(i + nStart)));
			}

			nRows = spCommand.Execute(vTransContext);
		}

		// The delete count is not added to the result.
		return nRowsAffected;
	}
	
	private boolean InsertCardReferenceWithRank(InternalSession spInternalSession, int lFolderID, int lCardID, int lRank, int lLinkState, IOKDBTransaction vTransContext)
	{
		// Tries an INSERT first and falls back to an UPDATE of the existing row.
		String strQuery = DirPkgSQL.GetQuery( "INSERT_CARD_REFERENCE_WITH_RANK" );
		IOKDBCommand spCommand = spInternalSession.CreateCommand( strQuery );

		spCommand.SetInt(0, lFolderID);
		spCommand.SetInt(1, lCardID);
		spCommand.SetInt(2, lRank);
		spCommand.SetInt(3, lLinkState);
		
		// Set when the insert raised OKSQLException.
		boolean bE_DBEXECUTESQL = false;
		try 
		{
			spCommand.Execute(vTransContext);
		}
		catch (OKSQLException e)		
		{
			// The fallback is taken only for OKSQLException; other errors are rethrown wrapped.
			bE_DBEXECUTESQL = true;
		}
		catch (Exception e)
		{
			logger.Debug(e, "Error while trying to update a reference to card " + lCardID + " in folder " + lFolderID + " with rank " );
			throw new XPException("Error while trying to update a reference to card " + lCardID + " in folder " + lFolderID + " with rank " + lRank, e);
		}
		
		// the insert failed, so update the existing reference instead
		if (bE_DBEXECUTESQL) {
			// The update sets rank and state on the existing folder-card row.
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
				// false means the reference already existed and was updated.
				return false;
			}
			catch (Exception e)
			{
				logger.Error(e, "Error while trying to update a reference to card " + lCardID + " in folder " + lFolderID + " with rank " + lRank);
				throw new XPException(e);
			}	
		}
		
		// true means a new reference was inserted.
		return true;
	}

	public static boolean InsertCardReference(InternalSession spInternalSession, int lFolderID, int lCardID, int lLinkState, IOKDBTransaction vTransContext)
	{
		// Static, so other classes can insert references with their own session.
		String strQuery = DirPkgSQL.GetQuery( "INSERT_CARD_REFERENCE" );
		IOKDBCommand spCommand = spInternalSession.CreateCommand( strQuery );

		spCommand.SetInt(0, lFolderID);
		spCommand.SetInt(1, lCardID);
		spCommand.SetInt(2, lLinkState);
		
		try
		{
			// true after a successful insert.
			spCommand.Execute(vTransContext);
			return true;
		}
		catch (OKSQLException e)		
		{
			logger.Debug("Attempt to InsertCardReference for card id=" + lCardID + " failed (PT_E_DBEXECUTESQL). Error: " + " \"" + e.GetMessage() + "\" {crawl trace}");
			// An OKSQLException is treated as the reference already existing.
			return false;
			
		}
		catch (Exception e)
		{
			logger.Debug(e, "Attempt to InsertCardReference for card id=" + lCardID + " failed (not PT_E_DBEXECUTESQL). {crawl trace}");
			// Other failures are wrapped with the card and folder IDs.
			throw new XPException("Error while trying to add a reference to card " + lCardID + " in folder " + lFolderID, e);
		}
					
	}
	
	private void IncrNumParents(int lCardID, IOKDBTransaction vTransContext) 
	{
		// Raises the card's NumParents by one in the given transaction.
		String strQuery = DirPkgSQL.GetQuery( "UPDATE_CARD_NUM_PARENTS_INCR" );
		IOKDBCommand spCommand = m_InternalSession.CreateCommand( strQuery );

		spCommand.SetInt(0, lCardID);

		spCommand.Execute(vTransContext);
	}
	
	private int GetFolderAccessLevel(int lFolderID)
	{
		// members of group 1 get full control of any existing folder
		if ( PTUser.IsUserInGroupHierarchical( m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1 ) ) 
		{
			// Group 1 members get 15 on any existing folder and 0 on a missing one.
			if ( IsExistentObject(17, lFolderID) )
			{
				return 15;
			}
			else
			{
				return 0;
			}
		}
		
		// Other users get the highest level among their rows.
		int lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();

		// return the highest access level found
		String strQuery = DirPkgSQL.GetQuery( "SELECT_FOLDER_ACCESS_LEVEL" );
		// Folder and user are bound.
		IOKDBCursor spCursor = m_InternalSession.CreateCursor( strQuery );

		spCursor.SetInt(0, lFolderID);
		spCursor.SetInt(1, lUserID);

		IOKDBResultSet spResults = spCursor.Open((-1));

		int lAccessLevel = 0;
		// Several rows mean several grants; the highest one wins.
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

		// 0 when no row was returned.
		return lAccessLevel;
	}
	
	private int GetCardAccessLevel(int lObjectID)
	{
		// Same group-1 shortcut as for folders.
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
		// Card, then the user twice.
		String strQuery = DirPkgSQL.GetQuery( "SELECT_CARD_ACCESS_LEVEL" );
		IOKDBCursor spCursor = m_InternalSession.CreateCursor( strQuery );
		spCursor.SetInt(0, lObjectID);
		spCursor.SetInt(1, uid);
		spCursor.SetInt(2, uid);

		int lAccessLevel = 0;
		int lBrowseAccessLevel = 0;
		
		IOKDBResultSet spResults;
		
		spResults = spCursor.Open((-1));
		
		
		// Values are read only when exactly one row comes back; otherwise the level stays 0.
		if (1 == spResults.GetNumRows()) 
		{
			IOKDBRow row = spResults.GetRow(0);

			lAccessLevel = row.GetInt("ACCESSLEVEL");
			lBrowseAccessLevel = row.GetInt("BROWSEACCESSLEVEL");
		}
		
		// A zero browse level forces 0 whatever the card level.
		if (0 == lBrowseAccessLevel)
		{
			lAccessLevel = 0;
		}

		return lAccessLevel;
	}


    private boolean IsExistentObject(int lClassID, int lObjectID)
    {
        String strQuery = null;
        IOKDBCursor spCursor = null;
        // Only folders and cards are supported.
        switch (lClassID)
        {
        case 17 :
            strQuery = DirPkgSQL.GetQuery("IS_EXISTING_FOLDER");
            spCursor = m_InternalSession.CreateCursor(strQuery);
            break;
        case 18 :
            strQuery = DirPkgSQL.GetQuery("IS_EXISTING_CARD");
            spCursor = m_InternalSession.CreateCursor(strQuery);
            break;
        default :
            ThrowException("Error: unsupported argument passed to CPTCatalog::IsExistentObject.", -2147024809);
        }

        spCursor.SetInt(0, lObjectID);
        IOKDBResultSet rsValidateObject = spCursor.Open(1);
        boolean bObjectExists = false;
        // true only for exactly one row.
        if (1 == rsValidateObject.GetNumRows())
            bObjectExists = true;
        return bObjectExists;
    }

    private void VerifyExistenceOfObjects(int lClassID, int[] arObjectIDs, XPArrayList arObjectExists)
    {
        int nCount = arObjectIDs.length;
        // Maps each ID to its position. For a repeated ID the later position replaces the earlier
        // one, so only the last copy is marked true.
        XPHashtable mapObjectIDsToIndex = new XPHashtable();
        // Every position starts false.
        for (int i = 0; i < nCount; i++)
        {
            mapObjectIDsToIndex.PutElement(new Integer(arObjectIDs[i]), new Integer(i));
            arObjectExists.Add(Boolean.FALSE);
        }

        // Query the IDs in batches of at most 20 bound parameters.
        int nStart = 0;
        int nBatchCount;
        // Batches of 20 placeholders.
        for (; nStart < nCount; nStart += 20)
        {
            nBatchCount = nCount - nStart;
            // The last batch takes whatever is left.
            nBatchCount = nBatchCount <=  20 ? nBatchCount : 20;
            XPStringBuilder sbINList = new XPStringBuilder("?");
            int i = 1;
            for (; i < nBatchCount; i++)
                sbINList.Append(",?");
            String strQuery = null;
            String strSQL = "";
            switch (lClassID)
            {
            case 17 :
                strQuery = DirPkgSQL.GetQuery("VERIFY_EXISTENCE_OF_FOLDERS");
                strSQL = Global.ReplaceTokens(strQuery, sbINList.ToString());
                break;
            case 18 :
                strQuery = DirPkgSQL.GetQuery("VERIFY_EXISTENCE_OF_CARDS");
                strSQL = Global.ReplaceTokens(strQuery, sbINList.ToString());
                break;
            default :
                ThrowException("Error: unsupported argument passed to CPTCatalog::VerifyExistenceOfObjects.", -2147024809);
            }
            // IDs are bound from the batch start.
            IOKDBCursor spCursor = m_InternalSession.CreateCursor(strSQL);
            for (i = 0; i < nBatchCount; i++)
                spCursor.SetInt(i, arObjectIDs[i + nStart]);

            IOKDBResultSet pRS = (IOKDBResultSet)spCursor.Open(-1);
            int nRowCount = pRS.GetNumRows();
            for (i = 0; i < nRowCount; i++)
            {
                IOKDBRow spRow = (IOKDBRow)pRS.GetRow(i);
                int lObjectID = spRow.GetInt("ObjectID");
                // Returned IDs are mapped back to their input position.
                int lIndex = XPConvert.ToInteger((Object)mapObjectIDsToIndex.GetElement(new Integer(lObjectID)));
                arObjectExists.SetElement(lIndex, Boolean.TRUE);
            }
        }

    }

    public IPTAccessList GetNewObjectSecurityProfile(int lClassID)
    {
        // Only folders and cards have default profiles.
        OpenCode.Assert(17 == lClassID || 18 == lClassID);
        PTAccessList pACL = new PTAccessList();
        IPTAccessList spACL = pACL;
        int i = 0;
        int lAccessLevel = 15;
        // The card or folder defaults are chosen by class.
        PTCatalog.CAT_ACLEntry[] pDefaultSecurity = null;
        if (lClassID == 17)
            pDefaultSecurity = sx_arFolderDefaultSecurity;
        else
            pDefaultSecurity = sx_arCardDefaultSecurity;
        // Copies entries until the zero sentinel, each as class 2 with no expiry.
        for (; 0 != pDefaultSecurity[i].nGroupID; i++)
            spACL.Add(2, pDefaultSecurity[i].nGroupID, pDefaultSecurity[i].nAccessLevel, pDefaultSecurity[i].pszName, -1, pDefaultSecurity[i].bReadOnly);
        IPTPersist spPersistACL = (IPTPersist)pACL;
        // Marked dirty so StoreFolder writes this ACL for a new object.
        spPersistACL.SetDirty(true);
        // The creating user is added at level 15 unless they have activity right 30 and are also
        // an admin.
        if (false == m_InternalSession.GetSessionInfo().CheckForActivityRight(30) || !m_InternalSession.GetSessionInfo().CheckCurrentUserIsAdmin())
            spACL.Add(1, m_InternalSession.GetSessionInfo().GetCurrentUserID(), lAccessLevel, m_InternalSession.GetSessionInfo().GetCurrentUserName(), -1, false);
        return spACL;
    }

    public void VerifyPermissions(int classid, int objectid, int lMinAccessLevel)
    {
        int lAccessLevel = 0;
        // Class 17 uses the folder level and any other class the card level.
        if (17 == classid)
            lAccessLevel = GetFolderAccessLevel(objectid);
        else
            lAccessLevel = GetCardAccessLevel(objectid);
        // A level below lMinAccessLevel throws.
        if (lMinAccessLevel > lAccessLevel)
            ThrowException((new StringBuilder("Current User does not have sufficient permission (")).append(lMinAccessLevel).append(") to catalog ").append(17 != classid ? "card" : "folder").append(" with id = ").append(objectid).toString(), -2147024891);
    }

    private void InternalCopyFolder(IPTFolder spFolderDestination, IPTFolder spFolderToCopy, boolean bCopyCards, boolean bRecursive)
    {
        // The destination's ID becomes the copy's parent.
        int lTargetFolderID = ((IPTServerContext)spFolderDestination).GetObjectID();
        // CreateFolder checks the creation right and write access on the destination again, and
        // copies its ACL.
        IPTFolder spNewFolder = CreateFolder(lTargetFolderID);
        String strFolderName = spFolderToCopy.GetName();
        IXPPropertyBag spPropBag = PortalObjectsFactory.CreatePropertyBag();
        IPTPersist spPersistPrevFolder = (IPTPersist)spFolderToCopy;
        // The source's current state is saved into a bag.
        spPersistPrevFolder.Save(spPropBag);
        // The bag is pointed at the new parent.
        spPropBag.Write("ParentFolderID", lTargetFolderID);
        int level = spPropBag.ReadAsInt("FolderLevel");
        // The level and path are recomputed one below the destination.
        spPropBag.Write("FolderLevel", level + 1);
        // The path is built from the Path value saved from the source, a backslash and the source
        // name.
        XPStringBuilder sbPath = new XPStringBuilder();
        sbPath.Append(spPropBag.ReadAsString("Path"));
        sbPath.Append("\\");
        sbPath.Append(spFolderToCopy.GetName());
        spPropBag.Write("Path", sbPath.ToString());
        // ObjectID is removed so the copy keeps its own ID.
        spPropBag.Remove("ObjectID");
        IPTPersist spPersistNewFolder = (IPTPersist)spNewFolder;
        spPersistNewFolder.Load(spPropBag);
        // The copy gets its own UUID.
        String bstrUUID = Global.PTGenerateObjectUUID();
        IPTMigratable spMigratable = (IPTMigratable)spNewFolder;
        spMigratable.SetObjectUUID(bstrUUID);
        spPersistNewFolder.SetDirty(true);
        if (0 != spFolderToCopy.GetSettings(4))
        {
            // Only the first of settings 4, 1 and 2 that is non-zero is copied.
            spNewFolder.SetSettings(4, new Integer(1));
            logger.Info((new StringBuilder("InternalCopyFolder: Folder [")).append(strFolderName).append("]").append(" is set to \"Default Here\". Copy will have the same settings").toString());
        } else
        if (0 != spFolderToCopy.GetSettings(1))
        {
            spNewFolder.SetSettings(1, new Integer(1));
            logger.Info((new StringBuilder("InternalCopyFolder: Folder [")).append(strFolderName).append("]").append(" is set to \"Pass All Cards\". Copy will have the same settings").toString());
        } else
        if (0 != spFolderToCopy.GetSettings(2))
        {
            spNewFolder.SetSettings(2, new Integer(1));
            logger.Info((new StringBuilder("InternalCopyFolder: Folder [")).append(strFolderName).append("]").append(" is set to \"Pass No Cards\". Copy will have the same settings").toString());
        }
        // The default subfolder is cleared here and mapped again after the subfolders are copied.
        spNewFolder.SetSettings(8, new Integer(0));
        IPTServerContext spFolderToCopyServerContext = (IPTServerContext)spFolderToCopy;
        int iOldFolderID = spFolderToCopyServerContext.GetObjectID();
        // Localized names and descriptions are copied when any exist.
        Object saAllNames[][] = PTLocalizedStrings.g_cacheLocalizedStrings.LookupAllStrings(m_InternalSession, 17, iOldFolderID, 0);
        if (null != saAllNames)
        {
            IPTLocalizable spLoc = (IPTLocalizable)spNewFolder;
            spLoc.SetLocalizedNames(saAllNames);
        }
        Object saAllDescs[][] = PTLocalizedStrings.g_cacheLocalizedStrings.LookupAllStrings(m_InternalSession, 17, iOldFolderID, 1);
        if (saAllDescs != null)
        {
            IPTLocalizable spLoc = (IPTLocalizable)spNewFolder;
            spLoc.SetLocalizedDescriptions(saAllDescs);
        }
        IPTServerContext spSCNewFolder = (IPTServerContext)spNewFolder;
        // The first Store assigns the new folder its ID.
        spSCNewFolder.Store();
        int lNewFolderID = spSCNewFolder.GetObjectID();
        IPTObject spSourceObject = (IPTObject)spFolderToCopy;
        IPTObjectProperties spSourceObjectProperties = spSourceObject.GetObjectProperties();
        IPTObject spDestObject = (IPTObject)spNewFolder;
        IPTObjectProperties spDestObjectProperties = spDestObject.GetObjectProperties();
        // Property values are copied as ID-value pairs.
        IPTQueryResult spSourceQR = spSourceObjectProperties.GetPropertyData(1);
        int lNumRows = spSourceQR.RowCount();
        if (lNumRows != 0)
        {
            Object saPropertyData[][] = new Object[2][lNumRows];
            for (int i = 0; i < lNumRows; i++)
            {
                int nPropertyID = spSourceQR.ItemAsInt(i, 1);
                saPropertyData[0][i] = new Integer(nPropertyID);
                // Values are read by property 67108864.
                Object vValue = spSourceQR.ItemAsObject(i, 67108864);
                saPropertyData[1][i] = vValue;
            }

            // Written only when the source has data.
            spDestObjectProperties.SetPropertyData(saPropertyData);
        }
        spSourceQR = spSourceObjectProperties.GetPropertyRefData(1);
        lNumRows = spSourceQR.RowCount();
        if (lNumRows != 0)
        {
            Object saPropertyRefData[][] = new Object[2][lNumRows];
            for (int i = 0; i < lNumRows; i++)
            {
                int nPropertyID = spSourceQR.ItemAsInt(i, 1);
                saPropertyRefData[0][i] = new Integer(nPropertyID);
                Object vValue = spSourceQR.ItemAsObject(i, 67108864);
                saPropertyRefData[1][i] = vValue;
            }

            spDestObjectProperties.SetPropertyRefData(saPropertyRefData);
        }
        // A second Store saves the copied properties.
        spSCNewFolder.Store();
        // Classification filters are added to the copy by ID.
        IPTQueryResult spQRFilters = spFolderToCopy.QueryClassificationFilters();
        int nCount = spQRFilters.RowCount();
        for (int i = 0; i < nCount; i++)
        {
            int lFilterID = spQRFilters.ItemAsInt(i, 4194304);
            spNewFolder.AddClassificationFilter(lFilterID);
        }

        if (bCopyCards)
        {
            // Cards are added with state 2 requested but not required, so they come in approved
            // only where the user holds 15.
            IPTQueryResult spQRCards = spFolderToCopy.QueryCards(1, true, null, 0, -1, (Object[][])null);
            int nCount1 = spQRCards.RowCount();
            if (nCount1 > 0)
            {
                int saCardIDs[] = new int[nCount1];
                for (int i = 0; i < nCount1; i++)
                {
                    int lCardID = spQRCards.ItemAsInt(i, 1);
                    saCardIDs[i] = lCardID;
                }

                // Each card gets its own transaction inside AddMultipleCardsToFolder.
                AddMultipleCardsToFolder(saCardIDs, lNewFolderID, 2, false);
            }
        }
        if (bRecursive)
        {
            // Subfolders are copied depth-first under the new folder.
            IPTQueryResult spQRFolders = spFolderToCopy.QuerySubfolders(1, 0, null, 0, -1, (Object[][])null);
            int nCount1 = spQRFolders.RowCount();
            for (int i = 0; i < nCount1; i++)
            {
                int lFolderID = spQRFolders.ItemAsInt(i, 1);
                IPTFolder spSubfolder = OpenFolder(lFolderID, false);
                // Each subfolder is copied with the same options.
                InternalCopyFolder(spNewFolder, spSubfolder, bCopyCards, bRecursive);
            }

            // Map the source folder's default subfolder to the copied subfolder of the same name.
            int lDefaultSubfolderID = spFolderToCopy.GetSettings(8);
            // A default subfolder other than the folder itself is looked up by ID and mapped to
            // the copy's subfolder of the same name.
            if (0 != lDefaultSubfolderID && ((IPTServerContext)spFolderToCopy).GetObjectID() != lDefaultSubfolderID)
            {
                PTQueryFilter saFilter = new PTQueryFilter(1);
                saFilter.SetOperand(0, 1);
                saFilter.SetOperator(0, 1);
                saFilter.SetValue(0, new Integer(lDefaultSubfolderID));
                // Finds the source subfolder by ObjectID.
                IPTQueryResult spQueryResult = spFolderToCopy.QuerySubfolders(17, 0, null, 0, -1, saFilter.ToArray());
                OpenCode.Assert(1 == spQueryResult.RowCount());
                // Its name (16) is used to find the matching copy.
                String bstrDefaultSubfolderName = spQueryResult.ItemAsString(0, 16);
                int lDefaultSubfolderIDOfExistingFolder = spQueryResult.ItemAsInt(0, 1);
                logger.Info("InternalCopyFolder: Folder [{0} has default subfolder [{1}] (objectid={2})", strFolderName, bstrDefaultSubfolderName, XPConvert.ToString(lDefaultSubfolderIDOfExistingFolder));
                saFilter.SetOperand(0, 16);
                saFilter.SetValue(0, bstrDefaultSubfolderName);
                // Same filter, now on Name, searched in the copy's subfolders.
                spQueryResult = spNewFolder.QuerySubfolders(1, 0, null, 0, -1, saFilter.ToArray());
                OpenCode.Assert(1 == spQueryResult.RowCount());
                int lDefaultSubfolderIDOfNewFolder = spQueryResult.ItemAsInt(0, 1);
                // The copy's default points to its own subfolder.
                spNewFolder.SetSettings(8, new Integer(lDefaultSubfolderIDOfNewFolder));
                logger.Info((new StringBuilder("InternalCopyFolder: Folder [")).append(strFolderName).append("]").append(" default subfolder [" + bstrDefaultSubfolderName + "] (objectid=").append(lDefaultSubfolderIDOfExistingFolder).append(")").append(". Copy has default subfolder [").append(bstrDefaultSubfolderName).append("] (objectid=").append(lDefaultSubfolderIDOfNewFolder).append(")").toString());
            } else
            {
                logger.Info((new StringBuilder("InternalCopyFolder: Folder [")).append(strFolderName).append("]").append(" default subfolder setting is objectid=").append(lDefaultSubfolderID).toString());
            }
            // The copy is locked if needed before the final Store.
            if (1 != spSCNewFolder.GetLockState())
                spSCNewFolder.LockObject();
            spSCNewFolder.Store();
        }
        // The copy is unlocked in every path that reaches the end.
        spSCNewFolder.UnlockObject();
    }


	
	// deletes the given (locked) folder together with its subfolders and cards
	private void RecursiveDeleteFolder(IPTFolder spFolder)
	{
		// Deletes subfolders first, then removes cards, then deletes this folder's rows.
		IPTServerContext spSCFolder = (IPTServerContext) spFolder;
		int lFolderID = spSCFolder.GetObjectID();
		
		// The caller must pass a folder opened locked.
		OpenCode.Assert(1 == spSCFolder.GetLockState());
		
		// Subfolders are deleted depth-first.
		IPTQueryResult spQuerySubfolders = spFolder.QuerySubfolders (1, 0, null, 0, -1, (Object[][]) null);
		int n = spQuerySubfolders.RowCount();
		
		for (int i = 0; i < n; i++)
		{
			// To work with a folder recursively, we open it.
			int lSubfolderID = spQuerySubfolders.ItemAsInt(i, 1);

			// Each subfolder is opened locked, which needs write access.
			IPTFolder spLockedFolder = OpenFolder(lSubfolderID, true);
			OpenCode.Assert(null != spLockedFolder);

			// RecursiveDeleteFolder either throws or does the job
			RecursiveDeleteFolder(spLockedFolder);
		}

		spQuerySubfolders = null;
		// The card list is read after the subfolders are gone.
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

			// Cards with other parents are unlinked; cards found only here are deleted.
			InternalRemoveCards (lFolderID, arCardIDs, arints, arErrorStrings);
		}

		// are we allowed to delete?
		// count the sum of all children, 
		// if non-zero, fail, else continue
		String strQuery = DirPkgSQL.GetQuery("SELECT_COUNT_CHILDREN");
		// Counts whatever children remain after the removal.
		IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);
		
		// The folder ID is bound twice.
		spCursor.SetInt(0, lFolderID);
		spCursor.SetInt(1, lFolderID);
		IOKDBResultSet xpResultSet = spCursor.Open(1);
		IOKDBRow spRow = xpResultSet.GetRow(0);
		
		// Anything left means the user could not remove it, and the delete stops; subfolders
		// already deleted stay deleted.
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
			// Each delete runs in one transaction.
			IOKDBCommand spCommand = m_InternalSession.CreateCommand(strQuery);
			spCommand.SetInt(0, lFolderID);
			int nRows = spCommand.Execute(vTransContext);
			// Exactly one ID path row is expected.
			OpenCode.Assert(1 == nRows);
			spCommand = null;

			//delete folder name path
			strQuery = DirPkgSQL.GetQuery("DELETE_FOLDER_NAME_PATH");
			spCommand = m_InternalSession.CreateCommand(strQuery);
			spCommand.SetInt(0, lFolderID);
			nRows = spCommand.Execute(vTransContext);
			OpenCode.Assert(1 == nRows);
			spCommand = null;

			//delete folder filters - no assertion because the folder might not have any filters
			strQuery = DirPkgSQL.GetQuery("DELETE_FOLDER_FILTERS");
			spCommand = m_InternalSession.CreateCommand(strQuery);
			spCommand.SetInt(0, lFolderID);
			// Filters may be absent, so the count is not checked.
			nRows = spCommand.Execute(vTransContext);
			spCommand = null;

			// delete folder's ACL
			if (0 == strDelACL.length())
			{
				// initialize strings
				strQuery = DirPkgSQL.GetQuery("DELETE_ACL");
				// The ACL delete text is built once and shared.
				strDelACL = Global.ReplaceTokens(strQuery, "PTFolderSecurity");
			}

			spCommand = m_InternalSession.CreateCommand(strDelACL);
			spCommand.SetInt(0, lFolderID);
			nRows = spCommand.Execute(vTransContext);
			// A folder has at least one ACL row.
			OpenCode.Assert(0 < nRows);
			spCommand = null;

			// delete folder's row 
			strQuery = DirPkgSQL.GetQuery("DELETE_FOLDER_ROW");
			spCommand = m_InternalSession.CreateCommand(strQuery);
			spCommand.SetInt(0, lFolderID);
			nRows = spCommand.Execute(vTransContext);
			// Exactly one folder row and one lock row.
			OpenCode.Assert(1 == nRows);
			spCommand = null;
			
			// delete folder's lock row
			strQuery = DirPkgSQL.GetQuery("DELETE_FOLDER_LOCK_ROW");
			spCommand = m_InternalSession.CreateCommand(strQuery);
			spCommand.SetInt(0, lFolderID);
			nRows = spCommand.Execute(vTransContext);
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
			m_InternalSession.RollbackTrans(vTransContext);
			throw XPException.GetInstance(e);
		}

		// The index cleanup below runs after the commit.
		m_InternalSession.CommitTrans(vTransContext);

		// are we configured to do index maintenance?
		if (0 != XPConvert.ToInteger(m_InternalSession.GetServerConfigParameter(73)))
		{
			// Runs only when server parameter 73 is non-zero.
			boolean bSucceeded = false;
			// unindex the folder
			try
			{
				int[] vsa1DRows = {lFolderID};
				logger.Info("Attempting to delete objectID " + lFolderID
						+ ", classid " + 17 + ", from search index");

				// Unindexing failures are logged and do not fail the delete.
				IPTIndexer spIndexer = (IPTIndexer)m_InternalSession.GetSession().GetSearchFactory().createIndexer();
				spIndexer.UnindexFolders( vsa1DRows );
				// The searchable row is removed only when CommitAll succeeds.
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
				// Deleted outside any transaction.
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
		// Reads the parent's settings, binding the parent and the deleted folder.
		IOKDBCursor spCursor = spInternalSession.CreateCursor(strQuery);

		spCursor.SetInt(0, lParentFolderID);
		spCursor.SetInt(1, lFolderID);
		IOKDBResultSet xpResultSet = spCursor.Open(1);
		
		// No row means nothing to flag.
		if (xpResultSet.IsEmpty()) // no classification settings there, then
			return;
			
		IOKDBRow spRow = xpResultSet.GetRow(0);
		
		// Bit 4 is ORed into the existing settings.
		int lSettings = spRow.GetInt("ClassfnSettings");

		// set 4
		lSettings |= 4;

		// Written back outside any transaction.
		String strSQL = DirPkgSQL.GetQuery("UPDATE_FOLDER_CLASSIFICATION_SETTINGS");
		IOKDBCommand spCommand = spInternalSession.CreateCommand(strSQL);
		spCommand.SetInt(0, lSettings);
		spCommand.SetInt(1, lParentFolderID);
		int nRows = spCommand.Execute();

		// Exactly one row is expected.
		OpenCode.Assert(1 == nRows);
	}

	// common work of reading a folder row
	private void ReadFolderRow(int lFolderID, IXPPropertyBag spPropertyBag)
	{
		// The folder schema decides which columns are read.
		CatalogObjPropInfo[] pPropInfo = GetFolderSchema();
		int lUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();

		// Initialize the SQL only once - it will be constant from that point on and once 
		// it's built, it will be used for every folder read
		if (0 == g_sSQL_ReadFolderRow.length())
		{
			// The column list is built once and shared.
			int nProps = pPropInfo.length;
			XPStringBuilder sbProps = new XPStringBuilder();

			// HasFilters and AccessLevel are not in this list.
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
											
					// Split strings add numbered columns 2..N after the first.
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
			// Cached for every later folder read.
			g_sSQL_ReadFolderRow = Global.ReplaceTokens(strQuery, sbProps.ToString());

		} // if 0 == g_sSQL_ReadFolderRow.length()

		// run the prepared statement
		IOKDBCursor spCursor = m_InternalSession.CreateCursor(g_sSQL_ReadFolderRow);
		// Folder, then the user.
		spCursor.SetInt(0, lFolderID);
		spCursor.SetInt(1, lUserID);
		
		// One row per access grant.
		IOKDBResultSet results = spCursor.Open(-1);

		int nNumRows = results.GetNumRows();

		// build the PB from the returned data
		IOKDBRow row;
		// No rows gives AccessLevel 0 only.
		if (0 == nNumRows) // the user does not have access to the folder
		{
			// if the user doesn't have access to the folder, we return only empty AccessLevel
			spPropertyBag.Write("AccessLevel", new Integer(0));

			return;
		}
		else
		{
			// Property values come from the first row.
			row = results.GetRow(0);
		}

		String strName = "";

		int nProps = pPropInfo.length;

		// Reads each schema property into the bag.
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

				// Split strings are joined without separators.
				XPStringBuilder sbFullValue = new XPStringBuilder();
				for(int i = 1; i <= pPropInfo[index].nColumns; i++)
				{
					String strColumn = pPropInfo[index].strDBColumn + i;
					String vValue = row.GetString(strColumn);
					// Joining stops at the first NULL column.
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
					// Null single values are left out of the bag.
					spPropertyBag.Write(pPropInfo[index].strPropName, vValue);

					// The name is kept for the debug logs.
					if (16 == pPropInfo[index].nPropID)
						strName = XPConvert.ToString(vValue);
				}
			}
		
		}

		// calculate the access level as the highest of all returned access levels, when the user
		// has more than one role and/or is able to access through groupmembership
		int lAccessLevel = 1; // this is the minimum level for a row, so we start from here
		// The highest level among the rows wins, starting from 1.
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

		// Parsed path components.
		XPArrayList arbstrFolderNames = new XPArrayList();
		
		PTCatalogCommon.ParseFolderPath (strPath, arbstrFolderNames);

		// The query matches on level and the first name.
		String strQuery = DirPkgSQL.GetQuery("SELECT_FOLDERID_FROM_PATH_PREFIX");

		XPStringBuilder sbSQL = new XPStringBuilder(strQuery);
		// Paths deeper than 28 fail.
		int nInPath = arbstrFolderNames.GetSize();

		// 28 is the number of NameAtLevel columns.
		if (nInPath  > 28)
		{
			ThrowException("Too many folders. Invalid path: " + strPath + 
							", The maximum allowed depth of folders is " + 
							28 + ".", -2147024809);
		}
		// Adds one name test per level from 2 on.
		for (int i = 2; i <= nInPath; i++)
		{
			sbSQL.Append(" AND NameAtLevel").Append(i).Append(" = ?");
		}

		// run the prepared statement
		IOKDBCursor spCursor = m_InternalSession.CreateCursor(sbSQL.ToString());
		// The depth is bound first.
		spCursor.SetInt(0, nInPath);
		
		// Names follow from position 1.
		for (int i = 1; i <= nInPath; i++)
		{
			spCursor.SetString(i, XPConvert.ToString(arbstrFolderNames.GetElement(i - 1)));
		}

		IOKDBResultSet results = spCursor.Open(1);

		// A missing path throws.
		if (results.IsEmpty())
			ThrowException("Catalog::FolderIDFromPath: No folder found with path " + strPath, -2147024809);

		IOKDBRow spRow = results.GetRow(0);

		// The first matching row's ObjectID.
		int lFolderID = spRow.GetInt("ObjectID");
		return lFolderID;
	}

	public PTCard CreateBlankCard(int nAccessLevel, IPTAccessList ptACL)
	{
		// The card gets the session, this catalog, its access level and an ACL.
		PTCard pCard = new PTCard(m_InternalSession, this, nAccessLevel, ptACL);
		return pCard;
	}
	
	private PTFolder CreateBlankFolder(PTCatalog pCatalog, int lAccessLevel, 
										IPTAccessList spACL, int lParentFolderID)
	{
		// The folder gets the parent ID as well.
		PTFolder pFolder = new PTFolder(m_InternalSession, pCatalog, lAccessLevel, 
								spACL, lParentFolderID);
		return pFolder;
	}

	// read all properties for a given card that are non-cached and return it in a property bag
	public static void InternalReadCardRow(IOKDBRow spRow, int lCardID, IXPPropertyBag spPropertyBag)
	{
		// use the card schema to pick up the non-cached-only properties
		CatalogObjPropInfo[] pPropInfo = GetCardSchema();
		// Insertable properties plus UUID (1024) are read.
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
				// Long strings are rebuilt from their numbered columns.
				XPStringBuilder sbPropertyValue = new XPStringBuilder();
			
				// The column count is nMaxSize / 255; the URL's 1020 gives 4.
				for(int i=1; i <= pPropInfo[index].nMaxSize / 255; i++)
				{
					String strColumn = pPropInfo[index].strDBColumn + i;
 
					// Non-string pieces are skipped.
					Object vPropertyValue = spRow.GetColumn(strColumn);
 					if(vPropertyValue instanceof String)
					{
 						sbPropertyValue.Append(XPConvert.ToString(vPropertyValue));
					}
				}
				String bstrPropertyName = pPropInfo[index].strPropName;
 				// Written even when empty.
 				spPropertyBag.Write(bstrPropertyName, sbPropertyValue.ToString());
			}
			else
			{
				// get the column name and the property name
				String bstrColumnName = pPropInfo[index].strDBColumn;
				String bstrPropertyName = pPropInfo[index].strPropName;

				// read the value of the column
				Object vProp = spRow.GetColumn(bstrColumnName);
				// Null single values are left out.
				if (null != vProp)
					spPropertyBag.Write(bstrPropertyName, vProp);
				// if NULL, silently ignore the property
			}
		}
	}


	private void ReadCardRow(int lCardID, IXPPropertyBag spPropertyBag)
	{
		// Reads the card row by ID.
		String strQuery = DirPkgSQL.GetQuery("SELECT_CARD_ROW");
		IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);
		spCursor.SetInt(0, lCardID);
		IOKDBResultSet results = spCursor.Open(1);
		// A missing card throws.
		if( results.IsEmpty())
			ThrowException("CPTCatalog::ReadCardRow failed - card with id " + lCardID + " does not exist", -2147024809);

		IOKDBRow spRow = results.GetRow(0);
		// Shared with other readers of card rows through the static method.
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
			// The XML column list is built once.
			XPStringBuilder sbPropsCols = new XPStringBuilder();

			XPArrayList rgstrCardProps = new XPArrayList();
			// Four columns, Properties1..Properties4.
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
			// Cached for every later card read.
			g_sSQL_ReadCardXML = Global.ReplaceTokens(strQuery, sbPropsCols.ToString());
		}

		// execute statement
		IOKDBCursor spCursor = m_InternalSession.CreateCursor(g_sSQL_ReadCardXML);
		// All pages of the card are read.
		spCursor.SetInt(0, lObjectID);
		IOKDBResultSet results = spCursor.Open(-1);
		// With no pages the bag and settings are left untouched.
		if( results.IsEmpty())
			return;
 		
		// convert the rows to the return propertybag
		IOKDBRow spRow;
		int nRowCount = results.GetNumRows();
 
		// Pages are joined in the order the query returns them.
		for (int rowIndex = 0; rowIndex < nRowCount; rowIndex++)
		{
			spRow = results.GetRow(rowIndex);

			for (int i = 0; i < 4; i++)
			{
				// A null column ends that row.
				String v = spRow.GetString(i);
				if (null == v)
				{
					// no more of these
					break;
				}
				int nLen = v.length();
				// Each piece is cut to 255 characters.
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
 		// The joined XML fills the bag.
 		spPropertyBag.LoadFromXML(strXML);
		
		// save this in the card settings
		spCard.SetCardSettings(16, sbXML.ToString());
 	}

 
	private boolean IsDeletableCard(int lCardID)
	{
		// The query returns two counts, the folders the card is in and the folders the user may
		// delete it from.
		String strQuery = DirPkgSQL.GetQuery("SELECT_COUNT_EDIT_CARD_REFERENCES");

		// prepare statement
		IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);

		// parameterize
		spCursor.SetInt(0, lCardID);
		// Card bound twice, then the user four times.
		spCursor.SetInt(1, lCardID);

		// The current user fills four positions.
		int currUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();

		spCursor.SetInt(2, currUserID);
		spCursor.SetInt(3, currUserID);
		spCursor.SetInt(4, currUserID);
		spCursor.SetInt(5, currUserID);

		// At most two rows.
		IOKDBResultSet results = spCursor.Open(2);

		// Prepare default values for the two if left empty in the next step
		int n1 = 0;
		int n2 = 0;

		// Empty results leave both counts at 0.
		if (!results.IsEmpty())
		{
			IOKDBRow spRow = results.GetRow(0);
			n1 = spRow.GetInt("N");

			// check for second row
			if (2 == results.GetNumRows())
			{
				// The second row is optional.
				spRow = results.GetRow(1);
				n2 = spRow.GetInt("N");

				// fix them up as necessary

				if (n2 > n1)
				{
					// The larger count is treated as the total.
					int n = n1;
					n1 = n2;
					n2 = n;
				}
			}
		} // if (!results.IsEmpty())

		logger.Info("CPTCatalog::IsDeletableCard: cardid = " + lCardID + ", number of folders its in = " + n1 + ", number accessible to delete = " + n2);

		// Deletable only when every folder allows it; 3 and 2 gives false.
		boolean bDeleteable = (n1 > 0) && (n1 == n2);
		return bDeleteable;
	}

	/**
	 * Built together on the first UpdateCardXML call.
	 */
	private static String g_sSQL_UpdateCardXML_Insert = "";
	private static String g_sSQL_UpdateCardXML_Update = "";
	private static final int PT_MAX_EXPECTED_IDENTICAL_NAMES = 20;

	// Update a row in ptFolders
	//
	public boolean UpdateFolderRow(int lObjectID, IXPPropertyBag spPropertyBag,
			IOKDBTransaction vTransContext)
	{
		// Build the command text using the modifiable properties in the bag
		XPStringBuilder sbProps = new XPStringBuilder();
		// Values are bound in the order their columns are listed.
		XPArrayList arPropValues = new XPArrayList();
		CatalogObjPropInfo[] pPropInfo = GetFolderSchema();
		// Every schema property is removed from the bag, updatable or not.
		for (int index = 0; index < pPropInfo.length; index++) {

			// Only put it in the command if it is allowed to be updated
			//
			if (pPropInfo[index].bAllowUpd) {
				// Get the column name
				String bstrPropName = pPropInfo[index].strPropName;

				// Get the Variant property value
				Object vProp = spPropertyBag.ReadAsObject(bstrPropName);

				// Put it in the command if it was found in the bag
				if (null != vProp) {
					// Add a comma after the comma-separated list of prop=value
					if (sbProps.GetLength() != 0)
						sbProps.Append(",");

					// An empty string sets the column to null and binds nothing.
					if (String.class == pPropInfo[index].vtPropType
							&& ((String) vProp).length() == 0) {
						// Empty string: set the column to null without a parameter
						sbProps.Append(pPropInfo[index].strDBColumn).Append("=null");
					}
					else {
						// Append the prop=value pair to the string
						sbProps.Append(pPropInfo[index].strDBColumn).Append("=?");
						// Other values are bound as parameters.
						arPropValues.Add(vProp);
					}
				}
			}

			// Remove the prop from the bag
			//
			spPropertyBag.Remove(pPropInfo[index].strPropName);
		}

		// The update command
		String strQuery = DirPkgSQL.GetQuery("UPDATE_FOLDER_ROW");
		// The SET list replaces the template's token.
		String strSQL = Global.ReplaceTokens(strQuery, sbProps.ToString());
		IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);

		// Add the parameters: The updated values, followed by the object id
		//
		int iParam = 0;
		for (int i = 0; i < arPropValues.GetSize(); i++)
			Global.AddParameterToCommand(spCommand, arPropValues.GetElement(i), iParam++);
		// The object ID is the last parameter.
		spCommand.SetInt(iParam++, lObjectID);

		// Execute the command
		try {
			// The row is updated in the caller's transaction.
			int nRows = spCommand.Execute(vTransContext);
			OpenCode.Assert(1 == nRows);
		}
		catch (XPException e) {
			// An XPException returns false; StoreFolder then retries with a new name.
			return false;
		}

		spCommand = null;

		// Log all remaining properties in the bag, without throwing
		//
		IXPEnumerator spEnumProps = spPropertyBag.GetEnumerator();
		// Bag keys outside the schema are logged, not written.
		while (spEnumProps.MoveNext()) {
			String strPropName = (String) spEnumProps.GetCurrent();
			logger.Info("Catalog::UpdateFolderRow: property {0} not in ptfolders row", strPropName);
		}

		return true;
	}

	// Insert a row in ptFolders
	//
	public boolean InsertFolderRow(int lObjectID, IXPPropertyBag spPropertyBag,
			IOKDBTransaction vTransContext) {
		// Build the insert statement from a string template, and collect the values in variant
		// array.
		XPStringBuilder sbProps = new XPStringBuilder();
		// Values are collected in column order.
		XPArrayList arPropValues = new XPArrayList();
		CatalogObjPropInfo[] pPropInfo = GetFolderSchema();
		// Counts the bound property values.
		int nParams = 0;
		for (int index = 0; index < pPropInfo.length; index++) {

			// Read the variant value, including empty if not found
			String bstrPropName = pPropInfo[index].strPropName;

			// The Object ID is written separately below
			if (!pPropInfo[index].bIsObjectID && pPropInfo[index].bAllowIns) {
				// ObjectID and non-insertable properties are skipped.
				Object vProp = spPropertyBag.ReadAsObject(bstrPropName);
				// Null values and empty strings are left out.
				if (vProp != null && (!(vProp instanceof String) || ((String) vProp).length() != 0)) {
					// Add the value to and update the parameter count
					arPropValues.Add(vProp);
					// Columns get a leading comma so they follow the object ID column.
					nParams++;

					// Add the column to the insert statement, with a separator before
					sbProps.Append(", ").Append(pPropInfo[index].strDBColumn);
				}
			}

			// Remove the property from the property bag
			spPropertyBag.Remove(bstrPropName);
		}
		// At least one property must be written.
		OpenCode.Assert(nParams > 0);

		// Construct the insert statement
		String strQuery = DirPkgSQL.GetQuery("INSERT_FOLDER_ROW");
		// Tokens: the column list and the value placeholders.
		String strSQL = Global.ReplaceTokens(strQuery, sbProps.ToString(), Global
				.CommaSeparatedParamList(nParams));
		IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);

		// Add the first parameter, the object ID
		int iParam = 0;
		// The object ID is parameter 0.
		spCommand.SetInt(iParam++, lObjectID);

		// Now add each of the property values from the variant array
		for (int i = 0; i < nParams; i++)
			Global.AddParameterToCommand(spCommand, arPropValues.GetElement(i), iParam++);

		// Execute the command
		try {
			// The row is inserted in the caller's transaction.
			spCommand.Execute(vTransContext);
		}
		catch (XPException e) {
			// An XPException returns false for StoreFolder's retry.
			return false;
		}

		return true;
	}

	// Add a row in ptFolderPaths
	//
	public String InsertFolderPathRow(int lObjectID, String bstrFolderName, int lParentFolderID,
			IOKDBTransaction vTransContext)
	{
		// Query the folder path of the parent
		//
		IPTCatalog spCat = this;
		// The parent's path comes from QueryFolderPaths, which is limited to folders the user can
		// reach.
		IPTQueryResult spQRPath = spCat.QueryFolderPaths(lParentFolderID);

		// A missing parent path throws.
		if (spQRPath.RowCount() == 0) {
			ThrowException("Folder path of parent folder id " + lParentFolderID
					+ " not found when storing folder \"" + bstrFolderName + "\" id " + lObjectID,
					-2147205120);
		}

		// Construct the new folder path
		//
		XPStringBuilder sbPath = new XPStringBuilder();
		// Path (65536) of the parent.
		sbPath.Append(spQRPath.ItemAsString(0, 65536));
		// The new path is the parent path, a backslash and the name.
		sbPath.Append("\\").Append(bstrFolderName);

		// Break up into the ptfolderpaths column names
		//
		XPArrayList arPathNames = new XPArrayList();
		// Split into one name per level.
		PTCatalogCommon.ParseFolderPath(sbPath.ToString(), arPathNames);

		// Get the level of the parent folder
		int nParentFolderLevel = spQRPath.ItemAsInt(0, 131072);

		// Build the numbered key name columns and create a folder path row
		XPStringBuilder sbColumns = new XPStringBuilder();
		XPStringBuilder sbValues = new XPStringBuilder();
		int nNames = arPathNames.GetSize();
		// Paths are limited to 28 levels.
		OpenCode.Assert(nNames <= 28);
		for (int iColumn = 1; iColumn <= nNames; iColumn++) {
			sbColumns.Append(", ").Append("NameAtLevel").Append(iColumn);
			sbValues.Append(", ?");
		}

		// Format the insert statement from the query template and execute it
		String strQuery = DirPkgSQL.GetQuery("INSERT_FOLDER_PATHS");
		// The level (parent level + 1) is substituted as text.
		String strSQL = Global.ReplaceTokens(strQuery, sbColumns.ToString(),
				nParentFolderLevel + 1, sbValues.ToString());
		IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);

		// Add the parameters
		spCommand.SetInt(0, lObjectID);
		for (int iColumn = 1; iColumn <= nNames; iColumn++)
			Global.AddParameterToCommand(spCommand, arPathNames.GetElement(iColumn - 1), iColumn);

		// Execute
		spCommand.Execute(vTransContext);

		// Return the new path name
		return sbPath.ToString();
	}

	// Add a row in ptFolderIDs
	//
	public void InsertFolderIDsPathRow(int lObjectID, int lParentFolderID,
			IOKDBTransaction vTransContext, XPArrayList arIDPath) {
		// Query the folder ids
		String strQuery = DirPkgSQL.GetQuery("SELECT_FOLDER_ID_PATH");
		// The parent's ID path row.
		IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);
		spCursor.SetInt(0, lParentFolderID);
		IOKDBResultSet results = spCursor.Open(1);

		// GetRow(0) is checked against null before use.
		IOKDBRow spRow = results.GetRow(0);

		// A missing parent path row throws.
		if (null == spRow)
			ThrowException("Catalog::InsertFolderIDPathsRow: Failed to fetch ID path for folder "
					+ lParentFolderID, -2147467259);

		// Get the level of the parent folder and its IDs at all levels
		int lLevel = spRow.GetInt("FolderLevel");
		// Copies the parent's IDs into arIDPath.
		for (int i = 1; i <= lLevel; i++) {
			String strColumn = "IDAtLevel" + i;
			arIDPath.Add(spRow.GetColumn(strColumn));
		}

		// Add the ID of the folder we're inserting
		arIDPath.Add(new Integer(lObjectID));

		// Build the numbered values and create a folder ids row
		lLevel++;
		// The new row has one more level; parent level 2 with IDs 1,120 and new folder 130 gives
		// level 3 with 1,120,130.
		XPStringBuilder sbColumns = new XPStringBuilder("IDAtLevel1");
		XPStringBuilder sbValues = new XPStringBuilder("?");

		// Add other levels as necessary, starting with 2
		for (int i = 2; i <= lLevel; i++) {
			sbColumns.Append(", IDAtLevel").Append(i);
			sbValues.Append(", ?");
		}

		// Format the insert statement from the query template and execute it
		//
		strQuery = DirPkgSQL.GetQuery("INSERT_FOLDER_ID_PATHS");
		// Tokens: the ID columns and their placeholders.
		String strInsRow = Global.ReplaceTokens(strQuery, sbColumns.ToString(), sbValues.ToString());
		IOKDBCommand spCommand = m_InternalSession.CreateCommand(strInsRow);

		// Add the parameters
		spCommand.SetInt(0, lObjectID);
		// Object ID, then the level, then the IDs.
		spCommand.SetInt(1, lLevel);
		// IDs are bound from position 2.
		for (int i = 0; i < lLevel; i++) {
			spCommand.SetInt(i + 2, XPConvert.ToInteger((Object) arIDPath.GetElement(i)));
		}

		// Execute
		spCommand.Execute(vTransContext);
	}

	// Insert a row in ptCards
	//
	public static void InsertCardRow(InternalSession spInternalSession, int lObjectID,
			IXPPropertyBag spPropertyBag, IOKDBTransaction vTransContext) {
		// Build the insert statement from a string template, and collect the values in variant
		// array.
		XPStringBuilder sbProps = new XPStringBuilder();
		// Values and their type codes, kept in matching order.
		XPArrayList arPropValues = new XPArrayList();
		// Type 7 marks dates and 8 everything else.
		XPArrayList arPropType = new XPArrayList();

		// The card schema drives the insert.
		CatalogObjPropInfo[] pPropInfo = GetCardSchema();
		int nParams = 0;

		// ObjectID and non-insertable properties are skipped.
		for (int index = 0; index < pPropInfo.length; index++) {
			// The Object ID is written separately below
			//
			if (pPropInfo[index].bIsObjectID || false == pPropInfo[index].bAllowIns)
				continue;

			// Construct a Variant value for the property name,
			//
			String bstrPropName = pPropInfo[index].strPropName;

			// Get the Variant value
			Object vProp = spPropertyBag.ReadAsObject(bstrPropName);

			// Don't add the variant property if it's a null string
			if (pPropInfo[index].vtPropType == String.class && null == vProp) {
				// Null strings are removed from the bag and left out.
				spPropertyBag.Remove(bstrPropName);
				continue;
			}

			// Long strings are split into 255-character pieces.
			if (pPropInfo[index].vtPropType == String.class && pPropInfo[index].nMaxSize > 255) {
				String strPropValue = XPConvert.ToString(vProp);

				// An empty string gives one chunk: 1 + (0 - 1) / 255 = 1 with truncating division.
				int columnsize = strPropValue.length();

				OpenCode.Assert(columnsize <= pPropInfo[index].nMaxSize);

				// A 600-character URL gives chunks 0-255, 255-510 and 510-600 in URL1..URL3.
				for (int i = 1; i <= 1 + (columnsize - 1) / 255; i++) {
					sbProps.Append(", ").Append(pPropInfo[index].strDBColumn).Append(i);
					nParams++;

					String bstrPropValue;

					// The last chunk may be shorter than 255.
					int nBeginPos = (i - 1) * 255;
					int nEndPos = i * 255;

					if (nEndPos > columnsize) {
						bstrPropValue = strPropValue.substring(nBeginPos);
					}
					else {
						bstrPropValue = strPropValue.substring(nBeginPos, nEndPos);
					}

					arPropValues.Add(bstrPropValue);
					// Chunks are bound as strings.
					arPropType.Add(new Integer(8));
				}
			}
			else if (pPropInfo[index].vtPropType == XPDateTime.class) {
				// Dates keep their type for SetDate.
				sbProps.Append(", ").Append(pPropInfo[index].strDBColumn);
				nParams++;
				arPropValues.Add((XPDateTime) vProp);
				arPropType.Add(new Integer(7));

			}
			else {
				// Everything else is bound through ToString.
				sbProps.Append(", ").Append(pPropInfo[index].strDBColumn);
				nParams++;

				arPropValues.Add(vProp);
				arPropType.Add(new Integer(8));
			}

			// Remove the property from the property bag
			spPropertyBag.Remove(bstrPropName);
		}
		// At least one property must be written.
		OpenCode.Assert(nParams > 0);

		// Construct the insert statement
		String strQuery = DirPkgSQL.GetQuery("INSERT_CARD_ROW");
		// Tokens: the column list and the placeholders.
		String strSQL = Global.ReplaceTokens(strQuery, sbProps.ToString(), Global
				.CommaSeparatedParamList(nParams));
		IOKDBCommand spCommand = spInternalSession.CreateCommand(strSQL);

		// Add the first parameter, the object ID
		int iParam = 0;
		// The object ID is parameter 0.
		spCommand.SetInt(iParam++, lObjectID);

		// Now add each of the property values from the variant array
		for (int i = 0; i < nParams; i++) {
			Object val = arPropValues.GetElement(i);
			// Each value's type code picks the setter.
			int nType = XPConvert.ToInteger((Object) arPropType.GetElement(i));

			// 7 marks a date value, 8 a string value
			if (7 == nType) {
				// Dates use SetDate.
				spCommand.SetDate(iParam++, (XPDateTime) val);
			}
			else {
				// Everything else is sent as a string, numbers included.
				spCommand.SetString(iParam++, XPConvert.ToString(val));
			}
		}

		// Execute the command
		try {
			// The row is inserted in the caller's transaction.
			spCommand.Execute(vTransContext);
		}
		catch (PTException e) {
			// The duplicate-name code is passed on unchanged; other errors are wrapped.
			if (e.GetErrorCode() != -2147204860) {
				// Wrap errors other than a duplicate name
				throw new PTException("Failed to insert a row into the PTCards table", e
						.GetErrorCode());
			}
			else {
				// Rethrown as is, so callers can detect the duplicate name.
				throw e;
			}
		}
	}

	// Update a row in ptCards
	//
	public static void UpdateCardRow(InternalSession spInternalSession, int lObjectID,
			IXPPropertyBag spPropertyBag, IOKDBTransaction vTransContext) {
		// The description is handled apart from the other columns.
		boolean bNullDesc = false;
		// Bound first when it is present.
		String bstrDescription = "";

		// Build the command text using the modifiable properties in the bag
		XPStringBuilder sbProps = new XPStringBuilder();
		XPArrayList arPropValues = new XPArrayList();
		XPArrayList arPropType = new XPArrayList();

		// The card schema drives the update.
		CatalogObjPropInfo[] pPropInfo = GetCardSchema();
		for (int index = 0; index < pPropInfo.length; index++) {
			// Put it in the command if it is allowed to be updated
			//
			if (pPropInfo[index].bAllowUpd) {
				// Get the column name
				String bstrPropName = pPropInfo[index].strPropName;

				// Get the Variant property value
				Object vProp = spPropertyBag.ReadAsObject(bstrPropName);

				// Long strings are split and unused trailing columns set to null.
				if (pPropInfo[index].vtPropType == String.class && pPropInfo[index].nMaxSize > 255) {
					String strPropValue = XPConvert.ToString(vProp);

					int columnsize = strPropValue.length();

					OpenCode.Assert(columnsize <= pPropInfo[index].nMaxSize);

					int i = 1;
					// A 300-character URL fills URL1 and URL2.
					for (; i <= 1 + (columnsize - 1) / 255; i++) {
						sbProps.Append(", ").Append(pPropInfo[index].strDBColumn).Append(i).Append(
								" = ?");

						String bstrPropValue;

						int nBeginPos = (i - 1) * 255;
						int nEndPos = i * 255;

						int nPropValueLength = strPropValue.length();

						if (nEndPos > nPropValueLength) {
							bstrPropValue = strPropValue.substring(nBeginPos);
						}
						else {
							bstrPropValue = strPropValue.substring(nBeginPos, nEndPos);
						}

						arPropValues.Add(bstrPropValue);
						arPropType.Add(new Integer(8));
					}

					// URL3 and URL4 are then set to null.
					for (; i <= 1 + (pPropInfo[index].nMaxSize - 1) / 255; i++) {
						sbProps.Append(", ").Append(pPropInfo[index].strDBColumn).Append(i).Append(
								" = null");
					}
				}
				else if (pPropInfo[index].nPropID == 32) {

					// make sure we have actual value, before setting the flag
					if (null != vProp && 0 != XPConvert.ToString(vProp).length()) {
						// A non-empty description is bound first.
						bstrDescription = XPConvert.ToString(vProp);
					}
					else {
						// Otherwise the description becomes the literal null.
						bNullDesc = true;
					}
				}
				else {
					// Add the prop=value pair to the string
					if (pPropInfo[index].vtPropType == String.class && null == vProp) {
						// Null strings set their column to null.
						sbProps.Append(",").Append(pPropInfo[index].strDBColumn).Append("=null");
					}
					else if (pPropInfo[index].vtPropType == XPDateTime.class) {
						// Dates use SetDate.
						sbProps.Append(",").Append(pPropInfo[index].strDBColumn).Append("=?");
						arPropValues.Add((XPDateTime) vProp);
						arPropType.Add(new Integer(7));
					}
					else {
						sbProps.Append(",").Append(pPropInfo[index].strDBColumn).Append("=?");
						arPropValues.Add(vProp);
						arPropType.Add(new Integer(8));
					}
				}

				// Remove the prop from the bag
				//
				spPropertyBag.Remove(bstrPropName);
			}
			else {
				// Not updatable: remove the property from the bag
				//
				spPropertyBag.Remove(pPropInfo[index].strPropName);
			}

		}

		// The update command
		String strQuery = DirPkgSQL.GetQuery("UPDATE_CARD_ROW");
		// The description token is "null" or "?", followed by the SET list.
		String strSQL = Global.ReplaceTokens(strQuery, bNullDesc ? "null" : "?", sbProps.ToString());
		IOKDBCommand spCommand = spInternalSession.CreateCommand(strSQL);

		// Add parameter for the description
		int iParam = 0;
		// The description parameter comes first when there is one.
		if (false == bNullDesc) {
			spCommand.SetString(iParam++, bstrDescription);
		}

		// Add the updated values
		for (int i = 0; i < arPropValues.GetSize(); i++) {
			// Values are bound in the order they were collected.
			Object val = arPropValues.GetElement(i);
			int nType = XPConvert.ToInteger((Object) arPropType.GetElement(i));

			if (7 == nType) {
				spCommand.SetDate(iParam++, (XPDateTime) val);
			}
			else {
				spCommand.SetString(iParam++, XPConvert.ToString(val));
			}
		}

		// Add the object id for the where clause
		spCommand.SetInt(iParam++, lObjectID);

		// Execute the command
		try {
			spCommand.Execute(vTransContext);
		}
		catch (PTException e) {
			// The duplicate-name code is passed on unchanged.
			if (e.GetErrorCode() != -2147204860) {
				// Wrap errors other than a duplicate name
				throw new PTException("Failed to update row in PTCards", e.GetErrorCode());
			}
			else {
				throw e;
			}

		}

		spCommand = null;
	}

	// Store the card property bag as XML in ptCardsXML
	//
	public static void InsertCardXML(InternalSession spInternalSession, int lObjectID,
			IXPPropertyBag spPropertyBag, IOKDBTransaction vTransContext) {
		// Write out the property bag as an XML string
		//
		String strXML = spPropertyBag.SaveToXML(0);
		// The XML must not be empty.
		OpenCode.Assert((null != strXML && 0 != strXML.length()));

		// Its length decides the chunk and row counts.
		int lStrLen = strXML.length();

		// The xml string is written into multiple rows of 4 columns each,
		// each column holding up to 255 characters

		// Compute number of rows and columns needed in the table
		//
		int lNumChunks = 1 + (lStrLen - 1) / 255;
		// 2000 characters give 8 chunks and 2 rows; 300 give 2 chunks and 1 row.
		int lNumRows = 1 + (lNumChunks - 1) / 4;

		// Prepare the insert statement
		if (0 == g_sSQL_InsertCardXML.length()) {
			// Build template strings, then substitute and prepare the Insert statement
			//
			XPStringBuilder sbProps = new XPStringBuilder("Properties1");
			// The insert template is built once.
			XPStringBuilder sbParams = new XPStringBuilder("?");
			for (int i = 1; i < 4; i++) {
				sbProps.Append(", Properties").Append(i + 1);
				sbParams.Append(", ?");
			}

			String strQuery = DirPkgSQL.GetQuery("INSERT_CARD_XML");
			// Cached for later calls.
			g_sSQL_InsertCardXML = Global.ReplaceTokens(strQuery, sbProps.ToString(), sbParams
					.ToString());
		}

		// Insert the rows
		//
		int iChunk = 0;
		// One row per page of four chunks.
		for (int iRow = 0; iRow < lNumRows; iRow++) {
			// Insert the next row
			//
			IOKDBCommand spComIns = spInternalSession.CreateCommand(g_sSQL_InsertCardXML);

			// Set the object ID and row number
			spComIns.SetInt(0, lObjectID);
			// Pages are numbered from 1.
			spComIns.SetInt(1, 1 + iRow);

			// Insert up to n column strings
			//
			int iColumn = 0;
			// Up to four chunks per row.
			for (; iColumn < 4 && iChunk < lNumChunks; iColumn++, iChunk++) {
				// Chunk k covers characters k*255 to (k+1)*255.
				int cbeg = iChunk * 255;
				int cend = (iChunk + 1) * 255;

				// End touches end of string
				if (cend > strXML.length())
					cend = strXML.length();

				// Assign the string chunk to the column
				spComIns.SetString(2 + iColumn, strXML.substring(cbeg, cend));
			}

			// write a blank into remaining columns
			//
			for (; iColumn < 4; iColumn++) {
				// Empty columns get a single space.
				spComIns.SetString(2 + iColumn, " ");
			}

			// Each row is inserted in the caller's transaction.
			spComIns.Execute(vTransContext);
		}
	}



	public static void UpdateCardXML(InternalSession spInternalSession, int lObjectID, IXPPropertyBag spPropertyBag,
			String bstrOldXML, IOKDBTransaction vTransContext) {
		//  Convert the property bag into XML and compare it with the stored XML.
		//  If they're the same, we're done
		String strNewXML = spPropertyBag.SaveToXML(0);
		// New and old XML must not be empty.
		OpenCode.Assert(null != strNewXML && 0 != strNewXML.length());

		String strOldXML = bstrOldXML;
		OpenCode.Assert(null != strOldXML && 0 != strOldXML.length());
		// Identical XML skips all writes.
		if (0 == XPStringUtility.Compare(strNewXML, strOldXML))
		{
			logger.Info("PTCatalog::UpdateCardXML. ObjectID " + lObjectID + " update skipped, no xml change");
			return;
		}

		// Upper bound on the number of XML rows of an object
		final int lNumXMLPages =  50; 
		// Four columns of 255 characters per page.
		final int lNumXMLCols  =   4; //4 is the number of columns used to store XML 
		// How many characters can be stored per column?
		final int lNumberXMLCharsPerPage = 255;

		// What is the Old Length of the Stored XML?
		int lOldXMLStrLen = strOldXML.length();
		// How many columns does this need/used to need (rounded up)
		int lOldNumPropColumns = 1 + (lOldXMLStrLen-1) / lNumberXMLCharsPerPage;
			//  How many rows does this need/used to need?
			int lNumOldRows = 1 + (lOldNumPropColumns-1) / lNumXMLCols;
			// At most 49 old pages are expected.
			OpenCode.Assert(lNumOldRows > 0 && lNumOldRows < lNumXMLPages);
		
		// What is the New Length of the Stored XML?
		int lNewXMLStrLen  = strNewXML.length();
		// How many columns does this new propretybag need/will need
		int lNewNumPropColumns = 1 + (lNewXMLStrLen-1) / lNumberXMLCharsPerPage;
			//  How many rows does this new property bag need/will need to be stored?
			int lNewNumRows = 1 + (lNewNumPropColumns-1) / lNumXMLCols;

		// Existing pages are updated, extra pages inserted, leftover pages deleted.
		int lNumUpdates = 0;
		int lNumInserts = 0;
		int lDeleteStartPage = 0;
		// The same page count updates every page.
		if (lNewNumRows == lNumOldRows)
		{
			lNumUpdates = lNewNumRows;
		}
		else if (lNewNumRows < lNumOldRows)
		{
			// Fewer pages update the first ones and delete the rest.
			lNumUpdates = lNewNumRows;
			lDeleteStartPage = lNewNumRows;
		}
		else
		{
			// More pages update all old ones and insert the rest; old 1300 characters (2 pages) to
			// new 2100 (3 pages) inserts one page.
			lNumUpdates = lNumOldRows;
			lNumInserts = lNewNumRows - lNumUpdates;
		}

		logger.Debug("Catalog::UpdateCardXML. ObjectID " + lObjectID + ", new rows " + lNewNumRows + ", old rows " + lNumOldRows);

		// Both templates are built together, once.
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
			// The update text holds the four column assignments.
			g_sSQL_UpdateCardXML_Update = Global.ReplaceTokens(strQuery, sbUpdateProps.ToString());
		}

		// Run Updates as necessary (no inserts or deletes)
		int lPropValIndex = 0;
		// Chunks continue across updated and inserted pages.
		int iRow = 0;

		for (iRow = 0; iRow < lNumUpdates; iRow++)
		{
			IOKDBCommand spComUpdate = spInternalSession.CreateCommand(g_sSQL_UpdateCardXML_Update);

			int iColumn;
			// Up to four chunks per page.
			for (iColumn = 0; iColumn < lNumXMLCols && lPropValIndex < lNewNumPropColumns; iColumn++, lPropValIndex++)
			{
				int nBeginPos = lPropValIndex * lNumberXMLCharsPerPage ;
				int nEndPos   = (lPropValIndex + 1) * lNumberXMLCharsPerPage;
				String strPropVal;
				if ( nEndPos > lNewXMLStrLen )
					strPropVal = strNewXML.substring( nBeginPos );
				else
					strPropVal = strNewXML.substring( nBeginPos, nEndPos );

				spComUpdate.SetString(iColumn, strPropVal);
			}

			// Blank padding happens only on the last page.
			for (; iColumn < lNumXMLCols; iColumn++) // The XML ran out before the last column, so set the remaining columns to blank values.
			{
				spComUpdate.SetString(iColumn, " ");
				// So no inserts can follow a padded update.
				OpenCode.Assert(0 == lNumInserts);
			}
			// The object ID and page number follow the four columns.
			spComUpdate.SetInt(lNumXMLCols + 0, lObjectID); 
			// Pages are numbered from 1.
			spComUpdate.SetInt(lNumXMLCols + 1, 1 + iRow);

			int lNumRows2 = spComUpdate.Execute(vTransContext);
			OpenCode.Assert(0 < lNumRows2);
		}

		// Run Inserts as necessary (no updates or deletes)
		for (iRow = lNumUpdates; iRow < (lNumUpdates + lNumInserts); iRow++)
		{  	
			IOKDBCommand spComIns = spInternalSession.CreateCommand(g_sSQL_UpdateCardXML_Insert);
			        
			spComIns.SetInt(0, lObjectID);
			// Inserted pages continue the numbering.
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

			// Empty columns get a single space.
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
			// Pages above the new count are deleted.
			int lNumRows = DeleteCardPageRangeGreaterThanXML(spInternalSession, lObjectID, lDeleteStartPage, vTransContext);
			OpenCode.Assert(lNumRows > 0);
		}
	}

	
	public IPTAccessList GetACL(int lClassID, int lObjectID) {
		OpenCode.Assert(
				17 == lClassID|| 
				18 == lClassID
		);

		// Both ACL texts are built on this instance's first call.
		if (0 == sl_strFolderSQL.length())
		{
			// Replace SELECT ACL query tokens with the class ids and security table names
			String[] folderObjects = new String[] {
					XPConvert.ToString(2),
					"PTFolderSecurity", 
					XPConvert.ToString(1), 
					"PTFolderSecurity"
			};
			// The query gets the class values 2 and 1 as text, each with its table.
			String strQuery = DirPkgSQL.GetQuery("SELECT_ACL");
			sl_strFolderSQL = Global.ReplaceTokens(strQuery, folderObjects);

			String[] cardObjects = new String[] {
					XPConvert.ToString(2),
					"PTCardSecurity", 
					XPConvert.ToString(1), 
					"PTCardSecurity"
			};
			// The card variant uses PTCardSecurity.
			sl_strCardSQL = Global.ReplaceTokens(strQuery, cardObjects);
		}

		IOKDBCursor spCursor;
		if (18 == lClassID ) {
			spCursor = m_InternalSession.CreateCursor(sl_strCardSQL);
		}
		else {
			spCursor = m_InternalSession.CreateCursor(sl_strFolderSQL);
		}

		// The object ID is bound twice.
		spCursor.SetInt(0, lObjectID);
		spCursor.SetInt(1, lObjectID);

		// The list is filled from the rows.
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

			// Object 1 of class 2 is marked read-only.
			boolean bReadOnly = false;
			// The entry for object 1 of class 2 is read only
			if (1 == nObjectID && 2 == nClassID)
				bReadOnly = true;

			spACL.Add(nClassID, nObjectID, nAccessLevel, bstrName, -1, bReadOnly);
		}

		IPTPersist spACLPersist = (IPTPersist)spACL;
		// Marked clean so StoreFolder rewrites the ACL only after a change.
		spACLPersist.SetDirty(false);
		
		return spACL;
	}

	public static void InsertACL(InternalSession spInternalSession, int lClassID, int lObjectID, IPTAccessList spACL,
			IOKDBTransaction vTransContext ) {
		OpenCode.Assert((18 == lClassID || 17 == lClassID));

		// Both texts are built on every call.
		String strQuery   = DirPkgSQL.GetQuery("INSERT_ACL");
		String sl_strInsCardACL = Global.ReplaceTokens(strQuery, "PTCardSecurity");
		String sl_strInsFolderACL = Global.ReplaceTokens(strQuery, "PTFolderSecurity");

		// One insert per entry.
		int nEntries = spACL.GetCount();
		for( int i = 0; i < nEntries; i++) {
			IPTAccessListEntry spACLEntry = spACL.GetItem(i);
			int lEntryClassID = spACLEntry.GetClassID();
			int lEntryGroupID = spACLEntry.GetObjectID();
			//  Entries of class 1 are stored with a negated ID
			if (1 == lEntryClassID)
				lEntryGroupID = -lEntryGroupID;

			IOKDBCommand spInsCommand; 
			if (17 == lClassID)
			{
				spInsCommand = spInternalSession.CreateCommand(sl_strInsFolderACL);
			}
			else
			{
				spInsCommand = spInternalSession.CreateCommand(sl_strInsCardACL);
			}
			// Object, group (negated for class 1 users), level.
			spInsCommand.SetInt(0, lObjectID);              
			spInsCommand.SetInt(1, lEntryGroupID);  
			spInsCommand.SetInt(2, spACLEntry.GetAccessLevel());
			spInsCommand.Execute(vTransContext);
		}
	}

	public void StoreFolder(IPTFolder pIPTFolder, boolean bNameChanged) {

		//  Handle to the folder that we are going to store
		boolean bNew = false;
		// The same object through its folder interface.
		IPTFolder spFolder = pIPTFolder;
		IPTServerContext spSCFolder = pIPTFolder;

		//   boolean acquired from ServerContext
		final int INDICATOR_auto_rename = 1;
		// Server-context setting 1 turns on auto-rename for new folders.
		boolean bAutoRename = 0 != spSCFolder.GetServerContextSettings(INDICATOR_auto_rename);

		//  Lock the folder if needed
		int lLockState = spSCFolder.GetLockState();
		// The folder must be locked or new.
		OpenCode.Assert(0 != lLockState);

		int lObjectID;
		// Lock state 2 marks a new folder.
		if (2 == lLockState )
		{
			//  Assign an objectID to this folder
			lObjectID= spSCFolder.GetObjectID();			
			// A new folder without an ID gets one now.
			if (0 == lObjectID) {
				lObjectID = m_InternalSession.GenerateObjectID(17);
				spSCFolder.SetObjectID(lObjectID);
			}
			// Then it is locked.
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
		// The folder's state is saved for the database.
		spPersist.Save(spPropertyBagForDB);

		// A separate copy is kept for the search index.
		IXPPropertyBag spPropertyBagForSearch = spPropertyBagForDB.Clone();

		//  Is this folder a dont index folder/something we want to exclude from the search index?

		final int PT_OBJECT_SETTING_dontindex = 65536;
		// Setting 65536 excludes the folder from indexing.
		int vDontIndexFolder = spFolder.GetSettings(PT_OBJECT_SETTING_dontindex);
		boolean bDontIndexFolder = 0 != vDontIndexFolder;

		//  Handle to the transaction that we will use 
		IOKDBTransaction vTransContext = null;

		//  Keep an array of the folderIDs of the parent folders of this folder.  We will use this for 
		//  search indexing
		XPArrayList arIDPath = new XPArrayList();
		// Ancestor IDs for the indexer.
		XPArrayList arParentFolders = new XPArrayList();
		int     		lParentFolderID =0;
		int			lFolderLevel   =1;
		String bstrFolderPath;

		// Only indexed folders with an ID of 100 or more compute ancestors.
		if ((lObjectID >= 100) && (!bDontIndexFolder))
		{
			// Get the Parent's Folder ID and Folder Level
			lParentFolderID = spFolder.GetParentFolderID();
			try {
				// Returns the parent's level and fills its ancestors.
				lFolderLevel = GetFolderAncestors(m_InternalSession, lParentFolderID, arParentFolders);
			} catch (PTException e) {
				ThrowException("Error getting ancestors when storing folder \"" + bstrFolderName + "\" id " + lObjectID, -2147205120);
			}
			// The parent is added last; parent 120 at level 2 gives ancestors 1,120 and level 3.
			arParentFolders.Add(new Integer(lParentFolderID));
			lFolderLevel++; // We want our current level not our parent's level. Our level is 1 level below my parent's level
		}
		else
		{ 
			//  Folders with an ID below 100 keep parent folder 0; the level is always 1 here
			if ( lObjectID >= 100 )
			{
				// Such folders still record their parent.
				lParentFolderID = spFolder.GetParentFolderID();
			}
			lFolderLevel  =  1;
		}

		// Audited before the transaction starts.
		m_InternalSession.AuditMsg(17, lObjectID, bstrFolderName, 1, "Folder '" + bstrFolderName + "' is being stored.");

		// BEGIN TRANSACTION
		try {
			// All database writes share one transaction.
			vTransContext = m_InternalSession.BeginTrans();

			boolean bDirtyWholeBranch = false;
			// New folders are inserted, existing ones updated.
			if (bNew)
			{
				//  If we're a new folder, then do the INSERT.  Otherwise do the UPDATE
				boolean bDoneInserting = false;
				boolean hr = true;
				String strOrigName = spFolder.GetName();
				String strNewName = strOrigName;

				//  Write in the ParentFolderID
				spPropertyBagForDB.Write("ParentFolderID", lParentFolderID);

				// Auto-rename retries failed inserts with new names.
				if (bAutoRename)
				{
					final int MAX_TIMES_TO_AUTORENAME = 10;
					// Up to 10 attempts.
					for (int i = 0; !bDoneInserting && (i < MAX_TIMES_TO_AUTORENAME); i++)
					{
						// The bag is saved first, because InsertFolderRow removes properties from
						// it.
						IXPPropertyBag spPropertyBagForDB_Saved = spPropertyBagForDB.Clone();
						hr = InsertFolderRow(lObjectID, spPropertyBagForDB, vTransContext);
						if (!hr)
						{
							//  The insert failed, so pick a new unique name and retry
							strNewName = GetUniqueSubfolderName(lParentFolderID, lObjectID, strOrigName, vTransContext);
							// Retries start from the saved bag.
							spPropertyBagForDB = spPropertyBagForDB_Saved.Clone();
							spPropertyBagForDB.Write("Name", strNewName);
						}
						else
						{
							bDoneInserting = true;
							// The folder and the search bag take the name that worked.
							spFolder.SetName(strNewName);
							spPropertyBagForSearch.Write("Name", strNewName);
						}
					}

					bstrFolderName = strNewName;
				}
				else
				{ //  do not autorename the folder
					// Without auto-rename there is one attempt.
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
					// No successful insert aborts the store.
					ThrowException("Unable to store the folder (possibly rename failure) due to failure in inserting a row into the PTFolders table", -2147467259);
				}
				//  Insert the folder path and folder id path rows
				bstrFolderPath = InsertFolderPathRow(lObjectID, spFolder.GetName(), lParentFolderID, vTransContext); 
				// The ID path row also fills arIDPath.
				InsertFolderIDsPathRow(lObjectID, lParentFolderID, vTransContext, arIDPath);
				if (!bDontIndexFolder)
				{  
					// Indexed folders get a status row.
					InsertIndexingStatusRow(m_InternalSession, 17, lObjectID, 1, vTransContext);
				}
			}
			else
			{ // Not a new folder, its an update
				// Existing folders keep their stored path.
				bstrFolderPath = spFolder.GetPath();

				//  A name change is cascaded to the paths below this folder
				if (bNameChanged)
				{
					boolean bDoneUpdating = false;
					boolean hr = true;
					String strOrigName = spFolder.GetName();
					String strNewName = strOrigName;

					final int MAX_TIMES_TO_AUTORENAME = 10;
					// Renamed folders retry the update up to 10 times.
					for (int i = 0; !bDoneUpdating && (i < MAX_TIMES_TO_AUTORENAME); i++)
					{
						// Saved before UpdateFolderRow removes properties.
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

					// Rewrites the folder's name in the path rows of its branch.
					String strSQL = DirPkgSQL.GetQuery("STORE_FOLDER_UPDATE_FOLDER_PATHS");
					// The level is substituted twice.
					strSQL = Global.ReplaceTokens(strSQL, lFolderLevel, lFolderLevel);
					IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);

					// Names are stored with a leading backslash.
					spCommand.SetString(0,"\\" + spFolder.GetName());
					spCommand.SetInt(1, lObjectID);

					spCommand.Execute(vTransContext);

					// A rename dirties the whole branch.
					bDirtyWholeBranch = true;
				}
				else
				{ // Rename not needed, so we just do the UPDATE statement directly
					//  We don't need to write in the name, it isn't changing
					spPropertyBagForDB.Remove("Name");
					// Without a rename, a failed update throws.
					if (!UpdateFolderRow(lObjectID, spPropertyBagForDB, vTransContext))
						ThrowException("Error while attempting to update the folder id = " + lObjectID + " being stored", -2147467259);
				}
			} // if bNew

			//  The ACL is held by the ServerContext, so ask it whether it is dirty.
			IPTAccessList spACL = spSCFolder.GetACL();
			IPTPersist spPersistACL = (IPTPersist)spACL;
			// Only a dirty ACL is rewritten.
			boolean bACLDirty = spPersistACL.GetDirty();

			// An existing folder's ACL is deleted first.
			if (bACLDirty && !bNew)
			{ //  Clear out the existing ACL first
				DeleteACL(m_InternalSession, 17, lObjectID, vTransContext);
			}
			if (bACLDirty || bNew)
			{
				// Store the ACL for this folder
				InsertACL(m_InternalSession, 17, lObjectID, spACL, vTransContext);
			}

			// The ACL is audited every time.
			PTAccessList.AuditACL(m_InternalSession, spACL, 17, lObjectID, bstrFolderName);

			if ((!bDontIndexFolder) && (!bNew))
			{
				//  A name change dirties the whole branch; otherwise only an ACL
				//  change dirties the folder contents.
				if (bDirtyWholeBranch)
				{
					// A rename marks the whole branch.
					SetBranchIndexingStatus(lObjectID, lFolderLevel, 1, vTransContext);
				}
				else if (bACLDirty)
				{
					// An ACL change marks only the folder's contents.
					DirtyFolderContents(lObjectID, vTransContext);
				}
			}
			//  Record the migratable object UUID
			IPTMigratable spMigratable = (IPTMigratable)spFolder;
			// Records the UUID.
			PTMigrationManager.AddObjectUUID(m_InternalSession, vTransContext, 17, lObjectID, spMigratable.GetObjectUUID(), bNew);
		} //  try
		catch(Throwable e) {
			m_InternalSession.RollbackTrans(vTransContext);
			throw XPException.GetInstance(e);
		}

		// Indexing runs after the commit.
		m_InternalSession.CommitTrans(vTransContext);

		//  Update the property search index for indexed folders
		if ((lObjectID >= 100) && ! bDontIndexFolder && (0 != spFolder.GetSettings(100)))
		{
			// Only when setting 100 is non-zero.
			logger.Info("PTCatalog::StoreFolder- updating property search index for folder {0}", lObjectID);

			// The search copy gets the path.
			spPropertyBagForSearch.Write("PATH", bstrFolderPath);
			// Convert IDs to ints 
			int[] arAncestors = ToIntArray(arParentFolders);
			// The indexer is created fresh for each store.
			IPTIndexer spIndexer = m_InternalSession.GetSession().GetSearchFactory().createIndexer();
			spIndexer.IndexFolder(lObjectID, spPropertyBagForSearch, spSCFolder.GetACL(), arAncestors);
			spIndexer.CommitAll();

			//  Ok, we just updated the folder, so change in its indexed status
			XPDateTime dtNow = new XPDateTime();
			logger.Info("Catalog: updating indexing status for folder " + lObjectID + " to status = " + 
					0 + ", lastindexed = " + dtNow.ToString());
			// Status 0 with the current time after indexing.
			UpdateIndexingStatusEx(m_InternalSession, 17, lObjectID, 0, dtNow, null);
		}

		// The folder is marked clean only after everything succeeded.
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
		// i keeps its place across chunks.
		int i = 0;	
		// Chunks of at most 255 IDs; 600 IDs run as 255, 255 and 90.
		while (nNumFolders > 0)
		{
			final int MAX_FOLDERIDS_PER_SQL = 255;
			// The last chunk takes whatever is left.
			int chunk = (nNumFolders > MAX_FOLDERIDS_PER_SQL) ? MAX_FOLDERIDS_PER_SQL : nNumFolders;
			nNumFolders -= chunk;

			String strQuery = DirPkgSQL.GetQuery("SELECT_FOLDERIDS_WR_PERMS");
			// 7 is substituted as text.
			String strSQL = Global.ReplaceTokens(strQuery, Global.CommaSeparatedParamList(chunk), 7);

			IOKDBCursor spCursor = spInternalSession.CreateCursor(strSQL);
			int j = 0;
			while (j < chunk)
			{
				// IDs are bound from the running position.
				spCursor.SetInt(j, XPConvert.ToInteger((Object)arFolderIDs.GetElement(i)));
				j++; i++;
			}
			int nCurrentUserId = spInternalSession.GetSessionInfo().GetCurrentUserID();
			// The user follows the IDs.
			spCursor.SetInt(j, nCurrentUserId);

			IOKDBResultSet results = spCursor.Open(-1);
			int nRowCount = results.GetNumRows();
			for (int k = 0 ; k < nRowCount ; k++ ) // where n may be 0
			{ 
				IOKDBRow spRow = results.GetRow(k);
				int lFolderID    = spRow.GetInt("ObjectID");
				int lAccessLevel = spRow.GetInt("AccessLevel");

				// Level 7 means write.
				if (7 == lAccessLevel)
				{ //  read/write access
					arFolderIDsAllowWrite.Add(new Integer(lFolderID));
				}
				else 
				{ //  otherwise the access level is 15 (approve)
					// Every other level must be 15.
					OpenCode.Assert(15 == lAccessLevel);
					arFolderIDsAllowApprove.Add(new Integer(lFolderID));							
				}
			}
		}
	}


		
	public static void QueryCardAncestors(final InternalSession spInternalSession, final int lObjectID, final XPArrayList pvsaAncestors)
	{
		// For each folder holding the card, adds the folder's path IDs.
		String strQuery = DirPkgSQL.GetQuery("QUERY_CARD_ANCESTORS");
		
		IOKDBCursor spCursor = spInternalSession.CreateCursor(strQuery);
		spCursor.SetInt(0, lObjectID);
		IOKDBResultSet results = spCursor.Open(-1);
		
		int nRowCount = results.GetNumRows();
		// One row per folder.
		for(int rowIndex = 0; rowIndex < nRowCount ; rowIndex++)
		{
			IOKDBRow spRow = results.GetRow(rowIndex);
			int nFolderLevel = spRow.GetInt("FolderLevel");
			for(int i=1; i<=nFolderLevel; i++)
			{
				int nFolderID = spRow.GetInt("IDAtLevel" + i);
				// The folder itself is negated; folder 130 under 1 and 120 gives 1,120,-130.
				if(i == nFolderLevel)
					nFolderID = -nFolderID;
				// Ancestors are appended in level order.
				pvsaAncestors.Add(new Integer(nFolderID));
			}
		}
	}	
	
	public static int GetFolderAncestors(InternalSession spInternalSession, int lFolderID, /* out */ XPArrayList arParentFolders) // returns lFolderLevel
	{
		// The list is cleared first.
		arParentFolders.Clear();
		
		String strQuery = DirPkgSQL.GetQuery("SELECT_FOLDER_ID_PATH");

		IOKDBCursor spCursor = spInternalSession.CreateCursor(strQuery);
		spCursor.SetInt(0, lFolderID);
		// At most one row.
		IOKDBResultSet results = spCursor.Open( 1);
		
		int plFolderLevel = 0;
		IOKDBRow spRow = results.GetRow(0);
		// A missing row returns level 0 with an empty list.
		if(null != spRow)
		{
			int nColumns = spRow.GetInt("FolderLevel");
			plFolderLevel = nColumns;
			// IDs below the folder's own level; folder 130 at level 3 gives 1,120.
			for(int i=1; i<nColumns; i++)
			{
				String strColumn = "IDAtLevel" + i;
				int lObjectID = spRow.GetInt(strColumn);
				arParentFolders.Add(new Integer(lObjectID));
			}
		}
		// Returns the folder's own level.
		return plFolderLevel;
	}	

	
	/**
	 * Stores card object and its properties in
	 * the repository.
	 */
	public void StoreCard( final PTCard spCard )
	{
		// Used to clear the dirty flag at the end.
		IPTPersist spPersist = (IPTPersist) spCard;

		// The crawl helper does the storing.
		PTCardBulkSubmitResult result = m_crawlUtils.SubmitSingleCard(spCard);

		IPTServerContext spSCCard = (IPTServerContext) spCard;
		// The audit is written before the result is checked.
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
			// Code 2 is a serialization failure.
			if (2 == result.Code())
			{
				ThrowException("A card serialization error caused card storage to fail: " + result.Description(), -2147204349);
			}
			else
			{
				ThrowException("Failed to store card: " + result.Description(), -2147467259);
			}
		}
		// The full text may be missing even when the store succeeded.
		if (result.numCardsWithFullTextIndexingFailure > 0)
		{
			logger.Info("Card has been stored and indexed, but the fulltext will not be available for search.");
		}

		// Clean only after success.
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
		// The output lists are cleared first.
		arints.Clear();
		arErrorStrings.Clear();
		// Results by card ID.
		XPHashtable mapResults = new XPHashtable();
		XPHashtable mapResultStrings = new XPHashtable();
		XPHashtable mapNumParents = new XPHashtable();
		XPArrayList arUnlink = new XPArrayList();
		XPArrayList arDelete = new XPArrayList();
		
		// Each card is sorted into missing, unlink or delete.
		final int nObjects = arObjectIDs.GetSize();
		for(int i = 0; i < nObjects; i++)
		{			
			final int lCardID = XPConvert.ToInteger(arObjectIDs.GetElement(i));
			// -1 means the card is missing.
			final int lNumParents = GetNumParents(lCardID);
			OpenCode.Assert(0 != lNumParents);
			
			mapNumParents.PutElement(new Integer(lCardID), new Integer(lNumParents));
			// 0 should never happen
			if (lNumParents < 0)
			{
				// Missing cards get the nonexistent-object code.
				mapResults.PutElement(new Integer(lCardID), new Integer(-2147205120)); 
				mapResultStrings.PutElement(new Integer(lCardID), "Card does not exist");
				logger.Error("RemoveCards: no such card with cardid = " + lCardID);
				m_InternalSession.JobLogMsg(1, "RemoveCards: no such card with cardid = " + lCardID); 				
			}
			else if (lNumParents > 1)
			{
				logger.Warn("RemoveCards: card " + lCardID + " will be unlinked from folder " + lFromFolderID);
				m_InternalSession.JobLogMsg(1, "RemoveCards: card " + lCardID + " will be unlinked from folder " + lFromFolderID); 
				// Cards with several parents are unlinked.
				arUnlink.Add(new Integer(lCardID));
			}
			else
			{
				logger.Info("RemoveCards: card " + lCardID + " will be deleted from the system");
				m_InternalSession.JobLogMsg(1, "RemoveCards: card " + lCardID + " will be deleted from the system"); 
				// Cards with one parent are deleted.
				arDelete.Add(new Integer(lCardID));
			}
		}
		
		// Deletion runs first.
		if (arDelete.GetSize() > 0)
		{
			try 
			{
				XPArrayList saDelResults = new XPArrayList();
				// Codes come back in arDelete order.
				InternalDeleteCards(arDelete, saDelResults);
				for (int i = 0; i < arDelete.GetSize(); i++)
				{
					Object oDeleteResultsValue = saDelResults.GetElement(i);
					Object oDeleteCardID = arDelete.GetElement(i);
					
					mapResults.PutElement(oDeleteCardID, oDeleteResultsValue);    
					// InternalDeleteCards adds an Integer for each card, so the string is "".
					mapResultStrings.PutElement(oDeleteCardID, (null == oDeleteResultsValue) ? "Error trying to delete the card." : "");
				}
			}
			catch (PTException e)
			{
				logger.Error(e, "RemoveCards encountered an error while trying to remove some cards from the folder."+
								"These cards were present only in the folder they were being removed from.");

  				for (int i = 0; i < arDelete.GetSize(); i++)
  				{
                    Object oDeleteCardID = arDelete.GetElement(i);
					// A PTException marks every delete candidate with its code.
					mapResults.PutElement(oDeleteCardID, new Integer(e.GetErrorCode()));    
					mapResultStrings.PutElement(oDeleteCardID, "Error trying to delete the card.");
  				}
			}
		}
        
        if (arUnlink.GetSize() > 0)
        {
            // Unlinking runs without a transaction.
            InternalDeleteCardReferences(lFromFolderID, arUnlink, null);
        	// Unlinked cards are marked for reindexing.
        	UpdateMultiCardIndexingStatus(m_InternalSession, arUnlink, 1, null);
            
            for (int unlinkIndex = 0; unlinkIndex < arUnlink.GetSize(); ++unlinkIndex)
            {
            	final int lCardID = XPConvert.ToInteger(arUnlink.GetElement(unlinkIndex));
            	// Unlinked cards get 0.
            	mapResults.PutElement(new Integer(lCardID), new Integer(0));
            	mapResultStrings.PutElement( new Integer(lCardID), "");
            }
        }
        
		// Any non-zero code makes the method return false.
		int hrRet = 0;
		for (int i = 0; i < nObjects; i++)
		{
			int nObjectID = XPConvert.ToInteger(arObjectIDs.GetElement(i));
			String bstr = XPConvert.ToString(mapResultStrings.GetElement(new Integer(nObjectID)));
			
			// Every input card has an entry.
			int hr = XPConvert.ToInteger(mapResults.GetElement(new Integer(nObjectID)));
            if (0 != hr)
            	hrRet = 1;
            	
			arints.Add(new Integer(hr));
			arErrorStrings.Add(bstr);
		}
        
        // true when every code is 0.
        return (hrRet == 0);
	}

	/**
	 * Deletes an array of cards (given by id) from the system.
	 *
	 * @param pvsaDeleteResults receives a result code for each card
	 */
	boolean InternalDeleteCards(final XPArrayList arObjectIDs, XPArrayList pvsaDeleteResults)
	{
		// One result per input card.
		final int nObjects = arObjectIDs.GetSize();
		
		XPHashtable mapResults = new XPHashtable();
		XPHashtable mapLockedCards = new XPHashtable();
		
		// 0. Check if any of the cards are locked and insert them into the lockedCards map.
		//    This is done in chunks of 20.
		int i = 0;
		// Locked cards are looked up in batches of 20.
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
			// The card class 18 is substituted as text.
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
				// Locked cards are never deleted.
				mapLockedCards.PutElement(new Integer(lCardID), new Integer(1));
				logger.Info("CPTCatalog::InternalDeleteCards: card " + lCardID + " is locked and therefore will not be deleted.");
			}
		 }

		// 1. Determine which cards will be permitted to be deleted.
		XPArrayList arPermittedToDelete = new XPArrayList();
		// A card is permitted when it is not locked and IsDeletableCard accepts it.
		for (i = 0; i < nObjects; i++)
		{
			int lCardID = XPConvert.ToInteger(arObjectIDs.GetElement(i));
			Object oCardLocked = mapLockedCards.GetElement(new Integer(lCardID));
			boolean bIsLocked = (null != oCardLocked);

			// Lists stay index-aligned.
			if ((false == bIsLocked) && IsDeletableCard(lCardID))
				arPermittedToDelete.Add(Boolean.TRUE);
			else
				arPermittedToDelete.Add(Boolean.FALSE);
		}
		
		OpenCode.Assert(nObjects == arPermittedToDelete.GetSize());

	    // 2. Delete the cards in batches of 20.
		int nObjectCount = arObjectIDs.GetSize();
		  
		// i advances inside the inner loop, not here.
		for (i = 0; nObjectCount > 0;)
	    {
			int hr = 0;
	        // chunk = the number to do in this loop
	        int chunk = (nObjectCount > 20) ? 20 : nObjectCount;
	        // Remaining count.
	        nObjectCount -= chunk;
	        int j;
	        
	        // 3. Build and array of legal cards that are allowed to be deleted in the current chunk
	        XPArrayList arParams = new XPArrayList();
	        // One batch of input positions.
	        for (j = 0; j < chunk; j++, i++)
	        {
	        	// auditing
	        	 
	   			final int nObjectID = XPConvert.ToInteger(arObjectIDs.GetElement(i));
	        	
	        	boolean bPermitted = XPConvert.ToBoolean(arPermittedToDelete.GetElement(i));
	        	if (bPermitted)
	        	{
	        		// Opened only for the audit message.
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
	        		// Refused cards get the permission-failure code.
	        		mapResults.PutElement(new Integer(nObjectID), new Integer(-2147024891));
	        	}
	        }
	        
	        OpenCode.Assert(arParams.GetSize() <= chunk);
	        // Only permitted cards are deleted.
	        chunk = arParams.GetSize();
	        // A batch with none skips to the next.
	        if (0 == chunk)
	        	continue;

	        
	        // 4. Now we know the number of legal cards to delete in the current batch, so we build up
	        //    the delete SQL strings then execute them.    	
	        IOKDBTransaction vTransContext = null;
	        try
    		{
	    		// Each batch has its own transaction.
	    		vTransContext = m_InternalSession.BeginTrans();
	    
	    		// Placeholders for the batch.
	    		String strParams = Global.CommaSeparatedParamList(chunk);
	    
	    		// References are deleted first.
	    		String strQuery = DirPkgSQL.GetQuery("DELETE_MULTIPLE_CARDS_REFS");
	    		String strSQL = Global.ReplaceTokens(strQuery, strParams);
	    		IOKDBCommand spCommand = m_InternalSession.CreateCommand(strSQL);
	    
	    		for(j = 0; j < chunk ; j++)
	    			spCommand.SetInt(j, XPConvert.ToInteger(arParams.GetElement(j)));
	    		
	    		// Each statement binds the same IDs.
	    		spCommand.Execute(vTransContext);
	    		spCommand = null;
	    
	    		// Then the card rows.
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
	    		// The class comes first for the UUID delete.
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
	        	// Any failure rolls back the batch.
	        	m_InternalSession.RollbackTrans(vTransContext);
				throw XPException.GetInstance(e);
	        }
	        try
	        {
	        	// j is reset so every card in the batch gets its result.
	        	m_InternalSession.CommitTrans(vTransContext);
	        	j = 0;	// set j since we do need to update the mapResults
	        } 
	        catch (XPException e) 
	        {
				logger.Debug("CommitTrans failed (CPTCatalog::InternalDeleteCards). Server Error: \"" + e.GetMessage() + "\"  {crawl trace}");
				throw e;
			} 
	        // Permitted cards get 0.
	        for ( ;j < chunk; j++)
	        	mapResults.PutElement(arParams.GetElement(j), new Integer(hr));
	    }
		
		// 5. Results mapping
		boolean bAllGood = true;
		// Results in input order.
		for (int k = 0; k < nObjects; k++)
		{
			int hr = XPConvert.ToInteger(mapResults.GetElement(arObjectIDs.GetElement(k)));
			
			if (0 != hr)
			{
				bAllGood = false;				
			}
			pvsaDeleteResults.Add(new Integer(hr));
		}
		// true when every card was deleted.
		return bAllGood;
	}

	public void VerifyFolderCreationRight()
	{
    	// Activity right 11 is required.
    	if (true != m_InternalSession.GetSessionInfo().CheckForActivityRight(11)){
    		ThrowException("Current user does not have the right to create a folder", -2147024891);
    	}
	}

	/** 
	 * Returns the browse ACL of a card.
	 */
	public static IPTAccessList QueryBrowseACL(final InternalSession spIS, final int nCardID)
    {
		// Browse ACL rows for the card.
		String strQuery = DirPkgSQL.GetQuery("QUERY_BROWSE_ACL");
		IOKDBCursor spCursor = spIS.CreateCursor(strQuery);
		spCursor.SetInt(0, nCardID);
		IOKDBResultSet results = spCursor.Open(-1);
		
		int nRowCount = results.GetNumRows();
		// A new list.
		IPTAccessList spACL = PortalObjectsFactory.CreateAccessList();
			
		//  Negative IDs are added as class 1 entries, the others as class 2 entries
		for(int i = 0; i < nRowCount ; i++)
		{
			IOKDBRow spRow = results.GetRow(i);
			int nGroupID = spRow.GetInt("GroupID");
			// Negative IDs are users.
			if (nGroupID < 0)
			{					
				// Users are added with their positive ID.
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
		
		// The SQL text built for this call.
		XPStringBuilder sbSQL = new XPStringBuilder();
		
		// Only card status 1 tolerates no change.
		boolean bNoRowsChangedOK = false;

		String strQuery = DirPkgSQL.GetQuery("UPDATE_INDEXING_STATUS");

		// Folders and cards only.
		switch(classid)
		{
    		case 17:
    		{
    			// Folder text built once.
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
    					// Status 1 does not overwrite status 4.
    					sbSQL.Append(" AND status <> 4");
    					// So zero changed rows is accepted.
    					bNoRowsChangedOK = true;
    				}
    	   			break;
    		}
    		default:			
    			OpenCode.Assert(false);
    		   break;
		}	
    	
    	// A new command each call.
    	IOKDBCommand spCommand = spInternalSession.CreateCommand(sbSQL.ToString());
    	
    	
		// Status, then object.
		spCommand.SetInt(0, status);
		spCommand.SetInt(1, objectid);
		int nRows = spCommand.Execute(vTransContext);
		logger.Info("UpdateIndexingStatus: set status entry for object " + objectid + " class " + classid +	 " to status = " + status);
		// Zero rows otherwise throws.
		if ((0 == nRows) && (false == bNoRowsChangedOK))
		{
			ThrowExceptionStatic("UpdateIndexingStatus: No rows updated for object " + objectid + " class " + classid + " to status = " + status, -2147467259);
		}

	   // Returns 0 when it does not throw.
	   return 0;
	}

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
		// The SQL text built for this call.
		XPStringBuilder sbSQL = new XPStringBuilder();
		// When a card is set to status 1, the update may affect no rows. This isnt an error, so if
		// bNoRowsChangedOK is set to true, then the insufficient rows changed exception will never be thrown.
		boolean bNoRowsChangedOK = false;
		// Same rules as UpdateIndexingStatus, plus the date.
		String strQuery = DirPkgSQL.GetQuery("UPDATE_INDEXING_STATUS_EX");
		switch(classid)
		{
		case 18:
			if( 0 == g_sSQL_UpdateIndexingStatusEx_Cards.length() )
			{
				// Fill in the PTCardStatus table name
				g_sSQL_UpdateIndexingStatusEx_Cards = Global.ReplaceTokens(strQuery, "PTCardStatus");
			}
			
			sbSQL.Append(g_sSQL_UpdateIndexingStatusEx_Cards);
			
			// Status 1 does not overwrite status 4.
			if (1 == status)
			{
				sbSQL.Append(" AND status <> 4");
				
				// ok to set no rows... if there's no row, we wanted it to not exist, and if it already doesnt exist,
				// we still want it to not exist, so this is consistant
				bNoRowsChangedOK = true;
			}
			break;

		case 17:
			if( 0 == g_sSQL_UpdateIndexingStatusEx_Folders.length() )
			{
				// Fill in the PTFolderStatus table name
				g_sSQL_UpdateIndexingStatusEx_Folders = Global.ReplaceTokens(strQuery, "PTFolderStatus");
			}
			sbSQL.Append(g_sSQL_UpdateIndexingStatusEx_Folders);
			break;

		default:
			OpenCode.Assert(false);
			break;
		}

		// A new command.
		IOKDBCommand spCommand = spInternalSession.CreateCommand(sbSQL.ToString());
		// Status, date, object.
		spCommand.SetInt(0, status);
		spCommand.SetDate(1, dtLastIndexed);
		spCommand.SetInt(2, objectid);
		int nRows = spCommand.Execute(vTransContext);		
		
		logger.Info("UpdateIndexingStatusEx: set status entry for object {0} class {1} to status = {2}",
			new Integer(objectid), new Integer(classid), new Integer(status));
		
		// Zero rows otherwise throws.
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
		// Nothing to do for an empty list.
		int nCount = arCardIDs.GetSize();
		// Returns at once.
		if( 0 == nCount )
		{
			return;
		}
		int nStart, nBatchCount;
		// Do batch processing, 20 cards at a time
		for(nStart = 0; nStart < nCount; nStart += 20)
		{
			// Batches of 20.
			nBatchCount = nCount - nStart;
			nBatchCount = nBatchCount > 20 ? 20 : nBatchCount; 
			// Build up the IN list placeholders for this batch
			XPStringBuilder sbINList = new XPStringBuilder("?");
			int i;
			for( i = 1; i < nBatchCount; i++ )
			{
				sbINList.Append(",?");
			}

			String strQuery = DirPkgSQL.GetQuery("UPDATE_MULTIPLE_CARD_INDEXING_STATUSES");
			String strSQL = Global.ReplaceTokens(strQuery, sbINList.ToString());
			// Setup the command
			IOKDBCommand spCommand = spInternalSession.CreateCommand(strSQL);
			// Status first.
			spCommand.SetInt(0, status);
			for( i = 0; i < nBatchCount; i++)
			{
				// card ids follow the status parameter
				spCommand.SetInt(i + 1, XPConvert.ToInteger((Object) arCardIDs.GetElement(i + nStart))); 
			}
			// No row count check.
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
		// Both texts are built on every call.
		String strQuery = DirPkgSQL.GetQuery("INSERT_INDEXING_ROW");
		final String strInsCardRow = Global.ReplaceTokens(strQuery, "PTCardStatus");
		final String strInsFolderRow = Global.ReplaceTokens(strQuery, "PTFolderStatus");
		
        IOKDBCommand spCommand = null;
        // Folders and cards only.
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
        // The current time is stored with the row.
        XPDateTime dtNow = new XPDateTime();

        // Object, status, date.
        spCommand.SetInt( 0, lObjectID);
        spCommand.SetInt(1, lStatus);
        spCommand.SetDate(2, dtNow);
        int nRows = spCommand.Execute(vTransContext);
        logger.Info("InsertIndexingStatusRow: added indexing status entry for " + ((18 == lClassID) ? "card" : "folder") + " " + lObjectID + " with status = " + lStatus + ", lastindexed = " + dtNow);
        // One row is expected.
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
		// 58 characters plus a suffix such as " (12)" gives 63, the Name size in GetFolderSchema.
		if( strName.length() >= 58 )
			strName = strName.substring(0, 58);
		// Collects the suffixes already used.
		PTCatalogCommon.GetNameSuffixes(m_InternalSession, vTransContext, lParentFolderID, lSubfolderID, strName, cSuffixes, -1, false);
		// Picks a free suffix.
		int lSuffix = PTCatalogCommon.FindGap(cSuffixes);
		// Name (n).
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
		// 248 leaves seven characters under the 255 Name size.
		if( strName.length() > 248 )
			strName = strName.substring(0, 248);
		// Card suffixes.
		PTCatalogCommon.GetNameSuffixes(spInternalSession, vTransContext, 0, lObjectID, strName, cSuffixes, 20, false);
		long lSuffix = PTCatalogCommon.FindGap(cSuffixes);
		// Name (n).
		return strName + " (" + lSuffix + ")";
	}
	
	/* Checks the status of the Index and Query Server using retrieveClusterStatus() and writes the status to the log and job log.
	 * @param spSession - A portal IPTSession
	 * @return True if no errors and query and index servers are both up and running,false otherwise
	 */
	public static boolean VerifyIndexServerStatusAndLogErrors(IPTSession spSession)
	{
		// The internal session is used for the job log.
		InternalSession spIntSession = ((IInternalPTSession) spSession).GetInternalSession();
		boolean searchReady = false;
		boolean errorsExist=false;
		try
		{	//check status of index and query server here and log errors
			//Get the status for the index and query servers
			IXPPropertyBag spIndexAndQueryStatusBag = spSession.GetSearchFactory().createAdmin().retrieveClusterStatus();
			// The cluster status bag.
			IXPPropertyBag spStatusBag=PTBasePersist.PXPROPERTYBAG_LOAD(spIndexAndQueryStatusBag, "CLUSTERSTATUS", PortalObjectsFactory.CreatePropertyBag());
			String strConnectStatus= spStatusBag.ReadAsString("CONNECTSTATUS");
			// Anything other than "OK" returns false.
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
					// Each error is logged.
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
			// Exceptions are logged and the result stays false.
			logger.Warn("*** Server exception: " + ex.GetMessage() + "( " + ex.GetErrorCode() + ")");
			spIntSession.JobLogMsg(2, "Error encountered processing Index Server status " + ex.GetMessage() + "( " + ex.GetErrorCode() + ")");
		}
		catch( Exception ex )
		{
			logger.Warn("*** ERROR encountered processing Index Server status, connection error encountered connecting to index or query server.");
			spIntSession.JobLogMsg(2, "The index or query server did not respond.");
		}
		// true only when the status is OK and no errors were listed.
		return searchReady;
	}


	/**
	 * Copies a collection of integers into an int array; returns null for a null or empty collection.
	 */
	private static int[] ToIntArray(final IXPCollection c)
	{
		// null for a null input.
		if( null == c )
		{
			return null;
		}
		int s = c.GetSize();
		// null for an empty input.
		if( 0 == s )
		{
			return null;
		}
		int[] arr = new int[s];
		int j = 0;
		// In enumeration order.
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
			// Folders and cards only.
			if(nClassId != 18 && nClassId != 17)
			{
				ThrowException("PTCatalog::LookupObjectIdFromName, Invalid classid. This method only accepts card or folder queries", -2147024809);
			}
			// The cache lookup uses the session.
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
	    	// Lookup without the security check.
	    	LansadexObjectCacheEntry entry = Global.GetCache(nClassId).FindOrCreateObjectInsecure(nObjectId, m_InternalSession);
	    	String name = null;
	    	
	    	// Can return null if object doesn't exist
	    	if (null != entry)
	    	{
		    	// Cards report their file name.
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
		// Clears the shared name cache.
		ObjectIdFromNameCache.ClearCacheForAutomatedTestingOnly();
	}
}
