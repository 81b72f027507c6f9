package org.pelrarix.groupware.glow.calendar.ui.preference;

import com.sun.java.swing.app.Module;
import com.sun.java.swing.app.Preferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.pelrarix.groupware.glow.calendar.ui.CalendarController;
import org.pelrarix.groupware.glow.calendar.ui.PrefInterface;
import org.pelrarix.groupware.glow.calendar.ui.PreferenceController;

/**
 * The controls are created only by init(), not by the constructor. Until init() runs, savePrefs,
 * getPrefs and defaultPrefs return without doing anything, and checkDefault returns false; each of
 * them uses a null showTodoView as the sign that the controls do not exist yet.
 */
public class CalendarPrefPanel extends JPanel implements PrefInterface {

	/**
	 * Package-private prefix for every preference key this panel reads or writes. For example, the
	 * Monday checkbox is stored under "calendar.work.workdays.monday".
	 */
	static final String CALENDAR_PREFIX_PREF = "calendar.";

        // checkboxes for the views, the todo display, the work days and the refresh
        private JCheckBox showTodoView;
        private JCheckBox showFolder;
        private JCheckBox hideTodoItems;

        private JCheckBox monday;
        private JCheckBox tuesday;
        private JCheckBox wednesday;
        private JCheckBox thursday;
        private JCheckBox friday;
        private JCheckBox saturday;
        private JCheckBox sunday;

        private JCheckBox refreshCheckBox;

        private JComboBox firstDayOfWeekCombo;
        private JComboBox startHourCombo;
        private JComboBox endHourCombo;

        private JFormattedTextField todoOverdueDays;
        private JFormattedTextField refreshTime;

        /**
         * Resolved as a field initializer, so it is already set when the constructor body reads
         * the panel name from its resources. It supplies both the resource strings and the
         * Preferences store.
         */
        private Module module = CalendarController.getCalendarController();

        /**
         * A single instance serves as the action listener and the document listener for every
         * control, so all user edits go through the same default-button check.
         */
        private Handler handler = new Handler();

        /**
         * Enabled exactly when at least one control differs from its UIManager default. getPrefs
         * and the Handler keep it in that state.
         */
        private JButton defaultButton;
        /**
         * True in normal use. It is set false while getPrefs, defaultPrefs or savePrefs write into
         * controls, because JComboBox.setSelectedIndex fires ActionEvents and setText fires
         * document events. Without it, the Handler would run checkDefault on half-updated state,
         * for example on the empty text between the remove and insert steps of setText.
         */
        private boolean flag = true;

        /**
         * Only names the panel from the "pref.calendar.name" resource; no controls are built here.
         */
        public CalendarPrefPanel() {
                setName( module.getResourceAsString("pref.calendar.name") );
        }

        /**
         * The order matters. initUI must run first because initValues uses the fields it creates.
         * initValues must run before getPrefs because setSelectedIndex on a combo with an empty
         * model throws IllegalArgumentException for any index of 0 or more.
         */
        public void init() {
                initUI();
                initValues();
                getPrefs();
        }

