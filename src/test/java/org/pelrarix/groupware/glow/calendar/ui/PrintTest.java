/*
 * Opens Print Preview through the action manager and checks the page the controller offers:
 * exactly one page, which prints at index 0 and reports no page at index 1. The test then zooms
 * the preview, closes it, runs Print, and dismisses the resulting dialog with OK. Actions are
 * queued through run(), and the test waits for the preview dialog before touching it.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.java.swing.actions.ActionManager;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.pelrarix.groupware.glow.application.Glow;

/**
 * File > Print Preview shows the page of the current view; File > Print reaches
 * the print dialog (with no printer here, its notice) with the same page.
 */
public class PrintTest {
    @Test
    public void previewAndPrint() throws Exception {
        final CalendarController cc = Gui.start();
        // An event is added so the printed view has content.
        Gui.addEvent(cc, "Print " + System.nanoTime(), false);
        run(Glow.A_PRINT_PREVIEW);
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !Gui.find(PrintPreviewDialog.class).isEmpty();
            }
        });
        final PageFormat format = new PageFormat();
        final Pageable pageable = cc.getPageable(format);
        assertEquals(1, pageable.getNumberOfPages());
        // The image is sized from the default PageFormat, taking its width and height as pixels.
        final BufferedImage page = new BufferedImage((int)format.getWidth(), (int)format.getHeight(), BufferedImage.TYPE_INT_RGB);
        // on the event thread, as File > Print and the preview print, while the preview paints
        Gui.edt(new Runnable() {
            public void run() {
                try {
                    assertEquals(Printable.PAGE_EXISTS, pageable.getPrintable(0).print(page.getGraphics(), format, 0));
                    assertEquals(Printable.NO_SUCH_PAGE, pageable.getPrintable(0).print(page.getGraphics(), format, 1));
                }
                catch (PrinterException pe) {
                    // Wrapping the checked PrinterException lets it leave the Runnable and fail
                    // the test.
                    throw new AssertionError(pe);
                }
            }
        });
        // Zoom In enlarges the page shown
        JViewport view = null;
        // The last viewport inside the preview dialog is kept, and view stays null if there is
        // none.
        for (JViewport v : Gui.find(JViewport.class)) {
            if (SwingUtilities.getWindowAncestor(v) instanceof PrintPreviewDialog) {
                view = v;
            }
        }
        // The width is recorded before zooming for the comparison below.
        int width = view.getView().getPreferredSize().width;
        Gui.edt(new Runnable() {
            public void run() {
                for (JButton b : Gui.find(JButton.class)) {
                    // The zoom button is identified by its tooltip text.
                    if (cc.getResourceAsString("printpreview.zoomin").equals(b.getToolTipText())) {
                        b.doClick();
                    }
                }
            }
        });
        assertTrue(view.getView().getPreferredSize().width > width);
        Gui.click(cc.getResourceAsString("printpreview.close"));
        run(Glow.A_PRINT);
        // OK dismisses the dialog that Print brings up.
        Gui.click("OK");
    }

    /**
     * The action runs with a null event and is queued, not awaited.
     */
    private void run(final Object action) {
        Gui.later(new Runnable() {
            public void run() {
                ActionManager.getInstance().getAction(action).actionPerformed(null);
            }
        });
    }
}
