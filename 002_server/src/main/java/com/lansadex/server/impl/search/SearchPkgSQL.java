/*
 * Holds a table of named SQL statements for search features (best bets, collaboration gateway
 * data, community lookups, saved searches, publications and property references) and returns them
 * by ID. Each row gives a flag, a dialect tag, the ID constant and the SQL text. Most rows are
 * tagged ANSI, but QUERY_LINKED_COMMUNITIES has rows tagged MSSQL, ORCL and DB2. The static
 * GetQuery methods build one OpenQueryHelper over the table on first use, with the database
 * service from InternalSession, and then ask it for the SQL by ID. The two-argument form also
 * passes that SQL through Global.ReplaceTokens.
 */
package com.lansadex.server.impl.search;

import com.lansadex.openkernel.util.IPkgSQL;
import com.lansadex.openkernel.util.OpenQueryHelper;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;

public class SearchPkgSQL implements IPkgSQL
{
	/**
	 * Selects objectid and name from every saved search row, with no parameters.
	 */
	public static final String TEST = "TEST";
	/**
	 * Binds the new LastModified value first, then the saved search ObjectID.
	 */
	public static final String UPDATE_SAVED_SEARCH_LAST_MOD = "UPDATE_SAVED_SEARCH_LAST_MOD";

	/**
	 * This statement and the next have no WHERE clause, so they empty PTBestBets and
	 * PTBestBetTargets completely.
	 */
	public static final String DELETE_ALL_BEST_BETS = "DELETE_ALL_BEST_BETS";
	public static final String DELETE_ALL_BEST_BET_TARGETS = "DELETE_ALL_BEST_BET_TARGETS";
	/**
	 * This statement and the next are both keyed on searchstring, so binding the same string to
	 * each removes a best bet together with its targets.
	 */
	public static final String DELETE_BEST_BETS = "DELETE_BEST_BETS";
	public static final String DELETE_BEST_BET_TARGETS = "DELETE_BEST_BET_TARGETS";
	/**
	 * Binds four values in order: lastmodified_t, searchstring, setupsearchtext and localelang.
	 */
	public static final String INSERT_BEST_BET = "INSERT_BEST_BET";
	/**
	 * Binds five values in order: SearchString, ID, TYPE, NAME and RANK.
	 */
	public static final String INSERT_BEST_BET_TARGET = "INSERT_BEST_BET_TARGET";
	/**
	 * Lists every best bet by search string, and the next statement counts the same rows.
	 */
	public static final String QUERY_ALL_BEST_BET_LIST = "QUERY_ALL_BEST_BET_LIST";
	public static final String QUERY_ALL_BEST_BET_LIST_COUNT = "QUERY_ALL_BEST_BET_LIST_COUNT";
	/**
	 * The inner join leaves out target rows with no matching PTBestBets row, and the ordering
	 * keeps each search string's targets together in rank order.
	 */
	public static final String QUERY_ALL_BEST_BET_TARGETS = "QUERY_ALL_BEST_BET_TARGETS";
	/**
	 * Exact-match list, paired with the count below; both take the search string once.
	 */
	public static final String QUERY_SEARCH_BEST_BET_LIST = "QUERY_SEARCH_BEST_BET_LIST";
	public static final String QUERY_SEARCH_BEST_BET_LIST_COUNT = "QUERY_SEARCH_BEST_BET_LIST_COUNT";
	/**
	 * Uses LIKE on a bound value and adds no wildcards itself, so any % or _ must already be in
	 * the parameter.
	 */
	public static final String QUERY_SEARCH_LIKE_BEST_BET_LIST = "QUERY_SEARCH_LIKE_BEST_BET_LIST";
	public static final String QUERY_SEARCH_LIKE_BEST_BET_LIST_COUNT = "QUERY_SEARCH_LIKE_BEST_BET_LIST_COUNT";
	public static final String QUERY_BEST_BET_TARGETS = "QUERY_BEST_BET_TARGETS";
	/**
	 * Binds ID, TYPE and rank in that order and returns every search string that has that exact
	 * target.
	 */
	public static final String QUERY_FIND_BBTRIGGER_BY_TARGET = "QUERY_FIND_BBTRIGGER_BY_TARGET";

