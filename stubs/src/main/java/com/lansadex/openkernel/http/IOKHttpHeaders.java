// Stand-in for the maker's kernel HTTP client (on java.net, see OKHttpService): request or response headers (names case-insensitive).
package com.lansadex.openkernel.http;

public interface IOKHttpHeaders {
    /** The first value of the header, or null. */
    String GetHeader(String strName);

    /** Replaces every header of that name. */
    void SetHeader(String strName, String strValue);

    void RemoveHeader(String strName);

    /** Sets each "Name: value" line of a CRLF-separated block. */
    void SetRawHeader(String strRaw);

    /** The response status code (0 for request headers). */
    int GetStatusCode();

    /** Content-Length, or -1. */
    int GetContentLength();

    /** The Content-Type without parameters, or null. */
    String GetMimeType();

    /** "Name: value" lines, each ended by CRLF. */
    String TOString();
}
