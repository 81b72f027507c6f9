package org.pelrarix.groupware.glow.calendar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.Test;

/**
 * Tools > Options; ticking the task pad and setting the refresh time on the
 * Calendar tab, opening the Appearance tab and OK apply to the open window: the pad shows and the
 * automatic refresh runs at the new interval, and the list view shown keeps its appointments.
 */
public class PreferencesTest {
    @Test
    public void optionsApplyToWindow() throws Exception {
        final CalendarController cc = Gui.start();
        Gui.addEvent(cc, "Listed", false);
        Gui.edt(new Runnable() {
            public void run() {
                cc.viewList();
            }
        });
        LocalCalendarsTest.run(CalendarController.A_SHOW_PREFERENCES);
        final JDialog dialog = AccountGui.dialog(cc.getResourceAsString("pref.title"));
        Gui.edt(new Runnable() {
            public void run() {
                for (AbstractButton b : AccountGui.find(dialog, AbstractButton.class, new ArrayList<AbstractButton>())) {
                    if (b.getText().equals(cc.getResourceAsString("pref.view.todo"))
                        || b.getText().equals(cc.getResourceAsString("pref.refresh.enable"))) {
                        b.setSelected(true);
                    }
                }
                List<JFormattedTextField> numbers = AccountGui.find(dialog, JFormattedTextField.class,
                    new ArrayList<JFormattedTextField>());
                numbers.get(1).setText("3");
                AccountGui.find(dialog, JTabbedPane.class, new ArrayList<JTabbedPane>()).get(0).setSelectedIndex(1);
            }
        });
        AccountGui.click(dialog, cc.getResourceAsString("pref.button.ok"));
        Gui.edt(new Runnable() {
            public void run() {
            }
        });
        assertTrue(!Gui.find(TodoView.class).isEmpty());
        // the windows' new look replaces the list view's table, which still lists the appointment
        List<JTable> tables = AccountGui.find(Gui.find(EventListView.class).get(0), JTable.class, new ArrayList<JTable>());
        assertEquals(1, tables.size());
        assertEquals("Listed", tables.get(0).getValueAt(0, 0));
        assertTrue(cc._refreshTimer.isRunning());
        assertEquals(3 * 60000, cc._refreshTimer.getDelay());
    }
}
