/*
 * Stand-in for a WCAP calendar server, used for tests and local trial; not part of Glow.
 *
 * Serves the .wcap commands the SOCS connector sends (login, prefs, calendars and their
 * properties and access rights, events/todos, free/busy, import/export) from memory, with the
 * errno conventions the connector checks. A small HTTP/1.1 server on a ServerSocket is used
 * because the JDK's com.sun.net.httpserver answers 400 to request lines holding the raw '^' and
 * '"' the connector sends for attendees and recurrence rules.
 *
 * Fixed test users (password = user name): alice, bob, carol; mail <user>@example.com.
 */
package standin.wcap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Requests reach this server only after start binds a loopback socket; getPort reports the bound
 * port once that has happened. An accept loop then hands each connection to its own daemon thread.
 * serve reads the request line, headers and body, and passes them to handle, which is
 * synchronized, so the user, session and calendar maps are touched by one request at a time.
 * handle answers login and version without a session and requires a live session id for every
 * other command. Calendar commands check access rights and then build one VCALENDAR reply whose
 * errno comes ahead of any properties or components.
 */
public class WcapStandIn {

    private static final long SESSION_IDLE_MS = 60L * 60L * 1000L;
    private static final String[] TIMEZONES = {"UTC", "Europe/London", "Europe/Berlin",
        "America/New_York", "America/Los_Angeles", "Asia/Tokyo"};

    private static class User {
        String _id;
        String _password;
        Map<String, List<String>> _prefs = new LinkedHashMap<String, List<String>>();
    }

    private final int _port;
    private ServerSocket _server;
    private final Map<String, User> _users = new LinkedHashMap<String, User>();
    /** session id -> {user id, last use} */
    private final Map<String, Object[]> _sessions = new HashMap<String, Object[]>();
    private final Map<String, WcapCalendar> _calendars = new LinkedHashMap<String, WcapCalendar>();
    private int _uidCounter;

    public WcapStandIn(int port) {
        _port = port;
        addUser("alice", "Alice Archer");
        addUser("bob", "Bob Baker");
        addUser("carol", "Carol Cooper");
    }

    private void addUser(String id, String name) {
        User u = new User();
        u._id = id;
        // Each fixed user's password is its own id and is checked against this in-memory map,
        // whereas a real WCAP server authenticates logins against its user directory.
        u._password = id;
        pref(u, "cn", name);
        pref(u, "mail", id + "@example.com");
        pref(u, "icsTimezone", "UTC");
        pref(u, "icsCalendar", id);
        pref(u, "icsSubscribed", id + "$" + name);
        _users.put(id, u);
        _calendars.put(id, new WcapCalendar(id, name, id, "UTC"));
    }

    private static void pref(User u, String name, String value) {
        List<String> l = new ArrayList<String>();
        l.add(value);
        u._prefs.put(name, l);
    }

