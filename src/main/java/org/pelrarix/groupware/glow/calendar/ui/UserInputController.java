/*
 * Asks for a user name in a small modal dialog owned by the given frame or dialog. A caller shows
 * it with setVisible(true), which blocks until OK, Enter in the text field, or Cancel hides and
 * disposes it, and then reads getUser: the field's text after OK, null after Cancel. updateUI
 * builds the controls from the layout registered in UIManager and sends their action commands to
 * Handler.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Layout;
import com.sun.java.swing.app.Module;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class UserInputController {

    private Window _parent;
    private JPanel _panel;
    private JDialog _dialog;
    private Handler _handler;
    private JButton _okButton;
    private JButton _cancelButton;
    private JTextField _userTextField;
    private String _userName;

    /**
     * The dialog is created only for a JFrame or JDialog parent; _handler must exist before
     * updateUI registers it on the controls.
     */
    UserInputController(Window parent) {

        _parent = parent;
        if (_parent instanceof JFrame) {
            _dialog = new JDialog((JFrame)_parent, true);
        } else if (_parent instanceof JDialog) {
            _dialog = new JDialog((JDialog)_parent, true);
        }
        _handler = new Handler();
        updateUI();
    }

    public void updateUI() {
        Layout layout = (Layout) UIManager.get("UserInputControllerController.layout");
        Module module = CalendarController.getCalendarController();

        // The layout returned the same panel, so the controls are already wired.
        if (_panel != null && _panel == (JPanel)layout.getContainer(this, CalendarLayout.L_UC_USER))
            return;

        if (_panel!= null)
            _dialog.remove(_panel);

        _panel = (JPanel)layout.getContainer(this, CalendarLayout.L_UC_USER);

        _userTextField = (JTextField)layout.getComponent(this, CalendarLayout.L_UC_USER, CalendarLayout.L_UC_USER_TEXTFIELD);
        _userTextField.setActionCommand("TextField");
        _userTextField.addActionListener(_handler);

        _okButton = (JButton)layout.getComponent(this, CalendarLayout.L_UC_USER, CalendarLayout.L_UC_USER_OK_BUTTON);
        _okButton.setActionCommand("OK");
        _okButton.addActionListener(_handler);

        _cancelButton = (JButton)layout.getComponent(this, CalendarLayout.L_UC_USER, CalendarLayout.L_UC_USER_CANCEL_BUTTON);        
        _cancelButton.setActionCommand("Cancel");
        _cancelButton.addActionListener(_handler);

        _dialog.add(_panel);
        _dialog.setTitle(module.getResourceAsString("exchange.user.title"));

        _dialog.pack();
    }

    public void setVisible(boolean value) {

        // Already in the requested state: nothing to do. Showing is modal and blocks the caller
        // until the dialog hides.
        if (value == _dialog.isVisible())
            return;

        if (value) {
            _dialog.setLocationRelativeTo(_parent);
            _dialog.setVisible(true);
        } else {
            _dialog.setVisible(false);
        }
    }

    public static void showExchangeUserController() {
    }

    private void onOK() {
        // Stored exactly as typed, possibly empty; the caller receives it unchanged.
        _userName = _userTextField.getText();
        _dialog.setVisible(false);
        _dialog.dispose();
    }

    private void onCancel() {
        // Null tells the caller that no user was chosen; the subscription search leaves its table
        // untouched in that case.
        _userName = null;
        _dialog.setVisible(false);
        _dialog.dispose();
    }

    /**
     * Holds the value from the last OK or Cancel; an instance shown again overwrites it when that
     * dialog closes.
     */
    public String getUser() {
        return _userName;
    }

    private class Handler implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            String command = ev.getActionCommand();

            // Enter in the text field is handled the same as the OK button.
            if (command == "OK" || command == "TextField") {
                onOK();
            } else if (command == "Cancel") {
                onCancel();
            }        
        }
    }
}
