// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// one group of a grouping analysis.
package com.lansadex.openkernel.search;

public interface ISearchAnalysisGroup {
    String GetLabel();
    String GetTotal();
    /** The query that finds the documents of this group. */
    ISearchQuery GetQuery();
}
