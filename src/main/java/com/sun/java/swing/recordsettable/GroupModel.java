/*
 * Tree model whose nodes are grouped through a settable Grouplizer.
 */
package com.sun.java.swing.recordsettable;

import javax.swing.tree.TreeModel;

public interface GroupModel extends TreeModel  {
    public void setGroupBy(Grouplizer groupBy);
    public Grouplizer getGroupBy();
    public Object getRoot();
}
