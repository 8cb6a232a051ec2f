// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// an AND or OR of clauses.
package com.lansadex.openkernel.search;

public interface ISearchBooleanQuery extends ISearchQuery {
    void AddClause(ISearchQuery clause);
}
