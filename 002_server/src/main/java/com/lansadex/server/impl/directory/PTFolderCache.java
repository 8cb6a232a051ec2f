/*
 * Keeps folder entries in a process-wide cache of up to 5000 items, created by InitSingletons.
 * When the base cache needs an entry, it is built by opening the folder, and one specific error
 * code yields no entry instead of an exception.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCache;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

public class PTFolderCache extends LansadexObjectCache
{
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Directory,
			PTFolderCache.class);

	/**
	 * Stays null until InitSingletons runs, so callers must not use it before then.
	 */
	public static PTFolderCache CACHE_INSTANCE = null;

	public static void InitSingletons()
	{
		CACHE_INSTANCE = new PTFolderCache(5000);
	}

	private PTFolderCache(int iCacheSize)
	{
		super(iCacheSize, "Folder Cache");
	}

	protected LansadexObjectCacheEntry InternalCreateObject(int iObjectID,
			InternalSession internalsession)
	{
		PTFolderCacheEntry entry;
		try
		{
			entry = new PTFolderCacheEntry();
			entry.Initialize(iObjectID, internalsession);
		}
		catch (PTException pte)
		{
			// Only this one error code is absorbed; every other PTException is rethrown to the
			// caller.
			if (-2147024891 != pte.GetErrorCode())
				throw pte;
			entry = null;
		}

		return entry;
	}
}
