/*
 * Shows a modal dialog where the user ticks categories for one calendar item and can add or clear
 * user-defined ones. The list merges default categories from the calendar module's resources with
 * user categories stored in preferences, and adds any of the item's own categories that are
 * missing from that store. The dialog panel and its controls come from the layout registered in
 * UIManager and are set up in updateUI. One Handler answers the button commands and list clicks by
 * editing the shared selected set, which OK writes back to the item. Every set here orders and
 * matches names ignoring case.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Layout;
import com.sun.java.swing.app.Module;
import com.sun.java.swing.app.Preferences;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

import org.pelrarix.groupware.glow.application.Glow;
import org.pelrarix.groupware.glow.calendar.CalendarItem;

public class CategoriesController {

    private Window   _parent;
    private JDialog  _dialog;
    private JPanel   _panel;
    private JButton  _okButton;
    private JButton  _cancelButton;

    private JList  _list;
    private JTextField _addCategoryTextField;
    private JButton _addButton;
    private JButton _resetButton;

    /**
     * Sorted case-insensitively, so names that differ only in case count as one entry;
     * loadCategories rebuilds it each time the dialog is shown.
     */
    private Set<String> _allCategories;
    /**
     * Categories ticked in the list: mouse clicks and ADD_CATEGORY change it, reset removes stored
     * user categories from it, and OK copies it into the item.
     */
    private Set<String> _selectedCategories;

    private Handler _handler;

    /**
     * Item whose categories are edited; it is read when loading and written only on OK.
     */
    private CalendarItem _vCalItem;

    /**
     * The dialog is modal and owned by the parent when that parent is a JFrame or a JDialog.
     */
    public CategoriesController(Window parent, CalendarItem vCalEvent) {
        _parent = parent;
        _vCalItem = vCalEvent;
        
        if (_parent instanceof JFrame) {
            _dialog = new JDialog((JFrame)_parent, true);
        } else if (_parent instanceof JDialog) {
            _dialog = new JDialog((JDialog)_parent, true);
        }

	// Must exist before updateUI runs, because updateUI attaches this handler to every button and
	// to the list.
	_handler = new Handler();
        updateUI();
    }

    /**
     * Reloads the categories on each show, so the list reflects preferences and the item's current
     * categories, and ticks left from a cancelled earlier showing are discarded. A call that
     * matches the current visibility does nothing.
     */
    public void setVisible(boolean value) {
        if (value == _dialog.isVisible()) {
            return;
        }

        if (value) {
            loadCategories();
            _list.setListData(_allCategories.toArray());
            _dialog.setLocationRelativeTo(_parent);
            _dialog.setVisible(true);
        } else {
            _dialog.setVisible(false);
        }
    }

    /**
     * Preference keys: category.count holds how many user categories are stored, and
     * category.N.text holds the N-th one, for N from 0 to count-1; with a count of 2 the names sit
     * under category.0.text and category.1.text.
     */
    private static final String PREF_CAT_COUNT = "category.count";
    private static final String PREF_CAT_PREFIX = "category.";

    /**
     * Builds a case-insensitively sorted set from the module's default category list plus each
     * stored user category; a stored name that equals a default apart from case collapses into the
     * entry already present.
     */
    public static Set<String> getAllLocalCategories() {

        TreeSet<String> categories = new TreeSet<String>(
            new CaseInsensitiveStringComparator());

        Module module = CalendarController.getCalendarController();
        String[] defaultCategories = (String[])
            module.getResourceAsObject("categories.defaultCategories.list");

        for (String category : defaultCategories) {
            categories.add(category);
        }

        Preferences prefs = Glow.getSharedInstance().getPreferences();

        int count = prefs.get(PREF_CAT_COUNT, 0);

        for (int i = 0; i < count; i++) {
            categories.add(prefs.get(PREF_CAT_PREFIX + i + ".text",
                                                (String)null));
        }

        return categories;
    }

    /**
     * Rebuilds both sets: every known category plus the item's own, and the selection taken from
     * the item's categories. Any item category not yet known is stored in preferences at the next
     * free index, so it also appears in later dialogs.
     */
    private void loadCategories() {

        _allCategories = new TreeSet<String>(new CaseInsensitiveStringComparator());

        Set<String> all = getAllLocalCategories();

        _allCategories.addAll(all);

        // Add the categories of the current event, if it's missing.
        ArrayList<String> eventCategories = _vCalItem.getCategories();
        // The item may have no category list; treating it as empty leaves the selection empty.
        if (eventCategories == null) {
            eventCategories = new ArrayList<String>();
        }

        Preferences prefs = Glow.getSharedInstance().getPreferences();
        int count = prefs.get(PREF_CAT_COUNT, 0);

        for (final String category : eventCategories) {
            // add returns false for a name already present (ignoring case), so only new names take
            // a preference slot; with a count of 3, a new category is stored as category.3.text
            // and the count becomes 4.
            if (_allCategories.add(category)) {
                prefs.put(PREF_CAT_PREFIX + count + ".text", category);
                count++;
            }
            prefs.put(PREF_CAT_COUNT, count);
        }

        // The complete list will be sorted.
        // Only categories from the selected set (i.e. are in the current
        // event) will be marked as selected in the complete list.
        _selectedCategories = new TreeSet<String>(new CaseInsensitiveStringComparator());
        _selectedCategories.addAll(eventCategories);
    }

    /**
     * If the layout returns the panel already installed, nothing is rebuilt, which keeps listeners
     * from being added twice. Otherwise the old panel is removed from the dialog before the new
     * one is wired, added and packed.
     */
    public void updateUI() {
        Layout layout = (Layout)UIManager.get("EventController.layout");

        if (_panel != null &&
                _panel == (JPanel)layout.getContainer(this, CalendarLayout.L_CATEGORIES)) {
            return;
        }

        if (_panel != null) {
            _dialog.remove(_panel);
        }

        _panel = (JPanel)layout.getContainer(this, CalendarLayout.L_CATEGORIES);
        _okButton = (JButton)layout.getComponent(this, CalendarLayout.L_CATEGORIES,
            CalendarLayout.L_CAT_OK_BUTTON);
        _okButton.setActionCommand("OK");
        _okButton.addActionListener(_handler);

        _cancelButton = (JButton)layout.getComponent(this, CalendarLayout.L_CATEGORIES,
            CalendarLayout.L_CAT_CANCEL_BUTTON);
        _cancelButton.setActionCommand("CANCEL");
        _cancelButton.addActionListener(_handler);

        // Categories must be loaded before the list data is set below.
        loadCategories();

        _list = (JList)layout.getComponent(this, CalendarLayout.L_CATEGORIES,
            CalendarLayout.L_CAT_LIST);
        _list.setListData(_allCategories.toArray());
        // Selection only moves the highlight; ticking is done by mouse clicks and shown by the
        // check-box renderer.
        _list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _list.setCellRenderer(new CategoriesCellRenderer());
        _list.addMouseListener(_handler);



        _addCategoryTextField = (JTextField)
            layout.getComponent(this, CalendarLayout.L_CATEGORIES,
                                CalendarLayout.L_CAT_ADD_TEXT_FIELD);

        _addButton = (JButton)layout.getComponent(this, CalendarLayout.L_CATEGORIES,
            CalendarLayout.L_CAT_ADD_BUTTON);
        _addButton.setActionCommand("ADD_CATEGORY");
        _addButton.addActionListener(_handler);

        _resetButton = (JButton)layout.getComponent(this, CalendarLayout.L_CATEGORIES,
            CalendarLayout.L_CAT_RESET_BUTTON);
        _resetButton.setActionCommand("RESET_CATEGORY");
        _resetButton.addActionListener(_handler);

        _dialog.add(_panel);
        _dialog.pack();
    }

    /**
     * Dispatches on the action commands set in updateUI and toggles ticks on list clicks.
     */
    private class Handler implements ActionListener, MouseListener {

        public void actionPerformed(ActionEvent ev) {
            String command = ev.getActionCommand();
            if (command == "OK") {
                // An empty selection is stored on the item as null rather than as an empty list.
                if (_selectedCategories.size() == 0) {
                    _vCalItem.setCategories(null);
                } else {
                    _vCalItem.setCategories(new ArrayList<String>(_selectedCategories));
                }
                setVisible(false);
            } else if (command == "CANCEL") {
                setVisible(false);
            } else if (command == "ADD_CATEGORY") {
                // Comma-separated input adds several categories at once. Each trimmed name is
                // stored if new and ticked whether new or not, so input " Work, Travel " yields
                // Work and Travel. The text field is left as typed.
                StringTokenizer strTok = new StringTokenizer(_addCategoryTextField.getText(), ",");
                String category = null;
                Preferences prefs = Glow.getSharedInstance().getPreferences();
                int count = prefs.get(PREF_CAT_COUNT, 0);

                while (strTok.hasMoreTokens()) {
                    category = strTok.nextToken().trim();
                    if (_allCategories.add(category)) {
                        prefs.put(PREF_CAT_PREFIX + count + ".text", category);
                        count++;
                    }
                    _selectedCategories.add(category);
                }

                prefs.put(PREF_CAT_COUNT, count);

                _list.setListData(_allCategories.toArray());
            } else if (command == "RESET_CATEGORY") {
                // Removes each user category stored in preferences from the list and the selection
                // and deletes its keys. Default categories stay listed, unless one equals a stored
                // name apart from case, in which case it also leaves the sets until the next load.
                Preferences prefs = Glow.getSharedInstance().getPreferences();
                int count = prefs.get(PREF_CAT_COUNT, 0);

                for (int i = 0; i < count; i++) {
                    String category = prefs.get(PREF_CAT_PREFIX + i + ".text",
                                                (String)null);
                    _allCategories.remove(category);
                    _selectedCategories.remove(category);
                    prefs.remove(PREF_CAT_PREFIX + i + ".text");
                }

                _list.setListData(_allCategories.toArray());
                prefs.remove(PREF_CAT_COUNT);
            }
        }

	public void mouseEntered(MouseEvent ev) {}
	public void mouseExited(MouseEvent ev) {}
	public void mousePressed(MouseEvent ev) {}
	public void mouseReleased(MouseEvent ev) {}
	/**
	 * Toggles the tick of the row under the pointer wherever in the row the click lands, then
	 * repaints only that row's cell so its check box updates.
	 */
	public void mouseClicked(MouseEvent ev) {
            JList list = (JList) ev.getSource();
            int index = list.locationToIndex(ev.getPoint());
            String value = (String) list.getModel().getElementAt(index);

            if (_selectedCategories.contains(value)) {
                _selectedCategories.remove(value);
            } else {
                _selectedCategories.add(value);
            }

            list.repaint(list.getCellBounds(index, index));
            
            return;
        }

    }

    /**
     * Compares lower-cased text, so the sets that use it treat "Work" and "work" as equal and sort
     * names regardless of case.
     */
    private static class CaseInsensitiveStringComparator implements Comparator {
        public int compare(Object left, Object right) {
            return ((String)left).toLowerCase().compareTo(((String)right).toLowerCase());
        }
    }

    /**
     * Draws each row as a check box that is ticked when the name is in the selected set; list
     * selection only changes the colours.
     */
    private class CategoriesCellRenderer extends JCheckBox
    implements ListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {

            setText((String)value);
            if (_selectedCategories.contains((String)value)) {
                setSelected(true);
            } else {
                setSelected(false);
            }

            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            setEnabled(list.isEnabled());
            setFont(list.getFont());
            // Opaque, so the background colour set above is actually painted.
            setOpaque(true);
            return this;
        }
    }

}
