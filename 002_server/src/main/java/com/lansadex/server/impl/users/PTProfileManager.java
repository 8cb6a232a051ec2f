/*
 * Serves user-profile data for the current session, with each result limited by the caller's
 * rights. Most reads choose between two SQL queries. A caller who asks about themselves, or who is
 * in group 1, gets the wider query bound only to the target user. Anyone else gets a query that
 * also binds their own ID. GetUserInfo decrypts encrypted attribute values. The info-map methods
 * read and replace the attribute-to-property table in a transaction. SetupProfileCommunity and
 * CleanupProfileCommunity fill and clear the same six "_Profile" settings in the session's user
 * info. Every public method logs a failure and rethrows it as an XPException carrying the method
 * name and arguments.
 */
package com.lansadex.server.impl.users;

import com.lansadex.openfoundation.security.IXPCrypto;
import com.lansadex.openfoundation.security.XPCrypto;
import com.lansadex.openfoundation.security.XPCryptoType;
import com.lansadex.openfoundation.util.XPBase64Coder;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTObjectProperties;
import com.lansadex.server.IPTProfileManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTSessionInfo;
import com.lansadex.server.IPTUser;
import com.lansadex.server.IPTUserInfo;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.properties.PTObjectProperties;
import com.lansadex.server.impl.properties.PTPropertyCacheEntry;

