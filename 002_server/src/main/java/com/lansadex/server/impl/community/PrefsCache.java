/*
 * Keeps a keyed cache of preference sets and writes preferences to the database. Each set is
 * identified by user, gadget, page container class and container object, with 0 meaning unbound,
 * and GetKey turns these four IDs into the cache key. The Add and Delete variants all funnel into
 * AddPref and DeletePref. These write inside the caller's transaction or their own, update the
 * community and user last-modified dates where needed, then erase the matching cache entry so the
 * next FindPrefs rebuilds it. FindPrefs serves from the cache, dropping a community-level entry if
 * the community changed after it was built; otherwise it loads the rows, joins paginated values
 * and caches a sorted name/value array.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openfoundation.util.IXPEnumerator;
import com.lansadex.openfoundation.util.XPArray;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.cache.IOKCache;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.users.PTUser;
import com.lansadex.server.marshalers.PTException;

/**
 * The constructor is private, so callers reach the cache only through INSTANCE once InitSingletons
 * has run.
 */
public class PrefsCache {
  /**
   * Zero in any of the four ID positions means the preference is not bound to that kind of object,
   * and IsCommunityLevelPref relies on a zero user ID.
   */
  public static final int EMPTY_USER_ID = 0;
  public static final int EMPTY_GADGET_ID = 0;
  public static final int EMPTY_PREF_CLASS_ID = 0;
  public static final int EMPTY_PREF_OBJECT_ID = 0;

  /**
   * Maximum entry count passed to the caching service; each entry is also inserted with
   * PREFSCACHE_TIME_TO_LIVE, 15 * 60 * 1000 = 900000 ms.
   */
  public static final int PREFSCACHE_SIZE = 15000;
  public static final long PREFSCACHE_TIME_TO_LIVE = 15 * 60 * 1000; //15 min
  public static final String PREFSCACHE_NAME = "PreferenceCache";
  /**
   * In FindPrefs, a community info entry whose last-modified date was checked longer ago than this
   * many seconds is refreshed by querying the community directly.
   */
  public static final int PREFSCACHE_COMM_PREF_TIMEOUT_SECONDS = 5;

  // Singleton instance of the class
  public static PrefsCache INSTANCE = null;

  public static void InitSingletons() {
    // Must run once the caching service is available, because the constructor creates the cache
    // through it; INSTANCE stays null until then.
    INSTANCE = new PrefsCache();
  }

