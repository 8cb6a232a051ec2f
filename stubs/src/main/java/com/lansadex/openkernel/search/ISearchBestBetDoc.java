// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// a best-bet mapping: a trigger and its rated targets.
package com.lansadex.openkernel.search;

public interface ISearchBestBetDoc {
    String GetKeyField();
    /** A higher rating ranks the target higher. */
    void AddBestBetTarget(String id, String type, int rating);
}
