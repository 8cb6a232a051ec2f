// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// an OR whose tagged clauses rank their hits first and tag them (ISearchDoc.GetTags).
package com.lansadex.openkernel.search;

public interface ISearchTaggedOrQuery extends ISearchQuery {
    void AddClause(ISearchQuery clause);
    void AddClause(ISearchQuery clause, String tag);
}
