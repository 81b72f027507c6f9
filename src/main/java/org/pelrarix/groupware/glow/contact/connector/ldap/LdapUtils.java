/*
 * Connects to an LDAP directory through JNDI and reads and writes contact entries as ContactItem
 * objects, reads server capabilities from the root entry, and moves entries to and from LDIF text.
 * A connect method builds the shared _env table and the _ldapCtx context, and sets _beConnected.
 * Most later operations check that flag first and return null or false when it is off. disconnect
 * or a communication error reported to ConnectionListener turns the flag off again. Schema and
 * server facts are fetched lazily and cached in fields, so the first write or capability query
 * makes extra directory reads.
 */
package org.pelrarix.groupware.glow.contact.connector.ldap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.event.EventContext;
import javax.naming.event.EventDirContext;
import javax.naming.event.NamingExceptionEvent;
import javax.naming.event.NamingListener;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.Rdn;
import javax.naming.ldap.StartTlsResponse;
import javax.naming.ldap.UnsolicitedNotificationEvent;
import javax.naming.ldap.UnsolicitedNotificationListener;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.common.util.Base64Util;
import org.pelrarix.groupware.glow.common.util.IsCertTrusted;
import org.pelrarix.groupware.glow.common.util.TrustSocketFactory;
import org.pelrarix.groupware.glow.contact.ContactItem;

public class LdapUtils {

	/**
	 * exportToLDIF maps these to search scopes: base entry only, its direct children, or the whole
	 * subtree. Any other value falls back to one level.
	 */
	public static final int LDIF_EXPORT_BASE = 0;
	public static final int LDIF_EXPORT_ONELEVEL = 1;
	public static final int LDIF_EXPORT_SUBTREE = 2;

    /**
     * importEntry uses these to choose between creating each LDIF entry and replacing the
     * attributes of an existing one. Any other value skips every entry.
     */
    public static final int LDIF_IMPORT_ADD = 0;
    public static final int LDIF_IMPORT_UPDATE = 1;

    // Scope for the base entry only
    public static final int BASE_SCOPE = SearchControls.OBJECT_SCOPE;

    // Scope for "one level" in the contact tree
    public static final int ONE_SCOPE = SearchControls.ONELEVEL_SCOPE;

    // Scope for "all levels" in the contact tree
    public static final int SUBTREE_SCOPE = SearchControls.SUBTREE_SCOPE;

    /** schema/attribute mapping */

	private static final String SCHEMA_FULL_NAME = "cn";
	/**
	 * getItem and search match attribute IDs against these names ignoring case; convertContactItem
	 * writes them with exactly this spelling.
	 */
	private static final String SCHEMA_GIVEN_NAME = "givenName";
	private static final String SCHEMA_FAMILY_NAME = "sn";
	private static final String SCHEMA_DISPLAY_NAME = "displayName";
	private static final String SCHEMA_EMAIL = "mail";
	private static final String SCHEMA_CALENDAR_URI = "calCalURI";
	private static final String SCHEMA_HOME_PAGE = "labeledURI";

	private static final String SCHEMA_BUSINESS_PHONE = "telephoneNumber";
	private static final String SCHEMA_PRIMARY_PHONE = "primaryPhone";
	private static final String SCHEMA_HOME_PHONE = "homePhone";
	private static final String SCHEMA_HOME_MOBILE = "mobile";
	private static final String SCHEMA_BUSINESS_FAX = "facsimiletelephoneNumber";
	private static final String SCHEMA_HOME_FAX = "homefacsimiletelephoneNumber";
	private static final String SCHEMA_PAGER = "pager";

	private static final String SCHEMA_OBJECT_SID = "objectsid";

	private static final String SCHEMA_BUSINESS_ADDRESS = "postalAddress";
	private static final String SCHEMA_BUSINESS_POSTCODE = "postalCode";
	private static final String SCHEMA_HOME_ADDRESS = "homePostalAddress";
	
	private static final String SCHEMA_TITLE = "title";
	private static final String SCHEMA_ROLE = "businessRole";

	private static final String SCHEMA_MANAGER = "managerName";
	private static final String SCHEMA_ASSISTANT = "assistantName";
	private static final String SCHEMA_OFFICE = "roomNumber";

	/**
	 * getSupportedObjectClass keeps a schema class only when its name equals one of these strings
	 * exactly, case included.
	 */
	private static final String PERSON = "person";
	private static final String TOP = "top";
	private static final String USER = "user";
	private static final String ORGANIZATIONALPERSON = "organizationalPerson";
	private static final String INETORGPERSON = "inetOrgPerson";
	/**
	 * Standard JNDI environment key that lists attributes the provider must return as byte[]
	 * rather than String; search relies on it when it casts objectsid to byte[].
	 */
	private static final String CTX_ENV = "java.naming.ldap.attributes.binary";
	private static final String DEFAULT_CTX = "com.sun.jndi.ldap.LdapCtxFactory";
	/**
	 * Passed as the LDAP socket factory class name whenever SSL is requested, in both connect
	 * methods and in getServerInfo.
	 */
	private static final String DEFAULT_SSL = "org.pelrarix.groupware.glow.common.util.TrustSocketFactory";
	/**
	 * getServerInfo compares each supportedextension value of the server root entry with this
	 * string to set _supportTLS.
	 */
	private static final String TLS_OID = "1.3.6.1.4.1.1466.20037";

    /**
     * JNDI environment shared by both connect methods; it is cleared only when a connect fails or
     * on disconnect, so keys from an earlier connect stay in place otherwise.
     */
    private Hashtable   	_env;
    /**
     * Live directory context; null before the first connect and after disconnect, and every
     * directory operation goes through it.
     */
    private DirContext  	_ldapCtx;
    private StartTlsResponse _tls;
    
    /**
     * Base DN for the public search; result names are relative to it, so it is also appended to
     * build each contact ID.
     */
    private String  	_searchDN;
    /**
     * Count limit for the public search and the initial capacity of its result table; values of
     * zero or below apply no limit.
     */
    private int     	_searchLimit;
    /**
     * Search time limit in milliseconds; zero or below applies none.
     */
    private int     	_timeout;
    
    /** 
     * indicate the status of LDAP connection
     */
    private boolean 	_beConnected;
                
    private String  	_host;
    private int     	_port;
    
    /**
     * Set true by the connect without credentials and false by the simple-bind connect; left
     * unchanged by a failed connect.
     */
    private boolean 	_anonymous;
    private boolean		_useSSL;
    private boolean		_useTLS;

	/**
	 * Cached MUST attribute names of the supported object classes; convertContactItem refills it
	 * whenever it is null or empty.
	 */
	private String[]  	_requiredFields;
	private String[]  	_mayFields;
	/**
	 * Cached object class names, filled once by getSupportedObjectClass and reused for both schema
	 * queries and the objectClass attribute of new entries.
	 */
	private String[] 	_ocList;
	/**
	 * Naming contexts from the server root entry; fetchDNList fills it on demand and disconnect
	 * resets it.
	 */
	private String[]	_baseDNList;
	
    private String[]	_supportedSASLMechanisms;
    private int[]    	_supportedVersions;
	/**
	 * Set by getServerInfo when the server lists the TLS_OID extension.
	 */
	private boolean 	_supportTLS        = false;
    /**
     * Set by getServerInfo when the root entry carries a schemaNamingContext value.
     */
    private boolean     _exchange          = false;

    /**
     * Registered on the root context at connect so the server can report errors that end the
     * session.
     */
    private NamingListener _listener;

	/**
	 * May be null when the log file could not be opened, which is why every log call is guarded.
	 */
	private Logger _logger;
	
