/*
 * Stand-in for an Exchange-style WebDAV mail/calendar server, used for tests and local trial;
 * not part of Glow. This file: the in-memory mailboxes, folders, items and their properties.
 */
package standin.exchange;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import standin.directory.DirectoryStandIn;

/**
 * Keeps every folder and item in one TreeMap keyed by normalized path, so children and removeTree
 * can read a subtree as one run of sorted keys. get creates the mailbox of a /exchange/<user>
 * path, with its default folders, before the lookup. prop merges computed values and stored ones,
 * and moveTree also rewrites the users' default-folder paths.
 */
class FolderTree {

    static final String DAV = "DAV:";
    static final String EXCHANGE = "http://schemas.microsoft.com/exchange/";
    static final String HTTPMAIL = "urn:schemas:httpmail:";
    static final String CALENDAR = "urn:schemas:calendar:";
    static final String PROPTAG = "http://schemas.microsoft.com/mapi/proptag/";
    static final String SECURITY = "http://schemas.microsoft.com/exchange/security/";
    static final String ROOT = "/exchange";
    static final String PUBLIC = "/public";
    static final String ADMIN_SID = "S-1-5-32-544";

    /** One stored property value; a multi-valued one keeps its list in values. */
    static class Prop {
        String type;
        String value;
        List<String> values;

        Prop(String type, String value) {
            this.type = type;
            this.value = value;
        }
    }

    static class Node {
        String path;
        boolean folder;
        String owner;
        Map<String, Prop> props = new LinkedHashMap<String, Prop>();
        byte[] body;
        String contentType;
        long created;
        long modified;
        byte[] sd;
    }

    static class User {
        String name;
        String sid;
        /** default folder name ("calendar", "tasks", "inbox") to folder path */
        Map<String, String> defaults = new HashMap<String, String>();
    }

    final TreeMap<String, Node> _nodes = new TreeMap<String, Node>();
    final Map<String, User> _users = new LinkedHashMap<String, User>();
    private long _clock;

    FolderTree() {
        mkfolder(ROOT, null, null);
        mkfolder(PUBLIC, null, null);
        // the directory's people are known by their SIDs before they first log in
        for (String[] person : DirectoryStandIn.USERS)
            mailbox(person[3].substring(0, person[3].indexOf('@')));
    }

    /** Strictly increasing time, so that each change has its own last-modified stamp. */
    synchronized long now() {
        _clock = Math.max(_clock + 1, System.currentTimeMillis());
        return _clock;
    }

    static String key(String path) {
        String p = path.replaceAll("/+", "/");
        if (!p.startsWith("/"))
            p = "/" + p;
        if (p.length() > 1 && p.endsWith("/"))
            p = p.substring(0, p.length() - 1);
        return p;
    }

    static String parent(String key) {
        int i = key.lastIndexOf('/');
        return i <= 0 ? "/" : key.substring(0, i);
    }

    static String name(String key) {
        return key.substring(key.lastIndexOf('/') + 1);
    }

    /** Mailbox owner named by the path, or null outside the mailboxes. */
    static String ownerOf(String key) {
        if (!key.startsWith(ROOT + "/"))
            return null;
        String rest = key.substring(ROOT.length() + 1);
        int i = rest.indexOf('/');
        return i < 0 ? rest : rest.substring(0, i);
    }

    Node get(String path) {
        String k = key(path);
        String user = ownerOf(k);
        if (user != null)
            mailbox(user);
        return _nodes.get(k);
    }

    /** Creates the mailbox of a user on first use, with its default folders. */
    synchronized User mailbox(String name) {
        User u = _users.get(name.toLowerCase());
        if (u != null)
            return u;
        u = new User();
        u.name = name;
        u.sid = "S-1-5-21-1-2-3-" + (1000 + _users.size());
        // a person of the directory keeps the directory's SID, as on a server of its domain
        for (String[] person : DirectoryStandIn.USERS) {
            if (person[3].equalsIgnoreCase(name + "@example.com"))
                u.sid = person[6];
        }
        _users.put(name.toLowerCase(), u);
        String box = ROOT + "/" + name;
        mkfolder(box, null, name);
        mkfolder(box + "/Calendar", "IPF.Appointment", name);
        mkfolder(box + "/Tasks", "IPF.Task", name);
        mkfolder(box + "/Inbox", "IPF.Note", name);
        mkfolder(box + "/NON_IPM_SUBTREE", null, name).props.put(DAV + "ishidden", new Prop("boolean", "1"));
        u.defaults.put("calendar", box + "/Calendar");
        u.defaults.put("tasks", box + "/Tasks");
        u.defaults.put("inbox", box + "/Inbox");
        return u;
    }

    User user(String name) {
        return name == null ? null : _users.get(name.toLowerCase());
    }

    Node mkfolder(String key, String folderClass, String owner) {
        Node n = new Node();
        n.path = key;
        n.folder = true;
        n.owner = owner;
        n.created = n.modified = now();
        if (folderClass != null)
            n.props.put(EXCHANGE + "outlookfolderclass", new Prop(null, folderClass));
        User u = user(owner);
        n.sd = SecurityDescriptor.initial(u == null ? ADMIN_SID : u.sid);
        _nodes.put(key, n);
        return n;
    }

    List<Node> children(String key, boolean folders, boolean deep) {
        List<Node> result = new ArrayList<Node>();
        String prefix = key.equals("/") ? "/" : key + "/";
        for (Node n : _nodes.tailMap(prefix).values()) {
            if (!n.path.startsWith(prefix))
                break;
            boolean direct = n.path.indexOf('/', prefix.length()) < 0;
            if ((deep || direct) && n.folder == folders)
                result.add(n);
        }
        return result;
    }

