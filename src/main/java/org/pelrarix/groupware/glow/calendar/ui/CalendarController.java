package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.actions.ActionManager;
import com.sun.java.swing.actions.DynamicAction;
import com.sun.java.swing.app.Layout;
import com.sun.java.swing.app.Module;
import com.sun.java.swing.app.Utilities;
import com.sun.java.swing.calendar.AbstractDateView;
import com.sun.java.swing.calendar.CalItem;
import com.sun.java.swing.calendar.CalendarModelEvent;
import com.sun.java.swing.calendar.CalendarModelListener;
import com.sun.java.swing.calendar.DatePicker;
import com.sun.java.swing.calendar.DateSpan;
import com.sun.java.swing.calendar.DateUtils;
import com.sun.java.swing.calendar.DayView;
import com.sun.java.swing.calendar.DayViewHeader;
import com.sun.java.swing.calendar.Event;
import com.sun.java.swing.calendar.ExpandDayEvent;
import com.sun.java.swing.calendar.ExpandDayListener;
import com.sun.java.swing.calendar.IEventView;
import com.sun.java.swing.calendar.MemoryCachedCalendarModel;
import com.sun.java.swing.calendar.MonthView;
import com.sun.java.swing.calendar.TimeLabel;
import com.sun.java.swing.calendar.Todo;
import com.sun.java.swing.calendar.WeekView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.cache.CachedICalendar;
import org.pelrarix.groupware.glow.common.service.ServiceException;

/**
 * The calendar module. It owns the main panel (tool bar, month navigator, calendar list and the
 * day, week, month and list views), the MultiCalendarModel every view shows, the calendar
 * actions (each key is the name of the public method it runs) and the event styles.
 */
public class CalendarController extends Module {
    // Actions, registered in the shared ActionManager; each value names its handler method.
    public static final Object A_NEW_EVENT = "newEvent";
    public static final Object A_NEW_ALL_DAY_EVENT = "newAllDayEvent";
    public static final Object A_NEW_TODO = "newTodo";
    public static final Object A_NEW_LOCAL_CALENDAR = "newLocalCalendar";
    public static final Object A_CONNECT_CALENDAR = "connectCalendar";
    public static final Object A_IMPORT = "importCalendar";
    public static final Object A_EXPORT = "exportCalendar";
    public static final Object A_ACCOUNT_ONOFFLINE = "accountOnOffline";
    public static final Object A_VIEW_DAY = "viewDay";
    public static final Object A_VIEW_WEEK = "viewWeek";
    public static final Object A_VIEW_MONTH = "viewMonth";
    public static final Object A_VIEW_LIST = "viewList";
    public static final Object A_SHOW_HIDE_TODO_PAD = "showHideTodoPad";
    public static final Object A_GOTO_TODAY = "gotoToday";
    public static final Object A_GOTO_DATE = "gotoDate";
    public static final Object A_GOTO_THIS_WEEK = "gotoThisWeek";
    public static final Object A_GOTO_THIS_MONTH = "gotoThisMonth";
    public static final Object A_SEARCH = "search";
    public static final Object A_SHOW_ACCOUNTS = "showAccounts";
    public static final Object A_SHOW_PREFERENCES = "showPreferences";
    public static final Object A_SUBSCRIBE = "subscribe";
    public static final Object A_PUBLISH_FREEBUSY = "publishFreeBusy";
    public static final Object A_EDIT_EVENT = "editSelectedEvent";
    public static final Object A_CUT_EVENT = "cutEvent";
    public static final Object A_COPY_EVENT = "copyEvent";
    public static final Object A_PASTE_EVENT = "pasteEvent";
    public static final Object A_DELETE_EVENT = "deleteEvent";
    public static final Object A_DELETE_LOCAL_CALENDAR = "deleteLocalCalendar";
    public static final Object A_SHOW_SELECTED_CALENDAR = "showSelectedCalendar";
    public static final Object A_HIDE_SELECTED_CALENDAR = "hideSelectedCalendar";
    public static final Object A_CHANGE_CALENDAR_DISPLAYNAME = "changeCalendarDisplayName";
    public static final Object A_SHOW_PERMISSION = "showPermission";
    public static final Object A_CREATE_SUB_CALENDAR = "createSubCalendar";
    public static final Object A_DELETE_SELECTED_CALENDAR = "deleteSelectedCalendar";
    public static final Object A_CREATE_NEW_CALENDAR_UNDER_ACCOUNT = "createNewCalendarUnderAccount";
    public static final Object A_DELETE_THIS_ACCOUNT = "deleteThisAccount";
    public static final Object A_SHOW_ACCOUNT_PERMISSION = "showAccountPermission";
    public static final Object A_SHOW_SUBSCRIPTION = "showSubscription";
    public static final Object A_ACCOUNT_PROPERTIES = "accountProperties";

