/*
 * Adapts a VEvent, together with the AbstractCalendar that owns it, to the Event interface. Times
 * and summary are read from the wrapped VEvent on each call. setSummary and setRange change the
 * VEvent in place and then pass this wrapper to the calendar's save method. Editing requires an
 * editable calendar and an ORGANIZER that matches the calendar's ID or related email. Recurrence
 * instances and their master are only stored here, and are linked by whoever builds the cache.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.calendar.Event;

import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.Organizer;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.VEvent;

/**
 * Wrapper for org.pelrarix.groupware.glow.calendar.VEvent to make it conform to
 * the com.sun.java.swing.calendar.Event interface.
 */
public class CachedEvent implements Event
{
	/**
	 * Marks an event not yet saved; set at construction and changeable through setIsNew.
	 */
	private boolean _isNew;
	private AbstractCalendar _calendar;
	private VEvent _event;
	private CachedEvent[] _recurrences;
	private CachedEvent _master;

	/**
	 * When set by setID, this overrides the VEvent's own ID in getID.
	 */
	private String _uid;

	CachedEvent(AbstractCalendar calendar, VEvent event) {
		this(calendar, event, false);
	}

	CachedEvent(AbstractCalendar calendar, VEvent event, boolean isNew)
	{
		_calendar = calendar;
		_event = event;
		_isNew = isNew;
	}

	void setVEvent(VEvent event)
	{
		_event = event;
	}

	boolean isNew()
	{
		return _isNew;
	}

	void setIsNew(boolean isNew)
	{
		_isNew = isNew;
	}

	CachedEvent[] getRecurrences()
	{
		return _recurrences;
	}

	void setRecurrences(CachedEvent[] recurrences)
	{
		_recurrences = recurrences;
	}

	CachedEvent getMaster()
	{
		return _master;
	}

	void setMaster(CachedEvent master)
	{
		_master = master;
	}

	AbstractCalendar getCalendar()
	{
		return _calendar;
	}

	public VEvent getVEvent()
	{
		return _event;
	}

	public void setID(String uid) {
		_uid = uid;
	}

	/**
	 * Returns true if this calendar is the ORGANIZER, else false.
	 */
	public boolean isOrganizer() {
		Organizer organizer = _event.getOrganizer();
		if (organizer != null) {
			String orgName = organizer.getValue();
			String calID = _calendar.getCalID();
			String relatedEmail = _calendar.getRelatedEmail();
			String email = null;
			// A value such as "mailto:a@b" becomes "a@b" by dropping the seven-character prefix,
			// which is matched case-insensitively.
			if ( orgName != null && orgName.toUpperCase().startsWith("MAILTO:") ) {
				email = orgName.substring(7);
			}
			// Either the raw ORGANIZER value equals the calendar ID, or its mailto address equals
			// the calendar's related email.
			if (orgName != null && 
				 ((calID.equals(orgName)) ||
				  (email != null && email.equals(relatedEmail))) ) {
				return true;
			} else {
				return false;
			}
		} else {
			// if there's no ORGANIZER property, assume we're the organizer.
			return true;
		}
	}

	// Below are methods from Item

	public String getID()
	{
		return (_uid == null ? _event.getID() : _uid);
	}

	public void setSummary(String summary) 
	{
		_event.setSummary(summary);
		_calendar.save(this);
	}

	public String getSummary()
	{
		return _event.getSummary();
	}

	public boolean isEditable()
	{
		return (_calendar.isEditable() && isOrganizer());
	}

	// Below are methods from Event

	public boolean isAllDay()
	{
		return _event.isAllDay();
	}

	public long getStart()
	{
		DateTime start = _event.getStartTime();
		if (_event.isAllDay())
			start = start.startOfTheDay();
		return start.getTime();
	}

	public long getEnd()
	{
		DateTime end = null;

		// The end is chosen in this order: the start adjusted by DURATION, then the explicit end
		// time, then the start itself, giving a zero-length event.
		if (_event.getDuration() != null) {
			end = _event.getStartTime().adjust(_event.getDuration());
		}
		
        if (end == null)
            end = _event.getEndTime();

        if (end == null)
            end = _event.getStartTime();

		if (_event.isAllDay())
			end = end.endOfTheDay();

		return end.getTime();
	}

	public void setRange(long start, long end)
	{
		boolean allDay = _event.isAllDay();
		// Clearing the duration makes getEnd use the new end time instead of the start plus the
		// old duration.
		_event.setDuration(null);
		_event.setStartTime(new DateTime(start));
		_event.setEndTime(new DateTime(end));
		// The all-day flag is read before the times are replaced and is set again afterwards.
		if (allDay)
			_event.setAllDay(allDay);
		_calendar.save(this);
	}

	// Range-aware variants; they do nothing here

	public void setRange(long start, long end, RecurrenceRule.ModifyRange range) {}

	public void setSummary(String summary, RecurrenceRule.ModifyRange range) {}


	// Below are recurrence-related methods

	public boolean isRecurring() {
		return getVEvent().isRecurring();
	}

	public int getType() {
		return 2;
	}
}