	/**
	 * Defaults: at most 100 results per search, no time limit, SSL and TLS off, not connected, and
	 * the search base below until setSearchDN changes it.
	 */
	public LdapUtils(){
        _env = new Hashtable();
        
        _searchLimit = 100;
        _timeout = 0;       
        
        _searchDN = "ou=people,dc=example";
		_baseDNList = null;
		_supportedSASLMechanisms = null;
        
        _useSSL = false;
        _useTLS = false;
        _beConnected = false;
        
        _logger = fileLogger();
    }

    // The class's logger with the one file handler all instances share; null when the log file
    // can't be opened.
    private static Logger fileLogger() {
        // Logger.getLogger returns the same logger for the same name, so the handler check
        // attaches only one FileHandler no matter how many instances or getServerInfo calls ask
        // for it.
        Logger logger = Logger.getLogger("org.pelrarix.groupware.glow.contact.connector.LdapUtils");
        try {
            // The file name is relative, so the log is written in the process working directory.
            if (logger.getHandlers().length == 0)
                logger.addHandler(new FileHandler ("ldap_util.log"));
        }
        catch(IOException e){
            return null;
        }
        return logger;
    }
    
    /**
     * Connects without credentials. ver below 3 builds a plain InitialDirContext; 3 or above
     * builds an InitialLdapContext. On success the connection is marked anonymous and true is
     * returned; on failure a ServiceException with code 1 is thrown and never false.
     */
    public boolean connect(
                            String host, 
                            int    port,
                            boolean useSSL,
                            int    ver)
                            throws ServiceException
    {        
        _host = host;
        _port = port;    
        _useSSL = useSSL;    
        _env.put(Context.INITIAL_CONTEXT_FACTORY, DEFAULT_CTX);    
        _env.put(Context.PROVIDER_URL, "ldap://" + host + ":" + port);

        // JNDI LDAP reads the protocol version from this key as a string, for example "3".
        _env.put("java.naming.ldap.version", String.valueOf(ver));
        // return objectsid as binary data, as search casts it to byte[]
        _env.put(CTX_ENV, "objectsid");
        
        // SSL here means a secure socket from the start of the connection on the same port; the
        // URL keeps the ldap scheme and the port is whatever the caller gives.
        if (useSSL) {
            _env.put(Context.SECURITY_PROTOCOL, "ssl");                
            _env.put("java.naming.ldap.factory.socket", DEFAULT_SSL);
        }  
 		if (_logger != null)
		  	   _logger.log(Level.INFO, 
                   "LDAP connection param: host ip" + host + "port:"
                   + port + "and " + useSSL + "to use SSL, LDAP connection version:" 
                   + ver);
           
        try{
            if (ver < 3) {
                _ldapCtx = new InitialDirContext(_env);
            }
            else {

                _ldapCtx = new InitialLdapContext(_env, null);
            }
                
            // The empty name looks up the root of the connection; listening on it with subtree
            // scope lets ConnectionListener receive errors for the whole session.
            _listener = new ConnectionListener(); 
            EventDirContext eventContext = (EventDirContext) _ldapCtx.lookup("");
            eventContext.addNamingListener("", EventContext.SUBTREE_SCOPE,_listener);
        } catch (NamingException e) {
                
			if (_logger != null)
				_logger.log(Level.WARNING, "LDAP connection failed coz of" + e.getMessage());
			
			// Clearing the environment on failure keeps a half-built set of keys out of the next
			// attempt.
			_env.clear();
           
            _beConnected = false;        
            ServiceException exception = new ServiceException (                                        
                                                "Failed to connect to" + host + port + e.getMessage(),
                                                1);
            exception.initCause (e);
            throw exception; 
        }
            
        // The flag is set only after both context creation and listener registration succeeded.
        _beConnected = true;
		_anonymous = true;

		return _beConnected;                
    }
    
    // simple authentication
    public boolean connect(
                            String host, 
                            int    port,
                            String bindDN,
                            String password,
                            boolean useSSL,
                            int    ver)
                            throws ServiceException
    {        
        // Simple-bind connect; it needs both bindDN and password. With either one null nothing is
        // attempted, _env and the connection state stay as they were, and false comes back even
        // though host, port and SSL fields were already overwritten.
        _host = host;
        _port = port;    
        _useSSL = useSSL;
         
        // The credentials go into the shared _env, so a later anonymous connect without a
        // disconnect in between would still carry them.
        if (bindDN != null && password != null) {
            // bind with the given credentials
            _env.put(Context.SECURITY_AUTHENTICATION,"simple");
            _env.put(Context.SECURITY_PRINCIPAL,bindDN);
            _env.put(Context.SECURITY_CREDENTIALS,password);
    
            // return objectsid as binary data
            _env.put(CTX_ENV, "objectsid");
    
            _env.put("java.naming.ldap.version", String.valueOf(ver));
            _env.put(Context.INITIAL_CONTEXT_FACTORY, DEFAULT_CTX);    
            _env.put(Context.PROVIDER_URL, "ldap://" + host + ":" + port);
    
            if (_useSSL) {
                _env.put(Context.SECURITY_PROTOCOL, "ssl");                
                _env.put("java.naming.ldap.factory.socket", DEFAULT_SSL);
            }  
            
			if (_logger != null)
	           _logger.log(Level.INFO, 
                       "LDAP connection param: host ip" + host + "port:"
                       + port + "and " + useSSL + "to use SSL, LDAP connection version:" 
                       + ver);
               
            try{
                if (ver < 3) {
                    _ldapCtx = new InitialDirContext(_env);
                }
                else {
    
                    _ldapCtx = new InitialLdapContext(_env, null);
                }
	            _listener = new ConnectionListener(); 
		    	EventDirContext eventContext = (EventDirContext) _ldapCtx.lookup("");
		    	eventContext.addNamingListener("", EventContext.SUBTREE_SCOPE,_listener);
                
            } catch (NamingException e) {
                
				if (_logger != null)
					_logger.log(Level.WARNING, "LDAP connection failed coz of" + e.getMessage());
				
				_env.clear();
                _beConnected = false;
                
                ServiceException exception = new ServiceException (                                        
                                                    "Failed to connect to" + host + port + e.getMessage(),
                                                    1);
                exception.initCause (e);
                throw exception; 
            }
                
            _beConnected = true;
			_anonymous = false;
            return _beConnected;
         }
         // The only path that returns false; a failed bind throws a ServiceException with code 1
         // instead.
         return false; //reject anonymous user
    }

    // disconnect the LDAP server
    public boolean disconnect () throws ServiceException
    {
		// When close throws, the method rethrows before the reset below, so the instance still
		// looks connected.
		try{
            if ( _ldapCtx != null) {
                _ldapCtx.close();
            }
        } catch (NamingException e) {
                
			if (_logger != null)
				_logger.log(Level.WARNING, "LDAP disconnect failed coz of" + e.getMessage());
				
            ServiceException exception = new ServiceException (
                                            "Failed to connect to" + _host + _port + e.getMessage(),
                                            1);
            exception.initCause (e);
            throw exception; 
        }

		// Only connection fields and _baseDNList are reset; the schema caches, _supportedVersions
		// and _supportedSASLMechanisms survive into the next connect.
		_ldapCtx = null;
        _env.clear();
        _host = null;
        _baseDNList = null;
        _useSSL = false;
        _useTLS = false;
        _beConnected = false;
		return true;
	}
        
    public boolean isConnected()
    {
        return _beConnected;
    }
    
    public boolean isAnonymous()
    {
        return _anonymous;
    }
            
    public void enableTLS()
    {
        _useTLS = true;
    }
    
    public void disableTLS()
    {
        _useTLS = false;
    }
    
    /**
     * Install the certificate verifier callback
     * used to verify cert for SSL connections
     */
    public static void setCAVerifier(IsCertTrusted listener)
    {
        // connect and getServerInfo name TrustSocketFactory as the SSL socket factory, the same
        // class this listener is handed to, so it must be installed before those calls.
        TrustSocketFactory.setListener(listener);
    }
    
