/*
 * Works the search features of the running program through Gui and AccountGui. It adds two events
 * whose summaries share a fresh token, filters them with the quick bar and clears the filter. It
 * then checks the day view's all-day row and the list view's cell editing around a search, and
 * finally uses the search dialog. Each step sets up Swing state on the event thread and then polls
 * with Gui.waitFor until the view catches up; later steps reuse the items and the keyword field
 * found by earlier ones.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.java.swing.actions.ActionManager;
import com.sun.java.swing.app.Layout;
import com.sun.java.swing.calendar.AllDayView;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;
import org.pelrarix.groupware.glow.calendar.CalendarItem;

/**
 * The quick search bar filters the view and Clear shows all again; in Tools >
 * Search, a double click on a result opens that item, also after sorting by either direction.
 */
public class SearchTest {
    @Test
    public void quickBarFiltersAndSearchDialogOpensResult() throws Exception {
        final CalendarController cc = Gui.start();
        // The token comes from nanoTime so that the searches match only the items made in this
        // run.
        final String token = "T" + System.nanoTime();
        final String bravo = "Bravo " + token;
        final String alpha = "Alpha " + token;
        final CachedEvent1 event = (CachedEvent1)Gui.addEvent(cc, bravo, false);
        Gui.edt(new Runnable() {
            public void run() {
                // a list (CATEGORIES) and an enum (CLASS) among the fields "any field" looks in
                event.getVEvent().addCategory("Kitchen" + token);
                event.getVEvent().setClassification(CalendarItem.Classification.PUBLIC);
                event.getCalendarModel().saveCalendarItem(event);
            }
        });
        Gui.addEvent(cc, alpha, false);
        final JTextField keyword = (JTextField)((Layout)UIManager.get("CalendarController.layout")).getComponent(
            cc, CalendarController.L_CALENDAR, CalendarController.L_SEARCH_KEYWORD_TEXT_FIELD);
        // Each pair holds a keyword and a summary that must vanish. Keyword alpha must leave alpha
        // shown and bravo hidden; the category keyword, which only bravo carries, must leave bravo
        // shown and alpha hidden.
        for (final String[] find : new String[][] {{alpha, bravo}, {"Kitchen" + token, alpha}}) {
            Gui.edt(new Runnable() {
                public void run() {
                    keyword.setText(find[0]);
                }
            });
            Gui.click(cc.getResourceAsString("calendar.findButton.text"));
            Gui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return Gui.shown(cc, find[0].equals(alpha) ? alpha : bravo) != null && Gui.shown(cc, find[1]) == null;
                }
            });
        }
        // Clear brings the filtered-out bravo back into the view.
        Gui.click(cc.getResourceAsString("calendar.clearButton.text"));
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Gui.shown(cc, bravo) != null;
            }
        });
        // the day view's all-day row takes the height of the items it shows, also when it was
        // laid out (as by a paint or a selection) while a search hid them, and shows them
        final String trip = "Trip " + System.nanoTime();
        NewAppointmentTest.create(cc, true, trip);
        // The first AllDayView found is taken as the day view's all-day row.
        final AllDayView allDay = Gui.find(AllDayView.class).get(0);
        DeleteAppointmentTest.bar(allDay, trip);
        Gui.edt(new Runnable() {
            public void run() {
                // None plus the token matches nothing, so every item is hidden while
                // getPreferredSize lays the row out; clearFind then shows them again.
                keyword.setText("None" + token);
                cc.find();
                allDay.getPreferredSize();
                cc.clearFind();
                // one layout of the day view, as the next one may come only from a change of size
                SwingUtilities.getAncestorOfClass(JScrollPane.class, allDay).validate();
                assertTrue(allDay.getHeight() > 0);
                // A height above zero that equals the visible height means the row is shown in
                // full and is not cut off by its scroll pane.
                assertEquals(allDay.getHeight(), allDay.getVisibleRect().height);
            }
        });
        // in the list view a search that leaves fewer rows ends the edit of the last row's cell,
        // selected and edited as by one click
        Gui.edt(new Runnable() {
            public void run() {
                cc.viewList();
            }
        });
        // The list view's table is looked for only inside the current view.
        final JTable list = AccountGui.find((Component)cc._currentView, JTable.class, new ArrayList<JTable>()).get(0);
        Gui.edt(new Runnable() {
            public void run() {
                // Selects the last row and starts editing its column 1, then sets a keyword that
                // leaves no rows, so the edited row disappears from under the editor.
                list.setRowSelectionInterval(list.getRowCount() - 1, list.getRowCount() - 1);
                assertTrue(list.editCellAt(list.getRowCount() - 1, 1));
                keyword.setText("None" + token);
            }
        });
        Gui.click(cc.getResourceAsString("calendar.findButton.text"));
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getRowCount() == 0 && !list.isEditing();
            }
        });

        // Gui.later lets this thread go on while the action opens the search dialog, which
        // AccountGui.dialog then looks up by its title.
        Gui.later(new Runnable() {
            public void run() {
                ActionManager.getInstance().getAction(CalendarController.A_SEARCH).actionPerformed(null);
            }
        });
        JDialog dialog = AccountGui.dialog(cc.getResourceAsString("search.title"));
        // The token alone matches both events, so two results are awaited.
        AccountGui.fields(dialog).get(0).setText(token);
        AccountGui.click(dialog, cc.getResourceAsString("search.findbutton.text"));
        JTable results = null;
        // Only the table backed by a TableSorter holds the results; if several were found, the
        // last one would be used.
        for (JTable t : AccountGui.find(dialog, JTable.class, new ArrayList<JTable>())) {
            if (t.getModel() instanceof TableSorter) {
                results = t;
            }
        }
        final JTable table = results;
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return table.getRowCount() == 2;
            }
        });
        // Runs twice, because each click on the header of column 1 re-sorts, so the second pass
        // opens the first row under the other order. The expected summary is read after sorting,
        // from the row that is then double-clicked.
        for (int i = 0; i < 2; i++) {
            final String[] expected = new String[1];
            Gui.edt(new Runnable() {
                public void run() {
                    // Five pixels into the header cell of column 1, so the click lands on that
                    // column.
                    int x = table.getTableHeader().getHeaderRect(1).x + 5;
                    table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(),
                        MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false, MouseEvent.BUTTON1));
                    expected[0] = (String)table.getValueAt(0, 1);
                    table.setRowSelectionInterval(0, 0);
                    // A press with click count 2 at (5, 5) falls in row 0 and counts as the double
                    // click that opens the item.
                    table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 2, false,
                        MouseEvent.BUTTON1));
                }
            });
            final Window[] editor = new Window[1];
            // The editor is recognised by a text field showing the expected summary, and its
            // window is kept so it can be disposed.
            Gui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    for (JTextField field : Gui.fields()) {
                        if (expected[0].equals(field.getText())) {
                            editor[0] = SwingUtilities.getWindowAncestor(field);
                        }
                    }
                    return editor[0] != null;
                }
            });
            Gui.edt(new Runnable() {
                public void run() {
                    editor[0].dispose();
                }
            });
        }
        AccountGui.click(dialog, cc.getResourceAsString("search.closebutton.text"));
    }
}
