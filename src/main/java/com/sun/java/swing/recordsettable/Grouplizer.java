package com.sun.java.swing.recordsettable;

import javax.swing.tree.MutableTreeNode;

/**
 * Maps each user object to the tree node it is grouped under.
 */
public interface  Grouplizer {
    public void setRoot(MutableTreeNode rootNode);
    /**
     *  If a null root node has been set, then this will return null.
     */
    public MutableTreeNode getParent(Object userObject);

}
