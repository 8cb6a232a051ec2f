// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// the queries that pending documents are profiled against, numbered from 0.
package com.lansadex.openkernel.search;

public interface ISearchProfileQuery {
    void AddClause(ISearchQuery clause);
}
