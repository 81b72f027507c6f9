/*
 * Builds a calendar preference panel with three titled groups (reminder, meeting, time zone) and a
 * reset button. It loads values from the module's Preferences, using UIManager defaults where a
 * key is absent, and writes them back when asked. The constructor only sets the name; init() must
 * run before savePrefs, getPrefs, defaultPrefs or checkDefault do anything, since each returns
 * early while reminderType is null. One Handler instance listens to every input and the reset
 * button, and enables the button only when the UI differs from the defaults. The flag field stops
 * that check while the code itself writes values into the fields.
 */
package org.pelrarix.groupware.glow.calendar.ui.preference;

import com.sun.java.swing.app.Module;
import com.sun.java.swing.app.Preferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.pelrarix.groupware.glow.application.LocalDefaults;
import org.pelrarix.groupware.glow.calendar.ui.CalendarController;
import org.pelrarix.groupware.glow.calendar.ui.PrefInterface;

/**
 * Preference page whose lifecycle follows PrefInterface: construct, init(), then
 * getPrefs/savePrefs/defaultPrefs as the host requires.
 */
public class OtherPrefPanel extends JPanel implements PrefInterface {

    /**
     * Integer text fields; savePrefs parses each one, replaces unparsable text with the UIManager
     * default, and clamps it to a minimum (reminder 1, autopick 5, free/busy 1).
     */
    private JFormattedTextField reminderTime;
    private JFormattedTextField autopickInterval;
    private JFormattedTextField freebusyRange;
    
    /**
     * The selected indexes of the three reminder combos are stored as preferences, so the order of
     * the resource lists is part of the stored format.
     */
    private JComboBox actionCombo;
    private JComboBox timeUnitCombo;
    private JComboBox whenCombo;
    /**
     * Shows display strings; savePrefs and checkDefault map its selected index into
     * LocalDefaults.getTimeZonesID(), so both lists must keep the same order.
     */
    private JComboBox timezoneCombo;
    
    private JCheckBox reminderType;
    
    private JRadioButton systemTZRadio;
    private JRadioButton customTZRadio;
    
    /**
     * Supplies the localized strings, mnemonics, resource arrays and the Preferences store used
     * throughout the panel.
     */
    private Module module=CalendarController.getCalendarController();
    private Handler handler=new Handler();
    private JButton defaultButton;
    
    /**
     * True means a UI event comes from the user and should re-run checkDefault; programmatic
     * writes set it false first and back to true afterwards, so each of their listener callbacks
     * skips the check.
     */
    private boolean flag=true;    
    
    /**
     * Only the name is set here, so the host can list the page before any components exist.
     */
    public OtherPrefPanel(){
        setName(module.getResourceAsString("pref.other.name"));
    }
    
    /**
     * initValues needs the components from initUI, and getPrefs needs the time zone model from
     * initValues, so this order is required.
     */
    public void init(){
        initUI();
        initValues();
        //load values from Preference
        getPrefs();
    }
    
    private void initUI(){
        // UIManager.getInt returns 0 when the key holds no Integer, so missing spacing keys give
        // zero gaps rather than an error.
        int xSpacing = UIManager.getInt("UI.xSpacing");
        int ySpacing = UIManager.getInt("UI.ySpacing");
        //init components
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // This one Insets object is reused and mutated below; EmptyBorder copies its values and
        // GridBagLayout clones constraints on add, so later changes do not reach components
        // already added.
        Insets insets = new Insets(ySpacing,xSpacing,ySpacing,xSpacing);
        //set borderspace
        Border border = new EmptyBorder(insets);
        setBorder(border);
        
        //use a panel to contain side components
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder(module.getResourceAsString("pref.reminder.title")));
        
        // reminder checker
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_START;
        // Zero top inset keeps the first reminder row close under the group title; the same insets
        // are reused by the later outer constraints.
        insets.set(0,xSpacing,ySpacing,xSpacing);
        gbc.insets = insets;
        gbc.weightx = 0;
        reminderType = new JCheckBox(module.getResourceAsString("pref.reminder.type"));
        reminderType.setMnemonic(module.getResourceAsInt("pref.reminder.type.mnemonic"));
        // The "CHANGED" command sends this event to the Handler branch that only rechecks the
        // defaults.
        reminderType.setActionCommand("CHANGED");
        reminderType.addActionListener(handler);
        panel.add(reminderType,gbc);
        gbc.gridx = 4;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.CENTER;
        // The resource array is cast to String[]; a resource of another type would fail here with
        // ClassCastException.
        actionCombo = new JComboBox((String[])module.getResourceAsObject("reminder.action.list"));
        actionCombo.setActionCommand("CHANGED");
        actionCombo.addActionListener(handler);
        panel.add(actionCombo, gbc);
        
