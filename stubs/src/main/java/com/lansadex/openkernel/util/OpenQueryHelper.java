// Stand-in for the maker's kernel library: looks up a package's named SQL (rows {flag, dialect,
// key, SQL}); a key's row for the database's dialect wins over its "ANSI" row.
package com.lansadex.openkernel.util;

import com.lansadex.openkernel.db.IOKDatabaseService;
import com.lansadex.openkernel.exceptions.OKDBException;
import java.util.HashMap;
import java.util.Map;

public class OpenQueryHelper {
    private final IOKDatabaseService m_service;
    private final String[][] m_queries;
    private final String m_strPackage;
    private final Map<String, String> m_sql = new HashMap<>();

    public OpenQueryHelper(IOKDatabaseService service, String[][] queries, String strPackage) {
        m_service = service;
        m_queries = queries;
        m_strPackage = strPackage;
    }

    /** Picks each key's SQL: the row of the database's dialect, else the ANSI row. */
    public void Init() {
        int nType = m_service.GetDatabaseType();
        String dialect = nType == 1 ? "ORCL" : nType == 2 ? "MSSQL" : "ANSI";
        m_sql.clear();
        for (String[] row : m_queries)
            if (row[1].equals("ANSI"))
                m_sql.putIfAbsent(row[2], row[3]);
        for (String[] row : m_queries)
            if (row[1].equals(dialect))
                m_sql.put(row[2], row[3]);
    }

    public String GetQuery(String strKey) {
        String sql = m_sql.get(strKey);
        if (sql == null)
            throw new OKDBException("No SQL '" + strKey + "' for this database in " + m_strPackage);
        return sql;
    }

    /** The stand-in puts no header before the SQL, so both forms give the same text. */
    public String GetQuery(String strKey, boolean bOmitHeader) {
        return GetQuery(strKey);
    }
}
