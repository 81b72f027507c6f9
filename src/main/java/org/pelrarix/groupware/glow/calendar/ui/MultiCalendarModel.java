package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.calendar.AbstractCalendarModel;
import com.sun.java.swing.calendar.CalItem;
import com.sun.java.swing.calendar.CalendarModelEvent;
import com.sun.java.swing.calendar.CalendarModelListener;
import com.sun.java.swing.calendar.DateSpan;
import com.sun.java.swing.calendar.Event;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.pelrarix.groupware.glow.calendar.CalendarQuery;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.VFreeBusy;

/**
 * A calendar model that works across multiple calendars. The multi calendar
 * model can contain multiple instances of {@link AbstractCalendarModel}.
 * 
 * <p>The model displays the union of all items from all calendars that 
 * are visible (ie {@link AbstractCalendarModel#isVisible()} returns true).
 * Each event is styled with its calendar's
 * {@link AbstractCalendarModel#getEventStyle() style}.
 * 
 * <p>If the user wishes to create or modify a calendar event, the selected 
 * calendar will be used. If there is no selected calendar, or it cannot be
 * changed (ie is read-only), the event cannot be modified.
 */
public class MultiCalendarModel extends AbstractCalendarModel implements
        EventStyleFactory {
    /**
     * A list of the users calendars.
     */
    private List<AbstractCalendarModel> _calendars;

    /**
     * Listens to events sent by the individual calendars and forwards them.
     */
    private Handler _handler;

    /**
     * The calendar that receives new, saved and created items and answers free-busy and email
     * queries. When it is null, those calls do nothing or return null or an empty list.
     */
    private AbstractCalendarModel _selectedCalendar;

    /**
     * Returned by getStyle(null) only when no calendar is selected. It stays null until
     * setDefaultStyle is called.
     */
    private EventStyle _defaultStyle;

    /**
     * Create an empty multi-calendar model.
     */
    public MultiCalendarModel() {
        _calendars = new ArrayList<AbstractCalendarModel>(1);
        // One shared handler is registered on every added calendar, so removeCalendar must
        // unregister this same instance.
        _handler = new Handler();
    }

    @Override
    public boolean isEditable() {
        // Only the selected calendar decides editability; other visible calendars never make this
        // model editable.
        AbstractCalendarModel selectedCalendar = getSelectedCalendar();
        if (selectedCalendar == null) {
            return false;
        }
        return selectedCalendar.isEditable();
    }

    @Override
    public void saveCalendarItem(CalItem item) {
        // Saves go to the selected calendar, not to the calendar the item came from. With no
        // selection, the item is dropped without notice.
        AbstractCalendarModel calendar = getSelectedCalendar();
        if (calendar != null) {
            calendar.saveCalendarItem(item);
        }
    }

    /**
     * Recurring variant; it routes to the selected calendar just like saveCalendarItem.
     */
    public void saveCalendarItem(CalItem item, RecurrenceRule.ModifyRange range) {
        AbstractCalendarModel calendar = getSelectedCalendar();
        if (calendar != null) {
            calendar.saveCalendarItem(item, range);
        }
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
    public List<AbstractCalendarModel> getCalendars() {
        return _calendars;
    }

    /**
     * A calendar has opened its database.
     */
    public void calendarOpened(AbstractCalendar cal) {
       // Code 3 is the whole-model change, the same code the handler forwards for
       // calendarModelChanged, so views re-query everything.
       fireCalendarModelEvent(new CalendarModelEvent(this), 3);
    }
    
    /**
     * Refresh the calendar model by re-querying the calendars.
     */
    public void refreshCalendars() {
        fireCalendarModelEvent(new CalendarModelEvent(this), 3);
    }
    
    /** 
     * Fetch free busy information from the server.
     */
    @Override
    public List<org.pelrarix.groupware.glow.calendar.VFreeBusy> fetchFreeBusy(List<String> uid,
            DateTime startDate, DateTime endDate)
    {
        // With no selected calendar this returns an empty list, never null.
        if (getSelectedCalendar() != null) {
            return getSelectedCalendar().fetchFreeBusy(uid, startDate, endDate);
        }
        return new ArrayList<org.pelrarix.groupware.glow.calendar.VFreeBusy>();
    }

    /**
     * Return the email address on the current selected calendar calendar
     */
    @Override
    public String getRelatedEmail() {
        // Null when no calendar is selected.
        if (this.getSelectedCalendar() != null) {
            return this.getSelectedCalendar().getRelatedEmail();
        }
        return null;
    }

    /**
     * Add a property change listener.
     */
    @Override
    public void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {
        _listenerHelper.addPropertyChangeListener(listener);
    }

    /**
     * Remove a property change listener.
     */
    @Override
    public void removePropertyChangeListener(java.beans.PropertyChangeListener listener) {
        _listenerHelper.removePropertyChangeListener(listener);
    }

    /**
     * Add a calendar to the list. Its items will become part of the event model.
     */
    public void addCalendar(AbstractCalendarModel calendar) {
        // Checked before any listener is registered, so a null never reaches the list.
        if (calendar == null) {
            throw new NullPointerException("Calendar must be non-null");
        }

        // Need to listen, as the calendar may refresh itself due to
        // server-side changes.
        calendar.addCalendarModelListener(_handler);
        calendar.addPropertyChangeListener(_handler);
        // Duplicates are not checked: adding the same calendar twice lists it twice, and its items
        // are returned twice by queries.
        _calendars.add(calendar);
        // The whole-model change (code 3) fires before "calendarModelAdded", so views reload
        // before property listeners run.
        fireCalendarModelEvent((CalItem)null, 3);
        _listenerHelper.firePropertyChange("calendarModelAdded", null, calendar);
    }

    /**
     * Remove a calendar from the list. Its items will no longer be part of the
     * event model.
     */
    public void removeCalendar(AbstractCalendarModel calendar) {
        if (calendar == null) {
            throw new NullPointerException("Calendar must be non-null");
        }
        // Listeners are detached even if the calendar was never in the list. Events fire only when
        // it actually was removed.
        calendar.removeCalendarModelListener(_handler);
        calendar.removePropertyChangeListener(_handler);
        if (_calendars.remove(calendar)) {
            fireCalendarModelEvent((CalItem)null, 3);
            _listenerHelper.firePropertyChange("calendarModelRemoved", calendar, null);

            // The replacement is the first visible calendar in list order, whether or not it is
            // editable. If none is visible, the selection becomes null.
            if (getSelectedCalendar() == calendar) {
                for (AbstractCalendarModel cal : _calendars) {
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
    public void setSelectedCalendar(AbstractCalendarModel calendar) {
        AbstractCalendarModel old = _selectedCalendar;
        // Compared by reference, so selecting the same calendar again fires nothing.
        if (old != calendar) {
            _selectedCalendar = calendar;
            _listenerHelper.firePropertyChange("selectedCalendarModel", old, _selectedCalendar);
        }
    }
    
    /**
     * Return the selected calendar into which new events will be placed, or
     * null if new events cannot be made.
     */
    public AbstractCalendarModel getSelectedCalendar() {
        return _selectedCalendar;
    }
    
    /**
     * Get all the events that touch a particular time span.The span may begin part way 
     * through the working day, and may extend past the end of the working day. 
     * However, it will not span a week, or a month. 
     * 
     * @param date Midnight on the 1st day of the selected time span. 
     */
    public java.util.List<CalItem> getCalendarItems(DateSpan date, int type) {
        // Items from visible calendars are joined in list order. Hidden calendars are skipped, and
        // nothing is de-duplicated.
        List<CalItem> result = new ArrayList<CalItem>();

        for (AbstractCalendarModel calendar : _calendars) {
            if (calendar.isVisible()) {
                List<CalItem> items = calendar.getCalendarItems(date, type);
                result.addAll(items);
            }
        }
        return result;
    }

    /**
     * Search for events. 
     */
    public java.util.List<CalItem> queryCalendarItems(CalendarQuery query) {
        List<CalItem> result = new ArrayList<CalItem>();

        // Same union rule as getCalendarItems: visible calendars only, in list order.
        for (AbstractCalendarModel calendar : _calendars) {
            if (calendar.isVisible()) {
                List<CalItem> items = calendar.queryCalendarItems(query);
                result.addAll(items);
            }
        }
        return result;
    }

    /**
     * Does nothing in this model.
     */
    public void fetchNewCalendarItems(long date, int type) {

    }

    /**
     * Create a new CalItem instance that knows its data originated from the
     * current calendar. This allows an event to be added to the same calendar
     * it came from. It is not added to the event model as a side-effect.
     */
    public CalItem createCalendarItem(DateSpan span, int type) {
        // Null when nothing is selected, so callers must check the result.
        AbstractCalendarModel calendar = getSelectedCalendar();
        if (calendar != null) {
            return calendar.createCalendarItem(span, type);
        }
        return null;
    }
    
    /**
     * Add a new CalItem to the current calendar. Returns the actual CalItem
     * that was added (may differ from the object passed in, depending on the
     * implementation).
     */
    public CalItem addCalendarItem(CalItem item) {
        // The item goes to the selected calendar even if it was created from another one. With no
        // selection this returns null.
        AbstractCalendarModel calendar = getSelectedCalendar();
        if (calendar != null) {
            return calendar.addCalendarItem(item);
        }
        return null;
    }
    /**
     * Delete a CalItem from the calendar it belongs to.
     */
    
    public void deleteCalendarItem(CalItem item) {
        // FIXME: shouldn't be casting items, we have to find a better way.
        if (item instanceof CachedTodo) {
            // Deletion goes to the item's own calendar model, not the selected one. Items of any
            // other type are ignored without notice.
            CachedTodo ctodo = (CachedTodo)item;
            ctodo.getCalendarModel().deleteCalendarItem(ctodo);
        }
        else if (item instanceof CachedEvent1) {
            CachedEvent1 cevent = (CachedEvent1)item;
            cevent.getCalendarModel().deleteCalendarItem(cevent);
        }
    }
    
    
    /**
     * Delete a CalItem from the calendar it belongs to.
     */
    
    public void deleteCalendarItem(CalItem item, RecurrenceRule.ModifyRange range) {
        // FIXME: shouldn't be casting items, we have to find a better way.
        if (item instanceof CachedTodo) {
            CachedTodo ctodo = (CachedTodo)item;
            ctodo.getCalendarModel().deleteCalendarItem(ctodo, range);
        }
        else if (item instanceof CachedEvent1) {
            CachedEvent1 cevent = (CachedEvent1)item;
            cevent.getCalendarModel().deleteCalendarItem(cevent, range);
        }
    }

    /**
     * Get the style for an event. If the event is null, the selected calendar's
     * style will be used.
     */
    public EventStyle getStyle(Event event) {
        if (event == null) {
            AbstractCalendarModel calendar = getSelectedCalendar();
            if (calendar != null) {
                return calendar.getEventStyle();
            }
            else {
                return _defaultStyle;
            }
        }
        else {
            // Every non-null event must be a CachedEvent1; any other Event type throws
            // ClassCastException.
            CachedEvent1 cevent = (CachedEvent1) event;
            return cevent.getCalendarModel().getEventStyle();
        }
    }

    /**
     * Does nothing in this model.
     */
    void updateRemoteCalendars(long lastUpdateTime) {
    }
    
    /**
     * An event handler that listens to other calendars and forwards the events
     * to interested parties.
     */
    private class Handler implements CalendarModelListener, PropertyChangeListener {
        /**
         * Codes forwarded: 1 added, 0 removed, 2 changed, 3 whole model changed. The source is
         * replaced by this model so listeners see a single source; the item and error code pass
         * through unchanged.
         */
        public void calendarItemAdded(CalendarModelEvent e) {
            MultiCalendarModel.this.fireCalendarModelEvent(
                new CalendarModelEvent(MultiCalendarModel.this, e.getCalendarItem(), e.getErrorCode()), 
                    1);
        }
        public void calendarItemRemoved(CalendarModelEvent e) {
            MultiCalendarModel.this.fireCalendarModelEvent(
                new CalendarModelEvent(MultiCalendarModel.this, e.getCalendarItem(), e.getErrorCode()),
                    0);
        }
    
        public void calendarItemChanged(CalendarModelEvent e) {
            MultiCalendarModel.this.fireCalendarModelEvent(
                new CalendarModelEvent(MultiCalendarModel.this, e.getCalendarItem(), e.getErrorCode()),
                    2);
        }
        public void calendarModelChanged(CalendarModelEvent e) {
            MultiCalendarModel.this.fireCalendarModelEvent(
                new CalendarModelEvent(MultiCalendarModel.this, e.getCalendarItem(), e.getErrorCode()),
                    3);
        }

        /**
         * Pass on important property changes to the listeners of this model.
         */
        public void propertyChange(PropertyChangeEvent e) {
            String name = e.getPropertyName();
            // Only visibility and style changes force a full refresh, since they change which
            // items show and how they look. Other properties are not forwarded.
            if ("visible".equals(name) || "eventStyle".equals(name)) {
                MultiCalendarModel.this.fireCalendarModelEvent(new CalendarModelEvent(
                        MultiCalendarModel.this), 3);
            }
        }
    }
}
