// Stand-in for the maker's kernel resource management: temp files in a folder under the JDK's
// temp dir; each new file first deletes those whose expiration time has passed.
package com.lansadex.openkernel.resource;

import com.lansadex.openfoundation.io.XPFile;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OKResourceMgmtService implements IOKResourceMgmtService {
    private static final long DEFAULT_LIFETIME_MS = 60 * 60 * 1000;
    private final File m_folder;
    private final List<TempFile> m_files = new ArrayList<>();

    public OKResourceMgmtService(File folder) {
        m_folder = folder;
        m_folder.mkdirs();
    }

    public IOKTempFile CreateTempFile() {
        return CreateTempFile(UUID.randomUUID().toString(), "tmp", System.currentTimeMillis() + DEFAULT_LIFETIME_MS);
    }

    public synchronized IOKTempFile CreateTempFile(String strName, String strExtension, long lExpirationTime) {
        long now = System.currentTimeMillis();
        m_files.removeIf(f -> {
            if (f.m_expiration >= now)
                return false;
            f.Delete();
            return true;
        });
        TempFile file = new TempFile(strName, strExtension, lExpirationTime);
        m_files.add(file);
        return file;
    }

    private class TempFile implements IOKTempFile {
        private String m_name;
        private String m_extension;
        private long m_expiration;

        TempFile(String name, String extension, long expiration) {
            m_name = name;
            m_extension = extension;
            m_expiration = expiration;
        }

        private File Path() {
            return new File(m_folder, m_extension == null || m_extension.isEmpty() ? m_name : m_name + "." + m_extension);
        }

        public XPFile GetFile() { return new XPFile(Path().getPath()); }
        public String GetFileName() { return m_name; }
        public String GetFileExtension() { return m_extension; }
        public long GetSize() { return Path().length(); }
        public long GetExpirationTime() { return m_expiration; }

        public boolean SetExpirationTime(long lExpirationTime) {
            m_expiration = lExpirationTime;
            return true;
        }

        public boolean Rename(String strName, String strExtension) {
            File from = Path();
            String name = m_name, extension = m_extension;
            m_name = strName;
            m_extension = strExtension;
            if (!from.exists() || from.renameTo(Path()))
                return true;
            m_name = name;
            m_extension = extension;
            return false;
        }

        public void Delete() {
            Path().delete();
        }
    }
}
