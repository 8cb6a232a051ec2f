/*
 * Caches admin folder entries in a single shared instance, sized 500 and named "Admin Folder
 * Cache". InitSingletons must run first, because CACHE_INSTANCE starts as null. Whenever the base
 * cache needs a missing entry it calls InternalCreateObject, which builds a
 * PTAdminFolderCacheEntry from the folder. One specific error code while loading produces a null
 * entry instead of an exception.
 */
package com.lansadex.server.impl.admin;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCache;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

public class PTAdminFolderCache extends LansadexObjectCache
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin, PTAdminFolderCache.class);

	public static PTAdminFolderCache CACHE_INSTANCE = null;
	
	/**
	 * Calling this again replaces the shared instance, and any references held elsewhere keep the
	 * previous cache.
	 */
	public static void InitSingletons() 
	{
		CACHE_INSTANCE = new PTAdminFolderCache(500);
	}
	
	private PTAdminFolderCache(int iCacheSize)
	{
		super(iCacheSize, "Admin Folder Cache");
	}
	
    /**
     * Returns an initialized entry, or null when loading fails with a PTException carrying exactly
     * this error code. Other PTExceptions are rethrown, and other exception types pass through
     * uncaught.
     */
    protected LansadexObjectCacheEntry InternalCreateObject(final int iObjectID, final InternalSession internalSession)
	{
    		PTAdminFolderCacheEntry entry = null;
    		try{
			entry = new PTAdminFolderCacheEntry();
			entry.Initialize(iObjectID, internalSession);
    		}catch(PTException pte) {
    			if(-2147024891 != pte.GetErrorCode()) {
    				throw pte; // rethrow the exception
    			} //otherwise, let return null;
    			entry = null;
    		}
    		return entry;
	}
}
