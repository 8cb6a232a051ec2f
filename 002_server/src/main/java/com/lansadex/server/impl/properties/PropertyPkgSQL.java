/*
 * Holds the SQL text for the property statements and hands it out by statement name. Each
 * statement lives as rows in a static table tagged with a dialect: either one ANSI row, or
 * separate MSSQL, ORCL and DB2 rows that differ in timestamp functions, casts or join shape.
 * Callers ask the static GetQuery methods for a name. The first such call builds a shared
 * OpenQueryHelper from the session's database service and this table, and later calls reuse it.
 * The two-argument form also fills {n} placeholders, which carry table names, column lists,
 * operators or ids spliced into the text rather than bound as ? parameters.
 */
package com.lansadex.server.impl.properties;

import com.lansadex.openkernel.util.IPkgSQL;
import com.lansadex.openkernel.util.OpenQueryHelper;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;

/**
 * The static methods work only through the shared instance held below, which owns the helper.
 */
public class PropertyPkgSQL implements IPkgSQL {
	/**
	 * Binds the new value, class id, property id and then the old value. It rewrites every row of
	 * the {0} table for that class and property whose value equals the old one, and stamps
	 * LASTMODIFIED_T with the dialect's current time. For example, binding ('B', 5, 12, 'A') turns
	 * every 'A' of property 12 on class 5 into 'B'; if no row holds 'A', nothing changes.
	 */
	public static final String BULK_UPDATE_PROPERTY_VALUES = "BULK_UPDATE_PROPERTY_VALUES";
	/**
	 * Binds user id, property id and minimum access level. It yields a row when a group the user
	 * belongs to has a PTOBJECTSECURITY entry for the property with class id 36 and an access
	 * level at least the one given. There is no DISTINCT, so one row may come back per qualifying
	 * group, and an empty result means no such grant.
	 */
	public static final String CHECK_ACCESS_TO_PROPERTY = "CHECK_ACCESS_TO_PROPERTY";
	public static final String CHECK_IS_VALID_PROPERTY = "CHECK_IS_VALID_PROPERTY";
	/**
	 * Returns VALUETYPE only when MULTIVALUED is 0, so an empty result covers both a multivalued
	 * property and an unknown id.
	 */
	public static final String CHECK_FOR_SINGLE_VALUED_PROPERTY = "CHECK_FOR_SINGLE_VALUED_PROPERTY";
	/**
	 * The target property id enters through {0} as literal text in the select list, while the
	 * source property id is bound. Every pick item and sort key of the source is inserted again
	 * under the target; nothing here removes items the target already has.
	 */
	public static final String COPY_MANAGED_PICKLIST = "COPY_MANAGED_PICKLIST";
	public static final String DELETE_ALL_MANAGED_PICKLIST_ITEMS = "DELETE_ALL_MANAGED_PICKLIST_ITEMS";
	public static final String DELETE_ALL_PROPERTY_DATA_FOR_OBJECT = "DELETE_ALL_PROPERTY_DATA_FOR_OBJECT";
	public static final String DELETE_ALL_PROPERTY_DATA_WITH_PROPERTYID = "DELETE_ALL_PROPERTY_DATA_WITH_PROPERTYID";
	public static final String DELETE_ALL_PROPERTY_REFDATA_WITH_PROPERTYID = "DELETE_ALL_PROPERTY_REFDATA_WITH_PROPERTYID";
	public static final String DELETE_ALL_PROPERTY_REFDATA_FOR_OBJECT = "DELETE_ALL_PROPERTY_REFDATA_FOR_OBJECT";
	public static final String DELETE_CLASS_MAPPINGS_FOR_PROPERTY = "DELETE_CLASS_MAPPINGS_FOR_PROPERTY";
	public static final String DELETE_MANAGED_PICKLIST_ITEM = "DELETE_MANAGED_PICKLIST_ITEM";
	public static final String DELETE_PROPERTY_DATA = "DELETE_PROPERTY_DATA";
	public static final String DELETE_PROPERTY_MAPPING_FOR_CLASS = "DELETE_PROPERTY_MAPPING_FOR_CLASS";
	/**
	 * Binds a referenced value and a class id, and removes PTPROPERTYDATA_REF rows holding that
	 * value whose property has that REFCLASS in PTPROPERTIES. Rows of properties that refer to
	 * other classes keep the same value.
	 */
	public static final String DELETE_PROPERTY_REFERENCES = "DELETE_PROPERTY_REFERENCES";
	/**
	 * Both tokens name a data table. PROPERTYID and CLASSID are matched as a pair against
	 * the rows of {1} that lack a PTPROPCLASSMAP entry.
	 */
	public static final String DELETE_UNMAPPED_PROPERTY_DATA = "DELETE_UNMAPPED_PROPERTY_DATA";
	public static final String DELETE_USER_INFO_PROP_MAP_ENTRIES = "DELETE_USER_INFO_PROP_MAP_ENTRIES";
	public static final String INSERT_MANAGED_PICKLIST_ITEM = "INSERT_MANAGED_PICKLIST_ITEM";
	public static final String INSERT_PROPERTY_CLASS_MAPPING = "INSERT_PROPERTY_CLASS_MAPPING";
	/**
	 * Binds object id, page id, value, class id and property id, in that order. The row is built
	 * from PTPROPCLASSMAP, so it is written only when the property is mapped to the class; with no
	 * mapping the insert adds zero rows and raises no error. Example: (100, 0, 'x', 5, 12) adds
	 * one row to {0} if PTPROPCLASSMAP holds property 12 for class 5, and none otherwise. The DB2
	 * row casts the markers in its select list and casts the value to VARGRAPHIC(1333).
	 */
	public static final String INSERT_PROPERTY_DATA = "INSERT_PROPERTY_DATA";
	/**
	 * Same shape and bind order as INSERT_PROPERTY_DATA, but the DB2 row casts the value to
	 * INTEGER, so on DB2 the bound value must convert to an integer.
	 */
	public static final String INSERT_PROPERTY_DATA_REF = "INSERT_PROPERTY_DATA_REF";
	/**
	 * A UNION of two sets of properties mapped to the class: those that already have a row in the
	 * {1} data table for the object, and those that have none. Both branches keep only properties
	 * where a group of the user has at least the given access level, and whose VALUETYPE compares
	 * to the bound type under the operator put in {2}. {0} and {3} are the select lists of the two
	 * branches; the DB2 row uses {0} for both and brings in {1} by a left outer join. ORCL and
	 * MSSQL take 14 binds: class, user, class, object, class, level, type, then class, user,
	 * class, level, type, object, class. DB2 takes 16, adding object and class for the join before
	 * the second WHERE.
	 */
	public static final String QUERY_ALL_PROPERTY_DATA = "QUERY_ALL_PROPERTY_DATA";
	/**
	 * Binds nothing and covers the mappings of every class, joined to PTPROPERTIES; {0} supplies
	 * the select list and DISTINCT drops repeated rows.
	 */
	public static final String QUERY_ALL_PROPERTY_MAPPINGS_FOR_CLASS = "QUERY_ALL_PROPERTY_MAPPINGS_FOR_CLASS";
	public static final String QUERY_CLASS_MAPPINGS_FOR_PROPERTY = "QUERY_CLASS_MAPPINGS_FOR_PROPERTY";
	/**
	 * DISTINCT collapses repeated pick and sort pairs, and the list comes back ordered by
	 * SORTDATA.
	 */
	public static final String QUERY_MANAGED_PICKLIST_DATA = "QUERY_MANAGED_PICKLIST_DATA";
	/**
	 * Built entirely from tokens and binds nothing. {0} and {1} are the selected columns, {2} the
	 * table and {4} the sort key. {3} sits between the table and ORDER BY, so it must be empty or
	 * a whole clause such as a WHERE. Only the two-argument GetQuery fills these tokens.
	 */
	public static final String QUERY_PICKTREE_DATA = "QUERY_PICKTREE_DATA";
	/**
	 * Binds one class id; {0} supplies the select list over the joined mapping and property rows.
	 */
	public static final String QUERY_PROPERTY_MAPPING_FOR_CLASS = "QUERY_PROPERTY_MAPPING_FOR_CLASS";
	/**
	 * The same UNION as QUERY_ALL_PROPERTY_DATA, narrowed to one property. Right after the type,
	 * each branch binds the property id three times: for pcm.PROPERTYID, os.OBJECTID and
	 * p.OBJECTID. That makes 20 binds for ORCL and MSSQL. DB2 takes 22, because its second branch
	 * starts with the object and class of the outer join.
	 */
	public static final String QUERY_SINGLE_PROPERTY_DATA = "QUERY_SINGLE_PROPERTY_DATA";
	/**
	 * Sets STATUS to 1 for the folder row with the bound object id.
	 */
	public static final String UPDATE_FOLDER_STATUS = "UPDATE_FOLDER_STATUS";
	/**
	 * Binds value, object, class, property and page. Each page id row of one property on one
	 * object is updated on its own. An update that matches nothing changes no rows and does not
	 * insert one.
	 */
	public static final String UPDATE_PROPERTY_DATA = "UPDATE_PROPERTY_DATA";
	/**
	 * Sets STATUS to 1 for the row matching both the bound object id and class id.
	 */
	public static final String UPDATE_SEARCH_STATUS = "UPDATE_SEARCH_STATUS";
	
