/*
 * Looks up SQL text for the jobs code by query id. A fixed table of rows (flag, database type, id,
 * SQL) is handed to an OpenQueryHelper, which is built from the session's database service and
 * initialized on the first lookup. Callers pass one of the public id constants to GetQuery. The
 * overload with params also runs the text through Global.ReplaceTokens; several templates carry a
 * {0} token beside their ? bind markers, and only that overload touches them. Both lookups are
 * static synchronized, so they share one class lock, and the helper is created at most once.
 */
package com.lansadex.server.impl.jobs;

import com.lansadex.openkernel.util.IPkgSQL;
import com.lansadex.openkernel.util.OpenQueryHelper;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;

/**
 * Holds the query table and the lazily built helper; it is reached through its static methods and
 * through RegisterQueries.
 */
public class JobsPkgSQL implements IPkgSQL {

	/**
	 * Created eagerly, so the static methods can lock and fill in its helper without a null check
	 * on the instance itself.
	 */
	private static JobsPkgSQL instance = new JobsPkgSQL();
	/**
	 * Stays null until the first GetQuery call of either overload; both overloads then reuse this
	 * one helper.
	 */
	private OpenQueryHelper helper;

	/**
	 * The null check and construction sit inside the class lock, so two threads calling at once
	 * cannot both build a helper. Init runs before the first GetQuery on the helper.
	 */
	public static synchronized String GetQuery(String name) {
		if (instance.helper == null) {
			instance.helper = new OpenQueryHelper(InternalSession.GetDatabaseService(), dbQueries, "com.lansadex.server.impl.jobs");
			instance.helper.Init();
		}
		return instance.helper.GetQuery(name);
	}
	/**
	 * Same lazy set-up as the single-argument form, repeated here so either overload can be the
	 * first call.
	 */
	public static synchronized String GetQuery(String name, Object[] params) {
		if (instance.helper == null) {
			instance.helper = new OpenQueryHelper(InternalSession.GetDatabaseService(), dbQueries, "com.lansadex.server.impl.jobs");
			instance.helper.Init();
		}
		
		// The text is fetched first and the params applied afterwards, so params fill {0}-style
		// template tokens. The ? bind markers are still left for the statement.
		String qry = instance.helper.GetQuery(name);
		return Global.ReplaceTokens(qry, params);
	}
	
	
	/**
	 * Each constant's value equals its own name and must match the id column of exactly one row in
	 * dbQueries. This query binds a server name and a time bound, and returns jobs in folders
	 * assigned to that server with NextRuntime after the bound, soonest first. The bound name is
	 * compared against UPPER(ServerName) without being upper-cased itself, so under a
	 * case-sensitive comparison "NODE1" matches a stored "Node1" but "Node1" does not.
	 */
	public final static String GET_SERVER_SCHEDULE = "GET_SERVER_SCHEDULE";
    public final static String GET_AUTOMATION_SERVERS = "GET_AUTOMATION_SERVERS";
    public final static String GET_AUTOMATION_SERVER = "GET_AUTOMATION_SERVER";
    /**
     * The update, the delete and the folder-assignment deletes below also match on
     * UPPER(ServerName)=?, so they need an upper-case argument. The insert stores the name exactly
     * as passed.
     */
    public final static String UPDATE_AUTOMATION_SERVER = "UPDATE_AUTOMATION_SERVER";
    public final static String DELETE_AUTOMATION_SERVER = "DELETE_AUTOMATION_SERVER";
    public final static String INSERT_AUTOMATION_SERVER = "INSERT_AUTOMATION_SERVER";
    public final static String DELETE_JOB_FOLDER_ASSIGNMENT = "DELETE_JOB_FOLDER_ASSIGNMENT";
    public final static String INSERT_JOB_FOLDER_ASSIGNMENT = "INSERT_JOB_FOLDER_ASSIGNMENT";
    public final static String DELETE_ALL_JOB_FOLDER_ASSIGNMENTS = "DELETE_ALL_JOB_FOLDER_ASSIGNMENTS";
	/**
	 * Both history queries bind an inclusive Runtime range, start then end. The {oj ... LEFT OUTER
	 * JOIN} escape keeps history rows whose job is gone from PTJobs; NextRuntime is then null.
	 */
	public final static String QUERY_ALL_JOBS_HISTORY = "QUERY_ALL_JOBS_HISTORY";
	public final static String QUERY_JOB_HISTORY = "QUERY_JOB_HISTORY";
	/**
	 * The three ops-history queries return rows newest run first and, within a run, newest
	 * operation first. The by-job form matches one exact Runtime rather than a range.
	 */
	public final static String QUERY_OPS_HISTORY_BY_OBJECT = "QUERY_OPS_HISTORY_BY_OBJECT";
	public final static String QUERY_OPS_HISTORY_BY_CLASS = "QUERY_OPS_HISTORY_BY_CLASS";
	public final static String QUERY_OPS_HISTORY_BY_JOB = "QUERY_OPS_HISTORY_BY_JOB";
	/**
	 * Both purges remove rows with Runtime at or before the bound cutoff, inclusive.
	 */
	public final static String DELETE_FROM_OPS_HISTORY = "DELETE_FROM_OPS_HISTORY";
    public final static String DELETE_FROM_JOB_HISTORY = "DELETE_FROM_JOB_HISTORY";
    /**
     * Takes six binds in order: JobID, Runtime, Status, InstanceID, JobName, ServerName.
     * FinishTime and Message start as NULL until one of the updates below sets them.
     */
    public final static String INSERT_JOB_HISTORY_RECORD = "INSERT_JOB_HISTORY_RECORD";
    /**
     * All three updates locate the row by JobID plus Runtime, the same pair the insert wrote. The
     * two variants reset FinishTime to NULL; the last one also replaces InstanceID.
     */
    public final static String UPDATE_JOB_HISTORY_RECORD = "UPDATE_JOB_HISTORY_RECORD";
    public final static String UPDATE_JOB_HISTORY_RECORD_NOT_FINISHED = "UPDATE_JOB_HISTORY_RECORD_NOT_FINISHED";
    public final static String UPDATE_JOB_HISTORY_RECORD_WITH_INSTANCE = "UPDATE_JOB_HISTORY_RECORD_WITH_INSTANCE";
    public final static String INSERT_JOB_OP_HISTORY = "INSERT_JOB_OP_HISTORY";
    /**
     * Binds OpClassID and OpObjectID twice, four params in all: once for the join filter and once
     * for the MAX(OpRuntime) subquery.
     */
    public final static String QUERY_MOST_RECENT_JOB_OPS_LOG = "QUERY_MOST_RECENT_JOB_OPS_LOG";
    public final static String QUERY_JOB_ASSIGNMENTS_BY_SERVER = "QUERY_JOB_ASSIGNMENTS_BY_SERVER";
    public final static String QUERY_JOB_ASSIGNMENTS_BY_FOLDER = "QUERY_JOB_ASSIGNMENTS_BY_FOLDER";
    /**
     * Binds user, op class and op object. DISTINCT collapses the duplicate rows produced when the
     * user reaches a job through more than one group.
     */
    public final static String QUERY_JOBS_BY_OPERATION = "QUERY_JOBS_BY_OPERATION";
    public final static String DELETE_ALL_JOB_FOLDER_BY_ID = "DELETE_ALL_JOB_FOLDER_BY_ID";
    /**
     * Deletes log lines whose InstanceID is below the largest InstanceID among history rows at or
     * before the cutoff. If the matching runs have instances 5 and 7, lines of instances up to 6
     * go and 7 stays. With no matching history row, MAX is NULL and no line is deleted.
     */
    public final static String DELETE_FROM_JOB_LOGS = "DELETE_FROM_JOB_LOGS";
    /**
     * Both text searches upper-case the line and the pattern, and declare ~ as the LIKE escape
     * character. A literal % or _ in the search text must therefore be written as ~% or ~_.
     */
    public final static String QUERY_LOG_FOR_SEARCH = "QUERY_LOG_FOR_SEARCH";
    /**
     * The window is exclusive below and inclusive above: binding 100 and 200 returns SeqIDs 101
     * through 200 in ascending order.
     */
    public final static String QUERY_LOG_LINES = "QUERY_LOG_LINES";
    public final static String QUERY_LOG_FIND_TEXT = "QUERY_LOG_FIND_TEXT";
    public final static String QUERY_LOG_COUNT_LINES = "QUERY_LOG_COUNT_LINES";
    public final static String QUERY_JOB_LIST = "QUERY_JOB_LIST";
    public final static String DELETE_JOB_LIST = "DELETE_JOB_LIST";
    /**
     * Shifts every entry at or after the given index up by one, freeing that slot for
     * INSERT_JOB_LIST_ENTRY. With indexes 0,1,2, inserting at 1 first moves 1,2 to 2,3, then
     * inserts 1. Inserting first would leave two entries at index 1.
     */
    public final static String INCREMENT_JOB_LIST_INDEXES = "INCREMENT_JOB_LIST_INDEXES";
    public final static String INSERT_JOB_LIST_ENTRY = "INSERT_JOB_LIST_ENTRY";
    public final static String DELETE_JOB_LIST_ENTRY = "DELETE_JOB_LIST_ENTRY";
    /**
     * Removes the operation from every job's list at once and does not renumber the remaining
     * ListIndex values.
     */
    public final static String DELETE_JOB_LIST_ENTRY_BY_ID_AND_CLASS = "DELETE_JOB_LIST_ENTRY_BY_ID_AND_CLASS";
    /**
     * Pairs with DELETE_JOB_LIST_ENTRY and must run after it. Deleting index 1 from 0,1,2,3 and
     * then decrementing from 1 gives 0,1,2. Decrementing first would give two entries at 0 and
     * delete the wrong one.
     */
    public final static String DECREMENT_JOB_LIST_INDEXES = "DECREMENT_JOB_LIST_INDEXES";
    /**
     * The {0} token supplies the target JobID as a literal. The single ? binds the source job
     * whose entries, with their indexes, are copied.
     */
    public final static String COPY_JOB_LIST = "COPY_JOB_LIST";
    public final static String CLEAR_LAST_RUNTIME = "CLEAR_LAST_RUNTIME";
	public final static String GET_REFRESH_INFO = "GET_REFRESH_INFO";
	/**
	 * Has no CardID filter: it updates every card whose RefreshRateNum is not -1. The {0} token is
	 * placed directly before RefreshRateUnits, so any text put there must end with a comma.
	 */
	public final static String UPDATE_REFRESH_INFO = "UPDATE_REFRESH_INFO";
	/**
	 * The dirty-marking updates set STATUS to 1. In the card-or-folder forms, the {0} token
	 * supplies the table name.
	 */
	public final static String DIRTY_SEARCH_STATUS = "DIRTY_SEARCH_STATUS";
	public final static String GET_CARD_OR_FOLDER_STATUS = "GET_CARD_OR_FOLDER_STATUS";
	public final static String DIRTY_CARD_OR_FOLDER_STATUS = "DIRTY_CARD_OR_FOLDER_STATUS";
	public final static String GET_SEARCH_STATUS = "GET_SEARCH_STATUS";
	/**
	 * The count queries bind one status value. The search form groups counts by CLASSID, ordered
	 * by CLASSID.
	 */
	public final static String GET_SEARCH_STATUS_COUNT = "GET_SEARCH_STATUS_COUNT";
	public final static String GET_CARD_STATUS_COUNT = "GET_CARD_STATUS_COUNT";
	public final static String GET_FOLDER_STATUS_COUNT = "GET_FOLDER_STATUS_COUNT";
    /**
     * The {0} token names the column to read or write, and the ? binds the setting NAME.
     */
    public final static String GET_SETTINGS_AS_OBJECT = "GET_SETTINGS_AS_OBJECT";
    public final static String SET_SETTING = "SET_SETTING";
    /**
     * Reads a value by NAME but writes by SETTINGID, so callers must have the SETTINGID in hand
     * before updating.
     */
    public final static String UPGRADE_SELECT_SERVERCONFIG_VALUE = "UPGRADE_SELECT_SERVERCONFIG_VALUE";
    public final static String UPGRADE_UPDATE_SERVERCONFIG_VALUE = "UPGRADE_UPDATE_SERVERCONFIG_VALUE";

