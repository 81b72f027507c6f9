package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.calendar.AbstractEventModel;
import com.sun.java.swing.calendar.DateSpan;
import com.sun.java.swing.calendar.Event;
import com.sun.java.swing.calendar.EventModelEvent;
import com.sun.java.swing.calendar.EventModelListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.pelrarix.groupware.glow.calendar.CalendarQuery;

/**
 * An event model that works across multiple calendars.
 */
public class MultiEventModel extends AbstractEventModel implements EventStyleFactory {
    /**
     * List order decides which calendar replaces a removed selection.
     */
    private List<AbstractCalendar> _calendars;

    /**
     * Listens to events sent by the individual calendars and forwards them.
     */
    private Handler _handler;

    private AbstractCalendar _selectedCalendar;

    private EventStyle _defaultStyle;

    /**
     * Create an empty multi-calendar event model.
     */
    public MultiEventModel() {
        _calendars = new ArrayList<AbstractCalendar>(1);
        _handler = new Handler();
    }

    public boolean isEditable() {
        AbstractCalendar selectedCalendar = getSelectedCalendar();
        if (selectedCalendar == null) {
            return false;
        }
        return selectedCalendar.isEditable();
    }

    /**
     * Sets the default style that will be used when a style is requested
     * without an event and there is no selected calendar.
     */
    public void setDefaultStyle(EventStyle defaultStyle) {
        _defaultStyle = defaultStyle;
    }

    /**
     * Returns the default style used when a style is requested without an
     * event and there is no selected calendar.
     */
    public EventStyle getDefaultStyle() {
        return _defaultStyle;
    }

    /**
     * Returns a list of the current calendars. May contain zero, one or many
     * entries.
     */
    List<AbstractCalendar> getCalendars() {
        return _calendars;
    }

    /**
     * Add a property change listener.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _listenerHelper.addPropertyChangeListener(listener);
    }

    /**
     * Remove a property change listener.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _listenerHelper.removePropertyChangeListener(listener);
    }

    /**
     * Add a calendar to the list. Its events will become part of the event
     * model.
     */
    public void addCalendar(AbstractCalendar calendar) {
        if (calendar == null) {
            throw new NullPointerException("Calendar must be non-null");
        }

        // Need to listen, as the calendar may refresh itself due to
        // server-side changes.
        calendar.addEventModelListener(_handler);
        calendar.addPropertyChangeListener(_handler);
        _calendars.add(calendar);
        // The whole-model change (code 3) fires before "calendarAdded", so views reload first.
        fireEventModelEvent((CachedEvent)null, 3);
        _listenerHelper.firePropertyChange("calendarAdded", null, calendar);
    }

    /**
     * Remove a calendar from the list. Its items will no longer be part of the
     * event model.
     */
    public void removeCalendar(AbstractCalendar calendar) {
        if (calendar == null) {
            throw new NullPointerException("Calendar must be non-null");
        }
        // Listeners are removed even if the calendar was never added. Events fire only on an
        // actual removal.
        calendar.removeEventModelListener(_handler);
        calendar.removePropertyChangeListener(_handler);
        if (_calendars.remove(calendar)) {
            fireEventModelEvent((CachedEvent)null, 3);
            _listenerHelper.firePropertyChange("calendarRemoved", calendar, null);

            // Falls back to the first visible calendar in list order, or to null if none is
            // visible.
            if (getSelectedCalendar() == calendar) {
                for (AbstractCalendar cal : _calendars) {
                    if (cal.isVisible()) {
                        setSelectedCalendar(cal);
                        return;
                    }
                }
                // No visible calendars left.
                setSelectedCalendar(null);
            }
        }
    }

    /**
     * Set the selected calendar into which new events will be placed, if it is
     * editable.
     */
    public void setSelectedCalendar(AbstractCalendar calendar) {
        AbstractCalendar old = _selectedCalendar;
        if (old != calendar) {
            _selectedCalendar = calendar;
            _listenerHelper.firePropertyChange("selectedCalendar", old, _selectedCalendar);
        }
    }

    /**
     * Return the selected calendar into which new events will be placed, or
     * null if new events cannot be made.
     */
    public AbstractCalendar getSelectedCalendar() {
        return _selectedCalendar;
    }

    /**
     * Get all the events that touch a particular time span. The span may begin
     * part way through the working day, and may extend past the end of the
     * working day. However, it will not span a week, or a month.
     * 
     * @param date
     *            Midnight on the 1st day of the selected time span.
     */
    public List<Event> getEvents(DateSpan date) {
        List<Event> result = new ArrayList<Event>();

        for (AbstractCalendar calendar : _calendars) {
            if (calendar.isVisible()) {
                // Each visible calendar appends into the shared result list; hidden calendars add
                // nothing.
                calendar.getEvents(date, result);
            }
        }
        return result;
    }

