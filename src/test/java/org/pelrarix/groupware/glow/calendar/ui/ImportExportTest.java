/*
 * Adds an appointment for today and exports the selected calendar through the file chooser, then
 * checks the .ics text. It imports an edited copy and waits until the day view shows it, then
 * imports a broken file to get the import error dialog.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertTrue;

import com.sun.java.swing.actions.ActionManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;

import org.junit.Test;

/**
 * File > Export writes the selected calendar to an .ics file; File > Import reads
 * one into it (the views show its appointment); a file that is no calendar gives the error.
 */
public class ImportExportTest {
    @Test
    public void exportsAndImports() throws Exception {
        final CalendarController cc = Gui.start();
        File dir = Files.createTempDirectory("ics").toFile();
        // nanoTime makes the summary unique, so items left in the calendar by other runs never
        // match.
        String summary = "Fair " + System.nanoTime();
        Gui.addEvent(cc, summary, false);
        // The chooser gets a name without extension, and the file awaited is out.ics.
        choose(CalendarController.A_EXPORT, new File(dir, "out"));
        final File out = new File(dir, "out.ics");
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return out.length() > 0;
            }
        });
        String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("SUMMARY:" + summary));

        final String imported = summary + " again";
        File in = new File(dir, "in.ics");
        // The summary is changed and each UID line is replaced (. stops at the line end), so the
        // import is a second item rather than the exported one.
        Files.write(in.toPath(), text.replace(summary, imported).replaceAll("UID:.*", "UID:imported-1")
            .getBytes(StandardCharsets.UTF_8));
        choose(CalendarController.A_IMPORT, in);
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Gui.shown(cc, imported) != null;
            }
        });

        File bad = new File(dir, "bad.ics");
        Files.write(bad.toPath(), "BEGIN:VCALENDAR\nBEGIN:VEVENT\nDTSTART:nonsense\n".getBytes(StandardCharsets.UTF_8));
        choose(CalendarController.A_IMPORT, bad);
        AccountGui.dialog(cc.getResourceAsString("cc.import.error.title"));
        Gui.click("OK");
    }

    /**
     * The action runs later because the chooser is modal and would block invokeAndWait; once a
     * chooser shows, the file is set and approved on the event thread.
     */
    private void choose(final Object action, final File file) throws Exception {
        Gui.later(new Runnable() {
            public void run() {
                ActionManager.getInstance().getAction(action).actionPerformed(null);
            }
        });
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !Gui.find(JFileChooser.class).isEmpty();
            }
        });
        Gui.edt(new Runnable() {
            public void run() {
                List<JFileChooser> choosers = Gui.find(JFileChooser.class);
                choosers.get(0).setSelectedFile(file);
                choosers.get(0).approveSelection();
            }
        });
    }
}
