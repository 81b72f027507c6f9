/*
 * Stand-in for a WCAP calendar server, used for tests and local trial; not part of Glow.
 * One stored VEVENT or VTODO: its iCalendar properties, alarms, and recurrence expansion.
 */
package standin.wcap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Keeps a calendar item as an ordered list of {name with parameters, value} pairs plus alarm
 * blocks, which write emits back in the same order. Items come either from store arguments through
 * fromArgs, which URL-decodes values, turns times into UTC and saves any tzid as an X-NSCP TZID
 * property, or from unfolded iCalendar text through parseAll. The time getters parse values in
 * zone(), which reads that saved TZID property, unless the property carries its own TZID
 * parameter. instanceStarts merges RRULE expansion, RDATE additions and EXDATE removals. spanEnd
 * and instanceAt build on instanceStarts and on the first instance's length.
 */
class WcapComponent {

    static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private static final String[] STATUS = {"CONFIRMED", "CANCELLED", "TENTATIVE", "NEEDS-ACTION",
        "COMPLETED", "IN-PROCESS", "DRAFT", "FINAL"};
    /**
     * Expansion stops after 5000 rule periods, so a long or endless series gives at most that many
     * periods of instances, whereas iCalendar (RFC 5545) sets no such limit.
     */
    private static final int MAX_STEPS = 5000;

    final String _kind;
    /** {name with parameters, value} in output order. */
    List<String[]> _props = new ArrayList<String[]>();
    List<List<String[]>> _alarms = new ArrayList<List<String[]>>();

    WcapComponent(String kind) {
        _kind = kind;
    }

    WcapComponent copy() {
        WcapComponent c = new WcapComponent(_kind);
        for (String[] p : _props) {
            c._props.add(new String[] {p[0], p[1]});
        }
        for (List<String[]> a : _alarms) {
            c._alarms.add(new ArrayList<String[]>(a));
        }
        return c;
    }

    static String nameOf(String key) {
        int i = key.indexOf(';');
        return i < 0 ? key : key.substring(0, i);
    }

    String get(String name) {
        String[] p = getProp(name);
        return p == null ? null : p[1];
    }

    String[] getProp(String name) {
        for (String[] p : _props) {
            if (nameOf(p[0]).equals(name)) {
                return p;
            }
        }
        return null;
    }

    List<String[]> getAll(String name) {
        List<String[]> l = new ArrayList<String[]>();
        for (String[] p : _props) {
            if (nameOf(p[0]).equals(name)) {
                l.add(p);
            }
        }
        return l;
    }

    void remove(String name) {
        for (int i = _props.size() - 1; i >= 0; i--) {
            if (nameOf(_props.get(i)[0]).equals(name)) {
                _props.remove(i);
            }
        }
    }

    void set(String key, String value) {
        remove(nameOf(key));
        add(key, value);
    }

    void add(String key, String value) {
        _props.add(new String[] {key, value});
    }

    String getUid() {
        return get("UID");
    }

    // ---------------------------------------------------------------- times

    static String formatUtc(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        f.setTimeZone(UTC);
        return f.format(new java.util.Date(t));
    }

    /** Parses yyyyMMdd, yyyyMMddTHHmmss (in tz) or yyyyMMddTHHmmssZ; -1 if it is none of them. */
    static long parseTime(String value, TimeZone tz) {
        if (value == null) {
            return -1;
        }
        value = value.trim();
        String pattern;
        if (value.length() == 8) {
            pattern = "yyyyMMdd";
        } else if (value.length() == 15) {
            pattern = "yyyyMMdd'T'HHmmss";
        } else if (value.length() == 16 && value.endsWith("Z")) {
            pattern = "yyyyMMdd'T'HHmmss'Z'";
            tz = UTC;
        } else {
            return -1;
        }
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        f.setTimeZone(tz == null ? UTC : tz);
        try {
            return f.parse(value).getTime();
        } catch (ParseException pe) {
            return -1;
        }
    }

    /** The zone the item's times are meant in: its own TZID, else UTC. */
    TimeZone zone() {
        String tzid = get("X-NSCP-DTSTART-TZID");
        if (tzid == null) {
            tzid = get("X-NSCP-DUE-TZID");
        }
        return tzid == null ? UTC : TimeZone.getTimeZone(tzid);
    }

