// Stand-in for the maker's foundation library: a file or directory path, on java.io.File.
package com.lansadex.openfoundation.io;

import com.lansadex.openfoundation.util.XPDateTime;
import java.io.File;

public class XPFileSystemObject {
    final File m_file;

    public XPFileSystemObject(String strPath) { m_file = new File(strPath); }

    public static String GetPathSeparator() { return File.separator; }

    public String GetName() { return m_file.getName(); }

    public String GetFullPath() { return m_file.getAbsolutePath(); }

    public boolean Exists() { return m_file.exists(); }

    public boolean IsDirectory() { return m_file.isDirectory(); }

    public XPDateTime GetLastModifiedTime() { return new XPDateTime(m_file.lastModified()); }

    public void Delete() {
        if (m_file.exists() && !m_file.delete()) throw new XPIOException("Cannot delete " + m_file);
    }
}
