package com.lansadex.server.impl.community;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCache;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

/**
 * SubPortalInfoCache caches subportal collaborations.
 */
public class SubPortalInfoCache extends LansadexObjectCache
{
	/* Logger */
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, SubPortalInfoCache.class);
	
	/* Constant */
	public static final int PT_SUBPORTALINFO_OBJECTSTOCACHE = 500;		// number of SubPortalInfo objects in each cache

	/* Member */
	public static SubPortalInfoCache CACHE_INSTANCE = null;

	/* Creates the singletons for the SubPortalInfo class. */
	public static void InitSingletons()
	{
		// Must run before CACHE_INSTANCE is used. Calling it again replaces the instance.
		CACHE_INSTANCE = new SubPortalInfoCache();
	}


	// Constructors
	public SubPortalInfoCache()
	{
		//call parent constructor
		super(PT_SUBPORTALINFO_OBJECTSTOCACHE, "SubportalInfo Cache");
	}

	/**
	 * Create an empty cache entry object; initialize it using the supplied key fields.
	 * Once the data has been read in and stored in the *CacheEntry object, it will be
	 * available in the cache to be re-used until either the cache "times out" the entry,
	 * or a cache change-notification is received about the object.
	 * 
	 * This routine should never be called directly, but is needed to allow the
	 * super-class' FindObject routine to perform the "initial time read from source"
	 * logic.
	 */
	@Override
	protected LansadexObjectCacheEntry InternalCreateObject(int nObjectID, InternalSession ptIS)
	{
		// Create new Cache object to be stored in the cache
		SubPortalInfoCacheEntry ptCacheEntry;
		// Only the single error code tested below is absorbed. Any other PTException is rethrown
		// unchanged.
		try {
			ptCacheEntry = new SubPortalInfoCacheEntry();
			ptCacheEntry.Initialize(nObjectID, ptIS);
		} catch (PTException ptEx) {
			//if the object is deleted then return no entry ... that is to be expected
			if (-2147024891 == ptEx.GetErrorCode())
			{
				// For that error code the caller receives null instead of an entry.
				ptCacheEntry = null;
			} else {
				//if the exception is anything else then re-throw it
				throw ptEx;
			}
		}

		return ptCacheEntry;								// return the new cache entry
	}
}
