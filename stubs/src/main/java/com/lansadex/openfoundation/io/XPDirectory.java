// Stand-in for the maker's foundation library: a directory, on java.io.File. It is also an
// XPFile, so its children can all be handled as XPFile (IsDirectory tells them apart).
package com.lansadex.openfoundation.io;

import java.io.File;

public class XPDirectory extends XPFile {
    public XPDirectory(String strPath) { super(strPath); }

    public void Create() {
        if (!m_file.mkdir() && !m_file.isDirectory()) throw new XPIOException("Cannot create directory " + m_file);
    }

    public XPFileSystemObject[] GetChildren() {
        File[] files = m_file.listFiles();
        if (files == null) throw new XPIOException("Cannot list directory " + m_file);
        XPFileSystemObject[] children = new XPFileSystemObject[files.length];
        for (int i = 0; i < files.length; i++)
            children[i] = files[i].isDirectory() ? new XPDirectory(files[i].getPath()) : new XPFile(files[i].getPath());
        return children;
    }
}
