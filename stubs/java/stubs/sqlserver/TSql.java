/*
 * Stand-in for Microsoft SQL Server, for the app's tests and start: turns the T-SQL texts the app sends into
 * statements the embedded H2 engine (MODE=MSSQLServer) runs. Text work only; SqlSession runs the result.
 */
package stubs.sqlserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TSql {
    /** Words that start a new statement on a new line of a batch written without ';' (as jTDS' own batches are). */
    private static final List<String> STARTERS = Arrays.asList("SET", "IF", "EXEC", "EXECUTE", "COMMIT", "ROLLBACK",
            "DECLARE", "USE", "PRINT");
    private static final Pattern DELETE_JOIN =
            Pattern.compile("(?is)^\\s*delete\\s+from\\s+([\\w\\[\\].]+)\\s+from\\s+(.+?)\\s+where\\s+(.+)$");
    /** A derived table whose only WHERE is "inner column = outerAlias.column", closing a scalar subquery. */
    private static final Pattern CORRELATED = Pattern.compile("(?is)\\(\\s*SELECT\\s+(DISTINCT\\s+)?([^()]*?)\\s+"
            + "(FROM\\s+[^()]*?)\\s+WHERE\\s+([\\w\\[\\].]+)\\s*=\\s*(\\w+)\\.([\\w\\[\\]]+)\\s*\\)\\s*(\\w+)\\s*\\)");
    private static final Pattern DMY = Pattern.compile("'(\\d{1,2})/(\\d{1,2})/(\\d{4})'");
    private static final Pattern QUOTED_ALIAS = Pattern.compile("(?i)\\bAS\\s+'([^']*)'");
    private static final Pattern GETDATE = Pattern.compile("(?i)\\bGETDATE\\s*\\(\\s*\\)");
    private static final Pattern PARAM = Pattern.compile("@P(\\d+)\\b");

    private TSql() {
    }

    /** Removes -- and block comments outside literals and identifiers. */
    static String stripComments(String sql) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < sql.length(); ) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"' || c == '[') {
                int end = skipQuoted(sql, i);
                out.append(sql, i, end);
                i = end;
            } else if (sql.startsWith("--", i)) {
                while (i < sql.length() && sql.charAt(i) != '\n') i++;
            } else if (sql.startsWith("/*", i)) {
                int end = sql.indexOf("*/", i + 2);
                i = end < 0 ? sql.length() : end + 2;
                out.append(' ');
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    /** Index after the literal or bracketed name starting at i. */
    static int skipQuoted(String s, int i) {
        char close = s.charAt(i) == '[' ? ']' : s.charAt(i);
        int j = i + 1;
        while (j < s.length()) {
            if (s.charAt(j) == close) {
                if (j + 1 < s.length() && s.charAt(j + 1) == close) j += 2;
                else return j + 1;
            } else j++;
        }
        return j;
    }

    /** Splits a batch into statements: top-level ';', and line breaks before a word of STARTERS. */
    static List<String> split(String batch) {
        String sql = stripComments(batch);
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        int depth = 0;
        for (int i = 0; i < sql.length(); ) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"' || c == '[') {
                int end = skipQuoted(sql, i);
                cur.append(sql, i, end);
                i = end;
                continue;
            }
            if (c == '(') depth++;
            if (c == ')') depth--;
            if (c == ';' && depth == 0) {
                add(out, cur);
            } else if (c == '\n' && depth == 0 && startsStatement(sql, i + 1, cur)) {
                add(out, cur);
            } else {
                cur.append(c);
            }
            i++;
        }
        add(out, cur);
        return out;
    }

    private static boolean startsStatement(String sql, int i, StringBuilder cur) {
        Matcher m = Pattern.compile("\\s*(\\w+)").matcher(sql).region(i, sql.length());
        if (!m.lookingAt() || cur.toString().trim().isEmpty()) return false;
        String word = m.group(1).toUpperCase(Locale.ROOT);
        if (!STARTERS.contains(word)) return false;
        return !(word.equals("SET") && cur.toString().trim().toUpperCase(Locale.ROOT).startsWith("UPDATE"));
    }

    private static void add(List<String> out, StringBuilder cur) {
        String s = cur.toString().trim();
        if (!s.isEmpty()) out.add(s);
        cur.setLength(0);
    }

    /** Index of the parenthesis closing the one at open. */
    static int close(String s, int open) {
        int depth = 0;
        for (int i = open; i < s.length(); ) {
            char c = s.charAt(i);
            if (c == '\'' || c == '"' || c == '[') {
                i = skipQuoted(s, i);
                continue;
            }
            if (c == '(') depth++;
            if (c == ')' && --depth == 0) return i;
            i++;
        }
        return s.length() - 1;
    }

    /** The rewrites H2 needs for one T-SQL statement. */
    static String rewrite(String sql, LocalDateTime clock, Predicate<String> numericColumn) {
        String s = deleteJoin(sql);
        s = correlated(s);
        // Each quoted d/m/yyyy text is read day first wherever it stands, even when it is not used
        // as a date: '5/6/2025' becomes '2025-06-05'. SQL Server reads such a string by its
        // DATEFORMAT and language settings and does not alter it.
        s = DMY.matcher(s).replaceAll(m -> String.format("'%s-%02d-%02d'", m.group(3),
                Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1))));
        s = QUOTED_ALIAS.matcher(s).replaceAll("AS \"$1\"");
        // On SQL Server these two differ when a trigger inserts into a table with an identity
        // column, because @@IDENTITY then gives the trigger's value.
        s = s.replaceAll("(?i)@@IDENTITY\\b", "SCOPE_IDENTITY()").replaceAll("(?i)@@MAX_PRECISION\\b", "38");
        // With a clock set, every GETDATE() becomes that one fixed instant, unlike SQL Server,
        // whose GETDATE() follows its system clock.
        if (clock != null)
            s = GETDATE.matcher(s).replaceAll("CAST('" + clock.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"))
                    + "' AS DATETIME)");
        s = calls(s, "CONVERT", a -> {
            if (a.size() != 3) return null;
            String pattern = style(a.get(2).trim());
            // A style missing from style() is dropped. For example, CONVERT(varchar, d, 101) keeps
            // only the type and loses the month-first layout SQL Server would give.
            if (pattern == null) return "CONVERT(" + a.get(0) + "," + a.get(1) + ")";
            boolean toText = a.get(0).trim().toUpperCase(Locale.ROOT).matches("N?(VAR)?CHAR.*");
            return (toText ? "FORMATDATETIME(" : "PARSEDATETIME(") + a.get(1) + ",'" + pattern + "')";
        });
        // Every FORMAT call becomes FORMATDATETIME with its arguments as passed, while SQL
        // Server's FORMAT also formats numbers.
        s = calls(s, "FORMAT", a -> "FORMATDATETIME(" + String.join(",", a) + ")");
        s = calls(s, "ISNULL", a -> a.size() == 2 && a.get(1).trim().equals("''") && a.get(0).trim().matches("[\\w\\[\\].]+")
                && numericColumn.test(a.get(0).trim().replaceAll(".*\\.", "").replaceAll("[\\[\\]]", ""))
                ? "ISNULL(" + a.get(0) + ",0)" : null);
        return s;
    }

    private static String style(String style) {
        switch (style) {
            case "103": return "dd/MM/yyyy";
            case "104": return "dd.MM.yyyy";
            case "105": return "dd-MM-yyyy";
            case "108": return "HH:mm:ss";
            case "112": return "yyyyMMdd";
            case "23": return "yyyy-MM-dd";
            case "120": return "yyyy-MM-dd HH:mm:ss";
            default: return null;
        }
    }

    /** Replaces each call name(args) with f(args) (args rewritten first); f answering null keeps the call. */
    private static String calls(String s, String name, Function<List<String>, String> f) {
        Matcher m = Pattern.compile("(?i)\\b" + name + "\\s*\\(").matcher(s);
        StringBuilder out = new StringBuilder();
        int from = 0;
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i);
            if (c == '\'' || c == '"' || c == '[') {
                i = skipQuoted(s, i);
                continue;
            }
            if (m.find(i) && m.start() == i) {
                int open = m.end() - 1, end = close(s, open);
                List<String> args = new ArrayList<>();
                for (String a : args(s.substring(open + 1, end))) args.add(calls(a, name, f));
                String r = f.apply(args);
                out.append(s, from, i).append(r != null ? r : s.substring(i, open + 1) + String.join(",", args) + ")");
                from = i = end + 1;
                continue;
            }
            i++;
        }
        return out.append(s.substring(Math.min(from, s.length()))).toString();
    }

    /** Top-level comma-separated parts. */
    private static List<String> args(String s) {
        List<String> out = new ArrayList<>();
        int depth = 0, start = 0;
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i);
            if (c == '\'' || c == '"' || c == '[') {
                i = skipQuoted(s, i);
                continue;
            }
            if (c == '(') depth++;
            if (c == ')') depth--;
            if (c == ',' && depth == 0) {
                out.add(s.substring(start, i));
                start = i + 1;
            }
            i++;
        }
        out.add(s.substring(start));
        return out;
    }

    /** T-SQL "DELETE FROM t FROM t a, u b WHERE c" -> "DELETE FROM t a WHERE EXISTS (SELECT 1 FROM u b WHERE c)". */
    private static String deleteJoin(String s) {
        Matcher m = DELETE_JOIN.matcher(s);
        if (!m.matches()) return s;
        String target = last(m.group(1)), self = null;
        List<String> others = new ArrayList<>();
        for (String item : args(m.group(2))) {
            String table = item.trim().split("\\s+")[0];
            if (self == null && last(table).equalsIgnoreCase(target)) self = item.trim();
            else others.add(item.trim());
        }
        if (self == null) return s;
        return others.isEmpty() ? "DELETE FROM " + self + " WHERE " + m.group(3)
                : "DELETE FROM " + self + " WHERE EXISTS (SELECT 1 FROM " + String.join(", ", others) + " WHERE " + m.group(3) + ")";
    }

    private static String last(String name) {
        return name.replaceAll(".*\\.", "").replaceAll("[\\[\\]]", "");
    }

    /** Moves the outer reference of a correlated derived table (H2 cannot see it there) to the enclosing subquery. */
    private static String correlated(String s) {
        Matcher m = CORRELATED.matcher(s);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String repl = m.group(0);
            if (!Pattern.compile("(?i)\\b" + m.group(5) + "\\b").matcher(m.group(3)).find()) {
                repl = "(SELECT " + (m.group(1) == null ? "" : m.group(1)) + m.group(2) + ", " + m.group(4) + " AS corr_key__ "
                        + m.group(3) + ") " + m.group(7) + " WHERE " + m.group(7) + ".corr_key__=" + m.group(5) + "." + m.group(6) + ")";
            }
            m.appendReplacement(out, Matcher.quoteReplacement(repl));
        }
        return m.appendTail(out).toString();
    }

    /** Replaces @Pn markers outside literals with '?', listing n in order. */
    static String params(String s, List<Integer> order) {
        StringBuilder out = new StringBuilder();
        Matcher m = PARAM.matcher(s);
        int from = 0;
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i);
            if (c == '\'' || c == '"' || c == '[') {
                i = skipQuoted(s, i);
                continue;
            }
            if (c == '@' && m.find(i) && m.start() == i) {
                order.add(Integer.parseInt(m.group(1)));
                out.append(s, from, i).append('?');
                from = i = m.end();
                continue;
            }
            i++;
        }
        return out.append(s.substring(from)).toString();
    }

    /** Whether a column of this name holds numbers (ISNULL(col, '') then means ISNULL(col, 0), as on SQL Server). */
    static boolean numeric(Connection h2, String column) {
        try (PreparedStatement ps = h2.prepareStatement(
                "SELECT DATA_TYPE FROM INFORMATION_SCHEMA.COLUMNS WHERE UPPER(COLUMN_NAME) = UPPER(?)")) {
            ps.setString(1, column);
            boolean numeric = false;
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String type = rs.getString(1).toUpperCase(Locale.ROOT);
                    if (type.contains("CHAR") || type.contains("CLOB")) return false;
                    numeric |= type.matches("TINYINT|SMALLINT|INTEGER|BIGINT|NUMERIC|DECIMAL|REAL|DOUBLE PRECISION|DECFLOAT");
                }
            }
            return numeric;
        } catch (SQLException e) {
            return false;
        }
    }
}
