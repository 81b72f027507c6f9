package org.pelrarix.groupware.glow.calendar.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A sorting decorator over a TableModel. Rows keep the order of the wrapped model until a column
 * header is clicked; the first click on a column sorts it ascending and further clicks toggle the
 * direction. Only one column is sorted at a time, and its header shows an arrow.
 */
public class TableSorter extends AbstractTableModel {
    private static final int ASCENDING = 1;
    private static final int DESCENDING = -1;

    private TableModel        _model;
    private JTableHeader      _tableHeader;
    private MouseAdapter      _mouseListener = new HeaderMouseListener();
    /** Sorted column, or -1 while rows are in model order. */
    private int               _sortColumn = -1;
    private int               _direction = ASCENDING;
    /** View row to model row; null until needed after a change. */
    private Integer[]         _viewToModel;

    public TableSorter(TableModel model) {
        _model = model;
        _model.addTableModelListener(new ModelListener());
    }

    /**
     * Installs the header renderer and the click listener on header, removing them from the
     * previous header.
     */
    public void setTableHeader(JTableHeader tableHeader) {
        if (_tableHeader != null) {
            _tableHeader.removeMouseListener(_mouseListener);
            TableCellRenderer renderer = _tableHeader.getDefaultRenderer();
            if (renderer instanceof SortableHeaderRenderer) {
                _tableHeader.setDefaultRenderer(((SortableHeaderRenderer)renderer)._renderer);
            }
        }
        _tableHeader = tableHeader;
        if (_tableHeader != null) {
            _tableHeader.addMouseListener(_mouseListener);
            _tableHeader.setDefaultRenderer(
                new SortableHeaderRenderer(_tableHeader.getDefaultRenderer()));
        }
    }

    /**
     * The row of the wrapped model shown at the view row.
     */
    public int modelIndex(int viewIndex) {
        if (_sortColumn < 0) {
            return viewIndex;
        }
        if (_viewToModel == null) {
            int count = _model.getRowCount();
            _viewToModel = new Integer[count];
            for (int i = 0; i < count; i++) {
                _viewToModel[i] = i;
            }
            Arrays.sort(_viewToModel, new RowComparator());
        }
        return _viewToModel[viewIndex];
    }

    private void sortBy(int column) {
        if (column == _sortColumn) {
            _direction = -_direction;
        } else {
            _sortColumn = column;
            _direction = ASCENDING;
        }
        _viewToModel = null;
        fireTableDataChanged();
        if (_tableHeader != null) {
            _tableHeader.repaint();
        }
    }

    // TableModel interface, forwarded to the wrapped model through the row mapping.

    public int getRowCount() {
        return _model.getRowCount();
    }

    public int getColumnCount() {
        return _model.getColumnCount();
    }

    public String getColumnName(int column) {
        return _model.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return _model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return _model.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return _model.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(Object value, int row, int column) {
        _model.setValueAt(value, modelIndex(row), column);
    }

    /**
     * Compares model rows by the sorted column. Nulls come first; values of one Comparable class
     * use compareTo, anything else compares as strings. Equal values keep model order.
     */
    private class RowComparator implements Comparator<Integer> {
        @SuppressWarnings("unchecked")
        public int compare(Integer row1, Integer row2) {
            Object o1 = _model.getValueAt(row1, _sortColumn);
            Object o2 = _model.getValueAt(row2, _sortColumn);
            int result;
            if (o1 == null && o2 == null) {
                result = 0;
            } else if (o1 == null) {
                result = -1;
            } else if (o2 == null) {
                result = 1;
            } else if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
                result = ((Comparable<Object>)o1).compareTo(o2);
            } else {
                result = o1.toString().compareToIgnoreCase(o2.toString());
            }
            if (result == 0) {
                return row1 - row2;
            }
            return result * _direction;
        }
    }

    /**
     * Passes changes of the wrapped model on. While unsorted the rows match and the event is
     * forwarded as is; while sorted the mapping is rebuilt and all rows are reported changed.
     */
    private class ModelListener implements TableModelListener {
        public void tableChanged(TableModelEvent e) {
            _viewToModel = null;
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                _sortColumn = -1;
            }
            if (_sortColumn < 0) {
                fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow(),
                                                     e.getLastRow(), e.getColumn(), e.getType()));
            } else {
                fireTableDataChanged();
            }
        }
    }

    private class HeaderMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            JTableHeader header = (JTableHeader)e.getSource();
            TableColumnModel columnModel = header.getColumnModel();
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            if (viewColumn >= 0) {
                sortBy(columnModel.getColumn(viewColumn).getModelIndex());
            }
        }
    }

    /**
     * Wraps the header's own renderer and adds an up or down arrow to the sorted column.
     */
    private class SortableHeaderRenderer implements TableCellRenderer {
        private TableCellRenderer _renderer;

        SortableHeaderRenderer(TableCellRenderer renderer) {
            _renderer = renderer;
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = _renderer.getTableCellRendererComponent(table, value, isSelected,
                                                                  hasFocus, row, column);
            if (c instanceof JLabel) {
                JLabel label = (JLabel)c;
                label.setHorizontalTextPosition(JLabel.LEFT);
                int modelColumn = table.convertColumnIndexToModel(column);
                label.setIcon(modelColumn == _sortColumn ? new Arrow(_direction == DESCENDING,
                              label.getFont().getSize()) : null);
            }
            return c;
        }
    }

    /**
     * A small filled triangle pointing up (ascending) or down (descending).
     */
    private static class Arrow implements Icon {
        private boolean _down;
        private int     _size;

        Arrow(boolean down, int size) {
            _down = down;
            _size = Math.max(6, size / 2 + 2);
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(c == null ? java.awt.Color.GRAY : c.getForeground());
            int w = _size;
            int h = _size / 2;
            int top = y + (_size - h) / 2;
            int[] xs = { x, x + w, x + w / 2 };
            int[] ys = _down ? new int[] { top, top, top + h } : new int[] { top + h, top + h, top };
            g.fillPolygon(xs, ys, 3);
        }

        public int getIconWidth() {
            return _size;
        }

        public int getIconHeight() {
            return _size;
        }
    }
}
