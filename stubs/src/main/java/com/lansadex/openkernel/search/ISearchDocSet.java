// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// documents to index, or the hits of a query.
package com.lansadex.openkernel.search;

import com.lansadex.openfoundation.util.IXPEnumerator;

public interface ISearchDocSet {
    ISearchDoc Add(String id, String type);
    int Size();
    IXPEnumerator GetEnumerator();
    void Clear();
}
