package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateFormat;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPHashtable;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTIndexer;
import com.lansadex.server.IPTState;
import com.lansadex.server.marshalers.PTException;

/**
 * GlobalSysInfo provides an API into what we have determined to be
 * per-process global settings. These values (or sets of values) are initialized
 * at process launch, and then persist (static) until the process ends.
 * These MUST be treated as READ-ONLY at all times.
 */
public class GlobalSysInfo
{
	// The release version of the schema with which this build of the server is compatible.
    public static final String PT_RELEASE_VERSION = "6.50.000";
    /**
     * The schema must carry exactly the release version. VerifySchemaVersion compares the two as
     * plain strings.
     */
    public static final String PT_RDBMS_SCHEMA_VERSION_EXPECTED = PT_RELEASE_VERSION;

    // Name of the machine as generated during init.
    private static final String g_strMachineName = XPSystem.GetLocalHostName();

    /**
     * GetBuildDate parses this text with the (2, 2) date-time format, so it must stay in a layout
     * that format accepts.
     */
    private static final String BUILD_DATE = "Oct 8, 2008 02:35:00 PM";
    
    private static final IPTState g_AppState = new PTState();
    
    private static boolean g_bVersionCheckRequired = true;

    private static boolean g_bServerHasBeenInitialized = false;

    // Cache the group name for the Everyone group on this instance
    private static String g_strEveryoneGroupName = null;

    /**
     *  This mapping tracks, per machine name, the time the server's configuration was last read.
     */
    private static final XPHashtable g_mapCachedServerConfigs = new XPHashtable();
    
    /**
     *  This mapping contains configuration parameters cached by this server,
     *  keyed by machine name + setting id.
     */
    private static final XPHashtable g_mapCachedConfigParameters = new XPHashtable();
    
    /**
     * The lock for the caches for GlobalSysInfo.
     */
    private static final Object g_SharedCacheLock = new Object();

    /**
     *  The number of seconds that end user objects should stay in the session
     *  caches.
     */
    public static int g_dtEndUserObjectCacheTimeoutSeconds = 900;

