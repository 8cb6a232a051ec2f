// Stand-in for the maker's database kernel: one SQL statement (command, cursor or stored procedure
// call). Values are kept as bound (0-based) and handed to JDBC (1-based) when it runs; given SQL
// is passed to H2 unchanged (H2 itself handles the JDBC escapes {oj ...}, {fn ...}) but for the
// casts of Prepare and the Oracle forms OracleSyntax turns into H2's.
package com.lansadex.openkernel.db;

import com.lansadex.openfoundation.util.XPArrayList;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openkernel.exceptions.OKDBException;
import com.lansadex.openkernel.impl.db.DBTransaction;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

class OKDBStatement implements IOKDBCursor, IOKDBStoredProcedureCommand {
    private final OKDatabaseService m_service;
    private final String m_strSQL;
    private final int m_nTimeoutSecs;
    private final boolean m_bProcedure;
    private final List<Object> m_values = new ArrayList<>();
    private final List<Object[]> m_batch = new ArrayList<>();

    OKDBStatement(OKDatabaseService service, String strSQL, int nTimeoutSecs, boolean bProcedure) {
        m_service = service;
        m_strSQL = strSQL;
        m_nTimeoutSecs = nTimeoutSecs;
        m_bProcedure = bProcedure;
    }

    private void Set(int nIndex, Object value) {
        while (m_values.size() <= nIndex)
            m_values.add(null);
        m_values.set(nIndex, value);
    }

    public void SetInt(int nIndex, int nValue) {
        Set(nIndex, nValue);
    }

    public void SetFloat(int nIndex, float fValue) {
        Set(nIndex, fValue);
    }

    public void SetString(int nIndex, String strValue) {
        Set(nIndex, strValue);
    }

    public void SetDate(int nIndex, XPDateTime dtValue) {
        Set(nIndex, dtValue);
    }

    /** The type is not needed: H2 takes an untyped NULL. */
    public void SetNull(int nIndex, int nType) {
        Set(nIndex, null);
    }

    public int Execute() {
        return Execute(null);
    }

    public int Execute(IOKDBTransaction transaction) {
        List<Object[]> one = new ArrayList<>();
        one.add(m_values.toArray());
        return Run(transaction, one);
    }

    public void AddBatch(IOKDBTransaction transaction) {
        m_batch.add(m_values.toArray());
    }

    public void ExecuteBatch(IOKDBTransaction transaction) {
        List<Object[]> batch = new ArrayList<>(m_batch);
        m_batch.clear();
        if (!batch.isEmpty())
            Run(transaction, batch);
    }

    /**
     * Runs the statement once per value set, in the transaction or else on its own auto-commit
     * connection; then tells the listeners what ran.
     */
    private int Run(IOKDBTransaction transaction, List<Object[]> valueSets) {
        Connection conn = GetConnection(transaction);
        String sql = m_bProcedure ? "{call " + m_strSQL + "}" : m_strSQL;
        int nRows = 0;
        try (PreparedStatement ps = Prepare(conn, sql, valueSets.get(0))) {
            if (m_nTimeoutSecs > 0)
                ps.setQueryTimeout(m_nTimeoutSecs);
            for (Object[] values : valueSets) {
                Bind(ps, values);
                if (valueSets.size() > 1)
                    ps.addBatch();
                else if (!ps.execute())
                    nRows = Math.max(ps.getUpdateCount(), 0);
            }
            if (valueSets.size() > 1)
                for (int n : ps.executeBatch())
                    nRows += Math.max(n, 0);
            for (Object[] values : valueSets)
                for (IOKSQLCallbackListener listener : m_service.GetListeners()) {
                    XPArrayList args = new XPArrayList();
                    for (Object v : values)
                        args.Add(v);
                    listener.SetQueryInfo(m_strSQL, args);
                }
            OracleSyntax.RecompileViews(conn, sql);
            return nRows;
        }
        catch (SQLException e) {
            java.util.Map<String, String> views = OracleSyntax.SetAsideViews(conn, e);
            if (views == null)
                throw OKDatabaseService.SQLError(e, "running " + m_strSQL);
            nRows = Run(transaction, valueSets);
            try {
                OracleSyntax.PutBackViews(conn, views);
            }
            catch (SQLException e2) {
                throw OKDatabaseService.SQLError(e2, "making again the views set aside for " + m_strSQL);
            }
            return nRows;
        }
        finally {
            Release(transaction, conn);
        }
    }

