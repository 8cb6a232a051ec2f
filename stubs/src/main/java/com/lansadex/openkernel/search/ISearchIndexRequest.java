// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// adds, updates, deletes or profiles doc sets.
package com.lansadex.openkernel.search;

public interface ISearchIndexRequest {
    void SetTimeToWaitUntilCompleted(int millis);
    ISearchIndexResponse Add(ISearchDocSet docs);
    ISearchIndexResponse Update(ISearchDocSet docs);
    ISearchIndexResponse UpdateAddAll(ISearchDocSet docs);
    ISearchIndexResponse Delete(ISearchDocSet docs);
    ISearchProfileResponse ProfileExisting(ISearchDocSet docs, ISearchProfileQuery queries);
}
