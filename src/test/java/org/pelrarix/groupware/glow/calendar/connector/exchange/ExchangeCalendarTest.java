package org.pelrarix.groupware.glow.calendar.connector.exchange;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.ICalendar;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.cache.CachedCalendarSession;
import org.pelrarix.groupware.glow.calendar.cache.CachedCalendarStore;
import org.pelrarix.groupware.glow.calendar.cache.CachedICalendar;
import org.pelrarix.groupware.glow.common.service.ACE;
import org.pelrarix.groupware.glow.common.service.SessionFactory;

import standin.exchange.ExchangeStandIn;

/**
 * Exchange account jobs against the stand-in server, through the session, cache and store classes
 * as the accounts dialog and the account list join them.
 */
public class ExchangeCalendarTest {

    private static final RecurrenceRule.ModifyRange ALL = RecurrenceRule.ModifyRange.THIS_AND_ALL;

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private ExchangeStandIn _server;

    @Before
    public void startServer() throws Exception {
        _server = new ExchangeStandIn(0);
        _server.start();
    }

    @After
    public void stopServer() {
        _server.stop();
    }

    /** The properties the accounts dialog saves for an Exchange account. */
    private Properties account(String user) throws Exception {
        Properties p = new Properties();
        p.setProperty("category", "calendar.exchange");
        p.setProperty("host", "127.0.0.1:" + _server.getPort());
        p.setProperty("user", user);
        p.setProperty("password", "secret");
        p.setProperty("email", user + "@example.org");
        p.setProperty("useSSL", "0");
        p.setProperty("Glow.path", _tmp.newFolder().getPath());
        return p;
    }

    /** Connects the cached session and opens its store, as the account connector does. */
    private CachedCalendarStore connect(Properties p) throws Exception {
        CachedCalendarSession session = (CachedCalendarSession) SessionFactory.getCachedSession(p);
        session.connect();
        CachedCalendarStore store = session.getCalStore();
        store.open();
        return store;
    }

    /** A new plain session, to see what the server holds. */
    private ExchangeCalendarStore server(String user) throws Exception {
        ExchangeSession session = (ExchangeSession) SessionFactory.getSession(account(user));
        session.connect();
        return (ExchangeCalendarStore) session.getCalStore();
    }

    private static List<String> summaries(ICalendar cal) throws Exception {
        List<String> result = new ArrayList<String>();
        for (CalendarItem item : cal.fetchCalendarItems(new DateTime("20300301T130000Z"),
                new DateTime("20300301T160000Z"), ICalendar.VEVENT | ICalendar.VTODO))
            result.add(item.getSummary());
        return result;
    }

    private static CalendarItem item(ICalendar cal, int type, String summary) {
        CalendarItem item = cal.createCalendarItem(type);
        item.setSummary(summary);
        item.setStartTime(new DateTime("20300301T140000Z"));
        item.setEndTime(new DateTime("20300301T150000Z"));
        return item;
    }

    private static List<String> ids(List<ICalendar> cals) {
        List<String> result = new ArrayList<String>();
        for (ICalendar cal : cals)
            result.add(cal.getCalID());
        return result;
    }

    @Test
    public void connectShowsTheAccountCalendars() throws Exception {
        CachedCalendarStore store = connect(account("alice"));
        List<String> ids = ids(store.getCalendars("/", false));
        String base = "http://127.0.0.1:" + _server.getPort() + "/exchange/alice/";
        assertTrue(ids.contains(base + "Calendar/"));
        assertTrue(ids.contains(base + "Tasks/"));
        // the account list marks the calendar named default id + "/" as the default one
        assertEquals(base + "Calendar", store.getDefaultCalendarId());
    }

