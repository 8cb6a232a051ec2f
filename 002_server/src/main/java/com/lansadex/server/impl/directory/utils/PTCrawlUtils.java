/*
 * Stores crawled or submitted cards in the portal database and search index, sends them through
 * the taxonomist to pick their folders, opens batches of cards and folders with a few queries, and
 * records rejected documents. A typical submission assigns object IDs, completes gateway URLs,
 * then either runs the full store-index-taxonomize pipeline (FullySerializeCards into
 * StoreCardsCompletely) or only StoreCardsInDB, and finally records indexing status and result
 * IDs. Stages hand cards to each other through class marks set with PTCardChooser under the ITEM_
 * masks. Crawl-only features such as counters, the taxonomist and refresh dates need m_crawl,
 * which is non-null only when the object also implements IPTCrawlInfo.
 */
package com.lansadex.server.impl.directory.utils;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArray;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPCRC;
import com.lansadex.openfoundation.util.XPCalendar;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPRandom;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.config.IOKComponent;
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
import com.lansadex.server.IPTCardPropertyValue;
import com.lansadex.server.IPTCardPropertyValues;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTCrawlerManager;
import com.lansadex.server.IPTDataSourceProvider;
import com.lansadex.server.IPTFolder;
import com.lansadex.server.IPTIndexer;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTTaxonomist;
import com.lansadex.server.IPTTempfile;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.crawlers.IPTCrawlerConfig;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTAccessList;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.directory.DirPkgSQL;
import com.lansadex.server.impl.directory.PTCard;
import com.lansadex.server.impl.directory.PTCardRefreshInfo;
import com.lansadex.server.impl.directory.PTCatalog;
import com.lansadex.server.impl.directory.PTCatalogStatistics;
import com.lansadex.server.impl.directory.PTDocumentTypeCacheEntry;
import com.lansadex.server.impl.directory.PTFolder;
import com.lansadex.server.impl.migration.PTMigrationManager;

public class PTCrawlUtils extends PTBase implements IPTCrawlUtils
{

	/**
	 * Indexes into the crawl's counter set, passed to IncrementCounter; PT_CS_COUNT_TOTAL_COUNTERS
	 * (15) is one past the last index 14, so it is the number of counters.
	 */
	public static final int PT_CS_COUNT_CARDS_IMPORTED                   = 0;
    public static final int PT_CS_COUNT_RECRAWLED_DOCUMENTS              = 1;
    public static final int PT_CS_COUNT_RECRAWLED_DELETED_DOCUMENTS      = 2;
    public static final int PT_CS_COUNT_RECRAWLED_CARDS                  = 3;
    public static final int PT_CS_COUNT_REJECTED_DOCUMENTS               = 4;
    public static final int PT_CS_COUNT_PREVIOUSLY_REJECTED_DOCUMENTS    = 5;
    public static final int PT_CS_COUNT_DOCUMENT_IMPORT_ERRORS           = 6;
    public static final int PT_CS_COUNT_CARD_STORE_ERRORS                = 7;
    public static final int PT_CS_COUNT_NODES_ENQUEUED                   = 8;
    public static final int PT_CS_COUNT_FOLDERS_NEWLY_MIRRORED           = 9;
    public static final int PT_CS_COUNT_CARDS_SUBMITTED                  = 10;
    public static final int PT_CS_COUNT_BULK_IMPORTS                     = 11;
    public static final int PT_CS_COUNT_RECRAWLED_FOLDERS                = 12;
    public static final int PT_CS_COUNT_CRAWLER_DELETED_FOLDERS          = 13;
    public static final int PT_CS_COUNT_CRAWLER_FOLDER_DELETE_FAILURES   = 14;
    public static final int PT_CS_COUNT_TOTAL_COUNTERS                   = 15;

    public static final String CRAWLERS_CONFIG_TYPE                      = "http://www.lansadex.com/config/component/types/crawlers";
    public static final String SEARCH_CONFIG_TYPE						 = "http://www.lansadex.com/config/component/types/search";
    /**
     * Setting key read from the crawlers config component for the commit timeout of taxonomy
     * indexing in StoreCardsCompletely; DEFAULT_SEARCHABLE_TIMEOUT (600) is passed as the default
     * to getSettingValue.
     */
    public static final String SEARCHABLE_TIMEOUT                        = "crawlers:searchable-timeout";
    protected static final int DEFAULT_SEARCHABLE_TIMEOUT                 = 600;


    private OpenLogger logger =OpenLogService.GetLogger(PortalLogComponents.Directory,
            PTCrawlUtils.class);


	protected IPTSession           m_session;
    protected InternalSession      m_internalSession;
    /**
     * Refresh and expiration schedule written by InsertCardInternalInfo for new cards; it stays
     * null until PrepareCardRefreshInfo runs, and while null new cards get CheckLinkOnly 0 and no
     * refresh or expiration columns.
     */
    protected PTCardRefreshInfo    m_refreshInfo;
    /**
     * Set in the constructor only when this object is itself an IPTCrawlInfo; null means a
     * non-crawl submission, and Crawl() throws in that case.
     */
    private IPTCrawlInfo m_crawl = null;
    /**
     * Language passed to each indexer as setting 5; it starts as server config parameter 39 and
     * can be replaced with OverrideDefaultIndexingLanguage.
     */
    protected String          m_indexingLanguage;
    protected String lastSearchTransactionID;

    // card classification bits used with PTCardChooser
    public static final int ITEM_USEDBYBULKSUBMIT_MASK       = 4095;
    /**
     * The low 12 bits (0xFFF) are left to the bulk submit code. 0x7000 selects a three-bit class
     * field, and the class codes below are values within it, not separate flags: NEWLYTAXONOMIZED
     * (12288, 0x3000) is TAXONOMIZED|UNTAXONOMIZED, and FAILED (20480, 0x5000) is
     * EXISTINGUNTAXONOMIZED|TAXONOMIZED, so a card is tested with match(card, code) under this
     * mask rather than by one bit.
     */
    public static final int ITEM_CARDCLASS_MASK              = 28672;
    public static final int ITEM_TAXONOMIZED_CARD            = 4096;
    public static final int ITEM_UNTAXONOMIZED_CARD          = 8192;
    public static final int ITEM_NEWLYTAXONOMIZED_CARD       = 12288;
    public static final int ITEM_EXISTINGUNTAXONOMIZED_CARD  = 16384;
    public static final int ITEM_FAILED_CARD                 = 20480;
    /**
     * Bit 0x8000 flags a card the taxonomist rejected; it lies outside the class field, so a card
     * keeps its class code while also being rejected.
     */
    public static final int ITEM_TAXRESULT_MASK              = 32768;
    public static final int ITEM_REJECTED_CARD               = 32768;
    /**
     * Bit 0x10000 flags a card whose stored description must not be replaced by the indexer's
     * summary; StoreCardsCompletely sets it and UpdateDatabaseForIndexFailuresAndDescriptions
     * honors it.
     */
    public static final int ITEM_DONTOVERRIDEDESC_MASK       = 65536;
    public static final int ITEM_DONTOVERRIDEDESC_CARD       = 65536;

    /**
     * Fixed parts of the PTInternalCardInfo insert; InsertCardInternalInfo puts optional columns
     * after COLUMNS1 and matching placeholders after VALUES1, so the six base columns always come
     * first and bind first, in this order.
     */
    private static final String sqlInsertInternalCardInfo_COLUMNS1 = "INSERT INTO PTInternalCardInfo(CardID, DataSourceID, LastRefreshed, LocationCRC_A, LocationCRC_B, CheckLinkOnly";
    private static final String sqlInsertInternalCardInfo_COLUMNS2 = ")";
    private static final String sqlInsertInternalCardInfo_VALUES1 = " VALUES(?, ?, ?, ?, ?, ?";
    private static final String sqlInsertInternalCardInfo_VALUES2 = ")";

    
    ////////////////////////////////////////////////////////////////////
    public  IPTCrawlInfo Crawl()
    {
       // Guards crawl-only work: outside a crawl it throws instead of returning null, so the
       // taxonomist steps and ActOnRejectedCards cannot run without a crawl.
       if(m_crawl == null)
        ThrowException("PTCrawlUtils requires a crawl for this operation", -2147467259);

       return m_crawl;
    }
    
    public PTCrawlUtils(InternalSession internalSession)
    {
        try
        {
            // The cast fails with ClassCastException unless a subclass implements IPTCrawlInfo;
            // the exception is swallowed and m_crawl stays null.
            m_crawl = (IPTCrawlInfo)this;
        }
        catch(Exception e)
        {
            //does not have to be a crawl
        }

        m_internalSession = internalSession;
        m_session = internalSession.GetSession();

        m_indexingLanguage = (String)m_internalSession.GetServerConfigParameter(39);
    }

	///////////////////////////////////////////////////////////////////////

    public InternalSession GetInternalSession()
    {
        return m_internalSession;
    }
	
    // Section 3: SUBMISSION TO INDEXERS
	///////////////////////////////////////////////////////////////////////
	public IPTCardBulkSubmit CreateCardBulkSubmit(int bytesLimit)
    {
        return new PTCardBulkSubmit(this, bytesLimit);
    }

	/**
	 * Stores one card and reports the outcome in a PTCardBulkSubmitResult rather than by
	 * exception; failures are caught below and recorded with code 2 if they happened during full
	 * serialization and 4 otherwise.
	 */
	public PTCardBulkSubmitResult SubmitSingleCard(IPTCard card)
    {
		try
        {
			// Profiler blocks are closed in finally throughout this class so every Begin is paired
			// with an End even when an exception escapes.
			PTProfiler.Block.Begin("PTCrawlUtils.SubmitSingleCard");
			
			PTCardBulkSubmitResult result = new PTCardBulkSubmitResult();
			IPTCard[] cards = { card };
			boolean inIndexing = false;
			
			try
	        {
				// Reserves one new ID, which only a card whose ID is still 0 takes; IDs must exist
				// before CompleteDocURLs builds URLs from them.
				AssignObjectIDs(cards, 1);
				CompleteDocURLs(cards);
				
				// Card setting 100 chooses the full pipeline of storing, indexing and taxonomizing
				// through FullySerializeCards; otherwise only the database row is written and the
				// card's indexing status row is marked.
				if (0 != card.GetCardSettingsAsInt(100))
				{
					inIndexing = true;
					// The return is the failure count from StoreCardsCompletely, recorded here as
					// full-text indexing failures; inIndexing is true only while this call runs,
					// so a throw from it is reported with code 2.
					result.numCardsWithFullTextIndexingFailure = FullySerializeCards(cards);
					
					inIndexing = false;
					
					// UpdateIndexingStatus must run before FillSuccessfulResults, which sizes its
					// ID array from numCardsSuccessfullyStored, the number of non-rejected cards
					// counted here.
					result.numCardsSuccessfullyStored = UpdateIndexingStatus(cards);
					FillSuccessfulResults(cards, result);
				}
				else
				{
		            StoreSingleCardInDB(card, result);
		
		            // Only a stored card is marked; a failed store leaves the error that
		            // StoreSingleCardInDB put in result.
		            if (1 == result.numCardsSuccessfullyStored)
		            {
		                // Mark card as dirty in the indexing status table
                        IOKDBTransaction trans = null;
                        try
                        {
                            trans = InternalSession.GetDatabaseService().CreatePTTransaction();
                            trans.Begin();
                            
                            int opt = card.GetCardSettingsAsInt(199);
                            // Full-text reindexing (status 4) is requested unless the card is a
                            // property-only update (bit 0x20 of setting 199) without setting 6.
                            // Example: opt 0x21 with setting 6 zero gives status 1; opt 0x01 gives
                            // 4.
                            boolean bUpdateFullTextIndex = (0 == (opt & 0x20)
                                || 0 != card.GetCardSettingsAsInt(6));
                            PTCatalog.UpdateIndexingStatus(m_internalSession, 18
                                , ((IPTServerContext)card).GetObjectID()
                                , bUpdateFullTextIndex
                                    ? 4
                                    : 1
                                , trans);
                                
                            trans.Commit();
                        }
                        catch (XPException xpe)
                        {
                            logger.Warn(xpe, "SubmitSingleCard(): failure when marking card {0} as dirty", card.GetName());

                            if (trans != null) {
                                try {
                                    trans.Abort();
                                    logger.Warn(xpe, "SubmitSingleCard(): Transaction aborting");
                                    }
                                catch (XPException abortEx)
                                {
                                    logger.Warn(abortEx, "SubmitSingleCard(): : Transaction was not properly aborted");
                                }
                            }

                            // The status transaction is aborted before rethrowing through
                            // ThrowException; the outer catch then records the failure on the
                            // result with code 4, since inIndexing is false on this path.
                            ThrowException(xpe, "SubmitSingleCard: failure when marking card as dirty in PTCardStatus", -2147467259);
		                    
                        }
                    }
					
				}
			}
			catch (Exception e)
	        {   
				LogHiErr("Exception caught in SubmitSingleCard" + e);
	            result.SetError(inIndexing ? 2 : 4, "error committing single card", e);
	        }
          
			return result;
			
		}
        finally
        {
			PTProfiler.Block.End("PTCrawlUtils.SubmitSingleCard");
		}
		
	}



	///////////////////////////////////////////////////////////////////////
	
