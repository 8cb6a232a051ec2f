/*
 * Read-only view of one community. It exposes the community's pages, preferences, parent, peer and
 * sub-communities, and its header, footer and site map IDs. Collections come back as
 * IPTQueryResult, and preference lookups come back as Object[][] rows. The interface declares no
 * setters.
 */
package com.lansadex.server;

public interface IPTCommunityInfo
{
    IPTQueryResult QueryPages();

    IPTQueryResult GetPages();

    IPTQueryResult QueryPrefs();

    /**
     * OpenPage and GetPage take the same page ID but return different types: an IPTMyPortal versus
     * an IPTPageInfo.
     */
    IPTMyPortal OpenPage(int pageID);

    IPTPageInfo GetPage(int pageID);

    IPTQueryResult GetParentCommunity();

    IPTQueryResult GetPeerCommunities();

    IPTQueryResult GetSubcommunities();

    String GetName();

    int GetObjectID();

    int GetHeaderID();

    int GetFooterID();

    int GetAccessLevel();

    boolean GetSiteMapDisabled();

    String GetStyleSheet();

    int GetSiteMapRootID();

    IPTMyPortalGadgetContent QueryHeaderAndFooter(Object appDataStateObject, String userInterfaceID, int mode, boolean returnAllGadgets);

    /**
     * The single-name form of LookupPreferences. Both return rows as Object[][].
     */
    Object[][] LookupPreference(String prefName, int portletID, PT_PREF_TYPES prefType);

    Object[][] LookupPreferences(String[] prefNames, int portletID, PT_PREF_TYPES prefType);

    String GetPrimaryName();
}
