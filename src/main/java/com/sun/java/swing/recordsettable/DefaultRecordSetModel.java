/*
 * Table model over records whose columns are the attribute names of a RecordSetModelDescription,
 * read by index. Given only column identifiers, it builds a default description in which each
 * identifier is its own display name and every attribute has class Object. Cell values come by two
 * paths. Tree nodes that are RecordWrapper instances supply their record's attribute for the
 * column's name. Row indexes are read from the inherited recordCache. For leaf nodes, editability
 * is decided by the wrapped record when it is a MutableRecord.
 */
package com.sun.java.swing.recordsettable;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class DefaultRecordSetModel extends AbstractRecordSetModel implements  TableModelListener {
    /**
     * A null vector gives a new empty one, so the default description always has a list to copy.
     */
    private static Vector nonNullVector(Vector v) {
        return (v != null) ? v : new Vector();
    }
    /**
     * Wraps a vector in a VectorSorter, using an empty vector when given null; the other overload
     * returns a non-null sorter unchanged.
     */
    private static VectorSorter nonNullVectorSorter(Vector v) {
        return (v != null) ? new VectorSorter(v) : new VectorSorter(new Vector());
    }
    private static VectorSorter nonNullVectorSorter(VectorSorter v) {
        return (v != null) ? v : new VectorSorter(new Vector());
    }
    /**
     * A null identifier vector yields a description with zero attributes, hence zero columns.
     */
    public DefaultRecordSetModel(Vector columnIdenifiers) {
        setDescription(createDefaultDescription(nonNullVector(columnIdenifiers)));
    }
    public DefaultRecordSetModel(RecordSetModelDescription desc) {
        setDescription(desc);
    }

    /**
     * Overridable by subclasses; the default keeps the identifiers in their given order.
     */
    protected RecordSetModelDescription createDefaultDescription(Vector colIdentifies){
        return new DefaultRecordSetModelDescription(colIdentifies);
        
    }
    class DefaultRecordSetModelDescription implements RecordSetModelDescription{
        private Object[] attributeNames;
        HashMap attribDispNameMap = new HashMap();
        /**
         * Copies the identifiers in order and maps each one to itself, so the display name equals
         * the name. Duplicate identifiers keep separate array slots but share one map entry.
         */
        DefaultRecordSetModelDescription(Vector colIDs){
            attributeNames = new Object [colIDs.size()];
            colIDs.toArray(attributeNames);
            for(int i = 0; i < attributeNames.length; i++)
                attribDispNameMap.put(attributeNames[i], attributeNames[i]);
        }
        public int getAttributeCount() {
            return attributeNames.length;
        }
        /**
         * Returns the internal array itself, so a caller that writes into it changes the column
         * names.
         */
        public Object[] getAttributeNames() {
            return attributeNames;
        }

        public Class getAttributeClass(Object name) {
            return java.lang.Object.class;
        }
        /**
         * Gives null for any name not passed to the constructor.
         */
        public Object getAttributeDisplayName(Object name) {
            return attribDispNameMap.get(name);
        }

    }

    /**
     * A column outside 0 to the attribute count minus one throws ArrayIndexOutOfBoundsException.
     */
    public Class getColumnClass(int column){
        Object colName = ((RecordSetModelDescription)getDescription()).getAttributeNames()[column];
        return ((RecordSetModelDescription)getDescription()).getAttributeClass(colName);
    }

    /**
     * Matches by identity (==), not equals, so an equal but distinct object gives -1, as does an
     * unknown one.
     */
    public int getColumnIndex(Object columnIden){
        Object[] attribs = ((RecordSetModelDescription)getDescription()).getAttributeNames();
        for(int i = 0; i < attribs.length; i++)
            if(attribs[i] == columnIden)
                return i;
        return -1;
    }
    public void tableChanged(TableModelEvent e){
        if(e.getType() == TableModelEvent.INSERT ||
           e.getType() == TableModelEvent.UPDATE   ||
           e.getType() == TableModelEvent.DELETE ||
           e.getType() == TableModelEvent.DELETE ||
           e.getType() == TableModelEvent.DELETE)
        {}
    }

    public int getColumnCount(){
        return ((RecordSetModelDescription)getDescription()).getAttributeCount();
    }
    /**
     * The description must give a non-null display name for the column's attribute, since toString
     * is called on it.
     */
    public String getColumnName(int column){
        Object attribName = getAttributeName(column);
        return ((RecordSetModelDescription)getDescription()).getAttributeDisplayName(attribName).toString();
    }
    protected Object getAttributeName(int column){
        return ((RecordSetModelDescription)getDescription()).getAttributeNames()[column];

    }
    private String createColumnName(int column) {
        String result = "";
        while (column >= 0) {
            result = (char)((char)(column % 26) + 'A') + result;
            column = (column / 26) - 1;
        }
        return result;
    }
    /**
     *  Returns the value of the given column for a tree node. For record nodes this is
     *  the record's attribute value as returned by Record.getAttribute(Object); for
     *  other nodes column 0 gives the node's user object.
     **/
    public final Object getValueAt(Object node, int column){
        // The cast runs before the type test, so every node passed in must be a
        // DefaultMutableTreeNode.
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)node;
        if (node instanceof RecordWrapper) {
            Object attribName = getAttributeName(column);
            // A column whose attribute name is null reads as null instead of querying the record.
            if(attribName != null)
                return ((RecordWrapper)node).getRecord().getAttribute(attribName);
            else
                return null;
        }
        else {
            if(column == 0)
                return treeNode.getUserObject();
            return null;
        }
    }
    /**
     * Branch nodes are never editable. A leaf that is not a RecordWrapper is rejected with
     * IllegalArgumentException, and a wrapped record that is not a MutableRecord is read-only.
     */
    public boolean isCellEditable(Object node, int column){
        MutableTreeNode treeNode = (MutableTreeNode)node;
        if(!treeNode.isLeaf())
            return false;
        else if(treeNode instanceof RecordWrapper) {
            RecordWrapper wrapper = (RecordWrapper)treeNode;
            Record record = wrapper.getRecord();
            if(record instanceof MutableRecord) {
                MutableRecord mutableRecord = (MutableRecord)record;
                Object attribName = getAttributeName(column);
                return mutableRecord.isEditable(attribName);
            }
            else
                return false;
        }
        else
            throw new IllegalArgumentException("IlegalNode:"+node);
    }
    public Record getRecordAt(Object node) {
        if(node instanceof RecordWrapper) {
            RecordWrapper wrapper = (RecordWrapper) node;
            return wrapper.getRecord();
        }
        else
            return null;
    }
    /**
     * Returns the attribute value of the cached record at the given row.
     */
    public Object getValueAt(int row, int column) {
        // The row indexes the inherited record cache, whose entries must be RecordWrapper
        // instances.
        RecordWrapper wrapper =(RecordWrapper) recordCache.get(row);
        return wrapper.getRecord().getAttribute(this.getAttributeName(column));
    }

    /**
     * Walks the tree in the library's depth-first (postorder) order, skipping row nodes, then
     * reports whether the next node is a leaf; for row 2, the third node visited is tested. A row
     * at or beyond the node count makes nextElement throw NoSuchElementException.
     */
    public boolean isTrueTableRow(int row){
        Enumeration enums =  ((DefaultMutableTreeNode)getRoot()).depthFirstEnumeration();
        for(int i=0;enums.hasMoreElements() && i < row;i++){
            enums.nextElement();
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) enums.nextElement();
        if (node.isLeaf())
            return true;
        return false;
    }
}
