// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// stores or removes best-bet mappings.
package com.lansadex.openkernel.search;

public interface ISearchMappingIndexRequest {
    void Define(ISearchMappingDocSet mappings);
    void Delete(ISearchMappingDocSet mappings);
}
