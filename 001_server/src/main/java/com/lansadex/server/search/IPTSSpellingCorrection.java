package com.lansadex.server.search;

/**
 * Corrected tokens and frequencies run from most to least frequent, so index i of one pairs with
 * index i of the other.
 */
public interface IPTSSpellingCorrection {

    /**
     * @return Original token as it was in the query text
     */
    String getOriginalToken();

    /**
     * @return all correction tokens provided by the search server
     */
    String[] getCorrectedTokens();

    /**
     * @return the relative frequencies of the corrections most to least
     *          (Note that the most frequent suggestion is not necessarily an appropriate correction so
     *          be for selecting all corresponding corrected tokens if inferred relative frequency is not important in your application)
     */
    int[] getCorrectionFrequencies();

}
