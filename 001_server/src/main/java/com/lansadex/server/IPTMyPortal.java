/*
 * Declares a page's view of its gadgets: page and community identity, the gadget list, column
 * placement and the rendered gadget content. It also carries the setting scopes of IPTGadgetInfo,
 * with the gadget ID added as the first argument of gadget-level calls. The personal, community
 * and session preference methods have exactly the same signatures as in IPTGadgetInfo.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

/**
 * IPTMyPortal is an interface supported by MyPortals objects.  MyPortals 
 * are used instead of straight folders for personal web pages and 
 * communities.
 * 
 * File:         IPTMyPortal.java
 * 
 */
public interface IPTMyPortal extends IPTUnknown
{

    int GetCommunityID();

    String GetCommunityName();

    IPTQueryResult QueryGadgets();

    void AddGadget(int gadgetID);

    void RemoveGadget(int gadgetID);

    /**
     * Takes the appDataStateObject, user interface, mode and returnAllGadgets arguments that
     * IPTGadgetGateway.GetContent takes for one gadget. It returns an indexed
     * IPTMyPortalGadgetContent set instead of a single IPTContent.
     */
    IPTMyPortalGadgetContent QueryGadgetContent(Object appDataStateObject, String userInterfaceID, int mode, boolean returnAllGadgets);

    int GetPageID();

    String GetPageName();

    String GetURL();

    int GetPageType();

    /**
     * Takes an array of gadget IDs with a target column, or one ID through the next overload;
     * AddGadgetEx also takes a column, while AddGadget does not.
     */
    void AssignGadgetsEx(int[] ids, int column);

    void AssignGadgetsEx(int id, int column);

    void AddGadgetEx(int id, int column);

    /**
     * Gadget-level settings take the gadget ID first, then the names in the same String[], String
     * or Object forms that IPTGadgetInfo uses.
     */
    Object[][] LookupGadgetSettings(int id, String[] values);

    Object[][] LookupGadgetSettings(int id, String name);

    Object[][] LookupGadgetSettings(int id, Object obj);

    void AssignGadgetSettings(int id, Object[][] setting);

    void AssignGadgetSettingsEx(int id, Object[][] settings, boolean deleteOldPrefs);

    void RemoveGadgetSetting(int id, String name);

    Object[][] LookupPersonalSettings(String[] values);

    Object[][] LookupPersonalSettings(String name);

    Object[][] LookupPersonalSettings(Object obj);

    void AddPersonalSetting(String name, int value);

    void AddPersonalSetting(String name, String value);

    void AddPersonalSetting(String name, XPDateTime date);

    void AddPersonalSetting(String name, double value);

    void AddPersonalSetting(String name, Object obj);

    void RemovePersonalSetting(String name);

    Object[][] LookupCommunitySettings(String[] values);

    Object[][] LookupCommunitySettings(String name);

    Object[][] LookupCommunitySettings(Object obj);

    void AddCommunitySetting(String name, int value);

    void AddCommunitySetting(String name, String value);

    void AddCommunitySetting(String name, XPDateTime date);

    void AddCommunitySetting(String strSettingName, double dblSetting);

    void AddCommunitySetting(String name, Object obj);

    void RemoveCommunitySetting(String name);

    /**
     * Community-gadget settings are likewise keyed by gadget ID first, with an Ex variant that
     * adds deleteOldPrefs.
     */
    Object[][] LookupCommunityGadgetSettings(int gadgetID, String[] gadgetSettings);

    Object[][] LookupCommunityGadgetSettings(int gadgetID, String name);

    Object[][] LookupCommunityGadgetSettings(int gadgetID, Object obj);

    void AssignCommunityGadgetSettings(int gadgetID, Object[][] gadgetSettings);

    void AssignCommunityGadgetSettingsEx(int gadgetID, Object[][] gadgetSettings, boolean deleteOldPrefs);

    void RemoveCommunityGadgetSetting(int gadgetID, String settingName);

    void AddSessionPreference(String sessionName, String value);

    void RemoveSessionPreference(String name);

    String[][] LookupSessionPreferences(String[] names);

    String[][] LookupSessionPreference(String name);
}
