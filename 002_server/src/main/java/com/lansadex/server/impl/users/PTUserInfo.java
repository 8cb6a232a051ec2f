/*
 * Keeps one user's profile settings as string name/value pairs in a hashtable and also publishes
 * them as a sorted two-row array, where row 0 holds names and row 1 holds values. Every write
 * takes the base class's synchronize lock, updates the map and then rebuilds the array through
 * GenerateArrayFromMap, so the two stay in step. Named getters and setters are thin wrappers over
 * GetSetting and AddUserInfoSetting with fixed keys. LookupUserInfoSettings reads either the whole
 * cached array or chosen keys, and Merge and cloning copy one instance's whole array into
 * another's map.
 */
package com.lansadex.server.impl.users;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPArray;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTUserInfo;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Each public method catches any exception, builds a message naming the method and its arguments,
 * logs a warning and rethrows it wrapped in an XPException; because wrappers call other wrappers,
 * one failure in SetEmail is logged and wrapped twice, once by AddUserInfoSetting and once by
 * SetEmail.
 */
public class PTUserInfo extends PTBase implements IPTUserInfo {
   private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.User, PTUserInfo.class);
   /**
    * Snapshot rebuilt after each write and returned by LookupUserInfoSettings(null); it stays null
    * until the first setting is stored, and it is volatile so callers reading it without the lock
    * see a fully built array.
    */
   private volatile Object[][] m_arrUserInfoSettings;
   /**
    * The authoritative store, mapping each setting name to its string value; it is only changed
    * while the synchronize lock is held.
    */
   private XPHashtable m_mapUserInfoSettings = new XPHashtable();
   private static final String STR_COMMA_SPACE = ", ";

   /**
    * Stores a date setting as the text produced by XPDateTime.ToString; a null date fails inside
    * the try and is rethrown wrapped.
    */
   public void AddUserInfoSetting(String bstrName, XPDateTime vValue) {
      try {
         this.AddUserInfoSetting(bstrName, vValue.ToString());
      } catch (Exception __exc) {
         // The value is logged as "[NOT TRACED]" in every AddUserInfoSetting overload, so setting
         // values never appear in these error messages.
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.AddUserInfoSetting", "bstrName", bstrName, "vValue", "[NOT TRACED]"});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   /**
    * The one path by which every setter stores a value; a later call with the same name replaces
    * the earlier value, and a null value is accepted since only the key is checked.
    */
   public void AddUserInfoSetting(String bstrUserInfoSetting, String vValue) {
      try {
         // A null name is rejected before the lock is taken, so the map and array are left
         // untouched.
         XPAssert.AssertArgumentNotNull("null setting key is not allowed", bstrUserInfoSetting);
         synchronized(this.GetSynchronizeLock()) {
            this.m_mapUserInfoSettings.PutElement(bstrUserInfoSetting, vValue);
            // The array must be rebuilt inside the same lock as the put; otherwise a concurrent
            // reader of the cached array could miss this value.
            this.GenerateArrayFromMap();
         }
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.AddUserInfoSetting", "bstrUserInfoSetting", bstrUserInfoSetting, "vValue", "[NOT TRACED]"});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   /**
    * Numbers are stored as text through XPConvert, so every value in the map is a String and the
    * casts in the readers hold.
    */
   public void AddUserInfoSetting(String bstrName, double vValue) {
      try {
         this.AddUserInfoSetting(bstrName, XPConvert.ToString(vValue));
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.AddUserInfoSetting", "bstrName", bstrName, "vValue", "[NOT TRACED]"});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   /**
    * Used by SetProfileUserID, whose value GetProfileUserID turns back into an int with
    * XPConvert.ToInteger.
    */
   public void AddUserInfoSetting(String bstrName, int vValue) {
      try {
         this.AddUserInfoSetting(bstrName, XPConvert.ToString(vValue));
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.AddUserInfoSetting", "bstrName", bstrName, "vValue", "[NOT TRACED]"});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   // Rebuilds the sorted [keys][values] array from the settings map.
   private void GenerateArrayFromMap() {
      // With an empty map the previous array is kept, so before any write the cached array stays
      // null.
      if (this.m_mapUserInfoSettings.GetSize() > 0) {
         // Keys are copied out of the enumerator into an array sized to the map, since
         // XPArray.Sort needs an array rather than an enumerator.
         Object[] arKeys = new Object[this.m_mapUserInfoSettings.GetSize()];
         int index = 0;
         IXPEnumerator enumer = this.m_mapUserInfoSettings.GetKeys();

         while(enumer.MoveNext()) {
            Object key = enumer.GetCurrent();
            arKeys[index] = key;
            ++index;
         }

         // Sorting the names gives the published array a stable order; for keys "Title" and
         // "Email" row 0 becomes ["Email", "Title"] and row 1 holds their values at the same
         // indexes.
         XPArray.Sort(arKeys);
         // A fresh array is built rather than the old one changed in place, so a reader holding
         // the previous snapshot never sees it half updated.
         String[][] arrSettings = new String[2][arKeys.length];

         for(int i = 0; i < arKeys.length; ++i) {
            String key = (String)arKeys[i];
            arrSettings[0][i] = key;
            arrSettings[1][i] = (String)this.m_mapUserInfoSettings.GetElement(key);
         }

         // Publishing is one volatile write, made only after both rows are filled.
         this.m_arrUserInfoSettings = arrSettings;
      }

   }

   /**
    * Each named getter reads one fixed key through GetSetting and returns that stored string, or
    * whatever the map lookup yields when the key was never set.
    */
   public String GetAccessingFromIntranet() {
      try {
         return this.GetSetting("AccessingFromIntranet");
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.GetAccessingFromIntranet"});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   public String GetDepartment() {
      try {
         return this.GetSetting("Department");
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.GetDepartment"});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   public String GetEmail() {
      try {
         return this.GetSetting("Email");
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.GetEmail"});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   public String GetEmployeeID() {
      try {
         return this.GetSetting("EmployeeID");
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.GetEmployeeID"});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   public String GetFullName() {
      try {
         return this.GetSetting("FullName");
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.GetFullName"});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   public String GetManager() {
      try {
         return this.GetSetting("Manager");
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.GetManager"});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   public String GetPhone() {
      try {
         return this.GetSetting("Phone");
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.GetPhone"});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   /**
    * The ID is stored as text under "_ProfileUserID"; an absent value reads as 0, and text that
    * XPConvert cannot parse fails and is rethrown wrapped.
    */
   public int GetProfileUserID() {
      try {
         String bstrUID = this.GetSetting("_ProfileUserID");
         return bstrUID == null ? 0 : XPConvert.ToInteger(bstrUID);
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.GetProfileUserID"});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   public String GetTitle() {
      try {
         return this.GetSetting("Title");
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.GetTitle"});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   public String GetZipCode() {
      try {
         return this.GetSetting("ZipCode");
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.GetZipCode"});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   public String GetHostPageQueryString() {
      try {
         return this.GetSetting("HostPageQueryString");
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.GetHostPageQueryString"});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   /**
    * Looks up one name through LookupUserInfoSettings, which answers a single string with a
    * one-column array, so row 1 index 0 holds the value.
    */
   public String GetSetting(String name) {
      try {
         Object[][] settings = this.LookupUserInfoSettings(name);
         // For a single name row 0 always has one entry, so the value cell is returned as is, and
         // a missing key returns what the map's lookup gives back.
         return settings[0].length <= 0 ? null : (String)settings[1][0];
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.GetSetting", "name", name});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   /**
    * Accepts null, a single name or an array of names and answers with a [names][values] array
    * whose columns match index for index.
    */
   public Object[][] LookupUserInfoSettings(Object vsaUserInfoSettings) {
      try {
         // Null returns the shared cached snapshot itself, not a copy, and returns null if nothing
         // was ever stored.
         if (vsaUserInfoSettings == null) {
            return this.m_arrUserInfoSettings;
         } else {
            String[] arRequestedPrefs = null;
            // A single name is wrapped in a one-element array so both cases share the loop below.
            if (vsaUserInfoSettings instanceof String) {
               arRequestedPrefs = new String[1];
               arRequestedPrefs[0] = (String)vsaUserInfoSettings;
            } else if (vsaUserInfoSettings instanceof String[]) {
               arRequestedPrefs = (String[])vsaUserInfoSettings;
               // The caller's array is sorted in place, so after the call its order matches the
               // returned columns; requesting ["Phone", "Email"] yields row 0 ["Email", "Phone"].
               XPArray.Sort(arRequestedPrefs);
            } else {
               // Any other argument type is rejected through the base class's ThrowException,
               // which the surrounding catch then logs and wraps.
               this.ThrowException("Invalid requested settings data. " + vsaUserInfoSettings.getClass(), -2147024809);
            }

            // Values are read under the write lock so a request for several names sees them all
            // from one consistent state of the map.
            synchronized(this.GetSynchronizeLock()) {
               String[][] vsaValues = new String[2][arRequestedPrefs.length];

               for(int i = 0; i < arRequestedPrefs.length; ++i) {
                  vsaValues[0][i] = arRequestedPrefs[i];
                  // Requested names that are not in the map still get a column, holding whatever
                  // the map's lookup returns for them.
                  vsaValues[1][i] = (String)this.m_mapUserInfoSettings.GetElement(arRequestedPrefs[i]);
               }

               return vsaValues;
            }
         }
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.LookupUserInfoSettings", "vsaUserInfoSettings", vsaUserInfoSettings});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   /**
    * Typed entry points that cast to Object so that call sites choose the general overload above;
    * a null of either type reaches the null branch and gets the whole cached array.
    */
   public Object[][] LookupUserInfoSettings(String vsaUserInfoSettings) {
      try {
         return this.LookupUserInfoSettings((Object)vsaUserInfoSettings);
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.LookupUserInfoSettings", "vsaUserInfoSettings", vsaUserInfoSettings});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   public Object[][] LookupUserInfoSettings(String[] vsaUserInfoSettings) {
      try {
         return this.LookupUserInfoSettings((Object)vsaUserInfoSettings);
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.LookupUserInfoSettings", "vsaUserInfoSettings", vsaUserInfoSettings});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   /**
    * Copies every setting of the other instance into this one, overwriting names both share and
    * keeping names only this one has.
    */
   public void Merge(IPTUserInfo pUserInfo) {
      try {
         XPAssert.AssertArgumentNotNull("Invalid user info object passed in to Merge", pUserInfo);
         // Passing a typed null selects the whole-array form, so this reads the other instance's
         // sorted snapshot without taking its lock.
         Object[][] vValues = pUserInfo.LookupUserInfoSettings((String[])null);
         // A source with no stored settings has a null snapshot and leaves this instance
         // unchanged.
         if (vValues != null && vValues[0].length >= 1) {
            synchronized(this.GetSynchronizeLock()) {
               for(int i = 0; i < vValues[0].length; ++i) {
                  // Puts go straight to the map rather than through AddUserInfoSetting, so the
                  // array is rebuilt once after the loop instead of once per pair.
                  this.m_mapUserInfoSettings.PutElement((String)vValues[0][i], (String)vValues[1][i]);
               }

               this.GenerateArrayFromMap();
            }
         }

      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.Merge", "pUserInfo", pUserInfo});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   /**
    * Each named setter stores its value under one fixed key through AddUserInfoSetting, so it
    * replaces any earlier value and a null value is accepted.
    */
   public void SetAccessingFromIntranet(String Value) {
      try {
         this.AddUserInfoSetting("AccessingFromIntranet", Value);
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.SetAccessingFromIntranet", "Value", Value});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   public void SetDepartment(String Value) {
      try {
         this.AddUserInfoSetting("Department", Value);
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.SetDepartment", "Value", Value});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   public void SetEmail(String Value) {
      try {
         this.AddUserInfoSetting("Email", Value);
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.SetEmail", "Value", Value});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   public void SetEmployeeID(String Value) {
      try {
         this.AddUserInfoSetting("EmployeeID", Value);
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.SetEmployeeID", "Value", Value});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   public void SetFullName(String Value) {
      try {
         this.AddUserInfoSetting("FullName", Value);
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.SetFullName", "Value", Value});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   public void SetManager(String Value) {
      try {
         this.AddUserInfoSetting("Manager", Value);
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.SetManager", "Value", Value});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   public void SetPhone(String Value) {
      try {
         this.AddUserInfoSetting("Phone", Value);
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.SetPhone", "Value", Value});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   /**
    * Stored through the int overload, so the ID is kept as text and read back by GetProfileUserID.
    */
   public void SetProfileUserID(int Value) {
      try {
         this.AddUserInfoSetting("_ProfileUserID", Value);
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.SetProfileUserID", "Value", new Integer(Value)});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   public void SetTitle(String Value) {
      try {
         this.AddUserInfoSetting("Title", Value);
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.SetTitle", "Value", Value});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   public void SetZipCode(String Value) {
      try {
         this.AddUserInfoSetting("ZipCode", Value);
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.SetZipCode", "Value", Value});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   public void SetHostPageQueryString(String Value) {
      try {
         this.AddUserInfoSetting("HostPageQueryString", Value);
      } catch (Exception __exc) {
         String __e = Global.DescribeFuncForError(__exc, new Object[]{"PTUserInfo.SetHostPageQueryString", "Value", Value});
         logger.Warn(__exc, __e);
         throw XPException.GetInstance(__e, __exc);
      }
   }

   /**
    * Produces an independent instance whose map holds the same name/value pairs; later writes to
    * either one do not affect the other.
    */
   public PTUserInfo InternalCloneUserInfo() {
      PTUserInfo pUserInfoClone = new PTUserInfo();
      // Merge into an empty instance copies every pair from this one's snapshot and then builds
      // the clone's own array.
      pUserInfoClone.Merge(this);
      return pUserInfoClone;
   }

   // Multi-valued settings: appends to an existing value, comma separated.
   public void InternalAddMVPropUserInfoSetting(String sName, String sValue) {
      // Like AddUserInfoSetting the name must be non-null, but this method does not wrap or log
      // failures.
      XPAssert.AssertArgumentNotNull("null setting key is not allowed", sName);
      synchronized(this.GetSynchronizeLock()) {
         String sOldValue;
         if (this.m_mapUserInfoSettings.ContainsKey(sName)) {
            sOldValue = (String)this.m_mapUserInfoSettings.GetElement(sName);
            // An existing value gets the new one appended after a comma and space, so storing
            // "Sales" and then "Support" under one name leaves "Sales, Support"; an existing null
            // value becomes "null, " followed by the new value.
            this.m_mapUserInfoSettings.PutElement(sName, sOldValue + ", " + sValue);
         } else {
            this.m_mapUserInfoSettings.PutElement(sName, sValue);
         }

         this.GenerateArrayFromMap();
      }
   }
}
