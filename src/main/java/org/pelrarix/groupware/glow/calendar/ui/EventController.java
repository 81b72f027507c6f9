/*
 * Builds one editor window for a calendar event, with four tabs: appointment, recurrence,
 * reminders and scheduling. The editor works on a clone of the event's VEvent and hands that clone
 * back to the event and its calendar model on save. Static editEvent, updateEvent and eventDeleted
 * find open editors in a shared map keyed by event ID plus recurrence ID, so a second request for
 * the same occurrence refreshes the open window instead of opening another. Widgets come from the
 * look-and-feel Layout and are wired to a single Handler. The Handler keeps the appointment and
 * scheduling date and time pickers in step, rebuilds the recurrence preview, feeds time changes to
 * the free/busy model and tracks whether anything changed. The static time list, TIME_FORMAT and
 * TIME_ZONE are shared by all open editors, and each new editor resets the zone of the last two.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.actions.ActionManager;
import com.sun.java.swing.actions.DynamicAction;
import com.sun.java.swing.actions.DynamicEmptyAction;
import com.sun.java.swing.app.Layout;
import com.sun.java.swing.app.Module;
import com.sun.java.swing.app.Preferences;
import com.sun.java.swing.app.Utilities;
import com.sun.java.swing.calendar.AbstractCalendarModel;
import com.sun.java.swing.calendar.DatePicker;
import com.sun.java.swing.calendar.DateUtils;
import com.sun.java.swing.calendar.Event;
import com.sun.java.swing.calendar.MonthView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayInputStream;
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
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.pelrarix.groupware.glow.application.Glow;
import org.pelrarix.groupware.glow.calendar.Attendee;
import org.pelrarix.groupware.glow.calendar.Attendee.ParticipationStatus;
import org.pelrarix.groupware.glow.calendar.Attendee.Role;
import org.pelrarix.groupware.glow.calendar.Attendee.UserType;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.Duration;
import org.pelrarix.groupware.glow.calendar.FreeBusy;
import org.pelrarix.groupware.glow.calendar.Organizer;
import org.pelrarix.groupware.glow.calendar.RecurByList;
import org.pelrarix.groupware.glow.calendar.RecurByList.Type;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule;
import org.pelrarix.groupware.glow.calendar.RecurrenceRule.Frequency;
import org.pelrarix.groupware.glow.calendar.Trigger;
import org.pelrarix.groupware.glow.calendar.VAlarm;
import org.pelrarix.groupware.glow.calendar.VEvent;
import org.pelrarix.groupware.glow.calendar.VTimeZone;
import org.pelrarix.groupware.glow.calendar.VTimeZoneManager;
import org.pelrarix.groupware.glow.calendar.util.SMTPUtility;

/**
 * Controller for event dialog.
 */
public class EventController {
	/**
	 * The event the window was opened for. Every entry point casts the incoming Event to
	 * CachedEvent1, so any other Event type fails with a ClassCastException.
	 */
	private CachedEvent1 _gEvent;
	/**
	 * Working clone of _gEvent's VEvent. The panels read their initial values from it,
	 * autoPickMeetingTime moves its times, and saveAppointment writes the widgets into it before
	 * passing it back through setVEvent.
	 */
	private VEvent _vEvent;
	/**
	 * Set by most user edits: document changes, recurrence and time changes, attendee table
	 * changes and category changes. Building the UI clicks buttons that fire the same listeners,
	 * so the constructor clears it once building is done. On save-and-close it decides whether
	 * sendInvitation runs.
	 */
	private boolean _eventModified;
	/* appointment panel ui */
	private JTextField _summaryTextField;
	private JTextField _locationTextField;
	private JTextArea _descriptionTextArea;
	private DatePicker _startDate;
	private DatePicker _endDate;
	private JComboBox _startTimeComboBox;
	private JComboBox _endTimeComboBox;
	private JCheckBox _allDay;
	private JComboBox _freeBusy;
	private JButton _categoriesButton;
	private JTextField _categoriesTextField;
	private int _xSpacing;
	private int _ySpacing;

	/**
	 * One listener object serves the widgets, the tabbed pane and the window. Actions are told
	 * apart only by their action command strings.
	 */
	private Handler _handler = new Handler();
	private JPanel _appointmentPanel;
	private JPanel _recurrencePanel;
	private JPanel _reminderPanel;
	private JPanel _schedulingPanel;
	private CategoriesController catDialog;
	/**
	 * Copied from the cached event when the editor opens. Most widgets are enabled only when this
	 * is true.
	 */
	private boolean _isEditable;
	/**
	 * Lets a user who cannot edit the event still save it and edit their own status cell in the
	 * attendee table (see AttendeeTableModel.isCellEditable).
	 */
	private boolean _isAttendee;

	/* recurrence panel ui */
	private JRadioButton _noRecurrence;
	private JRadioButton _simpleRecurrence;
	private JLabel _everyLabel;
	private JLabel _occurencesLabel;
	private JFormattedTextField _intervalFTF;
	private JFormattedTextField _occurencesFTF;
	private JFormattedTextField _dayOfMonthFTF;
	private JComboBox _freqComboBox;
	private JComboBox _endTypeComboBox;
	/**
	 * Index 0 means "on day N of the month". Indexes 1 to 4 are the week order of a weekday within
	 * the month, and index 5 stands for the last such weekday, which generateRecurrenceRule stores
	 * as order -1.
	 */
	private JComboBox _monthRecurTypesComboBox;
	/**
	 * Weekday for the "on the Nth weekday" monthly form. Its selected index plus one is the BYDAY
	 * value written to the rule, and loading a rule maps a value back to that value minus one.
	 */
	private JComboBox _dayOfWeekComboBox;
	private JPanel _dynamicPanel;
	private DatePicker _endRecurrenceDatePicker;
	private WeekdaySelector _weekdaySelector;
	/**
	 * Month view that flags the dates the current recurrence settings would produce. updatePreview
	 * recomputes the flags and the first displayed month.
	 */
	private MonthView _previewMonthView;

	// reminder ui component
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
	 * Backs the reminder list. Its list is handed back to the VEvent as a clone on save.
	 */
	private AlarmListModel _alarmListModel;
	/**
	 * Table model for the scheduling tab. refreshEventFreeBusy hands its live attendee list to the
	 * free/busy model, and saveAppointment reads the attendees back from there.
	 */
	private AttendeeTableModel _attendeeListModel;
	private JButton _reminderAddButton;
	private JButton _reminderRemoveButton;

	private JTable _schedulingAttendeeList;
	private JButton _schedulingInviteButton;
	private JButton _schedulingOptionButton;
	private JButton _schedulingPickprevButton;
	private JButton _schedulingPicknextButton;
	private JButton _schedulingAutopickButton;
	private DatePicker _schedulingStartDatePicker;
	private JComboBox _schedulingStartTimeComboBox;
	private DatePicker _schedulingEndDatePicker;
	private JComboBox _schedulingEndTimeComboBox;
	private JPopupMenu _schedulingOptionsMenu;
	private JPopupMenu _schedulingAutoPickMenu;
	private FreeBusyPainter _schedulingFreeBusyPainter;
	private JScrollPane _schedulingFreeBusyPanel;

    /**
     * Options from the auto-pick popup menu. The matching public methods below store the choice
     * and pass it on to the free/busy model.
     */
    public enum AutoPickOptions {
        ALL_PEOPLE_ALL_RESOURCE,
        ALL_PEOPLE_ONE_RESOURCE,
        REQUIRED_PEOPLE,
        REQUIRED_PEOPLE_ONE_RESOURCE
    }
	
	/**
	 * Key of this editor in _controllerlist, built by getID. windowClosed sets it to null, after
	 * which removals by this key find nothing.
	 */
	private String _eventID;
	private JFrame _window;
	private ActionManager _actionManager;
	private AutoPickOptions _autoPickOption;

	private FreeBusyColumnHeaderView _freeBusyHeaderView;
	private FreeBusyModel _freeBusyModel;
	/**
	 * True until the scheduling tab is shown for the first time. That first showing scrolls the
	 * free/busy grid to the event, and later showings keep the user's scroll position.
	 */
	private boolean _firstTimeSelected;

    /** Creates and shows the event dialog. */
    private EventController(JFrame dialog, Event event) {
		// The cast and the clone below set the editor's working state. Everything after this reads
		// _vEvent, not the event passed in.
		this._gEvent = (CachedEvent1) event;
		this._vEvent = (VEvent) _gEvent.getVEvent().clone();
		this._isEditable = _gEvent.isEditable();
		this._isAttendee = _gEvent.isAttendee();
		this._eventID = getID(event);
		this._window = dialog;

		// set up statics if not already done
		if (_TIME_LIST == null || _MONTH_LIST == null)
			generateLists();

		// set up field for the time zone and the time format parser
		TimeZone tz = PreferencesSettings.getCalendarTimeZone();
		TIME_ZONE = VTimeZoneManager.getVTimeZone(tz);
		TIME_FORMAT.setTimeZone(tz);

		// get the default spacings
		_xSpacing = UIManager.getInt("UI.xSpacing");
		_ySpacing = UIManager.getInt("UI.ySpacing");

		// initialise appointment panel
		// initialise the main panel layout and add components to it
		updateUI();

		// deal with the layout of the dialog box itself
		JTabbedPane tp = new JTabbedPane();
		int spacing = UIManager.getInt("UI.xSpacing");
		tp.setBorder(new EmptyBorder(spacing, spacing, spacing, spacing));

		CalendarController module = CalendarController.getCalendarController();
		tp.addTab(module
				.getResourceAsString("eventController.appointmentTab.text"),
				_appointmentPanel);
		// The mnemonic indexes 0 to 3 follow the order in which the tabs are added. Reordering or
		// inserting tabs means changing these indexes too.
		tp.setMnemonicAt(0, module
				.getResourceAsInt("eventController.appointmentTab.mnemonic"));
		tp.addTab(module.getResourceAsString("eventController.recurrenceTab.text"),
				_recurrencePanel);
		tp.setMnemonicAt(1, module
				.getResourceAsInt("eventController.recurrenceTab.mnemonic"));
		tp.addTab(module.getResourceAsString("eventController.reminderTab.text"),
			   _reminderPanel);
	 	tp.setMnemonicAt(2, module
				   .getResourceAsInt("eventController.reminderTab.mnemonic"));
		tp.addTab(module.getResourceAsString("eventController.schedulingTab.text"),
			   _schedulingPanel);
	 	tp.setMnemonicAt(3, module.getResourceAsInt("eventController.schedulingTab.mnemonic"));
		// Here we should add a listener to listen to the tabbed pane's
		// selchanged event, so we can scroll the free/busy panel to some
		// default place
		tp.addChangeListener(_handler);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(tp, BorderLayout.CENTER);
		// Resets the flag so the first showing of the scheduling tab scrolls the free/busy grid to
		// the event.
		this._firstTimeSelected = true;

		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(panel, BorderLayout.CENTER);

		// add the buttons at the bottom of the dialog
		panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		// we need a 'save and close' button and a cancel button.
		// "save and close" only if the event is editable,
		// but cancel always
		JButton button = new JButton(module
				.getResourceAsString("eventController.saveAndClose.text"));
		button.setMnemonic(module
				.getResourceAsInt("eventController.saveAndClose.mnemonic"));
		button.setActionCommand("SAVE_AND_CLOSE");
		button.addActionListener(_handler);
		// The save button is enabled for attendees as well as editors, so an attendee who cannot
		// edit the event can still save a change to their own participation status.
		button.setEnabled(_isEditable || _isAttendee);
		panel.add(button);
		// the cancel button also responds to the escape key...
		Action cancelAction = new DynamicEmptyAction(module
				.getResourceAsString("eventController.cancelButton.text"), this,
				"cancel");
		button = new JButton(cancelAction);
		button
				.setMnemonic(module
						.getResourceAsInt("eventController.cancelButton.mnemonic"));
		panel.add(button);
		// Binding Escape in the root pane's WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map makes it work
		// wherever focus sits inside the window.
		dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke("ESCAPE"), "cancel");
		dialog.getRootPane().getActionMap().put("cancel", cancelAction);

		dialog.getContentPane().add(panel, BorderLayout.SOUTH);

		// layout all of the components
		dialog.pack();

		// set the location to the central of the main binder window
		dialog
				.setLocationRelativeTo(SwingUtilities.getWindowAncestor(module
						.getPanel()));

		// Component.getBounds returns a new Rectangle. The clamping below therefore changes only
		// the numbers sent to registerWindowBounds, not the frame itself.
		Rectangle bounds = dialog.getBounds();
		double x = bounds.getX();
		double y = bounds.getY();
		double width = bounds.getWidth();
		double height = bounds.getHeight();

		// Oversized values are replaced by fixed ones before they are registered. For example, a
		// centred x of 1500 becomes 0, and a height of 2400 becomes 600.
		if (x > 1280 ) x = 0;
		if (y > 1024 ) y = 0;
		if ( width > 2000) width = 800;
		if ( height> 2000) height = 600;
		
		bounds.setBounds((int)x, (int)y, (int)width, (int)height);
		Glow.getSharedInstance().getPreferences().registerWindowBounds(dialog,
				"EventController", bounds.x, bounds.y, bounds.width,
				bounds.height);