        private void initUI() {
                // UIManager.getInt returns 0 when a key is not an Integer, so missing spacing keys
                // simply give zero gaps.
                int xSpacing = UIManager.getInt("UI.xSpacing");
                int ySpacing = UIManager.getInt("UI.ySpacing");

                setLayout(new GridBagLayout());
                GridBagConstraints gbc = new GridBagConstraints();

                Insets insets = new Insets(ySpacing, xSpacing, ySpacing, xSpacing);
                Border border = new EmptyBorder( insets );
                setBorder( border );

                JPanel panel = new JPanel( new GridBagLayout() );
                panel.setBorder( new TitledBorder( module.getResourceAsString("pref.view.title") ) );

                gbc.gridx = 2;  gbc.gridy = 1; gbc.gridwidth = 1;
                gbc.fill = GridBagConstraints.NONE; gbc.anchor = GridBagConstraints.LINE_START;
                insets.set(0, xSpacing, ySpacing, xSpacing);
                gbc.insets = insets;
                gbc.weightx = 0.2;

                showTodoView = new JCheckBox( module.getResourceAsString("pref.view.todo") );
                showTodoView.setMnemonic( module.getResourceAsInt("pref.view.todo.mnemonic") );
                showTodoView.setActionCommand("CHANGED");
                showTodoView.addActionListener( handler );
                panel.add(showTodoView, gbc);

                gbc.gridx = 1;
                // LINE_END anchors the icon against the checkbox in the next column, so each icon
                // reads as part of its checkbox.
                gbc.anchor = GridBagConstraints.LINE_END;
                JLabel label = new JLabel( UIManager.getIcon("Pref.todoView.image") );
                panel.add(label, gbc);

                gbc.gridx = 4; gbc.anchor = GridBagConstraints.LINE_START;
                showFolder = new JCheckBox( module.getResourceAsString("pref.view.folder") );
                showFolder.setMnemonic( module.getResourceAsInt("pref.view.folder.mnemonic") );
                showFolder.setActionCommand("CHANGED");
                showFolder.addActionListener( handler );
                panel.add(showFolder, gbc);

                gbc.gridx = 3;
                gbc.anchor = GridBagConstraints.LINE_END;
                label = new JLabel( UIManager.getIcon("Pref.folderView.image") );
                panel.add(label, gbc);

                // Fresh constraints put the view panel at row 0 of the outer panel, spanning all
                // columns and filling horizontally. The work panel below reuses this object, which
                // is why it sets gridx, gridy, gridwidth, fill and anchor again; weighty 0 and the
                // insets carry over.
                gbc = new GridBagConstraints(0, 0, GridBagConstraints.REMAINDER, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0);
                add(panel, gbc);

                // setup the work time panel
                panel = new JPanel( new GridBagLayout() );
                panel.setBorder( new TitledBorder( module.getResourceAsString("pref.work.title") ) );

                // Work panel grid: row 1 holds the start and end hours, row 2 the first day of the
                // week, and rows 3 to 5 the weekdays, three per row in columns 2 to 4, with their
                // label in column 1 of row 3. The code builds the rows out of order, but gridy
                // decides where each one appears.
                gbc.gridx = 1; gbc.gridy = 2; gbc.gridwidth = 1;
                gbc.fill = GridBagConstraints.NONE; gbc.anchor = GridBagConstraints.LINE_END;
                gbc.weightx = 0.2;
                label = new JLabel( module.getResourceAsString("pref.work.firstday") );
                panel.add( label, gbc );

                gbc.gridx = 2; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.anchor = GridBagConstraints.CENTER;
                // Created empty; initValues gives it its model. The same applies to the two hour
                // combos.
                firstDayOfWeekCombo = new JComboBox();
                firstDayOfWeekCombo.setActionCommand("CHANGED");
                firstDayOfWeekCombo.addActionListener( handler );
                panel.add( firstDayOfWeekCombo, gbc );

                gbc.gridx = 1; gbc.gridy = 3; gbc.fill = GridBagConstraints.NONE; gbc.anchor = GridBagConstraints.LINE_END;
                label = new JLabel( module.getResourceAsString("pref.work.workday") );
                panel.add( label, gbc );

                gbc.gridx = 2; gbc.anchor = GridBagConstraints.LINE_START;
                monday = new JCheckBox( module.getResourceAsString("pref.work.monday") );
                monday.setMnemonic( module.getResourceAsInt("pref.work.monday.mnemonic") );
                monday.setActionCommand("CHANGED");
                monday.addActionListener( handler );
                panel.add(monday, gbc);

                gbc.gridx = 3;
                tuesday = new JCheckBox( module.getResourceAsString("pref.work.tuesday") );
                tuesday.setMnemonic( module.getResourceAsInt("pref.work.tuesday.mnemonic") );
                tuesday.setActionCommand("CHANGED");
                tuesday.addActionListener( handler );
                panel.add(tuesday, gbc);

                gbc.gridx = 4;
                wednesday = new JCheckBox( module.getResourceAsString("pref.work.wednesday") );
                wednesday.setMnemonic( module.getResourceAsInt("pref.work.wednesday.mnemonic") );
                wednesday.setActionCommand("CHANGED");
                wednesday.addActionListener( handler );
                panel.add(wednesday, gbc);

                gbc.gridx = 2;
                gbc.gridy = 4;
                thursday = new JCheckBox( module.getResourceAsString("pref.work.thursday") );
                thursday.setMnemonic( module.getResourceAsInt("pref.work.thursday.mnemonic") );
                thursday.setActionCommand("CHANGED");
                thursday.addActionListener( handler );
                panel.add(thursday, gbc);

                gbc.gridx = 3;
                friday = new JCheckBox( module.getResourceAsString("pref.work.friday") );
                friday.setMnemonic( module.getResourceAsInt("pref.work.friday.mnemonic") );
                friday.setActionCommand("CHANGED");
                friday.addActionListener( handler );
                panel.add(friday, gbc);

                gbc.gridx = 4;
                saturday = new JCheckBox( module.getResourceAsString("pref.work.saturday") );
                saturday.setMnemonic( module.getResourceAsInt("pref.work.saturday.mnemonic") );
                saturday.setActionCommand("CHANGED");
                saturday.addActionListener( handler );
                panel.add(saturday, gbc);

                gbc.gridx = 2; gbc.gridy = 5; 
                sunday = new JCheckBox( module.getResourceAsString("pref.work.sunday") );
                sunday.setMnemonic( module.getResourceAsInt("pref.work.sunday.mnemonic") );
                sunday.setActionCommand("CHANGED");
                sunday.addActionListener( handler );
                panel.add(sunday, gbc);

                gbc.gridx = 1; gbc.gridy = 1;
                gbc.anchor = GridBagConstraints.LINE_END;
                label = new JLabel( module.getResourceAsString("pref.work.start") );
                panel.add( label, gbc );

                gbc.gridx = 2;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                startHourCombo = new JComboBox();
                startHourCombo.setActionCommand("CHANGED");
                startHourCombo.addActionListener( handler );
                panel.add( startHourCombo, gbc );

                gbc.gridx = 3;
                gbc.fill = GridBagConstraints.NONE; gbc.anchor = GridBagConstraints.LINE_END;
                label = new JLabel( module.getResourceAsString("pref.work.end") );
                panel.add( label, gbc );

                gbc.gridx = 4;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                endHourCombo = new JComboBox();
                endHourCombo.setActionCommand("CHANGED");
                endHourCombo.addActionListener( handler );
                panel.add( endHourCombo, gbc );

                // The work panel goes to row 2 of the outer panel, so it appears below the
                // information panel at row 1 even though it is built first.
                gbc = new GridBagConstraints(0, 2, GridBagConstraints.REMAINDER, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0);
                add(panel, gbc);

                // setup the information Panel
                panel = new JPanel( new GridBagLayout() );
                panel.setBorder( new TitledBorder( module.getResourceAsString("pref.show.title") ) );

                gbc.gridx = 1; gbc.gridy = 1;
                gbc.gridwidth = 1;
                gbc.weightx = 0.0;
                gbc.fill = GridBagConstraints.NONE; gbc.anchor = GridBagConstraints.LINE_START;
                gbc.weightx = 0.1;

                // The resource must be an array with at least two entries. Entry 0 labels the
                // checkbox before the number field and entry 1 labels the text after it, so the
                // sentence reads around the field.
                String[] strs = (String[])module.getResourceAsObject( "pref.show.hidetodo" );
                hideTodoItems = new JCheckBox( strs[0] );
                hideTodoItems.setMnemonic( module.getResourceAsInt("pref.show.hidetodo.mnemonic") );
                hideTodoItems.setActionCommand( "CHANGED" );
                hideTodoItems.addActionListener( handler );
                panel.add( hideTodoItems, gbc );

                gbc.gridx = 2; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.anchor = GridBagConstraints.LINE_START;
                // ipadx widens the field by 15 pixels beyond its preferred width. ipadx stays in
                // gbc, so the label added next gets the same padding.
                gbc.ipadx = 15;
                gbc.weightx = 0.0;
                todoOverdueDays = new JFormattedTextField();
                // Listens to the document instead of an action, so every keystroke re-runs the
                // default check, not just Enter.
                todoOverdueDays.getDocument().addDocumentListener( handler );
                panel.add( todoOverdueDays, gbc );

                gbc.gridx = 3; gbc.gridwidth = GridBagConstraints.REMAINDER;
                gbc.fill = GridBagConstraints.NONE; gbc.anchor = GridBagConstraints.LINE_START;
                label = new JLabel( strs[1] );
                gbc.weightx = 0.8;
                panel.add( label, gbc );

                gbc.gridx = 1; gbc.gridy = 2; gbc.gridwidth = 1;
                gbc.weightx = 0.0;
                gbc.fill = GridBagConstraints.NONE; gbc.anchor = GridBagConstraints.LINE_START;
                gbc.weightx = 0.1;
                // The refresh row on gridy 2 repeats the layout of the overdue row: checkbox,
                // padded number field, then a unit label.
                refreshCheckBox = new JCheckBox( module.getResourceAsString("pref.refresh.enable") );
                refreshCheckBox.setMnemonic( module.getResourceAsInt("pref.refresh.mnemonic") );
                refreshCheckBox.setActionCommand("CHANGED");
                refreshCheckBox.addActionListener( handler );
                panel.add( refreshCheckBox, gbc );

                gbc.gridx = 2; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.anchor = GridBagConstraints.LINE_START;
                gbc.ipadx = 15;
                gbc.weightx = 0.0;
                refreshTime = new JFormattedTextField();
                refreshTime.getDocument().addDocumentListener( handler );
                panel.add( refreshTime, gbc );

                gbc.gridx = 3; gbc.gridwidth = GridBagConstraints.REMAINDER;
                gbc.fill = GridBagConstraints.NONE; gbc.anchor = GridBagConstraints.LINE_START;
                label = new JLabel( module.getResourceAsString("pref.refresh.minuteunit") );
                gbc.weightx = 0.8;
                panel.add( label, gbc );

                gbc = new GridBagConstraints(0, 1, GridBagConstraints.REMAINDER, 1, 1.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, insets, 0, 0);
                add(panel, gbc);

                // setup the button Panel
                panel = new JPanel( new GridBagLayout() );

                defaultButton = new JButton( module.getResourceAsString("pref.button.default") );
                defaultButton.setActionCommand( "DEFAULT_PREF" );
                defaultButton.addActionListener( handler );
                defaultButton.setMnemonic( module.getResourceAsInt("pref.default.mnemonic") );
                gbc = new GridBagConstraints(0, 0, GridBagConstraints.REMAINDER, 1, 1.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL, insets, 0, 0);
                panel.add( defaultButton, gbc );
                
                // The button panel takes row 3, the bottom of the outer panel.
                gbc = new GridBagConstraints(0, 3, GridBagConstraints.REMAINDER, 1, 1.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.LINE_END, insets, 0, 0);
                add(panel, gbc);
        }

