/*
 * Supplies SQL text for user, group, membership, account-lock, signature and authentication-source
 * work, looked up by string ids. Callers use the public constants as ids. The private table pairs
 * each id with a dialect tag and statement text, and is handed both to a lazily built
 * OpenQueryHelper and to RegisterQueries. Both GetQuery overloads build that helper on their first
 * call, under the class lock, from the database service returned by InternalSession, so that
 * service must be available before any query is requested. The second overload also passes the
 * text and the caller's arguments to Global.ReplaceTokens, for statements holding {0}-style
 * tokens.
 */
package com.lansadex.server.impl.users;

import com.lansadex.openkernel.util.IPkgSQL;
import com.lansadex.openkernel.util.OpenQueryHelper;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;

/**
 * Implements IPkgSQL only through RegisterQueries. The lookups are static and work through one
 * private instance whose only state is the helper.
 */
public class UsersPkgSQL implements IPkgSQL
{
    /**
     * Each constant's value, not its Java name, is the key matched against the third column of
     * dbQueries, so the two must be kept identical. This entry and DELETE_CHILD_GROUP_STORED_PROC
     * map to a bare procedure name with four markers rather than to a SELECT, INSERT, UPDATE or
     * DELETE.
     */
    public static final String ADD_CHILD_GROUP_STORED_PROC = "ADD_CHILD_GROUP_STORED_PROC";
    public static final String ADD_FOLDER_SHORTCUT = "ADD_FOLDER_SHORTCUT";
    /**
     * The admin form binds only the community id to exclude and reports a fixed access level of 15
     * for every other community. COMMUNITY_MANAGER_QUERY binds that id and then the user id twice.
     * It keeps communities where one of the user's groups has access level 7 or more and where
     * some group of the user has any security row.
     */
    public static final String ADMIN_COMMUNITY_MANAGER_QUERY = "ADMIN_COMMUNITY_MANAGER_QUERY";
    /**
     * This delete and COUNT_AGENT_DISABLED_USERS use the same join and both bind the auth source
     * id and then the lock description. If nothing changes between the two calls, the count equals
     * the number of lock rows the delete removes.
     */
    public static final String BULK_REENABLE_AGENT_DISABLED_USERS = "BULK_REENABLE_AGENT_DISABLED_USERS";
    public static final String CLEAR_EVERYONE_GROUP = "CLEAR_EVERYONE_GROUP";
    /**
     * Takes no parameter and empties the whole map; USER_INFO_MAP_INSERT adds rows back one
     * property id and attribute pair at a time.
     */
    public static final String CLEAR_USER_INFO_MAP = "CLEAR_USER_INFO_MAP";
    public static final String CLEAR_USERGROUP_SIGNATURE = "CLEAR_USERGROUP_SIGNATURE";
    /**
     * The scoped forms delete stored signatures for every group of one auth source, for the direct
     * parents of one child group through PTGROUPLINKS, or for every group in the user's flattened
     * membership view PTVGROUPMEMBERSHIP.
     */
    public static final String CLEAR_USERGROUP_SIGNATURE_FOR_AUTHSOURCE = "CLEAR_USERGROUP_SIGNATURE_FOR_AUTHSOURCE";
    public static final String CLEAR_USERGROUP_SIGNATURE_FOR_GROUP = "CLEAR_USERGROUP_SIGNATURE_FOR_GROUP";
    public static final String CLEAR_USERGROUP_SIGNATURE_FOR_USER = "CLEAR_USERGROUP_SIGNATURE_FOR_USER";
    /**
     * CLONE_GROUP_ACTIVITY_RIGHTS and COPY_GROUP_USERS put a {0} token in the select list for the
     * target group and bind only the source group id, so they are fetched through the overload
     * that takes formattingArgs. The copy also carries over both membership flags. Its join with
     * PTUSERS means only links whose user row still exists are copied.
     */
    public static final String CLONE_GROUP_ACTIVITY_RIGHTS = "CLONE_GROUP_ACTIVITY_RIGHTS";
    public static final String COMMUNITY_MANAGER_QUERY = "COMMUNITY_MANAGER_QUERY";
    public static final String COPY_GROUP_USERS = "COPY_GROUP_USERS";
    public static final String COUNT_AGENT_DISABLED_USERS = "COUNT_AGENT_DISABLED_USERS";
    public static final String DELETE_CHILD_GROUP_STORED_PROC = "DELETE_CHILD_GROUP_STORED_PROC";
    public static final String DELETE_DYNAMIC_GROUP_TEMP_LINKS = "DELETE_DYNAMIC_GROUP_TEMP_LINKS";
    /**
     * Binds the can-expire flag value and a cutoff time, and deletes only locks created before
     * that time. Rows with a null LockCreated never match, so those locks stay until
     * UNLOCK_USER_ACCOUNT removes them by user id.
     */
    public static final String DELETE_EXPIRED_ACCOUNT_LOCKS = "DELETE_EXPIRED_ACCOUNT_LOCKS";
    public static final String DELETE_FOLDER_ADMIN_FOLDER_SHORTCUTS = "DELETE_FOLDER_ADMIN_FOLDER_SHORTCUTS";
    /**
     * Both markers take the same group id, so one statement removes the group's links as child and
     * as parent.
     */
    public static final String DELETE_GROUP_LINKS = "DELETE_GROUP_LINKS";
    /**
     * Needs no parameter and deletes lock rows whose user id no longer has a PTUsers row.
     */
    public static final String DELETE_NONEXISTANT_LOCKED_USERS = "DELETE_NONEXISTANT_LOCKED_USERS";
    public static final String DELETE_USER_ADMIN_FOLDER_SHORTCUTS = "DELETE_USER_ADMIN_FOLDER_SHORTCUTS";
    public static final String DELETE_USER_SIGNATURE = "DELETE_USER_SIGNATURE";
    public static final String GET_GROUPNAME_FROM_GROUPID = "GET_GROUPNAME_FROM_GROUPID";
    public static final String GET_USERNAME_FROM_USERID = "GET_USERNAME_FROM_USERID";
    /**
     * Writes to PTGROUPSINGROUPS, the table the flattened parent and inherited-rights queries
     * read. Those queries drop rows whose parent equals the child, so a group linked to itself
     * here is not listed as its own parent.
     */
    public static final String INSERT_GROUP_SELF_LINK = "INSERT_GROUP_SELF_LINK";
    public static final String INSERT_USER_INTO_GROUP = "INSERT_USER_INTO_GROUP";
    /**
     * With the related temp-links statements this resyncs dynamic membership from the scratch
     * table PTDGROUPLINKSCRATCH. This insert adds scratch users not yet linked, with ISDYNAMIC 1
     * and ISSTATIC 0, binding the group id three times. The update variant sets ISDYNAMIC to 1 on
     * links that already exist. The NOTIN removal clears ISDYNAMIC for linked users missing from
     * the scratch rows, and DELETE_DYNAMIC_GROUP_TEMP_LINKS empties the group's scratch rows. The
     * DB2 row differs only by casting the first marker to INTEGER.
     */
    public static final String INSERT_USER_INTO_GROUP_IN_TEMP_LINKS = "INSERT_USER_INTO_GROUP_IN_TEMP_LINKS";
    public static final String INSERT_USER_SIGNATURE = "INSERT_USER_SIGNATURE";
    public static final String INSERT_USERGROUP_PROPERTY_MAPPING = "INSERT_USERGROUP_PROPERTY_MAPPING";
    /**
     * Binds child and parent ids, then a property id that the SQL negates, then a group id.
     * Because UNION removes duplicate rows, the result has one row when both counts are equal and
     * two rows otherwise. For example, counts 0 and 0 give one row of 0, while counts 1 and 0 give
     * two rows.
     */
    public static final String IS_GROUP_IN_GROUP_HIERARCHICAL = "IS_GROUP_IN_GROUP_HIERARCHICAL";
    /**
     * Returns a single TALLY row; 0 means the user has no row for that group in the flattened
     * membership view.
     */
    public static final String IS_USER_IN_GROUP_HIERARCHICAL = "IS_USER_IN_GROUP_HIERARCHICAL";
    public static final String LOCK_USER_ACCOUNT = "LOCK_USER_ACCOUNT";
    public static final String LOOKUP_LOCKED_STATUS_BY_ID = "LOOKUP_LOCKED_STATUS_BY_ID";
    /**
     * Binds a numeric user name and a login name, and returns users who share that numeric name
     * under a different login name.
     */
    public static final String LOOKUP_OBJECTID_BY_NUM_USERNAME = "LOOKUP_OBJECTID_BY_NUM_USERNAME";
    /**
     * Binds only the user id and returns type, id and multi-value columns with no security filter.
     * USER_INFO_QUERY binds the viewing user and then the subject user. It keeps only properties
     * on which one of the viewer's groups has a security row with class 36 and access level above
     * 1, and skips value type 9.
     */
    public static final String OWN_USER_INFO_QUERY = "OWN_USER_INFO_QUERY";
    /**
     * The {0} token is the select column list, supplied through formattingArgs. The inherited
     * variants bind the group id as CHILDID and again for PARENTID <> ?. With group 7 in both
     * places, they return rights granted to 7's ancestors but not rights granted to 7 directly.
     */
    public static final String QUERY_ACTIVITY_RIGHTS_FOR_GROUP = "QUERY_ACTIVITY_RIGHTS_FOR_GROUP";
    public static final String QUERY_ADMIN_FOLDER_SHORTCUTS = "QUERY_ADMIN_FOLDER_SHORTCUTS";
    public static final String QUERY_ALL_INHERITED_ACTIVITY_RIGHTS_FOR_GROUP = "QUERY_ALL_INHERITED_ACTIVITY_RIGHTS_FOR_GROUP";
    /**
     * Both locked-account listings join lock rows to PTUsers, leave out users whose FolderID is 3
     * and put the newest lock first. QUERY_SOME_LOCKED_ACCOUNTS additionally binds one
     * description.
     */
    public static final String QUERY_ALL_LOCKED_ACCOUNTS = "QUERY_ALL_LOCKED_ACCOUNTS";
    public static final String QUERY_COUNT_OF_USERS_IN_GROUP = "QUERY_COUNT_OF_USERS_IN_GROUP";
    /**
     * The {0} token names the flag column to test and the second marker its value. For example,
     * {0} = ISSTATIC with value 1 counts static links only. SELECT_GROUP_MEMBERS_WITH_TYPE uses
     * the same pattern.
     */
    public static final String QUERY_COUNT_OF_USERS_IN_GROUP_WITH_TYPE = "QUERY_COUNT_OF_USERS_IN_GROUP_WITH_TYPE";
    /**
     * Counts a link as membership when either flag is 1. Because the results are ordered by
     * ObjectID descending, the most recently numbered groups come first.
     */
    public static final String QUERY_DIRECT_USERGROUPS = "QUERY_DIRECT_USERGROUPS";
    /**
     * Binds the user id and then exact ISSTATIC and ISDYNAMIC values. For example, (user, 0, 1)
     * returns groups where the user is only a dynamic member.
     */
    public static final String QUERY_DYNAMIC_USERGROUPS = "QUERY_DYNAMIC_USERGROUPS";
    /**
     * Matches on both name checksum columns, so candidates must agree on both values.
     */
    public static final String QUERY_DUPLICATE_USERS = "QUERY_DUPLICATE_USERS";
    public static final String QUERY_FLATTENED_USERGROUPS = "QUERY_FLATTENED_USERGROUPS";
    public static final String QUERY_GROUPS_DEPENDENT_ON_PROPERTY = "QUERY_GROUPS_DEPENDENT_ON_PROPERTY";
    public static final String QUERY_INHERITED_ACTIVITY_RIGHTS_FOR_GROUP = "QUERY_INHERITED_ACTIVITY_RIGHTS_FOR_GROUP";
    public static final String QUERY_SOME_LOCKED_ACCOUNTS = "QUERY_SOME_LOCKED_ACCOUNTS";
    public static final String QUERY_USER_SIGNATURE = "QUERY_USER_SIGNATURE";
    /**
     * Deletes only links whose two flags are both 0. A link survives until
     * REMOVE_STATIC_USERS_FROM_GROUP and REMOVE_DYNAMIC_USERS_FROM_GROUP (or the single-user
     * attribute updates) have cleared both of its flags.
     */
    public static final String REMOVE_ALL_USERS_FROM_GROUP = "REMOVE_ALL_USERS_FROM_GROUP";
    public static final String REMOVE_ALL_USERGROUP_TO_PROP_ENTRIES = "REMOVE_ALL_USERGROUP_TO_PROP_ENTRIES";
    public static final String REMOVE_DYNAMIC_USERS_FROM_GROUP = "REMOVE_DYNAMIC_USERS_FROM_GROUP";
    /**
     * The value is spelled NOTIN without an underscore, matching the key in dbQueries, unlike the
     * Java name.
     */
    public static final String REMOVE_DYNAMIC_USERS_FROM_GROUP_NOT_IN_TEMP_LINKS = "REMOVE_DYNAMIC_USERS_FROM_GROUP_NOTIN_TEMP_LINKS";
    public static final String REMOVE_STATIC_USERS_FROM_GROUP = "REMOVE_STATIC_USERS_FROM_GROUP";
    public static final String REMOVE_FOLDER_SHORTCUT = "REMOVE_FOLDER_SHORTCUT";
    public static final String REMOVE_USER_FROM_ALL_GROUPS = "REMOVE_USER_FROM_ALL_GROUPS";
    public static final String REMOVE_USER_FROM_GROUP = "REMOVE_USER_FROM_GROUP";
    /**
     * The upgrade variant also returns the prefix string and folder id. Neither form takes a
     * parameter.
     */
    public static final String SELECT_AUTHSOURCES = "SELECT_AUTHSOURCES";
    public static final String SELECT_AUTHSOURCES_DURING_UPGRADE = "SELECT_AUTHSOURCES_DURING_UPGRADE";
    /**
     * Child groups are sorted by lower-cased name, so ordering ignores case.
     * SELECT_DIRECT_CHILD_GROUPS_COUNT counts the same PTGROUPLINKS rows without the join to
     * PTUSERGROUPS.
     */
    public static final String SELECT_DIRECT_CHILD_GROUPS = "SELECT_DIRECT_CHILD_GROUPS";
    public static final String SELECT_DIRECT_CHILD_GROUPS_COUNT = "SELECT_DIRECT_CHILD_GROUPS_COUNT";
    public static final String SELECT_DIRECT_PARENT_GROUPS_FOR_GROUP = "SELECT_DIRECT_PARENT_GROUPS_FOR_GROUP";
    public static final String SELECT_FLATTENED_PARENT_GROUPS_FOR_GROUP = "SELECT_FLATTENED_PARENT_GROUPS_FOR_GROUP";
    /**
     * Reads the flattened membership view, so users in nested child groups are included, not only
     * direct links.
     */
    public static final String SELECT_FLATTENED_USERS_FOR_GROUP = "SELECT_FLATTENED_USERS_FOR_GROUP";
    public static final String SELECT_GROUP_MEMBERS = "SELECT_GROUP_MEMBERS";
    public static final String SELECT_GROUP_MEMBERS_WITH_TYPE = "SELECT_GROUP_MEMBERS_WITH_TYPE";
    public static final String UNLOCK_USER_ACCOUNT = "UNLOCK_USER_ACCOUNT";
    /**
     * UPDATE_AUTHSOURCES has no markers. Its last-modified value, web service id and object id all
     * come in as tokens {0}, {1} and {2} through formattingArgs.
     */
    public static final String UPDATE_AUTHPARTNERS = "UPDATE_AUTHPARTNERS";
    public static final String UPDATE_AUTHSOURCES = "UPDATE_AUTHSOURCES";
    /**
     * Each last-modified statement binds the timestamp and the modifying user first, then the
     * target id. The all-usergroups form touches every group in the user's flattened membership.
     */
    public static final String UPDATE_LAST_MODIFIED_ALL_USERGROUPS_FOR_USER = "UPDATE_LAST_MODIFIED_ALL_USERGROUPS_FOR_USER";
    public static final String UPDATE_LAST_MODIFIED_FOR_WEB_SERVICE = "UPDATE_LAST_MODIFIED_FOR_WEB_SERVICE";
    public static final String UPDATE_LAST_MODIFIED_USER = "UPDATE_LAST_MODIFIED_USER";
    public static final String UPDATE_LAST_MODIFIED_USERGROUP = "UPDATE_LAST_MODIFIED_USERGROUP";
    public static final String UPDATE_NUMERIC_PASSWORD = "UPDATE_NUMERIC_PASSWORD";
    /**
     * Sets the numeric user name and numeric password together; UPDATE_NUMERIC_PASSWORD changes
     * only the password.
     */
    public static final String UPDATE_NUMERIC_USERNAME = "UPDATE_NUMERIC_USERNAME";
    public static final String UPDATE_PASSWORD = "UPDATE_PASSWORD";
    public static final String UPDATE_USER_DYNAMIC_MEMBERSHIP_ATTRIBUTE = "UPDATE_USER_DYNAMIC_MEMBERSHIP_ATTRIBUTE";
    public static final String UPDATE_USER_DYNAMIC_MEMBERSHIP_ATTRIBUTE_IN_TEMP_LINKS = "UPDATE_USER_DYNAMIC_MEMBERSHIP_ATTRIBUTE_IN_TEMP_LINKS";
    public static final String UPDATE_USER_SIGNATURE = "UPDATE_USER_SIGNATURE";
    public static final String UPDATE_USER_STATIC_MEMBERSHIP_ATTRIBUTE = "UPDATE_USER_STATIC_MEMBERSHIP_ATTRIBUTE";
    public static final String UPDATE_USERGROUP_PROPMAP_ENTRIES = "UPDATE_USERGROUP_PROPMAP_ENTRIES";
    public static final String UPDATE_USERGROUP_PROPMAP_ENTRY = "UPDATE_USERGROUP_PROPMAP_ENTRY";
    public static final String USER_INFO_MAP_INSERT = "USER_INFO_MAP_INSERT";
    public static final String USER_INFO_MAP_QUERY = "USER_INFO_MAP_QUERY";
    public static final String USER_INFO_QUERY = "USER_INFO_QUERY";
    /**
     * The admin form returns the user's row unconditionally. USER_NAME_QUERY binds the target user
     * and then the viewing user, and returns a row only when one of the viewer's groups has an
     * admin-folder security entry on the target's folder.
     */
    public static final String USER_NAME_ADMIN_QUERY = "USER_NAME_ADMIN_QUERY";
    public static final String USER_NAME_QUERY = "USER_NAME_QUERY";
    public static final String VIEWEE_ADMIN_COMMUNITY_MANAGER_QUERY = "VIEWEE_ADMIN_COMMUNITY_MANAGER_QUERY";
    public static final String VIEWER_ADMIN_COMMUNITY_MANAGER_QUERY = "VIEWER_ADMIN_COMMUNITY_MANAGER_QUERY";
    /**
     * These two return the ids of auth sources and profile sources that point at the bound web
     * service id. An empty result means neither kind refers to it.
     */
    public static final String WEB_SERVICE_IS_USED_AUTH_SOURCE = "WEB_SERVICE_IS_USED_AUTH_SOURCE";
    public static final String WEB_SERVICE_IS_USED_PROFILE_SOURCE = "WEB_SERVICE_IS_USED_PROFILE_SOURCE";
    /**
     * Each row holds four strings: a flag, a dialect tag, the lookup key and the SQL text. The
     * flag is T on every SELECT row and F on every insert, update, delete or procedure row. Most
     * rows are tagged ANSI; only INSERT_USER_INTO_GROUP_IN_TEMP_LINKS has MSSQL, ORCL and DB2
     * rows.
     */
    private static final String[][] dbQueries = 
    {
        { "F", "ANSI", "ADD_CHILD_GROUP_STORED_PROC", "PTPADDGROUPLINK (?, ?, ?, ?)" },
        { "F", "ANSI", "ADD_FOLDER_SHORTCUT", "INSERT INTO PTADMINFOLDERSHORTCUTS(USERID, FOLDERID) VALUES(?, ?)" },
        { "T", "ANSI", "ADMIN_COMMUNITY_MANAGER_QUERY", "select distinct c.name, c.description, c.objectid, c.islocalized, 15 accesslevel from ptcommunities c where c.objectid != ? order by c.name" },
        { "F", "ANSI", "BULK_REENABLE_AGENT_DISABLED_USERS", "DELETE from PTLOCKEDACCOUNTS \tWHERE PTLOCKEDACCOUNTS.USERID IN \t\t(SELECT PTLOCKEDACCOUNTS.USERID from \t\t\t(PTLOCKEDACCOUNTS JOIN PTUSERS ON PTLOCKEDACCOUNTS.USERID=PTUSERS.OBJECTID) \t\tWHERE PTUSERS.AUTHSOURCEID=? AND PTLOCKEDACCOUNTS.DESCRIPTION=?)" },
        { "F", "ANSI", "CLEAR_EVERYONE_GROUP", "UPDATE PTAuthSources SET EveryoneGroupID = -1 WHERE EveryoneGroupID = ?" },
        { "F", "ANSI", "CLEAR_USER_INFO_MAP", "DELETE FROM PTUserInfoMap" },
        { "F", "ANSI", "CLEAR_USERGROUP_SIGNATURE", "DELETE FROM PTUSERGROUPSIGNATURES WHERE GROUPID = ?" },
        { "F", "ANSI", "CLEAR_USERGROUP_SIGNATURE_FOR_AUTHSOURCE", "DELETE FROM PTUSERGROUPSIGNATURES WHERE GROUPID IN (  \tSELECT OBJECTID \tFROM PTUSERGROUPS \tWHERE AUTHSOURCEID = ? )" },
        { "F", "ANSI", "CLEAR_USERGROUP_SIGNATURE_FOR_GROUP", "DELETE FROM PTUSERGROUPSIGNATURES WHERE GROUPID IN (  \tSELECT PARENTID AS GROUPID \tFROM PTGROUPLINKS \tWHERE CHILDID = ? )" },
        { "F", "ANSI", "CLEAR_USERGROUP_SIGNATURE_FOR_USER", "DELETE FROM PTUSERGROUPSIGNATURES WHERE GROUPID IN (  \tSELECT GROUPID \tFROM PTVGROUPMEMBERSHIP \tWHERE USERID = ? )" },
        { "F", "ANSI", "CLONE_GROUP_ACTIVITY_RIGHTS", "INSERT INTO PTACTIVITYSECURITY(GroupID, ActivityID)  SELECT {0} AS GroupID, a.ActivityID FROM PTACTIVITYSECURITY a WHERE a.GroupID=?" },
        { "T", "ANSI", "COMMUNITY_MANAGER_QUERY", "select distinct c.name, c.description, c.objectid, c.islocalized, cs1.accesslevel from ptcommunities c, ptcommsecurity cs1, ptvgroupmembership gm1, ptcommsecurity cs2, ptvgroupmembership gm2 where c.objectid != ? and c.objectid = cs1.objectid and gm1.userid = ? and gm1.groupid = cs1.groupid and cs1.accesslevel >= 7 and c.objectid = cs2.objectid and gm2.userid = ? and gm2.groupid = cs2.groupid order by c.name" },
        { "F", "ANSI", "COPY_GROUP_USERS", "INSERT INTO PTUSERLINKS(UserID,GroupID, ISDYNAMIC, ISSTATIC) \tSELECT a.UserID, {0} AS GroupID, ISDYNAMIC, ISSTATIC \tFROM PTUSERLINKS a, PTUSERS b \tWHERE a.UserID=b.ObjectID AND GroupID=?" },
        { "T", "ANSI", "COUNT_AGENT_DISABLED_USERS", "SELECT COUNT(PTLOCKEDACCOUNTS.USERID) AS N from \t\t\t(PTLOCKEDACCOUNTS JOIN PTUSERS ON PTLOCKEDACCOUNTS.USERID=PTUSERS.OBJECTID) \t\t WHERE PTUSERS.AUTHSOURCEID=? AND PTLOCKEDACCOUNTS.DESCRIPTION = ?" },
        { "F", "ANSI", "DELETE_CHILD_GROUP_STORED_PROC", "PTPDELGROUPLINK(?,?,?,?)" },
        { "F", "ANSI", "DELETE_DYNAMIC_GROUP_TEMP_LINKS", "DELETE \tFROM PTDGROUPLINKSCRATCH \tWHERE groupid = ?" },
        { "F", "ANSI", "DELETE_EXPIRED_ACCOUNT_LOCKS", "DELETE FROM PTLockedAccounts WHERE LockCanExpire=? AND LockCreated < ? AND LockCreated IS NOT NULL" },
        { "F", "ANSI", "DELETE_FOLDER_ADMIN_FOLDER_SHORTCUTS", "DELETE FROM PTADMINFOLDERSHORTCUTS WHERE FOLDERID = ?" },
        { "F", "ANSI", "DELETE_GROUP_LINKS", "DELETE FROM PTGROUPLINKS WHERE CHILDID = ? OR PARENTID = ?" },
        { "F", "ANSI", "DELETE_NONEXISTANT_LOCKED_USERS", "DELETE FROM PTLockedAccounts WHERE NOT EXISTS( \tSELECT * FROM PTUsers u where PTLockedAccounts.userid = u.objectid )" },
        { "F", "ANSI", "DELETE_USER_ADMIN_FOLDER_SHORTCUTS", "DELETE FROM PTADMINFOLDERSHORTCUTS WHERE USERID = ?" },
        { "F", "ANSI", "DELETE_USER_SIGNATURE", "DELETE FROM PTUserSignatures WHERE profilesourceid = ? AND userid = ?" },
        { "T", "ANSI", "GET_GROUPNAME_FROM_GROUPID", "SELECT Name FROM PTUserGroups WHERE ObjectID = ?" },
        { "T", "ANSI", "GET_USERNAME_FROM_USERID", "SELECT Name FROM PTUsers WHERE ObjectID = ?" },
        { "F", "ANSI", "INSERT_GROUP_SELF_LINK", "INSERT INTO PTGROUPSINGROUPS(CHILDID, PARENTID) VALUES (?, ?)" },
        { "F", "ANSI", "INSERT_USER_INTO_GROUP", "INSERT INTO PTUSERLINKS(GroupID, UserID, ISDYNAMIC, ISSTATIC) VALUES(?,?,?,?)" },
        { "F", "MSSQL", "INSERT_USER_INTO_GROUP_IN_TEMP_LINKS", "INSERT INTO PTUSERLINKS (GroupID, UserID, ISDYNAMIC, ISSTATIC) \tSELECT ?, USERID, 1, 0 \t\tFROM PTDGROUPLINKSCRATCH \t\tWHERE GROUPID = ?\t\tAND USERID NOT IN\t\t ( \t\t\tSELECT USERID\t\t\t\tFROM PTUSERLINKS\t\t\t\tWHERE GROUPID = ?\t\t )" },
        { "F", "ORCL", "INSERT_USER_INTO_GROUP_IN_TEMP_LINKS", "INSERT INTO PTUSERLINKS (GroupID, UserID, ISDYNAMIC, ISSTATIC) \tSELECT ?, USERID, 1, 0 \t\tFROM PTDGROUPLINKSCRATCH \t\tWHERE GROUPID = ?\t\tAND USERID NOT IN\t\t ( \t\t\tSELECT USERID\t\t\t\tFROM PTUSERLINKS\t\t\t\tWHERE GROUPID = ?\t\t )" },
        { "F", "DB2", "INSERT_USER_INTO_GROUP_IN_TEMP_LINKS", "INSERT INTO PTUSERLINKS (GroupID, UserID, ISDYNAMIC, ISSTATIC) \tSELECT CAST(? AS INTEGER), USERID, 1, 0 \t\tFROM PTDGROUPLINKSCRATCH \t\tWHERE GROUPID = ?\t\tAND USERID NOT IN\t\t ( \t\t\tSELECT USERID\t\t\t\tFROM PTUSERLINKS\t\t\t\tWHERE GROUPID = ?\t\t )" },
        { "F", "ANSI", "INSERT_USER_SIGNATURE", "INSERT INTO PTUserSignatures (profilesourceid, userid, signature) VALUES (?, ?, ?)" },
        { "F", "ANSI", "INSERT_USERGROUP_PROPERTY_MAPPING", "INSERT INTO PTUSERGROUPPROPMAP (PROPID, GROUPID, ISDIRTY, LASTMODIFIED) VALUES (?,?,?,?)" },
        { "F", "ANSI", "UPDATE_USER_DYNAMIC_MEMBERSHIP_ATTRIBUTE", "UPDATE PTUSERLINKS \tSET ISDYNAMIC = ? \tWHERE USERID = ? \tAND GROUPID = ? " },
        { "F", "ANSI", "UPDATE_USER_DYNAMIC_MEMBERSHIP_ATTRIBUTE_IN_TEMP_LINKS", "UPDATE PTUSERLINKS \tSET ISDYNAMIC = 1 \tWHERE GROUPID = ? \tAND USERID IN \t ( \t\tSELECT USERID \t\t\tFROM PTDGROUPLINKSCRATCH \t\t\tWHERE GROUPID = ? \t )" },
        { "F", "ANSI", "UPDATE_USER_SIGNATURE", "UPDATE PTUserSignatures SET signature = ? \tWHERE profilesourceid = ? AND userid = ?" },
        { "F", "ANSI", "UPDATE_USER_STATIC_MEMBERSHIP_ATTRIBUTE", "UPDATE PTUSERLINKS \tSET ISSTATIC = ? \tWHERE USERID = ? \tAND GROUPID = ? " },
        { "F", "ANSI", "UPDATE_USERGROUP_PROPMAP_ENTRIES", "UPDATE PTUSERGROUPPROPMAP \tSET ISDIRTY = ?, \tLASTMODIFIED = ? \tWHERE GroupID = ? " },
        { "F", "ANSI", "UPDATE_USERGROUP_PROPMAP_ENTRY", "UPDATE PTUSERGROUPPROPMAP \tSET ISDIRTY = ?, \tLASTMODIFIED = ? \tWHERE PropID = ?" },
        { "T", "ANSI", "IS_GROUP_IN_GROUP_HIERARCHICAL", "SELECT COUNT(*) AS TALLY \tFROM PTGROUPSINGROUPS \tWHERE CHILDID=? AND PARENTID=? UNION SELECT COUNT(*) AS TALLY \tFROM PTUSERGROUPPROPMAP \tWHERE PROPID=-? AND GROUPID=? " },
        { "T", "ANSI", "IS_USER_IN_GROUP_HIERARCHICAL", "SELECT COUNT(*) AS TALLY FROM PTVGROUPMEMBERSHIP WHERE USERID=? AND GROUPID=?" },
        { "F", "ANSI", "LOCK_USER_ACCOUNT", "INSERT INTO PTLockedAccounts(UserID, Description, LockCreated, LockCanExpire) VALUES(?,?,?,?)" },
        { "T", "ANSI", "LOOKUP_LOCKED_STATUS_BY_ID", "SELECT USERID, DESCRIPTION, LOCKCREATED, LOCKCANEXPIRE, LASTMODIFIED_T FROM PTLockedAccounts WHERE UserID = ?" },
        { "T", "ANSI", "LOOKUP_OBJECTID_BY_NUM_USERNAME", "SELECT ObjectID FROM PTUsers WHERE NumUserName=? AND LoginName <> ?" },
        { "T", "ANSI", "OWN_USER_INFO_QUERY", "SELECT DISTINCT ui.ATTRIBUTE, pd.VALUE, p.VALUETYPE, p.OBJECTID, p.MULTIVALUED FROM PTProperties p, PTUserInfoMap ui, PTPropertyData pd WHERE ui.PROPERTYID = p.OBJECTID AND pd.PROPERTYID = p.OBJECTID AND pd.OBJECTID = ? AND pd.CLASSID = 1 " },
        { "T", "ANSI", "QUERY_ACTIVITY_RIGHTS_FOR_GROUP", "SELECT DISTINCT {0} FROM PTACTIVITYSECURITY a, PTACTIVITIES b WHERE a.GROUPID=? AND a.ACTIVITYID = b.OBJECTID" },
        { "T", "ANSI", "QUERY_ADMIN_FOLDER_SHORTCUTS", "SELECT af.FOLDERID, af.NAME, af.IsLocalized FROM PTADMINFOLDERS af,  PTADMINFOLDERSHORTCUTS afs WHERE af.FOLDERID = afs.FOLDERID AND afs.UserID = ?" },
        { "T", "ANSI", "QUERY_ALL_INHERITED_ACTIVITY_RIGHTS_FOR_GROUP", "SELECT DISTINCT b.OBJECTID, b.NAME, b.DESCRIPTION, b.URI FROM PTACTIVITYSECURITY a, PTGROUPSINGROUPS gg, PTACTIVITIES b WHERE gg.CHILDID=? AND gg.PARENTID <> ? AND a.GROUPID = gg.PARENTID AND a.ACTIVITYID = b.OBJECTID" },
        { "T", "ANSI", "QUERY_COUNT_OF_USERS_IN_GROUP", "SELECT COUNT(*) AS TALLY \tFROM PTUSERLINKS \tWHERE GROUPID=? " },
        { "T", "ANSI", "QUERY_COUNT_OF_USERS_IN_GROUP_WITH_TYPE", "SELECT COUNT(*) AS TALLY \tFROM PTUSERLINKS \tWHERE GROUPID=? \t  AND {0}=? " },
        { "T", "ANSI", "QUERY_DIRECT_USERGROUPS", "SELECT DISTINCT(a.ObjectID), a.Name, a.IsLocalized \tFROM PTUSERGROUPS a, PTUSERLINKS b \tWHERE a.ObjectID=b.GroupID \t\tAND b.UserID=? \t\tAND (b.ISSTATIC=1 OR b.ISDYNAMIC=1)  ORDER BY a.ObjectID DESC" },
        { "T", "ANSI", "QUERY_DYNAMIC_USERGROUPS", "SELECT DISTINCT(a.ObjectID), a.Name, a.IsLocalized \tFROM PTUSERGROUPS a, PTUSERLINKS b \tWHERE a.ObjectID=b.GroupID \t\tAND b.UserID=? \t\tAND (b.ISSTATIC=? AND b.ISDYNAMIC=?)  ORDER BY a.ObjectID DESC" },
        { "T", "ANSI", "QUERY_DUPLICATE_USERS", "SELECT OBJECTID, NAMECRC_A, NAMECRC_B FROM PTUSERS  WHERE NAMECRC_A = ? AND NAMECRC_B = ?" },
        { "T", "ANSI", "QUERY_FLATTENED_USERGROUPS", "SELECT DISTINCT(a.ObjectID), a.Name, a.IsLocalized FROM PTUSERGROUPS a, PTVGROUPMEMBERSHIP b WHERE a.ObjectID=b.GroupID AND b.UserID=? ORDER BY a.ObjectID DESC" },
        { "T", "ANSI", "QUERY_GROUPS_DEPENDENT_ON_PROPERTY", "SELECT DISTINCT ptug.OBJECTID, ptug.NAME FROM PTUSERGROUPS ptug, PTUSERGROUPPROPMAP ugpm WHERE ptug.OBJECTID = ugpm.GROUPID \tAND ugpm.PROPID = ? " },
        { "T", "ANSI", "QUERY_INHERITED_ACTIVITY_RIGHTS_FOR_GROUP", "SELECT DISTINCT {0} FROM PTACTIVITYSECURITY a, PTGROUPSINGROUPS gg, PTACTIVITIES b WHERE gg.CHILDID=? AND gg.PARENTID <> ? AND a.GROUPID = gg.PARENTID AND a.ACTIVITYID = b.OBJECTID" },
        { "T", "ANSI", "QUERY_ALL_LOCKED_ACCOUNTS", "SELECT a.UserID, b.Name, b.LoginName, a.Description, b.FolderID, a.LockCreated, a.LockCanExpire FROM PTLockedAccounts a, PTUsers b WHERE a.UserID = b.ObjectID AND NOT b.FolderID = 3 ORDER BY a.LockCreated desc" },
        { "T", "ANSI", "QUERY_SOME_LOCKED_ACCOUNTS", "SELECT a.UserID, b.Name, b.LoginName, a.Description, b.FolderID, a.LockCreated, a.LockCanExpire FROM PTLockedAccounts a, PTUsers b WHERE a.UserID = b.ObjectID AND a.Description = ? AND NOT b.FolderID = 3 ORDER BY a.LockCreated desc" },
        { "T", "ANSI", "QUERY_USER_SIGNATURE", "SELECT signature \tFROM PTUserSignatures\tWHERE profilesourceid = ? AND userid = ?" },
        { "F", "ANSI", "REMOVE_DYNAMIC_USERS_FROM_GROUP", "UPDATE PTUSERLINKS \tSET ISDYNAMIC = 0\tWHERE GroupID=? " },
        { "F", "ANSI", "REMOVE_DYNAMIC_USERS_FROM_GROUP_NOTIN_TEMP_LINKS", "UPDATE PTUSERLINKS \tSET ISDYNAMIC = 0 \tWHERE GROUPID = ? \tAND USERID NOT IN \t ( \t\tSELECT USERID \t\t\tFROM PTDGROUPLINKSCRATCH \t\t\tWHERE GROUPID = ? \t )" },
        { "F", "ANSI", "REMOVE_STATIC_USERS_FROM_GROUP", "UPDATE PTUSERLINKS \tSET ISSTATIC = 0\tWHERE GroupID=? " },
        { "F", "ANSI", "REMOVE_ALL_USERS_FROM_GROUP", "DELETE FROM PTUSERLINKS \tWHERE GroupID=? \t  AND ISDYNAMIC=0 \t  AND ISSTATIC=0" },
        { "F", "ANSI", "REMOVE_ALL_USERGROUP_TO_PROP_ENTRIES", "DELETE FROM PTUSERGROUPPROPMAP \tWHERE GroupID=? " },
        { "F", "ANSI", "REMOVE_FOLDER_SHORTCUT", "DELETE FROM PTADMINFOLDERSHORTCUTS WHERE USERID = ? AND FOLDERID = ?" },
        { "F", "ANSI", "REMOVE_USER_FROM_ALL_GROUPS", "DELETE FROM PTUSERLINKS WHERE UserID=?" },
        { "F", "ANSI", "REMOVE_USER_FROM_GROUP", "DELETE FROM PTUSERLINKS WHERE GroupID=? AND UserID=?" },
        { "T", "ANSI", "SELECT_AUTHSOURCES", "SELECT OBJECTID, PROVIDER FROM PTAUTHSOURCES" },
        { "T", "ANSI", "SELECT_AUTHSOURCES_DURING_UPGRADE", "SELECT OBJECTID, PROVIDER, PREFIXSTRING, FOLDERID FROM PTAUTHSOURCES" },
        { "T", "ANSI", "SELECT_DIRECT_CHILD_GROUPS", "SELECT a.ObjectID, a.Name, a.IsLocalized, a.AuthUniqueName FROM PTUSERGROUPS a, PTGROUPLINKS b WHERE b.ParentID=? AND a.ObjectID = b.ChildID ORDER BY LOWER(a.Name) ASC" },
        { "T", "ANSI", "SELECT_DIRECT_CHILD_GROUPS_COUNT", "SELECT COUNT(*) AS TALLY FROM PTGROUPLINKS WHERE PARENTID=?" },
        { "T", "ANSI", "SELECT_DIRECT_PARENT_GROUPS_FOR_GROUP", "SELECT a.ObjectID, a.Name, a.IsLocalized FROM PTUSERGROUPS a, PTGROUPLINKS b WHERE b.ChildID=? AND a.ObjectID = b.ParentID ORDER BY LOWER(a.Name) ASC" },
        { "T", "ANSI", "SELECT_FLATTENED_PARENT_GROUPS_FOR_GROUP", "SELECT a.ObjectID, a.Name, a.IsLocalized FROM PTUSERGROUPS a, PTGROUPSINGROUPS b WHERE b.ChildID=? AND a.ObjectID = b.ParentID AND b.ChildID <> b.ParentID ORDER BY LOWER(a.Name) ASC" },
        { "T", "ANSI", "SELECT_FLATTENED_USERS_FOR_GROUP", "SELECT USERID FROM PTVGROUPMEMBERSHIP WHERE GROUPID=?" },
        { "T", "ANSI", "SELECT_GROUP_MEMBERS", "SELECT a.ObjectID, a.Name, a.Description, a.IsLocalized, a.AuthUniqueName, a.LoginName FROM PTUSERS a, PTUSERLINKS b  WHERE a.ObjectID=b.UserID    AND b.GroupID=? \tAND (b.ISSTATIC = 1 OR b.ISDYNAMIC = 1)  ORDER BY LOWER(a.Name) ASC" },
        { "T", "ANSI", "SELECT_GROUP_MEMBERS_WITH_TYPE", "SELECT a.ObjectID, a.Name, a.Description, a.IsLocalized, a.AuthUniqueName, a.LoginName FROM PTUSERS a, PTUSERLINKS b  WHERE a.ObjectID=b.UserID    AND b.GroupID=?    AND {0}=?  ORDER BY LOWER(a.Name) ASC" },
        { "F", "ANSI", "UPDATE_AUTHPARTNERS", "UPDATE PTAuthSources \tSET LastModified=? \tWHERE AuthPartner=?" },
        { "F", "ANSI", "UPDATE_AUTHSOURCES", "UPDATE PTAUTHSOURCES SET LASTMODIFIED = {0}, IMAGEUUID = '{8F2AF072-EB29-42F1-9F81-EA871C95B252}', PROVIDER = '{8F2AF072-EB29-42F1-9F81-EA871C95B252}', WEBSERVICEID = {1} WHERE OBJECTID = {2}" },
        { "F", "ANSI", "UNLOCK_USER_ACCOUNT", "DELETE FROM PTLockedAccounts WHERE UserID = ?" },
        { "F", "ANSI", "UPDATE_LAST_MODIFIED_ALL_USERGROUPS_FOR_USER", "UPDATE PTUSERGROUPS Set LASTMODIFIED=?, LASTMODIFIEDBY=? WHERE OBJECTID IN (  \tSELECT GROUPID \tFROM PTVGROUPMEMBERSHIP \tWHERE USERID = ?)" },
        { "F", "ANSI", "UPDATE_LAST_MODIFIED_FOR_WEB_SERVICE", "UPDATE PTAuthSources Set LASTMODIFIED=?, LASTMODIFIEDBY=? WHERE WEBSERVICEID=?" },
        { "F", "ANSI", "UPDATE_LAST_MODIFIED_USER", "UPDATE PTUSERS Set LASTMODIFIED=?, LASTMODIFIEDBY=? WHERE OBJECTID=?" },
        { "F", "ANSI", "UPDATE_LAST_MODIFIED_USERGROUP", "UPDATE PTUSERGROUPS Set LASTMODIFIED=?, LASTMODIFIEDBY=? WHERE OBJECTID=?" },
        { "F", "ANSI", "UPDATE_NUMERIC_PASSWORD", "UPDATE PTUsers SET NumPassword=? WHERE ObjectID=?" },
        { "F", "ANSI", "UPDATE_NUMERIC_USERNAME", "UPDATE PTUsers SET NumUserName=?, NumPassword=? WHERE ObjectID=?" },
        { "F", "ANSI", "UPDATE_PASSWORD", "UPDATE PTUsers SET Password=? WHERE ObjectID=?" },
        { "F", "ANSI", "USER_INFO_MAP_INSERT", "INSERT INTO PTUSERINFOMAP(PROPERTYID, ATTRIBUTE) VALUES(?, ?)" },
        { "T", "ANSI", "USER_INFO_MAP_QUERY", "SELECT ui.PROPERTYID, ui.ATTRIBUTE FROM PTUserInfoMap ui" },
        { "T", "ANSI", "USER_INFO_QUERY", "SELECT DISTINCT ui.ATTRIBUTE, pd.VALUE, p.MULTIVALUED FROM PTProperties p, PTUserInfoMap ui, PTPropertyData pd, (    SELECT DISTINCT os.OBJECTID     FROM PTVGroupMembership gm1, PTObjectSecurity os     where os.CLASSID = 36 AND os.ACCESSLEVEL > 1 AND           gm1.GROUPID = os.GROUPID and gm1.USERID = ? ) os WHERE p.OBJECTID = os.OBJECTID AND ui.PROPERTYID = p.OBJECTID AND pd.PROPERTYID = p.OBJECTID AND pd.OBJECTID = ? AND pd.CLASSID = 1 AND p.VALUETYPE != 9" },
        { "T", "ANSI", "USER_NAME_ADMIN_QUERY", "select name, description, authuniquename, authusername, loginname from ptusers where objectid = ?" },
        { "T", "ANSI", "USER_NAME_QUERY", "select distinct u.name, u.description, u.authuniquename, u.authusername, u.loginname from ptusers u, ptvgroupmembership gm, ptadminfoldersecurity afs where u.objectid = ? and gm.userid = ? and afs.groupid = gm.groupid and afs.folderid = u.folderid" },
        { "T", "ANSI", "VIEWEE_ADMIN_COMMUNITY_MANAGER_QUERY", "select distinct c.name, c.description, c.objectid, c.islocalized, 15 accesslevel from ptcommunities c, ptcommsecurity cs2, ptvgroupmembership gm2 where c.objectid != ? and c.objectid = cs2.objectid and gm2.userid = ? and gm2.groupid = cs2.groupid order by c.name" },
        { "T", "ANSI", "VIEWER_ADMIN_COMMUNITY_MANAGER_QUERY", "select distinct c.name, c.description, c.objectid, c.islocalized, cs1.accesslevel from ptcommunities c, ptcommsecurity cs1, ptvgroupmembership gm1 where c.objectid != ? and c.objectid = cs1.objectid and gm1.userid = ? and gm1.groupid = cs1.groupid and cs1.accesslevel >= 7 order by c.name" },
        { "T", "ANSI", "WEB_SERVICE_IS_USED_AUTH_SOURCE", "SELECT OBJECTID FROM PTAuthSources WHERE WEBSERVICEID=?" },
        { "T", "ANSI", "WEB_SERVICE_IS_USED_PROFILE_SOURCE", "SELECT OBJECTID FROM PTProfileSources WHERE WEBSERVICEID=?" } 
    };

