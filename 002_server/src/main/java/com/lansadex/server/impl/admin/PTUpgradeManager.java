package com.lansadex.server.impl.admin;

import com.lansadex.openfoundation.io.XPFile;
import com.lansadex.openfoundation.io.XPFileWriter;
import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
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
import com.lansadex.server.impl.users.PTUser;
import com.lansadex.server.impl.community.PTCommunity;
import com.lansadex.server.impl.directory.PTCrawler;
import com.lansadex.server.impl.directory.PTDataSource;
import com.lansadex.server.impl.jobs.PTSearchMaintenance;
import com.lansadex.server.impl.search.BestBetMaintenance;
import com.lansadex.server.impl.search.PTFederatedPortal;
import com.lansadex.server.impl.search.PTPublicationsUpgrade;
import com.lansadex.server.impl.search.PTSnapshotQuery;
import com.lansadex.server.impl.users.PTAuthSource;
import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.util.OpenCode;
import com.lansadex.server.IPTMigratable;
import com.lansadex.server.IPTMigrationElement;
import com.lansadex.server.IPTMigrationManager;
import com.lansadex.server.IPTServerContext;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.server.impl.core.CorePkgSQL;
import com.lansadex.server.impl.directory.DirPkgSQL;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openfoundation.xml.dom.XPBuilder;
import com.lansadex.openkernel.exceptions.OKDBException;
import com.lansadex.server.IPTAdminCatalog;
import com.lansadex.server.IPTAdminFolder;
import com.lansadex.server.IPTCatalog;
import com.lansadex.server.IPTFolder;
import com.lansadex.openfoundation.util.XPFormat;
import com.lansadex.openkernel.exceptions.OKSQLDupKeyException;
import com.lansadex.server.IPTAccessList;
import com.lansadex.server.IPTAccessListEntry;
import com.lansadex.server.IPTSession;
import com.lansadex.server.impl.core.PTSession;
import com.lansadex.openfoundation.util.XPStringTokenizer;
import com.lansadex.server.impl.directory.PTCatalog;
import com.lansadex.openkernel.config.IOKComponent;
import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.openkernel.config.IOKSetting;
import com.lansadex.openkernel.exceptions.OKConfigException;
import com.lansadex.server.IPTDataSource;
import com.lansadex.server.IPTGadget;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTQueryResult;
import com.lansadex.server.IPTWebService;

/**
    Implementation of IPTUpgradeManager.
    @see IPTUpgradeManager
*/
public class PTUpgradeManager extends PTBase implements IPTUpgradeManager
{
  /**
   * The SQL is built once on first use and is cached in a static field for all instances. An empty
   * string means it has not been built yet.
   */
  private static String g_sSQL_ReadCardXML="";
    
	/**
		A helper class to store upgrade parameters
	*/
    public static class PTUpgradeParameter extends PTBase
    {
    	/**
            @param sKey The key used to reference the parameter
    		@param sPrompt The prompt used to prompt for the value
    	  	@param sValue The value of the parameter
            @param iDatatype The datatype of the parameter, (e.g. one of PT_UPGRADE_DATATYPES_XXX constants)
            
        */
        public PTUpgradeParameter(
            String sKey,
            String sPrompt,
            String sValue,
            int iDatatype)
        {
            m_sKey = sKey;
            m_sPrompt = sPrompt;
            m_sValue = sValue;
            m_iDatatype = iDatatype;
        }
        
        /**
            The Key of the parameter
        */
        public String m_sKey;
        
		/**
			The Prompt of the parameter
		*/
        public String m_sPrompt;
        
		/**
			The Value of the parameter
		*/
        public String m_sValue;
        
        /**
            The datatype of the parameter, (e.g. one of PT_UPGRADE_DATATYPES_XXX constants)
        */
        public int m_iDatatype;
    };
    
    /*
    	Constants for the datatypes of upgrade parameters
    */
    /*
        Indicates the parameter value will be picked up as a string
    */
    public static final int PT_UPGRADE_DATATYPES_STRING = 0;

    /*
        Indicates the parameter value is a path to a file
    */
    public static final int PT_UPGRADE_DATATYPES_FILEPATH = 1;

    /**
        Timeout period for SQL queries (in seconds).  Query cursors created
        by the upgrade manager use this value as the timeout period.
    */
    public static final int SQL_TIMEOUT_SECS = 7200;
    
    public static final int COL_DATATYPE_STRING = 0;
    public static final int COL_DATATYPE_NUMERIC = 1;
    public static final int COL_DATATYPE_DATE = 2;
	public static final int COL_DATATYPE_FIXEDWIDTHSTRING = 3;
	public static final int COL_DATATYPE_BLOB = 4;

