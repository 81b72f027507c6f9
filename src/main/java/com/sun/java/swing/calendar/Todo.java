package com.sun.java.swing.calendar;

/**
 * Todo specifies the functionality that an iCal Todo has.
 */
public interface Todo extends CalItem {
    /**
     * Returns true if this todo is recurring.
     */
    public boolean isRecurring();

    /**
     * Returns the due date as a long.
     */
    public long getDue();

    /**
     * Returns the priority of this task.
     */
    public int getPriority();
}
