// Stand-in for the maker's database kernel: the rows of a JDBC result, copied into memory. Column
// values are turned into the types callers expect: whole numbers to Integer (Long if too big),
// other numbers to Double, dates and times to XPDateTime, CLOB to String, BLOB to byte[].
package com.lansadex.openkernel.db;

import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openkernel.exceptions.OKDBException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class OKDBResultSet implements IOKDBResultSet {
    private final List<IOKDBRow> m_rows = new ArrayList<>();

    OKDBResultSet(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        Map<String, Integer> names = new HashMap<>();
        for (int i = md.getColumnCount(); i >= 1; i--)
            names.put(md.getColumnLabel(i).toUpperCase(Locale.ROOT), i - 1);
        while (rs.next()) {
            Object[] values = new Object[md.getColumnCount()];
            for (int i = 0; i < values.length; i++)
                values[i] = Convert(rs.getObject(i + 1));
            m_rows.add(new Row(values, names));
        }
    }

    public boolean IsEmpty() {
        return m_rows.isEmpty();
    }

    public int GetNumRows() {
        return m_rows.size();
    }

    // A row past the end is null: callers test for it.
    public IOKDBRow GetRow(int nRow) {
        return nRow < m_rows.size() ? m_rows.get(nRow) : null;
    }

    private static Object Convert(Object v) throws SQLException {
        if (v instanceof Clob)
            return ((Clob) v).getSubString(1, (int) ((Clob) v).length());
        if (v instanceof Blob)
            return ((Blob) v).getBytes(1, (int) ((Blob) v).length());
        if (v instanceof java.util.Date)
            return new XPDateTime(((java.util.Date) v).getTime());
        if (v instanceof LocalDateTime)
            return new XPDateTime(((LocalDateTime) v).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        if (v instanceof LocalDate)
            return new XPDateTime(((LocalDate) v).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        if (v instanceof OffsetDateTime)
            return new XPDateTime(((OffsetDateTime) v).toInstant().toEpochMilli());
        if (v instanceof Byte || v instanceof Short)
            return ((Number) v).intValue();
        if (v instanceof BigDecimal || v instanceof Long) {
            BigDecimal d = v instanceof Long ? BigDecimal.valueOf((Long) v) : (BigDecimal) v;
            if (d.signum() == 0 || d.stripTrailingZeros().scale() <= 0) {
                long n = d.longValue();
                return n == (int) n ? (Object) (int) n : (Object) n;
            }
            return d.doubleValue();
        }
        return v;
    }

    private static class Row implements IOKDBRow {
        private final Object[] m_values;
        private final Map<String, Integer> m_names;

        Row(Object[] values, Map<String, Integer> names) {
            m_values = values;
            m_names = names;
        }

        public int GetNumColumns() {
            return m_values.length;
        }

        public Object GetColumn(int nIndex) {
            return m_values[nIndex];
        }

        public Object GetColumn(String strName) {
            Integer n = m_names.get(strName.toUpperCase(Locale.ROOT));
            if (n == null)
                throw new OKDBException("No column " + strName + " in the result");
            return m_values[n];
        }

        public int GetInt(int nIndex) {
            return ToInt(GetColumn(nIndex));
        }

        public int GetInt(String strName) {
            return ToInt(GetColumn(strName));
        }

        public String GetString(int nIndex) {
            return ToStr(GetColumn(nIndex));
        }

        public String GetString(String strName) {
            return ToStr(GetColumn(strName));
        }

        public XPDateTime GetDate(int nIndex) {
            return (XPDateTime) GetColumn(nIndex);
        }

        public XPDateTime GetDate(String strName) {
            return (XPDateTime) GetColumn(strName);
        }

        private static int ToInt(Object v) {
            if (v == null)
                return 0;
            if (v instanceof Number)
                return ((Number) v).intValue();
            if (v instanceof Boolean)
                return (Boolean) v ? 1 : 0;
            return Integer.parseInt(v.toString().trim());
        }

        private static String ToStr(Object v) {
            return v == null ? null : v instanceof byte[] ? new String((byte[]) v, java.nio.charset.StandardCharsets.UTF_8) : v.toString();
        }
    }
}