        private void initValues() {
                // first set up the hour list it may be used later in the prefs
                startHourCombo.setModel( new DefaultComboBoxModel(PreferenceController.getHourlist()) );
                // Caps the popup at five visible rows; the rest of the hours scroll.
                startHourCombo.setMaximumRowCount( 5 );
                endHourCombo.setModel( new DefaultComboBoxModel(PreferenceController.getHourlist()) );
                endHourCombo.setMaximumRowCount( 5 );
                // next set up the day of week list
                firstDayOfWeekCombo.setModel( new DefaultComboBoxModel((String[])module.getResourceAsObject("pref.show.dayOfWeek")) );
                todoOverdueDays.setColumns( 5 );

                // Makes the overdue-days field editable only while hide-overdue is checked.
                // setSelected also fires ChangeEvents, so getPrefs and defaultPrefs update
                // editability when they change this checkbox.
                hideTodoItems.addChangeListener( new ChangeListener() {

                        public void stateChanged( ChangeEvent ev ) {
                                JCheckBox src = (JCheckBox)ev.getSource();
                                if( src.isSelected() ) {
                                        todoOverdueDays.setEditable( true );
                                } else {
                                        todoOverdueDays.setEditable( false );
                                }
                        }
                } );
        }


        public void savePrefs() {
                // the UI was not built yet, so there is nothing to save
                if( showTodoView == null ) {
                        return;
                }

                // Booleans are stored as they are, and the combos as selected indices; an index is
                // -1 if nothing is selected.
                Preferences prefs = module.getPreferences();
                prefs.put( CALENDAR_PREFIX_PREF + "view.showTodoView",
                                showTodoView.isSelected() );

                prefs.put( CALENDAR_PREFIX_PREF + "view.showFolder",
                                showFolder.isSelected() );

                prefs.put( CALENDAR_PREFIX_PREF + "show.hideOverdueTodo",
                                hideTodoItems.isSelected() );

                prefs.put( CALENDAR_PREFIX_PREF + "work.workdays.firstDayOfWeek",
                                firstDayOfWeekCombo.getSelectedIndex() );

                prefs.put( CALENDAR_PREFIX_PREF + "work.workdays.monday",
                                monday.isSelected() );

                prefs.put( CALENDAR_PREFIX_PREF + "work.workdays.tuesday",
                                tuesday.isSelected() );

                prefs.put( CALENDAR_PREFIX_PREF + "work.workdays.wednesday",
                                wednesday.isSelected() );

                prefs.put( CALENDAR_PREFIX_PREF + "work.workdays.thursday",
                                thursday.isSelected() );

                prefs.put( CALENDAR_PREFIX_PREF + "work.workdays.friday",
                                friday.isSelected() );

                prefs.put( CALENDAR_PREFIX_PREF + "work.workdays.saturday",
                                saturday.isSelected() );

                prefs.put( CALENDAR_PREFIX_PREF + "work.workdays.sunday",
                                sunday.isSelected() );

                prefs.put( CALENDAR_PREFIX_PREF + "work.startHour", 
                                startHourCombo.getSelectedIndex() );

                prefs.put( CALENDAR_PREFIX_PREF + "work.endHour", 
                                endHourCombo.getSelectedIndex() );

                prefs.put( CALENDAR_PREFIX_PREF + "refresh.auto",
                                refreshCheckBox.isSelected() );

                // a refresh time that is not a number falls back to the default
                int i;
                try {
                        // Integer.valueOf does not trim, so "", " 5" or "abc" all land in the
                        // catch. There the UIManager default replaces both the value and the
                        // visible text.
                        i = Integer.valueOf(refreshTime.getText()).intValue();
                } catch( Exception e ) {
                        i = UIManager.getInt("Pref.refreshTime");
                        // Muting the Handler keeps this programmatic setText from starting a
                        // default check in the middle of the update.
                        flag = false;
                        refreshTime.setText( String.valueOf(i) );                                
                        flag = true;
                }

                // Negative values clamp to zero: "-5" becomes 0, the field shows "0" and 0 is
                // stored. Zero itself is accepted.
                if( i < 0 ) {
                        i = 0;
                        flag = false;
                        refreshTime.setText( String.valueOf(i) );                                
                        flag = true;
                }

                prefs.put( CALENDAR_PREFIX_PREF + "refresh.time", i );

                // overdue days that are not a number fall back to the default
                try {
                        i = Integer.valueOf(todoOverdueDays.getText()).intValue();
                } catch( Exception e ) {
                        i = UIManager.getInt("Pref.todoOverdueDays");
                        flag = false;
                        todoOverdueDays.setText( String.valueOf(i) );                                
                        flag = true;
                }

                if( i < 0 ) {
                        i = 0;
                        flag = false;
                        todoOverdueDays.setText( String.valueOf(i) );                                
                        flag = true;
                }

                // Parses the text again instead of reusing i. The text now holds either what
                // parsed or the rewritten digits, so the result equals i. For example, "007"
                // leaves the text as it is and stores 7.
                prefs.put( CALENDAR_PREFIX_PREF + "show.todoOverdueDays",
                                Integer.valueOf(todoOverdueDays.getText()).intValue() );
        }

