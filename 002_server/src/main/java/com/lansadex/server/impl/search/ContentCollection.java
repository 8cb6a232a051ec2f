package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.PTMigrationManager;
import com.lansadex.server.search.IPTSBooleanQuery;
import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSQuery;
import com.lansadex.server.search.ptapps.IPTSContentCollection;

public class ContentCollection extends LansadexCollection implements
        IPTSContentCollection {
    private static final OpenLogger logger = OpenLogService.GetLogger(
            PortalLogComponents.Search, ContentCollection.class);

    /**
     * Creates the collection and refreshes the clickthrough info.
     * 
     * @param session A session instance.
     */
    public ContentCollection(InternalSession session) {
        super(session);

        // Make sure the table in memory is initialized for looking up ws
        // IDs for clickthroughs.
        synchronized (_contentClickthroughLock) {
            // The refresh reads and writes the shared static cache and takes no lock itself, so it
            // runs here under the static lock.
            initContentClickthroughInfo(session);
            // Point this temp variable to the static one; done here in case
            // another thread changes the
            // static one while the query thread is in midst of preparing a
            // single query.
            _localWSIDCopy = _contentWSID;
        }
    }

    // Variables/constants needed for constructing Content Server
    // clickthroughs. The Web Service with the UUID below serves
    // as the endpoint for clickthroughs from the search server.
    private static String _contentWSID = "";
    // UUID of the Web Service object used as an endpoint for CS
    // clicks from search results.
    public static final String CONTENT_WS_UUID = "{05D5DEBB-FFF1-4257-B776-7DCC4578483F}";
    private static Object _contentClickthroughLock = new Object();
    /**
     * Starting at 0 lets the first refresh through whenever the clock reads at least ten minutes.
     */
    private static long _lastUpdateTime = 0;
    // A Per Query copy of the cache so that it doesn't change in the
    // middle of one query
    private String _localWSIDCopy = "";

    /**
     * Bring the _contentWSID static variable up to date with what's in the
     * database.
     * 
     * @param session A session instance.
     */
    public static void initContentClickthroughInfo(InternalSession session) {
        long currentTime = XPSystem.GetCurrentTimeMilliSec();
        // Only refresh the cache every 10min, so we don't get hit with
        // contending requests for this
        // information.
        long UPDATE_FREQUENCY = 10 * 60 * 1000; // 10min (in
        // milliseconds)
        if ((currentTime - UPDATE_FREQUENCY) < _lastUpdateTime) {
            return;
        }

        // Stamped before the lookup, so a missing or failed lookup is not retried for another ten
        // minutes. Example: if stamped at 1,000,000 ms, calls up to 1,599,999 return early; from
        // 1,600,000 the lookup runs again.
        _lastUpdateTime = currentTime;
        logger.Info("Looking up Content Server clickthrough info.");

        // Only a two-element result with 47 first is accepted, and its second element becomes the
        // web service ID string. Any other result clears the cached ID.
        int[] uuidLookup = PTMigrationManager.UUIDToObjectIDHelper(session, CONTENT_WS_UUID);
        if (null == uuidLookup) {
            logger.Info("Published Content Web Service does not seem to be "
                    + "installed (failed to find UUID " + CONTENT_WS_UUID
                    + ").  Content Server clickthroughs will not be "
                    + "supported.");
            _contentWSID = "";
        } else if ((uuidLookup.length != 2) || (uuidLookup[0] != 47)) {
            logger.Warn("UUID lookup for the Published Content "
                    + "Web Service returned an unexpected result.  "
                    + "Make sure that there is a Web Service object installed with "
                    + "UUID " + CONTENT_WS_UUID + ".  If so, and you still "
                    + "see this warning, report this problem to Examplesoft.");
            _contentWSID = "";
        } else {
            _contentWSID = XPConvert.ToString(uuidLookup[1]);
            logger.Info("Got Content Server clickthrough info: "
                    + "webservice ID " + _contentWSID);
        }
    }

    /**
     * Returns the IDs of the portlets in PT that published this item
     */
    public IPTSField PortletIDs() {
        return new OrdinaryStringField("com.lansadex.content.portletIDs",
                "portletid");
    }

    /**
     * Returns the web service ID that was used to publish this document
     */
    public IPTSField WebServiceID() {
        // Uses the ID captured when this collection was constructed, so a later refresh affects
        // only collections created afterwards.
        return new ConstantPseudoField("com.lansadex.content.webserviceID",
                _localWSIDCopy);
    }

    /**
     * Returns the user who last published this item to Search
     */
    public IPTSField LastPublishedUser() {
        return new OrdinaryStringField("com.lansadex.content.lastPublishedUser",
                "publisheduser");
    }

    /**
     * Returns a non searchable field of the PTACL of this item
     */
    public IPTSField ACL() {
        return new NonsearchableStringField("com.lansadex.content.ACL",
                "ptacl");
    }

    /**
     * Returns a query for selecting all Content Server documents.
     */
    public IPTSQuery ContentServer() {
        return new GenericContainerQuery("@type", "PTCONTENT", false, false,
                true);
    }

    /**
     * Returns a query for selecting all documents published by a Portlet.
     * 
     * @param portletID The ID of the portlet to select by.
     */
    public IPTSQuery ContentPortlet(int portletID) {
        return new GenericContainerQuery("portletid", XPConvert
                .ToString(portletID), false, false, true);
    }

    /**
     * Returns a query for selecting all Content Server documents in the
     * specified community.
     * 
     * @param communityID The ID of the community to select by.
     */
    public IPTSQuery ContentInCommunity(int communityID) {
        IPTSBooleanQuery contentItemsInCommunity = new BooleanQuery(
                _session,
                1);
        contentItemsInCommunity.addSubquery(new GenericContainerQuery("@type",
                "PTCONTENT", false, false, true));
        contentItemsInCommunity.addSubquery(new GenericContainerQuery(
                "community", XPConvert.ToString(communityID), true, true, true));
        return contentItemsInCommunity;
    }

}
