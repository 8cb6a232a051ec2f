// Stand-in for the maker's database kernel: a transaction holding one pooled JDBC connection
// (auto-commit off) from Begin until Commit or Abort.
package com.lansadex.openkernel.impl.db;

import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.db.OKDatabaseService;
import com.lansadex.openkernel.exceptions.OKDBException;
import java.sql.Connection;
import java.sql.SQLException;

public class DBTransaction implements IOKDBTransaction {
    private final OKDatabaseService m_service;
    private Connection m_conn;

    public DBTransaction(OKDatabaseService service) {
        m_service = service;
    }

    public void Begin() {
        if (m_conn != null)
            throw new OKDBException("The transaction has already begun");
        Connection conn = m_service.GetConnection();
        try {
            conn.setAutoCommit(false);
        }
        catch (SQLException e) {
            Close(conn);
            throw OKDatabaseService.SQLError(e, "beginning a transaction");
        }
        m_conn = conn;
    }

    /** The transaction's connection, for the statements run in it. */
    public Connection GetConnection() {
        if (m_conn == null)
            throw new OKDBException("The transaction is not running (Begin was not called, or it has ended)");
        return m_conn;
    }

    public void Commit() {
        Connection conn = GetConnection();
        m_conn = null;
        try {
            conn.commit();
        }
        catch (SQLException e) {
            throw OKDatabaseService.SQLError(e, "committing a transaction");
        }
        finally {
            Close(conn);
        }
    }

    public void Abort() {
        Connection conn = m_conn;
        m_conn = null;
        if (conn == null)
            return;
        try {
            conn.rollback();
        }
        catch (SQLException e) {
            throw OKDatabaseService.SQLError(e, "rolling back a transaction");
        }
        finally {
            Close(conn);
        }
    }

    private static void Close(Connection conn) {
        try {
            conn.close();
        }
        catch (SQLException e) {
            throw new OKDBException("Cannot hand back a database connection", e);
        }
    }
}
