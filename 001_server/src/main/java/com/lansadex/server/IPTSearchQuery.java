package com.lansadex.server;

/**
	A search query that the IPTSearch object can submit.
*/
public interface IPTSearchQuery extends com.lansadex.server.IPTUnknown
   {

   /**
       Returns user prefernce for this Search Query.
       @return An array of name/value pairs.  Currently supported: "SearchScope" and "PainlessQueries".
   */
   Object GetRFQuery();

   /**
       Retrieves current content for this query, as an IPTFilter.
       @return Current content for this query, as an IPTFilter.
   */
   IPTFilter GetContentAsIPTFilter();

   /**
       Retrieves current content for this query, as a string.
       @return Current content for this query, as a string.
   */
   String GetContentAsString();
   }
