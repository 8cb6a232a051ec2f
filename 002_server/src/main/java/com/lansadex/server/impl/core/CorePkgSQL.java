/*
 * Maps string query ids to SQL text for the core server package and hands that text out through
 * two static lookups. Each id constant is both a key in the dbQueries table and the value callers
 * pass to GetQuery. Each table row adds a flag cell, a dialect cell and the SQL text. On the first
 * lookup the shared instance builds an OpenQueryHelper from the database service and the table,
 * initialises it, and every later call reuses that helper under the class lock. The two-argument
 * lookup then fills the {n} tokens of the text with caller-supplied values, while the ? markers
 * are left for JDBC binding.
 */
package com.lansadex.server.impl.core;

import com.lansadex.openkernel.util.IPkgSQL;
import com.lansadex.openkernel.util.OpenQueryHelper;

/**
 * Implements IPkgSQL so the same table can also be handed over through RegisterQueries; the only
 * state is the lazily built helper inside one static instance.
 */
public class CorePkgSQL implements IPkgSQL
{
    //Constants
    public final static String COUNT_SELECT="COUNT_SELECT";
    /**
     * A select-list fragment, not a whole statement, meant for the {0} column slot of a NONSECURE
     * template, where no ACL join can repeat an object row, so a plain count is enough;
     * COUNT_SELECT instead counts DISTINCT object ids because joining group membership yields one
     * row per matching group, e.g. a user in three groups that each grant access sees one object
     * three times.
     */
    public final static String COUNT_SELECT_NON_SECURE="COUNT_SELECT_NON_SECURE";
    /**
     * Removes every ACL row for one object; {0} is the ACL table name, and the binds are ObjectID
     * then ClassID.
     */
    public final static String DELETE_ALL_ACL_ENTRIES = "DELETE_ALL_ACL_ENTRIES";
    public final static String DELETE_GROUP_ACL_ENTRY = "DELETE_GROUP_ACL_ENTRY";
    /**
     * A soft delete: rows get DELETED = 1 and a LASTMODIFIED stamped through the JDBC { fn NOW() }
     * escape for every language outside {0}, which must be a ready-made comma-separated SQL list.
     */
    public final static String DELETE_LOCALIZATIONS_LANGS = "DELETE_LOCALIZATIONS_LANGS";
    /**
     * Takes twelve tokens because each of the two subqueries repeats the same join: {0} and {6}
     * are the joined table, {1}, {3}, {7} and {9} qualify its columns {2}, {4}, {8} and {10}, and
     * {5} and {11} are the class id; both subqueries are compared with =, so each must yield at
     * most one row at run time.
     */
    public final static String DELETE_LOCALIZATIONS_REDUNDANT_LANG = "DELETE_LOCALIZATIONS_REDUNDANT_LANG";
    /**
     * {0} is the object's table and only ObjectID is bound, so the class is implied by the table
     * chosen.
     */
    public final static String DELETE_OBJECT="DELETE_OBJECT";
    public final static String DELETE_OBJECT_BLOB="DELETE_OBJECT_BLOB";
    /**
     * AcquiredAt is part of the match, so the delete only removes the lock taken at that instant;
     * a lock acquired at another time is left in place.
     */
    public final static String DELETE_OBJECT_LOCK="DELETE_OBJECT_LOCK";
    public final static String DELETE_OBJECT_PROPS="DELETE_OBJECT_PROPS";
    /**
     * The key string differs from the constant name, so lookups must go through this constant;
     * this statement binds ClassID before OBJECTID, the reverse of the blob and property deletes.
     */
    public final static String DELETE_SEARCHABLE_STATUS_ROW="DELETE_OBJECTS_FROM_PTSEARCHSTATUS";
    /**
     * Reads every setting flagged IsCacheable = 1 together with its type and value in one pass,
     * unlike the per-setting lookups below that bind a SettingID.
     */
    public final static String GET_CACHEABLE_SERVER_CONFIG="GET_CACHEABLE_SERVER_CONFIG";
    public final static String GET_GROUP_NAME = "GET_GROUP_NAME";
    public final static String GET_SERVER_CONFIG_PARAM="GET_SERVER_CONFIG_PARAM";
    public final static String GET_SERVER_CONFIG_PARAM_VAL_AND_TYPE="GET_SERVER_CONFIG_PARAM_VAL_AND_TYPE";
    /**
     * The three GET_USER_AUTH_INFO statements share one column list: an inner query left-joins the
     * user to its lock row, so an unlocked user still returns with null USERID, DESCRIPTION and
     * lock columns, and the outer query adds the auth source; a user whose AuthSourceID matches no
     * PTAuthSources row returns nothing.
     */
    public final static String GET_USER_AUTH_INFO_BY_ID="GET_USER_AUTH_INFO_BY_ID";
    /**
     * Same shape as BY_ID, but the join is written as plain SQL rather than inside the JDBC {oj}
     * escape, and the user is matched on Name.
     */
    public final static String GET_USER_AUTH_INFO_BY_NAME="GET_USER_AUTH_INFO_BY_NAME";
    /**
     * Matches on NameCRC_A and NameCRC_B, bound in that order, instead of on the name text.
     */
    public final static String GET_USER_AUTH_INFO_BY_NAME_CRC="GET_USER_AUTH_INFO_BY_NAME_CRC";
    /**
     * Returns the FOLDERTYPE of the user's admin folder under the alias SUBPORTALID, plus the
     * folder id; with an inner join, a user whose folder has no PTADMINFOLDERS row yields no row.
     */
    public final static String GET_USER_SUB_PORTAL_AND_ADMIN_FOLDER = "GET_USER_SUB_PORTAL_AND_ADMIN_FOLDER";
    public final static String INSERT_ACL_ENTRY="INSERT_ACL_ENTRY";
    public final static String INSERT_ADMIN_FOLDER="INSERT_ADMIN_FOLDER";
    /**
     * Three rows share this id and differ in the dialect cell: the ORCL text fills AuditMsgID from
     * ptauditmsg_seq.nextval, while the MSSQL and DB2 texts leave that column out; all three bind
     * the same eight values in the same order.
     */
    public final static String INSERT_AUDIT_MESSAGE="INSERT_AUDIT_MESSAGE";
    public final static String INSERT_JOB_LOG_ENTRY="INSERT_JOB_LOG_ENTRY";
    public final static String INSERT_LOCALIZATIONS_ITEM = "INSERT_LOCALIZATIONS_ITEM";
    /**
     * Built entirely from tokens: {0} is the table, {1} the column list and {2} a list of ?
     * markers, so the number of markers in {2} must equal the number of columns in {1}.
     */
    public final static String INSERT_OBJECT="INSERT_OBJECT";
    public final static String INSERT_OBJECT_BLOB="INSERT_OBJECT_BLOB";
    public final static String INSERT_OBJECT_LOCK="INSERT_OBJECT_LOCK";
    /**
     * OBJECTID, CLASSID and PAGENUMBER come first; {0} must begin with a comma before the extra
     * column names and {1} with a comma before as many extra ? markers, e.g. ",A,B" and ",?,?"
     * give five columns and five binds.
     */
    public final static String INSERT_OBJECT_PROPS="INSERT_OBJECT_PROPS";
    public final static String INSERT_SEARCHABLE_STATUS_ROW="INSERT_SEARCHABLE_STATUS_ROW";
    /**
     * The left outer join keeps users with no lock row; their UserID, LockCreated and
     * LockCanExpire then come back null.
     */
    public final static String LOOKUP_NUMERIC_USERNAME = "LOOKUP_NUMERIC_USERNAME";
    /**
     * In the admin-folder family, {0} is the select list (such as COUNT_SELECT), {1} the object
     * table and {2} the ACL table. This form matches ACL rows by object and binds user, class,
     * then folder. The FOLDER_LEVEL_ACL_ONLY forms match by folder and take the class as literal
     * {3}, and NONSECURE drops the ACL join. Every form joins PTMIGRATION, so objects without a
     * row there are excluded.
     */
    public final static String QUERY_ADMIN_FOLDER="QUERY_ADMIN_FOLDER";
    public final static String QUERY_ADMIN_FOLDER_FOLDER_LEVEL_ACL_ONLY="QUERY_ADMIN_FOLDER_FOLDER_LEVEL_ACL_ONLY";
    /**
     * The folder filter sits innermost here, so the folder id binds before the user id; {0}, {1}
     * and {2} are the outer, middle and inner select lists, {3} the object table, {4} the ACL
     * table and {5} the class id.
     */
    public final static String QUERY_ADMIN_FOLDER_FOLDER_LEVEL_ACL_ONLY2="QUERY_ADMIN_FOLDER_FOLDER_LEVEL_ACL_ONLY2";
    public final static String QUERY_ADMIN_FOLDER_NONSECURE="QUERY_ADMIN_FOLDER_NONSECURE";
    /**
     * Same pattern as the admin-folder family without the folder filter, binding user then class;
     * the NONSECURE form instead keeps only rows with OBJECTID > 0.
     */
    public final static String QUERY_ALL="QUERY_ALL";
    public final static String QUERY_ALL_FOLDER_LEVEL_ACL_ONLY="QUERY_ALL_FOLDER_LEVEL_ACL_ONLY";
    public final static String QUERY_ALL_NONSECURE="QUERY_ALL_NONSECURE";
    public final static String QUERY_OBJECT_NAME="QUERY_OBJECT_NAME";
    /**
     * DISTINCT plus descending order makes the first row the highest access level the user holds
     * through any group, and no row means no group grants access; the binds are user, class, then
     * object.
     */
    public final static String QUERY_USER_ACCESS="QUERY_USER_ACCESS";
    /**
     * Here the object id binds before the user id, and access is read from the ACL rows of the
     * object's folder rather than of the object.
     */
    public final static String QUERY_USER_ACCESS_FOLDER_LEVEL_ACL_ONLY="QUERY_USER_ACCESS_FOLDER_LEVEL_ACL_ONLY";
    /**
     * Moves only ExpiresAt for the lock with the given AcquiredAt, so AcquiredAt stays unchanged
     * across renewals and DELETE_OBJECT_LOCK still matches it.
     */
    public final static String RENEW_OBJECT_LOCK="RENEW_OBJECT_LOCK";
    /**
     * The key string differs from the constant name; the count comes back as TALLY and is 0 when
     * the folder does not exist.
     */
    public final static String SELECT_ADMIN_FOLDER_EXISTS="SELECT_SQL_ADMIN_FOLDER_EXISTS";
    public final static String SELECT_ADMIN_FOLDERID="SELECT_ADMIN_FOLDERID";
    /**
     * Returns the folder id only when that folder's level-one entry in PTAdminFolderIDPaths equals
     * the first bind; an empty result means no match.
     */
    public final static String SELECT_CHECK_DESCENDANT_LEVEL1_FOLDER = "SELECT_CHECK_DESCENDANT_LEVEL1_FOLDER";
    public final static String SELECT_CSVROLEMEMBERSHIP="SELECT_CSVROLEMEMBERSHIP";
    /**
     * {0} is a literal comma-separated id list spliced into IN, and ascending ObjectID order gives
     * a stable order for the returned id and name pairs.
     */
    public final static String SELECT_DEFAULT_ACL_GROUP_IDS = "SELECT_DEFAULT_ACL_GROUP_IDS";
    public final static String SELECT_LOCALIZATIONS_ALL_FOR_STRING = "SELECT_LOCALIZATIONS_ALL_FOR_STRING";
    public final static String SELECT_LOCALIZATIONS_ALL_NOT_DELETED = "SELECT_LOCALIZATIONS_ALL_NOT_DELETED";
    /**
     * Includes rows already marked deleted and sorts by LASTMODIFIED ascending, so changes since
     * the bound timestamp come back oldest first with deletions among them.
     */
    public final static String SELECT_LOCALIZATIONS_RECENT_INCL_DELETED = "SELECT_LOCALIZATIONS_RECENT_INCL_DELETED";
    /**
     * {0} to {3} are the four columns to read, {4} the table and {5} a column that must be
     * non-zero; the two gadget variants add a GADGETTYPE test against literal {6}, one with != and
     * one with =, so between them they split the same rows.
     */
    public final static String SELECT_LOCALIZED_STRINGS_OBJ = "SELECT_LOCALIZED_STRINGS_OBJ";
    public final static String SQL_LOCALIZED_STRINGS_GADGET_NOTTEMPLATE = "SQL_LOCALIZED_STRINGS_GADGET_NOTTEMPLATE";
    public final static String SQL_LOCALIZED_STRINGS_GADGET_TEMPLATE = "SQL_LOCALIZED_STRINGS_GADGET_TEMPLATE";
    /**
     * MAX over no matching rows returns one row holding NULL rather than an empty result;
     * SELECT_MAX_JOBLOG_SEQID behaves the same for a job instance with no log lines.
     */
    public final static String SELECT_JOB_INSTANCE_ID="SELECT_JOB_INSTANCE_ID";
    public final static String SELECT_MAX_JOBLOG_SEQID="SELECT_MAX_JOBLOG_SEQID";
    /**
     * Reads the counter for a class; UPDATE_NEXT_OBJECT_ID advances it by a bound amount, e.g. 500
     * plus 10 leaves 510, and the read and the update are separate statements.
     */
    public final static String SELECT_NEXT_OBJECT_ID="SELECT_NEXT_OBJECT_ID";
    /**
     * Single-object form of QUERY_ALL that binds user, class, then object id; a row appears only
     * if some group of the user has an ACL entry for the object and PTMIGRATION has a row for it,
     * and one row appears per such group.
     */
    public final static String SELECT_OBJECT="SELECT_OBJECT";
    /**
     * Skips both the ACL and PTMIGRATION joins, so only the object id is bound.
     */
    public final static String SELECT_OBJECT_NO_SECURITY_NO_MIGRATION="SELECT_OBJECT_NO_SECURITY_NO_MIGRATION";
    /**
     * UNION ALL of two halves: group entries come from PTUserGroups, and user entries from PTUsers
     * where the ACL GROUPID is the negated user id, e.g. user 200 is stored as group id -200. {0}
     * and {2} are written into CLASSID and {1} and {3} name the ACL table. Object and class are
     * bound twice, once per half, and user rows report ISLOCALIZED as 0.
     */
    public final static String SELECT_OBJECT_ACL="SELECT_OBJECT_ACL";
    public final static String SELECT_OBJECT_BLOB="SELECT_OBJECT_BLOB";
    public final static String SELECT_OBJECT_EXISTS="SELECT_OBJECT_EXISTS";
    public final static String SELECT_OBJECT_FOLDER_LEVEL_ACL_ONLY="SELECT_OBJECT_FOLDER_LEVEL_ACL_ONLY";
    public final static String SELECT_OBJECT_LOCK="SELECT_OBJECT_LOCK";
    /**
     * Derived table b unions a literal level {2} read from table {3} for the object with the
     * levels granted through the user's groups; UNION keeps each level once, and the binds are
     * object, user, class and object, then object again for a.
     */
    public final static String SELECT_OBJECT_PARTIAL_ACL="SELECT_OBJECT_PARTIAL_ACL";
    /**
     * {0} is the property column list; rows come back in ascending PAGENUMBER, the page numbers
     * INSERT_OBJECT_PROPS wrote.
     */
    public final static String SELECT_OBJECT_PROPS="SELECT_OBJECT_PROPS";
    /**
     * Wraps any statement {0} as derived table a and appends {1}, such as an ORDER BY over a's
     * columns.
     */
    public final static String SELECT_SUBQUERY_ORDERBY="SELECT_SUBQUERY_ORDERBY";
    /**
     * Writes the fixed status 3 instead of a bound value; UPDATE_SEARCH_STATUS binds the status
     * first, then class and object.
     */
    public final static String UPDATE_DEL_SEARCHABLE_STATUS_ROW="UPDATE_DEL_SEARCHABLE_STATUS_ROW";
    /**
     * Also sets DELETED back to 0, so updating a soft-deleted item revives it; the new string
     * binds first, then the four key columns.
     */
    public final static String UPDATE_LOCALIZATIONS_ITEM = "UPDATE_LOCALIZATIONS_ITEM";
    public final static String UPDATE_LOCALIZATIONS_MARK_ITEM_DELETED = "UPDATE_LOCALIZATIONS_MARK_ITEM_DELETED";
    /**
     * Though the id starts with UPDATE, this is a DELETE that removes every row whose DELETED is
     * not 0, making earlier soft deletes permanent.
     */
    public final static String UPDATE_LOCALIZATIONS_PURGED_MARKED_ITEMS = "UPDATE_LOCALIZATIONS_PURGED_MARKED_ITEMS";
    public final static String UPDATE_NEXT_OBJECT_ID="UPDATE_NEXT_OBJECT_ID";
    public final static String UPDATE_SEARCH_STATUS="UPDATE_SEARCH_STATUS";
    /**
     * The new value is spliced in through {0} rather than bound, so callers must pass it already
     * written as SQL text, quotes included for strings; only SettingID is bound.
     */
    public final static String UPDATE_SERVER_CONFIG_PARAM="UPDATE_SERVER_CONFIG_PARAM";

