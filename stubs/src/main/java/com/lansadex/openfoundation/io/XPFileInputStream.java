// Stand-in for the maker's foundation library: reads a file's bytes (java.io.FileInputStream).
package com.lansadex.openfoundation.io;

import java.io.FileInputStream;
import java.io.IOException;

public class XPFileInputStream {
    private final FileInputStream m_in;

    public XPFileInputStream(String strPath) {
        try {
            m_in = new FileInputStream(strPath);
        } catch (IOException e) {
            throw XPIOException.From(e);
        }
    }

    public int Read(byte[] buf) { return Read(buf, 0, buf.length); }

    /** Bytes read, or -1 at the end of the file. */
    public int Read(byte[] buf, int nOffset, int nLength) {
        try {
            return m_in.read(buf, nOffset, nLength);
        } catch (IOException e) {
            throw XPIOException.From(e);
        }
    }

    public int GetAvailableBytes() {
        try {
            return m_in.available();
        } catch (IOException e) {
            throw XPIOException.From(e);
        }
    }

    public void Close() {
        try {
            m_in.close();
        } catch (IOException e) {
            throw XPIOException.From(e);
        }
    }
}
