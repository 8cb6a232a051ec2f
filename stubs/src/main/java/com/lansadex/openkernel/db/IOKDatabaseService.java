// Stand-in for the maker's database kernel: the portal database service (embedded H2 over JDBC).
package com.lansadex.openkernel.db;

import com.lansadex.openfoundation.util.XPDateTime;

public interface IOKDatabaseService {
    IOKDBCommand CreatePTCommand(String strSQL);

    IOKDBCommand CreatePTCommand(String strSQL, int iTimeoutSecs);

    IOKDBCursor CreatePTCursor(String strSQL);

    IOKDBCursor CreatePTCursor(String strSQL, int iTimeoutSecs);

    IOKDBStoredProcedureCommand CreatePTStoredProcedureCommand(String strSQL);

    IOKDBTransaction CreatePTTransaction();

    /** The server's code for the SQL dialect: 1 Oracle (the stand-in runs H2 in Oracle mode), 2 SQL Server. */
    int GetDatabaseType();

    XPDateTime GetDatabaseTime();

    void RegisterSQLCallbackListener(IOKSQLCallbackListener listener);
}
