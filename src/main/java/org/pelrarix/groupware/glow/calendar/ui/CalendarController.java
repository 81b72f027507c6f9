/*
 * The calendar module: a single instance that builds the views, the MultiCalendarModel they all
 * share, the actions and the calendar list, then answers menu and tool bar commands. The
 * constructor's order matters: the instance is published first, the painters go into UIManager
 * before the views that read them are made, the month navigator is fetched in connectControls
 * before setViewMode uses it, and the shared calendar listener exists before loadAccounts adds
 * calendars. Navigation works on two shared fields, _date and _viewMode; each command sets them
 * and showDate turns them into the span of the current view and of the navigator. Each shown
 * calendar has one row of check box and label in _rows, and the calendar that new items go to is
 * marked with a border. Work on servers or files runs on its own threads, behind a progress dialog
 * where the user waits for it.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.actions.ActionManager;
import com.sun.java.swing.actions.DynamicAction;
import com.sun.java.swing.app.Layout;
import com.sun.java.swing.app.Module;
import com.sun.java.swing.app.Utilities;
import com.sun.java.swing.calendar.AbstractDateView;
import com.sun.java.swing.calendar.AllDayView;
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

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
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
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.pelrarix.groupware.glow.calendar.CalRequirement;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.CalendarQuery;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.VEvent;
import org.pelrarix.groupware.glow.calendar.cache.CachedICalendar;
import org.pelrarix.groupware.glow.calendar.ui.preference.AppearancePrefPanel;
import org.pelrarix.groupware.glow.common.service.ServiceException;

/**
 * The calendar module. It owns the main panel (tool bar, month navigator, calendar list and the
 * day, week, month and list views), the MultiCalendarModel every view shows, the calendar
 * actions (each key is the name of the public method it runs) and the event styles.
 */
public class CalendarController extends Module {
    // Actions, registered in the shared ActionManager; each value names its handler method.
    public static final Object A_NEW_EVENT = "newEvent";
    /**
     * Each action value is both its ActionManager key and, through DynamicAction, the name of the
     * public no-argument method of this class that it runs.
     */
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

    /**
     * 30 * 60 * 1000 = 1,800,000 ms; new appointments start on multiples of it and last one unit.
     */
    private static final long HALF_HOUR = 30 * 60 * 1000;

    /**
     * Set inside the constructor itself, so calls back into getCalendarController made while
     * construction is still running get this object.
     */
    private static CalendarController INSTANCE;

    /**
     * The one model every view, the navigator's flags and the clipboard paste work on; it also
     * holds the calendar that new items go to.
     */
    private MultiCalendarModel _multi;
    private Layout _layout;
    private JPanel _mainPanel;
    private DayView _dayView;
    private AllDayView _allDayView;
    private JScrollPane _dayScrollPane;
    private WeekView _weekView;
    private EventListView _listView;
    private MonthView _monthView;
    /**
     * Built from the "eventPopup" resource and shared by the day, all-day, week and list views
     * through ViewMouseHandler.
     */
    private JPopupMenu _eventPopup;
    /**
     * Built on the first gotoDate and kept, so its button listeners are added only once.
     */
    private JDialog _gotoDialog;
    /**
     * The calendars shown, each with its check box and label in the calendar list.
     */
    private Map<AbstractCalendar, JComponent[]> _rows = new HashMap<AbstractCalendar, JComponent[]>();
    /**
     * A single listener shared by every calendar; addCalendar registers it and removeCalendar
     * takes it off again.
     */
    private PropertyChangeListener _calendarListener;
    /**
     * The calendar last pressed in the calendar list; null before the first press.
     */
    private AbstractCalendar _listCalendar;
    /**
     * Starts at 1 so that the first calendars without a style do not get style "0", which the
     * model already uses as its default style.
     */
    private int _nextStyle = 1;

    /**
     * Null until the first setViewMode; commitEdits checks for that, because setViewMode commits
     * before it assigns this field.
     */
    IEventView _currentView;
    /**
     * Holds DAY, WEEK, MONTH or LIST; gotoDate also uses it as the index of its view combo.
     */
    int _viewMode = DAY;
    /**
     * The day the views are showing.
     */
    long _date = System.currentTimeMillis();

    /**
     * Synchronized, so a second thread waits while the first builds the controller; the
     * constructor stores itself in INSTANCE, so the value of the new expression is not needed.
     */
    public static synchronized CalendarController getCalendarController() {
        if (INSTANCE == null) {
            new CalendarController();
        }
        return INSTANCE;
    }

