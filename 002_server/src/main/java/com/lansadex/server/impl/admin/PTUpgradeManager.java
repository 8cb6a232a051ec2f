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

/**
    Implementation of IPTUpgradeManager.
    @see IPTUpgradeManager
*/
public class PTUpgradeManager extends PTBase implements IPTUpgradeManager
{
    private static String g_sSQL_ReadCardXML = "";
    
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
	private XPFileWriter m_fileErrorLog = null;
	private boolean m_bErrorsRecorded;

    private XPHashtable m_mapCatToAdminFolder = new XPHashtable();
    private XPHashtable m_mapClassToAdminFolder = new XPHashtable();
    private double m_dblVersionUpgradingFrom;
    private boolean m_setNotNullColumns = false;
    private XPArrayList m_missingServerConfigSettings = new XPArrayList();

}
