/*
 * Record whose attributes can be changed, with a per-attribute editable check.
 */
package com.sun.java.swing.recordsettable;

public interface MutableRecord extends Record {
    public void setAttribute(Object attribName, Object value) throws UnsupportedOperationException;
    public boolean isEditable(Object attribName);
}