        /**
         * Each value comes from the store, with the matching UIManager default used when the key
         * is absent. Integers are turned into text for the number fields.
         */
        public void getPrefs() {
                if( showTodoView == null ) {
                        return;
                }

                flag = false;

                Preferences prefs = module.getPreferences();
                showTodoView.setSelected( prefs.get(CALENDAR_PREFIX_PREF + "view.showTodoView", UIManager.getBoolean("Pref.showTodoView")) );
                showFolder.setSelected( prefs.get(CALENDAR_PREFIX_PREF + "view.showFolder", UIManager.getBoolean("Pref.showFolder")) );
                hideTodoItems.setSelected( prefs.get(CALENDAR_PREFIX_PREF + "show.hideOverdueTodo", UIManager.getBoolean("Pref.hideTodoItems")) );
                todoOverdueDays.setText( String.valueOf(prefs.get(CALENDAR_PREFIX_PREF + "show.todoOverdueDays", UIManager.getInt("Pref.todoOverdueDays"))) );
                refreshCheckBox.setSelected( prefs.get(CALENDAR_PREFIX_PREF + "refresh.auto", UIManager.getBoolean("Pref.autoRefresh")) );
                refreshTime.setText( String.valueOf(prefs.get(CALENDAR_PREFIX_PREF + "refresh.time", UIManager.getInt("Pref.refreshTime"))) );

                // The stored index goes straight into setSelectedIndex. An index outside the
                // model's range makes it throw IllegalArgumentException.
                firstDayOfWeekCombo.setSelectedIndex(prefs.get(CALENDAR_PREFIX_PREF + "work.workdays.firstDayOfWeek", UIManager.getInt("Pref.work.firstDay")));

                monday.setSelected( prefs.get(CALENDAR_PREFIX_PREF + "work.workdays.monday", UIManager.getBoolean("Pref.monday")) );
                tuesday.setSelected( prefs.get(CALENDAR_PREFIX_PREF + "work.workdays.tuesday", UIManager.getBoolean("Pref.tuesday")) );
                wednesday.setSelected( prefs.get(CALENDAR_PREFIX_PREF + "work.workdays.wednesday", UIManager.getBoolean("Pref.wednesday")) );
                thursday.setSelected( prefs.get(CALENDAR_PREFIX_PREF + "work.workdays.thursday", UIManager.getBoolean("Pref.thursday")) );
                friday.setSelected( prefs.get(CALENDAR_PREFIX_PREF + "work.workdays.friday", UIManager.getBoolean("Pref.friday")) );
                saturday.setSelected( prefs.get(CALENDAR_PREFIX_PREF + "work.workdays.saturday", UIManager.getBoolean("Pref.saturday")) );
                sunday.setSelected( prefs.get(CALENDAR_PREFIX_PREF + "work.workdays.sunday", UIManager.getBoolean("Pref.sunday")) );

                startHourCombo.setSelectedIndex( prefs.get(CALENDAR_PREFIX_PREF + "work.startHour", UIManager.getInt("Pref.work.startHour")) );
                endHourCombo.setSelectedIndex( prefs.get(CALENDAR_PREFIX_PREF + "work.endHour", UIManager.getInt("Pref.work.endHour")) );

                // Computed here because flag was false during the loads above, so the Handler
                // ignored the events they fired.
                if( checkDefault() ) {
                        defaultButton.setEnabled( false );
                } else {
                        defaultButton.setEnabled( true );
                }

                flag = true;
        }

