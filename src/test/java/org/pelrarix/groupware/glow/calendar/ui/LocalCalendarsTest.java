package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.java.swing.actions.ActionManager;
import com.sun.java.swing.calendar.MemoryCachedCalendarModel;

import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.junit.Test;
import org.pelrarix.groupware.glow.calendar.connector.local.LocalCalendar;

/**
 * A new local calendar gets a row; a click on its label selects it; Hide and its
 * check box hide and show it, and a click on a hidden one's label leaves new items where they
 * go; Delete removes it and its store, while the default calendar is kept, also by the tree's
 * delete; Rename renames one, whose file keeps its items and new name; a rebuild of the tree
 * leaves new items where they go.
 */
public class LocalCalendarsTest {
    @Test
    public void newSelectHideRenameDelete() throws Exception {
        final CalendarController cc = Gui.start();
        final String name = "Work" + System.nanoTime();
        answer(CalendarController.A_NEW_LOCAL_CALENDAR, name);
        final JLabel label = AccountGui.listLabel(name);
        press(label);
        Gui.edt(new Runnable() {
            public void run() {
                ActionManager.getInstance().getAction(CalendarController.A_HIDE_SELECTED_CALENDAR).actionPerformed(null);
            }
        });
        final MemoryCachedCalendarModel model = (MemoryCachedCalendarModel)cc.getCalendarModel().getSelectedCalendar();
        assertEquals(name, model.getICalendar().getDisplayName());
        assertFalse(model.isVisible());
        final JCheckBox box = (JCheckBox)label.getParent().getComponent(label.getParent().getComponentZOrder(label) - 1);
        assertFalse(box.isSelected());
        // a click on the hidden one's label leaves new items going to the default calendar, and
        // the list's actions work on the hidden one
        final JLabel standard = AccountGui.listLabel(cc.getResourceAsString("calendar.defaultLocalName"));
        press(standard);
        press(label);
        assertTrue(cc.getCalendarModel().getSelectedCalendar() != model);
        Gui.edt(new Runnable() {
            public void run() {
                box.doClick();
            }
        });
        assertTrue(model.isVisible());
        run(CalendarController.A_DELETE_LOCAL_CALENDAR);
        Gui.click("Yes");
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !label.isShowing();
            }
        });
        CalendarAccount local = CalendarAccountManager.getAccountManager().getLocalAccount();
        assertNull(local.getStore().getCalendar(name));

        press(standard);
        run(CalendarController.A_DELETE_LOCAL_CALENDAR);
        AccountGui.dialog(cc.getResourceAsString("calendar.operation.failed"));
        Gui.click("OK");
        assertTrue(standard.isShowing());
        // the tree's Delete This Calendar keeps it the same way
        AccountGui.selectInTree(cc, cc.getResourceAsString("calendar.defaultLocalName"));
        run(CalendarController.A_DELETE_SELECTED_CALENDAR);
        AccountGui.dialog(cc.getResourceAsString("calendar.operation.failed"));
        Gui.click("OK");
        assertNotNull(local.getStore().getCalendar(local.getDefaultCalendarId()));

        // another one, made and renamed in this session: its appointment and new name are in its
        // file after File > Exit
        final String other = "Home" + System.nanoTime();
        answer(CalendarController.A_NEW_LOCAL_CALENDAR, other);
        AccountGui.selectInTree(cc, other);
        answer(CalendarController.A_CHANGE_CALENDAR_DISPLAYNAME, other + " renamed");
        Gui.edt(new Runnable() {
            public void run() {
                cc.showFolderTree(false);
            }
        });
        AccountGui.listLabel(other + " renamed");
        Gui.addEvent(cc, "Kept", false);
        // the tree, rebuilt for a third calendar, leaves new items going to the one pressed in the
        // list, not to the one it had selected
        press(standard);
        final Object standardModel = cc.getCalendarModel().getSelectedCalendar();
        String third = "Third" + System.nanoTime();
        answer(CalendarController.A_NEW_LOCAL_CALENDAR, third);
        AccountGui.listLabel(third);
        // after the new calendar's work on the event thread
        Gui.edt(new Runnable() {
            public void run() {
            }
        });
        assertSame(standardModel, cc.getCalendarModel().getSelectedCalendar());
        assertEquals("exit 0", Gui.quit("Yes"));
        LocalCalendar file = NewAppointmentTest.fromFile(other);
        assertEquals(other + " renamed", file.getDisplayName());
        assertEquals("Kept", file.fetchCalendarItems().get(0).getSummary());
    }

    private static void press(final JLabel label) throws Exception {
        Gui.edt(new Runnable() {
            public void run() {
                label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    static void run(final Object action) {
        Gui.later(new Runnable() {
            public void run() {
                ActionManager.getInstance().getAction(action).actionPerformed(null);
            }
        });
    }

    /** Runs the action and answers its question with the text. */
    static void answer(Object action, final String text) throws Exception {
        run(action);
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Gui.fields().size() == 1;
            }
        });
        Gui.edt(new Runnable() {
            public void run() {
                Gui.fields().get(0).setText(text);
            }
        });
        Gui.click("OK");
    }
}
