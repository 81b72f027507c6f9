package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.util.Properties;
import java.util.UUID;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.java.swing.app.Preferences;

import org.pelrarix.groupware.glow.application.Glow;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.cache.CachedCalendarSession;
import org.pelrarix.groupware.glow.calendar.cache.CachedICalendar;

/**
 * The task pad's hide rule, over a MultiCalendarModel holding a local calendar, wrapped as the
 * accounts do it.
 */
public class TodoViewTest {
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * One day in milliseconds, 86400000; 24L keeps the arithmetic in long.
     */
    private static final long DAY = 24L * 3600000;

    private CachedICalendar _ical;
    private MultiCalendarModel _multi;
    private JTable _table;

    /**
     * Done once for the class on the event thread; the controller made here also supplies the
     * preferences the test changes.
     */
    @BeforeClass
    public static void startProgram() throws Exception {
        // The application and its calendar module, as the program starts them (no frame shown).
        onEdt(new Runnable() {
            public void run() {
                new Glow();
                CalendarController.getCalendarController();
            }
        });
    }

    @Before
    public void setUp() throws Exception {
        Properties props = new Properties();
        // The properties name a local calendar and point its storage at this test's own temporary
        // folder, so each test starts from a new store.
        props.setProperty("category", "calendar.local");
        props.setProperty("Glow.path", _tmp.getRoot().getPath());
        CachedCalendarSession session = new CachedCalendarSession(props);
        session.connect();
        session.getCalStore().open();
        _ical = session.getCalStore().createCalendar("pad");
        _ical.open();
        _multi = new MultiCalendarModel();
        _multi.addCalendar(new MemoryCachedCalendar(_ical, props).getCalendarModel());
        addTodo("Report", -1);
    }

    @After
    public void tearDown() throws Exception {
        _ical.close();
    }

    /**
     * completed is a time in milliseconds: a negative value leaves the task open, and any value
     * from zero up marks it 100 percent done at that time. Every task starts 30 days ago and was
     * due 29 days ago, so each one is overdue.
     */
    private void addTodo(String summary, long completed) throws Exception {
        CalendarItem todo = _ical.createCalendarItem(CalendarItem.VTODO);
        todo.setID(UUID.randomUUID().toString());
        todo.setSummary(summary);
        todo.setStartTime(new DateTime(System.currentTimeMillis() - 30 * DAY));
        todo.setDueTime(new DateTime(System.currentTimeMillis() - 29 * DAY));
        if (completed >= 0) {
            todo.setPercent(100);
            todo.setDtCompleted(new DateTime(completed));
        }
        _ical.addCalendarItem(todo);
    }

    /**
     * Runs r on the event thread and waits for it; an exception thrown inside is taken out of the
     * InvocationTargetException and rethrown.
     */
    private static void onEdt(Runnable r) throws Exception {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InvocationTargetException e) {
            throw (Exception)e.getCause();
        }
    }

    private void showPad() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                TodoView pad = new TodoView(_multi);
                // The table is taken from the viewport of the scroll pane that is the pad's first
                // child.
                _table = (JTable)((JScrollPane)pad.getComponent(0)).getViewport().getView();
            }
        });
    }

    @Test
    public void completedTodosHideAfterTheConfiguredDays() throws Exception {
        long now = System.currentTimeMillis();
        // With the limit at 10 days, Old (completed 20 days ago) is past it and hidden, while
        // Recent (2 days ago) and the open Report stay, which gives 2 rows.
        addTodo("Old", now - 20 * DAY);
        addTodo("Recent", now - 2 * DAY);
        Preferences prefs = CalendarController.getCalendarController().getPreferences();
        prefs.put(PreferencesSettings.CALENDAR_HIDEOVERDUETODO_PREF, true);
        prefs.put(PreferencesSettings.CALENDAR_TODOOVERDUEDAYS_PREF, 10);
        showPad();
        onEdt(new Runnable() {
            public void run() {
                assertEquals(2, _table.getRowCount());
                for (int row = 0; row < 2; row++) {
                    assertTrue(!"Old".equals(_table.getValueAt(row, 2)));
                }
            }
        });
        prefs.put(PreferencesSettings.CALENDAR_HIDEOVERDUETODO_PREF, false);
        onEdt(new Runnable() {
            public void run() {
                assertEquals(3, _table.getRowCount());
            }
        });
    }
}
