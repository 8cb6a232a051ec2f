// Stand-in for the maker's kernel HTTP client (on java.net, see OKHttpService): a response body read as a stream.
package com.lansadex.openkernel.http;

public interface IOKHttpInputStream {
    /** Bytes read, -1 at the end. */
    int Read(byte[] buffer, int iOffset, int iLength);

    void Close();
}
