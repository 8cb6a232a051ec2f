package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAdminSettings;
import com.lansadex.server.IPTCommunity;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.GlobalSysInfo;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTAccessList;
import com.lansadex.server.impl.core.PTLocalizable;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.portlet.GadgetCache;
import com.lansadex.server.impl.portlet.GadgetCacheEntry;

// There is a LOT of stuff that is cached along with community info
// to avoid having to go to the DB for this info. This includes things
// like: properties, peer communities, subcommunities, parent community,
// header and footer page IDs.
//
// Retrieving a community object from this cache will also update
// the cached items.
public class CommunityInfoCacheEntry extends LansadexObjectCacheEntry
{
    /**
     * Set by InitializeLite. Every getter that takes a session calls Initialize first while this
     * is true, so the full data is loaded lazily on first use.
     */
    private boolean m_bIsPartialInit = false;
    // community levels: 0 for a parent community, 1 for a peer, and 2 for a subcommunity
    public static final int PT_COMMUNITYLEVEL_PARENT = 0;
    public static final int PT_COMMUNITYLEVEL_PEER = 1;
    public static final int PT_COMMUNITYLEVEL_SUBCOMMUNITY = 2;

    // Property cache section ---------------------------------------------
    private int m_nCommunityID = -1;
    private String m_strCommName; // instance variable to keep track of community name when it's used to identify ObjRefs
                                // in cache lookup
    private String m_strCommDesc; // instance variable to keep track of community description when it's used to identify ObjRefs
                                // in cache lookup
    private IPTAccessList m_ptACL; // instance variables to keep track of the community's accesslist
                                // when it's used to identify ObjRefs in cache lookup
    // The last modified date of the community, should be intialized at the same time when 
    // the cache entry is intialized, and updated whenever is necessary when the cache need to refresh it entries.
    private XPDateTime m_dtCommLastModified;
    // The date that the last modified date of this community checked 
    // IMPORTANT: This will always be updated when 
    // 1. Just after first time retrieving the entry from cache after initializing
    // 2. Initialize time - most recent last modified checked date = the time when the entry is initialize.
    // 3. Whenever this entry is being retrieve from the cache.
    private XPDateTime m_dtLastModifiedChecked;
    
    // pages keep track of the 1st layer pages in a community and their topicpos
    // property.
    private IPTQueryResult m_qrPages;

    private IPTQueryResult m_qrCommunityPrefs;

    private IPTQueryResult m_qrPeerCommunities;
    private IPTQueryResult m_qrSubcommunities;

    private int m_nParentID;

    private int m_nHeaderID;
    private int m_nFooterID;
    private boolean m_bSiteMapDisabled;
    private int m_nSiteMapRootID;

    private String m_strStyleSheet = null;

   
    /**
     * Loads every cached field for the community. As a side effect, it inserts lite entries for
     * related communities and first-level pages into their caches.
     */
    public boolean Initialize(int nCommunityID,
                              InternalSession internalsession)
   {
      IPTCommunity ptComm = null;

      // Now open the community object to retrieve its properties
      ptComm= (IPTCommunity) internalsession.GetSession().GetCommunities().Open(
          nCommunityID, false);

      m_dtCommLastModified = ptComm.GetLastModified();
      
      if (null == m_dtCommLastModified) {
          // just log this occurrence
          logger.Warn("CommunityInfoCacheEntry.Initialize : Last modified date of Community " 
              + nCommunityID + " is null. ");
          
          // Substituting INVALID_DATE keeps the date non-null for the comparison in
          // CommunityInfoCache.FindCommunitySecured.
          m_dtCommLastModified = Global.INVALID_DATE;
      }
      
      m_nCommunityID = nCommunityID;

      m_strCommName = ptComm.GetName();

      m_strCommDesc = ptComm.GetDescription();

      m_ptACL = ptComm.GetACL();

      //0 means no header/footer, -1 means laid out
      m_nHeaderID = ptComm.GetHeaderID();
      m_nFooterID = ptComm.GetFooterID();

      //if this is laid out, set it to 0 to be consistent with above
      m_nHeaderID = (-1 == m_nHeaderID) ? 0 : (m_nHeaderID < 0) ? (-m_nHeaderID) : m_nHeaderID;
      m_nFooterID = (-1 == m_nFooterID) ? 0 : (m_nFooterID < 0) ? (-m_nFooterID) : m_nFooterID;

      m_bSiteMapDisabled = ptComm.GetSiteMapDisabled();
      m_nSiteMapRootID = ptComm.GetSiteMapRoot().GetObjectID();

      // The order matters. CacheStyleSheet reads m_qrCommunityPrefs and m_nHeaderID, so both must
      // be set first.
      CacheCommunityPrefs(internalsession);
      CacheStyleSheet(internalsession);

      /* Now we go grab all first level pages of this community and
         put them in cache */
      CachePages(ptComm.GetAdminFolderID(), internalsession);

      /* Now we go grab all peer, sub-communities and parent of this community and
         put them in cache */
      CacheParentPeersAndSubcommunities(internalsession);

      // Cleared only after every step succeeds. If a step throws on a lite entry, the flag stays
      // set and the next getter retries Initialize.
      m_bIsPartialInit = false;
      return true;
   }
    