    /**
     * Reports the ldaps scheme when SSL was requested, while the connect methods themselves always
     * build an ldap URL with the given port.
     */
    public String getURL()
    {
        if (!_useSSL)
            return "ldap://" + _host + ":" + _port;
        else
            return "ldaps://" + _host + ":" + _port;
    }

	public String getHost()
	{
        return _host;
    }

    public int getPort(){
		return _port;
	}

    /**
     * Fetches once on first use; if the server reports no versions the field stays null and every
     * later call asks the server again.
     */
    public int[] getSupportedLDAPVersions() throws ServiceException
    {   
        if (_supportedVersions == null)
            getServerInfo(_host,_port);

        return _supportedVersions;
    } 

    /**
     * Same lazy pattern as getSupportedLDAPVersions, using the host and port of the last connect.
     */
    public String[] getSASLmechanisms() throws ServiceException
    {   
        if (_supportedSASLMechanisms == null)
            getServerInfo(_host,_port);

        return _supportedSASLMechanisms;
    } 
    
    /**
     * Shared search helper for the public search; it applies the instance count and time limits
     * and returns null rather than throwing, so callers must test for null.
     */
    private NamingEnumeration search(String dn, String filter,
                                 String[] retAttrs, int searchScope)
    {
        SearchControls constraints = new SearchControls();
        if (_logger != null)
	  	    _logger.log(Level.INFO, 
                  "LDAP search invoked, search DN is " + dn + "filter is:" + filter + "and search scope is:" + searchScope);
            
        constraints.setSearchScope(searchScope);
        // A server-side count limit makes the enumeration throw SizeLimitExceededException once
        // the limit is passed, and the public search catches that as a NamingException.
        if (_searchLimit > 0) {
            constraints.setCountLimit(_searchLimit);
        }
        if( _timeout > 0) {
            constraints.setTimeLimit(_timeout);
        }
        constraints.setReturningAttributes(retAttrs);
        
        NamingEnumeration results = null;
            
        try{
            results = _ldapCtx.search(dn, filter, constraints);
        } catch (NamingException e) {
            if (_logger != null)
		  	   _logger.log(Level.WARNING, "LDAP search failed coz of" + e.getMessage());
		  		
            // Failure is reported only through the log; the caller cannot tell a failed search
            // from one that found nothing except by the null.
            return null;
        }           
      
        return results;
    }

    public ContactItem getItem(String cid)
    {
    	ContactItem contactItem = null;
    	Attributes attrs;
		if (!_beConnected)
	    	return null;

        try{
			if (_logger != null)
				_logger.log(Level.INFO, "LDAP getItem by id for " + cid);
			//get all the atributes of the entry associated with the CID
	    	attrs = _ldapCtx.getAttributes(cid);
	    	// The cid is used as the full DN of the entry, matching the IDs built by search.
	    	contactItem = new ContactItem();
	    	contactItem.setID(cid);
	    	String fullName = "";
	    	//change the LDAP Attributes to contact item	    	
	    	for (NamingEnumeration item = attrs.getAll(); item.hasMoreElements();){	    		
	    		Attribute attr  = (Attribute) item.next();
	    		String attrId = attr.getID();
	    		attrId.trim();
	    		NamingEnumeration vals = attr.getAll();
	    		// Only the first value of each attribute is used, so an entry with two mail values
	    		// keeps just the first.
	    		String value = vals.next().toString();
	    		
	    		// Matching ignores case, so "CN" and "cn" both fill the full name; attributes
	    		// outside these seven are dropped.
	    		if (0 == attrId.compareToIgnoreCase(SCHEMA_FULL_NAME)){
	    			fullName = value;
	    			contactItem.setFullName(fullName);	    			
	    		}
	    		else if (0 == attrId.compareToIgnoreCase(SCHEMA_FAMILY_NAME)){
	    			contactItem.setLastName(value);
	    		}
	    		else if (0 == attrId.compareToIgnoreCase(SCHEMA_GIVEN_NAME)){
	    			contactItem.setFirstName(value);
	    		}
	    		else if (0 == attrId.compareToIgnoreCase(SCHEMA_EMAIL)){
	    			contactItem.setDefaultEmail("Business", value);
	    		}
	    		else if (0 == attrId.compareToIgnoreCase(SCHEMA_BUSINESS_PHONE)){
	    			contactItem.setPhoneNumber("Business", value);
	    		}
	    		else if (0 == attrId.compareToIgnoreCase(SCHEMA_HOME_PHONE)){
	    			contactItem.setPhoneNumber("Home", value);
	    		}
	    		else if (0 == attrId.compareToIgnoreCase(SCHEMA_BUSINESS_ADDRESS)){
	    			contactItem.setPostalAddress("Business", value);
	    		}	    		
	    	}//end of for
	    	
        } catch (NamingException e){
        	if (_logger != null)
				_logger.log(Level.WARNING, "LDAP getItem by id for " + cid + "failed, coz of " + e.getMessage());
				
            // A missing entry or a lost connection both end here, returning null just like the
            // not-connected case.
            return null;
        }           
    	return contactItem;
    }//getItem

    // collect the matching contact items in a hashtable keyed by entry DN
    public Enumeration search(String filter, String[] retAttrs, int one_level)
    {       
    	// Scope is chosen by one_level: exactly 1 gives one level under _searchDN, every other
    	// value, including BASE_SCOPE and SUBTREE_SCOPE, gives the whole subtree. Returns null
    	// when not connected or when reading results throws; a failed search in the helper gives
    	// an empty enumeration instead.
    	Attributes attrs;
    	Object objectsid;
 	    	
        if (!_beConnected) {
            return null;
        }
        
        // search AD only under the DN specified
        String dn    = _searchDN;

        // A negative search limit makes this constructor throw IllegalArgumentException, which is
        // not caught here.
        Hashtable buffer = new Hashtable(_searchLimit);
            
        try{
        	//calculate the search scope
        	int scope = SearchControls.SUBTREE_SCOPE;
        	if(one_level == 1){
        	  scope = SearchControls.ONELEVEL_SCOPE;
        	}
        	        	
            NamingEnumeration results = search(dn, filter, retAttrs, 
                                    scope);
            				                    
            // results is null when the helper's search failed, so the loop just ends with an empty
            // table.
            while(results != null && results.hasMoreElements()) {
            	
		        SearchResult result = (SearchResult) results.next();
		        //concatenate the none-null dn as the contact global id
		       
	    		String dnPrefix = result.getName();
	    		// Result names are relative to the search base, so for example "cn=Ann" under
	    		// "ou=people,dc=example" becomes the ID "cn=Ann,ou=people,dc=example", which
	    		// getItem, deleteEntry and modifyEntry then take as a DN.
	    		String itemID = dnPrefix + "," + _searchDN; 
		        
			    ContactItem contactItem = new ContactItem();
			    contactItem.setID(itemID);
			    String fullName = "";
			    attrs = result.getAttributes();
				//change the LDAP Attributes to contact item    	
						    	
				if (_logger != null)
					_logger.log(Level.INFO, "LDAP search result, one entry found" + attrs.toString() + "and the contact ID is the DN:" + itemID + "which is based on prifix of" + dnPrefix);
						    	
					    				    
				for (NamingEnumeration item = attrs.getAll(); item.hasMoreElements();){
						    	    	
					Attribute attr  = (Attribute) item.next();
					String attrId = attr.getID();
					attrId.trim();
					    	    			    	    	    		
					NamingEnumeration vals = attr.getAll();
					String value = vals.next().toString();
			    	    		
					if (0 == attrId.compareToIgnoreCase(SCHEMA_FULL_NAME)){
							fullName = value;
							contactItem.setFullName(fullName);
							}
					else if (0 == attrId.compareToIgnoreCase(SCHEMA_FAMILY_NAME)){
						contactItem.setLastName(value);
					}
					else if (0 == attrId.compareToIgnoreCase(SCHEMA_GIVEN_NAME)){
						contactItem.setFirstName(value);
					}
					else if (0 == attrId.compareToIgnoreCase(SCHEMA_EMAIL)){
						contactItem.setDefaultEmail("Business", value);
					}
					else if (0 == attrId.compareToIgnoreCase(SCHEMA_BUSINESS_PHONE)){
						contactItem.setPhoneNumber("Business", value);									
					}
					else if (0 == attrId.compareToIgnoreCase(SCHEMA_HOME_PHONE)){
						contactItem.setPhoneNumber("Home", value);								
					}
					else if (0 == attrId.compareToIgnoreCase(SCHEMA_BUSINESS_ADDRESS)){
						contactItem.setPostalAddress("Business", value);
					}	
					else if (0 == attrId.compareToIgnoreCase(SCHEMA_OBJECT_SID)){
						// attr.get() returns the first value; it is a byte[] because connect
						// listed objectsid in the binary-attributes key.
						objectsid = attr.get();						
						contactItem.setSID("Business",(byte[])objectsid);
					}
		
				}
	            // key the contact item by its DN
    	    		buffer.put(itemID, contactItem);
            }//while            	
        } catch ( NamingException e) {
            // Any failure while reading results discards everything collected so far, so the
            // method returns null instead of a partial list.
            if (_logger != null)
			  	_logger.log(Level.WARNING, "LDAP search failed coz of" + e.getMessage());
			  		
            return null;
        }           
   
        // Hashtable enumeration order follows hashing, not server order, and two results with the
        // same ID keep only the later one.
        return buffer.elements();
    }
    
