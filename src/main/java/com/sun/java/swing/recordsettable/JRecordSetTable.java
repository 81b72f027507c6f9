/*
 * Shows records in a JTable either as flat rows or, once a Grouplizer is set on its
 * DefaultRecordSetModel, as a tree of groups whose first column is drawn and edited by an embedded
 * JTree. A TreeTableModelAdapter turns the tree's visible rows into table rows. While grouped, the
 * table uses the tree selection model's list model, so the tree's selection follows the table's.
 * The column header popup can sort by a column, group by it through chained
 * RecordAttribGrouplizers, hide it by firing a property change, or cancel grouping. Grouping
 * widens the first column to fit the tree's depth and saves that column's sizes so that ungrouping
 * can restore them.
 */
package com.sun.java.swing.recordsettable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Several overrides here can run from JTable's constructor before this class's fields are
 * assigned, which is why they test tree or the model for null.
 */
public class JRecordSetTable extends JTable {

    /** Renders and edits the first column as a tree while the records are grouped. */
    protected TreeTableCellRenderer tree;
    /**
     * Column-0 editor used while grouped; it passes every call on to the tree's cell editor.
     */
    protected TreeTableCellEditor editor;
    /**
     * The model passed to the constructor; every grouping test reads its getGroupBy().
     */
    protected DefaultRecordSetModel treeTableModel;

    @Override
    protected void createDefaultRenderers() {
        super.createDefaultRenderers();
    }

    @Override
    protected void createDefaultEditors() {
        super.createDefaultEditors();
    }

    @Override
    public void createDefaultColumnsFromModel() {
        // The model is still null while JTable's constructor installs its default model, so
        // columns are only built once super.setModel in this constructor runs with the record set
        // model stored.
        DefaultRecordSetModel m = getTreeTableModel();
        if (m != null) {
            // Remove any current columns
            TableColumnModel cm = getColumnModel();
            // Columns are removed from the front until none are left, so index 0 is always valid
            // while the model shrinks.
            while (cm.getColumnCount() > 0) {
                cm.removeColumn(cm.getColumn(0));
            }
            // Create new columns from the data model info
            for (int i = 0; i < m.getColumnCount(); i++) {
                // Each column's identifier is its attribute name, which lets getColumn,
                // getColumnIndex, isVisibleAttribute and sortField find columns by attribute; the
                // names array needs at least getColumnCount entries.
                TableColumn newColumn = new TableColumn(i);
                newColumn.setIdentifier(m.getDescription().getAttributeNames()[i]);
                addColumn(newColumn);
            }
        }
    }

    /**
     * While grouped, returns the part of a first-column cell to the right of the tree indent, 12
     * pixels per path level, taking y and height from the tree's row bounds. Example: a leaf whose
     * path has 3 nodes in a 100-pixel-wide cell gives x 36 and width 64. All other cells use the
     * plain JTable rectangle.
     */
    public Rectangle getCellRect1(int row, int column, boolean includeSpacing) {
        if (getTreeTableModel().getGroupBy() != null && column == 0) {
            Rectangle nodeBounds = tree.getRowBounds(row);
            TreePath path = tree.getPathForRow(row);
            int count = path.getPathCount();
            Rectangle cellRect = super.getCellRect(row, column, includeSpacing);
            int endX = cellRect.width;
            int startX = count * 12;
            return new Rectangle(startX,
                    nodeBounds.y, endX - startX, nodeBounds.height);
        } else {
            return super.getCellRect(row, column, includeSpacing);
        }
    }
    /**
     * Sizes of the column that was first when grouping began, kept with its identifier so
     * restoreFirstColumnInfo finds the same column even after it has moved.
     */
    private Object  oldFirstColId;
    private int oldFirstColWidth;
    private int oldPrefWidth;
    private int oldFirstColMinWidth;
    private int oldFirstColMaxWidth;

    /**
     * Records view column 0 by identifier together with its width limits; setGrouplizer and the
     * column move and remove handlers call it before resetFirstColumnWidth widens that column.
     */
    private void saveFirstColumnInfo() {
        TableColumn column = getColumnModel().getColumn(0);
        oldFirstColId = column.getIdentifier();
        oldFirstColWidth = column.getWidth();
        oldFirstColMinWidth = column.getMinWidth();
        oldFirstColMaxWidth = column.getMaxWidth();
        oldPrefWidth = column.getPreferredWidth();
    }
    private void restoreFirstColumnInfo() {
        TableColumn column;
        try {
            // getColumn throws IllegalArgumentException when no column has the saved identifier,
            // for example after that column was removed; nothing is restored then.
            column = getColumn(oldFirstColId);
        } catch (IllegalArgumentException ex) {
            column = null;
        }
        if (column != null) {
            column.setWidth(oldFirstColWidth);
            column.setMinWidth(oldFirstColMinWidth);
            column.setMaxWidth(oldFirstColMaxWidth);
            column.setPreferredWidth(oldPrefWidth);
        }
    }

