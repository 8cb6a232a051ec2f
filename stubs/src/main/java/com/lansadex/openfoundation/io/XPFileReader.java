// Stand-in for the maker's foundation library: reads a UTF-8 text file (java.io.Reader).
package com.lansadex.openfoundation.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class XPFileReader {
    private final Reader m_reader;

    public XPFileReader(String strPath) {
        try {
            m_reader = new InputStreamReader(new FileInputStream(strPath), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw XPIOException.From(e);
        }
    }

    /** Fills buf until nLength characters or the end of the file; -1 if already at the end. */
    public int Read(char[] buf, int nOffset, int nLength) {
        try {
            int n = 0, r = 0;
            while (n < nLength && (r = m_reader.read(buf, nOffset + n, nLength - n)) >= 0) n += r;
            return n == 0 && r < 0 ? -1 : n;
        } catch (IOException e) {
            throw XPIOException.From(e);
        }
    }

    public void Close() {
        try {
            m_reader.close();
        } catch (IOException e) {
            throw XPIOException.From(e);
        }
    }
}
