package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertNotNull;

import com.sun.java.swing.actions.ActionManager;
import com.sun.java.swing.calendar.AbstractDateView;
import com.sun.java.swing.calendar.AllDayView;
import com.sun.java.swing.calendar.Event;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Delete from the appointment popup, the Del key on a recurring appointment after the
 * question, and Edit > Delete on an all-day appointment pressed in its row.
 */
public class DeleteAppointmentTest {
    @Test
    public void deletesFromPopupAndWithDelKey() throws Exception {
        final CalendarController cc = Gui.start();
        final String lunch = "Lunch " + System.nanoTime();
        final String gym = "Gym " + System.nanoTime();
        Gui.addEvent(cc, lunch, false);
        final AbstractDateView view = (AbstractDateView)cc._currentView;
        Gui.edt(new Runnable() {
            public void run() {
                // the copy the view shows now, as a fetch may have replaced the one added
                view.setSelectedEvent(Gui.shown(cc, lunch));
                ActionManager.getInstance().getAction(CalendarController.A_DELETE_EVENT).actionPerformed(null);
            }
        });
        gone(cc, lunch);

        // a real click selects it and focuses the view, then the Del key
        Gui.addEvent(cc, gym, true);
        Robot robot = new Robot();
        press(robot, view, Gui.bounds(view, gym));
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.isFocusOwner() && view.getSelectedEvent() != null;
            }
        });
        robot.keyPress(KeyEvent.VK_DELETE);
        robot.keyRelease(KeyEvent.VK_DELETE);
        Gui.click(((String[])cc.getResourceAsObject("recur.range.list"))[2]);
        gone(cc, gym);

        // an all-day appointment goes only when the user last pressed in the all-day row
        final String holiday = "Holiday " + System.nanoTime();
        NewAppointmentTest.create(cc, true, holiday);
        final AllDayView allDay = Gui.find(AllDayView.class).get(0);
        bar(allDay, holiday);
        // the closed dialog left no window focused; a press in the view gives the frame the focus
        // first, so the focus then follows the press on the bar alone
        pressInto(robot, view, view.getVisibleRect());
        pressInto(robot, allDay, Gui.bounds(allDay, holiday));
        pressInto(robot, view, view.getVisibleRect());
        delete();
        Thread.sleep(500);
        assertNotNull(Gui.stored(cc, holiday));
        // still selected there, so the press opens its in-place edit, inside the row
        pressInto(robot, allDay, Gui.bounds(allDay, holiday));
        delete();
        gone(cc, holiday);
    }

    /** Waits until the all-day row shows the item with the summary, and returns it. */
    static Event bar(final AllDayView allDay, final String summary) throws Exception {
        final Event[] bar = new Event[1];
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Event event : allDay.getEvents()) {
                    if (summary.equals(event.getSummary())) {
                        bar[0] = event;
                    }
                }
                return bar[0] != null && allDay.getBounds(bar[0]) != null;
            }
        });
        return bar[0];
    }

    /**
     * A real click in the middle of r, and the focus then in the view. Without a window manager
     * a window may have the focus back from a closed dialog only after a press, so one whose
     * focus did not come is given again (not so soon that the two make a double click).
     */
    private static void pressInto(Robot robot, final AbstractDateView view, Rectangle r) throws Exception {
        for (int i = 0; i < 3; i++) {
            press(robot, view, r);
            if (Gui.holdsWithin(3000, new Callable<Boolean>() {
                public Boolean call() {
                    Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
                    return owner != null && SwingUtilities.isDescendingFrom(owner, view);
                }
            })) {
                return;
            }
        }
        throw new AssertionError("no focus in " + view);
    }

    /** Edit > Delete. */
    private static void delete() throws Exception {
        Gui.edt(new Runnable() {
            public void run() {
                ActionManager.getInstance().getAction(CalendarController.A_DELETE_EVENT).actionPerformed(null);
            }
        });
    }

    /** A real click in the middle of r, in view's coordinates. */
    static void press(Robot robot, AbstractDateView view, Rectangle r) {
        Point p = view.getLocationOnScreen();
        robot.mouseMove(p.x + r.x + r.width / 2, p.y + r.y + r.height / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    private void gone(final CalendarController cc, final String summary) throws Exception {
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Gui.stored(cc, summary) == null && Gui.shown(cc, summary) == null;
            }
        });
    }
}
