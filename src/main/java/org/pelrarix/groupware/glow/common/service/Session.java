package org.pelrarix.groupware.glow.common.service;

/**
 * The <code>Session</code> interface defines a network session to
 * the server.
 */
public interface Session
{
    /**
     * Property name to specify optional category for session.
     */
	public static final String CATEGORY = "category";
	
	/**
	 * Property name to specify protocol to connect the session.
	 */
	public static final String PROTOCOL = "protocol";
	
    /**
     * Property name to specify user name for the session.
     */
	public static final String USER = "user";
    /**
     * Property name to specify password for the session.
     */
	public static final String PASSWORD = "password";
    
    /**
     * Property name to specify host for the session.
     */
	public static final String HOST = "host";
	/**
	 * Property name to specify port for the session.
	 */
	public static final String PORT = "port";
	public static final String EMAIL = "email";
	
	// Property name to specify ADS (Address Serivce) related information.
	public static final String ADSHOST = "contact.host";
	public static final String ADSPORT = "contact.port";
	public static final String BASEDN = "contact.basedn";
	public static final String LDAPVERSION = "contact.ldapVersion";
	public static final String USESLL = "useSSL";
	
    /**
     * Attemps to connect to server.
     * @throws ServiceException
     * When unable to connect by network, or unable to login on server.
     */
	void connect() throws ServiceException;
	
    /**
     * Disconnect the session and server.
     * @throws ServiceException
     */
	void disconnect() throws ServiceException;
	
	/**
	 * Checks and returns network connection state.
	 * @return True if successfully connected, false otherwise.
	 */
	boolean isConnected();
	
	/**
	 * Returns the default item store of this session.
	 * @return The store of this session.
	 */
	Store getStore();
}
