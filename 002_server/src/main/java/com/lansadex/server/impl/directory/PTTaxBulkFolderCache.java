package com.lansadex.server.impl.directory;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTIndexer;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Collects the folder tree under one or more start folders into m_FolderMap, keyed by folder ID.
 * It also gathers the distinct filter IDs it meets so BulkLoadFiltersFromCache can load them in
 * batches.
 */
public class PTTaxBulkFolderCache
{
  private static final OpenLogger logger =
      OpenLogService.GetLogger(PortalLogComponents.Directory, PTTaxBulkFolderCache.class);
  
  // This is the total number of loaded filters across multiple calls to
  // BulkLoadFiltersFromCache().
  private int lTotalLoadedFilters = 0;
  
  // This is the list of filter IDs collected while loading the folder data,
  // to be loaded in bulk by BulkLoadFiltersFromCache().
  private XPArrayList m_listFilterIDs = null;

  // This is a single level collection of folder hierarchy information used
  // during bulk loading in the Taxonomist:  Each entry represents a
  // folders information. Each folderdata contains the child filters of
  // this folder, and the subfolders of this folder.
  private XPHashtable m_FolderMap = null;

  // This is set along with the m_spServerContext at Initialize() 
  private InternalSession m_spInternalSession = null; 
  
  //This is set along with the m_spInternalSession at Initialize()
  private IPTServerContext m_spServerContext = null; 
  
  
  public PTTaxBulkFolderCache(){
    m_listFilterIDs = new XPArrayList(100);
    lTotalLoadedFilters = 0;
    m_FolderMap = new XPHashtable();
    m_spInternalSession = null; 
    m_spServerContext = null; 
   }
  
  //initialize this class
  public void Initialize(InternalSession spInternalSession, IPTServerContext ptSC)
  {
    m_spInternalSession = spInternalSession;
    m_spServerContext = ptSC;
  }
  
  /**
   * Reads the subtree under lFolderID that the current user can see, using one query. Rows must
   * come grouped by PARENTFOLDERID, because each group is read in one pass. Initialize must run
   * first, since the session is used straight away.
   */
  public void BulkLoadRecursiveFolderData(int lFolderID)
  {
    int lChildFolder = 0;
    int lChildFilter = 0;
    int lChildTaxSettings = 0;
    int lDefaultSubFolderID = 0;
    
    int lUserID = m_spInternalSession.GetSessionInfo().GetCurrentUserID();
    
    PTCatalog cat = new PTCatalog(m_spInternalSession);
    int Level = cat.GetFolderLevel(lFolderID);
    
    // Things to fill out for each Folder:
    // FolderInfo.SubFolders - all subfolders
    // FolderInfo.listChildFilters - just the data for one level
    // FolderInfo.Classification - this should have the same value for all parts of the query.
    String strQuery = DirPkgSQL.GetQuery("QUERY_ALL_CHILD_FOLDERS");
    // The start folder's level goes into the query text as a token, not as a bound parameter.
    strQuery = Global.ReplaceTokens(strQuery, Level);
    IOKDBCursor spCursorFolders = m_spInternalSession.CreateCursor(strQuery);
    spCursorFolders.SetInt(0, lFolderID);  // This is the starting parentfolderid
    spCursorFolders.SetInt(1, lUserID);
    IOKDBResultSet results;
    results = spCursorFolders.Open(-1);
      
    int nRowIndex=0;
    int nNumRows  = results.GetNumRows();
    if (0 == nNumRows){
      return;
    }
    // spRow carries over between outer iterations. The inner loop leaves it on the first row of
    // the next parent group.
    IOKDBRow spRow = results.GetRow(0);
    
    while(nRowIndex < nNumRows) 
    {
      boolean bFoundRootFolderRow = false;

      // grab next ID of parent
      int nFolderID = spRow.GetInt("PARENTFOLDERID");
      int NextFolderID = nFolderID;
      
      // If we don't already have this folder in the map, go get it's children.
      
      PTTaxonomist.FolderInfo folderData = new PTTaxonomist.FolderInfo();
      boolean bNeedToSeedSubFolders = false;
      
      // A parent already in the map with at least one subfolder counts as seeded. Its rows are
      // then stepped over one at a time by the else branch below.
      if (!m_FolderMap.ContainsKey(new Integer(nFolderID))) {
        bNeedToSeedSubFolders = true;
      }
      else {
        folderData = (PTTaxonomist.FolderInfo)m_FolderMap.GetElement(new Integer(nFolderID));
        if (0 == folderData.SubFolders.GetSize()){
          bNeedToSeedSubFolders = true;
        }
      }
      
      if (bNeedToSeedSubFolders) {

        while (true) {
          
          lChildFolder = spRow.GetInt("OBJECTID"); 
    
          lChildFilter = 0;
          Object oCf = spRow.GetColumn("FILTERID"); 
          if (null != oCf) {
            lChildFilter = XPConvert.ToInteger(oCf);
          }
          
          lChildTaxSettings = spRow.GetInt("CLASSFNSETTINGS");
          lDefaultSubFolderID = spRow.GetInt("DEFAULTSUBFOLDERID");
           

          // If any row in this group names the start folder as the child, this parent's folderData
          // is not put in the map below.
          if (lFolderID == lChildFolder) {
            bFoundRootFolderRow = true;
          }
          
          // Each nonzero filter ID is queued only once, even if many folders share it. A null
          // FILTERID becomes 0 and is never queued.
          if (!m_listFilterIDs.Contains(new Integer(lChildFilter)) && (lChildFilter != 0))
          {
            m_listFilterIDs.Add(new Integer(lChildFilter));
          }
          
          // The first row for a child in this group sets its Classification and DefaultSubFolderID
          // and adds its filter. Later rows for the same child only append a filter.
          if (!folderData.SubFolders.Contains(new Integer(lChildFolder))){
        // Add an entry for this folderData.
        folderData.SubFolders.Add(new Integer(lChildFolder));

        PTTaxonomist.FolderInfo childData = null;
        
        childData = (PTTaxonomist.FolderInfo)m_FolderMap.GetElement(new Integer(lChildFolder));
        if (null == childData){
          childData = new PTTaxonomist.FolderInfo();
        }
        
        childData.Classification = lChildTaxSettings;
        childData.DefaultSubFolderID = lDefaultSubFolderID;
        
        if (0 != lChildFilter)
        {
          childData.listChildFilters.Add(new Integer(lChildFilter));
        }  
        
        // This replaces any earlier entry for the child. When one existed, it is the same object
        // fetched above, now updated.
        m_FolderMap.PutElement(new Integer(lChildFolder), childData);
      
          } //add filter
          else {
            // Grab the old one and stick another filter in it.
            // NOTE, The filter can be 0 here....
            PTTaxonomist.FolderInfo childData = (PTTaxonomist.FolderInfo)m_FolderMap.GetElement(new Integer(lChildFolder));
            childData.listChildFilters.Add(new Integer(lChildFilter));
            m_FolderMap.PutElement(new Integer(lChildFolder), childData);
          }
           
          if (nNumRows == ++nRowIndex) {
            break;
          }
  
          spRow = results.GetRow(nRowIndex);

          NextFolderID = spRow.GetInt("PARENTFOLDERID"); 
          // A new PARENTFOLDERID ends the group, and spRow is already on that group's first row.
          if (nFolderID != NextFolderID){
            break;
          }

        }

        
        if (!bFoundRootFolderRow){
          m_FolderMap.PutElement(new Integer(nFolderID),folderData);
        } 
      
      }  
      else { 
        if (nNumRows == ++nRowIndex) {
      break;
        }

        spRow = results.GetRow(nRowIndex);
      } 
 
    }
    
  }
  
