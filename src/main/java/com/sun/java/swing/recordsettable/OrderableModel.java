/*
 * Lets a model hold a Comparator, read back by getComparator.
 */
package com.sun.java.swing.recordsettable;

import java.util.Comparator;

public interface OrderableModel {
    public void setComparator(Comparator c);
    public Comparator getComparator();
}
