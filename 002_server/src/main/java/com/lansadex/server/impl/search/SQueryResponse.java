/*
 * Wraps one kernel search response for the search API. The constructor rejects null session,
 * search service, response or request, then copies the complete query from the request. It splits
 * the analysis groups into ordinary groups and a trailing all-others group, and wraps each
 * spelling correction in an SSpellingCorrection. Every accessor calls checkValid before it reads
 * or delegates to the wrapped response. clear() frees that response and drops the references, so
 * every later accessor call throws.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openkernel.search.ISearchGroupingAnalysis;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.openkernel.search.ISearchSpellingCorrection;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSGroupInfo;
import com.lansadex.server.search.IPTSQuery;
import com.lansadex.server.search.IPTSQueryResponse;
import com.lansadex.server.search.IPTSSpellingCorrection;
import com.lansadex.server.search.exceptions.PTSException;

/**
 * Implementation class for the IPTSQueryResponse interface.
 */
public class SQueryResponse implements IPTSQueryResponse {
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, SQueryResponse.class);

    /**
     * Set to true only as the last constructor step and back to false by clear(); checkValid tests
     * this flag together with the response and search-service references.
     */
    private boolean _isValid = false;
    private InternalSession _session;
    private ISearchService _okSearch;
    private ISearchQueryResponse _okQueryResponse;
    private String _language;
    private IPTSQuery _completeQuery;
    private IPTSGroupInfo[] _groups;
    private IPTSGroupInfo _allOthersGroup;
    private IPTSSpellingCorrection[] _spellingCorrections;

    /**
     * Construct a query response object.
     * @param session  the session to use for search and field operations.
     * @param okSearch  the ISearchService object
     * @param okQueryResponse the response
     * @param language  the query language
     * @param analysisField  the field used for analysis facet
     * @param analysis  the ISearchGroupingAnalysis object
     * @param request  the request object.
     */
    public SQueryResponse(InternalSession session, ISearchService okSearch, ISearchQueryResponse okQueryResponse,
                          String language, IInternalField analysisField, ISearchGroupingAnalysis analysis, SQueryRequest request) {
        // until we're created successfully.
        _isValid = false;

        // The language, analysis field and analysis are not checked here; they may be null, and
        // groups are then simply not built.
        if (null == session || null == okSearch || null == okQueryResponse || null == request) {
            PTSearchHelper.ThrowException(new PTSException("Internal error: null reference passed to SQueryResponse constructor",
                                                           -2147467259), logger); // doesn't return
        }
        _session = session;
        _okSearch = okSearch;
        _okQueryResponse = okQueryResponse;
        _language = language;
        _completeQuery = request.getCompleteQuery();

        // Prepare groups, if any.
        _groups = null;
        _allOthersGroup = null;
        // Groups are built only when both the analysis field and the analysis object are given;
        // otherwise _groups and _allOthersGroup both stay null.
        if (null != analysisField && null != analysis) {
            IPTSGroupInfo[] tempGroups =
                analysisField.extractGroups(_session.GetSession(), _okSearch, _language, _okQueryResponse, analysis);
            if (null != tempGroups && 0 < tempGroups.length) {
                // The last extracted group is always taken as the all-others group. For example,
                // four groups put indices 0 to 2 into _groups and index 3 here; exactly one group
                // leaves _groups null and fills only this field.
                _allOthersGroup = tempGroups[tempGroups.length - 1];
                if (1 < tempGroups.length) {
                    _groups = new IPTSGroupInfo[tempGroups.length - 1];
                    for (int j = 0; j < tempGroups.length - 1; j++) {
                        _groups[j] = tempGroups[j];
                    }
                }
            }
        }

        // Prepare spelling corrections, if any.
        ISearchSpellingCorrection[] spell = okQueryResponse.GetSpellingCorrections();
        // A null or empty correction array leaves the field null, so getSpellingCorrections
        // returns null rather than an empty array.
        if (null != spell && 0 != spell.length) {
            _spellingCorrections = new IPTSSpellingCorrection[spell.length];
            for (int j = 0; j < spell.length; j++) {
                _spellingCorrections[j] = new SSpellingCorrection(spell[j].GetOriginalToken(),
                                                                  spell[j].GetCorrectedTokens(),
                                                                  spell[j].GetCorrectionFrequencies());
            }
        } else {
            _spellingCorrections = null;
        }

        // Reached only when none of the checks or extraction steps above threw.
        _isValid = true; // we're all set.
    }

    public int getFirstResultIndex() {
        checkValid();
        return _okQueryResponse.GetFirst();
    }

    public int getReturnedCount() {
        checkValid();
        // Counts only the documents in the returned doc set, which can be fewer than the total
        // matches reported by getTotalCount.
        return _okQueryResponse.GetDocSet().Size();
    }

    public int getTotalCount() {
        checkValid();
        return _okQueryResponse.GetMatches();
    }

    public IPTSQuery getCompleteQuery() {
        checkValid();
        return _completeQuery;
    }

    public boolean queryTimedOut() {
        checkValid();
        return _okQueryResponse.QueryTimedOut();
    }

    public boolean queryIsPartial() {
        checkValid();
        return _okQueryResponse.QueryIsPartial();
    }

    public boolean wildcardExpansionIncomplete() {
        checkValid();
        return _okQueryResponse.MaxExpansionsExceeded();
    }

    public IXPEnumerator getResults() {
        checkValid();
        // Each call builds a new enumerator over the doc set. Passing null ranks makes the
        // enumerator use each document's sequential position (0, 1, 2 and so on) as its rank.
        return new SResultEnumerator(_okQueryResponse,
                                     _okQueryResponse.GetDocSet().GetEnumerator(),
                                     _language, null); // the enumerator will make the results
    }

    public IPTSSpellingCorrection[] getSpellingCorrections() {
        checkValid();
        return _spellingCorrections;
    }

    public IPTSGroupInfo[] getGroups() {
        checkValid();
        return _groups;
    }

    public IPTSGroupInfo getAllOthersGroup() {
        checkValid();
        return _allOthersGroup;
    }

    /**
     * Does not call checkValid, so a second call is harmless: the response reference is already
     * null and Free is skipped. Groups, corrections and language are kept, but the accessors throw
     * before returning them.
     */
    public void clear() {
        _isValid = false;
        if (null != _okQueryResponse) {
            _okQueryResponse.Free();
        }
        _session = null;
        _okSearch = null;
        _okQueryResponse = null;
        _completeQuery = null;
    }

    private void checkValid() {
        // Also fails after clear(), because clear nulls both references even though the flag alone
        // would suffice.
        if (!_isValid || null == _okQueryResponse || null == _okSearch) {
            PTSearchHelper.ThrowException(new PTSException("Method called on an SQueryResponse object that is not in " +
                                                           "a valid state.  Be sure that clear() has not been called.",
                                                           -2147467259), logger);
        }
    }
}