	/**
	 * Each row holds a flag, a dialect tag, a statement name and the SQL. In these rows, "T" marks
	 * every SELECT and "F" every INSERT, UPDATE or DELETE. A name has either one ANSI row or one
	 * row each for MSSQL, ORCL and DB2. Dialect rows of one name share their bind order, except
	 * the DB2 rows of QUERY_ALL_PROPERTY_DATA and QUERY_SINGLE_PROPERTY_DATA.
	 */
	private static final String[][] dbQueries = {
		{"F","MSSQL",BULK_UPDATE_PROPERTY_VALUES,"UPDATE {0} SET VALUE=?, LASTMODIFIED_T=GETDATE() WHERE CLASSID=? AND PROPERTYID=? AND VALUE=?"},
		{"F","ORCL",BULK_UPDATE_PROPERTY_VALUES,"UPDATE {0} SET VALUE=?, LASTMODIFIED_T=SYSDATE WHERE CLASSID=? AND PROPERTYID=? AND VALUE=?"},
		{"F","DB2",BULK_UPDATE_PROPERTY_VALUES,"UPDATE {0} SET VALUE=?, LASTMODIFIED_T=CURRENT TIMESTAMP WHERE CLASSID=? AND PROPERTYID=? AND VALUE=?"},
		{"T","ANSI",CHECK_ACCESS_TO_PROPERTY,"SELECT os.OBJECTID AS PROPERTYID FROM PTOBJECTSECURITY os, PTVGROUPMEMBERSHIP gm WHERE gm.USERID=? AND os.OBJECTID=? AND os.CLASSID=36 AND os.ACCESSLEVEL >= ? AND os.GROUPID=gm.GROUPID"},
		{"T","ANSI",CHECK_IS_VALID_PROPERTY,"SELECT ObjectID FROM PTProperties WHERE ObjectID = ?"},
		{"T","ANSI",CHECK_FOR_SINGLE_VALUED_PROPERTY,"SELECT VALUETYPE FROM PTPROPERTIES p WHERE p.MULTIVALUED=0 AND p.OBJECTID=?"},

		{"F","ANSI",COPY_MANAGED_PICKLIST,"INSERT INTO PTPICKLISTDATA (PROPERTYID, PICKDATA, SORTDATA) SELECT {0} AS PROPERTYID, p.PICKDATA, p.SORTDATA FROM PTPICKLISTDATA p WHERE p.PROPERTYID=?"},
		{"F","ANSI",DELETE_ALL_MANAGED_PICKLIST_ITEMS,"DELETE FROM PTPICKLISTDATA WHERE PROPERTYID=?"},
		{"F","ANSI",DELETE_ALL_PROPERTY_DATA_FOR_OBJECT,"DELETE FROM PTPROPERTYDATA WHERE OBJECTID=? AND CLASSID=?"},
		{"F","ANSI",DELETE_ALL_PROPERTY_DATA_WITH_PROPERTYID,"DELETE FROM PTPROPERTYDATA WHERE PROPERTYID=?"},
		{"F","ANSI",DELETE_ALL_PROPERTY_REFDATA_FOR_OBJECT,"DELETE FROM PTPROPERTYDATA_REF WHERE OBJECTID=? AND CLASSID=?"},
		{"F","ANSI",DELETE_ALL_PROPERTY_REFDATA_WITH_PROPERTYID,"DELETE FROM PTPROPERTYDATA_REF WHERE PROPERTYID=?"},
		{"F","ANSI",DELETE_CLASS_MAPPINGS_FOR_PROPERTY,"DELETE FROM PTPROPCLASSMAP WHERE PROPERTYID=?"},
		{"F","ANSI",DELETE_MANAGED_PICKLIST_ITEM,"DELETE FROM PTPICKLISTDATA WHERE PROPERTYID=? AND PICKDATA=?"},
		{"F","ANSI",DELETE_PROPERTY_DATA,"DELETE FROM {0} WHERE OBJECTID=? AND CLASSID=? AND PROPERTYID=?"},
		{"F","ANSI",DELETE_PROPERTY_MAPPING_FOR_CLASS,"DELETE FROM PTPROPCLASSMAP WHERE CLASSID=?"},
		{"F","ANSI",DELETE_PROPERTY_REFERENCES,"DELETE FROM PTPROPERTYDATA_REF WHERE VALUE=? AND EXISTS (" +
			"  SELECT OBJECTID FROM PTPROPERTIES p" +
			"  WHERE p.REFCLASS=?" +
			"  AND PROPERTYID=p.OBJECTID" +
			" )"},
		{"F","ANSI",DELETE_UNMAPPED_PROPERTY_DATA,"DELETE FROM {0} WHERE EXISTS (" +
			"  SELECT PROPERTYID FROM {1} pd" +
			"  WHERE pd.PROPERTYID={0}.PROPERTYID" +
			"  AND pd.CLASSID={0}.CLASSID" +
			"  AND NOT EXISTS" +
			"  (" +
			"   SELECT PROPERTYID FROM PTPROPCLASSMAP PCM" +
			"   WHERE PCM.CLASSID=pd.CLASSID" +
			"   AND PCM.PROPERTYID=pd.PROPERTYID" +
			"  )" +
			" )"},
		{"F","ANSI",DELETE_USER_INFO_PROP_MAP_ENTRIES,"DELETE FROM PTUSERINFOMAP WHERE PROPERTYID=?"},
		{"F","ANSI",INSERT_MANAGED_PICKLIST_ITEM,"INSERT INTO PTPICKLISTDATA(PROPERTYID, PICKDATA, SORTDATA) VALUES(?,?,?)"},
		{"F","ANSI",INSERT_PROPERTY_CLASS_MAPPING,"INSERT INTO PTPROPCLASSMAP(PROPERTYID, CLASSID) VALUES(?,?)"},
		{"F","MSSQL",INSERT_PROPERTY_DATA,"INSERT INTO {0} (OBJECTID, CLASSID, PROPERTYID, PAGEID, VALUE, LASTMODIFIED_T) " +
			" SELECT DISTINCT ? AS OBJECTID, pcm.CLASSID, pcm.PROPERTYID, ? AS PAGEID, ? AS VALUE, GETDATE() " +
			" FROM PTPROPCLASSMAP pcm " +
			" WHERE pcm.CLASSID=? " +
			" AND pcm.PROPERTYID=?"},
		{"F","ORCL",INSERT_PROPERTY_DATA,"INSERT INTO {0} (OBJECTID, CLASSID, PROPERTYID, PAGEID, VALUE, LASTMODIFIED_T) " +
			" SELECT DISTINCT ? AS OBJECTID, pcm.CLASSID, pcm.PROPERTYID, ? AS PAGEID, ? AS VALUE, SYSDATE " +
			" FROM PTPROPCLASSMAP pcm " +
			" WHERE pcm.CLASSID=? " +
			" AND pcm.PROPERTYID=?"},
		{"F","DB2",INSERT_PROPERTY_DATA,"INSERT INTO {0} (OBJECTID, CLASSID, PROPERTYID, PAGEID, VALUE, LASTMODIFIED_T) " +
			" SELECT DISTINCT CAST(? AS INTEGER) AS OBJECTID, pcm.CLASSID, pcm.PROPERTYID, " +
			" CAST(? AS INTEGER) AS PAGEID, CAST(? AS VARGRAPHIC(1333)) AS VALUE, CURRENT TIMESTAMP AS LASTMODIFIED_T " +
			" FROM PTPROPCLASSMAP pcm " +
			" WHERE pcm.CLASSID=? " +
			" AND pcm.PROPERTYID=?"},
		{"F","MSSQL",INSERT_PROPERTY_DATA_REF,"INSERT INTO {0} (OBJECTID, CLASSID, PROPERTYID, PAGEID, VALUE, LASTMODIFIED_T) " +
			" SELECT DISTINCT ? AS OBJECTID, pcm.CLASSID, pcm.PROPERTYID, ? AS PAGEID, ? AS VALUE, GETDATE() " +
			" FROM PTPROPCLASSMAP pcm " +
			" WHERE pcm.CLASSID=? " +
			" AND pcm.PROPERTYID=?"},
		{"F","ORCL",INSERT_PROPERTY_DATA_REF,"INSERT INTO {0} (OBJECTID, CLASSID, PROPERTYID, PAGEID, VALUE, LASTMODIFIED_T) " +
			" SELECT DISTINCT ? AS OBJECTID, pcm.CLASSID, pcm.PROPERTYID, ? AS PAGEID, ? AS VALUE, SYSDATE " +
			" FROM PTPROPCLASSMAP pcm " +
			" WHERE pcm.CLASSID=? " +
			" AND pcm.PROPERTYID=?"},
		{"F","DB2",INSERT_PROPERTY_DATA_REF,"INSERT INTO {0} (OBJECTID, CLASSID, PROPERTYID, PAGEID, VALUE, LASTMODIFIED_T) " +
			" SELECT DISTINCT CAST(? AS INTEGER) AS OBJECTID, pcm.CLASSID, pcm.PROPERTYID, " +
			" CAST(? AS INTEGER) AS PAGEID, CAST(? AS INTEGER) AS VALUE, CURRENT TIMESTAMP AS LASTMODIFIED_T " +
			" FROM PTPROPCLASSMAP pcm " +
			" WHERE pcm.CLASSID=? " +
			" AND pcm.PROPERTYID=?"},
		{"T", "ORCL", QUERY_ALL_PROPERTY_DATA, "SELECT DISTINCT {0} FROM PTPROPCLASSMAP pcm, {1} pd, PTPROPERTIES p, PTOBJECTSECURITY os, PTVGROUPMEMBERSHIP gm WHERE " +
			" pcm.CLASSID=? AND gm.USERID=? AND pcm.CLASSID=? AND pd.OBJECTID=? AND pd.CLASSID=?" +
			" AND pcm.PROPERTYID=pd.PROPERTYID AND os.CLASSID=36 AND " +
			" os.ACCESSLEVEL >= ? AND p.VALUETYPE {2} ?" +
			" AND os.OBJECTID=pcm.PROPERTYID AND p.OBJECTID=pcm.PROPERTYID AND os.GROUPID=gm.GROUPID" +
			" UNION SELECT DISTINCT {3} FROM PTPROPCLASSMAP pcm, PTPROPERTIES p, PTOBJECTSECURITY os, PTVGROUPMEMBERSHIP gm" +
			" WHERE pcm.CLASSID=? AND gm.USERID=? AND pcm.CLASSID=? AND os.CLASSID=36 AND os.ACCESSLEVEL >= ?" +
			" AND p.VALUETYPE {2} ? AND os.OBJECTID=pcm.PROPERTYID AND p.OBJECTID=pcm.PROPERTYID" +
			" AND os.GROUPID=gm.GROUPID AND NOT EXISTS ( SELECT * FROM {1} pd WHERE pd.OBJECTID=? AND pd.CLASSID=? AND pcm.PROPERTYID=pd.PROPERTYID )" +
			" ORDER BY PROPERTYID"},
		{"T", "MSSQL", QUERY_ALL_PROPERTY_DATA, "SELECT DISTINCT {0} FROM PTPROPCLASSMAP pcm, {1} pd, PTPROPERTIES p, PTOBJECTSECURITY os, PTVGROUPMEMBERSHIP gm WHERE " +
			" pcm.CLASSID=? AND gm.USERID=? AND pcm.CLASSID=? AND pd.OBJECTID=? AND pd.CLASSID=?" +
			" AND pcm.PROPERTYID=pd.PROPERTYID AND os.CLASSID=36 AND " +
			" os.ACCESSLEVEL >= ? AND p.VALUETYPE {2} ?" +
			" AND os.OBJECTID=pcm.PROPERTYID AND p.OBJECTID=pcm.PROPERTYID AND os.GROUPID=gm.GROUPID" +
			" UNION SELECT DISTINCT {3} FROM PTPROPCLASSMAP pcm, PTPROPERTIES p, PTOBJECTSECURITY os, PTVGROUPMEMBERSHIP gm" +
			" WHERE pcm.CLASSID=? AND gm.USERID=? AND pcm.CLASSID=? AND os.CLASSID=36 AND os.ACCESSLEVEL >= ?" +
			" AND p.VALUETYPE {2} ? AND os.OBJECTID=pcm.PROPERTYID AND p.OBJECTID=pcm.PROPERTYID" +
			" AND os.GROUPID=gm.GROUPID AND NOT EXISTS ( SELECT * FROM {1} pd WHERE pd.OBJECTID=? AND pd.CLASSID=? AND pcm.PROPERTYID=pd.PROPERTYID )" +
			" ORDER BY PROPERTYID"},
		{"T", "DB2", QUERY_ALL_PROPERTY_DATA, "SELECT DISTINCT {0} FROM PTPROPCLASSMAP pcm, {1} pd, PTPROPERTIES p, PTOBJECTSECURITY os, PTVGROUPMEMBERSHIP gm WHERE " +
			" pcm.CLASSID=? AND gm.USERID=? AND pcm.CLASSID=? AND pd.OBJECTID=? AND pd.CLASSID=?" +
			" AND pcm.PROPERTYID=pd.PROPERTYID AND os.CLASSID=36 AND " +
			" os.ACCESSLEVEL >= ? AND p.VALUETYPE {2} ?" +
			" AND os.OBJECTID=pcm.PROPERTYID AND p.OBJECTID=pcm.PROPERTYID AND os.GROUPID=gm.GROUPID" +
			" UNION SELECT DISTINCT {0} FROM PTPROPERTIES p, PTOBJECTSECURITY os, PTVGROUPMEMBERSHIP gm, PTPROPCLASSMAP pcm" +
			" LEFT OUTER JOIN {1} pd on pcm.PROPERTYID=pd.PROPERTYID AND pd.OBJECTID=? AND pd.CLASSID=?" +
			" WHERE pcm.CLASSID=? AND gm.USERID=? AND pcm.CLASSID=? AND os.CLASSID=36 AND os.ACCESSLEVEL >= ?" +
			" AND p.VALUETYPE {2} ? AND os.OBJECTID=pcm.PROPERTYID AND p.OBJECTID=pcm.PROPERTYID" +
			" AND os.GROUPID=gm.GROUPID AND NOT EXISTS ( SELECT * FROM {1} pd WHERE pd.OBJECTID=? AND pd.CLASSID=? AND pcm.PROPERTYID=pd.PROPERTYID )" +
			" ORDER BY PROPERTYID"},
		{"T",	"ANSI",		QUERY_ALL_PROPERTY_MAPPINGS_FOR_CLASS,	"SELECT DISTINCT {0} FROM PTPROPCLASSMAP pcm, PTPROPERTIES p WHERE pcm.PROPERTYID=p.OBJECTID"},
		{"T",	"ANSI",		QUERY_CLASS_MAPPINGS_FOR_PROPERTY,	"SELECT CLASSID FROM PTPROPCLASSMAP WHERE PROPERTYID=?"},
		{"T",	"ANSI",		QUERY_MANAGED_PICKLIST_DATA,	"SELECT DISTINCT PICKDATA, SORTDATA FROM PTPICKLISTDATA WHERE PROPERTYID=? ORDER BY SORTDATA"},
		{"T",	"ANSI",		QUERY_PICKTREE_DATA,			"SELECT DISTINCT {0}, {1} FROM {2} {3} ORDER BY {4}"},
		{"T",	"ANSI",		QUERY_PROPERTY_MAPPING_FOR_CLASS,	"SELECT DISTINCT {0} FROM PTPROPCLASSMAP pcm, PTPROPERTIES p WHERE pcm.CLASSID=? AND pcm.PROPERTYID=p.OBJECTID"},
		{"T", "ORCL", QUERY_SINGLE_PROPERTY_DATA, "SELECT DISTINCT {0} FROM PTPROPCLASSMAP pcm, {1} pd, PTPROPERTIES p, PTOBJECTSECURITY os, PTVGROUPMEMBERSHIP gm WHERE " +
			" pcm.CLASSID=? AND gm.USERID=? AND pcm.CLASSID=? AND pd.OBJECTID=? AND pd.CLASSID=?" +
			" AND pcm.PROPERTYID=pd.PROPERTYID AND os.CLASSID=36 AND " +
			" os.ACCESSLEVEL >= ? AND p.VALUETYPE {2} ?" +
			" AND pcm.PROPERTYID=? AND os.OBJECTID=? AND p.OBJECTID=? AND os.GROUPID=gm.GROUPID" +
			" UNION SELECT DISTINCT {3} FROM PTPROPCLASSMAP pcm, PTPROPERTIES p, PTOBJECTSECURITY os, PTVGROUPMEMBERSHIP gm" +
			" WHERE pcm.CLASSID=? AND gm.USERID=? AND pcm.CLASSID=? AND os.CLASSID=36 AND os.ACCESSLEVEL >= ?" +
			" AND p.VALUETYPE {2} ? AND pcm.PROPERTYID=? AND os.OBJECTID=? AND p.OBJECTID=? AND os.GROUPID=gm.GROUPID" +
			" AND NOT EXISTS ( SELECT * FROM {1} pd WHERE pd.OBJECTID=? AND pd.CLASSID=? AND pcm.PROPERTYID=pd.PROPERTYID )" +
			" ORDER BY PROPERTYID"},
		{"T", "MSSQL", QUERY_SINGLE_PROPERTY_DATA, "SELECT DISTINCT {0} FROM PTPROPCLASSMAP pcm, {1} pd, PTPROPERTIES p, PTOBJECTSECURITY os, PTVGROUPMEMBERSHIP gm WHERE " +
			" pcm.CLASSID=? AND gm.USERID=? AND pcm.CLASSID=? AND pd.OBJECTID=? AND pd.CLASSID=?" +
			" AND pcm.PROPERTYID=pd.PROPERTYID AND os.CLASSID=36 AND " +
			" os.ACCESSLEVEL >= ? AND p.VALUETYPE {2} ?" +
			" AND pcm.PROPERTYID=? AND os.OBJECTID=? AND p.OBJECTID=? AND os.GROUPID=gm.GROUPID" +
			" UNION SELECT DISTINCT {3} FROM PTPROPCLASSMAP pcm, PTPROPERTIES p, PTOBJECTSECURITY os, PTVGROUPMEMBERSHIP gm" +
			" WHERE pcm.CLASSID=? AND gm.USERID=? AND pcm.CLASSID=? AND os.CLASSID=36 AND os.ACCESSLEVEL >= ?" +
			" AND p.VALUETYPE {2} ? AND pcm.PROPERTYID=? AND os.OBJECTID=? AND p.OBJECTID=? AND os.GROUPID=gm.GROUPID" +
			" AND NOT EXISTS ( SELECT * FROM {1} pd WHERE pd.OBJECTID=? AND pd.CLASSID=? AND pcm.PROPERTYID=pd.PROPERTYID )" +
			" ORDER BY PROPERTYID"},
		{"T", "DB2", QUERY_SINGLE_PROPERTY_DATA, "SELECT DISTINCT {0} FROM PTPROPCLASSMAP pcm, {1} pd, PTPROPERTIES p, PTOBJECTSECURITY os, PTVGROUPMEMBERSHIP gm WHERE " +
			" pcm.CLASSID=? AND gm.USERID=? AND pcm.CLASSID=? AND pd.OBJECTID=? AND pd.CLASSID=?" +
			" AND pcm.PROPERTYID=pd.PROPERTYID AND os.CLASSID=36 AND " +
			" os.ACCESSLEVEL >= ? AND p.VALUETYPE {2} ?" +
			" AND pcm.PROPERTYID=? AND os.OBJECTID=? AND p.OBJECTID=? AND os.GROUPID=gm.GROUPID" +
			" UNION SELECT DISTINCT {0} FROM PTPROPERTIES p, PTOBJECTSECURITY os, PTVGROUPMEMBERSHIP gm, PTPROPCLASSMAP pcm" +
			" LEFT OUTER JOIN {1} pd on pcm.PROPERTYID=pd.PROPERTYID AND pd.OBJECTID=? AND pd.CLASSID=?" +
			" WHERE pcm.CLASSID=? AND gm.USERID=? AND pcm.CLASSID=? AND os.CLASSID=36 AND os.ACCESSLEVEL >= ?" +
			" AND p.VALUETYPE {2} ? AND pcm.PROPERTYID=? AND os.OBJECTID=? AND p.OBJECTID=? AND os.GROUPID=gm.GROUPID" +
			" AND NOT EXISTS ( SELECT * FROM {1} pd WHERE pd.OBJECTID=? AND pd.CLASSID=? AND pcm.PROPERTYID=pd.PROPERTYID )" +
			" ORDER BY PROPERTYID"},
		{"F",	"ANSI",		UPDATE_FOLDER_STATUS,		"UPDATE PTFOLDERSTATUS SET STATUS = 1 WHERE OBJECTID=?"},
		{"F","MSSQL",UPDATE_PROPERTY_DATA,"UPDATE {0} SET VALUE=?, LASTMODIFIED_T=GETDATE() WHERE OBJECTID=? AND CLASSID=? AND PROPERTYID=? AND PAGEID=?"},
		{"F","ORCL",UPDATE_PROPERTY_DATA,"UPDATE {0} SET VALUE=?, LASTMODIFIED_T=SYSDATE WHERE OBJECTID=? AND CLASSID=? AND PROPERTYID=? AND PAGEID=?"},
		{"F","DB2",UPDATE_PROPERTY_DATA,"UPDATE {0} SET VALUE=?, LASTMODIFIED_T=current timestamp WHERE OBJECTID=? AND CLASSID=? AND PROPERTYID=? AND PAGEID=?"},
		{"F",	"ANSI",		UPDATE_SEARCH_STATUS,		"UPDATE PTSEARCHSTATUS SET STATUS = 1 WHERE OBJECTID=? AND CLASSID=?"},
	};

