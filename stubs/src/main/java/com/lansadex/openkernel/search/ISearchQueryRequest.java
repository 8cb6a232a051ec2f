// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// runs one query and returns a page of its hits.
package com.lansadex.openkernel.search;

public interface ISearchQueryRequest {
    /** Names an alias that queries may use as a field; AddFieldAliasEntry lists its fields. */
    void SetFieldAlias(String alias);
    void AddFieldAliasEntry(String field, float weight);
    void AddResultField(String field);
    /** 1-based, inclusive bounds of the page of hits returned (default: all hits). */
    void SetResultLowerBound(int first);
    void SetResultUpperBound(int last);
    /** Seconds; 0 = no timeout. */
    void SetServerTimeout(int seconds);
    void ShowKWICs(int windowSize);
    void SetMaxTermsPerField(int maxKWICs);
    void AddLogInfo(String key, String value);
    void AddAnalysis(ISearchGroupingAnalysis analysis);
    void SetLexicographicalOrderBy(String field, String language, int numTokens, boolean ascending);
    ISearchQueryResponse Execute();
    void Free();
}
