package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPAssert;
import com.lansadex.openfoundation.util.XPCRC;
import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateFormat;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPSystem;
import com.lansadex.openkernel.cache.IOKCachingService;
import com.lansadex.openkernel.config.IOKComponent;
import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.openkernel.config.IOKSetting;
import com.lansadex.openkernel.counters.IOKCounterSystem;
import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBResultSet;
import com.lansadex.openkernel.db.IOKDBRow;
import com.lansadex.openkernel.db.IOKDBStoredProcedureCommand;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.db.IOKDatabaseService;
import com.lansadex.openkernel.factory.OKCacheFactory;
import com.lansadex.openkernel.factory.OKCounterFactory;
import com.lansadex.openkernel.factory.OKDBFactory;
import com.lansadex.openkernel.factory.OKHttpFactory;
import com.lansadex.openkernel.factory.OKLogFactory;
import com.lansadex.openkernel.factory.OKTempFileFactory;
import com.lansadex.openkernel.http.IOKHttpService;
import com.lansadex.openkernel.http.IOKHttpSession;
import com.lansadex.openkernel.impl.search.SearchService;
import com.lansadex.openkernel.log.IOKLogService;
import com.lansadex.openkernel.resource.IOKResourceMgmtService;
import com.lansadex.openkernel.search.ISearchService;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.openlog.OpenLogger;
import com.lansadex.server.IPTProfileManager;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTSessionInfo;
import com.lansadex.server.IPTState;
import com.lansadex.server.IPTStates;
import com.lansadex.server.IPTUserInfo;
import com.lansadex.server.impl.users.Authenticator;
import com.lansadex.server.impl.users.PTProfileManager;
import com.lansadex.server.impl.users.PTUser;
import com.lansadex.server.impl.users.PTUserInfo;

/**
 * Server-side session: connects a user, creates database commands and transactions, and writes
 * audit and job log entries. Job state and the job log batch are static and shared by every
 * session in the process.
 */
public class InternalSession extends PTBase {

	/**
	 * Longer job log messages are split into pieces of at most this many characters, one row each.
	 */
	private static final int PT_MAX_LOGLINE_LENGTH = 1330;
	private static final int PT_MAX_CACHED_LOG_LINES = 10;
	private static int ms_TotalLinesInCache = 0; 
	private static long ms_nLastCacheFlushMillis = 0; 
	private static final long PT_MAX_CACHEFLUSH_INTERVAL_MILLIS = 10000; 
	private static int ms_nJobID = 0; 
	private static int ms_nJobInstanceID = 0;
	private static int ms_nJobOpID = 0; 
	private static int ms_nJobOpClassID = 0; 
	private static int ms_nlogcommitcounter = 0;

	private static TokenUtility m_TokenUtility = new TokenUtility();

	private static IOKContext ms_ConfigContext; 
	private static IOKCachingService ms_CacheService; 
	private static IOKHttpService ms_HttpService; 
	private static IOKResourceMgmtService ms_ResourceMgmtService; 
	private static ISearchService ms_SearchService; 
	private static IOKCounterSystem ms_CounterService; 
	private static IOKDatabaseService ms_DatabaseService; 
	private static int ms_nLogLevel;

	private boolean m_bUserInfoInitialized; 
	private String m_strLocale; 
	private String m_strLanguage; 
	private String m_strRelativeDocURLPrefix; 
	private int m_nCharSet; 
	private IOKHttpSession m_HttpSession; 
	private PTSessionInfo m_SessionInfo; 
	private IPTUserInfo m_UserInfo; 
	private IPTState m_SessionState; 

	private static final OpenLogger logger = OpenLogService.GetLogger(PortalLogComponents.Core, InternalSession.class);
    private static final OpenLogger jobLogger = OpenLogService.GetLogger(PortalLogComponents.JobLog, InternalSession.class);
    
	private static IOKDBCommand ms_dbLogCommand = null; 
	private static IOKDBTransaction ms_dbLogTransaction = null;

	private static Object ms_JoblogLock = new Object(); 

	/**
	 * Session info stays null until a connect or impersonation sets it.
	 */
	public InternalSession() {

		m_strRelativeDocURLPrefix = "";
		m_nCharSet = 0;
		m_strLanguage = "";
		m_strLocale = "";
		m_UserInfo = null;
		m_bUserInfoInitialized = false;
		m_SessionState = new PTState();
	}

	/**
	 * Must run before any static getter or database call, since they return or use these fields.
	 * The search component must be present in the configuration.
	 */
	public static void Init(IOKContext context) {

		ms_ConfigContext = context;
		ms_DatabaseService = OKDBFactory.getInstance(ms_ConfigContext);
		ms_CacheService = OKCacheFactory.getInstance(ms_ConfigContext);
		ms_HttpService = OKHttpFactory.getInstance(ms_ConfigContext);
		ms_ResourceMgmtService = OKTempFileFactory.getInstance(ms_ConfigContext);
		ms_CounterService = OKCounterFactory.getInstance(ms_ConfigContext);
		IOKLogService logService = OKLogFactory.getInstance(ms_ConfigContext);
		// let's also initialize the SearchService here.
		IOKComponent compSearch = context.getComponentByType("http://www.lansadex.com/config/component/types/search");
		IOKSetting inxightDir = compSearch.getSetting("search:languages-directory");
		IOKSetting doc2text = compSearch.getSetting("search:document-to-text-command");
		SearchService.Init(inxightDir.getStringValue(), doc2text.getStringValue(), true, logService.GetName(), logService.IsRestrictedToLocalHost());

		// A missing timeout setting is read as 0.
		int isSearchableTimeout = compSearch.getSettingValue("search:searchable-timeout", 0);
		ms_SearchService = SearchService.GetInstance();
		ms_SearchService.SetSearchableTimeout(isSearchableTimeout);

	}

