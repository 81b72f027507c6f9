package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;

import javax.swing.JDialog;

import org.junit.Test;

/**
 * Tools > Accounts shows the accounts dialog; on an account of the tree, the
 * popup's Properties shows its properties and Delete keeps the local account.
 */
public class AccountActionsTest {
    @Test
    public void accountsDialogPropertiesAndDelete() throws Exception {
        final CalendarController cc = Gui.start();
        LocalCalendarsTest.run(CalendarController.A_SHOW_ACCOUNTS);
        AccountGui.dialog(cc.getResourceAsString("pref.account.title")).setVisible(false);
        CalendarAccount local = CalendarAccountManager.getAccountManager().getLocalAccount();
        AccountGui.selectInTree(cc, local.toString());
        LocalCalendarsTest.run(CalendarController.A_ACCOUNT_PROPERTIES);
        JDialog properties = AccountGui.dialog(cc.getResourceAsString("account.properties.title"));
        properties.dispose();
        LocalCalendarsTest.run(CalendarController.A_DELETE_THIS_ACCOUNT);
        AccountGui.dialog(cc.getResourceAsString("calendar.operation.failed"));
        Gui.click("OK");
        assertEquals(local, CalendarAccountManager.getAccountManager().getLocalAccount());
    }
}
