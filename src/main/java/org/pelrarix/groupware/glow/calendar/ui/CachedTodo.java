package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.calendar.AbstractCalendarModel;
import com.sun.java.swing.calendar.Todo;

import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.VTodo;

public class CachedTodo extends CachedCalItem implements Todo
{
	public CachedTodo(AbstractCalendarModel calendar, VTodo todo) 
	{
		this(calendar, todo, false);
	}

	public CachedTodo(AbstractCalendarModel calendar, VTodo todo, boolean isNew)
	{
		super(calendar, todo, isNew);
	}

	public long getDue()
	{
                DateTime due = null;

                // The start adjusted by DURATION takes precedence over an explicit DUE value.
                if (_calendarItem.getDuration() != null)
                        due = _calendarItem.getStartTime().adjust(_calendarItem.getDuration());

		if (due == null)
			due = _calendarItem.getDueTime();

		if (due == null)
			due = _calendarItem.getStartTime();

                // With no duration, due time or start to use, getDue returns -1.
                if (null == due)
                        return -1;
                        
		return due.getTime();
	}

	public void setRange(long start, long due)
	{
		// Clearing the duration makes getDue use the new due time.
		_calendarItem.setDuration(null);
		_calendarItem.setStartTime(new DateTime(start));
		_calendarItem.setDueTime(new DateTime(due));
		_calendarModel.saveCalendarItem(this);
	}

	public int getPriority()
	{
		int priority = _calendarItem.getPriority();
		// For example, -3 becomes -1, 5 becomes 2, and 0 to 2 pass unchanged.
		if (priority < 0)
			priority = -1;
		else if (priority > 2)
			priority = 2;
		return priority;
	}

	public VTodo getVTodo()
	{
		return (VTodo)getCalendarItem();
	}

        public void setVTodo(VTodo todo)
        {
                setCalendarItem(todo);
        }

	public boolean equals(Object obj)
	{
		if (obj instanceof CachedTodo)
		{
			CachedTodo ctodo = (CachedTodo)obj;
			if (ctodo.getID()!=null && ctodo.getID().equals(this.getID()))
				return true;
			else return false;
		}
		else return false;
	}

	public boolean isRecurring()
	{
		return _calendarItem.isRecurring();
	}

	public int getType()
	{
		return 4;
	}
}
