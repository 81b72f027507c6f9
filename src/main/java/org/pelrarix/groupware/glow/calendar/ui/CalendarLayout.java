/*
 * Builds the Swing component trees for the calendar module's main window, toolbar, item editors
 * and dialogs, and swaps the day, week, list and to-do views in the main split pane.
 * createContainerMap compares the container key by identity and calls a private builder. Each
 * builder returns a new HashMap holding the root component under CONTAINER_KEY and every control a
 * caller needs under the key constants declared here or in CalendarController. add and remove
 * later change a built container through getContainerMap: they swap views in the event/to-do split
 * pane, append or drop calendar check box and label rows, or replace the component shown in the
 * connector dialog. Most builders reuse one GridBagConstraints and one Insets object between add
 * calls, which works because GridBagLayout copies the constraints at each add.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.AbstractLayout;
import com.sun.java.swing.app.Module;
import com.sun.java.swing.app.Utilities;
import com.sun.java.swing.calendar.DatePicker;
import com.sun.java.swing.calendar.DateSpan;
import com.sun.java.swing.calendar.DateUtils;
import com.sun.java.swing.calendar.MonthView;
import com.sun.java.swing.calendar.PopupButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Overrides createContainerMap to build containers on demand, and add and remove to change them
 * afterwards. getContainerMap, getContainer and any container key not handled here come from
 * AbstractLayout.
 */
class CalendarLayout extends AbstractLayout {
    /**
     * Component and container keys. createContainerMap, add and remove compare them with ==, not
     * equals, so callers must pass these constants and not equal strings built at run time. Java
     * interns equal string literals, so constants with the same text, such as
     * L_EC_LOCATION_TEXT_FIELD and L_TC_LOCATION_TEXT_FIELD, are the same object. Each container
     * gets its own map, so such pairs never meet, but they must not both be used as keys in one
     * map.
     */
    static final Object L_EC_APPOINTMENT = "appointment";
    static final Object L_EC_LOCATION_TEXT_FIELD = "locationTextField";
    static final Object L_EC_SUMMARY_TEXT_FIELD = "summaryTextField";
    static final Object L_EC_DESCRIPTION_TEXT_AREA = "descriptionTextArea";
    static final Object L_EC_START_DATE_PICKER = "startDatePicker";
    static final Object L_EC_END_DATE_PICKER = "endDatePicker";
    static final Object L_EC_START_TIME_COMBO_BOX = "startTimeComboBox";
    static final Object L_EC_END_TIME_COMBO_BOX = "endTimeComboBox";
    static final Object L_EC_ALL_DAY_CHECK_BOX = "allDayCheckBox";
    static final Object L_EC_FREE_BUSY_COMBO_BOX = "freeBusyComboBox";
    static final Object L_EC_CATEGORIES_BUTTON = "categoriesButton";
    static final Object L_EC_CATEGORIES_TEXT_FIELD = "categoriesTextField";
    /**
     * Keys for the to-do editor built by createTodoContainer. Several share their text with the
     * appointment editor's keys and so stand for the same key object, but they are stored in a
     * separate map.
     */
    static final Object L_TC_TODO = "todo";
    static final Object L_TC_LOCATION_TEXT_FIELD = "locationTextField";
    static final Object L_TC_SUMMARY_TEXT_FIELD = "summaryTextField";
    static final Object L_TC_DESCRIPTION_TEXT_AREA = "descriptionTextArea";
    static final Object L_TC_START_DATE_PICKER = "startDatePicker";
    static final Object L_TC_DUE_DATE_PICKER = "dueDatePicker";
    static final Object L_TC_START_TIME_COMBO_BOX = "startTimeComboBox";
    static final Object L_TC_DUE_TIME_COMBO_BOX = "dueTimeComboBox";
    static final Object L_TC_CATEGORIES_BUTTON = "categoriesButton";
    static final Object L_TC_CATEGORIES_TEXT_FIELD = "categoriesTextField";
    static final Object L_TC_STATUS_COMBO_BOX = "statusComboBox";
    static final Object L_TC_PRIORITY_COMBO_BOX = "priorityComboBox";
    static final Object L_TC_COMPLETE_SPINNER = "completeSpinner";
    static final Object L_TC_OWNER_TEXT_FIELD = "ownerTextField";
    /**
     * Recurrence editor keys. createRecurrenceContainer places only some of these components; it
     * creates the rest and stores them in the map with no parent.
     */
    static final Object L_EC_RECURRENCE = "recurrence";
    static final Object L_EC_NO_RECURRENCE_RADIO_BUTTON = "noRecurrenceRadioButton";
    static final Object L_EC_SIMPLE_RECURRENCE_RADIO_BUTTON = "simpleRecurrenceRadioButton";
    static final Object L_EC_DYNAMIC_PANEL = "dynamicPanel";
    static final Object L_EC_EVERY_LABEL = "everyLabel";
    static final Object L_EC_ON_LABEL = "onLabel";
    static final Object L_EC_ON_THE_LABEL = "onTheLabel";
    static final Object L_EC_OCCURENCES_LABEL = "occurencesLabel";
    static final Object L_EC_OCCURENCES_FORMATTED_TEXT_FIELD = "occurencesFormattedTextField";
    static final Object L_EC_INTERVAL_FORMATTED_TEXT_FIELD = "intervalFormattedTextField";
    static final Object L_EC_END_TYPE_COMBO_BOX = "endTypeComboBox";
    static final Object L_EC_FREQ_COMBO_BOX = "frequencyComboBox";
    static final Object L_EC_END_RECURRENCE_DATE_PICKER = "endRecurrenceDatePicker";
    static final Object L_EC_MONTH_RECUR_TYPES_COMBO_BOX = "monthRecurTypesComboBox";
    static final Object L_EC_DAY_OF_MONTH_FORMATTED_TEXT_FIELD = "dayOfMonthFormattedTextField";
    static final Object L_EC_DAY_OF_WEEK_COMBO_BOX = "dayOfWeekComboBox";
    static final Object L_EC_WEEKDAY_SELECTOR = "weekdayPicker";
    static final Object L_EC_RECURRENCE_PREVIEW = "recurrencePreview";
    /**
     * Reminder editor keys. The relative and absolute radio buttons share one ButtonGroup, so at
     * most one of the two reminder forms is chosen at a time.
     */
    static final Object L_EC_REMINDER = "reminder";
    static final Object L_EC_REMINDER_ACTION_COMBO_BOX = "reminderActionComboBox";
    static final Object L_EC_REMINDER_RELATIVE_RADIO_BUTTON = "reminderRelativeRadioButton";
    static final Object L_EC_REMINDER_ABSOLUTE_RADIO_BUTTON = "reminderAbsoluteRadioButton";
    static final Object L_EC_REMINDER_TIME_FORMATTED_TEXT_FIELD = "reminderTimeFormattedTextField";
    static final Object L_EC_REMINDER_FREQ_COMBO_BOX = "reminderFrequencyComboBox";
    static final Object L_EC_REMINDER_WHEN_COMBO_BOX = "reminderWhenComboBox";
    static final Object L_EC_REMINDER_APPT_WHEN_COMBO_BOX = "reminderAppointmentWhenComboBox";
    static final Object L_EC_REMINDER_DATE_PICKER = "reminderDatePicker";
    static final Object L_EC_REMINDER_TIME_COMBO_BOX = "reminderTimeComboBox";
    static final Object L_EC_REMINDER_LIST = "reminderList";
    static final Object L_EC_REMINDER_ADD_BUTTON = "reminderAddButton";
    static final Object L_EC_REMINDER_REMOVE_BUTTON = "reminderRemoveButton";
    /**
     * Scheduling page keys. The two free-busy keys hold different objects:
     * L_EC_SCHEDULING_FREEBUSY_TABLE holds the painter itself, and L_EC_SCHEDULING_FREEBUSY_PANEL
     * holds the scroll pane around it.
     */
    static final Object L_EC_SCHEDULING = "scheduling";
    static final Object L_EC_SCHEDULING_ATTENDEE_LIST = "schedulingAttendeeList";
    static final Object L_EC_SCHEDULING_ATTENDEE_PANE = "schedulingAttendeePane";
    static final Object L_EC_SCHEDULING_INVITE_BUTTON = "schedulingInviteButton";
    static final Object L_EC_SCHEDULING_OPTIONS_BUTTON = "schedulingOptionsButton";
    static final Object L_EC_SCHEDULING_FREEBUSY_TABLE = "schedulingFreebusyTable";
    static final Object L_EC_SCHEDULING_FREEBUSY_PANEL = "schedulingFreebusyPanel";
    static final Object L_EC_SCHEDULING_PICKPREV_BUTTON = "schedulingPickprevButton";
    static final Object L_EC_SCHEDULING_PICKNEXT_BUTTON = "schedulingPicknextButton";
    static final Object L_EC_SCHEDULING_AUTOPICK_BUTTON = "schedulingAutopickButton";
    static final Object L_EC_SCHEDULING_START_DATE_PICKER = "schedulingStartDatePicker";
    static final Object L_EC_SCHEDULING_END_DATE_PICKER = "schedulingEndDatePicker";
    static final Object L_EC_SCHEDULING_START_TIME_COMBO_BOX = "schedulingStartTimeComboBox";
    static final Object L_EC_SCHEDULING_END_TIME_COMBO_BOX = "schedulingEndTimeComboBox";
    static final Object L_EC_SCHEDULING_OPTIONS_MENU = "schedulingOptionsMenu";
    static final Object L_EC_SCHEDULING_AUTO_PICK_MENU = "schedulingAutoPickMenu";
    /**
     * Categories dialog keys, each resolved in the map built by createCategoriesContainer.
     */
    static final Object L_CATEGORIES = "categories";
    static final Object L_CAT_ADD_BUTTON = "categoriesAddButton";
    static final Object L_CAT_RESET_BUTTON = "categoriesResetButton";
    static final Object L_CAT_ADD_TEXT_FIELD = "categoriesAddTextField";
    static final Object L_CAT_LIST = "categoriesList";
    static final Object L_CAT_OK_BUTTON = "categoriesOkButton";
    static final Object L_CAT_CANCEL_BUTTON = "categoriesCancelButton";
    // Keys used for goto date dialog
    static final Object L_GOTODATE = "gotodialog";
    static final Object L_GOTODATE_OKBUTTON = "okButton";
    static final Object L_GOTODATE_DATEPICKER = "datePicker";
    static final Object L_GOTODATE_VIEWTYPE = "viewType";
    static final Object L_GOTODATE_CANCELBUTTON = "cancelButton";
    
    // Keys used for Create Exchange Calendar Dialog
    static final Object L_CREATE_EXCHANGE_CALENDAR = "createExchangeCalendar";
    /**
     * The folder-type key holds a combo whose index 0 is the event folder label and index 1 the
     * to-do folder label, in the order of the array built by the new-calendar builder.
     */
    static final Object L_CREATE_EXCHANGE_CALENDAR_OKBUTTON = "createExchangeCalendarOK";
    static final Object L_CREATE_EXCHANGE_CALENDAR_CANCELBUTTON = "createExchangeCalendarCancel";
    static final Object L_CREATE_EXCHANGE_CALENDAR_NAME = "createExchangeCalendarName";
    static final Object L_CREATE_EXCHANGE_CALENDAR_FOLDER_TYPE = "createExchangeCalendarType";
    /**
     * Alarm window keys. The two labels under L_ALARM_EVENT_LABEL and L_ALARM_TIME_LABEL start
     * with empty text.
     */
    static final Object L_EC_ALARM = "alarm";
    static final Object L_ALARM_EVENT_LABEL = "alarmEventLabel";
    static final Object L_ALARM_TIME_LABEL = "alarmTimeLabel";
    static final Object L_ALARM_EVENT_TABLE = "alarmEventTable";
    static final Object L_ALARM_SNOOZE_BUTTON = "alarmSnoozeButton";
    static final Object L_ALARM_SNOOZE_COMBO = "alarmSnoozeCombo";
    static final Object L_ALARM_DISMISS_BUTTON = "alarmDismissButton";
    static final Object L_ALARM_DISMISS_ALL_BUTTON = "alarmDismissAllButton";
    static final Object L_ALARM_OPEN_BUTTON = "alarmOpenButton";
    static final Object L_ALARM_COMBO_LABEL = "alarmComboLabel";
    /**
     * Connector dialog keys. L_CC_CONNECTOR is never a map key; add uses it as a client property
     * on the dialog's root panel to find and replace the connector currently shown.
     */
    static final Object L_CC = "calendarConnector";
    static final Object L_CC_SCROLLPANE = "cc.scrollpane";
    static final Object L_CC_CONNECTOR  = "cc.connector";
    static final Object L_CC_OK_BUTTON = "cc.okButton";
    static final Object L_CC_CANCEL_BUTTON = "cc.cancelButton";
    /**
     * Keys for the connecting dialog: a label, an indeterminate progress bar that has no key, and
     * a cancel button.
     */
    static final Object L_CCD = "calendarConnecting";
    static final Object L_CCD_LABEL = "ccd.label";
    static final Object L_CCD_CANCEL_BUTTON = "ccd.cancel";
    // Keys used for Exchange Permission Dialog
    static final Object L_PC_EXCHANGE = "ExchangePermission";
    /**
     * Edit and delete rights each have three radio keys (none, own, all). The buttons sit in two
     * separate ButtonGroups, so each right keeps its own single choice.
     */
    static final Object L_PC_EXCHANGE_ROLE_LIST = "exchangePermissionRoleList";
    static final Object L_PC_EXCHANGE_ADD_BUTTON = "exchageAddButton";
    static final Object L_PC_EXCHANGE_REMOVE_BUTTON = "exchangeRemoveButton";
    static final Object L_PC_EXCHANGE_PERMISSION_PANEL = "exchangePermissionPanel";
    static final Object L_PC_EXCHANGE_ROLE_COMBOX = "exchangeRoleCombox";
    static final Object L_PC_EXCHANGE_CREATEITEM_CHECKBOX = "exchangeCreateItemCheckbox";
    static final Object L_PC_EXCHANGE_FOLDEROWNER_CHECKBOX = "exchangeFolderOwnerCheckbox";
    static final Object L_PC_EXCHANGE_READITEM_CHECKBOX = "exchangeReadItemCheckbox";
    static final Object L_PC_EXCHANGE_FOLDERCONTACT_CHECKBOX = "exchangeFolderContactCheckbox";
    static final Object L_PC_EXCHANGE_CREATESUBFOLDER_CHECKBOX = "exchangeCreateSubFolderCheckbox";
    static final Object L_PC_EXCHANGE_FOLDERVISIBLE_CHECKBOX = "exchangeFolderVisibleCheckbox";
    static final Object L_PC_EXCHANGE_EDIT_NONE_RADIOBUTTON = "exchangeEditNoneRadioButton";
    static final Object L_PC_EXCHANGE_EDIT_OWN_RADIOBUTTON = "exchangeEditOwnRadioButton";
    static final Object L_PC_EXCHANGE_EDIT_ALL_RADIOBUTTON = "exchangeEditAllRadioButton";
    static final Object L_PC_EXCHANGE_DELETE_NONE_RADIOBUTTON = "exchangeDeleteNoneRadioButton";
    static final Object L_PC_EXCHANGE_DELETE_OWN_RADIOBUTTON = "exchangeDeleteOwnRadioButton";
    static final Object L_PC_EXCHANGE_DELETE_ALL_RADIOBUTTON = "exchangeDeleteAllRadioButton";
    static final Object L_PC_EXCHANGE_OK_BUTTON = "exchangeOkButton";
    static final Object L_PC_EXCHANGE_CANCEL_BUTTON = "exchangeCancelButton";
    // Keys used for user input dialog
    static final Object L_UC_USER = "UserInput";
    static final Object L_UC_USER_TEXTFIELD = "UserInputTextField";
    static final Object L_UC_USER_OK_BUTTON = "UserInputOKButton";
    static final Object L_UC_USER_CANCEL_BUTTON = "UserInputCancelButton";

