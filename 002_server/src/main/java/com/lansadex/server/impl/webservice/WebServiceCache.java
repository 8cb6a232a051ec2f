package com.lansadex.server.impl.webservice;

import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCache;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

/**
 * Cache of WebServiceCacheEntry objects keyed by web service ID. Entries can be refreshed by age
 * or by a cutoff date.
 */
public class WebServiceCache extends LansadexObjectCache {

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.WebService, WebServiceCache.class);
	
	/**
	 * The current cache size.
	 */
	public static final int CACHE_SIZE = 1000;
	
	/**
	 * Singleton instance of the cache
	 */
	public static WebServiceCache CACHE_INSTANCE = null;
		
	/**
	 * Initializes the cache instance.
	 *
	 */
	public static void InitSingletons() {
		// CACHE_INSTANCE stays null until this runs. A second call replaces the instance and drops
		// everything cached so far.
		CACHE_INSTANCE = new WebServiceCache();
	}
	
	/**
	 * Private constructor
	 *
	 */
	private WebServiceCache() {
		super(CACHE_SIZE, "Web Service Object Cache");
	}
	
	/* (non-Javadoc)
	 * @see com.lansadex.server.impl.core.LansadexObjectCache#InternalCreateObject(int, com.lansadex.server.impl.core.InternalSession)
	 */
	protected LansadexObjectCacheEntry InternalCreateObject(int iObjectID, InternalSession internalsession) {
		WebServiceCacheEntry entry;		
		try {			
			entry = new WebServiceCacheEntry();
			entry.Initialize(iObjectID, internalsession);
		}
		catch(PTException pte) {
			if (-2147024891 != pte.GetErrorCode())	// is not E_ACCESSDENIED
				throw pte;
					
			// Access denied yields a null entry instead of an error; any other PTException
			// propagates.
			entry = null;
		}
		return entry;
	}

	// returns the cached entry if it is younger than iMaxAgeSecs, otherwise reloads it
	public LansadexObjectCacheEntry FindOrCreateObjectCheckSecurity(int iObjectID, InternalSession internalsession, int iMaxAgeSecs) {

		WebServiceCacheEntry entry = (WebServiceCacheEntry)FindOrCreateObjectCheckSecurity(iObjectID, internalsession);
		if (null != entry)
		{
			long lNowMS = XPSystem.GetCurrentTimeMilliSec();
			// Example: a 300 second maximum age at now = 1,000,000 ms gives a cutoff of 700,000
			// ms. An entry created exactly at 700,000 is stale because the test is strict.
			// iMaxAgeSecs * 1000 is computed as an int, so values above 2,147,483 overflow.
			long lNewerThanMS = lNowMS - iMaxAgeSecs * 1000;
			if ( entry.GetEntryCreatedMilliSec() > lNewerThanMS )	// otherwise the entry is more than iMaxAgeSecs old, so we pitch it
				return entry;
			else {
				logger.Info("Cache entry for Web Service {0} is more than {1} seconds old, will reload from the database.", iObjectID, iMaxAgeSecs);
				RemoveObject(iObjectID);
			}
		}
	
		// After a stale entry is removed, this lookup loads a fresh one. If the first lookup
		// returned null, it is simply repeated.
		return FindOrCreateObjectCheckSecurity(iObjectID, internalsession);
	}

	// returns the cached entry if it was created after dtNewerThan, otherwise reloads it
	public LansadexObjectCacheEntry FindOrCreateObjectInsecure(int iObjectID, InternalSession internalsession, XPDateTime dtNewerThan) {

		WebServiceCacheEntry entry = (WebServiceCacheEntry)FindOrCreateObjectInsecure(iObjectID, internalsession);
		if (null != entry)
		{
			// dtNewerThan must not be null here. PTWebServiceManager calls the one-argument
			// overload when it has no date.
			long lNewerThanMS  = dtNewerThan.GetTimeInMilliSeconds();
			if ( entry.GetEntryCreatedMilliSec() > lNewerThanMS )	// otherwise the entry is older than dtNewerThan, so we pitch it
				return entry;
			else {
				logger.Info("Cache entry for Web Service {0} is older than {1}, will reload from the database.", iObjectID, dtNewerThan.ToString());
				RemoveObject(iObjectID);
			}
		}
	
		return FindOrCreateObjectInsecure(iObjectID, internalsession);
	}
}
