package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.calendar.AbstractCalendarModel;
import com.sun.java.swing.calendar.Event;

import java.util.TimeZone;

import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.VEvent;

/**
 * Wrapper for org.pelrarix.groupware.glow.calendar.VEvent to make it conform to
 * the com.sun.java.swing.calendar.Event interface.
 */
public class CachedEvent1 extends CachedCalItem implements Event
{
	public CachedEvent1(AbstractCalendarModel model, VEvent event, boolean isNew)
	{
		super(model, event, isNew);
	}

	public CachedEvent1(AbstractCalendarModel model, VEvent event)
	{
		super(model, event, false);
	}

	public boolean isAllDay()
	{
		return getVEvent().isAllDay();
	}

	public VEvent getVEvent()
	{
		// The cast assumes the item is always a VEvent, as setVEvent and the constructors supply.
		return (VEvent)getCalendarItem();
	}

        public void setVEvent(VEvent event)
        {
                setCalendarItem(event);
        }

	public long getStart()
	{
		VEvent vevent = getVEvent();
		DateTime start = vevent.getStartTime();
		if (vevent.isAllDay())
			start = start.startOfTheDay();
		return start.getTime();
	}

    public TimeZone getStartTimeZone() {
        VEvent vevent = getVEvent();
		DateTime start = vevent.getStartTime();
		return start.getTimeZone();
    }

	/**
	 * The end is resolved in this order: start plus duration, then end time, then start time.
	 * All-day events stretch to the end of the day.
	 */
	public long getEnd()
	{
		DateTime end = null;
                VEvent item = (VEvent)getCalendarItem();

		if (item.getDuration() != null)
			end = item.getStartTime().adjust(item.getDuration());

		if (end == null)
			end = item.getEndTime();

		if (end == null)
			end = item.getStartTime();

		if (item.isAllDay())
			end = end.endOfTheDay();

		return end.getTime();
	}

    public TimeZone getEndTimeZone() {
        VEvent vevent = getVEvent();
		DateTime end = vevent.getEndTime();
		if (end == null)
			end = vevent.getStartTime();
		return end.getTimeZone();
    }

	public void setRange(long start, long end)
	{
                // Without an explicit range, a change affects only this instance of a recurring
                // event.
                setRange(start, end, RecurrenceRule.ModifyRange.THIS_INSTANCE);
	}

        /**
         * Sets the range. The modify range is passed along to the calendar model's
         * saveCalendarItem and specifies how the change should be applied to a
         * recurring event.
         *
         * @param start the start value
         * @param end the end value
         * @param range how to apply the change to a recurring event
         */
        public void setRange(long start, long end, RecurrenceRule.ModifyRange range) {
                VEvent event = (VEvent)getCalendarItem();
		boolean allDay = event.isAllDay();

		// The duration is cleared so that getEnd reads the end time just set.
		event.setDuration(null);
		event.setStartTime(new DateTime(start));
		event.setEndTime(new DateTime(end));
		if (allDay)
			event.setAllDay(allDay);
		// The model receives the range and decides how the change spreads across recurrences.
		_calendarModel.saveCalendarItem(this, range);
        }

	public boolean isRecurring()
	{
		return getVEvent().isRecurring();
	}

	public int getType()
	{
		return 2;
	}
}
