/*
 * Holds the SQL text for the migration tables and hands it out by query id. Each public constant
 * is the id of one row in the dbQueries table. The static GetQuery methods build a single shared
 * OpenQueryHelper from that table on first use and then look up SQL by id. The two-argument form
 * also passes the text through Global.ReplaceTokens to fill {n} tokens. Both getters are
 * synchronized on the class, so the null check and helper creation cannot run twice at once.
 */
package com.lansadex.server.impl.migration;

import com.lansadex.openkernel.util.IPkgSQL;
import com.lansadex.openkernel.util.OpenQueryHelper;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;

public class MigrationPkgSQL implements IPkgSQL {
	// utility class for working with the query table

	// Queries
	public static final String QUERY_MIGRATION_COMMENT = "QUERY_MIGRATION_COMMENT";
	public static final String QUERY_MIGRATION_STATUS = "QUERY_MIGRATION_STATUS";
	public static final String LOOKUP_MAPPING_IN_PROFILE = "LOOKUP_MAPPING_IN_PROFILE";
	public static final String RETRIEVE_OBJECT_UUID = "RETRIEVE_OBJECT_UUID";
	public static final String UUID_TO_OBJECT_ID = "UUID_TO_OBJECT_ID";
	public static final String SELECT_MIGRATION_STATUS_FOR_OBJECTS = "SELECT_MIGRATION_STATUS_FOR_OBJECTS";
	public static final String SELECT_MIGRATION_STATUS_AND_REQUESTOR_FOR_OBJECTS = "SELECT_MIGRATION_STATUS_AND_REQUESTOR_FOR_OBJECTS";

	/**
	 * Its SQL is a parenthesised subquery rather than a full statement, returning empty NAME and
	 * DESCRIPTION and 0 ISLOCALIZED for CLASSID 0 rows, so it can stand where a table name is
	 * expected.
	 */
	public static final String GLOBAL_OBJECTS_SIMULATION = "GLOBAL_OBJECTS_SIMULATION";
	public static final String QUERY_MIGRATION_HISTORY = "QUERY_MIGRATION_HISTORY";

	/**
	 * The _COUNT ids pair with the list queries and group the counted PTMIGRATION rows by CLASSID.
	 */
	public static final String QUERY_OBJECTS_BY_MIGRATION_STATUS = "QUERY_OBJECTS_BY_MIGRATION_STATUS";
	public static final String QUERY_OBJECTS_BY_MIGRATION_STATUS_COUNT = "QUERY_OBJECTS_BY_MIGRATION_STATUS_COUNT";
	public static final String QUERY_STATUS_FOR_MIGRATION_REQUESTOR = "QUERY_STATUS_FOR_MIGRATION_REQUESTOR";
	public static final String QUERY_STATUS_FOR_MIGRATION_REQUESTOR_COUNT = "QUERY_STATUS_FOR_MIGRATION_REQUESTOR_COUNT";

	// Executes
	public static final String STORE_MAPPING_IN_PROFILE = "STORE_MAPPING_IN_PROFILE";
	/**
	 * These ids name the INSERT, UPDATE and DELETE statements, marked "F" in the table.
	 */
	public static final String SET_MIGRATION_STATUS = "SET_MIGRATION_STATUS";
	public static final String SET_MIGRATION_STATUS_BY_UUID = "SET_MIGRATION_STATUS_BY_UUID";
	public static final String INSERT_OBJECT_UUID = "INSERT_OBJECT_UUID";
	public static final String UPDATE_OBJECT_UUID = "UPDATE_OBJECT_UUID";
	public static final String UPDATE_HISTORY = "UPDATE_HISTORY";
	public static final String DELETE_OBJECT_UUID = "DELETE_OBJECT_UUID";
	public static final String PURGE_MIGRATION_PROFILE = "PURGE_MIGRATION_PROFILE";
	public static final String SET_MIGRATION_STATUS_NO_COMMENT = "SET_MIGRATION_STATUS_NO_COMMENT";
	public static final String REQUEST_APPROVAL = "REQUEST_APPROVAL";

