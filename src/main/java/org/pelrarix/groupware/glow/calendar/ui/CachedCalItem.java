/*
 * Wraps a CalendarItem together with the AbstractCalendarModel it belongs to, exposing it as a
 * CalItem. It also carries a new-item flag, the item's recurrence instances, a master item and an
 * optional ID that overrides the item's own. Ownership is decided by comparing the item's
 * organizer and attendees with the model's calendar ID and related email, and isEditable combines
 * the model's editability with isOrganizer. setSummary writes through to the item and saves it
 * through the model at once.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.calendar.AbstractCalendarModel;
import com.sun.java.swing.calendar.CalItem;

import java.util.ArrayList;

import org.pelrarix.groupware.glow.calendar.Attendee;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.Organizer;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;

public class CachedCalItem implements CalItem {

	private boolean _isNew;
	protected AbstractCalendarModel _calendarModel;
	protected CalendarItem _calendarItem;
	/**
	 * Recurrence instances and the master item are set only through their setters; nothing here
	 * derives them.
	 */
	private CachedCalItem[] _recurrences;
	protected CachedCalItem _master;
	/**
	 * When not null, getID returns this instead of the wrapped item's ID.
	 */
	protected String _uid;

	public CachedCalItem(AbstractCalendarModel calendar, 
						 CalendarItem event) {
		this(calendar, event, false);
	}

	public CachedCalItem(AbstractCalendarModel calendar, 
						 CalendarItem event, 
						 boolean isNew) {
		_calendarModel = calendar;
		_calendarItem = event;
		_isNew = isNew;
	}

	public void setCalendarItem(CalendarItem item) {
		_calendarItem = item;
	}



	public boolean isNew() {
		return _isNew;
	}

	public void setIsNew(boolean isNew) {
		_isNew = isNew;
	}



	public CachedCalItem[] getRecurrences() {
		return _recurrences;
	}

	public void setRecurrences(CachedCalItem[] recurrences) {
		_recurrences = recurrences;
	}



	public CachedCalItem getMaster() {
		return _master;
	}

	public void setMaster(CachedCalItem master) {
		_master = master;
	}


	public AbstractCalendarModel getCalendarModel() {
		return _calendarModel;
	}


	public CalendarItem getCalendarItem() {
		return _calendarItem;
	}


	public void setID(String uid) {
		_uid = uid;
	}

	/**
	 * An item without an organizer counts as the user's own. Otherwise a "MAILTO:" prefix in any
	 * case is cut off, and the item matches if the raw value equals the calendar ID exactly or the
	 * stripped address equals the related email ignoring case. For example, "mailto:A@B" matches a
	 * related email "a@b". An organizer with a null value gives false.
	 */
	public boolean isOrganizer() {
		Organizer organizer = _calendarItem.getOrganizer();
		if(organizer != null) {
			String orgName = organizer.getValue();
			String calID = _calendarModel.getCalID();
			String relatedEmail = _calendarModel.getRelatedEmail();

			if(orgName != null) {
				String email = orgName;
				if(orgName.toUpperCase().startsWith("MAILTO:")) {
					email = orgName.substring(7);
				}
				if (orgName.equals(calID)||(email!=null&&email.equalsIgnoreCase(relatedEmail))) {
					return true;
				}
			}
			return false;
		}
		
		return true;
	}

	/**
	 * return true if and only if this event has attendees and the user is one
	 * of attendees .
	 * 
	 */
	public boolean isAttendee() {
		ArrayList attendees = _calendarItem.getAttendees();
		if(attendees == null){
			return false;
		}

		String calID = _calendarModel.getCalID();
		String relatedEmail = _calendarModel.getRelatedEmail();
		// Prefixing the address lets an attendee value such as "MAILTO:a@b" match a related email
		// "a@b", since the comparison ignores case; the calendar ID is compared without a prefix.
		relatedEmail = "Mailto:" + relatedEmail;
		for (int i = 0; i < attendees.size(); i++) {
			Attendee attendee = (Attendee) attendees.get(i);
			if (calID.equals(attendee.getCommonName()) || 
				calID.equals(attendee.getValue()) || 
				relatedEmail.equalsIgnoreCase(attendee.getCommonName()) || 
				relatedEmail.equalsIgnoreCase(attendee.getValue())) {
				return true;
			}
		}
		return false;
	}

	public String getID() {
		return (_uid == null) ? _calendarItem.getID() : _uid;
	}

	public void setSummary(String summary) {
		// The single-argument form applies the change to this instance only.
		setSummary(summary, RecurrenceRule.ModifyRange.THIS_INSTANCE);
	}

	public void setSummary(String summary, RecurrenceRule.ModifyRange range) {
		// The wrapped item is changed first, then saved straight away through the model with the
		// given range.
		_calendarItem.setSummary(summary);
		_calendarModel.saveCalendarItem(this, range);
	}

	public String getSummary() {
		return _calendarItem.getSummary();
	}

	public boolean isEditable() {
		return _calendarModel.isEditable() && isOrganizer();
	}

	public int getType() {
		return 22;
	}	


}
