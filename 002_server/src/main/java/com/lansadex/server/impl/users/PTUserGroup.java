/*
 * Represents a portal user group and keeps its data in step with the database. The group's own
 * fields (authentication source, sync group name, unique and mapping auth names, dynamic
 * membership filter) travel through Serialize and the migration Export/Import pair. User links,
 * child and parent group links and activity rights are written directly with SQL fetched by key
 * from UsersPkgSQL. Public instance methods check the session, lock state and the caller's access
 * or activity rights, then delegate to static Internal* helpers that take an explicit session and
 * an optional transaction, so other server code can call them too. Dynamic membership is
 * recomputed in one transaction, under an object lock, through temporary link rows keyed by the
 * group ID and filled from the parsed filter rule.
 */
package com.lansadex.server.impl.users;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBStoredProcedureCommand;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.exceptions.OKSQLException;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTFilter;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTPersist;
import com.lansadex.server.IPTPropertyFilterClauses;
import com.lansadex.server.IPTPropertyFilterItem;
import com.lansadex.server.IPTPropertyFilterStatement;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTUserGroup;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.admin.PTActivitySecurityManager;
import com.lansadex.server.impl.admin.PTAuditManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.core.PropInfo;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;
import com.lansadex.server.impl.properties.PTObjectProperties;

