package com.lansadex.server.impl.search;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.search.ISearchDoc;
import com.lansadex.openkernel.search.ISearchQueryResponse;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.exceptions.PTSException;

/**
 * The enumerator object for iterating over the results in an SQueryResponse.
 */
public class SResultEnumerator implements IXPEnumerator {

    /**
     * Only used to report errors raised through PTSearchHelper.
     */
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, SResultEnumerator.class);

    private IXPEnumerator _docSetEnumerator;
    private ISearchQueryResponse _response;
    private String _language;
    /**
     * Optional zero-based positions in the doc set to return, in strictly increasing order, e.g.
     * {2, 5, 6}.
     */
    private int[] _ranks;
    private int _index;

    /**
     * Construct an SResultEnumerator
     * @param response  the SearchServer response; see note below.
     * @param enumerator  the IXPEnumerator object; see note below.
     * @param language  the original language of the query.
     * @param ranks  the array of ranks to use.
     *
     * Note: response and enumerator must be NOT NULL or this will throw an exception.
     */
    public SResultEnumerator(ISearchQueryResponse response, IXPEnumerator enumerator, String language, int[] ranks) {
        if (null == response || null == enumerator) {
            PTSearchHelper.ThrowException(new PTSException("Internal error: response or enumerator is null in SResultEnumerator constructor",
                                                           -2147467259), logger); // doesn't return
        }
        _response = response;
        _docSetEnumerator = enumerator;
        _language = language;
        _ranks = ranks;
        // Be careful: _index must be initialized to -1, not 0,
        // or the MoveNext() logic won't work on the first call.
        _index = -1;
    }

    public Object GetCurrent() {
        // MoveNext() must have returned true at least once before this is called.
        if (0 > _index) {
            throw new XPException("Enumerator is positioned before the beginning of the collection.");
        } else {
            Object o = _docSetEnumerator.GetCurrent();
            if (null == o) {
                return null;
            } else {
                // Without ranks, the rank is the count of successful MoveNext() calls minus one.
                int rank = _index;
                if (null != _ranks) {
                    // _index equals _ranks.length after MoveNext() has returned false at the end.
                    if (_index >= _ranks.length) {
                        // The enumerator has moved past the end of the ranks array.
                        return null;
                    } else {
                        rank = _ranks[_index];
                    }
                }
                return new SResult((ISearchDoc)o, _response, _language, rank);
            }
        }
    }

    public boolean MoveNext() {
        // Without ranks, every document in the doc set is returned in order.
        if (null == _ranks) {
            boolean moved = _docSetEnumerator.MoveNext();
            if (moved) {
                _index++;
            }
            return moved;
        } else {
            // Advance the underlying enumerator to the absolute position given by the next rank.
            if (0 == _ranks.length) {
                return false;
            } else {
                if (_index >= _ranks.length - 1) {
                    // Reached the end of the array.
                    _index = _ranks.length; // to ensure we return false if user calls MoveNext() again.
                    return false;
                } else {
                    // For ranks {2, 5, 6}, successive calls advance 3, 3 and 1 steps, landing on
                    // positions 2, 5 and 6. The fourth call returns false.
                    int numStepsToAdvance = 0;
                    if (-1 == _index) {
                        // This is the first call to MoveNext().  Assume that the _ranks array
                        // is correct and that _docSetEnumerator is positioned before the first
                        // result.
                        numStepsToAdvance = _ranks[0] + 1;
                    } else {
                        numStepsToAdvance = _ranks[_index + 1] - _ranks[_index];
                    }
                    for (int j = 0; j < numStepsToAdvance; j++) {
                        // Running out early means the ranks point past the end of the doc set;
                        // that is reported as an internal error.
                        if (!_docSetEnumerator.MoveNext()) {
                            // This should never happen.  The error will be logged.
                            PTSearchHelper.ThrowException(new PTSException("Internal error: inconsistency between _docSet" +
                                                                           "Enumerator and _ranks: j=" + j +
                                                                           " numStepsToAdvance=" + numStepsToAdvance +
                                                                           " _index=" + _index +
                                                                           " _ranks[_index]=" + (_index >= 0 ? String.valueOf(_ranks[_index]) : "n/a") +
                                                                           " _ranks[_index+1]=" + _ranks[_index + 1],
                                                                           -2147467259), logger);
                            // doesn't return
                        }
                    }
                    _index++;
                    return true;
                }
            }
        }
    }
}
