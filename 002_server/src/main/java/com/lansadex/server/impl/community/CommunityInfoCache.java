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

/**
 * Cache of CommunityInfoCacheEntry objects keyed by community ID, holding up to 5000 entries.
 */
public class CommunityInfoCache extends LansadexObjectCache
{
    public static final int PT_COMMUNITYINFO_OBJECTSTOCACHE = 5000;
    /**
     * Stays null until InitSingletons runs. CommunityInfoCacheEntry dereferences it directly when
     * caching related communities.
     */
    public static CommunityInfoCache CACHE_INSTANCE = null;
    
    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTCommunityInfo.class);


    public static void InitSingletons()
    {
        CACHE_INSTANCE = new CommunityInfoCache();
    }

    public CommunityInfoCache()
    {
        // The timeout is configured in seconds and passed here in milliseconds, so 600 seconds
        // becomes 600000.
        super(PT_COMMUNITYINFO_OBJECTSTOCACHE, "CommunityInfo Cache",
            GlobalSysInfo.g_dtEndUserObjectCacheTimeoutSeconds * 1000);
    }
    
    @Override
    protected LansadexObjectCacheEntry InternalCreateObject(int nObjectID, InternalSession internalsession)
    {
        CommunityInfoCacheEntry ptCommunityInfoCacheEntry = new CommunityInfoCacheEntry();
        ptCommunityInfoCacheEntry.Initialize(nObjectID, internalsession);
        return ptCommunityInfoCacheEntry;
    }

    public XPDateTime UpdateLastModified(int nCommunityID, InternalSession ptIS, IOKDBTransaction dbTransContext)
    {
        XPDateTime dtLastModified = null;
        // The database update and the removal of the cached entry both happen while holding the
        // cache's synchronize lock.
        synchronized (GetSynchronizeLock())
        {
            if (null == ptIS)
            {
                ThrowException("Invalid Session.", -2147024809);
            }

            //update the last modified date of the community
            IOKDBCommand spCommand = ptIS.CreateCommand(CommPkgSQL.GetQuery("UPDATE_COMMUNITY_LAST_MODIFIED"));
            // This same timestamp is written to the row and returned, so the caller can pass it to
            // FindCommunitySecured to reject entries cached before it.
            dtLastModified = new XPDateTime();
            spCommand.SetDate(0, dtLastModified);
            spCommand.SetInt(1, nCommunityID);
            int nRowsAffected = 0;
            nRowsAffected = spCommand.Execute(dbTransContext);

            // Exactly one row must change. Zero rows means no community has this ID, and the
            // cached entry is left in place.
            if (1 != nRowsAffected)
                ThrowException("Could not update the last modified date for the community with ID" + nCommunityID + ". The community could not be found.",
                    -2147205120);

            //Since its last modified date is changed, so it needs to be removed from the cache. 
            //The caller will then be able to pass in the date to look if there is this community 
            //in the cache or does it still needs to be refreshed.
            RemoveObject(nCommunityID);
        }
        return dtLastModified;
    }

   

 /**
  * Returns the cached entry unless the caller's date is later than the entry's last modified date.
  * In that case the entry is dropped and rebuilt. Access is checked on every lookup.
  */
 public CommunityInfoCacheEntry FindCommunitySecured(int nObjectID, InternalSession internalsession,
      XPDateTime dtLastModified)
   {
      LansadexObjectCacheEntry pObj = null;

      pObj = FindOrCreateObjectCheckSecurity(nObjectID, internalsession);
      if(null != pObj)
      {
          XPDateTime dtLastModInCache = ((CommunityInfoCacheEntry)pObj).GetCommLastModified();
          
          // A null date accepts any cached entry. An equal date also counts as a hit, because only
          // a strictly later date forces a refresh.
          if (null == dtLastModified
              || dtLastModified.After(dtLastModInCache) == false) 
          {
              logger.Debug("CommunityInfoCache.FindSecuredCommunity : Cache hit! Found Community " +
                  nObjectID + " in the cache.");
              
              // On a cache hit the Last Modified Checked date is set to the current time stamp
              // when a date was passed in, or when it has never been set yet.
              if (null != dtLastModified
                  || null == ((CommunityInfoCacheEntry)pObj).GetDateLastModifiedChecked() ) //first time 
              {
                  ((CommunityInfoCacheEntry)pObj).SetDateLastModifiedChecked( new XPDateTime() );
              }
              
              return (CommunityInfoCacheEntry)pObj;
          }
          else
          {
              logger.Debug(
                  "CPTCommunityInfoCache.FindSecuredCommunity : Community " + nObjectID +
                  " in cache has been updated, refreshing cache entry.");
              RemoveObject(nObjectID);
          }
      }
      else
      {
          logger.Debug(
              "CPTCommunityInfoCache.FindSecuredCommunity : User " +
               internalsession.GetSessionInfo().GetCurrentUserID() +
               " does not have sufficient access to Community " + nObjectID + ".");
          
          ThrowException("Error in retrieving Community cache: User doesn't have sufficient access to the Community.",
              -2147024891);
      }
      
      // Now the community has been removed. Re-create it
      pObj = FindOrCreateObjectCheckSecurity(nObjectID, internalsession);
      if (null == pObj)
      {
          ThrowException("Error in retrieving Community cache: User doesn't have sufficient access to the Community.",
              -2147024891);
      }

      // The entry has just been (re)initialized, so the Last Modified Checked date
      // is set to the current time stamp.
      ((CommunityInfoCacheEntry)pObj).SetDateLastModifiedChecked( new XPDateTime() );
      
      return (CommunityInfoCacheEntry)pObj;
   }
}
