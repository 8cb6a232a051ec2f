/*
 * Holds the per-login view of one portal user: identity fields, lazily loaded permission and
 * membership caches, and a size-capped map of session preferences. Cache getters first call
 * CheckCacheExpiration, which wipes every cache at most once per 20-minute window. They then fill
 * the requested cache under the lock from GetSynchronizeLock on first use and serve it from memory
 * afterwards. Persistent user and gadget preferences are not stored here but forwarded to the
 * shared PrefsCache, keyed by the user ID, with portlet ID 0 selecting user-level settings.
 * Session preferences live only in m_mapSessionPrefs, with a running byte estimate checked against
 * a guest or user limit read from configuration, and each change is reported to an optional
 * callback.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.config.IOKComponent;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.exceptions.OKConfigItemNotFoundException;
import com.lansadex.openkernel.exceptions.OKSQLException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTMyPortalGadgetContent;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTPageInfo;
import com.lansadex.server.IPTPageManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTSessionInfo;
import com.lansadex.server.IPTSessionPrefChangeNotification;
import com.lansadex.server.IPTState;
import com.lansadex.server.IPTSubPortalInfo;
import com.lansadex.server.impl.admin.PTActivitySecurityManager;
import com.lansadex.server.impl.community.CommPkgSQL;
import com.lansadex.server.impl.community.GlobalPageInfo;
import com.lansadex.server.impl.community.PTCommunity;
import com.lansadex.server.impl.community.PTMyPortalGadgetContent;
import com.lansadex.server.impl.community.PTSubPortalInfo;
import com.lansadex.server.impl.community.PrefsCache;
import com.lansadex.server.impl.core.common.CharsetConverter;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.portlet.PTGadgetManager;
import com.lansadex.server.impl.users.PTUser;
import com.lansadex.server.impl.webservice.PTWebServiceManager;
import com.lansadex.server.marshalers.PTException;

/**
 * Per-session user state. Its lazy caches are read and written only inside blocks synchronized on
 * GetSynchronizeLock(), and most public methods log a described error and rethrow it through
 * XPException.GetInstance.
 */
