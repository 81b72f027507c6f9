/*
 * Runs the LDAP contact connector against a DirectoryStandIn that is started fresh before each
 * test and stopped after it. Each test connects through SessionFactory with category contact.ldap
 * and the search DN it needs. One test searches the base DN for people by substrings of name, mail
 * and phone. The other adds a contact under the people DN, finds it again, and expects exportLDIF
 * of an absent entry to throw ServiceException.
 */
package org.pelrarix.groupware.glow.contact.connector.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.common.service.Session;
import org.pelrarix.groupware.glow.common.service.SessionFactory;
import org.pelrarix.groupware.glow.contact.ContactItem;

import standin.directory.DirectoryStandIn;

public class LdapContactTest {

    private DirectoryStandIn _directory;

    @Before
    public void startDirectory() throws Exception {
        // Port 0 is passed in, and connect reads getPort() afterwards, so no fixed port is
        // assumed.
        _directory = new DirectoryStandIn(0);
        _directory.start();
    }

    @After
    public void stopDirectory() {
        _directory.stop();
    }

    /** The default (anonymous) address book finds one person by part of the name, mail or phone. */
    @Test
    public void addressBookFindsPersonByPartOfNameMailOrPhone() throws Exception {
        Session session = connect(DirectoryStandIn.BASE_DN);
        LdapContactFolder folder = (LdapContactFolder) session.getStore().getFolder();

        // "renna" sits inside "Brennan", so the match must work on the middle of the name, not
        // just its start.
        ContactItem bob = only(folder.simpleSearch("renna", 1));
        assertEquals("bob@example.com", bob.getDefaultEmail("Business"));
        // The ID is the entry's full DN, built from its cn under ou=people and the base DN.
        assertEquals("cn=Bob Brennan,ou=people," + DirectoryStandIn.BASE_DN, bob.getID());
        assertEquals("Carol Castillo", only(folder.simpleSearch("carol@", 1)).getFullName());
        // Only the trailing digits of +1 555 0101 are given, so the phone search must match on
        // part of the number.
        assertEquals("+1 555 0101", only(folder.simpleSearch("0101", 1)).getPhoneNumber("Business"));
        session.disconnect();
    }

    /**
     * A contact added with a business address reads back with the address in its parts; an LDIF
     * export of an entry that is not there fails.
     */
    @Test
    public void addedContactKeepsAddressPartsAndExportOfMissingEntryFails() throws Exception {
        Session session = connect(DirectoryStandIn.PEOPLE_DN);
        LdapContactFolder folder = (LdapContactFolder) session.getStore().getFolder();
        ContactItem dave = new ContactItem();
        dave.setFullName("Dave Dunn");
        dave.setLastName("Dunn");
        // The address is set as separate parts under the Business type; only city and state are
        // checked after the read-back.
        dave.setBuilding("Business", "1");
        dave.setStreet("Business", "Main St");
        dave.setCity("Business", "Springfield");
        dave.setState("Business", "IL");
        folder.addContact(dave);
        ContactItem read = only(folder.simpleSearch("Dunn", 1));
        assertEquals("Springfield", read.getCity("Business"));
        assertEquals("IL", read.getState("Business"));
        // ou=nobody is not in the directory, so the export must throw ServiceException; returning
        // normally reaches fail.
        try {
            ((LdapContactStore) session.getStore()).exportLDIF("ou=nobody," + DirectoryStandIn.BASE_DN,
                    LdapUtils.LDIF_EXPORT_SUBTREE, new StringWriter());
            fail("exported a missing entry");
        }
        catch (ServiceException expected) {
        }
        session.disconnect();
    }

    /**
     * Only category, host, port and SEARCH_DN are set, with no user or password, and connect runs
     * before the return, so callers get a connected session.
     */
    private Session connect(String searchDn) throws Exception {
        Properties props = new Properties();
        props.setProperty("category", "contact.ldap");
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(_directory.getPort()));
        props.setProperty(LdapContactSession.SEARCH_DN, searchDn);
        Session session = SessionFactory.getSession(props);
        session.connect();
        return session;
    }

    /**
     * nextElement throws on an empty result, and the hasMoreElements check fails on a second
     * entry, so callers get the single match or a failed test.
     */
    private static ContactItem only(Enumeration found) {
        ContactItem item = (ContactItem) found.nextElement();
        assertFalse(found.hasMoreElements());
        return item;
    }
}
