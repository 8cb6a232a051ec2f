package com.lansadex.server.impl.admin;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAccessListEntry;
import com.lansadex.server.IPTAdminFolder;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTUpgradeManager;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PTSession;
import com.lansadex.server.impl.core.PortalLogComponents;

public class PTUpgradeManager extends PTBase implements IPTUpgradeManager {

	private static final OpenLogger logger = OpenLogService.GetLogger(
			PortalLogComponents.Admin, PTUpgradeManager.class);
	private InternalSession m_InternalSession;
	private String m_sAdminPassword;

	/**
	 * One index to be built by AddNewIndex.
	 */
	public static class NewIndexInfo {
		String pchTableName;
		String pchIndexName;
		String pchColumnNames;
		boolean bUnique;
		boolean bPrimaryKey;
		boolean bPrimaryKeyAlreadyExists;
		double fLansadexVersion;
		NewIndexInfo(String sTableNameArg, String sIndexNameArg, String sColumnNamesArg, boolean bUniqueArg, boolean bPrimaryKeyArg,
			boolean bPrimaryKeyAlreadyExistsArg, double fLansadexVersionArg) {
			pchTableName=sTableNameArg;
			pchIndexName=sIndexNameArg;
			pchColumnNames=sColumnNamesArg;
			bUnique=bUniqueArg;
			bPrimaryKey=bPrimaryKeyArg;
			bPrimaryKeyAlreadyExists=bPrimaryKeyAlreadyExistsArg;
			fLansadexVersion=fLansadexVersionArg;
		}
	};

	/**
	 * Describes one class for the upgrade steps. A null pchTableName skips it in
	 * AddMigrationInfoHelper, and a null pchObjectIDCol skips it in UpdateObjectCountersHelper.
	 */
	public static class ClassInfo {
		int lClassID;
		String pchClassDesc; //name of class, used in log messages
		String pchTableName; //name of table of objects of this class
		String pchObjectIDCol; //name of column of OBJECTID
		String pchNameCol; //name of column of name
		String pchFolderIDCol; //name of column of FOLDERID
		double fCounterVersion;
		double fDescVersion;
		boolean bRequiresUniqueNames;
		public ClassInfo(int iClassIDArg, String sDescArg, String sTableArg, String sObjIDColArg, String sNameColArg, String sFolderIDColArg,
			double dCounterVersionArg, double dDescVersionArg, boolean bRequiresUniqueNamesArg) {
			lClassID=iClassIDArg; 
			pchClassDesc=sDescArg;
			pchTableName=sTableArg; 
			pchObjectIDCol=sObjIDColArg; 
			pchNameCol=sNameColArg; 
			pchFolderIDCol=sFolderIDColArg;
			fCounterVersion=dCounterVersionArg; 
			fDescVersion=dDescVersionArg;
			bRequiresUniqueNames=bRequiresUniqueNamesArg;
		}
	};

	public static class ColThatShouldNotBeNull {
		public String m_sTableName;
		public String m_sColName;
		public String m_sDefaultValue;
		public boolean m_bIsDateThatShouldBeNow; //if true, the current date is used instead of the default value
		//the column is only fixed when upgrading from a version older than this
		double m_dblNewInLansadexVersion;
		public ColThatShouldNotBeNull(String sTableName, String sColName, String sDefaultValue,
			boolean bIsDateThatShouldBeNow, double dblNewInLansadexVersion) {
			m_sTableName=sTableName;
			m_sColName=sColName;
			m_sDefaultValue=sDefaultValue;
			m_bIsDateThatShouldBeNow=bIsDateThatShouldBeNow;
			m_dblNewInLansadexVersion = dblNewInLansadexVersion;
		}
	};

