package com.sun.java.swing.recordsettable;

/**
 * Defines a relation.
 */
public interface Record {
    /**
     * Returns the value of <code>attribName</code> in this record, and <code>null</code>
     * will be returned if <code>attribName</code> is not an attribute in the record.
     */
    public Object getAttribute(Object attribName);
    /**
     * Returns <code>true</code> if <code>attribName</code> is defined in this relation.
     */
    public boolean isDefined(Object attribName);
    /**
     * Returns true if the Object val exists in the record attribute attribName.
     */
    public boolean containAttributeValue(Object attribName, Object val);
    /**
     * @return the number of attributes defined.
     */
    public int getAttributeCount();
    /**
     * @return the names of the attributes defined.
     */
    public Object[] getAttributeNames();

    /**
     * Compares records field by field, separately from Object.equals.
     */
    public boolean isEquals(Record rec);
}