    /** Time of a date-time property, honouring a TZID parameter; -1 if absent. */
    long getTime(String name) {
        String[] p = getProp(name);
        return p == null ? -1 : timeOf(p, zone());
    }

    static long timeOf(String[] p, TimeZone dflt) {
        TimeZone tz = dflt;
        int i = p[0].indexOf("TZID=");
        if (i >= 0) {
            String tzid = p[0].substring(i + 5);
            int j = tzid.indexOf(';');
            tz = TimeZone.getTimeZone(j < 0 ? tzid : tzid.substring(0, j));
        }
        return parseTime(p[1], tz);
    }

    long getStart() {
        long t = getTime("DTSTART");
        return t >= 0 ? t : getTime("DUE");
    }

    /** End of the first instance: DTEND, else DTSTART plus DURATION (or one day for a date). */
    long getEnd() {
        long s = getTime("DTSTART");
        long e = getTime("DTEND");
        if (s >= 0 && e >= s) {
            return e;
        }
        String dur = get("DURATION");
        if (s >= 0 && dur != null) {
            return s + parseDuration(dur);
        }
        if (s >= 0 && getProp("DTSTART")[0].indexOf("VALUE=DATE") >= 0) {
            return s + 86400000L;
        }
        return s;
    }

    /** Length of one instance in ms. */
    long length() {
        long s = getTime("DTSTART");
        return s < 0 ? 0 : getEnd() - s;
    }

    static long parseDuration(String d) {
        boolean neg = d.startsWith("-");
        long total = 0;
        long n = 0;
        for (int i = 0; i < d.length(); i++) {
            char c = d.charAt(i);
            if (Character.isDigit(c)) {
                n = n * 10 + (c - '0');
            } else {
                long unit = c == 'W' ? 604800L : c == 'D' ? 86400L : c == 'H' ? 3600L
                    : c == 'M' ? 60L : c == 'S' ? 1L : 0L;
                total += n * unit;
                n = 0;
            }
        }
        return (neg ? -total : total) * 1000L;
    }

    // ---------------------------------------------------------------- recurrence

    boolean isRecurring() {
        return getProp("RRULE") != null || getProp("RDATE") != null;
    }

    /** The rule's parts, e.g. FREQ -> WEEKLY; a leading "X-..:" prefix is dropped. */
    private Map<String, String> rule() {
        String r = get("RRULE");
        if (r == null) {
            return null;
        }
        r = r.substring(r.lastIndexOf(':') + 1);
        Map<String, String> m = new HashMap<String, String>();
        for (String part : r.split(";")) {
            int i = part.indexOf('=');
            if (i > 0) {
                m.put(part.substring(0, i).toUpperCase(), part.substring(i + 1).toUpperCase());
            }
        }
        return m;
    }

    /** True when the series has no last instance. */
    boolean isUnbounded() {
        Map<String, String> r = rule();
        return r != null && !r.containsKey("COUNT") && !r.containsKey("UNTIL");
    }

