package com.sun.java.swing.recordsettable;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

/**
 * Tree UI delegate for the tree column of JRecordSetTable. The cell renderer draws each group
 * node with its own +/- button, so the tree's expand control is not painted; a click on the
 * group row still toggles it.
 */
public class BasicRecordSetTreeUI extends BasicTreeUI {

    protected void paintExpandControl(Graphics g, Rectangle clipBounds, Insets insets,
            Rectangle bounds, TreePath path, int row, boolean isExpanded,
            boolean hasBeenExpanded, boolean isLeaf) {
    }
}
