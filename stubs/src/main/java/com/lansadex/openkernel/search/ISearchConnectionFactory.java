// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// hands out connections to one server.
package com.lansadex.openkernel.search;

public interface ISearchConnectionFactory {
    ISearchConnection GetConnection();
}
