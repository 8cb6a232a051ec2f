// Stand-in for the maker's kernel HTTP client: a session holding cookie jars (java.net.CookieManager,
// one per jar ID plus the cookies set on the session), the form login and the proxy.
package com.lansadex.openkernel.http;

import com.lansadex.openfoundation.util.XPDateTime;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OKHttpSession implements IOKHttpSession {
    private static final IOKSelector DEFAULT_SELECTOR = processor -> processor;
    private final CookieManager m_sessionCookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private final Map<String, CookieManager> m_jars = new ConcurrentHashMap<>();
    private OKHttpService.Url m_loginFormUrl;
    private IOKUrl m_loginPostUrl;
    private final List<String> m_formFields = new ArrayList<>();
    volatile OKHttpService.ProxyServer m_proxy;

    public IOKHttpRequest CreateRequest(IOKUrl url) {
        return new OKHttpRequest(this, (OKHttpService.Url) url, null);
    }

    public IOKHttpRequest CreateRequest(IOKUrl url, IOKSelector selector) {
        return new OKHttpRequest(this, (OKHttpService.Url) url, selector);
    }

    public IOKSelector GetDefaultSelector() {
        return DEFAULT_SELECTOR;
    }

    public IOKHttpCookie CreateCookie(String strName, String strValue, String strDomain, String strPath, boolean bSecure, XPDateTime expiration) {
        HttpCookie cookie = new HttpCookie(strName, strValue);
        if (strDomain != null && !strDomain.isEmpty())
            cookie.setDomain(strDomain.replaceFirst(":\\d+$", ""));
        cookie.setPath(strPath == null || strPath.isEmpty() ? "/" : strPath);
        cookie.setSecure(bSecure);
        cookie.setVersion(0);
        if (expiration != null)
            cookie.setMaxAge(Math.max(0, (expiration.GetTimeInMilliSeconds() - System.currentTimeMillis()) / 1000));
        return new Cookie(cookie);
    }

    public void SetCookie(IOKHttpCookie cookie) {
        m_sessionCookies.getCookieStore().add(null, ((Cookie) cookie).m_cookie);
    }

    public synchronized void SetFormLoginUrl(IOKUrl loginFormUrl, IOKUrl postUrl) {
        m_loginFormUrl = (OKHttpService.Url) loginFormUrl;
        m_loginPostUrl = postUrl;
    }

    public synchronized void AddFormLoginVariable(String strName, String strValue, boolean bEncode) {
        m_formFields.add(bEncode ? Encode(strName) + "=" + Encode(strValue) : strName + "=" + strValue);
    }

    public synchronized void ClearFormLoginInfo() {
        m_loginFormUrl = null;
        m_loginPostUrl = null;
        m_formFields.clear();
    }

    public void SetProxyServer(IOKProxyServer proxy) {
        m_proxy = (OKHttpService.ProxyServer) proxy;
    }

    static String Encode(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    /** The login form post {url, body} when a response from responseUrl is the login form, else null. */
    synchronized Object[] FormLoginFor(OKHttpService.Url responseUrl) {
        if (m_loginFormUrl == null || m_loginPostUrl == null
                || !responseUrl.CanonicalWithoutQuery().equals(m_loginFormUrl.CanonicalWithoutQuery()))
            return null;
        return new Object[] { m_loginPostUrl, String.join("&", m_formFields) };
    }

    /** The Cookie header value for uri from the session cookies and the jar, or null. */
    String CookieHeader(String jarID, URI uri) throws java.io.IOException {
        List<String> cookies = new ArrayList<>();
        for (CookieManager manager : new CookieManager[] { m_sessionCookies, Jar(jarID) })
            for (List<String> values : manager.get(uri, Map.of()).values())
                cookies.addAll(values);
        return cookies.isEmpty() ? null : String.join("; ", cookies);
    }

    void StoreCookies(String jarID, URI uri, Map<String, List<String>> responseHeaders) throws java.io.IOException {
        Jar(jarID).put(uri, responseHeaders);
    }

    private CookieManager Jar(String jarID) {
        return m_jars.computeIfAbsent(jarID == null ? "" : jarID, id -> new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    private static class Cookie implements IOKHttpCookie {
        final HttpCookie m_cookie;

        Cookie(HttpCookie cookie) {
            m_cookie = cookie;
        }
    }
}
