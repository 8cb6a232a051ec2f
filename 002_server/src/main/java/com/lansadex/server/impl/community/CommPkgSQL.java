/*
 * Keeps a table of SQL statements for community, page, page-template, gadget, preference,
 * site-map, invitation and bulk-subscription work, and hands a statement's text out by its string
 * id. The public constants serve as those ids and appear in dbQueries rows, whose second element
 * names the SQL dialect. The first call to either static GetQuery builds one OpenQueryHelper over
 * the table, using the database service from InternalSession, and every later lookup is delegated
 * to it. The two-argument GetQuery also passes the found text through Global.ReplaceTokens for
 * statements that carry {0} or {1} markers. RegisterQueries hands the same table out through the
 * IPkgSQL interface.
 */
package com.lansadex.server.impl.community;

import com.lansadex.openkernel.util.IPkgSQL;
import com.lansadex.openkernel.util.OpenQueryHelper;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;

/**
 * Implements IPkgSQL by exposing its table through RegisterQueries, while lookups go through the
 * static GetQuery methods and one shared instance that holds the helper.
 */
public class CommPkgSQL implements IPkgSQL {

	/**
	 * Lists the page templates attached to a community template, with name, localization flag,
	 * default page name, page type and folder, ordered by TopicPos. It binds the community
	 * template id and then a user id. A row is kept only where a ClassID 56 security entry of the
	 * template names a group the user belongs to, and DISTINCT collapses the duplicates that
	 * several matching groups would otherwise produce.
	 */
	public static final String GET_PAGE_TEMPLATES_ON_COMMUNITY_TEMPLATE = "GET_PAGE_TEMPLATES_ON_COMMUNITY_TEMPLATE";
	/**
	 * Same list of attached templates but without the security join or ordering: it binds only the
	 * community template id and returns id, default page name and page type whoever the caller is.
	 */
	public static final String GET_PAGE_TEMPLATES_IDS_ON_COMMUNITY_TEMPLATE = "GET_PAGE_TEMPLATES_IDS_ON_COMMUNITY_TEMPLATE";
	/**
	 * Detaches one page template from one community template; the page template id is bound first
	 * and the community template id second.
	 */
	public static final String REMOVE_PAGE_TEMPLATE_FROM_COMMUNITY_TEMPLATE = "REMOVE_PAGE_TEMPLATE_FROM_COMMUNITY_TEMPLATE";
	/**
	 * Attaches a page template at a position, binding TopicPos, page template id and community
	 * template id in that order; the statement does not check whether that position is already
	 * taken.
	 */
	public static final String INSERT_PAGE_TEMPLATE_TO_COMMUNITY_TEMPLATE = "INSERT_PAGE_TEMPLATE_TO_COMMUNITY_TEMPLATE";
	/**
	 * Returns MAX(TopicPos) as TOPICPOS for one community template; with no attached templates SQL
	 * still returns one row, holding NULL, so a reader must handle a null value rather than an
	 * empty result.
	 */
	public static final String GET_MAX_POSITION_OF_PAGE_TEMPLATES_IN_COMMUNITY_TEMPLATE = "GET_MAX_POSITION_OF_PAGE_TEMPLATES_IN_COMMUNITY_TEMPLATE";
	/**
	 * Finds pages with MarkedForDelete=1 in the folders of communities that use the given
	 * community template and have InheritCommTemp=1; communities that do not inherit their
	 * template are left out.
	 */
	public static final String GET_COMMUNITY_PAGES_MARKED_FOR_DELETION_IN_COMMUNITY_USING_COMMUNITY_TEMPLATE = "GET_COMMUNITY_PAGES_MARKED_FOR_DELETION_IN_COMMUNITY_USING_COMMUNITY_TEMPLATE";
	/**
	 * Sets MarkedForDelete to the first parameter on the NotDeletable=1 pages built from the given
	 * page template (second parameter) in communities that inherit the given community template
	 * (third). The filter needs PTCommunities, so it sits in a nested SELECT of page ids because
	 * the UPDATE itself names only PTPages.
	 */
	public static final String UPDATE_MARKED_FOR_DELETE_ON_COMM_PAGES_USING_THIS_PAGE_TEMPLATE_FROM_THIS_COMM_TEMP = "UPDATE_MARKED_FOR_DELETE_ON_COMM_PAGES_USING_THIS_PAGE_TEMPLATE_FROM_THIS_COMM_TEMP";
	/**
	 * Returns ObjectID and FolderID of inheriting communities on the given community template
	 * whose folder holds no NotDeletable=1 page made from the given page template, that is, the
	 * communities still lacking that template's page. GROUP BY over both columns removes duplicate
	 * rows. It binds the community template id, then the page template id.
	 */
	public static final String GET_COMMUNITIES_USING_THIS_COMM_TEMP_THAT_DO_NOT_HAVE_A_PAGE_USING_THIS_PAGE_TEMP = "GET_COMMUNITIES_USING_THIS_COMM_TEMP_THAT_DO_NOT_HAVE_A_PAGE_USING_THIS_PAGE_TEMP";
	/**
	 * Deletes every gadget row of one page template, in all of its columns.
	 */
	public static final String PAGETEMPSQL_REMOVE_ALL_PAGE_TEMPLATE_GADGETS = "PAGETEMPSQL_REMOVE_ALL_PAGE_TEMPLATE_GADGETS";
	/**
	 * Lists gadgets on a page template with position, column and gadget details, plus a constant
	 * FromPageTemplate of 1 that tells them apart from page gadgets, which carry 0. It binds the
	 * page template id then a user id, and keeps a gadget only where a ClassID 43 security entry
	 * names one of the user's groups.
	 */
	public static final String PAGETEMPSQL_GET_GADGETS_ON_PAGE_TEMPLATE = "PAGETEMPSQL_GET_GADGETS_ON_PAGE_TEMPLATE";
	/**
	 * Removes one gadget from one page template, binding the gadget id first and the page template
	 * id second.
	 */
	public static final String PAGETEMPSQL_REMOVE_GADGET_FROM_PAGE_TEMPLATE = "PAGETEMPSQL_REMOVE_GADGET_FROM_PAGE_TEMPLATE";
	/**
	 * Inserts a template gadget, binding TopicPos, ColumnID, GadgetID and PageTempID in the order
	 * of the column list.
	 */
	public static final String PAGETEMPSQL_INSERT_GADGET_TO_PAGE_TEMPLATE = "PAGETEMPSQL_INSERT_GADGET_TO_PAGE_TEMPLATE";
	/**
	 * Clears one column of a page template, binding the page template id then the column id.
	 */
	public static final String PAGETEMPSQL_REMOVE_GADGETS_FROM_PAGE_TEMPLATE_COLUMN = "PAGETEMPSQL_REMOVE_GADGETS_FROM_PAGE_TEMPLATE_COLUMN";
	/**
	 * Returns MAX(TopicPos) within one column of a page template; an empty column gives a single
	 * row holding NULL.
	 */
	public static final String PAGETEMPSQL_GET_MAX_POSITION_OF_GADGETS_IN_PAGE_TEMPLATE = "PAGETEMPSQL_GET_MAX_POSITION_OF_GADGETS_IN_PAGE_TEMPLATE";
	/**
	 * Detaches a page template from every community template that lists it, matched on PageTempID
	 * alone.
	 */
	public static final String PAGETEMPSQL_REMOVE_PAGE_TEMPLATE_FROM_ALL_COMMUNITY_TEMPLATES = "PAGETEMPSQL_REMOVE_PAGE_TEMPLATE_FROM_ALL_COMMUNITY_TEMPLATES";
	/**
	 * Returns the pages built from a page template that still inherit it (InheritPageTemp=1);
	 * pages that stopped inheriting are not returned.
	 */
	public static final String PAGETEMPSQL_GET_PAGES_USING_THIS_PAGE_TEMPLATE = "PAGETEMPSQL_GET_PAGES_USING_THIS_PAGE_TEMPLATE";
	/**
	 * Moves the page gadgets of one column into another column on all pages built from a page
	 * template, adding an offset to each TopicPos. It binds the new column, the offset, the old
	 * column and the page template id; with offset 10, positions 0, 1 and 2 become 10, 11 and 12.
	 * Unlike the pages query above, it does not look at InheritPageTemp.
	 */
	public static final String PAGETEMPSQL_COLUMN_GADGET_MOVE = "PAGETEMPSQL_COLUMN_GADGET_MOVE";
	/**
	 * Deletes the page gadgets stored with ColumnID -1 on all pages built from the given page
	 * template; gadgets in other columns are left alone.
	 */
	public static final String PAGETEMPSQL_REMOVE_FREE_FORM_CONTENT = "PAGETEMPSQL_REMOVE_FREE_FORM_CONTENT";
	/**
	 * Removes one gadget from a bundle, binding the gadget id then the bundle id.
	 */
	public static final String BUNDLESQL_REMOVE_GADGETS_FROM_GADGET_BUNDLE = "BUNDLESQL_REMOVE_GADGETS_FROM_GADGET_BUNDLE";
	/**
	 * Adds a gadget to a bundle, binding the gadget id then the bundle id.
	 */
	public static final String BUNDLESQL_INSERT_GADGET_TO_GADGET_BUNDLE = "BUNDLESQL_INSERT_GADGET_TO_GADGET_BUNDLE";
	/**
	 * Empties a bundle by deleting all of its gadget rows.
	 */
	public static final String BUNDLESQL_REMOVE_ALL_GADGETS_FROM_GADGET_BUNDLE = "BUNDLESQL_REMOVE_ALL_GADGETS_FROM_GADGET_BUNDLE";
	/**
	 * Lists the gadgets in a bundle that the user can see, with MAX(AccessLevel) across the user's
	 * matching groups under GROUP BY, sorted by name. The text has a {0} marker after the FROM
	 * list and a {1} marker after the user filter, so it must be fetched through the formatting
	 * overload of GetQuery before the bundle id and user id are bound.
	 */
	public static final String BUNDLESQL_QUERY_GADGETS_FROM_GADGET_BUNDLE = "BUNDLESQL_QUERY_GADGETS_FROM_GADGET_BUNDLE";
	/**
	 * Returns the community whose FolderID equals the given folder.
	 */
	public static final String PAGECONTAINERSQL_GET_COMMUNITYID_FROM_FOLDER = "PAGECONTAINERSQL_GET_COMMUNITYID_FROM_FOLDER";
	/**
	 * Counts all pages in a folder as CT, with no security filter.
	 */
	public static final String PAGECONTAINERSQL_QUERY_PAGE_COUNT = "PAGECONTAINERSQL_QUERY_PAGE_COUNT";
	/**
	 * Sets one page's TopicPos, binding the position then the page id.
	 */
	public static final String PAGECONTAINERSQL_UPDATE_PAGE_ORDER = "PAGECONTAINERSQL_UPDATE_PAGE_ORDER";
	/**
	 * Returns every page id in a folder, aliased PageID and ordered by TopicPos, with no security
	 * join.
	 */
	public static final String PAGECONTAINERSQL_QUERY_ALL_PAGE_IDS_UNSECURED = "PAGECONTAINERSQL_QUERY_ALL_PAGE_IDS_UNSECURED";
	/**
	 * Returns a folder's pages with one row per ClassID 514 page security entry, so a page with
	 * three ACL groups appears three times. The ordering by TopicPos and then ObjectID keeps the
	 * rows of one page next to each other even when two pages share a position.
	 */
	public static final String COMMUNITYSQL_GET_PAGES = "COMMUNITYSQL_GET_PAGES";
	/**
	 * Finds the NotDeletable=1 page in a folder that was created from a given page template,
	 * binding the folder id then the page template id.
	 */
	public static final String COMMUNITYSQL_GET_COMM_TEMP_PAGE_FROM_PAGE_TEMP = "COMMUNITYSQL_GET_COMM_TEMP_PAGE_FROM_PAGE_TEMP";
	/**
	 * Fetches one page by page id and folder id, only if one of the user's groups holds a ClassID
	 * 514 security entry on it; DISTINCT keeps it to one row when several groups match. It binds
	 * page id, folder id and user id.
	 */
	public static final String COMMUNITYSQL_QUERY_SINGLE_PAGE = "COMMUNITYSQL_QUERY_SINGLE_PAGE";
	/**
	 * Same columns as the single-page query for all pages of a folder the user can reach, ordered
	 * by TopicPos; it binds the folder id then the user id.
	 */
	public static final String COMMUNITYSQL_QUERY_ALL_PAGES = "COMMUNITYSQL_QUERY_ALL_PAGES";
	/**
	 * Copies the UserID 0, PrefClassID 512 preferences of a source object to a target object and
	 * stamps LastModified_T. It binds target id, timestamp and source id. Three dialect rows hold
	 * the same statement; the DB2 row casts the select-list markers to INTEGER and TIMESTAMP
	 * because DB2 needs typed parameter markers in a select list.
	 */
	public static final String COMMUNITYSQL_COPY_PREFS_FROM_COMM1_TO_COMM2 = "COMMUNITYSQL_COPY_PREFS_FROM_COMM1_TO_COMM2";
	/**
	 * Clears NotDeletable on every page in the folder of the given community.
	 */
	public static final String COMMUNITYSQL_SET_PAGES_TO_DELETABLE = "COMMUNITYSQL_SET_PAGES_TO_DELETABLE";
	/**
	 * Swaps one gadget for another on every page of a folder, binding the new gadget id, the old
	 * gadget id and the folder id.
	 */
	public static final String COMMUNITYSQL_REPLACE_PORTLET_ON_COMMUNITY_PAGES = "COMMUNITYSQL_REPLACE_PORTLET_ON_COMMUNITY_PAGES";
	/**
	 * Looks up, in PTPageIDMap, the new page id recorded for an old page id.
	 */
	public static final String COMMUNITYSQL_GET_PAGEID_FROM_PTPAGEIDMAP = "COMMUNITYSQL_GET_PAGEID_FROM_PTPAGEIDMAP";
	/**
	 * Fetches one page by id and folder with the same columns as COMMUNITYSQL_QUERY_SINGLE_PAGE
	 * but without the security join, so no user id is bound.
	 */
	public static final String MYPAGESSQL_QUERY_SINGLE_PAGE = "MYPAGESSQL_QUERY_SINGLE_PAGE";
	/**
	 * Returns all pages of a folder ordered by TopicPos with the same columns as
	 * COMMUNITYSQL_QUERY_ALL_PAGES and no security join.
	 */
	public static final String MYPAGESSQL_QUERY_ALL_PAGES = "MYPAGESSQL_QUERY_ALL_PAGES";
	/**
	 * Returns the communities whose CommTempID equals the given template; any row at all means the
	 * template is in use.
	 */
	public static final String COMMUNITY_TEMPLATE_IS_USED_COMMUNITY = "COMMUNITY_TEMPLATE_IS_USED_COMMUNITY";	
	/**
	 * Finds the NotDeletable=1 pages in a folder whose page template is not attached to the given
	 * community template, binding the folder id then the community template id. A page with a NULL
	 * PageTemplateID makes the IN test unknown, and NOT of unknown is still unknown, so such a
	 * page is not returned.
	 */
	public static final String GET_PAGES_FROM_OLD_COMM_TEMP = "GET_PAGES_FROM_OLD_COMM_TEMP";
	/**
	 * Uses the same selection as GET_PAGES_FROM_OLD_COMM_TEMP but clears NotDeletable on those
	 * pages instead of listing them; the two parameters are the same and in the same order.
	 */
	public static final String UPDATE_PAGE_TO_NOT_FROM_COMM_TEMP_IF_FROM_OLD_COMM_TEMP = "UPDATE_PAGE_TO_NOT_FROM_COMM_TEMP_IF_FROM_OLD_COMM_TEMP";
	/**
	 * Lists the page templates attached to a community template for which the folder has no page
	 * built from them, ordered by their position in the template. It binds the community template
	 * id, then the folder id. Any page in the folder counts here, whatever its NotDeletable value.
	 */
	public static final String GET_ALL_UNUSED_PAGE_TEMPLATES_ON_COMMUNITY_TEMPLATE = "GET_ALL_UNUSED_PAGE_TEMPLATES_ON_COMMUNITY_TEMPLATE";
	/**
	 * Sets NotDeletable=1 on every page in a folder whose page template is attached to the given
	 * community template, binding the folder id then the community template id; it reverses what
	 * UPDATE_PAGE_TO_NOT_FROM_COMM_TEMP_IF_FROM_OLD_COMM_TEMP does for the pages that still match.
	 */
	public static final String UPDATE_PAGE_TO_FROM_COMM_TEMP = "UPDATE_PAGE_TO_FROM_COMM_TEMP";
	/**
	 * Writes a new page type onto every page built from a page template, binding the type then the
	 * template id.
	 */
	public static final String PROPAGATE_PAGE_TYPE_FROM_PAGE_TEMP = "PROPAGATE_PAGE_TYPE_FROM_PAGE_TEMP";
	/**
	 * Returns the distinct page types currently held by pages built from a page template; more
	 * than one row means those pages disagree.
	 */
	public static final String GET_OLD_PAGE_TYPE = "GET_OLD_PAGE_TYPE";
	/**
	 * Sets a page template's position inside one community template, binding position, page
	 * template id and community template id.
	 */
	public static final String UPDATE_PAGE_TEMPLATE_ORDER = "UPDATE_PAGE_TEMPLATE_ORDER"; 
	/**
	 * Unions three sets of communities around one community, tagged 0, 1 and 2 in a quoted Level
	 * column. Level 0 holds the communities in the parent folder, level 1 those in folders sharing
	 * the same parent (the community itself is not excluded), and level 2 those in child folders.
	 * Each row carries one security group and access level, and the community id is bound three
	 * times. The quoted aliases keep mixed-case column names on databases that fold unquoted
	 * identifiers.
	 */
	public static final String GET_PARENT_PEERS_SUB_COMMUNITIES = "GET_PARENT_PEERS_SUB_COMMUNITIES";	
	/**
	 * Returns all community ids in ascending order.
	 */
	public static final String SELECT_COMMUNITIES = "SELECT_COMMUNITIES";
	/**
	 * Deletes a community's membership rows with a negative GroupID whose negation is not a user
	 * in any group holding security on that community; the community id is bound twice. A row with
	 * GroupID -42 is removed unless user 42 belongs to such a group, and rows with GroupID 0 or
	 * above are never touched.
	 */
	public static final String CLEAN_MEMBERSHIPS = "CLEAN_MEMBERSHIPS";
	/**
	 * Returns the folders under parent folder 2 with FolderType 1 whose LastModified is at or
	 * before the given cutoff.
	 */
	public static final String CLEAN_UNCLASSIFIEDFOLDER_COMMUNITIES = "CLEAN_UNCLASSIFIEDFOLDER_COMMUNITIES";
	/**
	 * Copies all gadget rows of a source bundle into a target bundle with a fresh LastModified_T,
	 * binding the target bundle, the timestamp and the source bundle; the DB2 row casts the target
	 * id marker.
	 */
	public static final String CLONE_GADGET_BUNDLE = "CLONE_GADGET_BUNDLE"; 
	/**
	 * Copies every gadget placement, column and position unchanged, from a source page template to
	 * a target one, binding the target id, a timestamp and the source id.
	 */
	public static final String CLONE_PAGE_TEMPLATE =  "CLONE_PAGE_TEMPLATE";
	/**
	 * Copies a community template's list of page templates, positions included, to another
	 * community template, binding the target, a timestamp and the source.
	 */
	public static final String CLONE_COMMUNITY_TEMPLATE = "CLONE_COMMUNITY_TEMPLATE";
	/**
	 * Removes every community membership of one group.
	 */
	public static final String DEL_MY_COMMUNITIES_BY_USER_GROUP = "DEL_MY_COMMUNITIES_BY_USER_GROUP";
	/**
	 * Removes one group's membership in one community, binding the group then the community.
	 */
	public static final String QUIT_COMMUNITY = "QUIT_COMMUNITY";
	/**
	 * Adds a membership row, binding group, community and membership type; the statement does not
	 * check for an existing row.
	 */
	public static final String JOIN_COMMUNITY = "JOIN_COMMUNITY";
	/**
	 * Reads the site map root id stored on a community.
	 */
	public static final String GET_SITE_MAP_ROOT = "GET_SITE_MAP_ROOT";
	/**
	 * Reads a user group's name by its id.
	 */
	public static final String GET_GROUP_NAME = "GET_GROUP_NAME";
	/**
	 * Lists the communities where the user both holds security through a group and has a
	 * membership through a group, with the highest AccessLevel and highest MembershipType across
	 * those groups, sorted by lower-cased name. The user id is bound twice: first for the
	 * membership subquery, then for the security join.
	 */
	public static final String USER_COMMUNITY_MEMBERSHIPS = "USER_COMMUNITY_MEMBERSHIPS";
	/**
	 * Stamps a community's LastModified, binding the time then the community id.
	 */
	public static final String UPDATE_COMMUNITY_LAST_MODIFIED = "UPDATE_COMMUNITY_LAST_MODIFIED";
	/**
	 * Lists groups that are members of a community with MembershipType above 1, limited to groups
	 * the viewing user can reach through a ClassID 2 security entry; it binds the community id
	 * then the viewer id. LOWER(name) is selected because, with DISTINCT, the sort expression has
	 * to be in the select list.
	 */
	public static final String QUERY_GROUP_MEMBERS = "QUERY_GROUP_MEMBERS";
	/**
	 * Lists the user members (MembershipType 1) of a community by matching the negative GroupID to
	 * a user with mc.groupid=-u.objectid, so GroupID -42 finds user 42. Only users whose admin
	 * folder the viewer reaches through a group are listed; it binds the community id then the
	 * viewer id.
	 */
	public static final String QUERY_USER_MEMBERS = "QUERY_USER_MEMBERS";
	/**
	 * Lists the communities in the immediate child folders of a community's folder that the user
	 * can access, with the highest AccessLevel across the user's groups, ordered by name; it binds
	 * the community id then the user id.
	 */
	public static final String QUERY_SUB_COMMUNITIES = "QUERY_SUB_COMMUNITIES";
	/**
	 * Copies all memberships of a source group to a target group, keeping community and type,
	 * binding the target group then the source group.
	 */
	public static final String COPY_DEFAULTPROFILE_COMMUNITYMEMBERSHIP = "COPY_DEFAULTPROFILE_COMMUNITYMEMBERSHIP";
	/**
	 * Same statement as DEL_MY_COMMUNITIES_BY_USER_GROUP: it removes every membership row for one
	 * GroupID.
	 */
	public static final String MYPAGES_DEL_MY_COMMUNITIES_BY_USER = "MYPAGES_DEL_MY_COMMUNITIES_BY_USER";
	/**
	 * Removes every membership row of one community.
	 */
	public static final String MYPAGES_DEL_MY_COMMUNITIES_BY_COMM = "MYPAGES_DEL_MY_COMMUNITIES_BY_COMM";
	/**
	 * Works like USER_COMMUNITY_MEMBERSHIPS but returns the description instead of the access
	 * level; the user id is bound twice.
	 */
	public static final String MYPAGES_COMMUNITY_QUERY_MEMBERSHIPS = "MYPAGES_COMMUNITY_QUERY_MEMBERSHIPS";	
	/**
	 * Lists communities, by lower-cased name, that the user can see through a ClassID 512 security
	 * entry held either by the group in the first parameter or by one of the user's groups, and
	 * that the user has no membership row in yet. It binds a group id, the user id, a group id
	 * whose negation is the user id, and the user id again; the last two drive the exclusion of
	 * direct and group memberships.
	 */
	public static final String MYPAGES_COMMUNITY_QUERY_AVAILABLE = "MYPAGES_COMMUNITY_QUERY_AVAILABLE";
	/**
	 * Returns the ids of the users with a given AuthSourceID.
	 */
	public static final String MYPAGES_QUERY_ALL_NEW_USERS = "MYPAGES_QUERY_ALL_NEW_USERS";
	/**
	 * Negates AuthSourceID for users in an inclusive ObjectID range who have the given
	 * AuthSourceID and belong to the given group, binding the low id, high id, auth source and
	 * group. With source 7 and range 100 to 200, those users end up with -7 and stop matching
	 * statements keyed by 7 until MYPAGES_MAKE_AUTH_SOURCE_IDS_POSITIVE sets it back.
	 */
	public static final String MYPAGES_BULK_NEGATIVE_AUTH_SOURCE_ID = "MYPAGES_BULK_NEGATIVE_AUTH_SOURCE_ID";
	/**
	 * Moves every user of an auth source into one folder, binding the folder id then the auth
	 * source id.
	 */
	public static final String MYPAGES_UPDATE_USER_FOLDER_ID = "MYPAGES_UPDATE_USER_FOLDER_ID";
	/**
	 * Moves the admin folder entries of a class for the users of an auth source, binding the
	 * folder id, the class id and the auth source id.
	 */
	public static final String MYPAGES_UPDATE_ADMIN_FOLDERID = "MYPAGES_UPDATE_ADMIN_FOLDERID";
	/**
	 * Replaces one AuthSourceID value with another across PTUsers, binding the new value then the
	 * old one, for example -7 back to 7.
	 */
	public static final String MYPAGES_MAKE_AUTH_SOURCE_IDS_POSITIVE = "MYPAGES_MAKE_AUTH_SOURCE_IDS_POSITIVE";
	/**
	 * Links every user of an auth source as a static member of a group whose id is written into
	 * the text through {0}, so it needs the formatting overload; the auth source id is the only
	 * bound parameter.
	 */
	public static final String MYPAGES_ADD_USERS_TO_EVERYONE_GROUP = "MYPAGES_ADD_USERS_TO_EVERYONE_GROUP";
	/**
	 * Gives each user of an auth source a link to the group whose id is the negated user id, so
	 * user 42 is linked to group -42.
	 */
	public static final String MYPAGES_ADD_USERS_TO_OWN_GROUP = "MYPAGES_ADD_USERS_TO_OWN_GROUP";
	/**
	 * Adds, for each user of the auth source, a PTGroupsInGroups row that has that negative group
	 * id as both child and parent, the same ids MYPAGES_ADD_USERS_TO_OWN_GROUP links to.
	 */
	public static final String MYPAGES_ADD_USERS_TO_OWN_GROUP_PART2 = "MYPAGES_ADD_USERS_TO_OWN_GROUP_PART2";
	/**
	 * Lists memberships of a given MembershipType with each community's MandatoryTabOrder, where
	 * the member group also holds ClassID 512 security on the community, ordered by group id
	 * descending.
	 */
	public static final String MYPAGES_QUERY_GROUPS_WITH_MANDATORY_TABS = "MYPAGES_QUERY_GROUPS_WITH_MANDATORY_TABS";
	/**
	 * Lists the mandatory gadgets of each group with gadget details, web service personalization
	 * and migration UUID, requiring a ClassID 43 security entry for that group and a ClassID 43
	 * migration row; it takes no parameters. Because every join is an inner join, a gadget without
	 * a web service row or migration row does not appear.
	 */
	public static final String MYPAGES_QUERY_GROUPS_WITH_MANDATORY_GADGETS = "MYPAGES_QUERY_GROUPS_WITH_MANDATORY_GADGETS";	
	/**
	 * Inserts a page row with fifteen bound values in the order of the column list.
	 */
	public static final String MYPAGES_INSERT_NEW_PAGE = "MYPAGES_INSERT_NEW_PAGE";
	/**
	 * Inserts a preference with PageNumber fixed at 0. The PrefValue slot is {0} rather than a
	 * marker, so the text goes through the formatting overload, and the seven markers bind UserID,
	 * GadgetID, PrefClassID, PrefObjectID, PrefName, PrefValueType and LastModified_T.
	 */
	public static final String PREFSQL_INSERT_PREF = "PREFSQL_INSERT_PREF";
	/**
	 * Inserts a preference with all nine values bound, PrefValue and PageNumber included.
	 */
	public static final String PREFSQL_INSERT_PREF_PAGINATED = "PREFSQL_INSERT_PREF_PAGINATED";
	/**
	 * Deletes one named preference for a user, gadget, pref class and pref object.
	 */
	public static final String PREFSQL_DELETE_PREF = "PREFSQL_DELETE_PREF";
	/**
	 * Deletes every preference of one gadget for a user, pref class and pref object.
	 */
	public static final String PREFSQL_DELETE_PREFS_BY_GADGETID = "PREFSQL_DELETE_PREFS_BY_GADGETID";
	/**
	 * Deletes all of a user's preferences on one pref class and object.
	 */
	public static final String PREFSQL_DELETE_ALL_PREFS ="PREFSQL_DELETE_ALL_PREFS";
	/**
	 * Deletes every user's preferences for one gadget; the text matches
	 * PREFSQL_DELETE_PREFS_BY_GADGET.
	 */
	public static final String PREFSQL_DELETE_ALL_GADGET_PREFS = "PREFSQL_DELETE_ALL_GADGET_PREFS";
	/**
	 * Reads a user's preferences on one pref class and object, ordered by PageNumber ascending
	 * only, so rows with the same page number come back in no set order.
	 */
	public static final String PREFSQL_QUERY_PREFS = "PREFSQL_QUERY_PREFS";
	/**
	 * Same text as PREFSQL_DELETE_ALL_GADGET_PREFS.
	 */
	public static final String PREFSQL_DELETE_PREFS_BY_GADGET = "PREFSQL_DELETE_PREFS_BY_GADGET";
	/**
	 * Deletes every user's preferences on one pref class and object pair.
	 */
	public static final String PREFSQL_DELETE_PREFS_BY_OBJECT_CLASS = "PREFSQL_DELETE_PREFS_BY_OBJECT_CLASS";	
	/**
	 * Deletes all preferences of one user.
	 */
	public static final String PREFSQL_DELETE_PREFS_BY_USER ="PREFSQL_DELETE_PREFS_BY_USER";
	/**
	 * Copies a source user's preferences with PrefClassID 0 and PrefObjectID 0 to a target user,
	 * binding the target user, a timestamp and the source user.
	 */
	public static final String PREFSQL_COPY_USER_PREFS = "PREFSQL_COPY_USER_PREFS";
	/**
	 * Gives each user of an auth source a copy of one source user's PrefClassID 0, PrefObjectID 0
	 * preferences in one statement, binding a timestamp, the auth source id and the source user;
	 * with 50 users and 4 source rows it inserts 200 rows.
	 */
	public static final String PREFSQL_BULK_COPY_USER_PREFS ="PREFSQL_BULK_COPY_USER_PREFS";
	/**
	 * Returns the gadgets placed on one page that the user can see through ClassID 43 security,
	 * with FromPageTemplate 0 and the web service's Personalization. The {oj ... LEFT OUTER JOIN
	 * ...} escape keeps gadgets with no web service and gives them NULL personalization. It binds
	 * the page id then the user id.
	 */
	public static final String PAGESQL_QUERY_PAGE_GADGETS ="PAGESQL_QUERY_PAGE_GADGETS";
	/**
	 * Unions a page's own gadgets with those of its page template, both filtered by the user's
	 * ClassID 43 security. Page gadget positions get 500 added, so a page gadget at 2 reports 502
	 * and sorts after a template gadget at 7; FromPageTemplate, 0 or 1, tells the halves apart. It
	 * binds page id, user id, page id, user id, and UNION drops identical rows.
	 */
	public static final String PAGESQL_QUERY_PAGE_AND_TEMPLATE_GADGETS = "PAGESQL_QUERY_PAGE_AND_TEMPLATE_GADGETS";
	/**
	 * Works like PAGESQL_QUERY_PAGE_GADGETS but returns LastModified instead of description,
	 * folder and personalization, and has no web service join.
	 */
	public static final String PAGESQL_QUERY_PAGE_GADGET_IDS = "PAGESQL_QUERY_PAGE_GADGET_IDS";
	/**
	 * Unions page and template gadgets like PAGESQL_QUERY_PAGE_AND_TEMPLATE_GADGETS with the
	 * lighter column set, the same 500 shift on page gadgets and the same four parameters.
	 */
	public static final String PAGESQL_QUERY_PAGE_AND_TEMPLATE_GADGET_IDS = "PAGESQL_QUERY_PAGE_AND_TEMPLATE_GADGET_IDS";
	/**
	 * Adds a third parameter matched with LIKE against the web service's UserInterfaces, with ~ as
	 * the escape character, so a caller must put ~ before any literal % or _ in that value. A
	 * gadget whose web service row is missing has NULL there and never matches. DB2 writes ESCAPE
	 * '~' directly, while the other dialects use the {ESCAPE N'~'} escape form.
	 */
	public static final String PAGESQL_QUERY_PAGE_GADGET_IDS_OF_USER_INTERFACE = "PAGESQL_QUERY_PAGE_GADGET_IDS_OF_USER_INTERFACE";
	/**
	 * Applies the user-interface pattern to both halves of the union, binding page id, user id,
	 * pattern, page id, user id and pattern.
	 */
	public static final String PAGESQL_QUERY_PAGE_AND_TEMPLATE_GADGET_IDS_OF_USER_INTERFACE = "PAGESQL_QUERY_PAGE_AND_TEMPLATE_GADGET_IDS_OF_USER_INTERFACE";	
	/**
	 * Removes every gadget from one page.
	 */
	public static final String PAGESQL_DELETE_GADGETS_BY_PAGE = "PAGESQL_DELETE_GADGETS_BY_PAGE";
	/**
	 * Inserts a page gadget, binding TopicPos, ColumnID, GadgetID and PageID.
	 */
	public static final String PAGESQL_INSERT_GADGET = "PAGESQL_INSERT_GADGET";
	/**
	 * Removes one gadget from one page, binding the gadget id then the page id.
	 */
	public static final String PAGESQL_REMOVE_SINGLE_GADGET = "PAGESQL_REMOVE_SINGLE_GADGET";
	/**
	 * Returns the highest TopicPos in one column of a page, or a single NULL row for an empty
	 * column.
	 */
	public static final String PAGESQL_QUERY_MAX_GADGET_TOPIC_POS = "PAGESQL_QUERY_MAX_GADGET_TOPIC_POS";
	/**
	 * Deletes the gadgets in one column of a page; the {0} marker sits after the two bound
	 * conditions, so the text must come through the formatting overload.
	 */
	public static final String PAGESQL_DEL_GADGETS_FROM_COLUMN = "PAGESQL_DEL_GADGETS_FROM_COLUMN";
	/**
	 * Copies all gadgets of a source page to a target page with column and position kept, binding
	 * the target page, a timestamp and the source page.
	 */
	public static final String PAGESQL_COPY_USER_GADGETS ="PAGESQL_COPY_USER_GADGETS";
	/**
	 * Fills a target page in one insert with a source page's gadgets shifted by 500 and a page
	 * template's gadgets at their own positions. It binds target page, timestamp, source page,
	 * target page, timestamp and page template; a source gadget at 1 lands at 501.
	 */
	public static final String PAGESQL_COPY_TEMPLATE_GADGETS ="PAGESQL_COPY_TEMPLATE_GADGETS";
	/**
	 * Reads NotDeletable and MarkedForDelete for one page.
	 */
	public static final String PAGESQL_QUERY_PAGE_NOTDELETABLE = "PAGESQL_QUERY_PAGE_NOTDELETABLE";
	/**
	 * Reads one page's LastModified.
	 */
	public static final String PAGESQL_QUERY_PAGE_LAST_MODIFIED = "PAGESQL_QUERY_PAGE_LAST_MODIFIED";
	/**
	 * Sets one page's LastModified, binding the time then the page id.
	 */
	public static final String PAGESQL_UPDATE_LAST_MODIFIED = "PAGESQL_UPDATE_LAST_MODIFIED";
	/**
	 * Reads the folder that holds a page.
	 */
	public static final String PAGESQL_GET_FOLDERID_FROM_PAGE = "PAGESQL_GET_FOLDERID_FROM_PAGE";
	/**
	 * Lists every TopicPos in a folder from highest down, so the first row is the current maximum
	 * and an empty folder gives no row.
	 */
	public static final String PAGESQL_GET_TOPICPOS_IN_CONTAINER = "PAGESQL_GET_TOPICPOS_IN_CONTAINER";
	/**
	 * Clears NotDeletable on every page of a folder, the folder-keyed counterpart of
	 * COMMUNITYSQL_SET_PAGES_TO_DELETABLE.
	 */
	public static final String PAGESQL_MAKE_PAGES_DELETABLE = "PAGESQL_MAKE_PAGES_DELETABLE";
	/**
	 * Given a page id and a target folder, returns the community in that folder if it has the same
	 * CommTempID as the community holding the page; a different or NULL CommTempID on either side
	 * gives no row.
	 */
	public static final String PAGESQL_GET_COMMUNITIES_HAVE_SAME_COMM_TEMP = "PAGESQL_GET_COMMUNITIES_HAVE_SAME_COMM_TEMP";
	/**
	 * Same text as COMMUNITYSQL_GET_COMM_TEMP_PAGE_FROM_PAGE_TEMP; any row means the folder
	 * already has the page created from that template.
	 */
	public static final String PAGESQL_GET_COMM_HAS_PAGE_FROM_COMM_TEMP_ALREADY = "PAGESQL_GET_COMM_HAS_PAGE_FROM_COMM_TEMP_ALREADY";
	/**
	 * Counts the pages in a folder; the count column has no alias, so it has to be read by
	 * position.
	 */
	public static final String PAGESQL_GET_PAGE_COUNT_IN_FOLDER = "PAGESQL_GET_PAGE_COUNT_IN_FOLDER";	
		
