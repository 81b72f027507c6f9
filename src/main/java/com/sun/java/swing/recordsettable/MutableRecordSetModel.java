package com.sun.java.swing.recordsettable;

/**
 * A mutable RecordSet allows modifications on the Records. That is you can add,
 * update and remove the records.
 */
public interface MutableRecordSetModel extends RecordSetModel {
    /**
     * Appends the given record to the end of the list of records, after which it
     * notifies the listeners.
     */
    public void addRecord(Record rec);
    /**
     * Changes attribName of the given record to newValue.
     */
    public void updateRecord(MutableRecord newRecord, Object attribName, Object newValue);
    /**
     * Places rec at index rather than appending it.
     */
    public void insertRecordAt(Record rec, int index);
    /**
     * Removes the given record from the records, after which it
     * notifies the listeners.
     */
    public void removeRecord(Record rec);
    /**
     * Removes the record at the given index, after which it
     * notifies the listeners.
     */
    public void removeRecordAt(int index);

    /**
     * Removes every record from the model.
     */
    public void removeAll();

}
