/*
 * Stand-in for a WCAP calendar server, used for tests and local trial; not part of Glow.
 * One calendar of the stand-in: its properties, access control, events/todos and tombstones.
 */
package standin.wcap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class WcapCalendar {

    /** A recurring series (or a single item): the master and its changed instances by rid. */
    static class Series {
        WcapComponent _master;
        TreeMap<Long, WcapComponent> _overrides = new TreeMap<Long, WcapComponent>();

        List<WcapComponent> all() {
            List<WcapComponent> l = new ArrayList<WcapComponent>();
            if (_master != null) {
                l.add(_master);
            }
            l.addAll(_overrides.values());
            return l;
        }

        WcapComponent any() {
            return _master != null ? _master : _overrides.get(_overrides.firstKey());
        }

        long lastModified() {
            long t = 0;
            for (WcapComponent c : all()) {
                t = Math.max(t, c.getTime("LAST-MODIFIED"));
            }
            return t;
        }
    }

    final String _calid;
    String _name;
    final String _primaryOwner;
    List<String> _owners = new ArrayList<String>();
    String _tzid;
    String _acl;
    String _description;
    Map<String, Series> _series = new LinkedHashMap<String, Series>();
    /** Deleted items: the component as it was, stamped with X-STANDIN-DELETED. */
    List<WcapComponent> _tombstones = new ArrayList<WcapComponent>();

    WcapCalendar(String calid, String name, String owner, String tzid) {
        _calid = calid;
        _name = name;
        _primaryOwner = owner;
        _tzid = tzid;
        // everyone may read the properties and see free/busy, and may schedule
        _acl = "@^a^fs^g;@^p^r^g";
    }

    boolean isOwner(String user) {
        return _primaryOwner.equals(user) || _owners.contains(user);
    }

    /**
     * Evaluates the ACL the way the client does: the first entry naming the user (or "@") in the
     * given context ('c' items, 'p' properties; 'a' covers both) with the right decides.
     */
    boolean allows(String user, char context, char right) {
        if (user != null && isOwner(user)) {
            return true;
        }
        for (String entry : _acl.split(";")) {
            String[] f = entry.split("\\^");
            if (f.length != 4) {
                continue;
            }
            boolean who = f[0].equals("@") || f[0].equals(user);
            boolean ctx = f[1].equals("a") || f[1].equals(String.valueOf(context));
            if (who && ctx && f[2].indexOf(right) >= 0) {
                return f[3].equals("g");
            }
        }
        return false;
    }

    void writeProps(StringBuffer sb) {
        line(sb, "X-NSCP-CALPROPS-RELATIVE-CALID", _calid);
        line(sb, "X-NSCP-CALPROPS-NAME", _name);
        line(sb, "X-NSCP-CALPROPS-PRIMARY-OWNER", _primaryOwner);
        if (!_owners.isEmpty()) {
            StringBuffer o = new StringBuffer();
            for (String s : _owners) {
                o.append(o.length() > 0 ? ";" : "").append(s);
            }
            line(sb, "X-NSCP-CALPROPS-OWNERS", o.toString());
        }
        line(sb, "X-NSCP-CALPROPS-TZID", _tzid);
        line(sb, "X-NSCP-CALPROPS-ACCESS-CONTROL-ENTRY", _acl);
        if (_description != null) {
            line(sb, "X-NSCP-CALPROPS-DESCRIPTION", _description);
        }
    }

    private static void line(StringBuffer sb, String name, String value) {
        if (value != null) {
            sb.append(name).append(':').append(value).append("\r\n");
        }
    }

    /** Applies set_calprops / createcalendar arguments (already decoded). */
    void setProps(Map<String, String> args) {
        if (args.containsKey("name")) {
            _name = args.get("name");
        }
        if (args.containsKey("tzid")) {
            _tzid = args.get("tzid");
        }
        if (args.containsKey("acl")) {
            _acl = args.get("acl");
        }
        if (args.containsKey("description")) {
            _description = args.get("description");
        }
        if (args.containsKey("owners")) {
            _owners = new ArrayList<String>();
            for (String s : args.get("owners").split(";")) {
                if (s.trim().length() > 0) {
                    _owners.add(s.trim());
                }
            }
        }
    }

    // ---------------------------------------------------------------- items

    static boolean typeWanted(String kind, String componentType) {
        return componentType == null || componentType.equals("all")
            || (componentType.equals("event") && kind.equals("VEVENT"))
            || (componentType.equals("todo") && kind.equals("VTODO"));
    }

    /** Stores a component: the master (whole series) or, with a rid and mod=1, one instance. */
    WcapComponent store(WcapComponent c, int mod, long now) {
        String rid = c.get("RECURRENCE-ID");
        Series s = _series.get(c.getUid());
        WcapComponent old = null;
        if (s == null) {
            s = new Series();
            _series.put(c.getUid(), s);
        }
        // A single changed instance is stored only for mod 1 with a rid on a recurring master;
        // with any other mod, including the this-and-future and this-and-prior ranges WCAP
        // defines, the incoming component replaces the whole series and every override is dropped.
        if (rid != null && mod == 1 && s._master != null && s._master.isRecurring()) {
            long ridTime = WcapComponent.parseTime(rid, null);
            old = s._overrides.get(ridTime);
            if (old == null) {
                old = s._master.instanceAt(ridTime);
            }
            s._overrides.put(ridTime, c);
        } else {
            old = s._master;
            if (rid != null && old != null) {
                // a whole-series change sent through one instance keeps the series' anchor
                long shift = old.getStart() - WcapComponent.parseTime(rid, null);
                shiftTime(c, "DTSTART", shift);
                shiftTime(c, "DTEND", shift);
            }
            c.remove("RECURRENCE-ID");
            s._master = c;
            s._overrides.clear();
        }
        String stamp = WcapComponent.formatUtc(now);
        c.set("CREATED", old != null && old.get("CREATED") != null ? old.get("CREATED") : stamp);
        c.set("LAST-MODIFIED", stamp);
        c.set("DTSTAMP", stamp);
        if (c.get("SEQUENCE") == null) {
            int seq = old != null && old.get("SEQUENCE") != null
                ? Integer.parseInt(old.get("SEQUENCE")) + 1 : 0;
            c.set("SEQUENCE", String.valueOf(seq));
        }
        return c;
    }

    private static void shiftTime(WcapComponent c, String name, long shift) {
        String[] p = c.getProp(name);
        if (p != null && shift != 0 && p[0].indexOf("VALUE=DATE") < 0) {
            p[1] = WcapComponent.formatUtc(c.getTime(name) + shift);
            p[0] = name;
        }
    }

    /** Deletes a series (rid null or mod 4) or one instance; false if the uid is unknown. */
    boolean delete(String uid, String rid, int mod, long now) {
        Series s = _series.get(uid);
        if (s == null) {
            return false;
        }
        String stamp = WcapComponent.formatUtc(now);
        // When a rid is given, the series is deleted only for mod 4; with every other mod on a
        // recurring master, just that one instance is removed and an EXDATE is added to the
        // master.
        if (rid == null || mod == 4 || s._master == null || !s._master.isRecurring()) {
            _series.remove(uid);
            for (WcapComponent c : s.all()) {
                tombstone(c, stamp);
            }
            return true;
        }
        long ridTime = WcapComponent.parseTime(rid, null);
        WcapComponent inst = s._overrides.remove(ridTime);
        if (inst == null) {
            inst = s._master.instanceAt(ridTime);
        }
        s._master.add("EXDATE", WcapComponent.formatUtc(ridTime));
        s._master.set("LAST-MODIFIED", stamp);
        tombstone(inst, stamp);
        return true;
    }

    private void tombstone(WcapComponent c, String stamp) {
        WcapComponent t = c.copy();
        t.set("X-STANDIN-DELETED", stamp);
        _tombstones.add(t);
    }

    /** Series overlapping [from, to) (a bound <= 0 is open), masters plus overrides. */
    List<WcapComponent> byRange(long from, long to, String componentType) {
        List<WcapComponent> l = new ArrayList<WcapComponent>();
        for (Series s : _series.values()) {
            WcapComponent c = s.any();
            if (!typeWanted(c._kind, componentType)) {
                continue;
            }
            long start = c.getStart();
            long end = s._master != null ? s._master.spanEnd() : start + c.length();
            for (WcapComponent o : s._overrides.values()) {
                end = Math.max(end, o.getEnd());
            }
            boolean overlaps = start < 0 || ((to <= 0 || start < to)
                && (from <= 0 || end > from || (end == start && start >= from)));
            if (overlaps) {
                l.addAll(s.all());
            }
        }
        return l;
    }

    List<WcapComponent> byLastMod(long from, long to, String componentType) {
        List<WcapComponent> l = new ArrayList<WcapComponent>();
        for (Series s : _series.values()) {
            long t = s.lastModified();
            if (typeWanted(s.any()._kind, componentType) && (from <= 0 || t >= from)
                    && (to <= 0 || t <= to)) {
                l.addAll(s.all());
            }
        }
        return l;
    }

    List<WcapComponent> deleted(long from, long to, String componentType) {
        List<WcapComponent> l = new ArrayList<WcapComponent>();
        for (WcapComponent t : _tombstones) {
            long when = WcapComponent.parseTime(t.get("X-STANDIN-DELETED"), null);
            if (typeWanted(t._kind, componentType) && (from <= 0 || when >= from)
                    && (to <= 0 || when <= to)) {
                l.add(t);
            }
        }
        return l;
    }

    /** Fetch by id: the series, or the instance at rid (stored or computed); empty if none. */
    List<WcapComponent> byId(String uid, String rid, String kind) {
        List<WcapComponent> l = new ArrayList<WcapComponent>();
        Series s = _series.get(uid);
        if (s == null || !s.any()._kind.equals(kind)) {
            return l;
        }
        if (rid == null || rid.equals("0")) {
            return s.all();
        }
        long ridTime = WcapComponent.parseTime(rid, null);
        if (s._overrides.containsKey(ridTime)) {
            l.add(s._overrides.get(ridTime));
        } else if (s._master != null && s._master.instanceStarts(ridTime + 1).contains(ridTime)) {
            l.add(s._master.instanceAt(ridTime));
        }
        return l;
    }

    /** Busy periods {start, end, type} of the events in [from, to), recurrences expanded. */
    List<Object[]> busy(long from, long to) {
        List<Object[]> l = new ArrayList<Object[]>();
        for (Series s : _series.values()) {
            List<WcapComponent> instances = new ArrayList<WcapComponent>(s._overrides.values());
            WcapComponent m = s._master;
            if (m != null && m._kind.equals("VEVENT")) {
                for (long t : m.instanceStarts(to)) {
                    if (!s._overrides.containsKey(t)) {
                        instances.add(t == m.getStart() && !m.isRecurring() ? m : m.instanceAt(t));
                    }
                }
            }
            for (WcapComponent c : instances) {
                long start = c.getTime("DTSTART");
                long end = c.getEnd();
                if (!c._kind.equals("VEVENT") || start < 0 || end <= from || start >= to
                        || "TRANSPARENT".equals(c.get("TRANSP"))
                        || "CANCELLED".equals(c.get("STATUS"))) {
                    continue;
                }
                String type = "TENTATIVE".equals(c.get("STATUS")) ? "BUSY-TENTATIVE" : "BUSY";
                l.add(new Object[] {Math.max(start, from), Math.min(end, to), type});
            }
        }
        Object[][] sorted = l.toArray(new Object[0][]);
        Arrays.sort(sorted, new java.util.Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                return ((Long) a[0]).compareTo((Long) b[0]);
            }
        });
        return Arrays.asList(sorted);
    }

    /** Deletes the series overlapping a range (deletecomponents_by_range and kin). */
    void deleteRange(long from, long to, String componentType, long now) {
        List<WcapComponent> hit = byRange(from, to, componentType);
        Iterator<Map.Entry<String, Series>> it = _series.entrySet().iterator();
        String stamp = WcapComponent.formatUtc(now);
        while (it.hasNext()) {
            Series s = it.next().getValue();
            if (hit.contains(s.any())) {
                it.remove();
                for (WcapComponent c : s.all()) {
                    tombstone(c, stamp);
                }
            }
        }
    }
}
