/*
 * Keeps up to 500 guest-login entries in a named LansadexObjectCache, shared through the static
 * CACHE_INSTANCE. InitSingletons must run before CACHE_INSTANCE is used, because the field starts
 * out null. The base cache calls InternalCreateObject to load an entry by guest-login ID, and that
 * method builds and initializes a GuestLoginInfoCacheEntry.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCache;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

// ----------------------------------------------------------------------------
//
// CLASS:        GuestLoginInfoCache
//
// DESCRIPTION:  Cache of GuestLogins.
//
// ----------------------------------------------------------------------------

public class GuestLoginInfoCache extends LansadexObjectCache
{
	//
	//Logging
	//
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, GuestLoginInfoCache.class);

	//
	// Constants
	//
    public static final int PT_GUESTLOGIN_OBJECTSTOCACHE     = 500;

	//
	// static variables
	//
	public static GuestLoginInfoCache CACHE_INSTANCE = null;

	//
    // Static Methods
    //
	public static void InitSingletons()
	{
		// Each call replaces the shared instance with a new, empty cache, so any entries held
		// before are dropped.
		CACHE_INSTANCE = new GuestLoginInfoCache();
    }

    //
    // constructor and protected methods
    //
    public GuestLoginInfoCache()
	{
		super(PT_GUESTLOGIN_OBJECTSTOCACHE, "GuestLoginInfo Cache");
	}

    /**
     * Returns null instead of an entry when initialization fails with the one error code caught
     * below; any other PTException propagates to the caller.
     */
    protected LansadexObjectCacheEntry InternalCreateObject(int nObjectID, InternalSession sourceSession)
    {
    	GuestLoginInfoCacheEntry guestLoginInfoCacheEntry = null;
		try
		{
			guestLoginInfoCacheEntry = new GuestLoginInfoCacheEntry();
			guestLoginInfoCacheEntry.Initialize(nObjectID, sourceSession);
		}
		catch(PTException exc)
		{
			// a missing guest login yields no cache entry
			if(-2147024891 != exc.GetErrorCode())
				throw exc;
			else
				guestLoginInfoCacheEntry = null;
		}

	    return guestLoginInfoCacheEntry;
    }
}
