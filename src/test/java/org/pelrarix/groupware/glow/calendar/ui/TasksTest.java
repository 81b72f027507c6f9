/*
 * Runs one task through the task pad of the running program. The Show/Hide action toggles the pad,
 * and A_NEW_TODO opens an editor in which the summary and status are set. The pad's table then
 * drives reopening, ticking complete and deleting. Each change is made on the event thread and
 * then awaited until the pad row found by row() and the stored item read through Gui.stored agree.
 * status() finds the open editor's status combo by its entries, and a second task created with no
 * status checks that none is shown or stored.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.java.swing.actions.ActionManager;
import com.sun.java.swing.calendar.DateSpan;
import com.sun.java.swing.calendar.Todo;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.pelrarix.groupware.glow.calendar.CalendarItem;

/**
 * View > Tasks shows the task pad; a new task saved in its editor is listed,
 * ticked complete (it stays listed: completed tasks hide only after some days) and deleted with
 * the Del key; View > Tasks hides the pad again.
 */
public class TasksTest {
    @Test
    public void newCompleteDeleteTaskInPad() throws Exception {
        final CalendarController cc = Gui.start();
        // The same action shows and hides the pad; after showing, its name must change to the hide
        // text.
        final Action tasks = ActionManager.getInstance().getAction(CalendarController.A_SHOW_HIDE_TODO_PAD);
        final String summary = "Report " + System.nanoTime();
        Gui.edt(new Runnable() {
            public void run() {
                tasks.actionPerformed(null);
            }
        });
        assertEquals(cc.getResourceAsString("Menubar.view.hideTasks"), tasks.getValue(Action.NAME));
        JTable pad = null;
        for (JTable t : Gui.find(JTable.class)) {
            if (SwingUtilities.getAncestorOfClass(TodoView.class, t) != null) {
                pad = t;
            }
        }
        final JTable table = pad;
        // Gui.later rather than Gui.edt, so this thread stays free to wait for the editor's text
        // fields to appear.
        Gui.later(new Runnable() {
            public void run() {
                ActionManager.getInstance().getAction(CalendarController.A_NEW_TODO).actionPerformed(null);
            }
        });
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Gui.fields().size() > 0;
            }
        });
        // a new task needs action; a task in process reopens in process
        final String[] statuses = (String[])cc.getResourceAsObject("todo.status.defaultStatus.list");
        Gui.edt(new Runnable() {
            public void run() {
                Gui.fields().get(0).setText(summary);
                // A new task starts at entry 3 of the status list; entry 5 is then chosen so that
                // reopening the task shows whether it was kept.
                assertEquals(statuses[3], status(statuses).getSelectedItem());
                status(statuses).setSelectedIndex(5);
            }
        });
        Gui.click(cc.getResourceAsString("todoController.saveAndClose.text"));
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return row(table, summary) >= 0 && Gui.stored(cc, summary) != null;
            }
        });
        Gui.edt(new Runnable() {
            public void run() {
                // A press with click count 2 on column 2 of the task's row reopens the task in the
                // editor.
                java.awt.Rectangle cell = table.getCellRect(row(table, summary), 2, true);
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0,
                    cell.x + 1, cell.y + 1, 2, false));
            }
        });
        Gui.edt(new Runnable() {
            public void run() {
                assertEquals(statuses[5], status(statuses).getSelectedItem());
            }
        });
        Gui.click(cc.getResourceAsString("todoController.saveAndClose.text"));
        Gui.edt(new Runnable() {
            public void run() {
                // Writing TRUE into column 0 ticks the completion box; the stored item must then
                // report completed and carry the COMPLETED status.
                table.setValueAt(Boolean.TRUE, row(table, summary), 0);
            }
        });
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Gui.stored(cc, summary) != null && Gui.stored(cc, summary).isCompleted();
            }
        });
        assertEquals(CalendarItem.ItemStatus.COMPLETED, Gui.stored(cc, summary).getStatus());
        Gui.edt(new Runnable() {
            public void run() {
                int row = row(table, summary);
                // The ticked task is still listed with its box set; the Del key on its selected
                // row then deletes it from both the pad and the store.
                assertEquals(Boolean.TRUE, table.getValueAt(row, 0));
                table.setRowSelectionInterval(row, row);
                table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE,
                    KeyEvent.CHAR_UNDEFINED));
            }
        });
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Gui.stored(cc, summary) == null && row(table, summary) < 0;
            }
        });

        // a task with no status, as a server or a file may hold it, shows none and keeps none
        final String plain = "Plain " + System.nanoTime();
        Gui.later(new Runnable() {
            public void run() {
                long now = System.currentTimeMillis();
                // The item is made through the model and handed straight to editTodo, so it never
                // gets the default status that the New action gives a task.
                cc.editTodo((Todo)cc.getCalendarModel().createCalendarItem(new DateSpan(now, now + 3600000L), 4));
            }
        });
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Gui.fields().size() > 0;
            }
        });
        Gui.edt(new Runnable() {
            public void run() {
                Gui.fields().get(0).setText(plain);
                assertNull(status(statuses).getSelectedItem());
            }
        });
        Gui.click(cc.getResourceAsString("todoController.saveAndClose.text"));
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Gui.stored(cc, plain) != null;
            }
        });
        assertNull(Gui.stored(cc, plain).getStatus());
        Gui.edt(new Runnable() {
            public void run() {
                tasks.actionPerformed(null);
            }
        });
        // The second toggle hides the pad, so its table is no longer showing.
        assertFalse(table.isShowing());
    }

    /** The status list of the open task editor. */
    static JComboBox status(String[] statuses) {
        // The combo is recognised by having as many entries as the status list and the same entry
        // at index 3; when none is open, an AssertionError ends the test.
        for (JComboBox box : Gui.find(JComboBox.class)) {
            if (box.getItemCount() == statuses.length && statuses[3].equals(box.getItemAt(3))) {
                return box;
            }
        }
        throw new AssertionError("no status list");
    }

    /**
     * Returns the first row whose column 2 equals summary, or -1 when no row does.
     */
    static int row(JTable table, String summary) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (summary.equals(table.getValueAt(row, 2))) {
                return row;
            }
        }
        return -1;
    }
}
