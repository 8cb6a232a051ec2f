/*
 * Loads a taxonomist's folder filters into a master profiler and hands out per-thread clones of
 * it. DetermineIndexingType runs its check once per engine; when card setting 1 is nonzero it
 * calls BuildProfile. BuildProfile empties all state, walks each destination folder through the
 * taxonomist's bulk folder cache and records which query each filter became. m_spMasterProfiler
 * must be set before Clear, BuildProfile or GetProfilerForThread run, since all three use it.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPThread;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCard;
import com.lansadex.server.IPTIndexer;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTTaxonomistProfilingEngine
{
  private static final OpenLogger logger =
      OpenLogService.GetLogger(PortalLogComponents.Directory, PTTaxonomistProfilingEngine.class);
  
  // The PTTaxonomist who created/owns this
  private PTTaxonomist  m_pTaxonomist = null;
  
  // true once the indexing type (main collection or profile) has been determined
  private boolean m_bDeterminedIndexingType = false;
  
  /**
   * Set only after every destination folder loads; if loading throws midway it stays false, so the
   * next call clears and starts again.
   */
  private boolean m_bProfileAlreadyBuilt = false;

  //The is a pool of profilers is stored in the Profiling Engine, one per thread,
  //each cloned from the master profiler.
  private XPHashtable m_mapProfilerPool;
  
  /**
   * Static, so BuildProfile is serialized across every engine instance, not just this one.
   */
  private static Object m_csProfilingEngineFilterCacheSync = new Object();
  
  /**
   * Also static; it is held while BuildProfile takes the filter cache lock, so the order is
   * indexing lock, then filter cache lock.
   */
  private static Object m_csProfilingEngineIndexingLock = new Object();

  
  public PTTaxonomistProfilingEngine() {
    m_mapProfilerPool = new XPHashtable();
    m_bDeterminedIndexingType = false;
    m_bProfileAlreadyBuilt = false;
    m_mapFilterIDToQueryIDMap = new XPHashtable(); 
  }

  public void Initialize(PTTaxonomist pTaxonomist)
  {   
    m_pTaxonomist = pTaxonomist;
  }
  
  /////////////////////////////////////////////////////////////////
  // PTTaxonomistProfilingEngine::GetProfilerForThread
  //    This method clones the default profiler (ptIndexer) for the
  //    a thread if none already exists, and adds storing in the profiler 
  //    map.
  ///////////////////////////////////////////////////////////////////
  public IPTIndexer GetProfilerForThread()
  { 
    // Keyed by thread name, so threads that share a name share one cloned profiler.
    String strThreadID = XPThread.GetCurrentThread().GetName();
    IPTIndexer indexer = null;
    if (!m_mapProfilerPool.ContainsKey(strThreadID))
    {
      IPTIndexer spProfiler = m_spMasterProfiler.Clone();
      logger.Info("CPTTaxonomistProfilingEngine::GetProfilerForThread Adding cloned profiler to pool for thread with name " + strThreadID);
      indexer = spProfiler;
      m_mapProfilerPool.PutElement(strThreadID, indexer);
    }
    else 
    {
      indexer  = (IPTIndexer)m_mapProfilerPool.GetElement(strThreadID);
    }
    
    return indexer;
  }
  
  /**
   * Filter object ID to query ID; BulkLoadFiltersFromCache skips IDs already here, so each filter
   * loads once. Example: filter 7 under folders A and B loads during A's pass and is skipped
   * during B's.
   */
  public XPHashtable m_mapFilterIDToQueryIDMap = null; 
  public IPTIndexer m_spMasterProfiler = null;
  
  
  public void BuildProfile()
  { 
    synchronized (m_csProfilingEngineFilterCacheSync) {
      
      if (m_bProfileAlreadyBuilt) return;
      
      int lFolderID;
    
      //The working variables
      int lNumStartFolders = m_pTaxonomist.m_listDestinationFolderIDs.GetSize();
    
      // Also drops the per-thread clones and the master's profile, so clones are made afresh
      // afterward.
      Clear();
       
      for (int i = 0; i < lNumStartFolders; i++){
        lFolderID = XPConvert.ToInteger((Object) m_pTaxonomist.m_listDestinationFolderIDs.GetElement(i)); 
        m_pTaxonomist.m_FolderFilterCache.BulkLoadRecursiveFolderData(lFolderID);
        // Must follow the folder load, which fills the cache's filter ID list; this call loads
        // that list and then empties it.
        m_pTaxonomist.m_FolderFilterCache.BulkLoadFiltersFromCache(m_mapFilterIDToQueryIDMap, m_spMasterProfiler); 
      }
      
      m_bProfileAlreadyBuilt = true;
      
    }
    
  }

  public void Clear()
  {  
    m_mapProfilerPool.Clear();
    m_mapFilterIDToQueryIDMap.Clear();
    m_bProfileAlreadyBuilt = false;
    m_spMasterProfiler.ClearProfile();
  }

  protected void DetermineIndexingType(IPTCard spCard)
  {
    synchronized (m_csProfilingEngineIndexingLock)
    {
      // we only need to do this work once
      if (!m_bDeterminedIndexingType)
      {
        int nTempCardID = spCard.GetCardSettingsAsInt(1);
        if (0 == nTempCardID)
        {
          logger.Info("CPTTaxonomistProfilingEngine::DetermineIndexingType, using the main search collection.");
        }
        else
        {
          logger.Info("CPTTaxonomistProfilingEngine::DetermineIndexingType, doing profile based sorting.");
          BuildProfile();
        }
        // Set on both branches, so a first card with setting 0 stops any later profile build by
        // this engine.
        m_bDeterminedIndexingType= true;
      }
      else
      {
        logger.Info("CPTTaxonomistProfilingEngine::DetermineIndexingType, another thread beat us to it!  "
            + "Indexing type has already been determined.");
      }
    }
  }

}//end of class PTTaxonomistProfilingEngine
