/*
 * Keeps one process-wide cache of Collab info entries, created with capacity 500 when
 * InitSingletons is called; CACHE_INSTANCE stays null before that. Entries enter only through
 * CreateAndCacheEntry, which builds a CollabInfoCacheEntry with this cache's class ID and inserts
 * it. They cannot be created on demand, because the automatic-creation hook always reports an
 * error.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;

public class CollabInfoCache extends ExternalInfoCache
{
	private static final OpenLogger logger = OpenLogService.GetLogger(
			PortalLogComponents.Search, CollabInfoCache.class);

	// -----------------------------------------------------------------------
	// Constructors
	// -----------------------------------------------------------------------
	public static CollabInfoCache CACHE_INSTANCE = null;

	public static void InitSingletons()
	{
		// Calling this again replaces the instance, dropping every entry held by the previous one.
		CACHE_INSTANCE = new CollabInfoCache(500);
	}

	private CollabInfoCache(int iCacheSize)
	{
		super(iCacheSize, 5000, "Collaboration Info Cache");
	}

	// -----------------------------------------------------------------------
	// Public member functions
	// -----------------------------------------------------------------------

	@Override
	protected LansadexObjectCacheEntry InternalCreateObject(int iObjectID, InternalSession session)
	{
		// Reports the error through ThrowException with a fixed error code; the null return is
		// reached only if that call returns.
		ThrowException(
				"Error- ExternalInfoCache does not implement InternalCreateObject, and therefore does not support " +
						"functions that require 'automatic creation' of cache entries.",
				-2147467263);
		return null;
	}

	@Override
	public LansadexObjectCacheEntry CreateAndCacheEntry(int iID, String sName, String sDescription,
                                                       IPTAccessList acl)
	{
		CollabInfoCacheEntry entry =
            new CollabInfoCacheEntry(m_iClassID, iID, sName, sDescription, acl);
		this.InsertObject(entry);
		return entry;
	}
}
