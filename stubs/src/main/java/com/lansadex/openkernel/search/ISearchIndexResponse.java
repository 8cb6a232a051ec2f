// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// the outcome of an index request.
package com.lansadex.openkernel.search;

public interface ISearchIndexResponse {
    ISearchTransactionID GetTransactionID();
    int GetNumDocuments();
    String GetRequestType();
}
