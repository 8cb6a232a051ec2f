// Stand-in for the maker's foundation library: writes bytes to a file, replacing what it held
// (java.io.FileOutputStream).
package com.lansadex.openfoundation.io;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class XPFileOutputStream {
    private final FileOutputStream m_out;

    public XPFileOutputStream(String strPath) {
        try {
            m_out = new FileOutputStream(strPath);
        } catch (IOException e) {
            throw XPIOException.From(e);
        }
    }

    public OutputStream GetUnderlyingObject() { return m_out; }

    public void Write(byte[] buf) { Write(buf, 0, buf.length); }

    public void Write(byte[] buf, int nOffset, int nLength) {
        try {
            m_out.write(buf, nOffset, nLength);
        } catch (IOException e) {
            throw XPIOException.From(e);
        }
    }

    public void Flush() {
        try {
            m_out.flush();
        } catch (IOException e) {
            throw XPIOException.From(e);
        }
    }

    public void Close() {
        try {
            m_out.close();
        } catch (IOException e) {
            throw XPIOException.From(e);
        }
    }
}
