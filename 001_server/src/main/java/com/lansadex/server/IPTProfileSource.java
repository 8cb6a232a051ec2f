/*
 * Configures a profile source object: its provider class ID and provider settings bag, group list,
 * auth source partner, property map, web service ID and portal unique key. UpdateUserProfile acts
 * on one user ID.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;

public interface IPTProfileSource extends com.lansadex.server.IPTObject
	{
	String GetProviderCLSID();
	void SetProviderCLSID(String val);
	IXPPropertyBag GetProviderInfo();
	void SetProviderInfo(IXPPropertyBag val);
	/**
	 * SetProviderInfo and SetGroupList each accept two forms of the same value.
	 */
	void SetProviderInfo(String val);
	Object[] GetGroupList ();
	void SetGroupList (int[] vals);
	void SetGroupList (Object[] val);
	int GetAuthSourcePartner();
	void SetAuthSourcePartner(int val);
	Object[][] GetPropertyMap();
	void SetPropertyMap(Object[][] map);
	int GetWebServiceID();
	void SetWebServiceID(int val);
	
	void ClearHistory();
	void SetPortalUniqueKey (int key);
	int GetPortalUniqueKey ();
	
	void UpdateUserProfile (int userID);
	}
