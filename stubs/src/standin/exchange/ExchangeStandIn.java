/*
 * Stand-in for an Exchange-style WebDAV mail/calendar server, used for tests and local trial;
 * not part of Glow. This file: the HTTP front (JDK HttpServer) and the WebDAV methods the client
 * uses: GET, PUT, DELETE, MKCOL, MOVE, PROPFIND, PROPPATCH, SEARCH, BPROPFIND and BPROPPATCH.
 * Mailboxes are created on first use under /exchange/<user>/. A request without a Basic
 * Authorization header is asked for a login (401); the user named in the answer gets his folder
 * rights. The password is not checked.
 */
package standin.exchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves an in-memory WebDAV store over HTTP on 127.0.0.1. handle reads the body, strips any
 * scheme, host and query from the URI and normalizes the path with FolderTree.key. It answers 401
 * unless a Basic user name is given, then dispatches on the method while holding the tree's lock,
 * so requests from the eight pool threads change the tree one at a time. Each method builds its
 * answer from FolderTree nodes and props, and multistatus wraps PROPFIND, PROPPATCH and SEARCH
 * replies. Any exception becomes a 500 with its text.
 */
public class ExchangeStandIn implements HttpHandler {

    private final FolderTree _tree = new FolderTree();
    private final int _requestedPort;
    private HttpServer _server;
    private ExecutorService _executor;

    public ExchangeStandIn(int port) {
        _requestedPort = port;
    }

    public void start() throws IOException {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", _requestedPort), 0);
        _server.createContext("/", this);
        _executor = Executors.newFixedThreadPool(8);
        _server.setExecutor(_executor);
        _server.start();
    }

    public void stop() {
        if (_server != null)
            _server.stop(0);
        if (_executor != null)
            _executor.shutdownNow();
        _server = null;
    }

