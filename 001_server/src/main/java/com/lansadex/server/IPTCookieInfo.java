/*
 * Holds one cookie. PutCookieInfo sets the name, value, expiry, path, domain and secure flag in a
 * single call, and each getter returns one of those six fields.
 */
package com.lansadex.server;

import com.lansadex.openfoundation.util.XPDateTime;

public interface IPTCookieInfo
{
    public void PutCookieInfo(String szCookieName, String szCookieValue, XPDateTime dtmCookieExpiration, String szCookiePath, String szCookieDomain, boolean bSecure);

    public String GetCookieName();

    public String GetCookieValue();

    public XPDateTime GetCookieExpirationDate();

    public String GetCookiePath();

    public String GetCookieDomain();

    public boolean IsSecureCookie();
}
