/*
 * Keeps the configuration of a directory crawler: the data source it reads, its start location and
 * runtime configuration bags, three timing pairs (refresh, expiration, missing-document deletion),
 * a document type map, a taxonomist and an access list for its cards. Initialize binds a data
 * source, takes the crawl provider class ID from that source's provider, and copies the global
 * document type mappings for the sections the provider lists. Several getters and setters refuse
 * to work until Initialize, a Serialize load or Import has marked the crawler initialized.
 * Serialize persists the state in a property bag, Export and Import carry it through migration
 * elements, and PerformUpgrade rewrites stored crawler bags during an upgrade. Reject and
 * deleted-card memory are counted or cleared with SQL, and most public methods log failures as
 * warnings and rethrow them wrapped in an XPException.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAccessListEntry;
import com.lansadex.server.IPTCrawler;
import com.lansadex.server.IPTDataSource;
import com.lansadex.server.IPTDataSourceProvider;
import com.lansadex.server.IPTDocumentTypeMap;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTTaxonomist;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.admin.PTUpgradeManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTAccessList;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBasePersist;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.ProvidersFactory;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.marshalers.PTException;

/**
 * Implementation for a directory crawler object.
 */
public class PTCrawler extends PTBaseObject implements IPTCrawler {

    /**
     * Create and initialize a Crawler.
     */
    public PTCrawler(IInternalManagedObjectServerContext serverContext, InternalSession session)
    {
        // Builds a crawler with no data source, so m_DataSourceID stays 0. Until Initialize is
        // called, Serialize refuses to store it and the start location and runtime configuration
        // accessors throw. The document type map, taxonomist and card ACL are created empty here,
        // and this class never reassigns them.
        super(serverContext, session);

        // Initialize defaults.
        SetName("New Crawler");
        SetDescription("");

        m_DocumentTypeMap = new PTDocumentTypeMap(serverContext, session);
        // The runtime configuration starts as an empty bag, so a new crawler does not hand out
        // null before a setter or a load replaces it.
        crawlerRuntimeConfiguration=PortalObjectsFactory.CreatePropertyBag();

        m_Taxonomist = new PTTaxonomist(serverContext, session);

        m_CardACL = new PTAccessList();

        // Serialize's load path falls back to this same 5 when SETTINGS is absent, so new and
        // restored crawlers agree on this value.
        m_Settings = 5;

        // The refresh rate defaults to units 6 and count 3. Serialize's load path falls back to 0,
        // not to these values, when the keys are missing, while Import keeps whatever is already
        // set.
        m_RefreshRateUnits = 6; 
        m_RefreshRateNumber = 3;
       
        m_MissingDocDeletionDelayUnits = 5; 
        m_MissingDocDeletionDelayNumber = 2;
        
        m_ExpirationDelayUnits = 0; 
        m_ExpirationDelayNumber = 1;

        m_CheckLinkOnly = false;
    }

    /**
     * Always throws. Read the expiration pair through GetCardExpirationDelayUnits and
     * GetCardExpirationDelayValue, or through GetCardRefreshSetting(2).
     */
    public void GetCardExpirationDelay(Object timeUnits, Object number)
    {
        throw ThrowException("Not implemented", -2147467263);
    }

    /**
     * Always throws. The deletion pair is available from the Units and Value getters or from
     * GetCardRefreshSetting(3).
     */
    public void GetCardMissingDocumentDeletionDelay(Object timeUnits, Object number)
    {
        throw ThrowException("Not implemented", -2147467263);
    }

    /**
     * Always throws. The refresh pair is available from the Units and Value getters or from
     * GetCardRefreshSetting(1).
     */
    public void GetCardRefreshRate(Object timeUnits, Object number)
    {
        throw ThrowException("Not implemented", -2147467263);
    }