    // Keys used for the SunONE permission dialog.
    static final Object L_PC_SUNONE = "SunONEPermission";
    /**
     * L_PC_SUNONE_TAB holds the tabbed pane. The Add and Remove buttons on the permission and
     * owner tabs have separate keys even though they share resource labels.
     */
    static final Object L_PC_SUNONE_TAB = "SunONETab";
    static final Object L_PC_SUNONE_TABLE = "SunONETable";
    static final Object L_PC_SUNONE_PER_ADD_BUTTON = "SunONEPermissionAdd";
    static final Object L_PC_SUNONE_PER_REMOVE_BUTTON = "SunONEPermissionRemove";
    static final Object L_PC_SUNONE_OWN_ADD_BUTTON = "SunONEOwnerAdd";
    static final Object L_PC_SUNONE_OWN_REMOVE_BUTTON = "SunONEOwnerRemove";
    static final Object L_PC_SUNONE_OWN_LIST = "SunONEOwnerList";
    static final Object L_PC_SUNONE_OK_BUTTON = "SunONEOkButton";
    static final Object L_PC_SUNONE_CANCEL_BUTTON = "SunONECancelButton";
    
    // Keys used for Exchange subscription Dialog
    static final Object L_SC_EXCHANGE = "ExchangeSubscription";
    /**
     * Folder subscription dialog keys: a table, Add and Remove beside it, and OK/Cancel below.
     */
    static final Object L_SC_EXCHANGE_FOLDER_TABLE = "ExchangeSubscriptionFolderTable";
    static final Object L_SC_EXCHANGE_ADD_BUTTON = "ExchangeSubscriptionAddButton";
    static final Object L_SC_EXCHANGE_REMOVE_BUTTON = "ExchangeSubscriptionRemoveButton";
    static final Object L_SC_EXCHANGE_OK_BUTTON = "ExchangeSubscriptionOkButton";
    static final Object L_SC_EXCHANGE_CANCEL_BUTTON = "ExchangeSubscriptionCancelButton";

    // Keys used for the SunONE subscription dialog.
    static final Object L_SC_SUNONE = "SunOneSubscription";
    /**
     * Search subscription dialog keys. The filter combo, text field and button form the search row
     * above the table.
     */
    static final Object L_SC_SUNONE_FILTER_COMBOBOX = "SunONESubscriptionFilterComboBox";
    static final Object L_SC_SUNONE_FILTER_EDIT = "SunONESubscriptionFilterEdit";
    static final Object L_SC_SUNONE_FILTER_BUTTON = "SunONESubscriptionFilterButton";
    static final Object L_SC_SUNONE_TABLE = "SunONESubscriptionTable";
    static final Object L_SC_SUNONE_OK_BUTTON = "SunONESubscriptionOkButton";
    static final Object L_SC_SUNONE_CANCEL_BUTTON = "SunONESubscriptionCancelButton";
    static final Object L_SC_SUNONE_CLEAR_BUTTON = "SunONESubscriptionClearButton";
    static final Object L_SC_SUNONE_SEARCH_BUTTON = "SunONESubscriptionSearchButton";
    static final Object L_SC_SUNONE_UNSUBSCRIBE_BUTTON = "SunONESubscriptionUnSubscribeButton";
    