  //TCF trace logger
  private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Community, PrefsCache.class);

  /**
   * Maps GetKey strings to PrefsCacheObj entries; filled only by FindPrefs and cleared per key by
   * RemoveObject and by the staleness check in FindPrefs.
   */
  private IOKCache m_Cache;

  private PrefsCache() {
     m_Cache = InternalSession.GetCachingService().CreateCache(PREFSCACHE_SIZE, PREFSCACHE_NAME);
  }

  //An ID of 0 means the pref is not bound to that kind of object.
  public void RemoveObject(int nUserID, int nGadgetID, int nPageContainerClassID, int nPageContainerObjectID) {
    // Invalidation only; the next FindPrefs for the same four IDs rebuilds the entry from its
    // source.
    String strKey = GetKey(nUserID, nGadgetID, nPageContainerClassID, nPageContainerObjectID);
    m_Cache.Erase(strKey);
  }

  private void InsertObject(int nUserID, int nGadgetID, int nPageContainerClassID, int nPageContainerObjectID,
                            PrefsCacheObj ptValue) {

    String strKey = GetKey(nUserID, nGadgetID, nPageContainerClassID, nPageContainerObjectID);
    m_Cache.InsertNew(strKey, ptValue, PREFSCACHE_TIME_TO_LIVE, true);

  }


  public void AddUserPref(int nUserID, String strPrefName, String strPrefValue, int nPrefValueType,
                          boolean bDeleteRow, InternalSession ptIS, IOKDBTransaction objTransContext) {
    // User-wide preference: gadget, class and object are all left at 0.
    AddPref(nUserID, EMPTY_GADGET_ID, EMPTY_PREF_CLASS_ID, EMPTY_PREF_OBJECT_ID, strPrefName, strPrefValue,
            nPrefValueType, bDeleteRow, ptIS, objTransContext);
  }

  public void AddUserGadgetPref(int nUserID, int nGadgetID, String strPrefName, String strPrefValue,
                                int nPrefValueType, boolean bDeleteRow, InternalSession ptIS,
                                IOKDBTransaction objTransContext) {
    AddPref(nUserID, nGadgetID, EMPTY_PREF_CLASS_ID, EMPTY_PREF_OBJECT_ID, strPrefName, strPrefValue,
            nPrefValueType, bDeleteRow, ptIS, objTransContext);
  }

  public void AddUserGadgetCommPref(int nUserID, int nGadgetID, int nCommunityID, String strPrefName,
                                           String strPrefValue, int nPrefValueType, boolean bDeleteRow, InternalSession ptIS,
                                           IOKDBTransaction objTransContext) {
    // Binds the preference to a user and gadget within a community by passing class ID 512 with
    // the community ID as the object; with a non-zero user it is not treated as community level.
    AddPref(nUserID, nGadgetID, 512, nCommunityID, strPrefName, strPrefValue,
            nPrefValueType, bDeleteRow, ptIS, objTransContext);
  }

  public void AddCommPref(int nCommunityID, String strPrefName, String strPrefValue,
                                 int nPrefValueType, boolean bDeleteRow, InternalSession ptIS, IOKDBTransaction objTransContext) {
    // With user 0, class 512 and a non-zero community ID this is the community-level case, so
    // AddPref also updates the community's last-modified date.
    AddPref(EMPTY_USER_ID, EMPTY_GADGET_ID, 512, nCommunityID, strPrefName, strPrefValue,
            nPrefValueType, bDeleteRow, ptIS, objTransContext);
  }

  public void AddCommGadgetPref(int nGadgetID, int nCommunityID, String strPrefName, String strPrefValue,
                                       int nPrefValueType, boolean bDeleteRow, InternalSession ptIS, IOKDBTransaction objTransContext) {
    AddPref(EMPTY_USER_ID, nGadgetID, 512, nCommunityID, strPrefName, strPrefValue,
            nPrefValueType, bDeleteRow, ptIS, objTransContext);
  }

  //The master add pref function. Called by all the individual (based on params) functions.
  //Optionally deletes the existing row first, then inserts.
  public void AddPref(int nUserID, int nGadgetID, int nPageContainerClassID,
                             int nPageContainerObjectID, String strPrefName, String strPrefValue,
                             int nPrefValueType, boolean bDeleteRow, InternalSession ptIS,
                             IOKDBTransaction objTransContext) {

    IOKDBTransaction objLocalTransContext = null;

    try {
      // A caller-supplied transaction is used as is and left open; otherwise a local one is begun
      // here and committed or rolled back by this method.
      objLocalTransContext = objTransContext != null ? objTransContext : ptIS.BeginTrans();

      // The delete query is bound with the same four IDs and name as the insert that follows, in
      // the same transaction.
      if (bDeleteRow) {
        int nQueryParameter = 0;
        IOKDBCommand command = ptIS.CreateCommand(CommPkgSQL.GetQuery("PREFSQL_DELETE_PREF"));

        command.SetInt(nQueryParameter++, nUserID);
        command.SetInt(nQueryParameter++, nGadgetID);
        command.SetInt(nQueryParameter++, nPageContainerClassID);
        command.SetInt(nQueryParameter++, nPageContainerObjectID);
        command.SetString(nQueryParameter++, strPrefName);
        command.Execute(objLocalTransContext);
      }

      //Need to store prefs paginated if the value is longer than 255 chars.
      XPDateTime dtCurrentDateTime;
      int nLen = 0;
      if (strPrefValue != null) nLen = strPrefValue.length();

      // Values over 255 characters are split into pages numbered from 0; values of 255 or fewer,
      // including null, take the single-row branch.
      if (nLen > 255) {
        int nPageNumber = 0;

        //keep adding to the database until there are no more chunks left to add
        while (nLen > 0) {
          int nQueryParameter = 0;
          IOKDBCommand command = ptIS.CreateCommand(CommPkgSQL.GetQuery("PREFSQL_INSERT_PREF_PAGINATED"));

          command.SetInt(nQueryParameter++, nUserID);
          command.SetInt(nQueryParameter++, nGadgetID);
          command.SetInt(nQueryParameter++, nPageContainerClassID);
          command.SetInt(nQueryParameter++, nPageContainerObjectID);
          command.SetString(nQueryParameter++, strPrefName);
          command.SetInt(nQueryParameter++, nPrefValueType);

          //we could have either a full chunk to add or only the remainder
          if (nLen > 255) {
            command.SetString(nQueryParameter++, strPrefValue.substring(0, 254));
          } else {
            command.SetString(nQueryParameter++, strPrefValue);
          }

          command.SetInt(nQueryParameter++, nPageNumber);
          dtCurrentDateTime = new XPDateTime(XPSystem.GetCurrentTimeMilliSec());
          command.SetDate(nQueryParameter++, dtCurrentDateTime);
          command.Execute(objLocalTransContext);

          if (nLen > 255)
            //remove the chunk we just added
          {
            // Drops the 254 characters just written; nLen is recomputed from the remainder below,
            // and reaching "" ends the loop.
            strPrefValue = strPrefValue.substring(254, nLen);
          } else {
            strPrefValue = "";
          }

          nLen = strPrefValue.length(); //length of remaining chunks (substring removed chunk)
          nPageNumber++;
        }
      } else {
        //an empty or null value is inserted as NULL, so PrefValue is not passed as a param.
        String strSQL = CommPkgSQL.GetQuery("PREFSQL_INSERT_PREF");
        // The value token becomes a literal NULL or a bind marker, so later indexes shift: with an
        // empty value the date binds at index 6, otherwise the value binds at 6 and the date at 7.
        strSQL = Global.ReplaceTokens(strSQL, (strPrefValue == null || "".equals(strPrefValue)) ? "NULL" : "?");
        int nQueryParameter = 0;
        IOKDBCommand command = ptIS.CreateCommand(strSQL);

        command.SetInt(nQueryParameter++, nUserID);
        command.SetInt(nQueryParameter++, nGadgetID);
        command.SetInt(nQueryParameter++, nPageContainerClassID);
        command.SetInt(nQueryParameter++, nPageContainerObjectID);
        command.SetString(nQueryParameter++, strPrefName);
        command.SetInt(nQueryParameter++, nPrefValueType);

        if (!(strPrefValue == null || "".equals(strPrefValue))) {
          command.SetString(nQueryParameter++, strPrefValue);
        }

        dtCurrentDateTime = new XPDateTime(XPSystem.GetCurrentTimeMilliSec());
        command.SetDate(nQueryParameter++, dtCurrentDateTime);
        command.Execute(objLocalTransContext);
      }

      //update the last modified of the user if the user's locale pref is set
      if (nUserID != EMPTY_USER_ID &&
          XPStringUtility.CompareIgnoreCase(strPrefName, "strLocale") == 0) {
        PTUser.UpdateLastModified(nUserID, ptIS, objLocalTransContext);
      }

      // Only class 512 reaches CheckAndUpdateCommunity, which itself acts only for user 0 and a
      // non-zero community ID.
      if (512 == nPageContainerClassID) {
        CheckAndUpdateCommunity(nPageContainerObjectID, nUserID, ptIS, objLocalTransContext);
      }

      // The cache entry for these four IDs is erased inside the transaction, before any local
      // commit; a later FindPrefs reloads it.
      RemoveObject(nUserID, nGadgetID, nPageContainerClassID, nPageContainerObjectID);
      // Only a locally begun transaction is committed here; a caller's transaction is committed by
      // the caller.
      if (objTransContext == null) {
        ptIS.CommitTrans(objLocalTransContext);
      }
    }
    catch (Throwable t) {
      // A local transaction is rolled back and the throwable rethrown through XPException. With a
      // caller's transaction nothing is rolled back here, and a generic PTException replaces the
      // cause, leaving rollback to the caller.
      if (objTransContext == null) {
        ptIS.RollbackTrans(objLocalTransContext);
        throw XPException.GetInstance(t);
      } else {
        throw new PTException("Error trying to add pref.", -2147467259);
      }
    }
  }


  public void DeleteUserPref(int nUserID, String strPrefName, InternalSession ptIS, IOKDBTransaction objTransContext) {
    DeletePref(nUserID, EMPTY_GADGET_ID, EMPTY_PREF_CLASS_ID, EMPTY_PREF_OBJECT_ID, strPrefName, ptIS, objTransContext);
  }

  public void DeleteUserGadgetPref(int nUserID, int nGadgetID, String strPrefName, InternalSession ptIS, IOKDBTransaction objTransContext) {
    DeletePref(nUserID, nGadgetID, EMPTY_PREF_CLASS_ID, EMPTY_PREF_OBJECT_ID, strPrefName, ptIS, objTransContext);
  }

  public void DeleteUserGadgetCommPref(int nUserID, int nGadgetID, int nCommunityID, String strPrefName,
                                               InternalSession ptIS, IOKDBTransaction objTransContext) {
    DeletePref(nUserID, nGadgetID, 512, nCommunityID, strPrefName, ptIS, objTransContext);
  }

  public void DeleteCommPref(int nCommunityID, String strPrefName, InternalSession ptIS, IOKDBTransaction objTransContext) {
    DeletePref(EMPTY_USER_ID, EMPTY_GADGET_ID, 512, nCommunityID, strPrefName, ptIS, objTransContext);
  }

  public void DeleteCommGadgetPref(int nGadgetID, int nCommunityID, String strPrefName,
                                           InternalSession ptIS, IOKDBTransaction objTransContext) {
    DeletePref(EMPTY_USER_ID, nGadgetID, 512, nCommunityID, strPrefName, ptIS, objTransContext);
  }

  //the master delete pref function. All the delete functions call down to this.
  public void DeletePref(int nUserID, int nGadgetID, int nPageContainerClassID,
                                int nPageContainerObjectID, String strPrefName, InternalSession ptIS,
                                IOKDBTransaction objTransContext) {
    IOKDBTransaction objLocalTransContext = null;

    try {
      // Same transaction ownership as AddPref: use the caller's transaction, or begin, commit and
      // roll back a local one.
      objLocalTransContext = objTransContext != null ? objTransContext : ptIS.BeginTrans();
      int nQueryParameter = 0;
      IOKDBCommand command = ptIS.CreateCommand(CommPkgSQL.GetQuery("PREFSQL_DELETE_PREF"));
      command.SetInt(nQueryParameter++, nUserID);
      command.SetInt(nQueryParameter++, nGadgetID);
      command.SetInt(nQueryParameter++, nPageContainerClassID);
      command.SetInt(nQueryParameter++, nPageContainerObjectID);
      command.SetString(nQueryParameter++, strPrefName);

      command.Execute(objLocalTransContext);

      // The community and locale updates mirror AddPref, though here the community update runs
      // before the locale check.
      if (512 == nPageContainerClassID) {
        CheckAndUpdateCommunity(nPageContainerObjectID, nUserID, ptIS, objLocalTransContext);
      }

      if (nUserID != EMPTY_USER_ID &&
          XPStringUtility.CompareIgnoreCase(strPrefName, "strLocale") == 0) {
        PTUser.UpdateLastModified(nUserID, ptIS, objLocalTransContext);
      }

      // Invalidates only the exact four-ID entry; sets cached under other keys, such as a user's
      // gadget prefs in the same community, are not touched.
      RemoveObject(nUserID, nGadgetID, nPageContainerClassID, nPageContainerObjectID);
      if (objTransContext == null) {
        ptIS.CommitTrans(objLocalTransContext);
      }

    }
    catch (Throwable t) {
      if (objTransContext == null) {
        ptIS.RollbackTrans(objLocalTransContext);
        throw XPException.GetInstance(t);
      } else {
        throw new PTException("Error trying to add pref.", -2147467259);
      }
    }
  }

  public PrefsCacheObj FindUserPrefs(int nUserID, InternalSession ptIS) {
    return (FindPrefs(nUserID, EMPTY_GADGET_ID, EMPTY_PREF_CLASS_ID, EMPTY_PREF_OBJECT_ID, ptIS));
  }


  public PrefsCacheObj FindUserGadgetPrefs(int nUserID, int nGadgetID, InternalSession ptIS) {
    return (FindPrefs(nUserID, nGadgetID, EMPTY_PREF_CLASS_ID, EMPTY_PREF_OBJECT_ID, ptIS));
  }

  public PrefsCacheObj FindUserGadgetCommPrefs(int nUserID, int nGadgetID, int nCommunityID, InternalSession ptIS) {
    // Uses the same key scheme as the add and delete variants, so a write through
    // AddUserGadgetCommPref erases exactly the set this returns.
    return (FindPrefs(nUserID, nGadgetID, 512, nCommunityID, ptIS));
  }

  public PrefsCacheObj FindCommPrefs(int nCommunityID, InternalSession ptIS) {
    return (FindPrefs(EMPTY_USER_ID, EMPTY_GADGET_ID, 512, nCommunityID, ptIS));
  }

  public PrefsCacheObj FindCommGadgetPrefs(int nGadgetID, int nCommunityID, InternalSession ptIS) {
    return (FindPrefs(EMPTY_USER_ID, nGadgetID, 512, nCommunityID, ptIS));
  }

  //Looks up the prefs for userid, gadgetid, container class and container object,
  //from the cache if present and still current, otherwise from the database.
  public PrefsCacheObj FindPrefs(int nUserID, int nGadgetID, int nPageContainerClassID,
                                     int nPageContainerObjectID, InternalSession ptIS) {
    long lPerfBeginTime = logger.PerformanceBegin();
    try {
      //Check cache first
      String strKey = GetKey(nUserID, nGadgetID, nPageContainerClassID, nPageContainerObjectID);

      PrefsCacheObj cacheObj = (PrefsCacheObj) m_Cache.Find(strKey);
      XPDateTime dateCommLastModified = null;

      // Only community-level cached sets are checked against the community's last-modified date;
      // other sets rely on explicit invalidation and the time to live.
      if ((cacheObj != null) && IsCommunityLevelPref(nPageContainerClassID, nPageContainerObjectID, nUserID)) {
        CommunityInfoCacheEntry commCacheObj;
        commCacheObj = CommunityInfoCache.CACHE_INSTANCE.FindCommunitySecured(nPageContainerObjectID, ptIS, null);
        XPDateTime dtNow = new XPDateTime();
        XPDateTime dtCommTimeoutSecondsAgo =
                new XPDateTime(dtNow.GetTimeInMilliSeconds() - 1000L * PREFSCACHE_COMM_PREF_TIMEOUT_SECONDS);

        // If the community info entry was last checked before the 5-second cutoff, the community
        // row is queried directly; otherwise the cached date is used. Example: checked 8 seconds
        // ago means a query, checked 2 seconds ago means the cached date.
        if (commCacheObj.GetDateLastModifiedChecked().Before(dtCommTimeoutSecondsAgo)) {
          IPTQueryResult ptQR = ptIS.GetSession().GetCommunities().QuerySingleObject(nPageContainerObjectID);
          if (null == ptQR || ptQR.RowCount() < 1) throw new PTException("*** ERROR *** Could not access the community.", -2147467259);
          // Column 128 of the single-object query result supplies the community's last-modified
          // date.
          dateCommLastModified = ptQR.ItemAsXPDateTime(0, 128);
        }
        else
          dateCommLastModified = commCacheObj.GetCommLastModified();

        // A community modified after this entry was built makes the entry stale, so it is erased
        // and rebuilt below.
        if (dateCommLastModified.After(cacheObj.dtLastModified)) {
          m_Cache.Erase(strKey);
          cacheObj = null;
        }
      }

      if (cacheObj == null) {
        IPTQueryResult ptQRPrefs=null;
        IOKDBResultSet results=null;
        IOKDBRow ptRow=null;
        int nIndex=0;

        // Community-level sets come from the community info cache, passing the date just read,
        // which is null when nothing was cached. All other sets are queried by user, class and
        // object, and the gadget is filtered later.
        if (IsCommunityLevelPref(nPageContainerClassID, nPageContainerObjectID, nUserID))
        {
          CommunityInfoCacheEntry commCacheObj;
          commCacheObj = CommunityInfoCache.CACHE_INSTANCE.FindCommunitySecured(nPageContainerObjectID, ptIS, dateCommLastModified);

          if (commCacheObj == null) throw new PTException("*** ERROR *** Could not access the community's preferences.", -2147467259);
          ptQRPrefs=commCacheObj.GetCommunityPrefs(ptIS);
        }
        else
        {
          int nQueryParameter = 0;
          IOKDBCursor cursor = ptIS.CreateCursor(CommPkgSQL.GetQuery("PREFSQL_QUERY_PREFS"));

          cursor.SetInt(nQueryParameter++,nUserID);
          cursor.SetInt(nQueryParameter++,nPageContainerClassID);
          cursor.SetInt(nQueryParameter++,nPageContainerObjectID);

          // The first row is fetched here so the loop condition can test it for null; this leaves
          // nIndex at 1 in the cursor branch.
          results = cursor.Open(-1);
          ptRow=results.GetRow(nIndex++);

        }
        int nPrefGadgetID;
        String strPrefName, strPrefValue;
        int nValueType, nPageNumber;
        Object objPrefValue;

        XPHashtable prefsTable = new XPHashtable();

        boolean bIsCommunityLevelPref = IsCommunityLevelPref(nPageContainerClassID, nPageContainerObjectID, nUserID);
        // The cursor branch stops at the first null row; the community branch walks row indexes up
        // to RowCount.
        while ((!bIsCommunityLevelPref && null!=ptRow) || (bIsCommunityLevelPref && nIndex<ptQRPrefs.RowCount()))
        {
          if (bIsCommunityLevelPref)
          {
            // Columns of the community prefs result are addressed by the numeric IDs used there; a
            // null value is turned into "" before conversion.
            nPrefGadgetID=ptQRPrefs.ItemAsInt(nIndex,4096);
            strPrefName=ptQRPrefs.ItemAsString(nIndex,8192);
            nValueType=ptQRPrefs.ItemAsInt(nIndex,32768);
            strPrefValue=XPConvert.ToString(ptQRPrefs.ItemAsObject(nIndex,16384));
            strPrefValue=((null==strPrefValue)?"":strPrefValue);
            nPageNumber= ptQRPrefs.ItemAsInt(nIndex,65536);

          }
          else
          {
            nPrefGadgetID=ptRow.GetInt("GadgetID");
            strPrefName=ptRow.GetString("PrefName");
            nValueType=ptRow.GetInt("PrefValueType");
            strPrefValue=ptRow.GetString("PrefValue");
            nPageNumber= ptRow.GetInt("PageNumber");
            // Fetches the row at nIndex, which is already one ahead of the row just read, so the
            // next loop test sees it.
            ptRow=results.GetRow(nIndex);
          }
          nIndex++;

          objPrefValue = null;
          try
          {
            objPrefValue = Global.ConvertToObjectType(nValueType, strPrefValue);
          }
          catch(PTException e)
          {
            // A conversion failure with error code -2147205116 leaves the value null and is only
            // logged; any other code is rethrown with the same message and code.
            if (e.GetErrorCode() != -2147205116)
            {
              throw new PTException(e,e.GetMessage(), e.GetErrorCode());
            }
            //we're not perfectly sure the user should be seeing this, but we definitely do want it
            //in the logs
            logger.Error("Failed to get the: " + strPrefName + " preference. "+ e.GetMessage());
          }

          //later pages of a paginated pref are appended to the value read so far
          if (0 != nPageNumber)
          {
            // Page 0 stores the first chunk, and each later page appends its raw string to what
            // the table holds for that name. Pages must therefore arrive in ascending order to
            // rebuild the value; a later page with no stored predecessor keeps its own converted
            // value.
            String strExisting = (String) prefsTable.GetElement(strPrefName);
            if (strExisting != null)
            {
              objPrefValue = strExisting + strPrefValue;
            }
          }

          // Rows for other gadgets of the same user and container are read but not stored; a
          // repeated name overwrites the earlier element.
          if (nGadgetID == nPrefGadgetID) {
            prefsTable.PutElement(strPrefName, objPrefValue);
          }

        }

        //put the contents of this temp hashtable out and into the real deal
        Object[] arPrefNames = new Object[prefsTable.GetSize()];
        int index = 0;

        IXPEnumerator keysEnum = prefsTable.GetKeys();
        while (keysEnum.MoveNext()) {
          arPrefNames[index++] = keysEnum.GetCurrent();
        }

        // Names are sorted so that arrPrefs column 0 is ordered and column 1 holds the matching
        // value at each index.
        XPArray.Sort(arPrefNames);

        cacheObj = new PrefsCacheObj();
        // The build time becomes the entry's date, which the community staleness check compares
        // against.
        cacheObj.dtLastModified = new XPDateTime();

        cacheObj.arrPrefs = new Object[2][];
        cacheObj.arrPrefs[0] = new Object[prefsTable.GetSize()];
        cacheObj.arrPrefs[1] = new Object[prefsTable.GetSize()];

        for (int i = 0; i < arPrefNames.length; i++) {
          Object key = arPrefNames[i];
          cacheObj.arrPrefs[0][i] = key;
          cacheObj.arrPrefs[1][i] = prefsTable.GetElement(key);
        }

        // The fresh set is cached even when no rows matched, as an entry with zero-length columns.
        InsertObject(nUserID, nGadgetID, nPageContainerClassID, nPageContainerObjectID, cacheObj);
      }

      return cacheObj;
    } finally {
      // Timing is recorded under "FindPrefsPerf" whether the method returns or throws.
      logger.PerformanceEnd("FindPrefsPerf",lPerfBeginTime);
    }
  }


  //returns a 2D array of preferences based on the array of requested Preferences
  public static Object[][] GetSelectedPrefsFromArray(Object[][] arrAllPrefs, String[] arrPrefNames) {
    // A null request list returns the full array itself, not a copy.
    if (arrPrefNames == null)
      return arrAllPrefs;

    // The result follows the order of the requested names, with one slot per request.
    Object[][] arrRetVal = new Object[2][];
    arrRetVal[0] = new Object[arrPrefNames.length];
    arrRetVal[1] = new Object[arrPrefNames.length];

    for (int i = 0; i < arrPrefNames.length; i++) {
      //compare the requested name to the 0th column, looking for the pref name that matches
      for (int j = 0; j < arrAllPrefs[0].length; j++) {
        // Null requested names never match; with the unique names FindPrefs builds, at most one
        // column-0 entry matches.
        if (null != arrPrefNames[i] && arrPrefNames[i].equals(arrAllPrefs[0][j])) {
          arrRetVal[0][i] = arrAllPrefs[0][j];
          arrRetVal[1][i] = arrAllPrefs[1][j];
        }
      }

      // An unmatched name still gets a slot holding its name and a null value. Requesting
      // {"a","zz"} from names {"a","b"} gives names {"a","zz"} and values {value of a, null}; a
      // null request stays null.
      if (arrRetVal[0][i] == null) {
        arrRetVal[0][i] = arrPrefNames[i];
        arrRetVal[1][i] = null;
      }
    }

    return arrRetVal;
  }

  // Helper function for handling legacy casts of: "(String [])(Object)" where the source type is
  // an Object containing either a single String instance or an Object[] of String instances.
  public static String[] GetStringArrayFromObject(Object obj)
  {
    //If an item is found that is not a string, the argument type is invalid
    if (obj instanceof String)
    {
      // A single String is wrapped in a one-element array.
      return ((String)obj != null) ? new String[] {((String)obj)} : null;
    }
    else if (obj == null || obj instanceof String[])
    {
      // null and String[] pass through as the same reference.
      return (String[]) obj;
    }
    else if (obj instanceof Object[]) // Convert
    {
      String [] rval = new String[((Object[])obj).length];
      for (int i=0; i < ((Object[])obj).length; i++)
      {
        // Every element must be a String; a null element also fails this test and leads to the
        // invalid-argument exception.
        if (((Object[])obj)[i] instanceof String)
        {
          rval[i] = (String)((Object[])obj)[i];
        }
        else
        {
          PTBase.ThrowExceptionStatic("PrefsCache.GetStringArrayFromObject: One of the items in the array was not a String. Invalid argument type.", -2147024809);
          return null;
        }
      }
      return rval;
    }
    else
    {
      // Any other type, such as an Integer, raises the invalid-argument exception.
      PTBase.ThrowExceptionStatic("PrefsCache.GetStringArrayFromObject: Invalid argument type.", -2147024809);
      return null;
    }
  }

  //when a community level pref is modified, update the community's last modified date
  //in the database and in the community info cache.
  private static void CheckAndUpdateCommunity(int nCommunityID, int nUserID, InternalSession ptIS,
                                              IOKDBTransaction objTransContext) {
    // Callers always pass class 512 here, so the test reduces to user 0 and a non-zero community
    // ID; user-bound prefs within a community leave the community date alone.
    if (IsCommunityLevelPref(512, nCommunityID, nUserID)) {
      IOKDBCommand command = ptIS.CreateCommand(CommPkgSQL.GetQuery("UPDATE_COMMUNITY_LAST_MODIFIED"));

      // Binds the current time and the community ID, and the community info cache update that
      // follows runs in the same transaction.
      command.SetDate(0, new XPDateTime());
      command.SetInt(1, nCommunityID);
      command.Execute(objTransContext);

      CommunityInfoCache.CACHE_INSTANCE.UpdateLastModified(nCommunityID, ptIS, objTransContext);
    }
  }

  //a community level pref belongs to a community and to no particular user
  private static boolean IsCommunityLevelPref(int nPageContainerClassID, int nPageContainerObjectID,
                                              int nUserID) {
    // Example: user 0, class 512, object 42 is community level; user 7 with the same container, or
    // object 0, is not.
    return nPageContainerClassID == 512 &&
            nPageContainerObjectID != 0 &&
            nUserID == 0;
  }

  private static String GetKey(int nUserID, int nGadgetID, int nPageContainerClassID,
                               int nPageContainerObjectID) {
    // Example: user 7, gadget 0, class 512, object 42 gives "7_0_512_42"; the separators keep
    // pairs such as (1, 12) and (11, 2) from producing the same key.
    return nUserID + "_" + nGadgetID + "_" + nPageContainerClassID + "_" + nPageContainerObjectID;
  }

  /**
   * Holds one preference set: the time it was built, plus parallel name and value columns sorted
   * by name.
   */
  public static class PrefsCacheObj {
    public XPDateTime dtLastModified;
    public Object[][] arrPrefs;              //column 0=name, 1=value
  }


}
