/*
 * Opens an LDAP connection from the session properties, then builds the LdapContactStore that
 * shares the same LdapUtils instance. connect must succeed before isConnected, the search setters,
 * the fetch methods or getContactStore are useful, since _ldap and _store stay null until then.
 * Settings are copied into fields only after the connection reports success. disconnect resets the
 * connection fields to the constructor's defaults but leaves the search limit, scope, session ID
 * and store as they were.
 */
package org.pelrarix.groupware.glow.contact.connector.ldap;

import java.util.Enumeration;
import java.util.Properties;

import javax.naming.directory.SearchControls;

import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.contact.ContactItem;
import org.pelrarix.groupware.glow.contact.ContactSession;
import org.pelrarix.groupware.glow.contact.ContactStore;

public class LdapContactSession extends ContactSession {
	public final static String VERSION = "contact.ldap.version";
	public final static String SSL = "contact.ldap.ssl";
	public final static String ANONYMOUS = "contact.ldap.anonymous";
	public final static String AUTHENTICATION = "contact.ldap.authentication";
	public final static String SEARCH_LIMIT = "contact.ldap.searchlimit";
	public final static String SEARCH_SCOPE = "contact.ldap.searchscope";
	public final static String SEARCH_DN = "contact.ldap.searchDN";
	/**
	 * connect compares the AUTHENTICATION property against these values. Only AUTH_EMAIL changes
	 * behaviour; any other value binds with the user property as given.
	 */
	public final static String AUTH_BINDDN = "ldap.simple/bingdn";
	public final static String AUTH_EMAIL = "ldap.simple/email";
	public final static String AUTH_SASL = "ldap.sasl";

	private LdapContactStore _store;
	private String _sessionID;
	private String _searchDN = null;
	private boolean _anonymous = false;
	private String _bindDN;
	private String _password;
	private boolean _useSSL = false;
	private int _version;
	private String _host = null;
	private int _port;
	private int _searchScope;
	private int _searchLimit;
	private Properties _env;
	private LdapUtils _ldap;
	
	/**
	 * These defaults (port 389, version 3, one-level scope, limit 100) hold only until a
	 * successful connect overwrites them.
	 */
	public LdapContactSession(Properties props) {
		super(props);
		_password = _bindDN = null;
		_port = 389;
		_version = 3;
		_searchScope = SearchControls.ONELEVEL_SCOPE;
		_searchLimit = 100;
		_store = null;
	}
	
	public boolean isConnected() {
		return _ldap.isConnected();
	}
	
