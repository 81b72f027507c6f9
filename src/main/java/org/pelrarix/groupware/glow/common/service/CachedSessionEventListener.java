package org.pelrarix.groupware.glow.common.service;

import java.util.EventListener;

/**
 * The <code>CachedSessionEventListener</code> listens for CachedSession related change events.
 * 
 */
public interface CachedSessionEventListener extends EventListener {
	/**
	 * Invoked for the event when a session goes online
	 * @param event CachedSessionEvent.
	 */
	void sessionOnline(CachedSessionEvent event);
	
	/**
	 * Invoked for the event when a session goes offline
	 * @param event CachedSessionEvent.
	 */
	void sessionOffline(CachedSessionEvent event);
}
