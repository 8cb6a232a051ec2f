/*
 * A saved search object that holds a search request and query, runs the search as a given user,
 * manages user subscriptions and can store its results as a portlet.
 */
package com.lansadex.server;

public interface IPTSavedSearch extends com.lansadex.server.IPTObject
	{
	IPTSearchRequest GetSearchRequest ();
	void SetSearchRequest (IPTSearchRequest val);
	IPTSearchQuery GetSearchQuery ();
	void SetSearchQuery (IPTSearchQuery val);
	IPTSearchResponse SearchAsUser (int userID);
	int StoreResultPortlet (String portletName, int ownerID, boolean bShared);
	void SubscribeUser (int userID);
	void UnSubscribeUser (int userID);
	int[] RetrieveSubscribedUsers ();
	boolean IsSubscribed (int userID);

	boolean GetSubscriptionEnabled ();
	void SetSubscriptionEnabled (boolean val);

	Object[] GetReturnProps ();
	void SetReturnProps (int[] propIDArr);
	/**
	 * Takes a user, a property ID, a count of results to skip and a filter.
	 */
	IPTSearchResponse FollowupSearch (int userID, int propertyID, int skipResults, IPTFilter followupFilter);

	IPTQueryResult QueryPortletList ();
	}
