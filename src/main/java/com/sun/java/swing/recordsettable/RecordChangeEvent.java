/*
 * Event carrying a changed record and its change type, with a MutableRecordSetModel as source.
 * Updates may also carry the attribute name and its old and new values.
 */
package com.sun.java.swing.recordsettable;

import java.util.EventObject;

public class RecordChangeEvent extends  EventObject {
    public final static int INSERT = 1;
    public final static int UPDATE = 0;
    public final static int DELETE = -1;
    protected int type;
    protected Record record;
    protected Object attribName;
    protected Object oldValue;
    protected Object newValue;

    /**
     * Leaves the attribute name and the old and new values null.
     */
    public RecordChangeEvent(MutableRecordSetModel source, Record record, int type){
        super(source);
        this.record = record;
        this.type = type;
    }
    public RecordChangeEvent(MutableRecordSetModel source,Record record,Object attributeName,Object oldValue,Object newValue){
        super(source);
        this.record = record;
        this.attribName = attributeName;
        this.type = UPDATE;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

}
