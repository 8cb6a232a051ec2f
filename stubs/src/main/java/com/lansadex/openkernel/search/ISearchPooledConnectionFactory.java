// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// a connection factory for the servers added to it.
package com.lansadex.openkernel.search;

public interface ISearchPooledConnectionFactory extends ISearchConnectionFactory {
    void AddServer(String host, int port);
}