	/**
	 * Gives NOT NULL columns a value during an upgrade. A date column marked as "now" gets the
	 * current date instead of its stored default.
	 */
	private void SetNotNullCols() {
		final int lNumCols = arrColsThatShouldNotBeNull.length;
		for (int lColIndex = 0; lColIndex < lNumCols; ++lColIndex) {
			ColThatShouldNotBeNull pCol = arrColsThatShouldNotBeNull[lColIndex];
			// Only columns introduced after the version being upgraded from are fixed, and the
			// test is strict: a column marked 5.0 is fixed when upgrading from 4.5 but not when
			// upgrading from 5.0.
			if (pCol.m_dblNewInLansadexVersion > this.GetVersionUpgradingFrom())
			{
				String sDefaultValue;
				if (pCol.m_bIsDateThatShouldBeNow)
					sDefaultValue = GetDateNowString();
				else
					sDefaultValue = pCol.m_sDefaultValue;
				String sSQL = AdminPkgSQL.GetQuery("UPGRADE_SET_COL_NOT_NULL",
						Global.Arr(pCol.m_sTableName, pCol.m_sColName, sDefaultValue));
				int iRowsAffected = PerformSQLCommand(sSQL);
				// On database type 1 the same statement is re-run until a run reports zero rows
				// affected, so a single pass is not relied on to update every row there.
				if (1 == InternalSession.GetDatabaseService().GetDatabaseType()) {
					//repeat until no more rows are updated
					int iSanityCount = 0;
					while (0 != iRowsAffected) {
						++iSanityCount;
						iRowsAffected = PerformSQLCommand(sSQL);
						// Throws once more than 10000 repeats have run, so a statement that keeps
						// reporting changed rows cannot loop forever.
						if (iSanityCount > 10000)
							throw ThrowException(Global.ReplaceTokens("Error in SetNotNullCols working on table {0}, sanity count in loop exceeded)",
								pCol.m_sTableName), -2147467259);
					}
				}
			}
		}
	}

	private void AddMigrationInfo() {
		AddMigrationInfoHelper(PTUpgradeManager.arrClasses);
	}

