package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import com.sun.java.swing.app.Preferences;
import com.sun.java.swing.calendar.AbstractDateView;
import com.sun.java.swing.calendar.DateSpan;
import com.sun.java.swing.calendar.DateUtils;
import com.sun.java.swing.calendar.Event;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.CalendarStore;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.ICalendar;
import org.pelrarix.groupware.glow.calendar.connector.exchange.ExchangeACE;
import org.pelrarix.groupware.glow.calendar.connector.exchange.ExchangeSession;
import org.pelrarix.groupware.glow.common.service.ACE;
import org.pelrarix.groupware.glow.common.service.SessionFactory;

import standin.directory.DirectoryStandIn;
import standin.exchange.ExchangeStandIn;

/**
 * The Exchange account jobs, run from the program's handlers and dialogs against the
 * Exchange and directory stand-ins. The first job connects the account the later ones use.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExchangeAccountGuiTest {

    private static ExchangeStandIn _server;
    private static DirectoryStandIn _directory;
    private static CalendarController _cc;
    private static CalendarAccount _account;
    private static String _base;

    @BeforeClass
    public static void start() throws Exception {
        _server = new ExchangeStandIn(0);
        _server.start();
        _directory = new DirectoryStandIn(0);
        _directory.start();
        _base = "http://127.0.0.1:" + _server.getPort() + "/exchange/";
        _cc = Gui.start();
    }

    @AfterClass
    public static void stop() {
        _server.stop();
        _directory.stop();
    }

    /** A plain session's store of the user, to see what the server holds. */
    static CalendarStore store(String user) throws Exception {
        Properties p = new Properties();
        p.setProperty("category", "calendar.exchange");
        p.setProperty("host", "127.0.0.1:" + _server.getPort());
        p.setProperty("user", user);
        p.setProperty("password", user + "-pw");
        p.setProperty("email", user + "@example.com");
        p.setProperty("useSSL", "0");
        ExchangeSession session = (ExchangeSession)SessionFactory.getSession(p);
        session.connect();
        return session.getCalStore();
    }

    static String onServer(String folder) throws Exception {
        return AccountGui.summaries(store("alice").getCalendar(_base + "alice/" + folder));
    }

    static void serverHolds(final String folder, final String summaries) throws Exception {
        try {
            Gui.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return summaries.equals(onServer(folder));
                }
            });
        }
        catch (AssertionError e) {
            assertEquals(summaries, onServer(folder));
        }
    }

    static String ids() throws Exception {
        List<String> result = new ArrayList<String>();
        for (ICalendar cal : store("alice").getCalendars("/", true)) {
            result.add(cal.getCalID().substring(_base.length()));
        }
        return result.toString();
    }

    static void run(Runnable handler) {
        Gui.later(handler);
    }

    /** File > New > Connect calendar connects; the calendars show in the list and the tree. */
    @Test
    public void job1ConnectShowsCalendarsInListAndTree() throws Exception {
        AccountGui.connect(_cc, "127.0.0.1:" + _server.getPort(), "80", "alice", "alice-pw", "alice@example.com",
            String.valueOf(_directory.getPort()));
        AccountGui.listLabel("Calendar");
        AccountGui.listLabel("Tasks");
        _account = CalendarAccountManager.getAccountManager().getDefaultAccount();
        AbstractCalendar calendar = calendar("Calendar");
        assertTrue(calendar.isVisible());
        AccountGui.selectInTree(_cc, "Calendar");
        assertTrue(_cc.getFolderTree().getSelectedCalendar() == calendar);
        assertTrue(_cc.getFolderTree().getSelectedAccount() == _account);
    }

    static AbstractCalendar calendar(String name) {
        for (AbstractCalendar cal : _account.getCalendars()) {
            if (cal.getName().equals(_base + "alice/" + name + "/")) {
                return cal;
            }
        }
        throw new AssertionError("no calendar " + name);
    }

    /** An appointment and a task made, edited and deleted in the views reach the server. */
    @Test
    public void job2ItemChangesReachTheServer() throws Exception {
        AccountGui.selectInTree(_cc, "Calendar");
        final Event plan = Gui.addEvent(_cc, "Plan", false);
        // the hidden Tasks, selected in the tree, takes no new items; shown, it does
        AccountGui.selectInTree(_cc, "Tasks");
        assertTrue(_cc.getCalendarModel().getSelectedCalendar() == calendar("Calendar").getCalendarModel());
        // a press on its check box shows it; with Calendar selected, a press on the check box of
        // the shown Tasks hides it and leaves new items going to Calendar
        pressCheckBox(calendar("Tasks"));
        AccountGui.selectInTree(_cc, "Calendar");
        pressCheckBox(calendar("Tasks"));
        assertTrue(_cc.getCalendarModel().getSelectedCalendar() == calendar("Calendar").getCalendarModel());
        // shown again by its check box, which selects it in the tree, a press on its name takes it
        pressCheckBox(calendar("Tasks"));
        AccountGui.selectInTree(_cc, "Tasks");
        final CachedTodo[] task = new CachedTodo[1];
        Gui.edt(new Runnable() {
            public void run() {
                task[0] = (CachedTodo)_cc.getCalendarModel().createCalendarItem(
                    new DateSpan(plan.getStart(), plan.getEnd()), 4);
                task[0].setSummary("Report");
            }
        });
        serverHolds("Calendar", "[Plan]");
        serverHolds("Tasks", "[Report]");
        Gui.edt(new Runnable() {
            public void run() {
                ((CachedCalItem)plan).setSummary("Review");
                task[0].setSummary("Report done");
            }
        });
        serverHolds("Calendar", "[Review]");
        serverHolds("Tasks", "[Report done]");
        Gui.edt(new Runnable() {
            public void run() {
                _cc.getCalendarModel().deleteCalendarItem(plan);
                _cc.getCalendarModel().deleteCalendarItem(task[0]);
            }
        });
        serverHolds("Calendar", "[]");
        serverHolds("Tasks", "[]");
    }

    /** A press on the check box of the calendar's node in the tree, as the mouse gives it. */
    private static void pressCheckBox(final AbstractCalendar cal) throws Exception {
        final boolean visible = cal.isVisible();
        Gui.edt(new Runnable() {
            public void run() {
                JTree tree = _cc.getFolderTree();
                Rectangle r = tree.getRowBounds(row(cal));
                AccountGui.press(tree, r.x + 2, r.y + r.height / 2);
            }
        });
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cal.isVisible() != visible;
            }
        });
    }

    /** The tree's row of the node holding the object; on the event thread. */
    private static int row(Object object) {
        JTree tree = _cc.getFolderTree();
        for (int i = 0; i < tree.getRowCount(); i++) {
            if (((DefaultMutableTreeNode)tree.getPathForRow(i).getLastPathComponent()).getUserObject() == object) {
                return i;
            }
        }
        return -1;
    }

    /**
     * At start the stored accounts connect again and show the server's calendars, and their sub
     * calendars as the tree loads them.
     */
    @Test
    public void job2bStoredAccountReconnects() throws Exception {
        ICalendar bobs = store("bob").getCalendar(_base + "bob/Calendar");
        CalendarItem item = bobs.createCalendarItem(CalendarItem.VEVENT);
        item.setSummary("Bob's plan");
        long day = DateUtils.startOfDayInMillis(System.currentTimeMillis(), PreferencesSettings.getCalendarTimeZone());
        item.setStartTime(new DateTime(day + 9 * 3600000L));
        item.setEndTime(new DateTime(day + 10 * 3600000L));
        bobs.addCalendarItem(item);
        ICalendar trips = store("bob").createCalendar(_base + "bob/Calendar/Trips", null);
        CalendarItem trip = trips.createCalendarItem(CalendarItem.VEVENT);
        trip.setSummary("Bob's trip");
        trip.setStartTime(new DateTime(day + 11 * 3600000L));
        trip.setEndTime(new DateTime(day + 12 * 3600000L));
        trips.addCalendarItem(trip);
        Properties stored = new Properties();
        stored.putAll(_account.getProperties());
        stored.setProperty("user", "bob");
        stored.setProperty("password", "bob-pw");
        stored.setProperty("email", "bob@example.com");
        stored.setProperty("rememberPwd", "1");
        stored.remove("displayname");
        // he subscribed to alice's Calendar and to a folder of hers since deleted
        final String subscribed = _base + "alice/Calendar/|" + _base + "alice/Old/";
        stored.setProperty(Preferences.ACCOUNT_EXCHANGE_SUBSCRIBED, subscribed);
        final CalendarAccount bob = new CalendarAccount(stored);
        CalendarAccountManager.getAccountManager().addCalendarAccount(bob);
        Gui.edt(new Runnable() {
            public void run() {
                _cc.reconnectAccounts();
                _cc.gotoToday();
            }
        });
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Gui.shown(_cc, "Bob's plan") != null;
            }
        });
        // saved as at exit, both subscriptions are kept
        Gui.edt(new Runnable() {
            public void run() {
                bob.saveSubscribedCalendars();
            }
        });
        assertEquals(subscribed, stored.getProperty(Preferences.ACCOUNT_EXCHANGE_SUBSCRIBED));
        // his sub calendar, loaded as the tree opens his calendar, joins the views: ticked, it shows
        AccountGui.selectInTree(_cc, "Trips");
        final AbstractCalendar sub = _cc.getFolderTree().getSelectedCalendar();
        pressCheckBox(sub);
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Gui.shown(_cc, "Bob's trip") != null;
            }
        });
        // bob's account goes again: the subscription test shows his calendar
        Gui.edt(new Runnable() {
            public void run() {
                _cc.removeCalendar(sub);
                for (CalendarAccount account : CalendarAccountManager.getAccountManager().getAllAccounts()) {
                    if ("bob".equals(account.getProperties().getProperty("user"))) {
                        for (AbstractCalendar cal : account.getCalendars()) {
                            _cc.removeCalendar(cal);
                        }
                        CalendarAccountManager.getAccountManager().removeCalendarAccount(account);
                    }
                }
            }
        });
    }

    /** A calendar under the account, a sub calendar under it, deleted and made again empty. */
    @Test
    public void job3CalendarAndSubCalendarCreatedOneDeleted() throws Exception {
        AccountGui.selectInTree(_cc, _account.toString());
        run(new Runnable() {
            public void run() {
                _cc.createNewCalendarUnderAccount();
            }
        });
        nameCalendar("Team Cal");
        AccountGui.selectInTree(_cc, "Team Cal");
        subCalendar("Sub Cal");
        assertTrue(ids().contains("alice/Team%20Cal/Sub%20Cal/"));
        // and one under the sub calendar made in this session
        subCalendar("Sub Sub");
        assertTrue(ids().contains("alice/Team%20Cal/Sub%20Cal/Sub%20Sub/"));
        Gui.addEvent(_cc, "Sub appt", false);
        AccountGui.selectInTree(_cc, "Sub Cal");
        final AbstractCalendar sub = _cc.getFolderTree().getSelectedCalendar();
        run(new Runnable() {
            public void run() {
                _cc.deleteSelectedCalendar();
            }
        });
        AccountGui.click(AccountGui.dialog("Please confirm"), "Yes");
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !ids().contains("alice/Team%20Cal/Sub%20Cal/") && ids().contains("alice/Team%20Cal/");
            }
        });
        // the deleted sub calendar leaves the tree at once
        Gui.edt(new Runnable() {
            public void run() {
                Enumeration nodes = ((DefaultMutableTreeNode)_cc.getFolderTree().getModel().getRoot()).breadthFirstEnumeration();
                while (nodes.hasMoreElements()) {
                    assertTrue(((DefaultMutableTreeNode)nodes.nextElement()).getUserObject() != sub);
                }
            }
        });
        // made again, the sub calendars hold nothing of the deleted ones
        AccountGui.selectInTree(_cc, "Team Cal");
        subCalendar("Sub Cal");
        subCalendar("Sub Sub");
        assertTrue(_cc.getFolderTree().getSelectedCalendar()._calendar.fetchCalendarItems().isEmpty());

        // the server refuses to delete the default calendar: it stays in the account and the views
        AccountGui.selectInTree(_cc, "Calendar");
        run(new Runnable() {
            public void run() {
                _cc.deleteSelectedCalendar();
            }
        });
        AccountGui.click(AccountGui.dialog("Please confirm"), "Yes");
        AccountGui.click(AccountGui.dialog(_cc.getResourceAsString("calendar.operation.failed")), "OK");
        AbstractCalendar kept = null;
        for (AbstractCalendar cal : _account.getCalendars()) {
            if ("Calendar".equals(cal._calendar.getDisplayName())) {
                kept = cal;
            }
        }
        assertTrue(_cc.getCalendarModel().getCalendars().contains(kept.getCalendarModel()));
    }

    /** New Sub Calendar under the calendar selected in the tree, named; then it is selected. */
    private static void subCalendar(String name) throws Exception {
        run(new Runnable() {
            public void run() {
                _cc.createSubCalendar();
            }
        });
        nameCalendar(name);
        AccountGui.selectInTree(_cc, name);
    }

    private static void nameCalendar(String name) throws Exception {
        JDialog d = AccountGui.dialog("Create Exchange Calendar");
        AccountGui.setText(d, 0, name);
        AccountGui.click(d, "OK");
    }

    /** The account's permissions get a changed role, a calendar's a user from the directory. */
    @Test
    public void job4ChangedRoleAndAddedUserKept() throws Exception {
        AccountGui.selectInTree(_cc, _account.toString());
        run(new Runnable() {
            public void run() {
                _cc.showAccountPermission();
            }
        });
        JDialog d = AccountGui.dialog("Permission");
        role(d, 0, "Reviewer");
        AccountGui.click(d, "OK");
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return store("alice").getCalendar(_base + "alice/Calendar").getPermissions()[0].getPermission() == 0x22;
            }
        });

        AccountGui.selectInTree(_cc, "Tasks");
        run(new Runnable() {
            public void run() {
                _cc.showPermission();
            }
        });
        d = AccountGui.dialog("Permission");
        // a name the directory lacks gives the "not found" message and no row
        AccountGui.click(d, "Add");
        AccountGui.enterUser("Nobody");
        AccountGui.click(AccountGui.dialog("Input Users"), "OK");
        AccountGui.click(d, "Add");
        AccountGui.enterUser("Castillo");
        JTable table = AccountGui.find(d, JTable.class, new ArrayList<JTable>()).get(0);
        role(d, table.getRowCount() - 2, "Editor");
        AccountGui.click(d, "OK");
        final String carol = DirectoryStandIn.USERS[2][6];
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (ACE ace : store("alice").getCalendar(_base + "alice/Tasks").getPermissions()) {
                    if (carol.equals(((ExchangeACE)ace).getUserSid()) && ace.getPermission() != 0) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Selects the table row and picks the role. */
    private static void role(final JDialog d, final int row, final String role) throws Exception {
        Gui.edt(new Runnable() {
            public void run() {
                JTable table = AccountGui.find(d, JTable.class, new ArrayList<JTable>()).get(0);
                table.setRowSelectionInterval(row, row);
                AccountGui.find(d, JComboBox.class, new ArrayList<JComboBox>()).get(0).setSelectedItem(role);
            }
        });
    }

    /**
     * Subscribe to bob's calendar, shared with alice alone, see his appointment and leave
     * it as it is, unsubscribe.
     */
    @Test
    public void job5SubscribeShowsAppointmentsAndUnsubscribe() throws Exception {
        // bob gives alice, by her directory SID, the rights of a reviewer; others keep none
        ICalendar bobs = store("bob").getCalendar(_base + "bob/Calendar");
        ACE[] aces = bobs.getPermissions();
        ACE[] shared = new ACE[aces.length + 1];
        System.arraycopy(aces, 0, shared, 0, aces.length);
        shared[aces.length] = new ExchangeACE("alice", DirectoryStandIn.USERS[0][6], ACE.UserType.USER, 0x22);
        bobs.setPermissions(shared);
        subscription(true);
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Gui.shown(_cc, "Bob's plan") != null;
            }
        });
        // alice may only read it: selected in the tree it takes no new items, and neither the
        // Delete key nor a drag of the lower edge of his appointment changes it
        final AbstractCalendar subscribed = _account.getSubscribedCalendars().get(0);
        Gui.edt(new Runnable() {
            public void run() {
                Rectangle r = _cc.getFolderTree().getRowBounds(row(subscribed));
                AccountGui.press(_cc.getFolderTree(), r.x + r.width - 2, r.y + r.height / 2);
            }
        });
        // after the posted press on its name
        Gui.edt(new Runnable() {
            public void run() {
                assertTrue(_cc.getFolderTree().getSelectedCalendar() == subscribed);
                assertTrue(_cc.getCalendarModel().getSelectedCalendar() != subscribed.getCalendarModel());
                AbstractDateView view = (AbstractDateView)_cc._currentView;
                Event plan = Gui.shown(_cc, "Bob's plan");
                view.setSelectedEvent(plan);
                view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
                Rectangle r = view.getBounds(plan);
                int x = r.x + r.width / 2;
                int y = r.y + r.height - 2;
                view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
                view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, 0, 0, x, y + 80, 1, false, MouseEvent.BUTTON1));
                view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, 0, x, y + 80, 1, false, MouseEvent.BUTTON1));
            }
        });
        Thread.sleep(1000);
        List<CalendarItem> items = bobs.fetchCalendarItems();
        assertEquals(1, items.size());
        assertEquals(DateUtils.startOfDayInMillis(System.currentTimeMillis(), PreferencesSettings.getCalendarTimeZone())
            + 10 * 3600000L, items.get(0).getEndTime().getTime());
        subscription(false);
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Gui.shown(_cc, "Bob's plan") == null && _account.getSubscribedCalendars().isEmpty();
            }
        });
    }

    /** Actions > Subscribe: bob's folders added by name, his calendar ticked or unticked, OK. */
    private void subscription(boolean subscribe) throws Exception {
        run(new Runnable() {
            public void run() {
                _cc.subscribe();
            }
        });
        JDialog d = AccountGui.dialog("Exchange Subscription");
        if (subscribe) {
            AccountGui.click(d, "Add");
            AccountGui.enterUser("bob");
        }
        JTable table = AccountGui.find(d, JTable.class, new ArrayList<JTable>()).get(0);
        for (int i = 0; i < table.getRowCount(); i++) {
            if ((_base + "bob/Calendar/").equals(table.getValueAt(i, 1))) {
                table.setValueAt(Boolean.valueOf(subscribe), i, 0);
            }
        }
        AccountGui.click(d, "OK");
    }

    /** An appointment changed offline reaches the server when the account goes online. */
    @Test
    public void job6OfflineChangeReachesServerOnline() throws Exception {
        AccountGui.selectInTree(_cc, "Calendar");
        final Event lunch = Gui.addEvent(_cc, "Lunch", false);
        serverHolds("Calendar", "[Lunch]");
        AccountGui.selectInTree(_cc, _account.toString());
        Gui.edt(new Runnable() {
            public void run() {
                _cc.accountOnOffline();
                ((CachedCalItem)lunch).setSummary("Lunch offline");
            }
        });
        assertTrue(!_account.isOnline());
        Thread.sleep(500);
        assertEquals("[Lunch]", onServer("Calendar"));
        Gui.edt(new Runnable() {
            public void run() {
                _cc.accountOnOffline();
            }
        });
        serverHolds("Calendar", "[Lunch offline]");

        // left offline at exit, a change reaches the server at the next start, which reads the
        // cache from its file (made a second later, as the items' times are whole seconds)
        Thread.sleep(1000);
        Gui.edt(new Runnable() {
            public void run() {
                Event shown = Gui.shown(_cc, "Lunch offline");
                _cc.accountOnOffline();
                ((CachedCalItem)shown).setSummary("Lunch left offline");
            }
        });
        final Properties stored = new Properties();
        stored.putAll(_account.getProperties());
        stored.setProperty("password", "alice-pw");
        stored.setProperty("rememberPwd", "1");
        Gui.edt(new Runnable() {
            public void run() {
                for (AbstractCalendar cal : _account.getCalendars()) {
                    _cc.removeCalendar(cal);
                    cal.close();
                }
                CalendarAccountManager.getAccountManager().removeCalendarAccount(_account);
            }
        });
        // a new process has no sessions yet
        Field sessions = SessionFactory.class.getDeclaredField("_cachedSessions");
        sessions.setAccessible(true);
        ((Map<?, ?>)sessions.get(null)).clear();
        _account = new CalendarAccount(stored);
        CalendarAccountManager.getAccountManager().addCalendarAccount(_account);
        Gui.edt(new Runnable() {
            public void run() {
                _cc.reconnectAccounts();
            }
        });
        serverHolds("Calendar", "[Lunch left offline]");
    }

    /** File > Exit with the server unreachable closes every calendar without an error. */
    @Test
    public void job7ExitWithServerDown() throws Exception {
        _server.stop();
        Gui.edt(new Runnable() {
            public void run() {
                _cc.closeAll();
            }
        });
    }
}
