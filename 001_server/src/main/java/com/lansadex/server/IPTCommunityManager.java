/*
 * Works with communities by ID. It opens a cached IPTCommunityInfo, joins and quits communities,
 * maps page IDs and page names, lists memberships and mandatory tabs, and flushes two caches.
 */
package com.lansadex.server;

public interface IPTCommunityManager
{
    IPTCommunityInfo CachedOpenCommunityInfo(int dwCommunityID, boolean bDestroyNow);

    IPTQueryResult QueryCommunitiesForGadget(int dwGadgetID);

    int GetCommunityIDGivenPageID(int dwPageID);

    IPTQueryResult QueryMemberships();

    IPTQueryResult QueryAvailableCommunities();

    void JoinCommunity(int dwCommunityID, int dwMembershipLevel);

    void QuitCommunity(int dwCommunityID);

    IPTQueryResult QueryMandatoryTabs();

    void FlushMandatoryTabsCache();

    void FlushObjectIdLookupCache();

    int LookupPageIdFromCommunityPageName(int dwCommunityID, String szPageName);
}
