package com.sun.java.swing.recordsettable;

/**
 * An indexed, read-only view of records with change listeners and a description of their
 * attributes.
 */
public interface RecordSetModel {
    /**
     * Returns the record that exists at index <code>row</code>
     */
    public Record getRecordAt(int row);
    /**
     * @return Returns the number of records in this model.
     */
    public int getRecordCount();
    /**
     * Adds a listener to this model
     */
    public void addRecordSetModelListener(RecordSetModelListener rsl);
    /**
     * Removes a listener from this model
     */
    public void removeRecordSetModelListener(RecordSetModelListener rsl);
    /**
     * Returns an object describing the model
     */
    public RecordSetModelDescription getDescription();
}
