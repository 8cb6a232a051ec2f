/*
 * Adapts a search-service query response to the legacy search response interface. It turns counts,
 * warnings, spelling corrections, analysis groups and per-result fields into the integer codes,
 * strings and index rules of the older API. The constructor copies the response's result
 * enumerator into an array so that each result can be found by zero-based rank; findResultByRank
 * guards that array, and every per-result getter goes through it. Group, count and spelling
 * getters read the wrapped response again on each call. Every public method other than the
 * constructor and GetResultSize catches any exception, logs a description naming the method and
 * its arguments, and rethrows it as an XPException.
 */
package com.lansadex.server.impl.search.legacy;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTSearchQuery;
import com.lansadex.server.IPTSearchResponse;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.search.IPTSField;
import com.lansadex.server.search.IPTSGroupInfo;
import com.lansadex.server.search.IPTSQueryResponse;
import com.lansadex.server.search.IPTSResult;
import com.lansadex.server.search.IPTSSpellingCorrection;
import com.lansadex.server.search.IPTSearchFactory;
import com.lansadex.server.search.exceptions.PTSNoFieldValueException;

/**
 * This implementation of IPTSearchResponse wraps an IPTSQueryResponse 
 * with a class that preserves the behavior of the legacy API.
 */
public class LegacySearchResponse extends PTBase implements IPTSearchResponse
{
    /**
     * Shared by all instances; every failure caught in a public method is written here at warning
     * level before it is rethrown, so each failure appears both in the log and as a thrown
     * XPException.
     */
    private static final OpenLogger logger = OpenLogService.GetLogger( PortalLogComponents.Search, LegacySearchResponse.class );

    /**
     * Store an array of objects for fast access.
     */
    private IPTSResult[] _results;

    /**
     * Hold the SPI class version of the query response.
     */
    private IPTSQueryResponse _response;

    /**
     * Factory providing the collection field definitions.
     */
    private IPTSearchFactory _factory;

