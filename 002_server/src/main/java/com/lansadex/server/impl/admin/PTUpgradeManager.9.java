package com.lansadex.server.impl.admin;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTUpgradeManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTUpgradeManager extends PTBase implements IPTUpgradeManager {
	
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin, PTUpgradeManager.class);

	/**
	 * Indices tagged at or below this version count as already present, so AddNewIndex drops them
	 * before creating them again. Entries tagged above it are created without a drop.
	 */
	private double m_dblVersionUpgradingFrom;

	/**
	 * Holds Integer setting IDs whose names matched no row in FixServerConfig.
	 */
	private XPArrayList m_missingServerConfigSettings = new XPArrayList();

	// helper class that represents a column in a new database table
	public static class NewColInfo {

		NewColInfo(String sColNameArg, int iDatatypeArg, int iWidthArg, boolean bAllowNULLArg, boolean bPartOfPrimaryKeyArg)
		{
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

	private void AddNewTables(
			double dblVersionFrom, // minimum Lansadex version - tables created up through only this version will not be created
			double dblVersionTo) {
		int lNewTableIndex;
		int lNumNewTables;

		lNumNewTables = NewTables.length;
		for (lNewTableIndex = 0; lNewTableIndex < lNumNewTables; lNewTableIndex++) {
			NewTableInfo pTableInfo;

			pTableInfo = NewTables[lNewTableIndex];

			// Same half-open range rule as AddNewIndices. A table tagged exactly dblVersionFrom is
			// skipped, and one tagged exactly dblVersionTo is created.
			if (pTableInfo.fLansadexVersion > dblVersionFrom &&
				pTableInfo.fLansadexVersion <= dblVersionTo) {
				AddNewTable(pTableInfo);
			}
		}
	}

	/**
	 * Builds and runs one CREATE TABLE statement. The statement uses the primary-key variant only
	 * when bHasPrimaryKey is set.
	 */
	private void AddNewTable(NewTableInfo pTableInfo) {
		String sColumns;
		String sPrimaryKey;
		String sCreateTable;
		NewColInfo pColInfo;
		int lColIndex;

		sColumns = "";
		sPrimaryKey = "";

		for (lColIndex = 0; lColIndex < pTableInfo.pColumns.length; lColIndex++) {
			String sColumn;

			pColInfo = pTableInfo.pColumns[lColIndex];

			// each column is separated with a comma and a line-break
			if (0 != sColumns.length()) {
				// Only ", " is added here. The line-break and tab come from the start of each
				// column template below, so the first column also begins on a new line.
				sColumns += ", ";
			}

			// column definition: name, datatype, width and nullability
			sColumn = Global.ReplaceTokens("\n\t{0} {1}{2} {3}",
				pColInfo.pchColumnName,
				CreateDatatypeStatement(pColInfo.Datatype),
				CreateWidthStatement(pColInfo.lWidth),
				CreateNullStatement(pColInfo.bAllowNULL)
			);

			sColumns += sColumn;

			// Key columns are joined in the order they appear in pColumns, not in any separate key
			// order.
			if (pColInfo.bPartOfPrimaryKey) {
				if (0 != sPrimaryKey.length()) {
					sPrimaryKey += ", ";
				}

				sPrimaryKey += pColInfo.pchColumnName;
			}
		}

		// The flag and the columns must agree. A key with no key columns, or key columns with no
		// key, throws before any SQL runs.
		if (pTableInfo.bHasPrimaryKey) {
			if (0 == sPrimaryKey.length()) {
				throw ThrowException(Global.ReplaceTokens("ERROR in CPTUpgradeManager::AddNewTables creating table {0}: primary key specified, but contains no columns",
					pTableInfo.pchTableName), -2147467259);
			}

			sCreateTable = AdminPkgSQL.GetQuery("UPGRADE_CREATE_TABLE_PRIM_KEY", Global.Arr(pTableInfo.pchTableName,
				sColumns, pTableInfo.pchPrimaryKeySuffix, sPrimaryKey));
		}
		else {
			if (0 != sPrimaryKey.length()) {
				throw ThrowException(Global.ReplaceTokens("ERROR in CPTUpgradeManager::AddNewTable creating table {0}: primary key NOT specified, but contains primary key columns",
					pTableInfo.pchTableName), -2147467259);
			}

			// simple create table SQL
			sCreateTable = AdminPkgSQL.GetQuery("UPGRADE_CREATE_TABLE", Global.Arr(pTableInfo.pchTableName, sColumns));
		}

		logger.Info(Global.ReplaceTokens("Creating new table {0}",
			pTableInfo.pchTableName));

		// The table is logged before the statement is run, so a failing CREATE is still preceded
		// by its log line.
		PerformSQLCommand(sCreateTable);
	}

	// helper class that represents an index on a database table
	public static class NewIndexInfo {

		NewIndexInfo(
			String sTableNameArg,
			String sIndexNameArg,
			String sColumnNamesArg,
			boolean bUniqueArg,
			boolean bPrimaryKeyArg,
			boolean bPrimaryKeyAlreadyExistsArg,
			double fLansadexVersionArg
		)
		{
			pchTableName = sTableNameArg;
			pchIndexName = sIndexNameArg;
			pchColumnNames = sColumnNamesArg;
			bUnique = bUniqueArg;
			bPrimaryKey = bPrimaryKeyArg;
			bPrimaryKeyAlreadyExists = bPrimaryKeyAlreadyExistsArg;
			fLansadexVersion = fLansadexVersionArg;
		}

		String pchTableName;
		String pchIndexName;
		String pchColumnNames;
		boolean bUnique;
		boolean bPrimaryKey;
		boolean bPrimaryKeyAlreadyExists;
		double fLansadexVersion;
	}


	///////////////////////////////////////////////////////////////////////////////
	// the following list represents the indices created by the upgrade, each
	// tagged with the Lansadex version it belongs to.  out of date ones are
	// dropped before they are created again
	//
	// each index is named and named columns are included in the index.  For some
	// indices uniquenes is required
	///////////////////////////////////////////////////////////////////////////////


	public static final NewIndexInfo[] NewIndices = {

		// 5.0
		new NewIndexInfo("PTUSERINTERFACES", "IX_PTUSERINTERFACENAMES", "NAME, FOLDERID", true, false, false, 5.0),
		new NewIndexInfo("PTACTIVITIES", "IX_PTACTIVITYNAMES", "NAME", true, false, false, 5.0),
		new NewIndexInfo("PTACTIVITIES", "IX_PTACTIVITYURI", "URI", true, false, false, 5.0),
		new NewIndexInfo("PTSAVEDSEARCHES", "IX_PTSAVSRCHNAMES", "NAME, FOLDERID", true, false, false, 5.0),
		new NewIndexInfo("PTPROFILESOURCES", "IX_PTPROFILESOURCENAMES", "NAME, FOLDERID", true, false, false, 5.0),
		new NewIndexInfo("PTWEBSERVICES", "IX_PTWEBSERVICESNAMES", "NAME, FOLDERID", true, false, false, 5.0),
		new NewIndexInfo("PTSUBPORTALS" , "IX_PTSUBPORTALNAMES", "NAME, FOLDERID", true, false, false, 5.0),
		
		new NewIndexInfo("PTADMINFOLDERS", "IX_PTADMINFOLDERNAMES", "PARENTFOLDERID, NAME", true, false, false, 5.0),
		new NewIndexInfo("PTADMINFOLDERIDPATHS", "IX_PTADMINFLDRIDPATH1", "IDATLEVEL1", false, false, false, 5.0),
		new NewIndexInfo("PTADMINFOLDERIDPATHS", "IX_PTADMINFLDRIDPATH2", "IDATLEVEL2", false, false, false, 5.0),
		new NewIndexInfo("PTADMINFOLDEROBJECTS", "IX_PTADMINFOLDEROBJECTSID", "FOLDERID", false, false, false, 5.0),
		new NewIndexInfo("PTADMINFOLDERSECURITY", "IX_PTADMINFLDRSECBYGRP", "GROUPID", false, false, false, 5.0),

		new NewIndexInfo("PTCOMMTEMPLATES", "IX_PTCOMMTEMPLATES", "NAME, FOLDERID", true, false, false, 5.0),
		new NewIndexInfo("PTGADGETBUNDLES", "IX_PTGADGETBUNDLES", "NAME, FOLDERID", true, false, false, 5.0),
		new NewIndexInfo("PTPAGETEMPLATES", "IX_PTPAGETEMPLATES", "NAME, FOLDERID", true, false, false, 5.0),
		new NewIndexInfo("PTSITEMAPFOLDERS", "IX_PTSITEMAPFOLDERS", "NAME, FOLDERID", true, false, false, 5.0),
		new NewIndexInfo("PTSERVERCONFIG", "PK_PTSERVERCONFIG", "SETTINGID", true, true, true, 5.0), // new server config setting IDs

		new NewIndexInfo("PTUSERINFOMAP", "IX_PTUSERINFO", "ATTRIBUTE", false, false, false, 5.0), // nonunique index on PTUSERINFOMAP.ATTRIBUTE

		// 4.5
		new NewIndexInfo("PTFEDPORTALS", "IX_PTFEDPORTALS", "NAME, FOLDERID", true, false, false, 4.5),
		new NewIndexInfo("PTAUTHSOURCES", "IX_PTAUTHNAMES", "NAME, FOLDERID", true, false, false, 4.5),
		new NewIndexInfo("PTGCSERVERS", "IX_PTGCSERVERS", "NAME, FOLDERID", true, false, false, 4.5),
		new NewIndexInfo("PTJOBS", "IX_PTJOBNAMES", "NAME, FOLDERID", true, false, false, 4.5),
		new NewIndexInfo("PTINVITATIONS", "IX_PTINVITES", "NAME, FOLDERID", true, false, false, 4.5),

		new NewIndexInfo("PTFILTERS", "IX_PTFILTERNAMES", "NAME, FOLDERID", true, false, false, 4.5),
		new NewIndexInfo("PTGADGETS", "IX_PTGADGETSNAMES", "NAME, FOLDERID", true, false, false, 4.5),
		new NewIndexInfo("PTDOCUMENTTYPES", "IX_PTDOCTYPENAMES", "NAME, FOLDERID", true, false, false, 4.5),
		new NewIndexInfo("PTDATASOURCES", "IX_PT_DS_NAMES", "NAME, FOLDERID", true, false, false, 4.5),
		new NewIndexInfo("PTCRAWLERS", "IX_PTCRAWLERNAMES", "NAME, FOLDERID", true, false, false, 4.5),
		new NewIndexInfo("PTTAXONOMISTS", "IX_PTTAXONOMISTS", "NAME, FOLDERID", true, false, false, 4.5),
		new NewIndexInfo("PTPROPERTIES", "IX_PTPROPNAMES", "NAME, FOLDERID", true, false, false, 4.5),
		new NewIndexInfo("PTCOMMUNITIES", "IX_PTCOMMUNITIES", "NAME, FOLDERID", true, false, false, 4.5),
		new NewIndexInfo("PTUSERGROUPS", "IX_PTGROUPNAMES", "NAME, FOLDERID", true, false, false, 4.5), // new group name uniqueness

		// 6.0
		new NewIndexInfo("PTPAGEIDMAP", "IX_PTPAGEIDMAP", "OLDPAGEID, INCOMMUNITY", true, false, false, 6.0),
		new NewIndexInfo("PTPAGES", "IX_PTPAGES", "NAME, FOLDERID", true, false, false, 6.0), // index name uniqueness in a folder
		new NewIndexInfo("PTPAGEGADGETS", "IX_PTPAGEGADGETSPG", "PAGEID, GADGETID", false, false, false, 6.0),
		new NewIndexInfo("PTUSERLINKS", "IX_PTGMTYPE", "GROUPID, ISSTATIC, ISDYNAMIC", false, false, false, 6.0), // index for group and membership type

		new NewIndexInfo("PTGUESTLOGINS", "IX_PTGUESTLOGINNAMES", "NAME, FOLDERID", true, false, false, 6.0), // index name uniqueness in a folder
		new NewIndexInfo("PTGUESTLOGINS", "IX_PTGUESTLOGINSUBPORTALIDS", "SUBPORTALID", true, false, false, 6.0), // index subportal ID uniqueness

		new NewIndexInfo("PTEXPRESSIONS", "IX_PTEXPRESSIONNAMES", "NAME, FOLDERID", true, false, false, 6.0),
		new NewIndexInfo("PTEXTOPERATIONS", "IX_PTEXTOPERATIONS", "NAME, FOLDERID", true, false, false, 6.0),

		new NewIndexInfo("PTPREFS", "IX_PTPTPAGESGADGETID", "GADGETID", false, false, false, 6.0),
		new NewIndexInfo("PTPREFS", "IX_PTPTPAGESCLSOBJ", "PREFCLASSID, PREFOBJECTID", false, false, false, 6.0),
		new NewIndexInfo("PTPAGES", "IX_PTPTPAGESFOLDERID", "FOLDERID", false, false, false, 6.0),

		new NewIndexInfo("PTPROPERTYDATA", "IX_PTPTLASTMOD", "LASTMODIFIED_T DESC", false, false, false, 6.0),
	};

	/**
	 * Each selected entry is applied on its own. The loop has no catch, so a failure in one entry
	 * stops the entries after it.
	 */
	private void AddNewIndices(double dblVersionFrom, double dblVersionTo) {
		int lNumNewIndices;
		int lNewIndexIndex;

		// calculate the number of indices to consider for creation
		lNumNewIndices = NewIndices.length;

		// try to create each index in turn
		for (lNewIndexIndex = 0; lNewIndexIndex < lNumNewIndices; lNewIndexIndex++) {
			NewIndexInfo pIndexInfo;

			pIndexInfo = NewIndices[lNewIndexIndex];

			// An entry runs only when its tag lies in the half-open range (from, to]. For example,
			// from 4.5 to 6.0 runs the 5.0 and 6.0 entries and skips the 4.5 ones. Position in
			// NewIndices does not matter: the array lists 5.0 before 4.5, and it is walked in that
			// order.
			if (pIndexInfo.fLansadexVersion > dblVersionFrom &&
				pIndexInfo.fLansadexVersion <= dblVersionTo) {
				AddNewIndex(pIndexInfo);			
			}
		}
	}

	private void AddNewIndex(NewIndexInfo pIndexInfo) {

		// For primary keys, bUnique is never read. bPrimaryKeyAlreadyExists is consulted only on
		// this branch.
		if (pIndexInfo.bPrimaryKey) {
			///////////////////////////////////////////////////////////////////
			// this is a NEW primary key
			///////////////////////////////////////////////////////////////////

			///////////////////////////////////////////////////////////
			// drop old key constraint that is being replaced,
			// if it already exists
			///////////////////////////////////////////////////////////

			if (pIndexInfo.bPrimaryKeyAlreadyExists) {

				String sDropPrimaryKey;

				logger.Info(Global.ReplaceTokens(
					"Dropping primary key constraint {0} on table {1}",
					pIndexInfo.pchIndexName,
					pIndexInfo.pchTableName));

				sDropPrimaryKey = AdminPkgSQL.GetQuery(
					"UPGRADE_ALTER_TABLE_DROP_CONSTRAINT",
					Global.Arr(pIndexInfo.pchTableName,pIndexInfo.pchIndexName));

				PerformSQLCommand(sDropPrimaryKey);
			}

			///////////////////////////////////////////////////////////
			// add new primary key
			///////////////////////////////////////////////////////////

			String sCreatePrimaryKey;

			logger.Info(Global.ReplaceTokens(
				"Adding modified primary key constraint {0} on table {1}",
				pIndexInfo.pchIndexName,
				pIndexInfo.pchTableName));


			sCreatePrimaryKey = AdminPkgSQL.GetQuery("UPGRADE_ALTER_TABLE_ADD_CONSTRAINT",
				Global.Arr(pIndexInfo.pchTableName,
				pIndexInfo.pchIndexName,
				pIndexInfo.pchColumnNames));

			PerformSQLCommand(sCreatePrimaryKey);
		}
		else {
			///////////////////////////////////////////////////////////////////
			// this is a regular index (not primary key)
			///////////////////////////////////////////////////////////////////

			///////////////////////////////////////////////////////////
			// drop the index if it's out of date
			///////////////////////////////////////////////////////////

			// ONLY drop indices that are old
			// is this index an old one?  if so, drop it
			if (pIndexInfo.fLansadexVersion <= m_dblVersionUpgradingFrom) {

				String sDropIndex;

				sDropIndex = AdminPkgSQL.GetQuery("DROP_INDEX", Global.Arr(pIndexInfo.pchTableName,
					pIndexInfo.pchIndexName));

				logger.Info(Global.ReplaceTokens(
					"Dropping out of date index {0} on table {1}",
					pIndexInfo.pchIndexName,
					pIndexInfo.pchTableName));

				PerformSQLCommand(sDropIndex);
			}

			///////////////////////////////////////////////////////////
			// create the index
			///////////////////////////////////////////////////////////

			String sCreateIndex;

			logger.Info(Global.ReplaceTokens(
				"Creating index {0} on table {1}",
				pIndexInfo.pchIndexName,
				pIndexInfo.pchTableName));

			sCreateIndex = AdminPkgSQL.GetQuery("UPGRADE_CREATE_INDEX",
				Global.Arr(
				CreateUniquenessConstraint(pIndexInfo.bUnique),
				pIndexInfo.pchIndexName,
				pIndexInfo.pchTableName,
				pIndexInfo.pchColumnNames));

			PerformSQLCommand(sCreateIndex);
		}
	}


	/**
	 * Pairs a setting name with the ID that FixServerConfig gives rows of that name. Each row is
	 * looked up by pchSettingName.
	 */
	public static class ServerConfigInfo {
		public int lSettingID;
		public String pchSettingName;

		ServerConfigInfo(int iSettingIDArg, String sSettingNameArg) {
			lSettingID = iSettingIDArg;
			pchSettingName = sSettingNameArg;
		}
	}

	// mapping of server config setting names to their new setting IDs
	public static final ServerConfigInfo[] ServerConfigMapping = {
		new ServerConfigInfo(1, "lansadex server install path"),
		new ServerConfigInfo(2, "lansadex web server URL"),
		new ServerConfigInfo(3, "display files directory URL"),
		new ServerConfigInfo(4, "open federated search page URL"),
		new ServerConfigInfo(8, "image files path"),
		new ServerConfigInfo(9, "issues path"),
		new ServerConfigInfo(10, "allow new user creation to all"),
		new ServerConfigInfo(11, "time window for tracking bad logons"),
		new ServerConfigInfo(12, "number of failed logons to lock account"),
		new ServerConfigInfo(13, "minutes for an account to remain locked"),
		new ServerConfigInfo(14, "enable account locking"),
		new ServerConfigInfo(15, "days before job logs should be expired"),
		new ServerConfigInfo(16, "audit config"),
		new ServerConfigInfo(17, "audit archive path"),
		new ServerConfigInfo(18, "days in database"),
		new ServerConfigInfo(19, "days in archive"),
		new ServerConfigInfo(20, "enable legacy MyPortal access"),
		new ServerConfigInfo(79, "query host name"),
		new ServerConfigInfo(80, "query port number"),
		new ServerConfigInfo(79, "indexing host name"),
		new ServerConfigInfo(80, "indexing port number"),
		new ServerConfigInfo(30, "default field alias"),
		new ServerConfigInfo(31, "allow thesaurus expansion"),
		new ServerConfigInfo(32, "number of cards in a bulk import"),
		new ServerConfigInfo(33, "number of document summary tokens"),
		new ServerConfigInfo(34, "number of tokens in kwic window"),
		new ServerConfigInfo(35, "maximum number of kwics to display"),
		new ServerConfigInfo(36, "maximum number of document bytes in a bulk import"),
		new ServerConfigInfo(37, "maximum number of bytes in an encoded document"),
		new ServerConfigInfo(38, "maximum number of terms retrieved per document"),
		new ServerConfigInfo(39, "default locale"),
		new ServerConfigInfo(40, "default timezone"),
		new ServerConfigInfo(41, "default charset"),
		new ServerConfigInfo(42, "naming authority"),
		new ServerConfigInfo(43, "numeric auth enabled"),
		new ServerConfigInfo(44, "numeric auth auto assign enabled"),
		new ServerConfigInfo(45, "schema version"),
		new ServerConfigInfo(49, "state files path"),
		new ServerConfigInfo(50, "property bag files path"),
		new ServerConfigInfo(79, "failover query host name"),
		new ServerConfigInfo(80, "failover query port number"),
		new ServerConfigInfo(53, "number of cards in an update request"),
		new ServerConfigInfo(55, "folder description type"),
		new ServerConfigInfo(56, "number of subfolders displayed under folder"),
		new ServerConfigInfo(57, "number of folder columns"),
		new ServerConfigInfo(58, "number of documents per page"),
		new ServerConfigInfo(59, "document description type"),
		new ServerConfigInfo(61, "related resources placement"),
		new ServerConfigInfo(62, "portal uuid"),
		new ServerConfigInfo(63, "lansadex soap api URL"),
		new ServerConfigInfo(64, "end user object cache timeout seconds"),
		new ServerConfigInfo(65, "login token root key"),
		new ServerConfigInfo(66, "browsing source"),
		new ServerConfigInfo(67, "index community user membership"),
		new ServerConfigInfo(68, "browsing property columns"),
		new ServerConfigInfo(69, "lansadex collaboration server installed"),
		new ServerConfigInfo(70, "lansadex content server installed"),
		new ServerConfigInfo(73, "synchronous admin object indexing"),
	};
			

	/**
	 * Renumbers server config rows by name, records names with no row, deletes rows left at -1,
	 * then writes the failover settings. These steps run in that order.
	 */
	private void FixServerConfig() {

		int lNumServerConfigs;
		int lServerConfigIndex;

		lNumServerConfigs = ServerConfigMapping.length;
		
		for (lServerConfigIndex = 0; lServerConfigIndex < lNumServerConfigs; lServerConfigIndex++) {
			ServerConfigInfo pConfigInfo;
			int nRowsAffected;

			pConfigInfo = ServerConfigMapping[lServerConfigIndex];

			logger.Info(Global.ReplaceTokens(
				"Updating server config setting {0} to have ID {1}",
				pConfigInfo.pchSettingName,
				pConfigInfo.lSettingID));

			// The setting name is passed alongside the query and the new ID. The return value is
			// the count of rows that were changed.
			nRowsAffected = PerformSQLCommand(
				AdminPkgSQL.GetQuery("UPGRADE_SET_SERVERCONFIG_SETTINGID", 
					Global.Arr(pConfigInfo.lSettingID)), 
					pConfigInfo.pchSettingName);

			// A name that matches no row is not an error. Its ID is recorded and the loop goes on,
			// so one ID can be recorded twice when two names sharing 79 or 80 are both absent.
			if (0 == nRowsAffected) {
				m_missingServerConfigSettings.Add(new Integer(pConfigInfo.lSettingID));
				logger.Info("Unable to update server config setting {0} to have ID {1}.  The setting does not exist in the database.",
					pConfigInfo.pchSettingName,
					pConfigInfo.lSettingID);
			}
		}

		// now remove all -1's from the server config table
		logger.Info("Deleting defunct server config settings (those with ID -1)");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DELETE_DEFUNCT_SERVERCONFIG"));

		// update failover settings, if they got left out

		// NOTE: These settings are the same as query indexing -
		// they may need to be distinct one day

		logger.Info("Updating search failover settings in PTServerConfig");

		// These must stay equal to the IDs that ServerConfigMapping gives the query and failover
		// host and port entries.
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_SERVERCONFIG_FAILOVER",
			Global.Arr(79, 80)));
	}

	/**
	 * Describes one database view with the version it was created in and the version it was
	 * altered in. nDBType 0 stands for every platform.
	 */
	public static class NewViewInfo {
		String pchViewName;
		String pchViewText;
		double fCreatedInLansadexVersion;
		double fAlteredInLansadexVersion;
		int nDBType;

		// used to create the view for all supported db flavors
		public NewViewInfo(String sViewNameArg,
			String sViewTextArg,
			double fCreatedInLansadexVersionArg,
			double fAlteredInLansadexVersionArg) {

			pchViewName = sViewNameArg;
			pchViewText = sViewTextArg;
			fCreatedInLansadexVersion = fCreatedInLansadexVersionArg;
			fAlteredInLansadexVersion = fAlteredInLansadexVersionArg;
			nDBType = 0; // creating for all platforms
		}


		// used to create a view for one platform
		public NewViewInfo(String sViewNameArg,
			String sViewTextArg,
			double fCreatedInLansadexVersionArg,
			double fAlteredInLansadexVersionArg,
			int nDBType) {

			pchViewName = sViewNameArg;
			pchViewText = sViewTextArg;
			fCreatedInLansadexVersion = fCreatedInLansadexVersionArg;
			fAlteredInLansadexVersion = fAlteredInLansadexVersionArg;
			this.nDBType = nDBType;
		}
	}
}
