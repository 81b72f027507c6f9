/*
 * Starts the shared Glow window and checks its menus, tool bar, month view, check boxes and today
 * button. It then runs the program in a child JVM with --help and with --version, and finally
 * drives Exit twice: once declined, once accepted.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.java.swing.app.Layout;
import com.sun.java.swing.calendar.MonthView;

import java.util.Scanner;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import org.junit.Test;
import org.pelrarix.groupware.glow.application.Glow;

/**
 * The window shows menu bar, tool bar, mini month, calendar list and today; --help and
 * --version print and exit; Exit asks, saves the accounts and quits.
 */
public class GlowStartTest {
    @Test
    public void startsPrintsOptionsAndExitsAfterAsking() throws Exception {
        final CalendarController cc = Gui.start();
        Glow glow = Glow.getSharedInstance();
        assertEquals(7, glow.getFrame().getJMenuBar().getMenuCount());
        assertEquals(1, Gui.find(JToolBar.class).size());
        assertEquals(1, Gui.find(MonthView.class).size());
        assertFalse(Gui.find(JCheckBox.class).isEmpty());
        final AbstractButton today = (AbstractButton)((Layout)UIManager.get("CalendarController.layout"))
            .getComponent(cc, CalendarController.L_TOOLBAR, CalendarController.L_TOOLBAR_TODAY);
        Gui.edt(new Runnable() {
            public void run() {
                today.doClick();
            }
        });
        // The click ran inside invokeAndWait, so the current view's span can be checked against
        // the clock right away.
        assertTrue(cc._currentView.getDateSpan().contains(System.currentTimeMillis()));

        // --help and --version, as the real program prints them
        StringBuffer printed = new StringBuffer();
        for (String option : new String[] {"--help", "--version"}) {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "--add-exports", "java.base/sun.util.calendar=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), Glow.class.getName(), option)
                .redirectErrorStream(true).start();
            // With \A as delimiter, next() yields the whole output at once; an empty output
            // appends nothing.
            Scanner s = new Scanner(p.getInputStream()).useDelimiter("\\A");
            printed.append(s.hasNext() ? s.next() : "");
            assertEquals(0, p.waitFor());
        }
        // The printed text serves as the failure message.
        assertTrue(printed.toString(), printed.toString().contains("--version"));
        assertTrue(printed.toString().contains(System.getProperty("java.version")));

        // Clearing the key first means the 1 read at the end can only come from the save during
        // the accepted exit.
        glow.getPreferences().remove("account.count");
        // No leaves the program running, so quit returns null; Yes trips the trapped System.exit
        // and returns its status.
        assertNull(Gui.quit("No"));
        assertEquals("exit 0", Gui.quit("Yes"));
        assertEquals(1, glow.getPreferences().get("account.count", 0));
    }
}
