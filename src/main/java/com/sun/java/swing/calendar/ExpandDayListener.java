package com.sun.java.swing.calendar;

import java.util.EventListener;

/**
 * <code>ExpandDayListener</code> assists in receiving notification
 * when expand day button is clicked.
 *
 */
public interface ExpandDayListener extends EventListener {
    /**
     * Receives the event whose getDate gives the day to expand.
     */
    public void expandDayClicked(ExpandDayEvent e);
}
