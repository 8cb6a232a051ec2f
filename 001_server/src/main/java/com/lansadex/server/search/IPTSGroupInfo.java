package com.lansadex.server.search;

import com.lansadex.openfoundation.util.IXPEnumerator;

/**
 * One group of grouped results. The total count comes back as a String while the returned count is
 * an int. The total can exceed the number of items getResultsInGroup yields.
 */
public interface IPTSGroupInfo {

	/**
	 * Returns the value of the grouping field for this group
	 * @return A label describing the group
	 */
	String getGroupLabel();

	/**
	 * Returns the number of results grouped by grouping field label
	 * @return the number of results grouped by the label
	 * @see IPTSQueryResponse.getTotalCount()
	 */
	String getTotalCountInGroup();
	
	/**
	 * returns the number of items in the group enumerator getResultsInGroup() 
	 * @return  the number of items of the group enumerator
	 */
	int getReturnedCountInGroup();

	/**
	 * Returns a filtered set of the returned results, returning only those matching the group's filter(see getGroupQuery())
	 * @return An enumerator of  query results
	 */
	IXPEnumerator getResultsInGroup();

	/**
	 * Returns the query that is used to return the results matching this group. This could be more complicated than a simple "equals this value" match, and is returned to allow retrieval of additional results.
	 * @return the query used to return the results matching this group
	 */
	IPTSQuery getGroupQuery();

}
