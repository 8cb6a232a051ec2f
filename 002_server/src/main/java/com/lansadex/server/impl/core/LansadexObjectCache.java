package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.cache.IOKCache;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;

// Cache of LansadexObjectCacheEntry objects keyed by object ID.
public abstract class LansadexObjectCache extends PTBase {

    protected IOKCache m_UnderlyingCache;
    protected long m_lDefaultTTL_MS ; // In milliseconds
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core,LansadexObjectCache.class);

    /**
     * lDefaultTTL_MS is in milliseconds and is applied to every entry inserted through
     * InsertObject.
     */
    protected LansadexObjectCache(int iSize, String sCacheName, long lDefaultTTL_MS)
    {
        m_UnderlyingCache = InternalSession.GetCachingService().CreateCache(iSize,sCacheName);
		m_lDefaultTTL_MS = lDefaultTTL_MS;
    }

    /* Uses the end user object cache timeout from the global settings as the default TTL.
     */
    protected LansadexObjectCache(int iSize, String sCacheName)
    {
        // The global timeout is in seconds, so it is scaled to milliseconds, e.g. 300 seconds
        // gives 300000 ms.
        this(iSize, sCacheName, (GlobalSysInfo.g_dtEndUserObjectCacheTimeoutSeconds * 1000));
    }

    public boolean InsertObject( LansadexObjectCacheEntry entry)
    {
  		// Entries are keyed by their own object ID, so lookups must use that same ID.
  		m_UnderlyingCache.InsertNew ( entry.GetObjectID(), entry, m_lDefaultTTL_MS );
  		// Always returns true. A failed insert surfaces only as an exception.
  		return true;
    }

    /**
     * Always returns the object from the cache regardless of security
     * @param iObjectID
     * @return the LansadexObjectCacheEntry
     */
    public LansadexObjectCacheEntry FindObjectInsecure(int iObjectID)
    {
        Object objFound = m_UnderlyingCache.Find(iObjectID);
        if (null != objFound)
        {
    		// Only LansadexObjectCacheEntry objects are inserted here, so the cast holds for
    		// anything found.
    		LansadexObjectCacheEntry ceFound = (LansadexObjectCacheEntry) objFound;
    		return ceFound;
        }
    	return null;
    }

    /**
     * Returns the object from the cache if it exists and the security allows, otherwise returns null
     * @param iObjectID
     * @return the LansadexObjectCacheEntry or null
     */
    public LansadexObjectCacheEntry FindObjectCheckSecurity(int iObjectID, InternalSession internalsession)
    {
        LansadexObjectCacheEntry entry = this.FindObjectInsecure(iObjectID);
        // The session is used only when an entry is found, so a null internalsession is tolerated
        // on a miss.
        if (null != entry && !entry.CheckACL(internalsession.GetSession()))
        {
        	return null;
        }
        
        return entry;
    }


    /**
     * Returns the object from the cache regardless of security; if it is not cached,
     * creates it and inserts it into the cache.
     *
     * @param iObjectID
     * @param internalsession
     * @return the LansadexObjectCacheEntry or null if it could not be created
     */
    public LansadexObjectCacheEntry FindOrCreateObjectInsecure(int iObjectID, InternalSession internalsession)
    {
        LansadexObjectCacheEntry obj = FindObjectInsecure(iObjectID);
        if (null != obj)
        {
            return obj;
        }
        
        // The session is required only on a cache miss; a hit returns before this check.
        XPAssert.AssertArgumentNotNull( "Error in LansadexObjectCache.FindOrCreateObjectInsecure, internalsession is NULL, but bCreateIfNotFound is TRUE- incompatible arguments." ,
                                            internalsession);
        obj = InternalCreateObject(iObjectID, internalsession);
        
        // A null result is not cached, so the next lookup tries to create the object again.
        if (null == obj)
        {
        	return null;
        }

    	// A failed insert is logged and the created entry is still returned, so the caller is not
    	// blocked by the cache.
    	try
    	{
    		InsertObject(obj);
    	}
    	catch(XPException xpe)
    	{
    		logger.Warn("Error in LansadexObjectCacheEntry.FindOrCreateObjectInsecure inserting an entry into the cache- returning entry anyway",xpe);
    	}
    	return obj;
    }

    /**
     * Returns the object from the cache (creating it if needed) if the security allows, otherwise returns null
     * @param iObjectID
     * @return the LansadexObjectCacheEntry or null
     */
    public LansadexObjectCacheEntry FindOrCreateObjectCheckSecurity(int iObjectID, InternalSession internalsession)
    {
        LansadexObjectCacheEntry entry = this.FindOrCreateObjectInsecure(iObjectID, internalsession);
        // The ACL is checked after creation, so an object the session may not see is still created
        // and cached for other callers.
        if (null != entry && !entry.CheckACL(internalsession.GetSession()))
        {
        	return null;
        }

        return entry;
    }
    
    /**
     * Builds the entry for iObjectID on a cache miss. A null return means it could not be created
     * and is not cached.
     */
    protected abstract LansadexObjectCacheEntry InternalCreateObject(int iObjectID, InternalSession internalsession);


    public boolean RemoveObject(int iObjectID)
    {
    	return m_UnderlyingCache.Erase(iObjectID);
    }
}
