package org.pelrarix.groupware.glow.common.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.pelrarix.groupware.glow.calendar.CalendarSession;
import org.pelrarix.groupware.glow.calendar.cache.CachedCalendarSession;
import org.pelrarix.groupware.glow.calendar.connector.exchange.ExchangeSession;
import org.pelrarix.groupware.glow.calendar.connector.local.LocalSession;
import org.pelrarix.groupware.glow.calendar.connector.socs.SOCSSession;
import org.pelrarix.groupware.glow.contact.ContactSession;
import org.pelrarix.groupware.glow.contact.connector.ldap.LdapContactSession;
import org.pelrarix.groupware.glow.contact.connector.local.LocalContactSession;

/**
 * Creates sessions from their properties. The "category" property chooses the kind of session.
 */
public class SessionFactory {
    /**
     * The cached session of each account, by account key.
     */
    private static Map<String,Session> _cachedSessions = new HashMap<String,Session>();

    private SessionFactory() {
    }

    /**
     * Returns a new session for the "category" property, given the same Properties object, or null
     * for a category without a session class.
     */
    public static Session getSession(Properties props) {
        String category = props.getProperty(Session.CATEGORY);
        if (CalendarSession.LOCAL.equals(category)) {
            return new LocalSession(props);
        }
        else if (CalendarSession.EXCHANGE.equals(category)) {
            return new ExchangeSession(props);
        }
        else if (CalendarSession.SOCS.equals(category)) {
            return new SOCSSession(props);
        }
        else if (ContactSession.LDAP.equals(category)) {
            return new LdapContactSession(props);
        }
        else if (ContactSession.LOCAL.equals(category)) {
            return new LocalContactSession(props);
        }
        return null;
    }

    /**
     * Returns the cached calendar session of the account the properties name, creating it on
     * the first call. An account is known by category, user, host and port, as the account
     * manager matches them; there is one local account. Other categories than calendar ones give
     * null.
     */
    public static synchronized Session getCachedSession(Properties props) {
        String category = props.getProperty(Session.CATEGORY);
        if (category == null || !category.startsWith("calendar.")) {
            return null;
        }
        String key = category;
        if (!CalendarSession.LOCAL.equals(category)) {
            key = category + "|" + props.getProperty(Session.USER) + "|" + props.getProperty(Session.HOST)
                + "|" + props.getProperty(Session.PORT);
        }
        Session session = _cachedSessions.get(key);
        if (session == null) {
            session = new CachedCalendarSession(props);
            _cachedSessions.put(key, session);
        }
        return session;
    }
}
