package org.pelrarix.groupware.glow.calendar.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.sun.java.swing.calendar.AbstractDateView;
import com.sun.java.swing.calendar.DateSpan;
import com.sun.java.swing.calendar.DateUtils;
import com.sun.java.swing.calendar.Event;
import com.sun.java.swing.calendar.MemoryCachedCalendarModel;

import javax.swing.AbstractButton;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.pelrarix.groupware.glow.application.Glow;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;

/**
 * Test support: starts Glow once per JVM, runs code on the event thread, answers dialogs and
 * waits for results.
 */
final class Gui {
    static CalendarController start() throws Exception {
        System.setProperty("nohandler", "true");
        if (Glow.getSharedInstance() == null) {
            // Each test class runs in its own JVM with its own home and preferences.
            File home = Files.createTempDirectory("glow-home").toFile();
            System.setProperty("user.home", home.getPath());
            System.setProperty("java.util.prefs.userRoot", new File(home, "prefs").getPath());
            new Glow();
        }
        if (Glow.getSharedInstance().getFrame() == null) {
            Glow.getSharedInstance().start();
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Glow.getSharedInstance().getFrame() != null && Glow.getSharedInstance().getFrame().isShowing();
            }
        });
        // Glow's didInit runs once the event queue has drained after the start: let it run first.
        EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
        for (int quiet = 0, i = 0; quiet < 10 && i < 200; i++) {
            edt(new Runnable() {
                public void run() {
                }
            });
            quiet = queue.peekEvent() == null ? quiet + 1 : 0;
            Thread.sleep(20);
        }
        return CalendarController.getCalendarController();
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Runs r later on the event thread, for handlers that open modal dialogs. */
    static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        if (!holdsWithin(10000, condition)) {
            throw new AssertionError("timed out");
        }
    }

    /**
     * Waits up to ms milliseconds for the condition, checked on the event thread as the views
     * and their models are read and laid out there alone; whether it holds.
     */
    static boolean holdsWithin(long ms, final Callable<Boolean> condition) throws Exception {
        final Object[] holds = new Object[1];
        Runnable check = new Runnable() {
            public void run() {
                try {
                    holds[0] = condition.call();
                }
                catch (Exception e) {
                    holds[0] = e;
                }
            }
        };
        for (long end = System.currentTimeMillis() + ms; ; Thread.sleep(50)) {
            edt(check);
            if (holds[0] instanceof Exception) {
                throw (Exception)holds[0];
            }
            if (Boolean.TRUE.equals(holds[0])) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
    }

    /** The bounds of the item with the summary that the view shows, read on the event thread. */
    static Rectangle bounds(final AbstractDateView view, final String summary) throws Exception {
        final Rectangle[] r = new Rectangle[1];
        edt(new Runnable() {
            public void run() {
                for (Event shown : view.getEvents()) {
                    r[0] = summary.equals(shown.getSummary()) ? view.getBounds(shown) : r[0];
                }
            }
        });
        return r[0];
    }

    /** Components of type c in the showing windows, in tree order. */
    static <T> List<T> find(Class<T> c) {
        List<T> result = new ArrayList<T>();
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                collect(w, c, result);
            }
        }
        return result;
    }

    private static <T> void collect(Component comp, Class<T> c, List<T> result) {
        if (c.isInstance(comp)) {
            result.add(c.cast(comp));
        }
        if (comp instanceof Container) {
            for (Component child : ((Container)comp).getComponents()) {
                collect(child, c, result);
            }
        }
    }

    /** Waits for a showing button with the text and clicks it. */
    static void click(final String text) throws Exception {
        final AbstractButton[] button = new AbstractButton[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (AbstractButton b : find(AbstractButton.class)) {
                    if (text.equals(b.getText()) && b.isShowing()) {
                        button[0] = b;
                    }
                }
                return button[0] != null;
            }
        });
        // later: the click may open a modal dialog; the empty edt call waits for it to run
        later(new Runnable() {
            public void run() {
                button[0].doClick();
            }
        });
        edt(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Runs Glow's exit with System.exit trapped and answers its questions in turn; returns
     * "exit <status>" or null when it did not exit. After an exit the local calendars are opened
     * again.
     */
    static String quit(String... answers) throws Exception {
        final String[] exit = new String[1];
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            later(new Runnable() {
                public void run() {
                    try {
                        Glow.getSharedInstance().exit();
                        exit[0] = "";
                    }
                    catch (SecurityException e) {
                        exit[0] = e.getMessage();
                    }
                }
            });
            for (String answer : answers) {
                click(answer);
            }
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return exit[0] != null;
                }
            });
        }
        finally {
            System.setSecurityManager(null);
        }
        if (exit[0].length() == 0) {
            return null;
        }
        for (AbstractCalendar cal : CalendarAccountManager.getAccountManager().getLocalAccount().getCalendars()) {
            cal.open();
        }
        return exit[0];
    }

    /**
     * Puts an appointment from 10 to 11 today (daily, three times, when recurring) in the
     * selected calendar and waits until the day view shows it.
     */
    static Event addEvent(final CalendarController cc, final String summary, final boolean recurring) throws Exception {
        edt(new Runnable() {
            public void run() {
                cc.viewDay();
                cc.gotoToday();
                long day = DateUtils.startOfDayInMillis(System.currentTimeMillis(), PreferencesSettings.getCalendarTimeZone());
                saveEvent(cc, summary, day + 10 * 3600000L,
                    recurring ? new RecurrenceRule(RecurrenceRule.Frequency.DAILY, 1, 3) : null);
            }
        });
        final Event[] shown = new Event[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shown[0] = shown(cc, summary);
                // a recurring one is taken once the calendar's answer shows it as an occurrence
                return shown[0] != null && (!recurring || ((CachedCalItem)shown[0]).getMaster() != null);
            }
        });
        return shown[0];
    }

    /** On the event thread: an hour from start in the selected calendar, repeating by rule if given. */
    static void saveEvent(CalendarController cc, String summary, long start, RecurrenceRule rule) {
        CachedEvent1 event = (CachedEvent1)cc.getCalendarModel().createCalendarItem(
            new DateSpan(start, start + 3600000L), 2);
        event.getVEvent().setSummary(summary);
        if (rule != null) {
            event.getVEvent().addRecurrenceRule(rule);
        }
        event.getCalendarModel().saveCalendarItem(event);
    }

    static Event shown(CalendarController cc, String summary) {
        for (Event event : cc._currentView.getEvents()) {
            if (summary.equals(event.getSummary())) {
                return event;
            }
        }
        return null;
    }

    /** The stored item of the selected calendar with the summary, or null. */
    static CalendarItem stored(CalendarController cc, String summary) throws Exception {
        MemoryCachedCalendarModel model = (MemoryCachedCalendarModel)cc.getCalendarModel().getSelectedCalendar();
        for (CalendarItem item : model.getICalendar().fetchCalendarItems()) {
            if (summary.equals(item.getSummary())) {
                return item;
            }
        }
        return null;
    }

    /** The plain text fields of the windows other than the main one: summary, location, ... */
    static List<JTextField> fields() {
        List<JTextField> result = new ArrayList<JTextField>();
        for (JTextField field : find(JTextField.class)) {
            if (!(field instanceof JFormattedTextField)
                && SwingUtilities.getWindowAncestor(field) != Glow.getSharedInstance().getFrame()) {
                result.add(field);
            }
        }
        return result;
    }
}