    public int getPort() {
        return _server == null ? _requestedPort : _server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        ExchangeStandIn s = new ExchangeStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        s.start();
        System.out.println("Exchange stand-in on 127.0.0.1:" + s.getPort());
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = read(ex.getRequestBody());
            String raw = ex.getRequestURI().toString();
            if (raw.startsWith("http://") || raw.startsWith("https://"))
                raw = raw.substring(raw.indexOf('/', raw.indexOf("//") + 2));
            if (raw.indexOf('?') >= 0)
                raw = raw.substring(0, raw.indexOf('?'));
            String path = FolderTree.key(raw);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            String user = requester(ex);
            if (user == null) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Exchange\"");
                send(ex, 401, null, null);
                return;
            }
            String m = ex.getRequestMethod().toUpperCase();
            synchronized (_tree) {
                if (m.equals("GET") || m.equals("HEAD"))
                    get(ex, path);
                else if (m.equals("PUT"))
                    put(ex, path, body);
                else if (m.equals("DELETE"))
                    delete(ex, path);
                else if (m.equals("MKCOL"))
                    mkcol(ex, path, body);
                else if (m.equals("MOVE"))
                    move(ex, path);
                else if (m.equals("PROPFIND") || m.equals("BPROPFIND"))
                    propfind(ex, path, body, base, user);
                else if (m.equals("PROPPATCH") || m.equals("BPROPPATCH"))
                    proppatch(ex, path, body, base);
                else if (m.equals("SEARCH"))
                    search(ex, path, body, base, user);
                else
                    send(ex, 405, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    /**
     * Only the Basic scheme yields a user here; any other Authorization header is answered with
     * 401, whereas Exchange also offers integrated Windows logins.
     */
    private static String requester(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic "))
            return null;
        String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()));
        String user = pair.indexOf(':') >= 0 ? pair.substring(0, pair.indexOf(':')) : pair;
        return user.indexOf('\\') >= 0 ? user.substring(user.indexOf('\\') + 1) : user;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null)
            ex.getResponseHeaders().set("Content-Type", type);
        boolean empty = body == null || ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static Document parse(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setExpandEntityReferences(false);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
    }

    private static List<Element> elements(Node parent, String local) {
        List<Element> result = new ArrayList<Element>();
        if (parent == null)
            return result;
        for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && (local == null || local.equals(c.getLocalName())))
                result.add((Element) c);
        }
        return result;
    }

    private static Element first(Node parent, String local) {
        List<Element> l = elements(parent, local);
        return l.isEmpty() ? null : l.get(0);
    }

    private static String ns(Element e) {
        return e.getNamespaceURI() == null ? "" : e.getNamespaceURI();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    //======================== methods ========================================

    private void get(HttpExchange ex, String path) throws IOException {
        FolderTree.Node n = path.equals("/") ? null : _tree.get(path);
        if (n == null && !path.equals("/")) {
            send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
        } else if (n == null || n.folder) {
            String title = n == null ? "/" : escape(FolderTree.name(n.path));
            send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + title + "</h1></body></html>").getBytes("UTF-8"));
        } else {
            send(ex, 200, n.contentType, n.body);
        }
    }

    private void put(HttpExchange ex, String path, byte[] body) throws IOException {
        FolderTree.Node parent = _tree.get(FolderTree.parent(path));
        FolderTree.Node n = _tree.get(path);
        if (parent == null || !parent.folder || (n != null && n.folder)) {
            send(ex, 409, null, null);
            return;
        }
        boolean created = n == null;
        if (created) {
            n = new FolderTree.Node();
            n.path = path;
            n.owner = parent.owner;
            n.created = _tree.now();
            _tree._nodes.put(path, n);
        }
        n.body = body;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        n.contentType = type == null ? "application/octet-stream" : type;
        n.modified = _tree.now();
        if (n.contentType.startsWith("text/calendar"))
            IcsIndex.index(n, new String(body, "UTF-8"));
        send(ex, created ? 201 : 204, null, null);
    }

    private void delete(HttpExchange ex, String path) throws IOException {
        if (_tree.get(path) == null)
            send(ex, 404, null, null);
        else if (_tree.isProtected(path))
            send(ex, 403, null, null);
        else {
            _tree.removeTree(path);
            send(ex, 200, null, null);
        }
    }

    private void mkcol(HttpExchange ex, String path, byte[] body) throws Exception {
        FolderTree.Node parent = _tree.get(FolderTree.parent(path));
        if (_tree.get(path) != null) {
            send(ex, 405, null, null);
            return;
        }
        if (parent == null || !parent.folder) {
            send(ex, 409, null, null);
            return;
        }
        FolderTree.Node n = _tree.mkfolder(path, null, parent.owner);
        if (body.length > 0)
            applyUpdate(n, parse(body).getDocumentElement());
        send(ex, 201, null, null);
    }

    private void move(HttpExchange ex, String path) throws IOException {
        String dest = ex.getRequestHeaders().getFirst("Destination");
        FolderTree.Node n = _tree.get(path);
        if (n == null || dest == null) {
            send(ex, n == null ? 404 : 400, null, null);
            return;
        }
        if (dest.startsWith("http://") || dest.startsWith("https://"))
            dest = dest.substring(dest.indexOf('/', dest.indexOf("//") + 2));
        dest = FolderTree.key(dest);
        boolean exists = _tree.get(dest) != null;
        if (exists && "F".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Overwrite"))) {
            send(ex, 412, null, null);
            return;
        }
        if (_tree.get(FolderTree.parent(dest)) == null || _tree.isProtected(path) || dest.startsWith(path + "/")) {
            send(ex, 409, null, null);
            return;
        }
        if (exists)
            _tree.removeTree(dest);
        _tree.moveTree(path, dest);
        send(ex, exists ? 204 : 201, null, null);
    }

    /** Targets of a batch request (relative to the request URL or absolute), or the URL itself. */
    private List<String> targets(Element root, String path) {
        List<String> result = new ArrayList<String>();
        Element target = first(root, "target");
        if (target == null) {
            result.add(path);
            return result;
        }
        for (Element href : elements(target, "href")) {
            String h = href.getTextContent().trim();
            if (h.startsWith("http://") || h.startsWith("https://"))
                h = h.substring(h.indexOf('/', h.indexOf("//") + 2));
            result.add(FolderTree.key(h.startsWith("/") ? h : path + "/" + h));
        }
        return result;
    }

    private void propfind(HttpExchange ex, String path, byte[] body, String base, String user) throws Exception {
        List<String[]> names = null;
        List<String> targets;
        if (body.length > 0) {
            Element root = parse(body).getDocumentElement();
            Element prop = first(root, "prop");
            if (prop != null) {
                names = new ArrayList<String[]>();
                for (Element e : elements(prop, null))
                    names.add(new String[] { ns(e), e.getLocalName() });
            }
            targets = targets(root, path);
        } else {
            targets = new ArrayList<String>();
            targets.add(path);
        }
        boolean batch = ex.getRequestMethod().toUpperCase().startsWith("B");
        if (!batch && _tree.get(path) == null) {
            send(ex, 404, null, null);
            return;
        }
        StringBuffer out = new StringBuffer();
        for (String t : targets) {
            FolderTree.Node n = _tree.get(t);
            if (n == null) {
                out.append("<D:response><D:href>" + escape(base + t) + "</D:href>"
                        + "<D:status>HTTP/1.1 404 Not Found</D:status></D:response>");
                continue;
            }
            response(out, n, names, base, user);
            String depth = ex.getRequestHeaders().getFirst("Depth");
            // Any Depth other than 0, infinity included, adds only the direct subfolders and then
            // the direct items, unlike WebDAV, where infinity reaches every descendant.
            if (!batch && n.folder && depth != null && !depth.equals("0")) {
                for (FolderTree.Node c : _tree.children(n.path, true, false))
                    response(out, c, names, base, user);
                for (FolderTree.Node c : _tree.children(n.path, false, false))
                    response(out, c, names, base, user);
            }
        }
        multistatus(ex, out, null);
    }

    private static final String[][] ALLPROP = { { FolderTree.DAV, "href" }, { FolderTree.DAV, "displayname" },
            { FolderTree.DAV, "isfolder" }, { FolderTree.DAV, "contentclass" }, { FolderTree.DAV, "getlastmodified" },
            { FolderTree.DAV, "creationdate" }, { FolderTree.DAV, "getcontentlength" }, { FolderTree.DAV, "hassubs" } };

    private void response(StringBuffer out, FolderTree.Node n, List<String[]> names, String base, String user) {
        List<String[]> wanted = names;
        if (wanted == null) {
            wanted = new ArrayList<String[]>();
            for (String[] p : ALLPROP)
                wanted.add(p);
            for (String full : n.props.keySet())
                wanted.add(SqlQuery.split(full));
        }
        out.append("<D:response><D:href>" + escape(base + n.path + (n.folder ? "/" : "")) + "</D:href>");
        out.append("<D:propstat><D:prop>");
        for (String[] name : wanted) {
            FolderTree.Prop p = _tree.prop(n, name[0], name[1], base, user);
            if (p != null)
                value(out, name[0], name[1], p);
        }
        out.append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>");
    }

    private static void value(StringBuffer out, String ns, String local, FolderTree.Prop p) {
        String tag = ns.equals(FolderTree.DAV) ? "D:" + local : "p:" + local;
        out.append("<" + tag + (ns.equals(FolderTree.DAV) ? "" : " xmlns:p=\"" + escape(ns) + "\""));
        if (p.type != null && !p.type.equals("xml"))
            out.append(" xmlns:b=\"urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/\" b:dt=\"" + p.type + "\"");
        out.append(">");
        if (p.values != null) {
            for (String v : p.values)
                out.append("<x:v xmlns:x=\"xml:\">" + escape(v) + "</x:v>");
        } else if (p.type != null && p.type.equals("xml")) {
            out.append(p.value);
        } else {
            out.append(escape(p.value));
        }
        out.append("</" + tag + ">");
    }

    private static void multistatus(HttpExchange ex, StringBuffer responses, String contentRange) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">" + responses
                + "</D:multistatus>";
        if (contentRange != null)
            ex.getResponseHeaders().set("Content-Range", contentRange);
        send(ex, 207, "text/xml; charset=utf-8", xml.getBytes("UTF-8"));
    }

    private void proppatch(HttpExchange ex, String path, byte[] body, String base) throws Exception {
        Element root = parse(body).getDocumentElement();
        boolean batch = ex.getRequestMethod().toUpperCase().startsWith("B");
        StringBuffer out = new StringBuffer();
        for (String t : batch ? targets(root, path) : java.util.Collections.singletonList(path)) {
            FolderTree.Node n = _tree.get(t);
            if (n == null) {
                if (!batch) {
                    send(ex, 404, null, null);
                    return;
                }
                out.append("<D:response><D:href>" + escape(base + t) + "</D:href>"
                        + "<D:status>HTTP/1.1 404 Not Found</D:status></D:response>");
                continue;
            }
            List<String> refused = applyUpdate(n, root);
            n.modified = _tree.now();
            out.append("<D:response><D:href>" + escape(base + n.path + (n.folder ? "/" : "")) + "</D:href>");
            out.append("<D:propstat><D:prop/><D:status>HTTP/1.1 200 OK</D:status></D:propstat>");
            for (String full : refused) {
                String[] name = SqlQuery.split(full);
                out.append("<D:propstat><D:prop><p:" + name[1] + " xmlns:p=\"" + escape(name[0]) + "\"/></D:prop>"
                        + "<D:status>HTTP/1.1 403 Forbidden</D:status></D:propstat>");
            }
            out.append("</D:response>");
        }
        multistatus(ex, out, null);
    }

    /** Applies set and remove of a propertyupdate; returns the refused (server-computed) names. */
    private List<String> applyUpdate(FolderTree.Node n, Element root) {
        List<String> refused = new ArrayList<String>();
        for (Element op : elements(root, null)) {
            boolean set = "set".equals(op.getLocalName());
            if (!set && !"remove".equals(op.getLocalName()))
                continue;
            for (Element e : elements(first(op, "prop"), null)) {
                String full = ns(e) + e.getLocalName();
                if (FolderTree.computed(full)) {
                    refused.add(full);
                } else if (full.equals(FolderTree.SECURITY + "ntsd")) {
                    if (set)
                        n.sd = Base64.getMimeDecoder().decode(e.getTextContent().trim());
                } else if (!set) {
                    n.props.remove(full);
                } else {
                    String type = e.getAttributeNS("urn:uuid:c2f41010-65b3-11d1-a29f-00aa00c14882/", "dt");
                    FolderTree.Prop p = new FolderTree.Prop(type.length() == 0 ? null : type, e.getTextContent());
                    if (p.type != null && p.type.startsWith("mv.")) {
                        p.values = new ArrayList<String>();
                        for (Element v : elements(e, null))
                            p.values.add(v.getTextContent());
                    }
                    n.props.put(full, p);
                }
            }
        }
        return refused;
    }

    private void search(HttpExchange ex, String path, byte[] body, String base, String user) throws Exception {
        Element sql = first(parse(body).getDocumentElement(), "sql");
        SqlQuery q = new SqlQuery(sql == null ? "" : sql.getTextContent());
        String scopePath = path;
        if (q.scopeURL != null && q.scopeURL.length() > 0) {
            String u = q.scopeURL;
            if (u.startsWith("http://") || u.startsWith("https://"))
                u = u.substring(u.indexOf('/', u.indexOf("//") + 2));
            scopePath = FolderTree.key(u);
        }
        List<FolderTree.Node> rows = new ArrayList<FolderTree.Node>();
        if (_tree.get(scopePath) != null) {
            boolean folders = q.scope.startsWith("hier");
            for (FolderTree.Node n : _tree.children(scopePath, folders, q.scope.startsWith("deep"))) {
                if (q.matches(_tree, n, base, user))
                    rows.add(n);
            }
        }
        int from = 0;
        int to = rows.size() - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("rows=")) {
            String[] r = range.substring(5).split("-");
            from = Integer.parseInt(r[0].trim());
            if (r.length > 1 && r[1].trim().length() > 0)
                to = Math.min(to, Integer.parseInt(r[1].trim()));
        }
        List<String[]> names = null;
        if (q.select != null) {
            names = new ArrayList<String[]>();
            for (String full : q.select)
                names.add(SqlQuery.split(full));
        }
        StringBuffer out = new StringBuffer();
        for (int i = from; i <= to; i++)
            response(out, rows.get(i), names, base, user);
        String contentRange = rows.size() > 100 ? "rows " + from + "-" + to + "; total=" + rows.size() : null;
        multistatus(ex, out, contentRange);
    }
}
