/*
 * Keeps a fixed table of three named gadget SQL statements and hands them out by id through one
 * OpenQueryHelper that all callers share. The first GetQuery call, through either overload, builds
 * that helper from the database service and initializes it. Both overloads are synchronized, so
 * this setup cannot run twice at once. The second overload also replaces tokens in the statement
 * with formattingArgs via Global.ReplaceTokens. RegisterQueries exposes the same table.
 */
package com.lansadex.server.impl.portlet;

import com.lansadex.openkernel.util.IPkgSQL;
import com.lansadex.openkernel.util.OpenQueryHelper;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;

public class GadgetPkgSQL implements IPkgSQL{

    /**
     * Each row holds two leading codes, a query id and the SQL text; the ids match the string
     * constants at the end of the class.
     */
    private static final String[][] dbQueries = new String[][] {
    	{"T","ANSI","GADGET_QUERY_MANDATORY_GROUPS","SELECT ug.Name, ug.ObjectID, ug.IsLocalized FROM PTUserGroups ug, PTMandGadgets mg, PTGadgetSecurity gs WHERE ug.ObjectID = mg.GroupID AND mg.GadgetID=? AND gs.ObjectID = mg.GadgetID AND gs.GroupID = mg.GroupID AND gs.ClassID = 43"},
		{"F", "ANSI", "UPDATE_LAST_MODIFIED_FOR_WEB_SERVICE", "UPDATE PTGadgets Set LASTMODIFIED=?, LASTMODIFIEDBY=? WHERE WEBSERVICEID=?"},
		{"T", "ANSI", "WEB_SERVICE_IS_USED_GADGET", "SELECT OBJECTID FROM PTGadgets WHERE WEBSERVICEID=? "},
	};

	private OpenQueryHelper helper;
	private static GadgetPkgSQL instance = new GadgetPkgSQL();
	
	public static synchronized String GetQuery(String id)
	{
		if(instance.helper==null)
		{
			instance.helper=new OpenQueryHelper(InternalSession.GetDatabaseService(), dbQueries,"com.lansadex.server.impl.portlet");
			instance.helper.Init();
		}

		String sql = instance.helper.GetQuery(id);

		return sql;		
	}

	public static synchronized String GetQuery(String id,Object[] formattingArgs)
	{
		if(instance.helper==null)
		{
			instance.helper=new OpenQueryHelper(InternalSession.GetDatabaseService(), dbQueries,"com.lansadex.server.impl.portlet");
			instance.helper.Init();
		}


		String sql = instance.helper.GetQuery(id);
		sql = Global.ReplaceTokens(sql, formattingArgs);

		return sql;
	}


	public String[][] RegisterQueries() 
	{
		return dbQueries;
	}

	public static final String GADGET_QUERY_MANDATORY_GROUPS = "GADGET_QUERY_MANDATORY_GROUPS";
	public static final String UPDATE_LAST_MODIFIED_FOR_WEB_SERVICE = "UPDATE_LAST_MODIFIED_FOR_WEB_SERVICE";
	public static final String WEB_SERVICE_IS_USED_GADGET = "WEB_SERVICE_IS_USED_GADGET";
}
