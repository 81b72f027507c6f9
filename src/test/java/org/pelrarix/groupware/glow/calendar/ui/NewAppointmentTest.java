package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;


import org.junit.Test;
import com.sun.java.swing.calendar.DateSpan;
import com.sun.java.swing.calendar.DateUtils;
import com.sun.java.swing.calendar.Event;

import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.IDCalendarItem;
import org.pelrarix.groupware.glow.calendar.VEvent;
import org.pelrarix.groupware.glow.calendar.cache.CachedICalendar;
import org.pelrarix.groupware.glow.calendar.connector.local.LocalCalendar;
import org.pelrarix.groupware.glow.calendar.connector.local.LocalCalendarStore;
import org.pelrarix.groupware.glow.calendar.connector.local.LocalSession;

/**
 * A new appointment (on the day shown) and a new all-day appointment in the local calendar
 * are written to its file when Glow exits, where a new store finds them; so are changes asked for
 * right before the calendar closes.
 */
public class NewAppointmentTest {
    @Test
    public void savesNewAppointments() throws Exception {
        final CalendarController cc = Gui.start();
        String summary = "Dentist " + System.nanoTime();
        // another day selected in the week view, then the day view: the new one is on the shown day
        Gui.edt(new Runnable() {
            public void run() {
                cc.viewWeek();
                cc.gotoToday();
                long today = DateUtils.startOfDayInMillis(System.currentTimeMillis(), PreferencesSettings.getCalendarTimeZone());
                long other = today + 86400000L < cc._currentView.getDateSpan().getEnd() ? today + 86400000L : today - 86400000L;
                cc._currentView.setSelectedDateSpan(new DateSpan(other + 14 * 3600000L, other + 15 * 3600000L));
                cc.viewDay();
            }
        });
        create(cc, false, summary);
        long start = Gui.stored(cc, summary).getStartTime().getTime();
        DateSpan shown = cc._currentView.getDateSpan();
        assertTrue(start >= shown.getStart() && start <= shown.getEnd());
        // the selection left behind by Next: the new one is on the day shown, not today
        Gui.edt(new Runnable() {
            public void run() {
                cc.next();
            }
        });
        create(cc, false, summary + " next");
        start = Gui.stored(cc, summary + " next").getStartTime().getTime();
        shown = cc._currentView.getDateSpan();
        assertTrue(start >= shown.getStart() && start <= shown.getEnd());
        create(cc, true, summary + " all day");
        assertEquals("exit 0", Gui.quit("Yes"));

        LocalCalendar calendar = fromFile("Local Calendar");
        int found = 0;
        for (CalendarItem item : calendar.fetchCalendarItems()) {
            if (summary.equals(item.getSummary())) {
                found += ((VEvent)item).isAllDay() ? 10 : 1;
            }
            else if ((summary + " all day").equals(item.getSummary())) {
                found += ((VEvent)item).isAllDay() ? 100 : 1000;
            }
        }
        assertEquals(101, found);

        // the changes asked for right before the calendar's last close are in its file (two items:
        // the store keeps a change of one item only when it is stamped a later millisecond)
        CachedICalendar cached = CalendarAccountManager.getAccountManager().getLocalAccount().getCalendars()[0]._calendar;
        List<CalendarItem> changed = new ArrayList<CalendarItem>();
        for (CalendarItem item : cached.fetchCalendarItems().subList(0, 2)) {
            item = (CalendarItem)item.clone();
            item.setSummary(summary + " late " + changed.size());
            cached.requestModifyCalItem(item);
            changed.add(item);
        }
        cached.close();
        calendar = fromFile("Local Calendar");
        for (CalendarItem item : changed) {
            assertEquals(item.getSummary(), calendar.fetchCalendarItem(new IDCalendarItem(item)).getSummary());
        }
    }

    /** The local calendar as a new store reads it from its file. */
    static LocalCalendar fromFile(String id) throws Exception {
        Properties props = new Properties();
        props.setProperty("category", "calendar.local");
        LocalSession session = new LocalSession(props);
        session.connect();
        LocalCalendarStore store = session.getCalStore();
        store.open();
        LocalCalendar calendar = store.getCalendar(id);
        calendar.open();
        return calendar;
    }

    static void create(final CalendarController cc, final boolean allDay, final String summary) throws Exception {
        Gui.later(new Runnable() {
            public void run() {
                if (allDay) {
                    cc.newAllDayEvent();
                }
                else {
                    cc.newEvent();
                }
            }
        });
        Gui.waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return !Gui.fields().isEmpty();
            }
        });
        Gui.edt(new Runnable() {
            public void run() {
                Gui.fields().get(0).setText(summary);
            }
        });
        Gui.click(cc.getResourceAsString("eventController.saveAndClose.text"));
        Gui.waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (Object item : cc.getCalendarModel().getSelectedCalendar().getCalendarItems(null, 2)) {
                    if (summary.equals(((Event)item).getSummary())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

}