    // initialize the object with enough information so that permission can
    // be checked. Calling Initialize() will initialize the rest of the
    // information
    public boolean InitializeLite(
        int nCommunityID,
        String strName,
        String strDesc,
        PTAccessList ptACL)
   {
       m_nCommunityID = nCommunityID;
       m_strCommName = strName;
       m_strCommDesc = strDesc;
       m_ptACL = ptACL;
       // A lite entry has no real date, so it is marked with INVALID_DATE until Initialize reads
       // it from the community.
       m_dtCommLastModified = Global.INVALID_DATE;
       m_bIsPartialInit = true;
       return true;
   }
      

   @Override
   public int GetObjectID()
   {
      return m_nCommunityID;
   }

   @Override
   public String GetName(InternalSession internalsession)
   {
       String strLocalizedName = null;
       strLocalizedName =
           PTLocalizable.GetLocalizedNameFromCacheStatic(512,
          m_nCommunityID, true, internalsession, m_strCommName);
       return strLocalizedName;
   }

   @Override
   public String GetDescription(InternalSession internalsession)
   {
       String strLocalizedDesc = null;
       strLocalizedDesc =
        PTLocalizable.GetLocalizedDescriptionFromCacheStatic(512,
       m_nCommunityID, true, internalsession, m_strCommDesc);
       return strLocalizedDesc;
   }

   @Override
   public IPTAccessList GetACL()
   {
      return m_ptACL;
   }

