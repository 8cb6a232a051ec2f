/*
 * Gives profile access by user ID to properties, user info, user name and managed communities,
 * plus a user-info map and profile-community setup and cleanup.
 */
package com.lansadex.server;

public interface IPTProfileManager extends IPTUnknown
	{
	IPTObjectProperties GetUserProperties (int userID, boolean bDirect);
	IPTUserInfo GetUserInfo (int userID);
	void SetUserInfoMap (Object[][] userInfoMap);
	Object[][] GetUserInfoMap ();
	IPTQueryResult GetManagedCommunities (int userID);
	Object GetUserName (int userID);
	void SetupProfileCommunity (int commID);
	void CleanupProfileCommunity ();
	}
