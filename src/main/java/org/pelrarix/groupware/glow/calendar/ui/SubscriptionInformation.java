package org.pelrarix.groupware.glow.calendar.ui;

import org.pelrarix.groupware.glow.calendar.cache.CachedICalendar;

/**
 * This class is used to hold the state of the icalendar folders in CalendarLevelTree
 */
 
public class SubscriptionInformation {
	/**
	 * Both values are fixed at construction and have no setters, so a change in subscription needs
	 * a new instance.
	 */
	private boolean _isSubscribed;
	private CachedICalendar _calendar;

	public SubscriptionInformation(CachedICalendar calendar, boolean isSubscribed) {
		_calendar= calendar;
		_isSubscribed= isSubscribed;
	}

	public boolean isSubscribed() {
		return _isSubscribed;
	}
	
	public CachedICalendar getCalendar() {
		return _calendar;
	}
}
