// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// best-bet mappings to define or delete.
package com.lansadex.openkernel.search;

public interface ISearchMappingDocSet extends ISearchDocSet {
    ISearchBestBetDoc AddBestBetDoc(String trigger, String namespace, String language);
}
