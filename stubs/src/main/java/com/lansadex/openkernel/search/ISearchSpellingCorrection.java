// Stand-in for the maker's search client API (see impl.search.SearchService, which runs it in-process on Lucene):
// a query word that the index does not hold, with the words it was corrected to.
package com.lansadex.openkernel.search;

public interface ISearchSpellingCorrection {
    String GetOriginalToken();
    String[] GetCorrectedTokens();
    int[] GetCorrectionFrequencies();
}
