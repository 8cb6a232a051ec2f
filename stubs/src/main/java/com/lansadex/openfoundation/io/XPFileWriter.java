// Stand-in for the maker's foundation library: writes text lines to a file through a
// java.io.Writer; lines end with the platform's line separator.
package com.lansadex.openfoundation.io;

import java.io.IOException;
import java.io.Writer;

public class XPFileWriter {
    protected final Writer m_writer;

    public XPFileWriter(Writer writer) { m_writer = writer; }

    public void Write(String str) {
        try {
            m_writer.write(str);
        } catch (IOException e) {
            throw XPIOException.From(e);
        }
    }

    public void WriteLine(String str) { Write(str + System.lineSeparator()); }

    public void WriteLine() { Write(System.lineSeparator()); }

    public void Flush() {
        try {
            m_writer.flush();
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