	/**
	 * Created eagerly when the class loads; its helper stays null until the first GetQuery call.
	 */
	private static PropertyPkgSQL instance = new PropertyPkgSQL();
	

	/**
	 * Set once by whichever GetQuery runs first. Both GetQuery methods are static synchronized and
	 * lock the class, so two first calls cannot both build it.
	 */
	private OpenQueryHelper helper;

	public static synchronized String GetQuery(String query)
	{
		// The null check makes the build lazy, so InternalSession's database service must be
		// available by the first lookup rather than at class load.
		if(instance.helper == null)
		{
		    instance.helper = new OpenQueryHelper(InternalSession.GetDatabaseService(),dbQueries, "com.lansadex.server.impl.properties");
		    // Init runs right after construction, before any lookup uses the helper.
		    instance.helper.Init();
		}
		// Returns the text without passing it through ReplaceTokens, which suits statements that
		// use only ? markers.
		return instance.helper.GetQuery(query);
	}

    /**
     * Repeats the lazy setup of the one-argument form, then passes the fetched text and params to
     * Global.ReplaceTokens and returns the result. Statements carrying {n} placeholders, such as
     * DELETE_PROPERTY_DATA or QUERY_PICKTREE_DATA, go through this form.
     */
    public static synchronized String GetQuery(String query, Object[] params) {
        if (instance.helper == null) {
            instance.helper = new OpenQueryHelper(InternalSession
                    .GetDatabaseService(), dbQueries,
                    "com.lansadex.server.impl.properties");
            instance.helper.Init();
        }

        String formattedQuery = instance.helper.GetQuery(query);
        formattedQuery = Global.ReplaceTokens(formattedQuery, params);
        return formattedQuery;
    }

    /**
     * Returns the table itself, the same array handed to the helper, not a copy.
     */
    public String[][] RegisterQueries() {
		return dbQueries;
	}
}
