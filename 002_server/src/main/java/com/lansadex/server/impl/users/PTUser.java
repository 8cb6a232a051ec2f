package com.lansadex.server.impl.users;

import com.lansadex.openfoundation.security.IXPCrypto;
import com.lansadex.openfoundation.security.XPCrypto;
import com.lansadex.openfoundation.security.XPCryptoType;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPCRC;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPRandom;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.exceptions.OKSQLException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTCommunity;
import com.lansadex.server.IPTCommunityManager;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTPage;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTSessionInfo;
import com.lansadex.server.IPTUser;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.admin.PTAuditManager;
import com.lansadex.server.impl.community.PTMyPages;
import com.lansadex.server.impl.community.PTPageManager;
import com.lansadex.server.impl.core.CorePkgSQL;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PTLocalizedStrings;
import com.lansadex.server.impl.core.PTObjectLock;
import com.lansadex.server.impl.core.PTQueryFilter;
import com.lansadex.server.impl.core.PTQueryResult;
import com.lansadex.server.impl.core.PTSessionInfo;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;
import com.lansadex.server.impl.migration.MigrationReference;

public final class PTUser extends PTBaseObject implements IPTUser
{
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.User, PTUser.class);
  
  private static final int MAX_NUMERIC_STORESIZE = 255;   // It is encrypted for storing, lengthen this as necessary
  private static final int MAX_PASSWORD_STORESIZE = 50;   // It is encrypted for storing, lengthen this as necessary.
  private static final int NUMERIC_USERNAME_LEN = 4;
  
  // Administrators Group cache
  private static final int ADMINISTRATORS_GROUP_CACHE_EXPIRATION_MS = 2 * 60 * 1000;  // 120 sec, 2 minutes
  
  private static final Object g_AdministratorsGroupCacheLock = new Object();
  private static XPDateTime g_xpdtAdministratorsGroupCacheLastModified = new XPDateTime(XPSystem.GetCurrentTimeMilliSec() - (ADMINISTRATORS_GROUP_CACHE_EXPIRATION_MS * 2));
  private static final XPHashtable g_xphtAdministratorsGroupCache = new XPHashtable(); // key = user ID
  
  // Users internal data definition
  private int m_nAuthSourceID;
  private int m_nDefaultProfileID;
  private String m_strAuthUserName = "";
  private String m_strUniqueAuthName = "";
  private String m_strMappingAuthName = "";
  private String m_strLoginName = "";
  private int m_nUserType;
  private String m_strPassword = "";
  private String m_strNumericUserName = "";
  private String m_strNumericPassword = "";
  private IXPPropertyBag m_PersonalInformationBag;
  

  public static final String ADMIN_DISABLED_USER_MSG         = "An administrator manually locked this account.";
  public static final String AGENT_DISABLED_USER_MSG         = "This user has been locked by a User Synchronization Job.";
  public static final String MAX_RETRY_DISABLED_USER_MSG     = "This user has had too many bad logon attempts.";

  public PTUser(IInternalManagedObjectServerContext sc, InternalSession internalSession) {
    super(sc, internalSession);
    m_nUserType = 0;
    SetName("New User");
    m_nAuthSourceID = 1;
    m_nDefaultProfileID = 3;
    m_PersonalInformationBag = PortalObjectsFactory.CreatePropertyBag();
  }

  @Override
  public void Serialize(IXPPropertyBag bag, boolean bStoring)
  {
    super.Serialize(bag, bStoring);
    if (bStoring)
    {
      // Save the authentication source for this user

      PXINT_SAVE(bag, "AUTHSOURCEID", m_nAuthSourceID);

      // Save the Authentication Name object property

      PXSTRING_SAVE(bag, "AUTHUSERNAME", m_strAuthUserName);

      // Save the Unique Name Mapping Property

      PXSTRING_SAVE(bag, "AUTHUNIQUENAME", m_strUniqueAuthName);

      // Set and Save the logon name

      if (0 == m_strLoginName.length())
      {
        m_strLoginName = GetName();
      }
      PXSTRING_SAVE(bag, "LOGINNAME", m_strLoginName);

      // Set and Save the mapping authname

      if (0 == m_strMappingAuthName.length())
      {
        m_strMappingAuthName = m_strLoginName;
      }
      PXSTRING_SAVE(bag, "MAPPINGAUTHNAME", m_strMappingAuthName);

      // Generate the name CRC based on the standard user name

      XPCRC.XPCRCValue crcName = GetUserNameCRC(ConvertToStandardUserName(m_strLoginName));

      // Save the CRC value

      PXINT_SAVE(bag, "NAMECRC_A", crcName.m_crcA);
      PXINT_SAVE(bag, "NAMECRC_B", crcName.m_crcB);

      // Save the Password object property only if LANSADEX auth is selected

      if (1 == m_nAuthSourceID)
      {
        String strEncryptedPassword = EncryptPassword(m_strPassword, m_strLoginName);
        PXSTRING_SAVE(bag, "PASSWORD", strEncryptedPassword);
      }

      // Save the user type

      PXINT_SAVE(bag, "USERTYPE", m_nUserType);

      // Generate and save the numeric username if necessary
      // We only want to auto-generate the username if the user doesn't have one
      // and the AutoAssign Numeric ID setting is enabled

      IPTServerContext spServerContext = this;
      IPTSession spSession = GetSession();
      int nAutoAssignEnabled = XPConvert.ToInteger(spSession.GetSettingsAsInt(61));
      boolean bAutoAssignEnabled = (nAutoAssignEnabled != 0);

      if (2 == spServerContext.GetLockState() && bAutoAssignEnabled && 0 == m_strNumericUserName.length())
      {
        InternalSession spIS = GetInternalSession();

        boolean bAssigned = false;

        // try up to 1000 random candidates

        for (int i = 0; i < 1000 && false == bAssigned; i++)
        {
          // generate a possible ID

          m_strNumericUserName = GetUniqueNumericUserName(GetObjectID());

          // check for uniqueness

          if (IsUniqueNumericUserName(spIS, m_strNumericUserName, m_strLoginName, null))
          {
            bAssigned = true;
          }
        }

        if (false == bAssigned)
        {
          ThrowException(Global.ReplaceTokens("PTUser.Serialize(): Could not create a unique numeric username for user '{0}'.", m_strLoginName), -2147467259);
        }

        PXSTRING_SAVE(bag, "NUMUSERNAME", m_strNumericUserName);
      }
      else
      {
        if (m_strNumericUserName.length() > 0)
        {
          PXSTRING_SAVE(bag, "NUMUSERNAME", m_strNumericUserName);
        }
      }

      // Save numeric password property, only if it was set

      if (m_strNumericPassword.length() > 0 && m_strNumericUserName.length() > 0)
      {
        // encrypt the numeric password before saving, using m_strNumericUserName as the key

        String strEncryptedNumPassword = EncryptPassword(m_strNumericPassword, m_strNumericUserName);
        PXSTRING_SAVE(bag, "NUMPASSWORD", strEncryptedNumPassword);
      }

      if (m_PersonalInformationBag.GetCount() > 0)
      {
        PXPROPERTYBAG_SAVE(bag, "PERSONALINFO", m_PersonalInformationBag);
      }

      // Save the user's default profile ID

      PXINT_SAVE(bag, "DEFAULTPROFILE", m_nDefaultProfileID);
    }     // End of Serialize for Storing
    else
    {
      // Load the authentication source for this user

      m_nAuthSourceID = PXINT_LOAD(bag, "AUTHSOURCEID", 0);

      // Load the Authentication Name object property

      m_strAuthUserName = PXSTRING_LOAD(bag, "AUTHUSERNAME", "");

      // Load the unique authname object property

      m_strUniqueAuthName = PXSTRING_LOAD(bag, "AUTHUNIQUENAME", "");

      // Load the Mapping authname object property

      m_strMappingAuthName = PXSTRING_LOAD(bag, "MAPPINGAUTHNAME", "");

      // Load the logon name

      m_strLoginName = PXSTRING_LOAD(bag, "LOGINNAME", "");

      // Load encrypted password, only if LANSADEX auth is selected

      m_strPassword = "";

      if (1 == m_nAuthSourceID)
      {
        String strEncryptedPassword = PXSTRING_LOAD(bag, "PASSWORD", "");

        try
        {
          m_strPassword = DecryptPassword(strEncryptedPassword, m_strLoginName);
        }
        catch(Exception e)
        {
          // it is likely we have an invalid password

          throw ThrowException(e, "Error loading user object. Encrypted password is invalid.", -2147467259);
        }
      }

      // Load the user type

      m_nUserType = PXINT_LOAD(bag, "USERTYPE", 0);

      // Load the numeric username

      m_strNumericUserName = PXSTRING_LOAD(bag, "NUMUSERNAME", "");

      // Load the encrypted numeric password, only if it exists

      String strEncryptedNumericPassword = PXSTRING_LOAD(bag, "NUMPASSWORD", "");

      if (strEncryptedNumericPassword.length() > 0)
      {
        m_strNumericPassword = DecryptPassword(strEncryptedNumericPassword, m_strNumericUserName);
      }
      else
      {
        m_strNumericPassword = "";
      }

      m_PersonalInformationBag.RemoveAll();
      m_PersonalInformationBag = PXPROPERTYBAG_LOAD(bag, "PERSONALINFO", m_PersonalInformationBag);
    }

  }


  @Override
  public int GetClassID()
  {
      return 1 /* PTCLASS_USER */;
  }

  
  public IXPPropertyBag GetPersonalInformation()
  {
    try
    {
      synchronized(GetSynchronizeLock())
      {
        // the caller may modify the returned bag, so mark the object dirty
        SetDirty(true);
        return m_PersonalInformationBag;
      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.GetPersonalInformation"});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }


  }

  public IPTQueryResult QueryUserGroups()
  {
    try
    {
        throw ThrowException("PTUser.QueryUserGroups() is deprecated.  Use QueryFlattenedGroups() or QueryDirectGroups instead.", -2147205084);
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.QueryUserGroups"});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public int GetAuthenticationSourceID()
  {
    try
    {
      synchronized(GetSynchronizeLock())
      {
        return m_nAuthSourceID;
      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.GetAuthenticationSourceID"});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public void SetAuthenticationSourceID(int nAuthSourceID)
  {
    try
    {
      {
        synchronized(GetSynchronizeLock())
        {
          // check for validity

          if (nAuthSourceID >= 0)
          {
            if (PTAuthSource.IsValidAuthSource(GetInternalSession().GetSession(), nAuthSourceID) == false)
            {
              throw ThrowException(Global.ReplaceTokens("Bad authentication source: {0}.", nAuthSourceID), -2147024809);
            }

            // don't allow for built-in users; only checked when a server context is available

            IPTServerContext sc = GetServerContext();

            if (null != sc)
            {
              // built-in users have IDs 1 through 99

              int nUserID = GetObjectID();

              if (nUserID >= 1 && nUserID <= 99)
              {
                throw ThrowException("Cannot modify built-in user.", -2147024891);
              }
            }
          }
          m_nAuthSourceID = nAuthSourceID;
          SetDirty(true);
        }

      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.SetAuthenticationSourceID", "nAuthSourceID",new Integer(nAuthSourceID)});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public String GetAuthenticationUser()
  {
    try
    {
      synchronized(GetSynchronizeLock())
      {
        CheckForLansadexAuthSource();
        return m_strAuthUserName;
      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.GetAuthenticationUser"});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public void SetAuthenticationUser(String strAuthUserName)
  {
    try
    {
      {
        synchronized(GetSynchronizeLock())
        {
          CheckForLansadexAuthSource();

          CheckForIntrinsicUserSpecialCase();

          m_strAuthUserName = strAuthUserName;
          SetDirty(true);
        }

      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.SetAuthenticationUser", "strAuthUserName",strAuthUserName});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public String GetMappingAuthName()
  {
    try
    {
      synchronized(GetSynchronizeLock())
      {
        return m_strMappingAuthName;
      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.GetMappingAuthName"});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public void SetMappingAuthName(String strMappingAuthName)
  {
    try
    {
      {
        synchronized(GetSynchronizeLock())
        {
          CheckForIntrinsicUserSpecialCase();

          m_strMappingAuthName = strMappingAuthName;
          SetDirty(true);
        }

      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.SetMappingAuthName", "strMappingAuthName",strMappingAuthName});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public String GetUniqueAuthName()
  {
    try
    {
      synchronized(GetSynchronizeLock())
      {
        return m_strUniqueAuthName;
      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.GetUniqueAuthName"});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public void SetUniqueAuthName(String strUniqueAuthName)
  {
    try
    {
      {
        // don't allow for built-in users

        CheckForIntrinsicUserSpecialCase();

        synchronized(GetSynchronizeLock())
        {
          m_strUniqueAuthName = strUniqueAuthName;
          SetDirty(true);
        }

      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.SetUniqueAuthName", "strUniqueAuthName",strUniqueAuthName});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public String GetLoginName()
  {
    try
    {
      synchronized(GetSynchronizeLock())
      {
        return m_strLoginName;
      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.GetLoginName"});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public void SetLoginName(String strLoginName)
  {
    try
    {
      {
        synchronized(GetSynchronizeLock())
        {
          m_strLoginName = strLoginName;
          SetDirty(true);
        }

      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.SetLoginName", "strLoginName",strLoginName});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public boolean IsGuestUser()
  {
    try
    {
      synchronized(GetSynchronizeLock())
      {
        return (1 == m_nUserType ? true : false);
      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.IsGuestUser"});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public int GetUserType()
  {
    try
    {
      synchronized(GetSynchronizeLock())
      {
        return m_nUserType;
      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.GetUserType"});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public void SetUserType(int nUserType)
  {
    try
    {
      {
        synchronized(GetSynchronizeLock())
        {
          m_nUserType = nUserType;
          SetDirty(true);
        }

      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.SetUserType", "nUserType",new Integer(nUserType)});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public String GetNumericUserName()
  {
    try
    {
      CheckSessionAvailable();
      synchronized(GetSynchronizeLock())
      {
        return m_strNumericUserName;
      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.GetNumericUserName"});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public void SetNumericUserName(String strNumericUserName)
  {
    try
    {
      CheckSessionAvailable();

      {
        synchronized(GetSynchronizeLock())
        {
          ValidateNumericString(strNumericUserName);

          // get this user's name and query for acceptability of this numeric username

          String strThisUserName = GetName();  // note this differs from GetLoginName()

          if (IsUniqueNumericUserName(GetInternalSession(), strNumericUserName, strThisUserName, null) == false)
          {
            ThrowException("NumericUserName is not unique", -2147199996);
          }

          // success; set it

          m_strNumericUserName = strNumericUserName;

          SetDirty(true);
        }

      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.SetNumericUserName", "strNumericUserName",strNumericUserName});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public String GetEncryptedPassword()
  {
    try
    {
      CheckSessionAvailable();
      synchronized(GetSynchronizeLock())
      {
        String strEncryptedPassword = EncryptPassword(m_strPassword, m_strLoginName);
        return strEncryptedPassword;
      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.GetEncryptedPassword"});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public void SetEncryptedPassword(String strEncryptedPassword)
  {
    try
    {
      CheckSessionAvailable();

      // Make sure we are setting as administrator

      if (false == IsUserInGroupHierarchical(GetInternalSession(), GetInternalSession().GetSessionInfo().GetCurrentUserID(), 1))
      {
        ThrowException("PTUser.SetEncryptedPassword(): Must be a member of Administrators group to set encrypted password.", -2147024891);
      }

      {
        synchronized(GetSynchronizeLock())
        {
          m_strPassword = DecryptPassword(strEncryptedPassword, m_strLoginName);
          SetDirty(true);
        }

      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.SetEncryptedPassword"});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public void SetPassword(String strPassword)
  {
    try
    {
      CheckSessionAvailable();
      CheckForNoWriteLock(true);

      {
        synchronized(GetSynchronizeLock())
        {
          // if not LANSADEX authentication, don't set password

          if (1 /* PTAUTHSOURCEID_LANSADEX */ != m_nAuthSourceID)
          {
            ThrowException("LANSADEX authentication not in use.", -2147024891);
          }

          ValidatePassword(strPassword);
          m_strPassword = strPassword;

          SetDirty(true);
        }

      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.SetPassword"});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public boolean GetLockedStatus()
  {
    try
    {
      synchronized(GetSynchronizeLock())
      {
          int nUserID = GetObjectID();

          // Query to get the status of the account

          InternalSession spIS = GetInternalSession();
          String strSQL = UsersPkgSQL.GetQuery("LOOKUP_LOCKED_STATUS_BY_ID");

          IOKDBCursor dbCursor = spIS.CreateCursor(strSQL);
          dbCursor.SetInt(0, nUserID);

          IOKDBResultSet dbResults = dbCursor.Open(1);

          // If the search returned no records, the user is NOT currently locked out.

          return dbResults.IsEmpty() == false ? true : false;
      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.GetLockedStatus"});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public void SetLockedStatus(boolean bLocked)
  {
    try
    {
      synchronized(GetSynchronizeLock())
      {
          // Many properties do not require a session, but setting lock status does.

          CheckSessionAvailable();

          InternalSession spIS = GetInternalSession();

          int nUserID = GetObjectID();

          if (bLocked)
          {
            LockUserAccount(nUserID, ADMIN_DISABLED_USER_MSG, false, spIS);
          }
          else
          {
            // Clear the account out of the locked users table and from the bad logon cache so that
            // the user can attempt a logon.

            UnlockUserAccount(nUserID, spIS);
          }
      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.SetLockedStatus", "bLocked",new Boolean(bLocked)});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public int GetDefaultProfile()
  {
    try
    {
      synchronized(GetSynchronizeLock())
      {
        return m_nDefaultProfileID;
      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.GetDefaultProfile"});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public void SetDefaultProfile(int nDefaultProfileID)
  {
    try
    {
      {
        synchronized(GetSynchronizeLock())
        {
          // don't allow for built-in users; only checked when a server context is available

            IPTServerContext sc = GetServerContext();

            if (null != sc)
            {
                CheckForIntrinsicUserSpecialCase();
            }

          m_nDefaultProfileID = nDefaultProfileID;
          SetDirty(true);
        }

      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.SetDefaultProfile", "nDefaultProfileID",new Integer(nDefaultProfileID)});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }


  public void SetNumericPassword(String strNumericPassword)
  {
    try
    {
      CheckSessionAvailable();
      CheckForNoWriteLock(true);

      {
        synchronized(GetSynchronizeLock())
        {
          ValidateNumericString(strNumericPassword);
          m_strNumericPassword = strNumericPassword;

          SetDirty(true);
        }

      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.SetNumericPassword"});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public String GetEncryptedNumericPassword()
  {
    try
    {
      CheckSessionAvailable();

      {
        synchronized(GetSynchronizeLock())
        {
          // return as an encrypted string, our encryption/decryption will use the m_strNumericUserName as the key

          String strEncryptedNumericPassword = EncryptPassword(m_strNumericPassword, m_strNumericUserName);
          return strEncryptedNumericPassword;
        }

      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.GetEncryptedNumericPassword"});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public void SetEncryptedNumericPassword(String strEncryptedPassword)
  {
    try
    {
      CheckSessionAvailable();

      // Make sure we are setting as administrator

      if (false == IsUserInGroupHierarchical(GetInternalSession(), GetInternalSession().GetSessionInfo().GetCurrentUserID(), 1))
      {
        ThrowException("Error in PTUser.SetEncryptedNumericPassword(). Must be a member of Administrators group to set encrypted numeric password.", -2147024891);
      }

      {
        synchronized(GetSynchronizeLock())
        {
          // set the cleartext numeric password, using m_strNumericUserName as the key

          m_strNumericPassword = DecryptPassword(strEncryptedPassword, m_strNumericUserName);

          SetDirty(true);
        }

      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.SetEncryptedNumericPassword"});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public IPTQueryResult QueryFlattenedGroups()
  {
    try
    {
      CheckSessionAvailable();

      int nUserID = GetObjectID();

      InternalSession spInternalSession = GetInternalSession();

      IPTQueryResult spQR = InternalQueryFlattenedGroups(nUserID, spInternalSession);
      return spQR;
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.QueryFlattenedGroups"});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public IPTQueryResult QueryDirectGroups()
  {
    try
    {
      {
        // Convenience wrapper: include both dynamic and static memberships.

        return QueryDirectGroups(true, true);
      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.QueryDirectGroups"});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  public IPTQueryResult QueryDirectGroups(boolean bIncludeDynamicMemberships, boolean bIncludeStaticMemberships)
  {
    try
    {
      CheckSessionAvailable();

      IOKDBCursor dbCursor = null;
      IPTQueryResult spQR = null;

      int nUserID = GetServerContext().GetObjectID();

      InternalSession spInternalSession = GetInternalSession();

      // columns: object ID, name, description

      int[] arPropIDs = new int[] { 1, 16, 8 };
      Object[][] portalResults = null;
      IOKDBResultSet dbResults = null;

      if (bIncludeDynamicMemberships == false &&
          bIncludeStaticMemberships == false)
      {
        // no groups to be returned, so return an empty result set.

        spQR = new PTQueryResult(arPropIDs, (Object[][])null);
        return spQR;
      }
      else if (bIncludeDynamicMemberships == true &&
               bIncludeStaticMemberships == true)
      {
        // Use the one-parameter version of the query.

        String strSQL = UsersPkgSQL.GetQuery("QUERY_DIRECT_USERGROUPS");
        dbCursor = spInternalSession.CreateCursor(strSQL);
        dbCursor.SetInt(0, nUserID);
      }
      else
      {
        // Use the three-parameter version

        String strSQL = UsersPkgSQL.GetQuery("QUERY_DYNAMIC_USERGROUPS");
        dbCursor = spInternalSession.CreateCursor(strSQL);
        dbCursor.SetInt(0, nUserID);
        dbCursor.SetInt(1, (bIncludeStaticMemberships ? 1 : 0));
        dbCursor.SetInt(2, (bIncludeDynamicMemberships ? 1 : 0));
      }

      dbResults = dbCursor.Open(-1);

      portalResults = Global.InvertToPortalResultSet(dbResults);

      // localize
      PTLocalizedStrings.LocalizeColumnInArray(portalResults, 2, 0, 2, 1, spInternalSession);

      spQR = new PTQueryResult(arPropIDs, 1, portalResults, true);
      return spQR;
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.QueryDirectGroups", "bIncludeDynamicMemberships",new Boolean(bIncludeDynamicMemberships), "bIncludeStaticMemberships",new Boolean(bIncludeStaticMemberships)});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  @Override
  public IPTMigrationElement Export(IXPPropertyBag spMigrationConfigBag)
  {
    try
    {
      IPTMigrationElement spME;

      {
        synchronized(GetSynchronizeLock())
        {
          spME = MigrationHelpers.PTCreateEmptyMigrationElement(GetInternalSession());

          boolean bStoring = true;

          // Export all class agnostic object properties of the user

          ExportBasic(spME, spMigrationConfigBag);

          // create a migration element to store the user object properties
          spME.BeginComplexElement("PTUSER", bStoring);

          // First, user-specific properties.

          // Auth Source.  This is a reference to an object type that exists within another dependency class,
          // so make a migration reference and save through the migration helper method.

          MigrationReference mrAuthSource = new MigrationReference();
          mrAuthSource.SetDependencyType(1);
          mrAuthSource.SetClassID(3 /* PTCLASSID_AUTHENTICATIONSOURCE */);
          mrAuthSource.SetObjectID(m_nAuthSourceID);

          MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "AUTHSOURCEID", mrAuthSource);

          // Auth user
          MigrationHelpers.PXSTRING_SAVE(spME, "AUTHUSERNAME", m_strAuthUserName);

          // Unique auth name
          MigrationHelpers.PXSTRING_SAVE(spME, "AUTHUNIQUENAME", m_strUniqueAuthName);

          if (0 == m_strLoginName.length())
          {
            m_strLoginName = GetName();
          }

          if (0 == m_strMappingAuthName.length())
          {
            m_strMappingAuthName = m_strLoginName;
          }

          // Mapping Auth Name
          MigrationHelpers.PXSTRING_SAVE(spME, "MAPPINGAUTHNAME", m_strMappingAuthName);

          // Login Name

          MigrationHelpers.PXSTRING_SAVE(spME, "LOGINNAME", m_strLoginName);

          // Generate the name CRC

          XPCRC.XPCRCValue ocrc = GetUserNameCRC(ConvertToStandardUserName(m_strLoginName));
          int nNameCRC_A, nNameCRC_B;
          nNameCRC_A = ocrc.m_crcA;
          nNameCRC_B = ocrc.m_crcB;

          MigrationHelpers.PXINT_SAVE(spME, "NAMECRC_A", nNameCRC_A);
          MigrationHelpers.PXINT_SAVE(spME, "NAMECRC_B", nNameCRC_B);

          // Save the Password object property only if LANSADEX auth is selected

          if (1 /* AUTHSOURCEID_LANSADEX */ == m_nAuthSourceID)
          {
            // save password
            String strEncryptedPassword = EncryptPassword(m_strPassword, m_strLoginName);
            MigrationHelpers.PXSTRING_SAVE(spME, "PASSWORD", strEncryptedPassword);
          }

          // User type

          MigrationHelpers.PXINT_SAVE(spME, "USERTYPE", m_nUserType);

          if (m_strNumericUserName.length() > 0)
          {
            MigrationHelpers.PXSTRING_SAVE(spME, "NUMUSERNAME", m_strNumericUserName);

            if (m_strNumericPassword.length() > 0)
            {
              String strEncryptedNumPassword = EncryptPassword(m_strNumericPassword, m_strNumericUserName);
              MigrationHelpers.PXSTRING_SAVE(spME, "NUMPASSWORD", strEncryptedNumPassword);
            }
          }

          if (m_PersonalInformationBag.GetCount() > 0)
          {
            MigrationHelpers.PXPROPERTYBAG_SAVE(spME, "PERSONALINFO", m_PersonalInformationBag);
          }

          // default profile ID

          MigrationReference mrDefaultProfile = new MigrationReference();
          mrDefaultProfile.SetDependencyType(1);
          mrDefaultProfile.SetClassID(1);
          mrDefaultProfile.SetObjectID(m_nDefaultProfileID);

          // save default profile ID

          MigrationHelpers.PXOBJECTREFERENCE_SAVE(spME, "DEFAULTPROFILE", mrDefaultProfile);

          // Query the direct (static) group membership

          IPTQueryResult spQRGroups = QueryDirectGroups(false, true);

          int nGroupsCount = spQRGroups.RowCount();

          if (nGroupsCount > 0)
          {
            XPArrayList arUserGroups = new XPArrayList(nGroupsCount);

            // These dependencies simply reference other user groups and can thus be serialized as references.

            int nDependencyType = 69;

            for (int i = 0; i < nGroupsCount; i++)
            {
              // Create a reference to this object

              MigrationReference mrUserGroup = new MigrationReference();
              mrUserGroup.SetDependencyType(nDependencyType);
              mrUserGroup.SetClassID(2 /* PTCLASS_USERGROUP */);

              // Get the ObjectID of the object from the query result

              mrUserGroup.SetObjectID(spQRGroups.ItemAsInt(i, 1));

              // Save the reference to the array

              arUserGroups.Add(mrUserGroup);
            }

            // Create the array element/tag

            MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "USERGROUPS", arUserGroups);
          }

          IPTServerContext spSC = GetServerContext();
          IPTSession spUserSession = GetInternalSession().GetSession().ImpersonateUser(spSC.GetObjectID());


          // My Pages

          ((PTMyPages)spUserSession.GetMyPages()).ExportMyPages(spME);

          // User settings.

          ((PTSessionInfo) spUserSession.GetSessionInfo()).ExportPreferences(spME);

          // Communities

          IPTQueryResult spQRComms = ((IPTCommunityManager)spUserSession.GetCommunities()).QueryMemberships();

          int nNumComms = spQRComms.RowCount();

          if (nNumComms > 0)
          {
            XPArrayList arComms = new XPArrayList(nNumComms);

            int nDependencyType = 5;

            int nMembershipType;

            for (int i = 0; i < nNumComms; i++)
            {
              // Only serialize communities where the user is a member.

              nMembershipType = spQRComms.ItemAsInt(i, 1048576);

              if (1 == nMembershipType)
              {
                int nCommunityID = spQRComms.ItemAsInt(i, 1);

                // Build the object reference

                MigrationReference mrComm = new MigrationReference();
                mrComm.SetDependencyType(nDependencyType);
                mrComm.SetClassID(512 /* PTCLASS_COMMUNITY */);
                mrComm.SetObjectID(nCommunityID);

                // Store it in the array

                arComms.Add(mrComm);
              }
            }
            if (arComms.GetSize() > 0)
            {
              // Save the array

              MigrationHelpers.PXOBJECTREFERENCEARRAY_SAVE(spME, "COMMUNITIES", arComms);
            }
          }

          ExportLockInfo(GetObjectID(), spME, GetInternalSession());

          // done

          spME.EndComplexElement("PTUSER");
        }
      }
      return spME;
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.Export", "spMigrationConfigBag",spMigrationConfigBag});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  @Override
  public void Import(IPTMigrationElement spME, IXPPropertyBag spMigrationConfigBag)
  {
    try
    {
      {
        synchronized(GetSynchronizeLock())
        {
          boolean bStoring = false;

          // First, deserialize class agnostic properties

          ImportBasic(spME, spMigrationConfigBag);

          // Open the user-specific data element

          spME.BeginComplexElement("PTUSER", bStoring);

          MigrationReference mrAuthSource = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "AUTHSOURCEID");

          m_nAuthSourceID = mrAuthSource.GetObjectID();

          m_strAuthUserName = MigrationHelpers.PXSTRING_LOAD(spME, "AUTHUSERNAME", m_strAuthUserName);
          m_strUniqueAuthName = MigrationHelpers.PXSTRING_LOAD(spME, "AUTHUNIQUENAME", m_strUniqueAuthName);

          m_strLoginName = MigrationHelpers.PXSTRING_LOAD(spME, "LOGINNAME", m_strLoginName);
          m_strMappingAuthName = MigrationHelpers.PXSTRING_LOAD(spME, "MAPPINGAUTHNAME", m_strMappingAuthName);

          // Load encrypted password, only if LANSADEX auth is selected

          m_strPassword = "";

          if (1 /* AUTHSOURCEID_LANSADEX */ == m_nAuthSourceID)
          {
            String strEncryptedPassword = MigrationHelpers.PXSTRING_LOAD(spME, "PASSWORD", "");

            try
            {
              m_strPassword = DecryptPassword(strEncryptedPassword, m_strLoginName);
            }
            catch(Throwable e)
            {
              ThrowException("PTUser.Import(): Error importing user object. Encrypted password is invalid.", -2147467259);
            }
          }

          m_nUserType = MigrationHelpers.PXINT_LOAD(spME, "USERTYPE", 0);

          if (spME.ChildElementExists("NUMUSERNAME"))
          {
            m_strNumericUserName = MigrationHelpers.PXSTRING_LOAD(spME, "NUMUSERNAME", m_strNumericUserName);

            // if there is a NUMPASSWORD element available, decrypt it

            if (spME.ChildElementExists("NUMPASSWORD"))
            {
              String strEncryptedNumPassword = MigrationHelpers.PXSTRING_LOAD(spME, "NUMPASSWORD", "");

              try
              {
                m_strNumericPassword = DecryptPassword(strEncryptedNumPassword, m_strNumericUserName);
              }
              catch(Throwable e)
              {
                ThrowException("PTUser.Import(): Error importing user object. Encrypted numeric password is invalid.", -2147467259);
              }
            }

            // make sure this numeric ID is unique on the target as well,
            // generating new ones until it is

            InternalSession spIS = GetInternalSession();
            IPTServerContext spSC = GetServerContext();

            int nObjectID = spSC.GetObjectID();

            while (false == IsUniqueNumericUserName(spIS, m_strNumericUserName, m_strLoginName, null))
            {
              m_strNumericUserName = GetUniqueNumericUserName(nObjectID);
            }
          }

          m_PersonalInformationBag.RemoveAll();

          if (spME.ChildElementExists("PERSONALINFO"))
          {
            m_PersonalInformationBag = MigrationHelpers.PXPROPERTYBAG_LOAD(spME, "PERSONALINFO", m_PersonalInformationBag);
          }

          // now that the user is in state, we need to set the group memberships

          if (2 != GetServerContext().GetLockState())
          {
            // Restore the group membership

            if (spME.ChildElementExists("USERGROUPS"))
            {
              // Query all the groups to which the user is a member

              IPTQueryResult spQROldGroups = QueryDirectGroups(false, true);

              // Remove the user from all groups -except- the default group

              int nNumOldGroups = spQROldGroups.RowCount();

              // begin a transaction

              IOKDBTransaction vTransContext = null;

              try
              {
                vTransContext = GetInternalSession().BeginTrans();

                for (int i = 0; i < nNumOldGroups; i++)
                {
                  int nOldGroupID = spQROldGroups.ItemAsInt(i, 1);

                  // Don't remove the user from the default user group (51).

                  if (51 != nOldGroupID)
                  {
                    PTUserGroup.InternalRemoveUser(GetInternalSession(), GetServerContext().GetObjectID(), nOldGroupID, vTransContext, true, true, false);
                  }
                }

                // Query result is an array of object references

                MigrationReference[] arGroupMemberships = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "USERGROUPS");

                // for each member of the array, restore the user's membership info

                for (int i = 0; i < arGroupMemberships.length; i++)
                {
                  int nNewGroupID = arGroupMemberships[i].GetObjectID();

                  if (nNewGroupID > 0)
                  {
                    if (51 != nNewGroupID)
                    {
                      PTUserGroup.InternalAddUser(GetInternalSession(), GetServerContext().GetObjectID(), nNewGroupID, vTransContext, true, false, true, true, false);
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

            // Restore the user's personalization data.

            IPTSession spUserSession = GetInternalSession().GetSession().ImpersonateUser(GetServerContext().GetObjectID());

            ((PTMyPages)spUserSession.GetMyPages()).ImportMyPages(spME);

            // Restore user settings.

            ((PTSessionInfo)(spUserSession.GetSessionInfo())).ImportPreferences(spME);

            // pre-6.0 migration files store My Pages in a MYPAGES element

            if (spME.ChildElementExists("MYPAGES"))
            {
              IPTQueryResult spQRPages = spUserSession.GetMyPages().QueryPages(0);

              spME.BeginComplexElement("MYPAGES", bStoring);

              // number of pages to import
              int nPageCount = MigrationHelpers.PXINT_LOAD(spME, "MYPAGECOUNT", 0);

              logger.Info("Importing user's My Pages from a pre-6.0 migration file. {0} My Pages to import.", nPageCount);

              String[] asColumnNames = new String[] { "NAME", "VALUE" };
              //restore the user settings from the array message.
              Object[][] oaUserSettings = null;

              oaUserSettings = MigrationHelpers.PXARRAY2D_LOAD(spME, "USERSETTINGS", "SETTING", asColumnNames);

              if (null != oaUserSettings && 0 != oaUserSettings.length &&
                  0 != oaUserSettings[0].length)
              {
                //array[0] = names, and array[1] = values
                int nRows = oaUserSettings[0].length;
                for (int j = 0; j < nRows; j++)
                {
                  String strName = (String)oaUserSettings[0][j];
                  Object oValue = oaUserSettings[1][j];
                  spUserSession.GetSessionInfo().AddPreference(strName, oValue, 0);
                }

              }

              PTPageManager pages = new PTPageManager(GetInternalSession());

              //restore the pages now, one by one....
              for (int i = 0; i < nPageCount; i++)
              {

                String strPageElement = "MYPAGE_" + i;
                spME.BeginComplexElement(strPageElement, bStoring);

                //restore the name of the page.
                String strPageName = MigrationHelpers.PXSTRING_LOAD(spME, "PAGENAME", "New Page");
                int nPageType = MigrationHelpers.PXINT_LOAD(spME, "PAGETYPE", 1);

                // reuse an existing page if there is one, otherwise create a new one

                IPTPage page = null;
                IPTServerContext ptSC = null;

                if (i < spQRPages.RowCount())
                {
                  int nPageID = spQRPages.ItemAsInt(i, 1);

                  page = (IPTPage)pages.Open(nPageID, true);
                  page.SetName(strPageName);
                  page.SetPageType(nPageType);
                  ptSC = (IPTServerContext)page;
                  ptSC.Store();
                  ptSC.UnlockObject();
                }
                else
                {
                  PTPageManager ptPages = new PTPageManager(GetInternalSession());
                  int nObjectID = this.GetObjectID();
                  // create the page with the negated user ID
                  page = (IPTPage)ptPages.Create(-(int)(nObjectID));
                  page.SetName(strPageName);
                  page.SetPageType(nPageType);

                  ptSC = (IPTServerContext)page;
                  ptSC.Store();
                  ptSC.UnlockObject();
                }

                // remove all existing portlets from the page
                IPTQueryResult spQRExistingGadgets = page.QueryPortlets();

                for (int j = 0; j < spQRExistingGadgets.RowCount(); j++)
                {
                  int nGadgetID = spQRExistingGadgets.ItemAsInt(j, 1);
                  page.RemovePortlet(nGadgetID);
                }

                if (spME.ChildElementExists("MYPAGEGADGETS"))
                {
                  // restore the portlets with their columns and settings

                  spME.BeginComplexElement("MYPAGEGADGETS", bStoring);

                  int nNumPageGadgets = MigrationHelpers.PXINT_LOAD(spME, "MYPAGEGADGETCOUNT", 0);

                  for (int j = 0; j < nNumPageGadgets; j++)
                  {
                    String strGadgetElement = "MYPAGEGADGET_" + j;
                    spME.BeginComplexElement(strGadgetElement, bStoring);
                    MigrationReference mrGadget = MigrationHelpers.PXOBJECTREFERENCE_LOAD(spME, "GADGETID");
                    int nGadgetID = mrGadget.GetObjectID();
                    if (0 != nGadgetID)
                    {
                      int nColumn = MigrationHelpers.PXINT_LOAD(spME, "COLUMN", 0);

                      String[] arColumnNames = new String[] { "NAME", "VALUE" };
                      Object[][] oaUserGadgetSettings = null;

                      oaUserGadgetSettings = MigrationHelpers.PXARRAY2D_LOAD(spME, "MYPAGEGADGETSETTINGS", "SETTING", arColumnNames);

                      //add this gadget to the page
                      page.AddPortlet(nGadgetID, nColumn);
                      if (null != oaUserGadgetSettings && 0 != oaUserGadgetSettings.length &&
                          0 != oaUserGadgetSettings[0].length)
                      {
                        //now set the settings on the gadget...
                        spUserSession.GetSessionInfo().AssignPreferences(oaUserGadgetSettings, true, nGadgetID);

                      }
                    }

                    spME.EndComplexElement(strGadgetElement);
                  }

                  spME.EndComplexElement("MYPAGEGADGETS");
                }
                spME.EndComplexElement(strPageElement);
              }
              spME.EndComplexElement("MYPAGES");
            }
            // Leave all communities the user is currently a member of, then rejoin the ones
            // listed in the migration element.

            IPTQueryResult spQRComms = ((IPTCommunityManager)spUserSession.GetCommunities()).QueryMemberships();

            int nNumComms = spQRComms.RowCount();

            int nMembershipType;

            for (int i = 0; i < nNumComms; i++)
            {
              // Only leave communities where user is a member

              nMembershipType = spQRComms.ItemAsInt(i, 1048576);

              if (1 == nMembershipType)
              {
                int nCommunityID = spQRComms.ItemAsInt(i, 1);

                // Quit the community

                ((IPTCommunityManager)spUserSession.GetCommunities()).QuitCommunity(nCommunityID);
              }
            }

            if (spME.ChildElementExists("COMMUNITIES"))
            {
              MigrationReference[] arComms = MigrationHelpers.PXOBJECTREFERENCEARRAY_LOAD(spME, "COMMUNITIES");

              int nCommunityID;

              for (int i = 0; i < arComms.length; i++)
              {
                nCommunityID = arComms[i].GetObjectID();

                if (0 != nCommunityID) // No bogus data please...
                {
                  // If the user can't access the community, add the user to its ACL first.

                  if (false == spUserSession.GetCommunities().IsObjectAccessible(nCommunityID, GetServerContext().GetObjectID(), 3))
                  {
                    IPTCommunity spComm = (IPTCommunity)GetInternalSession().GetSession().GetCommunities().Open(nCommunityID, true);

                    IPTServerContext spSCComm = (IPTServerContext)spComm;

                    try
                    {
                      IPTAccessList spAccessList = spSCComm.GetACL();

                      spAccessList.Add(1, GetServerContext().GetObjectID(), 3, GetName(), -1, false);
                      spSCComm.Store();
                    }
                    finally
                    {
                      if (1 == spSCComm.GetLockState())
                      {
                        spSCComm.UnlockObject();
                      }
                    }
                  }

                  // add user to community

                  ((IPTCommunityManager)spUserSession.GetCommunities()).JoinCommunity(nCommunityID, 1);
                }
              }
            }
          }

          // Import the lock information, once the group membership has been assigned, so we lock last

          ImportLockInfo(spME, GetInternalSession(), GetObjectID());

          spME.EndComplexElement("PTUSER");
        }
      }
    }
    catch(Exception __exc)
    {
      String __e = Global.DescribeFuncForError(__exc, new Object[] {"PTUser.Import", "spME",spME, "spMigrationConfigBag",spMigrationConfigBag});
      logger.Warn(__exc, __e);
      throw XPException.GetInstance(__e,__exc);
    }

  }

  private void CheckForLansadexAuthSource()
  {
    // This function will throw if the AuthSourceID is LANSADEX, as the method called off
    // of this object have no meaning in that case.

    if (1 == m_nAuthSourceID)
    {
      ThrowException("LANSADEX authentication in use. AuthUser is user name.", -2147024891);
    }
  }

  private void CheckForIntrinsicUserSpecialCase()
  {
    // This function will throw if the user is a built-in user (IDs 1 through 99).

    int nUserID = GetObjectID();

    if (nUserID >= 1 && nUserID <= 99)
    {
      ThrowException("Cannot modify built-in user.", -2147024891);
    }
  }

  @Override
  public boolean SupportsLocalization()
  {
    // users are not localized

    return false;
  }

  public static void DeleteFolderAdminFolderShortcuts(InternalSession spIS, int lFolderID, IOKDBTransaction vTransContext)
  {
    String strSQL = UsersPkgSQL.GetQuery("DELETE_FOLDER_ADMIN_FOLDER_SHORTCUTS");
    IOKDBCommand spCommand = spIS.CreateCommand(strSQL);
    spCommand.SetInt(0, lFolderID);
    spCommand.Execute(vTransContext);
  }

  public static boolean IsUserInGroupHierarchical(InternalSession spIS, int nUserID, int nGroupID)
  {
    if (1 == nGroupID)
    {
        // Admin Group cache design:
        // - The cache expires after 2 minutes, in case of any escaped updates/deletes
        // - DirtyAdministratorsGroupCache() flags the cache dirty, which will cause IsUserInGroupHierarchical()
        //   to reload the group cache.

        boolean bIsAdmin = false;

        synchronized(g_AdministratorsGroupCacheLock)
        {
          if (XPSystem.GetCurrentTimeMilliSec() > (g_xpdtAdministratorsGroupCacheLastModified.GetTimeInMilliSeconds() + ADMINISTRATORS_GROUP_CACHE_EXPIRATION_MS))
          {
            // Administrators Group Cache is dirty.  Clear it and re-populate.
            logger.Debug("Administrators group cache is dirty.  Clearing cache and repopulating.");
            g_xphtAdministratorsGroupCache.Clear();
            // Re-populate the Admins Group cache with Flattened members
            String strQuerySQL = UsersPkgSQL.GetQuery("SELECT_FLATTENED_USERS_FOR_GROUP");
            IOKDBCursor cursor = spIS.CreateCursor(strQuerySQL);
            cursor.SetInt(0, 1);

            // open cursor
            IOKDBResultSet results = cursor.Open(-1);
            if (null != results && ! results.IsEmpty())
            {
               for (int i = 0; i < results.GetNumRows(); i++)
               {
                  IOKDBRow row = results.GetRow(i);

                  int nMemberUserID = row.GetInt("USERID");
                  logger.Debug("Adding user {0} to cache of users in Administrators Group.", nMemberUserID);

                  g_xphtAdministratorsGroupCache.PutElement(new Integer(nMemberUserID), new Integer(1));
               }
            }
            // Set last-modified as current as of now
            g_xpdtAdministratorsGroupCacheLastModified = new XPDateTime();
          }
          bIsAdmin = g_xphtAdministratorsGroupCache.ContainsKey(new Integer(nUserID));
          logger.Debug("Administrators Group cache: User {0} IS " + (bIsAdmin?"":"NOT ") + "a member of the Administrators Group.", nUserID);
        }

        return bIsAdmin;
    }
    else
    {
        // Non-Admin Group Query

        String strSQL = UsersPkgSQL.GetQuery("IS_USER_IN_GROUP_HIERARCHICAL");

        IOKDBCursor spCursor = spIS.CreateCursor(strSQL);
        spCursor.SetInt(0, nUserID);
        spCursor.SetInt(1, nGroupID);

        IOKDBResultSet dbResults = spCursor.Open(1);

        // One row should be returned, pull off the tally value

        IOKDBRow dbRow = dbResults.GetRow(0);
        int nCount = dbRow.GetInt("TALLY");

        boolean bIsMember = false;

        if (nCount > 0)
        {
          bIsMember = true;
        }
        return bIsMember;
    }
  }

  public static void DirtyAdministratorsGroupCache()
  {
     synchronized (g_AdministratorsGroupCacheLock)
      {
         // Dirty the cache by setting the last modified back in time.
         g_xpdtAdministratorsGroupCacheLastModified = new XPDateTime(XPSystem.GetCurrentTimeMilliSec() - (ADMINISTRATORS_GROUP_CACHE_EXPIRATION_MS * 2));
      }
  }

  public static void ValidateNumericString(String strNumeric)
  {
    // ensure that the string is non-empty, within the length limit and contains only digits

    if (null == strNumeric || strNumeric.equals(""))
    {
      throw PTBase.ThrowExceptionStatic("PTUser.ValidateNumericString(): Invalid numeric string.", -2147199998);
    }

    if (strNumeric.length() > PTUser.MAX_NUMERIC_STORESIZE)
    {
      throw PTBase.ThrowExceptionStatic("PTUser.ValidateNumericString(): Numeric string length exceeds limit.", -2147200000);
    }

    int i;

    for (i = 0; i < strNumeric.length(); i++)
    {
      char ch = strNumeric.charAt(i);

      if ('0' > ch || ch > '9')
      {
        throw PTBase.ThrowExceptionStatic("PTUser.ValidateNumericString(): String contains non-numeric characters.", -2147199998);
      }
    }
  }

  public static boolean IsUniqueNumericUserName(InternalSession spIS, String strNumericUserName, String strLoginName, IOKDBTransaction vTransContext)
  {
    // the numeric user name is unique if the lookup returns no rows

    String strSQL = UsersPkgSQL.GetQuery("LOOKUP_OBJECTID_BY_NUM_USERNAME");
    IOKDBCursor spCursor = spIS.CreateCursor(strSQL);

    spCursor.SetString(0, strNumericUserName);
    spCursor.SetString(1, strLoginName);
    IOKDBResultSet dbResults = spCursor.Open(vTransContext, -1);

    boolean bIsUnique = dbResults.IsEmpty();

    return bIsUnique;
  }

  public static void ValidatePassword(String strPassword)
  {
    // make sure the password satisfies the length limit.

    if (strPassword.length() > 20)
    {
      throw PTBase.ThrowExceptionStatic("PTUser.ValidatePassword(): Invalid password length. Must be no greater than 20 charcters.", -2147204094);
    }

    // check for the existence of the control characters CR, LF, and TAB and disallow.

    if (-1 != strPassword.indexOf("\r") || -1 != strPassword.indexOf("\n") || -1 != strPassword.indexOf("\t"))
    {
      throw PTBase.ThrowExceptionStatic("PTUser.ValidatePassword(): Invalid password.", -2147204094);
    }
  }

  public static String ConvertToStandardUserName(String strName)
  {
    // replace '/' with '\' and convert the user name to all lowercase

    String strNewName = "";

    if (strName != null)
    {
      strNewName = XPStringUtility.ToLowerCase(Global.Replace(strName, '/', '\\'));
    }
    return strNewName;
  }

  public String GetUniqueNumericUserName(int lUniqueID)
  {
    XPStringBuilder sbUniqueNumericUserName = new XPStringBuilder();

    int i;

    // toss on the unique ID

    sbUniqueNumericUserName.Append(XPConvert.ToString(lUniqueID));

    // add some digits

    for (i = 0; i < PTUser.NUMERIC_USERNAME_LEN; i++)
    {
      int nRandomNumber = Math.abs(new XPRandom().NextInt() % 10);
      sbUniqueNumericUserName.Append(nRandomNumber);
    }

    return sbUniqueNumericUserName.ToString();
  }

  // change the numeric password

  public static void ChangeNumericPassword(InternalSession spIS, String strRealPassword, String strNewNumericPassword, Object vSecurityProviderInfo)
  {
    // confirm that the new numeric password is a valid string

    ValidateNumericString(strNewNumericPassword);

    // note that this is a client-side method, so we aren't checking permissions
    // on the PTUser object

    IPTSession session = spIS.GetSession();

    int nCurrentUserID = spIS.GetSessionInfo().GetCurrentUserID();

    // Lock the current user, get locker

    PTObjectLock locker = null;

    // error handling

    try
    {
      locker = PTObjectLock.LockObject(spIS, 1, nCurrentUserID);

      if (null == locker)
      {
        throw PTBase.ThrowExceptionStatic("PTUser.ChangeNumericPassword(): Could not lock object because another user is editing the current user's profile/password information.", -2147205113);
      }

      // authenticate the current user against the supplied password
      IPTUser currentUser = (IPTUser)session.GetUser();

      if (false == AuthenticatePassword(spIS, currentUser, strRealPassword, vSecurityProviderInfo))
      {
        throw PTBase.ThrowExceptionStatic("PTUser.ChangeNumericPassword(): Invalid password.", -2147204094);
      }

      // checks passed, update numeric password

      String strNumericUserName = currentUser.GetNumericUserName();

      String strEncryptedNewNumericPwd = EncryptPassword(strNewNumericPassword, strNumericUserName);

      if (strEncryptedNewNumericPwd.length() > MAX_NUMERIC_STORESIZE)
      {
        throw PTBase.ThrowExceptionStatic("PTUser.ChangeNumericPassword(): Numeric Password is too long.", -2147199999);
      }

      String strSQL = UsersPkgSQL.GetQuery("UPDATE_NUMERIC_PASSWORD");
      IOKDBCommand dbCommand = spIS.CreateCommand(strSQL);

      dbCommand.SetString(0, strEncryptedNewNumericPwd);
      dbCommand.SetInt(1, nCurrentUserID);

      dbCommand.Execute();
    }
    finally
    {
      if (locker != null)
      {
        locker.UnlockObject();
      }
    }

    return;
  }

  // change the numeric user name

  public static void ChangeNumericUserName(InternalSession spIS, String strNewNumericUserName)
  {
    // confirm that the new numeric userName is a valid string

    ValidateNumericString(strNewNumericUserName);

    // note that this is a client-side method, so we aren't checking permissions
    // on the PTUser object

    IPTSession session = spIS.GetSession();

    int nCurrentUserID = spIS.GetSessionInfo().GetCurrentUserID();

    // Lock the current user, get locker

    PTObjectLock locker = null;

    // error handling

    try
    {
      locker = PTObjectLock.LockObject(spIS, 1, nCurrentUserID);

      if (null == locker)
      {
        throw PTBase.ThrowExceptionStatic("PTUser.ChangeNumericUserName(): could not lock object because another user is editing the current user's profile/password information.", -2147205113);
      }

      IPTUser currentUser = (IPTUser)session.GetUser();

      // note this is the logon name, not the name property

      String strLoginName = currentUser.GetLoginName();

      // validate new numeric username length

      if (strNewNumericUserName.length() > MAX_NUMERIC_STORESIZE)
      {
        throw PTBase.ThrowExceptionStatic("PTUser.ChangeNumericUserName(): Numeric UserName is too long.", -2147200000);
      }

      {
        IOKDBTransaction vTransContext = null;

        try
        {
          // begin a transaction

          vTransContext = spIS.BeginTrans();

          // make sure the new numeric user name is not already taken

          if (false == IsUniqueNumericUserName(spIS, strNewNumericUserName, strLoginName, vTransContext))
          {
            throw PTBase.ThrowExceptionStatic("PTUser.ChangeNumericUserName(): NumericUserName is not unique", -2147199996);
          }

          // find the old numeric username, encrypted password and cleartext password

          String strOldNumericUserName = currentUser.GetNumericUserName();
          String strOldEncryptedNumericPassword = currentUser.GetEncryptedNumericPassword();
          String strCleartextNumericPwd = DecryptPassword(strOldEncryptedNumericPassword, strOldNumericUserName);

          // reconstruct new encryption using cleartext and NEW key

          strCleartextNumericPwd = EncryptPassword(strCleartextNumericPwd, strNewNumericUserName);

          // persist new username and password

          String strSQL = UsersPkgSQL.GetQuery("UPDATE_NUMERIC_USERNAME");

          IOKDBCommand dbCommand = spIS.CreateCommand(strSQL);

          dbCommand.SetString(0, strNewNumericUserName);
          dbCommand.SetString(1, strCleartextNumericPwd);
          dbCommand.SetInt(2, nCurrentUserID);

          dbCommand.Execute(vTransContext);
        }
        catch (Throwable e)
        {
          spIS.RollbackTrans(vTransContext);

          throw XPException.GetInstance(e);
        }
        spIS.CommitTrans(vTransContext);
      }

    }
    finally
    {
      if (locker != null)
      {
        locker.UnlockObject();
      }
    }

    return;
  }

  // authenticate a password against a user

  private static boolean AuthenticatePassword(InternalSession spIS, IPTUser spUser, String strPassword, Object oSecurityProviderInfo)
  {
    String strLoginName = spUser.GetLoginName();

    // Generate the logon ID CRC used for the lookup below from the specified name.

    XPCRC.XPCRCValue crcName = GetUserNameCRC(ConvertToStandardUserName(strLoginName));

    int nNameCRC_A = crcName.m_crcA;
    int nNameCRC_B = crcName.m_crcB;

    // create cursor to get logon account info

    IOKDBCursor spCursor = spIS.CreateCursor(CorePkgSQL.GetQuery("GET_USER_AUTH_INFO_BY_NAME_CRC"));

    spCursor.SetInt(0, nNameCRC_A);
    spCursor.SetInt(1, nNameCRC_B);

    // Open the logon account info cursor

    IOKDBResultSet dbResults = spCursor.Open(-1);

    // If the user was not found, then throw an exception

    if (dbResults.IsEmpty())
    {
      ThrowExceptionStatic(Global.ReplaceTokens("PTUser.AuthenticatePassword(): User '{0}' not found.", strLoginName), -2147204095);
    }

    // Get the the values from the row

    IOKDBRow dbRow = dbResults.GetRow(0);

    // Authenticate the user. Do not check for locked b/c this is a case of password change by user while locked.

    return Authenticator.Authenticate(dbRow, strPassword, oSecurityProviderInfo, spIS, false);
  }

  // change user password.

  public static void ChangePassword(InternalSession spIS, String strOldPassword, String strNewPassword)
  {
    // force the new password to be validated

    ValidatePassword(strNewPassword);

    IPTSession session = spIS.GetSession();

    // get us the current ID

    int nCurrentUserID = spIS.GetSessionInfo().GetCurrentUserID();
    int nFolderID = spIS.GetSessionInfo().GetCurrentUserAdminFolderID ();

    if(3 == nFolderID)
    {
      ThrowExceptionStatic("PTUser.ChangePassword(): Cannot change the guest user password.", -2147024891);        
    }

    // lock us

    PTObjectLock locker = null;

    try
    {
      locker = PTObjectLock.LockObject(spIS, 1, nCurrentUserID);

      if (null == locker)
      {
        throw PTBase.ThrowExceptionStatic("PTUser.ChangePassword(): Could not lock User object because another user is editing the current user's profile/password information.", -2147205113);
      }

      IPTUser currentUser = (IPTUser)session.GetUser();

      // confirm that the user is not externally managed

      if (1 != currentUser.GetAuthenticationSourceID())
      {
        throw PTBase.ThrowExceptionStatic("PTUser.ChangePassword(): Current user password is externally managed. Cannot change.", -2147024891);
      }

      String strLoginName = currentUser.GetLoginName();
      String strEncryptedPassword = currentUser.GetEncryptedPassword();
      String strRealPassword = DecryptPassword(strEncryptedPassword, strLoginName);

      // confirm old password

      if (false == strRealPassword.equals(strOldPassword))
      {
        throw PTBase.ThrowExceptionStatic("Incorrect old password.", -2147204094);
      }

      // encrypt the new password

      String strNewEncryptedPassword = EncryptPassword(strNewPassword, strLoginName);

      // reject the password if it is too long to store

      if (strNewEncryptedPassword.length() > MAX_PASSWORD_STORESIZE)
      {
        throw PTBase.ThrowExceptionStatic("Password is too long.", -2147204094);
      }

      String strSQL = UsersPkgSQL.GetQuery("UPDATE_PASSWORD");
      IOKDBCommand dbCommand = spIS.CreateCommand(strSQL);

      dbCommand.SetString(0, strNewEncryptedPassword);
      dbCommand.SetInt(1, nCurrentUserID);

      dbCommand.Execute();
    }
    finally
    {
      if (locker != null)
      {
        // Unlock the current user

        locker.UnlockObject();
      }
    }

  }

  // Generate the CRC value for the specified user name.
  public static XPCRC.XPCRCValue GetUserNameCRC(String strUsername)
  {
    return XPCRC.GenerateCRC64(strUsername);
  }

  public static void LockUserAccount(int nUserID, String strDescription, boolean bLockExpires, InternalSession spIS)
  {
      // Overloaded version using the current time as the created date
      LockUserAccount(nUserID, strDescription, bLockExpires, new XPDateTime(), spIS);
  }

  public static void LockUserAccount(int nUserID, String strDescription, boolean bLockExpires, XPDateTime xpdtLockCreated, InternalSession spIS)
  {


    if (2 == nUserID)
    {
      throw PTBase.ThrowExceptionStatic("Cannot lock the Guest user account.", -2147204090);
    }

    // make sure the current user ID is -not- this user

    IPTSessionInfo sessInfo = spIS.GetSessionInfo();

    if (sessInfo != null && sessInfo.GetCurrentUserID() == nUserID)
    {
      throw PTBase.ThrowExceptionStatic("Cannot lock the current user account.", -2147024809);
    }

    // Verify that this user is not already locked.  If they are, we don't want to update the table.

    String strSQL = UsersPkgSQL.GetQuery("LOOKUP_LOCKED_STATUS_BY_ID");

    IOKDBCursor dbCursor = spIS.CreateCursor(strSQL);

    dbCursor.SetInt(0, nUserID);

    IOKDBResultSet dbResults = dbCursor.Open(1);

    if (dbResults.IsEmpty() == false)
    {
      // User is already locked, we can disregard this request.

      logger.Info("User account {0} is already locked. Returning from LockUserAccount().", nUserID);
      return;
    }

    strSQL = UsersPkgSQL.GetQuery("LOCK_USER_ACCOUNT");

    IOKDBCommand dbCommand = spIS.CreateCommand(strSQL);

    dbCommand.SetInt(0, nUserID);
    dbCommand.SetString(1, strDescription);
    dbCommand.SetDate(2, xpdtLockCreated);
    if (bLockExpires)
    {
      dbCommand.SetInt(3, 1);
    }
    else
    {
      dbCommand.SetInt(3, 0);
    }

    // execute and test affected rows.  If affected rows > 0, then we actually
    // locked the account and so should audit that we locked the account.

    int nAffected = dbCommand.Execute();

    if (nAffected > 0)
    {
      if (PTAuditManager.ShouldAuditMessageOfType(spIS, 32))
      {
        // Audit this because we locked the account
        String strLockedUserName = GetUserNameFromUserID(spIS, nUserID);
        String strMsg = Global.ReplaceTokens("User account '{0}' is being locked because: {1}", strLockedUserName, strDescription);
        spIS.AuditMsg(1, nUserID, strLockedUserName, 32, strMsg);
      }

      // Output a message to the log

      logger.Info("User account {0} was locked because {1}.", nUserID, strDescription);
    }
  }

  // Remove the locked user account from the locked_users table

  public static void UnlockUserAccount(int nUserID, InternalSession spIS)
  {
    String strSQL = UsersPkgSQL.GetQuery("UNLOCK_USER_ACCOUNT");
    IOKDBCommand command = spIS.CreateCommand(strSQL);
    command.SetInt(0, nUserID);

    int nAffected = command.Execute();
    if (nAffected > 0)
    {
      if (PTAuditManager.ShouldAuditMessageOfType(spIS, 32))
      {
        // Audit this because we unlocked the account
        String strLockedUserName = GetUserNameFromUserID(spIS, nUserID);
        String strMsg = Global.ReplaceTokens("User account '{0}' is being unlocked.", strLockedUserName);
        spIS.AuditMsg(1, nUserID, strLockedUserName, 32, strMsg);
      }
      // clear the user from the bad logon list as well
      Authenticator.ClearFromBadLoginList(nUserID);
      logger.Info("User account {0} has been unlocked.", nUserID);
    }
  }

  public static void UpdateLastModified(int nUserID, InternalSession spInternalSession, IOKDBTransaction vTransContext)
  {
    try
    {
      // Get the database command for updating the last modified timestamp

      String strSQL = UsersPkgSQL.GetQuery("UPDATE_LAST_MODIFIED_USER");
      IOKDBCommand dbCommand = spInternalSession.CreateCommand(strSQL);

      dbCommand.SetDate(0, new XPDateTime());
      dbCommand.SetInt(1, spInternalSession.GetSessionInfo().GetCurrentUserID());
      dbCommand.SetInt(2, nUserID);

      // Execute the statement

      int nAffected = dbCommand.Execute(vTransContext);

      if (nAffected > 0)
      {
        logger.Debug("PTUser::UpdateLastModified: updated last modified timestamp for user {0}", nUserID);
      }
    }
    catch (OKSQLException e)
    {
      logger.Warn(e, "PTUserGroup::UpdateLastModified: user {0} failed to update last modified timstamp for user {1}", 
            XPConvert.ToString(spInternalSession.GetSessionInfo().GetCurrentUserID()),
            XPConvert.ToString(nUserID));
    }
  }

  public static void ImportLockInfo(IPTMigrationElement spME, InternalSession spIS, int nUserID)
  {
    try
    {
      // If there is a LOCKED tag in the migration file, then lock or unlock the user on the
      // target server according to its value.
      if (spME.ChildElementExists("LOCKED"))
      {
        int nIsLocked = MigrationHelpers.PXINT_LOAD(spME, "LOCKED", 0);
        if (nIsLocked == 1)
        {
          // There should be a lock entry in the source server, lock the user on this server.
          String sDescription = MigrationHelpers.PXSTRING_LOAD(spME, "LOCK_DESCRIPTION", ADMIN_DISABLED_USER_MSG);
          boolean bLockCanExpire = (MigrationHelpers.PXINT_LOAD(spME, "LOCK_CAN_EXPIRE", 0) == 1);
          XPDateTime xpdtLockExpires = MigrationHelpers.PXDATE_LOAD(spME, "LOCK_CREATED", new XPDateTime());

          // Lock the user on this server.
          PTUser.LockUserAccount(nUserID, sDescription, bLockCanExpire, xpdtLockExpires, spIS);
        }
        else
        {
          // Export file says we are not locked, remove any locks from this server.
          PTUser.UnlockUserAccount(nUserID, spIS);
        }
      }
    }
    catch (XPException e)
    {
      logger.Info(e, "Caught exception looking for user lock in migration element, either this is a pre-6.0 migration element or the user was not locked.  This is non-fatal.");
    }
  }

  public static void ExportLockInfo(int nUserID, IPTMigrationElement spME, InternalSession spIS)
  {
    // Check to see if the user is currently locked on this server.  If so, attach a LOCKED element to the migration file.
    String strSQL = UsersPkgSQL.GetQuery("LOOKUP_LOCKED_STATUS_BY_ID");
    IOKDBCursor dbCursor = spIS.CreateCursor(strSQL);
    dbCursor.SetInt(0, nUserID);
    IOKDBResultSet dbResults = dbCursor.Open(1);

    if (dbResults.IsEmpty() == false)
    {
      // There were results, the user is in fact locked.
      IOKDBRow dbRow = dbResults.GetRow(0);

      MigrationHelpers.PXINT_SAVE(spME, "LOCKED", 1);
      MigrationHelpers.PXSTRING_SAVE(spME, "LOCK_DESCRIPTION", dbRow.GetString("DESCRIPTION"));
      MigrationHelpers.PXINT_SAVE(spME, "LOCK_CAN_EXPIRE", dbRow.GetInt("LOCKCANEXPIRE"));
      MigrationHelpers.PXDATE_SAVE(spME, "LOCK_CREATED", dbRow.GetDate("LOCKCREATED"));
    }
  }
  
  public static String DecryptPassword(String strEncryptedPassword, String strUserName)
  {
    String strPlaintextPassword = null;
    try
    {
      IXPCrypto xpc = XPCrypto.GetInstance(XPCryptoType.RC2_40);
      strPlaintextPassword = xpc.Decrypt(strEncryptedPassword, strUserName);
      return strPlaintextPassword;
    }
    catch (XPException e)
    {
      logger.Error(e, "Failed to decrypt user password.");
      throw e;
    }
  }

  public static String EncryptPassword(String strPlaintextPassword, String strUserName)
  {
    String strEncryptedPassword = null;
    try
    {
      IXPCrypto xpc = XPCrypto.GetInstance(XPCryptoType.RC2_40);
      strEncryptedPassword = xpc.Encrypt(strPlaintextPassword, strUserName);
      return strEncryptedPassword;
    }
    catch (XPException e)
    {
      logger.Error(e, "Failed to encrypt user password.");
      throw e;
    }
  }

  // Queries users by the CRC of the standardized (case-folded) name.
  public static IPTQueryResult CaseInsensitiveNameQuery(String strName, IPTSession spSession)
  {
    XPCRC.XPCRCValue ocrc = GetUserNameCRC(ConvertToStandardUserName(strName));
    int nCRC1, nCRC2;
    nCRC1 = ocrc.m_crcA;
    nCRC2 = ocrc.m_crcB;

    PTQueryFilter saFilter = new PTQueryFilter(2);

    saFilter.SetOperand(0, 268435456);
    saFilter.SetOperator(0, 1);
    saFilter.SetValue(0, new Integer(nCRC1));

    saFilter.SetOperand(1, 536870912);
    saFilter.SetOperator(1, 1);
    saFilter.SetValue(1, new Integer(nCRC2));

    // Search for the user ID

    IPTQueryResult spRequestingUserQuery = spSession.GetUsers().Query(1,
                                                                      -1,
                                                                      16,
                                                                      0,
                                                                      -1,
                                                                      saFilter.ToArray());
    return spRequestingUserQuery;
  }

  public static String GetUserNameFromUserID(InternalSession spIS, int nUserID)
  {
    // Check against the user table to get the username of the userid we are going to lock/unlock.

    String strSQL = UsersPkgSQL.GetQuery("GET_USERNAME_FROM_USERID");

    IOKDBCursor dbCursor = spIS.CreateCursor(strSQL);

    dbCursor.SetInt(0, nUserID);

    IOKDBResultSet dbResults = dbCursor.Open(1);

    // Get the username for audit message. If we got a result, pull off their user name.

    String strUserName = "";
    if (!dbResults.IsEmpty())
    {
      IOKDBRow dbRow = dbResults.GetRow(0);
      strUserName = dbRow.GetString("Name");
    }

    return (strUserName);
  }
  
  public static void DeleteUserAdminFolderShortcuts(InternalSession spIS, int nUserID, IOKDBTransaction vTransContext)
  {
      String strSQL = UsersPkgSQL.GetQuery("DELETE_USER_ADMIN_FOLDER_SHORTCUTS");
      IOKDBCommand spCommand = spIS.CreateCommand(strSQL);
      spCommand.SetInt(0, nUserID);
      spCommand.Execute(vTransContext);
  }

    public static IPTQueryResult GetAdminFolderShortcuts(InternalSession spIS)
    {
        String strSQL = UsersPkgSQL.GetQuery("QUERY_ADMIN_FOLDER_SHORTCUTS");
        IOKDBCursor dbCursor = spIS.CreateCursor(strSQL);

        dbCursor.SetInt(0, spIS.GetSessionInfo().GetCurrentUserID());

        IOKDBResultSet dbResults = dbCursor.Open(-1);

        Object[][] portalResults = Global.InvertToPortalResultSet(dbResults);
        int[] arPropIDs = new int[] { 1, 16, 8 };
        PTLocalizedStrings.LocalizeColumnInArray(portalResults, 20, 0, 2, 1, spIS);
        IPTQueryResult spQR = new PTQueryResult(arPropIDs, 1, portalResults, true);
        return spQR;
    }

    public static IPTQueryResult InternalQueryFlattenedGroups(int nUserID, InternalSession spInternalSession)
    {
        // Query the flattened group membership information

        String strSQL = UsersPkgSQL.GetQuery("QUERY_FLATTENED_USERGROUPS");
        IOKDBCursor dbCursor = spInternalSession.CreateCursor(strSQL);

        // Set the value of the input parameter

        dbCursor.SetInt(0, nUserID);

        // Open the cursor and fetch all of the data

        IOKDBResultSet dbResults = dbCursor.Open(-1);

        // Generate a query result from the results returned from the query
        Object[][] portalResults = Global.InvertToPortalResultSet(dbResults);
        int[] arPropIDs = new int[] { 1, 16, 8 };

        // localize
        PTLocalizedStrings.LocalizeColumnInArray(portalResults, 2, 0, 2, 1, spInternalSession);

        IPTQueryResult spQR = new PTQueryResult(arPropIDs, portalResults);
        return spQR;
    }
  
}