public class PTSessionInfo extends PTBase
  implements IPTSessionInfo
{
  /**
   * Source of database cursors, commands, transactions, server configuration and the object
   * managers reached through GetSession(); every lookup in this class goes through it.
   */
  private InternalSession m_InternalSession;
  private String m_strUserName;
  private String m_strLoginName;
  private int m_nCurrentUserID;
  private String m_strAuthUniqueName;
  private int m_nCurrentUserType;
  private int m_nCurrentUserAdminFolderID;
  private int m_nDefaultUserSubPortalID;
  /**
   * Minus one means no override is set, so GetCurrentUserCachedSubPortalInfo falls back to
   * m_nDefaultUserSubPortalID.
   */
  private int m_nOverrideUserSubPortalID = -1;
  private boolean m_bCollabRoleMembershipInitialized;
  /**
   * Stays empty until GetCurrentCollabRoleMemberships runs; an admin gets the single entry -1
   * instead of real role IDs.
   */
  private int[] m_arrCurrentCollabRoleMemberships;
  private boolean m_bUserGroupsInitialized;
  /**
   * Stays unset until InitUserGroupInfo runs, so readers must call InitUserGroupInfo first, as
   * CheckCurrentUserIsAdmin and GetCurrentUserGroupIDs do.
   */
  private int[] m_arrCurrentUserGroupIDs;
  private boolean m_bSearchablePropertiesInitialized;
  /**
   * Property IDs the user may search on, filled by the first CheckPropertySearchRight call after a
   * clear.
   */
  private int[] m_arrCurrentSearchableProperties;
  private boolean m_bCurrentActivityRightsInitialized;
  /**
   * Activity ID to Boolean.TRUE; filled together with m_mapCurrentActivityURIs from one query, so
   * both maps describe the same rights.
   */
  private XPHashtable m_mapCurrentActivityIDs;
  private XPHashtable m_mapCurrentActivityURIs;
  /**
   * Gadget ID to access level. Only nonzero levels are stored, so a zero result is asked for again
   * on every call.
   */
  private XPHashtable m_mapGadgetAccess;
  /**
   * Web service ID to access level, kept on the same rule as m_mapGadgetAccess: zero levels are
   * never stored.
   */
  private XPHashtable m_mapWebServiceAccess;
  /**
   * 1,200,000 ms is 20 minutes; CheckCacheExpiration adds this to m_lCachesLastUpdated to find
   * when every cache is next wiped.
   */
  private static final long g_EndUserObjectCacheTimeoutMS = 1200000L;
  /**
   * Starts at 0, so the first CheckCacheExpiration call always finds the caches expired, clears
   * them and stamps the current time.
   */
  private long m_lCachesLastUpdated;
  private IPTQueryResult m_qrCurrentCommunityMembership;
  private IPTQueryResult m_qrCurrentMyPages;
  private IPTQueryResult m_qrCurrentPluggablePages;
  /**
   * Session preference name to value, both as stored (percent-encoded when the caller asked for
   * encoding).
   */
  private XPHashtable m_mapSessionPrefs;
  /**
   * Estimated bytes held in m_mapSessionPrefs, counted as two bytes per character of each name
   * plus its value.
   */
  private int m_iSessionPrefsSize;
  /**
   * Byte cap for m_iSessionPrefsSize, set once in the constructor from configuration, or from the
   * defaults below when the configuration component is absent.
   */
  private int m_iSessionPrefsLimit;
  private static final int iRegularUserSessionPrefsDefaultLimit = 200000;
  private static final int iGuestUserSessionPrefsDefaultLimit = 24000;
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, PTSessionInfo.class);
  /**
   * Optional listener told about each session preference add or remove; null means no notification
   * is sent.
   */
  private IPTSessionPrefChangeNotification m_ptSessionPrefsChange;

  /**
   * Used only by InternalCloneSessionInfo, which sets every other field itself; it skips the
   * database lookups the public constructors perform.
   */
  private PTSessionInfo() {
    m_lCachesLastUpdated = 0L;

    m_ptSessionPrefsChange = null;
  }

  /**
   * Delegates with user type 0, so sessions built this way are never treated as guests.
   */
  public PTSessionInfo(InternalSession internalSession, String strName, int nUserID, String strAuthUniqueName, String strLoginName)
  {
    this(internalSession, strName, nUserID, strAuthUniqueName, strLoginName, 0);
  }

  /**
   * Runs database lookups while constructing, so it can throw if the user has no sub-portal and
   * admin-folder row.
   */
  public PTSessionInfo(InternalSession internalSession, String strName, int nUserID, String strAuthUniqueName, String strLoginName, int nUserType)
  {
    this.m_lCachesLastUpdated = 0L;

    this.m_ptSessionPrefsChange = null;

    this.m_InternalSession = internalSession;
    this.m_strUserName = strName;

    this.m_strLoginName = strLoginName;
    this.m_nCurrentUserID = nUserID;
    this.m_strAuthUniqueName = strAuthUniqueName;
    this.m_nCurrentUserType = nUserType;

    // Needs m_nCurrentUserID and m_InternalSession already set, since the query is keyed on the
    // user ID.
    InitSubPortalAndAdminFolder();

    this.m_bCollabRoleMembershipInitialized = false;
    this.m_arrCurrentCollabRoleMemberships = new int[0];

    this.m_bSearchablePropertiesInitialized = false;
    this.m_arrCurrentSearchableProperties = new int[0];

    this.m_bUserGroupsInitialized = false;

    this.m_bCurrentActivityRightsInitialized = false;
    this.m_mapCurrentActivityIDs = new XPHashtable();
    this.m_mapCurrentActivityURIs = new XPHashtable();

    this.m_mapGadgetAccess = new XPHashtable();
    this.m_mapWebServiceAccess = new XPHashtable();

    this.m_qrCurrentCommunityMembership = null;
    this.m_qrCurrentMyPages = null;
    this.m_qrCurrentPluggablePages = null;


    this.m_mapSessionPrefs = new XPHashtable();
    this.m_iSessionPrefsSize = 0;

    // Must come after m_nCurrentUserType is assigned, because the limit depends on
    // CheckCurrentUserIsGuest.
    this.m_iSessionPrefsLimit = GetSessionPrefsLimit();
  }

  /**
   * Answers whether the given property ID is in the user's searchable property list, loading that
   * list with one query the first time after a clear.
   */
  public boolean CheckPropertySearchRight(int nPropertyID)
  {
    try
    {
      boolean bHasRight = false;
      IPTQueryResult qrProps;
      IPTObjectManager omProperties;
      int j;
      CheckCacheExpiration();
      synchronized (GetSynchronizeLock())
      {
        // Cached path: a linear scan of the array, returning true on the first match and false if
        // none match.
        if (this.m_bSearchablePropertiesInitialized)
        {
          for (j = 0; j < this.m_arrCurrentSearchableProperties.length; ++j)
          {
            if (this.m_arrCurrentSearchableProperties[j] == nPropertyID)
            {
              bHasRight = true;
              return bHasRight;
            }
          }
          return bHasRight; }
        // Builds a two-condition filter for the property query; the operand, operator and value
        // codes are passed as the properties manager expects them.
        PTQueryFilter queryFilter = new PTQueryFilter(2);
        queryFilter.SetOperand(0, 131072);
        queryFilter.SetOperator(0, (short)4);
        queryFilter.SetValue(0, new Integer(0));

        queryFilter.SetOperand(1, 8192);
        queryFilter.SetOperator(1, (short)6);
        queryFilter.SetValue(1, new Integer(1));
        omProperties = this.m_InternalSession.GetSession().GetProperties();
        qrProps = omProperties.Query(1, -1, 16, 0, -1, queryFilter
          .ToArray());

        // Collects every returned ID while also checking for the asked-for one, so the first call
        // answers without a second scan.
        XPArrayList arrCurrentSearchableProperties = new XPArrayList();
        for (j = 0; j < qrProps.RowCount(); ++j)
        {
          int nPropID = qrProps.ItemAsInt(j, 1);
          arrCurrentSearchableProperties.Add(new Integer(nPropID));

          // Does not return early here, so the whole list is cached even when the match is found
          // on the first row.
          if (nPropID == nPropertyID)
          {
            bHasRight = true;
          }
        }
        // The flag is set only after the array is stored, so an exception in the query leaves the
        // cache uninitialized and the next call retries.
        this.m_arrCurrentSearchableProperties = Global.ConvertToIntArray(arrCurrentSearchableProperties);

        this.m_bSearchablePropertiesInitialized = true;
      }

      return bHasRight;
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.CheckPropertySearchRight", "nPropertyID", new Integer(nPropertyID) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  /**
   * Resets the searchable property list so the next CheckPropertySearchRight call re-queries it.
   */
  public void ClearSearchablePropertyCache() {
    try {
      synchronized (GetSynchronizeLock())
      {
        this.m_arrCurrentSearchableProperties = new int[0];
        this.m_bSearchablePropertiesInitialized = false;
      }
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.ClearSearchablePropertyCache" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Returns the user's collaboration role IDs as boxed Integers, computing them once and caching
   * them until ClearCollabRoleCache runs.
   */
  public Object GetCurrentCollabRoleMemberships() { try { synchronized (GetSynchronizeLock())
      {
        IOKDBResultSet results;
        if (!this.m_bCollabRoleMembershipInitialized)
        {
          XPArrayList arrCurrentCollabRoleMemberships = new XPArrayList();
          logger.Info("Looking up current user's Collab role membership info.");
          // Server configuration parameter 69 reads as zero when collaboration is not installed,
          // and then the user gets an empty list.
          int nIsCollabInstalledConfigSetting = XPConvert.ToInteger(this.m_InternalSession.GetServerConfigParameter(69));
          if (0 == nIsCollabInstalledConfigSetting)
          {
            logger.Info("Collab is not installed, so user has no access to Collab projects.");
          }
          else
          {
            // The admin check is tested first, so a user who is both admin and guest is handled as
            // admin.
            boolean bIsAdmin = CheckCurrentUserIsAdmin();
            boolean bIsGuest = CheckCurrentUserIsGuest();

            if (bIsAdmin)
            {
              logger.Info("User is in the Admin group and has access to all Collab projects.");

              // An admin gets the single marker -1 in place of role IDs.
              arrCurrentCollabRoleMemberships.Add(new Integer(-1)); } else {
              if (bIsGuest)
              {
                logger.Info("User is a guest user and has no access to Collab.");
              }
              else
              {
                // Any other user's roles come from a cursor bound to the user ID; each row's
                // objectid column is one role.
                IOKDBCursor cursor = this.m_InternalSession.CreateCursor(CorePkgSQL.GetQuery("SELECT_CSVROLEMEMBERSHIP"));

                results = null;
                try
                {
                  cursor.SetInt(0, this.m_nCurrentUserID);
                  results = cursor.Open(-1);
                }
                catch (OKSQLException e)
                {
                  logger.Error("Unable to look up Collaboration Server role memberships.  PTSERVERCONFIG indicates that Collab is installed, but the connection between the portal and Collaboration Server databases is not working.  Check for errors from the Collab installer and restart the portal.");

                  // ThrowException leaves the method, so the results check below is reached only
                  // after a successful open.
                  ThrowException("Unable to look up Collaboration Server role memberships.  PTSERVERCONFIG indicates that Collab is installed, but the connection between the portal and Collaboration Server databases is not working.  Check for errors from the Collab installer and restart the portal.", -2147467259);
                }

                // A null or empty result leaves the list empty, and an empty list is still cached
                // as initialized.
                if ((null != results) && (!results.IsEmpty()))
                {
                  int iNumRows = results.GetNumRows();

                  for (int i = 0; i < iNumRows; ++i)
                  {
                    IOKDBRow row = results.GetRow(i);
                    int iRoleID = row.GetInt("objectid");
                    arrCurrentCollabRoleMemberships.Add(new Integer(iRoleID));
                  }

                  logger.Info("Got {0} Collab roles for this user.", arrCurrentCollabRoleMemberships.GetSize());
                }
              }
            }
          }
          // The cache is stored and marked initialized for all three outcomes: not installed,
          // admin, guest, or queried.
          this.m_arrCurrentCollabRoleMemberships = Global.ConvertToIntArray(arrCurrentCollabRoleMemberships);
          this.m_bCollabRoleMembershipInitialized = true;
        }

        // Boxes the cached ints into a fresh Object array on every call, so callers never hold the
        // cached int array itself.
        Object[] returnArray = new Object[this.m_arrCurrentCollabRoleMemberships.length];
        for (int index = 0; index < this.m_arrCurrentCollabRoleMemberships.length; ++index)
          returnArray[index] = new Integer(this.m_arrCurrentCollabRoleMemberships[index]);

        return returnArray;
      }
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.GetCurrentCollabRoleMemberships" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Set once from the FOLDERID column read by InitSubPortalAndAdminFolder during construction.
   */
  public int GetCurrentUserAdminFolderID() {
    try {
      return this.m_nCurrentUserAdminFolderID;
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.GetCurrentUserAdminFolderID" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Reports true when group ID 1 appears in the user's flattened group list, loading that list
   * first if needed.
   */
  public boolean CheckCurrentUserIsAdmin() {
    try {
      synchronized (GetSynchronizeLock())
      {
        InitUserGroupInfo();

        // Scans the cached group IDs; an empty list returns false.
        for (int i = 0; i < this.m_arrCurrentUserGroupIDs.length; ++i)
        {
          if (1 == this.m_arrCurrentUserGroupIDs[i])
          {
            return true;
          }
        }
        return false;
      }
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.CheckCurrentUserIsAdmin" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * User type 1 marks a guest; this value comes from the constructor and never changes afterwards.
   */
  public boolean CheckCurrentUserIsGuest() {
    try {
      return 1 == this.m_nCurrentUserType;
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.CheckCurrentUserIsGuest" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Returns the user's highest access level to one web service, using the per-session map when a
   * nonzero level is already known.
   */
  public int CheckWebServiceAccess(int nWebServiceID)
  {
    try {
      CheckCacheExpiration();
      synchronized (GetSynchronizeLock())
      {
        // Keys are boxed Integers; the stored value goes back through XPConvert.ToInteger.
        Object oAccessLevel = this.m_mapWebServiceAccess.GetElement(new Integer(nWebServiceID));
        if (null != oAccessLevel)
        {
          return XPConvert.ToInteger(oAccessLevel);
        }
      }
      // The access query runs outside the lock, so two threads can both query the same ID; the
      // later put simply overwrites with its own result.
      PTWebServiceManager omWebServices = new PTWebServiceManager(this.m_InternalSession);

      int nHighestAccessLevel = omWebServices.CheckUserAccessToSingleObject(this.m_InternalSession, nWebServiceID);

      // Zero levels are not cached, so a denied service is checked against the database again on
      // each call.
      if (0 != nHighestAccessLevel)
      {
        synchronized (GetSynchronizeLock())
        {
          this.m_mapWebServiceAccess.PutElement(new Integer(nWebServiceID), new Integer(nHighestAccessLevel));
        }
      }

      return nHighestAccessLevel;
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.CheckWebServiceAccess", "nWebServiceID", new Integer(nWebServiceID) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Empties both activity maps together and clears the initialized flag so both
   * CheckForActivityRight overloads reload.
   */
  public void ClearCurrentActivityRightsCache() {
    try {
      synchronized (GetSynchronizeLock())
      {
        this.m_mapCurrentActivityIDs.Clear();
        this.m_mapCurrentActivityURIs.Clear();
        this.m_bCurrentActivityRightsInitialized = false;
      }
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.ClearCurrentActivityRightsCache" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  public int GetCurrentUserID() {
    try {
      return this.m_nCurrentUserID;
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.GetCurrentUserID" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  public String GetCurrentUserName() {
    try {
      return this.m_strUserName;
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.GetCurrentUserName" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Returns the flattened group IDs as boxed Integers in a new array, loading them first if they
   * are not yet cached.
   */
  public Object GetCurrentUserGroupIDs() {
    try {
      synchronized (GetSynchronizeLock())
      {
        Object[] returnArray;
        InitUserGroupInfo();

        returnArray = new Object[this.m_arrCurrentUserGroupIDs.length];

        for (int index = 0; index < this.m_arrCurrentUserGroupIDs.length; ++index)
          returnArray[index] = new Integer(this.m_arrCurrentUserGroupIDs[index]);

        return returnArray;
      }
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.GetCurrentUserGroupIDs" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Returns the cached community membership query, running PTCommunity.QueryUserMembershipInfo
   * only when the cache is empty; the same result object is handed to every caller.
   */
  public IPTQueryResult GetCurrentCommunityMembership() {
    try {
      CheckCacheExpiration();
      synchronized (GetSynchronizeLock())
      {
        if (null == this.m_qrCurrentCommunityMembership)
        {
          this.m_qrCurrentCommunityMembership = PTCommunity.QueryUserMembershipInfo(this.m_InternalSession);
        }

        return this.m_qrCurrentCommunityMembership;
      }
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.GetCurrentCommunityMembership" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Returns the cached list of pluggable pages from the web services manager, querying it only
   * when the cache is empty.
   */
  public IPTQueryResult GetCurrentUserCachedPluggablePages() {
    try {
      CheckCacheExpiration();
      synchronized (GetSynchronizeLock())
      {
        if (null == this.m_qrCurrentPluggablePages)
        {
          // Two-condition filter built from fixed codes; the web services query is passed these
          // and fixed column, ordering and limit arguments.
          PTQueryFilter queryFilter = new PTQueryFilter(2);
          queryFilter.SetOperand(0, 262144);
          queryFilter.SetOperator(0, (short)6);
          queryFilter.SetValue(0, new Integer(8192));

          queryFilter.SetOperand(1, 8192);
          queryFilter.SetOperator(1, (short)6);
          queryFilter.SetValue(1, new Integer(1));
          // The result object is stored as is and shared by later callers until cleared.
          IPTQueryResult qrPages = this.m_InternalSession.GetSession().GetWebServices().Query(262193, -1, 16, 0, -1, queryFilter.ToArray());

          this.m_qrCurrentPluggablePages = qrPages;
        }
        else
        {
          logger.Debug("PTSessionInfo::get_CurrentUserCachedPluggablePages: found a valid list of pages in the cache!");
        }

        return this.m_qrCurrentPluggablePages;
      }
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.GetCurrentUserCachedPluggablePages" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Drops the pluggable page result so the next GetCurrentUserCachedPluggablePages call
   * re-queries.
   */
  public void ClearCurrentUserCachedPluggablePages() {
    try {
      synchronized (GetSynchronizeLock())
      {
        this.m_qrCurrentPluggablePages = null;
      }
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.ClearCurrentUserCachedPluggablePages" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Drops the membership result so the next GetCurrentCommunityMembership call re-queries.
   */
  public void ClearCurrentCommunityMembershipCache() {
    try {
      synchronized (GetSynchronizeLock())
      {
        this.m_qrCurrentCommunityMembership = null;
      }
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.ClearCurrentCommunityMembershipCache" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Returns the cached My Pages list, querying it with argument 0 only when nothing is cached.
   */
  public IPTQueryResult GetCurrentMyPages() {
    try {
      CheckCacheExpiration();
      synchronized (GetSynchronizeLock())
      {
        if (null == this.m_qrCurrentMyPages)
        {
          this.m_qrCurrentMyPages = this.m_InternalSession.GetSession().GetMyPages().QueryPages(0);
        }
        else {
          logger.Debug("PTSessionInfo::get_CurrentMyPages: found a valid list of MyPages in the cache!");
        }

        return this.m_qrCurrentMyPages;
      }
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.GetCurrentMyPages" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Opens a My Page the user owns; page ID 0 means the first row of the user's My Pages list, and
   * page ID 51 is handled separately.
   */
  public IPTPageInfo GetCurrentMyPage(int nPageID) {
    try {
      CheckCacheExpiration();
      IPTPageInfo info;
      synchronized (GetSynchronizeLock())
      {
        // Page 51 skips the ownership check: it comes from the page manager as a GlobalPageInfo
        // and is re-pointed at container 518 with the current user's ID.
        if (51 == nPageID)
        {
          GlobalPageInfo globalPageInfo = (GlobalPageInfo)((IPTPageManager)this.m_InternalSession.GetSession().GetPages()).CachedOpenPageInfo(nPageID, false, false);

          globalPageInfo.SetContainer(518, this.m_nCurrentUserID);

          return globalPageInfo;
        }

        // Column 1 of the My Pages result holds the page ID; for example asking for page 205 when
        // rows hold 12 and 205 sets bUserOwnsPage on the second row.
        boolean bUserOwnsPage = false;
        IPTQueryResult qrPages = GetCurrentMyPages();
        if (0 < qrPages.RowCount())
        {
          int i;
          // A nonzero ID must be found in the list; zero is resolved below instead.
          if (0 != nPageID)
          {
            int nNumPages = qrPages.RowCount();

            for (i = 0; i < nNumPages; ++i)
            {
              if (nPageID == qrPages.ItemAsInt(i, 1))
              {
                bUserOwnsPage = true;
                break;
              }
            }
          }
          else
          {
            // page ID 0 selects the user's first My Page
            nPageID = qrPages.ItemAsInt(0, 1);
            bUserOwnsPage = true;
          }

        }
        else {
          // A user with no My Pages fails here whatever ID was asked for, including 0.
          ThrowException("*** ERROR *** This User does not have any My Pages.", -2147199736);
        }

        // Reached only when a nonzero ID matched no row.
        if (!bUserOwnsPage)
        {
          ThrowException("*** ERROR *** This User does not have a My Page with the ID " + nPageID, -2147199737);
        }

        // Ownership is settled, so the page manager opens the page; the two true flags differ from
        // the false ones used for page 51.
        IPTPageManager imPages = (IPTPageManager)this.m_InternalSession.GetSession().GetPages();

        info = imPages.CachedOpenPageInfo(nPageID, true, true);
      }

      return info;
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.GetCurrentMyPages", "nPageID", new Integer(nPageID) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Drops the My Pages result so GetCurrentMyPages and GetCurrentMyPage re-query.
   */
  public void ClearCurrentMyPagesCache() {
    try {
      synchronized (GetSynchronizeLock())
      {
        this.m_qrCurrentMyPages = null;
      }
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.ClearCurrentMyPagesCache" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Returns the user's highest access level to one gadget, following the same lookup, query and
   * cache-on-nonzero steps as CheckWebServiceAccess.
   */
  public int CheckGadgetAccess(int nGadgetID)
  {
    try {
      CheckCacheExpiration();
      synchronized (GetSynchronizeLock())
      {
        Object oAccessLevel = this.m_mapGadgetAccess.GetElement(new Integer(nGadgetID));
        if (null != oAccessLevel)
        {
          return XPConvert.ToInteger(oAccessLevel);
        }
      }
      PTGadgetManager omGadgets = new PTGadgetManager(this.m_InternalSession);

      int nHighestAccessLevel = omGadgets.CheckUserAccessToSingleObject(this.m_InternalSession, nGadgetID);

      // Only nonzero levels are stored; both branches return the same value.
      if (0 != nHighestAccessLevel)
      {
        synchronized (GetSynchronizeLock())
        {
          this.m_mapGadgetAccess.PutElement(new Integer(nGadgetID), new Integer(nHighestAccessLevel));
          return nHighestAccessLevel;
        }
      }

      return nHighestAccessLevel;
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.CheckGadgetAccess", "nGadgetID", new Integer(nGadgetID) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  public String GetCurrentAuthUniqueName() {
    try {
      return this.m_strAuthUniqueName;
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.GetCurrentAuthUniqueName" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Returns the user-level preference rows (portlet 0), passing null as the name list.
   */
  public Object[][] LookupPersonalSettings() {
    try {
      return LookupPreferences((String[])null, 0);
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.LookupPersonalSettings" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * The AddPersonalSetting overloads all store a user-level preference by calling the matching
   * AddPreference overload with portlet ID 0.
   */
  public void AddPersonalSetting(String strPersonalSetting, XPDateTime xpdtValue) {
    try {
      AddPreference(strPersonalSetting, xpdtValue, 0);
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.AddPersonalSetting", "strPersonalSetting", strPersonalSetting, "xpdtValue", "[NOT TRACED]" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  public void AddPersonalSetting(String strPersonalSetting, String strValue) {
    try {
      AddPreference(strPersonalSetting, strValue, 0);
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.AddPersonalSetting", "strPersonalSetting", strPersonalSetting, "strValue", "[NOT TRACED]" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  public void AddPersonalSetting(String strPersonalSetting, double dValue) {
    try {
      AddPreference(strPersonalSetting, dValue, 0);
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.AddPersonalSetting", "strPersonalSetting", strPersonalSetting, "dValue", "[NOT TRACED]" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  public void AddPersonalSetting(String strPersonalSetting, float fValue) {
    try {
      AddPreference(strPersonalSetting, fValue, 0);
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.AddPersonalSetting", "strPersonalSetting", strPersonalSetting, "fValue", "[NOT TRACED]" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  public void AddPersonalSetting(String strPersonalSetting, int iValue) {
    try {
      AddPreference(strPersonalSetting, iValue, 0);
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.AddPersonalSetting", "strPersonalSetting", strPersonalSetting, "iValue", "[NOT TRACED]" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  public void AddPersonalSetting(String strPersonalSetting, Object objValue) {
    try {
      AddPreference(strPersonalSetting, objValue, 0);
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.AddPersonalSetting", "strPersonalSetting", strPersonalSetting, "oValue", "[NOT TRACED]" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  public void RemovePersonalSetting(String strPersonalSetting) {
    try {
      RemovePreference(strPersonalSetting, 0);
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.RemovePersonalSetting", "strPersonalSetting", strPersonalSetting });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Turns the single name into a name array through PrefsCache and looks it up like
   * LookupPreferences.
   */
  public Object[][] LookupPreference(String strPreferenceName, int nPortletID) {
    return LookupPreferences(PrefsCache.GetStringArrayFromObject(strPreferenceName), nPortletID);
  }

  /**
   * Portlet ID 0 selects the user's own preference set; any other value selects that gadget's set
   * for this user. The requested names are then picked from the cached rows.
   */
  public Object[][] LookupPreferences(String[] astrPreferenceNames, int nPortletID)
  {
    try
    {
      synchronized (GetSynchronizeLock())
      {
        PrefsCache.PrefsCacheObj cacheObj;
        if (0 == nPortletID)
          cacheObj = PrefsCache.INSTANCE.FindUserPrefs(this.m_nCurrentUserID, this.m_InternalSession);
        else {
          cacheObj = PrefsCache.INSTANCE.FindUserGadgetPrefs(this.m_nCurrentUserID, nPortletID, this.m_InternalSession);
        }

        Object[][] arPreferences = PrefsCache.GetSelectedPrefsFromArray(cacheObj.arrPrefs, astrPreferenceNames);

        return arPreferences;
      }
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.LookupPreferences", "astrPreferenceNames", astrPreferenceNames, "nPortletID", new Integer(nPortletID) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Each typed AddPreference overload converts the value to a string and sends it with a type
   * code: 5 for double here, 3 for int, 8 for string, 7 for XPDateTime. Portlet 0 routes to
   * AddUserPref, any other value to AddUserGadgetPref, with no transaction.
   */
  public void AddPreference(String strPreferenceName, double dPreferenceValue, int nPortletID) {
    try {
      synchronized (GetSynchronizeLock())
      {
        if (0 == nPortletID)
          PrefsCache.INSTANCE.AddUserPref(this.m_nCurrentUserID, strPreferenceName, XPConvert.ToString(dPreferenceValue), 5, true, this.m_InternalSession, null);
        else
          PrefsCache.INSTANCE.AddUserGadgetPref(this.m_nCurrentUserID, nPortletID, strPreferenceName, XPConvert.ToString(dPreferenceValue), 5, true, this.m_InternalSession, null);
      }
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.AddPreference", "strPreferenceName", strPreferenceName, "nPortletID", new Integer(nPortletID) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  public void AddPreference(String strPreferenceName, int nPreferenceValue, int nPortletID) {
    try {
      synchronized (GetSynchronizeLock())
      {
        if (0 == nPortletID)
          PrefsCache.INSTANCE.AddUserPref(this.m_nCurrentUserID, strPreferenceName, XPConvert.ToString(nPreferenceValue), 3, true, this.m_InternalSession, null);
        else
          PrefsCache.INSTANCE.AddUserGadgetPref(this.m_nCurrentUserID, nPortletID, strPreferenceName, XPConvert.ToString(nPreferenceValue), 3, true, this.m_InternalSession, null);
      }
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.AddPreference", "strPreferenceName", strPreferenceName, "nPortletID", new Integer(nPortletID) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  public void AddPreference(String strPreferenceName, String strPreferenceValue, int nPortletID) {
    try {
      synchronized (GetSynchronizeLock())
      {
        if (0 == nPortletID)
          PrefsCache.INSTANCE.AddUserPref(this.m_nCurrentUserID, strPreferenceName, strPreferenceValue, 8, true, this.m_InternalSession, null);
        else
          PrefsCache.INSTANCE.AddUserGadgetPref(this.m_nCurrentUserID, nPortletID, strPreferenceName, strPreferenceValue, 8, true, this.m_InternalSession, null);
      }
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.AddPreference", "strPreferenceName", strPreferenceName, "nPortletID", new Integer(nPortletID) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  public void AddPreference(String strPreferenceName, XPDateTime xpdtPreferenceValue, int nPortletID) {
    try {
      synchronized (GetSynchronizeLock())
      {
        if (0 == nPortletID)
          PrefsCache.INSTANCE.AddUserPref(this.m_nCurrentUserID, strPreferenceName, XPConvert.ToString(xpdtPreferenceValue), 7, true, this.m_InternalSession, null);
        else
          PrefsCache.INSTANCE.AddUserGadgetPref(this.m_nCurrentUserID, nPortletID, strPreferenceName, XPConvert.ToString(xpdtPreferenceValue), 7, true, this.m_InternalSession, null);
      }
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.AddPreference", "strPreferenceName", strPreferenceName, "nPortletID", new Integer(nPortletID) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Dispatches an untyped value to the matching typed overload: Integer, Double, String or
   * XPDateTime. A null value goes to the string overload, and any other type throws.
   */
  public void AddPreference(String strPreferenceName, Object oPreferenceValue, int nPortletID) {
    try {
      if (oPreferenceValue instanceof Integer)
        AddPreference(strPreferenceName, XPConvert.ToInteger(oPreferenceValue), nPortletID);
      else if (oPreferenceValue instanceof Double)
        AddPreference(strPreferenceName, XPConvert.ToDouble(oPreferenceValue), nPortletID);
      else if ((oPreferenceValue == null) || (oPreferenceValue instanceof String))
        AddPreference(strPreferenceName, XPConvert.ToString(oPreferenceValue), nPortletID);
      else if (oPreferenceValue instanceof XPDateTime)
        AddPreference(strPreferenceName, (XPDateTime)oPreferenceValue, nPortletID);
      else
        ThrowException("PTMyPortal.AddPersonalSetting: Invalid argument type.", -2147024809);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.AddPreference", "strPreferenceName", strPreferenceName, "nPortletID", new Integer(nPortletID) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Stores several preferences in one transaction, optionally deleting the existing ones for this
   * user and portlet first. Row 0 of the input holds names and row 1 the values, one column per
   * preference.
   */
  public void AssignPreferences(Object[][] aoPreferenceNameValuePairs, boolean bDeleteOldPreferences, int nPortletID) {
    try {
      IOKDBTransaction objTransContext;
      int nQueryParameter;
      boolean bEmpty = false;
      // A null array or an empty name row still runs the transaction, so with
      // bDeleteOldPreferences set this call only deletes.
      if ((aoPreferenceNameValuePairs == null) || (aoPreferenceNameValuePairs[0].length == 0))
        bEmpty = true;

      XPArrayList arrNames = new XPArrayList();
      XPArrayList arrValues = new XPArrayList();

      if (!bEmpty)
      {
        int i;
        // Validation happens before any database work: an empty or duplicate name throws before
        // the transaction begins, so nothing is written.
        XPHashtable tableCheckForDups = new XPHashtable();

        for (i = 0; i < aoPreferenceNameValuePairs[0].length; ++i)
        {
          String strName = (String)aoPreferenceNameValuePairs[0][i];

          if ((strName == null) || (strName.length() == 0))
          {
            ThrowException("Invalid empty name in array at column " + i, -2147467259);
          }

          // For example names {"a","b","a"} fail at column 2.
          if (tableCheckForDups.ContainsKey(strName))
          {
            ThrowException("Invalid duplicate preference name at column " + i, -2147467259);
          }

          Object objValue = aoPreferenceNameValuePairs[1][i];

          arrNames.Add(strName);
          arrValues.Add(objValue);

          tableCheckForDups.PutElement(strName, "");
        }
      }

      synchronized (GetSynchronizeLock()) {
        int i;
        // The transaction is passed to the delete command and to every PrefsCache add, so all of
        // them commit or roll back together.
        objTransContext = this.m_InternalSession.BeginTrans();
        try
        {
          nQueryParameter = 0;

          // The delete binds the user ID, portlet ID and two zeros, in that order.
          if (bDeleteOldPreferences)
          {
            IOKDBCommand command = this.m_InternalSession.CreateCommand(CommPkgSQL.GetQuery("PREFSQL_DELETE_PREFS_BY_GADGETID"));

            command.SetInt(nQueryParameter++, this.m_nCurrentUserID);
            command.SetInt(nQueryParameter++, nPortletID);
            command.SetInt(nQueryParameter++, 0);
            command.SetInt(nQueryParameter++, 0);

            command.Execute(objTransContext);
          }

          // After a delete, the add flag passed to PrefsCache is false; without a delete it is
          // true.
          for (i = 0; i < arrNames.GetSize(); ++i)
          {
            // Portlet 0 writes user-level preferences, any other value writes gadget preferences;
            // the type code is derived from each value's runtime type.
            if (0 == nPortletID)
            {
              PrefsCache.INSTANCE.AddUserPref(this.m_nCurrentUserID, (String)arrNames.GetElement(i), XPConvert.ToString((Object)arrValues.GetElement(i)), Global.GetVariantObjectType(arrValues.GetElement(i)), !bDeleteOldPreferences, this.m_InternalSession, objTransContext);
            }
            else
            {
              PrefsCache.INSTANCE.AddUserGadgetPref(this.m_nCurrentUserID, nPortletID, (String)arrNames.GetElement(i), XPConvert.ToString((Object)arrValues.GetElement(i)), Global.GetVariantObjectType(arrValues.GetElement(i)), !bDeleteOldPreferences, this.m_InternalSession, objTransContext);
            }
          }
        }
        catch (Throwable e)
        {
          // Any failure, including errors, rolls back the delete and all adds before rethrowing.
          this.m_InternalSession.RollbackTrans(objTransContext);

          logger.Warn("Caught exception in PTPage.AssignPreferencesEx: " + XPException.ExceptionToString(e));
          throw XPException.GetInstance(e);
        }

        // Commit happens only when every add succeeded.
        this.m_InternalSession.CommitTrans(objTransContext);
      }
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.AssignPreferences", "bDeleteOldPreferences", new Boolean(bDeleteOldPreferences), "nPortletID", new Integer(nPortletID) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Deletes one preference by name, from user-level settings when the portlet ID is 0 and from
   * that gadget's settings otherwise.
   */
  public void RemovePreference(String strPreferenceName, int nPortletID) {
    try {
      synchronized (GetSynchronizeLock())
      {
        if (0 == nPortletID)
          PrefsCache.INSTANCE.DeleteUserPref(this.m_nCurrentUserID, strPreferenceName, this.m_InternalSession, null);
        else
          PrefsCache.INSTANCE.DeleteUserGadgetPref(this.m_nCurrentUserID, nPortletID, strPreferenceName, this.m_InternalSession, null);
      }
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.RemovePreference", "strPreferenceName", strPreferenceName, "nPortletID", new Integer(nPortletID) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Deletes each named preference one at a time with the same portlet routing; each delete runs
   * without a shared transaction.
   */
  public void RemovePreferences(String[] astrPreferenceNames, int nPortletID) {
    try {
      synchronized (GetSynchronizeLock())
      {
        for (int i = 0; i < astrPreferenceNames.length; ++i)
        {
          if (0 == nPortletID)
            PrefsCache.INSTANCE.DeleteUserPref(this.m_nCurrentUserID, astrPreferenceNames[i], this.m_InternalSession, null);
          else
            PrefsCache.INSTANCE.DeleteUserGadgetPref(this.m_nCurrentUserID, nPortletID, astrPreferenceNames[i], this.m_InternalSession, null);
        }
      }
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.RemovePreferences", "astrPreferenceNames", astrPreferenceNames, "nPortletID", new Integer(nPortletID) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Writes every stored preference of this user, across all portlets, into the migration element
   * as a four-column table. Values split over several rows are joined back together first.
   */
  public void ExportPreferences(IPTMigrationElement spME) {
    boolean bStoring = true;
    // Binds the user ID and two zeros to the preference query; each returned row is one page of
    // one preference value.
    IOKDBCursor cursor = this.m_InternalSession.CreateCursor(CommPkgSQL.GetQuery("PREFSQL_QUERY_PREFS"));

    cursor.SetInt(0, this.m_nCurrentUserID);
    cursor.SetInt(1, 0);
    cursor.SetInt(2, 0);

    IOKDBResultSet result = cursor.Open(-1);

    int nRows = result.GetNumRows();
    int nPreferences = 0;
    XPHashtable prefsTablePortletID = new XPHashtable();
    // Builds portlet ID to (name to {value, type}) tables, while nPreferences counts distinct
    // names so the output array can be sized.
    for (int i = 0; i < nRows; ++i)
    {
      IOKDBRow row = result.GetRow(i);

      int nPortletID = row.GetInt("GadgetID");
      String strPrefName = row.GetString("PrefName");
      int nPrefValueType = row.GetInt("PrefValueType");
      String strPrefValue = row.GetString("PrefValue");
      int nPageNumber = row.GetInt("PageNumber");

      // Rows with a null value are skipped entirely, so they add no name and no count.
      if (null != strPrefValue)
      {
        XPHashtable prefsTablePrefName;
        // For example, rows ("title", page 0, "Hel") then ("title", page 1, "lo") under one
        // portlet store "Hello"; the page-0 row counts once and the page-1 row only appends.
        if (prefsTablePortletID.ContainsKey(new Integer(nPortletID)))
        {
          prefsTablePrefName = (XPHashtable)prefsTablePortletID.GetElement(new Integer(nPortletID));
          if ((0 != nPageNumber) && (prefsTablePrefName.ContainsKey(strPrefName)))
          {
            // continuation page of a long value: append to what was read so far
            strPrefValue = XPConvert.ToString(((Object[])prefsTablePrefName.GetElement(strPrefName))[0]) + strPrefValue;
          }
          else
          {
            // Reached for page-0 rows and for any row whose name is not yet in this portlet's
            // table.
            ++nPreferences;
          }

          prefsTablePrefName.PutElement(strPrefName, new Object[] { strPrefValue, new Integer(nPrefValueType) });
        }
        else
        {
          prefsTablePrefName = new XPHashtable();
          prefsTablePrefName.PutElement(strPrefName, new Object[] { strPrefValue, new Integer(nPrefValueType) });
          ++nPreferences;
        }

        // Puts the same table back under its portlet ID; for a new portlet this is what registers
        // it.
        prefsTablePortletID.PutElement(new Integer(nPortletID), prefsTablePrefName);
      }
    }

    // Column layout: row 0 portlet ID, row 1 name, row 2 value, row 3 value type, one column per
    // preference.
    Object[][] arPreferences = new Object[4][nPreferences];

    if (0 < nPreferences)
    {
      int nPrefRow = 0;
      Object[] aPrefValues;
      // Fills columns in the hashtables' key order, so the exported order follows XPHashtable
      // enumeration, not the query's row order.
      for (IXPEnumerator portletIDKeys = prefsTablePortletID.GetKeys(); portletIDKeys.MoveNext(); )
      {
        Object oPortletID = portletIDKeys.GetCurrent();
        XPHashtable prefsTablePrefName = (XPHashtable)prefsTablePortletID.GetElement(portletIDKeys.GetCurrent());

        for (IXPEnumerator prefNameKeys = prefsTablePrefName.GetKeys(); prefNameKeys.MoveNext(); )
        {
          arPreferences[0][nPrefRow] = oPortletID;
          arPreferences[1][nPrefRow] = prefNameKeys.GetCurrent();

          aPrefValues = (Object[])prefsTablePrefName.GetElement(prefNameKeys.GetCurrent());

          arPreferences[2][nPrefRow] = aPrefValues[0];
          arPreferences[3][nPrefRow] = aPrefValues[1];

          ++nPrefRow;
        }
      }
    }

    // arPreferences always has four rows, so this test holds and the element is written even when
    // nPreferences is 0.
    if (0 < arPreferences.length)
    {
      spME.BeginComplexElement("USERPREFERENCESCONTEXT", bStoring);
      String[] asColumnNames = { "PORTLETID", "PREFNAME", "PREFVALUE", "PREFVALUETYPE" };
      MigrationHelpers.PXARRAY2D_SAVE(spME, "PREFERENCES", "PREFERENCE", asColumnNames, arPreferences);
      spME.EndComplexElement("USERPREFERENCESCONTEXT");
    }
  }

  /**
   * Reads the table written by ExportPreferences, if present, and adds each preference for this
   * user through PrefsCache with no transaction.
   */
  public void ImportPreferences(IPTMigrationElement spME) {
    boolean bStoring = false;
    if (spME.ChildElementExists("USERPREFERENCESCONTEXT"))
    {
      spME.BeginComplexElement("USERPREFERENCESCONTEXT", bStoring);
      String[] asColumnNames = { "PORTLETID", "PREFNAME", "PREFVALUE", "PREFVALUETYPE" };
      Object[][] arPreferences = MigrationHelpers.PXARRAY2D_LOAD(spME, "PREFERENCES", "PREFERENCE", asColumnNames);

      if (null != arPreferences)
      {
        int nRows = arPreferences[0].length;
        for (int i = 0; i < nRows; ++i)
        {
          int nPortletID = XPConvert.ToInteger(arPreferences[0][i]);
          String sPreferenceName = XPConvert.ToString(arPreferences[1][i]);
          String sPreferenceValue = XPConvert.ToString(arPreferences[2][i]);
          int nPrefValueType = XPConvert.ToInteger(arPreferences[3][i]);

          // Values are stored as exported, with the portlet ID taken from the table rather than
          // from this session.
          PrefsCache.INSTANCE.AddPref(this.m_nCurrentUserID, nPortletID, 0, 0, sPreferenceName, sPreferenceValue, nPrefValueType, true, this.m_InternalSession, null);
        }
      }

      spME.EndComplexElement("USERPREFERENCESCONTEXT");
    }
  }

  /**
   * Returns the user's activity rights query with -1 as its column argument.
   */
  public IPTQueryResult QueryActivityRights()
  {
    try {
      return PTActivitySecurityManager.QueryUserActivityRights(-1, this.m_InternalSession);
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.QueryActivityRights" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Answers by activity URI. The first call after a clear loads every right into both maps, and
   * later calls only look up the URI map.
   */
  public boolean CheckForActivityRight(String strActivityURI) {
    try {
      CheckCacheExpiration();
      synchronized (GetSynchronizeLock())
      {
        // The initialized flag is set even when the user has no rights, so an empty result is not
        // re-queried until the cache is cleared.
        if (!this.m_bCurrentActivityRightsInitialized)
        {
          IPTQueryResult qr = PTActivitySecurityManager.QueryUserActivityRights(65537, this.m_InternalSession);

          for (int i = 0; i < qr.RowCount(); ++i)
          {
            int nActivityID = qr.ItemAsInt(i, 1);
            String strURI = qr.ItemAsString(i, 65536);

            this.m_mapCurrentActivityIDs.PutElement(new Integer(nActivityID), Boolean.TRUE);
            this.m_mapCurrentActivityURIs.PutElement(strURI, Boolean.TRUE);
          }

          this.m_bCurrentActivityRightsInitialized = true;
        }

        Object bFound = this.m_mapCurrentActivityURIs.GetElement(strActivityURI);
        return bFound != null;
      }
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.CheckForActivityRight", "strActivityURI", strActivityURI });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Answers by activity ID, loading both maps when the ID map is empty.
   */
  public boolean CheckForActivityRight(int iActivityID) {
    try {
      CheckCacheExpiration();
      synchronized (GetSynchronizeLock())
      {
        // The load is gated on the map being empty rather than on the initialized flag, so a user
        // with no rights triggers the query on every call.
        if (this.m_mapCurrentActivityIDs.IsEmpty())
        {
          IPTQueryResult spQR = PTActivitySecurityManager.QueryUserActivityRights(65537, this.m_InternalSession);

          for (int i = 0; i < spQR.RowCount(); ++i)
          {
            int nActivityID = spQR.ItemAsInt(i, 1);
            String strActivityURI = spQR.ItemAsString(i, 65536);

            this.m_mapCurrentActivityIDs.PutElement(new Integer(nActivityID), Boolean.TRUE);
            this.m_mapCurrentActivityURIs.PutElement(strActivityURI, Boolean.TRUE);
          }

        }

        boolean bFound = this.m_mapCurrentActivityIDs.GetElement(new Integer(iActivityID)) != null;

        return bFound;
      }
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.CheckForActivityRight", "iActivityID", new Integer(iActivityID) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Builds the header and footer gadget content for the page in the passed state, which must be an
   * IPTState. bReturnAllGadgets is not passed on.
   */
  public IPTMyPortalGadgetContent QueryHeaderAndFooter(Object AppDataStateObject, String strUserInterfaceID, int lMode, boolean bReturnAllGadgets)
  {
    try {
      PTMyPortalGadgetContent mpgc = new PTMyPortalGadgetContent();

      int nCommID = ((IPTState)AppDataStateObject).GetAsInt("COMMUNITY_ID");

      int nPageID = ((IPTState)AppDataStateObject).GetAsInt("PAGE_ID");

      // A positive community ID selects container code 512 with that ID. Otherwise a positive page
      // ID uses container 518 with the user ID, and with neither, page and container are 0.
      if (nCommID <= 0) {
        if (nPageID > 0) {
          mpgc.Init(this.m_InternalSession, nPageID, 518, this.m_nCurrentUserID, false, null, AppDataStateObject, strUserInterfaceID, lMode);
        }
        else {
          mpgc.Init(this.m_InternalSession, 0, 0, this.m_nCurrentUserID, false, null, AppDataStateObject, strUserInterfaceID, lMode);
        }
      }
      else
      {
        mpgc.Init(this.m_InternalSession, nPageID, 512, nCommID, false, null, AppDataStateObject, strUserInterfaceID, lMode);
      }

      return mpgc;
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.QueryHeaderAndFooter", "AppDataStateObject", AppDataStateObject, "strUserInterfaceID", strUserInterfaceID, "lMode", new Integer(lMode), "bReturnAllGadgets", new Boolean(bReturnAllGadgets) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Builds sub-portal info from the override ID when one is set, otherwise from the default found
   * at construction.
   */
  public IPTSubPortalInfo GetCurrentUserCachedSubPortalInfo() {
    try {
      PTSubPortalInfo spi = new PTSubPortalInfo();
      if (-1 == this.m_nOverrideUserSubPortalID)
      {
        spi.Init(this.m_nDefaultUserSubPortalID, this.m_InternalSession);
      }
      else
      {
        // If the override cannot be loaded, the default is used and the override is cleared, so
        // later calls go straight to the default.
        try
        {
          spi.Init(this.m_nOverrideUserSubPortalID, this.m_InternalSession);
        }
        catch (PTException pte)
        {
          spi.Init(this.m_nDefaultUserSubPortalID, this.m_InternalSession);
          this.m_nOverrideUserSubPortalID = -1;
        }
      }

      return spi;
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.GetCurrentUserCachedSubPortalInfo" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Any value other than -1 is tried as an override on the next GetCurrentUserCachedSubPortalInfo
   * call; passing -1 removes the override.
   */
  public void SetOverrideSubportal(int nSubportalID) {
    try {
      this.m_nOverrideUserSubPortalID = nSubportalID;
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.SetOverrideSubportal", "nSubportalID", new Integer(nSubportalID) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  public String GetCurrentUserLoginName() {
    try {
      return this.m_strLoginName;
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.GetCurrentUserLoginName" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Replaces any earlier listener; passing null stops notifications.
   */
  public void SetSessionPreferenceChangeCallback(IPTSessionPrefChangeNotification ptSessionPrefChangeNotification) {
    this.m_ptSessionPrefsChange = ptSessionPrefChangeNotification;
  }

  /**
   * Stores the value without percent-encoding.
   */
  public boolean AddSessionPreference(String strSessionPreference, String strValue)
  {
    try {
      return AddSessionPreference(strSessionPreference, strValue, false);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.AddSessionPreference", strSessionPreference });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  /**
   * Stores one session preference within the byte limit. It returns false only when the limit
   * would be exceeded; every other handled case returns true.
   */
  public boolean AddSessionPreference(String strSessionPreference, String strValue, boolean bCSPEncode) {
    try {
      // A null or empty name, or a null value, is ignored but still reported as success.
      if ((strSessionPreference == null) || (strValue == null) || (0 == strSessionPreference
          .length()))
      {
        return true;
      }

      // An empty value means removal, using the same encoding flag.
      if (0 == strValue.length())
      {
        RemoveSessionPreference(strSessionPreference, bCSPEncode);
        return true;
      }

      // Name and value are percent-encoded before use, so the stored key and the size count both
      // reflect the encoded form.
      if (bCSPEncode)
      {
        strSessionPreference = CharsetConverter.WSTR2PercentU(strSessionPreference);
        strValue = CharsetConverter.WSTR2PercentU(strValue);
      }

      // The size check and the put share one locked block, so the limit is tested against the
      // current total.
      synchronized (GetSynchronizeLock())
      {
      // Used both to count the old value's size and to decide whether the name is new.
      String strCurrentPrefValue = (String)this.m_mapSessionPrefs.GetElement(strSessionPreference);

      // memory usage is counted as two bytes per character of name and value
      int iThisPrefMemoryUsage = 0;
      // Replacing changes the total by the value difference only; for example changing "dark" to
      // "light" adds 10 minus 8, that is 2 bytes.
      if (strCurrentPrefValue != null)
        iThisPrefMemoryUsage -= strCurrentPrefValue.length() * 2;

      iThisPrefMemoryUsage += strValue.length() * 2;
      if (strCurrentPrefValue == null)
      {
        iThisPrefMemoryUsage += strSessionPreference.length() * 2;
      }

      // A brand new pair "theme"/"dark" costs 10 plus 8, 18 bytes; it is refused when the current
      // total plus 18 exceeds the limit, leaving the map unchanged.
      if (this.m_iSessionPrefsSize + iThisPrefMemoryUsage > this.m_iSessionPrefsLimit)
      {
        logger.Warn(new StringBuilder().append("Not setting session preference ").append(strSessionPreference).append(", since the user ").append(this.m_strLoginName).append(" has already went past the ").append("session prefs limit. Session prefs limit can be increased in PortalConfig.xml, under SessionPreferences category.").toString());

        return false;
      }
        this.m_mapSessionPrefs.PutElement(strSessionPreference, strValue);

      this.m_iSessionPrefsSize += iThisPrefMemoryUsage;
      }

      // The listener is called after the lock is released, with the stored (possibly encoded) name
      // and value.
      if (null != this.m_ptSessionPrefsChange)
      {
        this.m_ptSessionPrefsChange.OnSessionPrefAdd(strSessionPreference, strValue);
      }
      return true;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.AddSessionPreference", strSessionPreference, new Boolean(bCSPEncode) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  /**
   * Adds many session preferences, refusing the whole batch when its net size change would pass
   * the limit. Each [j][0] is a name and [j][1] its value.
   */
  public boolean AddSessionPreferences(String[][] arrPrefNameValues, boolean bCSPEncode) {
    try {
      // Encoding rewrites the caller's array in place, so later code and the caller both see the
      // encoded strings.
      if (bCSPEncode)
      {
        int j = 0;
        for (j = 0; j < arrPrefNameValues.length; ++j)
        {
          String strPrefName = arrPrefNameValues[j][0];
          String strPrefValue = arrPrefNameValues[j][1];

          if (strPrefName != null)
            strPrefName = CharsetConverter.WSTR2PercentU(strPrefName);

          if (strPrefValue != null)
            strPrefValue = CharsetConverter.WSTR2PercentU(strPrefValue);

          arrPrefNameValues[j][0] = strPrefName;
          arrPrefNameValues[j][1] = strPrefValue;
        }
      }

      // Net change for the whole batch, computed the same way AddSessionPreference computes one
      // entry; it is read without the lock.
      int iPrefMemoryUsage = 0;
      int j = 0;
      for (j = 0; j < arrPrefNameValues.length; ++j)
      {
        String strPrefName = arrPrefNameValues[j][0];
        String strPrefValue = arrPrefNameValues[j][1];

        // Rows with a null or empty name or a null value are skipped, matching what
        // AddSessionPreference ignores.
        if ((strPrefName == null) || (strPrefName.length() <= 0) || (strPrefValue == null))
          continue;
        // For example, an existing "a"="xy" given the value "" counts as minus 4 for the value and
        // minus 2 for the name, since that row will remove the entry.
        String strCurrentPrefValue = (String)this.m_mapSessionPrefs.GetElement(strPrefName);
        if (strCurrentPrefValue != null)
          iPrefMemoryUsage -= strCurrentPrefValue.length() * 2;

        // An empty value removes a stored entry, so it is counted as giving back the name's size
        // when the entry exists.
        if (strPrefValue.length() == 0)
        {
          if (strCurrentPrefValue != null)
            iPrefMemoryUsage -= strPrefName.length() * 2;
        }
        else
        {
          iPrefMemoryUsage += strPrefValue.length() * 2;
          if (strCurrentPrefValue == null)
          {
            iPrefMemoryUsage += strPrefName.length() * 2;
          }
        }
      }

      // With a negative net change this check passes even when the current total is already over
      // the limit.
      if (this.m_iSessionPrefsSize + iPrefMemoryUsage > this.m_iSessionPrefsLimit)
      {
        logger.Warn(new StringBuilder().append("Not setting session preferences, since the user ").append(this.m_strLoginName).append(" has already went past the ").append("session prefs limit. Session prefs limit can be increased in PortalConfig.xml, under SessionPreferences category.").toString());

        return false;
      }

      // Each row still goes through AddSessionPreference, which checks the limit again per entry,
      // so a batch that passed above can still have some rows refused.
      boolean bAllAdded = true;
      j = 0;
      for (j = 0; j < arrPrefNameValues.length; ++j)
      {
        String strPrefName = arrPrefNameValues[j][0];
        String strPrefValue = arrPrefNameValues[j][1];

        // Calls the unencoded overload, since encoding was already applied in place above.
        if (strPrefName != null && !AddSessionPreference(strPrefName, strPrefValue))
          bAllAdded = false;
      }
      return bAllAdded;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.AddSessionPreferences", new Boolean(bCSPEncode) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }

  /**
   * Removes without percent-encoding the name.
   */
  public void RemoveSessionPreference(String strSessionPreference)
  {
    try {
      RemoveSessionPreference(strSessionPreference, false);
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.RemoveSessionPreference", strSessionPreference });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Removes one session preference, gives back its counted bytes and notifies the listener.
   */
  public void RemoveSessionPreference(String strSessionPreference, boolean bCSPEncode) {
    try {
      // A null or empty name returns before any lookup or notification.
      if ((strSessionPreference == null) || (0 == strSessionPreference
          .length()))
      {
        return;
      }

      if (bCSPEncode)
      {
        strSessionPreference = CharsetConverter.WSTR2PercentU(strSessionPreference);
      }

      String strPrefValue;
      // Looking up the old value and removing it under one lock keeps m_iSessionPrefsSize in step
      // with the map.
      synchronized (GetSynchronizeLock())
      {
        strPrefValue = (String)this.m_mapSessionPrefs.GetElement(strSessionPreference);

        this.m_mapSessionPrefs.RemoveElement(strSessionPreference);

      // Only an entry that existed is subtracted; for example removing "theme"="dark" frees 10
      // plus 8, 18 bytes.
      if (strPrefValue != null)
      {
        int lPrefNameValueSize = strSessionPreference.length() * 2 + strPrefValue.length() * 2;

        this.m_iSessionPrefsSize -= lPrefNameValueSize;
      }
      }

      // The listener is told even when no entry with this name existed.
      if (null != this.m_ptSessionPrefsChange)
      {
        this.m_ptSessionPrefsChange.OnSessionPrefRemove(strSessionPreference);
      }
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.RemoveSessionPreference", strSessionPreference, new Boolean(bCSPEncode) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Looks the names up without percent-encoding.
   */
  public String[][] LookupSessionPreferences(String[] astrPreferenceNames) {
    try {
      return LookupSessionPreferences(astrPreferenceNames, false);
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.LookupSessionPreferences" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Returns a 2 by n array: row 0 repeats the names as passed, and row 1 holds each value or null
   * when absent.
   */
  public String[][] LookupSessionPreferences(String[] astrPreferenceNames, boolean bCSPEncode) {
    try {
      // A null or empty name list returns null rather than an empty array.
      if ((astrPreferenceNames == null) || (astrPreferenceNames.length == 0))
      {
        return (String[][])null;
      }

      int iNumPreferences = astrPreferenceNames.length;
      // Row 0 holds names and row 1 values, so column i pairs input name i with its value.
      String[][] arrPrefValues = new String[2][iNumPreferences];

      synchronized (GetSynchronizeLock())
      {
        for (int i = 0; i < iNumPreferences; ++i)
        {
          String strPrefName;
          if (bCSPEncode)
            strPrefName = CharsetConverter.WSTR2PercentU(astrPreferenceNames[i]);
          else {
            strPrefName = astrPreferenceNames[i];
          }
          // Row 0 gets the caller's unencoded name, while the lookup key is the encoded form.
          arrPrefValues[0][i] = astrPreferenceNames[i];
          if (astrPreferenceNames[i] != null)
          {
            String strPrefValue = (String)this.m_mapSessionPrefs.GetElement(strPrefName);

            // With encoding, the stored value is decoded back before being returned; without it,
            // the value is returned exactly as stored.
            if ((bCSPEncode) && (strPrefValue != null))
            {
              XPStringBuilder sbResult = new XPStringBuilder(strPrefValue.length() * 2);
              CharsetConverter.PercentUtoBSTR(strPrefValue, sbResult);
              arrPrefValues[1][i] = sbResult.toString();
            }
            else {
              arrPrefValues[1][i] = strPrefValue;
            }
          }
        }
      }

      return arrPrefValues;
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.LookupSessionPreferences", new Boolean(bCSPEncode) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Wraps the single name in an array and returns the same 2 by 1 shape as
   * LookupSessionPreferences.
   */
  public String[][] LookupSessionPreference(String strSessionPreferenceName) {
    try {
      String[] arrPrefNames = new String[1];
      arrPrefNames[0] = strSessionPreferenceName;

      return LookupSessionPreferences(arrPrefNames);
    }
    catch (Exception __exc) {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTSessionInfo.LookupSessionPreference" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc); }
  }

  /**
   * Reads the user's admin folder ID and default sub-portal ID from the first row of one query,
   * and throws when the user has no row.
   */
  private void InitSubPortalAndAdminFolder()
  {
    String strQuery = CorePkgSQL.GetQuery("GET_USER_SUB_PORTAL_AND_ADMIN_FOLDER");
    IOKDBCursor spCursor = this.m_InternalSession.CreateCursor(strQuery);

    IOKDBRow ptRow = null;

    spCursor.SetInt(0, this.m_nCurrentUserID);

    // Only one row is fetched; any further rows for the user are ignored.
    IOKDBResultSet ptrs = spCursor.Open(1);
    boolean bSubPortalExists = false;

    if (!ptrs.IsEmpty())
    {
      ptRow = ptrs.GetRow(0);
      this.m_nCurrentUserAdminFolderID = ptRow.GetInt("FOLDERID");
      this.m_nDefaultUserSubPortalID = ptRow.GetInt("SUBPORTALID");
      // A sub-portal ID of 0 or 1 is treated as no sub-portal.
      if ((0 != this.m_nDefaultUserSubPortalID) && (1 != this.m_nDefaultUserSubPortalID))
      {
        bSubPortalExists = true;
      }
    }
    else
    {
      ThrowException("PTSessionInfo.InitSubPortalAndAdminFolder(): Could not find user's subportal info in PTUsers/PTAdminFolders tables.", -2147467259);
    }

    // With no usable sub-portal the default becomes 100; for example a stored SUBPORTALID of 1
    // ends up as 100.
    if (false == bSubPortalExists)
    {
      this.m_nDefaultUserSubPortalID = 100;
    }
  }

  /**
   * Loads the user's flattened group IDs once and keeps them until ClearGroupMembershipCache
   * resets the flag.
   */
  private void InitUserGroupInfo() {
    synchronized (GetSynchronizeLock())
    {
      if (!this.m_bUserGroupsInitialized)
      {
        // Column 1 of each flattened group row is a group ID, converted to an int array.
        IPTQueryResult qrFlattenedGroups = PTUser.InternalQueryFlattenedGroups(this.m_nCurrentUserID, this.m_InternalSession);

        XPArrayList arrCurrentUserGroupIDs = new XPArrayList();
        for (int i = 0; i < qrFlattenedGroups.RowCount(); ++i)
        {
          arrCurrentUserGroupIDs.Add(qrFlattenedGroups.ItemAsObject(i, 1));
        }

        this.m_arrCurrentUserGroupIDs = Global.ConvertToIntArray(arrCurrentUserGroupIDs);

        this.m_bUserGroupsInitialized = true;
      }
    }
  }

  /**
   * Called first by the cache getters. Once the 20-minute window has passed, it clears every cache
   * and restarts the window.
   */
  private void CheckCacheExpiration() {
    long currentTime = XPSystem.GetCurrentTimeMilliSec();

    synchronized (GetSynchronizeLock())
    {
      // For example, with a last update at 1,000,000 ms, caches expire once the clock passes
      // 2,200,000 ms.
      long expirationTime = this.m_lCachesLastUpdated + 1200000L;

      // The clears reset flags and results together, so each cache reloads lazily the next time it
      // is read.
      if (expirationTime < currentTime)
      {
        logger.Info("CheckCacheExpiration: personal caches for user {0} have expired.  Will clear out this user's caches.", this.m_nCurrentUserID);

        ClearCurrentCommunityMembershipCache();
        ClearCurrentMyPagesCache();
        ClearCurrentActivityRightsCache();
        ClearSearchablePropertyCache();
        ClearGroupMembershipCache();
        ClearCollabRoleCache();
        ClearGadgetAccessCache();
        ClearWebServiceAccessCache();
        ClearCurrentUserCachedPluggablePages();

        // Time is read again after clearing, so the next window starts from the end of this clear.
        this.m_lCachesLastUpdated = XPSystem.GetCurrentTimeMilliSec();
      }
    }
  }

  /**
   * Empties the role array and resets the flag so GetCurrentCollabRoleMemberships queries again.
   */
  private void ClearCollabRoleCache() {
    synchronized (GetSynchronizeLock())
    {
      this.m_bCollabRoleMembershipInitialized = false;
      this.m_arrCurrentCollabRoleMemberships = new int[0];
    }
  }

  /**
   * Resetting the flag makes InitUserGroupInfo reload the group IDs on the next admin check or
   * group lookup.
   */
  private void ClearGroupMembershipCache() {
    synchronized (GetSynchronizeLock())
    {
      this.m_bUserGroupsInitialized = false;
      this.m_arrCurrentCollabRoleMemberships = new int[0];
    }
  }

  /**
   * Empties the gadget access map so every gadget level is queried again.
   */
  private void ClearGadgetAccessCache() {
    synchronized (GetSynchronizeLock())
    {
      this.m_mapGadgetAccess.Clear();
    }
  }

  /**
   * Empties the web service access map so every service level is queried again.
   */
  private void ClearWebServiceAccessCache() {
    synchronized (GetSynchronizeLock())
    {
      this.m_mapWebServiceAccess.Clear();
    }
  }

  /**
   * Builds a second session info bound to another internal session, carrying over identity, cache
   * state and session preferences without running the constructors' database lookups.
   */
  public PTSessionInfo InternalCloneSessionInfo(InternalSession pInternalSession)
  {
    PTSessionInfo pSessionInfo = new PTSessionInfo();
    pSessionInfo.m_InternalSession = pInternalSession;
    pSessionInfo.m_bCollabRoleMembershipInitialized = this.m_bCollabRoleMembershipInitialized;
    pSessionInfo.m_bCurrentActivityRightsInitialized = this.m_bCurrentActivityRightsInitialized;
    pSessionInfo.m_bSearchablePropertiesInitialized = this.m_bSearchablePropertiesInitialized;
    pSessionInfo.m_bUserGroupsInitialized = this.m_bUserGroupsInitialized;
    pSessionInfo.m_lCachesLastUpdated = this.m_lCachesLastUpdated;
    pSessionInfo.m_nCurrentUserAdminFolderID = this.m_nCurrentUserAdminFolderID;
    pSessionInfo.m_nCurrentUserID = this.m_nCurrentUserID;
    pSessionInfo.m_nCurrentUserType = this.m_nCurrentUserType;
    pSessionInfo.m_nDefaultUserSubPortalID = this.m_nDefaultUserSubPortalID;
    pSessionInfo.m_nOverrideUserSubPortalID = this.m_nOverrideUserSubPortalID;
    pSessionInfo.m_strAuthUniqueName = this.m_strAuthUniqueName;
    pSessionInfo.m_strLoginName = this.m_strLoginName;
    pSessionInfo.m_strUserName = this.m_strUserName;
    pSessionInfo.m_arrCurrentCollabRoleMemberships = Global.DuplicateIntArray(this.m_arrCurrentCollabRoleMemberships);

    pSessionInfo.m_arrCurrentSearchableProperties = Global.DuplicateIntArray(this.m_arrCurrentSearchableProperties);

    pSessionInfo.m_arrCurrentUserGroupIDs = Global.DuplicateIntArray(this.m_arrCurrentUserGroupIDs);

    // Each map is replaced by its Clone() result, or null if the source map is null.
    pSessionInfo.m_mapCurrentActivityIDs = ((XPHashtable)(this.m_mapCurrentActivityIDs != null ? this.m_mapCurrentActivityIDs.Clone() : null));

    pSessionInfo.m_mapCurrentActivityURIs = ((XPHashtable)(this.m_mapCurrentActivityURIs != null ? this.m_mapCurrentActivityURIs.Clone() : null));

    pSessionInfo.m_mapGadgetAccess = ((XPHashtable)(this.m_mapGadgetAccess != null ? this.m_mapGadgetAccess.Clone() : null));

    pSessionInfo.m_mapSessionPrefs = ((XPHashtable)(this.m_mapSessionPrefs != null ? this.m_mapSessionPrefs.Clone() : null));

    pSessionInfo.m_mapWebServiceAccess = ((XPHashtable)(this.m_mapWebServiceAccess != null ? this.m_mapWebServiceAccess.Clone() : null));

    // The query results are assigned directly, so both objects refer to the same result instances.
    pSessionInfo.m_qrCurrentCommunityMembership = this.m_qrCurrentCommunityMembership;

    pSessionInfo.m_qrCurrentMyPages = this.m_qrCurrentMyPages;

    pSessionInfo.m_qrCurrentPluggablePages = this.m_qrCurrentPluggablePages;

    // The preference listener is not carried over, so the clone starts with no listener.
    pSessionInfo.m_iSessionPrefsLimit = this.m_iSessionPrefsLimit;

    pSessionInfo.m_iSessionPrefsSize = this.m_iSessionPrefsSize;

    return pSessionInfo;
  }

  /**
   * Reads the session preference byte limit from the session-preferences configuration component,
   * choosing the guest or user setting by user type.
   */
  private int GetSessionPrefsLimit()
  {
    // A missing component is not an error: the limit falls back to 24,000 bytes for guests and
    // 200,000 for other users.
    boolean bConfigFound = true;

    IOKComponent sessionPrefConfig = null;
    try
    {
      sessionPrefConfig = InternalSession.GetConfigContext().getComponentByType("http://www.lansadex.com/config/component/types/portal/sessionprefs");
    }
    catch (OKConfigItemNotFoundException e)
    {
      bConfigFound = false;
    }

    int iSessionPrefLimit = 0;
    // When the component exists, each setting's own default matches the fallback values above.
    if (bConfigFound)
    {
      if (CheckCurrentUserIsGuest())
      {
        iSessionPrefLimit = sessionPrefConfig.getSettingValue("GuestSessionPrefBytesTotal", 24000);
      }
      else
      {
        iSessionPrefLimit = sessionPrefConfig.getSettingValue("UserSessionPrefBytesTotal", 200000);
      }
    }
    else if (CheckCurrentUserIsGuest())
    {
      iSessionPrefLimit = 24000;
    }
    else
    {
      iSessionPrefLimit = 200000;
    }

    return iSessionPrefLimit;
  }
}
