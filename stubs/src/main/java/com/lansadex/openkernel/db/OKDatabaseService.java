// Stand-in for the maker's database kernel: the database service on an embedded H2 database in
// Oracle compatibility mode, through a small H2 connection pool.
package com.lansadex.openkernel.db;

import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openkernel.exceptions.OKSQLDupKeyException;
import com.lansadex.openkernel.exceptions.OKSQLException;
import com.lansadex.openkernel.impl.db.DBTransaction;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.h2.jdbcx.JdbcConnectionPool;

public class OKDatabaseService implements IOKDatabaseService {
    private final JdbcConnectionPool m_pool;
    private final List<IOKSQLCallbackListener> m_listeners = new CopyOnWriteArrayList<>();

    public OKDatabaseService(String strURL, String strUser, String strPassword) {
        m_pool = JdbcConnectionPool.create(strURL, strUser, strPassword);
        m_pool.setMaxConnections(32);
    }

    /** A pooled connection; closing it hands it back. */
    public Connection GetConnection() {
        try {
            return m_pool.getConnection();
        }
        catch (SQLException e) {
            throw SQLError(e, "connecting to the database");
        }
    }

    public IOKDBCommand CreatePTCommand(String strSQL) {
        return new OKDBStatement(this, strSQL, 0, false);
    }

    public IOKDBCommand CreatePTCommand(String strSQL, int iTimeoutSecs) {
        return new OKDBStatement(this, strSQL, iTimeoutSecs, false);
    }

    public IOKDBCursor CreatePTCursor(String strSQL) {
        return new OKDBStatement(this, strSQL, 0, false);
    }

    public IOKDBCursor CreatePTCursor(String strSQL, int iTimeoutSecs) {
        return new OKDBStatement(this, strSQL, iTimeoutSecs, false);
    }

    public IOKDBStoredProcedureCommand CreatePTStoredProcedureCommand(String strSQL) {
        return new OKDBStatement(this, strSQL, 0, true);
    }

    public IOKDBTransaction CreatePTTransaction() {
        return new DBTransaction(this);
    }

    public int GetDatabaseType() {
        return 1;
    }

    public XPDateTime GetDatabaseTime() {
        try (Connection conn = GetConnection(); Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("SELECT LOCALTIMESTAMP FROM DUAL")) {
            rs.next();
            return new XPDateTime(rs.getTimestamp(1).getTime());
        }
        catch (SQLException e) {
            throw SQLError(e, "reading the database time");
        }
    }

    public void RegisterSQLCallbackListener(IOKSQLCallbackListener listener) {
        m_listeners.add(listener);
    }

    List<IOKSQLCallbackListener> GetListeners() {
        return m_listeners;
    }

    /** OKSQLDupKeyException for a broken unique key, else OKSQLException. */
    public static OKSQLException SQLError(SQLException e, String strWhat) {
        String msg = "SQL error " + e.getSQLState() + " " + strWhat + ": " + e.getMessage();
        return "23505".equals(e.getSQLState()) ? new OKSQLDupKeyException(msg, e) : new OKSQLException(msg, e);
    }
}