	/**
	 * Each row holds four strings: a flag, the dialect, the id and the SQL. "T" is on every SELECT
	 * row and "F" on every modifying one. {n} tokens must be filled through the two-argument
	 * GetQuery before execution. QUERY_OBJECTS_BY_MIGRATION_STATUS uses five: {0} a selected
	 * column, {1} the table, {2} extra FROM text, {3} the join column and {4} extra WHERE text.
	 * The {oj ...} part is JDBC outer join escape syntax.
	 */
	private static final String[][] dbQueries = new String[][]
			{
	{ "F", "ANSI", DELETE_OBJECT_UUID, "DELETE FROM PTMIGRATION WHERE CLASSID=? AND OBJECTID=?" },
	{ "T", "ANSI", GLOBAL_OBJECTS_SIMULATION, "(SELECT '' AS NAME, '' AS DESCRIPTION, OBJECTID, 0 AS ISLOCALIZED FROM PTMIGRATION WHERE CLASSID = 0)" },
	{ "F", "ANSI", INSERT_OBJECT_UUID, "INSERT INTO PTMIGRATION (UUID, CLASSID, OBJECTID) VALUES(?, ?, ?)" },
	{ "T", "ANSI", LOOKUP_MAPPING_IN_PROFILE, "SELECT MAPPEDUUID FROM PTMIGRATIONPROFILES WHERE SOURCEPORTALUUID=? AND SOURCEUUID=?" },
	{ "F", "ANSI", PURGE_MIGRATION_PROFILE, "DELETE FROM PTMIGRATIONPROFILES WHERE SOURCEPORTALUUID=?" },
	{ "T", "ANSI", QUERY_MIGRATION_COMMENT, "SELECT MIGRATIONCOMMENT FROM PTMIGRATION WHERE CLASSID=? AND OBJECTID=?" },
	{ "T", "ANSI", QUERY_MIGRATION_HISTORY, "SELECT a.NAME, a.DESCRIPTION, a.ISLOCALIZED, m.OBJECTID, m.CLASSID, m.UUID, m.MIGRATIONSTATUS, mh.MIGRATIONCOMMENT, mh.MIGRATIONDATE, mh.SOURCEPORTALUUID FROM {0} a, PTMIGRATION m, PTMIGRATIONHISTORY mh WHERE mh.CLASSID=m.CLASSID AND mh.OBJECTID=m.OBJECTID AND a.{1}=m.OBJECTID AND m.CLASSID=? AND m.OBJECTID=? ORDER BY mh.MIGRATIONDATE DESC" },
	{ "T", "ANSI", QUERY_MIGRATION_STATUS, "SELECT COALESCE(MIGRATIONSTATUS, 0) AS MIGRATIONSTATUS FROM PTMIGRATION WHERE CLASSID=? AND OBJECTID=?" },
	{ "T", "ANSI", QUERY_OBJECTS_BY_MIGRATION_STATUS, "SELECT a.NAME, a.DESCRIPTION, a.ISLOCALIZED, a.{0}, b.UUID, b.CLASSID, b.MIGRATIONSTATUSDATE, b.MIGRATIONCOMMENT, c.NAME FROM {1} a, {2} {oj PTMIGRATION b LEFT OUTER JOIN PTUSERS c ON b.MIGRATIONREQUESTOR = c.OBJECTID} WHERE a.{3} = b.OBJECTID AND b.CLASSID=? AND b.MIGRATIONSTATUS=? {4} ORDER BY a.NAME ASC" },
	{ "T", "ANSI", QUERY_OBJECTS_BY_MIGRATION_STATUS_COUNT, "SELECT b.CLASSID, COUNT( b.OBJECTID ) FROM PTMIGRATION b {0} WHERE b.MIGRATIONSTATUS = ? {1} GROUP BY b.CLASSID" },
	{ "T", "ANSI", QUERY_STATUS_FOR_MIGRATION_REQUESTOR,"SELECT a.NAME, a.DESCRIPTION, a.ISLOCALIZED, a.{0}, b.UUID, b.CLASSID, b.MIGRATIONSTATUSDATE, b.MIGRATIONCOMMENT, b.MIGRATIONSTATUS FROM {1} a, PTMIGRATION b WHERE a.{2} = b.OBJECTID AND b.CLASSID=? AND b.MIGRATIONREQUESTOR=?" },
	{ "T", "ANSI", QUERY_STATUS_FOR_MIGRATION_REQUESTOR_COUNT, "SELECT CLASSID, COUNT(OBJECTID) FROM PTMIGRATION WHERE MIGRATIONREQUESTOR=? GROUP BY CLASSID" },
	{ "F", "ANSI", REQUEST_APPROVAL, "UPDATE PTMIGRATION SET MIGRATIONREQUESTOR=?, MIGRATIONSTATUS=?, MIGRATIONSTATUSDATE=?, MIGRATIONCOMMENT=? WHERE CLASSID=? AND OBJECTID IN ({0})" },
	{ "T", "ANSI", RETRIEVE_OBJECT_UUID, "SELECT UUID FROM PTMIGRATION WHERE CLASSID=? AND OBJECTID=?" },
	{ "T", "ANSI", SELECT_MIGRATION_STATUS_FOR_OBJECTS, "SELECT COALESCE(MIGRATIONSTATUS, 0) AS MIGRATIONSTATUS FROM PTMIGRATION WHERE CLASSID=? AND OBJECTID IN ({0})" },
	{ "T", "ANSI", SELECT_MIGRATION_STATUS_AND_REQUESTOR_FOR_OBJECTS, "SELECT COALESCE(MIGRATIONREQUESTOR, 0) AS MIGRATIONREQUESTOR, COALESCE(MIGRATIONSTATUS, 0) AS MIGRATIONSTATUS FROM PTMIGRATION WHERE CLASSID=? AND OBJECTID IN ({0})" },
	{ "F", "ANSI", SET_MIGRATION_STATUS, "UPDATE PTMIGRATION SET MIGRATIONSTATUS=?, MIGRATIONSTATUSDATE=?, MIGRATIONCOMMENT=? WHERE CLASSID=? AND OBJECTID IN ({0})" },
	{ "F", "ANSI", SET_MIGRATION_STATUS_NO_COMMENT, "UPDATE PTMIGRATION SET MIGRATIONSTATUS=?, MIGRATIONSTATUSDATE=? WHERE CLASSID=? AND OBJECTID IN ({0})" },
	{ "F", "ANSI", STORE_MAPPING_IN_PROFILE, "INSERT INTO PTMIGRATIONPROFILES(SOURCEPORTALUUID, SOURCEUUID, MAPPEDUUID) VALUES(?, ?, ?)" },
	{ "F", "ANSI", UPDATE_HISTORY, "INSERT INTO PTMIGRATIONHISTORY(CLASSID, OBJECTID, SOURCEPORTALUUID, MIGRATIONCOMMENT, MIGRATIONDATE) VALUES (?, ?, ?, ?, ?)" },
	{ "F", "ANSI", UPDATE_OBJECT_UUID, "UPDATE PTMIGRATION SET UUID=? WHERE CLASSID=? AND OBJECTID=?" },
	{ "T", "ANSI", UUID_TO_OBJECT_ID, "SELECT CLASSID, OBJECTID FROM PTMIGRATION WHERE UUID=?" },
	{ "F", "ANSI", SET_MIGRATION_STATUS_BY_UUID, "UPDATE PTMIGRATION SET MIGRATIONSTATUS=?, MIGRATIONSTATUSDATE=? WHERE UUID IN ({0})" },

			};