    /**
     * Places a component in an already built container. In the main calendar container, the day,
     * week and list views take turns as the left component of the event/to-do split pane, the
     * to-do view goes on its right, and calendar check boxes and labels are appended as rows in
     * the calendars panel. In the connector dialog the component replaces the previous connector.
     * Any other container key or component key is ignored without error.
     */
    public void add(Object host, Object containerKey, 
	Object componentKey, Component component) {
	// Spacing comes from UIManager. getInt returns 0 when the key is missing or not an Integer,
	// which removes the gaps but does not fail.
	int xSpacing = UIManager.getInt("UI.xSpacing");
	int ySpacing = UIManager.getInt("UI.ySpacing");

	if (containerKey == CalendarController.L_CALENDAR) {
	    Map componentMap = (Map) getContainerMap(host, containerKey);
	    JPanel panel = ((JPanel) componentMap.get(CONTAINER_KEY));
	    // The event/to-do split pane created empty by createCalendarContainer. Views are swapped
	    // by replacing its left component.
	    JSplitPane sp = ((JSplitPane) componentMap.get(CalendarController.L_EVENT_TODO_SPLIT_PANE));
	    if (componentKey == CalendarController.L_DAY_VIEW) {
		// The divider position is saved before the swap and restored after it, so replacing the
		// view keeps the split the user had.
		int oldDivierlocation = sp.getDividerLocation();
		Component weekView = ((Component) componentMap.get(CalendarController.L_WEEK_VIEW));
		// The other two views are removed from both the split pane and the map. The map then names
		// only the view actually shown, and later swaps never act on a stale component.
		if (weekView != null) {
		    sp.remove(weekView);
		    componentMap.remove(CalendarController.L_WEEK_VIEW);
		}
		Component listView = ((Component) componentMap.get(CalendarController.L_LIST_VIEW));
		if (listView != null)  {
		    sp.remove(listView);
		    componentMap.remove(CalendarController.L_LIST_VIEW);
		}
		componentMap.put(CalendarController.L_DAY_VIEW, component);
		sp.setLeftComponent(component); 
		// A resize weight of 1.0 gives all extra width from window resizing to the left view, so
		// the to-do view on the right keeps its width.
		sp.setResizeWeight(1.0); 
		sp.setDividerLocation(oldDivierlocation);
		// revalidate and then repaint, so the new view is laid out and drawn at once. Every branch
		// here ends with the same pair.
		panel.revalidate();
		panel.repaint();
	    } else if (componentKey == CalendarController.L_WEEK_VIEW) {
		int oldDivierlocation = sp.getDividerLocation();
		Component daySP = ((Component) componentMap.get(CalendarController.L_DAY_VIEW));
		if (daySP != null) {
		    sp.remove(daySP);
		    componentMap.remove(CalendarController.L_DAY_VIEW);
		}
		Component listView = ((Component) componentMap.get(CalendarController.L_LIST_VIEW));
		if (listView != null)  {
		    sp.remove(listView);
		    componentMap.remove(CalendarController.L_LIST_VIEW);
		}
		componentMap.put(CalendarController.L_WEEK_VIEW, component);
		sp.setLeftComponent(component); 
		sp.setResizeWeight(1.0); 
		sp.setDividerLocation(oldDivierlocation);
		panel.revalidate();
		panel.repaint();
	    }  else if (componentKey == CalendarController.L_LIST_VIEW) {
		int oldDivierlocation = sp.getDividerLocation();
		Component daySP = ((Component) componentMap.get(CalendarController.L_DAY_VIEW));
		if (daySP != null) {
		    sp.remove(daySP);
		    componentMap.remove(CalendarController.L_DAY_VIEW);
		}
		Component weekView = ((Component) componentMap.get(CalendarController.L_WEEK_VIEW));
		if (weekView != null)  {
		    sp.remove(weekView);
		    componentMap.remove(CalendarController.L_WEEK_VIEW);
		}
		componentMap.put(CalendarController.L_LIST_VIEW, component);
		sp.setLeftComponent(component); 
		sp.setResizeWeight(1.0); 
		sp.setDividerLocation(oldDivierlocation);
		panel.revalidate();
		panel.repaint();
	    } else if (componentKey == CalendarController.L_TODO_VIEW) {
		sp.setRightComponent(component);
		componentMap.put(CalendarController.L_TODO_VIEW, component);
		component.setPreferredSize(new Dimension(300, 1000));
		component.setMinimumSize(new Dimension(0, 0));
		panel.revalidate();
		panel.repaint();
	    } else if (componentKey == CalendarController.L_CALENDAR_CHECK_BOX) {
		panel = ((JPanel) componentMap.get(CalendarController.L_CALENDARS_PANEL));
		int y = panel.getComponentCount()/2;
		panel.add(component, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0,
		    GridBagConstraints.WEST,  
		    GridBagConstraints.HORIZONTAL, new Insets(ySpacing, xSpacing, ySpacing, 0), 0, 0));
		panel.revalidate();
		panel.repaint();
			
	    } else if (componentKey == CalendarController.L_CALENDAR_LABEL) {
		panel = ((JPanel) componentMap.get(CalendarController.L_CALENDARS_PANEL));
		int y = panel.getComponentCount()/2;
		panel = ((JPanel) componentMap.get(CalendarController.L_CALENDARS_PANEL));	
		panel.add(component, new GridBagConstraints(1, y, 1, 1, 1.0, 0.0,  
		    GridBagConstraints.WEST,
		    GridBagConstraints.BOTH, new Insets(ySpacing, 0, ySpacing, xSpacing), 0, 0));
		
		panel.revalidate();
		panel.repaint();			
	    }
	    
	} else if (containerKey == L_CC) {
	    Map componentMap = (Map) getContainerMap(host, containerKey);
	    JPanel panel = ((JPanel) componentMap.get(CONTAINER_KEY));
	    Component connector = (Component) panel.getClientProperty(L_CC_CONNECTOR);
	    if (connector != null) {
		panel.remove(connector);
	    }
	    panel.add(component, new GridBagConstraints(1, 0, 1, 
		1, 1.0, 1.0, GridBagConstraints.CENTER, 
		GridBagConstraints.BOTH, new Insets(ySpacing, 0, 0, 0), 0, 0));
	    // Records the new connector so that the next add can find and replace it.
	    panel.putClientProperty(L_CC_CONNECTOR, component);
	    panel.revalidate();
	    panel.repaint();	    
	}
    }

    /**
     * Undoes add in the main calendar container. A calendar check box or label is taken out of its
     * parent panel; the to-do view is taken out of the split pane and the map. Other keys and
     * containers are ignored. The day, week and list views are not handled here; add replaces
     * them.
     */
    public void remove(Object host, Object containerKey, 
	Object componentKey, Component component) {
	if (containerKey == CalendarController.L_CALENDAR) {
	    Map componentMap = (Map) getContainerMap(host, containerKey);
	    if ((componentKey == CalendarController.L_CALENDAR_CHECK_BOX) || (componentKey == CalendarController.L_CALENDAR_LABEL)) {
		// The panel is found through the component's parent, so the component must still be
		// attached. A detached component has a null parent, and the remove call on the next line
		// would then throw a NullPointerException.
		JPanel panel = (JPanel) component.getParent();
		panel.remove(component);
		int count = panel.getComponentCount();
		GridBagLayout layout = (GridBagLayout) panel.getLayout();
		// Rows are rebuilt only when the count is even, that is, after both halves of a pair are
		// gone. For example, three rows hold 6 components. Removing a check box leaves 5, and
		// nothing moves. Removing its label leaves 4, and the loop gives components 0 to 3 the
		// cells (0,0), (1,0), (0,1), (1,1), closing the gap. This relies on the child order still
		// alternating check box, label.
		if (count%2 == 0) {
		    // Re-lay the remaining check box / label pairs row by row.
		    for(int counter = 0; counter < count; counter++) {
			if (counter%2 == 0) {
			    // counter/2 maps indices 2k and 2k+1 to row k. The check box at the even index
			    // takes column 0 with weight 0, as in add.
			    layout.setConstraints(panel.getComponent(counter), new GridBagConstraints(0, counter/2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST,  
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
			} else {
			    // The label at the odd index takes column 1 with weightx 1.0 and BOTH fill, again
			    // matching add.
			    layout.setConstraints(panel.getComponent(counter), new GridBagConstraints(1, counter/2, 1, 1, 1.0, 0.0,  
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));
			}
		    }
		    panel.revalidate();
		    panel.repaint();	
		}		
	    } else if (componentKey == CalendarController.L_TODO_VIEW) {
		JPanel panel = ((JPanel) componentMap.get(CONTAINER_KEY));
		JSplitPane sp = ((JSplitPane) componentMap.get(CalendarController.L_EVENT_TODO_SPLIT_PANE));
		sp.remove(component);
		componentMap.remove(CalendarController.L_TODO_VIEW);
		panel.revalidate();
		panel.repaint();
	    }
	}
    }	

    /**
     * Chooses, by key identity, the builder that creates a container's components. Each builder
     * returns a new map with the root component under CONTAINER_KEY; any key not listed here goes
     * to the superclass.
     */
    protected Map createContainerMap(Object host, Object containerKey) {
	if (containerKey == CalendarController.L_CALENDAR) 
	    return createCalendarContainer();
	else if (containerKey == L_CREATE_EXCHANGE_CALENDAR)
	    return createExchangeCalendarCreatorDialog();
	else if (containerKey == L_GOTODATE)
	    return createGotodateDialog();
	else if (containerKey == L_CATEGORIES) {
	    return createCategoriesContainer();
	} else if (containerKey == L_EC_APPOINTMENT) {
	    return createAppointmentContainer();
	} else if (containerKey == L_TC_TODO) {
	    return createTodoContainer(); 
	} else if (containerKey == L_EC_RECURRENCE) {
	    return createRecurrenceContainer();
	} else if (containerKey == L_EC_REMINDER) {
	    return createReminderContainer();
	} else if (containerKey == L_EC_SCHEDULING) {
	    return createSchedulingContainer();
	} else if (containerKey == L_EC_ALARM) {
	    return createAlarmContainer();
	} else if (containerKey == L_CC) {
	    return createCalendarConnector();
	} else if (containerKey == L_CCD) {
	    return createCalendarConnecting();
	} else if (containerKey == CalendarController.L_TOOLBAR) {
	    return createToolBar();
	} else if (containerKey == CalendarController.L_CALENDAR_MAIN_PANEL) {
	    return createMainPanel();
	} else if (containerKey == L_PC_EXCHANGE) {
	    return createExchangePermissionDialog();
	} else if (containerKey == L_PC_SUNONE) {
	    return createSunONEPermissionDialog();
	} else if (containerKey == L_SC_EXCHANGE) {
	    return createExchangeSubscriptionDialog();
	} else if (containerKey == L_SC_SUNONE) {
	    return createSunONESubscriptionDialog();
	} else if (containerKey == L_UC_USER) {
	    return createUserInputDialog();
	} else
	    return super.createContainerMap(host, containerKey);
    }
    
    ////////////////////////////////////////////////////////////////
    // Create Exchange Calendar.
    ////////////////////////////////////////////////////////////////
    private Map createExchangeCalendarCreatorDialog() {
	// Two-row form for naming a new calendar. Row 0 holds the name prompt and field with OK in
	// column 2; row 1 holds the folder-type label and combo with Cancel in column 2.
	Map componentMap = new HashMap();
	Module module = CalendarController.getCalendarController();
	JPanel panel = new JPanel(new GridBagLayout());
	panel.setOpaque(true);
	componentMap.put(CONTAINER_KEY, panel);

	// One constraints object serves every add. GridBagLayout copies it on add, so changing gridx,
	// gridy or insets afterwards affects only later components. Fields that are not reset carry
	// over, so weightx 1.0 and HORIZONTAL fill apply to all five components, the buttons included.
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weightx = 1.0;
	JLabel labelDate = new JLabel(module.getResourceAsString("calendar.nameprompt"));
	gbc.insets = new Insets(0, 10, 0, 0);
	panel.add(labelDate, gbc);
	JTextField calendarName = new JTextField();
	componentMap.put(L_CREATE_EXCHANGE_CALENDAR_NAME, calendarName);
	gbc.gridx = 1;
	panel.add(calendarName, gbc);

	gbc.gridy = 1;
	gbc.gridx = 0;
	gbc.insets = new Insets(0, 10, 0, 0);
	JLabel labelViewType = new JLabel(module.getResourceAsString("createExchangeCalendar.foldertype.label"));
	panel.add(labelViewType, gbc);
	// The folder-type choices come in a fixed order, event first and to-do second, so the combo's
	// selected index, 0 or 1, tells which type was picked.
	String[] viewTypes = {module.getResourceAsString("createExchangeCalendar.foldertype.event"),
	    module.getResourceAsString("createExchangeCalendar.foldertype.todo")};
	JComboBox comboViewTypes = new JComboBox(viewTypes);
	componentMap.put(L_CREATE_EXCHANGE_CALENDAR_FOLDER_TYPE, comboViewTypes);
	gbc.gridx = 1;
	gbc.gridy = 1;
	panel.add(comboViewTypes, gbc);

	gbc.gridx = 2;
	gbc.gridy = 0;
	gbc.insets = new Insets(0, 10, 0, 10);
	JButton okButton = new JButton(module.getResourceAsString("createExchangeCalendar.okbutton.label"));
	componentMap.put(L_CREATE_EXCHANGE_CALENDAR_OKBUTTON, okButton);
	panel.add(okButton, gbc);
	gbc.gridx = 2;
	gbc.gridy = 1;
	gbc.insets = new Insets(0, 10, 0, 10);
	JButton CancelButton = new JButton(module.getResourceAsString("createExchangeCalendar.cancelbutton.label"));
	componentMap.put(L_CREATE_EXCHANGE_CALENDAR_CANCELBUTTON, CancelButton);
	panel.add(CancelButton, gbc);
	return componentMap;
    }

    ////////////////////////////////////////////////////////////////
    // MonthView.
    ////////////////////////////////////////////////////////////////
    private class GMonthView extends MonthView {
	/**
	 * Registration with the shared ToolTipManager is needed because no fixed tool tip text is ever
	 * set. Without it, getToolTipText(MouseEvent) below would never be asked.
	 */
	public GMonthView() { 
	    ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
	    toolTipManager.registerComponent(this);
	}
	
	/**
	 * Builds the tip for the day under the pointer. getDayAt gives a time in milliseconds for that
	 * day, which becomes the span's start; DateUtils.endOfDayInMillis gives the end of the same
	 * day. The controller then turns that one-day span into the tip text.
	 */
	public String getToolTipText(MouseEvent e) {
	    long start = getDayAt(e.getX(), e.getY());
	    long end = DateUtils.endOfDayInMillis(start);
	    DateSpan d = new DateSpan(start, end);
	    if (d != null) {
		return CalendarController.getCalendarController().getToolTipString(d);
	    }
	    return null;
	}

	/**
	 * Every tip on this month view is a TranslucentToolTip instead of the default JToolTip.
	 */
	public JToolTip createToolTip() {
	    return new TranslucentToolTip();
	}
    }

    ////////////////////////////////////////////////////////////////
    // Calendar Container.
    ////////////////////////////////////////////////////////////////
    private Map createCalendarContainer() {
	// Builds the main calendar area: a search row across the top, and below it a horizontal split
	// pane. Its left side holds the month navigator above either the calendars list or the folder
	// tree. Its right side is the event/to-do split pane that add later fills with views. Each
	// part a controller needs is stored under a CalendarController key.
	int xSpacing = UIManager.getInt("UI.xSpacing");
	int ySpacing = UIManager.getInt("UI.ySpacing");
	Map componentMap = new HashMap();
	JPanel panel = new JPanel(new GridBagLayout());
	componentMap.put(CONTAINER_KEY, panel);

	// Created empty; its left and right components arrive later through add.
	JSplitPane sp = new JSplitPane();
	componentMap.put(CalendarController.L_EVENT_TODO_SPLIT_PANE, sp);

	Module module = CalendarController.getCalendarController();
	
	// Search panel.
	JPanel searchPanel = new JPanel(new GridBagLayout());
	// The search field combo's items come from the resource "calendar.searchField.list", which
	// must be a String[] or the cast below throws a ClassCastException while the container is
	// built.
	componentMap.put(CalendarController.L_SEARCH_PANEL, searchPanel);

	// Search/find field combo box.
	JComboBox searchField = new JComboBox(
		(String[]) module.getResourceAsObject("calendar.searchField.list"));
	componentMap.put(CalendarController.L_SEARCH_FIELD_COMBO_BOX, searchField);

	// Search/find keyword text field.
	JTextField searchKeyword = new JTextField();
	componentMap.put(CalendarController.L_SEARCH_KEYWORD_TEXT_FIELD, searchKeyword);

	// Search/find categories combo box.
	JComboBox searchCategories = new JComboBox();
	componentMap.put(CalendarController.L_SEARCH_CATEGORIES_COMBO_BOX, searchCategories);

	// Find and Clear buttons.
	JButton findButton = new JButton(module.getResourceAsString("calendar.findButton.text"));
	componentMap.put(CalendarController.L_FIND_BUTTON, findButton);
	JButton clearButton = new JButton(module.getResourceAsString("calendar.clearButton.text"));
	componentMap.put(CalendarController.L_CLEAR_BUTTON, clearButton);
	// The search row runs: field combo, keyword field, Find, Clear. The keyword field is the only
	// one with weightx 1.0, so it takes all spare width and the buttons stay at the line end.
	searchPanel.add(searchField, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
	    GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, xSpacing), 0, 0));
	searchPanel.add(searchKeyword, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
	    GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, xSpacing), 0, 0));
	searchPanel.add(findButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
	    GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 0, xSpacing), 0, 0));
	searchPanel.add(clearButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
	    GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	// The search panel spans both columns of row 0; the outer split pane goes in row 1.
	panel.add(searchPanel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
	    GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(ySpacing, xSpacing, ySpacing, xSpacing), 0, 0));
	
	JPanel monthPanel = new JPanel(new GridBagLayout());
	JPanel controlPanel = new JPanel(new GridLayout(1, 2));
	// Month navigation buttons. The one-row GridLayout gives previous and next equal halves of the
	// strip. The preferred size of width 0 and height 14 keeps the strip 14 pixels tall, while the
	// HORIZONTAL fill of the strip decides the width.
	JButton previous = new JButton(UIManager.getIcon("CalendarController.monthUp.image"));
	previous.setToolTipText(UIManager.getString("CalendarController.monthUp.tooltip"));
	previous.setPreferredSize(new Dimension(0, 14));
	componentMap.put(CalendarController.L_PREVIOUS_BUTTON, previous);
	JButton next = new JButton(UIManager.getIcon("CalendarController.monthDown.image"));
	next.setToolTipText(UIManager.getString("CalendarController.monthDown.tooltip"));
	next.setPreferredSize(new Dimension(0, 14));
	componentMap.put(CalendarController.L_NEXT_BUTTON, next);
	controlPanel.add(previous);
	controlPanel.add(next);
	monthPanel.add(controlPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,  
	    GridBagConstraints.CENTER,
	    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	
	// A GMonthView rather than a plain MonthView, so the navigator gets the per-day tool tips
	// defined above.
	MonthView monthView = new GMonthView();
	componentMap.put(CalendarController.L_MONTH_VIEW, monthView);
	monthView.setSelectionMode(3);
	monthPanel.add(monthView, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,  
	    GridBagConstraints.CENTER,
	    GridBagConstraints.BOTH, new Insets(ySpacing, 0, 0, 0), 0, 0));

	// Calendars list: a title label above a scroll pane holding calendarsPanel. add appends check
	// box and label rows to that GridBag panel, and remove re-lays them.
	JPanel calendarsContainer = new JPanel(new GridBagLayout());
	componentMap.put(CalendarController.L_CALENDARS_LIST_PANEL, calendarsContainer);

	// calendars title.
	JLabel calendarsLabel = new JLabel(CalendarController.getCalendarController().getResourceAsString("calendarController.calendars"));
	Utilities.setName(calendarsLabel, "CalendarController.calendarsLabel");
	calendarsContainer.add(calendarsLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,  
	    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

	JPanel calendarsPanel = new JPanel(new GridBagLayout());
	JScrollPane calendarsScrollPane = new JScrollPane(calendarsPanel);
	// A preferred size of 100 by 400 sizes the scroll pane at first; BOTH fill and weights of 1.0
	// still let it grow and shrink with the split pane.
	int calendarsScrollPaneHeight = 400;
	calendarsScrollPane.setPreferredSize(new Dimension(100, calendarsScrollPaneHeight));
	calendarsContainer.add(calendarsScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,  
	    GridBagConstraints.CENTER,
	    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	componentMap.put(CalendarController.L_CALENDARS_PANEL, calendarsPanel);
	Utilities.setName(calendarsPanel, "CalendarController.calendarPanel");
	// The folder tree is built whatever the preference says. Both it and the calendars list are
	// kept in the map, so either can be shown in the lower half of the left split pane.
	CalendarFolderTreeView folder = new CalendarFolderTreeView();
	componentMap.put(CalendarController.L_CALENDAR_FOLDER_TREE, folder);
	JScrollPane folderScrollPane = new JScrollPane(folder);
	JPanel folderPanel = new JPanel(new BorderLayout());
	folderPanel.add(folderScrollPane, BorderLayout.CENTER);
	componentMap.put(CalendarController.L_CALENDAR_FOLDER_TREE_PANEL, folderPanel);

	// The preference, false when unset, decides which lower pane the left split starts with. The
	// tree is refreshed only when it is the pane shown.
	boolean showFolder = module.getPreferences().get("calendar.view.showFolder", false);
	JSplitPane leftPanel = null;
	if (!showFolder) {
	    leftPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, monthPanel, 
		calendarsContainer);
	} else {
	    folder.refreshTree();
	    leftPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, monthPanel, 
		folderPanel);
	}
	leftPanel.setDividerSize(7);
	// The left split's divider is handed to the preferences under "monthpanel_calendars_pane",
	// with 300 as the default position.
	module.getPreferences().registerPanelDividerLocation(leftPanel, "monthpanel_calendars_pane", 300);
	componentMap.put(CalendarController.L_LEFT_PANEL, leftPanel);

	// Under the left split, two toggle buttons choose between list and folder. Their ButtonGroup
	// keeps at most one selected, and the list button starts selected.
	JPanel _lPanel = new JPanel(new BorderLayout());
	JPanel _switchfolderPanel = new JPanel();
	JToggleButton folderViewButton = new JToggleButton(UIManager.getIcon("Toolbar.foldertree.image"));
	folderViewButton.setToolTipText(UIManager.getString("Toolbar.foldertree.tooltip"));
	componentMap.put(CalendarController.L_CALENDAR_FOLDER_VIEW, folderViewButton);
	JToggleButton listViewButton = new JToggleButton(UIManager.getIcon("Toolbar.folderlist.image"));
	listViewButton.setToolTipText(UIManager.getString("Toolbar.folderlist.tooltip"));
	componentMap.put(CalendarController.L_CALENDAR_LIST_VIEW, listViewButton);
	_switchfolderPanel.add(listViewButton);
	_switchfolderPanel.add(folderViewButton);
	ButtonGroup buttonGroup = new ButtonGroup();
	buttonGroup.add(listViewButton);
	buttonGroup.add(folderViewButton);
	listViewButton.setSelected(true);
	_lPanel.add(leftPanel, BorderLayout.CENTER);
	_lPanel.add(_switchfolderPanel, BorderLayout.SOUTH);
	// Outer split: the navigator column on the left and the event/to-do split pane on the right.
	// The divider is 7 pixels wide and registered like the left one, with a default of 200.
	JSplitPane newsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _lPanel, sp);
	newsp.setDividerSize(7);
	module.getPreferences().registerPanelDividerLocation(newsp, "dayview_calendar_pane", 200);
	// Row 1 spans both columns with weights of 1.0, so the split pane takes all the space the
	// search row leaves.
	panel.add(newsp, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,  
	    GridBagConstraints.CENTER,
	    GridBagConstraints.BOTH, new Insets(ySpacing, 0, ySpacing, xSpacing), 0, 0));

	return componentMap;
    }

    ////////////////////////////////////////////////////////////////
    // Appointment Container.
    ////////////////////////////////////////////////////////////////
    private Map createAppointmentContainer() { 
	// Builds the appointment editor: summary and location at the top, a titled date-and-time
	// block, a description area that takes the spare height, and a categories button with its text
	// field at the bottom. One GridBagConstraints and one Insets object are reused throughout, so
	// each add uses whatever the last assignments left in them.
	int xSpacing = UIManager.getInt("UI.xSpacing");
	int ySpacing = UIManager.getInt("UI.ySpacing");
	Map componentMap = new HashMap();
	Module module = CalendarController.getCalendarController();
	JPanel appointmentPanel = new JPanel();
	componentMap.put(CONTAINER_KEY, appointmentPanel);

	appointmentPanel.setLayout(new GridBagLayout());

	GridBagConstraints gbc = new GridBagConstraints();
	// gbc.insets will point at this same Insets object, so each insets.set call changes the insets
	// of the next add. GridBagLayout keeps a copy of the constraints, insets included, at each
	// add, so earlier components keep the values they were added with.
	Insets insets = new Insets(0, 0, 0, 0);
	JPanel panel = new JPanel(new GridBagLayout());
	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.gridx = 0;
	gbc.gridy = 0;
	insets.set(0, 0, ySpacing, xSpacing);
	gbc.insets = insets;

	JLabel label = new JLabel(module.getResourceAsString("appt.summary.text"));
	panel.add(label, gbc);
	// From here on, fill, gridx, weightx and anchor stay as last set until changed. That is why
	// each block resets fill and weightx before adding a label.
	gbc.fill = GridBagConstraints.HORIZONTAL;	    
	gbc.gridx = 1;
	gbc.weightx = 1.0;	    
	insets.set(0, 0, ySpacing, 0);	    
	
	JTextField txtField = new JTextField();
	componentMap.put(L_EC_SUMMARY_TEXT_FIELD, txtField);
	panel.add(txtField, gbc);
	
	gbc.fill = GridBagConstraints.NONE;
	gbc.gridx = 0;
	gbc.gridy = 1;
	insets.set(0, 0, 0, xSpacing);
	gbc.weightx = 0.0;
	label = new JLabel(module.getResourceAsString("appt.location.text"));
	panel.add(label, gbc);
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx = 1;
	insets.set(0, 0, 0, 0);
	gbc.weightx = 1.0;
	txtField = new JTextField();
	componentMap.put(L_EC_LOCATION_TEXT_FIELD, txtField);
	panel.add(txtField, gbc);
	
	// The summary/location panel goes in row 0 of the editor. fill is still HORIZONTAL from the
	// location field, so the panel stretches across.
	gbc.gridx = 0;
	gbc.gridy = 0;
	insets.set(ySpacing, xSpacing, ySpacing, xSpacing);
	gbc.weightx = 1.0;
	appointmentPanel.add(panel, gbc);
	
	// Date and time block. Row 0 has the start label, a subpanel with the start date picker and
	// time combo, and the all-day check box. Row 1 mirrors it with the end fields and the
	// free/busy combo.
	panel = new JPanel(new GridBagLayout());
	panel.setBorder(new TitledBorder(module.getResourceAsString("appt.dateTime.text")));
	
	label = new JLabel(module.getResourceAsString("appt.startTime.text"));
	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.fill = GridBagConstraints.NONE;
	gbc.gridx = 0;
	gbc.gridy = 0;
	insets.set(0, xSpacing, ySpacing, xSpacing);
	gbc.weightx = 0.0;
	panel.add(label, gbc);

	// The date picker and time combo share a subpanel so they stay side by side in one column.
	// gridx and gridy now count cells inside panelStart, not the outer block.
	JPanel panelStart = new JPanel(new GridBagLayout());

	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx = 0;
	gbc.gridy = 0;
	insets.set(0, 0, ySpacing, xSpacing);
	gbc.weightx = 1.0;
	DatePicker datePicker = new DatePicker();
	componentMap.put(L_EC_START_DATE_PICKER, datePicker);
	panelStart.add(datePicker, gbc);

	gbc.anchor = GridBagConstraints.LINE_END;
	gbc.gridx = 1;
	insets.set(0, 0, ySpacing, xSpacing);
	JComboBox comboBox = new JComboBox();
	componentMap.put(L_EC_START_TIME_COMBO_BOX, comboBox);
	panelStart.add(comboBox, gbc);

	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.gridx = 1;
	gbc.gridy = 0;
	gbc.weightx = 1.0;
	insets.set(0, 0, 0, 0);
	// Back in the outer block, the start subpanel goes in column 1 of row 0. fill is still
	// HORIZONTAL from the picker, so the subpanel fills its column.
	panel.add(panelStart, gbc);
	
	gbc.anchor = GridBagConstraints.LINE_END;
	gbc.fill = GridBagConstraints.NONE;
	gbc.gridx = 2;
	insets.set(0, 0, ySpacing, xSpacing);
	gbc.weightx = 1.0;

	// With anchor LINE_END and fill NONE, the check box keeps its natural size at the right edge
	// of column 2.
	JCheckBox checkBox = new JCheckBox(module.getResourceAsString("appt.allDay.text"));
	componentMap.put(L_EC_ALL_DAY_CHECK_BOX, checkBox);
	panel.add(checkBox, gbc);
	    
	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.gridy = 1;
	gbc.gridx = 0;
	insets.set(0, xSpacing, ySpacing, xSpacing);
	gbc.weightx = 0.0;
	label = new JLabel(module.getResourceAsString("appt.endTime.text"));
	panel.add(label, gbc);	    

	JPanel panelEnd = new JPanel(new GridBagLayout());

	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx = 0;
	gbc.gridy = 0;
	insets.set(0, 0, ySpacing, xSpacing);
	gbc.weightx = 1.0;
	datePicker = new DatePicker();
	componentMap.put(L_EC_END_DATE_PICKER, datePicker);
	panelEnd.add(datePicker, gbc);

	gbc.anchor = GridBagConstraints.LINE_END;
	gbc.gridx = 1;
	insets.set(0, 0, ySpacing, xSpacing);
	comboBox = new JComboBox();
	componentMap.put(L_EC_END_TIME_COMBO_BOX, comboBox);
	panelEnd.add(comboBox, gbc);

	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.gridx = 1;
	gbc.gridy = 1;
	gbc.weightx = 1.0;
	insets.set(0, 0, 0, 0);
	panel.add(panelEnd, gbc);

	// A trailing FlowLayout with no vertical gap keeps the free/busy label and combo flush right
	// in column 2 without making the end row taller.
	FlowLayout flowLayout = new FlowLayout(FlowLayout.TRAILING);
	flowLayout.setVgap(0);

	JPanel panel2 = new JPanel(flowLayout);

	panel2.add(new JLabel(module.getResourceAsString("appt.markTime.text")));
	comboBox = new JComboBox();
	componentMap.put(L_EC_FREE_BUSY_COMBO_BOX, comboBox);
	panel2.add(comboBox);

	gbc.anchor = GridBagConstraints.LINE_END;
	gbc.fill = GridBagConstraints.NONE;
	gbc.gridx = 2;
	insets.set(0, 0, ySpacing, xSpacing);
	gbc.weightx = 1.0;
	panel.add(panel2, gbc);
			
	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx = 0;
	gbc.gridy = 1;
	insets.set(0, xSpacing, ySpacing, xSpacing);
	// The date block goes in row 1 of the editor. gbc.insets still points at the shared object,
	// now set to the block's outer margin.
	appointmentPanel.add(panel, gbc);	

	// The description spans rows 2 and 3 and has the editor's only weighty of 1.0, so all spare
	// height goes to it. JTextArea(5, 1) asks for 5 rows; the column count of 1 leaves the width
	// to the layout.
	gbc.fill = GridBagConstraints.BOTH;
	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.gridheight = 2;	    
	gbc.weightx = 1.0;	    
	gbc.weighty = 1.0;
	JTextArea textArea = new JTextArea(5, 1);
	componentMap.put(L_EC_DESCRIPTION_TEXT_AREA, textArea);
	appointmentPanel.add(new JScrollPane(textArea), gbc);	    
	
	// Categories row: the button at its natural size and the text field taking the rest.
	// gridheight and weighty are reset first, because the description left them at 2 and 1.0.
	panel = new JPanel(new GridBagLayout());
	gbc.fill = GridBagConstraints.NONE;
	gbc.gridheight = 1;
	gbc.gridx = 0;
	gbc.gridy = 0;
	insets.set(0, 0, 0, xSpacing);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;

	JButton button = new JButton(module.getResourceAsString("appt.categories.text"));
	componentMap.put(L_EC_CATEGORIES_BUTTON, button);
	panel.add(button, gbc);
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx = 1;
	insets.set(0, 0, 0, 0);
	gbc.weightx = 1.0;
	txtField = new JTextField();
	componentMap.put(L_EC_CATEGORIES_TEXT_FIELD, txtField);
	panel.add(txtField, gbc);

	// Row 4 is the first free row after the description's rows 2 and 3.
	gbc.gridx = 0;
	gbc.gridy = 4;
	insets.set(0, xSpacing, ySpacing, xSpacing);
	appointmentPanel.add(panel, gbc);
	
	return componentMap;
    }

    ////////////////////////////////////////////////////////////////
    // To Do Container.
    ////////////////////////////////////////////////////////////////
    private Map createTodoContainer() { 
	// Builds the to-do editor in the same pattern as the appointment editor: summary and location,
	// a separator, a date block with due and start rows plus status, priority and percent-complete
	// controls, the description, and the categories row. It uses the same shared constraints and
	// Insets, with the same carry-over rules.
	int xSpacing = UIManager.getInt("UI.xSpacing");
	int ySpacing = UIManager.getInt("UI.ySpacing");
	Map componentMap = new HashMap();
	Module module = CalendarController.getCalendarController();
	JPanel todoPanel = new JPanel();
	componentMap.put(CONTAINER_KEY, todoPanel);

	todoPanel.setLayout(new GridBagLayout());

	GridBagConstraints gbc = new GridBagConstraints();
	Insets insets = new Insets(0, 0, 0, 0);
	JPanel panel = new JPanel(new GridBagLayout());
	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.gridx = 0;
	gbc.gridy = 0;
	insets.set(0, 0, ySpacing, xSpacing);
	gbc.insets = insets;

	JLabel label = new JLabel(module.getResourceAsString("todo.summary.text"));
	panel.add(label, gbc);
	gbc.fill = GridBagConstraints.HORIZONTAL;	    
	gbc.gridx = 1;
	gbc.weightx = 1.0;	    
	insets.set(0, 0, ySpacing, 0);	    
	
	JTextField txtField = new JTextField();
	componentMap.put(L_TC_SUMMARY_TEXT_FIELD, txtField);
	panel.add(txtField, gbc);
	
	gbc.fill = GridBagConstraints.NONE;
	gbc.gridx = 0;
	gbc.gridy = 1;
	insets.set(0, 0, 0, xSpacing);
	gbc.weightx = 0.0;
	label = new JLabel(module.getResourceAsString("todo.location.text"));
	panel.add(label, gbc);
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx = 1;
	insets.set(0, 0, 0, 0);
	gbc.weightx = 1.0;
	txtField = new JTextField();
	componentMap.put(L_TC_LOCATION_TEXT_FIELD, txtField);
	panel.add(txtField, gbc);
	
	gbc.gridx = 0;
	gbc.gridy = 0;
	insets.set(ySpacing, xSpacing, ySpacing, xSpacing);
	gbc.weightx = 1.0;
	todoPanel.add(panel, gbc);
	
	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.gridy = 1;
	gbc.gridx = 0;
        // REMAINDER makes the separator span every column of its row. gridwidth goes back to 1
        // right after, so later adds are not widened.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	insets.set(0, xSpacing, ySpacing, xSpacing);
	gbc.weightx = 1.0;	    
        JSeparator separator = new JSeparator();
        todoPanel.add(separator, gbc);	    
        gbc.gridwidth = 1;

	// Date block. Row 0 is due date and time with status; row 1 is start date and time with
	// priority and complete. Both right-hand groups span columns 2 and 3.
	panel = new JPanel(new GridBagLayout());
	label = new JLabel(module.getResourceAsString("todo.dueDate.text"));
	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.gridx = 0;
	gbc.gridy = 0;
	insets.set(0, xSpacing, ySpacing, xSpacing);
	gbc.weightx = 0.0;
	panel.add(label, gbc);

	JPanel panelEnd = new JPanel(new GridBagLayout());
	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx = 0;
	gbc.gridy = 0;
	insets.set(0, 0, ySpacing, xSpacing);
	gbc.weightx = 1.0;
	DatePicker datePicker = new DatePicker();
	componentMap.put(L_TC_DUE_DATE_PICKER, datePicker);
	panelEnd.add(datePicker, gbc);
	gbc.anchor = GridBagConstraints.LINE_END;
	gbc.gridx = 1;
	insets.set(0, 0, ySpacing, xSpacing);

	JComboBox comboBox = new JComboBox();
	componentMap.put(L_TC_DUE_TIME_COMBO_BOX, comboBox);
	panelEnd.add(comboBox, gbc);
	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.gridx = 1;
	gbc.gridy = 0;
	gbc.weightx = 1.0;
	insets.set(0, 0, 0, 0);
	panel.add(panelEnd, gbc);

	FlowLayout flowLayout = new FlowLayout(FlowLayout.TRAILING);
	flowLayout.setVgap(0);
	JPanel panel2 = new JPanel(flowLayout);
	panel2.add(new JLabel(module.getResourceAsString("todo.status.text")));
	comboBox = new JComboBox();
	componentMap.put(L_TC_STATUS_COMBO_BOX, comboBox);
	panel2.add(comboBox);
	gbc.anchor = GridBagConstraints.LINE_END;
	gbc.fill = GridBagConstraints.NONE;
	gbc.gridx = 2;
        // The status group spans two columns; gridwidth is reset to 1 after the add.
        gbc.gridwidth = 2;
	insets.set(0, 0, ySpacing, xSpacing);
	gbc.weightx = 1.0;
	panel.add(panel2, gbc);
	gbc.gridwidth = 1;		

	label = new JLabel(module.getResourceAsString("todo.startDate.text"));
	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.fill = GridBagConstraints.NONE;
	gbc.gridx = 0;
	gbc.gridy = 1;
	insets.set(0, xSpacing, ySpacing, xSpacing);
	gbc.weightx = 0.0;
	panel.add(label, gbc);
	JPanel panelStart = new JPanel(new GridBagLayout());
	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx = 0;
	gbc.gridy = 0;
	insets.set(0, 0, ySpacing, xSpacing);
	gbc.weightx = 1.0;
	datePicker = new DatePicker();
	componentMap.put(L_TC_START_DATE_PICKER, datePicker);
	panelStart.add(datePicker, gbc);
	gbc.anchor = GridBagConstraints.LINE_END;
	gbc.gridx = 1;
	insets.set(0, 0, ySpacing, xSpacing);
	comboBox = new JComboBox();
	componentMap.put(L_TC_START_TIME_COMBO_BOX, comboBox);
	panelStart.add(comboBox, gbc);
	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.gridx = 1;
	gbc.gridy = 1;
	gbc.weightx = 1.0;
	insets.set(0, 0, 0, 0);
	panel.add(panelStart, gbc);
	flowLayout = new FlowLayout(FlowLayout.TRAILING);
	flowLayout.setVgap(0);
	panel2 = new JPanel(flowLayout);
	panel2.add(new JLabel(module.getResourceAsString("todo.priority.text")));
	comboBox = new JComboBox();
	componentMap.put(L_TC_PRIORITY_COMBO_BOX, comboBox);
	panel2.add(comboBox);
	panel2.add(new JLabel(module.getResourceAsString("todo.complete.text")));
	// JSpinner's default model is an integer starting at 0 with no minimum or maximum. This
	// builder sets no percent range.
	JSpinner spinner = new JSpinner();
	componentMap.put(L_TC_COMPLETE_SPINNER, spinner);
	panel2.add(spinner);
	gbc.anchor = GridBagConstraints.LINE_END;
	gbc.fill = GridBagConstraints.NONE;
	gbc.gridx = 2;
        gbc.gridwidth = 2;
	insets.set(0, 0, ySpacing, xSpacing);
	gbc.weightx = 1.0;
	panel.add(panel2, gbc);
        gbc.gridwidth = 1;	 
	
	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx = 0;
	gbc.gridy = 2;
	insets.set(0, xSpacing, ySpacing, xSpacing);
        todoPanel.add(panel, gbc);

 	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.gridy = 3;
	gbc.gridx = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	insets.set(0, xSpacing, ySpacing, xSpacing);
	gbc.weightx = 1.0;	    
        separator = new JSeparator();
        panel.add(separator, gbc);	    
        gbc.gridwidth = 1;
 
	// The description spans rows 4 and 5 with weighty 1.0, taking the spare height as in the
	// appointment editor.
	gbc.fill = GridBagConstraints.BOTH;
	gbc.gridx = 0;
	gbc.gridy = 4;
	gbc.gridheight = 2;	    
	gbc.weightx = 1.0;	    
	gbc.weighty = 1.0;
	JTextArea textArea = new JTextArea(5, 1);
	componentMap.put(L_TC_DESCRIPTION_TEXT_AREA, textArea);
	todoPanel.add(new JScrollPane(textArea), gbc);	    
	
	panel = new JPanel(new GridBagLayout());
	gbc.fill = GridBagConstraints.NONE;
	gbc.gridheight = 1;
	gbc.gridx = 0;
	gbc.gridy = 0;
	insets.set(0, 0, 0, xSpacing);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;

	JButton button = new JButton(module.getResourceAsString("todo.categories.text"));
	componentMap.put(L_TC_CATEGORIES_BUTTON, button);
	panel.add(button, gbc);
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx = 1;
	insets.set(0, 0, 0, 0);
	gbc.weightx = 1.0;
	txtField = new JTextField();
	componentMap.put(L_TC_CATEGORIES_TEXT_FIELD, txtField);
	panel.add(txtField, gbc);

	// The categories row goes in row 6, after the description's two rows.
	gbc.gridx = 0;
	gbc.gridy = 6;
	insets.set(0, xSpacing, ySpacing, xSpacing);
	todoPanel.add(panel, gbc);
	
	return componentMap;
    }

    ////////////////////////////////////////////////////////////////
    // Recurrence Picker.
    ////////////////////////////////////////////////////////////////
    private Map createRecurrenceContainer() { 
	// Builds the recurrence picker: a titled panel with a radio pair for no recurrence and simple
	// recurrence, a flow panel of editors, and a month view preview that takes the spare space.
	// Only some editors are placed. The rest are created with default values and stored in the map
	// with no parent, so they do not show until some code adds them to a container.
	int xSpacing = UIManager.getInt("UI.xSpacing");
	int ySpacing = UIManager.getInt("UI.ySpacing");	    
	Map componentMap = new HashMap();
	Module module = CalendarController.getCalendarController();
	Insets insets = new Insets(ySpacing, xSpacing, ySpacing, xSpacing);
	GridBagConstraints gbc = new GridBagConstraints();
	JPanel recurrencePanel = new JPanel(new GridBagLayout());

	// border!
	recurrencePanel.setBorder(new CompoundBorder(
	    new EmptyBorder(ySpacing, xSpacing, ySpacing, xSpacing), 
	    new TitledBorder(module.getResourceAsString("recur.recurType.text"))));
	componentMap.put(CONTAINER_KEY, recurrencePanel);

	// Both radio buttons join one ButtonGroup, so choosing one clears the other; neither starts
	// selected.
	ButtonGroup bg = new ButtonGroup();

	JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));

	JRadioButton radioButton = new JRadioButton(
	    module.getResourceAsString("recur.noRecurrence.text"));
	componentMap.put(L_EC_NO_RECURRENCE_RADIO_BUTTON, radioButton);
	bg.add(radioButton);
	// These constraints apply to the radio row as a whole, which is added at row 0 once both
	// buttons are in it. The FlowLayout row places the buttons itself.
	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.gridy = 0;
	gbc.insets = insets;
	gbc.weightx = 1.0;
	panel.add(radioButton);

	radioButton = new JRadioButton(
	    module.getResourceAsString("recur.simpleRecurrence.text"));
	componentMap.put(L_EC_SIMPLE_RECURRENCE_RADIO_BUTTON, radioButton);
	bg.add(radioButton);
	panel.add(radioButton);
	// This set runs after gbc.insets was assigned but before the add, so the radio row gets (0, x,
	// 0, x), not the (y, x, y, x) the object was created with.
	insets.set(0, xSpacing, 0, xSpacing);
	recurrencePanel.add(panel, gbc);

	FlowLayout flow = new FlowLayout(FlowLayout.LEADING);
	flow.setVgap(0);
	panel = new JPanel(flow);
	// The dynamic panel, a leading FlowLayout with no vertical gap, sits in row 1. It starts with
	// the every label, interval field, frequency combo and end-type combo, in that order.
	componentMap.put(L_EC_DYNAMIC_PANEL, panel);

	gbc.gridy = 1;
	insets.set(0, xSpacing, ySpacing, xSpacing);
	recurrencePanel.add(panel, gbc);

	JLabel label = new JLabel(
	    module.getResourceAsString("recur.every.text"));
	componentMap.put(L_EC_EVERY_LABEL, label);
	panel.add(label);    
	// The interval starts at the UIManager integer "EventController.defaultInterval", or 0 if the
	// key is missing. A JFormattedTextField with an Integer value edits it as a number.
	JFormattedTextField ftf = new JFormattedTextField(
	    Integer.valueOf(UIManager.getInt("EventController.defaultInterval")));
	componentMap.put(L_EC_INTERVAL_FORMATTED_TEXT_FIELD, ftf);
	panel.add(ftf);

	JComboBox comboBox = new JComboBox(
	    (String[]) module.getResourceAsObject("recur.freq.list"));
	componentMap.put(L_EC_FREQ_COMBO_BOX, comboBox);
	panel.add(comboBox);

	comboBox = new JComboBox(
	    (String[]) module.getResourceAsObject("recur.endType.list"));
	componentMap.put(L_EC_END_TYPE_COMBO_BOX, comboBox);
	panel.add(comboBox);

	// From here to the weekday selector, components go only into the map: month recurrence types,
	// day of week, end date, occurrence count and label, day of month, and the weekday selector.
	comboBox = new JComboBox(
	    (String[]) module.getResourceAsObject("recur.monthRecurTypes.list"));
	componentMap.put(L_EC_MONTH_RECUR_TYPES_COMBO_BOX, comboBox);

	comboBox = new JComboBox(
	    (String[]) module.getResourceAsObject("recur.dayOfWeek.list"));
	componentMap.put(L_EC_DAY_OF_WEEK_COMBO_BOX, comboBox);

	DatePicker datePicker = new DatePicker();
	componentMap.put(L_EC_END_RECURRENCE_DATE_PICKER, datePicker);
			    
	// The occurrence count defaults in the same way, from "EventController.defaultOccurences", or
	// 0 if the key is missing.
	ftf = new JFormattedTextField(
	    Integer.valueOf(UIManager.getInt("EventController.defaultOccurences")));
	componentMap.put(L_EC_OCCURENCES_FORMATTED_TEXT_FIELD, ftf);

	label = new JLabel(module.getResourceAsString("recur.occurences.text"));
	componentMap.put(L_EC_OCCURENCES_LABEL, label);

	// The day of month starts at the fixed value 1, not at a UIManager setting.
	ftf = new JFormattedTextField(new Integer(1));
	componentMap.put(L_EC_DAY_OF_MONTH_FORMATTED_TEXT_FIELD, ftf);

	WeekdaySelector weekdaySelector = new WeekdaySelector();
	componentMap.put(L_EC_WEEKDAY_SELECTOR, weekdaySelector);

	// A plain MonthView, not GMonthView, so the preview has no per-day tool tips.
	MonthView monthView = new MonthView();
	componentMap.put(L_EC_RECURRENCE_PREVIEW, monthView);

        // The preview fills row 2 with weighty 1.0 and takes the spare height; weightx is still
        // 1.0 from the radio row.
        gbc.anchor = GridBagConstraints.CENTER;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.gridy = 2;
	gbc.weighty = 1.0;
	recurrencePanel.add(monthView, gbc);

	return componentMap;
    }

    ////////////////////////////////////////////////////////////////
    // Reminder.
    ////////////////////////////////////////////////////////////////
    private Map createReminderContainer() {
	// Builds the reminder editor: an action combo on top; a two-row form choosing between a
	// relative reminder (amount, unit and two when combos) and an absolute date and time; then a
	// list of reminders with Add and Remove to its right.
	int xSpacing = UIManager.getInt("UI.xSpacing");
	int ySpacing = UIManager.getInt("UI.ySpacing");
	Map componentMap = new HashMap();
	Module module = CalendarController.getCalendarController();
	Insets insets = new Insets(0, 0, 0, 0);

	JPanel reminderPanel = new JPanel(new GridBagLayout());
	componentMap.put(CONTAINER_KEY, reminderPanel);
	GridBagConstraints gbc = new GridBagConstraints();
	insets.set(ySpacing, xSpacing, ySpacing, xSpacing);
	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.insets = insets;
	// REMAINDER makes the action combo the only component of row 0.
	gbc.gridwidth = GridBagConstraints.REMAINDER;

	JComboBox comboBox = new JComboBox(
	    (String[]) module.getResourceAsObject("reminder.action.list"));
	componentMap.put(L_EC_REMINDER_ACTION_COMBO_BOX, comboBox);
	reminderPanel.add(comboBox, gbc);

	JPanel panel = new JPanel(new GridBagLayout());

	// Relative row: radio button, amount field, unit combo and two when combos at gridx 0 to 4.
	// The absolute row below reuses columns 1 to 4, so its time combo lines up under the last when
	// combo.
	JRadioButton radioButton = new JRadioButton();
	// One ButtonGroup for both reminder forms, with neither selected at first.
	ButtonGroup buttonGroup = new ButtonGroup();
	buttonGroup.add(radioButton);
	componentMap.put(L_EC_REMINDER_RELATIVE_RADIO_BUTTON, radioButton);
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gbc.gridwidth = 1;
	insets.set(0, xSpacing, ySpacing, xSpacing);
	panel.add(radioButton, gbc);

	// The amount starts at the UIManager integer "EventController.defaultReminderTime", or 0 if
	// the key is missing.
	JFormattedTextField ftf = new JFormattedTextField(
	    Integer.valueOf(UIManager.getInt("EventController.defaultReminderTime")));
	componentMap.put(L_EC_REMINDER_TIME_FORMATTED_TEXT_FIELD, ftf);
	gbc.gridx = 1;
	insets.set(0, 0, ySpacing, xSpacing);
	panel.add(ftf, gbc);

	comboBox = new JComboBox((String[]) module.getResourceAsObject("reminder.freq.list"));
	componentMap.put(L_EC_REMINDER_FREQ_COMBO_BOX, comboBox);
	gbc.gridx = 2;
	panel.add(comboBox, gbc);
		    
	comboBox = new JComboBox( (String[]) module.getResourceAsObject("reminder.when.list"));
	componentMap.put(L_EC_REMINDER_WHEN_COMBO_BOX, comboBox);
	gbc.gridx = 3;
	panel.add(comboBox, gbc);

	comboBox = new JComboBox( (String[]) module.getResourceAsObject("reminder.apptWhen.list"));
	componentMap.put(L_EC_REMINDER_APPT_WHEN_COMBO_BOX, comboBox);
	gbc.gridx = 4;
	panel.add(comboBox, gbc);

	// The absolute row is row 1 of the form panel; these insets apply to its radio button.
	gbc.gridx = 0;
	gbc.gridy = 1;
	insets.set(0, xSpacing, ySpacing, xSpacing);
	
	radioButton = new JRadioButton();
	buttonGroup.add(radioButton);
	componentMap.put(L_EC_REMINDER_ABSOLUTE_RADIO_BUTTON, radioButton);
	panel.add(radioButton, gbc);
	gbc.gridx = 1;

	// The date picker spans columns 1 to 3 and fills them; gridwidth returns to 1 for the time
	// combo in column 4.
	gbc.gridwidth = 3;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	insets.set(0, 0, ySpacing, xSpacing);
	DatePicker datePicker = new DatePicker();
	componentMap.put(L_EC_REMINDER_DATE_PICKER, datePicker);
	panel.add(datePicker, gbc);
	gbc.gridx = 4;

	gbc.gridwidth = 1;
	comboBox = new JComboBox();
	componentMap.put(L_EC_REMINDER_TIME_COMBO_BOX, comboBox);
	panel.add(comboBox, gbc);

	// The form panel goes in row 1 of the reminder panel, under the action combo. fill NONE keeps
	// it at its preferred size, anchored LINE_START.
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.weightx = 0.0;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.fill = GridBagConstraints.NONE;
	insets.set(0, 0, 0, 0);
	reminderPanel.add(panel, gbc);

	// Reminder list. A RELATIVE width leaves the last column for the buttons, gridheight 7 covers
	// rows 2 to 8, and weights of 1.0 give it all the spare space. It is added directly, with an
	// etched border, not inside a scroll pane.
	gbc.gridwidth = GridBagConstraints.RELATIVE;
	gbc.gridheight = 7;
	gbc.gridy = 2;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	insets.set(0, xSpacing, ySpacing, xSpacing);
	JList list = new JList();
	list.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
	componentMap.put(L_EC_REMINDER_LIST, list);
	reminderPanel.add(list, gbc);
	// Add takes rows 2 and 3 and Remove takes rows 4 and 5 in column 1; HORIZONTAL fill gives both
	// buttons the same width.
	gbc.anchor = GridBagConstraints.LINE_END;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.gridheight = 2;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gbc.gridx = 1;
	gbc.gridy = 2;
	insets.set(0, 0, ySpacing, xSpacing);
	JButton button = new JButton(module.getResourceAsString("reminder.add.text"));
	componentMap.put(L_EC_REMINDER_ADD_BUTTON, button);
	reminderPanel.add(button, gbc);

	gbc.gridx = 1;
	gbc.gridy = 4;
	button = new JButton(module.getResourceAsString("reminder.remove.text"));
	componentMap.put(L_EC_REMINDER_REMOVE_BUTTON, button);
	reminderPanel.add(button, gbc);
	
	return componentMap;
    }

    ////////////////////////////////////////////////////////////////
    // Scheduling.
    ////////////////////////////////////////////////////////////////
    private Map createSchedulingContainer() {
	// Builds the scheduling page: an attendee table beside a free-busy chart with a label row
	// under the chart, invite and options buttons, previous/auto/next pick buttons, and a titled
	// block with start and end date and time.
	int xSpacing = UIManager.getInt("UI.xSpacing");
	int ySpacing = UIManager.getInt("UI.ySpacing");
	Map componentMap = new HashMap();
	Module module = CalendarController.getCalendarController();
	Insets insets = new Insets(0, 0, 0, 0);

	JPanel schedulingPanel = new JPanel(new GridBagLayout());
	componentMap.put(CONTAINER_KEY, schedulingPanel);
	GridBagConstraints gbc = new GridBagConstraints();

	JPanel meetingPanel = new JPanel(new GridBagLayout());
	// A label of two spaces fills cell (0,0), the attendee column's top row, beside the top of the
	// chart, which spans rows 0 and 1.
	JLabel label = new JLabel("  ");

	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	insets.set(0, 0, 0, xSpacing);
	gbc.insets = insets;

	meetingPanel.add(label, gbc);	

	String rowData[][] = new String[1][5];
	String columnName[] = (String[]) (String[]) module.getResourceAsObject("scheduling.attendee.table");
	// Returning false from getScrollableTracksViewportWidth lets the table keep its preferred
	// width. A wide table then scrolls horizontally in its scroll pane instead of being squeezed
	// to the viewport.
	JTable list = new JTable() {
	    public boolean getScrollableTracksViewportWidth() {
		return false;
	    }
	};
	componentMap.put(L_EC_SCHEDULING_ATTENDEE_LIST, list);
	JScrollPane scrollPane = new JScrollPane(list);
	componentMap.put(L_EC_SCHEDULING_ATTENDEE_PANE, scrollPane);

	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.BOTH;
	insets.set(0, 0, ySpacing, xSpacing);
	gbc.insets = insets;	
 	meetingPanel.add(scrollPane, gbc);	

	// A centered button row padded with two blank labels. FlowLayout ignores the gbc passed to
	// these adds; gbc matters only for the meetingPanel add below.
	JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	label = new JLabel("                  ");
	panel.add(label, gbc);
	JButton button = new JButton(module.getResourceAsString("scheduling.inviteButton.text"));
	componentMap.put(L_EC_SCHEDULING_INVITE_BUTTON, button);
	panel.add(button, gbc);
	button = new JButton(module.getResourceAsString("scheduling.optionsButton.text"));
	componentMap.put(L_EC_SCHEDULING_OPTIONS_BUTTON, button);
	panel.add(button, gbc);
	label = new JLabel("                  ");
	panel.add(label, gbc);
	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gbc.gridheight = 1;
	gbc.gridwidth = 1;
	insets.set(0, 0, ySpacing, 0);
	gbc.insets = insets;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	meetingPanel.add(panel, gbc);

	FreeBusyPainter painter = new FreeBusyPainter();
	// The vertical scroll bar is never shown and the horizontal one only as needed, so the chart
	// scrolls sideways only. The painter and its scroll pane are stored under separate keys.
	JScrollPane pane = new JScrollPane(painter, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	componentMap.put(L_EC_SCHEDULING_FREEBUSY_TABLE, painter);
	componentMap.put(L_EC_SCHEDULING_FREEBUSY_PANEL, pane);
	gbc.gridx = 1;
 	gbc.gridy = 0;
	gbc.gridwidth = 1;
	gbc.gridheight = 2;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	insets.set(0, 0, ySpacing, 0);
	gbc.insets = insets;	
	gbc.fill = GridBagConstraints.BOTH;
	meetingPanel.add(pane, gbc);

	// The label row under the chart shares its column and is not stored in the map.
	FreeBusyLabel freebusylabel = new FreeBusyLabel();
	gbc.gridy = 2;
	gbc.weighty = 0.0;
	gbc.fill = GridBagConstraints.BOTH;
	meetingPanel.add(freebusylabel, gbc);

	// meetingPanel spans both columns of row 0 and takes all spare space. Row 1 holds the pick
	// buttons in column 0 and the date block in column 1.
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.gridheight = 1;
	gbc.gridwidth = 2;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.BOTH;
	insets.set(ySpacing, xSpacing, 0, xSpacing);
	schedulingPanel.add(meetingPanel, gbc);
	panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
	button = new JButton(module.getResourceAsString("scheduling.pickprevButton.text"));
	componentMap.put(L_EC_SCHEDULING_PICKPREV_BUTTON, button);
	panel.add(button);

	button = new JButton(module.getResourceAsString("scheduling.autopickButton.text"));
	componentMap.put(L_EC_SCHEDULING_AUTOPICK_BUTTON, button);
	panel.add(button);

	button = new JButton(module.getResourceAsString("scheduling.picknextButton.text"));
	componentMap.put(L_EC_SCHEDULING_PICKNEXT_BUTTON, button);
	panel.add(button);
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.weighty = 0.0;
	gbc.weightx = 0.0;
	gbc.anchor = GridBagConstraints.CENTER;
	gbc.fill = GridBagConstraints.NONE;
	insets.set(0, xSpacing, ySpacing, 0);
	gbc.insets = insets;
	schedulingPanel.add(panel, gbc);

	// Date block: start label, date picker and time combo in row 0, and the end ones in row 1.
	// Only the picker column has weightx 1.0, so it absorbs the extra width.
	panel = new JPanel(new GridBagLayout());
	panel.setBorder(new TitledBorder(module.getResourceAsString("scheduling.dateTime.text")));
	
	label = new JLabel(module.getResourceAsString("scheduling.startTime.text"));
	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.fill = GridBagConstraints.NONE;
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	insets.set(0, xSpacing, ySpacing, xSpacing);
	gbc.insets = insets;
	panel.add(label, gbc);

	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx = 1;
	insets.set(0, 0, ySpacing, xSpacing);
	gbc.weightx = 1.0;
	DatePicker datePicker = new DatePicker();
	componentMap.put(L_EC_SCHEDULING_START_DATE_PICKER, datePicker);
	panel.add(datePicker, gbc);

	gbc.gridx = 2;
	gbc.anchor = GridBagConstraints.LINE_END;
	insets.set(0, 0, ySpacing, xSpacing);
	JComboBox comboBox = new JComboBox();
	componentMap.put(L_EC_SCHEDULING_START_TIME_COMBO_BOX, comboBox);
	panel.add(comboBox, gbc);

	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.gridy = 1;
	gbc.gridx = 0;
	insets.set(0, xSpacing, ySpacing, xSpacing);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	label = new JLabel(module.getResourceAsString("scheduling.endTime.text"));
	panel.add(label, gbc);

	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx = 1;
	insets.set(0, 0, ySpacing, xSpacing);
	datePicker = new DatePicker();
	componentMap.put(L_EC_SCHEDULING_END_DATE_PICKER, datePicker);
	panel.add(datePicker, gbc);

	gbc.gridx = 2;
	gbc.anchor = GridBagConstraints.LINE_END;
	insets.set(0, 0, ySpacing, xSpacing);
	comboBox = new JComboBox();
	componentMap.put(L_EC_SCHEDULING_END_TIME_COMBO_BOX, comboBox);
	panel.add(comboBox, gbc);
	// The block goes in column 1 of row 1, next to the pick buttons, and stretches horizontally.
	gbc.anchor = GridBagConstraints.CENTER;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	insets.set(0, xSpacing, ySpacing, xSpacing);
	gbc.insets = insets;
	gbc.gridx = 1;
	gbc.gridy = 1;
	gbc.weighty = 0.0;
	gbc.weightx = 1.0;
	schedulingPanel.add(panel, gbc);
	
	return componentMap;
    }

    ////////////////////////////////////////////////////////////////
    // Categories.
    ////////////////////////////////////////////////////////////////
    private Map createCategoriesContainer() {
	// Builds the categories dialog: a label, a list filling rows 1 to 10, a row with an entry
	// field plus Add and Reset, and OK/Cancel at the trailing edge of row 12.
	int xSpacing = UIManager.getInt("UI.xSpacing");
	int ySpacing = UIManager.getInt("UI.ySpacing");
	
	Map componentMap = new HashMap();
	Module module = CalendarController.getCalendarController();
	Insets insets = new Insets(0, 0, 0, 0);
	JPanel panel = new JPanel(new GridBagLayout());
	componentMap.put(CONTAINER_KEY, panel);
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.gridx = 0;
	gbc.gridy = 0;
	insets.set(ySpacing, xSpacing, ySpacing, xSpacing);
	gbc.insets = insets;
	gbc.weightx = 1.0;
	panel.add(new JLabel(module.getResourceAsString("categories.availCat.text")), gbc);
	gbc.fill = GridBagConstraints.BOTH;
	gbc.gridx = 0;
	gbc.gridy = 1;
	// gridheight 10 and weighty 1.0 make the list take the spare height. Because of this span, the
	// next row is 11.
	gbc.gridheight = 10;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.weighty = 1.0;
	JList list = new JList();
	componentMap.put(L_CAT_LIST, list);
	JScrollPane sp = new JScrollPane(list);
	panel.add(sp, gbc);
	gbc.fill = GridBagConstraints.NONE;
	gbc.gridy = 11;
	gbc.gridheight = 1;
	// RELATIVE makes the text field the next-to-last component of its row. The Add and Reset
	// buttons then take explicit columns 1 and 2 with width 1.
	gbc.gridwidth = GridBagConstraints.RELATIVE;
	gbc.weighty = 0.0;
	JTextField textField = new JTextField(10);
	componentMap.put(L_CAT_ADD_TEXT_FIELD, textField);
	panel.add(textField, gbc);
	gbc.gridx = 1;
	gbc.gridwidth = 1;
	insets.set(ySpacing, 0, ySpacing, ySpacing);
	JButton button = new JButton(module.getResourceAsString("categories.add.text"));
	componentMap.put(L_CAT_ADD_BUTTON, button);
	panel.add(button, gbc);

	gbc.gridx = 2;
	button = new JButton(module.getResourceAsString("categories.reset.text"));
	componentMap.put(L_CAT_RESET_BUTTON, button);
	panel.add(button, gbc);

	// OK and Cancel sit in a trailing FlowLayout, so they stay at the right edge in that order.
	JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.TRAILING));
	button = new JButton(module.getResourceAsString("categories.okButton.text"));
	componentMap.put(L_CAT_OK_BUTTON, button);
	panel2.add(button);
	button = new JButton(module.getResourceAsString("categories.cancelButton.text"));
	componentMap.put(L_CAT_CANCEL_BUTTON, button);
	panel2.add(button);
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx = 0;
	gbc.gridy = 12;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	insets.set(0, 0, 0, 0);
	gbc.weighty = 0.0;
	panel.add(panel2, gbc);

	return componentMap;
    }

    ////////////////////////////////////////////////////////////////
    // Main Panel in Application Frame.
    ////////////////////////////////////////////////////////////////
    private Map createMainPanel() {
	// Builds the main window's panel: the toolbar on the north side and the calendar container in
	// the center. Both come from getContainer with this layout as host and the CalendarController
	// keys that createContainerMap sends to createToolBar and createCalendarContainer.
	Map componentMap = new HashMap();
	Module module = CalendarController.getCalendarController();
	int xSpacing = UIManager.getInt("UI.xSpacing");
	int ySpacing = UIManager.getInt("UI.ySpacing");

	JPanel mainPanel = new JPanel(new BorderLayout());
	componentMap.put(CONTAINER_KEY, mainPanel);

	// tool bar
	JToolBar toolbar = (JToolBar) getContainer(this, CalendarController.L_TOOLBAR);

	// calendar
	JPanel panel = (JPanel) getContainer(this, CalendarController.L_CALENDAR);
	mainPanel.add(toolbar, BorderLayout.NORTH);
	mainPanel.add(panel, BorderLayout.CENTER);

	return componentMap;
    }
    ////////////////////////////////////////////////////////////////
    // Tool bar.
    ////////////////////////////////////////////////////////////////
    private Map createToolBar() {
	// Builds the calendar toolbar in a fixed order: a split New button, Print, the
	// prior/today/next browse buttons, and the day, week, month and list view toggles, with narrow
	// separators between the groups.
	Map componentMap = new HashMap();
	Module module = CalendarController.getCalendarController();
	int xSpacing = UIManager.getInt("UI.xSpacing");
	int ySpacing = UIManager.getInt("UI.ySpacing");
	JToolBar toolBar = new JToolBar();
	toolBar.setFloatable(false);
	// A left FlowLayout with 1-pixel gaps replaces the toolbar's default layout, packing the
	// buttons tightly at the left.
	toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
	componentMap.put(CONTAINER_KEY, toolBar);
	// New button
	JButton newLeftButton = new JButton();
	newLeftButton.setIcon(UIManager.getIcon("Toolbar.new.image"));
	newLeftButton.setToolTipText(UIManager.getString("Toolbar.new.tooltip"));
	// The left half of the New button is stored under A_NEW_EVENT, and the whole PopupButton under
	// L_TOOLBAR_NEW.
	componentMap.put(CalendarController.A_NEW_EVENT, newLeftButton);
	// The right-hand arrow opens a popup that Utilities.createPopup builds from the "newPopupMenu"
	// resource, which must be an Object[].
	JPopupMenu newMenu = Utilities.createPopup(
	    (Object[]) module.getResourceAsObject("newPopupMenu"));
	JButton newrightButton = new JButton();
	newrightButton.setIcon(UIManager.getIcon("Toolbar.new.arrow.image"));
	PopupButton newButton = new PopupButton(newLeftButton, newrightButton, newMenu);
	componentMap.put(CalendarController.L_TOOLBAR_NEW, newButton);

	// Print button
	JButton printButton = new JButton(UIManager.getIcon("Toolbar.print.image"));
	printButton.setToolTipText(UIManager.getString("Toolbar.print.tooltip"));
	componentMap.put(CalendarController.L_TOOLBAR_PRINT, printButton);

	// Browse buttons
	ButtonGroup browseBG = new ButtonGroup();
    
	// Prior button
	JButton priorButton = new JButton(UIManager.getIcon("Toolbar.prior.image"));
	priorButton.setToolTipText(UIManager.getString("Toolbar.prior.tooltip.dayview"));
	browseBG.add(priorButton);
	componentMap.put(CalendarController.L_TOOLBAR_PRIOR, priorButton);

	// Today button
	JButton todayButton = new JButton(UIManager.getIcon("Toolbar.today.image"));
	todayButton.setToolTipText(UIManager.getString("Toolbar.today.tooltip"));
	componentMap.put(CalendarController.L_TOOLBAR_TODAY, todayButton);
	browseBG.add(todayButton);

	// Next button
	JButton nextButton = new JButton(UIManager.getIcon("Toolbar.next.image"));
	nextButton.setToolTipText(UIManager.getString("Toolbar.next.tooltip.dayview"));
	componentMap.put(CalendarController.L_TOOLBAR_NEXT, nextButton);
	browseBG.add(nextButton);

	// View buttons
	// Day view
	JToggleButton dayViewTB = new JToggleButton(UIManager.getIcon("Toolbar.dayview.image"));
	dayViewTB.setToolTipText(UIManager.getString("Toolbar.dayview.tooltip"));
	componentMap.put(CalendarController.L_TOOLBAR_DAYVIEW, dayViewTB);
	
	// Week view
	JToggleButton weekViewTB = new JToggleButton(UIManager.getIcon("Toolbar.weekview.image"));
	weekViewTB.setToolTipText(UIManager.getString("Toolbar.weekview.tooltip"));
	componentMap.put(CalendarController.L_TOOLBAR_WEEKVIEW, weekViewTB);

	// Month view
	JToggleButton monthViewTB = new JToggleButton(UIManager.getIcon("Toolbar.monthview.image"));
	monthViewTB.setToolTipText(UIManager.getString("Toolbar.monthview.tooltip"));
	componentMap.put(CalendarController.L_TOOLBAR_MONTHVIEW, monthViewTB);

	// List view 
	JToggleButton listViewTB = new JToggleButton(UIManager.getIcon("Toolbar.listview.image"));
	listViewTB.setToolTipText(UIManager.getString("Toolbar.listview.tooltip"));
	componentMap.put(CalendarController.L_TOOLBAR_LISTVIEW, listViewTB);
	
	// One ButtonGroup for the four view toggles keeps a single view selected; the day view starts
	// selected.
	ButtonGroup viewBG = new ButtonGroup();
	viewBG.add(dayViewTB); viewBG.add(weekViewTB); viewBG.add(monthViewTB);viewBG.add(listViewTB);
	dayViewTB.setSelected(true);

	toolBar.setOpaque(true);
	toolBar.add(newButton);
	// Each toolbar control is made non-focusable, so clicking it leaves keyboard focus where it
	// was.
	newButton.setFocusable(false);
	// Separators of 2 by 1 pixels, just enough to mark the groups in this tight layout.
	toolBar.addSeparator(new Dimension(2, 1));
	toolBar.add(printButton);
	printButton.setFocusable(false);
	toolBar.addSeparator(new Dimension(2, 1));
	
	// Browse buttons
	toolBar.add(priorButton);
	priorButton.setFocusable(false);
	toolBar.add(todayButton);
	todayButton.setFocusable(false);
	toolBar.add(nextButton);
	nextButton.setFocusable(false);
	toolBar.addSeparator(new Dimension(2, 1));		    
	// View buttons
	toolBar.add(dayViewTB);
	dayViewTB.setFocusable(false);
	toolBar.add(weekViewTB);
	weekViewTB.setFocusable(false);
	toolBar.add(monthViewTB);
	monthViewTB.setFocusable(false);
	toolBar.add(listViewTB);
	listViewTB.setFocusable(false);
	toolBar.addSeparator(new Dimension(2, 1));		    

	return componentMap;
    }

    ////////////////////////////////////////////////////////////////
    // Create the dialog for Go To Date.
    ////////////////////////////////////////////////////////////////
    private Map createGotodateDialog() {
	// Same two-row form as the new-calendar dialog. Row 0 holds the date prompt and picker with OK
	// in column 2; row 1 holds the view type label and combo with Cancel.
	Map componentMap = new HashMap();
	Module module = CalendarController.getCalendarController();
	JPanel panel = new JPanel(new GridBagLayout());
	panel.setOpaque(true);
	componentMap.put(CONTAINER_KEY, panel);

	GridBagConstraints gbc = new GridBagConstraints();
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.weightx = 1.0;
	JLabel labelDate = new JLabel(module.getResourceAsString("gotodate.datepicker.label"));
	gbc.insets = new Insets(0, 10, 0, 0);
	panel.add(labelDate, gbc);
	DatePicker datePicker = new DatePicker();
	componentMap.put(L_GOTODATE_DATEPICKER, datePicker);
	gbc.gridx = 1;
	panel.add(datePicker, gbc);

	gbc.gridy = 1;
	gbc.gridx = 0;
	gbc.insets = new Insets(0, 10, 0, 0);
	JLabel labelViewType = new JLabel(module.getResourceAsString("gotodate.viewtype.label"));
	panel.add(labelViewType, gbc);
	// The view types come in the order day, week, month, list, so the combo's selected index 0 to
	// 3 follows this order.
	String[] viewTypes = {module.getResourceAsString("gotodate.viewtype.dayview"),
	    module.getResourceAsString("gotodate.viewtype.weekview"),
	    module.getResourceAsString("gotodate.viewtype.monthview"),
	    module.getResourceAsString("gotodate.viewtype.listview")};
	JComboBox comboViewTypes = new JComboBox(viewTypes);
	componentMap.put(L_GOTODATE_VIEWTYPE, comboViewTypes);
	gbc.gridx = 1;
	gbc.gridy = 1;
	panel.add(comboViewTypes, gbc);

	gbc.gridx = 2;
	gbc.gridy = 0;
	gbc.insets = new Insets(0, 10, 0, 10);
	JButton okButton = new JButton(module.getResourceAsString("gotodate.okbutton.label"));
	componentMap.put(L_GOTODATE_OKBUTTON, okButton);
	panel.add(okButton, gbc);
	gbc.gridx = 2;
	gbc.gridy = 1;
	gbc.insets = new Insets(0, 10, 0, 10);
	JButton CancelButton = new JButton(module.getResourceAsString("gotodate.cancelbutton.label"));
	componentMap.put(L_GOTODATE_CANCELBUTTON, CancelButton);
	panel.add(CancelButton, gbc);
	return componentMap;
    }

    ////////////////////////////////////////////////////////////////
    // Alarm Container.
    ////////////////////////////////////////////////////////////////
    private Map createAlarmContainer() {
	// Builds the alarm window: the alarm icon beside the event and time labels at the top, the
	// event table in the middle, and dismiss, open and snooze controls at the bottom. The labels
	// start empty and take their font from the "alarm.eventDetails.font" resource.
	int xSpacing = UIManager.getInt("UI.xSpacing");
	int ySpacing = UIManager.getInt("UI.ySpacing");

	Map componentMap = new HashMap();
	Module module = CalendarController.getCalendarController();
	JPanel mainPanel = new JPanel();
	componentMap.put(CONTAINER_KEY, mainPanel);

	JPanel topPanel = new JPanel();
	JPanel bottomPanel = new JPanel();

	JLabel eventLabel = new JLabel("");
	JLabel timeLabel = new JLabel("");
	// The icon comes from the UIManager key "AlarmController.imageIcon". If the key is missing,
	// the cast passes null through and the label shows no image.
	JLabel imageLabel = new JLabel((Icon)UIManager.get("AlarmController.imageIcon"));
	

	Font eventDetailsFont = (Font) module.getResourceAsObject("alarm.eventDetails.font");
	eventLabel.setFont(eventDetailsFont);
	componentMap.put(L_ALARM_EVENT_LABEL, eventLabel);

	timeLabel.setFont(eventDetailsFont);
	componentMap.put(L_ALARM_TIME_LABEL, timeLabel);

	
	JLabel comboLabel = new JLabel(module.getResourceAsString("alarm.snoozeCombo.text"));
	componentMap.put(L_ALARM_COMBO_LABEL, comboLabel);
	
	JComboBox snoozeCombo = new JComboBox();
	componentMap.put(L_ALARM_SNOOZE_COMBO, snoozeCombo);

	JButton snoozeButton = new JButton(module.getResourceAsString("alarm.snooze.text"));
	componentMap.put(L_ALARM_SNOOZE_BUTTON, snoozeButton);

	JButton dismissButton = new JButton(module.getResourceAsString("alarm.dismiss.text"));
	componentMap.put(L_ALARM_DISMISS_BUTTON, dismissButton);

	JButton dismissAllButton = new JButton(module.getResourceAsString("alarm.dismissAll.text"));
	componentMap.put(L_ALARM_DISMISS_ALL_BUTTON, dismissAllButton);

	JButton openButton = new JButton(module.getResourceAsString("alarm.view.text"));
	componentMap.put(L_ALARM_OPEN_BUTTON, openButton);


	topPanel.setLayout(new BorderLayout(4, 0));

	JPanel detailPanel = new JPanel();
	detailPanel.setLayout(new BorderLayout());
	topPanel.add(detailPanel, BorderLayout.CENTER);
	detailPanel.add(eventLabel, BorderLayout.NORTH);
	detailPanel.add(timeLabel, BorderLayout.SOUTH);
	topPanel.add(imageLabel, BorderLayout.WEST);
	
	// Bottom grid: Dismiss all at (0,0), Open at (2,0) and Dismiss at (3,0). The snooze label and
	// combo span columns 0 and 1 in rows 1 and 2, and Snooze sits at (3,2), so Dismiss and Snooze
	// share column 3.
	GridBagConstraints gbc = new GridBagConstraints();
	Insets insets = new Insets(4, 4, 4, 4);
	gbc.fill = GridBagConstraints.BOTH ;
	gbc.insets = insets;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.anchor = GridBagConstraints.WEST;
	bottomPanel.setLayout(new GridBagLayout());
	
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.anchor = GridBagConstraints.WEST;

	bottomPanel.add(dismissAllButton, gbc);

	gbc.anchor = GridBagConstraints.EAST;
	gbc.gridx = 2;
	bottomPanel.add(openButton, gbc);
	gbc.gridx = 3;
	bottomPanel.add(dismissButton, gbc);

	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.BOTH ;
	gbc.gridwidth = 2;
	gbc.gridx = 0;
	gbc.gridy = 1;
	bottomPanel.add(comboLabel, gbc);
	gbc.gridy = 2;
	bottomPanel.add(snoozeCombo, gbc);

	gbc.fill = GridBagConstraints.NONE;
	gbc.gridwidth = 1;
	gbc.gridx = 3;
	gbc.gridy = 2;
	gbc.anchor = GridBagConstraints.EAST;
	bottomPanel.add(snoozeButton, gbc);
	
	
	// BorderLayout with an 8-pixel vertical gap between the top, center and bottom parts. This add
	// form names the region before the component.
	mainPanel.setLayout(new BorderLayout(0, 8));
	mainPanel.add(BorderLayout.SOUTH, bottomPanel);
	mainPanel.add(BorderLayout.NORTH, topPanel);

	JTable eventTable = new JTable();
	componentMap.put(L_ALARM_EVENT_TABLE, eventTable);
	JScrollPane  eventPane = new JScrollPane(eventTable);
	// A preferred size of 400 by 200 sets the table's initial area; the center region stretches it
	// with the window.
	eventPane.setPreferredSize(new Dimension(400, 200));
	mainPanel.add(BorderLayout.CENTER, eventPane);

	mainPanel.setBorder(new EmptyBorder(8, 8, 8 ,8));
	
	return componentMap;
    }


    ////////////////////////////////////////////////////////////////
    // Calendar Connector.
    ////////////////////////////////////////////////////////////////
    private Map createCalendarConnector() {
	// Builds the connector dialog's frame: a scroll pane down the left, spanning rows 0 and 1, and
	// OK/Cancel at (1,1). Cell (1,0) stays empty until add places a connector there with weights
	// of 1.0, which is why the scroll pane has weightx 0.
	int xSpacing = UIManager.getInt("UI.xSpacing");
	int ySpacing = UIManager.getInt("UI.ySpacing");
	Module module = CalendarController.getCalendarController();

	Map componentMap = new HashMap();
	JPanel content = new JPanel(new GridBagLayout());
	componentMap.put(CONTAINER_KEY, content);
	
	// Created with no view, a vertical scroll bar only as needed and never a horizontal one. It
	// shows nothing until a view is set on it.
	JScrollPane scrollPane = new JScrollPane(null, 
	    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
	    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	componentMap.put(L_CC_SCROLLPANE, scrollPane);
	content.add(scrollPane, new GridBagConstraints(0, 0, 1, 2, 
	    0.0, 1.0, GridBagConstraints.CENTER,
	    GridBagConstraints.VERTICAL, 
	    new Insets(ySpacing, xSpacing, ySpacing, xSpacing), 0, 0));

	GridLayout layout = new GridLayout(1, 2);
	JPanel buttonPanel = new JPanel(layout);
	// Setting the gap after the panel is built still works, because GridLayout reads hgap when it
	// lays out.
	layout.setHgap(xSpacing);
	content.add(buttonPanel, new GridBagConstraints(1, 1, 1, 1, 
	    0.0, 0.0, GridBagConstraints.EAST,
	    GridBagConstraints.NONE, 
	    new Insets(ySpacing, xSpacing, ySpacing, xSpacing), 0, 0));
	// OK button
	JButton okButton = new JButton(module.getResourceAsString("calendar.okButton.text"));
	componentMap.put(L_CC_OK_BUTTON, okButton);
	buttonPanel.add(okButton);
	
	JButton cancelButton = new JButton(module.getResourceAsString("calendar.cancelButton.text"));
	componentMap.put(L_CC_CANCEL_BUTTON, cancelButton);
	buttonPanel.add(cancelButton);

	return componentMap;
    }

    private Map createCalendarConnecting() {
	// Builds the connecting progress dialog: a label at the top, an indeterminate progress bar,
	// and a Cancel button at the right. The label and the button get no text here.
	int xSpacing = UIManager.getInt("UI.xSpacing");
	int ySpacing = UIManager.getInt("UI.ySpacing");
	Module module = CalendarController.getCalendarController();
	    
	Map componentMap = new HashMap();
	JPanel content = new JPanel(new GridBagLayout());
	componentMap.put(CONTAINER_KEY, content);

	JLabel host = new JLabel();
	componentMap.put(L_CCD_LABEL, host);
	content.add(host, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
	    GridBagConstraints.WEST, GridBagConstraints.NONE,
	    new Insets(ySpacing, xSpacing, 0, 25), 0, 0));

	JProgressBar pb = new JProgressBar();
	pb.setIndeterminate(true);
	// gridy 2 leaves row 1 empty. GridBagLayout gives an empty row no height, so the bar sits just
	// below the label.
	content.add(pb, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
	    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
	    new Insets(ySpacing, xSpacing, 0, xSpacing), 0, 0));
	
	JButton cancelButton = new JButton();
	componentMap.put(L_CCD_CANCEL_BUTTON, cancelButton);
	content.add(cancelButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
	    GridBagConstraints.EAST, GridBagConstraints.NONE,
	    new Insets(ySpacing, xSpacing, ySpacing, xSpacing), 0, 0));
	return componentMap;
    }

  
    ////////////////////////////////////////////////////////////////
    // Exchange Permission.
    ////////////////////////////////////////////////////////////////
    private Map createExchangePermissionDialog() {
	// Builds the role permission dialog: a role table with Add and Remove under it, a titled
	// permission block with a role combo, six right check boxes and the edit and delete radio
	// groups, and OK/Cancel at the trailing edge.
	int xSpacing = UIManager.getInt("UI.xSpacing");
	int ySpacing = UIManager.getInt("UI.ySpacing");
	Map componentMap = new HashMap();
	Module module = CalendarController.getCalendarController();
	Insets insets = new Insets(0, 0, 0, 0);
	JPanel panel = new JPanel(new GridBagLayout());
	panel.setBorder(new EmptyBorder(ySpacing, xSpacing, ySpacing, xSpacing));
	componentMap.put(CONTAINER_KEY, panel);
	GridBagConstraints gbc = new GridBagConstraints();

	// Role panel.
	JPanel rolePanel = new JPanel(new GridBagLayout());
	JTable roleTable = new JTable();
	componentMap.put(L_PC_EXCHANGE_ROLE_LIST, roleTable);
	JScrollPane scrollPane = new JScrollPane(roleTable);
	rolePanel.add(scrollPane,
	    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.BOTH,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));
	// GridLayout() is a single row, so Add and Remove sit side by side at equal width, anchored to
	// the trailing edge under the table.
	JPanel roleButtonPanel = new JPanel(new GridLayout());
	JButton button = new JButton(module.getResourceAsString("exchange.permission.add"));
	componentMap.put(L_PC_EXCHANGE_ADD_BUTTON, button);
	roleButtonPanel.add(button);
	button = new JButton(module.getResourceAsString("exchange.permission.remove"));
	componentMap.put(L_PC_EXCHANGE_REMOVE_BUTTON, button);
	roleButtonPanel.add(button);
	rolePanel.add(roleButtonPanel,
	    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 
	    GridBagConstraints.LINE_END, GridBagConstraints.NONE,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));
	panel.add(rolePanel,
	    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.BOTH,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));

	// Permission Panel
	JPanel permissionPanel = new JPanel(new GridBagLayout());
	permissionPanel.setBorder(
	    new TitledBorder(module.getResourceAsString("exchange.permission.permission")));	
	componentMap.put(L_PC_EXCHANGE_PERMISSION_PANEL, permissionPanel);
	JLabel label = new JLabel(module.getResourceAsString("exchange.permission.role"));
	JComboBox roleComboBox = new JComboBox();
	componentMap.put(L_PC_EXCHANGE_ROLE_COMBOX, roleComboBox);
	JPanel permissionPanel1 = new JPanel(new GridBagLayout());
	permissionPanel1.add(label,
	    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.NONE,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));
	permissionPanel1.add(roleComboBox,
	    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));
	permissionPanel.add(permissionPanel1,
	    new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));
	// The 3 by 2 grid fills row by row: create items and folder owner, read items and folder
	// contact, create subfolders and folder visible.
	JPanel checkBoxPanel = new JPanel(new GridLayout(3, 2));
	JCheckBox checkbox = new JCheckBox(module.getResourceAsString("exchange.permission.createitems"));
	componentMap.put(L_PC_EXCHANGE_CREATEITEM_CHECKBOX, checkbox);
	checkBoxPanel.add(checkbox);
	checkbox = new JCheckBox(module.getResourceAsString("exchange.permission.folderowner"));
	componentMap.put(L_PC_EXCHANGE_FOLDEROWNER_CHECKBOX, checkbox);
	checkBoxPanel.add(checkbox);
	checkbox = new JCheckBox(module.getResourceAsString("exchange.permission.readitems"));
	componentMap.put(L_PC_EXCHANGE_READITEM_CHECKBOX, checkbox);
	checkBoxPanel.add(checkbox);
	checkbox = new JCheckBox(module.getResourceAsString("exchange.permission.foldercontact"));
	componentMap.put(L_PC_EXCHANGE_FOLDERCONTACT_CHECKBOX, checkbox);
	checkBoxPanel.add(checkbox);
	checkbox = new JCheckBox(module.getResourceAsString("exchange.permission.createsubfolders"));
	componentMap.put(L_PC_EXCHANGE_CREATESUBFOLDER_CHECKBOX, checkbox);
	checkBoxPanel.add(checkbox);
	checkbox = new JCheckBox(module.getResourceAsString("exchange.permission.foldervisible"));
	componentMap.put(L_PC_EXCHANGE_FOLDERVISIBLE_CHECKBOX, checkbox);
	checkBoxPanel.add(checkbox);
	permissionPanel.add(checkBoxPanel,
	    new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));	
	panel.add(permissionPanel,
	    new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));

	// Edit rights: three radio buttons in their own ButtonGroup with none preselected, so the
	// group always shows one choice.
	JPanel editPanel = new JPanel(new GridLayout(3, 1));
	editPanel.setBorder(new TitledBorder(module.getResourceAsString("exchange.permission.edititems")));
	JRadioButton noneButton = new JRadioButton(module.getResourceAsString("exchange.permission.none"));
	componentMap.put(L_PC_EXCHANGE_EDIT_NONE_RADIOBUTTON, noneButton);
	editPanel.add(noneButton);
	JRadioButton ownButton = new JRadioButton(module.getResourceAsString("exchange.permission.own"));
	componentMap.put(L_PC_EXCHANGE_EDIT_OWN_RADIOBUTTON, ownButton);
	editPanel.add(ownButton);
	JRadioButton allButton = new JRadioButton(module.getResourceAsString("exchange.permission.all"));
	componentMap.put(L_PC_EXCHANGE_EDIT_ALL_RADIOBUTTON, allButton);
	editPanel.add(allButton);
	ButtonGroup bg = new ButtonGroup();
	bg.add(noneButton);
	bg.add(ownButton);
	bg.add(allButton);
	noneButton.setSelected(true);
	permissionPanel.add(editPanel,
	    new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));	
	// Delete rights use a second ButtonGroup, so picking a delete option never clears the edit
	// option. This group also starts at none and sits beside the edit panel in column 1.
	JPanel deletePanel = new JPanel(new GridLayout(3, 1));
	deletePanel.setBorder(new TitledBorder(module.getResourceAsString("exchange.permission.deleteitems")));
	noneButton = new JRadioButton(module.getResourceAsString("exchange.permission.none"));
	componentMap.put(L_PC_EXCHANGE_DELETE_NONE_RADIOBUTTON, noneButton);
	deletePanel.add(noneButton);
	ownButton = new JRadioButton(module.getResourceAsString("exchange.permission.own"));
	componentMap.put(L_PC_EXCHANGE_DELETE_OWN_RADIOBUTTON, ownButton);
	deletePanel.add(ownButton);
	allButton = new JRadioButton(module.getResourceAsString("exchange.permission.all"));
	componentMap.put(L_PC_EXCHANGE_DELETE_ALL_RADIOBUTTON, allButton);
	deletePanel.add(allButton);
	bg = new ButtonGroup();
	bg.add(noneButton);
	bg.add(ownButton);
	bg.add(allButton);
	noneButton.setSelected(true);
	permissionPanel.add(deletePanel,
	    new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));

	// OK and Cancel share a one-row grid at equal width, in row 2 at the trailing edge.
	JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
	JButton okButton = new JButton(module.getResourceAsString("exchange.permission.ok"));
	componentMap.put(L_PC_EXCHANGE_OK_BUTTON, okButton);
	JButton cancelButton = new JButton(module.getResourceAsString("exchange.permission.cancel"));
	componentMap.put(L_PC_EXCHANGE_CANCEL_BUTTON, cancelButton);
	buttonPanel.add(okButton);
	buttonPanel.add(cancelButton);
	panel.add(buttonPanel,
	    new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, 
	    GridBagConstraints.LINE_END, GridBagConstraints.NONE,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));

	return componentMap;
    }


    ////////////////////////////////////////////////////////////////
    // SunONE Permission.
    ////////////////////////////////////////////////////////////////
    private Map createSunONEPermissionDialog() {
	// Builds the tabbed permission dialog. One tab holds a permission table and the other an owner
	// list, each with Add and Remove stacked to its right; OK/Cancel sit below the tabs.
	int xSpacing = UIManager.getInt("UI.xSpacing");
	int ySpacing = UIManager.getInt("UI.ySpacing");
	Map componentMap = new HashMap();
	Module module = CalendarController.getCalendarController();
	Insets insets = new Insets(0, 0, 0, 0);
	JPanel panel = new JPanel(new GridBagLayout());
	panel.setBorder(new EmptyBorder(ySpacing, xSpacing, ySpacing, xSpacing));
	componentMap.put(CONTAINER_KEY, panel);
	GridBagConstraints gbc = new GridBagConstraints();

	// Permission tab
	JTabbedPane tabPanel = new JTabbedPane();
	componentMap.put(L_PC_SUNONE_TAB, tabPanel);

	// Permission panel.
	JPanel permissionPanel = new JPanel(new GridBagLayout());
	JTable permissionTable = new JTable();
	JScrollPane scrollPane = new JScrollPane(permissionTable);
	componentMap.put(L_PC_SUNONE_TABLE, permissionTable);
	permissionPanel.add(scrollPane,
	    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.BOTH,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));

	// GridLayout(2, 1) stacks Add over Remove at equal size, and PAGE_START pins them to the top
	// of the table's right side.
	JPanel buttonPanel = new JPanel(new GridLayout(2, 1));

	JButton button = new JButton(module.getResourceAsString("sunone.permission.add"));
	componentMap.put(L_PC_SUNONE_PER_ADD_BUTTON, button);
	buttonPanel.add(button);
	button = new JButton(module.getResourceAsString("sunone.permission.remove"));
	componentMap.put(L_PC_SUNONE_PER_REMOVE_BUTTON, button);
	buttonPanel.add(button);

	permissionPanel.add(buttonPanel,
	    new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 
	    GridBagConstraints.PAGE_START, GridBagConstraints.NONE,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));

	tabPanel.addTab(module.getResourceAsString("sunone.permission.permission"), permissionPanel);

	// Owner panel: the owners' user names, with Add and Remove to their right.
	JPanel ownerPanel = new JPanel(new GridBagLayout());
	// The JList is built over a DefaultListModel, so owners can be added and removed through that
	// model.
	JList ownerList = new JList(new DefaultListModel());
	componentMap.put(L_PC_SUNONE_OWN_LIST, ownerList);
	ownerPanel.add(new JScrollPane(ownerList),
	    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
	    GridBagConstraints.LINE_START, GridBagConstraints.BOTH,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));
	buttonPanel = new JPanel(new GridLayout(2, 1));
	button = new JButton(module.getResourceAsString("sunone.permission.add"));
	componentMap.put(L_PC_SUNONE_OWN_ADD_BUTTON, button);
	buttonPanel.add(button);
	button = new JButton(module.getResourceAsString("sunone.permission.remove"));
	componentMap.put(L_PC_SUNONE_OWN_REMOVE_BUTTON, button);
	buttonPanel.add(button);
	ownerPanel.add(buttonPanel,
	    new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
	    GridBagConstraints.PAGE_START, GridBagConstraints.NONE,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));
	tabPanel.addTab(module.getResourceAsString("sunone.permission.owner"), ownerPanel);

	panel.add(tabPanel,
	    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.BOTH,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));

	// OK and Cancel share a one-row grid under the tabs, at the trailing edge.
	buttonPanel = new JPanel(new GridLayout(1, 2));
	JButton okButton = new JButton(module.getResourceAsString("sunone.permission.ok"));
	componentMap.put(L_PC_SUNONE_OK_BUTTON, okButton);
	JButton cancelButton = new JButton(module.getResourceAsString("sunone.permission.cancel"));
	componentMap.put(L_PC_SUNONE_CANCEL_BUTTON, cancelButton);
	buttonPanel.add(okButton);
	buttonPanel.add(cancelButton);
	panel.add(buttonPanel,
	    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 
	    GridBagConstraints.LINE_END, GridBagConstraints.NONE,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));

	return componentMap;
    }



    ////////////////////////////////////////////////////////////////
    // Exchange subscription.
    ////////////////////////////////////////////////////////////////
    private Map createExchangeSubscriptionDialog() {
	// Builds the folder subscription dialog: a folder table with Add and Remove stacked to its
	// right, and OK/Cancel below at the trailing edge.
	int xSpacing = UIManager.getInt("UI.xSpacing");
	int ySpacing = UIManager.getInt("UI.ySpacing");
	Map componentMap = new HashMap();
	Module module = CalendarController.getCalendarController();
	Insets insets = new Insets(0, 0, 0, 0);
	JPanel panel = new JPanel(new GridBagLayout());
	panel.setBorder(new EmptyBorder(ySpacing, xSpacing, ySpacing, xSpacing));
	componentMap.put(CONTAINER_KEY, panel);
	GridBagConstraints gbc = new GridBagConstraints();

	// Folder panel.
	JPanel folderPanel = new JPanel(new GridBagLayout());
	JTable folderTable = new JTable();
	componentMap.put(L_SC_EXCHANGE_FOLDER_TABLE, folderTable);
	JScrollPane sp = new JScrollPane(folderTable);
	folderPanel.add(sp,
	    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.BOTH,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));
	// Add over Remove at equal size, pinned to the top of column 1 by PAGE_START.
	JPanel buttonPanel = new JPanel(new GridLayout(2, 1));
	JButton button = new JButton(module.getResourceAsString("exchange.subscription.add"));
	componentMap.put(L_SC_EXCHANGE_ADD_BUTTON, button);
	buttonPanel.add(button);
	button = new JButton(module.getResourceAsString("exchange.subscription.remove"));
	componentMap.put(L_SC_EXCHANGE_REMOVE_BUTTON, button);
	buttonPanel.add(button);
	folderPanel.add(buttonPanel,
	    new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 
	    GridBagConstraints.PAGE_START, GridBagConstraints.NONE,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));
	panel.add(folderPanel,
	    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.BOTH,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));

	buttonPanel = new JPanel(new GridLayout(1, 2));
	JButton okButton = new JButton(module.getResourceAsString("exchange.subscription.ok"));
	componentMap.put(L_SC_EXCHANGE_OK_BUTTON, okButton);
	JButton cancelButton = new JButton(module.getResourceAsString("exchange.subscription.cancel"));
	componentMap.put(L_SC_EXCHANGE_CANCEL_BUTTON, cancelButton);
	buttonPanel.add(okButton);
	buttonPanel.add(cancelButton);
	panel.add(buttonPanel,
	    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 
	    GridBagConstraints.LINE_END, GridBagConstraints.NONE,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));

	return componentMap;
    }


    ////////////////////////////////////////////////////////////////
    // sunONE subscription.
    ////////////////////////////////////////////////////////////////
    private Map createSunONESubscriptionDialog() {
	// Builds the search subscription dialog: a search row of filter combo, text and Filter button
	// above a results table, with Clear and Search stacked to the right, and OK/Cancel below.
	int xSpacing = UIManager.getInt("UI.xSpacing");
	int ySpacing = UIManager.getInt("UI.ySpacing");
	Map componentMap = new HashMap();
	Module module = CalendarController.getCalendarController();
	Insets insets = new Insets(0, 0, 0, 0);
	JPanel panel = new JPanel(new GridBagLayout());
	panel.setBorder(new EmptyBorder(ySpacing, xSpacing, ySpacing, xSpacing));
	componentMap.put(CONTAINER_KEY, panel);
	GridBagConstraints gbc = new GridBagConstraints();

	JPanel wholePanel = new JPanel(new GridBagLayout());

	JPanel workPanel = new JPanel(new GridBagLayout());

	JPanel searchPanel = new JPanel(new GridBagLayout());

	// The filter combo is created empty; the builder gives it no items.
	JComboBox keywordComboBox = new JComboBox();
	componentMap.put(L_SC_SUNONE_FILTER_COMBOBOX, keywordComboBox);
	searchPanel.add(keywordComboBox,
	    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.NONE,
	    new Insets(0, 0, 0, xSpacing), 0, 0));
	JTextField searchText = new JTextField();
	componentMap.put(L_SC_SUNONE_FILTER_EDIT, searchText);
	searchPanel.add(searchText,
	    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
	    new Insets(0, 0, 0, xSpacing), 0, 0));
	JButton filterButton = new JButton(module.getResourceAsString("sunone.subscription.filter"));
	componentMap.put(L_SC_SUNONE_FILTER_BUTTON, filterButton);
	searchPanel.add(filterButton,
	    new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.NONE,
	    new Insets(0, 0, 0, xSpacing), 0, 0));
	workPanel.add(searchPanel,
	    new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));


	JTable subscriptionTable = new JTable();
	componentMap.put(L_SC_SUNONE_TABLE, subscriptionTable);
	JScrollPane spane = new JScrollPane(subscriptionTable);
	workPanel.add(spane,
	    new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.BOTH,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));

	wholePanel.add(workPanel,
	    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.BOTH,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));
	
	// Clear and Search stack at the top of column 1 of wholePanel, beside both the search row and
	// the table.
	JPanel buttonPanel = new JPanel(new GridLayout(2, 1));
	JButton clearButton = new JButton(module.getResourceAsString("sunone.subscription.clear"));
	componentMap.put(L_SC_SUNONE_CLEAR_BUTTON, clearButton);
	buttonPanel.add(clearButton);

	JButton searchButton = new JButton(module.getResourceAsString("sunone.subscription.search"));
	componentMap.put(L_SC_SUNONE_SEARCH_BUTTON, searchButton);
	buttonPanel.add(searchButton);

	wholePanel.add(buttonPanel,
	    new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 
	    GridBagConstraints.PAGE_START, GridBagConstraints.NONE,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));

	panel.add(wholePanel,
	    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.BOTH,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));

	buttonPanel = new JPanel(new GridLayout(1, 2));
	JButton okButton = new JButton(module.getResourceAsString("sunone.subscription.ok"));
	componentMap.put(L_SC_SUNONE_OK_BUTTON, okButton);
	JButton cancelButton = new JButton(module.getResourceAsString("sunone.subscription.cancel"));
	componentMap.put(L_SC_SUNONE_CANCEL_BUTTON, cancelButton);
	buttonPanel.add(okButton);
	buttonPanel.add(cancelButton);

	panel.add(buttonPanel,
	    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 
	    GridBagConstraints.LINE_END, GridBagConstraints.NONE,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));

	return componentMap;
    }

    ////////////////////////////////////////////////////////////////
    // User Input.
    ////////////////////////////////////////////////////////////////
    private Map createUserInputDialog() {
	// Builds the user input dialog: a prompt label above a text field, with OK/Cancel below at the
	// trailing edge.
	int xSpacing = UIManager.getInt("UI.xSpacing");
	int ySpacing = UIManager.getInt("UI.ySpacing");
	Map componentMap = new HashMap();
	Module module = CalendarController.getCalendarController();
	Insets insets = new Insets(0, 0, 0, 0);
	JPanel panel = new JPanel(new GridBagLayout());
	panel.setBorder(new EmptyBorder(ySpacing, xSpacing, ySpacing, xSpacing));
	componentMap.put(CONTAINER_KEY, panel);
	GridBagConstraints gbc = new GridBagConstraints();

	// account text field.
	JPanel textPanel = new JPanel(new GridLayout(2, 1));
	// GridLayout(2, 1) puts the prompt above the text field, both as wide as the column, which
	// stretches horizontally with weightx 1.0.
	JLabel label = new JLabel(module.getResourceAsString("exchange.user.input"));
	textPanel.add(label);
	JTextField textField = new JTextField();
	componentMap.put(L_UC_USER_TEXTFIELD, textField);
	textPanel.add(textField);

	panel.add(textPanel, 
	    new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
	    GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));

	JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
	JButton okButton = new JButton(module.getResourceAsString("exchange.user.ok"));
	componentMap.put(L_UC_USER_OK_BUTTON, okButton);
	JButton cancelButton = new JButton(module.getResourceAsString("exchange.user.cancel"));
	componentMap.put(L_UC_USER_CANCEL_BUTTON, cancelButton);
	buttonPanel.add(okButton);
	buttonPanel.add(cancelButton);

	panel.add(buttonPanel,
	    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 
	    GridBagConstraints.LINE_END, GridBagConstraints.NONE,
	    new Insets(0, 0, ySpacing, xSpacing), 0, 0));

	return componentMap;
    }
}
