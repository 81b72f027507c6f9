package com.sun.java.swing.recordsettable;

import javax.swing.plaf.basic.BasicTableUI;

/**
 * Table UI delegate for JRecordSetTable. The tree column is painted like any other cell: the
 * table hands out the tree as the renderer of column 0 while grouped.
 */
public class BasicRecordSetTableUI extends BasicTableUI {
}
