package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPSynchronizedHashtable;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTFolder;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Caches, per folder ID, the opened folder, its subfolder query result and its classification
 * filter result. This class only adds entries and never removes or refreshes them.
 */
public class PTTaxIncrementalFolderCache extends PTBase {

  private static final OpenLogger logger =
    OpenLogService.GetLogger(PortalLogComponents.Directory, PTTaxIncrementalFolderCache.class);

  /**
   * Cache entries for the folder cache.
   */
  public static class PTTaxIncrementalFolderCacheEntry {
    public IPTFolder m_Folder;
    public IPTQueryResult m_SubFolders;
    public IPTQueryResult m_Filters;
    public PTTaxIncrementalFolderCacheEntry(IPTFolder _ptFolder, IPTQueryResult _ptSubFolders, IPTQueryResult _ptFilters)
    {
      m_Folder = _ptFolder;
      m_SubFolders = _ptSubFolders;
      m_Filters = _ptFilters;
    }
  }//end of Class PTTaxIncrementalFolderCacheEntry

  /**
   * Folder cache.
   */
  XPSynchronizedHashtable m_FolderCache = null;

  /**
   * Default cache size
   */
  private static final int DEFAULT_CACHE_SIZE = 500;

  /**
   * Catalog object for folder retrieval.
   */
  private IPTCatalog m_ptCatalog = null;

  public PTTaxIncrementalFolderCache( IPTSession ptSession)
  {
    m_ptCatalog = ptSession.GetCatalog();
    XPHashtable temp = new XPHashtable(DEFAULT_CACHE_SIZE);
    // Each get and put is synchronized on its own. A miss followed by AddFolderToCache is two
    // steps, so concurrent misses for one ID can each build an entry, and the last put is kept.
    m_FolderCache = XPHashtable.GetSynchronized(temp);
  }

  /**
   * Gets the folder object for the given folder ID.  If the folder isnt in the cache, creates it
   * and adds it to the cache.
   */
  public IPTFolder FindOrCreateFolder(int nFolderID)
  {
    Object objFound = m_FolderCache.GetElement(new Integer(nFolderID));
    if (null != objFound)
    {
      return ((PTTaxIncrementalFolderCacheEntry)objFound).m_Folder;
    }
    PTTaxIncrementalFolderCacheEntry ptAddedFolder = AddFolderToCache(nFolderID);
    return ptAddedFolder.m_Folder;
  }//end of method FindOrCreateFolder

  /**
   * Gets the subfolder query result for the given folder ID.  If the folder isnt in the cache, creates it
   * and adds it to the cache.
   */
  public IPTQueryResult FindOrCreateSubFolders(int nFolderID)
  {
    Object objFound = m_FolderCache.GetElement(new Integer(nFolderID));
    if (null != objFound)
    {
      return ((PTTaxIncrementalFolderCacheEntry)objFound).m_SubFolders;
    }
    PTTaxIncrementalFolderCacheEntry ptAddedFolder = AddFolderToCache(nFolderID);
    return ptAddedFolder.m_SubFolders;
  }//end of method FindOrCreateSubFolders

  /**
   * Gets the folder filter query result for the given folder ID.  If the folder isnt in the cache, creates it
   * and adds it to the cache.
   */
  public IPTQueryResult FindOrCreateFolderFilters(int nFolderID)
  {
    Object objFound = m_FolderCache.GetElement(new Integer(nFolderID));
    if (null != objFound)
    {
      return ((PTTaxIncrementalFolderCacheEntry)objFound).m_Filters;
    }
    PTTaxIncrementalFolderCacheEntry ptAddedFolder = AddFolderToCache(nFolderID);
    return ptAddedFolder.m_Filters;
  }//end of method FindOrCreateFolderFilters

  /**
   * Opens the folder and runs both queries at once. The results are kept as returned, so later
   * changes to the folder do not show in this cache.
   */
  private PTTaxIncrementalFolderCacheEntry AddFolderToCache(int nFolderID)
  {
    IPTFolder ptFolder = m_ptCatalog.OpenFolder(nFolderID, false);
    IPTQueryResult ptSubFolders = ptFolder.SimpleQuerySubfolders(1, (Object[][])null);
    IPTQueryResult ptFilters = ptFolder.QueryClassificationFilters();

    PTTaxIncrementalFolderCacheEntry ptFolderEntry
      = new PTTaxIncrementalFolderCacheEntry(ptFolder,ptSubFolders,ptFilters);

    m_FolderCache.PutElement(new Integer(nFolderID),ptFolderEntry);
    return ptFolderEntry;
  }//end of method AddFolderToCache

}//end of Class PTTaxIncrementalFolderCache
