/*
 * Steps through the controller's navigation commands and checks that each lands on a date span
 * containing an instant computed with DateUtils in the calendar time zone. The toolbar's next and
 * prior buttons come from the look's Layout and are clicked on the event thread. The Go to date
 * dialog is opened asynchronously, waited for, filled in and confirmed. The mini month is then
 * scanned for the pixel of the 20th, which is pressed. Each step starts from the view the previous
 * one left, so the order of steps matters.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.java.swing.app.Layout;
import com.sun.java.swing.calendar.DatePicker;
import com.sun.java.swing.calendar.DateUtils;
import com.sun.java.swing.calendar.MonthView;

import java.awt.event.MouseEvent;
import java.util.TimeZone;

import javax.swing.AbstractButton;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * Today, This week, This month, Go to date, previous and next, a click in the mini month.
 */
public class NavigationTest {
    @Test
    public void navigates() throws Exception {
        final CalendarController cc = Gui.start();
        final TimeZone tz = PreferencesSettings.getCalendarTimeZone();
        // now is taken once, and every expected date below is derived from it.
        final long now = System.currentTimeMillis();
        // The toolbar buttons are looked up through the Layout registered under this UIManager
        // key, not by text.
        Layout layout = (Layout)UIManager.get("CalendarController.layout");
        Gui.edt(new Runnable() {
            public void run() {
                // The day view and today come first, so Next moves by exactly one day.
                cc.viewDay();
                cc.gotoToday();
            }
        });
        click((AbstractButton)layout.getComponent(cc, CalendarController.L_TOOLBAR, CalendarController.L_TOOLBAR_NEXT));
        assertTrue(cc._currentView.getDateSpan().contains(DateUtils.nextDay(now, tz)));
        click((AbstractButton)layout.getComponent(cc, CalendarController.L_TOOLBAR, CalendarController.L_TOOLBAR_PRIOR));
        // Prior must return to the span holding now.
        assertTrue(cc._currentView.getDateSpan().contains(now));
        Gui.edt(new Runnable() {
            public void run() {
                cc.gotoThisMonth();
            }
        });
        assertEquals(CalendarController.MONTH, cc._viewMode);
        // Any month span must contain the first of the current month.
        assertTrue(cc._currentView.getDateSpan().contains(DateUtils.getStartOfMonth(now, tz)));
        Gui.edt(new Runnable() {
            public void run() {
                cc.gotoThisWeek();
            }
        });
        assertEquals(CalendarController.WEEK, cc._viewMode);
        // The week span must begin on the weekday set as start of week.
        assertEquals(PreferencesSettings.getStartOfWeek(), DateUtils.getDayOfWeek(cc._currentView.getDateSpan().getStart(), tz));

        // Go to date: the 10th of next month, as a day.
        final long target = DateUtils.addDays(DateUtils.getStartOfMonth(DateUtils.getNextMonth(now, tz), tz), 9, tz);
        // Queued rather than awaited, and the DatePicker appearing marks when the dialog is open.
        Gui.later(new Runnable() {
            public void run() {
                cc.gotoDate();
            }
        });
        Gui.waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return !Gui.find(DatePicker.class).isEmpty();
            }
        });
        Gui.edt(new Runnable() {
            public void run() {
                // The start of next month plus 9 days is the 10th. The DAY constant doubles as the
                // combo box index of the day view type.
                Gui.find(DatePicker.class).get(0).setDateInMillis(target);
                ((javax.swing.JComboBox)((CalendarLayout)UIManager.get("CalendarController.layout")).getComponent(cc,
                    CalendarLayout.L_GOTODATE, CalendarLayout.L_GOTODATE_VIEWTYPE)).setSelectedIndex(CalendarController.DAY);
            }
        });
        // OK closes the dialog and applies the date and view type read from it.
        Gui.click(cc.getResourceAsString("gotodate.okbutton.label"));
        assertEquals(CalendarController.DAY, cc._viewMode);
        assertTrue(cc._currentView.getDateSpan().contains(target));

        // The mini month now shows next month; a click on its 20th shows that day.
        final MonthView month = Gui.find(MonthView.class).get(0);
        // The start of the target's month plus 19 days is the 20th.
        final long day20 = DateUtils.addDays(DateUtils.getStartOfMonth(target, tz), 19, tz);
        Gui.edt(new Runnable() {
            public void run() {
                // Each pixel is tested until getDayAt returns midnight of the 20th, and a press
                // then release there acts as a click. If no pixel matches, nothing is dispatched
                // and the final assertion fails.
                for (int y = 0; y < month.getHeight(); y++) {
                    for (int x = 0; x < month.getWidth(); x++) {
                        if (month.getDayAt(x, y) == DateUtils.startOfDayInMillis(day20, tz)) {
                            month.dispatchEvent(new MouseEvent(month, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
                            month.dispatchEvent(new MouseEvent(month, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
                            return;
                        }
                    }
                }
            }
        });
        assertTrue(cc._currentView.getDateSpan().contains(day20));
    }

    /**
     * Clicks on the event thread, as Swing requires.
     */
    private void click(final AbstractButton button) throws Exception {
        Gui.edt(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }
}
