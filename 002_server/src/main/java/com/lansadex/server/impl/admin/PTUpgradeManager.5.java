package com.lansadex.server.impl.admin;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAdminCatalog;
import com.lansadex.server.IPTAdminFolder;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTFolder;
import com.lansadex.server.IPTUpgradeManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Upgrade manager provides utilities for managing the upgrade process.
 */

public class PTUpgradeManager extends PTBase implements IPTUpgradeManager {

    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin, PTUpgradeManager.class);
    private InternalSession m_InternalSession;

    // Class to hold info about duplicate object names that are disallowed in
    // 6.0, found during upgrade.
    public static class DisallowedDupNameInfo {
        public String sObjectType;
        public XPArrayList alObjectNames;
        public String sPath;
    }

    // Infomation about an object class
    public static class ClassInfo {
        int lClassID; // The ID of this object class
        String pchClassDesc; // Text desxription of the class
        String pchTableName; // DB table that stores objects of this class
        String pchObjectIDCol; // DB column for the object's ID
        String pchNameCol; // DB column for the object's name
        String pchFolderIDCol; // DB column for the ID of the folder
        // containing the object

        double fCounterVersion; // Last version where we updated counters
        // for this class
        double fDescVersion; // Last version where we updated description
        // for this class
        boolean bRequiresUniqueNames; // Whether instances of this class must
        // have unique names

        public ClassInfo(int iClassIDArg, String sDescArg, String sTableArg, String sObjIDColArg, String sNameColArg,
                String sFolderIDColArg, double dCounterVersionArg, double dDescVersionArg,
                boolean bRequiresUniqueNamesArg) {
            lClassID = iClassIDArg;
            pchClassDesc = sDescArg;
            pchTableName = sTableArg;
            pchObjectIDCol = sObjIDColArg;
            pchNameCol = sNameColArg;
            pchFolderIDCol = sFolderIDColArg;
            fCounterVersion = dCounterVersionArg;
            fDescVersion = dDescVersionArg;
            bRequiresUniqueNames = bRequiresUniqueNamesArg;
        }
    }

    /**
     * Reports object names that differ only in case and so clash under the 6.0 uniqueness rule. It
     * runs only when the database type is 1, checks only classes with bRequiresUniqueNames set,
     * and gathers every clash before reporting them together.
     */
    private void CheckForDuplicateObjectNames() {
        // The check only runs for database type 1.
        if (1 == InternalSession.GetDatabaseService().GetDatabaseType()) {
            logger.Info("Checking for duplicate names");
            XPArrayList arrProblemsFound = new XPArrayList();
            // We'll open these later, if we find the first duplicate
            IPTCatalog cat = null;
            IPTAdminCatalog admincat = null;
            for (int iClassIndex = 0; iClassIndex < arrClasses.length; iClassIndex++) {
                ClassInfo infoClass = arrClasses[iClassIndex];

                if (infoClass.bRequiresUniqueNames) {
                    logger.Info(Global.ReplaceTokens("Checking for duplicate names in table {0}",
                            infoClass.pchTableName));

                    boolean bIsCard = false;
                    // Class 18 is handled as a card. Its duplicate and matching queries use
                    // card-specific SQL, only the name is bound, and no folder path is reported
                    // for it.
                    if (18 == infoClass.lClassID) {
                        bIsCard = true;
                    }

                    String sSelectDuplicateNamesSQL;
                    if (bIsCard) {
                        sSelectDuplicateNamesSQL = AdminPkgSQL.GetQuery("UPGRADE_SELECT_DUP_CARD_NAMES", Global
                                .Arr(infoClass.pchNameCol, infoClass.pchTableName));
                    } else {
                        sSelectDuplicateNamesSQL = AdminPkgSQL.GetQuery("UPGRADE_SELECT_DUP_NAMES", Global.Arr(
                                infoClass.pchNameCol, infoClass.pchFolderIDCol, infoClass.pchTableName));
                    }

                    IOKDBCursor spDupsCursor = m_InternalSession.CreateCursor(sSelectDuplicateNamesSQL,
                            7200);
                    IOKDBResultSet rsDups = spDupsCursor.Open(-1);
                    for (int iRowNum = 0; iRowNum < rsDups.GetNumRows(); iRowNum++) {
                        IOKDBRow rowDup = rsDups.GetRow(iRowNum);
                        String sObjNameLower = rowDup.GetString(0);
                        int iFolderID = rowDup.GetInt(1);

                        logger.Info(Global.ReplaceTokens("Found duplicates with LOWER name {0} in folder {1}",
                                sObjNameLower, iFolderID));

                        String sSelectMatchingNames;

                        if (bIsCard) {
                            sSelectMatchingNames = AdminPkgSQL.GetQuery("UPGRADE_SELECT_MATCHING_CARD_NAMES",
                                    Global.Arr(infoClass.pchNameCol, infoClass.pchFolderIDCol, infoClass.pchTableName));
                        } else {
                            sSelectMatchingNames = AdminPkgSQL.GetQuery("UPGRADE_SELECT_MATCHING_NAMES", Global
                                    .Arr(infoClass.pchNameCol, infoClass.pchFolderIDCol, infoClass.pchTableName));
                        }

                        IOKDBCursor spMatchingNamesCursor = m_InternalSession.CreateCursor(sSelectMatchingNames,
                                7200);
                        spMatchingNamesCursor.SetString(0, sObjNameLower);
                        // The card matching query takes only the name parameter, so the folder ID
                        // is bound only for the other classes.
                        if (!bIsCard) {
                            spMatchingNamesCursor.SetInt(1, iFolderID);
                        }
                        IOKDBResultSet rsMatches = spMatchingNamesCursor.Open(-1);
                        XPArrayList alMatchingNames = new XPArrayList();
                        for (int iMatchesRowNum = 0; iMatchesRowNum < rsMatches.GetNumRows(); iMatchesRowNum++) {
                            IOKDBRow rowMatchingName = rsMatches.GetRow(iMatchesRowNum);
                            alMatchingNames.Add(rowMatchingName.GetString(0));

                            logger.Info(Global.ReplaceTokens("Full name for {0} is {1}", iMatchesRowNum, rowMatchingName
                                    .GetString(0)));
                        }

                        String sFolderPath = null;

                        // Class 17 resolves its folder through the regular catalog. The other
                        // non-card classes use the admin catalog.
                        if (17 == infoClass.lClassID) {
                            try {
                                // The catalog is opened once, on the first duplicate that needs
                                // it, and reused for all later rows and classes.
                                if (null == cat)
                                    cat = GetInternalSession().GetSession().GetCatalog();
                                IPTFolder folder = cat.OpenFolder(iFolderID, false);
                                sFolderPath = folder.GetPath();
                            } catch (XPException xpe) {
                                RecordErrorAndContinue(xpe, "Error getting path for folder "
                                        + XPConvert.ToString(iFolderID));
                            }
                        } else if (bIsCard) {
                            sFolderPath = null;
                        } else {
                            try {
                                // For example, a folder ID of -42 in class 514 is reported as
                                // "[page owned by user 42]" and never opens an admin folder.
                                if ((514 == infoClass.lClassID) && (iFolderID < 0)) {
                                    // A negative folder ID here is the
                                    // negated ID of the user who owns the
                                    // page.
                                    sFolderPath = "[page owned by user " + XPConvert.ToString((0 - iFolderID)) + "]";
                                } else {
                                    // The admin catalog is opened lazily, like cat, and kept for
                                    // the rest of the check.
                                    if (null == admincat)
                                        admincat = GetInternalSession().GetSession().GetAdminCatalog();
                                    IPTAdminFolder af = admincat.OpenAdminFolder(iFolderID, false);
                                    sFolderPath = af.GetPath();
                                }
                            } catch (XPException xpe) {
                                RecordErrorAndContinue(xpe, "Error getting path for admin folder "
                                        + XPConvert.ToString(iFolderID) + " for table " + infoClass.pchTableName);
                            }
                        }

                        DisallowedDupNameInfo infoDup = new DisallowedDupNameInfo();
                        infoDup.sObjectType = infoClass.pchClassDesc;
                        infoDup.alObjectNames = alMatchingNames;
                        infoDup.sPath = sFolderPath;
                        arrProblemsFound.Add(infoDup);
                    }
                }
            }

            // All classes are reported in one message. An empty list records nothing.
            PrintInfoAboutDupObjNames(arrProblemsFound.ToArray());
        }
    }

    /**
     * Builds a single message that explains the 6.0 case-insensitive naming rule and lists each
     * clash. Nothing is recorded when the array is empty.
     */
    private void PrintInfoAboutDupObjNames(Object[] arrProblemsFound) {
        if (0 < arrProblemsFound.length) {
            XPStringBuilder sb = new XPStringBuilder();
            sb.Append("The upgrade has detected that").Append(XPSystem.NewLine());
            sb.Append("some objects contain names that violate Lansadex 6.0").Append(XPSystem.NewLine());
            sb.Append("naming uniqueness requirements.").Append(XPSystem.NewLine());
            sb.Append(XPSystem.NewLine());
            sb.Append("In Lansadex 6.0, many objects must be uniquely named within").Append(XPSystem.NewLine());
            sb.Append("Administrative Folders in a case insensitive manner (e.g. a ").Append(XPSystem.NewLine());
            sb.Append("single folder cannot contain two objects of the same type").Append(XPSystem.NewLine());
            sb.Append("called \u201cHR\u201d and \u201cHr\u201d)  Previous versions of Lansadex").Append(
                    XPSystem.NewLine());
            sb.Append("allowed duplicate names that differed only in case (e.g.").Append(XPSystem.NewLine());
            sb.Append("a single folder could contain \u201cHR\u201d and \u201cHr\u201d, but could").Append(
                    XPSystem.NewLine());
            sb.Append("not contain two objects of the same type if both were").Append(XPSystem.NewLine());
            sb.Append("named \u201cHR\u201d.)").Append(XPSystem.NewLine());
            sb.Append(XPSystem.NewLine());
            sb.Append("To correct this, please resolve the following conflicts in").Append(XPSystem.NewLine());
            sb.Append("your pre-upgrade system and re-run your upgrade:").Append(XPSystem.NewLine());

            for (int iProblemIndex = 0; iProblemIndex < arrProblemsFound.length; iProblemIndex++) {
                // Every element must be a DisallowedDupNameInfo. Any other type fails the cast.
                DisallowedDupNameInfo prob = (DisallowedDupNameInfo) arrProblemsFound[iProblemIndex];
                sb.Append(XPSystem.NewLine());
                sb.Append("Object Type: ").Append(prob.sObjectType).Append(XPSystem.NewLine());
                sb.Append("Object Names: \u201c");
                // Names are joined with curly quotes. For example, ["HR", "Hr"] prints as “HR”,
                // “Hr”.
                for (int iNameIndex = 0; iNameIndex < prob.alObjectNames.GetSize(); iNameIndex++) {
                    if (0 < iNameIndex) {
                        sb.Append("\u201d, \u201c");
                    }
                    sb.Append((Object) prob.alObjectNames.GetElement(iNameIndex));
                }
                sb.Append("\u201d").Append(XPSystem.NewLine());
                // The path line is left out when sPath is null, which happens for cards or after a
                // failed folder lookup. The entry still ends with a newline.
                if (null != prob.sPath) {
                    sb.Append("Path to objects: ").Append(prob.sPath);
                }
                sb.Append(XPSystem.NewLine());
            }
            // The whole report is recorded as one error and processing continues.
            RecordErrorAndContinue(sb.ToString());
        }
    }

    /**
     * Builds the key from the class ID, then a space, then the category name. For example, class
     * 17 with "Sales" gives "17 Sales". The ID contains no space, so the first space always ends
     * it.
     */
    private String CreateAdminFolderHashKey(int lClassID, String sCategoryName) {
        return XPConvert.ToString(lClassID) + " " + sCategoryName;
    }

    /**
     * Describes a column added to a table during upgrade, with its type, width, nullability,
     * default, and the version that first added it.
     */
    public static class InsertedColInfo {
        public String pchTableName;
        public String pchColumnName;
        public int Datatype;
        public int lWidth;
        public String pchDefaultVal; // NULL if no default
        public boolean bAllowNULL;
        public boolean bSetDateNow;

        public double fLansadexVersion; // First version the column was
        // added

        public InsertedColInfo(String sTableName, String sColumnName, int iDatatype, int iWidth, String sDefaultVal,
                boolean bAllowNULLarg, boolean bSetDateNowarg, double fLansadexVersionArg) {
            pchTableName = sTableName;
            pchColumnName = sColumnName;
            Datatype = iDatatype;
            lWidth = iWidth;
            pchDefaultVal = sDefaultVal;
            bAllowNULL = bAllowNULLarg;
            bSetDateNow = bSetDateNowarg;
            fLansadexVersion = fLansadexVersionArg;
        }
    }
}
