// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// which profile queries matched which documents.
package com.lansadex.openkernel.search;

public interface ISearchProfileResponse {
    int GetTotal();
    boolean MatchedQuery(String id, String type, int queryID);
}