   /**
    * The query returns one row per access list entry. Each community's rows must be contiguous,
    * because a new community starts wherever ObjectID changes.
    */
   private void CacheParentPeersAndSubcommunities(InternalSession spIS)
   {
      // This query has the following parameters
      //    @ParentID:int, @PeerID:int, @SubCommunityID:int
      // and the following resultset
      //    <ObjectID>, <Level>, <Name>, <Description>, GroupID, AccessLevel
      int nQueriedCommunityID = 0;
      IOKDBRow spRow = null;

      IOKDBCursor spCursor = spIS.CreateCursor(CommPkgSQL.GetQuery("GET_PARENT_PEERS_SUB_COMMUNITIES"));
      spCursor.SetInt(0, m_nCommunityID);
      spCursor.SetInt(1, m_nCommunityID);
      spCursor.SetInt(2, m_nCommunityID);

      IOKDBResultSet result = spCursor.Open(-1);

      int nCurRow = 0;
      spRow = result.GetRow(nCurRow);
      XPArrayList arrPeers = new XPArrayList();
      XPArrayList arrSubcommunities = new XPArrayList();
      int lParentID = 0;

      int nCurrCommunityID;
      PTAccessList pACL = null;
      CommunityInfoCacheEntry pCommEntry = null;
      String strName = null, strDescription = null;

      while (null != spRow)
      {
         nQueriedCommunityID = spRow.GetInt("ObjectID");
         //a value of 2 denotes subcommunity, 1 denotes peer, and 0 denotes parent
         int nLevel = spRow.GetInt("Level");
         strName = spRow.GetString("Name");
         strDescription = spRow.GetString("Description");
         nCurrCommunityID = nQueriedCommunityID;


         //at this point, what is buffered in spRow is a non-empty row
         //representing a sub-community, a peer, or the parent community
         //of this community and its access list entry
         switch (nLevel)
         {
           case PT_COMMUNITYLEVEL_PEER:
             // Neither this community's own ID nor ID 2 is recorded as a peer.
             if(nQueriedCommunityID != m_nCommunityID && nQueriedCommunityID != 2)
                 //check peer isn't self
             arrPeers.Add(new Integer(nQueriedCommunityID));
             break;
           case PT_COMMUNITYLEVEL_SUBCOMMUNITY:
             arrSubcommunities.Add(new Integer(nQueriedCommunityID));
             break;
           case PT_COMMUNITYLEVEL_PARENT:
             lParentID = nQueriedCommunityID;
             break;
           default:
             ThrowException("Invalid community level when querying for subcommunities, peers, and parent.", -2147467259);
             break;
         }

         //now for every community queried, we fill a PTAccessList pACL for the
         //community represented by nCurrCommunityID
         int lUserOrGroupID, lClassID, lAccessLevel;
         pACL = new PTAccessList();
         // Consumes every consecutive row with the same ObjectID, then leaves spRow on the first
         // row of the next community. If a community's rows were split apart, it would be
         // processed twice and could be listed twice.
         while (spRow!= null && nQueriedCommunityID == nCurrCommunityID)
         {
            //retrieve an entry in the access list of the community
            lUserOrGroupID = spRow.GetInt("GroupID");
            lAccessLevel = spRow.GetInt("AccessLevel");

            //determine whether this GroupID represents a group or individual user
            if(lUserOrGroupID < 0) //negative denotes group
            {
               lClassID = 1;
               lUserOrGroupID = -lUserOrGroupID;
            }
            else //positive denotes individual user
            {
               lClassID = 2;
            }

            //add this access list entry to the acl of the community
            //represented by nCurrCommunityID
            pACL.Add(lClassID, lUserOrGroupID, lAccessLevel, "", -1, false);
            //advance to next row
           nCurRow++;
            spRow = result.GetRow(nCurRow);
            if(spRow != null) //advance to next ObjectID
               nQueriedCommunityID = spRow.GetInt("ObjectID");
         }

         // A lite entry is inserted only when none is cached. An existing entry, possibly fully
         // initialized, is never replaced here.
         if(null == CommunityInfoCache.CACHE_INSTANCE.FindObjectInsecure(nCurrCommunityID))
         {
             // now that we have the access list, we can store the minimum info
             // for this community in the community cache.
             pCommEntry = new CommunityInfoCacheEntry();
             // Name and description come from the first row of this community's group.
             pCommEntry.InitializeLite(nCurrCommunityID, strName, strDescription, pACL);
             CommunityInfoCache.CACHE_INSTANCE.InsertObject(pCommEntry);
         }
      }

      //Store the result in appropriate data structure
      int lNumPeers = arrPeers.GetSize(), i = 0;
      Object iCommID;
      // Query result data is laid out as [property][row]. This is one property row holding n IDs,
      // and with no peers it is a zero-length array.
      Object[][] arPeers = new Object[1][lNumPeers];
      for (i = 0; i < lNumPeers; i++)
      {
         iCommID = arrPeers.GetElement(i);
         arPeers[0][i] = iCommID;
      }

      int lNumSubcommunities = arrSubcommunities.GetSize();
      Object[][] arSubcommunities = new Object[1][lNumSubcommunities];
      Object iSubCommID;
      for (i = 0; i < lNumSubcommunities; i++)
      {
         iSubCommID = arrSubcommunities.GetElement(i);
         arSubcommunities[0][i] = iSubCommID;
      }
      int[] arPropIDs = new int[]
         {
         1};

      // Remains 0 when the query returned no parent row.
      m_nParentID = lParentID;
      // Now we have all the information we need, create a query result for peers and subcommunities
      m_qrPeerCommunities = new PTQueryResult(arPropIDs, arPeers);
      m_qrSubcommunities = new PTQueryResult(arPropIDs, arSubcommunities);
   }