  /**
   * Loads each queued filter that is not yet a key in map into spIndexer and records filter ID to
   * query ID in map. Returns how many were loaded by this call. The queue is cleared at the end,
   * so the next call sees only filters queued after this one.
   */
  public int BulkLoadFiltersFromCache (XPHashtable map, IPTIndexer spIndexer)
  {
    int lTotalFiltersLoaded = 0;

    if (0 == m_listFilterIDs.GetSize()) {return lTotalFiltersLoaded;}
      
    int lBatchSize;

    //How large a request we can make
    lBatchSize = m_listFilterIDs.GetSize() / 10;
    lBatchSize = lBatchSize >= 80 ? 80 : lBatchSize; 
    lBatchSize = lBatchSize < 20 ? 20 : lBatchSize; 
    
    int lFiltersSurveyed = 0;
    //We want to pull these filters from the filter cache apart into querys, and stick them in the profiling engine.
    //We do this in batches, to cut down on the number of round trips we have to make.  
    int nFilterCount = m_listFilterIDs.GetSize();
    int nFilterIndex = 0;
    
    XPStringBuilder setOfIDs  = null;
    while (nFilterIndex < nFilterCount) {

      setOfIDs = new XPStringBuilder();
        
      // The last batch takes the remainder. With 150 IDs and a batch of 20, that is seven batches
      // of 20 and one of 10.
      int lNextBatch = (lBatchSize + lFiltersSurveyed < m_listFilterIDs.GetSize()) ? lBatchSize : m_listFilterIDs.GetSize() - lFiltersSurveyed;
 
      logger.Info("Total Filters " + m_listFilterIDs.GetSize() + ", "
          + "Batch Size " + lBatchSize  + ", "
          + "This Batch Size " + lNextBatch   + ", "
          + "lFilters Surveyed " + lFiltersSurveyed );

      String strQuery = DirPkgSQL.GetQuery("BULK_FILTER_SELECT");
      
      for (int i = 0; nFilterIndex < nFilterCount && i < lNextBatch; i++, nFilterIndex++)
      {
        lFiltersSurveyed++;
      
        setOfIDs.Append(XPConvert.ToInteger((Object) m_listFilterIDs.GetElement(nFilterIndex)));
        // Commas go only between IDs, for example "5,9,12", and the list goes into the query text
        // as a token.
        if (i + 1 < lNextBatch){
          setOfIDs.Append(",");
        }
        
      }

      IOKDBCursor spCursor = m_spInternalSession.CreateCursor(Global.ReplaceTokens(strQuery, setOfIDs));
      spCursor.SetInt(0, 32);  // 32 is the OBJECTTYPE of a PTFilter.  
      
      IOKDBResultSet results = null;
      
      int nNumRows  = 0;
      // Make one pass through the multiple rows returned, building an XML fragment which 
      // can be inflated to a property bag.
      XPStringBuilder bstrXML = null;
      results = spCursor.Open(-1);
      nNumRows = results.GetNumRows();

    
      if (!results.IsEmpty())
      {

        int lLastID = 0;
        int lQueryID;
        int lCreatedFilters = 0;
        bstrXML = new XPStringBuilder(255);
        IXPPropertyBag spBag = PortalObjectsFactory.CreatePropertyBag();
        IOKDBRow row = null;
        boolean bCompletedFilter;

        OpenCode.Assert(null != spBag);

        // All rows of one filter must be adjacent by OBJECTID. The loop also stops once lNextBatch
        // new filters have been created.
        for (int nRows = 0;nRows < nNumRows && lCreatedFilters < lNextBatch ;nRows++)
        {
          // Retrieve a single row from the result set requested.  The row
          // operation enforces some physical "sanity".  For example, the
          // requsted index value must be within the resultset.
          row = results.GetRow(nRows);
          
          // Retreive the current filter 
          lLastID = row.GetInt("OBJECTID");
          // Filter spans 2 rows, retrieve & concantenate as necessary:
          for (int columnIndex = 0; columnIndex < 2; columnIndex++)
          {     
            // Each row holds two columns. Each string column is cut or padded to exactly 255
            // characters before it is appended: a 10-character value gets 245 spaces. A null or
            // non-string column adds nothing.
            Object o = row.GetColumn("PROPERTIES" + (columnIndex + 1));

            if (null != o && o instanceof String)
            {   
              String strProp = (String)o;
              
              int nLen = strProp.length();
              bstrXML.Append(strProp.substring(0, nLen < 255 ? nLen : 255));
              // Pad each column out to 255 characters
              for (int nIndex = nLen; nIndex < 255 ; nIndex ++){
                bstrXML.Append(" ");
              }
            }
          } // Done with this row.
                    
          bCompletedFilter = false;  // Don't KNOW if a filter is complete

          // A filter's XML is complete at the last row, or when the next row has a different
          // OBJECTID.
          if (nRows == nNumRows - 1) {
            bCompletedFilter = true;  // when this is the last row, then for sure it's completed
          }
          else {

            row = results.GetRow(nRows +1);
            int nCurrentID = row.GetInt("OBJECTID");
            
            if (nCurrentID != lLastID) {
              bCompletedFilter = true;
            }
            
          } 
          
          //if we think the filter is completed
          if (bCompletedFilter){
            lQueryID = 0;
            // A filter already in map is not loaded again, but its buffered XML is still discarded
            // below.
            if (!map.ContainsKey(new Integer(lLastID))){
              
              
              spBag.LoadFromXML(bstrXML.ToString());
              PTFilter spFilter = new PTFilter((IInternalManagedObjectServerContext)(m_spServerContext), m_spInternalSession);
              spFilter.Serialize(spBag, false);
              lQueryID = spIndexer.LoadQuery(spFilter);
              
              // Stick this in the existing QueryID Map
              map.PutElement(new Integer(lLastID) , new Integer(lQueryID));
              logger.Info("CPTTaxFolderCache::BulkLoadFiltersFromCache, the filter (" + lLastID + ") is stored in the Profile as query " + lQueryID +".");
      
              lCreatedFilters++;
              lTotalFiltersLoaded++;
            }
        
            // Reset the working variables for another round
            bstrXML = new XPStringBuilder(255);
            spBag.RemoveAll();
          }
        } // Done with the resultset
        
        } // Done with the result set
        

    } // Done with all the filters!
    
    // lTotalLoadedFilters is a running total across calls, reset only by Clear.
    lTotalLoadedFilters += lTotalFiltersLoaded;
    m_listFilterIDs.Clear();
    return lTotalFiltersLoaded;
  }

  /**
   * Returns null for a folder that was never loaded.
   */
  public PTTaxonomist.FolderInfo GetFolderInfo(int lFolderID){  
    if (FolderExists(lFolderID)){
      return (PTTaxonomist.FolderInfo)m_FolderMap.GetElement(new Integer(lFolderID));
    }
    else {
      return null;
    }
  }
  
  
  
  public boolean FolderExists(int lFolderID){  
    return m_FolderMap.ContainsKey(new Integer(lFolderID)); 
  }
  
  /**
   * Resets the loaded data but keeps the session and server context from Initialize.
   */
  public void Clear(){
    lTotalLoadedFilters = 0;
    m_listFilterIDs.Clear();
    m_FolderMap.Clear();  
  }

}
