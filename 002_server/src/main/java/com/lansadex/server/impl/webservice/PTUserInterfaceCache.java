/*
 * Keeps one process-wide cache of user interface objects keyed by unique ID, created by
 * InitSingletons with room for 500 entries. On a miss, GetObject opens the object through the
 * session's manager for class ID 53 and inserts the result. It inserts even when opening failed
 * and the result is null. AddToCache inserts directly and ClearCache empties the cache; all three
 * hold the same synchronize lock. InitSingletons must run before PT_USERINTERFACE_CACHE is used,
 * because the field starts as null.
 */
package com.lansadex.server.impl.webservice;

import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.cache.IOKCache;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTUserInterface;
import com.lansadex.server.IPTUserInterfaceManager;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

public class PTUserInterfaceCache
  extends PTBase
{
  /**
   * Null until InitSingletons runs; later calls to InitSingletons do not replace it.
   */
  public static PTUserInterfaceCache PT_USERINTERFACE_CACHE;
  private IOKCache m_cache = null;
  private int m_lMaxCacheSize;
  
  public static void InitSingletons()
  {
    // The flag makes every call after the first do nothing.
    if (!m_bInitialized)
    {
      logger.Info("PTUserInterfaceCache::InitSingletons - Initializing PTUserInterfaceCache.");
      PT_USERINTERFACE_CACHE = new PTUserInterfaceCache(500);
      
      m_bInitialized = true;
      logger.Info("PTUserInterfaceCache::InitSingletons - Done initializing PTUserInterfaceCache.");
    }
  }
  
  private PTUserInterfaceCache(int nMaxCacheSize)
  {
    this.m_lMaxCacheSize = nMaxCacheSize;
    
    // Capacity comes from the constructor argument, which InitSingletons sets to 500.
    this.m_cache = InternalSession.GetCachingService().CreateCache(this.m_lMaxCacheSize, "Object Cache");
    
    logger.Info("PTUserInterfaceCache has been created.");
  }
  
  public void AddToCache(String sObjectID, IPTUserInterface pUserInterface)
  {
    synchronized (GetSynchronizeLock())
    {
      this.m_cache.InsertNew(sObjectID, pUserInterface);
      
      logger.Info("PTUserInterfaceCache::AddToCache, added object {0}", sObjectID);
    }
  }
  
  public IPTUserInterface GetObject(IPTSession spSession, String sObjectID)
  {
    synchronized (GetSynchronizeLock())
    {
      IPTUserInterface obj = (IPTUserInterface)this.m_cache.Find(sObjectID);
      // A miss costs one OpenByUniqueID call made while the lock is held, so other lookups and
      // inserts wait for it.
      if (obj == null)
      {
        try
        {
          obj = OnAddToCache(spSession, sObjectID);
        }
        catch (PTException e)
        {
          logger.Info("PTUserInterfaceCache::GetObject, unable to retrieve IPTUserInterface {0}, so a null entry will be made in the cache", sObjectID);
          
          obj = null;
        }
        catch (XPException e)
        {
          logger.Info("PTUserInterfaceCache::GetObject, unable to retrieve IPTUserInterface {0}, so a null entry will be made in the cache", sObjectID);
          
          obj = null;
        }
        // A loaded object and a failed load's null are both inserted under the ID, and the caller
        // gets that same value back.
        this.m_cache.InsertNew(sObjectID, obj);
        logger.Info("PTUserInterfaceCache::GetObject, added object {0}.", sObjectID);
      }
      return obj;
    }
  }
  
  private IPTUserInterface OnAddToCache(IPTSession spSession, String sObjectID)
  {
    IPTUserInterfaceManager pUIManager = GetManagerFromSession(spSession);
    IPTUserInterface spObject = (IPTUserInterface)pUIManager.OpenByUniqueID(sObjectID, false);
    
    return spObject;
  }
  
  private IPTUserInterfaceManager GetManagerFromSession(IPTSession pSession)
  {
    IPTUserInterfaceManager pUIManager = null;
    
    // The session is required; this assertion runs before any manager lookup.
    OpenCode.Assert(null != pSession);
    try
    {
      // 53 matches PTUserInterface.GetClassID.
      pUIManager = (IPTUserInterfaceManager)pSession.GetObjectManagers(53);
    }
    catch (Throwable t)
    {
      logger.Error("PTUserInterfaceCache::Initialize- unable to load the PTUserInterfaceManager.");
      throw new XPException("PTUserInterfaceCache::Initialize- error opening the PTUserInterfaceManager.", t);
    }
    // A null manager is also raised as an XPException, so this method never returns null.
    if (null == pUIManager)
    {
      logger.Error("PTUserInterfaceCache::Initialize- unable to load the PTUserInterfaceManager.");
      throw new XPException("PTUserInterfaceCache::Initialize- unable to load the PTUserInterfaceManager.");
    }
    return pUIManager;
  }
  
  public void ClearCache()
  {
    synchronized (GetSynchronizeLock())
    {
      // The size is read before Clear so that the log reports how many entries were removed.
      int nNumElements = this.m_cache.GetSize();
      this.m_cache.Clear();
      logger.Info("CPTUserInterfaceCache cleared. {0} items were removed.", nNumElements);
    }
  }
  
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.WebService, PTUserInterfaceCache.class);
  private static boolean m_bInitialized = false;
}