        /**
         * Writes every UIManager default into the controls, then persists them through savePrefs.
         * flag stays false for the whole reset, so the combo and text events it fires are ignored;
         * the Handler's DEFAULT_PREF branch disables the button afterwards.
         */
        public void defaultPrefs() {
                if( showTodoView == null ) {
                        return;
                }

                flag = false;

                showTodoView.setSelected( UIManager.getBoolean("Pref.showTodoView") );
                showFolder.setSelected( UIManager.getBoolean("Pref.showFolder") );
                hideTodoItems.setSelected( UIManager.getBoolean("Pref.hideTodoItems") );
                todoOverdueDays.setText( String.valueOf( UIManager.getInt("Pref.todoOverdueDays")) );
                refreshCheckBox.setSelected( UIManager.getBoolean("Pref.autoRefresh") );
                refreshTime.setText( String.valueOf(UIManager.getInt("Pref.refreshTime")) );

                firstDayOfWeekCombo.setSelectedIndex( UIManager.getInt("Pref.work.firstDay") );

                monday.setSelected( UIManager.getBoolean("Pref.monday") );
                tuesday.setSelected( UIManager.getBoolean("Pref.tuesday"));
                wednesday.setSelected( UIManager.getBoolean("Pref.wednesday"));
                thursday.setSelected( UIManager.getBoolean("Pref.thursday") );
                friday.setSelected( UIManager.getBoolean("Pref.friday") );
                saturday.setSelected( UIManager.getBoolean("Pref.saturday") );
                sunday.setSelected( UIManager.getBoolean("Pref.sunday") );

                startHourCombo.setSelectedIndex( UIManager.getInt("Pref.work.startHour") );
                endHourCombo.setSelectedIndex( UIManager.getInt("Pref.work.endHour") );

                savePrefs();
                flag = true;
        }