    /**
     * Create a new event that is blank, but knows its data originated from the
     * current calendar. This allows an event to be added to the same calendar
     * it came from.
     */
    public Event createEvent(DateSpan span) {
        AbstractCalendar calendar = getSelectedCalendar();
        if (calendar != null) {
            return calendar.createEvent(span);
        }
        return null;
    }

    /**
     * Add a new event to the current calendar. Returns a new instace of CachedEvent 
     * that knows about its calendar and represents the newly added Event.
     */
    public Event addEvent(CachedEvent evt) {
        AbstractCalendar calendar = getSelectedCalendar();
        if (calendar != null) {
            return calendar.addEvent(evt);
        }
        return null;
    }

    /**
     * Delete an event.
     */
    public void deleteEvent(Event evt) {
        // Every event passed here must be a CachedEvent, or a ClassCastException is thrown. It is
        // deleted from its own calendar, not the selected one.
        CachedEvent cevent = (CachedEvent) evt;
        cevent.getCalendar().deleteEvent(cevent);
    }

    /**
     * Get the style for an event. If the event is null, the selected calendar's
     * style will be used.
     */
    public EventStyle getStyle(Event event) {
        if (event == null) {
            AbstractCalendar calendar = getSelectedCalendar();
            if (calendar != null) {
                return calendar.getEventStyle();
            }
            else {
                return _defaultStyle;
            }
        }
        else {
            // Non-null events must be CachedEvent1 here, a different type from the one deleteEvent
            // casts to.
            CachedEvent1 cevent = (CachedEvent1) event;
            return cevent.getCalendarModel().getEventStyle();
        }
    }

    /**
     * Notify all calendars in the model to update their event lists. The last
     * update time is passed to each calendar in case it implements its own
     * update checking.
     */
    void updateRemoteCalendars(long lastUpdateTime) {
        List<AbstractCalendar> calendars = getCalendars();


        // Don't update the local calendar
        for (AbstractCalendar cal : calendars) {
           // Every calendar must return properties with a "category" entry, or get(...).equals
           // throws NullPointerException. Calendars in "calendar.local" are skipped; hidden
           // calendars are still updated.
           Properties props = cal.getConnectionProperties(null);
           if (!props.get("category").equals("calendar.local")) {
               cal.fetchNewEvents(lastUpdateTime);
           }
       }

    }

    /**
     * Search for events that contain the given query string.
     */
    public List<Event> searchEvents(CalendarQuery query) {
        List<Event> result = new ArrayList<Event>();

        for (AbstractCalendar calendar : _calendars) {
            if (calendar.isVisible()) {
                result.addAll(calendar.searchEvents(query));
            }
        }
        return result;
    }

    /**
     * Search for events that satisfy the given conditions. Fires a
     * model-changed event so the view refreshes.
     */
    public List<Event> filterEvents(CalendarQuery query) {
        // clearFilter passes a null query here. What null yields depends on each calendar's
        // getEvents.
        List<Event> result = new ArrayList<Event>();

        for (AbstractCalendar calendar : _calendars) {
            if (calendar.isVisible()) {
                calendar.getEvents(query, result);
            }
        }
        // Fires after the results are collected, even when nothing matched, so the view always
        // refreshes.
        fireEventModelEvent(new EventModelEvent(this), 3);
        return result;
    }

    /**
     * Clear any filter and refresh
     */
    public void clearFilter() {
        // The returned list is discarded; only the refresh event fired by filterEvents matters
        // here.
        filterEvents(null);
    }

    /**
     * An event handler that listens to other calendars and forwards the events
     * to interested parties.
     */
    private class Handler implements EventModelListener, PropertyChangeListener {
        /**
         * Same codes as the calendar model: 1 added, 0 removed, 2 changed, 3 whole model changed.
         * The source is replaced by this model.
         */
        public void eventAdded(EventModelEvent e) {
            MultiEventModel.this.fireEventModelEvent(new EventModelEvent(MultiEventModel.this, e.getEvent()), 
                1);
        }

        public void eventRemoved(EventModelEvent e) {
            MultiEventModel.this.fireEventModelEvent(new EventModelEvent(MultiEventModel.this, e.getEvent()), 
                    0);
        }

        public void eventChanged(EventModelEvent e) {
            MultiEventModel.this.fireEventModelEvent(new EventModelEvent(MultiEventModel.this, e.getEvent()), 
                    2);
        }

        public void eventModelChanged(EventModelEvent e) {
            MultiEventModel.this.fireEventModelEvent(new EventModelEvent(MultiEventModel.this, e.getEvent()),
                    3);
        }

        /**
         * Pass on important property changes to the listeners of this model.
         */
        public void propertyChange(PropertyChangeEvent e) {
            String name = e.getPropertyName();
            // Only visibility and style changes force a full refresh; other properties are not
            // forwarded.
            if (name == "visible" || name == "eventStyle") {
                MultiEventModel.this.fireEventModelEvent(new EventModelEvent(MultiEventModel.this), 3);
            }
        }
    }
}