	// Each row: flag, database type, query id, SQL text
	private static final String[][] dbQueries = {
        {"T", "ANSI", GET_SERVER_SCHEDULE, "SELECT a.ObjectID, a.Name, a.IsLocalized, a.Created, a.Locked, a.LastRuntime, a.NextRuntime " +
        		" FROM PTVJobs a, PTJobFolders jf, PTJobServers js WHERE a.FolderID = jf.FolderID " +
                "AND UPPER(jf.ServerName) = UPPER(js.ServerName) AND UPPER(js.ServerName)=? AND a.NextRuntime > ? ORDER BY a.NextRuntime ASC"},
        {"T", "ANSI", GET_AUTOMATION_SERVERS, "SELECT UPPER(ServerName), LastUpdated, Status, NetAddress FROM PTJobServers"},
        {"T", "ANSI", GET_AUTOMATION_SERVER, "SELECT UPPER(ServerName), LastUpdated, Status, NetAddress FROM PTJobServers WHERE UPPER(ServerName)=?"},
        {"F", "ANSI", UPDATE_AUTOMATION_SERVER, "UPDATE PTJobServers SET LastUpdated=?, Status=? WHERE UPPER(ServerName)=?"},
        {"F", "ANSI", DELETE_AUTOMATION_SERVER, "DELETE FROM PTJobServers WHERE UPPER(ServerName)=?"},
        {"F", "ANSI", INSERT_AUTOMATION_SERVER, "INSERT INTO PTJobServers(ServerName, LastUpdated, Status, NetAddress) VALUES(?,?,?,?)"},
        {"F", "ANSI", DELETE_JOB_FOLDER_ASSIGNMENT, "DELETE FROM PTJobFolders WHERE UPPER(ServerName)=? AND FolderID = ?"},
        {"F", "ANSI", INSERT_JOB_FOLDER_ASSIGNMENT, "INSERT INTO PTJobFolders(ServerName, FolderID) VALUES(?,?)"},
        {"F", "ANSI", DELETE_ALL_JOB_FOLDER_ASSIGNMENTS, "DELETE FROM PTJobFolders WHERE UPPER(ServerName)=?"},
		{"T", "ANSI", QUERY_ALL_JOBS_HISTORY, "SELECT a.JobID, a.Runtime, a.FinishTime, a.Status, a.InstanceID, a.JobName, a.Message, UPPER(a.ServerName), b.NextRuntime " +
        	   "FROM {oj PTJobHistory a LEFT OUTER JOIN PTJobs b ON a.JobID =b.ObjectID} " +
        	   "WHERE Runtime >= ? AND Runtime <= ? ORDER BY Runtime DESC"},
		{"T", "ANSI", QUERY_JOB_HISTORY, "SELECT a.JobID, a.Runtime, a.FinishTime, a.Status, a.InstanceID, a.JobName, a.Message, UPPER(a.ServerName), b.NextRuntime " +
     	   "FROM {oj PTJobHistory a LEFT OUTER JOIN PTJobs b ON a.JobID =b.ObjectID} "+
           "WHERE Runtime >= ? AND Runtime <= ? AND JobID =? ORDER BY Runtime DESC"},
		{"T", "ANSI", QUERY_OPS_HISTORY_BY_OBJECT, "SELECT JobID, Runtime, OpClassID, OpObjectID, OpName, OpRuntime, Result, Message " +
           "FROM PTJobOpHistory WHERE Runtime >= ? AND Runtime <= ? AND OpClassID = ? AND OpObjectID =? ORDER BY Runtime DESC, OpRuntime DESC"},
		{"T", "ANSI", QUERY_OPS_HISTORY_BY_CLASS, "SELECT JobID, Runtime, OpClassID, OpObjectID, OpName, OpRuntime, Result, Message " + 
		    "FROM PTJobOpHistory WHERE Runtime >= ? AND Runtime <= ? AND OpClassID = ? ORDER BY Runtime DESC, OpRuntime DESC"},
		{"T", "ANSI", QUERY_OPS_HISTORY_BY_JOB, "SELECT JobID, Runtime, OpClassID, OpObjectID, OpName, OpRuntime, Result, Message " +
		    "FROM PTJobOpHistory WHERE JobID=? AND Runtime=? ORDER BY Runtime DESC, OpRuntime DESC"},
		{"F", "ANSI", DELETE_FROM_OPS_HISTORY, "DELETE FROM PTJobOpHistory WHERE Runtime <= ?"},
	    {"F", "ANSI", DELETE_FROM_JOB_HISTORY, "DELETE FROM PTJobHistory WHERE Runtime <= ?"},
        {"F", "ANSI", INSERT_JOB_HISTORY_RECORD, "INSERT INTO PTJobHistory(JobID, Runtime, Status, InstanceID, JobName, FinishTime, Message, ServerName) VALUES(?,?,?,?,?,NULL,NULL,?)"},
        {"F", "ANSI", UPDATE_JOB_HISTORY_RECORD, "UPDATE PTJobHistory SET FinishTime=?, Status=?, Message=? WHERE JobID=? AND Runtime=?"},
        {"F", "ANSI", UPDATE_JOB_HISTORY_RECORD_NOT_FINISHED, "UPDATE PTJobHistory SET FinishTime=NULL, Status=?, Message=? WHERE JobID=? AND Runtime=?"},
        {"F", "ANSI", UPDATE_JOB_HISTORY_RECORD_WITH_INSTANCE, "UPDATE PTJobHistory SET FinishTime=NULL, Status=?, Message=?, InstanceID=? WHERE JobID=? AND Runtime=?"},
        {"F", "ANSI", INSERT_JOB_OP_HISTORY, "INSERT INTO PTJobOpHistory(JobID, Runtime, OpClassID, OpObjectID, OpName, OpRuntime, Result, Message) VALUES(?,?,?,?,?,?,?,?)"},
        {"T", "ANSI", QUERY_MOST_RECENT_JOB_OPS_LOG, "SELECT jh.InstanceID FROM PTJobHistory jh, PTJobOpHistory joh WHERE jh.jobid=joh.jobid AND jh.runtime=joh.runtime AND " +
        		"joh.OpClassID=? AND joh.OpObjectID=? AND joh.OpRuntime IN (SELECT MAX(OpRuntime) FROM PTJobOpHistory WHERE OpClassID=? and OpObjectID=?)"},
		{"T", "ANSI", QUERY_JOB_ASSIGNMENTS_BY_SERVER, "SELECT jf.FolderID, af.Name, af.IsLocalized, UPPER(jf.ServerName), js.Status FROM "+
		   "PTAdminFolders af, PTJobFolders jf, PTJobServers js WHERE af.FolderID = jf.FolderID AND UPPER(jf.ServerName) = UPPER(js.ServerName) AND UPPER(js.ServerName) = ?"},
		{"T", "ANSI", QUERY_JOB_ASSIGNMENTS_BY_FOLDER, "SELECT af.FolderID, af.Name, af.IsLocalized, UPPER(jf.ServerName), js.Status FROM "+
		   "PTAdminFolders af, PTJobFolders jf, PTJobServers js WHERE af.FolderID = jf.FolderID AND UPPER(jf.ServerName) = UPPER(js.ServerName) AND jf.FolderID = ?"},
		{"T", "ANSI", QUERY_JOBS_BY_OPERATION, "SELECT DISTINCT a.ObjectID, a.Name, a.IsLocalized, a.FolderID, a.LastRuntime, a.NextRuntime " +
			"FROM PTJobs a, PTJobLists jl, PTObjectSecurity os, PTVGroupMembership gm WHERE gm.UserID=? " +
			"AND os.GroupID=gm.GroupID AND os.ClassID=256 AND   a.ObjectID=os.ObjectID " +
			"AND a.ObjectID=jl.JobID AND jl.OpClassID=?   AND jl.OpObjectID=?"},
		{"F", "ANSI", DELETE_ALL_JOB_FOLDER_BY_ID, "DELETE FROM PTJobFolders WHERE FolderID = ?"},
		{"F", "ANSI", DELETE_FROM_JOB_LOGS, "DELETE FROM PTJobLogs WHERE InstanceID < (SELECT MAX(InstanceID) FROM PTJobHistory WHERE Runtime <=?)"},
		{"T", "ANSI", QUERY_LOG_FOR_SEARCH, "SELECT SEQID FROM PTJOBLOGS WHERE INSTANCEID = ? AND UPPER(LOGLINE) LIKE UPPER(?) {ESCAPE N'~'}"},    
		{"T", "ANSI", QUERY_LOG_LINES, "SELECT SEQID, LogLine FROM PTJobLogs WHERE SeqID > ? AND SeqID <=? AND InstanceID=? ORDER BY SeqID ASC"},
		{"T", "ANSI", QUERY_LOG_FIND_TEXT, "SELECT SEQID, LOGLINE FROM PTJOBLOGS WHERE SeqID > ? AND SeqID <=? AND INSTANCEID = ? AND UPPER(LOGLINE) LIKE UPPER(?) {ESCAPE N'~'} ORDER BY SEQID ASC"},
		{"T", "ANSI", QUERY_LOG_COUNT_LINES, "SELECT COUNT(JobID) AS TALLY FROM PTJobLogs WHERE InstanceID=?"},
		{"T", "ANSI", QUERY_JOB_LIST, "SELECT ListIndex, OpObjectID, OpClassID FROM PTJobLists where JobID=? ORDER BY ListIndex ASC"},
		{"F", "ANSI", DELETE_JOB_LIST, "DELETE FROM PTJobLists WHERE JobID=?"},
		{"F", "ANSI", INCREMENT_JOB_LIST_INDEXES, "UPDATE PTJobLists SET ListIndex=ListIndex+1 WHERE JobID=? AND ListIndex >= ?"},
		{"F", "ANSI", INSERT_JOB_LIST_ENTRY, "INSERT INTO PTJobLists(JobID, OpClassID, OpObjectID, ListIndex) VALUES(?,?,?,?)"},
		{"F", "ANSI", DELETE_JOB_LIST_ENTRY, "DELETE FROM PTJobLists WHERE JobID=? AND ListIndex =?"},
		{"F", "ANSI", DELETE_JOB_LIST_ENTRY_BY_ID_AND_CLASS, "DELETE FROM PTJobLists WHERE OpObjectID =? AND OpClassID=?"},
		{"F", "ANSI", DECREMENT_JOB_LIST_INDEXES, "UPDATE PTJobLists SET ListIndex=ListIndex-1 WHERE JobID=? AND ListIndex >= ?"},
		{"F", "ANSI", COPY_JOB_LIST, "INSERT INTO PTJobLists(JobID,OpClassID,OpObjectID,ListIndex) " +
		        "(SELECT {0} AS JobID, OpClassID, OpObjectID, ListIndex FROM PTJobLists WHERE JobID=?)"},
		{"F", "ANSI", CLEAR_LAST_RUNTIME, "UPDATE PTJobs SET LastRunTime=NULL WHERE ObjectID=?"},
		{"T", "ANSI", GET_REFRESH_INFO, "SELECT RefreshDate, LastRefreshed, RefreshRateUnits, RefreshRateNum, MissingDeleteUnits, MissingDeleteNum, ExpirationDate, CheckLinkOnly FROM PTInternalCardInfo WHERE CardID = ?"},
		{"F", "ANSI", UPDATE_REFRESH_INFO, "UPDATE PTInternalCardInfo SET {0}RefreshRateUnits = ?, RefreshRateNum = ?, MissingDeleteUnits = ?, MissingDeleteNum = ? WHERE RefreshRateNum <> -1"},
		{"F", "ANSI", DIRTY_SEARCH_STATUS, "UPDATE PTSEARCHSTATUS SET STATUS = 1 WHERE OBJECTID=? AND CLASSID=?"},
		{"T", "ANSI", GET_CARD_OR_FOLDER_STATUS, "SELECT STATUS FROM {0} WHERE OBJECTID=?"},
		{"F", "ANSI", DIRTY_CARD_OR_FOLDER_STATUS, "UPDATE {0} SET STATUS = 1 WHERE OBJECTID=?"},
		{"T", "ANSI", GET_SEARCH_STATUS, "SELECT STATUS FROM PTSEARCHSTATUS WHERE OBJECTID=? AND CLASSID=?"},
		{"T", "ANSI", GET_SEARCH_STATUS_COUNT, "SELECT CLASSID, COUNT(*) N FROM PTSEARCHSTATUS WHERE STATUS=? GROUP BY CLASSID ORDER BY CLASSID"},
		{"T", "ANSI", GET_CARD_STATUS_COUNT, "SELECT COUNT(*) N FROM PTCARDSTATUS WHERE STATUS=?"},
		{"T", "ANSI", GET_FOLDER_STATUS_COUNT, "SELECT COUNT(*) N FROM PTFOLDERSTATUS WHERE STATUS=?"},
		{"T", "ANSI", GET_SETTINGS_AS_OBJECT, "SELECT {0} from PTSUACONFIG WHERE NAME = ?"},
		{"F", "ANSI", SET_SETTING, "UPDATE PTSUACONFIG SET {0} = ? WHERE NAME = ?"},
		{"F", "ANSI", UPGRADE_SELECT_SERVERCONFIG_VALUE, "SELECT VALUE FROM PTSERVERCONFIG WHERE NAME = ?"},
		{"F", "ANSI", UPGRADE_UPDATE_SERVERCONFIG_VALUE, "UPDATE PTSERVERCONFIG SET VALUE = ? WHERE SETTINGID = ?"},
	};

	/**
	 * Returns the same array object the helper was built from.
	 */
	public String[][] RegisterQueries() {
	    return dbQueries;
    }
}