	public static void Shutdown() {

		SearchService.ShutDown();
	}
    /**
     * Returns the ConfigContext, which is used to read some information required by the OpenFoundation layer.
     */
	public static IOKContext GetConfigContext() {

		return ms_ConfigContext;
	}
    /**
     * Returns the caching service created from the config context.
     */
	public static IOKCachingService GetCachingService() {

		return ms_CacheService;
	}
    /**
     * Returns the HTTP service created from the config context.
     */
	public static IOKHttpService GetHttpService() {

		return ms_HttpService;
	}
    /**
     * Returns the resource management service created from the config context.
     */
	public static IOKResourceMgmtService GetResourceMgmtService() {

		return ms_ResourceMgmtService;
	}
    /**
     * Returns the counter service created from the config context.
     */
	public static IOKCounterSystem GetCounterService() {

		return ms_CounterService;
	}
    
	public static ISearchService GetSearchService() {

		return ms_SearchService;
	}
    /**
     * Returns the database service created from the config context.
     */
	public static IOKDatabaseService GetDatabaseService() {

		return ms_DatabaseService;
	}

	/******************************************************************************
	 * Function: InternalSession.Connect
	 * 
	 * Purpose: Allows the caller to connect by UserID to the server.
	 * 
	 * Params: nUserID, - the ID number of the account to connect to. strPassword -
	 * The password of the account, if the user doesn't have a password, pass the
	 * empty string. bAuthenticate - true if the password given to this method
	 * should undergo password authentication, false if it shouldn't. It is safe to
	 * pass false when the password string isn't given to the function.
	 * bCheckAccountIsLocked - True if you want the account lock status to be
	 * checked (this is the normal case). False if the account lock status check
	 * is to be disregarded.
	 * 
	 *****************************************************************************/
	public void Connect(int nUserID, String strPassword, Object oSecurityProviderInfo,
			String strServerName, boolean bAuthenticate, boolean bCheckAccountIsLocked) {

		com.lansadex.server.impl.core.GlobalSysInfo.InitServerConfigInfo(this, strServerName);

		IOKDBCursor dbCursor = CreateCursor(CorePkgSQL.GetQuery("GET_USER_AUTH_INFO_BY_ID"));
		dbCursor.SetInt(0, nUserID);
		IOKDBResultSet dbResults = dbCursor.Open(-1);

		if (dbResults.IsEmpty() == true) {
			ThrowException(Global.ReplaceTokens("InternalSession.Connect(): UserID ({0}) not found.",
					new Integer(nUserID)), -2147204095);
		}

		InternalConnect(dbResults, strPassword, oSecurityProviderInfo, bAuthenticate, bCheckAccountIsLocked);
		
	}

	/******************************************************************************
	 * Function: public void InternalSession.Connect
	 * 
	 * Purpose: Allows the caller to connect by name to the server.
	 * 
	 * Params: strUserName - the name of the account to connect to. strPassword -
	 * The password string to use. bAuthenticate - true if the password given to
	 * this method should undergo password authentication, false if it shouldn't.
	 * It is safe to pass false when the password string isn't given to the
	 * function. bCheckAccountIsLocked - True if you want the account lock status
	 * to be checked (this is the normal case). False if the account lock status
	 * check is to be disregarded.
	 * 
	 *****************************************************************************/
	public void Connect(String strUserName, String strPassword, Object oSecurityProviderInfo,
			String strServerName, boolean bAuthenticate, boolean bCheckAccountIsLocked) {
		
		com.lansadex.server.impl.core.GlobalSysInfo.InitServerConfigInfo(this, strServerName);

		// The name is standardized before hashing, so lookup is by the CRC pair of the
		// standardized form.
		final XPCRC.XPCRCValue crcName = PTUser.GetUserNameCRC(PTUser
				.ConvertToStandardUserName(strUserName));
		final int nNameCRC_A = crcName.m_crcA;
		final int nNameCRC_B = crcName.m_crcB;

		IOKDBCursor dbCursor = CreateCursor(CorePkgSQL.GetQuery("GET_USER_AUTH_INFO_BY_NAME_CRC"));
		dbCursor.SetInt(0, nNameCRC_A);
		dbCursor.SetInt(1, nNameCRC_B);
		IOKDBResultSet dbResults = dbCursor.Open(-1);

		if (dbResults.IsEmpty() == true) {
			ThrowException(Global.ReplaceTokens("InternalSession.Connect(): User '{0}' not found.",
					strUserName), -2147204095);
		}

		InternalConnect(dbResults, strPassword, oSecurityProviderInfo, bAuthenticate, bCheckAccountIsLocked);

	}

