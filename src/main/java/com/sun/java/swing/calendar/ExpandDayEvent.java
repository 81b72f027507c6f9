package com.sun.java.swing.calendar;

import java.awt.Component;
import java.util.Date;
import java.util.EventObject;

/**
 * <code>ExpandDayEvent</code> notifies listeners that there was a click on the expand day button in the month view.
 *
 */
public class ExpandDayEvent extends EventObject
{
    /**
     * The date to be expanded.
     */
    private Date _date;

    /**
     * The component is the event source and must not be null. The date is stored as given, not
     * copied.
     */
    public ExpandDayEvent(Component c, Date date) {
        super(c);
        _date = date;
    }

    public Date getDate() {
        return _date;
    }

    public String toString() {
        return "User selected expand day Icon on: " + _date;
    }
}
