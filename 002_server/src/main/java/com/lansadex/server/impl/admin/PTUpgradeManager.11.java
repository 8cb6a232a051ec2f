package com.lansadex.server.impl.admin;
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
 * Applies upgrade steps to the portal schema and seed data. Each step compares the version being
 * upgraded from (and sometimes to) with the version recorded on a table entry.
 */
public class PTUpgradeManager  extends PTBase implements IPTUpgradeManager
{
  private static final OpenLogger logger = OpenLogService
    .GetLogger(PortalLogComponents.Admin, PTUpgradeManager.class);

  private InternalSession m_InternalSession;

/**
 * Describes one column of a table added during upgrade. Columns flagged as part of the primary key
 * together form that table's key.
 */
public static class NewColInfo
    {
        String pchColumnName;
        int Datatype;
        int lWidth;
        boolean bAllowNULL;
		boolean bPartOfPrimaryKey;
        
        NewColInfo(String sColNameArg, int iDatatypeArg, int iWidthArg, boolean bAllowNULLArg, boolean bPartOfPrimaryKeyArg)
        {
        	pchColumnName = sColNameArg;
        	Datatype = iDatatypeArg;
        	lWidth = iWidthArg;
        	bAllowNULL = bAllowNULLArg;      
        	bPartOfPrimaryKey = bPartOfPrimaryKeyArg;
        }
    }

 
    /**
     * Describes one index added during upgrade. The column list is a single string, and the
     * version records which release introduced the index.
     */
    public static class NewIndexInfo 
    {        
        String pchTableName;
        String pchIndexName;
        String pchColumnNames;
        boolean bUnique;     
        boolean bPrimaryKey;
		boolean bPrimaryKeyAlreadyExists;
        double fLansadexVersion;
        
       NewIndexInfo(String sTableNameArg, String sIndexNameArg, String sColumnNamesArg, boolean bUniqueArg, boolean bPrimaryKeyArg, boolean bPrimaryKeyAlreadyExistsArg, double fLansadexVersionArg)
        {
           pchTableName = sTableNameArg;
           pchIndexName = sIndexNameArg;
           pchColumnNames = sColumnNamesArg;
           bUnique = bUniqueArg;
           bPrimaryKey = bPrimaryKeyArg;
		   bPrimaryKeyAlreadyExists = bPrimaryKeyAlreadyExistsArg;
           fLansadexVersion = fLansadexVersionArg;
        }
    }
    
 /**
  * Rebuilds every view altered in the range (from, to], with the lower bound excluded. A view
  * altered in 6.0 is rebuilt when upgrading 5.0 to 6.0, but not 6.0 to 6.0. A database type of 0
  * applies the view to every database.
  */
 private void AddNewViews(double dblVersionFrom, double dblVersionTo)
    {
		int lNumViews = ViewInfo.length;
		
		for (int lViewIndex = 0; lViewIndex < lNumViews; lViewIndex++)
		{
			NewViewInfo pViewInfo = ViewInfo[lViewIndex];
			//if this version is newer than from version and as old as to version and db = 0 (all dbs) or db = db type, then create view
			 if (pViewInfo.fAlteredInLansadexVersion > dblVersionFrom && pViewInfo.fAlteredInLansadexVersion <= dblVersionTo 
					&&
				(pViewInfo.nDBType == 0 || pViewInfo.nDBType == InternalSession.GetDatabaseService().GetDatabaseType()))
             {
				 // A view created at or before the from-version already exists, so it is dropped
				 // before being recreated. A view created later is new and is only created.
				 if (pViewInfo.fCreatedInLansadexVersion <= dblVersionFrom)
				 {
					logger.Info (Global.ReplaceTokens("Dropping pre-existing view {0}", pViewInfo.pchViewName));
					PerformSQLCommand( AdminPkgSQL.GetQuery("UPGRADE_DROP_VIEW", Global.Arr(pViewInfo.pchViewName)));
				 }
				 
				 String sCreateViewSQL = AdminPkgSQL.GetQuery("UPGRADE_CREATE_VIEW", Global.Arr(pViewInfo.pchViewName, pViewInfo.pchViewText)) ;
				 //passed in SQL will have tokens for variable SQL syntax
				 
				 sCreateViewSQL = Global.ReplaceTokens(sCreateViewSQL, GetRightOuterJoinString(), GetConditionalRightOuterJoinString());

				 logger.Info (Global.ReplaceTokens("Creating new view {0}", pViewInfo.pchViewName));

				 PerformSQLCommand(sCreateViewSQL);
             }
		 }
    }

