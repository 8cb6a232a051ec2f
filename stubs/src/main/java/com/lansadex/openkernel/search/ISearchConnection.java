// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// a connection to the (here in-process) search server.
package com.lansadex.openkernel.search;

public interface ISearchConnection {
    String GetHostName();
    int GetPort();
    void SetSoTimeout(int millis);
    void Close();
}
