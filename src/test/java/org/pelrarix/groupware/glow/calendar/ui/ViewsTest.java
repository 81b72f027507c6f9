/*
 * Switches the running program's calendar views through its menu bar and tool bar, and checks
 * which view class is current, that it is showing and how many days its span covers. menu() finds
 * the menu item bound to an ActionManager action and clicks it; tool() clicks a tool bar button
 * looked up through the Layout; both run on the event thread through Gui.edt. The month view is
 * also painted into images that are compared pixel by pixel, and printed with the week starting on
 * Sunday.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.java.swing.actions.ActionManager;
import com.sun.java.swing.app.Layout;
import com.sun.java.swing.calendar.DateSpan;
import com.sun.java.swing.calendar.DateUtils;
import com.sun.java.swing.calendar.DayView;
import com.sun.java.swing.calendar.WeekView;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Calendar;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

import org.junit.Test;
import org.pelrarix.groupware.glow.application.Glow;

/**
 * Day, Week, Month and List from the View menu and from the tool bar.
 */
public class ViewsTest {
    @Test
    public void switchesViewsFromMenuAndToolBar() throws Exception {
        final CalendarController cc = Gui.start();
        final Layout layout = (Layout)UIManager.get("CalendarController.layout");
        // The week item gives a DayView whose first and last days are 6 days apart, so it shows
        // seven days in all.
        menu(CalendarController.A_VIEW_WEEK);
        DateSpan span = cc._currentView.getDateSpan();
        assertTrue(cc._currentView instanceof DayView && ((Component)cc._currentView).isShowing());
        assertEquals(6, DateUtils.getDaysDiff(span.getStart(), span.getEnd(), PreferencesSettings.getCalendarTimeZone()));
        // The month button gives a WeekView.
        tool(layout, CalendarController.L_TOOLBAR_MONTHVIEW);
        assertTrue(cc._currentView instanceof WeekView && ((Component)cc._currentView).isShowing());
        // with the week starting on Sunday (index 6 from Monday) the month still shows and prints
        Gui.edt(new Runnable() {
            public void run() {
                cc.getPreferences().put(PreferencesSettings.CALENDAR_FIRSTDAYOFWEEK_PREF, 6);
                WeekView month = (WeekView)cc._currentView;
                assertEquals(Calendar.SUNDAY, month.getStartOfWeek());
                paint(month);
                // a selected day before the days shown is drawn on none of them
                long before = month.getDateSpan().getStart() - 20 * 86400000L;
                month.setSelectedDateSpan(new DateSpan(before, before));
                int[] outside = paint(month);
                month.setSelectedDateSpan(null);
                assertArrayEquals(paint(month), outside);
                // Page 0, printed into a 600 by 800 image, must exist; run() cannot throw the
                // checked PrinterException, so it is rethrown as an AssertionError.
                PageFormat format = new PageFormat();
                try {
                    assertEquals(Printable.PAGE_EXISTS, cc.getPageable(format).getPrintable(0).print(
                        new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB).createGraphics(), format, 0));
                }
                catch (PrinterException pe) {
                    throw new AssertionError(pe);
                }
            }
        });
        menu(CalendarController.A_VIEW_LIST);
        assertTrue(cc._currentView instanceof EventListView && ((Component)cc._currentView).isShowing());
        // Choosing the list from the menu must also leave the list button in the tool bar
        // selected.
        assertTrue(((AbstractButton)layout.getComponent(cc, CalendarController.L_TOOLBAR, CalendarController.L_TOOLBAR_LISTVIEW)).isSelected());
        tool(layout, CalendarController.L_TOOLBAR_DAYVIEW);
        span = cc._currentView.getDateSpan();
        assertTrue(cc._currentView instanceof DayView && ((Component)cc._currentView).isShowing());
        // The day button gives a DayView whose span starts and ends on the same day.
        assertEquals(0, DateUtils.getDaysDiff(span.getStart(), span.getEnd(), PreferencesSettings.getCalendarTimeZone()));
    }

    /**
     * Paints the month into an image of its current size and returns every pixel, row after row,
     * using the image width as the scan size.
     */
    private static int[] paint(WeekView month) {
        BufferedImage image = new BufferedImage(month.getWidth(), month.getHeight(), BufferedImage.TYPE_INT_RGB);
        month.paint(image.createGraphics());
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    /**
     * Searches every menu of the shared frame's menu bar for an item whose action is the very
     * action registered under key, and clicks the first one found. Null entries are skipped, and
     * an AssertionError is thrown when no item matches.
     */
    private void menu(Object key) throws Exception {
        JMenuBar bar = Glow.getSharedInstance().getFrame().getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            for (int j = 0; j < menu.getItemCount(); j++) {
                final JMenuItem item = menu.getItem(j);
                if (item != null && item.getAction() == ActionManager.getInstance().getAction(key)) {
                    Gui.edt(new Runnable() {
                        public void run() {
                            item.doClick();
                        }
                    });
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + key);
    }

    private void tool(Layout layout, Object key) throws Exception {
        // The button is looked up under L_TOOLBAR in the calendar controller's layout.
        final AbstractButton button = (AbstractButton)layout.getComponent(CalendarController.getCalendarController(), CalendarController.L_TOOLBAR, key);
        Gui.edt(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }
}