    /**
     * Returns false only when not connected; a missing entry surfaces from getAttributes as a
     * NamingException and becomes a ServiceException with code 7.
     */
    public boolean deleteEntry(ContactItem item)
    																throws ServiceException
    {
        if (!_beConnected)
            return false;
            
        Attributes retItems = null;
        
        try {
        	if (_logger != null)
              	_logger.log(Level.INFO, "LDAP delete operation, the item ID is" + item.getID());
              
        	// The entry is read first so that a wrong ID fails before the delete is attempted.
        	retItems = _ldapCtx.getAttributes(item.getID());
            if (retItems == null) 
                return false;                
            _ldapCtx.destroySubcontext(item.getID());

        } catch (NamingException e) {
        	if (_logger != null)
            	_logger.log(Level.WARNING, "LDAP failed to delete contact item:" + item.getID() + " coz of" + e.getMessage());

			ServiceException exception = new ServiceException (                                        
                                        "Failed to delete contact entry in LDAP server" + e.getMessage(),
                                        7);
            exception.initCause (e);
            throw exception; 

        }
            
        return true;
    }
    
    // Object class/perperties that are always supported 
    // for auto attribute generation
    public boolean addEntry(String parentDN, ContactItem item)
                                                           throws ServiceException
    {   
		// Returns false when not connected and true once the server accepted the entry; any
		// directory error becomes a ServiceException with code 7.
		if (!_beConnected)
			return false;

	    if(_logger != null)
			_logger.log(Level.INFO, "LDAP add operation invoked, parent dn "+ parentDN + "to add entry of" + item.getID());

		// Conversion runs outside the try, so schema reads it triggers fail only through their own
		// logging and empty results, not through this catch.
		Attributes entryAttributes = convertContactItem(item);
            
	    try {
			// Rdn.escapeValue escapes DN special characters, so a full name "Doe, Ann" under
			// "ou=people" gives "cn=Doe\, Ann,ou=people". The ID stored in item is not used.
			String dn = "cn="+Rdn.escapeValue(item.getFullName())+","+parentDN;
			_ldapCtx.createSubcontext(dn, entryAttributes);
		} catch (NamingException e) {

			if (_logger != null)
	           _logger.log(Level.WARNING, "LDAP failed to add a new contact item to " + parentDN + " coz of" + e.getMessage());

			ServiceException exception = new ServiceException (                                        
	                                        "Failed to add contact entry in LDAP server" + e.getMessage(),
	                                        7);
	        exception.initCause (e);
	        throw exception; 
		}
            
        return true;
    }

    /**
     * The entry is addressed by oldItem's ID; newItem's ID only appears in the log, so the entry
     * is never renamed.
     */
    public boolean modifyEntry(ContactItem oldItem, ContactItem newItem)
                                                                      throws ServiceException
    {
        if(!_beConnected)
            return false;
            
        // convert the current contact into an entry
        if(_logger != null)
			_logger.log(Level.INFO, "LDAP modify operation invoked, to modify entry of" + oldItem.getID() + " to " + newItem.getID());

		Attributes entryAttributes = convertContactItem(newItem);
            
        // Replacing attributes rewrites every attribute built by convertContactItem, including
        // "N/A" placeholders and objectClass, while attributes not in that set stay on the entry.
        String dn = oldItem.getID();
        Attributes retItems = null;
            
        try		
        {
            retItems = _ldapCtx.getAttributes(oldItem.getID());
            if (retItems == null) 
                return false;
            // REPLACE_ATTRIBUTE creates an attribute that is missing and overwrites all values of
            // one that exists.
            _ldapCtx.modifyAttributes(dn, DirContext.REPLACE_ATTRIBUTE, entryAttributes);

        } catch (NamingException e) {

			if (_logger != null)
	            _logger.log(Level.WARNING, "LDAP failed to modify contact item of " + dn + " coz of" + e.getMessage());

			ServiceException exception = new ServiceException (                                        
                                        "Failed to modify contact entry in LDAP server" + e.getMessage(),
                                        7);
            exception.initCause (e);
            throw exception; 
        }   

        return true;
    }

    /**
     * Same as the two-item version, with the target DN taken from the new item's own ID.
     */
    public boolean modifyEntry(ContactItem newItem)
    														  throws ServiceException
    {
		if(!_beConnected)
			return false;
            
        // convert the current contact into an entry
        if(_logger != null)
			_logger.log(Level.INFO, "LDAP modify operation invoked, to modify entry of" + newItem.getID());

		Attributes entryAttributes = convertContactItem(newItem);
            
        String dn = newItem.getID();
        Attributes retItems = null;

        try {
            retItems = _ldapCtx.getAttributes(newItem.getID());
            if (retItems == null) 
                return false;
            _ldapCtx.modifyAttributes(dn, DirContext.REPLACE_ATTRIBUTE, entryAttributes);

        } catch (NamingException e) {

			if (_logger != null)
				_logger.log(Level.WARNING, "LDAP failed to modify contact item of " + dn + " coz of" + e.getMessage());

			ServiceException exception = new ServiceException (                                        
                                        "Failed to delete modify entry in LDAP server" + e.getMessage(),
                                        7);
            exception.initCause (e);
            throw exception; 
        }   

        return true;
    }

    // get naming context of LDAP Server
    public String[] fetchDNList() throws ServiceException
    {
		// Uses the host and port of the last connect; after disconnect _host is null.
		if (_baseDNList == null)
			getServerInfo(_host, _port);

		return _baseDNList;
	}	
    
    // get naming context of specified LDAP Server
    public String[] fetchDNList(String host, int port) throws ServiceException
    {
		// Refetches whenever the requested server differs from the connected one; _host is not
		// changed, so asking repeatedly about another server queries it every time.
		if (_baseDNList == null || _host == null || !_host.equals(host) || _port != port)
			getServerInfo(host, port);

		return _baseDNList;
	}
    
