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
import org.pelrarix.groupware.glow.calendar.cache.CachedCalendarSession;
import org.pelrarix.groupware.glow.calendar.cache.CachedCalendarStore;
import org.pelrarix.groupware.glow.common.service.SessionFactory;

import standin.exchange.ExchangeStandIn;

/**
 * Rules of the Exchange store the account jobs (ExchangeAccountGuiTest) rest on but do not reach
 * at every hour of the day or through every caller.
 */
public class ExchangeCalendarTest {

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
    private Properties account() throws Exception {
        Properties p = new Properties();
        p.setProperty("category", "calendar.exchange");
        p.setProperty("host", "127.0.0.1:" + _server.getPort());
        p.setProperty("user", "alice");
        p.setProperty("password", "secret");
        p.setProperty("email", "alice@example.org");
        p.setProperty("useSSL", "0");
        p.setProperty("Glow.path", _tmp.newFolder().getPath());
        return p;
    }

    /** A new plain session's store, to see what the server holds. */
    private ExchangeCalendarStore server() throws Exception {
        ExchangeSession session = (ExchangeSession) SessionFactory.getSession(account());
        session.connect();
        return (ExchangeCalendarStore) session.getCalStore();
    }

    /** The server's search bounds are cast on a 24-hour clock: an afternoon appointment is found. */
    @Test
    public void afternoonAppointmentFoundInItsHours() throws Exception {
        ExchangeCalendarStore store = server();
        ICalendar cal = store.getCalendar(store.getDefaultCalendarId());
        CalendarItem item = cal.createCalendarItem(ICalendar.VEVENT);
        item.setSummary("Talk");
        item.setStartTime(new DateTime("20300301T140000Z"));
        item.setEndTime(new DateTime("20300301T150000Z"));
        cal.addCalendarItem(item);
        assertEquals(1, cal.fetchCalendarItems(new DateTime("20300301T130000Z"),
                new DateTime("20300301T160000Z"), ICalendar.VEVENT).size());
    }

    /** The cache layer creates a calendar with no properties (default calendar, sub calendar). */
    @Test
    public void calendarCreatedWithoutProperties() throws Exception {
        CachedCalendarSession session = (CachedCalendarSession) SessionFactory.getCachedSession(account());
        session.connect();
        CachedCalendarStore store = session.getCalStore();
        store.open();
        store.createCalendar("Team");
        List<String> ids = new ArrayList<String>();
        for (ICalendar cal : server().getCalendars("/", true))
            ids.add(cal.getCalID());
        assertTrue(ids.contains("http://127.0.0.1:" + _server.getPort() + "/exchange/alice/Team/"));
    }

    /** An item the server gains while the cached calendar is open is in the cache after reopening. */
    @Test
    public void serverItemAddedWhileOpenIsCachedAfterReopen() throws Exception {
        CachedCalendarSession session = (CachedCalendarSession) SessionFactory.getCachedSession(account());
        session.connect();
        CachedCalendarStore store = session.getCalStore();
        store.open();
        ICalendar cached = store.getCalendar(store.getDefaultCalendarId());
        cached.open();
        ExchangeCalendarStore server = server();
        ICalendar cal = server.getCalendar(server.getDefaultCalendarId());
        CalendarItem item = cal.createCalendarItem(ICalendar.VEVENT);
        item.setSummary("Review");
        item.setStartTime(new DateTime("20300302T090000Z"));
        item.setEndTime(new DateTime("20300302T100000Z"));
        cal.addCalendarItem(item);
        Thread.sleep(1100); // the server's clock counts whole seconds
        cached.close();
        cached = store.getCalendar(store.getDefaultCalendarId());
        cached.open();
        assertEquals(1, cached.fetchCalendarItems(new DateTime("20300302T000000Z"),
                new DateTime("20300303T000000Z"), ICalendar.VEVENT).size());
    }
}
