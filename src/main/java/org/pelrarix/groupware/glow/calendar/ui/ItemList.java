/*
 * A panel with a sort button above a scrollable, multi-selection list of strings kept in an
 * ItemListModel. Adding and removing go through the panel to the model, which fires the list
 * events. The button's "User" action command sorts the model. main builds a small test window with
 * five items.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Module;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ItemList extends JPanel implements ActionListener {

    JButton _sortButton;
    int _xSpacing;
    int _ySpacing;

    Module _module;

    JList _itemList;
    ItemListModel _itemListModel;

    public ItemList(int xSpacing, int ySpacing, String buttonName) {

        setLayout(new GridBagLayout());

        _xSpacing = xSpacing;
        _ySpacing = ySpacing;

        _sortButton = new JButton(buttonName);
        // actionPerformed checks this command, not the label, so buttonName can be any text.
        _sortButton.setActionCommand("User");
        _sortButton.addActionListener(this);

        // create item list
        _itemList = new JList();
        _itemList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _itemList.setVisibleRowCount(-1);
        JScrollPane sp = new JScrollPane(_itemList);

        // Row 0: the button stretches horizontally but takes no extra height.
        add(_sortButton, new GridBagConstraints(0, // gridx (column)
                0, // gridy (row)
                1, // gridwidth (# columns)
                1, // gridheight (# rows)
                1.0, // weightx (extra space)
                0.0, // weighty
                GridBagConstraints.PAGE_START, // anchor
                GridBagConstraints.HORIZONTAL, // fill
                new Insets(0, 0, 0, xSpacing), // insets
                0, // padx
                0) // pady
        );

        // Row 1: the scroll pane takes all extra width and height, with xSpacing on the right and
        // ySpacing below.
        add(sp, new GridBagConstraints(0, // gridx (column)
                1, // gridy (row)
                1, // gridwidth (# columns)
                1, // gridheight (# rows)
                1.0, // weightx (extra space)
                1.0, // weighty
                GridBagConstraints.PAGE_START, // anchor
                GridBagConstraints.BOTH, // fill
                new Insets(0, 0, ySpacing, xSpacing), // insets
                0, // padx
                0) // pady
        );

        _itemListModel = new ItemListModel();

        _itemList.setModel(_itemListModel);
    }

    public void add(String item) {
        _itemListModel.add(item);
    }

    public void remove(int index) {
        _itemListModel.remove(index);
    }

    public void removeSelectedItems() {
        // Example: with indices [1, 3] selected, index 3 is removed before index 1.
        int[] selected = _itemList.getSelectedIndices();
        // remove from the end so earlier indices stay valid
        for (int i = selected.length - 1; i >= 0; i--) {
            _itemListModel.remove(selected[i]);
        }
    }

    private void sortOwnerList() {
        _itemListModel.sort();
    }

    // handling sort events.
    public void actionPerformed(ActionEvent e) {
        String s = e.getActionCommand();
        // Only the command set on the sort button leads to sorting.
        if (s == "User") {
            sortOwnerList();
        }
    }

    /**
     * The model hands back a copy, so changing it does not change the list.
     */
    public ArrayList<String> getItems() {
        return _itemListModel.getItems();
    }

    // TEST
    public static void main(String[] argv) {
        JFrame frame = new JFrame("Item List Test App");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        ItemList list = new ItemList(5, 5, "User");
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        list.add("5");

        frame.getContentPane().setLayout(new GridLayout(1, 1));
        frame.getContentPane().add(list);
        frame.pack();
        frame.setVisible(true);
    }
}
