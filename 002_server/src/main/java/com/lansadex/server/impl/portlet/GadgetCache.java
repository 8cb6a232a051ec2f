package com.lansadex.server.impl.portlet;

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
 * Caches GadgetCacheEntry objects, up to CACHE_SIZE of them. Freshness is judged by entry age or
 * by the portlet's last-modified date rather than by dirty flags.
 */
public class GadgetCache extends LansadexObjectCache{


	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.PortletProvider,GadgetCache.class);

	public static final int CACHE_SIZE = 15000;
	/**
	 * Null until InitSingletons runs. Each InitSingletons call replaces the instance, which drops
	 * every cached entry.
	 */
	public static GadgetCache CACHE_INSTANCE = null;

	public static void InitSingletons() {
		CACHE_INSTANCE = new GadgetCache();
	}

	private GadgetCache() {
		//cache won't care about dirty objects really--we'll use last modified instead
		super(CACHE_SIZE, "Portlet Object Cache");
	}

	protected LansadexObjectCacheEntry InternalCreateObject(int iObjectID,InternalSession internalSession)
	{
		LansadexObjectCacheEntry pce = null;		
	
		try
		{						
			//Initialize all the bits that makeup the portlet object
			GadgetCacheEntry cachePortlet = new GadgetCacheEntry();
			cachePortlet.Initialize(iObjectID, internalSession);				
			pce = cachePortlet;
		}
		catch (PTException pte)
		{
			// Only this error code is absorbed, and it yields a null entry. Every other
			// PTException propagates.
			if(-2147024891 != pte.GetErrorCode())
				throw pte;
			//this is okay, if the portlet's missing; no entry is returned
		}
		return pce;
	}

	public LansadexObjectCacheEntry FindOrCreateEntryNewerThan(int iObjectID,InternalSession internalSession,int iMaxAgeSecs)
	{
		//first get the object the normal way
		GadgetCacheEntry pce = (GadgetCacheEntry) FindOrCreateObjectInsecure(iObjectID, internalSession);
		
		//if its missing or stale then get a new instance
		if (null != pce)
		{
			//find the last created date of the current object
			long lNowMS = XPSystem.GetCurrentTimeMilliSec();
			// Multiplied in int before widening, so iMaxAgeSecs must stay at or below 2147483.
			// Example: iMaxAgeSecs 300 gives a 300000 ms cutoff, so an entry created 200000 ms ago
			// is kept.
			long lNewerThanMS = lNowMS - (iMaxAgeSecs * 1000);
			long lCreatedMS = pce.GetEntryCreatedMilliSec();
			// The comparison is strict, so an entry exactly iMaxAgeSecs old is rebuilt. With
			// iMaxAgeSecs 0, any entry created before the current millisecond is rebuilt.
			if (lCreatedMS > lNewerThanMS)
				return pce;	//the current instance is younger than lNewerThanMS.
			//otherwise fall through and get/create a new instance			
		}	
		
		//we need to lock the cache and evict this object.
		if (null != pce)
		{
			// Evicting first is required; otherwise the lookup below would hand back the same
			// stale entry.
			RemoveObject(iObjectID);
		}
		
		//get a new copy of the portlet object.
		return FindOrCreateObjectInsecure(iObjectID, internalSession);			
	}	
	/**
	 * Compares the portlet's last-modified date recorded when the entry was built, not the entry's
	 * age. The final lookup can still return null if the portlet no longer exists.
	 */
	public LansadexObjectCacheEntry FindOrCreateObjectLastMod(int iObjectID,InternalSession internalSession,XPDateTime dtNewerThan)
	{
		//first get the object the normal way
		GadgetCacheEntry pce = (GadgetCacheEntry) FindOrCreateObjectInsecure(iObjectID, internalSession);
		
		if (null != pce)
		{
			XPDateTime dtLastMod = pce.GetGadgetLastModified();
			// An equal date counts as current, so passing the stored date back in never forces a
			// rebuild.
			if(dtLastMod.After(dtNewerThan) || dtLastMod.equals(dtNewerThan))
				return pce; //the current instance is younger than dtNewerThan
		}	
		
		//we need to lock the cache and evict this object.
		if (null != pce)
		{
			RemoveObject(iObjectID);
		}
		
		//get a new copy of the portlet object.
		return FindOrCreateObjectInsecure(iObjectID, internalSession);			
	}
}