	public PTBulkOpenCardsResult[] BulkOpenCards(IPTCatalog catalog, int[] cardIDs, boolean skipUnviewableCards)
    {
		// A null list yields an empty array; the IDs are then sorted in place, so the caller's
		// array is reordered.
		if(cardIDs == null)
			return new PTBulkOpenCardsResult[0];
		
        try
        {

            PTProfiler.Block.Begin("PTCrawlUtils.BulkOpenCards");

            // Sorting matters: XML and ACL rows are merged by walking forward in ObjectID order
            // alongside the card rows, which works only if all three result sets ascend by
            // ObjectID.
            XPArray.Sort(cardIDs);

            IOKDBCursor cursor = null;
            XPStringBuilder inList = new XPStringBuilder("?");
            String strQuery;
            String sqlCardRow;
            IOKDBResultSet resultsRow = null;
            String sqlCardXML;
            IOKDBCursor cursorCardXML = null;
            IOKDBResultSet resultsXML = null;
            String sqlCardACL;
            IOKDBCursor cursorCardACL = null;
            IOKDBResultSet resultsACL = null;

            XPArrayList arTempResults = new XPArrayList();

            int nXMLID = 0;
            int nACLID = 0;

            // One placeholder per ID, e.g. three IDs give "?,?,?"; the same list replaces the
            // token in all three queries.
            for (int i = 1; i < cardIDs.length; i++)
            {
               inList.Append(",?");
            }

            strQuery = DirPkgSQL.GetQuery("QUERY_CARD_ROWS");
            sqlCardRow = Global.ReplaceTokens(strQuery, inList.ToString());

            // get the properties of the cards
            cursor = InternalSession.GetDatabaseService().CreatePTCursor(sqlCardRow);
            // IDs bind by position from 0, in sorted order, identically for each of the three
            // cursors.
            for (int i = 0; i < cardIDs.length; i++)
                cursor.SetInt(i, cardIDs[i]);

            resultsRow = cursor.Open(-1);

            // Properties in xml and serialized format
            strQuery = DirPkgSQL.GetQuery("QUERY_CARD_XML");
            sqlCardXML = Global.ReplaceTokens(strQuery, inList.ToString());

            cursorCardXML = InternalSession.GetDatabaseService().CreatePTCursor(sqlCardXML);
            for (int i = 0; i < cardIDs.length; i++)
                cursorCardXML.SetInt(i, cardIDs[i]);

            resultsXML = cursorCardXML.Open(-1);

            // ACLs for cards
            strQuery = DirPkgSQL.GetQuery("QUERY_CARD_ACLS");
            sqlCardACL = Global.ReplaceTokens(strQuery, inList.ToString());
            cursorCardACL = InternalSession.GetDatabaseService().CreatePTCursor(sqlCardACL);
            for (int i = 0; i < cardIDs.length; i++)
                cursorCardACL.SetInt(i, cardIDs[i]);

            resultsACL = cursorCardACL.Open(-1);

            // nXMLID and nACLID are not reset per card: each walk resumes where the previous card
            // stopped and halts at the first row with a higher ObjectID, so every XML and ACL row
            // is visited once overall.
            for (int nRowID = 0; nRowID < resultsRow.GetNumRows(); nRowID++)
            {
                int nType;
                int nGroupID;
                int nAccessLevel;

                IOKDBRow row = resultsRow.GetRow(nRowID);

                int cardID = row.GetInt("ObjectID");

                // Merge XML properties for the card into a string
                XPStringBuilder sbXML = new XPStringBuilder();
                for (; nXMLID < resultsXML.GetNumRows(); nXMLID++)
                {
                    IOKDBRow rowXML = resultsXML.GetRow(nXMLID);
                    if (rowXML.GetInt("ObjectID") > cardID)
                        break;

                    if (rowXML.GetInt("ObjectID") == cardID)
                    {
                        // Card XML is split over columns Properties1 to Properties4; they are
                        // joined in order up to the first null, so two filled columns give their
                        // concatenated text.
                        for (int j = 1; j <= 4; j++)
                        {
                            String propXML = rowXML.GetString("Properties" + j);
                            if (null == propXML)
                                break;
                            sbXML.Append(propXML);
                        }
                    }
                }

                // ACL for the card
                IPTAccessList cardACL = new PTAccessList();

                for (; nACLID < resultsACL.GetNumRows(); nACLID++)
                {
                    IOKDBRow rowACL = resultsACL.GetRow(nACLID);
                    if (rowACL.GetInt("ObjectID") > cardID)
                        break;

                    if (rowACL.GetInt("ObjectID") == cardID)
                    {
                        nGroupID = rowACL.GetInt("GroupID");
                        nType = 2;
                        nAccessLevel = rowACL.GetInt("AccessLevel");
                        // A negative GroupID encodes entry type 1 with the ID negated, e.g. -12
                        // becomes type 1 with ID 12; a non-negative ID is type 2 as stored.
                        if (nGroupID < 0)
                        {
                            nType = 1;
                            nGroupID = 0 - nGroupID;
                        }

                        cardACL.Add(nType, nGroupID, nAccessLevel, "", -1, false);
                    }
                }

                // Every card is expected to carry at least one ACL entry.
                OpenCode.Assert(cardACL.GetCount() > 0);

                IPTAccessList browseACL = PTCatalog.QueryBrowseACL(m_internalSession, cardID);

                // With skipUnviewableCards false every card is returned; with it true a card needs
                // both a non-empty catalog browse ACL and a non-empty card ACL.
                if (!skipUnviewableCards || (browseACL.GetCount() > 0 && cardACL.GetCount() > 0))
                {
                    IXPPropertyBag bag = PortalObjectsFactory.CreatePropertyBag();

                    // Empty XML leaves the bag empty; malformed XML aborts the whole call, not
                    // just this card.
                    if (0 != sbXML.GetLength())
                    {
                        try
                        {
                            bag.LoadFromXML(sbXML.ToString());
                        }
                        catch (Exception e)
                        {
                            ThrowException(e, "Error parsing XML for card " + cardID, -2147467259);
                        }
                    }

                    // The card row and the bag already holding the XML properties go to
                    // PTCatalog.InternalReadCardRow before the card loads from that bag.
                    PTCatalog.InternalReadCardRow(row, cardID, bag);

                    IPTCard card = new PTCard(m_internalSession, (PTCatalog) catalog,  1, cardACL );

                    IPTPersist persistCard = (IPTPersist) card;
                    
                    persistCard.Load(bag);

                    PTBulkOpenCardsResult entry = new PTBulkOpenCardsResult();
                    entry.cardID = cardID;
                    entry.card = card;
                    entry.propertyValues = card.GetPropertyValues();
                    entry.cardACL = cardACL;
                    entry.catalogACL = browseACL;
                    // approvedInAtLeastOneFolder is always left false here; the card's folders are
                    // not examined.
                    entry.approvedInAtLeastOneFolder = false;

                    arTempResults.Add(entry);
                }
            }

            PTBulkOpenCardsResult[] result = new PTBulkOpenCardsResult[arTempResults.GetSize()];
            for (int i = 0; i < result.length; i++)
                result[i] = (PTBulkOpenCardsResult) arTempResults.GetElement(i);

            return result;
        }
        finally
        {
            PTProfiler.Block.End("PTCrawlUtils.BulkOpenCards");
        }
	}

	///////////////////////////////////////////////////////////////////////
    
    static  private String sqlBulkOpenFolders_Props;

    /**
     * Opens the listed folders the current user holds with access level 7 or higher, one result
     * per such folder, using one query for all IDs; folderIDs is sorted in place.
     */
    public PTBulkOpenFoldersResult[] BulkOpenFolders(IPTCatalog catalog, int[] folderIDs)
    {
        if(folderIDs == null)
			return new PTBulkOpenFoldersResult[0];
		

        try
        {
            PTProfiler.Block.Begin("PTCrawlUtils.BulkOpenFolders");

            XPArray.Sort(folderIDs);

            int userID = m_session.GetSessionInfo().GetCurrentUserID();

            // create a query to get all folder row properties for the list of folderIDs
            XPStringBuilder inList = new XPStringBuilder("?");
            for (int i = 1; i < folderIDs.length; i++)
                inList.Append(",?");

            String strQuery;
            strQuery = DirPkgSQL.GetQuery("QUERY_FOLDER_ROW");

            // Get the map of the 'raw' column names to property names for folders
            PTCatalog.CatalogObjPropInfo[] pPropInfo = PTCatalog.GetFolderSchema();

            // The column list is static and shared by all instances, so it is built once, on first
            // use, while holding the synchronize lock; later calls reuse it.
            synchronized (GetSynchronizeLock())
            {
                if (sqlBulkOpenFolders_Props == null) {

                    for (int index = 0; index < pPropInfo.length; index++) {
                        // Properties 33554432 and 8192 are left out both of the select list here
                        // and of the bag filled below.
                        if (33554432 == pPropInfo[index].nPropID
                                || 8192 == pPropInfo[index].nPropID) {
                        } else {
                            XPStringBuilder sbProperty = new XPStringBuilder();

                            // A string property stored over several columns expands to numbered
                            // columns, e.g. a column Desc with nColumns 3 becomes "Desc1, Desc2,
                            // Desc3".
                            if (String.class == pPropInfo[index].vtPropType && pPropInfo[index].nColumns > 1) {
                                String strRawColName = pPropInfo[index].strTableColumn;

                                sbProperty.Append(strRawColName).Append(1);
                                for (int i = 2; i <= pPropInfo[index].nColumns; i++) {
                                    sbProperty.Append(", ").Append(strRawColName).Append(i);
                                }
                            } else {
                                sbProperty.Append(pPropInfo[index].strTableColumn);
                            }

                            if (sqlBulkOpenFolders_Props == null)
                                sqlBulkOpenFolders_Props = sbProperty.ToString();
                            else
                                sqlBulkOpenFolders_Props += ", " + sbProperty.ToString();
                        }
                    }
                }
            }

            String sqlBulkOpenFolders_SQL;
            // Two tokens are filled: the property column list and the ID placeholders.
            sqlBulkOpenFolders_SQL = Global.ReplaceTokens(strQuery, sqlBulkOpenFolders_Props, inList.ToString());
            IOKDBCursor cursorFolderRow = null;
            // get the properties of the folders
            cursorFolderRow = InternalSession.GetDatabaseService().CreatePTCursor(sqlBulkOpenFolders_SQL);
            for (int i = 0; i < folderIDs.length; i++)
                cursorFolderRow.SetInt(i, folderIDs[i]);
            // The current user ID binds after all folder IDs, at index folderIDs.length.
            cursorFolderRow.SetInt(folderIDs.length, userID);

            IOKDBResultSet results = cursorFolderRow.Open(-1);
            // The query can return several rows for one folder, each with its own accesslevel; the
            // loop below needs those rows to be consecutive.
            int nRowCount = results.GetNumRows();

            XPArrayList xpOpenFolders = new XPArrayList();

            // Loop through and read in folder data
            for (int i = 0; i < nRowCount; i++)
            {
                IOKDBRow row = results.GetRow(i);
                {
                    int nFolderID = row.GetInt("ObjectID");

                    IXPPropertyBag spPropertyBag = PortalObjectsFactory.CreatePropertyBag();

                    for (int index = 0; index < pPropInfo.length; index++) {
                        if (33554432 == pPropInfo[index].nPropID
                                || 8192 == pPropInfo[index].nPropID) {
                        } else {
                            // Multi-column string values are rejoined in column order up to the
                            // first null; an empty result writes nothing, so the property is
                            // absent rather than empty.
                            if (1 != pPropInfo[index].nColumns) {
                                OpenCode.Assert(String.class == pPropInfo[index].vtPropType);

                                XPStringBuilder sbFullValue = new XPStringBuilder();

                                for (int j = 1; j <= pPropInfo[index].nColumns; j++) {
                                    String strColumn = pPropInfo[index].strDBColumn + j;
                                    String strValue = row.GetString(strColumn);
                                    if (null == strValue) {
                                        break;
                                    }
                                    sbFullValue.Append(strValue);
                                }

                                if (0 != sbFullValue.GetLength())
                                    spPropertyBag.Write(pPropInfo[index].strPropName, sbFullValue.ToString());
                            } else {
                                Object oValue = row.GetColumn(pPropInfo[index].strDBColumn);
                                if (null != oValue)
                                    spPropertyBag.Write(pPropInfo[index].strPropName, oValue);
                            }
                        }
                    }

                    // Access starts at 1 and rises to the largest accesslevel among this folder's
                    // consecutive rows.
                    int accessLevel = 1;

                    // take the highest access level over all rows of this folder
                    while (true)
                    {
                        int thisAccessLevel = row.GetInt("accesslevel");

                        if (thisAccessLevel > accessLevel)
                            accessLevel = thisAccessLevel;

                        // This loop advances the outer index i. When the next row belongs to
                        // another folder, i is stepped back one so the outer loop's increment
                        // lands on it. Example: rows (5, level 3), (5, level 7), (9, level 2) give
                        // folder 5 level 7, and the outer loop resumes at folder 9's row.
                        if (++i == nRowCount)
                            break;

                        row = results.GetRow(i);

                        // check to see if the folder is the same
                        if (nFolderID != row.GetInt("ObjectID"))
                        {
                            i--;
                            break;
                        }
                    }

                    spPropertyBag.Write( "AccessLevel", accessLevel);

                    // skip folders with no write access
                    if (accessLevel >= 7)
                    {
                        IPTFolder spFolder = new PTFolder(m_internalSession, (PTCatalog) catalog, accessLevel, null, 0);

                        IPTPersist spPersist = (IPTPersist) spFolder;
                        
                        IPTServerContext spSCFolder = (IPTServerContext) spPersist;

                        spSCFolder.SetObjectID(nFolderID);

                        spPersist.Load(spPropertyBag);

                        PTBulkOpenFoldersResult openFolder = new PTBulkOpenFoldersResult();
                        openFolder.folderID = nFolderID;
                        openFolder.folder = (IPTFolder)spFolder;
                        openFolder.folderACL =(IPTAccessList) spSCFolder.GetACL();
                        xpOpenFolders.Add(openFolder);
                    }
                }
            }

            int nFolderCount = xpOpenFolders.GetSize();
            PTBulkOpenFoldersResult[] arOpenFolders = new PTBulkOpenFoldersResult[nFolderCount];

            for (int i = 0; i < nFolderCount; i++)
                arOpenFolders[i] = (PTBulkOpenFoldersResult) xpOpenFolders.GetElement(i);

            return arOpenFolders;
        }
        finally
        {
            PTProfiler.Block.End("PTCrawlUtils.BulkOpenFolders");
        }
	}
	
