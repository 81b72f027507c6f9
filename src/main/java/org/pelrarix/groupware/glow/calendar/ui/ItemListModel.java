/*
 * List model behind ItemList: an ArrayList of strings with add, indexed remove and sort, each
 * firing the matching list event so a JList redraws. Sorting uses one comparator shared through a
 * static field.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractListModel;

class ItemListModel extends AbstractListModel {
    private ArrayList<String> _itemList = new ArrayList<String>();
    /**
     * Shared by every model instance and created on first use.
     */
    private static StringComprator INSTANCE = null;

    public StringComprator getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new StringComprator();
        }
        // set() is called on the shared comparator before each use.
        INSTANCE.set();
        return INSTANCE;
    }

    public ItemListModel() {
    }

    public int getSize() {
        return _itemList.size();
    }

    public Object getElementAt(int index) {
        return _itemList.get(index);
    }

    public void sort() {
        Collections.sort(_itemList, getInstance());
        int size = _itemList.size();
        fireContentsChanged(this, 0, size);
    }

    public void add(String user) {
        _itemList.add(user);
        int size = _itemList.size();
        // New items always go at the end, so the added interval is the single index size - 1.
        fireIntervalAdded(this, size - 1, size - 1);
    }

    public void remove(int index) {
        _itemList.remove(index);
        fireIntervalRemoved(this, index, index);
    }

    public ArrayList<String> getItems() {
        // ArrayList.clone returns a new list holding the same strings.
        return (ArrayList<String>) _itemList.clone();
    }
}