public class PTProfileManager extends PTBase implements IPTProfileManager
{
  private InternalSession m_InternalSession;
  /**
   * Starts true. Only GetUserProperties reads it: when false, an edit request gets level 7 without
   * any check.
   */
  private boolean m_bEnableSecurity;
  private final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.User, PTProfileManager.class);
  
  public PTProfileManager(InternalSession spSession)
  {
    this.m_InternalSession = spSession;
    m_bEnableSecurity = true;
  }
  
  /**
   * Sets all six settings that SetupProfileCommunity fills back to null. vValue is typed String,
   * so the String overload of AddUserInfoSetting is picked rather than the int one.
   */
  public void CleanupProfileCommunity() {
    try {
      IPTUserInfo spUserInfo = m_InternalSession.GetUserInfo();
      String vValue = null;
      spUserInfo.AddUserInfoSetting("_ProfileUserID", vValue);
      spUserInfo.AddUserInfoSetting("_ProfileUserName", vValue);
      spUserInfo.AddUserInfoSetting("_ProfileDescription", vValue);
      spUserInfo.AddUserInfoSetting("_ProfileUniqueName", vValue);
      spUserInfo.AddUserInfoSetting("_ProfileAuthName", vValue);
      spUserInfo.AddUserInfoSetting("_ProfileLoginName", vValue);
    } catch (Exception exc) {
      String described = Global.DescribeFuncForError(exc, new Object[] { "PTProfileManager.CleanupProfileCommunity" });
      logger.Warn(exc, described);
      throw XPException.GetInstance(described, exc);
    }
  }
  
  /**
   * Picks one of four cursors by whether the viewer (current user) and the viewee (nUserID) are in
   * group 1. The branches are tried in order, so a viewer in group 1 asking about themselves takes
   * the first one. Example: current user 10 asks about user 10 and is not in group 1; the second
   * branch binds 2 and 10. Current user 10 asks about user 20 and neither is in group 1; the last
   * branch binds 2, 20 and 10.
   */
  public IPTQueryResult GetManagedCommunities(int nUserID)
  {
    try {
      int nCurrentUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
      boolean bViewerIsAdmin = PTUser.IsUserInGroupHierarchical(m_InternalSession, nCurrentUserID, 1);
      boolean bVieweeIsAdmin = PTUser.IsUserInGroupHierarchical(m_InternalSession, nUserID, 1);
      IOKDBCursor spCursor = null;
      if ((bViewerIsAdmin) && (bVieweeIsAdmin))
      {
        spCursor = m_InternalSession.CreateCursor(UsersPkgSQL.GetQuery("ADMIN_COMMUNITY_MANAGER_QUERY"));
        spCursor.SetInt(0, 2);
      }
      else if (((bViewerIsAdmin) && (!bVieweeIsAdmin)) || (nUserID == nCurrentUserID))
      {
        spCursor = m_InternalSession.CreateCursor(UsersPkgSQL.GetQuery("VIEWER_ADMIN_COMMUNITY_MANAGER_QUERY"));
        spCursor.SetInt(0, 2);
        spCursor.SetInt(1, nUserID);
      }
      else if ((!bViewerIsAdmin) && (bVieweeIsAdmin))
      {
        spCursor = m_InternalSession.CreateCursor(UsersPkgSQL.GetQuery("VIEWEE_ADMIN_COMMUNITY_MANAGER_QUERY"));
        spCursor.SetInt(0, 2);
        spCursor.SetInt(1, nCurrentUserID);
      }
      else
      {
        spCursor = m_InternalSession.CreateCursor(UsersPkgSQL.GetQuery("COMMUNITY_MANAGER_QUERY"));
        spCursor.SetInt(0, 2);
        spCursor.SetInt(1, nUserID);
        spCursor.SetInt(2, nCurrentUserID);
      }
      IOKDBResultSet results = spCursor.Open(-1);
      // Converts the rows to the portal array layout. Columns 0 and 1 are then localized in place
      // before the query result wraps the array.
      Object[][] portalResults = Global.InvertToPortalResultSet(results);
      int[] arPropIDs = { 16, 32, 1, 8, 8192 };
      PTLocalizedStrings.LocalizeColumnInArray(portalResults, 512, 2, 3, 0, m_InternalSession);
      PTLocalizedStrings.LocalizeColumnInArray(portalResults, 512, 2, 3, 1, this.m_InternalSession);
      IPTQueryResult spQR = new PTQueryResult(arPropIDs, 16, portalResults, true);
      return spQR;
    } catch (Exception exc) {
      String described = Global.DescribeFuncForError(exc, new Object[] { "PTProfileManager.GetManagedCommunities", "nUserID", new Integer(nUserID) });  
      logger.Warn(exc, described);
      throw XPException.GetInstance(described, exc);
    }
  }
  
  /**
   * A caller reading their own record, or who is in group 1, uses the own-user query and gets the
   * value types needed for decryption. Others get the restricted query bound to both IDs.
   */
  public IPTUserInfo GetUserInfo(int nUserID) {
    try {
      PTUserInfo pUserInfo = new PTUserInfo();
      IPTSessionInfo ptSessionInfo = m_InternalSession.GetSessionInfo();
      int nCurrentUserID = ptSessionInfo.GetCurrentUserID();
      boolean bIsCurrentUser = nCurrentUserID == nUserID;
      boolean bUseOwnUserQuery = (bIsCurrentUser) || (PTUser.IsUserInGroupHierarchical(m_InternalSession, nCurrentUserID, 1));
      if (bIsCurrentUser) {
        // The full name comes from the session only when the caller asks about themselves;
        // otherwise it stays unset unless a row supplies it.
        pUserInfo.SetFullName(ptSessionInfo.GetCurrentUserName());
      }
      IOKDBCursor spCursor;
      if (bUseOwnUserQuery) {
        spCursor = m_InternalSession.CreateCursor(UsersPkgSQL.GetQuery("OWN_USER_INFO_QUERY"));
        spCursor.SetInt(0, nUserID);
      }
      else
      {
        spCursor = m_InternalSession.CreateCursor(UsersPkgSQL.GetQuery("USER_INFO_QUERY"));   
        spCursor.SetInt(0, nCurrentUserID);
        spCursor.SetInt(1, nUserID);
      }
      IOKDBResultSet results = spCursor.Open(-1);
      int nRows = results.GetNumRows();
      for (int i = 0; i < nRows; i++) {
        int iType;
        IOKDBRow row = results.GetRow(i);
        String strValue = row.GetString("VALUE");
        if (bUseOwnUserQuery)
        {
          iType = row.GetInt("VALUETYPE");
          // A VALUETYPE of 9 marks an encrypted value. The row's OBJECTID finds the property entry
          // in cache 36 with a security check. That entry's Base64 key decrypts the value with
          // AES-128.
          if (9 == iType)
          {
            int propertyID = row.GetInt("OBJECTID");
            try
            {
              PTPropertyCacheEntry cacheEntry = (PTPropertyCacheEntry)Global.GetCache(36).FindOrCreateObjectCheckSecurity(propertyID, this.m_InternalSession);
              IXPCrypto provAES = XPCrypto.GetInstance(XPCryptoType.AES_128);
              byte[] key = XPBase64Coder.Decode(cacheEntry.GetEncryptionKey());  
              strValue = provAES.Decrypt(XPConvert.ToString(strValue), key);
            } catch (Exception e) {
              logger.Warn(e, "PTProfileManager.GetUserInfo: cannot decrypt property with ID " + propertyID);
              // A decryption failure is logged and the value becomes empty, so one bad property
              // does not fail the whole lookup.
              strValue = "";
            }
          }
        }
        String userInfoName = row.GetString("ATTRIBUTE");
        // Multi-valued attributes go through the internal add, so several rows can build up values
        // under one name; all others use the plain setting.
        if (row.GetInt("MULTIVALUED") == 1)
        {
          pUserInfo.InternalAddMVPropUserInfoSetting(userInfoName, strValue);
        } else {
          pUserInfo.AddUserInfoSetting(userInfoName, strValue);
        }
      }
      return pUserInfo;
    } catch (Exception exc) {
      String described = Global.DescribeFuncForError(exc, new Object[] { "PTProfileManager.GetUserInfo", "nUserID", new Integer(nUserID) });
      logger.Warn(exc, described);
      throw XPException.GetInstance(described, exc);
    }
  }
  
  /**
   * The array is indexed [column][row]. The assert checks for exactly two columns, which
   * SetUserInfoMap reads as property IDs and attribute names. An empty table gives two columns of
   * zero rows, so the assert holds and callers never get null.
   */
  public Object[][] GetUserInfoMap() {
    try {
      IOKDBCursor spCursor = m_InternalSession.CreateCursor(UsersPkgSQL.GetQuery("USER_INFO_MAP_QUERY"));
      IOKDBResultSet results = spCursor.Open(-1);
      Object[][] saData;
      if (!results.IsEmpty()) {
        saData = Global.InvertToPortalResultSet(results);
      } else {
        saData = new Object[2][0];
      }OpenCode.Assert(saData.length == 2);
      return saData;
    } catch (Exception exc) {
      String described = Global.DescribeFuncForError(exc, new Object[] { "PTProfileManager.GetUserInfoMap" });
      logger.Warn(exc, described);
      throw XPException.GetInstance(described, exc);
    }
  }
  
  /**
   * Uses the same two-query choice as SetupProfileCommunity. Returns null, after logging an error,
   * when the user is missing or hidden from the caller. Otherwise it returns the inverted result
   * array, and the assert checks that it holds exactly one row.
   */
  public Object GetUserName(int nUserID) {
    try {
      int nCurrentUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
      IOKDBCursor spCursor;
      if ((nCurrentUserID != nUserID) && (!PTUser.IsUserInGroupHierarchical(m_InternalSession, nCurrentUserID, 1))) {
        spCursor = m_InternalSession.CreateCursor(UsersPkgSQL.GetQuery("USER_NAME_QUERY"));
        spCursor.SetInt(0, nUserID);
        spCursor.SetInt(1, nCurrentUserID);
      }
      else {
        spCursor = m_InternalSession.CreateCursor(UsersPkgSQL.GetQuery("USER_NAME_ADMIN_QUERY"));
        spCursor.SetInt(0, nUserID);
      }
      IOKDBResultSet results = spCursor.Open(2);
      Object[][] saData = (Object[][])null;
      if (results.IsEmpty()) {
        logger.Error("PTProfileManager.GetUserName(), user id " + nUserID + " does not exist, or the current user does not have access.");
        return null;
      }
      saData = Global.InvertToPortalResultSet(results);
      OpenCode.Assert(saData[0].length == 1);
      return saData;
    } catch (Exception exc) {
      String described = Global.DescribeFuncForError(exc, new Object[] { "PTProfileManager.GetUserName", "nUserID", new Integer(nUserID) }); 
      logger.Warn(exc, described);
      throw XPException.GetInstance(described, exc);
    }
  }
  
  /**
   * The access level starts at 1 and stays there unless bRequestEdit is set. On an edit request it
   * becomes 7 if security is off. For the caller's own record it becomes 7 only with activity
   * right 40. For anyone else it is whatever CheckUserAccessToSingleObject returns.
   */
  public IPTObjectProperties GetUserProperties(int nUserID, boolean bRequestEdit) {
    try {
      int nCurrentUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
      int nAccessLevel = 1;
      PTUserManager pUserManager = new PTUserManager(m_InternalSession);
      if (bRequestEdit) {
        if (!m_bEnableSecurity)
          nAccessLevel = 7; 
        else if (nCurrentUserID == nUserID)
        {
          if (m_InternalSession.GetSessionInfo().CheckForActivityRight(40))
            nAccessLevel = 7;
        }
        else {
          nAccessLevel = pUserManager.CheckUserAccessToSingleObject(m_InternalSession, nUserID);
        }
      }
      // The user is opened to supply the name and description that the properties object needs.
      IPTUser pUser = (IPTUser)pUserManager.Open(nUserID, false);
      String strUsername = pUser.GetName();
      String strDescription = pUser.GetDescription();
      PTObjectProperties pObjectProperties = new PTObjectProperties(m_InternalSession, 1, nUserID, nAccessLevel, strUsername, strDescription);
      return pObjectProperties;
    } catch (Exception exc) {
      String described = Global.DescribeFuncForError(exc, new Object[] { "PTProfileManager.GetUserProperties", "nUserID", new Integer(nUserID), "bRequestEdit", new Boolean(bRequestEdit) });
      logger.Warn(exc, described);
      throw XPException.GetInstance(described, exc);
    }
  }
  
  /**
   * Allowed with activity right 38 or membership in group 1. The row count comes from column 0, so
   * column 0 holds property IDs and column 1 attribute names, indexed by row.
   */
  public void SetUserInfoMap(Object[][] vsaUserInfoMap) {
    try {
      if ((m_InternalSession.GetSessionInfo().CheckForActivityRight(38)) || (PTUser.IsUserInGroupHierarchical(m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1)))
      {
        Object[][] saMap = vsaUserInfoMap;
        if ((saMap == null) || (saMap.length == 0))
          throw ThrowException("PTProfileManager.SetUserInfoMap - passed null or empty User Info Map", -2147024809);
        int nRows = saMap[0].length;
        IOKDBTransaction vTransContext = null;
        try {
          vTransContext = m_InternalSession.BeginTrans();
          // The whole map is cleared first and then rebuilt in one batch in the same transaction.
          // A map with columns but no rows just leaves the table empty.
          IOKDBCommand spCommand1 = m_InternalSession.CreateCommand(UsersPkgSQL.GetQuery("CLEAR_USER_INFO_MAP"));
          spCommand1.Execute(vTransContext);
          if (nRows > 0) {
            IOKDBCommand spCommand = m_InternalSession.CreateTable(UsersPkgSQL.GetQuery("USER_INFO_MAP_INSERT"), vTransContext);
            for (int i = 0; i < nRows; i++) {
              int vPropertyID = XPConvert.ToInteger(saMap[0][i]);
              String vAttribute = XPConvert.ToString(saMap[1][i]);
              spCommand.SetInt(0, vPropertyID);
              spCommand.SetString(1, vAttribute);
              spCommand.AddBatch(vTransContext);
            }
            spCommand.ExecuteBatch(vTransContext);
          }
          m_InternalSession.CommitTrans(vTransContext);
        } catch (XPException xpe) {
          m_InternalSession.RollbackTrans(vTransContext);
          throw XPException.GetInstance(xpe);
        } catch (RuntimeException re) {
          m_InternalSession.RollbackTrans(vTransContext);
          throw re;
        }
      } else {
        throw ThrowException("PTProfileManager.SetUserInfoMap, current user does not have the activity right to edit the user info map and is not a member of the Administrators group", -2147024891);
      }
    }
    catch (Exception exc) {
      String described = Global.DescribeFuncForError(exc, new Object[] { "PTProfileManager.SetUserInfoMap", "vsaUserInfoMap", vsaUserInfoMap });
      logger.Warn(exc, described);
      throw XPException.GetInstance(described, exc);
    }
  }
  
  /**
   * "_ProfileUserID" is set before the lookup. If the user is missing or hidden from the caller,
   * CleanupProfileCommunity is called first so that ID does not outlive the failed setup.
   */
  public void SetupProfileCommunity(int nUserID)
  {
    try {
      IPTUserInfo spUserInfo = m_InternalSession.GetUserInfo();
      spUserInfo.AddUserInfoSetting("_ProfileUserID", nUserID);
      int nCurrentUserID = m_InternalSession.GetSessionInfo().GetCurrentUserID();
      IOKDBCursor spCursor;
      if ((nCurrentUserID != nUserID) && (!PTUser.IsUserInGroupHierarchical(m_InternalSession, nCurrentUserID, 1))) {
        spCursor = m_InternalSession.CreateCursor(UsersPkgSQL.GetQuery("USER_NAME_QUERY"));
        spCursor.SetInt(0, nUserID);
        spCursor.SetInt(1, nCurrentUserID);
      }
      else {
        spCursor = m_InternalSession.CreateCursor(UsersPkgSQL.GetQuery("USER_NAME_ADMIN_QUERY"));
        spCursor.SetInt(0, nUserID);
      }
      IOKDBResultSet results = spCursor.Open(2);
      if (results.IsEmpty()) {
        CleanupProfileCommunity();
        ThrowException("PTProfileManager.SetupProfileCommunity(), user id " + nUserID + " does not exist, or the current user does not have access to it.", -2147024891);
      }
      else {
        // More than one row for a single user ID is treated as an error rather than picking one.
        if (results.GetNumRows() > 1)
        {
          String strMsg = Global.ReplaceTokens("PTProfileManager::SetupProfileCommunity, found more than one user with id {0}. This is a serious error.", nUserID);
          throw ThrowException(strMsg, -2147467259);
        }
        // Columns 0 to 4 of the row fill, in order, the user name, description, unique name, auth
        // name and login name settings.
        IOKDBRow spRow = results.GetRow(0);
        String vValue = spRow.GetString(0);
        spUserInfo.AddUserInfoSetting("_ProfileUserName", vValue);
        vValue = spRow.GetString(1);
        spUserInfo.AddUserInfoSetting("_ProfileDescription", vValue);
        vValue = spRow.GetString(2);
        spUserInfo.AddUserInfoSetting("_ProfileUniqueName", vValue);
        vValue = spRow.GetString(3);
        spUserInfo.AddUserInfoSetting("_ProfileAuthName", vValue);
        vValue = spRow.GetString(4);
        spUserInfo.AddUserInfoSetting("_ProfileLoginName", vValue);
      }
    }
    catch (Exception exc) {
      String described = Global.DescribeFuncForError(exc, new Object[] { "PTProfileManager.SetupProfileCommunity", "nUserID", new Integer(nUserID) });
      logger.Warn(exc, described);
      throw XPException.GetInstance(described, exc);
    }
  }
  
  /**
   * Passing false lets GetUserProperties grant level 7 on any edit request without checking
   * rights.
   */
  public void SetEnableSecurity(boolean bSecurity)
  {
    m_bEnableSecurity = bSecurity;
  }
}
