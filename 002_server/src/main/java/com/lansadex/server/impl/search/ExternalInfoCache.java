package com.lansadex.server.impl.search;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCache;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Cache of entries that outside components put in through CreateAndCacheEntry. It never builds an
 * entry from an ID alone, so the lookups that would create an entry on a miss raise an error
 * instead.
 */
public class ExternalInfoCache extends LansadexObjectCache {
    private static final OpenLogger logger
    = OpenLogService.GetLogger(PortalLogComponents.Search,
                                ExternalInfoCache.class);
	
	public static final int 	PT_COLLAB_CLASSID  = 5000;
	public static final int 	PT_CONTENT_CLASSID = 6000;
	public static final int 	PT_CONTENTTEMPLATE_CLASSID = 7000;
	
	/**
	 * The singleton instances of the cache
	 */
	public static ExternalInfoCache CONTENT_CACHE 		  = null;
	/**
	 * Both instances stay null until InitSingletons runs, so code that reads them earlier gets
	 * null.
	 */
	public static ExternalInfoCache CONTENTTEMPLATE_CACHE = null;

	/**
	 * Call this to initialize the global cache instances.
	 */
	public static void InitSingletons()
	{
		// Each call replaces both instances with new, empty 500-entry caches, and anything cached
		// before is lost.
		CONTENT_CACHE = new ExternalInfoCache(500, PT_CONTENT_CLASSID, "Content Info Cache");
		CONTENTTEMPLATE_CACHE = new ExternalInfoCache(500, PT_CONTENTTEMPLATE_CLASSID, "Content TemplateInfo Cache");
	}

	
	/**
	 * Class ID given to every entry this instance creates. It is fixed for the life of the cache.
	 */
	protected int m_iClassID;

	/**
	 * Construct a new ExternalInfoCache instance, given an initial cache size, a class ID and a cache name.
	 */
	protected ExternalInfoCache( int iCacheSize , int iClassID, String sCacheName )
	{
		super( iCacheSize, sCacheName );

		m_iClassID = iClassID;
	}

        /**
         * Create an object cache entry and insert it into the cache.  ExternalCache does not create
	 * objects; instead this function allows external components to cache themselves.
         * @param iID The object ID associated with this object.
         * @param sName The object name associated with this object.
         * @param sDescription The object description associated with this object
	 * @param acl The object ACL associated with this object
         */
	public LansadexObjectCacheEntry CreateAndCacheEntry( int iID, String sName, String sDescription, IPTAccessList acl )
	{
		// The entry is built from the caller's values as given and inserted before it is returned.
		ExternalInfoCacheEntry   cacheEntry = new ExternalInfoCacheEntry( m_iClassID, iID, sName, sDescription, acl );
		InsertObject( cacheEntry );
		return ( cacheEntry );
	}

	@Override
	protected LansadexObjectCacheEntry InternalCreateObject(int iObjectID,
			InternalSession session) {
	    // An entry cannot be rebuilt from an ID, so creation on a cache miss always fails with
	    // this error.
	    ThrowException("Error- ExternalInfoCache does not implement InternalCreateObject, and therefore does not support functions that require 'automatic creation' of cache entries.",
	            -2147467263);
	    //never reached
	    return(null);
	}
	
	/* (non-Javadoc)
	 * @see com.lansadex.server.impl.core.LansadexObjectCache#FindOrCreateObjectCheckSecurity(int, com.lansadex.server.impl.core.InternalSession)
	 */
	@Override
	public LansadexObjectCacheEntry FindOrCreateObjectCheckSecurity(
			int iObjectID, InternalSession session) {
        // The secured lookup is refused as a whole, because it could need to create a missing
        // entry.
        ThrowException("Error- ExternalInfoCache does not implement FindOrCreateObjectCheckSecurity",
                -2147467263);
        //never reached
        return(null);
	}
}
