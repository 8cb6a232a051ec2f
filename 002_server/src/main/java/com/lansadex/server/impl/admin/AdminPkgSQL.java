/*
 * Keeps the server's administrative SQL in one static table of rows, each keyed by a string id,
 * and returns the text for an id when asked. Each public constant is one of those ids, and its
 * value is the same string as its name. The three static GetQuery overloads share one
 * OpenQueryHelper. That helper is built from the table and the current database service on the
 * first call and then kept for the life of the class. The third overload also passes the text and
 * caller arguments to Global.ReplaceTokens, while RegisterQueries hands the raw table to code that
 * works through IPkgSQL.
 */
package com.lansadex.server.impl.admin;

import com.lansadex.openkernel.util.IPkgSQL;
import com.lansadex.openkernel.util.OpenQueryHelper;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;

/**
 * Satisfies IPkgSQL through RegisterQueries alone. Lookups go through the static GetQuery methods,
 * which use the private singleton below, so an AdminPkgSQL built with the default constructor gets
 * a helper field that the statics never read.
 */
public class AdminPkgSQL implements IPkgSQL
{
	/**
	 * Every constant here is a lookup key compared with the third element of a dbQueries row, so
	 * changing a value without changing its row breaks the lookup. The ACLSYNCMAP ids work on
	 * PTACLSyncMap, which holds FromString/ToString pairs per MappingType, and on
	 * PTACLSyncUnmapped, which holds external domains per DataSourceID. This insert binds
	 * FromString, ToString and MappingType in that order.
	 */
	public static final String ACLSYNCMAP_ADD_DOMAIN_MAPPING = "ACLSYNCMAP_ADD_DOMAIN_MAPPING";
	/**
	 * Binds ExternalDomain then DataSourceID. The text has no duplicate check, so recording the
	 * same domain twice stores two rows; the DISTINCT in the unmapped queries hides that on read.
	 */
	public static final String ACLSYNCMAP_ADD_UNMAPPED = "ACLSYNCMAP_ADD_UNMAPPED";
	/**
	 * Deletes unmapped domains that now equal some auth source's PrefixString. It takes no binds
	 * and finds nothing more to delete on a second run.
	 */
	public static final String ACLSYNCMAP_CLEAN_UNMAPPED = "ACLSYNCMAP_CLEAN_UNMAPPED";
	/**
	 * Clears every mapping of the one bound MappingType and leaves the other types untouched.
	 */
	public static final String ACLSYNCMAP_CLEAR_MAPPINGS = "ACLSYNCMAP_CLEAR_MAPPINGS";
	/**
	 * All three columns must match, so binding a MappingType other than the stored one deletes
	 * nothing rather than failing.
	 */
	public static final String ACLSYNCMAP_DELETE_DOMAIN_MAPPING = "ACLSYNCMAP_DELETE_DOMAIN_MAPPING";
	/**
	 * Removes a domain for every data source at once, because the WHERE clause names
	 * ExternalDomain alone.
	 */
	public static final String ACLSYNCMAP_DELETE_FROM_UNMAPPED = "ACLSYNCMAP_DELETE_FROM_UNMAPPED";
	/**
	 * Sorted by MappingType and then FromString, so the rows of one type arrive together and in
	 * order.
	 */
	public static final String ACLSYNCMAP_QUERY = "ACLSYNCMAP_QUERY";
	/**
	 * Lists every user group, sorted by name in descending order, with no filter tied to ACL sync.
	 */
	public static final String ACLSYNCMAP_QUERY_ALL_GROUPS = "ACLSYNCMAP_QUERY_ALL_GROUPS";
	/**
	 * Returns domains that do not yet match a prefix. The IS NOT NULL filter inside the NOT IN
	 * subquery is needed: a single NULL PrefixString would make every NOT IN test unknown, and the
	 * query would then return no rows at all.
	 */
	public static final String ACLSYNCMAP_QUERY_ALL_UNMAPPED_ITEMS = "ACLSYNCMAP_QUERY_ALL_UNMAPPED_ITEMS";
	public static final String ACLSYNCMAP_QUERY_AUTHSOURCE_PREFIXES = "ACLSYNCMAP_QUERY_AUTHSOURCE_PREFIXES";
	/**
	 * Returns the distinct left-hand strings for one bound MappingType; the next id does the same
	 * for the right-hand strings.
	 */
	public static final String ACLSYNCMAP_QUERY_MAPPED_FROMSTRINGS = "ACLSYNCMAP_QUERY_MAPPED_FROMSTRINGS";
	public static final String ACLSYNCMAP_QUERY_MAPPED_TOSTRINGS = "ACLSYNCMAP_QUERY_MAPPED_TOSTRINGS";
	/**
	 * Despite the name, this binds MappingType then ToString and returns the FromString values
	 * mapped to that ToString.
	 */
	public static final String ACLSYNCMAP_QUERY_MAPPINGS_FOR_FROMSTRING = "ACLSYNCMAP_QUERY_MAPPINGS_FOR_FROMSTRING";
	/**
	 * Mirror of the previous id: binds MappingType then FromString and returns the matching
	 * ToString values.
	 */
	public static final String ACLSYNCMAP_QUERY_MAPPINGS_FOR_TOSTRING = "ACLSYNCMAP_QUERY_MAPPINGS_FOR_TOSTRING";
	/**
	 * Filters by DataSourceID only. Unlike ACLSYNCMAP_QUERY_ALL_UNMAPPED_ITEMS, it still returns
	 * domains that have since gained a matching auth-source prefix.
	 */
	public static final String ACLSYNCMAP_QUERY_UNMAPPED = "ACLSYNCMAP_QUERY_UNMAPPED";
	/**
	 * The ADMIN_FOLDER ids cover three tables: PTAdminFolders, the ACL in PTAdminFolderSecurity,
	 * and PTAdminFolderIDPaths, which stores each folder's FolderLevel with ten NameAtLevel and
	 * ten IDAtLevel columns. This one drops a folder's whole ACL. To replace an ACL, run it before
	 * the ADMIN_FOLDER_INSERT_ACL rows, or the old entries remain beside the new ones.
	 */
	public static final String ADMIN_FOLDER_DELETE_ACL = "ADMIN_FOLDER_DELETE_ACL";
	/**
	 * Removes the single path row of one folder; descendants keep their own path rows.
	 */
	public static final String ADMIN_FOLDER_DELETE_FOLDERID_PATHS = "ADMIN_FOLDER_DELETE_FOLDERID_PATHS";
	/**
	 * Removes a group's entries from every folder ACL at once, matching on GROUPID alone.
	 */
	public static final String ADMIN_FOLDER_DELETE_GROUP_ACL_ENTRIES = "ADMIN_FOLDER_DELETE_GROUP_ACL_ENTRIES";
	/**
	 * Deletes only the PTAdminFolders row. The path row and the ACL live in other tables and have
	 * their own delete ids above.
	 */
	public static final String ADMIN_FOLDER_DELETE_ROW = "ADMIN_FOLDER_DELETE_ROW";
	/**
	 * Binds FolderID, GroupID and AccessLevel. As ADMIN_FOLDER_SELECT_ACL shows, a user entry is
	 * stored with its user id negated in GroupID.
	 */
	public static final String ADMIN_FOLDER_INSERT_ACL = "ADMIN_FOLDER_INSERT_ACL";
	/**
	 * FolderID is bound and FolderLevel is spliced in as {1}. The optional lists {0} and {2} must
	 * each start with their own comma. Example: {1}=2, {0}=", NameAtLevel1, NameAtLevel2" and
	 * {2}=", ?, ?" give VALUES(?, 2 , ?, ?), with three binds in total.
	 */
	public static final String ADMIN_FOLDER_INSERT_FOLDERID_PATHS = "ADMIN_FOLDER_INSERT_FOLDERID_PATHS";
	/**
	 * FolderID is always the first bind. {0} must start with a comma before the extra column
	 * names, while {1} must not, because a fixed comma already comes before it. Example: {0}=",
	 * Name, ParentFolderID" with {1}="?, ?".
	 */
	public static final String ADMIN_FOLDER_INSERT_ROW = "ADMIN_FOLDER_INSERT_ROW";
	/**
	 * Joins group entries and user entries with UNION ALL. A user matches where the negated
	 * GroupID equals the user's ObjectID, so GroupID -7 returns user 7. {0} and {1} are spliced as
	 * the CLASSID constant of each branch. The folder id is bound twice, once per branch, and user
	 * rows always report ISLOCALIZED 0.
	 */
	public static final String ADMIN_FOLDER_SELECT_ACL = "ADMIN_FOLDER_SELECT_ACL";
	/**
	 * {0} names an IDAtLevel column. A returned row means the folder in the second bind has the
	 * first bind as its ancestor at that level. Example: {0}=IDAtLevel2 with binds 15 and 88
	 * returns 88 only if folder 88's path holds 15 at level 2; an empty result means it does not.
	 */
	public static final String ADMIN_FOLDER_SELECT_CHECK_DESCENDANT_FOLDER = "ADMIN_FOLDER_SELECT_CHECK_DESCENDANT_FOLDER";
	/**
	 * Both binds take the same folder id. The outer query counts PTAdminFolders rows whose own
	 * FolderID equals that id, when the id appears as some row's ParentFolderID or in
	 * PTAdminFolderObjects. So N comes out as 1 when the folder has any subfolder or object and 0
	 * otherwise, rather than the number of children.
	 */
	public static final String ADMIN_FOLDER_SELECT_COUNT_CHILDREN = "ADMIN_FOLDER_SELECT_COUNT_CHILDREN";
	public static final String ADMIN_FOLDER_SELECT_FOLDER_LEVEL = "ADMIN_FOLDER_SELECT_FOLDER_LEVEL";
	public static final String ADMIN_FOLDER_SELECT_FOLDER_TYPE = "ADMIN_FOLDER_SELECT_FOLDER_TYPE";
	/**
	 * Reads the full path row: ten names and ten ids, one pair per level. The table has no column
	 * beyond level ten, so any level number spliced into the path queries must lie between 1 and
	 * 10.
	 */
	public static final String ADMIN_FOLDER_SELECT_FOLDERID_PATH = "ADMIN_FOLDER_SELECT_FOLDERID_PATH";
	/**
	 * Binds folder id then user id, and {0}/{1} are column lists. The query has no DISTINCT, so a
	 * user who reaches the folder through two ACL entries gets two rows.
	 */
	public static final String ADMIN_FOLDER_SELECT_FOLDERID_PATHS = "ADMIN_FOLDER_SELECT_FOLDERID_PATHS";
	/**
	 * Binds folder, user, folder. The first branch is an aggregate without GROUP BY, so it always
	 * yields one row, which holds NULL when the user has no entry. The second branch adds a 0
	 * whenever the folder has any ACL row. Worked cases: the user's best entry is 5, giving {5,0}
	 * and a result of 5; the folder has entries but none for the user, giving {NULL,0} and 0; the
	 * folder has no entries at all, giving {NULL} and NULL.
	 */
	public static final String ADMIN_FOLDER_SELECT_MAX_ACCESS_LEVEL = "ADMIN_FOLDER_SELECT_MAX_ACCESS_LEVEL";
	/**
	 * Returns no row unless the folder has a path row, a PTMigration row whose ClassID equals the
	 * spliced {1}, and an ACL entry reaching the bound user. Otherwise it returns one row per such
	 * entry with that entry's AccessLevel.
	 */
	public static final String ADMIN_FOLDER_SELECT_ROW = "ADMIN_FOLDER_SELECT_ROW";
	/**
	 * Both the SET list and the WHERE condition are spliced, so the caller supplies any binds they
	 * contain.
	 */
	public static final String ADMIN_FOLDER_UPDATE_FOLDERID_PATHS = "ADMIN_FOLDER_UPDATE_FOLDERID_PATHS";
	public static final String ADMIN_FOLDER_UPDATE_MODIFIED_DATE = "ADMIN_FOLDER_UPDATE_MODIFIED_DATE";
	/**
	 * Binds ParentFolderID, Name and FolderID. PTAdminFolderIDPaths is not touched, so after a
	 * move the path rows still describe the old position until ADMIN_FOLDER_UPDATE_FOLDERID_PATHS
	 * rewrites them.
	 */
	public static final String ADMIN_FOLDER_UPDATE_PARENTID = "ADMIN_FOLDER_UPDATE_PARENTID";
	/**
	 * {0} is the SET list; FolderID is the final bind after any binds inside it.
	 */
	public static final String ADMIN_FOLDER_UPDATE_ROW = "ADMIN_FOLDER_UPDATE_ROW";
	/**
	 * Some ALTER_TABLE ids have an ORCL row and an MSSQL row. {3} follows {2} with no space, so it
	 * must carry its own punctuation. Example: {2}=NVARCHAR and {3}="(255)" give NVARCHAR(255).
	 */
	public static final String ALTER_TABLE_ADD_COL = "ALTER_TABLE_ADD_COL";
	/**
	 * SQL Server's ALTER COLUMN needs the type restated, so the MSSQL row uses {2}{3} while the
	 * ORCL row ignores them. Callers should pass the type either way, since one call serves both
	 * databases.
	 */
	public static final String ALTER_TABLE_SET_COL_NOT_NULL = "ALTER_TABLE_SET_COL_NOT_NULL";
	public static final String ALTER_TABLE_SET_COL_NULL = "ALTER_TABLE_SET_COL_NULL";
	/**
	 * As above, the type is restated on MSSQL. {4} is appended there after a space and has no
	 * counterpart in the ORCL text.
	 */
	public static final String ALTER_TABLE_ALTER_COL_TYPE = "ALTER_TABLE_ALTER_COL_TYPE";
	/**
	 * One ANSI row serves every database: {0} is the table and {1} the column.
	 */
	public static final String ALTER_TABLE_DROP_COL = "ALTER_TABLE_DROP_COL";
	/**
	 * {oj ...} is JDBC outer-join escape syntax, so audit messages whose user no longer exists
	 * still return, with NULL user columns. {0} is the select list. {1} and {2} are appended right
	 * after the class join and must bring their own keyword, such as AND or ORDER BY.
	 */
	public static final String AUDITING_QUERY_AUDIT = "AUDITING_QUERY_AUDIT";
	/**
	 * Same join, narrowed by two binds: ClassID, then ObjectID.
	 */
	public static final String AUDITING_QUERY_CHANGED_HISTORY = "AUDITING_QUERY_CHANGED_HISTORY";
	/**
	 * Deletes messages at or before the bound time. {0} is appended right after the bind, so it
	 * must be empty or begin with its own space and operator.
	 */
	public static final String AUDITING_DELETE_OLD_MESSAGES = "AUDITING_DELETE_OLD_MESSAGES";
	/**
	 * Binds user id, then activity id. A row comes back if any group of the user holds the
	 * activity. DISTINCT reduces several granting groups to a single row, so the result is empty
	 * or has one row.
	 */
	public static final String CHECK_FOR_RIGHT_WITH_ID = "CHECK_FOR_RIGHT_WITH_ID";
	/**
	 * Same check keyed by activity URI: it binds the user id then the URI and joins PTACTIVITIES
	 * to turn the URI into an id.
	 */
	public static final String CHECK_FOR_RIGHT_WITH_URI = "CHECK_FOR_RIGHT_WITH_URI";
	/**
	 * The COL_DATATYPE ids are type names for the {2} slot of the ALTER_TABLE rows, not
	 * statements. Each has an ORCL and an MSSQL spelling.
	 */
	public static final String COL_DATATYPE_STRING = "COL_DATATYPE_STRING";
	public static final String COL_DATATYPE_DATE = "COL_DATATYPE_DATE";
	public static final String COL_DATATYPE_BLOB = "COL_DATATYPE_BLOB";
	/**
	 * Fragment for building a join condition: the Oracle outer-join marker (+)= on ORCL, but a
	 * plain = on MSSQL, so the same condition is an inner join there.
	 */
	public static final String CONDITIONAL_RIGHT_OUTER_JOIN_STRING = "CONDITIONAL_RIGHT_OUTER_JOIN_STRING";
	/**
	 * Fragment naming the database's current date-time function, to splice into other text rather
	 * than run alone.
	 */
	public static final String DATE_NOW_STRING = "DATE_NOW_STRING";
	public static final String DELETE_ACTIVITY = "DELETE_ACTIVITY";
	/**
	 * Bound cutoff time; locks expiring exactly at the cutoff are removed too, because the test is
	 * <=.
	 */
	public static final String DELETE_EXPIRED_LOCKS = "DELETE_EXPIRED_LOCKS";
	/**
	 * Binds OBJECTID then CLASSID; releases one object's lock whoever holds it.
	 */
	public static final String DELETE_OBJECT_LOCK = "DELETE_OBJECT_LOCK";
	/**
	 * Marks the search status of a folder's objects with STATUS=1. It binds class, folder, class;
	 * the two class binds should carry the same value, or no row matches.
	 */
	public static final String DIRTY_OBJECTS_IN_FOLDER = "DIRTY_OBJECTS_IN_FOLDER";
	/**
	 * The ORCL row uses {1} alone, while the MSSQL form is table.index, so callers pass the table
	 * as {0} and the index as {1} even though Oracle ignores {0}.
	 */
	public static final String DROP_INDEX = "DROP_INDEX";
	/**
	 * Binds ACTIVITYID then GROUPID. The text has no existence check, so granting a right twice
	 * inserts a second row or fails on a key, depending on the table.
	 */
	public static final String GRANT_RIGHT_TO_GROUP = "GRANT_RIGHT_TO_GROUP";
	/**
	 * Column list {0} and value list {1} are both spliced and must have the same number of
	 * entries.
	 */
	public static final String INSERT_ACTIVITY = "INSERT_ACTIVITY";
	/**
	 * Binds ClassID, ObjectID and Status in that order.
	 */
	public static final String INSERT_SEARCHABLE_STATUS_ROW = "INSERT_SEARCHABLE_STATUS_ROW";
	/**
	 * Null-replacement function name for each database: NVL on ORCL and ISNULL on MSSQL.
	 */
	public static final String ISNULL_STRING = "ISNULL_STRING";
	/**
	 * {0} is the column list. {1} is the whole tail after the table name and may be empty or a
	 * WHERE clause.
	 */
	public static final String QUERY_ACTIVITIES = "QUERY_ACTIVITIES";
	/**
	 * Grouped by ClassID, so classes with no objects in the folder are absent rather than reported
	 * with 0.
	 */
	public static final String QUERY_OBJECTS_COUNT = "QUERY_OBJECTS_COUNT";
	/**
	 * Lists the folder's objects with no permission check, sorted by class then id.
	 */
	public static final String QUERY_OBJECTS_NONSECURE = "QUERY_OBJECTS_NONSECURE";
	/**
	 * Permission is checked on the folder, not the object, through the folder's ACL and the user's
	 * groups. There is no DISTINCT, so each object appears once per ACL entry through which the
	 * bound user reaches the folder.
	 */
	public static final String QUERY_OBJECTS_SECURE = "QUERY_OBJECTS_SECURE";
	/**
	 * Binds parent folder id then user id; {0} adds columns, and {1}/{2} are trailing clauses. The
	 * ORCL and MSSQL texts are identical. The DB2 text adds a lowercased DummyName column, so
	 * positional column reads see one more column on DB2.
	 */
	public static final String QUERY_SUBFOLDERS = "QUERY_SUBFOLDERS";
	/**
	 * Counts distinct visible subfolders, so a subfolder reached through several groups counts
	 * once.
	 */
	public static final String QUERY_SUBFOLDERS_COUNT = "QUERY_SUBFOLDERS_COUNT";
	/**
	 * Lists every descendant of the folder bound first (matched at IDAtLevel{3}) that the user
	 * bound second can reach. {4} is a parenthesised condition, such as a level range. Because of
	 * SELECT DISTINCT, ORDER BY may use only selected expressions, so {0}, {2} and {6} must name
	 * the same level: level 3 gives NameAtLevel3 and LOWER(afip.NameAtLevel3) in both places.
	 */
	public static final String QUERY_SUBFOLDERS_INCL_DEPTH = "QUERY_SUBFOLDERS_INCL_DEPTH";
	/**
	 * Removes every activity right of one group.
	 */
	public static final String REVOKE_ALL_RIGHTS_FROM_GROUP = "REVOKE_ALL_RIGHTS_FROM_GROUP";
	/**
	 * Removes one activity from every group; this is the step before DELETE_ACTIVITY when an
	 * activity is dropped completely.
	 */
	public static final String REVOKE_RIGHT_FROM_ALL_GROUPS = "REVOKE_RIGHT_FROM_ALL_GROUPS";
	/**
	 * Binds ACTIVITYID then GROUPID.
	 */
	public static final String REVOKE_RIGHT_FROM_GROUP = "REVOKE_RIGHT_FROM_GROUP";
	/**
	 * Legacy outer-join operator for each database: (+)= on ORCL and =* on MSSQL. Unlike the
	 * conditional form above, both produce outer joins.
	 */
	public static final String RIGHT_OUTER_JOIN_STRING = "RIGHT_OUTER_JOIN_STRING";
	public static final String SELECT_ACTIVITY_WITH_ID = "SELECT_ACTIVITY_WITH_ID";
	/**
	 * Fixed column list of the groups holding the bound activity; SELECT_GROUPS_WITH_RIGHT is the
	 * same with a caller-chosen list {0}.
	 */
	public static final String SELECT_ALL_GROUPS_WITH_RIGHT = "SELECT_ALL_GROUPS_WITH_RIGHT";
	public static final String SELECT_GROUPS_WITH_RIGHT = "SELECT_GROUPS_WITH_RIGHT";
	/**
	 * Distinct classes that currently hold any lock, in ascending order.
	 */
	public static final String SELECT_LOCKED_OBJECT_CLASSES = "SELECT_LOCKED_OBJECT_CLASSES";
	/**
	 * Has no join for a name: '{0}' puts a quoted literal in the name column and {1} adds a
	 * filter. It returns seven columns, while the WITH_NAME form returns eight with IsLocalized.
	 */
	public static final String SELECT_LOCKED_OBJECTS = "SELECT_LOCKED_OBJECTS";
	/**
	 * {0} is the object's table and {1} its id column. Example: {0}=PTUsers and {1}=ObjectID join
	 * each lock to that table's Name. Locks whose object row is gone drop out, since this is an
	 * inner join.
	 */
	public static final String SELECT_LOCKED_OBJECTS_WITH_NAME = "SELECT_LOCKED_OBJECTS_WITH_NAME";
	/**
	 * Counts locks per class; classes with no locks are absent.
	 */
	public static final String SELECT_LOCKED_OBJECTS_BY_TYPE = "SELECT_LOCKED_OBJECTS_BY_TYPE";
	public static final String SELECT_PARENT_FOLDERID = "SELECT_PARENT_FOLDERID";
	/**
	 * The three NAME_SUFFIX ids find sibling names that match a LIKE pattern, excluding the
	 * object's own id. MSSQL compares NAME as stored, while ORCL and DB2 compare LOWER(NAME), so
	 * the bound pattern must be lowercase there. '~' is the escape character: a literal name "50%"
	 * must be sent as "50~%". ORCL and MSSQL use the JDBC {ESCAPE} escape, DB2 a plain ESCAPE
	 * clause.
	 */
	public static final String SELECT_NAME_SUFFIX_FOR_ADMIN_FOLDER = "SELECT_NAME_SUFFIX_FOR_ADMIN_FOLDER";
	/**
	 * Same check for PTCards without a parent filter: the binds are object id and pattern only.
	 */
	public static final String SELECT_NAME_SUFFIX_FOR_CARD = "SELECT_NAME_SUFFIX_FOR_CARD";
	/**
	 * Same check for PTFolders: binds object id, pattern, parent id.
	 */
	public static final String SELECT_NAME_SUFFIX_FOR_FOLDER = "SELECT_NAME_SUFFIX_FOR_FOLDER";
	/**
	 * Binds the user id; {0} picks which activity columns come back for all rights the user holds
	 * through any group.
	 */
	public static final String SELECT_USER_ACTIVITY_RIGHTS = "SELECT_USER_ACTIVITY_RIGHTS";
	/**
	 * Separators for generated SQL scripts rather than executed SQL: a commit line (GO on MSSQL,
	 * the tools' batch separator) and the per-statement terminator.
	 */
	public static final String SQL_COMMIT_STMT = "SQL_COMMIT_STMT";
	public static final String SQL_COMMAND_TERMINATOR = "SQL_COMMAND_TERMINATOR";
	/**
	 * {0} is the SET list; OBJECTID is the final bind.
	 */
	public static final String UPDATE_ACTIVITY = "UPDATE_ACTIVITY";
	/**
	 * Marks a row with status 3 instead of deleting it; binds ClassID then ObjectID.
	 */
	public static final String UPDATE_DELETE_SEARCHABLE_STATUS_ROW = "UPDATE_DELETE_SEARCHABLE_STATUS_ROW";
	/**
	 * Renaming folder X at level k rewrites NameAtLevel k in every path row below X. Example:
	 * folder 40 at level 3 uses {0}={1}=3 with binds new name and 40. Both placeholders must hold
	 * the same level.
	 */
	public static final String UPDATE_FOLDER_PATHS = "UPDATE_FOLDER_PATHS";
	/**
	 * Sets status 1 on the search rows of all folders whose path holds the bound id at level {0}.
	 * {1} is spliced as the class those rows carry.
	 */
	public static final String UPDATE_FOLDER_SEARCH_STATUS_FROM_FOLDER = "UPDATE_FOLDER_SEARCH_STATUS_FROM_FOLDER";
	/**
	 * Same walk as the previous id, but it marks the objects filed in those folders instead of the
	 * folders themselves.
	 */
	public static final String UPDATE_OBJECT_SEARCH_STATUS_FROM_FOLDER = "UPDATE_OBJECT_SEARCH_STATUS_FROM_FOLDER";
	/**
	 * Makes folder {1} a level-2 path: NAMEATLEVEL1 comes from folder {0}'s name and NAMEATLEVEL2
	 * from folder {1}'s, each prefixed with a backslash literal. The text joins them with || on
	 * ORCL and DB2 and with + on MSSQL.
	 */
	public static final String UPDATE_PTFOLDERPATHS = "UPDATE_PTFOLDERPATHS";
	/**
	 * Binds Status, ClassID and ObjectID; the general form of the two fixed-status updates above.
	 */
	public static final String UPDATE_SEARCHABLE_STATUS_ROW = "UPDATE_SEARCHABLE_STATUS_ROW";
	/**
	 * The UPGRADE ids are schema and data migration steps. Most splice values directly, and {n}
	 * for LASTMODIFIED_T takes a date expression. This one deletes the rights of a comma-separated
	 * list of activity ids in {0}.
	 */
	public static final String UPGRADE_DELETE_ACTIVITYSECURITY = "UPGRADE_DELETE_ACTIVITYSECURITY";
	/**
	 * Grants activity {0} to every group whose type is in list {2}, skipping groups that already
	 * hold activity {3}. {0} and {3} must be the same id, or the skip test looks at the wrong
	 * activity and duplicates can appear.
	 */
	public static final String UPGRADE_INSERT_ACTIVITYSECURITY = "UPGRADE_INSERT_ACTIVITYSECURITY";
	public static final String UPGRADE_DROP_INDEX = "UPGRADE_DROP_INDEX";
	/**
	 * Binds a PTSERVERCONFIG name and reads its VALUE.
	 */
	public static final String UPGRADE_SELECT_SCHEMA_VERSION = "UPGRADE_SELECT_SCHEMA_VERSION";
	public static final String UPGRADE_SELECT_ADMIN_USER_INFO = "UPGRADE_SELECT_ADMIN_USER_INFO";
	/**
	 * Adds a self row (child = parent) for each group except ids 1 and 51. There is no existence
	 * check, so a second run adds the same pairs again.
	 */
	public static final String UPGRADE_ADD_GROUPS_IN_GROUPS = "UPGRADE_ADD_GROUPS_IN_GROUPS";
	/**
	 * Same for users, stored with negated ids: user 250 becomes the pair (-250, -250). Ids 1, 2
	 * and 3 are skipped.
	 */
	public static final String UPGRADE_ADD_USER_GROUPS_IN_GROUPS = "UPGRADE_ADD_USER_GROUPS_IN_GROUPS";
	/**
	 * Turns each membership row into a static link. The NOT EXISTS test means a rerun adds only
	 * pairs not yet linked.
	 */
	public static final String UPGRADE_SETUP_USERLINKS = "UPGRADE_SETUP_USERLINKS";
	/**
	 * The ASPGP_IGP ids bind two provider ids (this one binds the class first). The properties and
	 * security deletes find gadgets through PTGADGETS, so they must run before
	 * UPGRADE_ASPGP_IGP_DELETE_OBJ removes those gadget rows.
	 */
	public static final String UPGRADE_ASPGP_IGP_DELETE_OBJ_PROPS = "UPGRADE_ASPGP_IGP_DELETE_OBJ_PROPS";
	public static final String UPGRADE_ASPGP_IGP_DELETE_SECURITY = "UPGRADE_ASPGP_IGP_DELETE_SECURITY";
	public static final String UPGRADE_ASPGP_IGP_DELETE_OBJ = "UPGRADE_ASPGP_IGP_DELETE_OBJ";
	public static final String UPGRADE_ASPGP_IGP_DELETE_REG = "UPGRADE_ASPGP_IGP_DELETE_REG";
	/**
	 * These five deletes take gadget ids 101 and 102 out of the security, community, my-page and
	 * preference tables; they take no binds.
	 */
	public static final String UPGRADE_ASPGP_DELETE_EXCEL_SECURITY = "UPGRADE_ASPGP_DELETE_EXCEL_SECURITY";
	public static final String UPGRADE_ASPGP_DELETE_EXCEL_COMM = "UPGRADE_ASPGP_DELETE_EXCEL_COMM";
	public static final String UPGRADE_ASPGP_DELETE_EXCEL_COMMPREFS = "UPGRADE_ASPGP_DELETE_EXCEL_COMMPREFS";
	public static final String UPGRADE_ASPGP_DELETE_EXCEL_MYPAGE = "UPGRADE_ASPGP_DELETE_EXCEL_MYPAGE";
	public static final String UPGRADE_ASPGP_DELETE_EXCEL_MYPAGE_PREFS = "UPGRADE_ASPGP_DELETE_EXCEL_MYPAGE_PREFS";
	/**
	 * Copies every gadget into PTWEBSERVICES under the same OBJECTID, with FOLDERID -1 and
	 * CARDSUBMITTYPE 0. UPGRADE_SET_WS_FOLDERID later fills in real folders from PTGADGETS, so
	 * that step needs PTGADGETS.FOLDERID still present.
	 */
	public static final String UPGRADE_MOVE_GADGETS_TO_WEB_SERVICES = "UPGRADE_MOVE_GADGETS_TO_WEB_SERVICES";
	/**
	 * Duplicates property rows under a new class: the first bind is the new class, the second the
	 * old. The old rows stay in place.
	 */
	public static final String UPGRADE_MOVE_GADGETS_TO_WEB_SERVICES_OBJECTPROPS = "UPGRADE_MOVE_GADGETS_TO_WEB_SERVICES_OBJECTPROPS";
	public static final String UPGRADE_POP_HOMEMYPAGE_TOPICPOS_TO_ZERO = "UPGRADE_POP_HOMEMYPAGE_TOPICPOS_TO_ZERO";
	public static final String UPGRADE_DROP_PTGADGETS_COL = "UPGRADE_DROP_PTGADGETS_COL";
	/**
	 * Sets WEBSERVICEID to the gadget's own id, matching the ids the web-service copy kept.
	 */
	public static final String UPGRADE_GADGETS_UPDATE_WSID = "UPGRADE_GADGETS_UPDATE_WSID";
	/**
	 * Copies gadget security into PTOBJECTSECURITY under class 47; {0} is the timestamp.
	 */
	public static final String UPGRADE_COPY_GADGETSEC_TO_WS = "UPGRADE_COPY_GADGETSEC_TO_WS";
	/**
	 * Moves the counter for the bound class to one past the highest web-service id, e.g. max 340
	 * gives 341.
	 */
	public static final String UPGRADE_UPDATE_OBJECTCTRS_WS = "UPGRADE_UPDATE_OBJECTCTRS_WS";
	/**
	 * {0} is spliced as the object id; a count of 0 tells the caller that
	 * UPGRADE_INSERT_USERINTERFACE can add it.
	 */
	public static final String UPGRADE_COUNT_USERINTERFACES = "UPGRADE_COUNT_USERINTERFACES";
	/**
	 * {0} is the object id, {1}/{2} the created and modified values. The binds are NAME,
	 * DESCRIPTION, LANG and UNIQUEID. FOLDERID is -1, and owner and last editor are user 1.
	 */
	public static final String UPGRADE_INSERT_USERINTERFACE = "UPGRADE_INSERT_USERINTERFACE";
	public static final String UPGRADE_INSERT_OBJECTSEC = "UPGRADE_INSERT_OBJECTSEC";
	/**
	 * Binds OBJECTID, CLASSID and UUID; {0} is the timestamp.
	 */
	public static final String UPGRADE_INSERT_MIGRATION = "UPGRADE_INSERT_MIGRATION";
	public static final String UPGRADE_UPDATE_OBJECTCTRS_UI = "UPGRADE_UPDATE_OBJECTCTRS_UI";
	/**
	 * {0} is the id column, {1} the table, {2} the class and {3} an optional trailing clause. Rows
	 * of {1} with no PTMIGRATION row for class {2} are returned. Example: {0}=OBJECTID and
	 * {1}=PTUSERS lists users still lacking a migration row.
	 */
	public static final String UPGRADE_SELECT_ITEMS_NEED_UUID = "UPGRADE_SELECT_ITEMS_NEED_UUID";
	/**
	 * Sets the class {2} counter to MAX({0})+1 over table {1}. The EXISTS test on {3} leaves the
	 * counter alone when that table is empty, since MAX over no rows is NULL. {1} and {3} normally
	 * name the same table.
	 */
	public static final String UPGRADE_UPDATE_OBJECTCTRS_GENERIC = "UPGRADE_UPDATE_OBJECTCTRS_GENERIC";
	/**
	 * Raises any counter below 200 to 200: a counter at 150 becomes 200, while one at 350 is left
	 * as it is.
	 */
	public static final String UPGRADE_UPDATE_OBJECTCTRS_ENFORCE_MIN = "UPGRADE_UPDATE_OBJECTCTRS_ENFORCE_MIN";
	/**
	 * First step of turning categories into folders: list the distinct non-null categories of
	 * table {0}.
	 */
	public static final String UPGRADE_SELECT_DISTINCT_CATS = "UPGRADE_SELECT_DISTINCT_CATS";
	/**
	 * Rows with no category go to folder {1}; a NULL category is never equal to a bound value, so
	 * UPGRADE_UPDATE_FOLDERID_FOR_CAT cannot reach them.
	 */
	public static final String UPGRADE_UPDATE_FOLDER_NULL_CAT = "UPGRADE_UPDATE_FOLDER_NULL_CAT";
	/**
	 * Files each row of table {2} in PTADMINFOLDEROBJECTS with class {0} and timestamp {1}, using
	 * the row's own FOLDERID. It therefore belongs after the folder ids are set.
	 */
	public static final String UPGRADE_COPY_INFO_TO_ADMINFOLDEROBJECTS = "UPGRADE_COPY_INFO_TO_ADMINFOLDEROBJECTS";
	/**
	 * Clears admin-folder filing for the comma-separated class list in {0}.
	 */
	public static final String UPGRADE_DELETE_ADMINFOLDEROBJECTS = "UPGRADE_DELETE_ADMINFOLDEROBJECTS";
	/**
	 * Moves rows of table {0} with the bound category to folder {1}; it is run once per category
	 * from UPGRADE_SELECT_DISTINCT_CATS.
	 */
	public static final String UPGRADE_UPDATE_FOLDERID_FOR_CAT = "UPGRADE_UPDATE_FOLDERID_FOR_CAT";
	/**
	 * Binds the new class, the old class and a gadget type; only gadgets of that type are
	 * reclassed.
	 */
	public static final String UPGRADE_UPDATE_FOLDER_CLASSID_FOR_GADGET_TEMPLATES = "UPGRADE_UPDATE_FOLDER_CLASSID_FOR_GADGET_TEMPLATES";
	/**
	 * Registers job folders where the job's category equals a category row. NULL never equals NULL
	 * in SQL, so null-category jobs need the separate _NULL id, which pairs them with the
	 * null-category rows.
	 */
	public static final String UPGRADE_REREGISTER_JOB_FOLDERS_NOTNULL = "UPGRADE_REREGISTER_JOB_FOLDERS_NOTNULL";
	public static final String UPGRADE_REREGISTER_JOB_FOLDERS_NULL = "UPGRADE_REREGISTER_JOB_FOLDERS_NULL";
	/**
	 * Drops CATEGORY from table {0}. Every category statement above reads that column, so this
	 * step comes last.
	 */
	public static final String UPGRADE_DROP_CAT_COL = "UPGRADE_DROP_CAT_COL";
	/**
	 * Only web services with a gadget of the same id are updated; the others keep the -1 folder
	 * set during the copy.
	 */
	public static final String UPGRADE_SET_WS_FOLDERID = "UPGRADE_SET_WS_FOLDERID";
	/**
	 * Removes the filing rows of one bound class. UPGRADE_FIXUP_ADMINFOLDERS_FOR_WS then adds one
	 * row per web service under class {0}, stamped {1}.
	 */
	public static final String UPGRADE_DELETE_FROM_ADMINFOLDERS = "UPGRADE_DELETE_FROM_ADMINFOLDERS";
	public static final String UPGRADE_FIXUP_ADMINFOLDERS_FOR_WS = "UPGRADE_FIXUP_ADMINFOLDERS_FOR_WS";
	/**
	 * The four CLEAN ids remove preference and page rows whose user or page no longer exists.
	 * UPGRADE_CLEAN_MYPAGESGADGETS checks PTMYPAGES, so run after UPGRADE_CLEAN_MYPAGES it also
	 * removes gadgets of the pages that step deleted.
	 */
	public static final String UPGRADE_CLEAN_MYPAGESPREFS = "UPGRADE_CLEAN_MYPAGESPREFS";
	public static final String UPGRADE_CLEAN_MYCOMMPREFS = "UPGRADE_CLEAN_MYCOMMPREFS";
	public static final String UPGRADE_CLEAN_MYPAGES = "UPGRADE_CLEAN_MYPAGES";
	public static final String UPGRADE_CLEAN_MYPAGESGADGETS = "UPGRADE_CLEAN_MYPAGESGADGETS";
	public static final String UPGRADE_DELETE_CLASS_FROM_OBJECTPROPERTIES = "UPGRADE_DELETE_CLASS_FROM_OBJECTPROPERTIES";
	public static final String UPGRADE_DELETE_CLASS_FROM_OBJECTSECURITY = "UPGRADE_DELETE_CLASS_FROM_OBJECTSECURITY";
	/**
	 * TRUNCATE empties PTTAXONOMISTS completely and takes no WHERE clause.
	 */
	public static final String UPGRADE_DELETE_TAX = "UPGRADE_DELETE_TAX";
	/**
	 * Binds folder id then user id.
	 */
	public static final String UPGRADE_UPDATE_PTUSER_FOLDER = "UPGRADE_UPDATE_PTUSER_FOLDER";
	/**
	 * Binds folder id, object id and class id in that order.
	 */
	public static final String UPGRADE_UPDATE_FOLDEROBJS_FOR_USERS = "UPGRADE_UPDATE_FOLDEROBJS_FOR_USERS";
	/**
	 * These ids drop rows pointing at gadgets that no longer exist. The three preference variants
	 * keep rows with GADGETID 0 even though no gadget matches them.
	 */
	public static final String UPGRADE_CLEAN_COMMGADGETS = "UPGRADE_CLEAN_COMMGADGETS";
	public static final String UPGRADE_CLEAN_COMMPREFS = "UPGRADE_CLEAN_COMMPREFS";
	public static final String UPGRADE_CLEAN_MYCOMMPREFS_GADGETS = "UPGRADE_CLEAN_MYCOMMPREFS_GADGETS";
	public static final String UPGRADE_CLEAN_MYPAGESGADGETS_GADGETS = "UPGRADE_CLEAN_MYPAGESGADGETS_GADGETS";
	public static final String UPGRADE_CLEAN_MYPAGESPREFS_GADGETS = "UPGRADE_CLEAN_MYPAGESPREFS_GADGETS";
	/**
	 * Binds a gadget id. Rows come sorted by user, name and page number, so a caller can walk each
	 * user's values for one name together.
	 */
	public static final String UPGRADE_SELECT_SEARCH_PREFS = "UPGRADE_SELECT_SEARCH_PREFS";
	/**
	 * Binds gadget, user and preference name, removing every page number of that name at once.
	 */
	public static final String UPGRADE_DELETE_SEARCH_PREFS = "UPGRADE_DELETE_SEARCH_PREFS";
	/**
	 * Binds user, gadget, name, value type, value and page number; {0} is the timestamp.
	 */
	public static final String UPGRADE_ADD_SEARCH_PREFS = "UPGRADE_ADD_SEARCH_PREFS";
	/**
	 * Binds the first four columns only; PREFVALUE is NULL and PAGENUMBER 0.
	 */
	public static final String UPGRADE_ADD_NULL_SEARCH_PREFS = "UPGRADE_ADD_NULL_SEARCH_PREFS";
	/**
	 * Returns the count under the alias CT for one bound data-source id.
	 */
	public static final String UPGRADE_COUNT_COLLAB_DS = "UPGRADE_COUNT_COLLAB_DS";
	/**
	 * {0} is spliced as a GADGETSERVERID; the next id drops that filter and covers all servers.
	 */
	public static final String UPGRADE_FIND_GADGET_BY_REMOTESERVER = "UPGRADE_FIND_GADGET_BY_REMOTESERVER";
	public static final String UPGRADE_FIND_GADGET_ALL_REMOTESERVERS = "UPGRADE_FIND_GADGET_ALL_REMOTESERVERS";
	/**
	 * A new class gets a counter starting at 200 and a description row. Binds: class, then class
	 * and description; {0} is the timestamp.
	 */
	public static final String UPGRADE_ADD_NEW_CLASSES_OBJCTRS = "UPGRADE_ADD_NEW_CLASSES_OBJCTRS";
	public static final String UPGRADE_ADD_NEW_CLASSES_CLASSDESC = "UPGRADE_ADD_NEW_CLASSES_CLASSDESC";
	public static final String UPGRADE_DELETE_OBJCTRS_BY_CLASSID = "UPGRADE_DELETE_OBJCTRS_BY_CLASSID";
	public static final String UPGRADE_DELETE_CLASSDESC_BY_CLASSID = "UPGRADE_DELETE_CLASSDESC_BY_CLASSID";
	/**
	 * Fixed-class cleanups: class 47 here and in the next id, class 44 with the invitation ids.
	 * UPGRADE_DELETE_INVITES empties PTINVITATIONS completely.
	 */
	public static final String UPGRADE_DELETE_SITES_OBJECTSECURITY = "UPGRADE_DELETE_SITES_OBJECTSECURITY";
	public static final String UPGRADE_DELETE_SITES_OBJECTPROPERTIES = "UPGRADE_DELETE_SITES_OBJECTPROPERTIES";
	public static final String UPGRADE_DELETE_INVITES = "UPGRADE_DELETE_INVITES";
	public static final String UPGRADE_DELETE_INVITES_OBJECTSECURITY = "UPGRADE_DELETE_INVITES_OBJECTSECURITY";
	public static final String UPGRADE_DELETE_INVITES_OBJECTPROPERTIES = "UPGRADE_DELETE_INVITES_OBJECTPROPERTIES";
	public static final String UPGRADE_DELETE_INVITES_OBJECTLOCKS = "UPGRADE_DELETE_INVITES_OBJECTLOCKS";
	/**
	 * {0} is the table; binds the new name first, then the old name.
	 */
	public static final String UPGRADE_MOVE_SEED_ITEM_NAME = "UPGRADE_MOVE_SEED_ITEM_NAME";
	/**
	 * These three ids replace NULL page numbers with 0 so the column can later be made NOT NULL.
	 */
	public static final String UPGRADE_UPDATE_MYPAGESPREFS_PAGENUM_NOTNULL = "UPGRADE_UPDATE_MYPAGESPREFS_PAGENUM_NOTNULL";
	public static final String UPGRADE_UPDATE_COMMPREFS_PAGENUM_NOTNULL = "UPGRADE_UPDATE_COMMPREFS_PAGENUM_NOTNULL";
	public static final String UPGRADE_UPDATE_MYCOMMPREFS_PAGENUM_NOTNULL = "UPGRADE_UPDATE_MYCOMMPREFS_PAGENUM_NOTNULL";
	/**
	 * Builds the statement over several lines with tabs, which suits script output. {1} is the
	 * column list and {2} the value list, with equal counts.
	 */
	public static final String UPGRADE_SEED_INSERT = "UPGRADE_SEED_INSERT";
	/**
	 * {1} is the SET list and {2} the whole WHERE condition; without a condition every row would
	 * change.
	 */
	public static final String UPGRADE_SEED_UPDATE = "UPGRADE_SEED_UPDATE";
	/**
	 * Sets column {1} to {2} on every row of {0}; there is no WHERE clause.
	 */
	public static final String UPGRADE_SET_VAL_FOR_COL = "UPGRADE_SET_VAL_FOR_COL";
	/**
	 * Binds a setting name; {0} is its new SETTINGID.
	 */
	public static final String UPGRADE_SET_SERVERCONFIG_SETTINGID = "UPGRADE_SET_SERVERCONFIG_SETTINGID";
	/**
	 * Any row still holding SETTINGID -1 when this runs is deleted, so the SETTINGID updates must
	 * come first.
	 */
	public static final String UPGRADE_DELETE_DEFUNCT_SERVERCONFIG = "UPGRADE_DELETE_DEFUNCT_SERVERCONFIG";
	/**
	 * Turns a VALUE of a single space into NULL for the two setting ids spliced as {0} and {1}.
	 */
	public static final String UPGRADE_SERVERCONFIG_FAILOVER = "UPGRADE_SERVERCONFIG_FAILOVER";
	/**
	 * In table {0}, changes access level {2} to {1}.
	 */
	public static final String UPGRADE_PROMOTE_SECURITY = "UPGRADE_PROMOTE_SECURITY";
	/**
	 * Copies NAME into LOGINNAME for users with ids below 200.
	 */
	public static final String UPGRADE_CORRECT_LOGIN_NAME = "UPGRADE_CORRECT_LOGIN_NAME";
	/**
	 * Copies NAME into MAPPINGAUTHNAME for groups whose AUTHSOURCEID is 0.
	 */
	public static final String UPGRADE_CORRECT_LOGIN_GROUP_MAPPINGAUTHNAME = "UPGRADE_CORRECT_LOGIN_GROUP_MAPPINGAUTHNAME";
	/**
	 * Deletes job list entries whose operation class is in the fixed list.
	 */
	public static final String UPGRADE_CLEAN_DEFUNCT_JOB_OPS = "UPGRADE_CLEAN_DEFUNCT_JOB_OPS";
	/**
	 * {2} names the key constraint: {2}=PTFOO gives PK_PTFOO. {1} is the column definitions and
	 * {3} the key columns.
	 */
	public static final String UPGRADE_CREATE_TABLE_PRIM_KEY = "UPGRADE_CREATE_TABLE_PRIM_KEY";
	public static final String UPGRADE_CREATE_TABLE = "UPGRADE_CREATE_TABLE";
	/**
	 * {0} follows CREATE with no space, so it must be empty or start with one, e.g. " UNIQUE".
	 */
	public static final String UPGRADE_CREATE_INDEX = "UPGRADE_CREATE_INDEX";
	public static final String UPGRADE_DROP_VIEW = "UPGRADE_DROP_VIEW";
	public static final String UPGRADE_CREATE_VIEW = "UPGRADE_CREATE_VIEW";
	public static final String UPGRADE_ALTER_TABLE_DROP_CONSTRAINT = "UPGRADE_ALTER_TABLE_DROP_CONSTRAINT";
	/**
	 * Adds a named primary key on columns {2}.
	 */
	public static final String UPGRADE_ALTER_TABLE_ADD_CONSTRAINT = "UPGRADE_ALTER_TABLE_ADD_CONSTRAINT";
	public static final String UPGRADE_ALTER_TABLE_DROP_COLUMN = "UPGRADE_ALTER_TABLE_DROP_COLUMN";
	public static final String UPGRADE_DROP_TABLE = "UPGRADE_DROP_TABLE";
	/**
	 * Binds new name then old name; only rows with GADGETID 0 are renamed.
	 */
	public static final String UPGRADE_RENAME_TIMEZONE_PREF = "UPGRADE_RENAME_TIMEZONE_PREF";
	/**
	 * First of two steps: rows at the second bind's level get the first bind's level negated.
	 * Example: binds 50 and 45 turn 45 into -50. The negative sign keeps those rows from matching
	 * a later mapping before UPGRADE_UPDATE_ACCESS_LEVEL_REVERSE_SIGN runs.
	 */
	public static final String UPGRADE_UPDATE_ACCESS_LEVEL_45_TO_50 = "UPGRADE_UPDATE_ACCESS_LEVEL_45_TO_50";
	/**
	 * Second step: every negative level in table {0} becomes positive, so -50 ends as 50. It flips
	 * any negative level in the table, not just those the first step set.
	 */
	public static final String UPGRADE_UPDATE_ACCESS_LEVEL_REVERSE_SIGN = "UPGRADE_UPDATE_ACCESS_LEVEL_REVERSE_SIGN";
	/**
	 * Gives group 1 every activity it lacks; the NOT EXISTS test means a rerun adds nothing
	 * already present.
	 */
	public static final String UPGRADE_GRANT_ALL_ACTIVITES_TO_ADMIN = "UPGRADE_GRANT_ALL_ACTIVITES_TO_ADMIN";
	/**
	 * The POP_PAGEMAPID ids assign new page ids in PTPAGEIDMAP. Positive community page ids are
	 * kept unchanged with INCOMMUNITY 1. The other three steps offset from the map's current
	 * maximum, so they must run one after another, and this one first.
	 */
	public static final String UPGRADE_POP_PAGEMAPID_PTCOMMPAGES_POSITIVE = "UPGRADE_POP_PAGEMAPID_PTCOMMPAGES_POSITIVE";
	/**
	 * New id is MAXN minus the old id. {0} is a null-replacing function, such as the ISNULL_STRING
	 * text, so an empty map counts as 200. Example: max 350 and PAGEID -5 give 355; with an empty
	 * map, 205. The single statement sees one MAXN, and distinct old ids give distinct new ids.
	 * PAGEID -2 is skipped.
	 */
	public static final String UPGRADE_POP_PAGEMAPID_PTCOMMPAGES_NEGATIVE = "UPGRADE_POP_PAGEMAPID_PTCOMMPAGES_NEGATIVE";
	/**
	 * Same offsetting for my-pages with INCOMMUNITY 0. Ids -1, -2 and -3 are skipped and get no
	 * map row from this statement.
	 */
	public static final String UPGRADE_POP_PAGEMAPID_PTMYPAGES_NEGATIVE = "UPGRADE_POP_PAGEMAPID_PTMYPAGES_NEGATIVE";
	/**
	 * Positive my-page ids go above the current maximum: max 355 and PAGEID 4 give 359.
	 */
	public static final String UPGRADE_POP_PAGEMAPID_PTMYPAGES_POSITIVE = "UPGRADE_POP_PAGEMAPID_PTMYPAGES_POSITIVE";
	/**
	 * Binds the new id, the old id and the INCOMMUNITY flag explicitly.
	 */
	public static final String UPGRADE_POP_PAGEMAPID_HARDCODED = "UPGRADE_POP_PAGEMAPID_HARDCODED";
	/**
	 * Copies community pages whose name occurs once in their community. {0} is used for both
	 * CREATED and LASTMODIFIED. MSSQL groups names as stored, while ORCL groups LOWER(NAME), so
	 * "Home" and "home" count as duplicates there and are left for UPGRADE_COMM_PAGES_DUP_NAMES.
	 * It needs the map rows first.
	 */
	public static final String UPGRADE_POP_PTPAGES_FROM_PTCOMMPAGES = "UPGRADE_POP_PTPAGES_FROM_PTCOMMPAGES";
	/**
	 * Same for my-pages: the folder is the negated user id and TOPICPOS is the new page id.
	 * Language is fixed to 'en', and the user is both owner and last editor.
	 */
	public static final String UPGRADE_POP_PTPAGES_FROM_PTMYPAGES = "UPGRADE_POP_PTPAGES_FROM_PTMYPAGES";
	/**
	 * Moves gadgets onto the new page ids through the map; the next id does the same for my-page
	 * gadgets with INCOMMUNITY 0.
	 */
	public static final String UPGRADE_POP_PTPAGEGADGETS_FROM_PTCOMMGADGETS = "UPGRADE_POP_PTPAGEGADGETS_FROM_PTCOMMGADGETS";
	public static final String UPGRADE_POP_PTPAGEGADGETS_FROM_PTMYPAGESGADGETS = "UPGRADE_POP_PTPAGEGADGETS_FROM_PTMYPAGESGADGETS";
	/**
	 * Community preferences move to PTPREFS with USERID 0, class 512 and the community id as
	 * PREFOBJECTID. Per-user community preferences keep their user, and my-page preferences get
	 * class 0 and object 0.
	 */
	public static final String UPGRADE_MIGRATE_PREFS_PTCOMMPREFS = "UPGRADE_MIGRATE_PREFS_PTCOMMPREFS";
	public static final String UPGRADE_MIGRATE_PREFS_PTMYCOMMPREFS = "UPGRADE_MIGRATE_PREFS_PTMYCOMMPREFS";
	public static final String UPGRADE_MIGRATE_PREFS_PTMYPAGESPREFS = "UPGRADE_MIGRATE_PREFS_PTMYPAGESPREFS";
	/**
	 * Copies ISLOCALIZED and LANG into the DP columns of every page template.
	 */
	public static final String UPGRADE_FIXUP_PAGE_TEMPLATES = "UPGRADE_FIXUP_PAGE_TEMPLATES";
	public static final String UPGRADE_SET_GUEST_USER_TYPE = "UPGRADE_SET_GUEST_USER_TYPE";
	public static final String UPGRADE_SET_GUEST_USER_REINDEX = "UPGRADE_SET_GUEST_USER_REINDEX";
	/**
	 * Binds new name, object id and old name; a gadget is renamed only if it still has the old
	 * name.
	 */
	public static final String UPGRADE_RENAME_PORTLET_TEMPLATES = "UPGRADE_RENAME_PORTLET_TEMPLATES";
	/**
	 * Returns the community pages the unique-name insert skipped: names shared within a community
	 * and not yet in PTPAGES. Its 13 columns follow the insert's order, minus CREATED and
	 * LASTMODIFIED. Rows are sorted by folder and name so a caller can rename duplicates in turn.
	 */
	public static final String UPGRADE_COMM_PAGES_DUP_NAMES = "UPGRADE_COMM_PAGES_DUP_NAMES";
	/**
	 * Pairs each site-map link pointing at an old negative community page with its new page id.
	 */
	public static final String UPGRADE_COMM_PAGES_SITEMAPLINKS = "UPGRADE_COMM_PAGES_SITEMAPLINKS";
	/**
	 * Binds the new LINKPAGEID then the link's OBJECTID.
	 */
	public static final String UPGRADE_COMM_PAGES_UPDATE_SITEMAPLINK = "UPGRADE_COMM_PAGES_UPDATE_SITEMAPLINK";
	/**
	 * Inserts one page with all 15 columns bound in order. The 13 columns of a DUP_NAMES row plus
	 * the two dates fill them.
	 */
	public static final String UPGRADE_PAGES_INSERT_INTO_PTPAGES_DUP_NAMES = "UPGRADE_PAGES_INSERT_INTO_PTPAGES_DUP_NAMES";
	/**
	 * My-page form of the duplicate query; ORCL again compares lowercase names.
	 */
	public static final String UPGRADE_MY_PAGES_DUP_NAMES = "UPGRADE_MY_PAGES_DUP_NAMES";
	/**
	 * Files every mapped community page under its community's folder with class 514, whatever its
	 * name.
	 */
	public static final String UPGRADE_POP_PTADMINFOLDEROBJECTS_FROM_PTCOMMPAGES = "UPGRADE_POP_PTADMINFOLDEROBJECTS_FROM_PTCOMMPAGES";
	/**
	 * Gives each new community page its community's class-512 security. It joins through PTPAGES,
	 * so it covers only pages already inserted and belongs after both page inserts.
	 */
	public static final String UPGRADE_POP_PTPAGESECURITY_FROM_PTCOMMPAGES = "UPGRADE_POP_PTPAGESECURITY_FROM_PTCOMMPAGES";
	/**
	 * {0} is a comma-separated list of group types.
	 */
	public static final String UPGRADE_SELECT_GROUPS_BY_TYPE = "UPGRADE_SELECT_GROUPS_BY_TYPE";
	/**
	 * These ids exist for ORCL alone. They find names equal after lowercasing in table {2},
	 * grouped with column {1}. The card form puts -1 in the second column so its rows line up with
	 * the generic form.
	 */
	public static final String UPGRADE_SELECT_DUP_NAMES = "UPGRADE_SELECT_DUP_NAMES";
	public static final String UPGRADE_SELECT_MATCHING_NAMES = "UPGRADE_SELECT_MATCHING_NAMES";
	public static final String UPGRADE_SELECT_DUP_CARD_NAMES = "UPGRADE_SELECT_DUP_CARD_NAMES";
	public static final String UPGRADE_SELECT_MATCHING_CARD_NAMES = "UPGRADE_SELECT_MATCHING_CARD_NAMES";
	/**
	 * Wrapped around a column to sort by it. On ORCL and DB2, NAME becomes LOWER(NAME); on MSSQL
	 * both parts are spaces, so the column is used as stored.
	 */
	public static final String DB_FUNC_STRING_SORT_PREFIX = "DB_FUNC_STRING_SORT_PREFIX";
	public static final String DB_FUNC_STRING_SORT_SUFFIX = "DB_FUNC_STRING_SORT_SUFFIX";
	/**
	 * Counts rows in Oracle's USER_TABLES for the bound name. Oracle stores unquoted names in
	 * upper case, so the bound name must be upper case to match.
	 */
	public static final String DB_UPGRADE_SELECT_TABLE_EXISTS = "DB_UPGRADE_SELECT_TABLE_EXISTS";
	public static final String UPGRADE_DROP_PACKAGE = "UPGRADE_DROP_PACKAGE";
	public static final String UPGRADE_DROP_TRIGGER = "UPGRADE_DROP_TRIGGER";
	/**
	 * The PTMYPAGESPREFS dedup runs in three steps: copy one row per fully identical group into
	 * _DUPS, delete every original that matches a _DUPS row, then copy the _DUPS rows back. Each
	 * group ends as a single row, provided all three run in that order. GROUP BY treats NULL
	 * values as equal, so NULL-valued copies are caught too.
	 */
	public static final String UPGRADE_COPY_MYPAGESPREFS_TRUE_DUPS= "UPGRADE_COPY_MYPAGESPREFS_TRUE_DUPS";
	/**
	 * Matches PREFVALUE with an explicit NULL test, because = on NULL is never true and the
	 * NULL-valued copies would otherwise survive beside the restored row.
	 */
	public static final String UPGRADE_REMOVE_MYPAGESPREFS_TRUE_DUPS= "UPGRADE_REMOVE_MYPAGESPREFS_TRUE_DUPS";
	/**
	 * Restores one row per group. LASTMODIFIED_T is not in the column list, so restored rows lose
	 * their old timestamps.
	 */
	public static final String UPGRADE_RESTORE_MYPAGESPREFS_TRUE_DUPS= "UPGRADE_RESTORE_MYPAGESPREFS_TRUE_DUPS";
	/**
	 * Run after the dedup, this finds keys that still repeat, which must now differ in value or
	 * value type.
	 */
	public static final String UPGRADE_SELECT_MYPAGESPREFS_DUPS= "UPGRADE_SELECT_MYPAGESPREFS_DUPS";
	/**
	 * Wraps any query {0} to count its rows; SQL Server requires the alias A on a derived table.
	 */
	public static final String UPGRADE_SELECT_COUNT_SUBQUERY= "UPGRADE_SELECT_COUNT_SUBQUERY";
	/**
	 * Same three-step dedup and check for PTCOMMPREFS, keyed by community instead of user.
	 */
	public static final String UPGRADE_COPY_COMMPREFS_TRUE_DUPS = "UPGRADE_COPY_COMMPREFS_TRUE_DUPS";
	public static final String UPGRADE_REMOVE_COMMPREFS_TRUE_DUPS = "UPGRADE_REMOVE_COMMPREFS_TRUE_DUPS";
	public static final String UPGRADE_RESTORE_COMMPREFS_TRUE_DUPS = "UPGRADE_RESTORE_COMMPREFS_TRUE_DUPS";	
	public static final String UPGRADE_SELECT_COMMPREFS_DUPS = "UPGRADE_SELECT_COMMPREFS_DUPS";
	/**
	 * Same again for PTMYCOMMPREFS, keyed by user and community together.
	 */
	public static final String UPGRADE_COPY_MYCOMMPREFS_TRUE_DUPS = "UPGRADE_COPY_MYCOMMPREFS_TRUE_DUPS";
	public static final String UPGRADE_REMOVE_MYCOMMPREFS_TRUE_DUPS = "UPGRADE_REMOVE_MYCOMMPREFS_TRUE_DUPS";
	public static final String UPGRADE_RESTORE_MYCOMMPREFS_TRUE_DUPS = "UPGRADE_RESTORE_MYCOMMPREFS_TRUE_DUPS";	
	public static final String UPGRADE_SELECT_MYCOMMPREFS_DUPS = "UPGRADE_SELECT_MYCOMMPREFS_DUPS";
	/**
	 * On MSSQL, lists user tables from SYSOBJECTS; the ORCL row holds only a space.
	 */
	public static final String UPGRADE_SELECT_EXISTING_TABLES = "UPGRADE_SELECT_EXISTING_TABLES";
	/**
	 * On MSSQL, renames table {0} to {1} with sp_rename.
	 */
	public static final String UPGRADE_CHANGE_TABLE_NAME = "UPGRADE_CHANGE_TABLE_NAME";
	/**
	 * Sets the bound job's next run to {0} unless another job is already scheduled for the same
	 * operation. Binds: job id, operation class, operation object, then the job id again.
	 */
	public static final String UPGRADE_SCHEDULE_JOB_FOR_OP = "UPGRADE_SCHEDULE_JOB_FOR_OP";
	/**
	 * Fills NULLs in column {1} with {2}. The ORCL text changes at most 999 rows per run because
	 * of ROWNUM < 1000, so it must be repeated until no row changes.
	 */
	public static final String UPGRADE_SET_COL_NOT_NULL = "UPGRADE_SET_COL_NOT_NULL";
	public static final String UPGRADE_DROP_PRIMARY_KEY = "UPGRADE_DROP_PRIMARY_KEY";
	/**
	 * Removes every lock, with no filter.
	 */
	public static final String UPGRADE_DELETE_OBJECTLOCKS = "UPGRADE_DELETE_OBJECTLOCKS";
	
