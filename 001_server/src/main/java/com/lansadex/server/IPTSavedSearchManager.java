package com.lansadex.server;

public interface IPTSavedSearchManager
	{
	IPTSearchResponse GetCachedResponse (int savedSearchID);
	/**
	 * Takes a saved-search ID and a user ID, unlike IPTSavedSearch.IsSubscribed, which needs
	 * only the user ID.
	 */
	boolean IsSubscribed (int savedSearchID, int userID);
	void AddSubscription (int savedSearchID, int userID);
	void RemoveSubscription (int savedSearchID, int userID);
	IPTSearchResponse GetFollowupResults (int savedSearchID, int userID, int propertyID, int skipResults, IPTFilter filter);
	Object[] GetReturnedPropertyIDs (int savedSearchID);
	int[] GetContentPortletIDs ();
	}
