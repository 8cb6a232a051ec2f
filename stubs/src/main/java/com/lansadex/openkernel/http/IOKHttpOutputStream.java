// Stand-in for the maker's kernel HTTP client (on java.net, see OKHttpService): a request body written after Submit.
package com.lansadex.openkernel.http;

public interface IOKHttpOutputStream {
    void Write(byte[] buffer, int iOffset, int iLength);

    /** Bytes written but not yet sent. */
    int GetStreamBytesBuffered();
}