	/**
	 * Binds linkclassid, then linkobjectid, and keeps communities whose sitemap root gid is a
	 * prefix of the link's parent folder gid. For example, a root gid of 'A1' matches a folder gid
	 * of 'A1B3'. The dialect rows build that prefix test with +, with || or with LOCATE(...)=1.
	 */
	public static final String QUERY_LINKED_COMMUNITIES = "QUERY_LINKED_COMMUNITIES";
	/**
	 * The user ID must be bound twice, once in the inner select and once in the outer WHERE
	 * clause, because both contain a gm.UserID=? marker.
	 */
	public static final String QUERY_COMMUNITIES_FOR_USER = "QUERY_COMMUNITIES_FOR_USER";
	public static final String QUERY_COLLAB_CLICKTHRU_INFO = "QUERY_COLLAB_CLICKTHRU_INFO";
	/**
	 * Takes one community id and returns value1 in sorted order.
	 */
	public static final String QUERY_COLLAB_PROJECTS_FOR_COMMUNITY = "QUERY_COLLAB_PROJECTS_FOR_COMMUNITY";
	/**
	 * Uses {0} and {1} tokens instead of ? markers. Through the two-argument GetQuery, {0} is the
	 * saved search ID and {1} is the publication object ID.
	 */
	public static final String STORE_SAVED_SEARCH_ID = "STORE_SAVED_SEARCH_ID";

	/**
	 * This and the next two statements delete CLASSID 33 rows for every object ID present in
	 * PTPUBLICATIONS.
	 */
	public static final String REMOVE_OBJECT_PROPERTIES = "REMOVE_OBJECT_PROPERTIES";
	public static final String REMOVE_OBJECT_SECURITY = "REMOVE_OBJECT_SECURITY";
	public static final String REMOVE_ADMIN_FOLDER_OBJECTS = "REMOVE_ADMIN_FOLDER_OBJECTS";
	public static final String SELECT_PUBLICATION_INFO = "SELECT_PUBLICATION_INFO";
	public static final String SELECT_PUBLICATION_INFO_TYPE = "SELECT_PUBLICATION_INFO_TYPE";
	public static final String SELECT_PUBLICATION_SECURITY = "SELECT_PUBLICATION_SECURITY";
	public static final String SELECT_ALL_SAVED_SEARCHES = "SELECT_ALL_SAVED_SEARCHES";
	/**
	 * PROPERTYID is fixed at 80. Only VALUE is bound, and the results come back in PAGEID order.
	 */
	public static final String QUERY_PROPERTY_REF_LIST = "QUERY_PROPERTY_REF_LIST";
	/**
	 * Filters through PTMigration by a fixed UUID literal and takes no parameters.
	 */
	public static final String QUERY_CONTENT_PORTLETS = "QUERY_CONTENT_PORTLETS";
	public static final String QUERY_ALL_SNAPSHOT_PORTLETS = "QUERY_ALL_SNAPSHOT_PORTLETS";
	/**
	 * Binds CLASSID, then OBJECTID, and uses the same fixed PROPERTYID and PAGEID ordering as
	 * QUERY_PROPERTY_REF_LIST.
	 */
	public static final String QUERY_PROPERTY_REF = "QUERY_PROPERTY_REF";
	/**
	 * Binds OBJECTID, CLASSID, PROPERTYID, PAGEID and VALUE in that order; PROPERTYID is a bound
	 * value here, not fixed.
	 */
	public static final String INSERT_SQ_PROPERTY_REF = "INSERT_SQ_PROPERTY_REF";

	/**
	 * Reads three ID/TYPE/NAME column sets from each best bet row, ordered by search string.
	 */
	public static final String UPGRADE_SELECT_EXISTING_BESTBETS = "UPGRADE_SELECT_EXISTING_BESTBETS";
	/**
	 * Binds the same four values as INSERT_BEST_BET, while ID1, TYPE1 and NAME1 receive a fixed
	 * literal text.
	 */
	public static final String INSERT_BEST_BET_UPGRADE = "INSERT_BEST_BET_UPGRADE";

