// Stand-in for the maker's kernel caching service: an LRU map (LinkedHashMap in access order)
// whose entries carry an expiry time.
package com.lansadex.openkernel.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class OKCache implements IOKCache {
    private final LinkedHashMap<Object, Object[]> m_map;

    public OKCache(int nMaxSize, String strName) {
        m_map = new LinkedHashMap<Object, Object[]>(16, 0.75f, true) {
            protected boolean removeEldestEntry(Map.Entry<Object, Object[]> eldest) {
                return size() > Math.max(1, nMaxSize);
            }
        };
    }

    public synchronized Object Find(Object key) {
        Object[] entry = m_map.get(key);
        if (entry == null)
            return null;
        if ((Long) entry[1] >= 0 && (Long) entry[1] < System.currentTimeMillis()) {
            m_map.remove(key);
            return null;
        }
        return entry[0];
    }

    public boolean InsertNew(Object key, Object value) {
        return InsertNew(key, value, -1, false);
    }

    public boolean InsertNew(Object key, Object value, long lTimeToLiveMillis) {
        return InsertNew(key, value, lTimeToLiveMillis, false);
    }

    public boolean InsertNew(Object key, Object value, boolean bReplace) {
        return InsertNew(key, value, -1, bReplace);
    }

    public synchronized boolean InsertNew(Object key, Object value, long lTimeToLiveMillis, boolean bReplace) {
        if (!bReplace && Find(key) != null)
            return false;
        long expiry = lTimeToLiveMillis < 0 ? -1 : System.currentTimeMillis() + lTimeToLiveMillis;
        m_map.put(key, new Object[] { value, expiry });
        return true;
    }

    public synchronized boolean Erase(Object key) {
        return m_map.remove(key) != null;
    }

    public synchronized void Clear() {
        m_map.clear();
    }

    public synchronized int GetSize() {
        return m_map.size();
    }
}
