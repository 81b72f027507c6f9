package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

import com.sun.java.swing.app.Preferences;

import org.pelrarix.groupware.glow.application.Glow;

import standin.directory.DirectoryStandIn;

/**
 * Tools > Accounts. An Exchange account is added (Find lists the directory's
 * base DNs), edited, made default with a remembered password (stored enciphered) and deleted;
 * OK saves the mail settings under the keys the mail senders read.
 */
public class AccountsDialogTest {
    @Test
    public void addEditDeleteAccountAndSaveMailSettings() throws Exception {
        DirectoryStandIn directory = new DirectoryStandIn(0);
        directory.start();
        try {
            final CalendarController cc = Gui.start();
            // Posted with later, as the dialog it opens may be modal and would block an edt call.
            Gui.later(new Runnable() {
                public void run() {
                    cc.showAccounts();
                }
            });
            Window accounts = AccountGui.dialog(cc.getResourceAsString("pref.account.title"));
            // The first four fields are taken as mail server, port, user and default address, the
            // order the checks after OK read back.
            List<JTextField> mail = AccountGui.fields(accounts);
            type(mail.get(0), "127.0.0.1");
            type(mail.get(1), "2525");
            type(mail.get(2), "alice");
            type(mail.get(3), "alice@example.com");

            AccountGui.click(accounts, cc.getResourceAsString("pref.account.newbtn"));
            Window add = AccountGui.dialog(cc.getResourceAsString("pref.calendar.new"));
            AccountGui.click(add, cc.getResourceAsString("pref.calendar.exchange"));
            // Indexes follow the Exchange form's tree order: 0 host, 2 user, 3 and 4 directory
            // host and port, 8 email; the others keep their defaults.
            List<JTextField> f = AccountGui.fields(add);
            type(f.get(0), "127.0.0.1");
            type(f.get(2), "alice");
            type(f.get(3), "127.0.0.1");
            type(f.get(4), String.valueOf(directory.getPort()));
            type(f.get(8), "alice@example.com");
            AccountGui.click(add, cc.getResourceAsString("search.findpanel.text"));
            assertEquals(DirectoryStandIn.BASE_DN,
                AccountGui.find(add, JComboBox.class, new ArrayList<JComboBox>()).get(0).getSelectedItem());
            AccountGui.click(add, cc.getResourceAsString("pref.account.okbtn"));
            CalendarAccount account = exchangeAccount();
            assertEquals(DirectoryStandIn.BASE_DN, account.getProperties().getProperty("contact.basedn"));
            assertEquals("exchange://alice@127.0.0.1[default]",
                AccountGui.find(accounts, JList.class, new ArrayList<JList>()).get(0).getModel().getElementAt(0));

            // edit an account that has never connected, so it has no password yet
            AccountGui.click(accounts, cc.getResourceAsString("pref.account.editbtn"));
            Window edit = AccountGui.dialog(cc.getResourceAsString("pref.calendar.edit"));
            type(AccountGui.fields(edit).get(2), "alice.smith");
            AccountGui.click(edit, cc.getResourceAsString("pref.account.okbtn"));
            // The edit is polled until the user reads alice.smith, with a null check in case no
            // Exchange account is found at that moment.
            Gui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return exchangeAccount() != null
                        && "alice.smith".equals(exchangeAccount().getProperties().getProperty("user"));
                }
            });

            // the password the connect prompt keeps when "remember" is ticked
            exchangeAccount().getProperties().setProperty("password", "alice-pw");
            // With rememberPwd set, making the account default saves it, password enciphered, as
            // the checks below show.
            exchangeAccount().getProperties().setProperty("rememberPwd", "1");
            AccountGui.click(accounts, cc.getResourceAsString("pref.account.defaultbtn"));
            Preferences prefs = Glow.getSharedInstance().getPreferences();
            String stored = null;
            // Saved accounts sit under ACCOUNT_PREFIX plus an index below ACCOUNT_COUNT; the last
            // one of category calendar.exchange gives the stored password.
            for (int i = 0; i < prefs.get(Preferences.ACCOUNT_COUNT, 0); i++) {
                Properties p = prefs.get(Preferences.ACCOUNT_PREFIX + i, (Properties)null);
                if ("calendar.exchange".equals(p.getProperty("category"))) {
                    stored = p.getProperty("password");
                }
            }
            assertFalse(stored.contains("alice-pw"));
            assertEquals("alice-pw", PasswordManager.dcipher(stored));
            // a password stored before enciphering reads as it is
            assertEquals("plain", PasswordManager.dcipher("plain"));

            // Remove asks for confirmation, answered Yes, then waits until no Exchange account is
            // left.
            AccountGui.click(accounts, cc.getResourceAsString("pref.account.removebtn"));
            Gui.click("Yes");
            Gui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return exchangeAccount() == null;
                }
            });

            AccountGui.click(accounts, cc.getResourceAsString("pref.button.ok"));
            assertFalse(accounts.isShowing());
            assertEquals("127.0.0.1", cc.getPreferences().get(PreferencesSettings.CALENDAR_MAILSERVER_PREF, ""));
            assertEquals("2525", cc.getPreferences().get(PreferencesSettings.CALENDAR_MAILPORT_PREF, ""));
            assertEquals("alice", cc.getPreferences().get(PreferencesSettings.CALENDAR_MAILUSER_PREF, ""));
            assertEquals("alice@example.com", cc.getPreferences().get("pref.mail.defaultaddress", ""));
        }
        finally {
            directory.stop();
        }
    }

    /**
     * Looked up again on each call because the manager's accounts change during the test; null
     * when there is none.
     */
    static CalendarAccount exchangeAccount() {
        for (CalendarAccount account : CalendarAccountManager.getAccountManager().getAllAccounts()) {
            if ("calendar.exchange".equals(account.getProperties().getProperty("category"))) {
                return account;
            }
        }
        return null;
    }

    static void type(final JTextField field, final String text) throws Exception {
        Gui.edt(new Runnable() {
            public void run() {
                field.setText(text);
            }
        });
    }
}
