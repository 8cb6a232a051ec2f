package com.lansadex.server.search;

import com.lansadex.openfoundation.util.IXPEnumerator;

public interface IPTSQueryResponse
{

  /**
   * Mirrors the window requested through IPTSQueryRequest.setResultsCount.
   */
  int getFirstResultIndex();

  int getReturnedCount();

  /**
   * Counts all matches, not just this page, so it can exceed getReturnedCount, for example 250 in
   * total with 10 returned.
   */
  int getTotalCount();

  IPTSQuery getCompleteQuery();
    /**
     * @brief Checks to see if search timed out because it took too long to return all results.
     * @return True if a timeout occurred.
     */
  boolean queryTimedOut ();

    /**
     * @brief Returns a boolean indicating whether the query text was truncated because it was over the max length.
     * @return True if the query text was truncated because it was over the max length.
     */
   boolean queryIsPartial ();

    /**
     * @brief Checks to see if search result page is complete in the event of a 	wildcard expansion.
	 * @return True if the search result page may have excluded results due to wildcard expansion.
     */
    boolean wildcardExpansionIncomplete ();

    /**
     * @return Results
     */
    IXPEnumerator getResults();

    /** Returns an array of possible spelling corrections (where applicable)
     * @return An array
     */
     IPTSSpellingCorrection[] getSpellingCorrections();


    /** Returns an array of groups, indicating search results (counts only) for results grouped by a given field
     * @return An array
     */
     IPTSGroupInfo[] getGroups();

     /** Returns the AllOthers group
      * @return The group
      */
     IPTSGroupInfo getAllOthersGroup();

     /**
      * Clears the response, so read the results and counts needed before calling it.
      */
     void clear();
}