	/**
	 * Copies a page's gadgets to another page with column and position unchanged, binding the
	 * target, a timestamp and the source.
	 */
	public static final String PAGESQL_COPY_PORTLETS_FROM_ONE_PAGE_TO_ANOTHER = "PAGESQL_COPY_PORTLETS_FROM_ONE_PAGE_TO_ANOTHER";
	/**
	 * Updates a page's name, description, localization flag, primary language and LastModified;
	 * the page id is the sixth bound value.
	 */
	public static final String PAGESQL_UPDATE_SETTINGS = "PAGESQL_UPDATE_SETTINGS";
	/**
	 * Removes the localized strings of one page, with ClassID fixed at 514.
	 */
	public static final String PAGESQL_DELETE_LOCALIZATIONS = "PAGESQL_DELETE_LOCALIZATIONS";
	/**
	 * Copies a page's ClassID 514 localized strings to another page with a new LastModified,
	 * binding the target page, the time and the source page.
	 */
	public static final String PAGESQL_COPY_LOCALIZATIONS_FROM_ONE_PAGE_TO_ANOTHER = "PAGESQL_COPY_LOCALIZATIONS_FROM_ONE_PAGE_TO_ANOTHER";
	/**
	 * The id text reads GADGET where the field name reads PORTLET; the table row refers to this
	 * field, so callers must pass the field. It sets a gadget's TopicPos on one page column,
	 * binding position, column, gadget and page.
	 */
	public static final String PAGESQL_UPDATE_PORTLET_TOPICPOS = "PAGESQL_UPDATE_GADGET_TOPICPOS";
	/**
	 * Lists the gadgets in one column of a page for which none of the user's groups holds a
	 * ClassID 43 security entry, binding the page, the column and the user.
	 */
	public static final String PAGESQL_FIND_PORTLETS_NOACCESS = "PAGESQL_FIND_PORTLETS_NOACCESS";
	/**
	 * Returns the id and name of communities that use a gadget: on a page built from a page
	 * template holding it, placed directly on a page, as the community's header or footer, or as
	 * the header or footer of its community template. Only communities with a security group that
	 * the user belongs to are kept. It binds the gadget id six times and the user id last.
	 */
	public static final String COMMUNITYMANSQL_QUERY_COMMUNITIES_FOR_GADGET = "COMMUNITYMANSQL_QUERY_COMMUNITIES_FOR_GADGET";
	/**
	 * Returns communities whose HeaderID equals the gadget id or its negation; the same id is
	 * bound twice, so 37 matches HeaderID 37 and -37.
	 */
	public static final String COMMUNITYMANSQL_QUERY_COMMUNITIES_FOR_HEADER_GADGET = "COMMUNITYMANSQL_QUERY_COMMUNITIES_FOR_HEADER_GADGET";
	/**
	 * Finds the community whose folder holds a given page.
	 */
	public static final String COMMUNITYMANSQL_QUERY_COMMUNITY_ID_FROM_PAGE_ID = "COMMUNITYMANSQL_QUERY_COMMUNITY_ID_FROM_PAGE_ID";
	/**
	 * Reads a community's DeletingFolder flag and folder id.
	 */
	public static final String COMMUNITYMANSQL_QUERY_DELETING_FOLDER = "COMMUNITYMANSQL_QUERY_DELETING_FOLDER";
	/**
	 * Sets DeletingFolder to 1 on a community; no statement in this table sets it back.
	 */
	public static final String COMMUNITYMANSQL_UPDATE_DELETING_FOLDER = "COMMUNITYMANSQL_UPDATE_DELETING_FOLDER";
	