    @Test
    public void appointmentAndTaskChangesReachTheServer() throws Exception {
        CachedCalendarStore store = connect(account("alice"));
        String base = "http://127.0.0.1:" + _server.getPort() + "/exchange/alice/";
        String[] folders = { base + "Calendar", base + "Tasks" };
        int[] types = { ICalendar.VEVENT, ICalendar.VTODO };
        for (int i = 0; i < 2; i++) {
            CachedICalendar cal = store.getCalendar(folders[i]);
            cal.open();
            CalendarItem added = cal.addCalendarItem(item(cal, types[i], "Plan"));
            assertEquals("[Plan]", summaries(server("alice").getCalendar(folders[i])).toString());
            added.setSummary("Review");
            cal.modifyCalendarItem(added, ALL);
            assertEquals("[Review]", summaries(server("alice").getCalendar(folders[i])).toString());
            cal.deleteCalendarItem(added, ALL);
            assertEquals("[]", summaries(server("alice").getCalendar(folders[i])).toString());
        }
    }

    @Test
    public void createCalendarAndSubCalendarThenDeleteOne() throws Exception {
        CachedCalendarStore store = connect(account("alice"));
        Properties type = new Properties();
        type.setProperty("FolderType", "2");
        CachedICalendar team = store.createCalendar("Team", type);
        team.open();
        ICalendar sub = team.getSubCalendar("Sub", true);
        assertEquals(1, team.getSubCalendars(false).size());
        String base = "http://127.0.0.1:" + _server.getPort() + "/exchange/alice/";
        assertTrue(ids(server("alice").getCalendars("/", true)).contains(base + "Team/Sub/"));

        store.deleteCalendar(sub.getCalID());
        List<String> left = ids(server("alice").getCalendars("/", true));
        assertTrue(left.contains(base + "Team/"));
        assertFalse(left.contains(base + "Team/Sub/"));
    }

    @Test
    public void changedRoleIsKeptByTheServer() throws Exception {
        CachedCalendarStore store = connect(account("alice"));
        CachedICalendar cal = store.getCalendar(store.getDefaultCalendarId());
        cal.open();
        ACE[] aces = cal.getPermissions();
        assertEquals("S-1-1-0", ((ExchangeACE) aces[0]).getUserSid());
        assertEquals("Anonymous", aces[aces.length - 3].getUserName());
        // Reviewer, as the permission dialog packs it for the Default entry
        aces[0].setPermission(0x22);
        cal.setPermissions(aces);

        ExchangeCalendarStore server = server("alice");
        ICalendar again = server.getCalendar(store.getDefaultCalendarId());
        assertEquals(0x22, again.getPermissions()[0].getPermission());
        assertEquals(0x22, server.getFolderRight(again.getCalID()));
    }

    @Test
    public void subscribedCalendarShowsTheOtherUsersAppointments() throws Exception {
        ExchangeCalendarStore bob = server("bob");
        ICalendar bobsCal = bob.getCalendar(bob.getDefaultCalendarId());
        bobsCal.addCalendarItem(item(bobsCal, ICalendar.VEVENT, "Bob's talk"));
        ACE[] aces = bobsCal.getPermissions();
        aces[0].setPermission(0x22);
        bobsCal.setPermissions(aces);

        // the subscription dialog lists bob's calendars through the account's online store
        CachedCalendarStore store = connect(account("alice"));
        List<ICalendar> offered = ((ExchangeCalendarStore) store.getOnlineStore()).getCalendars("bob", "/", true);
        assertTrue(ids(offered).contains(bobsCal.getCalID()));
        CachedICalendar subscribed = store.getCalendar(bobsCal.getCalID());
        subscribed.open();
        assertTrue(subscribed.isSubscribed());
        assertEquals("[Bob's talk]", summaries(subscribed).toString());
        subscribed.close();
    }

    @Test
    public void changeMadeOfflineReachesTheServerOnline() throws Exception {
        Properties props = account("alice");
        CachedCalendarStore store = connect(props);
        CachedICalendar cal = store.getCalendar(store.getDefaultCalendarId());
        cal.open();
        CalendarItem added = cal.addCalendarItem(item(cal, ICalendar.VEVENT, "Plan"));

        CachedCalendarSession session = store.getCalSession();
        session.goOffline();
        added.setSummary("Changed offline");
        cal.modifyCalendarItem(added, ALL);
        ICalendar onServer = server("alice").getCalendar(store.getDefaultCalendarId());
        assertEquals("[Plan]", summaries(onServer).toString());

        session.goOnline();
        assertEquals("[Changed offline]", summaries(onServer).toString());
    }
}
