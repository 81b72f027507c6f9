/*
 * Shows a calendar model's events in a sortable, editable Swing table and keeps the table in step
 * with that model. The constructor builds the table through updateUI and sets a three-month date
 * span. setModel then registers the shared Handler and calls fetchEvents, which loads events into
 * _events, kept sorted by EventComparator. EventTableModel reads rows straight from _events while
 * TableSorter reorders them for display, so the renderers, editors, getEventAt and the selection
 * handler map a view row through _sorter.modelIndex first. Cell edits change a clone of the
 * event's VEvent and save it through the event's own calendar model, and Handler reacts to model
 * changes, row selection, double clicks and time zone preference changes.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.calendar.CalItem;
import com.sun.java.swing.calendar.CalendarModel;
import com.sun.java.swing.calendar.CalendarModelEvent;
import com.sun.java.swing.calendar.CalendarModelListener;
import com.sun.java.swing.calendar.DateSpan;
import com.sun.java.swing.calendar.DateUtils;
import com.sun.java.swing.calendar.Event;
import com.sun.java.swing.calendar.IEventView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.pelrarix.groupware.glow.calendar.CalendarQuery;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.VEvent;

/**
 * A JComponent that holds a single scrolled JTable, rebuilt by updateUI, and forwards sizing and
 * mouse listeners to it.
 */
public class EventListView extends JComponent implements IEventView {

    /**
     * Read only in updateUI: with these values column selection is switched off and the row
     * selection listener is registered.
     */
    private boolean ALLOW_COLUMN_SELECTION = false;
    private boolean ALLOW_ROW_SELECTION = true;
    /**
     * One comparator serves both the full sort in setEvents and the binary search in Handler.add,
     * so incremental inserts land where a full sort would put them.
     */
    private static Comparator<Event> EVENT_COMPARATOR = new EventComparator();
    public static final String[] LIST_COLUMNS = {
        "Summary", "Location", "Description", "Category",  "Start Time", "End Time"
    };
    /**
     * Captured once in the constructor from the table that updateUI has just built; later updateUI
     * calls do not change it.
     */
    public final int ROW_HEIGHT;

    /**
     * Model-order row list: row i of EventTableModel is _events.get(i), in comparator order rather
     * than the table's display order.
     */
    private List<Event> _events = new ArrayList<Event>();
    private Event _selectedEvent;
    private boolean _editable = true;
    /**
     * Range of events fetched from the model; setDateSpan widens it to whole days.
     */
    private DateSpan _dateSpan;
    private DateSpan _selectedDateSpan;
    private CalendarModel _eventModel;
    
    private JTable _eventTable;
    private TableSorter _sorter;
    private DefaultTableColumnModel _tableColumnModel;
    private EventTableModel _tableModel;
    
    /**
     * Shared by the time renderer, the time editor's text and its parsing, so edited text is
     * parsed in the same short pattern it is shown in; Handler.propertyChange changes its time
     * zone.
     */
    private DateFormat _format = DateFormat.getDateTimeInstance(DateFormat.SHORT,
            DateFormat.SHORT);
    /**
     * Left unassigned until Handler.propertyChange runs, so the constructor and setDateSpan pass
     * whatever it holds at that moment to DateUtils.
     */
    private TimeZone _timezone;

    /**
     * When set, fetchEvents queries through this object instead of asking for all items in the
     * span.
     */
    private CalendarQuery _filter = null;

    /**
     * One object receives model, selection, mouse and preference events; it must exist before
     * updateUI registers it.
     */
    private Handler _handler = new Handler();

    /**
     * updateUI must run before ROW_HEIGHT is read because it creates _eventTable.
     */
    public EventListView(CalendarModel model) {
        super.setFocusable(true);        
        updateUI();
        ROW_HEIGHT = _eventTable.getRowHeight();        
        long today = new Date().getTime();
        // Spans from the start of the previous month to the end of the next one; for a day in
        // March that is the first of February through the end of April.
        _dateSpan = new DateSpan(DateUtils.getStartOfMonth(
                DateUtils.getPreviousMonth(today, _timezone), _timezone), DateUtils.getEndOfMonth(DateUtils.getNextMonth(
                today, _timezone), _timezone));
        
        // Registers the Handler on the model and loads the first batch of events for the span set
        // above.
        setModel(model);
        // Either preference change makes Handler.propertyChange reload the time zone.
        CalendarController.getCalendarController().getPreferences().addPropertyChangeListener(
                "calendar.timezone.timezoneName", _handler);
        CalendarController.getCalendarController().getPreferences().addPropertyChangeListener(
                "calendar.timezone.on", _handler);
    }

