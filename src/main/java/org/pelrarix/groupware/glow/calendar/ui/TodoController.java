/*
 * Opens one editing window per to-do item, shows the item's fields on three tabs (details,
 * recurrence and reminders), and writes the edited values back to the item's calendar model on
 * save. editTodo looks the item up in a static registry keyed by the item ID plus any recurrence
 * ID. It builds a frame and controller only when none is open, then refreshes the detail fields
 * from the item. The controller edits a clone of the item's VTodo, and that clone is handed to the
 * cached item and passed to its calendar model only after a successful save. A single inner
 * Handler receives button, combo, document and window events and routes them by action command to
 * the preview, date-adjustment, reminder and save logic. Save, Cancel, Escape and the window's
 * close box each end in closeWindow, which detaches the handler and removes the registry entry.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.actions.DynamicEmptyAction;
import com.sun.java.swing.app.Layout;
import com.sun.java.swing.calendar.AbstractCalendarModel;
import com.sun.java.swing.calendar.DatePicker;
import com.sun.java.swing.calendar.DateUtils;
import com.sun.java.swing.calendar.MemoryCachedCalendarModel;
import com.sun.java.swing.calendar.MonthView;
import com.sun.java.swing.calendar.Todo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.pelrarix.groupware.glow.application.Glow;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.Duration;
import org.pelrarix.groupware.glow.calendar.ICalendar;
import org.pelrarix.groupware.glow.calendar.RecurByList;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.Trigger;
import org.pelrarix.groupware.glow.calendar.VAlarm;
import org.pelrarix.groupware.glow.calendar.VTimeZone;
import org.pelrarix.groupware.glow.calendar.VTimeZoneManager;
import org.pelrarix.groupware.glow.calendar.VTodo;

/**
 * Instances are made only by getInstance, which registers each one under its item key, so an item
 * open for editing has a single controller and frame.
 */
public class TodoController {

    /**
     * Time-of-day labels at 30-minute steps, shared by every controller's start, due and reminder
     * time combos; generateLists fills them on the first construction.
     */
    private static String TIME_LIST[];
    private static String MONTH_LIST[];
    
    /**
     * Shared by all controllers to format and parse the time combos; every constructor resets its
     * time zone to the preference zone, so all open windows follow the most recent setting.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(CalendarController.getCalendarController().getResourceAsString(("todoController.timeFormat")));
    
    /**
     * Calendar zone from preferences, reassigned by every constructor; used by the date pickers,
     * by getDateTime and for the preview range.
     */
    private static VTimeZone TIME_ZONE;
    
    
    /**
     * Open editors keyed by getID. getInstance reuses an entry and closeWindow removes it, so a
     * second editTodo for the same item brings the existing window forward instead of opening
     * another.
     */
    private static Map<String,TodoController> _controllerlist = new HashMap<String, TodoController>(); 
    
    // The CalendarController this controller belongs to
    private CalendarController module = CalendarController.getCalendarController(); 
    
    // The CachedTodo being viewed
    private CachedTodo _gTodo;
    
    // The corresponding VTodo
    private VTodo _vTodo;
    
    /**
     * One listener for the controls, the text documents and the frame; closeWindow detaches it and
     * then sets this field to null.
     */
    private Handler _handler;
    
    /**
     * Registry key of this controller, kept so closeWindow can remove the entry; it is assigned at
     * the end of the constructor.
     */
    private String _todoID;
    
    // A reference to the window of this controller
    private JFrame _window;
	
	// Model 
	// -----
	private javax.swing.JTabbedPane tp;
    private JPanel _todoPanel;
    private JPanel _recurrencePanel;
    private JPanel _reminderPanel;
    
    // todo Panel
    private JTextField _summaryTextField;
    private JTextField _locationTextField;
    private DatePicker _startDate;
    private DatePicker _dueDate;
    private JComboBox _startTimeComboBox;
    private JComboBox _dueTimeComboBox;
    
    private JComboBox _statusComboBox;
    private JComboBox _priorityComboBox;
    private JSpinner _completeSpinner;
    
    private JTextArea _descriptionTextArea;
    
    private JButton _categoriesButton;
    private JTextField _categoriesTextField;
    
    private JTextField _ownerTextField;
    
    /**
     * Spacing read from the UIManager keys "UI.xSpacing" and "UI.ySpacing"; _insets puts the
     * vertical value on the top and bottom and the horizontal value on the left and right.
     */
    private int _xSpacing;
    private int _ySpacing;
    private Insets _insets;
    
    // Categories Controller
    private CategoriesController catDialog;
    
    // Edit mode flag
    private boolean _isEditable;
    private boolean _isOrganizer;
    
    // Recurrence Panel
    private JRadioButton _noRecurrence;
    private JRadioButton _simpleRecurrence;
    private JLabel _everyLabel;
    private JLabel _occurencesLabel;
    private JFormattedTextField _intervalFTF;
    private JFormattedTextField _occurencesFTF;
    private JFormattedTextField _dayOfMonthFTF;
	private JComboBox _freqComboBox;
	private JComboBox _endTypeComboBox;
	private JComboBox _monthRecurTypesComboBox;
	private JComboBox _dayOfWeekComboBox;
	private JPanel _dynamicPanel;
	private DatePicker _endRecurrenceDatePicker;
	private WeekdaySelector _weekdaySelector; 
	
	private MonthView _previewMonthView;
	
	// Reminder
	private JRadioButton _reminderRelativeRadioButton;
	private JRadioButton _reminderAbsoluteRadioButton;
	private JComboBox _reminderActionComboBox;
	private JFormattedTextField _reminderTimeFormattedTextField;
	private JComboBox _reminderFreqComboBox;
	private JComboBox _reminderWhenComboBox;
	private JComboBox _reminderApptWhenComboBox;
	private DatePicker _reminderDatePicker;
	private JComboBox _reminderTimeComboBox;
	private JList _reminderList;
	/**
	 * Backs the reminder list; its alarms are written into _vTodo only by saveTodo.
	 */
	private AlarmListModel _alarmListModel;
	private JButton _reminderAddButton;
	private JButton _reminderRemoveButton; 
	
    
    /*************************************************************************
     * Controller Creation
     ************************************************************************/
    private TodoController(JFrame frame, Todo todo) {

        // Created before updateUI, because the panel builders register this handler on each
        // control as they fetch it.
        _handler = new Handler();
        
        // Clone the todo to edit
        _gTodo = (CachedTodo) todo;
        _vTodo = (VTodo) _gTodo.getVTodo().clone();

        _isEditable = _gTodo.isEditable();
        _isOrganizer = _gTodo.isOrganizer();

        // Preload a few resources
        if( TIME_LIST == null || MONTH_LIST == null) {
            // The lists are static, so they are built by the first controller and reused by later
            // ones.
            generateLists();
        }
        
        // Set the calendar time zone
        TimeZone tz = PreferencesSettings.getCalendarTimeZone(); 
        // TIME_ZONE and TIME_FORMAT are static, so reassigning them here also changes how windows
        // that are already open format and parse times.
        TIME_ZONE = VTimeZoneManager.getVTimeZone(tz);
        TIME_FORMAT.setTimeZone(tz);
        
        // Initialize the spacing preferences
        _xSpacing = UIManager.getInt("UI.xSpacing");
        _ySpacing = UIManager.getInt("UI.ySpacing");
        _insets = new java.awt.Insets(_ySpacing, _xSpacing, _ySpacing, _xSpacing);
        
        // Create the UI
		updateUI();
		
		// Create the tabs
		tp = new JTabbedPane();
		
		// The same x-spacing value is used on all four sides of the tab border.
		int spacing = UIManager.getInt("UI.xSpacing");
		tp.setBorder(new EmptyBorder(spacing,spacing,spacing,spacing));
		// The mnemonic indexes 0, 1 and 2 match the order in which the three tabs are added.
		tp.addTab(module.getResourceAsString("todoController.todoTab.text"),_todoPanel);
		tp.setMnemonicAt(0, module.getResourceAsInt("todoController.todoTab.mnemonic"));
		tp.addTab(module.getResourceAsString("todoController.recurrenceTab.text"), _recurrencePanel);
		tp.setMnemonicAt(1, module.getResourceAsInt("todoController.recurrenceTab.mnemonic"));
		tp.addTab(module.getResourceAsString("todoController.reminderTab.text"),_reminderPanel);
		tp.setMnemonicAt(2, module.getResourceAsInt("todoController.reminderTab.mnemonic"));
		
		// Add the container
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(tp, BorderLayout.CENTER);
		
		// Add the contianer to the frame
		frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(panel, BorderLayout.CENTER);

		// Create control bar
		panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		
        // Save and close button
		JButton button = new JButton(module.getResourceAsString(
		        "todoController.saveAndClose.text"));
		button.setMnemonic(module.getResourceAsInt(
		        "todoController.saveAndClose.mnemonic"));
		// Handler answers SAVE_AND_CLOSE by calling saveTodo, and it closes the window only when
		// the save returns true.
		button.setActionCommand("SAVE_AND_CLOSE");
		button.addActionListener(_handler);
        panel.add(button);
		
		// Cancel Button
		Action cancelAction = new DynamicEmptyAction(module.getResourceAsString(
	            "todoController.cancelButton.text"),
				this, "cancel");
		// The Cancel button and the Escape binding below share this one action object, built from
		// this controller and the name "cancel", so both close the window without saving.
		button = new JButton(cancelAction);
        button.setMnemonic(module.getResourceAsInt(
                "todoController.cancelButton.mnemonic"));
		panel.add(button);
		
		// Must run after the tabs are added, because it finds the recurrence and reminder tabs by
		// indexOfComponent.
		validateComponentByServerCapability();
		
		frame.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "cancel");
		
