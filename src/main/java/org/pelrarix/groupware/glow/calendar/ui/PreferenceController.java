package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Module;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.pelrarix.groupware.glow.calendar.ui.preference.AppearancePrefPanel;
import org.pelrarix.groupware.glow.calendar.ui.preference.CalendarPrefPanel;
import org.pelrarix.groupware.glow.calendar.ui.preference.OtherPrefPanel;

/**
 *Defined the Preference dialog used to display the preference panel.
 */

public class PreferenceController extends JDialog {

    private JTabbedPane tab = new JTabbedPane();
    private JPanel buttonPanel;
    private Module module;
    private Handler handler = new Handler();
    
    private static String[] TIME_LIST;
    private static String[] HOUR_LIST;
    /**
     * One flag per tab, set once that panel's init() has run, so each panel is initialized lazily
     * and only once.
     */
    final boolean[] selectedPane;
    private static PreferenceController INSTANCE;
    
    
    /**
     * Created on the first call and reused afterwards, so panels keep their state between
     * openings.
     */
    public static PreferenceController getInstance(){
        if(INSTANCE==null) INSTANCE = new PreferenceController();
        return INSTANCE;
    }
    
    /**
     * Consturctor, construct the calendar preference panel,
     * appeareance preference panle, other preference panel.
     */
    public PreferenceController() {
        super(
            (Frame)SwingUtilities.getWindowAncestor(CalendarController.getCalendarController().getPanel())
            , true);
        module = CalendarController.getCalendarController();
        
        // The lists are static and built only once, using the time format resource as loaded at
        // that moment.
        if (TIME_LIST == null || HOUR_LIST==null) {
            generateList();
        }
        
        //create the Calendar preference panel, always appear as the first panel
        CalendarPrefPanel calendarPrefPanel = new CalendarPrefPanel(); 
        
        //create the Appearance preference panel
        AppearancePrefPanel appearancePrefPanel = new AppearancePrefPanel();
        
        //create the other preference panel
        OtherPrefPanel otherPrefPanel = new OtherPrefPanel();
        
        tab.add(calendarPrefPanel);
        tab.add(appearancePrefPanel);
        tab.add(otherPrefPanel);
        
        // Mnemonic indices follow the add order above: 0 calendar, 1 appearance, 2 other.
        tab.setMnemonicAt(0,module.getResourceAsInt("pref.calendarTab.mnemonic")); 
        tab.setMnemonicAt(1,module.getResourceAsInt("pref.appearanceTab.mnemonic"));
        tab.setMnemonicAt(2,module.getResourceAsInt("pref.otherTab.mnemonic"));
        
        // Sized after all tabs are added, so every index the change listener sees has a flag.
        selectedPane = new boolean[tab.getTabCount()];
        
        for(int i=0; i<selectedPane.length ; i++){
            selectedPane[i] = false;
        }
        
        tab.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent evt){
                int selectedIndex = tab.getSelectedIndex();
                // Later visits skip init() so edits made in a panel are not reset by switching
                // tabs.
                if(!selectedPane[selectedIndex]){
                    ((PrefInterface)tab.getSelectedComponent()).init();
                    selectedPane[selectedIndex] = true;
                }
            }
        });
        
       
        // The first added tab is already selected, so this fires no change event. The first panel
        // is therefore initialized and flagged by hand.
        tab.setSelectedIndex(0);
        ((PrefInterface)tab.getSelectedComponent()).init();
        selectedPane[0] = true;
        buttonPanel = createBtnPanel();
  
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tab,BorderLayout.CENTER);
        getContentPane().add(buttonPanel,BorderLayout.SOUTH);
        
        setTitle(module.getResourceAsString("pref.title"));
        pack();
        setLocation(300,300);
    }
    
    /**
     * Crate the button panel, include the OK and CANCEL button.
     */
    private JPanel createBtnPanel(){
        buttonPanel = new JPanel(new BorderLayout());
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttonPanel.add(panel, BorderLayout.WEST);
        
        panel = new JPanel();
        buttonPanel.add(panel,BorderLayout.CENTER);
       
        panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        GridLayout layout = new GridLayout(1, 2);
        layout.setHgap(UIManager.getInt("UI.xSpacing"));        
        
        JPanel temppanel = new JPanel(layout);
        
        JButton button = new JButton(module.getResourceAsString("pref.button.ok"));
        button.setActionCommand("SAVE_PREF");
        button.addActionListener(handler);
        temppanel.add(button);
        
        button = new JButton(module.getResourceAsString("pref.button.cancel"));
        button.setActionCommand("CANCEL");
        button.addActionListener(handler);
        temppanel.add(button);
        
        panel.add(temppanel);
        buttonPanel.add(panel,BorderLayout.EAST);
        return buttonPanel;
    }


    
    
    /**
     * Returns the time list which supply the user to 
     * select the day start time and duration.
     * @return the time list
     */
    public static String[] getTimelist(){
        return TIME_LIST;
    }
    
    /**
     * Returns the hour list which supply the user to 
     * select the hour display on the multiple panel view.
     * @return the hour list
     */
    public static String[] getHourlist(){
        return HOUR_LIST;
    }

    
    
    /**
     * generate the time and hour list shown in the start time and duration of the 
     * multiple panel view (include day view and week view). The time list will show
     * each 30 minutes per line and a total of 48 lines and the hour list will show
     * each hour in a line.
     */
    private void generateList(){
        SimpleDateFormat TIME_FORMAT = new SimpleDateFormat(
            module.getResourceAsString("eventController.timeFormat"));
        
        // Only hour and minute are set; the date stays today, and only the formatted time is used.
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0); //change the hour part
        cal.set(Calendar.MINUTE, 0);
        // 48 half-hour slots cover 24 hours. Even slots are the whole hours, e.g. slot 2 is 01:00
        // and becomes HOUR_LIST[1].
        TIME_LIST = new String[48];
        HOUR_LIST = new String[24];
        
        for (int i = 0; i < TIME_LIST.length; i++) {
            TIME_LIST[i] = TIME_FORMAT.format(cal.getTime());
            if(i%2 ==0){
                HOUR_LIST[i/2] = TIME_FORMAT.format(cal.getTime());
            }
            cal.add(Calendar.MINUTE, 30); //change the minute part
        }
    }
    
  
    /**
     * Actionhandler , handle the button event.
     */
    private class Handler implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            String command = ev.getActionCommand();
            
            // Cancel reloads stored values into every tab, including tabs that were never opened.
            if("CANCEL"==command){
               //load the previous setting, and ignore the changes made by the user.
               for(int i=0; i< tab.getTabCount(); i++){
                    ((PrefInterface)tab.getComponentAt(i)).getPrefs();
               }
               // Hidden, not disposed, so the shared instance can be shown again.
               setVisible(false);
            } else if("SAVE_PREF"==command){
               //save the setting being change by the user.
               for(int i=0; i<tab.getTabCount(); i++){
                    ((PrefInterface)tab.getComponentAt(i)).savePrefs();
               }
               setVisible(false);
            }
        }
    }
}