		// Building the panels fired doClick and combo actions that set the flag. Clearing it here
		// means only edits made after the window opens count as changes.
		this._eventModified = false;
		// Runs once more with the fully built recurrence state, so the preview shows the loaded
		// rule and starts at the right month.
		updatePreview();
		dialog.setVisible(true);
		dialog.addWindowListener(_handler);
	}

	/**
	 * Builds the key for the editor map. An occurrence with a recurrence ID gets the UID plus
	 * rid.toString(), so each edited occurrence has its own editor, while an event without one is
	 * keyed by its UID alone.
	 */
	private static String getID(Event event) {
		CachedEvent1 gEvent = (CachedEvent1) event;
		VEvent vEvent = gEvent.getVEvent();
		String id = vEvent.getID();
		DateTime rid = vEvent.getRecurrenceID();
		if (rid != null) {
			id += rid.toString();
		}
		return id;
	}

	/** Edits a single event. */
	public static void editEvent(Event event) {
		// If an editor for this key is already open, its fields are refreshed and its window is
		// raised, and no new editor is opened. A key that maps to null also returns here without
		// opening anything.
		String id = getID(event);
		if (_controllerlist.containsKey(id)) {
			EventController controller = _controllerlist.get(id);
			if (null != controller) {
				CachedEvent1 gEvent = (CachedEvent1) event;
				VEvent vEvent = gEvent.getVEvent();
				// These values come from the passed event, not from the open editor's clone, so
				// any unsaved typing in the summary, location, description, dates and times is
				// overwritten.
				controller._summaryTextField.setText(vEvent.getSummary());
				controller._locationTextField.setText(vEvent.getLocation());
				controller._descriptionTextArea.setText(vEvent.getDescription());
				// Categories are joined with ", ", so [Work, Travel] becomes "Work, Travel". When
				// the list is null or empty the field keeps its old text rather than being
				// cleared.
				ArrayList categories = vEvent.getCategories();
				if (categories != null && categories.size() > 0) {
					StringBuffer data = new StringBuffer();
					for(int i=0;i<categories.size()-1;i++)
					{
						data.append(categories.get(i)+", ");
					}
						data.append(categories.get(categories.size()-1));
					controller._categoriesTextField.setText(data.toString());
				}
				// Dates come from Event.getStart and getEnd in milliseconds. The time combos get
				// the same instants formatted with TIME_FORMAT.
				controller._startDate.setDateInMillis(event.getStart());
				controller._endDate.setDateInMillis(event.getEnd());
				controller._startTimeComboBox.setSelectedItem(TIME_FORMAT
						.format(new Date(event.getStart())));
				controller._endTimeComboBox.setSelectedItem(TIME_FORMAT
						.format(new Date(event.getEnd())));
				JFrame window = controller._window;
				if (window != null) {
					window.toFront();
				}
			}
			return;
		}

		JFrame window = new JFrame();
		window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// The controller is put in the map only after its constructor returns, and the constructor
		// has already shown the window. getWindow allows the missing entry during construction.
		_controllerlist.put(id, new EventController(window, event));
	}

	/**
	 * Closes the editor of a deleted event without saving. The map entry is removed before
	 * dispose, so the windowClosed handler finds nothing left to remove.
	 */
	public static void eventDeleted(Event event) {
		String id = getID(event);

		if (_controllerlist.containsKey(id)) {
			EventController controller = _controllerlist.get(id);
			JFrame window = controller._window;

			_controllerlist.remove(id);

			if (window != null) {
				window.dispose();
			}
		}
	}
	
	/**
	 * Works like editEvent's refresh path, with two differences: it does not raise the window, and
	 * it sets the scheduling tab's time combos instead of the appointment ones. Those combos fire
	 * MEETING_START_TIME and MEETING_END_TIME, and the Handler copies the times into the
	 * appointment combos and notifies the free/busy model.
	 */
	public static void updateEvent(Event event) {
		String id = getID(event);
		if (_controllerlist.containsKey(id)) {
			EventController controller = _controllerlist.get(id);
			if (null != controller) {
				CachedEvent1 gEvent = (CachedEvent1) event;
				VEvent vEvent = gEvent.getVEvent();
				controller._summaryTextField.setText(vEvent.getSummary());
				controller._locationTextField.setText(vEvent.getLocation());
				controller._descriptionTextArea.setText(vEvent.getDescription());
				ArrayList categories = vEvent.getCategories();
				if (categories != null && categories.size() > 0) {
					StringBuffer data = new StringBuffer();
					for(int i=0;i<categories.size()-1;i++)
					{
						data.append(categories.get(i)+", ");
					}
						data.append(categories.get(categories.size()-1));
					controller._categoriesTextField.setText(data.toString());
				}
				controller._startDate.setDateInMillis(event.getStart());
				controller._endDate.setDateInMillis(event.getEnd());
				controller._schedulingStartTimeComboBox.setSelectedItem(TIME_FORMAT
						.format(new Date(event.getStart())));
				controller._schedulingEndTimeComboBox.setSelectedItem(TIME_FORMAT
						.format(new Date(event.getEnd())));
			}
		}		
	}

	/**
	 * This method is called from within the constructor to initialise the form.
	 */
	public void updateUI() {
		// The order matters. The recurrence panel reads _startDate, so the appointment panel is
		// built first. refreshFreeBusy needs the attendee model and free/busy painter, so it runs
		// after the scheduling panel. Each panel builder returns early when the layout hands back
		// the same container, so a second call rebuilds only panels whose container changed.
		updateAppointmentPanelUI();
		updateRecurrencePanelUI();
		updateReminderPanelUI();
		updateSchedulingPanelUI();
		
		// init anything that references the ui
		updateTitle();
		refreshFreeBusy();
}
	
	private void updateAppointmentPanelUI() {
		// get the layout for the appointment panel
		Layout layout = (Layout)UIManager.get("EventController.layout");
		if (_appointmentPanel != null &&
				_appointmentPanel == (JPanel)layout.getContainer(this, CalendarLayout.L_EC_APPOINTMENT))
			return; // no change.

		_appointmentPanel = (JPanel)layout.getContainer(this, CalendarLayout.L_EC_APPOINTMENT);

		_summaryTextField = (JTextField)layout.getComponent(this, CalendarLayout.L_EC_APPOINTMENT, CalendarLayout.L_EC_SUMMARY_TEXT_FIELD);
		_summaryTextField.setText(_vEvent.getSummary());
		_summaryTextField.setCaretPosition(0);
		_summaryTextField.setEnabled(_isEditable);

		_locationTextField = (JTextField)layout.getComponent(this, CalendarLayout.L_EC_APPOINTMENT, CalendarLayout.L_EC_LOCATION_TEXT_FIELD);
		_locationTextField.setText(_vEvent.getLocation());
		_locationTextField.setCaretPosition(0);
		_locationTextField.setEnabled(_isEditable);

		_startDate = (DatePicker)layout.getComponent(this, CalendarLayout.L_EC_APPOINTMENT, CalendarLayout.L_EC_START_DATE_PICKER);
		// Every picker uses the calendar time zone from the constructor, so picked dates line up
		// with times parsed by TIME_FORMAT.
		_startDate.setTimeZone(TIME_ZONE.getTimeZone());
		_startDate.setDateInMillis(_vEvent.getStartTime().getTime());
		_startDate.setEnabled(_isEditable);

		_startTimeComboBox = (JComboBox)layout.getComponent(this, CalendarLayout.L_EC_APPOINTMENT, CalendarLayout.L_EC_START_TIME_COMBO_BOX);
		// The combo is editable, so the user can type any time, not only a half-hour entry.
		// saveAppointment parses the text with TIME_FORMAT and returns false, without a message,
		// when it does not parse.
		_startTimeComboBox.setEditable(true);
		_startTimeComboBox.setModel(new DefaultComboBoxModel(_TIME_LIST));
		// The item is selected before the action listener is added, so filling in the initial
		// value does not fire START_TIME.
		_startTimeComboBox.setSelectedItem(TIME_FORMAT.format(new Date(_vEvent.getStartTime().getTime())));
		_startTimeComboBox.setMaximumRowCount(5);
		_startTimeComboBox.setActionCommand("START_TIME");
		_startTimeComboBox.addActionListener(_handler);
		_startTimeComboBox.setEnabled(_isEditable);

		_allDay = (JCheckBox)layout.getComponent(this, CalendarLayout.L_EC_APPOINTMENT, CalendarLayout.L_EC_ALL_DAY_CHECK_BOX);
		_allDay.setActionCommand("ALL_DAY");
		_allDay.addActionListener(_handler);
		_allDay.setEnabled(_isEditable);

		_endDate = (DatePicker)layout.getComponent(this, CalendarLayout.L_EC_APPOINTMENT, CalendarLayout.L_EC_END_DATE_PICKER);
		_endDate.setTimeZone(TIME_ZONE.getTimeZone());
		_endDate.setEnabled(_isEditable);

		_endTimeComboBox = (JComboBox)layout.getComponent(this, CalendarLayout.L_EC_APPOINTMENT, CalendarLayout.L_EC_END_TIME_COMBO_BOX);
		_endTimeComboBox.setEditable(true);
		_endTimeComboBox.setModel(new DefaultComboBoxModel(_TIME_LIST));
		// An event without an end time gets the start time and date in the end widgets.
		if (_vEvent.getEndTime() == null) {
			_endTimeComboBox.setSelectedItem(TIME_FORMAT.format(new Date(_vEvent.getStartTime().getTime())));
			_endDate.setDateInMillis(_vEvent.getStartTime().getTime());
		} else {
			_endTimeComboBox.setSelectedItem(TIME_FORMAT.format(new Date(_vEvent.getEndTime().getTime())));
			_endDate.setDateInMillis(_vEvent.getEndTime().getTime());
		}
		_endTimeComboBox.setMaximumRowCount(5);
		_endTimeComboBox.setActionCommand("END_TIME");
		_endTimeComboBox.addActionListener(_handler);
		_endTimeComboBox.setEnabled(_isEditable);

		_freeBusy = (JComboBox)layout.getComponent(this, CalendarLayout.L_EC_APPOINTMENT, CalendarLayout.L_EC_FREE_BUSY_COMBO_BOX);
		// The literal strings "Free" and "Busy" are compared again in saveAppointment, so they
		// must change together. A transparent event shows as Free.
		_freeBusy.setModel(new DefaultComboBoxModel(new String[] { "Free", "Busy" }));
		_freeBusy.setEnabled(_isEditable);
		boolean bFreebusy = _vEvent.isTransparent();
		if (bFreebusy) {
			_freeBusy.setSelectedItem("Free");
		} else {
			_freeBusy.setSelectedItem("Busy");
		}

		_descriptionTextArea = (JTextArea)layout.getComponent(this, CalendarLayout.L_EC_APPOINTMENT, CalendarLayout.L_EC_DESCRIPTION_TEXT_AREA);
		_descriptionTextArea.setLineWrap(true);
		_descriptionTextArea.setWrapStyleWord(true);
		String s = _vEvent.getDescription();
		// The stored description may contain a backslash followed by n. The regex "\\\\n" matches
		// that two-character sequence and turns it into a real newline for display.
		// saveAppointment writes the area's text back as it is.
		if (s != null)
			s = s.replaceAll("\\\\n", "\n");
		_descriptionTextArea.setText(s);
		_descriptionTextArea.setEnabled(_isEditable);

		_categoriesButton = (JButton)layout.getComponent(this, CalendarLayout.L_EC_APPOINTMENT, CalendarLayout.L_EC_CATEGORIES_BUTTON);
		_categoriesButton.setActionCommand("SHOW_CATEGORIES");
		_categoriesButton.addActionListener(_handler);
		_categoriesButton.setEnabled(_isEditable);

		_categoriesTextField = (JTextField)layout.getComponent(this, CalendarLayout.L_EC_APPOINTMENT, CalendarLayout.L_EC_CATEGORIES_TEXT_FIELD);
		// Read-only. Its text changes only through the categories dialog and the refreshes in
		// editEvent and updateEvent.
		_categoriesTextField.setEditable(false);
		ArrayList categories = _vEvent.getCategories();
		if (categories != null && categories.size() > 0) {
			StringBuffer data = new StringBuffer();
			for(int i=0;i<categories.size()-1;i++)
			{
				data.append(categories.get(i)+", ");
			}
				data.append(categories.get(categories.size()-1));
			_categoriesTextField.setText(data.toString());
		}

		// doClick toggles the checkbox (which starts unticked) and fires ALL_DAY, which hides the
		// time combos. The scheduling combos do not exist yet, which is why the handler checks
		// them for null. The dates are then set to 00:00:00 on the start day and 23:59:59 on the
		// end day in TIME_ZONE, with a missing end using the start day.
		if (_vEvent.isAllDay()) {
			_allDay.doClick();
			DateTime start = _vEvent.getStartTime();
			DateTime end = _vEvent.getEndTime();
			int year = start.get(Calendar.YEAR);
			int month = start.get(Calendar.MONTH);
			int day = start.get(Calendar.DAY_OF_MONTH);
			_startDate.setDateInMillis((new DateTime(year, month, day, 0, 0, 0,
					TIME_ZONE)).getTime());
			if (end == null) {
				end = start;
			}
			year = end.get(Calendar.YEAR);
			month = end.get(Calendar.MONTH);
			day = end.get(Calendar.DAY_OF_MONTH);
			_endDate.setDateInMillis((new DateTime(year, month, day, 23, 59, 59,
					TIME_ZONE)).getTime());
		}

		// Document listeners are added last, so filling the fields above neither marks the event
		// modified nor runs the date-sync logic in insertUpdate.
		_summaryTextField.getDocument().addDocumentListener(_handler);
		_locationTextField.getDocument().addDocumentListener(_handler);
		_startDate.getEditor().getDocument().addDocumentListener(_handler);
		_endDate.getEditor().getDocument().addDocumentListener(_handler);
		_descriptionTextArea.getDocument().addDocumentListener(_handler);
		_categoriesTextField.getDocument().addDocumentListener(_handler);
	}

	private void updateRecurrencePanelUI() {
		// get the layout for the recurrence panel
		Layout layout = (Layout)UIManager.get("EventController.layout");
		if (_recurrencePanel != null &&
				_recurrencePanel == (JPanel)layout.getContainer(this, CalendarLayout.L_EC_RECURRENCE))
			return; // no change.

		_recurrencePanel = (JPanel)layout.getContainer(this, CalendarLayout.L_EC_RECURRENCE);

		_everyLabel = (JLabel)layout.getComponent(this, CalendarLayout.L_EC_RECURRENCE, CalendarLayout.L_EC_EVERY_LABEL);

		_noRecurrence = (JRadioButton)layout.getComponent(this, CalendarLayout.L_EC_RECURRENCE, CalendarLayout.L_EC_NO_RECURRENCE_RADIO_BUTTON);
		_noRecurrence.setActionCommand("NO_RECURRENCE");
		_noRecurrence.addActionListener(_handler);

		_simpleRecurrence = (JRadioButton)layout.getComponent(this, CalendarLayout.L_EC_RECURRENCE, CalendarLayout.L_EC_SIMPLE_RECURRENCE_RADIO_BUTTON);
		_simpleRecurrence.setActionCommand("SIMPLE_RECURRENCE");
		_simpleRecurrence.addActionListener(_handler);

		_dynamicPanel = (JPanel)layout.getComponent(this, CalendarLayout.L_EC_RECURRENCE, CalendarLayout.L_EC_DYNAMIC_PANEL);

		_intervalFTF = (JFormattedTextField)layout.getComponent(this, CalendarLayout.L_EC_RECURRENCE, CalendarLayout.L_EC_INTERVAL_FORMATTED_TEXT_FIELD);
		_intervalFTF.setColumns(2);
		_intervalFTF.setActionCommand("INTERVAL_CHANGED");
		_intervalFTF.addActionListener(_handler);

		_occurencesFTF = (JFormattedTextField)layout.getComponent(this, CalendarLayout.L_EC_RECURRENCE, CalendarLayout.L_EC_OCCURENCES_FORMATTED_TEXT_FIELD);
		_occurencesFTF.setColumns(2);
		_occurencesFTF.setActionCommand("OCCURENCES_CHANGED");
		_occurencesFTF.addActionListener(_handler);

		_occurencesLabel = (JLabel)layout.getComponent(this, CalendarLayout.L_EC_RECURRENCE, CalendarLayout.L_EC_OCCURENCES_LABEL);

		_dayOfMonthFTF = (JFormattedTextField)layout.getComponent(this, CalendarLayout.L_EC_RECURRENCE, CalendarLayout.L_EC_DAY_OF_MONTH_FORMATTED_TEXT_FIELD);
		_dayOfMonthFTF.setColumns(2);

		_freqComboBox = (JComboBox)layout.getComponent(this, CalendarLayout.L_EC_RECURRENCE, CalendarLayout.L_EC_FREQ_COMBO_BOX);
		_freqComboBox.setActionCommand("FREQUENCY");
		_freqComboBox.addActionListener(_handler);

		_endTypeComboBox = (JComboBox)layout.getComponent(this, CalendarLayout.L_EC_RECURRENCE, CalendarLayout.L_EC_END_TYPE_COMBO_BOX);
		_endTypeComboBox.setActionCommand("END_TYPE");
		_endTypeComboBox.addActionListener(_handler);

		_monthRecurTypesComboBox = (JComboBox)layout.getComponent(this, CalendarLayout.L_EC_RECURRENCE, CalendarLayout.L_EC_MONTH_RECUR_TYPES_COMBO_BOX);
		_monthRecurTypesComboBox.setActionCommand("MONTH_RECUR_TYPE");
		_monthRecurTypesComboBox.addActionListener(_handler);

		_dayOfWeekComboBox = (JComboBox)layout.getComponent(this, CalendarLayout.L_EC_RECURRENCE, CalendarLayout.L_EC_DAY_OF_WEEK_COMBO_BOX);

		_endRecurrenceDatePicker = (DatePicker)layout.getComponent(this, CalendarLayout.L_EC_RECURRENCE, CalendarLayout.L_EC_END_RECURRENCE_DATE_PICKER);
		_endRecurrenceDatePicker.setTimeZone(TIME_ZONE.getTimeZone());
		_endRecurrenceDatePicker.setActionCommand("END_RECURRENCE");
		_endRecurrenceDatePicker.addActionListener(_handler);

		// The default weekday for weekly recurrence comes from the appointment start date, read in
		// TIME_ZONE. That is why the appointment panel must be built first.
		DateTime time= new DateTime(_startDate.getDate().getTime(), TIME_ZONE);

		_weekdaySelector = (WeekdaySelector)layout.getComponent(this, CalendarLayout.L_EC_RECURRENCE, CalendarLayout.L_EC_WEEKDAY_SELECTOR);
		_weekdaySelector.setFirstDayOfWeek(PreferencesSettings.getStartOfWeek());
		// The default selection is the start date's Calendar.DAY_OF_WEEK. A weekly rule loaded
		// below replaces it with its BYDAY values.
		_weekdaySelector.setSelection(new int [] { time.get(Calendar.DAY_OF_WEEK) } );
		_weekdaySelector.setActionCommand("WEEKDAY_SELECTION_CHANGED");
		_weekdaySelector.addActionListener(_handler);

		_previewMonthView = (MonthView)layout.getComponent(this, CalendarLayout.L_EC_RECURRENCE, CalendarLayout.L_EC_RECURRENCE_PREVIEW);
		_previewMonthView.setSelectionMode(0);
		_previewMonthView.setTimeZone(TIME_ZONE.getTimeZone());
		// The preview first opens on today's month. updatePreview later moves it to the event's
		// start, or to the master's start for a series.
		long now = System.currentTimeMillis();
		_previewMonthView.setFirstDisplayedDate(DateUtils.startOfDayInMillis(now,
				TIME_ZONE.getTimeZone()));

		ArrayList recurrenceRules=_vEvent.getRecurrenceRules();
		// Only the first recurrence rule is loaded into the widgets. saveAppointment clears all
		// rules and adds the single rule built from the widgets, so further rules do not survive a
		// save.
		if (_vEvent.isRecurring() && recurrenceRules != null) {
			// doClick selects the radio button and fires SIMPLE_RECURRENCE, which enables the rule
			// widgets before they are filled in below.
			_simpleRecurrence.doClick();

			RecurrenceRule recurrenceRule = (RecurrenceRule)recurrenceRules.get(0);
			RecurByList[] recurList = recurrenceRule.getRecurByLists();
			Frequency freq = recurrenceRule.getFrequency();

			_intervalFTF.setValue(recurrenceRule.getInterval());

			// Frequency maps to combo index 0 daily, 1 weekly, 2 monthly and 3 yearly.
			// reconfigureRecurrencePanel and generateRecurrenceRule use the same indexes.
			if(freq == Frequency.DAILY)
			{
				_freqComboBox.setSelectedIndex(0);
			}
			else if(freq == Frequency.WEEKLY)
			{
				_freqComboBox.setSelectedIndex(1);
				for(RecurByList recur : recurList) {
					Type type = recur.getType();
					if(type == Type.BYDAY)
						_weekdaySelector.setSelection(recur.getValues());
				}
			}
			else if(freq == Frequency.MONTHLY)
			{
				_freqComboBox.setSelectedIndex(2);
				for(RecurByList recur : recurList) {
					Type type=recur.getType();
					if(type == Type.BYMONTHDAY) {
						_monthRecurTypesComboBox.setSelectedIndex(0);
						_dayOfMonthFTF.setValue(recur.getValues()[0]);
					}
					else if(type == Type.BYDAY) {
						// A monthly BYDAY entry sets weekday index value minus one and month-type
						// index equal to its order, with order -1 mapped to index 5 ("last"). For
						// example, value 3 with order 2 selects weekday index 2 and type index 2.
						int day=recur.getValues()[0];
						int repeat = recur.getDayOrders()[0];
						_dayOfWeekComboBox.setSelectedIndex(day - 1);
						if(repeat != -1)
							_monthRecurTypesComboBox.setSelectedIndex(repeat);
						else
							_monthRecurTypesComboBox.setSelectedIndex(5);
					}
				}
			}
			else if(freq == Frequency.YEARLY) {
				_freqComboBox.setSelectedIndex(3);
			}
			
			// End type is chosen in this order: an until date selects index 2; otherwise a count
			// above zero selects index 1 with that count; anything else selects index 0, "no end".
			// generateRecurrenceRule turns index 0 back into count -1.
			DateTime endDateTime = recurrenceRule.getUntilDate();

			if(endDateTime == null){
				int count=recurrenceRule.getCount();
				if (count > 0)
				{
					_endTypeComboBox.setSelectedIndex(1);
					_occurencesFTF.setValue(count);
				}
				else
				{
					_endTypeComboBox.setSelectedIndex(0);
					
				}
			}
			else
			{
				_endTypeComboBox.setSelectedIndex(2);
				_endRecurrenceDatePicker.setDateInMillis(endDateTime.getTime());
			}
				
			// The combo selections above change which widgets belong in the dynamic panel, so the
			// panel is rebuilt and the preview redrawn from the loaded rule.
			reconfigureRecurrencePanel();
			updatePreview();
		}
		else
		{
			// A recurring event with no rule list still gets a preview. With "no recurrence"
			// selected, updatePreview flags the existing occurrences of the event or its master.
			_noRecurrence.doClick();
			if (_vEvent.isRecurring()) {
				updatePreview();
			}
		}

		// we don't need an update () function as the panel is rebuilt on
	 	// selection of the recurrence checkbox

		_noRecurrence.setEnabled(_isEditable);
		_simpleRecurrence.setEnabled(_isEditable);
		if (!_isEditable) {
			// For a read-only event every component currently in the dynamic panel is disabled, on
			// top of the two radio buttons.
			for (Component comp : _dynamicPanel.getComponents()) {
				comp.setEnabled(_isEditable);
			}
		}
	}

	private void updateReminderPanelUI() {
		// get the layout for the reminder panel
		Layout layout = (Layout)UIManager.get("EventController.layout");
		if (_reminderPanel != null &&
				_reminderPanel == (JPanel)layout.getContainer(this, CalendarLayout.L_EC_REMINDER))
			return; // no change.

		// The reminder widgets start out enabled by the calendar model's editability, not the
		// event's. When the event itself is not editable, the else branch below disables them
		// anyway, leaving only the two radio buttons enabled.
		AbstractCalendarModel abstractCalendar = _gEvent.getCalendarModel();
		boolean enabled = abstractCalendar.isEditable();
		_reminderPanel = (JPanel)layout.getContainer(this, CalendarLayout.L_EC_REMINDER);
		_reminderRelativeRadioButton= (JRadioButton) layout.getComponent(this, CalendarLayout.L_EC_REMINDER, CalendarLayout.L_EC_REMINDER_RELATIVE_RADIO_BUTTON);
		_reminderRelativeRadioButton.setActionCommand("RELATIVE_REMINDER");
		_reminderRelativeRadioButton.addActionListener(_handler);
		_reminderRelativeRadioButton.setEnabled(enabled);

		_reminderAbsoluteRadioButton= (JRadioButton) layout.getComponent(this, CalendarLayout.L_EC_REMINDER, CalendarLayout.L_EC_REMINDER_ABSOLUTE_RADIO_BUTTON);
		_reminderAbsoluteRadioButton.setActionCommand("ABSOLUTE_REMINDER");
		_reminderAbsoluteRadioButton.addActionListener(_handler);
		_reminderAbsoluteRadioButton.setEnabled(enabled);

		_reminderActionComboBox = (JComboBox)layout.getComponent(this, CalendarLayout.L_EC_REMINDER, CalendarLayout.L_EC_REMINDER_ACTION_COMBO_BOX);
		_reminderActionComboBox.setEnabled(enabled);

		_reminderTimeFormattedTextField =(JFormattedTextField) layout.getComponent(this, CalendarLayout.L_EC_REMINDER, CalendarLayout.L_EC_REMINDER_TIME_FORMATTED_TEXT_FIELD);
		_reminderTimeFormattedTextField.setColumns(2);
		_reminderTimeFormattedTextField.setEditable(enabled);

		_reminderFreqComboBox = (JComboBox)layout.getComponent(this, CalendarLayout.L_EC_REMINDER, CalendarLayout.L_EC_REMINDER_FREQ_COMBO_BOX);
		_reminderFreqComboBox.setEnabled(enabled);

		_reminderWhenComboBox= (JComboBox)layout.getComponent(this, CalendarLayout.L_EC_REMINDER, CalendarLayout.L_EC_REMINDER_WHEN_COMBO_BOX);
		_reminderWhenComboBox.setEnabled(enabled);

		_reminderApptWhenComboBox=(JComboBox) layout.getComponent(this, CalendarLayout.L_EC_REMINDER, CalendarLayout.L_EC_REMINDER_APPT_WHEN_COMBO_BOX);
		_reminderApptWhenComboBox.setEnabled(enabled);

		_reminderDatePicker = (DatePicker)layout.getComponent(this, CalendarLayout.L_EC_REMINDER, CalendarLayout.L_EC_REMINDER_DATE_PICKER);
		_reminderDatePicker.setTimeZone(TIME_ZONE.getTimeZone());
		_reminderDatePicker.setEnabled(enabled);
		
		_reminderTimeComboBox=(JComboBox) layout.getComponent(this, CalendarLayout.L_EC_REMINDER, CalendarLayout.L_EC_REMINDER_TIME_COMBO_BOX);
		_reminderTimeComboBox.setEditable(true);
		_reminderTimeComboBox.setModel(new DefaultComboBoxModel(_TIME_LIST));
		_reminderTimeComboBox.setMaximumRowCount(5);
		_reminderTimeComboBox.setEnabled(enabled);

		_reminderList=(JList) layout.getComponent(this, CalendarLayout.L_EC_REMINDER, CalendarLayout.L_EC_REMINDER_LIST);
		_reminderList.setCellRenderer(new AlarmRenderer());
		// The model keeps the list it is given, or a new list when that is null. Add and remove
		// change that list, and saveAppointment stores a clone of it in the VEvent.
		_alarmListModel=new AlarmListModel(_vEvent.getAlarms());
		_reminderList.setModel(_alarmListModel);

		_reminderAddButton=(JButton) layout.getComponent(this, CalendarLayout.L_EC_REMINDER, CalendarLayout.L_EC_REMINDER_ADD_BUTTON);
		_reminderAddButton.setActionCommand("ADD_REMINDER");
		_reminderAddButton.addActionListener(_handler);
		_reminderAddButton.setEnabled(enabled);

		_reminderRemoveButton=(JButton) layout.getComponent(this, CalendarLayout.L_EC_REMINDER, CalendarLayout.L_EC_REMINDER_REMOVE_BUTTON);
		_reminderRemoveButton.setActionCommand("REMOVE_REMINDER");
		_reminderRemoveButton.addActionListener(_handler);
		_reminderRemoveButton.setEnabled(enabled);
		
		// Clicking the relative button fires RELATIVE_REMINDER, which enables the offset widgets
		// and disables the absolute date and time. This is the default mode for editable events.
		if (enabled && _isEditable) {
			_reminderRelativeRadioButton.doClick();
		}
		else
		{
			_reminderTimeFormattedTextField.setEnabled(false);
			_reminderFreqComboBox.setEnabled(false);
			_reminderWhenComboBox.setEnabled(false);
			_reminderApptWhenComboBox.setEnabled(false);
			_reminderTimeComboBox.setEnabled(false);
			_reminderDatePicker.setEnabled(false);
			_reminderAddButton.setEnabled(false);
			_reminderRemoveButton.setEnabled(false);
			_reminderActionComboBox.setEnabled(false);
		}
	}

	private void updateSchedulingPanelUI() {
		// get the layout for the scheduling panel
		Layout layout = (Layout)UIManager.get("EventController.layout");
		if (_schedulingPanel != null &&
				_schedulingPanel == (JPanel)layout.getContainer(this, CalendarLayout.L_EC_SCHEDULING))
			return; // no change.

		_schedulingPanel = (JPanel)layout.getContainer(this, CalendarLayout.L_EC_SCHEDULING);
		_schedulingAttendeeList = (JTable)layout.getComponent(this, CalendarLayout.L_EC_SCHEDULING, CalendarLayout.L_EC_SCHEDULING_ATTENDEE_LIST);
		// The table model takes its own clone of the event's VEvent. Attendee edits stay in that
		// model's list, which refreshEventFreeBusy passes to the free/busy model each time the
		// table changes.
		_attendeeListModel = new AttendeeTableModel(_gEvent);
		_schedulingAttendeeList.setModel(_attendeeListModel);
		// Column editors and widths can be set only after the model is in place, because the
		// columns come from the model.
		setAttendeeColumnModel();
		_schedulingAttendeeList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		JScrollPane pane = (JScrollPane)layout.getComponent(this, CalendarLayout.L_EC_SCHEDULING, CalendarLayout.L_EC_SCHEDULING_ATTENDEE_PANE);
		_schedulingAttendeeList.setEnabled(_isEditable || _isAttendee);
		// A listener is needed to synchronize the freebusy list with
		// the attendee list
		pane.getVerticalScrollBar().addAdjustmentListener(new ScrollListener());

		_schedulingInviteButton = (JButton)layout.getComponent(this, CalendarLayout.L_EC_SCHEDULING, CalendarLayout.L_EC_SCHEDULING_INVITE_BUTTON);
		_schedulingInviteButton.setActionCommand("INVITE_ATTENDEE");
		_schedulingInviteButton.addActionListener(_handler);
		_schedulingInviteButton.setVisible(false);
		_schedulingInviteButton.setEnabled(_isEditable);

		_schedulingOptionButton = (JButton)layout.getComponent(this, CalendarLayout.L_EC_SCHEDULING, CalendarLayout.L_EC_SCHEDULING_OPTIONS_BUTTON);
		_schedulingOptionButton.setActionCommand("MEETING_OPTIONS");
		_schedulingOptionButton.addActionListener(_handler);
		_schedulingOptionButton.setEnabled(_isEditable);

		_schedulingPickprevButton = (JButton)layout.getComponent(this, CalendarLayout.L_EC_SCHEDULING, CalendarLayout.L_EC_SCHEDULING_PICKPREV_BUTTON);
		_schedulingPickprevButton.setActionCommand("PICK_PREV");
		_schedulingPickprevButton.addActionListener(_handler);
		_schedulingPickprevButton.setEnabled(_isEditable);

		_schedulingPicknextButton = (JButton)layout.getComponent(this, CalendarLayout.L_EC_SCHEDULING, CalendarLayout.L_EC_SCHEDULING_PICKNEXT_BUTTON);
		_schedulingPicknextButton.setActionCommand("PICK_NEXT");
		_schedulingPicknextButton.addActionListener(_handler);
		_schedulingPicknextButton.setEnabled(_isEditable);

		_schedulingAutopickButton = (JButton)layout.getComponent(this, CalendarLayout.L_EC_SCHEDULING, CalendarLayout.L_EC_SCHEDULING_AUTOPICK_BUTTON);
		_schedulingAutopickButton.setActionCommand("AUTO_PICK");
		_schedulingAutopickButton.addActionListener(_handler);
		_schedulingAutopickButton.setEnabled(_isEditable);

		// the freebusy painter sits in the freebusy table slot of the layout
		_schedulingFreeBusyPainter =  (FreeBusyPainter) layout.getComponent(this, CalendarLayout.L_EC_SCHEDULING, CalendarLayout.L_EC_SCHEDULING_FREEBUSY_TABLE);

		// get the correct size
		_schedulingFreeBusyPainter.setRowHeight(_schedulingAttendeeList.getRowHeight());
		_schedulingFreeBusyPainter.setVisible(true);
		_schedulingFreeBusyPanel = (JScrollPane) layout.getComponent(this, CalendarLayout.L_EC_SCHEDULING, CalendarLayout.L_EC_SCHEDULING_FREEBUSY_PANEL);

		_schedulingStartDatePicker = (DatePicker)layout.getComponent(this, CalendarLayout.L_EC_SCHEDULING, CalendarLayout.L_EC_SCHEDULING_START_DATE_PICKER);
		_schedulingStartDatePicker.setTimeZone(TIME_ZONE.getTimeZone());
		_schedulingStartDatePicker.setDateInMillis(_vEvent.getStartTime().getTime());
		_schedulingStartDatePicker.setEnabled(_isEditable);

		_schedulingStartTimeComboBox = (JComboBox)layout.getComponent(this, CalendarLayout.L_EC_SCHEDULING, CalendarLayout.L_EC_SCHEDULING_START_TIME_COMBO_BOX);
		_schedulingStartTimeComboBox.setEditable(true);
		_schedulingStartTimeComboBox.setModel(new DefaultComboBoxModel(_TIME_LIST));
		_schedulingStartTimeComboBox.setSelectedItem(TIME_FORMAT.format(new Date(_vEvent.getStartTime().getTime())));
		_schedulingStartTimeComboBox.setMaximumRowCount(5);
		_schedulingStartTimeComboBox.setActionCommand("MEETING_START_TIME");
		_schedulingStartTimeComboBox.addActionListener(_handler);
		_schedulingStartTimeComboBox.setEnabled(_isEditable);

		_schedulingEndDatePicker = (DatePicker)layout.getComponent(this, CalendarLayout.L_EC_SCHEDULING, CalendarLayout.L_EC_SCHEDULING_END_DATE_PICKER);
		_schedulingEndDatePicker.setTimeZone(TIME_ZONE.getTimeZone());
		// For non-all-day events the end picker is set from the end time here. The block below
		// sets it again from the end time, or from the start when there is no end, and the all-day
		// block later overrides both.
		if (!_vEvent.isAllDay()) {
			_schedulingEndDatePicker.setDateInMillis(_vEvent.getEndTime().getTime());
		}
		_schedulingEndDatePicker.setEnabled(_isEditable);

		_schedulingEndTimeComboBox = (JComboBox)layout.getComponent(this, CalendarLayout.L_EC_SCHEDULING, CalendarLayout.L_EC_SCHEDULING_END_TIME_COMBO_BOX);
		_schedulingEndTimeComboBox.setEditable(true);
		_schedulingEndTimeComboBox.setModel(new DefaultComboBoxModel(_TIME_LIST));
		if (_vEvent.getEndTime() == null) {
			_schedulingEndTimeComboBox.setSelectedItem(TIME_FORMAT.format(new Date(_vEvent.getStartTime().getTime())));
			_schedulingEndDatePicker.setDateInMillis(_vEvent.getStartTime().getTime());
		} else {
			_schedulingEndTimeComboBox.setSelectedItem(TIME_FORMAT.format(new Date(_vEvent.getEndTime().getTime())));
			_schedulingEndDatePicker.setDateInMillis(_vEvent.getEndTime().getTime());
		}
		_schedulingEndTimeComboBox.setMaximumRowCount(5);
		_schedulingEndTimeComboBox.setActionCommand("MEETING_END_TIME");
		_schedulingEndTimeComboBox.addActionListener(_handler);
		_schedulingEndTimeComboBox.setEnabled(_isEditable);

		// Actions for the two popup menus, registered under CalendarController ids that the menu
		// resource arrays refer to. Each method-name string matches one of the public methods
		// below exactly as spelled, including allPepleResources.
		_actionManager = new ActionManager();
		_actionManager.register(CalendarController.SHOW_WORKING_HOURS, new DynamicAction(this,"showWorkingHours"));
		_actionManager.register(CalendarController.REFRESH_FREEBUSY, new DynamicAction(this,"refreshFreeBusy"));
		_actionManager.register(CalendarController.ALL_PEOPLE_RESOURCES, new DynamicAction(this,"allPepleResources"));
		_actionManager.register(CalendarController.ALL_PEOPLE_ONE_RESOURCE, new DynamicAction(this,"allPeopleOneResource"));
		_actionManager.register(CalendarController.REQUIRED_PEOPLE, new DynamicAction(this,"requiredPeople"));
		_actionManager.register(CalendarController.REQUIRED_PEOPLE_ONE_RESOURCE, new DynamicAction(this,"requiredPeopleOneResource"));

		Module module = CalendarController.getCalendarController();
		_schedulingOptionsMenu = Utilities.createPopup((Object [])module.getResourceAsObject("schedulingOptionsPopup"),_actionManager);
		_schedulingAutoPickMenu = Utilities.createPopup((Object [])module.getResourceAsObject("schedulingAutopickPopup"),_actionManager);
		// Auto-pick starts with all people and all resources until the user picks another option
		// from the menu.
		_autoPickOption = AutoPickOptions.ALL_PEOPLE_ALL_RESOURCE;

		// All-day events hide the scheduling time combos and span 00:00:00 on the start day to
		// 23:59:59 on the end day in TIME_ZONE, the same as the appointment tab.
		if (_vEvent.isAllDay()) {
			_schedulingStartTimeComboBox.setVisible(false);
			_schedulingEndTimeComboBox.setVisible(false);
			DateTime start = _vEvent.getStartTime();
			DateTime end = _vEvent.getEndTime();
			int year = start.get(Calendar.YEAR);
			int month = start.get(Calendar.MONTH);
			int day = start.get(Calendar.DAY_OF_MONTH);
			_schedulingStartDatePicker.setDateInMillis((new DateTime(year, month, day, 0, 0, 0,
					TIME_ZONE)).getTime());
			if (end == null) {
				end = start;
			}
			year = end.get(Calendar.YEAR);
			month = end.get(Calendar.MONTH);
			day = end.get(Calendar.DAY_OF_MONTH);
			_schedulingEndDatePicker.setDateInMillis((new DateTime(year, month, day, 23, 59, 59,
					TIME_ZONE)).getTime());
		}

		// As on the appointment tab, document listeners go on after the initial dates are set, so
		// loading does not fire insertUpdate.
		this._schedulingStartDatePicker.getEditor().getDocument().addDocumentListener(_handler);
		this._schedulingEndDatePicker.getEditor().getDocument().addDocumentListener(_handler);
	}

	private void setAttendeeColumnModel() {
        // Column indexes 0 to 3 match AttendeeTableModel's ROLE, ATTENDEE, TYPE and STATUS
        // constants. The editor combos list the same resource strings that the model's reverse
        // maps turn back into Role, UserType and ParticipationStatus, so a chosen item round-trips
        // to an enum value. The width array must have at least four entries. Column 1 keeps the
        // table's default text editor.
        JComboBox roleComboBox = new JComboBox();
        int i = 0;
        Module module = CalendarController.getCalendarController();
        String[] roles = (String[]) module
                .getResourceAsObject("scheduling.attendeeRole");
        String[] types = (String[]) module
                .getResourceAsObject("scheduling.attendeeUserType");
        String[] statuses = (String[]) module
                .getResourceAsObject("scheduling.attendeeStatus");
        int[] columnWidth = (int[]) module
                .getResourceAsObject("scheduling.attendee.table.columnwidth");

        for (i = 0; i < roles.length; i++)
            roleComboBox.addItem(roles[i]);
        TableColumn column = this._schedulingAttendeeList.getColumnModel()
                .getColumn(0);
        column.setCellEditor(new DefaultCellEditor(roleComboBox));
        column.setPreferredWidth(columnWidth[0]);
        column = this._schedulingAttendeeList.getColumnModel().getColumn(1);
        column.setPreferredWidth(columnWidth[1]);
        JComboBox typeComboBox = new JComboBox();
        for (i = 0; i < types.length; i++)
            typeComboBox.addItem(types[i]);
        column = this._schedulingAttendeeList.getColumnModel().getColumn(2);
        column.setCellEditor(new DefaultCellEditor(typeComboBox));
        column.setPreferredWidth(columnWidth[2]);
        JComboBox statusComboBox = new JComboBox();
        for (i = 0; i < statuses.length; i++)
            statusComboBox.addItem(statuses[i]);
        column = this._schedulingAttendeeList.getColumnModel().getColumn(3);
        column.setCellEditor(new DefaultCellEditor(statusComboBox));
        column.setPreferredWidth(columnWidth[3]);
    }

    public void showWorkingHours() {
    	// The free/busy model is created lazily by refreshEventFreeBusy, so this returns while it
    	// is still missing. Otherwise it flips the show-working-hours flag, asks the model to
    	// apply the toggle, and calls eventTimeChanged(null).
    	if (null == _freeBusyModel) {
    		return;
    	}
    	if (_freeBusyModel.isShowWorkingHours()) {
    		_freeBusyModel.setShowWorkingHoursMode(false);
    	} else {
    		_freeBusyModel.setShowWorkingHoursMode(true);
    	}
    	_freeBusyModel.toggleWorkingHourMode();
    	_freeBusyModel.eventTimeChanged(null);
    }
    
    public void refreshFreeBusy () {
    	refreshEventFreeBusy();
    }
    
    public void allPepleResources() {
    	// These four setters have no null check on the free/busy model. The constructor's
    	// refreshFreeBusy creates the model before the window is shown, so it exists by the time
    	// the popup menu can be used.
    	_autoPickOption = AutoPickOptions.ALL_PEOPLE_ALL_RESOURCE;
    	_freeBusyModel.autopickOptionChanged(_autoPickOption);
    }
    
    public void allPeopleOneResource() {
    	_autoPickOption = AutoPickOptions.ALL_PEOPLE_ONE_RESOURCE;
    	_freeBusyModel.autopickOptionChanged(_autoPickOption);
    }
    
    public void requiredPeople() {
    	_autoPickOption = AutoPickOptions.REQUIRED_PEOPLE;
    	_freeBusyModel.autopickOptionChanged(_autoPickOption);
    }
    
    public void requiredPeopleOneResource() {
    	_autoPickOption = AutoPickOptions.REQUIRED_PEOPLE_ONE_RESOURCE;
    	_freeBusyModel.autopickOptionChanged(_autoPickOption);
    }

    /**
     * The title reads "summary (start - end)". For example, "Review" with combos "09:00" and
     * "10:00" gives "Review (09:00 - 10:00)". The all-day form follows _vEvent's stored flag, not
     * the checkbox, so ticking All day changes the title form only after a save. After the window
     * closes, getWindow returns null and nothing is done.
     */
    private void updateTitle() {
		// display [title] ([start] - [end]) if not allday, else display just
		// [title] (All Day)
		JFrame window = getWindow();
		if (null == window) {
			return;
		}

		StringBuffer title = new StringBuffer();
		title.append(this._summaryTextField.getText());
		if (this._vEvent.isAllDay()) {
			title.append(" ("
					+ CalendarController.getCalendarController()
							.getResourceAsString("eventController.allDay.text") + ")");
		} else {
			title.append(" (" + this._startTimeComboBox.getSelectedItem() + " - ");
			title.append(this._endTimeComboBox.getSelectedItem() + ")");
		}
		
		window.setTitle(title.toString());
	}

	private void updatePreview () {
//		update preview month view according to UI selection -- the default selected interval
//		is for new event mode, otherwise it's set to the dates selected from the recurrence
//		rule.

//		compute the recurrence rule based upon the current values
//		set MonthView with an array of Long (millisecond values) representing the dates
		long[] flaggedDates = null;
		long firstDate=0;
		
		// The preview starts from the appointment start picker unless a recurrence preview
		// replaces it with the master's start below.
		firstDate = this._startDate.getDate().getTime();

		// now update the range interval widget
		if (this._simpleRecurrence.isSelected()) {
			// should get master event instead of cached event since the cached
			//  event may be an exception event
			if (null != _gEvent.getMaster()) {
				// For an occurrence that is an exception, occurrences are counted from the
				// master's start, so the preview shows the whole series rather than starting at
				// this instance.
				firstDate = _gEvent.getMaster().getCalendarItem().getStartTime().getTime();
			}
			// With recurrence selected, a rule is built from the current widgets, and its
			// occurrences between the series start and the preview's last displayed date are
			// flagged.
			RecurrenceRule recurrenceRule = generateRecurrenceRule();
			DateTime startTime = new DateTime(firstDate, TIME_ZONE);

			DateTime endTime = new DateTime(_previewMonthView.getLastDisplayedDate(), TIME_ZONE);
			List<DateTime> dateTimes = recurrenceRule.getOccurDateTimes(startTime, startTime, endTime);
			flaggedDates = new long[dateTimes.size()];
			int index = 0;
			for (DateTime dateTime : dateTimes) {
				flaggedDates[index] = dateTime.getTime();
				index++;
			}
			_previewMonthView.setFlaggedDates(flaggedDates);
		} else if (this._noRecurrence.isSelected() && this._vEvent.isRecurring()) {
			// should get master event instead of cached event since the cached
			//  event may be an exception event
			if (null != _gEvent.getMaster()) {
				firstDate = _gEvent.getMaster().getCalendarItem().getStartTime().getTime();
			}
			DateTime startTime = new DateTime(firstDate, TIME_ZONE);
			DateTime endTime =  new DateTime(this._previewMonthView.getLastDisplayedDate(), TIME_ZONE);
			// With "no recurrence" selected on an event that recurs, the existing occurrences of
			// the master (or of the clone when there is no master) are flagged. This way the
			// series stays visible even though saving would turn it into a single event.
			CalendarItem item = (null != _gEvent.getMaster())
					? (VEvent) _gEvent.getMaster().getCalendarItem() : _vEvent;
			DateTime [] dateTimes = item.getOccurDateTimes(startTime, endTime);
			flaggedDates = new long[dateTimes.length];
			int index = 0;
			for (DateTime dateTime : dateTimes) {
				flaggedDates[index] = dateTime.getTime();
				index++;
			}
			this._previewMonthView.setFlaggedDates(flaggedDates);
		} else {
			this._previewMonthView.setFlaggedDates(null);
		}

	// The preview is scrolled to firstDate in every branch, so a series opens on the month of its
	// first occurrence.
	this._previewMonthView.setFirstDisplayedDate(firstDate);
	}

	private void showCategoriesController() {
		ArrayList<String> old_categories = _vEvent.getCategories();
		// The dialog is created once per editor and reused. The code right after setVisible
		// expects the dialog to have finished changing _vEvent's categories by the time it
		// returns.
		if (catDialog == null)
			catDialog = new CategoriesController(getWindow(), _vEvent);
		catDialog.setVisible(true);
		ArrayList<String> categories = _vEvent.getCategories();
		// The event counts as modified when an old list differs from the new one, or when an old
		// null list has become non-null. An empty or null result clears the text field, and a list
		// is joined with ", ".
		if ((old_categories != null) && !(old_categories.equals(categories)))
			_eventModified = true;
		else if ((old_categories == null) && (categories != null))
			_eventModified = true;
	
		if (categories == null || categories.size() == 0) {
			this._categoriesTextField.setText(null);
		} else {
			StringBuffer data = new StringBuffer();
			for (int i = 0; i < categories.size() - 1; i++) {
				data.append(categories.get(i) + ", ");
			}
			data.append(categories.get(categories.size() - 1));
			this._categoriesTextField.setText(data.toString());
		}
	}

	public boolean saveAppointment() {
		// check the dates and times...
	DateTime start = null;
	DateTime end = null;
		try {
			// In both branches the date comes from the picker and the time of day from elsewhere.
			// For example, start day D with combo text "09:30" gives D at 09:30:00 in TIME_ZONE.
			if (!this._allDay.isSelected()) {
				DateTime startTime = new DateTime(this._startDate.getDate()
						.getTime(), TIME_ZONE);
				int year = startTime.get(Calendar.YEAR);
				int month = startTime.get(Calendar.MONTH);
				int day = startTime.get(Calendar.DAY_OF_MONTH);
				// Parsing yields a Date on TIME_FORMAT's base day. Only its hour, minute and
				// second are used, read in TIME_ZONE, the same zone TIME_FORMAT carries, so the
				// typed clock time is kept.
				Date time = this.TIME_FORMAT.parse((String) this._startTimeComboBox
						.getSelectedItem());
				startTime = new DateTime(time.getTime(), TIME_ZONE);
				int hour = startTime.get(Calendar.HOUR_OF_DAY);
				int minute = startTime.get(Calendar.MINUTE);
				int second = startTime.get(Calendar.SECOND);
				start = new DateTime(year, month, day, hour, minute, second,
						TIME_ZONE);

				DateTime endTime = new DateTime(this._endDate.getDate().getTime(),
						TIME_ZONE);
				year = endTime.get(Calendar.YEAR);
				month = endTime.get(Calendar.MONTH);
				day = endTime.get(Calendar.DAY_OF_MONTH);
				time = this.TIME_FORMAT
						.parse((String) this._endTimeComboBox.getSelectedItem());
				endTime = new DateTime(time.getTime(), TIME_ZONE);
				hour = endTime.get(Calendar.HOUR_OF_DAY);
				minute = endTime.get(Calendar.MINUTE);
				second = endTime.get(Calendar.SECOND);
				end = new DateTime(year, month, day, hour, minute, second,
						TIME_ZONE);
			} else {
				DateTime startTime = new DateTime(_startDate.getDate().getTime(), TIME_ZONE);
				int year=startTime.get(Calendar.YEAR);
				int month=startTime.get(Calendar.MONTH);
				int day=startTime.get(Calendar.DAY_OF_MONTH);
				// All-day events are stored from 00:00:00 on the start day to 23:59:59 on the end
				// day, the same span the panel builders use when loading.
				start = new DateTime(year, month, day, 0, 0, 0, TIME_ZONE);

				DateTime endTime = new DateTime(_endDate.getDate().getTime(), TIME_ZONE);
				year=endTime.get(Calendar.YEAR);
				month=endTime.get(Calendar.MONTH);
				day = endTime.get(Calendar.DAY_OF_MONTH);
				end = new DateTime(year, month, day, 23, 59, 59, TIME_ZONE);
			}
			// If start is after end, an error is shown, focus moves to the start picker and
			// nothing is written to _vEvent. The same start and end are allowed.
			if (start.compareTo(end) > 0) {
				JOptionPane
						.showMessageDialog(getWindow(),
								"The start date of the appointment must be on, or before, the end date.",
								"Start/End Date Error", JOptionPane.ERROR_MESSAGE);
				this._startDate.requestFocusInWindow();
				return false;
			}
		} catch (java.text.ParseException ex) {
			// the user is not told about the unparsable time here
			return false;
		}
		_vEvent.setStartTime(start);
		_vEvent.setEndTime(end);
		_vEvent.setAllDay(this._allDay.isSelected());

		// Blank text is stored as null rather than as an empty string, for summary, description
		// and location alike.
		String str = this._summaryTextField.getText().trim();
		this._vEvent.setSummary((str.length() == 0 ? null : str));

		str = this._descriptionTextArea.getText().trim();
		this._vEvent.setDescription((str.length() == 0 ? null : str));

		str = this._locationTextField.getText().trim();
		this._vEvent.setLocation((str.length() == 0 ? null : str));

		str = (String) this._freeBusy.getSelectedItem();
		// Selecting "Free" makes the event transparent. Any other item makes it opaque.
		this._vEvent.setTransparent(str.compareTo("Free") == 0);

		// THIS_INSTANCE is used unless the original event was recurring. The rules are always
		// replaced: cleared here, then set to the single rule built from the widgets when
		// recurrence is selected.
		RecurrenceRule.ModifyRange modifyRange = RecurrenceRule.ModifyRange.THIS_INSTANCE;
		_vEvent.setRecurrenceRules(null);
		if (!this._noRecurrence.isSelected()) {
			this._vEvent.addRecurrenceRule(generateRecurrenceRule());
			if (_gEvent.getVEvent().isRecurring()) {
				// When a recurring event stays recurring, the user chooses the range to change. A
				// null answer ends the save with false. Fields already written to _vEvent stay
				// there, and a later save rewrites them.
				modifyRange = showRecurrenceRangeSelector();
				if (modifyRange == null) {
					return false;
				}
			}
		} else if (_gEvent.getVEvent().isRecurring() && _gEvent.getVEvent().isRecurring()) {
			// Turning recurrence off on a recurring event changes the whole series.
			modifyRange = RecurrenceRule.ModifyRange.THIS_AND_ALL;
		}

		/* save your reminder information */
		_vEvent.setAlarms(_alarmListModel.getAlarms());
		// sets the modified attendees...
		ArrayList<Attendee> attendeeList = _freeBusyModel.getAttendeeList();
		// Attendees come from the free/busy model, which refreshEventFreeBusy feeds from the table
		// model. With all of them removed the event has none, as a new one.
		_vEvent.setAttendees(attendeeList == null || attendeeList.isEmpty() ? null : attendeeList);

		// The clone replaces the cached event's VEvent before the calendar model saves it with the
		// chosen range.
		_gEvent.setVEvent(_vEvent);
		_gEvent.getCalendarModel().saveCalendarItem(_gEvent, modifyRange);

		return true;
	}

	/**
	 * Sends the event by mail to the attendees.
	 * Currently we only support mail attendee
	 */
	private void sendInvitation() {
		// Only attendees whose value starts with "MAILTO:" (any case) are mailed. The prefix's
		// seven characters are dropped, and the rest must contain '@' after its first character. A
		// value with '@' at position 0 after the prefix is skipped.
		ArrayList<Attendee> attendeeList = _vEvent.getAttendees();
		if (attendeeList == null)
			return;
		ArrayList<String> emailList = new ArrayList<String>();
		for (Attendee attendee : attendeeList) {
			String value = attendee.getValue();
			if (value != null && value.toUpperCase().startsWith("MAILTO:")) {
				value = value.substring(7);
				if (value.indexOf('@') > 0) {
					emailList.add(value);
				}
			}
		}
		String to[] = new String[emailList.size()];
		int i = 0;
		for (String email : emailList) {
			to[i++] = email;
		}
		// The sender is the calendar's related email, or else the default address from
		// preferences. Without either, no mail is sent.
		String from = _gEvent.getCalendarModel().getRelatedEmail();
		if (from == null) {
			Preferences prefs = CalendarController.getCalendarController()
					.getPreferences();
			from = prefs.get("pref.mail.defaultaddress", (String) null);
		}
		if (from == null)
			return;

		// Get the SMTP host, port, username, and password from the
		// Glow preferences database
		Preferences prefs = CalendarController.getCalendarController()
				.getPreferences();
		// Host and user are required and the port defaults to "25". The fourth value is read from
		// "calendar.mailAccount.authenticate" and passed to the session as the password.
		String server = prefs.get("calendar.mailAccount.mailhost", (String) null);
		String port = prefs.get("calendar.mailAccount.mailport", "25");
		String user = prefs.get("calendar.mailAccount.mailuser", (String) null);
		String password = prefs
				.get("calendar.mailAccount.authenticate", (String) null);

		if (null == server || "".equals(server) || null == user || "".equals(user)) {
			return;
		}

		CalendarController module = CalendarController.getCalendarController();
		String subject = module.getResourceAsString("meeting.mail.title")
				+ ":" + _vEvent.getSummary();
		// The body is built by plain concatenation with no extra separators, so a null location or
		// description appears as the text "null".
		String body = "Summary:" + _vEvent.getSummary() + "at"
				+ _vEvent.getLocation() + _vEvent.getDescription();
		// The event's RFC 2445 text goes out as the attachment. getBytes() without a charset uses
		// the platform default encoding.
		String attach = _vEvent.toRFC2445();
		ByteArrayInputStream is = new ByteArrayInputStream(attach.getBytes());
		SMTPUtility.SMTPSession session = new SMTPUtility.SMTPSession(server,
				port, user, password);
		SMTPUtility.SendICSMessage(session, to, null, // cc
				null, // bcc
				from, subject, body, is);
	}

	private RecurrenceRule.ModifyRange showRecurrenceRangeSelector() {
		// saveAppointment treats a null result as the user cancelling the save.
		return CalendarController.getCalendarController()
				.showRecurrenceRangeSelector();
	}

	private void reconfigureRecurrencePanel() {
		// The panel is rebuilt in a fixed order: "every" label, interval, frequency, the
		// frequency-specific widgets, end type, then the end-specific field. The switch indexes
		// match generateRecurrenceRule. A new label is created on each call.
		this._dynamicPanel.removeAll();
		this._dynamicPanel.add(this._everyLabel);
		this._dynamicPanel.add(this._intervalFTF);
		this._dynamicPanel.add(this._freqComboBox);
		Module module = CalendarController.getCalendarController();
		switch (this._freqComboBox.getSelectedIndex()) {
		case 0: // daily
			break;
		case 1: // weekly
			this._dynamicPanel.add(new JLabel(module
					.getResourceAsString("recur.on.text")));
			this._dynamicPanel.add(this._weekdaySelector);
			break;
		case 2: // monthly
			if (this._monthRecurTypesComboBox.getSelectedIndex() == 0) { //monthday
				this._dynamicPanel.add(new JLabel(module
						.getResourceAsString("recur.on.text")));
				this._dynamicPanel.add(this._monthRecurTypesComboBox);
				// An empty day-of-month field defaults to the clone's start day in its own zone,
				// so switching to monthly shows the start date's day.
				if (this._dayOfMonthFTF.getValue() == null)
					this._dayOfMonthFTF.setValue(_vEvent.getStartTime().get(Calendar.DAY_OF_MONTH));
				this._dynamicPanel.add(this._dayOfMonthFTF);
			} else {
				this._dynamicPanel.add(new JLabel(module
						.getResourceAsString("recur.onThe.text")));
				this._dynamicPanel.add(this._monthRecurTypesComboBox);
				this._dynamicPanel.add(this._dayOfWeekComboBox);
			}
			break;
		case 3: // yearly
			break;
		}

		this._dynamicPanel.add(this._endTypeComboBox);
		switch (this._endTypeComboBox.getSelectedIndex()) {
		case 0: // no end
			break;
		case 1: // occurances
			this._dynamicPanel.add(this._occurencesFTF);
			this._dynamicPanel.add(this._occurencesLabel);
			break;
		case 2: // end date
			this._dynamicPanel.add(this._endRecurrenceDatePicker);
			break;
		}
		// revalidate lays the panel out again after its children change.
		this._dynamicPanel.revalidate();
	}

	private RecurrenceRule generateRecurrenceRule() {
		RecurrenceRule rule = null;
		Frequency freq = null;
		RecurByList[] recurByList = null;
		// The interval field's value is read as an Integer. The end-type index decides between a
		// count and an until date.
		int interval = ((Integer)this._intervalFTF.getValue()).intValue();
		int count = 0;
		DateTime endDate = null;
		switch (this._endTypeComboBox.getSelectedIndex()) {
		case 0: // the event recurs indefinitely
			// Index 0 gives count -1, meaning no end. updateRecurrencePanelUI treats any count of
			// zero or below as no end when loading.
			count = -1;
			break;
		case 1: // count
			count = ((Integer)this._occurencesFTF.getValue()).intValue();
			break;
		case 2: // until the given date
			// An until date covers the whole picked day, up to its end in milliseconds.
			endDate = new DateTime(DateUtils.endOfDayInMillis(this._endRecurrenceDatePicker.getDate().getTime()));
			break;
		}
		switch (this._freqComboBox.getSelectedIndex()) {
		case 0: // daily
			if (endDate != null) {
				rule = new RecurrenceRule(Frequency.DAILY, interval, endDate, null, 1);
			} else {
				rule = new RecurrenceRule(Frequency.DAILY, interval, count);
			}
			break;
		case 1: // weekly
			// A weekly rule gets a BYDAY list only when the selector returns a selection. For
			// example, interval 2 with weekdays {2,4} and end index 1 with 5 occurrences gives
			// WEEKLY, interval 2, count 5, BYDAY {2,4}.
			int weekdays[] = (int[])this._weekdaySelector.getSelection();
			if (weekdays != null) {
				recurByList = new RecurByList[] { new RecurByList(RecurByList.Type.BYDAY, weekdays) };
			}
			if (endDate != null) {
				rule = new RecurrenceRule(Frequency.WEEKLY, interval, endDate, recurByList, 1);
			} else {
				rule = new RecurrenceRule(Frequency.WEEKLY, interval, count, recurByList);
			}
			break;
		case 2: // monthly
			int monthRecurIndex = this._monthRecurTypesComboBox.getSelectedIndex();
			if (monthRecurIndex == 0) {
				int values[] = new int[] { ((Integer)this._dayOfMonthFTF.getValue()).intValue() };
				recurByList = new RecurByList[] { new RecurByList(RecurByList.Type.BYMONTHDAY, values) };
			} else {
				// "Nth weekday" form: weekday index 4 with type index 2 gives BYDAY value 5 with
				// order 2. Type index 5 ("last") becomes order -1.
				int values[] = new int[] { this._dayOfWeekComboBox.getSelectedIndex() + 1 };
				if (monthRecurIndex == 5) {
					monthRecurIndex = -1;
				}
				int dayOrders[] = new int[] { monthRecurIndex };
				recurByList = new RecurByList[] { new RecurByList(RecurByList.Type.BYDAY, values, dayOrders) };
			}
			if (endDate != null) {
				rule = new RecurrenceRule(Frequency.MONTHLY, interval, endDate, recurByList, 1);
			} else {
				rule = new RecurrenceRule(Frequency.MONTHLY, interval, count, recurByList);
			}
			break;			
		case 3: // yearly
			if (endDate != null) {
				rule = new RecurrenceRule(Frequency.YEARLY, interval, endDate, null, 1);
			} else {
				rule = new RecurrenceRule(Frequency.YEARLY,interval,count);
			}
			break;
		}
		// Returns null when the frequency index is outside 0 to 3, for example when nothing is
		// selected.
		return rule;
	}

	/**
	 * Renders each VAlarm as one line of text: the action word, then either the offset,
	 * before/after and start/end, or the absolute trigger time.
	 */
	private class AlarmRenderer extends JLabel implements ListCellRenderer {

		public AlarmRenderer() {
			// Field initializers run before the constructor body, so ABS_TIME_FORMAT already
			// exists here and gets the calendar time zone.
			ABS_TIME_FORMAT.setTimeZone(TIME_ZONE.getTimeZone());
		}

		private final SimpleDateFormat ABS_TIME_FORMAT = new SimpleDateFormat(
				CalendarController.getCalendarController()
						.getResourceAsString("reminder.absoluteDateFormat"));

		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			Module module = CalendarController.getCalendarController();
			String[] actionList = (String[]) module
					.getResourceAsObject("reminder.action.list");

			StringBuffer strBuf = new StringBuffer();
			VAlarm alarm = (VAlarm) value;
			Trigger trigger = alarm.getTrigger();
			CalendarItem.Action action = alarm.getAction();
			// Action texts come from the reminder.action.list resource in the order audio, email,
			// display. ADD_REMINDER uses the same combo index order.
			switch (action) {
			case AUDIO:
				strBuf.append(actionList[0]); // play sound
				break;
			case EMAIL:
				strBuf.append(actionList[1]); // send email
				break;
			case DISPLAY:
				strBuf.append(actionList[2]); // display
				break;
			}
			strBuf.append(" ");
			if (trigger.isRelated()) {
				String[] strings = (String[]) module
						.getResourceAsObject("reminder.freq.list");
				Duration duration = trigger.getRelatedOffset();
				// Only the first non-zero unit is shown, checked in the order minutes, hours,
				// days. If the Duration reports both hours and minutes, only the minutes part
				// appears.
				if (duration.getMinutes() != 0) {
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

				strings = (String[]) module
						.getResourceAsObject("reminder.when.list");
				// A negative duration sign shows the "before" text. Any other sign shows "after".
				if (duration.getSign() == -1) // at or before
					strBuf.append(strings[0]);
				else
					strBuf.append(strings[1]); // at or after
				strBuf.append(" ");

				strings = (String[]) module
						.getResourceAsObject("reminder.apptWhen.list");
				if (trigger.isRelatedToStart())
					strBuf.append(strings[0]); // start
				else
					strBuf.append(strings[1]);
			} else {
				strBuf.append(ABS_TIME_FORMAT.format(new Date(trigger
						.getAbsTime().getTime())));
			}
			setText(strBuf.toString());
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			// JLabel is not opaque by default, so without this the selection background would not
			// be painted.
			setOpaque(true);
			return this;
		}
	}

	private class AlarmListModel extends AbstractListModel {

		private ArrayList<VAlarm> _alarms;

		public AlarmListModel() {
			this(null);
		}

		public AlarmListModel(ArrayList<VAlarm> alarms) {
			if (alarms == null) {
				this._alarms = new ArrayList<VAlarm>();
			} else {
				this._alarms = alarms;
			}
		}

		@Override
		public int getSize() {
			return this._alarms.size();
		}

		public void add(VAlarm alarm) {
			int index = this._alarms.size();
			this._alarms.add(alarm);
			// Firing the interval lets the JList show the new row. The index is the old size, the
			// position the alarm was appended at.
			fireIntervalAdded(this, index, index);
		}

		@Override
		public Object getElementAt(int index) {
			return this._alarms.get(index);
		}

		public ArrayList<VAlarm> getAlarms() {
			// ArrayList.clone is shallow: the caller gets a new list that holds the same VAlarm
			// objects.
			return (ArrayList<VAlarm>) this._alarms.clone();
		}

		public void remove(int index) {
			this._alarms.remove(index);
			fireIntervalRemoved(this, index, index);
		}

	}

	private class Handler implements ActionListener, DocumentListener,
			WindowListener, ChangeListener {

		public Handler() {
		}

		/**
		 * Reacts only to tab changes. The scheduling tab is recognised by its title resource, and
		 * the grid is scrolled to the event only on the first showing.
		 */
		public void stateChanged(ChangeEvent e) {
			Object tmp = e.getSource();
			if(tmp instanceof JTabbedPane) {
				JTabbedPane tp = (JTabbedPane)tmp;
				int index = tp.getSelectedIndex();
				String title = tp.getTitleAt(index);
				
				CalendarController module = CalendarController.getCalendarController();
				String meeting = module.getResourceAsString("eventController.schedulingTab.text");
				if (title.equals(meeting)) {
					// Need to scroll the freebusy grid to show the first attendee
					// in the attendee list
					if (_firstTimeSelected) {
						_schedulingFreeBusyPainter.scrollEventToCenter();
						_firstTimeSelected = false;
					}
				}
			}
		}
		
		public void actionPerformed(ActionEvent ev) {
			// Commands are compared with ==. This works because the action commands are set from
			// string literals in this class, and Java interns identical literals. A command string
			// built at runtime would match no branch.
			String command = ev.getActionCommand();
			if ("SHOW_CATEGORIES" == command) {
				showCategoriesController();
			} else if ("NO_RECURRENCE" == command) {
				// Turning recurrence off or on disables or enables whatever components the dynamic
				// panel holds right now, then redraws the preview.
				for (Component comp : _dynamicPanel.getComponents()) {
					comp.setEnabled(false);
				}
				updatePreview();
				_eventModified = true;
			} else if ("SIMPLE_RECURRENCE" == command) {
				for (Component comp : _dynamicPanel.getComponents()) {
					comp.setEnabled(true);
				}
				updatePreview();
				_eventModified = true;
			} else if ("FREQUENCY" == command
					|| "MONTH_RECUR_TYPE" == command || "END_TYPE" == command) {
				reconfigureRecurrencePanel();
				updatePreview();
				_eventModified = true;
			} else if ("WEEKDAY_SELECTION_CHANGED" == command
					|| "OCCURENCES_CHANGED" == command
					|| "INTERVAL_CHANGED" == command
					|| "END_RECURRENCE" == command) {
				updatePreview();
				_eventModified = true;
			} else if ("ALL_DAY" == command) {
				// Both branches keep the date pickers enabled and change only whether the time
				// combos are visible. The scheduling combos are checked for null because this
				// fires while the appointment panel is built, before the scheduling panel exists.
				if (_allDay.isSelected()) {
					_startDate.setEnabled(true);
					_startTimeComboBox.setVisible(false);
					_endDate.setEnabled(true);
					_endTimeComboBox.setVisible(false);
					if (_schedulingStartTimeComboBox != null)
						_schedulingStartTimeComboBox.setVisible(false);
					if (_schedulingEndTimeComboBox != null)
						_schedulingEndTimeComboBox.setVisible(false);
				} else {
					_startDate.setEnabled(true);
					_startTimeComboBox.setVisible(true);
					_endDate.setEnabled(true);
					_endTimeComboBox.setVisible(true);
					if (_schedulingStartTimeComboBox != null)
						_schedulingStartTimeComboBox.setVisible(true);
					if (_schedulingEndTimeComboBox != null)
						_schedulingEndTimeComboBox.setVisible(true);
				}
				_eventModified = true;
			} else if ("START_TIME" == command || "END_TIME" == command) {
				// The times are checked against each other only when both pickers hold the same
				// instant. If start is then after end, the combo the user did not touch is moved
				// to match. For example, end "10:00" with a new start of "11:00" makes the end
				// "11:00". That change fires END_TIME again, which finds no conflict and stops.
				if (_startDate.getDate().getTime() == _endDate.getDate().getTime()) {
	          		try {
	          			Date stime = TIME_FORMAT.parse((String)_startTimeComboBox.getSelectedItem());
	          			Date etime = TIME_FORMAT.parse((String)_endTimeComboBox.getSelectedItem());

	          			if(command.equals("START_TIME")) {
	          				if(stime.after(etime)) {
                            _endTimeComboBox.setSelectedItem(_startTimeComboBox
                                    .getSelectedItem());
	          				}
	          			} else if(command.equals("END_TIME")) {
	          				if(stime.after(etime)) {
                            _startTimeComboBox
                                    .setSelectedItem(_endTimeComboBox
                                            .getSelectedItem());
	          				}
	          			}
	          		} catch(Exception ex){
	          			// When either time does not parse, the handler returns early, so the
	          			// title, the scheduling combos and the modified flag are not updated for
	          			// this change.
	          			return;
	          		}
	          	}
				updateTitle();
		   		if(_schedulingStartTimeComboBox!=null && _schedulingEndTimeComboBox!= null) {
		   			// The scheduling combos' commands are blanked while they are set. The actions
		   			// they fire then match no branch, so the MEETING handlers do not copy the
		   			// values straight back into the appointment combos.
		   			_schedulingStartTimeComboBox.setActionCommand("");
		   			_schedulingEndTimeComboBox.setActionCommand("");
		   			_schedulingStartTimeComboBox.setSelectedItem(_startTimeComboBox.getSelectedItem());
		   			_schedulingEndTimeComboBox.setSelectedItem(_endTimeComboBox.getSelectedItem());
		   			_schedulingStartTimeComboBox.setActionCommand("MEETING_START_TIME");
		   			_schedulingEndTimeComboBox.setActionCommand("MEETING_END_TIME");
		   		}
				_eventModified = true;
			} else if ("MEETING_START_TIME" == command || "MEETING_END_TIME" == command) {
		   		// Mirror of the appointment-time branch for the scheduling tab: the same same-day
		   		// check, then the times are copied into the appointment combos with their commands
		   		// blanked, so START_TIME and END_TIME do not fire back.
		   		if(_schedulingStartDatePicker.getDate().getTime() == _schedulingEndDatePicker.getDate().getTime()) {
	          		try {
	          			Date stime = TIME_FORMAT.parse((String)_schedulingStartTimeComboBox.getSelectedItem());
	          			Date etime = TIME_FORMAT.parse((String)_schedulingEndTimeComboBox.getSelectedItem());

	          			if(command.equals("MEETING_START_TIME")) {
	          				if(stime.after(etime)) {
                            _schedulingEndTimeComboBox
                                    .setSelectedItem(_schedulingStartTimeComboBox
                                            .getSelectedItem());
	          				}
	          			} else if(command.equals("MEETING_END_TIME")) {
	          				if(stime.after(etime)) {
                            _schedulingStartTimeComboBox
                                    .setSelectedItem(_schedulingEndTimeComboBox
                                            .getSelectedItem());
	          				}
	          			}
	          		} catch(Exception ex){
	          			return;
	          		}
	          	}
				if(_startTimeComboBox!= null && _endTimeComboBox != null) {
					_startTimeComboBox.setActionCommand("");
					_endTimeComboBox.setActionCommand("");
					_startTimeComboBox.setSelectedItem(_schedulingStartTimeComboBox.getSelectedItem());
					_endTimeComboBox.setSelectedItem(_schedulingEndTimeComboBox.getSelectedItem());	
					_startTimeComboBox.setActionCommand("START_TIME");
					_endTimeComboBox.setActionCommand("END_TIME");	
					// Notify the FreeBusyModel that this event's time has
					// been changed by user and the freebusy model needs
					// to be changed accordingly
					try {
						DateTime start=null;
						DateTime end =null;
						// Start and end are rebuilt from the appointment date pickers plus the
						// clock times parsed in TIME_ZONE, and then sent to the free/busy model. A
						// ParseException leaves the model's times as they were.
						Calendar cal = Calendar.getInstance();
						cal.setTime(_startDate.getDate());

						Date time = TIME_FORMAT
								.parse((String) _startTimeComboBox
										.getSelectedItem());
						Calendar cal1 = new GregorianCalendar();
						cal1.setTimeZone(TIME_ZONE.getTimeZone());
						cal.setTimeZone(TIME_ZONE.getTimeZone());
						cal1.setTime(time);
						cal.set(Calendar.HOUR_OF_DAY, cal1.get(Calendar.HOUR_OF_DAY));
						cal.set(Calendar.MINUTE, cal1.get(Calendar.MINUTE));
						cal.set(Calendar.SECOND, cal1.get(Calendar.SECOND));
						start = new DateTime(cal.getTimeInMillis(), TIME_ZONE);

						cal.setTime(_endDate.getDate());
						time = TIME_FORMAT.parse((String) _endTimeComboBox
								.getSelectedItem());
						cal1.setTime(time);
						cal.set(Calendar.HOUR_OF_DAY, cal1.get(Calendar.HOUR_OF_DAY));
						cal.set(Calendar.MINUTE, cal1.get(Calendar.MINUTE));
						cal.set(Calendar.SECOND, cal1.get(Calendar.SECOND));
						end = new DateTime(cal.getTimeInMillis(), TIME_ZONE);
						_freeBusyModel.eventTimeChanged(start, end);
					} catch (ParseException ex) {
					}
				}
				updateTitle();
				_eventModified = true;
			} else if ("RELATIVE_REMINDER" == command) {
				_reminderTimeFormattedTextField.setEnabled(true);
				_reminderFreqComboBox.setEnabled(true);
				_reminderWhenComboBox.setEnabled(true);
				_reminderApptWhenComboBox.setEnabled(true);
				_reminderTimeComboBox.setEnabled(false);
				_reminderDatePicker.setEnabled(false);
			} else if ("ABSOLUTE_REMINDER" == command) {
				_reminderTimeComboBox.setEnabled(true);
				_reminderDatePicker.setEnabled(true);
				_reminderTimeFormattedTextField.setEnabled(false);
				_reminderFreqComboBox.setEnabled(false);
				_reminderWhenComboBox.setEnabled(false);
				_reminderApptWhenComboBox.setEnabled(false);
			} else if ("ADD_REMINDER" == command) {
				VAlarm alarm = new VAlarm(_vEvent);
				// Combo index 0 is audio, 1 email and 2 display, the same order AlarmRenderer uses
				// for display. Any other index adds nothing.
				switch (_reminderActionComboBox.getSelectedIndex()) {
				case 0:
					alarm.setAction(CalendarItem.Action.AUDIO);
					break;
				case 1:
					alarm.setAction(CalendarItem.Action.EMAIL);
					break;
				case 2:
					alarm.setAction(CalendarItem.Action.DISPLAY);
					break;
				default:
					assert false;
					return;
				}
				if (_reminderRelativeRadioButton.isSelected()) {					
					// The offset is the number typed, made negative when "before" (when-index 0)
					// is chosen, then scaled to seconds by the unit index. For example, 15 minutes
					// before gives -15 × 60 = -900, and 2 days after gives 2 × 86400 = 172800.
					// Apptwhen-index 0 ties the trigger to the start.
					long secs =  ((Integer)_reminderTimeFormattedTextField.getValue()).intValue();
					boolean relatedToStart=(_reminderApptWhenComboBox.getSelectedIndex()==0);
					secs = (_reminderWhenComboBox.getSelectedIndex() == 0) ? secs * -1 : secs;
					switch (_reminderFreqComboBox.getSelectedIndex()) {
					case 0: // minutes
						secs *= 60;
						break;
					case 1: // hours
						secs *= 3600;
						break;
					case 2: // days
						secs *= 86400;
						break;
					default:
						assert false;
						return;
					}
					alarm.setTrigger(new Trigger(new Duration(secs),
							relatedToStart ));
				} else {
					// The absolute trigger is the reminder picker's day with the combo's clock
					// time, both read in TIME_ZONE. A time that does not parse shows an error and
					// adds no alarm.
					Calendar cal = new GregorianCalendar();
					cal.setTimeZone(TIME_ZONE.getTimeZone());
					DateTime dateTime=null;
					try{
						cal.setTime(_reminderDatePicker.getDate());
						Date time = TIME_FORMAT.parse((String)_reminderTimeComboBox.getSelectedItem());
						Calendar cal1=new GregorianCalendar();
						cal1.setTimeZone(TIME_ZONE.getTimeZone());
						cal1.setTime(time);
						cal.set(Calendar.HOUR_OF_DAY,cal1.get(Calendar.HOUR_OF_DAY));
						cal.set(Calendar.MINUTE,cal1.get(Calendar.MINUTE));
						cal.set(Calendar.SECOND,cal1.get(Calendar.SECOND));
						dateTime= new DateTime(cal.getTimeInMillis(),TIME_ZONE);
					}
					catch (java.text.ParseException ex)
					{
						JOptionPane.showMessageDialog(getWindow(),
								"The format of the reminder time is incorrect.",
								"Time Format Error", JOptionPane.ERROR_MESSAGE);
						_reminderTimeComboBox.requestFocusInWindow();
						return;
					}
					alarm.setTrigger(new Trigger(dateTime));
				}
				_alarmListModel.add(alarm);

		} else if ("REMOVE_REMINDER" == command) {
			// The selected indices are removed from last to first, so each removal leaves the
			// smaller indices still to be removed in place. For example, a selection of {1,3}
			// removes 3, then 1.
			int[] selection = _reminderList.getSelectedIndices();
			for (int i = selection.length; i > 0; i--) {
				_alarmListModel.remove(selection[i - 1]);
			}
		} else if ("MEETING_OPTIONS" == command) {
				_schedulingOptionsMenu.show(_schedulingOptionButton, 0, _schedulingOptionButton.getHeight());
			} else if ("AUTO_PICK" == command) {
				_schedulingAutoPickMenu.show(_schedulingAutopickButton, 0,
						_schedulingAutopickButton.getHeight());
			} else if ("PICK_PREV" == command) {
				autoPickMeetingTime(false);
			} else if ("PICK_NEXT" == command) {
				autoPickMeetingTime(true);
			} else if ("INVITE_ATTENDEE" == command) {
				System.out.println("Invite others to attend this meeting");

			} else if ("SAVE_AND_CLOSE" == command) {
				// The window closes only when saveAppointment returns true. An invitation is
				// attempted only if something changed since the window opened, and it uses the
				// attendees that save just stored in _vEvent.
				if (saveAppointment()) {
					if (_eventModified) {
						sendInvitation();
					}
					JFrame window = getWindow();
					_controllerlist.remove(_eventID);
					if (window != null) {
						window.dispose();
					}
				}
			}
		}

		public void changedUpdate(DocumentEvent ev) {
			// Attribute-only changes with a non-zero length also count as an edit and refresh the
			// title.
			if (ev.getLength() > 0) {
				_eventModified = true;
				updateTitle();
			}
		}

		public void insertUpdate(DocumentEvent ev) {
			if (ev.getLength() > 0) {
				_eventModified = true;
				updateTitle();
				// Changing the start date keeps start on or before end by moving the end picker
				// forward. When both dates become equal and the start time is after the end time,
				// the end time is set to the start time. The preview also jumps to the new start.
				if (ev.getDocument() == _startDate.getEditor().getDocument()) {
					_previewMonthView.setFirstDisplayedDate(_startDate.getDate().getTime());
					
					if (_startDate.getDate().getTime() > _endDate.getDate().getTime()) {
               _endDate.setDateInMillis(_startDate.getDate()
                                    .getTime());
					}
	         else if(_startDate.getDate().getTime() == _endDate.getDate().getTime()) {
	         	Date stime;
				try {
					stime = TIME_FORMAT.parse((String)_startTimeComboBox.getSelectedItem());
					Date etime = TIME_FORMAT.parse((String)_endTimeComboBox.getSelectedItem());
					
					if(stime.after(etime)) {	
						_endTimeComboBox.setSelectedItem(_startTimeComboBox.getSelectedItem());
					}
				} catch (Exception e) {
				}
	         }
				} else if (ev.getDocument() == _endDate.getEditor().getDocument()) {
	        // Changing the end date to before the start moves the start picker back to the end
	        // date, rather than the end forward.
	        if(_startDate.getDate().getTime() > _endDate.getDate().getTime()) {
                _startDate.setDateInMillis(_endDate.getDate()
                    .getTime());
        } else if(_startDate.getDate().getTime() == _endDate.getDate()
                    .getTime()) {
          Date stime;
				try {
					stime = TIME_FORMAT.parse((String)_startTimeComboBox.getSelectedItem());
					Date etime = TIME_FORMAT.parse((String)_endTimeComboBox.getSelectedItem());
					
					if(stime.after(etime)) {	
						_endTimeComboBox.setSelectedItem(_startTimeComboBox.getSelectedItem());
					}
				} catch (Exception e) {
				}
				}
				} else if (ev.getDocument() == _schedulingStartDatePicker.getEditor().getDocument()) {
	         // The scheduling pickers get the same start-not-after-end rules, applied to the
	         // scheduling date pickers and time combos.
	         if(_schedulingStartDatePicker.getDate().getTime() > _schedulingEndDatePicker.getDate().getTime()) {
                _schedulingEndDatePicker.setDateInMillis(_schedulingStartDatePicker.getDate()
                    .getTime());
         } else if(_schedulingStartDatePicker.getDate().getTime() == _schedulingEndDatePicker.getDate().getTime()) {
         	Date stime;
				try {
					stime = TIME_FORMAT.parse((String)_schedulingStartTimeComboBox.getSelectedItem());
					Date etime = TIME_FORMAT.parse((String)_schedulingEndTimeComboBox.getSelectedItem());
				if(stime.after(etime)) {	
					_schedulingEndTimeComboBox.setSelectedItem(_schedulingStartTimeComboBox.getSelectedItem());
				}
				} catch (Exception e) {
				}
          }
				} else if (ev.getDocument() == _schedulingEndDatePicker.getEditor().getDocument()){
					if (_schedulingStartDatePicker.getDate().getTime() > _schedulingEndDatePicker.getDate().getTime()) {
                _schedulingStartDatePicker.setDateInMillis(_schedulingEndDatePicker.getDate()
                    .getTime());
         } else if(_schedulingStartDatePicker.getDate().getTime() == _schedulingEndDatePicker.getDate().getTime()) {
         	Date stime;
				try {
					stime = TIME_FORMAT.parse((String)_schedulingStartTimeComboBox.getSelectedItem());
					Date etime = TIME_FORMAT.parse((String)_schedulingEndTimeComboBox.getSelectedItem());
				if(stime.after(etime)) {	
					_schedulingEndTimeComboBox.setSelectedItem(_schedulingStartTimeComboBox.getSelectedItem());
				}
				} catch (Exception e) {
				}
				}
				}
				// sync the schedule tab and the _startDate, _endDate
				if (_startDate != null && _schedulingStartDatePicker != null && ev.getDocument() == _startDate.getEditor().getDocument()) {
					// While one picker is set from the other, the handler is taken off the target
					// document. Otherwise the target's own insertUpdate would copy the value
					// straight back, and the two tabs would keep updating each other.
					_schedulingStartDatePicker.getEditor().getDocument().removeDocumentListener(_handler);
					_schedulingStartDatePicker.setDateInMillis(
							_startDate.getDate().getTime());                
					_schedulingStartDatePicker.getEditor().getDocument().addDocumentListener(_handler);
				}
				if (_endDate != null && _schedulingEndDatePicker != null && ev.getDocument() == _endDate.getEditor().getDocument()) {
					_schedulingEndDatePicker.getEditor().getDocument().removeDocumentListener(_handler);
					_schedulingEndDatePicker.setDateInMillis(
							_endDate.getDate().getTime());
					_schedulingEndDatePicker.getEditor().getDocument().addDocumentListener(_handler);
				}
				
				if (_schedulingStartDatePicker != null && _startDate != null && ev.getDocument() == _schedulingStartDatePicker.getEditor().getDocument()) {
					_startDate.getEditor().getDocument().removeDocumentListener(_handler);
					_startDate.setDateInMillis(
							_schedulingStartDatePicker.getDate().getTime());                
					_startDate.getEditor().getDocument().addDocumentListener(_handler);
				}
				if (_endDate != null && _schedulingEndDatePicker != null && ev.getDocument() == _schedulingEndDatePicker.getEditor().getDocument()) {	
					_endDate.getEditor().getDocument().removeDocumentListener(_handler);
					_endDate.setDateInMillis(
							_schedulingEndDatePicker.getDate().getTime());
					_endDate.getEditor().getDocument().addDocumentListener(_handler);
				}
			}
		}

		public void removeUpdate(DocumentEvent ev) {
			// Removals mark the edit and move the preview, but the date clamping and tab sync run
			// only on insertUpdate.
			if (ev.getLength() > 0) {
				_eventModified = true;
				updateTitle();
				if (ev.getDocument() == _startDate.getEditor().getDocument()) {
					if (_previewMonthView != null) {
						_previewMonthView.setFirstDisplayedDate(_startDate
								.getDate().getTime());
					}
				}
			}
		}

		public void windowActivated(WindowEvent e) {
		}

		/**
		 * Runs after dispose, whichever way the window was closed. Setting _window and _eventID to
		 * null makes getWindow return null, so later updateTitle calls return at once.
		 */
		public void windowClosed(WindowEvent e) {
			System.out.println("event window closed"+_eventID);
			if( _controllerlist.containsKey(_eventID))
				_controllerlist.remove(_eventID);
			_window = null;
			_eventID = null;
		}

		/**
		 * Closing the window discards unsaved edits, the same as cancel.
		 */
		public void windowClosing(WindowEvent e) {
			JFrame window = getWindow();
			_controllerlist.remove(_eventID);
			if (window != null) {
				window.dispose();
			}
		}

		public void windowDeactivated(WindowEvent e) {
		}

		public void windowDeiconified(WindowEvent e) {
		}

		public void windowIconified(WindowEvent e) {
		}

		public void windowOpened(WindowEvent e) {
		}

	}

	/*
	 * Table model for attendee list
	 */

	public class AttendeeTableModel extends AbstractTableModel implements
			TableModelListener {

		/**
		 * Forward maps turn enum values into display strings for getValueAt. Reverse maps turn
		 * edited strings back into enums for setValueAt. Both are built from the same resource
		 * arrays that fill the column editor combos.
		 */
		private final HashMap<Role, String> _roleString = new HashMap<Role, String>();
		private final HashMap<UserType, String> _typeString = new HashMap<UserType, String>();
		private final HashMap<ParticipationStatus, String> _statusString = new HashMap<ParticipationStatus, String>();
	
		private final HashMap<String, Role> _role = new HashMap<String, Role>();
		private final HashMap<String, UserType> _type = new HashMap<String, UserType>();
		private final HashMap<String, ParticipationStatus> _status = new HashMap<String, ParticipationStatus>();

		/**
		 * The resource arrays for roles, user types and statuses, kept from the constructor.
		 */
		public String[] roleNames, Type, Status;
		private String[] _columnNames;
		private ArrayList<Attendee> _attendees;
		private Organizer _organizer;
		private boolean _isOrganizer;
		/**
		 * _calID and _relatedEmail identify the user's own attendee row when the user is an
		 * attendee rather than the organizer.
		 */
		private String _calID;
		private String _relatedEmail;
	
		/**
		 * Column indexes shared with setAttendeeColumnModel: role, attendee, type, status.
		 */
		private static final int ROLE_COLUMN = 0;

		private static final int ATTENDEE_COLUMN = 1;

		private static final int TYPE_COLUMN = 2;

		private static final int STATUS_COLUMN = 3;

		/**
		 * Returns the live list, not a copy. After the first attendee is added on an empty table,
		 * setValueAt creates a new list, and callers must fetch the list again to see it.
		 */
		public ArrayList<Attendee> getAttendees() {
			return _attendees;
		}
	
		public Organizer getOrganizer() {
			return _organizer;
		}
			
		AttendeeTableModel(CachedEvent1 cachedEvent) {
			AbstractCalendarModel abstractCalendar = cachedEvent.getCalendarModel();
			// The model reads attendees and organizer from its own clone. Index positions are
			// fixed: role strings 0 to 3 are none, required, optional and chair; types 0 to 4 are
			// unknown, individual, group, resource and room; statuses 0 to 6 follow the puts
			// below. Shorter resource arrays throw ArrayIndexOutOfBoundsException.
			VEvent event = (VEvent)((cachedEvent.getVEvent()).clone());
			
			Module module = CalendarController.getCalendarController();
			_columnNames = (String[]) module
					.getResourceAsObject("scheduling.attendee.table");
			_attendees = event.getAttendees();
			_organizer = event.getOrganizer();
			_isOrganizer = cachedEvent.isOrganizer();
			_calID = abstractCalendar.getCalID();
			// The prefix "Mailto:" is matched ignoring case in isCellEditable, so an attendee
			// value of "MAILTO:" plus the related email matches.
			_relatedEmail = "Mailto:" + abstractCalendar.getRelatedEmail();
			
			roleNames = (String[]) module
					.getResourceAsObject("scheduling.attendeeRole");
			Type = (String[]) module
					.getResourceAsObject("scheduling.attendeeUserType");
			Status = (String[]) module
					.getResourceAsObject("scheduling.attendeeStatus");

			_roleString.put(Role.CHAIR, roleNames[3]);
			_roleString.put(Role.OPTIONAL, roleNames[2]);
			_roleString.put(Role.REQUIRED, roleNames[1]);
			_roleString.put(Role.NONE, roleNames[0]);
			
			_typeString.put(UserType.ROOM, Type[4]);
			_typeString.put(UserType.RESOURCE, Type[3]);
			_typeString.put(UserType.GROUP, Type[2]);
			_typeString.put(UserType.INDIVIDUAL, Type[1]);
			_typeString.put(UserType.UNKNOWN, Type[0]);

			_statusString.put(ParticipationStatus.NEEDS_ACTION,
					Status[0]);
			_statusString.put(ParticipationStatus.ACCEPTED,
					Status[1]);
			_statusString.put(ParticipationStatus.DECLINED,
					Status[2]);
			_statusString.put(ParticipationStatus.TENTATIVE,
					Status[3]);
			_statusString.put(ParticipationStatus.DELEGATED,
					Status[4]);
			_statusString.put(ParticipationStatus.COMPLETED,
					Status[5]);
			_statusString.put(ParticipationStatus.IN_PROCESS,
					Status[6]);
			
			_role.put(roleNames[3], Role.CHAIR);
			_role.put(roleNames[2], Role.OPTIONAL);
			_role.put(roleNames[1], Role.REQUIRED);
			_role.put(roleNames[0], Role.NONE);
			
			_type.put(Type[4], UserType.ROOM);
			_type.put(Type[3], UserType.RESOURCE);
			_type.put(Type[2], UserType.GROUP);
			_type.put(Type[1], UserType.INDIVIDUAL);
			_type.put(Type[0], UserType.UNKNOWN);

			_status.put(Status[0], ParticipationStatus.NEEDS_ACTION);
			_status.put(Status[1], ParticipationStatus.ACCEPTED);
			_status.put(Status[2], ParticipationStatus.DECLINED);
			_status.put(Status[3], ParticipationStatus.TENTATIVE);
			_status.put(Status[4], ParticipationStatus.DELEGATED);
			_status.put(Status[5], ParticipationStatus.COMPLETED);
			_status.put(Status[6], ParticipationStatus.IN_PROCESS);
			
			// The model listens to itself, so each fired change reaches tableChanged, which marks
			// the event modified and refreshes free/busy.
			addTableModelListener(this);
		}
	
		@Override
		public int getColumnCount() {
			return _columnNames.length;
		}
	
		@Override
		public int getRowCount() {
			// One extra blank row is always at the bottom for entering a new attendee. For
			// example, 3 attendees give 4 rows, with row 3 blank.
			if ( _attendees == null)
				return 1;
			return _attendees.size() + 1;
		}
	
		@Override
		public String getColumnName(int col) {
			return _columnNames[col];
		}
	
		@Override
		public Object getValueAt(int row, int col) {
			// The blank row shows nothing. The attendee column drops a leading "MAILTO:" (any
			// case, 7 characters) for display.
			if ( _attendees == null || row >= _attendees.size() )
				return null;
			Attendee attendee = _attendees.get(row);
			switch (col) {
				case ROLE_COLUMN:
					return _roleString.get(attendee.getRole());
				case ATTENDEE_COLUMN:
					String value = attendee.getValue();
					if (value != null && value.toUpperCase().startsWith("MAILTO:"))
						value = value.substring(7);
					return value;
				case TYPE_COLUMN:
					return _typeString.get(attendee.getUserType());
				case STATUS_COLUMN:
					return _statusString.get(attendee.getParticipantStatus());
			}
			return null;
		}
	
		/**
		 * The table chooses renderers and editors by column class. With attendees present it is
		 * the class of row 0's value in that column.
		 */
		@Override
		public Class getColumnClass(int c) {
			// With no attendee, every column reports String, via _calID.
			if (_attendees == null || _attendees.isEmpty())
				return (_calID.getClass());
			else
				return getValueAt(0, c).getClass();
		}
	
		@Override
		public boolean isCellEditable(int row, int col) {
			// Status is editable in any row for the organizer. For an attendee it is editable only
			// in their own row, matched by calendar ID or related email. Otherwise it is never
			// editable. Other columns are editable in attendee rows, and in the blank row only the
			// attendee column can be edited.
			if ((col == STATUS_COLUMN) && _isOrganizer) {		
				return true;
			}
			else if ((col == STATUS_COLUMN) && _isAttendee) {
				String name = (_attendees == null || row >= _attendees.size())
						? null : _attendees.get(row).getValue();
				if (name == null) {
					return false;
				}
				else if ( name.equals(_calID) || name.equalsIgnoreCase(_relatedEmail) ) {
					return true;
				}
				else {
					return false;
				}
			}
			else if (col == STATUS_COLUMN) {
				return false;
			}
			else if ((_attendees == null && row == 0 && col != ATTENDEE_COLUMN)
					|| (_attendees != null && row == _attendees.size() && col != ATTENDEE_COLUMN)) {
					return false;
				}
			else {
				return true;
			}
		}
	
		@Override
		public void setValueAt(Object value, int row, int col) {
			// The value is trimmed first. In the blank row, empty text is ignored. Other text
			// creates an attendee that defaults to needs-action, required and individual, then
			// gets the edited column.
			String _value = value.toString();

			_value = _value.trim();
			if (_attendees == null && row == 0) {
				if (_value.length() == 0)
					return;
				else {
					_attendees = new ArrayList();
					Attendee newAttendee = new Attendee();
					newAttendee
							.setParticipantStatus(ParticipationStatus.NEEDS_ACTION);
					newAttendee.setRole(Role.REQUIRED);
					newAttendee.setUserType(UserType.INDIVIDUAL);
				
					switch (col) {
						case ROLE_COLUMN:
							newAttendee.setRole((Role) this._role.get(value));
							break;
						case ATTENDEE_COLUMN:
							// Text containing '@' is stored with a "MAILTO:" prefix, which
							// getValueAt strips again for display.
							if (_value.indexOf('@') >= 0)
								_value = "MAILTO:" + _value;
							newAttendee.setValue(_value);
							break;
						case TYPE_COLUMN:
							newAttendee.setUserType((UserType) this._type.get(value));
							break;
					}
					_attendees.add(newAttendee);
					// After the new attendee is added, a row is announced after it, which is the
					// new blank row.
					fireTableCellUpdated(row, col);
					// a new blank row follows the added attendee
					fireTableRowsInserted(row + 1, row + 1);
					return;
				}
			} else if (row == _attendees.size()) {
				if (_value.length() == 0)
					return;
				else {
					Attendee newAttendee = new Attendee();
					newAttendee
								.setParticipantStatus(ParticipationStatus.NEEDS_ACTION);
					newAttendee.setRole(Role.REQUIRED);
					newAttendee.setUserType(UserType.INDIVIDUAL);
					switch (col) {
						case ROLE_COLUMN:
							newAttendee.setRole((Role) this._role.get(value));
							break;
						case ATTENDEE_COLUMN:
							if (_value.indexOf('@') >= 0)
								_value = "MAILTO:" + _value;
							newAttendee.setValue(_value);
							break;
						case TYPE_COLUMN:
							newAttendee.setUserType((UserType) this._type.get(value));
							break;
					}
					_attendees.add(newAttendee);
					fireTableCellUpdated(row, col);
					// a new blank row follows the added attendee
					fireTableRowsInserted(row + 1, row + 1);
					return;
				}
			}
		
			// Existing rows are updated in place. Role, type and status strings are looked up by
			// the raw value in the reverse maps.
			Attendee attendee = (Attendee) _attendees.get(row);
			switch (col) {
				case ROLE_COLUMN:
					attendee.setRole((Role) this._role.get(value));
					break;
				case ATTENDEE_COLUMN:
					if (_value.indexOf('@') >= 0)
						_value = "MAILTO:" + _value;
					attendee.setValue(_value);
					break;
				case TYPE_COLUMN:
					attendee.setUserType((UserType) this._type.get(value));
					break;
				case STATUS_COLUMN:
					attendee.setParticipantStatus((ParticipationStatus) this._status
							.get(value));
					break;
			}
			// Clearing an attendee's address deletes the row, and the rows below it move up.
			if (attendee.getValue().length() == 0) {
				this._attendees.remove(row);
				fireTableRowsDeleted(row, row);
				return;
			}
			this._attendees.set(row, attendee);
			fireTableCellUpdated(row, col);
		}
	
		public void tableChanged(TableModelEvent e) {
			// Every table change marks the event modified and rebuilds free/busy from the current
			// attendee list, so the grid follows the table.
			_eventModified = true;
			_schedulingAttendeeList.doLayout();
			_schedulingAttendeeList.repaint();
				// refresh freebusy
			refreshFreeBusy();
		}
	}

	private class ScrollListener implements AdjustmentListener {

		public void adjustmentValueChanged(AdjustmentEvent e) {
			int value = e.getValue();
			// Copies the attendee table's vertical position to the free/busy panel so rows stay
			// side by side.
			_schedulingFreeBusyPanel.getVerticalScrollBar().setValue(value);
			
		}
		
	}
	
	/***************************************************************************
	 * static data
	 **************************************************************************/
	private static Map<String, EventController> _controllerlist = new HashMap<String, EventController>();
	/**
	 * 48 half-hour labels for the time combos, plus month names, built once by generateLists and
	 * shared by all editors.
	 */
	private static String[] _TIME_LIST;
	private static String[] _MONTH_LIST;
	/**
	 * Shared by all editors for formatting and parsing times. Each new editor resets its zone, so
	 * every open editor formats and parses in the zone of the most recently opened one. Its
	 * pattern is read from the calendar controller's resources when the class is first loaded.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
			CalendarController.getCalendarController().getResourceAsString(
					"eventController.timeFormat"));
	/**
	 * Shared too, and replaced by each new editor from the calendar time zone preference.
	 */
	private static VTimeZone TIME_ZONE;

	private static void generateLists() {
		// The list starts at midnight today in the default zone and steps by 30 minutes, giving 48
		// entries: 0, 30, 60, … 1410 minutes after midnight. On the first call TIME_FORMAT has not
		// yet been given the calendar zone, so cal and the formatter agree.
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		_TIME_LIST = new String[48];
		for (int i = 0; i < _TIME_LIST.length; i++) {
			_TIME_LIST[i] = TIME_FORMAT.format(cal.getTime());
			cal.add(Calendar.MINUTE, 30);
		}
		
		SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat(
				CalendarController.getCalendarController().getResourceAsString(
						"eventController.monthFormat"));
		// GregorianCalendar's actual maximum month index is 11, so the list has 12 entries,
		// formatted from month 0 of the year cal has reached.
		_MONTH_LIST = new String[cal.getActualMaximum(Calendar.MONTH) + 1];
		cal.set(Calendar.MONTH, 0);
		for (int i = 0; i < _MONTH_LIST.length; i++) {
			_MONTH_LIST[i] = MONTH_FORMAT.format(cal.getTime());
			cal.add(Calendar.MONTH, 1);
		}
	}

	private JFrame getWindow () {
		// The assertion checks that any editor registered under this ID uses this same frame. The
		// result is null once the window has closed.
		EventController controller = (EventController)_controllerlist.get(_eventID);
		
		assert controller == null || _window.equals(controller._window);
		
		return _window;
	}
	
	/**
	 * Cancel this dialog and close it.
	 */
	public void cancel() {
		// Discards unsaved edits. The map entry is removed before dispose, so windowClosed has
		// nothing left to remove.
		JFrame window = getWindow();
		_controllerlist.remove(_eventID);
		if (window != null) {
			window.dispose();
		}
	}

	/*
	 * Refresh freebusy time table
	 */
	private void refreshEventFreeBusy() {
		// The model is created on the first call and attached to the painter. Later calls reuse it
		// and only update its attendees and times.
		if (null == _freeBusyModel) {
			_freeBusyModel = new FreeBusyModel(this._gEvent);
			_schedulingFreeBusyPainter.setModel(_freeBusyModel);
		} 
		
		DateTime startTime = this._vEvent.getStartTime();
		// The free/busy window spans the preference's number of days on each side of the clone's
		// start, 90 by default. For example, 90 gives a 180-day span centred on the start.
		int meetingRange = ((Integer) CalendarController
				.getCalendarController().getPreferences()
				.get("calendar.meeting.freebusyRange", 90)).intValue();		

		DateTime endTime = startTime.adjust(Calendar.DAY_OF_MONTH,
				meetingRange);
		startTime = startTime.adjust(Calendar.DAY_OF_MONTH,
				-meetingRange);
		
		// The live list from the table model is passed on, which is what saveAppointment later
		// reads back as the event's attendees.
		ArrayList attendeeList=_attendeeListModel.getAttendees();
		_freeBusyModel.setAttendee(attendeeList);
		_freeBusyModel.setTimes(startTime, endTime);
		
		// Set the column header view
		if (null ==_freeBusyHeaderView) {
			// The column header is created once, with the painter's hour width, and shares the
			// same model as the painter.
			_freeBusyHeaderView = new FreeBusyColumnHeaderView();
			_freeBusyHeaderView.setHourWidth(_schedulingFreeBusyPainter.getHourWidth());
			_schedulingFreeBusyPanel.setColumnHeaderView(_freeBusyHeaderView);
			
			// Create and assign free busy model so that we don't need to update freebusy time twice
			_freeBusyHeaderView.setModel(_freeBusyModel);
		}
		// Always call setColumnHeaderView
		_schedulingFreeBusyPanel.setColumnHeaderView(_freeBusyHeaderView);

		// Fetches free/busy data for the attendees and times set above.
		_freeBusyModel.refreshFreebusy();
	}

	/**
	 *  Auto pick Meeting time
	 */
	private void autoPickMeetingTime(boolean bPickNext) {
		// Moves the event by the auto pick interval until it fits into a
		// gap between the busy times of all attendees, optionally limited
		// to the working hours.
		ArrayList<FreeBusy> allBusyTimes = _freeBusyModel.getAllBusyTimes();
		// The scans below treat allBusyTimes as sorted by start time. Only the clone's start and
		// duration are changed, and all times are in epoch milliseconds.
		long eventStartTime = _vEvent.getStartTime().getTime();
		long eventEndTime = 0;
		long eventDuration = 0;
		long tmpStartTime = 0;
		long tmpEndTime = 0;
		long tmpDuration = 0;
		int currentIndex = 0;
		boolean found = false;
		int i = 0;
		
		if (! this._vEvent.isAllDay()) {
			eventEndTime = _vEvent.getEndTime().getTime();
			// VEvent durations are in seconds, so they are multiplied by 1000L to get
			// milliseconds.
			eventDuration = _vEvent.getDuration().toSeconds() * 1000L;
		
			// get auto pick interval from preferences;
			int autoPickInterval = ((Integer) CalendarController
						.getCalendarController().getPreferences()
						.get("calendar.meeting.autopickInterval", 30)).intValue();	

			if ( null == allBusyTimes  || allBusyTimes.size() == 0)
			{
				if (bPickNext) {
					// With no busy times, the event just moves one step. The step is
					// autoPickInterval minutes, 30 by default, which is 30 × 60 × 1000 = 1,800,000
					// ms.
					eventStartTime += (new DateTime(autoPickInterval*60*1000)).getTime();
					eventEndTime += (new DateTime(autoPickInterval*60*1000)).getTime();
				}
				else
				{
					eventStartTime -= (new DateTime(autoPickInterval*60*1000)).getTime();
					eventEndTime -= (new DateTime(autoPickInterval*60*1000)).getTime();
				}
			}
			else {
				if ( bPickNext)
				{
					// Finds the busy block whose start is at or before the event start, with the
					// next block starting later. If no pair matches, i ends at the last index and
					// becomes currentIndex. An event that overlaps the first block's start begins
					// the search at 0.
					for (i = 0; i < allBusyTimes.size() - 1 ; i++)
					{
						tmpStartTime = allBusyTimes.get(i).getStartTime().getTime();
						long nextStartTime = allBusyTimes.get(i+1).getStartTime().getTime();

						if (eventStartTime >= tmpStartTime &&
								eventStartTime < nextStartTime)
						{
							currentIndex = i;
							break;
						}
					}		
					if ( eventStartTime <= allBusyTimes.get(0).getStartTime().getTime() &&
							eventEndTime >= allBusyTimes.get(0).getStartTime().getTime() )
						currentIndex = 0;
					else if ( i == allBusyTimes.size() -1)
						currentIndex = i;
									
					// Steps forward until the event fits in one of three places: ending by the
					// first busy start, in a gap after busy block i, or starting after the last
					// busy end. For example, with busy 9:00–10:00 and 11:00–12:00, a one-hour
					// event at 9:00 and a 30-minute step: 9:30 fails, and at 10:00 the gap to
					// 11:00 is 1h ≥ 1h, so it is found.
					while (! found) {
						eventStartTime += (new DateTime(autoPickInterval*60*1000)).getTime();
						eventEndTime += (new DateTime(autoPickInterval*60*1000)).getTime();
					
						/* If we have the default working hour we need to ignore this time frame */
						if ( null != _freeBusyModel && _freeBusyModel.isShowWorkingHours()) {
							Calendar workingStartCal = new GregorianCalendar();
							workingStartCal.setTimeZone(TIME_ZONE.getTimeZone());
							workingStartCal.setTimeInMillis(eventStartTime);
							workingStartCal.set(Calendar.HOUR_OF_DAY, _freeBusyModel.getWorkingStartTime());
							workingStartCal.set(Calendar.MINUTE, 0);
							workingStartCal.set(Calendar.SECOND, 0);

							Calendar workingEndCal = new GregorianCalendar();
							workingEndCal.setTimeZone(TIME_ZONE.getTimeZone());
							workingEndCal.setTimeInMillis(eventStartTime);
							workingEndCal.set(Calendar.HOUR_OF_DAY, _freeBusyModel.getWorkingEndTime());
							workingEndCal.set(Calendar.MINUTE, 0);
							workingEndCal.set(Calendar.SECOND, 0);

							long workingStartTime=workingStartCal.getTimeInMillis();
							long workingEndTime = workingEndCal.getTimeInMillis();

							// With working hours shown, a candidate is skipped unless both start
							// and end lie within the working start and end hours, on the hour, of
							// the candidate's day. The loop then takes another step.
							if ( eventStartTime > workingEndTime ||
									eventEndTime > workingEndTime ||
									eventStartTime <  workingStartTime ||
									eventEndTime < workingStartTime  )
								continue;
						}
						
						if (eventEndTime <= allBusyTimes.get(0).getStartTime().getTime())
						{
							found = true;
							break;
						}
					
						for (i = currentIndex; i < allBusyTimes.size() -1 ; i++)
						{
							tmpStartTime = allBusyTimes.get(i).getEndTime().getTime();
							tmpEndTime = allBusyTimes.get(i + 1).getStartTime().getTime();
							tmpDuration = (tmpEndTime - eventStartTime);
							if (eventStartTime >= tmpStartTime &&
									eventDuration <= tmpDuration)
							{
								found = true;
								break;
							}
						}
						if (! found && eventStartTime >=
							allBusyTimes.get(allBusyTimes.size() -1).getEndTime().getTime())
							found = true;
					}
				}
				else
				{
					// Backward mirror of the forward search. currentIndex is the block i whose
					// start is after the event start while block i−1's start is not. It is moved
					// to the last block when the event overlaps that block's end, or to 0 when
					// nothing matched.
					for (i = 1; i < allBusyTimes.size() ; i++)
					{
						tmpStartTime = allBusyTimes.get(i - 1).getStartTime().getTime();
						long nextStartTime = allBusyTimes.get(i).getStartTime().getTime();

						if (eventStartTime >= tmpStartTime &&
								eventStartTime < nextStartTime)
						{
							currentIndex = i;
							break;
						}
					}
					if ( eventStartTime <= allBusyTimes.get(allBusyTimes.size() - 1).getEndTime().getTime() &&
							eventEndTime >= allBusyTimes.get(allBusyTimes.size() - 1).getEndTime().getTime() )
						currentIndex = allBusyTimes.size() -1;
					else if ( i == allBusyTimes.size())
						currentIndex = 0;
					
					// Steps back until the event starts after the last busy end, fits in a gap
					// scanned down from currentIndex, or ends by the first busy start. Candidates
					// outside working hours are skipped as in the forward search.
					while (!found) {
						eventStartTime -= (new DateTime(autoPickInterval*60*1000)).getTime();
						eventEndTime -= (new DateTime(autoPickInterval*60*1000)).getTime();

						/* If we have the default working hour we need to ignore this time frame */
						if ( null != _freeBusyModel && _freeBusyModel.isShowWorkingHours()) {
							Calendar workingStartCal = new GregorianCalendar();
							workingStartCal.setTimeZone(TIME_ZONE.getTimeZone());
							workingStartCal.setTimeInMillis(eventStartTime);
							workingStartCal.set(Calendar.HOUR_OF_DAY, _freeBusyModel.getWorkingStartTime());
							workingStartCal.set(Calendar.MINUTE, 0);
							workingStartCal.set(Calendar.SECOND, 0);

							Calendar workingEndCal = new GregorianCalendar();
							workingEndCal.setTimeZone(TIME_ZONE.getTimeZone());
							workingEndCal.setTimeInMillis(eventStartTime);
							workingEndCal.set(Calendar.HOUR_OF_DAY, _freeBusyModel.getWorkingEndTime());
							workingEndCal.set(Calendar.MINUTE, 0);
							workingEndCal.set(Calendar.SECOND, 0);

							long workingStartTime=workingStartCal.getTimeInMillis();
							long workingEndTime = workingEndCal.getTimeInMillis();

							if ( eventStartTime > workingEndTime ||
									eventEndTime > workingEndTime ||
									eventStartTime <  workingStartTime ||
									eventEndTime < workingStartTime  )
								continue;
						}
						if (eventStartTime >= allBusyTimes.get(allBusyTimes.size() -1).getEndTime().getTime())
						{
							found = true;
							break;
						}
					
						for ( i = currentIndex; i > 0; i-- )
						{
							tmpStartTime = allBusyTimes.get(i-1).getEndTime().getTime();
							tmpEndTime = allBusyTimes.get(i).getStartTime().getTime();
							tmpDuration = (tmpEndTime - eventStartTime);

							if (eventStartTime >= tmpStartTime &&
									eventDuration <= tmpDuration)
							{
								found = true;
								break;
							}
						}
						
						if (! found && eventEndTime <= allBusyTimes.get(0).getStartTime().getTime())
							found = true;
					}
				}			
			}
			// Only the start and duration are written, so the end follows from them. The
			// scheduling combos then fire MEETING actions that copy the times into the appointment
			// tab, and the free/busy model is told about the new time.
			_vEvent.setStartTime(new DateTime(eventStartTime, TIME_ZONE));
			_vEvent.setDuration(new Duration(eventDuration/1000));
			_schedulingStartDatePicker.setDateInMillis(_vEvent.getStartTime().getTime());
			_schedulingStartTimeComboBox.setSelectedItem(TIME_FORMAT.format(
					 new Date(_vEvent.getStartTime().getTime())));

		   _schedulingEndDatePicker.setDateInMillis(_vEvent.getEndTime().getTime());
		   _schedulingEndTimeComboBox.setSelectedItem(TIME_FORMAT.format(
					 new Date(_vEvent.getEndTime().getTime())));
			_freeBusyModel.eventTimeChanged(_vEvent);
		}
		else
		{
			// All-day events ignore busy times and move by one whole day in TIME_ZONE. The end is
			// taken as the end of the day in the scheduling end picker.
			eventStartTime = DateUtils.startOfDayInMillis(eventStartTime , TIME_ZONE.getTimeZone());
			eventEndTime = DateUtils.endOfDayInMillis(_schedulingEndDatePicker.getDate().getTime(), TIME_ZONE.getTimeZone());
			if ( bPickNext ) {
				eventStartTime = DateUtils
						.nextDay(eventStartTime, TIME_ZONE.getTimeZone());
				eventEndTime = DateUtils.nextDay(eventEndTime, TIME_ZONE.getTimeZone());
			} else {
				eventStartTime = DateUtils.previousDay(eventStartTime, TIME_ZONE.getTimeZone());
				eventEndTime = DateUtils.previousDay(eventEndTime, TIME_ZONE.getTimeZone());
			}

			_vEvent.setStartTime(new DateTime(eventStartTime, TIME_ZONE));
			_vEvent.setEndTime(new DateTime(eventEndTime, TIME_ZONE));
			_vEvent.setAllDay(true);

			_schedulingStartDatePicker.setDateInMillis(_vEvent.getStartTime().getTime());
			_schedulingStartTimeComboBox.setSelectedItem(TIME_FORMAT.format(
					 new Date(_vEvent.getStartTime().getTime())));

		   _schedulingEndDatePicker.setDateInMillis(eventEndTime);
		   _schedulingEndTimeComboBox.setSelectedItem(TIME_FORMAT.format(
					 new Date(_vEvent.getStartTime().getTime())));
		   // The all-day branch also reports the moved event to the free/busy model so the grid
		   // shows the new day.
		   _freeBusyModel.eventTimeChanged(_vEvent);
		}		
	}
}
