/*
 * Wraps one commons-httpclient HttpClient to speak WebDAV to an Exchange server. It logs in either
 * by registering NTLM credentials on the client (setAuth, setAuthPref) or by scraping and posting
 * the OWA login form (formBasedAuth with FormParser). It then issues GET, PUT, DELETE, PROPPATCH,
 * PROPFIND, MOVE, MKCOL and SEARCH requests on paths resolved against serverURI. All requests
 * except one redirect fetch in formBasedAuth go through executeMethod, which runs every registered
 * StatusCodeHandler whose code matches the response. The client's HttpState (cookies and
 * credentials) and the handler list are shared by all calls, so authentication must come before
 * any data request.
 */
package org.pelrarix.groupware.glow.calendar.connector.exchange.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML.Attribute;
import javax.swing.text.html.HTML.Tag;
import javax.swing.text.html.HTMLEditorKit.ParserCallback;
import javax.swing.text.html.parser.ParserDelegator;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.webdav.lib.Property;
import org.apache.webdav.lib.methods.PropFindMethod;
import org.apache.webdav.lib.methods.XMLResponseMethodBase.Response;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.VTimeZoneManager;
import org.pelrarix.groupware.glow.calendar.connector.exchange.util.ExchangeAutoConfig.AuthPref;

/*     ExchangeUtil
 * This is the Exchange server util which would implement the http(s) calls
 *           
 *
 */
public class ExchangeUtil {
	
    /**
     * Shared by every request; its HttpState carries the cookies and NTLM credentials that
     * setAuthPref adds and that FormParser replaces wholesale after a form login.
     */
    HttpClient client;
    /**
     * Virtual directory placed after the server URI; getUserPath adds a leading slash when it
     * lacks one.
     */
    String owaPath;
    String user;
    String password;
    /**
     * May contain ":port", which is why credential registration splits it at the first colon.
     */
    String host;
    /**
     * When non-null it replaces the serverURI + "/public/" default in getPublicFolderPath.
     */
    String publicfolder;
    /**
     * Should be domain\\user or user@domain.com
     */
    String email;
    /**
     * getServerURI leaves the port out of the URI only when it equals 80.
     */
    int port = 80;
    /**
     * The full constructor keeps this default when it is passed a null protocol.
     */
    String protocol = "http";
    /**
     * Per-host connection cap applied to the connection manager each constructor creates.
     */
    static final int MAXCON = 5;
    /**
     * Checked after every executeMethod call; Vector makes add and remove synchronized, and
     * duplicates are kept, so a handler added twice runs twice per match.
     */
    Vector<StatusCodeHandler> handlers = new Vector();
    AuthPref authpref;
    /**
     * Cached result of getServerURI; the full constructor fills it, but the two-argument
     * constructor leaves it null until getServerURI is first called.
     */
    private String serverURI;
    /**
     * The static block at the bottom sets this logger to Level.OFF, so its info messages stay
     * silent unless the level is changed later.
     */
    private static Logger LOG = Logger
    .getLogger("org.pelrarix.groupware.glow.calendar.connector.exchange");
    /*
    * @param host       should be pure servername
    * @param owaPath  the virtual directory of exchange server
    */
    public ExchangeUtil(String host, String owaPath) {

        // Each instance gets its own multithreaded manager, so separate ExchangeUtil objects never
        // share connections or cookies.
        MultiThreadedHttpConnectionManager multiThreadHttpConnectionManager = new MultiThreadedHttpConnectionManager();
        multiThreadHttpConnectionManager.setMaxConnectionsPerHost(MAXCON);
        client = new HttpClient(multiThreadHttpConnectionManager);
        this.host = host;
        this.owaPath = owaPath;
    }

    public ExchangeUtil(String host, String user, String password, String email) {
        // Defaults to port 80, owaPath "exchange" and, through the null protocol, plain http.
        this(host, 80, user, password, email, "exchange", null, null);
    }

    public ExchangeUtil(String host, String user, String password,
            String email, String owaPath) {
        this(host, 80, user, password, email, owaPath, null, null);
    }

    public ExchangeUtil(String host, int port, String user, String password, String email, String owaPath) {
     this(host, port, user, password, email, owaPath, null, null);
}
    /**
     * Through the four shorter chained constructors, every construction except the two-argument
     * one ends here.
     */
    public ExchangeUtil(String host, int port, String user, String password,
            String email, String owaPath, String publicfolder, String protocol) {
        this.owaPath = owaPath;
        this.user = user;
        this.host = host;
        this.port = port;
        
        this.password = password;
        this.email = email;
        this.publicfolder = publicfolder;
        MultiThreadedHttpConnectionManager multiThreadHttpConnectionManager = new MultiThreadedHttpConnectionManager();
        multiThreadHttpConnectionManager.setMaxConnectionsPerHost(MAXCON);
        client = new HttpClient(multiThreadHttpConnectionManager);
        if (protocol != null)
            this.protocol = protocol;
        serverURI = getServerURI();
    }
    

    /**
     * Rebuilds the URI from the current fields on each call and stores it in serverURI, so later
     * field changes (such as setAuth changing host) reach callers of this method but not code that
     * reads the cached field directly.
     */
    public String getServerURI() {
    	if(port!=80) {
    	serverURI = this.protocol+"://"+this.host+":"+Integer.toString(port);
    	} else {
    		
        serverURI = this.protocol+"://"+this.host;
    	}
        
        return serverURI;
    }

    /**
     * Builds a header value from the default Locale: for de_DE it returns "de-DE, de, en"; for
     * en_US it returns "en-US, en", since English is only appended when it is not already the
     * language.
     */
    public static String httpAcceptLanguage() {
        StringBuffer ret = new StringBuffer();
        Locale locale = Locale.getDefault();
        ret.append(locale.getLanguage());
        ret.append("-");
        ret.append(locale.getCountry());
        ret.append(", ");
        ret.append(locale.getLanguage());
        // An empty country code leaves a bare dash, for example "fr-, fr, en".
        if (!locale.getLanguage().equals("en"))
            ret.append(", en");
        getLogger().info("Accept language:" + ret);
        return ret.toString();
    }
    

