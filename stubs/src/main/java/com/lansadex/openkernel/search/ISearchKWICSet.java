// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// the keyword-in-context excerpts of one hit.
package com.lansadex.openkernel.search;

import com.lansadex.openfoundation.util.IXPEnumerator;

public interface ISearchKWICSet {
    /** ISearchKWIC items of the field, in text order (none: an empty enumerator). */
    IXPEnumerator GetKWICsForField(String field);
}