	// Static Members/Constants
	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Admin, PTUpgradeManager.class);

	
	private static final int MAX_COLS_TABLE = 32;	
	
	/*
		Fixed strings used in the upgrade process
	*/
    private static final String EN_STR = "'EN'";
    private static final String ASPGP_CLSID = "{964FF751-D588-11D2-BF17-00104B937CE8}";
    private static final String IGP_CLSID = "{6BD5EA2D-544C-464B-8F08-33136FCAFD6E}";
    
    // File extensions of files that are validated as XML
    private static final String[] ms_saXMLFileExtensions = { "XML", "PTE" };
     
 	/**
        Constant for the 4.5 DB version.  Assumed when no schema version is found in the database.
    */
    public static final double DB_VERSION_CONSTANT_4_5_WS = 4.5;

    /**
        Constant for the 5.00.002 DB version
    */
    public static final double DB_VERSION_CONSTANT_5_00_002 = 5.00;

    /**
        Constant for the 5.01.004 DB version
    */
    public static final double DB_VERSION_CONSTANT_5_01_004 = 5.14;

    /**
        Constant for the 6.00.000 DB version
    */
    public static final double DB_VERSION_CONSTANT_6_00_000 = 6.0;
    
    /**
        Determines the schema version to upgrade from and verifies the administrator credentials.

        @param sAdminUserName The administrator user name
        @param sAdminPassword The administrator password
        
    */
    public void Connect(String sAdminUserName, String sAdminPassword)
    {
        try
        {
            // All state is reset first so that a Connect that throws leaves m_InternalSession
            // null. The other public methods use that null to refuse to run.
            m_InternalSession = null;
            m_arrRequiredUpgradeParameters = new XPArrayList();
            m_arrSuppliedUpgradeParameters = new XPArrayList();
            m_sSQLLogFilePath = null;
            m_bErrorsRecorded = false;
        
            InternalSession isession = new InternalSession();
            IOKDBCursor spSchemaVersion;
            IOKDBResultSet results;
            IOKDBRow rowNot45;
            String sSchemaVersion; 
            
            // An empty result from this query is the only way to reach the 4.5 path. Any row
            // present means a 5.x-or-later schema and must match one of the exact strings below.
            spSchemaVersion = isession.CreateCursor(AdminPkgSQL.GetQuery("UPGRADE_SELECT_SCHEMA_VERSION"), SQL_TIMEOUT_SECS);

            // This binds the first query parameter, the key under which the schema version row is
            // stored.
            spSchemaVersion.SetString(0, "schema version");
            results = spSchemaVersion.Open(-1);
            if (!results.IsEmpty()) // 5.0 and above
            {

	            // Only the first row is read; any further rows are ignored.
	            rowNot45 = results.GetRow(0);
	
	            sSchemaVersion = rowNot45.GetString(0);
	            // Version strings are matched exactly and case-sensitively, so "5.00.002" and
	            // "5.01.004" are the only accepted upgrade sources. "6.50.000" and any other value
	            // are rejected before credentials are checked.
	            if (0 == sSchemaVersion.compareTo("5.00.002"))
	            {
	                m_dblVersionUpgradingFrom = DB_VERSION_CONSTANT_5_00_002;
	            }
	            else if (0 == sSchemaVersion.compareTo("5.01.004"))
	            {
	                // The value 5.14 is not built from the digits of "5.01.004". It is only ever
	                // compared for equality in PerformUpgrade, so this constant and that branch
	                // must stay in step.
	                m_dblVersionUpgradingFrom = DB_VERSION_CONSTANT_5_01_004;
	            }
                // schema is already on the latest version
                else if (0 == sSchemaVersion.compareTo("6.50.000"))
                {
	                logger.Error("ERROR in CPTUpgradeManager::Connect, schema version {0} found, database seems to already be upgraded", sSchemaVersion);
	                throw ThrowException(Global.ReplaceTokens("Unable to upgrade because schema is already on latest version ({0}).  It appears that a database upgrade has already been performed.", Global.Arr(sSchemaVersion)), -2147467259);
                }
	            else // for safety assume it is not an upgradable version
	            {
	                logger.Error("ERROR in CPTUpgradeManager::Connect, unrecognized schema version {0} found", sSchemaVersion);
	                throw ThrowException(Global.ReplaceTokens("Unable to upgrade because schema is not in a supported format, schema version {0} found", Global.Arr(sSchemaVersion)), -2147467259);
	            }
            }
            else // 4.5
            {
                m_dblVersionUpgradingFrom = DB_VERSION_CONSTANT_4_5_WS;
            }
            
            // Check the administrator name and password
            IOKDBCursor spcurPassword = isession.CreateCursor(AdminPkgSQL.GetQuery("UPGRADE_SELECT_ADMIN_USER_INFO"), SQL_TIMEOUT_SECS);
            IOKDBResultSet resultsPass = spcurPassword.Open(-1);
            if (resultsPass.IsEmpty())
            {
                logger.Error("ERROR in CPTUpgradeManager::Connect, no rows retrieved when looking for Administrator!");
                throw ThrowException("No rows retrieved from database when looking for Administrator!", -2147467259);
            }
            // Only the first returned row is taken as the administrator account.
            IOKDBRow row = resultsPass.GetRow(0);
            String sDBAdminName = row.GetString("NAME");
            String sDBEncryptedAdminPass = row.GetString("PASSWORD");
            // The name is compared case-insensitively, but the decrypted password is compared
            // exactly. Decryption uses the name as stored in the database, not the name passed in.
            if (0 != XPStringUtility.CompareIgnoreCase(sDBAdminName, sAdminUserName))
            {
                logger.Error("ERROR in CPTUpgradeManager::Connect, incorrect Admin Name passed in.");
                throw ThrowException("Incorrect Admin name", -2147204095);
            }
            String sDecryptedAdminPass = PTUser.DecryptPassword(sDBEncryptedAdminPass, sDBAdminName);
            if (0 != sDecryptedAdminPass.compareTo(sAdminPassword))
            {
                logger.Error("ERROR in CPTUpgradeManager::Connect, incorrect password passed in.");
                throw ThrowException("Incorrect password", -2147204094);
            }
            // Everything is OK, save the handle
            m_InternalSession = isession;
            // The session and password are kept only after both checks pass. A wrong name or
            // password therefore leaves the manager unconnected.
            m_sAdminPassword = sAdminPassword;

        }
        catch (Exception exc)
        {
            // Every failure, including the ThrowException cases above, is logged as a warning and
            // rethrown wrapped with this method's name.
            String desc = Global.DescribeFuncForError(exc, new Object[]{"PTUpgradeManager.Connect"});
            logger.Warn(exc, desc);
            throw XPException.GetInstance(desc, exc);
        }
        
    }
    
    /**
        Returns the parameters necessary to run an upgrade.
        
        @return An array of size 4 indicating the required upgrade parameters, or null if none are required.  The form is:
                - String : Key for the upgrade parameter.  Must be passed into PerformUpgrade.
                - String : Prompt for the parameter value.  User should be prompted for this value.
                - Integer : One of the PT_UPGRADE_DATATYPES_XXX values
                - String : Current value of the parameter (may or may not be populated).
        
        
    */
	public Object[][] QueryParametersRequiredForUpgrade()
	{
		try
		{
			// QueryParametersRequiredForUpgrade and PerformUpgrade both depend on a successful
			// Connect.
			if (null == m_InternalSession)
			{
				throw ThrowException("ERROR in CPTUpgradeManager- you must successfully call Connect before calling this function!", -2147205111);
			}
			
			// Setup the required parameters
			SetupRequiredParameters();
            int iNumRequiredParameters = m_arrRequiredUpgradeParameters.GetSize();
            if (0 < iNumRequiredParameters)
            {
                // Build the return array of order [0..3][0..n-1]
                Object[][] arrResult = new Object[4][iNumRequiredParameters];
                for (int iParamIndex = 0; iParamIndex < iNumRequiredParameters; iParamIndex++)
                {
                    PTUpgradeParameter param = (PTUpgradeParameter)m_arrRequiredUpgradeParameters.GetElement(iParamIndex);
                    arrResult[0][iParamIndex] = param.m_sKey;
                    arrResult[1][iParamIndex] = param.m_sPrompt;
                    arrResult[2][iParamIndex] = new Integer(param.m_iDatatype);
                    arrResult[3][iParamIndex] = param.m_sValue;
                }
                return arrResult;
            }
            else
            {
                // Null means nothing is required. PerformUpgrade accepts null in that case.
                return (Object[][])null;
            }
		}
		catch (Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[]{"PTUpgradeManager.QueryParametersRequiredForUpgrade"});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}
	
    /**
        Sets the file to log any SQL statements that are executed against the database

        @param sSQLLoggingFilePath The filepath for the log file.  If a file already exists at this path,
               it will be overwritten.
     */
	public void SetSQLLoggingFile(String sSQLLoggingFilePath)
	{
		try
		{
            // check that the file can be created
            XPFile file = new XPFile(sSQLLoggingFilePath);
            // An empty file is created here, overwriting any existing one, to prove the path is
            // writable. The path is remembered only if creation succeeds.
            XPFileWriter fileWriter = file.CreateText();
            fileWriter.Flush();
            fileWriter.Close();
            
            m_sSQLLogFilePath = sSQLLoggingFilePath;  

		}
		catch (Exception exc)
		{
			String desc = Global.DescribeFuncForError(exc, new Object[]{"PTUpgradeManager.SetSQLLoggingFile"});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}
	/**
        Runs the upgrade for the configured database.
        
        @param arrUpgradeParameters An array of size 4 with the upgrade parameters, in the form returned
               by QueryParametersRequiredForUpgrade:
                - String : Key for the upgrade parameter.
                - String : Prompt for the parameter value.
                - Integer : One of the PT_UPGRADE_DATATYPES_XXX values
                - String : The value of the parameter.
               May be null if no upgrade parameters are required.
        
        @param sErrorLogFile The file to store the upgrade error log in.
    */
	public void PerformUpgrade(Object[][] arrUpgradeParameters, String sErrorLogFile)
	{
		try
		{
			if (null == m_InternalSession)
			{
				throw ThrowException("ERROR in CPTUpgradeManager- you must successfully call Connect before calling this function!", -2147205111);
			}
	        
            // Register the listener that will handle SQL statements getting executed.  We need to do 
            // this to capture what statements are getting run so that a DB admin can run them again 
            // later if necessary
            PTSQLCallbackListener SQLListerner = null;
            if (null != m_sSQLLogFilePath)
            {
                // Create an SQL listerner (PTSQLCallbackListener) and register it
                SQLListerner = new PTSQLCallbackListener(m_sSQLLogFilePath);
                // Registration happens before the parameters are validated. The listener is closed
                // only on the normal path further below.
                InternalSession.GetDatabaseService().RegisterSQLCallbackListener(SQLListerner);
            }
            
            if (null == arrUpgradeParameters)
            {
                // An empty [4][0] array lets the row-count check pass when no parameters are
                // required.
                arrUpgradeParameters = new Object[4][0];
            }
            // Remember where the error log goes
            m_sErrorLogFilePath = sErrorLogFile;
            
            // Reset the list of parameters and re-initialize.  This is necessary in case someone
            // calls PerformUpgrade more than once.
			SetupRequiredParameters();
            // SetupRequiredParameters rebuilds the required list, and the supplied list is
            // emptied. A repeated call therefore validates from scratch.
            m_arrSuppliedUpgradeParameters.Clear();

            // TODO: This should probably be moved to a new method for validating parmaters
            // that can be called before you actually run the upgrade.
	
            if (arrUpgradeParameters[0].length != m_arrRequiredUpgradeParameters.GetSize())
			{
				throw ThrowException(Global.ReplaceTokens("Error in CPTUpgradeManager::PerformUpgrade, received upgrade parameters with {0} rows, but expected {1} rows", arrUpgradeParameters[0].length, m_arrRequiredUpgradeParameters.GetSize()), -2147024809);
			}
	
            // The column count is checked only when rows exist, so the [4][0] substitute and an
            // empty input are both accepted.
            if ((0 != arrUpgradeParameters[0].length) && (4 != arrUpgradeParameters.length))
			{
				throw ThrowException(Global.ReplaceTokens("Error in CPTUpgradeManager::PerformUpgrade, received upgrade parameters with {0} columns, but expected {1} columns", arrUpgradeParameters.length, 4), -2147024809);
			}
			
			// Build an array of upgrade parameters that we have
			for (int iRowIndex = 0; iRowIndex < arrUpgradeParameters[0].length; iRowIndex++)
			{
				// Only the key (field 0) and value (field 3) are read. The caller's prompt and
				// datatype are ignored, and the required parameter's prompt and datatype are used
				// at line 425.
				String sKey = (String)arrUpgradeParameters[0][iRowIndex];
				Object objValue = arrUpgradeParameters[3][iRowIndex];
				
				// Validate that this parameter is expected
				int iRequiredParamIndex = FindParameter(sKey, m_arrRequiredUpgradeParameters);
				if (-1 == iRequiredParamIndex)
				{
					throw ThrowException(Global.ReplaceTokens("Error performing upgrade, received upgrade parameters with key {0}.  This value was not expected.", sKey), -2147024809);
				}
				
				// Validate that we don't already have a parmeter with this key
				if (-1 != FindParameter(sKey, m_arrSuppliedUpgradeParameters))
				{
					throw ThrowException(Global.ReplaceTokens("Error performing upgrade, received upgrade parameters with key {0} multiple times.", sKey), -2147024809);
				}
				
				// Now validate the value as per the datatype
				PTUpgradeParameter paramRequired = (PTUpgradeParameter)m_arrRequiredUpgradeParameters.GetElement(iRequiredParamIndex);
				
				if (PT_UPGRADE_DATATYPES_FILEPATH == paramRequired.m_iDatatype)
				{
					// we expect objValue to be a String that is a path to an existing file
					XPFile file = new XPFile((String)objValue);
					if (!file.Exists())
					{
						throw ThrowException(Global.ReplaceTokens("Error performing upgrade, received upgrade parameters with key {0}, which is expected to be a file path.  The value {1} could not be resolved as a path to an existing file.", sKey, XPConvert.ToString(objValue)), -2147024809);
					}
					
                    // check possible extensions for XML type.  if one of them is found and the
                    // file does not contain valid XML, throw an error
                    String sFileName =  file.GetName();
                    String sExtension = "";
					// The extension is the text after the last dot, so "a.tar.xml" gives "xml". A
					// name with no dot gets an empty extension and is never treated as XML.
					int iSeparatorLoc = sFileName.lastIndexOf('.');
                    if (-1 != iSeparatorLoc)
                    {
                        sExtension =  sFileName.substring(iSeparatorLoc + 1);
                    }
                    boolean bIsXML = false;
                	int lNumXMLExtensions = ms_saXMLFileExtensions.length;                    	
					for (int lXMLExtensionIndex=0; lXMLExtensionIndex<lNumXMLExtensions; lXMLExtensionIndex++)
					{
						String pchXMLExtension = ms_saXMLFileExtensions[lXMLExtensionIndex];
						// Matching is case-insensitive, so "data.Xml" and "x.pte" are both
						// validated as XML.
						if (sExtension.equalsIgnoreCase(pchXMLExtension))
                        {
                            bIsXML = true;
                            break;
                        }
					}
                    if (bIsXML)
					{
						if (!ValidateXMLFile(file))
                        {
                            throw ThrowException(Global.ReplaceTokens("Error performing upgrade, the filepath {0} does not point to a file containg valid XML.  Please choose a valid XML file.", file.GetFullPath() ), -2147024809);
                        }
					}
				}
				
				// Everything OK, so create a parameter and store
				PTUpgradeParameter paramSupplied = new PTUpgradeParameter(sKey, paramRequired.m_sPrompt, (String)objValue, paramRequired.m_iDatatype);
				m_arrSuppliedUpgradeParameters.Add(paramSupplied);
			}
	
            // now run the schema upgrades
            if (DB_VERSION_CONSTANT_4_5_WS==m_dblVersionUpgradingFrom)
            {
                PerformUpgradeFrom45();
            }
            else if (DB_VERSION_CONSTANT_5_00_002==m_dblVersionUpgradingFrom)
            {
                PerformUpgradeFrom502();
            }
            else if (DB_VERSION_CONSTANT_5_01_004==m_dblVersionUpgradingFrom)
            {
                PerformUpgradeFrom514();
            }
            
            // Cleanup and exit			
			String sSQLMessage = "";
            // The SQL log path is reported only if SetSQLLoggingFile succeeded before this call.
            if (null != m_sSQLLogFilePath) // SQL output requested so notify to user where to find it
            {
                Object formatargs[] =
                {
                   m_sSQLLogFilePath
                };
                sSQLMessage = Global.ReplaceTokens("  SQL statements recorded to file '{0}'.", formatargs);
            }

            // close down SQL listener
            if (null != SQLListerner)
            {
                SQLListerner.CloseLog();
            }

            // m_bErrorsRecorded is reset in Connect, not at the start of this method.
            if (m_bErrorsRecorded) // some errors encountered so direct user to the error log file
            {
                logger.Warn("Upgrade completed but there were some errors encountered during upgrade.  Please check the error log file for details.");
                // The final status is recorded before CloseErrorRecord is called.
                RecordAndContinue(Global.ReplaceTokens("Upgrade completed with errors.{0}", sSQLMessage));
            }
            else
            {
                RecordAndContinue(Global.ReplaceTokens("Upgrade completed successfully.{0}", sSQLMessage));
            }
            

			// clean up the error log file if it was created
			CloseErrorRecord();
		}
		catch (Exception exc)
		{
			// Parameter validation errors and upgrade failures alike are logged as warnings and
			// rethrown wrapped with this method's name.
			String desc = Global.DescribeFuncForError(exc, new Object[]{"PTUpgradeManager.PerformUpgrade"});
			logger.Warn(exc, desc);
			throw XPException.GetInstance(desc, exc);
		}
	}

    
    /** Instance data */

	private InternalSession m_InternalSession;
	private String m_sAdminPassword;
	
	private XPArrayList m_arrRequiredUpgradeParameters;
	private XPArrayList m_arrSuppliedUpgradeParameters;
	
	private String m_sSQLLogFilePath = null;
	private String m_sErrorLogFilePath;
   /**
    * Null until the first entry is recorded, and null again after CloseErrorRecord.
    */
   private XPFileWriter m_fileErrorLog = null;
   /**
    * True once any error has been recorded since the log file was last opened. CloseErrorRecord
    * returns it.
    */
   private boolean m_bErrorsRecorded;

	/**
	 * Keyed by class and category, with Integer folder IDs. Uncategorized objects use an empty
	 * category. The class map below stores both its keys and its values as strings.
	 */
	private XPHashtable m_mapCatToAdminFolder = new XPHashtable();
    private XPHashtable m_mapClassToAdminFolder = new XPHashtable();
	/**
	 * Indices tagged at or below this version count as already present, so AddNewIndex drops them
	 * before creating them again. Entries tagged above it are created without a drop.
	 */
	private double m_dblVersionUpgradingFrom;
    /**
     * SetNotNullCols runs only when this flag is true. While it stays false, both upgrade paths
     * skip the NOT NULL step and record nothing for it.
     */
    private boolean m_setNotNullColumns = false;
    /**
     * This list is created once per manager and is passed only to the 5.0 server config seed
     * lookup in the 4.5 path.
     */
    private XPArrayList m_missingServerConfigSettings = new XPArrayList();


/**
 * Manages the upgrade of the content database.
 */
	
    /**
     Performs the steps needed to transform a 4.5 content database into a 6.x format
     WARNING:  This method is ordered carefully.  Each step records its error and the upgrade continues.
     */
    private void PerformUpgradeFrom45()
    {
        // Every step has its own try/catch for XPException, so a failed step is only recorded and
        // the next step still runs. That next step may then work against a schema the failed step
        // left half changed. Any other exception type is not caught here and ends the whole
        // upgrade at that point. Keep the order of the steps. Schema changes come before the class
        // and object steps. The 5.0 seed load sits between the 4.5-to-5.0 and the 5.0-to-6.0
        // schema steps. The defunct 4.5 indices, tables, columns and views are removed only near
        // the end, after all data steps have run.
        RecordAndContinue("Beginning upgrade from 4.5ws");

        // Check that preferences are unique.
		try { CheckPreferenceUniqueness(); } catch (XPException e) { RecordErrorAndContinue(e, "Error checking " + "preference uniqueness"); }
			
        // Corrects table names that were changed in various versions.
		try { CorrectTableNames(); } catch (XPException e) { RecordErrorAndContinue(e, "Error correcting " + "table names");}

        // Add new tables for 5.x.
		try { AddNewTables(4.5, 5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new tables- 5.0"); }

        // Add any new columns to some tables.
        try { AddInsertedColumns(4.5, 5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new columns- 5.0");}

        // Alter/Change columns.
        try { AlterExistingColumns(4.5, 5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error altering existing columns- 5.0"); }

        // Delete columns.
        try { DeleteExistingColumns(4.5, 5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error deleting existing columns- 5.0"); }

        // Update the PTServerConfig table.
        try { FixServerConfig(); } catch (XPException e) { RecordErrorAndContinue(e, "Error updating the PTServerConfig table"); }

        // Add indices
        try { AddNewIndices(4.5, 5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new indices- 5.0"); }

        // Add new Views
        try { AddNewViews(4.5, 5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new views- 5.0"); }

        // Remove defunct classes
        try { RemoveDefunctClasses(); } catch (XPException e) { RecordErrorAndContinue(e, "Error removing defunct classes"); }

        // Add the new classes before creating any objects.
        try { AddNewClasses(4.5); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new classes"); }

        // Delete 4.5 sites and invitations, and rename objects whose names collide with 5.0 seed objects.
        try { DeleteSites(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error deleting 4.5 sites"); }
        // Sites, invitations and renames each have their own try, so a failure in one does not
        // stop the other two.
        try { DeleteInvitations(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error deleting invitations"); }
		// The renaming runs before the 5.0 seed info is loaded further down. That way existing 4.5
		// objects are moved off the names the 5.0 seed objects collide with before those seed
		// objects are added.
		try { MoveNamesOfSeedItems(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error while renaming 4.5 objects whose names collide with 5.0 seed objects"); }

		// Add new ObjectLinks entries.
		try { AddGroupsInGroups(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error adding 5.0 groups-in-groups information"); }

		// update pre-existing Timezone prefs
		try { UpgradeTimezonePrefs(); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading timezone preferences"); }
		
		// Delete ASP Gadget Provider Gadgets
		try { DeleteASPGPGadgetsPart1(); } catch (XPException e) { RecordErrorAndContinue(e, "Error deleting ASP Gadget Provider Gadgets"); }
		
		// clean out defunct job operations (before Security Promotion)
		try { CleanDefunctJobOperations(); } catch (XPException e) { RecordErrorAndContinue(e, "Error cleaning out defunct job operations"); }

		// Security promotion
		try { PromoteSecurity(); } catch (XPException e) { RecordErrorAndContinue(e, "Error promoting 4.5 security levels to 5.0 style"); }

		// Move 'simple' gadgets into web service representation
		try { MoveGadgetsToWebServicesPart1(); } catch (XPException e) { RecordErrorAndContinue(e, "Error moving remote Gadgets to Web Services- part 1"); }
		
		// Load the 5.0 seed info and server config seed info.
		try
		{
			// GetSeedInfoSections takes no version argument, and the same sections are fetched
			// again for the 6.0 load. Only the from/to pair given to LoadSeedInfo tells the two
			// loads apart.
			PTUpgradeSeedRowInfo[][] arrSectionsArray = PTUpgradeSeedRowInfo.GetSeedInfoSections();
			
			// Both LoadSeedInfo calls share one try block. If the general seed load throws, the
			// server config seed load for 5.0 is skipped as well, and only one error is recorded.
			LoadSeedInfo(4.5, 5.0, arrSectionsArray);
			
			// This is the only place the missing-settings list is handed over; the 6.0 server
			// config loads pass null instead.
			arrSectionsArray = PTUpgradeSeedRowInfo.GetServerConfigSeedInfoSections(5.0, m_missingServerConfigSettings);
			
			// The server config sections use the same 4.5-to-5.0 pair as the general sections.
			LoadSeedInfo(4.5, 5.0, arrSectionsArray);
		} 
		catch (XPException e) { RecordErrorAndContinue(e, "Error adding seed info to the database- 5.0"); }

        // Add new tables for 6.x.
		try { AddNewTables(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new tables- 6.0"); }

        // Add any new columns to some tables.
        try { AddInsertedColumns(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new columns- 6.0");}

        // Alter/Change columns.
        try { AlterExistingColumns(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error altering existing columns- 6.0"); }

        // Delete columns.
        try { DeleteExistingColumns(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error deleting existing columns- 6.0"); }

        // Add indices
        try { AddNewIndices(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new indices- 6.0"); }

        // Add new Views
        try { AddNewViews(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new views- 6.0"); }
        
        // Upgrade links for community membership.
        try { UpgradeUserLinks(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error upgrading PTGroupMembership table to PTUserLinks"); }

		// Fixup new Page Templates
		try { FixupPageTemplates(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error fixing up Page Templates"); }

		// Fixup new Portlet Templates
		try { FixupPortletTemplates(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error fixing up Portlet Templates"); }
		
		// Migrate Prefs into the new Preference table.
		try { MigratePrefs(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error migrating Community and User Preferences to new Preference table"); }

		// Load the 6.0 seed info and server config seed info.
		try
		{
			// The 6.0 seed load comes after the 6.0 schema steps, the page and portlet template
			// fixups and MigratePrefs. It comes before ScheduleJobs and the object-level upgrades.
			// Both loads again share one try, so a failure in the general load skips the server
			// config load.
			PTUpgradeSeedRowInfo[][] arrSectionsArray = PTUpgradeSeedRowInfo.GetSeedInfoSections();
			
			// The from version is 5.0 even on the 4.5 path, because the 5.0 seed was already
			// loaded above.
			LoadSeedInfo(5.0, 6.0, arrSectionsArray);
			
			// Passing null here means no list of missing settings is collected for 6.0.
			arrSectionsArray = PTUpgradeSeedRowInfo.GetServerConfigSeedInfoSections(6.0, null);
			
			LoadSeedInfo(5.0, 6.0, arrSectionsArray);
		} 
		catch (XPException e) { RecordErrorAndContinue(e, "Error adding seed info to the database- 6.0"); }

		// Schedule jobs.
		try { ScheduleJobs(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error scheduling jobs"); }

		// Device Table Data Population
		try { AddDevicesInfo(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error adding devices info to the database"); }

		// Add migration info for existing objects.
		try { AddMigrationInfo(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error adding migration info for existing objects"); }

		// Correct login names.
		try { CorrectLoginNames(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error correcting login names"); }

		// Fix up the Guest user
		try { FixupGuestUser(); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Guest user"); }
		
		// upgrade Search Maintenance
		try { PTSearchMaintenance.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Search Maintenance"); }
		
		// Calculate the object counters
		try { UpdateObjectCounters(); } catch (XPException e) { RecordErrorAndContinue(e, "Error updating object counters"); }

		// Delete all of the object locks
		try { DeleteObjectLocks(); } catch (XPException e) { RecordErrorAndContinue(e, "Error deleting object locks"); }
		
		// Connect with the lansadex api
		try { ConnectLansadexAPI(); } catch (XPException e) { RecordErrorAndContinue(e, "Error connecting to the Lansadex API"); }
		
		// Setup the Admin Folders for this database
		try { SetupAdminFolders(); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading 4.5 Categories to 5.0 Admin Folders"); }
		
		// Move 'simple' gadgets into web service representation
		try { MoveGadgetsToWebServicesPart2(); } catch (XPException e) { RecordErrorAndContinue(e, "Error moving remote Gadgets to Web Services- part 2"); }
		
		// upgrade Saved Searches prefs
		try { UpgradeSavedSearchPrefs(); } catch (XPException e) { RecordErrorAndContinue(e, "Error moving upgrading Saved Search prefs"); }

		// clean preferences
		try { CleanPrefs(); } catch (XPException e) { RecordErrorAndContinue(e, "Error while cleaning preferences"); }

		// clean prefs (taxonomy)
		try { CleanTaxonomists(); } catch (XPException e) { RecordErrorAndContinue(e, "Error while cleaning taxonomists"); }

		// move the Guest User to set up the default profile
		try { MoveGuestUser(); } catch (XPException e) { RecordErrorAndContinue(e, "Error while moving the Guest user to set up the default profile"); }

		// collaboration upgrade
		try { PerformCollabUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Collaboration"); }

        // activity security upgrade
        try { PTActivitySecurityManager.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Activity Security"); }
        
		// upgrade Saved Searches
		try { PTSnapshotQuery.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Saved Searches (and creating Publications Saved Searches)"); }
		
		// upgrade Publications Saved Searches
		try { PTPublicationsUpgrade.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Publications Saved Searches into Gadgets"); }

		// upgrade Communities
		try { PTCommunity.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Communities"); }

		// migrate pages (before UpgradeMyPages)
		try { MigratePages(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error migrating Community Pages and MyPages to new Pages tables"); }
		
		// upgrade Community Pages
		try { UpgradeCommunityPages(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error upgrading Community Pages"); }
		
		// upgrade MyPage pages (after UpgradeCommunityPages)
		try { UpgradeMyPages(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error upgrading MyPage pages"); }
		
		// upgrade Content Sources
		try { PTDataSource.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Content Sources"); }

		// upgrade Auth Sources
		try { PTAuthSource.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Auth Sources"); }

		// upgrade Federated Portals
		try { PTFederatedPortal.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Federated Portals"); }

		// upgrade Crawlers
		try { PTCrawler.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Crawlers"); }
		
		// upgrade Best Bets (after upgrading Content Sources)
		try { BestBetMaintenance.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Best Bets"); }

		// upgrade the Image Server URL
		try { FixupImageServerURL(); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading ImageServer URL"); }
		
		// move the Unclassified Cards folder.
		try { MoveUnclassifiedCardsFolder(); } catch (XPException e) { RecordErrorAndContinue(e, "Error moving the Unclassified Cards folder"); }

		// Delete ASP Gadget Provider Gadgets
		try { DeleteASPGPGadgetsPart2(); } catch (XPException e) { RecordErrorAndContinue(e, "Error deleting ASP Gadget Provider Gadgets"); }

        // check for duplicated object names.
		try { CheckForDuplicateObjectNames();} catch (XPException e) { RecordErrorAndContinue(e, "Error checking for duplicate object names"); }

        // Make Not Null columns not null.
        try { if (m_setNotNullColumns) { SetNotNullCols(); } } catch (XPException e) { RecordErrorAndContinue(e, "Error setting value for NOT NULL columns"); }

		// remove defunct 4.5 indices
		try { RemoveDefunctIndices(4.5); } catch (XPException e) { RecordErrorAndContinue(e, "Error removing defunct 4.5 indices"); }
		
		// remove defunct 4.5 tables
		try { RemoveDefunctTables(4.5); } catch (XPException e) { RecordErrorAndContinue(e, "Error removing defunct 4.5 tables"); }
		
		// remove defunct 4.5 columns from 5.0 tables
		try { RemoveDefunctColumns(4.5); } catch (XPException e) { RecordErrorAndContinue(e, "Error removing defunct 4.5 columns from 5.0 tables"); }
		
		// remove defunct 4.5 views
		try { RemoveDefunctViews(4.5); } catch (XPException e) { RecordErrorAndContinue(e, "Error removing defunct 4.5 views"); }

		// add PTVGroupMembership table if not present.
		try { AddPTVGroupMembershipTableIfNeeded(); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding PTVGROUPMEMBERSHIP table"); }
		
    }
    
    
    /**
     * Performs the steps needed to transform a 5.x content database into a 6.x format
     */
    private void PerformUpgradeFrom502()
    {
        // This path follows the same per-step rule as the 4.5 path: an XPException is recorded and
        // the next step runs, while any other exception stops the upgrade. It differs from the 4.5
        // path in four ways. Defunct classes are removed first, before any schema change. New
        // classes are added only after the 6.0 views. There is no 5.0 seed load. The final defunct
        // indices, tables, columns and views are removed with 5.0 as the version.
        RecordAndContinue("Beginning upgrade from 5.x");

		// remove any defunct classes
		try { RemoveDefunctClasses(); } catch (XPException e) { RecordErrorAndContinue(e, "Error removing defunct classes"); }
		
		// drop materialization if needed
		try { DropMaterializationIfNeeded(); } catch (XPException e) { RecordErrorAndContinue(e, "Error dropping stored procedures"); }
		
		// Corrects table names that were changed in various versions.
		try { CorrectTableNames(); } catch (XPException e) { RecordErrorAndContinue(e, "Error correcting table names"); }
		
		// Add new tables for 6.x.
		try { AddNewTables(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new tables- 6.0"); }

		// Add any new columns to some tables.
		try { AddInsertedColumns(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new columns- 6.0"); }

		// Alter/Change columns.
		try { AlterExistingColumns(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error altering existing columns- 6.0"); }

		// Delete columns.
		try { DeleteExistingColumns(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error deleting existing columns- 6.0"); }

		// Add indices
		try { AddNewIndices(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new indices- 6.0"); }

		// Add new Views
		try { AddNewViews(5.0, 6.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new views- 6.0"); }

		// Add the new classes before creating any objects
		try { AddNewClasses(5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding new classes- 6.0"); }

		// Fixup new Page Templates
		try { FixupPageTemplates(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error fixing up Page Templates"); }

		// Fixup new Portlet Templates
		try { FixupPortletTemplates(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error fixing up Portlet Templates"); }
		
		// Fixup old Intrinsic Web Service for Portal Search Portlet
		try { FixupPortalSerchPortletWebService(); } catch (XPException e) { RecordErrorAndContinue(e, "Error fixing up the Intrinsic Web Service for Portal Search Portlet"); }
		
		// migrate Prefs to the new Preference table
		try { MigratePrefs(); } catch (XPException e) { RecordErrorAndContinue(e, "Error migrating Community and User Preferences to new Preference table"); }

		// Load the 6.0 seed info and server config seed info.
		try
		{
			// This uses the same shared try as the 4.5 path. If the general 6.0 seed load throws,
			// the server config seed load below is skipped.
			PTUpgradeSeedRowInfo[][] arrSectionsArray = PTUpgradeSeedRowInfo.GetSeedInfoSections();
			
			// Only the 5.0-to-6.0 seed is loaded on this path.
			LoadSeedInfo(5.0, 6.0, arrSectionsArray);
			
			// As in the 6.0 load of the 4.5 path, null is passed, so no missing-settings list is
			// collected here.
			arrSectionsArray = PTUpgradeSeedRowInfo.GetServerConfigSeedInfoSections(6.0, null);
			
			LoadSeedInfo(5.0, 6.0, arrSectionsArray);
		} 
		catch (XPException e) { RecordErrorAndContinue(e, "Error adding seed info to the database- 6.0"); }

		// schedule jobs.
		try { ScheduleJobs(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error scheduling jobs"); }

		// Add migration info for existing objects.
		try { AddMigrationInfo(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error adding migration info for existing objects"); }

		// Fix up the Guest user
		try { FixupGuestUser(); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Guest user"); }

		// upgrade Search Maintenance
		try { PTSearchMaintenance.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Search Maintenance"); }
		
		// Calculate the object counters
		try { UpdateObjectCounters(); } catch (XPException e) { RecordErrorAndContinue(e, "Error updating object counters"); }

		// Delete all of the object locks
		try { DeleteObjectLocks(); } catch (XPException e) { RecordErrorAndContinue(e, "Error deleting object locks"); }
		
		// connect with the lansadex api
		try { ConnectLansadexAPI(); } catch (XPException e) { RecordErrorAndContinue(e, "Error connecting to the Lansadex API"); }
		
		// move the Subportals folder to be under the root Admin folder.
		try { MoveSubportalAdminFolder(); } catch (XPException e) { RecordErrorAndContinue(e, "Error moving the Subportal Objects Admin Folder to be under the root Admin Folder"); }
		
		// clean prefs 
		try { CleanPrefs(); } catch (XPException e) { RecordErrorAndContinue(e, "Error while cleaning preferences"); }

		// clean Taxonomists
		try { CleanTaxonomists(); } catch (XPException e) { RecordErrorAndContinue(e, "Error while cleaning taxonomists"); }

        // activity security upgrade
        try { PTActivitySecurityManager.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Activity Security"); }

		// upgrade Saved Searches
		try { PTSnapshotQuery.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Saved Searches (and creating Publications Saved Searches)"); }
		
		// upgrade Publications Saved Searches
		try { PTPublicationsUpgrade.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Publications Saved Searches into Gadgets"); }

		// upgrade Communities
		try { PTCommunity.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Communities"); }

		// migrate pages (before UpgradeMyPages)
		try { MigratePages(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error migrating Community Pages and MyPages to new Pages tables"); }
		
		// upgrade Community Pages
		try { UpgradeCommunityPages(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error upgrading Community Pages"); }
		
		// upgrade MyPage pages (after UpgradeCommunityPages)
		try { UpgradeMyPages(); } catch  (XPException e) { RecordErrorAndContinue(e, "Error upgrading MyPage pages"); }
		
		// upgrade Content Sources
		try { PTDataSource.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Content Sources"); }

		// upgrade Auth Sources
		try { PTAuthSource.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Auth Sources"); }

		// upgrade Federated Portals
		try { PTFederatedPortal.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Federated Portals"); }

		// upgrade Crawlers
		try { PTCrawler.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Content Crawlers"); }
		
		// upgrade Best Bets (after upgrading Content Sources)
		try { BestBetMaintenance.PerformUpgrade(this); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading Best Bets"); }

		// upgrade the Image Server URL
		try { FixupImageServerURL(); } catch (XPException e) { RecordErrorAndContinue(e, "Error upgrading ImageServer URL"); }
		
        // check for duplicated object names.
		try { CheckForDuplicateObjectNames();} catch (XPException e) { RecordErrorAndContinue(e, "Error checking for duplicate object names"); }

        // Make Not Null columns not null.
        try { if (m_setNotNullColumns) { SetNotNullCols(); } } catch (XPException e) { RecordErrorAndContinue(e, "Error setting value for NOT NULL columns"); } 

        
        // remove defunct indices
		try { RemoveDefunctIndices(5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error removing defunct indices"); }
		
		// remove defunct tables
		try { RemoveDefunctTables(5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error removing defunct tables"); }
		
		// remove defunct columns from tables
		try { RemoveDefunctColumns(5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error removing defunct columns from tables"); }
		
		// remove defunct views
		try { RemoveDefunctViews(5.0); } catch (XPException e) { RecordErrorAndContinue(e, "Error removing defunct views"); }

		// add PTVGroupMembership table if not present.
		try { AddPTVGroupMembershipTableIfNeeded(); } catch (XPException e) { RecordErrorAndContinue(e, "Error adding PTVGROUPMEMBERSHIP table"); }

    }
    
    

/**
 * Drives the upgrade of the portal database: the upgrade sequence, the
 * upgrade parameters, object import and property access helpers, and
 * the SQL command overloads.
 */

  //
  // 5.1.4.x Upgrade statements
  //
  private void PerformUpgradeFrom514() {
  	// Each step has its own try/catch, so a failing step is logged and the remaining steps still
  	// run. Later steps may therefore meet partly upgraded data.
  	RecordAndContinue("Beginning upgrade from 5.1.4");//$NON-NLS-1$

    try { RemoveDefunctClasses(); } 	catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error removing defunct classes"); }//$NON-NLS-1$

    try { DropMaterializationIfNeeded(); } 	catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error dropping stored procedures"); }//$NON-NLS-1$
    
    try { CorrectTableNames(); } 	catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error correcting table names"); }//$NON-NLS-1$

    // The schema is extended (tables, columns, alterations, indices, views) before classes, fixups
    // and seed data are added on top of it.
    try { AddNewTables(5.14, 6.0); } 		catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error adding new tables- 6.0"); } //$NON-NLS-1$

    try { AddInsertedColumns(5.14, 6.0); } 	catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error adding new columns- 6.0"); }//$NON-NLS-1$

    try { AlterExistingColumns(5.14, 6.0); } catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error altering existing columns- 6.0"); }//$NON-NLS-1$

    try { DeleteExistingColumns(5.14, 6.0); } catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error deleting existing columns- 6.0"); }//$NON-NLS-1$

    try { AddNewIndices(5.14, 6.0); } 		catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error adding new indices- 6.0"); } //$NON-NLS-1$
    
    try { AddNewViews(5.14, 6.0); } 		catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error adding new views- 6.0"); } //$NON-NLS-1$
    
    try { AddNewClasses(5.14); } 			catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error adding new classes- 6.0"); } //$NON-NLS-1$
    
    try { FixupPageTemplates(); } 			catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error fixing up Page Templates"); } //$NON-NLS-1$

    try { FixupPortletTemplates(); } 		catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error fixing up Portlet Templates"); } //$NON-NLS-1$

    try { FixupPortalSerchPortletWebService(); } 		catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error fixing up the Intrinsic Web Service for Portal Search Portlet"); } //$NON-NLS-1$

    try { MigratePrefs(); } 					catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error migrating Community and User Preferences to new Preference table"); } //$NON-NLS-1$

    try
    {
      // Both seed loads share one try block, so if the general sections fail, the server config
      // sections for 6.0 are not loaded either.
      LoadSeedInfo(5.14, 6.0, PTUpgradeSeedRowInfo.GetSeedInfoSections());
      LoadSeedInfo(5.14, 6.0, PTUpgradeSeedRowInfo.GetServerConfigSeedInfoSections(6.0, null));
    }
    catch (XPException exUpdate)
    {
      RecordErrorAndContinue(exUpdate, "Error adding seed info to the database- 6.0"); //$NON-NLS-1$
    }

    try { ScheduleJobs(); } 						catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error scheduling jobs"); }//$NON-NLS-1$

    try { AddMigrationInfo(); } 				catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error adding migration info for existing objects"); }//$NON-NLS-1$

    try { FixupGuestUser(); } 				  catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Guest user"); }//$NON-NLS-1$
    
    try { PTSearchMaintenance.PerformUpgrade(this); }   catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Search Maintenance"); }//$NON-NLS-1$
    
    try { UpdateObjectCounters(); }					    catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error updating object counters"); }//$NON-NLS-1$

    try { DeleteObjectLocks(); }							  catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error deleting object locks"); }//$NON-NLS-1$

    try { ConnectLansadexAPI(); }							  catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error connecting to the Lansadex API"); }//$NON-NLS-1$

    try { MoveSubportalAdminFolder(); }			    catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error moving the Subportal Objects Admin Folder to be under the root Admin Folder"); }//$NON-NLS-1$

    try { CleanPrefs(); }							        catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error while cleaning preferences"); }//$NON-NLS-1$

    try { CleanTaxonomists(); }					        catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error while cleaning taxonomists"); }//$NON-NLS-1$

    try { PTActivitySecurityManager.PerformUpgrade(this); }     catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Activity Security"); }//$NON-NLS-1$

    try { PTSnapshotQuery.PerformUpgrade(this); }      	      catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Saved Searches (and creating Publications Saved Searches)"); }//$NON-NLS-1$

    try { PTPublicationsUpgrade.PerformUpgrade(this); }  	    catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Publications Saved Searches into Gadgets"); }//$NON-NLS-1$

    try { PTCommunity.PerformUpgrade(this); }  		        catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Communities"); }//$NON-NLS-1$

    try { MigratePages(); }  		        		          catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error migrating Community Pages and MyPages to new Pages tables"); }//$NON-NLS-1$

    try { UpgradeCommunityPages(); }  		        		    catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Community Pages"); }//$NON-NLS-1$
    
    try { UpgradeMyPages(); }  		        		    catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading MyPage pages"); }//$NON-NLS-1$

    try { PTDataSource.PerformUpgrade(this); }  	          catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Content Sources"); }//$NON-NLS-1$
    
    try { PTAuthSource.PerformUpgrade(this); }  	          catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Auth Sources"); }//$NON-NLS-1$

    try { PTFederatedPortal.PerformUpgrade(this); }  	    catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Federated Portals"); }//$NON-NLS-1$

    try { PTCrawler.PerformUpgrade(this); }  		        catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Crawlers"); }//$NON-NLS-1$

    try { BestBetMaintenance.PerformUpgrade(this); }  	    catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading Best Bets"); }//$NON-NLS-1$

    try { FixupImageServerURL(); }    				    catch (XPException exUpdate) { RecordErrorAndContinue(exUpdate, "Error upgrading ImageServer URL"); }//$NON-NLS-1$

    // Check for duplicate object names
    try { CheckForDuplicateObjectNames(); } 	    catch (XPException exUpdate)  { RecordErrorAndContinue(exUpdate, "Error checking for duplicate object names"); }//$NON-NLS-1$

		// Set values for NOT NULL columns
	  try { if ( m_setNotNullColumns ) SetNotNullCols(); }   	catch (XPException exUpdate)  { RecordErrorAndContinue(exUpdate, "Error setting value for NOT NULL columns"); }//$NON-NLS-1$

    // Remove the defunct indices, tables, columns and views from the database.
    try { RemoveDefunctIndices(5.14); } 			catch (XPException exUpdate)  { RecordErrorAndContinue(exUpdate, "Error removing defunct indices"); }//$NON-NLS-1$
    // Defunct tables, columns and views are dropped only after every migration step above has run,
    // so those steps still find the old schema.
    try { RemoveDefunctTables(5.14); } 				catch (XPException exUpdate)  { RecordErrorAndContinue(exUpdate, "Error removing defunct tables"); }//$NON-NLS-1$
    try { RemoveDefunctColumns(5.14); } 			catch (XPException exUpdate)  { RecordErrorAndContinue(exUpdate, "Error removing defunct columns from tables"); }//$NON-NLS-1$
    try { RemoveDefunctViews(5.14); } 				catch (XPException exUpdate)  { RecordErrorAndContinue(exUpdate, "Error removing defunct views"); }//$NON-NLS-1$
    // Checking for PTVGROUPMEMBERSHIP comes last, after the defunct views have been removed.
    try { AddPTVGroupMembershipTableIfNeeded(); } 			catch (XPException exUpdate)  { RecordErrorAndContinue(exUpdate, "Error adding PTVGROUPMEMBERSHIP table"); }//$NON-NLS-1$
  }

  //
  // End of 5.1.4.x upgrade statements
  //

  public double GetVersionUpgradingFrom()
  {
    // The version is a double, with 5.1.4 given as 5.14.
    return m_dblVersionUpgradingFrom;
  }

  public boolean AddToParametersRequiredForUpgrade(String sKey, String sPrompt, int lDatatype, String sDefaultValue)
  {
    logger.Info(Global.ReplaceTokens("Storing upgrade parameter {0} with prompt {1}", sKey,sPrompt)); //$NON-NLS-1$

    // Check to see if this parameter is already in the list
    if (-1 != FindParameter(sKey, m_arrRequiredUpgradeParameters))
    {
      logger.Info(Global.ReplaceTokens("Storage of upgrade parameter {0} failed, item has already been stored", sKey)); //$NON-NLS-1$
      return false;
    }

    // Add the parameter to the list
    logger.Debug(Global.ReplaceTokens("Storage of upgrade parameter {0} with prompt {1} and type {2} succeeded", sKey, sPrompt, lDatatype)); //$NON-NLS-1$
    PTUpgradeParameter param = new PTUpgradeParameter(sKey, sPrompt, sDefaultValue, lDatatype);
    m_arrRequiredUpgradeParameters.Add(param);

    // Succeeded
    return true;
  }

  public boolean AddToParametersRequiredForUpgrade(String sKey, String sPrompt, int lDatatype)
  {
    // With no default given, the default value is an empty string.
    return AddToParametersRequiredForUpgrade(sKey, sPrompt, lDatatype, "");
  }

  public String RetrieveParameterRequiredForUpgrade(String sKey)
  {
    logger.Info(Global.ReplaceTokens("Looking up upgrade parameter {0}", sKey)); //$NON-NLS-1$

    // Try to find the parameter in the list
    int lParamIndex = FindParameter(sKey, m_arrSuppliedUpgradeParameters);
    // The lookup uses the supplied list, not the required list. A missing key returns null, which
    // is distinct from an empty value.
    if (-1 == lParamIndex)
    {
      logger.Info(Global.ReplaceTokens("Lookup of upgrade parameter {0} failed", sKey)); //$NON-NLS-1$
      return null;
    }

    // Found the parameter, return its value;
    PTUpgradeParameter param = (PTUpgradeParameter)m_arrSuppliedUpgradeParameters.GetElement(lParamIndex);
    String sValue = param.m_sValue;
    logger.Info(Global.ReplaceTokens("Lookup of upgrade parameter {0} succeeded, value is {1}", sKey, sValue)); //$NON-NLS-1$
    return sValue;
  }

  public InternalSession GetInternalSession()
  {
    // The session is only set by a successful Connect, so every database helper below fails until
    // then.
    if (null == m_InternalSession)
      throw ThrowException("ERROR in CPTUpgradeManager- you must successfully call Connect before calling this function!", -2147205111);//$NON-NLS-1$
    return m_InternalSession;
  }

  public int ImportAllObjectsOfClassFromPackage(IPTMigrationManager spMigrationManager, int nClassID, XPArrayList arrObjectIDs)
  {
    if (null == m_InternalSession)
      throw ThrowException("ERROR in CPTUpgradeManager- you must successfully call Connect before calling this function!", -2147205111);//$NON-NLS-1$

    int lObjectID;

    logger.Info(Global.ReplaceTokens("Loading objects of class {0} from package.", nClassID)); //$NON-NLS-1$

    // Clear object array
    arrObjectIDs.Clear();

    // Import each object with the given class ID
    IPTMigrationElement spME;
    IPTMigratable spMigratable;
    IPTServerContext spSC;

    int nNumObjects = spMigrationManager.GetObjectCount(nClassID);
    for (int k = 0; k < nNumObjects; k++)
    {
      // Retrieve the object from the package
      spME = spMigrationManager.RetrieveObjectFromImportPackage(k, nClassID);

      // Inflate the object without importing its ACLs
      IXPPropertyBag spMigrationConfigBag = PortalObjectsFactory.CreatePropertyBag();
      // A flag of 0 inflates the object without its ACLs.
      int lImportACLs = 0;
      spMigrationConfigBag.Write("PT_MIGRATEFLAG_IMPORT_ACLS", lImportACLs);//$NON-NLS-1$
      spMigratable = spMigrationManager.InflateObjectForImport(spME, spMigrationConfigBag, true);

      // Store the object
      spMigratable.StoreObject();

      // Query the context interface
      spSC = null;
      // An object that is not an IPTServerContext is still stored, but its ID is not added to the
      // list.
      try { spSC = (IPTServerContext)spMigratable; }
      catch (Exception xpe) { spSC = null; }

      // Get the object ID and add it to the list
      if (null != spSC)
      {
        lObjectID = spSC.GetObjectID();
        arrObjectIDs.Add (new Integer(lObjectID));
      }
    }

    // Return the number of objects loaded from the package
    return nNumObjects;
  }
  public String ReadCardXML(int lObjectID)
  {
    if (null == m_InternalSession)
      throw ThrowException("ERROR in CPTUpgradeManager- you must successfully call Connect before calling this function!", -2147205111);//$NON-NLS-1$

    if (0 == g_sSQL_ReadCardXML.length())
    {
      // Build the PropertiesN column list
      String strPropsCols = "";//$NON-NLS-1$
      XPArrayList rgstrCardProps = new XPArrayList();
      for (int i=0; i < 4; ++i)
      {
        // construct the SQL
        String strProp = "Properties" + (i+1);//$NON-NLS-1$
        if (0 != i) 
			strPropsCols = strPropsCols + ", ";		//$NON-NLS-1$
        // The built list is "Properties1, Properties2, Properties3, Properties4".
        strPropsCols = strPropsCols + strProp;
        rgstrCardProps.Add(strProp);
      }

      String[] objects = {strPropsCols};

      // get the query and replace the necessary placeholder tokens
      String strQuery = DirPkgSQL.GetQuery("SELECT_CARD_XML");//$NON-NLS-1$
      g_sSQL_ReadCardXML = Global.ReplaceTokens(strQuery, objects);
    }

    // Execute the query
    IOKDBCursor spCursor;
    spCursor = this.m_InternalSession.CreateCursor(g_sSQL_ReadCardXML, 7200);
    spCursor.SetInt(0, lObjectID);
    // Bind 0 is the object ID.
    IOKDBResultSet results = spCursor.Open(-1);

    // If we got no results, get out of here
    if (results.IsEmpty())
      return "";//$NON-NLS-1$

    // Build the card XML by looping through the rowset
    XPStringBuilder sbXML = new XPStringBuilder();
    String v;
    IOKDBRow spRow;
    int nLen;
    int nRowCount = results.GetNumRows();

    // Take at most 255 characters per column and stop at the first null column of a row
    for (int rowIndex = 0; rowIndex < nRowCount; rowIndex++)
    {
      spRow = results.GetRow(rowIndex);
      // Each column contributes at most 255 characters, and the first null column ends that row. A
      // 300-character value therefore adds only its first 255 characters.
      for (int i=0; i < 4; ++i)
      {
        v = spRow.GetString(i);
        if (v == null) break;

        nLen = v.length();
        if (nLen>255)
        {
          sbXML.Append(v.substring(0, 255));
        }
        else
        {
          sbXML.Append(v);
        }
      }
    }

    // Return the XML
    return sbXML.ToString();
  }


  ////////////////////////// Migration Facade ///////////////////////////////////////////////////////////////
  public IXPPropertyBag LoadObjectProperties(int iClassID, int iObjectID)
  {
    if (null == m_InternalSession)
      throw ThrowException("ERROR in CPTUpgradeManager- you must successfully call Connect before calling this function!", -2147205111);//$NON-NLS-1$

    logger.Info(Global.ReplaceTokens("Loading properties for object ID {0} with class ID {1}", iObjectID, iClassID)); //$NON-NLS-1$

    // Build the query
    int nPropsAmount2 = 2;
    int j;

    //build query
    XPStringBuilder strCols = new XPStringBuilder(100);
    strCols.Append("PROPERTIES1");//$NON-NLS-1$
    // For two columns the list is "PROPERTIES1,PROPERTIES2".
    for (j=1; j < nPropsAmount2; ++j)
      strCols.Append(",PROPERTIES").Append(j+1);//$NON-NLS-1$
    String strSQL = Global.ReplaceTokens(CorePkgSQL.GetQuery("SELECT_OBJECT_PROPS"), strCols.ToString());//$NON-NLS-1$
    //end query build

    // Create and execute the cursor
    IOKDBCursor spCursor; // Cursor for properties retrieval
    spCursor = m_InternalSession.CreateCursor(strSQL, 7200);
    // Bind 0 is the object ID and bind 1 is the class ID, in the same order as the delete and
    // insert commands in StoreObjectProperties.
    spCursor.SetInt(0, iObjectID);
    spCursor.SetInt(1, iClassID);
    IOKDBResultSet results = spCursor.Open(-1);

    // Create a property bag
    IXPPropertyBag spBag;
    spBag = PortalObjectsFactory.CreatePropertyBag();

    // Load the properties into the bag
    int numberOfRows;
    int nRows;
    // An empty result returns an empty bag without calling LoadFromXML.
    if (false == results.IsEmpty())
    {
      String bstrXML = ""; // NO i18n
      IOKDBRow row;
      numberOfRows = results.GetNumRows();
      // Column text from all rows is joined in the order the cursor returns the rows. Reassembling
      // the XML relies on that order matching the page numbers written on store. Null columns are
      // skipped. Unlike ReadCardXML, nothing is truncated, and a column stored as a single space
      // adds that space to the XML.
      for (nRows = 0; nRows < numberOfRows; nRows++)
      {
        row = results.GetRow(nRows);
        for (int column = 0; column < nPropsAmount2; column++)
        {
          String v = row.GetString("PROPERTIES" + (column+1)); //$NON-NLS-1$
          if (v != null)
          {
            bstrXML += v;
          }
        }
      }
      spBag.LoadFromXML(bstrXML);
    }

    // Return the property bag
    return spBag;

  }

  public void StoreObjectProperties(int iClassID, int iObjectID, IXPPropertyBag spBag)
  {
    if (null == m_InternalSession)
      throw ThrowException("ERROR in CPTUpgradeManager- you must successfully call Connect before calling this function!", -2147205111);//$NON-NLS-1$

    logger.Info(Global.ReplaceTokens("Storing properties for object ID {0} with class ID {1}", iObjectID, iClassID)); //$NON-NLS-1$

    // Save the properties into the object's property fields
    int lAdminFolderID = 0;
    IOKDBTransaction vTransContext = null;
    String strXML;
    try
    {
      // Begin the transaction
      vTransContext = m_InternalSession.BeginTrans();

      // Delete the old properties
      IOKDBCommand spCommand;
      spCommand = m_InternalSession.CreateCommand(CorePkgSQL.GetQuery("DELETE_OBJECT_PROPS"),7200);//$NON-NLS-1$
      spCommand.SetInt(0, iObjectID);
      spCommand.SetInt(1, iClassID);
      spCommand.Execute(vTransContext);
      spCommand = null;

      // Remember the object's admin folder ID
      lAdminFolderID = spBag.ReadAsInt("FOLDERID");//$NON-NLS-1$
      // A negative FOLDERID fails the assertion inside the transaction and is rolled back.
      OpenCode.Assert(lAdminFolderID>=0);

      // Remove the UUID attribute
      spBag.ReadAsString("UUID");//$NON-NLS-1$
      spBag.Remove("UUID");//$NON-NLS-1$

      // If there are no properties left in the property bag, get out
      if (spBag.GetCount()>0)
      {
        // Save the property bag to a string
        strXML = spBag.SaveToXML(0);

        int nPropsAmount2 = 2;
        int nPropsLength2 = 255;
        // Determine the appropriate columns based on the length of the XML string
        int nCharsNeeded = strXML.length();
        // Each row holds two columns of 255 characters, so 510 characters per row, rounded up. For
        // example, 1021 characters need 3 rows.
        int nRowsNeeded = nCharsNeeded/510;
        if (0 != (nCharsNeeded % 510))
          ++nRowsNeeded;

        // Break the property data into multiple rows if necessary and write the property XML to the database
        String strSQL ="";        
        int j;
        int nPage;
        XPStringBuilder strCols = new XPStringBuilder(100);
        XPStringBuilder strColParams = new XPStringBuilder(100);
        // With two columns the tokens become ",PROPERTIES1,PROPERTIES2" and ",?,?".
        for (j=0; j<nPropsAmount2; ++j)
        {
          //construct the sql
          strCols.Append(",PROPERTIES").Append(j+1); //$NON-NLS-1$
          strColParams.Append(",?");  //$NON-NLS-1$
        }
    
        strSQL = Global.ReplaceTokens(CorePkgSQL.GetQuery("INSERT_OBJECT_PROPS"), strCols.ToString(), strColParams.ToString());//$NON-NLS-1$

        // The insert SQL is built once, but a new command is created for each page.
        for (nPage=0; nPage < nRowsNeeded; ++nPage)
        {
          // Create and execute the command
          IOKDBCommand spInsertCommand;
          spInsertCommand = m_InternalSession.CreateCommand(strSQL, 7200);
          // Binds 0 to 2 are the object ID, class ID and page number. The column text starts at
          // bind 3.
          spInsertCommand.SetInt(0, iObjectID);
          spInsertCommand.SetInt(1, iClassID);
          spInsertCommand.SetInt(2, nPage);

          String strProps ;          
          // A page starts at nPage * 510, and column j starts a further j * 255 in. For 1021
          // characters, page 2 column 0 gets character 1020 only, and column 1 (index 1275) is
          // past the end.
          int nPageStart = nPage * nPropsLength2 * nPropsAmount2 ;
          int nIndex;
          for (j=0; j<nPropsAmount2; ++j)
          {
            nIndex = nPageStart + j*nPropsLength2;
            if (nIndex < nCharsNeeded)
            {
              int endIndex = nIndex+nPropsLength2;

              // Clamp to the end of the XML string
              if (endIndex > strXML.length()) {
                endIndex = strXML.length();
              }
              strProps = strXML.substring(nIndex, endIndex);
            }
            else
            {
              strProps = " ";// unused columns get a single space
            }
            spInsertCommand.SetString(j+3, strProps);
          }
          spInsertCommand.Execute(vTransContext);
        }
      }
    }
    catch(Throwable ex)
    {
      // Any Throwable, including an unchecked one, rolls back the delete and the inserts and is
      // rethrown as an XPException.
      m_InternalSession.RollbackTrans(vTransContext);
      throw XPException.GetInstance(ex);
    }
    // Done, commit the transaction
    m_InternalSession.CommitTrans(vTransContext);
  }

  /** Convenience overloads of PerformSQLCommand that pack the bind parameters into an array.
   */
  public int PerformSQLCommand(String sCommand)
  {
    // With no bind parameters an empty array is passed.
    return PerformSQLCommand(sCommand, new String[0]);
  }
  public int PerformSQLCommand(String sCommand, String sBindParam)
  {
    // Each overload packs its bind values in argument order and forwards them to the array form.
    return PerformSQLCommand(sCommand, Global.Arr(sBindParam));
  }
  public int PerformSQLCommand(String sCommand, int iBindParam)
  {
    return PerformSQLCommand(sCommand, Global.Arr(iBindParam));
  }
  public int PerformSQLCommand(String sCommand, String sBindParam1, String sBindParam2)
  {
    return PerformSQLCommand(sCommand, Global.Arr(sBindParam1, sBindParam2));
  }
  public int PerformSQLCommand(String sCommand, int iBindParam1, String sBindParam2)
  {
    return PerformSQLCommand(sCommand, Global.Arr(iBindParam1, sBindParam2));
  }
  public int PerformSQLCommand(String sCommand, String sBindParam1, int iBindParam2)
  {
    return PerformSQLCommand(sCommand, Global.Arr(sBindParam1, iBindParam2));
  }
  public int PerformSQLCommand(String sCommand, int iBindParam1, int iBindParam2)
  {
    return PerformSQLCommand(sCommand, Global.Arr(iBindParam1, iBindParam2));
  }
  public int PerformSQLCommand(String sCommand, int iBindParam1, int iBindParam2, int iBindParam3)
  {
    return PerformSQLCommand(sCommand, Global.Arr(iBindParam1, iBindParam2, iBindParam3));
  }
  public int PerformSQLCommand(String sCommand, String sBindParam1, int iBindParam2, String sBindParam3)
  {
    return PerformSQLCommand(sCommand, Global.Arr(sBindParam1, iBindParam2, sBindParam3));
  }


/**
 * The component in charge of upgrading the portal automatically when possible
 * and by querying the user for extra information where necessary.
 */

    // Class to hold info about duplicate object names that are disallowed in
    // 6.0, found during upgrade.
    public static class DisallowedDupNameInfo {
        public String sObjectType;
        public XPArrayList alObjectNames;
        public String sPath;
    }

  // Describes one column of a table that the upgrade creates.
  public static class NewColInfo
 {
     /**
      * Column name, stored exactly as passed. In NewTables every name is upper case, and no name
      * repeats within one table. Names such as LASTMODIFIED_T, OBJECTID and FOLDERID recur across
      * many tables, so a column is identified only by its table together with its name.
      */
     String pchColumnName;
     /**
      * Type code for the column. NewTables uses only the codes 0, 1, 2 and 4. Only columns with
      * code 0 carry a nonzero width. Code 4 appears once, on DATABLOB in PTOBJECTBLOBS.
      */
     int Datatype;
     /**
      * Width of the column. In NewTables it is nonzero only for type code 0, and there it runs
      * from 10 (every LANG column) to 2000 (GROUPLIST in PTSUBSCRIPTIONS). Other common values are
      * 38, 255, 1024 and 1333. Every column with code 1, 2 or 4 is given 0, so the width only
      * matters for code 0.
      */
     int lWidth;
     /**
      * True when the column may hold NULL. No key column in NewTables allows NULL. For example,
      * SOURCEPORTALUUID and SOURCEUUID in PTMIGRATIONPROFILES are both passed false here and true
      * for the key flag. A new key column should follow the same pattern.
      */
     boolean bAllowNULL;
     /**
      * True when the column belongs to its table's primary key. Several columns in one table may
      * carry it, which forms a composite key. PTPREFS has six: USERID, GADGETID, PREFCLASSID,
      * PREFOBJECTID, PREFNAME and PAGENUMBER. Key columns need not be first or adjacent. In
      * PTDBQUERIES, the key columns QUERYNAME and PAGENUM sit apart, and in PTADMINFOLDEROBJECTS
      * the first column, FOLDERID, is not part of the key. Four tables have no key column at all:
      * PTJOBLOGS, PTMIGRATION, PTPROCLOG and SAMPLEPICKTREE. These are exactly the four entries
      * passed false as the first boolean to NewTableInfo.
      */
     boolean bPartOfPrimaryKey;
     /**
      * The constructor is package-private, so only code in this package can create column
      * descriptions, even though the class itself is public. The fields are also package-private
      * and not final, so code in this package can change an entry after construction. Arguments
      * are taken positionally in the order name, type code, width, nullable, key. The last two are
      * both boolean, so swapping them still compiles and silently turns a nullable column into a
      * key column or the reverse.
      */
     NewColInfo(String sColNameArg, int iDatatypeArg, int iWidthArg, boolean bAllowNULLArg,
                boolean bPartOfPrimaryKeyArg)
     {
       // The name is kept as given. A null or empty name is accepted here without any check.
       pchColumnName=sColNameArg;
       // No check is made that the code is one of those used in NewTables. Any int is stored.
       Datatype=iDatatypeArg;
       // The width is stored for every type code. Nothing forces it to 0 for codes other than 0,
       // and a negative width is accepted as is.
       lWidth=iWidthArg;
       // This flag is stored independently of the key flag. Nothing here stops a key column from
       // being marked nullable.
       bAllowNULL=bAllowNULLArg;
       // Key membership is stored per column only. The resulting composite key depends on which
       // columns in the table's array carry this flag, not on their position.
       bPartOfPrimaryKey=bPartOfPrimaryKeyArg;
     }
 }

   /////////////////////////////////////////////////////////////////////////////
   public int PerformSQLCommand( String sCommand, int iBindParam1,
      int iBindParam2, int iBindParam3, int iBindParam4 )
      {
      return PerformSQLCommand( sCommand, Global.Arr(iBindParam1, iBindParam2, iBindParam3, iBindParam4 ));
      }

   // easier error-handling method
   public int PerformSQLCommand( String sCommand, Object[] arrBindParams )
      {
      int iRows = 0;
      try
         {
         // On OKDBException the error is recorded and 0 is returned. Callers cannot tell a failed
         // statement from one that touched no rows.
         iRows = PerformSQLCommandNoCatch( sCommand, arrBindParams );
         }
      catch( OKDBException ex )
         {
         RecordErrorAndContinue( ex, "Error executing SQL statement " + 
            DescribeSQLStatement(sCommand, arrBindParams) );
         }
      return iRows;
      }//PerformSQLCommand

   //Helper to give extra info about a SQL command to the error log
   public String DescribeSQLStatement(String sCommand, Object[] arrBindParams)
      {
      XPStringBuilder sbParams = new XPStringBuilder();
      // For example, "DELETE FROM T WHERE A=? AND B=?" with {5, "x"} gives "'DELETE FROM T WHERE
      // A=? AND B=?' with parameters 5, x". An empty array gives just the quoted command.
      for(int iParamIndex=0; iParamIndex<arrBindParams.length; ++iParamIndex)
      {
         if(0==iParamIndex)
            sbParams.Append(" with parameters "); //begin argument list
         else
            sbParams.Append(", "); 
         sbParams.Append(XPConvert.ToString(arrBindParams[iParamIndex])); 
      }
      return Global.ReplaceTokens("'{0}'{1}", sCommand, sbParams.toString());
      }//DescribeSQLStatement

   public int PerformSQLCommandNoCatch( String sCommand, Object[] arrBindParams )
   {
      // Connect must have set the session first. Otherwise nothing is executed.
      if(m_InternalSession == null)
         throw ThrowException("ERROR in CPTUpgradeManager- you must successfully call Connect before calling this function!", -2147205111);

      logger.Info(Global.ReplaceTokens("Performing SQL command {0}", sCommand));

      IOKDBCommand spCommand = m_InternalSession.CreateCommand(sCommand, 7200);
   
      // Only String, Integer and XPDateTime bind values are accepted. A null element or any other
      // type throws before Execute runs. Bind positions are passed as zero-based array indexes.
      for(int iBindIndex=0; iBindIndex<arrBindParams.length; ++iBindIndex)
      {
         Object objBindParam = arrBindParams[iBindIndex];
         if(objBindParam instanceof String)
            spCommand.SetString(iBindIndex, (String)objBindParam);
         else if(objBindParam instanceof Integer)
            spCommand.SetInt(iBindIndex, XPConvert.ToInteger(objBindParam));
         else if(objBindParam instanceof XPDateTime)
            spCommand.SetDate(iBindIndex, (XPDateTime)objBindParam);
         else
            throw ThrowException(Global.ReplaceTokens("Error in PerformSQLCommand: unrecognized type for argument {0}- must be a string, date, or integer", iBindIndex), -2147467259);
      }//for
      int iRows = spCommand.Execute();

      logger.Info(Global.ReplaceTokens("{0} rows affected by SQL command {1}", iRows, sCommand));
  
      return iRows;
   }//PerformSQLCommand

   public String GetDateNowString()
      {
      return AdminPkgSQL.GetQuery("DATE_NOW_STRING", true);
      }

   public String GetISNULL_SQLFunction()
      {
      return AdminPkgSQL.GetQuery("ISNULL_STRING", true);
      }

   public void RecordErrorAndContinue(XPException ex, final String sContext)
      {
      try
         {
         // The format is the context, a blank line, then the exception message. For example,
         // "Error executing SQL statement 'X'", two newlines, then the database error text.
         String sErrorMessage = Global.ReplaceTokens("{0}:{1}{2}{3}", 
            sContext, XPSystem.NewLine(), XPSystem.NewLine(), ex.GetMessage());
         RecordErrorAndContinue(sErrorMessage);
         m_bErrorsRecorded = true;
         }
      catch(Exception exception)
         {
         String description = Global.DescribeFuncForError(exception,
            new Object[] { "PTUpgradeManager.RecordErrorAndContinue", "ex", ex, "sContext", sContext} );
         logger.Warn(exception, description);
         throw XPException.GetInstance(description, exception);
         }
      }

   public void RecordErrorAndContinue(final String sErrorMessage)
      {
      logger.Error(sErrorMessage);
      RecordAndContinue(sErrorMessage);
      m_bErrorsRecorded = true;
      }

   /** Add an entry to the upgrade error record. */   
   public void RecordAndContinue(final String sMessage)
      {
         // The log is opened lazily on the first entry. Only the check-and-open step is guarded by
         // the lock.
         synchronized(GetSynchronizeLock())
         {
            if(null == m_fileErrorLog)
               {
               try
                  {
                  XPFile file = new XPFile(m_sErrorLogFilePath);
                  m_fileErrorLog = file.CreateText();
                  }
               catch (XPException ioex)
                  {
                  throw ThrowException(Global.ReplaceTokens("Error in CPTUpgradeManager::RecordAndContinue opening error log file {0}: {1}", m_sErrorLogFilePath, XPException.ExceptionToString(ioex)), -2147024809);
                  }
               // Opening the log resets the flag, so it counts only errors recorded since this
               // file was opened. For this reason RecordErrorAndContinue sets the flag after
               // calling RecordAndContinue. Setting it before would let the first error clear its
               // own mark.
               m_bErrorsRecorded = false;
               }
         }

      XPDateTime dt = new XPDateTime();
      String sNow = XPConvert.ToString(dt);
      // insert a blank line before the entry
      String sOutput = Global.ReplaceTokens("{0}******************************{1}{2}: {3}{4}", Global.Arr(XPSystem.NewLine(), XPSystem.NewLine(), sNow, sMessage, XPSystem.NewLine()));
      m_fileErrorLog.Write(sOutput);
      // The entry is flushed right away, so the file holds every entry written before any later
      // failure.
      m_fileErrorLog.Flush();
      }

   private void SetupRequiredParameters()
      {
      // The list is cleared first so that repeated calls do not pile up duplicate parameters. Each
      // component below adds its own entries through this manager.
      m_arrRequiredUpgradeParameters.Clear();

      logger.Info("Querying ActivitySecurityManager for required parameters");
      PTActivitySecurityManager.QueryParametersRequiredForUpgrade(this);
      logger.Info("Querying SavedSearch for required parameters");
      PTSnapshotQuery.QueryParametersRequiredForUpgrade(this);
      logger.Info("Querying DataSource for required parameters");
      PTDataSource.QueryParametersRequiredForUpgrade(this);
      logger.Info("Querying AuthSource for required parameters");
      PTAuthSource.QueryParametersRequiredForUpgrade(this);
      logger.Info("Querying FederatedPortals for required parameters");
      PTFederatedPortal.QueryParametersRequiredForUpgrade(this);
      logger.Info("Querying PublicationsUpgrade for required parameters");
      PTPublicationsUpgrade.QueryParametersRequiredForUpgrade(this);
      logger.Info("Querying SearchMaintenance for required parameters");
      PTSearchMaintenance.QueryParametersRequiredForUpgrade(this);
      logger.Info("Querying Collaboration for required parameters");
      QueryParametersRequiredForCollabUpgrade(this);
      }//SetupRequiredParameters

   //Helper functions for generating accurate SQLs for different database types
   private String CreateWidthStatement(int iWidth)
      {
      // Zero or negative means no width clause, as for integer columns. For example, 255 gives
      // "(255)" and 0 gives "".
      if(0 >= iWidth)
         return "";
      return Global.ReplaceTokens("({0})", iWidth); 
      }
   private String CreateDatatypeStatement(int datatype)
      {
      // Type codes: 0 string, 1 integer, 2 date, 3 wide char, 4 blob. The NewColInfo entries in
      // this class use the same numbering. Any other code throws.
      switch(datatype)
      {
      case 0: // string
         return AdminPkgSQL.GetQuery("COL_DATATYPE_STRING", true);

      case 1: // integer
         return "INTEGER";

      case 2: // date
         return AdminPkgSQL.GetQuery("COL_DATATYPE_DATE", true);

      case 3: // wide char
         return "NCHAR";

      case 4: // blob
         return AdminPkgSQL.GetQuery("COL_DATATYPE_BLOB", true);

      default:
         throw ThrowException(Global.ReplaceTokens("ERROR in CreateDatatypeStatement, unrecognized type ({0})", datatype), -2147024809);
      }
   }//CreateDatatypeStatement
   private String CreateNullStatement(boolean bAllowNull)
      {
      if(bAllowNull)
         return "NULL";
      return "NOT NULL";
      }  
   private String CreateUniquenessConstraint(boolean bUnique)
      {
      // The leading space lets this be appended directly after the preceding clause. An empty
      // string adds nothing.
      if(bUnique)
         return " UNIQUE";
      return "";
      }
   private String GetRightOuterJoinString()
      { 
      return AdminPkgSQL.GetQuery("RIGHT_OUTER_JOIN_STRING", true);
      }
   private String GetConditionalRightOuterJoinString()
      {
      return AdminPkgSQL.GetQuery("CONDITIONAL_RIGHT_OUTER_JOIN_STRING", true);
      }
   
   private boolean CloseErrorRecord()
      {
      boolean m_bErrorsRecorded;
      synchronized(GetSynchronizeLock())
   	{
   	   // After this, m_fileErrorLog is null again. The next recorded message opens the file anew
   	   // and resets the error flag.
   	   if(null != m_fileErrorLog)
   		{
   		   m_fileErrorLog.Close();
   		   m_fileErrorLog = null;
   		}
   
   	   // This local shadows the field. The field is read under the same lock that guards the file,
   	   // and its value is returned after the lock is released.
   	   m_bErrorsRecorded = this.m_bErrorsRecorded;
   	}
      return m_bErrorsRecorded;
      }//CloseErrorRecord

   private int FindParameter(final String sKey, final XPArrayList /*of UpgradeParameter*/ parrToSearch)
      {
      // Returns the index of the first element whose key matches exactly, case-sensitively, or -1
      // if none does. An element with a null key throws.
      for(int iIndex=0; iIndex<parrToSearch.GetSize(); iIndex++)
         {
         PTUpgradeParameter param =  (PTUpgradeParameter)parrToSearch.GetElement(iIndex);
         if(param.m_sKey.equals(sKey))
            return iIndex;
         }

      return -1;
      }

   /**
    * This checks only that the file parses. A parse failure is logged and reported as false, not
    * thrown.
    */
   private boolean ValidateXMLFile(XPFile file)
      {
      try 
         {
         XPBuilder.LoadDocument(file.GetFullPath());
         return true;
         }
      catch(XPException elhe) 
         {
         logger.Error(elhe, Global.ReplaceTokens("ERROR in ValidateXMLFile while validating file {0}", file.GetFullPath()));
         return false;
         }
      }

   private void CheckPreferenceUniqueness()
   {
		//PageNumber should not be null in these tables:
		logger.Info("Updating the PTMyPagesPrefs.PageNumber column");
		// These updates run before the duplicate passes below, so those passes see the updated
		// PageNumber values.
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_UPDATE_MYPAGESPREFS_PAGENUM_NOTNULL"));
		logger.Info("Updating the PTCommPrefs.PageNumber column");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_UPDATE_COMMPREFS_PAGENUM_NOTNULL"));
		logger.Info("Updating the PTMyCommPrefs.PageNumber column");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_UPDATE_MYCOMMPREFS_PAGENUM_NOTNULL"));

		//For each of these tables we do the following:
		//1. Create a dummy table
		//2. copy any true duplicates there
		//3. remove them from the original table
		//4. restore them from the dummy table
		//5. drop the dummy table
		//Then any partial dups are reported.

		//Step 1
		AddNewTable(new NewTableInfo("PTMYPAGESPREFS_DUPS", false, false, 4.5, new NewColInfo[] {new NewColInfo("USERID", 1, 0, true, false), new NewColInfo("GADGETID", 1, 0, true, false), new NewColInfo("PREFNAME", 0, 255, true, false), new NewColInfo("PREFVALUETYPE", 1, 0, true, false), new NewColInfo("PREFVALUE", 0, 255, true, false), new NewColInfo("PAGENUMBER", 1, 0, true, false)}));
		//Step 2
		int iMyPagesPrefsTrueDupsRowCount = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_COPY_MYPAGESPREFS_TRUE_DUPS"));
		// A failed copy is reported and counted as 0 rows. The remove and restore steps therefore
		// run only when rows reached the dummy table. Removing without a stored copy would lose
		// those preferences.
		if(0 < iMyPagesPrefsTrueDupsRowCount) {
			int iNumAffected;
			//Step 3
			iNumAffected = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_REMOVE_MYPAGESPREFS_TRUE_DUPS"));
			//Step 4
			iNumAffected = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_RESTORE_MYPAGESPREFS_TRUE_DUPS"));
		}
		//Step5
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DROP_TABLE", Global.Arr("PTMYPAGESPREFS_DUPS")));
		//Check for partial dups
		IOKDBCursor spDupsCursor = m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery("UPGRADE_SELECT_COUNT_SUBQUERY", Global.Arr(AdminPkgSQL.GetQuery("UPGRADE_SELECT_MYPAGESPREFS_DUPS", true))), 7200);
		IOKDBResultSet rsDups = spDupsCursor.Open(-1);
		// An empty result is treated the same as a count of zero, and nothing is reported.
		if(!rsDups.IsEmpty())
		{
			int iRowCount = rsDups.GetRow(0).GetInt(0);
			// Partial duplicates are only recorded as errors. The upgrade carries on, and the
			// administrator must correct them and run it again.
			if(0 < iRowCount)
				ReportDupPrefs("PTMYPAGESPREFS", AdminPkgSQL.GetQuery("UPGRADE_SELECT_MYPAGESPREFS_DUPS", true));
		}//if
	
		//Then do it all again for the next table..
		//Step 1
		AddNewTable(new NewTableInfo("PTCOMMPREFS_DUPS", false, false, 4.5, new NewColInfo[] {new NewColInfo("COMMUNITYID", 1, 0, true, false), new NewColInfo("GADGETID", 1, 0, true, false), new NewColInfo("PREFNAME", 0, 255, true, false), new NewColInfo("PREFVALUETYPE", 1, 0, true, false), new NewColInfo("PREFVALUE", 0, 255, true, false), new NewColInfo("PAGENUMBER", 1, 0, true, false)}));
		//Step 2
		int iCommPrefsTrueDupsRowCount = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_COPY_COMMPREFS_TRUE_DUPS"));
		if(0 < iCommPrefsTrueDupsRowCount)
		{
			int iNumAffected;
			//Step 3
			iNumAffected = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_REMOVE_COMMPREFS_TRUE_DUPS"));
			//Step 4
			iNumAffected = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_RESTORE_COMMPREFS_TRUE_DUPS"));
		}//if
		//Step5
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DROP_TABLE", Global.Arr("PTCOMMPREFS_DUPS")));
		//Check for partial dups
		spDupsCursor = m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery("UPGRADE_SELECT_COUNT_SUBQUERY", Global.Arr(AdminPkgSQL.GetQuery("UPGRADE_SELECT_COMMPREFS_DUPS", true))), 7200);
		rsDups = spDupsCursor.Open(-1);
		if(!rsDups.IsEmpty())
		{
			int iRowCount = rsDups.GetRow(0).GetInt(0);
			if(0 < iRowCount)
				ReportDupPrefs("PTCOMMPREFS", AdminPkgSQL.GetQuery("UPGRADE_SELECT_COMMPREFS_DUPS", true));
		}//if
	
		//Then do it all again for the next table..
		//Step 1
		AddNewTable(new NewTableInfo("PTMYCOMMPREFS_DUPS", false, false, 4.5, new NewColInfo[] {new NewColInfo("USERID", 1, 0, true, false), new NewColInfo("COMMUNITYID", 1, 0, true, false), new NewColInfo("GADGETID", 1, 0, true, false), new NewColInfo("PREFNAME", 0, 255, true, false), new NewColInfo("PREFVALUETYPE", 1, 0, true, false), new NewColInfo("PREFVALUE", 0, 255, true, false), new NewColInfo("PAGENUMBER", 1, 0, true, false)}));
		//Step 2
		int iMyCommPrefsTrueDupsRowCount = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_COPY_MYCOMMPREFS_TRUE_DUPS"));
		if(0 < iMyCommPrefsTrueDupsRowCount)
		{
			int iNumAffected;
			//Step 3
			iNumAffected = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_REMOVE_MYCOMMPREFS_TRUE_DUPS"));
			//Step 4
			iNumAffected = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_RESTORE_MYCOMMPREFS_TRUE_DUPS"));
		}//if
		//Step5
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DROP_TABLE", Global.Arr("PTMYCOMMPREFS_DUPS")));
		//Check for partial dups
		spDupsCursor = m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery("UPGRADE_SELECT_COUNT_SUBQUERY", Global.Arr(AdminPkgSQL.GetQuery("UPGRADE_SELECT_MYCOMMPREFS_DUPS", true))), 7200);
		rsDups = spDupsCursor.Open(-1);
		if(!rsDups.IsEmpty())
		{
			int iRowCount = rsDups.GetRow(0).GetInt(0);
			if(0 < iRowCount)
				ReportDupPrefs("PTMYCOMMPREFS", AdminPkgSQL.GetQuery("UPGRADE_SELECT_MYCOMMPREFS_DUPS", true));
		}//if
	}//CheckPreferenceUniqueness
	
   // helper
   private void ReportDupPrefs(final String sTableName, final String sSQL)
      {
      XPStringBuilder sb = new XPStringBuilder();
      sb.Append(XPSystem.NewLine());
      sb.Append("The upgrade has detected that some preferences").Append(XPSystem.NewLine());
      // This goes through RecordErrorAndContinue, so reporting duplicates also marks the upgrade
      // as having errors.
      sb.Append("in the ").Append(sTableName).Append(" table violate 6.0").Append(XPSystem.NewLine());
      sb.Append("uniqueness constraints.").Append(XPSystem.NewLine());
      sb.Append(XPSystem.NewLine());
      sb.Append("To get a complete list of the disallowed").Append(XPSystem.NewLine());
      sb.Append("duplicates, run this SQL:").Append(XPSystem.NewLine());
      sb.Append(XPSystem.NewLine());
      sb.Append(sSQL).Append(XPSystem.NewLine());
      sb.Append(XPSystem.NewLine());
      sb.Append("Correct the duplicates by removing unwanted").Append(XPSystem.NewLine());
      sb.Append("values and re-run the upgrade").Append(XPSystem.NewLine());
      sb.Append(XPSystem.NewLine());
      RecordErrorAndContinue(sb.ToString());
      }

/**
 * Upgrade manager provides utilities for managing the upgrade process.
 */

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

/**
 * Applies schema changes for upgrades between releases, driven by the InsertedColumns table.
 */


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


/**
 * Applies the schema changes an upgrade needs between a starting and a target version.
 */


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

/**
 * Upgrade manager whose NewTables array is static, so all instances share it and it is built once,
 * when the class initializes. An exception thrown while building any NewTableInfo or NewColInfo
 * entry fails class initialization with ExceptionInInitializerError, so the class cannot be used
 * at all. In NewTables, every entry whose third NewTableInfo argument is 5 comes before every
 * entry whose argument is 6.
 */
 
 

// Definitions of the tables that the upgrade creates, with their columns.
public static final NewTableInfo NewTables[] = 
  {
    new NewTableInfo("PTACTIVITIES", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("URI", 0, 255, false, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTACTIVITYSECURITY", true, true, 5, new NewColInfo[] { new NewColInfo("ACTIVITYID", 1, 0, false, true), 
    new NewColInfo("GROUPID", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTADMINFOLDERIDPATHS", true, false, 5, new NewColInfo[] { new NewColInfo("FOLDERID", 1, 0, false, true), 
    new NewColInfo("FOLDERLEVEL", 1, 0, false, false), new NewColInfo("NAMEATLEVEL1", 0, 256, false, false), 
    new NewColInfo("NAMEATLEVEL2", 0, 256, true, false), new NewColInfo("NAMEATLEVEL3", 0, 256, true, false), 
    new NewColInfo("NAMEATLEVEL4", 0, 256, true, false), new NewColInfo("NAMEATLEVEL5", 0, 256, true, false), 
    new NewColInfo("NAMEATLEVEL6", 0, 256, true, false), new NewColInfo("NAMEATLEVEL7", 0, 256, true, false), 
    new NewColInfo("NAMEATLEVEL8", 0, 256, true, false), new NewColInfo("NAMEATLEVEL9", 0, 256, true, false), 
    new NewColInfo("NAMEATLEVEL10", 0, 256, true, false), new NewColInfo("IDATLEVEL1", 1, 0, false, false), 
    new NewColInfo("IDATLEVEL2", 1, 0, true, false), new NewColInfo("IDATLEVEL3", 1, 0, true, false), 
    new NewColInfo("IDATLEVEL4", 1, 0, true, false), new NewColInfo("IDATLEVEL5", 1, 0, true, false), 
    new NewColInfo("IDATLEVEL6", 1, 0, true, false), new NewColInfo("IDATLEVEL7", 1, 0, true, false), 
    new NewColInfo("IDATLEVEL8", 1, 0, true, false), new NewColInfo("IDATLEVEL9", 1, 0, true, false), 
    new NewColInfo("IDATLEVEL10", 1, 0, true, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTADMINFOLDEROBJECTS", true, true, 5, new NewColInfo[] { new NewColInfo("FOLDERID", 1, 0, false, false), 
    new NewColInfo("CLASSID", 1, 0, false, true), new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTADMINFOLDERS", true, false, 5, new NewColInfo[] { new NewColInfo("FOLDERID", 1, 0, false, true), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("OWNERID", 1, 0, false, false), new NewColInfo("CREATED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIED", 2, 0, false, false), new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), 
    new NewColInfo("PARENTFOLDERID", 1, 0, false, false), new NewColInfo("DEFAULTORDERBY", 1, 0, false, false), 
    new NewColInfo("DEFAULTORDERBYASC", 1, 0, false, false), new NewColInfo("JOBTYPE", 1, 0, false, false), 
    new NewColInfo("FOLDERTYPE", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTADMINFOLDERSECURITY", true, true, 5, new NewColInfo[] { new NewColInfo("FOLDERID", 1, 0, false, true), 
    new NewColInfo("GROUPID", 1, 0, false, true), new NewColInfo("ACCESSLEVEL", 1, 0, false, false), 
    new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTADMINFOLDERSHORTCUTS", true, true, 5, new NewColInfo[] { new NewColInfo("USERID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTBESTBETS", true, false, 5, new NewColInfo[] { new NewColInfo("SEARCHSTRING", 0, 255, false, true), 
    new NewColInfo("ID1", 0, 32, true, false), new NewColInfo("TYPE1", 0, 32, true, false), 
    new NewColInfo("NAME1", 0, 255, true, false), new NewColInfo("ID2", 0, 32, true, false), 
    new NewColInfo("TYPE2", 0, 32, true, false), new NewColInfo("NAME2", 0, 255, true, false), 
    new NewColInfo("ID3", 0, 32, true, false), new NewColInfo("TYPE3", 0, 32, true, false), 
    new NewColInfo("NAME3", 0, 255, true, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTCOMMTEMPLATES", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("HEADERID", 1, 0, false, false), new NewColInfo("FOOTERID", 1, 0, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("UUID", 0, 255, true, false), 
    new NewColInfo("VERSION", 0, 255, true, false) }
    ), 

    new NewTableInfo("PTCOMTEMPPAGETEMPS", true, false, 5, new NewColInfo[] { new NewColInfo("PAGETEMPID", 1, 0, false, true), 
    new NewColInfo("COMMTEMPID", 1, 0, false, true), new NewColInfo("TOPICPOS", 1, 0, false, false), 
    new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTDBQUERIES", true, false, 5, new NewColInfo[] { new NewColInfo("QUERYNAME", 0, 255, false, true), 
    new NewColInfo("DESCRIPTION", 0, 255, true, false), new NewColInfo("QUERYSTRING", 0, 1024, false, false), 
    new NewColInfo("PAGENUM", 1, 0, false, true), new NewColInfo("CRC", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTEXTDBQUERIES", true, false, 5, new NewColInfo[] { new NewColInfo("QUERYNAME", 0, 255, false, true), 
    new NewColInfo("DBTYPE", 0, 10, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("PACKAGENAME", 0, 128, false, false), new NewColInfo("QUERYSTRING", 0, 1024, false, false), 
    new NewColInfo("PAGENUM", 1, 0, false, true), new NewColInfo("CRC", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTEXTOPERATIONS", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("NAME", 0, 255, false, false), 
    new NewColInfo("DESCRIPTION", 0, 255, true, false), new NewColInfo("ISLOCALIZED", 1, 0, false, false), 
    new NewColInfo("LANG", 0, 10, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("IMAGEUUID", 0, 255, true, false), 
    new NewColInfo("COMMANDLINE1", 0, 255, true, false), new NewColInfo("COMMANDLINE2", 0, 255, true, false), 
    new NewColInfo("COMMANDLINE3", 0, 255, true, false), new NewColInfo("COMMANDLINE4", 0, 255, true, false), 
    new NewColInfo("COMMANDLINE5", 0, 255, true, false), new NewColInfo("COMMANDLINE6", 0, 255, true, false), 
    new NewColInfo("COMMANDLINE7", 0, 255, true, false), new NewColInfo("COMMANDLINE8", 0, 255, true, false), 
    new NewColInfo("RUNASUSER", 0, 255, false, false), new NewColInfo("RUNASPASSWORD", 0, 50, true, false) }
    ), 

    new NewTableInfo("PTGADGBUNDLGADGETS", true, false, 5, new NewColInfo[] { new NewColInfo("GADGETID", 1, 0, false, true), 
    new NewColInfo("GADGETBUNDLEID", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTGADGETBUNDLES", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("UUID", 0, 255, true, false), 
    new NewColInfo("VERSION", 0, 255, true, false) }
    ), 

    new NewTableInfo("PTGROUPLINKS", true, true, 5, new NewColInfo[] { new NewColInfo("CHILDID", 1, 0, false, true), 
    new NewColInfo("PARENTID", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTGROUPSINGROUPS", true, true, 5, new NewColInfo[] { new NewColInfo("CHILDID", 1, 0, false, true), 
    new NewColInfo("PARENTID", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTJOBFOLDERS", true, false, 5, new NewColInfo[] { new NewColInfo("FOLDERID", 1, 0, false, true), 
    new NewColInfo("SERVERNAME", 0, 255, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTJOBLOGS", false, false, 5, new NewColInfo[] { new NewColInfo("INSTANCEID", 1, 0, false, false), 
    new NewColInfo("JOBID", 1, 0, false, false), new NewColInfo("OPCLASSID", 1, 0, false, false), 
    new NewColInfo("OPOBJECTID", 1, 0, false, false), new NewColInfo("SEQID", 1, 0, false, false), 
    new NewColInfo("LOGLINE", 0, 1330, false, false), new NewColInfo("APPENDED", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTLOCALIZATIONS", true, false, 5, new NewColInfo[] { new NewColInfo("CLASSID", 1, 0, false, true), 
    new NewColInfo("ITEMID", 1, 0, false, true), new NewColInfo("STRINGID", 1, 0, false, true), 
    new NewColInfo("LANG", 0, 10, false, true), new NewColInfo("LOCALSTRING", 0, 512, false, false), 
    new NewColInfo("LASTMODIFIED", 2, 0, false, false), new NewColInfo("DELETED", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTMANDGADGETS", true, false, 5, new NewColInfo[] { new NewColInfo("GADGETID", 1, 0, false, true), 
    new NewColInfo("GROUPID", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTMIGRATION", false, false, 5, new NewColInfo[] { new NewColInfo("UUID", 0, 38, false, false), 
    new NewColInfo("CLASSID", 1, 0, false, false), new NewColInfo("OBJECTID", 1, 0, false, false), 
    new NewColInfo("MIGRATIONSTATUS", 1, 0, true, false), new NewColInfo("MIGRATIONREQUESTOR", 1, 0, true, false), 
    new NewColInfo("MIGRATIONCOMMENT", 0, 255, true, false), new NewColInfo("MIGRATIONSTATUSDATE", 2, 0, true, 
    false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTMIGRATIONHISTORY", true, false, 5, new NewColInfo[] { new NewColInfo("CLASSID", 1, 0, false, true), 
    new NewColInfo("OBJECTID", 1, 0, false, true), new NewColInfo("SOURCEPORTALUUID", 0, 38, false, false), 
    new NewColInfo("MIGRATIONDATE", 2, 0, false, true), new NewColInfo("MIGRATIONCOMMENT", 0, 255, true, false) }
    ), 

    new NewTableInfo("PTMIGRATIONPROFILES", true, false, 5, new NewColInfo[] { new NewColInfo("SOURCEPORTALUUID", 0, 38, false, 
    true), new NewColInfo("SOURCEUUID", 0, 38, false, true), new NewColInfo("MAPPEDUUID", 0, 38, false, 
    false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTOBJECTBLOBS", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("CLASSID", 1, 0, false, true), new NewColInfo("DATANOTE", 0, 255, true, false), 
    new NewColInfo("DATABLOB", 4, 0, true, false) }
    ), 

    new NewTableInfo("PTPAGETEMPGADGETS", true, false, 5, new NewColInfo[] { new NewColInfo("GADGETID", 1, 0, false, true), 
    new NewColInfo("PAGETEMPID", 1, 0, false, true), new NewColInfo("COLUMNID", 1, 0, false, true), 
    new NewColInfo("TOPICPOS", 1, 0, false, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTPAGETEMPLATES", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("DEFAULTPAGENAME", 0, 255, true, false), 
    new NewColInfo("PAGETYPE", 1, 0, false, false), new NewColInfo("JOBTYPE", 1, 0, false, false), 
    new NewColInfo("UUID", 0, 255, true, false), new NewColInfo("VERSION", 0, 255, true, false) }
    ), 

    new NewTableInfo("PTPICKLISTDATA", true, false, 5, new NewColInfo[] { new NewColInfo("PROPERTYID", 1, 0, false, true), 
    new NewColInfo("PICKDATA", 0, 1333, false, false), new NewColInfo("SORTDATA", 1, 0, false, true), 
    new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTPROCLOG", false, false, 5, new NewColInfo[] { new NewColInfo("PTPID", 1, 0, false, false), 
    new NewColInfo("PTTID", 1, 0, false, false), new NewColInfo("PROCNAME", 0, 765, false, false), 
    new NewColInfo("RUNTIME", 2, 0, true, false), new NewColInfo("MESSAGE", 0, 1024, false, false) }
    ), 

    new NewTableInfo("PTPROFILEPAGES", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("POSITION", 1, 0, false, false), 
    new NewColInfo("ISPRIVATE", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTPROFILESECTIONS", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTPROFILESOURCES", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("PROVIDER", 0, 255, false, false), 
    new NewColInfo("AUTHPARTNER", 1, 0, false, false), new NewColInfo("WEBSERVICEID", 1, 0, true, false) }
    ), 

    new NewTableInfo("PTPROPCLASSMAP", true, false, 5, new NewColInfo[] { new NewColInfo("PROPERTYID", 1, 0, false, true), 
    new NewColInfo("CLASSID", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTPROPERTYDATA", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("CLASSID", 1, 0, false, true), new NewColInfo("PROPERTYID", 1, 0, false, true), 
    new NewColInfo("PAGEID", 1, 0, false, true), new NewColInfo("VALUE", 0, 1333, false, false), 
    new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTPROPERTYDATA_REF", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("CLASSID", 1, 0, false, true), new NewColInfo("PROPERTYID", 1, 0, false, true), 
    new NewColInfo("PAGEID", 1, 0, false, true), new NewColInfo("VALUE", 1, 0, false, false), 
    new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTSAVEDSEARCHES", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("FILTERID", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTSEARCHSTATUS", true, false, 5, new NewColInfo[] { new NewColInfo("CLASSID", 1, 0, false, true), 
    new NewColInfo("OBJECTID", 1, 0, false, true), new NewColInfo("STATUS", 1, 0, false, false), 
    new NewColInfo("INDEXLASTUPDATED", 2, 0, true, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTSITEMAPFOLDERS", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("GID", 0, 255, true, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("DEFAULTORDERBY", 1, 0, false, false), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("PARENTFOLDERID", 1, 0, false, false), 
    new NewColInfo("UUID", 0, 255, true, false), new NewColInfo("VERSION", 0, 255, true, false) }
    ), 

    new NewTableInfo("PTSITEMAPLINKS", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("NAME", 0, 63, true, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("LINKURL", 0, 255, true, false), new NewColInfo("PARENTFOLDERID", 1, 0, false, false), 
    new NewColInfo("GID", 0, 255, true, false), new NewColInfo("LINKCLASSID", 1, 0, false, false), 
    new NewColInfo("LINKOBJECTID", 1, 0, true, false), new NewColInfo("LINKPAGEID", 1, 0, true, false), 
    new NewColInfo("CREATED", 2, 0, true, false), new NewColInfo("LASTMODIFIED", 2, 0, true, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, true, false), new NewColInfo("DEFAULTORDERBY", 1, 0, true, false), 
    new NewColInfo("DEFAULTORDERBYASC", 1, 0, true, false) }
    ), 

    new NewTableInfo("PTSUACONFIG", true, false, 5, new NewColInfo[] { new NewColInfo("NAME", 0, 50, false, true), 
    new NewColInfo("VALUE_INT", 1, 0, true, false), new NewColInfo("VALUE_TIME", 2, 0, true, false), 
    new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTSUARANGELOCKS", true, false, 5, new NewColInfo[] { new NewColInfo("CLASSID", 1, 0, false, true), 
    new NewColInfo("STARTID", 1, 0, false, true), new NewColInfo("ENDID", 1, 0, false, true), 
    new NewColInfo("EXPIRESAT", 2, 0, true, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTSUBPORTALS", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("HEADERID", 1, 0, false, false), 
    new NewColInfo("FOOTERID", 1, 0, false, false), new NewColInfo("ACCESSTYPE", 1, 0, false, false), 
    new NewColInfo("FIRSTPAGETYPE", 1, 0, false, false), new NewColInfo("FIRSTPAGEID", 1, 0, true, false), 
    new NewColInfo("NAVIGATIONSCHEME", 1, 0, false, false), new NewColInfo("MANDATORYLINKSID", 1, 0, false, false), 
    new NewColInfo("RRACCESSTYPE", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTSYNCLINKS", true, false, 5, new NewColInfo[] { new NewColInfo("AUTHSOURCEID", 1, 0, false, true), 
    new NewColInfo("CHILDID", 1, 0, false, true), new NewColInfo("PARENTID", 1, 0, false, true), 
    new NewColInfo("STATUS", 1, 0, true, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTUSERINFOMAP", true, false, 5, new NewColInfo[] { new NewColInfo("PROPERTYID", 1, 0, false, true), 
    new NewColInfo("ATTRIBUTE", 0, 255, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTUSERLINKS", true, true, 5, new NewColInfo[] { new NewColInfo("USERID", 1, 0, false, true), 
    new NewColInfo("GROUPID", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTUSERSIGNATURES", true, false, 5, new NewColInfo[] { new NewColInfo("PROFILESOURCEID", 1, 0, false, true), 
    new NewColInfo("USERID", 1, 0, false, true), new NewColInfo("SIGNATURE", 0, 255, false, false), 
    new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTWEBSERVICES", true, false, 5, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("ENABLED", 1, 0, true, false), 
    new NewColInfo("DISABLEDMSG", 0, 255, true, false), new NewColInfo("GADGETSERVERID", 1, 0, true, false), 
    new NewColInfo("USERINTERFACES", 0, 1020, true, false), new NewColInfo("CARDSUBMITTYPE", 1, 0, false, false), 
    new NewColInfo("PROVIDERCLSID", 0, 38, false, false), new NewColInfo("PERSONALIZATION", 1, 0, false, false) }
    ), 

    new NewTableInfo("SAMPLEPICKTREE", false, false, 5, new NewColInfo[] { new NewColInfo("PICKCOL1", 0, 255, false, false), 
    new NewColInfo("SORTCOL1", 1, 0, false, false), new NewColInfo("PICKCOL2", 0, 255, false, false), 
    new NewColInfo("SORTCOL2", 1, 0, false, false), new NewColInfo("PICKCOL3", 0, 255, false, false), 
    new NewColInfo("SORTCOL3", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTPAGEIDMAP", true, false, 6, new NewColInfo[] { new NewColInfo("NEWPAGEOBJECTID", 1, 0, false, true), 
    new NewColInfo("OLDPAGEID", 1, 0, false, false), new NewColInfo("INCOMMUNITY", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTPAGES", true, false, 6, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("TOPICPOS", 1, 0, false, false), 
    new NewColInfo("PAGETYPE", 1, 0, false, false), new NewColInfo("PAGETEMPLATEID", 1, 0, false, false), 
    new NewColInfo("INHERITPAGETEMP", 1, 0, false, false), new NewColInfo("NOTDELETABLE", 1, 0, false, false), 
    new NewColInfo("MARKEDFORDELETE", 1, 0, true, false), new NewColInfo("UUID", 0, 255, true, false) }
    ), 

    new NewTableInfo("PTPAGESECURITY", true, false, 6, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("CLASSID", 1, 0, false, true), new NewColInfo("GROUPID", 1, 0, false, true), 
    new NewColInfo("ACCESSLEVEL", 1, 0, false, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTPAGEGADGETS", true, false, 6, new NewColInfo[] { new NewColInfo("PAGEID", 1, 0, false, true), 
    new NewColInfo("GADGETID", 1, 0, false, true), new NewColInfo("COLUMNID", 1, 0, false, true), 
    new NewColInfo("TOPICPOS", 1, 0, false, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTPREFS", true, false, 6, new NewColInfo[] { new NewColInfo("USERID", 1, 0, false, true), 
    new NewColInfo("GADGETID", 1, 0, false, true), new NewColInfo("PREFCLASSID", 1, 0, false, true), 
    new NewColInfo("PREFOBJECTID", 1, 0, false, true), new NewColInfo("PREFNAME", 0, 255, false, true), 
    new NewColInfo("PREFVALUETYPE", 1, 0, false, false), new NewColInfo("PREFVALUE", 0, 255, true, false), 
    new NewColInfo("PAGENUMBER", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTSUBSCRIPTIONS", true, false, 6, new NewColInfo[] { new NewColInfo("CLASSID", 1, 0, false, true), 
    new NewColInfo("OBJECTID", 1, 0, false, true), new NewColInfo("GROUPLIST", 0, 2000, false, false), 
    new NewColInfo("PAGENUMBER", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTUSERGROUPPROPMAP", true, true, 6, new NewColInfo[] { new NewColInfo("PROPID", 1, 0, false, true), 
    new NewColInfo("GROUPID", 1, 0, false, true), new NewColInfo("ISDIRTY", 1, 0, false, false), 
    new NewColInfo("LASTMODIFIED", 2, 0, false, false) }
    ), 

    new NewTableInfo("PTDGROUPLINKSCRATCH", true, true, 6, new NewColInfo[] { new NewColInfo("USERID", 1, 0, false, true), 
    new NewColInfo("GROUPID", 1, 0, false, true) }
    ), 

    new NewTableInfo("PTGUESTLOGINS", true, false, 6, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("GUESTUSERID", 1, 0, false, false), 
    new NewColInfo("SSOVENDOR", 1, 0, false, false), new NewColInfo("GUESTREDIRECTTOLOGIN", 1, 0, false, false), 
    new NewColInfo("REDIRECTONLOGOUT", 1, 0, false, false), new NewColInfo("SUBPORTALID", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTEXPRESSIONS", true, false, 6, new NewColInfo[] { new NewColInfo("OBJECTID", 1, 0, false, true), 
    new NewColInfo("FOLDERID", 1, 0, false, false), new NewColInfo("OWNERID", 1, 0, false, false), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("DESCRIPTION", 0, 255, true, false), 
    new NewColInfo("ISLOCALIZED", 1, 0, false, false), new NewColInfo("LANG", 0, 10, false, false), 
    new NewColInfo("CREATED", 2, 0, false, false), new NewColInfo("LASTMODIFIED", 2, 0, false, false), 
    new NewColInfo("LASTMODIFIEDBY", 1, 0, false, false), new NewColInfo("CONDITIONTYPEID", 1, 0, false, false), 
    new NewColInfo("CONDITIONVALUETYPE", 1, 0, false, false), new NewColInfo("CONDITIONVALUE", 0, 255, false, 
    false), new NewColInfo("OPERATORID", 1, 0, false, false), new NewColInfo("ACTIONTYPE", 1, 0, true, false), 
    new NewColInfo("ACTIONVALUE", 1, 0, false, false), new NewColInfo("TOPICPOS", 1, 0, false, false) }
    ), 

    new NewTableInfo("PTEXPRESSIONSINEXPRESSIONS", true, true, 6, new NewColInfo[] { new NewColInfo("SUBEXPRESSIONID", 1, 0, false, 
    true), new NewColInfo("PARENTEXPRESSIONID", 1, 0, false, true), new NewColInfo("LASTMODIFIED_T", 2, 0, true, 
    false) }
    ), 

    new NewTableInfo("PTUSERTYPES", true, false, 6, new NewColInfo[] { new NewColInfo("TYPE", 1, 0, false, true), 
    new NewColInfo("DESCRIPTION", 0, 255, true, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTUSERGROUPSIGNATURES", true, false, 6, new NewColInfo[] { new NewColInfo("GROUPID", 1, 0, false, true), 
    new NewColInfo("SIGNATURE", 0, 255, false, false), new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ), 

    new NewTableInfo("PTBESTBETTARGETS", true, false, 6, new NewColInfo[] { new NewColInfo("SEARCHSTRING", 0, 255, false, true), 
    new NewColInfo("ID", 0, 32, false, true), new NewColInfo("TYPE", 0, 32, false, true), 
    new NewColInfo("NAME", 0, 255, false, false), new NewColInfo("RANK", 1, 0, true, false), 
    new NewColInfo("LASTMODIFIED_T", 2, 0, true, false) }
    ) };
  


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
	 * Pairs a setting name with the ID that FixServerConfig gives rows of that name; of names
	 * sharing an ID, only the first one's rows get it. Each row is looked up by pchSettingName.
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
		XPArrayList arrSettingIDsGiven = new XPArrayList();

		lNumServerConfigs = ServerConfigMapping.length;
		
		for (lServerConfigIndex = 0; lServerConfigIndex < lNumServerConfigs; lServerConfigIndex++) {
			ServerConfigInfo pConfigInfo;
			int nRowsAffected;

			pConfigInfo = ServerConfigMapping[lServerConfigIndex];

			// An ID goes to the first name that has it. A later name sharing 79 or 80 keeps -1, so
			// its row is deleted below and the ID keeps the one row its key allows.
			if (arrSettingIDsGiven.Contains(new Integer(pConfigInfo.lSettingID)))
				continue;
			arrSettingIDsGiven.Add(new Integer(pConfigInfo.lSettingID));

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

			// A name that matches no row is not an error. Its ID is recorded and the loop goes on.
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

/**
 * Upgrade manager for the server. It holds the table of database view definitions as (name, SQL,
 * two numbers) records and inherits common behaviour from PTBase.
 */

    /**
     * The SQL in most entries is not valid as written: {0} sits where a comparison operator
     * belongs in every join condition, and {1} where one belongs before each CLASSID literal. Both
     * must be replaced before a statement reaches the database. Any new entry that copies this
     * pattern has to use the same placeholders, or the substituted text will not line up.
     */
    public static final NewViewInfo ViewInfo[] = {
        new NewViewInfo("PTVGROUPMEMBERSHIP", "SELECT ul.userid as USERID, gg.parentid as GROUPID FROM PTUSERLINKS ul, PTGROUPSINGROUPS gg WHERE ul.groupid=gg.childid", 5D, 5D), 
        new NewViewInfo("PTVFOLDERSECURITY", "SELECT fs.OBJECTID, fs.GROUPID, fs.ACCESSLEVEL, gm.USERID\tFROM PTFOLDERSECURITY fs, PTVGROUPMEMBERSHIP gm, PTUSERGROUPS ug WHERE fs.GROUPID = gm.GROUPID AND ug.OBJECTID {0} gm.GROUPID", 4.5D, 5D), 
        new NewViewInfo("PTVUSERS", " SELECT A.OBJECTID, A.NAMECRC_A, A.NAMECRC_B, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.AUTHSOURCEID, A.AUTHUSERNAME, A.AUTHUNIQUENAME, A.PASSWORD, A.MAPPINGAUTHNAME, A.LOGINNAME, A.NUMUSERNAME, A.NUMPASSWORD, Z.ACQUIREDAT AS LOCKED FROM PTUSERS A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 1", 4.5D, 5D), 
        new NewViewInfo("PTVUSERGROUPS", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.AUTHSOURCEID, A.SYNCHGROUPNAME, A.MAPPINGAUTHNAME, A.AUTHUNIQUENAME, Z.ACQUIREDAT AS LOCKED FROM PTUSERGROUPS A, PTOBJECTLOCKS Z  WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 2", 4.5D, 5D), 
        new NewViewInfo("PTVAUTHSOURCES", "\tSELECT A.OBJECTID, A.AUTHTYPE, A.SYNCTYPE, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.PROVIDER, A.IMAGEUUID, A.SERVERADDRESS, A.CONFIGINFO, A.PREFIXSTRING, A.EVERYONEGROUPID, A.AUTHPARTNER, A.SUPPORTSSYNC, A.WEBSERVICEID, Z.ACQUIREDAT AS LOCKED FROM PTAUTHSOURCES A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 3", 4.5D, 5D), 
        new NewViewInfo("PTVFILTERS", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.FILTERTYPE, Z.ACQUIREDAT AS LOCKED FROM PTFILTERS A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 32", 4.5D, 5D), 
        new NewViewInfo("PTVGADGETS", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.IMAGEUUID, A.PROVIDERCLSID, A.ALIGNMENT, A.GADGETTYPE, A.FLAGS, A.UUID, A.VERSION, A.MANDATORYORDER, A.TEMPLATEID, A.WEBSERVICEID, B.USERINTERFACES, Z.ACQUIREDAT AS LOCKED FROM PTGADGETS A, PTWEBSERVICES B, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND B.OBJECTID {0} A.WEBSERVICEID AND Z.CLASSID {1} 43", 4.5D, 5D), 
        new NewViewInfo("PTVGADGETTEMPLATES", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.IMAGEUUID, A.PROVIDERCLSID, A.ALIGNMENT, A.GADGETTYPE, A.FLAGS, A.UUID, A.VERSION, A.MANDATORYORDER, A.TEMPLATEID, A.WEBSERVICEID, B.USERINTERFACES, Z.ACQUIREDAT AS LOCKED FROM PTGADGETS A, PTWEBSERVICES B, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND B.OBJECTID {0} A.WEBSERVICEID AND Z.CLASSID {1} 61", 5D, 5D), 
        new NewViewInfo("PTVSAVEDSEARCHES", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.FILTERID, Z.ACQUIREDAT AS LOCKED FROM PTSAVEDSEARCHES A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 33", 5D, 5D), 
        new NewViewInfo("PTVDATASOURCES", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.IMAGEUUID, A.DSPROVIDERCLSID, A.WEBSERVICEID, Z.ACQUIREDAT AS LOCKED FROM PTDATASOURCES A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 35", 4.5D, 5D), 
        new NewViewInfo("PTVPROPERTIES", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.VALUETYPE, A.HREF, A.SEARCHABLE, A.READONLYVALUE, A.REFCLASS, A.MULTIVALUED, A.VISIBLE, A.MANDATORY, A.PICKTYPE, A.PICKTABLE, A.CARDPROP, Z.ACQUIREDAT AS LOCKED FROM PTPROPERTIES A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 36", 4.5D, 5D), 
        new NewViewInfo("PTVDOCUMENTTYPES", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.IMAGEUUID, A.ACCESSORCLSID, A.ACCESSORFORMATID, Z.ACQUIREDAT AS LOCKED FROM PTDOCUMENTTYPES A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 37", 4.5D, 5D), 
        new NewViewInfo("PTVCRAWLERS", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.IMAGEUUID, A.DATASOURCEID, Z.ACQUIREDAT AS LOCKED FROM PTCRAWLERS A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 38", 4.5D, 5D), 
        new NewViewInfo("PTVTAXONOMISTS", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, Z.ACQUIREDAT AS LOCKED FROM PTTAXONOMISTS A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 42", 4.5D, 5D), 
        new NewViewInfo("PTVJOBS", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.LASTRUNTIME, A.NEXTRUNTIME, Z.ACQUIREDAT AS LOCKED, JH.STATUS, JH.MESSAGE, JH.SERVERNAME FROM PTJOBS A, PTOBJECTLOCKS Z, PTJOBHISTORY JH WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 256 AND JH.JOBID {0} A.OBJECTID AND JH.RUNTIME {0} A.LASTRUNTIME", 4.5D, 5D), 
        new NewViewInfo("PTVCOMMUNITIES", "SELECT A.OBJECTID, A.FOLDERID, A.SITEMAPROOTID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.OWNERINFO, A.COMMTEMPID, A.MANDATORYTABORDER, A.HEADERID, A.FOOTERID, A.UUID, A.VERSION, Z.ACQUIREDAT AS LOCKED FROM PTCOMMUNITIES A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 512", 4.5D, 5D), 
        new NewViewInfo("PTVFEDPORTALS", "SELECT A.OBJECTID, A.WEBSERVICEID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.SEARCHPROVCLSID, A.IMAGEUUID, A.THISPORTALID, A.FEDERATEDPORTALID, A.EXPIRATIONMINUTES, A.UUID, A.VERSION, Z.ACQUIREDAT AS LOCKED FROM PTFEDPORTALS A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 46", 4.5D, 5D), 
        new NewViewInfo("PTVGCSERVERS", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.PROVIDERCLSID, A.UUID, A.VERSION, Z.ACQUIREDAT AS LOCKED FROM PTGCSERVERS A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 48", 4.5D, 5D), 
        new NewViewInfo("PTVINVITATIONS", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, Z.ACQUIREDAT AS LOCKED FROM PTINVITATIONS A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 44", 4.5D, 5D), 
        new NewViewInfo("PTVUSERINTERFACES", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.UNIQUEID, A.URL, A.DTDURL, Z.ACQUIREDAT AS LOCKED FROM PTUSERINTERFACES A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 53", 4.5D, 5D), 
        new NewViewInfo("PTVCOMMTEMPLATES", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.HEADERID, A.FOOTERID, A.UUID, A.VERSION, Z.ACQUIREDAT AS LOCKED FROM PTCOMMTEMPLATES A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 54", 5D, 5D), 
        new NewViewInfo("PTVGADGETBUNDLES", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.UUID, A.VERSION, Z.ACQUIREDAT AS LOCKED FROM PTGADGETBUNDLES A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 55", 5D, 5D), 
        new NewViewInfo("PTVPAGETEMPLATES", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.DEFAULTPAGENAME, A.PAGETYPE, A.JOBTYPE, A.UUID, A.VERSION, Z.ACQUIREDAT AS LOCKED FROM PTPAGETEMPLATES A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 56", 5D, 5D), 
        new NewViewInfo("PTVSITEMAPFOLDERS", "SELECT A.OBJECTID, A.GID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.DEFAULTORDERBY, A.FOLDERID, A.PARENTFOLDERID, A.UUID, A.VERSION, Z.ACQUIREDAT AS LOCKED FROM PTSITEMAPFOLDERS A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 515", 5D, 5D), 
        new NewViewInfo("PTVWEBSERVICES", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.ENABLED, A.DISABLEDMSG, A.GADGETSERVERID, A.USERINTERFACES, A.CARDSUBMITTYPE, A.PROVIDERCLSID, A.PERSONALIZATION, Z.ACQUIREDAT AS LOCKED FROM PTWEBSERVICES A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 47", 5D, 5D), 
        new NewViewInfo("PTVEXTOPERATIONS", "SELECT A.OBJECTID, A.FOLDERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.OWNERID, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.IMAGEUUID, A.COMMANDLINE1, A.COMMANDLINE2, A.COMMANDLINE3, A.COMMANDLINE4, A.COMMANDLINE5, A.COMMANDLINE6, A.COMMANDLINE7, A.COMMANDLINE8, A.RUNASUSER, A.RUNASPASSWORD, Z.ACQUIREDAT AS LOCKED FROM PTEXTOPERATIONS A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 58", 5D, 5D), 
        new NewViewInfo("PTVPROFILEPAGES", "SELECT A.OBJECTID, A.FOLDERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.OWNERID, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.POSITION, A.ISPRIVATE, Z.ACQUIREDAT AS LOCKED FROM PTPROFILEPAGES A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 59", 5D, 5D), 
        new NewViewInfo("PTVPROFILESECTIONS", "SELECT A.OBJECTID, A.FOLDERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.OWNERID, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, Z.ACQUIREDAT AS LOCKED FROM PTPROFILESECTIONS A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 60", 5D, 5D), 
        new NewViewInfo("PTVPROFILESOURCES", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.PROVIDER, A.AUTHPARTNER, A.WEBSERVICEID, Z.ACQUIREDAT AS LOCKED FROM PTPROFILESOURCES A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 7", 5D, 5D), 
        new NewViewInfo("PTVSUBPORTALS", "SELECT A.OBJECTID, A.FOLDERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.OWNERID, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.HEADERID, A.FOOTERID, A.ACCESSTYPE, A.FIRSTPAGETYPE, A.FIRSTPAGEID, A.NAVIGATIONSCHEME, A.MANDATORYLINKSID, A.RRACCESSTYPE, Z.ACQUIREDAT AS LOCKED FROM PTSUBPORTALS A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 8", 5D, 5D), 
        new NewViewInfo("PTVPAGES", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.TOPICPOS, A.PAGETYPE, A.PAGETEMPLATEID, A.INHERITPAGETEMP, A.NOTDELETABLE, A.MARKEDFORDELETE, A.UUID, Z.ACQUIREDAT AS LOCKED FROM PTPAGES A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 514", 6D, 6D), 
        new NewViewInfo("PTVCOMMUNITIES", "SELECT A.OBJECTID, A.FOLDERID, A.SITEMAPROOTID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.OWNERINFO, A.COMMTEMPID, A.INHERITCOMMTEMP, A.MANDATORYTABORDER, A.HEADERID, A.FOOTERID, A.DELETINGFOLDER, A.UUID, Z.ACQUIREDAT AS LOCKED FROM PTCOMMUNITIES A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 512", 4.5D, 6D), 
        new NewViewInfo("PTVCOMMTEMPLATES", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.HEADERID, A.FOOTERID, A.UUID, Z.ACQUIREDAT AS LOCKED FROM PTCOMMTEMPLATES A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 54", 5D, 6D), 
        new NewViewInfo("PTVPAGETEMPLATES", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.DEFAULTPAGENAME, A.DPISLOCALIZED, A.DPLANG, A.PAGETYPE, A.JOBTYPE, A.UUID, Z.ACQUIREDAT AS LOCKED FROM PTPAGETEMPLATES A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 56", 5D, 6D), 
        new NewViewInfo("PTVGADGETBUNDLES", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.UUID, Z.ACQUIREDAT AS LOCKED FROM PTGADGETBUNDLES A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 55", 5D, 6D), 
        new NewViewInfo("PTVSITEMAPFOLDERS", "SELECT A.OBJECTID, A.GID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.DEFAULTORDERBY, A.FOLDERID, A.PARENTFOLDERID, A.UUID, Z.ACQUIREDAT AS LOCKED FROM PTSITEMAPFOLDERS A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 515", 5D, 6D), 
        new NewViewInfo("PTVGADGETS", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.IMAGEUUID, A.PROVIDERCLSID, A.ALIGNMENT, A.GADGETTYPE, A.FLAGS, A.UUID, A.MANDATORYORDER, A.TEMPLATEID, A.WEBSERVICEID, B.USERINTERFACES, Z.ACQUIREDAT AS LOCKED FROM PTGADGETS A, PTWEBSERVICES B, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND B.OBJECTID {0} A.WEBSERVICEID AND Z.CLASSID {1} 43", 4.5D, 6D), 
        new NewViewInfo("PTVGADGETTEMPLATES", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.IMAGEUUID, A.PROVIDERCLSID, A.ALIGNMENT, A.GADGETTYPE, A.FLAGS, A.UUID, A.MANDATORYORDER, A.TEMPLATEID, A.WEBSERVICEID, B.USERINTERFACES, Z.ACQUIREDAT AS LOCKED FROM PTGADGETS A, PTWEBSERVICES B, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND B.OBJECTID {0} A.WEBSERVICEID AND Z.CLASSID {1} 61", 5D, 6D), 
        new NewViewInfo("PTVGCSERVERS", "SELECT A.OBJECTID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.PROVIDERCLSID, A.UUID, Z.ACQUIREDAT AS LOCKED FROM PTGCSERVERS A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 48", 4.5D, 6D), 
        new NewViewInfo("PTVFEDPORTALS", "SELECT A.OBJECTID, A.WEBSERVICEID, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.SEARCHPROVCLSID, A.IMAGEUUID, A.THISPORTALID, A.FEDERATEDPORTALID, A.EXPIRATIONMINUTES, A.UUID, Z.ACQUIREDAT AS LOCKED FROM PTFEDPORTALS A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 46", 4.5D, 6D), 
        new NewViewInfo("PTVGROUPMEMBERSHIP", "SELECT UL.USERID AS USERID, GG.PARENTID AS GROUPID FROM PTUSERLINKS UL, PTGROUPSINGROUPS GG WHERE UL.GROUPID=GG.CHILDID AND (UL.ISDYNAMIC = 1 OR UL.ISSTATIC = 1)", 5D, 6D), 
        new NewViewInfo("PTVSUBPORTALS", "SELECT A.OBJECTID, A.FOLDERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.OWNERID, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.HEADERID, A.FOOTERID, A.ACCESSTYPE, A.FIRSTPAGETYPE, A.FIRSTPAGEID, A.NAVIGATIONSCHEME, A.MANDATORYLINKSID, A.RRACCESSTYPE, A.STYLESHEET, Z.ACQUIREDAT AS LOCKED FROM PTSUBPORTALS A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 8", 5D, 6D), 
        new NewViewInfo("PTVGUESTLOGINS", "SELECT A.OBJECTID, A.FOLDERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.OWNERID, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.GUESTUSERID, A.SSOVENDOR, A.GUESTREDIRECTTOLOGIN, A.REDIRECTONLOGOUT, A.SUBPORTALID, Z.ACQUIREDAT AS LOCKED FROM PTGUESTLOGINS A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 520", 6D, 6D), 
        new NewViewInfo("PTVEXPRESSIONS", "SELECT A.OBJECTID, A.FOLDERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.OWNERID, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.CONDITIONTYPEID, A.CONDITIONVALUETYPE, A.CONDITIONVALUE, A.OPERATORID, A.ACTIONTYPE, A.ACTIONVALUE, A.TOPICPOS, Z.ACQUIREDAT AS LOCKED FROM PTEXPRESSIONS A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 519", 6D, 6D), 
        new NewViewInfo("PTVUSERS", "SELECT A.OBJECTID, A.NAMECRC_A, A.NAMECRC_B, A.FOLDERID, A.OWNERID, A.NAME, A.DESCRIPTION, A.ISLOCALIZED, A.LANG, A.CREATED, A.LASTMODIFIED, A.LASTMODIFIEDBY, A.AUTHSOURCEID, A.AUTHUSERNAME, A.AUTHUNIQUENAME, A.PASSWORD, A.MAPPINGAUTHNAME, A.LOGINNAME, A.NUMUSERNAME, A.NUMPASSWORD, A.USERTYPE, Z.ACQUIREDAT AS LOCKED FROM PTUSERS A, PTOBJECTLOCKS Z WHERE Z.OBJECTID {0} A.OBJECTID AND Z.CLASSID {1} 1", 4.5D, 6D), 
        new NewViewInfo("PTVPROPERTYDATA_DATE", "SELECT PD.PROPERTYID, PD.OBJECTID, PD.CLASSID, PD.VALUE AS DTVALUE FROM PTPROPERTYDATA PD, PTPROPERTIES PP WHERE PD.PROPERTYID = PP.OBJECTID AND PP.VALUETYPE = 7", 6D, 6D, 1)
    };


/**
 * Applies upgrade steps to the portal schema and seed data. Each step compares the version being
 * upgraded from (and sometimes to) with the version recorded on a table entry.
 */
    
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


  //Migrates Page Flattening
  private void MigratePages()
  {
    //----------------------------------------------------------------------------------
    //Step1: Migrate PTCommPages back to PTPages        
    //----------------------------------------------------------------------------------
    //first populate ptpages.pagemapid where the commpage exists
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PAGEMAPID_PTCOMMPAGES_POSITIVE"));
    // The positive and negative page map IDs are filled by separate statements. This one and the
    // PTMYPAGES ones take the result of GetISNULL_SQLFunction as their first token.
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PAGEMAPID_PTCOMMPAGES_NEGATIVE",
                                          Global.Arr(GetISNULL_SQLFunction())));      
    // add in the mypages min maxes
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PAGEMAPID_PTMYPAGES_NEGATIVE",
                                          Global.Arr(GetISNULL_SQLFunction())));      
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PAGEMAPID_PTMYPAGES_POSITIVE",
                                          Global.Arr(GetISNULL_SQLFunction())));      
      
    // add in our own hard-coded pages
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PAGEMAPID_HARDCODED"),1,-2,1);
    // The same statement runs once per hard-coded page, each time with its own three bound values:
    // (1, -2, 1), (100, -1, 0), (101, -2, 0), (102, -3, 0).
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PAGEMAPID_HARDCODED"),100,-1,0);
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PAGEMAPID_HARDCODED"),101,-2,0);
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PAGEMAPID_HARDCODED"),102,-3,0);

    
    //now populate ptpages from ptcommpages
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PTPAGES_FROM_PTCOMMPAGES",
                                          Global.Arr(GetDateNowString())));
    
    //----------------------------------------------------------------------------------
    //Step1a: add new data structures for newly created entitlements     
    //PTADMINFOLDEROBJECTS
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PTADMINFOLDEROBJECTS_FROM_PTCOMMPAGES"));
    // Page security is copied from PTCOMMPAGES right after the admin folder objects, and before
    // the PTMYPAGES rows are added to PTPAGES.
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PTPAGESECURITY_FROM_PTCOMMPAGES"));      
    //----------------------------------------------------------------------------------
    //now add back my pages
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PTPAGES_FROM_PTMYPAGES",
                                          Global.Arr(GetDateNowString())));
    
 //set the homemypage "topicpos" to 0   
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_HOMEMYPAGE_TOPICPOS_TO_ZERO"));

//----------------------------------------------------------------------------------
    //step2:  migrate gadgets
//----------------------------------------------------------------------------------
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PTPAGEGADGETS_FROM_PTCOMMGADGETS"));
    // Both gadget copies come after every PTPAGES insert in this method.
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_POP_PTPAGEGADGETS_FROM_PTMYPAGESGADGETS"));

    //----------------------------------------------------------------------------------
    //step3:  reminder to Add MigrationInfo             
    //----------------------------------------------------------------------------------
    ClassInfo[] arrRelevantClasses = {
        new ClassInfo(514,"Page","PTPAGES","OBJECTID","NAME","FOLDERID",6.0,6.0,true),
      };
    //add the migration info for anything that needs it
    AddMigrationInfoHelper(arrRelevantClasses);   
    //----------------------------------------------------------------------------------
    //step4:  reminder to update Counters and descriptions
    //----------------------------------------------------------------------------------
    //update all the counters
    UpdateObjectCountersHelper(arrRelevantClasses);
  }
               
  /**
   * Copies preferences from the three old sources in a fixed order: community prefs, per-community
   * prefs, then my pages prefs.
   */
  private void MigratePrefs()
  {
    //copy the community prefs
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_MIGRATE_PREFS_PTCOMMPREFS"));
    
    
    //copy the per-community prefs
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_MIGRATE_PREFS_PTMYCOMMPREFS"));
    
    //copy the mypages prefs
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_MIGRATE_PREFS_PTMYPAGESPREFS"));
  } 

  /**
   * One user interface to seed: object ID, display name and description, unique ID string, object
   * property bag as XML, and a migration GUID.
   */
  public static class DevicesInfo
  {
    public DevicesInfo(int lObjectIDArg, String sNameArg, String sDescArg, String sUniqueIDArg, String sObjectPropertiesArg, String sGUIDArg) 
    {
      lObjectID=lObjectIDArg;
      sName=sNameArg;
      sDesc=sDescArg;
      sUniqueID=sUniqueIDArg;
      sObjectProperties=sObjectPropertiesArg;
      sGUID=sGUIDArg;
    }
    
    
    int      lObjectID;
    String   sName;
    String   sDesc;
    String   sUniqueID;
    String   sObjectProperties;
    String   sGUID;
  }
   
  
  /**
   * Each entry becomes one user interface object with a fixed object ID. Adding an entry means
   * supplying a unique ID, property bag XML and a GUID, all of which are used by AddDevicesInfo.
   */
  static public final DevicesInfo arrDevices[] = {
        new DevicesInfo(201, "Palm and Pocket PC", "This user interface is for users of " 
      + "personal digital assistants that are able to display HTML, "
        + "like Palm connected organizers or Pocket PCs.", 
          "http://www.lansadex.com/uis/pda", 
          "<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><A N=\"MIMETYPES\"><S N=\"3\">image/jpeg</S><S N=\"4\">text/plain</S><I N=\"DIMS\">1</I><S N=\"0\">text/html</S><S N=\"1\">image/gif</S><S N=\"2\">image/jpg</S><I N=\"MAX0\">4</I></A></PTBAG>",
          "{D1D3DD46-401E-4e38-A218-43406B484C16}"),
        new DevicesInfo(203, "Newer Phones and RIM devices", "This user interface is for users of " 
      +"phones that can display WML, which includes new " 
      + "phones and RIM Blackberry pagers.", 
          "http://www.lansadex.com/uis/wml", 
          "<?xml version=\"1.0\" encoding=\"ucs-2\"?><PTBAG V=\"1.1\" xml:space=\"preserve\"><A N=\"MIMETYPES\"><I N=\"DIMS\">1</I><S N=\"0\">text/vnd.wap.wml</S><S N=\"1\">text/vnd.wap.wmlscript</S><I N=\"MAX0\">1</I></A></PTBAG>",
          "{3F8811B4-859A-40f5-BAC7-0B5791DDC926}")
  
  };
  /**
   * Seeds each user interface in arrDevices only when no row with its object ID exists. For a new
   * device it adds, in this order, the interface row, its object properties, two security rows and
   * a migration row.
   */
  private void AddDevicesInfo() {
    int   lNumDevices = arrDevices.length;
    int   lDeviceIndex;
    for (lDeviceIndex = 0; lDeviceIndex < lNumDevices; lDeviceIndex++) {
      //Check for the Device's existance
      DevicesInfo pDevice = arrDevices[lDeviceIndex]; 
      // The object ID is substituted into the query text, so each device gets its own count query
      // rather than one shared statement.
      String  sSelectDeviceCount = AdminPkgSQL.GetQuery("UPGRADE_COUNT_USERINTERFACES", Global.Arr(
          pDevice.lObjectID));
      IOKDBCursor spDeviceCursor = m_InternalSession.CreateCursor(sSelectDeviceCount, 7200);
      IOKDBResultSet   rsDevice = spDeviceCursor.Open(-1);
      boolean  bDeviceExists = false;
      
      if (!rsDevice.IsEmpty()) {
        IOKDBRow r = rsDevice.GetRow(0);
        int lCount = r.GetInt(0);
        // Any count above zero means a user interface with this object ID is already stored. This
        // check is what lets the upgrade run again without inserting the same device twice.
        if (0 < lCount)
          bDeviceExists = true;
        else 
          bDeviceExists = false;
      } else {
          RecordErrorAndContinue(Global.ReplaceTokens("Warning: adding device info, a SQL statement unexpectedly returned 0 rows.  SQL was: {0}",
              sSelectDeviceCount));
          // With no row to read, the device is treated as already present, so nothing is inserted
          // for it when its state cannot be confirmed. The warning is recorded and the loop moves
          // on to the next device.
          bDeviceExists = true;
      }
      
      
      if (!bDeviceExists) {
        logger.Info(Global.ReplaceTokens("Adding UserInterface info for {0} UI object (ID {1})",
            pDevice.sName, pDevice.lObjectID));
        //Create the User Interface Row
        IOKDBCommand spCommand = m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("UPGRADE_INSERT_USERINTERFACE", 
            Global.Arr(pDevice.lObjectID, GetDateNowString(),GetDateNowString())), 7200);
          spCommand.SetString(0, pDevice.sName);
          spCommand.SetString(1, pDevice.sDesc);
          spCommand.SetString(2, "en"); //Just a hard coded language
          spCommand.SetString(3, pDevice.sUniqueID);
          int nCount = spCommand.Execute();
          
        //Create the Object Properties (53 is the user interface class)
        IXPPropertyBag spPropBag = PortalObjectsFactory.CreatePropertyBag();
        // The XML comes straight from the DevicesInfo entry, so a malformed bag string in
        // arrDevices shows up here for that device only.
        spPropBag.LoadFromXML(pDevice.sObjectProperties);
        logger.Info("Adding UserInterface ObjectProperty info");
        StoreObjectProperties(53, pDevice.lObjectID, spPropBag);      
        //create the object security rows
        logger.Info("Adding UserInterface security info");
        // Two security rows per device for class 53. They differ only in the last two values, (1,
        // 15) and (51, 1).
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_INSERT_OBJECTSEC"),
            Global.Arr(pDevice.lObjectID, 53, 1, 15));
        PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_INSERT_OBJECTSEC"),
            Global.Arr(pDevice.lObjectID, 53, 51, 1));
        //add a migration info row
        logger.Info("Adding UserInterface migration info");
        // The GUID from the DevicesInfo entry is bound here, so each seeded interface gets a fixed
        // migration identity.
        nCount = PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_INSERT_MIGRATION", Global.Arr(GetDateNowString())),
            Global.Arr(pDevice.lObjectID, 53, pDevice.sGUID));
      }
      
      // This runs on every pass, whether or not the device was inserted, so the class 53 counter
      // update runs once per entry in arrDevices, even when both devices already exist.
      logger.Info("Updating IDs for User Interfaces");
      PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_UPDATE_OBJECTCTRS_UI",Global.Arr(53)));
    }
  }
  
  /**
   * Of the four values bound here, the third one, 100, is the operation named in the log line. The
   * others are passed as they stand.
   */
  private void ScheduleJobs() 
  {
    logger.Info("Making sure there's a job scheduled to run operation 100");
    PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_SCHEDULE_JOB_FOR_OP",
                                          Global.Arr(GetDateNowString())),
                                          9,
                                          58,
                                          100,
                                          9);      
  }
  
  /**
   * One column to back-fill where it is null, with the version in which the column appeared. Every
   * entry in arrColsThatShouldNotBeNull sets the date flag and leaves the default string empty.
   */
  public static class ColThatShouldNotBeNull 
  {
    public String m_sTableName ;
    public String m_sColName ;
    public String m_sDefaultValue ;
    public boolean m_bIsDateThatShouldBeNow ;
    /**
     * Entries in the array carry either 5.0 or 6.0.
     */
    double m_dblNewInLansadexVersion ;
    
    
    public ColThatShouldNotBeNull(String sTableName, String sColName, String sDefaultValue, boolean bIsDateThatShouldBeNow, double dblNewInLansadexVersion)
    {
      m_sTableName = sTableName;
      m_sColName = sColName;
      m_sDefaultValue = sDefaultValue;
      m_bIsDateThatShouldBeNow = bIsDateThatShouldBeNow;
      m_dblNewInLansadexVersion = dblNewInLansadexVersion;
    }
  }
  
  //array of columns that should not be null, with the defaults to set for them
  static public final ColThatShouldNotBeNull arrColsThatShouldNotBeNull[] =
  {
    new ColThatShouldNotBeNull("PTADMINFOLDEROBJECTS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTDTMIDENTIFIERS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTADMINFOLDERSECURITY","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTOBJECTCOUNTERS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTADMINFOLDERSHORTCUTS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTCLASSDESCRIPTION","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTBESTBETS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTOBJECTLOCKS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTBESTBETTARGETS","LASTMODIFIED_T","",true, 6.0),
    new ColThatShouldNotBeNull("PTCARDSECURITY","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTSERVERCONFIG","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTCARDPROPERTIES","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTDOCTYPEINFO","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTCARDSTATUS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTEXPRESSIONSINEXPRESSIONS","LASTMODIFIED_T","",true, 6.0),
    new ColThatShouldNotBeNull("PTCARDSTATISTICS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTSUBSCRIPTIONS","LASTMODIFIED_T","",true, 6.0),
    new ColThatShouldNotBeNull("PTUSERTYPES","LASTMODIFIED_T","",true, 6.0),
    new ColThatShouldNotBeNull("PTFOLDERCARDS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTUSERLINKS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTFOLDERPATHS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTFOLDERIDPATHS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTGROUPLINKS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTFOLDERFILTERS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTGROUPSINGROUPS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTFOLDERSECURITY","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTSUACONFIG","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTFOLDERSTATUS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTSUARANGELOCKS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTPREFS","LASTMODIFIED_T","",true, 6.0),
    new ColThatShouldNotBeNull("PTSYNCLINKS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTPAGESECURITY","LASTMODIFIED_T","",true, 6.0),
    new ColThatShouldNotBeNull("PTPAGEGADGETS","LASTMODIFIED_T","",true, 6.0),
    new ColThatShouldNotBeNull("PTLOCKEDACCOUNTS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTACLSYNCMAP","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTACLSYNCUNMAPPED","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTMANDGADGETS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTJOBLISTS",    "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTJOBHISTORY",  "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTCOMTEMPPAGETEMPS","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTJOBOPHISTORY", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTGADGBUNDLGADGETS", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTPAGETEMPGADGETS", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTJOBFOLDERS",      "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTOBJECTSECURITY",  "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTMYCOMMUNITIES", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTGADGETSECURITY","LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTCOMMSECURITY","LASTMODIFIED_T","",true, 5.0),
    
    new ColThatShouldNotBeNull("PTOBJECTPROPERTIES"   , "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTFEDSEARCHREG", "LASTMODIFIED_T","",true, 5.0), 
    new ColThatShouldNotBeNull("PTSEARCHSTATUS", "LASTMODIFIED_T","",true, 5.0), 
    new ColThatShouldNotBeNull("PTCURRENTINVITES", "LASTMODIFIED_T","",true, 5.0), 
    new ColThatShouldNotBeNull("PTCRAWLERREJECTS", "LASTMODIFIED_T","",true, 5.0), 
    new ColThatShouldNotBeNull("PTACTIVITIES", "LASTMODIFIED_T","",true, 5.0), 
    new ColThatShouldNotBeNull("PTINTERNALCARDINFO", "LASTMODIFIED_T","",true, 5.0), 
    new ColThatShouldNotBeNull("PTACTIVITYSECURITY", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTMIGRATION", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTPROPCLASSMAP", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTACCESSORREG", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTPICKLISTDATA", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTMIGRATIONPROFILES", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTDATASRCPROVREG", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTPROPERTYDATA", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTGADGETPROVREG", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTUSERSIGNATURES", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTPROPERTYDATA_REF", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTAUTHPROVREG", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTUSERGROUPSIGNATURES", "LASTMODIFIED_T","",true, 6.0),
    new ColThatShouldNotBeNull("PTCOMMONFIELDS", "LASTMODIFIED_T","",true, 5.0),
    new ColThatShouldNotBeNull("PTUSERINFOMAP", "LASTMODIFIED_T","",true, 5.0),
   
   new ColThatShouldNotBeNull("PTADMINFOLDERIDPATHS", "LASTMODIFIED_T","",true, 5.0),    
   new ColThatShouldNotBeNull("PTDTMSECTIONS", "LASTMODIFIED_T","",true, 5.0),  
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

/**
 * Runs one-off database upgrade steps. Each step logs what it does and runs named queries from
 * AdminPkgSQL.
 */


	private void CleanTaxonomists()
	{
		// Properties and security rows are deleted before the taxonomists themselves.
		logger.Info("Deleting defunct Taxonomist object properties");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DELETE_CLASS_FROM_OBJECTPROPERTIES"), 42);

		logger.Info("Deleting defunct Taxonomist object security");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DELETE_CLASS_FROM_OBJECTSECURITY"),  42);

		logger.Info("Deleting defunct Taxonomists");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_DELETE_TAX"));
	}	
	
	private void MoveGuestUser()
	{			
		// Updates both the user's folder and the folder-object mapping, so the two stay
		// consistent.
		logger.Info("Moving the Guest user to the Default Profile folder");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_UPDATE_PTUSER_FOLDER"), Global.Arr(3, 2));
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_UPDATE_FOLDEROBJS_FOR_USERS"), Global.Arr(3, 2, 1));				
	}
	
	private void UpgradeCommunityPages()
	{
		// Duplicate names are resolved before the site map links are updated.
		logger.Info("Upgrading Community Pages with duplicate names in the same community.");
		UpgradePagesWithDuplicateNames("UPGRADE_COMM_PAGES_DUP_NAMES", 25);
		
		logger.Info("Updating Community Page Site Map Links.");
		UpdateCommPageSiteMapLinks();		
	}
	
	private void UpdateCommPageSiteMapLinks()
	{
		// Each selected row has its link repointed to LINKPAGEID, keyed by OBJECTID, in that
		// parameter order.
		IOKDBCursor cursor = m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery("UPGRADE_COMM_PAGES_SITEMAPLINKS"), 7200);    
		IOKDBResultSet result = cursor.Open(-1);
		logger.Info("Need to update the page id for " + result.GetNumRows() + " Community Page Site Map Links.");
		for (int nRow=0; nRow < result.GetNumRows(); nRow++)
		{
			IOKDBRow row = result.GetRow(nRow); 
			PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_COMM_PAGES_UPDATE_SITEMAPLINK"), row.GetInt("LINKPAGEID"), row.GetInt("OBJECTID"));
		}
		logger.Info("Successfully updated the page id for " + result.GetNumRows() + " Community Page Site Map Links.");
	}
	
	/**
	 * Expects the query to return rows sorted so that pages with the same folder and
	 * case-insensitively equal name are adjacent. The first page of a run keeps its name, and
	 * later ones get " (2)", " (3)" and so on. For example, "Home", "home", "HOME" in one folder
	 * become "Home", "home (2)", "HOME (3)".
	 */
	private void UpgradePagesWithDuplicateNames(String sSQLSelectID, int nMaxRetries)
	{
        
        IOKDBCursor cursor = m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery(sSQLSelectID), 7200);  
		IOKDBResultSet result = cursor.Open(-1);
		logger.Info("Need to upgrade " + result.GetNumRows() + " pages with duplicate names.");
		
		// Taken once, so every renamed page gets the same timestamp in both date columns.
		XPDateTime now = new XPDateTime();
		
		String strLastName = "";
		int nLastFolderID = 0;
		int nDuplicateNumber = 0;
		for (int nRow=0; nRow < result.GetNumRows(); nRow++)
		{
			
			IOKDBRow row = result.GetRow(nRow);
			
			int nFolderID = row.GetInt("FOLDERID");
			String strOriginalName = row.GetString("NAME");
			String strName;
			
			if (nLastFolderID == nFolderID && strLastName.equalsIgnoreCase(strOriginalName))
			{
				++ nDuplicateNumber;
			}
			else
			{
				nLastFolderID = nFolderID;
				strLastName = strOriginalName;
				nDuplicateNumber = 0;
			}
			
			if (0 == nDuplicateNumber)
				strName = strOriginalName;
			else
				strName = strOriginalName + " (" + (nDuplicateNumber + 1) + ")";	

            int nQueryParameter = 0;
		
			logger.Info("Attempting to rename Page with name '" + strOriginalName + "' and ObjectID " + XPConvert.ToString(row.GetInt("OBJECTID")) + " to '" + strName + "'");
			IOKDBCommand command = m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("UPGRADE_PAGES_INSERT_INTO_PTPAGES_DUP_NAMES"));
			
			int iObjectID = row.GetInt("OBJECTID");
			int iFolderID = row.GetInt("FOLDERID");
			int iOwnerID = row.GetInt("OWNERID");
			int iIsLocalized = row.GetInt("ISLOCALIZED");
			String sLang = row.GetString("LANG");
			sLang = XPStringUtility.Trim(sLang);
			int iLastModifiedBy = row.GetInt("LASTMODIFIEDBY");
			int iTopicPos = row.GetInt("TOPICPOS");
			int iPageType = row.GetInt("PAGETYPE");
			int iPageTemplateID = row.GetInt("PAGETEMPLATEID");
			int iInheritPageTemp = row.GetInt("INHERITPAGETEMP");
			int iNotDeletable = row.GetInt("NOTDELETABLE");
			int iMarkedForDelete = row.GetInt("MARKEDFORDELETE");
			
			command.SetInt(nQueryParameter++, iObjectID);
			command.SetInt(nQueryParameter++, iFolderID);
			command.SetInt(nQueryParameter++, iOwnerID);
			command.SetString(nQueryParameter++, strName);
			command.SetInt(nQueryParameter++, iIsLocalized);
			command.SetString(nQueryParameter++, sLang);
			command.SetDate(nQueryParameter++, now);
			command.SetDate(nQueryParameter++, now);
			command.SetInt(nQueryParameter++, iLastModifiedBy);
			command.SetInt(nQueryParameter++, iTopicPos);
			command.SetInt(nQueryParameter++, iPageType);
			command.SetInt(nQueryParameter++, iPageTemplateID);
			command.SetInt(nQueryParameter++, iInheritPageTemp);
			command.SetInt(nQueryParameter++, iNotDeletable);
			command.SetInt(nQueryParameter++, iMarkedForDelete);
			
			// A failed insert for one page is logged and skipped, so the remaining pages are still
			// renamed.
			try					
            {
				command.Execute();
			}
			catch (OKDBException oe)
			{
				RecordErrorAndContinue(oe, "Failed to create new unique name for page with name " + strOriginalName + " and ObjectID " + XPConvert.ToString(row.GetInt("OBJECTID"))  
						+ ", continuing upgrade");		
			}
		}
	}
	
	/**
	 * Shares the duplicate-name renaming with community pages and differs only in the query used
	 * to select rows.
	 */
	private void UpgradeMyPages()
	{
		logger.Info("Upgrade My Pages with duplicate names for the same user.");
		UpgradePagesWithDuplicateNames("UPGRADE_MY_PAGES_DUP_NAMES", 50);
	}

	private void MoveUnclassifiedCardsFolder()
	{

		// Move the Unclassified Cards folder to the Root.
		logger.Info("Moving the Unclassified Cards folder to the Root Folder");

		// Uses the concrete catalog's internal move, so the session's catalog must be a PTCatalog.
		IPTCatalog spICat = m_InternalSession.GetSession().GetCatalog();
		((PTCatalog)spICat).MoveFolderInternal(2, 1);
	}

	private void DeleteASPGPGadgetsPart2()
	{

		logger.Info("Deleting community info for ASP Gadget Provider based (native) Gadgets");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_CLEAN_COMMGADGETS"));

		logger.Info("Deleting community pref info for ASP Gadget Provider based (native) Gadgets");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_CLEAN_COMMPREFS"));

		logger.Info("Deleting my community pref info for ASP Gadget Provider based (native) Gadgets");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_CLEAN_MYCOMMPREFS_GADGETS"));

		logger.Info("Deleting mypage info for ASP Gadget Provider based (native) Gadgets");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_CLEAN_MYPAGESGADGETS_GADGETS"));

		logger.Info("Deleting mypage pref info for ASP Gadget Provider based (native) Gadgets");
		PerformSQLCommand(AdminPkgSQL.GetQuery("UPGRADE_CLEAN_MYPAGESPREFS_GADGETS"));

	}

	/**
	 * The same gadget id scopes the select, the delete and both inserts. Changing it affects all
	 * four.
	 */
	private int SEARCH_GADGET_GADGETID = 4;

	private void UpgradeSavedSearchPrefs()
	{
		IOKDBCursor spCursor = null;
		IOKDBResultSet results = null;

		spCursor = m_InternalSession.CreateCursor(AdminPkgSQL.GetQuery("UPGRADE_SELECT_SEARCH_PREFS"), 7200);
		spCursor.SetInt(0, SEARCH_GADGET_GADGETID);
		results = spCursor.Open(-1);

		// -1 means no group has been started yet. It is also what keeps the first row from
		// flushing an empty group.
		int lPrevUserID = -1;
		String sPrevPrefName = "";
		int lPrevPrefValueType = -1;
		String sPrevPrefValue = "";

		if (!results.IsEmpty())
		{
			IOKDBRow spRow;
			// Rows must arrive ordered by user and preference name, with a long value's chunks in
			// sequence. Consecutive rows with the same user and name are concatenated back into
			// one value. The value type comes from the first row of each group.
			for (int iRowIndex = 0; iRowIndex < results.GetNumRows(); iRowIndex++)
			{
				spRow = results.GetRow(iRowIndex);
				int lRowUserID = spRow.GetInt("USERID");
				String sRowPrefName = spRow.GetString("PREFNAME");
				int lRowPrefValueType = spRow.GetInt("PREFVALUETYPE");
				String sRowPrefValue = spRow.GetString("PREFVALUE");

				if (lRowUserID == lPrevUserID && sRowPrefName.equals(sPrevPrefName))
				{
					sPrevPrefValue +=  sRowPrefValue; 
				}
				else
				{
					if (-1 != lPrevUserID)
					{
						ProcessSavedSearchPref(lPrevUserID, sPrevPrefName, lPrevPrefValueType, sPrevPrefValue);
					}
					lPrevUserID = lRowUserID;
					sPrevPrefName = sRowPrefName;
					lPrevPrefValueType = lRowPrefValueType;
					sPrevPrefValue = sRowPrefValue;
				}
			}
		}

		// Flushes the last group, which the loop never reaches because no later row closes it.
		if (-1 != lPrevUserID)
		{
			ProcessSavedSearchPref(lPrevUserID, sPrevPrefName, lPrevPrefValueType, sPrevPrefValue);      
		}
	}

	/**
	 * Returns true on every completed run. A database failure surfaces as an exception rather than
	 * as false.
	 */
	private boolean ProcessSavedSearchPref(int lUserID, String sPrefName, int lPrefValueType, String sPrefValue)
	{
		logger.Info(Global.ReplaceTokens("Updating preference {0} for user {1} from 4.5 to 5.0 format", sPrefName, lUserID));

		// Removes all stored chunks of this preference first, so the reinserted chunks never mix
		// with old ones.
		IOKDBCommand command = m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("UPGRADE_DELETE_SEARCH_PREFS"), 7200);
		command.SetInt(0, SEARCH_GADGET_GADGETID);
		command.SetInt(1, lUserID);
		command.SetString(2, sPrefName);
		command.Execute();

		String sFixedValue = FixupSavedSearchPrefValue(sPrefValue);
		int lRowsStored = 0;
		// Store the value in chunks of at most 255 characters
		while (0 != sFixedValue.length())
		{
			String sPrefSubstring = sFixedValue;
			if (sFixedValue.length() > 255)
				sPrefSubstring = sFixedValue.substring(0, 255);

			IOKDBCommand spPrefCommand = m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("UPGRADE_ADD_SEARCH_PREFS",
			Global.Arr(GetDateNowString())), 7200);
			spPrefCommand.SetInt(0, lUserID);
			spPrefCommand.SetInt(1, SEARCH_GADGET_GADGETID);
			spPrefCommand.SetString(2, sPrefName);
			spPrefCommand.SetInt(3, lPrefValueType);
			spPrefCommand.SetString(4, sPrefSubstring);
			spPrefCommand.SetInt(5, lRowsStored);
			spPrefCommand.Execute();
			sFixedValue = sFixedValue.substring(sPrefSubstring.length());
			lRowsStored++;
		}

		// An empty value still gets one row, so the preference is not dropped by the delete above.
		if (0 == lRowsStored)
		{
			// Empty pref value: store a blank pref row for it
			IOKDBCommand spBlankPrefCommand = m_InternalSession.CreateCommand(AdminPkgSQL.GetQuery("UPGRADE_ADD_NULL_SEARCH_PREFS",
			Global.Arr(GetDateNowString())), 7200);
			spBlankPrefCommand.SetInt(0, lUserID);
			spBlankPrefCommand.SetInt(1, SEARCH_GADGET_GADGETID);
			spBlankPrefCommand.SetString(2, sPrefName);
			spBlankPrefCommand.SetInt(3, lPrefValueType);
			spBlankPrefCommand.Execute();

		}

		return true;

	}

	/**
	 * Converts a saved search URL to the new query format. Any preference it cannot interpret is
	 * returned exactly as given.
	 */
	private String FixupSavedSearchPrefValue(String s45PrefValue)
	{
		XPStringBuilder sb = new XPStringBuilder();

		// Discard the Redirect parameter, if present
		int start = s45PrefValue.indexOf("Redirect=");
		// The character just before "Redirect=" and the '&' after its value are dropped along with
		// it. If no '&' follows, nothing is built and the value is kept as it was.
		if (-1 != start)
		{
			int stop = s45PrefValue.indexOf("&", start);
			if (-1 != stop)
			{
				// Keep everything before the character preceding the redirect string
				sb.Append(s45PrefValue.substring(0, start-1));
				// Keep everything after the & following the redirect string
				sb.Append(s45PrefValue.substring(stop + 1));
			}
		}

		String strippedPrefValue = s45PrefValue;
		if (sb.GetLength() > 0)
		{
			strippedPrefValue = sb.ToString();
		}

			XPStringBuilder newPref = new XPStringBuilder();
			newPref.Append("space=SearchResult");
		// Values that contain none of these markers are treated as power-search preferences. If
		// "pwrres." is absent too, the original value is returned unchanged.
		if ((-1 == strippedPrefValue.indexOf("searchres.")) && (-1 == strippedPrefValue.indexOf("d_searchres.")) &&
			(-1 == strippedPrefValue.indexOf("d_searchresults.")))
		{
			if (-1 == strippedPrefValue.indexOf("pwrres."))
			{
				// Didn't find either searchres or pwrres, this is not a preference
				// we know how to convert, just return the original value.
				return s45PrefValue;
				}
			else
				{
				newPref.Append("&control=advancedstart");
				// Restrict the search to these object types
				newPref.Append("&in_hi_req_objtype=18&in_hi_req_objtype=17&in_hi_req_objtype=512&in_hi_req_objtype=43&in_hi_req_objtype=1");
				String param = ExtractURLParameter(strippedPrefValue, "FolderID");
					if (0 < param.length())
					{
						HandleFolderIDParameter(newPref, param);
					}
				param = ExtractURLParameter(strippedPrefValue, "selLanguage");
					if (0 < param.length())
					{
						param = XPStringUtility.ToLowerCase(param);
						if (!param.equals("all"))
						{
						newPref.Append("&in_hi_req_lang=");
							newPref.Append(param);
						// language restriction flag
						newPref.Append("&in_hi_req_lbl=1");
						}
					}

				param = ExtractURLParameter(strippedPrefValue, "BoolOp");
				// BoolOp must be a single character; otherwise keep the original value
					if (1 != param.length())
					{
						return s45PrefValue;
					}
				boolean bIsAnd = param.equals("1");

					if (bIsAnd)
					{
						newPref.Append("&in_ra_topoperator=and&in_ra_groupoperator_1=and");
					}
					else
					{
						newPref.Append("&in_ra_topoperator=or&in_ra_groupoperator_1=or");
					}

				XPStringBuilder textSearchString = new XPStringBuilder();
				int filterStmtCount = 0;
				int textSearchComponentCount = 0;
				// Reads up to eight clauses, prop0 to prop7. A clause with an empty prop or an
				// empty n1operand is skipped.
				for (int j = 0; j < 8; j++)
					{
					String stmtProp;
					String paramName = "prop" + XPConvert.ToString(j);
					stmtProp = ExtractURLParameter(strippedPrefValue, paramName);
						if (0 == stmtProp.length())
							// This component of the query is blank
							continue;

					paramName = "operator" + XPConvert.ToString(j);
					// could be blank
					String stmtOp = ExtractURLParameter(strippedPrefValue, paramName);

					paramName = "n1operand" + XPConvert.ToString(j);
					String stmtValue = ExtractURLParameter(strippedPrefValue, paramName);
						if (0 != stmtValue.length())
						{
							// We have something to work with for this filter clause
							if (stmtProp.equals("-1") || stmtProp.equals("-2"))
						{
							// Text search, we have to save this up to recreate a text search
							// with parentheses to make the filtering meaningful
							if (0 != textSearchComponentCount)
							{
								if (bIsAnd)
								{
									textSearchString.Append(")+%3Cand%3E+(");
								}
								else
								{
									textSearchString.Append(")+%3Cor%3E+(");
								}
							}
							textSearchComponentCount++;

							boolean isProximityCase = false;
							// A -2 clause becomes a near search only when n2operand is present.
							// Otherwise it is treated like a plain text component.
							if (stmtProp.equals("-2"))
							{
								String stmtValue2;
								paramName = "n2operand" + XPConvert.ToString(j);
								stmtValue2 = ExtractURLParameter(strippedPrefValue, paramName);
								if (stmtValue2.length() > 0)
								{
									isProximityCase = true;
									textSearchString.Append("(");
									textSearchString.Append(stmtValue.substring(1));
									textSearchString.Append(")+%3Cnear%3E+(");
									textSearchString.Append(stmtValue2.substring(1));
									textSearchString.Append(")");
								}
							}

							if (!isProximityCase)
								textSearchString.Append(stmtValue.substring(1));
						}
						else
						{
							// A filter statement
							filterStmtCount++;
							// Filter numbering starts at 1. The operand prefix selects the
							// parameter set: 'D' uses the date fields, 'S' and 'L' their own
							// settings, and any other prefix the last branch.
							char propType = stmtValue.charAt(0);
									if (propType == 'D')
								newPref.Append("&in_tx_comparedate_1_").Append(XPConvert.ToString(filterStmtCount)).Append("=").Append(stmtValue.substring(1));
									else
								newPref.Append("&in_tx_compareval_1_").Append(XPConvert.ToString(filterStmtCount)).Append("=").Append(stmtValue.substring(1));

									if (propType == 'S')
									{
								newPref.Append("&in_hi_PropSelect_1_").Append(XPConvert.ToString(filterStmtCount)).Append("=").Append(stmtProp).Append("%7C").Append(XPConvert.ToString(8));
								newPref.Append("&in_se_OpText_1_").Append(XPConvert.ToString(filterStmtCount)).Append("=").Append(stmtOp);
							}
									else if (propType == 'D')
									{
								newPref.Append("&in_hi_PropSelect_1_").Append(XPConvert.ToString(filterStmtCount)).Append("=").Append(stmtProp).Append("%7C").Append(XPConvert.ToString(7));
								newPref.Append("&in_se_OpDate_1_").Append(XPConvert.ToString(filterStmtCount)).Append("=").Append(stmtOp);
										}
									else if (propType == 'L')
									{
								newPref.Append("&in_hi_PropSelect_1_").Append(XPConvert.ToString(filterStmtCount)).Append("=").Append(stmtProp).Append("%7C").Append(XPConvert.ToString(3));
								newPref.Append("&in_se_OpNumber_1_").Append(XPConvert.ToString(filterStmtCount)).Append("=").Append(stmtOp);
							}
									else
									{
								newPref.Append("&in_hi_PropSelect_1_").Append(XPConvert.ToString(filterStmtCount)).Append("=").Append(stmtProp).Append("%7C").Append(XPConvert.ToString(5));
								newPref.Append("&in_se_OpNumber_1_").Append(XPConvert.ToString(filterStmtCount)).Append("=").Append(stmtOp);
									}
								}
							}
						}

				if (textSearchString.GetLength() > 0)
					{
						newPref.Append("&in_tx_fulltext=");
							if (1 < textSearchComponentCount)
							{
								newPref.Append("(");
							}
						newPref.Append(textSearchString.ToString());
							if (1 < textSearchComponentCount)
							{
								newPref.Append(")");
							}
					}
				if (filterStmtCount > 0)
					{
					// we have a filter clause
					newPref.Append("&in_hi_totalgroups=1&in_hi_depth_1=0&in_ra_groupoperator=");
						if (bIsAnd)
						{
							newPref.Append("and");
						}
						else
						{
							newPref.Append("or");
						}
					// Reports how many filter rows the converted group contains.
					newPref.Append("&in_hi_revealed_1=").Append(XPConvert.ToString(filterStmtCount));
					}

					return newPref.ToString();
				}
			}
			else
			{
			// Converted only when SearchText is present. Otherwise control reaches the final
			// return and the original value is kept.
			newPref.Append("&control=bannerstart");
				String param = ExtractURLParameter(strippedPrefValue, "SearchText");
				if (0 < param.length())
				{
				newPref.Append("&in_tx_query=");
					newPref.Append(param);
					param = ExtractURLParameter(strippedPrefValue, "FolderID");
					if (0 < param.length())
					{
						HandleFolderIDParameter(newPref, param);
					}
					param = ExtractURLParameter(strippedPrefValue, "LimitLanguage");
					if (0 < param.length())
					{
					param = XPStringUtility.ToLowerCase(param);
						if (!param.equals("all"))
						{
						newPref.Append("&in_hi_req_lang=");
							newPref.Append(param);
						// language restriction flag
						newPref.Append("&in_hi_req_lbl=1");
						}
					}
					return newPref.ToString();
				}
			}
		return s45PrefValue;
	}

	private void HandleFolderIDParameter(XPStringBuilder new50URL, String folderID45)
	{
		// Nothing is appended for a missing value, an empty value or "1".
		if (null == folderID45)
			return;
		if (0 == folderID45.length())
			return;
		if (folderID45.equals("1"))
			return;

		// Dot-separated folder ids become repeated parameters. For example, "5.9" becomes
		// "&in_hi_req_ddfolder=5&in_hi_req_ddfolder=9".
		XPStringTokenizer tok = new XPStringTokenizer(folderID45, ".");
		while (tok.HasMoreTokens())
		{
			String oneID = tok.GetNextToken();
			new50URL.Append("&in_hi_req_ddfolder=");
			new50URL.Append(oneID);
		}
	}

	/**
	 * Prefixing '&' lets the first parameter match too. It also stops a name from matching the
	 * tail of a longer name, such as "FolderID" inside "xFolderID". Matching is case-sensitive and
	 * uses the first occurrence only. An absent parameter and an empty value both return "". For
	 * example, ("a=1&FolderID=5.9&b=2", "FolderID") returns "5.9".
	 */
	public static String ExtractURLParameter(String s45PrefValue, String name)
	{
			String sInternalName = "&" + name + "=";
			s45PrefValue = "&" + s45PrefValue;
			int start = s45PrefValue.indexOf(sInternalName);
			if (-1 == start)
				return "";
			start += sInternalName.length();
			int stop = s45PrefValue.indexOf("&", start);
			if (-1 == stop)
				return s45PrefValue.substring(start);
		return s45PrefValue.substring(start, stop);
	}

/**
 * Upgrade steps that drop database objects listed in the Defunct* tables, chosen by the version
 * being upgraded from, and that move configuration values into object property bags.
 */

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



/**
 * Upgrade steps run by this manager. Every failure in the Collaboration path is recorded and the
 * upgrade carries on, so a caller never sees an exception from it.
 */
	/**
	 * perform the work to upgrade the server information for Collaboration, if installed.
	 * This entails importing a few objects from a PTE file, and setting values on
	 * some pre-existing objects.
	 * Note: errors are logged through RecordErrorAndContinue(), so the upgrade
	 * goes on instead of stopping here.
	 * @param pUpgradeManager the upgrade manager that runs the upgrade
	 */
	private void PerformCollabUpgrade(PTUpgradeManager pUpgradeManager)
	{		
		// Any exception in this block is recorded by one of the two handlers at the end, and the
		// method then returns normally.
		try
		{
			/* first, see if Collaboration is installed. if it is NOT, then
			* just be done: there's nothing to do for upgrade
			*/
			if(!IsCollabInstalled(pUpgradeManager))
				return;
				
			/* get the location of the PTE file with the Collaboration server info */
			final String sCollabPTEPath = pUpgradeManager.RetrieveParameterRequiredForUpgrade("PTCOLLAB_Upgrade_PTE_loc");
			// The thrown exception is caught by one of the handlers below, so a missing path ends
			// only this Collaboration step.
			if(null == sCollabPTEPath)
				throw ThrowException(Global.ReplaceTokens("Error retrieving path to Collaboration upgrade PTE file- parameter required, but not supplied (parameter ID is {0})","PTCOLLAB_Upgrade_PTE_loc"),-2147467259);
				
			/* open the PTE for import */
			logger.Info(Global.ReplaceTokens("Upgrading Collaboration, import from file {0}",sCollabPTEPath));
			final InternalSession spInternalSession = pUpgradeManager.GetInternalSession();
			IPTMigrationManager spMigrationManager = (IPTMigrationManager)spInternalSession.GetSession().OpenGlobalObject(56,false);
			spMigrationManager.InitializeForImport(sCollabPTEPath);
			
			int lNumFound;
			
			/* import the Activities */
			XPArrayList arrActivityRightIDs = new XPArrayList();
			lNumFound = pUpgradeManager.ImportAllObjectsOfClassFromPackage(spMigrationManager,6,arrActivityRightIDs);
			// Each of the four classes must import at least one object. The first class that finds
			// none ends the import and returns before any existing object is changed.
			if(0 >= lNumFound)
			{
				pUpgradeManager.RecordErrorAndContinue(Global.ReplaceTokens("Warning: upgrading Collaboration, expected multiple Activities, but found none in package: {0}",sCollabPTEPath));
				// EndImport is called on every early exit, so the import opened above is always
				// closed.
				spMigrationManager.EndImport();
				return;
			}
			
			/* import the Web Services */
			XPArrayList arrWebServiceIDs = new XPArrayList();
			lNumFound = pUpgradeManager.ImportAllObjectsOfClassFromPackage(spMigrationManager,47,arrWebServiceIDs);
			if(0 >= lNumFound)
			{
				pUpgradeManager.RecordErrorAndContinue(Global.ReplaceTokens("Warning: upgrading Collaboration, expected multiple Web Services, but found none in package: {0}",sCollabPTEPath));
				spMigrationManager.EndImport();
				return;
			}

			/* import the User Groups */
			XPArrayList arrGroupIDs = new XPArrayList();
			lNumFound = pUpgradeManager.ImportAllObjectsOfClassFromPackage(spMigrationManager,2,arrGroupIDs);
			if(0 >= lNumFound)
			{
				pUpgradeManager.RecordErrorAndContinue(Global.ReplaceTokens("Warning: upgrading Collaboration, expected multiple User Groups, but found none in package: {0}",sCollabPTEPath));
				spMigrationManager.EndImport();
				return;
			}
			

			/* import the single Collaboration Server Admin folder */
			XPArrayList arrAdminFolderIDs = new XPArrayList();
			lNumFound = pUpgradeManager.ImportAllObjectsOfClassFromPackage(spMigrationManager,20,arrAdminFolderIDs);
			if(0 >= lNumFound)
			{
				pUpgradeManager.RecordErrorAndContinue(Global.ReplaceTokens("Warning: upgrading Collaboration, expected one Admin Folder, but found none in package: {0}",sCollabPTEPath));
				spMigrationManager.EndImport();
				return;
			}
			
			/* end the PTE import now */
			spMigrationManager.EndImport();
			
			/* find the Collaboration Projects Selector Gadget. if it's found, then set the imported Collaboration server's
				webservice into it; otherwise just log a warning.
			*/
			final int lCollabProjectsSelectorGadgetID = FindIDOfGadgetFromURL(pUpgradeManager,"project/communityProjects/gadget.jsp");
			// FindIDOfGadgetFromURL returns -1 when nothing matches, so any ID of zero or more
			// counts as found.
			if(0 <= lCollabProjectsSelectorGadgetID)
			{
				/* get the webservice that the pre-existing Collaboration gadget points to- we want to keep it,
					so just hook in the Collaboration server info to it */
				IPTObjectManager spIGadgetOM = spInternalSession.GetSession().GetObjectManagers(43);
				IPTGadget spGadget = (IPTGadget)spIGadgetOM.Open(lCollabProjectsSelectorGadgetID,false);
				
				// The remote server of this kept web service is later assigned to every imported
				// web service.
				final int lCollabProjectsSelectorWebServiceID = spGadget.GetWebServiceID();
				
				IPTObjectManager spIWebServiceOM = spInternalSession.GetSession().GetObjectManagers(47);
				IPTWebService spWebService = (IPTWebService)spIWebServiceOM.Open(lCollabProjectsSelectorWebServiceID,false);
				
				final int lRemoteServerID = spWebService.GetRemoteServerID();
				
				/* find the old Collaboration Server Administrator TGWS and Gadget, and delete them:
					we will keep the Collaboration TGWS and Gadget we just imported */
				final int lCollabServerAdministratorGadgetID = FindIDOfGadgetFromURLAndRSID(pUpgradeManager,"admin/gadget.jsp",lRemoteServerID);
				// A negative ID means no matching gadget on this remote server. Only the warning
				// is recorded, and the imported web services are still repointed below.
				if(0 > lCollabServerAdministratorGadgetID)
				{
					/* not found in the same RS as the Collab Projects Selector: log it and go on */
					pUpgradeManager.RecordErrorAndContinue("Warning: upgrading Collaboration, unable to find pre-existing Collaboration Server Administrator Gadget");
				}
				else
				{
					/* we must first get the ID of the WS for the gadget */
					IPTGadget spAdminGadget = (IPTGadget)spIGadgetOM.Open(lCollabServerAdministratorGadgetID,false);
					
					// The web service ID is read before the gadget is deleted, because it can't be
					// read from the gadget afterwards.
					final int lCollabServerAdministratorWebServiceID = spAdminGadget.GetWebServiceID();
					spAdminGadget = null;//release it
					
					/* now delete both the WS and the Gadget */
					spIGadgetOM.Delete(lCollabServerAdministratorGadgetID);
					spIWebServiceOM.Delete(lCollabServerAdministratorWebServiceID);
					
				}
				
				/* point all imported WS at the pre-existing RS ID */
				for(int lWebServiceIndex = 0;lWebServiceIndex < arrWebServiceIDs.GetSize();lWebServiceIndex++)
				{
					// arrWebServiceIDs holds the IDs that the Web Services import added.
					final int dwWebServiceID = XPConvert.ToInteger((Object)arrWebServiceIDs.GetElement(lWebServiceIndex));
					// Each object opened with true is stored and then unlocked. That keeps Store
					// before UnlockObject, so the edit is saved before the lock is released.
					IPTWebService spImportedWebService = (IPTWebService)spIWebServiceOM.Open(dwWebServiceID,true);
					
					spImportedWebService.SetRemoteServerID(lRemoteServerID);
					
					IPTServerContext spIWSSC = spImportedWebService;
					spIWSSC.Store();					
					spIWSSC.UnlockObject();
				}
				
				/* now, lastly, fixup the DS associated with the Collaboration System: add the gateway type header to the headers in the repository info */
				final IPTObjectManager spIDataSourceOM = spInternalSession.GetSession().GetObjectManagers(35);
				// This is the same data source ID that IsCollabInstalled counts.
				IPTDataSource spICollabDS = (IPTDataSource)spIDataSourceOM.Open(112,true);
				// The data source is pointed at the pre-existing selector's web service, not at
				// one of the imported ones.
				spICollabDS.SetWebServiceID(lCollabProjectsSelectorWebServiceID);
				
				IXPPropertyBag spIDSInfo = spICollabDS.GetRepositoryInfo();
				String sHeadersValue = "";
				// If the read fails, sHeadersValue stays "", and the empty branch below starts a
				// new header block.
				try
				{
					sHeadersValue = spIDSInfo.ReadAsString("PTC_WEB_HDRS");
				}
				catch(Throwable t)
				{
					/* null value, probably the key hasn't been written yet */
				}
				
				// Every header line ends with CRLF. For example, "A: b" becomes "A: b\r\n" before
				// the gateway type line is appended.
				if(0 == sHeadersValue.length())
				{
					sHeadersValue = "CSP-Gateway-Type: Lansadex\r\n";
				}
				else
				{
					/* the block of text alread exists in the field- append our value */
					if(!sHeadersValue.endsWith("\r\n"))
						sHeadersValue += "\r\n";
						
					sHeadersValue += "CSP-Gateway-Type: Lansadex\r\n";
				}
				
				spIDSInfo.Write("PTC_WEB_HDRS",sHeadersValue);
				
				// The edited bag is serialized and set back on the data source before Store.
				final String sInfo = spIDSInfo.SaveToXML(0);
				spICollabDS.SetRepositoryInfo(sInfo);
				
				IPTServerContext spIDSSC = spICollabDS;
				spIDSSC.Store();
				spIDSSC.UnlockObject();

				/* now walk all the web services associated with Collaboration's
					RS, and add in an activity right */
				
				final Object arFilter[][] = new Object[3][1];
				// The filter is indexed by column, then by row. The third column limits the query
				// to web services on lRemoteServerID.
				arFilter[0/*colindex*/][0/*rownum*/] = new Integer(131072);
				arFilter[1][0] = new Integer(1);
				arFilter[2][0] = new Integer(lRemoteServerID);
				
				int orderBy = 1;
				IPTQueryResult spIQR = spIWebServiceOM.Query(1,-1,orderBy,0,-1,arFilter);

				for(int lRowIndex = 0;lRowIndex < spIQR.RowCount();lRowIndex++)
				{
					// Column 1 of each row holds the object ID of the web service.
					final int lObjectID = spIQR.ItemAsInt(lRowIndex,1);
					final IPTWebService spIWebService = (IPTWebService)spIWebServiceOM.Open(lObjectID,true);
					
					final IXPPropertyBag spIProviderInfo = spIWebService.GetProviderInfo();
					
					/* get the string array that represents the activity right ID okids */
					final Object newActivity = "uri://uri.collaboration.lansadex.com/activity/managecollabprojects";
					// A null result is handled below by starting a new one-entry array.
					Object activityRights[] = spIProviderInfo.ReadAsObject1DArray("PTC_HTTPGADGET_ACTIVITYRIGHTS");

					if(null != activityRights)
					{
						final int lNumCurrentEntries = activityRights.length;
						
						/* walk the existing list and add the new right ONLY if it isn't already there */
						boolean bAlreadyThere = false;
						// The match ignores case, so the right is added at most once even when the
						// stored value differs in case.
						for(int lIndex = 0;lIndex < lNumCurrentEntries;lIndex++)
						{
							final String sExistingActivity = (String)activityRights[lIndex];
							
							if(0 == sExistingActivity.compareToIgnoreCase("uri://uri.collaboration.lansadex.com/activity/managecollabprojects"))
							{
								bAlreadyThere = true;
								break;
							}
						}	
						
						if(!bAlreadyThere)
						{
							// The array grows by one and the new right goes last. For example,
							// three existing entries give four, with the new right at index 3.
							Object saUpdatedRights[] = new Object[lNumCurrentEntries + 1];
							
							for(int lIndex = 0;lIndex < lNumCurrentEntries;lIndex++)
							{
								saUpdatedRights[lIndex] = activityRights[lIndex];
							}
							
							/* add new activity */
							saUpdatedRights[lNumCurrentEntries] = newActivity;
							
							activityRights = saUpdatedRights;
						}
					}
					else
					{
						activityRights = new Object[1];
						activityRights[0] = newActivity;
					}
					
					/* write back to the property bag */
					spIProviderInfo.Write("PTC_HTTPGADGET_ACTIVITYRIGHTS",activityRights);

					/* set the proxy space to ".", and the user info setting value */
					spIProviderInfo.Write("PTC_HTTPGADGET_PROXYSPACE",".");
					
					// These settings are written on every run, whatever values were there before.
					Object userInfoSettings[] = new Object[2];
					userInfoSettings[0] = "FullName";
					userInfoSettings[1] = "Email";
					spIProviderInfo.Write("PTC_HTTPGADGET_USERINFOSETTINGS",userInfoSettings);

					final int lTrue = 1;
					final int lFiveMinutes = 5; /* 5 minutes */
					
					spIProviderInfo.Write("PTC_HTTPGADGET_SENDLOGINTOKEN",lTrue);
					// Per the name, this value is in minutes: 5.
					spIProviderInfo.Write("PTC_HTTPGADGET_LOGINTOKENVALID",lFiveMinutes);
					spIProviderInfo.Write("PTC_HTTPGADGET_SENDPAGEID",lTrue);
					spIProviderInfo.Write("PTC_HTTPGADGET_SENDTIMEZONE",lTrue);
					spIProviderInfo.Write("PTC_HTTPGADGET_SENDCOMMUNITYACL",lTrue);
					
					
					/* update the HELP URL to the new 
	   				   localized locations */
					final String sMainURL = spIProviderInfo.ReadAsString("PTC_HTTPGADGET_URL");

					/* call FixupHelpUrl with the main URL; it returns the matching HelpURL, or null */
					final String sHelpURL = FixupHelpURL(sMainURL);
					
					// Only URLs listed in CollabHelpURLs get a new help URL. Other web services
					// keep their current value.
					if(null != sHelpURL)
					{
						spIProviderInfo.Write("PTC_HTTPGADGET_HELPURL",sHelpURL);
					}					

					final String sProviderInfo = spIProviderInfo.SaveToXML(0);
					
					spIWebService.SetProviderInfo(sProviderInfo);

					IPTServerContext spISC = spIWebService;					
					spISC.Store();
					spISC.UnlockObject();

				}
			}
			else
			{
				/* just log this */
				pUpgradeManager.RecordErrorAndContinue("Warning: upgrading Collaboration, unable to find pre-existing Collaboration Projects Selector Gadget");
			}
		}
		catch(XPException xpe)
		{
			/* just log it! */
			RecordErrorAndContinue(xpe,"Error upgrade Collaboration server info");
		}
		catch(Exception e)
		{
			/* just log it! */
			RecordErrorAndContinue("Unknown error upgrade Collaboration server info");
		}
	}
	/**
	 * determines if Collaboration is installed on this system or not.
	 * @return true is collab is installed, false otherwise
	 */
	private boolean IsCollabInstalled(PTUpgradeManager pUpgradeManager)
	{
		final InternalSession spInternalSession = pUpgradeManager.GetInternalSession();
		
		// The query is bound to data source 112 and should return one row holding a count.
		final IOKDBCursor spCursor = spInternalSession.CreateCursor(AdminPkgSQL.GetQuery("UPGRADE_COUNT_COLLAB_DS"),7200);
		spCursor.SetInt(0,112);
		final IOKDBResultSet result = spCursor.Open(-1);
		
		// An empty result set is an error, which is different from a count of zero.
		if(result.IsEmpty())
		{
			logger.Error("ERROR in CPTUpgradeCollab::IsCollabInstalled, no rows retrieved when counting rows in PTDataSources table");
			throw ThrowException("No rows retrieved from database when counting rows in PTDataSources table",-2147467259);
		}
		else
		{			
			/* there should be only one row */
			final IOKDBRow row = result.GetRow(0);
			// Any nonzero count means Collaboration is installed.
			final int lCount = row.GetInt(0);
			
			if(0 != lCount)
				return true;
		}
		
		return false;
	}
	/**
	 * attempts to find an already imported gadget with the given TargetURL
	 * @param pUpgradeManager a pointer to the Upgrade Manager which contains a connection to the db
	 * @param sTargetURL the URL to look for
	 * @return the lObjectID of the gadget it's found, -1 if it isn't found
	 */
	private int FindIDOfGadgetFromURL(PTUpgradeManager pUpgradeManager,final String sTargetURL)
	{
		// -1 makes FindIDOfGadgetFromURLAndRSID search every remote server.
		return FindIDOfGadgetFromURLAndRSID(pUpgradeManager,sTargetURL,-1);
	}
	/**
	 * attempts to find an already imported gadget with the given TargetURL within the remote server
	 * with ID lRemoteServerID
	 * @param pUpgradeManager a pointer to the Upgrade Manager which contains a connection to the db
	 * @param sTargetURL the URL to look for
	 * @param lRemoteServerID remote server in which to look (if < 0, then look in all RS's)
	 * @return the lObjectID of the gadget it's found, -1 if it isn't found
	 */
	private int FindIDOfGadgetFromURLAndRSID(PTUpgradeManager pUpgradeManager,final String sTargetURL,final int lRemoteServerID)
	{
		final String sSQL;
		
		// Any negative remote server ID selects the query that covers every remote server.
		if(0 <= lRemoteServerID)
			sSQL = AdminPkgSQL.GetQuery("UPGRADE_FIND_GADGET_BY_REMOTESERVER",Global.Arr(lRemoteServerID));
		else
			sSQL = AdminPkgSQL.GetQuery("UPGRADE_FIND_GADGET_ALL_REMOTESERVERS");
			
		final InternalSession spInternalSession = pUpgradeManager.GetInternalSession();
		
		/* run the sql statement and loop through the results, opening each Gadget
		by lObjectID, then getting the Provider Info from the gadget object
		and seeing if the URL matches sTargetURL
		*/
		final IOKDBCursor spCursor = spInternalSession.CreateCursor(sSQL,7200);
		final IOKDBResultSet result = spCursor.Open(-1);
		
		int iRowIndex;
		final int iNumRows = result.GetNumRows();
		for(iRowIndex = 0;iRowIndex < iNumRows;iRowIndex++)
		{
			final IOKDBRow row = result.GetRow(iRowIndex);
			final int lGadgetID = row.GetInt(0);
	
			/* load the object's property bag */
			final IXPPropertyBag spBag = pUpgradeManager.LoadObjectProperties(43,lGadgetID);
			
			final IXPPropertyBag spProviderInfo = spBag.ReadAsIXPPropertyBag("PROVIDERINFO");
			final String sURL = spProviderInfo.ReadAsString("PTC_HTTPGADGET_URL");

			// The whole URL is compared, ignoring case, and the first matching row wins. If two
			// gadgets share a URL, the result depends on row order.
			if(0 == sTargetURL.compareToIgnoreCase(sURL))
			{
				/* match */
				return lGadgetID;
			}
		}
		
		// -1 is the not-found value, and callers test for it with a sign check.
		return -1;
		
	}
	
	/**
	 * some Collab helper classes and supporting data
	 */
	public static class CollabHelpURLInfo
	{
		String pchGadgetURL;
		String pchHelpURL;
		/**
		 * Both fields are set only here and are package-private, so the table entries are not
		 * changed after construction.
		 */
		CollabHelpURLInfo(final String sGadgetURLArg,final String sHelpURLArg)
		{
			pchGadgetURL = sGadgetURLArg;
			pchHelpURL   = sHelpURLArg;
		}
	}

	/**
	 * Keys are whole gadget URLs, matched ignoring case by FixupHelpURL. The "Gadget.jsp" entries
	 * therefore also match "gadget.jsp". The first matching entry wins, so a duplicate key after
	 * it would never be used.
	 */
	public static final CollabHelpURLInfo CollabHelpURLs[] = 
	{
		/* Community gadget and their helpURLs*/
		new CollabHelpURLInfo("project/communityAnnouncements/gadget.jsp",		   "common/portletHelp.jsp?helpFile=communityAnnouncements_gadget&cpoHelpFile=communityAnnouncements_gadget_comm&myPagePortlet=false"),
		new CollabHelpURLInfo("calendar/communityCalendar/gadget.jsp",		   "common/portletHelp.jsp?helpFile=communitycalendar_month&myPagePortlet=false"), 
		new CollabHelpURLInfo("discussion/communityMessages/gadget.jsp",		   "common/portletHelp.jsp?helpFile=communityMessages_gadget_projMessage&cpoHelpFile=communityMessages_gadget_Messages_comm_admin&myPagePortlet=false"),
		new CollabHelpURLInfo("discussion/communityForums/gadget.jsp",	 "common/portletHelp.jsp?helpFile=communityForums_gadget&cpoHelpFile=communityForums_gadget_comm&myPagePortlet=false"),
		new CollabHelpURLInfo("docman/communityDocuments/Gadget.jsp",		   "common/portletHelp.jsp?helpFile=communitydocuments_gadget&cpoHelpFile=communitydocuments_gadget_comm&myPagePortlet=false"),
		new CollabHelpURLInfo("schedules/communitySchedules/gadget.jsp",	   "common/portletHelp.jsp?helpFile=communitySchedules_gadget&cpoHelpFile=communitySchedules_gadget_comm&myPagePortlet=false"),
		new CollabHelpURLInfo("calendar/communityTasks/gadget.jsp",		   "common/portletHelp.jsp?helpFile=communityTasks_gadget&cpoHelpFile=communityTasks_gadget_comm&myPagePortlet=false") ,

		/* MyPage gadgets and their helpURL */
		new CollabHelpURLInfo("project/myAnnouncements/gadget.jsp",		   "common/portletHelp.jsp?helpFile=myAnnouncements_gadget&myPagePortlet=true"), 
		new CollabHelpURLInfo("calendar/myCalendar/gadget.jsp",			   "common/portletHelp.jsp?helpFile=mycalendar_month&myPagePortlet=true"),
		new CollabHelpURLInfo("discussion/myMessages/gadget.jsp",			   "common/portletHelp.jsp?helpFile=myMessages_gadget_projMessage&myPagePortlet=true"),
		new CollabHelpURLInfo("discussion/myForums/gadget.jsp",   "common/portletHelp.jsp?helpFile=myForums_gadget&myPagePortlet=true"), 							 
		new CollabHelpURLInfo("docman/myDocuments/Gadget.jsp",			   "common/portletHelp.jsp?helpFile=myDocuments_gadget&myPagePortlet=true"),
		new CollabHelpURLInfo("project/myProjectSearch/gadget.jsp",			   "common/portletHelp.jsp?helpFile=myProjectSearch_gadget&myPagePortlet=true"),
		new CollabHelpURLInfo("project/myProjects/gadget.jsp",			   "common/portletHelp.jsp?helpFile=myProjects_gadget&myPagePortlet=true"),
		new CollabHelpURLInfo("schedules/mySchedules/gadget.jsp",			   "common/portletHelp.jsp?helpFile=mySchedules_gadget&myPagePortlet=true"),
		new CollabHelpURLInfo("calendar/myTasks/gadget.jsp",			   "common/portletHelp.jsp?helpFile=myTasks_gadget&myPagePortlet=true"),
		
		/* Top level gadgets and their helpURLs */
		new CollabHelpURLInfo("project/communityProjectSearch/gadget.jsp",		   "common/portletHelp.jsp?helpFile=communityProjectSearch_gadget&cpoHelpFile=communityProjectSearch_gadget_comm&myPagePortlet=true"),
		new CollabHelpURLInfo("project/communityProjects/gadget.jsp",		   "common/portletHelp.jsp?helpFile=communityProjects_gadget_user&myPagePortlet=true")
	};
	/**
	 * given gadget's main URL find and return the correct corresponding localized help URL for this gadget.
	 * @param sMainURL the gadget's URL which can be used to find the corresponding help URL
	 * @return the correct corresponding localized help URL if available, null otherwise
	 */
	private String FixupHelpURL(final String sMainURL)
	{
		/* find the URL, return the corresponding help URL */
		final int lNumTestURLs = CollabHelpURLs.length;
		
		for(int lIndex = 0;lIndex < lNumTestURLs;lIndex++)
		{
			final CollabHelpURLInfo pInfo = CollabHelpURLs[lIndex];
			// This is whole-string equality ignoring case, not a suffix test. For example,
			// "docman/communitydocuments/gadget.jsp" matches the
			// "docman/communityDocuments/Gadget.jsp" entry.
			if(0 == sMainURL.compareToIgnoreCase(pInfo.pchGadgetURL))
			{
				/* return the URL */
				return pInfo.pchHelpURL;
			}
		}
		
		// Null tells the caller to leave the existing help URL unchanged.
		return null;
	}


}
