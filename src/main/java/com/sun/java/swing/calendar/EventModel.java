/*
 * Supplies the Event objects for a DateSpan, creates and deletes events, reports whether it is
 * editable and registers EventModelListener objects.
 */
package com.sun.java.swing.calendar;

import java.util.List;

public interface EventModel {
    public List<Event> getEvents(DateSpan span);

    public Event createEvent(DateSpan span);

    public void deleteEvent(Event event);

    public boolean isEditable();

    public void addEventModelListener(EventModelListener listener);

    public void removeEventModelListener(EventModelListener listener);
}
