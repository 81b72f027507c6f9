/*
 * Exercises SessionFactory.getSession and getCachedSession with a Properties map. Its category
 * picks the connector, and its Glow.path points at a JUnit temporary folder, so local calendars
 * and address books are written there and read back through a further getSession call. The
 * calendar tests follow the order connect, getCalStore, open the store, create or get a calendar,
 * open it, then add or fetch. The file checks come after close or folder.update. The contact tests
 * round-trip multi-line and non-Latin street text and parse a vCard lacking its final line break.
 * The last test shows that a changed password reuses a cached session while a changed user does
 * not.
 */
package org.pelrarix.groupware.glow.common.service;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.connector.local.LocalCalendar;
import org.pelrarix.groupware.glow.calendar.connector.local.LocalCalendarStore;
import org.pelrarix.groupware.glow.calendar.connector.local.LocalSession;
import org.pelrarix.groupware.glow.contact.ContactFolder;
import org.pelrarix.groupware.glow.contact.ContactGroup;
import org.pelrarix.groupware.glow.contact.ContactItem;
import org.pelrarix.groupware.glow.contact.ContactSession;

public class SessionFactoryTest {
    /**
     * TemporaryFolder gives each test a new, empty root, so files written by one test are not seen
     * by another.
     */
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * Glow.path is the root under which the local connectors create calendar/local and
     * contact/local, as the file checks below expect.
     */
    private Properties props(String category) {
        Properties p = new Properties();
        p.setProperty("category", category);
        p.setProperty("Glow.path", _tmp.getRoot().getPath());
        return p;
    }

    /**
     * Used twice in the first test: once to create and write the calendar, and once to open it by
     * path after close.
     */
    private LocalCalendarStore openStore() throws Exception {
        LocalSession session = (LocalSession)SessionFactory.getSession(props("calendar.local"));
        session.connect();
        LocalCalendarStore store = session.getCalStore();
        store.open();
        return store;
    }

    @Test
    public void localCalendarStoresEventAndTodoInIcsFile() throws Exception {
        // createCalendar takes a bare name, while the later getCalendar takes a path with a
        // leading slash; both reach the Work folder under calendar/local.
        LocalCalendar cal = openStore().createCalendar("Work");
        cal.open();
        CalendarItem event = cal.createCalendarItem(CalendarItem.VEVENT);
        event.setSummary("Review");
        event.setStartTime(new DateTime(2024, 2, 10, 9, 0, 0));
        event.setEndTime(new DateTime(2024, 2, 10, 10, 0, 0));
        cal.addCalendarItem(event);
        CalendarItem todo = cal.createCalendarItem(CalendarItem.VTODO);
        todo.setSummary("Report");
        todo.setStartTime(new DateTime(2024, 2, 12, 8, 0, 0));
        todo.setDueTime(new DateTime(2024, 2, 12, 17, 0, 0));
        cal.addCalendarItem(todo);
        cal.close();
        // Checked after close, the calendar is stored as Calendar.ics inside a folder named after
        // it.
        assertTrue(new File(_tmp.getRoot(), "calendar/local/Work/Calendar.ics").isFile());

        LocalCalendar again = openStore().getCalendar("/Work");
        again.open();
        // The mask ORs VEVENT and VTODO to fetch both kinds. The February window covers the event
        // on the 10th and the to-do on the 12th.
        List<CalendarItem> items = again.fetchCalendarItems(new DateTime(2024, 2, 1, 0, 0, 0),
            new DateTime(2024, 2, 28, 0, 0, 0), CalendarItem.VEVENT | CalendarItem.VTODO);
        assertEquals(2, items.size());
        // The test does not rely on the order of the returned items, so it picks the event by its
        // type.
        CalendarItem read = items.get(0).getItemType() == CalendarItem.VEVENT ? items.get(0) : items.get(1);
        assertEquals("Review", read.getSummary());
        // Dividing by 1000 compares whole seconds, so milliseconds lost on the round trip do not
        // fail the test.
        assertEquals(event.getStartTime().getTime() / 1000, read.getStartTime().getTime() / 1000);
        // March lies after both items, so nothing should come back; this checks the range filter,
        // not just the read.
        assertTrue(again.fetchCalendarItems(new DateTime(2024, 3, 1, 0, 0, 0),
            new DateTime(2024, 3, 31, 0, 0, 0), CalendarItem.VEVENT | CalendarItem.VTODO).isEmpty());
    }

