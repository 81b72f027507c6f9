package org.pelrarix.groupware.glow.common.service;

/**
 * The <code>CachedSession</code> interface defines a network session to
 * the server that supports off-line data.
 */
public interface CachedSession extends Session
{
	/**
	 * Attemps to connect to server, starts as off-line if the argument is
	 * false.
	 * @param goOnline Connects to Internet when the parameter is true.
	 * @throws ServiceException
	 * When unable to connect by network, or unable to login on server.
	 *  <p>
	 * When unabel to connect to the Internet, both code and messages in
	 * The ServiceException are same as when goOnline() gets ServiceException,
	 * see also goOnline() method.
	 *  <p>
	 * Login may fails when <code>goOnline</code> is false, but the user
	 * has never been signed in while information is stored in local
	 * storage.
	 */
	void connect(boolean goOnline) throws ServiceException;
	
	/**
	 * Establishes connection to internet to enable data synchronization.
	 * Ignored when internet connection is available.
	 * @throws ServiceException
	 * <code>code</code> in ServiceException is 
	 * <ul>
	 * <li><code>CERTIFICATION_FAILED</code>: When passport is bad.</li>
	 * <li><code>CERTIFICATION_REQUIRED</code>: When user cancels to login.</li>
	 * <li><code>AUTHENTICATION_REQUIRED</code>:When user cancels provide 
	 * credential.</li>
	 * <li><code>AUTHENTICATION_FAILED</code>: When user provides
	 * bad password.</li>
	 * <li><code>PERMISSION_DENIED</code>: When has no permission to access
	 * remote online service from internet.</li>
	 * <li><code>OPERATION_FAILED</code>: When can't go online to synchronize
	 * in Online case, which may indicate user credential or whatever issue on
	 * remote side.</li>
	 * </ul>
	 * 
	 */
	void goOnline() throws ServiceException;
	
	/**
	 * Disconnects from the Internet to take all data off-line.
	 * Ignored in off-line mode.
	 */
	void goOffline();
	
	/**
	 * Checks and returns online status.
	 * @return True if internet is connected, false otherwise.
	 */
	boolean isOnline();
	
	/**
	 * Adds an event listener to listen online/off-line change.
	 * @param listener CachedSessionEventListener
	 */
	void addCachedSessionEventListener(CachedSessionEventListener listener);
	
	/**
	 * Removes an event listener that has been listening online/off-line change.
	 * @param listener CachedSessionEventListener
	 */
	void removeCachedSessionEventListener(CachedSessionEventListener listener);
}
