/*
 * Table header renderer showing a per-column sort direction. State lives in a Hashtable from
 * column index to NONE, DOWN or UP. For that state, getTableCellRendererComponent picks one of
 * three labels (the renderer itself, the down-arrow label or the up-arrow label) and sets its text
 * to the header value. setSelectedColumn cycles a column's direction and forgets every other
 * column's state, while setStatus and getState write and read the state directly.
 */
package com.sun.java.swing.recordsettable;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.TableCellRenderer;

public class SortRenderer extends JLabel implements TableCellRenderer {
    /**
     * Sort states; DOWN and UP select the matching arrow label when rendering.
     */
    public final static int NONE = 0;
    public final static int DOWN = 1;
    public final static int UP = 2;

    protected int pushedColumn;
    /**
     * Keys and values are Integer; a column with no entry counts as NONE.
     */
    protected Hashtable state;
    /**
     * Separate labels carry the arrow icons, so this label, which is given no icon, renders
     * unsorted columns.
     */
    protected JLabel downButton;
    protected JLabel upButton;

    private static final Icon BEVEL_UP_ARROW_ICON = new ImageIcon(SortRenderer.class.getResource("upArrow.png"));
    private static final Icon BEVEL_DOWN_ARROW_ICON = new ImageIcon(SortRenderer.class.getResource("downArrow.png"));
    private static final Icon BEVEL_NONE_ARROW_ICON = new ImageIcon(SortRenderer.class.getResource("upArrow.png"));

    private static final Integer NONE_INT = new Integer(NONE);
    private static final Integer DOWN_INT = new Integer(DOWN);
    private static final Integer UP_INT = new Integer(UP);

    public SortRenderer() {
        pushedColumn = -1;
        state = new Hashtable();

        setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        // Text is placed left of any icon, as on both arrow labels.
        setHorizontalTextPosition(SwingConstants.LEFT);

        downButton = new JLabel();
        downButton.setHorizontalTextPosition(SwingConstants.LEFT);
        downButton.setIcon(BEVEL_DOWN_ARROW_ICON);
        downButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        upButton = new JLabel();
        upButton.setHorizontalTextPosition(SwingConstants.LEFT);
        upButton.setIcon(BEVEL_UP_ARROW_ICON);
        upButton.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected,
                                                   boolean hasFocus, int row,
                                                   int column) {
        JLabel button = this;

        // A stored DOWN selects downButton and a stored UP selects upButton. NONE, or no stored
        // value, renders this plain label.
        Object obj = state.get(new Integer(column));
        if (obj != null) {
            if (((Integer) obj).intValue() == 1) {
                button = downButton;
            } else if (((Integer) obj).intValue() == UP) {
                button = upButton;
            }
        }
        setValueFor(button, value);
        return button;
    }

    /**
     * A null value shows as empty text.
     */
    public void setValueFor(JLabel button, Object value) {
        button.setText((value == null) ? "" : value.toString());
    }

    /** Overrides JComponent.setToolTipText.
        Sets the tooltip for each of the JLabels used to render this cell.
    */
    public void setToolTipText(String s) {
        // The tooltip goes to all three labels because any of them may be the component returned
        // for a cell.
        super.setToolTipText(s);
        upButton.setToolTipText(s);
        downButton.setToolTipText(s);
    }

    /**
     * Records the column that has been pushed.
     */
    public void setPressedColumn(int col) {
        pushedColumn = col;
    }

    /**
     * Negative columns are ignored. A column with no state becomes DOWN, DOWN becomes UP, and UP
     * or NONE becomes DOWN. Clearing the table first leaves only this column with a state.
     */
    public void setSelectedColumn(int col) {
        if (col >= 0) {
            Integer value = null;
            Object obj = state.get(new Integer(col));
            if (obj == null) {
                value = DOWN_INT;
            } else if (((Integer) obj).intValue() == DOWN) {
                value = UP_INT;
            } else {
                value = DOWN_INT;
            }
            state.clear();
            state.put(new Integer(col), value);
        }
    }

    /**
    * Gets the state of column.
    */
    public int getState(int col) {
        // Stored values other than 1 or 2, and a missing entry, read as 0 (NONE).
        int retValue;
        Object obj = state.get(new Integer(col));

        if (obj == null) {
            retValue = 0;
        } else {
            if (((Integer) obj).intValue() == 1) {
                retValue = 1;
            } else if (((Integer) obj).intValue() == 2) {
                retValue = 2;
            } else {
                retValue = 0;
            }
        }
        return retValue;
    }

    /**
    * Sets the state of column.
    */
    public void setStatus(int col, int status) {
        // Any status other than 0, 1 or 2 is ignored and leaves the stored state unchanged; unlike
        // setSelectedColumn, other columns keep their states.
        switch (status) {
        case 0:
            state.put(new Integer(col), NONE_INT);
            break;
        case 1:
            state.put(new Integer(col), DOWN_INT);
            break;
        case 2:
            state.put(new Integer(col), UP_INT);
            break;
        }
    }

    boolean _sortEnable = true;
}
