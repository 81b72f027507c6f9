package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.java.swing.app.Layout;
import com.sun.java.swing.calendar.AbstractDateView;
import com.sun.java.swing.calendar.DateUtils;
import com.sun.java.swing.calendar.Event;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Robot;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.Test;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.RecurByList;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;

/**
 * A double click opens the appointment, also a selected one; the edited summary and
 * location of a recurring one are saved to all its instances after the question.
 */
public class EditAppointmentTest {
    @Test
    public void editsRecurringAppointment() throws Exception {
        final CalendarController cc = Gui.start();
        final String summary = "Standup " + System.nanoTime();
        Gui.addEvent(cc, summary, true);
        // a real double click on the text (the lower half, below the time) of the selected
        // appointment: the first press opens its in-place edit, the second lands on that editor
        final AbstractDateView view = (AbstractDateView)cc._currentView;
        final Rectangle[] r = new Rectangle[1];
        Gui.edt(new Runnable() {
            public void run() {
                // the copy the view shows now, as a fetch may have replaced the one added
                Event event = Gui.shown(cc, summary);
                view.setSelectedEvent(event);
                r[0] = view.getBounds(event);
            }
        });
        Rectangle text = new Rectangle(r[0].x, r[0].y + r[0].height / 2, r[0].width, r[0].height / 2);
        Robot robot = new Robot();
        DeleteAppointmentTest.press(robot, view, text);
        DeleteAppointmentTest.press(robot, view, text);
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Gui.fields().size() > 1;
            }
        });
        assertEquals(summary, Gui.fields().get(0).getText());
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

    /**
     * Saving an instance of a monthly appointment keeps its rule's day of month, here the last
     * day (-1), rather than the day the instance starts on.
     */
    @Test
    public void keepsDayOfMonthOfMonthlyRule() throws Exception {
        final CalendarController cc = Gui.start();
        final String summary = "Rent " + System.nanoTime();
        Gui.edt(new Runnable() {
            public void run() {
                cc.viewMonth();
                cc.gotoToday();
                // 10 to 11 on the 3rd of this month, then on the last day of three months
                Calendar c = Calendar.getInstance(PreferencesSettings.getCalendarTimeZone());
                c.set(Calendar.DAY_OF_MONTH, 3);
                long day = DateUtils.startOfDayInMillis(c.getTimeInMillis(), PreferencesSettings.getCalendarTimeZone());
                Gui.saveEvent(cc, summary, day + 10 * 3600000L, new RecurrenceRule(RecurrenceRule.Frequency.MONTHLY, 1, 3,
                    new RecurByList[] { new RecurByList(RecurByList.Type.BYMONTHDAY, new int[] { -1 }) }));
            }
        });
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Event shown = Gui.shown(cc, summary);
                return shown != null && ((CachedCalItem)shown).getMaster() != null;
            }
        });
        Gui.later(new Runnable() {
            public void run() {
                cc.editEvent(Gui.shown(cc, summary));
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
            }
        });
        Gui.click(cc.getResourceAsString("eventController.saveAndClose.text"));
        Gui.click(((String[])cc.getResourceAsObject("recur.range.list"))[2]);
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Gui.stored(cc, summary + " moved") != null;
            }
        });
        RecurrenceRule rule = Gui.stored(cc, summary + " moved").getRecurrenceRules().get(0);
        assertEquals(-1, rule.getRecurByList(RecurByList.Type.BYMONTHDAY).getValues()[0]);
    }

    /**
     * A summary being typed in the list view when the next month is shown is saved to the
     * appointment it was typed for, not to the one in that row of the next month.
     */
    @Test
    public void savesListEditToEditedAppointmentOnNext() throws Exception {
        final CalendarController cc = Gui.start();
        final String summary = "Review " + System.nanoTime();
        Gui.edt(new Runnable() {
            public void run() {
                cc.viewList();
                cc.gotoToday();
                // 8 to 9 on the 1st of this month (a) and of the next (b)
                TimeZone tz = PreferencesSettings.getCalendarTimeZone();
                long first = DateUtils.getStartOfMonth(System.currentTimeMillis(), tz);
                Gui.saveEvent(cc, summary + " a", first + 8 * 3600000L, null);
                Gui.saveEvent(cc, summary + " b", DateUtils.getStartOfMonth(DateUtils.getNextMonth(first, tz), tz) + 8 * 3600000L, null);
            }
        });
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Gui.shown(cc, summary + " a") != null;
            }
        });
        // the summary of row 0 is being typed when the tool bar's next is clicked, then Day view
        Gui.edt(new Runnable() {
            public void run() {
                JTable table = AccountGui.find((Component)cc._currentView, JTable.class, new ArrayList<JTable>()).get(0);
                table.editCellAt(0, 0);
                assertEquals(summary + " a", ((JTextField)table.getEditorComponent()).getText());
                ((JTextField)table.getEditorComponent()).setText(summary + " renamed");
                Layout layout = (Layout)UIManager.get("CalendarController.layout");
                ((AbstractButton)layout.getComponent(cc, CalendarController.L_TOOLBAR, CalendarController.L_TOOLBAR_NEXT)).doClick();
                ((AbstractButton)layout.getComponent(cc, CalendarController.L_TOOLBAR, CalendarController.L_TOOLBAR_DAYVIEW)).doClick();
            }
        });
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Gui.stored(cc, summary + " renamed") != null;
            }
        });
        assertNull(Gui.stored(cc, summary + " a"));
        assertNotNull(Gui.stored(cc, summary + " b"));
    }
}
