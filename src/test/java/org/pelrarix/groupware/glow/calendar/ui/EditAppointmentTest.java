package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.java.swing.calendar.AbstractDateView;
import com.sun.java.swing.calendar.Event;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.pelrarix.groupware.glow.calendar.CalendarItem;

/**
 * Job 5: a double click opens the appointment; the edited summary and location of a recurring
 * one are saved to all its instances after the question.
 */
public class EditAppointmentTest {
    @Test
    public void editsRecurringAppointment() throws Exception {
        final CalendarController cc = Gui.start();
        final String summary = "Standup " + System.nanoTime();
        Event event = Gui.addEvent(cc, summary, true);
        final AbstractDateView view = (AbstractDateView)cc._currentView;
        final Rectangle r = view.getBounds(event);
        Gui.edt(new Runnable() {
            public void run() {
                view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, 0, 0,
                    r.x + r.width / 2, r.y + r.height / 2, 2, false, MouseEvent.BUTTON1));
            }
        });
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Gui.fields().size() > 1;
            }
        });
        Gui.edt(new Runnable() {
            public void run() {
                Gui.fields().get(0).setText(summary + " moved");
                Gui.fields().get(1).setText("Room 4");
            }
        });
        Gui.click(cc.getResourceAsString("eventController.saveAndClose.text"));
        Gui.click(((String[])cc.getResourceAsObject("recur.range.list"))[2]);
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Gui.stored(cc, summary + " moved") != null;
            }
        });
        CalendarItem stored = Gui.stored(cc, summary + " moved");
        assertEquals("Room 4", stored.getLocation());
        assertTrue(stored.isRecurring());
    }
}