    /**
     * Used for the cells outside the first column on rows that hold no record, such as group rows.
     */
    private TableCellRenderer nullValueCellRenderer = new NullValueCellRenderer();

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // While grouped, column 0 is always drawn by the tree, whose getTableCellRendererComponent
        // only records the row. Other columns switch to nullValueCellRenderer on rows where
        // getRecordAt finds no record.
        if (getTreeTableModel().getGroupBy() != null && column == 0) {
                return tree;
        } else if (getTreeTableModel().getGroupBy() != null) {
            Record record = getRecordAt(row);
            if (record != null) {
                return super.getCellRenderer(row, column);
            } else {
                return nullValueCellRenderer;
            }
        } else {
            return super.getCellRenderer(row, column);
        }
    }

    @Override
    /** Updates the UI property with the L&F */
    public void updateUI() {
        super.updateUI();
        // Replaces the UI that super.updateUI installed and then takes colors and font from the
        // Tree keys. The tree update is skipped when this runs from the superclass constructor,
        // before tree exists.
        setUI(new BasicRecordSetTableUI());

        if (tree != null) {
            tree.updateUI();
        }

        // Install the colors
        LookAndFeel.installColorsAndFont(this,
                "Tree.background",
                "Tree.foreground",
                "Tree.font");
    }

    /**
     * Tree shown in the first column while the records are grouped. Group
     * nodes are drawn as a +/- button next to the group value, record leaves
     * with the table's own cell renderer. When painting a cell the graphics
     * are translated so that the row stored in <code>visibleRow</code> is
     * drawn at the top of the cell.
     */
    public class TreeTableCellRenderer extends JTree implements TableCellRenderer {

        private JButton openBtn = new JButton("-");
        /**
         * One text field is shared by both button panels and is moved into whichever panel draws
         * the current group row, since a component can have only one parent.
         */
        private JTextField textField = new JTextField();
        private JPanel openRenderer = new JPanel();
        private JButton closeBtn = new JButton("+");
        private JPanel closeRenderer = new JPanel();
        /** Last table/tree row asked to renderer. */
        protected int visibleRow;
        /**
         * Draws Record leaves with the table's own column-0 renderer and group nodes as a button
         * panel.
         */
        DefaultTreeCellRenderer renderer;
        /**
         * Hands leaf editing on to the table's normal column-0 editor.
         */
        TreeCellEditor treeEditor;

        public TreeTableCellRenderer(TreeModel model) {
            super(model);
            // expanded groups show "-", collapsed groups "+"
            closeRenderer.add(closeBtn);
            openRenderer.add(openBtn);
            // Square 13-pixel buttons with no margin keep the +/- marker small within the row
            // height.
            Dimension prefSize = new Dimension(13, 13);
            Insets margin = new Insets(0, 0, 0, 0);
            openBtn.setPreferredSize(prefSize);
            closeBtn.setPreferredSize(prefSize);
            openBtn.setMargin(margin);
            closeBtn.setMargin(margin);

            renderer = new DefaultTreeCellRenderer() {

                public Component getTreeCellRendererComponent(JTree tree, Object value,
                        boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                    // A Record leaf is drawn by the renderer the table would use for column 0
                    // without grouping. JRecordSetTable.super.getCellRenderer skips this class's
                    // override, which would return the tree and recurse. The tree row is passed as
                    // the table row, matching the adapter's table of visible tree rows.
                    if (leaf && ((DefaultMutableTreeNode) value).getUserObject() instanceof Record) {
                        Component tableRenderer;
                        // is leaf node
                        int column = convertColumnIndexToModel(0);
                        Object attribName = JRecordSetTable.this.getTreeTableModel().getAttributeName(column);
                        Object cellValue = null;
                        cellValue = ((Record) ((DefaultMutableTreeNode) value).getUserObject()).getAttribute(attribName);
                        tableRenderer = JRecordSetTable.super.getCellRenderer(row, 0).getTableCellRendererComponent(JRecordSetTable.this,
                                cellValue, isSelected, hasFocus, row, 0);
                        return tableRenderer;
                    } else if (expanded) {
                        // Adding textField here takes it out of closeRenderer if it was there;
                        // validate then lays the panel out again with the new text.
                        openRenderer.add(textField);
                        Object stringValue = ((DefaultMutableTreeNode) value).getUserObject();
                        textField.setText(stringValue != null ? stringValue.toString() : null);
                        openRenderer.validate();
                        return openRenderer;
                    } else {
                        closeRenderer.add(textField);
                        Object stringValue = ((DefaultMutableTreeNode) value).getUserObject();
                        textField.setText(stringValue != null ? stringValue.toString() : null);
                        closeRenderer.validate();
                        return closeRenderer;
                    }
                }
            };

            // Hands leaf editing to the table's normal column-0 editor and remembers that editor,
            // so later value, cancel and stop calls reach it.
            treeEditor = new DefaultTreeCellEditor(this, renderer) {

                private TableCellEditor tableOriginalCellEditor;

                public Component getTreeCellEditorComponent(JTree tree, Object value,
                        boolean isSelected, boolean expanded,
                        boolean leaf, int row) {
                    Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
                    if (leaf && userObject instanceof Record) {
                        int column = convertColumnIndexToModel(0);
                        Object attribName = JRecordSetTable.this.getTreeTableModel().getAttributeName(column);
                        Object attribValue = ((Record) userObject).getAttribute(attribName);
                        // JRecordSetTable.super.getCellEditor bypasses this table's override,
                        // which would return the TreeTableCellEditor and lead back here.
                        tableOriginalCellEditor = JRecordSetTable.super.getCellEditor(row, 0);
                        return tableOriginalCellEditor.getTableCellEditorComponent(JRecordSetTable.this, attribValue, isSelected, row, 0);
                    } else {
                        // Group nodes throw here; TreeTableCellEditor.isCellEditable lets mouse
                        // edits start only on leaf paths.
                        throw new IllegalArgumentException("olny the leaf node can have the editor component");
                    }
                }

                @Override
                public Object getCellEditorValue() {
                    // Null until some leaf has been edited.
                    if (tableOriginalCellEditor != null) {
                        return tableOriginalCellEditor.getCellEditorValue();
                    }
                    return null;
                }

                @Override
                public void cancelCellEditing() {
                    if (tableOriginalCellEditor != null) {
                        tableOriginalCellEditor.cancelCellEditing();
                    }
                }

                @Override
                public boolean stopCellEditing() {
                    // Returns true only when both the table editor and the tree editor stop. The
                    // &= still calls super.stopCellEditing when the first stop failed, and the
                    // result is false while no table editor has been chosen.
                    boolean result = false;
                    if (tableOriginalCellEditor != null) {
                        result = tableOriginalCellEditor.stopCellEditing();
                    }
                    result &= super.stopCellEditing();
                    return result;
                }

                @Override
                public void addCellEditorListener(CellEditorListener l) {
                    // Listeners are registered on both the table editor and the tree editor's own
                    // list. tableOriginalCellEditor is only set by getTreeCellEditorComponent, so
                    // a leaf has to be edited before this is called.
                    tableOriginalCellEditor.addCellEditorListener(l);
                    super.addCellEditorListener(l);
                }

                @Override
                public void removeCellEditorListener(CellEditorListener l) {
                    tableOriginalCellEditor.removeCellEditorListener(l);
                    super.removeCellEditorListener(l);
                }
            };

            setUI(new BasicRecordSetTreeUI());

            setCellEditor(treeEditor);
            setCellRenderer(renderer);

        }

        @Override
        public void updateUI() {
            // Puts BasicRecordSetTreeUI back after each look-and-feel change. A
            // DefaultTreeCellRenderer gets the table's selection colors so that selected tree rows
            // match selected table rows.
            super.updateUI();
            setUI(new BasicRecordSetTreeUI());
            TreeCellRenderer tcr = getCellRenderer();
            if (tcr instanceof DefaultTreeCellRenderer) {
                DefaultTreeCellRenderer dtcr = ((DefaultTreeCellRenderer) tcr);
                dtcr.setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
                dtcr.setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
            }
        }

        /**
         *  Sets the row height of the tree, and forwards the row height to
         *  the table.
         */
        public void setRowHeight(int rowHeight) {
            // Heights of zero or less are ignored. The inequality test keeps the table and the
            // tree from calling each other's setRowHeight without end, because each side forwards
            // only when the other's height differs.
            if (rowHeight > 0) {
                super.setRowHeight(rowHeight);
                if (JRecordSetTable.this != null && JRecordSetTable.this.getRowHeight() != rowHeight) {
                    JRecordSetTable.this.setRowHeight(getRowHeight());
                }
            }
        }

        public void setBounds(int x, int y, int w, int h) {
            // Keeps the tree at the top with the table's full height, whatever bounds it is given,
            // so every row is laid out; paint then shifts to the wanted row.
            super.setBounds(x, 0, w, JRecordSetTable.this.getHeight());
        }

        /**
         * Subclassed to translate the graphics such that the row being
         * rendered will be drawn at 0,0.
         */
        public void paint(Graphics g) {
            // Example: with visibleRow 3 and a row height of 20, the graphics move up 60 pixels,
            // so tree row 3 lands at the top of the cell and the rows above it fall outside.
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        /**
         * TableCellRenderer method. Sets the row to draw previous
         * to drawing.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus,
                int row, int column) {
            // Takes the table's selected or plain background. visibleRow is read afterwards by
            // paint.
            if (isSelected) {
                setBackground(table.getSelectionBackground());
            } else {
                setBackground(table.getBackground());
            }
            visibleRow = row;
            return this;
        }
    }
    /**
     * TreeTableCellEditor implements a cell editor that uses
     * a JTree to render and edit the nodes of a RecordSetModel.
     */
    public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

        public TreeTableCellEditor() {
            super();
        }

        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int r, int c) {
            // Looks up the tree node on table row r and has the tree's editor build the component.
            // expanded and leaf are both passed as true, and the tree editor throws for any node
            // that isn't a Record leaf.
            TreePath path = tree.getPathForRow(r);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            return tree.getCellEditor().getTreeCellEditorComponent(tree, node, isSelected, true, true, r);
        }

        public Object getCellEditorValue() {
            // Comes from the table editor chosen by the tree editor's last
            // getTreeCellEditorComponent call, or is null if there is none.
            return tree.getCellEditor().getCellEditorValue();
        }

        @Override
        public void cancelCellEditing() {
            // The wrapped editors are cancelled first, and then super notifies this editor's own
            // listeners.
            tree.getCellEditor().cancelCellEditing();
            super.cancelCellEditing();
        }

        @Override
        public boolean stopCellEditing() {
            boolean result = false;
            // True only when both the tree's editor and this editor stop.
            result = tree.getCellEditor().stopCellEditing();
            result &= super.stopCellEditing();
            return result;
        }

        @Override
        public void addCellEditorListener(CellEditorListener l) {
            // Listeners are added both to the tree's editor and to this editor's own list, so they
            // hear from whichever side ends the edit.
            tree.getCellEditor().addCellEditorListener(l);
            super.addCellEditorListener(l);
        }

        @Override
        public void removeCellEditorListener(CellEditorListener l) {
            tree.getCellEditor().removeCellEditorListener(l);
            super.removeCellEditorListener(l);
        }

        @Override
        public boolean isCellEditable(EventObject e) {
            // Only mouse events on a grouped table can start editing; other events and null get
            // false. The event is moved into tree coordinates and sent to the tree first. Because
            // the toggle click count is 1, a single click on a group row expands or collapses it
            // even though no edit follows.
            if (e instanceof MouseEvent && getTreeTableModel().getGroupBy() != null) {
                MouseEvent me = (MouseEvent) e;

                // Subtracts the x of column 0. Example: with column 0 starting at x 80, a click at
                // x 95 becomes tree x 15.
                int newX = me.getX() - getCellRect(0, 0, true).x;
                int y = me.getY();
                MouseEvent newME = new MouseEvent(tree, me.getID(), me.getWhen(),
                        me.getModifiers(), newX, me.getY(), me.getClickCount(), me.isPopupTrigger());
                tree.dispatchEvent(newME);

                // getClosestPathForLocation returns the nearest row even for points past the last
                // row, so the leaf test runs on that row.
                TreePath path = tree.getClosestPathForLocation(newME.getX(), newME.getY());
                if (path != null && ((DefaultMutableTreeNode) path.getLastPathComponent()).isLeaf()) {
                    // Leaves defer to the model's isCellEditable for the attribute of the column
                    // shown first.
                    int modelCol = convertColumnIndexToModel(0);
                    boolean tableCellIsEditable = getTreeTableModel().isCellEditable(path.getLastPathComponent(), modelCol);
                    return tableCellIsEditable;
                }
            }
            return false;
        }
    }

    /**
     * ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel
     * to listen for changes in the ListSelectionModel it maintains. Once
     * a change in the ListSelectionModel happens, the paths are updated
     * in the DefaultTreeSelectionModel.
     */
    class ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel {

        /** Set to true when we are updating the ListSelectionModel. */
        protected boolean updatingListSelectionModel;

        public ListToTreeSelectionModelWrapper() {
            super();
            // listSelectionModel is this DefaultTreeSelectionModel's own list model. The table
            // adopts it while grouped, so changes to the table's row selection reach this
            // listener.
            getListSelectionModel().addListSelectionListener
                    (createListSelectionListener());
        }

        /**
         * Returns the list selection model. ListToTreeSelectionModelWrapper
         * listens for changes to this model and updates the selected paths
         * accordingly.
         */
        ListSelectionModel getListSelectionModel() {
            return listSelectionModel;
        }

        /**
         * This is overriden to set <code>updatingListSelectionModel</code>
         * and message super. This is the only place DefaultTreeSelectionModel
         * alters the ListSelectionModel.
         */
        public void resetRowSelection() {
            // The flag stays set while super rewrites the list model from the selected paths, so
            // the listener fired by that rewrite doesn't rebuild the paths in turn.
            if (!updatingListSelectionModel) {
                updatingListSelectionModel = true;
                try {
                    super.resetRowSelection();
                } finally {
                    updatingListSelectionModel = false;
                }
            }
            // Notice how we don't message super if
            // updatingListSelectionModel is true. If
            // updatingListSelectionModel is true, it implies the
            // ListSelectionModel has already been updated and the
            // paths are the only thing that needs to be updated.
        }

        /**
         * Creates and returns an instance of ListSelectionHandler.
         */
        protected ListSelectionListener createListSelectionListener() {
            return new ListSelectionHandler();
        }

        /**
         * If <code>updatingListSelectionModel</code> is false, this will
         * reset the selected paths from the selected rows in the list
         * selection model.
         */
        protected void updateSelectedPathsFromSelectedRows() {
            // Only indexes from the lowest to the highest selected row are scanned. Example: with
            // rows 2 and 5 selected, rows 2 to 5 are tested and the tree paths of rows 2 and 5 are
            // added; rows without a tree path are skipped.
            if (!updatingListSelectionModel) {
                updatingListSelectionModel = true;
                try {
                    // This is way expensive, ListSelectionModel needs an
                    // enumerator for iterating.
                    int min = listSelectionModel.getMinSelectionIndex();
                    int max = listSelectionModel.getMaxSelectionIndex();

                    // Runs while the flag is set, so any resetRowSelection it triggers returns
                    // early and leaves the table's list selection as it is.
                    clearSelection();
                    if (min != -1 && max != -1) {
                        for (int counter = min; counter <= max; counter++) {
                            if (listSelectionModel.isSelectedIndex(counter)) {
                                TreePath selPath = tree.getPathForRow
                                        (counter);

                                if (selPath != null) {
                                    addSelectionPath(selPath);
                                }
                            }
                        }
                    }
                } finally {
                    updatingListSelectionModel = false;
                }
            }
        }

        /**
         * Class responsible for calling updateSelectedPathsFromSelectedRows
         * when the selection of the list changes.
         */
        class ListSelectionHandler implements ListSelectionListener {

            public void valueChanged(ListSelectionEvent e) {
                updateSelectedPathsFromSelectedRows();
            }
        }
    } // End of class ListToTreeSelectionModelWrapper
    /**
     * Actions for the column popup menu. initActions creates them, and each acts on the column
     * stored by getPopupMenuForColumn.
     */
    private Action sortFieldByAscendAction;
    private Action sortFieldByDescendAction;
    private Action groupByFieldAction;
    private Action cancelGroupByFieldAction;
    private Action groupByBoxAction;
    private Action removeColumnAction;
    /**
     * Identifier, which is the attribute name, of the column whose header popup was requested
     * last; null until then.
     */
    private Object configuringColumnIdentifier;

    private Object getConfiguringColumn() {
        return configuringColumnIdentifier;
    }

    private void setConfiguringColumn(Object iden) {
        configuringColumnIdentifier = iden;
    }

    /**
     * Field initialisers run after JTable's constructor and before this constructor's body, so
     * this list model already exists when setGrouplizer swaps it in.
     */
    private ListToTreeSelectionModelWrapper selectionWrapper = new ListToTreeSelectionModelWrapper();
    /**
     * The table's selection model from before any grouping; it is put back when grouping is
     * cancelled.
     */
    private ListSelectionModel oldSelectionModel;

    public JRecordSetTable(DefaultRecordSetModel treeTableModel) {
        super();
        // Stored before the tree and adapter are built, because createDefaultColumnsFromModel,
        // triggered by setModel, reads it.
        this.treeTableModel = treeTableModel;
        tree = new TreeTableCellRenderer(treeTableModel);

        // Install a tableModel representing the visible rows in the tree.
        super.setModel(new TreeTableModelAdapter(treeTableModel, tree));
        // The tree's selection is driven by the wrapper, which listens to the list model the table
        // uses while grouped.
        tree.setSelectionModel(selectionWrapper);

        oldSelectionModel = getSelectionModel();

        editor = new TreeTableCellEditor();
        setDefaultRenderer(Icon.class,
                new IconCellRenderer());
        setShowGrid(false);
        tree.setRootVisible(false);
        // No intercell spacing
        setIntercellSpacing(new Dimension(0, 0));
        // And update the height of the trees row to match that of
        // the table.
        tree.setToggleClickCount(1);// a single click expands or collapses a group
        // Goes through this class's setRowHeight, which passes 20 on to the tree, so tree rows
        // line up with table rows for paint's translation.
        setRowHeight(20);
        initActions();
        initTableHeader();
    }

    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        return super.processKeyBinding(ks, e, condition, pressed);
    }

    public void setFilter(Filter f) {
        getTreeTableModel().setFilter(f);
    }

    public void setComparator(Comparator c) {
        getTreeTableModel().setComparator(c);
    }

    /**
     * The first column's sizes are saved only when leaving the ungrouped state. Adding another
     * level to an already grouped table therefore keeps the original sizes for the later restore.
     */
    public void setGrouplizer(Grouplizer g) {
        Grouplizer oldG = getTreeTableModel().getGroupBy();
        getTreeTableModel().setGroupBy(g);
        if (oldG == null) {
            saveFirstColumnInfo();
        }
        // Going from grouped to ungrouped restores the saved sizes. Any non-null grouplizer widens
        // the first column to the new tree depth.
        if (oldG != null && g == null) {
            restoreFirstColumnInfo();
        } else if (g != null) {
            resetFirstColumnWidth();

        }

        // While grouped, the table shares the tree selection model's list model, so selecting rows
        // also selects tree paths. Ungrouping puts the table's original model back.
        if (g != null) {
            setSelectionModel(selectionWrapper.getListSelectionModel());
        } else {
            setSelectionModel(oldSelectionModel);
        }

    }

    /**
     * Widens the first column to 20 pixels per tree level. Example: a root depth of 2 needs 40, so
     * a column 30 wide is set to 40, and positive minimum and maximum widths below 40 are raised.
     * A depth of 0, meaning a root with no children, leaves the column as it is.
     */
    private void resetFirstColumnWidth() {
        Grouplizer g = getTreeTableModel().getGroupBy();
        if (g != null) {
            int depth = ((DefaultMutableTreeNode) tree.getModel().getRoot()).getDepth();
            if (depth <= 0) {
                return;
            }
            TableColumn column = getColumnModel().getColumn(0);
            // Marking the column as the one being resized makes doLayout keep its new width and
            // adjust the other columns instead; the mark is cleared after layout.
            if (tableHeader != null) {
                tableHeader.setResizingColumn(column);
            }

            int width = column.getWidth();
            if (width < depth * 20) {
                column.setWidth(depth * 20);
            }

            int prefWidth = column.getPreferredWidth();
            if (prefWidth < depth * 20 && prefWidth > 0) {
                column.setWidth(depth * 20);
            }

            int minWidth = column.getMinWidth();
            if (minWidth < depth * 20 && minWidth > 0) {
                column.setMinWidth(depth * 20);
            }

            int maxWidth = column.getMaxWidth();
            if (maxWidth < depth * 20 && maxWidth > 0) {
                column.setMaxWidth(depth * 20);
            }

            doLayout();
            if (tableHeader != null) {
                tableHeader.setResizingColumn(null);
            }
        }
    }

    @Override
    public void columnMoved(TableColumnModelEvent event) {
        super.columnMoved(event);
        // Acts only when a move, while grouped, changes which column is first. The column that was
        // first gets its saved sizes back, then the new first column is saved and widened. A move
        // from an index to the same index leaves everything alone.
        if (((event.getFromIndex() == 0) || (event.getToIndex() == 0)) && event.getFromIndex() != event.getToIndex() && getTreeTableModel().getGroupBy() != null) {
            if (oldFirstColId != null) {
                restoreFirstColumnInfo();
            }
            saveFirstColumnInfo();
            resetFirstColumnWidth();
        }
    }

    @Override
    public void columnRemoved(TableColumnModelEvent event) {
        super.columnRemoved(event);
        // the tree column has to be reset when the first column is removed
        if ((event.getFromIndex() == 0) && getTreeTableModel().getGroupBy() != null) {
            if (oldFirstColId != null) {
                restoreFirstColumnInfo();
            }
            saveFirstColumnInfo();
            resetFirstColumnWidth();
        }
    }

    protected Filter createDefaultFilter() {
        return new Filter() {

            public boolean accept(Object obj) {
                if (obj instanceof Record) {
                    Record record = (Record) obj;
                    Object value = ((Record) record).getAttribute("Summary");
                    if (value != null && value.toString().indexOf("Rec") >= 0) {
                        return true;
                    }
                }
                return true;
            }
        };
    }
    /**
     * Collects every RecordAttribComparator that sortField creates.
     */
    protected MultiComparartor defaultComparator = new MultiComparartor();
    /**
     * The grouplizer that the group-by action adds levels to and installs; cancelling grouping
     * empties it.
     */
    protected MultiGrouplizer defaultGrouplizer = new MultiGrouplizer();

    /**
     * Orders attribute values. Null comes first, Numbers compare by double value, Dates by time,
     * Strings and Booleans by their natural order, and any other pairing by toString text. The
     * result is always -1, 0 or 1.
     */
    class DefaultComparator implements Comparator {

        /**
         * Compares its two arguments for order.  Returns a negative integer,
         * zero, or a positive integer as the first argument is less than, equal
         * to, or greater than the second.
         *
         * @param o1 the first object to be compared.
         * @param o2 the second object to be compared.
         * @return a negative integer, zero, or a positive integer as the
         *      first argument is less than, equal to, or greater than the
         *      second.
         */
        public int compare(Object o1, Object o2) {
            // Two nulls are equal, and a null sorts before any value.
            if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 == null) {
                return -1;
            } else if (o2 == null) {
                return 1;
            } else if (o1 instanceof Number && o2 instanceof Number) {
                // Example: Integer 3 against Double 2.5 compares 3.0 with 2.5 and gives 1.
                double d1 = ((Number) o1).doubleValue();
                double d2 = ((Number) o2).doubleValue();
                if (d1 < d2) {
                    return -1;
                } else if (d1 > d2) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (o1 instanceof Date && o2 instanceof Date) {
                long n1 = ((Date) o1).getTime();
                long n2 = ((Date) o2).getTime();
                if (n1 < n2) {
                    return -1;
                } else if (n1 > n2) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (o1 instanceof String && o2 instanceof String) {
                String s1 = (String) o1;
                String s2 = (String) o2;
                int result = s1.compareTo(s2);
                if (result < 0) {
                    return -1;
                } else if (result > 0) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (o1 instanceof Boolean && o2 instanceof Boolean) {
                // false sorts before true.
                boolean b1 = (Boolean) o1;
                boolean b2 = (Boolean) o2;
                if (b1 == b2) {
                    return 0;
                } else if (b1) {
                    return 1;
                } else {
                    return -1;
                }
            }
            // Mixed or other types compare as text. Example: Integer 10 against String "9"
            // compares "10" with "9" and gives -1, since '1' comes before '9'.
            Object v1 = o1;
            String s1 = v1.toString();
            Object v2 = o2;
            String s2 = v2.toString();
            int result = s1.compareTo(s2);
            if (result < 0) {
                return -1;
            } else if (result > 0) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * Any two DefaultComparators impose the same ordering and are
         * therefore equal.
         *
         * @param obj the reference object with which to compare.
         * @return <code>true</code> only if the specified object is also
         *       a DefaultComparator.
         */
        public boolean equals(Object obj) {
            if (obj instanceof DefaultComparator) {
                return true;
            } else {
                return false;
            }
        }
    }

    class RecordAttribComparator implements Comparator {

        /**
         * Orders two Records by this attribute through DefaultComparator and flips the sign for
         * descending order. Any pair that isn't two Records compares as equal.
         */
        Object attrib;
        boolean isAbscend = true;

        public RecordAttribComparator(Object attrib) {
            setComparedAttrib(attrib);
        }
        //添加一个缺省的比较器，当用户没有
        //定义比较方式时，使用该比较器
        DefaultComparator comparator = new DefaultComparator();

        public int compare(Object obj1, Object obj2) {
            if (obj1 instanceof Record && obj2 instanceof Record) {
                Object value1 = ((Record) obj1).getAttribute(attrib);
                Object value2 = ((Record) obj2).getAttribute(attrib);
                // Example: values 5 and 7 give -1 ascending and 1 descending.
                return comparator.compare(value1, value2) * (isAbscend ? 1 : -1);
            } else {
                return 0;
            }
        }

        public void setComparedAttrib(Object newAttrib) {
            attrib = newAttrib;
        }

        public void setAbscend(boolean abscend) {
            isAbscend = abscend;
        }
    }
    //********************************* Grouplizer ************************************

    class RecordAttribGrouplizer implements Grouplizer {

        /**
         * Groups records by one attribute's value beneath root. root must be set before getParent
         * is called; MultiGrouplizer sets it for each level.
         */
        Object attrib;
        MutableTreeNode root;

        public RecordAttribGrouplizer(Object attrib) {
            setGroupAttrib(attrib);
        }

        public void setGroupAttrib(Object newAttrib) {
            attrib = newAttrib;
        }

        public void setRoot(MutableTreeNode newRoot) {
            root = newRoot;
        }

        /**
         * Returns the child of root whose user object equals the record's value, with null
         * matching null, or else creates one. New group nodes are inserted at index 0, so groups
         * appear in reverse order of first appearance. obj must be a Record.
         */
        public MutableTreeNode getParent(Object obj) {
            Record record = (Record) obj;
            Object value = record.getAttribute(attrib);
            for (int i = 0; i < root.getChildCount(); i++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(i);
                if ((value == null && child.getUserObject() == null)
                        || ((child.getUserObject() != null) && child.getUserObject().equals(value))) {
                    return child;
                }
            }
            DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(value, true);
            root.insert(newNode, 0);
            return newNode;
        }
    }
    //********************************* MultiGrouplizer ************************************

    class MultiGrouplizer implements Grouplizer {

        /**
         * Grouplizers for successive levels, outermost first.
         */
        ArrayList children = new ArrayList();
        MutableTreeNode root = null;

        public MultiGrouplizer(MutableTreeNode root) {
            setRoot(root);
        }

        public MultiGrouplizer() {
        }

        public void setRoot(MutableTreeNode newRoot) {
            root = newRoot;
        }

        /**
         * Each level's grouplizer gets the node returned by the previous level as its root.
         * Example: with levels Summary then DueTime, a record with Summary "A" goes under node "A"
         * of root and then under its DueTime node inside "A", and that node is returned. With no
         * levels, root itself is returned.
         */
        public MutableTreeNode getParent(Object obj) {
            MutableTreeNode groupNode = root;
            for (int i = 0; i < children.size(); i++) {
                Grouplizer g = (Grouplizer) children.get(i);

                g.setRoot(groupNode);
                groupNode = g.getParent(obj);
            }
            return groupNode;
        }

        public void addGrouplizer(Grouplizer g) {
            children.add(g);
        }

        public void removeGrouplizer(Grouplizer g) {
            children.remove(g);
        }

        public void insertGrouplizer(Grouplizer g, int index) {
            children.add(index, g);
        }

        public void removeGrouplizer(int index) {
            children.remove(index);
        }

        public int size() {
            return children.size();
        }
    }
    //******************************** Multi Comparators ********************/

    class MultiComparartor implements Comparator {

        /**
         * Comparators tried in order.
         */
        ArrayList children = new ArrayList();

        /**
         * The first non-zero result wins, so later comparators only break ties; an empty list
         * makes every pair equal.
         */
        public int compare(Object obj1, Object obj2) {
            for (int i = 0; i < children.size(); i++) {
                Comparator c = (Comparator) children.get(i);
                int result = c.compare(obj1, obj2);
                if (result != 0) {
                    return result;
                }
            }
            return 0;
        }

        public void addComparator(Comparator c) {
            children.add(c);
        }

        public void removeComparator(Comparator c) {
            children.remove(c);
        }

        public void insertComparator(Comparator c, int index) {
            children.add(index, c);
        }

        public void removeComparator(int index) {
            children.remove(index);
        }

        public int size() {
            return children.size();
        }
    }

    /**
     * Orders Records by their "Summary" attribute through DefaultComparator; any other pair
     * compares as equal.
     */
    protected Comparator createDefaultComparator() {
        return new Comparator() {

            DefaultComparator comparator = new DefaultComparator();

            public int compare(Object obj1, Object obj2) {
                if (obj1 instanceof Record && obj2 instanceof Record) {
                    Object value1 = ((Record) obj1).getAttribute("Summary");
                    Object value2 = ((Record) obj2).getAttribute("Summary");
                    return comparator.compare(value1, value2);
                } else {
                    return 0;
                }
            }
        };
    }

    /**
     * Two levels: by "Summary", and then by "DueTime" within each Summary group.
     */
    protected Grouplizer createDefaultGrouplizer() {
        MultiGrouplizer grouplizer = new MultiGrouplizer();
        grouplizer.addGrouplizer(new RecordAttribGrouplizer("Summary"));
        grouplizer.addGrouplizer(new RecordAttribGrouplizer("DueTime"));
        return grouplizer;
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        // While grouped, column 0 uses the tree-backed editor whatever the row.
        if (getTreeTableModel().getGroupBy() != null
                && column == 0) {
            return editor;
        } else {
            return super.getCellEditor(row, column);
        }
    }

    @Override
    public int getEditingRow() {
        // Reports no editing row when no column is being edited, or when the edited column's class
        // is AbstractRecordSetModel; otherwise it reports the usual editingRow.
        if (editingColumn < 0) {
            return -1;
        } else {
            return getColumnClass(editingColumn) == AbstractRecordSetModel.class ? -1 : editingRow;
        }
    }

    @Override
    /**
     * Sets the row height for this table and its rows to
     * <b>rowHeight</b> and forwards it to the tree.
     */
    public void setRowHeight(int rowHeight) {
        // The tree gets the height the table actually stored, and only when it differs, which ends
        // the mutual forwarding.
        super.setRowHeight(rowHeight);
        if (tree != null && tree.getRowHeight() != rowHeight) {
            tree.setRowHeight(getRowHeight());
        }
    }

    @Override
    /**
     * Returns whether the cell at <code>row</code> and
     * and <code>column</code> is editable.
     *
     * @param row the row to be edited
     * @param column the column to be edited
     * @return true if the cell is editable, otherwise false
     */
    public boolean isCellEditable(int row, int column) {
        // While grouped, column 0 always answers yes here. The real decision comes from
        // TreeTableCellEditor.isCellEditable, which JTable's editCellAt consults with the
        // triggering event.
        if (getTreeTableModel().getGroupBy() != null && column == 0) {
            return true;
        } else {
            return super.isCellEditable(row, column);
        }
    }

    /**
     * Returns the JTree used by this adapter to render the tree.
     */
    public JTree getTree() {
        return tree;
    }

    /**
     * Returns the tree table datamodel of this table.
     */
    public DefaultRecordSetModel getTreeTableModel() {
        return treeTableModel;
    }

    /**
     * Rows are searched by identity, not equals, and rows without a record never match. Nothing
     * changes when the record is null or on no row.
     */
    public void selectRecord(Record record) {
        if (record == null) {
            return;
        }

        int size = getRowCount();
        int recordIndex = -1;
        for (int i = 0; i < size; i++) {
            Record currRecord = getRecordAt(i);
            if (currRecord == record) {
                recordIndex = i;
                break;
            }
        }
        if (recordIndex < 0) {
            return;
        }

        setRowSelectionInterval(recordIndex, recordIndex);
    }

    /**
     * Starts editing the attribute <code>attrib</code> of the row showing
     * <code>record</code> and selects all columns.
     *
     * @param record the record to edit
     * @param attrib the attribute to edit
     * @return true if succeed on editing a record
     */
    public boolean editRecord(Record record, String attrib) {
        // Returns false up front only when both arguments are null.
        if (record == null && attrib == null) {
            return false;
        }

        int size = getRowCount();
        int row = -1;
        for (int i = 0; i < size; i++) {
            Record currRecord = getRecordAt(i);
            if (currRecord == record) {
                row = i;
                break;
            }
        }
        if (row < 0) {
            return false;
        }

        // getColumnIndex throws IllegalArgumentException when no visible column has the attribute.
        // Otherwise the result is true once editCellAt has been called, whether or not editing
        // started, and the row is then selected across all columns.
        try {
            int col = getColumnModel().getColumnIndex(attrib);
            editCellAt(row, col);
            setColumnSelectionInterval(0, getColumnCount() - 1);
        } catch (IllegalArgumentException ex) { // the column isn't visible
            return false;
        }
        return true;
    }

    /**
     * Get the record which is corresponding with row <code>row</code>.
     *
     * @param row the index of row
     * @return the corresponding record
     */
    public Record getRecordAt(int row) {
        // Ungrouped rows index the model's records directly. Grouped rows go through the adapter
        // to the tree node shown on that row, and the model turns that node into a record;
        // getCellRenderer treats a null result as a row without a record.
        if (getTreeTableModel().getGroupBy() == null) {
            return getTreeTableModel().getRecordAt(row);
        } else {
            return getTreeTableModel().getRecordAt(((TreeTableModelAdapter) getModel()).nodeForRow(row));
        }
    }

    /**
     * Get the record which cover specified position.
     *
     * @return the record
     */
    public Record getRecord(int x, int y) {
        // Points outside the table give null.
        if (y < 0 || x < 0 || y > getHeight() || x > getWidth()) {
            return null;
        }

        int rowCount = getRowCount();

        int h = 0;
        int row = 0;
        // Adds up row heights until the total reaches y. Example: with 20-pixel rows and y 45, the
        // loop stops with h 60 and row 3, so row 2, covering pixels 40 to 60, is returned. A y
        // past the last row leaves h below y and gives null.
        for (row = 0; row < rowCount && y > h; h += getRowHeight(row), row++) {
        }
        if (h >= y) {
            return getRecordAt(row - 1);
        } else {
            return null;
        }
    }
    //********************************************************************

    private JPopupMenu createColPopupMenu() {
        // Sort entries, a separator, remove, a separator, then group and cancel-group. All of them
        // are actions from initActions, so the menu must be built after them.
        JPopupMenu popMenu = new JPopupMenu();
        popMenu.add(sortFieldByAscendAction);
        popMenu.add(sortFieldByDescendAction);
        popMenu.addSeparator();
        popMenu.add(removeColumnAction);
        popMenu.addSeparator();
        popMenu.add(groupByFieldAction);
        popMenu.add(cancelGroupByFieldAction);
        return popMenu;
    }

    public Action getSortFieldAction(boolean ascending) {
        if (ascending) {
            return sortFieldByAscendAction;
        } else {
            return sortFieldByDescendAction;
        }
    }
    /**
     * Built on the first request and shared by every column.
     */
    private JPopupMenu colPopupMenu;

    protected void initTableHeader() {
        // reset the header renderer
        tableHeader = getTableHeader();
        // sortField casts the header's default renderer back to SortRenderer, so it has to stay
        // installed.
        tableHeader.setDefaultRenderer(new SortRenderer());
    }

    /**
     * Each call points the shared menu's actions at this column's identifier. Group-by is enabled
     * for every column except the one at view index 0.
     */
    public JPopupMenu getPopupMenuForColumn(int index) {
        if (colPopupMenu == null) {
            colPopupMenu = createColPopupMenu();
        }
        // the menu's actions work on this column
        setConfiguringColumn(getColumnModel().getColumn(index).getIdentifier());
        if (index == 0) {
            groupByFieldAction.setEnabled(false);
        } else {
            groupByFieldAction.setEnabled(true);
        }
        return colPopupMenu;
    }

    /**
     * Only fires a property change, named "Attrib visible" or "Attrib invisible" with the
     * attribute as new value, and only when the state differs from isVisibleAttribute. Adding or
     * removing the column is left to whoever listens.
     */
    public void setAttributeVisible(Object attribName, boolean visible) {
        boolean oldVisible = isVisibleAttribute(attribName);
        if (oldVisible != visible) {
            if (visible) {
                firePropertyChange("Attrib visible", null, attribName);
            } else {
                firePropertyChange("Attrib invisible", null, attribName);
            }
        }
    }

    public boolean isVisibleAttribute(Object attributeName) {
        try {
            // Columns are found by identifier, which createDefaultColumnsFromModel sets to the
            // attribute name.
            getColumnModel().getColumnIndex(attributeName);
            return true; // if it could be got successfully, then it is visible
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }
    // sorts the table by the attribute, stopping any running edit first

    private void sortField(Object attribName, boolean isAscent) {
        // A hidden attribute makes getColumnIndex throw IllegalArgumentException. The header shows
        // the column as pressed during the sort and keeps its status marker afterwards. Any edit
        // is stopped before the model reorders rows.
        if (attribName != null) {
            int col = getColumnModel().getColumnIndex(attribName);
            JTableHeader header = getTableHeader();
            SortRenderer renderer = (SortRenderer) getTableHeader().getDefaultRenderer();
            renderer.setPressedColumn(col);
            renderer.setSelectedColumn(col);

            header.repaint();

            if (header.getTable().isEditing()) {
                header.getTable().getCellEditor().stopCellEditing();
            }

            // header status: 2 ascending, 1 descending
            int status;
            if (isAscent) {
                status = 2;
            } else {
                status = 1;
            }
            renderer.setStatus(col, status);
            RecordAttribComparator newComparator = new RecordAttribComparator(attribName);
            newComparator.setAbscend(isAscent);
            // The new comparator joins defaultComparator, but the model is given only the new one,
            // so the latest sort alone decides the order.
            defaultComparator.addComparator(newComparator);
            getTreeTableModel().setComparator(newComparator);

            renderer.setPressedColumn(-1);
            renderer.setSelectedColumn(-1);
        }
    }

    private void initActions() {
        removeColumnAction = new AbstractAction("Remove This Column") {

            public void actionPerformed(ActionEvent e) {
                // Hiding is done by firing the invisible event for the configured column.
                if (getConfiguringColumn() != null) {
                    setAttributeVisible(getConfiguringColumn(), false);
                }
            }
        };
        sortFieldByAscendAction = new AbstractAction("Sort Ascending") {

            public void actionPerformed(ActionEvent e) {
                sortField(getConfiguringColumn(), true);
            }
        };
        sortFieldByDescendAction = new AbstractAction("Sort Descending") {

            public void actionPerformed(ActionEvent e) {
                sortField(getConfiguringColumn(), false);
            }
        };
        groupByFieldAction = new AbstractAction("Group By This Field") {

            public void actionPerformed(ActionEvent e) {
                // Sorts the column descending first, then adds it as a new innermost level of
                // defaultGrouplizer. Because the same grouplizer object is installed each time,
                // setGrouplizer treats later calls as already grouped and keeps the sizes saved
                // the first time.
                sortFieldByDescendAction.actionPerformed(e);
                if (getConfiguringColumn() != null) {
                    TableColumn column = getColumnModel().getColumn(0);
                    defaultGrouplizer.addGrouplizer(new RecordAttribGrouplizer(getConfiguringColumn()));
                    setGrouplizer(defaultGrouplizer);
                }
            }
        };
        cancelGroupByFieldAction = new AbstractAction("Cancel Group") {

            public void actionPerformed(ActionEvent e) {
                if (getConfiguringColumn() != null && getTreeTableModel().getGroupBy() != null) {
                    TableColumn column = getColumnModel().getColumn(0);
                    // The first column is narrowed to the row height and locked against resizing
                    // before the levels are dropped. setGrouplizer(null) then restores the saved
                    // sizes of the column that was first when grouping began.
                    column.setResizable(false);
                    column.setWidth(getRowHeight());
                    column.setMinWidth(getRowHeight());
                    int oldSize = defaultGrouplizer.size();
                    // Removing index 0 oldSize times empties the list whatever its length.
                    for (int i = 0; i < oldSize; i++) {
                        defaultGrouplizer.removeGrouplizer(0);
                    }
                    setGrouplizer(null);
                }
            }
        };
        groupByBoxAction = new AbstractAction("Group By Box") {

            public void actionPerformed(ActionEvent e) {
                if (getConfiguringColumn() != null) {
                }
            }
        };
    }
}
