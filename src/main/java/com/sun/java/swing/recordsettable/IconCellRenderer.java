package com.sun.java.swing.recordsettable;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders an Icon value centered in the cell, without text. Any other value renders blank.
 */
public class IconCellRenderer extends DefaultTableCellRenderer {

    public IconCellRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    protected void setValue(Object value) {
        setIcon((value instanceof Icon) ? (Icon) value : null);
        setText("");
    }
}
