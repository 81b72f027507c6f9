/*
 * Shows a dialog that lists a calendar account's properties as key and value rows in a table,
 * leaving out the password entry. The constructor stores the account, turns on window events, then
 * builds the UI in initUI; any exception while building is printed, not thrown, so the dialog may
 * then be left empty. Pressing OK or closing the window both go through cancel, which disposes the
 * dialog.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Module;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * This class displays the properties associated with the calendar account
 * specified in the constructor.
 */
public class AccountPropertiesFrame extends JDialog implements ActionListener {
    private CalendarAccount _account = null;
    private JButton _okButton = null;
    
    /**
     * The account is dereferenced in initUI, so a null account ends in an exception that is only
     * printed.
     */
    public AccountPropertiesFrame (Frame parent, CalendarAccount account) {
        super(parent);   
        _account = account;

        // This makes sure processWindowEvent is called for window events, so closing the window
        // can be handled there without a listener.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        
        try {
            initUI();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The preferred size is fixed at 400 by 300 pixels, however many rows the table has.
     */
    public Dimension getPreferredSize() {
        return new Dimension(400, 300);
    }

    private void initUI() throws Exception {
        JPanel panel1 = new JPanel(new BorderLayout());
        Module module = CalendarController.getCalendarController();
        
        //setting frame properties
        setTitle(module.getResourceAsString("account.properties.title"));
        
        //setting table data
        Properties props = _account.getProperties();
        
        
        String[] columnName = new String[] {
                module.getResourceAsString("account.properties.column1.name"),
                module.getResourceAsString("account.properties.column2.name")
                };
        
        // The password row is skipped below, so leave no room for it
        int rows = props.containsKey("password") ? props.size() - 1 : props.size();
        String[][] columnData = new String[rows][2];
        Enumeration keys = props.keys();
        
        // Here i counts only the rows written. For example, five entries with one of them the
        // password give four rows, and i ends at 4, which fills the array exactly.
        int i = 0;
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String value = props.getProperty(key);

            // We don't want to show password propoerty
            if (key.equals("password")) {
                continue;
            }
            columnData[i][0] = key;
            columnData[i][1] = value;
            i++;
        }
        
        JTable table = new JTable (columnData, columnName);
        // A disabled table cannot be edited or selected, so the dialog stays read-only.
        table.setEnabled(false);
        table.setOpaque(true);
        
        JScrollPane scrollPane = new JScrollPane(table);

        
        // Setting OK button
        
        panel1.add(scrollPane, BorderLayout.CENTER);

        _okButton = new JButton(module.getResourceAsString("account.properties.okbutton"));
        _okButton.addActionListener(this);
        JPanel panel2 = new JPanel();
        panel2.add (_okButton);
        
        panel1.add(panel2, BorderLayout.SOUTH);
        
        getContentPane().add(panel1);
        setResizable (true);
      }

    protected void processWindowEvent(WindowEvent e) {
        // On a close request the dialog is disposed first, and the default window handling still
        // runs afterwards.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            cancel();
        }
        super.processWindowEvent(e);
    }

    void cancel() {
        dispose();
    }

    public void actionPerformed (ActionEvent e) {
        if (e.getSource() == _okButton) {
            cancel();
        }
    }
}
