/*
 * Empty resource table; every key lookup falls back to any parent bundle.
 */
package com.sun.java.swing.calendar;

import java.util.ListResourceBundle;

public class Resources extends ListResourceBundle {
    private static final Object[][] contents = {
    };
    public Object[][] getContents() {
        return contents;
    }
}
