/*
 * Gives one session a view of a single community by reading the community's shared cache entry and
 * filtering related communities and pages by the current user's rights. The constructor fixes the
 * community ID, the session and a last-modified date, then fails at once if the security-checked
 * lookup returns no entry. Most getters take the lock from GetSynchronizeLock, fetch the entry
 * through getSecuredCommunityInfoCacheObj and read one value for the session. The list methods
 * pass each candidate ID through AddCommunityCheckACL or AddPageCheckACL, which append a row only
 * for entries the checked lookup returns, then turn those rows into the column-major arrays
 * PTQueryResult takes. Most public methods log any failure and rethrow it as an XPException that
 * names the method and its arguments.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCommunityInfo;
import com.lansadex.server.IPTMyPortal;
import com.lansadex.server.IPTMyPortalGadgetContent;
import com.lansadex.server.IPTPageInfo;
import com.lansadex.server.IPTPageManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.PT_PREF_TYPES;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.LansadexObjectCacheEntry;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.marshalers.PTException;

public class PTCommunityInfo
	extends PTBase
	implements IPTCommunityInfo
{

	/**
	 * Logger under the Community component; the catch blocks below log warnings here before
	 * rethrowing, and AddCommunityCheckACL logs lookup failures at error level.
	 */
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community,
			PTCommunityInfo.class);


   /**
    * Set once in the constructor. It also serves as the container object ID for the home page and
    * for preference lookups.
    */
   private int m_nCommunityID;
   /**
    * Session whose user rights govern every cache lookup; it is passed into each cache entry
    * getter.
    */
   private InternalSession m_ptInternalSession;	
   /**
    * Passed to the secured lookup on every call. After construction it is never null, because a
    * null argument is replaced by Global.INVALID_DATE.
    */
   private XPDateTime m_dtLastModified;

   /**
    * Uses the insecure lookup rather than getSecuredCommunityInfoCacheObj, so the level is
    * computed from the entry for the session's user. A missing entry yields 0 instead of an
    * exception.
    */
   public int GetAccessLevel()
   {
       try
       {
           // Every method of this object takes this same lock, so calls on one instance from
           // several threads run one at a time.
           synchronized(GetSynchronizeLock())
           {

               LansadexObjectCacheEntry cacheObj = CommunityInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(m_nCommunityID, m_ptInternalSession);

               if (null != cacheObj)
               {
                   return cacheObj.GetAccessLevel(m_ptInternalSession.GetSession());
               }
               else
               {
                   return 0;
               }
           }
       }
       catch (Exception exc)
       {
           // Any exception, runtime ones included, is described with the method name, logged as a
           // warning and rethrown wrapped in an XPException, so callers only ever see XPException.
           String errorDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunityInfo.GetAccessLevel"});
           logger.Warn(exc, errorDescription);
           throw XPException.GetInstance(errorDescription, exc);
       }
   }

   /**
    * Reads the footer ID from the security-checked entry for this session; GetHeaderID below
    * follows the same path.
    */
   public int GetFooterID()
   {
       try
       {
           synchronized(GetSynchronizeLock())
           {
               CommunityInfoCacheEntry cacheObj = getSecuredCommunityInfoCacheObj();
               return cacheObj.GetFooterID(m_ptInternalSession);
           }
       }
       catch (Exception exc)
       {
           String errorDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunityInfo.GetFooterID"});
           logger.Warn(exc, errorDescription);
           throw XPException.GetInstance(errorDescription, exc);
       }
   }

   public int GetHeaderID()
   {
       try
       {
           synchronized(GetSynchronizeLock())
           {
               CommunityInfoCacheEntry cacheObj = getSecuredCommunityInfoCacheObj();
               return cacheObj.GetHeaderID(m_ptInternalSession);
           }
       }
       catch (Exception exc)
       {
           String errorDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunityInfo.GetHeaderID"});
           logger.Warn(exc, errorDescription);
           throw XPException.GetInstance(errorDescription, exc);
       }
   }

   /**
    * For community 2 the profile name is tried first. If it is missing, empty or unreadable, the
    * name falls back to the cache entry; for example, an empty profile name leads to the secured
    * entry's localized name.
    */
   public String GetName()
   {
       try
       {
           synchronized(GetSynchronizeLock())
           {
               String strLocalizedName = null;
               // community 2 takes its name from the user's profile name
               if(2 == m_nCommunityID)
               {
            	   try{
                       // The settings lookup returns a two-dimensional array and cell [1][0] is
                       // read as the name. Only XPException is swallowed here, so a bad cast or
                       // index error goes to the outer handler instead.
                       Object[][] saSetting = m_ptInternalSession.GetUserInfo().LookupUserInfoSettings("_ProfileUserName"); 
                       strLocalizedName = (String)saSetting[1][0];
            	   } catch (XPException e){}
               }
               if(null == strLocalizedName || "".equals(strLocalizedName))
               {
            	   CommunityInfoCacheEntry ptCommObj = null;
                   // The insecure lookup is only an existence check. When it finds nothing the
                   // name stays null and null is returned, without the secured lookup running.
                   ptCommObj = (CommunityInfoCacheEntry) CommunityInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(m_nCommunityID, m_ptInternalSession);
                   if(null != ptCommObj){
                       CommunityInfoCacheEntry cacheObj = getSecuredCommunityInfoCacheObj();
                       strLocalizedName = cacheObj.GetName(m_ptInternalSession);
                   }
               }
			return strLocalizedName;
           }
       }
       catch (Exception exc)
       {
           String errorDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunityInfo.GetName"});
           logger.Warn(exc, errorDescription);
           throw XPException.GetInstance(errorDescription, exc);
       }
   }

   /**
    * Returns the ID fixed at construction; the lock and the wrapper add no other behaviour.
    */
   public int GetObjectID()
   {
       try
       {
           synchronized(GetSynchronizeLock())
           {
               return m_nCommunityID;
           }
       }
       catch (Exception exc)
       {
           String errorDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunityInfo.GetObjectID"});
           logger.Warn(exc, errorDescription);
           throw XPException.GetInstance(errorDescription, exc);
       }
   }

   /**
    * Returns zero or one row. A parent ID of 0 means no parent, and a parent the user cannot see
    * is dropped by the ACL check. In both cases the data array stays null.
    */
   public IPTQueryResult GetParentCommunity()
   {
       try
       {
           synchronized(GetSynchronizeLock())
           {
               CommunityInfoCacheEntry cacheObj = getSecuredCommunityInfoCacheObj();
               int nParentCommID = cacheObj.GetParentID(m_ptInternalSession);

               Object[][] parentData = null;
               XPArrayList parentComm = new XPArrayList();

               if (0 != nParentCommID)
               {
                   // Starts the row count at 0 since there is at most one candidate. The returned
                   // count is ignored and the list size is checked instead.
                   AddCommunityCheckACL(nParentCommID, parentComm, 0);
                   if (1 == parentComm.GetSize())
                   {
                       // Column-major layout: first index is the property, second the row. A
                       // single visible parent gives three one-cell rows.
                       parentData = new Object[3][1]; 
                       parentData[0][0] = ((Object[])parentComm.GetElement(0))[0];
                       parentData[1][0] = ((Object[])parentComm.GetElement(0))[1];
                       parentData[2][0] = ((Object[])parentComm.GetElement(0))[2];
                   }
               }

               // Property IDs follow the order AddCommunityCheckACL fills each entry: ID, then
               // name, then description.
               int[] arPropIDs = new int[3];
               arPropIDs[0] = 1;
               arPropIDs[1] = 16;
               arPropIDs[2] = 32;

               return new PTQueryResult(arPropIDs, parentData);
           }
       }
       catch (Exception exc)
       {
           String errorDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunityInfo.GetParentCommunity"});
           logger.Warn(exc, errorDescription);
           throw XPException.GetInstance(errorDescription, exc);
       }
   }

   /**
    * Takes each ID from column 1 of the entry's peer result and keeps only peers that pass the ACL
    * check.
    */
   public IPTQueryResult GetPeerCommunities()
   {
       try
       {
           synchronized(GetSynchronizeLock())
           {
               CommunityInfoCacheEntry cacheObj = getSecuredCommunityInfoCacheObj();

               // The peer result is fetched again from the entry on every loop pass, not held in a
               // local as GetSubcommunities does.
               int nNumPeers = cacheObj.GetPeerCommunities(m_ptInternalSession).RowCount();
               XPArrayList commList = new XPArrayList();
               int nNextRow = 0;

               for (int i = 0; i < nNumPeers; i++)
               {
                   int nCommunityID = cacheObj.GetPeerCommunities(m_ptInternalSession).ItemAsInt(i, 1);
                   // nNextRow grows by one for each accepted peer. For example, 5 peers with 2
                   // hidden end at 3, giving a 3-by-3 result.
                   nNextRow = AddCommunityCheckACL(nCommunityID, commList, nNextRow);
               }

               int[] arPropIDs = new int[3];
               // Sizing by nNextRow matches the list size, because the helper appends exactly one
               // entry each time it adds one to the count, starting from 0.
               Object[][] arCommunities = new Object[3][nNextRow];

               arPropIDs[0] = 1;
               arPropIDs[1] = 16;
               arPropIDs[2] = 32;

               // Transposes the rows: list entry i becomes column i of every property row.
               for (int i = 0; i < commList.GetSize(); i++)
               {
                   arCommunities[0][i] = ((Object[])commList.GetElement(i))[0];
                   arCommunities[1][i] = ((Object[])commList.GetElement(i))[1];
                   arCommunities[2][i] = ((Object[])commList.GetElement(i))[2];
               }
               return new PTQueryResult(arPropIDs, arCommunities);
           }
       }
       catch (Exception exc)
       {
           String errorDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunityInfo.GetPeerCommunities"});
           logger.Warn(exc, errorDescription);
           throw XPException.GetInstance(errorDescription, exc);
       }
   }

   public boolean GetSiteMapDisabled()
   {
       try
       {
           synchronized(GetSynchronizeLock())
           {
               CommunityInfoCacheEntry cacheObj = getSecuredCommunityInfoCacheObj();
               // Plain read from the secured entry; GetSiteMapRootID and GetStyleSheet below are
               // read the same way.
               return cacheObj.GetSiteMapDisabled(m_ptInternalSession);
           }
       }
       catch (Exception exc)
       {
           String errorDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunityInfo.GetSiteMapDisabled"});
           logger.Warn(exc, errorDescription);
           throw XPException.GetInstance(errorDescription, exc);
       }
   }

   public int GetSiteMapRootID()
   {
       try
       {

           synchronized(GetSynchronizeLock())
           {
               CommunityInfoCacheEntry cacheObj = getSecuredCommunityInfoCacheObj();
               return cacheObj.GetSiteMapRootID(m_ptInternalSession);
           }
       }
       catch (Exception exc)
       {
           String errorDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunityInfo.GetSiteMapRootID"});
           logger.Warn(exc, errorDescription);
           throw XPException.GetInstance(errorDescription, exc);
       }
   }

   public String GetStyleSheet()
   {
       try
       {
           synchronized(GetSynchronizeLock())
           {
               CommunityInfoCacheEntry cacheObj = getSecuredCommunityInfoCacheObj();
               return cacheObj.GetStyleSheet(m_ptInternalSession);
           }
       }
       catch (Exception exc)
       {
           String errorDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunityInfo.GetStyleSheet"});
           logger.Warn(exc, errorDescription);
           throw XPException.GetInstance(errorDescription, exc);
       }
   }

   /**
    * Same filter-and-transpose path as GetPeerCommunities, but the subcommunity result is read
    * once and reused in the loop.
    */
   public IPTQueryResult GetSubcommunities()
   {
       try
       {
           synchronized(GetSynchronizeLock())
           {
               CommunityInfoCacheEntry cacheObj = getSecuredCommunityInfoCacheObj();
               IPTQueryResult qrSubComms = cacheObj.GetSubcommunities(m_ptInternalSession);
               int nNumSubs = qrSubComms.RowCount();
               XPArrayList commList = new XPArrayList();
               int nNextRow = 0;

               for (int i = 0; i < nNumSubs; i++)
               {
                   int nCommunityID = qrSubComms.ItemAsInt(i, 1);
                   nNextRow = AddCommunityCheckACL(nCommunityID, commList, nNextRow);
               }

               Object[][] arSubCommunities = new Object[3][nNextRow];
               for (int i = 0; i < commList.GetSize(); i++)
               {
                   arSubCommunities[0][i] = ((Object[])commList.GetElement(i))[0];
                   arSubCommunities[1][i] = ((Object[])commList.GetElement(i))[1];
                   arSubCommunities[2][i] = ((Object[])commList.GetElement(i))[2];
               }

               int[] arPropIDs = new int[3];
               arPropIDs[0] = 1;
               arPropIDs[1] = 16;
               arPropIDs[2] = 32;
               return new PTQueryResult(arPropIDs, arSubCommunities);
           }
       }
       catch (Exception exc)
       {
           String errorDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunityInfo.GetSubcommunities"});
           logger.Warn(exc, errorDescription);
           throw XPException.GetInstance(errorDescription, exc);
       }
   }

   public IPTMyPortal OpenPage(int nPageID)
   {
       try
       {
           synchronized(GetSynchronizeLock())
           {
               // The secured lookup runs before the page object is built; its returned entry is
               // not used here.
               getSecuredCommunityInfoCacheObj();

               // not really loading here, just setting up a myportal obj for this page so that it can access its own data when needed
               PTMyPortal ptMyPortal = new PTMyPortal();

               // PTMyPortal.Init checks that the page belongs to this community for the current
               // user and returns false if not. This object is passed along as its owner.
               boolean bValidPage = ptMyPortal.Init(m_ptInternalSession.GetSessionInfo().GetCurrentUserID(), nPageID, m_nCommunityID, m_ptInternalSession, this);

               if (!bValidPage)
               {
                   // Turns a false from Init into an exception with a fixed error code, which the
                   // catch block below wraps again with the page ID.
                   ThrowException("Cannot open page %ld because this page is not owned by the current community.", -2147205086);
               }
               return ptMyPortal;
           }
       }
       catch (Exception exc)
       {
           String errorDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunityInfo.OpenPage", "nPageID", new Integer(nPageID)});
           logger.Warn(exc, errorDescription);
           throw XPException.GetInstance(errorDescription, exc);
       }
   }

   /**
    * Returns page info only for a page this community holds and the user can see. ID 0 picks the
    * community's first visible page.
    */
   public IPTPageInfo GetPage(int nPageID)
   {
       try
       {
           IPTPageInfo pageInfo;
           synchronized(GetSynchronizeLock())
           {
               // the home page is special, so we check for it first
               if (51 == nPageID)
               {
                   // Skips both the membership check and the ACL filtering. The shared page info
                   // is tied to this community as container, using class 512, the same class value
                   // LookupPreferences passes.
                   GlobalPageInfo globalPageInfo = (GlobalPageInfo)((IPTPageManager)m_ptInternalSession.GetSession().GetPages()).CachedOpenPageInfo(nPageID, false, false);
                   globalPageInfo.SetContainer(512, m_nCommunityID);
                   return globalPageInfo;
               }

               // The secured lookup runs, but its result is not used.
               getSecuredCommunityInfoCacheObj();

               // check that this page is within the current community
               boolean bCommunityContainsPage = false;

               // GetPages already drops pages the user cannot open, so the membership search below
               // also enforces visibility. Re-entering the lock from the nested call does not
               // block, because Java monitors are reentrant for the owning thread.
               IPTQueryResult qrPages = GetPages();

               if (0 < qrPages.RowCount())
               {
                   if (0 != nPageID)
                   {
                       // Linear search of column 1. For example, with visible page IDs 7 and 9, a
                       // request for 9 matches at row 1 and a request for 4 leads to the
                       // not-contained error.
                       int nNumPages = qrPages.RowCount();
                       for (int i = 0; i < nNumPages; i++)
                       {
                           if (nPageID == qrPages.ItemAsInt(i, 1))
                           {
                               bCommunityContainsPage = true;
                               break;
                           }
                       }
                   }
                   else
                   {
                       // page 0 stands for the first page of the community
                       nPageID = qrPages.ItemAsInt(0, 1);
                       bCommunityContainsPage = true;
                   }
               }
               else
               {
                   // An empty visible list fails here before the membership test, so page 0 always
                   // needs at least one visible page.
                   ThrowException("*** ERROR *** The User does not have access to any of the Pages in the Community, or there are no Pages in this Community.", -2147199734);
               }
               if (!bCommunityContainsPage)
               {
                   ThrowException("*** ERROR *** The User does not have access to the Page with the ID " + nPageID + ", or this Page is not in this Community.", -2147199735);
               }
               // Runs only after the checks pass; nPageID has been replaced by the first page's ID
               // when 0 was requested.
               pageInfo = ((IPTPageManager)(m_ptInternalSession.GetSession().GetPages())).CachedOpenPageInfo(nPageID, false, true);
           }
           return pageInfo;
       }
       catch (Exception exc)
       {
           String errorDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunityInfo.GetPage", "nPageID", new Integer(nPageID)});
           logger.Warn(exc, errorDescription);
           throw XPException.GetInstance(errorDescription, exc);
       }
   }

   public IPTMyPortalGadgetContent QueryHeaderAndFooter(Object appDateStateObj, String strUserInterfaceID, int nGadgetMode, boolean bReturnAllGadgets)
   {
       try
       {
           synchronized(GetSynchronizeLock())
           {
               PTMyPortalGadgetContent content = new PTMyPortalGadgetContent();

               // Uses page 0, so the content is built for the community's first visible page. It
               // throws when the user can see no page.
               IPTPageInfo pageInfo = GetPage(0);
               content.Init(m_ptInternalSession, pageInfo.GetObjectID(), pageInfo.GetContainerClassID(), pageInfo.GetContainerObjectID(), false, null, appDateStateObj, strUserInterfaceID, nGadgetMode);

               return content;
           }
       }
       catch (Exception exc)
       {
           String errorDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunityInfo.QueryHeaderAndFooter",
				   "appDateStateObj", appDateStateObj, "strUserInterfaceID", strUserInterfaceID, "nGadgetMode", new Integer(nGadgetMode), "bReturnAllGadgets", new Boolean(bReturnAllGadgets)});
           logger.Warn(exc, errorDescription);
           throw XPException.GetInstance(errorDescription, exc);
       }
   }
   /**
    * Builds four columns per visible page: ID, name, description and the position read from column
    * 268435456 of the cached page result. The last two constructor arguments are passed through to
    * PTQueryResult as given.
    */
   public IPTQueryResult GetPages()
   {
       try
       {
           synchronized(GetSynchronizeLock())
           {
               CommunityInfoCacheEntry ptCommCacheEntry = getSecuredCommunityInfoCacheObj();

               IPTQueryResult qrPages = ptCommCacheEntry.GetCommunityPages(m_ptInternalSession);
               int nNumPages = qrPages.RowCount();
               XPArrayList pageList = new XPArrayList();
               int nNextRow = 0;

               for (int i = 0; i < nNumPages; i++)
               {
                   int nPageID = qrPages.ItemAsInt(i, 1);
                   int nTopicPos = qrPages.ItemAsInt(i, 268435456);
                   // false asks AddPageCheckACL for four-element rows, which matches the four
                   // property rows allocated below.
                   nNextRow = AddPageCheckACL(nPageID, nTopicPos, pageList, nNextRow, false);
               }

               Object[][] arPages = new Object[4][nNextRow];
               for (int i = 0; i < pageList.GetSize(); i++)
               {
                   arPages[0][i] = ((Object[])pageList.GetElement(i))[0];
                   arPages[1][i] = ((Object[])pageList.GetElement(i))[1];
                   arPages[2][i] = ((Object[])pageList.GetElement(i))[2];
                   arPages[3][i] = ((Object[])pageList.GetElement(i))[3];
               }

               int[] arPropIDs = new int[4];
               arPropIDs[0] = 1;
               arPropIDs[1] = 16;
               arPropIDs[2] = 32;
               arPropIDs[3] = 268435456;

               // The position property ID is passed separately as well as appearing in arPropIDs.
               return new PTQueryResult(arPropIDs, 268435456, arPages, true);
           }
       }
       catch (Exception exc)
       {
           String errorDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunityInfo.GetPages"});
           logger.Warn(exc, errorDescription);
           throw XPException.GetInstance(errorDescription, exc);
       }
   }

   /**
    * Same path as GetPages but with full page rows; their seven columns line up with the seven
    * property IDs below.
    */
   public IPTQueryResult QueryPages()
   {
       try
       {
           synchronized(GetSynchronizeLock())
           {
               CommunityInfoCacheEntry ptCommCacheEntry = getSecuredCommunityInfoCacheObj();

               IPTQueryResult qrPages = ptCommCacheEntry.GetCommunityPages(m_ptInternalSession);
               int nNumPages = qrPages.RowCount();
               XPArrayList pageList = new XPArrayList();
               int nNextRow = 0;

               for (int i = 0; i < nNumPages; i++)
               {
                   int nPageID = qrPages.ItemAsInt(i, 1);
                   int nTopicPos = qrPages.ItemAsInt(i, 268435456);
                   // true makes each row seven elements: ID, name, description, page type,
                   // template ID, not-deletable flag as 1 or 0, and position last.
                   nNextRow = AddPageCheckACL(nPageID, nTopicPos, pageList, nNextRow, true);
               }

               Object[][] arPages = new Object[7][nNextRow];

               for (int i = 0; i < pageList.GetSize(); i++)
               {
                   arPages[0][i] = ((Object[])pageList.GetElement(i))[0];
                   arPages[1][i] = ((Object[])pageList.GetElement(i))[1];
                   arPages[2][i] = ((Object[])pageList.GetElement(i))[2];
                   arPages[3][i] = ((Object[])pageList.GetElement(i))[3];
                   arPages[4][i] = ((Object[])pageList.GetElement(i))[4];
                   arPages[5][i] = ((Object[])pageList.GetElement(i))[5];
                   arPages[6][i] = ((Object[])pageList.GetElement(i))[6];
               }

               // Order matches the row layout AddPageCheckACL writes, so 268435456 is again the
               // position column and sits last.
               int[] arPropIDs = new int[7];
               arPropIDs[0] = 1;
               arPropIDs[1] = 16;
               arPropIDs[2] = 32;
               arPropIDs[3] = 67108864;
               arPropIDs[4] = 134217728;
               arPropIDs[5] = 536870912;
               arPropIDs[6] = 268435456;

               return new PTQueryResult(arPropIDs, 268435456, arPages, true);
           }
       }
       catch (Exception exc)
       {
           String errorDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunityInfo.QueryPages"});
           logger.Warn(exc, errorDescription);
           throw XPException.GetInstance(errorDescription, exc);
       }
   }

   public IPTQueryResult QueryPrefs()
   {
       try
       {
           synchronized(GetSynchronizeLock())
           {
               CommunityInfoCacheEntry ptCommCacheEntry = getSecuredCommunityInfoCacheObj();
               // Returns the entry's preference result directly, with no ACL filtering or
               // reshaping.
               return ptCommCacheEntry.GetCommunityPrefs(m_ptInternalSession);
           }
       }
       catch (Exception exc)
       {
           String errorDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunityInfo.QueryPrefs"});
           logger.Warn(exc, errorDescription);
           throw XPException.GetInstance(errorDescription, exc);
       }
   }

   /**
    * Appends one [ID, name, description] row when the security-checked lookup returns an entry,
    * and returns nNextRow plus one; otherwise returns nNextRow unchanged. Callers must pass the
    * current list size so the count stays equal to the list length.
    */
   public int AddCommunityCheckACL(int nCommunityID, XPArrayList commList, int nNextRow)
   {
       CommunityInfoCacheEntry ptCommEntry = null;
       try
       {
           // Any exception from the checked lookup is logged and swallowed, so a failure leaves
           // the entry null and hides the community.
           ptCommEntry = (CommunityInfoCacheEntry) CommunityInfoCache.CACHE_INSTANCE.FindOrCreateObjectCheckSecurity(nCommunityID, m_ptInternalSession);
        } catch (Exception e){
        	logger.Error("PTCommunityInfo::AddCommunityCheckACL An error occured while trying to retrieve the community cache entry.", e);
        }

       if (null != ptCommEntry)
       {
           String strLocalizedName = ptCommEntry.GetName(m_ptInternalSession);
           String strLocalizedDescription = ptCommEntry.GetDescription(m_ptInternalSession);
           Object [] commListEntry = new Object[3];
           // The row is added before it is filled; the list holds the same array, so the later
           // writes still show.
           commList.Add(commListEntry);


           commListEntry[0] = new Integer(nCommunityID);
           commListEntry[1] = strLocalizedName;
           commListEntry[2] = strLocalizedDescription;

           return nNextRow + 1;
       }
       else
       {
           return nNextRow;
       }
   }

   /**
    * Same contract as AddCommunityCheckACL but for pages. It also carries the caller's topic
    * position into the last element of each row.
    */
   public int AddPageCheckACL(int nPageID, int nTopicPos, XPArrayList pageList, int nNextRow, boolean bGetAllPageProperties)
   {
	   PageInfoCacheEntry ptPageEntry = null;
	   try{
		   ptPageEntry = (PageInfoCacheEntry)PageInfoCache.CACHE_INSTANCE.FindOrCreateObjectCheckSecurity(nPageID, m_ptInternalSession);
       }
        catch (PTException ex)
	   {
		   // Only a PTException with this code is treated as no access and the page skipped; any
		   // other PTException, and any other exception type, propagates. This is the same code
		   // the constructor raises when access is lacking.
		   if (-2147024891 != ex.GetErrorCode())
		   {
			   throw ex;
		   }
		   logger.Warn("Page " + nPageID + " was not in the cache and the current User did not have permission to open it in the cache.");
       }

	   if(null != ptPageEntry)
	   {
		   String strLocalizedName = ptPageEntry.GetName(m_ptInternalSession);
		   String strLocalizedDescription = ptPageEntry.GetDescription(m_ptInternalSession);

		   // Row width is 4 for GetPages and 7 for QueryPages. In both cases the index ends equal
		   // to the width, with the topic position last.
		   int nProperties = 4;
           if (bGetAllPageProperties)
           {
               nProperties = 7;
           }
		   Object [] pageListEntry = new Object[nProperties];
		   pageList.Add(pageListEntry);
           int index = 0;
           pageListEntry[index++] = new Integer(nPageID);
		   pageListEntry[index++] = strLocalizedName;
		   pageListEntry[index++] = strLocalizedDescription;
           if (bGetAllPageProperties)
           {
        	   pageListEntry[index++] = new Integer(ptPageEntry.GetPageType(m_ptInternalSession));
        	   pageListEntry[index++] = new Integer(ptPageEntry.GetPageTemplateID(m_ptInternalSession));
        	   // The boolean flag is stored as Integer 1 or 0 so every cell of the row is numeric
        	   // or text.
        	   pageListEntry[index++] = new Integer(ptPageEntry.GetIsNotDeletable(m_ptInternalSession)? 1 : 0);
           }
           pageListEntry[index++] = new Integer(nTopicPos);

		   return nNextRow + 1;
	   }
	   else
	   {
		   return nNextRow;
	   }
   }

   /**
    * The only secured lookup path. A miss is logged at debug level and null is returned, leaving
    * callers to handle it.
    */
   private CommunityInfoCacheEntry getSecuredCommunityInfoCacheObj()
   {
       CommunityInfoCacheEntry cacheObj = (CommunityInfoCacheEntry) CommunityInfoCache.CACHE_INSTANCE.FindCommunitySecured(m_nCommunityID, 
    		   m_ptInternalSession, m_dtLastModified);
       if (null == cacheObj)
       {    
           logger.Debug("CPTCommunityInfoCache.FindSecuredCommunity : Cache miss! could not find Community " + m_nCommunityID + ".");
       }
       return cacheObj;
   }
   
   public PTCommunityInfo(int nCommunityID, InternalSession session, XPDateTime dateLastModified )	{
	   super();
	   
	   // Fields are cleared and then set from the arguments.
	   m_nCommunityID = 0;
	   m_ptInternalSession = null;	
	   m_dtLastModified = null;

	   m_nCommunityID = nCommunityID;
	   m_ptInternalSession = session;
	   // A null date becomes Global.INVALID_DATE, so the secured lookup always gets a non-null
	   // date.
	   if(null == dateLastModified){
		   m_dtLastModified = Global.INVALID_DATE;
	   } else {
		   m_dtLastModified = dateLastModified;   
	   }
       CommunityInfoCacheEntry cacheObj = getSecuredCommunityInfoCacheObj();

       // A failed secured lookup aborts construction, so an instance only exists if the user could
       // reach the community when it was built.
       if (null == cacheObj)
       {
           ThrowException("Error in retrieving cached Community Info: user doesn't have sufficient access to the community.",
                   -2147024891);
       }
   }

   /**
    * Reads the named preferences for one portlet in this community's scope. The user ID is the
    * current user for PT_PREFTYPE_CURRENT_USER and 0 for every other type.
    */
   public Object[][] LookupPreferences(String[] astrPrefNames, int nPortletID, PT_PREF_TYPES prefType)
   {
       try
       {
           int nUserID;
    	   Object[][] prefValues;
           if (PT_PREF_TYPES.PT_PREFTYPE_CURRENT_USER == prefType)
           {
               nUserID = m_ptInternalSession.GetSessionInfo().GetCurrentUserID();
           }
           else
           {
               nUserID = 0;
           }

            synchronized(GetSynchronizeLock()){
            	
            	// The preference cache is keyed by user, portlet, container class 512 and this
            	// community's ID. GetObjectID takes the same lock again, which is allowed here.
            	PrefsCache.PrefsCacheObj  cacheObj = PrefsCache.INSTANCE.FindPrefs(nUserID, nPortletID, 512, GetObjectID(), m_ptInternalSession);
				prefValues  = PrefsCache.GetSelectedPrefsFromArray(cacheObj.arrPrefs, astrPrefNames);
            }
            return prefValues;
       }
       catch (Exception exc)
       {
           String errorDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunityInfo.LookupPreferences", 
        		   "astrPrefNames", astrPrefNames, "nPortletID", new Integer(nPortletID), "prefType", prefType});
           logger.Warn(exc, errorDescription);
           throw XPException.GetInstance(errorDescription, exc);
       }
	}
   public Object[][] LookupPreference(String strPrefName, int nPortletID, PT_PREF_TYPES prefType)
   {

	  try
	  {
	 	  // Turns the single name into a one-element array and delegates, so results have the same
	 	  // shape as LookupPreferences.
	 	  return LookupPreferences(PrefsCache.GetStringArrayFromObject(strPrefName), nPortletID, prefType);
	  }
	  catch (Exception exc)
	  {
	      String errorDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunityInfo.LookupPreferences", 
	    		  "strPrefName", strPrefName, "nPortletID", new Integer(nPortletID), "prefType", prefType});
	      logger.Warn(exc, errorDescription);
	      throw XPException.GetInstance(errorDescription, exc);
	  }
   }
   /**
    * Uses the insecure lookup like GetAccessLevel, skipping the secured check. It returns null
    * when no entry exists, and GetPrimaryName on the entry takes no session.
    */
   public String GetPrimaryName()
   {
       try
       {

           synchronized(GetSynchronizeLock())
           {
			String strPrimaryName = null;
				CommunityInfoCacheEntry ptCommObj = null;
				ptCommObj = (CommunityInfoCacheEntry) CommunityInfoCache.CACHE_INSTANCE.FindOrCreateObjectInsecure(m_nCommunityID, m_ptInternalSession);
				if(null != ptCommObj){
					strPrimaryName = ptCommObj.GetPrimaryName();
				}
               return strPrimaryName;
           }
       }
       catch (Exception exc)
       {
           String errorDescription = Global.DescribeFuncForError(exc, new Object[]{"PTCommunityInfo.GetName"});
           logger.Warn(exc, errorDescription);
           throw XPException.GetInstance(errorDescription, exc);
       }
   }

}