    /**
     * Each row holds a T or F flag, a dialect name, the query id and the SQL text, all passed to
     * OpenQueryHelper as given. Every full SELECT here is marked T, and writes plus the two COUNT
     * fragments F. {n} tokens are for the two-argument GetQuery, ? markers are JDBC bind
     * parameters, and {oj ...} and { fn NOW() } are JDBC escapes.
     */
    private static final String[][] dbQueries = new String[][]
    {
        {"F","ANSI",COUNT_SELECT,"COUNT(DISTINCT(a.ObjectID)) as TALLY"},
        {"F","ANSI",COUNT_SELECT_NON_SECURE,"COUNT(*) as TALLY"},
        {"F","ANSI",DELETE_ALL_ACL_ENTRIES,"DELETE FROM {0} WHERE OBJECTID=? AND CLASSID=?"},
        {"F","ANSI",DELETE_GROUP_ACL_ENTRY,"DELETE FROM {0} WHERE GROUPID=?"},
        {"F","ANSI",DELETE_LOCALIZATIONS_LANGS,"UPDATE PTLOCALIZATIONS SET DELETED = 1, LASTMODIFIED = { fn NOW() } WHERE LANG NOT IN ( {0} )"},
        {"F","ANSI",DELETE_LOCALIZATIONS_REDUNDANT_LANG,"UPDATE PTLOCALIZATIONS SET DELETED = 1, LASTMODIFIED = { fn NOW() } WHERE ITEMID = (SELECT PTLOCALIZATIONS.ITEMID FROM PTLOCALIZATIONS, {0} WHERE PTLOCALIZATIONS.ITEMID = {1}.{2} AND PTLOCALIZATIONS.LANG = {3}.{4} AND PTLOCALIZATIONS.CLASSID = {5} AND PTLOCALIZATIONS.DELETED = 0) AND LANG = (SELECT PTLOCALIZATIONS.LANG FROM PTLOCALIZATIONS, {6} WHERE PTLOCALIZATIONS.ITEMID = {7}.{8} AND PTLOCALIZATIONS.LANG = {9}.{10} AND PTLOCALIZATIONS.CLASSID = {11} AND PTLOCALIZATIONS.DELETED = 0)"},
        {"F","ANSI",DELETE_OBJECT,"DELETE FROM {0} WHERE ObjectID=?"},
        {"F","ANSI",DELETE_OBJECT_BLOB,"DELETE FROM PTOBJECTBLOBS WHERE ObjectID=? AND ClassID=?"},
        {"F","ANSI",DELETE_OBJECT_LOCK,"DELETE FROM PTOBJECTLOCKS WHERE OBJECTID=? AND CLASSID=? AND ACQUIREDAT=?"},
        {"F","ANSI",DELETE_OBJECT_PROPS,"DELETE FROM PTOBJECTPROPERTIES WHERE ObjectID=? AND ClassID=?"},
        {"F","ANSI",DELETE_SEARCHABLE_STATUS_ROW,"DELETE FROM PTSearchStatus WHERE ClassID = ? AND OBJECTID = ?"},
        {"T","ANSI",GET_CACHEABLE_SERVER_CONFIG,"SELECT SettingID, ValueType, Value FROM PTServerConfig WHERE IsCacheable = 1"},
        {"T","ANSI",GET_GROUP_NAME,"SELECT Name FROM PTUserGroups WHERE ObjectID = ?"},
        {"T","ANSI",GET_SERVER_CONFIG_PARAM,"SELECT SETTINGID, ISCACHEABLE, VALUETYPE, VALUE, LASTMODIFIED_T FROM PTSERVERCONFIG WHERE SETTINGID = ?"},
        {"T","ANSI",GET_SERVER_CONFIG_PARAM_VAL_AND_TYPE,"SELECT Value, ValueType from PTServerConfig WHERE SettingID = ?"},
        {"T","ANSI",GET_USER_AUTH_INFO_BY_ID,"SELECT d.ObjectID, d.Name, d.LoginName, d.UserType, d.AuthSourceID, d.AuthUserName, d.AuthUniqueName, d.Password, d.FOLDERID, d.USERID, d.DESCRIPTION, d.LOCKCREATED, d.LOCKCANEXPIRE, d.LASTMODIFIED_T, b.ServerAddress, b.ConfigInfo, b.AuthType, b.LastModified, b.Provider FROM PTAuthSources b, (SELECT a.ObjectID, a.Name, a.LoginName, a.UserType, a.AuthSourceID, a.AuthUserName, a.AuthUniqueName, a.Password, a.FOLDERID, c.USERID, c.DESCRIPTION, c.LOCKCREATED, c.LOCKCANEXPIRE, c.LASTMODIFIED_T FROM {oj ptusers a LEFT OUTER JOIN ptlockedaccounts c ON a.objectid=c.userid} where a.objectID = ?) d where d.authsourceid=b.objectID"},
        {"T","ANSI",GET_USER_AUTH_INFO_BY_NAME,"SELECT d.ObjectID, d.Name, d.LoginName, d.UserType, d.AuthSourceID, d.AuthUserName, d.AuthUniqueName, d.Password, d.FOLDERID, d.USERID, d.DESCRIPTION, d.LOCKCREATED, d.LOCKCANEXPIRE, d.LASTMODIFIED_T, b.ServerAddress, b.ConfigInfo, b.AuthType, b.LastModified, b.Provider FROM PTAuthSources b, (SELECT a.ObjectID, a.Name, a.LoginName, a.UserType, a.AuthSourceID, a.AuthUserName, a.AuthUniqueName, a.Password, a.FOLDERID, c.USERID, c.DESCRIPTION, c.LOCKCREATED, c.LOCKCANEXPIRE, c.LASTMODIFIED_T FROM ptusers a LEFT OUTER JOIN ptlockedaccounts c on a.objectid = c.userid where a.Name = ?) d where d.authsourceid=b.objectID"},
        {"T","ANSI",GET_USER_AUTH_INFO_BY_NAME_CRC,"SELECT d.ObjectID, d.Name, d.LoginName, d.UserType, d.AuthSourceID, d.AuthUserName, d.AuthUniqueName, d.Password, d.FOLDERID, d.USERID, d.DESCRIPTION, d.LOCKCREATED, d.LOCKCANEXPIRE, d.LASTMODIFIED_T, b.ServerAddress, b.ConfigInfo, b.AuthType, b.LastModified, b.Provider FROM PTAuthSources b, (SELECT a.ObjectID, a.Name, a.LoginName, a.UserType, a.AuthSourceID, a.AuthUserName, a.AuthUniqueName, a.Password, a.FOLDERID, c.USERID, c.DESCRIPTION, c.LOCKCREATED, c.LOCKCANEXPIRE, c.LASTMODIFIED_T FROM {oj ptusers a LEFT OUTER JOIN ptlockedaccounts c ON a.objectid=c.userid} where a.NameCRC_A = ? and a.NameCRC_B = ?) d where d.authsourceid=b.objectID"},
        {"T","ANSI",GET_USER_SUB_PORTAL_AND_ADMIN_FOLDER,"SELECT af.FOLDERTYPE AS SUBPORTALID, u.FOLDERID as FOLDERID FROM PTUSERS u, PTADMINFOLDERS af WHERE u.FolderID = af.FolderID AND u.ObjectID = ?"},
        {"F","ANSI",INSERT_ACL_ENTRY,"INSERT INTO {0}(ObjectID,ClassID,GroupID,ACCESSLEVEL) VALUES(?,?,?,?)"},
        {"F","ANSI",INSERT_ADMIN_FOLDER,"INSERT INTO PTAdminFolderObjects(FolderID, ClassID, ObjectID) VALUES(?, ?, ?)"},
        {"F","MSSQL",INSERT_AUDIT_MESSAGE,"INSERT INTO PTAuditMsgs(ClassID, ObjectID, Name, UserID, ServerName, AuditMsgTime, AuditMsgType, AuditMsgContent) VALUES (?, ?, ?, ?, ?, ?, ?, ?)"},
        {"F","ORCL",INSERT_AUDIT_MESSAGE,"INSERT INTO PTAuditMsgs(AuditMsgID, ClassID, ObjectID, Name, UserID, ServerName, AuditMsgTime, AuditMsgType, AuditMsgContent) VALUES (ptauditmsg_seq.nextval,?, ?, ?, ?, ?, ?, ?, ?)"},
        {"F","DB2",INSERT_AUDIT_MESSAGE,"INSERT INTO PTAuditMsgs(ClassID, ObjectID, Name, UserID, ServerName, AuditMsgTime, AuditMsgType, AuditMsgContent) VALUES (?, ?, ?, ?, ?, ?, ?, ?)"},
        {"F","ANSI",INSERT_JOB_LOG_ENTRY,"INSERT INTO PTJOBLOGS(INSTANCEID, JOBID, OPCLASSID, OPOBJECTID,     SEQID, LOGLINE, APPENDED) VALUES (?, ?, ?, ?, ?, ?, ?)"},
        {"F","ANSI",INSERT_LOCALIZATIONS_ITEM,"INSERT INTO PTLOCALIZATIONS (CLASSID, ITEMID, STRINGID, LANG, LOCALSTRING, LASTMODIFIED, DELETED) VALUES (?, ?, ?, ?, ?, { fn NOW() }, 0)"},
        {"F","ANSI",INSERT_OBJECT,"INSERT INTO {0}({1}) VALUES({2})"},
        {"F","ANSI",INSERT_OBJECT_BLOB,"INSERT INTO PTOBJECTBLOBS(OBJECTID,CLASSID,DATANOTE) VALUES(?,?,?)"},
        {"F","ANSI",INSERT_OBJECT_LOCK,"INSERT INTO PTOBJECTLOCKS(OBJECTID,CLASSID,LOCKINGUSERID,FROMMACHINENAME,ACQUIREDAT,EXPIRESAT) VALUES(?,?,?,?,?,?)"},
        {"F","ANSI",INSERT_OBJECT_PROPS,"INSERT INTO PTOBJECTPROPERTIES(OBJECTID,CLASSID,PAGENUMBER{0}) VALUES(?,?,?{1})"},
        {"F","ANSI",INSERT_SEARCHABLE_STATUS_ROW,"INSERT INTO PTSearchStatus (ClassID, ObjectID, Status) VALUES (?, ?, ?)"},
        {"T","ANSI",LOOKUP_NUMERIC_USERNAME,"SELECT LoginName, UserType, ObjectID, NumPassword, Name, AuthUniqueName, UserID, LockCreated, LockCanExpire FROM {oj ptusers a LEFT OUTER JOIN ptlockedaccounts c ON a.objectid=c.userid} WHERE NumUserName = ?"},
        {"T","ANSI",QUERY_ADMIN_FOLDER,"SELECT {0} FROM {1} a, {2} b,PTVGROUPMEMBERSHIP c, PTMIGRATION m WHERE c.USERID=? AND c.GROUPID=b.GROUPID AND a.OBJECTID=b.OBJECTID AND b.CLASSID=? AND a.FOLDERID =? AND m.OBJECTID=a.OBJECTID AND m.CLASSID=b.CLASSID"},
        {"T","ANSI",QUERY_ADMIN_FOLDER_FOLDER_LEVEL_ACL_ONLY,"SELECT {0} FROM {1} a, {2} b,PTVGROUPMEMBERSHIP c, PTMIGRATION m WHERE c.USERID=? AND c.GROUPID=b.GROUPID AND a.FOLDERID=b.FOLDERID AND a.FOLDERID =? AND m.OBJECTID=a.OBJECTID AND m.CLASSID={3}"},
        {"T","ANSI",QUERY_ADMIN_FOLDER_FOLDER_LEVEL_ACL_ONLY2,"SELECT {0} FROM (SELECT {1} FROM (SELECT {2} FROM {3} a WHERE a.FOLDERID=?) a, {4} b,PTVGROUPMEMBERSHIP c WHERE c.USERID=? AND c.GROUPID=b.GROUPID AND a.FOLDERID=b.FOLDERID) a, PTMIGRATION m WHERE m.OBJECTID=a.OBJECTID AND m.CLASSID={5}"},
        {"T","ANSI",QUERY_ADMIN_FOLDER_NONSECURE,"SELECT {0} FROM {1} a, PTMIGRATION m WHERE a.FOLDERID =? AND m.OBJECTID=a.OBJECTID AND m.CLASSID={2}"},
        {"T","ANSI",QUERY_ALL,"SELECT {0} FROM {1} a, {2} b,PTVGROUPMEMBERSHIP c, PTMIGRATION m WHERE c.USERID=? AND c.GROUPID=b.GROUPID AND a.OBJECTID=b.OBJECTID AND b.CLASSID=? AND m.OBJECTID=a.OBJECTID AND m.CLASSID=b.CLASSID"},
        {"T","ANSI",QUERY_ALL_FOLDER_LEVEL_ACL_ONLY,"SELECT {0} FROM {1} a, {2} b,PTVGROUPMEMBERSHIP c, PTMIGRATION m WHERE c.USERID=? AND c.GROUPID=b.GROUPID AND a.FOLDERID=b.FOLDERID AND m.OBJECTID=a.OBJECTID AND m.CLASSID={3}"},
        {"T","ANSI",QUERY_ALL_NONSECURE,"SELECT {0} FROM {1} a, PTMIGRATION m WHERE a.OBJECTID > 0 AND m.OBJECTID=a.OBJECTID AND m.CLASSID={2}"},
        {"T","ANSI",QUERY_OBJECT_NAME,"SELECT Name FROM {0} Where ObjectID = ?"},
        {"T","ANSI",QUERY_USER_ACCESS,"SELECT DISTINCT(b.ACCESSLEVEL) FROM {0} b, PTVGroupMembership gm WHERE b.groupid = gm.groupid AND gm.userid=? AND b.classid=? AND b.objectid=? ORDER BY b.ACCESSLEVEL DESC"},
        {"T","ANSI",QUERY_USER_ACCESS_FOLDER_LEVEL_ACL_ONLY,"SELECT DISTINCT(b.ACCESSLEVEL) FROM {0} a, {1} b, PTVGroupMembership gm WHERE a.objectid = ? AND a.folderid = b.folderid AND b.groupid = gm.groupid AND gm.userid=? ORDER BY b.ACCESSLEVEL DESC"},
        {"F","ANSI",RENEW_OBJECT_LOCK,"UPDATE PTObjectLocks Set ExpiresAt=? WHERE ObjectID=? AND ClassID=? AND AcquiredAt=?"},
        {"T","ANSI",SELECT_ADMIN_FOLDER_EXISTS,"SELECT COUNT(*) AS TALLY FROM PTAdminFolders WHERE FolderID=?"},
        {"T","ANSI",SELECT_ADMIN_FOLDERID,"SELECT FOLDERID FROM {0} WHERE OBJECTID = ?"},
        {"T","ANSI",SELECT_CHECK_DESCENDANT_LEVEL1_FOLDER,"SELECT FolderID FROM PTAdminFolderIDPaths WHERE IDAtLevel1 = ? AND FolderID = ?"},
        {"T","ANSI",SELECT_CSVROLEMEMBERSHIP,"SELECT DISTINCT rm.objectid FROM CSVROLEMEMBERSHIP rm, PTVGROUPMEMBERSHIP gm WHERE gm.groupid=rm.ptgroupid AND gm.userid=? order by rm.objectid"},
        {"T","ANSI",SELECT_DEFAULT_ACL_GROUP_IDS,"SELECT ObjectID, Name FROM PTUserGroups WHERE ObjectID in ({0}) ORDER BY ObjectID ASC"},
        {"T","ANSI",SELECT_LOCALIZATIONS_ALL_FOR_STRING,"SELECT LANG, LOCALSTRING FROM PTLOCALIZATIONS WHERE CLASSID = ? AND ITEMID = ? AND STRINGID = ? AND DELETED = 0"},
        {"T","ANSI",SELECT_LOCALIZATIONS_ALL_NOT_DELETED,"SELECT CLASSID, ITEMID, STRINGID, LANG, LOCALSTRING, LASTMODIFIED, DELETED FROM PTLOCALIZATIONS WHERE DELETED = 0"},
        {"T","ANSI",SELECT_LOCALIZATIONS_RECENT_INCL_DELETED,"SELECT CLASSID, ITEMID, STRINGID, LANG, LOCALSTRING, LASTMODIFIED, DELETED FROM PTLOCALIZATIONS WHERE LASTMODIFIED > ? ORDER BY LASTMODIFIED ASC"},
        {"T","ANSI",SELECT_LOCALIZED_STRINGS_OBJ,"SELECT {0}, {1}, {2}, {3} FROM {4} WHERE {5} != 0"},
        {"T","ANSI",SQL_LOCALIZED_STRINGS_GADGET_NOTTEMPLATE, "SELECT {0}, {1}, {2}, {3} FROM {4} WHERE {5} != 0 AND GADGETTYPE != {6}"},
        {"T","ANSI",SQL_LOCALIZED_STRINGS_GADGET_TEMPLATE, "SELECT {0}, {1}, {2}, {3} FROM {4} WHERE {5} != 0 AND GADGETTYPE = {6}"},
        {"T","ANSI",SELECT_JOB_INSTANCE_ID,"SELECT MAX(INSTANCEID) FROM PTJOBHISTORY WHERE JOBID = ?"},
        {"T","ANSI",SELECT_MAX_JOBLOG_SEQID,"SELECT MAX(SEQID) FROM PTJOBLOGS WHERE JOBID = ? and INSTANCEID = ?"},
        {"T","ANSI",SELECT_NEXT_OBJECT_ID,"Select NextObjectID From PTObjectCounters Where ClassID = ?"},
        {"T","ANSI",SELECT_OBJECT,"SELECT {0} FROM {1} a, {2} b,PTVGROUPMEMBERSHIP c, PTMIGRATION m WHERE c.USERID=? AND c.GROUPID=b.GROUPID AND a.OBJECTID=b.OBJECTID AND b.CLASSID=? AND a.OBJECTID=? AND m.OBJECTID=a.OBJECTID AND m.CLASSID=b.CLASSID"},
        {"T","ANSI",SELECT_OBJECT_NO_SECURITY_NO_MIGRATION,"SELECT {0} FROM {1} a WHERE a.OBJECTID=?"},
        {"T","ANSI",SELECT_OBJECT_ACL,"SELECT DISTINCT(z.OBJECTID),{0} AS CLASSID,b.ACCESSLEVEL,z.NAME,z.ISLOCALIZED  FROM PTUserGroups z, {1} b  WHERE z.objectid=b.groupid AND b.objectid=? AND b.classid=? UNION ALL SELECT DISTINCT(a.OBJECTID),{2} AS CLASSID,b.ACCESSLEVEL,a.NAME,0 AS ISLOCALIZED FROM PTUsers a, {3} b  WHERE -b.groupid=a.objectid AND b.objectid=? and b.classid=?"},
        {"T","ANSI",SELECT_OBJECT_BLOB,"SELECT DATANOTE,DATABLOB FROM PTOBJECTBLOBS WHERE ObjectID=? AND CLASSID=?"},
        {"T","ANSI",SELECT_OBJECT_EXISTS,"SELECT ObjectID FROM {0} WHERE ObjectID=?"},
        {"T","ANSI",SELECT_OBJECT_FOLDER_LEVEL_ACL_ONLY,"SELECT {0} FROM {1} a, {2} b,PTVGROUPMEMBERSHIP c, PTMIGRATION m WHERE c.USERID=? AND c.GROUPID=b.GROUPID AND a.FOLDERID=b.FOLDERID AND a.OBJECTID=? AND m.OBJECTID=a.OBJECTID AND m.CLASSID={3}"},
        {"T","ANSI",SELECT_OBJECT_LOCK,"SELECT OBJECTID,CLASSID,LOCKINGUSERID,FROMMACHINENAME,ACQUIREDAT,EXPIRESAT FROM PTOBJECTLOCKS WHERE OBJECTID=? AND CLASSID=?"},
        {"T","ANSI",SELECT_OBJECT_PARTIAL_ACL,"SELECT {0} FROM {1} a, PTMIGRATION m, (SELECT {2} AS ACCESSLEVEL FROM {3} WHERE OBJECTID=? UNION SELECT DISTINCT(os.ACCESSLEVEL) FROM {4} os, PTVGROUPMEMBERSHIP gm WHERE gm.USERID=? AND gm.GROUPID=os.GROUPID AND os.CLASSID=? AND os.OBJECTID=? ) b WHERE a.OBJECTID=? AND m.OBJECTID=a.OBJECTID AND m.CLASSID={5}"},
        {"T","ANSI",SELECT_OBJECT_PROPS,"SELECT {0} FROM PTOBJECTPROPERTIES WHERE ObjectID=? AND CLASSID=? ORDER BY PAGENUMBER ASC"},
        {"T","ANSI",SELECT_SUBQUERY_ORDERBY,"SELECT a.* FROM ({0}) a {1}"},
        {"F","ANSI",UPDATE_DEL_SEARCHABLE_STATUS_ROW,"UPDATE PTSearchStatus SET Status = 3 WHERE ClassID = ? AND OBJECTID = ?"},
        {"F","ANSI",UPDATE_LOCALIZATIONS_ITEM,"UPDATE PTLOCALIZATIONS SET LOCALSTRING = ?, DELETED = 0, LASTMODIFIED = { fn NOW() } WHERE CLASSID = ? AND ITEMID = ? AND STRINGID = ? AND LANG = ?"},
        {"F","ANSI",UPDATE_LOCALIZATIONS_MARK_ITEM_DELETED,"UPDATE PTLOCALIZATIONS SET DELETED = 1, LASTMODIFIED = { fn NOW() } WHERE CLASSID = ? AND ITEMID = ? AND STRINGID = ? AND LANG = ?"},
        {"F","ANSI",UPDATE_LOCALIZATIONS_PURGED_MARKED_ITEMS,"DELETE FROM PTLOCALIZATIONS WHERE DELETED <> 0"},
        {"F","ANSI",UPDATE_NEXT_OBJECT_ID,"Update PTObjectCounters set NextObjectID = NextObjectID + ? Where ClassID = ?"},
        {"F","ANSI",UPDATE_SEARCH_STATUS,"UPDATE PTSearchStatus SET Status = ? WHERE ClassID = ? AND OBJECTID = ?"},
        {"F","ANSI",UPDATE_SERVER_CONFIG_PARAM,"UPDATE PTServerConfig SET Value = {0} WHERE SettingID = ?"},
    };