	private void InternalConnect(IOKDBResultSet results, String strPassword, Object securityProviderInfo, boolean bAuthenticate,
			boolean bCheckAccountIsLocked) {
		// Only the first row is used, even if the lookup returned more.
		IOKDBRow dbRow = results.GetRow(0);

		String strLoginName = dbRow.GetString("LoginName");
		int nObjectID = dbRow.GetInt("ObjectID");
		int nUserType = dbRow.GetInt("UserType");
		if (bCheckAccountIsLocked) {
			// Check and see if this account is locked
			final int nUserID = dbRow.GetInt("UserID");
			// Lock checks run only when the row's UserID column is nonzero; a zero value lets the
			// login proceed as unlocked.
			if (nUserID != 0) {
				final XPDateTime xpdtLockCreated = dbRow.GetDate("LockCreated");
				final boolean bLockCanExpire = dbRow.GetInt("LockCanExpire") != 0;
				boolean bIsAgentDisabledUser = dbRow.GetString("Description").equals(
						"This user has been locked by a User Synchronization Job.");
				// An expired, expirable lock is removed and login continues. The password check
				// below still applies.
				if (bLockCanExpire && AccountLockHasExpired(xpdtLockCreated)) {

					logger.Info("Found locked user account that CAN expire and HAS expired.  Unlocking UserID {0}.", nObjectID);
					PTUser.UnlockUserAccount(nObjectID, this);
				} else if((bAuthenticate && bIsAgentDisabledUser) ) {
					//if this user is locked by a job because it's not there, we want to still try to auth against the remote provider, and if it authenticates, we unlock it.
					if(Authenticator.Authenticate(dbRow, strPassword, securityProviderInfo, this, true)) {
						logger.Info("UserID {0} can be authenticated against the remote provider even though locked by job, unlocking account.", nObjectID);
						PTUser.UnlockUserAccount(nObjectID, this);						
					} else {
						logger.Info("UserID {0} failed to be authenticated against the remote provider, leaving account locked.", nObjectID);
                        ThrowException(
                                "InternalSession.InternalConnect(): This user account is locked. Please contact your system administrator.",
                                -2147204091);
					}
				}
				else {
					ThrowException(
							"InternalSession.InternalConnect(): This user account is locked. Please contact your system administrator.",
							-2147204091);
				}
			}
		}

		// users of type 1 are not password authenticated here
		if (bAuthenticate && 1 != nUserType) {
			boolean authenticated = Authenticator.Authenticate(dbRow, strPassword, securityProviderInfo, this, true);
			if (!authenticated) {
				ThrowException("InternalSession.InternalConnect(): Invalid password.",
						-2147204094);
			}
		}

		String strAuthUniqueName = dbRow.GetString("AuthUniqueName");
		String strUserName = dbRow.GetString("Name");

		// The session info is replaced under the session lock so readers holding that lock never
		// see a half-built object.
		synchronized (GetSynchronizeLock()) {
			m_SessionInfo = new PTSessionInfo(this, strUserName, nObjectID,
					strAuthUniqueName, strLoginName, nUserType);
		}

		// The schema version is checked only after the user has been authenticated.
		VerifySchemaVersion();

		AuditMsg(1, GetSessionInfo().GetCurrentUserID(),
				GetSessionInfo().GetCurrentUserName(), 8,
				"User '" + GetSessionInfo().GetCurrentUserName() + "' is logging in.");

        
	}

	public void NumericConnect(String strNumericUserName, String strNumericPassword,
			Object oSecurityProviderInfo) {
		com.lansadex.server.impl.core.GlobalSysInfo.InitServerConfigInfo(this, GlobalSysInfo.GetMachineName());

		int nNumericAuthEnabled = XPConvert.ToInteger(GetServerConfigParameter(43));
		if (0 == nNumericAuthEnabled) {
			ThrowException("NumericConnect: Numeric Authentication is not allowed.",
					-2147199997);
		}

		String strSQL = CorePkgSQL.GetQuery("LOOKUP_NUMERIC_USERNAME");
		IOKDBCursor dbCursor = CreateCursor(strSQL);
		dbCursor.SetString(0, strNumericUserName);
		IOKDBResultSet dbResults = dbCursor.Open(-1);
		int nRows = dbResults.GetNumRows();
		// Exactly one row is required; zero or several matches are both rejected.
		if (0 == nRows) {
			ThrowException("NumericConnect: No such numeric user name",
					-2147200000);
		}
		if (nRows > 1) {
			ThrowException("NumericConnect: Numeric user name is not unique in database.",
					-2147200000);
		}

		IOKDBRow dbRow = dbResults.GetRow(0);

		String strEncryptedNumPassword = dbRow.GetString("NumPassword");
		if (strEncryptedNumPassword.equals("")) {
			ThrowException("NumericConnect: Numeric Password hasn't yet been assigned for this user.",
					-2147199999);
		}

		String strDecryptedNumPassword = PTUser.DecryptPassword(strEncryptedNumPassword,
				strNumericUserName);
		// A mismatch is recorded against the account before the failure is thrown.
		if (!strDecryptedNumPassword.equals(strNumericPassword)) {
			Authenticator.AddToBadLoginList(dbRow.GetInt("ObjectID"), this);
			ThrowException("NumericConnect: Invalid Numeric Password",
					-2147199999);
		}

		/*
		 * if we're here, we can login
		 */
		String strPassword = ""; 
		// The numeric password was already checked, so password authentication is skipped. Lock
		// checks still run, and with bAuthenticate false the job-lock path is never taken, so any
		// active lock that is not expired is refused.
		InternalConnect(dbResults, strPassword, oSecurityProviderInfo, false, true);
	}

	private boolean AccountLockHasExpired(XPDateTime xpdtLockCreated) {
		// A lock with no creation date never expires.
		if (null == xpdtLockCreated) {
			return false;
		}
		int nLockMinutes = XPConvert.ToInteger(GetServerConfigParameter(13));
		// A negative configured duration means locks never expire.
		if (nLockMinutes < 0) {
			return false;
		}

		long lCurrentTime = XPSystem.GetCurrentTimeMilliSec();
		// The 1000 converts seconds to milliseconds, the 60 converts minutes to seconds.
		if ((xpdtLockCreated.GetTimeInMilliSeconds() + (XPConvert.ToInteger(nLockMinutes) * 1000L * 60)) <= lCurrentTime) {
			return true;
		} else {
			return false;
		}
	}


	private void VerifySchemaVersion() {
		GlobalSysInfo.VerifySchemaVersion(this);
	}

	public IPTSession GetSession() {
		IPTSession retSession;

		PTSession session = new PTSession();
		retSession = session;
		session.Init(this);
		return retSession;
	}

	public IPTSessionInfo GetSessionInfo() {
		return m_SessionInfo;
	}

	public Object GetServerConfigParameter(int iSetting) {
		return GlobalSysInfo.GetServerConfigParameter(this, iSetting);
	}

	public void SetServerConfigParameter(int iSetting, Object oValue) {
		GlobalSysInfo.SetServerConfigParameter(this, iSetting, oValue);
	}

