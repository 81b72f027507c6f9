/*
 * Stand-in for an Exchange-style WebDAV mail/calendar server, used for tests and local trial;
 * not part of Glow. This file: the SQL dialect of SEARCH requests (SELECT list, FROM SCOPE(...),
 * WHERE with AND/OR/NOT, comparisons and CAST dates), parsed and evaluated against the folder tree.
 */
package standin.exchange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SqlQuery {

    /** Selected full property names, or null for SELECT *. */
    List<String> select;
    String scope = "shallow";
    String scopeURL;
    private List<String> _tokens = new ArrayList<String>();
    private int _pos;
    private Object[] _where;

    SqlQuery(String sql) {
        Matcher m = Pattern.compile("(?s)SELECT\\s+(.*?)\\s+FROM\\s+(.*)", Pattern.CASE_INSENSITIVE).matcher(sql.trim());
        if (!m.matches())
            throw new IllegalArgumentException("not a SELECT: " + sql);
        if (!m.group(1).trim().equals("*")) {
            select = new ArrayList<String>();
            Matcher names = Pattern.compile("\"([^\"]+)\"").matcher(m.group(1));
            while (names.find())
                select.add(names.group(1));
        }
        String from = m.group(2).trim();
        Matcher s = Pattern.compile("(?is)SCOPE\\s*\\(\\s*'\\s*(\\w+)\\s+traversal\\s+of\\s+\"([^\"]*)\"\\s*'\\s*\\)(.*)").matcher(from);
        String rest;
        if (s.matches()) {
            scope = s.group(1).toLowerCase();
            scopeURL = s.group(2);
            rest = s.group(3).trim();
        } else {
            rest = from.startsWith("\"\"") ? from.substring(2).trim() : from;
        }
        if (rest.toUpperCase().startsWith("WHERE")) {
            tokenize(rest.substring(5));
            _where = or();
        }
    }

    private void tokenize(String s) {
        Matcher t = Pattern.compile("\\s*(\"[^\"]*\"|'(?:[^']|'')*'|<=|>=|<>|!=|[()=<>,]|[^\\s()=<>,'\"]+)").matcher(s);
        while (t.find() && t.group(1) != null && t.group(1).length() > 0)
            _tokens.add(t.group(1));
    }

    private String peek() {
        return _pos < _tokens.size() ? _tokens.get(_pos) : "";
    }

    private String next() {
        return _tokens.get(_pos++);
    }

    // node kinds: {"OR", a, b}, {"AND", a, b}, {"NOT", a}, {"CMP", property, operator, value}
    private Object[] or() {
        Object[] a = and();
        while (peek().equalsIgnoreCase("OR")) {
            next();
            a = new Object[] { "OR", a, and() };
        }
        return a;
    }

    private Object[] and() {
        Object[] a = unary();
        while (peek().equalsIgnoreCase("AND")) {
            next();
            a = new Object[] { "AND", a, unary() };
        }
        return a;
    }

    private Object[] unary() {
        String t = next();
        if (t.equalsIgnoreCase("NOT"))
            return new Object[] { "NOT", unary() };
        if (t.equals("(")) {
            Object[] e = or();
            next();
            return e;
        }
        String property = t.substring(1, t.length() - 1);
        String op = next();
        return new Object[] { "CMP", property, op, value() };
    }

    /** A value: Boolean, Double, Long (a dateTime as millis) or String. */
    private Object value() {
        String t = next();
        if (t.equalsIgnoreCase("CAST")) {
            next();
            String date = next();
            while (!next().equals(")"))
                ;
            return Long.valueOf(parseDate(date.replace("\"", "")));
        }
        if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false"))
            return Boolean.valueOf(t.toLowerCase());
        if (t.startsWith("'"))
            return t.substring(1, t.length() - 1).replace("''", "'");
        return Double.valueOf(t);
    }

    static long parseDate(String s) {
        String[] patterns = { "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss" };
        for (String p : patterns) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p);
                f.setTimeZone(TimeZone.getTimeZone("GMT"));
                f.setLenient(false);
                return f.parse(s).getTime();
            } catch (Exception e) {
                // next pattern
            }
        }
        throw new IllegalArgumentException("bad date " + s);
    }

    boolean matches(FolderTree tree, FolderTree.Node n, String base, String requester) {
        return _where == null || eval(_where, tree, n, base, requester);
    }

    private boolean eval(Object[] e, FolderTree tree, FolderTree.Node n, String base, String requester) {
        if (e[0].equals("OR"))
            return eval((Object[]) e[1], tree, n, base, requester) || eval((Object[]) e[2], tree, n, base, requester);
        if (e[0].equals("AND"))
            return eval((Object[]) e[1], tree, n, base, requester) && eval((Object[]) e[2], tree, n, base, requester);
        if (e[0].equals("NOT"))
            return !eval((Object[]) e[1], tree, n, base, requester);
        String[] name = split((String) e[1]);
        FolderTree.Prop p = tree.prop(n, name[0], name[1], base, requester);
        String op = (String) e[2];
        Object v = e[3];
        if (p == null || p.value == null)
            return op.equals("=") && (Boolean.FALSE.equals(v) || Double.valueOf(0).equals(v));
        int c;
        if (v instanceof Boolean) {
            boolean actual = p.value.equals("1") || p.value.equalsIgnoreCase("true");
            c = actual == (Boolean) v ? 0 : 1;
        } else if (v instanceof Long) {
            try {
                c = Long.valueOf(parseDate(p.value)).compareTo((Long) v);
            } catch (IllegalArgumentException iae) {
                return false;
            }
        } else if (v instanceof Double) {
            try {
                c = Double.valueOf(p.value).compareTo((Double) v);
            } catch (NumberFormatException nfe) {
                return false;
            }
        } else {
            c = p.value.compareToIgnoreCase((String) v);
        }
        if (op.equals("="))
            return c == 0;
        if (op.equals("<>") || op.equals("!="))
            return c != 0;
        if (op.equals("<"))
            return c < 0;
        if (op.equals(">"))
            return c > 0;
        if (op.equals("<="))
            return c <= 0;
        // Only =, <>, !=, <, >, <= and >= are told apart, so any other operator token, such as
        // LIKE from the Exchange SQL dialect, is evaluated here as >= on the compared values.
        return c >= 0;
    }

    /** "urn:schemas:calendar:uid" to {"urn:schemas:calendar:", "uid"}: split after the last ':' or '/'. */
    static String[] split(String full) {
        int i = Math.max(full.lastIndexOf(':'), full.lastIndexOf('/')) + 1;
        return new String[] { full.substring(0, i), full.substring(i) };
    }
}
