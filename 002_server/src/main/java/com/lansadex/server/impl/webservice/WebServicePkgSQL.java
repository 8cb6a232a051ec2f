/*
 * Keeps a fixed table of named SQL statements for web services and their remote servers, and
 * returns statement text by name. Both static GetQuery overloads share one OpenQueryHelper held on
 * a single instance. That helper is built from the table on the first call and initialised before
 * any lookup. The two-argument overload also passes the looked-up text through
 * Global.ReplaceTokens, and RegisterQueries exposes the same table through IPkgSQL.
 */
package com.lansadex.server.impl.webservice;

import com.lansadex.openkernel.util.IPkgSQL;
import com.lansadex.openkernel.util.OpenQueryHelper;
import com.lansadex.server.impl.core.Global;
import com.lansadex.server.impl.core.InternalSession;

public class WebServicePkgSQL implements IPkgSQL
{
    /**
     * Null until the first GetQuery call, then reused by every later lookup.
     */
    private OpenQueryHelper m_QH;
    /**
     * Created once when the class loads; the static methods use it only to hold the shared helper.
     */
    private static WebServicePkgSQL m_Instance = new WebServicePkgSQL();
    public static final String SELECT_USERINTERFACEID = "SELECT_USERINTERFACEID";
    
    public static final String UPDATE_LASTMODIFIED_FEDPORTALS_FOR_REMOTESERVER = "UPDATE_LASTMODIFIED_FEDPORTALS_FOR_REMOTESERVER";
    
    public static final String UPDATE_LASTMODIFIED_AUTHSOURCES_FOR_REMOTESERVER = "UPDATE_LASTMODIFIED_AUTHSOURCES_FOR_REMOTESERVER";
    
    public static final String UPDATE_LASTMODIFIED_FOR_REMOTESERVER = "UPDATE_LASTMODIFIED_FOR_REMOTESERVER";
    
    public static final String SELECT_REMOTESERVER_IS_USED_WEBSERVICE = "SELECT_REMOTESERVER_IS_USED_WEBSERVICE";
    
    public static final String UPDATE_LASTMODIFIED_GADGETS_FOR_REMOTESERVER = "UPDATE_LASTMODIFIED_GADGETS_FOR_REMOTESERVER";    
    
    /**
     * Each row has a T/F flag, the string ANSI, the name key and the SQL text. The UPDATE rows
     * bind last-modified value, modifier and remote server ID, in that order.
     */
    private static final String dbQueries[][] = {
        {"T", "ANSI", SELECT_REMOTESERVER_IS_USED_WEBSERVICE, "SELECT OBJECTID FROM PTWEBSERVICES WHERE GADGETSERVERID=? "},        
        {"T", "ANSI", SELECT_USERINTERFACEID,  "SELECT ObjectID FROM PTUserInterfaces WHERE UniqueID = ?" },
        {"F", "ANSI", UPDATE_LASTMODIFIED_AUTHSOURCES_FOR_REMOTESERVER, "UPDATE PTAUTHSOURCES Set LASTMODIFIED=?, LASTMODIFIEDBY=? WHERE WEBSERVICEID IN (SELECT OBJECTID FROM PTWEBSERVICES WHERE GADGETSERVERID=?)" },        
        {"F", "ANSI", UPDATE_LASTMODIFIED_FEDPORTALS_FOR_REMOTESERVER, "UPDATE PTFEDPORTALS Set LASTMODIFIED=?, LASTMODIFIEDBY=? WHERE WEBSERVICEID IN (SELECT OBJECTID FROM PTWEBSERVICES WHERE GADGETSERVERID=?)" },
        {"F", "ANSI", UPDATE_LASTMODIFIED_FOR_REMOTESERVER, "UPDATE PTWEBSERVICES Set LASTMODIFIED=?, LASTMODIFIEDBY=? WHERE GADGETSERVERID=?" },
        {"F", "ANSI", UPDATE_LASTMODIFIED_GADGETS_FOR_REMOTESERVER, "UPDATE PTGADGETS Set LASTMODIFIED=?, LASTMODIFIEDBY=? WHERE WEBSERVICEID IN (SELECT OBJECTID FROM PTWEBSERVICES WHERE GADGETSERVERID=?)" }
    };    
    
    /**
     * Static synchronized methods lock the class, so the two overloads cannot both create the
     * helper; Init runs before the first lookup.
     */
    public synchronized static String GetQuery(String s)
    {
        if(m_Instance.m_QH == null)
        {
            m_Instance.m_QH = new OpenQueryHelper(InternalSession.GetDatabaseService(), dbQueries, "com.lansadex.server.impl.webservice");
            m_Instance.m_QH.Init();
        }
        return m_Instance.m_QH.GetQuery(s);
    }

    /**
     * The looked-up text and aobj are passed together to Global.ReplaceTokens.
     */
    public synchronized static String GetQuery(String s, Object aobj[])
    {
        if(m_Instance.m_QH == null)
        {
            m_Instance.m_QH = new OpenQueryHelper(InternalSession.GetDatabaseService(), dbQueries, "com.lansadex.server.impl.webservice");
            m_Instance.m_QH.Init();
        }
        String s1 = m_Instance.m_QH.GetQuery(s);
        return Global.ReplaceTokens(s1, aobj);
    }

    public String[][] RegisterQueries()
    {
        // Returns the static array itself, not a copy.
        return dbQueries;
    }
}
