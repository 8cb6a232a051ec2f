/*
 * Declares per-session information about the current user: identity, cached memberships and pages,
 * gadget and web-service access checks, and activity rights. It also covers personal settings,
 * preferences scoped by an int portletID, and session preferences. Several cached results come
 * paired with a Clear...Cache method. Session preferences hold only String values, take an
 * optional cspEncode flag, and can report changes to an IPTSessionPrefChangeNotification.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

public abstract interface IPTSessionInfo
{
  public abstract int GetCurrentUserID();

  public abstract String GetCurrentUserName();

  public abstract Object GetCurrentUserGroupIDs();

  /**
   * GetCurrentCommunityMembership pairs with ClearCurrentCommunityMembershipCache, and
   * GetCurrentMyPages with ClearCurrentMyPagesCache.
   */
  public abstract IPTQueryResult GetCurrentCommunityMembership();

  public abstract void ClearCurrentCommunityMembershipCache();

  public abstract IPTQueryResult GetCurrentMyPages();

  public abstract void ClearCurrentMyPagesCache();

  public abstract IPTPageInfo GetCurrentMyPage(int pageID);

  public abstract int CheckGadgetAccess(int gadgetID);

  public abstract String GetCurrentAuthUniqueName();

  /**
   * Takes no names and returns every personal setting as an Object[][].
   */
  public abstract Object[][] LookupPersonalSettings();

  /**
   * There are six overloads, for int, String, XPDateTime, float, double and Object. Java picks by
   * the static argument type, so AddPersonalSetting("n", 1.5) uses double and 1.5f uses float.
   */
  public abstract void AddPersonalSetting(String name, int value);

  public abstract void AddPersonalSetting(String name, String value);

  public abstract void AddPersonalSetting(String name, XPDateTime value);

  public abstract void AddPersonalSetting(String name, float value);

  public abstract void AddPersonalSetting(String name, double value);

  public abstract void AddPersonalSetting(String name, Object value);

  public abstract void RemovePersonalSetting(String name);

  /**
   * Every preference call carries an int portletID. LookupPreference takes a single name but still
   * returns Object[][], like LookupPreferences.
   */
  public abstract Object[][] LookupPreferences(String[] names, int portletID);

  public abstract Object[][] LookupPreference(String name, int portletID);

  public abstract void AddPreference(String name, int value, int portletID);

  public abstract void AddPreference(String name, String value, int portletID);

  public abstract void AddPreference(String name, XPDateTime value, int portletID);

  public abstract void AddPreference(String name, double value, int portletID);

  public abstract void AddPreference(String name, Object value, int portletID);

  /**
   * Takes the same Object[][] shape that LookupPreferences returns, plus a replace flag and the
   * portletID.
   */
  public abstract void AssignPreferences(Object[][] preferences, boolean replace, int portletID);

  public abstract void RemovePreference(String name, int portletID);

  public abstract void RemovePreferences(String[] names, int portletID);

  public abstract IPTQueryResult QueryActivityRights();

  /**
   * Checks a right either by int ID or by name.
   */
  public abstract boolean CheckForActivityRight(int rightID);

  public abstract boolean CheckForActivityRight(String rightName);

  public abstract IPTMyPortalGadgetContent QueryHeaderAndFooter(Object appDataStateObject, String userInterfaceID, int mode, boolean returnAllGadgets);

  public abstract IPTSubPortalInfo GetCurrentUserCachedSubPortalInfo();

  public abstract String GetCurrentUserLoginName();

  public abstract void ClearCurrentActivityRightsCache();

  public abstract int CheckWebServiceAccess(int webServiceID);

  public abstract IPTQueryResult GetCurrentUserCachedPluggablePages();

  public abstract boolean CheckPropertySearchRight(int propertyID);

  public abstract void ClearSearchablePropertyCache();

  public abstract Object GetCurrentCollabRoleMemberships();

  public abstract int GetCurrentUserAdminFolderID();

  public abstract boolean CheckCurrentUserIsAdmin();

  public abstract boolean CheckCurrentUserIsGuest();

  public abstract void SetOverrideSubportal(int subPortalID);

  /**
   * Returns boolean, unlike AddPreference and AddPersonalSetting, which return void. The
   * two-argument form leaves out cspEncode.
   */
  public abstract boolean AddSessionPreference(String name, String value);

  public abstract boolean AddSessionPreference(String name, String value, boolean cspEncode);

  /**
   * Adds many at once as a String[][] of name and value rows, under one cspEncode flag.
   */
  public abstract boolean AddSessionPreferences(String[][] preferences, boolean cspEncode);

  public abstract void RemoveSessionPreference(String name);

  public abstract void RemoveSessionPreference(String name, boolean cspEncode);

  public abstract String[][] LookupSessionPreferences(String[] names);

  public abstract String[][] LookupSessionPreferences(String[] names, boolean cspEncode);

  public abstract String[][] LookupSessionPreference(String name);

  /**
   * Registers the listener whose OnSessionPrefAdd and OnSessionPrefRemove match the add and remove
   * calls here.
   */
  public abstract void SetSessionPreferenceChangeCallback(IPTSessionPrefChangeNotification callback);
}
