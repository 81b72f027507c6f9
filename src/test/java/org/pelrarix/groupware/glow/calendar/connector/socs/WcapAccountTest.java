package org.pelrarix.groupware.glow.calendar.connector.socs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.pelrarix.groupware.glow.calendar.IDCalendarItem;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.VFreeBusy;
import org.pelrarix.groupware.glow.calendar.cache.CachedCalendarSession;
import org.pelrarix.groupware.glow.calendar.cache.CachedCalendarStore;
import org.pelrarix.groupware.glow.calendar.cache.CachedICalendar;
import org.pelrarix.groupware.glow.common.service.ACE;
import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.common.service.SessionFactory;

import standin.wcap.WcapStandIn;

/**
 * The WCAP account jobs of issue 7, run through the connector classes against the WCAP stand-in.
 */
public class WcapAccountTest {

    private static final DateTime FROM = new DateTime("20300101T000000Z");
    private static final DateTime TO = new DateTime("20300201T000000Z");
    private static final RecurrenceRule.ModifyRange ALL = RecurrenceRule.ModifyRange.THIS_AND_ALL;

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();
    private WcapStandIn _server;

    @Before
    public void startServer() throws Exception {
        _server = new WcapStandIn(0);
        _server.start();
    }

    @After
    public void stopServer() {
        _server.stop();
    }

    /** The saved account setting, pointed at this test's stand-in port and cache folder. */
    private Properties account(String user) throws Exception {
        Properties props = new Properties();
        InputStream in = getClass().getResourceAsStream("/standin/wcap/wcap-account.properties");
        props.load(in);
        in.close();
        props.setProperty("port", String.valueOf(_server.getPort()));
        props.setProperty("user", user);
        props.setProperty("password", user);
        props.setProperty("Glow.path", _tmp.getRoot().getPath());
        return props;
    }

    private SOCSCalendarStore connect(String user) throws Exception {
        SOCSSession session = (SOCSSession) SessionFactory.getSession(account(user));
        session.connect();
        return session.getSOCSStore();
    }

    private CachedCalendarStore connectCached(String user) throws Exception {
        CachedCalendarSession session =
            (CachedCalendarSession) SessionFactory.getCachedSession(account(user));
        session.connect();
        CachedCalendarStore store = session.getCalStore();
        store.open();
        return store;
    }

    private static CalendarItem item(ICalendar cal, int type, String summary, String start,
            String end) {
        CalendarItem item = cal.createCalendarItem(type);
        item.setSummary(summary);
        item.setStartTime(new DateTime(start));
        if (type == CalendarItem.VTODO) {
            item.setDueTime(new DateTime(end));
        } else {
            item.setEndTime(new DateTime(end));
        }
        return item;
    }

    private static List<String> summaries(List<CalendarItem> items) {
        List<String> l = new ArrayList<String>();
        for (CalendarItem item : items) {
            l.add(item.getSummary());
        }
        java.util.Collections.sort(l);
        return l;
    }

    /** Job 1: login, and the user's calendars appear. */
    @Test
    public void connectShowsTheUsersCalendars() throws Exception {
        List<ICalendar> cals = connectCached("alice").getSubscribedCalendars("/", false);
        assertEquals(1, cals.size());
        assertEquals("alice", cals.get(0).getCalID());
        assertEquals("Alice Archer", cals.get(0).getDisplayName());
    }

