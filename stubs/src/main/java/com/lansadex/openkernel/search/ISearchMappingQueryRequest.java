// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// finds best-bet mappings.
package com.lansadex.openkernel.search;

public interface ISearchMappingQueryRequest {
    /** The mappings (ISearchBestBetDoc) of the namespace that have the target. */
    ISearchQueryResponse ListBestBetMappingsByTarget(String id, String type, String namespace);
    void Free();
}