	//defunct classes array
	public static class DefunctClassInfo
    {
        int lClassID;
        
        public DefunctClassInfo(int iClassIDArg)
        {
        	lClassID = iClassIDArg;
        }
    }

	public static final DefunctClassInfo[] arrDefunctClasses =
	{
		new DefunctClassInfo(47),
		new DefunctClassInfo(513),
		new DefunctClassInfo(514)
	};

    private static final int DB_OBJECT_TYPE_PACKAGE = 0;
    private static final int DB_OBJECT_TYPE_TRIGGER = 1;

	/**
	 * For each defunct class, deletes the object counter row before the class description row.
	 */
	private void RemoveDefunctClasses()
    {
		int lNumDefunctClasses = arrDefunctClasses.length;

		int iClassIDToDelete;
		
		for (int lDefunctClassIndex = 0; lDefunctClassIndex < lNumDefunctClasses; lDefunctClassIndex++)
		{
			DefunctClassInfo pDefunctClassInfo = arrDefunctClasses[lDefunctClassIndex];
			iClassIDToDelete = pDefunctClassInfo.lClassID;

			//objctrs
			PerformSQLCommand (AdminPkgSQL.GetQuery("UPGRADE_DELETE_OBJCTRS_BY_CLASSID"), iClassIDToDelete);

			//classdesc
			PerformSQLCommand (AdminPkgSQL.GetQuery("UPGRADE_DELETE_CLASSDESC_BY_CLASSID"), iClassIDToDelete);
		 }
    }

	public static class OracleMaterializationObjectInfo
    {
        String sObjectName;
        int iObjectType;
        
         public OracleMaterializationObjectInfo(String sName, int iType)
        {
        	sObjectName = sName;
	        iObjectType = iType;
        }
    }

	/**
	 * Packages and triggers dropped before the materialized PTVGROUPMEMBERSHIP table. Each package
	 * is listed ahead of the triggers that share its name prefix.
	 */
	public static final OracleMaterializationObjectInfo[] arrOracleMaterializationObjects =
	{
		new OracleMaterializationObjectInfo("PTUL_STATE_PKG", DB_OBJECT_TYPE_PACKAGE),
		new OracleMaterializationObjectInfo("UPDATE_PTUL_RESET", DB_OBJECT_TYPE_TRIGGER),
		new OracleMaterializationObjectInfo("MODIFY_PTUL", DB_OBJECT_TYPE_TRIGGER),
		new OracleMaterializationObjectInfo("MODIFY_PTUL_AFTER", DB_OBJECT_TYPE_TRIGGER),
		new OracleMaterializationObjectInfo("PTGG_STATE_PKG", DB_OBJECT_TYPE_PACKAGE),
		new OracleMaterializationObjectInfo("UPDATE_PTGG_RESET", DB_OBJECT_TYPE_TRIGGER),
		new OracleMaterializationObjectInfo("MODIFY_PTGG", DB_OBJECT_TYPE_TRIGGER),
		new OracleMaterializationObjectInfo("MODIFY_PTGG_AFTER", DB_OBJECT_TYPE_TRIGGER)
	};

   /**
    * Does nothing unless the materialized table was found. The packages and triggers in the list
    * are dropped before the table itself.
    */
   private void DropMaterializationIfNeeded() 
    {
	   if (IsPTVGroupMembershipMaterialized())
	   {
		   //drop materialization packages and triggers
		   int lNumItems = arrOracleMaterializationObjects.length;

            for (int lItemIndex = 0; lItemIndex < lNumItems; lItemIndex++)
            {
                OracleMaterializationObjectInfo infoMaterialization = arrOracleMaterializationObjects[lItemIndex];
				// Stays empty for an object type that is neither package nor trigger.
				String sqlDropStatement = "";
				if (DB_OBJECT_TYPE_PACKAGE == infoMaterialization.iObjectType)
				{
					sqlDropStatement = AdminPkgSQL.GetQuery("UPGRADE_DROP_PACKAGE", Global.Arr(infoMaterialization.sObjectName));
				}
				else if (DB_OBJECT_TYPE_TRIGGER == infoMaterialization.iObjectType)
				{
					sqlDropStatement = AdminPkgSQL.GetQuery("UPGRADE_DROP_TRIGGER", Global.Arr(infoMaterialization.sObjectName));
				}

				PerformSQLCommand(sqlDropStatement);
			}

		   //drop materialized table
		   String tableName = "PTVGROUPMEMBERSHIP";
		   
		   logger.Info (Global.ReplaceTokens("Dropping pre-existing table {0}", tableName));

		   PerformSQLCommand( AdminPkgSQL.GetQuery("UPGRADE_DROP_TABLE", Global.Arr(tableName)));
	   }
    }

