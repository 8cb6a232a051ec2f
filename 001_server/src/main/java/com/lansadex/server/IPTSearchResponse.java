package com.lansadex.server;

/**
	Accesses and displays the results of the search.
*/
public interface IPTSearchResponse extends IPTUnknown
   {

   /**
       Retrieves total number of results returned.
       @return Number of results returned.
   */
   int GetResultsReturned();

   /**
       Retrieves number of results requested to be skipped in result set.
       @return Number of results requested to be skipped.
   */
   int GetSkipped();

   /**
       Retrieves total number of all matched results.
       @return Total number of all matched results.
   */
   int GetTotalMatches();

   /**
       Retrieves warning from search.
       @return Search warnings.
   */
   int GetWarning();

   /**
       Retrieves number of tokens in the query which were misspelled.
       @return Number of misspelled tokens.
   */
   int GetNumMisspelledTokens();

   /**
       Retrieves misspelled token string for a given index.
       @param nIndex Index of misspelled token.
       @return Misspelled token.
   */
   String GetMisspelledToken(int nIndex);

   /**
       Retrieves number of returned corrections for a misspelling token.
       @param nIndex Index of misspelled token.
       @return Number of corrections for the misspelled token specified.
   */
   int GetNumCorrections(int nIndex);

   /**
       Retrieves corrected token string for a given token index and correction index.
       @param nTokenIndex Index of misspelled token.
       @param nCorrectionIndex Index of correction for the misspelled token specified.
       @return Corrected token.
   */
   String GetCorrectedToken(int nTokenIndex, int nCorrectionIndex);

   /**
       Retrieves frequency of the correction for a given token index and correction index.
       @param nTokenIndex Index of misspelled token.
       @param nCorrectionIndex Index of correction for the misspelled token specified.
       @return Frequncy of the corrected token.
   */
   int GetCorrectionFrequency(int nTokenIndex, int nCorrectionIndex);

   /**
       Retrieves total number of groups returned.
       @return Number of groups returned.
   */
   int GetNumGroups();

   /**
       Retrieves label for specified group.
       @param nGroup Index of group to get label for.
       @return Label for specified group.
   */
   String GetGroupLabel(int nGroup);

   /**
       Retrieves number of total matched documents for specifed group.
       @param nGroup Index of group.
       @return Number of total matched documents for specifed group.
   */
   String GetTotalResultsInGroup(int nGroup);

   /**
       Retrieves number of returned matched documents for specifed group.
       @param nGroup Index of group.
       @return Number of returned matched documents for specifed group.
   */
   int GetReturnedResultsInGroup(int nGroup);

   /**
       Retrieves the search query to be used for getting all matched documents for a specified group.
       @param nGroup Index of group.
       @return Search query to be used for getting all matched documents for a specified group.
   */
   IPTSearchQuery GetQueryForGroup(int nGroup);

   /**
       Retrieves number of indexed document for  the group.
       @param nGroup Index of group.
       @param idx Index of document.
       @return Index of document.
   */
   int GetRank(int nGroup, int idx);

   /**
       Retrieves total number of all other (uncategorized) matched documents for specifed group.
       @return Total number of all matched documents for specifed group.
   */
   int GetReturnedResultsNotInAnyGroup();

   /**
       Retrieves search query to use for getting uncategorized documents.
       @return Search query to use for getting uncategorized documents.
   */
   IPTSearchQuery GetQueryForAllOthers();

   /**
       Gets indexed location of a "uncategorized" document by index.
       @param idx Index of document.
       @return Indexed location of the document.
   */
   int GetRankForUncategorizedDoc(int idx);

   /**
       Retrieves number of total matched documents that are not associated with any group.
       @return Number of total matched documents that are not associated with any group.
   */
   Object GetTotalResultsNotInAnyGroup();

   /**
       Retrieves return field value as an integer for specified result number and field number.
       @param nIndex Index of result to retrieve.
       @param nFieldID Specifies which field to access.
       @return Field value as an interger.
   */
   int GetFieldsAsInt(int nIndex, int nFieldID);

   /**
       Retrieves return field value as a string for specified result number and field number.
       @param nIndex Index of result to retrieve.
       @param nFieldID Specifies which field to access.
       @return Field value as a string.
   */
   String GetFieldsAsString(int nIndex, int nFieldID);

   /**
       Retrieves return field value as an XPDateTime for specified result number and field number.
       @param nIndex Index of result to retrieve.
       @param nFieldID Specifies which field to access.
       @return Field value as an XPDateTime.
   */
   com.lansadex.openfoundation.util.XPDateTime GetFieldsAsXPDateTime(int nIndex, int nFieldID);

   /**
       Retrieves return field value as double for specified result number and field number.
       @param nIndex Index of result to retrieve.
       @param nFieldID Specifies which field to access.
       @return Field value as a double.
   */
   double GetFieldsAsDouble(int nIndex, int nFieldID);

   /**
       Retrieves return field value as Object for specified result number and field number.
       @param nIndex Index of result to retrieve.
       @param nFieldID Specifies which field to access.
       @return Field value as Object.
   */
   Object GetFieldsAsObject(int nIndex, int nFieldID);

   /**
       Retrieves server-generated KWIC information for a return field value as int a specified result number and field number.
       @param nIndex Index of result to provide KWIC information for.
       @param nFieldID Specifies which field to access.
       @return Server-generated KWIC information as int.
   */
   int GetKWICFieldsAsInt(int nIndex, int nFieldID);

   /**
       Retrieves server-generated KWIC information for a return field value as String a specified result number and field number.
       @param nIndex Index of result to provide KWIC information for.
       @param nFieldID Specifies which field to access.
       @return Server-generated KWIC information as String.
   */
   String GetKWICFieldsAsString(int nIndex, int nFieldID);

   /**
       Retrieves server-generated KWIC information for a return field value as XPDateTime a specified result number and field number.
       @param nIndex Index of result to provide KWIC information for.
       @param nFieldID Specifies which field to access.
       @return Server-generated KWIC information as XPDateTime.
   */
   com.lansadex.openfoundation.util.XPDateTime GetKWICFieldsAsXPDateTime(int nIndex, int nFieldID);

   /**
       Retrieves server-generated KWIC information for a return field value as double a specified result number and field number.
       @param nIndex Index of result to provide KWIC information for.
       @param nFieldID Specifies which field to access.
       @return Server-generated KWIC information as double.
   */
   double GetKWICFieldsAsDouble(int nIndex, int nFieldID);

   /**
       Retrieves server-generated KWIC information for a return field value as Object a specified result number and field number.
       @param nIndex Index of result to provide KWIC information for.
       @param nFieldID Specifies which field to access.
       @return Server-generated KWIC information as Object.
   */
   Object GetKWICFieldsAsObject(int nIndex, int nFieldID);

   /**
       Retrieves path field value for a result number.
       @param nIndex Index of result to retrieve.
       @return Path field value.
   */
   String GetResultPath(int nIndex);

   /**
       Retrieves application field value for a result number.
       @param nIndex Index of result to retrieve.
       @return Application field value.
   */
   String GetResultApp(int nIndex);

   /**
       Retrieves subtype field value for a result number.
       @param nIndex Index of result to retrieve.
       @return SubType field value.
   */
   String GetResultSubType(int nIndex);

   /**
       Retrieves SDK-property ABS type field value for a result number.
       @param nIndex Index of result to retrieve.
       @return SDK-property ABS type field value.
   */
   String GetResultAbsType(int nIndex);

   /**
       Retrieves size field value for a result number.
       @param nIndex Index of result to retrieve.
       @return Size field value.
   */
   int GetResultSize(int nIndex);

   /**
       Retrieves the best bet status for a result.
       @param nIndex Index of result to retrieve.
       @return True if this result is the best bet, False otherwise.
   */
   boolean GetIsBestBet(int nIndex);

   /**
       Retrieves Portal object ACL for a result number.
       @param nIndex Index of result to retrieve.
       @return Portal object ACL.
   */
   String GetResultACL(int nIndex);

   /**
       Retrieves Portal folder ACL for a result number.
       @param nIndex Index of result to retrieve.
       @return Portal folder ACL.
   */
   String GetResultFolderACL(int nIndex);

   /**
       Retrieves internal field value for a specfic index and field number.
       @param nIndex Index of result to retrieve extra information for.
       @param nFieldID Specifies which field to access.
       @return Internal field value.
   */
   String GetResultInternalField(int nIndex, int nFieldID);

   /**
       Clear existing search results from this context.
   */
   void Clear();
   }
