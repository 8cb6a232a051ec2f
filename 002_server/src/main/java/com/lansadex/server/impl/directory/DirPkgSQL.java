/*
 * Keeps the directory layer's SQL in one static table and returns statement text by key. Each row
 * holds a T or F flag, a dialect tag, a key from the string constants below, and the SQL. A key
 * may appear on several rows with different dialect tags, one text per dialect. Callers pass a key
 * to either static GetQuery. The first call from either method builds a single OpenQueryHelper
 * over the table and initialises it, under the class lock, and later calls reuse it. Texts with
 * {n} markers go through the overload that takes an argument array, while ? markers are left for
 * binding when the statement runs.
 */
package com.lansadex.server.impl.directory;

import com.lansadex.openkernel.util.IPkgSQL;
import com.lansadex.openkernel.util.OpenQueryHelper;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;

/**
 * Implements IPkgSQL. Its only instance method is RegisterQueries; the static GetQuery methods act
 * on the one shared instance.
 */
public class DirPkgSQL implements IPkgSQL
{
  /**
   * Returns the distinct GroupIDs on PTFolderSecurity for every folder that holds the bound card
   * with CardState 2. Its SQL is identical to QUERY_BROWSE_ACL.
   */
  public static final String CARD_BROWSE_ACL = "CARD_BROWSE_ACL";
  /**
   * Deletes by ObjectID from the table named in {0}. The text is identical to DELETE_ACL and
   * DELETE_OBJECT_ROW; only the key and the table the caller substitutes differ.
   */
  public static final String DELETE_INDEXING_ROW = "DELETE_INDEXING_ROW";
  public static final String DELETE_ACL = "DELETE_ACL";
  /**
   * Needs four tokens: class id {0} and security table {1} for the group branch, and class id {2}
   * and security table {3} for the user branch. The object id is bound twice, once per branch.
   * User rows join where the negated GroupID equals the user's ObjectID, so an entry with GroupID
   * -42 is listed under user 42.
   */
  public static final String SELECT_ACL = "SELECT_ACL";
  /**
   * Binds the card id, the user id, then the user id again. Returns the highest card level and the
   * highest level on any folder holding the card, each reached through the user's group
   * memberships. With no matching rows, the MAX aggregates yield one row of nulls rather than no
   * row.
   */
  public static final String SELECT_CARD_ACCESS_LEVEL = "SELECT_CARD_ACCESS_LEVEL";
  /**
   * Reads the PTVFolderSecurity view rather than joining memberships. It binds the folder id
   * first, then the user id.
   */
  public static final String SELECT_FOLDER_ACCESS_LEVEL = "SELECT_FOLDER_ACCESS_LEVEL";
  /**
   * An empty result means no card has that ObjectID. Any returned row confirms it exists.
   */
  public static final String IS_EXISTING_CARD = "IS_EXISTING_CARD";
  /**
   * Same statement as IS_VALID_FOLDER.
   */
  public static final String IS_EXISTING_FOLDER = "IS_EXISTING_FOLDER";
  /**
   * {0} is an inline comma-separated id list, and any id absent from the result has no row. The
   * list must hold at least one id, because "IN ()" is not valid SQL.
   */
  public static final String VERIFY_EXISTENCE_OF_CARDS = "VERIFY_EXISTENCE_OF_CARDS";
  public static final String VERIFY_EXISTENCE_OF_FOLDERS = "VERIFY_EXISTENCE_OF_FOLDERS";
  /**
   * {0} names the security table. Binds ObjectID, GroupID and AccessLevel, in that order.
   */
  public static final String INSERT_ACL = "INSERT_ACL";
  /**
   * Uses the same joins and bind order as SELECT_CARD_ACCESS_LEVEL, but returns only the card
   * maximum. A card still yields null unless the user also reaches one of its folders.
   */
  public static final String SELECT_MAX_ACCESS_LEVEL = "SELECT_MAX_ACCESS_LEVEL";
  /**
   * Counts direct children by ParentFolderID, with no security filter, into column N.
   */
  public static final String SELECT_COUNT_SUBFOLDERS = "SELECT_COUNT_SUBFOLDERS";
  /**
   * The ID path row holds FolderLevel plus one column per depth, IDAtLevel1 to IDAtLevel28. This
   * caps the depth the path tables can describe.
   */
  public static final String SELECT_FOLDER_ID_PATH = "SELECT_FOLDER_ID_PATH";
  public static final String DELETE_FOLDER_ID_PATH = "DELETE_FOLDER_ID_PATH";
  /**
   * {0} lists IDAtLevel column names and {1} the matching values, which must be equal in number.
   * ObjectID and FolderLevel are bound.
   */
  public static final String INSERT_FOLDER_ID_PATHS = "INSERT_FOLDER_ID_PATHS";
  public static final String DELETE_FOLDER_NAME_PATH = "DELETE_FOLDER_NAME_PATH";
  /**
   * Removes the filters of one folder. ONDELETE_DELETE_FOLDER_FILTERS removes one filter from
   * every folder instead.
   */
  public static final String DELETE_FOLDER_FILTERS = "DELETE_FOLDER_FILTERS";
  /**
   * Changes only PTFolders and binds the new parent, the new name, then the folder id.
   * PTFolderPaths and PTFolderIDPaths keep their rows until their own update statements run.
   */
  public static final String UPDATE_FOLDERS_PARENT_ID = "UPDATE_FOLDERS_PARENT_ID";
  public static final String DELETE_OBJECT_ROW = "DELETE_OBJECT_ROW";
  /**
   * A card without a PTMigration row of ClassID 18 returns nothing. UUID is the fifth column and
   * LANG the sixth, the reverse of QUERY_CARD_ROWS, so positional readers must not be shared
   * between the two.
   */
  public static final String SELECT_CARD_ROW = "SELECT_CARD_ROW";
  /**
   * {0} must begin with a comma, because it follows OBJECTID directly. {1} must not, because "?, "
   * already precedes it.
   */
  public static final String INSERT_CARD_ROW = "INSERT_CARD_ROW";
  /**
   * {0} is the Description value written inline, not a marker. {1} holds further assignments that
   * begin with a comma. Only the ObjectID is bound.
   */
  public static final String UPDATE_CARD_ROW = "UPDATE_CARD_ROW";
  /**
   * {0} selects the property columns. Pages come back in ascending PageNumber so they can be
   * joined in order.
   */
  public static final String SELECT_CARD_XML = "SELECT_CARD_XML";
  public static final String INSERT_CARD_XML = "INSERT_CARD_XML";
  /**
   * {0} is the whole SET list. ObjectID and PageNumber are bound after any markers inside {0}.
   */
  public static final String UPDATE_CARD_XML = "UPDATE_CARD_XML";
  /**
   * Removes pages above the bound number. When a card shrinks from 5 pages to 3, binding 3 drops
   * pages 4 and 5 and keeps 1 to 3.
   */
  public static final String DELETE_CARD_PAGE_RANGE_XML = "DELETE_CARD_PAGE_RANGE_XML";
  /**
   * {0} lists columns, and the folder id and user id are bound. No row returns when the user has
   * no PTVFolderSecurity entry for the folder, even if the folder exists.
   */
  public static final String SELECT_FOLDER_ROW = "SELECT_FOLDER_ROW";
  public static final String INSERT_FOLDER_ROW = "INSERT_FOLDER_ROW";
  public static final String DELETE_FOLDER_ROW = "DELETE_FOLDER_ROW";
  public static final String UPDATE_FOLDER_ROW = "UPDATE_FOLDER_ROW";
  /**
   * Matches only when DefaultSubfolderID equals the second bound value.
   * UPDATE_FOLDER_CLASSIFICATION_SETTINGS sets that column to 0, so reads after it bind 0.
   */
  public static final String SELECT_CLASSIFICATION_SETTINGS = "SELECT_CLASSIFICATION_SETTINGS";
  /**
   * ClassID 17 is fixed in the text, so only the folder id is bound.
   */
  public static final String DELETE_FOLDER_LOCK_ROW = "DELETE_FOLDER_LOCK_ROW";
  public static final String INSERT_CARD_REFERENCE = "INSERT_CARD_REFERENCE";
  public static final String INSERT_CARD_REFERENCE_WITH_RANK = "INSERT_CARD_REFERENCE_WITH_RANK";
  /**
   * Binds rank, state, folder, then card.
   */
  public static final String UPDATE_CARD_REFERENCE_WITH_RANK = "UPDATE_CARD_REFERENCE_WITH_RANK";
  /**
   * The folder is bound, and the card ids are inlined in {0}. As with every inline IN list, {0}
   * must not be empty.
   */
  public static final String DELETE_CARD_REFERENCE = "DELETE_CARD_REFERENCE";
  /**
   * Returns the full ID path of every folder that holds the bound card with CardState 2.
   */
  public static final String QUERY_CARD_ANCESTORS = "QUERY_CARD_ANCESTORS";
  /**
   * Moves a reference between folders. Binds the new folder, the new state, the old folder, then
   * the card.
   */
  public static final String UPDATE_FOLDER_CARDS = "UPDATE_FOLDER_CARDS";
  public static final String SELECT_CARD_NUM_PARENTS = "SELECT_CARD_NUM_PARENTS";
  /**
   * Raises one card's count by one per call.
   */
  public static final String UPDATE_CARD_NUM_PARENTS_INCR = "UPDATE_CARD_NUM_PARENTS_INCR";
  /**
   * Lowers each card in {0} by one. A card id listed twice is still lowered only once, because IN
   * matches a row a single time.
   */
  public static final String UPDATE_CARD_NUM_PARENTS_DECR = "UPDATE_CARD_NUM_PARENTS_DECR";
  public static final String UPDATE_CARD_IN_FOLDER = "UPDATE_CARD_IN_FOLDER";
  /**
   * {0} is the card state and {1} the minimum folder access level, both inline. Binds card then
   * user. The join to PTUserGroups keeps only security entries whose GroupID is an existing group.
   */
  public static final String SECURE_SELECT_FOLDERID_WHERE_UNAPPROVED = "SECURE_SELECT_FOLDERID_WHERE_UNAPPROVED";
  /**
   * Binds the same folder id twice. The count is 1 when the folder has at least one subfolder or
   * at least one card reference, and 0 when it has neither or is not in PTFolders.
   */
  public static final String SELECT_COUNT_CHILDREN = "SELECT_COUNT_CHILDREN";
  /**
   * Returns two rows through UNION ALL. The first counts all folders holding the card; the second
   * counts those where the user has folder level 7 or more and card level 15 or more, via a group
   * or an entry equal to minus the bound value. Binds: card, card, user, value to negate, user,
   * value to negate. Equal counts mean every referencing folder passes.
   */
  public static final String SELECT_COUNT_EDIT_CARD_REFERENCES = "SELECT_COUNT_EDIT_CARD_REFERENCES";
  /**
   * {0} adds FROM items beginning with a comma, {1} is the CardState inline, and {2} adds
   * conditions beginning with AND. Binds the user id twice.
   */
  public static final String SELECT_COUNT_UNAPPROVED_GLOBAL = "SELECT_COUNT_UNAPPROVED_GLOBAL";
  /**
   * {1} is a level number that builds the column name, so 3 gives IDAtLevel3. {0} and {2} extend
   * FROM and WHERE, and {3} is the CardState. Binds the branch folder id, then the user twice.
   */
  public static final String SELECT_COUNT_UNAPPROVED_BRANCH = "SELECT_COUNT_UNAPPROVED_BRANCH";
  /**
   * Uses the same tokens as the branch count through {4}. {0} is the select list, and {5} and {6}
   * are trailing clauses appended after the last condition.
   */
  public static final String SELECT_UNAPPROVED_BRANCH = "SELECT_UNAPPROVED_BRANCH";
  /**
   * c.{1} names the card column compared with the first bound value. {0} and {3} extend FROM and
   * WHERE, and {2} is the CardState.
   */
  public static final String SELECT_UNAPPROVED_CARDS_COUNT = "SELECT_UNAPPROVED_CARDS_COUNT";
  /**
   * Same filter as the count above, plus a PTMigration join on ClassID 18. {0} is the select list,
   * and {5} and {6} are trailing clauses.
   */
  public static final String SELECT_UNAPPROVED_CARDS = "SELECT_UNAPPROVED_CARDS";
  /**
   * {0} names the table. Binds the timestamp, then the ObjectID.
   */
  public static final String UPDATE_MODIFIED_DATE = "UPDATE_MODIFIED_DATE";
  public static final String SELECT_FOLDER_LEVEL = "SELECT_FOLDER_LEVEL";
  /**
   * {0} is an IDAtLevel column name. A row returns only when the bound folder's path holds the
   * first bound id at that level.
   */
  public static final String SELECT_CHECK_DESCENDANT_FOLDER = "SELECT_CHECK_DESCENDANT_FOLDER";
  /**
   * Matches on depth and on the first-level name only, so every folder at that depth under one
   * top-level name is returned.
   */
  public static final String SELECT_FOLDERID_FROM_PATH_PREFIX = "SELECT_FOLDERID_FROM_PATH_PREFIX";
  /**
   * {0} adds name columns beginning with a comma, {1} is the FolderLevel inline, and {2} adds
   * values beginning with a comma. Only ObjectID is bound.
   */
  public static final String INSERT_FOLDER_PATHS = "INSERT_FOLDER_PATHS";
  /**
   * DISTINCT applies to the whole row, not just ObjectID. {0} lists name columns, {1} inlines the
   * folder ids, and the user is bound.
   */
  public static final String SELECT_FOLDER_PATHS = "SELECT_FOLDER_PATHS";
  /**
   * {0} inlines folder ids and {1} the minimum level. Folders where the user has no entry at or
   * above that level are missing from the grouped result.
   */
  public static final String SELECT_FOLDERIDS_WR_PERMS = "SELECT_FOLDERIDS_WR_PERMS";
  /**
   * {1} inlines card ids. {0} and {3} extend FROM and folder conditions, and {2} adds conditions
   * after the IN list. Binds the user twice. Sorting by card then folder keeps each card's paths
   * together.
   */
  public static final String SELECT_CARD_PARENT_FOLDER_PATHS = "SELECT_CARD_PARENT_FOLDER_PATHS";
  /**
   * Both SET {0} and WHERE {1} are supplied whole by the caller. The PTFolderIDPaths twin below
   * works the same way.
   */
  public static final String UPDATE_FOLDER_PATHS = "UPDATE_FOLDER_PATHS";
  public static final String UPDATE_FOLDERID_PATHS = "UPDATE_FOLDERID_PATHS";
  /**
   * {0} is the status inline and {1} a level number. Binds the branch folder id, and updates every
   * folder whose path holds it at that level.
   */
  public static final String UPDATE_FOLDER_STATUS_BY_BRANCH = "UPDATE_FOLDER_STATUS_BY_BRANCH";
  /**
   * {1} is a complete condition on PTFolderIDPaths, written without a leading WHERE or AND.
   */
  public static final String UPDATE_FOLDER_STATUSES_FROM_IDPATH = "UPDATE_FOLDER_STATUSES_FROM_IDPATH";
  /**
   * Updates the status of every card referenced by any folder that matches {1}, whatever the
   * reference's CardState.
   */
  public static final String UPDATE_CARD_STATUSES_FROM_IDPATH = "UPDATE_CARD_STATUSES_FROM_IDPATH";
  public static final String UPDATE_CARD_STATUS_BY_BRANCH = "UPDATE_CARD_STATUS_BY_BRANCH";
  public static final String UPDATE_FOLDER_STATUS = "UPDATE_FOLDER_STATUS";
  public static final String UPDATE_CARD_STATUS_BY_FOLDER = "UPDATE_CARD_STATUS_BY_FOLDER";
  /**
   * Removes every folder entry for one GroupID. The card twin below does the same on
   * PTCardSecurity.
   */
  public static final String DELETE_FOLDER_ACL_ENTRIES = "DELETE_FOLDER_ACL_ENTRIES";
  public static final String DELETE_CARD_ACL_ENTRIES = "DELETE_CARD_ACL_ENTRIES";
  public static final String IS_VALID_FOLDER = "IS_VALID_FOLDER";
  /**
   * Takes no binds. Returns card properties flagged searchable whose ValueType is 3 or 7, plus
   * property ObjectID 1 whatever its type.
   */
  public static final String QUERY_ORDERBY_CARD_PROPERTIES = "QUERY_ORDERBY_CARD_PROPERTIES";
  /**
   * {0} names the status table. The _EX form also sets IndexLastUpdated, binding status, time,
   * then ObjectID.
   */
  public static final String UPDATE_INDEXING_STATUS = "UPDATE_INDEXING_STATUS";
  public static final String UPDATE_INDEXING_STATUS_EX = "UPDATE_INDEXING_STATUS_EX";
  /**
   * {0} names the status table. Binds ObjectID, Status and IndexLastUpdated.
   */
  public static final String INSERT_INDEXING_ROW = "INSERT_INDEXING_ROW";
  public static final String QUERY_BROWSE_ACL = "QUERY_BROWSE_ACL";
  /**
   * {0} names a security table aliased os, and {1} inlines group ids. Binds the object, then the
   * minimum level.
   */
  public static final String IS_CATALOG_OBJECT_ACCESSIBLE = "IS_CATALOG_OBJECT_ACCESSIBLE";
  /**
   * Resolves groups through PTVGROUPMEMBERSHIP instead of an inline list. Binds object, user, then
   * minimum level.
   */
  public static final String IS_CATALOG_OBJECT_ACCESSIBLE_FLAT_GROUPS = "IS_CATALOG_OBJECT_ACCESSIBLE_FLAT_GROUPS";
  /**
   * {0} is the ClassID and {1} the id list, both inline. The ids returned are the ones with lock
   * rows.
   */
  public static final String QUERY_LOCKED_CARDS = "QUERY_LOCKED_CARDS";
  /**
   * The DELETE_MULTIPLE_CARDS group shares one inline id list in {0}. Each statement clears one
   * table keyed by card id: references, cards, properties, security entries or statistics.
   */
  public static final String DELETE_MULTIPLE_CARDS_REFS = "DELETE_MULTIPLE_CARDS_REFS";
  public static final String DELETE_MULTIPLE_CARDS = "DELETE_MULTIPLE_CARDS";
  public static final String DELETE_MULTIPLE_CARDS_PROPS = "DELETE_MULTIPLE_CARDS_PROPS";
  /**
   * Updates rather than deletes: it nulls the refresh and expiry fields and sets RefreshRateNum to
   * -1. Those rows are what the DELETED_CARDS_MEMORY statements count and clear.
   */
  public static final String DELETE_MULTIPLE_CARDS_INTERNALS = "DELETE_MULTIPLE_CARDS_INTERNALS";
  public static final String DELETE_MULTIPLE_CARDS_ACLS = "DELETE_MULTIPLE_CARDS_ACLS";
  public static final String DELETE_MULTIPLE_CARDS_STATISTICS = "DELETE_MULTIPLE_CARDS_STATISTICS";
  /**
   * Binds the ClassID, with object ids inlined in {0}.
   */
  public static final String DELETE_OBJECTUUID_BULK = "DELETE_OBJECTUUID_BULK";
  /**
   * Binds the folder, then a parent. A row returns when the folder's name equals the name of any
   * child of that parent, including the folder itself if it is already a child.
   */
  public static final String SELECT_DUPLICATE_FOLDER_NAME = "SELECT_DUPLICATE_FOLDER_NAME";
  /**
   * Binds rank, card, folder. This is the reverse of the folder-then-card order in
   * UPDATE_CARD_REFERENCE_WITH_RANK.
   */
  public static final String SET_CARD_RANK = "SET_CARD_RANK";
  /**
   * {0} names the ID path columns to return. Binds folder, then user.
   */
  public static final String QUERY_PARENT_FOLDERIDS = "QUERY_PARENT_FOLDERIDS";
  /**
   * {0} adds columns after IsLocalized. Binds filter, then user. Rows come back sorted by folder
   * name.
   */
  public static final String QUERY_FOLDERS_BY_FILTER = "QUERY_FOLDERS_BY_FILTER";
  /**
   * {0} is the select list and c.{2} the column matched to the first bound value. {1} and {4}
   * extend FROM and folder conditions, {3} filters the reference, and {5} and {6} are trailing
   * clauses.
   */
  public static final String QUERY_CARDS = "QUERY_CARDS";
  /**
   * {0} inlines submit types, {1} appends text inside the EXISTS group, and {2} inlines group ids.
   * The minimum level is bound. ClassID 35 is fixed in the text.
   */
  public static final String GET_CARD_SUBMIT_DATASOURCES = "GET_CARD_SUBMIT_DATASOURCES";
  public static final String GET_CARD_RANK = "GET_CARD_RANK";
  /**
   * Sets Rank to NULL on every reference in the bound folder.
   */
  public static final String CLEAR_RANK_FROM_ALL_CARDS_IN_FOLDER = "CLEAR_RANK_FROM_ALL_CARDS_IN_FOLDER";
  /**
   * {0} inlines folder ids, and the card is bound. It pairs with the _UPDATE key: binding there
   * the number of rows this delete removed lowers NumParents by exactly that many.
   */
  public static final String DISCARD_CARD_WHERE_UNAPPROVED_DELETE = "DISCARD_CARD_WHERE_UNAPPROVED_DELETE";
  public static final String DISCARD_CARD_WHERE_UNAPPROVED_UPDATE = "DISCARD_CARD_WHERE_UNAPPROVED_UPDATE";
  /**
   * Binds the status value, with card ids inlined in {0}.
   */
  public static final String UPDATE_MULTIPLE_CARD_INDEXING_STATUSES = "UPDATE_MULTIPLE_CARD_INDEXING_STATUSES";
  public static final String DELETE_SEARCHABLE_STATUS_ROW = "DELETE_SEARCHABLE_STATUS_ROW";
  /**
   * These seven counts each return one number in column TALLY. The STATUS and CARDSTATE values
   * they test are fixed in the text.
   */
  public static final String CARD_STATUS_PTCARDS = "CARD_STATUS_PTCARDS";
  public static final String CARD_STATUS_ZERO = "CARD_STATUS_ZERO";
  public static final String CARD_STATUS_ONE = "CARD_STATUS_ONE";
  public static final String CARD_STATUS_THREE = "CARD_STATUS_THREE";
  public static final String CARD_STATUS_FOUR = "CARD_STATUS_FOUR";
  public static final String CARD_STATUS_FOLDERCARDS = "CARD_STATUS_FOLDERCARDS";
  public static final String CARD_STATUS_FOLDERCARDS_TWO = "CARD_STATUS_FOLDERCARDS_TWO";
  /**
   * {0} and {1} are level numbers. Binds the new name, then a folder id, and writes that name at
   * level {0} for every folder whose ID path holds the id at level {1}.
   */
  public static final String STORE_FOLDER_UPDATE_FOLDER_PATHS = "STORE_FOLDER_UPDATE_FOLDER_PATHS";
  /**
   * Resets DefaultSubfolderID to 0 while storing the settings.
   */
  public static final String UPDATE_FOLDER_CLASSIFICATION_SETTINGS = "UPDATE_FOLDER_CLASSIFICATION_SETTINGS";
  /**
   * Rows exist for MSSQL and ORCL. The ORCL text lowercases NAME, so a pattern must be lowercase
   * to match there. {ESCAPE N'~'} is JDBC escape syntax, so ~% matches a literal percent sign.
   */
  public static final String GET_ADMIN_FOLDER_NAME_LIKE = "GET_ADMIN_FOLDER_NAME_LIKE";
  /**
   * MSSQL and ORCL rows only; same escape and lowercasing as the admin folder form.
   */
  public static final String GET_CARD_NAME_LIKE = "GET_CARD_NAME_LIKE";
  /**
   * MSSQL, ORCL and DB2 rows. The DB2 text writes ESCAPE '~' directly, without the JDBC brace
   * form.
   */
  public static final String GET_FOLDER_NAME_LIKE = "GET_FOLDER_NAME_LIKE";
  /**
   * Counts placements of each gadget on pages in admin folders of FolderType 1, least first, with
   * ties broken by ascending gadget id.
   */
  public static final String QUERY_LEAST_POPULAR_COMMUNITY_CONTENT = "QUERY_LEAST_POPULAR_COMMUNITY_CONTENT";
  /**
   * {0} lists card columns. HitCount comes back as AccessCount and LastHit as LastAccess. Binds
   * card, then user.
   */
  public static final String QUERY_CARD_POPULARITY_STATISTICS = "QUERY_CARD_POPULARITY_STATISTICS";
  /**
   * Binds folder, user, user. {0} is the select list and {1} extra conditions, and rows are sorted
   * by falling Popularity.
   */
  public static final String QUERY_POPULAR_CARDS_BY_FOLDER = "QUERY_POPULAR_CARDS_BY_FOLDER";
  /**
   * {1} is a level number forming IDAtLevel{1}, and {2} adds conditions. Binds the branch id, then
   * the user twice.
   */
  public static final String QUERY_POPULAR_CARDS_BY_BRANCH = "QUERY_POPULAR_CARDS_BY_BRANCH";
  /**
   * After folder, user and user, binds a cutoff for LastHit and a threshold for Popularity. A card
   * is kept when either is below its bound value.
   */
  public static final String QUERY_UNPOPULAR_CARDS_BY_FOLDER = "QUERY_UNPOPULAR_CARDS_BY_FOLDER";
  public static final String QUERY_UNPOPULAR_CARDS_BY_BRANCH = "QUERY_UNPOPULAR_CARDS_BY_BRANCH";
  /**
   * Counts gadgets on pages whose FOLDERID is below zero, most first, with ties by descending
   * gadget id.
   */
  public static final String QUERY_MOST_POPULAR_CONTENT = "QUERY_MOST_POPULAR_CONTENT";
  /**
   * Same page set as the most-popular form, sorted ascending with ascending gadget id on ties.
   */
  public static final String QUERY_LEAST_POPULAR_CONTENT = "QUERY_LEAST_POPULAR_CONTENT";
  public static final String QUERY_MOST_POPULAR_COMMUNITY_CONTENT = "QUERY_MOST_POPULAR_COMMUNITY_CONTENT";
  /**
   * Inserts the card with Popularity and HitCount at 0. Binds the card and the starting LastHit.
   */
  public static final String START_TRACKING = "START_TRACKING";
  public static final String STOP_TRACKING = "STOP_TRACKING";
  /**
   * Adds the bound deltas. Binding 1, 0.5, a timestamp and a card raises HitCount by 1 and
   * Popularity by 0.5, and sets LastHit.
   */
  public static final String UPDATE_CARD_STATS = "UPDATE_CARD_STATS";
  /**
   * Has no WHERE, so every tracked card is scaled. Binding 0.9 turns a Popularity of 100 into 90.
   */
  public static final String AGE_CARD = "AGE_CARD";
  /**
   * Binds folder, then user. The approved-only twin adds CardState 2.
   */
  public static final String QUERY_CARDS_COUNT_INCLUDE_UNAPPROVED = "QUERY_CARDS_COUNT_INCLUDE_UNAPPROVED";
  public static final String QUERY_CARDS_COUNT_ONLY_APPROVED = "QUERY_CARDS_COUNT_ONLY_APPROVED";
  public static final String SELECT_CLASSIFICATION_FILTERS = "SELECT_CLASSIFICATION_FILTERS";
  public static final String ADD_CLASSIFICATION_FILTER = "ADD_CLASSIFICATION_FILTER";
  public static final String DELETE_CLASSIFICATION_FILTER = "DELETE_CLASSIFICATION_FILTER";
  public static final String QUERY_SUBFOLDERS_COUNT = "QUERY_SUBFOLDERS_COUNT";
  /**
   * {1} is the FROM item that must define alias f. {0} adds columns beginning with a comma, and
   * {2} and {3} are trailing clauses.
   */
  public static final String QUERY_SUBFOLDERS = "QUERY_SUBFOLDERS";
  /**
   * {0} and {6} carry the same name level, {3} the root level, and {4} a condition placed in
   * parentheses. {2} supplies the PTFolders item aliased f.
   */
  public static final String QUERY_CATALOG_SUBFOLDERS_INCL_DEPTH = "QUERY_CATALOG_SUBFOLDERS_INCL_DEPTH";
  /**
   * {0} is the select list, {1} adds reference conditions, and {2} and {3} are trailing clauses.
   * Binds folder, then user.
   */
  public static final String QUERY_CARDS_IN_FOLDER = "QUERY_CARDS_IN_FOLDER";
  /**
   * Returns 57 columns: FolderLevel, 28 IDAtLevel values and 28 NameAtLevel values, for one
   * folder.
   */
  public static final String QUERY_PATH = "QUERY_PATH";
  public static final String VERIFY_FILTER = "VERIFY_FILTER";
  public static final String UPDATE_EXIST_RR = "UPDATE_EXIST_RR";
  /**
   * {0} inlines group ids. Binds the property id, then the folder object id, matched under ClassID
   * 17.
   */
  public static final String SELECT_RELATED_USERS = "SELECT_RELATED_USERS";
  /**
   * {0} names the object table, {1} its security table and {2} the group ids. Binds property, then
   * object.
   */
  public static final String SELECT_RELATED_RESOURCES = "SELECT_RELATED_RESOURCES";
  /**
   * Binds the status value itself, unlike UPDATE_FOLDER_STATUS, which inlines it.
   */
  public static final String UPDATE_FOLDER_JOB_STATUS = "UPDATE_FOLDER_JOB_STATUS";
  /**
   * The text is "IN {0}" without parentheses, so {0} must carry them, as in "(5,6)".
   */
  public static final String SELECT_RR_COUNT = "SELECT_RR_COUNT";
  /**
   * The {OJ ...} JDBC outer join keeps folders that have no filter, with FILTERID null. A folder
   * with two filters gives two rows. {0} is the level number.
   */
  public static final String QUERY_ALL_CHILD_FOLDERS = "QUERY_ALL_CHILD_FOLDERS";
  /**
   * Ids go inline in {0} and the ClassID is bound. Rows are grouped by object and ordered by page.
   */
  public static final String BULK_FILTER_SELECT = "BULK_FILTER_SELECT";
  /**
   * Ids go inline in {0}, and rows are sorted by card id. LANG precedes UUID here.
   */
  public static final String QUERY_CARD_ROWS = "QUERY_CARD_ROWS";
  /**
   * Sorted by card, then page, so each card's pages arrive together and in order.
   */
  public static final String QUERY_CARD_XML = "QUERY_CARD_XML";
  public static final String QUERY_CARD_ACLS = "QUERY_CARD_ACLS";
  /**
   * {0} lists columns and {1} inlines folder ids. Binds the user. Folders the user has no view
   * entry for are absent.
   */
  public static final String QUERY_FOLDER_ROW = "QUERY_FOLDER_ROW";
  /**
   * {0} is the Description value inline. Only the ObjectID is bound.
   */
  public static final String UPDATE_CARD_DESCRIPTION = "UPDATE_CARD_DESCRIPTION";
  /**
   * Binds the crawler and the two location parts. CLEAR_REJECTS_MEMORY and COUNT_REJECTS_MEMORY
   * work on the same crawler's rows.
   */
  public static final String ADD_REJECTED_DOCUMENT = "ADD_REJECTED_DOCUMENT";
  public static final String QUERY_SUGGESTED_IDENTIFIERS = "QUERY_SUGGESTED_IDENTIFIERS";
  /**
   * Same statement as SELECT_DTM_SECTIONS.
   */
  public static final String QUERY_SECTIONS = "QUERY_SECTIONS";
  public static final String SELECT_DATASOURCES = "SELECT_DATASOURCES";
  /**
   * Has no ? markers: the date {0}, web service {1} and id {2} all go inline. The two quoted
   * brace-wrapped literals are part of the SQL text.
   */
  public static final String UPDATE_DATASOURCES = "UPDATE_DATASOURCES";
  /**
   * The data source id goes inline in {0}.
   */
  public static final String SELECT_CARDS = "SELECT_CARDS";
  /**
   * {0} is the date, {1} optional assignments beginning with a comma, and {2} the id, all inline.
   */
  public static final String UPDATE_CARDS = "UPDATE_CARDS";
  public static final String SELECT_CRAWLERS = "SELECT_CRAWLERS";
  /**
   * Any returned row means the bound web service is referenced by a data source.
   */
  public static final String WEB_SERVICE_IS_USED = "WEB_SERVICE_IS_USED";
  /**
   * Returns the PTCrawlers ids of the bound data source.
   */
  public static final String QUERY_DATASOURCES_TO_BE_DELETED = "QUERY_DATASOURCES_TO_BE_DELETED";
  public static final String SET_REFRESH_DATE_NULL = "SET_REFRESH_DATE_NULL";
  /**
   * Binds the new data source first, then the old one.
   */
  public static final String UPDATE_PTCARDS = "UPDATE_PTCARDS";
  public static final String CLEAR_REJECTS_MEMORY = "CLEAR_REJECTS_MEMORY";
  public static final String COUNT_REJECTS_MEMORY = "COUNT_REJECTS_MEMORY";
  /**
   * Removes only rows with RefreshRateNum -1, the mark that DELETE_MULTIPLE_CARDS_INTERNALS
   * writes. The _DATASOURCE form filters by data source instead of crawler.
   */
  public static final String CLEAR_DELETED_CARDS_MEMORY = "CLEAR_DELETED_CARDS_MEMORY";
  public static final String CLEAR_DELETED_CARDS_MEMORY_DATASOURCE = "CLEAR_DELETED_CARDS_MEMORY_DATASOURCE";
  /**
   * Counts the same -1 rows per crawler, with a data source twin below.
   */
  public static final String COUNT_DELETED_CARDS_MEMORY = "COUNT_DELETED_CARDS_MEMORY";
  public static final String COUNT_DELETED_CARDS_MEMORY_DATASOURCE = "COUNT_DELETED_CARDS_MEMORY_DATASOURCE";
  public static final String UPGRADE_SELECT_CRAWLERS = "UPGRADE_SELECT_CRAWLERS";
  /**
   * Detaches every card info row from the bound crawler without deleting it.
   */
  public static final String NULL_OUT_CRAWLERID = "NULL_OUT_CRAWLERID";
  public static final String ONDELETE_DELETE_FOLDER_FILTERS = "ONDELETE_DELETE_FOLDER_FILTERS";
  public static final String QUERY_CARD_OVERRIDE_IMAGEUIID = "QUERY_CARD_OVERRIDE_IMAGEUIID";
  /**
   * Binds the replacement type, then the old one. It must run after the _INTERNAL statement, whose
   * subquery finds cards by the old DocumentTypeID.
   */
  public static final String DOCTYPE_ONDELETE_CLEAR_DOCTYPEID = "DOCTYPE_ONDELETE_CLEAR_DOCTYPEID";
  /**
   * Clears RefreshDate for every card of the bound document type.
   */
  public static final String DOCTYPE_ONDELETE_CLEAR_DOCTYPEID_INTERNAL = "DOCTYPE_ONDELETE_CLEAR_DOCTYPEID_INTERNAL";
  public static final String IS_VALID_DOCTYPE = "IS_VALID_DOCTYPE";
  /**
   * Same statement as QUERY_SECTIONS.
   */
  public static final String SELECT_DTM_SECTIONS = "SELECT_DTM_SECTIONS";
  /**
   * Each row is {flag, dialect, key, SQL}. The flag is "T" on every SELECT row and "F" on every
   * INSERT, UPDATE or DELETE row. Dialect is "ANSI" except on the LIKE rows, which are tagged
   * MSSQL, ORCL or DB2. How the helper uses the flag and picks among rows sharing a key is decided
   * inside OpenQueryHelper. A new statement needs a key constant and a row here.
   */
  private static final String[][] dbQueries = { { "T", "ANSI",
    CARD_BROWSE_ACL,
    "SELECT DISTINCT(a.GroupID) FROM PTFolderSecurity a, PTFolderCards b WHERE a.ObjectID=b.FolderID AND b.CardID=? AND b.CardState=2" }, { "F", "ANSI",
    DELETE_INDEXING_ROW,
    "DELETE FROM {0} WHERE ObjectID = ?" }, { "F", "ANSI",
    DELETE_ACL,
    "DELETE FROM {0} WHERE ObjectID = ?" },
    { "T", "ANSI",
      SELECT_ACL,
      "SELECT ug.ObjectID OBJECTID, {0} AS CLASSID, sec.AccessLevel ACCESSLEVEL, ug.Name NAME FROM PTUserGroups ug, {1} sec WHERE sec.ObjectID = ? AND sec.GroupID = ug.ObjectID UNION ALL SELECT u.ObjectID OBJECTID, {2} AS CLASSID, sec.AccessLevel ACCESSLEVEL, u.Name NAME FROM PTUsers u, {3} sec WHERE sec.ObjectID = ? AND -sec.GroupID = u.ObjectID" },
      { "T", "ANSI",
        SELECT_CARD_ACCESS_LEVEL,
        "SELECT MAX(cs.AccessLevel) AS AccessLevel, MAX(fs.AccessLevel) AS BrowseAccessLevel FROM PTCardSecurity cs, PTVGroupMembership gm1, PTFolderCards fc, PTFolderSecurity fs, PTVGroupMembership gm2 WHERE cs.ObjectID = ? AND cs.GroupID = gm1.GroupID AND gm1.UserID = ? AND cs.ObjectID = fc.CardID AND fc.FolderID = fs.ObjectID AND fs.GroupID = gm2.GroupID AND gm2.UserID = ?" },
        { "T", "ANSI",
          SELECT_FOLDER_ACCESS_LEVEL,
          "SELECT MAX(fs.AccessLevel) AS AccessLevel FROM PTVFolderSecurity fs WHERE fs.ObjectID = ? AND fs.UserID = ?" },
        { "T", "ANSI",
          IS_EXISTING_CARD,
          "SELECT ObjectID FROM PTCards WHERE ObjectID = ?" },
        { "T", "ANSI",
          IS_EXISTING_FOLDER,
          "SELECT ObjectID FROM PTFolders WHERE ObjectID = ?" },
        { "T", "ANSI",
          VERIFY_EXISTENCE_OF_CARDS,
          "SELECT ObjectID FROM PTCards WHERE ObjectID IN ({0})" },
        { "T", "ANSI",
          VERIFY_EXISTENCE_OF_FOLDERS,
          "SELECT ObjectID FROM PTFolders WHERE ObjectID IN ({0})" },
        { "F", "ANSI",
          INSERT_ACL,
          "INSERT INTO {0}(ObjectID, GroupID, AccessLevel) VALUES(?,?,?)" },
        { "T", "ANSI",
          SELECT_MAX_ACCESS_LEVEL,
          "SELECT MAX(cs.AccessLevel) AccessLevel FROM PTFolderCards fc, PTFolderSecurity fs, PTVGroupMembership gm2,  PTCardSecurity cs, PTVGroupMembership gm1 WHERE cs.ObjectID = ? AND cs.GroupID = gm1.GroupID AND gm1.UserID = ? AND cs.ObjectID = fc.CardID AND fc.FolderID = fs.ObjectID AND fs.GroupID = gm2.GroupID AND gm2.UserID = ?" },
        { "T", "ANSI",
          SELECT_COUNT_SUBFOLDERS,
          "SELECT COUNT(ObjectID) AS N FROM PTFolders WHERE ParentFolderID = ?" },
        { "T", "ANSI",
          SELECT_FOLDER_ID_PATH,
          "SELECT OBJECTID, FOLDERLEVEL, IDATLEVEL1, IDATLEVEL2, IDATLEVEL3, IDATLEVEL4, IDATLEVEL5, IDATLEVEL6, IDATLEVEL7, IDATLEVEL8, IDATLEVEL9, IDATLEVEL10, IDATLEVEL11, IDATLEVEL12, IDATLEVEL13, IDATLEVEL14, IDATLEVEL15, IDATLEVEL16, IDATLEVEL17, IDATLEVEL18, IDATLEVEL19, IDATLEVEL20, IDATLEVEL21, IDATLEVEL22, IDATLEVEL23, IDATLEVEL24, IDATLEVEL25, IDATLEVEL26, IDATLEVEL27, IDATLEVEL28 FROM PTFolderIDPaths WHERE ObjectID = ?" },
        { "F", "ANSI",
          DELETE_FOLDER_ID_PATH,
          "DELETE FROM PTFolderIDPaths WHERE ObjectID = ?" },
        { "F", "ANSI",
          INSERT_FOLDER_ID_PATHS,
          "INSERT INTO PTFolderIDPaths(ObjectID, FolderLevel, {0}) VALUES (?, ?, {1})" },
        { "F", "ANSI",
          DELETE_FOLDER_NAME_PATH,
          "DELETE FROM PTFolderPaths WHERE ObjectID = ?" },
        { "F", "ANSI",
          DELETE_FOLDER_FILTERS,
          "DELETE FROM PTFolderFilters WHERE FolderID = ?" },
        { "F", "ANSI",
          UPDATE_FOLDERS_PARENT_ID,
          "UPDATE PTFolders SET ParentFolderID = ?, Name = ? WHERE ObjectID = ?" },
        { "F", "ANSI",
          DELETE_OBJECT_ROW,
          "DELETE FROM {0} WHERE ObjectID = ?" },
        { "T", "ANSI",
          SELECT_CARD_ROW,
          "SELECT c.OBJECTID, c.NAME, c.DESCRIPTION, c.ISLOCALIZED, m.UUID, c.LANG, c.CONTENTLANGUAGE, c.OWNERID, c.CREATED, c.LASTMODIFIED, c.LASTMODIFIEDBY, c.IMAGEUUID, c.DATASOURCEID, c.CRAWLERID, c.DOCUMENTTYPEID, c.URL1, c.URL2, c.URL3, c.URL4, c.NUMPARENTS FROM PTCards c, PTMigration m WHERE c.ObjectID = ? AND c.ObjectID = m.ObjectID AND m.ClassID = 18" },
        { "F", "ANSI",
          INSERT_CARD_ROW,
          "INSERT INTO PTCards( OBJECTID {0} ) VALUES( ?, {1} )" },
        { "F", "ANSI",
          UPDATE_CARD_ROW,
          "UPDATE PTCards SET Description = {0} {1} WHERE ObjectID = ?" },
        { "T", "ANSI",
          SELECT_CARD_XML,
          "SELECT {0} FROM PTCardProperties WHERE ObjectID = ? ORDER BY PageNumber ASC" },
        { "F", "ANSI",
          INSERT_CARD_XML,
          "INSERT INTO PTCardProperties(ObjectID, PageNumber, {0}) VALUES(?, ?, {1})" },
        { "F", "ANSI",
          UPDATE_CARD_XML,
          "UPDATE PTCardProperties SET {0} WHERE ObjectID=? AND PageNumber=?" },
        { "F", "ANSI",
          DELETE_CARD_PAGE_RANGE_XML,
          "DELETE FROM PTCardProperties WHERE ObjectID = ? AND PageNumber > ?" },
        { "T", "ANSI",
          SELECT_FOLDER_ROW,
          "select {0}, accesslevel from ptfolders f, ptfolderpaths fp, ptvfoldersecurity vfs, ptmigration m where f.objectid = ? and f.objectid = fp.objectid and m.classid = 17 and m.objectid = f.objectid  and f.objectid = vfs.objectid and vfs.userid = ?" },
        { "F", "ANSI",
          INSERT_FOLDER_ROW,
          "INSERT INTO PTFolders( OBJECTID {0} ) VALUES( ?, {1} )" },
        { "F", "ANSI",
          DELETE_FOLDER_ROW,
          "DELETE FROM PTFolders WHERE ObjectID = ?" },
        { "F", "ANSI",
          UPDATE_FOLDER_ROW,
          "UPDATE PTFolders SET {0} WHERE ObjectID = ?" },
        { "T", "ANSI",
          SELECT_CLASSIFICATION_SETTINGS,
          "SELECT ClassfnSettings FROM PTFolders WHERE ObjectID = ? AND DefaultSubfolderID = ?" },
        { "F", "ANSI",
          DELETE_FOLDER_LOCK_ROW,
          "DELETE FROM PTObjectLocks WHERE ClassID = 17 AND ObjectID = ?" },
        { "F", "ANSI",
          INSERT_CARD_REFERENCE,
          "INSERT INTO PTFolderCards( FolderID, CardID, CardState ) VALUES ( ?, ?, ? )" },
        { "F", "ANSI",
          INSERT_CARD_REFERENCE_WITH_RANK,
          "INSERT INTO PTFolderCards( FolderID, CardID, Rank, CardState ) VALUES ( ?, ?, ?, ? )" },
        { "F", "ANSI",
          UPDATE_CARD_REFERENCE_WITH_RANK,
          "UPDATE PTFolderCards SET Rank = ?, CardState = ? WHERE FolderID = ? AND CardID = ?" },
        { "F", "ANSI",
          DELETE_CARD_REFERENCE,
          "DELETE FROM PTFolderCards WHERE FolderID = ? AND CardID IN ({0})" },
        { "T", "ANSI",
          QUERY_CARD_ANCESTORS,
          "SELECT a.OBJECTID, a.FOLDERLEVEL, a.IDATLEVEL1, a.IDATLEVEL2, a.IDATLEVEL3, a.IDATLEVEL4, a.IDATLEVEL5, a.IDATLEVEL6, a.IDATLEVEL7, a.IDATLEVEL8, a.IDATLEVEL9, a.IDATLEVEL10, a.IDATLEVEL11, a.IDATLEVEL12, a.IDATLEVEL13, a.IDATLEVEL14, a.IDATLEVEL15, a.IDATLEVEL16, a.IDATLEVEL17, a.IDATLEVEL18, a.IDATLEVEL19, a.IDATLEVEL20, a.IDATLEVEL21, a.IDATLEVEL22, a.IDATLEVEL23, a.IDATLEVEL24, a.IDATLEVEL25, a.IDATLEVEL26, a.IDATLEVEL27, a.IDATLEVEL28 FROM PTFolderIDPaths a, PTFolderCards b WHERE a.ObjectID=b.FolderID AND b.CardID=? AND b.CardState=2" },
        { "F", "ANSI",
          UPDATE_FOLDER_CARDS,
          "UPDATE PTFolderCards SET FolderID = ?, CardState = ? WHERE FolderID = ? AND CardID = ?" },
        { "T", "ANSI",
          SELECT_CARD_NUM_PARENTS,
          "SELECT NumParents FROM PTCards WHERE ObjectID = ?" },
        { "F", "ANSI",
          UPDATE_CARD_NUM_PARENTS_INCR,
          "UPDATE PTCards SET NumParents = NumParents + 1 WHERE ObjectID = ?" },
        { "F", "ANSI",
          UPDATE_CARD_NUM_PARENTS_DECR,
          "UPDATE PTCards SET NumParents = NumParents - 1 WHERE ObjectID IN ({0})" },
        { "F", "ANSI",
          UPDATE_CARD_IN_FOLDER,
          "UPDATE PTFolderCards SET CardState = ? WHERE FolderID = ? AND CardID = ?" },
        { "T", "ANSI",
          SECURE_SELECT_FOLDERID_WHERE_UNAPPROVED,
          "SELECT DISTINCT(fc.FolderID) FROM PTFolderCards fc, PTFolderSecurity fs, PTVGroupMembership gm, PTUserGroups ug WHERE fc.CardID = ? AND fc.CardState = {0} AND fc.FolderID = fs.ObjectID AND fs.AccessLevel >= {1} AND fs.GroupID = gm.GroupID AND gm.UserID = ? AND fs.GroupID = ug.ObjectID" },
        { "T", "ANSI",
          SELECT_COUNT_CHILDREN,
          "SELECT COUNT(ObjectID) AS N FROM PTFolders WHERE ObjectID IN (SELECT ParentFolderID FROM PTFolders WHERE ParentFolderID = ?) OR ObjectID IN (SELECT FolderID FROM PTFolderCards WHERE FolderID = ?)" },
        { "T", "ANSI",
          SELECT_COUNT_EDIT_CARD_REFERENCES,
          "SELECT COUNT(DISTINCT FolderID) N  FROM PTFolderCards  WHERE CardID = ? UNION ALL SELECT COUNT(DISTINCT fs.ObjectID) N FROM PTFolderCards fc, PTFolderSecurity fs, PTVGroupMembership gm, PTUserGroups ug, PTCardSecurity cs, PTVGroupMembership gm2, PTUserGroups ug2 WHERE fc.CardID = ? AND fc.FolderID = fs.ObjectID AND fs.AccessLevel >= 7 AND fs.GroupID = gm.GroupID AND gm.UserID = ? AND (fs.GroupID = ug.ObjectID or fs.GroupID = -1 * ?) AND fc.cardID = cs.ObjectID AND cs.AccessLevel >= 15 AND cs.GroupID = gm2.GroupID AND gm2.UserID = ? AND (cs.GroupID = ug2.ObjectID or cs.GroupID = -1 * ?)" },
        { "T", "ANSI",
          SELECT_COUNT_UNAPPROVED_GLOBAL,
          "SELECT COUNT(DISTINCT(fc.CardID)) AS N FROM PTFolderCards fc, PTCardSecurity cs, PTVGroupMembership gm1, PTFolderSecurity fs, PTVGroupMembership gm2{0} WHERE fc.CardState = {1} AND fc.CardID = cs.ObjectID AND cs.GroupID = gm1.GroupID AND gm1.UserID = ? AND fc.FolderID = fs.ObjectID{2} AND fs.GroupID = gm2.GroupID AND gm2.UserID = ?" },
        { "T", "ANSI",
          SELECT_COUNT_UNAPPROVED_BRANCH,
          "SELECT COUNT(DISTINCT(fc.CardID)) AS N FROM PTFolderIDPaths fip, PTFolderCards fc, PTFolderSecurity fs, PTVGroupMembership gm1{0}, PTCardSecurity cs, PTVGroupMembership gm2 WHERE fip.IDAtLevel{1} = ? AND fip.ObjectID = fs.ObjectID{2} AND fs.GroupID = gm1.GroupID AND gm1.UserID = ? AND fip.ObjectID = fc.FolderID AND fc.CardState = {3} AND fc.CardID = cs.ObjectID AND cs.GroupID = gm2.GroupID AND fs.GroupID = gm1.GroupID AND gm2.UserID = ?" },
        { "T", "ANSI",
          SELECT_UNAPPROVED_BRANCH,
          "SELECT DISTINCT {0} FROM PTFolderIDPaths fip, PTFolderCards fc, PTFolderSecurity fs, PTVGroupMembership gm1{1}, PTCardSecurity cs, PTVGroupMembership gm2, PTCards c, PTMigration m WHERE fip.IDAtLevel{2} = ? AND fip.ObjectID = fs.ObjectID{3} AND fs.GroupID = gm1.GroupID AND gm1.UserID = ? AND fip.ObjectID = fc.FolderID AND fc.CardState = {4} AND fc.CardID = cs.ObjectID AND cs.GroupID = gm2.GroupID AND m.ClassID = 18 AND m.ObjectID = c.ObjectID AND gm2.UserID = ? AND fc.CardID = c.ObjectID {5} {6}" },
        { "T", "ANSI",
          SELECT_UNAPPROVED_CARDS_COUNT,
          "SELECT COUNT(DISTINCT(c.ObjectID)) AS N FROM PTCards c, PTFolderCards fc, PTCardSecurity cs, PTVGroupMembership gm1, PTFolderSecurity fs, PTVGroupMembership gm2{0} WHERE c.{1} = ? AND c.ObjectID = fc.CardID AND fc.CardState = {2} AND c.ObjectID = cs.ObjectID AND cs.GroupID = gm1.GroupID AND gm1.UserID = ? AND fc.FolderID = fs.ObjectID{3} AND fs.GroupID = gm2.GroupID AND gm2.UserID = ?" },
        { "T", "ANSI",
          SELECT_UNAPPROVED_CARDS,
          "SELECT {0} FROM PTCards c, PTFolderCards fc, PTCardSecurity cs, PTVGroupMembership gm1, PTMigration m, PTFolderSecurity fs, PTVGroupMembership gm2{1} WHERE c.{2} = ? AND c.ObjectID = fc.CardID AND fc.CardState = {3} AND c.ObjectID = cs.ObjectID AND cs.GroupID = gm1.GroupID AND gm1.UserID = ? AND fc.FolderID = fs.ObjectID{4} AND fs.GroupID = gm2.GroupID AND m.ClassID = 18 AND m.ObjectID = c.ObjectID AND gm2.UserID = ? {5} {6}" },
        { "F", "ANSI",
          UPDATE_MODIFIED_DATE,
          "UPDATE {0} SET LastModified = ? WHERE ObjectID = ?" },
        { "T", "ANSI",
          SELECT_FOLDER_LEVEL,
          "SELECT FolderLevel FROM PTFolderIDPaths WHERE ObjectID = ?" },
        { "T", "ANSI",
          SELECT_CHECK_DESCENDANT_FOLDER,
          "SELECT ObjectID FROM PTFolderIDPaths WHERE {0} = ? AND ObjectID = ?" },
        { "T", "ANSI",
          SELECT_FOLDERID_FROM_PATH_PREFIX,
          "SELECT ObjectID From PTFolderPaths WHERE FolderLevel = ? AND NameAtLevel1 = ?" },
        { "F", "ANSI",
          INSERT_FOLDER_PATHS,
          "INSERT INTO PTFolderPaths (ObjectID, FolderLevel {0}) VALUES(?, {1} {2})" },
        { "T", "ANSI",
          SELECT_FOLDER_PATHS,
          "SELECT DISTINCT(fp.ObjectID), fp.FolderLevel, {0} FROM PTFolderPaths fp, PTFolderSecurity fs, PTVGroupMembership gm WHERE fp.ObjectID IN ( {1} ) AND fp.ObjectID = fs.ObjectID AND fs.GroupID = gm.GroupID AND gm.UserID = ?" },
        { "T", "ANSI",
          SELECT_FOLDERIDS_WR_PERMS,
          "SELECT fs.ObjectID ObjectID, MAX(fs.AccessLevel) AccessLevel FROM PTFolderSecurity fs, PTVGroupMembership gm WHERE fs.ObjectID IN ({0}) AND fs.AccessLevel >= {1} AND fs.GroupID = gm.GroupID AND gm.UserID = ? GROUP BY fs.ObjectID" },
        { "T", "ANSI",
          SELECT_CARD_PARENT_FOLDER_PATHS,
          "SELECT fc.CardID, fc.CardState, fp.OBJECTID, fp.FOLDERLEVEL, fp.NAMEATLEVEL1, fp.NAMEATLEVEL2, fp.NAMEATLEVEL3, fp.NAMEATLEVEL4, fp.NAMEATLEVEL5, fp.NAMEATLEVEL6, fp.NAMEATLEVEL7, fp.NAMEATLEVEL8, fp.NAMEATLEVEL9, fp.NAMEATLEVEL10, fp.NAMEATLEVEL11, fp.NAMEATLEVEL12, fp.NAMEATLEVEL13, fp.NAMEATLEVEL14, fp.NAMEATLEVEL15, fp.NAMEATLEVEL16, fp.NAMEATLEVEL17, fp.NAMEATLEVEL18, fp.NAMEATLEVEL19, fp.NAMEATLEVEL20, fp.NAMEATLEVEL21, fp.NAMEATLEVEL22, fp.NAMEATLEVEL23, fp.NAMEATLEVEL24, fp.NAMEATLEVEL25, fp.NAMEATLEVEL26, fp.NAMEATLEVEL27, fp.NAMEATLEVEL28 FROM PTCardSecurity cs, PTVGroupMembership gm1 , PTFolderCards fc, PTFolderSecurity fs, PTVGroupMembership gm2{0} , PTFolderPaths fp WHERE fc.CardID IN ({1}){2} AND cs.ObjectID = fc.CardID  AND cs.GroupID = gm1.GroupID AND gm1.UserID = ? AND fc.FolderID = fs.ObjectID{3} AND fs.GroupID = gm2.GroupID AND gm2.UserID = ? AND fc.FolderID = fp.ObjectID ORDER BY fc.CardID, fc.FolderID" },
        { "F", "ANSI",
          UPDATE_FOLDER_PATHS,
          "UPDATE PTFolderPaths SET {0} WHERE {1}" },
        { "F", "ANSI",
          UPDATE_FOLDERID_PATHS,
          "UPDATE PTFolderIDPaths SET {0} WHERE {1}" },
        { "F", "ANSI",
          UPDATE_FOLDER_STATUS_BY_BRANCH,
          "UPDATE PTFolderStatus SET Status = {0} WHERE ObjectID IN (SELECT ObjectID FROM PTFolderIDPaths WHERE IDAtLevel{1} = ?)" },
        { "F", "ANSI",
          UPDATE_FOLDER_STATUSES_FROM_IDPATH,
          "UPDATE PTFolderStatus SET Status = {0} WHERE ObjectID IN (SELECT ObjectID FROM PTFolderIDPaths WHERE {1})" },
        { "F", "ANSI",
          UPDATE_CARD_STATUSES_FROM_IDPATH,
          "UPDATE PTCardStatus SET Status = {0} WHERE ObjectID IN (SELECT DISTINCT fc.CardID FROM PTFolderCards fc WHERE fc.FolderID IN (SELECT fip.ObjectID FROM PTFolderIDPaths fip WHERE {1}))" },
        { "F", "ANSI",
          UPDATE_CARD_STATUS_BY_BRANCH,
          "UPDATE PTCardStatus SET Status = {0} WHERE ObjectID IN (SELECT DISTINCT fc.CardID FROM PTFolderCards fc WHERE fc.FolderID IN (SELECT fip.ObjectID FROM PTFolderIDPaths fip WHERE fip.IDAtLevel{1} = ?) )" },
        { "F", "ANSI",
          UPDATE_FOLDER_STATUS,
          "UPDATE PTFolderStatus SET Status = {0} WHERE ObjectID=?" },
        { "F", "ANSI",
          UPDATE_CARD_STATUS_BY_FOLDER,
          "UPDATE PTCardStatus SET Status = {0} WHERE ObjectID IN (SELECT fc.CardID FROM PTFolderCards fc WHERE fc.FolderID = ?)" },
        { "F", "ANSI",
          DELETE_FOLDER_ACL_ENTRIES,
          "DELETE FROM PTFOLDERSECURITY WHERE GROUPID=?" },
        { "F", "ANSI",
          DELETE_CARD_ACL_ENTRIES,
          "DELETE FROM PTCARDSECURITY WHERE GROUPID=?" },
        { "T", "ANSI",
          IS_VALID_FOLDER,
          "SELECT ObjectID FROM PTFolders WHERE ObjectID = ?" },
        { "T", "ANSI",
          QUERY_ORDERBY_CARD_PROPERTIES,
          "SELECT OBJECTID, NAME, ISLOCALIZED FROM PTPROPERTIES WHERE CARDPROP=1 AND SEARCHABLE=1 AND (VALUETYPE IN (3,7) OR OBJECTID=1)" },
        { "F", "ANSI",
          UPDATE_INDEXING_STATUS,
          "UPDATE {0} SET Status = ? WHERE ObjectID = ?" },
        { "F", "ANSI",
          UPDATE_INDEXING_STATUS_EX,
          "UPDATE {0} SET Status = ?, IndexLastUpdated = ? WHERE ObjectID = ?" },
        { "F", "ANSI",
          INSERT_INDEXING_ROW,
          "INSERT INTO {0}(ObjectID, Status, IndexLastUpdated) VALUES(?,?,?)" },
        { "T", "ANSI",
          QUERY_BROWSE_ACL,
          "SELECT DISTINCT(a.GroupID) FROM PTFolderSecurity a, PTFolderCards b WHERE a.ObjectID=b.FolderID AND b.CardID=? AND b.CardState=2" },
        { "T", "ANSI",
          IS_CATALOG_OBJECT_ACCESSIBLE,
          "SELECT os.ObjectID FROM {0} os WHERE os.ObjectID = ? AND os.GroupID in ({1}) AND os.AccessLevel >= ?" },
        { "T", "ANSI",
          IS_CATALOG_OBJECT_ACCESSIBLE_FLAT_GROUPS,
          "SELECT os.ObjectID FROM {0} os, PTVGROUPMEMBERSHIP b WHERE os.ObjectID = ?  AND b.UserID = ?  AND os.GroupID = b.GroupID AND os.AccessLevel >= ?" },
        { "T", "ANSI",
          QUERY_LOCKED_CARDS,
          "SELECT ObjectID FROM PTObjectLocks WHERE ClassID = {0} AND ObjectID IN ({1})" },
        { "F", "ANSI",
          DELETE_MULTIPLE_CARDS_REFS,
          "DELETE FROM PTFolderCards WHERE CardID IN ({0})" },
        { "F", "ANSI",
          DELETE_MULTIPLE_CARDS,
          "DELETE FROM PTCards WHERE ObjectID IN ({0})" },
        { "F", "ANSI",
          DELETE_MULTIPLE_CARDS_PROPS,
          "DELETE FROM PTCardProperties WHERE ObjectID IN ({0})" },
        { "F", "ANSI",
          DELETE_MULTIPLE_CARDS_INTERNALS,
          "UPDATE PTInternalCardInfo SET RefreshDate = null, ExpirationDate = null, RefreshRateUnits = null, RefreshRateNum = -1, MissingDeleteUnits = null, MissingDeleteNum = null WHERE CardID IN ({0})" },
        { "F", "ANSI",
          DELETE_MULTIPLE_CARDS_ACLS,
          "DELETE FROM PTCardSecurity WHERE ObjectID IN ({0})" },
        { "F", "ANSI",
          DELETE_MULTIPLE_CARDS_STATISTICS,
          "DELETE FROM PTCardStatistics WHERE CardID IN ({0})" },
        { "F", "ANSI",
          DELETE_OBJECTUUID_BULK,
          "DELETE FROM PTMIGRATION WHERE CLASSID=? AND OBJECTID IN ({0})" },
        { "T", "ANSI",
          SELECT_DUPLICATE_FOLDER_NAME,
          "SELECT ObjectID FROM PTFolders WHERE ObjectID = ? AND Name IN (SELECT Name from PTFolders WHERE ParentFolderID = ?)" },
        { "F", "ANSI",
          SET_CARD_RANK,
          "UPDATE PTFolderCards SET Rank = ? WHERE CardID = ? AND FolderID = ?" },
        { "T", "ANSI",
          QUERY_PARENT_FOLDERIDS,
          "SELECT DISTINCT {0} FROM PTFolderIDPaths fip, PTFolderSecurity fs, PTVGroupMembership gm WHERE fip.ObjectID=? AND fip.ObjectID=fs.ObjectID AND fs.GroupID=gm.GroupID AND gm.UserID=?" },
        { "T", "ANSI",
          QUERY_FOLDERS_BY_FILTER,
          "SELECT distinct f.ObjectID, f.Name, f.Description, f.IsLocalized, {0} FROM PTFolders f, PTFolderPaths fp, PTFolderFilters ff, PTFolderSecurity fs, PTVGroupMembership gm WHERE f.ObjectID=ff.FolderID AND f.ObjectID= fp.ObjectID AND ff.FilterID=? AND f.ObjectID = fs.ObjectID AND fs.GroupID = gm.GroupID AND gm.UserID = ? ORDER BY f.Name ASC" },
        { "T", "ANSI",
          QUERY_CARDS,
          "SELECT {0} FROM PTCards c, PTFolderCards fc, PTCardSecurity cs, PTVGroupMembership gm1, PTFolderSecurity fs, PTVGroupMembership gm2{1} WHERE c.{2} = ? AND c.ObjectID = fc.CardID {3} AND c.ObjectID = cs.ObjectID AND cs.GroupID = gm1.GroupID AND gm1.UserID = ? AND fc.FolderID = fs.ObjectID {4} AND fs.GroupID = gm2.GroupID AND gm2.UserID = ? {5} {6}" },
        { "T", "ANSI",
          GET_CARD_SUBMIT_DATASOURCES,
          "SELECT DISTINCT DS.OBJECTID FROM PTDATASOURCES DS, PTOBJECTSECURITY OS WHERE (EXISTS (SELECT * FROM PTWEBSERVICES WS WHERE DS.WEBSERVICEID = WS.OBJECTID AND WS.CARDSUBMITTYPE IN ({0}) ) {1}) AND OS.CLASSID = 35 AND OS.OBJECTID = DS.OBJECTID AND OS.GROUPID IN ({2}) AND ACCESSLEVEL >= ?" },
        { "T", "ANSI",
          GET_CARD_RANK,
          "SELECT Rank FROM PTFolderCards WHERE CardID = ? AND FolderID = ?" },
        { "F", "ANSI",
          CLEAR_RANK_FROM_ALL_CARDS_IN_FOLDER,
          "UPDATE PTFolderCards SET Rank = NULL WHERE FolderID = ?" },
        { "F", "ANSI",
          DISCARD_CARD_WHERE_UNAPPROVED_DELETE,
          "DELETE FROM PTFolderCards WHERE FolderID in ({0}) AND CardID = ?" },
        { "F", "ANSI",
          DISCARD_CARD_WHERE_UNAPPROVED_UPDATE,
          "UPDATE PTCards SET NumParents = NumParents - ? WHERE ObjectID = ?" },
        { "F", "ANSI",
          UPDATE_MULTIPLE_CARD_INDEXING_STATUSES,
          "UPDATE PTCardStatus SET Status=? WHERE ObjectID IN ({0})" },
        { "F", "ANSI",
          DELETE_SEARCHABLE_STATUS_ROW,
          "DELETE FROM PTFolderStatus WHERE OBJECTID = ?" },
        { "T", "ANSI",
          CARD_STATUS_PTCARDS,
          "SELECT COUNT(OBJECTID) AS TALLY FROM PTCARDS" },
        { "T", "ANSI",
          CARD_STATUS_ZERO,
          "SELECT COUNT(OBJECTID) AS TALLY FROM PTCARDSTATUS WHERE STATUS = 0" },
        { "T", "ANSI",
          CARD_STATUS_ONE,
          "SELECT COUNT(OBJECTID) AS TALLY FROM PTCARDSTATUS WHERE STATUS = 1" },
        { "T", "ANSI",
          CARD_STATUS_THREE,
          "SELECT COUNT(OBJECTID) AS TALLY FROM PTCARDSTATUS WHERE STATUS = 3" },
        { "T", "ANSI",
          CARD_STATUS_FOUR,
          "SELECT COUNT(OBJECTID) AS TALLY FROM PTCARDSTATUS WHERE STATUS = 4" },
        { "T", "ANSI",
          CARD_STATUS_FOLDERCARDS,
          "SELECT COUNT(CARDID) AS TALLY FROM PTFOLDERCARDS" },
        { "T", "ANSI",
          CARD_STATUS_FOLDERCARDS_TWO,
          "SELECT COUNT(CARDID) AS TALLY FROM PTFOLDERCARDS WHERE CARDSTATE = 2" },
        { "F", "ANSI",
          STORE_FOLDER_UPDATE_FOLDER_PATHS,
          "UPDATE PTFolderPaths SET NameAtLevel{0} = ? WHERE ObjectID IN (SELECT ObjectID from PTFolderIDPaths where IDAtLevel{1} = ?)" },
        { "F", "ANSI",
          UPDATE_FOLDER_CLASSIFICATION_SETTINGS,
          "UPDATE PTFolders SET ClassfnSettings = ?, DefaultSubfolderID = 0 WHERE ObjectID = ?" },
        { "T", "MSSQL",
          GET_ADMIN_FOLDER_NAME_LIKE,
          "SELECT Name FROM PTAdminFolders WHERE FolderID <> ? and NAME LIKE ?  {ESCAPE N'~'} AND ParentFolderID = ?" },
        { "T", "ORCL",
          GET_ADMIN_FOLDER_NAME_LIKE,
          "SELECT Name FROM PTAdminFolders WHERE FolderID <> ? and LOWER(NAME) LIKE ?  {ESCAPE N'~'} AND ParentFolderID = ?" },
        { "T", "MSSQL",
          GET_CARD_NAME_LIKE,
          "SELECT Name FROM PTCards WHERE ObjectID <> ? AND NAME LIKE ?  {ESCAPE N'~'}" },
        { "T", "ORCL",
          GET_CARD_NAME_LIKE,
          "SELECT Name FROM PTCards WHERE ObjectID <> ? AND LOWER(NAME) LIKE ?  {ESCAPE N'~'}" },
        { "T", "MSSQL",
          GET_FOLDER_NAME_LIKE,
          "SELECT Name FROM PTFolders WHERE ObjectID <> ? AND NAME LIKE ?  {ESCAPE N'~'} AND ParentFolderID = ?" },
        { "T", "ORCL",
          GET_FOLDER_NAME_LIKE,
          "SELECT Name FROM PTFolders WHERE ObjectID <> ? AND LOWER(NAME) LIKE ?  {ESCAPE N'~'} AND ParentFolderID = ?" },
        { "T", "DB2",
          GET_FOLDER_NAME_LIKE,
          "SELECT Name FROM PTFolders WHERE ObjectID <> ? AND LOWER(NAME) LIKE ? ESCAPE '~' AND ParentFolderID = ?" },
        { "T", "ANSI",
          QUERY_LEAST_POPULAR_COMMUNITY_CONTENT,
          "SELECT COUNT(PG.GADGETID) AS POP, PG.GADGETID, G.NAME, G.ISLOCALIZED FROM PTPAGEGADGETS PG, PTGADGETS G, PTPAGES P, PTADMINFOLDERS F WHERE G.OBJECTID=PG.GADGETID AND PG.PAGEID=P.OBJECTID AND P.FOLDERID=F.FOLDERID AND F.FOLDERTYPE=1 GROUP BY PG.GADGETID, G.NAME, G.ISLOCALIZED ORDER BY POP ASC, PG.GADGETID ASC" },
        { "T", "ANSI",
          QUERY_CARD_POPULARITY_STATISTICS,
          "SELECT {0}, cst.Popularity, cst.HitCount AccessCount, cst.LastHit LastAccess FROM PTCards c, PTCardSecurity cs, PTVGroupMembership gm, PTCardStatistics cst WHERE c.ObjectID = ? AND c.ObjectID = cs.ObjectID AND cs.GroupID = gm.GroupID AND gm.UserID = ? AND c.ObjectID = cst.CardID" },
        { "T", "ANSI",
          QUERY_POPULAR_CARDS_BY_FOLDER,
          "SELECT {0} FROM PTFolderCards fc, PTFolderSecurity fs, PTVGroupMembership gm1, PTCards c, PTCardSecurity cs, PTVGroupMembership gm2, PTCardStatistics cst WHERE fc.FolderID = ?  AND fc.FolderID = fs.ObjectID AND fs.GroupID = gm1.GroupID AND gm1.UserID = ? AND fc.CardID = cs.ObjectID AND cs.GroupID = gm2.GroupID AND gm2.UserID = ? AND fc.CardID = c.ObjectID AND fc.CardID = cst.CardID{1} ORDER By cst.Popularity desc" },
        { "T", "ANSI",
          QUERY_POPULAR_CARDS_BY_BRANCH,
          "SELECT {0} FROM PTFolderIDPaths fip, PTFolderCards fc, PTFolderSecurity fs, PTVGroupMembership gm1, PTCards c, PTCardSecurity cs, PTVGroupMembership gm2, PTCardStatistics cst WHERE fip.IDAtLevel{1} = ? AND fip.ObjectID = fc.FolderID AND fc.FolderID = fs.ObjectID AND fs.GroupID = gm1.GroupID AND gm1.UserID = ? AND fc.CardID = cs.ObjectID AND cs.GroupID = gm2.GroupID AND gm2.UserID = ? AND fc.CardID = c.ObjectID AND fc.CardID = cst.CardID{2} ORDER By cst.Popularity desc" },
        { "T", "ANSI",
          QUERY_UNPOPULAR_CARDS_BY_FOLDER,
          "SELECT {0} FROM PTFolderCards fc, PTFolderSecurity fs, PTVGroupMembership gm1, PTCards c, PTCardSecurity cs, PTVGroupMembership gm2, PTCardStatistics cst WHERE fc.FolderID = ? AND fc.FolderID = fs.ObjectID AND fs.GroupID = gm1.GroupID AND gm1.UserID = ? AND fc.CardID = cs.ObjectID AND cs.GroupID = gm2.GroupID AND gm2.UserID = ? AND fc.CardID = c.ObjectID AND fc.CardID = cst.CardID AND (cst.LastHit < ? OR cst.Popularity < ?){1} ORDER By cst.Popularity asc" },
        { "T", "ANSI",
          QUERY_UNPOPULAR_CARDS_BY_BRANCH,
          "SELECT {0} FROM PTFolderIDPaths fip, PTFolderCards fc, PTFolderSecurity fs, PTVGroupMembership gm1, PTCards c, PTCardSecurity cs, PTVGroupMembership gm2, PTCardStatistics cst WHERE fip.IDAtLevel{1} = ? AND fip.ObjectID = fc.FolderID AND fc.FolderID = fs.ObjectID AND fs.GroupID = gm1.GroupID AND gm1.UserID = ? AND fc.CardID = cs.ObjectID AND cs.GroupID = gm2.GroupID AND gm2.UserID = ? AND fc.CardID = c.ObjectID AND fc.CardID = cst.CardID AND (cst.LastHit < ? OR cst.Popularity < ?){2} ORDER By cst.Popularity asc" },
        { "T", "ANSI",
          QUERY_MOST_POPULAR_CONTENT,
          "SELECT COUNT(PG.GADGETID) AS POP, PG.GADGETID, G.NAME, G.ISLOCALIZED FROM PTPAGEGADGETS PG, PTGADGETS G, PTPAGES P WHERE G.OBJECTID=PG.GADGETID AND PG.PAGEID=P.OBJECTID AND P.FOLDERID<0 GROUP BY PG.GADGETID, G.NAME, G.ISLOCALIZED  ORDER BY POP DESC, PG.GADGETID DESC" },
        { "T", "ANSI",
          QUERY_LEAST_POPULAR_CONTENT,
          "SELECT COUNT(PG.GADGETID) AS POP, PG.GADGETID, G.NAME, G.ISLOCALIZED FROM PTPAGEGADGETS PG, PTGADGETS G, PTPAGES P WHERE G.OBJECTID=PG.GADGETID AND PG.PAGEID=P.OBJECTID AND P.FOLDERID<0 GROUP BY PG.GADGETID, G.NAME, G.ISLOCALIZED ORDER BY POP ASC, PG.GADGETID ASC" },
        { "T", "ANSI",
          QUERY_MOST_POPULAR_COMMUNITY_CONTENT,
          "SELECT COUNT(PG.GADGETID) AS POP, PG.GADGETID, G.NAME, G.ISLOCALIZED FROM PTPAGEGADGETS PG, PTGADGETS G, PTPAGES P, PTADMINFOLDERS F WHERE G.OBJECTID=PG.GADGETID AND PG.PAGEID=P.OBJECTID AND P.FOLDERID=F.FOLDERID AND F.FOLDERTYPE=1 GROUP BY PG.GADGETID, G.NAME, G.ISLOCALIZED ORDER BY POP DESC, PG.GADGETID DESC" },
        { "F", "ANSI",
          START_TRACKING,
          "INSERT INTO PTCardStatistics(CardID, Popularity, HitCount, LastHit) VALUES(?, 0, 0, ?)" },
        { "F", "ANSI",
          STOP_TRACKING,
          "DELETE FROM PTCardStatistics WHERE CardID = ?" },
        { "F", "ANSI",
          UPDATE_CARD_STATS,
          "UPDATE PTCardStatistics SET HitCount = HitCount + ?, Popularity = Popularity + ?, LastHit = ? WHERE CardID = ?" },
        { "F", "ANSI",
          AGE_CARD,
          "UPDATE PTCardStatistics SET Popularity = Popularity * ?" },
        { "T", "ANSI",
          QUERY_CARDS_COUNT_INCLUDE_UNAPPROVED,
          "SELECT COUNT( DISTINCT( fc.CardID ) ) N FROM PTFolderCards fc, PTCardSecurity cs, PTVGroupMembership gm WHERE fc.FolderID = ? AND fc.CardID = cs.ObjectID AND cs.GroupID = gm.GroupID AND gm.UserID = ?" },
        { "T", "ANSI",
          QUERY_CARDS_COUNT_ONLY_APPROVED,
          "SELECT COUNT( DISTINCT( fc.CardID ) ) N FROM PTFolderCards fc, PTCardSecurity cs, PTVGroupMembership gm WHERE fc.FolderID = ? AND fc.CardID = cs.ObjectID AND fc.CardState = 2 AND cs.GroupID = gm.GroupID AND gm.UserID = ?" },
        { "T", "ANSI",
          SELECT_CLASSIFICATION_FILTERS,
          "SELECT FilterID FROM PTFolderFilters WHERE FolderID = ?" },
        { "F", "ANSI",
          ADD_CLASSIFICATION_FILTER,
          "INSERT INTO PTFolderFilters(FolderID, FilterID) VALUES(?,?)" },
        { "F", "ANSI",
          DELETE_CLASSIFICATION_FILTER,
          "DELETE FROM PTFolderFilters WHERE FolderID = ? AND FilterID = ?" },
        { "T", "ANSI",
          QUERY_SUBFOLDERS_COUNT,
          "SELECT COUNT( DISTINCT( f.ObjectID ) ) AS N FROM PTFolders f, PTFolderSecurity fs, PTVGroupMembership gm WHERE f.ParentFolderID = ? AND f.ObjectID = fs.ObjectID AND fs.GroupID = gm.GroupID AND gm.UserID = ?" },
        { "T", "ANSI",
          QUERY_SUBFOLDERS,
          "SELECT DISTINCT f.ObjectID, f.Name, f.IsLocalized {0} FROM {1}, PTFolderPaths fp, PTFolderSecurity fs, PTVGroupMembership gm, PTMigration m WHERE f.ParentFolderID = ? AND f.ObjectID = fp.ObjectID AND fp.ObjectID = fs.ObjectID AND fs.GroupID = gm.GroupID AND m.ClassID = 17 AND m.ObjectID = f.ObjectID AND gm.UserID = ? {2} {3} " },
        { "T", "ANSI",
          QUERY_CATALOG_SUBFOLDERS_INCL_DEPTH,
          "SELECT DISTINCT f.ObjectID, f.Name, f.IsLocalized, fp.NameAtLevel{0}, fip.FolderLevel {1} FROM {2}, PTFolderIDPaths fip, PTFolderPaths fp, PTFolderSecurity fs, PTVGroupMembership gm, PTMigration m WHERE fip.IDAtLevel{3} = ? AND ({4}) AND fip.ObjectID = fs.ObjectID AND fs.GroupID = gm.GroupID AND gm.UserID = ? AND fip.ObjectID = f.ObjectID AND fip.ObjectID = fp.ObjectID AND m.ClassID = 17 AND m.ObjectID = f.ObjectID {5} ORDER BY fp.NameAtLevel{6} ASC, fip.FolderLevel ASC, f.Name ASC" },
        { "T", "ANSI",
          QUERY_CARDS_IN_FOLDER,
          "SELECT {0} FROM PTCards c, PTFolderCards fc, PTCardSecurity cs, PTVGroupMembership gm, PTMigration m WHERE fc.FolderID = ? AND fc.CardID = c.ObjectID{1} AND fc.CardID = cs.ObjectID AND cs.GroupID = gm.GroupID AND m.ClassID = 18 AND m.ObjectID = c.ObjectID AND gm.UserID = ? {2} {3}" },
        { "T", "ANSI",
          QUERY_PATH,
          "SELECT FIP.FOLDERLEVEL, FIP.IDATLEVEL1, FIP.IDATLEVEL2, FIP.IDATLEVEL3, FIP.IDATLEVEL4, FIP.IDATLEVEL5, FIP.IDATLEVEL6, FIP.IDATLEVEL7, FIP.IDATLEVEL8, FIP.IDATLEVEL9, FIP.IDATLEVEL10, FIP.IDATLEVEL11, FIP.IDATLEVEL12, FIP.IDATLEVEL13, FIP.IDATLEVEL14, FIP.IDATLEVEL15, FIP.IDATLEVEL16, FIP.IDATLEVEL17, FIP.IDATLEVEL18, FIP.IDATLEVEL19, FIP.IDATLEVEL20, FIP.IDATLEVEL21, FIP.IDATLEVEL22, FIP.IDATLEVEL23, FIP.IDATLEVEL24, FIP.IDATLEVEL25, FIP.IDATLEVEL26, FIP.IDATLEVEL27, FIP.IDATLEVEL28, FP.NAMEATLEVEL1, FP.NAMEATLEVEL2, FP.NAMEATLEVEL3, FP.NAMEATLEVEL4, FP.NAMEATLEVEL5, FP.NAMEATLEVEL6, FP.NAMEATLEVEL7, FP.NAMEATLEVEL8, FP.NAMEATLEVEL9, FP.NAMEATLEVEL10, FP.NAMEATLEVEL11, FP.NAMEATLEVEL12, FP.NAMEATLEVEL13, FP.NAMEATLEVEL14, FP.NAMEATLEVEL15, FP.NAMEATLEVEL16, FP.NAMEATLEVEL17, FP.NAMEATLEVEL18, FP.NAMEATLEVEL19, FP.NAMEATLEVEL20, FP.NAMEATLEVEL21, FP.NAMEATLEVEL22, FP.NAMEATLEVEL23, FP.NAMEATLEVEL24, FP.NAMEATLEVEL25, FP.NAMEATLEVEL26, FP.NAMEATLEVEL27, FP.NAMEATLEVEL28 FROM PTFOLDERIDPATHS FIP, PTFOLDERPATHS FP WHERE FIP.OBJECTID = FP.OBJECTID AND FIP.OBJECTID = ?" },
        { "T", "ANSI",
          VERIFY_FILTER,
          "SELECT ObjectID FROM PTFilters WHERE ObjectID = ?" },
        { "F", "ANSI",
          UPDATE_EXIST_RR,
          "UPDATE PTFolders SET ExistRR = 1 WHERE ObjectID = ?" },
        {
          "T",
          "ANSI",
          SELECT_RELATED_USERS,
          "SELECT DISTINCT OT.OBJECTID, OT.NAME, OT.DESCRIPTION, OT.ISLOCALIZED FROM PTUSERS OT, PTADMINFOLDERSECURITY OST, PTPROPERTYDATA_REF PTPD WHERE OT.FOLDERID = OST.FOLDERID AND OST.ACCESSLEVEL >= 1 AND OST.GROUPID IN ( {0} ) AND OT.OBJECTID = PTPD.VALUE AND PTPD.CLASSID=17 AND PTPD.PROPERTYID=? AND PTPD.OBJECTID=? ORDER BY OT.NAME" },
        { "T",
          "ANSI",
          SELECT_RELATED_RESOURCES,
          "SELECT DISTINCT OT.OBJECTID, OT.NAME, OT.DESCRIPTION, OT.ISLOCALIZED FROM {0} OT, {1} OST, PTPROPERTYDATA_REF PTPD WHERE OT.OBJECTID = OST.OBJECTID AND OT.OBJECTID = PTPD.VALUE AND OST.ACCESSLEVEL >= 1 AND OST.GROUPID IN ( {2} ) AND PTPD.CLASSID=17 AND PTPD.PROPERTYID=? AND PTPD.OBJECTID=? ORDER BY OT.NAME" },
        { "F", "ANSI",
          UPDATE_FOLDER_JOB_STATUS,
          "UPDATE PTFOLDERSTATUS SET STATUS = ? WHERE OBJECTID = ?" },
        { "T", "ANSI",
          SELECT_RR_COUNT,
          "SELECT COUNT(*) AS TALLY FROM PTPROPERTYDATA_REF WHERE CLASSID=17 AND PROPERTYID IN {0} AND OBJECTID = ?" },
        { "T",
          "ANSI",
          QUERY_ALL_CHILD_FOLDERS,
          "SELECT DISTINCT F.OBJECTID, F.PARENTFOLDERID, F.CLASSFNSETTINGS, F.DEFAULTSUBFOLDERID, FF.FILTERID FROM {OJ PTFOLDERS F LEFT OUTER JOIN PTFOLDERFILTERS FF ON F.OBJECTID = FF.FOLDERID}, PTFOLDERSECURITY FS, PTFOLDERIDPATHS FI, PTVGROUPMEMBERSHIP GM WHERE F.OBJECTID = FI.OBJECTID\tAND FI.OBJECTID = FS.OBJECTID AND FI.IDATLEVEL{0} = ? AND FS.GROUPID = GM.GROUPID AND GM.USERID = ? ORDER BY F.PARENTFOLDERID ASC" },
        { "T",
          "ANSI",
          BULK_FILTER_SELECT,
          "SELECT OBJECTID, PROPERTIES1,PROPERTIES2 FROM PTOBJECTPROPERTIES WHERE OBJECTID IN ({0}) AND CLASSID= ? ORDER BY OBJECTID, PAGENUMBER ASC" },
        { "T",
          "ANSI",
          QUERY_CARD_ROWS,
          "SELECT c.OBJECTID, c.NAME, c.DESCRIPTION, c.ISLOCALIZED, c.LANG, m.UUID, c.CONTENTLANGUAGE, c.OWNERID, c.CREATED, c.LASTMODIFIED, c.LASTMODIFIEDBY, c.IMAGEUUID, c.DATASOURCEID, c.CRAWLERID, c.DOCUMENTTYPEID, c.URL1, c.URL2, c.URL3, c.URL4, c.NUMPARENTS FROM PTCards c, PTMigration m WHERE c.ObjectID IN ({0}) AND m.OBJECTID=c.OBJECTID AND m.CLASSID=18 ORDER BY c.ObjectID ASC" },
        { "T",
          "ANSI",
          QUERY_CARD_XML,
          "SELECT ObjectID, PageNumber, Properties1, Properties2, Properties3, Properties4 FROM PTCardProperties WHERE ObjectID IN ({0}) ORDER BY ObjectID ASC, PageNumber ASC" },
        { "T",
          "ANSI",
          QUERY_CARD_ACLS,
          "SELECT ObjectID, GroupID, AccessLevel FROM PTCardSecurity WHERE ObjectID IN ({0}) ORDER BY ObjectID ASC" },
        { "T",
          "ANSI",
          QUERY_FOLDER_ROW,
          "SELECT {0}, AccessLevel FROM PTFolders f, PTFolderPaths fp, PTVFolderSecurity vfs, PTMigration m WHERE f.ObjectID IN ({1}) AND f.ObjectID = fp.ObjectID  AND f.ObjectID = vfs.ObjectID and vfs.UserID = ?  AND m.ObjectID = f.ObjectID AND m.ClassID = 17 ORDER BY f.ObjectID ASC" },
        { "F",
          "ANSI",
          UPDATE_CARD_DESCRIPTION,
          "UPDATE PTCards SET Description = {0} WHERE ObjectID=?" },
        { "F",
          "ANSI",
          ADD_REJECTED_DOCUMENT,
          "INSERT INTO PTCrawlerRejects(CrawlerID, LocationCRC_A, LocationCRC_B) VALUES(?, ?, ?)" },
        { "T",
          "ANSI",
          QUERY_SUGGESTED_IDENTIFIERS,
          "SELECT Identifier FROM PTDTMIdentifiers WHERE SectionID = ?" },
        { "T",
          "ANSI",
          QUERY_SECTIONS,
          "SELECT SectionID, SectionName, SectionDesc, AccessorFormatID, FixedDocIdentList FROM PTDTMSections" },
        { "T",
          "ANSI",
          SELECT_DATASOURCES,
          "SELECT OBJECTID, DSPROVIDERCLSID FROM PTDATASOURCES" },
        { "F",
          "ANSI",
          UPDATE_DATASOURCES,
          "UPDATE PTDATASOURCES SET LASTMODIFIED = {0}, IMAGEUUID = \'{E9C41937-42FB-41DC-B6C6-59A118F8E9CA}\', DSPROVIDERCLSID = \'{E9C41937-42FB-41DC-B6C6-59A118F8E9CA}\', WEBSERVICEID = {1} WHERE OBJECTID = {2}" },
        { "T",
          "ANSI",
          SELECT_CARDS,
          "SELECT OBJECTID, URL1, URL2, URL3, URL4 FROM PTCARDS WHERE DATASOURCEID = {0}" },
        { "F",
          "ANSI",
          UPDATE_CARDS,
          "UPDATE PTCARDS SET LASTMODIFIED = {0}{1} WHERE OBJECTID = {2}" },
        { "T",
          "ANSI",
          SELECT_CRAWLERS,
          "SELECT OBJECTID FROM PTCRAWLERS WHERE DATASOURCEID = {0}" },
        {
          "T",
          "ANSI",
          WEB_SERVICE_IS_USED,
          "SELECT OBJECTID FROM PTDatasources WHERE WEBSERVICEID=?" },
        { "T",
          "ANSI",
          QUERY_DATASOURCES_TO_BE_DELETED,
          "SELECT ObjectID FROM PTCrawlers WHERE DataSourceID = ?" },
        {
          "F",
          "ANSI",
          SET_REFRESH_DATE_NULL,
          "UPDATE PTInternalCardInfo Set RefreshDate = NULL WHERE DataSourceID = ?" },
        {
          "F",
          "ANSI",
          UPDATE_PTCARDS,
          "UPDATE PTCards Set DataSourceID = ? WHERE DataSourceID = ?" },
        {
          "F",
          "ANSI",
          CLEAR_REJECTS_MEMORY,
          "DELETE FROM PTCrawlerRejects WHERE CrawlerID = ?"
        },
        {
          "T",
          "ANSI",
          COUNT_REJECTS_MEMORY,
          "SELECT COUNT(CrawlerID) FROM PTCrawlerRejects WHERE CrawlerID = ?" },
        {
          "F",
          "ANSI",
          CLEAR_DELETED_CARDS_MEMORY,
          "DELETE FROM PTInternalCardInfo WHERE RefreshRateNum = -1 AND CrawlerID = ?" },
        {
          "F",
          "ANSI",
          CLEAR_DELETED_CARDS_MEMORY_DATASOURCE,
          "DELETE FROM PTInternalCardInfo WHERE RefreshRateNum = -1 AND DataSourceID = ?" },
        {
          "T",
          "ANSI",
          COUNT_DELETED_CARDS_MEMORY,
          "SELECT COUNT(CardID) FROM PTInternalCardInfo WHERE RefreshRateNum = -1 AND CrawlerID = ?" },
        {
          "T",
          "ANSI",
          COUNT_DELETED_CARDS_MEMORY_DATASOURCE,
          "SELECT COUNT(CardID) FROM PTInternalCardInfo WHERE RefreshRateNum = -1 AND DataSourceID = ?" },
        { "T",
          "ANSI",
          UPGRADE_SELECT_CRAWLERS,
          "SELECT OBJECTID FROM PTCRAWLERS" },
        { "F",
          "ANSI",
          NULL_OUT_CRAWLERID,
          "UPDATE PTInternalCardInfo Set CrawlerID = NULL WHERE CrawlerID = ?" },
        { "F",
          "ANSI",
          ONDELETE_DELETE_FOLDER_FILTERS,
          "DELETE FROM PTFolderFilters WHERE FilterID = ?" },
        { "T",
          "ANSI",
          QUERY_CARD_OVERRIDE_IMAGEUIID,
          "SELECT CardImageUUID FROM PTDocTypeInfo WHERE DocumentTypeID = ?" },
        { "F",
          "ANSI",
          DOCTYPE_ONDELETE_CLEAR_DOCTYPEID_INTERNAL,
          "UPDATE PTInternalCardInfo Set RefreshDate = NULL WHERE PTInternalCardInfo.CardID IN(SELECT ObjectID FROM PTCards WHERE DocumentTypeID = ?)" },
        { "F",
          "ANSI",
          DOCTYPE_ONDELETE_CLEAR_DOCTYPEID,
          "UPDATE PTCards Set DocumentTypeID = ? WHERE DocumentTypeID = ?" },
        {
          "T",
          "ANSI",
          IS_VALID_DOCTYPE,
          "SELECT ObjectID FROM PTDocumentTypes WHERE ObjectID = ?" },
        { "T",
          "ANSI",
          SELECT_DTM_SECTIONS,
          "SELECT SectionID, SectionName, SectionDesc, AccessorFormatID, FixedDocIdentList FROM PTDTMSections" } };

