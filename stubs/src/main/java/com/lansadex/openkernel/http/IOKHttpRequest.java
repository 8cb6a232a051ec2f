// Stand-in for the maker's kernel HTTP client (on java.net, see OKHttpService): one request, sent in the background by Submit.
package com.lansadex.openkernel.http;

import com.lansadex.openfoundation.util.IXPDictionary;
import com.lansadex.openkernel.exceptions.OKHttpException;

public interface IOKHttpRequest {
    IOKUrl GetRequestUrl();

    IOKHttpHeaders GetRequestHeaders();

    /** "GET" (default), "POST", "HEAD", ...: the same (interned) string objects as the literals. */
    String GetHttpMethod();

    void SetHttpMethod(String strMethod);

    void SetBody(byte[] body);

    /** A stream the body is written to after Submit; the Content-Length header gives its length. */
    IOKHttpOutputStream GetRequestStream();

    /** Timeout in ms for connecting and for each read; a request that runs out ends CANCELED. */
    void SetTimeout(int iTimeoutMs);

    int GetTimeout();

    void SetHttpAuthentication(String strUser, String strPassword);

    boolean WereAuthCredentialsSet();

    void EnableCookieManagement(boolean bEnable);

    /** The session cookie jar the request reads and fills. */
    void SetCookieJarID(String strJarID);

    /** Redirects to URLs this space matches are followed; others are returned to the caller. */
    void SetRedirectSpace(IOKRedirectSpace space);

    /** The binary gateway filter is not part of this stand-in: the flag changes nothing here. */
    void EnableGateway(boolean bEnable);

    /** Once the response headers are in, processor.ShouldStream decides whether the body is left unread as a stream (state STREAMING). */
    void EnableStreaming(IOKHttpEventProcessor processor);

    void EnableCaching(boolean bEnable);

    void SetPublicCacheKey(String strKey);

    void SetPrivateCacheKey(String strKey);

    /** The longest time a response is kept. */
    void SetCacheMaxAgeSecs(int iSecs);

    /** The shortest time a response is kept. */
    void SetCacheMaxStaleSecs(int iSecs);

    /** On a network or server (5xx) error, a cached response is returned if there is one. */
    void SetUseCacheOnError(boolean bUse);

    /** Sends the settings as header strName ("name=value&..." URL-encoded); the response may
     *  return changed ones in header strSetName. */
    void AddSettingsCollection(String strName, String strSetName, IXPDictionary settings);

    /** The settings the response returned for collection strName, or null. */
    IXPDictionary GetNewSettings(String strName);

    void Submit();

    OKHttpRequestState GetRequestState();

    /** The response, or null before it came or after an error. */
    IOKHttpResponse GetResponse();

    /** The error of a request in state ERROR. */
    OKHttpException GetErrorInfo();

    /** null before Submit. */
    IOKHttpRequestTimingInfo GetTimings();
}
