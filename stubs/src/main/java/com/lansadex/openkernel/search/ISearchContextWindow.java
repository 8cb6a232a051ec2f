// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// the text of a keyword-in-context excerpt.
package com.lansadex.openkernel.search;

public interface ISearchContextWindow {
    String GetContextString();
    /** true when two or more query words follow each other in the excerpt. */
    boolean ContainsPhrase();
}
