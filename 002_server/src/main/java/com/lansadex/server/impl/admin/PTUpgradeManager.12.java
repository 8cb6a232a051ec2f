package com.lansadex.server.impl.admin;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPFormat;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.exceptions.OKSQLDupKeyException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTUpgradeManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTUpgradeManager extends PTBase implements IPTUpgradeManager
{

    private final static OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin, PTUpgradeManager.class);

    private XPHashtable m_mapCatToAdminFolder = new XPHashtable();
    private XPHashtable m_mapClassToAdminFolder = new XPHashtable();

    private void AddGroupsInGroups()
    {
        // Both statements get the current date string as their only substitution.
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_ADD_GROUPS_IN_GROUPS", Global.Arr(GetDateNowString())));
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_ADD_USER_GROUPS_IN_GROUPS", Global.Arr(GetDateNowString())));
    }

    private void UpgradeUserLinks()
    {
        logger.Info("Copying data from the PTGroupMembership table to the PTUserLinks table");
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_SETUP_USERLINKS", Global.Arr(GetDateNowString())));
    }

    private void FixupPageTemplates()
    {
        logger.Info("Copying data from the page template columns to the display page columns in the page templates table");
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_FIXUP_PAGE_TEMPLATES"));
    }

    private void FixupPortletTemplates()
    {
        logger.Info("Updating the name of Portlet Templates to avoid naming conflicts");
        // The new name is passed first, the old name last.
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_RENAME_PORTLET_TEMPLATES"), "Community Links Portlet Template",
                5, "Community Links Portlet");
    }

    // sets the gadget preference space of object 4 of class 47 when it is empty
    private void FixupPortalSerchPortletWebService()
    {
        final String PROVIDERINFO_PROPBAG_NAME = "PROVIDERINFO";
        final String GADGET_PREFS_SPACE_PROPBAG_ENTRY_NAME = "PTC_I_GADGET_PREFS_SPACE";
        final String GADGET_PREFS_SPACE_PROPBAG_ENTRY_VALUE = "SearchSettings";
        IXPPropertyBag pbag = LoadObjectProperties(47, 4);
        IXPPropertyBag subbag = pbag.ReadAsIXPPropertyBag(PROVIDERINFO_PROPBAG_NAME);
        String sVal = subbag.ReadAsString(GADGET_PREFS_SPACE_PROPBAG_ENTRY_NAME);
        // A value that is already set is kept, so running this again changes nothing.
        if (0 == sVal.length())
        {
            subbag.Write(GADGET_PREFS_SPACE_PROPBAG_ENTRY_NAME, GADGET_PREFS_SPACE_PROPBAG_ENTRY_VALUE);
            StoreObjectProperties(47, 4, pbag);
        }
    }

    private void UpgradeTimezonePrefs()
    {
        logger.Info("Renaming the intTimeZone preference to strTimeZone");
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_RENAME_TIMEZONE_PREF"), "strTimeZone", "intTimeZone");
        logger.Info("Renaming the strTZTimeZone preference to strTimeZone");
        // Both old preference names are renamed to strTimeZone. The parameters are the new name
        // first, then the old one.
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_RENAME_TIMEZONE_PREF"), "strTimeZone", "strTZTimeZone");
    }

    private void DeleteASPGPGadgetsPart1()
    {
        String sASPGPPtID = "{964FF751-D588-11D2-BF17-00104B937CE8}";
        String sIGPPtID = "{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}";

        logger.Info("Deleting Object Properties for Intrinsic (ASPGP or IGP) Gadgets");
        // 43 is the class ID paired with PTGADGETSECURITY in SecurityMappings.
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_ASPGP_IGP_DELETE_OBJ_PROPS"), Global.Arr(43, sASPGPPtID, sIGPPtID));
        logger.Info("Deleting security info for Intrinsic (ASPGP or IGP) Gadgets");
        // Properties and security are removed first, then the gadget rows, and last the provider
        // registration those gadgets belong to.
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_ASPGP_IGP_DELETE_SECURITY"), sASPGPPtID, sIGPPtID);
        logger.Info("Deleting Gadget table information for Intrinsic (ASPGP or IGP) Gadgets");
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_ASPGP_IGP_DELETE_OBJ"), sASPGPPtID, sIGPPtID);
        logger.Info("Deleting Gadget Provider information for Intrinsic (ASPGP or IGP) Gadgets");
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_ASPGP_IGP_DELETE_REG"), sASPGPPtID, sIGPPtID);


        logger.Info("Deleting security info for Excel Gadget Manager Gadgets");
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_ASPGP_DELETE_EXCEL_SECURITY"));
        logger.Info("Deleting community info for Excel Gadget Manager Gadgets");
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_ASPGP_DELETE_EXCEL_COMM"));
        logger.Info("Deleting community pref info for Excel Gadget Manager Gadgets");
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_ASPGP_DELETE_EXCEL_COMMPREFS"));
        logger.Info("Deleting mypage info for Excel Gadget Manager Gadgets");
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_ASPGP_DELETE_EXCEL_MYPAGE"));
        logger.Info("Deleting mypage pref info for Excel Gadget Manager Gadgets");
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_ASPGP_DELETE_EXCEL_MYPAGE_PREFS"));
    }

    private void CleanDefunctJobOperations()
    {
        logger.Info("Deleting operations that belong to defunct classes");
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_CLEAN_DEFUNCT_JOB_OPS"));
    }

    // convert old 4.5 security levels to new 5.0 ones, per secured table:
    // every 4.5 read (1), write (3) and approve (7) level is replaced by the
    // table's 5.0 value, and then the sign of the access levels is reversed
    public static class strSecurityMapping
    {
        public String pchTableName;
        public int l50ValueFor45None;
        public int l50ValueFor45Read;
        public int l50ValueFor45Write;
        public int l50ValueFor45Approve;
        public int lClassID;

        public strSecurityMapping(String pchTableNameArg,
                                  int l50ValueFor45NoneArg,
                                  int l50ValueFor45ReadArg,
                                  int l50ValueFor45WriteArg,
                                  int l50ValueFor45ApproveArg,
                                  int lClassIDArg)
        {
            pchTableName = pchTableNameArg;
            l50ValueFor45None = l50ValueFor45NoneArg;
            l50ValueFor45Read = l50ValueFor45ReadArg;
            l50ValueFor45Write = l50ValueFor45WriteArg;
            l50ValueFor45Approve = l50ValueFor45ApproveArg;
            lClassID = lClassIDArg;
        }
    }

    /**
     * Each row is table, then the 5.0 values for 4.5 none, read, write and approve, then class ID.
     * PTFOLDERSECURITY differs from the others: write maps to 7, not 15.
     */
    public static final strSecurityMapping[] SecurityMappings = {
            new strSecurityMapping("PTOBJECTSECURITY", 0, 3, 15, 15, -1),
            new strSecurityMapping("PTCOMMSECURITY", 0, 3, 15, 15, 512),
            new strSecurityMapping("PTGADGETSECURITY", 0, 3, 15, 15, 43),
            new strSecurityMapping("PTCARDSECURITY", 0, 3, 15, 15, 18),
            new strSecurityMapping("PTPUBSECURITY", 0, 3, 15, 15, 33),
            new strSecurityMapping("PTFOLDERSECURITY", 0, 3, 7, 15, 17)};

    // set the default security mapping to be the Object Security mapping
    public static final int DEFAULT_SECURITY_MAPPING_INDEX = 0;

    public void PromoteSecurity()
    {
        int lNumSecuredTables = SecurityMappings.length;
        // for each secured Lansadex table, we want to change its Access Level
        // column from its old-style 4.5 value to a new-style 5.0 value
        for (int lIndex = 0; lIndex < lNumSecuredTables; lIndex++)
        {
            strSecurityMapping pSecuredMapping = SecurityMappings[lIndex];
            logger.Info(Global.ReplaceTokens("Updating object security in table {0}", pSecuredMapping.pchTableName));
            String sSQL = AdminPkgSQL.GetQuery("UPGRADE_UPDATE_ACCESS_LEVEL_45_TO_50", Global.Arr(pSecuredMapping.pchTableName));
            // These three updates run one after another on the same table. Read (1) becomes 3
            // here, and 3 is also the 4.5 write level that the next call matches. Keep these
            // calls, and the sign reversal after them, in this order.
            PerformSQLCommand(sSQL, pSecuredMapping.l50ValueFor45Read, 1);
            PerformSQLCommand(sSQL, pSecuredMapping.l50ValueFor45Write, 3);
            PerformSQLCommand(sSQL, pSecuredMapping.l50ValueFor45Approve, 7);
            // now, reverse the sign of the access levels
            PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_UPDATE_ACCESS_LEVEL_REVERSE_SIGN", Global.Arr(pSecuredMapping.pchTableName)));
        }
    }

    // routine to upgrade a 4.5 security mask to a 5.0 security mask
    public static int Convert45SecurityTo50(int l45SecurityLevel, int lClassID)
    {
        int lNumSecuredTables = SecurityMappings.length;
        int lIndexOfDesiredMapping = DEFAULT_SECURITY_MAPPING_INDEX;
        for (int lIndex = 0; lIndex < lNumSecuredTables; lIndex++)
        {
            strSecurityMapping pThisSecuredMapping = SecurityMappings[lIndex];
            if (lClassID == pThisSecuredMapping.lClassID)
            {
                lIndexOfDesiredMapping = lIndex;
                break;
            }
        }
        // An unknown class ID falls back to the first entry, PTOBJECTSECURITY. For example, level
        // 3 becomes 7 for class 17 and 15 for class 43. Level 0 becomes 0 for every class.
        strSecurityMapping pSecuredMapping = SecurityMappings[lIndexOfDesiredMapping];
        switch (l45SecurityLevel)
        {
            case 0:
                return pSecuredMapping.l50ValueFor45None;
            case 1:
                return pSecuredMapping.l50ValueFor45Read;
            case 3:
                return pSecuredMapping.l50ValueFor45Write;
            case 7:
                return pSecuredMapping.l50ValueFor45Approve;
            // Only the 4.5 levels 0, 1, 3 and 7 are accepted. Any other level, for example 2,
            // throws.
            default:
                throw ThrowExceptionStatic(
                        XPFormat.Format(
                                "Error in CPTUpgradeManager::Convert45SecurityTo50: unknown 4.5 access level of {0}", Global.Arr(l45SecurityLevel)), -2147024809);
        }
    }

    public int GetAdminFolderID(int lClassID, String sCategoryName)
    {
        // An empty map is taken to mean the folders were never set up, so this throws. A filled
        // map without the key returns -1.
        if (0 == m_mapCatToAdminFolder.GetSize())
        {
            throw ThrowException("Error in CPTUpgradeManager::GetAdminFolderID- unable to perform mapping because SetupAdminFolders has not been called, or failed", -2147467259);
        }
        // get object ID for each admin folder we want to upgrade table contents into
        String sKey = CreateAdminFolderHashKey(lClassID, sCategoryName);
        Object objAdminFolderID = m_mapCatToAdminFolder.GetElement(sKey);
        if (null != objAdminFolderID)
            return (XPConvert.ToInteger(objAdminFolderID));
        return -1;
    }

    public int GetRootAdminFolderID(int lClassID)
    {
        if (0 == m_mapClassToAdminFolder.GetSize())
        {
            throw ThrowException("Error in CPTUpgradeManager::GetAdminFolderID- unable to perform mapping because SetupAdminFolders has not been called, or failed", -2147467259);
        }
        // get object ID for root admin folder we want to place these objects in
        String sKey = XPConvert.ToString(lClassID);
        Object objAdminFolderID = m_mapClassToAdminFolder.GetElement(sKey);
        if (null != objAdminFolderID)
            return (XPConvert.ToInteger(objAdminFolderID));
        return -1;
    }

    private void MoveGadgetsToWebServicesPart1()
    {
        logger.Info("Copying data from Gadget table to Web Service table");
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_MOVE_GADGETS_TO_WEB_SERVICES"));
        logger.Info("Copying Gadget ObjectProperties to WebService ObjectProperties");
        // The returned row count decides below whether the web service ID counters are updated.
        int lNumWebServices = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_MOVE_GADGETS_TO_WEB_SERVICES_OBJECTPROPS"), 47, 43);
        logger.Info("Dropping index on Gadget Directory");
        // Gadget data and object properties were copied above, before the index and the columns
        // below are dropped. The dropped columns are gone after this point.
        PerformSQLCommand(AdminPkgSQL.GetQuery("DROP_INDEX", Global.Arr("PTGADGETS", "IX_PTGADGETDIR")));

        String[] arrColumns = {"DIRECTORYNAME", "DISABLEDMSG", "ENABLED",
                "GADGETSERVERID", "PERSONALIZATION", "USERINTERFACES"};
        int lNumCols = arrColumns.length;
        for (int lDelColIndex = 0; lDelColIndex < lNumCols; lDelColIndex++)
        {
            logger.Info(Global.ReplaceTokens("Dropping column {0} from Gadgets table", arrColumns[lDelColIndex]));
            PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DROP_PTGADGETS_COL", Global.Arr(arrColumns[lDelColIndex])));
        }

        logger.Info("Updating Gadgets to point at corresponding Web Services");
        // This needs the web service rows created above to point the gadgets at.
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_GADGETS_UPDATE_WSID"));

        logger.Info("Copying Gadget security to Web Service security");
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_COPY_GADGETSEC_TO_WS", Global.Arr(GetDateNowString())));

        // When no web services were copied, the counter update is skipped.
        if (0 < lNumWebServices)
        {
            logger.Info("Updating IDs for Web Services");
            PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_UPDATE_OBJECTCTRS_WS"), 47);
        }
    }

    private String GetPlaceholderString(PTUpgradeSeedItemInfo infoItem, XPArrayList lstBindVariables)
    {
        // A 'now' value takes precedence over the datatype. The current date string is prefixed to
        // the column value and is never bound.
        if (infoItem.bSetToNow)
            return Global.ReplaceTokens("{0}{1}", GetDateNowString(), infoItem.pchColumnValue);
        else if ((0 != infoItem.Datatype) &&
                (3 != infoItem.Datatype))
        {
            // values of other datatypes are used as they are
            return infoItem.pchColumnValue;
        }
        else
        {
            String sValue = infoItem.pchColumnValue;
            // a quoted value is passed as a bind variable without its quotes
            if (!sValue.startsWith("'") || !sValue.endsWith("'"))
            {
                return sValue;
            }
            else
            {
                // For example, 'abc' is bound as abc and the SQL gets "?". The value '' is bound
                // as an empty string.
                sValue = sValue.substring(1, sValue.length() - 1);
                lstBindVariables.Add(sValue);
                return "?";
            }
        }
    }

    /**
     * No bind variables are added here, so the log shows values with their quotes, as they appear
     * in the seed data.
     */
    private String GetValueForTracing(PTUpgradeSeedItemInfo infoItem)
    {
        if (infoItem.bSetToNow)
            return Global.ReplaceTokens("{0}{1}", GetDateNowString(), infoItem.pchColumnValue);
        else
            return infoItem.pchColumnValue;
    }


    private void LoadSeedInfo(double dblVersionFrom, double dblVersionTo, PTUpgradeSeedRowInfo[][] arrSeedRowInfoArrays)
    {
        int iNumSeedInfoSections = arrSeedRowInfoArrays.length;
        for (int iSeedInfoSectionIndex = 0; iSeedInfoSectionIndex < iNumSeedInfoSections; iSeedInfoSectionIndex++)
        {
            PTUpgradeSeedRowInfo[] SeedInfoSection = arrSeedRowInfoArrays[iSeedInfoSectionIndex];
            int lNumSeedRows = SeedInfoSection.length;
            for (int lSeedIndex = 0; lSeedIndex < lNumSeedRows; lSeedIndex++)
            {
                PTUpgradeSeedRowInfo pRowInfo = SeedInfoSection[lSeedIndex];
                if (pRowInfo.fLansadexVersion <= dblVersionTo)
                {
                    // seed rows of the PTDTMIDENTIFIERS table are left alone
                    if (!pRowInfo.pchTableName.equalsIgnoreCase("PTDTMIDENTIFIERS"))
                    {
                        String sSQLStatement = "";
                        try
                        {
                            // Each row gets its own bind list. GetPlaceholderString appends to it
                            // in column order, once for each "?" it returns.
                            XPArrayList lstBindVariables = new XPArrayList();
                            // A row whose version equals the target version is new in this release
                            // and is inserted. A row from an earlier version already exists and
                            // only gets an update. Rows from later versions were skipped above, so
                            // a row is never both inserted and updated in one run.
                            if (pRowInfo.fLansadexVersion == dblVersionTo)
                            {
                                /*
                                * in other words, if this is the 'CreatedAt' release for this particular item in 'this' seed item list
                                */
                                String sColumns = "";
                                String sValuesPlaceholders = "";
                                String sValuesForTracing = "";
                                int lNumCols = pRowInfo.pColumns.length;
                                for (int lColIndex = 0; lColIndex < lNumCols; lColIndex++)
                                {
                                    PTUpgradeSeedItemInfo pCol = pRowInfo.pColumns[lColIndex];
                                    // insert this column if its lansadex version is not greater than the
                                    // version being upgraded to
                                    if (pCol.fLansadexVersion <= dblVersionTo)
                                    {
                                        if (lColIndex > 0)
                                        {
                                            sColumns += ",\n\t";
                                            sValuesPlaceholders += ",\n\t";
                                            sValuesForTracing += ",\n\t";
                                        }
                                        sColumns += pCol.pchColumnName;
                                        /*
                                        * depending on the type, quoted values become bind variables and
                                        * values set to 'now' get the current date.
                                        */
                                        sValuesPlaceholders += GetPlaceholderString(pCol, lstBindVariables);
                                        sValuesForTracing += GetValueForTracing(pCol);
                                    }
                                }
                                // Nothing is inserted when no column qualifies for the target
                                // version.
                                if ((0 == sValuesPlaceholders.length()) || (0 == sColumns.length()))
                                    // nothing to insert
                                    continue;
                                logger.Info(Global.ReplaceTokens("Inserting seed data with values {0} for columns {1} into table {2}",
                                        sValuesForTracing, sColumns, pRowInfo.pchTableName));
                                sSQLStatement = AdminPkgSQL.GetQuery("UPGRADE_SEED_INSERT", Global.Arr(pRowInfo.pchTableName, sColumns, sValuesPlaceholders));
                            }
                            else
                            {
                                /*
                                * in other words, if the data has been 'created' previously to this version, and now has
                                * to be updated
                                */
                                String sWhereClausePlaceholders = "";
                                String sWhereClauseForTracing = "";
                                String sValuesPlaceholders = "";
                                String sValuesForTracing = "";
                                int lNumCols = pRowInfo.pColumns.length;
                                for (int lColIndex = 0; lColIndex < lNumCols; lColIndex++)
                                {
                                    PTUpgradeSeedItemInfo pCol = pRowInfo.pColumns[lColIndex];
                                    if (pCol.bInPrimaryKey)
                                    {
                                        if (0 != sWhereClausePlaceholders.length())
                                        {
                                            sWhereClausePlaceholders += " AND\n\t";
                                            sWhereClauseForTracing += " AND\n\t";
                                        }
                                        // quoted values become bind variables
                                        String sWhereSegment = Global.ReplaceTokens("{0} = {1}",
                                                pCol.pchColumnName, GetPlaceholderString(pCol, lstBindVariables));
                                        sWhereClausePlaceholders += sWhereSegment;
                                        // tracing should reflect the real values without regard to how bound vars are used
                                        String sWhereSegmentForTracing = Global.ReplaceTokens("{0} = {1}",
                                                pCol.pchColumnName, GetValueForTracing(pCol));
                                        sWhereClauseForTracing += sWhereSegmentForTracing;
                                    }
                                    else if (((pCol.fLansadexVersion > dblVersionFrom) && (pCol.fLansadexVersion <= dblVersionTo)) ||
                                            ((pCol.fVersionToUpdateValue > dblVersionFrom) &&
                                                    (pCol.fVersionToUpdateValue <= dblVersionTo)))
                                    {
                                        if (0 != sValuesPlaceholders.length())
                                        {
                                            sValuesPlaceholders += ",\n\t";
                                            sValuesForTracing += ",\n\t";
                                        }
                                        // quoted values become bind variables
                                        sValuesPlaceholders += Global.ReplaceTokens("{0} = {1}",
                                                pCol.pchColumnName, GetPlaceholderString(pCol, lstBindVariables));
                                        // tracing should reflect the real values without regard to how bound vars are used
                                        sValuesForTracing += Global.ReplaceTokens("{0} = {1}",
                                                pCol.pchColumnName, GetValueForTracing(pCol));
                                    }
                                }
                                // An update needs both a SET list and a key. A row with no changed
                                // columns, or with no primary-key column, is skipped rather than
                                // run without a WHERE clause.
                                if ((0 == sValuesPlaceholders.length()) || (0 == sWhereClausePlaceholders.length()))
                                    // nothing to update, or no key to select the row by
                                    continue;
                                logger.Info(Global.ReplaceTokens("Updating rows in table {0} with seed data- updating rows where {1}",
                                        pRowInfo.pchTableName, sWhereClauseForTracing));

                                sSQLStatement = AdminPkgSQL.GetQuery("UPGRADE_SEED_UPDATE",
                                        Global.Arr(pRowInfo.pchTableName, sValuesPlaceholders, sWhereClausePlaceholders));
                            }

                            // An optional row may already be there: a duplicate key is ignored.
                            // Any other XPException is recorded and the next row is tried.
                            if (pRowInfo.bOptional)
                            {
                                try
                                {
                                    PerformSQLCommandNoCatch(sSQLStatement, lstBindVariables.ToArray());
                                }
                                catch (OKSQLDupKeyException dke)
                                {
                                    // an optional row that already exists is ignored
                                }
                                catch (XPException xpe2)
                                {
                                    // an optional row that fails is recorded, and the upgrade goes on
                                    RecordErrorAndContinue(xpe2, "Error executing SQL statement " + DescribeSQLStatement(sSQLStatement, lstBindVariables.ToArray()));
                                }
                            }
                            else
                            {
                                int lNumRows = PerformSQLCommand(sSQLStatement, lstBindVariables.ToArray());
                                // A required row must touch exactly one row. Zero, for example an
                                // update whose key matches nothing, or more than one are recorded
                                // as errors, but processing goes on.
                                if (lNumRows != 1)
                                {
                                    /*
                                    * if you do not get exactly one row, that's an error.
                                    */
                                    String sErrorMessage = Global.ReplaceTokens(
                                            "The following SQL statement affect {0} rows, but was expected to affect 1 row:{1}{2}",
                                            lNumRows, XPSystem.NewLine(), sSQLStatement);
                                    RecordErrorAndContinue(sErrorMessage);
                                }
                            }
                        }
                        catch (Exception exc)
                        {
                            logger.Error(Global.ReplaceTokens("Adding seed data, SQL Statement ''{0}'' FAILED", sSQLStatement));
                        }
                    }
                }
            }
        }
    }
}
