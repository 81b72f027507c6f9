package com.sun.java.swing.calendar;

import org.pelrarix.groupware.glow.calendar.CalendarQuery;

/**
 * Interface for a class that can render Events from a DateSpan.
 *
 */
public interface IEventView {
    /**
     * @return CalendarModel for the view
     */
    public CalendarModel getModel();

    /**
     * Sets the model to show events for
     *
     * @param model a CalendarModel to render events for
     */
    public void setModel(CalendarModel model);

    /**
     * @return Currently displayed DateSpan
     */
    public DateSpan getDateSpan();

    /**
     * Sets the view's DateSpan, repaints as necessary.
     */
    public void setDateSpan(DateSpan span);

    /**
     * @return true if editing is enabled
     */
    public boolean isEditable();

    /**
     * Sets if editing is enabled for the view
     */
    public void setEditable(boolean enable);

    /**
     * Returns all the events that are currently being painted.
     */
    public Event[] getEvents();

    /**
     * Returns the selected event.
     */
    public Event getSelectedEvent();

    /**
     * Sets the selected event.
     */
    public void setSelectedEvent(Event event);

    /**
     * Selects the first displayed Event. If no Event is displayed
     * this will keep the current selection.
     */
    public void selectFirstEvent();

    /**
     * Returns a DateSpan representing the currently selected date.
     * The start of the span is always the culmination day. When
     * only a single day is selected the start day and end day are
     * both the culmination day.
     */
    public DateSpan getSelectedDateSpan();

    /**
     * Sets the selected date.
     */
    public void setSelectedDateSpan(DateSpan span);

    /**
     * If editing, this will commit what edits have been done.
     */
    public void commitEdit();

    /**
     * If editing, this will restore what edits have been done.
     */
    public void cancelEdit();

    /**
     * If editing, this will return true.
     */
    public boolean isEditing();

    /**
     * Returns the Event painted at point x, y of this view.
     */
    public Event getEventAt(int x, int y);
    /**
     * Returns the query that decides which events this view will display.
     */
	public CalendarQuery getFilter();

	/**
	 * Replaces the query returned by getFilter, which decides the events this view displays.
	 */
	public void setFilter(CalendarQuery filter);
}
