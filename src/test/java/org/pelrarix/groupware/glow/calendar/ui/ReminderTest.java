/*
 * Drives the running calendar program through Gui to check reminders in three ways. It checks the
 * resource pattern used to format reminder times in two locales. It runs an end-to-end case where
 * appointments saved with start-time reminders raise the alarm window and send one mail to a
 * MailStandIn server. It checks at model level that a cloned and moved appointment recomputes its
 * alarm. addWithReminder and select do their Swing work through Gui.edt, and the long test stops
 * its own mail server in a finally block whatever the outcome.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.java.swing.app.Preferences;
import com.sun.java.swing.calendar.DateSpan;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javax.swing.JTextField;

import org.junit.Test;

import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.Duration;
import org.pelrarix.groupware.glow.calendar.Trigger;
import org.pelrarix.groupware.glow.calendar.VAlarm;
import org.pelrarix.groupware.glow.calendar.VEvent;

import standin.mail.MailStandIn;

/**
 * When two reminders at the start of their appointments fall due, the one to
 * display opens the reminder window (open, dismiss, snooze) and the one by e-mail is sent to
 * the user's own address.
 */
public class ReminderTest {
    @Test
    public void reminderTimesFormatInSpanishAndFrench() {
        // The reminder list of the appointment and task editors formats its times with this
        // pattern of the calendar module's resources.
        for (String language : new String[] { "es", "fr" }) {
            Locale locale = new Locale(language);
            // A bundle or key missing for either locale makes getBundle or getString throw, which
            // fails the test as well.
            String pattern = ResourceBundle.getBundle(CalendarController.class.getPackage().getName()
                + ".resources.Resources", locale).getString("reminder.absoluteDateFormat");
            String when = new SimpleDateFormat(pattern, locale)
                .format(new GregorianCalendar(2024, 2, 5, 14, 7).getTime());
            // Hour 14 must come out as 02:07, so each pattern has to use a two-digit 12-hour hour
            // field, and the year must appear in full.
            assertTrue(when, when.contains("2024") && when.contains("02:07"));
        }
    }

