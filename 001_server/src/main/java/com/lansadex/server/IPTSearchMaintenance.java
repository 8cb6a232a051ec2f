package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

/**
	Provides access to the search component and search index.
*/
public interface IPTSearchMaintenance extends com.lansadex.server.IPTUnknown
   {

   /**
       Retrieves search setting value as integer for specified ID on this component.
       @param lSettingID Setting to retrieve for search component.
       @return Search setting value as integer.
   */
   int GetSettingAsInt(int lSettingID);

   /**
       Retrieves search setting value as integer for specified name on this component.
       @param pszSettingName Name of setting to retrieve for search component.
       @return Search setting value as integer.
   */
   int GetSettingAsInt(String pszSettingName);

   /**
       Retrieves search setting value as XPDateTime for specified ID on this component.
       @param lSettingID Setting to retrieve for search component.
       @return Search setting value as XPDateTime.
   */
   com.lansadex.openfoundation.util.XPDateTime GetSettingAsXPDateTime(int lSettingID);

   /**
       Retrieves search setting value as XPDateTime for specified name on this component.
       @param pszSettingName Name of setting to retrieve for search component.
       @return Search setting value as XPDateTime.
   */
   com.lansadex.openfoundation.util.XPDateTime GetSettingAsXPDateTime(String pszSettingName);

   /**
       Retrieves search setting value as Object for specified key on this component. The key can be an ID of a name.
       @param szNameOrID ID or Name of setting to retrieve for search component.
       @return Search setting value as Object.
   */
   Object GetSettingAsObject(Object szNameOrID);

   /**
       Sets value of specified setting for this component.
       @param lSettingID ID of setting to set.
       @param lNewValue New value to set.
        
   */
   void SetSetting(int lSettingID, int lNewValue);

   /**
       Sets value of specified setting for this component.
       @param pszSettingName Name of setting to set.
       @param lNewValue New value to set.
        
   */
   void SetSetting(String pszSettingName, int lNewValue);

   /**
       Sets value of specified setting for this component.
       @param lSettingID ID of setting to set.
       @param xpTime New value to set.
        
   */
   void SetSetting(int lSettingID, com.lansadex.openfoundation.util.XPDateTime xpTime);

   /**
       Sets value of specified setting for this component.
       @param pszSettingName Name of setting to set.
       @param xpTime New value to set.
        
   */
   void SetSetting(String pszSettingName, com.lansadex.openfoundation.util.XPDateTime xpTime);

   /**
       Sets value of specified setting for this component. Key can be ID or Name.
       @param objNameOrID Name or ID of setting to set.
       @param objNewValue New value to set.
        
   */
   void SetSetting(Object objNameOrID, Object objNewValue);

   /**
       Retrieves status of search update for given ID for the component.
       @param nUpdateID UpdateID to retrieve status for.
       @return Returns IXPPropertyBag, with "SearchUpdateID", "SearchUpdateName", "LastSuccessfulUpdate" and "SearchUpdateStatus".
   */
   IXPPropertyBag GetSearchUpdateStatus(int nUpdateID);
   }
