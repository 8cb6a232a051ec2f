// Stand-in for the maker's kernel HTTP client (on java.net, see OKHttpService): the callback of a request with streaming enabled.
package com.lansadex.openkernel.http;

public interface IOKHttpEventProcessor {
    /** Whether the response body is handed over as a stream instead of being read. */
    boolean ShouldStream(IOKHttpHeaders responseHeaders, IOKHttpHeaders requestHeaders);
}
