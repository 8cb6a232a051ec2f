package com.lansadex.server.impl.admin;

import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTUpgradeManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Applies the schema changes an upgrade needs between a starting and a target version.
 */
public class PTUpgradeManager extends PTBase implements IPTUpgradeManager {

    private static final OpenLogger logger = OpenLogService.GetLogger(
            PortalLogComponents.Admin, PTUpgradeManager.class);

    private InternalSession m_InternalSession;


    /**
     * Alter columns that were existing in a previous release and need to be changed
     */
    private void AlterExistingColumns(double dblVersionFrom, double dblVersionTo) {
        String sAlterColumnSQL;
        String sNullStatement;
        // <summary> Set GROUPTYPE to allow NULL values</summary>
        if (5f > dblVersionFrom
                && 5f <= dblVersionTo) {
            sAlterColumnSQL = AdminPkgSQL.GetQuery("ALTER_TABLE_SET_COL_NULL");
            sNullStatement = Global.ReplaceTokens(sAlterColumnSQL, "PTUSERGROUPS", "GROUPTYPE", CreateDatatypeStatement(1),
                    CreateWidthStatement(0));
            logger.Info("Setting column PTUSERGROUPS.GROUPTYPE to allow NULL values");
            PerformSQLCommand(sNullStatement);
        }

        // <summary>Widen the default page name column of page templates</summary>
        if (6f <= dblVersionTo) {
            // Unlike the other steps, this one has no lower bound. It runs on every upgrade whose
            // target is 6 or later, including 6.0 to 6.5.
            String sAlterPageTemplateWidth;
            sAlterColumnSQL = AdminPkgSQL.GetQuery("ALTER_TABLE_ALTER_COL_TYPE");
            // The column is widened to 255 and restated as NOT NULL, so it stays non-nullable
            // after the change.
            sAlterPageTemplateWidth = Global.ReplaceTokens(sAlterColumnSQL, Global.Arr("PTPAGETEMPLATES", "DEFAULTPAGENAME",
                            CreateDatatypeStatement(0), CreateWidthStatement(255), "NOT NULL"));
            logger.Info("Setting width of PTPAGETEMPLATES.DEFAULTPAGENAME column");
            PerformSQLCommand(sAlterPageTemplateWidth);
        }
    }

    public static class DeletedColInfo {

        public DeletedColInfo(String sTableName, String sColumnName, double dblLansadexVersion) {
            pchTableName = sTableName;
            pchColumnName = sColumnName;
            fLansadexVersion = dblLansadexVersion;
        }
        public String pchTableName;
        public String pchColumnName;
        public double fLansadexVersion;

    }
    /**
     * Each entry gives the version whose upgrade drops that column. Entries are handled
     * independently, so their order does not matter.
     */
    public static final DeletedColInfo[] DeletedColumns = {new DeletedColInfo("PTCOMMTEMPLATES", "VERSION", 6f), new DeletedColInfo("PTPAGETEMPLATES", "VERSION", 6f), new DeletedColInfo("PTGADGETBUNDLES", "VERSION", 6f), new DeletedColInfo("PTSITEMAPFOLDERS", "VERSION", 6f), new DeletedColInfo("PTGADGETS", "VERSION", 6f), new DeletedColInfo("PTGCSERVERS", "VERSION", 6f), new DeletedColInfo("PTFEDPORTALS", "VERSION", 6f), new DeletedColInfo("PTCOMMUNITIES", "VERSION", 6f)};

    /**
     * delete columns that are no longer in use
     */
    private void DeleteExistingColumns(double dblVersionFrom, double dblVersionTo) {
        String sAlterTableSQL;
        int lNumDeletedCols;
        int lDelColIndex;
        String sDeleteStatement;
        sAlterTableSQL = AdminPkgSQL.GetQuery("ALTER_TABLE_DROP_COL");
        lNumDeletedCols = DeletedColumns.length;
        for (lDelColIndex = 0; lDelColIndex < lNumDeletedCols; lDelColIndex++) {
            final DeletedColInfo pInfo = DeletedColumns[lDelColIndex];
            // A column is dropped only when its version falls in the range (from, to]. For
            // example, 5.5 to 6.0 drops VERSION, while 6.0 to 6.5 skips it because the column is
            // already gone.
            if (pInfo.fLansadexVersion > dblVersionFrom
                    && pInfo.fLansadexVersion <= dblVersionTo) {
                sDeleteStatement = Global.ReplaceTokens(sAlterTableSQL, pInfo.pchTableName, pInfo.pchColumnName);
                logger.Info("Deleting column " + pInfo.pchColumnName + " from table " + pInfo.pchTableName);
                PerformSQLCommand(sDeleteStatement);
            }
        }
    }