	///////////////////////////////////////////////////////////////////////

	public void AttachDataSourceProvider(IPTDataSourceProvider provider, IPTCard card)
	{
        try
        {
            PTProfiler.Block.Begin("PTCrawlUtils.AttachDataSourceProvider");
		
            // The accessor CLSID comes from the document-type cache entry for the card's type,
            // found or created without a security check, and is handed with the document location
            // to the provider.
            int doctypeID = card.GetDocumentTypeID();
            String accessorCLSID =
                    ((PTDocumentTypeCacheEntry) (Global.GetCache(
                            37).FindOrCreateObjectInsecure(
                            doctypeID, GetInternalSession()))).GetAccessorCLSID();

            provider.AttachToDocument(card.GetDocumentLocation(), accessorCLSID);
		}
        finally
        {
			PTProfiler.Block.End("PTCrawlUtils.AttachDataSourceProvider");
		}
		
	}
	
	///////////////////////////////////////////////////////////////////////

	public int [] XPArrayListToIntArray(XPArrayList xa)
	{
		// Null in, null out; each element is converted with XPConvert.ToInteger, so the list may
		// hold any value it accepts.
		if(xa == null)
			return null;
					
		int n = xa.GetSize();
		
		int[] result = new int[n];
		
		for (int i = 0; i < n; i++)
			result[i] = XPConvert.ToInteger((Object) xa.GetElement(i));
					
		return result;
	}

	/**
	 * Null in, null out; each int is boxed in order.
	 */
	public XPArrayList IntArrayToXPArrayList(int[] ia)
	{
		if(ia == null)
			return null;
					
		int n = ia.length;
		
		XPArrayList result = new XPArrayList();
		
		for (int i = 0; i < n; i++)
		    result.Add(new Integer(ia[i]));
					
		return result;
	}
	
	/**
	 * Null in, null out; element references are copied unchanged, with no conversion, unlike
	 * XPArrayListToIntArray.
	 */
	public XPArrayList IntegerArrayToXPArrayList(Object[] ia) {
		if(ia == null)
			return null;
					
		int n = ia.length;
		
		XPArrayList result = new XPArrayList();
		
		for (int i = 0; i < n; i++)
			result.Add(ia[i]);
					
		return result;
	}


    /**
     * Null in, null out; every element must be an IPTCard or the cast throws.
     */
    public IPTCard[] XPArrayListToCardArray(XPArrayList xa)
	{
		if(xa == null)
			return null;
					
		int n = xa.GetSize();
		
		IPTCard[] result = new IPTCard[n];
		
		for (int i = 0; i < n; i++)
			result[i] = (IPTCard)xa.GetElement(i);
					
		return result;
	}
	
	/**
	 * Null in, null out; every card must also be an IPTServerContext, and its object ID fills the
	 * slot of the same index.
	 */
	public int[] CardArrayToIdArray(IPTCard[] a) {
		if(a == null)
			return null;
					
		int n = a.length;
		
		int[] result = new int[n];
		
		for (int i = 0; i < n; i++)
			result[i] = ((IPTServerContext)a[i]).GetObjectID();

		return result;
	}

    ////////////////////////////////////////////////////////////////
    public void MarkCardsStatus( int [] cardIDs , int  status ){

        // Sets the indexing status of all listed cards in one transaction, so after a failure the
        // transaction is aborted and the error rethrown. Null or empty input does nothing.
        if ( cardIDs == null  || cardIDs.length == 0 )
            return;
        IOKDBTransaction trans = null;

        // Tracks the card being processed so the warning names the one that failed.
        int currCardId = 0;

        try
        {
            PTProfiler.Block.Begin("PTCrawlUtils.MarkCardsStatus");
            trans = InternalSession.GetDatabaseService().CreatePTTransaction();
            trans.Begin();

            for( int i=0; i<cardIDs.length; i++ ){
                currCardId = cardIDs[i];
                PTCatalog.UpdateIndexingStatus(m_internalSession, 18, cardIDs[i], status, trans );
            }

            trans.Commit();

        }
        catch ( Exception xpe )
        {
            logger.Warn(xpe, "MarkCardsStatus(): Failed while setting status of Card with ID {0} to \"{1}\"",
                    XPConvert.ToString(currCardId), XPConvert.ToString(status));

            if( trans != null ) {
                try {
                    trans.Abort();
                    logger.Warn(xpe, "MarkCardsStatusz():  Transaction aborting");
                }
                catch( XPException abortEx )
                {
                    logger.Warn(abortEx, " MarkCardsStatus(): Transaction was not properly aborted");
                }
                
            }
            ThrowException( xpe, "MarkCardsStatus failed", -2147467259 );
        }
        finally
        {
            PTProfiler.Block.End("PTCrawlUtils.MarkCardsStatus");
        }
    }


	// Section 4: MISC COMMIT METHODS
	///////////////////////////////////////////////////////////////////////////
	public int FullySerializeCards(IPTCard[] cards,XPArrayList rejectedCards)
	{
		// rejectedCards must be non-null whenever cards is; it receives every card still flagged
		// rejected after the full pipeline.
		int result = FullySerializeCards(cards);
    
		if(cards != null)
        {
			IPTCardChooser p  = new PTCardChooser(ITEM_REJECTED_CARD);
			for (int i = 0; i < cards.length; i++)
				if (p.match(cards[i]))
        			rejectedCards.Add(cards[i]);
		}
		
        return result;
		
	}
	
	
	/**
	 * Runs StoreCardsCompletely, counts its failures as card store errors on the crawl, and
	 * deletes each card's temp index file when the crawler config asks for it.
	 */
	public int FullySerializeCards(IPTCard[] cards)
	{
		try
		{
            PTProfiler.Block.Begin("PTCrawlUtils.FullySerializeCards");

			XPException er = null;
	        int failed = 0;
			// An XPException is held so temp files are still removed before it is rethrown; any
			// other exception leaves at once, without that cleanup.
			try {
	        	failed = StoreCardsCompletely(cards);
	            if (null != m_crawl) {
	            	// One counter increment per failed card, e.g. 3 failures add 3.
	            	for (int i = 0; i < failed; i++) {
		            	m_crawl.IncrementCounter(PT_CS_COUNT_CARD_STORE_ERRORS);
	            	}
	            }
			}
			catch (XPException e)
			{
				er = e;
			}
	
		    IPTCrawlerConfig crConfig = ((IPTCrawlerManager)m_session.GetCrawlers()).GetCrawlerConfig();
		    if (crConfig.shouldDeleteTempFiles() == true) {
		        for (int cntr=0; cntr<cards.length; cntr++) {
		        	IPTTempfile tempFile = cards[cntr].GetIndexFile();
		        	tempFile.Delete(true);
		        }
		    } else {
		    	logger.Warn("DeleteTempFiles setting in serverconfig.xml is False.  Temporary files are NOT being removed.");
		    }
		    
			if (null != er)
	        {
				throw ThrowExceptionStatic(er, "Unrecoverable error while commiting bulk card import",
						-2147467259);
			}
			return failed;
	                   
		}
		finally
		{
            PTProfiler.Block.End("PTCrawlUtils.FullySerializeCards");
		}
		
	}



