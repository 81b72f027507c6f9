/*
 * Collects calendar items whose alarms have fired, runs one alarm action for each (a beep, an
 * email to the calendar's own address, or nothing for a display alarm), and lists them in a single
 * shared window. The window holds a two-column table of summary and start time. showAlarms appends
 * items to _events and rebuilds the table, so row i always shows _events.get(i); Handler uses the
 * selected row index, kept in _listIndex, to dismiss, snooze or open an item. The one instance
 * comes from getAlarmController, whose constructor builds the whole UI from a Layout looked up in
 * UIManager before any item can arrive.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Application;
import com.sun.java.swing.app.Layout;
import com.sun.java.swing.app.Module;
import com.sun.java.swing.app.Preferences;
import com.sun.java.swing.calendar.CalItem;
import com.sun.java.swing.calendar.Event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.VAlarm;
import org.pelrarix.groupware.glow.calendar.VEvent;
import org.pelrarix.groupware.glow.calendar.util.SMTPUtility;

public class AlarmController {

    JPanel _mainPanel;
    JLabel _eventLabel;
    JLabel _timeLabel;

    JTable _eventTable;

    JButton _snoozeButton;
    JButton _dismissButton;
    JButton _dismissAllButton;
    JButton _openButton;

    JLabel _comboLabel;
    JComboBox _snoozeCombo;

    JFrame _frame;

    DefaultTableModel _tableModel;
    /**
     * Header texts, filled from resources in createUI before the first table model is built from
     * them.
     */
    String[] _columns = new String[2];

    Handler _handler = new Handler();

    /**
     * Backing list for the table rows, in the same order; every element is cast to CachedEvent1
     * when rows are built, so only such items may be added.
     */
    ArrayList<CalItem> _events;
    /**
     * Selected table row as last read by valueChanged or the open button, -1 when nothing is
     * selected; reset to 0 after a dismissal.
     */
    int _listIndex;
    /**
     * Snooze delays in seconds, parallel to the combo choices: the combo's selected index picks
     * the entry, which is multiplied by 1000 for the Timer.
     */
    int [] _snoozeValues;
    int _snoozeSelection;
    
    /**
     * Item chosen for the last snooze; when the snooze timer fires, the window reopens only if
     * this item is still in _events.
     */
    Event _snoozeEvent;
    
    String _timeString;

    private DateFormat _timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    /**
     * Created on the first call to getAlarmController and returned by every later call.
     */
    static AlarmController INSTANCE;
    
    /**
     * The list must exist before createUI, because createUI calls updateTableModel, which reads
     * _events through getEventData.
     */
    private AlarmController() {
        _events = new ArrayList<CalItem>();
		createUI();
    }

    public static AlarmController getAlarmController() {
        if (INSTANCE == null) {
            INSTANCE = new AlarmController();
        }
        return INSTANCE;
    }

    /**
     * Each item is appended and its alarm action is run at once; an item already listed becomes a
     * second row. The table is rebuilt once after the loop, and the window is packed and its saved
     * location registered only when it is not already on screen.
     */
    public void showAlarms(ArrayList<CalItem> events) {
        for (CalItem event : events) {
            _events.add(event);
            doAction(event);
        }
        updateTableModel();

        if (!_frame.isShowing()) {
            _frame.pack();
			Preferences prefs = Application.getInstance().getPreferences();
			prefs.registerWindowLocation(_frame, "Alarm Dialog", 0, 0);
            _frame.setVisible(true);
        }
    }

    /**
     * Picks the alarm whose first trigger time is nearest to now, in either direction: with
     * triggers at now-60s and now+300s, the first wins (60000 < 300000 ms). A tie keeps the
     * earlier alarm, because the comparison is strict. Alarms without trigger times are skipped,
     * and with no usable alarm nothing happens.
     */
    private void doAction(CalItem event) {
        CachedEvent1 _gEvent = (CachedEvent1) event;
        VEvent _vEvent = _gEvent.getVEvent();
        ArrayList<VAlarm> alarms = _vEvent.getAlarms();
        
        if(null == alarms) {
        	return;
        }
        
        VAlarm currentAlarm = null;
        
        long currentTime = System.currentTimeMillis();
        long timeDiff = Long.MAX_VALUE;
        for(VAlarm alarm:alarms) {
        	DateTime[] times = alarm.getTriggerTimes();
        	if(times == null || times[0] == null) {
        		continue;
        	}
        	long time = times[0].getTime();
        	if(Math.abs(time -currentTime) < timeDiff) {
        		timeDiff = Math.abs(time -currentTime);
        		currentAlarm = alarm;
        	}
        } 
        
        if(null == currentAlarm) {
        	return;
        }
        
        CalendarItem.Action action = currentAlarm.getAction();
        // Actions other than these three cases do nothing.
        switch (action) {
            case DISPLAY:
                showMessage(event);
                break;
            case EMAIL:
                sendEmail(event);
                break;
            case AUDIO:
                playSound(event);
                break;
        }
    }

    private void showMessage(CalItem event) {
    }

    /**
     * The message is sent from and to the same address: the calendar's related email, or else the
     * default-address preference. Nothing is sent if there is no address or if the mail host or
     * mail user preference is missing or empty. The port defaults to "25".
     */
    private void sendEmail(CalItem event) {
        CachedEvent1 gEvent = (CachedEvent1)event;
        VEvent vevent = gEvent.getVEvent();
        Preferences prefs = CalendarController.getCalendarController().getPreferences();
    
    	String from = gEvent.getCalendarModel().getRelatedEmail();
    	if(null == from) {
    		from = prefs.get("pref.mail.defaultaddress",(String)null);
    	}
    	
    	if(null == from) {
    		return;
    	}
    	String[] to = new String[1];
    	to[0] = from;
    	String server = prefs.get("calendar.mailAccount.mailhost", (String)null);
    	String port = prefs.get("calendar.mailAccount.mailport", "25");
    	String user = prefs.get("calendar.mailAccount.mailuser", (String)null);
    	String password = prefs.get("calendar.mailAccount.authenticate", (String)null);
    	if(null == server || "".equals(server)
    	   || null == user || "".equals(user)) {
    		return;
    	}
    	CalendarController module = CalendarController.getCalendarController();
    	String subject = module.getResourceAsString("alarm.mail.title")+":"+vevent.getSummary();
    	DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    	// When the event has no end time, the start time is printed as the end time.
    	String body = "Hello, This is a reminder from Sun Java Calendar. \n\n"
    				   +"You have set a reminder for a appointment"
    				   +". The appointment information is as follows.\n"
    				   +"==============================================\n"
    				   +"Summary: "+vevent.getSummary()+"   \t"
                       +"Location: "+vevent.getLocation()+"\n"
                       +"Start Time: "+format.format(new Date(vevent.getStartTime().getTime()))+"   \t"
                       +"End Time: "+format.format(new Date((vevent.getEndTime() != null ? vevent.getEndTime() : vevent.getStartTime()).getTime()))+"\n"
                       +"Categories: "+vevent.getCategories()+"\n"
                       +"Description: "+vevent.getDescription()+"\n"
                       +"==============================================\n\n"
                       +"Thanks for using Sun Java Calendar.\n"
                       +"You can get technical support from calendar-support@mail.example";
    	SMTPUtility.SMTPSession session = new SMTPUtility.SMTPSession(server,port,user,password);
    	SMTPUtility.SendICSMessage(session,to,null,null,from,subject,body,null);
    }

    /**
     * Gives only the system beep, whatever the alarm holds.
     */
    private void playSound(CalItem event) {
        java.awt.Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Called by AlarmListener when an item leaves the calendar; the window stays open even if the
     * list becomes empty.
     */
    public void removeAlarm(CalItem event) {
        _events.remove(event);
        updateTableModel();
    }
    
    /**
     * Read-only cells, so clicking a row only selects it.
     */
    private class UneditableTableModel extends DefaultTableModel {
    	public UneditableTableModel(Object[][] data, Object[] columnNames) {
    		super(data,columnNames);
    	}
    	public boolean isCellEditable (int row, int column) {
    		return false;
    	}
    }

    /**
     * Builds a fresh model from _events each time instead of editing rows in place. Setting it on
     * the table drops the old selection, so the lead index is moved to row 0.
     */
    private void updateTableModel() {
        Object[][] data = getEventData();
        _tableModel = new UneditableTableModel(data, _columns);
        
        if (_eventTable != null) {
        	_eventTable.setModel(_tableModel);
        	ListSelectionModel lsm = _eventTable.getSelectionModel();
        	lsm.setLeadSelectionIndex(0);
        }
    }

    /**
     * Fetches every widget from the Layout that UIManager holds under "CalendarController.layout",
     * then fills texts and combo choices from the calendar module's resources. All buttons and the
     * table's selection model report to the one Handler. The frame is created here but shown only
     * by showAlarms.
     */
    private void createUI() {
		Layout layout = (Layout) UIManager.get("CalendarController.layout");
		_mainPanel = (JPanel)layout.getContainer(this, CalendarLayout.L_EC_ALARM);
        _eventLabel = (JLabel) layout.getComponent(this, 
												   CalendarLayout.L_EC_ALARM, 
												   CalendarLayout.L_ALARM_EVENT_LABEL);
        _timeLabel = (JLabel) layout.getComponent(this, 												 
												  CalendarLayout.L_EC_ALARM, 
												  CalendarLayout.L_ALARM_TIME_LABEL);

        _snoozeCombo = (JComboBox) layout.getComponent(this, 
													   CalendarLayout.L_EC_ALARM, 
													   CalendarLayout.L_ALARM_SNOOZE_COMBO);
		
        _snoozeButton = (JButton) layout.getComponent(this, 
													  CalendarLayout.L_EC_ALARM, 
													  CalendarLayout.L_ALARM_SNOOZE_BUTTON);

        _dismissButton = (JButton) layout.getComponent(this, 
													   CalendarLayout.L_EC_ALARM, 
													   CalendarLayout.L_ALARM_DISMISS_BUTTON);
		
        _dismissAllButton = (JButton) layout.getComponent(this, 
														  CalendarLayout.L_EC_ALARM, 
														  CalendarLayout.L_ALARM_DISMISS_ALL_BUTTON);
		
        _openButton = (JButton) layout.getComponent(this, 												   
													CalendarLayout.L_EC_ALARM, 
													CalendarLayout.L_ALARM_OPEN_BUTTON);
		
		Module module = CalendarController.getCalendarController();
        _columns[0] = (String)module.getResourceAsString("alarm.subject.text");
        _columns[1] = (String)module.getResourceAsString("alarm.due.text");
        _timeString =  (String)module.getResourceAsString("alarm.start.text");

        // The choices and _snoozeValues come from separate resources and must have the same length
        // and order, since the combo's index is used directly on the array.
        _snoozeCombo.setModel(
		      new DefaultComboBoxModel((Object[])module.getResourceAsObject("alarm.snoozeCombo.choices")));
		
        _snoozeValues = (int[]) module.getResourceAsObject("alarm.snoozeCombo.values");

		_eventTable = (JTable) layout.getComponent(this,
												   CalendarLayout.L_EC_ALARM, 
												   CalendarLayout.L_ALARM_EVENT_TABLE);

		// Single selection keeps _listIndex pointing at exactly one row.
		ListSelectionModel lsm = _eventTable.getSelectionModel();
		lsm.addListSelectionListener(_handler);
		lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        updateTableModel();

		// register listeners
		_dismissButton.addActionListener(_handler);
		_dismissAllButton.addActionListener(_handler);
        _openButton.addActionListener(_handler);
		
		_snoozeButton.addActionListener(_handler);

        _frame = new JFrame((String)module.getResourceAsString("alarm.text"));
        _frame.setIconImage(((ImageIcon)UIManager.get("AlarmController.imageIcon")).getImage());
        _frame.setContentPane(_mainPanel);
    }

    /**
     * Column 0 holds the summary and column 1 the start time in short time format, one row per
     * element of _events.
     */
    private Object[][] getEventData() {
        Object[][] array = new Object[_events.size()][2];
        int i = 0;
        for (Object obj : _events) {
            CachedEvent1 evt = (CachedEvent1) obj;
            VEvent vevt = evt.getVEvent();
            Date date = new Date(vevt.getStartTime().getTime());
            array[i][1] = _timeFormat.format(date);
            array[i][0] = vevt.getSummary();
            i++;
        }
        return array;
    }


    /**
     * One listener for the table selection, the four buttons and snooze timers; actionPerformed
     * tells them apart by event source.
     */
    private class Handler implements ListSelectionListener, ActionListener {

        public Handler() {
        }

        /**
         * Buttons and combo are enabled only while a row is selected; the labels then show that
         * row's summary and the start-text resource followed by its time.
         */
        public void valueChanged(ListSelectionEvent lse) {
            _listIndex = _eventTable.getSelectedRow();
            if (_tableModel.getRowCount() > 0 && _listIndex != -1) {
                _openButton.setEnabled(true);
                _dismissButton.setEnabled(true);
                _snoozeButton.setEnabled(true);
				_snoozeCombo.setEnabled(true);
                _eventLabel.setText((String) _eventTable.getValueAt(_listIndex, 0));
                _timeLabel.setText(_timeString
                                      + (String) _eventTable.getValueAt(_listIndex, 1));
                _frame.repaint();
            } else {
                _openButton.setEnabled(false);
                _dismissButton.setEnabled(false);
				_snoozeButton.setEnabled(false);
				_snoozeCombo.setEnabled(false);
            }              
		}

        public void actionPerformed(ActionEvent ae) {
            if (ae.getSource() == _dismissButton) {
                // Removes the selected item, rebuilds the table and resets the index to the first
                // row; the window hides once the list is empty.
                if (_tableModel.getRowCount() > 0 && _listIndex != -1) {
                    _events.remove(_listIndex);
                    updateTableModel();
                    _listIndex = 0;
                }

                if (_events.size() == 0) {
                    _frame.setVisible(false);
                }
            } else if (ae.getSource() == _dismissAllButton) {
                _frame.setVisible(false);
                _events = new ArrayList<CalItem>();
                updateTableModel();
                _listIndex = 0;
            } else if (ae.getSource() == _snoozeButton) {
                // Starts a timer that reports back to this handler. For example, a value of 300
                // gives a 300000 ms delay. The item stays in _events while the window is hidden.
                if (_listIndex != -1) {
                    _snoozeEvent = (Event)_events.get(_listIndex);
                    _snoozeSelection = _snoozeCombo.getSelectedIndex();
                    Timer timer = new Timer(_snoozeValues[_snoozeSelection] * 1000, this);
                    timer.start();
                    _frame.setVisible(false);
                }
            } else if (ae.getSource() == _openButton) {
                // Re-reads the selection before handing the item to CalendarController for
                // editing.
                _listIndex = _eventTable.getSelectedRow();
                if (_tableModel.getRowCount() > 0 && _listIndex != -1) {
                    CalendarController.getCalendarController().editEvent((Event)_events.get(_listIndex));
                }
            } else if (ae.getSource() instanceof Timer) {
                Timer timer = (Timer)ae.getSource();
                timer.stop();
                if (_events.indexOf(_snoozeEvent) != -1) {
                    _frame.setVisible(true);
                }
            }
        }
    }
    
}
