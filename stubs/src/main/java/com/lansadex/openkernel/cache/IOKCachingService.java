// Stand-in for the maker's kernel caching service: creates named in-memory caches.
package com.lansadex.openkernel.cache;

public interface IOKCachingService {
    /** A new cache holding at most nMaxSize entries (least recently used go first). */
    IOKCache CreateCache(int nMaxSize, String strName);

    /** Empties every cache this service created. */
    void ClearAllCaches();
}
