/*
 * Shows a modal dialog for editing who may access a SOCS calendar and which extra users count as
 * its owners. The constructor takes the panel and its controls from the layout stored in
 * UIManager, then loads the calendar's ACEs and owners property. The ACEs are merged per user into
 * GuiAce rows, each holding a permission bit mask plus one flag per checkbox column, and all table
 * edits go through the sortable model, which keeps mask and flags in step. On OK each row is split
 * back into folder, item and property ACEs and saved, the owners are written only if their
 * ';'-joined text changed, and Cancel just closes.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Layout;
import com.sun.java.swing.app.Module;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

import org.pelrarix.groupware.glow.calendar.connector.socs.SOCSACE;
import org.pelrarix.groupware.glow.calendar.connector.socs.SOCSCalendar;
import org.pelrarix.groupware.glow.common.service.ACE;
import org.pelrarix.groupware.glow.common.service.ServiceException;

public class SunONEPermissionController {

  /**
   * Owner of the dialog and the window it is centred on when shown.
   */
  private Window _parent;

  private JPanel _panel;

  private JDialog _dialog;

  private Handler _handler;

  private JTable _permissionTable;

  private PermissionTableModel _permissionTableModel;

  private JButton _permissionAddButton;

  private JButton _permissionRemoveButton;

  private JButton _OwnerAddButton;

  private JButton _OwnerRemoveButton;

  private JList _ownerList;

  /**
   * Wraps the permission model, so row indices read from the table are view indices and must be
   * mapped through it before they reach the model.
   */
  private TableSorter _sorter;

  /**
   * The owners as read, ';' separated, to see on OK whether they changed.
   */
  private String _oldOwners = "";

  private JButton _okButton;

  private JButton _cancelButton;

  /**
   * The ACEs as loaded; this stays null when loading fails, and then no rows are filled in.
   */
  private ACE[] _oldaces;
  SOCSCalendar _folder;

  /**
   * Created on first use and shared by the add-user and add-owner actions.
   */
  private UserInputController _userController;

  /**
   * The dialog is modal and is owned by the parent only when that parent is a JFrame or a JDialog;
   * updateUI then fills it and loads the data.
   */
  SunONEPermissionController(Window parent, SOCSCalendar folder) {
    _parent = parent;
    _folder = folder;
    if (_parent instanceof JFrame)
      _dialog = new JDialog((JFrame) _parent, true);
    else if (_parent instanceof JDialog)
      _dialog = new JDialog((JDialog) _parent, true);

    _handler = new Handler();

    updateUI();
  }

  public static void showPermissionDialog(Window parent, SOCSCalendar folder) {

    SunONEPermissionController pc = new SunONEPermissionController(parent,
        folder);

    pc.setVisible(true);
  }

  /**
   * Asking for the state the dialog already has does nothing.
   */
  public void setVisible(boolean value) {
    if (value == _dialog.isVisible())
      return;

    if (value) {
      _dialog.setLocationRelativeTo(_parent);
      _dialog.setVisible(true);
    } else {
      _dialog.setVisible(false);
    }

  }

  /**
   * Every call that does build a new panel also builds a new table model and reloads the data, so
   * the rows never pile up from an earlier build.
   */
  public void updateUI() {

    // nothing to rebuild if the layout still provides the current panel
    Layout layout = (Layout) UIManager
        .get("SunONEPermissionController.layout");
    Module module = CalendarController.getCalendarController();

    // Returns early when the layout gives back the same panel; the check runs before anything is
    // removed from the dialog.
    if ((_panel != null)
        && (_panel == (JPanel) layout.getContainer(this,
            CalendarLayout.L_PC_SUNONE)))
      return;

    if (_panel != null) {
      // Drops the previous panel so the dialog never holds two.
      _dialog.remove(_panel);
    }

    _panel = (JPanel) layout.getContainer(this, CalendarLayout.L_PC_SUNONE);

    _permissionTable = (JTable) layout.getComponent(this,
        CalendarLayout.L_PC_SUNONE, CalendarLayout.L_PC_SUNONE_TABLE);
    _permissionTableModel = new PermissionTableModel();
    // sortable permission table
    _sorter = new TableSorter(_permissionTableModel);
    // The table shows the sorter, and the sorter reads the model, so every change to the model
    // reaches the table through the sorter.
    _permissionTable.setModel(_sorter);
    _sorter.setTableHeader(_permissionTable.getTableHeader());

    _permissionAddButton = (JButton) layout.getComponent(this,
        CalendarLayout.L_PC_SUNONE,
        CalendarLayout.L_PC_SUNONE_PER_ADD_BUTTON);
    // These command strings must equal the ones Handler compares against.
    _permissionAddButton.setActionCommand("Add");
    _permissionAddButton.addActionListener(_handler);

    _permissionRemoveButton = (JButton) layout.getComponent(this,
        CalendarLayout.L_PC_SUNONE,
        CalendarLayout.L_PC_SUNONE_PER_REMOVE_BUTTON);
    _permissionRemoveButton.setActionCommand("Remove");
    _permissionRemoveButton.addActionListener(_handler);

    _ownerList = (JList) layout.getComponent(this, CalendarLayout.L_PC_SUNONE,
        CalendarLayout.L_PC_SUNONE_OWN_LIST);
    _OwnerAddButton = (JButton) layout.getComponent(this,
        CalendarLayout.L_PC_SUNONE,
        CalendarLayout.L_PC_SUNONE_OWN_ADD_BUTTON);
    _OwnerAddButton.setActionCommand("AddOwner");
    _OwnerAddButton.addActionListener(_handler);

    _OwnerRemoveButton = (JButton) layout.getComponent(this,
        CalendarLayout.L_PC_SUNONE,
        CalendarLayout.L_PC_SUNONE_OWN_REMOVE_BUTTON);
    _OwnerRemoveButton.setActionCommand("RemoveOwner");
    _OwnerRemoveButton.addActionListener(_handler);

    _okButton = (JButton) layout.getComponent(this,
        CalendarLayout.L_PC_SUNONE, CalendarLayout.L_PC_SUNONE_OK_BUTTON);
    _okButton.setActionCommand("OK");
    _okButton.addActionListener(_handler);

    _cancelButton = (JButton) layout.getComponent(this,
        CalendarLayout.L_PC_SUNONE,
        CalendarLayout.L_PC_SUNONE_CANCEL_BUTTON);
    _cancelButton.setActionCommand("Cancel");
    _cancelButton.addActionListener(_handler);

    _dialog.add(_panel);
    _dialog.setTitle(module.getResourceAsString(
          "sunone.permission.title"));
    _dialog.pack();
    // Must run after the buttons are looked up, because a load failure disables the OK button.
    getPermissions();
  }

  /**
   * A failure to read the permissions disables OK but still lets the owners load; a failure to
   * read the owners keeps the previous _oldOwners, which starts as "".
   */
  private void getPermissions() {
	try{
	    _oldaces = _folder.getPermissions();
    } catch (ServiceException e) {
      e.printStackTrace();
      _okButton.setEnabled(false);
      JOptionPane.showMessageDialog(_dialog, e.getMessage(),
          CalendarController.getCalendarController().getResourceAsString
              ("sunone.permission.title"),
          JOptionPane.ERROR_MESSAGE);
    };
    // the owners besides the primary one
    DefaultListModel owners = (DefaultListModel) _ownerList.getModel();
    owners.clear();
    try {
      _oldOwners = _folder.getCalProps().getProperty("X-NSCP-CALPROPS-OWNERS", "");
    } catch (ServiceException e) {
      e.printStackTrace();
    }
    // For example "a;b" gives the list entries a and b, and an empty string gives no entries.
    StringTokenizer st = new StringTokenizer(_oldOwners, ";");
    while (st.hasMoreTokens()) {
      owners.addElement(st.nextToken());
    }
    // Without ACEs there is nothing to put in the table, though the owners list is already filled.
    if (_oldaces == null)
      return;
    GuiAce[] ui_aces = mergeACE(_oldaces);
    for (int i = 0; i < ui_aces.length; i++) {
      _permissionTableModel.add(ui_aces[i]);
    }
  }

  /**
   * Reduces the server's ACEs to one row per user name, keeping the order in which each name first
   * appears.
   */
  private GuiAce[] mergeACE(ACE[] aces) {
    ArrayList<GuiAce> gui_aces = new ArrayList<GuiAce>();
    for (int i = 0; i < aces.length; i++) {
      SOCSACE acei = (SOCSACE) aces[i];
      boolean need = false;

      need = needmerge(acei, gui_aces);

      if (!need) {
        // add new ACE
        GuiAce gui_ace = new GuiAce();

        gui_ace.setpermission(acei.getPermission());
        gui_ace.setname(acei.getUserName());
        gui_ace.parsePermission();
        gui_aces.add(gui_ace);
      }

    }
    // change to array
    GuiAce[] ui_aces = new GuiAce[gui_aces.size()];
    gui_aces.toArray(ui_aces);
    return ui_aces;

  }

  /**
   * Returns true when the ACE must not become a new row. That happens either because it is a
   * properties ACE, which is dropped, or because its bits were ORed into the row already holding
   * the same name.
   */
  private boolean needmerge(SOCSACE ace, ArrayList<GuiAce> gui_aces) {

    if (ace.getContext().compareTo(SOCSACE.Context.PROPERTIES) == 0)
    {
           return true;
    }

    // compare with existing gui_aces
    for (int i = 0; i < gui_aces.size(); i++) {
      String username = gui_aces.get(i).getname();
      if (0 == ace.getUserName()
          .compareTo(username)) {
        // For example, a row with mask 25 (folder bits) meeting an items ACE with mask 6 ends up
        // with 31, and setpermission then sets every flag.
        int permission = gui_aces.get(i).getpermission()
            | ace.getPermission();
        gui_aces.get(i).setpermission(permission);
        return true;

      }
    }
    return false;
  }

  /**
   * Reads the name entered after the input dialog's setVisible returns; a null or blank name adds
   * nothing, and a new row starts with mask 0 and every box unticked.
   */
  private void onAdd() {
    if (_userController == null) {
      _userController = new UserInputController(_dialog);
    }
    _userController.setVisible(true);
    String user = _userController.getUser();
    if (user == null || user.trim().length() == 0)
      return;
    GuiAce new_user = new GuiAce(user);
    _permissionTableModel.add(new_user);
  }

  /**
   * Owners are stored trimmed, and a name already in the list is not added a second time.
   */
  private void onAddOwner() {
    if (_userController == null) {
      _userController = new UserInputController(_dialog);
    }
    _userController.setVisible(true);
    String user = _userController.getUser();
    DefaultListModel owners = (DefaultListModel) _ownerList.getModel();
    if (user != null && user.trim().length() > 0 && !owners.contains(user.trim())) {
      owners.addElement(user.trim());
    }
  }

  /**
   * Every selected entry is removed by value, not by index.
   */
  private void onRemoveOwner() {
    Object[] selected = _ownerList.getSelectedValues();
    for (int i = 0; i < selected.length; i++) {
      ((DefaultListModel) _ownerList.getModel()).removeElement(selected[i]);
    }
  }

  private void onRemove() {
    int selectCount = _permissionTable.getSelectedRowCount();
    if (selectCount == 0) {
      Module module = CalendarController.getCalendarController();

      JOptionPane.showMessageDialog(_dialog,
                    module.getResourceAsString
                        ("SunJES.permission.user.none"),
                    module.getResourceAsString
                        ("SunJES.permission.permission"),
                    JOptionPane.ERROR_MESSAGE);
    } else {
      int[] selected = _permissionTable.getSelectedRows();
      int index = 0;
      // the table's rows may be sorted: remove the model's rows
      for (int i = 0; i < selected.length; i++) {
        // Maps each selected view row to the underlying model row, since the sort order can differ
        // from the model order.
        selected[i] = _sorter.modelIndex(selected[i]);
      }
      Arrays.sort(selected);

      // Removes from the highest index down so that each removal leaves the lower indices valid;
      // model rows [3, 1] are sorted to [1, 3], then 3 and 1 are removed.
      for (int i = selected.length - 1; i >= 0; i--) {
        index = selected[i];
        _permissionTableModel.remove(index);
      }
    }
  }

  /**
   * The permissions are written before the owners, so a failure there means the owners are not
   * saved either.
   */
  private void onOK() {
	try{
	    // When saving fails, the error is shown and the dialog stays open.
	    ACE[] aces = _permissionTableModel.getPermissions();
	    _folder.setPermissions(aces);
	    StringBuffer owners = new StringBuffer();
	    DefaultListModel model = (DefaultListModel) _ownerList.getModel();
	    for (int i = 0; i < model.size(); i++) {
	      // The list [a, b] becomes "a;b", the same form that getPermissions split on ';'.
	      owners.append(i == 0 ? "" : ";").append(model.get(i));
	    }
	    // Skips the write when the owners are unchanged; the new value goes under the key
	    // "owners".
	    if (!owners.toString().equals(_oldOwners)) {
	      Properties props = new Properties();
	      props.setProperty("owners", owners.toString());
	      _folder.setCalProps(props);
	    }
	} catch (ServiceException e) {
		e.printStackTrace();
		JOptionPane.showMessageDialog(_dialog, e.getMessage(),
		    CalendarController.getCalendarController().getResourceAsString
		        ("sunone.permission.title"),
		    JOptionPane.ERROR_MESSAGE);
		return;
    };
    setVisible(false);
    _dialog.dispose();
  }

  /**
   * Discards every edit, since nothing is written until OK.
   */
  private void onCancel() {
    setVisible(false);
    _dialog.dispose();
  }
  

  /**
   * Rows are GuiAce objects kept in model order. Column 0 is the user name and columns 1 to 5 are
   * the availability, invite, read, delete and modify flags.
   */
  class PermissionTableModel extends AbstractTableModel {

    private String[] _columnNames;

    ArrayList<GuiAce> _data = new ArrayList<GuiAce>();

    /**
     * Rebuilt on each call to getPermissions.
     */
    ArrayList<SOCSACE> _aceList;

    PermissionTableModel() {
      Module module = CalendarController.getCalendarController();

      // The column titles come from a resource array, and its length sets the column count.
      _columnNames = (String[]) (String[]) module
          .getResourceAsObject("sunone.permission.table");
    }
	/**
	 * add a new GuiACE into array
	 */
    public void add(GuiAce ui_ace) {
      int index = _data.size();
      _data.add(ui_ace);
      fireTableRowsInserted(index, index);
    }
	/**
	 * remove an item from the array
	 */
    public void remove(int index) {
      _data.remove(index);
      fireTableRowsDeleted(index, index);

    }
	/**
	 * get number of columns
	 */
    public int getColumnCount() {
      return _columnNames.length;
    }
	/**
	 * get number of rows
	 */
    public int getRowCount() {
      return _data.size();
    }

    public String getColumnName(int col) {
      return _columnNames[col];
    }

    /**
     * Builds all six cells and returns the one asked for; the name "@" is shown as "Everyone".
     */
    public Object getValueAt(int row, int col) {
      Object[] ret = new Object[6];
      String username = _data.get(row).getname();
      if ("@".compareTo(username) == 0) {
        ret[0] = "Everyone";
      } else {
        ret[0] = username;
      }
      ret[1] = _data.get(row).getAvailible();
      ret[2] = _data.get(row).getInvite();
      ret[3] = _data.get(row).getRead();
      ret[4] = _data.get(row).getDelete();
      ret[5] = _data.get(row).getModify();
      return ret[col];
    }

    public Class getColumnClass(int c) {
      // The class is taken from row 0, so the flag columns report Boolean and render as
      // checkboxes.
      return getValueAt(0, c).getClass();
    }

    /**
     * Only the name column is read-only.
     */
    public boolean isCellEditable(int row, int col) {
      if (col < 1)
        return false;
      return true;
    }
    /**
	 * set cell value
	 */
    public void setValueAt(Object value, int row, int col) {
      // The setters keep the row's flag and its mask bit in step; column 0 or an unknown column
      // changes nothing but still fires an update.
      switch (col) {
      case 1:
        _data.get(row).setAvailible(value);
        break;
      case 2:
        _data.get(row).setInvite(value);
        break;
      case 3:
        _data.get(row).setRead(value);
        break;
      case 4:
        _data.get(row).setDelete(value);
        break;
      case 5:
        _data.get(row).setModify(value);
        break;
      default:
        break;
      }
      fireTableCellUpdated(row, col);
    }
	/**
	 * get ACE[]
	 */
    public ACE[] getPermissions() {
      _aceList = new ArrayList<SOCSACE>();
      for (int i = 0; i < _data.size(); i++) {
        int folder_permission = 0;
        int items_permission = 0;
        int prop_permission = 1; // readproperty always granted

        // read, availability and invite apply to the folder
        folder_permission = _data.get(i).getpermission() & 25;

        ACE.UserType type;
        if (_data.get(i).getname().compareTo("@") == 0) {
          type = ACE.UserType.ALL_USERS;
        } else
          type = ACE.UserType.USER;

        SOCSACE folder_ace = new SOCSACE(type, _data.get(i).getname(),
          SOCSACE.Context.ENTIRE_FOLDER, folder_permission,
          SOCSACE.Operation.GRANT);
        _aceList.add(folder_ace);

        // modify and delete apply to the items
        items_permission = _data.get(i).getpermission() & 6;
        SOCSACE items_ace = new SOCSACE(type, _data.get(i).getname(),
          SOCSACE.Context.ITEMS, items_permission,
          SOCSACE.Operation.GRANT);
        _aceList.add(items_ace);

        SOCSACE prop_ace = new SOCSACE(type, _data.get(i).getname(),
          SOCSACE.Context.PROPERTIES, prop_permission,
          SOCSACE.Operation.GRANT);
        _aceList.add(prop_ace);
      }
      ACE[] aces = new ACE[_aceList.size()];
      _aceList.toArray(aces);
      return aces;

    }
	/**
	 * get GUIACE according to the index
	 */
    public GuiAce getPermission(int index) {
      return _data.get(index);
    }

  }

  private class Handler implements ActionListener {

    public void actionPerformed(ActionEvent ev) {
      String command;

      command = ev.getActionCommand();
      // The strings are compared by reference against the literals that updateUI set on the
      // buttons, and an unknown command is ignored.
      if (command == "OK") {
        onOK();
      } else if (command == "Cancel") {
        onCancel();
      } else if (command == "Add") {
        onAdd();
      } else if (command == "Remove") {
        onRemove();
      } else if (command == "AddOwner") {
        onAddOwner();
      } else if (command == "RemoveOwner") {
        onRemoveOwner();
      }
    }

  }

  /**
   * One table row: a user name, a mask with read = 1, modify = 2, delete = 4, availability = 8 and
   * invite = 16, and one boolean for each of those bits.
   */
  private class GuiAce {

    private String _name;

    private int _permission;

    private boolean _Availible;

    private boolean _Invite;

    private boolean _Read;

    private boolean _Delete;

    private boolean _Modify;

    private GuiAce(String user) {
      _name = user;
      _permission = 0;
      _Availible = false;
      _Invite = false;
      _Read = false;
      _Delete = false;
      _Modify = false;
    }

    private GuiAce() {
      _name = null;
      _permission = 0;
      _Availible = false;
      _Invite = false;
      _Read = false;
      _Delete = false;
      _Modify = false;
    }

    private String getname() {
      return _name;
    }

    private void setname(String val) {
      _name = val;

    }

    private int getpermission() {
      return _permission;
    }

    /**
     * parsePermission only sets flags for bits that are present, so a flag already true stays true
     * when its bit is cleared here.
     */
    private void setpermission(int val) {
      _permission = val;
      parsePermission();
    }

    private boolean getAvailible() {
      return _Availible;
    }

    /**
     * A value whose text is "true", such as Boolean.TRUE from a checkbox, sets the flag; any other
     * value clears it. With mask 9, a true value keeps 9 and a false value gives 1.
     */
    private void setAvailible(Object val) {
      _Availible = val.toString().compareTo("true") == 0;
      if (_Availible == true) {

        _permission = _permission | 8;
      }
      else
		_permission = _permission & ~8;
    }

    private boolean getInvite() {
      return _Invite;
    }

    /**
     * Same rule for bit 16: mask 8 with true gives 24.
     */
    private void setInvite(Object val) {
      _Invite = val.toString().compareTo("true") == 0;
      if (_Invite == true) {
        _permission = _permission | 16;
      }
      else
        _permission = _permission & ~16;

    }

    private boolean getRead() {
      return _Read;
    }

    /**
     * Same rule for bit 1: mask 9 with false gives 8.
     */
    private void setRead(Object val) {
      _Read = val.toString().compareTo("true") == 0;
      if (_Read == true) {
        _permission = _permission | 1;
      }
      else
        _permission = _permission & ~1;
    }

    private boolean getDelete() {
      return _Delete;
    }

    /**
     * Same rule for bit 4.
     */
    private void setDelete(Object val) {
      _Delete = val.toString().compareTo("true") == 0;
      if (_Delete == true) {
        _permission = _permission | 4;
      }
      else
        _permission = _permission & ~4;
    }

    private boolean getModify() {
      return _Modify;
    }

    /**
     * Same rule for bit 2.
     */
    private void setModify(Object val) {
      _Modify = val.toString().compareTo("true") == 0;
      if (_Modify == true) {
        _permission = _permission | 2;
      }
      else
        _permission = _permission & ~2;
    }

    /**
     * Turns each set bit into its flag and never clears one, so it is meant for rows built from a
     * mask, as in mergeACE.
     */
    private void parsePermission() {
      if ((_permission & 8) == 8) {
        _Availible = true;
      }
      if ((_permission & 16) == 16) {
        _Invite = true;
      }
      if ((_permission & 1) == 1) {
        _Read = true;
      }
      if ((_permission & 4) == 4) {
        _Delete = true;
      }
      if ((_permission & 2) == 2) {
        _Modify = true;
      }
    }

  }

}
