/*
 * Checks that a JRecordSetTable over a DefaultRecordSetModel hides records a filter rejects, sorts
 * the rest with a comparator and puts them under group rows. The test opens groups by clicking the
 * tree column and reads every visible row back through column 0. It then checks the flat order
 * after the grouplizer is cleared, and again after Sort Descending from a column's popup.
 */
package com.sun.java.swing.recordsettable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class JRecordSetTableTest {

    /**
     * A record whose attributes are its map entries, keyed by the model's column names; Priority
     * is stored as an Integer, so column 2 yields the number.
     */
    static class MapRecord extends HashMap implements Record {
        MapRecord(String summary, String category, int priority) {
            put("Summary", summary);
            put("Category", category);
            put("Priority", priority);
        }
        public Object getAttribute(Object attribName) { return get(attribName); }
        public boolean isDefined(Object attribName) { return containsKey(attribName); }
        public boolean containAttributeValue(Object attribName, Object val) { return val.equals(get(attribName)); }
        public int getAttributeCount() { return size(); }
        public Object[] getAttributeNames() { return keySet().toArray(); }
        public boolean isEquals(Record rec) { return equals(rec); }
    }

    private JRecordSetTable table;

    /**
     * A group row gives its group value here and a record row its Summary, so the list shows both
     * the grouping and the order.
     */
    private List rows() {
        List result = new ArrayList();
        for (int r = 0; r < table.getRowCount(); r++) {
            result.add(table.getValueAt(r, 0));
        }
        return result;
    }

    /** Clicks the tree column of a group row, as a user opens the group. */
    private void click(int row) {
        // Pressing 2 pixels inside the row's tree bounds lets the tree column's editor take the
        // event as a click on that node, which opens the group.
        Rectangle b = table.getTree().getRowBounds(row);
        MouseEvent e = new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK,
                b.x + 2, b.y + 2, 1, false, MouseEvent.BUTTON1);
        table.editCellAt(row, 0, e);
    }

    @Test
    public void groupedSortedFilteredRows() throws Exception {
        // A failed assertion inside makes invokeAndWait throw, so the test still fails.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                DefaultRecordSetModel model = new DefaultRecordSetModel(
                        new Vector(Arrays.asList("Summary", "Category", "Priority")));
                model.addRecord(new MapRecord("Write report", "Work", 2));
                model.addRecord(new MapRecord("Gym", "Home", 3));
                model.addRecord(new MapRecord("Call Bob", "Work", 1));
                model.addRecord(new MapRecord("Old task", "Work", 0));
                model.addRecord(new MapRecord("Shopping", "Home", 1));
                table = new JRecordSetTable(model);

                // Drops "Old task", leaving four of the five records.
                table.setFilter(new Filter() {
                    public boolean accept(Object o) {
                        return !((Record) o).getAttribute("Summary").toString().startsWith("Old");
                    }
                });
                table.setComparator(table.new RecordAttribComparator("Priority"));
                table.setGrouplizer(table.new RecordAttribGrouplizer("Category"));

                assertEquals(Arrays.asList("Home", "Work"), rows());
                // Work is opened first: opening row 0 first would push Work below Home's records,
                // and row 1 would then be a record.
                click(1);
                click(0);
                assertEquals(Arrays.asList("Home", "Shopping", "Gym", "Work", "Call Bob", "Write report"), rows());
                // Row 3 is the Work group row, which has no record.
                assertNull(table.getRecordAt(3));
                assertEquals("Gym", table.getRecordAt(2).getAttribute("Summary"));
                assertEquals(3, table.getValueAt(2, 2));

                table.setGrouplizer(null);
                // Ascending Priority 1, 1, 2, 3; the two with Priority 1 keep the order they were
                // added in.
                assertEquals(Arrays.asList("Call Bob", "Shopping", "Write report", "Gym"), rows());
                assertEquals("Write report", table.getRecordAt(2).getAttribute("Summary"));

                // the column menu's Sort Descending sorts by the column it was opened on
                ((javax.swing.JMenuItem) table.getPopupMenuForColumn(2).getComponent(1)).doClick();
                // Descending Priority 3, 2, then the two with 1, still in their earlier order.
                assertEquals(Arrays.asList("Gym", "Write report", "Call Bob", "Shopping"), rows());
            }
        });
    }
}
