// Stand-in for the maker's kernel HTTP client (on java.net, see OKHttpService): waits for a group of submitted requests.
package com.lansadex.openkernel.http;

public interface IOKRequestWaiter {
    void AddRequest(IOKHttpRequest request);

    /** Returns when every submitted request is finished (or streaming), or after iTimeoutMs. */
    void Wait(int iTimeoutMs);
}
