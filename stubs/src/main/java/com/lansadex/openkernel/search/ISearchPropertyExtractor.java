// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// reads the document properties (title, author, dates ...) of a PDF or Office file.
package com.lansadex.openkernel.search;

public interface ISearchPropertyExtractor {
    void SetFilePath(String path);
    /** The properties found (may be none), or null when the file cannot be read. */
    OpenSearchFileProperty[] GetProperties();
}
