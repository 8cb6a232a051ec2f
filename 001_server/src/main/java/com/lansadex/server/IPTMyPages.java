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
     * Returns an int page ID, the type that the Remove, Open and Reset methods take.
     */
    int AddPage(String pageName, int pageType);

    void RemovePage(int pageID);

    IPTMyPortal OpenPage(int pageID);

    IPTQueryResult QueryMemberships();

    IPTQueryResult QueryAvailableCommunities();

    void JoinCommunity(int communityID, int membershipType);

    /**
     * Takes only the community ID, while JoinCommunity also needs a membership type.
     */
    void QuitCommunity(int communityID);
		
	IPTQueryResult QueryMandatoryTabs();

	void ResetPageName(int pageID, String pageName);

	void ResetPageURL(int pageID, String url);

	void ResetPageType(int pageID, int pageType);

	IPTQueryResult QueryMandatoryGadgets();

	void FlushCaches();

	void FlushMandatoryGadgetsCache();

}
