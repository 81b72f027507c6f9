package com.sun.java.swing.calendar;

import java.util.EventListener;

/**
 * <code>EventModelListener</code> assists in receiving notification
 * of <code>EventModel</code> additions and removals.
 *
 */
public interface EventModelListener extends EventListener
{
    /**
     * Invoked after an event has been added to the <code>EventModel</code>.
     */
    public void eventAdded(EventModelEvent e);

    /**
     * Invoked after an event has been removed from the
     * <code>EventModel</code>.
     */
    public void eventRemoved(EventModelEvent e);

    /**
     * Invoked after an event has been modified in the
     * <code>EventModel</code>.
     */
    public void eventChanged(EventModelEvent e);

    /**
     * Invoked after the <code>EventModel</code> has been changed
     * completely.
     */
    public void eventModelChanged(EventModelEvent e);
}