	 private boolean bGMMaterializationInfoCached = false;
	 private boolean bGMIsMaterialized = false;

	 //this method will be called several times, so cache results
	 private synchronized boolean IsPTVGroupMembershipMaterialized()
     {
	 	
		 if (bGMMaterializationInfoCached)
		 	return bGMIsMaterialized;

		 boolean bTableExists = false;
		 
		 // Only database type 1 is checked. For every other type the answer is always false.
		 if (1 == InternalSession.GetDatabaseService().GetDatabaseType())
		 {
				String sqlFindTableCount = AdminPkgSQL.GetQuery("DB_UPGRADE_SELECT_TABLE_EXISTS");
				
				IOKDBCursor spTableCursor = m_InternalSession.CreateCursor(sqlFindTableCount, 7200);
				spTableCursor.SetString(0, "PTVGROUPMEMBERSHIP");
	
				IOKDBResultSet rsTable = spTableCursor.Open(-1);
			
				// An empty result or a count of 0 both mean the table does not exist.
				if (! rsTable.IsEmpty())
				{
					IOKDBRow spRow = rsTable.GetRow(0);
					int lCount = spRow.GetInt(0);
					if (0 < lCount)
						bTableExists = true;
				}
		 }
			
		 bGMIsMaterialized = bTableExists;
		 bGMMaterializationInfoCached = true;
		 
		 return bGMIsMaterialized;
      }


    /**
     * On database type 1, replaces any view named PTVGROUPMEMBERSHIP with a real table of that
     * name. The view must be dropped first because both share the name. The table must exist
     * before its index is built on it.
     */
    private void AddPTVGroupMembershipTableIfNeeded()
    {
    	if (1 == InternalSession.GetDatabaseService().GetDatabaseType())
    	{
    		logger.Info(Global.ReplaceTokens("Dropping pre-existing view {0}", "PTVGROUPMEMBERSHIP") );
	 
    		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DROP_VIEW", Global.Arr("PTVGROUPMEMBERSHIP")));

    		AddNewTable(PTVGroupMembershipTable);

	    	AddNewIndex(PTVGroupMembershipIndex);
	    }
    }

   	/**
   	 * USERID and GROUPID are both non-null and both flagged as key columns, so each user and group
   	 * pair can appear at most once.
   	 */
   	public static final NewTableInfo PTVGroupMembershipTable = new NewTableInfo("PTVGROUPMEMBERSHIP", true, true, 6.0, "VGROUPMEMBERSHIP1",
	                 new NewColInfo[]
					{
						new NewColInfo("USERID", 1, 0, false, true),
						new NewColInfo("GROUPID", 1, 0, false, true)
					});

    /**
     * Non-unique because one group has many member rows. Lookups by GROUPID alone cannot use a key
     * that leads with USERID.
     */
    public static final NewIndexInfo PTVGroupMembershipIndex = new NewIndexInfo("PTVGROUPMEMBERSHIP", "IX_PTVGROUPMEMGRPID", 
		"GROUPID", false, false, false, 6.0);


	/**
	 * Each class has two versions. The counter version decides when its object counter row is
	 * added, and the description version decides when its class description row is added.
	 */
	public static class ClassInfo
	{
		int lClassID; 
		String pchClassDesc; 
		String pchTableName; 
		String pchObjectIDCol;
		String pchNameCol;
		String pchFolderIDCol;
		double fCounterVersion;
		double fDescVersion;
		boolean bRequiresUniqueNames;
		