    /**
     * The 60-second timeout makes a never-ending expansion of the endless rule fail instead of
     * hanging.
     */
    @Test(timeout = 60000)
    public void localCalendarRepeatsYearlyEventWithNoEndInItsMonth() throws Exception {
        LocalCalendar cal = openStore().createCalendar("Birthdays");
        cal.open();
        CalendarItem event = cal.createCalendarItem(CalendarItem.VEVENT);
        event.setSummary("Birthday");
        event.setStartTime(new DateTime(2024, 3, 15, 9, 0, 0));
        event.setEndTime(new DateTime(2024, 3, 15, 10, 0, 0));
        // A count of -1 is what the appointment editor gives a rule with no end.
        event.addRecurrenceRule(new RecurrenceRule(RecurrenceRule.Frequency.YEARLY, 1, -1));
        cal.addCalendarItem(event);
        // Exactly one instance is expected, so an occurrence that is missing or doubled both fail.
        assertEquals(1, cal.fetchCalendarItems(new DateTime(2025, 3, 1, 0, 0, 0),
            new DateTime(2025, 3, 31, 0, 0, 0), CalendarItem.VEVENT).size());
        assertTrue(cal.fetchCalendarItems(new DateTime(2025, 2, 1, 0, 0, 0),
            new DateTime(2025, 2, 28, 0, 0, 0), CalendarItem.VEVENT).isEmpty());
    }

    @Test
    public void localAddressBookKeepsContactsInVCardFile() throws Exception {
        ContactSession session = (ContactSession)SessionFactory.getSession(props("contact.local"));
        session.connect();
        // The local address book is reached at folder path /, and its contacts end up in
        // contact/local/contact.vcf.
        ContactFolder folder = session.getContactStore().getContactFolder("/");
        String[] ids = new String[2];
        String[] names = { "Ada Lovelace", "Alan Turing" };
        for (int i = 0; i < 2; i++) {
            ContactItem c = folder.createContact();
            c.setFullName(names[i]);
            c.setPhoneNumber(ContactItem.HOME, "555-010" + i);
            // The ß, the newline and the CJK character check that escaping and character encoding
            // in the vCard file survive the round trip.
            c.setStreet("Home", "Stra\u00dfe\n\u4e2d");
            folder.addContact(c);
            ids[i] = c.getID();
        }
        // Each added contact gets its own ID after addContact; these IDs are used to look the
        // contacts up again on the second read.
        assertFalse(ids[0].equals(ids[1]));
        // a group in the folder has the folder's contacts as members
        assertEquals(2, ((ContactGroup)folder.createContact(ContactItem.GROUP)).getMembers().size());
        // update runs before the file check, so the contents are on disk by the time it is
        // checked.
        folder.update();
        assertTrue(new File(_tmp.getRoot(), "contact/local/contact.vcf").isFile());

        // Reads the same file back through another getSession call; the IDs from the first pass
        // must still find each contact with all its fields.
        ContactSession next = (ContactSession)SessionFactory.getSession(props("contact.local"));
        next.connect();
        ContactFolder read = next.getContactStore().getContactFolder("/");
        assertEquals(2, read.getContactItems().size());
        for (int i = 0; i < 2; i++) {
            ContactItem c = read.getContactItem(ids[i]);
            assertEquals(names[i], c.getFullName());
            assertEquals("555-010" + i, c.getPhoneNumber(ContactItem.HOME));
            assertEquals("Stra\u00dfe\n\u4e2d", c.getStreet("Home"));
        }
    }

    @Test(timeout = 60000)
    public void localAddressBookReadsVCardFileWithoutFinalLineBreak() throws Exception {
        // Writes a minimal vCard 2.1 whose last line, END:VCARD, has no CRLF. The timeout fails
        // the test rather than letting it hang if the reader waits for a missing line end.
        File dir = new File(_tmp.getRoot(), "contact/local");
        dir.mkdirs();
        FileWriter out = new FileWriter(new File(dir, "contact.vcf"));
        out.write("BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Ada Lovelace\r\nEND:VCARD");
        out.close();
        ContactSession session = (ContactSession)SessionFactory.getSession(props("contact.local"));
        session.connect();
        List<ContactItem> read = session.getContactStore().getContactFolder("/").getContactItems();
        assertEquals(1, read.size());
        assertEquals("Ada Lovelace", read.get(0).getFullName());
    }

    @Test
    public void cachedSessionIsOnePerAccount() {
        // The first properties name user, host and port but no password.
        Properties a = props("calendar.socs");
        a.setProperty("user", "ann");
        a.setProperty("host", "127.0.0.1");
        a.setProperty("port", "8080");
        Session first = SessionFactory.getCachedSession(a);
        // clone copies the map, so each variant differs from the first in one key. A password
        // change still returns the same session, while a user change gives another.
        Properties same = (Properties)a.clone();
        same.setProperty("password", "changed");
        assertSame(first, SessionFactory.getCachedSession(same));
        Properties other = (Properties)a.clone();
        other.setProperty("user", "bob");
        assertNotSame(first, SessionFactory.getCachedSession(other));
    }
}