    /**
     * Stores or restores the crawler in a fixed order: taxonomist, base object, crawler fields,
     * document type map, then card ACL. Storing and loading walk the same order, so each part
     * finds its own keys. On load the crawler is marked initialized and restored, which stops
     * GetCardACL from replacing the loaded ACL with defaults. A bag whose DATASOURCEID is missing
     * or 0 is then rejected.
     */
    @Override
    public void Serialize(IXPPropertyBag bag, boolean storing)
    {
        
     try {
        // Storing requires a data source set by Initialize, Import or an earlier load, so a newly
        // constructed crawler fails here.
        if (storing && !m_Initialized) {
            ThrowException("Can not store a Crawler without initializing it with a Data Source first.", -2147205117);
        }

        // Serialize the taxonomist and the base class first.
        ((PTBasePersist) m_Taxonomist).Serialize(bag, storing);
        super.Serialize(bag, storing);

        IPTAccessList cardACL = null;

        if (storing) {

            PXPROPERTYBAG_SAVE(bag, STARTLOCATION, m_StartLocation);

            PXPROPERTYBAG_SAVE(bag, RUNTIMECONFIGURATION, crawlerRuntimeConfiguration);

            PXINT_SAVE(bag, DATASOURCEID, m_DataSourceID);

            PXINT_SAVE(bag, SETTINGS, m_Settings);

            PXINT_SAVE(bag, REFRESHUNITS, m_RefreshRateUnits);
            PXINT_SAVE(bag, REFRESHNUM, m_RefreshRateNumber);

            PXINT_SAVE(bag, DELETEUNITS, m_MissingDocDeletionDelayUnits);
            PXINT_SAVE(bag, DELETENUM, m_MissingDocDeletionDelayNumber);

            PXINT_SAVE(bag, EXPIREUNITS, m_ExpirationDelayUnits);
            PXINT_SAVE(bag, EXPIRENUM, m_ExpirationDelayNumber);

            PXINT_SAVE(bag, CHECKLINKONLY, m_CheckLinkOnly ? 1 : 0);

            PXSTRING_SAVE(bag, DSCRAWLPROVIDERCLSID, m_CrawlProviderCLSID);

            PXSTRING_SAVE(bag, CONTENTLANG, m_ContentLanguage);

            PXSTRING_SAVE(bag, CRAWLERTAG, m_CrawlerTag);

            // Storing goes through GetCardACL, so an ACL that was never prepared gets its defaults
            // and name cleanup before it is written.
            cardACL = GetCardACL();

        }
        else {
            // Bags and strings fall back to their current values when a key is absent. Every
            // integer falls back to 0 except SETTINGS, which falls back to 5. For example, a bag
            // without REFRESHUNITS leaves the refresh units at 0, not at the constructor's 6.
            m_StartLocation = PXPROPERTYBAG_LOAD(bag, STARTLOCATION, m_StartLocation);

            crawlerRuntimeConfiguration = PXPROPERTYBAG_LOAD(bag, RUNTIMECONFIGURATION, crawlerRuntimeConfiguration);

            m_DataSourceID = PXINT_LOAD(bag, DATASOURCEID, 0);

            m_Settings = PXINT_LOAD(bag, SETTINGS, 5);

            m_RefreshRateUnits = PXINT_LOAD(bag, REFRESHUNITS, 0);
            m_RefreshRateNumber = PXINT_LOAD(bag, REFRESHNUM, 0);

            m_MissingDocDeletionDelayUnits = PXINT_LOAD(bag, DELETEUNITS, 0);
            m_MissingDocDeletionDelayNumber = PXINT_LOAD(bag, DELETENUM, 0);

            m_ExpirationDelayUnits = PXINT_LOAD(bag, EXPIREUNITS, 0);
            m_ExpirationDelayNumber = PXINT_LOAD(bag, EXPIRENUM, 0);

            m_CheckLinkOnly = (PXINT_LOAD(bag, CHECKLINKONLY, 0) != 0);

            m_CrawlProviderCLSID = PXSTRING_LOAD(bag, DSCRAWLPROVIDERCLSID, m_CrawlProviderCLSID);

            m_ContentLanguage = PXSTRING_LOAD(bag, CONTENTLANG, m_ContentLanguage);

            m_CrawlerTag = PXSTRING_LOAD(bag, CRAWLERTAG, m_CrawlerTag);

            // Loading fills the existing m_CardACL directly. Entry names are filled in later, on
            // the first GetCardACL call, and defaults are not added because m_BeenRestored is set
            // below.
            cardACL = m_CardACL;

            m_Initialized = true;
            m_BeenRestored = true;
        }

        ((PTBasePersist) m_DocumentTypeMap).Serialize(bag, storing);
       
        ((PTBasePersist) cardACL).Serialize(bag, storing);

        // A restored crawler must reference a data source, and 0 is the field's unset value.
        if (!storing && 0 == m_DataSourceID)
            ThrowException("Can not restore a Crawler without a valid Data Source ID.", -2147467259);
        
     } catch (Exception exc) {
         
        // Any exception raised in the body is described with the method name and arguments, logged
        // as a warning, and rethrown as an XPException that wraps the cause.
        String desc = Global.DescribeFuncForError(exc, new Object[] {
                "PTCrawler.Serialize", "bag", bag, "storing",
                new Boolean(storing) });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }
        
        
    }