        gbc.gridx = 1;
        gbc.gridy = 2;
        // Extra horizontal padding widens the empty reminder-time field; it is reset to 0 at the
        // next cell because gbc is reused.
        gbc.ipadx = 30;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_END;
        reminderTime = new JFormattedTextField();
        reminderTime.getDocument().addDocumentListener(handler);
        panel.add(reminderTime, gbc);
        gbc.gridx = 2;
        gbc.ipadx = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.CENTER;
        timeUnitCombo = new JComboBox((String[])module.getResourceAsObject("reminder.freq.list"));
        timeUnitCombo.setActionCommand("CHANGED");
        timeUnitCombo.addActionListener(handler);
        panel.add(timeUnitCombo, gbc);
        gbc.gridx = 3;
        gbc.weightx = 1.0;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.LINE_START;
        whenCombo = new JComboBox((String[])module.getResourceAsObject("reminder.when.timelist"));
        whenCombo.setActionCommand("CHANGED");
        whenCombo.addActionListener(handler);
        panel.add(whenCombo, gbc);
        
        // The reminder group takes row 0 of the outer grid and stretches horizontally (weightx 1).
        gbc = new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, insets, 0, 0);
        add(panel, gbc);
        
        panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder(module.getResourceAsString("pref.meeting.title")));
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 0.1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_END;
        JLabel label = new JLabel(module.getResourceAsString("pref.meeting.autopick"));
        panel.add(label,gbc);
        gbc.gridx = 2;
        gbc.ipadx = 10;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.CENTER;
        autopickInterval = new JFormattedTextField();
        autopickInterval.getDocument().addDocumentListener(handler);
        panel.add(autopickInterval,gbc);
        gbc.gridx = 3;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 1.0;
        label = new JLabel(module.getResourceAsString("pref.meeting.minuteunit"));
        panel.add(label, gbc);
        
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.weightx = 0.1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_END;
        label = new JLabel(module.getResourceAsString("pref.meeting.freebusy"));
        panel.add(label,gbc);
        gbc.gridx = 2;
        gbc.ipadx = 10;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 0.1;
        freebusyRange = new JFormattedTextField();
        freebusyRange.getDocument().addDocumentListener(handler);
        panel.add(freebusyRange,gbc);
        gbc.gridx = 3;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 0.8;
        label = new JLabel(module.getResourceAsString("pref.meeting.dayunit"));
        panel.add(label, gbc);
        
        // The meeting group goes in row 1; the fresh constraints drop the ipadx and weights left
        // over from the inner layout.
        gbc = new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, insets, 0, 0);
        add(panel, gbc);
        
        // timezone panel
        panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder(module.getResourceAsString("pref.timezone.title")));
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 0;
        systemTZRadio = new JRadioButton(module.getResourceAsString("pref.timezone.system"));
        systemTZRadio.setMnemonic(module.getResourceAsInt("pref.timezone.system.mnemonic"));
        systemTZRadio.setActionCommand("System_TZ");
        systemTZRadio.addActionListener(handler);
        panel.add(systemTZRadio, gbc);
        gbc.gridy = 2;
        customTZRadio = new JRadioButton(module.getResourceAsString("pref.timezone.custom"));
        customTZRadio.setMnemonic(module.getResourceAsInt("pref.timezone.custom.mnemonic"));
        customTZRadio.setActionCommand("Custom_TZ");
        customTZRadio.addActionListener(handler);
        panel.add(customTZRadio, gbc);
        // The group makes the two radios mutually exclusive; each still fires its own action
        // command to the Handler.
        ButtonGroup group = new ButtonGroup();
        group.add(systemTZRadio);
        group.add(customTZRadio);
        
        gbc.gridx = 2;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.weightx = 1.0;
        // Created empty; initValues installs the time zone list after initUI returns.
        timezoneCombo = new JComboBox();
        timezoneCombo.setActionCommand("CHANGED");
        timezoneCombo.addActionListener(handler);
        panel.add(timezoneCombo,gbc);
        
        gbc = new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, insets, 0, 0);
        
        add(panel, gbc);
        
        panel = new JPanel(new GridBagLayout());
        defaultButton = new JButton(module.getResourceAsString("pref.button.default"));
        defaultButton.setActionCommand("DEFAULT_PREF");
        defaultButton.addActionListener(handler);
        defaultButton.setMnemonic(module.getResourceAsInt("pref.default.mnemonic"));
        
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the button spans the rest of its
        // row.
        gbc = new GridBagConstraints(0, 0, 0, 1, 1, 0, GridBagConstraints.LINE_END,GridBagConstraints.HORIZONTAL, insets, 0, 0);
        panel.add(defaultButton, gbc);
        
        gbc = new GridBagConstraints(0, 3, 0, 1, 1, 0, GridBagConstraints.LINE_END,GridBagConstraints.LINE_END, insets, 0, 0);
        add(panel, gbc);
        // Row 4 holds an empty panel with weighty 1 that takes all spare vertical space, keeping
        // the groups at the top.
        gbc = new GridBagConstraints(0, 4, 1, 1, 1, 1, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, insets, 0, 0);
        panel = new JPanel();
        add(panel,gbc);
    }
    
    private void initValues(){
        //load time zones
        timezoneCombo.setModel(new DefaultComboBoxModel(LocalDefaults.getTimeZones()));
        // ChangeListener fires whenever the checkbox state changes, including through setSelected
        // in getPrefs and defaultPrefs, so the reminder controls follow loaded values too.
        reminderType.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent ev){
                JCheckBox src = (JCheckBox)ev.getSource();
                if(src.isSelected()){
                    enableReminderGroup(true);
                }else{
                    enableReminderGroup(false);
                }
            }
        });
    }
    
    /**
     * The text field becomes read-only instead of disabled; the combos are disabled.
     */
    private void enableReminderGroup(boolean enabled){
        actionCombo.setEnabled(enabled);
        reminderTime.setEditable(enabled);
        timeUnitCombo.setEnabled(enabled);
        whenCombo.setEnabled(enabled);
    }
    
    /**
     * Combos are stored by index, the custom-zone choice by customTZRadio, and the zone by ID
     * rather than by its display string.
     */
    public void savePrefs(){
        if(reminderType == null)
            return;
        Preferences prefs = module.getPreferences();
        prefs.put("calendar.reminder.defaultReminder", reminderType.isSelected());
        prefs.put("calendar.reminder.reminderType", actionCombo.getSelectedIndex());
        prefs.put("calendar.reminder.timeUnit", timeUnitCombo.getSelectedIndex());
        prefs.put("calendar.reminder.when", whenCombo.getSelectedIndex());
        prefs.put("calendar.timezone.on", customTZRadio.isSelected());
        
        String[] ids = LocalDefaults.getTimeZonesID();
        prefs.put("calendar.timezone.timezoneName", ids[timezoneCombo.getSelectedIndex()]);
        int value;
        // Unparsable text such as "" or "abc" falls back to the UIManager default, which is also
        // written back into the field with flag off so the document listener skips checkDefault.
        try{
            value = Integer.valueOf(reminderTime.getText()).intValue();
            
        }catch(NumberFormatException nfe){
            value = UIManager.getInt("Pref.defaultReminderTime");
            flag=false;
            reminderTime.setText(String.valueOf(value));
            flag=true;
        }
        // Example: "0" or "-3" becomes 1, and the field is rewritten to show "1".
        if(value<1){
            value=1;
            flag=false;
            reminderTime.setText(String.valueOf(value));
            flag=true;
        }
        prefs.put("calendar.reminder.reminderTime", value);
        
        // Any exception during parsing, not only NumberFormatException, triggers the fallback
        // here.
        try{
            value = Integer.valueOf(autopickInterval.getText()).intValue();
        }catch(Exception e){
            value = UIManager.getInt("Pref.autopickInterval");
            flag=false;
            autopickInterval.setText(String.valueOf(value));
            flag=true;
        }
        // Autopick intervals below 5 are raised; "2" is stored and shown as 5.
        if(value<5){
            value=5;
            flag=false;
            autopickInterval.setText(String.valueOf(value));
            flag=true;
        }
        prefs.put("calendar.meeting.autopickInterval", value);
        try{
            value = Integer.valueOf(freebusyRange.getText()).intValue();
        }catch(Exception e){
            value = UIManager.getInt("Pref.freebusyRange");
            flag=false;
            freebusyRange.setText(String.valueOf(value));
            flag=true;
        }
        if(value<1){
            value=1;
            flag=false;
            freebusyRange.setText(String.valueOf(value));
            flag=true;
        }
        prefs.put("calendar.meeting.freebusyRange", value);
    }
    
    /**
     * flag stays false for the whole load, so the listener callbacks caused by these writes skip
     * checkDefault; the button state is computed once at the end instead.
     */
    public void getPrefs(){
        if(reminderType == null)
            return;
        flag=false;
        Preferences prefs = module.getPreferences();
        
        //get the values from prefernce
        reminderType.setSelected(prefs.get("calendar.reminder.defaultReminder",UIManager.getBoolean("Pref.defaultReminderOn")));
        actionCombo.setSelectedIndex(prefs.get("calendar.reminder.reminderType",UIManager.getInt("Pref.reminderType")));
        reminderTime.setText(String.valueOf(prefs.get("calendar.reminder.reminderTime",UIManager.getInt("Pref.defaultReminderTime"))));
        timeUnitCombo.setSelectedIndex(prefs.get("calendar.reminder.timeUnit",UIManager.getInt("Pref.defaultReminderTimeUnit")));
        whenCombo.setSelectedIndex(prefs.get("calendar.reminder.when",UIManager.getInt("Pref.defaultReminderWhen")));
        autopickInterval.setText(String.valueOf(prefs.get("calendar.meeting.autopickInterval",UIManager.getInt("Pref.autopickInterval"))));
        freebusyRange.setText(String.valueOf(prefs.get("calendar.meeting.freebusyRange",UIManager.getInt("Pref.freebusyRange"))));
        
        // Both radios read the same key with opposite meaning, so exactly one ends up selected.
        systemTZRadio.setSelected(!prefs.get("calendar.timezone.on",UIManager.getBoolean("Pref.timezoneOn")));
        customTZRadio.setSelected(prefs.get("calendar.timezone.on",UIManager.getBoolean("Pref.timezoneOn")));
        // setSelected on a radio fires no ActionEvent, so the Handler's enable or disable of the
        // combo does not run and must be repeated here.
        if(customTZRadio.isSelected()){
            timezoneCombo.setEnabled(true);
        } else{
            timezoneCombo.setEnabled(false);
        }
        String id = prefs.get("calendar.timezone.timezoneName",(String)UIManager.get("Pref.timezoneName"));
        TimeZone tz = TimeZone.getTimeZone(id);
        if(tz==null){//tz cann't get
            tz=TimeZone.getDefault();
        }
        // The string must match the model's "displayName(ID)" entries exactly; a non-editable
        // JComboBox ignores items not in its list.
        timezoneCombo.setSelectedItem(tz.getDisplayName()+"("+tz.getID()+")");

        // The button is disabled when the loaded values already equal the defaults.
        if(checkDefault()){
            defaultButton.setEnabled(false);
        }else{
            defaultButton.setEnabled(true);
        }
        flag=true;
    }
    
    /**
     * Writes the UIManager defaults into every control, then persists them through savePrefs, so
     * pressing the button also changes the stored preferences.
     */
    public void defaultPrefs(){
        if(reminderType == null)
            return;
        flag=false;
        //write predefined values to UI
        reminderType.setSelected(UIManager.getBoolean("Pref.defaultReminderOn"));
        actionCombo.setSelectedIndex(UIManager.getInt("Pref.reminderType"));
        reminderTime.setText(String.valueOf(UIManager.getInt("Pref.defaultReminderTime")));
        timeUnitCombo.setSelectedIndex(UIManager.getInt("Pref.defaultReminderTimeUnit"));
        whenCombo.setSelectedIndex(UIManager.getInt("Pref.defaultReminderWhen"));
        autopickInterval.setText(String.valueOf(UIManager.getInt("Pref.autopickInterval")));
        freebusyRange.setText(String.valueOf(UIManager.getInt("Pref.freebusyRange")));
        systemTZRadio.setSelected(!UIManager.getBoolean("Pref.timezoneOn"));
        customTZRadio.setSelected(UIManager.getBoolean("Pref.timezoneOn"));
        if(customTZRadio.isSelected()){
            timezoneCombo.setEnabled(true);
        } else{
            timezoneCombo.setEnabled(false);
        }
        String id = (String)UIManager.get("Pref.timezoneName");
        TimeZone tz = TimeZone.getTimeZone(id);
        if(tz==null){
            tz=TimeZone.getDefault();
        }
        timezoneCombo.setSelectedItem(tz.getDisplayName()+"("+tz.getID()+")");
        
        savePrefs();
        flag=true;
    }
    
    /**
     * Compares every control with its UIManager default and stops at the first mismatch; text
     * fields are compared as strings, so "060" differs from a default of 60.
     */
    public boolean checkDefault(){
        if(reminderType == null)
            return false;
        if(reminderType.isSelected()!=UIManager.getBoolean("Pref.defaultReminderOn")){
            return false;
        }
        if(actionCombo.getSelectedIndex()!=UIManager.getInt("Pref.reminderType")){
            return false;
        }
        if(!reminderTime.getText().equals(String.valueOf(UIManager.getInt("Pref.defaultReminderTime")))){
            return false;
        }
        if(timeUnitCombo.getSelectedIndex()!=UIManager.getInt("Pref.defaultReminderTimeUnit")){
            return false;
        }
        if(whenCombo.getSelectedIndex()!=UIManager.getInt("Pref.defaultReminderWhen")){
            return false;
        }
        if(!autopickInterval.getText().equals(String.valueOf(UIManager.getInt("Pref.autopickInterval")))){
            return false;
        }
        if(!freebusyRange.getText().equals(String.valueOf(UIManager.getInt("Pref.freebusyRange")))){
            return false;
        }
        // The system radio must be selected exactly when Pref.timezoneOn is false.
        if(systemTZRadio.isSelected()==UIManager.getBoolean("Pref.timezoneOn"))
            return false;
        if(customTZRadio.isSelected()!=UIManager.getBoolean("Pref.timezoneOn"))
            return false;

        String[] ids = LocalDefaults.getTimeZonesID();
        // The ID at the selected index is compared with the default zone name, not the display
        // string.
        if(!ids[timezoneCombo.getSelectedIndex()].equals(UIManager.get("Pref.timezoneName"))){
            return false;
        }

        return true;
    }

    /**
     * Shared listener for actions and text edits; every branch ends by keeping defaultButton's
     * enabled state equal to !checkDefault() when flag is true.
     */
    private class Handler implements ActionListener, DocumentListener{
        public void actionPerformed(ActionEvent ev){
            String command = ev.getActionCommand();
            // After a reset the UI equals the defaults, so the button is disabled straight away
            // without running checkDefault.
            if("DEFAULT_PREF"==command){
                defaultPrefs();
                defaultButton.setEnabled(false);
            }else if(command.equals("System_TZ")){
                // The combo is toggled even when flag is false; only the defaults check depends on
                // flag.
                timezoneCombo.setEnabled(false);
                if (flag) {
                    if (checkDefault())
                        defaultButton.setEnabled(false);
                    else
                        defaultButton.setEnabled(true);
                }
            }else if(command.equals("Custom_TZ")){
                timezoneCombo.setEnabled(true);
                if (flag) {
                    if (checkDefault())
                        defaultButton.setEnabled(false);
                    else
                        defaultButton.setEnabled(true);
                }
            }else if(command.equals("CHANGED")){
                if(flag){
                    if (checkDefault())
                        defaultButton.setEnabled(false);
                    else
                        defaultButton.setEnabled(true);
                }
            }
        }
        
        /**
         * Each inserted character re-evaluates the defaults, so typing "60" over an empty field
         * checks after "6" and after "60".
         */
        public void insertUpdate(DocumentEvent e) {
            if(flag){
                if (checkDefault())
                    defaultButton.setEnabled(false);
                else
                    defaultButton.setEnabled(true);
            }
        }
        /**
         * Deleting text, including the remove step of a setText, also re-evaluates while flag is
         * true.
         */
        public void removeUpdate(DocumentEvent e) {
            if(flag){
                if(checkDefault())
                    defaultButton.setEnabled(false);
                else
                    defaultButton.setEnabled(true);
            }
        }

        /**
         * Fires for attribute changes only; handled the same way for completeness.
         */
        public void changedUpdate(DocumentEvent e) {
            if(flag){
                if (checkDefault())
                    defaultButton.setEnabled(false);
                else
                    defaultButton.setEnabled(true);
            }
        }
    }
}
