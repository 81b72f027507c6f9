/*
 * Holds a contact session's settings in one Properties object and exposes the contact store as a
 * generic Store by delegating to the subclass's getContactStore. Every property read and write
 * goes to that same object.
 */
package org.pelrarix.groupware.glow.contact;

import java.util.Properties;

import org.pelrarix.groupware.glow.common.service.Session;
import org.pelrarix.groupware.glow.common.service.Store;

public abstract class ContactSession implements Session {	
	
	public final static String LDAP = "contact.ldap";
	public final static String EXCHANGE = "contact.exchange";
	public final static String LOCAL = "contact.local";
	public final static String SDBC = "contact.sdbc";
	public final static String SESSION_ID = "contact.sessionid";

	private Properties _props = null;
	
	/**
	 * Keeps a reference to the caller's Properties rather than a copy, so later changes on either
	 * side are seen by both.
	 */
	protected ContactSession(Properties props) {
		_props = props;
	}

	/** Return a handle to the store. */
	public abstract ContactStore getContactStore();
	
	/** Return the contact store as a generic Store. */
	public Store getStore() {
		return getContactStore();
	}
	
	public void setProperty(String id, String value) {
		_props.put(id, value);
	}
	
	public String getProperty(String id) {
		return _props.getProperty(id);
	}
	
	public String getProperty(String id, String defaultVal) {
		return _props.getProperty(id, defaultVal);
	}
	
	public String toString() {
		return "ContactSession[" + _props.toString() + "]";
	}
}
