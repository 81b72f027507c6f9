package com.sun.java.swing.recordsettable;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Sorts the elements of a Vector in place. Equal elements keep their order.
 */
public class VectorSorter {
    protected Vector vector;

    public VectorSorter(Vector v) {
        vector = v;
    }

    /**
     * Sorts the vector by the comparator; a null comparator leaves it as it is.
     */
    public void sort(Comparator c) {
        if (c != null) {
            Collections.sort(vector, c);
        }
    }
}
