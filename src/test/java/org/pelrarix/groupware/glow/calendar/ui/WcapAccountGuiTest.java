/*
 * Runs the program's WCAP account features, opened through its handlers and dialogs, against one
 * WCAP server started by the test and one running program, both shared through static fields.
 * Method names fix the run order (job1 to job9, with job5Subscribe… before job5aPermissions…
 * because S sorts before a). The order matters because job1 connects the account kept in _account
 * and later jobs build on what earlier ones leave, such as the appointment job5 makes for bob,
 * which job7 reads. Results are checked from the server's side through fresh sessions made by
 * settings, store and alicesAs, polled with Gui.waitFor until a change arrives; job9 stops the
 * server and so runs last.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import com.sun.java.swing.calendar.DateSpan;
import com.sun.java.swing.calendar.Event;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import com.sun.java.swing.actions.ActionManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.pelrarix.groupware.glow.calendar.Attendee;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.CalendarSession;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.ICalendar;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.VFreeBusy;
import org.pelrarix.groupware.glow.calendar.connector.socs.SOCSACE;
import org.pelrarix.groupware.glow.calendar.connector.socs.SOCSCalendar;
import org.pelrarix.groupware.glow.calendar.connector.socs.SOCSCalendarStore;
import org.pelrarix.groupware.glow.common.service.ACE;
import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.common.service.SessionFactory;

import standin.wcap.WcapStandIn;

/**
 * The WCAP account jobs, run from the program's handlers and dialogs against the WCAP
 * stand-in. The first job connects the account the later ones use.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WcapAccountGuiTest {

    /**
     * Shared by all jobs: the server, the program's controller, and the account that stays null
     * until job1 sets it.
     */
    private static WcapStandIn _server;
    private static CalendarController _cc;
    private static CalendarAccount _account;

    /**
     * One server and one program serve the whole class; port 0 is passed, and the port actually
     * used is read back with getPort wherever it is needed.
     */
    @BeforeClass
    public static void start() throws Exception {
        _server = new WcapStandIn(0);
        _server.start();
        _cc = Gui.start();
    }

    @AfterClass
    public static void stop() {
        _server.stop();
    }

    /** File > New > Connect calendar logs in; the calendars show in the list and the tree. */
    @Test
    public void job1ConnectShowsCalendarsInListAndTree() throws Exception {
        // Connects as alice, password alice, to the server's port on the loopback address.
        AccountGui.connect(_cc, "127.0.0.1", String.valueOf(_server.getPort()), "alice", "alice", null, null);
        AccountGui.listLabel("Alice Archer");
        _account = CalendarAccountManager.getAccountManager().getDefaultAccount();
        assertNotNull(_account);
        // The account's first calendar carries the user's own id.
        assertEquals("alice", _account.getCalendars()[0].getCalID());
        AccountGui.selectInTree(_cc, "Alice Archer");
        assertTrue(_cc.getFolderTree().getSelectedAccount() == _account);
    }

    /** The account settings the form saves, for a plain session of the user. */
    static Properties settings(String user) throws Exception {
        // Starts from the account properties loaded as a classpath resource and overrides port,
        // user and password; each user's password is the user name.
        Properties p = new Properties();
        p.load(WcapAccountGuiTest.class.getResourceAsStream("/standin/wcap/wcap-account.properties"));
        p.setProperty("port", String.valueOf(_server.getPort()));
        p.setProperty("user", user);
        p.setProperty("password", user);
        return p;
    }

    static SOCSCalendarStore store(String user) throws Exception {
        // Each call opens and connects a new session separate from the program's own, so what it
        // reads comes from the server.
        CalendarSession session = (CalendarSession)SessionFactory.getSession(settings(user));
        session.connect();
        return (SOCSCalendarStore)session.getCalStore();
    }

    /** alice's calendar as the user sees it. */
    static SOCSCalendar alicesAs(String user) throws Exception {
        // Takes the first calendar found by an exact search for alice, seen through user's own
        // session, so rights and ownership read as they apply to that user.
        return store(user).searchCalendars("alice", SOCSCalendarStore.EXACT, 1)[0];
    }

    static void run(final Runnable handler) {
        // Runs the handler through Gui.later so the test thread stays free to find and fill in the
        // dialog the handler opens.
        Gui.later(handler);
    }

    /** The row of the table whose column holds the text. */
    static int row(JTable table, int column, String text) {
        // Unlike a -1 result, missing text fails at once with an AssertionError that names it.
        for (int i = 0; i < table.getRowCount(); i++) {
            if (text.equals(table.getValueAt(i, column))) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The summaries the server holds in the calendar this week, sorted. */
    static String onServer(String user, String calid) throws Exception {
        CalendarSession session = (CalendarSession)SessionFactory.getSession(settings(user));
        session.connect();
        return AccountGui.summaries(session.getCalStore().getCalendar(calid));
    }

    /**
     * Polls the server until its summaries equal the expected string. If waitFor gives up with an
     * AssertionError, assertEquals reads the server once more, so a failure shows both the
     * expected and the actual text.
     */
    static void serverHolds(final String user, final String calid, final String summaries) throws Exception {
        try {
            Gui.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return summaries.equals(onServer(user, calid));
                }
            });
        }
        catch (AssertionError e) {
            assertEquals(summaries, onServer(user, calid));
        }
    }

    /** Appointments (one recurring) and a task made, edited and deleted in the views. */
    @Test
    public void job2ItemChangesReachTheServer() throws Exception {
        // The account's first calendar must be the selected one, so the items made below go into
        // alice's calendar.
        AccountGui.selectInTree(_cc, "Alice Archer");
        final MultiCalendarModel multi = _cc.getCalendarModel();
        assertTrue(multi.getSelectedCalendar() == _account.getCalendars()[0].getCalendarModel());
        final Event review = Gui.addEvent(_cc, "Review", false);
        final Event standup = Gui.addEvent(_cc, "Standup", true);
        final CachedTodo[] task = new CachedTodo[1];
        Gui.edt(new Runnable() {
            public void run() {
                // The task is made through the model over the review's span, and only its summary
                // is set.
                task[0] = (CachedTodo)multi.createCalendarItem(new DateSpan(review.getStart(), review.getEnd()), 4);
                task[0].setSummary("Report");
            }
        });
        // The summaries come back sorted, so each expected string lists them in alphabetical
        // order.
        serverHolds("alice", "alice", "[Report, Review, Standup]");
        // The recurring Standup is renamed, and later deleted, with THIS_AND_ALL, so the whole
        // series changes and not just one occurrence.
        Gui.edt(new Runnable() {
            public void run() {
                ((CachedCalItem)review).setSummary("Review moved");
                ((CachedCalItem)standup).setSummary("Standup late", RecurrenceRule.ModifyRange.THIS_AND_ALL);
                task[0].setSummary("Report done");
            }
        });
        serverHolds("alice", "alice", "[Report done, Review moved, Standup late]");
        Gui.edt(new Runnable() {
            public void run() {
                multi.deleteCalendarItem(review);
                multi.deleteCalendarItem(standup, RecurrenceRule.ModifyRange.THIS_AND_ALL);
                multi.deleteCalendarItem(task[0]);
            }
        });
        serverHolds("alice", "alice", "[]");
        // an export whose file cannot be written fails, rather than leave a short file
        Writer closed = new FileWriter(File.createTempFile("alice", ".ics"));
        closed.close();
        try {
            // The writer is closed before use, so writing through it fails and exportCalendar must
            // end in a ServiceException; fail() sits inside the try, and its AssertionError is not
            // caught below.
            store("alice").exportCalendar("alice", null, null, closed);
            fail("exported into a closed file");
        }
        catch (ServiceException expected) {
        }
    }

    /** A calendar made under the account shows and is on the server; deleting removes it. */
    @Test
    public void job3CalendarCreatedUnderAccountAndDeleted() throws Exception {
        // The account node is selected first so that createNewCalendarUnderAccount creates the
        // calendar under that account.
        AccountGui.selectInTree(_cc, _account.toString());
        run(new Runnable() {
            public void run() {
                _cc.createNewCalendarUnderAccount();
            }
        });
        // The name is typed into the Input dialog the handler opens.
        JDialog ask = AccountGui.dialog("Input");
        AccountGui.setText(ask, 0, "work");
        AccountGui.click(ask, "OK");
        AccountGui.selectInTree(_cc, "work");
        // On the server, the new calendar's id is the owner's id, a colon and the name:
        // alice:work.
        assertEquals("[alice, alice:work]", ids(store("alice").getSubscribedCalendars("/", false)));
        AccountGui.selectInTree(_cc, "work");
        run(new Runnable() {
            public void run() {
                _cc.deleteSelectedCalendar();
            }
        });
        // Deleting asks for confirmation; after Yes, the server's list is polled until only
        // alice's calendar is left.
        AccountGui.click(AccountGui.dialog("Please confirm"), "Yes");
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "[alice]".equals(ids(store("alice").getSubscribedCalendars("/", false)));
            }
        });
        assertEquals(1, _account.getCalendars().length);
    }

    /**
     * Joins the calendar ids, in list order, in List.toString form, for example [alice,
     * alice:work].
     */
    static String ids(List<ICalendar> cals) {
        List<String> result = new ArrayList<String>();
        for (ICalendar cal : cals) {
            result.add(cal.getCalID());
        }
        return result.toString();
    }

    /** The permission dialog adds a user's rights and an owner, then removes them. */
    @Test
    public void job4PermissionsAndOwnerSaved() throws Exception {
        // Bob is added on the first tab and given the cells in columns 3 to 5 of his row; carol is
        // added on the tab at index 1.
        JDialog d = permissions();
        AccountGui.click(d, "Add");
        AccountGui.enterUser("bob");
        JTable table = AccountGui.find(d, JTable.class, new ArrayList<JTable>()).get(0);
        for (int column = 3; column <= 5; column++) {
            table.setValueAt(Boolean.TRUE, row(table, 0, "bob"), column);
        }
        AccountGui.find(d, JTabbedPane.class, new ArrayList<JTabbedPane>()).get(0).setSelectedIndex(1);
        AccountGui.click(d, "Add");
        AccountGui.enterUser("carol");
        AccountGui.click(d, "OK");
        // Each check goes through that user's own session, so bob must now be able to write to
        // alice's calendar and carol must count as its owner.
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return alicesAs("bob").canWrite() && alicesAs("carol").isUserTheOwner();
            }
        });

        d = permissions();
        table = AccountGui.find(d, JTable.class, new ArrayList<JTable>()).get(0);
        // The reopened dialog shows the saved state: bob's row is selected and removed, and on the
        // tab at index 1 the first list entry is removed.
        table.setRowSelectionInterval(row(table, 0, "bob"), row(table, 0, "bob"));
        AccountGui.click(d, "Remove");
        AccountGui.find(d, JTabbedPane.class, new ArrayList<JTabbedPane>()).get(0).setSelectedIndex(1);
        AccountGui.find(d, JList.class, new ArrayList<JList>()).get(0).setSelectedIndex(0);
        AccountGui.click(d, "Remove");
        AccountGui.click(d, "OK");
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !alicesAs("bob").canWrite() && !alicesAs("carol").isUserTheOwner();
            }
        });
    }

    /** The calendar popup's Permission... on alice's calendar in the tree. */
    private JDialog permissions() throws Exception {
        // Alice's calendar is selected in the tree so that Permission... acts on it; the dialog is
        // then found by its title.
        AccountGui.selectInTree(_cc, "Alice Archer");
        run(new Runnable() {
            public void run() {
                _cc.showPermission();
            }
        });
        return AccountGui.dialog("SunONE Permissions");
    }

    /** Search the server's calendars, subscribe to bob's, see his appointment, unsubscribe. */
    @Test
    public void job5SubscribeShowsAppointmentsAndUnsubscribe() throws Exception {
        // Bob's appointment is made through bob's own session on the current day in the calendar's
        // time zone, from day + 14 × 3600000 to day + 15 × 3600000 ms, that is 14:00 to 15:00.
        SOCSCalendar bobs = store("bob").getCalendar("bob");
        CalendarItem talk = bobs.createCalendarItem(CalendarItem.VEVENT);
        talk.setSummary("Bob's talk");
        long day = com.sun.java.swing.calendar.DateUtils.startOfDayInMillis(System.currentTimeMillis(),
            PreferencesSettings.getCalendarTimeZone());
        talk.setStartTime(new DateTime(day + 14 * 3600000L));
        talk.setEndTime(new DateTime(day + 15 * 3600000L));
        // Once the item is stored, all users ("@") are granted rights over bob's entire calendar,
        // which the subscription below depends on.
        bobs.addCalendarItem(talk);
        bobs.setPermissions(new ACE[] {new SOCSACE(ACE.UserType.ALL_USERS, "@",
            SOCSACE.Context.ENTIRE_FOLDER, 1 | 8, SOCSACE.Operation.GRANT)});

        // Subscribing adds bob's calendar under the account, and gotoToday then brings today's
        // talk into view.
        subscription(true);
        AccountGui.selectInTree(_cc, "Bob Baker");
        Gui.edt(new Runnable() {
            public void run() {
                _cc.gotoToday();
            }
        });
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Gui.shown(_cc, "Bob's talk") != null;
            }
        });
        // Unsubscribing must hide the talk and leave the account with just its one calendar again.
        subscription(false);
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Gui.shown(_cc, "Bob's talk") == null && _account.getCalendars().length == 1;
            }
        });
    }

    /** Permission... on bob's calendar, whose rights alice may not read: told so, and no OK to save. */
    @Test
    public void job5aPermissionsUnreadableNotSaved() throws Exception {
        // bob now shares only his free/busy, not the calendar's properties and rights
        store("bob").getCalendar("bob").setPermissions(new ACE[] {new SOCSACE(ACE.UserType.ALL_USERS, "@",
            SOCSACE.Context.ENTIRE_FOLDER, 8, SOCSACE.Operation.GRANT)});
        // Subscribed again so that bob's calendar is in the tree for Permission...
        subscription(true);
        AccountGui.selectInTree(_cc, "Bob Baker");
        run(new Runnable() {
            public void run() {
                _cc.showPermission();
            }
        });
        JDialog d = AccountGui.dialog("SunONE Permissions");
        // The first dialog under that title holds exactly one message pane. After its OK, the
        // dialog found again under the same title is the permissions one, and its OK button must
        // not be enabled.
        assertEquals(1, AccountGui.find(d, JOptionPane.class, new ArrayList<JOptionPane>()).size());
        AccountGui.click(d, "OK");
        final JDialog permissions = AccountGui.dialog("SunONE Permissions");
        final boolean[] ok = new boolean[1];
        Gui.edt(new Runnable() {
            public void run() {
                for (JButton b : AccountGui.find(permissions, JButton.class, new ArrayList<JButton>())) {
                    // ok turns true if any button reads OK and is enabled.
                    ok[0] |= "OK".equals(b.getText()) && b.isEnabled();
                }
            }
        });
        assertFalse(ok[0]);
        AccountGui.click(permissions, "Cancel");
        subscription(false);
    }

    /** Actions > Subscribe: search "nobody" (none found) when subscribing, search "bo", tick or untick bob's calendar, OK. */
    private void subscription(boolean subscribe) throws Exception {
        // Runs the Subscribe handler and drives its dialog; subscribe decides whether bob's row
        // ends up ticked or unticked.
        run(new Runnable() {
            public void run() {
                _cc.subscribe();
            }
        });
        JDialog d = AccountGui.dialog("SunONE Subscription");
        final JTable table = AccountGui.find(d, JTable.class, new ArrayList<JTable>()).get(0);
        if (subscribe) {
            // a search that finds nobody shows an empty list
            AccountGui.click(d, "Search");
            AccountGui.enterUser("nobody");
            // This Gui.edt call runs nothing; it only passes through the event thread so the table
            // can react to the search before its row count is read.
            Gui.edt(new Runnable() {
                public void run() {
                }
            });
            assertEquals(0, table.getRowCount());
        }
        AccountGui.click(d, "Search");
        AccountGui.enterUser("bo");
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table.getRowCount() > 0;
            }
        });
        // Bob's row is found by column 1, and its box in column 0 is set to the value of
        // subscribe.
        table.setValueAt(Boolean.valueOf(subscribe), row(table, 1, "bob"), 0);
        AccountGui.click(d, "OK");
    }

    /** A change made offline reaches the server when the account goes online again. */
    @Test
    public void job6OfflineChangeReachesServerOnline() throws Exception {
        AccountGui.selectInTree(_cc, "Alice Archer");
        final Event lunch = Gui.addEvent(_cc, "Lunch", false);
        serverHolds("alice", "alice", "[Lunch]");
        // The account node is selected so that the on/offline action switches this account.
        AccountGui.selectInTree(_cc, _account.toString());
        Gui.edt(new Runnable() {
            public void run() {
                _cc.accountOnOffline();
                ((CachedCalItem)lunch).setSummary("Lunch offline");
            }
        });
        // While the account is offline, the action offers to go online again.
        assertEquals("Work Online", ActionManager.getInstance().getAction(CalendarController.A_ACCOUNT_ONOFFLINE)
            .getValue(javax.swing.Action.NAME));
        // After half a second the server must still hold the old summary, showing that the offline
        // rename was not sent.
        Thread.sleep(500);
        assertEquals("[Lunch]", onServer("alice", "alice"));
        // Going online again must send the pending rename to the server.
        Gui.edt(new Runnable() {
            public void run() {
                _cc.accountOnOffline();
            }
        });
        serverHolds("alice", "alice", "[Lunch offline]");
    }

    /** The meeting tab of the appointment dialog shows bob's free/busy from the server. */
    @Test
    public void job7FreeBusyOfAttendeeFromServer() throws Exception {
        AccountGui.selectInTree(_cc, "Alice Archer");
        final CachedEvent1 meeting = (CachedEvent1)Gui.addEvent(_cc, "Planning", false);
        Gui.edt(new Runnable() {
            public void run() {
                // Bob is added as an attendee before the editor opens, so that its meeting tab
                // asks the server for his free/busy.
                meeting.getVEvent().addAttendee(new Attendee(Attendee.UserType.INDIVIDUAL, "bob@example.com"));
                _cc.editEvent(meeting);
            }
        });
        // Waits for a FreeBusyPainter whose model already holds the attendees' free/busy.
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<FreeBusyPainter> p = Gui.find(FreeBusyPainter.class);
                return !p.isEmpty() && p.get(0).getModel() != null && p.get(0).getModel().getAttendeeFreeBusys() != null;
            }
        });
        // bob's talk made by the subscription test, today 14:00
        VFreeBusy bob = Gui.find(FreeBusyPainter.class).get(0).getModel().getAttendeeFreeBusys().get(0);
        long day = com.sun.java.swing.calendar.DateUtils.startOfDayInMillis(System.currentTimeMillis(),
            PreferencesSettings.getCalendarTimeZone());
        // Bob's first busy time starts at the talk job5 made: the start of today plus 14 × 3600000
        // ms.
        assertEquals(day + 14 * 3600000L, bob.getBusyTimes().get(0).getStartTime().getTime());
        // asking for bob's free/busy leaves alice's calendar hers
        assertTrue(_account.getCalendars()[0]._calendar.isUserTheOwner("alice"));
    }

    /** Actions > Publish Free/Busy writes the busy times of the selected calendar to a file. */
    @Test
    public void job8PublishFreeBusyWritesFile() throws Exception {
        AccountGui.selectInTree(_cc, "Alice Archer");
        run(new Runnable() {
            public void run() {
                _cc.publishFreeBusy();
            }
        });
        // Waits for the Save dialog; the file chooser in it is then given a temporary file and
        // approved on the event thread.
        AccountGui.dialog("Save");
        final java.io.File file = java.io.File.createTempFile("freebusy", ".ifb");
        Gui.edt(new Runnable() {
            public void run() {
                javax.swing.JFileChooser chooser = Gui.find(javax.swing.JFileChooser.class).get(0);
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
        // The file is read again on each poll until it contains the FREEBUSY text.
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return new String(java.nio.file.Files.readAllBytes(file.toPath())).contains("FREEBUSY");
            }
        });
    }

    /**
     * File > Exit with the server going down, which takes connections and closes them without
     * an answer, closes the calendars and writes their cache, with no sync time from a server
     * that gave none.
     */
    @Test
    public void job9ExitWithServerDown() throws Exception {
        // The cache file of alice's calendar in this account, under the home folder, in a path
        // named by user, host and the server's port.
        java.io.File cache = new java.io.File(System.getProperty("user.home"), ".glow/calendar/localcache/alice@127.0.0.1#"
            + _server.getPort() + "/alice/Calendar.ics");
        final java.net.ServerSocket[] down = new java.net.ServerSocket[1];
        // After the server stops, a plain socket takes its port on the loopback address
        // (getByName(null)), retried while binding fails.
        _server.stop();
        // the port may be held a moment by another socket on this machine
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                try {
                    down[0] = new java.net.ServerSocket(_server.getPort(), 50, java.net.InetAddress.getByName(null));
                    return true;
                } catch (java.net.BindException e) {
                    return false;
                }
            }
        });
        // Accepts each connection and closes it at once without an answer; closing down[0] ends
        // the loop through its IOException.
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        down[0].accept().close();
                    }
                } catch (java.io.IOException e) {
                    // closed
                }
            }
        }.start();
        Gui.edt(new Runnable() {
            public void run() {
                // closeAll runs against that port, and only then is the socket closed and the
                // cache file read.
                _cc.closeAll();
            }
        });
        down[0].close();
        String text = new String(java.nio.file.Files.readAllBytes(cache.toPath()));
        assertTrue(text, text.contains("X-GLOW-SERVER-LAST-SYNC-TIME:") && !text.contains("19700101"));
    }
}
