/*
 * Supplies document type entries to a shared object cache. InitSingletons creates the single
 * instance, with room for 100 entries. The base cache then calls InternalCreateObject for an ID,
 * which builds and initializes a PTDocumentTypeCacheEntry through the given session and yields
 * null for the one tolerated error code.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCache;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

public class PTDocumentTypeCache extends LansadexObjectCache
{
	private static final OpenLogger logger = OpenLogService
			.GetLogger(PortalLogComponents.Directory, PTDocumentTypeCache.class);

	/**
	 * Stays null until InitSingletons runs, so callers must initialize it before use.
	 */
	public static PTDocumentTypeCache CACHE_INSTANCE = null;

	public static void InitSingletons()
	{
		CACHE_INSTANCE = new PTDocumentTypeCache(100);
	}

	private PTDocumentTypeCache(int iCacheSize)
	{
		super(iCacheSize, "DocumentType Cache");
	}

	@Override
	protected LansadexObjectCacheEntry InternalCreateObject(int iObjectID, InternalSession internalsession)
	{
		PTDocumentTypeCacheEntry entry = null;
		try
		{
			entry = new PTDocumentTypeCacheEntry();
			entry.Initialize(iObjectID, internalsession);
		}
		catch (PTException pte)
		{
			// a missing object yields no entry; any other failure is passed on
			if (-2147024891 != pte.GetErrorCode())
			{
				throw pte;
			}
			entry = null;
		}
		return entry;
	}
}
