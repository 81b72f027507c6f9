/*
 * Runs a modal dialog that lists calendar folders, each with an editable subscribed checkbox, and
 * reports which ones the user changed. The constructor builds the UI and fills the table with the
 * account's current subscriptions, all checked. Add resolves a user name to a SID through the
 * account's LDAP folder, then lists that user's calendars from the online Exchange store as
 * unchecked rows. Remove drops the selected rows. Because the dialog is modal,
 * getSubscripCalendars blocks in setVisible until OK or Cancel runs, and then returns only the
 * rows whose checkbox differs from its starting value; Cancel gives an empty array.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Layout;
import com.sun.java.swing.app.Module;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.pelrarix.groupware.glow.calendar.ICalendar;
import org.pelrarix.groupware.glow.calendar.cache.CachedCalendarStore;
import org.pelrarix.groupware.glow.calendar.cache.CachedICalendar;
import org.pelrarix.groupware.glow.calendar.connector.exchange.ExchangeCalendarStore;
import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.common.service.Session;
import org.pelrarix.groupware.glow.common.service.SessionFactory;
import org.pelrarix.groupware.glow.contact.connector.ldap.LdapContactFolder;

public class ExchangeSubscriptionController {

    private Window _parent;

    private JPanel _panel;

    private JDialog _dialog;

    private Handler _handler;

    private JTable _folderTable;

    private FolderTableModel _folderTableModel;

    private JButton _addButton;

    private JButton _removeButton;

    private JButton _okButton;

    private JButton _cancelButton;

    private UserInputController _userController;

    private CalendarAccount _account;

    private boolean _isOK = false;

    private static ExchangeSubscriptionController INSTANCE = null;

    /**
     * The parent must be a JFrame or a JDialog; for any other Window, _dialog stays null and
     * updateUI fails when it adds the panel.
     */
    ExchangeSubscriptionController(Window parent, CalendarAccount account) {
        this._parent = parent;
        this._account = account;
        if (_parent instanceof JFrame) {
            _dialog = new JDialog((JFrame) _parent, true);
        } else if (_parent instanceof JDialog) {
            _dialog = new JDialog((JDialog) _parent, true);
        }

        // Created before updateUI because every button registers this listener there.
        _handler = new Handler();

        // Must come before the loop below, since this call creates _folderTableModel.
        updateUI();

        ArrayList<AbstractCalendar> cals = _account.getSubscribedCalendars();

        for (AbstractCalendar cal : cals) {
            // Seeded rows start subscribed, so they count as changed only if the user unchecks
            // them.
            CachedICalendar ecal = cal._calendar;
            _folderTableModel.add(new FolderTableItem(ecal, true));
        }
    }

    /**
     * Entry point: the modal setVisible call blocks until OK or Cancel hides the dialog, so the
     * result is read only after the user has finished.
     */
    public static SubscriptionInformation[] getSubscripCalendars(Window parent, CalendarAccount account) {
        ExchangeSubscriptionController sc = new ExchangeSubscriptionController(parent, account);
        sc.setVisible(true);
        return sc.getSubscribedCalendars();
    }

    public void setVisible(boolean value) {
        // Skips the call when the dialog is already in the requested state.
        if (value == _dialog.isVisible())
            return;
        if (value) {
            _dialog.setLocationRelativeTo(_parent);
            _dialog.setVisible(true);
        } else
            _dialog.setVisible(false);
    }

    /**
     * Skips the rebuild when the layout still returns the panel already shown. Otherwise it swaps
     * in the new panel and creates a fresh table model, which drops any rows held before, and
     * rewires the buttons to the shared handler.
     */
    public void updateUI() {
        Layout layout = (Layout) UIManager.get("ExchangeSubscriptionController.layout");
        Module module = CalendarController.getCalendarController();

        if (_panel != null && _panel == (JPanel) layout.getContainer(this, CalendarLayout.L_SC_EXCHANGE)) {
            return;
        }

        if (_panel != null) {
            _dialog.remove(_panel);
        }

        _panel = (JPanel) layout.getContainer(this, CalendarLayout.L_SC_EXCHANGE);

        _folderTableModel = new FolderTableModel();
        _folderTable = (JTable) layout.getComponent(this, CalendarLayout.L_SC_EXCHANGE,
                CalendarLayout.L_SC_EXCHANGE_FOLDER_TABLE);
        _folderTable.setModel(_folderTableModel);

        initColumnSizes(_folderTable);

        _addButton = (JButton) layout.getComponent(this, CalendarLayout.L_SC_EXCHANGE,
                CalendarLayout.L_SC_EXCHANGE_ADD_BUTTON);
        _addButton.setActionCommand("Add");
        _addButton.addActionListener(_handler);

        _removeButton = (JButton) layout.getComponent(this, CalendarLayout.L_SC_EXCHANGE,
                CalendarLayout.L_SC_EXCHANGE_REMOVE_BUTTON);
        _removeButton.setActionCommand("Remove");
        _removeButton.addActionListener(_handler);

        _okButton = (JButton) layout
                .getComponent(this, CalendarLayout.L_SC_EXCHANGE, CalendarLayout.L_SC_EXCHANGE_OK_BUTTON);
        _okButton.setActionCommand("OK");
        _okButton.addActionListener(_handler);

        _cancelButton = (JButton) layout.getComponent(this, CalendarLayout.L_SC_EXCHANGE,
                CalendarLayout.L_SC_EXCHANGE_CANCEL_BUTTON);
        _cancelButton.setActionCommand("Cancel");
        _cancelButton.addActionListener(_handler);

        _dialog.add(_panel);
        _dialog.setTitle(module.getResourceAsString("exchange.subscription.title"));
        _dialog.pack();
    }

    /**
     * Applies preferred widths from the resource array by column index, so the table needs at
     * least as many columns as that array has entries.
     */
    private void initColumnSizes(JTable table) {
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        FolderTableModel model = (FolderTableModel) table.getModel();
        TableColumn column = null;
        int[] longValues = model.getTableColumnWidth();

        for (int i = 0; i < longValues.length; i++) {
            column = table.getColumnModel().getColumn(i);
            column.setPreferredWidth(longValues[i]);
        }
    }

    private void onOK() {
        // The flag is set before the dialog is hidden, so the caller is unblocked only after this
        // flag holds its final value.
        _isOK = true;
        setVisible(false);
        _dialog.dispose();
    }

    private void onCancel() {
        _isOK = false;
        setVisible(false);
        _dialog.dispose();
    }

    private void onAdd() {
        // One input dialog is created on first use and then reused for later Add clicks.
        if (_userController == null) {
            _userController = new UserInputController(_dialog);
        }

        _userController.setVisible(true);

        String user = _userController.getUser();
        // A null user ends the action with no lookup and no change to the table.
        if (user == null) {
            return;
        }

        _dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            Module module = CalendarController.getCalendarController();
            LdapContactFolder folder = _account.getLdapContactFolder();
            // Returns early; the finally block still restores the cursor.
            if (folder == null) {
                JOptionPane.showMessageDialog(_dialog, module.getResourceAsString("exchange.user.no.found"));
                return;
            }
            String sid = ExchangePermissionUtil.getSidByUsername(folder, user);
            if (sid == null) {
                JOptionPane.showMessageDialog(_dialog, module.getResourceAsString("exchange.user.no.found"), module
                        .getResourceAsString("exchange.user.title"), JOptionPane.ERROR_MESSAGE);
            } else {
                Properties cachedProps = _account.getProperties();
                // Calendars are read from the online Exchange store behind the cached session,
                // then each is swapped for the cached store's calendar with the same ID, so rows
                // always hold CachedICalendar objects.
                Session cachedSession = SessionFactory.getCachedSession(cachedProps);
                CachedCalendarStore cachedStore = (CachedCalendarStore) cachedSession.getStore();
                ExchangeCalendarStore estore = (ExchangeCalendarStore) cachedStore.getOnlineStore();
                List<ICalendar> cals = estore.getCalendars(user, "/", true);
                for (ICalendar cal : cals) {
                    String calID = cal.getCalID();
                    // Added unchecked, so such a row is reported only if the user checks it; add
                    // skips it when the same calendar object is already listed.
                    _folderTableModel.add(new FolderTableItem(cachedStore.getCalendar(calID), false));
                }
            }
        } catch (ServiceException se) {
            // A failed lookup is only logged; the dialog stays open with its rows unchanged.
            se.printStackTrace();
        } finally {
            _dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    private void onRemove() {
        int[] selected = _folderTable.getSelectedRows();
        // Removes from the highest index down so earlier indices do not shift. For rows {1, 3},
        // row 3 goes first and row 1 still refers to the same item.
        for (int index = selected.length - 1; index >= 0; index--) {
            _folderTableModel.remove(selected[index]);
        }
    }

    public SubscriptionInformation[] getSubscribedCalendars() {
        if (_isOK) {
            return _folderTableModel.getSubscribedCalendars();
        } else {
            return new SubscriptionInformation[0];
        }
    }

    /**
     * One table row; _isOriginSubscribed keeps the starting state so isDirty can tell whether the
     * user changed the checkbox.
     */
    class FolderTableItem {
        boolean _isSubscribed;

        boolean _isOriginSubscribed;

        CachedICalendar _eCal;

        public FolderTableItem(CachedICalendar eCal, boolean isSubscribed) {
            _isSubscribed = isSubscribed;
            _isOriginSubscribed = isSubscribed;
            _eCal = eCal;
        }

        public boolean getSubscribed() {
            return _isSubscribed;
        }

        public String getCalID() {
            return _eCal.getCalID();
        }

        public String getCalName() {
            return _eCal.getDisplayName();
        }

        public void setSubscribed(Boolean value) {
            _isSubscribed = value.booleanValue();
        }

        public CachedICalendar getCalendar() {
            return _eCal;
        }

        public boolean isDirty() {
            return _isSubscribed != _isOriginSubscribed;
        }

    }

    class FolderTableModel extends AbstractTableModel {

        private String[] _columnNames;

        private int[] _columnWidth;

        private ArrayList<FolderTableItem> _data;

        public FolderTableModel() {
            Module module = CalendarController.getCalendarController();
            _data = new ArrayList<FolderTableItem>();
            _columnNames = (String[]) module.getResourceAsObject("exchange.subscription.table");
            _columnWidth = (int[]) module.getResourceAsObject("exchange.subscription.table.columnwidth");
        }

        public int[] getTableColumnWidth() {
            return _columnWidth;
        }

        public int getRowCount() {
            return _data.size();
        }

        public int getColumnCount() {
            return _columnNames.length;
        }

        public String getColumnName(int col) {
            return _columnNames[col];
        }

        /**
         * Column 0 is the checkbox value and column 1 the calendar ID; every column after that
         * shows the display name.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
            case 0:
                return _data.get(rowIndex).getSubscribed();
            case 1:
                return _data.get(rowIndex).getCalID();
            default:
                return _data.get(rowIndex).getCalName();
            }
        }

        /**
         * The type comes from row 0's value, so column 0 reports Boolean and JTable shows it as a
         * checkbox.
         */
        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

        public boolean isCellEditable(int row, int col) {
            if (col == 0)
                return true;
            else
                return false;
        }

        /**
         * Only column 0 is stored, matching isCellEditable, but an update event is fired for any
         * column.
         */
        public void setValueAt(Object value, int row, int col) {
            switch (col) {
            case 0:
                _data.get(row).setSubscribed((Boolean) value);
                break;
            }
            fireTableCellUpdated(row, col);
        }

        /**
         * Duplicates are found by object identity of the calendar, not by calendar ID.
         */
        public void add(FolderTableItem item) {
            for (FolderTableItem i : _data) {
                if (i.getCalendar() == item.getCalendar()) {
                    return;
                }
            }
            int index = _data.size();
            _data.add(item);
            fireTableRowsInserted(index, index);
        }

        public void remove(int index) {
            _data.remove(index);
            fireTableRowsDeleted(index, index);
        }

        /**
         * Only changed rows are returned. Rows removed from the table produce no entry, so
         * removing a seeded, subscribed row does not unsubscribe it.
         */
        public SubscriptionInformation[] getSubscribedCalendars() {
            ArrayList<SubscriptionInformation> subInfos = new ArrayList<SubscriptionInformation>();
            for (FolderTableItem item : _data) {
                if (item.isDirty())
                    subInfos.add(new SubscriptionInformation(item.getCalendar(), item.getSubscribed()));
            }

            SubscriptionInformation[] res = new SubscriptionInformation[subInfos.size()];
            subInfos.toArray(res);

            return res;
        }
    }

    private class Handler implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            String command = ev.getActionCommand();

            // Commands are compared by identity; this matches because setActionCommand was given
            // the same string literals, and Java interns literals.
            if (command == "OK") {
                ExchangeSubscriptionController.this.onOK();
            } else if (command == "Cancel") {
                ExchangeSubscriptionController.this.onCancel();
            } else if (command == "Add") {
                ExchangeSubscriptionController.this.onAdd();
            } else if (command == "Remove") {
                ExchangeSubscriptionController.this.onRemove();
            }
        }
    }

}
