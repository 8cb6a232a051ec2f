// Stand-in for the maker's foundation library: writes characters to a byte stream in a named
// charset (java.io.OutputStreamWriter).
package com.lansadex.openfoundation.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public class XPOutputStreamWriter {
    private final OutputStreamWriter m_writer;

    public XPOutputStreamWriter(OutputStream out, String strCharset) { m_writer = new OutputStreamWriter(out, Charset.forName(strCharset)); }

    public Writer GetUnderlyingObject() { return m_writer; }

    public void Write(char[] chars) {
        try {
            m_writer.write(chars);
        } catch (IOException e) {
            throw XPIOException.From(e);
        }
    }

    public void Close() {
        try {
            m_writer.close();
        } catch (IOException e) {
            throw XPIOException.From(e);
        }
    }
}
