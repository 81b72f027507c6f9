package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Work;
import com.sun.java.swing.app.WorkQueue;
import com.sun.java.swing.calendar.AbstractEventModel;
import com.sun.java.swing.calendar.DateSpan;
import com.sun.java.swing.calendar.Event;
import com.sun.java.swing.calendar.MemoryCachedCalendarModel;

import java.beans.PropertyChangeListener;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.pelrarix.groupware.glow.calendar.CalendarQuery;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.VEvent;
import org.pelrarix.groupware.glow.calendar.cache.CachedICalendar;
import org.pelrarix.groupware.glow.common.service.ServiceException;

/**
 * A calendar of an account, wrapping a CachedICalendar. Server work runs in the background on
 * this calendar's own WorkQueue as CalendarWork items. The views show the calendar through the
 * MemoryCachedCalendarModel returned by getCalendarModel, which visibility and style follow.
 */
public abstract class AbstractCalendar extends AbstractEventModel {
    CachedICalendar _calendar;
    WorkQueue _queue;
    String _name;
    boolean _isConnected;
    boolean _isEditable;
    boolean _isVisible;
    boolean _isLocal;
    Properties _props;
    List<AbstractCalendar> _subCalendars;
    private EventStyle _style;
    private boolean _isOpen;
    private MemoryCachedCalendarModel _model;

    /**
     * The calendar may be null for a calendar not yet reachable.
     */
    protected AbstractCalendar(CachedICalendar calendar) {
        _calendar = calendar;
        _queue = new WorkQueue();
    }

    /**
     * Background work of this calendar. The priority selects the job: 0 fetches the pending span,
     * 100 saves (VEvent, Boolean isNew[, ModifyRange, Boolean split]), 200 deletes a VEvent, 250
     * searches a CalendarQuery, 300 fetches the events changed since a Long time. Saves and
     * deletes are critical, so they survive WorkQueue.forceExit.
     */
    class CalendarWork implements Work {
        private int _priority;
        private Object[] _args;

        CalendarWork(int priority, Object... args) {
            _priority = priority;
            _args = args;
        }

        public void run() {
            switch (_priority) {
            case 0:
                fetchEvents();
                break;
            case 100:
                if (_args.length > 2) {
                    _save((VEvent)_args[0], (RecurrenceRule.ModifyRange)_args[2],
                          ((Boolean)_args[1]).booleanValue(), ((Boolean)_args[3]).booleanValue());
                }
                else {
                    _save((VEvent)_args[0], ((Boolean)_args[1]).booleanValue());
                }
                break;
            case 200:
                _delete((VEvent)_args[0]);
                break;
            case 250:
                _searchEvents((CalendarQuery)_args[0]);
                break;
            case 300:
                _fetchNewEvents(((Long)_args[0]).longValue());
                break;
            default:
                break;
            }
        }

        public int getPriority() {
            return _priority;
        }

        public boolean isCritical() {
            return _priority == 100 || _priority == 200;
        }
    }

    abstract void fetchEvents();

    abstract void _save(VEvent event, boolean isNew);

    abstract void _save(VEvent event, RecurrenceRule.ModifyRange range, boolean isNew, boolean split);

    abstract void _delete(VEvent event);

    abstract void _delete(VEvent event, RecurrenceRule.ModifyRange range);

    abstract void _searchEvents(CalendarQuery query);

    abstract void _fetchNewEvents(long lastTime);

    abstract void _sync(VEvent event);

    public abstract void _getSubCalendars();

    public abstract List<Event> getEvents(DateSpan span, List events);

    public abstract List<Event> getEvents(CalendarQuery query, List events);

    public abstract Event addEvent(CachedEvent event);

    public abstract void save(CachedEvent event);

    public abstract List<Event> searchEvents(CalendarQuery query);

    /**
     * Imports the data into the wrapped calendar, synchronously.
     */
    public void importCalendar(Reader reader) throws ServiceException {
        _calendar.importCalendar(reader);
    }

    public void fetchNewEvents(long lastTime) {
        _queue.add(new CalendarWork(300, Long.valueOf(lastTime)));
    }

    /**
     * Opens the wrapped calendar and tells the views it can be read.
     */
    public void open() throws ServiceException {
        if (_isOpen || _calendar == null) {
            return;
        }
        _calendar.open();
        _isOpen = true;
        _isConnected = true;
        CalendarController.getCalendarController().getCalendarModel().calendarOpened(this);
    }

    /**
     * Waits for the saves and deletes still queued, then closes the wrapped calendar, which
     * writes what it holds.
     */
    public void close() {
        _queue.forceExit();
        while (_queue.isRunning()) {
            try {
                Thread.sleep(50);
            }
            catch (InterruptedException ie) {
                break;
            }
        }
        _isOpen = false;
        if (_calendar != null) {
            try {
                _calendar.close();
            }
            catch (ServiceException se) {
                CalendarController.getCalendarController().log("close calendar", se);
            }
        }
    }

    public boolean isEditable() {
        return _isEditable;
    }

    public boolean isLocal() {
        return _isLocal;
    }

    public boolean isConnected() {
        return _isConnected;
    }

    /**
     * The calendar id; calendar names end with "/".
     */
    public String getName() {
        return _name;
    }

    public String getCalID() {
        return _calendar.getCalID();
    }

    public String getRelatedEmail() {
        String relatedEmail = _props.getProperty("email");
        if (relatedEmail == null) {
            return _calendar.getRelatedEMailAddress();
        }
        return relatedEmail;
    }

    public boolean isVisible() {
        return _isVisible;
    }

    public void setVisible(boolean isVisible) {
        if (_isVisible != isVisible) {
            _isVisible = isVisible;
            if (_model != null) {
                _model.setVisible(isVisible);
            }
            _listenerHelper.firePropertyChange("visible", !isVisible, isVisible);
        }
    }

    public EventStyle getEventStyle() {
        return _style;
    }

    public void setEventStyle(EventStyle style) {
        EventStyle old = _style;
        _style = style;
        if (_model != null) {
            _model.setEventStyle(style);
        }
        _listenerHelper.firePropertyChange("eventStyle", old, style);
    }

    /**
     * Copies the connection properties into props, or into a new Properties when props is null:
     * the calendar's properties but the type a new folder was made with.
     */
    public Properties getConnectionProperties(Properties props) {
        if (props == null) {
            props = new Properties();
        }
        props.putAll(_props);
        props.remove("FolderType");
        return props;
    }

    /**
     * The sub calendars, loaded on first request; null when there are none.
     */
    public AbstractCalendar[] getSubCalendars() {
        if (_subCalendars == null) {
            _getSubCalendars();
        }
        if (_subCalendars == null) {
            return null;
        }
        return _subCalendars.toArray(new AbstractCalendar[_subCalendars.size()]);
    }

    public void addSubCalendars(AbstractCalendar cal) {
        if (_subCalendars == null) {
            _subCalendars = new ArrayList<AbstractCalendar>();
        }
        _subCalendars.add(cal);
        _listenerHelper.firePropertyChange("getsubcalenders", this, _subCalendars);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        _listenerHelper.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        _listenerHelper.removePropertyChangeListener(l);
    }

    /**
     * The model the views show this calendar through, over the same CachedICalendar; null while
     * there is no calendar.
     */
    public MemoryCachedCalendarModel getCalendarModel() {
        if (_model == null && _calendar != null) {
            _model = new MemoryCachedCalendarModel(_calendar, _props);
            _model.setVisible(_isVisible);
            _model.setEventStyle(_style);
        }
        return _model;
    }
}
