/*
 * Edits the Exchange permission list of one calendar folder in a modal Swing dialog.
 * showPermissionDialog reads the folder's ACEs into a RoleTableModel, builds the dialog from
 * components supplied by the UIManager layout, and shows it only when the read succeeded. Clicking
 * a table row loads that row's permission bits into the check boxes, radio buttons and role combo
 * box. Changing a box repacks the bits and writes them to every selected row, while choosing a
 * preset role writes that role's permission instead. The shared ExchangePermissionUtil instance
 * carries the flags between its setters, pack and parse calls. OK sends the whole list back to the
 * folder and closes only on success, and Cancel closes without writing.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Layout;
import com.sun.java.swing.app.Module;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

import org.pelrarix.groupware.glow.calendar.connector.exchange.ExchangeACE;
import org.pelrarix.groupware.glow.calendar.connector.exchange.ExchangeACE.User_Role;
import org.pelrarix.groupware.glow.calendar.connector.exchange.ExchangeCalendar;
import org.pelrarix.groupware.glow.calendar.ui.ExchangePermissionUtil.UpdateItemsRight;
import org.pelrarix.groupware.glow.common.service.ACE;
import org.pelrarix.groupware.glow.common.service.ServiceException;

public class ExchangePermissionController {

    private Window _parent;
    private JPanel _panel;
    private JDialog _dialog;
    private Handler _handler;
    private JTable _roleTable;
    private RoleTableModel _roleTableModel;
    private JButton _addButton;
    private JButton _removeButton;
    private JButton _okButton;
    private JButton _cancelButton;
    private JComboBox _roleComboBox;
    private JCheckBox _createItemsCheckBox;
    private JCheckBox _folderOwnerCheckBox;
    private JCheckBox _readItemsCheckBox;
    private JCheckBox _folderContactCheckBox;
    private JCheckBox _createSubFoldersCheckBox;
    private JCheckBox _folderVisibleCheckBox;
    private JRadioButton _editNoneButton;
    private JRadioButton _editOwnButton;
    private JRadioButton _editAllButton;
    private JRadioButton _deleteNoneButton;
    private JRadioButton _deleteOwnButton;
    private JRadioButton _deleteAllButton;
    /**
     * Permissions read from the folder when the dialog opens. The field stays null when the read
     * failed, and showPermissionDialog uses that to skip showing the dialog.
     */
    private ACE[] _oldAces;
    ExchangeCalendar _folder;
    private CalendarAccount _account;
    /**
     * Prompt for a user name, built on the first Add click and reused afterwards.
     */
    UserInputController _userController = null;


    private static ExchangePermissionController INSTANCE = null;

    /**
     * Creates a new instance of ExchangePermissionController
     */
    ExchangePermissionController(Window parent, ExchangeCalendar folder, Properties props) {
        // Only a JFrame or JDialog parent gets a modal dialog, and every later step uses _dialog.
        // getPermissions must run before updateUI, because updateUI installs the _roleTableModel
        // that getPermissions creates.
        this._parent = parent;
        this._folder = folder;
        this._account = CalendarAccountManager.getAccountManager().getCalendarAccount(props);
        if (_parent instanceof JFrame) {
            _dialog = new JDialog((JFrame) this._parent, true);
        } else if (_parent instanceof JDialog) {
            _dialog = new JDialog((JDialog) this._parent, true);
        }
        _handler = new Handler();
        getPermissions();

        updateUI();
    }

    public static void showPermissionDialog(Window parent, ExchangeCalendar folder, Properties props)
    {
         // The constructor already reported any read error, so a null ACE array just disposes the
         // unused dialog and returns.
         ExchangePermissionController pc = new ExchangePermissionController(parent, folder, props);
         if (pc._oldAces == null) {
             pc._dialog.dispose();
             return;
         }
         // The dialog is modal, so this call returns only after OK or Cancel hides it.
         pc.setVisible(true);
    }

    public void setVisible(boolean value) {
        // Returns early when the dialog already has the requested visibility, so the repeated hide
        // in onOK and onCancel does nothing extra.
        if (value == _dialog.isVisible())
            return;
        if (value == true) {
            // Compute the location and show the dialog.
            _dialog.setLocationRelativeTo(_parent);
            _dialog.setVisible(true);
        } else {
            // Otherwise hide the dialog.
            _dialog.setVisible(false);
        }
    }

    public void updateUI()
    {
        // Takes the panel and each component from the layout registered in UIManager under this
        // key. When the layout returns the panel already installed, nothing is rebuilt.
        Layout layout = (Layout) UIManager.get("ExchangePermissioController.layout");
        Module module = CalendarController.getCalendarController();
        if (_panel != null && _panel == (JPanel) layout.getContainer(this, CalendarLayout.L_PC_EXCHANGE))
            return;
        // A different panel replaces the old one, and every component reference and listener below
        // is taken from the new one.
        if (_panel != null)
            _dialog.remove(_panel);
        _panel = (JPanel) layout.getContainer(this, CalendarLayout.L_PC_EXCHANGE);
        _roleTable = (JTable) layout.getComponent(this, CalendarLayout.L_PC_EXCHANGE, CalendarLayout.L_PC_EXCHANGE_ROLE_LIST);
        // Gives the table's scroll viewport a fixed preferred size of 150 by 70 pixels, which pack
        // uses when sizing the dialog.
        _roleTable.setPreferredScrollableViewportSize(new Dimension(150,70));
        _roleTable.setModel(_roleTableModel);
        _roleTable.addMouseListener(_handler);
        
        _addButton = (JButton) layout.getComponent(this,
                CalendarLayout.L_PC_EXCHANGE, CalendarLayout.L_PC_EXCHANGE_ADD_BUTTON);
        // Each control gets a fixed action command, and Handler dispatches on exactly these
        // strings, so renaming one here needs the same change there.
        _addButton.setActionCommand("Add");
        _addButton.addActionListener(_handler);

        _removeButton = (JButton) layout.getComponent(this, CalendarLayout.L_PC_EXCHANGE,
                                CalendarLayout.L_PC_EXCHANGE_REMOVE_BUTTON);
        _removeButton.setActionCommand("Remove");
        _removeButton.addActionListener(_handler);
        _createItemsCheckBox = (JCheckBox) layout.getComponent(this, CalendarLayout.L_PC_EXCHANGE,
                                    CalendarLayout.L_PC_EXCHANGE_CREATEITEM_CHECKBOX);
        _createItemsCheckBox.setActionCommand("CreateItems");
        _createItemsCheckBox.addActionListener(_handler);
        _folderOwnerCheckBox = (JCheckBox) layout.getComponent(this, CalendarLayout.L_PC_EXCHANGE,
                                    CalendarLayout.L_PC_EXCHANGE_FOLDEROWNER_CHECKBOX);
        _folderOwnerCheckBox.setActionCommand("FolderOwner");
        _folderOwnerCheckBox.addActionListener(_handler);
        _readItemsCheckBox = (JCheckBox) layout.getComponent(this, CalendarLayout.L_PC_EXCHANGE,
                                    CalendarLayout.L_PC_EXCHANGE_READITEM_CHECKBOX);
        _readItemsCheckBox.setActionCommand("ReadItems");
        _readItemsCheckBox.addActionListener(_handler);
        _folderContactCheckBox = (JCheckBox) layout.getComponent(this, CalendarLayout.L_PC_EXCHANGE,
                                    CalendarLayout.L_PC_EXCHANGE_FOLDERCONTACT_CHECKBOX);
        _folderContactCheckBox.setActionCommand("FolderContact");
        _folderContactCheckBox.addActionListener(_handler);
        _createSubFoldersCheckBox = (JCheckBox) layout.getComponent(this, CalendarLayout.L_PC_EXCHANGE,
                                    CalendarLayout.L_PC_EXCHANGE_CREATESUBFOLDER_CHECKBOX);
        _createSubFoldersCheckBox.setActionCommand("CreateSubFolder");
        _createSubFoldersCheckBox.addActionListener(_handler);
        _folderVisibleCheckBox = (JCheckBox) layout.getComponent(this, CalendarLayout.L_PC_EXCHANGE,
                                    CalendarLayout.L_PC_EXCHANGE_FOLDERVISIBLE_CHECKBOX);
        _folderVisibleCheckBox.setActionCommand("FolderVisible");
        _folderVisibleCheckBox.addActionListener(_handler);

        _editNoneButton = (JRadioButton) layout.getComponent(this, CalendarLayout.L_PC_EXCHANGE,
                                    CalendarLayout.L_PC_EXCHANGE_EDIT_NONE_RADIOBUTTON);
        _editNoneButton.setActionCommand("EditNone");
        _editNoneButton.addActionListener(_handler);
        _editOwnButton = (JRadioButton) layout.getComponent(this, CalendarLayout.L_PC_EXCHANGE,
                                    CalendarLayout.L_PC_EXCHANGE_EDIT_OWN_RADIOBUTTON);
        _editOwnButton.setActionCommand("EditOwn");
        _editOwnButton.addActionListener(_handler);
        _editAllButton = (JRadioButton) layout.getComponent(this, CalendarLayout.L_PC_EXCHANGE,
                                    CalendarLayout.L_PC_EXCHANGE_EDIT_ALL_RADIOBUTTON);
        _editAllButton.setActionCommand("EditAll");
        _editAllButton.addActionListener(_handler);

        _deleteNoneButton = (JRadioButton) layout.getComponent(this, CalendarLayout.L_PC_EXCHANGE,
                                    CalendarLayout.L_PC_EXCHANGE_DELETE_NONE_RADIOBUTTON);
        _deleteNoneButton.setActionCommand("DeleteNone");
        _deleteNoneButton.addActionListener(_handler);
        _deleteOwnButton = (JRadioButton) layout.getComponent(this, CalendarLayout.L_PC_EXCHANGE,
                                    CalendarLayout.L_PC_EXCHANGE_DELETE_OWN_RADIOBUTTON);
        _deleteOwnButton.setActionCommand("DeleteOwn");
        _deleteOwnButton.addActionListener(_handler);
        _deleteAllButton = (JRadioButton) layout.getComponent(this, CalendarLayout.L_PC_EXCHANGE,
                                    CalendarLayout.L_PC_EXCHANGE_DELETE_ALL_RADIOBUTTON);
        _deleteAllButton.setActionCommand("DeleteAll");
        _deleteAllButton.addActionListener(_handler);

        _roleComboBox = (JComboBox) layout.getComponent(this, CalendarLayout.L_PC_EXCHANGE,
                                    CalendarLayout.L_PC_EXCHANGE_ROLE_COMBOX);
        _roleComboBox.setEditable(false);
        // The combo items come from a resource array whose order must match ExchangeACE.roles,
        // because updateComboBoxUI and onComboBoxDataChanged map between them by index alone.
        _roleComboBox.setModel(new DefaultComboBoxModel((String[])module.getResourceAsObject("exchange.permission.roles")));
        _roleComboBox.setActionCommand("RoleSelect");
        _roleComboBox.addActionListener(_handler);
        // The selection is set after the handler is attached. Any RoleSelect it raises while no
        // table row is selected only sets the boxes to the first role's preset, or leaves them
        // alone if that role is Custom.
        _roleComboBox.setSelectedIndex(0);

        _okButton = (JButton) layout.getComponent(this,
                                CalendarLayout.L_PC_EXCHANGE, CalendarLayout.L_PC_EXCHANGE_OK_BUTTON);
        _okButton.setActionCommand("OK");
        _okButton.addActionListener(_handler);

        _cancelButton = (JButton) layout.getComponent(this,
                                CalendarLayout.L_PC_EXCHANGE, CalendarLayout.L_PC_EXCHANGE_CANCEL_BUTTON);
        _cancelButton.setActionCommand("Cancel");
        _cancelButton.addActionListener(_handler);

        // pack sizes the dialog to the new panel, and setVisible later positions it relative to
        // the parent.
        _dialog.add(_panel);
        _dialog.setTitle(module.getResourceAsString("exchange.permission.permission"));
        _dialog.pack();
    }

    private void getPermissions()
    {
        try {
            // On failure _oldAces keeps null, which is how showPermissionDialog knows to abandon
            // the dialog.
            _oldAces = _folder.getPermissions();
        } catch (ServiceException e) {
            e.printStackTrace();
            Module module = CalendarController.getCalendarController();
            JOptionPane.showMessageDialog(_parent, e.getMessage(),
                    module.getResourceAsString("exchange.permission.permission"),
                    JOptionPane.ERROR_MESSAGE);
        }
        // A failed read gives the model an empty array, since its constructor iterates whatever
        // array it gets.
        _roleTableModel = new RoleTableModel(_oldAces != null ? _oldAces : new ACE[0]);
    }

    private void onCheckBoxDataChanged() {
        // ExchangePermissionUtil is one shared instance, so all setters run first and
        // packPermission then sees every flag from the current controls. When no radio button of a
        // group is selected, that group's setter is skipped and the util keeps the value it last
        // held.
        ExchangePermissionUtil util = ExchangePermissionUtil.getInstance();
        util.setCreateItems(_createItemsCheckBox.isSelected());
        util.setReadItems(_readItemsCheckBox.isSelected());
        util.setFolderContact(_folderContactCheckBox.isSelected());
        util.setFolderOwner(_folderOwnerCheckBox.isSelected());
        util.setFolderVisible(_folderVisibleCheckBox.isSelected());
        util.setCreateSubFolders(_createSubFoldersCheckBox.isSelected());
        if (_editNoneButton.isSelected()) {
            util.setEditItems(UpdateItemsRight.None);
        } else if (_editOwnButton.isSelected()) {
            util.setEditItems(UpdateItemsRight.Own);
        } else if (_editAllButton.isSelected()) {
            util.setEditItems(UpdateItemsRight.All);
        }
        if (_deleteNoneButton.isSelected()) {
            util.setDeleteItems(UpdateItemsRight.None);
        } else if (_deleteOwnButton.isSelected()) {
            util.setDeleteItems(UpdateItemsRight.Own);
        } else if (_deleteAllButton.isSelected()) {
            util.setDeleteItems(UpdateItemsRight.All);
        }
        // The packed bits are mapped to a role for the combo box, then written unchanged to each
        // selected row.
        int permission = util.packPermission();
        User_Role role  = ExchangePermissionUtil.getRoleByPermission(permission);
        // updateComboBoxUI detaches the listener so that setSelectedIndex does not fire "RoleSelect". That event
        // would replace the permission just built from the boxes with a role preset.
        updateComboBoxUI(role);
        updateSelectedUserPermission(permission);
    }

    private void updateSelectedUserPermission(int permission)
    {
        // Applies the same bits to every selected row. With no selection, nothing in the model
        // changes.
        int[] selected = _roleTable.getSelectedRows();
        for (int index : selected) {
            _roleTableModel.update(index, permission);
        }
    }

    private void updateSelectedUserPermission(User_Role role)
    {
        // Unlike the int overload, the model derives each row's permission from the role together
        // with that row's SID.
        int[] selected = _roleTable.getSelectedRows();
        for (int index : selected) {
            _roleTableModel.update(index, role);
        }
    }

    private void updateCheckBoxUI(int permission) {
        ExchangePermissionUtil util = ExchangePermissionUtil.getInstance();
        // parsePermission loads the bits into the shared util, so the getters below must follow it
        // before any other use of the instance.
        util.parsePermission(permission);
        _createItemsCheckBox.setSelected(util.getCreateItems());
        _folderOwnerCheckBox.setSelected(util.getFolderOwner());
        _readItemsCheckBox.setSelected(util.getReadItems());
        _folderContactCheckBox.setSelected(util.getFolderContact());
        _createSubFoldersCheckBox.setSelected(util.getCreateSubFolders());
        _folderVisibleCheckBox.setSelected(util.getFolderVisible());
        
        switch (util.getEditItems()) {
            case None:
                _editNoneButton.setSelected(true);
                break;
            case Own:
                _editOwnButton.setSelected(true);
                break;
            case All:
                _editAllButton.setSelected(true);
                break;
            // A value outside None, Own and All clears all three buttons of the edit group.
            default:
                _editNoneButton.setSelected(false);
                _editOwnButton.setSelected(false);
                _editAllButton.setSelected(false);
        }

        switch (util.getDeleteItems()) {
            case None:
                _deleteNoneButton.setSelected(true);
                break;
            case Own:
                _deleteOwnButton.setSelected(true);
                break;
            case All:
                _deleteAllButton.setSelected(true);
                break;
            // The same rule holds for the delete group: an unmatched value clears all three
            // buttons.
            default:
                _deleteNoneButton.setSelected(false);
                _deleteOwnButton.setSelected(false);
                _deleteAllButton.setSelected(false);
        }
    }

    private void updateComboBoxUI(User_Role role)
    {
        _roleComboBox.removeActionListener(_handler);
        // Index i of ExchangeACE.roles is taken as index i of the combo items. A role that is not
        // found leaves the current selection unchanged.
        for (int i = 0; i < ExchangeACE.roles.length; i++) {
            if (ExchangeACE.roles[i] == role) {
                _roleComboBox.setSelectedIndex(i);
                break;
            }
        }
       _roleComboBox.addActionListener(_handler);
    }

    private void onAdd()
    {
        // Created once with this dialog as its owner and reused for later Add clicks.
        if (_userController == null) {
            _userController = new UserInputController(_dialog);
        }
        _userController.setVisible(true);
        // getUser is read right after setVisible returns. A null result ends the action with
        // nothing changed.
        String user = _userController.getUser();
        if (user != null) {
            // The wait cursor covers the directory lookup of the SID and is reset after both the
            // not-found branch and the add branch.
            _dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Module module = CalendarController.getCalendarController();
            String sid = ExchangePermissionUtil.getSidByUsername(_account.getLdapContactFolder(),user);
            if (sid == null){
                JOptionPane.showMessageDialog(_dialog,
                    module.getResourceAsString("exchange.user.no.found"),
                    module.getResourceAsString("exchange.user.title"),
                    JOptionPane.ERROR_MESSAGE);
            } else {
                // New entries are of USER type and start with permission 0. The user then picks
                // rights with the boxes or a role.
                ExchangeACE aceNew = new ExchangeACE(user, sid,
                            ACE.UserType.USER, 0);
                // add rejects an entry whose SID is already in the list, and the user sees the
                // duplicate message instead.
                if (!_roleTableModel.add(aceNew))
                    JOptionPane.showMessageDialog(_dialog,
                        module.getResourceAsString("exchange.user.found"),
                        module.getResourceAsString("exchange.user.title"),
                        JOptionPane.ERROR_MESSAGE);
            }
            _dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    private void onRemove() {
        int selectCount  = _roleTable.getSelectedColumnCount();
        if (selectCount == 0) {
            Module module = CalendarController.getCalendarController();
            JOptionPane.showMessageDialog(_dialog,
                        module.getResourceAsString("exchange.permission.user.none"),
                        module.getResourceAsString("exchange.permission.permission"),
                        JOptionPane.ERROR_MESSAGE);
            } else {
            int[] selected = _roleTable.getSelectedRows();
            int index = 0;
            // Walks the selection from the highest index down, so each removal leaves the lower
            // indices still to be removed in place. The first row and the last shown row are
            // skipped and stay in the list. Example: with 6 shown rows and rows 0, 2 and 5
            // selected, only row 2 is removed.
            for (int i = selected.length-1;i >= 0;i--) {
                index = selected[i];
                if ((index == (_roleTableModel.getRowCount()-1)) || (index == 0) ){
                    continue;
                }
                _roleTableModel.remove(index); // update table
            }
        }

    }
    private void onOK() {
        try {
            // getPermissions returns every entry of the model, including the trailing ones the
            // table hides, so those are sent back to the folder too.
            ACE[] aces = _roleTableModel.getPermissions();
            _folder.setPermissions(aces);
        } catch (ServiceException e) {
            e.printStackTrace();
            Module module = CalendarController.getCalendarController();
            JOptionPane.showMessageDialog(_dialog, e.getMessage(),
                    module.getResourceAsString("exchange.permission.permission"),
                    JOptionPane.ERROR_MESSAGE);
            // On failure the error is shown and the dialog stays open with the edits intact for
            // another try.
            return;
        }
        // The dialog closes only when saving succeeds.
        setVisible(false);
        _dialog.dispose();
    }
    
    private void onCancel() {
        // Closes without calling setPermissions, so nothing is written to the folder.
        setVisible(false);
        _dialog.dispose();
    }

    private void onTableClicked() {
        // getSelectedRow gives the first selected row, so with several rows selected the controls
        // show that row's rights.
        ACE ace = _roleTableModel.getPermission(_roleTable.getSelectedRow());
        User_Role role = ExchangePermissionUtil.getRoleByPermission(ace.getPermission());
        // Boxes are set before the combo box. Because updateComboBoxUI raises no RoleSelect, the
        // loaded bits are not replaced by a preset.
        updateCheckBoxUI(ace.getPermission());
        updateComboBoxUI(role);
    }

    /*
     *  Update the pemissions status according the selected item of ComboBox
     *
     */
    private void onComboBoxDataChanged() {
        // Custom has no preset, so choosing it leaves the boxes and the rows as they are. For any
        // other role, the boxes preview the role's bits built with an empty SID, while each
        // selected row is updated with its own SID.
        int index = _roleComboBox.getSelectedIndex();
        User_Role role = ExchangeACE.roles[index];
        if(role != User_Role.Custom) {
            int permission = ExchangePermissionUtil.getPermissionByRole("", role);
            updateCheckBoxUI(permission);
            updateSelectedUserPermission(role);
        }
    }

    /**
     * Holds the ACE list in folder order. The table shows every entry except the last two, yet
     * getPermissions and the update methods work on the full list.
     */
    class RoleTableModel extends AbstractTableModel {
        private String[] _columnNames;
        ArrayList<ExchangeACE> _data = new ArrayList<ExchangeACE>();

        RoleTableModel() {
            this(null);
        }

        /**
         * Every ACE is cast to ExchangeACE, so the folder must supply that subtype. Column titles
         * come from a resource array.
         */
        RoleTableModel (ACE[] aces) {
            for (ACE ace:aces) {
                ExchangeACE eace =(ExchangeACE) ace;
                _data.add(eace);
            }
            Module module = CalendarController.getCalendarController();
            _columnNames = (String[])module.getResourceAsObject("exchange.permission.table");
        }

        // add user if nothing found and return true
        // false otherwise
        public boolean add(ACE ace) {

            // Duplicates are found by SID, not by user name. The new entry goes in before the last
            // three entries: with 5 entries it lands at position 2. A list of fewer than three
            // entries makes List.add throw IndexOutOfBoundsException.
            int index = _data.size();
            for (ExchangeACE acefind: _data) {
                if (acefind.getUserSid().equals(((ExchangeACE)ace).getUserSid()))
                    return false;
            }
            _data.add(index-3, (ExchangeACE)ace);
            fireTableRowsInserted(index, index);
            return true;
        }

        public void remove(int index) {
            // Table rows equal list positions here, because the hidden entries sit at the end of
            // the list.
            _data.remove(index);
            fireTableRowsDeleted(index, index);
        }
        
        public ACE[] getPermissions() {
            // Copies the list into a fresh array. The ACE objects themselves are shared with the
            // model, so later edits to them show in the returned array too.
            ACE[] newAce = new ACE[_data.size()];
            _data.toArray(newAce);
            return newAce;
        }

        public void update(int index, int permission) {
            // Changes the ACE in place. The folder only receives the change when onOK sends the
            // list.
            ACE ace = _data.get(index);
            ace.setPermission(permission);
            fireTableRowsUpdated(index,index);
        }

        public void update(int index, User_Role role) {
            ExchangeACE ace = _data.get(index);
            // getPermissionByRole receives this row's SID together with the role.
            int permission = ExchangePermissionUtil.getPermissionByRole(ace.getUserSid(),role);
            ace.setPermission(permission);
            fireTableRowsUpdated(index,index);
        }

        public ACE getPermission(int index) {
            return (ACE)_data.get(index);
        }

        public int getColumnCount() {
            return _columnNames.length;
        }

        /**
         * Example: with 7 entries, the table shows rows 0 to 4.
         */
        public int getRowCount() {
            return _data.size()-2; // the last two entries are not shown in the table
        }

        public String getColumnName(int col) {
            return _columnNames[col];
        }

        /**
         * Column 0 shows the user name. Every other column shows the role name derived from the
         * stored permission bits.
         */
        public Object getValueAt(int row, int col) {
            if (col == 0) {
                return _data.get(row).getUserName();
            } else {
                int permission = _data.get(row).getPermission();
                User_Role role  = ExchangePermissionUtil.getRoleByPermission(permission);
                return ExchangePermissionUtil.getRoleName(role);
            }
        }

        /**
         * Takes the class from row 0, so it needs at least one entry in the list.
         */
        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
        }

      }

    /**
     * Single listener for every control. Action events are routed by the commands set in updateUI,
     * and mouse clicks by their source.
     */
    private class Handler implements ActionListener, MouseListener {

        public void actionPerformed(java.awt.event.ActionEvent ev) {
            String command = ev.getActionCommand();
            if (command == "OK") {
                onOK();
            } else if (command == "Cancel") {
                onCancel();
            } else if (command == "Add") {
                onAdd();
            } else if (command == "Remove") {
                onRemove();
            } else if (command == "RoleSelect") { //update the pemissions according the selected role
                // Only events whose source is the combo box itself take the preset path.
                if (ev.getSource() == _roleComboBox) {
                    onComboBoxDataChanged();
                }
            } else if ((command == "CreateItems") || (command == "FolderOwner") ||
                        (command == "ReadItems") || (command == "FolderContact") ||
                        (command == "CreateSubFolder") || (command == "FolderVisible") ||
                        (command == "EditNone") || (command == "EditOwn") || (command == "EditAll") ||
                        (command == "DeleteNone") || (command == "DeleteOwn") ||
                        (command == "DeleteAll") ) {
                 // Any check box or radio button change rebuilds the permission from all controls,
                 // not just from the one clicked.
                 onCheckBoxDataChanged();
             }
        }

        // Required by MouseListener
        public void mouseClicked(MouseEvent e) {
            // Only clicks on the role table load a row into the controls.
            if (e.getSource() == _roleTable)
                onTableClicked();
        }

        // Required by MouseListener
        public void mousePressed(MouseEvent e) {}

        // Required by MouseListener
        public void mouseReleased(MouseEvent e) {}

        // Required by MouseListener
        public void mouseEntered(MouseEvent e) {}

        // Required by MouseListener
        public void mouseExited(MouseEvent e) {}
    }

    public static void main(String[] args)
    {
    }

}
