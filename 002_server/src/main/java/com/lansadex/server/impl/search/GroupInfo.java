/*
 * Holds one group of search results: its label, total-count text, group query, the full query
 * response, the language and the ranks of the docs that fall in the group. The constructor stores
 * these as given, after passing a PTSException to PTSearchHelper.ThrowException if query, response
 * or ranks is null. The getters return the stored values. getReturnedCountInGroup counts the
 * ranks. getResultsInGroup combines the response, its doc set, the language and the ranks into an
 * SResultEnumerator.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSGroupInfo;
import com.lansadex.server.search.IPTSQuery;
import com.lansadex.server.search.exceptions.PTSException;

// The group info class.
// While most properties like label, counts and query only depend on the query asked, groups are set up during
// filtering, which takes into account the actual docs returned, and their properties.
public class GroupInfo implements IPTSGroupInfo
{
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, GroupInfo.class);

    public GroupInfo(String label, String total, IPTSQuery query,
            ISearchQueryResponse response, String language, int[] ranks)
    {
        // Only these three are checked because the methods below dereference ranks and response.
        // Label, total and language may be null.
        if (null == query || null == response || null == ranks)
            PTSearchHelper
                    .ThrowException(
                            new PTSException(
                                    "Internal error in GroupInfo constructor: query, response, or rank vector is null",
                                    -2147467259),
                            logger);

        _label = label;
        _total = total;
        _query = query;
        _response = response;
        _language = language;
        _ranks = ranks;
    }

    // Implementation of IPTSGroupInfo methods.
    public String getGroupLabel()
    {
        return _label;
    }

    public String getTotalCountInGroup()
    {
        return _total;
    }

    public int getReturnedCountInGroup()
    {
        // Counts ranks held, not the total text. For example, three ranks give 3 whatever _total
        // says.
        return _ranks.length;
    }

    public IXPEnumerator getResultsInGroup()
    {
        // Each call builds a new enumerator over a fresh doc-set enumerator, so separate calls do
        // not share a position.
        return new SResultEnumerator(_response,
                _response.GetDocSet().GetEnumerator(),
                _language,
                _ranks);
    }

    public IPTSQuery getGroupQuery()
    {
        return _query;
    }

    // Members.
    private String _label;
    /**
     * Kept as the caller's string and never parsed here.
     */
    private String _total;
    private IPTSQuery _query;
    private ISearchQueryResponse _response;
    private String _language;
    private int[] _ranks;
}
