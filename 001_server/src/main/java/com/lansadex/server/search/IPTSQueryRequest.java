package com.lansadex.server.search;

import com.lansadex.openfoundation.util.IXPDictionary;
import com.lansadex.server.IPTFilter;
import com.lansadex.server.search.exceptions.PTSAdjacentOperatorsException;
import com.lansadex.server.search.exceptions.PTSEmptyQueryException;
import com.lansadex.server.search.exceptions.PTSEndsInOperatorException;
import com.lansadex.server.search.exceptions.PTSInappropriateOperatorException;
import com.lansadex.server.search.exceptions.PTSIncompatibleRestrictionException;
import com.lansadex.server.search.exceptions.PTSInvalidSearchException;
import com.lansadex.server.search.exceptions.PTSSearchServerConnectionException;
import com.lansadex.server.search.exceptions.PTSSyntaxException;
import com.lansadex.server.search.exceptions.PTSUnbalancedParenthesesException;
import com.lansadex.server.search.exceptions.PTSUnsupportedWildcardException;

/** Executes a query against the search server(s)
 *
 */
public interface IPTSQueryRequest
{
   /**
    * Defines the query to be searched against.
    * @param textQuery The search text as it would be entered via the "Search for these keywords" input field.
    */
   void setQuery(String textQuery);

   /**
    * Defines the query to be searched against.
    * @param textQuery The search text as it would be entered via the "Search for these keywords" input field.
    * @param useBestBets Whether to apply the best bets mapped to the search text
    * @param useSpellCorrection Whether to use related terms from the chosen wordsdict.csv or wordmappings.csv file if the entered text is not found to pull up any hits
    * @param useThesaurus Whether to expand each term in the fulltext search text using the chosen thesaurus.csv file
    * @throws PTSEmptyQueryException textQuery was empty
    */
   void setQuery(String textQuery, boolean useBestBets, boolean useSpellCorrection, boolean useThesaurus)
    throws PTSEmptyQueryException;

   /**
    * Defines the query to be searched against using a DMS IPTFilter object
    * @param filter The filter used to generate the query
    */
   void setQuery(IPTFilter filter);

   /**
    * Defines the query to be searched against.
    * @param Query The query to search with
    */
   void setQuery(IPTSQuery Query);

   /**
    * Returns the current query
    * @return The query specified
    */
   IPTSQuery getQuery();

   /**
    * Applies a filter to the search results as if within the context of <code>AND (<Query>)</code>
    * @param Query Any additional query to be considered when matching against the index
    */
   void restrictTo(IPTSQuery Query);

   /**
    * Applies a boolean filter to the search results as if within the context of <code>AND ((<Queries[0]> OR (Queries[1]> ...))</code>
    * @param Queries The array of queries that will be put together in the form of an "OR" clause
    */
   void restrictToAnyOf(IPTSQuery[] Queries);

   /**
    * Specifies which fields should be returned for each search result item
    * @param Fields The array of fields that will be returned
    */
   void setFieldsToReturn(IPTSField[] Fields);

   /**
    * Returns an array of fields that will be resulting for each search result item
    * @return An array of the fields
    */
   IPTSField[] getFieldsToReturn();

   /**
    * Execute the query synchronously and populate the local state with the results
    * @return A result set
    */
   IPTSQueryResponse execute()
        throws PTSAdjacentOperatorsException, PTSEmptyQueryException, PTSEndsInOperatorException,
       		PTSInappropriateOperatorException, PTSIncompatibleRestrictionException, PTSInvalidSearchException,
       		PTSSearchServerConnectionException, PTSSyntaxException, PTSUnbalancedParenthesesException,
        	PTSUnsupportedWildcardException;

   /**
    * Sets the range of the results to returns, specified by starting index and number to return.
    * @param FirstResultIndex The ordinal number to start with
    * @param ReturnedCount The maximum number of hits to return
    */
   void setResultsCount(int FirstResultIndex, int ReturnedCount);

   /**
    * Returns the maximum number of results to return
    * @return The maximum number of results to return
    */
   int getReturnedCount();

   /**
    * Returns the ordinal number of the first result to return
    * @return The ordinal number of the first result to return
    */
   int getFirstResultIndex();

   /**
    * Specifies the field upon which results returned should be ordered
    * @param Field The field to order by
    * @param Ascending True for ascending, False for descending
    */
   void setResultsOrderBy(IPTSField Field, boolean Ascending);

   /**
    * Returns the current field set for the results to be ordered by
    * @return The field
    */
   IPTSField getResultsOrderByField();

   /**
    * Returns the current ascending/descending flag
    * @return True for ascending, False for descending
    */
   boolean getResultsOrderByAscending();

   /**
    * Indicates that returned results should be grouped by a given field
    * @param Field The field to use for grouping
    */
   void setResultsGroupBy(IPTSField Field);

   /**
    * Indicates that returned results should be grouped by a given field, and the look only for those columns
    * @param GroupByField The field to use for grouping
    * @param GroupCount The number of groups to split results into
    */
   void setResultsGroupBy(IPTSField GroupByField, int GroupCount);

   /**
    * Returns the current field set for the results to be grouped by
    * @return The field
    */
   IPTSField getResultsGroupByField();

   /** Returns the number of groups that will be returned
    * @return The number of groups
    */
   int getMaxGroupCount();

   /**
    * Sets the Fields to be used by the Text Query for non-explictly field matching
    * @param Fields A weighted list of fields
    */
   void setTextQueryDefaultFields(IPTSWeightedFieldList Fields);


   /**
    * Language for interpreting the query text; getLanguage returns what was set here.
    */
   void setLanguage(String language);

   String getLanguage();

   /**
    * Routes queries to the index server. It takes no argument and has no getter, so the choice can
    * neither be undone nor read back through this interface.
    */
   void useIndexServerForQueries();

   /**
    * When true, excerpts of matching text are requested with each result;
    * getReturnMatchingExcerpts reads the flag back.
    */
   void setReturnMatchingExcerpts(boolean ReturnMatchingExcerpts);

   boolean getReturnMatchingExcerpts();

   /**
    * The timeout is in milliseconds, so 5000 means five seconds. It is separate from the
    * connection timeout chosen through setUseShortConnectionTimeout.
    * IPTSQueryResponse.queryTimedOut reports when a search ran out of time.
    */
   void setQueryTimeout(int timeoutInMilliseconds);

   int getQueryTimeout();

   /**
    * Supplies dictionary entries that go with the request for the search server's logging.
    */
   void setSearchServerLogInfo(IXPDictionary dictionary);

   /**
    * Picks a shorter timeout for connecting to the search server, apart from the query timeout
    * above.
    */
   void setUseShortConnectionTimeout(boolean useShortConnectionTimeout);

   boolean getUseShortConnectionTimeout();

   /**
    * Int access level that returned results must meet; getRequiredAccessLevel reads it back.
    */
   void setRequiredAccessLevel(int AccessLevel);
   
   int getRequiredAccessLevel();

}