    @Test
    public void dueRemindersOpenWindowAndSendMail() throws Exception {
        // Port 0 is passed here, and the port actually used is read back with getPort when it is
        // written into the preferences below.
        final MailStandIn mail = new MailStandIn(0);
        mail.start();
        try {
            CalendarController cc = Gui.start();
            Preferences prefs = cc.getPreferences();
            // The mail settings point the program at the local server, so an EMAIL reminder is
            // delivered there, and the default address is the one the sent mail is checked
            // against.
            prefs.put(PreferencesSettings.CALENDAR_MAILSERVER_PREF, "127.0.0.1");
            prefs.put(PreferencesSettings.CALENDAR_MAILPORT_PREF, String.valueOf(mail.getPort()));
            prefs.put(PreferencesSettings.CALENDAR_MAILUSER_PREF, "alice");
            prefs.put("pref.mail.defaultaddress", "alice@example.com");

            // A reminder 27 days ahead (over Integer.MAX_VALUE ms) is not yet due.
            long later = (System.currentTimeMillis() / 1000) * 1000 + 27 * 86400000L;
            // later is cut down to a whole second and lies 27 × 86400000 = 2332800000 ms ahead,
            // above the 2147483647 an int can hold; the L suffix keeps that product a long.
            addWithReminder(cc, "Later", later, CalendarItem.Action.DISPLAY);
            addWithReminder(cc, "Later mail", later, CalendarItem.Action.EMAIL);
            // Within the 2000 given to holdsWithin, neither a shown alarm window nor any received
            // mail may appear; INSTANCE is tested for null first because no alarm may have created
            // it yet.
            assertFalse(Gui.holdsWithin(2000, new Callable<Boolean>() {
                public Boolean call() {
                    return AlarmController.INSTANCE != null && AlarmController.INSTANCE._frame.isShowing()
                        || !mail.getMessages().isEmpty();
                }
            }));

            // nanoTime makes the summary unique, so the mail subject checked below cannot match an
            // item from an earlier run.
            String summary = "Call " + System.nanoTime();
            // start is the next whole second plus four: at a clock of 10300 ms it is 10 + 4 = 14
            // s, so 14000 ms, 3700 ms away, and the reminders fall due a few seconds after being
            // saved.
            long start = (System.currentTimeMillis() / 1000 + 4) * 1000;
            addWithReminder(cc, summary, start, CalendarItem.Action.DISPLAY);
            addWithReminder(cc, summary + " mail", start, CalendarItem.Action.EMAIL);

            // Waits until both kinds have fired: the window is showing and exactly one mail has
            // arrived.
            Gui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return AlarmController.INSTANCE != null && AlarmController.INSTANCE._frame.isShowing()
                        && mail.getMessages().size() == 1;
                }
            });
            // Only the EMAIL reminder sends mail; its subject puts the summary straight after the
            // fixed prefix with no space, and it goes to the default address set above.
            MailStandIn.Received received = mail.getMessages().get(0);
            assertEquals("[alice@example.com]", received.getRecipients().toString());
            assertTrue(received.getData().contains("Subject: Event alarm:" + summary + " mail"));
            final AlarmController alarms = AlarmController.INSTANCE;
            // The window lists two rows, and the steps below take it down one row at a time.
            assertEquals(2, alarms._eventTable.getRowCount());

            // The first row's text is kept so that the editor brought up by Open can be recognised
            // by a text field holding the same text.
            final String first = (String)alarms._eventTable.getValueAt(0, 0);
            // Row 0 is selected again before each button, because each button acts on the selected
            // row and a dismissed row is gone from the table.
            select(alarms);
            Gui.edt(new Runnable() {
                public void run() {
                    alarms._openButton.doClick();
                }
            });
            Gui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    for (JTextField field : Gui.fields()) {
                        if (first.equals(field.getText())) {
                            return true;
                        }
                    }
                    return false;
                }
            });

            select(alarms);
            Gui.edt(new Runnable() {
                public void run() {
                    alarms._dismissButton.doClick();
                }
            });
            // Dismiss removes one row and the window stays open while a row is left; snoozing that
            // last row then closes it.
            assertEquals(1, alarms._eventTable.getRowCount());
            assertTrue(alarms._frame.isShowing());
            select(alarms);
            Gui.edt(new Runnable() {
                public void run() {
                    alarms._snoozeButton.doClick();
                }
            });
            assertFalse(alarms._frame.isShowing());
        }
        finally {
            // The mail server is stopped here even when an assertion above fails.
            mail.stop();
        }
    }

    /**
     * The appointment dialog edits a clone of the appointment; when it is moved, its reminder
     * (reckoned from the start) moves with it.
     */
    @Test
    public void reminderOfMovedAppointmentFollowsItsStart() {
        VEvent event = new VEvent();
        event.setStartTime(new DateTime(2024, 5, 6, 10, 0, 0));
        event.setEndTime(new DateTime(2024, 5, 6, 11, 0, 0));
        // The duration counts seconds: 14:00 minus 900 s gives the asserted 13:45, while the
        // original 10:00 start would give 09:45.
        VAlarm alarm = new VAlarm(event);
        alarm.setTrigger(new Trigger(new Duration(-900L), true));
        event.addAlarm(alarm);
        // The alarm is read from the clone, so it must be reckoned from the clone's new start and
        // not from the original's.
        VEvent edited = (VEvent)event.clone();
        edited.setStartTime(new DateTime(2024, 5, 6, 14, 0, 0));
        assertEquals(new DateTime(2024, 5, 6, 13, 45, 0).getTime(),
            edited.getAlarms().get(0).getTriggerTimes()[0].getTime());
        // The trigger time also has to fall on a whole second, with no milliseconds left over.
        assertEquals(0, edited.getAlarms().get(0).getTriggerTimes()[0].getTime() % 1000);
    }

    /**
     * Selects the first row of the alarm table on the event thread.
     */
    static void select(final AlarmController alarms) throws Exception {
        Gui.edt(new Runnable() {
            public void run() {
                alarms._eventTable.setRowSelectionInterval(0, 0);
            }
        });
    }

    /** An appointment in the selected calendar with a reminder at its start, as the reminder tab makes it. */
    static void addWithReminder(final CalendarController cc, final String summary, final long start,
                                final CalendarItem.Action action) throws Exception {
        Gui.edt(new Runnable() {
            public void run() {
                // The item is created through the model over a one-hour span (3600000 ms) from
                // start, and the cast fixes the item type the test expects back.
                CachedEvent1 event = (CachedEvent1)cc.getCalendarModel().createCalendarItem(
                    new DateSpan(start, start + 3600000L), 2);
                VEvent vevent = event.getVEvent();
                vevent.setSummary(summary);
                VAlarm alarm = new VAlarm(vevent);
                alarm.setAction(action);
                // A zero duration puts the reminder at the start itself; saving after the alarm is
                // added stores it together with the item.
                alarm.setTrigger(new Trigger(new Duration(0), true));
                vevent.addAlarm(alarm);
                event.getCalendarModel().saveCalendarItem(event);
            }
        });
    }
}