	public IPTSession ImpersonateUser(String strUserName) {

		InternalSession spIS = new InternalSession();
		// No password, no lock check and no server name: the user is connected purely by name.
		spIS.Connect(strUserName, null, null, null, false, false);
		int userID = spIS.m_SessionInfo.GetCurrentUserID();
		logger.Info("Successfully impersonated as user \"{1}\" (userid {0})",
				userID, strUserName);
		return spIS.GetSession();
	}

	public IPTSession ImpersonateUser(int nUserID) {

		InternalSession spIS = new InternalSession();
		spIS.Connect(nUserID, null, null, null, false, false);
		spIS.SetLogLevel(GetLogLevel());
		String strUserName = spIS.m_SessionInfo.GetCurrentUserName();
		logger.Info("Successfully impersonated as user \"{1}\" (userid {0})",
				nUserID, strUserName);
		return spIS.GetSession();
	}

	/**
	 * Builds session info directly from nUserID without reading the user row or checking password,
	 * lock or user type; the names are fixed placeholder strings.
	 */
	public IPTSession DangerousImpersonateUserLight(int nUserID) {

		com.lansadex.server.impl.core.GlobalSysInfo.InitServerConfigInfo(this, GlobalSysInfo.GetMachineName());

		// Create the new InternalSession object
		InternalSession spIS = new InternalSession();

		// init the spIS sessioninfo with the proper params
		PTSessionInfo ptSessionInfo = new PTSessionInfo(this, "SystemImpersonatedUser", nUserID,
				"SystemImpersonatedUser", "SystemImpersonatedUser");
		spIS.m_SessionInfo = ptSessionInfo;

		spIS.SetLogLevel(GetLogLevel());
		VerifySchemaVersion();

		return spIS.GetSession();
	}

	public String GetToken(int iLifeTimeMinutes) {
		int nUserID = m_SessionInfo.GetCurrentUserID();
		String strToken = m_TokenUtility.CreateToken(nUserID, iLifeTimeMinutes, this);
		return strToken;
	}

	public void Reconnect(String strToken) {
		// Validate the token, then connect as the user it belongs to
		synchronized (GetSynchronizeLock()) {
			com.lansadex.server.impl.core.GlobalSysInfo.InitServerConfigInfo(this, GlobalSysInfo.GetMachineName());

			boolean bValidToken = m_TokenUtility.ValidateToken(strToken, this);

			if (false == bValidToken) {
				ThrowException("InternalSession.Reconnect():  Invalid token.",
						-2147024809);

			}

			int nUserID = m_TokenUtility.GetTokenUserID(strToken);
			Connect(nUserID, null, null, GlobalSysInfo.GetMachineName(), false, true);
			logger.Info("Successfully reconnected user {0}", GetSessionInfo().GetCurrentUserName());


		}

	}

	public IOKDBCommand CreateCommand(String strSQL) {
		return ms_DatabaseService.CreatePTCommand(strSQL);
	}

	public IOKDBCommand CreateCommand(String strSQL, int iTimeoutSecs) {
		return ms_DatabaseService.CreatePTCommand(strSQL, iTimeoutSecs);
	}

	public IOKDBCursor CreateCursor(String strSQL) {
		return ms_DatabaseService.CreatePTCursor(strSQL);
	}

	public IOKDBCursor CreateCursor(String strSQL, int iTimeoutSecs) {
		return ms_DatabaseService.CreatePTCursor(strSQL, iTimeoutSecs);
	}

	public IOKDBTransaction BeginTrans() {
		IOKDBTransaction txn = ms_DatabaseService.CreatePTTransaction();
		try {
			// If Begin fails, the transaction is aborted before the error propagates, so callers
			// never receive an unbegun transaction.
			txn.Begin();
			return txn;
		} catch(XPException xpe) {
			txn.Abort();
			throw xpe;
		}
	}

	public void CommitTrans(IOKDBTransaction transaction) {
		// A null transaction is ignored.
		if (null != transaction) {
			transaction.Commit();
		}
	}

	public void RollbackTrans(IOKDBTransaction transaction) {
		// A null transaction is ignored.
		if (null != transaction) {
			transaction.Abort();
		}
	}

	/**
	 * Purpose: Creates & returns a DBCommand object for the full SQL text.
	 * The transaction argument is not used.
	 */
	public IOKDBCommand CreateTable(String strSQL, IOKDBTransaction transaction) {
		IOKDBCommand command = CreateCommand(strSQL);
		return command;
	}

	/******************************************************************************
	 * Function: public IOKDBStoredProcedureCommand InternalSession.CreateStoredProcedureCommand
	 * 
	 * Returns: The new IOKDBStoredProcedureCommand.
	 * 
	 * Purpose: Creates a new stored procedure command w/supplied SQL and returns it.
	 * This method should be used when you need to run a stored procedure.
	 * 
	 *****************************************************************************/
	public IOKDBStoredProcedureCommand CreateStoredProcedureCommand(String strSQL) {
		return ms_DatabaseService.CreatePTStoredProcedureCommand(strSQL);
	}

	/******************************************************************************
	 * Function: public int InternalSession.GenerateObjectID
	 * 
	 * Purpose: Generates a single new ObjectID for the given class.
	 * 
	 *****************************************************************************/
	public int GenerateObjectID(int nClassID) {
		return BulkGenerateObjectIDs(nClassID, 1); // just call Bulk func with a count of one.
	}



	private Object GetJobLogLock() {
		return ms_JoblogLock;
	}