   private void CachePages(int nAdminFolderID,
                           InternalSession spIS)
   {
      int nPageID, nTopicPos, nCurrentPageID;
      IOKDBRow spRow = null;

      // This query has the following parameters
      //    int nAdminFolderID, and the following resultset
      //    <ObjectID>, <TopicPos>, <Name>, <Description> GroupID, AccessLevel

      IOKDBCursor spCursor = spIS.CreateCursor(CommPkgSQL.GetQuery("COMMUNITYSQL_GET_PAGES"));
      spCursor.SetInt(0, nAdminFolderID);

      IOKDBResultSet result = spCursor.Open(-1);
      int nCurRow = 0;
      spRow = result.GetRow(nCurRow);
      XPArrayList arrPages = new XPArrayList();
      String strName = null, strDescription = null;

      while (null != spRow)
      {
         nPageID = spRow.GetInt("ObjectID");

         // add this page to the array, collect all its access list entries until we hit
         // next nPageID.
         nTopicPos = spRow.GetInt("TopicPos");
         strName = spRow.GetString("Name");
         strDescription = spRow.GetString("Description");

         // Column 0 holds the page ID and column 1 holds the TopicPos, matching property IDs 1 and
         // 268435456 below.
         Object[] page = new Object[2];
         arrPages.Add(page);

         page[0] = new Integer(nPageID);
         page[1] = new Integer(nTopicPos);

         int lUserOrGroupID, lClassID, lAccessLevel;
         PTAccessList pACL = new PTAccessList();
         nCurrentPageID = nPageID;
         // Same grouping rule as for communities: a page's rows must be contiguous, or the page is
         // added to arrPages again.
         while (spRow != null && nPageID == nCurrentPageID)
         {
            //read in the entry in the access list of this first layer
            //page (i.e an entry in the pACL of nCurrentPageID)
            lUserOrGroupID = spRow.GetInt("GroupID");
            lAccessLevel = spRow.GetInt("AccessLevel");

            //determine whether this GroupID represents a group or individual user
            if(lUserOrGroupID < 0) //negative denotes group
            {
               lClassID = 1;
               lUserOrGroupID = -lUserOrGroupID;
            }
            else //positive denotes individual user
            {
               lClassID = 2;
            }

            //add this access list entry to the acl of the page
            //represented by nCurrentPageID
            pACL.Add(lClassID, lUserOrGroupID, lAccessLevel, "", -1, false);
            //advance to next row
            nCurRow++;
            spRow = result.GetRow(nCurRow);
            if(spRow != null) //advance to next ObjectID
               nPageID = spRow.GetInt("ObjectID");
         }

         // Only a missing page gets a lite entry, so an already cached page entry is kept.
         if(null == PageInfoCache.CACHE_INSTANCE.FindObjectInsecure(nCurrentPageID))
         {
             // now that we have the access list, we can store the minimum info
             // for this page in the page cache
             PageInfoCacheEntry pPageEntry = new PageInfoCacheEntry();
             pPageEntry.InitializeLite(nCurrentPageID, strName, strDescription, pACL);

             // insert this object into the cache
             PageInfoCache.CACHE_INSTANCE.InsertObject(pPageEntry);
         }
      }

      //Store the result in appropriate data structure
      int nNumPages = arrPages.GetSize(), i = 0;
      Object iPageID, iTopicPos;
      // Transposed into [property][row] form: for example, pages 10 and 11 with TopicPos 1 and 2
      // give {{10,11},{1,2}}.
      Object[][] arPages = new Object[2][nNumPages];
      for ( i = 0; i < nNumPages; i++)
      {
         iPageID = ( (Object[]) arrPages.GetElement(i))[0];
         arPages[0][i] = iPageID;
         iTopicPos = ( (Object[]) arrPages.GetElement(i))[1];
         arPages[1][i] = iTopicPos;
      }

      int[] arPropIDs = new int[]
         {
         1,
         268435456};
      // Now we have all the information we need, create a query result
      m_qrPages = new PTQueryResult(arPropIDs, arPages);
   }