	/**
	 * Returns the site map folders whose GID matches the first LIKE pattern and not the second,
	 * visible to the user through ClassID 515 security, with MAX(AccessLevel) and ordered by GID.
	 * GID appears twice, once aliased FolderLevel. It binds the include pattern, the exclude
	 * pattern and the user id, and both patterns use ~ as escape.
	 */
	public static final String SITEMAP_QUERY_SUB_FOLDERS = "SITEMAP_QUERY_SUB_FOLDERS";    
	/**
	 * Deletes one link from one site map folder, binding the link id then the folder id.
	 */
	public static final String SITEMAP_DELETE_LINK = "SITEMAP_DELETE_LINK";
	/**
	 * Reads one link's details, binding the link id then the folder id.
	 */
	public static final String SITEMAP_OPEN_LINK = "SITEMAP_OPEN_LINK";
	
	/**
	 * Returns the ids of site map folders whose GID matches a pattern, highest GID first, with ~
	 * as escape.
	 */
	public static final String SITEMAP_QUERY_SUBFOLDERS_RECURSIVE = "SITEMAP_QUERY_SUBFOLDERS_RECURSIVE";
	/**
	 * Returns names and ids of the site map folders listed in {0}; the id list is written into the
	 * text, so the formatting overload is needed.
	 */
	public static final String SITEMAP_GET_PARENT_NAMES = "SITEMAP_GET_PARENT_NAMES";
	/**
	 * Returns the id back when a site map folder with that id exists, and no row when it does not.
	 */
	public static final String SITEMAP_CHECK_FOR_PARENT_FOLDER = "SITEMAP_CHECK_FOR_PARENT_FOLDER";
	/**
	 * Inserts a web link; Description is the {0} slot filled through the formatting overload, and
	 * the other eight values are bound.
	 */
	public static final String SITEMAP_CREATE_WEB_LINK = "SITEMAP_CREATE_WEB_LINK";
	/**
	 * Inserts an object link with six bound values and no name or description.
	 */
	public static final String SITEMAP_CREATE_LANSADEX_OBJECT_LINK = "SITEMAP_CREATE_LANSADEX_OBJECT_LINK";
	/**
	 * Updates a web link with Description filled through {0}, binding name, parent folder, URL,
	 * GID, class id and then the link id.
	 */
	public static final String SITEMAP_UPDATE_WEB_LINK = "SITEMAP_UPDATE_WEB_LINK";
	/**
	 * Updates an object link's folder, GID, class, object and page, with the link id bound last.
	 */
	public static final String SITEMAP_UPDATE_LANSADEX_OBJECT_LINK = "SITEMAP_UPDATE_LANSADEX_OBJECT_LINK";
	/**
	 * Copies the GID of a link's parent folder onto the link, binding the link id twice; if the
	 * parent folder row is missing, the subquery yields NULL and GID becomes NULL.
	 */
	public static final String SITEMAP_UPDATE_GID_FOR_LINK = "SITEMAP_UPDATE_GID_FOR_LINK";
	/**
	 * Reads a link's GID.
	 */
	public static final String SITEMAP_SELECT_MY_GID = "SITEMAP_SELECT_MY_GID";
	/**
	 * Builds the listing of one site map folder from five branches keyed by LinkClassID 517, 512,
	 * 18, 17 and 1, each giving one row per security group and access level, sorted by objectid;
	 * the folder id is bound five times. The 517 branch returns fixed group 51, access level 1 and
	 * localization 0. The 512 branch takes name and description from the linked page and returns
	 * class 514 with linkpageid and linkobjectid in swapped columns.
	 */
	public static final String SITEMAP_GET_SITE_MAP_LINKS="SITEMAP_GET_SITE_MAP_LINKS";
	/**
	 * Returns the communities listed in {0} with one row per security group; the id list goes in
	 * through the formatting overload.
	 */
	public static final String SITEMAP_GET_COMMUNITIES_WITH_ACLS = "SITEMAP_GET_COMMUNITIES_WITH_ACLS";
	/**
	 * Returns the direct child folders of one site map folder with one row per ClassID 515
	 * security entry, ordered by id.
	 */
	public static final String SITEMAP_GET_SUBFOLDERS = "SITEMAP_GET_SUBFOLDERS";
	
	/**
	 * Deletes every link in one site map folder.
	 */
	public static final String SITEMAP_OM_DELETE_FOLDER_LINKS = "SITEMAP_OM_DELETE_FOLDER_LINKS";
	/**
	 * Sets one site map folder's GID.
	 */
	public static final String SITEMAP_OM_UPDATE_SITEMAP_GID = "SITEMAP_OM_UPDATE_SITEMAP_GID";
	/**
	 * Sets one folder's GID and parent, binding GID, parent id and folder id.
	 */
	public static final String SITEMAP_OM_UPDATE_SITEMAP_GID_PARENTFOLDERID = "SITEMAP_OM_UPDATE_SITEMAP_GID_PARENTFOLDERID";
	/**
	 * Rewrites GID on every folder matching a LIKE pattern, binding the old text, the new text and
	 * the pattern; REPLACE changes each occurrence of the old text within GID, not only a leading
	 * one.
	 */
	public static final String SITEMAP_OM_MOVE_SITEMAP_FOLDER = "SITEMAP_OM_MOVE_SITEMAP_FOLDER";
	/**
	 * Sets one folder's parent, binding the parent id then the folder id.
	 */
	public static final String SITEMAP_OM_UPDATE_PARENT_FOLDER_ID = "SITEMAP_OM_UPDATE_PARENT_FOLDER_ID";
	/**
	 * Applies the same GID rewrite as SITEMAP_OM_MOVE_SITEMAP_FOLDER to links.
	 */
	public static final String SITEMAP_OM_MOVE_SITEMAP_LINKS = "SITEMAP_OM_MOVE_SITEMAP_LINKS";
	/**
	 * Sets a community's site map root, binding the root id then the community id.
	 */
	public static final String SITEMAP_SET_SITEMAP_ON_COMMUNITY = "SITEMAP_SET_SITEMAP_ON_COMMUNITY";
	
	//SubPortal Sql Statements
	public static final String SUBPORTALSQL_QUERY_SUBPORTAL_FOLDERS = "SUBPORTALSQL_QUERY_SUBPORTAL_FOLDERS";
	/**
	 * Changes one FolderType value to another across all admin folders, binding the new type then
	 * the old type.
	 */
	public static final String SUBPORTALSQL_UPDATE_ADMIN_FOLDERS_ON_SUBPORTAL_DELETE = "SUBPORTALSQL_UPDATE_ADMIN_FOLDERS_ON_SUBPORTAL_DELETE";
	
	//Invitations SQL Statements
	
	public static final String INVITATIONSQL_DELETECURINVITES = "INVITATIONSQL_DELETECURINVITES";
	/**
	 * Reads the codes, remaining counts, expiry date and name recorded for an invitation id.
	 */
	public static final String INVITATIONSQL_QUERYINVITATIONCODES = "INVITATIONSQL_QUERYINVITATIONCODES";
	/**
	 * Reads a user's name by id.
	 */
	public static final String INVITATIONSQL_QUERYDEFPROFILENAME = "INVITATIONSQL_QUERYDEFPROFILENAME";
	/**
	 * Creates an invitation code row, binding invitation id, expiry, count, code and name.
	 */
	public static final String INVITATIONSQL_CREATEINVITATIONCODE = "INVITATIONSQL_CREATEINVITATIONCODE";
	/**
	 * Subtracts one from NumInvites for a code; REINCREMENTINVITENUM adds it back. Nothing in the
	 * statement stops the count from going below zero, and CLEANEXPIREDINVITATIONS removes rows at
	 * zero or below.
	 */
	public static final String INVITATIONSQL_UPDATENEXTINVITENUM = "INVITATIONSQL_UPDATENEXTINVITENUM";
	/**
	 * Reads the remaining count, invitation id and expiry date for a code.
	 */
	public static final String INVITATIONSQL_SELECTNEXTINVITENUM = "INVITATIONSQL_SELECTNEXTINVITENUM";
	/**
	 * Adds one to NumInvites for a code, the inverse of UPDATENEXTINVITENUM.
	 */
	public static final String INVITATIONSQL_REINCREMENTINVITENUM = "INVITATIONSQL_REINCREMENTINVITENUM";
	/**
	 * Same text as INVITATIONSQL_DELETECURINVITES.
	 */
	public static final String INVITATIONSQL_DELETECURRENTINVITES = "INVITATIONSQL_DELETECURRENTINVITES";
	/**
	 * Deletes invitations that expired before the given time or have NumInvites at 0 or less.
	 */
	public static final String INVITATIONSQL_CLEANEXPIREDINVITATIONS = "INVITATIONSQL_CLEANEXPIREDINVITATIONS";
	
	/**
	 * Updates every community on a template with InheritCommTemp=1; the whole SET list is the {0}
	 * marker, so the formatting overload must supply it before the template id is bound.
	 */
	public static final String COMMUNITY_TEMPLATE_PROPAGATE_HEADER_FOOTER_CHANGE = "COMMUNITY_TEMPLATE_PROPAGATE_HEADER_FOOTER_CHANGE";	
	/**
	 * Returns the guest login ids for a subportal id.
	 */
	public static final String GUESTLOGINSQL_QUERY_OBJECT_ID_FROM_SUBPORTAL_ID = "GUESTLOGINSQL_QUERY_OBJECT_ID_FROM_SUBPORTAL_ID";
	
	// Bulk subscribe query ids
	public static final String BULKSUBSCRIBESQL_SET_BULK_SUBSCRIPTION = "BULKSUBSCRIBESQL_SET_BULK_SUBSCRIPTION";
	/**
	 * Lists the subscriptions of one class ordered by ObjectID and then PageNumber.
	 */
	public static final String BULKSUBSCRIBESQL_GET_BULK_SUBSCRIPTIONS = "BULKSUBSCRIBESQL_GET_BULK_SUBSCRIPTIONS";
	/**
	 * Removes all subscriptions of one class.
	 */
	public static final String BULKSUBSCRIBESQL_DELETE_BULK_SUBSCRIPTIONS = "BULKSUBSCRIBESQL_DELETE_BULK_SUBSCRIPTIONS";
	/**
	 * Adds a MembershipType 1 row in one community for each user in any group listed in {0}, with
	 * the negated user id as GroupID, skipping users that already have a row there; {1} must carry
	 * a group list for that exclusion. The community id is bound twice. User 42 in a listed group
	 * gets GroupID -42 unless a -42 row for that community already exists.
	 */
	public static final String BULKSUBSCRIBESQL_SUBSCRIBE_TO_COMMUNITIES = "BULKSUBSCRIBESQL_SUBSCRIBE_TO_COMMUNITIES";
	/**
	 * Puts a gadget in column 1 of the home page of each user in the groups listed in {0}, the
	 * home page being the lowest-TopicPos page in the folder whose id is the negated user id.
	 * Pages already holding the gadget are skipped. A page with column 1 gadgets gets MAX+1, so 4
	 * when the highest is 3, and a page with an empty column 1 gets 0. The gadget id is bound four
	 * times.
	 */
	public static final String BULKSUBSCRIBESQL_SUBSCRIBE_TO_PORTLETS = "BULKSUBSCRIBESQL_SUBSCRIBE_TO_PORTLETS";