public final class PTUserGroup
  extends PTBaseObject
  implements IPTUserGroup
{
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.User, PTUserGroup.class);
  
  /**
   * Column map for the activity-rights queries. Each PropInfo pairs a property ID with the SQL
   * column it selects. The map goes to ParsePropertyPropIDMask together with the caller's mask,
   * which builds both the column list and the list of property IDs for the result. The query
   * methods always OR in ID 1 (OBJECTID).
   */
  private static final PropInfo[] g_arGroupActivityPropInfo = { new PropInfo(1, "OBJECTID"), new PropInfo(16, "NAME"), new PropInfo(32, "DESCRIPTION"), new PropInfo(65536, "URI") };
  public static final int MEMBER_OF_PROP_ID = -1;
  /**
   * Authentication source of the group. The constructor sets 1, and IsGroupRemote treats any value
   * above 1 as remote. A remote group refuses dynamic-membership operations, and membership edits
   * also clear its group signature.
   */
  private int m_nAuthSourceID;
  /**
   * Saved as SYNCHGROUPNAME in both the property bag and the migration element.
   */
  private String m_strAuthGroup;
  /**
   * Saved as MAPPINGAUTHNAME. When it is empty, Serialize (on store, for a null or empty value)
   * and Export (for an empty value) copy the group name into it before writing.
   */
  private String m_strMappingAuthName;
  private String m_strUniqueAuthName;
  /**
   * Dynamic membership filter; null means the group has no rule. Set by SetDynamicMembershipRule,
   * by Serialize on load and by Import. Serialize writes no DYNAMIC_MEMBERSHIP_RULE bag while it
   * is null.
   */
  private IPTFilter m_filterDynamicMembershipRules;
  
  /**
   * A new group starts local (auth source 1) with empty auth strings and no dynamic rule. The
   * placeholder name is what Serialize copies into the mapping name if nothing else is set before
   * the group is stored.
   */
  public PTUserGroup(IInternalManagedObjectServerContext sc, InternalSession internalSession)
  {
    super(sc, internalSession);
    
    SetName("New User Group");
    
    m_nAuthSourceID = 1;
    m_strAuthGroup = "";
    m_strMappingAuthName = "";
    m_strUniqueAuthName = "";
    m_filterDynamicMembershipRules = null;
  }
  
  /**
   * Lets the base class handle its own properties first, then writes or reads this group's fields;
   * bStoring selects the direction. The dynamic rule is nested as a separate bag. On store the
   * rule is copied through the filter's XML. On load, a missing bag resets the rule to null rather
   * than keeping the current one.
   */
  public void Serialize(IXPPropertyBag spBag, boolean bStoring)
  {
    super.Serialize(spBag, bStoring);
    
    // The default is applied before the save, so a group named Sales with no mapping name is both
    // saved and kept in memory with mapping name Sales.
    if ((bStoring) && ((m_strMappingAuthName == null) || (m_strMappingAuthName.length() == 0))) {
      m_strMappingAuthName = GetName();
    }
    if (bStoring)
    {
      PXINT_SAVE(spBag, "AUTHSOURCEID", m_nAuthSourceID);
      PXSTRING_SAVE(spBag, "SYNCHGROUPNAME", m_strAuthGroup);
      PXSTRING_SAVE(spBag, "AUTHUNIQUENAME", m_strUniqueAuthName);
      PXSTRING_SAVE(spBag, "MAPPINGAUTHNAME", m_strMappingAuthName);
    }
    else
    {
      // Each load passes the current value as the default, so a bag that lacks a key leaves that
      // field unchanged. The constructor's values survive in that case.
      m_nAuthSourceID = PXINT_LOAD(spBag, "AUTHSOURCEID", m_nAuthSourceID);
      m_strAuthGroup = PXSTRING_LOAD(spBag, "SYNCHGROUPNAME", m_strAuthGroup);
      m_strUniqueAuthName = PXSTRING_LOAD(spBag, "AUTHUNIQUENAME", m_strUniqueAuthName);
      m_strMappingAuthName = PXSTRING_LOAD(spBag, "MAPPINGAUTHNAME", m_strMappingAuthName);
    }
    if (!bStoring)
    {
      IXPPropertyBag pbagFilter = PXPROPERTYBAG_LOAD(spBag, "DYNAMIC_MEMBERSHIP_RULE", null);
      if (null == pbagFilter)
      {
        m_filterDynamicMembershipRules = null;
      }
      else
      {
        // A fresh filter is created and filled from the nested bag instead of reusing the old
        // object, so loading replaces the rule as a whole.
        m_filterDynamicMembershipRules = PortalObjectsFactory.CreateSearchFilter();
        ((IPTPersist)m_filterDynamicMembershipRules).Load(pbagFilter);
      }
    }
    else if (m_filterDynamicMembershipRules != null)
    {
      IXPPropertyBag pbagFilter = PortalObjectsFactory.CreatePropertyBag();
      // The filter is saved as XML and parsed into a new bag, which gives a separate copy to nest
      // under DYNAMIC_MEMBERSHIP_RULE. A null rule writes nothing, so loading that bag later gives
      // null again.
      pbagFilter.LoadFromXML(((IPTPersist)m_filterDynamicMembershipRules).SaveToXML(0));
      PXPROPERTYBAG_SAVE(spBag, "DYNAMIC_MEMBERSHIP_RULE", pbagFilter);
    }
  }
  
  /**
   * All public methods follow the same error pattern. Any exception is described with the method
   * name and its arguments by Global.DescribeFuncForError, logged as a warning, and rethrown
   * wrapped in an XPException.
   */
  public int GetAuthenticationSourceID()
  {
    try
    {
      return m_nAuthSourceID;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.GetAuthenticationSourceID" });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Marks the object dirty so the new source is saved on the next store. Unlike the other auth
   * setters, it has no built-in-group check. Setting a value above 1 makes the group remote for
   * IsGroupRemote.
   */
  public void SetAuthenticationSourceID(int nAuthSource)
  {
    try
    {
      m_nAuthSourceID = nAuthSource;
      
      SetDirty(true);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.SetAuthenticationSourceID", "nAuthSource", new Integer(nAuthSource) });
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public String GetAuthenticationGroup()
  {
    try
    {
      return m_strAuthGroup;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.GetAuthenticationGroup" });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Group IDs 1 to 99 count as built-in here, and their sync group name cannot change. The ID
   * check runs only when a server context is available; without one, any value is accepted and the
   * object is marked dirty.
   */
  public void SetAuthenticationGroup(String strAuthGroup)
  {
    try
    {
      if (null != GetServerContext())
      {
        int nGroupID = GetObjectID();
        if ((nGroupID >= 1) && (nGroupID <= 99))
        {
          ThrowException("PTUserGroup.SetAuthenticationGroup(): Cannot modify built-in group.", -2147024891);
        }
      }
      m_strAuthGroup = strAuthGroup;
      
      SetDirty(true);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.SetAuthenticationGroup", "strAuthGroup", strAuthGroup });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Adds each listed user to this group as a static member, one database call per user, with no
   * transaction passed. The group's lock state must not be 2 (the message says the group must be
   * stored first), and the caller's access level must be 7 or higher.
   */
  public void AddUsers(int[] arUserIDs)
  {
    try
    {
      CheckSessionAvailable();
      InternalSession spIS = GetInternalSession();
      
      IPTServerContext spSC = this;
      if (2 == spSC.GetLockState())
      {
        ThrowException("PTUserGroup.AddUsers(): Cannot modify users list until user group is stored.", -2147024891);
      }
      if (spSC.GetAccessLevel() < 7)
      {
        ThrowException("PTUserGroup.AddUsers(): Current user does not have permission to add users.", -2147024891);
      }
      int nGroupID = spSC.GetObjectID();
      boolean bShouldAudit = PTAuditManager.ShouldAuditMessageOfType(spIS, 4);
      for (int i = 0; i < arUserIDs.length; i++)
      {
        // The five-argument InternalAddUser is used with the intrinsic bypass off, so groups 51 to
        // 99 are refused. It records a static membership and updates last-modified and clears the
        // signature for each user. RemoveUsers instead does both once, after its loop.
        InternalAddUser(spIS, arUserIDs[i], nGroupID, null, false);
        // The audit flag for message type 4 is read once before the loop. Entries are written only
        // for positive group IDs; each one looks up the user's name by ID.
        if ((nGroupID > 0) && (bShouldAudit))
        {
          String strUserName = PTUser.GetUserNameFromUserID(spIS, arUserIDs[i]);
          String strMsg = Global.ReplaceTokens("User '{0}' is being added to group '{1}.'", strUserName, GetName());
          spIS.AuditMsg(2, nGroupID, GetName(), 4, strMsg);
        }
      }
      // Remote groups get one more signature clear for the group after all users are added.
      if (IsGroupRemote()) {
        ClearGroupSignature(GetInternalSession(), nGroupID, null);
      }
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.AddUsers", "arUserIDs", arUserIDs });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public void AddUsers(int nUserID)
  {
    try
    {
      int[] iaUsers = { nUserID };
      
      AddUsers(iaUsers);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.AddUsers", "nUserID", new Integer(nUserID) });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Mirrors AddUsers with the same lock and access checks. Audit messages are written before each
   * removal, and the per-user helper is told to leave last-modified and the signature alone. Both
   * are then handled once for the group after the loop.
   */
  public void RemoveUsers(int[] arUserIDs)
  {
    try
    {
      CheckSessionAvailable();
      InternalSession spIS = GetInternalSession();
      
      IPTServerContext spSC = this;
      if (2 == spSC.GetLockState())
      {
        ThrowException("PTUserGroup.RemoveUsers(): Cannot modify users list until user group is stored.", -2147024891);
      }
      if (spSC.GetAccessLevel() < 7)
      {
        ThrowException("PTUserGroup.RemoveUsers(): Current user does not have permission to remove users.", -2147024891);
      }
      int nGroupID = spSC.GetObjectID();
      boolean bShouldAudit = PTAuditManager.ShouldAuditMessageOfType(spIS, 4);
      for (int i = 0; i < arUserIDs.length; i++)
      {
        if (bShouldAudit)
        {
          String strUserName = PTUser.GetUserNameFromUserID(spIS, arUserIDs[i]);
          String strMsg = Global.ReplaceTokens("User '{0}' is being removed from group '{1}'.", strUserName, GetName());
          
          spIS.AuditMsg(2, nGroupID, GetName(), 4, strMsg);
        }
        // With the intrinsic bypass off, the helper keeps intrinsic groups 51 to 99 and the
        // pairing of user 1 with group 1 protected, as its messages state.
        InternalRemoveUser(spIS, arUserIDs[i], nGroupID, null, false, false, false);
      }
      UpdateLastModified(nGroupID, spIS, null);
      if (IsGroupRemote()) {
        ClearGroupSignature(GetInternalSession(), nGroupID, null);
      }
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.RemoveUsers", "arUserIDs", arUserIDs });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public void RemoveUsers(int nUserID)
  {
    try
    {
      int[] iaUsers = { nUserID };
      
      RemoveUsers(iaUsers);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.RemoveUsers", "nUserID", new Integer(nUserID) });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Asks the six-argument InternalRemoveAllUsers for static memberships only, with the intrinsic
   * bypass off, so user 1 keeps its link to group 1. Signature clearing and the last-modified
   * update are requested.
   */
  public void RemoveAllUsers()
  {
    try
    {
      CheckSessionAvailable();
      InternalSession spIS = GetInternalSession();
      
      IPTServerContext spSC = this;
      if (2 == spSC.GetLockState())
      {
        ThrowException("PTUserGroup.RemoveAllUsers(): Cannot modify users list until user group is stored.", -2147024891);
      }
      if (spSC.GetAccessLevel() < 7)
      {
        ThrowException("PTUserGroup.RemoveAllUsers(): User does not have permission to remove users.", -2147024891);
      }
      int nGroupID = spSC.GetObjectID();
      
      InternalRemoveAllUsers(spIS, nGroupID, null, false, true, true);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.RemoveAllUsers" });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Static members only (dynamic false, static true), with no row limit.
   */
  public IPTQueryResult QueryUsers()
  {
    try
    {
      return QueryUsers(false, true);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.QueryUsers" });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public String GetMappingAuthName()
  {
    try
    {
      return m_strMappingAuthName;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.GetMappingAuthName" });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Same built-in rule as SetAuthenticationGroup: IDs 1 to 99 are checked only when a server
   * context exists.
   */
  public void SetMappingAuthName(String strMappingAuthName)
  {
    try
    {
      if (null != GetServerContext())
      {
        int nGroupID = GetObjectID();
        if ((nGroupID >= 1) && (nGroupID <= 99))
        {
          ThrowException("PTUserGroup.SetMappingAuthName(): Cannot modify built-in group.", -2147024891);
        }
      }
      m_strMappingAuthName = strMappingAuthName;
      
      SetDirty(true);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.SetMappingAuthName", "strMappingAuthName", strMappingAuthName });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public String GetUniqueAuthName()
  {
    try
    {
      return m_strUniqueAuthName;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.GetUniqueAuthName" });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Same built-in rule as SetAuthenticationGroup: IDs 1 to 99 are checked only when a server
   * context exists.
   */
  public void SetUniqueAuthName(String strUniqueAuthName)
  {
    try
    {
      if (null != GetServerContext())
      {
        int nGroupID = GetObjectID();
        if ((nGroupID >= 1) && (nGroupID <= 99))
        {
          ThrowException("PTUserGroup.SetUniqueAuthName(): Cannot modify built-in group.", -2147024891);
        }
      }
      m_strUniqueAuthName = strUniqueAuthName;
      
      SetDirty(true);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.SetUniqueAuthName", "strUniqueAuthName", strUniqueAuthName });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Links each ID as a direct child of this group after the usual lock-state and access-level
   * checks. Each link goes through InternalAddGroup, which refuses links that would make the
   * hierarchy circular. It returns false instead of throwing when its stored procedure raises an
   * SQL error.
   */
  public void AddChildGroups(int[] arGroupIDs)
  {
    try
    {
      CheckSessionAvailable();
      InternalSession spIS = GetInternalSession();
      
      IPTServerContext spSC = this;
      if (2 == spSC.GetLockState()) {
        ThrowException("Cannot modify groups list until user group is stored.", -2147024891);
      }
      if (spSC.GetAccessLevel() < 7) {
        ThrowException("User does not have permission to add child groups to this group.", -2147024891);
      }
      int nParentGroupID = spSC.GetObjectID();
      boolean bShouldAudit = PTAuditManager.ShouldAuditMessageOfType(spIS, 4);
      for (int i = 0; i < arGroupIDs.length; i++)
      {
        // Per-child last-modified and signature handling is turned off; the parent's timestamp is
        // updated once after the loop, and remote parents also get one signature clear.
        InternalAddGroup(spIS, arGroupIDs[i], nParentGroupID, null, false, false, false);
        if ((nParentGroupID > 0) && (bShouldAudit))
        {
          // The child's name is read from the database by ID, and an unknown ID gives an empty
          // string in the audit message.
          String strChildGroupName = GetGroupNameFromGroupID(spIS, arGroupIDs[i]);
          String strMsg = Global.ReplaceTokens("Group '{0}' is being added to group '{1}'.", strChildGroupName, GetName());
          
          spIS.AuditMsg(2, nParentGroupID, GetName(), 4, strMsg);
        }
      }
      UpdateLastModified(nParentGroupID, spIS, null);
      if (IsGroupRemote()) {
        ClearGroupSignature(GetInternalSession(), nParentGroupID, null);
      }
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.AddChildGroups", "arGroupIDs", arGroupIDs });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Wraps the single ID in a one-element array and reuses the array overload, so all checks and
   * auditing apply.
   */
  public void AddChildGroups(int nChildGroupID)
  {
    try
    {
      int[] iaChildGroups = { nChildGroupID };
      
      AddChildGroups(iaChildGroups);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.AddChildGroups", "nChildGroupID", new Integer(nChildGroupID) });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Wraps the single ID in a one-element array and reuses the array overload.
   */
  public void RemoveChildGroups(int nChildGroupID)
  {
    try
    {
      int[] iaChildGroups = { nChildGroupID };
      
      RemoveChildGroups(iaChildGroups);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.RemoveChildGroups", "nChildGroupID", new Integer(nChildGroupID) });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Removes the link between this group and each listed child after the lock-state and
   * access-level checks. The audit message is written before each removal, and the parent's
   * timestamp and signature are handled once after the loop.
   */
  public void RemoveChildGroups(int[] arGroupIDs)
  {
    try
    {
      CheckSessionAvailable();
      InternalSession spIS = GetInternalSession();
      
      IPTServerContext spSC = this;
      if (2 == spSC.GetLockState())
      {
        ThrowException("PTUserGroup.RemoveChildGroups(): Cannot modify child groups list until user group is stored.", -2147024891);
      }
      if (spSC.GetAccessLevel() < 7)
      {
        ThrowException("PTUserGroup.RemoveChildGroups(): User does not have permission to remove users.", -2147024891);
      }
      int nParentGroupID = spSC.GetObjectID();
      boolean bShouldAudit = PTAuditManager.ShouldAuditMessageOfType(spIS, 4);
      for (int i = 0; i < arGroupIDs.length; i++)
      {
        if (bShouldAudit)
        {
          String strChildGroupName = GetGroupNameFromGroupID(spIS, arGroupIDs[i]);
          String strMsg = Global.ReplaceTokens("Child group '{0}' is being removed from parent group '{1}'", strChildGroupName, GetName());
          
          spIS.AuditMsg(2, nParentGroupID, GetName(), 4, strMsg);
        }
        // Intrinsic parents 51 to 99 are refused because the bypass is off. SQL errors from the
        // delete procedure propagate and stop the loop, and the exception wrapper then reports
        // them.
        InternalRemoveGroup(spIS, arGroupIDs[i], nParentGroupID, null, false, false, false);
      }
      UpdateLastModified(nParentGroupID, spIS, null);
      if (IsGroupRemote()) {
        ClearGroupSignature(GetInternalSession(), nParentGroupID, null);
      }
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.RemoveChildGroups", "arGroupIDs", arGroupIDs });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Unlike QueryDirectChildGroups, there is no lock-state check here; the query runs for whatever
   * object ID the group has.
   */
  public IPTQueryResult QueryDirectParentGroups()
  {
    try
    {
      CheckSessionAvailable();
      
      int nGroupID = GetServerContext().GetObjectID();
      InternalSession spIS = GetInternalSession();
      IPTQueryResult spQR = InternalQueryDirectParentGroups(spIS, nGroupID, null);
      return spQR;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.QueryDirectParentGroups" });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Runs the flattened parent query, as opposed to the direct one, with no row limit (-1). It
   * returns columns keyed by property IDs 1, 16 and 8, and the third column is localized in place
   * before wrapping.
   */
  public IPTQueryResult QueryFlattenedParentGroups()
  {
    try
    {
      CheckSessionAvailable();
      
      int nGroupID = GetServerContext().GetObjectID();
      InternalSession spIS = GetInternalSession();
      String strSQL = UsersPkgSQL.GetQuery("SELECT_FLATTENED_PARENT_GROUPS_FOR_GROUP");
      IOKDBCursor dbCursor = spIS.CreateCursor(strSQL);
      dbCursor.SetInt(0, nGroupID);
      IOKDBResultSet dbResults = dbCursor.Open(-1);
      Object[][] portalResults = Global.InvertToPortalResultSet(dbResults);
      
      int[] arPropIDs = { 1, 16, 8 };
      PTLocalizedStrings.LocalizeColumnInArray(portalResults, 2, 0, 2, 1, spIS);
      IPTQueryResult spQR = new PTQueryResult(arPropIDs, portalResults);
      return spQR;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.QueryFlattenedParentGroups" });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Refuses lock state 2 before querying, because the child list is keyed by the stored object ID.
   * The returned columns are the four set by InternalQueryDirectChildGroups.
   */
  public IPTQueryResult QueryDirectChildGroups()
  {
    try
    {
      CheckSessionAvailable();
      
      IPTServerContext spSC = this;
      int nGroupID = spSC.GetObjectID();
      if (2 == spSC.GetLockState())
      {
        ThrowException("PTUserGroups.QueryDirectChildGroups(): Cannot query sub-groups list until user group is stored.", -2147024891);
      }
      InternalSession spInternalSession = GetInternalSession();
      IPTQueryResult spQR = InternalQueryDirectChildGroups(spInternalSession, nGroupID, null);
      
      return spQR;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.QueryDirectChildGroups" });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * The caller needs activity right 34 to delegate at all, and must also hold each right being
   * granted. Rights the caller lacks are logged at info level and skipped; they do not fail the
   * call. All grants share one transaction that is rolled back on any throwable, and the session's
   * activity-rights cache is cleared after the commit.
   */
  public void GrantActivityRights(Object[] saActivityIDs)
  {
    try
    {
      CheckSessionAvailable();
      InternalSession spIS = GetInternalSession();
      
      IPTServerContext spSC = this;
      if (!spIS.GetSessionInfo().CheckForActivityRight(34))
      {
        ThrowException("Error in PTUserGroup::GrantActivityRights. User does not have the right to delegate rights to groups.", -2147024891);
      }
      int nGroupID = spSC.GetObjectID();
      
      IOKDBTransaction vTransContext = null;
      try
      {
        vTransContext = spIS.BeginTrans();
        for (int i = 0; i < saActivityIDs.length; i++)
        {
          Object vActivityID = saActivityIDs[i];
          // IDs arrive as Objects and are converted with XPConvert.ToInteger both for the check
          // and for the grant. For example, {12, 40} grants 12 and 40 if the caller holds both, or
          // only 40 if the caller lacks 12.
          if (!spIS.GetSessionInfo().CheckForActivityRight(XPConvert.ToInteger(vActivityID)))
          {
            logger.Info("In PTUserGroup::GrantActivityRights. User does not have right with ID {0} and cannot delegate right to groups.", vActivityID);
          }
          else
          {
            PTActivitySecurityManager.InternalGrantActivityRight(XPConvert.ToInteger(vActivityID), nGroupID, spIS, vTransContext);
          }
        }
      }
      catch (Throwable e)
      {
        spIS.RollbackTrans(vTransContext);
        throw XPException.GetInstance(e);
      }
      spIS.CommitTrans(vTransContext);
      
      spIS.GetSessionInfo().ClearCurrentActivityRightsCache();
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.GrantActivityRights", "saActivityIDs", saActivityIDs });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Follows the same pattern as GrantActivityRights: right 34 is needed, rights the caller lacks
   * are skipped with an info log, there is one transaction, and the cache is cleared after commit.
   * Group 1 is refused outright, so its rights cannot be revoked this way.
   */
  public void RevokeActivityRights(Object[] saActivityIDs)
  {
    try
    {
      CheckSessionAvailable();
      InternalSession spIS = GetInternalSession();
      
      IPTServerContext spSC = this;
      if (!spIS.GetSessionInfo().CheckForActivityRight(34)) {
        ThrowException("PTUserGroup.RevokeActivityRights(): User does not have the right to revoke rights from groups.", -2147024891);
      }
      int nGroupID = spSC.GetObjectID();
      if (1 == nGroupID) {
        ThrowException("PTUserGroup.RevokeActivityRights(): Cannot revoke an activity right from intrinsic admin group.", -2147024891);
      }
      IOKDBTransaction vTransContext = null;
      try
      {
        vTransContext = spIS.BeginTrans();
        for (int i = 0; i < saActivityIDs.length; i++)
        {
          Object vActivityID = saActivityIDs[i];
          if (!spIS.GetSessionInfo().CheckForActivityRight(XPConvert.ToInteger(vActivityID)))
          {
            logger.Info("In PTUserGroup::RevokeActivityRights. User does not have right with ID {0} and cannot revoke right from groups.", vActivityID);
          }
          else
          {
            PTActivitySecurityManager.InternalRevokeActivityRight(XPConvert.ToInteger(vActivityID), nGroupID, spIS, vTransContext);
          }
        }
      }
      catch (Throwable e)
      {
        spIS.RollbackTrans(vTransContext);
        throw XPException.GetInstance(e);
      }
      spIS.CommitTrans(vTransContext);
      
      spIS.GetSessionInfo().ClearCurrentActivityRightsCache();
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.RevokeActivityRights", "saActivityIDs", saActivityIDs });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Pages through the rights granted directly to this group. The property mask must be non-zero
   * and nSkipRows non-negative; nMaxRows follows the rule below. The selected columns come from
   * g_arGroupActivityPropInfo.
   */
  public IPTQueryResult QueryActivityRights(int nPropIDMask, int nSkipRows, int nMaxRows)
  {
    try
    {
      if (0 == nPropIDMask) {
        ThrowException("PTUserGroup.QueryActivityRights(): Invalid properties list requested. (PT_PROPID_ALL gets everything)", -2147024809);
      }
      if (nSkipRows < 0) {
        ThrowException("PTUserGroup.QueryActivityRights(): Invalid nSkipRows passed in, must be greater than or equal to 0.", -2147024809);
      }
      // Row limit rule: -1 means all rows, and any positive number caps the result. 0 and anything
      // below -1 are rejected. For example, (mask 16, skip 10, max 5) passes, while max 0 fails.
      if ((nMaxRows < -1) || (0 == nMaxRows)) {
        ThrowException("PTUserGroup.QueryActivityRights(): Invalid nMaxRows passed in.  Pass -1 for all rows, or specify a number greater than 0 to return that number of rows.", -2147024809);
      }
      CheckSessionAvailable();
      InternalSession spIS = GetInternalSession();
      
      IPTServerContext spSC = GetServerContext();
      int nGroupID = spSC.GetObjectID();
      
      XPArrayList arPropIDs = new XPArrayList();
      
      // OR-ing in 1 forces the OBJECTID column into every result, so a mask of 16 becomes 17 and
      // the rows always carry the right's ID.
      nPropIDMask |= 0x1;
      
      int nNumPropInfo = g_arGroupActivityPropInfo.length;
      String strSQLColumns = Global.ParsePropertyPropIDMask(nPropIDMask, g_arGroupActivityPropInfo, nNumPropInfo, arPropIDs);
      
      String[] objects = { strSQLColumns };
      // The generated column list is substituted into the SQL template as text; only the group ID
      // is bound.
      String strSQL = UsersPkgSQL.GetQuery("QUERY_ACTIVITY_RIGHTS_FOR_GROUP", objects);
      IOKDBCursor spCursor = spIS.CreateCursor(strSQL);
      spCursor.SetInt(0, nGroupID);
      IOKDBResultSet results = spCursor.Open(nMaxRows, nSkipRows);
      return new PTQueryResult(Global.ConvertToIntArray(arPropIDs), Global.InvertToPortalResultSet(results));
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.QueryActivityRights", "nPropIDMask", new Integer(nPropIDMask), "nSkipRows", new Integer(nSkipRows), "nMaxRows", new Integer(nMaxRows) });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * -1 has every bit set, so all four PropInfo columns are requested, with no rows skipped and no
   * row limit. Export relies on this for the right IDs.
   */
  public IPTQueryResult QueryAllActivityRights()
  {
    try
    {
      return QueryActivityRights(-1, 0, -1);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.QueryAllActivityRights" });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Same validation and column handling as QueryActivityRights, but with the inherited-rights
   * template. That template binds the group ID in two positions.
   */
  public IPTQueryResult QueryInheritedActivityRights(int nPropIDMask, int nSkipRows, int nMaxRows)
  {
    try
    {
      if (0 == nPropIDMask) {
        ThrowException("PTUserGroup.QueryInheritedActivityRights(): Invalid properties list requested. (PT_PROPID_ALL gets everything)", -2147024809);
      }
      if (nSkipRows < 0) {
        ThrowException("PTUserGroup.QueryInheritedActivityRights(): Invalid nSkipRows passed in, must be greater than or equal to 0.", -2147024809);
      }
      if ((nMaxRows < -1) || (0 == nMaxRows)) {
        ThrowException("PTUserGroup.QueryInheritedActivityRights(): Invalid nMaxRows passed in.  Pass -1 for all rows, or specify a number greater than 0 to return that number of rows.", -2147024809);
      }
      CheckSessionAvailable();
      InternalSession spIS = GetInternalSession();
      
      IPTServerContext spSC = GetServerContext();
      int nGroupID = spSC.GetObjectID();
      
      XPArrayList arPropIDs = new XPArrayList();
      
      nPropIDMask |= 0x1;
      
      int nNumPropInfo = g_arGroupActivityPropInfo.length;
      String strSQLColumns = Global.ParsePropertyPropIDMask(nPropIDMask, g_arGroupActivityPropInfo, nNumPropInfo, arPropIDs);
      
      String[] objects = { strSQLColumns };
      String strSQL = UsersPkgSQL.GetQuery("QUERY_INHERITED_ACTIVITY_RIGHTS_FOR_GROUP", objects);
      IOKDBCursor spCursor = spIS.CreateCursor(strSQL);
      spCursor.SetInt(0, nGroupID);
      spCursor.SetInt(1, nGroupID);
      IOKDBResultSet results = spCursor.Open(nMaxRows, nSkipRows);
      return new PTQueryResult(Global.ConvertToIntArray(arPropIDs), Global.InvertToPortalResultSet(results));
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.QueryInheritedActivityRights", "nPropIDMask", new Integer(nPropIDMask), "nSkipRows", new Integer(nSkipRows), "nMaxRows", new Integer(nMaxRows) });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public IPTQueryResult QueryAllInheritedActivityRights()
  {
    try
    {
      return QueryInheritedActivityRights(-1, 0, -1);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.QueryAllInheritedActivityRights" });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Reads the TALLY column of the first row returned by the count query, after the same lock-state
   * refusal as QueryDirectChildGroups.
   */
  public int QueryDirectChildGroupsCount()
  {
    try
    {
      CheckSessionAvailable();
      
      IPTServerContext spSC = this;
      int nGroupID = spSC.GetObjectID();
      if (2 == spSC.GetLockState()) {
        ThrowException("PTUserGroup.QueryDirectChildGroupsCount(): Cannot query sub-groups list until user group is stored.", -2147024891);
      }
      InternalSession spInternalSession = GetInternalSession();
      String strSQL = UsersPkgSQL.GetQuery("SELECT_DIRECT_CHILD_GROUPS_COUNT");
      IOKDBCursor spCursor = spInternalSession.CreateCursor(strSQL);
      spCursor.SetInt(0, nGroupID);
      IOKDBResultSet results = spCursor.Open(1);
      return results.GetRow(0).GetInt("TALLY");
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.QueryDirectChildGroupsCount" });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Counts static members only (dynamic false, static true).
   */
  public int QueryUsersCount()
  {
    try
    {
      return QueryUsersCount(false, true);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.QueryUsersCount" });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Builds a migration element under the object's synchronize lock. The basic object data comes
   * first, then a PTUSERGROUP complex element holding the auth fields, the optional rule, and
   * reference arrays for direct children, direct parents, static users and activity rights. Each
   * array is written only when it has rows.
   */
  public IPTMigrationElement Export(IXPPropertyBag pMigrationConfigBag)
  {
    try
    {
      synchronized (GetSynchronizeLock())
      {
        IPTMigrationElement spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());
        boolean bStoring = true;
        
        ExportBasic(spME, pMigrationConfigBag);
        
        spME.BeginComplexElement("PTUSERGROUP", bStoring);
        // Writes the group name into the field itself, as Serialize does, but without marking the
        // object dirty.
        if (m_strMappingAuthName.length() == 0) {
          m_strMappingAuthName = GetName();
        }
        // The auth source is written as a MigrationReference rather than the plain integer
        // Serialize uses. Import reads it back with PXOBJECTREFERENCE_LOAD and keeps only its
        // object ID.
        MigrationReference mrAuthSource = new MigrationReference(1, 3, m_nAuthSourceID);
        
        MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "AUTHSOURCEID", mrAuthSource);
        MigrationHelpers.PXSTRING_SAVE(spME, "SYNCHGROUPNAME", m_strAuthGroup);
        MigrationHelpers.PXSTRING_SAVE(spME, "AUTHUNIQUENAME", m_strUniqueAuthName);
        MigrationHelpers.PXSTRING_SAVE(spME, "MAPPINGAUTHNAME", m_strMappingAuthName);
        // Only the filter's property-filter item is exported, under PROPFILTER. A rule without one
        // is left out, and Import then keeps whatever rule the object already has.
        if ((m_filterDynamicMembershipRules != null) && (m_filterDynamicMembershipRules.GetPropertyFilter() != null))
        {
          IPTPropertyFilterItem pFilterItem = m_filterDynamicMembershipRules.GetPropertyFilter();
          pFilterItem.Export(spME, "PROPFILTER");
        }
        // An empty list is never written. An absent element tells Import to leave that
        // relationship untouched. Child references use class ID 2, the value GetClassID returns
        // for this type.
        IPTQueryResult spQRChildGroups = QueryDirectChildGroups();
        int nChildGroupsCount = spQRChildGroups.RowCount();
        if (nChildGroupsCount > 0)
        {
          MigrationReference[] arChildGroups = new MigrationReference[nChildGroupsCount];
          for (int i = 0; i < nChildGroupsCount; i++)
          {
            int nDependencyType = 5;
            
            arChildGroups[i] = new MigrationReference();
            arChildGroups[i].SetDependencyType(nDependencyType);
            arChildGroups[i].SetClassID(2);
            arChildGroups[i].SetObjectID(spQRChildGroups.ItemAsInt(i, 1));
          }
          MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "CHILDGROUPS", arChildGroups);
        }
        // Parent references use dependency type 69, while the child, user and right lists use 5;
        // the values are passed through as given.
        IPTQueryResult spQRParentGroups = QueryDirectParentGroups();
        int nParentGroupsCount = spQRParentGroups.RowCount();
        if (nParentGroupsCount > 0)
        {
          MigrationReference[] arParentGroups = new MigrationReference[nParentGroupsCount];
          for (int i = 0; i < nParentGroupsCount; i++)
          {
            int nDependencyType = 69;
            
            arParentGroups[i] = new MigrationReference();
            arParentGroups[i].SetDependencyType(nDependencyType);
            arParentGroups[i].SetClassID(2);
            arParentGroups[i].SetObjectID(spQRParentGroups.ItemAsInt(i, 1));
          }
          MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "PARENTGROUPS", arParentGroups);
        }
        // QueryUsers() excludes dynamic members, so only static memberships are exported.
        IPTQueryResult spQRUsers = QueryUsers();
        int nUsersCount = spQRUsers.RowCount();
        if (nUsersCount > 0)
        {
          MigrationReference[] arUsers = new MigrationReference[nUsersCount];
          for (int i = 0; i < nUsersCount; i++)
          {
            int nDependencyType = 5;
            
            arUsers[i] = new MigrationReference();
            arUsers[i].SetDependencyType(nDependencyType);
            arUsers[i].SetClassID(1);
            arUsers[i].SetObjectID(spQRUsers.ItemAsInt(i, 1));
          }
          MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "USERS", arUsers);
        }
        // Every activity right, all columns and all rows; each row becomes a reference with class
        // ID 6.
        IPTQueryResult spQRActivityRights = QueryAllActivityRights();
        int nActivityRightsCount = spQRActivityRights.RowCount();
        if (nActivityRightsCount > 0)
        {
          MigrationReference[] arActivityRights = new MigrationReference[nActivityRightsCount];
          for (int i = 0; i < nActivityRightsCount; i++)
          {
            int nDependencyType = 5;
            
            arActivityRights[i] = new MigrationReference();
            arActivityRights[i].SetDependencyType(nDependencyType);
            arActivityRights[i].SetClassID(6);
            arActivityRights[i].SetObjectID(spQRActivityRights.ItemAsInt(i, 1));
          }
          MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "ACTIVITYRIGHTS", arActivityRights);
        }
        spME.EndComplexElement("PTUSERGROUP");
        return spME;
      }
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.Export", "pMigrationConfigBag", pMigrationConfigBag });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Reads back what Export writes, under the synchronize lock. Scalar fields and the rule are
   * loaded into memory. The relationship lists are applied to the database in one transaction, and
   * only when the lock state is not 2. Each list that is present replaces the current set instead
   * of merging with it.
   */
  public void Import(IPTMigrationElement spME, IXPPropertyBag pMigrationConfigBag)
  {
    try
    {
      synchronized (GetSynchronizeLock())
      {
        boolean bStoring = false;
        
        ImportBasic(spME, pMigrationConfigBag);
        
        spME.BeginComplexElement("PTUSERGROUP", bStoring);
        
        // Only the object ID of the auth source reference is kept.
        MigrationReference mrAuthSource = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "AUTHSOURCEID");
        m_nAuthSourceID = mrAuthSource.GetObjectID();
        
        m_strAuthGroup = MigrationHelpers.PXSTRING_LOAD(spME, "SYNCHGROUPNAME", m_strAuthGroup);
        
        m_strUniqueAuthName = MigrationHelpers.PXSTRING_LOAD(spME, "AUTHUNIQUENAME", m_strUniqueAuthName);
        
        m_strMappingAuthName = MigrationHelpers.PXSTRING_LOAD(spME, "MAPPINGAUTHNAME", m_strMappingAuthName);
        if (spME.ChildElementExists("PROPFILTER"))
        {
          // TYPE is read first, in its own pass over PROPFILTER, so the right kind of filter item
          // can be created before that item imports the full element.
          int lItemType = 0;
          spME.BeginComplexElement("PROPFILTER", bStoring);
          lItemType = MigrationHelpers.PXINT_LOAD(spME, "TYPE", lItemType);
          spME.EndComplexElement("PROPFILTER");
          
          IPTFilter pFilter = PortalObjectsFactory.CreateSearchFilter();
          IPTPropertyFilterItem pFilterItem = pFilter.GetNewFilterItem(lItemType);
          pFilterItem.Import(spME, "PROPFILTER");
          // A statement item is always accepted. A clauses item with no clauses is discarded,
          // which leaves the current rule in place.
          boolean bLoadFilter = false;
          if ((pFilterItem instanceof IPTPropertyFilterStatement))
          {
            bLoadFilter = true;
          }
          else if ((pFilterItem instanceof IPTPropertyFilterClauses))
          {
            IPTPropertyFilterClauses pFilterClauses = (IPTPropertyFilterClauses)pFilterItem;
            if (pFilterClauses.GetCount() > 0) {
              bLoadFilter = true;
            }
          }
          if (bLoadFilter)
          {
            pFilter.SetPropertyFilter(pFilterItem);
            m_filterDynamicMembershipRules = pFilter;
          }
        }
        // Relationship rows need the group's object ID, so they are skipped while the lock state
        // is 2, the state other methods refuse as not yet stored. All four lists share one
        // transaction, and any throwable rolls back every change.
        if (2 != GetLockState())
        {
          IOKDBTransaction vTransContext = null;
          try
          {
            vTransContext = GetInternalSession().BeginTrans();
            if (spME.ChildElementExists("CHILDGROUPS"))
            {
              // Existing direct children are unlinked first so that the imported list replaces the
              // current one. Rows with non-positive IDs are skipped both when removing and when
              // adding.
              IPTQueryResult spQRExistingGroups = QueryDirectChildGroups();
              int nNumExistingGroups = spQRExistingGroups.RowCount();
              if (nNumExistingGroups > 0)
              {
                int i = 0;
                do
                {
                  int nChildGroupID = spQRExistingGroups.ItemAsInt(i, 1);
                  if (nChildGroupID > 0) {
                    // The intrinsic bypass and signature clearing are on; last-modified updates
                    // are off.
                    InternalRemoveGroup(GetInternalSession(), nChildGroupID, GetObjectID(), vTransContext, true, true, false);
                  }
                  i++;
                } while (i < nNumExistingGroups);
              }
              // Re-linking goes through the cycle check in InternalAddGroup. An imported hierarchy
              // that would loop throws there and rolls back the whole transaction.
              MigrationReference[] mrGroups = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "CHILDGROUPS");
              for (int i = 0; i < mrGroups.length; i++)
              {
                int nGroupID = mrGroups[i].GetObjectID();
                if (nGroupID > 0) {
                  InternalAddGroup(GetInternalSession(), nGroupID, GetObjectID(), vTransContext, true, true, false);
                }
              }
            }
            if (spME.ChildElementExists("PARENTGROUPS"))
            {
              // The same replace logic from the other side: this group is removed from each
              // current parent, then added under each imported parent.
              IPTQueryResult spQRExistingGroups = QueryDirectParentGroups();
              int nNumExistingGroups = spQRExistingGroups.RowCount();
              if (nNumExistingGroups > 0)
              {
                int i = 0;
                do
                {
                  int nParentGroupID = spQRExistingGroups.ItemAsInt(i, 1);
                  if (nParentGroupID > 0) {
                    InternalRemoveGroup(GetInternalSession(), GetObjectID(), nParentGroupID, vTransContext, true, true, false);
                  }
                  i++;
                } while (i < nNumExistingGroups);
              }
              MigrationReference[] mrGroups = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "PARENTGROUPS");
              for (int i = 0; i < mrGroups.length; i++)
              {
                int nParentGroupID = mrGroups[i].GetObjectID();
                if (nParentGroupID > 0) {
                  InternalAddGroup(GetInternalSession(), GetObjectID(), nParentGroupID, vTransContext, true, true, false);
                }
              }
            }
            // Group 51 is excluded from user import. For other groups, the current static links
            // are removed and each imported ID is added as a static member, with the intrinsic
            // bypass on and signature and last-modified updates off.
            if ((spME.ChildElementExists("USERS")) && (51 != GetObjectID()))
            {
              InternalRemoveAllUsers(GetInternalSession(), GetObjectID(), vTransContext, true, false, false);
              
              MigrationReference[] mrUsers = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "USERS");
              for (int i = 0; i < mrUsers.length; i++)
              {
                int nUserID = mrUsers[i].GetObjectID();
                if (nUserID > 0) {
                  InternalAddUser(GetInternalSession(), nUserID, GetObjectID(), vTransContext, true, false, true, false, false);
                }
              }
            }
            // Group 1 keeps its rights, matching RevokeActivityRights, which also refuses it.
            // Otherwise every right is revoked and the exported set is granted. These grants skip
            // the caller-right checks that GrantActivityRights applies.
            if ((spME.ChildElementExists("ACTIVITYRIGHTS")) && (1 != GetObjectID()))
            {
              PTActivitySecurityManager.InternalRevokeAllRightsFromGroup(GetObjectID(), GetInternalSession(), vTransContext);
              
              MigrationReference[] mrActivityRights = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "ACTIVITYRIGHTS");
              for (int i = 0; i < mrActivityRights.length; i++)
              {
                int nActivityID = mrActivityRights[i].GetObjectID();
                if (nActivityID > 0) {
                  PTActivitySecurityManager.InternalGrantActivityRight(nActivityID, GetObjectID(), GetInternalSession(), vTransContext);
                }
              }
            }
          }
          catch (Throwable e)
          {
            GetInternalSession().RollbackTrans(vTransContext);
            throw XPException.GetInstance(e);
          }
          GetInternalSession().CommitTrans(vTransContext);
        }
        spME.EndComplexElement("PTUSERGROUP");
      }
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.Import", "spME", spME, "pMigrationConfigBag", pMigrationConfigBag });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Also used as the class ID of child-group references in Export.
   */
  public int GetClassID()
  {
    return 2;
  }
  
  /**
   * Sets the dirty flag (1) and the current time on every group-to-property map row for the given
   * property ID. The membership helpers pass minus the group ID, the negative form used for group
   * membership in rules. When Global.PT_UPDATE_USERGROUPPROPMAP is off, only a debug line is
   * logged.
   */
  public static void SetPropertyIsDirty(InternalSession spIS, IOKDBTransaction dbTrans, int nPropertyID)
  {
    if (Global.PT_UPDATE_USERGROUPPROPMAP)
    {
      String strSQL = UsersPkgSQL.GetQuery("UPDATE_USERGROUP_PROPMAP_ENTRY");
      IOKDBCommand dbCommand = spIS.CreateCommand(strSQL);
      dbCommand.SetInt(0, 1);
      dbCommand.SetDate(1, new XPDateTime());
      dbCommand.SetInt(2, nPropertyID);
      int nRows = dbCommand.Execute(dbTrans);
      
      logger.Info("PTUserGroup::SetPropertyIsDirty: Updated {0} rows in the group-to-property map for property id {1}.", Integer.valueOf(nRows), Integer.valueOf(nPropertyID));
    }
    else
    {
      logger.Debug("PTUserGroup::SetPropertyIsDirty: Suppressed update of dirty property {0} due to Global.PT_UPDATE_USERGROUPPROPMAP setting.", Integer.valueOf(nPropertyID));
    }
  }
  
  /**
   * Lists the groups whose map rows name the given property ID, read inside the caller's
   * transaction. The result has columns keyed by property IDs 1 and 16, and the row count is
   * logged.
   */
  public static IPTQueryResult QueryPropertyToGroupMappings(InternalSession spIS, int nPropertyID, IOKDBTransaction dbTrans)
  {
    String strSQL = UsersPkgSQL.GetQuery("QUERY_GROUPS_DEPENDENT_ON_PROPERTY");
    IOKDBCursor dbCursor = spIS.CreateCursor(strSQL);
    dbCursor.SetInt(0, nPropertyID);
    IOKDBResultSet pResultSet = dbCursor.Open(dbTrans, 10);
    int nRows = pResultSet.GetNumRows();
    
    logger.Info("PTUserGroup::QueryPropertyToGroupMappings: Found {0} rows in the group-to-property map for property id {1}.", Integer.valueOf(nRows), Integer.valueOf(nPropertyID));
    
    int[] arPropIDs = { 1, 16 };
    Object[][] portalResults = Global.InvertToPortalResultSet(pResultSet);
    IPTQueryResult spQR = new PTQueryResult(arPropIDs, portalResults);
    return spQR;
  }
  
  /**
   * Deletes every map row for the group inside the caller's transaction and logs how many went.
   */
  public static void RemoveGroupToPropertyMappings(InternalSession spIS, int nGroupID, IOKDBTransaction dbTrans)
  {
    String strSQL = UsersPkgSQL.GetQuery("REMOVE_ALL_USERGROUP_TO_PROP_ENTRIES");
    IOKDBCommand dbCommand = spIS.CreateCommand(strSQL);
    dbCommand.SetInt(0, nGroupID);
    int nRows = dbCommand.Execute(dbTrans);
    
    logger.Info("PTUserGroup::RemoveGroupToPropertyMappings: Deleted {0} rows in the group-to-property map for group id {1}.", Integer.valueOf(nRows), Integer.valueOf(nGroupID));
  }
  
  /**
   * Rebuilds the group-to-property map from the DYNAMIC_MEMBERSHIP_RULE bag in pBag, only when
   * Global.PT_UPDATE_USERGROUPPROPMAP is on. The old rows are always deleted first.
   */
  public static void UpdateGroupToPropertyMap(InternalSession spIS, int nGroupID, IOKDBTransaction dbTrans, IXPPropertyBag pBag)
  {
    if (Global.PT_UPDATE_USERGROUPPROPMAP)
    {
      boolean bCreateTransactionInFunction = false;
      // A null transaction means this method owns one: it begins, commits and rolls back only in
      // that case. With a caller's transaction it leaves commit and rollback to the caller.
      if (dbTrans == null)
      {
        dbTrans = spIS.BeginTrans();
        bCreateTransactionInFunction = true;
      }
      try
      {
      // Old mappings go first, so a bag without a rule ends with no mappings for the group, and
      // the early return still commits an owned transaction.
      RemoveGroupToPropertyMappings(spIS, nGroupID, dbTrans);
      
      IXPPropertyBag pbFilterXML = pBag.ReadAsIXPPropertyBag("DYNAMIC_MEMBERSHIP_RULE");
      if (pbFilterXML == null)
      {
        if (bCreateTransactionInFunction) {
          spIS.CommitTrans(dbTrans);
        }
        return;
      }
      IPTFilter pFilter = PortalObjectsFactory.CreateSearchFilter();
      ((IPTPersist)pFilter).Load(pbFilterXML);
      PTUserGroupDynamicRuleParser parser = new PTUserGroupDynamicRuleParser(spIS, pFilter, false);
      
      // Inserts one row per property ID the parser reports, each with flag 1 and the same
      // timestamp. For example, a rule on two properties plus membership in group 20 gives three
      // IDs, the last being -20, and therefore three inserts.
      int[] nArPropIDs = parser.GetPropertiesIDsInQuery();
      
      XPDateTime dtNow = new XPDateTime();
      for (int i = 0; i < nArPropIDs.length; i++)
      {
        String strSQL = UsersPkgSQL.GetQuery("INSERT_USERGROUP_PROPERTY_MAPPING");
        IOKDBCommand dbCommand = spIS.CreateCommand(strSQL);
        dbCommand.SetInt(0, nArPropIDs[i]);
        dbCommand.SetInt(1, nGroupID);
        dbCommand.SetInt(2, 1);
        dbCommand.SetDate(3, dtNow);
        dbCommand.Execute(dbTrans);
        logger.Info("PTUserGroup::UpdateGroupToPropertyMap: Added property id {0} to group id {1} in prop map.", Integer.valueOf(nArPropIDs[i]), Integer.valueOf(nGroupID));
      }
      if (bCreateTransactionInFunction) {
        spIS.CommitTrans(dbTrans);
      }
      logger.Info("PTUserGroup::UpdateGroupToPropertyMap: Added {0} rows in the group-to-property map for group id {1}.", Integer.valueOf(nArPropIDs.length), Integer.valueOf(nGroupID));
      }
      catch (Throwable e)
      {
        if (bCreateTransactionInFunction) {
          spIS.RollbackTrans(dbTrans);
        }
        throw XPException.GetInstance(e);
      }
    }
  }
  
  /**
   * Rejects a rule that would make the group's membership circular, before the rule is saved. A
   * bag without a rule passes immediately. bIsNewObject is handed to the parser unchanged.
   */
  public static void CheckDynamicMembershipRule(InternalSession spIS, int nGroupID, IXPPropertyBag pBag, boolean bIsNewObject)
  {
    IXPPropertyBag pbFilterXML = pBag.ReadAsIXPPropertyBag("DYNAMIC_MEMBERSHIP_RULE");
    if (pbFilterXML == null) {
      return;
    }
    IPTFilter pFilter = PortalObjectsFactory.CreateSearchFilter();
    ((IPTPersist)pFilter).Load(pbFilterXML);
    PTUserGroupDynamicRuleParser parser = new PTUserGroupDynamicRuleParser(spIS, pFilter, bIsNewObject);
    
    int[] nArPropIDs = parser.GetPropertiesIDsInQuery();
    for (int i = 0; i < nArPropIDs.length; i++) {
      // a negative property ID stands for membership in the parent group with that ID
      if (nArPropIDs[i] < 0)
      {
        // For group 10 with a rule on membership in group 20, the parser yields -20 and this asks
        // whether 10 is already inside 20's hierarchy. If so, the rule would make 10 depend on a
        // group that contains it, and it is refused.
        boolean bGroupIsInGroup = IsGroupInGroupHierarchical(spIS, nGroupID, -nArPropIDs[i]);
        if (bGroupIsInGroup)
        {
          logger.Warn("Found circular group membership while checking the dynamic membership rule for group {0}.  The offending rule applies to parent group {1}.", XPConvert.ToString(nGroupID), XPConvert.ToString(-nArPropIDs[i]));
          throw ThrowExceptionStatic("PTUserGroup.CheckDynamicMembershipRule(): Modified group structure would create a circular group hierarchy.", -2147205083);
        }
      }
    }
    logger.Info("PTUserGroup::CheckDynamicMembershipRule: Passed for group {0}.", Integer.valueOf(nGroupID));
  }
  
  /**
   * The query binds both IDs twice and is opened for up to two rows of TALLY, and their sum
   * decides the answer. For example, tallies 0 and 2 give 2 and true, and a single row of 0 gives
   * false.
   */
  public static boolean IsGroupInGroupHierarchical(InternalSession spIS, int nChildGroupID, int nParentGroupID)
  {
    String strSQL = UsersPkgSQL.GetQuery("IS_GROUP_IN_GROUP_HIERARCHICAL");
    IOKDBCursor dbCursor = spIS.CreateCursor(strSQL);
    dbCursor.SetInt(0, nChildGroupID);
    dbCursor.SetInt(1, nParentGroupID);
    dbCursor.SetInt(2, nChildGroupID);
    dbCursor.SetInt(3, nParentGroupID);
    IOKDBResultSet dbResults = dbCursor.Open(2);
    int nCount = dbResults.GetRow(0).GetInt("TALLY");
    if (dbResults.GetNumRows() > 1) {
      nCount += dbResults.GetRow(1).GetInt("TALLY");
    }
    boolean bIsMember = nCount > 0;
    return bIsMember;
  }
  
  /**
   * Convenience form: a static membership, with signature clearing and last-modified updates both
   * on.
   */
  public static boolean InternalAddUser(InternalSession spInternalSession, int nUserID, int nGroupID, IOKDBTransaction vTransContext, boolean bModifyIntrinsicGroup)
  {
    return InternalAddUser(spInternalSession, nUserID, nGroupID, vTransContext, bModifyIntrinsicGroup, false, true, true, true);
  }
  
  /**
   * Adds or upgrades a user's membership in a group. It first tries an insert carrying both flags.
   * Whatever happened, it then dirties the administrators cache, flags the group's negative
   * property ID, and optionally clears the signature. It returns whether any row was affected.
   */
  public static boolean InternalAddUser(InternalSession spInternalSession, int nUserID, int nGroupID, IOKDBTransaction vTransContext, boolean bModifyIntrinsicGroup, boolean bMembershipIsDynamic, boolean bMembershipIsStatic, boolean bClearUserGroupSignature, boolean bUpdateLastModified)
  {
    // Groups 51 to 99 are refused unless the caller passes the intrinsic bypass.
    if ((!bModifyIntrinsicGroup) && (nGroupID >= 51) && (nGroupID <= 99)) {
      throw PTBase.ThrowExceptionStatic("PTUserGroup.InternalAddUser(): Cannot modify intrinsic group.", -2147024891);
    }
    // Asking for neither kind of membership returns false before any database work, so the cache,
    // map flag and signature are left untouched too.
    if ((!bMembershipIsDynamic) && (!bMembershipIsStatic)) {
      return false;
    }
    int nAffected = 0;
    try
    {
      String strSQL = UsersPkgSQL.GetQuery("INSERT_USER_INTO_GROUP");
      IOKDBCommand dbCommand = spInternalSession.CreateCommand(strSQL);
      dbCommand.SetInt(0, nGroupID);
      dbCommand.SetInt(1, nUserID);
      dbCommand.SetInt(2, bMembershipIsDynamic ? 1 : 0);
      dbCommand.SetInt(3, bMembershipIsStatic ? 1 : 0);
      nAffected = dbCommand.Execute(vTransContext);
      
      // A successful insert must report 1 or 2 affected rows for the assertion to pass.
      OpenCode.Assert((nAffected == 1) || (nAffected == 2));
      
      logger.Info("PTUserGroup.InternalAddUser(): added user {0} to group {1}", Integer.valueOf(nUserID), Integer.valueOf(nGroupID));
    }
    catch (OKSQLException e)
    {
      // When the insert raises an SQL error, the method falls back to setting flags on the
      // existing row. Pass 0 sets the dynamic flag if dynamic was requested; pass 1 sets the
      // static flag if static was requested. A failed update is only logged, so nAffected keeps
      // the last successful count, or 0 if none succeeded.
      for (int i = 0; i < 2; i++)
      {
        String sUpdateSQL = null;
        if ((i == 0) && (bMembershipIsDynamic)) {
          sUpdateSQL = UsersPkgSQL.GetQuery("UPDATE_USER_DYNAMIC_MEMBERSHIP_ATTRIBUTE");
        }
        if ((i == 1) && (bMembershipIsStatic)) {
          sUpdateSQL = UsersPkgSQL.GetQuery("UPDATE_USER_STATIC_MEMBERSHIP_ATTRIBUTE");
        }
        if (sUpdateSQL != null) {
          try
          {
            IOKDBCommand dbCommand = spInternalSession.CreateCommand(sUpdateSQL);
            dbCommand.SetInt(0, 1);
            dbCommand.SetInt(1, nUserID);
            dbCommand.SetInt(2, nGroupID);
            nAffected = dbCommand.Execute(vTransContext);
            
            OpenCode.Assert((nAffected == 1) || (nAffected == 2));
            
            logger.Info("PTUserGroup.InternalAddUser(): added user {0} to group {1} as {2} member", XPConvert.ToString(nUserID), XPConvert.ToString(nGroupID), i == 0 ? "dynamic" : "static");
          }
          catch (OKSQLException sube)
          {
            logger.Warn("PTUserGroup.InternalAddUser(): attempted to add user {0} to group {1} as {2} member and failed", XPConvert.ToString(nUserID), XPConvert.ToString(nGroupID), i == 0 ? "dynamic" : "static");
          }
        }
      }
    }
    // Both the return value and the last-modified update follow nAffected. True means the insert
    // or at least one flag update touched a row.
    if ((nAffected > 0) && (bUpdateLastModified)) {
      UpdateLastModified(nGroupID, spInternalSession, vTransContext);
    }
    // These steps run even when no row changed.
    PTUser.DirtyAdministratorsGroupCache();
    
    SetPropertyIsDirty(spInternalSession, vTransContext, -nGroupID);
    
    if (bClearUserGroupSignature) {
      ClearGroupSignature(spInternalSession, nGroupID, vTransContext);
    }
    return nAffected > 0;
  }
  
  /**
   * Links a child group under a parent through a stored procedure. A circular link is refused by
   * throwing. An SQL error from the procedure is swallowed and gives false. The cache, map-flag
   * and signature steps run either way.
   */
  public static boolean InternalAddGroup(InternalSession spInternalSession, int nChildGroupID, int nParentGroupID, IOKDBTransaction vTransContext, boolean bModifyIntrinsicGroup, boolean bClearUserGroupSignature, boolean bUpdateLastModified)
  {
    if ((!bModifyIntrinsicGroup) && (nParentGroupID >= 51) && (nParentGroupID <= 99)) {
      throw ThrowExceptionStatic("PTUserGroup.InternalAddGroup(): Cannot modify intrinsic group.", -2147024891);
    }
    // The argument order asks whether the parent already sits under the child. For example, adding
    // group 5 under group 8 is refused when 8 is already inside 5.
    boolean bGroupIsInGroup = IsGroupInGroupHierarchical(spInternalSession, nParentGroupID, nChildGroupID);
    if (bGroupIsInGroup) {
      throw ThrowExceptionStatic("PTUserGroup.InternalAddGroup(): Modified group structure would create a circular group hierarchy.", -2147205083);
    }
    boolean bSuccess = false;
    try
    {
      String strStoredProcName = UsersPkgSQL.GetQuery("ADD_CHILD_GROUP_STORED_PROC");
      IOKDBStoredProcedureCommand dbCommand = spInternalSession.CreateStoredProcedureCommand(strStoredProcName);
      dbCommand.SetInt(0, 0);
      dbCommand.SetInt(1, 0);
      dbCommand.SetInt(2, nChildGroupID);
      dbCommand.SetInt(3, nParentGroupID);
      dbCommand.Execute(vTransContext);
      
      bSuccess = true;
      
      logger.Info("PTUserGroup::InternalAddGroup: added group {0} to group {1}", Integer.valueOf(nChildGroupID), Integer.valueOf(nParentGroupID));
    }
    catch (OKSQLException e) {}
    if ((bSuccess) && (bUpdateLastModified)) {
      UpdateLastModified(nParentGroupID, spInternalSession, vTransContext);
    }
    PTUser.DirtyAdministratorsGroupCache();
    
    SetPropertyIsDirty(spInternalSession, vTransContext, -nParentGroupID);
    
    if (bClearUserGroupSignature) {
      ClearGroupSignature(spInternalSession, nParentGroupID, vTransContext);
    }
    return bSuccess;
  }
  
  /**
   * Stamps the group with the current time and the session's current user ID. An SQL failure is
   * logged as a warning and not rethrown, so the caller carries on in the same transaction.
   */
  public static void UpdateLastModified(int nGroupID, InternalSession spInternalSession, IOKDBTransaction vTransContext)
  {
    try
    {
      String strSQL = UsersPkgSQL.GetQuery("UPDATE_LAST_MODIFIED_USERGROUP");
      IOKDBCommand dbCommand = spInternalSession.CreateCommand(strSQL);
      dbCommand.SetDate(0, new XPDateTime());
      dbCommand.SetInt(1, spInternalSession.GetSessionInfo().GetCurrentUserID());
      dbCommand.SetInt(2, nGroupID);
      int nAffected = dbCommand.Execute(vTransContext);
      if (nAffected > 0) {
        logger.Info("PTUserGroup::UpdateLastModified: updated last modified timestamp for group {0}", Integer.valueOf(nGroupID));
      }
    }
    catch (OKSQLException e)
    {
      // The same user ID is read again for the warning so the log shows who failed to stamp which
      // group.
      logger.Warn(e, "PTUserGroup::UpdateLastModified: user {0} failed to update last modified timstamp for group {1}", XPConvert.ToString(spInternalSession.GetSessionInfo().GetCurrentUserID()), XPConvert.ToString(nGroupID));
    }
  }
  
  /**
   * Deletes one user-to-group link and returns whether a row went. Last-modified is updated only
   * when a row was deleted and the caller asked for it. The cache and map flag are dirtied whether
   * or not anything was deleted.
   */
  public static boolean InternalRemoveUser(InternalSession spInternalSession, int nUserID, int nGroupID, IOKDBTransaction vTransContext, boolean bModifyIntrinsicGroup, boolean bClearUserGroupSignature, boolean bUpdateLastModified)
  {
    if ((!bModifyIntrinsicGroup) && (nGroupID >= 51) && (nGroupID <= 99)) {
      ThrowExceptionStatic("PTUserGroup.InternalRemoveUser(): Cannot modify intrinsic group.", -2147024891);
    }
    if ((!bModifyIntrinsicGroup) && (1 == nUserID) && (1 == nGroupID)) {
      ThrowExceptionStatic("PTUserGroup.InternalRemoveUser(): Removing Administrator from the System Administrators group is not allowed.", -2147024891);
    }
    String strSQL = UsersPkgSQL.GetQuery("REMOVE_USER_FROM_GROUP");
    IOKDBCommand dbCommand = spInternalSession.CreateCommand(strSQL);
    dbCommand.SetInt(0, nGroupID);
    dbCommand.SetInt(1, nUserID);
    int nAffected = dbCommand.Execute(vTransContext);
    if (nAffected > 0)
    {
      logger.Info("PTUserGroup.InternalRemoveUser(): Removed user {0} from group {1}", new Integer(nUserID), new Integer(nGroupID));
      if (bUpdateLastModified) {
        UpdateLastModified(nGroupID, spInternalSession, vTransContext);
      }
    }
    PTUser.DirtyAdministratorsGroupCache();
    
    SetPropertyIsDirty(spInternalSession, vTransContext, -nGroupID);
    if (bClearUserGroupSignature) {
      ClearGroupSignature(spInternalSession, nGroupID, vTransContext);
    }
    return nAffected > 0;
  }
  
  /**
   * Inserts a link with the group ID in both bound positions and returns whether a row was
   * inserted. No cache, map or signature work is done.
   */
  public static boolean InternalAddSelfLink(InternalSession spInternalSession, int nGroupID, IOKDBTransaction vTransContext)
  {
    String strSQL = UsersPkgSQL.GetQuery("INSERT_GROUP_SELF_LINK");
    IOKDBCommand dbCommand = spInternalSession.CreateCommand(strSQL);
    dbCommand.SetInt(0, nGroupID);
    dbCommand.SetInt(1, nGroupID);
    int nAffected = dbCommand.Execute(vTransContext);
    return nAffected > 0;
  }
  
  /**
   * Runs three statements keyed by the user ID, all in the caller's transaction. The first clears
   * signatures and the second stamps last-modified; their log messages say they act before the
   * user is deleted, so they run before the link delete. The return value is the number of links
   * removed.
   */
  public static int InternalRemoveUserFromAllGroups(InternalSession spInternalSession, int nUserID, IOKDBTransaction vTransContext)
  {
    String strSQL = UsersPkgSQL.GetQuery("CLEAR_USERGROUP_SIGNATURE_FOR_USER");
    IOKDBCommand dbCommand = spInternalSession.CreateCommand(strSQL);
    dbCommand.SetInt(0, nUserID);
    int nAffected = dbCommand.Execute(vTransContext);
    logger.Info("PTUserGroup.InternalRemoveUserFromAllGroups: Cleared {0} groups signatures prior to deleting user {1}.", Integer.valueOf(nAffected), Integer.valueOf(nUserID));
    
    strSQL = UsersPkgSQL.GetQuery("UPDATE_LAST_MODIFIED_ALL_USERGROUPS_FOR_USER");
    dbCommand = spInternalSession.CreateCommand(strSQL);
    dbCommand.SetDate(0, new XPDateTime());
    dbCommand.SetInt(1, spInternalSession.GetSessionInfo().GetCurrentUserID());
    dbCommand.SetInt(2, nUserID);
    nAffected = dbCommand.Execute(vTransContext);
    logger.Info("PTUserGroup.InternalRemoveUserFromAllGroups: Updated {0} groups timestamps prior to deleting user {1}.", Integer.valueOf(nAffected), Integer.valueOf(nUserID));
    
    strSQL = UsersPkgSQL.GetQuery("REMOVE_USER_FROM_ALL_GROUPS");
    dbCommand = spInternalSession.CreateCommand(strSQL);
    dbCommand.SetInt(0, nUserID);
    nAffected = dbCommand.Execute(vTransContext);
    logger.Info("PTUserGroup.InternalRemoveUserFromAllGroups: Removed {0} groups from user {1}.", Integer.valueOf(nAffected), Integer.valueOf(nUserID));
    PTUser.DirtyAdministratorsGroupCache();
    return nAffected;
  }
  
  /**
   * Returns the Name column of the first row, or an empty string when no group has that ID.
   */
  public static String GetGroupNameFromGroupID(InternalSession spIS, int nGroupID)
  {
    String strSQL = UsersPkgSQL.GetQuery("GET_GROUPNAME_FROM_GROUPID");
    IOKDBCursor dbCursor = spIS.CreateCursor(strSQL);
    dbCursor.SetInt(0, nGroupID);
    IOKDBResultSet dbResults = dbCursor.Open(1);
    String strGroupName = "";
    if (!dbResults.IsEmpty())
    {
      IOKDBRow dbRow = dbResults.GetRow(0);
      strGroupName = dbRow.GetString("Name");
    }
    return strGroupName;
  }
  
  /**
   * Unlike InternalAddGroup, stored-procedure errors propagate and nothing is returned.
   * Last-modified is updated whenever it is requested, not only when a link was removed.
   */
  public static void InternalRemoveGroup(InternalSession spInternalSession, int nChildGroupID, int nParentGroupID, IOKDBTransaction vTransContext, boolean bModifyIntrinsicGroup, boolean bClearUserGroupSignature, boolean bUpdateLastModified)
  {
    if ((!bModifyIntrinsicGroup) && (nParentGroupID >= 51) && (nParentGroupID <= 99)) {
      throw PTBase.ThrowExceptionStatic("PTUserGroup.InternalRemoveGroup(): Cannot modify intrinsic group.", -2147024891);
    }
    String strStoredProcName = UsersPkgSQL.GetQuery("DELETE_CHILD_GROUP_STORED_PROC");
    IOKDBStoredProcedureCommand dbCommand = spInternalSession.CreateStoredProcedureCommand(strStoredProcName);
    dbCommand.SetInt(0, 1);
    dbCommand.SetInt(1, 1);
    dbCommand.SetInt(2, nChildGroupID);
    dbCommand.SetInt(3, nParentGroupID);
    dbCommand.Execute(vTransContext);
    
    logger.Info("PTUserGroup.InternalRemoveGroup(): removed child group {0} from group {1}", new Integer(nChildGroupID), new Integer(nParentGroupID));
    if (bUpdateLastModified) {
      UpdateLastModified(nParentGroupID, spInternalSession, vTransContext);
    }
    PTUser.DirtyAdministratorsGroupCache();
    
    SetPropertyIsDirty(spInternalSession, vTransContext, -nParentGroupID);
    if (bClearUserGroupSignature) {
      ClearGroupSignature(spInternalSession, nParentGroupID, vTransContext);
    }
  }
  
  /**
   * Static memberships only: dynamic deletion is off and static deletion is on.
   */
  public static int InternalRemoveAllUsers(InternalSession spInternalSession, int nGroupID, IOKDBTransaction vTransContext, boolean bModifyIntrinsicGroup, boolean bClearUserGroupSignature, boolean bUpdateLastModified)
  {
    return InternalRemoveAllUsers(spInternalSession, nGroupID, vTransContext, bModifyIntrinsicGroup, false, true, bClearUserGroupSignature, bUpdateLastModified);
  }
  
  /**
   * Deletes dynamic and/or static links as requested, then always runs a final removal statement.
   * Only the final statement's count is returned and drives the last-modified update. Cache, map
   * flag and optional signature clearing follow as in the other helpers.
   */
  public static int InternalRemoveAllUsers(InternalSession spInternalSession, int nGroupID, IOKDBTransaction vTransContext, boolean bModifyIntrinsicGroup, boolean bDeleteDynamicMemberships, boolean bDeleteStaticMemberships, boolean bClearUserGroupSignature, boolean bUpdateLastModified)
  {
    if ((!bModifyIntrinsicGroup) && (nGroupID >= 51) && (nGroupID <= 99)) {
      throw ThrowExceptionStatic("PTUserGroup.InternalRemoveAllUsers(): Cannot modify intrinsic group.", -2147024891);
    }
    String strSQL = null;
    IOKDBCommand dbCommand = null;
    if (bDeleteDynamicMemberships)
    {
      strSQL = UsersPkgSQL.GetQuery("REMOVE_DYNAMIC_USERS_FROM_GROUP");
      dbCommand = spInternalSession.CreateCommand(strSQL);
      dbCommand.SetInt(0, nGroupID);
      int nAffected = dbCommand.Execute(vTransContext);
      logger.Info("PTUserGroup::InternalRemoveAllUsers(): removed {0} dynamic user link(s) from group {1}", new Integer(nAffected), new Integer(nGroupID));
    }
    if (bDeleteStaticMemberships)
    {
      strSQL = UsersPkgSQL.GetQuery("REMOVE_STATIC_USERS_FROM_GROUP");
      // For group 1 without the intrinsic bypass, AND UserID <> 1 is appended to the
      // static-removal SQL so the Administrator keeps that membership. This relies on the stored
      // query text ending in a WHERE clause.
      if ((!bModifyIntrinsicGroup) && (1 == nGroupID)) {
        strSQL = strSQL + " AND UserID <> 1";
      }
      dbCommand = spInternalSession.CreateCommand(strSQL);
      dbCommand.SetInt(0, nGroupID);
      int nAffected = dbCommand.Execute(vTransContext);
      logger.Info("PTUserGroup::InternalRemoveAllUsers(): removed {0} static user link(s) from group {1}", new Integer(nAffected), new Integer(nGroupID));
    }
    // Runs whatever the flags were, including when both are false.
    strSQL = UsersPkgSQL.GetQuery("REMOVE_ALL_USERS_FROM_GROUP");
    dbCommand = spInternalSession.CreateCommand(strSQL);
    dbCommand.SetInt(0, nGroupID);
    int nAffected = dbCommand.Execute(vTransContext);
    logger.Info("PTUserGroup::InternalRemoveAllUsers(): removed {0} total user(s) from group {1}", new Integer(nAffected), new Integer(nGroupID));
    if ((nAffected > 0) && (bUpdateLastModified)) {
      UpdateLastModified(nGroupID, spInternalSession, vTransContext);
    }
    PTUser.DirtyAdministratorsGroupCache();
    
    SetPropertyIsDirty(spInternalSession, vTransContext, -nGroupID);
    
    if (bClearUserGroupSignature) {
      ClearGroupSignature(spInternalSession, nGroupID, vTransContext);
    }
    return nAffected;
  }
  
  /**
   * The clone group's ID is placed into the SQL text rather than bound, and the source group's ID
   * is bound. Returns the command's affected-row count.
   */
  public static int InternalCloneGroupUsers(InternalSession spInternalSession, int nGroupID, int nCloneGroupID, IOKDBTransaction vTransContext)
  {
    String[] arCloneGroups = { XPConvert.ToString(nCloneGroupID) };
    
    String strSQL = UsersPkgSQL.GetQuery("COPY_GROUP_USERS", arCloneGroups);
    IOKDBCommand dbCommand = spInternalSession.CreateCommand(strSQL);
    dbCommand.SetInt(0, nGroupID);
    return dbCommand.Execute(vTransContext);
  }
  
  /**
   * Links each direct child of nGroupID under the clone as well, with the intrinsic bypass and
   * signature clearing on. It returns the number of children found, which can exceed the links
   * made because InternalAddGroup returns false on SQL errors.
   */
  public static int InternalCloneSubGroups(InternalSession spInternalSession, int nGroupID, int nCloneGroupID, IOKDBTransaction vTransContext)
  {
    IPTQueryResult spQR = InternalQueryDirectChildGroups(spInternalSession, nGroupID, vTransContext);
    int nChildGroups = spQR.RowCount();
    for (int i = 0; i < nChildGroups; i++)
    {
      int nChildGroupID = spQR.ItemAsInt(i, 1);
      
      InternalAddGroup(spInternalSession, nChildGroupID, nCloneGroupID, vTransContext, true, true, false);
    }
    return nChildGroups;
  }
  
  /**
   * Adds the clone under each direct parent of nGroupID, with the same flags. Like
   * InternalCloneSubGroups, it returns the number of parents found.
   */
  public static int InternalCloneParentGroups(InternalSession spInternalSession, int nGroupID, int nCloneGroupID, IOKDBTransaction vTransContext)
  {
    IPTQueryResult spQR = InternalQueryDirectParentGroups(spInternalSession, nGroupID, vTransContext);
    int nParentGroups = spQR.RowCount();
    for (int i = 0; i < nParentGroups; i++)
    {
      int nParentGroupID = spQR.ItemAsInt(i, 1);
      
      InternalAddGroup(spInternalSession, nCloneGroupID, nParentGroupID, vTransContext, true, true, false);
    }
    return nParentGroups;
  }
  
  /**
   * The clone ID is substituted into the SQL text and the source group ID is bound. The command
   * runs through the no-argument Execute, with no transaction passed.
   */
  public static int InternalCloneActivityRights(InternalSession spInternalSession, int nGroupID, int nCloneGroupID)
  {
    Object[] arObjects = { new Integer(nCloneGroupID) };
    String strSQL = UsersPkgSQL.GetQuery("CLONE_GROUP_ACTIVITY_RIGHTS", arObjects);
    IOKDBCommand dbCommand = spInternalSession.CreateCommand(strSQL);
    dbCommand.SetInt(0, nGroupID);
    return dbCommand.Execute();
  }
  
  /**
   * Direct children of a group with no row limit. The result has four columns keyed by property
   * IDs 1, 16, 8 and 1048576, and the third column is localized in place.
   */
  private static IPTQueryResult InternalQueryDirectChildGroups(InternalSession spInternalSession, int nGroupID, IOKDBTransaction vTransContext)
  {
    String strSQL = UsersPkgSQL.GetQuery("SELECT_DIRECT_CHILD_GROUPS");
    IOKDBCursor dbCursor = spInternalSession.CreateCursor(strSQL);
    dbCursor.SetInt(0, nGroupID);
    IOKDBResultSet dbResults = dbCursor.Open(-1);
    Object[][] portalResults = Global.InvertToPortalResultSet(dbResults);
    
    int[] arPropIDs = { 1, 16, 8, 1048576 };
    PTLocalizedStrings.LocalizeColumnInArray(portalResults, 2, 0, 2, 1, spInternalSession);
    PTQueryResult spQR = new PTQueryResult(arPropIDs, portalResults);
    return spQR;
  }
  
  /**
   * Direct parents with no row limit and three columns keyed by property IDs 1, 16 and 8. Unlike
   * the child query, it is wrapped with the longer PTQueryResult constructor.
   */
  private static IPTQueryResult InternalQueryDirectParentGroups(InternalSession spIS, int nGroupID, IOKDBTransaction vTransContext)
  {
    String strSQL = UsersPkgSQL.GetQuery("SELECT_DIRECT_PARENT_GROUPS_FOR_GROUP");
    IOKDBCursor dbCursor = spIS.CreateCursor(strSQL);
    dbCursor.SetInt(0, nGroupID);
    IOKDBResultSet dbResults = dbCursor.Open(-1);
    Object[][] portalResults = Global.InvertToPortalResultSet(dbResults);
    
    int[] arPropIDs = { 1, 16, 8 };
    PTLocalizedStrings.LocalizeColumnInArray(portalResults, 2, 0, 2, 1, spIS);
    IPTQueryResult spQR = new PTQueryResult(arPropIDs, 16, portalResults, true);
    return spQR;
  }
  
  /**
   * No row limit (-1) and no skip.
   */
  public IPTQueryResult QueryUsers(boolean bIncludeDynamicMembers, boolean bIncludeStaticMembers)
  {
    return QueryUsers(bIncludeDynamicMembers, bIncludeStaticMembers, -1, 0);
  }
  
  /**
   * Lists members after the lock-state check. Which query runs depends on the two membership
   * kinds. Six columns are returned, keyed as in arPropIDs, and the stated columns are localized
   * before wrapping.
   */
  public IPTQueryResult QueryUsers(boolean bIncludeDynamicMembers, boolean bIncludeStaticMembers, int nMaxRows, int nRowsToSkip)
  {
    try
    {
      CheckSessionAvailable();
      
      IPTServerContext spSC = this;
      int nGroupID = spSC.GetObjectID();
      if (2 == spSC.GetLockState()) {
        ThrowException("Cannot query users list until user group is stored.", -2147024891);
      }
      int[] arPropIDs = { 1, 16, 32, 8, 1048576, 1073741824 };
      // Asking for neither kind gives an empty result with the usual column IDs, without any
      // database work.
      if ((!bIncludeDynamicMembers) && (!bIncludeStaticMembers))
      {
        IPTQueryResult pQRs = new PTQueryResult(arPropIDs, (Object[][])null);
        return pQRs;
      }
      IOKDBCursor spCursor = null;
      String strSQL = null;
      InternalSession spInternalSession = GetInternalSession();
      if ((bIncludeDynamicMembers) && (bIncludeStaticMembers))
      {
        strSQL = UsersPkgSQL.GetQuery("SELECT_GROUP_MEMBERS");
        spCursor = spInternalSession.CreateCursor(strSQL);
        spCursor.SetInt(0, nGroupID);
      }
      else
      {
        // When exactly one kind is wanted, the template's token is replaced with that flag's
        // column and 1 is bound as the second parameter. For example, (true, false) uses
        // b.ISDYNAMIC.
        strSQL = UsersPkgSQL.GetQuery("SELECT_GROUP_MEMBERS_WITH_TYPE");
        if (bIncludeDynamicMembers) {
          strSQL = Global.ReplaceTokens(strSQL, "b.ISDYNAMIC");
        } else {
          strSQL = Global.ReplaceTokens(strSQL, "b.ISSTATIC");
        }
        spCursor = spInternalSession.CreateCursor(strSQL);
        spCursor.SetInt(0, nGroupID);
        spCursor.SetInt(1, 1);
      }
      IOKDBResultSet results = null;
      // -1 means no limit, and nRowsToSkip is then ignored; any other value pages with both.
      if (-1 == nMaxRows) {
        results = spCursor.Open(-1);
      } else {
        results = spCursor.Open(nMaxRows, nRowsToSkip);
      }
      Object[][] portalResults = Global.InvertToPortalResultSet(results);
      
      PTLocalizedStrings.LocalizeColumnInArray(portalResults, 1, 0, 3, 1, 2, spInternalSession);
      
      IPTQueryResult spQR = new PTQueryResult(arPropIDs, portalResults);
      return spQR;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.QueryUsers", "bIncludeDynamicMembers", XPConvert.ToString(bIncludeDynamicMembers), "bIncludeStaticMembers", XPConvert.ToString(bIncludeStaticMembers) });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Same query selection as QueryUsers, but reads TALLY from the single count row. Asking for
   * neither kind returns 0 after the lock-state check without querying.
   */
  public int QueryUsersCount(boolean bIncludeDynamicMembers, boolean bIncludeStaticMembers)
  {
    try
    {
      CheckSessionAvailable();
      
      IPTServerContext spSC = this;
      int nGroupID = spSC.GetObjectID();
      if (2 == spSC.GetLockState()) {
        ThrowException("PTUserGroup.QueryUsersCount(): Cannot query users list until user group is stored.", -2147024891);
      }
      if ((!bIncludeDynamicMembers) && (!bIncludeStaticMembers)) {
        return 0;
      }
      InternalSession spInternalSession = GetInternalSession();
      
      String strSQL = null;
      IOKDBCursor dbCursor = null;
      if ((bIncludeDynamicMembers) && (bIncludeStaticMembers))
      {
        strSQL = UsersPkgSQL.GetQuery("QUERY_COUNT_OF_USERS_IN_GROUP");
        dbCursor = spInternalSession.CreateCursor(strSQL);
        dbCursor.SetInt(0, nGroupID);
      }
      else
      {
        strSQL = UsersPkgSQL.GetQuery("QUERY_COUNT_OF_USERS_IN_GROUP_WITH_TYPE");
        if (bIncludeDynamicMembers) {
          strSQL = Global.ReplaceTokens(strSQL, "ISDYNAMIC");
        } else {
          strSQL = Global.ReplaceTokens(strSQL, "ISSTATIC");
        }
        dbCursor = spInternalSession.CreateCursor(strSQL);
        dbCursor.SetInt(0, nGroupID);
        dbCursor.SetInt(1, 1);
      }
      IOKDBResultSet results = dbCursor.Open(1);
      return results.GetRow(0).GetInt("TALLY");
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.QueryUsersCount", "bIncludeDynamicMembers", XPConvert.ToString(bIncludeDynamicMembers), "bIncludeStaticMembers", XPConvert.ToString(bIncludeStaticMembers) });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Refuses remote groups, then only stores the filter and marks the object dirty. Membership is
   * not recomputed until UpdateDynamicMembers runs, and no circular-rule check is made here.
   */
  public void SetDynamicMembershipRule(IPTFilter pRules)
  {
    try
    {
      AssertGroupIsNotRemote();
      
      m_filterDynamicMembershipRules = pRules;
      
      SetDirty(true);
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.SetDynamicMembershipRule", "pRules", pRules });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  public IPTFilter GetDynamicMembershipRule()
  {
    try
    {
      return m_filterDynamicMembershipRules;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.GetDynamicMembershipRule" });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Recomputes dynamic members from the stored rule. It checks that the group is not remote, that
   * a session is available, that the group is stored, and that the access level is at least 7. The
   * object lock is then taken and held for the whole update.
   */
  public void UpdateDynamicMembers()
  {
    try
    {
      AssertGroupIsNotRemote();
      
      CheckSessionAvailable();
      
      IPTServerContext spSC = this;
      if (2 == spSC.GetLockState()) {
        ThrowException("PTUserGroup.UpdateDynamicMembers(): Cannot update dynamic members until user group is stored.", -2147024891);
      }
      if (spSC.GetAccessLevel() < 7) {
        ThrowException("PTUserGroup.UpdateDynamicMembers(): Current user does not have permission to remove users.", -2147024891);
      }
      // LockObject must succeed before any membership change. The finally block releases the lock
      // even when recomputation fails, and an unlock failure is only logged so it does not replace
      // the original error.
      if (!spSC.LockObject()) {
        ThrowException("PTUserGroup.UpdateDynamicMembers(): this object is currently locked by another user.", -2147205112);
      }
      try
      {
        try
        {
          PTUserGroupDynamicRuleParser parser = new PTUserGroupDynamicRuleParser(GetInternalSession(), m_filterDynamicMembershipRules, false);
          // An empty rule removes all dynamic links, stamps the group and deletes its property
          // mappings, instead of running the temporary-link pass. The last two steps run with no
          // transaction passed, after RemoveAllDynamicUsers has committed its own.
          if (parser.IsFilterEmpty())
          {
            RemoveAllDynamicUsers();
            UpdateLastModified(GetObjectID(), GetInternalSession(), null);
            RemoveGroupToPropertyMappings(GetInternalSession(), spSC.GetObjectID(), null);
          }
          else
          {
            InternalUpdateDynamicMembers(parser);
          }
        }
        catch (XPException xpe)
        {
          String strMsg = Global.ReplaceTokens("PTUserGroup.UpdateDynamicMembers(): Caught exception updating membershsip for group {0}.  Exception: {1}", GetObjectID(), xpe.GetMessage());
          
          // Errors from either path are rethrown with the group ID and the original message.
          ThrowException(xpe, strMsg, -2147467259);
        }
      }
      finally
      {
        try
        {
          spSC.UnlockObject();
        }
        catch (XPException eUnlockProblem)
        {
          logger.Error("PTUserGroup.InternalUpdateDynamicMembers(): Caught exception unlocking group {0}.  Exception: {1}", GetObjectID(), eUnlockProblem.GetMessage());
        }
      }
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.UpdateDynamicMembers" });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Removes every dynamic link of this group, then the stale links this leaves, in one
   * transaction. SQL failures are rolled back, logged and rethrown.
   */
  private void RemoveAllDynamicUsers()
  {
    synchronized (GetSynchronizeLock())
    {
      IPTServerContext spSC = this;
      int nGroupID = spSC.GetObjectID();
      IOKDBTransaction dbTrans = null;
      try
      {
        dbTrans = GetInternalSession().BeginTrans();
        // Expects lock state 1. UpdateDynamicMembers calls this only after LockObject has
        // succeeded.
        if (spSC.GetLockState() != 1) {
          throw ThrowException("PTUserGroup.RemoveAllDynamicUsers can only be called after locking the user group.", -2147205112);
        }
        int nRows = 0;
        
        String sSQL = UsersPkgSQL.GetQuery("REMOVE_DYNAMIC_USERS_FROM_GROUP");
        IOKDBCommand dbCommand = GetInternalSession().CreateCommand(sSQL);
        dbCommand.SetInt(0, nGroupID);
        nRows = dbCommand.Execute(dbTrans);
        logger.Debug("PTUserGroup.RemoveAllDynamicUsers(): Removed {0} dynamic user links from group {1}.", Integer.valueOf(nRows), Integer.valueOf(nGroupID));
        
        sSQL = UsersPkgSQL.GetQuery("REMOVE_ALL_USERS_FROM_GROUP");
        dbCommand = GetInternalSession().CreateCommand(sSQL);
        dbCommand.SetInt(0, nGroupID);
        nRows = dbCommand.Execute(dbTrans);
        logger.Debug("PTUserGroup.RemoveAllDynamicUsers(): Removed {0} stale user links from group {1}.", Integer.valueOf(nRows), Integer.valueOf(nGroupID));
        
        GetInternalSession().CommitTrans(dbTrans);
      }
      catch (OKSQLException eSQL)
      {
        logger.Error("PTUserGroup.RemoveAllDynamicUsers(): Caught exception updating dynamic members of group {0}. Exception: {1}", Integer.valueOf(nGroupID), eSQL.GetMessage());
        logger.Error("PTUserGroup.RemoveAllDynamicUsers(): Rolling back transaction.");
        try
        {
          if (dbTrans != null) {
            dbTrans.Abort();
          }
        }
        catch (OKSQLException eSQLNested)
        {
          logger.Error("PTUserGroup.RemoveAllDynamicUsers(): Caught exception rolling transaction back.  Exception: {0}", eSQLNested.GetMessage());
        }
        throw eSQL;
      }
    }
  }
  
  /**
   * Applies a non-empty rule in one transaction. Matching users are gathered into temporary link
   * rows for the group, existing links are reconciled against them in a fixed order, the temporary
   * rows are cleared, the map's dirty flags are reset, and the group is stamped.
   */
  private void InternalUpdateDynamicMembers(PTUserGroupDynamicRuleParser pParser)
  {
    synchronized (GetSynchronizeLock())
    {
      IPTServerContext spSC = this;
      int nGroupID = spSC.GetObjectID();
      IOKDBTransaction dbTrans = null;
      try
      {
        dbTrans = GetInternalSession().BeginTrans();
        
        // Temporary rows for this group are cleared before filling, so leftover rows cannot count
        // as matches. They are cleared again afterwards so nothing is left behind.
        ClearScratch(nGroupID, dbTrans);
        
        InsertMatchingUsersIntoScratch(pParser, nGroupID, dbTrans);
        
        // The order matters. Links of users missing from the temporary rows are handled first,
        // then stale links are deleted, and only then are matching users marked dynamic and new
        // links inserted. Every step reads the temporary rows written just before.
        UpdateNonMatchingUserLinks(nGroupID, dbTrans);
        
        DeleteStaleUserLinks(nGroupID, dbTrans);
        
        UpdateMatchingUserLinks(nGroupID, dbTrans);
        
        InsertNewMatchingUserLinks(nGroupID, dbTrans);
        
        ClearScratch(nGroupID, dbTrans);
        
        // Resets to 0 the dirty flags that SetPropertyIsDirty set for this group's map rows,
        // inside the same transaction.
        CleanupGroupPropMap(nGroupID, dbTrans);
        
        UpdateLastModified(nGroupID, GetInternalSession(), dbTrans);
        
        GetInternalSession().CommitTrans(dbTrans);
      }
      catch (XPException eSQL)
      {
        String strMsg = Global.ReplaceTokens("PTUserGroup.InternalUpdateDynamicMembers(): Caught exception updating dynamic members of group {0}. Exception: {1}", nGroupID, eSQL.GetMessage());
        
        logger.Error(strMsg);
        logger.Error("PTUserGroup.InternalUpdateDynamicMembers(): Rolling back transaction.");
        try
        {
          if (dbTrans != null) {
            dbTrans.Abort();
          }
        }
        catch (OKSQLException eSQLNested)
        {
          logger.Error("PTUserGroup.InternalUpdateDynamicMembers(): Caught exception rolling transaction back.  Exception: {0}", eSQLNested.GetMessage());
        }
        ThrowException(eSQL, strMsg, -2147467259);
      }
    }
  }
  
  /**
   * Deletes this group's temporary dynamic links in the given transaction; used at the start and
   * end of the update pass.
   */
  private void ClearScratch(int nGroupID, IOKDBTransaction dbTrans)
  {
    String sSQL = UsersPkgSQL.GetQuery("DELETE_DYNAMIC_GROUP_TEMP_LINKS");
    IOKDBCommand dbCommand = GetInternalSession().CreateCommand(sSQL);
    dbCommand.SetInt(0, nGroupID);
    int nRows = dbCommand.Execute(dbTrans);
    logger.Debug("PTUserGroup.InternalUpdateDynamicMembers(): Removed {0} temporary dynamic links for group {1}.", Integer.valueOf(nRows), Integer.valueOf(nGroupID));
  }
  
  /**
   * The parser produces the insert command for this group, and its bind values are applied by
   * position through PopulateDBCommandVarBinds. The affected-row count is logged as the number of
   * matching users.
   */
  private void InsertMatchingUsersIntoScratch(PTUserGroupDynamicRuleParser pParser, int nGroupID, IOKDBTransaction dbTrans)
  {
    String sSQL = pParser.GetSQLInsertCommandAsString(nGroupID);
    IOKDBCommand dbCommand = GetInternalSession().CreateCommand(sSQL);
    PopulateDBCommandVarBinds(dbCommand, pParser.GetSQLSelectQueryVarBinds());
    int nRows = dbCommand.Execute(dbTrans);
    logger.Debug("PTUserGroup.InternalUpdateDynamicMembers(): Found {0} users matching dynamic membership filter for group {1}.", Integer.valueOf(nRows), Integer.valueOf(nGroupID));
  }
  
  /**
   * The SQL takes the group ID in two positions.
   */
  private void UpdateNonMatchingUserLinks(int nGroupID, IOKDBTransaction dbTrans)
  {
    String sSQL = UsersPkgSQL.GetQuery("REMOVE_DYNAMIC_USERS_FROM_GROUP_NOTIN_TEMP_LINKS");
    IOKDBCommand dbCommand = GetInternalSession().CreateCommand(sSQL);
    dbCommand.SetInt(0, nGroupID);
    dbCommand.SetInt(1, nGroupID);
    int nRows = dbCommand.Execute(dbTrans);
    logger.Debug("PTUserGroup.InternalUpdateDynamicMembers(): Removed {0} users who no longer match the dynamic membership filter for group {1}.", Integer.valueOf(nRows), Integer.valueOf(nGroupID));
  }
  
  /**
   * The same statement that RemoveAllDynamicUsers and InternalRemoveAllUsers use as their final
   * removal.
   */
  private void DeleteStaleUserLinks(int nGroupID, IOKDBTransaction dbTrans)
  {
    String sSQL = UsersPkgSQL.GetQuery("REMOVE_ALL_USERS_FROM_GROUP");
    IOKDBCommand dbCommand = GetInternalSession().CreateCommand(sSQL);
    dbCommand.SetInt(0, nGroupID);
    int nRows = dbCommand.Execute(dbTrans);
    logger.Debug("PTUserGroup.InternalUpdateDynamicMembers(): Deleted {0} stale users links for group {1}.", Integer.valueOf(nRows), Integer.valueOf(nGroupID));
  }
  
  /**
   * Marks existing links of matching users as dynamic; the group ID is bound twice.
   */
  private void UpdateMatchingUserLinks(int nGroupID, IOKDBTransaction dbTrans)
  {
    String sSQL = UsersPkgSQL.GetQuery("UPDATE_USER_DYNAMIC_MEMBERSHIP_ATTRIBUTE_IN_TEMP_LINKS");
    IOKDBCommand dbCommand = GetInternalSession().CreateCommand(sSQL);
    dbCommand.SetInt(0, nGroupID);
    dbCommand.SetInt(1, nGroupID);
    int nRows = dbCommand.Execute(dbTrans);
    logger.Debug("PTUserGroup.InternalUpdateDynamicMembers(): Marked {0} existing user links to group {1} as dynamic.", Integer.valueOf(nRows), Integer.valueOf(nGroupID));
  }
  
  /**
   * Inserts links for matching users that had none; the group ID is bound in three positions.
   */
  private void InsertNewMatchingUserLinks(int nGroupID, IOKDBTransaction dbTrans)
  {
    String sSQL = UsersPkgSQL.GetQuery("INSERT_USER_INTO_GROUP_IN_TEMP_LINKS");
    IOKDBCommand dbCommand = GetInternalSession().CreateCommand(sSQL);
    dbCommand.SetInt(0, nGroupID);
    dbCommand.SetInt(1, nGroupID);
    dbCommand.SetInt(2, nGroupID);
    int nRows = dbCommand.Execute(dbTrans);
    logger.Debug("PTUserGroup.InsertNewMatchingUserLinks(): Inserted {0} new user links to group {1} as dynamic.", Integer.valueOf(nRows), Integer.valueOf(nGroupID));
  }
  
  /**
   * Guard used by the dynamic-membership entry points: SetDynamicMembershipRule,
   * UpdateDynamicMembers and PreviewDynamicMembershipRule.
   */
  private void AssertGroupIsNotRemote()
  {
    if (IsGroupRemote()) {
      throw ThrowException("This operation is not permitted for a remote group.", -2147199478);
    }
  }
  
  /**
   * Remote means an auth source ID above 1. New groups start at 1 and are therefore local until
   * SetAuthenticationSourceID, Serialize or Import change it.
   */
  private boolean IsGroupRemote()
  {
    return GetAuthenticationSourceID() > 1;
  }
  
  /**
   * Does nothing when Global.PT_CLEAR_GROUP_SIGNATURE is off. Otherwise it clears the stored
   * signature in the given transaction and logs whether a signature was found.
   */
  public static void ClearGroupSignature(InternalSession spIS, int nGroupID, IOKDBTransaction transContext)
  {
    if (!Global.PT_CLEAR_GROUP_SIGNATURE) {
      return;
    }
    IOKDBCommand dbCmd = spIS.CreateCommand(UsersPkgSQL.GetQuery("CLEAR_USERGROUP_SIGNATURE"));
    dbCmd.SetInt(0, nGroupID);
    int nRows = dbCmd.Execute(transContext);
    if (nRows > 0) {
      logger.Info("PTUserGroup.ClearGroupSignature(): Cleared the signature of group {0}.", Integer.valueOf(nGroupID));
    } else {
      logger.Info("PTUserGroup.ClearGroupSignature(): Attempted to clear the signature of group {0}.  No signature found.", Integer.valueOf(nGroupID));
    }
  }
  
  /**
   * Writes flag 0 and the current time into the group's map rows, the reverse of
   * SetPropertyIsDirty.
   */
  private void CleanupGroupPropMap(int nGroupID, IOKDBTransaction dbTrans)
  {
    String sSQL = UsersPkgSQL.GetQuery("UPDATE_USERGROUP_PROPMAP_ENTRIES");
    IOKDBCommand dbCommand = GetInternalSession().CreateCommand(sSQL);
    dbCommand.SetInt(0, 0);
    dbCommand.SetDate(1, new XPDateTime());
    dbCommand.SetInt(2, nGroupID);
    int nRows = dbCommand.Execute(dbTrans);
    logger.Debug("PTUserGroup.CleanupGroupPropMap(): Cleared {0} dirty group-to-property mapping flags for group {1}.", Integer.valueOf(nRows), Integer.valueOf(nGroupID));
  }
  
  /**
   * Binds each value at its list index. The position advances for every element, so a value of an
   * unhandled type leaves its slot unset instead of shifting later values. Null is bound with
   * SetNull and type code -1. Integer and Long go through ToInteger, and Float and Double are
   * narrowed to float.
   */
  private void PopulateDBCommandVarBinds(IOKDBCommand dbCommand, XPArrayList alVarBinds)
  {
    int nVarBindPosition = 0;
    IXPEnumerator xpEnum = alVarBinds.GetEnumerator();
    while (xpEnum.MoveNext())
    {
      Object oVarBind = xpEnum.GetCurrent();
      if (oVarBind == null)
      {
        dbCommand.SetNull(nVarBindPosition, -1);
      }
      else if ((oVarBind instanceof Integer))
      {
        int nVarBind = XPConvert.ToInteger(oVarBind);
        dbCommand.SetInt(nVarBindPosition, nVarBind);
      }
      else if ((oVarBind instanceof Long))
      {
        int nVarBind = XPConvert.ToInteger(oVarBind);
        dbCommand.SetInt(nVarBindPosition, nVarBind);
      }
      else if ((oVarBind instanceof String))
      {
        String sVarBind = XPConvert.ToString(oVarBind);
        dbCommand.SetString(nVarBindPosition, sVarBind);
      }
      else if ((oVarBind instanceof XPDateTime))
      {
        XPDateTime dtVarBind = (XPDateTime)oVarBind;
        dbCommand.SetDate(nVarBindPosition, dtVarBind);
      }
      else if (((oVarBind instanceof Float)) || ((oVarBind instanceof Double)))
      {
        float fVarBind = XPConvert.ToFloat(oVarBind);
        dbCommand.SetFloat(nVarBindPosition, fVarBind);
      }
      nVarBindPosition++;
    }
  }
  
  /**
   * Runs the rule as a read-only query and returns the users it would select, with the same six
   * columns as QueryUsers; membership is not changed. A null or empty rule gives an empty result.
   * The circular-rule check in CreateSelectDynamicMembersCursor still applies.
   */
  public IPTQueryResult PreviewDynamicMembershipRule(IPTFilter pRules)
  {
    try
    {
      AssertGroupIsNotRemote();
      
      CheckSessionAvailable();
      
      int[] arPropIDs = { 1, 16, 32, 8, 1048576, 1073741824 };
      if (pRules == null)
      {
        IPTQueryResult pQRs = new PTQueryResult(arPropIDs, (Object[][])null);
        return pQRs;
      }
      IOKDBCursor spCursor = CreateSelectDynamicMembersCursor(pRules);
      if (spCursor == null)
      {
        IPTQueryResult pQRs = new PTQueryResult(arPropIDs, (Object[][])null);
        return pQRs;
      }
      IOKDBResultSet results = spCursor.Open(-1);
      Object[][] portalResults = Global.InvertToPortalResultSet(results);
      
      PTLocalizedStrings.LocalizeColumnInArray(portalResults, 1, 0, 3, 1, 2, GetInternalSession());
      
      IPTQueryResult spQR = new PTQueryResult(arPropIDs, portalResults);
      
      return spQR;
    }
    catch (Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] { "PTUserGroup.PreviewDynamicMembershipRule", "pRules", pRules });
      logger.Warn(__exc, __e);throw XPException.GetInstance(__e, __exc);
    }
  }
  
  /**
   * Returns null for a null or empty rule, which callers turn into an empty result. Otherwise it
   * builds a cursor from the parser's SELECT text and binds each value by position.
   */
  private IOKDBCursor CreateSelectDynamicMembersCursor(IPTFilter pRules)
  {
    if (pRules == null) {
      return null;
    }
    PTUserGroupDynamicRuleParser parser = new PTUserGroupDynamicRuleParser(GetInternalSession(), pRules, false);
    if (parser.IsFilterEmpty()) {
      return null;
    }
    int[] nArPropIDs = parser.GetPropertiesIDsInQuery();
    // The same circular-membership check as CheckDynamicMembershipRule, applied to this group's
    // ID; the error text names InternalAddGroup.
    for (int i = 0; i < nArPropIDs.length; i++) {
      if (nArPropIDs[i] < 0)
      {
        boolean bGroupIsInGroup = IsGroupInGroupHierarchical(GetInternalSession(), GetObjectID(), -nArPropIDs[i]);
        if (bGroupIsInGroup) {
          throw ThrowExceptionStatic("PTUserGroup.InternalAddGroup(): Modified group structure would create a circular group hierarchy.", -2147205083);
        }
      }
    }
    String sSQLQuery = parser.GetSQLSelectQueryAsString();
    XPArrayList alVarBinds = parser.GetSQLSelectQueryVarBinds();
    IOKDBCursor cursor = GetInternalSession().CreateCursor(sSQLQuery);
    
    logger.Debug("PTUserGroupDynamicRuleParser.GetCursor(): process {0} total var binds", Integer.valueOf(alVarBinds.GetSize()));
    // Unlike PopulateDBCommandVarBinds, null and unknown types are not skipped here. They fall to
    // the last branch, which reports an error naming the position and value.
    for (int n = 0; n < alVarBinds.GetSize(); n++)
    {
      Object o = alVarBinds.GetElement(n);
      if ((o instanceof String))
      {
        logger.Debug("PTUserGroupDynamicRuleParser.GetCursor(): setting var bind {0} to String value {1}", Integer.valueOf(n), o);
        cursor.SetString(n, (String)o);
      }
      else if (((o instanceof Integer)) || ((o instanceof Long)))
      {
        logger.Debug("PTUserGroupDynamicRuleParser.GetCursor(): setting var bind {0} to int value {1}", Integer.valueOf(n), o);
        cursor.SetInt(n, XPConvert.ToInteger(o));
      }
      else if ((o instanceof XPDateTime))
      {
        logger.Debug("PTUserGroupDynamicRuleParser.GetCursor(): setting var bind {0} to XPDateTime value {1}", Integer.valueOf(n), o);
        int dbType = InternalSession.GetDatabaseService().GetDatabaseType();
        // For database type 3, dates are converted by PTObjectProperties.ConvertDataValueToDBType
        // and bound as strings; other database types bind the XPDateTime directly.
        if (dbType == 3) {
          cursor.SetString(n, (String)PTObjectProperties.ConvertDataValueToDBType(o, false));
        } else {
          cursor.SetDate(n, (XPDateTime)o);
        }
      }
      else if (((o instanceof Float)) || ((o instanceof Double)))
      {
        logger.Debug("PTUserGroupDynamicRuleParser.GetCursor(): setting var bind {0} to float value {1}", Integer.valueOf(n), o);
        cursor.SetFloat(n, XPConvert.ToFloat(o));
      }
      else
      {
        String strErr = "Invalid type specified in dynamic rule.  Cannot generate SQL for bind var in position {0} with value {1}.";
        strErr = Global.ReplaceTokens(strErr, n, XPConvert.ToString(o));
        ThrowException(strErr, -2147024809);
      }
    }
    logger.Debug("PTUserGroupDynamicRuleParser.GetCursor(): done processing {0} total var binds", Integer.valueOf(alVarBinds.GetSize()));
    return cursor;
  }
}
