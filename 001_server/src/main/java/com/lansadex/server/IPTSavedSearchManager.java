package com.lansadex.server;

public interface IPTSavedSearchManager
	{
	IPTSearchResponse GetCachedResponse (int userID);
	/**
	 * Takes a user ID and an object ID, unlike IPTSavedSearch.IsSubscribed, which needs only the
	 * user ID.
	 */
	boolean IsSubscribed (int userID, int objID);
	void AddSubscription (int userID, int objID);
	void RemoveSubscription (int userID, int objID);
	IPTSearchResponse GetFollowupResults (int savedSearchID, int userID, int propertyID, int skipResults, IPTFilter filter);
	Object[] GetReturnedPropertyIDs (int objID);
	int[] GetContentPortletIDs ();
	}