        /**
         * Returns true only if every control matches its default, checking cheap booleans and
         * indices first. Number fields are compared after parsing, so "05" matches a default of 5,
         * while empty or non-numeric text counts as not default.
         */
        public boolean checkDefault() {
                // the UI was not built yet
                if( showTodoView == null ) {
                        return false;
                }

                if( showTodoView.isSelected() != UIManager.getBoolean("Pref.showTodoView") ) {
                        return false;
                }

                if( showFolder.isSelected() != UIManager.getBoolean("Pref.showFolder") ) {
                        return false;
                }

                if( refreshCheckBox.isSelected() != UIManager.getBoolean("Pref.autoRefresh") ) {
                        return false;
                }

                if( hideTodoItems.isSelected() != UIManager.getBoolean("Pref.hideTodoItems") ) {
                        return false;
                }

                if( firstDayOfWeekCombo.getSelectedIndex() != UIManager.getInt("Pref.work.firstDay") ) {
                        return false;
                }

                if( monday.isSelected() != UIManager.getBoolean("Pref.monday") ) {
                        return false;
                }

                if( tuesday.isSelected() != UIManager.getBoolean("Pref.tuesday")) {
                        return false;
                }

                if( wednesday.isSelected() != UIManager.getBoolean("Pref.wednesday") ) {
                        return false;
                }

                if( thursday.isSelected() != UIManager.getBoolean("Pref.thursday") ) {
                        return false;
                }

                if( friday.isSelected() != UIManager.getBoolean("Pref.friday") ) {
                        return false;
                }

                if( saturday.isSelected() != UIManager.getBoolean("Pref.saturday") ) {
                        return false;
                }

                if( sunday.isSelected() != UIManager.getBoolean("Pref.sunday") ) {
                        return false;
                }

                if( startHourCombo.getSelectedIndex() != UIManager.getInt("Pref.work.startHour") ) {
                        return false;
                }

                if( endHourCombo.getSelectedIndex() != UIManager.getInt("Pref.work.endHour") ) {
                        return false;
                }

                int i;
                // a refresh time that is not a number is never the default
                try {
                        i = Integer.valueOf(refreshTime.getText()).intValue();
                } catch( Exception e ) {
                        return false;
                }

                if( i != UIManager.getInt("Pref.refreshTime") ) {
                        return false;
                }

                // overdue days that are not a number are never the default
                try {
                        i = Integer.valueOf(todoOverdueDays.getText()).intValue();
                } catch( Exception e ) {
                        return false;
                }

                if( i != UIManager.getInt("Pref.todoOverdueDays") ) {
                        return false;
                }

                return true;
        }