	/**
	 * Drives each card through database storage, indexing and taxonomy in three stages chosen by
	 * the class marks set in step 1, and returns the number of cards whose indexing failed; null
	 * yields 0.
	 */
	public int StoreCardsCompletely(IPTCard[] cards)
	{
		if (cards == null)
			return 0;
		
        logger.Debug("FullySerializeCards count=" + cards.length + " {crawl trace}");
		
        int numFailures = 0;
        IPTCardChooser cardclass = new PTCardChooser(ITEM_CARDCLASS_MASK);
        IPTCatalog catalog = m_session.GetCatalog();
        // Two indexers are kept apart: indexer collects cards that already have their folders,
        // taxIndexer collects cards indexed so the taxonomist can profile them; each commits
        // separately.
        IPTIndexer indexer = m_internalSession.GetSession().GetSearchFactory().createIndexer();
        indexer.SetSettings(5, m_indexingLanguage);
        IPTIndexer taxIndexer = m_internalSession.GetSession().GetSearchFactory().createIndexer();
        taxIndexer.SetSettings(5, m_indexingLanguage);
		
			
        int numTaxonomizedCards = 0;
        int numUnTaxonomizedCards = 0;
        int numExistingUnTaxonomizedCards = 0;

		// STEP 1: reclassify What We Have
		try
        {
            PTProfiler.Block.Begin("PTCrawlUtils.StoreCardsCompletely_STEP_1");

            for ( int i = 0; i < cards.length; i++)
            {
                IPTCard card = cards[i];
                int objectID = ((IPTServerContext)card).GetObjectID();
				
                int opt = card.GetCardSettingsAsInt(199);
				// Bits of setting 199 as named here: 1 new, 4 reimported, 8 re-taxonomized, 0x10
				// mirrored; 0x20 is read later as the property-update bit.
				boolean isReImportedCard = ( 0 != ( opt & 4 ) );
				boolean isReTaxonomizedCard = ( 0 != ( opt & 8 ) );
				boolean isNewCard = (0 != (opt & 1));
				boolean isMirroredCard = (0 != (opt & 0x10));
				
				// Taxonomy is needed for a reimported card that is also re-taxonomized, or for a
				// new card that is not mirrored. Example: opt 1 qualifies; opt 0x11, new but
				// mirrored, falls to the last branch and is stored as already taxonomized.
				if ((isReImportedCard && isReTaxonomizedCard) ||
						(isNewCard && (isMirroredCard == false)))
				{
					// Items have been sent in for taxonomy.
					IPTTaxonomist taxonomist = Crawl().Crawler().GetTaxonomist();
	
					// With filters, the card is indexed through taxIndexer and added to the bulk
					// profile, and its folders are chosen after the profile commits; without
					// filters it is sorted right away.
					if(taxonomist.GetFilterCount() > 0)
					{
						// Items have been sent in for indexing/taxonomy.
						LogLow( "FullySerializeCards: Adding card to list of cards which will be indexed and taxonomized: " 
								+ card.GetName() );
						cardclass.mark(cards[i], ITEM_UNTAXONOMIZED_CARD );

						String documentPath = "";
						// Setting 7 is what the failure handlers set to 1, so such a card is
						// indexed without its document file.
						if(0 == card.GetCardSettingsAsInt(7) )
							documentPath = card.GetIndexFile().GetFullPath();

						// Description overwrite needs setting 8 on and setting 15 off; the same
						// rule is applied in step 2 and in
						// UpdateCardListForIndexFailuresAndDescriptions.
						boolean overwriteDesc = ( 0 != card.GetCardSettingsAsInt(8) &&
							( 0 == card.GetCardSettingsAsInt(15) ) );

						boolean bAddedOwnerId = false;
						// For cards with crawler ID 0 the owner ID goes into property 109 only for
						// the indexing call and is removed right after, leaving the card's values
						// as they were.
						if ( card.GetCrawlerID() == 0 )
						{
							IPTCardPropertyValues propVals = card.GetPropertyValues();
							IPTCardPropertyValue propVal = propVals.Add(109);
							String strOwnerId = XPConvert.ToString(card.GetOwnerID());
							propVal.SetFieldValue(strOwnerId);
					        
					        bAddedOwnerId = true;
						}
						
                        taxIndexer.IndexCard(objectID, card.GetPropertyValues(), null, null, 
	                        	null, documentPath, GetDataSourceProviderCLSID_2(), overwriteDesc);
							
                        if (bAddedOwnerId)
						{
							IPTCardPropertyValues propVals = card.GetPropertyValues();
							propVals.Remove(109);
						}
						
    					taxonomist.AddToBulkProfile(card, GetDataSourceProviderCLSID_2());
					}
					else
					{
						// Items have been sent in for taxonomy.
						// The taxonomist has no filters, so the items are taxonomized directly.
						
						int[] folderIDList = taxonomist.TaxonomizeCard(card);
						
						// A card the taxonomist gives no folders receives no class mark in this
						// step.
						if(null != folderIDList)
						{
							logger.Info("Card ID " + objectID + " will be represented in " +
								folderIDList.length + " folder(s)");
							
							card.SetCardSettings(3, folderIDList);
							
							LogLow( "FullySerializeCards: Adding card to list of cards taxonomized without filters and ready to be stored: " 
									+ card.GetName() );
							logger.Info("Adding card to profile request");
							cardclass.mark(cards[i], ITEM_TAXONOMIZED_CARD);
						}
						else
						{
							logger.Info("Card ID " + objectID + " will be represented in 0 folders");
						}
					}
	
				}
	            else if (isReTaxonomizedCard)
	            {
	                // Existing cards which are getting re-taxonomized only need taxonomization.
	            	LogLow( "FullySerializeCards: Adding card to list of existing cards requiring re-taxonomization: " 
	            			+ card.GetName() );
	                cardclass.mark(cards[i], ITEM_EXISTINGUNTAXONOMIZED_CARD );
	            }
				else 
				{
					// Items have to be sent in for indexing.
					LogLow( "FullySerializeCards: Adding card to list of cards ready to be stored without taxonomization: " 
							+ card.GetName() );
					cardclass.mark(cards[i], ITEM_TAXONOMIZED_CARD);
				}
            }

            // These counts decide which of the later commits and taxonomy branches run at all.
            numTaxonomizedCards = cardclass.count(cards, ITEM_TAXONOMIZED_CARD);
            numUnTaxonomizedCards = cardclass.count(cards, ITEM_UNTAXONOMIZED_CARD);
            numExistingUnTaxonomizedCards = cardclass.count(cards, ITEM_EXISTINGUNTAXONOMIZED_CARD);

			
            LogMed("FullySerializeCards: Of " + cards.length + " cards, " + 
            		numTaxonomizedCards + " have been previously taxonomized and will be indexed only, " + 
            		numExistingUnTaxonomizedCards + " have been previously indexed and will be taxonomized only, and " + 
            		numUnTaxonomizedCards + " will be both indexed and taxonomized" );
        }
        finally
        {
            PTProfiler.Block.End("PTCrawlUtils.StoreCardsCompletely_STEP_1");
        }
	
            // STEP 2 - add unindexed cards to index

        try
        {

            PTProfiler.Block.Begin("PTCrawlUtils.StoreCardsCompletely_STEP_2");

            // Already taxonomized cards are written to the database before indexing;
            // StoreCardsInDB sets bit 0x20 on every card it treats as existing, which steers the
            // index call below to a property-only UpdateCard.
            LogMed("FullySerializeCards: STEP 2: add " + (numTaxonomizedCards + numUnTaxonomizedCards) +
                    " unindexed cards to index (or update their non-taxonomization-related properties");
				
			// store the already taxonomized cards
            StoreCardsInDB(cardclass.filter(cards, ITEM_TAXONOMIZED_CARD));
            LogMed("FullySerializeCards: Stored " + numTaxonomizedCards +
                    " previously taxonomized cards in database");
			
			// STEP 2: add the already taxonomized cards to the index
			IPTCardChooser doNotOverrideDesc = new PTCardChooser(ITEM_DONTOVERRIDEDESC_CARD);
			IXPEnumerator i = cardclass.enumerator(cards, ITEM_TAXONOMIZED_CARD);
			while (i.MoveNext()) 
            {
				IPTCard card = (IPTCard)i.GetCurrent();
                int objectID = ((IPTServerContext)card).GetObjectID();
				
            	int opt = card.GetCardSettingsAsInt(199);

				boolean overwriteDesc = 
						( ( 0 != card.GetCardSettingsAsInt(8)) &&
                        ( 0 == card.GetCardSettingsAsInt(15) ) );
                        
                // Marks the card when its description must be kept, so the description update
                // after CommitAll skips it.
                doNotOverrideDesc.mark(card, !overwriteDesc);

				IPTAccessList spBrowseACL = PTCatalog.QueryBrowseACL(m_internalSession, objectID);
				IPTCardPropertyValues spPropertyValues = card.GetPropertyValues();

				XPArrayList cardAncestors = new XPArrayList();

                PTCatalog.QueryCardAncestors(m_internalSession, objectID, cardAncestors);										

				boolean bUpdateFullTextIndex = (0 != card.GetCardSettingsAsInt(6));
				boolean bPropertyUpdateCard = (0 != (opt & 0x20));

				boolean bAddedOwnerId = false;
				if ( card.GetCrawlerID() == 0 )
				{
					IPTCardPropertyValue propVal = spPropertyValues.Add(109);
					String strOwnerId = XPConvert.ToString(card.GetOwnerID());
					propVal.SetFieldValue(strOwnerId);
			        
			        bAddedOwnerId = true;
				}
				
				// Property-only update when bit 0x20 is set and setting 6 asks for no full-text
				// refresh; otherwise the card is fully reindexed with its document path.
				if(bPropertyUpdateCard && !bUpdateFullTextIndex)
				{
					indexer.UpdateCard( objectID, spPropertyValues, ((IPTServerContext)card).GetACL(), spBrowseACL, 
						XPArrayListToIntArray(cardAncestors) );
				}
				else
				{
					String documentPath = "";
					if(0 == card.GetCardSettingsAsInt(7) )
						documentPath = card.GetIndexFile().GetFullPath();
                    
	                logger.Info("Adding card to non-profiled index request");
                    indexer.IndexCard(objectID, spPropertyValues, 
	                	((IPTServerContext)card).GetACL(), spBrowseACL, XPArrayListToIntArray(cardAncestors), 
	                documentPath, GetDataSourceProviderCLSID_2(), overwriteDesc);
                }
				
				if (bAddedOwnerId)
				{
					spPropertyValues.Remove(109);
				}
				
                LogLow("FullySerializeCards has added card " + card.GetName() + " (objectid=" + objectID + ") to the bulk index file");
            }
            
			// STEP 3: commit everything to index (non-taxonomization-related properties)
			try
            {
				// The commit returns a matrix of per-card outcomes; its failures are added to the
				// count, and its summaries replace descriptions except on cards marked to keep
				// theirs.
				if (numTaxonomizedCards > 0)
				{
					logger.Info("Committing all " + numTaxonomizedCards + 
						" previously taxonomized, unindexed cards to index");
					
					Object[][] resultMatrix = (Object[][]) indexer.CommitAll();
					
					numFailures += 
							UpdateDatabaseForIndexFailuresAndDescriptions( resultMatrix, 
								doNotOverrideDesc.filter(cards));
				}
					
				if (numUnTaxonomizedCards > 0)
				{
					logger.Info("Committing all " + numUnTaxonomizedCards + 
						" untaxonomized, unindexed cards to index " +
						"(and returning taxonomization information)");
					
					IPTTaxonomist taxonomist = Crawl().Crawler().GetTaxonomist();
					if( taxonomist == null )
					{
						ThrowException("FullySerializeCards requires taxonomist for this operation", -2147467259);
					}
										
                    // The commit timeout comes from the crawlers config component, with 600 passed
                    // as the default.
                    IOKComponent comp = InternalSession.GetConfigContext().getComponentByType(CRAWLERS_CONFIG_TYPE);
                    int searchableTimeout = comp.getSettingValue(SEARCHABLE_TIMEOUT, DEFAULT_SEARCHABLE_TIMEOUT);
					Object[][] resultMatrix = (Object[][]) taxIndexer.CommitAll(searchableTimeout);
					
					// The matrix from CommitBulkProfile replaces the one from
					// taxIndexer.CommitAll, so only the profile result reaches the card-list
					// update.
					resultMatrix = taxonomist.CommitBulkProfile(2);
					
					// That update changes only the card objects; new descriptions and setting 7
					// reach the database when these cards are stored after taxonomy in step 3.
					numFailures += 
							UpdateCardListForIndexFailuresAndDescriptions( resultMatrix, 
                                cardclass.filter(cards, ITEM_UNTAXONOMIZED_CARD));
					
				}
            }
            catch (Error e)
            {
				// We should not get here.		
                logger.Warn( e, "FullySerializeCards failed (1): " + e + " {crawl trace}." );
                
                // Only java.lang.Error is caught here; ordinary exceptions leave the method. On an
                // Error every card is set to status 4 and all count as failed; the method throws
                // if the index server check fails and otherwise returns without the taxonomy
                // steps.
                try 
                {
                	MarkCardsStatus( CardArrayToIdArray(cards), 4 );
                }
                catch(Exception e2) {
                	logger.Error(e2, "Error while Updating Card status.");
                }
				
				// Consider all indexing to have failed.
				numFailures = cards.length;
			
				LogHiErr("FullySerializeCards: Error encountered while indexing cards: " + e + ".");
                if( !PTCatalog.VerifyIndexServerStatusAndLogErrors(m_internalSession.GetSession()) )
                {
					ThrowException("Unrecoverable Error connecting to index server.", -2147204349);
					
                }
                
                return numFailures;
            }

		}
        finally
        {
            PTProfiler.Block.End("PTCrawlUtils.StoreCardsCompletely_STEP_2");
        }
		
    		// STEP 3: run queries to get taxonomy profile back,
    		//  then actually taxonomize the items and store their new taxonomy information
        try
        {
            PTProfiler.Block.Begin("PTCrawlUtils.StoreCardsCompletely_STEP_3/4");

			LogMed("FullySerializeCards: STEPS 3&4/4: taxonomize " + 
					(numUnTaxonomizedCards + numExistingUnTaxonomizedCards) +
					" previously indexed and newly indexed cards");

			// Passed by value to TaxonomizeList; set true before the second call so existing cards
			// are linked to their folders there.
			boolean cardsAlreadyExist = false;
			// Holds the result of the last TaxonomizeList call; false makes the method throw at
			// the end.
			boolean bulkFileSucceeded = true;
			
			// STEP 3: taxonomize the newly indexed cards
			if (numUnTaxonomizedCards > 0)
			{
				IPTTaxonomist taxonomist = Crawl().Crawler().GetTaxonomist();
     			// TaxonomizeList recodes each card as newly taxonomized or flags it rejected, so
     			// the filter below picks up only cards that got folders.
     			bulkFileSucceeded = TaxonomizeList(cardclass.filter(cards, ITEM_UNTAXONOMIZED_CARD), 
     					taxonomist, catalog, indexer, cardsAlreadyExist);
						
				LogMed("FullySerializeCards: Updated cards' folder associations (in memory)");

				// STEP 4 (for this step): store the updated info in database and index
                
                IPTCard[] ntcards = cardclass.filter(cards, ITEM_NEWLYTAXONOMIZED_CARD);
				// This runs before the existing-card branch, which also marks cards newly
				// taxonomized, so existing cards stay out of this insert; these cards are not
				// existing, so StoreCardsInDB inserts them with the folder list TaxonomizeList put
				// in setting 3.
				StoreCardsInDB(ntcards);

                LogMed("FullySerializeCards: Stored " + ntcards.length + " newly taxonomized cards in database");
                UpdateIndexWithList(ntcards, indexer);

                LogMed("FullySerializeCards: Updated " + ntcards.length +
                  " newly taxonomized cards in index");
			}
			
			// STEP 3: profile and taxonomize the previously existing cards
			if(numExistingUnTaxonomizedCards > 0)
			{
				IPTTaxonomist taxonomist = Crawl().Crawler().GetTaxonomist();
				
				IXPEnumerator i =
					cardclass.enumerator(cards, ITEM_EXISTINGUNTAXONOMIZED_CARD);
							
				while (i.MoveNext())
                {
					IPTCard card = (IPTCard)i.GetCurrent();
					taxonomist.AddToBulkProfile(card, GetDataSourceProviderCLSID_2());
				}
				
				try 
				{
					logger.Info("FullySerializeCards Profile " + numExistingUnTaxonomizedCards + " previously existing cards" );
					
					// A profiling failure is logged and these cards are set to status 1, but
					// taxonomy still proceeds.
					taxonomist.CommitBulkProfile(2);
				}
				catch (Exception e)
				{
					logger.Debug("FullySerializeCards failed (2): " + e + " {crawl trace}");
					LogHiErr("FullySerializeCards error profiling pre-existing Docs");
					
					MarkCardsStatus( CardArrayToIdArray(cardclass.filter(cards, ITEM_EXISTINGUNTAXONOMIZED_CARD)), 1);
				}
				cardsAlreadyExist = true;
				
				bulkFileSucceeded = TaxonomizeList(cardclass.filter(cards, ITEM_EXISTINGUNTAXONOMIZED_CARD), 
					taxonomist, catalog, indexer, cardsAlreadyExist);
						
				LogMed("FullySerializeCards: Updated cards' folder associations (in DB)");

				// STEP 4 (for this step): there are no new cards to store, only
				// the index entries of the non-rejected cards are updated
                IPTCardChooser notRejected = 
                	(new PTCardChooser(ITEM_REJECTED_CARD)).invert();
                
            	// Every non-rejected card of the batch is updated in the index here, not only the
            	// existing ones.
            	UpdateIndexWithList(notRejected.filter(cards), indexer); // indexes permissions of items
			}
            
			LogMed("FullySerializeCards DONE");

					
			if(!bulkFileSucceeded)
			{
				ThrowException("Fatal Bulk Import Error", -2147467259);
			}

        }
        finally
        {
            PTProfiler.Block.End("PTCrawlUtils.StoreCardsCompletely_STEP_3/4");
		}
		
        return numFailures;
	}

	///////////////////////////////////////////////////////////////////////

	public void StoreCardsInDB(IPTCard[] cards, XPArrayList failedCards)
	{
		// failedCards must be non-null whenever cards is; it receives the boxed object IDs of
		// cards whose class code is FAILED after storing.
		StoreCardsInDB(cards);
		
		if(cards != null)
        {
			IPTCardChooser p  = new PTCardChooser(ITEM_CARDCLASS_MASK);

			for (int i = 0; i < cards.length; i++)
            {
				if (p.match(cards[i],ITEM_FAILED_CARD))
        			failedCards.Add(new Integer(((IPTServerContext)cards[i]).GetObjectID()));
			}
		}
		
	}

