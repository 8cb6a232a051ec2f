/*
 * Gives one gadget placed on a page access to its stored settings. Each instance is bound when
 * built to a gadget ID, the session's current user, and a page container class and object ID.
 * Personal, community and gadget settings are read and written through the shared PrefsCache
 * singleton, mostly under the lock from GetSynchronizeLock. They are keyed by user, by container
 * object ID, or by gadget plus container. Session preferences go to the session info instead.
 * Community operations call CheckIsContainedByCommunity first, and bulk assignment runs its
 * deletes and adds in one database transaction that is rolled back on error.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAdminSettings;
import com.lansadex.server.IPTGadget;
import com.lansadex.server.IPTGadgetCacheSite;
import com.lansadex.server.IPTGadgetInfo;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTLocalizable;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTMyPortalGadgetInfo
  extends PTBase
  implements IPTGadgetInfo
{
  /**
   * One logger is shared by all instances. Every public method logs a warning through it before
   * rethrowing a failure as an XPException.
   */
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTMyPortalGadgetInfo.class);
  /**
   * The gadget this view describes. GetClassID reads from it, and the admin lookups cast it to
   * IPTAdminSettings.
   */
  private IPTGadget m_Gadget;
  /**
   * Gadget key used in every gadget-level and community-gadget preference lookup, delete and add.
   */
  private int m_nGadgetID;
  /**
   * Copied from the session once, in the constructor. A later change of the session's current user
   * does not affect which personal or gadget rows this object touches.
   */
  private int m_nUserID;
  private int m_nPageID;
  /**
   * Decides the branches in this class. 512 passes CheckIsContainedByCommunity, and 518 routes
   * gadget settings to the user-gadget store with zeros for the container in the bulk delete.
   */
  private int m_nPageContainerClassID;
  /**
   * Key for community settings and community gadget settings. GetCommunityID also returns it when
   * the container class is 512.
   */
  private int m_nPageContainerObjectID;
  private InternalSession m_InternalSession;
  /**
   * Resolved once, in the first constructor only. The second constructor leaves it null, so
   * GetLocalizedPortletName returns null for objects built that way.
   */
  private String m_strLocalizedPortletName;
  /**
   * Stored as given by the first constructor. Objects built with the second constructor keep the
   * int default 0.
   */
  private int m_nAlignment;
  
  /**
   * Takes the gadget ID and gadget from the cache site and the user ID from the session. It then
   * resolves the localized name through PTLocalizable, passing the gadget's own name along as the
   * last argument.
   */
  public PTMyPortalGadgetInfo(IPTGadgetCacheSite caller, InternalSession oSession, int nPageID, int nPageContainerClassID, int nPageContainerObjectID, int nAlignment)
  {
    this.m_nGadgetID = caller.GetGadgetID();
    // The cache site hands back a general object. This cast fails with a ClassCastException if
    // that object is not an IPTGadget, and the constructor then throws.
    this.m_Gadget = ((IPTGadget)caller.GetGadget());
    this.m_nUserID = oSession.GetSessionInfo().GetCurrentUserID();
    this.m_nPageID = nPageID;
    this.m_nPageContainerClassID = nPageContainerClassID;
    this.m_nPageContainerObjectID = nPageContainerObjectID;
    this.m_InternalSession = oSession;
    String strPortletName = this.m_Gadget.GetName();
    this.m_strLocalizedPortletName = PTLocalizable.GetLocalizedNameFromCacheStatic(43, this.m_nGadgetID, true, this.m_InternalSession, strPortletName);
    this.m_nAlignment = nAlignment;
  }
  
  /**
   * Builds the same bindings from an explicit gadget ID and gadget. It does no localization and
   * takes no alignment.
   */
  public PTMyPortalGadgetInfo(int nGadgetID, IPTGadget gadget, InternalSession oSession, int nPageID, int nPageContainerClassID, int nPageContainerObjectID)
  {
    this.m_nGadgetID = nGadgetID;
    this.m_Gadget = gadget;
    this.m_nUserID = oSession.GetSessionInfo().GetCurrentUserID();
    this.m_nPageID = nPageID;
    this.m_nPageContainerClassID = nPageContainerClassID;
    this.m_nPageContainerObjectID = nPageContainerObjectID;
    this.m_InternalSession = oSession;
  }
  
  /**
   * Chooses a typed overload by runtime type, so each stored value carries a matching type code.
   * Integer goes to the int overload, Double to the double overload, and XPDateTime to the date
   * overload. A String or null goes to the string overload.
   */
  public void AddCommunitySetting(String strCommunitySetting, Object objValue)
  {
    try
    {
      CheckIsContainedByCommunity();
      if ((objValue instanceof Integer)) {
        AddCommunitySetting(strCommunitySetting, XPConvert.ToInteger(objValue));
      } else if ((objValue instanceof Double)) {
        AddCommunitySetting(strCommunitySetting, XPConvert.ToDouble(objValue));
      } else if ((objValue != null) && (!(objValue instanceof String))) {
        if ((objValue instanceof XPDateTime)) {
          AddCommunitySetting(strCommunitySetting, (XPDateTime)objValue);
        } else {
          // Any other non-null type ends here, for example a Long, Float or Boolean. No setting is
          // written.
          ThrowException("PTMyPortalGadgetInfo.AddCommunitySetting: Invalid argument type.", -2147024809);
        }
      } else {
        // Both null and String values reach this branch, so a null value is stored as whatever
        // XPConvert.ToString makes of it.
        AddCommunitySetting(strCommunitySetting, XPConvert.ToString(objValue));
      }
    }
    catch (Exception exc)
    {
      // The value is logged as "[NOT TRACED]", so setting values never reach the log. Only the
      // setting name is recorded.
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.AddCommunitySetting", "strCommunitySetting", strCommunitySetting, "objValue", "[NOT TRACED]" });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * The date is stored as its XPConvert string form with type code 7. The other overloads use 8
   * for strings, 5 for doubles and 3 for ints.
   */
  public void AddCommunitySetting(String strCommunitySetting, XPDateTime dtValue)
  {
    try
    {
      CheckIsContainedByCommunity();
      // The community check runs before the lock is taken. A non-community container therefore
      // fails without waiting on other threads.
      synchronized (GetSynchronizeLock())
      {
        // Keyed by the container object ID only, with no gadget ID. Every gadget in the same
        // community sees and overwrites the same named setting. Single writes pass true and no
        // transaction, unlike the bulk path in AssignPreferencesEx.
        PrefsCache.INSTANCE.AddCommPref(this.m_nPageContainerObjectID, strCommunitySetting, 
          XPConvert.ToString(dtValue), 7, true, this.m_InternalSession, 
          null);
      }
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.AddCommunitySetting", "strCommunitySetting", strCommunitySetting, "dtValue", "[NOT TRACED]" });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  public void AddCommunitySetting(String strCommunitySetting, String strValue)
  {
    try
    {
      CheckIsContainedByCommunity();
      synchronized (GetSynchronizeLock())
      {
        // String values are passed through unconverted, with type code 8.
        PrefsCache.INSTANCE.AddCommPref(this.m_nPageContainerObjectID, strCommunitySetting, strValue, 8, true, this.m_InternalSession, 
          null);
      }
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.AddCommunitySetting", "strCommunitySetting", strCommunitySetting, "strValue", "[NOT TRACED]" });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  public void AddCommunitySetting(String strCommunitySetting, double dblValue)
  {
    try
    {
      CheckIsContainedByCommunity();
      synchronized (GetSynchronizeLock())
      {
        // The double is turned into a string here, and its type code 5 is stored beside it.
        PrefsCache.INSTANCE.AddCommPref(this.m_nPageContainerObjectID, strCommunitySetting, XPConvert.ToString(dblValue), 5, true, this.m_InternalSession, 
          null);
      }
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.AddCommunitySetting", "strCommunitySetting", strCommunitySetting, "dblValue", "[NOT TRACED]" });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  public void AddCommunitySetting(String strCommunitySetting, int nValue)
  {
    try
    {
      CheckIsContainedByCommunity();
      synchronized (GetSynchronizeLock())
      {
        // The int is stored as its string form with type code 3.
        PrefsCache.INSTANCE.AddCommPref(this.m_nPageContainerObjectID, strCommunitySetting, 
          XPConvert.ToString(nValue), 3, true, this.m_InternalSession, 
          null);
      }
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.AddCommunitySetting", "strCommunitySetting", strCommunitySetting, "nValue", "[NOT TRACED]" });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Uses the same type dispatch as AddCommunitySetting but without the community check. Personal
   * settings work in any container.
   */
  public void AddPersonalSetting(String strPersonalSetting, Object objValue)
  {
    try
    {
      if ((objValue instanceof Integer)) {
        AddPersonalSetting(strPersonalSetting, XPConvert.ToInteger(objValue));
      } else if ((objValue instanceof Double)) {
        AddPersonalSetting(strPersonalSetting, XPConvert.ToDouble(objValue));
      } else if ((objValue != null) && (!(objValue instanceof String))) {
        if ((objValue instanceof XPDateTime)) {
          AddPersonalSetting(strPersonalSetting, (XPDateTime)objValue);
        } else {
          // Reached for non-null values that are not Integer, Double, String or XPDateTime.
          ThrowException("PTMyPortalGadgetInfo.AddPersonalSetting: Invalid argument type.", -2147024809);
        }
      } else {
        AddPersonalSetting(strPersonalSetting, XPConvert.ToString(objValue));
      }
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.AddPersonalSetting", "strPersonalSetting", strPersonalSetting, "objValue", "[NOT TRACED]" });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Personal settings are keyed by user ID alone. A value written from one gadget is therefore
   * visible from every gadget and page of the same user.
   */
  public void AddPersonalSetting(String strPersonalSetting, XPDateTime dtValue)
  {
    try
    {
      synchronized (GetSynchronizeLock())
      {
        // Stored as the date's string form with type code 7, as on the community side.
        PrefsCache.INSTANCE.AddUserPref(this.m_nUserID, strPersonalSetting, 
          XPConvert.ToString(dtValue), 7, true, this.m_InternalSession, 
          null);
      }
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.AddPersonalSetting", "strPersonalSetting", strPersonalSetting, "dtValue", "[NOT TRACED]" });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  public void AddPersonalSetting(String strPersonalSetting, String strValue)
  {
    try
    {
      synchronized (GetSynchronizeLock())
      {
        // String personal values are stored unconverted with type code 8.
        PrefsCache.INSTANCE.AddUserPref(this.m_nUserID, strPersonalSetting, strValue, 8, true, this.m_InternalSession, 
          null);
      }
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.AddPersonalSetting", "strPersonalSetting", strPersonalSetting, "strValue", "[NOT TRACED]" });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  public void AddPersonalSetting(String strPersonalSetting, double dblValue)
  {
    try
    {
      synchronized (GetSynchronizeLock())
      {
        // The double is stored as its XPConvert string with type code 5.
        PrefsCache.INSTANCE.AddUserPref(this.m_nUserID, strPersonalSetting, 
          XPConvert.ToString(dblValue), 5, true, this.m_InternalSession, 
          null);
      }
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.AddPersonalSetting", "strPersonalSetting", strPersonalSetting, "dblValue", "[NOT TRACED]" });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  public void AddPersonalSetting(String strPersonalSetting, int nValue)
  {
    try
    {
      synchronized (GetSynchronizeLock())
      {
        // The int is stored as its string form with type code 3.
        PrefsCache.INSTANCE.AddUserPref(this.m_nUserID, strPersonalSetting, 
          XPConvert.ToString(nValue), 3, true, this.m_InternalSession, 
          null);
      }
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.AddPersonalSetting", "strPersonalSetting", strPersonalSetting, "nValue", "[NOT TRACED]" });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Defaults bDeleteOldPrefs to true. The array therefore replaces every existing community-level
   * setting for this gadget rather than merging into them.
   */
  public void AssignCommunityGadgetSettings(Object[][] arrSettings)
  {
    try
    {
      AssignCommunityGadgetSettingsEx(arrSettings, true);
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.AssignCommunityGadgetSettings", "arrSettings", "[NOT TRACED]" });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * After the community check, delegates with bIsUserPreference false. Rows are written and
   * deleted with user ID 0, which marks them as shared across the community. Because the check
   * requires class 512, this path never takes the 518 branches in AssignPreferencesEx.
   */
  public void AssignCommunityGadgetSettingsEx(Object[][] arrSettings, boolean bDeleteOldPrefs)
  {
    try
    {
      CheckIsContainedByCommunity();
      AssignPreferencesEx(arrSettings, false, bDeleteOldPrefs);
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.AssignCommunityGadgetSettingsEx", "arrSettings", "[NOT TRACED]", "bDeleteOldPrefs", new Boolean(bDeleteOldPrefs) });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Defaults bDeleteOldPrefs to true, so existing per-user settings for this gadget and container
   * are cleared before the new ones are added.
   */
  public void AssignGadgetSettings(Object[][] arrSettings)
  {
    try
    {
      AssignGadgetSettingsEx(arrSettings, true);
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.AssignGadgetSettings", "arrSettings", "[NOT TRACED]" });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Delegates with bIsUserPreference true, so rows carry this object's user ID. It has no
   * container-class check.
   */
  public void AssignGadgetSettingsEx(Object[][] arrSettings, boolean bDeleteOldPrefs)
  {
    try
    {
      AssignPreferencesEx(arrSettings, true, bDeleteOldPrefs);
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.AssignGadgetSettingsEx", "arrSettings", "[NOT TRACED]", "bDeleteOldPrefs", new Boolean(bDeleteOldPrefs) });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Asks the wrapped gadget for its class ID rather than storing one here.
   */
  public int GetClassID()
  {
    try
    {
      return this.m_Gadget.GetClassID();
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.GetClassID" });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Returns the container object ID only when the container is a community. For example, class 512
   * with object 7 gives 7, and a 518 container gives 0 whatever its object ID.
   */
  public int GetCommunityID()
  {
    try
    {
      if (512 != this.m_nPageContainerClassID) {
        return 0;
      }
      return this.m_nPageContainerObjectID;
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.GetCommunityID" });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  public int GetPageContainerClassID()
  {
    try
    {
      return this.m_nPageContainerClassID;
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.GetPageContainerClassID" });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  public int GetPageContainerObjectID()
  {
    try
    {
      return this.m_nPageContainerObjectID;
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.GetPageContainerObjectID" });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  public int GetObjectID()
  {
    try
    {
      return this.m_nGadgetID;
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.GetObjectID" });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  public int GetPageID()
  {
    try
    {
      return this.m_nPageID;
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.GetPageID" });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Passes straight through to the gadget's admin settings. If the gadget does not implement
   * IPTAdminSettings, the cast throws and the failure is wrapped as an XPException.
   */
  public Object[][] LookupAdminGadgetSettings(Object objSetting)
  {
    try
    {
      IPTAdminSettings oAdmin = (IPTAdminSettings)this.m_Gadget;
      
      return oAdmin.LookupAdminGadgetSettings(objSetting);
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.LookupAdminGadgetSettings", "objSetting", objSetting });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  public Object[][] LookupAdminGadgetSettings(String strSetting)
  {
    try
    {
      IPTAdminSettings oAdmin = (IPTAdminSettings)this.m_Gadget;
      
      return oAdmin.LookupAdminGadgetSettings(strSetting);
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.LookupAdminGadgetSettings", "strSetting", strSetting });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  public Object[][] LookupAdminGadgetSettings(String[] arrSettings)
  {
    try
    {
      IPTAdminSettings oAdmin = (IPTAdminSettings)this.m_Gadget;
      
      return oAdmin.LookupAdminGadgetSettings(arrSettings);
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.LookupAdminGadgetSettings", "arrSettings", arrSettings });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Turns the argument into a string array with PrefsCache.GetStringArrayFromObject and reuses the
   * array overload. The community check therefore runs twice on this path.
   */
  public Object[][] LookupCommunityGadgetSettings(Object objSetting)
  {
    try
    {
      CheckIsContainedByCommunity();
      return LookupCommunityGadgetSettings(PrefsCache.GetStringArrayFromObject(objSetting));
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.LookupCommunityGadgetSettings", "objSetting", objSetting });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  public Object[][] LookupCommunityGadgetSettings(String strSetting)
  {
    try
    {
      CheckIsContainedByCommunity();
      return LookupCommunityGadgetSettings(PrefsCache.GetStringArrayFromObject(strSetting));
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.LookupCommunityGadgetSettings", "strSetting", strSetting });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Fetches the cached preferences stored for this gadget in this community.
   * PrefsCache.GetSelectedPrefsFromArray then picks out the requested names from them.
   */
  public Object[][] LookupCommunityGadgetSettings(String[] arrSettings)
  {
    try
    {
      CheckIsContainedByCommunity();
      
      // This lookup runs without taking the synchronize lock, unlike LookupGadgetSettings and
      // LookupPersonalSettings.
      PrefsCache.PrefsCacheObj oCommPref = PrefsCache.INSTANCE.FindCommGadgetPrefs(this.m_nGadgetID, this.m_nPageContainerObjectID, this.m_InternalSession);
      
      return PrefsCache.GetSelectedPrefsFromArray(oCommPref.arrPrefs, arrSettings);
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.LookupCommunityGadgetSettings", "arrSettings", arrSettings });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  public Object[][] LookupCommunitySettings(Object objSetting)
  {
    try
    {
      CheckIsContainedByCommunity();
      return LookupCommunitySettings(PrefsCache.GetStringArrayFromObject(objSetting));
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.LookupCommunitySettings", "objSetting", objSetting });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  public Object[][] LookupCommunitySettings(String strSetting)
  {
    try
    {
      CheckIsContainedByCommunity();
      return LookupCommunitySettings(PrefsCache.GetStringArrayFromObject(strSetting));
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.LookupCommunitySettings", "strSetting", strSetting });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Reads the community-wide store keyed only by the community ID. This is the store that
   * AddCommunitySetting and RemoveCommunitySetting write.
   */
  public Object[][] LookupCommunitySettings(String[] arrSettings)
  {
    try
    {
      CheckIsContainedByCommunity();
      
      PrefsCache.PrefsCacheObj oCommPref = PrefsCache.INSTANCE.FindCommPrefs(this.m_nPageContainerObjectID, this.m_InternalSession);
      
      return PrefsCache.GetSelectedPrefsFromArray(oCommPref.arrPrefs, arrSettings);
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.LookupCommunitySettings", "arrSettings", arrSettings });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Normalizes the argument to a string array and delegates to the array overload.
   */
  public Object[][] LookupGadgetSettings(Object objSetting)
  {
    try
    {
      return LookupGadgetSettings(PrefsCache.GetStringArrayFromObject(objSetting));
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.LookupGadgetSettings", "objSetting", objSetting });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  public Object[][] LookupGadgetSettings(String strSetting)
  {
    try
    {
      return LookupGadgetSettings(PrefsCache.GetStringArrayFromObject(strSetting));
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.LookupGadgetSettings", "strSetting", strSetting });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Chooses the store by container class. A 518 container reads the per-user gadget preferences
   * with no container key. Any other container reads preferences keyed by user, gadget, container
   * class and container object.
   */
  public Object[][] LookupGadgetSettings(String[] arrSettings)
  {
    try
    {
      synchronized (GetSynchronizeLock())
      {
        PrefsCache.PrefsCacheObj oPref;
        if (518 == this.m_nPageContainerClassID) {
          oPref = PrefsCache.INSTANCE.FindUserGadgetPrefs(this.m_nUserID, this.m_nGadgetID, this.m_InternalSession);
        } else {
          oPref = PrefsCache.INSTANCE.FindPrefs(this.m_nUserID, this.m_nGadgetID, this.m_nPageContainerClassID, 
            this.m_nPageContainerObjectID, this.m_InternalSession);
        }
        // The requested names are filtered from the cached array while the lock is still held.
        return PrefsCache.GetSelectedPrefsFromArray(oPref.arrPrefs, arrSettings);
      }
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.LookupGadgetSettings", "arrSettings", arrSettings });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Normalizes the argument to a string array before the array lookup.
   */
  public Object[][] LookupPersonalSettings(Object objSetting)
  {
    try
    {
      return LookupPersonalSettings(PrefsCache.GetStringArrayFromObject(objSetting));
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.LookupPersonalSettings", "objSetting", objSetting });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  public Object[][] LookupPersonalSettings(String strSetting)
  {
    try
    {
      return LookupPersonalSettings(PrefsCache.GetStringArrayFromObject(strSetting));
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.LookupPersonalSettings", "strSetting", strSetting });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Reads the user's own preference store under the lock, then selects the requested names.
   */
  public Object[][] LookupPersonalSettings(String[] arrSettings)
  {
    try
    {
      synchronized (GetSynchronizeLock())
      {
        PrefsCache.PrefsCacheObj oUserPref = PrefsCache.INSTANCE.FindUserPrefs(this.m_nUserID, this.m_InternalSession);
        
        return PrefsCache.GetSelectedPrefsFromArray(oUserPref.arrPrefs, arrSettings);
      }
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.LookupPersonalSettings", "arrSettings", arrSettings });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Removes one named setting from the community-gadget store, keyed by gadget and community.
   * Community-wide settings of the same name are not touched.
   */
  public void RemoveCommunityGadgetSetting(String strCommunityGadgetSetting)
  {
    try
    {
      CheckIsContainedByCommunity();
      synchronized (GetSynchronizeLock())
      {
        PrefsCache.INSTANCE.DeleteCommGadgetPref(this.m_nGadgetID, this.m_nPageContainerObjectID, strCommunityGadgetSetting, this.m_InternalSession, 
          null);
      }
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.RemoveCommunityGadgetSetting", "strCommunityGadgetSetting", strCommunityGadgetSetting });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Removes a named setting from the community-wide store, which is shared by every gadget in the
   * community.
   */
  public void RemoveCommunitySetting(String strCommunitySetting)
  {
    try
    {
      CheckIsContainedByCommunity();
      synchronized (GetSynchronizeLock())
      {
        PrefsCache.INSTANCE.DeleteCommPref(this.m_nPageContainerObjectID, strCommunitySetting, this.m_InternalSession, 
          null);
      }
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.RemoveCommunitySetting", "strCommunitySetting", strCommunitySetting });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Mirrors the store choice in LookupGadgetSettings, so a setting is removed from the same place
   * it is read. A 518 container deletes from the user-gadget store, and others delete by user,
   * gadget and container.
   */
  public void RemoveGadgetSetting(String strGadgetSetting)
  {
    try
    {
      synchronized (GetSynchronizeLock())
      {
        if (518 == this.m_nPageContainerClassID) {
          PrefsCache.INSTANCE.DeleteUserGadgetPref(this.m_nUserID, this.m_nGadgetID, 
            strGadgetSetting, this.m_InternalSession, 
            null);
        } else {
          PrefsCache.INSTANCE.DeletePref(this.m_nUserID, this.m_nGadgetID, 
            this.m_nPageContainerClassID, this.m_nPageContainerObjectID, 
            strGadgetSetting, this.m_InternalSession, 
            null);
        }
      }
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.RemoveGadgetSetting", "strGadgetSetting", strGadgetSetting });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Deletes from the user-keyed store. The setting disappears for every gadget of this user, not
   * just this one.
   */
  public void RemovePersonalSetting(String strPersonalSetting)
  {
    try
    {
      synchronized (GetSynchronizeLock())
      {
        PrefsCache.INSTANCE.DeleteUserPref(this.m_nUserID, strPersonalSetting, this.m_InternalSession, 
          null);
      }
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.RemovePersonalSetting", "strPersonalSetting", strPersonalSetting });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Writes a batch of gadget preferences. Row 0 holds names and row 1 holds values at the same
   * column index, and row 1 must be at least as long as row 0. All names are validated first, so
   * bad input fails before any database work. The deletes and adds then run in one transaction,
   * and bIsUserPreference chooses between this user's ID and 0 as the user key.
   */
  private void AssignPreferencesEx(Object[][] aobjPreferences, boolean bIsUserPreference, boolean bDeleteOldPrefs)
  {
    try
    {
      boolean bEmpty = false;
      // A null array, or an empty name row, counts as empty. With bDeleteOldPrefs true, empty
      // input still clears the old preferences and adds nothing.
      if ((aobjPreferences == null) || (aobjPreferences[0].length == 0)) {
        bEmpty = true;
      }
      XPArrayList arrNames = new XPArrayList();
      XPArrayList arrValues = new XPArrayList();
      if (!bEmpty)
      {
        XPHashtable tableCheckForDups = new XPHashtable();
        // Copies names and values into parallel lists while checking every name, so nothing is
        // written if any column is bad.
        for (int i = 0; i < aobjPreferences[0].length; i++)
        {
          String strName = (String)aobjPreferences[0][i];
          if ((strName == null) || (strName.length() == 0)) {
            // A null or empty name stops the whole batch. For example, names {"a", ""} fail at
            // column 1 before any delete has run.
            ThrowException("Invalid empty name in array at column " + i, -2147467259);
          }
          // Repeated names are rejected. For example, {"color", "size", "color"} fails at column
          // 2, because the hashtable already holds "color" from column 0.
          if (tableCheckForDups.ContainsKey(strName)) {
            ThrowException("Invalid duplicate preference name at column " + i, -2147467259);
          }
          Object objValue = aobjPreferences[1][i];
          
          arrNames.Add(strName);
          arrValues.Add(objValue);
          
          tableCheckForDups.PutElement(strName, "");
        }
      }
      // The lock covers the whole transaction, so concurrent writes through the same lock cannot
      // interleave with this batch.
      synchronized (GetSynchronizeLock())
      {
        IOKDBTransaction objTransContext = null;
        try
        {
          objTransContext = this.m_InternalSession.BeginTrans();
          int nQueryParameter = 0;
          // With bDeleteOldPrefs true, one bulk delete clears the old rows. Its parameters are the
          // user ID (or 0 for community rows), the gadget ID, and the container class and object
          // IDs (0 and 0 for a 518 container). For example, a community assignment for gadget 42
          // in community 7 binds 0, 42, 512, 7.
          if (bDeleteOldPrefs)
          {
            IOKDBCommand command = this.m_InternalSession.CreateCommand(CommPkgSQL.GetQuery("PREFSQL_DELETE_PREFS_BY_GADGETID"));
            if (bIsUserPreference) {
              command.SetInt(nQueryParameter++, this.m_nUserID);
            } else {
              command.SetInt(nQueryParameter++, 0);
            }
            command.SetInt(nQueryParameter++, this.m_nGadgetID);
            if (518 == this.m_nPageContainerClassID)
            {
              command.SetInt(nQueryParameter++, 0);
              command.SetInt(nQueryParameter++, 0);
            }
            else
            {
              command.SetInt(nQueryParameter++, this.m_nPageContainerClassID);
              command.SetInt(nQueryParameter++, this.m_nPageContainerObjectID);
            }
            command.Execute(objTransContext);
          }
          // Each name is written in column order, using the transaction opened above so the batch
          // commits or rolls back as a unit.
          for (int i = 0; i < arrNames.GetSize(); i++)
          {
            // Without the bulk delete, only the names being written are deleted first. Existing
            // settings with other names are kept, so the call merges rather than replaces.
            if (!bDeleteOldPrefs)
            {
              if (518 == this.m_nPageContainerClassID) {
                PrefsCache.INSTANCE.DeleteUserGadgetPref(this.m_nUserID, this.m_nGadgetID, 
                  (String)arrNames.GetElement(i), this.m_InternalSession, objTransContext);
              } else if (bIsUserPreference) {
                PrefsCache.INSTANCE.DeletePref(this.m_nUserID, this.m_nGadgetID, 
                  this.m_nPageContainerClassID, this.m_nPageContainerObjectID, (String)arrNames.GetElement(i), this.m_InternalSession, objTransContext);
              } else {
                PrefsCache.INSTANCE.DeletePref(0, this.m_nGadgetID, 
                  this.m_nPageContainerClassID, this.m_nPageContainerObjectID, (String)arrNames.GetElement(i), this.m_InternalSession, objTransContext);
              }
            }
            // Each value is stored as its XPConvert string, with a type code taken from
            // Global.GetVariantObjectType. Here false is passed where the single-setting writes
            // pass true.
            if (518 == this.m_nPageContainerClassID) {
              PrefsCache.INSTANCE.AddUserGadgetPref(this.m_nUserID, this.m_nGadgetID, 
                (String)arrNames.GetElement(i), XPConvert.ToString(arrValues.GetElement(i)), Global.GetVariantObjectType(arrValues.GetElement(i)), false, 
                this.m_InternalSession, objTransContext);
            } else if (bIsUserPreference) {
              PrefsCache.INSTANCE.AddPref(this.m_nUserID, this.m_nGadgetID, 
                this.m_nPageContainerClassID, this.m_nPageContainerObjectID, (String)arrNames.GetElement(i), XPConvert.ToString(arrValues.GetElement(i)), Global.GetVariantObjectType(arrValues.GetElement(i)), false, 
                this.m_InternalSession, objTransContext);
            } else {
              PrefsCache.INSTANCE.AddPref(0, this.m_nGadgetID, 
                this.m_nPageContainerClassID, this.m_nPageContainerObjectID, (String)arrNames.GetElement(i), XPConvert.ToString(arrValues.GetElement(i)), Global.GetVariantObjectType(arrValues.GetElement(i)), false, 
                this.m_InternalSession, objTransContext);
            }
          }
          // Commits only after every delete and add has succeeded.
          this.m_InternalSession.CommitTrans(objTransContext);
        }
        catch (Throwable ex)
        {
          // Any Throwable from the deletes, adds or commit rolls back the transaction before it is
          // rethrown, so no part of the batch is committed.
          this.m_InternalSession.RollbackTrans(objTransContext);
          
          logger.Warn("Caught exception in PTPage.AssignPreferencesEx: " + XPException.ExceptionToString(ex));
          throw XPException.GetInstance(ex);
        }
      }
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTPage.AssignPreferencesEx", "bDeleteOldPrefs", new Boolean(bDeleteOldPrefs) });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Session preferences are handed to the session info rather than PrefsCache, so they are
   * separate from the personal, community and gadget settings.
   */
  public void AddSessionPreference(String strSessionPreference, String strValue)
  {
    try
    {
      this.m_InternalSession.GetSessionInfo().AddSessionPreference(strSessionPreference, strValue);
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.AddSessionPreference", "strSessionPreference", strSessionPreference });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Removes the named preference from the same session info that AddSessionPreference writes to.
   */
  public void RemoveSessionPreference(String strSessionPreference)
  {
    try
    {
      this.m_InternalSession.GetSessionInfo().RemoveSessionPreference(strSessionPreference);
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.RemoveSessionPreference", "strSessionPreference", strSessionPreference });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Returns whatever the session info gives for the requested names, as a two-dimensional string
   * array.
   */
  public String[][] LookupSessionPreferences(String[] astrPreferenceNames)
  {
    try
    {
      return this.m_InternalSession.GetSessionInfo().LookupSessionPreferences(astrPreferenceNames);
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.LookupSessionPreferences", "astrPreferenceNames", astrPreferenceNames });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Single-name form of LookupSessionPreferences, also answered by the session info.
   */
  public String[][] LookupSessionPreference(String strSessionPreferenceName)
  {
    try
    {
      return this.m_InternalSession.GetSessionInfo().LookupSessionPreference(strSessionPreferenceName);
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.LookupSessionPreference", "strSessionPreferenceName", strSessionPreferenceName });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  /**
   * Returns the name resolved in the first constructor. Nothing here recomputes it if the
   * session's locale changes later.
   */
  public String GetLocalizedPortletName()
  {
    try
    {
      return this.m_strLocalizedPortletName;
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.GetPortletName" });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  

  /**
   * Returns the alignment given to the first constructor, or 0 for instances made with the second
   * one.
   */
  public int GetAlignment()
  {
    try
    {
      return this.m_nAlignment;
    }
    catch (Exception exc)
    {
      String desc = Global.DescribeFuncForError(exc, new Object[] { "PTMyPortalGadgetInfo.GetAlignment" });
      logger.Warn(exc, desc);
      throw XPException.GetInstance(desc, exc);
    }
  }
  
  // Community settings are only available when the page container is a community (class ID 512).
  private void CheckIsContainedByCommunity()
  {
    if (512 != this.m_nPageContainerClassID) {
      throw ThrowException("Not implemented for pages not in communities.", -2147467263);
    }
  }
}
