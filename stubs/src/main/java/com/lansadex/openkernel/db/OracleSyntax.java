// Stand-in for the maker's database kernel: the Oracle forms of the SQL tables' ORCL rows that H2's
// Oracle mode does not take, turned into H2's before a statement is prepared: old-style outer joins
// ("z.a (+)= x.b") and HAVING written before GROUP BY; and Oracle's way with views in the way of a
// DROP (they are set aside, then made again, invalid until what they use is there again).
package com.lansadex.openkernel.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OracleSyntax {
    private static final Pattern HAVING_FIRST = Pattern.compile("(?is)(.*?)\\s+HAVING\\s+(.+?)\\s+GROUP\\s+BY\\s+(.+?)(\\s+ORDER\\s+BY\\s.*)?");
    private static final Pattern OUTER_JOIN = Pattern.compile("(?is)(.*?\\bFROM\\s+)(.+?)\\s+WHERE\\s+(.+?)(\\s+(?:GROUP|ORDER)\\s+BY\\s.*)?");
    private static final Pattern OPTIONAL_COLUMN = Pattern.compile("(\\w+)\\.\\w+\\s*\\(\\+\\)");
    private static final Pattern VIEW_IN_THE_WAY = Pattern.compile("(?:referenced by|because) \"(?:PUBLIC\\.)?(\\w+)\"");
    private static final String VIEWS = "SELECT TABLE_NAME, VIEW_DEFINITION, STATUS FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = CURRENT_SCHEMA";

    static String ToH2(String sql) {
        Matcher m = HAVING_FIRST.matcher(sql);
        if (m.matches() && !m.group(1).toUpperCase().matches("(?s).*\\bGROUP\\s+BY\\b.*") && !m.group(3).toUpperCase().contains("HAVING"))
            sql = m.group(1) + " GROUP BY " + m.group(3) + " HAVING " + m.group(2) + (m.group(4) == null ? "" : m.group(4));
        m = OUTER_JOIN.matcher(sql);
        return sql.contains("(+)") && m.matches() ? OuterJoins(m) : sql;
    }

    /** FROM a, b, z WHERE z.x (+)= a.y AND ... becomes FROM a CROSS JOIN b LEFT JOIN z ON z.x = a.y WHERE ... */
    private static String OuterJoins(Matcher m) {
        Map<String, String> tables = new LinkedHashMap<>();
        for (String table : Split(m.group(2), ",")) {
            String[] words = table.trim().split("\\s+");
            tables.put(words[words.length - 1].toUpperCase(), table.trim());
        }
        Map<String, List<String>> joins = new LinkedHashMap<>();
        List<String> where = new ArrayList<>();
        for (String cond : Split(m.group(3), "AND")) {
            Matcher c = OPTIONAL_COLUMN.matcher(cond);
            if (c.find())
                joins.computeIfAbsent(c.group(1).toUpperCase(), k -> new ArrayList<>()).add(cond.replace("(+)", "").trim());
            else
                where.add(cond.trim());
        }
        List<String> required = new ArrayList<>();
        tables.forEach((alias, table) -> { if (!joins.containsKey(alias)) required.add(table); });
        StringBuilder sb = new StringBuilder(m.group(1)).append(String.join(" CROSS JOIN ", required));
        joins.forEach((alias, conds) -> sb.append(" LEFT JOIN ").append(tables.get(alias)).append(" ON ").append(String.join(" AND ", conds)));
        if (!where.isEmpty())
            sb.append(" WHERE ").append(String.join(" AND ", where));
        return sb.append(m.group(4) == null ? "" : m.group(4)).toString();
    }

    /** Splits at a separator (a comma or the word AND) outside parentheses and quotes. */
    private static List<String> Split(String text, String separator) {
        List<String> parts = new ArrayList<>();
        int depth = 0, start = 0;
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            quoted ^= ch == '\'';
            if (quoted)
                continue;
            depth += ch == '(' ? 1 : ch == ')' ? -1 : 0;
            if (depth == 0 && text.regionMatches(true, i, separator, 0, separator.length())
                    && (separator.equals(",") || (i > 0 && Character.isWhitespace(text.charAt(i - 1))
                        && i + 3 < text.length() && Character.isWhitespace(text.charAt(i + 3))))) {
                parts.add(text.substring(start, i));
                start = i + separator.length();
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    /**
     * Where H2 refuses to drop a view or a column that a view uses (90107, 90083), that view and
     * the views on it are dropped; returns their definitions (null for any other error).
     */
    static Map<String, String> SetAsideViews(Connection conn, SQLException e) {
        Matcher m = VIEW_IN_THE_WAY.matcher(String.valueOf(e.getMessage()));
        if ((e.getErrorCode() != 90107 && e.getErrorCode() != 90083) || !m.find())
            return null;
        Map<String, String> views = new LinkedHashMap<>();
        try (Statement s = conn.createStatement()) {
            try (ResultSet r = s.executeQuery(VIEWS)) {
                while (r.next())
                    views.put(r.getString(1), r.getString(2));
            }
            s.execute("DROP VIEW \"" + m.group(1) + "\" CASCADE");
            try (ResultSet r = s.executeQuery(VIEWS)) {
                while (r.next())
                    views.remove(r.getString(1));
            }
            return views;
        }
        catch (SQLException e2) {
            e.addSuppressed(e2);
            return null;
        }
    }

    /** Makes the set-aside views again (FORCE: invalid while what they use is missing). */
    static void PutBackViews(Connection conn, Map<String, String> views) throws SQLException {
        try (Statement s = conn.createStatement()) {
            for (Map.Entry<String, String> view : views.entrySet())
                s.execute("CREATE FORCE VIEW \"" + view.getKey() + "\" AS " + view.getValue());
        }
    }

    /** After a view is made, the invalid views that compile again become valid. */
    static void RecompileViews(Connection conn, String sql) throws SQLException {
        if (!sql.trim().toUpperCase().startsWith("CREATE VIEW "))
            return;
        List<String> invalid = new ArrayList<>();
        try (Statement s = conn.createStatement()) {
            try (ResultSet r = s.executeQuery(VIEWS)) {
                while (r.next())
                    if ("INVALID".equals(r.getString(3)))
                        invalid.add(r.getString(1));
            }
            for (String view : invalid)
                try {
                    s.execute("ALTER VIEW \"" + view + "\" RECOMPILE");
                }
                catch (SQLException e) {
                    // still invalid: what it uses is not there yet
                }
        }
    }
}