	/**
	 * Created when the class loads, but its helper stays null until the first GetQuery call.
	 */
	private static MigrationPkgSQL instance = new MigrationPkgSQL();
	private OpenQueryHelper helper;

	
	/**
	 * Returns SQL with any {n} tokens left as written, so use it only for ids whose SQL has none.
	 */
	public static synchronized String GetQuery(String id) {
		if(instance.helper == null) {
			// The helper needs the database service from InternalSession, so the first call must
			// come after that service is available.
			instance.helper = new OpenQueryHelper(InternalSession.GetDatabaseService(), MigrationPkgSQL.dbQueries, "com.lansadex.server.impl.migration");
			// Init must run before the helper's GetQuery is used.
			instance.helper.Init();
		}
		return instance.helper.GetQuery(id);
	}
	
	/**
	 * Repeats the lazy setup of the other overload, so any change to how the helper is built must
	 * be made in both.
	 */
	public static synchronized String GetQuery(String id, Object[] formattingArgs) {
		if(instance.helper == null) {
			instance.helper = new OpenQueryHelper(InternalSession.GetDatabaseService(), MigrationPkgSQL.dbQueries, "com.lansadex.server.impl.migration");
			instance.helper.Init();
		}
		String sql = instance.helper.GetQuery(id);
		// The stored SQL and formattingArgs go to Global.ReplaceTokens. For SET_MIGRATION_STATUS
		// the single {0} token sits inside IN (...), so one argument is needed.
		return Global.ReplaceTokens(sql, formattingArgs);
	}
	
	/**
	 * Returns the static array itself, the same one the helper is built from, so changes by a
	 * caller would affect later helper setup.
	 */
	public String[][] RegisterQueries() {
		return dbQueries;
	}
}
