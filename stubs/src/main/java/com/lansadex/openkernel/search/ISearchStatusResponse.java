// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// the status of the index.
package com.lansadex.openkernel.search;

public interface ISearchStatusResponse {
    String GetCurrentDirectory();
    String GetIndexDirectory();
    /** Seconds since the service started. */
    long GetUptime();
    long GetNumTotalDocuments();
    long GetNumLiveDocuments();
    long GetNumDeadDocuments();
    long GetNumStaticArchives();
    long GetNumDynamicArchives();
    long GetNumStaticDynamicMerges();
    long GetNumStaticStaticMerges();
    int GetTotalErrors();
    String[] GetErrorMessages();
    boolean GetReadOnlyFlag();
}
