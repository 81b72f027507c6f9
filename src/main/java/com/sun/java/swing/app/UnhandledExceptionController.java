/*
 * Builds, but does not show, a resizable error dialog with a message and a button that toggles a
 * scrollable copy of a throwable's stack trace. Texts come from UIManager keys, each falling back
 * to a built-in English string when the key is missing. The stack trace is captured once in the
 * constructor into a text area that is kept out of the dialog at first. actionPerformed adds or
 * removes that scroll pane and repacks, swapping the button's action command between SHOW and HIDE
 * so the next click does the opposite.
 */
package com.sun.java.swing.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/*
 * Displays the specified Throwable in a simple dialog.
 * Has a show/hide button for controlling the presence of the stack trace.
 */
class UnhandledExceptionController implements ActionListener {

    /// Instance variables
    private JDialog _dialog;
    private JScrollPane _scrollPane;
    private JButton _showHideDetailsButton;
    private JPanel _messagePanel;
    private JLabel _messageLabel;


    public UnhandledExceptionController(Throwable throwable) {
        // UIManager.getInt gives 0 when a key is unset, so missing spacing keys yield no padding
        // here.
        int xSpacing = UIManager.getInt("UI.xSpacing");
        int ySpacing = UIManager.getInt("UI.ySpacing");

        // Construct the message label.
        String str = UIManager.getString("UEC.application.error.message");
        if(str == null) {
            str = "Glow encountered a fatal error and will now close";
        }
        _messageLabel = new JLabel(str);
        // Add empty border
        _messageLabel.setBorder(new EmptyBorder(ySpacing, xSpacing, ySpacing, xSpacing));

        _messagePanel = new JPanel(new BorderLayout());
        _messagePanel.add(_messageLabel, BorderLayout.NORTH);

        // Construct scroll text area with the the stack trace
        StringWriter exceptionSW = new StringWriter();
        // Renders the full trace, including causes, into a string once, so later toggles reuse the
        // same text.
        throwable.printStackTrace(new PrintWriter(exceptionSW));
        // Add stack trace text to the scroll pane
        JTextArea textArea = new JTextArea(exceptionSW.toString(), 5, 20);
        textArea.setEditable(false);
        _scrollPane = new JScrollPane(textArea);
        // Add border to scrollpane so we see a boundary
        _scrollPane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(ySpacing, xSpacing, ySpacing, xSpacing),
                BorderFactory.createLineBorder(Color.BLACK)));

        // Create show/hide details button
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        str = UIManager.getString("UEC.showDetailsButton.text");
        if(str == null) {
            str = "Show Details";
        }
        _showHideDetailsButton = new JButton(str);
        _showHideDetailsButton.setActionCommand("SHOW");
        _showHideDetailsButton.addActionListener(this);
        panel.add(_showHideDetailsButton);
        _messagePanel.add(panel, BorderLayout.SOUTH);

        // Create the dialog itself.
        str = UIManager.getString("UEC.application.error.title");
        if(str == null) {
            str = "Fatal Error";
        }
        // The message panel starts without the scroll pane, so the dialog first shows only the
        // message and the button.
        JOptionPane optionPane = new JOptionPane(_messagePanel, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION);
        _dialog = optionPane.createDialog(null, str);
        _dialog.setResizable(true);
    }


    public void setVisible(boolean value) {
        _dialog.setVisible(value);
    }

    /**
     * Only the two commands set by this class are handled; any other command does nothing.
     */
    public void actionPerformed(ActionEvent ev) {
        String command = ev.getActionCommand();
        if ("SHOW" == command) {
            _messagePanel.add(_scrollPane, BorderLayout.CENTER);
            // Invalidating then packing resizes the dialog to its new preferred size, which now
            // includes the five-row, twenty-column text area.
            _messagePanel.invalidate();
            _dialog.pack();

            _dialog.repaint();

            _showHideDetailsButton.setActionCommand("HIDE");
            String str = UIManager.getString("UEC.hideDetailsButton.text");
            if(str == null) {
                str = "Hide Details";
            }
            _showHideDetailsButton.setText(str);
        } else if ("HIDE" == command) {
            String str = UIManager.getString("UEC.showDetailsButton.text");
            if(str == null) {
                str = "Show Details";
            }
            _showHideDetailsButton.setText(str);
            // Removing the pane and repacking shrinks the dialog back to just the message and the
            // button.
            _messagePanel.remove(_scrollPane);
            _messagePanel.invalidate();
            _dialog.pack();

            _dialog.repaint();

            _showHideDetailsButton.setActionCommand("SHOW");
        }
    }
}
