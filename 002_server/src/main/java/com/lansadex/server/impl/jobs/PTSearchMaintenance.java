package com.lansadex.server.impl.jobs;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTSearchMaintenance;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.admin.PTUpgradeManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;
import com.lansadex.server.impl.users.PTUser;

/**
 * Maintains the search status of portal objects (the search status, card status
 * and folder status tables) and the search update settings, and takes part in
 * the upgrade of the search server configuration.
 *
 * @exclude
 */
public class PTSearchMaintenance extends PTBase
                                 implements IPTSearchMaintenance
{
    protected static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Search, PTSearchMaintenance.class);
    private InternalSession             m_InternalSession;

    // The key we use to stash the originally specified search status when user chooses the upgrade options
    private static final String       SEARCH_MAINT_UPGRADE_XML_KEY = "PTSM_Clear_Status";

    // Setting IDs, their types (date or int) and their names in the DB
    private static final int[]      g_arSUAConfigSettings = {0, 1, 2, 3, 4, 5};
    /**
     * The date IDs and the integer IDs must not overlap, and together they must cover every ID in
     * g_arSUAConfigSettings. GetSUASettingType checks the integer list first, and any ID missing
     * from both lists gets type 0.
     */
    private static final int[]      g_arSUAConfigSettingsDATE = {2, 3, 4};
    private static final int[]      g_arSUAConfigSettingsINT = {0, 1, 5};
    /**
     * These names are matched to g_arSUAConfigSettings by index, so ID 3 is "next repair time".
     * Reordering either array changes which DB row an ID reads and writes.
     */
    private static final String[]   g_arSUAConfigSettingNames = {"next classid", "next objectid",
            "search update begin time", "next repair time", "last repair time", "number of days between repair"};

   /**
    * @exclude
    *
    * Initialize the object using the internal session. The session should
    * not be null.
    *
    * @param session The session information.
    */
    public PTSearchMaintenance(InternalSession session)
    {
        // Every query and every permission check in this class goes through this session.
        OpenCode.Assert(null != session);

        m_InternalSession = session;
    }

   /**
    * @exclude
    *
    * Retrieve the number of cards, folders and other searchable objects having the
    * specified search status.
    * Only administrators can retrieve the status information.
    * The card count is stored under the card class ID. Unless the status is 4 (new),
    * the folder count is stored under the folder class ID and the count for each other
    * class ID is stored under that class ID.
    *
    * @param lStatus The status code.
    * @return The property bag that holds the counts, keyed by class ID.
    */
    public IXPPropertyBag GetSearchUpdateStatus(int lStatus)
    {
        try
        {
            IXPPropertyBag spReportBag;
            int nCount;

            // Only members of group 1, found through the group hierarchy, get past this point.
            // Other users get an exception.
            if (!PTUser.IsUserInGroupHierarchical(m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1))
                ThrowException("User is not allowed to check search update status.", -2147024891);

            spReportBag = PortalObjectsFactory.CreatePropertyBag();

            //first, card status
            String strQuery = JobsPkgSQL.GetQuery("GET_CARD_STATUS_COUNT");
            IOKDBCursor spCursor = m_InternalSession.CreateCursor(strQuery);

            spCursor.SetInt(0, lStatus);
            IOKDBResultSet results = spCursor.Open(1);
            // Each count query returns exactly one row. The count is read from its N column.
            OpenCode.Assert(1 == results.GetNumRows());
            nCount = results.GetRow(0).GetInt("N");
            // Counts are keyed by the class ID written as a string. The card count goes under "18"
            // and the folder count under "17".
            spReportBag.Write(XPConvert.ToString(18), nCount);

            // For status 4 the bag holds only the card count.
            if (4 != lStatus) //folder and attributes index statuses
            {
                //next, folder status
                strQuery = JobsPkgSQL.GetQuery("GET_FOLDER_STATUS_COUNT");
                spCursor = m_InternalSession.CreateCursor(strQuery);
                spCursor.SetInt(0, lStatus);
                results = spCursor.Open(1);
                OpenCode.Assert(1 == results.GetNumRows());
                nCount = results.GetRow(0).GetInt("N");
                spReportBag.Write(XPConvert.ToString(17), nCount);

                //attributes indexes
                strQuery = JobsPkgSQL.GetQuery("GET_SEARCH_STATUS_COUNT");
                spCursor = m_InternalSession.CreateCursor(strQuery);
                spCursor.SetInt(0, lStatus);
                results = spCursor.Open(-1/* allow all cursor movements*/);

                for (int i = 0; i < results.GetNumRows(); i++)
                {
                    IOKDBRow row = results.GetRow(i);
                    // One row comes back for each class ID that has objects in this status. Its
                    // count is written under that class ID.
                    String strClassName = XPConvert.ToString(row.GetInt("CLASSID"));
                    nCount = row.GetInt("N");
                    spReportBag.Write(strClassName, nCount);
                }
            }

            return spReportBag;
        }
        catch(Exception __exc)
        {
            // Every public method follows this pattern: it builds a message naming the method and
            // its arguments, logs it as a warning, and rethrows it wrapped in an XPException.
            String __e = Global.DescribeFuncForError(__exc, new Object[]{
                                                            "PTSearchMaintenance.GetSearchUpdateStatus", "lStatus", new Integer(lStatus)});

            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////
    //  Settings ops.
    //////////////////////////////////////////////////////////////////////////////////////

   /**
    * Retrieve the specified setting.
    *
    * @param oSettingID The setting ID. This is either the setting's numeric ID or
    * a string that specifies the setting's name in the DB, such as "next classid".
    * @return The setting value.
    */
    public Object GetSettingAsObject(Object oSettingID)
    {
        try
        {
            String strQuery;
            IOKDBCursor spCursor;
            String strSQL;
            IOKDBRow spRow;

            // A setting ID that is neither a String nor an Integer, including null, leaves the
            // name empty and is rejected below as invalid.
            String strSettingName = "";
            if (oSettingID instanceof String)
                strSettingName = GetSUASettingName((String) oSettingID);  //setting id is string (name)
            else if (oSettingID instanceof java.lang.Integer)
                strSettingName = GetSUASettingName(XPConvert.ToInteger(oSettingID)); // setting id is int

            if (0 == strSettingName.length())
                throw ThrowException("Invalid oSettingID " + XPConvert.ToString(oSettingID), -2147024809);

            // figure out which column to read
            int lType = GetSUASettingType(strSettingName);

            strQuery = JobsPkgSQL.GetQuery("GET_SETTINGS_AS_OBJECT");

            if (7 == lType)
            {
                // The column name substituted into the query must be the same column read below. A
                // date setting reads VALUE_TIME and every other setting reads VALUE_INT.
                strSQL = Global.ReplaceTokens(strQuery, "VALUE_TIME");
                spCursor = m_InternalSession.CreateCursor(strSQL);
            }
            else
            {
                strSQL = Global.ReplaceTokens(strQuery, "VALUE_INT");
                spCursor = m_InternalSession.CreateCursor(strSQL);
            }

            spCursor.SetString(0, strSettingName);

            IOKDBResultSet results = spCursor.Open(1);
            // The setting must exist as exactly one row in the settings table.
            OpenCode.Assert(1 == results.GetNumRows());

            spRow = results.GetRow(0);
            Object vValue = null;
            if (7 == lType)
                vValue = spRow.GetDate("VALUE_TIME");
            else
                vValue = new Integer(spRow.GetInt("VALUE_INT"));

            return vValue;
        }
        catch(Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{
                                                            "PTSearchMaintenance.GetSettingAsObject", "oSettingID", oSettingID});

            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

   /**
    * Retrieve the specified setting as a int.
    *
    * @param strSettingName The setting name.
    * @return The setting value.
    */
    public int GetSettingAsInt(String strSettingName)
    {
        try
        {
            return Global.GetAPIMethodValueAsInt(GetSettingAsObject(strSettingName));
        }
        catch(Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{
                                                            "PTSearchMaintenance.GetSettingAsInt", "strSettingName", strSettingName});

            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

   /**
    * Retrieve the specified setting as a int.
    *
    * @param nSettingID The setting ID.
    * @return The setting value.
    */
    public int GetSettingAsInt(int nSettingID)
    {
        try
        {
            return Global.GetAPIMethodValueAsInt(GetSettingAsObject(new Integer(nSettingID)));
        }
        catch(Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{
                                                            "PTSearchMaintenance.GetSettingAsInt", "nSettingID", new Integer(nSettingID)});

            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

   /**
    * Retrieve the specified setting as a XPDateTime.
    *
    * @param strSettindName The setting name.
    * @return The setting value.
    */
    public XPDateTime GetSettingAsXPDateTime(String strSettindName)
    {
        try
        {
            return Global.GetAPIMethodValueAsXPDateTime(GetSettingAsObject(strSettindName));
        }
        catch(Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{
                                                            "PTSearchMaintenance.GetSettingAsXPDateTime", "strSettindName", strSettindName});

            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

   /**
    * Retrieve the specified setting as a XPDateTime.
    *
    * @param nSettingID The setting ID.
    * @return The setting value.
    */
    public XPDateTime GetSettingAsXPDateTime(int nSettingID)
    {
        try
        {
            return Global.GetAPIMethodValueAsXPDateTime(GetSettingAsObject(new Integer(nSettingID)));
        }
        catch(Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{
                                                            "PTSearchMaintenance.GetSettingAsXPDateTime", "nSettingID", new Integer(nSettingID)});

            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

   /**
    * Set a date or integer value against the setting.
    * Only administrators can set settings.
    *
    * @param oSettingID The setting ID.
    * @param oValue The new setting value.
    */
    public void SetSetting(Object oSettingID, Object oValue)
    {
        try
        {
            IOKDBCommand spCommand;
            String strQuery;
            String strSQL;
            String strSettingName;

            //check user is system administrator
            if (!PTUser.IsUserInGroupHierarchical(m_InternalSession, m_InternalSession.GetSessionInfo().GetCurrentUserID(), 1))
                throw ThrowException("Error in PTSearchMaintenance.SetSetting. You must be a member of the Administrators group to set settings.", -2147024891);

            strSettingName = "";
            if (oSettingID instanceof String)
                strSettingName = GetSUASettingName((String) oSettingID);  //setting id is string (name)
            else if (oSettingID instanceof Integer)
                strSettingName = GetSUASettingName(XPConvert.ToInteger(oSettingID)); // setting id is int

            if (0 == strSettingName.length())
                throw ThrowException("Invalid oSettingID " + XPConvert.ToString(oSettingID), -2147024809);

            // figure out which column to write
            int lType = GetSUASettingType(strSettingName);

            strQuery = JobsPkgSQL.GetQuery("SET_SETTING");

            if (7 == lType)
            {
                strSQL = Global.ReplaceTokens(strQuery, "VALUE_TIME");
                spCommand = m_InternalSession.CreateCommand(strSQL);
            }
            else
            {
                strSQL = Global.ReplaceTokens(strQuery, "VALUE_INT");
                spCommand = m_InternalSession.CreateCommand(strSQL);
            }

            // set the value parameter
            if (7 == lType)
                spCommand.SetDate(0, (XPDateTime) oValue);
            else
                spCommand.SetInt(0, XPConvert.ToInteger(oValue));

            // set the ID parameter
            spCommand.SetString(1, strSettingName);
            spCommand.Execute();
            return;
        }
        catch(Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{
                                                            "PTSearchMaintenance.SetSetting", "oSettingID", oSettingID, "oValue", oValue});

            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

   /**
    * Set a XPDateTime value against the  setting.
    *
    * @param strSettingName The setting name.
    * @param dateValue The new setting value.
    */
    public void SetSetting(String strSettingName, XPDateTime dateValue)
    {
        try
        {
            // The casts make this call resolve to SetSetting(Object, Object). Without them the
            // arguments would match this very overload and the method would call itself without
            // end.
            SetSetting((Object) strSettingName, (Object) dateValue);
            return;
        }
        catch(Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{
                                                            "PTSearchMaintenance.SetSetting", "strSettingName", strSettingName, "dateValue", dateValue});

            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

   /**
    * Set a int value against the  setting.
    *
    * @param strSettingName The setting name.
    * @param nValue The new setting value.
    */
    public void SetSetting(String strSettingName, int nValue)
    {
        try
        {
            // Wrapping the value in an Integer makes this resolve to SetSetting(Object, Object),
            // which is reached without unboxing. It does not come back to SetSetting(String, int).
            SetSetting(strSettingName, new Integer(nValue));
            return;
        }
        catch(Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{
                                                            "PTSearchMaintenance.SetSetting", "strSettingName", strSettingName, "nValue", new Integer(nValue)});

            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

   /**
    * Set a XPDateTime value against the  setting.
    *
    * @param nSettingID The setting ID.
    * @param dateValue The new setting value.
    */
    public void SetSetting(int nSettingID, XPDateTime dateValue)
    {
        try
        {
            Object objSettingID = new Integer(nSettingID);

            // objSettingID is declared as Object, so the only overload that fits is
            // SetSetting(Object, Object).
            SetSetting(objSettingID, dateValue);
            return;
        }
        catch(Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{
                                                            "PTSearchMaintenance.SetSetting", "nSettingID", new Integer(nSettingID), "dateValue", dateValue});

            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

   /**
    * Set a int value against the  setting.
    *
    * @param nSettingID The setting ID.
    * @param nValue The new setting value.
    */
    public void SetSetting(int nSettingID, int nValue)
    {
        try
        {
            Object objSettingID = new Integer(nSettingID);

            // Both arguments are Objects here, so this goes to SetSetting(Object, Object) and not
            // back to this method.
            SetSetting(objSettingID, new Integer(nValue));
            return;
        }
        catch(Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{
                                                            "PTSearchMaintenance.SetSetting", "nSettingID", new Integer(nSettingID), "nValue", new Integer(nValue)});

            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }


    // Marks the object dirty (status 1) in the search status table, or in the card or
    // folder status table for cards (18) and folders (17).
    public static void DirtySearchStatus(InternalSession spIS, int nClassID, int nObjectID)
    {
        // translate the classes that instead set card status or folder status
        if(18 == nClassID || 17 == nClassID)
        {
            String strStatusTable = "";

            if (18 == nClassID)
                strStatusTable = "PTCardStatus";
            else if (17 == nClassID)
                strStatusTable = "PTFolderStatus";

            // don't touch card if it's already in new (4) status
            if(18 == nClassID)
            {
                // Cards in status 4 (new) are left alone. Folders are set dirty whatever their
                // current status.
                int nStatus = GetSearchStatus(spIS, nClassID, nObjectID);
                if (4 == nStatus)
                    return;
            }

            String strQuery = JobsPkgSQL.GetQuery("DIRTY_CARD_OR_FOLDER_STATUS");
            // The status table name is substituted into the query text, so one query serves both
            // the card table and the folder table.
            String strSQL = Global.ReplaceTokens(strQuery, strStatusTable);
            IOKDBCommand spCommand = spIS.CreateCommand(strSQL);
            spCommand.SetInt(0, nObjectID);
            int nAffectedRows = spCommand.Execute();
            // A zero row count means no status row was changed, and nothing is logged.
            // DirtySearchStatus has no catch block, so database errors reach the caller unwrapped.
            if(0 == nAffectedRows)
                return;

            logger.Info("PTSearchMaintenance::DirtySearchStatus: set status = 1 for object {0} class {1}", nObjectID, nClassID);
        }
        else
        {
            String strQuery = JobsPkgSQL.GetQuery("DIRTY_SEARCH_STATUS");
            IOKDBCommand spCommand = spIS.CreateCommand(strQuery);

            spCommand.SetInt(0, nObjectID);
            // In DIRTY_SEARCH_STATUS the object ID is parameter 0 and the class ID is parameter 1.
            spCommand.SetInt(1, nClassID);
            int nAffectedRows = spCommand.Execute();
            if(0 == nAffectedRows)
                return;

            logger.Info("PTSearchMaintenance::DirtySearchStatus: set status = 1 for object {0} class {1}", nObjectID, nClassID);
        }
    }


    public static int GetSearchStatus(InternalSession spIS, int nClassID, int nObjectID)
    {
        try
        {
            int nStatus = -1;

            // translate the classes that instead use card status or folder status
            if(18 == nClassID || 17 == nClassID)
            {
                String strStatusTable = "";

                if (18 == nClassID)
                    strStatusTable = "PTCardStatus";
                else if (17 == nClassID)
                    strStatusTable = "PTFolderStatus";

                String strQuery = JobsPkgSQL.GetQuery("GET_CARD_OR_FOLDER_STATUS");
                String strSQL = Global.ReplaceTokens(strQuery, strStatusTable);
                IOKDBCursor spCursor = spIS.CreateCursor(strSQL);
                spCursor.SetInt(0, nObjectID);
                IOKDBResultSet results = spCursor.Open(1);
                // Classes 18 and 17 read their status from the card and folder tables. Every other
                // class reads from the search status table, keyed by both object ID and class ID.
                nStatus = results.GetRow(0).GetInt("status");
            }
            else
            {
                String strQuery = JobsPkgSQL.GetQuery("GET_SEARCH_STATUS");
                IOKDBCursor spCursor = spIS.CreateCursor(strQuery);

                spCursor.SetInt(0, nObjectID);
                // The parameter order matches GET_SEARCH_STATUS: object ID first, then class ID.
                spCursor.SetInt(1, nClassID);
                IOKDBResultSet results = spCursor.Open(1);
                nStatus = results.GetRow(0).GetInt("status");
            }

            return nStatus;
        }
        catch(Exception __exc)
        {
            String __e = Global.DescribeFuncForError(__exc, new Object[]{
                                                            "PTSearchMaintenance.GetSearchStatus", "spIS", spIS, "nClassID", new Integer(nClassID), "nObjectID", new Integer(nObjectID)});

            logger.Warn(__exc, __e);
            throw XPException.GetInstance(__e, __exc);
        }
    }

    /**
     * Returns an empty string for an unknown ID, which the callers reject as an invalid setting
     * ID.
     */
    private String GetSUASettingName(int nSettingID)
    {
        int i;
        for (i = 0; i < g_arSUAConfigSettings.length; i++)
        {
            if (nSettingID == g_arSUAConfigSettings[i])
                return g_arSUAConfigSettingNames[i];
        }

        return "";
    }

    private String GetSUASettingName(String strSettingName)
    {
        String strSettingNameMatch = "";

        for (int i = 0; i < g_arSUAConfigSettingNames.length; i++)
        {
            // The match ignores case. The first matching entry is returned with its stored
            // spelling, or an empty string if none matches.
            if (0 == XPStringUtility.CompareIgnoreCase(strSettingName, g_arSUAConfigSettingNames[i]))
            {
                strSettingNameMatch = g_arSUAConfigSettingNames[i];
                break;
            }
        }

        return strSettingNameMatch;
    }

    private int GetSUASettingID(String strSettingName)
    {
        // The loop has no break, so the last match would win. The names are distinct, so at most
        // one entry matches. An unknown name keeps -1, which is in neither type list, so its type
        // is 0.
        int nSettingID = -1;
        int i;
        for (i = 0; i < g_arSUAConfigSettingNames.length; i++)
        {
            if (0 == XPStringUtility.CompareIgnoreCase(strSettingName, g_arSUAConfigSettingNames[i]))
                nSettingID = g_arSUAConfigSettings[i];
        }

        return nSettingID;
    }

    // Returns 3 for integer settings, 7 for date settings, 0 if unknown
    private int GetSUASettingType(String strSettingName)
    {
        int nSettingID;
        int i;
        nSettingID = GetSUASettingID(strSettingName);

        // 3 means an integer setting, read from and written to VALUE_INT. 7 means a date setting,
        // read from and written to VALUE_TIME.
        for (i = 0; i < g_arSUAConfigSettingsINT.length; i++)
        {
            if (nSettingID == g_arSUAConfigSettingsINT[i])
                return 3;
        }

        for (i = 0; i < g_arSUAConfigSettingsDATE.length; i++)
        {
            if (nSettingID == g_arSUAConfigSettingsDATE[i])
                return 7;
        }

        return 0;  //unknown
    }

   /**
    * @exclude
    */
    public static XPArrayList RemoveSystemObjects(XPArrayList arAllObjectIDs)
    {
        XPArrayList arUserObjectIDs = new XPArrayList();
        int n = arAllObjectIDs.GetSize();

        for (int i = 0; i < n; i++)
        {
            int val = XPConvert.ToInteger(arAllObjectIDs.GetElement(i));
            // Only IDs from 100 through 2147483632 are kept, in their original order. For example,
            // 99 and 2147483647 are dropped, and 100 is kept.
            if (val >= 100 && val <= 2147483632)
                arUserObjectIDs.Add(new Integer(val));
        }

        return arUserObjectIDs;
    }

   /**
    * @exclude
    */
    public static XPArrayList GetNonSystemObjectIDs(int[] pvsaObjectIDs)
    {
        XPArrayList arObjectIDs = new XPArrayList();
        for (int i = 0; i < pvsaObjectIDs.length; i++)
            arObjectIDs.Add(new Integer(pvsaObjectIDs[i]));

        return RemoveSystemObjects(arObjectIDs);
    }

   /**
    *@exclude
    * Get page of object ids that caller can do its processing on
    * */
    public static XPArrayList GetObjectIDsBatch(XPArrayList arObjectIDs, int lStartIndex, int lBatchSize)
    {
        XPArrayList arObjectIDsThisBatch = new XPArrayList();

        // The loop runs lBatchSize times but skips positions past the end. With 10 IDs, a start of
        // 8 and a batch size of 5, the batch holds the elements at 8 and 9. A start at or beyond
        // the size gives an empty batch.
        for (int i = 0; i < lBatchSize; i++)
        {
            if (i + lStartIndex < arObjectIDs.GetSize())
                (arObjectIDsThisBatch).Add(arObjectIDs.GetElement(i + lStartIndex));
        }

        return arObjectIDsThisBatch;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////
    // Searchable classes
    //////////////////////////////////////////////////////////////////////////////////////////////////
    // The searchable classes need these bits of info:
    // 1. Table name
    // 2. ObjectID column name
    // 3. ClassID
    // 4. Status table name
    // 5. Whether status table contains the ClassID as a key
    //
    public static final class SearchableClass
    {
        public String strTableName;
        public String strObjectIDColName;
        public int    nClassID;

        public String strStatusTable;
        public boolean  bStatusTableHasClassIDCol;

        /**
         * The flag records whether the status table has a class ID column. The folder and card
         * tables do not.
         */
        public SearchableClass(String _strTableName, String _strObjectIDColName, int _nClassID, String _strStatusTable, boolean _bStatusTableHasClassIDCol)
        {
            strTableName = _strTableName;
            strObjectIDColName = _strObjectIDColName;
            nClassID = _nClassID;
            strStatusTable = _strStatusTable;
            bStatusTableHasClassIDCol = _bStatusTableHasClassIDCol;
        }
    }

    // These things are for upgrade
    public static SearchableClass[] searchableClasses = new SearchableClass[] {
            new SearchableClass("PTUSERS",              "OBJECTID", 1, "PTSEARCHSTATUS", true),
            new SearchableClass("PTUSERGROUPS",         "OBJECTID", 2, "PTSEARCHSTATUS", true),
            new SearchableClass("PTAUTHSOURCES",        "OBJECTID", 3, "PTSEARCHSTATUS", true),
            new SearchableClass("PTPROFILESOURCES",     "OBJECTID", 7, "PTSEARCHSTATUS", true),
            new SearchableClass("PTFOLDERS",            "OBJECTID", 17, "PTFOLDERSTATUS", false),
            new SearchableClass("PTADMINFOLDERS",       "FOLDERID", 20, "PTSEARCHSTATUS", true),
            new SearchableClass("PTFILTERS",            "OBJECTID", 32, "PTSEARCHSTATUS", true),
            new SearchableClass("PTSAVEDSEARCHES",      "OBJECTID", 33, "PTSEARCHSTATUS", true),
            new SearchableClass("PTDATASOURCES",        "OBJECTID", 35, "PTSEARCHSTATUS", true),
            new SearchableClass("PTPROPERTIES",         "OBJECTID", 36, "PTSEARCHSTATUS", true),
            new SearchableClass("PTDOCUMENTTYPES",      "OBJECTID", 37, "PTSEARCHSTATUS", true),
            new SearchableClass("PTCRAWLERS",           "OBJECTID", 38, "PTSEARCHSTATUS", true),
            new SearchableClass("PTGADGETS",            "OBJECTID", 43, "PTSEARCHSTATUS", true),
            new SearchableClass("PTINVITATIONS",        "OBJECTID", 44, "PTSEARCHSTATUS", true),
            new SearchableClass("PTFEDPORTALS",         "OBJECTID", 46, "PTSEARCHSTATUS", true),
            new SearchableClass("PTWEBSERVICES",        "OBJECTID", 47, "PTSEARCHSTATUS", true),
            new SearchableClass("PTGCSERVERS",          "OBJECTID", 48, "PTSEARCHSTATUS", true),
            new SearchableClass("PTCOMMTEMPLATES",      "OBJECTID", 54, "PTSEARCHSTATUS", true),
            new SearchableClass("PTGADGETBUNDLES",      "OBJECTID", 55, "PTSEARCHSTATUS", true),
            new SearchableClass("PTPAGETEMPLATES",      "OBJECTID", 56, "PTSEARCHSTATUS", true),
            new SearchableClass("PTEXTOPERATIONS",      "OBJECTID", 58, "PTSEARCHSTATUS", true),
            new SearchableClass("PTGADGETS",    "OBJECTID", 61, "PTSEARCHSTATUS", true),
            new SearchableClass("PTJOBS",     "OBJECTID", 256, "PTSEARCHSTATUS", true),
            new SearchableClass("PTCOMMUNITIES","OBJECTID", 512, "PTSEARCHSTATUS", true),
            new SearchableClass("PTPAGES",      "OBJECTID", 514, "PTSEARCHSTATUS", true),
            new SearchableClass("PTCARDS",              "OBJECTID", 18, "PTCARDSTATUS", false)};

   /**
    * A server config setting that the upgrade asks the user for, with the key used to
    * store the value among the upgrade parameters and the prompt shown to the user.
    */
    public static final class ServerConfigSearchSetting
    {
        public int m_iSettingID;    // This is our system's setting ID
        public String m_sKey;       // This is the key we use to store the value in the upgrade parameters
        public String m_sPrompt;    // This is what we show to the user to prompt them for a value

        public ServerConfigSearchSetting( int iSettingID, String sKey, String sPrompt )
        {
            m_iSettingID = iSettingID;
            m_sKey = sKey;
            m_sPrompt = sPrompt;
        }

        // Looks up and caches the name used to query the in-database Server Configuration Settings table
        public synchronized void CacheSettingName()
        {
            // Each entry caches its own name once. The method is synchronized so concurrent
            // callers do not both scan the mapping. If no mapping entry has this setting ID, the
            // name stays null and the scan runs again on every call.
            if (null != m_sSettingNameInDB)
                return;

            // Loop through, finding the setting that we want, and cache its name in the database
            for (int iSettingIndex=0; iSettingIndex < PTUpgradeManager.ServerConfigMapping.length; iSettingIndex++)
            {
                PTUpgradeManager.ServerConfigInfo infoSetting = PTUpgradeManager.ServerConfigMapping[iSettingIndex];
                if (infoSetting.lSettingID == m_iSettingID)
                {
                    m_sSettingNameInDB = infoSetting.pchSettingName;
                    return;
                }
            }
        }
        /**
         * The name stays null until CacheSettingName has run. QueryParametersRequiredForUpgrade
         * calls it before using the name, and PerformUpgrade writes by setting ID instead.
         */
        public String m_sSettingNameInDB = null;    // Computed once by CacheSettingName, then
    }                                               // hung here for all other operations to use

    /**
     * The query and indexing entries share setting IDs 79 and 80. PerformUpgrade therefore writes
     * each of those IDs twice, and the indexing value, being later in the array, is the one left
     * in place.
     */
    public static ServerConfigSearchSetting[] arrServerConfigSearchSettings = new ServerConfigSearchSetting[]
    {
        new ServerConfigSearchSetting( 79,      "PT_SEARCH_QUERY_HOST_NAME",        "Name of the machine hosting your Lansadex Search Query Server"),
        new ServerConfigSearchSetting( 80,      "PT_SEARCH_QUERY_PORT_NUMBER",      "The port number on which your Lansadex Search Query Server is running"),
        new ServerConfigSearchSetting( 79,      "PT_SEARCH_INDEXING_HOST_NAME",     "Name of the machine hosting your Lansadex Search Indexing Server"),
        new ServerConfigSearchSetting( 80,      "PT_SEARCH_INDEXING_PORT_NUMBER",   "The port number on which your Lansadex Search Indexing Server is running"),
    };


   /**
    * Called during the upgrade process. We use this opportunity to ask for values for the search settings that
    * we use, and whether to clear the search status.
    *
    * @param um The upgrade manager. We store our information inside of the um
    */
    public static void QueryParametersRequiredForUpgrade(PTUpgradeManager um)
    {
        // First, we need to get the current values for all of these settings
        for (int iSettingIndex=0; iSettingIndex < arrServerConfigSearchSettings.length; iSettingIndex++)
        {
            ServerConfigSearchSetting infoSetting             = arrServerConfigSearchSettings[iSettingIndex];
            infoSetting.CacheSettingName();

            String sCurrentValue = "";
            // A missing row leaves the current value empty, and the empty value is what gets
            // offered as the default.
            IOKDBCursor cursor = um.GetInternalSession().CreateCursor(JobsPkgSQL.GetQuery("UPGRADE_SELECT_SERVERCONFIG_VALUE") );
            cursor.SetString(0, infoSetting.m_sSettingNameInDB );
            IOKDBResultSet rs = cursor.Open(-1);
            if (!rs.IsEmpty())
            {
                IOKDBRow row = rs.GetRow(0);
                // Only the first column of the first row is used.
                sCurrentValue = row.GetString(0);
            }

            um.AddToParametersRequiredForUpgrade( infoSetting.m_sKey, infoSetting.m_sPrompt, 0, sCurrentValue );
        }

        // Then give the user the option to clobber all search status
        um.AddToParametersRequiredForUpgrade( SEARCH_MAINT_UPGRADE_XML_KEY,
            "Do you want clear the status of any currently indexed items (Y or N):", 0, "Y" );
    }


    public static void PerformUpgrade(PTUpgradeManager um)
    {
        // First, we need to set values for all of these settings
        for (int iSettingIndex=0; iSettingIndex < arrServerConfigSearchSettings.length; iSettingIndex++)
        {
            ServerConfigSearchSetting infoSetting = arrServerConfigSearchSettings[iSettingIndex];

            String sValue = um.RetrieveParameterRequiredForUpgrade( infoSetting.m_sKey );

            // The value is written by setting ID, not by the cached setting name.
            um.PerformSQLCommand( JobsPkgSQL.GetQuery("UPGRADE_UPDATE_SERVERCONFIG_VALUE"), sValue, infoSetting.m_iSettingID );
        }

        // Second, we go ahead and clean all search status
        // Check if the user wants us to actually clean:
        String sDoThis = um.RetrieveParameterRequiredForUpgrade( SEARCH_MAINT_UPGRADE_XML_KEY );

        // Only an answer equal to "N", ignoring case, skips the clearing. Any other answer,
        // including "Y", an empty string or "no", clears every status table.
        if ( 0 == XPStringUtility.CompareIgnoreCase( sDoThis, "N" ) )
        {
            // User told us do NOT clean
            logger.Info("Skipping the clearing of search status during upgrade");
            return;
        }

        logger.Info("Clearing all search status tables");


        // 1. Make a hashtable to help us remember which status tables we've seen. The values are not used,
        // we just need quick containment queries on it
        XPHashtable mapSeenItems = new XPHashtable();

        // 2. Process each of our classes to delete them from the table they appear in
        int lNumSearchableClasses = searchableClasses.length;
        for (int i=0; i<lNumSearchableClasses; i++)
        {
            SearchableClass pSearchInfo = searchableClasses[i];

            String sGarbage = "";       // Placeholder value stored in the hashtable

            // Check whether we've seen this item before
            if ( !mapSeenItems.ContainsKey( pSearchInfo.strStatusTable ) )
            {
                // We need to clear it, remember this one
                logger.Info( "Clearing search status information from table " + pSearchInfo.strStatusTable );
                // A DELETE with no WHERE clause removes every row of the status table, for all
                // classes that share it.
                String sCleanStatus = "DELETE FROM " + pSearchInfo.strStatusTable;
                um.PerformSQLCommand( sCleanStatus );
                // The table is recorded only after its DELETE succeeds. A failing DELETE throws
                // out of the loop before this point.
                mapSeenItems.PutElement( pSearchInfo.strStatusTable, sGarbage );
            }
        }
    }
}
