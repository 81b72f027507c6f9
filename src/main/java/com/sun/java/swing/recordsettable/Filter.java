package com.sun.java.swing.recordsettable;

/**
 * Determines whether an object is accepted or not.
 */
public interface Filter{
    /**
     * Returns true when o is accepted, false otherwise.
     */
    boolean accept(Object o);
}
