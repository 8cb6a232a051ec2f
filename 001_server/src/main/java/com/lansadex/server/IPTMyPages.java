package com.lansadex.server;

/**
 * IPTMyPages extends IPTPageContainer.  This class serves as the 
 * interface for the virtual class collection of MyPortals.
 * 
 * File:         IPTMyPages.java
 */
public interface IPTMyPages extends IPTPageContainer
{
    /**
     * Returns an int page ID, the type that the Remove, Open, Join and Reset methods take.
     */
    int AddPage(String pageName, int pageType);

    void RemovePage(int pid);

    IPTMyPortal OpenPage(int pid);

    IPTQueryResult QueryMemberships();

    IPTQueryResult QueryAvailableCommunities();

    void JoinCommunity(int pid, int intCommunityID);

    /**
     * Takes only the page ID, while JoinCommunity also needs a community ID.
     */
    void QuitCommunity(int pid);
		
	IPTQueryResult QueryMandatoryTabs();

	void ResetPageName(int pid, String pageName);

	void ResetPageURL(int pid, String url);

	void ResetPageType(int pid, int pageType);

	IPTQueryResult QueryMandatoryGadgets();

	void FlushCaches();

	void FlushMandatoryGadgetsCache();

}
