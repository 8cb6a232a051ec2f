// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// one node of the cluster.
package com.lansadex.openkernel.search;

public interface ISearchNode {
    String GetAddress();
    String GetName();
    int GetPartition();
    int GetPort();
    int GetState();
    ISearchTransactionID GetDocsetTID();
    ISearchTransactionID GetLexiconTID();
}
