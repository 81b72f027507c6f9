/*
 * Wraps an online calendar session and, unless the configured category is calendar.local, a local
 * cache session, and switches between them. connect first connects the cache, then goes online or
 * offline. goOnline and goOffline move the store along with the session and raise a signal while
 * switching, so waitForSwitchDone can block until the switch ends. Registered listeners are told
 * after each completed switch.
 */
package org.pelrarix.groupware.glow.calendar.cache;

import java.util.EventListener;
import java.util.Properties;

import javax.swing.event.EventListenerList;

import org.pelrarix.groupware.glow.calendar.CalendarSession;
import org.pelrarix.groupware.glow.calendar.connector.local.LocalSession;
import org.pelrarix.groupware.glow.common.service.CachedSession;
import org.pelrarix.groupware.glow.common.service.CachedSessionEvent;
import org.pelrarix.groupware.glow.common.service.CachedSessionEventListener;
import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.common.service.SessionFactory;

public class CachedCalendarSession extends CalendarSession implements CachedSession
{
	private static final int SESSION_ONLINE = 0;
	private static final int SESSION_OFFLINE = 1;
	
	private CalendarSession				_onlineSession;
	private CalendarSession				_curSession;
	private LocalSession				_offlineSession;
	private CachedCalendarStore			_store;
	private boolean						_isOnline;
	/**
	 * Null until isLocal first computes it from the category property.
	 */
	private Boolean						_isLocal = null;
	private EventListenerList 			_listenerList = new EventListenerList();
	private Signal						_switching = new Signal();
	
	public CachedCalendarSession(Properties props)
	{	
		super(props);
		_isOnline = false;
		//create session
		_onlineSession = (CalendarSession)SessionFactory.getSession(props);
		//offline session
		if(isLocal()) _offlineSession = null;
		else {
			// Works on a copy so the properties passed in are left unchanged.
			Properties offlineProps = (Properties)props.clone();
			offlineProps.setProperty("category", "calendar.local"); 
			offlineProps.setProperty("cache", "true");
			_offlineSession = (LocalSession)SessionFactory.getSession(offlineProps);
		}
		//create calendar store
		_store = new CachedCalendarStore(this);
		// The online session is current from the start, though _isOnline stays false until
		// goOnline succeeds.
		_curSession = _onlineSession;
	}
	
	public CachedCalendarStore getCalStore()
	{
		return _store;
	}
	
	public CalendarSession getOnlineSession()
	{
		return _onlineSession;
	}
	
	LocalSession getOfflineSession()
	{
		return _offlineSession;
	}
	
	/**
	 * Connects the local cache session (if any) and then switches
	 * the session online or offline.
	 * @param online
	 */
	public void connect(boolean online) throws ServiceException
	{
		// A local configuration has no cache session, so only the non-local case connects one.
		if(!isLocal())_offlineSession.connect();
		if(online) this.goOnline();
		else this.goOffline();
	}
	
	public void connect() throws ServiceException
	{
		this.connect(true);
	}
	
	public void disconnect() throws ServiceException
	{
		// The online state is read before it is cleared. The online session is then disconnected
		// only if it was connected here, or if it is the only session.
		boolean wasOnline = _isOnline;
		_isOnline = false;
		if(!isLocal())_offlineSession.disconnect();
		if(wasOnline||isLocal())_onlineSession.disconnect();
	}
	
	public boolean isConnected()
	{
		return _curSession.isConnected();
	}
	
	public void goOnline() throws ServiceException
	{
		// A second call while online does nothing. If connecting or moving the store fails, the
		// signal is cleared, the state stays offline and the exception is passed on; listeners
		// hear only of a completed switch.
		if(_isOnline) return;
		try {
			_switching.set();
			_onlineSession.connect();
			_store.goOnline();
			_isOnline  = true;
			_curSession = _onlineSession;
		} catch(ServiceException se) {
			_switching.clear();
			throw se;
		}
		_switching.clear();
		_fireCachedSessionEvent(new CachedSessionEvent(this), SESSION_ONLINE);
	}
	
	public void goOffline()
	{
		// Only a non-local online session switches. Errors from the store or the disconnect are
		// printed and the switch still completes, which makes the cache session current.
		if(_isOnline&&!isLocal()) {
			_switching.set();
			try {
				_store.goOffline();
				_onlineSession.disconnect();
			} catch(ServiceException se){
   				se.printStackTrace();
			}
			_isOnline = false;
			_curSession = _offlineSession;
			_switching.clear();
			_fireCachedSessionEvent(new CachedSessionEvent(this), SESSION_OFFLINE);
		}
	}
	
	public boolean isOnline()
	{
		return _isOnline;
	}
	
	/**
	 * Block until the session goes online or offline.
	 */
	void waitForSwitchDone()
	{
		_switching.waitForClear();
	}
	
	public void addCachedSessionEventListener(CachedSessionEventListener listener)
	{
		_listenerList.add(CachedSessionEventListener.class, listener);
	}

	public void removeCachedSessionEventListener(CachedSessionEventListener listener)
	{
		_listenerList.remove(CachedSessionEventListener.class, listener);
	}
	
	/**
	 * The result is computed once and cached.
	 */
	boolean isLocal() {
		if(_isLocal==null) _isLocal = "calendar.local".equals(
				this.getProperty("category"));
		return _isLocal.booleanValue();
	}

	private void _fireCachedSessionEvent(CachedSessionEvent event, int type)
	{
		CachedSessionEventListener	listener;
		EventListener[] 			listeners;
		
		listeners = _listenerList.getListeners(CachedSessionEventListener.class);
		for(int counter = 0; counter < listeners.length; counter++)
		{
			listener = (CachedSessionEventListener)listeners[counter];
			// Any type other than the two session constants notifies no one.
			switch(type)
			{
				case SESSION_ONLINE:
					listener.sessionOnline(event);
					break;
				case SESSION_OFFLINE:
					listener.sessionOffline(event);
					break;
				default:
					break;
			}
		}
	}
}