	public void StoreCardsInDB(IPTCard[] cards)
	{
		// New cards with target folders are inserted; all other cards are
		// stored as existing cards with the property update flag set.
		if (cards == null)
			return;
			
		// Counts stores that succeeded; the finally block adds them to the crawl's imported
		// counter even when an exception ends the loop early.
		int SuccessfullyStoredCards = 0;
		
        try
        {
            PTProfiler.Block.Begin("PTCrawlUtils.StoreCardsInDB");
			
			IPTCardChooser cardclass = new PTCardChooser(ITEM_CARDCLASS_MASK);
			
			for (int i = 0; i < cards.length; i++)
            {
				IPTCard card = cards[i];
                int objectID = ((IPTServerContext)card).GetObjectID();
				
				int opt = card.GetCardSettingsAsInt(199);
				
				Object[] folderIDs = card.GetCardSettingsAsObject1DArray(3);
				
				// Setting 17 nonzero marks a card already in the database.
				boolean isExistingCard = 0 != card.GetCardSettingsAsInt(17);

				// The insert path needs target folders and none of bits 4, 8 or 0x20 (0x2c) of
				// setting 199, the reimport, re-taxonomize and property-update bits. Example: a
				// new card with folders [12] and opt 1 is inserted; the same card with opt 5 is
				// updated as existing.
				if( !isExistingCard && ( folderIDs != null ) && ( folderIDs.length > 0 ) && 
                    ( ( opt & 0x2c ) == 0 ) )
                {
					boolean inheritParentFolderPermissions = 
                                0 != card.GetCardSettingsAsInt(4);
					
					// Setting 4 replaces the card ACL with the merge of its target folders' ACLs;
					// if opening a folder fails, the error is logged and the card is stored with
					// whatever merged so far.
					if(inheritParentFolderPermissions)
					{
						try 
						{
                            IPTAccessList cardACL = ((IPTServerContext)card).GetACL();
                            
                            cardACL.Clear();
                            
							logger.Info("StoreCardsInDB: card " + objectID + " wants to " +
								"inherit permissions from it's parent folders.");
						
							IPTCatalog catalog = m_session.GetCatalog();
									
							for (int j = 0; j < folderIDs.length; j++)
							{
								IPTFolder folder = catalog.OpenFolder(XPConvert.ToInteger(folderIDs[j]), false);
								IPTAccessList folderACL = ((IPTServerContext)folder).GetACL();
								cardACL.Merge(folderACL);
							}
						}
						catch (Exception e)
						{
							logger.Warn(e, "Exception in StoreCardsInDB while attempting to give card the same permissions as it's parent folders");
						}
					}
					
					// A failed insert aborts its own transaction, so the second attempt starts
					// clean; a card failing twice is logged and coded FAILED.
					if( ! StoreNewCardInDB(card, folderIDs ) )
					{
						// retry once
						if (!StoreNewCardInDB(card, folderIDs ))
						{
                            LogFailedCardStore(card);
                            cardclass.mark(card, ITEM_FAILED_CARD );
						}
						else
						{
							LogHi("Retry succeeded for new card " + objectID);
							SuccessfullyStoredCards++;
						}
					}
					else
						SuccessfullyStoredCards++;
				}
				else
				{
					// mark the card as a property update
					card.SetCardSettings(199, opt | 0x20);
					
					// Bit 0x20, set just above, is what later index steps read to choose a
					// property-only update.
					if (!StoreExistingCardInDB(card))
					{
						LogFailedCardStore(card);
                        cardclass.mark(card, ITEM_FAILED_CARD );
					}
					else
					{
						SuccessfullyStoredCards++;
					}
				}

			}
        }
        catch( Exception e )
        {
            // An exception outside the per-card helpers stops the loop; cards not yet reached are
            // neither stored nor marked FAILED.
            logger.Error(e, "Error in bulk store during a crawl.");
            LogHi("ERROR IN BULK STORE: " + e.getMessage());
        }
        finally
        {
            while ((null != m_crawl) && (0 < SuccessfullyStoredCards--))
            	m_crawl.IncrementCounter(PT_CS_COUNT_CARDS_IMPORTED);
            
            PTProfiler.Block.End("PTCrawlUtils.StoreCardsInDB");
		}
	}
	///////////////////////////////////////////////////////////////////////
	public void SetCreatedProperty(IPTCard card) 
    {
        // Property 104 is filled from the card's created value only when absent, so an existing
        // value is kept.
        int createdPropertyID  = 104;
        IPTCardPropertyValue propValue = card.GetPropertyValues().GetItem(createdPropertyID);

        // set the created property only if it is missing
        if( propValue == null )
        {
	        propValue= card.GetPropertyValues().Add(createdPropertyID);
	
            propValue.SetFieldValue(card.GetCreated());
        }
    }

	///////////////////////////////////////////////////////////////////////
    public void AssignObjectIDs(IPTCard[] cards, int numIDs){
        if( numIDs <= 0 )
           return;

        // Reserves numIDs consecutive IDs and hands them out in order to cards whose ID is 0.
        // Example: numIDs 2 with base 1000 and IDs [0, 57, 0] gives [1000, 57, 1001]; a third
        // zero-ID card would throw. Cards already holding IDs use none of the range.
        int nextCardID =
        	m_internalSession.BulkGenerateObjectIDs(18, numIDs);

        for ( int i = 0; i < cards.length; i++){
            IPTCard card = cards[i];
            int cardID   = ((IPTServerContext)card).GetObjectID();
            
            if ( cardID == 0 ) {
                if ( numIDs-- == 0 )
                    ThrowException("Internal error in PTCardBulkSubmit ID generation", -2147418113);
                
                ((IPTServerContext)card).SetObjectID(nextCardID++);
                // Outside a crawl, cards given a new ID are also locked.
                if ( m_crawl == null )
                    ((IPTServerContext)card).LockObject();
            }
        }
    }
    ///////////////////////////////////////////////////////////////////
    public void CompleteDocURLs(IPTCard[] cards) {
        // call SetDocumentURL on each card with a full gateway URL based on the card's gateway URL setting
        for (int i = 0; i < cards.length; i++){
            IPTCard card = cards[i];
            // Setting 9 turns on a gateway URL built from setting 10 and the card's object ID, so
            // IDs must already be assigned.
            if ( card.GetCardSettingsAsInt(9) != 0 ) {
                String gatewayURL = card.GetCardSettingsAsString(10);
                String documentURL = Global.AssembleGatewayURI("_",
                    ((IPTServerContext)card).GetObjectID(), 18, 0, 0, gatewayURL );
                card.SetDocumentURL(documentURL);
            }
        }
    }
    
	///////////////////////////////////////////////////////////////////////

	public void OverrideDefaultIndexingLanguage(String lang) {
		m_indexingLanguage = lang;
	}


	///////////////////////////////////////////////////////////////////////

    public void ActOnRejectedCards(IPTCard[] cards)
    {
		// For each rejected card: count it on the crawl and remember its location by CRC64 so the
		// crawler can skip it later; needs a crawl.
		PTCardChooser rejected  = new PTCardChooser(ITEM_REJECTED_CARD);
        IXPEnumerator en = rejected.enumerator(cards);
        
        while( en.MoveNext() )
        {
			IPTCard card = (IPTCard)en.GetCurrent();
			String uniqueLocationID = card.GetDocumentLocation().ReadAsString("PTC_UNIQUE");
			OpenCode.Assert(uniqueLocationID != null);

			LogMed("Card for document \" " + uniqueLocationID + " \" will not be imported " +
					"because it has been rejected by the taxonomist.");
			
			Crawl().IncrementCounter(PT_CS_COUNT_REJECTED_DOCUMENTS);
			
			// The crawler's server context setting 1 only decides whether the info line is logged;
			// the document is recorded either way.
			int setting = ((IPTServerContext)Crawl().Crawler()).GetServerContextSettings(1);
			
			if (setting != 0)
			{
                logger.Info("PTCardBulkSubmit.Commit, remembering rejected document "+card.GetName()+" so it can be ignored in the future.");
			}
			
			// The 64-bit CRC of the PTC_UNIQUE location is kept as two ints, m_crcA and m_crcB,
			// the same pair InsertCardInternalInfo writes for stored cards.
			XPCRC.XPCRCValue crc = XPCRC.GenerateCRC64(uniqueLocationID);
			
			AddRejectedDocument(crc);
		}
    }


	///////////////////////////////////////////////////////////////////////
	
	public void AddRejectedDocument(XPCRC.XPCRCValue crc)
	{
        //  Prevents rejected documents from being imported 
        //  more than once when copies of documents are allowed.
        
        try
        {
            String strSQL = DirPkgSQL.GetQuery("ADD_REJECTED_DOCUMENT");
            IOKDBCommand command = InternalSession.GetDatabaseService().CreatePTCommand(strSQL);
            
            // Crawl() is called inside the try, so outside a crawl its exception is logged as a
            // warning instead of escaping.
            command.SetInt(0, ((IPTServerContext)Crawl().Crawler()).GetObjectID()); // CrawlerID
            command.SetInt(1, crc.m_crcA);
            command.SetInt(2, crc.m_crcB);		
            
            command.Execute();
        }
        catch (Exception e)
        {
            // This is not a critical error.  The doc may get rejected again if it comes in again.
            // We'll just log warnings if there is trouble inserting into the DB.
            logger.Warn(e, "CPTCrawlerState::AddRejectedDocument - failed, unexpected exception");
        }
	}


	///////////////////////////////////////////////////////////////////////

	public int UpdateIndexingStatus(IPTCard[] cards)
	{
		// Sets status 0 with one shared timestamp for every non-rejected card, passing no
		// transaction, and returns how many were written.
		PTCardChooser rejected  = new PTCardChooser(ITEM_REJECTED_CARD);
		XPDateTime now = XPCalendar.GetInstance().GetTime();
	   int cardcount  = 0;
	    
       	IXPEnumerator en = rejected.invert().enumerator(cards);
        while (en.MoveNext()) // CARD IDs
        {
			IPTCard card = (IPTCard)en.GetCurrent();
			int objectID = ((IPTServerContext)card).GetObjectID();
			
			PTCatalog.UpdateIndexingStatusEx(m_internalSession, 18,  objectID, 0, now, (IOKDBTransaction)null);
			cardcount++;
		}

		return cardcount;
	} // UpdateIndexingStatus()

	///////////////////////////////////////////////////////////////////////

	public void FillSuccessfulResults(IPTCard[] cards, PTCardBulkSubmitResult result)
	{
		PTCardChooser rejected  = new PTCardChooser(ITEM_REJECTED_CARD);
		
		// The array size comes from numCardsSuccessfullyStored, which must equal the number of
		// non-rejected cards; SubmitSingleCard sets it from UpdateIndexingStatus, which counts the
		// same cards.
		result.cardIDsStored = new int [result.numCardsSuccessfullyStored];
		int n = 0;
		
		IXPEnumerator en = rejected.invert().enumerator(cards);
		
		while (en.MoveNext()) // CARD IDs
        {
			IPTCard card = (IPTCard)en.GetCurrent();
			result.cardIDsStored[n] = ((IPTServerContext)card).GetObjectID();

			LogSuccessfulCardStore(card);

			n++;
		}
		
	}

	///////////////////////////////////////////////////////////////////////

	public boolean WildCardMatch(String d, String w) {
		return wildCardMatch(d, w);
	}

	/* d is the string, w is the wildcard pattern */
	public static boolean wildCardMatch(String d, String w)
	{
		// Null string or pattern gives false. '*' matches any run of characters, '?' any one
		// character, and literals must match exactly. asti and astj hold the backtrack point after
		// the last '*': the pattern index of the literal that followed it and the data index just
		// past where that literal was found.
		if (w == null || d == null)
			return false;
	
		int dlen = d.length();
		int wlen = w.length();
		int prevc = 0;
		int asti = -1;
		int astj = -1;
		int i = 0;
		int j = 0;
	
		for (; j < dlen; ){
	        while ( i < wlen) {
				int     c = w.charAt(i);
	
				// A '*' consumes no data: j-- cancels the j++ below, so only i advances and prevc
				// becomes '*'.
				if (c == '*')
					j--;
	
				else if (c == '?') {
					// '?' right after '*' is treated as '*' for the next step but still consumes
					// one character, so the star state carries on.
					if ( prevc == '*')
						c = '*';
				}
	          
				else if (prevc == '*') {
					// Literal after '*': scan forward from the current j to the first equal
					// character, then record that spot for backtracking. Example: "report.doc"
					// with "*.doc" finds '.' at 6, so astj is 7, and "doc" then matches to the
					// end.
					j--;
					while (++j < dlen && c != d.charAt(j))
						;
					asti = i;
					astj = j;
					astj++;
				}
	
				else  {
					if (j >= dlen)// The document ended before the
						return false;// pattern, and no * is pending
					// On a mismatch with a pending '*', restart at the saved literal one character
					// further in the data. Example: "a.b.doc" with "*.doc" first takes the '.' at
					// 1, fails on 'b' against 'd', then retries from 2 and matches the '.' at 3.
					if (c != d.charAt(j)) { 
						if (asti >= 0)		{
							i = asti;
							j = astj;
							prevc = '*';
							continue;
						}
						else 
							return false;
					}
				}
				i++;
				j++;
				prevc = c;
			}
	
	
			// Pattern used up but data left: a trailing '*' accepts the rest, no earlier '*' means
			// failure, otherwise backtrack and run the pattern again from the saved point.
			if (j < dlen) {
				if (prevc == '*')
					return true;
				else if (asti < 0)
					return false;
				i = asti;
				j = astj;
				prevc = '*';
			}
		}
		// True only if the data was consumed exactly; j can run past dlen when a literal after '*'
		// is not found.
		return j == dlen;
	}

	///////////////////////////////////////////////////////////////////////
	
	public void LogLow(String s)
	{
        // Each Log method writes to the class logger and to the job log at a level: LogLow 0,
        // LogMed 1, LogHi and LogHiErr 2; only LogHiErr logs at error level.
        logger.Info(s);
        m_internalSession.JobLogMsg(0, s);
	}

	public void LogMed(String s)
	{
        logger.Info(s);
        m_internalSession.JobLogMsg(1, s);
	}