    /** Job 2: appointments (one recurring) and a task are created, edited and deleted. */
    @Test
    public void itemChangesReachTheServer() throws Exception {
        SOCSCalendar cal = connect("alice").getCalendar("alice");
        CalendarItem event = cal.addCalendarItem(item(cal, CalendarItem.VEVENT, "Review",
            "20300107T090000Z", "20300107T100000Z"));
        CalendarItem daily = item(cal, CalendarItem.VEVENT, "Standup", "20300108T080000Z",
            "20300108T081500Z");
        daily.addRecurrenceRule(new RecurrenceRule(RecurrenceRule.Frequency.DAILY, 1, 5));
        daily = cal.addCalendarItem(daily);
        CalendarItem task = cal.addCalendarItem(item(cal, CalendarItem.VTODO, "Report",
            "20300109T090000Z", "20300110T170000Z"));
        event.setSummary("Review moved");
        cal.modifyCalendarItem(event, ALL);
        CalendarItem third = cal.fetchCalendarItem(new IDCalendarItem(daily.getID(),
            new DateTime("20300110T080000Z"), CalendarItem.VEVENT));
        third.setSummary("Standup late");
        cal.modifyCalendarItem(third, RecurrenceRule.ModifyRange.THIS_INSTANCE);
        task.setSummary("Report done");
        cal.modifyCalendarItem(task, ALL);

        cal = connect("alice").getCalendar("alice");
        assertEquals(Arrays.asList("Report done", "Review moved", "Standup", "Standup late"),
            summaries(cal.fetchCalendarItems(FROM, TO, CalendarItem.VEVENT | CalendarItem.VTODO)));
        cal.deleteCalendarItem(new IDCalendarItem(event), ALL);
        cal.deleteCalendarItem(new IDCalendarItem(daily.getID(), CalendarItem.VEVENT), ALL);
        cal.deleteCalendarItem(new IDCalendarItem(task), ALL);

        cal = connect("alice").getCalendar("alice");
        assertTrue(cal.fetchCalendarItems(FROM, TO, CalendarItem.VEVENT | CalendarItem.VTODO)
            .isEmpty());
    }

    /** Job 3: a calendar is created under the account and deleted again. */
    @Test
    public void calendarIsCreatedAndDeleted() throws Exception {
        CachedCalendarStore store = connectCached("alice");
        assertNull(store.getCalendar("work"));
        CachedICalendar work = store.createCalendar("work", null);
        work.open();
        work.setDisplayName("work");
        assertEquals(Arrays.asList("alice", "alice:work"),
            calIds(connect("alice").getSubscribedCalendars("/", false)));
        work.close();
        store.deleteCalendar(work.getID());
        assertEquals(Arrays.asList("alice"),
            calIds(connect("alice").getSubscribedCalendars("/", false)));
    }

    private static List<String> calIds(List<ICalendar> cals) {
        List<String> l = new ArrayList<String>();
        for (ICalendar cal : cals) {
            l.add(cal.getCalID());
        }
        return l;
    }

    /** Job 4: a user's rights and an owner are added and removed; the server keeps and applies them. */
    @Test
    public void permissionsAreKeptByTheServer() throws Exception {
        SOCSCalendar cal = connect("alice").getCalendar("alice");
        List<ACE> aces = new ArrayList<ACE>(Arrays.asList(cal.getPermissions()));
        aces.add(new SOCSACE(ACE.UserType.USER, "bob", SOCSACE.Context.ENTIRE_FOLDER, 1,
            SOCSACE.Operation.GRANT));
        aces.add(new SOCSACE(ACE.UserType.USER, "bob", SOCSACE.Context.ITEMS, 6,
            SOCSACE.Operation.GRANT));
        cal.setPermissions(aces.toArray(new ACE[0]));
        Properties owners = new Properties();
        owners.setProperty("owners", "carol");
        cal.setCalProps(owners);

        SOCSCalendar bobsView = connect("bob").searchCalendars("alice", SOCSCalendarStore.EXACT, 1)[0];
        assertTrue(bobsView.canWrite());
        bobsView.addCalendarItem(item(bobsView, CalendarItem.VEVENT, "From Bob",
            "20300107T090000Z", "20300107T100000Z"));
        assertTrue(connect("carol").searchCalendars("alice", SOCSCalendarStore.EXACT, 1)[0]
            .isUserTheOwner());

        cal = connect("alice").getCalendar("alice");
        List<ACE> kept = new ArrayList<ACE>();
        for (ACE ace : cal.getPermissions()) {
            if (!"bob".equals(ace.getUserName())) {
                kept.add(ace);
            }
        }
        cal.setPermissions(kept.toArray(new ACE[0]));
        owners.setProperty("owners", "");
        cal.setCalProps(owners);
        assertFalse(cal.isUserTheOwner("carol"));
        bobsView = connect("bob").searchCalendars("alice", SOCSCalendarStore.EXACT, 1)[0];
        try {
            bobsView.addCalendarItem(item(bobsView, CalendarItem.VEVENT, "Again",
                "20300108T090000Z", "20300108T100000Z"));
            fail("bob may no longer write");
        } catch (ServiceException se) {
            assertEquals(2, se.getErrorCode());
        }
    }

