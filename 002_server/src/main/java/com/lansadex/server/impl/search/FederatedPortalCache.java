package com.lansadex.server.impl.search;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCache;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

/**
 * Cache of federated portal entries, capped at CACHE_SIZE. On a miss an entry is built from the
 * database, and the session must have access.
 */
public class FederatedPortalCache extends LansadexObjectCache {	
    private static final OpenLogger logger
    = OpenLogService.GetLogger(PortalLogComponents.Search,
                                FederatedPortalCache.class);
	public static final int CACHE_SIZE = 15000;
	/**
	 * The one-and-only singleton instance of the cache
	 */
	public static FederatedPortalCache CACHE_INSTANCE = null;

	/**
	 * Call this to initialize the global cache instance.
	 */
	public static void InitSingletons()
	{
		// CACHE_INSTANCE is null until this runs. Calling it again replaces the cache with a new,
		// empty one.
		CACHE_INSTANCE = new FederatedPortalCache();
	}

	
	/**
	 * Construct a new FederatedPortalCache instance with the fixed cache size and cache name.
	 */
	private FederatedPortalCache()
	{
		super( CACHE_SIZE, "Federated Search Object Cache" );
	}

	/**
	 * Implement the abstract InternalCreateObject() method.
	 * Returns null if access to the federated portal is denied.
	 * @exception PTException Thrown if a cache entry cannot be created for any other reason.
	 */
	protected LansadexObjectCacheEntry InternalCreateObject( int iObjectID , InternalSession session)
	{
	    FederatedPortalCacheEntry toCreate;
        try {
            toCreate = new FederatedPortalCacheEntry();
            toCreate.Initialize(iObjectID, session);
        } catch (PTException pte) {
            // Only this error code turns into a null result, meaning no entry. Every other
            // PTException goes on to the caller.
            if(-2147024891 == pte.GetErrorCode()) {
                //access denied: no entry
                toCreate = null;
            } else {
                throw pte;
            }
        }
	    return(toCreate);
	}
	
	/**
	 * Get an object from the cache. If the object is not in the cache, attempt to create 
	 * it in answer to a cache miss event.
	 * This function will check to make sure the session user
	 * is allowed to read the object based on the Lansadex object's ACL, and will
	 * recreate the entry if its timestamp is out of date.
	 * 
	 * @param iObjectID A Lansadex object ID
	 * @param session The session that is requesting the object (needed for security checks)
	 * @exception PTException Thrown if an error occurs in the attempt to create the object.
	 */
	public LansadexObjectCacheEntry FindOrCreateObjectCheckSecurityCheckLastMod( int iObjectID ,
	        InternalSession session )
	{
		//look up the object in the cache...
		FederatedPortalCacheEntry   cacheEntry;
		
		// This lookup skips the ACL check, so freshness can be tested before the secured lookup
		// below.
		cacheEntry = (FederatedPortalCacheEntry) FindOrCreateObjectInsecure(iObjectID, session);
		
		if(null != cacheEntry && cacheEntry.IsUpToDate(session)) {
			return ( cacheEntry );
		} else {
		        // A null entry skips the removal step and goes straight to the secured lookup,
		        // which tries to create it again.
		        if(null != cacheEntry) {
		            //we need to remove the entry, due to it being out of date, so that
		            //it gets recreated
		            RemoveObject(iObjectID);
		        }
		}
		// Reached only for a missing or stale entry. A stale entry has just been removed, so it is
		// rebuilt from current data.
		return(FindOrCreateObjectCheckSecurity(iObjectID, session));
	}
}
