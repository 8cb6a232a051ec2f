package com.lansadex.server.impl.admin;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTUpgradeManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Applies schema changes for upgrades between releases, driven by the InsertedColumns table.
 */
public class PTUpgradeManager extends PTBase implements IPTUpgradeManager
{
	// Static Members/Constants
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin, PTUpgradeManager.class);

	// Static Types
	static public class InsertedColInfo
	{
		public String pchTableName;
		public String pchColumnName;
		/**
		 * Code 2 is the only value the code tests; it marks the date columns that bSetDateNow can
		 * fill. Other codes pass straight to CreateDatatypeStatement.
		 */
		public int Datatype;
		/**
		 * Rows set this only with type 0 (10, 32, 255, 510); the rest use 0. It goes through
		 * CreateWidthStatement unchanged.
		 */
		public int lWidth;
		/**
		 * SQL text, not a Java value. String defaults carry their own single quotes ("'EN'"),
		 * numbers are bare. Null means no fill step runs unless the date flag applies.
		 */
		public String pchDefaultVal;
		/**
		 * False makes AddInsertedColumns apply NOT NULL after the fill step.
		 */
		public boolean bAllowNULL;
		/**
		 * This has effect only when Datatype is 2, and then it overrides pchDefaultVal.
		 */
		public boolean bSetDateNow;
		/**
		 * This is the version the column first exists in. A row is applied when this is above the
		 * source version and at most the target version.
		 */
		public double fLansadexVersion;

		// Convenience Ctor 
		public InsertedColInfo(String sTableName, 
							   String sColumnName,
							   int iDatatype,
							   int iWidth,
							   String sDefaultVal,
							   boolean bAllowNULLarg,
							   boolean bSetDateNowarg,
							   double fLansadexVersionArg)
		{
			// This copies the arguments as given, with no checks. Nulls and any type code are
			// accepted here.
			pchTableName = sTableName;
			pchColumnName =  sColumnName;
			Datatype = iDatatype;
			lWidth = iWidth;
			pchDefaultVal = sDefaultVal;
			bAllowNULL = bAllowNULLarg;
			bSetDateNow = bSetDateNowarg;
			fLansadexVersion = fLansadexVersionArg;
		}
	};


	// Static Constants
	public static final InsertedColInfo[] InsertedColumns = 
	{												
		//Table Name, Column Name  Datatype					Width  DefaultVal	Null?  SetDateNow?  Add at version
		new InsertedColInfo("PTACCESSORREG", "LASTMODIFIED_T", 2, 0,		 null, true,  true, 5.0),
		new InsertedColInfo("PTACLSYNCMAP", "LASTMODIFIED_T", 2, 0,		 null, true,  true, 5.0),
		new InsertedColInfo("PTACLSYNCUNMAPPED", "LASTMODIFIED_T", 2, 0,	 null, true,  true, 5.0),
		new InsertedColInfo("PTAUTHPROVREG", "LASTMODIFIED_T", 2, 0,		 null, true,  true, 5.0),

		new InsertedColInfo("PTAUTHSOURCES", "FOLDERID", 1, 0,				 "-1", false,  false, 5.0),
		new InsertedColInfo("PTAUTHSOURCES", "ISLOCALIZED", 1, 0,				 "0", false, false, 5.0),
		new InsertedColInfo("PTAUTHSOURCES", "LANG", 0, 10,				 "'EN'", false, false, 5.0),
		new InsertedColInfo("PTAUTHSOURCES", "WEBSERVICEID", 1, 0,				 "0", false, false, 5.0),

		new InsertedColInfo("PTCARDPROPERTIES", "LASTMODIFIED_T", 2, 0,	 null, true,  true, 5.0),
		new InsertedColInfo("PTCARDS", "ISLOCALIZED", 1, 0,						 "0", false, false, 5.0),
		new InsertedColInfo("PTCARDS", "LANG", 0, 10,							 "'EN'", false, false, 5.0),
		new InsertedColInfo("PTCARDSECURITY", "LASTMODIFIED_T", 2, 0,		 null, true,  true, 5.0),
		new InsertedColInfo("PTCARDSTATISTICS", "LASTMODIFIED_T", 2, 0,	 null, true,  true, 5.0),
		new InsertedColInfo("PTCARDSTATUS", "LASTMODIFIED_T", 2, 0,		 null, true,  true, 5.0),
		new InsertedColInfo("PTCLASSDESCRIPTION", "LASTMODIFIED_T", 2, 0, null, true,  true, 5.0),
		new InsertedColInfo("PTCOMMGADGETS", "LASTMODIFIED_T", 2, 0,		 null, true,  true, 5.0),
		new InsertedColInfo("PTCOMMONFIELDS", "LASTMODIFIED_T", 2, 0,		 null, true,  true, 5.0),
		new InsertedColInfo("PTCOMMPAGES", "FROMCOMMTEMP", 1, 0,					 "0", false, false, 5.0),
		new InsertedColInfo("PTCOMMPAGES", "LASTMODIFIED_T", 2, 0,		 null, true,  true, 5.0),
		new InsertedColInfo("PTCOMMPAGES", "MARKEDFORDELETE", 1, 0,				 "0", true,  false, 5.0),
		new InsertedColInfo("PTCOMMPAGES", "PAGETEMPLATEID", 1, 0,				 "1", false, false, 5.0),
		new InsertedColInfo("PTCOMMPAGES", "TOPICPOS", 1, 0,						 "-1", false, false, 5.0),
		new InsertedColInfo("PTCOMMPREFS", "LASTMODIFIED_T", 2, 0,		 null, true,  true, 5.0),
		new InsertedColInfo("PTCOMMSECURITY", "LASTMODIFIED_T", 2, 0,	 null, true,  true, 5.0),
		new InsertedColInfo("PTCOMMUNITIES", "COMMTEMPID", 1, 0,					 "1", true,  false, 5.0),
		new InsertedColInfo("PTCOMMUNITIES", "FOLDERID", 1, 0,					 "-1", false, false, 5.0),
		new InsertedColInfo("PTCOMMUNITIES", "FOOTERID", 1, 0,					 "0", false, false, 5.0),
		new InsertedColInfo("PTCOMMUNITIES", "HEADERID", 1, 0,					 "0", false, false, 5.0),
		new InsertedColInfo("PTCOMMUNITIES", "ISLOCALIZED", 1, 0,					 "0", false, false, 5.0),
		new InsertedColInfo("PTCOMMUNITIES", "LANG", 0,	10,					 "'EN'", false, false, 5.0),
		new InsertedColInfo("PTCOMMUNITIES", "PARENTID", 1,   0,					 null, true,  false, 5.0),
		new InsertedColInfo("PTCOMMUNITIES", "SITEMAPROOTID", 1, 0,				 "-1", false, false, 5.0),
		new InsertedColInfo("PTCRAWLERREJECTS", "LASTMODIFIED_T", 2, 0,	 null, true,  true, 5.0),
		new InsertedColInfo("PTCRAWLERS", "FOLDERID", 1, 0,						 "-1", false, false, 5.0),
		new InsertedColInfo("PTCRAWLERS", "ISLOCALIZED", 1, 0,					 "0", false, false, 5.0),
		new InsertedColInfo("PTCRAWLERS", "LANG", 0, 10,						 "'EN'", false, false, 5.0),
		new InsertedColInfo("PTCURRENTINVITES", "LASTMODIFIED_T", 2, 0,	 null, true, true, 5.0),
		new InsertedColInfo("PTCURRENTINVITES", "NAME", 0, 510,			 "'Default Name'", false, false, 5.0),
		new InsertedColInfo("PTDATASOURCES", "FOLDERID", 1, 0,					 "-1", false, false, 5.0),
		new InsertedColInfo("PTDATASOURCES", "ISLOCALIZED", 1, 0,				 "0", false, false, 5.0),
		new InsertedColInfo("PTDATASOURCES", "LANG", 0, 10,					 "'EN'", false, false, 5.0),
		new InsertedColInfo("PTDATASOURCES", "WEBSERVICEID", 1, 0,				 "0", false, false, 5.0),
		new InsertedColInfo("PTDATASRCPROVREG", "LASTMODIFIED_T", 2, 0,	 null, true, true, 5.0),
		new InsertedColInfo("PTDOCTYPEINFO", "LASTMODIFIED_T", 2, 0,		 null, true, true, 5.0),
		new InsertedColInfo("PTDOCUMENTTYPES", "FOLDERID", 1, 0,					 "-1", false, false, 5.0),
		new InsertedColInfo("PTDOCUMENTTYPES", "ISLOCALIZED", 1, 0,				 "0", false, false, 5.0),
		new InsertedColInfo("PTDOCUMENTTYPES", "LANG", 0, 10,					 "'EN'", false, false, 5.0),
		new InsertedColInfo("PTDTMIDENTIFIERS", "LASTMODIFIED_T", 2, 0,	 null, true, true, 5.0),
		new InsertedColInfo("PTDTMSECTIONS", "LASTMODIFIED_T", 2, 0,		 null, true, true, 5.0),
		new InsertedColInfo("PTFEDPORTALS", "FOLDERID", 1, 0,					 "-1", false, false, 5.0),
		new InsertedColInfo("PTFEDPORTALS", "ISLOCALIZED", 1, 0,					 "0", false, false, 5.0),
		new InsertedColInfo("PTFEDPORTALS", "LANG", 0, 10,						 "'EN'", false, false, 5.0),
		new InsertedColInfo("PTFEDPORTALS", "WEBSERVICEID", 1, 0,					 "-1", false, false, 5.0),
		new InsertedColInfo("PTFEDSEARCHREG", "LASTMODIFIED_T", 2, 0,	 null, true, true, 5.0),
		new InsertedColInfo("PTFILTERS", "FOLDERID", 1, 0,						 "-1", false, false, 5.0),
		new InsertedColInfo("PTFILTERS", "ISLOCALIZED", 1, 0,						 "0", false, false, 5.0),
		new InsertedColInfo("PTFILTERS", "LANG", 0, 10,						 "'EN'", false, false, 5.0),
		new InsertedColInfo("PTFOLDERCARDS", "LASTMODIFIED_T", 2, 0,		 null, true,  true, 5.0),
		new InsertedColInfo("PTFOLDERFILTERS", "LASTMODIFIED_T", 2, 0,	 null, true,  true, 5.0),
		new InsertedColInfo("PTFOLDERIDPATHS", "LASTMODIFIED_T", 2, 0,	 null, true,  true, 5.0),
		new InsertedColInfo("PTFOLDERPATHS", "LASTMODIFIED_T", 2, 0,		 null, true,  true, 5.0),
		new InsertedColInfo("PTFOLDERS", "DEFAULTSEARCHORDERBY", 1, 0,			 "1", false, false, 5.0),
		new InsertedColInfo("PTFOLDERS", "EXISTRR", 1, 0,							 "0", false, false, 5.0),
		new InsertedColInfo("PTFOLDERS", "ISLOCALIZED", 1, 0,						 "0", false, false, 5.0),
		new InsertedColInfo("PTFOLDERS", "LANG", 0, 10,						 "'EN'", false, false, 5.0),

		new InsertedColInfo("PTFOLDERSECURITY", "LASTMODIFIED_T", 2, 0,	 null, true,  true, 5.0),
		new InsertedColInfo("PTFOLDERSTATUS", "LASTMODIFIED_T", 2, 0,	 null, true,  true, 5.0),
		new InsertedColInfo("PTGADGETPROVREG", "LASTMODIFIED_T", 2, 0,	 null, true,  true, 5.0),
		new InsertedColInfo("PTGADGETS", "FOLDERID", 1, 0,						 "-1", false, false, 5.0),
		new InsertedColInfo("PTGADGETS", "ISLOCALIZED", 1, 0,						 "0", false, false, 5.0),
		new InsertedColInfo("PTGADGETS", "LANG", 0, 10,						 "'EN'", false, false, 5.0),
		new InsertedColInfo("PTGADGETS", "MANDATORYORDER", 1, 0,					 "0", false, false, 5.0),
		new InsertedColInfo("PTGADGETS", "TEMPLATEID", 1, 0,						 "0", false, false, 5.0),
		new InsertedColInfo("PTGADGETS", "WEBSERVICEID", 1, 0,					 "-1", false, false, 5.0),

		new InsertedColInfo("PTGADGETSECURITY", "LASTMODIFIED_T", 2, 0,	 null, true,  true, 5.0),
		new InsertedColInfo("PTGCSERVERS", "FOLDERID", 1, 0,						 "-1", false, false, 5.0),
		new InsertedColInfo("PTGCSERVERS", "ISLOCALIZED", 1, 0,					 "0", false, false, 5.0),
		new InsertedColInfo("PTGCSERVERS", "LANG", 0, 10,						 "'EN'", false, false, 5.0),
		new InsertedColInfo("PTINTERNALCARDINFO", "LASTMODIFIED_T", 2, 0,	 null, true,  true, 5.0),
		new InsertedColInfo("PTINVITATIONS", "FOLDERID", 1, 0,					 "-1", false, false, 5.0),
		new InsertedColInfo("PTINVITATIONS", "ISLOCALIZED", 1, 0,				 "0", false, false, 5.0),
		new InsertedColInfo("PTINVITATIONS", "LANG", 0, 10,					 "'EN'", false, false, 5.0),
		new InsertedColInfo("PTJOBHISTORY", "INSTANCEID", 1, 0,						 "0", false, false, 5.0),
		new InsertedColInfo("PTJOBHISTORY", "LASTMODIFIED_T", 2, 0,		 null, true,  true, 5.0),
		new InsertedColInfo("PTJOBLISTS", "LASTMODIFIED_T", 2, 0,			 null, true,  true, 5.0),
		new InsertedColInfo("PTJOBOPHISTORY", "LASTMODIFIED_T", 2, 0,	 null, true,  true, 5.0),
		new InsertedColInfo("PTJOBS", "FOLDERID", 1, 0,							 "-1", false, false, 5.0),
		new InsertedColInfo("PTJOBS", "ISLOCALIZED", 1, 0,						 "0", false, false, 5.0),
		new InsertedColInfo("PTJOBS", "LANG", 0, 10,							 "'EN'", false, false, 5.0),
		new InsertedColInfo("PTLOCKEDACCOUNTS", "LASTMODIFIED_T", 2, 0,	 null, true,  true, 5.0),
		new InsertedColInfo("PTMYCOMMPREFS", "LASTMODIFIED_T", 2, 0,		 null, true,  true, 5.0),
		new InsertedColInfo("PTMYCOMMUNITIES", "LASTMODIFIED_T", 2, 0,	 null, true,  true, 5.0),
		new InsertedColInfo("PTMYPAGES", "LASTMODIFIED_T", 2, 0,			 null, true,  true, 5.0),
		new InsertedColInfo("PTMYPAGESGADGETS", "LASTMODIFIED_T", 2, 0,	 null, true,  true, 5.0),
		new InsertedColInfo("PTMYPAGESPREFS", "LASTMODIFIED_T", 2, 0,		 null, true,  true, 5.0),
		new InsertedColInfo("PTOBJECTCOUNTERS", "LASTMODIFIED_T", 2, 0,	 null, true,  true, 5.0),
		new InsertedColInfo("PTOBJECTLOCKS", "LASTMODIFIED_T", 2, 0,		 null, true,  true, 5.0),
		new InsertedColInfo("PTOBJECTPROPERTIES", "LASTMODIFIED_T", 2, 0, null, true,  true, 5.0),
		new InsertedColInfo("PTOBJECTSECURITY", "LASTMODIFIED_T", 2, 0,	 null, true,  true, 5.0),
		new InsertedColInfo("PTPROPERTIES", "CARDPROP", 1, 0,					 "1", true,  false, 5.0),
		new InsertedColInfo("PTPROPERTIES", "FOLDERID", 1, 0,					 "-1", false, false, 5.0),
		new InsertedColInfo("PTPROPERTIES", "ISLOCALIZED", 1, 0,					 "0", false, false, 5.0),
		new InsertedColInfo("PTPROPERTIES", "LANG", 0, 10,						 "'EN'", false, false, 5.0),
		new InsertedColInfo("PTPROPERTIES", "MANDATORY", 1, 0,					 "0", false, false, 5.0),
		new InsertedColInfo("PTPROPERTIES", "MULTIVALUED", 1, 0,					 "0", false, false, 5.0),
		new InsertedColInfo("PTPROPERTIES", "PICKTABLE", 0, 32,				 null, true,  false, 5.0),
		new InsertedColInfo("PTPROPERTIES", "PICKTYPE", 1, 0,					 "0", false, false, 5.0),
		new InsertedColInfo("PTPROPERTIES", "REFCLASS", 1, 0,					 "0", true,  false, 5.0),
		new InsertedColInfo("PTPROPERTIES", "VISIBLE", 1, 0,						 "1", false, false, 5.0),
		new InsertedColInfo("PTSERVERCONFIG", "LASTMODIFIED_T", 2, 0,		 null, true,  true, 5.0),
		new InsertedColInfo("PTSERVERCONFIG", "SETTINGID", 1, 0,					 "-1", false, false, 5.0),
		new InsertedColInfo("PTTAXONOMISTS", "FOLDERID", 1, 0,					 "-1", false, false, 5.0),
		new InsertedColInfo("PTTAXONOMISTS", "ISLOCALIZED", 1, 0,				 "0", false, false, 5.0),
		new InsertedColInfo("PTTAXONOMISTS", "LANG", 0, 10,					 "'EN'", false, false, 5.0),
		new InsertedColInfo("PTUPLOADEDFILES", "LASTMODIFIED_T", 2, 0,		 null, true,  true, 5.0),
		new InsertedColInfo("PTUSERGROUPS", "FOLDERID", 1, 0,					 "-1", false, false, 5.0),
		new InsertedColInfo("PTUSERGROUPS", "ISLOCALIZED", 1, 0,					 "0", false, false, 5.0),
		new InsertedColInfo("PTUSERGROUPS", "LANG", 0, 10,						 "'EN'", false, false, 5.0),
		new InsertedColInfo("PTUSERINTERFACES", "FOLDERID", 1, 0,				 "-1", false, false, 5.0),
		new InsertedColInfo("PTUSERINTERFACES", "ISLOCALIZED", 1, 0,				 "0", false, false, 5.0),
		new InsertedColInfo("PTUSERINTERFACES", "LANG", 0, 10,					 "'EN'", false, false, 5.0),
		new InsertedColInfo("PTUSERS", "FOLDERID", 1, 0,							 "-1", false, false, 5.0),
		new InsertedColInfo("PTUSERS", "ISLOCALIZED", 1, 0,						 "0", false, false, 5.0),
		new InsertedColInfo("PTUSERS", "LANG", 0, 10,							 "'EN'", false, false, 5.0),

		new InsertedColInfo("PTUSERS", "LOGINNAME", 0, 255,				 "NAME", false, false, 5.0),

		new InsertedColInfo("PTPUBLICATIONS", "FOLDERID", 1, 0,					 "-1", false, false, 5.0),
		new InsertedColInfo("PTPUBLICATIONS", "SAVEDSEARCHID", 1, 0,				 null, true,  false, 5.0),

		// Columns added in 6.0
		new InsertedColInfo("PTPAGETEMPLATES", "DPISLOCALIZED",1, 0,				 "0", false, false, 6.0),
		new InsertedColInfo("PTPAGETEMPLATES", "DPLANG", 0, 10,				 "'en'", false, false, 6.0),
		new InsertedColInfo("PTCOMMUNITIES", "INHERITCOMMTEMP", 1, 0,				 "1", false, false, 6.0),
		new InsertedColInfo("PTCOMMUNITIES", "DELETINGFOLDER", 1, 0,				 "0", false, false, 6.0),
		new InsertedColInfo("PTUSERLINKS", "ISDYNAMIC", 1, 0,					     "0", false, false, 6.0),
		new InsertedColInfo("PTUSERLINKS", "ISSTATIC", 1, 0,						 "1", false, false, 6.0),
		new InsertedColInfo("PTSUBPORTALS", "STYLESHEET", 0, 255,			 null, true, false, 6.0),
		new InsertedColInfo("PTUSERS", "USERTYPE", 1, 0,						     "0", false, false, 6.0),
		new InsertedColInfo("PTBESTBETS", "SETUPSEARCHTEXT", 0, 255,		 null, true, false, 6.0),
		new InsertedColInfo("PTBESTBETS", "LOCALELANG", 0, 10,					 "'EN'", true, false, 6.0),
		new InsertedColInfo("PTBESTBETS", "OWNERID", 1, 0,						 "1", true, false, 6.0),
		new InsertedColInfo("PTBESTBETS", "CREATED", 2, 0,					 null, true, true, 6.0),
		new InsertedColInfo("PTBESTBETS", "LASTMODIFIEDBY", 1, 0,					 "1", true, false, 6.0),
	};


	// Private function that inserts the columns added between the two versions
	private void AddInsertedColumns(double dblVersionFrom, double dblVersionTo)
	{
		int lNewColIndex;
		InsertedColInfo pInfo;

		// Fill in the properties
		int lNumInsertedCols = InsertedColumns.length;
		
		for (lNewColIndex = 0; lNewColIndex < lNumInsertedCols; lNewColIndex++)
		{
			// Table and column names come only from the constant array and go into the SQL text
			// verbatim.
			pInfo = InsertedColumns[lNewColIndex];

			// Check if we should add the column for this upgrade
			if (!(pInfo.fLansadexVersion > dblVersionFrom && 
				  pInfo.fLansadexVersion <= dblVersionTo  ))					 
			{
				continue;
			}
			
			// Create the ALTER TABLE ADD statement
			String sAlterTableAddColSQL = AdminPkgSQL.GetQuery("ALTER_TABLE_ADD_COL");
			// The ADD gets only table, column, type and width, so the new column starts nullable
			// with no default. The fill and NOT NULL steps below supply the rest.
			String sAlterStatement = Global.ReplaceTokens(sAlterTableAddColSQL,
														  pInfo.pchTableName,
														  pInfo.pchColumnName,
														  CreateDatatypeStatement(pInfo.Datatype),
														  CreateWidthStatement(pInfo.lWidth));

			// Add the column
			logger.Info(Global.ReplaceTokens("Adding new column {0} to table {1}", pInfo.pchColumnName,pInfo.pchTableName));
			
			// The column must exist before the fill statement below can reference it.
			PerformSQLCommand(sAlterStatement);

			// Set the field to its default value.  If it's a datetime column and the
			// flag says to set the value to now, set the value to now.  Otherwise, if
			// there is a default value string, use that
			if (null != pInfo.pchDefaultVal ||
				(2 == pInfo.Datatype && pInfo.bSetDateNow))
			{
				// The outer condition guarantees one of the branches below assigns this, so the
				// empty string is never sent.
				String sNewValue = "";
				
				// The date branch wins when both apply: a type-2 row with bSetDateNow gets the
				// current date even if it also has a default string.
				if (2 == pInfo.Datatype && pInfo.bSetDateNow) {
					sNewValue = GetDateNowString();
				}
				else if (null != pInfo.pchDefaultVal) {
					sNewValue = pInfo.pchDefaultVal;
				}

				logger.Info(Global.ReplaceTokens("Setting column {0}.{1} to default value {2}", pInfo.pchTableName,
																								 pInfo.pchColumnName,
																								 sNewValue));
				// The fill runs before any NOT NULL change on this column.
				PerformSQLCommand(
					AdminPkgSQL.GetQuery("UPGRADE_SET_VAL_FOR_COL", 
										 Global.Arr(pInfo.pchTableName,
										 			pInfo.pchColumnName,
										 			sNewValue)));
			}

			// If the field isn't allowed to be null, set it to NOT NULL
			if (!pInfo.bAllowNULL)
			{
				// A column may be NOT NULL without a default value.  We log this.
				if (null == pInfo.pchDefaultVal)
				{
					// This only logs. The NOT NULL step still runs for this column.
					logger.Info(Global.ReplaceTokens("In AddInsertedColumns, column {0} in table {1} is NOT NULL but doesn't have default value", 
													 pInfo.pchColumnName,
													 pInfo.pchTableName));
				}

				// Set the column to be NOT NULL.  
				String sAlterTableNULLSQL = AdminPkgSQL.GetQuery("ALTER_TABLE_SET_COL_NOT_NULL");
				// This receives the same four tokens as the ADD statement, so the template can
				// restate the column's type and width.
				String sNotNullStatement = Global.ReplaceTokens(sAlterTableNULLSQL,
																pInfo.pchTableName,
																pInfo.pchColumnName,
																CreateDatatypeStatement(pInfo.Datatype),
																CreateWidthStatement(pInfo.lWidth));

				logger.Info(Global.ReplaceTokens("Setting column {0}.{1} to disallow NULL values", pInfo.pchTableName,
																								   pInfo.pchColumnName));
				// This is the last step for this column. The loop then moves to the next row.
				PerformSQLCommand(sNotNullStatement);
			}
		}
	}

}