	public void JobLogMsg(int nMsgType, String strMsg) {
		jobLogger.Debug(strMsg);

		XPAssert.AssertArgumentNotNull("InternalSession.JobLogMsg(): message string was null.", strMsg);


		boolean bLog = false;
		int nLogLevel = ms_nLogLevel;
		int nJobID = ms_nJobID;
		int nJobInstanceID = ms_nJobInstanceID;

		// Only log while a job and job instance are set.
		if (0 == nJobID || 0 == nJobInstanceID) {
			return;
		}

		if (0 != nLogLevel) {
			// Level 1 keeps only type 2, level 2 keeps types 1 and 2, level 3 keeps all. Level 0
			// and unknown levels keep none.
			switch (nLogLevel) {
			case 1:
				if (2 == nMsgType) {
					bLog = true;
				}
				break;
			case 2:
				if (2 == nMsgType
						|| 1 == nMsgType) {
					bLog = true;
				}
				break;
			case 3:
				bLog = true;
				break;
			default:
				bLog = false; // turn off logging if we get an invalid log level, just to be defensive.
				break;
			}
		}

		if (bLog) {
			synchronized (GetJobLogLock()) {
				String strDateTime = GetJobLogDateTimeStamp();
				String strLogMsg = strDateTime + "- " + strMsg;
				try {
					int nTotalLength = strLogMsg.length();
					int nIndex = 0;
					while (nTotalLength > 0) {
						// The insert command and its transaction are opened lazily and shared by
						// every session in the process. They stay open across calls until a flush
						// commits them.
						if (null == ms_dbLogTransaction) {
							ms_dbLogTransaction = BeginTrans();
							ms_dbLogCommand = CreateTable(
									CorePkgSQL.GetQuery("INSERT_JOB_LOG_ENTRY"),
									ms_dbLogTransaction);
						}
						// each line gets the next sequence number
						ms_nlogcommitcounter++;

						// Read a piece of the string
						String strThisLine;
						if (nTotalLength > PT_MAX_LOGLINE_LENGTH) {
							strThisLine = strLogMsg.substring(nIndex, nIndex + PT_MAX_LOGLINE_LENGTH);
							nIndex += PT_MAX_LOGLINE_LENGTH;
						} else {
							strThisLine = strLogMsg.substring(nIndex);
						}
						nTotalLength -= strThisLine.length();

						ms_dbLogCommand.SetInt(0, nJobInstanceID);
						ms_dbLogCommand.SetInt(1, nJobID);
						ms_dbLogCommand.SetInt(2, ms_nJobOpClassID);
						ms_dbLogCommand.SetInt(3, ms_nJobOpID);
						ms_dbLogCommand.SetInt(4, ms_nlogcommitcounter);
						ms_dbLogCommand.SetString(5, strThisLine);
						// divide index by PT_MAX_LOGLINE_LENGTH to get order.
						ms_dbLogCommand.SetInt(6, nIndex / PT_MAX_LOGLINE_LENGTH);

						ms_dbLogCommand.AddBatch(ms_dbLogTransaction);

						// The flush interval is measured from the first line put into an empty
						// cache, not from the last commit.
						if (0 == ms_TotalLinesInCache) {
							ms_nLastCacheFlushMillis = XPSystem.GetCurrentTimeMilliSec();
						}

						// figure out the time interval since the last cache flush
						long lTimeNowMillis = XPSystem.GetCurrentTimeMilliSec();
						long lLastFlushIntervalMillis = lTimeNowMillis - ms_nLastCacheFlushMillis;

						ms_TotalLinesInCache++; 

						// only flush if we're over the limit or too much time has passed!!!
						if (!(ms_TotalLinesInCache >= PT_MAX_CACHED_LOG_LINES || lLastFlushIntervalMillis > PT_MAX_CACHEFLUSH_INTERVAL_MILLIS)) {
							continue;
						}

						logger.Info("JobLogMsg(): Flushing " + ms_TotalLinesInCache + " lines from the  Cache");
						ms_dbLogCommand.ExecuteBatch(ms_dbLogTransaction);

						// commit the batched entries
						CommitTrans(ms_dbLogTransaction);
						ms_dbLogTransaction = null;
						ms_dbLogCommand = null;

						// reset cache lines to 0
						ms_TotalLinesInCache = 0; 

						// reset lastflushmillis
						ms_nLastCacheFlushMillis = XPSystem.GetCurrentTimeMilliSec();
					}
				} catch (Throwable e) {
					// Rolling back drops every line batched since the last commit, including lines
					// from earlier calls by other sessions, because the batch and transaction are
					// static.
					if (null != ms_dbLogTransaction) {
						RollbackTrans(ms_dbLogTransaction);
						ms_dbLogTransaction = null;
						ms_dbLogCommand = null;
					}

					logger.Warn("Error while writing message '" + strMsg +
							"' to job log for job id " + ms_nJobID);

					throw XPException.GetInstance("Error while saving joblog message: " + e.getMessage(), e);
				}
			}

			logger.Info("logmsg of type {0} : {1}", XPConvert.ToString(nMsgType), strMsg);
		} else {
			logger.Info("logmsg: skipping low priority message of type {0} : {1}",
					XPConvert.ToString(nMsgType), strMsg);
		}

	}

	private String GetJobLogDateTimeStamp() {
		XPDateTime xpdt = new XPDateTime();
		XPDateFormat xpdf = XPDateFormat.GetDateTimeInstance(2, 2);
		String strDateTime = xpdf.Format(xpdt);
		return strDateTime;
	}

	public void FlushJobMessages() {
		synchronized (GetJobLogLock())
		{
			// Commits lines still held in the batch; does nothing when none are pending.
			if (null != ms_dbLogTransaction) {
				logger.Info("CommitLastJobMessages(): Flushing " + ms_TotalLinesInCache + " lines from the  Cache");
				try {
					ms_dbLogCommand.ExecuteBatch(ms_dbLogTransaction);
					CommitTrans(ms_dbLogTransaction);
				} catch (Throwable e) {
					IOKDBTransaction txn = ms_dbLogTransaction;
					ms_dbLogTransaction = null;
					ms_dbLogCommand = null;
					ms_TotalLinesInCache = 0;
					RollbackTrans(txn);
					throw XPException.GetInstance(e);
				}
				ms_dbLogTransaction = null;
				ms_dbLogCommand = null;
				ms_TotalLinesInCache = 0;
				ms_nLastCacheFlushMillis = XPSystem.GetCurrentTimeMilliSec();
			}

		}
	}

