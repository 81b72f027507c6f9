package com.sun.java.swing.recordsettable;

/**
 * The column schema: attribute names with their classes and display names.
 */
public interface RecordSetModelDescription {
    public int getAttributeCount();
    /**
     * @return the names of the attributes defined.
     */
    public Object[] getAttributeNames();

    public Class getAttributeClass(Object attribName);
    public Object getAttributeDisplayName(Object attribName);
}
