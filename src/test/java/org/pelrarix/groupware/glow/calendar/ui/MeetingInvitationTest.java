package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.java.swing.app.Preferences;
import com.sun.java.swing.calendar.DateUtils;
import com.sun.java.swing.calendar.Event;

import java.awt.Rectangle;
import java.util.concurrent.Callable;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.FreeBusy;
import org.pelrarix.groupware.glow.calendar.VEvent;
import org.pelrarix.groupware.glow.calendar.VTimeZone;
import org.pelrarix.groupware.glow.calendar.VTimeZoneManager;

import standin.mail.MailStandIn;

/**
 * On the meeting tab an attendee is added and his free/busy shown (here from
 * his local calendar); Save & Close mails him the invitation with its calendar part, through
 * the SMTP server of the accounts dialog's mail settings.
 */
public class MeetingInvitationTest {
    @Test
    public void attendeeFreeBusyAndInvitation() throws Exception {
        final MailStandIn mail = new MailStandIn(0);
        mail.start();
        try {
            final CalendarController cc = Gui.start();
            // as the accounts dialog saves them
            Preferences prefs = cc.getPreferences();
            prefs.put(PreferencesSettings.CALENDAR_MAILSERVER_PREF, "127.0.0.1");
            prefs.put(PreferencesSettings.CALENDAR_MAILPORT_PREF, String.valueOf(mail.getPort()));
            prefs.put(PreferencesSettings.CALENDAR_MAILUSER_PREF, "alice");
            // Authentication is switched off and no password preference is set, so the client only
            // needs server, port and user.
            prefs.put(PreferencesSettings.CALENDAR_AUTHENTICATE_PREF, false);
            prefs.put("pref.mail.defaultaddress", "alice@example.com");

            // The nanoTime suffix makes the summary unlikely to match any other event, since
            // open() finds the event by this text and the mail check looks for it.
            final String summary = "Planning " + System.nanoTime();
            final Event event = Gui.addEvent(cc, summary, false);
            // bob is busy from 10:30 to 11:30
            AbstractCalendar bob = CalendarAccountManager.getAccountManager().getLocalAccount()
                .createNewCalendar("bob@example.com", null);
            // day is midnight of the event's start day in the calendar's time zone. 37800000 ms is
            // 10.5 × 3600000, or 10:30, and 41400000 ms is 11.5 × 3600000, or 11:30.
            long day = DateUtils.startOfDayInMillis(event.getStart(), PreferencesSettings.getCalendarTimeZone());
            VTimeZone tz = VTimeZoneManager.getVTimeZone(PreferencesSettings.getCalendarTimeZone());
            VEvent busy = new VEvent();
            busy.setSummary("Dentist");
            busy.setStartTime(new DateTime(day + 37800000L, tz));
            busy.setEndTime(new DateTime(day + 41400000L, tz));
            // The busy item goes straight into bob's backing calendar, not through the UI.
            bob._calendar.addCalendarItem(busy);

            open(cc, summary);
            // emptying the only attendee's cell removes its row
            enter("zed@example.com", 1);
            // With zed's row and the blank row shown, fromEnd 2 is zed's row.
            enter("", 2);
            // The table must be back to its single blank row, and its height must have shrunk to
            // one row height.
            Gui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    JTable table = attendees();
                    return table.getCellRenderer(0, 1) != null && table.getRowCount() == 1
                        && table.getHeight() == table.getRowHeight();
                }
            });
            // Each new address is typed into the blank row, fromEnd 1, so the rows end up as bob
            // then carol.
            enter("bob@example.com", 1);
            enter("carol@example.com", 1);
            FreeBusyModel model = Gui.find(FreeBusyPainter.class).get(0).getModel();
            // Only bob has a calendar here, so the first busy period is expected to be his
            // 10:30–11:30 item, compared in milliseconds.
            assertEquals(2, model.getAttendeeCounts());
            FreeBusy period = model.getAllBusyTimes().get(0);
            assertEquals(day + 37800000L, period.getStartTime().getTime());
            assertEquals(day + 41400000L, period.getEndTime().getTime());

            Gui.click(cc.getResourceAsString("eventController.saveAndClose.text"));
            Gui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return mail.getMessages().size() == 1;
                }
            });
            MailStandIn.Received received = mail.getMessages().get(0);
            assertEquals("alice@example.com", received.getFrom());
            // The recipients are in the order entered, and zed is absent because his row was
            // removed.
            assertEquals("[bob@example.com, carol@example.com]", received.getRecipients().toString());
            String data = received.getData();
            assertTrue(data.contains("Content-Type: text/calendar"));
            assertTrue(data.contains("METHOD:REQUEST"));
            assertTrue(data.contains("SUMMARY:" + summary));
            // Either case of the mailto scheme is accepted.
            assertTrue(data.contains("mailto:bob@example.com") || data.contains("MAILTO:bob@example.com"));

            // with all its attendees removed it is saved, mails nobody and opens again
            open(cc, summary);
            // Each call empties the last attendee row above the blank row: carol first, then bob.
            enter("", 2);
            enter("", 2);
            Gui.click(cc.getResourceAsString("eventController.saveAndClose.text"));
            // The painter disappearing marks the editor as closed.
            Gui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return Gui.find(FreeBusyPainter.class).isEmpty();
                }
            });
            // The event can be opened again only because it was saved, and the message count must
            // still be one.
            open(cc, summary);
            assertEquals(1, mail.getMessages().size());
        }
        finally {
            mail.stop();
        }
    }

    /** Opens the appointment on its meeting tab. */
    private static void open(final CalendarController cc, final String summary) throws Exception {
        // The edit is queued rather than awaited here, and the wait below for a FreeBusyPainter
        // marks when the editor is up.
        Gui.later(new Runnable() {
            public void run() {
                cc.editEvent(Gui.shown(cc, summary));
            }
        });
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !Gui.find(FreeBusyPainter.class).isEmpty();
            }
        });
        Gui.edt(new Runnable() {
            public void run() {
                // Index 3 is the tab the test treats as the meeting tab.
                Gui.find(JTabbedPane.class).get(0).setSelectedIndex(3);
            }
        });
    }

    /**
     * Picks the table by its model type, because the editor holds other JTables, and returns null
     * when none is shown.
     */
    private static JTable attendees() {
        for (JTable table : Gui.find(JTable.class)) {
            if (table.getModel() instanceof EventController.AttendeeTableModel) {
                return table;
            }
        }
        return null;
    }

    /** Types the address into a row counted from the end, 1 being the blank row shown below the attendees, as a user does. */
    private static void enter(final String address, final int fromEnd) throws Exception {
        Gui.edt(new Runnable() {
            public void run() {
                JTable table = attendees();
                // With two attendees plus the blank row there are 3 rows, so fromEnd 1 gives row 2
                // (blank) and fromEnd 2 gives row 1 (the last attendee).
                int row = table.getRowCount() - fromEnd;
                Rectangle cell = table.getCellRect(row, 1, true);
                // The cell must lie within the table's laid-out height, so a row that exists only
                // in the model fails here.
                assertTrue(table.getHeight() >= cell.y + cell.height);
                // Editing, setting the text and stopping the editor commits column 1 through the
                // cell editor, as typing does.
                table.editCellAt(row, 1);
                ((JTextField)table.getEditorComponent()).setText(address);
                table.getCellEditor().stopCellEditing();
            }
        });
    }
}
