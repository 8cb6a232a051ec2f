// Stand-in for the maker's kernel HTTP client (on java.net, see OKHttpService): the response of a request.
package com.lansadex.openkernel.http;

public interface IOKHttpResponse {
    int GetResponseCode();

    IOKHttpHeaders GetResponseHeaders();

    /** The URL the response came from (after followed redirects). */
    IOKUrl GetUrl();

    /** The charset the Content-Type names, or null. */
    String GetCharset();

    byte[] GetBodyAsBinary();

    /** The body decoded with its charset (UTF-8 when none is named); null without a body. */
    String GetBodyAsString();

    void WriteBodyToFile(String strPath);

    /** The body as a stream (the unread connection stream when STREAMING). */
    IOKHttpInputStream GetResponseStream();

    Object GetAttachment(String strKey);

    void SetAttachment(String strKey, Object value);
}