    /**
     * Each row is {flag, dialect, id, sql}: the flag is T or F, and the dialect is ANSI or one of
     * MSSQL, ORCL and DB2; in this table each id with a dialect-specific row has one row for each
     * of those three. The ? markers bind in the order they appear in the text, while {n} markers
     * are text slots for GetQuery(id, formattingArgs). How the flag and the dialect choice are
     * applied is left to OpenQueryHelper.
     */
    private static final String[][] dbQueries = { 
        {"T", "ANSI", "test", "select objectid, name from ptgadgets"},            
		
        {"T","ANSI",GET_PAGE_TEMPLATES_ON_COMMUNITY_TEMPLATE,"SELECT DISTINCT a.PageTempID, a.TopicPos, b.Name, b.IsLocalized, b.DefaultPageName, b.PageType, b.FolderID FROM " + "PTComTempPageTemps a, " + "PTPageTemplates b, " + "PTObjectSecurity os, " + "PTVGroupMembership gm " + "WHERE a.PageTempID=b.ObjectID " + "AND a.CommTempID=? "+ "AND b.ObjectID=os.ObjectID " + "AND os.ClassID=56 " + "AND os.GroupID=gm.GroupID "+ "AND gm.UserID=? "+"ORDER BY a.TopicPos ASC"},
        {"T","ANSI",GET_PAGE_TEMPLATES_IDS_ON_COMMUNITY_TEMPLATE,"SELECT DISTINCT a.PageTempID, b.DefaultPageName, b.PageType FROM PTComTempPageTemps a, PTPageTemplates b WHERE a.CommTempID=? AND a.PageTempID=b.ObjectID"},
        {"F","ANSI",REMOVE_PAGE_TEMPLATE_FROM_COMMUNITY_TEMPLATE,"DELETE FROM PTCOMTEMPPAGETEMPS WHERE PageTempID=? AND CommTempID=?"},
        {"F","ANSI",INSERT_PAGE_TEMPLATE_TO_COMMUNITY_TEMPLATE,"INSERT INTO PTCOMTEMPPAGETEMPS(TOPICPOS, PAGETEMPID, COMMTEMPID) VALUES(?,?,?)"},
        {"T","ANSI",GET_MAX_POSITION_OF_PAGE_TEMPLATES_IN_COMMUNITY_TEMPLATE,"SELECT MAX(TopicPos) AS TOPICPOS FROM PTCOMTEMPPAGETEMPS WHERE CommTempID=?"},
        {"T","ANSI",GET_COMMUNITY_PAGES_MARKED_FOR_DELETION_IN_COMMUNITY_USING_COMMUNITY_TEMPLATE,"SELECT DISTINCT p.ObjectID FROM " + "PTCommunities c, " + "PTPages p " + "WHERE p.MarkedForDelete=1 " + "AND c.CommTempID=? " + "AND c.InheritCommTemp=1 " + "AND c.FolderID=p.FolderID"},
   
        {"F","ANSI",UPDATE_MARKED_FOR_DELETE_ON_COMM_PAGES_USING_THIS_PAGE_TEMPLATE_FROM_THIS_COMM_TEMP,"UPDATE PTPages " + "SET MarkedForDelete=? " + "WHERE ObjectID IN (" + "SELECT p.ObjectID " + "FROM PTCommunities c, PTPages p " + "WHERE p.PageTemplateID=? " + "AND p.NotDeletable=1 " + "AND p.FolderID=c.FolderID " + "AND c.CommTempID=? " + "AND c.InheritCommTemp=1" +	")"},
   
        {"T", "ANSI", GET_COMMUNITIES_USING_THIS_COMM_TEMP_THAT_DO_NOT_HAVE_A_PAGE_USING_THIS_PAGE_TEMP, "SELECT c.ObjectID, c.FolderID " + "FROM PTCommunities c " + "WHERE c.CommTempID=? " + "AND c.InheritCommTemp=1 " + "AND c.FolderID NOT IN (" + "SELECT p.FolderID " + "FROM PTPages p " + "WHERE p.PageTemplateID=? " +	"AND p.NotDeletable=1) " + "GROUP BY c.ObjectID, c.FolderID"},

		{"T", "ANSI", COMMUNITY_TEMPLATE_IS_USED_COMMUNITY,"SELECT OBJECTID FROM PTCommunities WHERE COMMTEMPID=? "},
		
        {"F","ANSI",PAGETEMPSQL_REMOVE_ALL_PAGE_TEMPLATE_GADGETS,"DELETE FROM PTPAGETEMPGADGETS WHERE PageTempID=?"},
        {"T","ANSI",PAGETEMPSQL_GET_GADGETS_ON_PAGE_TEMPLATE,"SELECT DISTINCT a.GadgetID, a.TopicPos, a.ColumnID, b.Name, b.Description, " +"b.IsLocalized, b.FolderID, b.Alignment, b.GadgetType, b.Flags, 1 AS FromPageTemplate " +"FROM PTPageTempGadgets a, PTGadgets b, PTGadgetSecurity os, PTVGroupMembership gm " +"WHERE a.GadgetID=b.ObjectID " +"AND a.PageTempID=? " +"AND b.ObjectID=os.ObjectID " +"AND os.ClassID=43 " +"AND os.GroupID=gm.GroupID " +"AND gm.UserID=? " +"ORDER BY a.TopicPos ASC"},
        {"F","ANSI",PAGETEMPSQL_REMOVE_GADGET_FROM_PAGE_TEMPLATE,"DELETE FROM PTPAGETEMPGADGETS WHERE GadgetID=? AND PageTempID=?"},
        {"F","ANSI",PAGETEMPSQL_INSERT_GADGET_TO_PAGE_TEMPLATE,"INSERT INTO PTPAGETEMPGADGETS(TOPICPOS, COLUMNID, GADGETID, PAGETEMPID) VALUES(?,?,?,?)"},
        {"F","ANSI",PAGETEMPSQL_REMOVE_GADGETS_FROM_PAGE_TEMPLATE_COLUMN,"DELETE FROM PTPAGETEMPGADGETS WHERE PageTempID=? AND ColumnID=?"},
        {"T","ANSI",PAGETEMPSQL_GET_MAX_POSITION_OF_GADGETS_IN_PAGE_TEMPLATE,"SELECT MAX(TopicPos) AS TOPICPOS FROM PTPAGETEMPGADGETS WHERE PageTempID=? AND ColumnID=?"},
        {"F","ANSI",PAGETEMPSQL_REMOVE_PAGE_TEMPLATE_FROM_ALL_COMMUNITY_TEMPLATES,"DELETE FROM PTComTempPageTemps WHERE PageTempID=?"},
        {"T","ANSI",PAGETEMPSQL_GET_PAGES_USING_THIS_PAGE_TEMPLATE,"SELECT DISTINCT a.ObjectID " + "FROM PTPages a " + "WHERE a.PageTemplateID=? " + "AND a.InheritPageTemp=1"},
    
        { "F" , "ANSI", PAGETEMPSQL_COLUMN_GADGET_MOVE,"UPDATE PTPageGadgets "+"SET ColumnID=?, TopicPos=(TopicPos+?) "+"WHERE ColumnID=? "+"AND PageID IN (SELECT ObjectID FROM PTPages WHERE PageTemplateID=?)" },
    
        { "F" , "ANSI", PAGETEMPSQL_REMOVE_FREE_FORM_CONTENT, "DELETE FROM PTPageGadgets WHERE ColumnID=-1 "+"AND PageID IN "+"(SELECT ObjectID FROM PTPages WHERE PageTemplateID=?)" },

        {"F","ANSI",BUNDLESQL_REMOVE_GADGETS_FROM_GADGET_BUNDLE,"DELETE FROM PTGADGBUNDLGADGETS WHERE GadgetID=? AND GadgetBundleID=?"},
        {"F","ANSI",BUNDLESQL_INSERT_GADGET_TO_GADGET_BUNDLE,"INSERT INTO PTGADGBUNDLGADGETS(GADGETID, GADGETBUNDLEID) VALUES(?,?)"},
        {"F","ANSI",BUNDLESQL_REMOVE_ALL_GADGETS_FROM_GADGET_BUNDLE,"DELETE FROM PTGADGBUNDLGADGETS WHERE GadgetBundleID=?"},
        {"T","ANSI",BUNDLESQL_QUERY_GADGETS_FROM_GADGET_BUNDLE,"SELECT a.GadgetID, b.Name, b.Description, b.IsLocalized, b.FolderID, " +"b.Alignment, b.GadgetType, MAX(os.AccessLevel) AS AccessLevel " +"FROM PTGadgBundlGadgets a, PTGadgets b, PTGadgetSecurity os, PTVGroupMembership gm {0} " +"WHERE a.GadgetBundleID=? " +"AND a.GadgetID=b.ObjectID " +"AND b.ObjectID=os.ObjectID " +"AND os.ClassID=43 " +"AND os.GroupID=gm.GroupID " +"AND gm.UserID=? {1} " +"GROUP BY a.GadgetID, b.Name, b.Description, b.IsLocalized, b.FolderID, b.Alignment, b.GadgetType " +"ORDER BY b.Name ASC"},

        { "T", "ANSI", PAGECONTAINERSQL_QUERY_PAGE_COUNT, "SELECT COUNT(*) AS CT FROM PTPages WHERE FolderID=?"},
        { "T", "ANSI", PAGECONTAINERSQL_GET_COMMUNITYID_FROM_FOLDER, "SELECT ObjectID FROM PTCommunities WHERE FolderID=?"},
        { "F", "ANSI", PAGECONTAINERSQL_UPDATE_PAGE_ORDER, "UPDATE PTPages SET TopicPos=? WHERE ObjectID=?"},
        { "T", "ANSI", PAGECONTAINERSQL_QUERY_ALL_PAGE_IDS_UNSECURED,"SELECT ObjectID AS PageID FROM PTPages WHERE FolderID=? ORDER BY TopicPos ASC"},
        { "T", "ANSI", COMMUNITYSQL_GET_PAGES, "SELECT p.ObjectID, p.Name, p.Description, ps.GroupId, ps.AccessLevel, p.TopicPos FROM PTPages p, PTPageSecurity ps WHERE p.FolderID=? AND ps.ObjectID=p.ObjectID AND ps.ClassID=514 ORDER BY p.TopicPos ASC, p.ObjectID ASC"},
        { "T", "ANSI", COMMUNITYSQL_GET_COMM_TEMP_PAGE_FROM_PAGE_TEMP,"SELECT p.ObjectID AS ObjectID FROM PTPages p WHERE p.FolderID=? AND p.PageTemplateID=? AND p.NotDeletable=1"},
        { "T", "ANSI", COMMUNITYSQL_QUERY_SINGLE_PAGE, "SELECT DISTINCT p.ObjectID, p.Name, p.PageType, p.PageTemplateID, p.InheritPageTemp, p.NotDeletable," +
                                                       " p.TopicPos, p.Description, p.IsLocalized FROM" +
                                                       " PTPages p, PTPageSecurity ps, PTVGroupMembership gm WHERE p.ObjectID=? AND p.FolderID=?" +
                                                       " AND p.ObjectID=ps.ObjectID AND ps.ClassID=514 AND ps.GroupID=gm.GroupID" +
                                                       " AND gm.UserID=?"},
        
        { "T", "ANSI", COMMUNITYSQL_QUERY_ALL_PAGES,"SELECT DISTINCT p.ObjectID, p.Name, p.PageType, p.PageTemplateID, p.InheritPageTemp, p.NotDeletable," +
        		                                     " p.TopicPos, p.Description, p.IsLocalized FROM" +
        		                                     " PTPages p, PTPageSecurity ps, PTVGroupMembership gm WHERE p.FolderID=?" +
        		                                     " AND p.ObjectID=ps.ObjectID AND ps.ClassID=514 AND ps.GroupID=gm.GroupID" +
        		                                     " AND gm.UserID=? ORDER BY p.TopicPos ASC"},
         
        { "F", "MSSQL", COMMUNITYSQL_COPY_PREFS_FROM_COMM1_TO_COMM2, "INSERT INTO PTPrefs" +
        		                            " (UserID, GadgetID, PrefClassID, PrefObjectID, PrefName," +
        		                            " PrefValueType, PrefValue, PageNumber, LastModified_T) (SELECT 0, p.GadgetID, 512," +
        		                            " ?, p.PrefName, p.PrefValueType, p.PrefValue, p.PageNumber, ? FROM PTPrefs p WHERE p.PrefObjectID=?" +
        		                            " AND p.PrefClassID=512 AND p.UserID=0)"},
        		                            
        { "F", "ORCL", COMMUNITYSQL_COPY_PREFS_FROM_COMM1_TO_COMM2, "INSERT INTO PTPrefs" +
							            " (UserID, GadgetID, PrefClassID, PrefObjectID, PrefName,"	+
							            " PrefValueType, PrefValue, PageNumber, LastModified_T) (SELECT 0, p.GadgetID, 512,"+
							            " ?, p.PrefName, p.PrefValueType, p.PrefValue, p.PageNumber, ? FROM PTPrefs p WHERE p.PrefObjectID=?" +
							            " AND p.PrefClassID=512 AND p.UserID=0)"},
																                                                                                        
        { "F", "DB2", COMMUNITYSQL_COPY_PREFS_FROM_COMM1_TO_COMM2, "INSERT INTO PTPrefs" +
				                            " (UserID, GadgetID, PrefClassID, PrefObjectID, PrefName," +
				                            " PrefValueType, PrefValue, PageNumber, LastModified_T) (SELECT 0, p.GadgetID, 512,"+
				                            " CAST(? AS INTEGER), p.PrefName, p.PrefValueType, p.PrefValue, p.PageNumber, CAST(? AS TIMESTAMP) FROM PTPrefs p WHERE p.PrefObjectID=?" +
				                            " AND p.PrefClassID=512 AND p.UserID=0)" },
				                                                                                                                                         
        { "F", "ANSI", COMMUNITYSQL_SET_PAGES_TO_DELETABLE,"UPDATE PTPages SET NotDeletable=0 WHERE ObjectID IN (SELECT p.ObjectID FROM PTPages p, PTCommunities c WHERE c.ObjectID=? AND c.FolderID=p.FolderID)"},
                                                                
        { "F", "ANSI", COMMUNITYSQL_REPLACE_PORTLET_ON_COMMUNITY_PAGES, "UPDATE PTPageGadgets SET GadgetID=? WHERE GadgetID=? AND PageID IN (SELECT ObjectID AS PageID FROM PTPages WHERE FolderID=?)" },
        { "T", "ANSI", COMMUNITYSQL_GET_PAGEID_FROM_PTPAGEIDMAP,"SELECT NewPageObjectID FROM PTPageIDMap WHERE OldPageID=?"},
        
        { "T", "ANSI", MYPAGESSQL_QUERY_SINGLE_PAGE,"SELECT DISTINCT p.ObjectID, p.Name, p.PageType," +
        		                                " p.PageTemplateID, p.InheritPageTemp, p.NotDeletable, p.TopicPos, " +
        		                                "p.Description, p.IsLocalized FROM PTPages p" +
        		                                " WHERE p.ObjectID=? AND p.FolderID=?" },
        
        { "T", "ANSI", MYPAGESSQL_QUERY_ALL_PAGES, "SELECT DISTINCT p.ObjectID, p.Name, p.PageType," +
        		                                " p.PageTemplateID, p.InheritPageTemp, p.NotDeletable, p.TopicPos, " +
        		                                "p.Description, p.IsLocalized FROM PTPages p" +
        		                                " WHERE p.FolderID=? ORDER BY p.TopicPos ASC" },
		
        { "T", "ANSI", GET_PAGES_FROM_OLD_COMM_TEMP, "SELECT p.ObjectID FROM PTPages p WHERE p.NotDeletable=1 AND p.FolderID=?" +
     											" AND NOT(p.PageTemplateID IN (SELECT ctpt.PageTempID AS PageTemplateID FROM PTComTempPageTemps ctpt " +
     											"WHERE ctpt.CommTempID=?))"},
     	
        { "F", "ANSI", UPDATE_PAGE_TO_NOT_FROM_COMM_TEMP_IF_FROM_OLD_COMM_TEMP, "UPDATE PTPages SET NotDeletable=0 WHERE ObjectID IN (SELECT p.ObjectID AS ObjectID FROM PTPages p WHERE p.NotDeletable=1 AND p.FolderID=?" + 
           												" AND NOT(p.PageTemplateID IN (SELECT ctpt.PageTempID AS PageTemplateID FROM PTComTempPageTemps ctpt " +
           												"WHERE ctpt.CommTempID=?)))"},
        
		{ "T", "ANSI", GET_ALL_UNUSED_PAGE_TEMPLATES_ON_COMMUNITY_TEMPLATE, "SELECT DISTINCT pt.ObjectID, pt.PageType, pt.DefaultPageName, ctpt.TopicPos FROM PTComTempPageTemps ctpt, " +
														"PTPageTemplates pt WHERE ctpt.CommTempID=? AND ctpt.PageTempID=pt.ObjectID AND NOT(ctpt.PageTempID IN " +
														"(SELECT p.PageTemplateID AS PageTempID  " + "FROM PTPages p WHERE p.FolderID=?)) ORDER BY ctpt.TopicPos ASC"},
	
		{ "F", "ANSI", UPDATE_PAGE_TO_FROM_COMM_TEMP, "UPDATE PTPages SET NotDeletable=1 WHERE ObjectID IN (" +
													  "SELECT p.ObjectID FROM PTComTempPageTemps ctpt, PTPages p WHERE p.FolderID=? AND " +
													  "p.PageTemplateID=ctpt.PageTempID AND ctpt.CommTempID=?)"},
		
		{ "F", "ANSI", PROPAGATE_PAGE_TYPE_FROM_PAGE_TEMP, "UPDATE PTPages SET PageType=? WHERE PageTemplateID=?"},
		{"T", "ANSI", GET_OLD_PAGE_TYPE, "SELECT DISTINCT PageType FROM PTPages WHERE PageTemplateID=?"},
		{"F", "ANSI", UPDATE_PAGE_TEMPLATE_ORDER, "UPDATE PTComTempPageTemps SET TopicPos=? WHERE PageTempID=? AND CommTempID=?"},
		
		{ "T", "ANSI", GET_PARENT_PEERS_SUB_COMMUNITIES ,"select 0 As \"Level\", c2.objectid As \"ObjectID\", c2.name, c2.description As \"Description\", cs.groupid, cs.accesslevel from ptcommunities c, ptcommunities c2, ptadminfolders af, ptadminfolders af2, ptcommsecurity cs where c.objectid=? and c.folderid = af.folderid and af.parentfolderid=af2.folderid and af2.folderid=c2.folderid and c2.objectid!=c.objectid and cs.objectid=c2.objectid "+
"UNION ALL "+
"select 1 As \"Level\", c2.objectid As \"ObjectID\", c2.name, c2.description As \"Description\", cs.groupid, cs.accesslevel from  ptcommunities c, ptcommunities c2, ptadminfolders af, ptadminfolders af2, ptcommsecurity cs where c.objectid=? and c.folderid = af.folderid and af.parentfolderid=af2.parentfolderid and af2.folderid = c2.folderid and cs.objectid=c2.objectid "+
"UNION ALL "+
"select 2 As \"Level\", c2.objectid As \"ObjectID\", c2.name, c2.description AS \"Description\", cs.groupid, cs.accesslevel from ptcommunities c, ptcommunities c2, ptadminfolders af, ptadminfolders af2, ptcommsecurity cs where c.objectid=? and c.folderid = af.folderid and af.folderid=af2.parentfolderid and af2.folderid=c2.folderid and c2.objectid!=c.objectid and cs.objectid=c2.objectid "+
"order by \"ObjectID\""
		},
		{ "T", "ANSI", SELECT_COMMUNITIES,"select objectid from ptcommunities order by objectid ASC"},
		{ "F", "ANSI", CLEAN_MEMBERSHIPS,"delete from ptmycommunities where communityid = ? and groupid<0 and -groupid not in "+
		"(select gm.userid from ptvgroupmembership gm, ptcommsecurity cs where gm.groupid=cs.groupid and cs.objectid=? )"},
		
		{ "T", "ANSI", CLEAN_UNCLASSIFIEDFOLDER_COMMUNITIES,"SELECT DISTINCT FolderID FROM PTAdminFolders WHERE ParentFolderID=2 AND FolderType=1 AND LastModified<=?"},
		{ "F", "ORCL", CLONE_GADGET_BUNDLE,"insert into ptgadgbundlgadgets(gadgetbundleid, gadgetid, lastmodified_t) select ? as gadgetbundleid, gadgetid, ? as lastmodified_t from ptgadgbundlgadgets where gadgetbundleid=? "},
		{ "F", "MSSQL", CLONE_GADGET_BUNDLE,"insert into ptgadgbundlgadgets(gadgetbundleid, gadgetid, lastmodified_t) select ? as gadgetbundleid, gadgetid, ? as lastmodified_t from ptgadgbundlgadgets where gadgetbundleid=? "},
		{ "F", "DB2", CLONE_GADGET_BUNDLE,"insert into ptgadgbundlgadgets(gadgetbundleid, gadgetid, lastmodified_t) select CAST(? AS INTEGER) as gadgetbundleid, gadgetid, ? as lastmodified_t from ptgadgbundlgadgets where gadgetbundleid=? "},
		{ "F", "ORCL", CLONE_PAGE_TEMPLATE,"insert into ptpagetempgadgets(pagetempid, gadgetid, columnid, topicpos, lastmodified_t) select ? as pagetempid, gadgetid, columnid, topicpos, ? as lastmodified_t from ptpagetempgadgets where pagetempid=? "},
		{ "F", "MSSQL", CLONE_PAGE_TEMPLATE,"insert into ptpagetempgadgets(pagetempid, gadgetid, columnid, topicpos, lastmodified_t) select ? as pagetempid, gadgetid, columnid, topicpos, ? as lastmodified_t from ptpagetempgadgets where pagetempid=? "},
		{ "F", "DB2", CLONE_PAGE_TEMPLATE,"insert into ptpagetempgadgets(pagetempid, gadgetid, columnid, topicpos, lastmodified_t) select CAST(? AS INTEGER) as pagetempid, gadgetid, columnid, topicpos, ? as lastmodified_t from ptpagetempgadgets where pagetempid=? "},
		{ "F", "ORCL", CLONE_COMMUNITY_TEMPLATE,"insert into ptcomtemppagetemps(commtempid, pagetempid, topicpos, lastmodified_t) select ? as commtempid, pagetempid, topicpos, ? as lastmodified_t from ptcomtemppagetemps where commtempid=? "},
		{ "F", "MSSQL", CLONE_COMMUNITY_TEMPLATE,"insert into ptcomtemppagetemps(commtempid, pagetempid, topicpos, lastmodified_t) select ? as commtempid, pagetempid, topicpos, ? as lastmodified_t from ptcomtemppagetemps where commtempid=? "},
		{ "F", "DB2", CLONE_COMMUNITY_TEMPLATE,"insert into ptcomtemppagetemps(commtempid, pagetempid, topicpos, lastmodified_t) select CAST(? AS INTEGER) as commtempid, pagetempid, topicpos, CAST(? AS TIMESTAMP) as lastmodified_t from ptcomtemppagetemps where commtempid=? "},
        
		{ "F", "ANSI", DEL_MY_COMMUNITIES_BY_USER_GROUP,"DELETE FROM PTMyCommunities WHERE GroupID=?"},
        { "F", "ANSI", QUIT_COMMUNITY, "DELETE FROM PTMyCommunities WHERE GroupID=? AND CommunityID=?"},
        { "F", "ANSI", JOIN_COMMUNITY,"INSERT INTO PTMyCommunities(GroupID, CommunityID, MembershipType) VALUES(?,?,?)" },
        { "T", "ANSI", GET_SITE_MAP_ROOT,"SELECT SiteMapRootID FROM PTCommunities WHERE ObjectID=?"},
        { "T", "ANSI", GET_GROUP_NAME, "SELECT Name FROM PTUserGroups WHERE ObjectID = ?" },
        { "T", "ANSI", USER_COMMUNITY_MEMBERSHIPS,"SELECT MAX(cs.AccessLevel) AS AccessLevel, c.Name, c.IsLocalized, c.ObjectID, mc2.MembershipType FROM PTCommunities c, PTCommSecurity cs, PTVGroupMembership gm, (SELECT MAX(mc.MembershipType) AS MembershipType, mc.CommunityID FROM PTMyCommunities mc, PTVGroupMembership gm WHERE gm.GroupID=mc.GroupID and gm.UserID=? GROUP BY mc.CommunityID) mc2 WHERE gm.GroupID=cs.GroupID and gm.UserID=? AND c.ObjectID=cs.ObjectID AND c.ObjectID=mc2.CommunityID GROUP BY c.Name, c.IsLocalized, c.ObjectID, mc2.MembershipType ORDER BY LOWER(c.Name) ASC"},
        { "F", "ANSI", UPDATE_COMMUNITY_LAST_MODIFIED, "UPDATE PTCommunities SET LastModified=? WHERE ObjectID=?"},
        { "T", "ANSI", QUERY_GROUP_MEMBERS,"SELECT distinct ug.name, LOWER(ug.name), ug.objectid, ug.islocalized, mc.membershiptype FROM ptusergroups ug, ptmycommunities mc, ptvgroupmembership gm, ptobjectsecurity os WHERE mc.communityid=? AND mc.membershiptype>1 AND mc.groupid=ug.objectid AND gm.userid=? AND gm.groupid=os.groupid AND os.classid=2 AND os.objectid=ug.objectid ORDER BY LOWER(ug.name)"},
        { "T", "ANSI", QUERY_USER_MEMBERS, "SELECT DISTINCT u.name, LOWER(u.name), u.objectid, u.islocalized, mc.MembershipType FROM ptmycommunities mc, ptusers u,  ptvgroupmembership gm, ptadminfoldersecurity afs WHERE mc.communityid=? AND mc.membershiptype=1 AND mc.groupid=-u.objectid AND gm.userid=? AND gm.groupid=afs.groupid AND afs.folderid=u.folderid ORDER BY LOWER(u.name)"},
        { "T", "ANSI", QUERY_SUB_COMMUNITIES, "SELECT c2.ObjectID, c2.Name, c2.Description, c2.IsLocalized, c2.FolderID, MAX(cs.AccessLevel) AS AccessLevel FROM PTCommunities c, PTCommunities c2, PTAdminFolders af, PTAdminFolders af2, PTCommSecurity cs, PTVGroupMembership gm WHERE c.ObjectID=? AND c.FolderID=af.FolderID AND af.FolderID=af2.ParentFolderID AND af2.FolderID=c2.FolderID AND c2.ObjectID!=c.ObjectID AND cs.ObjectID=c2.ObjectID AND cs.GroupID=gm.GroupID AND gm.UserID=? GROUP BY c2.ObjectID, c2.Name, c2.Description, c2.IsLocalized, c2.FolderID ORDER BY c2.Name ASC"},
		{ "F", "ORCL", COPY_DEFAULTPROFILE_COMMUNITYMEMBERSHIP,"INSERT INTO PTMyCommunities(groupid, communityid, membershiptype) (SELECT ? AS groupid, communityid, membershiptype FROM ptmycommunities WHERE groupid=?)"},
		{ "F", "MSSQL", COPY_DEFAULTPROFILE_COMMUNITYMEMBERSHIP,"INSERT INTO PTMyCommunities(groupid, communityid, membershiptype) (SELECT ? AS groupid, communityid, membershiptype FROM ptmycommunities WHERE groupid=?)"},
		{ "F", "DB2", COPY_DEFAULTPROFILE_COMMUNITYMEMBERSHIP,"INSERT INTO PTMyCommunities(groupid, communityid, membershiptype) (SELECT CAST(? AS INTEGER) AS groupid, communityid, membershiptype FROM ptmycommunities WHERE groupid=?)"},
		
		{ "F", "ANSI", MYPAGES_DEL_MY_COMMUNITIES_BY_USER,"DELETE FROM PTMyCommunities WHERE GroupID=?"},
        { "F", "ANSI", MYPAGES_DEL_MY_COMMUNITIES_BY_COMM,"DELETE FROM PTMyCommunities WHERE CommunityID=?" },
		{ "T", "ANSI", MYPAGES_COMMUNITY_QUERY_MEMBERSHIPS,"SELECT c.ObjectID, c.Name, c.Description, c.IsLocalized, mc2.MembershipType FROM PTCommunities c, PTCommSecurity cs, PTVGroupMembership gm, (SELECT MAX(mc.MembershipType) AS MembershipType, mc.CommunityID FROM PTMyCommunities mc, PTVGroupMembership gm WHERE gm.GroupID=mc.GroupID and gm.UserID=? GROUP BY mc.CommunityID) mc2 WHERE gm.GroupID=cs.GroupID and gm.UserID=? AND c.ObjectID=cs.ObjectID AND c.ObjectID=mc2.CommunityID GROUP BY c.ObjectID, c.Name, c.Description, c.IsLocalized, mc2.MembershipType ORDER BY LOWER(c.Name) ASC"},
        { "T", "ANSI", MYPAGES_COMMUNITY_QUERY_AVAILABLE,"SELECT c.Name, c.IsLocalized, c.ObjectID FROM PTCommunities c, " + "(SELECT DISTINCT c.ObjectID FROM PTCommunities c, PTCommSecurity cs, PTVGroupMembership gm WHERE cs.ObjectID=c.ObjectID AND " + "cs.ClassID=512 AND ((cs.GroupID=?) OR  (gm.UserID=? AND cs.GroupID=gm.GroupID )) AND " +	"c.ObjectID NOT IN (SELECT c.ObjectID FROM PTCommunities c, PTMyCommunities mc, PTCommSecurity cs, PTVGroupMembership gm " + "WHERE c.ObjectID=mc.CommunityID AND " +	"cs.ObjectID=c.ObjectID AND " + "cs.ClassID=512 AND " + "((mc.GroupID=? AND cs.GroupID=gm.GroupID AND gm.UserID=-mc.GroupID) OR  (mc.GroupID=gm.GroupID AND gm.UserID=? AND cs.GroupID=gm.GroupID ))) " + ") tmp WHERE tmp.ObjectID=c.ObjectID ORDER BY LOWER(c.Name)"},
	    { "T", "ANSI", MYPAGES_QUERY_ALL_NEW_USERS, "SELECT ObjectID From PTUsers WHERE AuthSourceID=?"},
		{ "F", "ANSI", MYPAGES_BULK_NEGATIVE_AUTH_SOURCE_ID, "UPDATE PTUsers SET AuthSourceID=-AuthSourceID WHERE "+" ObjectID >= ? AND ObjectID <= ? AND AuthSourceID = ? " + " AND ObjectID IN (SELECT UserID from PTVGroupMembership WHERE GroupID = ?)"},
	    { "F", "ANSI", MYPAGES_UPDATE_USER_FOLDER_ID, "UPDATE PTUsers SET FolderID=? WHERE AuthSourceID = ?"},
	    { "F", "ANSI", MYPAGES_UPDATE_ADMIN_FOLDERID, "UPDATE PTAdminFolderObjects SET FolderID=? WHERE ClassID = ? AND "+" ObjectID IN (SELECT ObjectID FROM PTUsers WHERE AuthSourceID = ?)"},
		{ "F", "ANSI", MYPAGES_MAKE_AUTH_SOURCE_IDS_POSITIVE, "UPDATE PTUsers SET AuthSourceID=? WHERE AuthSourceID=?"},
		{ "F", "ANSI", MYPAGES_ADD_USERS_TO_EVERYONE_GROUP, "INSERT INTO PTUserLinks(GroupID, UserID, ISDYNAMIC, ISSTATIC) SELECT {0} As GroupID, ObjectID As UserID, 0, 1 FROM PTUsers WHERE AuthSourceID=?"},
		{ "F", "ANSI", MYPAGES_ADD_USERS_TO_OWN_GROUP, "INSERT INTO PTUserLinks(GroupID, UserID, ISDYNAMIC, ISSTATIC) SELECT -ObjectID As GroupID, ObjectID As UserID, 0, 1 FROM PTUsers WHERE AuthSourceID=?"},
		{ "F", "ANSI", MYPAGES_ADD_USERS_TO_OWN_GROUP_PART2, "INSERT INTO PTGroupsInGroups(ChildID, ParentID) SELECT -ObjectID As ChildID, -ObjectID As ParentID FROM PTUsers WHERE AuthSourceID=?"},
		{ "T", "ANSI", MYPAGES_QUERY_GROUPS_WITH_MANDATORY_TABS, "SELECT mc.GroupID, c.Name, c.IsLocalized, c.ObjectID, c.MandatoryTabOrder FROM PTMyCommunities mc, PTCommunities c, PTCommSecurity cs WHERE cs.GroupID = mc.GroupID AND cs.ObjectID = c.ObjectID AND cs.ClassID=512 AND mc.CommunityID = c.ObjectID AND mc.MembershipType=? ORDER BY mc.GroupID DESC"},
		{ "T", "ANSI", MYPAGES_QUERY_GROUPS_WITH_MANDATORY_GADGETS, "SELECT mg.GroupID, g.Name, g.IsLocalized, g.LastModified, " + "g.Alignment, g.GadgetType, g.ObjectID, g.MandatoryOrder, " + "ws.Personalization, m.UUID " + "FROM PTMandGadgets mg, PTGadgets g, PTGadgetSecurity gs, PTWebServices ws, PTMigration m " + "WHERE gs.GroupID = mg.GroupID AND gs.ObjectID = g.ObjectID AND gs.ClassID=43 " + "AND m.ObjectID=g.ObjectID AND m.ClassID=43 " + "AND mg.GadgetID = g.ObjectID AND g.WebServiceID=ws.ObjectID " + "ORDER BY mg.GroupID DESC"},
		{ "F", "ANSI", MYPAGES_INSERT_NEW_PAGE, "INSERT INTO PTPages (OBJECTID, FOLDERID, OWNERID, NAME, DESCRIPTION, ISLOCALIZED, LANG, CREATED, LASTMODIFIED, LASTMODIFIEDBY, TOPICPOS, PAGETYPE, PAGETEMPLATEID, INHERITPAGETEMP, NOTDELETABLE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"},
		{"F","ANSI",PREFSQL_INSERT_PREF,"INSERT INTO PTPrefs(UserID, GadgetID, PrefClassID, PrefObjectID, PrefName, PrefValueType, PrefValue, PageNumber, LastModified_T) VALUES(?,?,?,?,?,?,{0},0,?)"},
		{"F","ANSI",PREFSQL_INSERT_PREF_PAGINATED,"INSERT INTO PTPrefs(UserID, GadgetID, PrefClassID, PrefObjectID, PrefName, PrefValueType, PrefValue, PageNumber, LastModified_T) VALUES(?,?,?,?,?,?,?,?,?)"},
		{"F","ANSI",PREFSQL_DELETE_PREF,"DELETE FROM PTPrefs WHERE UserID=? AND GadgetID=? AND PrefClassID=? AND PrefObjectID=? AND PrefName=?"},
		{"F","ANSI",PREFSQL_DELETE_PREFS_BY_GADGETID,"DELETE FROM PTPrefs WHERE UserID=? AND GadgetID=? AND PrefClassID=? AND PrefObjectID=?"},
		{"F","ANSI",PREFSQL_DELETE_ALL_PREFS,"DELETE FROM PTPrefs WHERE UserID=? AND PrefClassID=? AND PrefObjectID=?"},
		{"F","ANSI",PREFSQL_DELETE_ALL_GADGET_PREFS,"DELETE FROM PTPrefs WHERE GadgetID=?"},
		{"T","ANSI",PREFSQL_QUERY_PREFS,"SELECT GadgetID, PrefName, PrefValueType, PrefValue, PageNumber FROM PTPrefs WHERE UserID=? AND PrefClassID=? AND PrefObjectID=? ORDER BY PageNumber ASC"},
		{"F","ANSI",PREFSQL_DELETE_PREFS_BY_GADGET,"DELETE FROM PTPrefs WHERE GadgetID=?"},
		{"F","ANSI",PREFSQL_DELETE_PREFS_BY_OBJECT_CLASS,"DELETE FROM PTPrefs WHERE PrefClassID=? AND PrefObjectID=?"},
		{"F","ANSI",PREFSQL_DELETE_PREFS_BY_USER,"DELETE FROM PTPrefs WHERE UserID=?"},
		{"F","ORCL",PREFSQL_COPY_USER_PREFS,"INSERT INTO PTPrefs(UserID,GadgetID,PrefClassID,PrefObjectID,PrefName,PrefValueType,PrefValue,PageNumber,LastModified_T) (SELECT ? AS UserID,GadgetID,PrefClassID,PrefObjectID,PrefName,PrefValueType,PrefValue,PageNumber,? AS LastModified_T FROM PTPrefs WHERE UserID=? AND PrefClassID=0 AND PrefObjectID=0)"},
		{"F","MSSQL",PREFSQL_COPY_USER_PREFS,"INSERT INTO PTPrefs(UserID,GadgetID,PrefClassID,PrefObjectID,PrefName,PrefValueType,PrefValue,PageNumber,LastModified_T) (SELECT ? AS UserID,GadgetID,PrefClassID,PrefObjectID,PrefName,PrefValueType,PrefValue,PageNumber,? AS LastModified_T FROM PTPrefs WHERE UserID=? AND PrefClassID=0 AND PrefObjectID=0)"},
		{"F","DB2",PREFSQL_COPY_USER_PREFS,"INSERT INTO PTPrefs(UserID,GadgetID,PrefClassID,PrefObjectID,PrefName,PrefValueType,PrefValue,PageNumber,LastModified_T) (SELECT CAST(? AS INTEGER) AS UserID,GadgetID,PrefClassID,PrefObjectID,PrefName,PrefValueType,PrefValue,PageNumber, CAST(? AS TIMESTAMP) AS LastModified_T FROM PTPrefs WHERE UserID=? AND PrefClassID=0 AND PrefObjectID=0)"},
		{"F","MSSQL",PREFSQL_BULK_COPY_USER_PREFS,"INSERT INTO PTPrefs(UserID,GadgetID,PrefClassID,PrefObjectID,PrefName,PrefValueType,PrefValue,PageNumber,LastModified_T) (SELECT a.ObjectID AS UserID,b.GadgetID,b.PrefClassID,b.PrefObjectID,b.PrefName,b.PrefValueType,b.PrefValue,b.PageNumber,? AS LastModified_T FROM PTUsers a, PTPrefs b WHERE a.AuthSourceID=? AND b.UserID=? AND b.PrefClassID=0 AND b.PrefObjectID=0)"},
		{"F","ORCL",PREFSQL_BULK_COPY_USER_PREFS,"INSERT INTO PTPrefs(UserID,GadgetID,PrefClassID,PrefObjectID,PrefName,PrefValueType,PrefValue,PageNumber,LastModified_T) (SELECT a.ObjectID AS UserID,b.GadgetID,b.PrefClassID,b.PrefObjectID,b.PrefName,b.PrefValueType,b.PrefValue,b.PageNumber,? AS LastModified_T FROM PTUsers a, PTPrefs b WHERE a.AuthSourceID=? AND b.UserID=? AND b.PrefClassID=0 AND b.PrefObjectID=0)"},
		{"F","DB2",PREFSQL_BULK_COPY_USER_PREFS,"INSERT INTO PTPrefs(UserID,GadgetID,PrefClassID,PrefObjectID,PrefName,PrefValueType,PrefValue,PageNumber,LastModified_T) (SELECT a.ObjectID AS UserID,b.GadgetID,b.PrefClassID,b.PrefObjectID,b.PrefName,b.PrefValueType,b.PrefValue,b.PageNumber,CAST(? AS TIMESTAMP) AS LastModified_T FROM PTUsers a, PTPrefs b WHERE a.AuthSourceID=? AND b.UserID=? AND b.PrefClassID=0 AND b.PrefObjectID=0)"},
		
		// PageSQL
		{"T","ANSI",PAGESQL_QUERY_PAGE_GADGETS,"SELECT DISTINCT a.GadgetID AS GadgetID, a.TopicPos AS TopicPos, a.ColumnID AS ColumnID," +
				 	" b.Name, b.Description, b.IsLocalized, b.FolderID, ws.Personalization, b.Alignment," +
				 	" b.GadgetType, b.Flags, 0 AS FromPageTemplate FROM PTPageGadgets a," +
				 	" {oj PTGadgets b LEFT OUTER JOIN PTWebServices ws ON b.WebServiceID=ws.ObjectID}, PTGadgetSecurity os," +
				 	" PTVGroupMembership gm WHERE a.GadgetID=b.ObjectID" +
				 	" AND a.PageID=? AND b.ObjectID=os.ObjectID AND os.ClassID=43" +
				 	" AND os.GroupID=gm.GroupID AND gm.UserID=? ORDER BY a.TopicPos ASC"},
		
		{"T","ANSI",PAGESQL_QUERY_PAGE_AND_TEMPLATE_GADGETS,"SELECT a.GadgetID, (a.TopicPos + 500) AS TOPICPOS, a.ColumnID," +
				 	" b.Name, b.Description, b.IsLocalized, b.FolderID, ws1.Personalization, b.Alignment," +
				 	" b.GadgetType, b.Flags, 0 AS FromPageTemplate FROM PTPageGadgets a," +
				 	" {oj PTGadgets b LEFT OUTER JOIN PTWebServices ws1 ON b.WebServiceID=ws1.ObjectID}, PTGadgetSecurity os1," +
				 	" PTVGroupMembership gm1 WHERE a.GadgetID=b.ObjectID" +
				 	" AND a.PageID=? AND b.ObjectID=os1.ObjectID AND os1.ClassID=43" +
				 	" AND os1.GroupID=gm1.GroupID AND gm1.UserID=? UNION SELECT c.GadgetID," +
				 	" c.TopicPos AS TOPICPOS, c.ColumnID, d.Name, d.Description, d.IsLocalized," +
				 	" d.FolderID, ws2.Personalization, d.Alignment, d.GadgetType, d.Flags, 1 AS FromPageTemplate FROM PTPageTempGadgets c," +
				 	" {oj PTGadgets d LEFT OUTER JOIN PTWebServices ws2 ON d.WebServiceID=ws2.ObjectID}, PTPages e, PTGadgetSecurity os2," +
				 	" PTVGroupMembership gm2 WHERE c.GadgetID=d.ObjectID AND e.ObjectID=?" +
				 	" AND e.PageTemplateID=c.PageTempID AND d.ObjectID=os2.ObjectID" +
				 	" AND os2.ClassID=43 AND os2.GroupID=gm2.GroupID AND gm2.UserID=?" +
				 	" ORDER BY TOPICPOS ASC"},
		
		{"T","ANSI",PAGESQL_QUERY_PAGE_GADGET_IDS,"SELECT DISTINCT a.GadgetID, a.TopicPos, a.ColumnID," +
				 	" b.LastModified, b.Name, b.IsLocalized, b.Alignment, b.GadgetType, b.Flags," +
				 	" 0 AS FromPageTemplate FROM PTPageGadgets a," +
				 	" PTGadgets b, PTGadgetSecurity os," +
				 	" PTVGroupMembership gm WHERE a.GadgetID=b.ObjectID" +
				 	" AND a.PageID=? AND b.ObjectID=os.ObjectID AND os.ClassID=43" +
				 	" AND os.GroupID=gm.GroupID AND gm.UserID=? ORDER BY a.TopicPos ASC"},
		
		{"T","ANSI",PAGESQL_QUERY_PAGE_AND_TEMPLATE_GADGET_IDS,"SELECT a.GadgetID, (a.TopicPos + 500) AS TOPICPOS, a.ColumnID," +
				 	" b.LastModified, b.Name, b.IsLocalized, b.Alignment, b.GadgetType, b.Flags," +
				 	" 0 AS FromPageTemplate FROM PTPageGadgets a," +
				 	" PTGadgets b, PTGadgetSecurity os1," +
				 	" PTVGroupMembership gm1 WHERE a.GadgetID=b.ObjectID" +
				 	" AND a.PageID=? AND b.ObjectID=os1.ObjectID AND os1.ClassID=43" +
				 	" AND os1.GroupID=gm1.GroupID AND gm1.UserID=? UNION SELECT c.GadgetID," +
				 	" c.TopicPos AS TOPICPOS, c.ColumnID, d.LastModified, d.Name," +
				 	" d.IsLocalized, d.Alignment, d.GadgetType, d.Flags, 1 AS FromPageTemplate FROM PTPageTempGadgets c," +
				 	" PTGadgets d, PTPages e, PTGadgetSecurity os2," +
				 	" PTVGroupMembership gm2 WHERE c.GadgetID=d.ObjectID AND e.ObjectID=?" +
				 	" AND e.PageTemplateID=c.PageTempID AND d.ObjectID=os2.ObjectID" +
				 	" AND os2.ClassID=43 AND os2.GroupID=gm2.GroupID AND gm2.UserID=?" +
				 	" ORDER BY TOPICPOS ASC"},
		
		{"T","ORCL",PAGESQL_QUERY_PAGE_GADGET_IDS_OF_USER_INTERFACE,"SELECT DISTINCT a.GadgetID, a.TopicPos, a.ColumnID," +
				 	" b.LastModified, b.Name, b.IsLocalized, b.Alignment, b.GadgetType, b.Flags," +
				 	" 0 AS FromPageTemplate FROM PTPageGadgets a," +
				 	" {oj PTGadgets b LEFT OUTER JOIN PTWebServices ws ON b.WebServiceID=ws.ObjectID}, PTGadgetSecurity os," +
				 	" PTVGroupMembership gm WHERE a.GadgetID=b.ObjectID" +
				 	" AND a.PageID=? AND b.ObjectID=os.ObjectID AND os.ClassID=43" +
				 	" AND os.GroupID=gm.GroupID AND gm.UserID=? AND ws.UserInterfaces LIKE ?" +
				 	" {ESCAPE N'~'} ORDER BY a.TopicPos ASC"},
		{"T","MSSQL",PAGESQL_QUERY_PAGE_GADGET_IDS_OF_USER_INTERFACE,"SELECT DISTINCT a.GadgetID, a.TopicPos, a.ColumnID," +
					" b.LastModified, b.Name, b.IsLocalized, b.Alignment, b.GadgetType, b.Flags," +
				 	" 0 AS FromPageTemplate FROM PTPageGadgets a," +
				 	" {oj PTGadgets b LEFT OUTER JOIN PTWebServices ws ON b.WebServiceID=ws.ObjectID}, PTGadgetSecurity os," +
				 	" PTVGroupMembership gm WHERE a.GadgetID=b.ObjectID" +
				 	" AND a.PageID=? AND b.ObjectID=os.ObjectID AND os.ClassID=43" +
				 	" AND os.GroupID=gm.GroupID AND gm.UserID=? AND ws.UserInterfaces LIKE ?" +
				 	" {ESCAPE N'~'} ORDER BY a.TopicPos ASC"},
		
		{"T","DB2",PAGESQL_QUERY_PAGE_GADGET_IDS_OF_USER_INTERFACE,"SELECT DISTINCT a.GadgetID, a.TopicPos, a.ColumnID," +
				 	" b.LastModified, b.Name, b.IsLocalized, b.Alignment, b.GadgetType, b.Flags," +
				 	" 0 AS FromPageTemplate FROM PTPageGadgets a," +
				 	" {oj PTGadgets b LEFT OUTER JOIN PTWebServices ws ON b.WebServiceID=ws.ObjectID}, PTGadgetSecurity os," +
				 	" PTVGroupMembership gm WHERE a.GadgetID=b.ObjectID" +
				 	" AND a.PageID=? AND b.ObjectID=os.ObjectID AND os.ClassID=43" +
				 	" AND os.GroupID=gm.GroupID AND gm.UserID=? AND ws.UserInterfaces LIKE ?" +
				 	" ESCAPE '~' ORDER BY a.TopicPos ASC"},
		
		{"T","ORCL",PAGESQL_QUERY_PAGE_AND_TEMPLATE_GADGET_IDS_OF_USER_INTERFACE,"SELECT a.GadgetID, (a.TopicPos + 500) AS TOPICPOS, a.ColumnID," +
				 	" b.LastModified, b.Name, b.IsLocalized, b.Alignment, b.GadgetType, b.Flags," +
				 	" 0 AS FromPageTemplate FROM PTPageGadgets a," +
				 	" {oj PTGadgets b LEFT OUTER JOIN PTWebServices ws1 ON b.WebServiceID=ws1.ObjectID}, PTGadgetSecurity os1," +
				 	" PTVGroupMembership gm1 WHERE a.GadgetID=b.ObjectID" +
				 	" AND a.PageID=? AND b.ObjectID=os1.ObjectID AND os1.ClassID=43" +
				 	" AND os1.GroupID=gm1.GroupID AND gm1.UserID=? AND ws1.UserInterfaces LIKE ?" +
				 	" {ESCAPE N'~'} UNION SELECT c.GadgetID," +
				 	" c.TopicPos AS TOPICPOS, c.ColumnID, d.LastModified, d.Name," +
				 	" d.IsLocalized, d.Alignment, d.GadgetType, d.Flags, 1 AS FromPageTemplate FROM PTPageTempGadgets c," +
				 	"  {oj PTGadgets d LEFT OUTER JOIN PTWebServices ws2 ON d.WebServiceID=ws2.ObjectID}, PTPages e," +
				 	" PTGadgetSecurity os2, PTVGroupMembership gm2" +
				 	" WHERE c.GadgetID=d.ObjectID AND e.ObjectID=?" +
				 	" AND e.PageTemplateID=c.PageTempID AND d.ObjectID=os2.ObjectID" +
				 	" AND os2.ClassID=43 AND os2.GroupID=gm2.GroupID AND gm2.UserID=?" +
				 	" AND ws2.UserInterfaces LIKE ? {ESCAPE N'~'} ORDER BY TOPICPOS ASC"},
		
		{"T","MSSQL",PAGESQL_QUERY_PAGE_AND_TEMPLATE_GADGET_IDS_OF_USER_INTERFACE,"SELECT a.GadgetID, (a.TopicPos + 500) AS TOPICPOS, a.ColumnID," +
				 	" b.LastModified, b.Name, b.IsLocalized, b.Alignment, b.GadgetType, b.Flags," +
				 	" 0 AS FromPageTemplate FROM PTPageGadgets a," +
				 	" {oj PTGadgets b LEFT OUTER JOIN PTWebServices ws1 ON b.WebServiceID=ws1.ObjectID}, PTGadgetSecurity os1," +
				 	" PTVGroupMembership gm1 WHERE a.GadgetID=b.ObjectID" +
				 	" AND a.PageID=? AND b.ObjectID=os1.ObjectID AND os1.ClassID=43" +
				 	" AND os1.GroupID=gm1.GroupID AND gm1.UserID=? AND ws1.UserInterfaces LIKE ?" +
				 	" {ESCAPE N'~'} UNION SELECT c.GadgetID," +
				 	" c.TopicPos AS TOPICPOS, c.ColumnID, d.LastModified, d.Name," +
				 	" d.IsLocalized, d.Alignment, d.GadgetType, d.Flags, 1 AS FromPageTemplate FROM PTPageTempGadgets c," +
				 	"  {oj PTGadgets d LEFT OUTER JOIN PTWebServices ws2 ON d.WebServiceID=ws2.ObjectID}, PTPages e," +
				 	" PTGadgetSecurity os2, PTVGroupMembership gm2" +
				 	" WHERE c.GadgetID=d.ObjectID AND e.ObjectID=?" +
				 	" AND e.PageTemplateID=c.PageTempID AND d.ObjectID=os2.ObjectID" +
				 	" AND os2.ClassID=43 AND os2.GroupID=gm2.GroupID AND gm2.UserID=?" +
				 	" AND ws2.UserInterfaces LIKE ? {ESCAPE N'~'} ORDER BY TOPICPOS ASC"},
		
		{"T","DB2",PAGESQL_QUERY_PAGE_AND_TEMPLATE_GADGET_IDS_OF_USER_INTERFACE,"SELECT a.GadgetID, (a.TopicPos + 500) AS TOPICPOS, a.ColumnID," +
				 " b.LastModified, b.Name, b.IsLocalized, b.Alignment, b.GadgetType, b.Flags," +
				 " 0 AS FromPageTemplate FROM PTPageGadgets a," +
				 " {oj PTGadgets b LEFT OUTER JOIN PTWebServices ws1 ON b.WebServiceID=ws1.ObjectID}, PTGadgetSecurity os1," +
				 " PTVGroupMembership gm1 WHERE a.GadgetID=b.ObjectID" +
				 " AND a.PageID=? AND b.ObjectID=os1.ObjectID AND os1.ClassID=43" +
				 " AND os1.GroupID=gm1.GroupID AND gm1.UserID=? AND ws1.UserInterfaces LIKE ?" +
				 " ESCAPE '~' UNION SELECT c.GadgetID," +
				 " c.TopicPos AS TOPICPOS, c.ColumnID, d.LastModified, d.Name," +
				 " d.IsLocalized, d.Alignment, d.GadgetType, d.Flags, 1 AS FromPageTemplate FROM PTPageTempGadgets c," +
				 "  {oj PTGadgets d LEFT OUTER JOIN PTWebServices ws2 ON d.WebServiceID=ws2.ObjectID}, PTPages e," +
				 " PTGadgetSecurity os2, PTVGroupMembership gm2" +
				 " WHERE c.GadgetID=d.ObjectID AND e.ObjectID=?" +
				 " AND e.PageTemplateID=c.PageTempID AND d.ObjectID=os2.ObjectID" +
				 " AND os2.ClassID=43 AND os2.GroupID=gm2.GroupID AND gm2.UserID=?" +
				 " AND ws2.UserInterfaces LIKE ? ESCAPE '~' ORDER BY TOPICPOS ASC"},
		
		{"F","ANSI",PAGESQL_DELETE_GADGETS_BY_PAGE,"DELETE FROM PTPageGadgets WHERE PageID=?"},
		{"F","ANSI",PAGESQL_INSERT_GADGET,"INSERT INTO PTPageGadgets(TOPICPOS, COLUMNID, GADGETID, PAGEID) VALUES(?,?,?,?)"},
		{"F","ANSI",PAGESQL_REMOVE_SINGLE_GADGET,"DELETE FROM PTPageGadgets WHERE GadgetID=? AND PageID=?"},
		{"T","ANSI",PAGESQL_QUERY_MAX_GADGET_TOPIC_POS,"SELECT MAX(TopicPos) AS TOPICPOS FROM PTPageGadgets WHERE PageID=? AND ColumnID=?"},
		{"F","ANSI",PAGESQL_DEL_GADGETS_FROM_COLUMN,"DELETE FROM PTPageGadgets WHERE PageID=? AND ColumnID=? {0}"},
		{"F","ORCL",PAGESQL_COPY_USER_GADGETS,"INSERT INTO PTPageGadgets(PageID,GadgetID,ColumnID,TopicPos,LastModified_T) (SELECT ? AS PageID,GadgetID,ColumnID,TopicPos,? AS LastModified_T FROM PTPageGadgets WHERE PageID=?)"},
		{"F","MSSQL",PAGESQL_COPY_USER_GADGETS,"INSERT INTO PTPageGadgets(PageID,GadgetID,ColumnID,TopicPos,LastModified_T) (SELECT ? AS PageID,GadgetID,ColumnID,TopicPos,? AS LastModified_T FROM PTPageGadgets WHERE PageID=?)"},
		{"F","DB2",PAGESQL_COPY_USER_GADGETS,"INSERT INTO PTPageGadgets(PageID,GadgetID,ColumnID,TopicPos,LastModified_T) (SELECT CAST(? AS INTEGER) AS PageID,GadgetID,ColumnID,TopicPos, CAST(? AS TIMESTAMP) AS LastModified_T FROM PTPageGadgets WHERE PageID=?)"},
		{"F","ORCL",PAGESQL_COPY_TEMPLATE_GADGETS,"INSERT INTO PTPageGadgets(PageID,GadgetID,ColumnID,TopicPos,LastModified_T) (SELECT ? AS PageID, pg.GadgetID, pg.ColumnID, (pg.TopicPos + 500) AS TOPICPOS, ? AS LastModified_T FROM PTPageGadgets pg WHERE pg.PageID=? UNION SELECT ? AS PageID, ptg.GadgetID, ptg.ColumnID, ptg.TopicPos AS TOPICPOS, ? AS LastModified_T FROM PTPageTempGadgets ptg WHERE ptg.PageTempID=?)"},
		{"F","MSSQL",PAGESQL_COPY_TEMPLATE_GADGETS,"INSERT INTO PTPageGadgets(PageID,GadgetID,ColumnID,TopicPos,LastModified_T) (SELECT ? AS PageID, pg.GadgetID, pg.ColumnID, (pg.TopicPos + 500) AS TOPICPOS, ? AS LastModified_T FROM PTPageGadgets pg WHERE pg.PageID=? UNION SELECT ? AS PageID, ptg.GadgetID, ptg.ColumnID, ptg.TopicPos AS TOPICPOS, ? AS LastModified_T FROM PTPageTempGadgets ptg WHERE ptg.PageTempID=?)"},
		{"F","DB2",PAGESQL_COPY_TEMPLATE_GADGETS,"INSERT INTO PTPageGadgets(PageID,GadgetID,ColumnID,TopicPos,LastModified_T) (SELECT CAST(? AS INTEGER) AS PageID, pg.GadgetID, pg.ColumnID, (pg.TopicPos + 500) AS TOPICPOS, CAST(? AS TIMESTAMP) AS LastModified_T FROM PTPageGadgets pg WHERE pg.PageID=? UNION SELECT CAST(? AS INTEGER) AS PageID, ptg.GadgetID, ptg.ColumnID, ptg.TopicPos AS TOPICPOS, CAST(? AS TIMESTAMP) AS LastModified_T FROM PTPageTempGadgets ptg WHERE ptg.PageTempID=?)"},
		{"T","ANSI",PAGESQL_QUERY_PAGE_NOTDELETABLE,"SELECT NotDeletable, MarkedForDelete FROM PTPages Where ObjectID = ?"},
		{"T","ANSI",PAGESQL_QUERY_PAGE_LAST_MODIFIED,"SELECT LastModified FROM PTPages Where ObjectID = ?"},
		{"F","ANSI",PAGESQL_UPDATE_LAST_MODIFIED,"UPDATE PTPages SET LastModified=? WHERE ObjectID=?"},
		{"T","ANSI",PAGESQL_GET_FOLDERID_FROM_PAGE,"SELECT FolderID FROM PTPages WHERE ObjectID=?"},
		{"T","ANSI",PAGESQL_GET_TOPICPOS_IN_CONTAINER,"SELECT TopicPos FROM PTPages WHERE FolderID=? ORDER BY TopicPos DESC"},
		{"F","ANSI",PAGESQL_MAKE_PAGES_DELETABLE,"UPDATE PTPages SET NotDeletable=0 WHERE FolderID=?"},
		{"T","ANSI",PAGESQL_GET_COMMUNITIES_HAVE_SAME_COMM_TEMP,"SELECT c2.ObjectID AS NewCommunityID FROM PTPages p, PTCommunities c,"+" PTCommunities c2 WHERE p.ObjectID=? AND p.FolderID=c.FolderID" + " AND c2.FolderID=? AND c.CommTempID=c2.CommTempID"},
		{"T","ANSI",PAGESQL_GET_COMM_HAS_PAGE_FROM_COMM_TEMP_ALREADY,"SELECT p.ObjectID FROM PTPages p WHERE p.FolderID=? AND" +" p.PageTemplateID=? AND p.NotDeletable=1"},
		{"T","ANSI",PAGESQL_GET_PAGE_COUNT_IN_FOLDER,"SELECT COUNT(p.ObjectID) FROM PTPages p WHERE p.FolderID=?"},
		
		{"F","ORCL",PAGESQL_COPY_PORTLETS_FROM_ONE_PAGE_TO_ANOTHER,"INSERT INTO PTPageGadgets(PageID,GadgetID,ColumnID,TopicPos,LastModified_T) (SELECT ? AS PageID,pg.GadgetID,pg.ColumnID,pg.TopicPos,? AS LastModified_T FROM PTPageGadgets pg WHERE pg.PageID=?)"},
		{"F","MSSQL",PAGESQL_COPY_PORTLETS_FROM_ONE_PAGE_TO_ANOTHER,"INSERT INTO PTPageGadgets(PageID,GadgetID,ColumnID,TopicPos,LastModified_T) (SELECT ? AS PageID,pg.GadgetID,pg.ColumnID,pg.TopicPos,? AS LastModified_T FROM PTPageGadgets pg WHERE pg.PageID=?)"},
		{"F","DB2",PAGESQL_COPY_PORTLETS_FROM_ONE_PAGE_TO_ANOTHER,"INSERT INTO PTPageGadgets(PageID,GadgetID,ColumnID,TopicPos,LastModified_T) (SELECT CAST(? AS INTEGER) AS PageID,pg.GadgetID,pg.ColumnID,pg.TopicPos, CAST(? AS TIMESTAMP) AS LastModified_T FROM PTPageGadgets pg WHERE pg.PageID=?)"},
		
		{"F","ANSI",PAGESQL_UPDATE_SETTINGS,"UPDATE PTPages SET Name=?, Description=?, IsLocalized=?, PrimaryLang=?, LastModified=? WHERE ObjectID=?"},
		{"F","ANSI",PAGESQL_DELETE_LOCALIZATIONS,"DELETE FROM PTLocalizations WHERE ClassID=514 AND ItemID=?"},
		{"F","ANSI",PAGESQL_COPY_LOCALIZATIONS_FROM_ONE_PAGE_TO_ANOTHER,"INSERT INTO PTLocalizations (ClassID,ItemID,StringID,Lang,LocalString,LastModified,Deleted) (SELECT ClassID,?,StringID,Lang,LocalString,?,Deleted FROM PTLocalizations WHERE ClassID=514 AND ItemID=?)"},
		{"F","ANSI",PAGESQL_UPDATE_PORTLET_TOPICPOS,"UPDATE PTPageGadgets SET TOPICPOS=? WHERE COLUMNID=? AND GADGETID=? AND PAGEID=?"},
		{"F","ANSI",PAGESQL_FIND_PORTLETS_NOACCESS,"SELECT a.GadgetID FROM PTPageGadgets a WHERE PageID=? AND COLUMNID=? AND NOT EXISTS"+" (SELECT 1 FROM"+" PTGadgetSecurity os, PTVGroupMembership gm WHERE a.GadgetID=os.ObjectID AND os.ClassID=43 AND os.GroupID=gm.GroupID AND gm.UserID=?)"},
		
		//SubPortal SQL Statements
		{"T","ANSI",SUBPORTALSQL_QUERY_SUBPORTAL_FOLDERS,"SELECT FolderID, Name, IsLocalized FROM PTAdminFolders WHERE FolderType =?"},
		{"F","ANSI",SUBPORTALSQL_UPDATE_ADMIN_FOLDERS_ON_SUBPORTAL_DELETE,"UPDATE PTAdminFolders SET FolderType = ? WHERE FolderType = ?"},
		
		//Invitations SQL Statements
		{"F","ANSI",INVITATIONSQL_DELETECURINVITES,"DELETE FROM PTCurrentInvites WHERE InvitationID=?"},
		{"T","ANSI",INVITATIONSQL_QUERYINVITATIONCODES,"SELECT InvitationCode, NumInvites, ExpirationDate, Name FROM PTCurrentInvites WHERE InvitationID=?"},
		{"T","ANSI",INVITATIONSQL_QUERYDEFPROFILENAME,"SELECT Name FROM PTUsers Where ObjectID = ?"},
		{"F","ANSI",INVITATIONSQL_CREATEINVITATIONCODE,"INSERT INTO PTCurrentInvites(InvitationID,ExpirationDate,NumInvites,InvitationCode,Name) VALUES(?,?,?,?,?)"},
		{"F","ANSI",INVITATIONSQL_UPDATENEXTINVITENUM,"Update PTCurrentInvites SET NumInvites = NumInvites - 1 WHERE InvitationCode=?"},
		{"T","ANSI",INVITATIONSQL_SELECTNEXTINVITENUM,"SELECT NumInvites, InvitationID, ExpirationDate FROM PTCurrentInvites WHERE InvitationCode=?"},
		{"F","ANSI",INVITATIONSQL_REINCREMENTINVITENUM,"Update PTCurrentInvites SET NumInvites = NumInvites + 1 WHERE InvitationCode=?"},
		{"F","ANSI",INVITATIONSQL_DELETECURRENTINVITES,"DELETE FROM PTCurrentInvites WHERE InvitationID=?"},
		{"F","ANSI",INVITATIONSQL_CLEANEXPIREDINVITATIONS,"DELETE FROM PTCurrentInvites WHERE ExpirationDate < ? OR NumInvites <= 0"},
		
		{ "T", "ANSI", COMMUNITYMANSQL_QUERY_COMMUNITIES_FOR_GADGET,
		    "SELECT DISTINCT comm.ObjectID, comm.Name FROM PTVGroupMembership gm, (SELECT DISTINCT cm.ObjectID, cm.Name, cs.GroupID "+
		    "FROM PTPageTempGadgets ptg, PTPages p, PTCommunities cm, PTCommSecurity cs "+
		    "WHERE ptg.GadgetID=? AND ptg.PageTempID=p.PageTemplateID AND p.FolderID=cm.FolderID AND cm.ObjectID=cs.ObjectID "+
		    "UNION "+ 
		    "SELECT DISTINCT cm.ObjectID, cm.Name, cs.GroupID "+
		    "FROM PTPageGadgets pg, PTPages p, PTCommunities cm, PTCommSecurity cs "+
		    "WHERE\tpg.GadgetID = ? AND pg.PageID=p.ObjectID AND p.FolderID=cm.FolderID AND\tcm.ObjectID=cs.ObjectID "+
		    "UNION "+
		    "SELECT DISTINCT cm.ObjectID, cm.Name, cs.GroupID "+
		    "FROM PTPageGadgets pg, PTCommunities cm, PTCommSecurity cs "+
		    "WHERE pg.GadgetID = ? AND ((cm.HeaderID = pg.GadgetID) OR (cm.FooterID = pg.GadgetID)) AND cm.ObjectID=cs.ObjectID "+
		    "UNION "+
		    "SELECT DISTINCT cm.ObjectID, cm.Name, cs.GroupID "+
		    "FROM PTGadgets cg, PTCommunities cm, PTCommSecurity cs "+
		    "WHERE cg.ObjectID = ? AND ((cm.HeaderID = cg.ObjectID) OR (cm.FooterID = cg.ObjectID)) AND cm.ObjectID=cs.ObjectID "+
		    "UNION "+
		    "SELECT DISTINCT cm.ObjectID, cm.Name, cs.GroupID "+               
		    "FROM PTCommTemplates ptg, PTCommunities cm, PTCommSecurity cs "+
		    "WHERE\tcm.commtempid = ptg.ObjectID "+
		           "AND ((ptg.HeaderID = ?) OR (ptg.FooterID = ?)) "+ 
                   "AND\tcm.ObjectID=cs.ObjectID "+
		    ") comm "+
		    "WHERE comm.GroupID=gm.GroupID "+
		    "AND gm.UserID=?" },
		{ "T", "ANSI", COMMUNITYMANSQL_QUERY_COMMUNITIES_FOR_HEADER_GADGET, "SELECT ObjectID FROM PTCommunities WHERE HeaderID=? OR HeaderID=-?" },
		{ "T", "ANSI", COMMUNITYMANSQL_QUERY_COMMUNITY_ID_FROM_PAGE_ID, "SELECT c.ObjectID AS ObjectID FROM PTPages p, PTCommunities c WHERE p.ObjectID=? AND p.FolderID=c.FolderID" },
		{ "T", "ANSI", COMMUNITYMANSQL_QUERY_DELETING_FOLDER, "SELECT DeletingFolder, FolderID FROM PTCommunities WHERE ObjectID=?" },
		{ "F", "ANSI", COMMUNITYMANSQL_UPDATE_DELETING_FOLDER, "UPDATE PTCommunities SET DeletingFolder=1 WHERE ObjectID=?" },
		{ "T", "ORCL", SITEMAP_QUERY_SUB_FOLDERS, "SELECT MAX(os.AccessLevel), smf.ObjectID, smf.Name, smf.Description, smf.IsLocalized, smf.ParentFolderID, smf.GID As FolderLevel, smf.GID" + " FROM PTSiteMapFolders smf, PTObjectSecurity os, PTVGroupMembership gm" + " WHERE Gid LIKE ? {ESCAPE N'~'} AND Gid NOT LIKE ? {ESCAPE N'~'} AND gm.GroupID=os.GroupID and os.ObjectID=smf.ObjectID and os.ClassID=515 and gm.UserID=? GROUP BY smf.ObjectID, smf.Name, smf.Description, smf.IsLocalized, smf.ParentFolderID, smf.GID ORDER BY smf.GID ASC " },
		{ "T", "MSSQL", SITEMAP_QUERY_SUB_FOLDERS, "SELECT MAX(os.AccessLevel), smf.ObjectID, smf.Name, smf.Description, smf.IsLocalized, smf.ParentFolderID, smf.GID As FolderLevel, smf.GID" + " FROM PTSiteMapFolders smf, PTObjectSecurity os, PTVGroupMembership gm" + " WHERE Gid LIKE ? {ESCAPE N'~'} AND Gid NOT LIKE ? {ESCAPE N'~'} AND gm.GroupID=os.GroupID and os.ObjectID=smf.ObjectID and os.ClassID=515 and gm.UserID=? GROUP BY smf.ObjectID, smf.Name, smf.Description, smf.IsLocalized, smf.ParentFolderID, smf.GID ORDER BY smf.GID ASC " },
		{ "T", "DB2", SITEMAP_QUERY_SUB_FOLDERS, "SELECT MAX(os.AccessLevel), smf.ObjectID, smf.Name, smf.Description, smf.IsLocalized, smf.ParentFolderID, smf.GID As FolderLevel, smf.GID" + " FROM PTSiteMapFolders smf, PTObjectSecurity os, PTVGroupMembership gm" + " WHERE Gid LIKE ? ESCAPE '~' AND Gid NOT LIKE ? ESCAPE '~' AND gm.GroupID=os.GroupID and os.ObjectID=smf.ObjectID and os.ClassID=515 and gm.UserID=? GROUP BY smf.ObjectID, smf.Name, smf.Description, smf.IsLocalized, smf.ParentFolderID, smf.GID ORDER BY smf.GID ASC " },
		{ "F", "ANSI", SITEMAP_DELETE_LINK, "DELETE FROM PTSiteMapLinks WHERE ObjectID=? AND ParentFolderID=?" },
	    { "T", "ANSI", SITEMAP_OPEN_LINK, "SELECT Name, Description, LinkURL, GID, LinkClassID, LinkObjectID, LinkPageID FROM PTSiteMapLinks WHERE ObjectID=? AND ParentFolderID=?" },
		{ "T", "ORCL", SITEMAP_QUERY_SUBFOLDERS_RECURSIVE, "SELECT ObjectID FROM PTSiteMapFolders WHERE GID LIKE ? {ESCAPE N'~'} ORDER BY GID DESC" },
		{ "T", "MSSQL", SITEMAP_QUERY_SUBFOLDERS_RECURSIVE, "SELECT ObjectID FROM PTSiteMapFolders WHERE GID LIKE ? {ESCAPE N'~'} ORDER BY GID DESC" },
		{ "T", "DB2", SITEMAP_QUERY_SUBFOLDERS_RECURSIVE, "SELECT ObjectID FROM PTSiteMapFolders WHERE GID LIKE ? ESCAPE '~' ORDER BY GID DESC" },
		{ "T", "ANSI", SITEMAP_GET_PARENT_NAMES, "SELECT Name, ObjectID FROM PTSiteMapFolders WHERE ObjectID IN ({0})" },
		{ "T", "ANSI", SITEMAP_CHECK_FOR_PARENT_FOLDER, "Select ObjectID from PTSiteMapFolders Where ObjectID=?" },
		{ "F", "ANSI", SITEMAP_CREATE_WEB_LINK, "INSERT INTO PTSiteMapLinks(ObjectID, Name, Description, ParentFolderID, LinkURL, GID, LinkClassID, LinkObjectID, LinkPageID ) VALUES(?,?,{0},?,?,?,?,?,?)" },
		{ "F", "ANSI", SITEMAP_CREATE_LANSADEX_OBJECT_LINK, "INSERT INTO PTSiteMapLinks(ObjectID, ParentFolderID, GID, LinkClassID, LinkObjectID, LinkPageID) VALUES(?,?,?,?,?,?)" },
		{ "F", "ANSI", SITEMAP_UPDATE_WEB_LINK, "UPDATE PTSiteMapLinks Set Name=?, Description={0}, ParentFolderID=?, LinkURL=?, GID=?, LinkClassID=? WHERE ObjectID=?" },
		{ "F", "ANSI", SITEMAP_UPDATE_LANSADEX_OBJECT_LINK, "UPDATE PTSiteMapLinks Set ParentFolderID=?, GID=?, LinkClassID=?, LinkObjectID=?, LinkPageID=? WHERE ObjectID=?" },	
		{ "F", "ANSI", SITEMAP_UPDATE_GID_FOR_LINK, "UPDATE PTSiteMapLinks SET PTSiteMapLinks.GID= (SELECT smf.GID FROM PTSiteMapFolders smf WHERE PTSiteMapLinks.ObjectID=? and PTSiteMapLinks.ParentFolderID = smf.ObjectID) WHERE PTSiteMapLinks.ObjectID=?" },
		{ "T", "ANSI", SITEMAP_SELECT_MY_GID, "Select GID From PTSiteMapLinks Where ObjectID=?" },
		{ "T", "ANSI", SITEMAP_GET_SITE_MAP_LINKS, "select sm.objectid, sm.gid, sm.name, " +
														   "sm.description, sm.linkclassid, " +
														   "sm.linkobjectid, sm.linkpageid, " +
														   "sm.linkurl, 0 as islocalized, " +
														   "51 As groupid, 1 as accesslevel from " +
														   "ptsitemaplinks sm " +
														   "where sm.linkclassid=517 " +
														   "and sm.parentfolderid=? " + 
														   "UNION ALL " +
														   "select sm.objectid, sm.gid, p.name, " +
														   "p.description, " + "514, sm.linkpageid, " +
														   "sm.linkobjectid, sm.linkurl, " +
														   "p.islocalized, ps.groupid, ps.accesslevel  " +
														   "from ptsitemaplinks sm, ptpagesecurity ps, " +
														   "ptcommunities c, ptpages p " +
														   "where sm.linkclassid=512 " +
														   "and sm.linkobjectid=c.objectid " +
														   "and sm.linkpageid=p.objectid " +
														   "and p.objectid=ps.objectid " +
														   "and sm.parentfolderid=? " +
														   "UNION ALL " +
														   "select sm.objectid, sm.gid, c.name, " +
														   "c.description, sm.linkclassid, " +
														   "sm.linkobjectid, sm.linkpageid, " +
														   "sm.linkurl, c.islocalized, " +
														   "cs.groupid, cs.accesslevel  " +
														   "from ptsitemaplinks sm, ptcardsecurity cs, " +
														   "ptcards c where sm.linkclassid=18 " +
														   "and sm.linkobjectid=c.objectid " +
														   "and sm.linkobjectid=cs.objectid " +
														   "and sm.parentfolderid=? " +
														   "UNION ALL " +
														   "select sm.objectid, sm.gid, f.name, " +
														   "f.description, sm.linkclassid, " +
														   "sm.linkobjectid, sm.linkpageid, " +
														   "sm.linkurl, f.islocalized, fs.groupid, " +
														   "fs.accesslevel from ptsitemaplinks sm, " +
														   "ptfoldersecurity fs, ptfolders f " +
														   "where sm.linkclassid=17 " +
														   "and sm.linkobjectid=f.objectid " +
														   "and sm.linkobjectid=fs.objectid " +
														   "and sm.parentfolderid=? " +
														   "UNION ALL " +
														   "select sm.objectid, sm.gid, u.name, " +
														   "u.description, sm.linkclassid, " +
														   "sm.linkobjectid, sm.linkpageid, " +
														   "sm.linkurl, u.islocalized," +
														   " afs.groupid, afs.accesslevel " +
														   "from ptsitemaplinks sm, " +
														   "ptadminfoldersecurity afs, ptusers u " +
														   "where sm.linkclassid=1 " +
														   "and sm.linkobjectid=u.objectid " +
														   "and u.folderid=afs.folderid " +
														   "and sm.parentfolderid=? " +
														   "order by objectid" },		
		{ "T", "ANSI", SITEMAP_GET_COMMUNITIES_WITH_ACLS, "SELECT c.ObjectID, c.Name, c.Description, cs.GroupID, cs.AccessLevel FROM PTCommunities c, PTCommSecurity cs WHERE c.ObjectID IN ({0}) AND c.ObjectID=cs.ObjectID" },
		{ "T", "ANSI", SITEMAP_GET_SUBFOLDERS, "select smf.objectid, smf.name, smf.description, smf.islocalized, os.groupid, os.accesslevel from ptsitemapfolders smf, ptobjectsecurity os where smf.parentfolderid=? and smf.objectid=os.objectid and os.classid=515 order by smf.objectid" },
		{ "F", "ANSI", SITEMAP_OM_DELETE_FOLDER_LINKS, "DELETE FROM PTSiteMapLinks WHERE ParentFolderID=?" },
		{ "F", "ANSI", SITEMAP_OM_UPDATE_SITEMAP_GID, "UPDATE PTSiteMapFolders SET GID=? WHERE ObjectID=?" },
		{ "F", "ANSI", SITEMAP_OM_UPDATE_SITEMAP_GID_PARENTFOLDERID, "UPDATE PTSiteMapFolders SET GID=?, ParentFolderID=? WHERE ObjectID=?" },
		{ "F", "ORCL", SITEMAP_OM_MOVE_SITEMAP_FOLDER, "update ptsitemapfolders set GID = replace(GID, ?, ?) where GID like ? {ESCAPE N'~'}" },
		{ "F", "MSSQL", SITEMAP_OM_MOVE_SITEMAP_FOLDER, "update ptsitemapfolders set GID = replace(GID, ?, ?) where GID like ? {ESCAPE N'~'}" },
		{ "F", "DB2", SITEMAP_OM_MOVE_SITEMAP_FOLDER, "update ptsitemapfolders set GID = replace(GID, ?, ?) where GID like ? ESCAPE '~'" },
		{ "F", "ANSI", SITEMAP_OM_UPDATE_PARENT_FOLDER_ID, "update ptsitemapfolders set ParentFolderID = ? where ObjectID = ?" },
		{ "F", "ORCL", SITEMAP_OM_MOVE_SITEMAP_LINKS, "update ptsitemaplinks set GID = replace(GID, ?, ?) where GID like ? {ESCAPE N'~'}" },
		{ "F", "MSSQL", SITEMAP_OM_MOVE_SITEMAP_LINKS, "update ptsitemaplinks set GID = replace(GID, ?, ?) where GID like ? {ESCAPE N'~'}" },
		{ "F", "DB2", SITEMAP_OM_MOVE_SITEMAP_LINKS, "update ptsitemaplinks set GID = replace(GID, ?, ?) where GID like ? ESCAPE '~'" },
		{ "F", "ANSI", SITEMAP_SET_SITEMAP_ON_COMMUNITY, "UPDATE PTCommunities SET SiteMapRootID=? WHERE ObjectID=?" },
		
		{ "F", "ANSI", COMMUNITY_TEMPLATE_PROPAGATE_HEADER_FOOTER_CHANGE, "UPDATE PTCommunities SET {0} WHERE CommTempID=? AND InheritCommTemp=1" },
		
		{"T","ANSI",GUESTLOGINSQL_QUERY_OBJECT_ID_FROM_SUBPORTAL_ID,"SELECT ObjectID FROM PTGuestLogins WHERE SubPortalID=?"},
		
		{ "F", "ANSI", BULKSUBSCRIBESQL_SET_BULK_SUBSCRIPTION, "INSERT INTO PTSubscriptions (ClassID, ObjectID, GroupList, PageNumber) VALUES (?,?,?,?)" },
		{ "T", "ANSI", BULKSUBSCRIBESQL_GET_BULK_SUBSCRIPTIONS, "SELECT ObjectID, GroupList, PageNumber FROM PTSubscriptions WHERE ClassID=? ORDER BY ObjectID ASC, PageNumber ASC" },
		{ "F", "ANSI", BULKSUBSCRIBESQL_DELETE_BULK_SUBSCRIPTIONS, "DELETE FROM PTSubscriptions WHERE ClassID=?" },
		{ "F", "MSSQL", BULKSUBSCRIBESQL_SUBSCRIBE_TO_COMMUNITIES, "INSERT INTO PTMyCommunities (GroupID, CommunityID, MembershipType) " +
			  "(SELECT gpl.GroupID, ?, 1 FROM " +
			    "(SELECT DISTINCT -UserID AS GroupID FROM PTVGroupMembership WHERE GroupID IN ({0})) gpl " +
			  "WHERE NOT gpl.GroupID IN (SELECT myc.GroupID FROM PTMyCommunities myc " +
			                            "WHERE myc.CommunityID=? AND " +
			  						   "myc.GroupID IN " +
									   "(SELECT DISTINCT -gm.UserID AS GroupID FROM PTVGroupMembership gm " +
									   "WHERE gm.GroupID IN ({1})) ) )"
		},
		{ "F", "ORCL", BULKSUBSCRIBESQL_SUBSCRIBE_TO_COMMUNITIES, "INSERT INTO PTMyCommunities (GroupID, CommunityID, MembershipType) " +
			  "(SELECT gpl.GroupID, ?, 1 FROM " +
			    "(SELECT DISTINCT -UserID AS GroupID FROM PTVGroupMembership WHERE GroupID IN ({0})) gpl " +
			  "WHERE NOT gpl.GroupID IN (SELECT myc.GroupID FROM PTMyCommunities myc " +
			                            "WHERE myc.CommunityID=? AND " +
			  						   "myc.GroupID IN " +
									   "(SELECT DISTINCT -gm.UserID AS GroupID FROM PTVGroupMembership gm " +
									   "WHERE gm.GroupID IN ({1})) ) )"
		},
		{ "F", "DB2", BULKSUBSCRIBESQL_SUBSCRIBE_TO_COMMUNITIES, "INSERT INTO PTMyCommunities (GroupID, CommunityID, MembershipType) " +
				  "(SELECT gpl.GroupID, CAST(? AS INTEGER), 1 FROM " +
				    "(SELECT DISTINCT -UserID AS GroupID FROM PTVGroupMembership WHERE GroupID IN ({0})) gpl " +
				  "WHERE NOT gpl.GroupID IN (SELECT myc.GroupID FROM PTMyCommunities myc " +
				                            "WHERE myc.CommunityID=? AND " +
				  						   "myc.GroupID IN " +
										   "(SELECT DISTINCT -gm.UserID AS GroupID FROM PTVGroupMembership gm " +
										   "WHERE gm.GroupID IN ({1})) ) )"
			},
		{ "F", "MSSQL", BULKSUBSCRIBESQL_SUBSCRIBE_TO_PORTLETS, "INSERT INTO PTPageGadgets (PageID, GadgetID, ColumnID, TopicPos) " +
				  "( " +
				  "(SELECT pg.PageID, ?, 1, MAX(pg.TopicPos)+1 FROM PTPageGadgets pg, " +
				   "( " +
				     "SELECT p.ObjectID FROM PTPages p, " +
				     "( " +
				       "SELECT FolderID, MIN(TopicPos) AS HomePageTP FROM PTPages WHERE " +
				       "-FolderID IN " +
				       "( " +
				         "SELECT DISTINCT UserID FROM PTVGroupMembership WHERE GroupID IN ({0}) " +
				       ") AND FolderID<0 GROUP BY FolderID " +
				     ") cpi WHERE p.FolderID=cpi.FolderID AND p.FolderID<0 AND p.TopicPos=cpi.HomePageTP " +
				   ") hmp WHERE hmp.ObjectID=pg.PageID AND pg.ColumnID=1 " +
				   "AND NOT (pg.PageID IN " +
				     "(SELECT PageID FROM PTPageGadgets WHERE GadgetID=?)" +
				   ") " +
				   "GROUP BY pg.PageID" +
				  ") " +
				  "UNION " +
				  "(SELECT hmp2.ObjectID, ?, 1, 0 FROM " +
				    "( " +
				      "SELECT p.ObjectID FROM PTPages p, " +
				      "( " +
				        "SELECT FolderID, MIN(TopicPos) AS HomePageTP FROM PTPages WHERE " +
				        "-FolderID IN " +
				        "( " +
				          "SELECT DISTINCT UserID FROM PTVGroupMembership WHERE GroupID IN ({0}) " +
				        ") AND FolderID<0 GROUP BY FolderID " +
				      ") cpi WHERE p.FolderID=cpi.FolderID AND p.FolderID<0 AND p.TopicPos=cpi.HomePageTP " +
				    ") hmp2 WHERE NOT(hmp2.ObjectID IN (SELECT PageID FROM PTPageGadgets WHERE GadgetID=?)) " +
				      "AND NOT(hmp2.ObjectID IN (SELECT PageID FROM PTPageGadgets WHERE ColumnID=1)) " +
				  ") " +
				 ")",
		},
		{ "F", "ORCL", BULKSUBSCRIBESQL_SUBSCRIBE_TO_PORTLETS, "INSERT INTO PTPageGadgets (PageID, GadgetID, ColumnID, TopicPos) " +
				  "( " +
				  "(SELECT pg.PageID, ?, 1, MAX(pg.TopicPos)+1 FROM PTPageGadgets pg, " +
				   "( " +
				     "SELECT p.ObjectID FROM PTPages p, " +
				     "( " +
				       "SELECT FolderID, MIN(TopicPos) AS HomePageTP FROM PTPages WHERE " +
				       "-FolderID IN " +
				       "( " +
				         "SELECT DISTINCT UserID FROM PTVGroupMembership WHERE GroupID IN ({0}) " +
				       ") AND FolderID<0 GROUP BY FolderID " +
				     ") cpi WHERE p.FolderID=cpi.FolderID AND p.FolderID<0 AND p.TopicPos=cpi.HomePageTP " +
				   ") hmp WHERE hmp.ObjectID=pg.PageID AND pg.ColumnID=1 " +
				   "AND NOT (pg.PageID IN " +
				     "(SELECT PageID FROM PTPageGadgets WHERE GadgetID=?)" +
				   ") " +
				   "GROUP BY pg.PageID" +
				  ") " +
				  "UNION " +
				  "(SELECT hmp2.ObjectID, ?, 1, 0 FROM " +
				    "( " +
				      "SELECT p.ObjectID FROM PTPages p, " +
				      "( " +
				        "SELECT FolderID, MIN(TopicPos) AS HomePageTP FROM PTPages WHERE " +
				        "-FolderID IN " +
				        "( " +
				          "SELECT DISTINCT UserID FROM PTVGroupMembership WHERE GroupID IN ({0}) " +
				        ") AND FolderID<0 GROUP BY FolderID " +
				      ") cpi WHERE p.FolderID=cpi.FolderID AND p.FolderID<0 AND p.TopicPos=cpi.HomePageTP " +
				    ") hmp2 WHERE NOT(hmp2.ObjectID IN (SELECT PageID FROM PTPageGadgets WHERE GadgetID=?)) " +
				      "AND NOT(hmp2.ObjectID IN (SELECT PageID FROM PTPageGadgets WHERE ColumnID=1)) " +
				  ") " +
				 ")",
		},
		{ "F", "DB2", BULKSUBSCRIBESQL_SUBSCRIBE_TO_PORTLETS, "INSERT INTO PTPageGadgets (PageID, GadgetID, ColumnID, TopicPos) " +
				  "( " +
				  "(SELECT pg.PageID, CAST(? AS INTEGER), 1, MAX(pg.TopicPos)+1 FROM PTPageGadgets pg, " +
				   "( " +
				     "SELECT p.ObjectID FROM PTPages p, " +
				     "( " +
				       "SELECT FolderID, MIN(TopicPos) AS HomePageTP FROM PTPages WHERE " +
				       "-FolderID IN " +
				       "( " +
				         "SELECT DISTINCT UserID FROM PTVGroupMembership WHERE GroupID IN ({0}) " +
				       ") AND FolderID<0 GROUP BY FolderID " +
				     ") cpi WHERE p.FolderID=cpi.FolderID AND p.FolderID<0 AND p.TopicPos=cpi.HomePageTP " +
				   ") hmp WHERE hmp.ObjectID=pg.PageID AND pg.ColumnID=1 " +
				   "AND NOT (pg.PageID IN " +
				     "(SELECT PageID FROM PTPageGadgets WHERE GadgetID=?)" +
				   ") " +
				   "GROUP BY pg.PageID" +
				  ") " +
				  "UNION " +
				  "(SELECT hmp2.ObjectID, CAST(? AS INTEGER), 1, 0 FROM " +
				    "( " +
				      "SELECT p.ObjectID FROM PTPages p, " +
				      "( " +
				        "SELECT FolderID, MIN(TopicPos) AS HomePageTP FROM PTPages WHERE " +
				        "-FolderID IN " +
				        "( " +
				          "SELECT DISTINCT UserID FROM PTVGroupMembership WHERE GroupID IN ({0}) " +
				        ") AND FolderID<0 GROUP BY FolderID " +
				      ") cpi WHERE p.FolderID=cpi.FolderID AND p.FolderID<0 AND p.TopicPos=cpi.HomePageTP " +
				    ") hmp2 WHERE NOT(hmp2.ObjectID IN (SELECT PageID FROM PTPageGadgets WHERE GadgetID=?)) " +
				      "AND NOT(hmp2.ObjectID IN (SELECT PageID FROM PTPageGadgets WHERE ColumnID=1)) " +
				  ") " +
				 ")",
		},
    };