    // get server info
    public void getServerInfo(String host, int port) throws ServiceException
    {
		// Opens a separate short-lived context to the given server, bound with no credentials,
		// reads the listed attributes of the root entry (empty name), updates all the capability
		// fields and closes it. SSL follows the _useSSL flag from the last connect. Any directory
		// error becomes a ServiceException with code 7.
		String[] infoAttrs = new String[5];
		infoAttrs[0]="supportedSASLMechanisms";
    	infoAttrs[1]="supportedLDAPVersion";
    	infoAttrs[2]="schemaNamingContext";
		infoAttrs[3]="supportedextension";
		infoAttrs[4]="namingcontexts";
        // A fresh environment keeps this probe apart from the bound session in _env, so it never
        // sends the stored bind credentials.
        Hashtable tmpenv = new Hashtable();

        tmpenv.put(Context.INITIAL_CONTEXT_FACTORY, DEFAULT_CTX);    
        tmpenv.put(Context.PROVIDER_URL, "ldap://" + host + ":" + port);
        if (_useSSL) {
            tmpenv.put(Context.SECURITY_PROTOCOL, "ssl");
            tmpenv.put("java.naming.ldap.factory.socket", DEFAULT_SSL);
        }
    
	    Logger tmpLogger = fileLogger();

        try {
			DirContext ctx = new InitialDirContext();
		
			ctx = new InitialDirContext(tmpenv);
			// Asking the root entry only for these five attribute names keeps the reply small; the
			// server may leave out any it does not publish, which shows as null below.
			Attributes infos = ctx.getAttributes("", infoAttrs);
		    Attribute info = null;
			int size = 0;
			info = infos.get(infoAttrs[0]);

			if (tmpLogger != null)
				tmpLogger.log(Level.INFO, "LDAP supported SASL auth mechanisms in getServerInfo:" + info);
                
			if (info != null)
			{
				// Each value becomes one array slot, for example two mechanisms give a two-element
				// array.
				size = info.size();
				_supportedSASLMechanisms = new String[size];

                for(int i=0; i < size; i++){
                   _supportedSASLMechanisms[i]= (String)info.get(i);

				}
            }else
                _supportedSASLMechanisms = null;
        
			info = infos.get(infoAttrs[1]);

			if (tmpLogger != null)
			{
				tmpLogger.log(Level.INFO, "LDAP server supported version:" + info);
			}
                
			if (info != null)
			{
				size = info.size();
				_supportedVersions = new int[size];

                for(int i=0; i < size; i++){

					// A non-numeric version value makes parseInt throw NumberFormatException,
					// which this catch does not handle.
					String version = (String)info.get(i);
                   _supportedVersions[i] = Integer.parseInt(version);
                }
            }else
                _supportedVersions = null;
		
			info = infos.get(infoAttrs[2]);
            // Reset before testing, so a server without this attribute clears a value left by an
            // earlier probe.
            _exchange = false;

			if (info != null) {
                System.out.println(info);
                if ((info != null) && (info.get(0) != null))
                    _exchange = true;
					
			}

			info = infos.get(infoAttrs[3]);
            // Reset first for the same reason as _exchange; the loop stops at the first value
            // equal to TLS_OID.
            _supportTLS = false;

            System.out.println(info);
            if (info != null) {

            size = info.size();
            for (int i = 0; i < size; i++){
                String tls = (String)info.get(i);
                if( 0 ==tls.compareTo(TLS_OID) ){
                    _supportTLS = true;
                    break;
                }
               
            }
				
			}
        
			info = infos.get(infoAttrs[4]);
			
			if (tmpLogger != null)
					tmpLogger.log(Level.INFO, "LDAP base DN invoded in getServerInfo" + info);
				
			if (info != null) {

				size = info.size();
				// Every naming context the server lists is kept in server order; fetchDNList
				// returns this array itself.
				_baseDNList = new String[size];

                for(int i=0; i < size; i++)
					_baseDNList[i]= (String)info.get(i);
				
			}else
				_baseDNList = null;
									
			// Close runs only on success; an exception thrown above leaves the temporary context
			// to the JNDI provider.
			ctx.close();
			
		}  
		catch (NamingException e) {
			ServiceException exception = new ServiceException (                                        
                                        "Failed to delete contact entry in LDAP server" + e.getMessage(),
                                        7);
            exception.initCause (e);
            throw exception; 
		
		} 

	}
	
	/**
	 * Same cache rule as fetchDNList(host, port), but for the protocol versions.
	 */
	public int[] getSupportedVersions(String host, int port) throws ServiceException
    {
        if (_supportedVersions == null || _host == null || !_host.equals(host) || _port != port)
            getServerInfo(host,port);

        return _supportedVersions;
    }
    
    // get list of objectclass that the specified LDAP server supports;
	// only top, person, inetOrgPerson, organizationalPerson and user are collected
	protected String[] getSupportedObjectClass()
	{
        // Lists every class definition in the server schema and keeps those named in the five
        // constants, in schema order. Returns null when the schema cannot be read, and an empty
        // array when none of the names occur.
        DirContext schema = null;
		String[] ocClasses = null;
		
		try{
 
        	schema = _ldapCtx.getSchema("");
        	ArrayList objectClassList = new ArrayList();
        	int ocCount = 0;
        	
        	NamingEnumeration ocEnum = schema.list("ClassDefinition");
        	
			if (_logger != null)
		  	   _logger.log(Level.INFO, 
               "LDAP to check is server support PERSON/TOP/INETORGPERSON/ORGANIZATIONALPERSON/USER object class");
               
        	// The count grows with each match, so the array below holds exactly the matched names.
        	while (ocEnum.hasMore()){
					NameClassPair x= (NameClassPair)ocEnum.next();
					String classname = x.getName();
					// compareTo is case-sensitive, so a schema naming "InetOrgPerson" would not be
					// kept.
					if((0==classname.compareTo(TOP)) || (0==classname.compareTo(PERSON))
					|| (0==classname.compareTo(INETORGPERSON)) || (0==classname.compareTo(ORGANIZATIONALPERSON))
					|| (0==classname.compareTo(USER))){
					  objectClassList.add(classname);
					  ocCount++;
					}
        	}

			ocClasses = new String[ocCount];
        	for (int j=0; j < ocCount; j++){
	  		  ocClasses[j] = (String)objectClassList.get(j);
             }

			if (_logger != null)
		  	   _logger.log(Level.INFO,	
               "LDAP checked object class:"+ ocClasses.toString());
		}
		catch ( NamingException e) {
            if (_logger != null)
			  	_logger.log(Level.WARNING, "LDAP check object class failed coz of " + e.getMessage());
			  		
            return null;
		}           

		return ocClasses;
    }
    
	/**
	 * Gathers the MUST attributes of every cached object class into one array, keeping duplicates,
	 * for example objectClass listed by several classes appears several times. A failure part way
	 * returns the names gathered before it.
	 */
	protected String[] getRequiredAttributes(){
        
        ArrayList fieldsList = new ArrayList();
        int i = 0;
        DirContext schema = null;
        String ocName = "";

        try {
            schema = _ldapCtx.getSchema("");

            // Fills the shared class cache on first use, so convertContactItem and
            // getSupportedAttributes reuse the same list.
            if (_ocList == null)
				_ocList = getSupportedObjectClass();

			for(int j=0; j<_ocList.length; j++ )
			{
                ocName = _ocList[j];
                Attributes ocAttrs = schema.getAttributes("ClassDefinition/" + ocName);

                if (ocAttrs != null) {

                    // Schema class definitions expose their required attribute types under "MUST"
                    // and optional ones under "MAY".
                    Attribute must = ocAttrs.get("MUST");

                    if (null != must) {

						if (_logger != null)
				  	   		_logger.log(Level.INFO, 
	                	   "LDAP required attributes in object class "+ ocName + " is:"+ must.toString());

                        NamingEnumeration fieldEnumeration = must.getAll();
                        
						if (null != fieldEnumeration) {

							while (fieldEnumeration.hasMore()) {
	                            fieldsList.add(fieldEnumeration.next().toString());
	                            i++;
							}
                        }
                    }
                    else {
                        if (_logger != null)
							_logger.log(Level.INFO, 
								   "LDAP required attributes in object class "+ ocName + " is null");
                    } 
				}

			}

        }catch (NamingException e) {
                        
        	// ocName holds the class being processed when the exception occurred, or the empty
        	// string if the schema itself could not be read.
        	String message = "objectClass" + ocName + "not found in this ldap server";   

           	if (_logger != null)	
	            _logger.log(Level.WARNING, "LDAP operation failed,"
				           + message + " coz of " + e.getMessage());                  
        }

        // i counted each added name, so it equals the list size.
        int size = i;
        String mustFields[] = new String[size];
        
        for (i = 0; i< size; i++) {
           mustFields[i] = (String)fieldsList.get(i);
        }

        return mustFields;
    }