   private void CacheCommunityPrefs(
      InternalSession ptIS)
   {
      if(null == ptIS)
      {
         ThrowExceptionStatic("PTCommunityInfo.CacheCommunityPrefs: Invalid session.", -2147024809);
      }

      int nQueryParameter = 0;
      IOKDBCursor cursor = ptIS.CreateCursor(CommPkgSQL.GetQuery("PREFSQL_QUERY_PREFS"));
      // The three parameters are bound positionally in query order: 0, then 512, then this
      // community's ID.
      cursor.SetInt(nQueryParameter++, 0);
      cursor.SetInt(nQueryParameter++, 512);
      cursor.SetInt(nQueryParameter++, m_nCommunityID);
      IOKDBResultSet results = cursor.Open(-1);
      Object[][] portalResults = Global.InvertToPortalResultSet(results);
      // With no result set, the prefs query result is built from null data.
      if(null != portalResults)
      {
         // Column 2 holds each value's type, and column 3's string is replaced by a value of that
         // type.
         for(int i=0;i<portalResults[0].length;i++)
         {
            int nValueType = XPConvert.ToInteger(portalResults[2][i]);
            portalResults[3][i] = Global.ConvertToObjectType(nValueType, (String) portalResults[3][i]);
         }
      }
       // These must follow the inverted result's column order. CacheStyleSheet reads column 0 as
       // gadget ID (4096), column 1 as name (8192), and column 3 as value (16384).
       int[] arrPropIDs = new int[] {
                   4096,
                   8192,
                   32768,
                   16384,
                   65536
       };

      m_qrCommunityPrefs = new PTQueryResult(arrPropIDs, portalResults);
   }


   private void CacheStyleSheet(
      InternalSession ptIS)
   {

      // The style sheet stays empty when there is no header gadget (m_nHeaderID is 0 or below) or
      // when the lookup fails.
      m_strStyleSheet = "";

      String strStyleSheetPref = "";

      if( m_nHeaderID > 0 )
      {
          try
          {
              // The cutoff is epoch seconds now minus the cache timeout. For example, 1000000
              // minus 600 gives 999400.
              int nMaxAgeSecs = (int)
                  (XPSystem.GetCurrentTimeMilliSec() / 1000)
                  - GlobalSysInfo.g_dtEndUserObjectCacheTimeoutSeconds;

              GadgetCacheEntry pGadgetEntry =
                  (GadgetCacheEntry) GadgetCache.CACHE_INSTANCE.FindOrCreateEntryNewerThan(
                  m_nHeaderID, ptIS, nMaxAgeSecs);
              IPTAdminSettings ptGadget = (IPTAdminSettings) pGadgetEntry.GetGadget();

              if (null != ptGadget)
              {
                  //Get the admin pref.  These values determine if the community owner is allowed to override the
                  //style sheet, and what the default style sheet is.
                  String[] arReqSettings =
                      {"Portal%u002dDisallowCommunityStyleSheetOverride",  "Portal%u002dStyle"};

                  Object[][] prefs = ptGadget.LookupAdminGadgetSettings(arReqSettings);
                  // Values in prefs[1] follow the order of arReqSettings: index 0 is the override
                  // flag and index 1 is the default style.
                  strStyleSheetPref = (String) prefs[1][1];

                  String strAdminPrefOverRide = (String) prefs[1][0];
                  if (null == strAdminPrefOverRide)
                  {
                      strAdminPrefOverRide = "";
                  }

                  // Any value other than "true" (ignoring case) allows the community to override,
                  // including a missing setting.
                  if (!"true".equalsIgnoreCase(strAdminPrefOverRide))
                  {
                      //Since overriding is allowed, we'll use what is in the community prefs
                      //as the style sheet to use.  If nothing's in there, we'll use what is in
                      //the admin pref.

                      String strCommStyleSheetPref = "";

                      // The first pref row matching the header gadget and style name ends the
                      // search. If its value is empty, the admin default is used below.
                      for (int i = 0; i < m_qrCommunityPrefs.RowCount(); i++)
                      {
                          String strName = m_qrCommunityPrefs.ItemAsString(i, 8192);

                          int nGadgetID = m_qrCommunityPrefs.ItemAsInt(i, 4096);

                          if (nGadgetID == m_nHeaderID && "Portal%u002dStyle".equalsIgnoreCase(strName) )
                          {

                              strCommStyleSheetPref = m_qrCommunityPrefs.ItemAsString(i, 16384);

                              if (null != strCommStyleSheetPref && !"".equals(strCommStyleSheetPref) )
                              {
                                  m_strStyleSheet = strCommStyleSheetPref;

                                  logger.Debug(
                                      "CommunityInfoCacheEntry::CacheStyleSheet: the style sheet is set in the community prefs, " +
                                      "and the value is " + m_strStyleSheet + ".");
                              }
                              break;
                          }
                      }

                      if ("".equals(m_strStyleSheet) )
                      {
                          //Since this community doesn't have the style, we'll check and use what the admin prefs say
                          //is the style sheet to use by default.
                          m_strStyleSheet = strStyleSheetPref;

                          logger.Debug(
                              "CommunityInfoCacheEntry::CacheStyleSheet: the community owner is allowed to " +
                              "override the style sheet but has chosen not to.");
                          logger.Debug(
                              "Therefore we will use the value from the admin prefs, which is " + m_strStyleSheet + ".");
                      }

                  }
                  else
                  {
                      //Since overriding isn't allowed, we'll use the admin pref to dictate what the style is
                      m_strStyleSheet = strStyleSheetPref;
                      logger.Debug(
                          "CommunityInfoCacheEntry::CacheStyleSheet: the style sheet is set in the admin prefs, " +
                          "and the value is " + m_strStyleSheet + ".");
                  }

              }
              else
              {
                  logger.Debug(
                      "CommunityInfoCacheEntry::CacheStyleSheet: an error occurred when trying to get the stylesheet.  " +
                      "The gadget was null.  Will return an empty string.");

              }
          }
          catch(XPException err)
          {
              logger.Debug(
                  "CommunityInfoCacheEntry::CacheStyleSheet: an error occurred when trying to get the stylesheet.  " +
                  "Will return an empty string." );
              m_strStyleSheet = "";
          }
      }
   }