	/**
	 * Created eagerly when the class loads; the static methods below use only this object's
	 * helper.
	 */
	private static AdminPkgSQL instance = new AdminPkgSQL();
	/**
	 * Null until the first GetQuery call of any overload, then shared by all three.
	 */
	private OpenQueryHelper helper;
	
	/**
	 * Each row is {flag, database tag, id, text}. The flag is "T" only on SELECT statements,
	 * though many SELECTs carry "F". Tags are ANSI, ORCL, MSSQL or DB2, and one id can have a row
	 * per database. The whole table goes to the helper, which makes the choice between those rows.
	 * {n} markers are spliced by position; ? markers are JDBC bind parameters.
	 */
	private static final String[][] dbQueries = new String[][]{
		{ "F", "ANSI", ACLSYNCMAP_ADD_DOMAIN_MAPPING, "INSERT INTO PTACLSyncMap(FromString, ToString, MappingType) VALUES(?,?,?)"},
		{ "F", "ANSI", ACLSYNCMAP_ADD_UNMAPPED, "INSERT INTO PTACLSyncUnmapped(ExternalDomain, DataSourceID) VALUES(?,?)"},
		{ "F", "ANSI", ACLSYNCMAP_CLEAN_UNMAPPED, "DELETE FROM PTACLSyncUnmapped WHERE ExternalDomain IN (SELECT PrefixString FROM PTAuthSources WHERE PrefixString IS NOT NULL)"},
		{ "F", "ANSI", ACLSYNCMAP_CLEAR_MAPPINGS, "DELETE FROM PTACLSyncMap WHERE MappingType = ?"},
		{ "F", "ANSI", ACLSYNCMAP_DELETE_DOMAIN_MAPPING, "DELETE FROM PTACLSyncMap WHERE FromString=? AND ToString=? AND MappingType=?"},
		{ "F", "ANSI", ACLSYNCMAP_DELETE_FROM_UNMAPPED, "DELETE FROM PTACLSyncUnmapped WHERE ExternalDomain=?"},
		{ "T", "ANSI", ACLSYNCMAP_QUERY, "SELECT FROMSTRING, TOSTRING, MAPPINGTYPE FROM PTACLSyncMap ORDER BY MappingType, FromString"},
		{ "T", "ANSI", ACLSYNCMAP_QUERY_ALL_GROUPS, "SELECT ObjectID, Name FROM PTUserGroups Order By Name Desc"},
		{ "T", "ANSI", ACLSYNCMAP_QUERY_ALL_UNMAPPED_ITEMS, "SELECT DISTINCT ExternalDomain FROM PTACLSyncUnmapped WHERE ExternalDomain NOT IN (SELECT PrefixString FROM PTAuthSources WHERE PrefixString IS NOT NULL)"},
		{ "T", "ANSI", ACLSYNCMAP_QUERY_AUTHSOURCE_PREFIXES, "SELECT PrefixString FROM PTAuthSources WHERE PrefixString IS NOT NULL"},
		{ "T", "ANSI", ACLSYNCMAP_QUERY_MAPPED_FROMSTRINGS, "SELECT DISTINCT FromString FROM PTACLSyncMap WHERE MappingType=?"},
		{ "T", "ANSI", ACLSYNCMAP_QUERY_MAPPED_TOSTRINGS, "SELECT DISTINCT ToString FROM PTACLSyncMap WHERE MappingType=?"},
		{ "T", "ANSI", ACLSYNCMAP_QUERY_MAPPINGS_FOR_FROMSTRING, "SELECT DISTINCT FromString FROM PTACLSyncMap WHERE MappingType=? AND ToString=?"},
		{ "T", "ANSI", ACLSYNCMAP_QUERY_MAPPINGS_FOR_TOSTRING, "SELECT DISTINCT ToString FROM PTACLSyncMap WHERE MappingType=? AND FromString=?"},
		{ "T", "ANSI", ACLSYNCMAP_QUERY_UNMAPPED, "SELECT DISTINCT ExternalDomain FROM PTACLSyncUnmapped WHERE DataSourceID=?"},
		{ "F", "ANSI", ADMIN_FOLDER_DELETE_ACL, "DELETE FROM PTAdminFolderSecurity WHERE FolderID = ?"},
		{ "F", "ANSI", ADMIN_FOLDER_DELETE_FOLDERID_PATHS, "DELETE FROM PTAdminFolderIDPaths WHERE FolderID = ?"},
		{ "F", "ANSI", ADMIN_FOLDER_DELETE_GROUP_ACL_ENTRIES, "DELETE FROM PTADMINFOLDERSECURITY WHERE GROUPID=?"},
		{ "F", "ANSI", ADMIN_FOLDER_DELETE_ROW, "DELETE FROM PTAdminFolders WHERE FolderID = ?"},
		{ "F", "ANSI", ADMIN_FOLDER_INSERT_ACL, "INSERT INTO PTAdminFolderSecurity(FolderID, GroupID, AccessLevel) VALUES(?,?,?)"},
		{ "F", "ANSI", ADMIN_FOLDER_INSERT_FOLDERID_PATHS, "INSERT INTO PTAdminFolderIDPaths (FolderID, FolderLevel {0}) VALUES(?, {1} {2})"},
		{ "F", "ANSI", ADMIN_FOLDER_INSERT_ROW, "INSERT INTO PTAdminFolders( FOLDERID {0} ) VALUES( ?, {1} )"},
		{ "T", "ANSI", ADMIN_FOLDER_SELECT_ACL, "SELECT ug.ObjectID OBJECTID, {0} AS CLASSID, afs.AccessLevel ACCESSLEVEL, ug.Name NAME, ug.ISLOCALIZED FROM PTUserGroups ug, PTAdminFolderSecurity afs WHERE afs.FolderID = ? AND afs.GroupID = ug.ObjectID UNION ALL SELECT u.ObjectID OBJECTID, {1} AS CLASSID, afs.AccessLevel ACCESSLEVEL, u.Name NAME, 0 AS ISLOCALIZED FROM PTUsers u, PTAdminFolderSecurity afs WHERE afs.FolderID = ? AND -afs.GroupID = u.ObjectID"},
		{ "T", "ANSI", ADMIN_FOLDER_SELECT_CHECK_DESCENDANT_FOLDER, "SELECT FolderID FROM PTAdminFolderIDPaths WHERE {0} = ? AND FolderID = ?"},
		{ "T", "ANSI", ADMIN_FOLDER_SELECT_COUNT_CHILDREN, "SELECT COUNT(FolderID) AS N FROM PTAdminFolders WHERE FolderID IN (SELECT ParentFolderID FROM PTAdminFolders WHERE ParentFolderID = ?) OR FolderID IN (SELECT FolderID FROM PTAdminFolderObjects WHERE FolderID = ?)"},
		{ "T", "ANSI", ADMIN_FOLDER_SELECT_FOLDER_LEVEL, "SELECT FolderLevel FROM PTAdminFolderIDPaths WHERE FolderID = ?"},
		{ "T", "ANSI", ADMIN_FOLDER_SELECT_FOLDER_TYPE, "SELECT FOLDERTYPE FROM PTADMINFOLDERS WHERE FOLDERID = ?"},
		{ "T", "ANSI", ADMIN_FOLDER_SELECT_FOLDERID_PATH, "SELECT FOLDERID, FOLDERLEVEL, NAMEATLEVEL1, NAMEATLEVEL2, NAMEATLEVEL3, NAMEATLEVEL4, NAMEATLEVEL5, NAMEATLEVEL6 , NAMEATLEVEL7 , NAMEATLEVEL8 , NAMEATLEVEL9, NAMEATLEVEL10, IDATLEVEL1, IDATLEVEL2, IDATLEVEL3, IDATLEVEL4, IDATLEVEL5, IDATLEVEL6, IDATLEVEL7, IDATLEVEL8, IDATLEVEL9, IDATLEVEL10 FROM PTAdminFolderIDPaths WHERE FolderID = ?"},
		{ "T", "ANSI", ADMIN_FOLDER_SELECT_FOLDERID_PATHS, "SELECT afip.FolderLevel, {0}, {1} FROM PTAdminFolderIDPaths afip, PTAdminFolderSecurity afs, PTVGroupMembership vgm WHERE afip.FolderID = ? AND afip.FolderID = afs.FolderID AND afs.GroupID = vgm.GroupID AND vgm.UserID = ?"},
		{ "T", "ANSI", ADMIN_FOLDER_SELECT_MAX_ACCESS_LEVEL, "SELECT MAX(aufs.AccessLevel) as AccessLevel FROM( SELECT MAX(afs.AccessLevel) as AccessLevel 	FROM PTAdminFolderSecurity afs,PTVGroupMembership vgm 	WHERE afs.FolderID = ? and afs.GroupID=vgm.GroupID  and vgm.UserID=? 	UNION 	SELECT 0 as AccessLevel 	FROM PTAdminFolderSecurity afs 	WHERE afs.FolderID = ? ) aufs "},
		{ "T", "ANSI", ADMIN_FOLDER_SELECT_ROW, "SELECT {0}, AccessLevel FROM PTAdminFolders af, PTAdminFolderIDPaths afip, PTAdminFolderSecurity afs, PTVGroupMembership vgm, PTMigration m WHERE af.FolderID = ? AND af.FolderID = afip.FolderID AND m.ObjectID = af.FolderID AND m.ClassID = {1} AND af.FolderID = afs.FolderID AND afs.GroupID = vgm.GroupID AND vgm.UserID = ?"},
		{ "F", "ANSI", ADMIN_FOLDER_UPDATE_FOLDERID_PATHS, "UPDATE PTAdminFolderIDPaths SET {0} WHERE {1}"},
		{ "F", "ANSI", ADMIN_FOLDER_UPDATE_MODIFIED_DATE, "UPDATE PTAdminFolders SET LastModified = ? WHERE FolderID = ?"},
		{ "F", "ANSI", ADMIN_FOLDER_UPDATE_PARENTID, "UPDATE PTAdminFolders SET ParentFolderID = ?, Name = ? WHERE FolderID = ?"},
		{ "F", "ANSI", ADMIN_FOLDER_UPDATE_ROW, "UPDATE PTAdminFolders SET {0} WHERE FolderID = ?"},
		{ "F", "ORCL", ALTER_TABLE_ADD_COL, "ALTER TABLE {0} ADD ({1} {2}{3})"},
		{ "F", "MSSQL", ALTER_TABLE_ADD_COL, "ALTER TABLE {0} ADD {1} {2}{3}"},
		{ "F", "ORCL", ALTER_TABLE_SET_COL_NOT_NULL, "ALTER TABLE {0} MODIFY ({1} NOT NULL)"},
		{ "F", "MSSQL", ALTER_TABLE_SET_COL_NOT_NULL, "ALTER TABLE {0} ALTER COLUMN {1} {2}{3} NOT NULL"},
		{ "F", "ORCL", ALTER_TABLE_SET_COL_NULL, "ALTER TABLE {0} MODIFY ({1} NULL)"},
		{ "F", "MSSQL", ALTER_TABLE_SET_COL_NULL, "ALTER TABLE {0} ALTER COLUMN {1} {2}{3} NULL"},
		{ "F", "ORCL", ALTER_TABLE_ALTER_COL_TYPE, "ALTER TABLE {0} MODIFY ({1} {2}{3})"},
		{ "F", "MSSQL", ALTER_TABLE_ALTER_COL_TYPE, "ALTER TABLE {0} ALTER COLUMN {1} {2}{3} {4}"},
		{ "F", "ANSI", ALTER_TABLE_DROP_COL, "ALTER TABLE {0} DROP COLUMN {1}"},
		{ "T", "ANSI", AUDITING_QUERY_AUDIT, "SELECT {0} FROM {oj PTAuditMsgs am LEFT OUTER JOIN PTUsers us ON am.UserID = us.ObjectID}, PTClassDescription cd WHERE am.ClassID = cd.ClassID {1} {2}"},
		{ "T", "ANSI", AUDITING_QUERY_CHANGED_HISTORY, "SELECT {0} FROM {oj PTAuditMsgs am LEFT OUTER JOIN PTUsers us ON am.UserID = us.ObjectID}, PTClassDescription cd WHERE am.ClassID = cd.ClassID AND am.ClassID = ? AND am.ObjectID = ?"},
		{ "F", "ANSI", AUDITING_DELETE_OLD_MESSAGES, "DELETE FROM PTAuditMsgs WHERE AuditMsgTime <= ?{0}"},
		{ "T", "ANSI", CHECK_FOR_RIGHT_WITH_ID, "SELECT DISTINCT a.ACTIVITYID FROM PTACTIVITYSECURITY a, PTVGROUPMEMBERSHIP gm WHERE gm.USERID=? AND a.ACTIVITYID=? AND a.GROUPID = gm.GROUPID"},
		{ "T", "ANSI", CHECK_FOR_RIGHT_WITH_URI, "SELECT DISTINCT a.ACTIVITYID FROM PTACTIVITYSECURITY a, PTVGROUPMEMBERSHIP gm, PTACTIVITIES b WHERE gm.USERID=? AND b.URI=? AND a.GROUPID = gm.GROUPID AND a.ACTIVITYID = b.OBJECTID"},
		{ "F", "ORCL", COL_DATATYPE_STRING, "NVARCHAR2"},
		{ "F", "MSSQL", COL_DATATYPE_STRING, "NVARCHAR"},
		{ "F", "ORCL", COL_DATATYPE_DATE, "DATE"},
		{ "F", "MSSQL", COL_DATATYPE_DATE, "DATETIME"},
		{ "F", "ORCL", COL_DATATYPE_BLOB, "BLOB"},
		{ "F", "MSSQL", COL_DATATYPE_BLOB, "IMAGE"},
		{ "F", "ORCL", CONDITIONAL_RIGHT_OUTER_JOIN_STRING, "(+)="},
		{ "F", "MSSQL", CONDITIONAL_RIGHT_OUTER_JOIN_STRING, "="},
		{ "F", "ORCL", DATE_NOW_STRING, "SYSDATE"},
		{ "F", "MSSQL", DATE_NOW_STRING, "GETDATE()"},
		{ "F", "ANSI", DELETE_ACTIVITY, "DELETE FROM PTACTIVITIES WHERE OBJECTID=?"},
		{ "F", "ANSI", DELETE_EXPIRED_LOCKS, "DELETE FROM PTOBJECTLOCKS WHERE ExpiresAt <= ?"},
		{ "F", "ANSI", DELETE_OBJECT_LOCK, "DELETE FROM PTOBJECTLOCKS WHERE OBJECTID=? AND CLASSID=?"},
		{ "F", "ANSI", DIRTY_OBJECTS_IN_FOLDER, "UPDATE PTSEARCHSTATUS SET STATUS=1 WHERE CLASSID=? AND OBJECTID IN (SELECT OBJECTID FROM PTADMINFOLDEROBJECTS WHERE FOLDERID=? AND CLASSID=?)"},
		{ "F", "ORCL", DROP_INDEX, "DROP INDEX {1}"},
		{ "F", "MSSQL", DROP_INDEX, "DROP INDEX {0}.{1}"},
		{ "F", "ANSI", GRANT_RIGHT_TO_GROUP, "INSERT INTO PTACTIVITYSECURITY(ACTIVITYID, GROUPID) VALUES(?,?)"},
		{ "F", "ANSI", INSERT_ACTIVITY, "INSERT INTO PTACTIVITIES({0}) VALUES({1})"},
		{ "F", "ANSI", INSERT_SEARCHABLE_STATUS_ROW, "INSERT INTO PTSearchStatus (ClassID, ObjectID, Status) VALUES (?, ?, ?)"},
		{ "F", "ORCL", ISNULL_STRING, "NVL"},
		{ "F", "MSSQL", ISNULL_STRING, "ISNULL"},
		{ "T", "ANSI", QUERY_ACTIVITIES, "SELECT DISTINCT {0} FROM PTACTIVITIES {1}"},
		{ "T", "ANSI", QUERY_OBJECTS_COUNT, "SELECT ClassID, COUNT( ObjectID ) FROM PTAdminFolderObjects WHERE FolderID = ? GROUP BY ClassID"},
		{ "T", "ANSI", QUERY_OBJECTS_NONSECURE, "SELECT ClassID, ObjectID FROM PTAdminFolderObjects WHERE FolderID = ? ORDER BY ClassID, ObjectID"},
		{ "T", "ANSI", QUERY_OBJECTS_SECURE, "SELECT ClassID, ObjectID FROM PTAdminFolderObjects afo, PTAdminFolderSecurity afs, PTVGroupMembership vgm WHERE afo.FolderID = ? AND afo.FolderID = afs.FolderID AND afs.GroupID = vgm.GroupID AND vgm.UserID = ? ORDER BY ClassID, ObjectID ASC"},
		{ "T", "ORCL", QUERY_SUBFOLDERS, "SELECT DISTINCT af.FolderID, af.Name, af.IsLocalized {0} FROM PTAdminFolders af, PTAdminFolderIDPaths afip, PTAdminFolderSecurity afs, PTVGroupMembership vgm, PTMigration m WHERE af.ParentFolderID = ? AND af.FolderID = afip.FolderID AND afip.FolderID = afs.FolderID AND afs.GroupID = vgm.GroupID AND m.ObjectID = af.FolderID AND m.ClassID = 20 AND vgm.UserID = ? {1} {2} "},
		{ "T", "MSSQL", QUERY_SUBFOLDERS, "SELECT DISTINCT af.FolderID, af.Name, af.IsLocalized {0} FROM PTAdminFolders af, PTAdminFolderIDPaths afip, PTAdminFolderSecurity afs, PTVGroupMembership vgm, PTMigration m WHERE af.ParentFolderID = ? AND af.FolderID = afip.FolderID AND afip.FolderID = afs.FolderID AND afs.GroupID = vgm.GroupID AND m.ObjectID = af.FolderID AND m.ClassID = 20 AND vgm.UserID = ? {1} {2} "},
		{ "T", "DB2", QUERY_SUBFOLDERS, "SELECT DISTINCT af.FolderID, af.Name, af.IsLocalized {0}, LOWER(af.Name) as DummyName FROM PTAdminFolders af, PTAdminFolderIDPaths afip, PTAdminFolderSecurity afs, PTVGroupMembership vgm, PTMigration m WHERE af.ParentFolderID = ? AND af.FolderID = afip.FolderID AND afip.FolderID = afs.FolderID AND afs.GroupID = vgm.GroupID AND m.ObjectID = af.FolderID AND m.ClassID = 20 AND vgm.UserID = ? {1} {2} "},
		{ "T", "ANSI", QUERY_SUBFOLDERS_COUNT, "SELECT COUNT( DISTINCT( af.FolderID ) ) AS N FROM PTAdminFolders af, PTAdminFolderSecurity afs, PTVGroupMembership vgm WHERE af.ParentFolderID = ? AND af.FolderID = afs.FolderID AND afs.GroupID = vgm.GroupID AND vgm.UserID = ?"},
		{ "T", "ANSI", QUERY_SUBFOLDERS_INCL_DEPTH, "SELECT DISTINCT af.FolderID, af.Name, af.IsLocalized, afip.NameAtLevel{0}, afip.FolderLevel {1}, LOWER(afip.NameAtLevel{2}) FROM PTAdminFolders af, PTAdminFolderIDPaths afip, PTAdminFolderSecurity afs, PTVGroupMembership vgm, PTMigration m WHERE afip.IDAtLevel{3} = ? AND ({4}) AND afip.FolderID = afs.FolderID AND afs.GroupID = vgm.GroupID AND vgm.UserID = ? AND afip.FolderID = af.FolderID AND m.ObjectID = af.FolderID AND m.ClassID = 20 {5} ORDER BY LOWER(afip.NameAtLevel{6}) ASC, afip.FolderLevel ASC, af.Name ASC"},
		{ "F", "ANSI", REVOKE_ALL_RIGHTS_FROM_GROUP, "DELETE FROM PTACTIVITYSECURITY WHERE GROUPID=?"},
		{ "F", "ANSI", REVOKE_RIGHT_FROM_ALL_GROUPS, "DELETE FROM PTACTIVITYSECURITY WHERE ACTIVITYID=?"},
		{ "F", "ANSI", REVOKE_RIGHT_FROM_GROUP, "DELETE FROM PTACTIVITYSECURITY WHERE ACTIVITYID=? AND GROUPID=?"},
		{ "F", "ORCL", RIGHT_OUTER_JOIN_STRING, "(+)="},
		{ "F", "MSSQL", RIGHT_OUTER_JOIN_STRING, "=*"},
		{ "T", "ANSI", SELECT_ACTIVITY_WITH_ID, "SELECT NAME, DESCRIPTION, URI FROM PTACTIVITIES WHERE OBJECTID=?"},
		{ "T", "ANSI", SELECT_ALL_GROUPS_WITH_RIGHT, "SELECT DISTINCT ug.OBJECTID, ug.NAME, ug.DESCRIPTION, ug.ISLOCALIZED FROM PTACTIVITYSECURITY a, PTUSERGROUPS ug WHERE a.ACTIVITYID=? AND a.GROUPID = ug.OBJECTID"},
		{ "T", "ANSI", SELECT_GROUPS_WITH_RIGHT, "SELECT DISTINCT {0} FROM PTACTIVITYSECURITY a, PTUSERGROUPS ug WHERE a.ACTIVITYID=? AND a.GROUPID = ug.OBJECTID"},
		{ "T", "ANSI", SELECT_LOCKED_OBJECT_CLASSES, "SELECT DISTINCT ClassID FROM PTObjectLocks ORDER BY ClassID ASC"},
		{ "T", "ANSI", SELECT_LOCKED_OBJECTS, "SELECT a.ObjectID, a.ClassID, '{0}', a.LockingUserID, a.FromMachineName, a.AcquiredAt, a.ExpiresAt  FROM PTObjectLocks a WHERE a.ClassID=? {1} ORDER BY a.AcquiredAt ASC"},
		{ "T", "ANSI", SELECT_LOCKED_OBJECTS_WITH_NAME, "SELECT a.ObjectID, a.ClassID, b.Name, a.LockingUserID, a.FromMachineName, a.AcquiredAt, a.ExpiresAt, b.IsLocalized  FROM PTObjectLocks a, {0} b WHERE a.ObjectID=b.{1} AND a.ClassID=? {2} ORDER BY a.AcquiredAt ASC"},
		{ "T", "ANSI", SELECT_LOCKED_OBJECTS_BY_TYPE, "SELECT ClassID, count(*) cnt FROM PTObjectLocks GROUP BY ClassID"},
		{ "T", "ANSI", SELECT_PARENT_FOLDERID, "SELECT ParentFolderID FROM PTAdminFolders WHERE FolderID = ?"},
		{ "T", "MSSQL", SELECT_NAME_SUFFIX_FOR_ADMIN_FOLDER, "SELECT Name FROM PTAdminFolders WHERE FolderID <> ? and NAME LIKE ?  {ESCAPE N'~'} AND ParentFolderID = ?"},
		{ "T", "ORCL", SELECT_NAME_SUFFIX_FOR_ADMIN_FOLDER, "SELECT Name FROM PTAdminFolders WHERE FolderID <> ? and LOWER(NAME) LIKE ?  {ESCAPE N'~'} AND ParentFolderID = ?"},
		{ "T", "DB2", SELECT_NAME_SUFFIX_FOR_ADMIN_FOLDER, "SELECT Name FROM PTAdminFolders WHERE FolderID <> ? and LOWER(NAME) LIKE ? ESCAPE '~' AND ParentFolderID = ?"},		
		{ "T", "MSSQL", SELECT_NAME_SUFFIX_FOR_CARD, "SELECT Name FROM PTCards WHERE ObjectID <> ? AND NAME LIKE ?  {ESCAPE N'~'}"},
		{ "T", "ORCL", SELECT_NAME_SUFFIX_FOR_CARD, "SELECT Name FROM PTCards WHERE ObjectID <> ? AND LOWER(NAME) LIKE ?  {ESCAPE N'~'}"},
		{ "T", "DB2", SELECT_NAME_SUFFIX_FOR_CARD, "SELECT Name FROM PTCards WHERE ObjectID <> ? AND LOWER(NAME) LIKE ? ESCAPE '~'"},		
		{ "T", "MSSQL", SELECT_NAME_SUFFIX_FOR_FOLDER, "SELECT Name FROM PTFolders WHERE ObjectID <> ? AND NAME LIKE ?  {ESCAPE N'~'} AND ParentFolderID = ?"},
		{ "T", "ORCL", SELECT_NAME_SUFFIX_FOR_FOLDER, "SELECT Name FROM PTFolders WHERE ObjectID <> ? AND LOWER(NAME) LIKE ?  {ESCAPE N'~'} AND ParentFolderID = ?"},
		{ "T", "DB2", SELECT_NAME_SUFFIX_FOR_FOLDER, "SELECT Name FROM PTFolders WHERE ObjectID <> ? AND LOWER(NAME) LIKE ? ESCAPE '~' AND ParentFolderID = ?"},		
		{ "T", "ANSI", SELECT_USER_ACTIVITY_RIGHTS, "SELECT DISTINCT {0} FROM PTACTIVITYSECURITY a, PTVGROUPMEMBERSHIP gm, PTACTIVITIES b WHERE gm.USERID=? AND a.GROUPID = gm.GROUPID AND a.ACTIVITYID = b.OBJECTID"},
		{ "F", "ORCL", SQL_COMMIT_STMT, "commit;"},
		{ "F", "MSSQL", SQL_COMMIT_STMT, "GO"},
		{ "F", "DB2", SQL_COMMIT_STMT, "commit;"},
		{ "F", "ORCL", SQL_COMMAND_TERMINATOR, ";"},
		{ "F", "MSSQL", SQL_COMMAND_TERMINATOR, " "},
		{ "F", "DB2", SQL_COMMAND_TERMINATOR, ";"},
		{ "F", "ANSI", UPDATE_ACTIVITY, "UPDATE PTACTIVITIES SET {0} WHERE OBJECTID=?"},
		{ "F", "ANSI", UPDATE_DELETE_SEARCHABLE_STATUS_ROW, "UPDATE PTSearchStatus SET Status = 3 WHERE ClassID = ? AND OBJECTID = ?"},
		{ "F", "ANSI", UPDATE_FOLDER_PATHS, "UPDATE PTAdminFolderIDPaths SET NameAtLevel{0} = ? WHERE FolderID IN (SELECT FolderID from PTAdminFolderIDPaths where IDAtLevel{1} = ?)"},
		{ "F", "ANSI", UPDATE_FOLDER_SEARCH_STATUS_FROM_FOLDER, "UPDATE PTSEARCHSTATUS SET STATUS = 1 WHERE EXISTS (SELECT FP.FOLDERID FROM PTADMINFOLDERIDPATHS FP WHERE FP.IDATLEVEL{0} = ? AND PTSEARCHSTATUS.OBJECTID = FP.FOLDERID AND PTSEARCHSTATUS.CLASSID = {1})"},
		{ "F", "ANSI", UPDATE_OBJECT_SEARCH_STATUS_FROM_FOLDER, "UPDATE PTSEARCHSTATUS SET STATUS = 1 WHERE EXISTS (SELECT FP.FOLDERID FROM PTADMINFOLDERIDPATHS FP, PTADMINFOLDEROBJECTS AO WHERE FP.IDATLEVEL{0} = ? AND FP.FOLDERID = AO.FOLDERID AND PTSEARCHSTATUS.CLASSID = AO.CLASSID AND PTSEARCHSTATUS.OBJECTID = AO.OBJECTID )"},
		{ "F", "ORCL", UPDATE_PTFOLDERPATHS, "UPDATE PTFOLDERPATHS SET FOLDERLEVEL = 2, NAMEATLEVEL1 = (SELECT ''\\'' || NAME FROM PTFOLDERS WHERE OBJECTID = {0}), NAMEATLEVEL2 = (SELECT ''\\'' || NAME FROM PTFOLDERS WHERE OBJECTID = {1}) WHERE OBJECTID = {1}"},
		{ "F", "MSSQL", UPDATE_PTFOLDERPATHS, "UPDATE PTFOLDERPATHS SET FOLDERLEVEL = 2, NAMEATLEVEL1 = (SELECT ''\\'' + NAME FROM PTFOLDERS WHERE OBJECTID = {0}), NAMEATLEVEL2 = (SELECT ''\\'' + NAME FROM PTFOLDERS WHERE OBJECTID = {1}) WHERE OBJECTID = {1}"},
		{ "F", "DB2", UPDATE_PTFOLDERPATHS, "UPDATE PTFOLDERPATHS SET FOLDERLEVEL = 2, NAMEATLEVEL1 = (SELECT ''\\'' || NAME FROM PTFOLDERS WHERE OBJECTID = {0}), NAMEATLEVEL2 = (SELECT ''\\'' || NAME FROM PTFOLDERS WHERE OBJECTID = {1}) WHERE OBJECTID = {1}"},
		{ "F", "ANSI", UPDATE_SEARCHABLE_STATUS_ROW, "UPDATE PTSearchStatus SET Status = ? WHERE ClassID = ? AND OBJECTID = ?"},
		{ "F", "ANSI", UPGRADE_INSERT_ACTIVITYSECURITY, "INSERT INTO PTACTIVITYSECURITY (ACTIVITYID, GROUPID, LASTMODIFIED_T) SELECT {0}, OBJECTID, {1} FROM PTUSERGROUPS WHERE GROUPTYPE IN ({2}) AND OBJECTID NOT IN ( SELECT GROUPID FROM PTACTIVITYSECURITY WHERE ACTIVITYID = {3})"},
		{ "F", "ANSI", UPGRADE_DELETE_ACTIVITYSECURITY, "DELETE FROM PTACTIVITYSECURITY WHERE ACTIVITYID IN ({0})"},
		{ "F", "ORCL", UPGRADE_DROP_INDEX, "DROP INDEX {1}"},
		{ "F", "MSSQL", UPGRADE_DROP_INDEX, "DROP INDEX {0}.{1}"},
		{ "F", "ANSI", UPGRADE_SELECT_SCHEMA_VERSION, "SELECT VALUE FROM PTSERVERCONFIG WHERE NAME = ?"},
		{ "F", "ANSI", UPGRADE_SELECT_ADMIN_USER_INFO, "SELECT NAME, PASSWORD FROM PTUSERS WHERE OBJECTID = 1"},
		{ "F", "ANSI", UPGRADE_ADD_GROUPS_IN_GROUPS, "INSERT INTO PTGROUPSINGROUPS (CHILDID, PARENTID, LASTMODIFIED_T) SELECT OBJECTID, OBJECTID, {0} FROM PTUSERGROUPS WHERE OBJECTID NOT IN (1, 51)"},
		{ "F", "ANSI", UPGRADE_ADD_USER_GROUPS_IN_GROUPS, "INSERT INTO PTGROUPSINGROUPS (CHILDID, PARENTID, LASTMODIFIED_T) SELECT -1 * OBJECTID, -1 * OBJECTID, {0} FROM PTUSERS WHERE OBJECTID NOT IN (1, 2, 3)"},
		{ "F", "ANSI", UPGRADE_SETUP_USERLINKS, "INSERT INTO PTUSERLINKS (USERID, GROUPID, ISDYNAMIC, ISSTATIC, LASTMODIFIED_T) SELECT USERID, GROUPID, 0, 1, {0} FROM PTGROUPMEMBERSHIP WHERE NOT EXISTS (SELECT * FROM PTUSERLINKS WHERE PTUSERLINKS.USERID = PTGROUPMEMBERSHIP.USERID AND PTUSERLINKS.GROUPID = PTGROUPMEMBERSHIP.GROUPID)"},
		{ "F", "ANSI", UPGRADE_ASPGP_IGP_DELETE_OBJ_PROPS, "DELETE FROM PTOBJECTPROPERTIES WHERE CLASSID = ? AND OBJECTID IN (SELECT OBJECTID FROM PTGADGETS WHERE PROVIDERCLSID IN (?, ?))"},
		{ "F", "ANSI", UPGRADE_ASPGP_IGP_DELETE_SECURITY, "DELETE FROM PTGADGETSECURITY WHERE OBJECTID IN (SELECT OBJECTID FROM PTGADGETS WHERE PROVIDERCLSID IN (?, ?))"},
		{ "F", "ANSI", UPGRADE_ASPGP_IGP_DELETE_OBJ, "DELETE FROM PTGADGETS WHERE PROVIDERCLSID IN (?, ?)"},
		{ "F", "ANSI", UPGRADE_ASPGP_IGP_DELETE_REG, "DELETE FROM PTGADGETPROVREG WHERE PROVIDERCLSID IN (?, ?)"},
		{ "F", "ANSI", UPGRADE_ASPGP_DELETE_EXCEL_SECURITY, "DELETE FROM PTGADGETSECURITY WHERE OBJECTID IN (101, 102)"},
		{ "F", "ANSI", UPGRADE_ASPGP_DELETE_EXCEL_COMM, "DELETE FROM PTCOMMGADGETS WHERE GADGETID IN (101, 102)"},
		{ "F", "ANSI", UPGRADE_ASPGP_DELETE_EXCEL_COMMPREFS, "DELETE FROM PTCOMMPREFS WHERE GADGETID IN (101, 102)"},
		{ "F", "ANSI", UPGRADE_ASPGP_DELETE_EXCEL_MYPAGE, "DELETE FROM PTMYPAGESGADGETS WHERE GADGETID IN (101, 102)"},
		{ "F", "ANSI", UPGRADE_ASPGP_DELETE_EXCEL_MYPAGE_PREFS, "DELETE FROM PTMYPAGESPREFS WHERE GADGETID IN (101, 102)"},
		{ "F", "ANSI", UPGRADE_MOVE_GADGETS_TO_WEB_SERVICES, "INSERT INTO PTWEBSERVICES (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, ENABLED, DISABLEDMSG, GADGETSERVERID, USERINTERFACES, CARDSUBMITTYPE, PROVIDERCLSID, PERSONALIZATION) SELECT OBJECTID, -1, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, ENABLED, DISABLEDMSG, GADGETSERVERID, USERINTERFACES, 0, PROVIDERCLSID, PERSONALIZATION FROM PTGADGETS"},
		{ "F", "ANSI", UPGRADE_MOVE_GADGETS_TO_WEB_SERVICES_OBJECTPROPS, "INSERT INTO PTOBJECTPROPERTIES (OBJECTID, CLASSID, PROPERTIES1, PROPERTIES2, PAGENUMBER, LASTMODIFIED_T) SELECT OBJECTID, ?, PROPERTIES1, PROPERTIES2, PAGENUMBER, LASTMODIFIED_T FROM PTOBJECTPROPERTIES WHERE CLASSID = ?"},
		{ "F", "ANSI", UPGRADE_DROP_PTGADGETS_COL, "ALTER TABLE PTGADGETS DROP COLUMN {0}"},
		{ "F", "ANSI", UPGRADE_GADGETS_UPDATE_WSID, "UPDATE PTGADGETS SET WEBSERVICEID = OBJECTID"},
		{ "F", "ANSI", UPGRADE_COPY_GADGETSEC_TO_WS, "INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL, LASTMODIFIED_T) SELECT OBJECTID, 47, GROUPID, ACCESSLEVEL, {0} FROM PTGADGETSECURITY"},
		{ "F", "ANSI", UPGRADE_UPDATE_OBJECTCTRS_WS, "UPDATE PTOBJECTCOUNTERS SET NEXTOBJECTID = (SELECT MAX(OBJECTID) + 1 FROM PTWEBSERVICES) WHERE CLASSID = ?"},
		{ "F", "ANSI", UPGRADE_COUNT_USERINTERFACES, "SELECT COUNT(*) FROM PTUSERINTERFACES WHERE OBJECTID = {0}"},
		{ "F", "ANSI", UPGRADE_INSERT_USERINTERFACE, "INSERT INTO PTUSERINTERFACES (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, UNIQUEID) VALUES ({0}, -1, 1, ?, ?, 1, ?, {1}, {2}, 1, ?)"},
		{ "F", "ANSI", UPGRADE_INSERT_OBJECTSEC, "INSERT INTO PTOBJECTSECURITY (OBJECTID, CLASSID, GROUPID, ACCESSLEVEL) VALUES(?, ?, ?, ?)"},
		{ "F", "ANSI", UPGRADE_INSERT_MIGRATION, "INSERT INTO PTMIGRATION( OBJECTID, CLASSID, UUID, LASTMODIFIED_T )	Values (?, ?, ?, {0})"},
		{ "F", "ANSI", UPGRADE_UPDATE_OBJECTCTRS_UI, "UPDATE PTOBJECTCOUNTERS SET NEXTOBJECTID = (SELECT MAX(OBJECTID) + 1 FROM PTUSERINTERFACES) WHERE CLASSID = {0}"},
		{ "F", "ANSI", UPGRADE_SELECT_ITEMS_NEED_UUID, "SELECT DISTINCT {0} FROM {1} WHERE {0} NOT IN (SELECT {1}.{0} FROM {1}, PTMIGRATION WHERE {1}.{0} = PTMIGRATION.OBJECTID AND PTMIGRATION.CLASSID = {2}){3}"},
		{ "F", "ANSI", UPGRADE_UPDATE_OBJECTCTRS_GENERIC, "UPDATE PTOBJECTCOUNTERS SET NEXTOBJECTID = (SELECT MAX({0}) + 1 FROM {1}) WHERE CLASSID = {2} AND EXISTS (SELECT * FROM {3})"},
		{ "F", "ANSI", UPGRADE_UPDATE_OBJECTCTRS_ENFORCE_MIN, "UPDATE PTOBJECTCOUNTERS SET NEXTOBJECTID = 200 WHERE NEXTOBJECTID < 200"},
		{ "F", "ANSI", UPGRADE_SELECT_DISTINCT_CATS, "SELECT DISTINCT CATEGORY FROM {0} WHERE CATEGORY IS NOT NULL"},
		{ "F", "ANSI", UPGRADE_UPDATE_FOLDER_NULL_CAT, "UPDATE {0} SET FOLDERID = {1} WHERE CATEGORY IS NULL"},
		{ "F", "ANSI", UPGRADE_COPY_INFO_TO_ADMINFOLDEROBJECTS, "INSERT INTO PTADMINFOLDEROBJECTS (FOLDERID, CLASSID, OBJECTID, LASTMODIFIED_T) SELECT FOLDERID, {0}, OBJECTID, {1} FROM {2}"},
		{ "F", "ANSI", UPGRADE_DELETE_ADMINFOLDEROBJECTS, "DELETE FROM PTADMINFOLDEROBJECTS WHERE CLASSID IN ({0})"},
		{ "F", "ANSI", UPGRADE_UPDATE_FOLDERID_FOR_CAT, "UPDATE {0} SET FOLDERID = {1} WHERE CATEGORY = ?"},
		{ "F", "ANSI", UPGRADE_UPDATE_FOLDER_CLASSID_FOR_GADGET_TEMPLATES, "UPDATE PTADMINFOLDEROBJECTS SET CLASSID = ? WHERE CLASSID = ? AND OBJECTID IN (SELECT OBJECTID FROM PTGADGETS WHERE GADGETTYPE = ?)"},
		{ "F", "ANSI", UPGRADE_REREGISTER_JOB_FOLDERS_NOTNULL, "INSERT INTO PTJOBFOLDERS (FOLDERID, SERVERNAME, LASTMODIFIED_T) SELECT DISTINCT PTJOBS.FOLDERID, PTJOBCATEGORIES.SERVERNAME, {0} FROM PTJOBS, PTJOBCATEGORIES WHERE PTJOBS.CATEGORY = PTJOBCATEGORIES.CATEGORY AND PTJOBS.CATEGORY IS NOT NULL"},
		{ "F", "ANSI", UPGRADE_REREGISTER_JOB_FOLDERS_NULL, "INSERT INTO PTJOBFOLDERS (FOLDERID, SERVERNAME, LASTMODIFIED_T) SELECT DISTINCT PTJOBS.FOLDERID, PTJOBCATEGORIES.SERVERNAME, {0} FROM PTJOBS, PTJOBCATEGORIES WHERE PTJOBS.CATEGORY IS NULL AND PTJOBCATEGORIES.CATEGORY IS NULL"},
		{ "F", "ANSI", UPGRADE_DROP_CAT_COL, "ALTER TABLE {0} DROP COLUMN CATEGORY"},
		{ "F", "ANSI", UPGRADE_SET_WS_FOLDERID, "UPDATE PTWEBSERVICES SET FOLDERID = (SELECT FOLDERID FROM PTGADGETS G WHERE G.OBJECTID = PTWEBSERVICES.OBJECTID) WHERE OBJECTID IN (SELECT OBJECTID FROM PTGADGETS)"},
		{ "F", "ANSI", UPGRADE_DELETE_FROM_ADMINFOLDERS, "DELETE FROM PTADMINFOLDEROBJECTS WHERE CLASSID = ?"},
		{ "F", "ANSI", UPGRADE_FIXUP_ADMINFOLDERS_FOR_WS, "INSERT INTO PTADMINFOLDEROBJECTS (FOLDERID, CLASSID, OBJECTID, LASTMODIFIED_T) SELECT FOLDERID, {0}, OBJECTID, {1} FROM PTWEBSERVICES"},
		{ "F", "ANSI", UPGRADE_CLEAN_MYPAGESPREFS, "DELETE FROM PTMYPAGESPREFS WHERE NOT EXISTS (SELECT * FROM PTUSERS U WHERE PTMYPAGESPREFS.USERID = U.OBJECTID)"},
		{ "F", "ANSI", UPGRADE_CLEAN_MYCOMMPREFS, "DELETE FROM PTMYCOMMPREFS WHERE NOT EXISTS (SELECT * FROM PTUSERS U WHERE PTMYCOMMPREFS.USERID = U.OBJECTID)"},
		{ "F", "ANSI", UPGRADE_CLEAN_MYPAGES, "DELETE FROM PTMYPAGES WHERE NOT EXISTS (SELECT * FROM PTUSERS U WHERE PTMYPAGES.USERID = U.OBJECTID)"},
		{ "F", "ANSI", UPGRADE_CLEAN_MYPAGESGADGETS, "DELETE FROM PTMYPAGESGADGETS WHERE NOT EXISTS (SELECT * FROM PTMYPAGES MP WHERE PTMYPAGESGADGETS.PAGEID = MP.PAGEID)"},
		{ "F", "ANSI", UPGRADE_DELETE_CLASS_FROM_OBJECTPROPERTIES, "DELETE FROM PTOBJECTPROPERTIES WHERE CLASSID = ?"},
		{ "F", "ANSI", UPGRADE_DELETE_CLASS_FROM_OBJECTSECURITY, "DELETE FROM PTOBJECTSECURITY WHERE CLASSID = ?"},
		{ "F", "ANSI", UPGRADE_DELETE_TAX, "TRUNCATE TABLE PTTAXONOMISTS"},
		{ "F", "ANSI", UPGRADE_UPDATE_PTUSER_FOLDER, "UPDATE PTUSERS SET FOLDERID = ? WHERE OBJECTID = ?"},
		{ "F", "ANSI", UPGRADE_UPDATE_FOLDEROBJS_FOR_USERS, "UPDATE PTADMINFOLDEROBJECTS SET FOLDERID = ? WHERE OBJECTID = ? AND CLASSID = ?"},
		{ "F", "ANSI", UPGRADE_CLEAN_COMMGADGETS, "DELETE FROM PTCOMMGADGETS WHERE NOT EXISTS (SELECT * FROM PTGADGETS G WHERE PTCOMMGADGETS.GADGETID = G.OBJECTID)"},
		{ "F", "ANSI", UPGRADE_CLEAN_COMMPREFS, "DELETE FROM PTCOMMPREFS WHERE NOT EXISTS (SELECT * FROM PTGADGETS G WHERE PTCOMMPREFS.GADGETID = G.OBJECTID) AND GADGETID != 0"},
		{ "F", "ANSI", UPGRADE_CLEAN_MYCOMMPREFS_GADGETS, "DELETE FROM PTMYCOMMPREFS WHERE NOT EXISTS (SELECT * FROM PTGADGETS G WHERE PTMYCOMMPREFS.GADGETID = G.OBJECTID) AND GADGETID != 0"},
		{ "F", "ANSI", UPGRADE_CLEAN_MYPAGESGADGETS_GADGETS, "DELETE FROM PTMYPAGESGADGETS WHERE NOT EXISTS (SELECT * FROM PTGADGETS G WHERE PTMYPAGESGADGETS.GADGETID = G.OBJECTID)"},
		{ "F", "ANSI", UPGRADE_CLEAN_MYPAGESPREFS_GADGETS, "DELETE FROM PTMYPAGESPREFS WHERE NOT EXISTS (SELECT * FROM PTGADGETS G WHERE PTMYPAGESPREFS.GADGETID = G.OBJECTID) AND GADGETID != 0"},
		{ "F", "ANSI", UPGRADE_SELECT_SEARCH_PREFS, "SELECT USERID, PREFNAME, PREFVALUETYPE, PREFVALUE, PAGENUMBER FROM PTMYPAGESPREFS WHERE GADGETID = ? ORDER BY USERID, PREFNAME, PAGENUMBER ASC"},
		{ "F", "ANSI", UPGRADE_DELETE_SEARCH_PREFS, "DELETE FROM PTMYPAGESPREFS WHERE GADGETID = ? AND USERID = ? AND PREFNAME = ?"},
		{ "F", "ANSI", UPGRADE_ADD_SEARCH_PREFS, "INSERT INTO PTMYPAGESPREFS (USERID, GADGETID, PREFNAME, PREFVALUETYPE, PREFVALUE, PAGENUMBER, LASTMODIFIED_T) VALUES (?, ?, ?, ?, ?, ?, {0})"},
		{ "F", "ANSI", UPGRADE_ADD_NULL_SEARCH_PREFS, "INSERT INTO PTMYPAGESPREFS (USERID, GADGETID, PREFNAME, PREFVALUETYPE, PREFVALUE, PAGENUMBER, LASTMODIFIED_T) VALUES (?, ?, ?, ?, NULL, 0, {0})"},
		{ "F", "ANSI", UPGRADE_COUNT_COLLAB_DS, "SELECT COUNT(*) AS CT FROM PTDATASOURCES WHERE OBJECTID = ?"},
		{ "F", "ANSI", UPGRADE_FIND_GADGET_BY_REMOTESERVER, "SELECT DISTINCT OBJECTID FROM PTGADGETS WHERE PROVIDERCLSID = '{61266621-F525-11D3-9BE3-0050DAC4C6FA}' AND WEBSERVICEID IN (SELECT OBJECTID FROM PTWEBSERVICES WHERE GADGETSERVERID = {0})"},
		{ "F", "ANSI", UPGRADE_FIND_GADGET_ALL_REMOTESERVERS, "SELECT DISTINCT OBJECTID FROM PTGADGETS WHERE PROVIDERCLSID = '{61266621-F525-11D3-9BE3-0050DAC4C6FA}'"},
		{ "F", "ANSI", UPGRADE_ADD_NEW_CLASSES_OBJCTRS, "INSERT INTO PTOBJECTCOUNTERS (NEXTOBJECTID, CLASSID, LASTMODIFIED_T) VALUES (200, ?, {0})"},
		{ "F", "ANSI", UPGRADE_ADD_NEW_CLASSES_CLASSDESC, "INSERT INTO PTCLASSDESCRIPTION (CLASSID, DESCRIPTION, LASTMODIFIED_T) VALUES (?, ?, {0})"},
		{ "F", "ANSI", UPGRADE_DELETE_OBJCTRS_BY_CLASSID, "DELETE FROM PTOBJECTCOUNTERS WHERE CLASSID = ?"},
		{ "F", "ANSI", UPGRADE_DELETE_CLASSDESC_BY_CLASSID, "DELETE FROM PTCLASSDESCRIPTION WHERE CLASSID = ?"},
		{ "F", "ANSI", UPGRADE_DELETE_SITES_OBJECTSECURITY, "DELETE FROM PTOBJECTSECURITY WHERE CLASSID = 47"},
		{ "F", "ANSI", UPGRADE_DELETE_SITES_OBJECTPROPERTIES, "DELETE FROM PTOBJECTPROPERTIES WHERE CLASSID = 47"},
		{ "F", "ANSI", UPGRADE_DELETE_INVITES, "DELETE FROM PTINVITATIONS"},
		{ "F", "ANSI", UPGRADE_DELETE_INVITES_OBJECTSECURITY, "DELETE FROM PTOBJECTSECURITY WHERE CLASSID = 44"},
		{ "F", "ANSI", UPGRADE_DELETE_INVITES_OBJECTPROPERTIES, "DELETE FROM PTOBJECTPROPERTIES WHERE CLASSID = 44"},
		{ "F", "ANSI", UPGRADE_DELETE_INVITES_OBJECTLOCKS, "DELETE FROM PTOBJECTLOCKS WHERE CLASSID = 44"},
		{ "F", "ANSI", UPGRADE_MOVE_SEED_ITEM_NAME, "UPDATE {0} SET NAME = ? WHERE NAME = ?"},
		{ "F", "ANSI", UPGRADE_UPDATE_MYPAGESPREFS_PAGENUM_NOTNULL, "UPDATE PTMYPAGESPREFS SET PAGENUMBER = 0 WHERE PAGENUMBER IS NULL"},
		{ "F", "ANSI", UPGRADE_UPDATE_COMMPREFS_PAGENUM_NOTNULL, "UPDATE PTCOMMPREFS SET PAGENUMBER = 0 WHERE PAGENUMBER IS NULL"},
		{ "F", "ANSI", UPGRADE_UPDATE_MYCOMMPREFS_PAGENUM_NOTNULL, "UPDATE PTMYCOMMPREFS SET PAGENUMBER = 0 WHERE PAGENUMBER IS NULL"},
		{ "F", "ANSI", UPGRADE_SEED_INSERT, "INSERT INTO {0}\n(\n\t{1}\n)\nVALUES\n(\n\t{2}\n)"},
		{ "F", "ANSI", UPGRADE_SEED_UPDATE, "UPDATE {0} SET\n\t{1}\nWHERE\n\t{2}"},
		{ "F", "ANSI", UPGRADE_SET_VAL_FOR_COL, "UPDATE {0} SET {1} = {2}"},
		{ "F", "ANSI", UPGRADE_SET_SERVERCONFIG_SETTINGID, "UPDATE PTSERVERCONFIG SET SETTINGID = {0} WHERE NAME = ?"},
		{ "F", "ANSI", UPGRADE_DELETE_DEFUNCT_SERVERCONFIG, "DELETE FROM PTSERVERCONFIG WHERE SETTINGID = -1"},
		{ "F", "ANSI", UPGRADE_SERVERCONFIG_FAILOVER, "UPDATE PTSERVERCONFIG SET VALUE = NULL WHERE VALUE = ' ' AND SETTINGID IN ({0}, {1})"},
		{ "F", "ANSI", UPGRADE_PROMOTE_SECURITY, "UPDATE {0} SET ACCESSLEVEL = {1} WHERE ACCESSLEVEL = {2}"},
		{ "F", "ANSI", UPGRADE_CORRECT_LOGIN_NAME, "UPDATE PTUSERS SET LOGINNAME = NAME WHERE OBJECTID < 200"},
		{ "F", "ANSI", UPGRADE_CORRECT_LOGIN_GROUP_MAPPINGAUTHNAME, "UPDATE PTUSERGROUPS SET MAPPINGAUTHNAME=NAME WHERE AUTHSOURCEID=0"},
		{ "F", "ANSI", UPGRADE_CLEAN_DEFUNCT_JOB_OPS, "DELETE FROM PTJOBLISTS WHERE OPCLASSID IN (4, 33, 34, 41, 49, 51, 52)"},
		{ "F", "ANSI", UPGRADE_CREATE_TABLE_PRIM_KEY, "CREATE TABLE {0} ({1}, \n\tCONSTRAINT PK_{2} PRIMARY KEY ({3}))"},
		{ "F", "ANSI", UPGRADE_CREATE_TABLE, "CREATE TABLE {0} ({1}\n)"},
		{ "F", "ANSI", UPGRADE_CREATE_INDEX, "CREATE{0} INDEX {1} ON {2} ({3})"},
		{ "F", "ANSI", UPGRADE_DROP_VIEW, "DROP VIEW {0}"},
		{ "F", "ANSI", UPGRADE_CREATE_VIEW, "CREATE VIEW {0} AS {1}"},
		{ "F", "ANSI", UPGRADE_ALTER_TABLE_DROP_CONSTRAINT, "ALTER TABLE {0} DROP CONSTRAINT {1}"},
		{ "F", "ANSI", UPGRADE_ALTER_TABLE_ADD_CONSTRAINT, "ALTER TABLE {0} ADD CONSTRAINT {1} PRIMARY KEY ({2})"},
		{ "F", "ANSI", UPGRADE_ALTER_TABLE_DROP_COLUMN, "ALTER TABLE {0} DROP COLUMN {1}"},
		{ "F", "ANSI", UPGRADE_DROP_TABLE, "DROP TABLE {0}"},
		{ "F", "ANSI", UPGRADE_RENAME_TIMEZONE_PREF, "UPDATE PTMYPAGESPREFS SET PREFNAME = ? WHERE PREFNAME = ? AND GADGETID = 0"},
		{ "F", "ANSI", UPGRADE_UPDATE_ACCESS_LEVEL_45_TO_50, "UPDATE {0} SET ACCESSLEVEL = -1 * ? WHERE ACCESSLEVEL = ?"},
		{ "F", "ANSI", UPGRADE_UPDATE_ACCESS_LEVEL_REVERSE_SIGN, "UPDATE {0} SET ACCESSLEVEL = -1 * ACCESSLEVEL WHERE ACCESSLEVEL < 0"},
		{ "F", "ANSI", UPGRADE_GRANT_ALL_ACTIVITES_TO_ADMIN, "INSERT INTO PTACTIVITYSECURITY (ACTIVITYID, GROUPID) SELECT PTACTIVITIES.OBJECTID, 1 FROM PTACTIVITIES WHERE NOT EXISTS (SELECT * FROM PTACTIVITYSECURITY WHERE PTACTIVITYSECURITY.ACTIVITYID = PTACTIVITIES.OBJECTID AND PTACTIVITYSECURITY.GROUPID = 1)"},
		{ "F", "ANSI", UPGRADE_POP_PAGEMAPID_PTCOMMPAGES_POSITIVE, "INSERT INTO PTPAGEIDMAP (NEWPAGEOBJECTID, OLDPAGEID, INCOMMUNITY) SELECT PAGEID, PAGEID, 1 FROM PTCOMMPAGES WHERE PAGEID > 0"},
		{ "F", "ANSI", UPGRADE_POP_PAGEMAPID_PTCOMMPAGES_NEGATIVE, "INSERT INTO PTPAGEIDMAP (NEWPAGEOBJECTID, OLDPAGEID, INCOMMUNITY) SELECT (m.MAXN - cp.PAGEID), cp.PAGEID, 1 FROM PTCOMMPAGES cp, (SELECT {0}(MAX(NEWPAGEOBJECTID), 200) AS MAXN FROM PTPAGEIDMAP) m WHERE cp.PAGEID<0 AND NOT(cp.PAGEID=-2) ORDER BY cp.PAGEID DESC"},
		{ "F", "ANSI", UPGRADE_POP_PAGEMAPID_PTMYPAGES_NEGATIVE, "INSERT INTO PTPAGEIDMAP (NEWPAGEOBJECTID, OLDPAGEID, INCOMMUNITY) SELECT (m.MAXN - mp.PAGEID), mp.PAGEID, 0 FROM PTMYPAGES mp, (SELECT {0}(MAX(NEWPAGEOBJECTID), 200) AS MAXN FROM PTPAGEIDMAP) m WHERE mp.PAGEID<0 AND NOT(mp.PAGEID=-1) AND NOT(mp.PAGEID=-2) AND NOT(mp.PAGEID=-3) ORDER BY mp.PAGEID DESC"},
		{ "F", "ANSI", UPGRADE_POP_PAGEMAPID_PTMYPAGES_POSITIVE, "INSERT INTO PTPAGEIDMAP (NEWPAGEOBJECTID, OLDPAGEID, INCOMMUNITY) SELECT (m.MAXN + mp.PAGEID), mp.PAGEID, 0 FROM PTMYPAGES mp, (SELECT {0}(MAX(NEWPAGEOBJECTID), 200) AS MAXN FROM PTPAGEIDMAP) m WHERE mp.PAGEID>0 ORDER BY mp.PAGEID ASC"},
		{ "F", "ANSI", UPGRADE_POP_PAGEMAPID_HARDCODED, "INSERT INTO PTPAGEIDMAP (NEWPAGEOBJECTID, OLDPAGEID, INCOMMUNITY) VALUES (?, ?, ?)"},
		{ "F", "MSSQL", UPGRADE_POP_PTPAGES_FROM_PTCOMMPAGES, "INSERT INTO PTPAGES (OBJECTID, FOLDERID, OWNERID, NAME, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, TOPICPOS, PAGETYPE, PAGETEMPLATEID, INHERITPAGETEMP, NOTDELETABLE, MARKEDFORDELETE) SELECT m.NEWPAGEOBJECTID, c.FOLDERID, c.OWNERID, cp.NAME, c.ISLOCALIZED, c.LANG, {0}, {0}, 1, cp.TOPICPOS, cp.PAGETYPE, cp.PAGETEMPLATEID, 1, cp.FROMCOMMTEMP, cp.MARKEDFORDELETE FROM PTCOMMPAGES cp, PTCOMMUNITIES c, PTPAGEIDMAP m, (SELECT COUNT(*) AS NAMECOUNT, NAME, COMMUNITYID FROM PTCOMMPAGES GROUP BY COMMUNITYID, NAME) n WHERE n.NAMECOUNT=1 AND n.NAME=cp.NAME AND n.COMMUNITYID=cp.COMMUNITYID AND cp.COMMUNITYID=c.OBJECTID AND cp.PAGEID=m.OLDPAGEID AND m.INCOMMUNITY=1"},
		{ "F", "ORCL", UPGRADE_POP_PTPAGES_FROM_PTCOMMPAGES, "INSERT INTO PTPAGES (OBJECTID, FOLDERID, OWNERID, NAME, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, TOPICPOS, PAGETYPE, PAGETEMPLATEID, INHERITPAGETEMP, NOTDELETABLE, MARKEDFORDELETE) SELECT m.NEWPAGEOBJECTID, c.FOLDERID, c.OWNERID, cp.NAME, c.ISLOCALIZED, c.LANG, {0}, {0}, 1, cp.TOPICPOS, cp.PAGETYPE, cp.PAGETEMPLATEID, 1, cp.FROMCOMMTEMP, cp.MARKEDFORDELETE FROM PTCOMMPAGES cp, PTCOMMUNITIES c, PTPAGEIDMAP m, (SELECT COUNT(*) AS NAMECOUNT, LOWER(NAME) AS LOWERNAME, COMMUNITYID FROM PTCOMMPAGES GROUP BY COMMUNITYID, LOWER(NAME)) n WHERE n.NAMECOUNT=1 AND n.LOWERNAME=LOWER(cp.NAME) AND n.COMMUNITYID=cp.COMMUNITYID AND cp.COMMUNITYID=c.OBJECTID AND cp.PAGEID=m.OLDPAGEID AND m.INCOMMUNITY=1"},
		{ "F", "ANSI", UPGRADE_POP_PTADMINFOLDEROBJECTS_FROM_PTCOMMPAGES, "INSERT INTO PTADMINFOLDEROBJECTS (OBJECTID,CLASSID,FOLDERID) SELECT m.NEWPAGEOBJECTID, 514, c.FOLDERID FROM PTCOMMPAGES cp, PTCOMMUNITIES c, PTPAGEIDMAP m WHERE cp.COMMUNITYID=c.OBJECTID AND cp.PAGEID=m.OLDPAGEID AND m.INCOMMUNITY=1"},
		{ "F", "ANSI", UPGRADE_POP_PTPAGESECURITY_FROM_PTCOMMPAGES, "INSERT INTO PTPAGESECURITY (OBJECTID,CLASSID,GROUPID,ACCESSLEVEL) SELECT DISTINCT m.NEWPAGEOBJECTID, 514, cs.GROUPID, cs.ACCESSLEVEL FROM PTPAGEIDMAP m, PTPAGES p, PTCOMMUNITIES c, PTCOMMSECURITY cs WHERE m.INCOMMUNITY=1 AND m.NEWPAGEOBJECTID=p.OBJECTID AND p.FOLDERID=c.FOLDERID AND c.OBJECTID=cs.OBJECTID AND cs.CLASSID=512"},
		{ "F", "MSSQL", UPGRADE_POP_PTPAGES_FROM_PTMYPAGES, "INSERT INTO PTPAGES (OBJECTID, FOLDERID, OWNERID, NAME, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, TOPICPOS, PAGETYPE, PAGETEMPLATEID, INHERITPAGETEMP, NOTDELETABLE, MARKEDFORDELETE) SELECT m.NEWPAGEOBJECTID, -mp.USERID, mp.USERID, mp.NAME, 0, 'en', {0}, {0}, mp.USERID, m.NEWPAGEOBJECTID, mp.PAGETYPE, 0, 0, 0, 0 FROM PTMYPAGES mp, PTPAGEIDMAP m, (SELECT COUNT(*) AS NAMECOUNT, NAME, USERID FROM PTMYPAGES GROUP BY USERID, NAME) n WHERE n.NAMECOUNT=1 AND n.NAME=mp.NAME AND n.USERID=mp.USERID AND mp.PAGEID=m.OLDPAGEID AND m.INCOMMUNITY=0"},
		{ "F", "ORCL", UPGRADE_POP_PTPAGES_FROM_PTMYPAGES, "INSERT INTO PTPAGES (OBJECTID, FOLDERID, OWNERID, NAME, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, TOPICPOS, PAGETYPE, PAGETEMPLATEID, INHERITPAGETEMP, NOTDELETABLE, MARKEDFORDELETE) SELECT m.NEWPAGEOBJECTID, -mp.USERID, mp.USERID, mp.NAME, 0, 'en', {0}, {0}, mp.USERID, m.NEWPAGEOBJECTID, mp.PAGETYPE, 0, 0, 0, 0 FROM PTMYPAGES mp, PTPAGEIDMAP m, (SELECT COUNT(*) AS NAMECOUNT, LOWER(NAME) AS LOWERNAME, USERID FROM PTMYPAGES GROUP BY USERID, LOWER(NAME)) n WHERE n.NAMECOUNT=1 AND n.LOWERNAME=LOWER(mp.NAME) AND n.USERID=mp.USERID AND mp.PAGEID=m.OLDPAGEID AND m.INCOMMUNITY=0"},
		{ "F", "ANSI", UPGRADE_POP_HOMEMYPAGE_TOPICPOS_TO_ZERO, "UPDATE PTPages SET TopicPos=0 WHERE TopicPos!=0 AND ObjectId IN (SELECT ObjectId FROM PTPages p, (SELECT FolderId, MIN(TopicPos) AS MinTopicPos FROM PTPages WHERE FolderId<0 GROUP BY FolderId) a WHERE p.FolderId=a.FolderId AND p.TopicPos=a.MinTopicPos)"},
		{ "F", "ANSI", UPGRADE_POP_PTPAGEGADGETS_FROM_PTCOMMGADGETS, "INSERT INTO PTPAGEGADGETS (PAGEID, GADGETID, COLUMNID, TOPICPOS, LASTMODIFIED_T) SELECT m.NEWPAGEOBJECTID, cg.GADGETID, cg.COLUMNID, cg.TOPICPOS, cg.LASTMODIFIED_T FROM PTPAGEIDMAP m, PTCOMMGADGETS cg WHERE m.OLDPAGEID=cg.PAGEID AND m.INCOMMUNITY=1"},
		{ "F", "ANSI", UPGRADE_POP_PTPAGEGADGETS_FROM_PTMYPAGESGADGETS, "INSERT INTO PTPAGEGADGETS (PAGEID, GADGETID, COLUMNID, TOPICPOS, LASTMODIFIED_T) SELECT m.NEWPAGEOBJECTID, mg.GADGETID, mg.COLUMNID, mg.TOPICPOS, mg.LASTMODIFIED_T FROM PTPAGEIDMAP m, PTMYPAGESGADGETS mg WHERE m.OLDPAGEID=mg.PAGEID AND m.INCOMMUNITY=0"},
		{ "F", "ANSI", UPGRADE_MIGRATE_PREFS_PTCOMMPREFS, "INSERT INTO PTPREFS (USERID, GADGETID, PREFCLASSID, PREFOBJECTID, PREFNAME, PREFVALUETYPE, PREFVALUE, PAGENUMBER, LASTMODIFIED_T) SELECT 0 AS USERID, GADGETID, 512 AS PREFCLASSID, COMMUNITYID, PREFNAME, PREFVALUETYPE, PREFVALUE, PAGENUMBER, LASTMODIFIED_T FROM PTCOMMPREFS"},
		{ "F", "ANSI", UPGRADE_MIGRATE_PREFS_PTMYCOMMPREFS, "INSERT INTO PTPREFS (USERID, GADGETID, PREFCLASSID, PREFOBJECTID, PREFNAME, PREFVALUETYPE, PREFVALUE, PAGENUMBER, LASTMODIFIED_T) SELECT USERID, GADGETID, 512 AS PREFCLASSID, COMMUNITYID, PREFNAME, PREFVALUETYPE, PREFVALUE, PAGENUMBER, LASTMODIFIED_T FROM PTMYCOMMPREFS"},
		{ "F", "ANSI", UPGRADE_MIGRATE_PREFS_PTMYPAGESPREFS, "INSERT INTO PTPREFS (USERID, GADGETID, PREFCLASSID, PREFOBJECTID, PREFNAME, PREFVALUETYPE, PREFVALUE, PAGENUMBER, LASTMODIFIED_T) SELECT USERID, GADGETID, 0 AS PREFCLASSID, 0 AS PREFOBJECTID, PREFNAME, PREFVALUETYPE, PREFVALUE, PAGENUMBER, LASTMODIFIED_T FROM PTMYPAGESPREFS"},
		{ "F", "ANSI", UPGRADE_FIXUP_PAGE_TEMPLATES, "UPDATE PTPAGETEMPLATES SET DPISLOCALIZED=ISLOCALIZED, DPLANG=LANG"},
		{ "F", "ANSI", UPGRADE_SET_GUEST_USER_TYPE, "UPDATE PTUSERS SET USERTYPE=1 WHERE OBJECTID=2"},
		{ "F", "ANSI", UPGRADE_SET_GUEST_USER_REINDEX, "UPDATE PTSEARCHSTATUS SET STATUS=1 WHERE CLASSID=1 AND OBJECTID=2"},
		{ "F", "ANSI", UPGRADE_RENAME_PORTLET_TEMPLATES, "UPDATE PTGADGETS SET NAME = ?	WHERE OBJECTID = ? AND NAME = ?"},
		{ "F", "MSSQL", UPGRADE_COMM_PAGES_DUP_NAMES, "SELECT m.NEWPAGEOBJECTID AS OBJECTID, c.FOLDERID AS FOLDERID, c.OWNERID AS OWNERID, cp.NAME AS NAME, c.ISLOCALIZED AS ISLOCALIZED, c.LANG AS LANG, 1 AS LASTMODIFIEDBY, cp.TOPICPOS AS TOPICPOS, cp.PAGETYPE AS PAGETYPE, cp.PAGETEMPLATEID AS PAGETEMPLATEID, 1 AS INHERITPAGETEMP, cp.FROMCOMMTEMP AS NOTDELETABLE, cp.MARKEDFORDELETE AS MARKEDFORDELETE FROM PTCOMMPAGES cp, PTCOMMUNITIES c, PTPAGEIDMAP m, (SELECT COUNT(*) AS NAMECOUNT, NAME, COMMUNITYID FROM PTCOMMPAGES GROUP BY COMMUNITYID, NAME) n WHERE n.NAMECOUNT>1 AND n.NAME=cp.NAME AND n.COMMUNITYID=cp.COMMUNITYID AND cp.COMMUNITYID=c.OBJECTID AND cp.PAGEID=m.OLDPAGEID AND m.INCOMMUNITY=1 AND NOT(m.NEWPAGEOBJECTID IN (SELECT OBJECTID FROM PTPAGES)) ORDER BY c.FOLDERID ASC, cp.Name ASC"},
		{ "F", "ORCL", UPGRADE_COMM_PAGES_DUP_NAMES, "SELECT m.NEWPAGEOBJECTID AS OBJECTID, c.FOLDERID AS FOLDERID, c.OWNERID AS OWNERID, cp.NAME AS NAME, c.ISLOCALIZED AS ISLOCALIZED, c.LANG AS LANG, 1 AS LASTMODIFIEDBY, cp.TOPICPOS AS TOPICPOS, cp.PAGETYPE AS PAGETYPE, cp.PAGETEMPLATEID AS PAGETEMPLATEID, 1 AS INHERITPAGETEMP, cp.FROMCOMMTEMP AS NOTDELETABLE, cp.MARKEDFORDELETE AS MARKEDFORDELETE FROM PTCOMMPAGES cp, PTCOMMUNITIES c, PTPAGEIDMAP m, (SELECT COUNT(*) AS NAMECOUNT, LOWER(NAME) AS LOWERNAME, COMMUNITYID FROM PTCOMMPAGES GROUP BY COMMUNITYID, LOWER(NAME)) n WHERE n.NAMECOUNT>1 AND n.LOWERNAME=LOWER(cp.NAME) AND n.COMMUNITYID=cp.COMMUNITYID AND cp.COMMUNITYID=c.OBJECTID AND cp.PAGEID=m.OLDPAGEID AND m.INCOMMUNITY=1 AND NOT(m.NEWPAGEOBJECTID IN (SELECT OBJECTID FROM PTPAGES)) ORDER BY c.FOLDERID ASC, LOWER(cp.Name) ASC"},
		{ "F", "MSSQL", UPGRADE_MY_PAGES_DUP_NAMES, "SELECT m.NEWPAGEOBJECTID AS OBJECTID, -mp.USERID AS FOLDERID, mp.USERID AS OWNERID, mp.NAME AS NAME, 0 AS ISLOCALIZED, 'en' AS LANG, mp.USERID AS LASTMODIFIEDBY, m.NEWPAGEOBJECTID AS TOPICPOS, mp.PAGETYPE AS PAGETYPE, 0 AS PAGETEMPLATEID, 0 AS INHERITPAGETEMP, 0 AS NOTDELETABLE, 0 AS MARKEDFORDELETE FROM PTMYPAGES mp, PTPAGEIDMAP m, (SELECT COUNT(*) AS NAMECOUNT, NAME, USERID FROM PTMYPAGES GROUP BY USERID, NAME) n WHERE n.NAMECOUNT>1 AND n.NAME=mp.NAME AND n.USERID=mp.USERID AND mp.PAGEID=m.OLDPAGEID AND m.INCOMMUNITY=0 AND NOT(m.NEWPAGEOBJECTID IN (SELECT OBJECTID FROM PTPAGES)) ORDER BY -mp.USERID ASC, mp.Name ASC"},
		{ "F", "ORCL", UPGRADE_MY_PAGES_DUP_NAMES, "SELECT m.NEWPAGEOBJECTID AS OBJECTID, -mp.USERID AS FOLDERID, mp.USERID AS OWNERID, mp.NAME AS NAME, 0 AS ISLOCALIZED, 'en' AS LANG, mp.USERID AS LASTMODIFIEDBY, m.NEWPAGEOBJECTID AS TOPICPOS, mp.PAGETYPE AS PAGETYPE, 0 AS PAGETEMPLATEID, 0 AS INHERITPAGETEMP, 0 AS NOTDELETABLE, 0 AS MARKEDFORDELETE FROM PTMYPAGES mp, PTPAGEIDMAP m, (SELECT COUNT(*) AS NAMECOUNT, LOWER(NAME) AS LOWERNAME, USERID FROM PTMYPAGES GROUP BY USERID, LOWER(NAME)) n WHERE n.NAMECOUNT>1 AND n.LOWERNAME=LOWER(mp.NAME) AND n.USERID=mp.USERID AND mp.PAGEID=m.OLDPAGEID AND m.INCOMMUNITY=0 AND NOT(m.NEWPAGEOBJECTID IN (SELECT OBJECTID FROM PTPAGES)) ORDER BY -mp.USERID ASC, LOWER(mp.Name) ASC"},
		{ "F", "ANSI", UPGRADE_COMM_PAGES_SITEMAPLINKS, "SELECT sml.OBJECTID AS OBJECTID, m.NEWPAGEOBJECTID AS LINKPAGEID FROM PTSITEMAPLINKS sml, PTPAGEIDMAP m WHERE m.INCOMMUNITY=1 AND m.OLDPAGEID=sml.LINKPAGEID AND sml.LINKPAGEID<0 AND sml.LINKCLASSID=512"},
		{ "F", "ANSI", UPGRADE_COMM_PAGES_UPDATE_SITEMAPLINK, "UPDATE PTSITEMAPLINKS SET LINKPAGEID=? WHERE OBJECTID=?"},
		{ "F", "ANSI", UPGRADE_PAGES_INSERT_INTO_PTPAGES_DUP_NAMES, "INSERT INTO PTPAGES (OBJECTID, FOLDERID, OWNERID, NAME, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, TOPICPOS, PAGETYPE, PAGETEMPLATEID, INHERITPAGETEMP, NOTDELETABLE, MARKEDFORDELETE)VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"},
		{ "F", "ANSI", UPGRADE_SELECT_GROUPS_BY_TYPE, "SELECT OBJECTID FROM PTUSERGROUPS WHERE GROUPTYPE IN ({0})"},
		{ "F", "ORCL", UPGRADE_SELECT_DUP_NAMES, "SELECT LOWER({0}), {1}, COUNT(*) FROM {2} HAVING COUNT(*) > 1 GROUP BY LOWER({0}), {1}"},
		{ "F", "ORCL", UPGRADE_SELECT_DUP_CARD_NAMES, "SELECT LOWER(NAME), -1, COUNT(*) FROM PTCARDS HAVING COUNT(*) > 1 GROUP BY LOWER(NAME), -1"},
		{ "F", "ORCL", UPGRADE_SELECT_MATCHING_NAMES, "SELECT {0} FROM {2} WHERE LOWER({0}) = ? AND {1} = ?"},
		{ "F", "ORCL", UPGRADE_SELECT_MATCHING_CARD_NAMES, "SELECT NAME FROM PTCARDS WHERE LOWER(NAME) = ?"},
		{ "F", "ORCL", DB_FUNC_STRING_SORT_PREFIX, "LOWER("},
		{ "F", "ORCL", DB_FUNC_STRING_SORT_SUFFIX, ")"},
		{ "F", "DB2", DB_FUNC_STRING_SORT_PREFIX, "LOWER("},
		{ "F", "DB2", DB_FUNC_STRING_SORT_SUFFIX, ")"},
		{ "F", "MSSQL", DB_FUNC_STRING_SORT_PREFIX, " "},
		{ "F", "MSSQL", DB_FUNC_STRING_SORT_SUFFIX, " "},
		{ "F", "ORCL", DB_UPGRADE_SELECT_TABLE_EXISTS, "SELECT COUNT(*) FROM USER_TABLES WHERE TABLE_NAME = ?"},
		{ "F", "ORCL", UPGRADE_DROP_PACKAGE, "DROP PACKAGE {0}"},
		{ "F", "ORCL", UPGRADE_DROP_TRIGGER, "DROP TRIGGER {0}"},
		{ "F", "ANSI", UPGRADE_COPY_MYPAGESPREFS_TRUE_DUPS, "INSERT INTO PTMYPAGESPREFS_DUPS "
				+ "(USERID, GADGETID, PREFNAME, PREFVALUETYPE, PREFVALUE, "
				+ "PAGENUMBER) "
				+ "SELECT USERID, GADGETID, PREFNAME, PREFVALUETYPE, PREFVALUE, "
				+ "PAGENUMBER "
				+ "FROM PTMYPAGESPREFS "
				+ "GROUP BY USERID, GADGETID, PREFNAME, PREFVALUETYPE, PREFVALUE, "
				+ "PAGENUMBER "
				+ "HAVING COUNT(*) > 1"} ,		
		{ "F", "ANSI", UPGRADE_REMOVE_MYPAGESPREFS_TRUE_DUPS, "DELETE FROM PTMYPAGESPREFS WHERE EXISTS ( SELECT * FROM PTMYPAGESPREFS_DUPS MPD WHERE PTMYPAGESPREFS.USERID = MPD.USERID AND PTMYPAGESPREFS.GADGETID = MPD.GADGETID AND PTMYPAGESPREFS.PREFNAME = MPD.PREFNAME AND PTMYPAGESPREFS.PREFVALUETYPE = MPD.PREFVALUETYPE AND (PTMYPAGESPREFS.PREFVALUE = MPD.PREFVALUE OR (PTMYPAGESPREFS.PREFVALUE IS NULL AND MPD.PREFVALUE IS NULL)) AND PTMYPAGESPREFS.PAGENUMBER = MPD.PAGENUMBER )"},
		{ "F", "ANSI", UPGRADE_RESTORE_MYPAGESPREFS_TRUE_DUPS, "INSERT INTO PTMYPAGESPREFS " +
                                                                "(USERID, GADGETID, PREFNAME, PREFVALUETYPE, PREFVALUE, " +
                                                                "PAGENUMBER) " +
                                                "SELECT USERID, GADGETID, PREFNAME, PREFVALUETYPE, PREFVALUE, " +
                                                                "PAGENUMBER " + 
                                                "FROM PTMYPAGESPREFS_DUPS " },
		{ "F", "ANSI", UPGRADE_SELECT_MYPAGESPREFS_DUPS, "SELECT USERID, GADGETID, PREFNAME, PAGENUMBER "
                                                            + "FROM PTMYPAGESPREFS "
                                                    + "GROUP BY USERID, GADGETID, PREFNAME, PAGENUMBER "
                                                    + "HAVING COUNT(*) > 1"}, 
		{ "F", "ANSI", UPGRADE_SELECT_COUNT_SUBQUERY, "SELECT COUNT(*) FROM ({0}) A"},
		{ "F", "ANSI", UPGRADE_COPY_COMMPREFS_TRUE_DUPS, 	"INSERT INTO PTCOMMPREFS_DUPS "+ 
			    													"(COMMUNITYID, GADGETID, PREFNAME, PREFVALUETYPE, PREFVALUE, " +
			    													"PAGENUMBER) " +
			    											"SELECT COMMUNITYID, GADGETID, PREFNAME, PREFVALUETYPE, PREFVALUE, " +
			    													"PAGENUMBER "+ 
			    											"FROM PTCOMMPREFS "+ 
			    											"GROUP BY COMMUNITYID, GADGETID, PREFNAME, PREFVALUETYPE, PREFVALUE, " +
			    													"PAGENUMBER " +
			    											"HAVING COUNT(*) > 1"},
		{ "F", "ANSI", UPGRADE_REMOVE_COMMPREFS_TRUE_DUPS, 	"DELETE FROM PTCOMMPREFS WHERE EXISTS ( SELECT * FROM PTCOMMPREFS_DUPS CPD WHERE " +
															"PTCOMMPREFS.COMMUNITYID = CPD.COMMUNITYID AND "+
															"PTCOMMPREFS.GADGETID = CPD.GADGETID AND "+
															"PTCOMMPREFS.PREFNAME = CPD.PREFNAME AND "+
															"PTCOMMPREFS.PREFVALUETYPE = CPD.PREFVALUETYPE AND "+
															"(PTCOMMPREFS.PREFVALUE = CPD.PREFVALUE OR (PTCOMMPREFS.PREFVALUE IS NULL AND CPD.PREFVALUE IS NULL)) AND "+
															"PTCOMMPREFS.PAGENUMBER = CPD.PAGENUMBER )"},
		{ "F", "ANSI", UPGRADE_RESTORE_COMMPREFS_TRUE_DUPS, 	"INSERT INTO PTCOMMPREFS " +
                														"(COMMUNITYID, GADGETID, PREFNAME, PREFVALUETYPE, PREFVALUE, "+
                														"PAGENUMBER) " +
                													"SELECT COMMUNITYID, GADGETID, PREFNAME, PREFVALUETYPE, PREFVALUE, "+
                														 "PAGENUMBER " + 
                													"FROM PTCOMMPREFS_DUPS "},
		{ "F", "ANSI", UPGRADE_SELECT_COMMPREFS_DUPS, 	"SELECT COMMUNITYID, GADGETID, PREFNAME, PAGENUMBER "+
                                                            "FROM PTCOMMPREFS "+
                                                    		"GROUP BY COMMUNITYID, GADGETID, PREFNAME, PAGENUMBER "+
                                                    		"HAVING COUNT(*) > 1"},	
        { "F", "ANSI", UPGRADE_COPY_MYCOMMPREFS_TRUE_DUPS, 	"INSERT INTO PTMYCOMMPREFS_DUPS "+ 
					    													"(USERID, COMMUNITYID, GADGETID, PREFNAME, PREFVALUETYPE, PREFVALUE, " +
					    													"PAGENUMBER) " +
					    											"SELECT USERID, COMMUNITYID, GADGETID, PREFNAME, PREFVALUETYPE, PREFVALUE, " +
					    													"PAGENUMBER "+ 
					    											"FROM PTMYCOMMPREFS "+ 
					    											"GROUP BY USERID, COMMUNITYID, GADGETID, PREFNAME, PREFVALUETYPE, PREFVALUE, " +
					    													"PAGENUMBER " +
					    											"HAVING COUNT(*) > 1"},
        { "F", "ANSI", UPGRADE_REMOVE_MYCOMMPREFS_TRUE_DUPS, "DELETE FROM PTMYCOMMPREFS WHERE EXISTS ( SELECT * FROM PTMYCOMMPREFS_DUPS MCPD WHERE " +
			  																			"PTMYCOMMPREFS.USERID = MCPD.USERID AND "+
			  																			"PTMYCOMMPREFS.COMMUNITYID = MCPD.COMMUNITYID AND "+
			  																			"PTMYCOMMPREFS.GADGETID = MCPD.GADGETID AND "+
			  																			"PTMYCOMMPREFS.PREFNAME = MCPD.PREFNAME AND "+
			  																			"PTMYCOMMPREFS.PREFVALUETYPE = MCPD.PREFVALUETYPE AND "+
			  																			"(PTMYCOMMPREFS.PREFVALUE = MCPD.PREFVALUE OR (PTMYCOMMPREFS.PREFVALUE IS NULL AND MCPD.PREFVALUE IS NULL)) AND "+
			  																			"PTMYCOMMPREFS.PAGENUMBER = MCPD.PAGENUMBER )"},
        { "F", "ANSI", UPGRADE_RESTORE_MYCOMMPREFS_TRUE_DUPS, "INSERT INTO PTMYCOMMPREFS " +
                														"(USERID, COMMUNITYID, GADGETID, PREFNAME, PREFVALUETYPE, PREFVALUE, "+
                														"PAGENUMBER) " +
                													"SELECT USERID, COMMUNITYID, GADGETID, PREFNAME, PREFVALUETYPE, PREFVALUE, "+
                														 "PAGENUMBER " + 
                													"FROM PTMYCOMMPREFS_DUPS "},
        { "F", "ANSI", UPGRADE_SELECT_MYCOMMPREFS_DUPS, 	"SELECT USERID, COMMUNITYID, GADGETID, PREFNAME, PAGENUMBER "+   
        														"FROM PTMYCOMMPREFS "+
                                                        	    "GROUP BY USERID, COMMUNITYID, GADGETID, PREFNAME, PAGENUMBER "+
                                                        	    "HAVING COUNT(*) > 1"},	
        { "F", "ORCL", UPGRADE_SELECT_EXISTING_TABLES, " "},									
        { "F", "MSSQL", UPGRADE_SELECT_EXISTING_TABLES, "SELECT NAME FROM SYSOBJECTS WHERE XTYPE = 'U'"},
        { "F", "ORCL", UPGRADE_CHANGE_TABLE_NAME, " "},									
        { "F", "MSSQL", UPGRADE_CHANGE_TABLE_NAME, "sp_rename '{0}', '{1}', 'OBJECT'"},
        { "F", "ANSI", UPGRADE_SCHEDULE_JOB_FOR_OP, "UPDATE PTJOBS SET NEXTRUNTIME = {0} WHERE OBJECTID = ? AND NOT EXISTS (SELECT * FROM PTJOBLISTS JL, PTJOBS J WHERE JL.JOBID = J.OBJECTID AND J.NEXTRUNTIME IS NOT NULL AND JL.OPCLASSID = ? AND JL.OPOBJECTID = ? AND JL.JOBID != ?)"},
        { "F", "MSSQL", UPGRADE_SET_COL_NOT_NULL, "UPDATE {0} SET {1} = {2} WHERE {1} IS NULL"},
        { "F", "ORCL", UPGRADE_SET_COL_NOT_NULL, "UPDATE {0} SET {1} = {2} WHERE {1} IS NULL AND ROWNUM < 1000"},
        { "F", "ORCL", UPGRADE_DROP_PRIMARY_KEY, "ALTER TABLE {0} DROP PRIMARY KEY"},
        { "F", "ANSI", UPGRADE_DELETE_OBJECTLOCKS, "DELETE FROM PTOBJECTLOCKS"}
	};
	