		frame.getRootPane().getActionMap().put("cancel", cancelAction);

        frame.getContentPane().add(panel, BorderLayout.SOUTH);
		         

        // Display the controller
        frame.pack();
        // Centres the packed frame over the window that holds the calendar module's panel.
        frame.setLocationRelativeTo(SwingUtilities.getWindowAncestor(module.getPanel()));
        
        Rectangle bounds = frame.getBounds();
        Glow.getSharedInstance().getPreferences().registerWindowBounds(
                frame, "TodoController", 
                bounds.x, bounds.y, bounds.width, bounds.height);
        
        // Show the month view accordingly
        updatePreview();

        // The preview is filled before the frame is shown, so the recurrence tab opens with its
        // flagged dates in place.
        frame.setVisible(true);
        
        // Add the Window Listener
        frame.addWindowListener(_handler);
        
        // _window is set only here, after the UI is built, so updateTitle and closeWindow do
        // nothing during construction. The title is first set when editTodo writes the summary
        // text and the document listener fires.
        _todoID = getID(todo); 
        _window = frame;
	}
    
        /*************************************************************************
     * Controller Accessors
     ************************************************************************/
	private static TodoController getInstance(Todo todo) {
            // Returns the registered controller for the item's key, or builds a new frame and
            // controller and registers them, so repeated calls for one item share a window.
            TodoController todoController = null;
            String id = getID(todo);
            
            // Check if this todo is already being viewed
            if (_controllerlist.containsKey(id)) {

                // If the window is already open, reuse its controller
                todoController = (TodoController) _controllerlist.get(id); 

            // Otherwise, create a new window
            } else {

                JFrame window = new JFrame();
                // Once windowClosing has run closeWindow through the handler, the frame disposes
                // itself.
                window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

                // Create the controller
                todoController = new TodoController(window, todo);

                // Register that we're viewing this todo
                _controllerlist.put(id, todoController);
            }

        return todoController;
    }
    
        /**
         * Joins the categories with ", ", so ["Work", "Home"] gives "Work, Home". The last element
         * is appended after the loop so that no trailing separator appears, and a null or empty
         * list gives "".
         */
        private static String getCategoryString(VTodo vTodo){
            StringBuffer data = new StringBuffer();

            ArrayList categories = vTodo.getCategories();
            if ((categories != null) && (categories.size() > 0)) {
                for (int i = 0; i < categories.size() - 1; i++) {
                    data.append(categories.get(i) + ", ");
                }
                data.append(categories.get(categories.size() - 1));
            }

            return data.toString();
        }
    
        /**
         * Registry key: the VTodo's ID followed by the string of its recurrence ID when there is
         * one, so separate occurrences of a recurring item open separate windows. The item must be
         * a CachedTodo.
         */
        private static String getID(Todo todo) {
            CachedTodo gTodo = (CachedTodo) todo;
            VTodo vTodo = gTodo.getVTodo();
            DateTime rid = vTodo.getRecurrenceID();
            String id = vTodo.getID();
            if (null != rid) {
                id += rid.toString();
            }
            return id;
        }
        
        private void validateComponentByServerCapability(){
            
            // Only a MemoryCachedCalendarModel is checked; for any other model both tabs stay
            // enabled.
            AbstractCalendarModel gTodoCalendarModel = this._gTodo.getCalendarModel() ;
            if(gTodoCalendarModel instanceof MemoryCachedCalendarModel ){
                ICalendar serverCalendar = ((MemoryCachedCalendarModel)gTodoCalendarModel).getICalendar();
                int serverCapability = serverCalendar.getCapability();
                // If the server capability has bit 0x80 set, the recurrence tab is disabled; it
                // stays visible but cannot be selected.
                if((serverCapability & 0x80)!=0){
                    tp.setEnabledAt(tp.indexOfComponent(_recurrencePanel), false);
                }
                // If any bit in mask 0x1e is set, the reminder tab is disabled in the same way.
                if((serverCapability & 0x1e)!=0){
                    tp.setEnabledAt(tp.indexOfComponent(_reminderPanel), false);
                }
            }
        }

        /**
         * Edit the given todo. If a window for this todo is not currently
         * open, a new window is opened
         */
	public static void editTodo(Todo todo) {
            // An existing controller keeps its window. The assignments below replace the shown due
            // time, priority, summary, location, description, categories and due date with the
            // item's stored values, so unsaved edits in those fields are overwritten.
            TodoController controller = getInstance(todo);
            CachedTodo g_todo = (CachedTodo)todo;
            VTodo vTodo = g_todo.getVTodo();
    
            controller._dueTimeComboBox.setSelectedItem(TIME_FORMAT.format(new Date(todo.getDue())));
            controller._priorityComboBox.setSelectedIndex(todo.getPriority());
            controller._summaryTextField.setText(vTodo.getSummary());
            controller._locationTextField.setText(vTodo.getLocation());
            controller._descriptionTextArea.setText(vTodo.getDescription());
            controller._categoriesTextField.setText(getCategoryString(vTodo));
            
            // A due value of -1 means the item has no due date and clears the picker; any other
            // value is taken as epoch milliseconds.
            if(-1L == todo.getDue()){
                controller._dueDate.setDate(null);
            } else {
                controller._dueDate.setDateInMillis(todo.getDue());
            }
    
            // Brings the frame forward whether it was just created or was already open.
            controller.getWindow().toFront();
    }
    
        private JFrame getWindow() {
            return _window;
    }
	
    /**
     * Disposes the window of a deleted item if one is open; the item is matched by the same
     * ID-plus-recurrence key that the registry uses.
     */
    public static void todoDeleted(Todo todo){
        
        String id = getID(todo);
        if (_controllerlist.containsKey(id)) {
            JFrame window = (_controllerlist.get(id))._window;
            if(window != null){
                window.dispose();                 
            }
        }
    }
	
	/*************************************************************************
	 * Ui management 
	 ************************************************************************/
    
    public void updateUI() {
        
        // The builders run in this order because the recurrence panel reads _startDate, which
        // updateTodoPanelUI sets. Each builder returns early when the layout hands back the panel
        // it already holds.
        updateTodoPanelUI();
        updateRecurrencePanelUI();
        updateReminderPanelUI();
        
        // General Title Update (Summary)
        updateTitle();
    }
    
    /**
     * Lower-cases the text and capitalises its first character, so "COMPLETED" becomes "Completed"
     * to match the status list entries; saveTodo upper-cases the choice back. The string must be
     * non-empty, because array[0] is read.
     */
    private String formatString(String s){
        char array[] = s.toLowerCase().toCharArray(); 
        array[0] = Character.toUpperCase(array[0]);
        return new String(array); 
    }
    
    private void updateTodoPanelUI(){
        
        // No Update Required
        // ------------------
        Layout layout = (Layout) UIManager.get("TodoController.layout");
        // When the layout returns the same container that is already held, the panel was built
        // earlier, so the method returns and no listener is registered a second time.
        if (_todoPanel != null &&
        		_todoPanel == 
        		(JPanel)layout.getContainer(this, CalendarLayout.L_TC_TODO)) {

            return;
        }
        
        // Main container
        _todoPanel = (JPanel) layout.getContainer(this, CalendarLayout.L_TC_TODO);
            
        // Summary Text Filed
        _summaryTextField = (JTextField) layout.getComponent(this,
                CalendarLayout.L_TC_TODO,
                CalendarLayout.L_TC_SUMMARY_TEXT_FIELD);

        _summaryTextField.setText(_vTodo.getSummary());
        // Putting the caret at 0 shows the start of a long summary rather than its end.
        _summaryTextField.setCaretPosition(0);
        // Summary edits drive updateTitle through the handler's document callbacks.
        _summaryTextField.getDocument().addDocumentListener(_handler);
        _summaryTextField.setEnabled(_isEditable);
        
        // Location Text Field
        _locationTextField = (JTextField) layout.getComponent(this,
                CalendarLayout.L_TC_TODO,
                CalendarLayout.L_TC_LOCATION_TEXT_FIELD);
        _locationTextField.setText(_vTodo.getLocation());
        _locationTextField.setCaretPosition(0);
        _locationTextField.setEnabled(_isEditable);

        // Start Date picker
        _startDate = (DatePicker) layout.getComponent(this,
                CalendarLayout.L_TC_TODO,
                CalendarLayout.L_TC_START_DATE_PICKER);

        // The picker uses the preference zone, the same zone getDateTime uses to combine date and
        // time.
        _startDate.setTimeZone(TIME_ZONE.getTimeZone());

        if (_vTodo.getStartTime() != null) {
            _startDate.setDateInMillis(_vTodo.getStartTime().getTime());
        }
        _startDate.setEnabled(_isEditable);
        // Edits in the start picker's editor reach insertUpdate, which moves the preview month,
        // adjusts the due date and enables the start time combo.
        _startDate.getEditor().getDocument().addDocumentListener(_handler);
        
        // Start Time
        _startTimeComboBox = (JComboBox) layout.getComponent(this,
                CalendarLayout.L_TC_TODO,
                CalendarLayout.L_TC_START_TIME_COMBO_BOX);

        _startTimeComboBox.setEditable(true);
        // The editable combo over the 30-minute list lets the user type a time that is not listed;
        // getDateTime parses whatever text is selected, using TIME_FORMAT.
        _startTimeComboBox.setModel(new DefaultComboBoxModel(TIME_LIST));

        if (_vTodo.getStartTime() != null) {
            // The time is formatted with TIME_FORMAT so that it equals a list entry whenever it
            // falls on a half hour.
            _startTimeComboBox.setSelectedItem(
                    TIME_FORMAT.format(new Date(_vTodo.getStartTime().getTime())));
            
        }
        _startTimeComboBox.setMaximumRowCount(5);
        // Handler answers START_TIME and DUE_TIME alike, by calling adjustStartDue(true) and
        // updateTitle.
        _startTimeComboBox.setActionCommand("START_TIME");
        _startTimeComboBox.addActionListener(_handler);
        _startTimeComboBox.setEnabled(_isEditable);


        // Due Date
        _dueDate = (DatePicker) layout.getComponent(this, 
                CalendarLayout.L_TC_TODO,
                CalendarLayout.L_TC_DUE_DATE_PICKER);
                
        _dueDate.setTimeZone(TIME_ZONE.getTimeZone());
        
        if (_vTodo.getDueTime() != null){
            _dueDate.setDateInMillis(_vTodo.getDueTime().getTime());
        }

        _dueDate.setEnabled(_isEditable);
        // Edits in the due picker's editor call adjustStartDue(false), which pulls the start date
        // back when it lies after the due date.
        _dueDate.getEditor().getDocument().addDocumentListener(_handler);

        // Due Time
        _dueTimeComboBox = (JComboBox) layout.getComponent(this,
                CalendarLayout.L_TC_TODO,
                CalendarLayout.L_TC_DUE_TIME_COMBO_BOX);

        _dueTimeComboBox.setEditable(true);
        _dueTimeComboBox.setModel(new DefaultComboBoxModel(TIME_LIST));

        if (_vTodo.getDueTime() != null) {
            _dueTimeComboBox.setSelectedItem(
                    TIME_FORMAT.format(new Date(_vTodo.getDueTime().getTime())));
            
        }
        _dueTimeComboBox.setMaximumRowCount(5);
        _dueTimeComboBox.setActionCommand("DUE_TIME");
        _dueTimeComboBox.addActionListener(_handler);
        _dueTimeComboBox.setEnabled(_isEditable);


        // Description Text Area
        _descriptionTextArea = (JTextArea) layout.getComponent(this, 
                CalendarLayout.L_TC_TODO,
                CalendarLayout.L_TC_DESCRIPTION_TEXT_AREA);

        _descriptionTextArea.setLineWrap(true);
        _descriptionTextArea.setWrapStyleWord(true);

        _descriptionTextArea.setText(_vTodo.getDescription());

        _descriptionTextArea.setEnabled(_isEditable);

        // Status ComboBox
        _statusComboBox = (JComboBox) layout.getComponent(this,
                CalendarLayout.L_TC_TODO,
                CalendarLayout.L_TC_STATUS_COMBO_BOX);

        _statusComboBox.setModel(new DefaultComboBoxModel(
                (String[])this.module.getResourceAsObject("todo.status.defaultStatus.list")));

        if (_vTodo.getStatus() != null) {
            String status = _vTodo.getStatus().toString();
            _statusComboBox.setSelectedItem(formatString(status));
        }
        else {
            // a task with no status shows none, and keeps none unless the user picks one
            _statusComboBox.setSelectedIndex(-1);
        }

        _statusComboBox.setEnabled(_isEditable);

        // Priority ComboBox
        _priorityComboBox = (JComboBox) layout.getComponent(this,
                CalendarLayout.L_TC_TODO,
                CalendarLayout.L_TC_PRIORITY_COMBO_BOX);

        _priorityComboBox.setModel(new DefaultComboBoxModel(
                (String[])this.module.getResourceAsObject("todo.priority.defaultPriority.list")));

        int priority = this._gTodo.getPriority(); 
        // The stored priority is used directly as the list index, and saveTodo stores the selected
        // index back, so list position n means priority n.
        _priorityComboBox.setSelectedIndex(priority);

        _priorityComboBox.setEnabled(_isEditable);

        // Percent Complete Spinner
        _completeSpinner = (JSpinner) layout.getComponent(this,
                CalendarLayout.L_TC_TODO,
                CalendarLayout.L_TC_COMPLETE_SPINNER);

        // The spinner runs from 0 to 100 in steps of 25 and starts at 0; a negative stored percent
        // leaves it at 0.
        _completeSpinner.setModel(new SpinnerNumberModel(0, 0, 100, 25));

        if (_vTodo.getPercent() >= 0) {
            _completeSpinner.setValue(new Integer(_vTodo.getPercent()));
        }
        
        // Categories Button
        _categoriesButton = (JButton) layout.getComponent(this,
                CalendarLayout.L_TC_TODO,
                CalendarLayout.L_TC_CATEGORIES_BUTTON);

        _categoriesButton.setActionCommand("SHOW_CATEGORIES");
        _categoriesButton.addActionListener(_handler);

        // Categories Text Field
        _categoriesTextField = (JTextField) layout.getComponent(this,
                CalendarLayout.L_TC_TODO,
                CalendarLayout.L_TC_CATEGORIES_TEXT_FIELD);

        // Not editable by typing; the text changes only through the categories dialog or editTodo.
        _categoriesTextField.setEditable(false);

        _categoriesTextField.setText(getCategoryString(_vTodo));
    }
    
    /**
     * Builds the recurrence tab. It needs _startDate from updateTodoPanelUI, because the weekday
     * selector defaults to the start date's day of the week, or today's when no start date is set.
     */
    private void updateRecurrencePanelUI() {
        Layout layout = (Layout) UIManager.get("TodoController.layout");
        if (_recurrencePanel != null &&
                _recurrencePanel ==
                            (JPanel) layout.getContainer(this,
                                    CalendarLayout.L_EC_RECURRENCE)) {
            return;
        }
        _recurrencePanel = (JPanel) layout.getContainer(this,
                CalendarLayout.L_EC_RECURRENCE);

       _everyLabel = (JLabel) layout.getComponent(this,
                CalendarLayout.L_EC_RECURRENCE,
                CalendarLayout.L_EC_EVERY_LABEL);
    
    _noRecurrence = (JRadioButton) layout.getComponent(this,
                CalendarLayout.L_EC_RECURRENCE,
                CalendarLayout.L_EC_NO_RECURRENCE_RADIO_BUTTON);

        _noRecurrence.setActionCommand("NO_RECURRENCE");
        _noRecurrence.addActionListener(_handler);

        _simpleRecurrence = (JRadioButton) layout.getComponent(this,
                CalendarLayout.L_EC_RECURRENCE,
                CalendarLayout.L_EC_SIMPLE_RECURRENCE_RADIO_BUTTON);

        _simpleRecurrence.setActionCommand("SIMPLE_RECURRENCE");
        _simpleRecurrence.addActionListener(_handler);
        
        _dynamicPanel = (JPanel)layout.getComponent(this,
                CalendarLayout.L_EC_RECURRENCE,
                CalendarLayout.L_EC_DYNAMIC_PANEL);
        
        _intervalFTF = (JFormattedTextField) layout.getComponent(this,
                CalendarLayout.L_EC_RECURRENCE,
                CalendarLayout.L_EC_INTERVAL_FORMATTED_TEXT_FIELD);
        
        _intervalFTF.setColumns(2);       
        _intervalFTF.setActionCommand("INTERVAL_CHANGED");
        _intervalFTF.addActionListener(_handler);
        
        _occurencesFTF = (JFormattedTextField) layout.getComponent(this,
                CalendarLayout.L_EC_RECURRENCE,
                CalendarLayout.L_EC_OCCURENCES_FORMATTED_TEXT_FIELD);
    
        _occurencesFTF.setColumns(2);
        _occurencesFTF.setActionCommand("OCCURENCES_CHANGED");
        _occurencesFTF.addActionListener(_handler);
        
        _occurencesLabel = (JLabel) layout.getComponent(this,
                CalendarLayout.L_EC_RECURRENCE,
                CalendarLayout.L_EC_OCCURENCES_LABEL);

        _dayOfMonthFTF = (JFormattedTextField) layout.getComponent(this,
                CalendarLayout.L_EC_RECURRENCE,
                CalendarLayout.L_EC_DAY_OF_MONTH_FORMATTED_TEXT_FIELD);

        _dayOfMonthFTF.setColumns(2);

        
        // Frequency indexes are 0 daily, 1 weekly, 2 monthly and 3 yearly. The loader below,
        // reconfigureRecurrencePanel and generateRecurrenceRule all use this mapping.
        _freqComboBox = (JComboBox) layout.getComponent(this,
                CalendarLayout.L_EC_RECURRENCE,
                CalendarLayout.L_EC_FREQ_COMBO_BOX);

        _freqComboBox.setActionCommand("FREQUENCY");
        _freqComboBox.addActionListener(_handler);


        _endTypeComboBox = (JComboBox) layout.getComponent(this,
                CalendarLayout.L_EC_RECURRENCE,
                CalendarLayout.L_EC_END_TYPE_COMBO_BOX);

        _endTypeComboBox.setActionCommand("END_TYPE");
        _endTypeComboBox.addActionListener(_handler);


        _monthRecurTypesComboBox = (JComboBox) layout.getComponent(this,
                CalendarLayout.L_EC_RECURRENCE,
                CalendarLayout.L_EC_MONTH_RECUR_TYPES_COMBO_BOX);
    
        _monthRecurTypesComboBox.setActionCommand("MONTH_RECUR_TYPE");
        _monthRecurTypesComboBox.addActionListener(_handler);
        
        _dayOfWeekComboBox = (JComboBox) layout.getComponent(this,
                        CalendarLayout.L_EC_RECURRENCE,
                        CalendarLayout.L_EC_DAY_OF_WEEK_COMBO_BOX);
                
        _endRecurrenceDatePicker = (DatePicker) layout.getComponent(this,
                CalendarLayout.L_EC_RECURRENCE,
                CalendarLayout.L_EC_END_RECURRENCE_DATE_PICKER);
        
        _endRecurrenceDatePicker.setTimeZone(TIME_ZONE.getTimeZone());
        
        _endRecurrenceDatePicker.setActionCommand("END_RECURRENCE");
        _endRecurrenceDatePicker.addActionListener(_handler);
                
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(safeGetTime(_startDate));
        
        _weekdaySelector = (WeekdaySelector) layout.getComponent(this,
                CalendarLayout.L_EC_RECURRENCE,
                CalendarLayout.L_EC_WEEKDAY_SELECTOR);
        
        // DAY_OF_WEEK is Calendar's 1-based value with Sunday as 1, so a start on a Wednesday
        // preselects 4.
        _weekdaySelector.setSelection(new int[] {cal.get(Calendar.DAY_OF_WEEK)});

        _weekdaySelector.setActionCommand("WEEKDAY_SELECTION_CHANGED");
        _weekdaySelector.addActionListener(_handler);
        
        // Month View
        _previewMonthView = (MonthView) layout.getComponent(this,
                CalendarLayout.L_EC_RECURRENCE,
                CalendarLayout.L_EC_RECURRENCE_PREVIEW);
        
        // This month view is for display only
        _previewMonthView.setSelectionMode(0);

        
        // If the todo IS recurring
        // ------------------------
        ArrayList recurrenceRules = _vTodo.getRecurrenceRules();
        // Only the first recurrence rule is loaded into the controls.
        if (_vTodo.isRecurring() && recurrenceRules != null) {

	        // Simulate a simple recurrence click to reveal the panels
	        _simpleRecurrence.doClick();
	        
	        // load the current recurrence rule
	        RecurrenceRule recurrenceRule 
	            = (RecurrenceRule) recurrenceRules.get(0);
	        
	        RecurByList recurList[] = recurrenceRule.getRecurByLists();
	        
	        RecurrenceRule.Frequency freq = recurrenceRule.getFrequency();
	        
	        // The rule's interval is shown as is, for example 2 for every second week.
	        _intervalFTF.setValue(recurrenceRule.getInterval());
	        
	        // Maps the rule's frequency to the combo index; a frequency outside these four leaves
	        // the combo as it was.
	        if(freq == RecurrenceRule.Frequency.DAILY){
	            
	            _freqComboBox.setSelectedIndex(0);
	            
	        }else if(freq == RecurrenceRule.Frequency.WEEKLY){
	            
	            _freqComboBox.setSelectedIndex(1);
	            
	            for (RecurByList recur : recurList) {
                        RecurByList.Type type = recur.getType();
	                if (type == RecurByList.Type.BYDAY){
	                    
	                    // Initialize the day selector
	                    _weekdaySelector.setSelection(recur.getValues());
	                }
	            }
	            
	        }else if(freq == RecurrenceRule.Frequency.MONTHLY){
	            
	            _freqComboBox.setSelectedIndex(2);
	            
	            for(RecurByList recur : recurList){
	                
	                RecurByList.Type type = recur.getType();
	                
	                if (type == RecurByList.Type.BYMONTHDAY) {
	                    _monthRecurTypesComboBox.setSelectedIndex(0);
	                    _dayOfMonthFTF.setValue(recur.getValues()[0]);
	                } else if (type == RecurByList.Type.BYDAY) {
	                    
	                    // For BYDAY only the first value and the first day order are read. The
	                    // weekday value minus one is the day-of-week index, and a day order of -1
	                    // selects index 5 (last), which generateRecurrenceRule turns back into -1.
	                    // For example, values {3} and orders {2} select index 2 in both combos.
	                    int day = recur.getValues()[0];
	                    int repeat = recur.getDayOrders()[0];
	                    
	                    // Init the day of week combo box
	                    // ------------------------------
	                    _dayOfWeekComboBox.setSelectedIndex(day-1);
	                    
	                    // Init the period combo box
	                    // -------------------------
	                    if (repeat != -1) {
	                        _monthRecurTypesComboBox.setSelectedIndex(repeat);
	                    } else {
	                        // Last day of the month
	                        _monthRecurTypesComboBox.setSelectedIndex(5);
	                    }
	                } 
	            }
	        } else if (freq == RecurrenceRule.Frequency.YEARLY) {
	            _freqComboBox.setSelectedIndex(3);
	        }
	        
        // End Type
            // ------------
            DateTime endDateTime = recurrenceRule.getUntilDate();
            
            // The end type follows from the rule: an until date selects index 2, a positive count
            // selects index 1, and anything else selects index 0, never ending.
            if(endDateTime == null){
                
                int count = recurrenceRule.getCount();
                if(count > 0){
                    
                    _endTypeComboBox.setSelectedIndex(1);
                    _occurencesFTF.setValue(count);
                    
                } else {
                    // Never
                    _endTypeComboBox.setSelectedIndex(0);
                }
                
            } else {
                
                _endTypeComboBox.setSelectedIndex(2);
                _endRecurrenceDatePicker.setDateInMillis(endDateTime.getTime());
                
            }
            
            // Update the panel to reflect new status 
            reconfigureRecurrencePanel();
            // The panel is rebuilt for the loaded frequency and end type before the flagged dates
            // are recomputed.
            updatePreview();
            
        } else {
            
            // With no rule loaded, the simulated click selects no recurrence, and the handler
            // disables the dynamic controls.
            _noRecurrence.doClick();

            // An item that reports recurring but has no rule list still gets a preview, drawn from
            // the master item when there is one.
            if (_vTodo.isRecurring()) {
                updatePreview();
            }
        }
        
        // Should recurrence be enabled?
        _noRecurrence.setEnabled(_isEditable);
        _simpleRecurrence.setEnabled(_isEditable);
        
        // A read-only item also gets every dynamic-panel control disabled, in addition to the two
        // radio buttons.
        if (!_isEditable) {
        	for(Component comp : _dynamicPanel.getComponents()) {
        		comp.setEnabled(_isEditable);
        	}
        }
    }
    /**
     * Builds the reminder tab. Its controls are enabled from the calendar model's isEditable, not
     * from the item's own editable flag.
     */
    private void updateReminderPanelUI(){
            
        Layout layout = (Layout) UIManager.get("TodoController.layout");
        if (_reminderPanel != null &&
                _reminderPanel ==
                    (JPanel) layout.getContainer(this,
                            CalendarLayout.L_EC_REMINDER)) {

            return;
        }

        AbstractCalendarModel abstractCalendarModel = _gTodo.getCalendarModel();
        boolean enabled = abstractCalendarModel.isEditable(); 
        
        _reminderPanel = (JPanel)layout.getContainer(this, CalendarLayout.L_EC_REMINDER);

        _reminderRelativeRadioButton = (JRadioButton)layout.getComponent(this,
                CalendarLayout.L_EC_REMINDER,
                CalendarLayout.L_EC_REMINDER_RELATIVE_RADIO_BUTTON);

        _reminderRelativeRadioButton.setActionCommand("RELATIVE_REMINDER");
        _reminderRelativeRadioButton.addActionListener(_handler);
        _reminderRelativeRadioButton.setEnabled(enabled);
        
        _reminderAbsoluteRadioButton = (JRadioButton)layout.getComponent(this,
                CalendarLayout.L_EC_REMINDER,
                CalendarLayout.L_EC_REMINDER_ABSOLUTE_RADIO_BUTTON);
        
        _reminderAbsoluteRadioButton.setActionCommand("ABSOLUTE_REMINDER");
        _reminderAbsoluteRadioButton.addActionListener(_handler);
        _reminderAbsoluteRadioButton.setEnabled(enabled);

        _reminderActionComboBox = (JComboBox)layout.getComponent(this,
                CalendarLayout.L_EC_REMINDER,
                CalendarLayout.L_EC_REMINDER_ACTION_COMBO_BOX);

        _reminderActionComboBox.setEnabled(enabled);

        _reminderTimeFormattedTextField = (JFormattedTextField)layout.getComponent(this,
                CalendarLayout.L_EC_REMINDER,
                CalendarLayout.L_EC_REMINDER_TIME_FORMATTED_TEXT_FIELD);
                
        _reminderTimeFormattedTextField.setColumns(2);
        
        _reminderTimeFormattedTextField.setEditable(enabled);

        _reminderFreqComboBox = (JComboBox)layout.getComponent(this,
                CalendarLayout.L_EC_REMINDER,
                CalendarLayout.L_EC_REMINDER_FREQ_COMBO_BOX);
    
        _reminderFreqComboBox.setEnabled(enabled);

        _reminderWhenComboBox = (JComboBox)layout.getComponent(this,
                CalendarLayout.L_EC_REMINDER,
                CalendarLayout.L_EC_REMINDER_WHEN_COMBO_BOX);

        _reminderWhenComboBox.setEnabled(enabled);

        _reminderApptWhenComboBox = (JComboBox)layout.getComponent(this,
                CalendarLayout.L_EC_REMINDER,
                CalendarLayout.L_EC_REMINDER_APPT_WHEN_COMBO_BOX);

        _reminderApptWhenComboBox.setEnabled(enabled);

        _reminderDatePicker = (DatePicker)layout.getComponent(this,
                CalendarLayout.L_EC_REMINDER,
                CalendarLayout.L_EC_REMINDER_DATE_PICKER);
        _reminderDatePicker.setTimeZone(TIME_ZONE.getTimeZone());
        
        _reminderDatePicker.setEnabled(enabled);

        _reminderTimeComboBox = (JComboBox) layout.getComponent(this,
                CalendarLayout.L_EC_REMINDER,
                CalendarLayout.L_EC_REMINDER_TIME_COMBO_BOX);
        _reminderTimeComboBox.setEditable(true);
        _reminderTimeComboBox.setModel(new DefaultComboBoxModel(TIME_LIST));
        _reminderTimeComboBox.setMaximumRowCount(5);
        _reminderTimeComboBox.setEnabled(enabled);
        
        _reminderList = (JList) layout.getComponent(this,
                CalendarLayout.L_EC_REMINDER,
                CalendarLayout.L_EC_REMINDER_LIST);

        _reminderList.setCellRenderer(new AlarmRenderer());

        // The model keeps the list that getAlarms returned rather than a copy, so adds and removes
        // change that list; saveTodo writes a shallow copy of it back.
        _alarmListModel = new AlarmListModel(_vTodo.getAlarms());
        _reminderList.setModel(_alarmListModel);

        _reminderAddButton = (JButton) layout.getComponent(this,
                CalendarLayout.L_EC_REMINDER,
                CalendarLayout.L_EC_REMINDER_ADD_BUTTON);

        _reminderAddButton.setActionCommand("ADD_REMINDER");
        _reminderAddButton.addActionListener(_handler);
        _reminderAddButton.setEnabled(enabled);

        _reminderRemoveButton = (JButton) layout.getComponent(this,
                CalendarLayout.L_EC_REMINDER,
                CalendarLayout.L_EC_REMINDER_REMOVE_BUTTON);

        _reminderRemoveButton.setActionCommand("REMOVE_REMINDER");
        _reminderRemoveButton.addActionListener(_handler);
        _reminderRemoveButton.setEnabled(enabled);
        
        if (!enabled) {
        	_reminderRelativeRadioButton.doClick();
        }
        
    }
    public void showWorkingHours() {
        System.out.println(toString() + "Show Working Hours is selected" );
    }
    public void showZoomedOut() {
        System.out.println(toString() + "show zoomed out is selected");
    }
    public void refreshFreeBusy() {
    }
    public void allPepleResources() {
    }
    public void allPeopleOneResource() {
    }
    public void requiredPeople() {
    }
    public void requiredPropleOneResource() {
    }

    /**
     * The title mirrors the summary text. It does nothing until _window is assigned at the end of
     * construction.
     */
    private void updateTitle() {
        JFrame window = getWindow();
        
        if (null == window) {
            return;
        }

        StringBuffer title = new StringBuffer();
        title.append(_summaryTextField.getText());
        window.setTitle(title.toString());
    }
    
    
    /**
     * Recomputes the flagged days of the preview and moves the preview to the first date. With
     * simple recurrence, a rule is generated from the current controls and expanded from the start
     * date, or from the master's start when there is a master, up to the last displayed date. With
     * no recurrence selected on a recurring item, the occurrences of the master, or of this item
     * when there is no master, are shown. Otherwise nothing is flagged.
     */
    private void updatePreview() {
        long flaggedDates[] = null;
        long firstDate = 0;
        firstDate = safeGetTime(_startDate);
        if (_simpleRecurrence.isSelected()) {
            if(null != _gTodo.getMaster()){
                firstDate = _gTodo.getMaster().getCalendarItem().getStartTime().getTime();
            }
            RecurrenceRule recurrenceRule = generateRecurrenceRule();
            Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(firstDate);
            DateTime startTime = new DateTime(cal.getTimeInMillis(),TIME_ZONE);
            DateTime endTime = new DateTime(_previewMonthView.getLastDisplayedDate(),TIME_ZONE);
            // Each occurrence between the first date and the month view's last displayed date
            // becomes one flagged timestamp.
            List<DateTime> dateTimes = recurrenceRule.getOccurDateTimes(startTime, startTime, endTime);
            flaggedDates = new long[dateTimes.size()];
            int index = 0;
            for(DateTime dateTime : dateTimes) {
                flaggedDates[index] = dateTime.getTime();
                ++index;
            }
            _previewMonthView.setFlaggedDates(flaggedDates);
        } else if(_noRecurrence.isSelected() && _vTodo.isRecurring()) {
            if(null != _gTodo.getMaster()){
                firstDate = _gTodo.getMaster().getCalendarItem().getStartTime().getTime();
            }
            Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(firstDate);
            DateTime startTime = new DateTime(cal.getTimeInMillis(),TIME_ZONE);
            DateTime endTime = new DateTime(_previewMonthView.getLastDisplayedDate(),TIME_ZONE);
            CalendarItem item = (null != _gTodo.getMaster())
                    ? (VTodo)_gTodo.getMaster().getCalendarItem() : _vTodo;
            DateTime[] dateTimes = item.getOccurDateTimes(startTime, endTime);
            flaggedDates = new long[dateTimes.length];
            int index = 0;
            for(DateTime dateTime : dateTimes) {
                flaggedDates[index] = dateTime.getTime();
                ++index;
            }
            _previewMonthView.setFlaggedDates(flaggedDates);
        } else {
            _previewMonthView.setFlaggedDates(null);
        }
        // This runs in every branch, so after any change the view starts at the start date, or at
        // the master's start.
        _previewMonthView.setFirstDisplayedDate(firstDate);
    }
    
    /**
     * Returns the picker's date in milliseconds, or the current time when the picker is empty, so
     * callers always get a usable value.
     */
    private long safeGetTime(DatePicker datePicker) {
        long defaultTime = System.currentTimeMillis();
        Date date = datePicker.getDate();
        if (null == date) {
            return defaultTime;
        }
        return date.getTime();
    }
    
    /**
     * The dialog is created once per controller and reused. After setVisible returns, the
     * categories field is refilled from _vTodo, or cleared when it has no categories.
     */
    private void showCategoriesController() {
        
        if (catDialog == null) {
            catDialog = new CategoriesController(getWindow(), _vTodo);
        }
        catDialog.setVisible(true);

        // Copy categories
        ArrayList<String> categories = _vTodo.getCategories();
        if (categories != null && categories.size() != 0) {

            StringBuffer data = new StringBuffer();

            for (int i = 0; i < categories.size() - 1; i++) {
                data.append((String) categories.get(i) + ", ");
            }
            data.append((String) categories.get(categories.size() - 1));


            _categoriesTextField.setText(data.toString());

        } else {
            _categoriesTextField.setText(null);
        }
    }
    
    /**
     * Combines the picker's date with the hours, minutes and seconds parsed from the time combo,
     * in the preference zone, with milliseconds set to zero. For example, a picker date on the 5th
     * with a time parsed as 14:30 gives 14:30:00.000 on the 5th. When the text does not parse, the
     * time of day that the picker reported is kept. Returns null when the picker has no date.
     */
    private DateTime getDateTime(DatePicker datePicker,
			JComboBox timeComboBox) {
        Calendar dateCal = new GregorianCalendar(TIME_ZONE.getTimeZone());
        Calendar timeCal = new GregorianCalendar(TIME_ZONE.getTimeZone());
        DateTime dateTime = null;
        
        if (null != datePicker.getDate()) {
            dateCal.setTime(datePicker.getDate());

            try {
                Date time = TIME_FORMAT.parse((String)timeComboBox.getSelectedItem());
                timeCal.setTime(time);
                dateCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
                dateCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
                dateCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
                dateCal.set(Calendar.MILLISECOND, 0);
            } catch (ParseException pe) {
            	
            }
            dateTime = new DateTime(dateCal.getTimeInMillis(), TIME_ZONE);
        }
        return dateTime;
    }
    
    /**
     * Passes when either date is missing or the start equals or precedes the due date; it fails
     * only when both exist and the start is later.
     */
    private boolean verifyStartBeforeDue() {
        DateTime startDateTime = getDateTime(_startDate, _startTimeComboBox);
        DateTime dueDateTime = getDateTime(_dueDate, _dueTimeComboBox);
        
        if(null != startDateTime
                && null != dueDateTime
                && startDateTime.after(dueDateTime)) {
            return false;
        }
        return true;
    }
    
    /**
     * Checks the date order, copies the controls into _vTodo, and then hands it to _gTodo and its
     * calendar model. Returns false, with nothing handed over, on a date-order error or when the
     * range selector is cancelled.
     */
    public boolean saveTodo() {

        if(!verifyStartBeforeDue()) {
            JOptionPane.showMessageDialog(getWindow(),
                    "The start date of the appointment must be on, or " +
                    "before, the due date.", "Start/End Date Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    
        DateTime startDateTime = getDateTime(_startDate, _startTimeComboBox);
        DateTime dueDateTime = getDateTime(_dueDate, _dueTimeComboBox);
        
        _vTodo.setStartTime(startDateTime);
        _vTodo.setEndTime(dueDateTime);
        
        // Summary String
        String str = _summaryTextField.getText().trim();
        // Text that is blank after trimming is stored as null rather than as an empty string; the
        // same applies to description and location.
        _vTodo.setSummary (str.length() == 0 ? null: str);

        // Description String
        str = _descriptionTextArea.getText().trim();
        
        _vTodo.setDescription (str.length() == 0 ? null : str);

        // Location String
        str = _locationTextField.getText().trim();
        _vTodo.setLocation (str.length() == 0 ? null : str);

        // Status
        if (_statusComboBox.getSelectedItem() != null) {
            // Upper-cases the shown status, so "Completed" becomes "COMPLETED", reversing
            // formatString before the text is parsed into an ItemStatus. With no selection, the
            // status copied from the clone stays.
            str = _statusComboBox.getSelectedItem().toString().toUpperCase().trim();
            _vTodo.setStatus(CalendarItem.ItemStatus.fromString(str));
        }
                
        // Priority
        int index = _priorityComboBox.getSelectedIndex();
        // The selected index is stored as the priority, and it is -1 when nothing is selected.
        _vTodo.setPriority(index);
        
        // Percent 
        int percent = ((Integer)_completeSpinner.getValue()).intValue();
        _vTodo.setPercent(percent);
            
        // Clear out the old Recurrence Rules
        RecurrenceRule.ModifyRange modifyRange = RecurrenceRule.ModifyRange.THIS_INSTANCE;
        // THIS_INSTANCE stays the range unless the user is asked. The rules are always replaced:
        // they are cleared here, and at most one rule built from the controls is added.
        _vTodo.setRecurrenceRules(null);
        
        // If a recurrence is selected
        if(!_noRecurrence.isSelected()){
            _vTodo.addRecurrenceRule(generateRecurrenceRule());
            
            // display the recurreence range selector
            if(_gTodo.getVTodo().isRecurring()){
                // The range question is asked only when the stored VTodo, not the edited copy,
                // already recurs.
                modifyRange = CalendarController.getCalendarController().showRecurrenceRangeSelector();
            }
            
            // A null range means the dialog was cancelled; _vTodo has been changed, but _gTodo
            // still holds its own VTodo.
            if(modifyRange == null) {
                // The user cancelled out of the dialog
                return false;
            }
        }
        // Alarms
        _vTodo.setAlarms(_alarmListModel.getAlarms());
        
        // The edited copy, now including the alarms, becomes the item's VTodo and is saved through
        // the item's calendar model with the chosen range.
        _gTodo.setVTodo(_vTodo);
            
        _gTodo.getCalendarModel().saveCalendarItem(_gTodo, modifyRange);
        
        return true;
    }
    
    private RecurrenceRule.ModifyRange showRecurrenceRangeSelector() {
        return CalendarController.getCalendarController().showRecurrenceRangeSelector();
    }
    
    /**
     * Rebuilds the dynamic row from scratch in a fixed order: the every label, interval and
     * frequency first, then the controls for the chosen frequency, then the end-type combo and its
     * end controls. It ends with revalidate so the layout accounts for the new children. Shared
     * controls are re-added rather than recreated, so their values and enabled state survive each
     * rebuild.
     */
    private void reconfigureRecurrencePanel() {
        _dynamicPanel.removeAll();

        _dynamicPanel.add(_everyLabel);
        _dynamicPanel.add(_intervalFTF);
        _dynamicPanel.add(_freqComboBox);
                
        switch(_freqComboBox.getSelectedIndex()){
            case 1: {
                
                // Weekly:
                // ------
                _dynamicPanel.add(new JLabel(module.getResourceAsString("recur.on.text")));
                _dynamicPanel.add(_weekdaySelector);
                
                break;
            }
            case 2: {
                
                // Monthly
                // -------
                if(_monthRecurTypesComboBox.getSelectedIndex() == 0){
                    
                    _dynamicPanel.add(new JLabel(module.getResourceAsString("recur.on.text")));
                    _dynamicPanel.add(_monthRecurTypesComboBox);
                    // In day-of-month mode, an empty field is filled with the day of the start
                    // date, or of today when no start date is set.
                    if (_dayOfMonthFTF.getValue() == null) {
                        // The day-of-month default uses the preference zone, so a start date on
                        // the 17th gives 17.
                        Calendar dayCal = new GregorianCalendar(TIME_ZONE.getTimeZone());
                        dayCal.setTimeInMillis(safeGetTime(_startDate));
                        _dayOfMonthFTF.setValue(dayCal.get(Calendar.DATE));
                    }
                    _dynamicPanel.add(_dayOfMonthFTF);
                   
                } else {
                    
                    _dynamicPanel.add(new JLabel(module.getResourceAsString("recur.onThe.text")));
                    _dynamicPanel.add(_monthRecurTypesComboBox);
                    _dynamicPanel.add(_dayOfWeekComboBox);
                    
                }
                
                break;
            }
            // Daily falls through into the yearly case, and neither adds controls.
            case 0: {
                // daily
            }
            case 3: {
                
                // Yearly
                // ------
                // Nothing needs to be done
            	
            	break;
            }
        }

        
        // Create the end panel
        _dynamicPanel.add(_endTypeComboBox);
                
        // End type 0, never ending, adds nothing after the combo.
        switch(_endTypeComboBox.getSelectedIndex()){
            case 1:{
                
                // Number of occurences
                // --------------------
                _dynamicPanel.add(_occurencesFTF);
                _dynamicPanel.add(_occurencesLabel);
                
                break;
            }
            case 2:{
                
                // End Date
                // --------
                _dynamicPanel.add(_endRecurrenceDatePicker);
                
                break;
            }
        }
        
        _dynamicPanel.revalidate();
    }
    /**
     * Builds one rule from the current controls, using the same frequency and end-type indexes
     * that updateRecurrencePanelUI loads. It returns null when the frequency combo has no
     * selection.
     */
    private RecurrenceRule generateRecurrenceRule(){
        RecurrenceRule rule = null;
        
        RecurrenceRule.Frequency freq = null; 
        
        RecurByList recurByList[] = null;
        
        int interval = ((Integer)_intervalFTF.getValue()).intValue();
        
        int count = 0; 
        DateTime endDate = null; 
        
        switch(_endTypeComboBox.getSelectedIndex()){
                
            case 0:{
                // -1 is the count passed for a rule that never ends.
                count = -1;
                break;
            }
            case 1:{
                // count
                count = ((Integer)_occurencesFTF.getValue()).intValue();
                break;
            }
            case 2:{
                // The until date is the end of the picked day, from DateUtils.endOfDayInMillis, so
                // an occurrence at any time on that day falls before it.
                long date = _endRecurrenceDatePicker.getDate().getTime();
                endDate = new DateTime(DateUtils.endOfDayInMillis(date));
                break;
            }
        }
        
        switch(_freqComboBox.getSelectedIndex()){
                
            case 0:{
                if(endDate != null){
                    rule = new RecurrenceRule(RecurrenceRule.Frequency.DAILY, interval, endDate , null , 1);
                } else {
                    rule = new RecurrenceRule(RecurrenceRule.Frequency.DAILY, interval, count);                        
                }
                
                break;
            }
            case 1:{
                // weekly
                int weekdays[] = _weekdaySelector.getSelection();
                // With no weekday selection, the weekly rule gets no BYDAY list.
                if (weekdays != null) {
                    recurByList = new RecurByList[] { 
                        new RecurByList(RecurByList.Type.BYDAY, weekdays) };
                }
                if(endDate != null){
                    rule = new RecurrenceRule(RecurrenceRule.Frequency.WEEKLY, interval, endDate, recurByList, 1);
                } else {
                    rule = new RecurrenceRule(RecurrenceRule.Frequency.WEEKLY, interval, count, recurByList);                        
                }
                
                break;
            }
            case 2:{
                // monthly
                
                int monthRecurIndex = _monthRecurTypesComboBox.getSelectedIndex();
                
                if (monthRecurIndex == 0) {

                    // The user wants this todo to repeat on day X of
                    // every Y months
                    int values[] = new int[] {((Integer) _dayOfMonthFTF.getValue()).intValue()};
                    recurByList = new RecurByList[] {
                            new RecurByList(RecurByList.Type.BYMONTHDAY, values)};

                } else {

                    // The user wants to repeat the Xth (first, second, third, or last)
                    // weekday every Y months
                    int values[] = new int[] {_dayOfWeekComboBox.getSelectedIndex()+1};
                    
                    if(monthRecurIndex == 5){
                        monthRecurIndex = -1;
                    }
                    int dayOrders[] = {monthRecurIndex};

                    recurByList = new RecurByList[] {
                        new RecurByList(RecurByList.Type.BYDAY, values, dayOrders)
                    };
                }
                if(endDate != null){
                    rule = new RecurrenceRule(RecurrenceRule.Frequency.MONTHLY, interval, endDate, recurByList, 1);
                } else {
                    rule = new RecurrenceRule(RecurrenceRule.Frequency.MONTHLY, interval, count, recurByList);                        
                }
                
                break;
            }
            case 3:{
                // yearly
                if(endDate != null){
                    rule = new RecurrenceRule(RecurrenceRule.Frequency.YEARLY, interval, endDate, null, 1);
                } else {
                    rule = new RecurrenceRule(RecurrenceRule.Frequency.YEARLY, interval, count);                        
                }
                
                break;
            }
        }
        
        return rule;
    }
    
    /**
     * Fills 48 time labels from midnight in 30-minute steps, since 48 × 30 minutes is 24 hours. It
     * then fills one month label per month starting at January; getActualMaximum(MONTH) + 1 is 12
     * for the Gregorian calendar.
     */
    private void generateLists() {        
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        
        TIME_LIST = new String[48];
        for (int i = 0; i < TIME_LIST.length; ++i) {
            TIME_LIST[i] = TIME_FORMAT.format(cal.getTime());
            cal.add(Calendar.MINUTE, 30);
        }
        
        SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat(CalendarController.getCalendarController().getResourceAsString(("todoController.monthFormat")));
        MONTH_LIST = new String[cal.getActualMaximum(Calendar.MONTH) + 1];
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        for (int i = 0; i < MONTH_LIST.length; ++i) {
            MONTH_LIST[i] = MONTH_FORMAT.format(cal.getTime()); 
            cal.add(Calendar.MONTH, 1);
        }
    }
    
    /*************************************************************************
     * Private Custom Classes
     *************************************************************************/
    
    /**
     * Custom ListCellRenderer for the Reminder List
     */
    private class AlarmRenderer extends JLabel implements ListCellRenderer {

        /**
         * The pattern comes from the "reminder.absoluteDateFormat" resource, and each renderer
         * gets its own formatter.
         */
        private final SimpleDateFormat ABS_TIME_FORMAT 
			= new SimpleDateFormat(CalendarController.getCalendarController()
					.getResourceAsString("reminder.absoluteDateFormat")); 

        // Constructor
        public AlarmRenderer() {

        }
        
         /**
          * Builds one text line per alarm. The line is the action label; then, for a relative
          * trigger, the offset count and unit, the before-or-after word and the start-or-end word;
          * for an absolute trigger, the formatted time instead. The resource lists are looked up
          * again for every cell.
          */
         public Component getListCellRendererComponent(
                 JList list,
                 Object value,
                 int index,
                 boolean isSelected,
                 boolean cellHasFocus) {
            
            // Load the list of actions
            String actionList[] = 
                (String[])module.getResourceAsObject("reminder.action.list");

            StringBuffer strBuf = new StringBuffer();
            
            VAlarm alarm = (VAlarm)value;
            Trigger trigger = alarm.getTrigger();
            CalendarItem.Action action = alarm.getAction();
                       
            // Action part
            switch (action) {
                // Actions other than AUDIO, EMAIL and DISPLAY add no label, so only the following
                // space is appended.
                case AUDIO: strBuf.append(actionList[0]); break;
                case EMAIL: strBuf.append(actionList[1]); break;
                case DISPLAY: strBuf.append(actionList[2]); break;
            }
            
            strBuf.append(" ");
            if(trigger.isRelated()) {
                
                String strings[] = (String[])module.getResourceAsObject("reminder.freq.list");
                
                // Time Part
                Duration duration = trigger.getRelatedOffset();
                
                // Only one unit is shown: the first non-zero of minutes, hours and days, checked
                // in that order.
                if(duration.getMinutes() != 0){
                    strBuf.append(Integer.toString(duration.getMinutes()));
                    strBuf.append(strings[0]);
                } else if (duration.getHours() != 0) {
                    strBuf.append(Integer.toString(duration.getHours()));
                    strBuf.append(strings[1]);
                } else if (duration.getDays() != 0) {
                    strBuf.append(Integer.toString(duration.getDays()));
                    strBuf.append(strings[2]);
                }
                
                strBuf.append(" ");
                strings = (String[])module.getResourceAsObject("reminder.when.list");
                // A sign of -1 selects the first "reminder.when.list" entry, the same index that
                // ADD_REMINDER turns into a negative offset.
                if (duration.getSign() == -1) {
                    strBuf.append(strings[0]);
                } else {
                    strBuf.append(strings[1]);
                }
                
                strBuf.append(" ");
                strings = (String[])module.getResourceAsObject("reminder.apptWhen.list");
                // The first "reminder.apptWhen.list" entry marks a trigger related to the start,
                // matching index 0 in ADD_REMINDER.
                if(trigger.isRelatedToStart()){
                    strBuf.append(strings[0]);        
                } else {
                    strBuf.append(strings[1]);        
                }
                
            } else {            
                trigger.getAbsTime();
                strBuf.append(ABS_TIME_FORMAT.format(new Date(trigger.getAbsTime().getTime())));
            } 
            
            this.setText(strBuf.toString());
            
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            // A JLabel is not opaque by default, so this is needed for the selection background to
            // be painted.
            setOpaque(true);
            
            return this;                
         } 
    }
    
    /**
     * ListModel for the Alarm list
     */
    private class AlarmListModel extends AbstractListModel {
    
        private ArrayList<VAlarm> _alarms;
        
        public AlarmListModel() {
            this(null);
        }
    
        /**
         * A null argument gives an empty list; otherwise the given list itself is kept.
         */
        public AlarmListModel(ArrayList<VAlarm> arrayList) {
         
            if (arrayList == null) {
                _alarms = new ArrayList<VAlarm>();
            } else {
                _alarms = arrayList;
            }
        }
        
        public int getSize() {
            return _alarms.size();
        }
        
        /**
         * The new alarm goes at the end, and the event carries its index so the JList can show the
         * new row.
         */
        public void add(VAlarm alarm) {
            
            int index = _alarms.size();
            _alarms.add(alarm);
            fireIntervalAdded(this, index, index);
         }
         
         public Object getElementAt(int index) {
            return _alarms.get(index);
         }
         
        /**
         * Returns a shallow copy: a new list holding the same VAlarm objects.
         */
        public ArrayList<VAlarm> getAlarms() {
            return (ArrayList<VAlarm>)_alarms.clone();
        }
        
       /**
        * The event for the removed index tells the JList to drop that row.
        */
       public void remove(int index) {
			
            _alarms.remove(index);
            fireIntervalRemoved(this, index, index);
		}
     
        
    }
    
     /**
      * Closes without saving, so no edit reaches the item.
      */
     public void cancel() {
        closeWindow();
     }
     
     /**
      * Clears the action commands and detaches the handler from the summary document, the
      * start-date editor and the buttons, combos and fields listed here. It is called from
      * closeWindow.
      */
     private void removeActionListener(){
        
        _summaryTextField.getDocument().removeDocumentListener(_handler);
        _startDate.getEditor().getDocument().removeDocumentListener(_handler);

        _categoriesButton.setActionCommand("");
        _categoriesButton.removeActionListener(_handler);

        _noRecurrence.setActionCommand("");
        _noRecurrence.removeActionListener(_handler);

        _simpleRecurrence.setActionCommand("");
        _simpleRecurrence.removeActionListener(_handler);

        _intervalFTF.setActionCommand("");
        _intervalFTF.removeActionListener(_handler);

        _occurencesFTF.setActionCommand("");
        _occurencesFTF.removeActionListener(_handler);

        _freqComboBox.setActionCommand("");
        _freqComboBox.removeActionListener(_handler);

        _endTypeComboBox.setActionCommand("");
        _endTypeComboBox.removeActionListener(_handler);

        _monthRecurTypesComboBox.setActionCommand("");
        _monthRecurTypesComboBox.removeActionListener(_handler);

        _endRecurrenceDatePicker.setActionCommand("");
        _endRecurrenceDatePicker.removeActionListener(_handler);

        _weekdaySelector.setActionCommand("");
        _weekdaySelector.removeActionListener(_handler);

        _reminderRelativeRadioButton.setActionCommand("");
        _reminderRelativeRadioButton.removeActionListener(_handler);

        _reminderAbsoluteRadioButton.setActionCommand("");
        _reminderAbsoluteRadioButton.removeActionListener(_handler);

        _reminderAddButton.setActionCommand("");
        _reminderAddButton.removeActionListener(_handler);

        _reminderRemoveButton.setActionCommand("");
        _reminderRemoveButton.removeActionListener(_handler);
        
     }
     
     /*************************************************************************
      * Action Handler 
      ************************************************************************/
     private class Handler 
    		implements ActionListener, DocumentListener, WindowListener {
            
        /**
         * Keeps the start from falling after the due date. When called for the start side (true),
         * a later start pushes the due date to it; otherwise the due date pulls the start back.
         * The time check compares the dates read on entry, so it runs only when they were equal
         * then, and it copies that side's time over the other. Parse failures are ignored and
         * leave both times as they are.
         */
        private void adjustStartDue(boolean isAdjustfromStart) {
            Date startDate = _startDate.getDate();
            Date dueDate = _dueDate.getDate();
            
            if (null == startDate || null == dueDate) {
                return;    
            }
            
            if(startDate.after(dueDate)) {
                if(isAdjustfromStart) {
                    _dueDate.setDate(startDate);
                } else {
                    _startDate.setDate(dueDate);
                }
            }
            
            if(startDate.equals(dueDate)) {
                try {
                    Date startTime = TIME_FORMAT.parse((String)_startTimeComboBox.getSelectedItem());
                    Date dueTime =  TIME_FORMAT.parse((String)_dueTimeComboBox.getSelectedItem());
                    if(startTime.after(dueTime)) {
                        if(isAdjustfromStart) {
                        	_dueTimeComboBox.setSelectedItem(_startTimeComboBox.getSelectedItem());
                        } else {
                            _startTimeComboBox.setSelectedItem(_dueTimeComboBox.getSelectedItem());
                        }
                        
                    }
                } catch (Exception pe) {
                    
                }
            }
        }
         
        // ActionListener,  
        public void actionPerformed(ActionEvent ev) {            
            
            String command = ev.getActionCommand();
            
            if("SHOW_CATEGORIES" == command) {
                // Show the categories dialog
               showCategoriesController();
               
            } else if("NO_RECURRENCE" == command) {
                
                // No recurrence disables the dynamic controls but keeps their values, so switching
                // back to simple recurrence brings back the earlier rule.
                Component comps[] = _dynamicPanel.getComponents();
                for(Component comp : comps){
                   comp.setEnabled(false);
                }
                
                updatePreview();
                
            } else if("SIMPLE_RECURRENCE" == command) { 

                Component comps[] = _dynamicPanel.getComponents();
                for(Component comp : comps){
                    comp.setEnabled(true);
                }
                
                updatePreview();

            } else if("FREQUENCY" == command
                    || "MONTH_RECUR_TYPE" == command
                    || "END_TYPE" == command) {
                
                // These commands change which controls belong in the row, so the row is rebuilt
                // before the preview is recomputed.
                reconfigureRecurrencePanel();
                updatePreview();
                
            } else if("WEEKDAY_SELECTION_CHANGED" == command
                    || "OCCURENCES_CHANGED" == command
                    || "INTERVAL_CHANGED" == command
                    || "END_RECURRENCE" == command) {
                
                updatePreview();

            } else if("START_TIME" == command
                    || "DUE_TIME" == command) {
                // Either time combo calls adjustStartDue(true), so on the same day a start time
                // later than the due time moves the due time to match.
                adjustStartDue(true);
                updateTitle();

            } else if("RELATIVE_REMINDER" == command) {

                // Relative mode enables the offset controls and disables the absolute date and
                // time.
                _reminderTimeFormattedTextField.setEnabled(true);
                _reminderFreqComboBox.setEnabled(true);
                _reminderWhenComboBox.setEnabled(true);
                _reminderApptWhenComboBox.setEnabled(true);

                _reminderTimeComboBox.setEnabled(false);
                _reminderDatePicker.setEnabled(false);
            } else if("ABSOLUTE_REMINDER" == command) {

                // Absolute mode enables the date picker and time combo and disables the offset
                // controls.
                _reminderTimeComboBox.setEnabled(true);
                _reminderDatePicker.setEnabled(true);

                _reminderTimeFormattedTextField.setEnabled(false);
                _reminderFreqComboBox.setEnabled(false);
                _reminderWhenComboBox.setEnabled(false);
                _reminderApptWhenComboBox.setEnabled(false);

            } else if("ADD_REMINDER" == command) {

                // Build an alarm object
                // ---------------------
                VAlarm alarm = new VAlarm(_vTodo);

                // Action
                switch (_reminderActionComboBox.getSelectedIndex()) {
                    // Action indexes 0 to 3 map to AUDIO, EMAIL, PROCEDURE and DISPLAY; with no
                    // selection, the handler returns without adding anything.
                    case 0: alarm.setAction(CalendarItem.Action.AUDIO); break;
                    case 1: alarm.setAction(CalendarItem.Action.EMAIL); break;
                    case 2: alarm.setAction(CalendarItem.Action.PROCEDURE); break;
                    case 3: alarm.setAction(CalendarItem.Action.DISPLAY); break;
                    default: return;
                }
                
                // Trigger
                if (_reminderRelativeRadioButton.isSelected()) {
                    
                    // Offset Trigger
                    // --------------
                    long secs = ((Integer) _reminderTimeFormattedTextField.getValue());

                    // Appointment-when index 0 relates the trigger to the start, and any other
                    // index relates it to the end.
                    boolean relatedToStart = 
                                (_reminderApptWhenComboBox.getSelectedIndex() == 0);
                    
                    // When index 0 makes the offset negative, and the unit switch then converts it
                    // to seconds. For example, 15 with when index 0 and the minutes unit gives -15
                    // × 60 = -900 seconds.
                    secs = (_reminderWhenComboBox.getSelectedIndex() == 0) 
                                ? secs*-1 : secs;
                    
                    switch (_reminderFreqComboBox.getSelectedIndex()) {
    	                // Unit indexes 0, 1 and 2 are minutes, hours and days (60, 3600 and 86400
    	                // seconds); with no selection, nothing is added.
    	                case 0: secs *= 60; break;
    	                case 1: secs *= 3600; break;
    	                case 2: secs *= 86400; break;
    	                default: return;
                    }

                    // Create the alarm object
                    alarm.setTrigger(new Trigger(new Duration(secs), relatedToStart));

                } else {
                    
                    // Absolute Trigger
                    // ----------------
                    DateTime dateTime = getDateTime(_reminderDatePicker, _reminderTimeComboBox);
                    
                    // Create the alarm object
                    alarm.setTrigger(new Trigger(dateTime));
                     
                }

                // The alarm is only appended to the list model; it is stored on the item when
                // saveTodo runs.
                _alarmListModel.add(alarm);
            } else if("REMOVE_REMINDER" == command) {

                // Remove the appropriate elements in reverse order
                int[] selection = _reminderList.getSelectedIndices();

                // The indices come in ascending order, so removal runs from the highest index down
                // and each lower index stays valid. For example, selection {1, 3} removes row 3
                // and then row 1; in the other order, removing 1 first would shift row 3 to 2.
                for (int i=selection.length; i>0; --i) {
                    _alarmListModel.remove(selection[i-1]);
                }

            } else if("CANCEL" == command) {
            	
                // Nothing to do here
            	
            } else if("SAVE_AND_CLOSE" == command) {
                
                // Save and Close
                // --------------
                // Propogate the changes and close the window
                if(saveTodo()){
                    // The window closes only after a successful save; on failure it stays open
                    // with the edits intact.
                    closeWindow();
                }
            }
        }
        
        // DocumentListener
        // ----------------
        public void changedUpdate(DocumentEvent ev) {
            updateTitle();
        }
        public void insertUpdate(DocumentEvent ev) {
            
            updateTitle();
               
            // Edits to the start picker also move the preview month to the new start date.
            if(ev.getDocument() == _startDate.getEditor().getDocument()) {
                _previewMonthView.setFirstDisplayedDate(safeGetTime(_startDate));
                adjustStartDue(true);
            } else if(ev.getDocument() == _dueDate.getEditor().getDocument()) {
                adjustStartDue(false);
            }
            
            // Each time combo is enabled only while its matching date picker holds a date; this is
            // re-evaluated on every insertion, including summary edits.
            _startTimeComboBox.setEnabled(null != _startDate.getDate());
            
            _dueTimeComboBox.setEnabled(null != _dueDate.getDate());
        }
        public void removeUpdate(DocumentEvent ev) {
            updateTitle();
        }
               
        // WindowListener
        public void windowActivated(WindowEvent e) {}
        public void windowClosed(WindowEvent e) {}
        /**
         * Closing the window runs closeWindow before the frame's DISPOSE_ON_CLOSE takes effect.
         */
        public void windowClosing(WindowEvent e) {
            closeWindow();
        }
        public void windowDeactivated(WindowEvent e) {}
        public void windowDeiconified(WindowEvent e) {}
        public void windowIconified(WindowEvent e) {}
        public void windowOpened(WindowEvent e) {}

        
    }    
    /**
     * Returns early when no window is assigned. Otherwise it detaches the handler from the frame
     * and the controls, drops the handler and unregisters this controller, so the next editTodo
     * for the item builds a fresh one. It then hides and disposes the frame.
     */
    private void closeWindow() {
        JFrame window = getWindow();
        
        if (null == window) {
            return;
        }
        
        // Remember to remove the window listener
        window.removeWindowListener(_handler);
        removeActionListener();
        
        _handler = null;
 
        // Remove this controller from our list
        _controllerlist.remove(_todoID);
        
        // Hide the window
        window.setVisible(false); 
        
        // Clean up the frame
        window.dispose();
    }
    
}