   /**
    * Each of these getters may run a full Initialize, which queries the database, when the entry
    * is only partially initialized.
    */
   public boolean GetSiteMapDisabled(InternalSession ptIS)
   {
      if(m_bIsPartialInit)
         Initialize(m_nCommunityID, ptIS);
      return m_bSiteMapDisabled;
   }

   public int GetFooterID(InternalSession ptIS)
   {
      if(m_bIsPartialInit)
         Initialize(m_nCommunityID, ptIS);
      return m_nFooterID;
   }

   public int GetHeaderID(InternalSession ptIS)
   {
      if(m_bIsPartialInit)
         Initialize(m_nCommunityID, ptIS);
      return m_nHeaderID;
   }

   public String GetStyleSheet(InternalSession ptIS)
   {
      if(m_bIsPartialInit)
         Initialize(m_nCommunityID, ptIS);
      return m_strStyleSheet;
   }

   public int GetParentID(InternalSession ptIS)
   {
      if(m_bIsPartialInit)
         Initialize(m_nCommunityID, ptIS);
      return m_nParentID;
   }

   public int GetSiteMapRootID(InternalSession ptIS)
   {
      if(m_bIsPartialInit)
         Initialize(m_nCommunityID, ptIS);
      return m_nSiteMapRootID;
   }

   public IPTQueryResult GetCommunityPages(InternalSession ptIS)
   {
      if(m_bIsPartialInit)
         Initialize(m_nCommunityID, ptIS);
      return m_qrPages;
   }

   public IPTQueryResult GetCommunityPrefs(InternalSession ptIS)
   {
      if(m_bIsPartialInit)
         Initialize(m_nCommunityID, ptIS);
      return m_qrCommunityPrefs;
   }

   public IPTQueryResult GetPeerCommunities(InternalSession ptIS)
   {
      if(m_bIsPartialInit)
         Initialize(m_nCommunityID, ptIS);
      return m_qrPeerCommunities;
   }

   public IPTQueryResult GetSubcommunities(InternalSession ptIS)
   {
      if(m_bIsPartialInit)
         Initialize(m_nCommunityID, ptIS);
      return m_qrSubcommunities;
   }

   //internal function getter for community's last modified field
   public XPDateTime GetCommLastModified()
   {
       return m_dtCommLastModified;
   }
   
   //internal function setter for community's last modified field
   public void SetCommLastModified(XPDateTime dtCommLastModified)
   {
       m_dtCommLastModified = dtCommLastModified;
   }

   //internal function getter for date Last Modified Checked Date
   public XPDateTime GetDateLastModifiedChecked() 
   {
       return m_dtLastModifiedChecked;
   }
   
   //internal function setter for date Last Modified Checked Date
   public void SetDateLastModifiedChecked(XPDateTime dtLastModifiedChecked) 
   {
       m_dtLastModifiedChecked = dtLastModifiedChecked;
   }
   
   private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTCommunityInfo.class);

   @Override
   public String GetPrimaryName()
   {
       return m_strCommName;
   }
}