	public void ForceJobLogMsg(int nJobID, String strMsg) {
		int nJobInstanceID = GetJobInstanceID(nJobID);
		int nSeqID = GetNextJobSeqID(nJobID, nJobInstanceID);
		ForceJobLogMsg(nJobID, nJobInstanceID, nSeqID, strMsg);
	}

	public void ForceJobLogMsg(int nJobID, XPArrayList xpLogMsgs) {
		int nJobInstanceID = GetJobInstanceID(nJobID);
		int nSeqID = GetNextJobSeqID(nJobID, nJobInstanceID);

		int nSize = xpLogMsgs.GetSize();
		for (int i = 0; i < nSize; i++) {
			String strMsg = (String) xpLogMsgs.GetElement(i);
			// The returned sequence ID is fed back in, so pieces of later messages sort after
			// earlier ones.
			nSeqID = ForceJobLogMsg(nJobID, nJobInstanceID, nSeqID, strMsg);
		}
	}

	private int GetJobInstanceID(int nJobID) {
		int nInstanceID = 0;
		String strSQL = CorePkgSQL.GetQuery("SELECT_JOB_INSTANCE_ID");

		IOKDBCursor spCursor = CreateCursor(strSQL);
		spCursor.SetInt(0, nJobID);
		IOKDBResultSet results = spCursor.Open(1);
		if (false == results.IsEmpty()) {
			IOKDBRow row = results.GetRow(0);
			nInstanceID = row.GetInt(0);
		}
		// Returns 0 when the job has no instance row.
		return nInstanceID;
	}

	private int GetNextJobSeqID(int nJobID, int nJobInstanceID) {
		int nMaxSeqID = 0;
		String strSQL = CorePkgSQL.GetQuery("SELECT_MAX_JOBLOG_SEQID");

		IOKDBCursor spCursor = CreateCursor(strSQL);
		spCursor.SetInt(0, nJobID);
		spCursor.SetInt(1, nJobInstanceID);
		IOKDBResultSet results = spCursor.Open(1);
		if (false == results.IsEmpty()) {
			IOKDBRow row = results.GetRow(0);
			nMaxSeqID = row.GetInt(0);
		}
		// Inc nMaxSeqID by 1, because we want the next unused SeqID.
		nMaxSeqID++;
		return nMaxSeqID;
	}

	/**
	 * Each piece is inserted and executed at once with its own command and no transaction,
	 * bypassing the log level, the job ID check and the shared batch. Returns the next unused
	 * sequence ID so callers can keep numbering.
	 */
	private int ForceJobLogMsg(int nJobID, int nJobInstanceID, int nSeqID, String strMsg) {
		jobLogger.Error(strMsg);
		
		String strDateTime = GetJobLogDateTimeStamp();
		String strLogMsg = strDateTime + "- " + strMsg;
		int nTotalLength = strLogMsg.length();
		int nIndex = 0;
		while (nTotalLength > 0) {
			String strSQL = CorePkgSQL.GetQuery("INSERT_JOB_LOG_ENTRY");
			IOKDBCommand spCommand = CreateCommand(strSQL);

			// Read a piece of the string
			String strThisLine;
			if (nTotalLength > PT_MAX_LOGLINE_LENGTH) {
				strThisLine = strLogMsg.substring(nIndex, nIndex + PT_MAX_LOGLINE_LENGTH);
				nIndex += PT_MAX_LOGLINE_LENGTH;
			} else {
				strThisLine = strLogMsg.substring(nIndex);
			}

			nTotalLength -= strThisLine.length();
			spCommand.SetInt(0, nJobInstanceID);
			spCommand.SetInt(1, nJobID);
			// Forced messages have no operation class or operation ID.
			spCommand.SetInt(2, 0);
			spCommand.SetInt(3, 0);
			spCommand.SetInt(4, nSeqID);
			spCommand.SetString(5, strThisLine);
			// divide index by PT_MAX_LOGLINE_LENGTH to get order.
			spCommand.SetInt(6, nIndex / PT_MAX_LOGLINE_LENGTH);

			spCommand.Execute();
			// Increment the sequence ID so the lines keep their order.
			nSeqID++;
		}
		return nSeqID;
	}

	public int GetLogLevel() {
		return ms_nLogLevel;
	}

	public void SetLogLevel(int nLevel) {
		ms_nLogLevel = nLevel;
	}

	public int GetIntlCharSet() {
		return m_nCharSet;
	}

	public void SetIntlCharSet(int nCharSet) {
		m_nCharSet = nCharSet;
	}

	public void ResetJobLogCounter() {
		// The next job log line will get sequence number 1.
		ms_nlogcommitcounter = 0;
	}

	public int GetCurrentJobID() {
		return ms_nJobID;
	}

	public void SetCurrentJobID(int nJobID) {
		ms_nJobID = nJobID;
	}

	public int GetJobInstanceID() {
		// Need to synchronize, in case they call
		// GenerateObjectID, and the ObjectID hasn't been
		// generated yet, and another thread calls
		// GetJobInstanceID... this would cause the wrong
		// ObjectID (the 2nd one) to get returned.
		synchronized (GetJobLogLock()) {
			// The instance ID is generated once and shared by all sessions until SetJobInstanceID
			// changes it.
			if (0 == InternalSession.ms_nJobInstanceID) {
				InternalSession.ms_nJobInstanceID = GenerateObjectID(601);
			}
			return InternalSession.ms_nJobInstanceID;
		}
	}

	public void SetJobInstanceID(int nJobInstanceID) {
		synchronized (GetJobLogLock()) {
			ms_nJobInstanceID = nJobInstanceID;
		}
	}

	public int GetJobOpID() {
		return ms_nJobOpID;
	}