    /**
     * The only CorePkgSQL created here; the static GetQuery methods keep their helper in it.
     */
    private static final CorePkgSQL instance = new CorePkgSQL();
    /**
     * Null until the first GetQuery call; both overloads are static synchronized and so lock the
     * class, and only the first caller builds the helper.
     */
    private OpenQueryHelper helper;
    
    /**
     * Returns the SQL string corresponding to the specified query id.
     * 
     * @param queryID The query identifier.
     * @return The SQL string.
     */
    public static synchronized String GetQuery(String queryID)
    {
        // Because set-up is lazy, the database service must be available by the first lookup
        // rather than when the class loads.
        if (instance.helper == null)
        {
            instance.helper = new OpenQueryHelper(InternalSession.GetDatabaseService(), dbQueries, "com.lansadex.server.impl.core");
            // Initialised inside the same lock, before any query text is read from it.
            instance.helper.Init();
        }
        
        // Returns the helper's text for the id with any {n} tokens still as written, so templated
        // ids need the two-argument form.
        return instance.helper.GetQuery(queryID);
    }
    
    /**
     * Retrieves the query associated with the specified id and returns the formatted statement.
     * 
     * @param queryID The query identifier.
     * @param formattingArgs The formatting arguments.
     * @return The resulting formatted query text.
     */
    public static synchronized String GetQuery(String queryID, Object[] formattingArgs)
    {
        // Same lazy set-up as the one-argument form, so either overload can be the first call.
        if (instance.helper == null)
        {
            instance.helper = new OpenQueryHelper(InternalSession.GetDatabaseService(), dbQueries, "com.lansadex.server.impl.core");
            instance.helper.Init();
        }
        
        // The raw text is fetched first, exactly as the one-argument form returns it.
        String query = instance.helper.GetQuery(queryID);

        // For DELETE_OBJECT the single argument names the table for {0}, such as PTUSERS, and the
        // ObjectID ? remains for the caller to bind.
        return Global.ReplaceTokens(query, formattingArgs);
    }

    /**
     * Returns all queries of this package for registration.
     */
    public String[][] RegisterQueries()
    {
        // Returns the table array itself, not a copy, and does not build or touch the helper.
        return dbQueries;
    }

}
