package org.pelrarix.groupware.glow.calendar.connector.local;

import java.util.Properties;

import org.pelrarix.groupware.glow.calendar.CalendarSession;

public class LocalSession extends CalendarSession {
	private boolean _connected = false;
	private LocalCalendarStore _store;
	
	public LocalSession(Properties props) {
		super(props);
	}

	public void connect() {
		_connected= true;
	}
	
	public void disconnect() {
		_connected = false;
	}
	
	public boolean isConnected() {
		return _connected;
	}
	
	public LocalCalendarStore getCalStore() {
		// The store is built on first request and kept across disconnect, so a later reconnect
		// returns the same instance; while disconnected the method returns null.
		if (_connected) {
			if (_store == null)
				_store = new LocalCalendarStore(this);
			return _store;
		}
			
		return null;
	}
}
