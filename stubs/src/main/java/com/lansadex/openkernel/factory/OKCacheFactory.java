// Stand-in for the maker's kernel factory: the in-memory caching service of a config context.
package com.lansadex.openkernel.factory;

import com.lansadex.openkernel.cache.IOKCache;
import com.lansadex.openkernel.cache.IOKCachingService;
import com.lansadex.openkernel.cache.OKCache;
import com.lansadex.openkernel.config.IOKContext;
import java.util.ArrayList;
import java.util.List;

public class OKCacheFactory {
    public static IOKCachingService getInstance(IOKContext context) {
        return new IOKCachingService() {
            private final List<IOKCache> m_caches = new ArrayList<>();

            public synchronized IOKCache CreateCache(int nMaxSize, String strName) {
                IOKCache cache = new OKCache(nMaxSize, strName);
                m_caches.add(cache);
                return cache;
            }

            public synchronized void ClearAllCaches() {
                for (IOKCache cache : m_caches)
                    cache.Clear();
            }
        };
    }
}