	private void AddMigrationInfoHelper(final ClassInfo[] arrClassesNeedingMigrationInfo) {
		final int lNumClasses = arrClassesNeedingMigrationInfo.length;
		for (int lClassIndex = 0; lClassIndex < lNumClasses; ++lClassIndex) {
			ClassInfo pClassInfo = arrClassesNeedingMigrationInfo[lClassIndex];
			if (null != pClassInfo.pchTableName) { //skip classes without a table
				String sSQLModifier = "";
				// For class 514, only rows with FOLDERID > 0 are given migration info.
				if (514 == pClassInfo.lClassID) {
					sSQLModifier = " AND " + pClassInfo.pchTableName + ".FOLDERID > 0";
				}
				Object[] arrArgs = { pClassInfo.pchObjectIDCol, pClassInfo.pchTableName, new Integer(pClassInfo.lClassID),
					sSQLModifier
				};
				logger.Info(Global.ReplaceTokens(
					"Updating migration info: finding objects of class {0} that don't have GUIDs",
					pClassInfo.pchClassDesc));
				IOKDBCursor spCursor = m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery("UPGRADE_SELECT_ITEMS_NEED_UUID",
						arrArgs), 7200);
				IOKDBResultSet spResults = spCursor.Open(-1);
				// An empty result inserts nothing for this class.
				if (!spResults.IsEmpty()) {
					final int lNumRows = spResults.GetNumRows();
					for (int lRowIndex = 0; lRowIndex < lNumRows; ++lRowIndex) {
						IOKDBRow spRow = spResults.GetRow(lRowIndex);
						int lObjectID = spRow.GetInt(pClassInfo.pchObjectIDCol);
						logger.Info(Global.ReplaceTokens(
							"Upgrading migration info: adding GUID for object {0} in class {1}", lObjectID,
							pClassInfo.pchClassDesc));
						// Each object without a GUID gets one new row with a freshly generated
						// UUID. The date is placed in the query text, and the IDs are passed as
						// parameters.
						PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_INSERT_MIGRATION",
										Global.Arr(GetDateNowString())),
								Global.Arr(
										lObjectID,
										pClassInfo.lClassID,
										Global.PTGenerateObjectUUID()));
					}
				}
			}
		}
	}

	/**
	 * The primary key on UUID and the unique index on CLASSID, OBJECTID allow at most one
	 * migration row per object.
	 */
	private NewIndexInfo[] PTMigrationIndices = 
	{
		new NewIndexInfo("PTMIGRATION", "PK_PTMIGRATION", "UUID", true, true, false, 5.0),
		new NewIndexInfo("PTMIGRATION", "IX_PTMIGRATION", "CLASSID, OBJECTID", true, false, false, 5.0)
	};

	private void RemakePTMigrationIndices() {
		final int lNumPTMigrationIndices = PTMigrationIndices.length;
		for (int lPTMigrationIndexIndex = 0; lPTMigrationIndexIndex < lNumPTMigrationIndices; ++lPTMigrationIndexIndex) {
			NewIndexInfo pPTMigrationIndexInfo = PTMigrationIndices[lPTMigrationIndexIndex];
			AddNewIndex(pPTMigrationIndexInfo);
		}
	}

 	private void CorrectLoginNames() {
		logger.Info("Correcting login names for the seed users");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_CORRECT_LOGIN_NAME"));
		logger.Info("Correcting mappingauthname for usergroups associated with the Lansadex Auth Source");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_CORRECT_LOGIN_GROUP_MAPPINGAUTHNAME"));
	}

	private void FixupGuestUser() {
		logger.Info("Setting type of the Guest user");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_SET_GUEST_USER_TYPE"));
		logger.Info("Marking Guest user for reindexing");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_SET_GUEST_USER_REINDEX"));
	}

	private void UpdateObjectCounters() {
		UpdateObjectCountersHelper(PTUpgradeManager.arrClasses);
	}

	private void DeleteObjectLocks() {
		logger.Info("Deleting object locks");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DELETE_OBJECTLOCKS"));
	}

	private void UpdateObjectCountersHelper(final ClassInfo[] arrClassesToUpdate) {
		logger.Info("Updating object counters for relevant classes");
		final int lNumClasses = arrClassesToUpdate.length;
		for (int lClassIndex = 0; lClassIndex < lNumClasses; ++lClassIndex) {
			ClassInfo pClassInfo = arrClassesToUpdate[lClassIndex];
			// only classes with an object ID column have counters
			if (null != pClassInfo.pchObjectIDCol) {
				// The table name is passed twice because the query takes it in two places.
				PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_UPDATE_OBJECTCTRS_GENERIC",
									Global.Arr(
											pClassInfo.pchObjectIDCol,
											pClassInfo.pchTableName,
											pClassInfo.lClassID,
											pClassInfo.pchTableName)));
			}
		}
	
		// enforce the minimum counter values
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_UPDATE_OBJECTCTRS_ENFORCE_MIN"));
	}

	private void ConnectLansadexAPI() {
		IPTSession spSession = PortalObjectsFactory.CreateSession();
		// Sets m_InternalSession, so this must run before any step that creates cursors or admin
		// folders through it.
		spSession.Connect(1, m_sAdminPassword, null);
		m_InternalSession = ((PTSession) spSession).GetInternalSession();
	}

	public static class AdminFolderInfo {
		String pchTableName; //table for objects of this class
		String pchFolderName; //name of AdminFolder that will hold all objects for the class
		int lClassID; //class ID for the class
		AdminFolderInfo(String sTableNameArg, String sFolderNameArg, int iClassIDArg) {
			pchTableName=sTableNameArg;
			pchFolderName=sFolderNameArg;
			lClassID=iClassIDArg;
		}
	};

	/**
	 * Each entry gets one type folder, one child folder per distinct category, and one
	 * "Uncategorized" folder. After that, its table's CATEGORY column is dropped.
	 */
	public static final AdminFolderInfo arrAdminFolders[] = 
	{
		new PTUpgradeManager.AdminFolderInfo("PTAUTHSOURCES", "Authentication Sources", 3),
		new PTUpgradeManager.AdminFolderInfo("PTCOMMUNITIES", "Communities", 512),
		new PTUpgradeManager.AdminFolderInfo("PTCRAWLERS", "Content Crawlers", 38),
		new PTUpgradeManager.AdminFolderInfo("PTDATASOURCES", "Content Sources", 35),
		new PTUpgradeManager.AdminFolderInfo("PTDOCUMENTTYPES", "Content Types", 37),
		new PTUpgradeManager.AdminFolderInfo("PTFEDPORTALS", "Federated Portals", 46),
		new PTUpgradeManager.AdminFolderInfo("PTFILTERS", "Filters", 32),
		new PTUpgradeManager.AdminFolderInfo("PTGADGETS", "Gadgets", 43),
		new PTUpgradeManager.AdminFolderInfo("PTGCSERVERS", "Gadget Servers", 48),
		new PTUpgradeManager.AdminFolderInfo("PTINVITATIONS", "Invitations", 44),
		new PTUpgradeManager.AdminFolderInfo("PTJOBS", "Jobs", 256),
		new PTUpgradeManager.AdminFolderInfo("PTPROPERTIES", "Properties", 36),
		new PTUpgradeManager.AdminFolderInfo("PTPUBLICATIONS", "Publications", 33), 
		new PTUpgradeManager.AdminFolderInfo("PTUSERGROUPS", "Groups", 2),
		new PTUpgradeManager.AdminFolderInfo("PTUSERINTERFACES", "User Interfaces", 53),
		new PTUpgradeManager.AdminFolderInfo("PTUSERS", "Users", 1)
	};

	/**
	 * Keyed by class and category, with Integer folder IDs. Uncategorized objects use an empty
	 * category. The class map below stores both its keys and its values as strings.
	 */
	private XPHashtable m_mapCatToAdminFolder = new XPHashtable();
	private XPHashtable m_mapClassToAdminFolder = new XPHashtable();

	private void SetupAdminFolders() {
		logger.Info("Clearing the PTAdminFolderObjects table");
        //build the classid list to delete only objects we're going to create over
		String sClassesToDelete= "";
		final int lNumAdminFolders = arrAdminFolders.length;
		for (int lAdminFolderIndex = 0; lAdminFolderIndex < lNumAdminFolders; ++lAdminFolderIndex) {
			AdminFolderInfo pAdminFolder = arrAdminFolders[lAdminFolderIndex];
			String sThisClass;
			if (0 == sClassesToDelete.length())
				sThisClass = Global.ReplaceTokens("{0}, {1}", 61, pAdminFolder.lClassID);
			else
				sThisClass = Global.ReplaceTokens(", {0}", pAdminFolder.lClassID);
			sClassesToDelete = sClassesToDelete + sThisClass;
		}
		// Clears only these classes, so the copy step further down starts with no rows for them.
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DELETE_ADMINFOLDEROBJECTS",
							Global.Arr(sClassesToDelete)));
	
		PTAdminCatalog pAdminCat = new PTAdminCatalog(m_InternalSession);
		for (int lAdminFolderIndex = 0; lAdminFolderIndex < lNumAdminFolders; ++lAdminFolderIndex) {
			AdminFolderInfo pAdminFolder = arrAdminFolders[lAdminFolderIndex];
			
			//create the type folders
			logger.Info(Global.ReplaceTokens(
				"Creating an Admin Folder to hold objects of type {0}", pAdminFolder.pchFolderName));
			IPTAdminFolder spTypeFolder = pAdminCat.CreateAdminFolder(1, 0);
			spTypeFolder.SetName(pAdminFolder.pchFolderName);
			IPTServerContext spISCType = spTypeFolder;
			IPTAccessList spITypeACL = spISCType.GetACL();
			//give Everyone access to the folder
			IPTAccessListEntry spITypeACE = spITypeACL.Find(2, 51);
			if (null == spITypeACE)
				spITypeACE = spITypeACL.Add(2, 51, 3, "Everyone", -1, false);
			else
				spITypeACE.SetAccessLevel(3);
			spISCType.Store();
			final int lTypeFolderID = spISCType.GetObjectID();
			// Unlocked only after Store, once the new object ID has been read.
			spISCType.UnlockObject();
			m_mapClassToAdminFolder.PutElement(XPConvert.ToString(pAdminFolder.lClassID), XPConvert.ToString(lTypeFolderID));
			IOKDBCursor spCatCursor = m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery("UPGRADE_SELECT_DISTINCT_CATS",
													Global.Arr(pAdminFolder.pchTableName)), 7200);
			IOKDBResultSet CatResults = spCatCursor.Open(-1);
			if (!CatResults.IsEmpty()) {
				for (int iRowIndex = 0; iRowIndex < CatResults.GetNumRows(); ++iRowIndex) {
					final IOKDBRow spRow = CatResults.GetRow(iRowIndex);
					final String sCat = spRow.GetString("CATEGORY");
					int iCatFolderID;
					//users in the Default Profiles category go to folder 3
					if (1 == pAdminFolder.lClassID && 0 == sCat.compareToIgnoreCase("Default Profiles")) {
						// No folder is created here. The category is matched ignoring case, and
						// only for class 1.
						iCatFolderID = 3;
					} else { //create the category folder
						logger.Info(Global.ReplaceTokens(
							"Creating an Admin Folder to hold objects of type {0} that are in the category {1}",
							pAdminFolder.pchFolderName, sCat));		
						IPTAdminFolder spCatFolder = pAdminCat.CreateAdminFolder(lTypeFolderID, 0);
						spCatFolder.SetName(sCat);
						IPTServerContext spISCCat = spCatFolder;
						IPTAccessList spIACL = spISCCat.GetACL();
						//give Everyone access to the folder
						IPTAccessListEntry spIACE = spIACL.Find(2, 51);
						if (null == spIACE)
							spIACE = spIACL.Add(2, 51, 3, "Everyone", -1, false);
						else
							spIACE.SetAccessLevel(3);
						spISCCat.Store();
						iCatFolderID = spISCCat.GetObjectID();
						spISCCat.UnlockObject();
					}
					
					//move the appropriate objects into this folder
					logger.Info(Global.ReplaceTokens(
						"Putting objects of type {0} that are in the category {1} into folder {2} (which was just made)",
						pAdminFolder.pchFolderName, sCat, iCatFolderID));
					// The category is passed as a parameter, not spliced into the query text.
					PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_UPDATE_FOLDERID_FOR_CAT",
										Global.Arr(
												pAdminFolder.pchTableName,
												iCatFolderID)),
							sCat);
					String sKey = CreateAdminFolderHashKey(pAdminFolder.lClassID, sCat);
					m_mapCatToAdminFolder.PutElement(sKey, new Integer(iCatFolderID));
				}
			}
	
			//create the null cat folder
			logger.Info(Global.ReplaceTokens(
				"Creating an Admin Folder to hold objects of type {0} that are not in any category",
				pAdminFolder.pchFolderName));		
			// Created for every class, even when no object in it lacks a category.
			IPTAdminFolder spNullCatFolder = pAdminCat.CreateAdminFolder(lTypeFolderID, 0);
			String sUncategorizedFolderName = Global.ReplaceTokens("Uncategorized {0}", pAdminFolder.pchFolderName);
			spNullCatFolder.SetName(sUncategorizedFolderName);
			IPTServerContext spISCNullCat = spNullCatFolder;
			IPTAccessList spINullACL = spISCNullCat.GetACL();
			//give Everyone access to the folder
			IPTAccessListEntry spINullACE = spINullACL.Find(2, 51);
			if (null == spINullACE)
				spINullACE = spINullACL.Add(2, 51, 3, "Everyone", -1, false);
			else
				spINullACE.SetAccessLevel(3);
			spISCNullCat.Store();
			final int lNullCatFolderID = spISCNullCat.GetObjectID();
			spISCNullCat.UnlockObject();
	
			//move the appropriate objects into this folder
			logger.Info(Global.ReplaceTokens(
				"Putting objects of type {0} that are not in any category into folder {1} (which was just made)",
				pAdminFolder.pchFolderName, lNullCatFolderID));
			PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_UPDATE_FOLDER_NULL_CAT",
								Global.Arr(
										pAdminFolder.pchTableName,
										lNullCatFolderID)));
			String sNullKey = CreateAdminFolderHashKey(pAdminFolder.lClassID, "");
			m_mapCatToAdminFolder.PutElement(sNullKey, new Integer(lNullCatFolderID));
	
			// Now copy all the info into the PTAdminFolderObjects for this class
			logger.Info(Global.ReplaceTokens("Copying info for {0} objects to PTADMINFOLDEROBJECTS table",
				pAdminFolder.pchFolderName));
			// Runs after every object of this class has been given its new folder ID.
			PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_COPY_INFO_TO_ADMINFOLDEROBJECTS",
								Global.Arr(
										pAdminFolder.lClassID,
										GetDateNowString(),
										pAdminFolder.pchTableName)));
			
			//special case for gadget templates
			if (43 == pAdminFolder.lClassID) {
				// Uses 61, the extra class ID that was also deleted from PTAdminFolderObjects at
				// the start.
				PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_UPDATE_FOLDER_CLASSID_FOR_GADGET_TEMPLATES"),
									Global.Arr(
											61,
											43,
											3));
			}
	
			//also, fixup the folders for job servers
			if (256 == pAdminFolder.lClassID) {
				// Both job server steps run only for class 256. They cover rows with and without a
				// category.
				logger.Info("Moving Job Server registration from Categories to Folders");
				PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_REREGISTER_JOB_FOLDERS_NOTNULL",
									Global.Arr(
											GetDateNowString())));
				logger.Info("Moving Job Server registration from Categories to Folders for NULL Categories");
				PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_REREGISTER_JOB_FOLDERS_NULL",
									Global.Arr(
											GetDateNowString())));
			}
	
			//drop the category column
			logger.Info(Global.ReplaceTokens("Dropping the CATEGORY column from table {0}",
				pAdminFolder.pchTableName));
			// This must stay the last step for each class, because the category select and the
			// folder updates above all read CATEGORY.
			PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DROP_CAT_COL", 
												Global.Arr(pAdminFolder.pchTableName)));
	
		}
	}

	private void MoveSubportalAdminFolder()
	{
		PTAdminCatalog pAdminCat = new PTAdminCatalog(m_InternalSession);

		pAdminCat.MoveAdminFolderInternal(5, 1, false);
	}

	private void MoveGadgetsToWebServicesPart2()
	{
		logger.Info("Moving Web Services to Gadget folders");

		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_SET_WS_FOLDERID"));

		logger.Info("Fixing up the AdminFolderObjects table for Web Services");

		// The same value, 47, is passed to the delete and to the fixup query that follows it.
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DELETE_FROM_ADMINFOLDERS"), 47);

		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_FIXUP_ADMINFOLDERS_FOR_WS",
							Global.Arr(
									47,
									GetDateNowString())));
	}

	private void CleanPrefs() {
		logger.Info("Deleting defunct MyPages prefs");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_CLEAN_MYPAGESPREFS"));

		logger.Info("Deleting defunct MyCommunity prefs");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_CLEAN_MYCOMMPREFS"));

		logger.Info("Deleting defunct MyPages");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_CLEAN_MYPAGES"));

		logger.Info("Deleting defunct MyPagesGadgets");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_CLEAN_MYPAGESGADGETS"));
	}
}