    /**
     * FormParser moves from BEGIN to FORM at the first form start tag, to FAILED when that form's
     * method is not post, and to SUCCESS once the login POST completes without an IOException.
     */
    enum parserState {
        BEGIN, FORM, FAILED, SUCCESS
    };

    String action = null;

    /**
     * The parser for the current login. formBasedAuth replaces it on every call, so its state
     * and buffered form body start fresh each time.
     */
    FormParser htmlcb = new FormParser(this);

    /**
     * searchPath wraps its SQL text in these fragments to form the SEARCH request body.
     */
    static final String searchBegin = "<D:searchrequest xmlns:D=\"DAV:\">";
    static final String searchEnd = "</D:searchrequest>";
    static final String sqlBegin = "<D:sql>";
    static final String sqlEnd = "</D:sql>";
    static final String scope_shallow = "'shallow traversal of ";
    static final String scope_deep = "'deep traversal of ";
    static final String scope_hier = "'hierarchical traversal of ";

    /**
     * Selects the scope prefix in searchPath; SCOPE_NONE makes the FROM target an empty quoted
     * string, and any other unmatched value leaves the prefix empty inside SCOPE(...).
     */
    public static final int SCOPE_SHALLOW = 1;
    public static final int SCOPE_DEEP = 2;
    public static final int SCOPE_HIER = 3;
    public static final int SCOPE_NONE = 0;
    
    /**
     * Used by getDefaultFolder as the local name of a property in the NameSpaces.HTTPMAIL
     * namespace, whose string value it returns.
     */
    public static final String MNCanlendar = "calendar";
    public static final String MNTask = "tasks";
    public static final String MNContacts = "contacts";
    public static final String MNMail = "inbox";
    
    /**
     * The only module names isDefaultFolder looks up when filling its cache.
     */
    private static final String[] defaultFolderList = {MNCanlendar, MNTask};  

    /**
     * Swing HTML parser callback that turns the login page's post form into a url-encoded body
     * and, at the closing form tag, posts it and installs a new HttpState holding the session
     * cookie.
     */
    public class FormParser extends ParserCallback {

        ExchangeUtil util = null;
        /**
         * Once FAILED, every callback returns at once, so nothing else is gathered or posted.
         */
        parserState pstate = parserState.BEGIN;
        String action = null;
        /**
         * Accumulates "name=value&" pairs in the order the inputs appear; "trusted=4" is appended
         * last, so the body ends without a trailing ampersand, e.g.
         * "destination=...&flags=4&username=...&password=...&trusted=4".
         */
        StringBuffer postform = new StringBuffer();

        public FormParser(ExchangeUtil util) {
            this.util = util;
        }

        /**
         * Left empty so parser errors on loose HTML are ignored and parsing goes on.
         */
        public void handleError(String errorMsg, int pos) {

        }

        @SuppressWarnings("static-access")
        public void handleEndTag(Tag tag,

                final int pos) {
            if (pstate == parserState.FAILED)
                return;
            // Fires on each closing form tag reached while the state is not FAILED.
            if (tag.equals(tag.FORM)) {
                postform.append("trusted=4");
                // The POST goes to https on host followed by the form's action path taken in
                // handleStartTag, whatever the protocol field holds.
                String uri = "https://" + util.host + action;
                PostMethod post = new PostMethod(uri);
                post.setRequestHeader("Content-Type",
                        "application/x-www-form-urlencoded");
                post.setRequestBody(postform.toString());
                try {
                    // Sent through util.executeMethod, so status handlers also run for the login
                    // POST.
                    util.executeMethod(post);
                    // The sessionid value is cut out of the Set-Cookie header value. For
                    // "sessionid=abc; path=/" the first cut leaves "abc; path=/" and the second
                    // leaves "abc". Without a sessionid in the header the value stays null.
                    Header h = post.getResponseHeader("Set-Cookie");
                    String str = h == null ? "" : h.getValue();
                    int index = str.indexOf("sessionid=");
                    if (index >= 0) {
                        str = str.substring(index + "sessionid=".length());
                        index = str.indexOf(";");
                        if (index >= 0)
                            str = str.substring(0, index);
                    } else
                        str = null;
                    // Choose cookie
                    HttpState state = util.client.getState();
                    // The new state starts with NTLM credentials for the port-less host and then
                    // receives each old cookie except those whose names begin with "0x"; a cookie
                    // named sessionId, in any case, takes the value cut from Set-Cookie with path
                    // "/".
                    Cookie[] cookies = state.getCookies();
                    HttpState newState = new HttpState();
                    newState.setCredentials("null", util.host.split(":")[0], new NTCredentials(
    			 util.user, util.password, util.host, "null"));
                    for (int i = 0; i < cookies.length; i++) {
                        if (cookies[i].getName().startsWith("0x"))
                            continue;
                        if (str != null && cookies[i].getName().equalsIgnoreCase("sessionId")) {
                            cookies[i].setValue(str);
                            cookies[i].setPath("/");
                        }
                        newState.addCookie(cookies[i]);
                    }
                    // Logs the old state's cookies, since setState only happens on the next line.
                    ExchangeUtil.getLogger().info("Cookies got by the POST moethod"+Arrays.asList(util.client.getState().getCookies()));
                    util.client.setState(newState);
                    // Reached only when the POST raised no IOException; otherwise pstate stays
                    // FORM and formBasedAuth reports failure.
                    pstate = parserState.SUCCESS;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    post.releaseConnection();
                }
            }

        }

