/*
 * Event object that a CachedICalendar sends to listeners about cached calendar changes. Each
 * constructor fills one group of fields: an item, an id item with an error code, or a start and
 * end range. The other fields stay null, and the calendar is kept as the event source.
 */
package org.pelrarix.groupware.glow.calendar.cache;

import java.util.EventObject;

import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.IDCalendarItem;

public class CachedCalendarEvent extends EventObject
{
	private CalendarItem		_calItem		= null;
	private IDCalendarItem		_idItem			= null;
	private DateTime			_start			= null;
	private DateTime			_end			= null;
	private int					_errCode;
	
	/**
	 * Uses error code 0.
	 */
	public CachedCalendarEvent(CachedICalendar calendar, CalendarItem calItem)
	{
		this(calendar, calItem, 0);
	}
	
	public CachedCalendarEvent(CachedICalendar calendar, CalendarItem calItem, int errCode)
	{
		super(calendar);
		_calItem = calItem;
		_errCode = errCode;
	}
	
	public CachedCalendarEvent(CachedICalendar calendar, IDCalendarItem idItem, int errCode)
	{
		super(calendar);
		_idItem = idItem;
		_errCode = errCode;
	}
	
	/**
	 * The error code stays 0 for a range event.
	 */
	public CachedCalendarEvent(CachedICalendar calendar, DateTime start, DateTime end)
	{
		super(calendar);
		_start = start;
		_end = end;
	}
	
	public CalendarItem getCalendarItem()
	{
		return _calItem;
	}
	
	public IDCalendarItem getIDCalendarItem()
	{
		return _idItem;
	}
	
	public DateTime getStartTime()
	{
		return _start;
	}
	
	public DateTime getEndTime()
	{
		return _end;
	}
	
	public int getErrCode()
	{
		return _errCode;
	}
}
