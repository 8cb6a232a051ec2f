/*
 * Stores and reads named preference values for one object, identified by its class ID and object
 * ID, under a portlet ID and a user ID that is either the session's current user or 0. Public
 * lookups, adds and removes work out the user ID from prefType, take the object's synchronize
 * lock, and hand off to the PrefsCache singleton. AssignPreferences checks every name first, then
 * does its delete and adds inside one database transaction. Export groups stored rows by portlet
 * and name, joining paged values, into a four-row array for the migration element; import reads
 * that array back and adds each entry under user ID 0. Public instance methods log failures as
 * warnings and rethrow them wrapped in XPException.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTPreferencesContext;
import com.lansadex.server.PT_PREF_TYPES;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.IInternalManagedObjectServerContext;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBaseObject;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.migration.MigrationHelpers;

public abstract class PTBasePreferencesContext extends PTBaseObject
  implements IPTPreferencesContext
{
  /**
   * One logger under the Community component serves every instance and both static delete helpers.
   */
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PTBasePreferencesContext.class);

  public PTBasePreferencesContext(IInternalManagedObjectServerContext objOMI, InternalSession spIS)
  {
    super(objOMI, spIS);
  }

  /**
   * Wraps the single name in an array with PrefsCache.GetStringArrayFromObject and returns
   * whatever LookupPreferences returns. Errors are therefore logged and wrapped twice: once in the
   * inner call and once here.
   */
  public Object[][] LookupPreference(String sPreferenceName, int nPortletID, PT_PREF_TYPES prefType)
  {
    try {
      return LookupPreferences(PrefsCache.GetStringArrayFromObject(sPreferenceName), nPortletID, prefType);
    }
    catch (Exception ex)
    {
    String message = Global.DescribeFuncForError(ex, new Object[] { "PTBasePreferencesContext.LookupPreference", "sPreferenceName", sPreferenceName, "nPortletID", new Integer(nPortletID), "prefType", prefType });

     logger.Warn(ex, message);
      throw XPException.GetInstance(message, ex);
    }
  }

  public Object[][] LookupPreferences(String[] asPreferenceNames, int nPortletID, PT_PREF_TYPES prefType)
  {
    try
    {
      // Only PT_PREFTYPE_CURRENT_USER picks the session's user; every other prefType reads the set
      // stored under user ID 0.
      int nUserID = 0;
      if (PT_PREF_TYPES.PT_PREFTYPE_CURRENT_USER == prefType) {
        nUserID = GetInternalSession().GetSessionInfo().GetCurrentUserID();
      }

      // Holding the lock from GetSynchronizeLock keeps this find-and-select from interleaving with
      // adds or removes by other callers that take the same lock.
      synchronized (GetSynchronizeLock())
      {
        // The cache entry is keyed by user ID, portlet ID, class ID and object ID. The requested
        // names are then picked out of its arrPrefs array.
        PrefsCache.PrefsCacheObj cacheObj = PrefsCache.INSTANCE.FindPrefs(nUserID, nPortletID, GetClassID(), GetObjectID(), GetInternalSession());

        return PrefsCache.GetSelectedPrefsFromArray(cacheObj.arrPrefs, asPreferenceNames);
      }
    }
    catch (Exception ex)
    {
    String message = Global.DescribeFuncForError(ex, new Object[] { "PTBasePreferencesContext.LookupPreferences", "asPreferenceNames", asPreferenceNames, "nPortletID", new Integer(nPortletID), "prefType", prefType });

     logger.Warn(ex, message);
      throw XPException.GetInstance(message, ex);
    }
  }

  /**
   * Each typed overload stores the value as a string plus a numeric type code: 5 here for double,
   * 3 for int, 8 for String and 7 for XPDateTime. A null transaction means the write does not join
   * any caller transaction.
   */
  public void AddPreference(String sPreferenceName, double dPreferenceValue, int nPortletID, PT_PREF_TYPES prefType)
  {
    try
    {
      int nUserID = 0;
      if (PT_PREF_TYPES.PT_PREFTYPE_CURRENT_USER == prefType) {
        nUserID = GetInternalSession().GetSessionInfo().GetCurrentUserID();
      }

      synchronized (GetSynchronizeLock())
      {
        PrefsCache.INSTANCE.AddPref(nUserID, nPortletID, GetClassID(), GetObjectID(), sPreferenceName, XPConvert.ToString(dPreferenceValue), 5, true, GetInternalSession(), null);
      }
    }
    catch (Exception ex)
    {
       String message = Global.DescribeFuncForError(ex, new Object[] { "PTBasePreferencesContext.AddPreference","sPreferenceName", sPreferenceName, "dPreferenceValue", new Double(dPreferenceValue), "nPortletID", new Integer(nPortletID), "prefType", prefType });

       logger.Warn(ex, message);
      throw XPException.GetInstance(message, ex);
    }
  }

  /**
   * Same flow as the double overload, but converts the int with XPConvert.ToString and passes type
   * code 3.
   */
  public void AddPreference(String sPreferenceName, int nPreferenceValue, int nPortletID, PT_PREF_TYPES prefType)
  {
    try
    {
      int nUserID = 0;
      if (PT_PREF_TYPES.PT_PREFTYPE_CURRENT_USER == prefType) {
        nUserID = GetInternalSession().GetSessionInfo().GetCurrentUserID();
      }
      synchronized (GetSynchronizeLock())
      {
        PrefsCache.INSTANCE.AddPref(nUserID, nPortletID, GetClassID(), GetObjectID(), sPreferenceName, XPConvert.ToString(nPreferenceValue), 3, true, GetInternalSession(), null);
      }
    }
    catch (Exception ex)
    {
       String message = Global.DescribeFuncForError(ex, new Object[] { "PTBasePreferencesContext.AddPreference",  "sPreferenceName", sPreferenceName, "nPreferenceValue", new Integer(nPreferenceValue), "nPortletID", new Integer(nPortletID), "prefType", prefType });

      logger.Warn(ex, message);
      throw XPException.GetInstance(message, ex);
    }
  }

  /**
   * The string goes to the cache unchanged with type code 8. The Object overload routes null
   * values here as well.
   */
  public void AddPreference(String sPreferenceName, String sPreferenceValue, int nPortletID, PT_PREF_TYPES prefType)
  {
    try
    {
      int nUserID = 0;
      if (PT_PREF_TYPES.PT_PREFTYPE_CURRENT_USER == prefType) {
        nUserID = GetInternalSession().GetSessionInfo().GetCurrentUserID();
      }

      synchronized (GetSynchronizeLock())
      {
        PrefsCache.INSTANCE.AddPref(nUserID, nPortletID, GetClassID(), GetObjectID(), sPreferenceName, sPreferenceValue, 8, true, GetInternalSession(), null);
      }
    }
    catch (Exception ex)
    {
      String message = Global.DescribeFuncForError(ex, new Object[] { "PTBasePreferencesContext.AddPreference", "sPreferenceName", sPreferenceName, "sPreferenceValue", sPreferenceValue, "nPortletID", new Integer(nPortletID), "prefType", prefType });

      logger.Warn(ex, message);
      throw XPException.GetInstance(message, ex);
    }
  }

  /**
   * The date is turned into text by XPConvert.ToString and stored with type code 7.
   */
  public void AddPreference(String sPreferenceName, XPDateTime xpdtPreferenceValue, int nPortletID, PT_PREF_TYPES prefType)
  {
    try
    {
      int nUserID = 0;
      if (PT_PREF_TYPES.PT_PREFTYPE_CURRENT_USER == prefType) {
        nUserID = GetInternalSession().GetSessionInfo().GetCurrentUserID();
      }

      synchronized (GetSynchronizeLock())
      {
        PrefsCache.INSTANCE.AddPref(nUserID, nPortletID, GetClassID(), GetObjectID(), sPreferenceName, XPConvert.ToString(xpdtPreferenceValue), 7, true, GetInternalSession(), null);
      }
    }
    catch (Exception ex)
    {
      String message = Global.DescribeFuncForError(ex, new Object[] { "PTBasePreferencesContext.AddPreference", "sPreferenceName", sPreferenceName, "xpdtPreferenceValue", xpdtPreferenceValue, "nPortletID", new Integer(nPortletID), "prefType", prefType });

      logger.Warn(ex, message);
      throw XPException.GetInstance(message, ex);
    }
  }

  /**
   * Dispatches on the value's runtime type to one of the typed overloads. A null value is treated
   * as a String. Any other type, such as Long or Boolean, reaches ThrowException with an
   * invalid-argument message. Because the typed overload also catches, logs and wraps, one failure
   * is logged twice: once there and once here.
   */
  public void AddPreference(String _strPreferenceName, Object _oPreferenceValue, int _nPortletID, PT_PREF_TYPES _prefType)
  {
    try
    {
      if ((_oPreferenceValue instanceof Integer)) {
        AddPreference(_strPreferenceName, XPConvert.ToInteger(_oPreferenceValue), _nPortletID, _prefType);
      }
      else if ((_oPreferenceValue instanceof Double)) {
        AddPreference(_strPreferenceName, XPConvert.ToDouble(_oPreferenceValue), _nPortletID, _prefType);
      }
      else if ((_oPreferenceValue == null) || ((_oPreferenceValue instanceof String))) {
        AddPreference(_strPreferenceName, XPConvert.ToString(_oPreferenceValue), _nPortletID, _prefType);
      }
      else if ((_oPreferenceValue instanceof XPDateTime)) {
        AddPreference(_strPreferenceName, (XPDateTime)_oPreferenceValue, _nPortletID, _prefType);
      }
      else {
        ThrowException("PTBasePreferencesContext.AddPreference: Invalid argument type.", -2147024809);
      }
    }
    catch (Exception ex)
    {
      String message = Global.DescribeFuncForError(ex, new Object[] { "PTBasePreferencesContext.AddPreference", "_strPreferenceName", _strPreferenceName, "_oPreferenceValue", _oPreferenceValue, "_nPortletID", new Integer(_nPortletID), "_prefType", _prefType });

      logger.Warn(ex, message);
      throw XPException.GetInstance(message, ex);
    }
  }

  /**
   * aobjPreferences holds names in row 0 and values in row 1, so column i is one preference. If it
   * is null or its name row is empty, nothing is added; with bDeleteOldPrefs set, the call then
   * only clears the existing set.
   */
  public void AssignPreferences(Object[][] aobjPreferences, boolean bDeleteOldPrefs, int nPortletID, PT_PREF_TYPES prefType)
  {
    try
    {
      boolean bEmpty = false;

      if ((aobjPreferences == null) || (aobjPreferences[0].length == 0)) {
        bEmpty = true;
      }

      XPArrayList arrNames = new XPArrayList();
      XPArrayList arrValues = new XPArrayList();

      if (!bEmpty)
      {
        // Every name is checked before any database work starts. An empty or duplicate name is
        // rejected while the stored preferences are still untouched. For example, names
        // {"a","b","a"} fail at column 2.
        XPHashtable tableCheckForDups = new XPHashtable();
        String strName = null;

        for (int i = 0; i < aobjPreferences[0].length; i++)
        {
          strName = (String)aobjPreferences[0][i];
          if ((strName == null) || (strName.length() == 0)) {
          	ThrowException("Invalid empty name in array at column " + i, -2147467259);
          }

          if (tableCheckForDups.ContainsKey(strName)) {
            ThrowException("Invalid duplicate preference name at column " + i, -2147467259);
          }

          // The value keeps its original object type here, so its type code can be derived later
          // by Global.GetVariantObjectType.
          Object objValue = aobjPreferences[1][i];

          arrNames.Add(strName);
          arrValues.Add(objValue);

          tableCheckForDups.PutElement(strName, "");
        }
      }

      // The user ID is resolved only after validation, with the same current-user-or-0 rule the
      // other methods use.
      int nUserID = 0;
      if (PT_PREF_TYPES.PT_PREFTYPE_CURRENT_USER == prefType) {
        nUserID = GetInternalSession().GetSessionInfo().GetCurrentUserID();
      }
            
      synchronized (GetSynchronizeLock())
      {
        // The delete, the cache eviction, the community cache update and every add share
        // objTransContext. Any Throwable rolls the transaction back before it is rethrown.
        IOKDBTransaction objTransContext = null;
        try
        {
          objTransContext = GetInternalSession().BeginTrans();

          // Incrementing the index binds user, portlet, class ID and object ID to parameters 0 to
          // 3, in that order.
          int nQueryParameter = 0;
          if (bDeleteOldPrefs)
          {
            IOKDBCommand command = GetInternalSession().CreateCommand(CommPkgSQL.GetQuery("PREFSQL_DELETE_PREFS_BY_GADGETID"));
            command.SetInt(nQueryParameter++, nUserID);
            command.SetInt(nQueryParameter++, nPortletID);
            command.SetInt(nQueryParameter++, GetClassID());
            command.SetInt(nQueryParameter++, GetObjectID());
            command.Execute(objTransContext);

            // After the rows are deleted, the cached entry for the same four keys is dropped, so
            // later lookups do not see the old values.
            PrefsCache.INSTANCE.RemoveObject(nUserID, nPortletID, GetClassID(), GetObjectID());

            PTCommunity.UpdateCommunityCache(GetClassID(), GetObjectID(), GetInternalSession(), objTransContext);
          }

          // Each stored value is the XPConvert.ToString form plus the type code from
          // Global.GetVariantObjectType. The boolean passed is false when old preferences were
          // deleted and true otherwise.
          for (int i = 0; i < arrNames.GetSize(); i++)
          {
            PrefsCache.INSTANCE.AddPref(
                nUserID, nPortletID, GetClassID(), GetObjectID(), (String)arrNames.GetElement(i),
                XPConvert.ToString(arrValues.GetElement(i)), Global.GetVariantObjectType(arrValues.GetElement(i)), !bDeleteOldPrefs, GetInternalSession(), objTransContext);
          }
          GetInternalSession().CommitTrans(objTransContext);
        }
        catch (Throwable e)
        {
          // Rollback comes before logging and rethrow; the outer catch then wraps and logs the
          // error a second time.
          GetInternalSession().RollbackTrans(objTransContext);
          logger.Warn("Caught exception in PTPage.AssignPreferencesEx: " + XPException.ExceptionToString(e));
          throw XPException.GetInstance(e);
        }
      }
    }
    catch (Exception ex)
    {
      String message = Global.DescribeFuncForError(ex, new Object[] { "PTBasePreferencesContext.AssignPreferences", "aobjPreferences", aobjPreferences, "bDeleteOldPrefs", new Boolean(bDeleteOldPrefs), "nPortletID", new Integer(nPortletID), "prefType", prefType });

      logger.Warn(ex, message);
      throw XPException.GetInstance(message, ex);
    }
  }

  /**
   * Deletes one name through PrefsCache.DeletePref with no caller transaction, under the same lock
   * and user-ID rule as the adds.
   */
  public void RemovePreference(String sPreferenceName, int nPortletID, PT_PREF_TYPES prefType)
  {
    try
    {
      int nUserID = 0;
      if (PT_PREF_TYPES.PT_PREFTYPE_CURRENT_USER == prefType) {
        nUserID = GetInternalSession().GetSessionInfo().GetCurrentUserID();
      }
      synchronized (GetSynchronizeLock())
      {
        PrefsCache.INSTANCE.DeletePref(nUserID, nPortletID, GetClassID(), GetObjectID(), sPreferenceName, GetInternalSession(), null);
      }
    }
    catch (Exception ex)
    {
      String message = Global.DescribeFuncForError(ex, new Object[] { "PTBasePreferencesContext.RemovePreference", "sPreferenceName", sPreferenceName, "nPortletID", new Integer(nPortletID), "prefType", prefType });

      logger.Warn(ex, message);
      throw XPException.GetInstance(message, ex);
    }
  }

  public void RemovePreferences(String[] asPreferenceNames, int nPortletID, PT_PREF_TYPES prefType)
  {
    try
    {
      int nUserID = 0;
      if (PT_PREF_TYPES.PT_PREFTYPE_CURRENT_USER == prefType) {
        nUserID = GetInternalSession().GetSessionInfo().GetCurrentUserID();
      }

      synchronized (GetSynchronizeLock())
      {
        // Each name is passed to DeletePref on its own with a null transaction. If one name fails,
        // the loop stops and the names before it have already been handed off.
        for (int i = 0; i < asPreferenceNames.length; i++) {
          PrefsCache.INSTANCE.DeletePref(nUserID, nPortletID, GetClassID(), GetObjectID(), asPreferenceNames[i], GetInternalSession(), null);
        }
      }
    }
    catch (Exception ex)
    {
      String message = Global.DescribeFuncForError(ex, new Object[] { "PTBasePreferencesContext.RemovePreferences", "asPreferenceNames", asPreferenceNames, "nPortletID", new Integer(nPortletID), "prefType", prefType });

      logger.Warn(ex, message);
      throw XPException.GetInstance(message, ex);
    }
  }

  /**
   * Static, so it needs no instance. It binds only the user ID and runs in the caller's
   * transaction, then logs how many rows the delete affected.
   */
  public static void DeleteAllConceptOfUser(int nUserID, InternalSession spIS, IOKDBTransaction vTransContext)
  {
    IOKDBCommand spCommand;
    spCommand = spIS.CreateCommand(CommPkgSQL.GetQuery("PREFSQL_DELETE_PREFS_BY_USER"));
    spCommand.SetInt(0, nUserID);
    int nAffected = spCommand.Execute(vTransContext);
    logger.Info("PTBasePreferencesContext.DeleteAllConceptOfUser removed {0} preferences for user {1}.", nAffected, nUserID);    
  }

  /**
   * Binds class ID to parameter 0 and object ID to parameter 1, runs in the caller's transaction
   * and logs the affected row count.
   */
  public static void DeleteAllConceptOfObject(int nClassID, int nObjectID, InternalSession spIS, IOKDBTransaction vTransContext)
  {
    IOKDBCommand spCommand;
    spCommand = spIS.CreateCommand(CommPkgSQL.GetQuery("PREFSQL_DELETE_PREFS_BY_OBJECT_CLASS"));
    spCommand.SetInt(0, nClassID);
    spCommand.SetInt(1, nObjectID);
    int nAffected = spCommand.Execute(vTransContext);
    logger.Info("PTBasePreferencesContext.DeleteAllConceptOfObject removed {0} preferences for object {1} of class {2}.", nAffected, nObjectID, nClassID);
  }

  /**
   * Reads the stored rows for this object, binding 0, the class ID and the object ID to the
   * query's three parameters. It builds a table keyed by portlet ID, holding an inner table keyed
   * by preference name, and each name maps to {value, type}.
   */
  protected void ExportPreferencesContext(IPTMigrationElement spME)
  {
    boolean bStoring = true;

    IOKDBCursor cursor = GetInternalSession().CreateCursor(CommPkgSQL.GetQuery("PREFSQL_QUERY_PREFS"));

    cursor.SetInt(0, 0);
    cursor.SetInt(1, GetClassID());
    cursor.SetInt(2, GetObjectID());

    IOKDBResultSet result = cursor.Open(-1);
    int nRows = result.GetNumRows();

    int nPortletID = 0;
    String strPrefName = null;
    int nPrefValueType = 0;
    String strPrefValue = null;
    int nPageNumber = 0;

    // Counts distinct preferences and later sets the column count of the exported array.
    int nPreferences = 0;

    XPHashtable prefsTablePortletID = new XPHashtable();

    for (int i = 0; i < nRows; i++)
    {
      IOKDBRow row = result.GetRow(i);

      nPortletID = row.GetInt("GadgetID");
      strPrefName = row.GetString("PrefName");
      nPrefValueType = row.GetInt("PrefValueType");
      strPrefValue = row.GetString("PrefValue");
      nPageNumber = row.GetInt("PageNumber");

      // Rows with a null value are skipped, so they neither create a portlet entry nor add to the
      // count.
      if (null != strPrefValue)
      {
        XPHashtable prefsTablePrefName;
        if (prefsTablePortletID.ContainsKey(new Integer(nPortletID)))
        {
          prefsTablePrefName = (XPHashtable)prefsTablePortletID.GetElement(new Integer(nPortletID));

          // A row with a nonzero page number continues the value already collected for that name
          if ((0 != nPageNumber) && (prefsTablePrefName.ContainsKey(strPrefName)))
          {
            // Values are joined in row order. For example, page 0 "abc" followed by page 1 "def"
            // for the same name yields "abcdef" and counts one preference. This relies on the rows
            // arriving in page order.
            strPrefValue = XPConvert.ToString(((Object[])prefsTablePrefName.GetElement(strPrefName))[0]) + strPrefValue;
          }
          else {
            // A page-0 row, or a later page whose name has not been seen yet, counts as a new
            // preference.
            nPreferences++;
          }
          prefsTablePrefName.PutElement(strPrefName, new Object[] { strPrefValue, new Integer(nPrefValueType) });
        }
        else
        {
          // The first non-null row for a portlet ID creates that portlet's name table.
          prefsTablePrefName = new XPHashtable();

          prefsTablePrefName.PutElement(strPrefName, new Object[] { strPrefValue, new Integer(nPrefValueType) });
          nPreferences++;
        }

        // Putting the table back under its portlet key is needed for a newly created table. For an
        // existing one it stores the same reference again.
        prefsTablePortletID.PutElement(new Integer(nPortletID), prefsTablePrefName);
      }

    }

    // Layout is column-major: row 0 portlet ID, row 1 name, row 2 value, row 3 type code. This
    // order matches asColumnNames below and the order import reads.
    Object[][] arPreferences = new Object[4][nPreferences];

    if (0 < nPreferences)
    {
      int nPrefRow = 0;
      Object oPortletID;

      IXPEnumerator portletIDKeys = prefsTablePortletID.GetKeys();
      java.lang.Object[] aPrefValues;

      // Walks every portlet and each of its names, filling one column per preference. nPrefRow
      // ends at nPreferences when the count matched the table contents.
      while (portletIDKeys.MoveNext())
      {
        oPortletID = portletIDKeys.GetCurrent();

        XPHashtable prefsTablePrefName = (XPHashtable)prefsTablePortletID.GetElement(portletIDKeys.GetCurrent());

        IXPEnumerator prefNameKeys = prefsTablePrefName.GetKeys();

        while (prefNameKeys.MoveNext())
        {
          arPreferences[0][nPrefRow] = oPortletID;
          arPreferences[1][nPrefRow] = prefNameKeys.GetCurrent();

          aPrefValues = (java.lang.Object[])(Object[])prefsTablePrefName.GetElement(prefNameKeys.GetCurrent());

          arPreferences[2][nPrefRow] = aPrefValues[0];
          arPreferences[3][nPrefRow] = aPrefValues[1];

          nPrefRow++;
        }

      }

    }

    if (0 < arPreferences.length)
    {
      // bStoring is true here and false in ImportPreferencesContext, which selects the direction
      // of the same element and column names.
      spME.BeginComplexElement("PREFERENCESCONTEXT", bStoring);

      String[] asColumnNames = { "PORTLETID", "PREFNAME", "PREFVALUE", "PREFVALUETYPE" };
      MigrationHelpers.PXARRAY2D_SAVE(spME, "PREFERENCES", "PREFERENCE", asColumnNames, arPreferences);

      spME.EndComplexElement("PREFERENCESCONTEXT");
    }

  }

  /**
   * Runs only when a PREFERENCESCONTEXT child exists, so an element written without preferences
   * leaves the object unchanged.
   */
  protected void ImportPreferencesContext(IPTMigrationElement spME)
  {
    boolean bStoring = false;

    if (spME.ChildElementExists("PREFERENCESCONTEXT"))
    {
      spME.BeginComplexElement("PREFERENCESCONTEXT", bStoring);

      String[] asColumnNames = { "PORTLETID", "PREFNAME", "PREFVALUE", "PREFVALUETYPE" };
      // Column names must match the export exactly, since they map the loaded values back to rows
      // 0 to 3.
      Object[][] arPreferences = MigrationHelpers.PXARRAY2D_LOAD(spME, "PREFERENCES", "PREFERENCE", asColumnNames);

      // A null load adds nothing, but the element opened above is still closed below.
      if (null != arPreferences)
      {
        int nRows = arPreferences[0].length;

        int nPortletID;
        String sPreferenceName;
        String sPreferenceValue;
        int nPrefValueType;

        for (int i = 0; i < nRows; i++)
        {
          // Every cell goes through XPConvert, so portlet ID and type code become ints again and
          // the name and value become strings.
          nPortletID = XPConvert.ToInteger(arPreferences[0][i]);
          sPreferenceName = XPConvert.ToString(arPreferences[1][i]);
          sPreferenceValue = XPConvert.ToString(arPreferences[2][i]);
          nPrefValueType = XPConvert.ToInteger(arPreferences[3][i]);

          // Each preference is written under user ID 0 and this object's own class and object IDs,
          // keeping its exported type code. Each AddPref runs without a caller transaction and
          // without taking the synchronize lock.
          PrefsCache.INSTANCE.AddPref(0, nPortletID, GetClassID(), GetObjectID(), sPreferenceName, sPreferenceValue, nPrefValueType, true, GetInternalSession(), null);
        }

      }

      // Ends the element opened at BeginComplexElement; the two calls must stay paired.
      spME.EndComplexElement("PREFERENCESCONTEXT");
    }

  }
}