	/**
	 * Mirror of getRequiredAttributes for the optional MAY attributes, with the same duplicate and
	 * partial-result behaviour.
	 */
	protected String[] getSupportedAttributes(){
        
        ArrayList fieldsList = new ArrayList();
        int i = 0;
        DirContext schema = null;
        String ocName = "";

        try {
            schema = _ldapCtx.getSchema("");
            
			if (_ocList == null)
				_ocList = getSupportedObjectClass();

			for (int j=0; j<_ocList.length; j++ )
            {
                ocName = _ocList[j];
                Attributes ocAttrs = schema.getAttributes("ClassDefinition/" + ocName);

                if (ocAttrs != null) {

                    Attribute may = ocAttrs.get("MAY");

                    if (null != may) {
                    	
						NamingEnumeration fieldEnumeration = may.getAll();
                    	
						if ( null != fieldEnumeration) {

							while (fieldEnumeration.hasMore()) {
	                            fieldsList.add(fieldEnumeration.next().toString());
	                            i++;
							}
	                    }
                	}
				}
			}

        }catch (NamingException e) {
                        
        	String message = "objectClass" + ocName + "not found in this ldap server";
              
           	if (_logger != null)
	           _logger.log(Level.WARNING, "LDAP operation failed "  
				           + message + " coz of" + e.getMessage());
        }
               
        int size = i;
        String mayFields[] = new String[size];
        
        for (i = 0; i < size; i++) {
           mayFields[i] = (String)fieldsList.get(i);
        }
        
        return mayFields;
    }
	
    /**
     * Takes milliseconds, as SearchControls.setTimeLimit does; values of zero or below disable the
     * limit.
     */
    public void setTimeOut(int timeout)
    {
        _timeout = timeout;
    }

    /**
     * Also the initial capacity of the public search's result table.
     */
    public void setSearchLimit(int searchLimit)
    {
        _searchLimit = searchLimit;
    }

    public String getSearchDN() {
        return _searchDN;
    }

    /**
     * Changing the base also changes how later search results are turned into IDs.
     */
    public void setSearchDN(String searchDN) {
        _searchDN = searchDN;
    }

    /**
     * Builds the attribute set written by addEntry and modifyEntry: every schema-required
     * attribute the contact cannot supply gets the value "N/A", then the contact's own fields,
     * then objectClass from the cached class list.
     */
    private Attributes convertContactItem(ContactItem item){
    	
		// An empty cached result is retried each time, so a server whose schema read failed is
		// asked again on every conversion.
		if(_requiredFields == null || _requiredFields.length == 0)
			_requiredFields = getRequiredAttributes();

    	Attributes entryAttributes = new BasicAttributes();
        //fill in some required fields firstly      
		for(int i=0; i<_requiredFields.length ;i++){
			// These four are skipped because the contact supplies them below; when the contact has
			// no value for one of them the attribute is left out rather than set to "N/A".
			if ((0 != _requiredFields[i].compareTo(SCHEMA_FULL_NAME)) &&
				(0 != _requiredFields[i].compareTo(SCHEMA_FAMILY_NAME)) &&
				(0 != _requiredFields[i].compareTo(SCHEMA_EMAIL)) &&
				(0 != _requiredFields[i].compareTo(SCHEMA_BUSINESS_PHONE)))
			{
				String key = _requiredFields[i];
				String value = "N/A";
				entryAttributes.put(key, value);		
			}
		}
    	
		// Each field is written only when non-null, so a contact with just a full name produces cn
		// plus placeholders and objectClass.
		String key = SCHEMA_FULL_NAME;
        String value = item.getFullName();
        if (value != null) 
            entryAttributes.put(key, value);
    		    	
        key = SCHEMA_FAMILY_NAME;
        value = item.getLastName();
        if (value != null) 
            entryAttributes.put(key, value);
    		    	    	

    	key = SCHEMA_EMAIL;
    	value = item.getDefaultEmail("Business");
		if (value != null) 
            entryAttributes.put(key, value);
    		    	
		key = SCHEMA_BUSINESS_PHONE;
        value = item.getPhoneNumber("Business");
        if (value != null)
            entryAttributes.put(key, value);
    		   
        key = SCHEMA_GIVEN_NAME;
        value = item.getFirstName();
        if (value != null) 
            entryAttributes.put(key, value);
        
        key = SCHEMA_BUSINESS_ADDRESS;
        value = item.getPostalAddress("Business");
        if (value != null) 
            entryAttributes.put(key, value);
        
        key = SCHEMA_BUSINESS_POSTCODE;
        value = item.getPostCode("Business");
        if (value != null) 
            entryAttributes.put(key, value);
                
        if (_ocList == null)
			_ocList = getSupportedObjectClass();
            	    
		// If the schema lists objectClass as required, its "N/A" placeholder is replaced by this
		// attribute, since put with the same ID overwrites it.
		BasicAttribute objectClass = new BasicAttribute("objectClass");
		for (int i=0; i<_ocList.length; i++ )
            objectClass.add(_ocList[i]);
		// With no classes found the attribute is left out, so any "N/A" objectClass placeholder
		// from above stays.
		if (objectClass.size() > 0)
            entryAttributes.put(objectClass);
        
        return entryAttributes;
     }
            
	//convert an array of values to an Attribute with the name 'name' 
    private BasicAttribute convertValues(String name, Object[] values){        
        // Each array element becomes one value of the attribute, in array order.
        BasicAttribute att = new BasicAttribute(name);        
	    for (int i=0;i<values.length; i++) {        
            att.add(values[i]);
	    }
	    return att;
    }    
        
	//convert a Hashtable of name/value-array pairs to an Attributes object
    private BasicAttributes convertHashtable (Hashtable tmp) {
            
        Attributes atts = new BasicAttributes();      
        

 		// Turns the name-to-values table built by the LDIF reader into JNDI attributes, one
 		// attribute per key.
 		for (Enumeration e = tmp.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
             
            Object values[] =  (Object[]) tmp.get(key);
            BasicAttribute at = convertValues(key, values);
            atts.put(at);

        }
        return (BasicAttributes) atts;
    }

