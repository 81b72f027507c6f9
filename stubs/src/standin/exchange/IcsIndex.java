/*
 * Stand-in for an Exchange-style WebDAV mail/calendar server, used for tests and local trial;
 * not part of Glow. This file: reads a stored iCalendar item and indexes it into the properties
 * SEARCH works on.
 */
package standin.exchange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class IcsIndex {

    private static final long FAR_FUTURE = 7258118400000L; // 2200-01-01

    /** Sets the indexed properties of an item node from its iCalendar text. */
    static void index(FolderTree.Node n, String ics) {
        Map<String, String[]> c = component(ics);
        boolean task = c.containsKey("#VTODO");
        put(n, FolderTree.DAV + "contentclass", null,
                task ? "urn:content-classes:task" : "urn:content-classes:appointment");
        put(n, FolderTree.CALENDAR + "uid", null, value(c, "UID"));
        put(n, FolderTree.HTTPMAIL + "subject", null, value(c, "SUMMARY"));
        put(n, FolderTree.CALENDAR + "location", null, value(c, "LOCATION"));
        boolean recurring = c.containsKey("RRULE") || c.containsKey("RDATE");
        put(n, FolderTree.CALENDAR + "instancetype", "int", recurring ? "1" : "0");
        String busy = "TRANSPARENT".equals(value(c, "TRANSP")) ? "FREE"
                : "TENTATIVE".equals(value(c, "STATUS")) ? "TENTATIVE" : "BUSY";
        put(n, FolderTree.CALENDAR + "busystatus", null, busy);
        n.props.remove(FolderTree.CALENDAR + "dtstart");
        n.props.remove(FolderTree.CALENDAR + "dtend");
        Long start = time(c.get("DTSTART"));
        if (start == null)
            return;
        Long end = time(c.get("DTEND"));
        if (end == null)
            end = time(c.get("DUE"));
        if (end == null && c.containsKey("DURATION"))
            end = start + duration(value(c, "DURATION"));
        if (end == null)
            end = isDate(c.get("DTSTART")) ? start + 86400000L : start;
        if (recurring) {
            Matcher until = Pattern.compile("UNTIL=([0-9TZ]+)").matcher(String.valueOf(value(c, "RRULE")));
            Long last = until.find() && !c.containsKey("RDATE")
                    ? time(new String[] { "", until.group(1) }) : null;
            // COUNT in the rule is never read, so a series bounded only by COUNT, and any series
            // that has an RDATE, gets FAR_FUTURE as its end and overlaps every later range.
            end = last == null ? FAR_FUTURE : last + (end - start);
        }
        put(n, FolderTree.CALENDAR + "dtstart", "dateTime.tz", FolderTree.iso(start));
        put(n, FolderTree.CALENDAR + "dtend", "dateTime.tz", FolderTree.iso(end));
    }

    private static void put(FolderTree.Node n, String full, String type, String value) {
        if (value == null)
            n.props.remove(full);
        else
            n.props.put(full, new FolderTree.Prop(type, value));
    }

    private static String value(Map<String, String[]> c, String name) {
        String[] v = c.get(name);
        // Only the \, \; and lowercase \n escapes are undone here, while RFC 5545 also defines \\
        // for a backslash and \N for a newline, so those two stay in the value as written.
        return v == null ? null : v[1].replace("\\,", ",").replace("\\;", ";").replace("\\n", "\n");
    }

    /**
     * Properties of the master VEVENT or VTODO (the first one without RECURRENCE-ID), as name to
     * {parameters, value}; "#VEVENT" or "#VTODO" marks the kind.
     */
    private static Map<String, String[]> component(String ics) {
        String text = ics.replace("\r\n", "\n").replace("\n ", "").replace("\n\t", "");
        Map<String, String[]> current = null;
        Map<String, String[]> found = null;
        int depth = 0;
        for (String line : text.split("\n")) {
            if (line.startsWith("BEGIN:")) {
                String kind = line.substring(6).trim();
                if (depth == 0 && (kind.equals("VEVENT") || kind.equals("VTODO"))) {
                    current = new HashMap<String, String[]>();
                    current.put("#" + kind, new String[] { "", "" });
                } else if (current != null) {
                    depth++;
                }
            } else if (line.startsWith("END:") && current != null) {
                if (depth > 0) {
                    depth--;
                } else {
                    if (found == null || !current.containsKey("RECURRENCE-ID") && found.containsKey("RECURRENCE-ID"))
                        found = current;
                    current = null;
                }
            } else if (current != null && depth == 0 && line.indexOf(':') > 0) {
                int colon = line.indexOf(':');
                String head = line.substring(0, colon);
                int semi = head.indexOf(';');
                String name = (semi < 0 ? head : head.substring(0, semi)).toUpperCase();
                String params = semi < 0 ? "" : head.substring(semi + 1);
                if (!current.containsKey(name))
                    current.put(name, new String[] { params, line.substring(colon + 1) });
            }
        }
        return found == null ? new HashMap<String, String[]>() : found;
    }

    private static boolean isDate(String[] v) {
        return v != null && (v[0].contains("VALUE=DATE") && !v[0].contains("DATE-TIME") || v[1].trim().length() == 8);
    }

    private static Long time(String[] v) {
        if (v == null)
            return null;
        String s = v[1].trim();
        Matcher tzid = Pattern.compile("TZID=\"?([^\";:]+)").matcher(v[0]);
        TimeZone tz = s.endsWith("Z") ? TimeZone.getTimeZone("GMT")
                : tzid.find() ? TimeZone.getTimeZone(tzid.group(1)) : TimeZone.getDefault();
        SimpleDateFormat f = new SimpleDateFormat(s.length() == 8 ? "yyyyMMdd" : "yyyyMMdd'T'HHmmss");
        f.setTimeZone(tz);
        try {
            return f.parse(s.replace("Z", "")).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    private static long duration(String d) {
        Matcher m = Pattern.compile("(-)?P(?:(\\d+)W)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?").matcher(d.trim());
        if (!m.matches())
            return 0;
        long[] unit = { 0, 0, 604800, 86400, 3600, 60, 1 };
        long secs = 0;
        for (int i = 2; i <= 6; i++) {
            if (m.group(i) != null)
                secs += Long.parseLong(m.group(i)) * unit[i];
        }
        return (m.group(1) != null ? -secs : secs) * 1000L;
    }
}
