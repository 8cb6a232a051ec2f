// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// groups the hits of a query by the values of a field.
package com.lansadex.openkernel.search;

public interface ISearchGroupingAnalysis {
    /** true: group by the words of the field; false: by its whole value. */
    void SetAllowSearchTokens(boolean allow);
}
