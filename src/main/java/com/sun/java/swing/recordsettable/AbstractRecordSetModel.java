package com.sun.java.swing.recordsettable;

import java.util.Comparator;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Keeps the records and shows those the Filter accepts, ordered by the Comparator, as a tree:
 * RecordWrapper leaves under the group nodes the Grouplizer makes, or straight under the root
 * when there is no Grouplizer. recordCache holds the same leaves in sorted order, so row i of
 * the ungrouped table is recordCache.get(i). Every change rebuilds the tree.
 */
public abstract class AbstractRecordSetModel implements MutableRecordSetModel, GroupModel,
        FilterableModel, OrderableModel {
    /** All records in the order they were added, accepted by the filter or not. */
    protected Vector records = new Vector();
    /** RecordWrappers of the accepted records, in sorted order. */
    protected Vector recordCache = new Vector();
    protected DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    protected RecordSetModelDescription description;
    protected Filter filter;
    protected Comparator comparator;
    protected Grouplizer groupBy;
    protected EventListenerList listenerList = new EventListenerList();

    public RecordSetModelDescription getDescription() {
        return description;
    }

    public void setDescription(RecordSetModelDescription desc) {
        description = desc;
        fireStructChanged();
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
        rebuild();
        fireStructChanged();
    }

    public Filter getFilter() {
        return filter;
    }

    public void setComparator(Comparator c) {
        comparator = c;
        rebuild();
        fireStructChanged();
    }

    public Comparator getComparator() {
        return comparator;
    }

    public void setGroupBy(Grouplizer groupBy) {
        this.groupBy = groupBy;
        rebuild();
        fireStructChanged();
    }

    public Grouplizer getGroupBy() {
        return groupBy;
    }

    //********************************* records ************************************

    /**
     * Returns the record shown at row when ungrouped (filtered and sorted).
     */
    public Record getRecordAt(int row) {
        return ((RecordWrapper) recordCache.get(row)).getRecord();
    }

    /**
     * Returns the number of records the filter accepts.
     */
    public int getRecordCount() {
        return recordCache.size();
    }

    public void addRecord(Record rec) {
        records.add(rec);
        rebuild();
        fireRecordChanged(new RecordChangeEvent(this, rec, RecordChangeEvent.INSERT));
    }

    /**
     * Inserts rec at index of the records as added; where it shows still depends on the
     * comparator.
     */
    public void insertRecordAt(Record rec, int index) {
        records.insertElementAt(rec, index);
        rebuild();
        fireRecordChanged(new RecordChangeEvent(this, rec, RecordChangeEvent.INSERT));
    }

    public void updateRecord(MutableRecord newRecord, Object attribName, Object newValue) {
        Object oldValue = newRecord.getAttribute(attribName);
        newRecord.setAttribute(attribName, newValue);
        // The new value may move the record to another place, group or out of the filter.
        rebuild();
        fireRecordChanged(new RecordChangeEvent(this, newRecord, attribName, oldValue, newValue));
    }

    public void removeRecord(Record rec) {
        if (records.remove(rec)) {
            rebuild();
            fireRecordChanged(new RecordChangeEvent(this, rec, RecordChangeEvent.DELETE));
        }
    }

    /**
     * Removes the record at index as given by getRecordAt(int).
     */
    public void removeRecordAt(int index) {
        removeRecord(getRecordAt(index));
    }

    public void removeAll() {
        records.clear();
        rebuild();
        fireStructChanged();
    }

    /**
     * Filters and sorts the records into recordCache and hangs their wrappers in the tree.
     */
    protected void rebuild() {
        Vector accepted = new Vector();
        for (int i = 0; i < records.size(); i++) {
            Object rec = records.get(i);
            if (filter == null || filter.accept(rec)) {
                accepted.add(rec);
            }
        }
        new VectorSorter(accepted).sort(comparator);

        recordCache.clear();
        root.removeAllChildren();
        if (groupBy != null) {
            groupBy.setRoot(root);
        }
        for (int i = 0; i < accepted.size(); i++) {
            RecordWrapper wrapper = new RecordWrapper((Record) accepted.get(i));
            recordCache.add(wrapper);
            MutableTreeNode parent = root;
            if (groupBy != null) {
                parent = groupBy.getParent(wrapper.getRecord());
            }
            parent.insert(wrapper, parent.getChildCount());
        }
        fireTreeStructureChanged();
    }

    //********************************* TreeModel ************************************

    public Object getRoot() {
        return root;
    }

    public Object getChild(Object parent, int index) {
        return ((TreeNode) parent).getChildAt(index);
    }

    public int getChildCount(Object parent) {
        return ((TreeNode) parent).getChildCount();
    }

    public boolean isLeaf(Object node) {
        return ((TreeNode) node).isLeaf();
    }

    public int getIndexOfChild(Object parent, Object child) {
        if (parent == null || child == null) {
            return -1;
        }
        return ((TreeNode) parent).getIndex((TreeNode) child);
    }

    /**
     * Nothing to store: records are changed through updateRecord, never through the tree.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    //********************************* listeners ************************************

    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }

    public void addRecordSetModelListener(RecordSetModelListener rsl) {
        listenerList.add(RecordSetModelListener.class, rsl);
    }

    public void removeRecordSetModelListener(RecordSetModelListener rsl) {
        listenerList.remove(RecordSetModelListener.class, rsl);
    }

    protected void fireTreeStructureChanged() {
        TreeModelEvent e = new TreeModelEvent(this, new Object[] {root});
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TreeModelListener.class) {
                ((TreeModelListener) listeners[i + 1]).treeStructureChanged(e);
            }
        }
    }

    protected void fireRecordChanged(RecordChangeEvent e) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == RecordSetModelListener.class) {
                ((RecordSetModelListener) listeners[i + 1]).recordChanged(e);
            }
        }
    }

    protected void fireStructChanged() {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == RecordSetModelListener.class) {
                ((RecordSetModelListener) listeners[i + 1]).structChanged();
            }
        }
    }
}
