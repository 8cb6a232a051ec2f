package com.lansadex.server.impl.admin;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openkernel.config.IOKComponent;
import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.openkernel.config.IOKSetting;
import com.lansadex.openkernel.exceptions.OKConfigException;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTUpgradeManager;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;
import com.lansadex.server.impl.core.PTBase;
import com.lansadex.server.impl.core.PortalLogComponents;

/**
 * Upgrade steps that drop database objects listed in the Defunct* tables, chosen by the version
 * being upgraded from, and that move configuration values into object property bags.
 */
public class PTUpgradeManager extends PTBase implements IPTUpgradeManager {

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin, PTUpgradeManager.class);

	// Copies the ImageServerBaseURL configuration setting into the property bag of the
	// Gadget Content Server object that now holds it.
	private void FixupImageServerURL()
	{
	   //constants... 
		String IMAGESERVERURL_COMPONENT_TYPE = "http://www.lansadex.com/config/component/types/portal/mainurls";
		String IMAGESERVERURL_SETTING_NAME = "ImageServerBaseURL";
		String IMAGESERVERURL_PROPBAG_ENTRY_NAME = "URL";
		// Object ID of the Gadget Content Server record whose bag receives the URL. It is used
		// with class 48 for both the load and the store.
		int IMAGESERVERURL_GCS_ID = 30;


		logger.Info("Fixing up the Image Server URL setting in GadgetContentServer ");

		//get the ImageServerURL setting from the configuration object
		IOKContext context = InternalSession.GetConfigContext();
		IOKComponent component = context.getComponentByType(IMAGESERVERURL_COMPONENT_TYPE);

		IOKSetting setting = component.getSetting(IMAGESERVERURL_SETTING_NAME);
		
		// The read below may fail. If it does, the error is recorded and the method returns before
		// the property bag is loaded, so the stored URL is left as it was.
		String sSettingValue = "";
		try
		{
			sSettingValue = setting.getStringValue();
		}
		catch(OKConfigException oce)
		{
			RecordErrorAndContinue(oce, "Error fixing up ImageServer URL: Unable to read 'ImageServerBaseURL' setting from 'http://www.lansadex.com/config/component/types/portal/mainurls' section of configuration information");
			return;
		}

		//read the ImageServer object properties (class 48)
		IXPPropertyBag bag = LoadObjectProperties(48, IMAGESERVERURL_GCS_ID);

		//set the property value to the preloaded configuration value
		bag.Write( IMAGESERVERURL_PROPBAG_ENTRY_NAME, sSettingValue );

		//resave the property bag
		StoreObjectProperties(48, IMAGESERVERURL_GCS_ID, bag);
	}

	/**
	 * This class is used to keep information on indices that need to be dropped during the upgrade.  The variable
	 * DefunctIndices contains entries of this class. 
	 *
	 */
	public static class DefunctIndexInfo
	{
		DefunctIndexInfo(String sTableNameArg, String sIndexNameArg, double dblExistedInLansadexVersionArg, double dblDroppedInLansadexVersionArg)
		{
			pchTableName = sTableNameArg;
			pchIndexName = sIndexNameArg;
			dblExistedInLansadexVersion = dblExistedInLansadexVersionArg; //a Lansadex version number, e.g. 5.2
			dblDroppedInLansadexVersion = dblDroppedInLansadexVersionArg; //a Lansadex version number from which on the index should be removed
		}
		
		String pchTableName;
		String pchIndexName;
		double dblExistedInLansadexVersion;
		double dblDroppedInLansadexVersion;
	}

	/**
	 * Each entry applies only when the upgrade starts from a version in [existed, dropped).
	 * Entries are processed in array order.
	 */
	public static final DefunctIndexInfo[] DefunctIndices =
	{	//table name, index  name
		new DefunctIndexInfo("PTMYPAGESPREFS", "IX_PTMYPAGESPREFS",4.5, 5.0),
		new DefunctIndexInfo("PTUSERGROUPS", "IX_PTUGTYPE",4.5, 5.0),
		new DefunctIndexInfo("PTPUBLICATIONS", "IX_PTPUBNAMES",4.5, 5.0),
		new DefunctIndexInfo("PTSYNDGADGETS", "IX_PTSYNDGADGNAME",4.5, 5.0),
		new DefunctIndexInfo("PTISSUES", "IX_PTISSUENAMES",4.5, 5.0),
		new DefunctIndexInfo("PTCOMMPREFS", "IX_PTCOMMPREFS",4.5, 5.0),
		new DefunctIndexInfo("PTMYCOMMPREFS", "IX_PTMYCOMMPREFS",4.5, 5.0),
		new DefunctIndexInfo("PTCONTENTSYNDS", "IX_PTCSSITENAME",4.5, 5.0),
		new DefunctIndexInfo("PTSITES", "IX_PTSITES",4.5, 5.0)
	};

	private void RemoveDefunctIndices(double dblVersionUpgradingFrom)
	{
		logger.Info("Dropping defunct indices");
		int lNumDefunctIndices = DefunctIndices.length;
		for (int lIndex = 0; lIndex < lNumDefunctIndices; lIndex++)
		{
			DefunctIndexInfo pInfo = DefunctIndices[lIndex];
			// The range is half-open: an entry applies when the source version is at least the
			// version where the object existed and below the version where it was dropped.
			// Upgrading from 5.2 skips the (4.5, 5.0) entries, since 5.2 >= 5.0. Upgrading from
			// 4.0 skips every entry.
			if (dblVersionUpgradingFrom >= pInfo.dblExistedInLansadexVersion &&
				dblVersionUpgradingFrom < pInfo.dblDroppedInLansadexVersion)
			{
				// Argument order matters here. The table name fills token {0} of the query and the
				// index name fills {1}. The log line below uses the opposite order.
				String sDropIndex = Global.ReplaceTokens( 
					AdminPkgSQL.GetQuery("UPGRADE_DROP_INDEX", true), 
					pInfo.pchTableName, pInfo.pchIndexName);
				logger.Info(Global.ReplaceTokens("Dropping index {0} on table {1}", pInfo.pchIndexName, pInfo.pchTableName));
				PerformSQLCommand( sDropIndex );
			}
		}

		// For database type 1, drop the primary keys of these tables.
		if( 1 == InternalSession.GetDatabaseService().GetDatabaseType() )
		{
			String[] arrTablesDropPrimaryKey = {
				"PTADMINFOLDEROBJECTS",
				"PTDGROUPLINKSCRATCH",
				"PTEXPRESSIONSINEXPRESSIONS",
				"PTOBJECTSECURITY",
				"PTUSERGROUPPROPMAP"
			};

			// One statement is issued per table, in the order the tables are listed.
			int lNumTables = arrTablesDropPrimaryKey.length;
			for (int lTableIndex = 0; lTableIndex < lNumTables; lTableIndex++)
			{
				String sTableName = arrTablesDropPrimaryKey[lTableIndex];
				logger.Info(Global.ReplaceTokens("Dropping primary key on table {0}", sTableName));
				PerformSQLCommand( Global.ReplaceTokens( 
					AdminPkgSQL.GetQuery("UPGRADE_DROP_PRIMARY_KEY", true), 
					sTableName));
			}
		}
	}

	/**
	 * This class is used to keep information on tables that need to be dropped during the upgrade.  The variable
	 * DefunctTables contains entries of this class. 
	 *
	 */
	public static class DefunctTableInfo
	{
		DefunctTableInfo(String sTableNameArg, double dblExistedInLansadexVersionArg, double dblDroppedInLansadexVersionArg)
		{
			pchTableName = sTableNameArg;
			dblExistedInLansadexVersion = dblExistedInLansadexVersionArg; //a Lansadex version number, e.g. 5.2
			dblDroppedInLansadexVersion = dblDroppedInLansadexVersionArg; //a Lansadex version number from which on the table should be removed
		}

		String pchTableName;
		double dblExistedInLansadexVersion;
		double dblDroppedInLansadexVersion;
	}
	
	/**
	 * An entry with an upper bound of 6.0 is also dropped when upgrading from any version between
	 * 5.0 and 6.0, not just from versions below 5.0.
	 */
	public static final DefunctTableInfo[] DefunctTables =
	{	//table name
		new DefunctTableInfo("PTCATEGORIES", 4.5, 5.0),
		new DefunctTableInfo("PTCOMMPUBS", 4.5, 5.0),
		new DefunctTableInfo("PTCONTENTAREAS", 4.5, 5.0),
		new DefunctTableInfo("PTCONTENTSYNDS", 4.5, 5.0),
		new DefunctTableInfo("PTCURRENTISSUES", 4.5, 5.0),
		new DefunctTableInfo("PTDELIVMETHPROVREG", 4.5, 5.0),
		new DefunctTableInfo("PTGROUPMEMBERSHIP", 4.5, 5.0),
		new DefunctTableInfo("PTIMAGEREG", 4.5, 5.0),
		new DefunctTableInfo("PTISSUES", 4.5, 5.0),
		new DefunctTableInfo("PTJOBCATEGORIES", 4.5, 5.0),
		new DefunctTableInfo("PTMYPAGESFOLDERS", 4.5, 5.0),
		new DefunctTableInfo("PTMYPAGESPUBS", 4.5, 5.0),
		new DefunctTableInfo("PTPUBLICATIONS", 4.5, 5.0),
		new DefunctTableInfo("PTPUBSECURITY", 4.5, 5.0),
		new DefunctTableInfo("PTSITES", 4.5, 5.0),
		new DefunctTableInfo("PTSYNDGADGETS", 4.5, 5.0),
		new DefunctTableInfo("PTUPLOADEDFILES", 4.5, 5.0),
		//these tables are dropped when upgrading from any version before 6.0
		new DefunctTableInfo("PTCOMMPAGES", 4.5, 6.0),
		new DefunctTableInfo("PTMYPAGES", 4.5, 6.0),
		new DefunctTableInfo("PTCOMMGADGETS", 4.5, 6.0),
		new DefunctTableInfo("PTMYPAGESGADGETS", 4.5, 6.0),
		new DefunctTableInfo("PTMYCOMMPREFS", 4.5, 6.0)
	};

	private void RemoveDefunctTables(double dblVersionUpgradingFrom)
	{
		logger.Info("Dropping defunct tables");
		int lNumDefunctTables = DefunctTables.length;
		for (int lIndex = 0; lIndex < lNumDefunctTables; lIndex++)
		{
			DefunctTableInfo infoTable = DefunctTables[lIndex];
			// Same half-open range as for indices. Upgrading from 5.2 drops only the entries that
			// end at 6.0, such as PTCOMMPAGES. Upgrading from 4.5 drops every listed table.
			if (dblVersionUpgradingFrom >= infoTable.dblExistedInLansadexVersion &&
				 dblVersionUpgradingFrom < infoTable.dblDroppedInLansadexVersion)
			{
				logger.Info(Global.ReplaceTokens("Dropping table {0}", infoTable.pchTableName));
				PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DROP_TABLE", Global.Arr(infoTable.pchTableName)));
			}
		}
	}

	/**
	 * This class is used to keep information on columns that need to be dropped during the upgrade.  The variable
	 * DefunctColumns contains entries of this class. 
	 *
	 */
	public static class DefunctColInfo
	{
		DefunctColInfo(String sTableNameArg, String sColumnNameArg, double dblExistedInLansadexVersionArg, double dblDroppedInLansadexVersionArg)
		{
			pchTableName = sTableNameArg;
			pchColumnName = sColumnNameArg;
			dblExistedInLansadexVersion = dblExistedInLansadexVersionArg; //a Lansadex version number, e.g. 5.2
			dblDroppedInLansadexVersion = dblDroppedInLansadexVersionArg; //a Lansadex version number from which on the column should be removed
		}

		String pchTableName;
		String pchColumnName;
		double dblExistedInLansadexVersion;
		double dblDroppedInLansadexVersion;
	}

	
	public static final DefunctColInfo[] DefunctColumns =
	{	//table name, column name
		new DefunctColInfo("PTUSERGROUPS", "GROUPTYPE", 4.5, 5.0),
		new DefunctColInfo("PTJOBHISTORY", "LOGFILE", 4.5, 5.0),
		new DefunctColInfo("PTTAXONOMISTS", "CATEGORY", 4.5, 5.0),
		new DefunctColInfo("PTCOMMUNITIES", "PARENTID", 4.5, 5.0),
		//these columns are dropped when upgrading from any version before 6.0
		new DefunctColInfo("PTBESTBETS", "ID1", 4.5, 6.0),
		new DefunctColInfo("PTBESTBETS", "TYPE1", 4.5, 6.0),
		new DefunctColInfo("PTBESTBETS", "NAME1", 4.5, 6.0),
		new DefunctColInfo("PTBESTBETS", "ID2", 4.5, 6.0),
		new DefunctColInfo("PTBESTBETS", "TYPE2", 4.5, 6.0),
		new DefunctColInfo("PTBESTBETS", "NAME2", 4.5, 6.0),
		new DefunctColInfo("PTBESTBETS", "ID3", 4.5, 6.0),
		new DefunctColInfo("PTBESTBETS", "TYPE3", 4.5, 6.0),
		new DefunctColInfo("PTBESTBETS", "NAME3", 4.5, 6.0)
	};

	private void RemoveDefunctColumns(double dblVersionUpgradingFrom)
	{
		logger.Info("Dropping defunct columns");
		int lNumDefunctCols = DefunctColumns.length;
		for (int lColIndex = 0; lColIndex < lNumDefunctCols; lColIndex++)
		{
			DefunctColInfo pInfo = DefunctColumns[lColIndex];
			// Same half-open range. Upgrading from 5.5 drops only the nine PTBESTBETS columns that
			// end at 6.0. Each column is dropped with its own statement.
			if (dblVersionUpgradingFrom >= pInfo.dblExistedInLansadexVersion &&
				 dblVersionUpgradingFrom < pInfo.dblDroppedInLansadexVersion)
			{
				logger.Info(Global.ReplaceTokens("Dropping column {0} from table {1}", pInfo.pchColumnName, pInfo.pchTableName));
				PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_ALTER_TABLE_DROP_COLUMN", Global.Arr(pInfo.pchTableName, pInfo.pchColumnName)));
			}
		}
	}

	/**
	 * This class is used to keep information on views that need to be dropped during the upgrade.  The variable
	 * DefunctViews contains entries of this class. 
	 *
	 */
	public static class DefunctViewInfo
	{
		DefunctViewInfo(String sViewNameArg, double dblExistedInLansadexVersionArg, double dblDroppedInLansadexVersionArg)
		{
			sViewName = sViewNameArg;
			dblExistedInLansadexVersion = dblExistedInLansadexVersionArg; //a Lansadex version number, e.g. 5.2
			dblDroppedInLansadexVersion = dblDroppedInLansadexVersionArg; //a Lansadex version number from which on the view should be removed
		}

		String sViewName;  
		double dblExistedInLansadexVersion;
		double dblDroppedInLansadexVersion;
	}

	public static final DefunctViewInfo[] DefunctViews =
	{	//view name
		new DefunctViewInfo("PTVCOMMPUBS",4.5, 5.0),
		new DefunctViewInfo("PTVCONTENTAREAS", 4.5, 5.0),
		new DefunctViewInfo("PTVCONTENTSYNDS", 4.5, 5.0),
		new DefunctViewInfo("PTVISSUES", 4.5, 5.0),
		new DefunctViewInfo("PTVMYPAGESPUBS", 4.5, 5.0),
		new DefunctViewInfo("PTVPUBLICATIONS", 4.5, 5.0),
		new DefunctViewInfo("PTVSITES", 4.5, 5.0),
		new DefunctViewInfo("PTVSYNDGADGETS", 4.5, 5.0)
	};	
		
	private void RemoveDefunctViews(double dblVersionUpgradingFrom)
	{
		logger.Info("Dropping defunct views");
		
		int lNumDefunctViews = DefunctViews.length;
		for (int lViewIndex = 0; lViewIndex < lNumDefunctViews; lViewIndex++)
		{
			DefunctViewInfo infoView = DefunctViews[lViewIndex];
			// Same half-open range. Every view here ends at 5.0, so an upgrade from 5.0 or later
			// drops none of them.
			if (dblVersionUpgradingFrom >= infoView.dblExistedInLansadexVersion &&
				dblVersionUpgradingFrom < infoView.dblDroppedInLansadexVersion)
			{
				logger.Info(Global.ReplaceTokens("Dropping view {0}", infoView.sViewName));
				PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DROP_VIEW", Global.Arr(infoView.sViewName)));	   
			}
		}
	}

	private static final String COLLAB_UPGRADE_XML_KEY = "PTCOLLAB_Upgrade_PTE_loc";
	private static final String COLLAB_MANAGE_PROJECTS_ACTIVITY_URI = "uri://uri.collaboration.lansadex.com/activity/managecollabprojects";
	private static final String COLLAB_MANAGE_PROJECTS_PORTLET_URL = "project/communityProjects/gadget.jsp";
	private static final String COLLAB_SERVER_ADMINISTRATOR_PORTLET_URL = "admin/gadget.jsp";
	private static final int COLLAB_INTRINSIC_DATASOURCE_ID = 112;
	private static final String PT_PROPBAG_WEB_HEADERS = "PTC_WEB_HDRS";
	/**
	 * The header value carries its own CRLF line terminator.
	 */
	private static final String COLLAB_ADDL_DATA_SOURCE_HEADER = "CSP-Gateway-Type: Lansadex\r\n";
	
	// If Collaboration Server is installed, we need to know the path to its upgrade
	// package file.
	private void QueryParametersRequiredForCollabUpgrade(PTUpgradeManager pUpgradeManager)
	{
		// The parameter is only requested when Collaboration is detected. The caller's manager
		// receives the request, not necessarily this instance.
		if (IsCollabInstalled(pUpgradeManager))
		{
			pUpgradeManager.AddToParametersRequiredForUpgrade(COLLAB_UPGRADE_XML_KEY,
				"Full path to the XML package for the Collaboration upgrade.  This file is usually called collaboration_upgrade_50.pte",
				 1);
		}
	}


}
