// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// the hits of a query request.
package com.lansadex.openkernel.search;

import com.lansadex.openfoundation.util.IXPEnumerator;

public interface ISearchQueryResponse {
    ISearchDocSet GetDocSet();
    int GetMatches();
    int GetFirst();
    long GetDuration();
    boolean QueryTimedOut();
    boolean QueryIsPartial();
    boolean MaxExpansionsExceeded();
    ISearchSpellingCorrection[] GetSpellingCorrections();
    ISearchKWICSet GetKWICSet(ISearchDoc doc);
    ISearchAnalysisGroup[] GetAnalysisResults(ISearchGroupingAnalysis analysis);
    int GetNumPrintedDocsInGroup(ISearchAnalysisGroup group);
    IXPEnumerator GetPrintedDocsInGroup(ISearchAnalysisGroup group);
    int GetNumPrintedDocsNotInAnyGroup();
    IXPEnumerator GetPrintedDocsNotInAnyGroup();
    String GetNumUncategorizedForAnalysis(ISearchGroupingAnalysis analysis);
    void Free();
}
