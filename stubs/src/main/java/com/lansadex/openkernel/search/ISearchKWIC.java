// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// one keyword-in-context excerpt.
package com.lansadex.openkernel.search;

public interface ISearchKWIC {
    void SetHighlightTags(String start, String end);
    ISearchContextWindow GetContextWindow();
    /** The query words found in the excerpt; excerpts with the same words share one array. */
    String[] GetTokens();
}
