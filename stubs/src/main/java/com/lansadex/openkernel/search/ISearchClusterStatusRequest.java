// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// asks for the status of the cluster (here: the one local index).
package com.lansadex.openkernel.search;

public interface ISearchClusterStatusRequest {
    ISearchClusterStatusResponse Execute();
}
