// Stand-in for the maker's kernel HTTP client (on java.net, see OKHttpService): a client session: cookie jars, form login, proxy.
package com.lansadex.openkernel.http;

import com.lansadex.openfoundation.util.XPDateTime;

public interface IOKHttpSession {
    IOKHttpRequest CreateRequest(IOKUrl url);

    /** A request whose traffic goes through the processors the selector gives. */
    IOKHttpRequest CreateRequest(IOKUrl url, IOKSelector selector);

    /** The selector that adds nothing (traffic goes through the connection's own processor). */
    IOKSelector GetDefaultSelector();

    /** A cookie for SetCookie; expiration null means a session cookie. */
    IOKHttpCookie CreateCookie(String strName, String strValue, String strDomain, String strPath, boolean bSecure, XPDateTime expiration);

    /** Adds the cookie to every cookie jar of the session. */
    void SetCookie(IOKHttpCookie cookie);

    /** When a response comes from loginFormUrl (compared without query), the form variables are posted to postUrl and the request is sent again. */
    void SetFormLoginUrl(IOKUrl loginFormUrl, IOKUrl postUrl);

    /** bEncode: URL-encode name and value when posting. */
    void AddFormLoginVariable(String strName, String strValue, boolean bEncode);

    void ClearFormLoginInfo();

    void SetProxyServer(IOKProxyServer proxy);
}