    // Keys of the scheduling popups, in EventController's own ActionManager.
    public static final Object SHOW_WORKING_HOURS = "showWorkingHours";
    public static final Object REFRESH_FREEBUSY = "refreshFreeBusy";
    public static final Object ALL_PEOPLE_RESOURCES = "allPeopleResources";
    public static final Object ALL_PEOPLE_ONE_RESOURCE = "allPeopleOneResource";
    public static final Object REQUIRED_PEOPLE = "requiredPeople";
    public static final Object REQUIRED_PEOPLE_ONE_RESOURCE = "requiredPeopleOneResource";

    // Keys of CalendarLayout, which compares them with ==.
    public static final Object L_CALENDAR_MAIN_PANEL = "L_CALENDAR_MAIN_PANEL";
    public static final Object L_TOOLBAR = "L_TOOLBAR";
    public static final Object L_CALENDAR = "L_CALENDAR";
    public static final Object L_EVENT_TODO_SPLIT_PANE = "L_EVENT_TODO_SPLIT_PANE";
    public static final Object L_DAY_VIEW = "L_DAY_VIEW";
    public static final Object L_WEEK_VIEW = "L_WEEK_VIEW";
    public static final Object L_LIST_VIEW = "L_LIST_VIEW";
    public static final Object L_TODO_VIEW = "L_TODO_VIEW";
    public static final Object L_MONTH_VIEW = "L_MONTH_VIEW";
    public static final Object L_PREVIOUS_BUTTON = "L_PREVIOUS_BUTTON";
    public static final Object L_NEXT_BUTTON = "L_NEXT_BUTTON";
    public static final Object L_LEFT_PANEL = "L_LEFT_PANEL";
    public static final Object L_CALENDARS_LIST_PANEL = "L_CALENDARS_LIST_PANEL";
    public static final Object L_CALENDARS_PANEL = "L_CALENDARS_PANEL";
    public static final Object L_CALENDAR_CHECK_BOX = "L_CALENDAR_CHECK_BOX";
    public static final Object L_CALENDAR_LABEL = "L_CALENDAR_LABEL";
    public static final Object L_CALENDAR_FOLDER_TREE = "L_CALENDAR_FOLDER_TREE";
    public static final Object L_CALENDAR_FOLDER_TREE_PANEL = "L_CALENDAR_FOLDER_TREE_PANEL";
    public static final Object L_CALENDAR_FOLDER_VIEW = "L_CALENDAR_FOLDER_VIEW";
    public static final Object L_CALENDAR_LIST_VIEW = "L_CALENDAR_LIST_VIEW";
    public static final Object L_SEARCH_PANEL = "L_SEARCH_PANEL";
    public static final Object L_SEARCH_FIELD_COMBO_BOX = "L_SEARCH_FIELD_COMBO_BOX";
    public static final Object L_SEARCH_KEYWORD_TEXT_FIELD = "L_SEARCH_KEYWORD_TEXT_FIELD";
    public static final Object L_SEARCH_CATEGORIES_COMBO_BOX = "L_SEARCH_CATEGORIES_COMBO_BOX";
    public static final Object L_FIND_BUTTON = "L_FIND_BUTTON";
    public static final Object L_CLEAR_BUTTON = "L_CLEAR_BUTTON";
    public static final Object L_TOOLBAR_NEW = "L_TOOLBAR_NEW";
    public static final Object L_TOOLBAR_PRINT = "L_TOOLBAR_PRINT";
    public static final Object L_TOOLBAR_PRIOR = "L_TOOLBAR_PRIOR";
    public static final Object L_TOOLBAR_TODAY = "L_TOOLBAR_TODAY";
    public static final Object L_TOOLBAR_NEXT = "L_TOOLBAR_NEXT";
    public static final Object L_TOOLBAR_DAYVIEW = "L_TOOLBAR_DAYVIEW";
    public static final Object L_TOOLBAR_WEEKVIEW = "L_TOOLBAR_WEEKVIEW";
    public static final Object L_TOOLBAR_MONTHVIEW = "L_TOOLBAR_MONTHVIEW";
    public static final Object L_TOOLBAR_LISTVIEW = "L_TOOLBAR_LISTVIEW";

    /**
     * View modes, in the order of the go-to-date dialog's view combo.
     */
    static final int DAY = 0;
    static final int WEEK = 1;
    static final int MONTH = 2;
    static final int LIST = 3;

    private static final long HALF_HOUR = 30 * 60 * 1000;