    /**
     * Writes the crawler to a migration element while holding the object's lock. Basic object data
     * comes first, then a PTCRAWLER complex element with taxonomist settings, destination folders,
     * crawler fields, the local document type map and a nested CARDACL element. Folder and data
     * source IDs are written as MigrationReference values, and Import reads them back through
     * GetObjectID. Import reads the same keys in the same order.
     */
    @Override
    public IPTMigrationElement Export(IXPPropertyBag migrationConfigBag)
    {
      try {
        IPTMigrationElement me = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());

        boolean storing = true;

        synchronized (GetSynchronizeLock()) {
            ExportBasic(me, migrationConfigBag);

            me.BeginComplexElement(ELEMENT_PTCRAWLER, storing);

            int taxSettings = m_Taxonomist.GetSettings();
            MigrationHelpers.PXINT_SAVE(me, TAXSETTINGS, taxSettings);
            
            Object[] destFolders = m_Taxonomist.GetDestinationFolders();
            // Destination folders are written only when there is at least one. When they are
            // absent, Import leaves the taxonomist's folders as they were.
            if (destFolders != null && destFolders.length > 0) {
                int numDestFolders = destFolders.length;
                MigrationReference[] arRf = new MigrationReference[numDestFolders];
                for (int i = 0; i < numDestFolders; i++) {
                    // Each folder ID is converted with XPConvert.ToInteger because the taxonomist
                    // returns Objects. For example, folders {201, 305} become two references with
                    // object IDs 201 and 305.
                    arRf[i] = new MigrationReference(1, 17, XPConvert
                            .ToInteger(destFolders[i]));
                }

                MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(me, "DESTFOLDERS", arRf);
            }

            MigrationHelpers.PXPROPERTYBAG_SAVE(me, STARTLOCATION, m_StartLocation);

            MigrationHelpers.PXPROPERTYBAG_SAVE(me, RUNTIMECONFIGURATION, crawlerRuntimeConfiguration);

            MigrationHelpers.PXOBJECTREFERENCE_SAVE(me, DATASOURCEID, new MigrationReference(1,
                    35, m_DataSourceID));

            MigrationHelpers.PXINT_SAVE(me, SETTINGS, m_Settings);

            MigrationHelpers.PXINT_SAVE(me, REFRESHUNITS, m_RefreshRateUnits);
            MigrationHelpers.PXINT_SAVE(me, REFRESHNUM, m_RefreshRateNumber);

            MigrationHelpers.PXINT_SAVE(me, DELETEUNITS, m_MissingDocDeletionDelayUnits);
            MigrationHelpers.PXINT_SAVE(me, DELETENUM, m_MissingDocDeletionDelayNumber);

            MigrationHelpers.PXINT_SAVE(me, EXPIREUNITS, m_ExpirationDelayUnits);
            MigrationHelpers.PXINT_SAVE(me, EXPIRENUM, m_ExpirationDelayNumber);

            MigrationHelpers.PXINT_SAVE(me, CHECKLINKONLY, m_CheckLinkOnly ? 1 : 0);

            MigrationHelpers.PXSTRING_SAVE(me, DSCRAWLPROVIDERCLSID, m_CrawlProviderCLSID);

            MigrationHelpers.PXSTRING_SAVE(me, CONTENTLANG, m_ContentLanguage);

            MigrationHelpers.PXSTRING_SAVE(me, CRAWLERTAG, m_CrawlerTag);
            
            ((PTDocumentTypeMap) m_DocumentTypeMap).ExportLocalMap(me, migrationConfigBag);

            // GetCardACL is used so the ACL's defaults and names are prepared before export. The
            // nested CARDACL element must be closed before PTCRAWLER is.
            IPTAccessList spACL = GetCardACL();
            me.BeginComplexElement(ELEMENT_CARDACL, storing);
            ((PTAccessList) spACL).Export(me);
            me.EndComplexElement(ELEMENT_CARDACL);

            me.EndComplexElement(ELEMENT_PTCRAWLER);

        } 

        return me;
        
      } catch (Exception exc) {

          String desc = Global.DescribeFuncForError(exc, new Object[] {
                  "PTCrawler.Export", "migrationConfigBag", migrationConfigBag });

          logger.Warn(exc, desc);
          throw XPException.GetInstance(desc, exc);
      }

    }

    /**
     * Reads what Export wrote, under the same lock. For most fields the crawler's current value is
     * the fallback when a key is missing, unlike Serialize's load path. TAXSETTINGS falls back to
     * 0, and the data source ID changes only when a reference is present.
     */
    @Override
    public void Import(IPTMigrationElement me, IXPPropertyBag migrationConfigBag)
    {
      try {
        boolean storing = false;

        synchronized (GetSynchronizeLock()) {
            ImportBasic(me, migrationConfigBag);

            me.BeginComplexElement(ELEMENT_PTCRAWLER, storing);

            int taxSettings = MigrationHelpers.PXINT_LOAD(me, TAXSETTINGS, 0);
            m_Taxonomist.SetSettings(taxSettings);

            MigrationReference[] arRf = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(me,
                    "DESTFOLDERS");
            if (arRf != null && arRf.length > 0) {
                int numDestFolders = arRf.length;
                Object[] destFolders = new Object[numDestFolders];
                for (int i = 0; i < numDestFolders; i++) {
                    // Only the object ID of each reference is kept, boxed as an Integer for the
                    // taxonomist's Object[] setter.
                    destFolders[i] = new Integer(arRf[i].GetObjectID());
                }

                m_Taxonomist.SetDestinationFolders(destFolders);
            }

            m_StartLocation = MigrationHelpers.PXPROPERTYBAG_LOAD(me, STARTLOCATION, m_StartLocation);

            crawlerRuntimeConfiguration = MigrationHelpers.PXPROPERTYBAG_LOAD(me, RUNTIMECONFIGURATION, crawlerRuntimeConfiguration);

            MigrationReference rf = MigrationHelpers.PXOBJECTREFERENCE_LOAD(me, DATASOURCEID);
            // Without a reference the previous data source ID stays, and it may still be 0 even
            // though the crawler is marked initialized below.
            if (rf != null) {
                m_DataSourceID = rf.GetObjectID();
            }

            // Each of these loads passes the field itself as the default, so a missing key leaves
            // that setting unchanged.
            m_Settings = MigrationHelpers.PXINT_LOAD(me, SETTINGS, m_Settings);

            m_RefreshRateUnits = MigrationHelpers.PXINT_LOAD(me, REFRESHUNITS, m_RefreshRateUnits);
            m_RefreshRateNumber = MigrationHelpers.PXINT_LOAD(me, REFRESHNUM, m_RefreshRateNumber);

            m_MissingDocDeletionDelayUnits = MigrationHelpers.PXINT_LOAD(me, DELETEUNITS,
                    m_MissingDocDeletionDelayUnits);
            m_MissingDocDeletionDelayNumber = MigrationHelpers.PXINT_LOAD(me, DELETENUM,
                    m_MissingDocDeletionDelayNumber);

            m_ExpirationDelayUnits = MigrationHelpers.PXINT_LOAD(me, EXPIREUNITS, m_ExpirationDelayUnits);
            m_ExpirationDelayNumber = MigrationHelpers.PXINT_LOAD(me, EXPIRENUM, m_ExpirationDelayNumber);

            m_CheckLinkOnly = (MigrationHelpers.PXINT_LOAD(me, CHECKLINKONLY,
                    m_CheckLinkOnly ? 1 : 0) != 0);

            m_CrawlProviderCLSID = MigrationHelpers.PXSTRING_LOAD(me, DSCRAWLPROVIDERCLSID,
                    m_CrawlProviderCLSID);

            m_ContentLanguage = MigrationHelpers.PXSTRING_LOAD(me, CONTENTLANG, m_ContentLanguage);

            m_CrawlerTag = MigrationHelpers.PXSTRING_LOAD(me, CRAWLERTAG, m_CrawlerTag);

            ((PTDocumentTypeMap) m_DocumentTypeMap).ImportLocalMap(me, migrationConfigBag);

            me.BeginComplexElement(ELEMENT_CARDACL, storing);
            ((PTAccessList) m_CardACL).Import(me, GetInternalSession());
            me.EndComplexElement(ELEMENT_CARDACL);

            me.EndComplexElement(ELEMENT_PTCRAWLER);

            // Since we have an imported crawler, we can mark it as already
            // initialized
            // (which in ordinary operation means being associated with data
            // source).
            m_Initialized = true;
            m_BeenRestored = true;
        }
        
      } catch (Exception exc) {

          String desc = Global.DescribeFuncForError(exc, new Object[] {
                  "PTCrawler.Import", "me", me, "migrationConfigBag", migrationConfigBag });

          logger.Warn(exc, desc);
          throw XPException.GetInstance(desc, exc);
      }
    }

    /**
     * Class ID of crawler objects. PerformUpgrade loads and stores crawler property bags under the
     * same 38.
     */
    @Override
    public int GetClassID()
    {
        return 38;
    }

    /**
     * With execute true, runs CLEAR_REJECTS_MEMORY bound to this crawler's object ID and returns
     * Execute's result. With execute false, runs COUNT_REJECTS_MEMORY and returns the integer in
     * column 0 of row 0, so the caller sees the count without deleting anything.
     */
    public int ClearCardRejectsMemory(boolean execute)
    {
    try {
        int crawlerID = GetObjectID(); 
        int numRejects=0;
        
        if(execute) {
        	String strSql = DirPkgSQL.GetQuery("CLEAR_REJECTS_MEMORY");
        	IOKDBCommand command = InternalSession.GetDatabaseService().CreatePTCommand(strSql);
        	command.SetInt(0, crawlerID);
        	numRejects = command.Execute();
        }
        else {
            String strSql = DirPkgSQL.GetQuery("COUNT_REJECTS_MEMORY");
            IOKDBCursor cursor = InternalSession.GetDatabaseService().CreatePTCursor(strSql);
            cursor.SetInt(0, crawlerID);
        
            IOKDBResultSet resultset = cursor.Open(1);
            IOKDBRow row = resultset.GetRow(0); 
            numRejects = row.GetInt(0); 
        }
        
        return numRejects;
        
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.ClearCardRejectsMemory", "execute",
                        new Boolean(execute) });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }
    
    /**
     * Follows the same count-or-clear pattern as ClearCardRejectsMemory, but scopeDataSource picks
     * the key. When false, the query binds this crawler's object ID; when true, it binds
     * m_DataSourceID and uses the DATASOURCE variant of the query.
     */
    public int ClearDeletedCardsMemory(boolean execute, boolean scopeDataSource)   
    {
    try {
        int numDeletedCards = 0;
        
        if (execute) {
        	IOKDBCommand command=null; 
        	
        	if (!scopeDataSource) {
	        	String strSql=DirPkgSQL.GetQuery("CLEAR_DELETED_CARDS_MEMORY");
	    		int crawlerID = GetObjectID();
	    		command = InternalSession.GetDatabaseService().CreatePTCommand(strSql);
	    		command.SetInt(0, crawlerID);
        	}
        	else {
        		String strSql=DirPkgSQL.GetQuery("CLEAR_DELETED_CARDS_MEMORY_DATASOURCE");
	    		command = InternalSession.GetDatabaseService().CreatePTCommand(strSql);
	    		command.SetInt(0, m_DataSourceID);        		
        	}
        	
    		numDeletedCards = command.Execute();
        }
        else {
        	IOKDBCursor cursor = null; 
        	
        	if (!scopeDataSource) {
	            String strSql=DirPkgSQL.GetQuery("COUNT_DELETED_CARDS_MEMORY");
	        	int crawlerID = GetObjectID();
				cursor = InternalSession.GetDatabaseService().CreatePTCursor(strSql);
				cursor.SetInt(0, crawlerID);
        	}
        	else {
        		String strSql=DirPkgSQL.GetQuery("COUNT_DELETED_CARDS_MEMORY_DATASOURCE");
				cursor = InternalSession.GetDatabaseService().CreatePTCursor(strSql);
        		cursor.SetInt(0, m_DataSourceID);
        	}
        	
        	// Only column 0 of row 0 is read, whichever query was chosen.
        	IOKDBResultSet resultset = cursor.Open(1);
        	IOKDBRow row = resultset.GetRow(0);
        	numDeletedCards = row.GetInt(0); 
        }
        
        return numDeletedCards;
        
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.ClearDeletedCardsMemory", "execute",
                        new Boolean(execute), "scopeDataSource",
                        new Boolean(scopeDataSource) });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }
    }
  
    /**
     * Prepares the card ACL once and returns the same list on every call. Defaults (an owner entry
     * and a second entry) are added only when the lock state is 2 and the crawler has not been
     * loaded or imported, so a restored ACL is never replaced. The first successful call also
     * fills in entry names and drops broken links, which requires an available session.
     */
    public IPTAccessList GetCardACL()
    {
    try {
        if (!m_AlreadyPreparedCardACL)
        {
            if (2 == GetLockState() && ! m_BeenRestored)
            {
                // Clearing first means a retry after a failed preparation does not duplicate the
                // default entries.
                m_CardACL.Clear();

                // Crawler card default ACL.
                int lOwnerID = GetOwnerID();
                m_CardACL.Add(1, lOwnerID, 7, "", -1, false);
                m_CardACL.Add(2, 1, 15, "", -1, true);
            }

            CheckSessionAvailable();
            FillACLNamesAndRemoveBrokenLinks(GetSession(), m_CardACL);

            // Set only after every step succeeds, so a failure above makes the next call prepare
            // again. Nothing in this class resets it.
            m_AlreadyPreparedCardACL = true;
        }

        return m_CardACL;
   
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.GetCardACL" });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }
    }

    /**
     * Returns the stored value without an initialization check, so before Initialize it reports
     * the constructor's or the loaded value. The other timing getters below behave the same way.
     */
    public int GetCardExpirationDelayUnits()
    {
        try {
            return m_ExpirationDelayUnits;
       
        } catch (Exception exc) {
    
            String desc = Global.DescribeFuncForError(exc,
                    new Object[] { "PTCrawler.GetCardExpirationDelayUnits" });
    
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);
        }    
    }

    public int GetCardExpirationDelayValue()
    {
    try {
        return m_ExpirationDelayNumber;
    
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.GetCardExpirationDelayValue" });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    public int GetCardMissingDocumentDeletionDelayUnits()
    {
    try {
        return m_MissingDocDeletionDelayUnits;
    
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.GetCardMissingDocumentDeletionDelayUnits" });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    public int GetCardMissingDocumentDeletionDelayValue()
    {
    try {
        return m_MissingDocDeletionDelayNumber;
    
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.GetCardMissingDocumentDeletionDelayValue" });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    public int GetCardRefreshRateUnits()
    {
    try {
        return m_RefreshRateUnits;
    
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.GetCardRefreshRateUnits" });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    public int GetCardRefreshRateValue()
    {
    try {
        return m_RefreshRateNumber;
    
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.GetCardRefreshRateValue" });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    /**
     * Returns a 1x2 array of [units, number] for the chosen pair. For example,
     * GetCardRefreshSetting(1) on a new crawler gives [[6, 3]]. A selector other than 1, 2 or 3
     * gives [[0, 0]] without an error.
     */
    public Object[][] GetCardRefreshSetting(int refreshSetting)
    {
    try {
        int timeUnits = 0;
        int number = 0;
        
        // 1 = refresh rate, 2 = expiration delay, 3 = missing document deletion delay
        switch (refreshSetting) {
	        case 1 : timeUnits = m_RefreshRateUnits; number = m_RefreshRateNumber; break;
	        case 2 : timeUnits = m_ExpirationDelayUnits; number = m_ExpirationDelayNumber; break;
	        case 3 : timeUnits = m_MissingDocDeletionDelayUnits; number = m_MissingDocDeletionDelayNumber; break; 
        }

        Object[][] refreshSettings = new Object[1][2];

        refreshSettings[0][0] = new Integer(timeUnits);
        refreshSettings[0][1] = new Integer(number);
        
        return refreshSettings;
    
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.GetCardRefreshSetting", "refreshSetting",
                        new Integer(refreshSetting) });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    public boolean GetCheckLinkOnly()
    {
    try {
        return m_CheckLinkOnly;
    
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.GetCheckLinkOnly" });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    /**
     * When no language is set, fills it from server configuration parameter 39 and caches it in
     * the field, so later saves and exports write it. The crawler is not marked dirty here.
     */
    public String GetContentLanguage()
    {
    try {
        if (m_ContentLanguage == null) {
            m_ContentLanguage = (String) GetInternalSession().GetServerConfigParameter(
                    39);
        }

        return m_ContentLanguage;
       
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.GetContentLanguage" });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    /**
     * Requires initialization but otherwise returns an empty string.
     */
    public String GetCrawlDescription()
    {
    try {
        CheckInitialized();

        return "";
    
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.GetCrawlDescription" });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    public String GetCrawlerTag()
    {
    try {
        return m_CrawlerTag;
       
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.GetCrawlerTag" });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    /**
     * Throws for a crawler that was never initialized, loaded or imported, so such a crawler never
     * reports its unset 0.
     */
    public int GetDataSourceID()
    {
    try {
        CheckInitialized();
        return m_DataSourceID;
    
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.GetDataSourceID" });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    public IPTDocumentTypeMap GetDocumentTypeMap()
    {
    try {
        return m_DocumentTypeMap;
    
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.GetDocumentTypeMap" });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    public int GetSettings()
    {
    try {
        return m_Settings;
    
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.GetSettings" });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    /**
     * Returns the field itself, which the caller may edit in place, so every read flags the
     * crawler as changed.
     */
    public IXPPropertyBag GetStartLocation()
    {
    try {
        CheckInitialized();

        SetDirty(true);
        return m_StartLocation;
      
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.GetStartLocation" });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }
    
    /**
     * Like GetStartLocation, this returns the live bag and marks the crawler dirty on every read.
     */
    public IXPPropertyBag GetCrawlerRuntimeConfiguration(){
        try {
            CheckInitialized();
            
            SetDirty(true);
            return crawlerRuntimeConfiguration;
          
        } catch (Exception exc) {

            String desc = Global.DescribeFuncForError(exc,
                    new Object[] { "PTCrawler.GetCrawlerRuntimeConfiguration" });

            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);
        }    
    }

    /**
     * Stores the caller's bag reference itself, so later edits to that bag change the crawler's
     * configuration.
     */
    public void SetCrawlerRuntimeConfiguration(IXPPropertyBag bag){
        try {
            CheckInitialized();
            crawlerRuntimeConfiguration = bag;
            SetDirty( true );
        } catch (Exception exc) {

            String desc = Global.DescribeFuncForError(exc,
                    new Object[] { "PTCrawler.SetCrawlerRuntimeConfiguration", "bag", bag });

            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);
        }
        
    }
    
    public IPTTaxonomist GetTaxonomist()
    {
    try {
        return m_Taxonomist;
    
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.GetTaxonomist" });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    /**
     * Binds the crawler to a data source and rebuilds its document type map. Valid IDs run from
     * 100 to 2147483632, plus -1 for a dummy crawler: 0 and 99 are rejected, 100 and -1 are
     * accepted. A crawler that already has a data source can be re-initialized only while
     * GetLockState() returns 2.
     */
    public void Initialize(int dataSourceID)
    {
    try {
        // -1 identifies a dummy crawler without a real data source
        if (((dataSourceID < 100) || (dataSourceID > 2147483632)) && (dataSourceID != -1)) {
            ThrowException("ERROR in PTCrawler.Initialize, invalid DataSouce ID.", -2147024809);
        }

        if (m_Initialized && 2 != GetLockState()) {
            ThrowException("ERROR in PTCrawler.Initialize, invalid action - crawler already has a Data Source.", -2147024891);
        }

        // The ID is stored before the provider lookup, so if a later step fails the new ID stays
        // while m_Initialized keeps its old value.
        m_DataSourceID = dataSourceID;
        CheckSessionAvailable();

        

        IPTDataSourceProvider dataSourceProvider = null;

        if (m_DataSourceID == -1) {
            // Dummy crawler uses the placeholder data source provider

            dataSourceProvider = ProvidersFactory.CreateDataSourceProvider("{DUMMY}");
        }
        else {
            // Retrieve Crawl Provider class id from the DataSource this
            // Crawler is initialized with
            IPTDataSource dataSource = (IPTDataSource) GetSession().GetDataSources().Open(m_DataSourceID, false);
            // A real data source supplies both the provider and the image UUID. The dummy path
            // keeps the current image UUID.
            dataSourceProvider = dataSource.GetDataSourceProvider();
            SetImageUUID(dataSource.GetImageUUID());
        }

        // Overwrites any class ID loaded earlier with the current provider's value.
        m_CrawlProviderCLSID = dataSourceProvider.GetDataSourceCrawlProviderCLSID();

        // Retrieve DTM info for the DataSource
        Object[][] sections = dataSourceProvider.GetDocumentTypeMapSections();

        // Only the first row of the provider's array holds section IDs. A null array or a null
        // first row counts as no sections, which leaves the map empty after the loop.
        int numSections = ((sections != null) && (sections[0] != null)) ? sections[0].length : 0;

        // Retrieve Global DTM info and set mappings for the DataSource using it
        CheckSessionAvailable();
        IPTDocumentTypeMap globalDTM = (IPTDocumentTypeMap) GetSession().OpenGlobalObject(1, false);
        IPTQueryResult globalSections = globalDTM.GetSections();

        // Clearing before copying drops any mappings left from an earlier data source.
        m_DocumentTypeMap.Clear();

        // Keeps only the global sections that the provider also lists, scanning the provider's IDs
        // for each one and stopping at the first match. For example, provider sections {10, 20}
        // and global sections {10, 30} copy only section 10's mappings.
        for (int i = 0, numGlobalSections = globalSections.RowCount() ; i < numGlobalSections; i++) {
            boolean weHaveThisSection = false;
            int gSectionID = globalSections.ItemAsInt(i, 65536);

            for (int j = 0; j < numSections && !weHaveThisSection; j++) {
                int ourSectionID = XPConvert.ToInteger(sections[0][j]);
                if (ourSectionID == gSectionID) {
                    weHaveThisSection = true;
                }
            }

            if (weHaveThisSection) {
                m_DocumentTypeMap.SetMappings(gSectionID, globalDTM.GetMappings(gSectionID));
            }
        }

        // The map is initialized with the session only after all mappings have been set.
        m_DocumentTypeMap.Initialize(GetSession());

        m_Initialized = true;
        SetDirty(true);
       
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.Initialize", "dataSourceID",
                        new Integer(dataSourceID) });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    /**
     * Stores units and number as given, with no range check, and marks the crawler dirty. The
     * other two timing setters behave the same way.
     */
    public void SetCardExpirationDelay(int timeUnits, int number)
    {
    try {
        m_ExpirationDelayUnits = timeUnits;
        m_ExpirationDelayNumber = number;

        SetDirty(true);
      
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.SetCardExpirationDelay", "timeUnits",
                        new Integer(timeUnits), "number", new Integer(number) });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    public void SetCardMissingDocumentDeletionDelay(int timeUnits, int number)
    {
    try {
        m_MissingDocDeletionDelayUnits = timeUnits;
        m_MissingDocDeletionDelayNumber = number;

        SetDirty(true);
        
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(
                exc,
                new Object[] { "PTCrawler.SetCardMissingDocumentDeletionDelay",
                        "timeUnits", new Integer(timeUnits), "number",
                        new Integer(number) });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }
    
    public void SetCardRefreshRate(int timeUnits, int number)
    {
    try {
        m_RefreshRateUnits = timeUnits;
        m_RefreshRateNumber = number;

        SetDirty(true);
    
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.SetCardRefreshRate", "timeUnits",
                        new Integer(timeUnits), "number", new Integer(number) });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    public void SetCheckLinkOnly(boolean checkLinkOnly)
    {
    try {
        m_CheckLinkOnly = checkLinkOnly;

        SetDirty(true);
    
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.SetCheckLinkOnly", "checkLinkOnly",
                        new Boolean(checkLinkOnly)});

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    public void SetContentLanguage(String val) {
    try {
        // Unlike the integer setters, the string setters take the object's synchronization lock,
        // the same lock Export and Import hold.
        synchronized (GetSynchronizeLock()) {
             m_ContentLanguage = val;
             SetDirty(true);
         }
         
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.SetContentLanguage", "val", val });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    public void SetCrawlerTag(String val)
    {
    try {
        synchronized (GetSynchronizeLock()) {
             m_CrawlerTag = val;
             SetDirty(true);
         }
         
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.SetCrawlerTag", "val", val });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    public void SetSettings(int val)
    {
    try {
        m_Settings = val;
        SetDirty(true);
     
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.SetSettings", "val", new Integer(val) });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    /**
     * Requires initialization, so a start location cannot be set on a crawler that has no data
     * source.
     */
    public void SetStartLocation(IXPPropertyBag bag)
    {
    try {
        CheckInitialized();
        m_StartLocation = bag;
        SetDirty(true);
        
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.SetStartLocation", "bag", bag });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    /**
     * Parses the XML into a fresh bag and delegates to the bag overload, so the same
     * initialization check and dirty flag apply. If LoadFromXML throws, the current start location
     * is left unchanged.
     */
    public void SetStartLocation(String xml)
    {
    try {
        IXPPropertyBag bag = PortalObjectsFactory.CreatePropertyBag();
        bag.LoadFromXML(xml);

        SetStartLocation(bag);
        
    } catch (Exception exc) {

        String desc = Global.DescribeFuncForError(exc,
                new Object[] { "PTCrawler.SetStartLocation", "xml", xml });

        logger.Warn(exc, desc);
        throw XPException.GetInstance(desc, exc);
    }    
    }

    /**
     * Guards the properties that depend on a data source. It raises the same error code that
     * Serialize uses when storing an uninitialized crawler.
     */
    private void CheckInitialized()
    {
        if (!m_Initialized) {
            ThrowException("ERROR in PTCrawler. Crawler is not yet initialized, and the requested property is not unavailable.",
                    -2147205117);
        }
    }

    /**
     * Runs only when upgrading from version 4.5 or earlier. For each row returned by
     * UPGRADE_SELECT_CRAWLERS, it loads the stored property bag, upgrades the card ACL inside it,
     * adds an empty RUNTIMECONFIGURATION bag if none exists, and writes the bag back. A
     * PTException on one crawler is recorded and the loop moves on; any other exception ends the
     * upgrade.
     */
    public static void PerformUpgrade(PTUpgradeManager pUpgradeManager)
    {
        if ( pUpgradeManager.GetVersionUpgradingFrom() <= 4.5) {
            InternalSession spIS = pUpgradeManager.GetInternalSession();

            String strSQL = DirPkgSQL.GetQuery("UPGRADE_SELECT_CRAWLERS");
            IOKDBCursor spCrawlers = spIS.CreateCursor(strSQL, 7200);
            IOKDBResultSet results = spCrawlers.Open(-1);
            int nNumRows = results.GetNumRows();

            for (int i = 0; i < nNumRows; i++) {
                IOKDBRow rowCrawler = results.GetRow(i);

                // Column 0 of each selected row is read as the crawler's object ID.
                int lCrawlerID = rowCrawler.GetInt(0);

                try {
                    logger.Info("Upgrading Crawler ID " + lCrawlerID);

                    IXPPropertyBag spPropBag = pUpgradeManager.LoadObjectProperties(38, lCrawlerID);

                    // The ACL is loaded from and saved to the same bag, so the upgraded entries
                    // replace the old ones before the bag is stored.
                    PTAccessList spACL = new PTAccessList();
                    IPTPersist spACLPersist = spACL;
                    spACLPersist.Load(spPropBag);
                    spACL.UpgradeObject(38);
                    spACLPersist.Save(spPropBag);

                    // Backward compatibility: if there is no runtime configuration bag, create an empty one
                    IXPPropertyBag crawlerRuntimeConfiguration = PXPROPERTYBAG_LOAD(spPropBag, RUNTIMECONFIGURATION, null);
                    // Loading with a null fallback is how a missing runtime configuration is
                    // detected.
                    if (crawlerRuntimeConfiguration == null) {
                        crawlerRuntimeConfiguration = PortalObjectsFactory.CreatePropertyBag();
                        PXPROPERTYBAG_SAVE(spPropBag, RUNTIMECONFIGURATION, crawlerRuntimeConfiguration);
                    }

                    pUpgradeManager.StoreObjectProperties(38, lCrawlerID, spPropBag);
                } catch (PTException e) {
                    pUpgradeManager.RecordErrorAndContinue(e, "Error upgrading Crawler, continuing with other Crawlers");
                }
            }
        }
    }

    /**
     * Walks the list from the last entry to the first, so Remove(i) only shifts entries that were
     * already visited. For example, with 3 entries, removing index 2 leaves indexes 1 and 0 in
     * place. Entries of class 1 are looked up in the user manager and class 2 in the group
     * manager. A found object supplies the name, a missing one removes the entry unless it is
     * read-only, and any other class is named <Unknown>.
     */
    private static void FillACLNamesAndRemoveBrokenLinks(IPTSession session, IPTAccessList ACL)
    {
        IPTObjectManager om = null;

        // go thru Access List and fill in the "name" fields
        // query the object by ID column

        int nCount = ACL.GetCount();

        for (int i = nCount - 1; i >= 0; i--) {
            IPTAccessListEntry ACE = ACL.GetItem(i);
            om = null;

            switch (ACE.GetClassID()) {
            case 1:
                om = session.GetUsers();
                break;

            case 2:
                om = session.GetUserGroups();
                break;
            }

            if (om != null) {
                IPTQueryResult qr = om.QuerySingleObject(ACE.GetObjectID());
                if (qr.RowCount() > 0) {
                    ACE.SetName(qr.ItemAsString(0, 16));
                }
                else if (!ACE.GetReadOnly()) {
                    // Need to remove the link from the list, since it's broken

                    ACL.Remove(i);
                }
            }
            else {
                ACE.SetName("<Unknown>");
            }
        }
    }

    /**
     * Property bag and migration keys. Serialize, Export, Import and PerformUpgrade share these
     * strings, so changing one makes values stored under the old key fall back to defaults on
     * load.
     */
    private static final String CRAWLERTAG = "CRAWLERTAG";

    private static final String CONTENTLANG = "CONTENTLANG";

    private static final String DSCRAWLPROVIDERCLSID = "DSCRAWLPROVIDERCLSID";

    private static final String STARTLOCATION = "STARTLOCATION";

    private static final String CHECKLINKONLY = "CHECKLINKONLY";

    private static final String EXPIRENUM = "EXPIRENUM";

    private static final String EXPIREUNITS = "EXPIREUNITS";

    private static final String DELETENUM = "DELETENUM";

    private static final String DELETEUNITS = "DELETEUNITS";

    private static final String REFRESHNUM = "REFRESHNUM";

    private static final String REFRESHUNITS = "REFRESHUNITS";

    private static final String SETTINGS = "SETTINGS";

    private static final String DATASOURCEID = "DATASOURCEID";
    
    private static final String TAXSETTINGS = "TAXSETTINGS";

    private static final String RUNTIMECONFIGURATION = "RUNTIMECONFIGURATION";

    /**
     * Names of the complex migration elements. Export and Import open and close them in matching
     * pairs, with CARDACL nested inside PTCRAWLER.
     */
    private static final String ELEMENT_CARDACL = "CARDACL";

    private static final String ELEMENT_PTCRAWLER = "PTCRAWLER";

    /**
     * 0 means no data source yet, and -1 marks a dummy crawler without a real data source.
     */
    private int m_DataSourceID = 0;

    /**
     * Set by Initialize from the data source provider and otherwise changed only by loads and
     * imports.
     */
    private String m_CrawlProviderCLSID;

    /**
     * Null until set, loaded, or lazily filled from server configuration by GetContentLanguage.
     */
    private String m_ContentLanguage;

    private String m_CrawlerTag;

    private IPTDocumentTypeMap m_DocumentTypeMap;

    private IPTTaxonomist m_Taxonomist;

    /**
     * Null on a new crawler until it is set or loaded.
     */
    private IXPPropertyBag m_StartLocation;

    private IXPPropertyBag crawlerRuntimeConfiguration;

    private int m_Settings = 0;

    private IPTAccessList m_CardACL;

    private int m_RefreshRateUnits;

    private int m_RefreshRateNumber;

    private int m_MissingDocDeletionDelayUnits;

    private int m_MissingDocDeletionDelayNumber;

    private int m_ExpirationDelayUnits;

    private int m_ExpirationDelayNumber;

    private boolean m_CheckLinkOnly;

    /**
     * Raised by Initialize, a Serialize load or Import, and checked by CheckInitialized and by
     * Serialize before storing.
     */
    private boolean m_Initialized = false;

    /**
     * Only ever set to true, once GetCardACL has finished preparing the list.
     */
    private boolean m_AlreadyPreparedCardACL = false;

    /**
     * Raised by a Serialize load or Import, so GetCardACL keeps the loaded entries instead of
     * adding defaults.
     */
    private boolean m_BeenRestored = false;

    private static final OpenLogger logger = OpenLogService.GetLogger(
            PortalLogComponents.Directory, PTCrawler.class);

}
