/*
 * Entry point that creates query, indexer, field-list and admin objects for one session. It also
 * holds portal, collaboration and content collection objects built once in the constructor. Most
 * create methods first call verifyLicense. On its first run, which is shared by every instance
 * through static state, verifyLicense reads the cluster status through SAdmin and compares the
 * deployed node count with licensedNodes. A failed comparison makes every later checked call log a
 * fatal message and throw. The collection accessors and createAdmin skip the check.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTFilter;
import com.lansadex.server.IPTIndexer;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSBooleanQuery;
import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSModifiableQuery;
import com.lansadex.server.search.IPTSQuery;
import com.lansadex.server.search.IPTSQueryRequest;
import com.lansadex.server.search.IPTSWeightedFieldList;
import com.lansadex.server.search.IPTSearchFactory;
import com.lansadex.server.search.PTSTextQueryParseMode;
import com.lansadex.server.search.admin.IPTSAdmin;
import com.lansadex.server.search.ptapps.IPTSCollabCollection;
import com.lansadex.server.search.ptapps.IPTSContentCollection;
import com.lansadex.server.search.ptapps.IPTSPortalCollection;

/** Implementation of the IPTSearchFactory interface.
 * This class is the starting point for all the search functionality of the search API.
 * The creation methods of this are meant to create search related helper objects.
 */
public class SearchFactory implements IPTSearchFactory {

    /**
     * Default node limit, used until setNumberSearchNodes sets another value.
     */
    private static int UNVERIFIED_NODES = 999;
    private InternalSession _session;
    /**
     * Starts true, so the license counts as passed unless the comparison in getLicInfo finds more
     * deployed nodes than licensed.
     */
    private static boolean passedLicenseTest = true;
    private static String licensingFailedMessage;
    /**
     * These license fields are static, so one check and its outcome apply to all SearchFactory
     * instances.
     */
    private static boolean licenseCheckDone = false;
    private static int licensedNodes = UNVERIFIED_NODES;

    private PortalCollection _portalCollection;
    private CollabCollection _collabCollection;
    private ContentCollection _contentCollection;

    /**Construct a search factory for a session
     * @param session  the session over which we work */
    public SearchFactory(InternalSession session) {
        this._session = session;
        this._portalCollection = new PortalCollection(this._session);
        this._collabCollection = new CollabCollection(this._session);
        this._contentCollection = new ContentCollection(this._session);
    }

    /**
     * An instance method that writes the static limit, so it affects every factory. It changes the
     * outcome only if called before the first verifyLicense runs the check.
     */
    public void setNumberSearchNodes(int numNodes) {
        licensedNodes = numNodes;
    }

    private void getLicInfo() {
        // Set before the status query, so later calls skip getLicInfo even if this query throws.
        licenseCheckDone = true;
        int deployedNodes = 0;
        // An XPException from reading the cluster status is caught below, which leaves
        // passedLicenseTest unchanged.
        try { {
            SAdmin adminObj = new SAdmin(this, this._session);
            IXPPropertyBag statusBag = adminObj.retrieveClusterStatus().ReadAsIXPPropertyBag("CLUSTERSTATUS");
            deployedNodes = statusBag.ReadAsInt("NUMBER_OF_NODES");
            // With a limit of 4, five deployed nodes fail and four pass; with the default of 999,
            // only more than 999 nodes would fail.
            if (deployedNodes > licensedNodes) {
                passedLicenseTest = false;
                licensingFailedMessage = ("Search functionality is disabled: Search server is only licensed for " + licensedNodes + ", but has " + deployedNodes + " deployed");
            }
        }
        } catch (XPException e)  {
        // do nothing
        }
    } // getLicInfo

    /**
     * Runs the one-time check if needed, then throws on every call once the check has failed.
     */
    private void verifyLicense() {
        if (!licenseCheckDone) {
            getLicInfo();
        }
        if (!passedLicenseTest) {
            // The message was set in the same branch that cleared passedLicenseTest, so it is
            // filled in whenever this line is reached.
            logger.Fatal(licensingFailedMessage);
            throw new XPException(licensingFailedMessage);
        }
    }

    public IPTSQueryRequest createQueryRequest() {
        verifyLicense();
        return new SQueryRequest(this, this._session);
    }

    public IPTIndexer createIndexer() {
        verifyLicense();
        return new PTIndexer(this._session);
    }

    public IPTSModifiableQuery createTextQuery(IPTSField field, String queryString) {
        verifyLicense();
        return new TextQuery(_session, field, queryString);
    }

    public IPTSModifiableQuery createTextQuery(IPTSField field, String queryString, PTSTextQueryParseMode parseMode) {
        verifyLicense();
        return new TextQuery(_session, field, queryString, parseMode);
    }

    public IPTSBooleanQuery createBooleanQuery(int booleanOperator) {
        verifyLicense();
        return new BooleanQuery(_session, booleanOperator);
    }

    public IPTSModifiableQuery createPropertyFilterQuery(IPTFilter filter) {
        verifyLicense();
        return new PropertyFilterQuery(_session, filter);
    }

    public IPTSQuery createComparisonQuery(IPTSField booleanField, boolean comparisonValue) {
        verifyLicense();
        // Comparison queries, unlike most other query types, are built without the session.
        return new ComparisonQuery(booleanField, comparisonValue);
    }

    public IPTSQuery createComparisonQuery(IPTSField numericField, int comparisonOperator, int comparisonValue) {
        verifyLicense();
        return new ComparisonQuery(numericField, comparisonOperator, comparisonValue);
    }

    public IPTSQuery createComparisonQuery(IPTSField numericField, int comparisonOperator, long comparisonValue) {
        verifyLicense();
        return new ComparisonQuery(numericField, comparisonOperator, comparisonValue);
    }

    public IPTSQuery createComparisonQuery(IPTSField numericField, int comparisonOperator, float comparisonValue) {
        verifyLicense();
        return new ComparisonQuery(numericField, comparisonOperator, comparisonValue);
    }

    public IPTSQuery createComparisonQuery(IPTSField dateField, int comparisonOperator, XPDateTime comparisonValue) {
        verifyLicense();
        return new ComparisonQuery(dateField, comparisonOperator, comparisonValue);
    }

    public IPTSQuery createBestBetTargetQuery(String trigger) {
        verifyLicense();
        return new BestBetQuery(_session, trigger);
    }

    /**
     * The collection accessors do not call verifyLicense and return the same objects on every
     * call.
     */
    public IPTSPortalCollection PortalCollection() {
        return this._portalCollection;
    }

    public IPTSCollabCollection CollabCollection() {
        return this._collabCollection;
    }

    public IPTSContentCollection ContentCollection() {
        return this._contentCollection;
    }

    public IPTSWeightedFieldList createWeightedFieldList() {
        verifyLicense();
        return new SWeightedFieldList();
    }

    public IPTSAdmin createAdmin() {
        // Builds a new admin object without a license check; getLicInfo uses the same constructor
        // to read the cluster status.
        return new SAdmin(this, this._session);
    }

    private static OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, SearchFactory.class);
    /** indicating that the document is a Portal document */
    public static final String PORTAL_DOCTYPE = "PTPORTAL";
        /** indicating that the document is a Collaboration document */
    public static final String COLLAB_DOCTYPE = "PTCOLLAB";
        /** indicating that the document is a Content */
    public static final String CONTENT_DOCTYPE = "PTCONTENT";
        /** indicating that the document is a Branding document */
    public static final String BRANDING_DOCTYPE = "PTCONTENTTEMPLATE";

    /** Default max number of groups */
    public static final int DEFAULT_MAX_NUM_GROUPS = 10;

}
