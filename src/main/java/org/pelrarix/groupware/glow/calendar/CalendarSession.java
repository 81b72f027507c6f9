package org.pelrarix.groupware.glow.calendar;

import java.util.Properties;
import java.util.TimeZone;

import org.pelrarix.groupware.glow.common.service.Session;
import org.pelrarix.groupware.glow.common.service.Store;

/**
 * This class is used to start a session to a calendar server.
 *
 */
public abstract class CalendarSession implements Session {

    /* Ways to access the data */
    public static final String SOCS = "calendar.socs";
    public static final String EXCHANGE = "calendar.exchange";
    public static final String LOCAL = "calendar.local";

    /**
     * Every property accessor below uses this object directly, so a null passed to the constructor
     * fails on first use.
     */
    protected Properties props = null;
    private TimeZone tz = null;

    /**
     * Uses the specified property to connect.
     * @param props the properties
     */
    protected CalendarSession(Properties props) {
        this.props = props;
    }

    /**
     * Gets the CalendarStore for this session.
     * @return the CalendarStore for this session
     */
    public abstract CalendarStore getCalStore();
    public Store getStore() { return getCalStore(); }

    /** 
     * Gets TimeZone mark of this session.
     */
    public TimeZone getTimeZone() {
        // The zone is read once from "cal.preferredTimezone" and cached, so later changes to that
        // property have no effect until setTimeZone(null). An unknown ID yields GMT. An absent
        // property leaves null, and the property is read again on each call.
        if (tz == null) {
            String tmp = props.getProperty("cal.preferredTimezone");
            if (tmp != null) {
                tz = TimeZone.getTimeZone(tmp.trim());
            }
        }
        return tz;
    }

    /** 
     * Sets the time zone with <code>timezone</code>
     */
    public void setTimeZone(TimeZone timezone) {
        tz = timezone;
    }

    /**
     * Sets the property with the specified <code>id</code>
     * @param id the property id
     * @param value the property value
     */
    public void setProperty(String id, String value) {
        // Properties rejects a null key or value with a NullPointerException.
        props.put(id, value);
    }

    /**
     * Gets the property with the specified <code>id</code>
     * @param id the property id
     * @return the property value
     */
    public String getProperty(String id) {
        return props.getProperty(id);
    }

    /**
     * Gets the property with the specified <code>id</code>. If the property
     * is null return the specified default value.
     * @param id the property id
     * @param defaultVal the default value
     * @return the property value
     */
    public String getProperty(String id, String defaultVal) {
        return props.getProperty(id, defaultVal);
    }

    public boolean isCachedSession() {
        // Only the text "true", in any letter case, enables caching. An absent property means
        // false.
        return "true".equalsIgnoreCase(getProperty("cache"));
    }

    @Override
    public String toString() {
        return "CalendarSession[" + props.toString() + "]";
    }

}