	/**
	 * Returns the stored text for an id, building the shared helper on first use. Placeholders
	 * such as {0} are left in place, and an unknown id gets whatever answer the helper gives.
	 */
	public static synchronized String GetQuery(String id)
	{
		// Static synchronized methods lock the class object, so two threads cannot both find null
		// here and build two helpers.
		if (instance.helper == null)
		{
			// The database service is read only at this point. The helper is never rebuilt, so it
			// keeps whatever service existed on the first call.
			instance.helper = new OpenQueryHelper(InternalSession.GetDatabaseService(),dbQueries,
				"com.lansadex.server.impl.admin");
			// Construction and Init happen together inside the lock, so no caller receives a
			// helper on which Init has not run.
			instance.helper.Init();
		}
		return instance.helper.GetQuery(id);
	}
	
	/**
	 * Same lazy set-up as the one-argument form; the flag is passed unchanged to the helper's
	 * two-argument lookup.
	 */
	public static synchronized String GetQuery(String id, boolean bOmitHeader)
	{
		// This creation block is repeated word for word in all three overloads, so a change to the
		// package name or the service source must be made in each of them.
		if (instance.helper == null)
		{
			instance.helper = new OpenQueryHelper(InternalSession.GetDatabaseService(),dbQueries,
				"com.lansadex.server.impl.admin");
			instance.helper.Init();
		}
		return instance.helper.GetQuery(id, bOmitHeader);
	}
	
	/**
	 * Looks the text up like the one-argument form, then passes it with the caller's arguments to
	 * Global.ReplaceTokens.
	 */
	public static synchronized String GetQuery(String id, Object[] formattingArgs)
	{
		if (instance.helper == null)
		{
			instance.helper = new OpenQueryHelper(InternalSession.GetDatabaseService(),dbQueries,
				"com.lansadex.server.impl.admin");
			instance.helper.Init();
		}
		// Uses the one-argument lookup, so the bOmitHeader choice cannot be made through this
		// overload.
		String sql = instance.helper.GetQuery(id);
		// Arguments are given in the order of the {n} numbers, counting from zero. Example:
		// ALTER_TABLE_DROP_COL with {"PTFOO", "BAR"} puts PTFOO in {0} and BAR in {1}.
		return Global.ReplaceTokens(sql, formattingArgs);
	}
	
	/**
	 * Returns the static table itself, not a copy, so a caller that writes into it changes this
	 * class's rows; treat the result as read-only.
	 */
	public String[][] RegisterQueries()
	{
		return dbQueries;
	}
}
