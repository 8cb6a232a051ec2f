// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// search-box text; parse mode 0 = all words, 1 = any word, 2 = no operators.
package com.lansadex.openkernel.search;

public interface ISearchSearchBoxQuery extends ISearchQuery {
    int GetParseMode();
    void SetParseMode(int mode);
}