    /** Start times of the instances starting before 'to' (all of them if to <= 0), sorted. */
    List<Long> instanceStarts(long to) {
        List<Long> result = new ArrayList<Long>();
        long start = getStart();
        if (start < 0) {
            return result;
        }
        Map<String, String> r = rule();
        if (r == null) {
            result.add(start);
        } else {
            expandRule(r, start, to, result);
        }
        TimeZone tz = zone();
        for (String[] p : getAll("RDATE")) {
            for (String v : p[1].split(",")) {
                long t = timeOf(new String[] {p[0], v}, tz);
                if (t >= 0 && !result.contains(t)) {
                    result.add(t);
                }
            }
        }
        // Only EXDATE removes instances here; an EXRULE kept by fromArgs or parseAll is never
        // applied. iCalendar (RFC 5545) would also exclude the instances that the EXRULE
        // generates.
        for (String[] p : getAll("EXDATE")) {
            for (String v : p[1].split(",")) {
                result.remove(Long.valueOf(timeOf(new String[] {p[0], v}, tz)));
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Reads only FREQ, INTERVAL, COUNT, UNTIL and, for WEEKLY, BYDAY, and ignores other rule parts
     * such as BYMONTHDAY or BYSETPOS, which iCalendar (RFC 5545) defines. A FREQ other than DAILY,
     * WEEKLY, MONTHLY or YEARLY gives just the first start. For example, "FREQ=SECONDLY" is taken
     * as a single occurrence rather than a repeating one.
     */
    private void expandRule(Map<String, String> r, long start, long to, List<Long> result) {
        String freq = r.get("FREQ");
        int field = "DAILY".equals(freq) ? Calendar.DAY_OF_MONTH : "WEEKLY".equals(freq)
            ? Calendar.WEEK_OF_YEAR : "MONTHLY".equals(freq) ? Calendar.MONTH
            : "YEARLY".equals(freq) ? Calendar.YEAR : -1;
        if (field < 0) {
            result.add(start);
            return;
        }
        int interval = r.containsKey("INTERVAL") ? Integer.parseInt(r.get("INTERVAL")) : 1;
        int count = r.containsKey("COUNT") ? Integer.parseInt(r.get("COUNT")) : -1;
        long until = r.containsKey("UNTIL") ? parseTime(r.get("UNTIL"), zone()) : -1;
        if (until >= 0 && r.get("UNTIL").length() == 8) {
            until += 86400000L - 1;
        }
        List<Integer> days = new ArrayList<Integer>();
        if ("WEEKLY".equals(freq) && r.containsKey("BYDAY")) {
            String names = "SU MO TU WE TH FR SA";
            for (String d : r.get("BYDAY").split(",")) {
                // Only the last two letters of each BYDAY entry are used, so an ordinal prefix
                // such as the 2 in "2MO" is dropped and the entry counts as plain MO. A name that
                // is not among the seven gives an index of -1 here, instead of being rejected as
                // iCalendar requires.
                String day = d.substring(Math.max(0, d.length() - 2));
                days.add(names.indexOf(day) / 3 + Calendar.SUNDAY);
            }
        }
        int emitted = 0;
        for (int step = 0; step < MAX_STEPS; step++) {
            Calendar c = Calendar.getInstance(zone());
            c.setTimeInMillis(start);
            c.add(field, step * interval);
            List<Long> candidates = new ArrayList<Long>();
            if (days.isEmpty()) {
                candidates.add(c.getTimeInMillis());
            } else {
                for (int d : days) {
                    Calendar dc = (Calendar) c.clone();
                    int diff = (d - Calendar.MONDAY + 7) % 7
                        - (dc.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
                    dc.add(Calendar.DAY_OF_MONTH, diff);
                    candidates.add(dc.getTimeInMillis());
                }
                Collections.sort(candidates);
            }
            for (long t : candidates) {
                if (t < start) {
                    continue;
                }
                if ((until >= 0 && t > until) || (count >= 0 && emitted >= count)
                        || (to > 0 && t >= to)) {
                    return;
                }
                result.add(t);
                emitted++;
            }
        }
    }

    /** End of the last instance, or Long.MAX_VALUE for an endless series. */
    long spanEnd() {
        if (isUnbounded()) {
            return Long.MAX_VALUE;
        }
        List<Long> starts = instanceStarts(0);
        long last = starts.isEmpty() ? getStart() : starts.get(starts.size() - 1);
        return Math.max(last + length(), last);
    }

    /** A single instance of this master: no rule, DTSTART at rid, RECURRENCE-ID set. */
    WcapComponent instanceAt(long rid) {
        WcapComponent c = copy();
        long len = length();
        c.remove("RRULE");
        c.remove("RDATE");
        c.remove("EXDATE");
        c.remove("EXRULE");
        c.set("DTSTART", formatUtc(rid));
        if (getProp("DTEND") != null) {
            c.set("DTEND", formatUtc(rid + len));
        }
        c.set("RECURRENCE-ID", formatUtc(rid));
        return c;
    }

    // ---------------------------------------------------------------- store arguments

    /**
     * Builds a component from the item arguments of storeevents/storetodos. Each leaf value is
     * URL-encoded; composites are split before decoding.
     */
    static WcapComponent fromArgs(String kind, List<String[]> args, WcapStandIn server) {
        WcapComponent c = new WcapComponent(kind);
        TimeZone tz = null;
        String tzid = null;
        boolean allDay = false;
        for (String[] a : args) {
            if (a[0].equals("tzid")) {
                tzid = WcapStandIn.decode(a[1]);
                tz = TimeZone.getTimeZone(tzid);
            } else if (a[0].equals("isAllDay")) {
                allDay = "1".equals(a[1]);
            }
        }
        List<String> pendingEmails = new ArrayList<String>();
        List<String[]> alarm = null;
        for (String[] a : args) {
            String k = a[0];
            String raw = a[1];
            String v = WcapStandIn.decode(raw);
            if (k.equals("icsClass")) {
                c.add("CLASS", v);
            } else if (k.equals("desc")) {
                c.add("DESCRIPTION", escape(v));
            } else if (k.equals("geo")) {
                c.add("GEO", v);
            } else if (k.equals("location")) {
                c.add("LOCATION", escape(v));
            } else if (k.equals("priority")) {
                c.add("PRIORITY", v);
            } else if (k.equals("percent") && kind.equals("VTODO")) {
                c.add("PERCENT-COMPLETE", v);
            } else if (k.equals("rid") && !"0".equals(v)) {
                c.add("RECURRENCE-ID", formatUtc(parseTime(v, tz)));
            } else if (k.equals("sequence")) {
                c.add("SEQUENCE", v);
            } else if (k.equals("status")) {
                int s = Integer.parseInt(v);
                c.add("STATUS", s >= 0 && s < STATUS.length ? STATUS[s] : STATUS[0]);
            } else if (k.equals("summary")) {
                c.add("SUMMARY", escape(v));
            } else if (k.equals("uid")) {
                c.add("UID", v);
            } else if (k.equals("icsUrl")) {
                c.add("URL", v);
            } else if (k.equals("dtstart") || k.equals("dtend") || k.equals("due")
                    || k.equals("completed")) {
                String name = k.equals("completed") ? "COMPLETED" : k.toUpperCase();
                if (v.length() == 8) {
                    c.add(name + ";VALUE=DATE", v);
                } else {
                    c.add(name, formatUtc(parseTime(v, tz)));
                }
            } else if (k.equals("duration")) {
                c.add("DURATION", v);
            } else if (k.equals("transparent") && "1".equals(v)) {
                c.add("TRANSP", "TRANSPARENT");
            } else if (k.equals("orgEmail")) {
                c.add("ORGANIZER", "MAILTO:" + v);
            } else if (k.equals("orgCalid") || k.equals("orgUID")) {
                c.add("ORGANIZER", server.organizerValue(v));
            } else if (k.equals("attendees")) {
                for (String att : raw.split(";")) {
                    String[] parts = att.split("\\^");
                    StringBuffer key = new StringBuffer("ATTENDEE");
                    for (int i = 0; i < parts.length - 1; i++) {
                        key.append(';').append(WcapStandIn.decode(parts[i]));
                    }
                    c.add(key.toString(), WcapStandIn.decode(parts[parts.length - 1]));
                }
            } else if (k.equals("categories") || k.equals("resources")) {
                StringBuffer sb = new StringBuffer();
                for (String s : raw.split(";")) {
                    sb.append(sb.length() > 0 ? "," : "").append(escape(WcapStandIn.decode(s)));
                }
                c.add(k.toUpperCase(), sb.toString());
            } else if (k.equals("comments") || k.equals("contacts") || k.equals("attachments")
                    || k.equals("relatedTos")) {
                String name = k.equals("comments") ? "COMMENTS" : k.equals("contacts") ? "CONTACT"
                    : k.equals("attachments") ? "ATTACH" : "RELATED-TO";
                for (String s : raw.split(";")) {
                    c.add(name, escape(WcapStandIn.decode(unquote(s))));
                }
            } else if (k.equals("exdates") || k.equals("rdates")) {
                String name = k.equals("exdates") ? "EXDATE" : "RDATE";
                for (String s : raw.split(";")) {
                    if (s.length() == 8) {
                        c.add(name + ";VALUE=DATE", s);
                    } else {
                        c.add(name, formatUtc(parseTime(s, tz)));
                    }
                }
            } else if (k.equals("rrules") || k.equals("exrules")) {
                String name = k.equals("rrules") ? "RRULE" : "EXRULE";
                for (String s : raw.split(";")) {
                    c.add(name, WcapStandIn.decode(unquote(s)));
                }
            } else if (k.equals("alarmAudio") || k.equals("alarmPopup") || k.equals("alarmStart")
                    || k.equals("alarmFlashing")) {
                alarm = new ArrayList<String[]>();
                String action = k.equals("alarmAudio") ? "AUDIO" : k.equals("alarmPopup")
                    ? "DISPLAY" : k.equals("alarmStart") ? "EMAIL" : "PROCEDURE";
                alarm.add(new String[] {"ACTION", action});
                if (v.startsWith("-") || v.startsWith("P")) {
                    alarm.add(new String[] {"TRIGGER", v});
                } else {
                    alarm.add(new String[] {"TRIGGER;VALUE=DATE-TIME",
                        formatUtc(parseTime(v, tz))});
                }
                for (String mail : pendingEmails) {
                    alarm.add(new String[] {"ATTENDEE", "MAILTO:" + mail});
                }
                pendingEmails.clear();
                c._alarms.add(alarm);
            } else if (k.equals("alarmEmails")) {
                for (String s : raw.split(";")) {
                    pendingEmails.add(WcapStandIn.decode(s));
                }
            } else if (k.equals("alarmDescription") && alarm != null) {
                alarm.add(new String[] {"DESCRIPTION", escape(v)});
            }
        }
        if (tzid != null && !allDay) {
            c.add(kind.equals("VTODO") && c.getProp("DTSTART") == null ? "X-NSCP-DUE-TZID"
                : "X-NSCP-DTSTART-TZID", tzid);
        }
        return c;
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")
            ? s.substring(1, s.length() - 1) : s;
    }

    static String escape(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\n') {
                sb.append("\\N");
            } else if (ch == '\r') {
                continue;
            } else if (ch == ',' || ch == ';' || ch == '\\') {
                sb.append('\\').append(ch);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- iCalendar text

    /** Reads VEVENT and VTODO blocks of an unfolded iCalendar text (import). */
    static List<WcapComponent> parseAll(String ics) {
        List<WcapComponent> result = new ArrayList<WcapComponent>();
        WcapComponent cur = null;
        List<String[]> alarm = null;
        String[] lines = ics.replace("\r\n ", "").replace("\n ", "").split("\r?\n");
        for (String line : lines) {
            if (line.equals("BEGIN:VEVENT") || line.equals("BEGIN:VTODO")) {
                cur = new WcapComponent(line.substring(6));
            } else if (cur != null && line.equals("END:" + cur._kind)) {
                result.add(cur);
                cur = null;
            } else if (cur != null && line.equals("BEGIN:VALARM")) {
                alarm = new ArrayList<String[]>();
            } else if (cur != null && line.equals("END:VALARM")) {
                cur._alarms.add(alarm);
                alarm = null;
            } else if (cur != null) {
                int i = valueColon(line);
                if (i > 0) {
                    String[] p = new String[] {line.substring(0, i), line.substring(i + 1)};
                    if (alarm != null) {
                        alarm.add(p);
                    } else {
                        cur._props.add(p);
                    }
                }
            }
        }
        return result;
    }

    /** The colon ending the name and parameters; quoted parameter values may hold colons. */
    private static int valueColon(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch == '"') {
                quoted = !quoted;
            } else if (ch == ':' && !quoted) {
                return i;
            }
        }
        return -1;
    }

    void write(StringBuffer sb) {
        sb.append("BEGIN:").append(_kind).append("\r\n");
        for (String[] p : _props) {
            sb.append(p[0]).append(':').append(p[1]).append("\r\n");
        }
        for (List<String[]> a : _alarms) {
            sb.append("BEGIN:VALARM\r\n");
            for (String[] p : a) {
                sb.append(p[0]).append(':').append(p[1]).append("\r\n");
            }
            sb.append("END:VALARM\r\n");
        }
        sb.append("END:").append(_kind).append("\r\n");
    }
}