	public void LogHi(String s)
	{
        logger.Info(s);
        m_internalSession.JobLogMsg(2, s);
	}

    public void LogHiErr(String s)
    {
        logger.Error(s);
        m_internalSession.JobLogMsg(2, s);
    }
    
	///////////////////////////////////////////////////////////////////////
	
	private boolean TaxonomizeList( IPTCard[] cards ,IPTTaxonomist taxonomist,IPTCatalog spCatalog, 
        IPTIndexer indexer, boolean bExistingCards)
	{
        try
        {
            PTProfiler.Block.Begin("PTCrawlUtils.TaxonomizeList");

            // Returns false if any exception stops the loop; cards not reached keep their earlier
            // marks.
            boolean result = true;

            try
            {
                IPTCardChooser cardclass = new PTCardChooser(ITEM_CARDCLASS_MASK);
                IPTCardChooser rejected = new PTCardChooser(ITEM_REJECTED_CARD);

                for (int i = 0; i < cards.length; i++)
                {
                    IPTCard card = cards[i];
                    int objectID = ((IPTServerContext) card).GetObjectID();
                    int[] folderIDs = taxonomist.TaxonomizeCard(card);

                    if (null == folderIDs)
                    {
                        // When bit 0x10 of the taxonomist settings is on, an unsorted card goes to
                        // one unclassified folder, the crawl's own if its ID is positive,
                        // otherwise the taxonomist's subfolder; setting 11 is set and it counts as
                        // newly taxonomized. Otherwise the card is removed from the index and
                        // flagged rejected.
                        if (0 != (0x10 & taxonomist.GetSettings())) {
                            card.SetCardSettings(3, (m_crawl.UnclassifiedFolderID() > 0) ? m_crawl.UnclassifiedFolderID() : taxonomist.GetUnclassifiedSubFolderID());
                            card.SetCardSettings(11, 1);
                            cardclass.mark(card, ITEM_NEWLYTAXONOMIZED_CARD);
                            // Clears any earlier rejection flag.
                            rejected.mark(card, false);
                        } else {
                            indexer.UnindexCards(new int[]{objectID});
                            rejected.mark(card, true);
                        }
                    } else {
                        // if they're older cards then at this point they're already
                        // taxonomized
                        if (bExistingCards) {
                            // Existing cards are linked to their folders here, with approval state
                            // 2 when setting 5 is on and 1 otherwise; new cards get their links
                            // later when StoreCardsInDB inserts them from setting 3.
                            int approvalState = 1;
                            if (0 != card.GetCardSettingsAsInt(5))
                                approvalState = 2;
                            else
                                approvalState = 1;

                            spCatalog.AddCardToMultipleFolders(objectID, folderIDs, approvalState, false);
                        }

                        cardclass.mark(card, ITEM_NEWLYTAXONOMIZED_CARD);
                        rejected.mark(card, false);

                        int folderCount = folderIDs.length;

                        logger.Info("CPTHCardBulkIndex::FullySerializeCards, the card for this document has been taxonomized into " + folderCount + " folders.");

                        // a taxonomized card is expected to have at least one folder
                        OpenCode.Assert(folderCount > 0);

                        card.SetCardSettings(3, folderIDs);
                    }
                }
            }
            catch (Exception e)
            {
                result = false;
            }
            return result;
        }
        finally
        {
            PTProfiler.Block.End("PTCrawlUtils.TaxonomizeList");
        }
	} // TaxonomizeList

	private boolean UpdateIndexWithList( IPTCard[] cards, IPTIndexer indexer)
	{
        try
        {
            PTProfiler.Block.Begin("PTCrawlUtils.UpdateIndexWithList");

			boolean result = true;
	
			for (int i = 0; i < cards.length; i++)
            {
                IPTCard card = cards[i];
                int objectID = ((IPTServerContext)card).GetObjectID();

				// The browse ACL and ancestors are read from the database, so a card's folder
				// links must be stored before this runs.
				IPTAccessList spBrowseACL = PTCatalog.QueryBrowseACL(m_internalSession, objectID);
				
				XPArrayList vsaAncestors = new XPArrayList();

				PTCatalog.QueryCardAncestors(m_internalSession, objectID, vsaAncestors);										
				int[] arrAncestors = new int[ vsaAncestors.GetSize() ];
				for( int j = 0; j < vsaAncestors.GetSize(); j++ )
					arrAncestors[j] = XPConvert.ToInteger((Object) vsaAncestors.GetElement(j));
				
				// if no explicit approval right, don't transfer anything
				if(0 == card.GetCardSettingsAsInt(5))
					spBrowseACL = null;
				
				boolean bAddedOwnerId = false;
				if ( card.GetCrawlerID() == 0 )
				{
					IPTCardPropertyValues propVals = card.GetPropertyValues();
					IPTCardPropertyValue propVal = propVals.Add(109);
					String strOwnerId = XPConvert.ToString(card.GetOwnerID());
					propVal.SetFieldValue(strOwnerId);
			        
			        bAddedOwnerId = true;
				}				
				
				indexer.UpdateCard(objectID, card.GetPropertyValues(), 
					((IPTServerContext)card).GetACL(), spBrowseACL, arrAncestors);
					
				if (bAddedOwnerId)
				{
					IPTCardPropertyValues propVals = card.GetPropertyValues();
					propVals.Remove(109);
				}
            }
			
			// One CommitAll for the whole list, skipped when it is empty; a commit failure is
			// logged and returned as false.
			if (cards.length > 0)
            {
                try
                 {

                     indexer.CommitAll();

                 } catch (Exception e) {
                     LogHiErr("FullySerializeCards caught an exception indexing cards in the property search collection: " + e + ".");
                     result = false;
                 } 
				
			}

			return result;
        }
        finally
        {
            PTProfiler.Block.End("PTCrawlUtils.UpdateIndexWithList");
        }
		
	}
	

	///////////////////////////////////////////////////////////////////////

	private int UpdateDatabaseForIndexFailuresAndDescriptions 
					( Object resultMatrix[][], IPTCard[] cardsDoNotOverride)
	{
		// Each matrix row is [failure flag, action, composite ID, description]. A null or empty
		// matrix gives 0.
		if(( resultMatrix == null )||( resultMatrix.length == 0 ))
			return 0;

        try
        {
            PTProfiler.Block.Begin("PTCrawlUtils.UpdateDatabaseForIndexFailuresAndDescriptions");

            int numFailures = 0;

            for (int i = 0; i < resultMatrix.length; i++)
            {
                int nFailure = XPConvert.ToInteger(resultMatrix[i][0]);
                int nAction = XPConvert.ToInteger(resultMatrix[i][1]);
                String strDescription = (String) resultMatrix[i][3];

                int objectID = 0;
                try
                {
                    String strID = (String) resultMatrix[i][2];
                    // The object ID follows the first dot of the composite ID, e.g. "x.1234" gives
                    // 1234; with no dot indexOf returns -1 and the whole string is parsed.
                    int dotPos = strID.indexOf('.');
                    // get everything after the dot
                    String strObjectID = strID.substring(dotPos + 1);
                    objectID = XPConvert.ToInteger(strObjectID);
                }
                catch (Exception e)
                {
                    ThrowException("Invalid ID in search result matrix: " + objectID, -2147418113);
                }

                // && binds before ||, so a row updates the description when failure and action are
                // both 0, or whenever action is 3 whatever the failure flag.
                if ((0 == nFailure) && (0 == nAction) || (3 == nAction))
                {				
                    boolean skip = false;

                    // Linear scan of the keep-description list, stopping on the first match.
                    for (int j = 0; !skip && j < cardsDoNotOverride.length; j++)
                    {
                        // check if we should skip
                        skip = (((IPTServerContext) cardsDoNotOverride[j]).GetObjectID() == objectID);
                    }

                    if (!skip)
                    {
                        IOKDBTransaction trans = null;
                        try
                        {
                            trans = InternalSession.GetDatabaseService().CreatePTTransaction();
                            trans.Begin();

                            // An empty or null description writes SQL NULL through the token,
                            // leaving only the ID to bind at index 0; otherwise the truncated text
                            // binds at 0 and the ID at 1.
                            boolean bNullDesc = ((null == strDescription) || (0 == strDescription.length()));

                            String strSQL = null;
                            String strQuery = DirPkgSQL.GetQuery("UPDATE_CARD_DESCRIPTION");

                            if (bNullDesc)
                            {
                                strSQL = Global.ReplaceTokens(strQuery, "NULL");
                            }
                            else
                            {
                                strSQL = Global.ReplaceTokens(strQuery, "?");
                            }

                            IOKDBCommand spCommand = InternalSession.GetDatabaseService().CreatePTCommand(strSQL);
                            if (bNullDesc)
                            {
                                logger.Debug("UpdateDatabaseForIndexFailuresAndDescriptions overrides card " + objectID + " description with null {crawl trace}");
                                spCommand.SetInt(0, objectID);
                            }
                            else
                            {
                                // Truncate the description
                                strDescription = CleanSummary(strDescription);
                                logger.Debug("UpdateDatabaseForIndexFailuresAndDescriptions overrides card " + objectID + " description with \"" + strDescription + "\" {crawl trace}");

                                spCommand.SetString(0, strDescription);
                                spCommand.SetInt(1, objectID);
                            }
                            spCommand.Execute();

                            trans.Commit();

                        }
                        catch (XPException xpe)
                        {
                            logger.Warn(xpe, "UpdateDatabaseForIndexFailuresAndDescriptions: failed");

                            if (trans != null)
                            {
                                try
                                {
                                    trans.Abort();
                                    logger.Warn(xpe, "UpdateDatabaseForIndexFailuresAndDescriptions:  Transaction aborting");
                                }
                                catch (XPException abortEx)
                                {
                                    logger.Warn(abortEx, "UpdateDatabaseForIndexFailuresAndDescriptions:  Transaction was not properly aborted");
                                }
                            }

                            // Rethrowing ends processing of the remaining rows; earlier rows stay
                            // committed in their own transactions.
                            throw xpe;
                        }
                    }
                }
                else if (1 == nFailure)
                {
                    // Failure 1 counts against the result and stores setting 7 = 1 on the card so
                    // later indexing skips its document file; any error here is only logged.
                    numFailures++;

                    try
                    {
                    // open the card and mark it as non-fulltext indexable
                        IPTCard card = m_session.GetCatalog().OpenCard(objectID,false);

                        String docLocation = card.GetDocumentLocation().ReadAsString("PTC_UNIQUE");

                        LogMed("Fulltext extraction failed for card " + card.GetName() + " [id: " + objectID + "], from location: " + docLocation);

                        boolean locked = ((IPTServerContext) card).LockObject();
                        try
                        {

                        if (locked)
                        {
                            card.SetCardSettings(7, 1);

                            ((IPTServerContext) card).Store();
                            logger.Info("UpdateDatabaseForIndexFailuresAndDescriptions NON-FULLTEXT INDEXABLE card marked");
                        }
                        else
                        {
                            logger.Info("UpdateDatabaseForIndexFailuresAndDescriptions Failed to lock card for marking as non-fulltext indexable");
                        }

                        }
                        finally
                        {
                            // Unlocks only if this call took the lock and the card still reports
                            // lock state 1.
                            if (locked && 1 == ((IPTServerContext) card).GetLockState())
                                ((IPTServerContext) card).UnlockObject();
                        }
                    }
                    catch (Exception e)
                    {
                        logger.Info("Error updating card for failed indexing:  " + e);
                    }
                }
            } // for i

            return numFailures;

        }
        finally
        {
            PTProfiler.Block.End("PTCrawlUtils.UpdateDatabaseForIndexFailuresAndDescriptions");
        }
	}

	private int UpdateCardListForIndexFailuresAndDescriptions( Object resultMatrix[][], IPTCard[] cards )
	{
		// Unlike the database variant, changes only the card objects: the description when
		// overwrite is allowed, setting 7 on failure; rows and cards without a match are ignored.
		if (cards == null)
			return 0;

        try
        {
            PTProfiler.Block.Begin("PTCrawlUtils.UpdateCardListForIndexFailuresAndDescriptions");

            int numFailures = 0;

            // looks like a O(n^2) operation, but because it (should be) in index order,
            // we can just move linearly through the lists.
            int startAtIndex = 0;

            if( resultMatrix != null && resultMatrix.length > 0){

               int rowCount = resultMatrix.length;
			
               // Circular search: each card's search starts at the row after the previous match
               // and wraps at the end, so cards in row order take one step each. Example: rows
               // [11, 12, 13] and cards [12, 13]: 12 is found at row 1 after two steps, 13 at once
               // at row 2, and the start wraps to 0.
               for (int i = 0; i < cards.length; i++) {
			
                    IPTCard card = cards[i];

                    int objectID = ((IPTServerContext) card).GetObjectID();

                    // we are traversing in order on both of these,
                    // but we want to wrap around.
                    int iterator = startAtIndex;
                    int resultID = 0;

                    boolean found = false;

                    for (int j = 0; j < rowCount; j++) {
                        String composite = (String)resultMatrix[iterator++][2];
                        String strObjID = composite.substring(composite.indexOf(".")+1,composite.length());
                        resultID = XPConvert.ToInteger(strObjID);

                        if (objectID == resultID) {
                            found = true;
                            break;
                        }
                        if (iterator == rowCount)
                            iterator = 0;
                    }

                    // iterator already points past the match, so the next search starts there,
                    // wrapped to 0 at the end, and iterator - 1 is the matched row.
                    if (found) {
                        startAtIndex =  iterator;

                            if (startAtIndex == rowCount)
                                startAtIndex = 0;

                            iterator -= 1;
                            int nFailed = XPConvert.ToInteger(resultMatrix[iterator][0]);

                            if (0 == nFailed) {
                                
                                String strDescription = (String) resultMatrix[iterator][3];
                                if ((0x00000000 != card.GetCardSettingsAsInt(8)) &&
                                        (0x00000000 == card.GetCardSettingsAsInt(15))) {
                                    card.SetDescription(strDescription);
                                }
                            } else {
                                String bstrDocLocation = card.GetDocumentLocation().ReadAsString("PTC_UNIQUE");

                                LogMed("Fulltext extraction failed for card " + card.GetName() + " [id: " + objectID + "], from location: " + bstrDocLocation);
                                
                                logger.Info("Marking card as non-indexable for fulltext searching");
                                
                                card.SetCardSettings(7, 1);
                                
                                numFailures++;
                            }
                        }
                }
            }

            return numFailures;
        }
        finally
        {
            PTProfiler.Block.End("PTCrawlUtils.UpdateCardListForIndexFailuresAndDescriptions");
        }
	}