    public IOKDBResultSet Open(int nMaxRows) {
        return Open(null, nMaxRows, 0);
    }

    public IOKDBResultSet Open(int nMaxRows, int nSkipRows) {
        return Open(null, nMaxRows, nSkipRows);
    }

    public IOKDBResultSet Open(IOKDBTransaction transaction, int nMaxRows) {
        return Open(transaction, nMaxRows, 0);
    }

    private IOKDBResultSet Open(IOKDBTransaction transaction, int nMaxRows, int nSkipRows) {
        Connection conn = GetConnection(transaction);
        try (PreparedStatement ps = Prepare(conn, m_strSQL, m_values.toArray())) {
            if (m_nTimeoutSecs > 0)
                ps.setQueryTimeout(m_nTimeoutSecs);
            if (nMaxRows > 0)
                ps.setMaxRows(nMaxRows + Math.max(nSkipRows, 0));
            Bind(ps, m_values.toArray());
            try (ResultSet rs = ps.executeQuery()) {
                for (int i = 0; i < nSkipRows && rs.next(); i++) {
                }
                return new OKDBResultSet(rs);
            }
        }
        catch (SQLException e) {
            throw OKDatabaseService.SQLError(e, "querying " + m_strSQL);
        }
        finally {
            Release(transaction, conn);
        }
    }

    /**
     * H2 cannot type a bare "?" that stands on both sides of a UNION (error 50004); such a
     * statement is prepared again with each "?" cast to the type of its bound value, as the
     * DB2 rows of the SQL tables do in their text.
     */
    private PreparedStatement Prepare(Connection conn, String sql, Object[] values) throws SQLException {
        sql = OracleSyntax.ToH2(sql);
        try {
            return m_bProcedure ? conn.prepareCall(sql) : conn.prepareStatement(sql);
        }
        catch (SQLException e) {
            if (m_bProcedure || e.getErrorCode() != 50004)
                throw e;
            StringBuilder typed = new StringBuilder();
            boolean bQuoted = false;
            int n = 0;
            for (char ch : sql.toCharArray()) {
                bQuoted ^= ch == '\'';
                if (ch != '?' || bQuoted) {
                    typed.append(ch);
                    continue;
                }
                Object v = n < values.length ? values[n] : null;
                n++;
                String type = v instanceof Integer ? "INT" : v instanceof Float ? "REAL"
                    : v instanceof String ? "VARCHAR" : v instanceof XPDateTime ? "TIMESTAMP" : null;
                typed.append(type == null ? "?" : "CAST(? AS " + type + ")");
            }
            return conn.prepareStatement(typed.toString());
        }
    }

    private Connection GetConnection(IOKDBTransaction transaction) {
        if (transaction != null)
            return ((DBTransaction) transaction).GetConnection();
        Connection conn = m_service.GetConnection();
        try {
            conn.setAutoCommit(true);
        }
        catch (SQLException e) {
            Release(null, conn);
            throw OKDatabaseService.SQLError(e, "connecting to the database");
        }
        return conn;
    }

    private static void Release(IOKDBTransaction transaction, Connection conn) {
        if (transaction == null) {
            try {
                conn.close();
            }
            catch (SQLException e) {
                throw new OKDBException("Cannot hand back a database connection", e);
            }
        }
    }

    private static void Bind(PreparedStatement ps, Object[] values) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (v == null)
                ps.setNull(i + 1, Types.NULL);
            else if (v instanceof XPDateTime)
                ps.setTimestamp(i + 1, new Timestamp(((XPDateTime) v).GetTimeInMilliSeconds()));
            else
                ps.setObject(i + 1, v);
        }
    }
}
