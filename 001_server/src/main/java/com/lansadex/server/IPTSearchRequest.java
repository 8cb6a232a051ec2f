package com.lansadex.server;

/**
	Initializes and executes the search.
*/
public interface IPTSearchRequest extends com.lansadex.server.IPTUnknown
   {

   /**
       Returns setting value as an integer for specified setting ID for this request.
       @param nSettingID Setting to read from this request.
       @return Setting value as an integer.
   */
   int GetSettingsAsInt(int nSettingID);

   /**
       Returns setting value as a string for specified setting ID for this request.
       @param nSettingID Setting to read from this request.
       @return Setting value as a string.
   */
   String GetSettingsAsString(int nSettingID);

   /**
       Returns setting value as a Object for specified setting ID for this request.
       @param nSettingID Setting to read from this request.
       @return Setting value as an Object.
   */
   Object GetSettingsAsObject(int nSettingID);

   /**
       Returns setting value as an 1D Array for specified setting ID for this request.
       @param nSettingID Setting to read from this request.
       @return Setting value as an 1D Array.
   */
   Object[] GetSettingsAsObject1DArray(int nSettingID);

   /**
       Assigns an integer value to specified setting for this Search Request.
       @param lSettingName Name of setting to write to.
       @param nNewValue New value to set.
        
   */
   void SetSettings(int lSettingName, int nNewValue);

   /**
       Assigns a string to specified setting for this Search Request.
       @param lSettingName Name of setting to write to.
       @param bstrNewValue New value to set.
        
   */
   void SetSettings(int lSettingName, String bstrNewValue);

   /**
       Assigns an Object to specified setting for this Search Request.
       @param lSettingName Name of setting to write to.
       @param xxvarPropertyIDAndOrderArgsAr New value to set to a Object value.
        
   */
   void SetSettings(int lSettingName, Object xxvarPropertyIDAndOrderArgsAr);

   /**
       Assigns an Object[] to specified setting for this Search Request.
       @param lSettingName Name of setting to write to.
       @param dArrayPropertyIDAndOrderArgsAr New value to set to a Object [ ] value.
        
   */
   void SetSettings(int lSettingName, Object[] dArrayPropertyIDAndOrderArgsAr);

   /**
       Search method.
       @param spQry SearchQuery object.
       @return SearchResponse object.
   */
   IPTSearchResponse Search(IPTSearchQuery spQry);

   /**
       Follow up serach method.
       @param varPrevResp previous search response object.
       @return SearchResponse object.
   */
   IPTSearchResponse FollowupSearch(Object varPrevResp);

   /**
       Create a simple query.
       @param bstrText Basic textual query.
       @param bstrScope Search scope.
       @return IPTSearchQuery.
   */
   IPTSearchQuery CreateBasicQuery(String bstrText, String bstrScope);

   /**
       Create a simple query.
       @param spPropBagQry Advanced-search query, an IPTFilter object.
       @return IPTSearchQuery.
   */
   IPTSearchQuery CreateAdvancedQuery(IPTFilter spPropBagQry);
   }
