package com.sun.java.swing.recordsettable;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a blank cell whatever the column class, for the cells of group rows that have no
 * record behind them.
 */
public class NullValueCellRenderer extends DefaultTableCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
    }
}
