/*
 * Gives out a LocalContactStore only while connected, and null otherwise; connect and disconnect
 * just flip that flag. Each getContactStore call builds a new store, so callers do not share open
 * state.
 */
package org.pelrarix.groupware.glow.contact.connector.local;

import java.util.Properties;

import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.contact.ContactSession;
import org.pelrarix.groupware.glow.contact.ContactStore;

public class LocalContactSession extends ContactSession {
	
	private boolean _connected = false;

	public LocalContactSession(Properties props) {
		super(props);
	}

	public ContactStore getContactStore() {
		if(_connected) {
			ContactStore store = new LocalContactStore(this);
			return store;			
		}
		return null;
	}

	public void connect() throws ServiceException{
		_connected = true;
		
	}

	public void disconnect() throws ServiceException {
		_connected = false;
		
	}

	public boolean isConnected() {
		return _connected;
	}
	

}
