package com.lansadex.server;

/**  What do we need to write cookie to?
 *    - path
 *    - name
 *    - value
 *    - expires
 *    - domain
 *    - secure
 **/
public interface IPTSSOInfo
	{
	String GetBasicAuthName (); 
	void SetBasicAuthName (String val); 
	String GetBasicAuthPassword (); 
	void SetBasicAuthPassword (String val); 
	
	int GetTotalNumCookies(); 
	/**
	 * Cookies are read by index, with GetTotalNumCookies giving the count. The cookie fields match
	 * the list above the interface.
	 */
	IPTCookieInfo GetCookieOfIndex(int cookieIndex);
	
	void AddSecureSessionCookie(String name, String value, com.lansadex.openfoundation.util.XPDateTime expires, 
			String path, String domain, boolean secure);
	Object[] GetSecureHeaders(); 
	void AddOneSecureHeader(String headerName); 
	}