        // updates the default button on control changes and restores the defaults
        private class Handler implements ActionListener,
                DocumentListener {

                /**
                 * Both branches depend on the action command set in initUI. DEFAULT_PREF resets
                 * everything, and the button is disabled because the controls now equal the
                 * defaults. CHANGED re-runs the check unless code is currently setting values.
                 */
                public void actionPerformed( ActionEvent ev ) {
                        String command = ev.getActionCommand();

                        if( "DEFAULT_PREF" == command ) {
                                defaultPrefs();
                                defaultButton.setEnabled( false );
                        } else if( "CHANGED" == command ) {
                                if( flag ) {
                                        if( checkDefault() ) {
                                                defaultButton.setEnabled( false );
                                        } else {
                                                defaultButton.setEnabled( true );
                                        }
                                }
                        }
                }

                /**
                 * Typing fires insertUpdate and removeUpdate, and setText fires a remove and then
                 * an insert. The flag check keeps programmatic updates from recomputing the button
                 * state.
                 */
                public void insertUpdate( DocumentEvent e ) {
                        if( flag ) {
                                if( checkDefault() ) {
                                        defaultButton.setEnabled( false );
                                } else {
                                        defaultButton.setEnabled( true );
                                }
                        }
                }

                public void removeUpdate( DocumentEvent e ) {
                        if( flag ) {
                                if( checkDefault() ) {
                                        defaultButton.setEnabled( false );
                                } else {
                                        defaultButton.setEnabled( true );
                                }
                        }
                }

                /**
                 * Fired for attribute changes rather than text edits in plain documents. It still
                 * applies the same check so that every document event is handled alike.
                 */
                public void changedUpdate( DocumentEvent e ) {
                        if( flag ) {
                                if( checkDefault() ) {
                                        defaultButton.setEnabled( false );
                                } else {
                                        defaultButton.setEnabled( true );
                                }
                        }
                }
        }


}
