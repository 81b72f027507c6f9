package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Module;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

/**
 * Component to allow selection or deselection of one or more days of the week.
 *
 *
 */
public class WeekdaySelector extends JComponent{
    
    /**
     * Set only by getPreferredSize. Until that runs, doLayout sizes every button zero wide.
     */
    private int _buttonWidth;
    /**
     * Implied setter: setFirstDayOfWeek()
     * Implied getter: getFirstDayOfWeek()
     */
    private int _firstDayOfWeek = Calendar.SUNDAY;
    /**
     * Button i stands for Calendar day i+1, so index 0 is Calendar.SUNDAY. The resource label list
     * must have at least 7 entries in that same order.
     */
    private JToggleButton[] _dayToggleButtons = new JToggleButton[7];
    private Handler _handler;
    private String _actionCommand = "selectionChanged";
    

    /** Constructor */
    public WeekdaySelector() {
        // Created before the buttons because each button registers it as a listener.
        _handler = new Handler();
        // add toggle buttons for each day of the week
        Module calCtlr = CalendarController.getCalendarController();
	int xSpacing = UIManager.getInt("UI.xSpacing");
	int ySpacing = UIManager.getInt("UI.ySpacing");
        String[] shortDaysOfWeek = (String[]) calCtlr.getResourceAsObject(
            "weekdaySelector.shortDaysOfWeek.list");
        for (int i = 0; i < _dayToggleButtons.length; i++) {
            _dayToggleButtons[i] = new JToggleButton(shortDaysOfWeek[i]);
            _dayToggleButtons[i].addActionListener(_handler);
	    // put a small border on the outside of each toggle button
	    _dayToggleButtons[i].setBorder(BorderFactory.createCompoundBorder(
		BorderFactory.createLineBorder(Color.GRAY),
		BorderFactory.createEmptyBorder(ySpacing, xSpacing, ySpacing, xSpacing)));
            add(_dayToggleButtons[i]);
        }
 
	// No layout manager is used; doLayout places the buttons itself.
	setLayout(null);
    }

    /**
     * @return selected day of week used as the first day of the week by
     *         this component.
     *
     * @see java.util.Calendar
     */
    public int getFirstDayOfWeek() {
        return _firstDayOfWeek;
    }
    /**
     * Set first day of the week.
     * @see java.util.Calendar
     */
    public void setFirstDayOfWeek(int firstDayOfWeek) {
        // An unchanged value skips the revalidate.
        if (_firstDayOfWeek == firstDayOfWeek) {
            return;
        }
        _firstDayOfWeek = firstDayOfWeek;
        // Revalidated because the first day decides the left-to-right order of the buttons.
        revalidate();
    }
    
    /**
     * @return a int array of the selected days in locale format, or null
     *         if no day is selected
     */
    public int[] getSelection() {
        // Get the number of days selected. Count the buttons selected
        int count = 0;
        for(int i = 0;i < _dayToggleButtons.length; i++) {
            if (_dayToggleButtons[i].isSelected()) {
                count++;
            }
        }
        // When nothing is selected, null is returned rather than an empty array.
        if (count == 0)
            return null;

        // Now set the int array with selected days    
        int[] selected= new int[count];
        int index = 0;
        for(int i = 0;i < _dayToggleButtons.length; i++) {
            if (_dayToggleButtons[i].isSelected()) {
                // Calendar day values come out in ascending order from SUNDAY, whatever the first
                // day of the week is.
                selected[index] = i+1;
                index ++;
            }
        }
        return selected;
    }
    
    /**
     * Set the current selection .Pass an array selection of the days to be
     * selected, in locale format. setSelection(null) clears the selection.
     */
    public void setSelection(int[] selection) {
        // Clear selection
       for(int i = 0;i < _dayToggleButtons.length; i++)
	   _dayToggleButtons[i].setSelected(false);

       // Null only clears; an empty array has the same effect.
       if (selection == null)
           return;

       // Set the selections
       for(int i = 0;i < selection.length; i++)
           _dayToggleButtons[selection[i]-1].setSelected(true);
    }
    
    /**
     * Enables or disables all day buttons.
     */
    public void setEnabled(boolean value) {
       // Only the buttons change; the component's own enabled flag is left as it was.
       for(int i = 0;i < _dayToggleButtons.length; i++)
	   _dayToggleButtons[i].setEnabled(value);
        
    }

    /**
     * The fields used by actionEvent.
     * It has currently one type; selectionChanged
     **/

    public String getActionCommand() {
	return _actionCommand;
    }

    public void setActionCommand(String actionCommand) {
	_actionCommand = actionCommand;
    }

    public void addActionListener(ActionListener l) {
	listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
	listenerList.remove(ActionListener.class, l);
    }

    protected void fireActionPerformed() {
	Object[] listeners = listenerList.getListenerList();
	ActionEvent e = null;
	// The listener list holds class/listener pairs, walked from the end. One event is built lazily
	// and shared by all ActionListeners.
	for (int i = listeners.length-2; i>=0; i-=2) {
	    if (listeners[i]==ActionListener.class) {
		if (e == null) {
		    e = new ActionEvent(this,
					ActionEvent.ACTION_PERFORMED,
					_actionCommand);
		}
		((ActionListener)listeners[i+1]).actionPerformed(e);
	    }
	}
    }

    /**
     * Layout this component.
     * @see java.awt.Container#layout()
     */
    public void doLayout() {
	int width = getWidth();
	int height = getHeight();
        // The first day is placed at x = 0 and the rest wrap around. With MONDAY (2), index starts
        // at 1, so Sunday ends up last at 6 * _buttonWidth.
        int index = getFirstDayOfWeek()-1;

	for(int i = 0; i < _dayToggleButtons.length; i++) {
            _dayToggleButtons[index].setBounds(_buttonWidth*i, 0, _buttonWidth, height);
            index++;
            if (index >= _dayToggleButtons.length)
                index = 0;
	}
    }

    /**
     * Preferred size is same as minimum size
     * @return calculated minimum size
     */
    public Dimension getMinimumSize() {
	return getPreferredSize();
    }

    /**
     * Calculate preferred size based on the preferred sizes of the
     * day buttons.
     *
     * @return calculated preferred size
     */
    public Dimension getPreferredSize() {
	int width = 0;
	int height = 0;
        Dimension dim = null;
       
	for(int i = 0; i < _dayToggleButtons.length; i++) {
	    dim = _dayToggleButtons[i].getPreferredSize(); 
	    // Seeded with its previous value, so the width only grows across calls and never shrinks.
	    _buttonWidth  = Math.max(_buttonWidth, dim.width);
	    height = Math.max(height, dim.height);
	}
	// Seven equal-width buttons: a widest button of 40 gives 280, plus insets.
	width = _buttonWidth*7;

	Insets insets  = getInsets();
	width += insets.left + insets.right;
	height += insets.top + insets.bottom;
	return new  Dimension(width, height);
    }

    /**
     * Listen for button events.
     */
    private class Handler implements ActionListener {
        /**
         * Any button toggle fires one event with _actionCommand to this component's listeners.
         */
        public void actionPerformed(ActionEvent ev) {
            // Just pass the message on to listeners
            fireActionPerformed();
        }
    }
}