	///////////////////////////////////////////////////////////////////////
	
    private String CleanSummary(String strSummary)
    {
        // Descriptions are truncated to this many characters.
        int MAX_DESCRIPTION_FIELD_LENGTH = 255;

        // Example: a 300-character summary keeps its first 255 characters; shorter ones pass
        // unchanged.
        if (strSummary.length() > MAX_DESCRIPTION_FIELD_LENGTH)
            return strSummary.substring(0, MAX_DESCRIPTION_FIELD_LENGTH);
        else
            return strSummary;
    }
			
	/**
	 * Inserts a new card with its folder links, row, XML, ACL, status, internal info, statistics
	 * and UUID in one transaction and returns true on commit; any exception aborts the transaction
	 * and returns false, which lets StoreCardsInDB retry.
	 */
	private boolean StoreNewCardInDB(IPTCard card, Object[] vaFolderIDs)
	{
        try
        {
            PTProfiler.Block.Begin("PTCrawlUtils.StoreNewCardInDB");

            boolean result = false;
            int objectID = ((IPTServerContext) card).GetObjectID();
            IOKDBTransaction trans = null;

            try
            {

                XPArrayList arFolderIDsAllowWrite = new XPArrayList();
                XPArrayList arFolderIDsAllowApprove = new XPArrayList();


                // CullFolders sorts the requested folders into those allowing write and those
                // allowing approve; folders in neither list get no reference.
                PTCatalog.CullFolders(m_internalSession, IntegerArrayToXPArrayList(vaFolderIDs), arFolderIDsAllowWrite, arFolderIDsAllowApprove);

                // With no usable folder nothing is written and false is returned before any
                // transaction starts.
                if (0 == arFolderIDsAllowWrite.GetSize() + arFolderIDsAllowApprove.GetSize())
                {
                    LogHiErr("Because of insufficient privileges on the folder(s) this card has sorted into, "
					+ "card storage has failed. Please check the permissions on the target folders for this crawler, "
					+ "or change the owner of the crawler.");
                }
                else 
                {
                    trans = InternalSession.GetDatabaseService().CreatePTTransaction();
                    trans.Begin();
					
                    //
                    // STORE REFERENCES
                    //
                    int approvalState = 1;
                    int numFolders = 0;
                    // Write-only folders always get approval state 1; approve folders get 2 when
                    // setting 5 is on.
                    for (int i = 0; i < arFolderIDsAllowWrite.GetSize(); i++) 
                    {
                        if (PTCatalog.InsertCardReference(m_internalSession,
                            XPConvert.ToInteger((Object) arFolderIDsAllowWrite.GetElement(i)), objectID, approvalState, trans)) {
                            numFolders++;
                        }
                    }

                    if (0 != card.GetCardSettingsAsInt(5))
                        approvalState = 2;
                    else
                        approvalState = 1;

                    for (int i = 0; i < arFolderIDsAllowApprove.GetSize(); i++) 
                    {
                        // Cards are added to these folders as pending or approved, depending on the card's approval setting
                        if (PTCatalog.InsertCardReference(m_internalSession,
                            XPConvert.ToInteger((Object) arFolderIDsAllowApprove.GetElement(i)), objectID, approvalState, trans)) 
                            {
                            numFolders++;
                        }
                    }

                    if (numFolders == 0) 
                    {
                        logger.Debug("Attempt to store card " + objectID + " failed, no folders reference the card");
                    } 

                    // Every culled folder is expected to accept the reference.
                    OpenCode.Assert(numFolders == arFolderIDsAllowWrite.GetSize() + arFolderIDsAllowApprove.GetSize() );
					
                    boolean autoRename = ((IPTServerContext) card).GetServerContextSettings(1) != 0;
                    boolean doneInsert = false;
                    IXPPropertyBag propertyBag = GetCardProperties(card);

                    // NumParents records how many folders took the reference.
                    propertyBag.Write("NumParents", numFolders);

					
                    if (autoRename) {
                        // CODE FOR AUTO-RENAME
                        XPStringBuilder        newName = new XPStringBuilder();
                        PropBagHolder propBagHolder = new PropBagHolder(propertyBag);
                        String orig_name   = card.GetName();
                        if (StoreCardRowWithAutoRename(true, objectID, propBagHolder, trans, newName)) {
                            // The holder returns the bag carrying the name actually stored, so the
                            // XML inserted below agrees with the row.
                            propertyBag = propBagHolder.bag;
                            // DONE
                            doneInsert = true;
                            if (!orig_name.equals(newName.ToString())) {
                                card.SetName(newName.ToString());
                                // Setting 14 is set to 1 when the stored name differs from the
                                // requested one.
                                card.SetCardSettings(14, 1);							
                            }
                        }
                    } else {
                        PTCatalog.InsertCardRow(m_internalSession, objectID, propertyBag, trans);
                        doneInsert = true;
                    }

                    if (!doneInsert) {
                        ThrowException("Failed to store card. Error inserting a row into the PTCards table", -2147467259);
                    }

                    PTCatalog.InsertCardXML(m_internalSession, objectID, propertyBag, trans);
					
                    //
                    // STORE CARD'S ACL
                    //
                    IPTAccessList cardACL = ((IPTServerContext) card).GetACL();
					
                    PTAccessList.SetMaxAccessLevel(cardACL, 15);

                    PTCatalog.InsertACL(m_internalSession, 18, objectID, cardACL, trans );

                    // Insert row in Cards Status table
                    PTCatalog.InsertIndexingStatusRow(m_internalSession, 18,  objectID, 0, trans);
					
                    InsertCardInternalInfo(objectID, card, trans);

                    PTCatalogStatistics.StartTrackingThisCard(m_internalSession, objectID, trans);

                    try 
                    {
                        PTMigrationManager.AddObjectUUID(m_internalSession, trans, 18, objectID, ((IPTMigratable) card).GetObjectUUID(), true);
                    } 
                    catch (Exception e) 
                    {
                        // A duplicate UUID is written to the error stream and rethrown, so the
                        // catch below aborts the whole insert.
                        XPSystem.Error.Write("DUPLICATE UUID " + ((IPTMigratable) card).GetObjectUUID() + " card id " + objectID + "\n");
                        throw e;
                    }

                    trans.Commit();
						
                    // Auditing runs after commit, so it records only an ACL that was stored.
                    PTAccessList.AuditACL(m_internalSession, cardACL, 18, objectID, card.GetName());

                    logger.Debug("Stored card \"" + card.GetName() + "\" id=" + objectID + " {crawl trace}");

                    result = true;
                }
            } catch (Exception e) {
                logger.Debug("Attempt to store card \"" + card.GetName() + "\" id=" + objectID + " failed {crawl trace}");
                LogMed("Non-fatal Error in storing new card in the database: " + e);

                if (trans != null) {
                    try {
                        trans.Abort();
                        logger.Warn(e, " Transaction aborting");
                    }
                    catch (XPException abortEx)
                    {
                        logger.Warn(abortEx, " Transaction was not properly aborted");
                    }
                }
            }
			return result;
        }
        finally
        {
            PTProfiler.Block.End("PTCrawlUtils.StoreNewCardInDB");
        }
	}

	/**
	 * Updates an existing card's row and XML, rewrites its ACL only when server context setting 3
	 * is on, and records its UUID, all in one transaction; returns false after aborting on any
	 * exception.
	 */
	private boolean StoreExistingCardInDB(IPTCard card)
	{
        try
        {
            PTProfiler.Block.Begin("PTCrawlUtils.StoreExistingCardInDB");

            boolean result = false;
            IOKDBTransaction trans = null;
            try
            {
                int objectID = ((IPTServerContext) card).GetObjectID();
                IPTAccessList cardACL = null;

                if (0 != ((IPTServerContext) card).GetServerContextSettings(3))
                    cardACL = ((IPTServerContext) card).GetACL();

                trans = InternalSession.GetDatabaseService().CreatePTTransaction();
                trans.Begin();

                boolean autoRename = ((IPTServerContext) card).GetServerContextSettings(1) != 0 ;
                boolean doneUpdate = false;
                IXPPropertyBag propertyBag = GetCardProperties(card);

                if (!autoRename) {
                    PTCatalog.UpdateCardRow(m_internalSession, objectID, propertyBag, trans);
                    doneUpdate = true;
                } else {
                    // CODE FOR AUTO-RENAME
                    PropBagHolder propBagHolder = new PropBagHolder( propertyBag);
                    String orig_name       = card.GetName();
                    // Setting 14 is read before renaming and put back as it was if the name
                    // changes.
                    boolean overwrite_name = card.GetCardSettingsAsInt(14) != 0 ? true : false;
                    XPStringBuilder newName = new XPStringBuilder();
					
                    if (StoreCardRowWithAutoRename(false, objectID, propBagHolder, trans, newName) ) {
                        propertyBag = propBagHolder.bag;
                        doneUpdate = true;
                        if (!orig_name.equals(newName.ToString())) {
                            card.SetName(newName.ToString());
                            card.SetCardSettings(14, overwrite_name ? 1:0);
                        }
                    }
                }

                if (!doneUpdate) {
                    ThrowException("Failed to store card. Error updating the row into the PTCards table", -2147467259);
                }

                // Setting 16 holds the card's previous XML, given to UpdateCardXML with the new
                // bag.
                String oldXML = card.GetCardSettingsAsString(16);

                PTCatalog.UpdateCardXML(m_internalSession, objectID, propertyBag, oldXML, trans);

                if (cardACL != null) {
                    // The old ACL rows are deleted before the new ones are inserted in the same
                    // transaction.
                    PTCatalog.DeleteACL(m_internalSession, 18, objectID, trans);
					
                    PTAccessList.SetMaxAccessLevel(cardACL, 15);

                    PTCatalog.InsertACL(m_internalSession, 18, objectID, cardACL, trans );
                    PTAccessList.AuditACL(m_internalSession, cardACL, 18, objectID, card.GetName());
                }

                PTMigrationManager.AddObjectUUID(m_internalSession, trans, 18, objectID,((IPTMigratable) card).GetObjectUUID(), false);

                trans.Commit();

                logger.Debug("Stored new card " + card.GetName() + " id=" + objectID + " as existing - unexpected (unless it's jpeg) {crawl trace}");
                result = true;

            } catch (Exception e) {
                LogMed("Non-fatal Error in storing existing card in the database: " + e);
                if ( null != trans )
                    trans.Abort();
            }

			return result;
        }
        finally
        {
            PTProfiler.Block.End("PTCrawlUtils.StoreExistingCardInDB");
        }
	}

    private IXPPropertyBag GetCardProperties(IPTCard card)
    {
        IXPPropertyBag bag = PortalObjectsFactory.CreatePropertyBag();
        ((IPTPersist) card).Save(bag);
        return bag;
    }

    // a throwaway class to encapsulate the IXPPropertyBag for StoreCardRowWithAutoRename
    static class PropBagHolder
    {
        IXPPropertyBag bag;
        PropBagHolder(IXPPropertyBag b) {  bag = b;     }
    }

