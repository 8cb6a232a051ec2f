/*
 * Wraps a search query built elsewhere so it can stand in as a portal query; getOKQuery hands back
 * that stored query unchanged, and the capability methods give fixed answers.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openkernel.search.ISearchQuery;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSQuery;
import com.lansadex.server.search.exceptions.PTSException;

/**
 * A "drilldown query" that wraps a preconstructed query.
 */
public class DrilldownQuery implements IPTSQuery, IInternalQuery {
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, DrilldownQuery.class);

    private ISearchQuery _query;

    /**
     * Create the drilldown query.
     * 
     * @param query An OKCore ISearchQuery representing the drilldown query.
     */
    public DrilldownQuery(ISearchQuery query) {
        // A null query is reported through PTSearchHelper with a PTSException before anything is
        // stored.
        if (null == query) {
            PTSearchHelper.ThrowException(new PTSException("Drilldown query "
                    + "returned by search server was null.", -2147467259), logger);
        }
        this._query = query;
    }

    @Override
    public ISearchQuery getOKQuery(ISearchService searchService, String language, boolean isRelevanceRanked) {
        // The service, language and ranking arguments are ignored, so every call returns the same
        // stored object.
        return this._query;
    }

    /**
     * All three canReturn methods answer true whatever the wrapped query holds.
     */
    @Override
    public boolean canReturnPortalObjects() {
        return true;
    }

    @Override
    public boolean canReturnCollabObjects() {
        return true;
    }

    @Override
    public boolean canReturnContentObjects() {
        return true;
    }
    
    @Override
    public boolean usesTaggedOr() {
        return false;
    }

}
