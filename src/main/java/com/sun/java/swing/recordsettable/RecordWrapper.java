package com.sun.java.swing.recordsettable;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree leaf holding one Record as its user object.
 */
public class RecordWrapper extends DefaultMutableTreeNode {

    public RecordWrapper(Record record) {
        super(record, false);
    }

    public Record getRecord() {
        return (Record) getUserObject();
    }
}