    private CalendarController() {
        // Published first: the defaults and the views call back into getCalendarController.
        INSTANCE = this;
        // Runs before any lookup of resources or UIManager keys made below.
        updateUI();
        // the look and feel saved in Options > Appearance, before any view is made
        String laf = getPreferences().get(AppearancePrefPanel.LAF_PREF, UIManager.getString("Pref.laf"));
        // The look and feel is only switched when it differs from the current one; a failure is
        // logged and the current one stays.
        if (!laf.equals(UIManager.getLookAndFeel().getClass().getName())) {
            try {
                UIManager.setLookAndFeel(laf);
            }
            catch (Exception e) {
                log("set look and feel", e);
            }
        }

        // The model has to exist before the painters, which are built around it, and before the
        // views.
        _multi = new MultiCalendarModel();
        // Calendars without a style of their own are painted with style "0".
        _multi.setDefaultStyle(getStyle("0"));
        // each view's painter also edits a summary in place
        Object[] painters = {"DayView", new DayPainter(_multi), "AllDayView", new WeekPainter(_multi),
            "WeekView", new WeekPainter(_multi)};
        // The array holds key and painter pairs, so the loop steps by two; each painter goes in as
        // both the painter and the editor of its view, and the all-day and week views get separate
        // WeekPainter objects, as each painter keeps the state of its own in-place edit.
        for (int i = 0; i < painters.length; i += 2) {
            UIManager.put(painters[i] + ".painter", painters[i + 1]);
            UIManager.put(painters[i] + ".editor", painters[i + 1]);
        }

        // Actions are registered before createViews builds the event popup and before
        // connectControls fetches the new-event action.
        registerActions();
        createViews();
        // The layout comes from UIManager; every later lookup of a button, panel or view goes
        // through it with this controller and a key.
        _layout = (Layout)UIManager.get("CalendarController.layout");
        _mainPanel = (JPanel)_layout.getContainer(this, L_CALENDAR_MAIN_PANEL);
        // the split pane keeps only the view until the task pad is shown
        ((JSplitPane)_layout.getComponent(this, L_CALENDAR, L_EVENT_TODO_SPLIT_PANE)).setRightComponent(null);
        // connectControls creates _calendarListener and fetches _monthView, so it has to run
        // before loadAccounts adds calendars and before setViewMode shows a date.
        connectControls();
        loadAccounts();
        connectAccountJobs();
        connectWindowJobs();
        // one listener for all calendars: it opens the alarm window when a reminder is due
        new AlarmListener(_multi);
        // Puts the day scroll pane into the calendar container and gives the views and the
        // navigator their first span.
        setViewMode(DAY);
        // the day view opens at the start of the working day, once it is laid out
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // y is the start hour times the pixel height of an hour; with a start hour of 8
                // and 40 pixels per hour the view scrolls to y = 320, a rectangle as tall as the
                // viewport that puts 8:00 at the top.
                _dayView.scrollRectToVisible(new Rectangle(0, _dayView.getWorkStartHour() * _dayView.getHourHeight(),
                    1, _dayScrollPane.getViewport().getHeight()));
            }
        });
    }

    /**
     * Each key becomes a DynamicAction that calls the method of that name on this object; the cast
     * to String works because every key above is a String.
     */
    private void registerActions() {
        ActionManager manager = ActionManager.getInstance();
        Object[] keys = {
            A_NEW_EVENT, A_NEW_ALL_DAY_EVENT, A_VIEW_DAY, A_VIEW_WEEK, A_VIEW_MONTH, A_VIEW_LIST,
            A_GOTO_TODAY, A_GOTO_DATE, A_GOTO_THIS_WEEK, A_GOTO_THIS_MONTH, A_EDIT_EVENT,
            A_DELETE_EVENT, A_NEW_TODO, A_SHOW_HIDE_TODO_PAD, A_CUT_EVENT, A_COPY_EVENT,
            A_PASTE_EVENT, A_SEARCH, A_IMPORT, A_EXPORT, A_NEW_LOCAL_CALENDAR,
            A_DELETE_LOCAL_CALENDAR, A_SHOW_SELECTED_CALENDAR, A_HIDE_SELECTED_CALENDAR,
            A_CHANGE_CALENDAR_DISPLAYNAME, A_SHOW_ACCOUNTS, A_DELETE_THIS_ACCOUNT,
            A_ACCOUNT_PROPERTIES, A_SHOW_PREFERENCES, A_CONNECT_CALENDAR, A_ACCOUNT_ONOFFLINE,
            A_SUBSCRIBE, A_PUBLISH_FREEBUSY, A_SHOW_PERMISSION, A_CREATE_SUB_CALENDAR,
            A_DELETE_SELECTED_CALENDAR, A_CREATE_NEW_CALENDAR_UNDER_ACCOUNT, A_SHOW_ACCOUNT_PERMISSION,
            A_SHOW_SUBSCRIPTION
        };
        // Keys outside this array are not registered here, so they have no action in the shared
        // ActionManager from this method.
        for (Object key : keys) {
            manager.register(key, new DynamicAction(this, (String)key));
        }
    }

    private void createViews() {
        // One handler serves the all-day row, the timed day grid, the week view and the list view,
        // so double click and popup behave the same in all of them.
        MouseAdapter mouseHandler = new ViewMouseHandler();

        _dayView = new DayView(_multi);
        _dayView.setTimeLabel(new TimeLabel());
        _dayScrollPane = new JScrollPane(_dayView);
        // The header builds the all-day row that belongs to the day view; that row is taken from
        // the header rather than created here.
        DayViewHeader header = new DayViewHeader(_dayView);
        _dayScrollPane.setColumnHeaderView(header);
        _allDayView = header.getAllDayView();
        _allDayView.addMouseListener(mouseHandler);
        _dayScrollPane.setRowHeaderView(_dayView.getTimeLabel());
        Utilities.setName(_dayScrollPane, "CalendarController.DayViewScrollPane");
        _dayView.addMouseListener(mouseHandler);
        // a double click on a day of the week header shows that day alone
        _dayView.addPropertyChangeListener("dateSpan", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // A change counts as a header double click only in week mode, with the view set to
                // more than one day, when the new span starts and ends on the same calendar day.
                if (_viewMode == WEEK && _dayView.getNumberDays() != 1
                    && DateUtils.getDaysSpan(_dayView.getDateSpan().getStart(),
                        _dayView.getDateSpan().getEnd(), getTimeZone()) == 0) {
                    // _date takes the picked day, and setViewMode then shows it alone in day mode.
                    _date = _dayView.getDateSpan().getStart();
                    setViewMode(DAY);
                }
            }
        });

        _weekView = new WeekView(_multi);
        // The week view gets the first day of the week from the preferences now; applyPreferences
        // sets it again when that preference changes.
        _weekView.setStartOfWeek(PreferencesSettings.getStartOfWeek());
        _weekView.addMouseListener(mouseHandler);
        // The expand control of a day shows that day in day mode, just as the header double click
        // does.
        _weekView.addExpandDayListener(new ExpandDayListener() {
            public void expandDayClicked(ExpandDayEvent e) {
                _date = e.getDate().getTime();
                setViewMode(DAY);
            }
        });

        _listView = new EventListView(_multi);
        _listView.addMouseListener(mouseHandler);

        // The cast to Object[] is needed because the resource lookup returns a plain Object.
        _eventPopup = Utilities.createPopup((Object[])getResourceAsObject("eventPopup"));
    }

    /**
     * Joins the tool bar, the month navigator and its buttons to the handlers.
     */
    private void connectControls() {
        ((AbstractButton)_layout.getComponent(this, L_TOOLBAR, A_NEW_EVENT)).addActionListener(
            ActionManager.getInstance().getAction(A_NEW_EVENT));
        // Prior and next are wired by method name; they move by a day, a week or a month according
        // to _viewMode.
        addListener(L_TOOLBAR, L_TOOLBAR_PRIOR, "previous");
        addListener(L_TOOLBAR, L_TOOLBAR_TODAY, (String)A_GOTO_TODAY);
        addListener(L_TOOLBAR, L_TOOLBAR_NEXT, "next");
        addListener(L_TOOLBAR, L_TOOLBAR_DAYVIEW, (String)A_VIEW_DAY);
        addListener(L_TOOLBAR, L_TOOLBAR_WEEKVIEW, (String)A_VIEW_WEEK);
        addListener(L_TOOLBAR, L_TOOLBAR_MONTHVIEW, (String)A_VIEW_MONTH);
        addListener(L_TOOLBAR, L_TOOLBAR_LISTVIEW, (String)A_VIEW_LIST);
        // These buttons page only the month navigator, leaving _date and the current view as they
        // are.
        addListener(L_CALENDAR, L_PREVIOUS_BUTTON, "previousMonth");
        addListener(L_CALENDAR, L_NEXT_BUTTON, "nextMonth");

        // The navigator is created by the layout, not by createViews, so it is first available
        // here.
        _monthView = (MonthView)_layout.getComponent(this, L_CALENDAR, L_MONTH_VIEW);
        // The navigator counts days in the calendar time zone, the same zone that showDate and
        // move use.
        _monthView.setTimeZone(getTimeZone());
        _monthView.addActionListener(new ActionListener() {
            // The navigator reports a selection through an action event; its span may be null, and
            // then nothing changes.
            public void actionPerformed(ActionEvent e) {
                DateSpan span = _monthView.getSelectedDateSpan();
                if (span != null) {
                    _date = span.getStart();
                    // A selection that runs across more than one day, such as a whole week row,
                    // switches to week mode; a single day keeps the current mode and just shows
                    // that day.
                    if (DateUtils.getDaysSpan(span.getStart(), span.getEnd(), getTimeZone()) > 0) {
                        setViewMode(WEEK);
                    }
                    else {
                        showDate();
                    }
                }
            }
        });
        // Any change to items refreshes the navigator's marks, so a new, moved or deleted
        // appointment shows on the right day.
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
                // Only a change of the calendar that new items go to matters here; it moves the
                // border in the calendar list.
                if ("selectedCalendarModel".equals(e.getPropertyName())) {
                    updateRows();
                }
            }
        });
        _calendarListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // Any property change of a calendar brings every row back in step: check box,
                // colours and border.
                updateRows();
                // a server calendar shown from the tree or by its account opens then
                if ("visible".equals(e.getPropertyName()) && Boolean.TRUE.equals(e.getNewValue())) {
                    openCalendar((AbstractCalendar)e.getSource());
                }
                // sub calendars loaded from the store join the views as the ones made here do
                if ("getsubcalenders".equals(e.getPropertyName())) {
                    for (AbstractCalendar sub : ((AbstractCalendar)e.getSource()).getSubCalendars()) {
                        addCalendar(sub);
                    }
                }
            }
        };
    }

    /**
     * Adds a DynamicAction that calls the named method; the cast to AbstractButton assumes the key
     * names a button.
     */
    private void addListener(Object containerKey, Object componentKey, String method) {
        ((AbstractButton)_layout.getComponent(this, containerKey, componentKey)).addActionListener(
            new DynamicAction(this, method));
    }

    /**
     * Opens the accounts, creating the local one on the first run, and shows their calendars;
     * new items go to the local account's default calendar.
     */
    private void loadAccounts() {
        // A local account is created on the first run and given style "0" as its default style.
        CalendarAccountManager manager = CalendarAccountManager.getAccountManager();
        if (manager.getLocalAccount() == null) {
            Properties props = new Properties();
            props.setProperty("category", "calendar.local");
            props.setProperty("defaultstyle", "0");
            manager.addCalendarAccount(new CalendarAccount(props));
        }
        CalendarAccount local = manager.getLocalAccount();
        // An empty local account gets its default calendar, but only when the account is
        // connected; a failure is logged and start-up goes on.
        if (local.isConnected() && local.getCalendars().length == 0) {
            try {
                local.createNewCalendar(local.getDefaultCalendarId(), null);
            }
            catch (ServiceException se) {
                log("create the local calendar", se);
            }
        }
        // The default calendar of each account gets the account's default style; when it belongs
        // to the local account, it also becomes the calendar that new items go to.
        for (CalendarAccount account : manager.getAllAccounts()) {
            AbstractCalendar[] calendars = account.getCalendars();
            // An account that gives no calendar array is skipped entirely.
            if (calendars == null) {
                continue;
            }
            CachedICalendar defaultCalendar = null;
            try {
                // A failure here is logged and leaves defaultCalendar null, so no calendar of that
                // account matches below and all of them keep or get styles in turn.
                defaultCalendar = account.getStore().getCalendar(account.getDefaultCalendarId());
            }
            catch (ServiceException se) {
                log("default calendar", se);
            }
            for (AbstractCalendar calendar : calendars) {
                // An identity check; it works because the store hands out one object per calendar
                // id, and the null check stops a calendar without a cached calendar from matching
                // a null default.
                if (calendar._calendar != null && calendar._calendar == defaultCalendar) {
                    calendar.setEventStyle(getStyle(account.getDefaultStyle()));
                    if (account == local) {
                        _multi.setSelectedCalendar(calendar.getCalendarModel());
                    }
                }
                // Every calendar is added, including the ones that are not the default.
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
        // A calendar already in the list is left as it is, so adding it twice makes no second row
        // and no second listener.
        if (_rows.containsKey(cal)) {
            return;
        }
        // A calendar without a style takes the next one in turn; one that already has a style
        // keeps it.
        if (cal.getEventStyle() == null) {
            cal.setEventStyle(getNextStyle());
        }
        MemoryCachedCalendarModel model = cal.getCalendarModel();
        // A calendar without a model still gets a row in the list, but none of its items reach the
        // views.
        if (model != null) {
            _multi.addCalendar(model);
            // The first calendar with a model becomes the one new items go to, as long as
            // selectForNewItems accepts it as visible and editable.
            if (_multi.getSelectedCalendar() == null) {
                selectForNewItems(cal);
            }
        }
        // Final copies are needed because the anonymous listeners below refer to them.
        final AbstractCalendar calendar = cal;
        final JCheckBox checkBox = new JCheckBox();
        checkBox.setOpaque(false);
        // The check box starts from the calendar's own visible flag; after that, updateRows keeps
        // the two in step.
        checkBox.setSelected(cal.isVisible());
        checkBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCalendarVisible(calendar, checkBox.isSelected());
            }
        });
        JLabel label = new JLabel(getDisplayName(cal));
        label.setOpaque(true);
        // A press both marks the row and may open the menu, since some platforms report the popup
        // trigger on press and others on release.
        label.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                pressCalendarRow(calendar);
                showCalendarPopup(e, calendar);
            }
            public void mouseReleased(MouseEvent e) {
                showCalendarPopup(e, calendar);
            }
        });
        // The row is stored before the calendar's listener is added, so that the updateRows call
        // it triggers finds the row.
        _rows.put(cal, new JComponent[] {checkBox, label});
        _layout.add(this, L_CALENDAR, L_CALENDAR_CHECK_BOX, checkBox);
        _layout.add(this, L_CALENDAR, L_CALENDAR_LABEL, label);
        cal.addPropertyChangeListener(_calendarListener);
        updateRows();
        // A server calendar that is already visible opens at once; one that is hidden opens later,
        // when its visible property turns true.
        if (cal.isVisible()) {
            openCalendar(cal);
        }
    }

    public void removeCalendar(AbstractCalendar cal) {
        // The row's components come back from the map, so the same objects can be taken out of the
        // layout.
        JComponent[] row = _rows.remove(cal);
        if (row == null) {
            return;
        }
        cal.removePropertyChangeListener(_calendarListener);
        // The model leaves the shared model only when it has one, which matches addCalendar adding
        // only a model that exists.
        if (cal.getCalendarModel() != null) {
            _multi.removeCalendar(cal.getCalendarModel());
        }
        _layout.remove(this, L_CALENDAR, L_CALENDAR_CHECK_BOX, row[0]);
        _layout.remove(this, L_CALENDAR, L_CALENDAR_LABEL, row[1]);
    }

    private void setCalendarVisible(AbstractCalendar cal, boolean visible) {
        // Showing a calendar opens it, while hiding it only clears the flag and leaves it open.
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
        // Local calendars return at once, because their accounts open them.
        if (cal.isLocal()) {
            return;
        }
        // The calendar syncs on a new thread so the event thread does not wait; a failure is only
        // logged, and the user is not told.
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
        // Every row is redone on every call, so a single property change of one calendar is enough
        // to refresh them all.
        for (Map.Entry<AbstractCalendar, JComponent[]> entry : _rows.entrySet()) {
            AbstractCalendar cal = entry.getKey();
            ((JCheckBox)entry.getValue()[0]).setSelected(cal.isVisible());
            JComponent label = entry.getValue()[1];
            EventStyle style = cal.getEventStyle();
            // A calendar without a style keeps the label colours it had.
            if (style != null) {
                // The label is filled with the style's border colour, which the painters also use
                // for the outline of events, so the row matches that calendar's events.
                label.setBackground(style.getBorderColor(null, false));
                label.setForeground(style.getForegroundColor(null, false));
            }
            boolean selected = cal.getCalendarModel() != null
                && cal.getCalendarModel() == _multi.getSelectedCalendar();
            // Both borders are 2 pixels wide, so the label keeps its size when the mark moves from
            // one row to another.
            label.setBorder(selected ? new LineBorder(Color.BLACK, 2) : new EmptyBorder(2, 2, 2, 2));
        }
    }

    /**
     * Waits for the calendars' pending work and closes them.
     */
    public void closeAll() {
        // Pending in-place edits are stored before the calendars close.
        commitEdits();
        // The loop runs over a copy of the keys, so the set of calendars that are closed is fixed
        // when the loop starts.
        for (AbstractCalendar cal : new ArrayList<AbstractCalendar>(_rows.keySet())) {
            cal.close();
        }
    }

    /**
     * Stores the open in-place edit of the current view, and that of the day view's all-day row.
     */
    private void commitEdits() {
        // The guard covers calls made before the first view mode is set; the all-day row is
        // committed as well, because it edits apart from the current view.
        if (_currentView != null) {
            _currentView.commitEdit();
            _allDayView.commitEdit();
        }
    }

    //
    // Styles
    //

    /**
     * The style with the id; an unknown or null id gives style "0".
     */
    public EventStyle getStyle(String id) {
        // A null id makes the key end in "null", which matches no style, so the fallback to "0"
        // covers it too.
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
        // UIManager.getInt gives 0 for a missing key, and Math.max then keeps the modulus at 1 or
        // more.
        int count = UIManager.getInt(Defaults.CALENDAR_EVENTSTYLE_COUNT_PREF);
        // With a count of 5, successive calls give styles 1, 2, 3, 4, 0, 1 and so on; with a count
        // of 0 or 1, every call gives "0".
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

    /**
     * The four view actions differ only in the mode they pass; setViewMode commits edits and shows
     * _date in the new view.
     */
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
        // The day, week or month of today, according to the current mode.
        _date = System.currentTimeMillis();
        showDate();
    }

    /**
     * These two set _date to now and also change the mode.
     */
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

    /**
     * The step depends on the mode: day mode moves one day, week mode seven days, and month and
     * list modes move a whole month through DateUtils, in the calendar time zone.
     */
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
        // showDate widens _date again to the span of the mode, so after a move of a month _date
        // only needs to fall somewhere inside that month.
        showDate();
    }

    /**
     * The navigator shows the month before or after the one it shows.
     */
    public void previousMonth() {
        // Pages from the navigator's first shown date; the flags are recounted because
        // updateFlaggedDates asks for the range the navigator now shows.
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
        // The cast assumes the layout from UIManager is a CalendarLayout, which owns the
        // go-to-date keys.
        final CalendarLayout layout = (CalendarLayout)_layout;
        JPanel panel = (JPanel)layout.getContainer(this, CalendarLayout.L_GOTODATE);
        final DatePicker picker = (DatePicker)layout.getComponent(this, CalendarLayout.L_GOTODATE, CalendarLayout.L_GOTODATE_DATEPICKER);
        final JComboBox viewType = (JComboBox)layout.getComponent(this, CalendarLayout.L_GOTODATE, CalendarLayout.L_GOTODATE_VIEWTYPE);
        // The dialog is built once; later calls only reload the picker and the combo and show it
        // again.
        if (_gotoDialog == null) {
            // Modal, so the setVisible(true) at the end blocks until OK or Cancel hides the
            // dialog.
            _gotoDialog = new JDialog((Frame)SwingUtilities.getWindowAncestor(_mainPanel),
                getResourceAsString("gotodate.title"), true);
            _gotoDialog.getContentPane().add(panel);
            ((JButton)layout.getComponent(this, CalendarLayout.L_GOTODATE, CalendarLayout.L_GOTODATE_OKBUTTON)).addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _gotoDialog.setVisible(false);
                    // With no date picked, OK still switches to the chosen view, around the old
                    // _date.
                    if (picker.getDate() != null) {
                        _date = picker.getDate().getTime();
                    }
                    // The combo's index is passed as the mode, so its items must stay in the order
                    // DAY, WEEK, MONTH, LIST.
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
        // The picker gets the calendar time zone every time, in case the preference has changed
        // since the last call.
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
        // The in-place edit of the view that is about to be replaced is stored first.
        commitEdits();
        _viewMode = mode;
        Object toggle;
        String tooltip;
        if (mode == DAY || mode == WEEK) {
            // Day and week mode share the day scroll pane; they differ only in the span that
            // showDate gives the day view.
            _layout.add(this, L_CALENDAR, L_DAY_VIEW, _dayScrollPane);
            _currentView = _dayView;
            toggle = mode == DAY ? L_TOOLBAR_DAYVIEW : L_TOOLBAR_WEEKVIEW;
            tooltip = mode == DAY ? "dayview" : "weekview";
        }
        else if (mode == MONTH) {
            // Month mode is drawn by the WeekView, which lays out a whole month in week rows.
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
        // Day mode keeps this span, from the start to the end of _date's day in the calendar time
        // zone.
        long start = DateUtils.startOfDayInMillis(_date, tz);
        long end = DateUtils.endOfDayInMillis(_date, tz);
        if (_viewMode == WEEK) {
            // Week mode moves start back to the first day of the week from the preferences, and
            // end forward from there.
            start = DateUtils.getPreviousDay(start, PreferencesSettings.getStartOfWeek(), tz);
            boolean fiveDays = getPreferences().get(PreferencesSettings.CALENDAR_FIVEDAYSWEEK_PREF,
                UIManager.getBoolean("Pref.fiveDaysWeek"));
            // addDays by 4 gives five days and by 6 gives seven; with a Monday start and the
            // five-day preference, the span runs to the end of Friday.
            end = DateUtils.endOfDayInMillis(DateUtils.addDays(start, fiveDays ? 4 : 6, tz), tz);
        }
        else if (_viewMode == MONTH || _viewMode == LIST) {
            // The list view shows the same month span as month mode.
            start = DateUtils.getStartOfMonth(_date, tz);
            end = DateUtils.getEndOfMonth(_date, tz);
        }
        DateSpan span = new DateSpan(start, end);
        _currentView.setDateSpan(span);
        // The navigator follows _date and marks the span shown, so the two stay in step whatever
        // mode caused the change.
        _monthView.setFirstDisplayedDate(_date);
        _monthView.setSelectedDateSpan(span);
        updateFlaggedDates();
    }

    /**
     * Marks the navigator's days on which an appointment starts.
     */
    private void updateFlaggedDates() {
        // Asks the model for the items in the whole range the navigator shows, not only the span
        // of the current view.
        List<CalItem> items = _multi.getCalendarItems(
            new DateSpan(_monthView.getFirstDisplayedDate(), _monthView.getLastDisplayedDate()), 2);
        long[] dates = new long[items.size()];
        for (int i = 0; i < dates.length; i++) {
            // Each item is cast to Event and only its start is flagged, so an appointment lasting
            // several days marks just its first day.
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
        // Returning null means the day gets no tool tip at all.
        if (items.isEmpty()) {
            return null;
        }
        Collections.sort(items, new Comparator<CalItem>() {
            public int compare(CalItem a, CalItem b) {
                // The difference is kept as a long and turned into -1, 0 or 1, since casting a
                // long difference of times to int could overflow and give the wrong sign.
                long diff = ((Event)a).getStart() - ((Event)b).getStart();
                return diff < 0 ? -1 : (diff > 0 ? 1 : 0);
            }
        });
        // A new format each call, set to the calendar time zone, so the tool tip and the views
        // show the same times.
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        timeFormat.setTimeZone(getTimeZone());
        String format = UIManager.getString("MonthView.tooltip.format");
        int max = UIManager.getInt("MonthView.tooltip.max");
        StringBuffer text = new StringBuffer("<html><table>");
        // At most max rows are written; a max of 0, as UIManager.getInt gives for a missing key,
        // writes none.
        for (int i = 0; i < items.size() && i < max; i++) {
            Event event = (Event)items.get(i);
            // All-day items get an empty time cell; a null summary becomes an empty string, so the
            // format never prints "null".
            String time = event.isAllDay() ? "" : timeFormat.format(new Date(event.getStart()));
            String summary = event.getSummary() == null ? "" : event.getSummary();
            // The format string gets the time as argument {0} and the summary as {1}.
            text.append(MessageFormat.format(format, time, summary));
        }
        text.append("</table>");
        URL more = (URL)UIManager.get("MonthView.tooltip.moreImageUrl");
        // The image only says there are more when some rows were left out and the image URL is
        // set.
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
     * selected in the view, or on the selected day (else the day shown) at the next half hour.
     */
    private void newEvent(boolean allDay) {
        TimeZone tz = getTimeZone();
        long now = System.currentTimeMillis();
        // Rounds now up to the next multiple of half an hour counted from the epoch, strictly
        // later: 10:17 gives 10:30, and 10:30 exactly gives 11:00.
        long start = (now / HALF_HOUR + 1) * HALF_HOUR;
        DateSpan selected = getShownSelection();
        // The day is the start day of the selection when it lies inside the span shown, otherwise
        // the day of _date.
        long day = DateUtils.startOfDayInMillis(selected != null ? selected.getStart() : _date, tz);
        // No selection, or one that starts at midnight (such as a whole day picked), keeps the
        // time of day of the next half hour and moves it onto that day; at 10:17 with the 5th
        // selected, start is the 5th at 10:30.
        if (selected == null || selected.getStart() == day) {
            start = day + (start - DateUtils.startOfDayInMillis(start, tz));
        }
        else {
            // A selection with a time is rounded down to its half hour: a selection starting at
            // 14:40 gives 14:30.
            start = selected.getStart() / HALF_HOUR * HALF_HOUR;
        }
        // An all-day item covers the whole day of start; a timed item lasts exactly half an hour.
        DateSpan span = allDay
            ? new DateSpan(DateUtils.startOfDayInMillis(start, tz), DateUtils.endOfDayInMillis(start, tz))
            : new DateSpan(start, start + HALF_HOUR);
        CalItem item = _multi.createCalendarItem(span, 2);
        // When the model makes no item, no editor opens.
        if (item == null) {
            return;
        }
        // the request just made carries this item, and the editor saves it again
        if (allDay) {
            ((CachedEvent1)item).getVEvent().setAllDay(true);
        }
        editEvent((Event)item);
    }

    public void editEvent(Event event) {
        // Opening and saving are handed to EventController; this controller only decides what to
        // open.
        EventController.editEvent(event);
    }

    public void editTodo(Todo todo) {
        TodoController.editTodo(todo);
    }

    /**
     * The event selected in the current view; in the day and week views, that of the all-day row
     * when the user last pressed there (the views take the focus on a press).
     */
    private Event getSelectedEvent() {
        if (_currentView == _dayView && SwingUtilities.isDescendingFrom(
            KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner(), _allDayView)) {
            return _allDayView.getSelectedEvent();
        }
        // In the month and list views, and in the day view while the focus is outside the all-day
        // row, the current view's own selection is used.
        return _currentView.getSelectedEvent();
    }

    public void editSelectedEvent() {
        Event event = getSelectedEvent();
        if (event != null) {
            // The in-place edit is stored first, so the editor does not open with a summary that
            // is still being typed.
            _currentView.commitEdit();
            editEvent(event);
        }
    }

    /**
     * Deletes the selected appointment, or the selected task when the task pad holds the focus;
     * of a recurring one, the instances the user picks.
     */
    public void deleteEvent() {
        // The task pad is checked before the event views; with no focus owner the check is false
        // and the event path runs.
        if (_todoView.isAncestorOf(
            KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner())) {
            _todoView.deleteSelectedTodo();
            return;
        }
        Event event = getSelectedEvent();
        // Nothing happens for no selection or for an event that may not be changed.
        if (event == null || !event.isEditable()) {
            return;
        }
        if (event.isRecurring()) {
            // Recurring events ask which instances to delete; cancelling leaves everything as it
            // is.
            RecurrenceRule.ModifyRange range = showRecurrenceRangeSelector();
            if (range == null) {
                return;
            }
            _multi.deleteCalendarItem(event, range);
        }
        else {
            _multi.deleteCalendarItem(event);
        }
        // Other windows hear of the deletion, and the view then forgets the event it had selected.
        EventController.eventDeleted(event);
        _currentView.setSelectedEvent(null);
    }

    /**
     * Asks which instances of a recurring item a change applies to; null when cancelled.
     */
    public RecurrenceRule.ModifyRange showRecurrenceRangeSelector() {
        // The options come from the resources, and the second one is the default button.
        String[] options = (String[])getResourceAsObject("recur.range.list");
        int choice = JOptionPane.showOptionDialog(_mainPanel,
            getResourceAsString("recur.range.message"), getResourceAsString("recur.recurRange.text"),
            JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
        // Only the second and third buttons map to a range; the first button, or closing the
        // dialog (which gives -1), returns null, and callers treat null as cancel.
        if (choice == 1) {
            return RecurrenceRule.ModifyRange.THIS_INSTANCE;
        }
        if (choice == 2) {
            return RecurrenceRule.ModifyRange.THIS_AND_ALL;
        }
        return null;
    }

    //
    // The window's other jobs: task pad, clipboard, quick search, import and export, printing,
    // local calendars, accounts, preferences and automatic refresh.
    //

    private TodoView _todoView;
    /**
     * The appointment last cut or copied, with its start and length; null while empty.
     */
    private VEvent _clipboard;
    /**
     * The start is kept so a paste onto a day can reuse the time of day; the length is end minus
     * start, so a pasted copy lasts just as long.
     */
    private long _clipboardStart;
    private long _clipboardLength;
    private JPopupMenu _calendarPopup;
    private JFileChooser _icsChooser;
    /**
     * Package-visible; it is created with a delay of 0 and only started by startRefreshTimer,
     * after that method has set both delays.
     */
    Timer _refreshTimer;
    /**
     * The first refresh fetches changes made since the controller was built.
     */
    private long _lastRefresh = System.currentTimeMillis();
    private DayView _printDayView;
    private JPanel _printDayPage;
    private WeekView _printWeekView;

    /**
     * Joins the task pad, the quick search bar and the preferences to the window.
     */
    private void connectWindowJobs() {
        // Paste stays disabled until the first copy fills the clipboard.
        ActionManager.getInstance().getAction(A_PASTE_EVENT).setEnabled(false);
        _todoView = new TodoView(_multi);
        // The saved preference decides whether the task pad shows at start, with
        // "Pref.showTodoView" from UIManager as the default.
        showTodoPad(getPreferences().get(PreferencesSettings.CALENDAR_SHOWTODOVIEW_PREF,
            UIManager.getBoolean("Pref.showTodoView")));
        // A later change of the preference, from any place, shows or hides the pad.
        getPreferences().addPropertyChangeListener(PreferencesSettings.CALENDAR_SHOWTODOVIEW_PREF,
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    showTodoPad(Boolean.TRUE.equals(e.getNewValue()));
                }
            });
        // A change of this preference elsewhere moves the toggle and swaps the panel below the
        // navigator.
        getPreferences().addPropertyChangeListener(PreferencesSettings.CALENDAR_SHOWFOLDER_PREF,
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    boolean tree = Boolean.TRUE.equals(e.getNewValue());
                    ((AbstractButton)_layout.getComponent(CalendarController.this, L_CALENDAR,
                        tree ? L_CALENDAR_FOLDER_VIEW : L_CALENDAR_LIST_VIEW)).setSelected(true);
                    showFolderTree(tree);
                }
            });
        // One listener serves every key below, and each change re-applies all of the view
        // preferences at once.
        PropertyChangeListener applier = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                applyPreferences();
            }
        };
        String[] keys = {
            PreferencesSettings.CALENDAR_STARTHOUR_PREF, PreferencesSettings.CALENDAR_ENDHOUR_PREF,
            PreferencesSettings.CALENDAR_FIRSTDAYOFWEEK_PREF, PreferencesSettings.CALENDAR_WORKDAY_MONDAY_PREF,
            PreferencesSettings.CALENDAR_WORKDAY_TUESDAY_PREF, PreferencesSettings.CALENDAR_WORKDAY_WEDNESDAY_PREF,
            PreferencesSettings.CALENDAR_WORKDAY_THURSDAY_PREF, PreferencesSettings.CALENDAR_WORKDAY_FRIDAY_PREF,
            PreferencesSettings.CALENDAR_WORKDAY_SATURDAY_PREF, PreferencesSettings.CALENDAR_WORKDAY_SUNDAY_PREF,
            PreferencesSettings.CALENDAR_TIMEZONEON_PREF, PreferencesSettings.CALENDAR_TIMEZONE_PREF,
            PreferencesSettings.CALENDAR_AUTOREFRESH, PreferencesSettings.CALENDAR_REFRESHTIME
        };
        // Listens per key, so changes to other preferences do not re-apply these.
        for (String key : keys) {
            getPreferences().addPropertyChangeListener(key, applier);
        }
        _refreshTimer = new Timer(0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refreshCalendars();
            }
        });
        // Runs only when auto refresh is on and the interval is positive.
        startRefreshTimer();

        // The find and clear buttons call find and clearFind by name; Enter in the keyword field
        // runs find as well.
        addListener(L_CALENDAR, L_FIND_BUTTON, "find");
        addListener(L_CALENDAR, L_CLEAR_BUTTON, "clearFind");
        ((AbstractButton)_layout.getComponent(this, L_CALENDAR, L_FIND_BUTTON)).setMnemonic(
            getResourceAsInt("calendar.findButton.mnemonic"));
        ((AbstractButton)_layout.getComponent(this, L_CALENDAR, L_CLEAR_BUTTON)).setMnemonic(
            getResourceAsInt("calendar.clearButton.mnemonic"));
        ((JTextField)_layout.getComponent(this, L_CALENDAR, L_SEARCH_KEYWORD_TEXT_FIELD)).addActionListener(
            new DynamicAction(this, "find"));
        final JComboBox categories = (JComboBox)_layout.getComponent(this, L_CALENDAR, L_SEARCH_CATEGORIES_COMBO_BOX);
        fillCategories(categories);
        // categories added in the categories editor are offered the next time the list opens
        categories.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                fillCategories(categories);
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        ((JComboBox)_layout.getComponent(this, L_CALENDAR, L_SEARCH_FIELD_COMBO_BOX)).addActionListener(
            new DynamicAction(this, "searchFieldChanged"));
    }

    /**
     * Puts the task pad right of the view, or takes it away; the View menu then offers the other.
     */
    void showTodoPad(boolean show) {
        JSplitPane split = (JSplitPane)_layout.getComponent(this, L_CALENDAR, L_EVENT_TODO_SPLIT_PANE);
        // Parent checks make the call idempotent: a pad that is already shown is not added again,
        // and a hidden one is not removed.
        if (show && _todoView.getParent() == null) {
            _layout.add(this, L_CALENDAR, L_TODO_VIEW, _todoView);
            // The divider is only placed once the split pane has a width; for a width of 1000, a
            // divider of 8 and a pad 250 wide it goes to 742, and Math.max keeps it at 0 or more.
            if (split.getWidth() > 0) {
                split.setDividerLocation(Math.max(0, split.getWidth() - split.getDividerSize()
                    - _todoView.getPreferredSize().width));
            }
        }
        else if (!show && _todoView.getParent() != null) {
            _layout.remove(this, L_CALENDAR, L_TODO_VIEW, _todoView);
        }
        // The menu item names the opposite of the new state.
        ActionManager.getInstance().getAction(A_SHOW_HIDE_TODO_PAD).putValue(Action.NAME,
            UIManager.getString(show ? "Menubar.view.hideTasks" : "Menubar.view.showTasks"));
    }

    public void showHideTodoPad() {
        // Toggles by whether the pad is in a container; the preference listener may then call
        // showTodoPad again with the same value, which the parent checks make harmless.
        boolean show = _todoView.getParent() == null;
        showTodoPad(show);
        getPreferences().put(PreferencesSettings.CALENDAR_SHOWTODOVIEW_PREF, show);
    }

    /**
     * Creates a task in the selected calendar, due at the end of the day shown, and opens it.
     */
    public void newTodo() {
        TimeZone tz = getTimeZone();
        DateSpan selected = getShownSelection();
        // The task's span is the selected day, else the day of _date, from its start to its end in
        // the calendar time zone.
        long day = selected != null ? selected.getStart() : _date;
        CalItem item = _multi.createCalendarItem(new DateSpan(DateUtils.startOfDayInMillis(day, tz),
            DateUtils.endOfDayInMillis(day, tz)), 4);
        // A new task is marked as needing action before its editor opens.
        if (item != null) {
            ((CachedTodo)item).getVTodo().setStatus(CalendarItem.ItemStatus.NEEDS_ACTION);
            editTodo((Todo)item);
        }
    }

    /**
     * The view's selected span when it starts within the span shown, else null.
     */
    private DateSpan getShownSelection() {
        DateSpan selected = _currentView.getSelectedDateSpan();
        DateSpan shown = _currentView.getDateSpan();
        // A selection left over from another span, lying wholly before or after what is shown, is
        // ignored, so new items land on a day the user can see.
        if (selected == null || shown == null || selected.getStart() < shown.getStart()
            || selected.getStart() > shown.getEnd()) {
            return null;
        }
        return selected;
    }

    //
    // Clipboard
    //

    public void copyEvent() {
        Event event = getSelectedEvent();
        // Only an event of that class gives a VEvent to clone, so any other selected event, or
        // none, leaves the clipboard as it was.
        if (!(event instanceof CachedEvent1)) {
            return;
        }
        // The in-place edit is stored first, so the copy carries the text that was just typed.
        _currentView.commitEdit();
        // The clipboard keeps a clone rather than the event itself, so later edits of the event do
        // not change what a paste gives.
        _clipboard = (VEvent)((CachedEvent1)event).getVEvent().clone();
        _clipboardStart = event.getStart();
        _clipboardLength = event.getEnd() - event.getStart();
        // Once filled, the clipboard is never emptied, so paste stays enabled from now on.
        ActionManager.getInstance().getAction(A_PASTE_EVENT).setEnabled(true);
    }

    public void cutEvent() {
        Event event = getSelectedEvent();
        // Cut is copy then delete, and only for an editable event; when the user cancels the range
        // dialog of a recurring event, the copy is still made and the event stays.
        if (event != null && event.isEditable()) {
            copyEvent();
            deleteEvent();
        }
    }

    /**
     * Adds a copy of the clipboard's appointment to the selected calendar: at the time selected
     * in the view, or on the selected day at its own time of day, keeping its length.
     */
    public void pasteEvent() {
        // Nothing happens until a copy has filled the clipboard.
        if (_clipboard == null) {
            return;
        }
        TimeZone tz = getTimeZone();
        DateSpan selected = getShownSelection();
        long day = selected != null ? selected.getStart() : _date;
        long start;
        // A timed appointment pasted onto a selection with a time starts at that time; otherwise,
        // for a whole-day selection or for an all-day appointment, it keeps its own time of day on
        // the chosen day.
        if (selected != null && !_clipboard.isAllDay()
            && selected.getStart() != DateUtils.startOfDayInMillis(selected.getStart(), tz)) {
            start = selected.getStart();
        }
        else {
            // Copied from 14:00 to 15:00 and pasted onto the 3rd selected as a whole day, the copy
            // starts on the 3rd at 14:00, and the length added below ends it at 15:00.
            start = DateUtils.startOfDayInMillis(day, tz)
                + (_clipboardStart - DateUtils.startOfDayInMillis(_clipboardStart, tz));
        }
        // made whole before its one request, as MemoryCachedCalendarModel.createCalendarItem makes it
        MemoryCachedCalendarModel model = (MemoryCachedCalendarModel)_multi.getSelectedCalendar();
        // Without a calendar for new items the paste does nothing.
        if (model == null) {
            return;
        }
        VEvent event = (VEvent)model.getICalendar().createCalendarItem(CalendarItem.VEVENT);
        // A fresh ID, so the copy is a new item and not another version of the original.
        event.setID(MemoryCachedCalendar.generateID());
        event.setStartTime(new DateTime(start));
        event.setEndTime(new DateTime(start + _clipboardLength));
        event.setSummary(_clipboard.getSummary());
        event.setLocation(_clipboard.getLocation());
        event.setDescription(_clipboard.getDescription());
        // Only these fields are copied over; recurrence, attendees and other properties of the
        // original are not carried to the copy.
        event.setCategories(_clipboard.getCategories());
        event.setAllDay(_clipboard.isAllDay());
        model.addCalendarItem(new CachedEvent1(model, event, true));
    }

    //
    // Search
    //

    public void search() {
        SearchController.getInstance(_multi);
    }

    /**
     * The quick search bar: the views show only the appointments whose chosen field holds the
     * keyword, or whose category is the chosen one.
     */
    public void find() {
        // An empty search clears the filters and the keyword field instead of filtering for
        // nothing.
        CalendarQuery query = createQuery();
        if (query == null) {
            clearFind();
            return;
        }
        // each view sets the span of its own query
        setFilter(query, createQuery(), createQuery(), createQuery());
    }

    public void clearFind() {
        ((JTextField)_layout.getComponent(this, L_CALENDAR, L_SEARCH_KEYWORD_TEXT_FIELD)).setText("");
        // Null filters make every view show all items again.
        setFilter(null, null, null, null);
    }

    private void setFilter(CalendarQuery day, CalendarQuery allDay, CalendarQuery month, CalendarQuery list) {
        // The all-day row is reached through the scroll pane's column header, where createViews
        // put the header.
        _dayView.setFilter(day);
        ((DayViewHeader)_dayScrollPane.getColumnHeader().getView()).getAllDayView().setFilter(allDay);
        _weekView.setFilter(month);
        _listView.setFilter(list);
    }

    /**
     * The query of the search bar; null when there is nothing to look for. The items of the
     * field combo are: any field, summary, location, description, category.
     */
    private CalendarQuery createQuery() {
        int field = ((JComboBox)_layout.getComponent(this, L_CALENDAR, L_SEARCH_FIELD_COMBO_BOX)).getSelectedIndex();
        // The order of the names must match the items of the field combo.
        String[] names = {CalRequirement.ANY_STRING_FIELD, "SUMMARY", "LOCATION", "DESCRIPTION", "CATEGORIES"};
        // Index 4 reads the chosen category; every other index reads the keyword field, trimmed.
        Object value = field == 4
            ? ((JComboBox)_layout.getComponent(this, L_CALENDAR, L_SEARCH_CATEGORIES_COMBO_BOX)).getSelectedItem()
            : ((JTextField)_layout.getComponent(this, L_CALENDAR, L_SEARCH_KEYWORD_TEXT_FIELD)).getText().trim();
        // No selection in the field combo (index -1), no category chosen, or an empty keyword
        // gives null.
        if (field < 0 || value == null || value.toString().length() == 0) {
            return null;
        }
        List<CalRequirement> requirements = new ArrayList<CalRequirement>();
        // A category must be equal to the chosen one; any other field only has to contain the
        // keyword.
        requirements.add(new CalRequirement(names[field],
            field == 4 ? CalRequirement.Comparator.EQUALS : CalRequirement.Comparator.CONTAINS, value.toString()));
        CalendarQuery query = new CalendarQuery(2);
        query.setRequirements(requirements);
        query.setExpression("0");
        return query;
    }

    /**
     * "Category is" shows the categories combo in place of the keyword field.
     */
    public void searchFieldChanged() {
        JComponent keyword = (JComponent)_layout.getComponent(this, L_CALENDAR, L_SEARCH_KEYWORD_TEXT_FIELD);
        JComponent categories = (JComponent)_layout.getComponent(this, L_CALENDAR, L_SEARCH_CATEGORIES_COMBO_BOX);
        boolean category = ((JComboBox)_layout.getComponent(this, L_CALENDAR, L_SEARCH_FIELD_COMBO_BOX)).getSelectedIndex() == 4;
        // The pair swaps on whether "Category is" is chosen: shown is the part that has to leave
        // the bar, wanted the part that takes its place.
        JComponent shown = category ? keyword : categories;
        JComponent wanted = category ? categories : keyword;
        JPanel bar = (JPanel)_layout.getComponent(this, L_CALENDAR, L_SEARCH_PANEL);
        // The swap only happens while the part to leave is in the bar, so picking another text
        // field keeps the keyword field as it is.
        if (shown.getParent() == bar) {
            // The new part takes over the grid cell of the one removed, so the bar's layout does
            // not change.
            GridBagConstraints constraints = ((GridBagLayout)bar.getLayout()).getConstraints(shown);
            bar.remove(shown);
            bar.add(wanted, constraints);
            bar.revalidate();
            bar.repaint();
        }
    }

    private void fillCategories(JComboBox combo) {
        // The choice is remembered before the items are removed and set again after the combo is
        // refilled.
        Object selected = combo.getSelectedItem();
        combo.removeAllItems();
        for (String category : CategoriesController.getAllLocalCategories()) {
            combo.addItem(category);
        }
        if (selected != null) {
            combo.setSelectedItem(selected);
        }
    }

    //
    // Import and export
    //

    private JFileChooser getIcsChooser() {
        // Built once, so the next dialog opens in the folder the last one used.
        if (_icsChooser == null) {
            _icsChooser = new JFileChooser();
            _icsChooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
                public boolean accept(File file) {
                    // Directories always pass, so the user can move around; files pass only when
                    // their name, in lower case, ends in ".ics".
                    return file.isDirectory() || file.getName().toLowerCase().endsWith(".ics");
                }
                public String getDescription() {
                    return getResourceAsString("cc.importExport.icsFileType");
                }
            });
        }
        return _icsChooser;
    }

    /**
     * Clears the file name left by an import, so that an export does not overwrite that file.
     */
    private static JFileChooser proposeNoFile(JFileChooser chooser) {
        // An empty file name makes the chooser show no file, so a name picked for an import is not
        // offered for an export.
        chooser.setSelectedFile(new File(""));
        return chooser;
    }

    /**
     * Reads an iCalendar file into the selected calendar, showing progress; a failure is told.
     */
    public void importCalendar() {
        final AbstractCalendar cal = getTargetCalendar();
        // The file dialog opens only for an editable target calendar.
        if (cal == null || !cal.isEditable()
            || getIcsChooser().showOpenDialog(_mainPanel) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        final File file = getIcsChooser().getSelectedFile();
        // A one-element array carries the exception out of the anonymous Runnable; runWithProgress
        // returns only when the work is done, so it can be read right after.
        final Exception[] failure = new Exception[1];
        runWithProgress("cc.import.progress", new Runnable() {
            public void run() {
                try {
                    // The file is read as UTF-8, and the reader is closed even when the import
                    // throws.
                    Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                    try {
                        cal.importCalendar(reader);
                    }
                    finally {
                        reader.close();
                    }
                }
                catch (Exception e) {
                    log("import " + file, e);
                    failure[0] = e;
                }
            }
        });
        if (failure[0] != null) {
            JOptionPane.showMessageDialog(_mainPanel, getResourceAsString("cc.import.error.message"),
                getResourceAsString("cc.import.error.title"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Writes the selected calendar to an iCalendar file, showing progress.
     */
    public void exportCalendar() {
        final AbstractCalendar cal = getTargetCalendar();
        // The target must have a model, because the model does the writing.
        if (cal == null || cal.getCalendarModel() == null
            || proposeNoFile(getIcsChooser()).showSaveDialog(_mainPanel) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File chosen = getIcsChooser().getSelectedFile();
        // A missing extension is added: "work" becomes "work.ics", while "Work.ICS" stays as it
        // is, since the test ignores case.
        final File file = chosen.getName().toLowerCase().endsWith(".ics")
            ? chosen : new File(chosen.getPath() + ".ics");
        final Exception[] failure = new Exception[1];
        runWithProgress("cc.export.progress", new Runnable() {
            public void run() {
                try {
                    cal.getCalendarModel().exportCalendar(file);
                }
                catch (Exception e) {
                    log("export " + file, e);
                    failure[0] = e;
                }
            }
        });
        // Failure is also assumed when no file exists afterwards; the message is then the file's
        // path.
        if (failure[0] != null || !file.isFile()) {
            JOptionPane.showMessageDialog(_mainPanel, failure[0] != null ? failure[0].getMessage() : file.getPath(),
                getResourceAsString("calendar.operation.failed"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Runs the work on its own thread while the modal progress dialog (title and text from
     * prefix + ".title" and ".text") shows; returns when it is done.
     */
    private void runWithProgress(String prefix, final Runnable work) {
        // The work starts on a new thread before the dialog shows, and it may already be finished
        // when the dialog opens.
        final JDialog progress = Utilities.createProgressDialog(_mainPanel,
            getResourceAsString(prefix + ".title"), getResourceAsString(prefix + ".text"));
        progress.setLocationRelativeTo(_mainPanel);
        new Thread(new Runnable() {
            public void run() {
                try {
                    work.run();
                }
                finally {
                    // The dialog is disposed on the event thread even when the work throws, so the
                    // wait below always ends.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            progress.dispose();
                        }
                    });
                }
            }
        }).start();
        // Modal, so this returns only after the dispose queued above has run.
        progress.setVisible(true);
    }

    //
    // Printing
    //

    /**
     * One page of the current view's span, drawn by the print painters: the day or week as a
     * day view, the month (also for the list) as a month view, scaled down to fit the printable
     * area of the format.
     */
    public Pageable getPageable(PageFormat format) {
        final JComponent page;
        // Prints the span the current view shows, whatever the mode.
        DateSpan span = _currentView.getDateSpan();
        if (_viewMode == DAY || _viewMode == WEEK) {
            // The print views and the page are built once and reused; they use print painters and
            // are never shown in a window.
            if (_printDayView == null) {
                _printDayView = new DayView(_multi);
                _printDayView.setPainter(new DayPrinter(_multi));
                _printDayView.setTimeLabel(new TimeLabel());
                _printDayPage = new JPanel(new BorderLayout());
                // the header stands over the days, right of the time labels
                JPanel north = new JPanel(new BorderLayout());
                // A strut as wide as the time labels keeps the day header over the day columns and
                // not over the labels.
                north.add(Box.createHorizontalStrut(_printDayView.getTimeLabel().getPreferredSize().width),
                    BorderLayout.WEST);
                north.add(new DayViewHeader(_printDayView), BorderLayout.CENTER);
                _printDayPage.add(north, BorderLayout.NORTH);
                _printDayPage.add(_printDayView.getTimeLabel(), BorderLayout.WEST);
                _printDayPage.add(_printDayView, BorderLayout.CENTER);
            }
            _printDayView.setDateSpan(span);
            page = _printDayPage;
        }
        else {
            if (_printWeekView == null) {
                _printWeekView = new WeekView(_multi);
                _printWeekView.setPainter(new WeekPrinter(_multi));
            }
            // The first day of the week is set again on each print, as the preference may have
            // changed.
            _printWeekView.setStartOfWeek(PreferencesSettings.getStartOfWeek());
            _printWeekView.setDateSpan(span);
            page = _printWeekView;
        }
        Book book = new Book();
        book.append(new Printable() {
            public int print(Graphics g, PageFormat pf, int index) {
                // The Book holds one page, so index 0 is the only page there is.
                if (index > 0) {
                    return NO_SUCH_PAGE;
                }
                // A first layout at the printable size tells how tall the page wants to be at that
                // width.
                page.setBounds(0, 0, (int)pf.getImageableWidth(), (int)pf.getImageableHeight());
                layoutTree(page);
                // Tall content is scaled down and short content is never scaled up: with 648
                // points of printable height and a page that wants 1296, scale is 0.5.
                double scale = Math.min(1.0, pf.getImageableHeight() / page.getPreferredSize().height);
                // The page is then laid out at the printable size divided by the scale (twice the
                // size at 0.5), so it fills the whole printable area once scaled.
                int width = (int)(pf.getImageableWidth() / scale);
                int height = (int)(pf.getImageableHeight() / scale);
                page.setBounds(0, 0, width, height);
                layoutTree(page);
                // Works on a copy of the Graphics, so the translate, scale and clip do not reach
                // the caller's Graphics.
                Graphics2D g2 = (Graphics2D)g.create();
                g2.translate(pf.getImageableX(), pf.getImageableY());
                g2.scale(scale, scale);
                g2.clipRect(0, 0, width, height);
                page.printAll(g2);
                g2.dispose();
                return PAGE_EXISTS;
            }
        }, format);
        return book;
    }

    /**
     * Lays out the page and everything in it; it is shown in no window, so validate does not.
     */
    private static void layoutTree(Component c) {
        // Walks the whole tree and calls doLayout on each container, parents before children, so
        // each child lays out with the bounds its parent has just given it.
        if (c instanceof java.awt.Container) {
            ((java.awt.Container)c).doLayout();
            for (Component child : ((java.awt.Container)c).getComponents()) {
                layoutTree(child);
            }
        }
    }

    //
    // Local calendars
    //

    /**
     * Asks for a name and adds a local calendar of that name; a name in use is asked again.
     */
    public void newLocalCalendar() {
        CalendarAccountManager manager = CalendarAccountManager.getAccountManager();
        CalendarAccount local = manager.getLocalAccount();
        String prompt = getResourceAsString("localcalendar.nameprompt");
        // Asks again until a calendar is made or the user cancels; a blank name counts as cancel.
        while (true) {
            String name = JOptionPane.showInputDialog(_mainPanel, prompt);
            if (name == null || name.trim().length() == 0) {
                return;
            }
            try {
                // The trimmed name is used, and any ServiceException is taken as a name in use, so
                // the prompt changes to the conflict message.
                AbstractCalendar cal = local.createNewCalendar(name.trim(), null);
                addCalendar(cal);
                // The local account's listeners hear of the new calendar.
                manager.fireLocalAccountChanged(cal);
                return;
            }
            catch (ServiceException se) {
                log("new local calendar", se);
                prompt = getResourceAsString("localcalendar.nameconflict");
            }
        }
    }

    /**
     * Deletes the selected local calendar, with its file, after asking; the default one stays.
     */
    public void deleteLocalCalendar() {
        AbstractCalendar cal = getTargetCalendar();
        CalendarAccountManager manager = CalendarAccountManager.getAccountManager();
        CalendarAccount local = manager.getLocalAccount();
        // Only local calendars are deleted here; server calendars go through
        // deleteSelectedCalendar.
        if (cal == null || !cal.isLocal()) {
            return;
        }
        if (keepDefaultCalendar(local, cal)) {
            return;
        }
        if (JOptionPane.showConfirmDialog(_mainPanel,
            getResourceAsString("localcalendar.deleteconfirm") + getDisplayName(cal) + "?",
            getResourceAsString("localcalendar.deletetitle"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        // The calendar leaves the views and is closed before the account removes it.
        closeDeleted(cal);
        try {
            local.removeCalendar(cal);
        }
        catch (ServiceException se) {
            // A failure is shown, but the account's listeners are still told.
            showFailure(se);
        }
        manager.fireLocalAccountChanged(cal);
    }

    /**
     * Whether cal is its account's default calendar, which is kept, and then says so; the store
     * hands out one object per id.
     */
    private boolean keepDefaultCalendar(CalendarAccount account, AbstractCalendar cal) {
        try {
            // An identity test, like the one in loadAccounts; a store error counts as "not the
            // default", and deletion then goes on.
            if (cal._calendar == null || cal._calendar != account.getStore().getCalendar(account.getDefaultCalendarId())) {
                return false;
            }
        }
        catch (ServiceException se) {
            return false;
        }
        JOptionPane.showMessageDialog(_mainPanel, getResourceAsString("localcalendar.keepdefault"),
            getResourceAsString("calendar.operation.failed"), JOptionPane.WARNING_MESSAGE);
        return true;
    }

    private static String getDisplayName(AbstractCalendar cal) {
        // The display name of the cached calendar wins; without one, or without a cached calendar,
        // the calendar's own name is used.
        String name = cal._calendar != null ? cal._calendar.getDisplayName() : null;
        return name != null ? name : cal.getName();
    }

    public void showSelectedCalendar() {
        AbstractCalendar cal = getTargetCalendar();
        if (cal != null) {
            setCalendarVisible(cal, true);
        }
    }

    public void hideSelectedCalendar() {
        AbstractCalendar cal = getTargetCalendar();
        if (cal != null) {
            setCalendarVisible(cal, false);
        }
    }

    public void changeCalendarDisplayName() {
        AbstractCalendar cal = getTargetCalendar();
        // A calendar without a cached calendar has no display name to change.
        if (cal == null || cal._calendar == null) {
            return;
        }
        // The dialog starts filled with the current display name, and a blank answer changes
        // nothing.
        String name = (String)JOptionPane.showInputDialog(_mainPanel, getResourceAsString("calendar.renameprompt"),
            null, JOptionPane.QUESTION_MESSAGE, null, null, getDisplayName(cal));
        if (name == null || name.trim().length() == 0) {
            return;
        }
        try {
            // a hidden calendar is not open yet, as publishFreeBusy opens it too
            cal.open();
            cal._calendar.setDisplayName(name.trim());
        }
        catch (ServiceException se) {
            showFailure(se);
            return;
        }
        // The row's label is updated at once instead of waiting for a property change.
        JComponent[] row = _rows.get(cal);
        if (row != null) {
            ((JLabel)row[1]).setText(name.trim());
        }
        CalendarAccountManager.getAccountManager().fireLocalAccountChanged(cal);
    }

    /**
     * A press on a calendar's row makes it the one the list's actions work on, and the one new
     * items go to when the views show it and the user may change it.
     */
    private void pressCalendarRow(AbstractCalendar cal) {
        // Kept even when selectForNewItems refuses the calendar, so the list's actions still work
        // on the row pressed.
        _listCalendar = cal;
        selectForNewItems(cal);
    }

    /**
     * A calendar of the views becomes the one new items go to when they show it and the user may
     * change it; otherwise the one they go to stays.
     */
    void selectForNewItems(AbstractCalendar cal) {
        MemoryCachedCalendarModel model = cal.getCalendarModel();
        // The model must already be part of the shared model, so a calendar that has a row but no
        // model in the views is never made the target.
        if (model != null && cal.isVisible() && cal.isEditable() && _multi.getCalendars().contains(model)) {
            _multi.setSelectedCalendar(model);
        }
    }

    /**
     * The popup trigger on a calendar's row selects it and shows the calendar menu.
     */
    private void showCalendarPopup(MouseEvent e, AbstractCalendar cal) {
        // Called on both press and release, so the menu opens on whichever event the platform uses
        // as the popup trigger.
        if (!e.isPopupTrigger()) {
            return;
        }
        pressCalendarRow(cal);
        if (_calendarPopup == null) {
            // Built on first use from the "calendarPopup" resource, and reused after that.
            _calendarPopup = Utilities.createPopup((Object[])getResourceAsObject("calendarPopup"));
        }
        _calendarPopup.show((Component)e.getSource(), e.getX(), e.getY());
    }

    //
    // Accounts and preferences
    //

    public void showAccounts() {
        AccountController.getInstance().setVisible(true);
    }

    /**
     * Removes the account selected in the tree and its calendars, after asking; the local
     * account stays.
     */
    public void deleteThisAccount() {
        // Works only on the account selected in the tree; with none selected, nothing happens.
        CalendarAccount account = getFolderTree().getSelectedAccount();
        CalendarAccountManager manager = CalendarAccountManager.getAccountManager();
        if (account == null) {
            return;
        }
        // The local account is never removed; a warning is shown instead.
        if (account == manager.getLocalAccount()) {
            JOptionPane.showMessageDialog(_mainPanel, getResourceAsString("account.keeplocal"),
                getResourceAsString("calendar.operation.failed"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (JOptionPane.showConfirmDialog(_mainPanel, getResourceAsString("account.deleteconfirm"),
            getResourceAsString("account.deleteconfirmtitle"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        AbstractCalendar[] calendars = account.getCalendars();
        if (calendars != null) {
            // Each calendar leaves the views before the account itself goes.
            for (AbstractCalendar cal : calendars) {
                removeCalendar(cal);
            }
        }
        manager.removeCalendarAccount(account);
    }

    public void accountProperties() {
        CalendarAccount account = getFolderTree().getSelectedAccount();
        if (account != null) {
            // A new properties window is made each time.
            AccountPropertiesFrame frame = new AccountPropertiesFrame(getFrame(), account);
            frame.setLocationRelativeTo(_mainPanel);
            frame.setVisible(true);
        }
    }

    public void showPreferences() {
        PreferenceController.getInstance().setVisible(true);
    }

    /**
     * Brings the views in step with the preferences: work hours, work days and first day of
     * the week, time zone, and the refresh timer.
     */
    private void applyPreferences() {
        // The work hours come from the preferences, with the UIManager values as defaults.
        _dayView.setWorkStartHour(getPreferences().get(PreferencesSettings.CALENDAR_STARTHOUR_PREF,
            UIManager.getInt("Pref.work.startHour")));
        _dayView.setWorkEndHour(getPreferences().get(PreferencesSettings.CALENDAR_ENDHOUR_PREF,
            UIManager.getInt("Pref.work.endHour")));
        _weekView.setStartOfWeek(PreferencesSettings.getStartOfWeek());
        // updateUI lets the navigator pick up the changed first day and work days before it gets
        // the time zone again.
        _monthView.updateUI();
        _monthView.setTimeZone(getTimeZone());
        // Shows the same date again, so a changed time zone or week start moves the spans of the
        // views and of the navigator.
        showDate();
        startRefreshTimer();
    }

    /**
     * Refreshes every calendar.refresh.time minutes while calendar.refresh.auto is on.
     */
    private void startRefreshTimer() {
        // Stopped first, so turning auto refresh off, or setting the minutes to 0, leaves no timer
        // running.
        _refreshTimer.stop();
        int minutes = getPreferences().get(PreferencesSettings.CALENDAR_REFRESHTIME, UIManager.getInt("Pref.refreshTime"));
        if (getPreferences().get(PreferencesSettings.CALENDAR_AUTOREFRESH, UIManager.getBoolean("Pref.autoRefresh"))
            && minutes > 0) {
            // minutes times the interval from UIManager, used as the Timer's delay in
            // milliseconds; the first firing waits just as long as the later ones.
            int delay = (int)(minutes * ((Long)UIManager.get("CalendarController.calendarUpdateInterval")).longValue());
            _refreshTimer.setDelay(delay);
            _refreshTimer.setInitialDelay(delay);
            _refreshTimer.start();
        }
    }

    /**
     * Fetches what changed on the servers since the last refresh and shows the calendars again.
     */
    void refreshCalendars() {
        // The old time is read before it is replaced, so each refresh asks for what changed since
        // the start of the previous one.
        long last = _lastRefresh;
        _lastRefresh = System.currentTimeMillis();
        for (AbstractCalendar cal : _rows.keySet()) {
            // Only server calendars that are connected are asked for changes; local calendars skip
            // the fetch.
            if (!cal.isLocal() && cal.isConnected()) {
                cal.fetchNewEvents(last);
            }
        }
        // The shared model reloads after the fetches, so every view shows the new items.
        _multi.refreshCalendars();
    }

    /**
     * Double click edits the appointment under the mouse; the popup trigger selects it and shows
     * the appointment menu.
     */
    private class ViewMouseHandler extends MouseAdapter {
        /**
         * A double click opens the appointment on its second press, which has started the
         * in-place edit: the edit's component takes the click that follows. A press in the day
         * view's timed grid or its all-day row ends the other's in-place edit, whose end takes
         * the focus back to it, and so gives the focus back to the row pressed.
         */
        public void mousePressed(MouseEvent e) {
            if (e.getSource() == _dayView || e.getSource() == _allDayView) {
                (e.getSource() == _dayView ? _allDayView : _dayView).commitEdit();
                ((AbstractDateView)e.getSource()).requestFocus();
            }
            // The view sent the first press to the in-place edit; on the second press the edit is
            // cancelled rather than stored, and the editor window opens.
            if (e.getClickCount() == 2 && e.getSource() instanceof AbstractDateView) {
                AbstractDateView view = (AbstractDateView)e.getSource();
                Event event = view.getEventAt(e.getX(), e.getY());
                if (event != null) {
                    view.cancelEdit();
                    editEvent(event);
                }
            }
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            showPopup(e);
        }

        private void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                if (e.getSource() instanceof AbstractDateView) {
                    AbstractDateView view = (AbstractDateView)e.getSource();
                    // The popup works on the event under the mouse, or on none when the press is
                    // on empty space.
                    view.setSelectedEvent(view.getEventAt(e.getX(), e.getY()));
                }
                // The menu also opens over the list view, whose selection is left as it is.
                _eventPopup.show((Component)e.getSource(), e.getX(), e.getY());
            }
        }
    }

    //
    // Server accounts: connection, calendars, permissions and subscriptions.
    //

    /**
     * File > New > Remote Calendar Account: the accounts dialog's new-account panel. Its OK adds
     * the account, connects it and shows its calendars.
     */
    public void connectCalendar() {
        AccountConnectManager.connect(getFrame());
    }

    private Frame getFrame() {
        return (Frame)SwingUtilities.getWindowAncestor(_mainPanel);
    }

    /**
     * Joins the list/tree switch.
     */
    private void connectAccountJobs() {
        final AbstractButton folderButton = (AbstractButton)_layout.getComponent(this, L_CALENDAR, L_CALENDAR_FOLDER_VIEW);
        ActionListener switcher = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showFolderTree(folderButton.isSelected());
            }
        };
        folderButton.addActionListener(switcher);
        ((AbstractButton)_layout.getComponent(this, L_CALENDAR, L_CALENDAR_LIST_VIEW)).addActionListener(switcher);
        // setSelected fires no action event, so the switcher above does not run here, and the
        // bottom panel stays whatever the layout put there.
        folderButton.setSelected(getPreferences().get("calendar.view.showFolder", false));
    }

    private JDialog _createCalendarDialog;
    private boolean _createCalendarOK;

    /**
     * Puts the folder tree or the calendar list below the month navigator.
     */
    void showFolderTree(boolean tree) {
        JSplitPane left = (JSplitPane)_layout.getComponent(this, L_CALENDAR, L_LEFT_PANEL);
        // The divider position is kept across the swap, so the navigator above keeps its size.
        int divider = left.getDividerLocation();
        if (tree) {
            getFolderTree().refreshTree();
            left.setBottomComponent((Component)_layout.getComponent(this, L_CALENDAR, L_CALENDAR_FOLDER_TREE_PANEL));
        }
        else {
            left.setBottomComponent((Component)_layout.getComponent(this, L_CALENDAR, L_CALENDARS_LIST_PANEL));
        }
        left.setDividerLocation(divider);
        // Saved under the same key that connectAccountJobs reads at start-up.
        getPreferences().put("calendar.view.showFolder", tree);
    }

    CalendarFolderTreeView getFolderTree() {
        return (CalendarFolderTreeView)_layout.getComponent(this, L_CALENDAR, L_CALENDAR_FOLDER_TREE);
    }

    /**
     * Connects the stored server accounts (asking for passwords not remembered) and shows their
     * calendars, the default one visible.
     */
    public void reconnectAccounts() {
        for (CalendarAccount account : CalendarAccountManager.getAccountManager().getAllAccounts()) {
            // Local accounts and accounts already connected are skipped.
            if (account.getAccountType() != CalendarAccount.AccountType.LocalAccount && !account.isConnected()) {
                account.connect(getFrame());
                AbstractCalendar[] calendars = account.getCalendars();
                if (calendars == null) {
                    continue;
                }
                String defaultId = account.getDefaultCalendarId();
                for (AbstractCalendar cal : calendars) {
                    // The default calendar is matched by name, ignoring case, with or without a
                    // trailing slash.
                    boolean isDefault = cal.getName().equalsIgnoreCase(defaultId)
                        || cal.getName().equalsIgnoreCase(defaultId + "/");
                    // The default calendar gets the account's style; every other calendar gets the
                    // next style in turn, replacing the one it had.
                    cal.setEventStyle(isDefault ? getStyle(account.getDefaultStyle()) : getNextStyle());
                    addCalendar(cal);
                    // Set after addCalendar, so the shared listener is already in place and a
                    // change to visible opens the calendar through openCalendar.
                    cal.setVisible(isDefault);
                }
            }
        }
    }

    /**
     * The account the tree has selected, else the default server account.
     */
    private CalendarAccount getTargetAccount() {
        CalendarFolderTreeView tree = getFolderTree();
        // The tree counts only while it is on screen, so a selection left in a hidden tree does
        // not steer these actions.
        if (tree.isShowing() && tree.getSelectedAccount() != null) {
            return tree.getSelectedAccount();
        }
        return CalendarAccountManager.getAccountManager().getDefaultAccount();
    }

    /**
     * The calendar selected in the tree when it shows, else the one last pressed in the list,
     * else the one new items go to.
     */
    private AbstractCalendar getTargetCalendar() {
        CalendarFolderTreeView tree = getFolderTree();
        if (tree.isShowing()) {
            return tree.getSelectedCalendar();
        }
        // containsKey of null is false, so the list's choice counts only after a press and only
        // while that calendar still has a row.
        if (_rows.containsKey(_listCalendar)) {
            return _listCalendar;
        }
        // The last fallback is the calendar new items go to; when no row holds it, the result is
        // null and callers do nothing.
        for (AbstractCalendar cal : _rows.keySet()) {
            if (cal.getCalendarModel() != null && cal.getCalendarModel() == _multi.getSelectedCalendar()) {
                return cal;
            }
        }
        return null;
    }

    private CalendarAccount getAccount(AbstractCalendar cal) {
        // The account is looked up from the calendar's connection properties.
        return CalendarAccountManager.getAccountManager().getCalendarAccount(cal.getConnectionProperties(null));
    }

    private void showFailure(Exception e) {
        log("account job", e);
        JOptionPane.showMessageDialog(_mainPanel, e.getMessage(), getResourceAsString("calendar.operation.failed"),
            JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Asks for the name of a new calendar; for Exchange also its type. Gives {name, FolderType}
     * (the type null but for Exchange), or null when cancelled.
     */
    private String[] askCalendarName(boolean exchange) {
        if (!exchange) {
            String name = JOptionPane.showInputDialog(_mainPanel, getResourceAsString("calendar.nameprompt"));
            // A blank or cancelled name gives null; other servers have no folder type, so the
            // second element is null.
            return name == null || name.trim().length() == 0 ? null : new String[] {name.trim(), null};
        }
        CalendarLayout layout = (CalendarLayout)_layout;
        Object key = CalendarLayout.L_CREATE_EXCHANGE_CALENDAR;
        JPanel panel = (JPanel)layout.getContainer(this, key);
        javax.swing.JTextField name = (javax.swing.JTextField)layout.getComponent(this, key, CalendarLayout.L_CREATE_EXCHANGE_CALENDAR_NAME);
        JComboBox type = (JComboBox)layout.getComponent(this, key, CalendarLayout.L_CREATE_EXCHANGE_CALENDAR_FOLDER_TYPE);
        // Built once, like the go-to-date dialog; the OK flag tells OK apart from Cancel or
        // closing the window.
        if (_createCalendarDialog == null) {
            _createCalendarDialog = new JDialog(getFrame(), getResourceAsString("createExchangeCalendar.title"), true);
            _createCalendarDialog.getContentPane().add(panel);
            ((JButton)layout.getComponent(this, key, CalendarLayout.L_CREATE_EXCHANGE_CALENDAR_OKBUTTON)).addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _createCalendarOK = true;
                    _createCalendarDialog.setVisible(false);
                }
            });
            ((JButton)layout.getComponent(this, key, CalendarLayout.L_CREATE_EXCHANGE_CALENDAR_CANCELBUTTON)).addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    _createCalendarDialog.setVisible(false);
                }
            });
            _createCalendarDialog.pack();
        }
        // The flag and the fields are reset each time, so an old answer cannot come back.
        _createCalendarOK = false;
        name.setText("");
        type.setSelectedIndex(0);
        _createCalendarDialog.setLocationRelativeTo(_mainPanel);
        // Modal: this returns once OK or Cancel hides the dialog, or the window is closed.
        _createCalendarDialog.setVisible(true);
        if (!_createCalendarOK || name.getText().trim().length() == 0) {
            return null;
        }
        // the combo lists appointments first, then tasks
        return new String[] {name.getText().trim(), type.getSelectedIndex() == 0 ? "2" : "4"};
    }

    /**
     * The permission dialog of the server's calendar behind the cached one.
     */
    private void showPermission(CachedICalendar calendar, Properties props) {
        // Without a cached calendar, or without its server calendar behind it, there is nothing to
        // set permissions on, and the same denial message shows as for a failure.
        if (calendar == null || calendar.getOnlineCalendar() == null) {
            JOptionPane.showMessageDialog(_mainPanel, getResourceAsString("exchange.premission.deny"),
                getResourceAsString("calendar.operation.failed"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            // A RuntimeException from the dialog is logged and shown as a denial instead of
            // reaching the action.
            PermissionFactory.showPermissionDialog(calendar.getOnlineCalendar(), props);
        }
        catch (RuntimeException re) {
            log("permission", re);
            JOptionPane.showMessageDialog(_mainPanel, getResourceAsString("exchange.premission.deny"),
                getResourceAsString("calendar.operation.failed"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The subscription dialog of the account; the calendars subscribed join the account and the
     * list, those unsubscribed leave them.
     */
    private void subscribe(CalendarAccount account) {
        // Nothing happens for no account or for one that is not connected.
        if (account == null || !account.isConnected()) {
            return;
        }
        SubscriptionInformation[] infos = PermissionFactory.showSubscriptionDialog(account);
        // Null from the dialog means it was cancelled, and nothing changes.
        if (infos == null) {
            return;
        }
        for (SubscriptionInformation info : infos) {
            CachedICalendar ical = info.getCalendar();
            if (ical == null) {
                continue;
            }
            if (info.isSubscribed()) {
                // A newly subscribed calendar is wrapped, styled in turn, joined to the account
                // and added to the list.
                AbstractCalendar cal = new MemoryCachedCalendar(ical, account.getProperties());
                cal.setEventStyle(getNextStyle());
                account.addSubscribedCalendars(cal);
                addCalendar(cal);
            }
            else {
                for (AbstractCalendar cal : account.getCalendars()) {
                    // Calendars are matched by calendar ID, ignoring case; each match is closed
                    // and leaves the list before the account drops it.
                    if (cal._calendar != null && cal._calendar.getCalID().equalsIgnoreCase(ical.getCalID())) {
                        cal.close();
                        removeCalendar(cal);
                    }
                }
                account.removeSubscribedCalendars(ical);
            }
        }
        // The subscriptions and the account preferences are saved once, after all changes.
        account.saveSubscribedCalendars();
        CalendarAccountManager.getAccountManager().savePrefs();
    }

    /**
     * Takes the account (the one selected in the tree, else the default one) offline or back
     * online; the menu item then offers the other way.
     */
    public void accountOnOffline() {
        CalendarAccount account = getTargetAccount();
        // Does nothing for the local account or for one that is not connected.
        if (account == null || !account.isConnected()
            || account.getAccountType() == CalendarAccount.AccountType.LocalAccount) {
            return;
        }
        if (account.isOnline()) {
            account.goOffLine();
        }
        else {
            account.goOnLine();
        }
        // After the switch, the menu item offers the opposite way for this account.
        ActionManager.getInstance().getAction(A_ACCOUNT_ONOFFLINE).putValue(javax.swing.Action.NAME,
            getResourceAsString(account.isOnline() ? "account.offline" : "account.online"));
    }

    /**
     * Actions > Subscribe: the subscriptions of the default server account.
     */
    public void subscribe() {
        subscribe(CalendarAccountManager.getAccountManager().getDefaultAccount());
    }

    /**
     * Actions > Publish Free/Busy: the busy times of the selected calendar over the free/busy
     * range ahead, written as an iCalendar file where the user chooses.
     */
    public void publishFreeBusy() {
        AbstractCalendar cal = getTargetCalendar();
        if (cal == null || cal._calendar == null) {
            return;
        }
        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
        // The chooser proposes "freebusy.ifb" in whatever folder it starts in.
        chooser.setSelectedFile(new java.io.File("freebusy.ifb"));
        if (chooser.showSaveDialog(_mainPanel) != javax.swing.JFileChooser.APPROVE_OPTION) {
            return;
        }
        long now = System.currentTimeMillis();
        // The range in days from the preferences (90 by default) times 86,400,000 ms per day; the
        // L keeps the product in long, since 90 days is 7,776,000,000 ms, which does not fit in an
        // int.
        long range = getPreferences().get("calendar.meeting.freebusyRange", 90) * 86400000L;
        try {
            org.pelrarix.groupware.glow.calendar.RFC2445Stream stream = new org.pelrarix.groupware.glow.calendar.RFC2445Stream();
            // The free/busy data is wrapped in a VCALENDAR with VERSION 2.0, the form the
            // iCalendar format asks for.
            stream.beginComponent("VCALENDAR");
            stream.addSimpleProperty("VERSION", "2.0");
            // The calendar is opened before the fetch, as a hidden one is not open yet.
            cal.open();
            cal._calendar.fetchFreeBusy(new DateTime(now),
                new DateTime(now + range)).toRFC2445(stream);
            stream.endComponent();
            // The stream's text is written as UTF-8 to the chosen file.
            java.io.Writer out = new java.io.OutputStreamWriter(new java.io.FileOutputStream(chooser.getSelectedFile()), "UTF-8");
            out.write(stream.toString());
            out.close();
        }
        catch (Exception e) {
            // Any failure, from opening, fetching or writing, is logged and shown.
            showFailure(e);
        }
    }

    public void showPermission() {
        AbstractCalendar cal = getTargetCalendar();
        if (cal != null) {
            // The permission dialog gets the calendar's own connection properties.
            showPermission(cal._calendar, cal.getConnectionProperties(null));
        }
    }

    /**
     * A calendar below the one selected in the tree; WCAP servers have none.
     */
    public void createSubCalendar() {
        AbstractCalendar parent = getTargetCalendar();
        CalendarAccount account = parent == null ? null : getAccount(parent);
        if (account == null || !account.isConnected()) {
            return;
        }
        // This account type cannot make sub calendars, and the user is told so.
        if (account.getAccountType() == CalendarAccount.AccountType.SunONEAccount) {
            JOptionPane.showMessageDialog(_mainPanel, getResourceAsString("calendar.socs.cannotcreatesubfodler"));
            return;
        }
        String[] answer = askCalendarName(account.getAccountType() == CalendarAccount.AccountType.ExchangeAccount);
        if (answer == null) {
            return;
        }
        Properties props = null;
        // Only Exchange gives a folder type; it is added to the parent's connection properties,
        // and other servers get null properties.
        if (answer[1] != null) {
            props = parent.getConnectionProperties(null);
            props.setProperty("FolderType", answer[1]);
        }
        try {
            AbstractCalendar cal = account.createSubCalendar(parent, answer[0], props);
            // A null result is not added to the list.
            if (cal != null) {
                addCalendar(cal);
            }
        }
        catch (ServiceException se) {
            showFailure(se);
        }
    }

    /**
     * Deletes the calendar selected in the tree from its server, after asking.
     */
    public void deleteSelectedCalendar() {
        AbstractCalendar cal = getTargetCalendar();
        CalendarAccount account = cal == null ? null : getAccount(cal);
        // && binds tighter than ||, so this reads: no account, or not connected, or a local
        // calendar that is the account's default, which keepDefaultCalendar reports to the user.
        if (account == null || !account.isConnected() || cal.isLocal() && keepDefaultCalendar(account, cal)) {
            return;
        }
        if (JOptionPane.showConfirmDialog(_mainPanel, getResourceAsString("localcalendar.deleteconfirm") + getDisplayName(cal) + "?",
                getResourceAsString("localcalendar.deletetitle"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            // A failure is shown and the calendar stays in the views.
            account.removeCalendar(cal);
        }
        catch (ServiceException se) {
            showFailure(se);
            return;
        }
        // only a deleted calendar leaves the views
        closeDeleted(cal);
    }

    /**
     * Takes a calendar that is deleted, and the sub calendars deleted with it, out of the views
     * and closes them.
     */
    private void closeDeleted(AbstractCalendar cal) {
        // The calendar leaves the views and is closed, then its sub calendars are treated the same
        // way, depth first.
        removeCalendar(cal);
        cal.close();
        if (cal._subCalendars != null) {
            for (AbstractCalendar sub : cal._subCalendars) {
                closeDeleted(sub);
            }
        }
    }

    /**
     * A new calendar of the account selected in the tree (else the default account); it shows.
     */
    public void createNewCalendarUnderAccount() {
        CalendarAccount account = getTargetAccount();
        if (account == null || !account.isConnected()) {
            return;
        }
        String[] answer = askCalendarName(account.getAccountType() == CalendarAccount.AccountType.ExchangeAccount);
        if (answer == null) {
            return;
        }
        Properties props = null;
        if (answer[1] != null) {
            // Here the properties hold only the folder type; createSubCalendar instead starts from
            // the parent's connection properties.
            props = new Properties();
            props.setProperty("FolderType", answer[1]);
        }
        try {
            // The new calendar is added to the list and the views at once.
            addCalendar(account.createNewCalendar(answer[0], props));
        }
        catch (ServiceException se) {
            showFailure(se);
        }
    }

    /**
     * The permissions of the account's default calendar.
     */
    public void showAccountPermission() {
        CalendarAccount account = getTargetAccount();
        if (account == null || !account.isConnected()) {
            return;
        }
        try {
            // The account's default calendar is found through its store, and its permissions are
            // shown with the account's properties.
            showPermission(account.getStore().getCalendar(account.getDefaultCalendarId()), account.getProperties());
        }
        catch (ServiceException se) {
            showFailure(se);
        }
    }

    public void showSubscription() {
        // Same as subscribe(), but for the account selected in the tree when there is one.
        subscribe(getTargetAccount());
    }
}