		public ClassInfo(int iClassIDArg, String sDescArg, String sTableArg, String sObjIDColArg, String sNameColArg, String sFolderIDColArg, double dCounterVersionArg, double dDescVersionArg, boolean bRequiresUniqueNamesArg)
		{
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
	 * Entries are added when their version is greater than the from-version. Upgrading from 5.0
	 * adds only the 6.0 entries: 47, 514, 520, 519 and 518. Class 53 has counter 4.5 and
	 * description 5.0, so an upgrade from 4.5 adds only its description row.
	 */
	public static final ClassInfo[] arrClasses =
    {
        new ClassInfo(7, "Profile Sources", "PTPROFILESOURCES", "OBJECTID", "NAME", "FOLDERID", 5.0, 5.0, true),
        new ClassInfo(8, "Experience Definition", "PTSUBPORTALS", "OBJECTID", "NAME", "FOLDERID", 5.0, 5.0, true),
        new ClassInfo(20, "Admin Folder", "PTADMINFOLDERS", "FOLDERID", "NAME", "FOLDERID",  5.0, 5.0, true),
        new ClassInfo(54, "Community Template", "PTCOMMTEMPLATES", "OBJECTID", "NAME", "FOLDERID",  5.0, 5.0, true),                        
        new ClassInfo(55, "Gadget Bundle", "PTGADGETBUNDLES", "OBJECTID", "NAME", "FOLDERID",  5.0, 5.0, true),                        
        new ClassInfo(56, "Page Template", "PTPAGETEMPLATES", "OBJECTID", "NAME", "FOLDERID",  5.0, 5.0, true),                        
        new ClassInfo(47, "Web Services", "PTWEBSERVICES", "OBJECTID", "NAME", "FOLDERID",  6.0, 6.0, true),                        
        new ClassInfo(58, "Extended Operations", "PTEXTOPERATIONS", "OBJECTID", "NAME", "FOLDERID",  5.0, 5.0, true),           
        new ClassInfo(59, "Profile Page", "PTPROFILEPAGES", "OBJECTID", "NAME", "FOLDERID",  5.0, 5.0, false),            
        new ClassInfo(60, "Profile Section", "PTPROFILESECTIONS", "OBJECTID", "NAME", "FOLDERID",  5.0, 5.0, false),            
        new ClassInfo(61, "Portlet Template", null, null, null, null,  5.0, 5.0, false),
        new ClassInfo(515, "Site Map Folder", "PTSITEMAPFOLDERS", "OBJECTID", "NAME", "FOLDERID",  5.0, 5.0, true),            
        new ClassInfo(516, "Site Map Link", "PTSITEMAPLINKS", "OBJECTID", null, null,  5.0, 5.0, false),            
        new ClassInfo(19, "Admin Catalog", null, null, null, null,  5.0, 5.0, false),            
        new ClassInfo(517, "Site Map Web Link", null, null, null, null,  5.0, 5.0, false),            
        new ClassInfo(601, "Job Log Instance", "PTJOBLOGS", "INSTANCEID", null, null, 5.0, 5.0, false),

        new ClassInfo(33, "Snapshop", "PTSAVEDSEARCHES", "OBJECTID", "NAME", "FOLDERID",  4.5, 4.5, true),            
		new ClassInfo(6, "Activities", "PTACTIVITIES", "OBJECTID", "NAME", null,  4.5, 4.5, false),            
		new ClassInfo(44, "Invitations", "PTINVITATIONS", "OBJECTID", "NAME", "FOLDERID",  4.5, 4.5, true),            
		new ClassInfo(1, "Lansadex User", "PTUSERS", "OBJECTID", "NAME", "FOLDERID",  4.5, 4.5, false),            
		new ClassInfo(2, "Lansadex User Group", "PTUSERGROUPS", "OBJECTID", "NAME", "FOLDERID",  4.5, 4.5, true),            
		new ClassInfo(3, "Authentication Sources", "PTAUTHSOURCES", "OBJECTID", "NAME", "FOLDERID",  4.5, 4.5, true),            
		new ClassInfo(16, "Catalog", null, null, null, null,  4.5, 4.5, false),            
		new ClassInfo(17, "Catalog Folder", "PTFOLDERS", "OBJECTID", "NAME", "PARENTFOLDERID",  4.5, 4.5, true),            
		new ClassInfo(18, "Catalog Card", "PTCARDS", "OBJECTID", "NAME", null,  4.5, 4.5, true),            
		new ClassInfo(32, "Filter", "PTFILTERS", "OBJECTID", "NAME", "FOLDERID",  4.5, 4.5, true),            
		new ClassInfo(35, "Content Source", "PTDATASOURCES", "OBJECTID", "NAME", "FOLDERID",  4.5, 4.5, true),            
		new ClassInfo(36, "Property", "PTPROPERTIES", "OBJECTID", "NAME", "FOLDERID",  4.5, 4.5, true),            
		new ClassInfo(37, "Content Type", "PTDOCUMENTTYPES", "OBJECTID", "NAME", "FOLDERID",  4.5, 4.5, true),      
		new ClassInfo(38, "Content Crawler", "PTCRAWLERS", "OBJECTID", "NAME", "FOLDERID",  4.5, 4.5, true),   
		new ClassInfo(39, "Content Type Map", null, null, null, null,  4.5, 4.5, false),            
		new ClassInfo(40, "Property Map", null, null, null, null,  4.5, 4.5, false),         
		
		new ClassInfo(42, "Taxonomist", "PTTAXONOMISTS", "OBJECTID", "NAME", "FOLDERID",  4.5, 4.5, true),            
		new ClassInfo(43, "Portlets", "PTGADGETS", "OBJECTID", "NAME", "FOLDERID",  4.5, 4.5, true),            
		new ClassInfo(45, "ACL Sync Map", null, null, null, null,  4.5, 4.5, false),   
		new ClassInfo(46, "Federated Portals", "PTFEDPORTALS", "OBJECTID", "NAME", "FOLDERID",  4.5, 4.5, true),            
		new ClassInfo(48, "Gadget Content Server", "PTGCSERVERS", "OBJECTID", "NAME", "FOLDERID",  4.5, 4.5, true),            
		new ClassInfo(50, "Audit Messages", null, null, null, null,  4.5, 4.5, false),            
		new ClassInfo(53, "User Interface", "PTUSERINTERFACES", "OBJECTID", "NAME", "FOLDERID",  4.5, 5.0, true),  
		new ClassInfo(256, "Job", "PTJOBS", "OBJECTID", "NAME", "FOLDERID",  4.5, 4.5, true),            
		new ClassInfo(257, "Schedule", null, null, null, null,  4.5, 4.5, false),            
		new ClassInfo(512, "Communities", "PTCOMMUNITIES", "OBJECTID", "NAME", "FOLDERID",  4.5, 4.5, true),            

		new ClassInfo(4096, "Search Update Agent", null, null, null, null,  4.5, 4.5, false),            
		new ClassInfo(4097, "Weekly Housekeeping Agent", null, null, null, null,  4.5, 4.5, false),            
		new ClassInfo(65536, "Card Refresh Agent", null, null, null, null,  4.5, 4.5, false),            

		new ClassInfo(514, "Page", "PTPAGES", "OBJECTID", "NAME", "FOLDERID",  6.0, 6.0, true),            
		new ClassInfo(520, "GuestLogin", "PTGUESTLOGINS", "OBJECTID", "NAME", "FOLDERID",  6.0, 6.0, true),            
		new ClassInfo(519, "Expression", "PTEXPRESSIONS", "OBJECTID", "NAME", "FOLDERID",  6.0, 6.0, true),            
		new ClassInfo(518, "My Pages Container", null, null, null, null,  6.0, 6.0, false)            
	};  
	
	/**
	 * The two checks are independent, so a class can get its counter row, its description row,
	 * both, or neither.
	 */
	private void AddNewClasses (double dblVersionFrom) 
	{
		int lNumNewClasses = arrClasses.length;

		for (int lNewClassIndex = 0; lNewClassIndex < lNumNewClasses; lNewClassIndex++)
		{
			ClassInfo pClassInfo = arrClasses[lNewClassIndex];

			if (pClassInfo.fCounterVersion > dblVersionFrom)
			{
				logger.Info (Global.ReplaceTokens("Adding class {0} to Object Counters table", pClassInfo.pchClassDesc));
			
				// The current date string is substituted into the query text, while the class ID
				// is passed as a parameter.
				PerformSQLCommand (AdminPkgSQL.GetQuery("UPGRADE_ADD_NEW_CLASSES_OBJCTRS", Global.Arr(GetDateNowString())), pClassInfo.lClassID);
			}

			if (pClassInfo.fDescVersion > dblVersionFrom)
			{
				logger.Info (Global.ReplaceTokens("Adding class {0} to Class Description table", pClassInfo.pchClassDesc));
			
				PerformSQLCommand (AdminPkgSQL.GetQuery("UPGRADE_ADD_NEW_CLASSES_CLASSDESC", Global.Arr(GetDateNowString())), pClassInfo.lClassID, pClassInfo.pchClassDesc);
			}

		}
	}

 /**
  * Removes the security rows first, then the property rows.
  */
 private void DeleteSites()
    {
        logger.Info("Deleting defunct Site security");
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DELETE_SITES_OBJECTSECURITY"));
        logger.Info("Deleting defunct Site properties");
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DELETE_SITES_OBJECTPROPERTIES"));
    }
    /**
     * Deletes the invitation rows, then their security, property and lock rows, in that order.
     */
    private void DeleteInvitations()
    {
        logger.Info("Deleting defunct Invitations");
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DELETE_INVITES"));
        logger.Info("Deleting defunct Invitation security");
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DELETE_INVITES_OBJECTSECURITY"));
        logger.Info("Deleting defunct Invitation properties");
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DELETE_INVITES_OBJECTPROPERTIES"));
        logger.Info("Deleting defunct Invitation locks");
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DELETE_INVITES_OBJECTLOCKS"));
    }

	public static class ObjectNameChangeInfo
    {
        String pchTableName;
        String pchOldName;
        String pchNewName;
        
       	public ObjectNameChangeInfo(String sTableNameArg, String sOldNameArg, String sNewNameArg)
        {
	        pchTableName = sTableNameArg;
	        pchOldName = sOldNameArg;
	        pchNewName = sNewNameArg;
        }
    }

	/**
	 * All renames are within PTPROPERTIES. Each old name is kept, with "Document " put in front of
	 * it.
	 */
	public static final ObjectNameChangeInfo[] arrObjNamesChangeInfo =
   	{
	    	 //existing objects whose names would conflict with new 5.0 objects, with the names they are moved to
        	new ObjectNameChangeInfo("PTPROPERTIES", "Email Address", "Document Email Address"),
        	new ObjectNameChangeInfo("PTPROPERTIES", "Department", "Document Department"),
        	new ObjectNameChangeInfo("PTPROPERTIES", "Manager", "Document Manager"),
        	new ObjectNameChangeInfo("PTPROPERTIES", "Company", "Document Company"),
        	new ObjectNameChangeInfo("PTPROPERTIES", "Address", "Document Address"),
        	new ObjectNameChangeInfo("PTPROPERTIES", "Postal Code", "Document Postal Code"),
        	new ObjectNameChangeInfo("PTPROPERTIES", "State or Province", "Document State or Province"),
        	new ObjectNameChangeInfo("PTPROPERTIES", "City", "Document City"),
        	new ObjectNameChangeInfo("PTPROPERTIES", "Title", "Document Title")
   	};

	/**
	 * Must run before the new 5.0 seed objects are created, or their names would collide with the
	 * existing ones.
	 */
	private void MoveNamesOfSeedItems() 
    {
    	//rename existing objects so that they don't conflict with new 5.0 objects
			int lNumNameChanges = arrObjNamesChangeInfo.length;
			for (int lNameChangeIndex = 0; lNameChangeIndex < lNumNameChanges; lNameChangeIndex++)
			{
				ObjectNameChangeInfo pNameChangeInfo = arrObjNamesChangeInfo[lNameChangeIndex];
				logger.Info (Global.ReplaceTokens("Renaming existing objects named {0} in table {1} to {2} to avoid naming conflicts with new 5.0 objects", pNameChangeInfo.pchOldName, pNameChangeInfo.pchTableName, pNameChangeInfo.pchNewName));

				// The table name goes into the query text because it cannot be a bound parameter.
				// The new name is passed before the old name, and the query relies on that order.
				PerformSQLCommand (AdminPkgSQL.GetQuery("UPGRADE_MOVE_SEED_ITEM_NAME", Global.Arr(pNameChangeInfo.pchTableName)), pNameChangeInfo.pchNewName, pNameChangeInfo.pchOldName);
			}

    }

	/**
	 * Each access level keeps the bits of the level below: 1 is read, 3 is 1 | 2, and 7 is 3 | 4.
	 */
	public static final int PT_45_ACCESS_NONE = 0;
	public static final int PT_45_ACCESS_READONLY = 1;
	public static final int PT_45_ACCESS_READWRITE = 3;
	public static final int PT_45_ACCESS_READWRITEAPPROVE = 7;

}