    /**
     * Actions whose jobs are not joined yet; they are registered disabled.
     */
    private static final Object[] LATER = {
        A_NEW_TODO, A_NEW_LOCAL_CALENDAR, A_CONNECT_CALENDAR, A_IMPORT, A_EXPORT,
        A_ACCOUNT_ONOFFLINE, A_SHOW_HIDE_TODO_PAD, A_SEARCH, A_SHOW_ACCOUNTS, A_SHOW_PREFERENCES,
        A_SUBSCRIBE, A_PUBLISH_FREEBUSY, A_CUT_EVENT, A_COPY_EVENT, A_PASTE_EVENT,
        A_DELETE_LOCAL_CALENDAR, A_SHOW_SELECTED_CALENDAR, A_HIDE_SELECTED_CALENDAR,
        A_CHANGE_CALENDAR_DISPLAYNAME, A_SHOW_PERMISSION, A_CREATE_SUB_CALENDAR,
        A_DELETE_SELECTED_CALENDAR, A_CREATE_NEW_CALENDAR_UNDER_ACCOUNT, A_DELETE_THIS_ACCOUNT,
        A_SHOW_ACCOUNT_PERMISSION, A_SHOW_SUBSCRIPTION, A_ACCOUNT_PROPERTIES
    };

    private static CalendarController INSTANCE;

    private MultiCalendarModel _multi;
    private Layout _layout;
    private JPanel _mainPanel;
    private DayView _dayView;
    private JScrollPane _dayScrollPane;
    private WeekView _weekView;
    private EventListView _listView;
    private MonthView _monthView;
    private JPopupMenu _eventPopup;
    private JDialog _gotoDialog;
    /**
     * The calendars shown, each with its check box and label in the calendar list.
     */
    private Map<AbstractCalendar, JComponent[]> _rows = new HashMap<AbstractCalendar, JComponent[]>();
    private PropertyChangeListener _calendarListener;
    private int _nextStyle = 1;

    IEventView _currentView;
    int _viewMode = DAY;
    /**
     * The day the views are showing.
     */
    long _date = System.currentTimeMillis();

    public static synchronized CalendarController getCalendarController() {
        if (INSTANCE == null) {
            new CalendarController();
        }
        return INSTANCE;
    }

