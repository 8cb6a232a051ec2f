/*
 * Holds community-to-project-ID mappings for CollabCollection, keyed by community ID. Entries are
 * inserted explicitly after a database lookup, and the automatic-creation hook only raises an
 * error. The constructor passes the size, a display name and 1,800,000 (1000*60*30) to the base
 * cache.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCache;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;

public class CollabProjectIDCache extends LansadexObjectCache
{
	private static final OpenLogger logger = OpenLogService.GetLogger(
		PortalLogComponents.Search, CollabProjectIDCache.class);

    public CollabProjectIDCache(int cacheSize)
    {
    	super(cacheSize, "Collab Project ID Cache", 1000L*60*30); 
    }

    @Override
    protected LansadexObjectCacheEntry InternalCreateObject( int iObjectID, InternalSession InternSession )
    {
    	ThrowException("CollabProjectIDCache does not implement InternalCreateObject.", -2147467263);
    	return null;
    }

}