    private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, GlobalSysInfo.class);

    /**
     * This private constructor allows us to make GlobalSysInfo a purely static
     * class.
     */
    private GlobalSysInfo()
    {
    }

    /**
     * returns the machine name.
     * @return the machine name
     */
    public static String GetMachineName()
    {
        return g_strMachineName;
    }

    /**
     * Returns the build date.
     * @return the build date
     */
    public static XPDateTime GetBuildDate()
    {
    	// The date is parsed again on every call; no result is kept.
    	XPDateFormat xpdf = XPDateFormat.GetDateTimeInstance(2, 2);
        XPDateTime xpdt = xpdf.Parse(BUILD_DATE);
        return xpdt;
    }

    /**
     * Returns the IPTState instance known as the application state.
     * @return the IPTState instance known as the application state
     */
    public static IPTState GetAppState()
    {
        return g_AppState;
    }

    /**
     * Returns the name for the Everyone group on this instance
     * @return the name for the Everyone group on this instance
     */
    public static String GetEveryoneGroupName()
    {
    	return g_strEveryoneGroupName;
    }
    
    /**
     * Return a lock to use for the shared caches.
     */
     private static Object GetSharedCacheLock()
     {
     	return g_SharedCacheLock;
     }
    /**
     * Perform all initialization required by the server and verify the
     * database schema version.
     * @param spIS the internal session.
     */
    public static void InitServerConfigInfo(InternalSession spIS, String strServerName)
    {
    	// This is the same lock that guards the config caches, so a cache lookup waits until
    	// initialization has finished.
    	synchronized(GetSharedCacheLock())
    	{    		
    		// Order matters. VerifySchemaVersion runs before the cache is filled, so its lookup
    		// always goes to the database. The cache is filled before the timeout step, so setting
    		// 64 can be served from the cache.
    		if(!g_bServerHasBeenInitialized)
    		{
    			logger.Info("GlobalSysInfo.InitServerConfigInfo: Initializing the server.");
    			
    			//Check that versions match - log an error if they don't
    			VerifySchemaVersion(spIS);
    	
    			//Read the server config params into the cache
    			InitServerConfigParams(spIS);
    			logger.Info("GlobalSysInfo.InitServerConfigInfo: Initialized the server config params.");
    			
    			//Set up the end user object timeout
    			InitEndUserObjectCacheTimeout(spIS);
    			logger.Info("GlobalSysInfo.InitServerConfigInfo: Initialized the end user object cache timeout.");
    			
    			InitEveryoneGroupName(spIS);
    			logger.Info("GlobalSysInfo.InitServerConfigInfo: Initialized the Everyone group name for this system.");
    			
    			logger.Info("GlobalSysInfo.InitServerConfigInfo: Finished initializing the server.");
    		}
    		// Reached only if no step above threw. If one throws, the flag stays false and the
    		// next call retries from the start. InitEveryoneGroupName cannot stop this, because it
    		// catches its own errors.
    		g_bServerHasBeenInitialized = true;
    	}
    }

    /**
     * Builds the cache key. The cache key is of the form:
     * MachineName\SettingID
     * @param serverName the machine name.
     * @param setting the setting id.
     * @return the cache key. 
     */
    private static String CreateCacheKey(String serverName, int setting)
    {
    	// For example, machine "A" with setting 64 gives the key "A\64".
    	return serverName + "\\" + setting;
    }
    
    /**
     * Read the cache-able server config params from the database config table
     * and cache their values for the current server, along with the time they
     * were read.
     * @param spIS the internal session.
     */
    private static void InitServerConfigParams(InternalSession spIS)
    {
		try {
			// Loads every cacheable setting for this machine. A later row with the same SettingID
			// overwrites an earlier one. Any failure is logged as fatal and rethrown wrapped,
			// which leaves the server uninitialized.
			IOKDBCursor dbCursor = spIS.CreateCursor(CorePkgSQL.GetQuery("GET_CACHEABLE_SERVER_CONFIG"));
        	IOKDBResultSet dbResults = dbCursor.Open(-1);
        	int nRows = dbResults.GetNumRows();
        	IOKDBRow dbRow;
			for (int i = 0; i < nRows; i++){
                dbRow = dbResults.GetRow(i);
                int nSettingID = dbRow.GetInt("SettingID");
                int nValueType = dbRow.GetInt("ValueType");
                String strValue = dbRow.GetString("Value");
                Object oValue = Global.ConvertToObjectType(nValueType, strValue);
				String strCacheEntry = CreateCacheKey(GetMachineName(), nSettingID);
                g_mapCachedConfigParameters.PutElement(strCacheEntry, oValue);
			}
			
			// Cache the last time the server's configuration was read.
			g_mapCachedServerConfigs.PutElement(GetMachineName(), new XPDateTime());
		}
		catch (Throwable e) {
			logger.Fatal("GlobalSysInfo.InitServerConfigParams(): Could not initialize Server Config Params from the database.  Check your database connectivity and postinst.sql script.");
			throw XPException.GetInstance(e);
		}
    }

    /**
     * Initialize the timeout for end user object caches to the value given
     * in the PTServerConfig table.
     * @param spIS the internal session.
     */
    private static void InitEndUserObjectCacheTimeout(InternalSession spIS)
	{
		// Defaults to 900 seconds (15 minutes). The default applies when setting 64 does not
		// exist, which GetServerConfigParameter reports with error code -2147024809. Any other
		// PTException propagates.
		int nEndUserObjectCacheTimeoutSeconds = 900;
		try	{
        	Object objTimeout = GetServerConfigParameter(spIS, 64);
        	nEndUserObjectCacheTimeoutSeconds = XPConvert.ToInteger(objTimeout);
        }
        catch(PTException e)	{
			//Don't raise an error if the param just isn't valid.
			if (-2147024809 != e.GetErrorCode())
				throw e;
        }
		// The accepted range is 0 to 3600 inclusive. For example, 4000 or -1 falls back to 900. A
		// value of 0 is accepted but triggers the warnings below.
		if ((0 > nEndUserObjectCacheTimeoutSeconds) || (3600 < nEndUserObjectCacheTimeoutSeconds))	{
			logger.Info("GlobalSysInfo.InitEndUserObjectCacheTimeout(): Invalid value for End User Object Timeout Seconds {0} found in PTServerConfig.  Value must be between 0 and 3600 seconds, inclusive.", nEndUserObjectCacheTimeoutSeconds);
			logger.Info("GlobalSysInfo.InitEndUserObjectCacheTimeout(): Will use default of 15 minutes.");
			nEndUserObjectCacheTimeoutSeconds = 900;
		}
		else	{
			logger.Info("GlobalSysInfo.InitEndUserObjectCacheTimeout(): Setting End User Object Timeout Seconds to {0}.", nEndUserObjectCacheTimeoutSeconds);
		}
		g_dtEndUserObjectCacheTimeoutSeconds = nEndUserObjectCacheTimeoutSeconds;
		if (0 == nEndUserObjectCacheTimeoutSeconds)	{
			//Warn the administrator at start time if caching is turned off.
			logger.Warn("WARNING: The timeout for end user object caches has been set to 0 seconds.  This essentially turns off most of the caching in the server.");
			logger.Warn("WARNING: If you are testing, you can ignore this warning.");
			logger.Warn("WARNING: To increase the timeout, change the value for 'end user object cache timeout seconds' in the PTServerConfig table.");
		}
	}
    
    /**
     * Initialize the group name of the Everyone group on this instance
     * @param spIS the internal session.
     */
    private static void InitEveryoneGroupName(InternalSession spIS)
    {
    	try {
    		// Fetch the name of the everyone group from the db
    		String strQuery = CorePkgSQL.GetQuery("GET_GROUP_NAME");
    		IOKDBCursor dbCursor = spIS.CreateCursor(strQuery);
    		// The group ID 51 is hard-coded.
    		dbCursor.SetInt( 0, 51 );	// Hard-coded everyone group ID
    		IOKDBResultSet dbResults = dbCursor.Open( 1 );
    		// The exception thrown for an empty result is caught below, like any other failure.
    		// The group name then stays null, only a warning is logged, and startup continues.
    		if ( dbResults.IsEmpty() ) {
    			PTBase.ThrowExceptionStatic("GlobalSysInfo.InitEveryoneGroupName(): Error: Everyone group information not found in database.", -2147204093);
    		}
    		IOKDBRow dbRow = dbResults.GetRow(0);
    		g_strEveryoneGroupName = dbRow.GetString( "NAME" );
    	}
    	catch (Exception e) {
    		logger.Warn("GlobalSysInfo.InitEveryoneGroupName(): Error initializing the Everyone group name from the database.");
    	}
    }

    /**
     * Looks up the given server config parameter value, first in the cache
     * and then in the database.
     * @param spIS the internal session.
     * @param iSetting the server config param.
     * @return the server config param value.
     */
    public static Object GetServerConfigParameter(InternalSession spIS, int iSetting)
    {
    	// Only values placed in the cache by InitServerConfigParams, Set or Edit are found here.
    	// Database reads below are never added to the cache.
    	Object oValue = null;

		boolean bIsCacheAble = false;
		int nValueType;
		String strValue = null;
		IOKDBResultSet dbResult;
		IOKDBRow dbRow;
		
		
  		//Look in the cache of commonly hit configuration settings first.
		synchronized(GetSharedCacheLock())
		{
  			String strCacheEntry = CreateCacheKey(GetMachineName(), iSetting);
			
			oValue = g_mapCachedConfigParameters.GetElement(strCacheEntry);
			
			// A null cached value counts as a miss, so such a setting is always read from the
			// database.
			if (null != oValue)
			{
				logger.Debug("GlobalSysInfo.GetServerConfigParameter(): Found param {0} in the config cache!", strCacheEntry);
				return oValue;
			}			
		}
		// The database read runs outside the lock, so other cache users are not blocked.
		IOKDBCursor dbCursor = spIS.CreateCursor(CorePkgSQL.GetQuery("GET_SERVER_CONFIG_PARAM"));
        dbCursor.SetInt(0, iSetting);
        dbResult = dbCursor.Open( 1 );
        // An unknown setting ID throws error code -2147024809, which InitEndUserObjectCacheTimeout
        // treats as "use the default".
        if(dbResult.IsEmpty())
            PTBase.ThrowExceptionStatic("GetServerConfigParameter(): invalid setting id " + iSetting + ".", -2147024809);
        dbRow = dbResult.GetRow(0);
        bIsCacheAble = (dbRow.GetInt("IsCacheable") != 0);
        nValueType = dbRow.GetInt("ValueType");
        strValue = dbRow.GetString("Value");
		oValue = Global.ConvertToObjectType(nValueType, strValue);
        return oValue;
    }
    
    /**
     * Sets the server config param to the given value and updates the cached value if it is cached.
     * @param spIS the internal session.
     * @param iSetting the server config param.
     * @param oValue the value.
     */
    public static void SetServerConfigParameter(InternalSession spIS, int iSetting, Object oValue)
    {
    	if (null != oValue)
    	{
            IOKDBCursor dbCursor = spIS.CreateCursor(CorePkgSQL.GetQuery("GET_SERVER_CONFIG_PARAM_VAL_AND_TYPE"));
            dbCursor.SetInt(0, iSetting);
            IOKDBResultSet dbResults = dbCursor.Open(1);
            if(dbResults.IsEmpty())
            {
                PTBase.ThrowExceptionStatic("PTServerConfig contains no item with ID " +
                		iSetting, 
                		-2147467259);
            }
            IOKDBRow dbRow = dbResults.GetRow(0);
            int nValueType = dbRow.GetInt("ValueType");
            dbCursor = null;
            String[] arArgs;
            String strSQL;
            IOKDBCommand dbCommand;
    		String strValue = XPConvert.ToString(oValue);
    		// The converted object is discarded. Only strValue is written.
    		Global.ConvertToObjectType(nValueType, strValue);
    		
			// The "?" placeholder makes the value parameter 0 and the setting ID parameter 1. In
			// the NULL branch below, the setting ID is parameter 0.
			arArgs = new String[1];
			arArgs[0] = "?";
			strSQL = CorePkgSQL.GetQuery("UPDATE_SERVER_CONFIG_PARAM", arArgs);
			dbCommand = spIS.CreateCommand(strSQL);
			dbCommand.SetString(0, strValue);
			dbCommand.SetInt(1, iSetting);
    		dbCommand.Execute();
            dbCommand = null;

    	}
    	else
    	{
			String[] arArgs = new String[1];
			// NULL is inserted as literal SQL text, so only the setting ID is bound.
			arArgs[0] = "NULL";
			String strSQL = CorePkgSQL.GetQuery("UPDATE_SERVER_CONFIG_PARAM", arArgs);
			IOKDBCommand dbCommand = spIS.CreateCommand(strSQL);
			dbCommand.SetInt(0, iSetting);
			dbCommand.Execute();
			dbCommand = null;
    	}    		
    	
		//Send signal to flush the config parameters cache in the search service.
		if(iSetting == 79 || 
			iSetting == 80 ||
			iSetting == 79 ||
			iSetting == 80) {
			// Settings 79 and 80 also tell the search service, through SetSettings(8, 1), to drop
			// its cached config.
			logger.Info("SetServerConfigParameter Dirtying search connections cache");
			IPTIndexer spIndexer = spIS.GetSession().GetSearchFactory().createIndexer();
			spIndexer.SetSettings(8,new Integer(1));
		}

  		//If we've cached the value here too, then also change the value here.
    	// Note:  Some servers will find the new value, some will find an old value, depending
    	// on when they got the value, and how long they want to use the old one.
		synchronized(GetSharedCacheLock())
		{
  			String strCacheEntry = CreateCacheKey(GetMachineName(), iSetting);
			// Only a setting already in the cache is updated. One that is not cached stays
			// uncached. Other servers keep their own cached copies.
			if (null != g_mapCachedConfigParameters.GetElement(strCacheEntry))
			{
				g_mapCachedConfigParameters.PutElement(strCacheEntry, oValue);
			}
		}
    }
    
    /**
     * Updates the cached value of the server config param, if it is cached.
     * @param spIS the internal session.
     * @param iSetting the server config param.
     * @param oVal the value.
     */
    public static void EditServerConfigParameter(InternalSession spIS, int iSetting, Object oVal)
    {
    	//Applies the edit to the in-memory cache.
		synchronized(GetSharedCacheLock())
		{
  			// This affects only this machine's in-memory cache. The database is not written.
  			String strCacheEntry = CreateCacheKey(GetMachineName(), iSetting);
			if (null != g_mapCachedConfigParameters.GetElement(strCacheEntry))
			{
				g_mapCachedConfigParameters.PutElement(strCacheEntry, oVal);
			}
		}
    }
    
    /**
     * Verify that the version of this release of the code and the schema in
     * the database match.  Log an error if they don't.
     * @param spIS the internal session.
     */
    public static void VerifySchemaVersion(InternalSession spIS)
    {
    	// The check runs once per process. A mismatch is only logged; startup continues.
    	if (g_bVersionCheckRequired)
    	{
    		String strDBVersion = XPConvert.ToString(GetServerConfigParameter(spIS, 45));
    		if (!strDBVersion.equals(PT_RELEASE_VERSION))
    		{
    			logger.Error("Lansadex Schema version mismatch.  Code version: {0}, database version: {1}.", PT_RELEASE_VERSION, strDBVersion);
    		}
    		g_bVersionCheckRequired = false;
    	}
    }
}
