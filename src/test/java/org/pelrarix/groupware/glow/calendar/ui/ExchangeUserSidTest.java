package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Properties;

import org.junit.Test;
import org.pelrarix.groupware.glow.common.service.Session;
import org.pelrarix.groupware.glow.common.service.SessionFactory;
import org.pelrarix.groupware.glow.contact.connector.ldap.LdapContactFolder;

import standin.directory.DirectoryStandIn;

public class ExchangeUserSidTest {

    /**
     * "Add user" in the Exchange permission dialog: the account's directory folder (bound with
     * the account e-mail, as CalendarAccount opens it) gives the SID of the user found by name.
     */
    @Test
    public void addUserFindsSidOfUserByName() throws Exception {
        DirectoryStandIn directory = new DirectoryStandIn(0);
        directory.start();
        try {
            Properties props = new Properties();
            props.setProperty("category", "contact.ldap");
            props.setProperty("host", "127.0.0.1");
            props.setProperty("port", String.valueOf(directory.getPort()));
            props.setProperty("contact.ldap.anonymous", "false");
            props.setProperty("user", "alice@example.com");
            props.setProperty("password", "alice-pw");
            props.setProperty("contact.ldap.ssl", "false");
            props.setProperty("contact.ldap.version", "3");
            props.setProperty("contact.ldap.searchscope", "2");
            props.setProperty("contact.ldap.searchlimit", "100");
            props.setProperty("contact.ldap.searchDN", DirectoryStandIn.BASE_DN);
            Session session = SessionFactory.getSession(props);
            session.connect();
            session.getStore().open();
            LdapContactFolder folder = (LdapContactFolder) session.getStore().getFolder();

            assertEquals("S-1-5-21-1004336348-1177238915-682003330-1108",
                    ExchangePermissionUtil.getSidByUsername(folder, "Castillo"));
            assertNull(ExchangePermissionUtil.getSidByUsername(folder, "Nobody"));
            session.disconnect();
        } finally {
            directory.stop();
        }
    }
}