        public void handleSimpleTag(Tag tag, MutableAttributeSet attributes,
                final int pos) {
            if (pstate == parserState.FAILED)
                return;
            // Inputs outside a form in FORM state are ignored, including any that follow after
            // SUCCESS.
            if (tag.equals(tag.INPUT)) {
                if (pstate != parserState.FORM)
                    return;
                // Nameless inputs are skipped, and only four names are recognised,
                // case-insensitively; any other input is left out of the body.
                Object nameValue = attributes.getAttribute(Attribute.NAME);
                if (nameValue == null)
                    return;
                String name = nameValue.toString();
                // The destination field keeps the page's own value, URL-encoded as UTF-8.
                if (name.equalsIgnoreCase("destination")) {
                    postform.append("destination=");
                    postform.append("");
                    try {
                        postform.append(URLEncoder.encode(attributes.getAttribute(Attribute.VALUE).toString(),"UTF-8"));
                    } catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                    postform.append("&");
                } else if (name.equalsIgnoreCase("flags")) {
                    postform.append("flags=4&");
                } else if (name.equalsIgnoreCase("username")) {
                    postform.append("username=");
					try {
						postform.append(URLEncoder.encode(util.user,"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                    postform.append("&");
                } else if (name.equalsIgnoreCase("password")) {
                    postform.append("password=");
                    try {
						postform.append(URLEncoder.encode(util.password,"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                   postform.append("&");
                }
            }

        }

        public void handleStartTag(Tag tag, MutableAttributeSet attributes,
                final int pos) {
            if (pstate == parserState.FAILED)
                return;
            // Only the first form start tag moves BEGIN to FORM; a later form leaves the state as
            // it is.
            if (tag.equals(tag.FORM)) {
                if (pstate == parserState.BEGIN)
                    pstate = parserState.FORM;
                // A form whose method is not post sets FAILED, which stops all further callbacks
                // for this parse.
                if (!attributes.getAttribute(Attribute.METHOD).toString()
                        .equalsIgnoreCase("post"))// Not post method
                    pstate = parserState.FAILED;
                else
                    this.action = (String) attributes.getAttribute(
                            Attribute.ACTION);
            }
        }
    }

    /*
     * @param handler the handler of the status code, it would be called if
     * statuscode equals the one handler can handle
     */

    public void addStatusCodeHandler(StatusCodeHandler handler) {
        // Handlers are matched against each response status in executeMethod.
        handlers.add(handler);
    }

    public void removeStatusCodeHandler(StatusCodeHandler handler) {
        // Removes only the first occurrence if the handler was added more than once.
        handlers.remove(handler);
    }

    /**
     * Runs the request on the shared client and then calls every handler whose code equals the
     * returned status, in insertion order.
     */
    public int executeMethod(HttpMethod method) throws IOException {
        int statusCode = client.executeMethod(method);
        // Iterates over a copy, so a handler may add or remove handlers (formBasedAuth clears the
        // list on failure) without a ConcurrentModificationException.
        for (StatusCodeHandler h : new ArrayList<StatusCodeHandler>(handlers)) {
            if (h.getStatusCode() == statusCode) {
                getLogger()
                        .info(
                                "HTTP status Code call back called :"
                                        + statusCode);
                h.handle(this);
            }
        }
        // Returns the original status; handlers do not retry the request, so the caller sees the
        // status from before any re-login.
        return statusCode;
    }

    /*
     * Form Based AuthTetication
     */
    protected boolean formBasedAuth() {
        // First GETs the OWA path, then parses a 200 page with a fresh FormParser, which posts the
        // login. It then GETs the path again without following redirects and judges success from
        // the Location header.
        getLogger().info("Call enter into formBasedAuth !");
        htmlcb = new FormParser(this);
        // Uses getServerURI() rather than the cached field, so this also works after the
        // two-argument constructor.
        GetMethod method = new GetMethod(getServerURI() + owaPath);
        method.setFollowRedirects(true);
        int statusCode = 200;
        try {
            statusCode = this.executeMethod(method);
        } catch (IOException e) {
            e.printStackTrace();
            statusCode = -1;
        }
        // A 302 is only chased here when the Location switches from plain http to https.
        if (statusCode == 302) {
            Header h = method.getResponseHeader("Location");
            String location = h.getValue();
            if (protocol.equals("http") && location.startsWith("https:")) { // If
                // it's
                // plain
                // http
                // and
                // redirect
                // to
                // https
                method.releaseConnection();
                method = new GetMethod(location);
                try {
                    // Executed on client directly, so no status handlers run for this redirect
                    // target.
                    statusCode = client.executeMethod(method);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Any other status, including -1 from an IOException or a 302 not handled above, releases
        // the method and returns false.
        if (statusCode == 200) {
            try {
                ParserDelegator pd = new ParserDelegator();
                // The third argument tells the parser to ignore charset declarations in the page;
                // the reader uses the platform default charset.
                pd.parse(new InputStreamReader(method.getResponseBodyAsStream()),
                        htmlcb, true);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                method.releaseConnection();
            }
            // A failed login clears all handlers, including the 440 re-login handler, so automatic
            // retries stop until a later successful call adds one again.
            if (htmlcb.pstate != parserState.SUCCESS) {
                handlers.clear();
                return false;
            }
            // The second request carries Accept-Language and does not follow redirects, so the
            // server's Location header stays visible.
            String language = httpAcceptLanguage();
            method = new GetMethod(getServerURI() + owaPath);
            method.setFollowRedirects(false);
            method.addRequestHeader("Accept-Language", language);
            method.setDoAuthentication(true);
            try {
                statusCode = this.executeMethod(method);
            } catch (IOException e) {
                return false;
            } finally {
                method.releaseConnection();
            }
            // A Location pointing at /owalogon.asp means the login page came back, so the login
            // failed; no Location at all also counts as failure, and any other Location counts as
            // success.
            Header h = method.getResponseHeader("Location");
            if (h != null) {
                String location = h.getValue();
                if (location.indexOf("/owalogon.asp") >= 0)
                    return false;
                // The re-login handler is only added when the list is empty, so repeated logins do
                // not stack copies; if some other handler is registered, none is added.
                if (handlers.size() == 0)
                    addStatusCodeHandler(new StatusCodeHandler(440) {
                        // Guards against re-entry: the nested formBasedAuth goes through
                        // executeMethod and could hit 440 again, and the flag makes that nested
                        // call return at once.
                        boolean running = false;
                        public void handle(ExchangeUtil util) {
                            if (running)
                                return;
                            running = true;
                            try {
                                // The login result is not used; the handler returns either way,
                                // and the original request is not repeated.
                                if (formBasedAuth()) {
                                    // update the cookie store
                                }
                            } finally {
                                running = false;
                            }
                        }
                    });
            } else
                return false;
        } else {
            method.releaseConnection();
            return false;
        }
        return true;
    }

    /*
     * Set Authentication for the whole communication
     */
    public void setAuth(final String server, String user, String domain,
            boolean ntlm, final String password) {
        // Order matters: host, user and password are all assigned before setAuthPref builds
        // credentials from them.
        host = server;
        // A null or empty user keeps the previous one; with domain "CORP" and user "bob" the
        // stored user becomes "CORP\bob".
        if (user != null && !user.equals(""))
            if (domain!=null&&!domain.equals("")) // The domain is usually already part of the user
                this.user = domain + "\\" + user;
            else
                this.user = user;
        // Only a null password keeps the previous one; an empty string replaces it.
        if (password != null)
            this.password = password;
        if (ntlm)
            setAuthPref(AuthPref.USE_NTLM);
        else
            setAuthPref(AuthPref.USE_BASIC);
    }

    /*
     * Set the AuthPref
     */
    public void setAuthPref(AuthPref pref) {       //FIXME Basic Auth?
        // For host "mail:8443" the credentials are scoped to "mail", while NTCredentials receives
        // the full "mail:8443".
        if (pref == AuthPref.USE_NTLM) {
            authpref = AuthPref.USE_NTLM;
            // Only NTLM registers credentials on the client; the basic branch just records the
            // preference. The client looks them up by the host name alone, without a port.
            client.getState().setCredentials("null", host.split(":")[0], new NTCredentials(user, password, host, "null"));
        } else {
            authpref = AuthPref.USE_BASIC;
        }
    }
    
    /*
     * Batch PROPPATCH
     */

    public Enumeration bpatchPath(final String path, String href,
            ExchangeProperty.PropValuePair v) throws HttpException, IOException {
        // A null pair sends no request and returns null.
        if (v == null)
            return null;
        String purl = path;
        if (!path.toLowerCase().startsWith("http:")
                && !path.toLowerCase().startsWith("https:")) {
            purl = serverURI + purl;
        }
        ExBPropPatchMethod method = new ExBPropPatchMethod(purl, href, v);
        method.addRequestHeader("Content-Type", "text/xml; charset=UTF-8");
        method.addRequestHeader("Brief", "t");
        method.setDoAuthentication(true);
        int statusCode = 0;
        Enumeration res = null;
        try {
            statusCode = executeMethod(method);
            // Responses are read inside the try so the body is parsed before releaseConnection
            // returns the connection.
            res = method.getResponses();
        } finally {
            method.releaseConnection();
        }
        // Only 207 yields the responses; any other status returns null even if responses were
        // parsed.
        if (statusCode == 207)
            return res;
        else
            return null;

    }

    public Enumeration bpatchPath(final String path, String[] hrefs,
            ExchangeProperty[] select) throws HttpException, IOException {
        // Same flow as the single-pair overload, but it has no null guard on its arguments.
        String purl = path;
        if (!path.toLowerCase().startsWith("http:")
                && !path.toLowerCase().startsWith("https:")) {
            purl = serverURI + purl;
        }
        ExBPropPatchMethod method = new ExBPropPatchMethod(purl, hrefs, select);
        method.addRequestHeader("Content-Type", "text/xml; charset=UTF-8");
        method.addRequestHeader("Brief", "t");
        method.setDoAuthentication(true);
        int statusCode = 0;
        Enumeration res = null;
        try {
            statusCode = executeMethod(method);
            res = method.getResponses();
        } finally {
            method.releaseConnection();
        }
        if (statusCode == 207)
            return res;
        else
            return null;

    }
    

    /**
     * Resolves relative paths against serverURI and sends DELETE with authentication.
     */
    public boolean deletePath(String path) throws HttpException, IOException {
        assert client != null;
        String purl = path;
        if (!path.toLowerCase().startsWith("http:")
                && !path.toLowerCase().startsWith("https:")) {
            purl = serverURI + purl;
        }
        DeleteMethod method = new DeleteMethod(purl);
        method.setDoAuthentication(true);
        int statusCode = -1;
        try {
            statusCode = executeMethod(method);
        } finally {
            method.releaseConnection();
        }
        // Only 200 counts as success; any other code, including other 2xx codes, returns false.
        if (statusCode == 200)
            return true;
        else
            return false;
    }


    
    public URI getEscapedURI(String path) {

        URI uri = null;  
        try {
            // A path without a leading slash makes the constructor throw URISyntaxException, which
            // leaves the result null.
            uri = new URI("http", null, host, port, path, null,null);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

    

    /**
     * Sends the body with no extra headers.
     */
    public boolean putPath(String path, String body) throws HttpException, IOException {
        return putPath(path, body, null);
    }
    

    public String getPublicFolderPath() {
        if (publicfolder != null)
            return publicfolder;
        else
            return serverURI + "/public/";
    }

     /**
      * Each UTF-8 byte of the body becomes one char, so "é" turns into the two chars "Ã©";
      * encoding those back as ISO-8859-1 reproduces the original UTF-8 bytes.
      */
     public boolean putPath(String path, String body, Header[] headers) throws HttpException, IOException {
     
        try {
            body = new String(body.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }



        // A null or empty path sends nothing and still returns true.
        if (path == null || path.equals(""))
            return true;// should be a FIXME
        String purl = path;
        if (!path.toLowerCase().startsWith("http:")
                && !path.toLowerCase().startsWith("https:")) {
            purl = serverURI + purl;
        }
        // Caller headers are added before the body is set.
        PutMethod method = new PutMethod(purl);
        method.setDoAuthentication(true);
        int i = 0;
        if (headers != null) {
            for (i = 0; i < headers.length; i++) {
                method.addRequestHeader(headers[i]);
            }
        }
        method.setRequestBody(body);
        try {
            executeMethod(method);
        } finally {
            method.releaseConnection();
        }
        // Returns true whatever status the server sends; only an IOException or HttpException
        // signals failure, and it propagates after the connection is released.
        return true;
    }
    public boolean patchPath(String path, org.pelrarix.groupware.glow.calendar.connector.exchange.util.ExchangeProperty.PropValuePair[] v) throws HttpException, IOException {
    	  assert client != null;
          // An empty or null pair array, or an empty path, sends no request and returns true.
          if (v == null || v.length == 0)
              return true; // Means not put data no need to patch
          if (path == null || path.equals(""))
              return true;// should be a FIXME
          String purl = path;
          if (!path.toLowerCase().startsWith("http:")
                  && !path.toLowerCase().startsWith("https:")) {
              purl = serverURI + purl;
          }
          ExPropPatchMethod method = new ExPropPatchMethod(purl);
          method.setDoAuthentication(true);
          // A pair with a valueType uses the typed overload; otherwise the untyped one is used.
          for (int i = 0; i < v.length; i++) {
              if (v[i].valueType == null) {
                  method.addPropertyToSet(v[i]);
              } else {
                  method.addPropertyToSet(v[i], v[i].valueType);
              }
          }
          try {
              executeMethod(method);
          } finally {
              method.releaseConnection();
          }
          // As with putPath, the status is not checked.
          return true;
      }

      //    Rename Method
      public boolean renamePath(String src, String dest) throws HttpException,
              IOException {
          assert client != null;
          String purl = src;
          // Unlike the other methods, src is always prefixed with serverURI with no scheme check,
          // so it must be a server-relative path.
          purl = serverURI + purl;
          ExMoveMethod method = new ExMoveMethod(purl);
          method.setDoAuthentication(true);
          int statusCode = -1;
          // dest goes into the Destination header as given; Overwrite "F" asks the server not to
          // replace an existing target.
          method.addRequestHeader("Destination", dest);
          method.addRequestHeader("Overwrite", "F");
          try {
              statusCode = executeMethod(method);
          } finally {
              method.releaseConnection();
          }
          // Any status below 400, including redirects, counts as success.
          if (statusCode >= 400) {
              return false;
          } else
              return true;
      }
  

      /**
       * Sends the GET with no extra headers.
       */
      public String fetchPath(String path) throws HttpException, IOException {
          return fetchPath(path, null);
      }

      // GET method
      public String fetchPath(String path, final Header[] headers)
              throws HttpException, IOException {
          assert client != null;

          // A null or empty path returns null without a request.
          if (path == null || path.equals(""))
              return null;// should be a FIXME
          String purl = path;
          if (!path.toLowerCase().startsWith("http:")
                  && !path.toLowerCase().startsWith("https:")) {
              purl = serverURI + purl;
          }

          GetMethod method = null;
          // Braces are escaped before GetMethod parses the URL; if it is still rejected, the
          // IllegalArgumentException is rethrown as HttpException.
          purl = cleanPath(purl);
          try {
              method = new GetMethod(purl);
          } catch (IllegalArgumentException e) {
              throw new HttpException("Wrong fetch Url");
          }
          int statusCode = 0;
          String ret = null;
          if (headers != null)
              for (int i = 0; i < headers.length; i++) {
                  method.addRequestHeader(headers[i]);
              }
          method.setDoAuthentication(true);
          try {
              statusCode = executeMethod(method);
              ret = method.getResponseBodyAsString();
          } finally {
              method.releaseConnection();
          }
          // The body is read before release but returned only for status 200; any other status
          // gives null.
          if (statusCode == 200)
              return ret;
          return null;
      }

      public Enumeration findPath(final String path,
              final ExchangeProperty[] props) throws HttpException, IOException {
          return findPath(path, props, null);
      }

      /*
       * Simplified Version of findPath, it can only fetch the properties from one element, not
       * the collection
       */
      public String findPath(final String path, final ExchangeProperty prop) throws HttpException,
      IOException {
          // Runs a Depth 1 PROPFIND for one property and returns the first property across all
          // responses whose local name matches, ignoring namespace; it returns null when nothing
          // matches or the request does not return 207.
          Enumeration response = null;
          ExchangeProperty[] props = {prop};
          response = findPath(path, props, null);
          // A null enumeration, from a non-207 status, skips the loop.
          while (response != null && response.hasMoreElements()) {
              Response r = (Response) response.nextElement();
                Enumeration e = r.getProperties();
                while (e.hasMoreElements()) {
                    Property p = (Property) e.nextElement();
                    if (p.getLocalName().equals(prop.getLocalName())){
                        return p.getPropertyAsString(); //only for one value
                    }
                }
            }
          return null;
      }
      /*
       * @params ExchangeProperty[] requested properties
       * @Returns null on error, empty enumeration on empty
       * 
       * 
       */
      public Enumeration findPath(final String path,
              final ExchangeProperty[] targets, final Header[] headers)
              throws HttpException, IOException {
          // Defaults to Depth 1, so the target and its immediate children are returned.
          return findPath(path, targets, headers, PropFindMethod.DEPTH_1);

      }

      /**
       * Returns the PROPFIND responses for 207 and null for any other status or for a null or
       * empty path.
       */
      public Enumeration findPath(final String path,
              final ExchangeProperty[] targets, final Header[] headers, int depth)
              throws HttpException, IOException {
          Enumeration res = null;
          assert client != null;
          if (path == null || path.equals(""))
              return null;// should be a FIXME
          String purl = path;
          if (!path.toLowerCase().startsWith("http:")
                  && !path.toLowerCase().startsWith("https:")) {
              if(path.startsWith("/"))
              purl = path.substring(1, path.length());
              purl = serverURI+"/" + purl;
          }
          purl = cleanPath(purl);
          // The requested properties are passed as an Enumeration built by getPropertyNames.
          PropFindMethod method = new FilterResponseFindMethod(purl, depth, ExchangeUtil
                  .getPropertyNames(targets));
          method.addRequestHeader("Content-Type", "text/xml; charset=UTF-8");
          method.addRequestHeader("Brief", "t");
          if (headers != null)
              for (int i = 0; i < headers.length; i++) {
                  method.addRequestHeader(headers[i]);
              }
          method.setDoAuthentication(true);
          int statusCode = 0;
          try {
              statusCode = executeMethod(method);
              res = method.getResponses();
          } finally {
              method.releaseConnection();
          }
          if (statusCode == 207)
              return res;
          else
              return null;

      }

     
      /**
       * Cache filled once by isDefaultFolder and kept for the life of this object.
       */
      private Vector<String> defaultFolders = null;
      /**
       * Batch PROPFIND over several target hrefs under one path; it returns the responses for 207
       * and null otherwise.
       */
      public Enumeration findPath(final String path, final String[] target,
              final ExchangeProperty[] select) throws HttpException, IOException {
          Enumeration res = null;
          assert client != null;
          if (path == null || path.equals(""))
              return null; // should be a FIXME
          String purl = path;
          if (!path.toLowerCase().startsWith("http:")
                  && !path.toLowerCase().startsWith("https:")) {
              purl = serverURI + purl;
          }
          ExBPropFindMethod method = null;
          // Only the first 280 targets are sent; any beyond that are dropped from the request.
          if (target.length > 280) {
              String[] target1 = new String[280];
              for (int i = 0; i < 280; i++)
                  target1[i] = target[i];
             method = new ExBPropFindMethod(purl, target1, select);
          } else
              method = new ExBPropFindMethod(purl, target, select);
          method.addRequestHeader("Content-Type", "text/xml; charset=UTF-8");
          method.addRequestHeader("Brief", "t");
          method.setDoAuthentication(true);
          int statusCode = 0;
          try {
              statusCode = executeMethod(method);
              res = method.getResponses();
          } finally {
              method.releaseConnection();
          }
          if (statusCode == 207)
              return res;
          else
              return null;

      }

      /**
       * Parses the given bytes into a new descriptor on each call.
       */
      public ExchangeSecurityDescriptor ExchangeSecDescFromString(
              byte[] aceString) {
          ExchangeSecurityDescriptor NtSecDesc = new ExchangeSecurityDescriptor();
          NtSecDesc.parseSecDesc(aceString);
          return NtSecDesc;
      }

      /**
       * Packs the list into bytes and calls dumpSecDesc on every pack.
       */
      public byte[] ExchangeSecDescToString(List aceList) {
          ExchangeSecurityDescriptor NtSecDesc = new ExchangeSecurityDescriptor();
          byte[] binStr = NtSecDesc.packSecDesc(aceList);
          NtSecDesc.dumpSecDesc();
          return binStr;
      }

      
      /**
       * Fixed set of folder types; each instance's value indexes four parallel arrays, so those
       * arrays must keep the same order and length as enumMap.
       */
      public static class ExchangeFolderType {
          public static final ExchangeFolderType APPOINTMENT = new ExchangeFolderType(0);
          public static final ExchangeFolderType FOLDER = new ExchangeFolderType(1);
          public static final ExchangeFolderType CONTACTS = new ExchangeFolderType(2);
          public static final ExchangeFolderType JOURNAL = new ExchangeFolderType(3);
          public static final ExchangeFolderType NOTES = new ExchangeFolderType(4);
          public static final ExchangeFolderType NOTE = new ExchangeFolderType(5);
          public static final ExchangeFolderType TASKS = new ExchangeFolderType(6);
          /**
           * Reading down one column of the four arrays gives one type: index 4 is NOTES, with type
           * ID 64, IPF name "IPF.StickyNote" and class name "notefolder".
           */
          private static final ExchangeFolderType[] enumMap = { APPOINTMENT, FOLDER, CONTACTS, JOURNAL, NOTES, NOTE, TASKS };
          private static final String[] enumIPFName = { "IPF.Appointment",  "IPF",           "IPF.Contact",   "IPF.Journal",   "IPF.StickyNote","IPF.Note", "IPF.Task"  };
          private static final int[] enumType = {           2,             1,               16,              8,               64,              32,         4           };             
          private static final String[] enumName = { "calendarfolder","folder", "contactfolder", "journalfolder", "notefolder",   "mailfolder", "taskfolder"  };
          private final int value;
          private ExchangeFolderType(int x) {
              value = x;
          }
          
          /**
           * Each accessor reads the array entry at this instance's index.
           */
          public int getTypeID() { return enumType[value]; }
          public String getClassName() { return enumName[value]; }
          public String getIPFName() { return enumIPFName[value]; }
          
          /**
           * Two types are equal when their IPF names match.
           */
          public boolean equals(Object o) {
              if (this == o) {
                  return true;
              } else if (!(o instanceof ExchangeFolderType)) {
                  return false;
              }
              ExchangeFolderType foldertype = (ExchangeFolderType)o;
              return getIPFName().equals(foldertype.getIPFName());
          }
          
          /**
           * Linear search over the type IDs: 16 returns CONTACTS, and an unknown ID returns null.
           */
          public static ExchangeFolderType getFolderType(int folderType){
               ExchangeFolderType res =null;
ESearchLoop:          for(int i=0; i<enumType.length;i++){
                    if(folderType == enumType[i]){
                       res = enumMap[i] ;
                       break ESearchLoop;
                    }
                }
                
               return res;
          }
          
          /**
           * Exact, case-sensitive match on class name: "taskfolder" returns TASKS, while a null or
           * unknown name returns null.
           */
          public static ExchangeFolderType getFolderType(String className){
              ExchangeFolderType res = null;
              for(int i=0;i<enumName.length;i++){
                  if(enumName[i].equals(className)){
                      res = enumMap[i];
                      break;
                  }
              }
              return res;
              
          }
      } 
      
      /**
       * Runs a Depth 0 PROPFIND for isfolder and contentclass and maps the content class to a
       * folder type.
       */
      public ExchangeFolderType getFolderType(String path,boolean uri) {
          // When uri is false, path is treated as relative and prefixed with serverURI.
          if(!uri){
              path = serverURI + path;
          }
          
          ExchangeFolderType res =null;
          ExchangeProperty select[] = { 
                  new ExchangeProperty(NameSpaces.DAV, "isfolder"), 
                  new ExchangeProperty(NameSpaces.DAV, "contentclass") 
          };
          try {
          // A non-207 status gives a null enumeration; the resulting NullPointerException, like
          // any other exception, is swallowed below and the method returns null.
          Enumeration response = findPath(path, select, null,PropFindMethod.DEPTH_0);
          if (response.hasMoreElements()) {
              Response r = (Response) response.nextElement();
              Enumeration e = r.getProperties();
              String foldertype = null;
              while (e.hasMoreElements()) {
                  Property p = (Property) e.nextElement();
                 if (p.getLocalName().equals("isfolder") && p.getPropertyAsString().equals("1"))
	            getLogger().info("This is a folder");
                 else if (p.getLocalName().equals("contentclass")) {
                     // The prefix is stripped, so "urn:content-classes:calendarfolder" becomes
                     // "calendarfolder", which maps to APPOINTMENT; isfolder only produces a log
                     // line.
                     foldertype =
                         p.getPropertyAsString().replaceAll("urn:content-classes:", "");
                 }
                 
               }
              if(foldertype != null){
                  res = ExchangeFolderType.getFolderType(foldertype);
              }
          }  
        } catch (Exception e) {
        }
          return res;
          
      }     
      
      public boolean createFolder(final String folderurl,
              org.pelrarix.groupware.glow.calendar.connector.exchange.util.ExchangeProperty.PropValuePair[] v)
              throws HttpException, IOException {
          // Returns false without a request for a null URL or the server root; folderurl is not
          // resolved, so it must be a full URL, and v must be non-null.
          if (folderurl == null || folderurl.equals(getServerURI()))
              return false;
          int statusCode = -1;
          ExMkcolMethod method = new ExMkcolMethod(folderurl);
          method.setDoAuthentication(true);
          // Each property pair is set on the MKCOL request, the typed overload being chosen by
          // valueType as in patchPath.
          for (int i = 0; i < v.length; i++)
              if (v[i].valueType == null) {
                  method.addPropertyToSet(v[i]);
              } else {
                  method.addPropertyToSet(v[i], v[i].valueType);
              }
          try {
              statusCode = executeMethod(method);
          } finally {
              method.releaseConnection();
          }
          // Any status below 400 counts as success.
          if (statusCode >= 400)
              return false;
          else
              return true;
      }

      /**
       * Wraps the value in double quotes: "DAV:href" becomes "\"DAV:href\"".
       */
      public static String quoteIt(String value) {
          return "\"" + value + "\"";
      }

      /**
       * With owaPath "exchange" and user "bob" this returns "/exchange/bob/"; a leading slash in
       * owaPath is not doubled.
       */
      public String getUserPath() {
          assert owaPath != null;
          if (owaPath.startsWith("/"))
              return owaPath + "/" + user + "/";
          else
              return "/" + owaPath + "/" + user + "/";
      }

    /**
     * Same construction for any given user name instead of the stored one.
     */
    public String getUserPath(String user) {
        assert owaPath != null;
        if (owaPath.startsWith("/"))
            return owaPath + "/" + user + "/";
        else
            return "/" + owaPath + "/" + user + "/";
    }
      
      public String getRootPath() {
          return getServerURI() + getUserPath();
      }

      /*
       * Exchange Search, paged by 100 rows
       * Scope Settings 
       */
      public Enumeration searchPath(String path, final ExchangeProperty[] select,
     int scope, String where)
              throws HttpException, IOException {
          // Builds an SQL-style SEARCH body, then fetches it in pages of 100 rows and returns all
          // responses as one enumeration.
          assert client != null;
          if (path == null || path.equals(""))
              return null; // should be a FIXME
          String purl = path;
          if (!path.toLowerCase().startsWith("http:")
                  && !path.toLowerCase().startsWith("https:")) {
              purl = serverURI + purl;
          }

          // Two properties A and B give SELECT  "A",  "B"; a null select means every property.
          String selectStr = "";
          if (select != null) {
              for (int i = 0; i < select.length - 1; i++) {
                  selectStr += " " + quoteIt(select[i].fullName()) + ", ";
              }
              selectStr += " " + quoteIt(select[select.length - 1].fullName());
              selectStr = "SELECT " + selectStr;
          } else {
              selectStr = "SELECT * ";
          }
         
          // The scope constants pick a traversal prefix; the URL used is the resolved purl.
          String scopeStr = "";
          switch (scope) {
          case SCOPE_SHALLOW:
              scopeStr = scope_shallow;
              break;
          case SCOPE_DEEP:
              scopeStr = scope_deep;
              break;
          case SCOPE_HIER:
              scopeStr = scope_hier;
              break;
          }
            
          if(scope != SCOPE_NONE){
          if(path == null){
              scopeStr = "SCOPE(" + scopeStr + "\"\"" + "')";
          }
          else{
          scopeStr = "SCOPE(" + scopeStr + "\"" + purl + "\"" + "')";
          }
          }else
              scopeStr = "\"\"";
          
          // A null or empty where adds no WHERE clause.
          String whereStr = "";
          if (where != null && where.length()!=0) {
               whereStr = " WHERE "+where;
          }
          String fromStr = "";
          fromStr += " FROM " + scopeStr+" " + whereStr;
          String requestBody = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"+searchBegin +sqlBegin+selectStr+fromStr+sqlEnd+searchEnd;
          ArrayList rets = new ArrayList();
          // Each loop pass requests the next 100-row window through the Range header, starting at
          // row 0.
          int rowsread = 0;
          do {
              FilterResponseSearchMethod method = new FilterResponseSearchMethod(purl);
              method.setDoAuthentication(true);
              method.addRequestHeader("Content-Type", "text/xml; charset=UTF-8");
              method.addRequestHeader("Brief", "t");
              // The first pass asks for rows=0-99, the second for rows=100-199, and so on.
              method.addRequestHeader("Range", "rows=" + Integer.toString(rowsread) + "-"
                      + Integer.toString(rowsread + 99));
              method.setRequestBody(requestBody);
              Enumeration page = null;
              Header h = null;
              try {
                  executeMethod(method);
                  page = method.getResponses();
                  h = method.getResponseHeader("Content-Range");
              } finally {
                  method.releaseConnection();
              }
              rets.add(page);
              // Without a Content-Range value the server is taken to have sent everything, and the
              // loop ends after one page.
              if (h == null || h.getValue() == null || h.getValue().equals(""))
                  break;
              // The total is read from the text after "total="; with total=250, rowsread goes 100,
              // 200, 300, and the loop stops after three pages.
              int total = Integer.parseInt(h.getValue()
                      .substring(h.getValue().indexOf("total=") + 6));
              rowsread += 100;
              if (rowsread > total)
                  break;
          } while (true) ;
          // A single page is returned as is; several pages are concatenated in request order. The
          // response status is never checked.
          if (rets.size() == 1) {
              Enumeration page = (Enumeration) rets.get(0);
              return page;
          } else {
              ArrayList elements = new ArrayList();
              for (int i = 0; i < rets.size(); i++) {
                  Enumeration page = (Enumeration) rets.get(i);
                  elements.addAll(Collections.list(page));
              }
              return Collections.enumeration(elements);
          }
      }

      public static String castDate(DateTime t) {
          String ret=null;
          if(t != null){
              // The result has the form CAST("yyyy-MM-ddTHH:mm:ssZ" as 'dateTime.tz'). A null
              // DateTime gives null.
              ret = t.toFormattedString("yyyy-MM-dd'T'HH:mm:ss'Z'", true);
              ret="CAST (\""+ret+"\" as 'dateTime.tz')";
          }
         return ret;
          
      }
      
      /**
       * Copies the array into a Vector and returns its enumeration in array order; a null array
       * returns null when assertions are disabled.
       */
      public static Enumeration getPropertyNames(final ExchangeProperty[] select) {
          assert select != null;
          Vector propertyNames = new Vector();
          if (select == null)
              return null;
          for (int i = 0; i < select.length; i++) {
              propertyNames.add(select[i]);
          }
          return propertyNames.elements();
      }

      /**
       * Returns the string value of the HTTPMAIL property named by modulename, read from the
       * user's NON_IPM_SUBTREE folder, or null if the name is empty or no such property comes
       * back.
       */
      public String getDefaultFolder(String modulename )
              throws HttpException, IOException {
          
          if(modulename == null || modulename.equals(""))
              return null;
          String result=null; 
          String defaultpath = getUserPath()+"NON_IPM_SUBTREE/";
          ExchangeProperty[] select = {
                  new ExchangeProperty(NameSpaces.HTTPMAIL,modulename),

          };
          
          Enumeration response = null;
          // Depth 0 returns only the folder itself; if several properties match, the last one
          // wins.
          response = findPath(defaultpath,select,null,PropFindMethod.DEPTH_0);
          if (response != null) {
              while (response.hasMoreElements()) {
                  Response r = (Response) response.nextElement();
                  Enumeration e = r.getProperties();
                  while (e.hasMoreElements()) {
		     Property p = (Property) e.nextElement();
                     if(p.getLocalName().equals(modulename)){
                         result = p.getPropertyAsString();
                     }
                 }
             }
          }
          return result;
      }
      
     
    /**
     * Checks whether url exactly equals the value returned for calendar or tasks.
     */
    public boolean isDefaultFolder(String url) {
    	// The cache is built on the first call only; lookups that throw or return null are
    	// skipped, and the cache is kept even when empty, so a failure on that call is never
    	// retried.
    	if (defaultFolders==null) {
    		defaultFolders = new Vector(defaultFolderList.length);
    		for (int i=0; i<defaultFolderList.length; i++) {
    			String res = null; 
    			try {
					res = getDefaultFolder(defaultFolderList[i]);
				} catch (HttpException e) {
			continue;
				} catch (IOException e) {
					continue;
				}
    			if (res != null) {
    				defaultFolders.add(res);
    		}
    		}
    	}
    	// Plain string equality, so a trailing slash or a different case makes the check fail.
    	return defaultFolders.contains(url);
    }
    
    /*
     * return the mailbox account of the user, this function do the best efforts.
     */
    public String getEmail() {
        // A missing or empty email falls back to user@host.
        return (email == null || email.equals(""))?user + "@" + host:email;
    }
    
    /**
     * Percent-escapes curly braces so URL parsing accepts the path.
     */
    private String cleanPath(String path) {
        // escape the { } which might appear in Path 
        if(path.indexOf("{")>=0) {
        path = path.replaceAll("[{]", "%7B");
        // Closing braces are replaced only when an opening brace is present: "a{b}" becomes
        // "a%7Bb%7D", but "a}b" is left unchanged.
        if(path.indexOf("}")>=0) {
        path = path.replaceAll("[}]","%7D");
        }
        }
        return path;
        
    }

	public static Logger getLogger() {
		return LOG;
	}

	
	/**
	 * Filled by the static block with three-letter English month names mapped to two-digit
	 * numbers, for formatDatetime.
	 */
	private static final Hashtable<String, String> Month = 
		new Hashtable<String, String>(12);
	
	// Tue, 06 Jan 2009 05:58:30 GMT
	private static String formatDatetime(String date) {
		
		// Relies on fixed offsets in an HTTP Date value: characters 5 to 7 hold the day and a
		// space, 8 to 10 the month name, and 11 onward the year and time.
		String month = Month.get(date.substring(8,11));
		String res = null; 
		if (month != null) {
			// For month "Jan" this yields day, space, "01", then year and time, matching the
			// pattern in getServerDateTime.
			res =date.substring(5,8) + month + date.substring(11);
		} else {
			getLogger().info("Wrong exchange server date time"+ date);
		}
		return res;
		
	}
	static {
		// Turns off this class's logger when the class is loaded.
		LOG.setLevel(Level.OFF);
		Month.put("Jan", "01");
		Month.put("Feb", "02");
		Month.put("Mar", "03");
		Month.put("Apr", "04");
		Month.put("May", "05");
		Month.put("Jun", "06");
		Month.put("Jul", "07");
		Month.put("Aug", "08");
		Month.put("Sep", "09");
		Month.put("Oct", "10");
		Month.put("Nov", "11");
		Month.put("Dec", "12");
	}
	/**
	 * Get exchange server time from the Date header of the response.
	 * @return DateTime, null if the response has no Date header
	 * @throws HttpException 
	 * @throws IOException 
	 */
	public DateTime getServerDateTime() throws HttpException, IOException {
        // Sends a GET to the OWA path only to read the server's Date header; the response status
        // is ignored.
        String path = getServerURI()+owaPath;
        GetMethod method = new GetMethod(path);
        try {
            executeMethod(method);
        } finally {
            method.releaseConnection();
        }
		// Response headers are still readable after the connection is released.
		Header header = method.getResponseHeader("Date");
		DateTime dt = null; 
		if(header != null){
		// Matches the "dd MM yyyy HH:mm:ss GMT" text produced by formatDatetime.
		String pattern = "dd' 'MM' 'yyyy' 'HH':'mm':'ss' GMT'";
		try{
			dt = new DateTime(formatDatetime(header.getValue()), pattern, VTimeZoneManager.GMTVTimeZone);
		} catch (Exception e) {
			// An unknown month makes formatDatetime return null, and this or any other parse
			// failure falls back to a DateTime made by the no-argument constructor.
			dt = new DateTime();
		}
		}
		return dt;
	}
}
