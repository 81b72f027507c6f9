package org.pelrarix.groupware.glow.calendar.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.pelrarix.groupware.glow.application.Glow;

/**
 * Test support: starts Glow once per JVM, runs code on the event thread, answers dialogs and
 * waits for results.
 */
final class Gui {
    static CalendarController start() throws Exception {
        System.setProperty("nohandler", "true");
        if (Glow.getSharedInstance() == null) {
            new Glow();
        }
        if (Glow.getSharedInstance().getFrame() == null) {
            Glow.getSharedInstance().start();
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Glow.getSharedInstance().getFrame() != null && Glow.getSharedInstance().getFrame().isShowing();
            }
        });
        return CalendarController.getCalendarController();
    }

    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Runs r later on the event thread, for handlers that open modal dialogs. */
    static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Components of type c in the showing windows, in tree order. */
    static <T> List<T> find(Class<T> c) {
        List<T> result = new ArrayList<T>();
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                collect(w, c, result);
            }
        }
        return result;
    }

    private static <T> void collect(Component comp, Class<T> c, List<T> result) {
        if (c.isInstance(comp)) {
            result.add(c.cast(comp));
        }
        if (comp instanceof Container) {
            for (Component child : ((Container)comp).getComponents()) {
                collect(child, c, result);
            }
        }
    }

    /** Waits for a showing button with the text and clicks it. */
    static void click(final String text) throws Exception {
        final AbstractButton[] button = new AbstractButton[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (AbstractButton b : find(AbstractButton.class)) {
                    if (text.equals(b.getText()) && b.isShowing()) {
                        button[0] = b;
                    }
                }
                return button[0] != null;
            }
        });
        edt(new Runnable() {
            public void run() {
                button[0].doClick();
            }
        });
    }

    /** Waits until the local calendar's file holds (or no longer holds) the text. */
    static void waitForFile(final String text, final boolean present) throws Exception {
        final File ics = new File(System.getProperty("user.home"), ".glow/calendar/local/Local Calendar/Calendar.ics");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Scanner s = new Scanner(ics, "UTF-8").useDelimiter("\\A");
                String content = s.hasNext() ? s.next() : "";
                s.close();
                return content.contains(text) == present;
            }
        });
    }
}