    /**
     * Created when the class loads; the static GetQuery methods read and set the helper through
     * this one object.
     */
    private static CommPkgSQL instance = new CommPkgSQL();

	/**
	 * Stays null until the first GetQuery call and is not reset anywhere in this class, so every
	 * lookup after the first goes through the same helper.
	 */
	private OpenQueryHelper helper;

	/**
	 * Returns the statement text for an id. As a static synchronized method it locks the class,
	 * the same lock the other overload takes, so only one thread at a time runs the null check and
	 * Init, and a later caller sees the finished helper. The first call needs InternalSession's
	 * database service to be available.
	 */
	public static synchronized String GetQuery(String id) {
		if (instance.helper == null) {
			// The helper is given the database service, the whole query table including every
			// dialect row, and this package's name.
			instance.helper = new OpenQueryHelper(InternalSession.GetDatabaseService(),
					dbQueries, "com.lansadex.server.impl.community");

			// Init is called once, right after construction and before the first lookup.
			instance.helper.Init();
		}

		// What comes back for an id missing from the table is decided by OpenQueryHelper.GetQuery.
		return instance.helper.GetQuery(id);
	}

	/**
	 * For statements with {0} or {1} markers, such as PAGESQL_DEL_GADGETS_FROM_COLUMN or
	 * BULKSUBSCRIBESQL_SUBSCRIBE_TO_COMMUNITIES, it runs the same lazy set-up and then passes the
	 * found text and the arguments to Global.ReplaceTokens.
	 */
	public static synchronized String GetQuery(String id, Object[] formattingArgs) {
		// Repeats the set-up of the one-argument overload, so any change to how the helper is
		// built has to be made in both places.
		if (instance.helper == null) {
			instance.helper = new OpenQueryHelper(InternalSession.GetDatabaseService(),
					dbQueries, "com.lansadex.server.impl.community");

			instance.helper.Init();
		}

		// The row is looked up before any token work, so the formatting arguments never affect
		// which statement is chosen.
		String sql = instance.helper.GetQuery(id);

		// The arguments change the text itself rather than being bound, so the ? markers still
		// have to be bound afterwards; for BULKSUBSCRIBESQL_SUBSCRIBE_TO_COMMUNITIES two arguments
		// go to {0} and {1}, and the community id is then bound twice.
		return Global.ReplaceTokens(sql, formattingArgs);
	}

	/**
	 * Satisfies IPkgSQL by returning the same array the helper is built from, with every dialect
	 * row in it, not only those for the current database.
	 */
	public String[][] RegisterQueries() {
		return dbQueries;
	}
}