	public void SetJobOpID(int nJobOpID) {
		ms_nJobOpID = nJobOpID;
	}

	public int GetJobOpClassID() {
		return ms_nJobOpClassID;
	}

	public void SetJobOpClassID(int nJobOpClassID) {
		ms_nJobOpClassID = nJobOpClassID;
	}

	public String GetIntlLocale() {
		return m_strLocale;
	}

	public void SetIntlLocale(String strLocale) {
		m_strLocale = strLocale;
	}

	public String GetIntlLanguage() {
		return m_strLanguage;
	}

	public void SetIntlLanguage(String strLanguage) {
		m_strLanguage = strLanguage;
	}


	public int BulkGenerateObjectIDs(int nClassID, int nCount) {
		// Requests outside 1..10000 are rejected before any database work.
		if (nCount < 1 || nCount > 10000) {
			ThrowException(
					"Error: invalid # of object ids requested.  Must be between 1 and 10000, inclusive.",
					-2147024809);
		}
		int nObjectID = 0;

		IOKDBTransaction vTransContext = null; // this is the transaction context

		try {
			vTransContext = BeginTrans();

			// The counter is raised before it is read, and both steps run in the same transaction.
			// This keeps concurrent callers from getting overlapping ranges.
			IOKDBCommand dbCommand = CreateCommand(CorePkgSQL.GetQuery("UPDATE_NEXT_OBJECT_ID"));
			dbCommand.SetInt(0, nCount);
			dbCommand.SetInt(1, nClassID);
			dbCommand.Execute(vTransContext);
			dbCommand = null;

			IOKDBCursor dbCursor = CreateCursor(CorePkgSQL.GetQuery("SELECT_NEXT_OBJECT_ID"));
			dbCursor.SetInt(0, nClassID);
			IOKDBResultSet dbResults = dbCursor.Open(vTransContext, -1);
			// Remember, we are reading the NEXT object ID, which means that
			// all objects we just reserved are LESS than the next object ID,
			// so we must subtract nCount from this value to get the
			// first id we reserved.	 
			if (dbResults == null || dbResults.IsEmpty()) {
				ThrowException("Error: PTObjectCounters table missing ClassID " + nClassID,
						-2147467259);
			}
			IOKDBRow dbRow = dbResults.GetRow(0);
			nObjectID = dbRow.GetInt("NextObjectID");

			// subtract the count to get the first reserved objectID
			nObjectID -= nCount;
			// check whether the objectID is valid
			if (nObjectID < 100 || nObjectID > 2147483632) {
				ThrowException(
						"Invalid objectID (" + nObjectID + ") generated for class (" + nClassID + ").",
						-2147467259);
			}
		} catch (Throwable e) {
			if (null != vTransContext) {
				RollbackTrans(vTransContext);
			}
			throw XPException.GetInstance(e);
		}
		CommitTrans(vTransContext);

		return nObjectID;

	}

	public void AuditMsg(int nClassID, int nObjectID, String strObjectName, int nAuditType,
			String strAuditMsg) {
		// Don't log the message if the server isn't configured
		// to log this type of message
		int nAuditConfig = XPConvert.ToInteger(GetServerConfigParameter(16));
		// The configured value is a bit mask; the message is written only if nAuditType shares a
		// bit with it.
		if (0 == (nAuditConfig & nAuditType)) {
			return;
		}

		// Audit message must not exceed the maximum length
		if (strAuditMsg.length() >= 255) {
			strAuditMsg = strAuditMsg.substring(0, 251) + "...";
		}
		// Audit message must not contain any returns or line breaks.
		strAuditMsg = Global.Replace(strAuditMsg, '\r', ' ');
		strAuditMsg = Global.Replace(strAuditMsg, '\n', ' ');

		long lCurrentTime = XPSystem.GetCurrentTimeMilliSec();

		// If audit type is 32, we may not have a sessioninfo yet, 
		// so audit them as their own user ID which is what we will set 
		//the object ID to in this case.
		if (32 == nAuditType && null == GetSessionInfo() ) {
			String[] objects = new String[] {
					XPConvert.ToString(nObjectID),
					XPConvert.ToString(nClassID),
					strObjectName,
					XPConvert.ToString(nObjectID),
					strAuditMsg
			};
			logger.Info(Global
					.ReplaceTokens("***AUDIT: [objectid={0},classid={1},objname={2},userid={3}] {4}",
							objects));
		} else {
			String[] objects = new String[] {
					XPConvert.ToString(nObjectID),
					XPConvert.ToString(nClassID),
					strObjectName,
					XPConvert.ToString(GetSessionInfo().GetCurrentUserID()),
					strAuditMsg
			};
			logger.Info(Global
					.ReplaceTokens("***AUDIT: [objectid={0},classid={1},objname={2},userid={3}] {4}",
							objects));

		}


		// Log the audit message.
		String strSQL = CorePkgSQL.GetQuery("INSERT_AUDIT_MESSAGE");
		IOKDBCommand dbCommand = CreateCommand(strSQL);
		dbCommand.SetInt(0, nClassID); // the class ID
		dbCommand.SetInt(1, nObjectID); // the object ID
		dbCommand.SetString(2, strObjectName);  // the object name
		// If audit type is 32, we may not have a sessioninfo yet, 
		// so audit that user as their own user ID which is what we set 
		//the object ID to in this case
		if (32 == nAuditType && null == GetSessionInfo() ) {
			dbCommand.SetInt(3, nObjectID);
		}
		else {
			dbCommand.SetInt(3, GetSessionInfo().GetCurrentUserID());
		}
		dbCommand.SetString(4, GlobalSysInfo.GetMachineName());
		dbCommand.SetDate(5, new XPDateTime(lCurrentTime));
		dbCommand.SetInt(6, nAuditType);
		dbCommand.SetString(7, strAuditMsg);

		dbCommand.Execute();
	}

