/*
 * Manages crawler objects, class 38 in the schema below, on top of PTBaseObjectManager. After
 * InitDataSourceOwner is called with a non-zero ID, new crawlers are initialized with that data
 * source and queries are restricted by DATASOURCEID; with an ID of 0 neither happens. The create,
 * open and clone handlers all initialize the crawler's taxonomist and document type map with the
 * crawler's own session. Deletion clears crawler references and removes job-list entries inside
 * the caller's transaction. GetCrawlerConfig builds a fresh PTCrawlerConfig on each call.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCrawler;
import com.lansadex.server.IPTCrawlerManager;
import com.lansadex.server.IPTSession;
import com.lansadex.server.crawlers.IPTCrawlerConfig;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.OMQueryRestriction;
import com.lansadex.server.impl.core.OMSchema;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTServerContext;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.jobs.JobsPkgSQL;

public class PTCrawlerManager extends PTBaseObjectManager implements IPTCrawlerManager {

    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory, PTCrawlerManager.class);

    /**
     * A single static schema instance is shared by every manager.
     */
    private static final OMCrawlerSchema OMSCHEMA = new OMCrawlerSchema();
    /**
     * A value of 0 means the manager is not scoped to a data source.
     */
    private int m_nDataSourceID;

    private OMQueryRestriction m_QueryRestriction = new OMQueryRestriction("DATASOURCEID", 1, 0);

    public PTCrawlerManager(InternalSession internalSession) {
        super(internalSession);

        SetCreationRight(6);

    }

    /**
     * Relies on InstantiateManagedInstance producing PTCrawler for the IPTCrawler cast; Initialize
     * runs only when InitDataSourceOwner has set a non-zero ID beforehand.
     */
    public Object Create(int lAdminFolderID) {
        Object o = super.Create(lAdminFolderID);

        if (m_nDataSourceID != 0) {
            IPTCrawler spCrawler = (IPTCrawler) o;
            spCrawler.Initialize(m_nDataSourceID);
        }

        return o;

    }

    /**
     * Updates the field and the query restriction together so that Create and GetQueryRestriction
     * agree on the same data source.
     */
    public void InitDataSourceOwner(int nDataSourceID) {
        m_nDataSourceID = nDataSourceID;
        m_QueryRestriction.SetValue(nDataSourceID);
    }

    protected PTBaseObject InstantiateManagedInstance(IXPPropertyBag bag, PTServerContext serverContext, InternalSession session) {
        return new PTCrawler(serverContext, session);
    }

    //
    // Event Handlers 
    //
    protected void OnCreateObject(int nObjID, PTBaseObject spSC) {

        IntializeCrawlerSubObjects(nObjID, spSC);

    }

    protected void OnOpen(int nObjID, PTBaseObject spSC) {
        IntializeCrawlerSubObjects(nObjID, spSC);
    }

    protected void OnClone(int nObjectID, int nNewObjID, PTBaseObject spObj) {
        // Initializes using the clone's new ID, not the source object's ID.
        IntializeCrawlerSubObjects(nNewObjID, spObj);
    }

    /**
     * Both statements run in the caller's transaction, so a rollback undoes the reference clearing
     * and the job-list removal together.
     */
    protected void OnDelete(int lCrawlerID, IOKDBTransaction vTransContext) {
        // Clear the references to this crawler
        String strSQL = DirPkgSQL.GetQuery("NULL_OUT_CRAWLERID");
        IOKDBCommand spCommand = GetInternalSession().CreateCommand(strSQL);
        spCommand.SetInt(0, lCrawlerID);
        spCommand.Execute(vTransContext);

        // Remove the job list entry to disassociate the deleted crawler.
        strSQL = "DELETE_JOB_LIST_ENTRY_BY_ID_AND_CLASS";
        strSQL = JobsPkgSQL.GetQuery(strSQL);
        spCommand = GetInternalSession().CreateCommand(strSQL);
        spCommand.SetInt(0, lCrawlerID);
        // 38 is the crawler class ID, the same value passed to OMCLASS_BEGIN in the schema below.
        spCommand.SetInt(1, 38);
        spCommand.Execute(vTransContext);
    }

    //
    // Crawler specific helper functions
    //
    public void IntializeCrawlerSubObjects(int lCrawlerID, /*in*/PTBaseObject spCrawlerSC) {
        IPTCrawler spCrawler = (IPTCrawler) spCrawlerSC;
        IPTSession spCrawlerSession = spCrawlerSC.GetSession();
        spCrawler.GetTaxonomist().Initialize(spCrawlerSession);
        spCrawler.GetDocumentTypeMap().Initialize(spCrawlerSession);
    }

    protected OMQueryRestriction GetQueryRestriction() {
        // Returns null, meaning no restriction, when unscoped; otherwise it returns the
        // restriction holding the ID set by InitDataSourceOwner.
        return (m_nDataSourceID == 0) ? null : m_QueryRestriction;
    }

    public OMSchema GetSchemaInfo() {
        return OMSCHEMA;
    }

    public IPTCrawlerConfig GetCrawlerConfig() {
        // A new instance on each call re-reads configuration, so callers see current settings.
        return new PTCrawlerConfig();
    }

    private static class OMCrawlerSchema extends OMSchema {

        public OMCrawlerSchema() {

            // Class 38 maps to the crawler tables and views named here; each property pairs a bit
            // flag with a column.
            OMCLASS_BEGIN(38, "PTCRAWLERS", "PTVCRAWLERS", "PTOBJECTSECURITY");
            OM_SCHEMAPROP_LONG(4, "OWNERID");
            OM_SCHEMAPROP_STRING(16, "NAME");
            OM_SCHEMAPROP_STRING(32, "DESCRIPTION");
            OM_SCHEMAPROP_DATE(64, "CREATED");
            OM_SCHEMAPROP_DATE(128, "LASTMODIFIED");
            OM_SCHEMAPROP_LONG(32768, "LASTMODIFIEDBY");
            OM_SCHEMAPROP_LONG(2048, "FOLDERID");
            OM_SCHEMAPROP_LONG(8, "ISLOCALIZED");
            OM_SCHEMAPROP_STRING(512, "LANG");
            OM_SCHEMAPROP_STRING(1024, "UUID", 38);
            OM_SCHEMAPROP_STRING(256, "IMAGEUUID", 38);
            OM_SCHEMAPROP_LONG(524288, "DATASOURCEID");
            OMCLASS_END();
        }
    }
}