	// CODE FOR AUTO-RENAME
	///////////////////////////////////////////////////////////////////////
	private boolean StoreCardRowWithAutoRename(boolean           isNewCard
                                          ,int                objectID
                                          ,PropBagHolder      propBagHolder
                                          ,IOKDBTransaction   trans
                                          ,XPStringBuilder        finalName          )
    {
        /*  STRATEGY:
        0. Attempt insertion of the original name
        1. Obtain a unique name from the database and attempt insertion
        2. Append " (NUM)" to the clipped name until unique, up to 10 attempts
        */
        try
        {
            PTProfiler.Block.Begin("PTCrawlUtils.StoreCardRowWithAutoRename");

            boolean result = false;
            IXPPropertyBag propertyBag = propBagHolder.bag;
            // Each attempt writes a fresh clone, so a failed try never leaves a changed name in
            // the bag kept for the next one.
            IXPPropertyBag localPropertyBag = propertyBag.Clone();

            String orig_name = localPropertyBag.ReadAsString("Name");
            finalName.SetLength(0);
            finalName.Append(orig_name);
            // Always true at this point; strategy 0 is tried with the original name.
            if (!result) {
                try 
                {
                    if (isNewCard) {
                        PTCatalog.InsertCardRow(m_internalSession, objectID, localPropertyBag, trans);
                    }
                    else {
                        PTCatalog.UpdateCardRow(m_internalSession, objectID, localPropertyBag, trans);
                    }
                    propertyBag = localPropertyBag.Clone();
                    result = true;
                }
                catch (Exception e) 
                {
                    // fall through to the next strategy
                }
            }
            if (!result) {
                try 
                {

                    finalName.SetLength(0);
                    // Strategy 1 asks the database for a unique name within the same transaction.
                    finalName.Append(PTCatalog.GetUniqueCardName(m_internalSession, objectID, orig_name, trans));

                    localPropertyBag = propertyBag.Clone();
                    localPropertyBag.Write( "Name", finalName );

                    if ( isNewCard )
                        PTCatalog.InsertCardRow(m_internalSession, objectID, localPropertyBag, trans);
                    else
                        PTCatalog.UpdateCardRow(m_internalSession, objectID, localPropertyBag, trans);

                    logger.Info("StoreCardRowWithAutoRename found a unique name " + finalName + " for card " + orig_name + " by querying the database");

                    propertyBag = localPropertyBag.Clone();
                    result = true;
                } catch (Exception e) {
                    logger.Debug(e, "Non-fatal error while trying to generate a unique name from the database (original name = "+orig_name+")");
                }
            }
            if ( !result) {
                finalName.SetLength(0);
                // Strategy 2: up to 10 tries, each failure appending another suffix to the last
                // name, e.g. "Report (1234)" then "Report (1234) (1234)", clipped to 255
                // characters.
                finalName.Append( AppendSuffixToName(orig_name, 255, objectID));
                for (int i=0; !result && i<10; i++) {
                    localPropertyBag = propertyBag.Clone();
                    localPropertyBag.Write( "Name", finalName );
                    try 
                    {

                        if ( isNewCard )
                            PTCatalog.InsertCardRow(m_internalSession, objectID, localPropertyBag, trans);
                        else
                            PTCatalog.UpdateCardRow(m_internalSession, objectID, localPropertyBag, trans);
                        logger.Info("StoreCardRowWithAutoRename found a unique name " + finalName + " for card " + orig_name + " by appending the objectid to the cardname");

                        propertyBag = localPropertyBag.Clone();
                        result = true;
                    }
                    catch (Exception e) 
                    {
                        String nextName = AppendSuffixToName(finalName.ToString(), 255, objectID);
                        finalName.SetLength(0);
                        finalName.Append( nextName );
                    }
                }
            }
            if ( !result ) {
                logger.Debug("Attempt to rename card " + orig_name + " id=" + objectID + " failed {crawl trace}");
            }
            // The holder gets the bag of the successful attempt, or the unchanged bag if all
            // failed; finalName keeps the last name tried.
            propBagHolder.bag = propertyBag;
            return result;
        }
        finally
        {
            PTProfiler.Block.End("PTCrawlUtils.StoreCardRowWithAutoRename");
        }
    }

    private String AppendSuffixToName(String name, int maxLength, int objectID)
    {
        int num = 0;

        // The suffix number is the object ID when positive, else a random number seeded from the
        // current time, printed without its sign.
        if (objectID > 0)						num = objectID;
        else {
            XPRandom rnd = new XPRandom((int)XPSystem.GetCurrentTimeMilliSec());
            num = rnd.NextInt();
        }
        // CopyTruncate
        String suffix = " (" + (num>0?num:-num) +")";
        XPStringBuilder newName = new XPStringBuilder();
        // Clips the name so name plus suffix fits maxLength. Example: a 250-character name with "
        // (1234)" (7 characters) totals 257 > 255, so 248 characters are kept and the result is
        // 255 long.
        if ( name.length()+suffix.length() > maxLength ) {
            newName.Append(name.substring(0, maxLength-suffix.length() ) );
        }
        else {
            newName.Append(name);
        }
        newName.Append(suffix);
        logger.Info("AppendSuffixToName : " + name + " --> " + newName.ToString());
        return newName.ToString();
    }

	// CODE FOR AUTO-RENAME
	///////////////////////////////////////////////////////////////////////


	private void LogFailedCardStore(IPTCard card)
	{
		String name     = card.GetName();
		
		LogMed("Card \"" + name + "\" for document could not be added to the catalog due to store errors." );

	}

	public void LogSuccessfulCardStore(IPTCard card)
	{
		String name     = card.GetName();
		String location = card.GetDocumentLocation().ReadAsString("PTC_UNIQUE");
		// Later checks replace earlier messages: bit 1 created, bit 2 placed in the unclassified
		// subfolder, bits 8 and 4 sorted again and reimported. Example: opt 5 (bits 1 and 4) ends
		// with the "reimported" message.
		int opt = card.GetCardSettingsAsInt(199);

		logger.Info("LogSuccessfulCardStore, Card Name = " + name + ", Location = " + location);

		String msg = "Card \"" +  name + "\" for document \"" +  location + "\" has been imported." ;
			
		if( 0 != ( opt & 1) )
			msg = "Card \"" +  name + "\" for document \"" +  location + "\" has been created." ;
		if( 0 != ( opt & 2) )
			msg = "Card \"" +  name + "\" for document \"" +  location + "\" has been created and placed in this Crawler's sub folder in Unclassified Cards " +
					"because it was rejected by the smart sorter." ;
		
		if( 0 != ( opt & (8 | 4)) )
		{
			if( 0 != ( opt & 8 ) && ( 0 != ( opt & 4 ) ) )
				msg = "The card \"" +  name + "\" for document \"" +  location + "\" has been reimported and smart sorted again." ;
			else if( 0 != ( opt & 8 ) )
				msg = "The card \"" +  name + "\" for document \"" +  location + "\" has been smart sorted again." ;
			else
				msg = "The card \"" +  name + "\" for document \"" +  location + "\" has been reimported." ;
		}

		LogMed(msg);

	}

	private void InsertCardInternalInfo( 
										int           cardID, 
										IPTCard       card, 
										IOKDBTransaction trans )
	{
        try
        {
            PTProfiler.Block.Begin("PTCrawlUtils.InsertCardInternalInfo");

            // Writes the card's PTInternalCardInfo row inside the caller's transaction; the
            // statement is built per card because its optional columns depend on the crawler ID
            // and the refresh info.
            int crawlerID = card.GetCrawlerID();
            String unique = card.GetDocumentLocation().ReadAsString("PTC_UNIQUE");
            OpenCode.Assert(unique != null);
            XPCRC.XPCRCValue crc = XPCRC.GenerateCRC64(unique);

            // Build up the SQL string.
            XPStringBuilder additionalSQL = new XPStringBuilder();
            // Columns and placeholders must grow together. Example: crawler ID 7 with a refresh
            // date but no expiration gives 6 + 1 + 5 = 12 columns and 12 "?" marks.
            int numAdditionalArgs = 0;

            if (0 != crawlerID) {
                additionalSQL.Append(", CrawlerID");
                numAdditionalArgs++;
            }
            boolean isValidRefreshInfo = m_refreshInfo != null;
            boolean isValidRefreshDate = false;
            boolean isValidExpirationDate = false;

            XPDateTime refreshDate = null;
            XPDateTime expirationDate = null;

            if (isValidRefreshInfo) {
                logger.Info("InsertCardInternalInfo - valid refresh info, getting refresh and expiration dates.");

                refreshDate = m_refreshInfo.m_vdtNextRefreshDate;
                expirationDate = m_refreshInfo.m_vdtExpirationDate;

                if (refreshDate != null) {
                    additionalSQL.Append(", RefreshDate, RefreshRateUnits, RefreshRateNum, MissingDeleteUnits, MissingDeleteNum");
                    isValidRefreshDate = true;
                    numAdditionalArgs += 5;
                }
                if (expirationDate != null) {
                    additionalSQL.Append(", ExpirationDate");
                    isValidExpirationDate = true;
                    numAdditionalArgs++;
                }
            }

            XPStringBuilder sql = new XPStringBuilder();
            sql.Append(sqlInsertInternalCardInfo_COLUMNS1).Append(additionalSQL);

            XPStringBuilder additionalValues = new XPStringBuilder();

            for (int i = 0; i < numAdditionalArgs; i++) {
                additionalValues.Append(", ?");
            }
            sql.Append(sqlInsertInternalCardInfo_COLUMNS2);
            sql.Append(sqlInsertInternalCardInfo_VALUES1).Append(additionalValues).Append(sqlInsertInternalCardInfo_VALUES2);

            logger.Info("InsertCardInternalInfo - using the following SQL: " + sql.ToString());

            int argCounter = 0;

            IOKDBCommand command = InternalSession.GetDatabaseService().CreatePTCommand(sql.ToString());

            // Bind order follows the column order above: the base six, then CrawlerID, the refresh
            // group, then expiration.
            command.SetInt(argCounter++, cardID);
            command.SetInt(argCounter++, card.GetDataSourceID());
            command.SetDate(argCounter++, XPCalendar.GetInstance().GetTime());
            command.SetInt(argCounter++, crc.m_crcA);
            command.SetInt(argCounter++, crc.m_crcB);
            // CheckLinkOnly is 0 when no refresh info was prepared.
            command.SetInt(argCounter++, m_refreshInfo != null ? (m_refreshInfo.m_bCheckLinkOnly ? 1 : 0) : 0);

            if (0 != crawlerID)
                command.SetInt(argCounter++, crawlerID);

            if (isValidRefreshInfo) {
                if (isValidRefreshDate) {
                    command.SetDate(argCounter++, m_refreshInfo.m_vdtNextRefreshDate);
                    command.SetInt(argCounter++, m_refreshInfo.m_lRefreshRateUnits);
                    command.SetInt(argCounter++, m_refreshInfo.m_lRefreshRateNumber);
                    command.SetInt(argCounter++, m_refreshInfo.m_lMissingDocDeletionDelayUnits);
                    command.SetInt(argCounter++, m_refreshInfo.m_lMissingDocDeletionDelayNumber);
                }
                if (isValidExpirationDate) {
                    command.SetDate(argCounter++, expirationDate);
                }
            }

            command.Execute(trans);
        }
        finally
        {
            PTProfiler.Block.End("PTCrawlUtils.InsertCardInternalInfo");
        }
	}

	protected void PrepareCardRefreshInfo()
	{
		try {
			// Builds the refresh info for cards stored by this crawl from the crawler's settings;
			// it needs a crawl, and any exception, including one from Crawl(), is swallowed by the
			// catch below.
			m_refreshInfo = new PTCardRefreshInfo();
			
            m_refreshInfo.m_lMissingDocDeletionDelayUnits = 
            		Crawl().Crawler().GetCardMissingDocumentDeletionDelayUnits();
		
            m_refreshInfo.m_lMissingDocDeletionDelayNumber = 
            	Crawl().Crawler().GetCardMissingDocumentDeletionDelayValue();
		
		
			//Metadata checkLinkOnly.
			m_refreshInfo.m_bCheckLinkOnly = Crawl().Crawler().GetCheckLinkOnly();

			// Sets the refresh date and expiration date.
			XPDateTime now = XPCalendar.GetInstance().GetTime();
									
		    m_refreshInfo.m_lRefreshRateUnits = Crawl().Crawler().GetCardRefreshRateUnits();
		    m_refreshInfo.m_lRefreshRateNumber = Crawl().Crawler().GetCardRefreshRateValue();
		       
			// The next refresh is computed from now only when both units and number are nonzero;
			// either being 0 leaves no refresh date, so InsertCardInternalInfo adds no refresh
			// columns.
			if(0 != m_refreshInfo.m_lRefreshRateUnits &&
			   0 != m_refreshInfo.m_lRefreshRateNumber )
			{
				m_refreshInfo.m_vdtNextRefreshDate = Global.CalculateNextTime(
					m_refreshInfo.m_lRefreshRateUnits,
					m_refreshInfo.m_lRefreshRateNumber, now);
			}
			else
			{
				m_refreshInfo.m_vdtNextRefreshDate = null;
			}

			int expirationUnits = Crawl().Crawler().GetCardExpirationDelayUnits();
			int expirationNum = Crawl().Crawler().GetCardExpirationDelayValue();

			// Expiration follows the same rule: both units and number must be nonzero, or no
			// ExpirationDate column is written.
			if(0 != expirationUnits &&
			   0 != expirationNum)
			{
				m_refreshInfo.m_vdtExpirationDate = Global.CalculateNextTime(expirationUnits,
					expirationNum, now);
			}
			else
			{
				m_refreshInfo.m_vdtExpirationDate = null;
			}
		}
		catch (Exception e) {
			// The refresh info stays partially filled if the crawler settings cannot be read.
		}
	}
	
	private void StoreSingleCardInDB(IPTCard card, PTCardBulkSubmitResult result)
	{
		// Runs the bulk store on a one-card array, then reads the card's class code: FAILED
		// records an error with code 4, otherwise one stored card.
		IPTCard[] cards = { card };
		
		StoreCardsInDB(cards);
		
		IPTCardChooser cardclass = new PTCardChooser(ITEM_CARDCLASS_MASK);
		
		if (cardclass.match(card, ITEM_FAILED_CARD))
        {
			result.numCardsWithFullTextIndexingFailure = 1;
			result.SetError(4, "storing cards in DB failed", null);
		}
		else
		{
			result.numCardsSuccessfullyStored = 1;
			int status = 1;
			
			// Setting 2 nonzero marks the card status 4 right away, in its own transaction through
			// MarkCardsStatus.
			boolean localeChange = card.GetCardSettingsAsInt(2) != 0;
			
			if (localeChange)
            {
				status = 4;
                int objectID = ((IPTServerContext)card).GetObjectID();

				MarkCardsStatus( new int []{objectID}, status);
				
			}
			
		}
    }

    ////////////////////////////////////////////////////////////////
	private String GetDataSourceProviderCLSID_2() 
    {
        // Empty string outside a crawl, so index and profile calls still receive a value.
        if( m_crawl == null )
            return "";

        return Crawl().DataSource().GetDataSourceProviderCLSID();
    }
}
