/*
 * Holds a fixed table of named SQL statements for condition expressions and returns their text by
 * ID through one OpenQueryHelper, owned by a single static instance and created on first use. Both
 * GetQuery overloads are synchronized on the class, so the first caller builds the helper and runs
 * Init on it, and later callers reuse it. The overload that takes arguments also runs the SQL
 * through Global.ReplaceTokens, and RegisterQueries exposes the raw table.
 */
package com.lansadex.server.impl.condition;

import com.lansadex.openkernel.util.IPkgSQL;
import com.lansadex.openkernel.util.OpenQueryHelper;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;

public class ConditionPkgSQL implements IPkgSQL
{
	// Queries for Condition Operations
	public static final String EXPRESSIONSQL_ADD_SUBEXPRESSION                  = "EXPRESSIONSQL_ADD_SUBEXPRESSION";
	public static final String EXPRESSIONSQL_QUERY_SUBEXPRESSIONS               = "EXPRESSIONSQL_QUERY_SUBEXPRESSIONS";
	public static final String EXPRESSIONSQL_REMOVE_SUBEXPRESSION               = "EXPRESSIONSQL_REMOVE_SUBEXPRESSION";
	public static final String EXPRESSIONSQL_DELETE_EXPRESSION                  = "EXPRESSIONSQL_DELETE_EXPRESSION";
	public static final String EXPRESSIONSQL_QUERY_FOLDERS_OF_SUBPORTAL_TYPE    = "EXPRESSIONSQL_QUERY_FOLDERS_OF_SUBPORTAL_TYPE";
	
	/**
	 * Each row holds a flag, a dialect, a query ID and the SQL text; the flag is "T" on exactly
	 * the two SELECT rows. The ? placeholders are bound by position, so the order of arguments at
	 * call sites must follow the column order in each statement.
	 */
	private static final String[][] dbQueries =
	{
		{ "F", "ANSI", EXPRESSIONSQL_ADD_SUBEXPRESSION, "INSERT INTO PTEXPRESSIONSINEXPRESSIONS(ParentExpressionID, SubExpressionID) VALUES(?,?)" },
		{ "T", "ANSI", EXPRESSIONSQL_QUERY_SUBEXPRESSIONS, "SELECT SubExpressionID FROM PTEXPRESSIONSINEXPRESSIONS WHERE ParentExpressionID=?" },
		{ "F", "ANSI", EXPRESSIONSQL_REMOVE_SUBEXPRESSION, "DELETE FROM PTEXPRESSIONSINEXPRESSIONS WHERE ParentExpressionID=? AND SubExpressionID=?" },
		{ "F", "ANSI", EXPRESSIONSQL_DELETE_EXPRESSION, "DELETE FROM PTEXPRESSIONSINEXPRESSIONS WHERE SubExpressionID=?" },
		{ "T", "ANSI", EXPRESSIONSQL_QUERY_FOLDERS_OF_SUBPORTAL_TYPE, "SELECT FolderID, Name, IsLocalized, FolderType FROM PTAdminFolders WHERE FolderType!=1 AND FolderType!=0" },
	};

	private static ConditionPkgSQL instance = new ConditionPkgSQL();

	private OpenQueryHelper helper;
	
	public static synchronized String GetQuery(String id)
	{
		// The database service is needed on the first lookup, not when the class loads.
		if(instance.helper == null)
		{
			instance.helper = new OpenQueryHelper(InternalSession.GetDatabaseService(), dbQueries, "com.lansadex.server.impl.condition");
			instance.helper.Init();
		}
		
		return instance.helper.GetQuery(id);
	}
	
	public static synchronized String GetQuery(String id, Object[] formattingArgs)
	{
		if(instance.helper == null)
		{
			instance.helper = new OpenQueryHelper(InternalSession.GetDatabaseService(), dbQueries, "com.lansadex.server.impl.condition");
			instance.helper.Init();
		}
		String sql = instance.helper.GetQuery(id);
		// Argument substitution is applied to the text after it is looked up, and the shared
		// helper is left unchanged.
		return Global.ReplaceTokens(sql, formattingArgs);
	}

	 
	/**
	 * Returns the static array itself, not a copy.
	 */
	public String[][] RegisterQueries()
	{
		return dbQueries;
	}
}
