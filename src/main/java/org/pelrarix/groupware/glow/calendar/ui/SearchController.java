/*
 * Builds and runs a modal search dialog over a MultiCalendarModel. The user picks which kind of
 * item to look for, then fills in either a simple text-and-date-range search or an advanced list
 * of per-field criteria; matches are listed in a sortable table below the form. Both modes end in
 * Handler.query, which sends the model a CalendarQuery made of CalRequirement entries plus a
 * boolean expression over their list indexes. Labels and option lists come from CalendarController
 * resources held in static arrays, and static maps translate between those labels and the internal
 * field and comparator names. The last query is kept so that model change events re-run it until
 * the dialog window closes and the listener is removed.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.calendar.CalItem;
import com.sun.java.swing.calendar.CalendarModelEvent;
import com.sun.java.swing.calendar.CalendarModelListener;
import com.sun.java.swing.calendar.DatePicker;
import com.sun.java.swing.calendar.DateUtils;
import com.sun.java.swing.calendar.Event;
import com.sun.java.swing.calendar.Todo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import org.pelrarix.groupware.glow.application.Glow;
import org.pelrarix.groupware.glow.calendar.CalRequirement;
import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.CalendarQuery;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.VTimeZone;
import org.pelrarix.groupware.glow.calendar.VTimeZoneManager;

public class SearchController {
	/**
	 * Labels for the look-for combo. The renderer, the editor and both find methods read its
	 * selected index positionally: 0 means events, 1 means tasks and 2 means all, so the resource
	 * array must keep that order.
	 */
	private static String[] LOOK_FOR_ITEMS = (String[]) CalendarController
			.getCalendarController().getResourceAsObject(
					"search.lookforitems");
	/**
	 * The selected index goes straight into the switch in genQuery, so the entries must follow its
	 * order: 0 Summary through 5 Summary, Location and Description. Any further index falls to
	 * that switch's default branch.
	 */
	private static String[] SIMPLE_SEARCH_FIELD_ITEMS = (String[]) CalendarController
			.getCalendarController().getResourceAsObject(
					"search.find.searchfield");
	/**
	 * Read by index in simpleFind. Index 0 leaves the query's start open, and 1 to 3 select today,
	 * the start of the week or the month computed there; any other index also leaves the start
	 * null.
	 */
	private static String[] START_TIME_ITEMS = (String[]) CalendarController
			.getCalendarController()
			.getResourceAsObject("search.starttime");

	/**
	 * Read by index in simpleFind. Index 0 leaves the end open, and 1 to 3 select the end of
	 * today, of the week or of the next month.
	 */
	private static String[] END_TIME_ITEMS = (String[]) CalendarController
			.getCalendarController().getResourceAsObject(
					"search.endtime");

	/**
	 * Index 0 joins several advanced criteria with "&&(" and index 1 with "||(" when advancedFind
	 * builds the expression.
	 */
	private static final String[] CRITERIAS_ACTION_ITEMS = (String[]) CalendarController
			.getCalendarController().getResourceAsObject(
					"search.advanced.criteriasaction");

	/** The list of times at half-hour intervals */
	private static final String[] TIME_LIST_ITEMS;

	/**
	 * One formatter serves the half-hour list, the criteria renderer and editor, and the parse in
	 * getCellEditorValue. Typed time text must therefore match this resource pattern, or
	 * getCellEditorValue reports an error. The constructor later sets its time zone to the
	 * calendar zone.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
			CalendarController.getCalendarController().getResourceAsString(
					"eventController.timeFormat"));
	static {

		// Only hour and minute are reset, so the list starts at midnight of the current day.
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);

		// Forty-eight steps of 30 minutes cover one day, so entry i is i × 30 minutes past
		// midnight. For example, entry 19 is 9:30 in the resource's time pattern.
		TIME_LIST_ITEMS = new String[48];
		for (int i = 0; i < TIME_LIST_ITEMS.length; i++) {
			TIME_LIST_ITEMS[i] = TIME_FORMAT.format(cal.getTime());
			cal.add(Calendar.MINUTE, 30);
		}
	}

	/**
	 * The static maps below bind indexes 0 to 12 of this array to field names. The resource
	 * therefore needs at least 13 labels in that order, or class initialisation throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String[] ALL_FIELD_ITEMS = (String[]) CalendarController
			.getCalendarController().getResourceAsObject(
					"search.allfielditems");

	/**
	 * Each label here is turned back into a field name through STRING_TO_FIELD, so it must equal
	 * one of the ALL_FIELD_ITEMS labels.
	 */
	public static final String[] EVENT_FIELD_ITEMS = (String[]) CalendarController
			.getCalendarController().getResourceAsObject(
					"search.eventfielditems");

	/**
	 * As with the event list, every label must match an ALL_FIELD_ITEMS entry so that the criteria
	 * editor can map it back to a field name.
	 */
	public static final String[] TODO_FIELD_ITEMS = (String[]) CalendarController
			.getCalendarController().getResourceAsObject(
					"search.todofielditems");

	/**
	 * Indexes 0 to 3 map to CONTAINS, EQUALS, BEGINS_WITH and ENDS_WITH in the comparator maps
	 * below.
	 */
	public static final String[] STRING_COMPARATOR_ITEMS = (String[]) CalendarController
			.getCalendarController().getResourceAsObject(
					"search.stringcomparatoritems");

	/**
	 * Only indexes 1 and 2 are mapped, to BEFORE and AFTER. Choosing the entry at index 0 gives a
	 * null comparator when getCellEditorValue looks it up.
	 */
	public static final String[] TIME_COMPARATOR_ITEMS = (String[]) CalendarController
			.getCalendarController().getResourceAsObject(
					"search.timecomparatoritems");

	/**
	 * Only indexes 1 and 2 are mapped, to LARGER_THAN and LESS_THAN. The entry at index 0 has no
	 * comparator.
	 */
	public static final String[] NUMERIC_COMPARATOR_ITEMS = (String[]) CalendarController
			.getCalendarController().getResourceAsObject(
					"search.numericcomparatoritems");

	/**
	 * None of these labels is put into STRING_TO_COMPARATOR. Choosing one gives a null comparator
	 * unless its text equals one of the mapped labels.
	 */
	public static final String[] ORGANIZER_COMPARATOR_ITEMS = (String[]) CalendarController
			.getCalendarController().getResourceAsObject(
					"search.organizercomparatoritems");

	/**
	 * Used for the STATUS field. Like the organizer list, its labels are not added to the
	 * comparator maps.
	 */
	public static final String[] OBJECT_COMPARATOR_ITEMS = (String[]) CalendarController
			.getCalendarController().getResourceAsObject(
					"search.objectcomparatoritems");

	/**
	 * The text forms of the item statuses. getCellEditorValue turns the chosen entry back into a
	 * status with ItemStatus.fromString, so each entry must round-trip through that method.
	 */
	public static final String[] STATUS_TEXT_ITEMS = {
			CalendarItem.ItemStatus.CANCELLED.toString(),
			CalendarItem.ItemStatus.COMPLETED.toString(),
			CalendarItem.ItemStatus.CONFIRMED.toString(),
			CalendarItem.ItemStatus.DRAFT.toString(),
			CalendarItem.ItemStatus.FINAL.toString(),
			CalendarItem.ItemStatus.IN_PROCESS.toString(),
			CalendarItem.ItemStatus.NEEDS_ACTION.toString(),
			CalendarItem.ItemStatus.NEEDS_ACTION.toString(),
			CalendarItem.ItemStatus.TENTATIVE.toString() };

	/**
	 * Maps a requirement's field name to the label to preselect in the field combo when a criteria
	 * row is drawn or edited.
	 */
	public static final Map<String, String> FIELD_TO_STRING = new HashMap<String, String>();
	static {
		FIELD_TO_STRING.put("SUMMARY", ALL_FIELD_ITEMS[0]);
		FIELD_TO_STRING.put("LOCATION", ALL_FIELD_ITEMS[1]);
		FIELD_TO_STRING.put("DESCRIPTION", ALL_FIELD_ITEMS[2]);
		FIELD_TO_STRING.put("CATEGORIES", ALL_FIELD_ITEMS[3]);
		FIELD_TO_STRING.put("DTSTART", ALL_FIELD_ITEMS[4]);
		FIELD_TO_STRING.put("DTEND", ALL_FIELD_ITEMS[5]);
		FIELD_TO_STRING.put("ORGANIZER", ALL_FIELD_ITEMS[6]);
		FIELD_TO_STRING.put("COMMENT", ALL_FIELD_ITEMS[7]);
		FIELD_TO_STRING.put("STATUS", ALL_FIELD_ITEMS[8]);
		FIELD_TO_STRING.put("RESOURCES", ALL_FIELD_ITEMS[9]);
		FIELD_TO_STRING.put("DUE", ALL_FIELD_ITEMS[10]);
		FIELD_TO_STRING.put("PERCENT-COMPLETE", ALL_FIELD_ITEMS[11]);
		FIELD_TO_STRING.put("COMPLETED", ALL_FIELD_ITEMS[12]);
	}

	/**
	 * The reverse of FIELD_TO_STRING. The editor uses it to turn the chosen label back into the
	 * field name stored in the requirement.
	 */
	public static final Map<String, String> STRING_TO_FIELD = new HashMap<String, String>();
	static {
		STRING_TO_FIELD.put(ALL_FIELD_ITEMS[0], "SUMMARY");
		STRING_TO_FIELD.put(ALL_FIELD_ITEMS[1], "LOCATION");
		STRING_TO_FIELD.put(ALL_FIELD_ITEMS[2], "DESCRIPTION");
		STRING_TO_FIELD.put(ALL_FIELD_ITEMS[3], "CATEGORIES");
		STRING_TO_FIELD.put(ALL_FIELD_ITEMS[4], "DTSTART");
		STRING_TO_FIELD.put(ALL_FIELD_ITEMS[5], "DTEND");
		STRING_TO_FIELD.put(ALL_FIELD_ITEMS[6], "ORGANIZER");
		STRING_TO_FIELD.put(ALL_FIELD_ITEMS[7], "COMMENT");
		STRING_TO_FIELD.put(ALL_FIELD_ITEMS[8], "STATUS");
		STRING_TO_FIELD.put(ALL_FIELD_ITEMS[9], "RESOURCES");
		STRING_TO_FIELD.put(ALL_FIELD_ITEMS[10], "DUE");
		STRING_TO_FIELD.put(ALL_FIELD_ITEMS[11], "PERCENT-COMPLETE");
		STRING_TO_FIELD.put(ALL_FIELD_ITEMS[12], "COMPLETED");
	}

	/**
	 * Maps a stored comparator to the label to preselect in the comparator combo of a criteria
	 * row.
	 */
	public static final Map<CalRequirement.Comparator, String> COMPARATOR_TO_STRING = new HashMap<CalRequirement.Comparator, String>();
	static {
		COMPARATOR_TO_STRING.put(CalRequirement.Comparator.CONTAINS,
				STRING_COMPARATOR_ITEMS[0]);
		COMPARATOR_TO_STRING.put(CalRequirement.Comparator.EQUALS,
				STRING_COMPARATOR_ITEMS[1]);
		COMPARATOR_TO_STRING.put(CalRequirement.Comparator.BEGINS_WITH,
				STRING_COMPARATOR_ITEMS[2]);
		COMPARATOR_TO_STRING.put(CalRequirement.Comparator.ENDS_WITH,
				STRING_COMPARATOR_ITEMS[3]);

		// Time comparators use indexes 1 and 2 of their list, leaving index 0 with no comparator.
		COMPARATOR_TO_STRING.put(CalRequirement.Comparator.BEFORE,
				TIME_COMPARATOR_ITEMS[1]);
		COMPARATOR_TO_STRING.put(CalRequirement.Comparator.AFTER,
				TIME_COMPARATOR_ITEMS[2]);

		COMPARATOR_TO_STRING.put(CalRequirement.Comparator.LARGER_THAN,
				NUMERIC_COMPARATOR_ITEMS[1]);
		COMPARATOR_TO_STRING.put(CalRequirement.Comparator.LESS_THAN,
				NUMERIC_COMPARATOR_ITEMS[2]);
	}

	/**
	 * Turns the chosen comparator label back into a comparator in getCellEditorValue. Labels not
	 * present here yield null.
	 */
	public static final Map<String, CalRequirement.Comparator> STRING_TO_COMPARATOR = new HashMap<String, CalRequirement.Comparator>();
	static {
		STRING_TO_COMPARATOR.put(STRING_COMPARATOR_ITEMS[0],
				CalRequirement.Comparator.CONTAINS);
		STRING_TO_COMPARATOR.put(STRING_COMPARATOR_ITEMS[1],
				CalRequirement.Comparator.EQUALS);
		STRING_TO_COMPARATOR.put(STRING_COMPARATOR_ITEMS[2],
				CalRequirement.Comparator.BEGINS_WITH);
		STRING_TO_COMPARATOR.put(STRING_COMPARATOR_ITEMS[3],
				CalRequirement.Comparator.ENDS_WITH);

		STRING_TO_COMPARATOR.put(TIME_COMPARATOR_ITEMS[1],
				CalRequirement.Comparator.BEFORE);
		STRING_TO_COMPARATOR.put(TIME_COMPARATOR_ITEMS[2],
				CalRequirement.Comparator.AFTER);

		STRING_TO_COMPARATOR.put(NUMERIC_COMPARATOR_ITEMS[1],
				CalRequirement.Comparator.LARGER_THAN);
		STRING_TO_COMPARATOR.put(NUMERIC_COMPARATOR_ITEMS[2],
				CalRequirement.Comparator.LESS_THAN);
	}

	/**
	 * Fields edited as free text. ORGANIZER appears here too, so the renderer and editor test for
	 * it by name first to give it the organizer comparator list. getCellEditorValue then stores
	 * its text as a trimmed string, like the other text fields.
	 */
	public static final Set<String> STRING_FIELDS = new HashSet<String>();
	static {
		STRING_FIELDS.add("SUMMARY");
		STRING_FIELDS.add("DESCRIPTION");
		STRING_FIELDS.add("LOCATION");
		STRING_FIELDS.add("CATEGORIES");
		STRING_FIELDS.add("ORGANIZER");
		STRING_FIELDS.add("COMMENT");
		STRING_FIELDS.add("RESOURCES");
	}

	/**
	 * Fields edited with a DatePicker plus a time-of-day combo. Their value is stored as a
	 * DateTime in TIME_ZONE.
	 */
	public static final Set<String> TIME_FIELDS = new HashSet<String>();
	static {
		TIME_FIELDS.add("DTSTART");
		TIME_FIELDS.add("DTEND");
		TIME_FIELDS.add("DUE");
		TIME_FIELDS.add("COMPLETED");
	}

	/**
	 * Fields edited in a digits-only text field. Their value is stored as an Integer, or null when
	 * the text is blank.
	 */
	public static final Set<String> NUMERIC_FIELDS = new HashSet<String>();
	static {
		NUMERIC_FIELDS.add("PERCENT-COMPLETE");
	}


	/**
	 * Static, and reset by every constructor from the preferences. It sets the DatePicker zone,
	 * the day boundaries in simpleFind and the zone of DateTime values built by the editor.
	 */
	private static VTimeZone TIME_ZONE;

	// Glow components
	private int xSpacing;
	/**
	 * Together with xSpacing, this holds the gaps used in every Insets of the dialog. Both are
	 * read from UIManager in updateUI.
	 */
	private int ySpacing;
	/**
	 * A new modal dialog is created on every updateUI call, and close() disposes whichever one is
	 * current.
	 */
	private JDialog _frame;
	private JPanel _mainPanel;
	private JPanel _lookForPanel;
	private JTabbedPane _findTabbedPane;
	private JPanel _findPanel;
	private JPanel _advFindPanel;
	private JButton _findButton;
	private JButton _clearButton;
	private JButton _closeButton;

	/**
	 * Its selected index chooses the item type sent with queries and the field list offered in
	 * criteria rows. Changing it rebuilds the advanced panel.
	 */
	private JComboBox _lookForComboBox;
	private JComboBox _searchFieldComboBox;
	private JTextField _searchTextField;
	private JPanel _timePanel;
	private JComboBox _startTimeComboBox;
	private JComboBox _endTimeComboBox;

	/**
	 * The table has a single column in which each row is one CalRequirement. The row is drawn by
	 * the renderer and edited as a whole panel by the editor.
	 */
	private JTable _criteriaTable;
	private CriteriaTableModel _tableModel;
	private CriteriaCellRenderer _criteriaCellRenderer;
	private CriteriaCellEditor _criteriaCellEditor;
	private JButton _addCriteriaButton;
	private JComboBox _actionComboBox;

	/**
	 * The listener is registered in the constructor and removed in windowClosed.
	 */
	private MultiCalendarModel _eventModel;
	/**
	 * Created once and reused. query adds it to row 3 of the main panel, and clearResult takes it
	 * out again.
	 */
	private SearchResultList _resultView;
	/**
	 * The last query that ran. A null value makes the model change events do nothing, because
	 * query returns early on null.
	 */
	private CalendarQuery _searchQuery;

	/**
	 * One object serves as the action, calendar-model and window listener for the whole dialog.
	 */
	private Handler _handler;

	/**
	 * Each call builds a new controller. The constructor ends in updateUI, which shows a modal
	 * dialog, so this call returns only after that dialog has closed.
	 */
	public static SearchController getInstance(MultiCalendarModel model) {
		return new SearchController(model);
	}

	/**
	 * _handler must exist before updateUI, which attaches it to buttons and combos. The time zone
	 * is set up first so that the pickers and the formatter use it once the dialog appears.
	 */
	private SearchController(MultiCalendarModel model) {
		_eventModel = model;
		_resultView = new SearchResultList();
		_handler = new Handler();
		_eventModel.addCalendarModelListener(_handler);

		// Update and initialize some static field
		TimeZone tz = PreferencesSettings.getCalendarTimeZone();
		// The VTimeZone for the preferred zone feeds DateTime values and the DatePicker, while the
		// formatter gets the plain TimeZone.
		TIME_ZONE = VTimeZoneManager.getVTimeZone(tz);
		TIME_FORMAT.setTimeZone(tz);

		updateUI();
	}

	/**
	 * Builds the whole dialog from scratch and shows it. Row 0 holds the look-for selector, row 1
	 * the simple and advanced tabs, and row 2 a spacer followed by the Find, Clear and Close
	 * buttons. Row 3 is left for the results that query adds later.
	 */
	public void updateUI() {
		// Update geometry
		xSpacing = UIManager.getInt("UI.xSpacing");
		ySpacing = UIManager.getInt("UI.ySpacing");
		// UIManager.getInt yields 0 when the key is absent, so 0 falls back to a 5-pixel gap.
		if (xSpacing == 0)
			xSpacing = 5;
		if (ySpacing == 0)
			ySpacing = 5;

		// The owner is the window around the calendar panel, cast to Frame. The final true makes
		// the dialog modal, so setVisible at the end blocks.
		_frame = new JDialog((Frame) SwingUtilities
				.getWindowAncestor(CalendarController.getCalendarController()
						.getPanel()), CalendarController
				.getCalendarController().getResourceAsString("search.title"),
				true);
		// Disposing on close fires windowClosed, which is where the model listener is dropped.
		_frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		_mainPanel = new JPanel(new GridBagLayout());

		_findTabbedPane = new JTabbedPane();
		// Each builder creates the panel it fills, so it must run before that panel is added. Tab
		// 0 must be the simple panel and tab 1 the advanced panel, because find() switches on the
		// tab index.
		updateSimpleFindUI();
		_findTabbedPane
				.add(
						_findPanel,
						CalendarController
								.getCalendarController()
								.getResourceAsString("search.findpanel.text"));
		updateAdvancedFindUI();
		_findTabbedPane
				.add(
						_advFindPanel,
						CalendarController
								.getCalendarController()
								.getResourceAsString("search.advancedpanel.text"));

		_lookForPanel = new JPanel(new GridBagLayout());
		// The criteria renderer and editor read this combo only at paint or edit time, which comes
		// after this line has run.
		_lookForComboBox = new JComboBox(LOOK_FOR_ITEMS);
		_lookForComboBox.setActionCommand("LookForChanged");
		_lookForComboBox.addActionListener(_handler);
		JLabel lookForLabel = new JLabel(CalendarController
				.getCalendarController().getResourceAsString(
						"search.lookforlabel.text"));
		_lookForPanel.add(lookForLabel, new GridBagConstraints(0, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(ySpacing, 0, 0, xSpacing), 0, 0));
		_lookForPanel.add(_lookForComboBox, new GridBagConstraints(1, 0, 1, 1,
				0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(ySpacing, 0, 0, xSpacing), 0, 0));
		// This empty panel takes all extra width (weightx 1.0), which keeps the label and combo at
		// the left edge.
		_lookForPanel.add(new JPanel(), new GridBagConstraints(2, 0, 1, 1, 1.0,
				0.0, GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL,
				new Insets(ySpacing, 0, ySpacing, xSpacing), 0, 0));

		_findButton = new JButton(CalendarController.getCalendarController()
				.getResourceAsString("search.findbutton.text"));
		_clearButton = new JButton(CalendarController.getCalendarController()
				.getResourceAsString("search.clearbutton.text"));
		_findButton.setActionCommand("Find");
		_findButton.addActionListener(_handler);
		_clearButton.setActionCommand("Clear");
		_clearButton.addActionListener(_handler);
		_closeButton = new JButton(CalendarController.getCalendarController()
				.getResourceAsString("search.closebutton.text"));
		_closeButton.setActionCommand("Close");
		_closeButton.addActionListener(_handler);

		_mainPanel.add(_lookForPanel, new GridBagConstraints(0, 0, 4, 1, 1.0,
				0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(ySpacing, (int) (xSpacing), ySpacing,
						(int) (xSpacing)), 0, 0));
		_mainPanel.add(_findTabbedPane, new GridBagConstraints(0, 1, 4, 1, 1.0,
				0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(ySpacing, (int) (xSpacing), ySpacing,
						(int) (xSpacing)), 0, 0));
		// A spacer in column 0 with weight 1.0 pushes the three buttons to the right end of row 2.
		_mainPanel.add(new JPanel(), new GridBagConstraints(0, 2, 1, 1, 1.0,
				0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
				new Insets(ySpacing, (int) (xSpacing), ySpacing,
						(int) (xSpacing)), 0, 0));
		_mainPanel.add(_findButton, new GridBagConstraints(1, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE,
				new Insets(ySpacing, 0, ySpacing, xSpacing), 0, 0));
		_mainPanel.add(_clearButton, new GridBagConstraints(2, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE,
				new Insets(ySpacing, 0, ySpacing, xSpacing), 0, 0));
		_mainPanel.add(_closeButton, new GridBagConstraints(3, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE,
				new Insets(ySpacing, 0, ySpacing, xSpacing), 0, 0));

		_frame.getContentPane().add(_mainPanel);
		// The dialog is packed before its preferred size is read for centring.
		_frame.pack();

		// configure frame location
		Dimension frmSize = Glow.getSharedInstance().getFrame()
				.getSize();
		Dimension dlgSize = _frame.getPreferredSize();
		Point loc = Glow.getSharedInstance().getFrame()
				.getLocation();
		_frame.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x,
				(frmSize.height - dlgSize.height) / 2 + loc.y);

		// The window listener goes on before setVisible, because with a modal dialog that call
		// does not return until the window is gone.
		_frame.addWindowListener(_handler);
		_frame.setVisible(true);
	}

	/**
	 * Builds tab 0: a text row, a field-choice row and a row with start and end range combos.
	 * simpleFind reads only their trimmed text and selected indexes.
	 */
	private void updateSimpleFindUI() {
		_findPanel = new JPanel(new GridBagLayout());

		_searchFieldComboBox = new JComboBox(SIMPLE_SEARCH_FIELD_ITEMS);
		_searchTextField = new JTextField();

		JLabel searchTextLabel = new JLabel(CalendarController
				.getCalendarController().getResourceAsString(
						"search.find.searchtextlabel.text"));
		JLabel searchFieldLabel = new JLabel(CalendarController
				.getCalendarController().getResourceAsString(
						"search.find.searchfieldlabel.text"));

		_findPanel.add(searchTextLabel, new GridBagConstraints(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(ySpacing, xSpacing, 0, xSpacing), 0, 0));
		_findPanel.add(_searchTextField, new GridBagConstraints(1, 0, 1, 1, 1.0,
				0.0, GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL,
				new Insets(ySpacing, 0, 0, xSpacing), 0, 0));
		_findPanel.add(searchFieldLabel, new GridBagConstraints(0, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE,
				new Insets(ySpacing, xSpacing, 0, xSpacing), 0, 0));
		_findPanel.add(_searchFieldComboBox, new GridBagConstraints(1, 1, 1, 1,
				1.0, 0.0, GridBagConstraints.LINE_END,
				GridBagConstraints.HORIZONTAL, new Insets(ySpacing, 0, 0,
						xSpacing), 0, 0));

		_startTimeComboBox = new JComboBox(START_TIME_ITEMS);
		_endTimeComboBox = new JComboBox(END_TIME_ITEMS);
		JLabel startTimeLabel = new JLabel(CalendarController
				.getCalendarController().getResourceAsString(
						"search.find.starttimelabel.text"));
		JLabel endTimeLabel = new JLabel(CalendarController
				.getCalendarController().getResourceAsString(
						"search.find.endtimelabel.text"));
		// The start and end combos share one nested panel placed in column 1 of row 2, under the
		// text field.
		_timePanel = new JPanel(new GridBagLayout());
		_timePanel.add(startTimeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
				new Insets(0, 0, 0, xSpacing), 0, 0));
		_timePanel.add(_startTimeComboBox, new GridBagConstraints(1, 0, 1, 1,
				1.0, 0.0, GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, xSpacing), 0,
				0));
		_timePanel.add(endTimeLabel, new GridBagConstraints(2, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE,
				new Insets(0, 0, 0, xSpacing), 0, 0));
		_timePanel.add(_endTimeComboBox, new GridBagConstraints(3, 0, 1, 1, 1.0,
				0.0, GridBagConstraints.LINE_END,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		_findPanel.add(_timePanel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL,
				new Insets(ySpacing, 0, ySpacing, xSpacing), 0, 0));
	}

	/**
	 * Builds tab 1 with a fresh CriteriaTableModel. Calling it again, as the LookForChanged action
	 * does, therefore drops any criteria entered before.
	 */
	private void updateAdvancedFindUI() {
		_advFindPanel = new JPanel(new GridBagLayout());

		// One Insets object is shared by gbc and changed between add calls. GridBagLayout keeps
		// its own copy of the constraints on each add, so each change affects only the components
		// added after it.
		Insets insets = new Insets(0, 0, 0, 0);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = insets;

		_addCriteriaButton = new JButton(CalendarController
				.getCalendarController().getResourceAsString(
						"search.advanced.addbutton.text"));
		_addCriteriaButton.setActionCommand("AddCriteria");
		_addCriteriaButton.addActionListener(_handler);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.NONE;
		insets.set(ySpacing, xSpacing, ySpacing, xSpacing);
		_advFindPanel.add(_addCriteriaButton, gbc);

		gbc.gridx = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		insets.set(0, 0, 0, 0);
		// This empty label (weightx 1.0) fills column 1, pushing the action label and combo to the
		// right.
		_advFindPanel.add(new JLabel(""), gbc);

		JLabel actionLabel = new JLabel(CalendarController
				.getCalendarController().getResourceAsString(
						"search.advanced.actionlabel.text"));
		gbc.gridx = 2;
		gbc.weightx = 0.0;
		gbc.anchor = GridBagConstraints.LINE_END;
		insets.set(ySpacing, 0, ySpacing, xSpacing);
		_advFindPanel.add(actionLabel, gbc);

		_actionComboBox = new JComboBox(CRITERIAS_ACTION_ITEMS);
		gbc.gridx = 3;
		_advFindPanel.add(_actionComboBox, gbc);

		_tableModel = new CriteriaTableModel();
		// Open editing is stopped before the UI resets. The editor's field-change listener calls
		// updateUI to redraw the row, and stopping first commits the new field and comparator
		// through getCellEditorValue.
		_criteriaTable = new JTable(_tableModel) {
			public void updateUI() {
				if (null != getCellEditor()) {
					getCellEditor().stopCellEditing();
				}
				super.updateUI();
			}
		};
		// With no header, the table shows only the stacked criteria panels.
		_criteriaTable.setTableHeader(null);
		// Each row is tall enough for a button plus the panel's vertical insets. For example, a
		// 26-pixel button with a spacing of 5 gives 36-pixel rows.
		_criteriaTable.setRowHeight((int) _addCriteriaButton
				.getPreferredSize().getHeight()
				+ 2 * ySpacing);
		_criteriaTable.setShowHorizontalLines(false);
		_criteriaTable.setShowVerticalLines(false);
		Dimension dimension = _criteriaTable
				.getPreferredScrollableViewportSize();
		// The viewport shows three rows at a time, which is 108 pixels in the example above.
		dimension.height = _criteriaTable.getRowHeight() * 3;
		_criteriaTable.setPreferredScrollableViewportSize(dimension);
		_criteriaCellRenderer = new CriteriaCellRenderer();
		_criteriaCellEditor = new CriteriaCellEditor();
		// A single click starts editing, so the row's combos and fields respond at once instead of
		// acting as a painted image.
		_criteriaCellEditor.setClickCountToStart(1);
		TableColumn column = _criteriaTable.getColumnModel().getColumn(0);
		column.setCellRenderer(_criteriaCellRenderer);
		column.setCellEditor(_criteriaCellEditor);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridwidth = 4;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.BOTH;
		insets.set(0, xSpacing, ySpacing, xSpacing);
		_advFindPanel.add(new JScrollPane(_criteriaTable), gbc);
	}

	/**
	 * Builds a query for the simple tab. The item type and time bounds are always set; blank text
	 * returns at that point with no requirements. Otherwise the trimmed text becomes a CONTAINS
	 * requirement on one to three fields, and the expression refers to those requirements by list
	 * index. For example, index 3 with the text "lunch" gives requirements SUMMARY and LOCATION
	 * and the expression "&&(0,1)", which needs both fields to contain it.
	 */
	private CalendarQuery genQuery(int itemType, int searchField,
			String searchText, DateTime start, DateTime end) {
		CalendarQuery query = new CalendarQuery(itemType);
		query.setStartTime(start);
		query.setEndTime(end);

		if (searchText.trim().length() == 0)
			return query;

		ArrayList<CalRequirement> reqs = new ArrayList<CalRequirement>();
		CalRequirement req = null;

		switch (searchField) {
		case 0: // Summary
			req = new CalRequirement("SUMMARY",
					CalRequirement.Comparator.CONTAINS, searchText);
			reqs.add(req);
			query.setRequirements(reqs);
			query.setExpression("0");
			break;
		case 1: // Location
			req = new CalRequirement("LOCATION",
					CalRequirement.Comparator.CONTAINS, searchText);
			reqs.add(req);
			query.setRequirements(reqs);
			query.setExpression("0");
			break;
		case 2: // Description
			req = new CalRequirement("DESCRIPTION",
					CalRequirement.Comparator.CONTAINS, searchText);
			reqs.add(req);
			query.setRequirements(reqs);
			query.setExpression("0");
			break;
		case 3: // Summary and Location
			req = new CalRequirement("SUMMARY",
					CalRequirement.Comparator.CONTAINS, searchText);
			reqs.add(req);
			req = new CalRequirement("LOCATION",
					CalRequirement.Comparator.CONTAINS, searchText);
			reqs.add(req);
			query.setRequirements(reqs);
			query.setExpression("&&(0,1)");
			break;
		case 4: // Summary and Description
			req = new CalRequirement("SUMMARY",
					CalRequirement.Comparator.CONTAINS, searchText);
			reqs.add(req);
			req = new CalRequirement("DESCRIPTION",
					CalRequirement.Comparator.CONTAINS, searchText);
			reqs.add(req);
			query.setRequirements(reqs);
			query.setExpression("&&(0,1)");
			break;
		case 5: // Summary, Location and Description
			req = new CalRequirement("SUMMARY",
					CalRequirement.Comparator.CONTAINS, searchText);
			reqs.add(req);
			req = new CalRequirement("LOCATION",
					CalRequirement.Comparator.CONTAINS, searchText);
			reqs.add(req);
			req = new CalRequirement("DESCRIPTION",
					CalRequirement.Comparator.CONTAINS, searchText);
			reqs.add(req);
			query.setRequirements(reqs);
			query.setExpression("&&(0,1,2)");
			break;
		// An unknown index only prints the resource message. The query is still returned with its
		// type and time bounds and no requirements.
		default:
			System.err.println(CalendarController.getCalendarController()
					.getResourceAsString("search.fielderrormessage"));
		}

		return query;
	}

	/**
	 * New rows start as SUMMARY CONTAINS with no reference value. advancedFind drops rows whose
	 * reference is null or blank, so an untouched row does not narrow the search.
	 */
	private CalRequirement genDefaultCalRequirement() {
		return new CalRequirement("SUMMARY",
				CalRequirement.Comparator.CONTAINS, null);
	}

	/**
	 * Backs the criteria table with a list of CalRequirement that starts with one default row.
	 * removeElement keeps at least one row; clearAll empties the list, and clearResult adds a
	 * default row right after it.
	 */
	private class CriteriaTableModel extends AbstractTableModel {
		private ArrayList<CalRequirement> requirements;

		public CriteriaTableModel() {
			requirements = new ArrayList<CalRequirement>();
			requirements.add(genDefaultCalRequirement());
		}

		public int getRowCount() {
			return requirements.size();
		}

		public int getColumnCount() {
			return 1;
		}

		public Class<?> getColumnClass(int columnIndex) {
			return CalRequirement.class;
		}

		/**
		 * The column index is ignored because the model has a single column.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			return requirements.get(rowIndex);
		}

		/**
		 * A null value comes from getCellEditorValue after a parse failure and is ignored, as is a
		 * row index past the end. The editor changes the row's own CalRequirement in place, so
		 * this set normally stores the same object again.
		 */
		public void setValueAt(Object value, int row, int col) {
			if (null == value || row >= requirements.size())
				return;
			requirements.set(row, (CalRequirement) value);
		}

		public boolean isCellEditable(int row, int col) {
			return true;
		}

		/**
		 * Reports a full data change rather than a single insert, so every row is redrawn.
		 */
		public void addElement(CalRequirement req) {
			requirements.add(req);
			fireTableDataChanged();
		}

		/**
		 * Refuses to remove the only remaining row and returns null, leaving the table with one
		 * row.
		 */
		public CalRequirement removeElement(int row) {
			if (requirements.size() <= 1)
				return null;

			CalRequirement ret = requirements.remove(row);
			fireTableRowsDeleted(row, row);
			return ret;
		}

		/**
		 * Returns the live list rather than a copy. advancedFind clones it before pruning blank
		 * rows so that the table keeps them.
		 */
		public ArrayList<CalRequirement> getAllElement() {
			return requirements;
		}

		/**
		 * Deletion is reported as rows 0 through size − 1, matching the count taken before the
		 * list is emptied.
		 */
		public void clearAll() {
			// clear the CalRequirement list.
			int size = requirements.size();
			requirements.removeAll(requirements);
			fireTableRowsDeleted(0, size - 1);
		}
	}

	/**
	 * Draws a criteria row as a new, non-interactive panel on every paint. The panel mirrors the
	 * editor's layout: field combo in column 0, comparator in column 1, value widget in column 2
	 * and a remove button in column 3. A click swaps in the editor's live panel for that row.
	 */
	private class CriteriaCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			CalRequirement requirement = (CalRequirement) value;
			JComboBox searchField = null;
			// The field list follows the look-for selection: index 0 events, 1 tasks, 2 all.
			switch (_lookForComboBox.getSelectedIndex()) {
			case 0: // Events
				searchField = new JComboBox(EVENT_FIELD_ITEMS);
				break;
			case 1: // Tasks
				searchField = new JComboBox(TODO_FIELD_ITEMS);
				break;
			case 2: // All
				searchField = new JComboBox(ALL_FIELD_ITEMS);
				break;
			}

			// Create the requirement panel
			String fieldName = requirement.getFieldName();
			searchField.setSelectedItem(FIELD_TO_STRING.get(fieldName));
			JPanel requirementPanel = new JPanel(new GridBagLayout());
			requirementPanel.add(searchField, new GridBagConstraints(0, 0, 1,
					1, 0.0, 0.0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, new Insets(ySpacing, xSpacing, 0,
							xSpacing), 0, 0));

			JComboBox searchComparator = null;
			// ORGANIZER is tested before STRING_FIELDS, which also contains it, so it gets the
			// organizer comparator list.
			if ("ORGANIZER".equals(fieldName)) { // Organizer
				searchComparator = new JComboBox(ORGANIZER_COMPARATOR_ITEMS);

				JTextField searchText = new JTextField();

				if (null != requirement.getFieldRef())
					searchText.setText(requirement.getFieldRef().toString());
				requirementPanel.add(searchText, new GridBagConstraints(2, 0,
						1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
						GridBagConstraints.HORIZONTAL, new Insets(ySpacing, 0,
								0, xSpacing), 0, 0));
			} else if ("STATUS".equals(fieldName)) { // Status
				searchComparator = new JComboBox(OBJECT_COMPARATOR_ITEMS);

				JComboBox statusComboBox = new JComboBox(STATUS_TEXT_ITEMS);

				// The stored status is shown by its string form, which matches an entry of
				// STATUS_TEXT_ITEMS.
				if (null != requirement.getFieldRef())
					statusComboBox.setSelectedItem(requirement.getFieldRef()
							.toString());
				requirementPanel.add(statusComboBox, new GridBagConstraints(2,
						0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
						GridBagConstraints.HORIZONTAL, new Insets(ySpacing, 0,
								0, xSpacing), 0, 0));
			} else if (STRING_FIELDS.contains(fieldName)) { // String fields
				searchComparator = new JComboBox(STRING_COMPARATOR_ITEMS);

				JTextField searchText = new JTextField();

				if (null != requirement.getFieldRef())
					searchText.setText(requirement.getFieldRef().toString());
				requirementPanel.add(searchText, new GridBagConstraints(2, 0,
						1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
						GridBagConstraints.HORIZONTAL, new Insets(ySpacing, 0,
								0, xSpacing), 0, 0));
			} else if (TIME_FIELDS.contains(fieldName)) { // Time fields
				searchComparator = new JComboBox(TIME_COMPARATOR_ITEMS);

				// The picker uses the calendar zone, and the time combo shows the stored DateTime
				// formatted with TIME_FORMAT.
				DatePicker datePicker = new DatePicker();
				datePicker.setTimeZone(TIME_ZONE.getTimeZone());
				if (null != requirement.getFieldRef())
					datePicker.setDateInMillis(((DateTime) requirement
							.getFieldRef()).getTime());
				datePicker.setEnabled(true);

				JComboBox timeComboBox = new JComboBox();
				timeComboBox.setEditable(true);
				timeComboBox.setModel(new DefaultComboBoxModel(TIME_LIST_ITEMS));
				timeComboBox.setMaximumRowCount(5);
				if (null != requirement.getFieldRef())
					timeComboBox.setSelectedItem(TIME_FORMAT.format(new Date(
							((DateTime) requirement.getFieldRef()).getTime())));

				JPanel timePanel = new JPanel(new GridBagLayout());
				timePanel.add(datePicker, new GridBagConstraints(0, 0, 1, 1,
						1.0, 0.0, GridBagConstraints.LINE_START,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
						0, 0));
				timePanel
						.add(timeComboBox, new GridBagConstraints(1, 0, 1, 1,
								1.0, 0.0, GridBagConstraints.LINE_END,
								GridBagConstraints.HORIZONTAL, new Insets(0,
										xSpacing, 0, 0), 0, 0));
				requirementPanel.add(timePanel, new GridBagConstraints(2, 0, 1,
						1, 1.0, 0.0, GridBagConstraints.LINE_START,
						GridBagConstraints.HORIZONTAL, new Insets(ySpacing, 0,
								0, xSpacing), 0, 0));
			} else if (NUMERIC_FIELDS.contains(fieldName)) { // Numeric fields
				searchComparator = new JComboBox(NUMERIC_COMPARATOR_ITEMS);

				JTextField searchText = new JTextField();

				if (null != requirement.getFieldRef())
					searchText.setText(requirement.getFieldRef().toString());
				requirementPanel.add(searchText, new GridBagConstraints(2, 0,
						1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
						GridBagConstraints.HORIZONTAL, new Insets(ySpacing, 0,
								0, xSpacing), 0, 0));
			}

			// The comparator label is looked up from the stored comparator. A comparator missing
			// from the map gives null here.
			searchComparator.setSelectedItem(COMPARATOR_TO_STRING
					.get(requirement.getComparator()));
			requirementPanel.add(searchComparator, new GridBagConstraints(1, 0,
					1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, new Insets(ySpacing, 0, 0,
							xSpacing), 0, 0));

			JButton removeButton = new JButton(CalendarController
					.getCalendarController().getResourceAsString(
							"search.advanced.removebutton.text"));
			requirementPanel.add(removeButton, new GridBagConstraints(3, 0, 1,
					1, 0.0, 0.0, GridBagConstraints.LINE_END,
					GridBagConstraints.NONE, new Insets(ySpacing, 0, 0,
							xSpacing), 0, 0));

			return requirementPanel;
		}
	}

	/**
	 * One editor is shared by all rows. It keeps the widgets of the row being edited in these
	 * fields so that getCellEditorValue can read them back. The DefaultCellEditor text field
	 * passed to super is never shown, because both methods that matter are overridden.
	 */
	private class CriteriaCellEditor extends DefaultCellEditor {
		CalRequirement requirement = null;
		JPanel requirementPanel = null;
		JComboBox searchField = null;
		JComboBox searchComparator = null;
		JTextField searchText = null;
		JComboBox statusComboBox = null;
		DatePicker datePicker = null;
		JComboBox timeComboBox = null;
		JPanel timePanel = null;
		JButton removeButton = null;

		public CriteriaCellEditor() {
			super(new JTextField());
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			// The value is the live CalRequirement from the table model, and later edits change it
			// in place.
			requirement = (CalRequirement) value;

			switch (_lookForComboBox.getSelectedIndex()) {
			case 0: // Events
				searchField = new JComboBox(EVENT_FIELD_ITEMS);
				break;
			case 1: // Tasks
				searchField = new JComboBox(TODO_FIELD_ITEMS);
				break;
			case 2: // All
				searchField = new JComboBox(ALL_FIELD_ITEMS);
				break;
			}

			// Create the requirement panel
			String fieldName = requirement.getFieldName();
			searchField.setSelectedItem(FIELD_TO_STRING.get(fieldName));
			// When the user picks another field, the old comparator and value widget are removed
			// and new ones are built for the new field. The null checks work out what was showing:
			// no searchText means a time or status row, and among those, no statusComboBox means a
			// time row.
			searchField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					requirementPanel.remove(searchComparator);

					if (null == searchText) { // Time or status fields
						if (null == statusComboBox) {
							requirementPanel.remove(timePanel);
							timePanel = null;
						} else {
							requirementPanel.remove(statusComboBox);
							statusComboBox = null;
						}
					} else {
						requirementPanel.remove(searchText);
						searchText = null;
					}

					String newField = STRING_TO_FIELD
							.get((String) searchField.getSelectedItem());
					configSearchUIByField(newField);
					// The table's overridden updateUI stops editing, which stores the new field
					// and comparator in the requirement, and then redraws the row with matching
					// widgets.
					_criteriaTable.updateUI();
				}
			});
			requirementPanel = new JPanel(new GridBagLayout());
			requirementPanel.add(searchField, new GridBagConstraints(0, 0, 1,
					1, 0.0, 0.0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, new Insets(ySpacing, xSpacing, 0,
							xSpacing), 0, 0));

			// Adds the comparator and the value widget for the row's field. The branches below
			// then load the stored reference into the widget that was just created.
			configSearchUIByField(fieldName);

			if ("STATUS".equals(fieldName)) { // Status
				if (null != requirement.getFieldRef())
					statusComboBox.setSelectedItem(requirement.getFieldRef()
							.toString());
			} else if (STRING_FIELDS.contains(fieldName)) { // String fields
				if (null != requirement.getFieldRef())
					searchText.setText(requirement.getFieldRef().toString());
			} else if (TIME_FIELDS.contains(fieldName)) { // Time fields
				if (null != requirement.getFieldRef()) {
					datePicker.setDateInMillis(((DateTime) requirement
							.getFieldRef()).getTime());
					timeComboBox.setSelectedItem(TIME_FORMAT
							.format(new Date(((DateTime) requirement
									.getFieldRef()).getTime())));
				}
			} else if (NUMERIC_FIELDS.contains(fieldName)) { // Numeric fields
				if (null != requirement.getFieldRef())
					searchText.setText(requirement.getFieldRef().toString());
				// Every typed character outside '0' to '9' is consumed, so typing "12a" leaves
				// "12". A minus sign cannot be entered either.
				searchText.addKeyListener(new KeyAdapter() {
					public void keyTyped(KeyEvent e) {
						int ch = (int) e.getKeyChar();
						if (ch < '0' || ch > '9') {
							e.consume();
						}
					}
				});
			}

			searchComparator.setSelectedItem(COMPARATOR_TO_STRING
					.get(requirement.getComparator()));

			removeButton = new JButton(CalendarController
					.getCalendarController().getResourceAsString(
							"search.advanced.removebutton.text"));
			// The row index travels in the action command. Handler parses the text after the last
			// '-', so "RemoveCriteria-2" removes row 2.
			removeButton.setActionCommand("RemoveCriteria-" + row);
			removeButton.addActionListener(_handler);
			requirementPanel.add(removeButton, new GridBagConstraints(3, 0, 1,
					1, 0.0, 0.0, GridBagConstraints.LINE_END,
					GridBagConstraints.NONE, new Insets(ySpacing, 0, 0,
							xSpacing), 0, 0));

			return requirementPanel;
		}

		/**
		 * Creates the comparator combo and value widget for one kind of field and adds them to
		 * columns 1 and 2 of requirementPanel. ORGANIZER is matched before STRING_FIELDS, and a
		 * field in no group adds no value widget.
		 */
		private void configSearchUIByField(String fieldName) {
			if ("ORGANIZER".equals(fieldName)) { // Organizer
				searchComparator = new JComboBox(ORGANIZER_COMPARATOR_ITEMS);

				searchText = new JTextField();

				if (null != requirement.getFieldRef())
					searchText.setText(requirement.getFieldRef().toString());
				requirementPanel.add(searchText, new GridBagConstraints(2, 0,
						1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
						GridBagConstraints.HORIZONTAL, new Insets(ySpacing, 0,
								0, xSpacing), 0, 0));
			} else if ("STATUS".equals(fieldName)) { // Status
				searchComparator = new JComboBox(OBJECT_COMPARATOR_ITEMS);

				statusComboBox = new JComboBox(STATUS_TEXT_ITEMS);

				if (null != requirement.getFieldRef())
					statusComboBox.setSelectedItem(requirement.getFieldRef());
				requirementPanel.add(statusComboBox, new GridBagConstraints(2,
						0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
						GridBagConstraints.HORIZONTAL, new Insets(ySpacing, 0,
								0, xSpacing), 0, 0));
			} else if (STRING_FIELDS.contains(fieldName)) { // String fields
				searchComparator = new JComboBox(STRING_COMPARATOR_ITEMS);

				searchText = new JTextField();

				requirementPanel.add(searchText, new GridBagConstraints(2, 0,
						1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
						GridBagConstraints.HORIZONTAL, new Insets(ySpacing, 0,
								0, xSpacing), 0, 0));
			} else if (TIME_FIELDS.contains(fieldName)) { // Time fields
				searchComparator = new JComboBox(TIME_COMPARATOR_ITEMS);

				// searchText is cleared so that the field-change listener later recognises this
				// row as a time or status row.
				searchText = null;
				datePicker = new DatePicker();
				datePicker.setTimeZone(TIME_ZONE.getTimeZone());
				datePicker.setEnabled(true);

				timeComboBox = new JComboBox();
				timeComboBox.setEditable(true);
				timeComboBox.setModel(new DefaultComboBoxModel(TIME_LIST_ITEMS));
				timeComboBox.setMaximumRowCount(5);

				timePanel = new JPanel(new GridBagLayout());
				timePanel.add(datePicker, new GridBagConstraints(0, 0, 1, 1,
						1.0, 0.0, GridBagConstraints.LINE_START,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
						0, 0));
				timePanel
						.add(timeComboBox, new GridBagConstraints(1, 0, 1, 1,
								1.0, 0.0, GridBagConstraints.LINE_END,
								GridBagConstraints.HORIZONTAL, new Insets(0,
										xSpacing, 0, 0), 0, 0));
				requirementPanel.add(timePanel, new GridBagConstraints(2, 0, 1,
						1, 1.0, 0.0, GridBagConstraints.LINE_START,
						GridBagConstraints.HORIZONTAL, new Insets(ySpacing, 0,
								0, xSpacing), 0, 0));
			} else if (NUMERIC_FIELDS.contains(fieldName)) { // Numeric fields
				searchComparator = new JComboBox(NUMERIC_COMPARATOR_ITEMS);

				searchText = new JTextField();

				requirementPanel.add(searchText, new GridBagConstraints(2, 0,
						1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
						GridBagConstraints.HORIZONTAL, new Insets(ySpacing, 0,
								0, xSpacing), 0, 0));
			}

			requirementPanel.add(searchComparator, new GridBagConstraints(1, 0,
					1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
					GridBagConstraints.NONE, new Insets(ySpacing, 0, 0,
							xSpacing), 0, 0));
		}

		/**
		 * Converts the widgets back into the requirement. The field label and comparator label are
		 * mapped to their internal names and set on the same CalRequirement first. The reference
		 * value is then built according to the field's kind: status object, trimmed string,
		 * DateTime or Integer.
		 */
		public Object getCellEditorValue() {
			String fieldName = STRING_TO_FIELD
					.get(searchField.getSelectedItem());
			requirement.setFieldName(fieldName);

			CalRequirement.Comparator comparator = STRING_TO_COMPARATOR
					.get(searchComparator.getSelectedItem());
			requirement.setComparator(comparator);

			Object fieldRef = null;

			// Any exception, such as time text that TIME_FORMAT cannot parse or a number too large
			// for an int, shows the resource message and returns null. By then the field name and
			// comparator have already been set, but not the reference.
			try {
				if ("STATUS".equals(fieldName)) { // Status
					fieldRef = CalendarItem.ItemStatus
							.fromString((String) statusComboBox
									.getSelectedItem());
				} else if (STRING_FIELDS.contains(fieldName)) { // String fields
					fieldRef = searchText.getText().trim();
				} else if (TIME_FIELDS.contains(fieldName)) { // Time fields
					// The date comes from the picker and the clock time from the combo text. For
					// example, the text for 9:30 sets hour 9, minute 30 and second 0 on the picked
					// day.
					Calendar cal = new GregorianCalendar();
					cal.setTime(datePicker.getDate());
					Date time = TIME_FORMAT
							.parse((String) timeComboBox.getSelectedItem());
					Calendar cal1 = new GregorianCalendar();
					cal1.setTime(time);
					cal.set(Calendar.HOUR_OF_DAY, cal1.get(Calendar.HOUR_OF_DAY));
					cal.set(Calendar.MINUTE, cal1.get(Calendar.MINUTE));
					cal.set(Calendar.SECOND, cal1.get(Calendar.SECOND));
					fieldRef = new DateTime(cal.getTimeInMillis(), TIME_ZONE);
				} else if (NUMERIC_FIELDS.contains(fieldName)) { // Numeric
					// fields
					if ("".equals(searchText.getText().trim())) {
						// A blank numeric field stores no reference, so advancedFind drops the
						// row.
						fieldRef = null;
					} else {
						fieldRef = Integer.parseInt(searchText.getText().trim());
					}
				}
			} catch (Exception ex) {
				JOptionPane
						.showMessageDialog(
								_criteriaTable,
								CalendarController
										.getCalendarController()
										.getResourceAsString(
												"search.advanced.errormessage"));
				return null;
			}

			requirement.setFieldRef(fieldRef);

			return requirement;
		}
	}

	/**
	 * Shows search results in a sortable, read-only table over a private copy of the items.
	 * Double-clicking a row opens the event or task editor for that item.
	 */
	private class SearchResultList extends JComponent {
		/**
		 * The column order matches the cases of getValueAt, 0 to 6. Columns 5 and 6 get the date
		 * renderer.
		 */
		public final String[] LIST_COLUMNS = new String[] { "Type", "Summary",
				"Location", "Description", "Category", "Start Time", "End Time" };

		private ArrayList<CalItem> items;

		private JTable resultTable;
		private SearchResultTableModel resultTableModel;
		private DefaultTableColumnModel resultColumnModel;

		private DateFormat format;

		public SearchResultList(ArrayList<CalItem> result) {
			format = DateFormat.getDateTimeInstance(DateFormat.SHORT,
					DateFormat.SHORT);
			// The list is copied, so later changes to the caller's list do not reach the table.
			items = (ArrayList<CalItem>) result.clone();
			updateUI();
		}

		public SearchResultList() {
			this(new ArrayList<CalItem>());
		}

		public void updateUI() {
			super.updateUI();

			resultColumnModel = new DefaultTableColumnModel();
			for (int i = 0; i < LIST_COLUMNS.length; i++) {
				TableColumn column = new TableColumn(i);
				column.setHeaderValue(LIST_COLUMNS[i]);
				resultColumnModel.addColumn(column);
			}
			// Config type column's width
			resultColumnModel.getColumn(0).setPreferredWidth(45);
			resultColumnModel.getColumn(0).setMaxWidth(45);
			// Config time columns' renderer.
			DefaultTableCellRenderer timeCellRenderer = new DefaultTableCellRenderer() {
				// Formats Date cells with the short date-time format and shows an empty cell for
				// null, which is what getValueAt returns for a missing time.
				public Component getTableCellRendererComponent(JTable table,
						Object value, boolean isSelected, boolean hasFocus,
						int row, int column) {
					String time;
					if (null == value) {
						time = "";
					} else {
						time = format.format((Date) value);
					}
					return super.getTableCellRendererComponent(table, time,
							isSelected, hasFocus, row, column);
				}
			};
			resultColumnModel.getColumn(5).setCellRenderer(timeCellRenderer);
			resultColumnModel.getColumn(6).setCellRenderer(timeCellRenderer);

			resultTableModel = new SearchResultTableModel();
			// The sorter sits between the table and the model. View rows must go through
			// sorter.modelIndex before indexing items, because sorting changes the visible order.
			final TableSorter sorter = new TableSorter(resultTableModel);
			resultTable = new JTable(sorter, resultColumnModel);
			sorter.setTableHeader(resultTable.getTableHeader());
			resultTable.setColumnSelectionAllowed(false);
			resultTable.setRowSelectionAllowed(true);
			resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			resultTable.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// A double-click shows up as a press with click count 2.
					if (e.getClickCount() == 2) {
						int selectedRow = resultTable.getSelectedRow();
						if (selectedRow < 0 || selectedRow >= items.size())
							return;

						CalItem selectedItem = (CalItem) items
								.get(sorter.modelIndex(selectedRow));
						// Type 2 opens the event editor and type 4 the task editor, the same codes
						// that simpleFind and advancedFind send. Other types are ignored.
						switch (selectedItem.getType()) {
						case 2: // Event
							CalendarController.getCalendarController()
									.editEvent((Event) selectedItem);
							break;
						case 4: // Task
							CalendarController.getCalendarController()
									.editTodo((Todo) selectedItem);
							break;
						}
					}
				}
			});
			resultTable.setPreferredScrollableViewportSize(new Dimension(400,
					200));

			// Add the table to the view.
			setLayout(new BorderLayout());
			add(new JScrollPane(resultTable), BorderLayout.CENTER);
		}

		public void setItems(ArrayList<CalItem> results) {
			// Replaces the copy that the table model reads, so the next repaint shows the new
			// rows.
			items = (ArrayList<CalItem>) results.clone();
			// Tell the table model that cell values have changed, but
			// not the table structure.
			resultTableModel.fireTableChanged(new TableModelEvent(
					resultTableModel));
		}

		/**
		 * Reads the enclosing items field directly, so a list swapped in by setItems is picked up
		 * on the next repaint.
		 */
		private class SearchResultTableModel extends AbstractTableModel {
			public SearchResultTableModel() {
			}

			public int getRowCount() {
				return items.size();
			}

			public int getColumnCount() {
				return LIST_COLUMNS.length;
			}

			public String getColumnName(int column) {
				return LIST_COLUMNS[column];
			}

			public Class getColumnClass(int columnIndex) {
				switch (columnIndex) {
				case 0: // Type
					return String.class;
				case 1: // Summary
					return String.class;
				case 2: // Location
					return String.class;
				case 3: // Description
					return String.class;
				case 4: // Categories
					return ArrayList.class;
				case 5: // Start Time
					return Date.class;
				case 6: // End Time
					return Date.class;
				default:
					return null;
				}
			}

			public boolean isCellEditable(int row, int col) {
				return false;
			}

			public Object getValueAt(int rowIndex, int columnIndex) {
				CalItem calItem = items.get(rowIndex);
				// Every result item must be a CachedCalItem, or this cast throws
				// ClassCastException.
				CalendarItem calendarItem = ((CachedCalItem) calItem)
						.getCalendarItem();
				switch (columnIndex) {
				case 0: // Type
					String type;
					switch (calItem.getType()) {
					case 2:
						type = "Event";
						break;
					case 4:
						type = "Task";
						break;
					default:
						type = "Unknown";
					}
					return type;
				case 1: // Summary
					return calendarItem.getSummary();
				case 2: // Location
					return calendarItem.getLocation();
				case 3: // Description
					return calendarItem.getDescription();
				case 4: // Categories
					return calendarItem.getCategories();
				case 5: // Start Time
					if (null == calendarItem.getStartTime())
						return null;
					return new Date(calendarItem.getStartTime().getTime());
				case 6: // End Time
					if (null == calendarItem.getEndTime())
						return null;
					return new Date(calendarItem.getEndTime().getTime());
				default:
					return null;
				}
			}
		}
	}

	private class Handler implements ActionListener, CalendarModelListener,
			WindowListener {
		/**
		 * Dispatches on the action commands set in updateUI and in the criteria editor. A command
		 * starting with "RemoveCriteria" carries a row index after its last '-'.
		 */
		public void actionPerformed(ActionEvent ev) {
			String command = ev.getActionCommand();
			if ("Find".equals(command)) {
				find();
			} else if ("Clear".equals(command)) {
				clearResult();
			} else if ("Close".equals(command)) {
				close();
			} else if ("LookForChanged".equals(command)) {
				// Remembers the open tab and rebuilds the advanced panel so that its field lists
				// follow the new look-for choice. Because the simple panel stays at index 0 and
				// the rebuilt panel is appended, restoring the index keeps the user on the same
				// tab.
				int selectedPane = _findTabbedPane.getSelectedIndex();

				_findTabbedPane.remove(_advFindPanel);
				updateAdvancedFindUI();
				_findTabbedPane.add(_advFindPanel, "Advanced");

				_findTabbedPane.setSelectedIndex(selectedPane);
			} else if ("AddCriteria".equals(command)) {
				addCriteria();
			} else if (command.startsWith("RemoveCriteria")) {
				removeCriteria(Integer.parseInt(command.substring(command
						.lastIndexOf('-') + 1)));
			}
		}

		/**
		 * Tab 0 runs the simple search and tab 1 the advanced one.
		 */
		private void find() {
			switch (_findTabbedPane.getSelectedIndex()) {
			case 0: // Simple find
				simpleFind();
				break;
			case 1: // Advanced find
				advancedFind();
				break;
			}
		}

		/**
		 * Builds the simple query. Events map to item type 2, tasks to 4 and all to 22; the field
		 * index and trimmed text go to genQuery. today is midnight of the current day in the
		 * calendar zone, and thisWeek is the preferred start-of-week day found from today with
		 * DateUtils.getPreviousDay.
		 */
		private void simpleFind() {
			int itemType = -1;
			switch (_lookForComboBox.getSelectedIndex()) {
			case 0: // Events
				itemType = 2;
				break;
			case 1: // Tasks
				itemType = 4;
				break;
			case 2: // All
				itemType = 22;
				break;
			}

			int searchField = _searchFieldComboBox.getSelectedIndex();
			String searchText = _searchTextField.getText().trim();
			DateTime start = null;
			DateTime end = null;
			long now = (new Date()).getTime();
			TimeZone tz = TIME_ZONE.getTimeZone();
			long today = DateUtils.startOfDayInMillis(now, tz);
			long thisWeek = DateUtils.getPreviousDay(today, PreferencesSettings.getStartOfWeek(), tz);

			switch (_startTimeComboBox.getSelectedIndex()) {
			case 0:
				start = null;
				break;
			case 1: // Today
				// Starts at local midnight of today in the calendar time zone, and Today as end is
				// the next local midnight. The week cases start on the start of week set in the preferences.
				start = new DateTime(today);
				break;
			case 2: // This Week
				start = new DateTime(thisWeek);
				break;
			case 3: // Last month
				start = new DateTime(DateUtils
						.getPreviousMonth(DateUtils.getStartOfMonth(now)));
				break;
			}

			switch (_endTimeComboBox.getSelectedIndex()) {
			case 0:
				end = null;
				break;
			case 1: // Today
				// The end bounds mirror the starts: the midnight after today, one week after the
				// week's start, or the end of the month after the current one.
				end = new DateTime(DateUtils.nextDay(today, tz));
				break;
			case 2: // This Week
				end = new DateTime(DateUtils.nextWeek(thisWeek, tz));
				break;
			case 3: // Next month
				end = new DateTime(DateUtils
						.getEndOfMonth(DateUtils.getNextMonth(now)));
				break;
			}

			CalendarQuery query = genQuery(itemType, searchField, searchText,
					start, end);
			query(query);
		}

		/**
		 * Open editing is stopped first, so a value still being typed is written into the model
		 * before the criteria are read.
		 */
		private void advancedFind() {
			if (null != _criteriaTable.getCellEditor())
				_criteriaTable.getCellEditor().stopCellEditing();

			// A copy is taken so that pruning blank rows below leaves the table's rows in place.
			ArrayList<CalRequirement> reqs = (ArrayList<CalRequirement>) _tableModel
					.getAllElement().clone();

			if (reqs.size() < 1)
				return;

			int itemType = -1;
			switch (_lookForComboBox.getSelectedIndex()) {
			case 0: // Events
				itemType = 2;
				break;
			case 1: // Tasks
				itemType = 4;
				break;
			case 2: // All
				itemType = 22;
				break;
			}
			CalendarQuery query = new CalendarQuery(itemType);

			// Remove all requirements which have no defined Fieldref.
			// Re-start the loop if any requirement is removed.
			boolean removed = true;
			while (removed) {
				removed = false;
				for (CalRequirement req : reqs) {
					if (null == req.getFieldRef()
							|| "".equals(req.getFieldRef().toString().trim())) {
						reqs.remove(req);
						removed = true;
						break;
					}
				}
			}

			// With every row blank, the query carries only the item type and no time bounds or
			// requirements.
			if (reqs.size() < 1) { // No criteria defined
				query(query);
				return;
			}

			// Update query.
			query.setRequirements(reqs);

			// The expression lists requirement indexes. One criterion gives "0"; three joined with
			// OR give "||(" then "0," and "1," from the loop, then "2)", which is "||(0,1,2)".
			StringBuffer expression = new StringBuffer();
			int criteriaNum = reqs.size();

			if (criteriaNum == 1) {
				expression.append("0");
			} else if (criteriaNum > 1) {
				switch (_actionComboBox.getSelectedIndex()) {
				case 0: // AND
					expression.append("&&(");
					break;
				case 1: // OR
					expression.append("||(");
					break;
				}

				int i;
				for (i = 0; i < criteriaNum - 1; i++) {
					expression.append(i + ",");
				}

				expression.append(i + ")");
			}

			query.setExpression(expression.toString());
			query(query);
		}

		/**
		 * Runs a query and shows its results. A null query is ignored, which is how model events
		 * do nothing before the first search or after Clear. Adding _resultView again moves it
		 * into row 3 rather than duplicating it, and pack grows the dialog to fit.
		 */
		private void query(CalendarQuery query) {
			if (query == null)
				return;

			_searchQuery = query;

			List<CalItem> results = _eventModel
					.queryCalendarItems(query);
			// The cast requires the model to return an ArrayList.
			_resultView.setItems((ArrayList<CalItem>) results);
			_mainPanel
					.add(_resultView, new GridBagConstraints(0, 3, 4, 1, 1.0,
							1.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(ySpacing,
									xSpacing, ySpacing, xSpacing), 0, 0));
			_frame.pack();
		}

		/**
		 * Hides the results and forgets the query so that model events stop re-running it. It also
		 * empties the simple text field and resets the criteria to a single default row, while the
		 * combo selections stay as they were.
		 */
		private void clearResult() {
			_mainPanel.remove(_resultView);
			_searchQuery = null;
			_searchTextField.setText(null);
			_tableModel.clearAll();
			addCriteria();
			_frame.pack();
		}

		private void close() {
			if (_frame != null) {
				// Disposing fires windowClosed, which unregisters the model listener.
				_frame.dispose();
			}
		}

		/**
		 * The current edit is committed first, so the open row keeps its value when
		 * fireTableDataChanged redraws all rows.
		 */
		private void addCriteria() {
			if (null != _criteriaTable.getCellEditor())
				_criteriaTable.getCellEditor().stopCellEditing();
			_tableModel.addElement(genDefaultCalRequirement());
		}

		/**
		 * Editing is stopped before the row goes. Otherwise the editor's value could later be
		 * stored at an index that has shifted, although setValueAt ignores rows past the end.
		 */
		private void removeCriteria(int index) {
			if (null != _criteriaTable.getCellEditor())
				_criteriaTable.getCellEditor().stopCellEditing();
			_tableModel.removeElement(index);
		}

		/**
		 * Each of the four model events re-runs the last query, so an open result list follows
		 * additions, removals and changes in the calendars.
		 */
		public void calendarItemAdded(CalendarModelEvent e) {
			query(_searchQuery);
		}

		public void calendarItemRemoved(CalendarModelEvent e) {
			query(_searchQuery);
		}

		public void calendarItemChanged(CalendarModelEvent e) {
			query(_searchQuery);
		}

		public void calendarModelChanged(CalendarModelEvent e) {
			query(_searchQuery);
		}

		/**
		 * Only windowClosed does anything. The other window callbacks are required by
		 * WindowListener and are left empty.
		 */
		public void windowActivated(WindowEvent e) {
		}

		/**
		 * Undoes the registration made in the constructor, so a closed dialog no longer re-runs
		 * queries.
		 */
		public void windowClosed(WindowEvent e) {
			_eventModel.removeCalendarModelListener(_handler);
		}

		public void windowClosing(WindowEvent e) {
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
}