    /**
     * Writes the entry at dn and, depending on type, its children or whole subtree as LDIF records
     * separated by blank lines. It uses _ldapCtx directly, so connect must have run. Search and
     * write errors become ServiceException with code 7.
     */
    public void exportToLDIF(String dn, int type, Writer writer)
    																throws ServiceException {

    	// One level is the default, so an unknown type behaves like LDIF_EXPORT_ONELEVEL.
    	int scope = SearchControls.ONELEVEL_SCOPE;
    	
    	if (type == LDIF_EXPORT_BASE){
    		scope = SearchControls.OBJECT_SCOPE;
    	}    	
    	else if (type == LDIF_EXPORT_ONELEVEL) {
    	    scope = SearchControls.ONELEVEL_SCOPE;
    	} 
    	else if (type == LDIF_EXPORT_SUBTREE) {
    	    scope = SearchControls.SUBTREE_SCOPE;
    	}
    	        	
        try {
        	// The filter matches every entry and null return attributes asks for all attributes.
        	// search2 applies no count or time limit and throws instead of returning null.
        	NamingEnumeration results = search2(dn, "(objectclass=*)",null,scope);           	
            while(results != null && results.hasMoreElements()) {
                SearchResult si = (SearchResult)results.next();
                // must trim, may have leading space
                String prefixDN = si.getName().trim();
                
                String fullDN;
                // The base entry itself comes back with an empty relative name, so its full DN is
                // just dn.
                if(prefixDN == null
                    ||(prefixDN != null && prefixDN.length() == 0)) {
                    fullDN = dn;
                } else {
                    // For example "cn=Ann" under "ou=people,dc=example" gives "cn=Ann,
                    // ou=people,dc=example".
                    fullDN = prefixDN + ", " + dn;
                }
                writeLDIF(writer, fullDN, (BasicAttributes)si.getAttributes());
                // The blank line ends each record, which is also what importFromLDIF waits for
                // before it stores an entry.
                writer.write("\n");
            }
            
        } catch (NamingException e) {
        	ServiceException exception = new ServiceException (                                        
        			"LDAP export failed because of ldap search failed", 7);
        	exception.initCause (e);
        	throw exception;
        } catch (IOException e) {
        	ServiceException exception = new ServiceException (                                        
        			"LDAP export failed because of IO error", 7);
        	exception.initCause (e);
        	throw exception;
        }
    }

    /**
     * Writes one record: a dn line, then one line per attribute value, each line folded by
     * writeFormatted. A null attribute set writes nothing, not even the dn line.
     */
    private void writeLDIF(Writer writer, String dn, BasicAttributes set) 
                                                   throws ServiceException {
        if (set == null) return;
        String firstline;
        try {
            byte[] dn_enc = null;
            // The UTF-8 byte form is what the printable test and the base64 encoding both work on.
            dn_enc = dn.getBytes("UTF8");
            if(dn_enc != null && !isPrintable(dn_enc)) {
                firstline = "dn::";
                writeFormatted(writer, firstline, Base64Util.encode(dn_enc));
	    } else {
                firstline = "dn: ";
                writeFormatted(writer, firstline, dn.toCharArray());
            }

            for(NamingEnumeration attrs = set.getAll(); attrs.hasMoreElements();) {
                BasicAttribute attr = (BasicAttribute)attrs.next();
                String attrName = attr.getID();
                
                Enumeration vals = attr.getAll();
                for(; vals.hasMoreElements();) {
                    Object tmp = vals.nextElement();
                    // Byte arrays, such as attributes declared binary, are always written base64
                    // with the double-colon form.
                    if(tmp instanceof byte[]) {
                        firstline = attrName + ":: ";
                        writeFormatted(writer, firstline, Base64Util.encode((byte[])tmp));
                    } else {
                        String tmpStr = tmp.toString();
                        byte[] tmp_enc = null;
                        tmp_enc = tmpStr.getBytes("UTF8");
                        // Any string containing a byte outside the printable range is written
                        // base64, so names with accented letters are exported encoded.
                        if(tmp_enc != null && !isPrintable(tmp_enc)) {
                            writeFormatted(writer, attrName + ":: ", Base64Util.encode(tmp_enc));
                        } else {
                            // write as plain string
                            writeFormatted(writer, attrName + ": ", tmpStr.toCharArray());
                        }
                    } 
                }
            }
        } catch (NamingException e) {
            ServiceException exception = new ServiceException (                                        
                    "LDAP export failed because of ldap search failed", 7);
            exception.initCause (e);
            throw exception;
        } catch (IOException e) {
        	ServiceException exception = new ServiceException (                                        
        			"LDAP export failed because of IO error", 7);
        	exception.initCause (e);
        	throw exception;
        }

    }

    // true if every byte is a printable ASCII character or a tab
    private boolean isPrintable(byte[] buffer) {
	// Java bytes are signed, so every byte of a multi-byte UTF-8 character is negative and fails
	// the lower bound test; for example "é" encodes as 0xC3 0xA9, read as -61 and -87, so the
	// string is reported not printable. Byte 127 passes.
	for (int i=buffer.length-1;i>=0;i--) {
            if (((buffer[i] < 0x20)||(buffer[i]>127)) && buffer[i] != 0x9) 
		{
                return false;
		}
	}
	return true;
    }
    
    /**
     * Folds a value across lines: the head and the first chunk go on one line, then each further
     * chunk of up to 76 characters goes on its own line after a leading space, the LDIF
     * continuation marker.
     */
    protected void writeFormatted (Writer writer, String firstline, char[] p) throws IOException {
        int size = 76;
        // For the head "dn: " (4 characters) the first chunk is 76 + 1 - 4 = 73 characters.
        int len = size + 1 - firstline.length();
        writer.write(firstline);//ldif line head
        if(p.length + firstline.length() <= size) {
            writer.write(p);
            writer.write("\n");
        } else {
            // For a 200-character value after "dn: ", this writes characters 0 to 72; the loop
            // then writes 73 to 148 and finally the last 51 characters, 149 to 199.
            writer.write(p, 0, len);
            writer.write("\n");
            
            for (int i=len; i<p.length;i+=size) {
                writer.write(" ");
                if(i+size>p.length) {
                    writer.write(p, i, p.length - i);
                } else writer.write(p, i, size);
                writer.write("\n");
            }
        }
    }
    
    /**
     * Unlike the other search helper it lets NamingException through and sets no limits, so
     * exportToLDIF can report the failure.
     */
    private NamingEnumeration search2(String dn, String filter,
            String[] retAttrs, int searchScope) throws NamingException
	{
	    SearchControls constraints = new SearchControls();
		constraints.setSearchScope(searchScope);                      
	    constraints.setReturningAttributes(retAttrs);
	    NamingEnumeration results = _ldapCtx.search(dn, filter, constraints);
	    return results;
	}
    