  /**
   * Created when the class loads and never replaced. It exists only to hold the helper the static
   * methods share.
   */
  private static DirPkgSQL instance = new DirPkgSQL();
  /**
   * Stays null until the first GetQuery call from either overload. After that it is reused by
   * every later call.
   */
  private OpenQueryHelper helper;

  /**
   * Static synchronized, so both overloads share the class lock and only one thread can run the
   * lazy setup. The text is returned with any {n} markers still in place.
   */
  public static synchronized String GetQuery(String id)
  {
    if (instance.helper == null)
    {
      // The helper gets the database service, the whole query table and the package name.
      instance.helper = new OpenQueryHelper(InternalSession.GetDatabaseService(), dbQueries, "com.lansadex.server.impl.directory");

      // The helper is assigned before Init runs. If Init throws, later calls see a non-null helper
      // and go straight to GetQuery without retrying Init.
      instance.helper.Init();
    }

    return instance.helper.GetQuery(id);
  }

  /**
   * Same lazy setup as the one-argument form, then passes the raw text and args to
   * Global.ReplaceTokens, whose rules decide how each {n} marker is filled.
   */
  public static synchronized String GetQuery(String id, Object[] args)
  {
    if (instance.helper == null)
    {
      instance.helper = new OpenQueryHelper(InternalSession.GetDatabaseService(), dbQueries, "com.lansadex.server.impl.directory");

      instance.helper.Init();
    }

    // The text is fetched exactly as stored, markers and all, before any substitution.
    String str = instance.helper.GetQuery(id);

    // The ? markers are left as they are for binding when the statement runs.
    return Global.ReplaceTokens(str, args);
  }

  /**
   * Returns the same array the helper is built from, not a copy, so a caller that changes an
   * element changes the table.
   */
  public String[][] RegisterQueries()
  {
    return dbQueries;
  }
}