    /** Job 5: search the server's calendars, subscribe to one, see its appointments, unsubscribe. */
    @Test
    public void subscribeToAnotherUsersCalendar() throws Exception {
        SOCSCalendar bobs = connect("bob").getCalendar("bob");
        bobs.addCalendarItem(item(bobs, CalendarItem.VEVENT, "Bob's meeting",
            "20300107T090000Z", "20300107T100000Z"));
        bobs.setPermissions(new ACE[] {new SOCSACE(ACE.UserType.ALL_USERS, "@",
            SOCSACE.Context.ENTIRE_FOLDER, 1 | 8, SOCSACE.Operation.GRANT)});

        CachedCalendarStore store = connectCached("alice");
        SOCSCalendar[] found = ((SOCSCalendarStore) store.getOnlineStore()).searchCalendars("bo");
        assertEquals("bob", found[0].getCalID());
        store.subscribeCalendar("bob");
        CachedICalendar cal = store.getCalendar("bob");
        cal.open();
        assertEquals(Arrays.asList("Bob's meeting"),
            summaries(cal.fetchCalendarItems(FROM, TO, CalendarItem.VEVENT)));
        cal.close();
        store.unsubscribeCalendar("bob");
        assertEquals(Arrays.asList("alice"), calIds(store.getSubscribedCalendars("/", false)));
    }

    /** Job 6: an appointment changed while offline reaches the server when going online. */
    @Test
    public void offlineChangeReachesTheServer() throws Exception {
        CachedCalendarStore store = connectCached("alice");
        CachedICalendar cal = store.getCalendar("alice");
        cal.open();
        CalendarItem event = cal.addCalendarItem(item(cal, CalendarItem.VEVENT, "Lunch",
            "20300107T120000Z", "20300107T130000Z"));
        store.getCalSession().goOffline();
        event.setSummary("Lunch offline");
        cal.modifyCalendarItem(event, ALL);
        SOCSCalendar server = connect("alice").getCalendar("alice");
        assertEquals(Arrays.asList("Lunch"),
            summaries(server.fetchCalendarItems(FROM, TO, CalendarItem.VEVENT)));
        store.getCalSession().goOnline();

        assertEquals(Arrays.asList("Lunch offline"),
            summaries(server.fetchCalendarItems(FROM, TO, CalendarItem.VEVENT)));
        cal.close();
    }

    /** Job 7: another user's free/busy, asked for by mail address, comes from the server. */
    @Test
    public void freeBusyOfAnotherUser() throws Exception {
        SOCSCalendar bobs = connect("bob").getCalendar("bob");
        bobs.addCalendarItem(item(bobs, CalendarItem.VEVENT, "Busy", "20300107T090000Z",
            "20300107T100000Z"));
        CalendarItem weekly = item(bobs, CalendarItem.VEVENT, "Weekly", "20300101T140000Z",
            "20300101T150000Z");
        weekly.addRecurrenceRule(new RecurrenceRule(RecurrenceRule.Frequency.WEEKLY));
        bobs.addCalendarItem(weekly);

        CachedICalendar cal = connectCached("alice").getCalendar("alice");
        cal.open();
        VFreeBusy fb = cal.fetchFreeBusys(Arrays.asList("bob@example.com"),
            new DateTime("20300107T000000Z"), new DateTime("20300109T000000Z")).get(0);
        assertEquals(2, fb.getBusyTimes().size());
        assertEquals(new DateTime("20300107T090000Z").getTime(),
            fb.getBusyTimes().get(0).getStartTime().getTime());
        assertEquals(new DateTime("20300108T140000Z").getTime(),
            fb.getBusyTimes().get(1).getStartTime().getTime());
        // asking for bob's free/busy leaves alice's own calendar hers
        assertTrue(cal.isUserTheOwner("alice"));
        cal.close();
    }
}
