package com.lansadex.server.impl.community;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.GlobalSysInfo;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCache;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Cache of SiteMapFolderInfoCacheEntry objects keyed by site map folder ID, holding up to 1000
 * entries.
 */
public class SiteMapFolderInfoCache extends LansadexObjectCache
{
  /* Members */


	/* Size of the cache */
	public static final int PT_SITEMAPFOLDERINFO_OBJECTSTOCACHE = 1000;		// number of SiteMapFolder objects in each cache

	// static instance of the SiteMapFolderInfoCache class
	public static SiteMapFolderInfoCache CACHE_INSTANCE = null;

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, SiteMapFolderInfoCache.class);

	public static void InitSingletons()
	{
		// Must run before CACHE_INSTANCE is used, because SiteMapFolderInfoCacheEntry inserts
		// subfolder entries through it and fails on a null instance. Calling it again replaces the
		// instance, so later lookups no longer see entries held by the earlier one.
		CACHE_INSTANCE = new SiteMapFolderInfoCache();
	}


	/* Methods */
	public SiteMapFolderInfoCache()
	{
		//call parent constructor
		super(PT_SITEMAPFOLDERINFO_OBJECTSTOCACHE, "SiteMapFolderInfo Cache", GlobalSysInfo.g_dtEndUserObjectCacheTimeoutSeconds * 1000);
	}
	

	
	/**
	 * Create an empty cache entry object; initialize it using the supplied key fields.
	 * The entry reads the site map folder, its links and its subfolders from the database,
	 * and the data stays available in the cache to be re-used until either the cache
	 * "times out" the entry, or a cache change-notification is received about the object.
	 * 
	 * This routine should never be called directly, but is needed to allow the
     * super-class' FindObject routine to perform the "initial time read from source"
     * logic.
	 */
	@Override
	protected LansadexObjectCacheEntry InternalCreateObject(int nObjectID, InternalSession ptIS)
	{
		SiteMapFolderInfoCacheEntry ptFolderCacheEntry = new SiteMapFolderInfoCacheEntry();
		// Any exception thrown while reading the folder propagates to the caller, and no entry is
		// returned.
		ptFolderCacheEntry.Initialize(nObjectID, ptIS);
		
		return ptFolderCacheEntry;
	}
}
