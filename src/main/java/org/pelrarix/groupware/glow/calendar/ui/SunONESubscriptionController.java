/*
 * Shows a modal dialog where the user searches an online calendar store for calendars, ticks or
 * unticks their subscription boxes, and on OK sends the matching subscribe and unsubscribe calls
 * to that store. getSubscripCalendars builds the controller, blocks in setVisible until the dialog
 * hides, then reports the rows whose new state was applied. Search fills the table model from the
 * store, Filter rebuilds rows from the last search result, and OK walks the model's changed rows.
 * The model keeps two parallel lists, display items and store calendars, indexed by row, and the
 * apply and report steps skip the store's default calendar.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Layout;
import com.sun.java.swing.app.Module;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

import org.pelrarix.groupware.glow.calendar.cache.CachedCalendarSession;
import org.pelrarix.groupware.glow.calendar.cache.CachedCalendarStore;
import org.pelrarix.groupware.glow.calendar.cache.CachedICalendar;
import org.pelrarix.groupware.glow.calendar.connector.socs.SOCSCalendar;
import org.pelrarix.groupware.glow.calendar.connector.socs.SOCSCalendarStore;
import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.common.service.SessionFactory;

public class SunONESubscriptionController {

    private Window _parent;
    private JPanel _panel;
    private JDialog _dialog;
    private Handler _handler;
    private JButton _filterButton;
    private JButton _clearButton;
    private JButton _searchButton;
    private JButton _okButton;
    private JButton _cancelButton;
    private JComboBox _searchComboBox;
    private JTextField _searchText;
    private SubscribeTableModel _tableModel;
    private JTable _table;
    private UserInputController _userController;
    /**
     * Online store behind _cachedStore: search, lookup, subscribe and unsubscribe go here, while
     * calendars handed back to the caller come from _cachedStore.
     */
    private SOCSCalendarStore _store;
	private CachedCalendarStore _cachedStore;
    /**
     * Set only by onOK; while false, after Cancel or closing the window, the caller gets an empty
     * array even if boxes were toggled.
     */
    private boolean _applied = false;

    private static SunONESubscriptionController INSTANCE = null;

    /**
     * The cached store must wrap a SOCSCalendarStore as its online store, or the cast throws
     * ClassCastException. The modal dialog is created only when the parent is a JFrame or JDialog.
     */
    SunONESubscriptionController(Window parent, CalendarAccount account) {

        _parent = parent;
        Properties props= account.getProperties();
        CachedCalendarSession session = (CachedCalendarSession) 
        	SessionFactory.getCachedSession(props);
        this._cachedStore = session.getCalStore();
        this._store = (SOCSCalendarStore) session.getCalStore().getOnlineStore();
        if (_parent instanceof JFrame) {
            _dialog = new JDialog((JFrame)_parent, true);
        } else if (_parent instanceof JDialog) {
            _dialog = new JDialog((JDialog)_parent, true);
        }
        _handler = new Handler();
        // Runs after _handler exists because updateUI registers _handler on every control.
        updateUI();
    }

    /**
     * Blocks until the modal dialog is hidden, then returns the rows whose subscription state was
     * toggled and applied with OK.
     */
    public static SubscriptionInformation[] getSubscripCalendars(Window parent, CalendarAccount account) {
        SunONESubscriptionController sc = new SunONESubscriptionController(parent, account);

        // The dialog is modal, so this returns only after OK, Cancel or closing the window hides
        // it.
        sc.setVisible(true);
        return sc.getSubscribedCalendars();
    }

    private SubscriptionInformation[] getSubscribedCalendars() {
        if (!_applied)
            return new SubscriptionInformation[0];
        return _tableModel.getChangedCalendars();
    }

    public void setVisible(boolean value) {

        // Already in the requested state: returning avoids re-centring the dialog or entering a
        // second modal show.
        if (value == _dialog.isVisible())
            return;

        if (value) {
            _dialog.setLocationRelativeTo(_parent);
            _dialog.setVisible(true);
        } else {
            _dialog.setVisible(false);
        }
    }

    public void updateUI() {
        Layout layout = (Layout) UIManager.get("SunONESubscriptionController.layout");
        Module module = CalendarController.getCalendarController();

        // The layout returned the same panel, so its components are already wired to this
        // controller.
        if (_panel != null && _panel == (JPanel)layout.getContainer(this, CalendarLayout.L_SC_SUNONE))
            return;

        // The old panel is removed first so the dialog holds only the current one.
        if (_panel!= null)
            _dialog.remove(_panel);

        _panel = (JPanel)layout.getContainer(this, CalendarLayout.L_SC_SUNONE);

        _searchComboBox = (JComboBox)layout.getComponent(this, CalendarLayout.L_SC_SUNONE, CalendarLayout.L_SC_SUNONE_FILTER_COMBOBOX);
        _searchComboBox.setEditable(false);
        // The order of these labels sets the indexes that filter switches on: 0 any field, 1
        // calendar ID, 2 owner, 3 description.
        _searchComboBox.setModel(new DefaultComboBoxModel(new String[] {
                (String)module.getResourceAsObject("sunone.subscription.anyfields"),
                (String)module.getResourceAsObject("sunone.subscription.calendarid"),
                (String)module.getResourceAsObject("sunone.subscription.owner"),
                (String)module.getResourceAsObject("sunone.subscription.description")
            }));

        _searchComboBox.setSelectedIndex(0);

        _searchText = (JTextField)layout.getComponent(this, CalendarLayout.L_SC_SUNONE, CalendarLayout.L_SC_SUNONE_FILTER_EDIT);
        // Enter in the text field sends SearchText, which Handler treats like the Filter button.
        _searchText.setActionCommand("SearchText");
        _searchText.addActionListener(_handler);

        _table = (JTable)layout.getComponent(this, CalendarLayout.L_SC_SUNONE, CalendarLayout.L_SC_SUNONE_TABLE);
        // A new model on each rebuild, so rows from an earlier search are dropped when the panel
        // is replaced.
        _tableModel = new SubscribeTableModel();
        _table.setModel(_tableModel);

        _filterButton = (JButton)layout.getComponent(this, CalendarLayout.L_SC_SUNONE, CalendarLayout.L_SC_SUNONE_FILTER_BUTTON);
        _filterButton.setActionCommand("Filter");
        _filterButton.addActionListener(_handler);

        _clearButton = (JButton)layout.getComponent(this, CalendarLayout.L_SC_SUNONE, CalendarLayout.L_SC_SUNONE_CLEAR_BUTTON);
        _clearButton.setActionCommand("Clear");
        _clearButton.addActionListener(_handler);

        _searchButton = (JButton)layout.getComponent(this, CalendarLayout.L_SC_SUNONE, CalendarLayout.L_SC_SUNONE_SEARCH_BUTTON);
        _searchButton.setActionCommand("Search");
        _searchButton.addActionListener(_handler);

        _okButton = (JButton)layout.getComponent(this, CalendarLayout.L_SC_SUNONE, CalendarLayout.L_SC_SUNONE_OK_BUTTON);
        _okButton.setActionCommand("OK");
        _okButton.addActionListener(_handler);

        _cancelButton = (JButton)layout.getComponent(this, CalendarLayout.L_SC_SUNONE, CalendarLayout.L_SC_SUNONE_CANCEL_BUTTON);        
        _cancelButton.setActionCommand("Cancel");
        _cancelButton.addActionListener(_handler);

        _dialog.add(_panel);
        _dialog.setTitle(module.getResourceAsString("sunone.subscription.title"));

        _dialog.pack();
    }

    /**
     * Narrows only the last search result: for example index 1 with text "team" keeps calendars
     * whose ID contains "team".
     */
    private void onFilter() {
        String searchStr = _searchText.getText();
        _tableModel.filter(searchStr, _searchComboBox.getSelectedIndex());
    }

    private void onClear() {
        // Only the field is emptied; the table keeps its rows until Filter or Enter runs again,
        // and empty text then shows every searched calendar.
        _searchText.setText("");
    }

    private void onSearch() {
        // Created once and reused for every later search from this dialog.
        if (_userController == null) {
            _userController = new UserInputController(_dialog);
        }
        // Modal, so getUser is read after the prompt closes; it is null after Cancel, and search
        // ignores null, leaving the table as it was.
        _userController.setVisible(true);
        String user = _userController.getUser();

        _tableModel.search(user);
    }

    /**
     * getUnSubscribedCalendar must run here: it fills _unscals, which getChangedCalendars reads
     * once the dialog closes. Each flag is set after the store call so that later edits compare
     * against the applied state. A ServiceException skips the remaining calls and resets the rows
     * not applied, but the dialog still closes.
     */
    private void onOK() {
        try {
        	// Changed rows that are now ticked, the default calendar left out.
        	SOCSCalendar[] SubFolders = _tableModel.getSubscribedCalendar();
        	int i;
        	for(i=0; i<SubFolders.length; i++) 
        	{
        		_store.subscribeFolder(SubFolders[i].getCalID());
        		SubFolders[i].set_calSubscribed(true);
        	}
        		
        	SOCSCalendar[] UnSubFolders = _tableModel.getUnSubscribedCalendar();
        	for(i=0; i<UnSubFolders.length; i++) 
        	{
        		_store.unsubscribeFolder(UnSubFolders[i].getCalID());
        		UnSubFolders[i].set_calSubscribed(false);
        	}
		} catch (ServiceException e) {
			e.printStackTrace();
			// setValueAt also recomputes the changed flag. A row stored as unsubscribed whose
			// subscribe failed is reset to unticked with changed false, so it drops out of the
			// result.
			for (int r = 0; r < _tableModel.getRowCount(); r++) {
				boolean stored = _tableModel._scals.get(r).get_calSubscribed();
				if (_tableModel._data.get(r).getSubscribed() != stored)
					_tableModel.setValueAt(Boolean.valueOf(stored), r, 0);
			}
		}
        // Set even after an exception, so rows applied before the failure are still reported.
        _applied = true;
        setVisible(false);
        _dialog.dispose();
    }

    /**
     * _applied stays false and the store is not touched, so the caller gets an empty array.
     */
    private void onCancel() {
        setVisible(false);
        _dialog.dispose();
    }

    /**
     * Row index r means the same calendar in _data and _scals; add, remove and removeall change
     * both lists together to keep that true. _allcals holds the last search result that filter
     * rebuilds from, and _unscals collects cached calendars looked up before they are
     * unsubscribed.
     */
    class SubscribeTableModel extends AbstractTableModel {
        private String[] _columnNames;
        ArrayList<FolderTableItem> _data = new ArrayList<FolderTableItem>();
        /**
         * Each calendar's subscribed flag here is the baseline that setValueAt compares against;
         * onOK updates it after each store call.
         */
        ArrayList<SOCSCalendar> _scals = new ArrayList<SOCSCalendar>();
        SOCSCalendar[] _allcals;
        ArrayList<CachedICalendar> _unscals = new ArrayList<CachedICalendar>();

        SubscribeTableModel() {
            Module module = CalendarController.getCalendarController();
            _columnNames = new String[] {
                (String) module.getResourceAsObject("sunone.subscription.subscribed"),
                (String) module.getResourceAsObject("sunone.subscription.calendarid"),
                (String) module.getResourceAsObject("sunone.subscription.owner"),
                (String) module.getResourceAsObject("sunone.subscription.description")
            };
        }

        public int getColumnCount() {
            return _columnNames.length;
        }

        public int getRowCount() {
            return _data.size();
        }

        public String getColumnName(int col) {
            return _columnNames[col];
        }

        /**
         * Column 0 is a Boolean, column 1 the calendar ID, and columns 2 and 3 both show the
         * display name.
         */
        public Object getValueAt(int row, int col) {
            switch (col) {
            case 0:
                return _data.get(row).getSubscribed();
            case 1: 
                return _data.get(row).getCalID();
            default:
                return _data.get(row).getCalName();
            }
        }
        /**
         * Taken from row 0, so column 0 reports Boolean.class and JTable renders and edits it as a
         * check box.
         */
        public Class getColumnClass(int c) {
            return getValueAt(0,c).getClass();
        }

        /**
         * Only the subscription check box can be edited.
         */
        public boolean isCellEditable(int row, int col) {
            if (col == 0)
                return true;
            else 
                return false;
        }
        
        public void setValueAt(Object value, int row, int col) {
            switch (col) {
            case 0:
                _data.get(row).setSubscribed((Boolean)value);
                // Changed only if it differs from the original subscription state
                boolean changed = (_scals.get(row).get_calSubscribed()
                			== ((Boolean)value).booleanValue()) ? false :true;
                // For example, unticking a calendar stored as subscribed sets changed to true;
                // ticking it again sets changed back to false, so nothing is applied.
                _data.get(row).set_changed(changed);
            // Case 0 falls through to default, which only leaves the switch.
            default:
                break;
            }

            fireTableCellUpdated(row, col);
        }

        public void add(SOCSCalendar cal,FolderTableItem item) {
            // Taken before adding, so it is the index of the new last row.
            int index = _data.size();
            _data.add(item);
            _scals.add(cal);
            fireTableRowsInserted(index, index);
        }

        public void remove(int index) {
            _data.remove(index);
            _scals.remove(index);
            fireTableRowsDeleted(index, index);
        }

        public void removeall() {
            int length = _data.size();

            // Deleting from last to first keeps every remaining index valid, and each event names
            // the row just removed.
            for (int index = (length - 1); index >= 0; index--) {
                _data.remove(index);
                _scals.remove(index);
                fireTableRowsDeleted(index, index);
            }
        }
        
        /**
         * Linear scan by exact ID; returns null when no cached calendar was collected for that ID.
         */
        private CachedICalendar getCacheICalendarFromUnscals(String cid)
        {
        	int i;
        	for(i=0; i<_unscals.size(); i++)
        	{
        		String calID = _unscals.get(i).getCalID();
        		if(calID.compareTo(cid) == 0)
        			return _unscals.get(i);
        	}
        	
        	return null;
        }

        /**
         * Ticked rows take their calendar from the cached store after subscribing; unticked rows
         * take the one collected in _unscals before unsubscribing. A ServiceException while
         * reading the default calendar ID or the cached calendar drops only that row.
         */
        public SubscriptionInformation[] getChangedCalendars() {
            ArrayList<SubscriptionInformation> cals = 
            		new ArrayList<SubscriptionInformation>();
            
            int i;
            for (i = 0; i < _data.size(); i++) 
            {
            	if(_data.get(i).get_changed())
            	{
            		if(_data.get(i).getSubscribed())
            		{
            			try {
    	        			// The default calendar is left out here as in getSubscribedCalendar,
    	        			// so it is never reported.
    	        			if (_data.get(i).getCalID().compareTo(_scals.get(i).getCalStore().getDefaultCalendarId()) != 0)
    	        			{
    	        				String calID = _scals.get(i).getCalID();
    	        				SubscriptionInformation subcal = new SubscriptionInformation(_cachedStore.getCalendar(calID), true);
    	        				cals.add(subcal);	        				
    	        			}
            			} catch (ServiceException e) {
            				e.printStackTrace();
            			}
            		}
            		else
            		{
            			try {
    	        			if (_data.get(i).getCalID().compareTo(_scals.get(i).getCalStore().getDefaultCalendarId()) != 0)
    	        			{
    	        				String calID = _scals.get(i).getCalID();
    	        				SubscriptionInformation subcal = new SubscriptionInformation(getCacheICalendarFromUnscals(calID), false);
    	        				cals.add(subcal);	        				
    	        			}
            			} catch (ServiceException e) {
            				e.printStackTrace();
            			}
            		}
            	}
            }        	
            
            SubscriptionInformation[] ret = new SubscriptionInformation[cals.size()];
            cals.toArray(ret);

            return ret;
        }

        /**
         * Changed rows now ticked; if reading the default calendar ID throws, that row is skipped.
         */
        public SOCSCalendar[] getSubscribedCalendar() {
            ArrayList<SOCSCalendar> cals = new ArrayList<SOCSCalendar>();
            
            int i;
            for (i = 0; i < _data.size(); i++) 
            {
            	if(_data.get(i).get_changed() && _data.get(i).getSubscribed())
            	{
	                try {
						if (_data.get(i).getCalID().compareTo(_scals.get(i).getCalStore().getDefaultCalendarId()) != 0)
							cals.add(_scals.get(i));
				} catch (ServiceException e) {
					e.printStackTrace();
				}
            	}
            }        	

            SOCSCalendar[] ret = new SOCSCalendar[cals.size()];
            cals.toArray(ret);

            return ret;
        }

        public SOCSCalendar[] getUnSubscribedCalendar() {
            ArrayList<SOCSCalendar> cals = new ArrayList<SOCSCalendar>();
            
            int i;
            for (i = 0; i < _data.size(); i++) 
            {
            	if(_data.get(i).get_changed() && _data.get(i).getSubscribed()==false)
            	{
	                try {
						if (_data.get(i).getCalID().compareTo(_scals.get(i).getCalStore().getDefaultCalendarId()) != 0)
							cals.add(_scals.get(i));
						// Runs for each changed unticked row, the default calendar included, even
						// though that row is not returned; lookups by ID take the first match.
						_unscals.add(_cachedStore.getCalendar(_scals.get(i).getCalID()));
				} catch (ServiceException e) {
					e.printStackTrace();
				}
            	}
            }        	

            SOCSCalendar[] ret = new SOCSCalendar[cals.size()];
            cals.toArray(ret);

            return ret;
        }

        /**
         * Rebuilds the visible rows from _allcals, and does nothing before the first search. An empty
         * searchStr matches every calendar, because contains("") is true. Rebuilt rows start
         * unchanged with each calendar's current flag, so pending toggles are lost.
         */
        public void filter(String searchStr,int filter) {
            if (_allcals == null)
                return;
            int len = _allcals.length;
            // Rows are rebuilt from _allcals, so any toggle not yet applied with OK is discarded.
            removeall();

            for (int i = 0; i < len; i++) {
                switch (filter) {
                case 0:
                    if (_allcals[i].getCalID().contains(searchStr) ||
                        _allcals[i].getDisplayName().contains(searchStr))
                    	add(_allcals[i], new FolderTableItem(_allcals[i], 
                    						_allcals[i].get_calSubscribed()));
                    break;
                case 1:
                    if (_allcals[i].getCalID().contains(searchStr))
                    	add(_allcals[i], new FolderTableItem(_allcals[i], 
                    						_allcals[i].get_calSubscribed()));
                    break;
                // Index 2 falls through to 3, so both match against the display name, as columns 2
                // and 3 do in getValueAt.
                case 2:                		
                case 3:
                    if (_allcals[i].getDisplayName().contains(searchStr))
                    	add(_allcals[i], new FolderTableItem(_allcals[i], 
                    						_allcals[i].get_calSubscribed()));
                    break;
                default:
                    break;
                }
            }           
        }

        /**
         * A null user, from a cancelled prompt, leaves both the rows and _allcals as they were.
         */
        public void search(String user) {
            if (user != null) {
                // Rows are cleared before the store call, so a ServiceException leaves the table
                // empty or holding only the rows added before it.
                removeall();
            	try {
	                _dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	        		_allcals = _store.searchCalendars(user);
	        		for (SOCSCalendar scal : _allcals) {
	        			boolean calSubscribed = false;
	        			// Subscription state comes from the store's own lookup by ID. When that is
	        			// null the row shows unticked and set_calSubscribed is not called on scal.
	        			SOCSCalendar realcal = _store.getCalendar(scal.getCalID());
	        			if(realcal != null)
	        			{
	        				calSubscribed = realcal.isSubscribed();
	        				// Stored on the search result so that filter and setValueAt use it as
	        				// the baseline.
	        				scal.set_calSubscribed(calSubscribed);
	        				add(scal, new FolderTableItem(scal, calSubscribed));
	        			}
	        			else
	        				add(scal, new FolderTableItem(scal, false));
	        		}
        	} catch (ServiceException e) {
				e.printStackTrace();
			} finally {
				// Runs after success and after a ServiceException, so the wait cursor never stays.
				_dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			}
        }
    }

    /**
     * One table row: the tick as currently shown and whether it differs from the baseline; ID and
     * name are read from the wrapped calendar.
     */
    class FolderTableItem {
        boolean _calSubscribed;
        SOCSCalendar _sCal;
        boolean _changed;

        public FolderTableItem(SOCSCalendar sCal, boolean calSubscribed) {
            _calSubscribed = calSubscribed;
            _sCal = sCal;
            // Every new row starts unchanged, matching its baseline.
            _changed = false;
        }

        public boolean getSubscribed() {
            return _calSubscribed;
        }

        public String getCalID() {
            return _sCal.getCalID();
        }

        public String getCalName() {
            return _sCal.getDisplayName();
        }

        public void setSubscribed(Boolean value) {
            _calSubscribed = value;
        }

        public SOCSCalendar getCalendar() {
            return _sCal;
        }

        public boolean get_changed() {
            return _changed;
        }

        public void set_changed(boolean value) {
            _changed = value;
        }
    }

    /**
     * Maps each action command set in updateUI to its handler; Filter and Enter in the text field
     * both run onFilter.
     */
    private class Handler implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            String command = ev.getActionCommand();

            if (command == "Filter" || command == "SearchText") {
                onFilter();
            } else if (command == "Clear") {
                onClear();
            } else if (command == "Search") {
                onSearch();
            } else if (command == "OK") {
                onOK();
            } else if (command == "Cancel") {
                onCancel();
            }        
        }
    }
}
