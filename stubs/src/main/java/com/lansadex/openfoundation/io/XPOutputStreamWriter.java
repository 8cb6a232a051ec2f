// Stand-in for the maker's foundation library: writes characters to a byte stream in a named
// charset (java.io.OutputStreamWriter).
package com.lansadex.openfoundation.io;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public class XPOutputStreamWriter extends XPFileWriter {
    public XPOutputStreamWriter(OutputStream out, String strCharset) { super(new OutputStreamWriter(out, Charset.forName(strCharset))); }

    public Writer GetUnderlyingObject() { return m_writer; }

    public void Write(char[] chars) { Write(new String(chars)); }
}