    /**
     * Stays null until the first GetQuery call. It is read and written only inside the static
     * synchronized methods, so the class lock covers it.
     */
    private OpenQueryHelper helper;

    /**
     * Returns the stored text for the id, building and initialising the helper first if no earlier
     * call has done so.
     */
    public static synchronized String GetQuery( String id )
    {
        if ( null == instance.helper )
        {
            // Built from the database service, the full query table and this package name, and
            // Init runs before the first lookup. Either overload can be the first caller because
            // both contain this step.
            instance.helper = new OpenQueryHelper( InternalSession.GetDatabaseService(), dbQueries, "com.lansadex.server.impl.users" );
            instance.helper.Init();
        }
        return instance.helper.GetQuery( id );
    }
    
    /**
     * Same lookup as the single-argument overload, followed by token replacement on the returned
     * text with the caller's arguments.
     */
    public static synchronized String GetQuery( String id, Object[] formattingArgs )
    {
        if ( null == instance.helper )
        {
            instance.helper = new OpenQueryHelper( InternalSession.GetDatabaseService(), dbQueries, "com.lansadex.server.impl.users" );
            instance.helper.Init();
        }
        String sql = instance.helper.GetQuery( id );
        // Used for rows that hold {0}, {1} or {2} tokens, such as COPY_GROUP_USERS or
        // UPDATE_AUTHSOURCES.
        return Global.ReplaceTokens( sql, formattingArgs );
    }

    /**
     * Created during class initialisation, after dbQueries, so it is set before any outside caller
     * can reach the static lookups.
     */
    private static UsersPkgSQL instance = new UsersPkgSQL();
    
    /**
     * Returns the table array itself rather than a copy, which is the same array passed to the
     * helper.
     */
    public String[][] RegisterQueries() {
        return dbQueries;
    }

}