	/**
	 * Each row is {flag, dialect tag, ID, SQL}. An ID may appear on several rows with different
	 * tags. Values for ? markers are bound in the order the markers appear in the text.
	 */
	private static final String dbQueries [][] =
	{
		//---------------------------------------------------
		// BEST BETS SPECIFIC QUERY
		//---------------------------------------------------
		{"F", "ANSI", DELETE_ALL_BEST_BETS,
			"DELETE FROM PTBestBets"},
		{"F", "ANSI", DELETE_ALL_BEST_BET_TARGETS,
			"DELETE FROM PTBestBetTargets"},
		{"F", "ANSI", DELETE_BEST_BETS,
			"DELETE FROM PTBestBets where searchstring = ?"},
		{"F", "ANSI", DELETE_BEST_BET_TARGETS,
			"DELETE FROM PTBestBetTargets where searchstring = ?"},
		{"F", "ANSI", INSERT_BEST_BET,
			"INSERT INTO PTBestBets(lastmodified_t, searchstring, setupsearchtext, localelang) VALUES (?,?,?,?)"},
		{"F", "ANSI", INSERT_BEST_BET_TARGET,
			"INSERT INTO PTBestBetTargets(SearchString, ID, TYPE, NAME, RANK) VALUES (?,?,?,?,?)"},
		{"T", "ANSI", QUERY_ALL_BEST_BET_LIST,
			"SELECT searchstring, setupsearchtext FROM PTBestBets order by searchstring"},
		{"T", "ANSI", QUERY_ALL_BEST_BET_LIST_COUNT,
			"SELECT count(searchstring) FROM PTBestBets"},
		{"T", "ANSI", QUERY_ALL_BEST_BET_TARGETS,
			"SELECT BBT.SearchString, BBT.ID, BBT.TYPE, BBT.NAME, BBT.RANK, BB.LOCALELANG FROM " + 
			"PTBestBets BB, PTBestBetTargets BBT WHERE BB.SearchString = BBT.SearchString " + 
			"ORDER BY BBT.SearchString, BBT.RANK"}, 
		{"T", "ANSI", QUERY_SEARCH_BEST_BET_LIST,
			"SELECT searchstring, setupsearchtext FROM PTBestBets where searchstring = ? order by searchstring"},
		{"T", "ANSI", QUERY_SEARCH_BEST_BET_LIST_COUNT,
			"SELECT count(searchstring) FROM PTBestBets where searchstring = ?"},
		{"T", "ANSI", QUERY_SEARCH_LIKE_BEST_BET_LIST,
			"SELECT searchstring, setupsearchtext FROM PTBestBets where searchstring LIKE ? order by searchstring"},
		{"T", "ANSI", QUERY_SEARCH_LIKE_BEST_BET_LIST_COUNT,
			"SELECT count(searchstring) FROM PTBestBets where searchstring LIKE ?"},
		{"T", "ANSI", QUERY_BEST_BET_TARGETS,
			"SELECT ID, TYPE, NAME, RANK from PTBestBetTargets where SearchString = ? ORDER BY RANK"},
		{"T", "ANSI", QUERY_FIND_BBTRIGGER_BY_TARGET,
			"SELECT SearchString from PTBestBetTargets where ID = ? and TYPE = ? and rank = ?"},
		//---------------------------------------------------
		// COLLABORATION GATEWAY QUERY
		//---------------------------------------------------
		{"T", "ANSI", QUERY_COLLAB_CLICKTHRU_INFO,
			"SELECT gadgetID, collabServerURL FROM CSVPORTALGATEWAYDATA"},
		{"T", "ANSI", QUERY_COLLAB_PROJECTS_FOR_COMMUNITY,
			"SELECT value1 FROM CSVPREFERENCE WHERE communityid=? order by value1"},
			
		{"T", "ANSI", QUERY_COMMUNITIES_FOR_USER,
			"SELECT distinct c.ObjectID as objectid " + 
				"FROM PTCommunities c, PTCommSecurity cs, PTVGroupMembership gm, " + 
				"(SELECT distinct mc.CommunityID FROM PTMyCommunities mc, PTVGroupMembership gm WHERE gm.GroupID=mc.GroupID and gm.UserID=?) mc2 " + 
				"WHERE gm.GroupID=cs.GroupID and gm.UserID=? AND c.ObjectID=cs.ObjectID AND c.ObjectID=mc2.CommunityID"},
				
		{"T", "MSSQL", QUERY_LINKED_COMMUNITIES,
			"select c.objectid from ptcommunities c, " + 
			"ptsitemapfolders smf1, ptsitemapfolders smf2, ptsitemaplinks sml " + 
			"where "
			+ "c.sitemaprootid=smf1.objectid and "
			+ "sml.linkclassid=? and "
			+ "sml.linkobjectid=? and "
			+ "sml.parentfolderid=smf2.objectid and "
			+ "smf2.gid like smf1.gid + '%'"},

		{"T", "ORCL", QUERY_LINKED_COMMUNITIES,
			"select c.objectid from ptcommunities c, " + 
			"ptsitemapfolders smf1, ptsitemapfolders smf2, ptsitemaplinks sml " + 
			"where "
			+ "c.sitemaprootid=smf1.objectid and "
			+ "sml.linkclassid=? and "
			+ "sml.linkobjectid=? and "
			+ "sml.parentfolderid=smf2.objectid and "
			+ "smf2.gid like smf1.gid || '%'"},
			
		{"T", "DB2", QUERY_LINKED_COMMUNITIES,
			"select c.objectid from ptcommunities c, " + 
			"ptsitemapfolders smf1, ptsitemapfolders smf2, ptsitemaplinks sml " + 
			"where "
			+ "c.sitemaprootid=smf1.objectid and "
			+ "sml.linkclassid=? and "
			+ "sml.linkobjectid=? and "
			+ "sml.parentfolderid=smf2.objectid and "
			+ "LOCATE(smf1.gid, smf2.gid)=1"},

		{"T", "ANSI", TEST,
				"select objectid, name from ptsavedsearches"},
				
		{"F", "ANSI", UPDATE_SAVED_SEARCH_LAST_MOD,
			"UPDATE PTSavedSearches SET LastModified=? WHERE ObjectID=?"},
		{"T", "ANSI", QUERY_CONTENT_PORTLETS,
			"SELECT g.OBJECTID " +
				"FROM PTGADGETS g, PTWEBSERVICES ws, (SELECT OBJECTID FROM PTMigration WHERE UUID='{CB003B29-AA89-4F29-AC61-B67AA80D0C2D}') m " +
				"WHERE ws.GADGETSERVERID=m.OBJECTID and g.WEBSERVICEID=ws.OBJECTID"},
		{"T", "ANSI", QUERY_PROPERTY_REF_LIST,
			"SELECT CLASSID, OBJECTID FROM PTPROPERTYDATA_REF where PROPERTYID=80 AND VALUE=? ORDER BY PAGEID ASC"},
		{"F", "ANSI", QUERY_ALL_SNAPSHOT_PORTLETS,
			"SELECT OBJECTID FROM PTGADGETS WHERE TEMPLATEID=1 ORDER BY OBJECTID ASC"},
		{"F", "ANSI", QUERY_PROPERTY_REF,
			"SELECT VALUE FROM PTPROPERTYDATA_REF where PROPERTYID=80 AND CLASSID=? AND OBJECTID=? ORDER BY PAGEID ASC"},
		{"F", "ANSI", INSERT_SQ_PROPERTY_REF,
			"INSERT INTO PTPROPERTYDATA_REF (OBJECTID, CLASSID, PROPERTYID, PAGEID, VALUE) VALUES (?,?,?,?,?)"},
		{"F", "ANSI", REMOVE_OBJECT_PROPERTIES,
				"DELETE FROM PTOBJECTPROPERTIES WHERE CLASSID = 33 AND OBJECTID IN (SELECT OBJECTID FROM PTPUBLICATIONS)"},
		{"F", "ANSI", REMOVE_OBJECT_SECURITY,
				"DELETE FROM PTOBJECTSECURITY WHERE CLASSID = 33 AND OBJECTID IN (SELECT OBJECTID FROM PTPUBLICATIONS)"},
		{"F", "ANSI", REMOVE_ADMIN_FOLDER_OBJECTS,
				"DELETE FROM PTADMINFOLDEROBJECTS WHERE CLASSID = 33 AND OBJECTID IN (SELECT OBJECTID FROM PTPUBLICATIONS)"},
		{"T", "ANSI", SELECT_PUBLICATION_INFO,
				"SELECT OBJECTID, NAME, FOLDERID, DESCRIPTION FROM PTPUBLICATIONS"},
		{"T", "ANSI", SELECT_PUBLICATION_INFO_TYPE,
				"SELECT VALUETYPE, SEARCHABLE FROM PTPROPERTIES WHERE OBJECTID = ?"},		
		{"T", "ANSI", SELECT_PUBLICATION_SECURITY,
				"SELECT GROUPID, ACCESSLEVEL FROM PTPUBSECURITY WHERE OBJECTID = ?"},		
		{"T", "ANSI", SELECT_ALL_SAVED_SEARCHES,
					"SELECT OBJECTID FROM PTSAVEDSEARCHES"},		
		{"F", "ANSI", STORE_SAVED_SEARCH_ID,
					"UPDATE PTPUBLICATIONS SET SAVEDSEARCHID = {0} WHERE OBJECTID = {1}" },
		
		{"T", "ANSI", UPGRADE_SELECT_EXISTING_BESTBETS,
						"SELECT SEARCHSTRING, ID1, TYPE1, NAME1, ID2, TYPE2, NAME2, ID3, TYPE3, NAME3 FROM PTBESTBETS ORDER BY SEARCHSTRING" },			
		{"F", "ANSI", INSERT_BEST_BET_UPGRADE,
				"INSERT INTO PTBestBets(lastmodified_t, searchstring, setupsearchtext, localelang, ID1, TYPE1, NAME1) VALUES (?,?,?,?, 'cannot be null', 'cannot be null', 'cannot be null')"}
	};

