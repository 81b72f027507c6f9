package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.java.swing.calendar.MonthView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JToolBar;

import org.junit.Test;
import org.pelrarix.groupware.glow.application.Glow;

/**
 * Job 1: the window shows menu bar, tool bar, mini month, calendar list and today; --help and
 * --version print and exit; Exit asks, saves the accounts and quits.
 */
public class GlowStartTest {
    @Test
    public void startsPrintsOptionsAndExitsAfterAsking() throws Exception {
        final CalendarController cc = Gui.start();
        final Glow glow = Glow.getSharedInstance();
        assertEquals(7, glow.getFrame().getJMenuBar().getMenuCount());
        assertEquals(1, Gui.find(JToolBar.class).size());
        assertEquals(1, Gui.find(MonthView.class).size());
        assertFalse(Gui.find(JCheckBox.class).isEmpty());
        assertTrue(cc._currentView.getDateSpan().contains(System.currentTimeMillis()));

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        final String[] exit = new String[1];
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            System.setOut(new PrintStream(printed));
            for (String option : new String[] {"--help", "--version"}) {
                try {
                    Glow.main(new String[] {option});
                }
                catch (SecurityException e) {
                    assertEquals("exit 0", e.getMessage());
                }
            }
            System.setOut(out);
            assertTrue(printed.toString(), printed.toString().contains("--version"));
            assertTrue(printed.toString().contains(System.getProperty("java.version")));

            Runnable exitAction = new Runnable() {
                public void run() {
                    try {
                        glow.exit();
                    }
                    catch (SecurityException e) {
                        exit[0] = e.getMessage();
                    }
                }
            };
            glow.getPreferences().remove("account.count");
            Gui.later(exitAction);
            Gui.click("No");
            Gui.edt(new Runnable() {
                public void run() {
                }
            });
            assertNull(exit[0]);
            Gui.later(exitAction);
            Gui.click("Yes");
            Gui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return exit[0] != null;
                }
            });
            assertEquals("exit 0", exit[0]);
            assertEquals(1, glow.getPreferences().get("account.count", 0));
        }
        finally {
            System.setOut(out);
            System.setSecurityManager(null);
            for (AbstractCalendar cal : CalendarAccountManager.getAccountManager().getLocalAccount().getCalendars()) {
                cal.open();
            }
        }
    }
}