    @Override
    public void updateUI() {
        // Everything below is rebuilt on each call: column model, editors, table model, sorter and
        // table.
        super.updateUI();
        _tableColumnModel = new DefaultTableColumnModel();
        
        //add column model for Summary
        TableCellRenderer defaultCellRenderer = new DefaultRenderer();
        // One text editor is shared by the Summary, Location and Description columns; a click
        // count of one starts editing on a single click.
        DefaultCellEditor defaultCellEditor = new DefaultEditor(new JTextField());
        defaultCellEditor.setClickCountToStart(1);
        // A double click starts editing on the first click, so the second lands on the editor
        // component; this listener lets Handler.mousePressed still see it.
        defaultCellEditor.getComponent().addMouseListener(_handler);
        
        // The first TableColumn argument is the EventTableModel column index, which the editors
        // map back to through _tableColumnModel.
        TableColumn summaryColumn = new TableColumn(0, 75, defaultCellRenderer, defaultCellEditor);
        summaryColumn.setHeaderValue(LIST_COLUMNS[0]);
        _tableColumnModel.addColumn(summaryColumn);
        
        //add column model for Location
        TableColumn locationColumn = new TableColumn(1, 75, defaultCellRenderer, defaultCellEditor);
        locationColumn.setHeaderValue(LIST_COLUMNS[1]);
        _tableColumnModel.addColumn(locationColumn);
        
        //add column model for Description
        TableColumn descriptionColumn = new TableColumn(2, 75, defaultCellRenderer, defaultCellEditor);
        descriptionColumn.setHeaderValue(LIST_COLUMNS[2]);
        _tableColumnModel.addColumn(descriptionColumn);
        
        //add column model for Category
        EventCellEditor categoryCellEditor =  new EventCellEditor(new JComboBox());
        categoryCellEditor.setClickCountToStart(1);
        TableColumn categoryColumn = new TableColumn(3, 75, defaultCellRenderer, categoryCellEditor);
        categoryColumn.setHeaderValue(LIST_COLUMNS[3]);
        _tableColumnModel.addColumn(categoryColumn);
        
        //add column model for Start Time
        DefaultTableCellRenderer timeCellRenderer = new DefaultRenderer() {
            // Values in the time columns are the Date objects built by getValueAt, formatted with
            // _format before the default rendering and styling.
            public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus, int row,
                    int column) {
                String time = _format.format((Date)value);
                return super.getTableCellRendererComponent(table, time, isSelected, hasFocus, row, column);
            }
        };
        // One text editor serves both the Start Time and End Time columns; its value is parsed
        // back with _format.
        EventCellEditor timeCellEditor = new EventCellEditor(new JTextField());
        timeCellEditor.setClickCountToStart(1);
        timeCellEditor.getComponent().addMouseListener(_handler);
        
        TableColumn startTimeColumn = new TableColumn(4, 75, timeCellRenderer, timeCellEditor);
        startTimeColumn.setHeaderValue(LIST_COLUMNS[4]);
        _tableColumnModel.addColumn(startTimeColumn);
        
        //add column model for End Time
        TableColumn endTimeColumn = new TableColumn(5, 75, timeCellRenderer, timeCellEditor);
        endTimeColumn.setHeaderValue(LIST_COLUMNS[5]);
        _tableColumnModel.addColumn(endTimeColumn);
        
