package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;

import com.sun.java.swing.actions.ActionManager;
import com.sun.java.swing.calendar.Event;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.pelrarix.groupware.glow.application.Glow;

/**
 * Issue 5 job 1: Copy from the appointment popup and Paste on the next day give a second
 * appointment at the same time; Edit > Cut takes it away and Edit > Paste puts it back.
 */
public class ClipboardTest {
    @Test
    public void copyCutAndPaste() throws Exception {
        final CalendarController cc = Gui.start();
        final String summary = "Memo " + System.nanoTime();
        final Event original = Gui.addEvent(cc, summary, false);
        run(CalendarController.A_COPY_EVENT, original, cc);
        cc.next();
        run(CalendarController.A_PASTE_EVENT, null, cc);
        final Event pasted = shown(cc, summary);
        assertEquals(original.getStart() + 24 * 3600000L, pasted.getStart());
        assertEquals(original.getEnd() - original.getStart(), pasted.getEnd() - pasted.getStart());
        run(Glow.A_CUT, pasted, cc);
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Gui.shown(cc, summary) == null;
            }
        });
        run(Glow.A_PASTE, null, cc);
        shown(cc, summary);
    }

    private void run(final Object action, final Event selected, final CalendarController cc) throws Exception {
        Gui.edt(new Runnable() {
            public void run() {
                if (selected != null) {
                    cc._currentView.setSelectedEvent(selected);
                }
                ActionManager.getInstance().getAction(action).actionPerformed(null);
            }
        });
    }

    private Event shown(final CalendarController cc, final String summary) throws Exception {
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Gui.shown(cc, summary) != null;
            }
        });
        return Gui.shown(cc, summary);
    }
}
