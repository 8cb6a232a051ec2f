// Stand-in for the maker's kernel HTTP client (on java.net, see OKHttpService): how long a request took.
package com.lansadex.openkernel.http;

public interface IOKHttpRequestTimingInfo {
    /** ms from Submit to the end of the response (or to now while it runs). */
    long GetTotalRequestTime();
}
