/*
 * Holds a user's personal pages, addressed as the admin folder whose ID is the negated user ID,
 * plus the static routines that copy a template user's pages, gadget placements, preferences and
 * memberships to other users. Per-session methods check ownership under the container lock, change
 * the page, store and unlock it, then clear the session's My Pages cache. Mandatory gadgets come
 * from a process-wide list that is rebuilt after a timeout and merged with the caller's groups.
 * Bulk copying runs inside one transaction for users whose auth source ID has been negated and
 * flips that ID back at the end. Export and import write and read a PTMYPAGES element.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTCommunityManager;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTMyPages;
import com.lansadex.server.IPTMyPortal;
import com.lansadex.server.IPTObject;
import com.lansadex.server.IPTPage;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.impl.admin.PTAdminCatalog;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.GlobalSysInfo;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObjectManager;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.users.PTUser;
import com.lansadex.server.marshalers.PTException;

public class PTMyPages extends PTBasePageContainer implements IPTMyPages
{
  protected int GetMaxPages()
  {
    return 50;
  }

  /**
   * A user's pages live in a folder whose ID is the negative of this container's object ID, so
   * user 42 owns folder -42; the queries and the access check below rely on this.
   */
  protected int GetPageFolderID() {
    return -GetObjectID();
  }

  /**
   * Lists every page in this user's folder; -1 is passed to Open, while single-page lookups pass
   * 1.
   */
  protected IOKDBResultSet QueryAllPages() {
    IOKDBCursor cursor;
    int nQueryParameterIndex = 0;
    cursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("MYPAGESSQL_QUERY_ALL_PAGES"));

    cursor.SetInt(nQueryParameterIndex++, GetPageFolderID());

    return cursor.Open(-1);
  }

  /**
   * Parameter order matters: the page ID binds first and the folder ID second, so a page from
   * another folder returns no row.
   */
  protected IOKDBResultSet QuerySinglePage(int nPageID) {
    IOKDBCursor cursor;
    int nQueryParameterIndex = 0;
    cursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("MYPAGESSQL_QUERY_SINGLE_PAGE"));

    cursor.SetInt(nQueryParameterIndex++, nPageID);
    cursor.SetInt(nQueryParameterIndex++, GetPageFolderID());

    return cursor.Open(1);
  }

  protected boolean HasEditAccess()
  {
    return true;
  }

  /**
   * Looks up the page's admin folder and grants access only when that folder is the negated
   * current user ID, e.g. page in folder -42 is visible only to user 42.
   */
  protected boolean HasSelectAccessToPage(int nPageID) {
    PTPageManager pobjmgr = new PTPageManager(GetInternalSession());
    int nFolderID = pobjmgr.GetAdminFolderID(nPageID);
    if (GetSession().GetSessionInfo().GetCurrentUserID() == -nFolderID)
      return true;
    return false;
  }

  /**
   * A page ID of 0 is treated as the case of a user with no pages at all and gets its own error
   * code; any other ID reports that specific page as missing.
   */
  protected PTException ThrowNoACLToPageException(int nPageID)
  {
    if (0 == nPageID)
      throw ThrowException("*** ERROR *** This User does not have any My Pages.", -2147199736);
    throw ThrowException("*** ERROR *** This User does not have a My Page with the ID " + nPageID, -2147199737);
  }

  /**
   * The transaction argument is not used; the session-level My Pages cache is cleared at once, so
   * the next read goes back to the database.
   */
  protected void UpdatePageContainerCache(IOKDBTransaction vTransContext)
  {
    m_InternalSession.GetSessionInfo().ClearCurrentMyPagesCache();
  }

  public PTMyPages(IInternalManagedObjectServerContext serverContext, InternalSession session)
  {
    super(serverContext, session);
    // The field initializer for m_InternalSession runs only after super returns, so the session
    // must be stored here, after the super call.
    this.m_InternalSession = session;
  }

  /**
   * Ten days in milliseconds.
   */
  private static long lTenDays = 864000000L;
  /**
   * Captured once when the class loads.
   */
  private static long lNow = XPSystem.GetCurrentTimeMilliSec();

  /**
   * Process-wide mandatory gadget list, one entry per group and gadget pair, shared by all
   * sessions and replaced as a whole by BuildMandatoryGadgetsMap.
   */
  private static XPArrayList s_arrGroupsWithMandatoryGadgets = new XPArrayList();
  /**
   * Starting ten days before class load makes the first QueryMandatoryGadgets see an old timestamp
   * and build the list, as long as the cache timeout is under ten days.
   */
  private static XPDateTime s_xpdtMandatoryGadgetsLastUpdated = new XPDateTime(lNow - lTenDays);
  /**
   * Lock guarding both the shared list and its timestamp; readers copy the reference under it and
   * then work without the lock.
   */
  private static Object s_objMandatoryGadgetsCache = new Object();
  /**
   * Set while one thread rebuilds the list, so other threads skip the rebuild and keep using the
   * old list; guarded by s_objMandatoryGadgetsBeingUpdated.
   */
  private static boolean s_bIsGadgetsMapBeingUpdated = false;
  private static Object s_objMandatoryGadgetsBeingUpdated = new Object();

  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTMyPages.class);

  private InternalSession m_InternalSession = null;

  public int GetClassID()
  {
    return 518;
  }

  public IPTMyPortal OpenPage(int pageID)
  {
    try {
      PTMyPortal p = new PTMyPortal();
      synchronized (GetSynchronizeLock()) {
        // Init returns false when the page does not belong to this user's folder; the thrown error
        // is caught below, logged and rethrown wrapped in an XPException like every other public
        // method here.
        boolean validPage = p.Init(GetObjectID(), pageID, -1, this.m_InternalSession, null);

        if (!validPage)
        {
          throw ThrowException("Cannot open page " + pageID + " because this page is not owned by the current user.", -2147205086);
        }
      }

      return p; } catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTMyPages.OpenPage", "pageID", new Integer(pageID) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public IPTQueryResult QueryMemberships()
  {
    try {
      // Community calls are passed on to the session's community manager; this class only adds the
      // uniform error logging and wrapping.
      return ((IPTCommunityManager)this.m_InternalSession.GetSession().GetCommunities()).QueryMemberships(); } catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTMyPages.QueryMemberships" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public IPTQueryResult QueryAvailableCommunities()
  {
    try {
      return ((IPTCommunityManager)this.m_InternalSession.GetSession().GetCommunities()).QueryAvailableCommunities(); } catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTMyPages.QueryAvailableCommunities" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public void JoinCommunity(int communityID, int membershipType)
  {
    try {
      ((IPTCommunityManager)this.m_InternalSession.GetSession().GetCommunities()).JoinCommunity(communityID, membershipType); } catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTMyPages.JoinCommunity", "communityID", new Integer(communityID), "membershipType", new Integer(membershipType) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public void QuitCommunity(int communityID)
  {
    try {
      ((IPTCommunityManager)this.m_InternalSession.GetSession().GetCommunities()).QuitCommunity(communityID); } catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTMyPages.QuitCommunity", "communityID", new Integer(communityID) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public IPTQueryResult QueryMandatoryTabs()
  {
    try {
      return ((IPTCommunityManager)this.m_InternalSession.GetSession().GetCommunities()).QueryMandatoryTabs(); } catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTMyPages.QueryMandatoryTabs" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public void ResetPageName(int nPageID, String strPageName)
  {
    // Ownership is checked and the change is made under the same container lock, so no other
    // thread on this container can act between the check and the store.
    try { synchronized (GetSynchronizeLock()) {
        boolean bValidPage = HavePageOwnership(nPageID);

        if (bValidPage) {
          // Opening with true locks the page for editing; Store writes the change and UnlockObject
          // releases the lock, and both are reached through the IPTServerContext face of the page.
          IPTObject ptPage = (IPTObject)GetSession().GetPages().Open(nPageID, true);
          ptPage.SetName(strPageName);
          IPTServerContext ptSC = (IPTServerContext)ptPage.GetInterfaces("IPTServerContext");
          ptSC.Store();
          ptSC.UnlockObject();

          // Cleared after the store so the next read of this session's page list sees the new
          // name.
          this.m_InternalSession.GetSessionInfo().ClearCurrentMyPagesCache();
        } else {
          ThrowException("PTMyPages.ResetPageName: Reset Page Name failed because page " + nPageID + " is not owned by the current user.", -2147205086);
        } }
    } catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTMyPages.ResetPageName", "nPageID", new Integer(nPageID), "strPageName", strPageName });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public void ResetPageURL(int nPageID, String strURL)
  {
    throw ThrowException("not implemented", -2147467263);
  }

  public void ResetPageType(int nPageID, int nPageType)
  {
    // Works like ResetPageName but changes the page type instead of the name.
    try { synchronized (GetSynchronizeLock()) {
        boolean bValidPage = HavePageOwnership(nPageID);

        if (bValidPage) {
          IPTPage ptPage = (IPTPage)GetSession().GetPages().Open(nPageID, true);
          ptPage.SetPageType(nPageType);
          IPTServerContext ptSC = (IPTServerContext)ptPage.GetInterfaces("IPTServerContext");
          ptSC.Store();
          ptSC.UnlockObject();

          this.m_InternalSession.GetSessionInfo().ClearCurrentMyPagesCache();
        } else {
          ThrowException("PTMyPages.ResetPageType: Reset Page Type failed because page " + nPageID + " is not owned by the current user.", -2147205086);
        } }
    } catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTMyPages.ResetPageType", "nPageID", new Integer(nPageID), "nPageType", new Integer(nPageType) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public IPTQueryResult QueryMandatoryGadgets()
  {
    try {
      XPDateTime xpdtTimeSinceUpdate;
      synchronized (s_objMandatoryGadgetsCache) {
        // Elapsed time since the last rebuild, read under the cache lock because another thread
        // may be replacing the timestamp.
        xpdtTimeSinceUpdate = new XPDateTime(XPSystem.GetCurrentTimeMilliSec() - s_xpdtMandatoryGadgetsLastUpdated.GetTimeInMilliSeconds());
      }

      // The timeout is configured in seconds and compared in milliseconds; if a rebuild is already
      // running in another thread, BuildMandatoryGadgetsMap returns at once and the old list is
      // used.
      if (xpdtTimeSinceUpdate.GetTimeInMilliSeconds() > 1000 * GlobalSysInfo.g_dtEndUserObjectCacheTimeoutSeconds) {
        BuildMandatoryGadgetsMap();
      }

      // The user's group IDs are read before the cached list is copied; each is converted to an
      // integer as it is used in the walk.
      Object[] arrGroups = (Object[])m_InternalSession.GetSessionInfo().GetCurrentUserGroupIDs();
      int nGroupCount = arrGroups.length;
      XPArrayList arrGroupsWithMandatoryGadgets;
      synchronized (s_objMandatoryGadgetsCache) {
        // Copying the reference is enough: a rebuild installs a new list instead of changing this
        // one, so the copy stays stable for the walk below.
        arrGroupsWithMandatoryGadgets = s_arrGroupsWithMandatoryGadgets;
      }
      IXPEnumerator groupEnumerator = arrGroupsWithMandatoryGadgets.GetEnumerator();

      int nIndex = 0;

      XPArrayList listMyMandatoryGadgets = new XPArrayList();
      XPHashtable tablePreviouslyEncounteredGadgetIDs = new XPHashtable();
      boolean bMoveNext = groupEnumerator.MoveNext();
      // Walk the cached gadget list and the user's groups side by side, matching on group ID.
      while ((bMoveNext) && (nIndex < nGroupCount)) {
        MandatoryGadgetsObject objNewGadget = (MandatoryGadgetsObject)groupEnumerator.GetCurrent();
        int nCurrentGroupID = XPConvert.ToInteger(arrGroups[nIndex]);

        // The cached entry belongs to a later group than the user's current one, so the gadget
        // entry is skipped.
        if (objNewGadget.nGroupID > nCurrentGroupID)
        {
          bMoveNext = groupEnumerator.MoveNext();
        }
        else if (nCurrentGroupID > objNewGadget.nGroupID)
        {
          // The user's group is smaller, so only the group index moves; the current gadget entry
          // stays and is compared again with the next group.
          bMoveNext = true;
          nIndex++;
        }
        else
        {
          // A gadget granted through several groups is added only once, from the first matching
          // group met in the walk.
          if (!tablePreviouslyEncounteredGadgetIDs.ContainsKey(new Integer(objNewGadget.nGadgetID))) {
            // Insertion sort on mandatory order: scan for the first kept gadget whose order is at
            // least the new one's and insert before it, e.g. orders 1, 5 with new order 3 gives 1,
            // 3, 5.
            IXPEnumerator myMandGadgetsEnumerator = listMyMandatoryGadgets.GetEnumerator();
            MandatoryGadgetsObject objCurrentGadget = null;
            int nCurrIndex = -1;
            while (myMandGadgetsEnumerator.MoveNext()) {
              nCurrIndex++;
              objCurrentGadget = (MandatoryGadgetsObject)myMandGadgetsEnumerator.GetCurrent();
              if (objCurrentGadget.nMandatoryGadgetOrder >= objNewGadget.nMandatoryGadgetOrder) {
                break;
              }
            }
            // Empty list: the new gadget becomes the first entry.
            if (null == objCurrentGadget) {
              listMyMandatoryGadgets.Add(objNewGadget);
            } else {
              // The scan ended without a break, so objCurrentGadget is the last entry and still
              // has a smaller order; append. On a tie, the insert below puts the new gadget before
              // the older one with equal order.
              if (objCurrentGadget.nMandatoryGadgetOrder < objNewGadget.nMandatoryGadgetOrder)
                listMyMandatoryGadgets.Add(objNewGadget);
              else {
                listMyMandatoryGadgets.Insert(nCurrIndex, objNewGadget);
              }
            }

            tablePreviouslyEncounteredGadgetIDs.PutElement(new Integer(objNewGadget.nGadgetID), "");
          }
          bMoveNext = groupEnumerator.MoveNext();
        }
      }

      int nNumMandatoryGadgets = listMyMandatoryGadgets.GetSize();

      // The result is column-major: nine property arrays each holding one value per gadget, so
      // gadget i's values sit at index i of every array.
      Object[][] arrGadgetNames = new Object[9][];

      for (int j = 0; j < 9; j++) {
        arrGadgetNames[j] = new Object[nNumMandatoryGadgets];
      }
      IXPEnumerator myMandGadgetsEnumerator2 = listMyMandatoryGadgets.GetEnumerator();
      int i = 0;
      while (myMandGadgetsEnumerator2.MoveNext()) {
        MandatoryGadgetsObject objGadgets = (MandatoryGadgetsObject)myMandGadgetsEnumerator2.GetCurrent();

        arrGadgetNames[0][i] = new Integer(objGadgets.nGadgetID);
        arrGadgetNames[1][i] = new Integer(objGadgets.nTopicPos);
        arrGadgetNames[2][i] = new Integer(objGadgets.nGadgetColumn);
        arrGadgetNames[3][i] = objGadgets.dtLastModified;
        arrGadgetNames[4][i] = objGadgets.strGadgetName;
        arrGadgetNames[5][i] = new Integer(objGadgets.nIsLocalized);
        arrGadgetNames[6][i] = new Integer(objGadgets.nGadgetAlignment);
        arrGadgetNames[7][i] = new Integer(objGadgets.nGadgetType);
        arrGadgetNames[8][i] = new Integer(objGadgets.nSupportsPersonalization);

        i++;
      }

      // Property IDs pair up by position with the nine arrays above; changing the order of either
      // list without the other mismatches the columns.
      int[] arPropIDs = { 1, 67108864, 16777216, 128, 16, 8, 524288, 4194304, 262144 };

      // Localization runs over the finished arrays, in place, before the query result is built.
      PTLocalizedStrings.LocalizeColumnInArray(arrGadgetNames, 43, 0, 5, 4, this.m_InternalSession);

      IPTQueryResult qr = new PTQueryResult(arPropIDs, arrGadgetNames);
      return qr; } catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTMyPages.QueryMandatoryGadgets" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public void FlushCaches()
  {
    try {
      // The admin check inside FlushMandatoryGadgetsCache runs first, so a non-admin caller fails
      // before the tabs cache is flushed.
      FlushMandatoryGadgetsCache();

      ((IPTCommunityManager)this.m_InternalSession.GetSession().GetCommunities()).FlushMandatoryTabsCache(); } catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTMyPages.FlushCaches" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public void FlushMandatoryGadgetsCache()
  {
    try {
      // Only users in the administrators group, directly or through a parent group, may flush the
      // shared cache because it affects every session.
      if (!PTUser.IsUserInGroupHierarchical(this.m_InternalSession, GetObjectID(), 1)) {
        ThrowException("PTMyPages.FlushMandatoryGadgetsCache: FlushMandatoryGadgetsCache is restricted to members of the Administrators Group.", -2147024891);
      }

      synchronized (s_objMandatoryGadgetsCache) {
        // Replacing the timestamp changes the elapsed time that QueryMandatoryGadgets compares
        // against the cache timeout; the list itself is left as it was until the rebuild.
        s_xpdtMandatoryGadgetsLastUpdated = Global.INVALID_DATE;
      } } catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTMyPages.FlushMandatoryGadgetsCache" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag)
  {
    return null;
  }

  public void Import(IPTMigrationElement spME, IXPPropertyBag pMigrationConfigBag)
  {
  }

  public static void CopyUserProfile(InternalSession spInternalSession, int nFromUserID, int nToUserID, boolean bSkipDelete)
  {
    IOKDBCommand spCommand;
    IOKDBTransaction vTransContext = null;

    int nAffected = 0; IOKDBResultSet results = null;
    try
    {
      // Deleting the target's preferences, copying preferences and reading the source pages share
      // one transaction; a failure there rolls all three back.
      vTransContext = spInternalSession.BeginTrans();

      if (false == bSkipDelete)
      {
        // Clears the target user's pages, community data and preferences first, so the copy does
        // not add to what the user already had.
        DeleteAllUserPrefs(nToUserID, spInternalSession, vTransContext);
      }

      spCommand = spInternalSession.CreateCommand(CommPkgSQL.GetQuery("PREFSQL_COPY_USER_PREFS"));
      spCommand.SetInt(0, nToUserID);
      spCommand.SetDate(1, new XPDateTime());
      spCommand.SetInt(2, nFromUserID);
      nAffected = spCommand.Execute(vTransContext);

      logger.Info("PTMyPages.CopyUserProfile- copied {0} prefs for user {1} (from {2})", nAffected, nToUserID, nFromUserID);

      IOKDBCursor spCursor = spInternalSession.CreateCursor(CommPkgSQL.GetQuery("MYPAGESSQL_QUERY_ALL_PAGES"));
      // The source user's pages are read from the negated user folder, e.g. user 7's pages from
      // folder -7.
      spCursor.SetInt(0, -nFromUserID);

      results = spCursor.Open(vTransContext, -1);

      spInternalSession.CommitTrans(vTransContext);
    }
    catch (XPException ex) {
      spInternalSession.RollbackTrans(vTransContext);
      throw XPException.GetInstance(ex);
    }

    // Everything from here runs after the commit and without a transaction, so a failure part way
    // leaves the pages and gadgets copied so far in place.
    int rowCount = results.GetNumRows();

    for (int index = 0; index < rowCount; index++)
    {
      IOKDBRow row = results.GetRow(index);
      String strPageName = row.GetString("Name");
      int nFromPageID = row.GetInt("ObjectID");
      int nPageType = row.GetInt("PageType");
      int nPageTemplateID = row.GetInt("PageTemplateID");
      boolean bInheritPageTemplate = 0 != row.GetInt("InheritPageTemp");
      boolean bNotDeletable = 0 != row.GetInt("NotDeletable");

      // Each source page becomes a new page in the target's folder with the same name, type,
      // template settings and deletable flag.
      int nPageID = InternalCreatePage(-nToUserID, strPageName, nPageType, nPageTemplateID, bInheritPageTemplate, bNotDeletable, spInternalSession);

      logger.Info("PTMyPages.CopyUserProfile- added a new page for user {0} with page id {1} (from user {2} page {3})", nToUserID, nPageID, nFromUserID, nFromPageID);

      // Gadgets are copied from the source page to the new page ID, stamped with the current time.
      spCommand = spInternalSession.CreateCommand(CommPkgSQL.GetQuery("PAGESQL_COPY_USER_GADGETS"));
      spCommand.SetInt(0, nPageID);
      spCommand.SetDate(1, new XPDateTime());
      spCommand.SetInt(2, nFromPageID);

      nAffected = spCommand.Execute();

      logger.Info("PTMyPages.CopyUserProfile- copied {0} gadgets for user {1} page {2} (from user {3} page {4})", nAffected, nToUserID, nPageID, nFromUserID, nFromPageID); }

    spCommand = spInternalSession.CreateCommand(CommPkgSQL.GetQuery("COPY_DEFAULTPROFILE_COMMUNITYMEMBERSHIP"));
    // Both IDs are passed negated, in the same folder form used for pages.
    spCommand.SetInt(0, -nToUserID);
    spCommand.SetInt(1, -nFromUserID);

    nAffected = spCommand.Execute();

    logger.Info("PTMyPages.CopyUserProfile- copied {0} community memberships for user {1} from user {2})", nAffected, nToUserID, nFromUserID);
  }

  /**
   * Removes a user's data in three parts: pages, community data, then preferences, all under the
   * caller's transaction.
   */
  public static void DeleteAllUserPrefs(int nUserID, InternalSession spIS, IOKDBTransaction vTransContext) {
    DeleteAllConceptOfUser(nUserID, spIS, vTransContext);
    PTCommunityManager.DeleteAllConceptOfUser(nUserID, spIS, vTransContext);
    PTBasePreferencesContext.DeleteAllConceptOfUser(nUserID, spIS, vTransContext);
  }

  public static void DeleteAllConceptOfUser(int nUserID, InternalSession spIS, IOKDBTransaction vTransContext)
  {
    // The unsecured page ID query is used because this runs for another user's folder, not for the
    // current session's pages.
    IOKDBCursor spCursor = spIS.CreateCursor(CommPkgSQL.GetQuery("PAGECONTAINERSQL_QUERY_ALL_PAGE_IDS_UNSECURED"));
    spCursor.SetInt(0, -nUserID);
    IOKDBResultSet results = spCursor.Open(vTransContext, -1);
    int rowCount = results.GetNumRows();

    for (int index = 0; index < rowCount; index++)
    {
      IOKDBRow spRow = results.GetRow(index);

      PTPage.DeleteAllConceptOfPage(spRow.GetInt("PageID"), spIS, vTransContext);
    }
  }

  public static void BulkCopyUserProfilesForGroup(InternalSession internalSession, int start, int finish, int authSourceID, int groupID, int userID, int folderID)
  {
    int affected;
    // Runs before and outside the transaction, so the marking is kept even when the copy below
    // rolls back; the log calls these users marked for a default profile update.
    String strSQL = CommPkgSQL.GetQuery("MYPAGES_BULK_NEGATIVE_AUTH_SOURCE_ID");
    IOKDBCommand command = internalSession.CreateCommand(strSQL);

    int queryParameter = 0;
    command.SetInt(queryParameter++, start);
    command.SetInt(queryParameter++, finish);
    command.SetInt(queryParameter++, authSourceID);
    command.SetInt(queryParameter++, groupID);

    affected = command.Execute();
    logger.Info("PTMyPages.BulkCopyUserProfilesForGroup- marked " + affected + " users for default " + "profile update for group " + groupID + '.');

    IOKDBTransaction transContext = null;
    try
    {
      transContext = internalSession.BeginTrans();

      // A folder ID of 0 skips moving the users into a folder; otherwise the folder must exist and
      // the caller's access level to it must be at least 7, or the move is silently skipped.
      if (folderID != 0)
      {
        if (PTBaseObjectManager.AdminFolderExists(internalSession, folderID))
        {
          if (PTAdminCatalog.GetAdminFolderAccessLevel(internalSession, folderID) >= 7)
          {
            strSQL = CommPkgSQL.GetQuery("MYPAGES_UPDATE_USER_FOLDER_ID");
            command = internalSession.CreateCommand(strSQL);
            queryParameter = 0;
            command.SetInt(queryParameter++, folderID);
            // The marked users are found by the negated auth source ID, e.g. auth source 5 marks
            // users with -5.
            command.SetInt(queryParameter++, -authSourceID);

            affected = command.Execute(transContext);

            strSQL = CommPkgSQL.GetQuery("MYPAGES_UPDATE_ADMIN_FOLDERID");
            command = internalSession.CreateCommand(strSQL);

            queryParameter = 0;

            command.SetInt(queryParameter++, folderID);
            command.SetInt(queryParameter++, 1);
            command.SetInt(queryParameter++, -authSourceID);

            affected = command.Execute(transContext);
          }
        }

      }

      // The profile copy runs in the same transaction as the folder updates, so a failure in
      // either rolls back both; group memberships are not copied on this path.
      BulkCopyUserProfile(internalSession, userID, authSourceID, transContext, false);
      internalSession.CommitTrans(transContext);
    }
    catch (Throwable e)
    {
      internalSession.RollbackTrans(transContext);
      throw XPException.GetInstance(e);
    }

    // The count logged is from the last command run, not a total of users updated.
    logger.Info("PTMyPages.BulkCopyUserProfilesForGroup- finished updating " + affected + " users for default profile update for group " + groupID + '.');
  }

  public static void BulkCopyUserProfile(InternalSession internalSession, int fromUserID, int toAuthSourceID, IOKDBTransaction transContext, boolean copyDefaultGroupMemberships)
  {
    logger.Info("Starting the bulk copy of the default user profile to users recently imported from auth source " + toAuthSourceID + '.');

    IOKDBCommand command = null;

    int nAffected = 0;
    // The source user's pages are read once and used as the template for every new user.
    IOKDBCursor cursor = internalSession.CreateCursor(CommPkgSQL.GetQuery("MYPAGESSQL_QUERY_ALL_PAGES"));
    cursor.SetInt(0, -fromUserID);

    IOKDBResultSet result = cursor.Open(transContext, -1);

    IOKDBCursor allNewUsersCursor = internalSession.CreateCursor(CommPkgSQL.GetQuery("MYPAGES_QUERY_ALL_NEW_USERS"));
    allNewUsersCursor.SetInt(0, -toAuthSourceID);

    IOKDBResultSet newUsers = allNewUsersCursor.Open(transContext, -1);

    // Pages are only created when the source has pages and there are marked users; the preference
    // copy and the flip of auth source IDs below run in any case.
    if ((0 < result.GetNumRows()) && (0 < newUsers.GetNumRows())) {
      for (int j = 0; j < result.GetNumRows(); j++)
      {
        IOKDBRow row = result.GetRow(j);
        String strPageName = row.GetString("Name");
        int nFromPageID = row.GetInt("ObjectID");
        int nPageType = row.GetInt("PageType");
        int nPageTemplateID = row.GetInt("PageTemplateID");
        boolean bInheritPageTemplate = 0 != row.GetInt("InheritPageTemp");
        boolean bNotDeletable = 0 != row.GetInt("NotDeletable");

        // Each source page is created for every new user, so 3 template pages and 100 users make
        // 300 page inserts, each followed by one gadget copy.
        for (int i = 0; i < newUsers.GetNumRows(); i++)
        {
          IOKDBRow newUserRow = newUsers.GetRow(i);
          int newUserID = newUserRow.GetInt("ObjectID");

          // Each inserted page gets a fresh object ID from the session generator.
          int nPageID = internalSession.GenerateObjectID(514);
          int nQueryParam = 0;
          command = internalSession.CreateCommand(CommPkgSQL.GetQuery("MYPAGES_INSERT_NEW_PAGE"));

          command.SetInt(nQueryParam++, nPageID);
          command.SetInt(nQueryParam++, -newUserID);
          command.SetInt(nQueryParam++, 1);
          command.SetString(nQueryParam++, strPageName);
          command.SetString(nQueryParam++, "");
          command.SetInt(nQueryParam++, 0);
          command.SetString(nQueryParam++, "en");
          command.SetDate(nQueryParam++, new XPDateTime());
          command.SetDate(nQueryParam++, new XPDateTime());
          command.SetInt(nQueryParam++, 1);
          // The source page's position j is stored as the new page's order, so pages keep the
          // template's order.
          command.SetInt(nQueryParam++, j);
          command.SetInt(nQueryParam++, nPageType);
          command.SetInt(nQueryParam++, nPageTemplateID);
          command.SetInt(nQueryParam++, bInheritPageTemplate ? 1 : 0);
          command.SetInt(nQueryParam++, bNotDeletable ? 1 : 0);

          command.Execute(transContext);

          logger.Info("PTMyPages.BulkCopyUserProfile- added a new page for user {0} with page id {1} (from user {2} page {3})", newUserID, nPageID, fromUserID, nFromPageID);

          command = internalSession.CreateCommand(CommPkgSQL.GetQuery("PAGESQL_COPY_USER_GADGETS"));
          command.SetInt(0, nPageID);
          command.SetDate(1, new XPDateTime());
          command.SetInt(2, nFromPageID);

          nAffected = command.Execute(transContext);

          logger.Info("PTMyPages.BulkCopyUserProfile- copied " + nAffected + " gadgets for user " + newUserID + " page " + nPageID + " (from user " + fromUserID + " page " + nFromPageID + ')');
        }
      }
    }

    // One statement copies the template's preferences to all users with the negated auth source
    // ID, dated with the current time.
    command = internalSession.CreateCommand(CommPkgSQL.GetQuery("PREFSQL_BULK_COPY_USER_PREFS"));
    command.SetDate(0, new XPDateTime());
    command.SetInt(1, -toAuthSourceID);
    command.SetInt(2, fromUserID);

    nAffected = command.Execute(transContext);

    logger.Info("CPTMyPages.BulkCopyUserProfile- copied " + nAffected + " prefs for auth source " + toAuthSourceID + " (from user " + fromUserID + ')');

    // Both paths end by calling MakeAuthSourceIDsPositive, which takes the users out of the
    // negated marker state; with copyDefaultGroupMemberships it happens after the group inserts.
    if (copyDefaultGroupMemberships)
      BulkCopyDefaultGroupMemberships(internalSession, toAuthSourceID, transContext);
    else
      MakeAuthSourceIDsPositive(internalSession, toAuthSourceID, transContext);
    logger.Info("PTMyPages.BulkCopyUserProfile: Finished bulk copy of user profiles.");
  }

  /**
   * Binds the positive ID first and the negated marker second, e.g. 5 then -5, turning the marker
   * back into the real auth source ID.
   */
  private static void MakeAuthSourceIDsPositive(InternalSession internalSession, int authSourceID, IOKDBTransaction transContext)
  {
    String strSQL = CommPkgSQL.GetQuery("MYPAGES_MAKE_AUTH_SOURCE_IDS_POSITIVE");
    IOKDBCommand command = internalSession.CreateCommand(strSQL);

    command.SetInt(0, authSourceID);
    command.SetInt(1, -authSourceID);
    command.Execute(transContext);
  }

  public static void BulkCopyDefaultGroupMemberships(InternalSession internalSession, int toAuthSourceID, IOKDBTransaction transContext)
  {
    // The token in the Everyone group query is replaced with 51 before the statement is created.
    String strSQL = Global.ReplaceTokens(CommPkgSQL.GetQuery("MYPAGES_ADD_USERS_TO_EVERYONE_GROUP"), 51);

    IOKDBCommand command = internalSession.CreateCommand(strSQL);
    // Each of the three group inserts selects the new users by the negated auth source ID, so they
    // must run before the IDs are made positive.
    command.SetInt(0, -toAuthSourceID);
    command.Execute(transContext);

    strSQL = CommPkgSQL.GetQuery("MYPAGES_ADD_USERS_TO_OWN_GROUP");
    command = internalSession.CreateCommand(strSQL);
    command.SetInt(0, -toAuthSourceID);
    command.Execute(transContext);

    strSQL = CommPkgSQL.GetQuery("MYPAGES_ADD_USERS_TO_OWN_GROUP_PART2");
    command = internalSession.CreateCommand(strSQL);
    command.SetInt(0, -toAuthSourceID);
    command.Execute(transContext);

    MakeAuthSourceIDsPositive(internalSession, toAuthSourceID, transContext);
    logger.Info("PTMyPages.BulkCopyDefaultGroupMemberships: Finished bulk copy of group memberships.");
  }

  private void BuildMandatoryGadgetsMap() {
    IOKDBResultSet resultSet = null;

    // Only one thread builds at a time: a second caller sees the flag, returns and keeps reading
    // the previous list.
    synchronized (s_objMandatoryGadgetsBeingUpdated)
    {
      if (s_bIsGadgetsMapBeingUpdated)
        return;
      s_bIsGadgetsMapBeingUpdated = true;
    }

    try {
    // The new list is built without holding the cache lock, so readers keep the old list during
    // the database read.
    XPArrayList arrNewList = new XPArrayList();

    String strSQL = CommPkgSQL.GetQuery("MYPAGES_QUERY_GROUPS_WITH_MANDATORY_GADGETS");
    IOKDBCursor cursor = this.m_InternalSession.CreateCursor(strSQL);

    resultSet = cursor.Open(-1);

    int i = 0;
    // Rows are read until GetRow returns null, so the loop ends when the index passes the last
    // row.
    for (IOKDBRow row = resultSet.GetRow(i); null != row; row = resultSet.GetRow(i)) {
      int nGroupID = row.GetInt("GroupID");
      int nGadgetID = row.GetInt("ObjectID");
      int nMandatoryGadgetOrder = row.GetInt("MandatoryOrder");
      XPDateTime dtLastModified = row.GetDate("LastModified");
      int nAlignment = row.GetInt("Alignment");
      int nGadgetType = row.GetInt("GadgetType");
      String strName = row.GetString("Name");
      int nIsLocalized = row.GetInt("IsLocalized");
      int nPersonalization = row.GetInt("Personalization");
      String strUUID = row.GetString("UUID");

      MandatoryGadgetsObject objGadgets = new MandatoryGadgetsObject();
      objGadgets.strGadgetName = strName;
      objGadgets.nIsLocalized = nIsLocalized;
      objGadgets.nGroupID = nGroupID;
      objGadgets.nGadgetID = nGadgetID;
      objGadgets.nMandatoryGadgetOrder = nMandatoryGadgetOrder;
      // Topic position -1 and column 0 are fixed for mandatory gadgets; they are not read from the
      // database.
      objGadgets.nTopicPos = -1;
      objGadgets.nGadgetColumn = 0;
      objGadgets.nGadgetAlignment = nAlignment;
      objGadgets.dtLastModified = dtLastModified;
      objGadgets.bEnabled = true;
      objGadgets.nGadgetType = nGadgetType;
      objGadgets.nSupportsPersonalization = nPersonalization;
      objGadgets.strUUID = strUUID;

      arrNewList.Add(objGadgets);

      i++;
    }

    // Timestamp and list are swapped together under the cache lock, so a reader never sees a new
    // timestamp with the old list.
    synchronized (s_objMandatoryGadgetsCache) {
      s_xpdtMandatoryGadgetsLastUpdated = new XPDateTime();
      s_arrGroupsWithMandatoryGadgets = arrNewList;
    }
    } finally {
    // The flag is cleared in finally so a failed query does not block all later rebuilds.
    synchronized (s_objMandatoryGadgetsBeingUpdated)
    {
      s_bIsGadgetsMapBeingUpdated = false;
    }
    }

    logger.Info("Updated Mandatory Gadgets Map");
  }

  public void ExportMyPages(IPTMigrationElement spME)
  {
    // The same element names are read back by ImportMyPages, so names and order must match there.
    boolean bStoring = true;

    ExportPreferencesContext(spME);

    spME.BeginComplexElement("PTMYPAGES", bStoring);

    IPTQueryResult spQRPages = QueryPages(0);
    int nPageCount = spQRPages.RowCount();
    // The page count is written first; import reads it to know how many PTPAGE_n elements follow.
    MigrationHelpers.PXINT_SAVE(spME, "PAGECOUNT", nPageCount);

    if (0 < nPageCount) {
      PTPageManager pages = new PTPageManager(GetInternalSession());

      for (int i = 0; i < nPageCount; i++) {
        // Pages are opened without a lock since export only reads them.
        int nPageID = spQRPages.ItemAsInt(i, 1);
        IPTPage page = (IPTPage)pages.Open(nPageID, false);

        String strPageElement = Global.ReplaceTokens("PTPAGE_{0}", i);
        spME.BeginComplexElement(strPageElement, bStoring);
        MigrationHelpers.PXSTRING_SAVE(spME, "PAGENAME", page.GetName());
        PageUtils.ExportPageType(spME, page.GetPageType());
        // The page template is saved as a migration reference, so the importer resolves it to an
        // ID on the target system.
        MigrationReference pagetempl = new MigrationReference(32, 56, page.GetPageTemplateID());
        MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "PAGETEMPLATEID", pagetempl);
        MigrationHelpers.PXINT_SAVE(spME, "INHERITPAGETEMPLATE", page.GetInheritPageTemplate() ? 1 : 0);
        MigrationHelpers.PXINT_SAVE(spME, "NOTDELETABLE", page.GetNotDeletable() ? 1 : 0);

        IOKDBCursor cursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("PAGESQL_QUERY_PAGE_GADGETS"));

        cursor.SetInt(0, nPageID);
        // Gadgets are queried for this page and the current session user.
        cursor.SetInt(1, GetSession().GetSessionInfo().GetCurrentUserID());

        IOKDBResultSet result = cursor.Open(-1);

        // The PORTLETS element is written only for pages with gadgets; import checks for it before
        // reading.
        if (!result.IsEmpty()) {
          spME.BeginComplexElement("PORTLETS", bStoring);

          int nPortletCount = result.GetNumRows();

          MigrationReference[] arrRefs = new MigrationReference[nPortletCount];
          Object[] arrPortletInfo = new Object[nPortletCount];

          for (int j = 0; j < nPortletCount; j++) {
            int nPorltetID = result.GetRow(j).GetInt("GadgetID");
            MigrationReference mrPortlet = new MigrationReference(4, 43, nPorltetID);
            arrRefs[j] = mrPortlet;
            // Portlet references and their column numbers are kept in parallel arrays with the
            // same index.
            arrPortletInfo[j] = new Integer(result.GetRow(j).GetInt("ColumnID"));
          }

          MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "PORTLETIDS", arrRefs);
          String[] arrColumnNames = { "COLUMN" };
          MigrationHelpers.PXARRAY1D_SAVE(spME, "PORTLETPROPERTIES", "PORTLETPROPERTY", arrColumnNames, arrPortletInfo);
          spME.EndComplexElement("PORTLETS");
        }

        spME.EndComplexElement(strPageElement);
      }
    }
    spME.EndComplexElement("PTMYPAGES");
  }

  public void ImportMyPages(IPTMigrationElement spME)
  {
    // false puts the migration element in loading mode for every BeginComplexElement call below.
    boolean bStoring = false;

    ImportPreferencesContext(spME);

    if (spME.ChildElementExists("PTMYPAGES")) {
      spME.BeginComplexElement("PTMYPAGES", bStoring);

      int nPageCount = MigrationHelpers.PXINT_LOAD(spME, "PAGECOUNT", 0);

      logger.Info("Importing users My Pages. {0} My Pages to import.", nPageCount);

      IPTQueryResult spQRPages = QueryPages(0);

      PTPageManager pages = new PTPageManager(GetInternalSession());

      // Existing pages beyond the imported count are removed from the end, but pages made from a
      // community template are kept, e.g. 5 existing and 3 imported with page 4 from a template:
      // only page 3 is deleted, since the scan stops at index 3.
      int lOldPageCount = spQRPages.RowCount();
      if (lOldPageCount > nPageCount) {
        int nExtraPages = lOldPageCount - nPageCount;
        int nPagesRemoved = 0;
        for (int i = lOldPageCount - 1; (i >= nPageCount) && (nPagesRemoved < nExtraPages); i--) {
          int lIsFromCommTemplate = spQRPages.ItemAsInt(i, 536870912);
          if (0 == lIsFromCommTemplate) {
            int lPageID = spQRPages.ItemAsInt(i, 1);
            pages.Delete(lPageID);
            nPagesRemoved++;
          }
        }

      }

      for (int i = 0; i < nPageCount; i++)
      {
        IPTPage page;
        int lPageID;
        String strPageElement = Global.ReplaceTokens("PTPAGE_{0}", i);

        spME.BeginComplexElement(strPageElement, bStoring);

        String strPageName = MigrationHelpers.PXSTRING_LOAD(spME, "PAGENAME", null);
        int lPageType = PageUtils.ImportPageType(spME);
        MigrationReference pagetempl = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "PAGETEMPLATEID");
        int nPageTemplateID = pagetempl.GetObjectID();
        boolean bNotDeletable = MigrationHelpers.PXINT_LOAD(spME, "NOTDELETABLE", 0) != 0;
        boolean bInheritsPageTemplate = MigrationHelpers.PXINT_LOAD(spME, "INHERITPAGETEMPLATE", 0) != 0;

        // The page list was read before any deletes, so positions below the imported count still
        // point at the original pages, which are reused and overwritten in place.
        if (i < spQRPages.RowCount())
        {
          lPageID = spQRPages.ItemAsInt(i, 1);
          page = (IPTPage)pages.Open(lPageID, true);
          page.SetName(strPageName);
          page.SetPageType(lPageType);
          page.SetPageTemplateID(nPageTemplateID);
          page.SetInheritPageTemplate(bInheritsPageTemplate);
          page.SetNotDeletable(bNotDeletable);

          IPTServerContext ptSC = (IPTServerContext)page.GetInterfaces("IPTServerContext");
          ptSC.Store();
          ptSC.UnlockObject();
        }
        else
        {
          // Extra pages are created in the user's folder, the negated object ID, and their new ID
          // is taken from the stored object.
          page = (IPTPage)pages.Create(-GetObjectID());
          page.SetName(strPageName);
          page.SetPageType(lPageType);
          page.SetPageTemplateID(nPageTemplateID);
          page.SetInheritPageTemplate(bInheritsPageTemplate);
          page.SetNotDeletable(bNotDeletable);

          IPTServerContext ptSC = (IPTServerContext)page.GetInterfaces("IPTServerContext");
          ptSC.Store();
          ptSC.UnlockObject();
          lPageID = ptSC.GetObjectID();
        }

        // All gadgets are removed from the page first, so the imported set replaces the page's
        // gadgets instead of adding to them.
        IOKDBCommand command = GetInternalSession().CreateCommand(CommPkgSQL.GetQuery("PAGESQL_DELETE_GADGETS_BY_PAGE"));

        command.SetInt(0, lPageID);

        command.Execute();

        if (spME.ChildElementExists("PORTLETS"))
        {
          MigrationReference[] arrRefs = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "PORTLETIDS");
          String[] arrColumnNames = { "COLUMN" };
          Object[] arrPortletInfo = MigrationHelpers.PXARRAY1D_LOAD(spME, "PORTLETPROPERTIES", "PORTLETPROPERTY", arrColumnNames);

          int nNumPortlets = arrRefs.length;

          for (int j = 0; j < nNumPortlets; j++)
          {
            int nPortletID = arrRefs[j].GetObjectID();
            // A reference whose object ID is 0 is skipped; the column comes from the same index in
            // the property array.
            if (0 != nPortletID) {
              int nColumn = XPConvert.ToInteger(arrPortletInfo[j]);
              page.AddPortlet(nPortletID, nColumn);
            }
          }
        }
        spME.EndComplexElement(strPageElement);
      }
      spME.EndComplexElement("PTMYPAGES");
    }
  }
}
