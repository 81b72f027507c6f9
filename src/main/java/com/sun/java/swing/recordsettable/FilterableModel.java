/*
 * Lets a model take a Filter and return it again.
 */
package com.sun.java.swing.recordsettable;

public interface FilterableModel {
    public void setFilter(Filter filter);
    public Filter getFilter();
}