	public void connect() throws ServiceException {	
		int version = Integer.parseInt(getProperty(VERSION, "3"));
		String bindDN = getProperty("user", "");
		String password = getProperty("password", "");
		
		String host = getProperty("host");		
		// The port property has no default, so a missing or non-numeric value makes parseInt throw
		// NumberFormatException. Zero and negative ports are all passed on as -1.
		int port = Integer.parseInt(getProperty("port"));
		if(port <= 0) {
			port = -1;
		}
		// compareTo is case-sensitive, so only the exact string "true" sets a flag; "TRUE" gives
		// false. Anonymous access defaults to on and SSL to off.
		boolean useSSL = 0 == "true".compareTo(getProperty(SSL, "false"));
		boolean anonymous = 0 == "true".compareTo(getProperty(ANONYMOUS,"true"));
		
		// Non-anonymous access needs both a non-empty user and a non-empty password. Otherwise it
		// fails with code 4 before any connection is tried.
		if(!anonymous) {
			if((bindDN == null) || bindDN.length() == 0 || (password == null) || password.length() == 0) {
				throw new ServiceException("Not anonymous access LDAP service, authentication info required!", 4);
			}
		}
		_ldap = new LdapUtils();
		if(anonymous) {
			_ldap.connect(host, port, useSSL, version);
		} else {
			String authMethod = getProperty(AUTHENTICATION , AUTH_BINDDN);
			// In e-mail mode the user value is an address, not a DN. The code connects without
			// credentials and searches the subtree for mail=<escaped address>. For example, a*b@x
			// becomes mail=a\2ab@x. It then disconnects and binds with the found entry's ID.
			if(0 == authMethod.compareTo(AUTH_EMAIL)) {
				// look up the entry DN that belongs to the given e-mail address
				Enumeration items = null;
				_ldap.connect(host, port, useSSL, version);
				items = _ldap.search("mail="+LdapContactFolder.escapeFilterValue(bindDN), null, SearchControls.SUBTREE_SCOPE);
				if(items == null || !items.hasMoreElements()) {
					throw new ServiceException("LDAP authentication failed, no such email exist", 3);
				}
				// When several entries share the address, only the first match is used.
				ContactItem item = (ContactItem)items.nextElement();
				bindDN = item.getID();
				_ldap.disconnect();
				
			}
			_ldap.connect(host, port, bindDN, password, useSSL, version);
		}
		// If the bind left no connection, connect returns without error and every field, including
		// _store, keeps its old value. Callers must check isConnected.
		if(!_ldap.isConnected()) {
			return;
		}
		_anonymous = anonymous;
		_bindDN = bindDN;
		_password = password;
		_useSSL = useSSL;
		_version = version;
		_host = host;
		_port = port;
		_searchLimit = Integer.parseInt(getProperty(SEARCH_LIMIT, "100"));
		// The default "1" equals SearchControls.ONELEVEL_SCOPE.
		_searchScope = Integer.parseInt(getProperty(SEARCH_SCOPE, "1"));
		_searchDN = getProperty(SEARCH_DN);
		// The search DN must reach LdapUtils before the store is built. The LdapContactStore
		// constructor reads getSearchDN, which reads back from _ldap.
		_ldap.setSearchDN(_searchDN);
		_sessionID = getProperty(SESSION_ID);
		_store = new LdapContactStore(this,_ldap);
	}
	
	public void disconnect() throws ServiceException {
		_ldap.disconnect();
		_anonymous = false;
		_useSSL = false;
		_searchDN = null;
		_host = null;
		_password = _bindDN = null;
		_port = 389;
		_version = 3;
	}
	
	public ContactStore getContactStore() {
		return _store;
	}
	
	public LdapContactStore getLdapStore() {
		return _store;
	}

	public String getID() {
		return _sessionID;
	}

	public String getBindDN(){
		return this._bindDN;
	}

	public void setSearchDN(String dn) {
		this._searchDN = dn;
		this._ldap.setSearchDN(this._searchDN);
	}
	
	/**
	 * The field is refreshed from LdapUtils on each call, so a search DN set directly on LdapUtils
	 * takes precedence.
	 */
	public String getSearchDN() {
		this._searchDN = _ldap.getSearchDN(); 
		return _searchDN;
	}
	
	public int getSearchLimit() {
		return this._searchLimit;
	}
	
	/**
	 * LdapContactFolder.searchContacts calls this before every search, so that search's maxResults
	 * stays the limit for later searches.
	 */
	public void setSearchLimit(int limit) {
		this._searchLimit = limit;
		this._ldap.setSearchLimit(limit);
	}
	
	/** 
	 * Return an String array that contains all the available LDAP root context 
	 */
	public String[] fetchBaseDNs() throws ServiceException {
		return this._ldap.fetchDNList();		
	}
	
	/** 
	 * Return an int array that contains all the supported LDAP version  
	 */
	public int[] getSupportedLDAPServions() throws ServiceException {
		return this._ldap.getSupportedLDAPVersions();
	}
	
	/** 
	 * Return an String array that contains all the supported SASL mechanisms 
	 */
	public String[] getSASLMechanisms() throws ServiceException {
		return this._ldap.getSASLmechanisms();		
	}
	
	public String toString() {
		return "LdapContactSession[sessionID=" + _sessionID + " searchDN=" + _searchDN + "]";
	}
	
	
}
