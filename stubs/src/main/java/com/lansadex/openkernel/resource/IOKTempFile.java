// Stand-in for the maker's kernel resource management: one temp file in the service's folder.
package com.lansadex.openkernel.resource;

import com.lansadex.openfoundation.io.XPFile;

public interface IOKTempFile {
    XPFile GetFile();

    /** The name without extension. */
    String GetFileName();

    /** The extension without the dot. */
    String GetFileExtension();

    long GetSize();

    long GetExpirationTime();

    boolean SetExpirationTime(long lExpirationTime);

    /** Renames the file on disk, keeping it in the same folder. */
    boolean Rename(String strName, String strExtension);

    void Delete();
}