    /**
     * Reads LDIF records and adds or updates one directory entry per record according to type. A
     * record is acted on only when a blank line follows it. Any parse or read error becomes a
     * ServiceException with code 7, and so does any record that failed to apply, after all records
     * were tried.
     */
    public void importFromLDIF(int type, Reader in)
                                   throws ServiceException {        
        if(!_beConnected) 
        		throw new ServiceException("LDAP server not connected", 1);
                
        // encoded, attribute and value describe the attribute line still being read; it is stored
        // only when the next attribute line or a blank line shows that no continuation lines
        // remain.
        boolean encoded = false;
        Hashtable entry = new Hashtable();
        long failed = 0;
        long imported = 0;
        String attribute = null;
        StringBuffer value = null;
        
        String line;
        int pos;

        try {
            BufferedReader reader = new BufferedReader(in);
        
        while ((line = reader.readLine()) != null) {

            // For "cn: Ann" the colon is at 2; a line with no colon is either a blank separator or
            // ignored.
            pos = line.indexOf(":");
            
            // A line starting with a space continues the previous value without that space, for
            // example " son" after "cn: Ann" gives "Annson". A continuation before any attribute
            // line throws, and the outer catch turns that into a ServiceException.
            if ((pos == -1) || line.startsWith(" ")) {
                if (line.startsWith(" ")) {
                // continuation line
                    value.append(line.substring(1));
                    continue;
                } else if (line.length() == 0) {

                    /* entry delimiter */
                    if(attribute != null && value != null) {
                        // The pending value is stored before the record is applied so its last
                        // attribute is included.
                        add(entry, attribute, value.toString(), encoded);
                        attribute = null;
                        value = null;
                    }

                    // Skipped records, those without dn or with an unknown type, count as neither
                    // imported nor failed.
                    switch (importEntry(entry, type)) {
                    case 0:
                        break;
                    case 1:
                        imported++;
                        break;
                    case -1:
                        failed++;
                        break;
                    }

                    // Clearing the table starts the next record empty; the dn was already removed
                    // by importEntry.
                    entry.clear();
                    continue;
                } else {

                    /* invalid line in ldif */
                   
                    continue;
                }
            }
            
            // This must run before encoded is recomputed below, because encoded still describes
            // the pending value from the previous line.
            if(attribute != null && value != null) {
                add(entry, attribute, value.toString(), encoded);
            }

            /*       value := ":" value | ":" ":" valueEncoded */

            int to = pos;
            int from = pos+1;

            // A second colon marks a base64 value, as in "dn:: Y249..."; a line ending right after
            // its colon makes charAt throw, which the outer catch turns into a ServiceException.
            if (line.charAt(from) == ':') {
                encoded = true;
                from++;
            } else encoded = false;

            // Only one space after the separator is skipped, so "cn:  Ann" keeps one leading space
            // in the value.
            if (line.charAt(from) == ' ') from++;

            // Names are lowercased so that "DN", "dn" and "Dn" all land under the "dn" key
            // importEntry looks for.
            attribute = line.substring(0, to).toLowerCase();
            value = new StringBuffer(line.substring(from));
        }

        // The reader wraps the caller's Reader, so closing it closes that Reader too; this is
        // skipped when an exception leaves the loop.
        reader.close();

        } catch (Exception e) {
            ServiceException exception = new ServiceException ("LDAP import failed", 7);
            exception.initCause (e);
            throw exception;
        }
        
        
        // Entries that failed only raise a ServiceException once the whole input was read, so
        // earlier successful records stay written.
        String status = "Done. Read "+ (imported+failed) + " total entries. ";
        // Both branches throw the same error, so one failed record fails the call whether or not
        // others were imported.
        if(failed > 0 && imported == 0) {
            		throw new ServiceException("LDAP import failed", 7);
        }else if(failed > 0 && imported > 0) {
        	throw new ServiceException("LDAP import failed", 7);
        }
        
        return;                        
    }


    /**
     * Stores one value under attribute, appending to any values already there, so two "mail" lines
     * give a two-element array. Base64 values are decoded to byte[] here.
     */
    private void add(Hashtable entry, String attribute, String value, boolean encoded) {
        
        Object[] vals = (Object[]) entry.get(attribute);
        // First value for this name: a one-element array.
        if(vals == null) {
            vals = new Object[1];
            if(encoded) vals[0] = Base64Util.decode(value.toCharArray());
            else vals[0] = value;
            entry.put(attribute, vals);
        } else {
            // Arrays grow by one per value, copying the old values first so their order follows
            // the LDIF lines.
            int size = vals.length;
            Object[] nvals = new Object[size+1];
            System.arraycopy(vals, 0, nvals, 0, size);
            if(encoded) nvals[size] = Base64Util.decode(value.toCharArray());
            else nvals[size] = value;
            entry.put(attribute, nvals);
        }

    }

    /**
     * Creates dn with every remaining attribute of the record; errors are logged and reported as
     * false so the import can continue with the next record.
     */
    private boolean addEntry(String dn, Hashtable entry) {        
                
        try {
            // The record must carry its own objectClass and required attributes, since nothing is
            // filled in here.
            Attributes attributes = convertHashtable(entry);
            _ldapCtx.createSubcontext(dn, attributes);    
            return true;
        } catch (NamingException e) {
			if (_logger != null)
				_logger.log(Level.WARNING, "LDAP failed to add new entry "+dn+"coz of "+e.getMessage());
        }

        return false;
    }
        
    /**
     * Replaces each attribute named in the record on the existing entry dn, leaving other
     * attributes alone; errors are logged and reported as false.
     */
    private boolean modifyEntry(String dn, Hashtable entry) {
        
        try {            
            Attributes attributes = convertHashtable(entry);
            // Each attribute in the record overwrites all existing values of that attribute on the
            // entry.
            _ldapCtx.modifyAttributes(dn, DirContext.REPLACE_ATTRIBUTE, attributes);
            return true;
        } catch (NamingException e) {
			if (_logger != null)
				_logger.log(Level.WARNING, "LDAP failed to update entry "+dn+"coz of "+e.getMessage());
        }
        return false;

    }
    
    // returns 1 on success, -1 on failure, 0 if the entry was skipped
    private int importEntry(Hashtable entry, int type) {

        // Reads the record's dn, then adds or updates the entry as type says.
        boolean actionResult = false;
        
        /* check for "dn" attribute; each entry in LDIF must have one */
        Object[] dnEntry = (Object[]) entry.get("dn");
        // dn is removed so it is not written as an ordinary attribute of the entry.
        entry.remove("dn");
		
		if(dnEntry == null)
			return 0;
        // A base64 dn was decoded to byte[] by add, so it is turned back into text as UTF-8; only
        // the first dn value is used.
        String dn = (dnEntry[0] instanceof byte[])
                ? new String((byte[])dnEntry[0], Charset.forName("UTF-8"))
                : (String)dnEntry[0];
		
		// An unknown type returns 0 before any directory call, so the record is skipped rather
		// than failed.
		if(type == LDIF_IMPORT_ADD) {

			actionResult = addEntry(dn, entry);
			
		}
		else if(type == LDIF_IMPORT_UPDATE) { 
				
       	    actionResult = modifyEntry(dn, entry);                
        } 
		else {
       	 	return 0;
       	}

		if(actionResult) 
			return 1;
		else return -1;

    }
    /**
     * Inner class so it can reach the outer instance's _beConnected; once it clears the flag, the
     * guarded operations return null or false until connect runs again.
     */
    class ConnectionListener implements UnsolicitedNotificationListener{
    
        /**
         * Only prints the notification; the connection state is not changed.
         */
        public void notificationReceived(UnsolicitedNotificationEvent event)
        {
            // Handle the Unsolicited Notification event.
            System.out.println("received: " + event);
	    }

        public void namingExceptionThrown(NamingExceptionEvent event){

            
            // The exception's string form starts with its class name, so a
            // javax.naming.CommunicationException matches the text test below.
            String eventInfo = event.getException().toString();
            // if a communication exception is found, mark the connection as lost
            if (0 <= eventInfo.indexOf("CommunicationException"))
            {
                System.out.println("$$$$ Glow Contacts debug info: "
                                + "ConnectionListener got an Communication exception, maybe cause by server closed connection");                
                System.out.println("$$$$ Glow Contacts debug info: " + eventInfo);                
                // The context is left open and unchanged; only the flag checked by the other
                // methods is cleared.
                _beConnected = false;
            }

        }
    } //end of ConnectionListener

	/**
	 * Host name check for TLS sessions that accepts a peer when the subject DN text of any
	 * certificate in its chain contains the host name.
	 */
	class SimpleVerifier implements HostnameVerifier
	{
		public boolean verify(String hostname, SSLSession session)
		{
			System.out.println("Checking:"+hostname+"...");
			try{
				// getPeerCertificates throws when the peer sent none, and the catch below then
				// answers false.
				Certificate[] cert = session.getPeerCertificates();
				for(int i=0; i<cert.length; i++)
				{
					System.out.println(cert[i]);
					X509Certificate x509Cert = (X509Certificate)cert[i];
					String cn = x509Cert.getSubjectDN().getName();
					// This is a substring test on the whole DN string, so the host "mail" matches
					// a subject "CN=mail.example".
					if(cn.indexOf(hostname)>= 0)
						return true;
				}
	
				return false;
	
			}
			catch(Exception e)
			{
				// Any error, including a certificate that is not X.509, rejects the host.
				return false;
			}	
	
		}
	}
}