    void removeTree(String key) {
        List<String> gone = new ArrayList<String>();
        for (String k : _nodes.tailMap(key).keySet()) {
            if (k.equals(key) || k.startsWith(key + "/"))
                gone.add(k);
            else if (!k.startsWith(key))
                break;
        }
        for (String k : gone)
            _nodes.remove(k);
    }

    void moveTree(String from, String to) {
        List<Node> moved = new ArrayList<Node>();
        for (Node n : new ArrayList<Node>(_nodes.values())) {
            if (n.path.equals(from) || n.path.startsWith(from + "/"))
                moved.add(n);
        }
        for (Node n : moved) {
            _nodes.remove(n.path);
            n.path = to + n.path.substring(from.length());
            n.modified = now();
            _nodes.put(n.path, n);
        }
        for (User u : _users.values()) {
            for (Map.Entry<String, String> e : u.defaults.entrySet()) {
                if (e.getValue().equals(from) || e.getValue().startsWith(from + "/"))
                    e.setValue(to + e.getValue().substring(from.length()));
            }
        }
    }

    boolean isProtected(String key) {
        if (key.equals(ROOT) || key.equals(PUBLIC) || key.equals("/"))
            return true;
        String owner = ownerOf(key);
        if (owner == null)
            return false;
        User u = user(owner);
        return key.equals(ROOT + "/" + owner) || key.equals(ROOT + "/" + owner + "/NON_IPM_SUBTREE")
                || (u != null && u.defaults.containsValue(key));
    }

    static String iso(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(time));
    }

    static String contentClass(String folderClass) {
        String[][] table = { { "IPF.Appointment", "calendarfolder" }, { "IPF.Task", "taskfolder" },
                { "IPF.Contact", "contactfolder" }, { "IPF.Journal", "journalfolder" },
                { "IPF.StickyNote", "notefolder" }, { "IPF.Note", "mailfolder" } };
        for (String[] row : table) {
            if (row[0].equalsIgnoreCase(folderClass))
                return "urn:content-classes:" + row[1];
        }
        return "urn:content-classes:folder";
    }

    /**
     * A property as the client sees it: computed ones first, then stored ones. Null when absent.
     * base is "http://host" of the request; requester is the authenticated user or null.
     */
    Prop prop(Node n, String ns, String local, String base, String requester) {
        String full = ns + local;
        if (ns.equals(DAV)) {
            if (local.equals("href"))
                return new Prop(null, base + n.path + (n.folder ? "/" : ""));
            if (local.equals("displayname") && !n.props.containsKey(full))
                return new Prop(null, name(n.path).replace("%20", " "));
            if (local.equals("isfolder"))
                return new Prop("boolean", n.folder ? "1" : "0");
            if (local.equals("hassubs"))
                return new Prop("boolean", n.folder && children(n.path, true, false).size() > 0 ? "1" : "0");
            if (local.equals("ishidden") && !n.props.containsKey(full))
                return new Prop("boolean", "0");
            if (local.equals("contentclass") && n.folder) {
                Prop fc = n.props.get(EXCHANGE + "outlookfolderclass");
                return new Prop(null, contentClass(fc == null ? "IPF" : fc.value));
            }
            if (local.equals("getlastmodified"))
                return new Prop("dateTime.tz", iso(n.modified));
            if (local.equals("creationdate"))
                return new Prop("dateTime.tz", iso(n.created));
            if (local.equals("getcontentlength") && !n.folder)
                return new Prop("int", String.valueOf(n.body.length));
            if (local.equals("getcontenttype") && !n.folder)
                return new Prop(null, n.contentType);
        }
        if (full.equals(HTTPMAIL + "unreadcount") && n.folder)
            return new Prop("int", "0");
        if (ns.equals(HTTPMAIL) && n.path.endsWith("/NON_IPM_SUBTREE")) {
            User u = user(ownerOf(n.path));
            String target = u == null ? null : u.defaults.get(local);
            return target == null ? null : new Prop(null, base + target);
        }
        if (full.equals(PROPTAG + "x0ff40003") && n.folder)
            return new Prop("int", String.valueOf(rights(n, requester)));
        if (full.equals(SECURITY + "ntsd") && n.sd != null)
            return new Prop("bin.base64", SecurityDescriptor.base64(n.sd));
        if (full.equals(SECURITY + "sidnames") && n.sd != null)
            return new Prop("xml", sidNames(n.sd));
        return n.props.get(full);
    }

    static boolean computed(String full) {
        return full.equals(DAV + "href") || full.equals(DAV + "isfolder") || full.equals(DAV + "contentclass")
                || full.equals(DAV + "hassubs") || full.equals(PROPTAG + "x0ff40003")
                || full.equals(SECURITY + "sidnames");
    }

    int rights(Node n, String requester) {
        if (requester != null && requester.equalsIgnoreCase(n.owner))
            return 0x2BF;
        User u = user(requester);
        int bits = u == null ? -1 : SecurityDescriptor.rights(n.sd, u.sid);
        return bits >= 0 ? bits : Math.max(0, SecurityDescriptor.rights(n.sd, "S-1-1-0"));
    }

    String sidNames(byte[] sd) {
        StringBuffer b = new StringBuffer("<sd>");
        for (String sid : SecurityDescriptor.sids(sd)) {
            for (User u : _users.values()) {
                if (u.sid.equals(sid))
                    b.append("<sid><string_sid>" + sid + "</string_sid><type>user</type><display_name>"
                            + u.name + "</display_name></sid>");
            }
        }
        return b.append("</sd>").toString();
    }
}