    private CalendarController() {
        // Published first: the defaults and the views call back into getCalendarController.
        INSTANCE = this;
        updateUI();

        _multi = new MultiCalendarModel();
        _multi.setDefaultStyle(getStyle("0"));
        UIManager.put("DayView.painter", new DayPainter(_multi));
        UIManager.put("AllDayView.painter", new WeekPainter(_multi));
        UIManager.put("WeekView.painter", new WeekPainter(_multi));

        registerActions();
        createViews();
        _layout = (Layout)UIManager.get("CalendarController.layout");
        _mainPanel = (JPanel)_layout.getContainer(this, L_CALENDAR_MAIN_PANEL);
        // no todo pad yet: the split pane keeps only the view
        ((JSplitPane)_layout.getComponent(this, L_CALENDAR, L_EVENT_TODO_SPLIT_PANE)).setRightComponent(null);
        connectControls();
        loadAccounts();
        setViewMode(DAY);
        // the day view opens at the start of the working day, once it is laid out
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _dayView.scrollRectToVisible(new Rectangle(0, _dayView.getWorkStartHour() * _dayView.getHourHeight(),
                    1, _dayScrollPane.getViewport().getHeight()));
            }
        });
    }

    private void registerActions() {
        ActionManager manager = ActionManager.getInstance();
        Object[] keys = {
            A_NEW_EVENT, A_NEW_ALL_DAY_EVENT, A_VIEW_DAY, A_VIEW_WEEK, A_VIEW_MONTH, A_VIEW_LIST,
            A_GOTO_TODAY, A_GOTO_DATE, A_GOTO_THIS_WEEK, A_GOTO_THIS_MONTH, A_EDIT_EVENT,
            A_DELETE_EVENT
        };
        for (Object key : keys) {
            manager.register(key, new DynamicAction(this, (String)key));
        }
        for (Object key : LATER) {
            DynamicAction action = new DynamicAction(this, (String)key);
            action.setEnabled(false);
            manager.register(key, action);
        }
    }

    private void createViews() {
        MouseAdapter mouseHandler = new ViewMouseHandler();

        _dayView = new DayView(_multi);
        _dayView.setTimeLabel(new TimeLabel());
        _dayScrollPane = new JScrollPane(_dayView);
        _dayScrollPane.setColumnHeaderView(new DayViewHeader(_dayView));
        _dayScrollPane.setRowHeaderView(_dayView.getTimeLabel());
        Utilities.setName(_dayScrollPane, "CalendarController.DayViewScrollPane");
        _dayView.addMouseListener(mouseHandler);
        // a double click on a day of the week header shows that day alone
        _dayView.addPropertyChangeListener("dateSpan", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (_viewMode == WEEK && _dayView.getNumberDays() != 1
                    && DateUtils.getDaysSpan(_dayView.getDateSpan().getStart(),
                        _dayView.getDateSpan().getEnd(), getTimeZone()) == 0) {
                    _date = _dayView.getDateSpan().getStart();
                    setViewMode(DAY);
                }
            }
        });

        _weekView = new WeekView(_multi);
        _weekView.setStartOfWeek(PreferencesSettings.getStartOfWeek());
        _weekView.addMouseListener(mouseHandler);
        _weekView.addExpandDayListener(new ExpandDayListener() {
            public void expandDayClicked(ExpandDayEvent e) {
                _date = e.getDate().getTime();
                setViewMode(DAY);
            }
        });

        _listView = new EventListView(_multi);
        _listView.addMouseListener(mouseHandler);

        _eventPopup = Utilities.createPopup((Object[])getResourceAsObject("eventPopup"));
    }

    /**
     * Joins the tool bar, the month navigator and its buttons to the handlers.
     */
    private void connectControls() {
        ((AbstractButton)_layout.getComponent(this, L_TOOLBAR, A_NEW_EVENT)).addActionListener(
            ActionManager.getInstance().getAction(A_NEW_EVENT));
        addListener(L_TOOLBAR, L_TOOLBAR_PRIOR, "previous");
        addListener(L_TOOLBAR, L_TOOLBAR_TODAY, (String)A_GOTO_TODAY);
        addListener(L_TOOLBAR, L_TOOLBAR_NEXT, "next");
        addListener(L_TOOLBAR, L_TOOLBAR_DAYVIEW, (String)A_VIEW_DAY);
        addListener(L_TOOLBAR, L_TOOLBAR_WEEKVIEW, (String)A_VIEW_WEEK);
        addListener(L_TOOLBAR, L_TOOLBAR_MONTHVIEW, (String)A_VIEW_MONTH);
        addListener(L_TOOLBAR, L_TOOLBAR_LISTVIEW, (String)A_VIEW_LIST);
        addListener(L_CALENDAR, L_PREVIOUS_BUTTON, "previousMonth");
        addListener(L_CALENDAR, L_NEXT_BUTTON, "nextMonth");

        _monthView = (MonthView)_layout.getComponent(this, L_CALENDAR, L_MONTH_VIEW);
        _monthView.setTimeZone(getTimeZone());
        _monthView.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DateSpan span = _monthView.getSelectedDateSpan();
                if (span != null) {
                    _date = span.getStart();
                    if (DateUtils.getDaysSpan(span.getStart(), span.getEnd(), getTimeZone()) > 0) {
                        setViewMode(WEEK);
                    }
                    else {
                        showDate();
                    }
                }
            }
        });
        _multi.addCalendarModelListener(new CalendarModelListener() {
            public void calendarItemAdded(CalendarModelEvent e) {
                updateFlaggedDates();
            }
            public void calendarItemRemoved(CalendarModelEvent e) {
                updateFlaggedDates();
            }
            public void calendarItemChanged(CalendarModelEvent e) {
                updateFlaggedDates();
            }
            public void calendarModelChanged(CalendarModelEvent e) {
                updateFlaggedDates();
            }
        });
        _multi.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if ("selectedCalendarModel".equals(e.getPropertyName())) {
                    updateRows();
                }
            }
        });
        _calendarListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                updateRows();
            }
        };
    }

    private void addListener(Object containerKey, Object componentKey, String method) {
        ((AbstractButton)_layout.getComponent(this, containerKey, componentKey)).addActionListener(
            new DynamicAction(this, method));
    }

    /**
     * Opens the accounts, creating the local one on the first run, and shows their calendars;
     * new items go to the local account's default calendar.
     */
    private void loadAccounts() {
        CalendarAccountManager manager = CalendarAccountManager.getAccountManager();
        if (manager.getLocalAccount() == null) {
            Properties props = new Properties();
            props.setProperty("category", "calendar.local");
            props.setProperty("defaultstyle", "0");
            manager.addCalendarAccount(new CalendarAccount(props));
        }
        CalendarAccount local = manager.getLocalAccount();
        if (local.isConnected() && local.getCalendars().length == 0) {
            try {
                local.createNewCalendar(local.getDefaultCalendarId(), null);
            }
            catch (ServiceException se) {
                log("create the local calendar", se);
            }
        }
        for (CalendarAccount account : manager.getAllAccounts()) {
            AbstractCalendar[] calendars = account.getCalendars();
            if (calendars == null) {
                continue;
            }
            CachedICalendar defaultCalendar = null;
            try {
                defaultCalendar = account.getStore().getCalendar(account.getDefaultCalendarId());
            }
            catch (ServiceException se) {
                log("default calendar", se);
            }
            for (AbstractCalendar calendar : calendars) {
                if (calendar._calendar != null && calendar._calendar == defaultCalendar) {
                    calendar.setEventStyle(getStyle(account.getDefaultStyle()));
                    if (account == local) {
                        _multi.setSelectedCalendar(calendar.getCalendarModel());
                    }
                }
                addCalendar(calendar);
            }
        }
    }

    public MultiCalendarModel getCalendarModel() {
        return _multi;
    }

    /**
     * The main panel: tool bar above the calendar container.
     */
    public JPanel getPanel() {
        return _mainPanel;
    }

    //
    // Calendars
    //

    /**
     * Shows the calendar: its items join the views and it gets a row in the calendar list.
     */
    public void addCalendar(AbstractCalendar cal) {
        if (_rows.containsKey(cal)) {
            return;
        }
        if (cal.getEventStyle() == null) {
            cal.setEventStyle(getNextStyle());
        }
        MemoryCachedCalendarModel model = cal.getCalendarModel();
        if (model != null) {
            _multi.addCalendar(model);
            if (_multi.getSelectedCalendar() == null && cal.isVisible() && cal.isEditable()) {
                _multi.setSelectedCalendar(model);
            }
        }
        final AbstractCalendar calendar = cal;
        final JCheckBox checkBox = new JCheckBox();
        checkBox.setOpaque(false);
        checkBox.setSelected(cal.isVisible());
        checkBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCalendarVisible(calendar, checkBox.isSelected());
            }
        });
        String name = cal._calendar != null ? cal._calendar.getDisplayName() : null;
        JLabel label = new JLabel(name != null ? name : cal.getName());
        label.setOpaque(true);
        label.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (calendar.getCalendarModel() != null) {
                    _multi.setSelectedCalendar(calendar.getCalendarModel());
                }
            }
        });
        _rows.put(cal, new JComponent[] {checkBox, label});
        _layout.add(this, L_CALENDAR, L_CALENDAR_CHECK_BOX, checkBox);
        _layout.add(this, L_CALENDAR, L_CALENDAR_LABEL, label);
        cal.addPropertyChangeListener(_calendarListener);
        updateRows();
        if (cal.isVisible()) {
            openCalendar(cal);
        }
    }

    public void removeCalendar(AbstractCalendar cal) {
        JComponent[] row = _rows.remove(cal);
        if (row == null) {
            return;
        }
        cal.removePropertyChangeListener(_calendarListener);
        if (cal.getCalendarModel() != null) {
            _multi.removeCalendar(cal.getCalendarModel());
        }
        _layout.remove(this, L_CALENDAR, L_CALENDAR_CHECK_BOX, row[0]);
        _layout.remove(this, L_CALENDAR, L_CALENDAR_LABEL, row[1]);
    }

    private void setCalendarVisible(AbstractCalendar cal, boolean visible) {
        cal.setVisible(visible);
        if (visible) {
            openCalendar(cal);
        }
    }

    /**
     * Opens a server calendar, off the event thread as it syncs first; the accounts open their
     * local calendars themselves.
     */
    private void openCalendar(final AbstractCalendar cal) {
        if (cal.isLocal()) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    cal.open();
                }
                catch (ServiceException se) {
                    log("open calendar", se);
                }
            }
        }).start();
    }

    /**
     * Brings the list rows in step with the calendars: check box, style colours, and a border
     * around the calendar new items go to.
     */
    private void updateRows() {
        for (Map.Entry<AbstractCalendar, JComponent[]> entry : _rows.entrySet()) {
            AbstractCalendar cal = entry.getKey();
            ((JCheckBox)entry.getValue()[0]).setSelected(cal.isVisible());
            JComponent label = entry.getValue()[1];
            EventStyle style = cal.getEventStyle();
            if (style != null) {
                label.setBackground(style.getBorderColor(null, false));
                label.setForeground(style.getForegroundColor(null, false));
            }
            boolean selected = cal.getCalendarModel() != null
                && cal.getCalendarModel() == _multi.getSelectedCalendar();
            label.setBorder(selected ? new LineBorder(Color.BLACK, 2) : new EmptyBorder(2, 2, 2, 2));
        }
    }

    /**
     * Waits for the calendars' pending work and closes them.
     */
    public void closeAll() {
        if (_currentView != null) {
            _currentView.commitEdit();
        }
        for (AbstractCalendar cal : new ArrayList<AbstractCalendar>(_rows.keySet())) {
            cal.close();
        }
    }

    //
    // Styles
    //

    /**
     * The style with the id; an unknown or null id gives style "0".
     */
    public EventStyle getStyle(String id) {
        EventStyle style = (EventStyle)UIManager.get(Defaults.CALENDAR_EVENTSTYLE_PREFIX + id);
        if (style == null) {
            style = (EventStyle)UIManager.get(Defaults.CALENDAR_EVENTSTYLE_PREFIX + "0");
        }
        return style;
    }

    /**
     * The styles in turn, for calendars that have none.
     */
    public EventStyle getNextStyle() {
        int count = UIManager.getInt(Defaults.CALENDAR_EVENTSTYLE_COUNT_PREF);
        EventStyle style = getStyle(String.valueOf(_nextStyle % Math.max(1, count)));
        _nextStyle++;
        return style;
    }

    //
    // Views and navigation
    //

    private TimeZone getTimeZone() {
        return PreferencesSettings.getCalendarTimeZone();
    }

    public void viewDay() {
        setViewMode(DAY);
    }

    public void viewWeek() {
        setViewMode(WEEK);
    }

    public void viewMonth() {
        setViewMode(MONTH);
    }

    public void viewList() {
        setViewMode(LIST);
    }

    public void gotoToday() {
        _date = System.currentTimeMillis();
        showDate();
    }

    public void gotoThisWeek() {
        _date = System.currentTimeMillis();
        setViewMode(WEEK);
    }

    public void gotoThisMonth() {
        _date = System.currentTimeMillis();
        setViewMode(MONTH);
    }

    /**
     * One day, week or month back, as the view shows.
     */
    public void previous() {
        move(-1);
    }

    public void next() {
        move(1);
    }

    private void move(int direction) {
        TimeZone tz = getTimeZone();
        if (_viewMode == DAY) {
            _date = DateUtils.addDays(_date, direction, tz);
        }
        else if (_viewMode == WEEK) {
            _date = DateUtils.addDays(_date, 7 * direction, tz);
        }
        else if (direction < 0) {
            _date = DateUtils.getPreviousMonth(_date, tz);
        }
        else {
            _date = DateUtils.getNextMonth(_date, tz);
        }
        showDate();
    }

    /**
     * The navigator shows the month before or after the one it shows.
     */
    public void previousMonth() {
        _monthView.setFirstDisplayedDate(DateUtils.getPreviousMonth(_monthView.getFirstDisplayedDate(), getTimeZone()));
        updateFlaggedDates();
    }

    public void nextMonth() {
        _monthView.setFirstDisplayedDate(DateUtils.getNextMonth(_monthView.getFirstDisplayedDate(), getTimeZone()));
        updateFlaggedDates();
    }

    /**
     * Asks for a date and a view, and shows them.
     */
    public void gotoDate() {
        final CalendarLayout layout = (CalendarLayout)_layout;
        JPanel panel = (JPanel)layout.getContainer(this, CalendarLayout.L_GOTODATE);
        final DatePicker picker = (DatePicker)layout.getComponent(this, CalendarLayout.L_GOTODATE, CalendarLayout.L_GOTODATE_DATEPICKER);
        final JComboBox viewType = (JComboBox)layout.getComponent(this, CalendarLayout.L_GOTODATE, CalendarLayout.L_GOTODATE_VIEWTYPE);
        if (_gotoDialog == null) {
            _gotoDialog = new JDialog((Frame)SwingUtilities.getWindowAncestor(_mainPanel),
                getResourceAsString("gotodate.title"), true);
            _gotoDialog.getContentPane().add(panel);
            ((JButton)layout.getComponent(this, CalendarLayout.L_GOTODATE, CalendarLayout.L_GOTODATE_OKBUTTON)).addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _gotoDialog.setVisible(false);
                    if (picker.getDate() != null) {
                        _date = picker.getDate().getTime();
                    }
                    setViewMode(viewType.getSelectedIndex());
                }
            });
            ((JButton)layout.getComponent(this, CalendarLayout.L_GOTODATE, CalendarLayout.L_GOTODATE_CANCELBUTTON)).addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _gotoDialog.setVisible(false);
                }
            });
            _gotoDialog.pack();
        }
        picker.setTimeZone(getTimeZone());
        picker.setDateInMillis(_date);
        viewType.setSelectedIndex(_viewMode);
        _gotoDialog.setLocationRelativeTo(_mainPanel);
        _gotoDialog.setVisible(true);
    }

    /**
     * Puts the view of the mode in the calendar container and shows _date in it.
     */
    void setViewMode(int mode) {
        if (_currentView != null) {
            _currentView.commitEdit();
        }
        _viewMode = mode;
        Object toggle;
        String tooltip;
        if (mode == DAY || mode == WEEK) {
            _layout.add(this, L_CALENDAR, L_DAY_VIEW, _dayScrollPane);
            _currentView = _dayView;
            toggle = mode == DAY ? L_TOOLBAR_DAYVIEW : L_TOOLBAR_WEEKVIEW;
            tooltip = mode == DAY ? "dayview" : "weekview";
        }
        else if (mode == MONTH) {
            _layout.add(this, L_CALENDAR, L_WEEK_VIEW, _weekView);
            _currentView = _weekView;
            toggle = L_TOOLBAR_MONTHVIEW;
            tooltip = "monthview";
        }
        else {
            _layout.add(this, L_CALENDAR, L_LIST_VIEW, _listView);
            _currentView = _listView;
            toggle = L_TOOLBAR_LISTVIEW;
            tooltip = "monthview";
        }
        ((AbstractButton)_layout.getComponent(this, L_TOOLBAR, toggle)).setSelected(true);
        ((JComponent)_layout.getComponent(this, L_TOOLBAR, L_TOOLBAR_PRIOR)).setToolTipText(
            getResourceAsString("Toolbar.prior.tooltip." + tooltip));
        ((JComponent)_layout.getComponent(this, L_TOOLBAR, L_TOOLBAR_NEXT)).setToolTipText(
            getResourceAsString("Toolbar.next.tooltip." + tooltip));
        showDate();
    }

    /**
     * Shows _date in the current view: its day, its week (five days when the preference asks)
     * or its month; the navigator follows.
     */
    private void showDate() {
        TimeZone tz = getTimeZone();
        long start = DateUtils.startOfDayInMillis(_date, tz);
        long end = DateUtils.endOfDayInMillis(_date, tz);
        if (_viewMode == WEEK) {
            start = DateUtils.getPreviousDay(start, PreferencesSettings.getStartOfWeek(), tz);
            boolean fiveDays = getPreferences().get(PreferencesSettings.CALENDAR_FIVEDAYSWEEK_PREF,
                UIManager.getBoolean("Pref.fiveDaysWeek"));
            end = DateUtils.endOfDayInMillis(DateUtils.addDays(start, fiveDays ? 4 : 6, tz), tz);
        }
        else if (_viewMode == MONTH || _viewMode == LIST) {
            start = DateUtils.getStartOfMonth(_date, tz);
            end = DateUtils.getEndOfMonth(_date, tz);
        }
        DateSpan span = new DateSpan(start, end);
        _currentView.setDateSpan(span);
        _monthView.setFirstDisplayedDate(_date);
        _monthView.setSelectedDateSpan(span);
        updateFlaggedDates();
    }

    /**
     * Marks the navigator's days on which an appointment starts.
     */
    private void updateFlaggedDates() {
        List<CalItem> items = _multi.getCalendarItems(
            new DateSpan(_monthView.getFirstDisplayedDate(), _monthView.getLastDisplayedDate()), 2);
        long[] dates = new long[items.size()];
        for (int i = 0; i < dates.length; i++) {
            dates[i] = ((Event)items.get(i)).getStart();
        }
        _monthView.setFlaggedDates(dates);
    }

    /**
     * The tool tip of a navigator day: the appointments of the span, at most
     * MonthView.tooltip.max of them; null when there are none.
     */
    public String getToolTipString(DateSpan span) {
        List<CalItem> items = _multi.getCalendarItems(span, 2);
        if (items.isEmpty()) {
            return null;
        }
        Collections.sort(items, new Comparator<CalItem>() {
            public int compare(CalItem a, CalItem b) {
                long diff = ((Event)a).getStart() - ((Event)b).getStart();
                return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
            }
        });
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        timeFormat.setTimeZone(getTimeZone());
        String format = UIManager.getString("MonthView.tooltip.format");
        int max = UIManager.getInt("MonthView.tooltip.max");
        StringBuffer text = new StringBuffer("<html><table>");
        for (int i = 0; i < items.size() && i < max; i++) {
            Event event = (Event)items.get(i);
            String time = event.isAllDay() ? "" : timeFormat.format(new Date(event.getStart()));
            String summary = event.getSummary() == null ? "" : event.getSummary();
            text.append(MessageFormat.format(format, time, summary));
        }
        text.append("</table>");
        URL more = (URL)UIManager.get("MonthView.tooltip.moreImageUrl");
        if (items.size() > max && more != null) {
            text.append("<img src=\"").append(more).append("\">");
        }
        text.append("</html>");
        return text.toString();
    }

    //
    // Appointments
    //

    public void newEvent() {
        newEvent(false);
    }

    public void newAllDayEvent() {
        newEvent(true);
    }

    /**
     * Creates an appointment in the selected calendar and opens it: half an hour at the time
     * selected in the view, or on the selected day at the next half hour.
     */
    private void newEvent(boolean allDay) {
        TimeZone tz = getTimeZone();
        long now = System.currentTimeMillis();
        long start = (now / HALF_HOUR + 1) * HALF_HOUR;
        DateSpan selected = _currentView.getSelectedDateSpan();
        if (selected != null) {
            long day = DateUtils.startOfDayInMillis(selected.getStart(), tz);
            if (selected.getStart() == day) {
                start = day + (start - DateUtils.startOfDayInMillis(start, tz));
            }
            else {
                start = selected.getStart() / HALF_HOUR * HALF_HOUR;
            }
        }
        DateSpan span = allDay
            ? new DateSpan(DateUtils.startOfDayInMillis(start, tz), DateUtils.endOfDayInMillis(start, tz))
            : new DateSpan(start, start + HALF_HOUR);
        CalItem item = _multi.createCalendarItem(span, 2);
        if (item == null) {
            return;
        }
        if (allDay) {
            CachedEvent1 event = (CachedEvent1)item;
            event.getVEvent().setAllDay(true);
            event.getCalendarModel().saveCalendarItem(event);
        }
        editEvent((Event)item);
    }

    public void editEvent(Event event) {
        EventController.editEvent(event);
    }

    public void editTodo(Todo todo) {
        TodoController.editTodo(todo);
    }

    public void editSelectedEvent() {
        Event event = _currentView.getSelectedEvent();
        if (event != null) {
            _currentView.commitEdit();
            editEvent(event);
        }
    }

    /**
     * Deletes the selected appointment; of a recurring one, the instances the user picks.
     */
    public void deleteEvent() {
        Event event = _currentView.getSelectedEvent();
        if (event == null || !event.isEditable()) {
            return;
        }
        if (event.isRecurring()) {
            RecurrenceRule.ModifyRange range = showRecurrenceRangeSelector();
            if (range == null) {
                return;
            }
            _multi.deleteCalendarItem(event, range);
        }
        else {
            _multi.deleteCalendarItem(event);
        }
        EventController.eventDeleted(event);
        _currentView.setSelectedEvent(null);
    }

    /**
     * Asks which instances of a recurring item a change applies to; null when cancelled.
     */
    public RecurrenceRule.ModifyRange showRecurrenceRangeSelector() {
        String[] options = (String[])getResourceAsObject("recur.range.list");
        int choice = JOptionPane.showOptionDialog(_mainPanel,
            getResourceAsString("recur.range.message"), getResourceAsString("recur.recurRange.text"),
            JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
        if (choice == 1) {
            return RecurrenceRule.ModifyRange.THIS_INSTANCE;
        }
        if (choice == 2) {
            return RecurrenceRule.ModifyRange.THIS_AND_ALL;
        }
        return null;
    }

    /**
     * Double click edits the appointment under the mouse; the popup trigger selects it and shows
     * the appointment menu.
     */
    private class ViewMouseHandler extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2 && e.getSource() instanceof AbstractDateView) {
                AbstractDateView view = (AbstractDateView)e.getSource();
                Event event = view.getEventAt(e.getX(), e.getY());
                if (event != null) {
                    view.cancelEdit();
                    editEvent(event);
                }
            }
        }

        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        private void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                if (e.getSource() instanceof AbstractDateView) {
                    AbstractDateView view = (AbstractDateView)e.getSource();
                    view.setSelectedEvent(view.getEventAt(e.getX(), e.getY()));
                }
                _eventPopup.show((Component)e.getSource(), e.getX(), e.getY());
            }
        }
    }

    //
    // Handlers of jobs not joined yet; their actions are disabled.
    //

    public void newTodo() {
    }

    public void newLocalCalendar() {
    }

    public void connectCalendar() {
    }

    public void importCalendar() {
    }

    public void exportCalendar() {
    }

    public void accountOnOffline() {
    }

    public void showHideTodoPad() {
    }

    public void search() {
    }

    public void showAccounts() {
    }

    public void showPreferences() {
    }

    public void subscribe() {
    }

    public void publishFreeBusy() {
    }

    public void cutEvent() {
    }

    public void copyEvent() {
    }

    public void pasteEvent() {
    }

    public void deleteLocalCalendar() {
    }

    public void showSelectedCalendar() {
    }

    public void hideSelectedCalendar() {
    }

    public void changeCalendarDisplayName() {
    }

    public void showPermission() {
    }

    public void createSubCalendar() {
    }

    public void deleteSelectedCalendar() {
    }

    public void createNewCalendarUnderAccount() {
    }

    public void deleteThisAccount() {
    }

    public void showAccountPermission() {
    }

    public void showSubscription() {
    }

    public void accountProperties() {
    }
}