    /**
     * Constructs a response for the legacy IPTSearchResponse interface.
     */
    public LegacySearchResponse(IPTSearchFactory factory,
                                IPTSQueryResponse response)
    {
	// The factory is kept for lookups made on each call: every per-result getter asks it for the
	// field descriptor of the portal, collab or content collection when it is called, instead of
	// holding the descriptors.
	_factory = factory;
        _response = response;

        // The returned count, not the total match count, sizes the rank array: a query that
        // matched 500 documents but returned 20 gives an array of 20, indexed by ranks 0 to 19.
        int numDocs = _response.getReturnedCount();
        // With a count of zero or less the array stays null, so findResultByRank rejects every
        // rank and all per-result getters fail, while the count, group and spelling getters still
        // work from the response.
        if (numDocs > 0)
        {
            // We need to construct a reference array
            _results = new IPTSResult[ numDocs ];
            // The enumerator is drained once, here; later per-result calls read the array and
            // never walk the response's results again.
            IXPEnumerator results = _response.getResults();

            int j = 0;
            // MoveNext is called before each GetCurrent because the enumerator starts before its
            // first item; j counts the results copied so far and is the next free slot.
            while (results.MoveNext())
            {
                // Make sure we're not overflowing
                if (j >= numDocs)
                {
                    // Reached only when the enumerator yields more items than getReturnedCount
                    // reported, for example a sixth item when the count was 5; storing it would
                    // run past the array, so construction is refused with this message instead.
                    ThrowException("Number of results returned by " +
                                   "getResults() and getReturnedCount() " +
                                   "are inconsistent", 
                                   -2147467259);
                }
                // The cast requires every item from getResults to be an IPTSResult; any other type
                // raises ClassCastException from the constructor, which has no catch block to log
                // or wrap it.
                _results[j] = (IPTSResult) results.GetCurrent();
                j++;
            }
        }
        else
            _results = null;
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#Clear()
     */
    public void Clear()
    {
        try
        {
            // The rank array is dropped first, so per-result getters reject every rank from here
            // on, even if the response's own clear() below fails.
            _results = null;
            // The response is cleared while the reference is still held; after the next line there
            // would be nothing left to call clear() on.
            _response.clear();
            // From here on, every getter that reads _response fails with a NullPointerException
            // that its catch logs and wraps, and a second Clear fails the same way, so Clear has
            // to be the last call made on this object.
            _response = null;
        }
        catch (Exception exc)
        {
            // Every catch in this class builds the description the same way: the legacy method
            // name with the PTSearchResponse prefix, followed by each argument as a name and value
            // pair, so the log entry identifies the exact call that failed.
            String s = Global.DescribeFuncForError(exc, new Object[]{ "PTSearchResponse.Clear" });
            logger.Warn(exc, s);
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetResultsReturned()
     */
    public int GetResultsReturned()
    {
        try
        {
            // Read from the response on each call; when the constructor succeeded it equals the
            // array length, so valid ranks for the per-result getters run from 0 to this value
            // minus 1.
            return _response.getReturnedCount();
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError(exc, 
                                            new Object[]{ "PTSearchResponse.GetResultsReturned" });
            logger.Warn(exc, s);
            throw XPException.GetInstance(s, exc);
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetSkipped()
     */
    public int GetSkipped()
    {
        try
        {
            // Converts the response's first-result index into a count of skipped results by
            // subtracting one: an index of 1 gives 0 skipped, and an index of 21 gives 20.
            return _response.getFirstResultIndex() - 1;
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError(exc, new Object[]{ "PTSearchResponse.GetSkipped" });
            logger.Warn(exc, s);
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetTotalMatches()
     */
    public int GetTotalMatches()
    {
        try
        {
            // Taken from getTotalCount, separately from the returned count that sizes the rank
            // array, so it may differ from GetResultsReturned.
            return _response.getTotalCount();
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetTotalMatches" } );
            logger.Warn(exc, s);
            throw XPException.GetInstance(s, exc);
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetWarning()
     */
    public int GetWarning()
    {
        try
        {
            // The checks run in a fixed order and only the first true condition is reported: a
            // timeout gives 1, incomplete wildcard expansion gives 2, a partial query gives 3, and
            // none of these gives 0. A response that both timed out and had incomplete wildcard
            // expansion reports only 1.
            if (_response.queryTimedOut())
                return 1;
            else if (_response.wildcardExpansionIncomplete())
                return 2;
            else if (_response.queryIsPartial())
                return 3;
            else
                return 0;
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError(exc, new Object[]{ "PTSearchResponse.GetWarning" });
            logger.Warn(exc, s);
            throw XPException.GetInstance(s, exc);
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetNumMisspelledTokens()
     */
    public int GetNumMisspelledTokens()
    {
        try
        {
            // Each spelling correction stands for one misspelled token; a null array from the
            // response counts as zero misspellings instead of raising an error.
            IPTSSpellingCorrection[] sc = _response.getSpellingCorrections();
            if (null != sc)
                return sc.length;
            else
                return 0;
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError(exc, new Object[]{ "PTSearchResponse.GetNumMisspelledTokens" });
            logger.Warn(exc, s);
            throw XPException.GetInstance(s, exc);
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetMisspelledToken(int)
     */
    public String GetMisspelledToken(int nIndex)
    {
        try
        {
            // The spelling array is fetched again on every call, and a null array fails the range
            // check for every index; valid indexes run from 0 to GetNumMisspelledTokens minus 1.
            IPTSSpellingCorrection[] sc = _response.getSpellingCorrections();
            if (null == sc || nIndex < 0 || nIndex >= sc.length)
                ThrowException("Misspelling index out of range.", -2147024809);
            return sc[nIndex].getOriginalToken();
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError(exc, 
                                            new Object[]{ "PTSearchResponse.GetMisspelledToken",
                                            "nIndex", 
                                            new Integer(nIndex) });
            logger.Warn(exc, s);
            throw XPException.GetInstance(s, exc);
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetNumCorrections(int)
     */
    public int GetNumCorrections(int nIndex)
    {
        try
        {
            IPTSSpellingCorrection[] sc = _response.getSpellingCorrections();
            if (null == sc || nIndex < 0 || nIndex >= sc.length)
                ThrowException("Misspelling index out of range.", -2147024809);
            // Counts the suggested replacements for one misspelled token: a misspelling with
            // corrections {"there", "their"} gives 2.
            return sc[nIndex].getCorrectedTokens().length;
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetNumCorrections",
                                             "nIndex", 
                                             new Integer(nIndex) } );
            logger.Warn( exc, s );
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetCorrectedToken(int, int)
     */
    public String GetCorrectedToken(int nMisspellingIndex, 
                                    int nCorrectionIndex)
    {
        try
        {
            IPTSSpellingCorrection[] sc = _response.getSpellingCorrections();
            // The misspelling index is checked first so that the second check can safely read
            // sc[nMisspellingIndex]; in the other order a null or short array would be indexed
            // before it was validated.
            if (null == sc || nMisspellingIndex < 0 || 
                nMisspellingIndex >= sc.length)
                ThrowException("Misspelling index out of range.", -2147024809);
            if (nCorrectionIndex < 0 || nCorrectionIndex >= 
                sc[nMisspellingIndex].getCorrectedTokens().length)
                ThrowException("Correction index out of range.", -2147024809);
            // With corrections {"there", "their"} at misspelling index 0, a correction index of 1
            // returns "their" and an index of 2 fails the range check above.
            return sc[nMisspellingIndex].getCorrectedTokens()[nCorrectionIndex];
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetCorrectedToken",
                                             "nMisspellingIndex", 
                                             new Integer(nMisspellingIndex),
                                             "nCorrectionIndex",
                                             new Integer(nCorrectionIndex) } );
            logger.Warn( exc, s );
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetCorrectionFrequency(int, int)
     */
    public int GetCorrectionFrequency(int nMisspellingIndex, 
                                      int nCorrectionIndex)
    {
        try
        {
            IPTSSpellingCorrection[] sc = _response.getSpellingCorrections();
            if (null == sc || nMisspellingIndex < 0 || 
                nMisspellingIndex >= sc.length)
                ThrowException("Misspelling index out of range.", -2147024809);
            // The correction index is bounded by getCorrectedTokens, not getCorrectionFrequencies,
            // so the code relies on both arrays having the same length for each misspelling; the
            // frequency at position k goes with the token at position k from GetCorrectedToken.
            if (nCorrectionIndex < 0 || nCorrectionIndex >= 
                sc[nMisspellingIndex].getCorrectedTokens().length)
                ThrowException("Correction index out of range.", -2147024809);
            return sc[nMisspellingIndex].getCorrectionFrequencies()[nCorrectionIndex];
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetCorrectionFrequency",
                                             "nMisspellingIndex", 
                                             new Integer(nMisspellingIndex),
                                             "nCorrectionIndex",
                                             new Integer(nCorrectionIndex) } );
            logger.Warn( exc, s );
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetNumGroups()
     */
    public int GetNumGroups()
    {
        try
        {
            // The all-others group is reported separately, through getAllOthersGroup, and is not
            // counted here; a null group array counts as zero groups.
            IPTSGroupInfo[] analysisGroups = _response.getGroups();
            if (null != analysisGroups)
                return analysisGroups.length;
            else
                return 0;
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError(exc, new Object[]{ "PTSearchResponse.GetNumGroups" });
            logger.Warn(exc, s);
            throw XPException.GetInstance(s, exc);
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetGroupLabel(int)
     */
    public String GetGroupLabel(int nGroupIndex)
    {
        try
        {
            IPTSGroupInfo[] analysisGroups = _response.getGroups();
            // The guard compares nGroupIndex with the array length: with three groups, index 3 or
            // above is rejected, and a null group array rejects every index.
            if (null == analysisGroups || analysisGroups.length <= nGroupIndex)
                ThrowException("invalid group index for analysis groups", 
                               -2147024809);
            return analysisGroups[ nGroupIndex ].getGroupLabel();
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError(exc, 
                                            new Object[]{ "PTSearchResponse.GetGroupLabel",
                                            "nGroupIndex", 
                                            new Integer( nGroupIndex ) });
            logger.Warn( exc, s );
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetTotalResultsNotInAnyGroup()
     */
    public Object GetTotalResultsNotInAnyGroup()
    {
        try
        {
            // With no all-others group the count is the string "0", matching the String that
            // getTotalCountInGroup returns in GetTotalResultsInGroup, so both paths return a
            // string inside the Object.
            IPTSGroupInfo allOthersGroup =  _response.getAllOthersGroup();
            if (null == allOthersGroup)
                return "0";
            else
                return allOthersGroup.getTotalCountInGroup();
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetTotalResultsNotInAnyGroup" } );
            logger.Warn( exc, s );
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetTotalResultsInGroup(int)
     */
    public String GetTotalResultsInGroup(int nGroupIndex)
    {
        try
        {
            IPTSGroupInfo[] analysisGroups = _response.getGroups();
            if (null == analysisGroups || analysisGroups.length <= nGroupIndex)
                ThrowException("invalid group index for analysis groups", 
                               -2147024809);
            // The group total is returned as a string, while the returned-in-group count from
            // GetReturnedResultsInGroup is an int.
            return analysisGroups[nGroupIndex].getTotalCountInGroup();
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetTotalResultsInGroup",
                                             "nGroupIndex",
                                             new Integer( nGroupIndex ) });
            logger.Warn( exc, s );
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetReturnedResultsInGroup(int)
     */
    public int GetReturnedResultsInGroup(int nGroupIndex)
    {
        try
        {
            IPTSGroupInfo[] analysisGroups = _response.getGroups();
            if (null == analysisGroups || analysisGroups.length <= nGroupIndex)
                ThrowException("invalid group index for analysis groups", 
                               -2147024809);
            // Counts only the group's results present in this response; GetRank uses the same
            // value as its upper bound for nRowWithinGroup.
            return analysisGroups[nGroupIndex].getReturnedCountInGroup();
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetReturnedResultsInGroup",
                                             "nGroupIndex", 
                                             new Integer(nGroupIndex) } );
            logger.Warn( exc, s);
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetQueryForGroup(int)
     */
    public IPTSearchQuery GetQueryForGroup(int nGroupIndex)
    {
        try
        {
            IPTSGroupInfo[] analysisGroups = _response.getGroups();
            if (null == analysisGroups || analysisGroups.length <= nGroupIndex)
                ThrowException("invalid group index for analysis groups", 
                               -2147024809);
            // The group's query is wrapped in QueryWrapper so that callers of the legacy API
            // receive an IPTSearchQuery and not the search service's own query type.
            return new QueryWrapper( analysisGroups[nGroupIndex].getGroupQuery() );
        }
        catch (Exception exc)
        {
            String s =
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetQueryForGroup",
                                             "nGroupIndex",
                                             new Integer( nGroupIndex ) } );
            logger.Warn( exc, s);
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetRank(int, int)
     */
    public int GetRank(int nGroup, int nRowWithinGroup)
    {
        try
        {
            IPTSGroupInfo[] analysisGroups = _response.getGroups();
            if (null == analysisGroups || analysisGroups.length <= nGroup)
                ThrowException("invalid group index for analysis groups", 
                               -2147024809);

            // Rows address only the results present in this response: if the group returned 4
            // results, rows 0 to 3 are accepted and row 4 is rejected.
            if ( nRowWithinGroup < 0 ||
                 nRowWithinGroup >= analysisGroups[nGroup].getReturnedCountInGroup() )
                ThrowException("Invalid index of result within group", 
                               -2147024809);

            // The group's results are exposed only as an enumerator, so reaching a row means
            // stepping forward from the start; each call begins a new enumeration and takes time
            // proportional to the row.
            IXPEnumerator e = analysisGroups[nGroup].getResultsInGroup();
            // MoveNext runs row plus one times because the enumerator starts before the first
            // item: row 0 moves once and lands on the first result, and row 2 moves three times
            // and lands on the third.
            for (int j = 0; j <= nRowWithinGroup; j++)
                e.MoveNext();

            IPTSResult r = (IPTSResult) e.GetCurrent();
            // The value returned is the rank the result itself reports through getRank, not the
            // row index that was passed in.
            return r.getRank();
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetRank",
                                             "nGroup", 
                                             new Integer(nGroup),
                                             "nRowWithinGroup", 
                                             new Integer(nRowWithinGroup) });
            logger.Warn( exc, s);
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetRankForUncategorizedDoc(int)
     */
    public int GetRankForUncategorizedDoc(int nRankWithinAllOthers)
    {
        try
        {
            IPTSGroupInfo allOthersGroup =  _response.getAllOthersGroup();
            if (null == allOthersGroup)
            {
                // Without an all-others group there is no uncategorized row to look up, so every
                // index is rejected; GetReturnedResultsNotInAnyGroup reports 0 in the same case.
                ThrowException("no uncategorized results", -2147024809);
            }

            if ( nRankWithinAllOthers < 0 ||
                 nRankWithinAllOthers >= allOthersGroup.getReturnedCountInGroup() )
                ThrowException( "invalid row within uncategorized group", 
                                -2147024809);

            IXPEnumerator e = allOthersGroup.getResultsInGroup();
            // Uses the same row-plus-one stepping as GetRank: index 0 lands on the first
            // uncategorized result, and the range check above keeps the loop within the returned
            // count.
            for (int j = 0; j <= nRankWithinAllOthers; j++)
                e.MoveNext(); // if it's not there, top-level error handler will bail

            IPTSResult r = (IPTSResult) e.GetCurrent();
            return r.getRank();
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetRankForUncategorizedDoc",
                                             "nRankWithinAllOthers", 
                                             new Integer(nRankWithinAllOthers) });
            logger.Warn( exc, s);
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetReturnedResultsNotInAnyGroup()
     */
    public int GetReturnedResultsNotInAnyGroup()
    {
        try
        {
            IPTSGroupInfo allOthersGroup =  _response.getAllOthersGroup();
            // A missing all-others group is reported as zero returned results, the int counterpart
            // of the "0" string returned by GetTotalResultsNotInAnyGroup.
            if (null == allOthersGroup)
                return 0;
            else
                return allOthersGroup.getReturnedCountInGroup();
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetReturnedResultsNotInAnyGroup" });
            logger.Warn( exc, s );
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetQueryForAllOthers()
     */
    public IPTSearchQuery GetQueryForAllOthers()
    {
        try
        {
            IPTSGroupInfo allOthersGroup =  _response.getAllOthersGroup();
            // Unlike the count getters, which report zero, a missing all-others group is an error
            // here because there is no query to wrap.
            if (null == allOthersGroup)
                ThrowException("no all-others group for this response", 
                               -2147024809);
            return new QueryWrapper( allOthersGroup.getGroupQuery() );
        }
        catch (Exception exc)
        {
            String s =
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetQueryForAllOthers" });
            logger.Warn( exc, s);
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * Returns null for fields that are not stored with the result.
     *
     * @see com.lansadex.server.search.IPTSearchResponse#GetFieldsAsObject(int, int)
     */
    public Object GetFieldsAsObject(int nRank, int nPropertyID)
    {
        try
        {
            // The rank is validated before any property branch runs, so an invalid rank fails the
            // same way whatever the property ID is.
            IPTSResult r = findResultByRank(nRank);

            // Property IDs 3 and 4 select the created and last-modified fields, 56 selects the
            // class ID, and every other ID is handed to Property for mapping; each branch has its
            // own rule for a missing value.
            if ( 3 == nPropertyID ||
                 4 == nPropertyID )
            {
                // Date fields are stored as doubles.
                IPTSField field = null;
                if ( 3 == nPropertyID )
                    field = _factory.PortalCollection().Created();
                else
                    field = _factory.PortalCollection().LastModified();

                double dVal = 0;
                try
                {
                    // Returns the stored value boxed as a Double, or null when the result has no
                    // value for the field; the initial 0 is never returned because the missing
                    // case leaves through the catch.
                    dVal = r.getFieldAsDouble( field );
                }
                catch ( PTSNoFieldValueException e )
                {
                    return null;
                }
                
                return new Double( dVal );
            }
            else if ( 56 == nPropertyID )
            {
                // The class ID is stored as a string and returned as an integer.
                IPTSField field = _factory.PortalCollection().ClassID();
                String sVal = null;

                try
                {
                    sVal = r.getFieldAsString( field );
                }
                catch ( PTSNoFieldValueException e )
                {
                    sVal = null;
                }

                // A missing field and a null string both end here as -1. Example: a stored "42"
                // gives 42, while "abc" and a missing field both give -1, so the caller cannot
                // tell them apart.
                if ( null == sVal )
                    return new Integer( -1 );
                
                // Values that can't be parsed yield -1.
                int iVal = -1;
                try
                {
                    // Any exception from XPConvert.ToInteger is treated as a value that is not a
                    // number.
                    iVal = XPConvert.ToInteger( sVal );
                }
                catch ( Exception e )
                {
                    // Not a number.
                    iVal = -1;
                }
                
                return new Integer( iVal );
            }
            else
            {
                // Map the legacy property ID to its field.
                Object oVal = null;
                
                try
                {
                    // A field that getFieldExists reports as absent leaves oVal null without being
                    // read, and a field that exists but has no value raises
                    // PTSNoFieldValueException, which also returns null; GetFieldsAsInt and
                    // GetFieldsAsDouble turn that null into 0. Other exceptions, such as one from
                    // Property for an unmapped ID, reach the outer catch.
                    IPTSField field = _factory.PortalCollection().Property( nPropertyID );
                    
                    if ( r.getFieldExists( field ) )
                        oVal = r.getFieldAsObject( field );
                }
                catch ( PTSNoFieldValueException e )
                {
                    return null;
                }

                return oVal;
            }

        }
        catch (Exception exc)
        {
            String s =
                Global.DescribeFuncForError( exc,
                                             new Object[]{ "PTSearchResponse.GetFieldsAsObject",
                                             "nRank", new Integer( nRank ),
                                             "nPropertyID", new Integer( nPropertyID ) });
            logger.Warn( exc, s);
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetFieldsAsInt(int, int)
     */
    public int GetFieldsAsInt(int nRank, int nPropertyID)
    {
        try
        {
            // A missing value (null) becomes 0; any other object goes through
            // Global.GetAPIMethodValueAsInt, so the Double dates from IDs 3 and 4 and the Integer
            // class ID from 56 share that conversion.
            Object objField = this.GetFieldsAsObject(nRank, nPropertyID); 
            if (objField == null)
                return 0;
            else 
                return Global.GetAPIMethodValueAsInt(objField);
        }
        catch (Exception exc)
        {
            String s =
                Global.DescribeFuncForError(exc, 
                                            new Object[]{ "PTSearchResponse.GetFieldsAsInt",
                                            "nRank", new Integer(nRank),
                                            "nPropertyID", new Integer(nPropertyID) });
            logger.Warn(exc, s);
            throw XPException.GetInstance(s, exc);
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetFieldsAsDouble(int, int)
     */
    public double GetFieldsAsDouble(int nRank, int nPropertyID)
    {
        try
        {
            // Same rule as GetFieldsAsInt: a null value becomes 0.0 and any other object goes
            // through the common double conversion.
            Object objField = this.GetFieldsAsObject(nRank, nPropertyID); 
            if (objField == null)
                return 0d;
            else 
                return Global.GetAPIMethodValueAsDouble(objField);
        }
        catch (Exception exc)
        {
            String s =
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetFieldsAsDouble",
                                             "nRank", new Integer(nRank),
                                             "nPropertyID", new Integer(nPropertyID) });
            logger.Warn( exc, s);
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetFieldsAsString(int, int)
     */
    public String GetFieldsAsString(int nRank, int nPropertyID)
    {
        try
        {
            // Unlike the int and double variants, a null value is not replaced here; it is passed
            // straight to the string conversion helper.
            return Global.GetAPIMethodValueAsString( GetFieldsAsObject( nRank, nPropertyID )); 
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetFieldsAsString",
                                             "nRank", new Integer(nRank),
                                             "nPropertyID", new Integer(nPropertyID) });
            logger.Warn( exc, s);
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetFieldsAsXPDateTime(int, int)
     */
    public XPDateTime GetFieldsAsXPDateTime(int nRank, int nPropertyID)
    {
        try
        {
            return Global.GetAPIMethodValueAsXPDateTime( this.GetFieldsAsObject( nRank, nPropertyID )); 
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetFieldsAsXPDateTime",
                                             "nRank", new Integer(nRank),
                                             "nPropertyID", new Integer(nPropertyID) });
            logger.Warn( exc, s);
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetKWICFieldsAsObject(int, int)
     */
    public Object GetKWICFieldsAsObject(int nRank, int nPropertyID)
    {
        try
        {
            // Only the excerpt field is read; nPropertyID plays no part except in the error
            // description, so every property ID returns the same highlighted excerpt.
            IPTSResult r = findResultByRank(nRank);

            // Get the excerpt.  It will look like
            // <excerpt><keyword>k-1-1</keyword> t-1-2 ... t-1-3 ... <keyword>k-1-2</keyword> t-1-4 ...</excerpt><excerpt><keyword>k-2-1</keyword> t-2-2 ...</excerpt>
            String excerpt = r.getFieldAsString( _factory.PortalCollection().Excerpt() );

            // Keywords are wrapped in "<span class="listHiliteText"> ... </span>",
            // excerpt boundaries become " ... ".

            final String KWIC_START_TAG = "<span class=\"listHiliteText\">";
            final String KWIC_END_TAG = "</span>";
            final String THREE_DOTS = " ... ";

            // Each pass rewrites the whole string; once a pass sees a null or empty string, every
            // later pass returns null, and the check below turns that into an empty string.
            excerpt = replaceTokens( excerpt, "<keyword>", KWIC_START_TAG );
            excerpt = replaceTokens( excerpt, "</keyword>", KWIC_END_TAG );
            // The combined boundary must be replaced before the separate end and start tags, or
            // each join between two excerpts would become two separators. Example:
            // "<excerpt>A</excerpt><excerpt>B</excerpt>" becomes "<excerpt>A ... B</excerpt>",
            // then "<excerpt>A ... B ... ", then " ... A ... B ... ".
            excerpt = replaceTokens( excerpt, "</excerpt><excerpt>", THREE_DOTS );
            excerpt = replaceTokens( excerpt, "</excerpt>", THREE_DOTS );
            excerpt = replaceTokens( excerpt, "<excerpt>", THREE_DOTS );

            // A null or empty excerpt comes back as "" and not null, so whenever this method
            // returns, the Object holds a String.
            if ( null != excerpt )
                return excerpt;
            else
                return "";
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetKWICFieldsAsObject",
                                             "nRank", new Integer(nRank),
                                             "nPropertyID", new Integer(nPropertyID) });
            logger.Warn( exc, s );
            throw XPException.GetInstance( s, exc );
        }
    }


    /**
     * Replaces all occurrences of "before" with "after" in the string "source".
     * 
     * @param source
     * @param before
     * @param after
     * @return the new string with replacements, or null if source is null or empty
     */
    private String replaceTokens( String source, String before, String after )
    {
        // An empty source gives null, not an empty string; the caller chains several calls and
        // depends on that null carrying through to its final check.
        if ( null == source || 0 == source.length() )
            return null;

        // Twice the source length is only the starting capacity; it leaves room for replacements
        // longer than the tokens they replace, as when "<keyword>" becomes the span tag.
        XPStringBuilder sb = new XPStringBuilder( source.length() * 2 );

        // Each round appends the text before the match and then the replacement, cuts the consumed
        // part off source, and searches the remainder, so inserted text is never searched again.
        // Example: replacing "<keyword>" with "X" in "a<keyword>b" appends "a" and "X", leaves
        // "b", finds no further match, and appends "b" to give "aXb".
        int p = XPStringUtility.IndexOf( source, before );
        while ( -1 != p )
        {
            sb.Append( XPStringUtility.Substring( source, 0, p ));
            sb.Append( after );
            source = XPStringUtility.Substring( source, p + before.length() );
            // When the match sits at the very end, the remainder is empty and the loop stops
            // without searching an empty string.
            if ( null != source && source.length() > 0 )
                p = XPStringUtility.IndexOf( source, before );
            else
                p = -1;
        }

        // Appends the unmatched tail, or the whole source when nothing matched; an empty tail adds
        // nothing.
        if ( null != source && source.length() > 0 )
            sb.Append( source );

        return sb.ToString();
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetKWICFieldsAsInt(int, int)
     */
    public int GetKWICFieldsAsInt(int nRank, int nPropertyID)
    {
        // KWIC values are offered only as the highlighted excerpt string, through
        // GetKWICFieldsAsObject and GetKWICFieldsAsString; this accessor rejects every call
        // through ThrowException, whatever the rank and property.
        try
        {
            // Only string KWIC values are supported.
            ThrowException("GetKWICFieldsAsInt not supported.", 
                           -2147024809);
            return 0;
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetKWICFieldsAsInt",
                                             "nRank", new Integer(nRank),
                                             "nPropertyID", new Integer(nPropertyID) });
            logger.Warn( exc, s );
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetKWICFieldsAsDouble(int, int)
     */
    public double GetKWICFieldsAsDouble(int nRank, int nPropertyID)
    {
        // Rejects every call through ThrowException, as GetKWICFieldsAsInt does.
        try
        {
            // Only string KWIC values are supported.
            ThrowException("GetKWICFieldsAsDouble not supported.", 
                           -2147024809);
            return 0;
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetKWICFieldsAsDouble",
                                             "nRank", new Integer(nRank),
                                             "nPropertyID", new Integer(nPropertyID) });
            logger.Warn( exc, s );
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetKWICFieldsAsString(int, int)
     */
    public String GetKWICFieldsAsString(int nRank, int nPropertyID)
    {
        try
        {
            // Passes the highlighted excerpt from GetKWICFieldsAsObject, including its "" for a
            // missing excerpt, through the common string conversion.
            return Global.GetAPIMethodValueAsString( GetKWICFieldsAsObject( nRank, nPropertyID )); 
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetKWICFieldsAsString",
                                             "nRank", new Integer(nRank),
                                             "nPropertyID", new Integer(nPropertyID) });
            logger.Warn( exc, s );
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetKWICFieldsAsXPDateTime(int, int)
     */
    public XPDateTime GetKWICFieldsAsXPDateTime(int nRank, int nPropertyID)
    {
        // Rejects every call through ThrowException, as the other non-string KWIC accessors do.
        try
        {
            // Only string KWIC values are supported.
            ThrowException("GetKWICFieldsAsXPDateTime not supported.", 
                           -2147024809);
            return null;
        }
        catch (Exception exc)
        {
            String s =
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetKWICFieldsAsXPDateTime",
                                             "nRank", new Integer(nRank),
                                             "nPropertyID", new Integer(nPropertyID) });
            logger.Warn( exc, s );
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetResultPath(int)
     */
    public String GetResultPath(int nRank)
    {
        try
        {
            
            IPTSResult r = findResultByRank(nRank);

            // A result without a folder path gives an empty string instead of an error.
            return getFieldAsStringOrEmptyString( r, _factory.PortalCollection().FolderPath() );
        }
        catch (Exception exc)
        {
            String s =
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetResultPath",
                                             "nRank", new Integer( nRank ) });
            logger.Warn( exc, s);
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetResultApp(int)
     */
    public String GetResultApp(int nRank)
    {
        try
        {
            IPTSResult r = findResultByRank(nRank);

            // Read with the empty-string fallback, so a result without an application falls into
            // the final branch like any unrecognized one; only the three known application
            // identifiers map to PTPORTAL, PTCOLLAB and PTCONTENT, and the match is exact and
            // case-sensitive.
            String app = getFieldAsStringOrEmptyString( r, _factory.PortalCollection().Application() );

            if ( app.equals( "com.lansadex.portal" ))
                return "PTPORTAL";
            else if ( app.equals( "com.lansadex.collab" ))
                return "PTCOLLAB";
            else if ( app.equals( "com.lansadex.content" ))
                return "PTCONTENT";
            else
                return "";
        }
        catch (Exception exc)
        {
            String s = Global.DescribeFuncForError( exc,
                                                    new Object[]{ "PTSearchResponse.GetResultApp",
                                                    "nRank", 
                                                    new Integer( nRank ) } );
            logger.Warn( exc, s);
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetResultSubType(int)
     */
    public String GetResultSubType(int nRank)
    {
        try
        {
            IPTSResult r = findResultByRank(nRank);

            // The application is read here without the empty-string fallback, so a result without
            // one fails through the catch instead of returning "". Only portal results report a
            // subtype, taken from the categorizable object type field; results from every other
            // application give "".
            String app = r.getFieldAsString( _factory.PortalCollection().Application() );

            if ( !app.equals( "com.lansadex.portal" ))
                return "";

            return getFieldAsStringOrEmptyString( r, _factory.PortalCollection().CategorizableObjectType() );
        }
        catch (Exception exc)
        {
            String s = Global.DescribeFuncForError( exc,
                                                    new Object[]{ "PTSearchResponse.GetResultSubType",
                                                    "nRank", 
                                                    new Integer( nRank ) } );
            logger.Warn( exc, s );
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetResultAbsType(int)
     */
    public String GetResultAbsType(int nRank)
    {
        try
        {
            IPTSResult r = findResultByRank(nRank);

            // The abstract type is read from a field that LegacySearchRequest defines, not from
            // one of the factory's collections.
            return getFieldAsStringOrEmptyString( r, LegacySearchRequest.LEGACY_ABSTRACT_TYPE_FIELD );
        }
        catch (Exception exc)
        {
            String s =
                Global.DescribeFuncForError( exc,
                                             new Object[]{ "PTSearchResponse.GetResultAbsType",
                                             "nRank", 
                                             new Integer( nRank ) } );
            logger.Warn( exc, s);
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetResultSize(int)
     */
    public int GetResultSize(int nRank)
    {
        // Result size is not available.
        return -1;
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetResultACL(int)
     */
    public String GetResultACL(int nRank)
    {
        try
        {
            IPTSResult r = findResultByRank(nRank);
            
            // As in GetResultSubType, the application value must be present. Collab results take
            // the collab collection's ACL field; every other application, including an
            // unrecognized one, uses the portal read ACL.
            String app = r.getFieldAsString( _factory.PortalCollection().Application() );

            if ( app.equals( "com.lansadex.collab" ))
                return getFieldAsStringOrEmptyString( r, _factory.CollabCollection().ACL() );
            else 
                return getFieldAsStringOrEmptyString( r, _factory.PortalCollection().ReadACL() );
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError( exc,
                                             new Object[]{ "PTSearchResponse.GetResultACL",
                                             "nRank", 
                                             new Integer( nRank ) } );
            logger.Warn( exc, s);
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetResultFolderACL(int)
     */
    public String GetResultFolderACL(int nRank)
    {
        try
        {
            IPTSResult r = findResultByRank(nRank);

            // A result without a folder ACL gives an empty string.
            return getFieldAsStringOrEmptyString( r, _factory.PortalCollection().FolderACL() );            
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError( exc,
                                             new Object[]{ "PTSearchResponse.GetResultFolderACL",
                                             "nRank", 
                                             new Integer( nRank ) } );
            logger.Warn( exc, s);
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetResultInternalField(int, int)
     */
    public String GetResultInternalField(int nRank, int nInternalFieldID)
    {
        try
        {
            // return an empty string if the field doesn't exist
            String s = null;
            IPTSResult r = findResultByRank(nRank);

            // IDs 1 to 14 each select one field from the portal, collab or content collection, or
            // the best-bet key that LegacySearchRequest defines; a missing value gives "". Any
            // other ID is reported as unknown with a code different from the range errors used
            // elsewhere in this class.
            switch( nInternalFieldID )
            {
                case 1:
                    s = getFieldAsStringOrEmptyString( r, _factory.PortalCollection().ParentFolderIDs() );
                    break;
                case 2:
                    s = getFieldAsStringOrEmptyString( r, _factory.PortalCollection().PortletType() );                    
                    break;
                case 3:
                    s = getFieldAsStringOrEmptyString( r, _factory.PortalCollection().PortletAlignment() );                    
                    break;
                case 4:
                    s = getFieldAsStringOrEmptyString( r, LegacySearchRequest.LEGACY_BESTBETKEY_FIELD );
                    break;
                case 5:
                    s = getFieldAsStringOrEmptyString( r, _factory.CollabCollection().PropertiesURLSuffix() );
                    break;
                case 6:
                    s = getFieldAsStringOrEmptyString( r, _factory.CollabCollection().ParentProjectURLSuffix() );
                    break;
                case 7:
                    s = getFieldAsStringOrEmptyString( r, _factory.CollabCollection().IconAltTextID() );
                    break;
                case 8:
                    s = getFieldAsStringOrEmptyString( r, _factory.ContentCollection().LastPublishedUser() );
                    break;
                case 9:
                    s = getFieldAsStringOrEmptyString( r, _factory.ContentCollection().PortletIDs() );
                    break;
                case 10:
                    s = getFieldAsStringOrEmptyString( r, _factory.CollabCollection().PortletOrWSID() );
                    break;
                case 11:
                    s = getFieldAsStringOrEmptyString( r, _factory.CollabCollection().URLPrefix() );
                    break;
                case 12:
                    s = getFieldAsStringOrEmptyString( r, _factory.PortalCollection().PortletUserInterfaces() );
                    break;
                case 13:
                    s = getFieldAsStringOrEmptyString( r, _factory.CollabCollection().ParentProjectName() );
                    break;
                case 14:
                    s = getFieldAsStringOrEmptyString( r, _factory.ContentCollection().WebServiceID() );
                    break;
                default:
                    ThrowException("Unknown internal field ID", -2147204351);
                    break;
            }

            return s;
        }
        catch (Exception exc)
        {
            String s = 
                Global.DescribeFuncForError(exc, 
                                            new Object[]{ "PTSearchResponse.GetResultInternalField",
                                            "nRank", new Integer(nRank),
                                            "nInternalFieldID",
                                            new Integer(nInternalFieldID) });
            logger.Warn(exc, s);
            throw XPException.GetInstance(s, exc);
        }
    }

    /**
     * @see com.lansadex.server.search.IPTSearchResponse#GetIsBestBet(int)
     */
    public boolean GetIsBestBet(int nRank)
    {
        try
        {
            IPTSResult r = findResultByRank(nRank);

            // No empty or false fallback is applied here; whatever getFieldAsBoolean raises for a
            // result without a best-bet value is logged and wrapped by the catch.
            return r.getFieldAsBoolean( _factory.PortalCollection().IsBestBet() );
            
        }
        catch (Exception exc)
        {
            String s =
                Global.DescribeFuncForError( exc, 
                                             new Object[]{ "PTSearchResponse.GetIsBestBet",
                                             "nRank", 
                                             new Integer( nRank ) } );
            logger.Warn( exc, s);
            throw XPException.GetInstance( s, exc );
        }
    }

    /**
     * Maps a zero-based rank onto the array filled by the constructor. Ranks run from 0 to the
     * returned count minus 1, and every rank is rejected when the response returned nothing or
     * after Clear has dropped the array. With 10 returned results, rank 9 is the last valid one
     * and rank 10 is rejected.
     */
    private IPTSResult findResultByRank( int rank )
    {
        if ( null == _results || rank < 0 || rank >= _results.length )
            ThrowException( "Invalid rank.", -2147024809 );

        return _results[ rank ];
    }

    /**
     * Reads a field as a string and turns both the no-value exception and a null value into an
     * empty string, which gives the legacy getters their "" for absent fields; any other exception
     * from getFieldAsString reaches the calling method's catch.
     */
    private String getFieldAsStringOrEmptyString( IPTSResult r, IPTSField f )
    {
        String s = null;
        
        try
        {
            s = r.getFieldAsString( f );
        }
        catch ( PTSNoFieldValueException e )
        {
            s = "";
        }

        if ( null == s )
            s = "";

        return s;
    }

}
