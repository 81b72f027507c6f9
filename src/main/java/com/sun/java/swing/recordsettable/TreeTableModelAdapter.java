package com.sun.java.swing.recordsettable;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Shows the rows the tree currently shows as table rows: table row i is tree row i, so
 * collapsed groups hide their records. Columns and cell values come from the record set model.
 */
public class TreeTableModelAdapter extends AbstractTableModel {
    JTree tree;
    DefaultRecordSetModel treeTableModel;

    public TreeTableModelAdapter(DefaultRecordSetModel treeTableModel, JTree tree) {
        this.tree = tree;
        this.treeTableModel = treeTableModel;

        // Expanding or collapsing a group adds or removes rows.
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                delayedFireTableDataChanged();
            }
            public void treeCollapsed(TreeExpansionEvent event) {
                delayedFireTableDataChanged();
            }
        });

        treeTableModel.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }
            public void treeNodesInserted(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }
            public void treeNodesRemoved(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }
            public void treeStructureChanged(TreeModelEvent e) {
                delayedFireTableDataChanged();
            }
        });
    }

    /**
     * The tree may hear of a change after this adapter does, so the table is told once the
     * tree has updated its rows.
     */
    protected void delayedFireTableDataChanged() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fireTableDataChanged();
            }
        });
    }

    public int getColumnCount() {
        return treeTableModel.getColumnCount();
    }

    public String getColumnName(int column) {
        return treeTableModel.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return treeTableModel.getColumnClass(column);
    }

    public int getRowCount() {
        return tree.getRowCount();
    }

    /**
     * Returns the tree node (a group node or a RecordWrapper) shown at row.
     */
    public Object nodeForRow(int row) {
        return tree.getPathForRow(row).getLastPathComponent();
    }

    public Object getValueAt(int row, int column) {
        return treeTableModel.getValueAt(nodeForRow(row), column);
    }

    public boolean isCellEditable(int row, int column) {
        return treeTableModel.isCellEditable(nodeForRow(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
        Record record = treeTableModel.getRecordAt(nodeForRow(row));
        if (record instanceof MutableRecord) {
            treeTableModel.updateRecord((MutableRecord) record, treeTableModel.getAttributeName(column), value);
        }
    }
}