	/**
	 * Single static instance that gives the static GetQuery methods a place to keep the helper,
	 * which stays null until the first call.
	 */
	private static SearchPkgSQL instance = new SearchPkgSQL ();

	/**
	* Get the query associated with the specified constant
	*
	* @param id The constant ID
	* @return The requested query string
	*/
	public static synchronized String GetQuery (String id)
	{
		// Creation happens inside a synchronized method, so concurrent first calls cannot build
		// two helpers. InternalSession must be able to supply the database service by the time the
		// first query is requested.
		if(null == instance.helper)
		{
			instance.helper = new OpenQueryHelper(InternalSession.GetDatabaseService(), SearchPkgSQL.dbQueries, "com.lansadex.server.impl.search");
			instance.helper.Init();
		}
		return instance.helper.GetQuery(id);
	}

	/**
	* Get the query associated with the specified constant
	*
	* @param id The constant ID
	* @param formattingArgs Arguments to the query string
	* @return The requested query string
	*/
	public static synchronized String GetQuery (String id, Object[] formattingArgs)
	{
		// Same lazy setup as the one-argument overload. Both share instance.helper, so whichever
		// overload runs first creates it.
		if(null == instance.helper)
		{
			instance.helper = new OpenQueryHelper(InternalSession.GetDatabaseService(), SearchPkgSQL.dbQueries, "com.lansadex.server.impl.search");
			instance.helper.Init();
		}

		String sql = instance.helper.GetQuery(id);
		// For example, with STORE_SAVED_SEARCH_ID and formattingArgs {savedSearchId,
		// publicationId}, the two values take the places of {0} and {1}.
		return Global.ReplaceTokens(sql, formattingArgs);
	}

	/**
	 * Assigned once by whichever GetQuery runs first and reused afterwards; it is only read and
	 * written inside the synchronized static methods.
	 */
	private OpenQueryHelper helper;
	//Instance
	public String[][] RegisterQueries()
	{
		// Returns the same array that GetQuery hands to OpenQueryHelper, not a copy.
		return dbQueries;
	}
}
