/*
 * Caches page info entries across sessions, sized for 5000 objects, and builds each entry by
 * loading the page through the session. CACHE_INSTANCE stays null until InitSingletons runs, so
 * that call must come before any lookup. FindPage and FindPageSecured return the cached entry
 * unless the caller knows of a newer modification time; in that case the entry is dropped and
 * loaded again. UpdateLastModified writes a new time to the database and evicts the entry, so the
 * next lookup reloads it.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.GlobalSysInfo;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCache;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PageInfoCache extends LansadexObjectCache
{  
    public final static int PT_PAGEINFO_OBJECTSTOCACHE = 5000;
    
    public static PageInfoCache CACHE_INSTANCE = null;
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTPageInfo.class);

    public static void InitSingletons()
    {
        CACHE_INSTANCE = new PageInfoCache();
    }

    public PageInfoCache()
    {
        // The timeout setting is in seconds but is passed in milliseconds, so a 300-second setting
        // becomes 300000.
        super(PT_PAGEINFO_OBJECTSTOCACHE, "PageInfo Cache", GlobalSysInfo.g_dtEndUserObjectCacheTimeoutSeconds * 1000);
    }

    protected LansadexObjectCacheEntry InternalCreateObject(int nObjectID, InternalSession internalsession)
    {
        // Entries created here are fully initialized by opening the page through the session,
        // unlike the partial entries built with InitializeLite.
        PageInfoCacheEntry ptpageIC = new PageInfoCacheEntry();
        ptpageIC.Initialize(nObjectID, internalsession);
        return (LansadexObjectCacheEntry)ptpageIC;
    }

    /**
     * Returns the timestamp it wrote, so the caller holds the same value as the database.
     */
    public XPDateTime UpdateLastModified(int pageID, InternalSession ptIS, IOKDBTransaction dbTransContext)
    {
        synchronized(GetSynchronizeLock())
        {
            // A null session cannot create the update command, so it is checked first and reported
            // with the invalid session error.
            if(null == ptIS)
                ThrowException("Invalid Session.", -2147024809);

            IOKDBCommand command = ptIS.CreateCommand(CommPkgSQL.GetQuery("PAGESQL_UPDATE_LAST_MODIFIED"));
            
            XPDateTime now = new XPDateTime();
            command.SetDate(0, now);
            command.SetInt(1, pageID);
            int nRowsAffected = 0;
            nRowsAffected = command.Execute(dbTransContext);
            // Exactly one row must change. Zero rows, as for an unknown page ID, or more than one
            // row both count as failure.
            if(nRowsAffected != 1)
            {
                ThrowException("Could not update the last modified date for this page.", -2147467259);
            }

            //now that we have updated the date modified for this page in the database, remove the object from the cache
            RemoveObject(pageID);

            return now;
        }
    }

    /**
     * Lookup with a security check, where a null entry means the session lacks access to the page.
     * Suppose the cached modification time is 100. A caller passing 105 gets the entry evicted and
     * reloaded. A caller passing 100 or null gets the cached entry, since equal times are not
     * After.
     */
    public PageInfoCacheEntry FindPageSecured(int nObjectID, InternalSession internalsession, XPDateTime dtLastModified)
    {
        LansadexObjectCacheEntry entry = FindOrCreateObjectCheckSecurity(nObjectID, internalsession);
        if(null != entry)
        {
            XPDateTime dtLastModInCache = ((PageInfoCacheEntry)entry).GetPageLastModified();
            if((null == dtLastModified) || !(dtLastModified.After(dtLastModInCache)))
            {
                //Page found in the cache and is current
                logger.Debug("PageInfoCache.FindPageSecured : Cache hit! Found Page " + nObjectID + " in the cache.");
                return (PageInfoCacheEntry) entry;
            }

            //Page found in cache, but is older then the one in DB. Remove from cache
            logger.Debug("PageInfoCache.FindPageSecured : Page " + nObjectID + " in cache has been updated, refreshing cache entry.");
            RemoveObject(nObjectID);

        }
        else
        {
            logger.Debug("PageInfoCache.FindPageSecured : User " + internalsession.GetSessionInfo().GetCurrentUserID() + " does not have sufficient access to Page " + nObjectID + ".");
            ThrowException("Error in retrieving Page cache: User doesn't have sufficient access to the Page.", -2147024891);
        }
        // the stale entry was removed above, so load the page again
        entry = FindOrCreateObjectCheckSecurity(nObjectID, internalsession);
        return (PageInfoCacheEntry) entry;
    }

    /**
     * Uses the same freshness rule as FindPageSecured but skips the access check. A null first
     * result is not an error here: it simply leads to the second load, and that result is returned
     * even if it is null.
     */
    public PageInfoCacheEntry FindPage(int nObjectID, InternalSession internalsession, XPDateTime dtLastModified)
    {
        LansadexObjectCacheEntry entry = FindOrCreateObjectInsecure(nObjectID, internalsession);
        if(null != entry)
        {
            XPDateTime dtLastModInCache = ((PageInfoCacheEntry)entry).GetPageLastModified();
            if((null == dtLastModified) || !(dtLastModified.After(dtLastModInCache)))
            {
                //Page found in the cache and is current
                logger.Debug("PageInfoCache.FindPage : Cache hit! Found Page " + nObjectID + " in the cache.");
                return (PageInfoCacheEntry) entry;
            }

            //Page found in cache, but is older then the one in DB. Remove from cache
            logger.Debug("PageInfoCache.FindPage : Page " + nObjectID + " in cache has been updated, refreshing cache entry.");
            RemoveObject(nObjectID);
        }

        entry = FindOrCreateObjectInsecure(nObjectID, internalsession);
        return (PageInfoCacheEntry) entry;
    }
}