        _tableModel = new EventTableModel();
        // The JTable's model is the sorter, so view rows can differ from _events indices once the
        // user sorts.
        _sorter = new TableSorter(_tableModel);
        _eventTable = new JTable(_sorter, _tableColumnModel);
        // The sorter receives the table header, so the sorted order is set from the header.
        _sorter.setTableHeader(_eventTable.getTableHeader());
        _eventTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With the field values as set, the else branch of the inner test runs: column selection
        // off, single rows selectable, and row changes go to Handler.valueChanged.
        if (ALLOW_ROW_SELECTION) {
            if (ALLOW_COLUMN_SELECTION) { // We allow both row and column selection
                _eventTable.setCellSelectionEnabled(true);
            } else {
                _eventTable.setColumnSelectionAllowed(false);
            }
            ListSelectionModel rowSM = _eventTable.getSelectionModel();
            rowSM.addListSelectionListener(_handler);        
        } else {
            _eventTable.setRowSelectionAllowed(false);
        }
        setLayout(new BorderLayout());
        // a look and feel change replaces the table, which takes over the view's mouse listeners
        removeAll();
        add(new JScrollPane(_eventTable), BorderLayout.CENTER);               
        // Listeners added earlier through addMouseListener were also put on the old table; copying
        // them to the new table keeps them working after a rebuild.
        for (MouseListener listener : getMouseListeners()) {
            _eventTable.addMouseListener(listener);
        }
    }
    
    /**
     * The table fills the component, so mouse events land on the table; listeners are therefore
     * added to both.
     */
    public void addMouseListener(MouseListener listener) {
        super.addMouseListener(listener);
        _eventTable.addMouseListener(listener);
    }
    
    public Dimension getPreferredScrollableViewportSize() {
        return _eventTable.getPreferredScrollableViewportSize();
    }
    
    public void setPreferredScrollableViewportSize(Dimension size) {
        _eventTable.setPreferredScrollableViewportSize(size);
    }
    
    public CalendarModel getModel() {
        return _eventModel;
    }

    /**
     * Moves the Handler from the old model to the new one and always refetches, so a null model
     * empties the table.
     */
    public void setModel(CalendarModel model) {
        
        if (_eventModel != null) {
            _eventModel.removeCalendarModelListener(_handler);
        }
        _eventModel = model;
        if (_handler == null) {
            _handler = new Handler();
        }
        if (_eventModel != null) {
            _eventModel.addCalendarModelListener(_handler);
        }
        fetchEvents();
    }

    /**
     * With a filter, the current span and item type are written into the shared query object on
     * every call before it is run; each item is cast to Event and passed to
     * EventController.updateEvent as it is collected.
     */
    private void fetchEvents() {
        if (getModel() != null) {
            List<CalItem> list = null;
            if (_filter != null) {
                _filter.setStartTime(new DateTime(_dateSpan.getStart()));
                _filter.setEndTime(new DateTime(_dateSpan.getEnd()));
                _filter.setItemTypes(2);
                list = getModel().queryCalendarItems(_filter);
            } else {
                list = getModel().getCalendarItems(_dateSpan, 2);
            }
            List<Event> newList = new ArrayList<Event>();
            for (CalItem item : list) {
                newList.add((Event)item);
                EventController.updateEvent((Event)item);
            }
            setEvents(newList);
        } else {
            // No model means no rows: setEvents(null) clears the list.
            setEvents(null);
        }
    }

    /**
     * Copies into the existing _events list rather than keeping the caller's list, then sorts it
     * and tells the table; null leaves it empty.
     */
    protected void setEvents(List<Event> events) {
        _events.clear();
        if (events != null) {
            for (Event e : events) {
                _events.add(e);
            }
        }
        Collections.sort(_events, EVENT_COMPARATOR);
        refreshLayout();
    }

    /**
     * Returns a new array in _events order, which is comparator order, not the order shown after a
     * header sort.
     */
    public Event[] getEvents() {
        int size = _events.size();
        Event[] events = new Event[size];
        for (int counter = size - 1; counter >= 0; counter--) {
            events[counter] = _events.get(counter);
        }
        return events;
    }

    public Event getSelectedEvent() {
        return _selectedEvent;
    }

    /**
     * Compares by identity and fires "selectedEvent" only on a real change; a non-null event also
     * sets the selected date span to its start and end, while null leaves that span as it was.
     */
    public void setSelectedEvent(Event event) {
        if (_selectedEvent != event) {
            Event oldSelection = _selectedEvent;
            _selectedEvent = event;
            firePropertyChange("selectedEvent", oldSelection, _selectedEvent);
            if (event != null) {
                setSelectedDateSpan(new DateSpan(event.getStart(), event.getEnd()));
            }
        }
    }

    /**
     * Selects the first event, both as the selected event and as the
     * selected table row.
     */
    public void selectFirstEvent() {
        // The layout refresh comes before the row selection so the table knows its rows; setting
        // the row selection also triggers Handler.valueChanged, which selects the event shown in
        // view row 0.
        if (!_events.isEmpty()) {
            setSelectedEvent(_events.get(0));                
            refreshLayout();
            _eventTable.setRowSelectionInterval(0, 0);
        }
    }

    public DateSpan getDateSpan() {
        return _dateSpan;
    }

    /**
     * Rounds the span out to whole days in _timezone: 10:30 on the 5th to 09:00 on the 7th becomes
     * the start of the 5th to the end of the 7th.
     */
    public void setDateSpan(DateSpan span) {
        if (span == null) {
            throw new NullPointerException("DateSpan must be non-null");
        }
        DateSpan old = this._dateSpan;
        Date start = DateUtils.startOfDay(span.getStartAsDate(), _timezone);
        Date end = DateUtils.endOfDay(span.getEndAsDate(), _timezone);
        _dateSpan = new DateSpan(start, end);
        // A pending cell edit is committed while _events still holds the row it belongs to;
        // fetchEvents replaces that list.
        commitEdit();
        fetchEvents();
        refreshLayout();
        firePropertyChange("dateSpan", old, _dateSpan);
    }

    /**
     * The test is by identity, so passing the same query object again after changing it does not
     * refetch.
     */
    public void setFilter(CalendarQuery filter) {
        if (_filter == filter) {
            return; 
        }
        _filter = filter;
        commitEdit();
        fetchEvents();
    }

    public CalendarQuery getFilter() {
        return _filter;
    }

    public boolean isEditable() {
        return _editable;
    }

    /**
     * isCellEditable reads this flag for every cell, so it switches editing on or off for the
     * whole table.
     */
    public void setEditable(boolean editable) {
        if (_editable != editable) {
            _editable = editable;
            firePropertyChange("editable", !_editable, _editable);
        }
    }

    /**
     * Stopping the editor pushes its value through the sorter into EventTableModel.setValueAt; a
     * time that fails to parse arrives as null and is ignored there.
     */
    public void commitEdit() {
        if (_eventTable.getCellEditor() != null) {
            _eventTable.getCellEditor().stopCellEditing();
        }
    }

    public void cancelEdit() {
        if (_eventTable.getCellEditor() != null) {
            _eventTable.getCellEditor().cancelCellEditing();
        }
    }

    public boolean isEditing() {
        return false;
    }

    /**
     * Uses the null-aware spansEqual so "selectedDateSpan" fires only when the span really
     * changes.
     */
    public void setSelectedDateSpan(DateSpan span) {
        if (!spansEqual(_selectedDateSpan, span)) {
            DateSpan oldDateSpan = _selectedDateSpan;
            _selectedDateSpan = span;
            firePropertyChange("selectedDateSpan", oldDateSpan, span);
        }
    }

    /**
     * rowAtPoint gives -1 below the last row, which yields null; other rows are mapped through the
     * sorter to their _events index.
     */
    public Event getEventAt(int x, int y) {
        int row = _eventTable.rowAtPoint(new Point(x, y));
        if (row < 0) {
            return null;
        }
        return _events.get(_sorter.modelIndex(row));
    }

    /**
     * Two nulls count as equal and a single null as different; otherwise DateSpan.equals decides.
     */
    boolean spansEqual(DateSpan ds1, DateSpan ds2) {
        if (ds1 == null && ds2 == null) {
            return true;
        }
        if (ds1 == null) {
            return false;
        }
        if (ds2 == null) {
            return false;
        }
        return ds1.equals(ds2);
    }

    public DateSpan getSelectedDateSpan() {
        return _selectedDateSpan;
    }

    protected void refreshLayout() {
        // A whole-table change event makes the sorter and JTable reread the row count and every
        // value after _events has been replaced or edited.
        _tableModel.fireTableChanged(new TableModelEvent(_tableModel));     
        revalidate();
        repaint();
        _eventTable.revalidate();
        _eventTable.repaint();
    }

    /**
     * Orders by start time; on equal starts, all-day events come before timed ones, and timed
     * events with the same start put the later end first, so 9:00 to 11:00 comes before 9:00 to
     * 10:00.
     */
    private static class EventComparator implements Comparator<Event> {

        public int compare(Event a, Event b) {
            long delta = a.getStart() - b.getStart();
            if (delta != 0) {
                return (delta < 0) ? -1 : 1;
            }
            if (a.isAllDay()) {
                // Two all-day events with the same start compare equal whatever their ends.
                if (b.isAllDay()) {
                    return 0;
                } else {
                    return -1;
                }
            }
            if (b.isAllDay()) {
                return 1;
            }
            // Reversed subtraction: for a ending at 10:00 and b at 11:00 the delta is positive, so
            // a sorts after b.
            delta = b.getEnd() - a.getEnd();
            if (delta == 0) {
                return 0;
            }
            return (delta < 0) ? -1 : 1;
        }
    }
    
    /**
     * Rows come directly from _events; the row index it receives is the model index.
     */
    private class EventTableModel extends AbstractTableModel {

        public int getRowCount() {
            return _events.size();
        }

        public int getColumnCount() {
            return LIST_COLUMNS.length;
        }
           
        public String getColumnName(int column) {
            return LIST_COLUMNS[column];
        }

        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0:
                case 1:
                case 2:
                    return String.class;
                case 3:
                    return ArrayList.class;
                case 4:
                case 5:
                    return Date.class;
                default:
                    return null;
            }
        }
        
        /**
         * Every cell follows the view-wide _editable flag; no column is read-only on its own.
         */
        public boolean isCellEditable(int row, int col) {
            return _editable;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Event event = _events.get(rowIndex);
            // Every row is treated as CachedEvent1: the summary comes from the Event while
            // location, description and categories come from its VEvent.
            VEvent vEvent = ((CachedEvent1)event).getVEvent();
            switch (columnIndex) {
            case 0:
                return event.getSummary();
            case 1:
                return vEvent.getLocation();
            case 2:
                return vEvent.getDescription();
            case 3:
                return vEvent.getCategories();
            case 4:
                // Times are wrapped as Date so the time renderer and editor can format them with
                // _format.
                return new Date(event.getStart());
            case 5:
                return new Date(event.getEnd());
            default:
                return null;
            }
        }
        
        /**
         * An edit changes a clone of the VEvent, so any exit before the save leaves the event as
         * it was.
         */
        public void setValueAt(Object value, int row, int col) {
            // Unchanged values return here, before any cloning or saving.
            Object oldValue = getValueAt(row, col);
            if (oldValue == value) {
                return;
            }
            if ((null != oldValue) && (null != value) && value.equals(oldValue)) {
                return;
            }
            
            Event event = _events.get(row);
            CachedEvent1 gEvent = ((CachedEvent1)event);
            VEvent vEvent = gEvent.getVEvent();
            VEvent originalVEvent = vEvent;
            vEvent = (VEvent)vEvent.clone();
            DateTime  startTime;
            DateTime endTime;
            switch (col) {
                case 0:
                    vEvent.setSummary((String)value);
                    break;
                case 1:
                    vEvent.setLocation((String)value);
                    break;
                case 2:
                    vEvent.setDescription((String)value);
                    break;
                case 3:
                    ArrayList<String> categories = (ArrayList)value;
                    // An empty category list is stored as null, so an event with no categories
                    // always holds null rather than an empty list.
                    if ( (null != categories) && (categories.size() == 0) ) {
                        vEvent.setCategories(null);
                    } else {
                        vEvent.setCategories((ArrayList)value);
                    }
                    break;
                case 4:
                    // A null arrives when the time editor could not parse its text; the edit is
                    // dropped.
                    if (null == value) {
                        return;
                    }
                    startTime = new DateTime(((Date)value).getTime());                     
                    endTime = vEvent.getEndTime();
                    // Compared against the clone's current end: a start after the end shows an
                    // error and leaves the event untouched, while equal times are accepted.
                    if (startTime.compareTo(endTime) > 0) {
                        JOptionPane.showMessageDialog(EventListView.this, 
                            "The start time must be on, or before, the end time.", 
                            "Start/End Time Error", JOptionPane.ERROR_MESSAGE);  
                        return;
                    }
                    vEvent.setStartTime(startTime);
                    break;
                case 5:
                    if (null == value) {
                        return;
                    }
                    endTime = new DateTime(((Date)value).getTime());                     
                    startTime = vEvent.getStartTime();
                    // Same check for the end column: an end earlier than the start is refused with
                    // a dialog and nothing is saved.
                    if (startTime.compareTo(endTime) > 0) {
                        JOptionPane.showMessageDialog(EventListView.this, 
                            "The start time must be on, or before, the end time. editing will be canceled",
                            "Start/End Time Error", JOptionPane.ERROR_MESSAGE);  
                        return;
                    }
                    vEvent.setEndTime(endTime);
                    break;
            }
            // The edited copy is set on the event before the recurrence prompt. If the prompt is
            // cancelled, the original VEvent is restored and nothing is saved.
            gEvent.setVEvent(vEvent);

            // Recurring events need a range from the selector; a null range puts the original
            // VEvent back and returns before saving or firing any update.
            if (event.isRecurring()) {
                RecurrenceRule.ModifyRange range = CalendarController.getCalendarController().showRecurrenceRangeSelector();
                if (range == null) {
                    gEvent.setVEvent(originalVEvent);
                    return;
                }
                ((CachedEvent1)event).getCalendarModel().saveCalendarItem((CachedEvent1)event, range);
            } else {
                ((CachedEvent1)event).getCalendarModel().saveCalendarItem((CachedEvent1)event);
            }

            // The cell update and the controller notice come only after a successful save call.
            fireTableCellUpdated(row, col);
            EventController.updateEvent(event);           
        }
        
    }
    
    /**
     * Styles each cell by the calendar model that owns the row's event: foreground from
     * getGradientEnd, font from getFont, both given the selection state.
     */
    private class DefaultRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable table, Object value, 
                boolean isSelected, boolean hasFocus, int row, int column) {

            Component c = super.getTableCellRendererComponent(
                table, value, isSelected, hasFocus, row, column);
            EventStyle style = ((CachedEvent1)_events.get(_sorter.modelIndex(row))).getCalendarModel().getEventStyle();
            if (c instanceof JComponent) {
                JComponent tf = ((JComponent)c);
                tf.setForeground(style.getGradientEnd(null, isSelected));
                tf.setFont(style.getFont(null, isSelected));
            }
            return c;
        }
    }
    
    /**
     * Gives the plain text editor the same per-model colour and font as the renderer, looked up
     * through the sorted row.
     */
    private class DefaultEditor extends DefaultCellEditor {

        public Component getTableCellEditorComponent(JTable table, Object value, 
                boolean isSelected, int row, int column) {
            Component c = super.getTableCellEditorComponent(
                table, value, isSelected, row, column);
            EventStyle style = ((CachedEvent1)_events.get(_sorter.modelIndex(row))).getCalendarModel().getEventStyle();
            if (c instanceof JComponent) {
                JComponent tf = ((JComponent)c);
                tf.setForeground(style.getGradientEnd(null, isSelected));
                tf.setFont(style.getFont(null, isSelected));
            }
            return c;
       }

        public DefaultEditor(JComboBox box) {
            super(box);
        }

        public DefaultEditor(JTextField tf) {
            super(tf);
        }
        
        public DefaultEditor(JCheckBox cb) {
            super(cb);
        }
    }
    
    /**
     * Works in one of two modes fixed by the constructor: combo box mode for categories, where
     * categoryComboBox is set, or text mode for times, where timeTextField is set;
     * getCellEditorValue picks its result by whichever field is set.
     */
    private class EventCellEditor extends DefaultCellEditor {
        private JComboBox categoryComboBox = null;
        private CategoryComboBoxModel categoryComboBoxModel;
        private ArrayList<String> selectedCategories = null;
        private JTextField timeTextField = null;

        public EventCellEditor(JComboBox comboBox) {
            super(comboBox);
            categoryComboBox = comboBox;            
            categoryComboBoxModel = new CategoryComboBoxModel();
            categoryComboBox.setModel(categoryComboBoxModel);
            categoryComboBox.setRenderer(new CategoryComboBoxRenderer());
        }

        public EventCellEditor(JTextField textField) {
            super(textField);
            timeTextField = textField;
        }

        public Component getTableCellEditorComponent(JTable table, Object value,
                                boolean isSelected,
                                int row, int column) {
            // The column argument is a view index; mapping it to the model index keeps the switch
            // correct after columns are moved.
            int colModelIndex = _tableColumnModel.getColumn(column).getModelIndex();
            JComponent retComponent = null;
            switch (colModelIndex) {
                case 3:
                    // Holds the row's category list while editing; the combo box model toggles
                    // entries in it and getCellEditorValue returns it.
                    selectedCategories = (ArrayList<String>)value;
                    categoryComboBoxModel.refreshCategories(selectedCategories);
                    retComponent = categoryComboBox;
                    break;
                case 4:
                case 5:
                    // Fills the text with the same short pattern that getCellEditorValue later
                    // parses.
                    timeTextField.setText(_format.format((Date)value));
                    retComponent = timeTextField;
                    break;
                default:
                    return super.getTableCellEditorComponent(table, value, isSelected, row, column);
            }
            EventStyle style = ((CachedEvent1)_events.get(_sorter.modelIndex(row))).getCalendarModel().getEventStyle();
            retComponent.setForeground(style.getGradientEnd(null, isSelected));
            retComponent.setFont(style.getFont(null, isSelected));
            return retComponent;
        }

        /**
         * A parse failure shows an error, returns focus to the field and yields null, which
         * setValueAt drops; the edited text is not saved.
         */
        public Object getCellEditorValue() {
            if (null != categoryComboBox) {
                return selectedCategories;
            } else if (null != timeTextField) {
                try {
                    Date time = _format.parse(timeTextField.getText());
                    return time;
                } catch (ParseException ex) {
                    JOptionPane.showMessageDialog(EventListView.this, 
                            "illegal time format, editing will be canceled", 
                            "Start/End Time Error", JOptionPane.ERROR_MESSAGE);  
                    timeTextField.grabFocus();
                    return null;
                }
            } else {
                return null;
            }
        }

        /**
         * Displays the selected categories as one string and turns each pick into a toggle of that
         * category.
         */
        private class CategoryComboBoxModel extends DefaultComboBoxModel {             
            
            public Object getSelectedItem() {
                if (selectedCategories != null) {
                    // The closed combo box shows the whole list in its string form, for example
                    // "[Work, Travel]".
                    return selectedCategories.toString();
                }
                return "None Category";
            }
            
            public void setSelectedItem(Object value) {
                // DefaultComboBoxModel.addElement selects the first element added while nothing is
                // selected; this branch lets that happen without toggling a category during
                // refreshCategories.
                if (super.getSelectedItem() == null) {
                    super.setSelectedItem(value);
                    return;
                }
                super.setSelectedItem(value);
                String category = (String)value;
                if (selectedCategories == null) {
                    selectedCategories = new ArrayList<String>();
                    selectedCategories.add(category);
                } else {
                    // The event's spelling of the category is matched ignoring case.
                    String held = findIgnoreCase(selectedCategories, category);
                    if (held == null) {
                        selectedCategories.add(category);
                    } else if (selectedCategories.remove(held) && selectedCategories.size() == 0) {
                        selectedCategories = null;
                    }
                }
            }


            /**
             * Offers the union of local categories and the event's own, so categories missing from
             * the local set can still be unticked.
             */
            public void refreshCategories(ArrayList<String> selectedCategories) {                
                Set<String> categorySet = CategoriesController.getAllLocalCategories();
                if (selectedCategories != null) {
                    categorySet.addAll(selectedCategories);
                }
                // Clearing the list also clears the selected item, so the next addElement goes
                // through the quiet branch of setSelectedItem.
                super.removeAllElements();
                for (String category : categorySet) {
                    super.addElement(category);
                }
            }
        }

        /**
         * Returns the list's own spelling of a match, so it can be removed by value; a null list
         * or no match gives null.
         */
        private String findIgnoreCase(ArrayList<String> list, String category) {
            if (list != null) {
                for (String c : list) {
                    if (c.equalsIgnoreCase(category)) {
                        return c;
                    }
                }
            }
            return null;
        }

        private class CategoryComboBoxRenderer extends JCheckBox implements ListCellRenderer {
            
            public Component getListCellRendererComponent(JList list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                // Index -1 is the closed combo's own display, which shows the string from
                // getSelectedItem as a plain label.
                if (index == -1) {
                    return new JLabel((String)value);
                }
                setText((String)value);
                // Each dropdown entry is a check box ticked when the category is in the current
                // selection, ignoring case.
                if (findIgnoreCase(selectedCategories, (String)value) != null) {
                    setSelected(true);
                } else {
                    setSelected(false);
                }
                if (isSelected) {
                    setBackground(list.getSelectionBackground());
                    setForeground(list.getSelectionForeground());
                } else {
                    setBackground(list.getBackground());
                    setForeground(list.getForeground());
                }

                setEnabled(list.isEnabled());
                setFont(list.getFont());
                setOpaque(true);
                return this;
            }
        }
    }
    
    private class Handler implements CalendarModelListener, ListSelectionListener, MouseListener, PropertyChangeListener {
        
        /**
         * A failed operation stops any edit and reloads everything from the model; a successful
         * one is applied incrementally.
         */
        public void calendarItemAdded(CalendarModelEvent e) {
            if (!e.isSuccessful()){
                if ((null != _eventTable.getCellEditor())) {
                    _eventTable.getCellEditor().stopCellEditing();
                }
                fetchEvents();
            } else {
                add(e);
            }
        }

        public void calendarItemRemoved(CalendarModelEvent e) {
            if (!e.isSuccessful()){
                if ((null != _eventTable.getCellEditor())) {
                    _eventTable.getCellEditor().stopCellEditing();
                }
                fetchEvents();
            } else {
                remove(e);
            }
        }

        /**
         * The changed event is taken out and put back so its row moves to its new sorted place;
         * selection is cleared first and restored if it was on this event or if the event has just
         * entered the span.
         */
        public void calendarItemChanged(CalendarModelEvent e) {

            if (!e.isSuccessful()){
                if ((null != _eventTable.getCellEditor())) {
                    _eventTable.getCellEditor().stopCellEditing();
                }
                fetchEvents();
                return;
            }

            CalItem item = e.getCalendarItem();
            if (!(item instanceof Event)) {
                return;
            }
            Event event = (Event) item;
            boolean isSelected = false;

            if (event == getSelectedEvent()) {
                setSelectedEvent(null);
                isSelected = true;
            }
            boolean removed = remove(e);
            boolean added = add(e);
            if (isSelected || (getSelectedEvent() == null && !removed && added)) {
                setSelectedEvent(event);
            }
            EventController.updateEvent(event);        
            // After the incremental update the whole list is refetched from the model as well.
            fetchEvents();
        }

        public void calendarModelChanged(CalendarModelEvent e) {
            if ((null != _eventTable.getCellEditor())) {
                _eventTable.getCellEditor().stopCellEditing();
            }
            fetchEvents();
        }

        /**
         * Commits any edit before changing _events, and adds only events that intersect the
         * current span.
         */
        private boolean add(CalendarModelEvent e) {
            commitEdit();
            boolean addResult = false;
            CalItem item = e.getCalendarItem();
            if (!(item instanceof Event)) {
                return false;
            }
            Event event = (Event) item;
            if(getDateSpan().intersects(event.getStart(), event.getEnd())) {
                if (event != null) {
                    // binarySearch returns minus the insertion point minus one when absent: a
                    // result of -3 becomes index 2.
                    int index = Collections.binarySearch(_events, event, EVENT_COMPARATOR);
                    if (index < 0) {
                        // not found, get insertion point from return value
                        index = -1 - index;
                    }
                    _events.add(index, event);
                    addResult = true;                    
                    refreshLayout();
                }
            }
            return addResult;
        }

        /**
         * Discards rather than commits a pending edit, since the edited row may be the one
         * removed; events are matched by identity.
         */
        private boolean remove(CalendarModelEvent e) {
            cancelEdit();
            boolean removeResult = false;
            CalItem item = e.getCalendarItem();
            if (!(item instanceof Event)) {
                return false;
            }

            Event event = (Event) item;
            if (event != null) {
                for (int counter = _events.size() - 1; counter >=0; counter--) {
                    if (_events.get(counter) == event) {
                        _events.remove(counter);
                        removeResult = true;
                        break;
                    }                
                }
                refreshLayout();                
            }
            return removeResult;
        }

        /**
         * Adjusting events are skipped, so only the final selection updates the selected event.
         */
        public void valueChanged(ListSelectionEvent e) {
            //Ignore extra messages.
            if (e.getValueIsAdjusting()) {
                return;
            }
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            int selectedRow = -1;
            if (lsm.isSelectionEmpty()) {
                setSelectedEvent(null);
            } else {
                selectedRow = lsm.getMinSelectionIndex();
                setSelectedEvent(_events.get(_sorter.modelIndex(selectedRow)));                
            }        
            if ((null != _eventTable.getCellEditor())) {
                int editingRow = _eventTable.getEditingRow();
                // While a cell is being edited, selection is forced back to the edited row;
                // _selectedEvent is assigned directly, so this correction fires no property
                // change, and the reselection re-enters this method with matching rows.
                if (selectedRow != editingRow){
                    _selectedEvent = _events.get(_sorter.modelIndex(editingRow));
                    lsm.setSelectionInterval(editingRow, editingRow);
                }
            }
        }
        
        public void mouseClicked(MouseEvent e) {            
        }
            
        /**
         * A click count of 2 opens the full editor for the selected event; with single-click
         * editing, this arrives from the editor components that register this listener.
         */
        public void mousePressed(MouseEvent e) {
            if(e.getClickCount() == 2) {
                Event editEvent = getSelectedEvent();
                if(editEvent != null) {
                    CalendarController.getCalendarController().editEvent(editEvent);
                }
            }
        }
                
        public void mouseReleased(MouseEvent e) {
        }
                
        public void mouseEntered(MouseEvent e) {
        }
                
        public void mouseExited(MouseEvent e) {
        }

        /**
         * Both preferences reload the time zone into _timezone and _format, so shown and parsed
         * times shift; events are not refetched and _dateSpan keeps its old bounds.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("calendar.timezone.timezoneName")
                    || evt.getPropertyName().equals("calendar.timezone.on")) {
                _timezone = PreferencesSettings.getCalendarTimeZone();
                _format.setTimeZone(_timezone);
                revalidate();
                repaint();
            }
        }
    }
}