    private void CorrectTableNames() {
        // Only database type 2 is processed. For any other type, this method returns without
        // changes.
        if (2 == InternalSession.GetDatabaseService().GetDatabaseType()) {
            String sTableName;
            String sUpperTableName;
            IOKDBCursor spTableCursor = m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery("UPGRADE_SELECT_EXISTING_TABLES"), 7200);
            final IOKDBResultSet rsTable = spTableCursor.Open(-1);
            if (!rsTable.IsEmpty()) {
                for (int iRowIndex = 0; iRowIndex < rsTable.GetNumRows(); iRowIndex++) {
                    final IOKDBRow spRow = rsTable.GetRow(iRowIndex);
                    sTableName = spRow.GetString(0);
                    sUpperTableName = XPStringUtility.ToUpperCase(sTableName);
                    // Renames only tables whose upper-cased name starts with PT and whose current
                    // name differs from it, so "ptUsers" becomes "PTUSERS". Names that are already
                    // upper case are skipped, so running this again changes nothing.
                    if (XPStringUtility.StartsWith(sUpperTableName, "PT")
                            && 0 != XPStringUtility.Compare(sTableName, sUpperTableName)) {
                        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_CHANGE_TABLE_NAME", Global.Arr(sTableName, sUpperTableName)));
                    }
                }
            }
        }
    }

    public static class NewColInfo {

        /**
         * The constructor is package-private, so only code in this package can build column
         * entries.
         */
        NewColInfo(String sColNameArg, int iDatatypeArg, int iWidthArg, boolean bAllowNULLArg, boolean bPartOfPrimaryKeyArg) {
            pchColumnName = sColNameArg;
            Datatype = iDatatypeArg;
            lWidth = iWidthArg;
            bAllowNULL = bAllowNULLArg;
            bPartOfPrimaryKey = bPartOfPrimaryKeyArg;
        }
        String pchColumnName;
        int Datatype;
        int lWidth;
        boolean bAllowNULL;
        boolean bPartOfPrimaryKey;

    }

    public static class NewTableInfo {

        NewTableInfo(String sTableNameArg, boolean bHasPrimaryKeyArg, boolean bIndexOrganizedArg, double fLansadexVersionArg, NewColInfo[] pColumnsArg) {
            pchTableName = sTableNameArg;
            // This constructor uses the table name as the primary key suffix. The other
            // constructor lets the caller supply a different suffix.
            pchPrimaryKeySuffix = sTableNameArg;
            bHasPrimaryKey = bHasPrimaryKeyArg;
            bIndexOrganized = bIndexOrganizedArg;
            fLansadexVersion = fLansadexVersionArg;
            pColumns = pColumnsArg;
        }
        NewTableInfo(String sTableNameArg, boolean bHasPrimaryKeyArg, boolean bIndexOrganizedArg, double fLansadexVersionArg, String sPrimaryKeySuffix, NewColInfo[] pColumnsArg) {
            pchTableName = sTableNameArg;
            pchPrimaryKeySuffix = sPrimaryKeySuffix;
            bHasPrimaryKey = bHasPrimaryKeyArg;
            bIndexOrganized = bIndexOrganizedArg;
            fLansadexVersion = fLansadexVersionArg;
            pColumns = pColumnsArg;
        }
        String pchTableName;
        String pchPrimaryKeySuffix;
        boolean bHasPrimaryKey;
        boolean bIndexOrganized;
        double fLansadexVersion;
        NewColInfo[] pColumns;

    }
}
