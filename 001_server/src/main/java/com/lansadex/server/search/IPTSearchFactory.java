/*
 * Single entry point that builds query requests, query objects, indexers, weighted field lists and
 * admin objects, and hands out the portal, collaboration and content collections. Queries built
 * here can be combined through createBooleanQuery, then set on a request from createQueryRequest,
 * whose execute returns the response.
 */
package com.lansadex.server.search;

import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.server.IPTFilter;
import com.lansadex.server.IPTIndexer;
import com.lansadex.server.search.admin.IPTSAdmin;
import com.lansadex.server.search.exceptions.PTSEmptyQueryException;
import com.lansadex.server.search.ptapps.IPTSCollabCollection;
import com.lansadex.server.search.ptapps.IPTSContentCollection;
import com.lansadex.server.search.ptapps.IPTSPortalCollection;

/** Create search objects or executing queries
 *
 */
public interface IPTSearchFactory {
    /**
     * sets the number of search nodes
     * @param value
     */
    void setNumberSearchNodes(int value);
    IPTSQueryRequest createQueryRequest();
    IPTIndexer createIndexer();
    /**
     * Only the text and best-bet creators declare PTSEmptyQueryException, raised for empty query
     * text; this overload takes no parse mode.
     */
    IPTSModifiableQuery createTextQuery(IPTSField field, String queryValueString)
        throws PTSEmptyQueryException;

    IPTSModifiableQuery createTextQuery(IPTSField field, String queryValueString, PTSTextQueryParseMode parseMode)
        throws PTSEmptyQueryException;

    /**
     * Subqueries are added to the returned query afterwards through its addSubquery overloads.
     */
    IPTSBooleanQuery createBooleanQuery(int conjunction);
    IPTSModifiableQuery createPropertyFilterQuery(IPTFilter filter);
    IPTSQuery createComparisonQuery(IPTSField field, boolean value);
    /**
     * These overloads differ only in the type of value compared against the field.
     */
    IPTSQuery createComparisonQuery(IPTSField field, int operator, int value);
    IPTSQuery createComparisonQuery(IPTSField field, int operator, long value);
    IPTSQuery createComparisonQuery(IPTSField field, int operator, float value);
    IPTSQuery createComparisonQuery(IPTSField field, int operator, XPDateTime value);
    IPTSQuery createBestBetTargetQuery(String bestBetQueryValue)
        throws PTSEmptyQueryException;

    IPTSPortalCollection PortalCollection();
    IPTSCollabCollection CollabCollection();
    IPTSContentCollection ContentCollection();
    IPTSWeightedFieldList createWeightedFieldList();
    IPTSAdmin createAdmin();
}