    public void start() throws IOException {
        _server = new ServerSocket();
        // loopback only
        _server.bind(new InetSocketAddress(InetAddress.getByName(null), _port));
        Thread t = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "wcap-standin-" + getPort());
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        try {
            if (_server != null) {
                _server.close();
            }
        } catch (IOException ioe) {
            // closing anyway
        }
    }

    public int getPort() {
        return _server != null ? _server.getLocalPort() : _port;
    }

    // ---------------------------------------------------------------- HTTP

    private void acceptLoop() {
        while (!_server.isClosed()) {
            try {
                final Socket s = _server.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }, "wcap-standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException ioe) {
                return;
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        return c < 0 && b.size() == 0 ? null : b.toString("ISO-8859-1");
    }

    private void serve(Socket s) {
        try {
            s.setSoTimeout(30000);
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            // the target runs from the first to the last space, so unencoded spaces survive
            int a = requestLine.indexOf(' ');
            int b = requestLine.lastIndexOf(' ');
            String target = b > a ? requestLine.substring(a + 1, b) : requestLine.substring(a + 1);
            Map<String, String> headers = new HashMap<String, String>();
            String h;
            while ((h = readLine(in)) != null && h.length() > 0) {
                int i = h.indexOf(':');
                if (i > 0) {
                    headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
                }
            }
            byte[] body = new byte[0];
            if (headers.containsKey("content-length")) {
                body = new byte[Integer.parseInt(headers.get("content-length"))];
                int off = 0;
                while (off < body.length) {
                    int n = in.read(body, off, body.length - off);
                    if (n < 0) {
                        break;
                    }
                    off += n;
                }
            }
            String response = handle(target, headers.get("content-type"), body);
            byte[] out = response.getBytes("UTF-8");
            SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            df.setTimeZone(WcapComponent.UTC);
            OutputStream os = s.getOutputStream();
            os.write(("HTTP/1.1 200 OK\r\nDate: " + df.format(new Date())
                + "\r\nContent-Type: text/calendar; charset=utf-8\r\nContent-Length: " + out.length
                + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            os.write(out);
            os.flush();
        } catch (IOException ioe) {
            // the client went away
        } finally {
            try {
                s.close();
            } catch (IOException ioe) {
                // nothing more to do
            }
        }
    }

    /** URL-decodes a value (UTF-8, '+' is a space); a malformed escape leaves it as it is. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException iae) {
            return s;
        } catch (UnsupportedEncodingException uee) {
            return s;
        }
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized String handle(String target, String contentType, byte[] body) {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String cmd = path.substring(path.lastIndexOf('/') + 1);
        if (!cmd.endsWith(".wcap")) {
            return "";
        }
        cmd = cmd.substring(0, cmd.length() - ".wcap".length());
        List<String[]> raw = new ArrayList<String[]>();
        Map<String, String> args = new HashMap<String, String>();
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                raw.add(new String[] {k, v});
                if (!args.containsKey(k)) {
                    args.put(k, decode(v));
                }
            }
        }
        StringBuffer sb = new StringBuffer();
        if (cmd.equals("login")) {
            User u = _users.get(args.get("user"));
            if (u == null || !u._password.equals(args.get("password"))) {
                return error(1);
            }
            String sid = UUID.randomUUID().toString().replace("-", "");
            _sessions.put(sid, new Object[] {u._id, System.currentTimeMillis()});
            begin(sb, 0);
            sb.append("X-NSCP-WCAP-SESSION-ID:").append(sid).append("\r\n");
            sb.append("X-NSCP-WCAP-USER-ID:").append(u._id).append("\r\n");
            sb.append("X-NSCP-WCAP-CALENDAR-ID:").append(u._id).append("\r\n");
            return end(sb);
        }
        if (cmd.equals("version")) {
            begin(sb, 0);
            sb.append("X-NSCP-WCAPVERSION:3.0\r\n");
            return end(sb);
        }
        String user = sessionUser(args.get("id"));
        if (user == null) {
            return error(1);
        }
        if (cmd.equals("logout")) {
            _sessions.remove(args.get("id"));
            return end(begin(sb, 0));
        }
        if (cmd.equals("check_id")) {
            begin(sb, 0);
            sb.append("X-NSCP-WCAP-CHECK-ID:1\r\n");
            return end(sb);
        }
        if (cmd.equals("get_userprefs")) {
            begin(sb, 0);
            for (Map.Entry<String, List<String>> e : _users.get(user)._prefs.entrySet()) {
                sb.append("X-NSCP-WCAP-PREF-").append(e.getKey()).append(':')
                    .append(join(e.getValue(), ",")).append("\r\n");
            }
            return end(sb);
        }
        if (cmd.equals("set_userprefs")) {
            setPrefs(_users.get(user), raw);
            return end(begin(sb, 0));
        }
        if (cmd.equals("get_all_timezones")) {
            begin(sb, 0);
            writeTimezones(sb);
            return end(sb);
        }
        if (cmd.equals("search_calprops")) {
            return search(user, args);
        }
        if (cmd.equals("createcalendar")) {
            return createCalendar(user, args);
        }
        WcapCalendar cal = args.containsKey("calid") ? _calendars.get(args.get("calid"))
            : _calendars.get(user);
        if (cmd.equals("get_freebusy")) {
            cal = freeBusyCalendar(args.get("calid"));
        }
        if (cal == null) {
            return error(29);
        }
        return calendarCommand(cmd, user, cal, raw, args, contentType, body);
    }

    private String calendarCommand(String cmd, String user, WcapCalendar cal, List<String[]> raw,
            Map<String, String> args, String contentType, byte[] body) {
        long now = System.currentTimeMillis();
        long from = time(args.get("dtstart"));
        long to = time(args.get("dtend"));
        String type = args.get("component-type");
        List<WcapComponent> items = new ArrayList<WcapComponent>();
        StringBuffer extra = new StringBuffer();
        if (cmd.equals("get_calprops")) {
            if (!cal.allows(user, 'p', 'r')) {
                return error(28);
            }
        } else if (cmd.equals("set_calprops")) {
            if (!cal.isOwner(user)) {
                return error(47);
            }
            cal.setProps(args);
        } else if (cmd.equals("deletecalendar")) {
            if (!cal._primaryOwner.equals(user)) {
                return error(47);
            }
            _calendars.remove(cal._calid);
            for (User u : _users.values()) {
                removeSubscription(u, cal._calid);
            }
            return end(begin(new StringBuffer(), 0));
        } else if (cmd.startsWith("fetch")) {
            if (!cal.allows(user, 'c', 'r')) {
                return error(28);
            }
            if (cmd.equals("fetchcomponents_by_range")) {
                items = cal.byRange(from, to, type);
            } else if (cmd.equals("fetchcomponents_by_lastmod")) {
                items = cal.byLastMod(from, to, type);
            } else if (cmd.equals("fetch_deletedcomponents")) {
                items = cal.deleted(from, to, type);
            } else {
                String kind = cmd.equals("fetchtodos_by_id") ? "VTODO" : "VEVENT";
                items = cal.byId(args.get("uid"), args.get("rid"), kind);
            }
        } else if (cmd.equals("storeevents") || cmd.equals("storetodos")) {
            if (!cal.allows(user, 'c', 'w')) {
                return error(28);
            }
            String kind = cmd.equals("storetodos") ? "VTODO" : "VEVENT";
            WcapComponent c = WcapComponent.fromArgs(kind, raw, this);
            if (c.getUid() == null) {
                c.add("UID", "standin-" + (++_uidCounter) + "-" + now + "@wcap");
            }
            WcapCalendar.Series old = cal._series.get(c.getUid());
            if (!"1".equals(args.get("replace")) && old != null && old._master != null) {
                for (String[] p : old._master._props) {
                    if (c.getProp(WcapComponent.nameOf(p[0])) == null) {
                        c._props.add(p);
                    }
                }
            }
            int mod = args.containsKey("mod") ? Integer.parseInt(args.get("mod")) : 4;
            items.add(cal.store(c, mod, now));
        } else if (cmd.equals("deleteevents_by_id") || cmd.equals("deletetodos_by_id")) {
            if (!cal.allows(user, 'c', 'd')) {
                return error(28);
            }
            int mod = args.containsKey("mod") ? Integer.parseInt(args.get("mod")) : 4;
            String rid = "0".equals(args.get("rid")) ? null : args.get("rid");
            if (!cal.delete(args.get("uid"), rid, mod, now)) {
                return error(59);
            }
        } else if (cmd.endsWith("_by_range") && cmd.startsWith("delete")) {
            if (!cal.allows(user, 'c', 'd')) {
                return error(28);
            }
            String t = cmd.startsWith("deleteevents") ? "event"
                : cmd.startsWith("deletetodos") ? "todo" : "all";
            cal.deleteRange(from, to, t, now);
        } else if (cmd.equals("verifyevents_by_ids") || cmd.equals("verifytodos_by_ids")) {
            if (!cal.allows(user, 'c', 'r')) {
                return error(28);
            }
            String kind = cmd.equals("verifytodos_by_ids") ? "VTODO" : "VEVENT";
            String[] uids = args.get("uid").split(";");
            String[] rids = args.containsKey("rid") ? args.get("rid").split(";") : new String[0];
            for (int i = 0; i < uids.length; i++) {
                String rid = i < rids.length ? rids[i] : "0";
                if (cal.byId(uids[i], rid, kind).isEmpty()) {
                    WcapComponent missing = new WcapComponent(kind);
                    missing.add("UID", uids[i]);
                    if (!rid.equals("0")) {
                        missing.add("RECURRENCE-ID", rid);
                    }
                    items.add(missing);
                }
            }
        } else if (cmd.equals("get_freebusy")) {
            if (!cal.allows(user, 'a', 'f')) {
                return error(28);
            }
            writeFreeBusy(extra, cal, from, to);
        } else if (cmd.equals("import")) {
            if (!cal.allows(user, 'c', 'w')) {
                return error(28);
            }
            for (WcapComponent c : WcapComponent.parseAll(multipartContent(contentType, body))) {
                if (c.getUid() != null) {
                    cal.store(c, c.get("RECURRENCE-ID") != null ? 1 : 4, now);
                }
            }
            return end(begin(new StringBuffer(), 0));
        } else if (cmd.equals("export")) {
            if (!cal.allows(user, 'c', 'r')) {
                return error(28);
            }
            items = cal.byRange(from, to, "all");
        } else {
            return error(-2);
        }
        StringBuffer sb = begin(new StringBuffer(), 0);
        cal.writeProps(sb);
        sb.append(extra);
        for (WcapComponent c : items) {
            c.write(sb);
        }
        return end(sb);
    }

    // ---------------------------------------------------------------- sessions and prefs

    private String sessionUser(String sid) {
        Object[] s = sid == null ? null : _sessions.get(sid);
        long now = System.currentTimeMillis();
        if (s == null || now - (Long) s[1] > SESSION_IDLE_MS) {
            _sessions.remove(sid);
            return null;
        }
        s[1] = now;
        return (String) s[0];
    }

    /** set_attrs replaces, add_attrs appends; a value is "name=value:name=value...". */
    private void setPrefs(User u, List<String[]> raw) {
        boolean convert = false;
        for (String[] a : raw) {
            convert |= a[0].equals("convertCalid") && a[1].equals("1");
        }
        for (String op : new String[] {"set_attrs", "add_attrs"}) {
            for (String[] a : raw) {
                if (!a[0].equals(op)) {
                    continue;
                }
                Map<String, List<String>> given = new LinkedHashMap<String, List<String>>();
                for (String attr : decode(a[1]).split(":")) {
                    int i = attr.indexOf('=');
                    if (i <= 0) {
                        continue;
                    }
                    String value = attr.substring(i + 1);
                    if (convert) {
                        value = value.replace('^', ':');
                    }
                    String name = attr.substring(0, i);
                    if (!given.containsKey(name)) {
                        given.put(name, new ArrayList<String>());
                    }
                    given.get(name).add(value);
                }
                for (Map.Entry<String, List<String>> e : given.entrySet()) {
                    if (op.equals("add_attrs") && u._prefs.containsKey(e.getKey())) {
                        u._prefs.get(e.getKey()).addAll(e.getValue());
                    } else {
                        u._prefs.put(e.getKey(), e.getValue());
                    }
                }
            }
        }
    }

    private static void removeSubscription(User u, String calid) {
        List<String> subs = u._prefs.get("icsSubscribed");
        for (int i = subs == null ? -1 : subs.size() - 1; i >= 0; i--) {
            if (subs.get(i).equals(calid) || subs.get(i).startsWith(calid + "$")) {
                subs.remove(i);
            }
        }
    }

    // ---------------------------------------------------------------- calendars

    private String search(String user, Map<String, String> args) {
        String what = args.containsKey("search-string") ? args.get("search-string").toLowerCase()
            : "";
        boolean beginsWith = "1".equals(args.get("searchOpts"));
        int max = args.containsKey("maxResults") ? Integer.parseInt(args.get("maxResults"))
            : Integer.MAX_VALUE;
        StringBuffer sb = new StringBuffer();
        int found = 0;
        for (WcapCalendar c : _calendars.values()) {
            String id = c._calid.toLowerCase();
            String name = c._name == null ? "" : c._name.toLowerCase();
            boolean hit = beginsWith ? id.startsWith(what) || name.startsWith(what)
                : id.indexOf(what) >= 0 || name.indexOf(what) >= 0;
            if (hit && found < max) {
                begin(sb, 0);
                c.writeProps(sb);
                end(sb);
                found++;
            }
        }
        return found == 0 ? error(0) : sb.toString();
    }

    private String createCalendar(String user, Map<String, String> args) {
        String calid = user + ":" + args.get("calid");
        if (_calendars.containsKey(calid)) {
            return error(25);
        }
        WcapCalendar cal = new WcapCalendar(calid, args.get("calid"), user,
            _users.get(user)._prefs.get("icsTimezone").get(0));
        if ("1".equals(args.get("set_calprops"))) {
            cal.setProps(args);
        }
        _calendars.put(calid, cal);
        if ("1".equals(args.get("subscribe"))) {
            _users.get(user)._prefs.get("icsSubscribed").add(calid + "$" + cal._name);
        }
        StringBuffer sb = begin(new StringBuffer(), 0);
        cal.writeProps(sb);
        return end(sb);
    }

    /** A calendar id, or a user's mail address or id standing for that user's default calendar. */
    private WcapCalendar freeBusyCalendar(String who) {
        if (who == null) {
            return null;
        }
        if (_calendars.containsKey(who)) {
            return _calendars.get(who);
        }
        for (User u : _users.values()) {
            if (who.equalsIgnoreCase(u._prefs.get("mail").get(0))) {
                return _calendars.get(u._id);
            }
        }
        return null;
    }

    /** The ORGANIZER value for an organizer calendar id (a value the client can parse back). */
    String organizerValue(String calid) {
        if (calid.indexOf(':') < 0) {
            return calid;
        }
        WcapCalendar cal = _calendars.get(calid);
        User owner = cal == null ? null : _users.get(cal._primaryOwner);
        return owner == null ? calid.substring(0, calid.indexOf(':'))
            : "MAILTO:" + owner._prefs.get("mail").get(0);
    }

    private static void writeFreeBusy(StringBuffer sb, WcapCalendar cal, long from, long to) {
        sb.append("BEGIN:VFREEBUSY\r\n");
        sb.append("DTSTART:").append(WcapComponent.formatUtc(from)).append("\r\n");
        sb.append("DTEND:").append(WcapComponent.formatUtc(to)).append("\r\n");
        for (Object[] b : cal.busy(from, to)) {
            sb.append("FREEBUSY;FBTYPE=").append(b[2]).append(':')
                .append(WcapComponent.formatUtc((Long) b[0])).append('/')
                .append(WcapComponent.formatUtc((Long) b[1])).append("\r\n");
        }
        sb.append("END:VFREEBUSY\r\n");
    }

    private static void writeTimezones(StringBuffer sb) {
        for (String id : TIMEZONES) {
            TimeZone tz = TimeZone.getTimeZone(id);
            int raw = tz.getRawOffset();
            sb.append("BEGIN:VTIMEZONE\r\nTZID:").append(id).append("\r\n");
            // The transition dates written here are the same fixed dates for all six zones and are
            // not taken from each zone's actual daylight-saving rules; only the offsets come from
            // TimeZone.
            sb.append("BEGIN:STANDARD\r\nDTSTART:19701025T030000\r\n");
            sb.append("TZOFFSETFROM:").append(offset(raw + tz.getDSTSavings())).append("\r\n");
            sb.append("TZOFFSETTO:").append(offset(raw)).append("\r\nEND:STANDARD\r\n");
            if (tz.useDaylightTime()) {
                sb.append("BEGIN:DAYLIGHT\r\nDTSTART:19700329T020000\r\n");
                sb.append("TZOFFSETFROM:").append(offset(raw)).append("\r\n");
                sb.append("TZOFFSETTO:").append(offset(raw + tz.getDSTSavings()))
                    .append("\r\nEND:DAYLIGHT\r\n");
            }
            sb.append("END:VTIMEZONE\r\n");
        }
    }

    private static String offset(int ms) {
        int min = Math.abs(ms) / 60000;
        return (ms < 0 ? "-" : "+") + String.format("%02d%02d", min / 60, min % 60);
    }

    /** The content of the first part of a multipart/form-data body. */
    private static String multipartContent(String contentType, byte[] body) {
        String text;
        try {
            text = new String(body, "ISO-8859-1");
        } catch (UnsupportedEncodingException uee) {
            return "";
        }
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return text;
        }
        String boundary = "--" + contentType.substring(b + "boundary=".length()).trim();
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary));
        int stop = text.indexOf("\r\n" + boundary, start);
        return start < 0 ? "" : text.substring(start + 4, stop < 0 ? text.length() : stop);
    }

    // ---------------------------------------------------------------- output helpers

    private static long time(String value) {
        return value == null || value.equals("0") ? 0 : WcapComponent.parseTime(value, null);
    }

    private static String join(List<String> l, String sep) {
        StringBuffer sb = new StringBuffer();
        for (String s : l) {
            sb.append(sb.length() > 0 ? sep : "").append(s);
        }
        return sb.toString();
    }

    private static StringBuffer begin(StringBuffer sb, int errno) {
        // the errno goes first, within the first 500 characters import/export responses scan
        sb.append("BEGIN:VCALENDAR\r\nX-NSCP-WCAP-ERRNO:").append(errno).append("\r\n");
        sb.append("VERSION:2.0\r\nPRODID:-//standin//WCAP stand-in//EN\r\n");
        return sb;
    }

    private static String end(StringBuffer sb) {
        return sb.append("END:VCALENDAR\r\n").toString();
    }

    private static String error(int errno) {
        return end(begin(new StringBuffer(), errno));
    }
}
