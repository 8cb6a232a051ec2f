// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// a node of a query tree.
package com.lansadex.openkernel.search;

public interface ISearchQuery {
    void SetWeight(float weight);
    /** 3 = relevance ranking. */
    void SetScoringMethod(int method);
    void SetOrderBy(String numericField, boolean ascending);
    String GetQueryString();
}
