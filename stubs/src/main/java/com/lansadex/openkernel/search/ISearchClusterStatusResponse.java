// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// the status of the cluster; states are 0 Unavailable, 1 Partial, 2 Impaired, 3 Complete.
package com.lansadex.openkernel.search;

public interface ISearchClusterStatusResponse {
    String GetClusterHome();
    ISearchTransactionID GetClusterDocsetTID();
    ISearchTransactionID GetClusterLexiconTID();
    int GetClusterQueryState();
    int GetClusterIndexState();
    int GetNumNodes();
    int GetNumPartitions();
    long GetKbytesFree();
    long GetKbytesUsed();
    ISearchNode[] GetNodeInfo();
}
