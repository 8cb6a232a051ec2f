// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// orders index transactions (the index commit generation here).
package com.lansadex.openkernel.search;

public interface ISearchTransactionID extends Comparable<ISearchTransactionID> {
}
