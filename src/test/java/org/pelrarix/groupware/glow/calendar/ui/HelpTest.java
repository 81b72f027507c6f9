/*
 * Opens the help contents and release notes dialogs in turn, expecting each one's first editor
 * pane to hold a heading. It then opens the About dialog titled by the frameTitle resource and
 * closes it with OK.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertTrue;


import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JEditorPane;

import org.junit.Test;
import org.pelrarix.groupware.glow.application.Glow;

/**
 * Help > Contents and Help > Release Notes show the bundled pages; Help > About
 * tells the version.
 */
public class HelpTest {
    @Test
    public void helpReleaseNotesAbout() throws Exception {
        Gui.start();
        // Each pair holds the action key to run and the title of the dialog it should open.
        String[][] pages = {{(String)Glow.A_HELP_CONTENT, "Glow Help"}, {(String)Glow.A_RELEASE_NOTES, "Glow Release Notes"}};
        for (String[] page : pages) {
            LocalCalendarsTest.run(page[0]);
            JDialog dialog = AccountGui.dialog(page[1]);
            JEditorPane pane = AccountGui.find(dialog, JEditorPane.class, new ArrayList<JEditorPane>()).get(0);
            assertTrue(pane.getText().contains("<h1>"));
            dialog.dispose();
        }
        LocalCalendarsTest.run(Glow.A_ABOUT);
        AccountGui.dialog(Glow.getSharedInstance().getResourceAsString("frameTitle"));
        Gui.click("OK");
    }
}
