/*
 * Declares the settings surface seen by one gadget. It has four writable Object[][] setting
 * scopes: gadget, personal, community and community-gadget. It also has admin gadget lookups,
 * String-only session preferences and read-only IDs that locate the gadget on a page. Each scope
 * offers a three-way lookup overload. Gadget and community-gadget settings are written as whole
 * Object[][] arrays, while personal and community settings are added one named, typed value at a
 * time.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

public interface IPTGadgetInfo
{

   // Methods

   public Object[][] LookupGadgetSettings(String[] settingNames);

   public Object[][] LookupGadgetSettings(String pSettingNames);

   public Object[][] LookupGadgetSettings(Object pSettingNames);

   /**
    * Writes a whole array at once; unlike AssignGadgetSettingsEx it has no deleteOldPrefs flag.
    */
   public void AssignGadgetSettings(Object[][] settingValues);

   public Object[][] LookupPersonalSettings(String[] settingNames);

   public Object[][] LookupPersonalSettings(String pSettingNames);

   public Object[][] LookupPersonalSettings(Object pSettingNames);

   /**
    * Personal settings are added one at a time, with overloads for int, String, XPDateTime, double
    * and a catch-all Object.
    */
   public void AddPersonalSetting(String settingName, int settingValue);

   public void AddPersonalSetting(String settingName, String settingValue);

   public void AddPersonalSetting(String settingName, XPDateTime dateTime);

   public void AddPersonalSetting(String settingName, double dblSetting);

   public void AddPersonalSetting(String settingName, Object settingValue);

   public void RemovePersonalSetting(String settingName);

   public Object[][] LookupCommunitySettings(String[] settingNames);

   public Object[][] LookupCommunitySettings(String pSettingNames);

   public Object[][] LookupCommunitySettings(Object pSettingNames);

   public void AddCommunitySetting(String settingName, int nSetting);

   public void AddCommunitySetting(String settingName, String settingValue);

   public void AddCommunitySetting(String settingName, XPDateTime dateTime);

   public void AddCommunitySetting(String settingName, double dl);

   public void AddCommunitySetting(String settingName, Object pVal);

   public void RemoveCommunitySetting(String settingName);

   public Object[][] LookupCommunityGadgetSettings(String[] settingNames);

   public Object[][] LookupCommunityGadgetSettings(String pSettingNames);

   public Object[][] LookupCommunityGadgetSettings(Object pSettingNames);

   public void AssignCommunityGadgetSettings(Object[][] settingValues);

   /**
    * Admin gadget settings can only be looked up here; no Assign or Remove method for them is
    * declared.
    */
   public Object[][] LookupAdminGadgetSettings(String[] settingNames);

   public Object[][] LookupAdminGadgetSettings(String pSettingNames);

   public Object[][] LookupAdminGadgetSettings(Object pSettingNames);

   /**
    * Same array shape as AssignCommunityGadgetSettings, plus a deleteOldPrefs flag.
    */
   public void AssignCommunityGadgetSettingsEx(Object[][] set, boolean deleteOldPrefs);

   public void RemoveCommunityGadgetSetting(String gadgetSettingName);

   /**
    * Takes the same Object[][] argument as AssignGadgetSettings, plus the deleteOldPrefs flag.
    */
   public void AssignGadgetSettingsEx(Object[][] set, boolean deleteOldPrefs);

   public void RemoveGadgetSetting(String settingName);

   /**
    * These IDs place the gadget by page plus either a community ID or a page container
    * class/object pair, matching the two OpenGadgetInfo overloads of IPTGadgetGateway.
    */
   public int GetObjectID();

   public int GetClassID();

   public int GetPageID();

   public int GetCommunityID();

   public int GetPageContainerClassID();

   public int GetPageContainerObjectID();

   /**
    * Session preferences hold only Strings: values are added as String and lookups return
    * String[][], unlike the Object[][] settings above.
    */
   public void AddSessionPreference(String prefName, String prefValue);

   public void RemoveSessionPreference(String prefName);

   public String[][] LookupSessionPreferences(String[] prefNames);

   /**
    * Takes a single name but still returns String[][], the same shape as the plural lookup.
    */
   public String[][] LookupSessionPreference(String pPrefNames);

   public String GetLocalizedPortletName();

   public int GetAlignment();
}