	public void EditServerConfigParameter(int iSetting, Object oVal) {
		GlobalSysInfo.EditServerConfigParameter(this, iSetting, oVal);
	}

	public IOKHttpSession GetHttpUserSession() {
		synchronized (GetSynchronizeLock()) {
			// Created once per session on first use and then reused.
			if (null == m_HttpSession) {
				m_HttpSession = GetHttpService().CreateHttpSession();
			}
			return m_HttpSession;
		}
	}

	public IPTStates GetStates() {
		IPTStates spStates = new PTStates();
		spStates.Add(1, GetStateInternal(1));
		spStates.Add(2, GetStateInternal(2));
		spStates.Add(3, GetStateInternal(3));

		return spStates;
	}

	public IPTState GetStateInternal(int nMode) {
		switch (nMode) {
		// Mode 1 is shared by the whole application, mode 2 lives with this session, and mode 3 is
		// a fresh object on every call.
		case 1:
			return GlobalSysInfo.GetAppState();
		case 2:
			return m_SessionState;

		case 3:
			return new PTState();

		default:
			throw ThrowException("InternalSession.GetStateInternal(): Invalid state ID requested.",
					-2147467263);
		}
	}

	public String GetRelativeDocURLPrefix() {
		synchronized (GetSynchronizeLock()) {
			// Loaded lazily from the configuration on first use; an empty configured value is an
			// error rather than a default.
			if (m_strRelativeDocURLPrefix == null || m_strRelativeDocURLPrefix.length() == 0) {
				String strURL = (String) GetServerConfigParameter(3);

				// if this config parameter has not been initialized already, we throw an exception
				// because this is a bad (internal) error.
				if (strURL == null || strURL.length() == 0) {
					ThrowException(
							"InternalSession.GetRelativeDocURLPrefix(): Display Files URL not set in the server configuration.",
							-2147204093);

				}

				SetRelativeDocURLPrefix(strURL);
			}

			return m_strRelativeDocURLPrefix;
		}
	}

	public void SetRelativeDocURLPrefix(String strPrefix) {
		// don't allow an empty value to be set here, since it's
		// a bad value & only shows up internally due to errors.
		if (strPrefix == null || strPrefix.length() == 0) {
			ThrowException(
					"InternalSession.SetRelativeDocURLPrefix(): empty relative document URL prefix not allowed.",
					-2147204093);

		}

		synchronized (GetSynchronizeLock()) {
			XPStringBuilder sbTemp = new XPStringBuilder(strPrefix);
			int nLen = sbTemp.GetLength();


			// Only one trailing slash is removed: "/docs/" becomes "/docs". A prefix of just "/"
			// is stored as empty, so the getter reloads it from the configuration on every call.
			if (strPrefix.charAt(nLen - 1) == '/') {

				// strip the trailing slash off the displayfiles url, if it has one
				m_strRelativeDocURLPrefix = sbTemp.Substring(0, nLen - 1);
			} else {
				m_strRelativeDocURLPrefix = sbTemp.ToString();
			}
		}

	}

	public IPTUserInfo GetUserInfo() {
		// let's lazy init the UserInfo for now.  this also allows us to
		// initialize the sessioninfo first, so we can actually query from
		// the profile manager here.
		synchronized (GetSynchronizeLock()) {
			if (!m_bUserInfoInitialized) {

				// The flag is set only when the profile is loaded. With no session info, a generic
				// UserInfo is returned and the next call after login merges the profile into that
				// same object.
				if (m_SessionInfo != null) {
					logger.Info("InternalSession.GetUserInfo(): initializing UserInfo from EOD.");

					// we do have a valid sessioninfo, so we should be able to retrieve
					// the userinfo from the ProfileManager.

					IPTProfileManager pProfMan = new PTProfileManager(this);

					IPTUserInfo initInfo = pProfMan.GetUserInfo(m_SessionInfo.GetCurrentUserID());

					// check if our userinfo is already set and merge the new values in if so
					if (m_UserInfo != null) {
						m_UserInfo.Merge(initInfo);
					} else { // otherwise, just assign it
						m_UserInfo = initInfo;
					}

					// if we get here, we will also assume that the user info has been initialized
					// successfully and mark our internal state to initialized. if an exception
					// is thrown, then this code won't even get executed, and we'll try to do
					// it again next time.
					m_bUserInfoInitialized = true;

				} else { // we don't have a valid sessioninfo yet
					logger.Info("InternalSession.GetUserInfo(): SessionInfo not available; returning generic UserInfo.");

					// if the userinfo hasn't been initialized yet, just create an implicit one
					if (m_UserInfo == null) {
						m_UserInfo = new PTUserInfo();
					}
				}

				// if we get here, we either had to create a userinfo implicitly,
				// or we were able to query it from the profilemgr. either way, 
				// we are good to go at this point.
			}

			return m_UserInfo;
		}
	}



	// Clone an independent object that may be used concurrently with the original.
	public InternalSession CloneInternalSession()	{
		InternalSession pIS = new InternalSession();
		pIS.m_bUserInfoInitialized=m_bUserInfoInitialized;
		pIS.m_nCharSet = m_nCharSet;
		pIS.m_strLanguage = m_strLanguage;
		pIS.m_strLocale = m_strLocale;
		pIS.m_strRelativeDocURLPrefix = m_strRelativeDocURLPrefix;
		pIS.m_HttpSession = null; // the HTTP session is not cloned
		// The session info clone is bound to the new session. The HTTP session is left null so
		// each copy creates its own on first use.
		pIS.m_SessionInfo = m_SessionInfo != null ? (m_SessionInfo.InternalCloneSessionInfo(pIS)) : null;
		pIS.m_UserInfo = m_UserInfo != null ? ((PTUserInfo)m_UserInfo).InternalCloneUserInfo() : null;
		pIS.m_SessionState = m_SessionState != null ? ((PTState)m_SessionState).InternalCloneState() : null;
		return pIS;
	}
}
