// Stand-in for the maker's foundation library: a file, on java.io.File; text is read and
// written as UTF-8.
package com.lansadex.openfoundation.io;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class XPFile extends XPFileSystemObject {
    public XPFile(String strPath) { super(strPath); }

    public long GetFileSize() { return m_file.length(); }

    /** Creates (or empties) the file and returns a writer on it. */
    public XPFileWriter CreateText() {
        try {
            return new XPFileWriter(new OutputStreamWriter(new FileOutputStream(m_file), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw XPIOException.From(e);
        }
    }

    public XPFileReader OpenText() { return new XPFileReader(m_file.getPath()); }
}
