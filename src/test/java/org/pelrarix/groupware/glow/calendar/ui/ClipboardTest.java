package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;

import com.sun.java.swing.actions.ActionManager;
import com.sun.java.swing.calendar.AbstractDateView;
import com.sun.java.swing.calendar.AllDayView;
import com.sun.java.swing.calendar.DateSpan;
import com.sun.java.swing.calendar.DateUtils;
import com.sun.java.swing.calendar.Event;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.text.JTextComponent;

import org.junit.Test;
import org.pelrarix.groupware.glow.application.Glow;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;

/**
 * Copy from the appointment popup and Paste on the next day give a second
 * appointment at the same time; its shortcuts Ctrl-X take it away and Ctrl-V put it back, and a
 * letter typed on it edits its summary in place, stored by a switch of view that shows it once;
 * on a recurring all-day one the switch to the month, and File > Exit, first ask which instances
 * the change is for.
 */
public class ClipboardTest {
    @Test
    public void copyCutAndPaste() throws Exception {
        final CalendarController cc = Gui.start();
        final String summary = "Memo " + System.nanoTime();
        final Event original = Gui.addEvent(cc, summary, false);
        run(CalendarController.A_COPY_EVENT, original, cc);
        Gui.edt(new Runnable() {
            public void run() {
                cc.next();
            }
        });
        run(CalendarController.A_PASTE_EVENT, null, cc);
        final Event pasted = shown(cc, summary);
        assertEquals(original.getStart() + 24 * 3600000L, pasted.getStart());
        assertEquals(original.getEnd() - original.getStart(), pasted.getEnd() - pasted.getStart());
        // with the pasted one selected by a click, Ctrl-X takes it away and Ctrl-V puts it back
        final AbstractDateView view = (AbstractDateView)cc._currentView;
        Robot robot = new Robot();
        DeleteAppointmentTest.press(robot, view, Gui.bounds(view, summary));
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.isFocusOwner() && view.getSelectedEvent() == pasted;
            }
        });
        control(robot, KeyEvent.VK_X);
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Gui.shown(cc, summary) == null;
            }
        });
        control(robot, KeyEvent.VK_V);
        final Event back = shown(cc, summary);

        // a letter typed on the appointment selected by a click edits its summary in place
        type(robot, view, back);
        // a switch to the week view stores the edit, and the appointment shows once
        Gui.edt(new Runnable() {
            public void run() {
                cc.viewWeek();
            }
        });
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // the confirmed item is selected again
                Event selected = cc._currentView.getSelectedEvent();
                return Gui.stored(cc, summary + "x") != null && selected != null
                    && selected.getSummary().equals(summary + "x");
            }
        });
        int shown = 0;
        for (Event event : cc._currentView.getEvents()) {
            shown += event.getSummary().equals(summary + "x") ? 1 : 0;
        }
        assertEquals(1, shown);

        // the same on a day of a recurring all-day appointment, then the month view, asks which
        // instances the change is for, stores it for that day and goes on
        final List<Throwable> errors = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                errors.add(e);
            }
        });
        final String trip = "Trip " + System.nanoTime();
        Gui.edt(new Runnable() {
            public void run() {
                cc.viewDay();
                long day = DateUtils.startOfDayInMillis(back.getStart(), PreferencesSettings.getCalendarTimeZone());
                CachedEvent1 event = (CachedEvent1)cc.getCalendarModel().createCalendarItem(new DateSpan(day, day), 2);
                event.getVEvent().setSummary(trip);
                event.getVEvent().setAllDay(true);
                event.getVEvent().addRecurrenceRule(new RecurrenceRule(RecurrenceRule.Frequency.DAILY, 1, 3));
                event.getCalendarModel().saveCalendarItem(event);
            }
        });
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Gui.stored(cc, trip) != null;
            }
        });
        AllDayView allDay = Gui.find(AllDayView.class).get(0);
        // an in-place edit open in the timed grid ends, stored, at a press in the all-day row,
        // which then takes the keys
        type(robot, (AbstractDateView)cc._currentView, shown(cc, summary + "x"));
        type(robot, allDay, DeleteAppointmentTest.bar(allDay, trip));
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Gui.stored(cc, summary + "xx") != null;
            }
        });
        Gui.later(new Runnable() {
            public void run() {
                cc.viewMonth();
            }
        });
        String[] ranges = (String[])cc.getResourceAsObject("recur.range.list");
        Gui.click(ranges[1]);
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Gui.stored(cc, trip + "x") != null && Gui.stored(cc, trip).isRecurring();
            }
        });
        assertEquals("[]", errors.toString());
        // the same edit on the next day, still open at File > Exit, is stored for all instances
        Gui.edt(new Runnable() {
            public void run() {
                cc.viewDay();
                cc.next();
            }
        });
        type(robot, allDay, DeleteAppointmentTest.bar(allDay, trip));
        assertEquals("exit 0", Gui.quit("Yes", ranges[2]));
        String series = null;
        for (CalendarItem item : NewAppointmentTest.fromFile("Local Calendar").fetchCalendarItems()) {
            series = item.isRecurring() ? item.getSummary() : series;
        }
        assertEquals(trip + "x", series);
    }

    /**
     * A click on the event, not selected before, in its left half (a second click on the same
     * point would be a double click, so none comes soon after the last), then x typed: its
     * summary is being edited in place. The click goes to the copy the view shows by then, as a
     * fetch may have replaced the one given.
     */
    static void type(Robot robot, final AbstractDateView view, Event event) throws Exception {
        final String summary = event.getSummary();
        for (int i = 0; ; i++) {
            Thread.sleep(((Integer)Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval")).intValue());
            final Rectangle[] r = new Rectangle[1];
            Gui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    view.setSelectedEvent(null);
                    for (Event shown : view.getEvents()) {
                        r[0] = summary.equals(shown.getSummary()) ? view.getBounds(shown) : r[0];
                    }
                    // and the view, laid out, shows where the click goes
                    return r[0] != null && view.getVisibleRect().contains(r[0].x + r[0].width / 4, r[0].y + r[0].height / 2);
                }
            });
            boolean focused = Glow.getSharedInstance().getFrame().isFocused();
            DeleteAppointmentTest.press(robot, view, new Rectangle(r[0].x, r[0].y, r[0].width / 2, r[0].height));
            boolean selected = Gui.holdsWithin(3000, new Callable<Boolean>() {
                public Boolean call() {
                    Event current = view.getSelectedEvent();
                    return view.isFocusOwner() && current != null && summary.equals(current.getSummary());
                }
            });
            if (selected) {
                robot.keyPress(KeyEvent.VK_X);
                robot.keyRelease(KeyEvent.VK_X);
                if (Gui.holdsWithin(10000, new Callable<Boolean>() {
                    public Boolean call() {
                        Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                        return focus instanceof JTextComponent && ((JTextComponent)focus).getText().equals(summary + "x");
                    }
                })) {
                    return;
                }
            }
            // without a window manager the window may have the focus back from a closed dialog
            // only after a press, so a press made while it had none is given again; and a fetch
            // of the whole calendar, still due from an earlier change, may replace the items shown
            // and so drop the selection before the key, which is then given again
            if (i == 2 || (selected ? view.getSelectedEvent() != null : focused)) {
                throw new AssertionError("no edit of " + summary + ", focus in "
                    + KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner());
            }
        }
    }

    private static void control(Robot robot, int key) {
        robot.keyPress(KeyEvent.VK_CONTROL);
        robot.keyPress(key);
        robot.keyRelease(key);
        robot.keyRelease(KeyEvent.VK_CONTROL);
    }

    private void run(final Object action, final Event selected, final CalendarController cc) throws Exception {
        Gui.edt(new Runnable() {
            public void run() {
                if (selected != null) {
                    // the copy the view shows now, as a fetch may have replaced the one given
                    cc._currentView.setSelectedEvent(Gui.shown(cc, selected.getSummary()));
                }
                ActionManager.getInstance().getAction(action).actionPerformed(null);
            }
        });
    }

    private Event shown(final CalendarController cc, final String summary) throws Exception {
        final Event[] shown = new Event[1];
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shown[0] = Gui.shown(cc, summary);
                return shown[0] != null;
            }
        });
        return shown[0];
    }
}
