/*
 * Keeps one process-wide cache of property entries, created with room for 500 by InitSingletons,
 * which must run before CACHE_INSTANCE is used. Each miss builds a PTPropertyCacheEntry from the
 * session.
 */
package com.lansadex.server.impl.properties;

import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.LansadexObjectCache;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

public class PTPropertyCache
  extends LansadexObjectCache
{
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Property, PTPropertyCache.class);
  public static PTPropertyCache CACHE_INSTANCE = null;
  
  public static void InitSingletons()
  {
    CACHE_INSTANCE = new PTPropertyCache(500);
  }
  
  private PTPropertyCache(int iCacheSize)
  {
    super(iCacheSize, "Property Cache");
  }
  
  @Override
  protected LansadexObjectCacheEntry InternalCreateObject(int iObjectID, InternalSession internalsession)
  {
    PTPropertyCacheEntry entry;
    try
    {
      entry = new PTPropertyCacheEntry();
      entry.Initialize(iObjectID, internalsession);
    }
    catch (PTException pte)
    {
      // One specific error code yields a null entry instead of an exception; any other PTException
      // propagates to the caller.
      if (-2147024891 != pte.GetErrorCode()) {
        throw pte;
      }
      entry = null;
    }
    return entry;
  }
}
