/*
 * Keeps one process-wide cache of card entries, built on the shared object cache with room for
 * 5000 objects. CACHE_INSTANCE stays null until InitSingletons runs, so that call must come before
 * any use. The InternalCreateObject override builds and loads a PTCardCacheEntry. One specific
 * error code yields a null entry instead of an exception.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCache;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

public class PTCardCache extends LansadexObjectCache
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory
			,PTCardCache.class);  	

	static public PTCardCache CACHE_INSTANCE = null;
	
	static public void InitSingletons()
	{
		// Calling this again replaces the previous instance and whatever it held.
		CACHE_INSTANCE = new PTCardCache(5000);
	}

	private PTCardCache(int iCacheSize)
	{
		super(iCacheSize,"Card Cache");
	}

	@Override
	 protected LansadexObjectCacheEntry InternalCreateObject(int iObjectID, InternalSession piISession)
	{
		PTCardCacheEntry cardCacheEntry = null;
		try
		{
			cardCacheEntry = new PTCardCacheEntry();
			// Loads the card's name, description, file name and ACL through the session; any
			// PTException it raises is filtered below.
			cardCacheEntry.Initialize(iObjectID, piISession);
		}
		catch(PTException e)
		{
			// a missing card yields no entry; other errors propagate
			if(-2147024891 != e.GetErrorCode())
				throw e;
			cardCacheEntry = null;
		}
		
		return cardCacheEntry;
	}

}
