package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Layout;
import com.sun.java.swing.app.Module;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.RepaintManager;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.pelrarix.groupware.glow.calendar.cache.CachedCalendarStore;

/** Handles a UI for connecting to an Account  */
public class AccountConnectManager {
    /** Key into the properties containing the calendar identifier of
     * calendar to connect too. */
    public static final String CALENDAR_ID = "id";

    /**
     * The single instance is built when the class loads. Every static entry point goes through it.
     */
    private static AccountConnectManager _instance = new
        AccountConnectManager();
    /** An array of AccountConnectors for connecting
     * to calendars. */
    private static AccountConnector[] CONNECTORS;

    /** Active connection handler. */
    private static Handler _handler;


    /** Accessor for the AccountConnectManager singleton */
    public static AccountConnectManager getAccountConnectManager() {
        return _instance;
    }

    static void setConnectEnabled(boolean enable) {
        _handler.setConnectEnabled(enable);
    }

    /**
     * The connectors are built from resources on first use only. The lock on the class keeps two
     * callers from loading them twice.
     */
    private static synchronized AccountConnector[] getConnectors() {
        if (CONNECTORS == null) {
            CONNECTORS = loadConnectors();
        }
        return CONNECTORS;
    }

    /**
     * This is a linear search by connector id. An unknown or null id gives null, and the caller
     * then returns null without prompting.
     */
    private static synchronized AccountConnector getConnectorForID(String id) {
        AccountConnector[] cs = getConnectors();

        for (AccountConnector connector : cs) {
            if (connector.getID().equals(id)) {
                return connector;
            }
        }
        return null;
    }

    /** Loads the calendar connectors from the module resources.
     * The resource "calendars" gives the number of connectors, each
     * described by the "calendar.N.*" resources. */
    private static AccountConnector[] loadConnectors() {
        Module module = CalendarController.getCalendarController();
        int serviceCount = module.getResourceAsInt("calendars");
        // The "calendars" resource sets the array length. A count of 0 gives an empty array, so no
        // id will ever match.
        AccountConnector[] retCons = new AccountConnector[serviceCount];

        for (int counter = 0; counter < serviceCount; counter++) {
            retCons[counter] = new DefaultAccountConnector(
                    module.getResourceAsString("calendar." + counter + ".id"),
                    module.getResourceAsString("calendar." + counter + ".name"),
                    module.getResourceAsString("calendar." + counter + ".icon"),
                    module.getResourceAsString("calendar." + counter
                            + ".category"));
        }
        return retCons;
    }

    /** A convenience method that shows the dialog for creating a new
     * calendar account.
     *
     * @param host what to make as the owner/parent for the dialog that
     * will be shown.
     * @return always null; the account is created from the dialog.
     */
    public static CalendarAccount connect(Frame host) {
        return getAccountConnectManager()._connect(host);
    }

    /** A convenience method that attempts to connect with the specified
     * properties.  If the properties did not contain a password, or
     * something was invalid in the Properties the user will be prompted
     * for a connection.
     * @param host what to make as the owner/parent for the dialog that
     * will be shown.
     * @return if the user canceled null will be returned, otherwise a
     * connector will be returned.
     */
    public static CalendarAccount restoreConnection(Frame host,
            Properties com) {
        return getAccountConnectManager()._connect(host, com);
    }

    private AccountConnectManager() {}

    /**
     * _handler is set only while a connect runs, so setConnectEnabled reaches the active handler.
     * It is cleared once the handler returns.
     */
    private CalendarAccount _connect(Frame host) {
        _handler = new Handler();

        CalendarAccount account = _handler.connect(host);
        
        _handler = null;
        return account;
    }

    private CalendarAccount _connect(Frame host, Properties defaults) {
        _handler = new Handler();

        CalendarAccount account = _handler.connect(host, defaults);
       
        _handler = null;
        return account;
    }

    private class Handler implements ActionListener, ListSelectionListener,
                                     Runnable {
        private static final String AC_CONNECT = "connect";
        private static final String AC_CANCEL_NEW_CONNECT = "cancelNewConnect";
        private static final String AC_CANCEL_CONNECT = "cancelConnect";
        private Frame               _host;
        private int                 _connectorIndex = 0;
        private AccountConnector    _connector;
        private JDialog       _newConnectionDialog;
        private Properties          _connectionProperties;
        private boolean             _doneConnecting;
        private JDialog _connectingDialog;
        private CalendarAccount     _account;
        private boolean             _canceled;
        private int                 _threadType;
        private int                 _threadID;
        final JPasswordField        passwordField = new JPasswordField();
        final JCheckBox rempwd = new JCheckBox(CalendarController
                .getCalendarController().getResourceAsString(
                                                "pref.general.password"));

        /**
         * This shows the new-account edit panel and always returns null. Any account comes from
         * the panel, not from this return value.
         */
        public CalendarAccount connect(Frame host) {
            Module module = CalendarController.getCalendarController();

            JDialog dialog = new JDialog(host,
                    module.getResourceAsString("pref.calendar.new"));

            dialog.getContentPane().add(AccountController.getInstance()
                    .getCalendarEditPanel(AccountController
                            .EditDialogType.ACCOUNT_NEW_CONNECT));

        	dialog.setLocationRelativeTo(host);
        	dialog.pack();
        	dialog.setVisible(true);
        	dialog.show();
            return null;
        }

        /** Will attempt to connect to the Account given Properties describing
         * the calendar to connect too.  If these properties do
         * not include a password if not remember the password from the Properties
         * the user will be prompted for a login, resolving that with the
         * login entered on this frame. */
        public CalendarAccount connect(Frame host, Properties com) {
            AccountConnector connector = AccountConnectManager.
                    getConnectorForID(com.getProperty(CALENDAR_ID));

            if (connector != null) {
                // The stored password is tried first only when "rememberPwd" is "1" and a password
                // is present. A missing flag counts as "0".
                if (com.getProperty("rememberPwd", "0").equals("1") &&
                        com.getProperty("password") != null) {
                    // There is a password, see if we can log in.
                    CalendarAccount account = connect(host, connector, com);

                    if (account != null) {
                        // Successful login.
                        return account;
                    }
                    // Login failed, try with user inputed password.
                    com.remove("password");
                }

                Module module = CalendarController.getCalendarController();
                String folder = com.getProperty(AccountConnector.FOLDER_KEY);
                if (folder == null) {
                    folder = "default"; // TODO: internationalize
                }
                String message = MessageFormat.format(
                        module.getResourceAsString
                            ("account.passwordDialog.message"),
                        com.getProperty("user"), folder, com.getProperty("host"));

                JDialog dialog;

                // The prompt repeats after each failed login. It ends on a successful login, on
                // Cancel or close of the prompt, or when the connecting dialog is cancelled.
                do {
                    // The flag is reset each round, so a cancel from an earlier round does not end
                    // this retry.
                    _canceled = false;
                    // This is copied into a final local so the anonymous pane can read it. It
                    // reflects the flag as it stood before this round's prompt.
                    final boolean rememberPassword = com.getProperty
                            ("rememberPwd", "0").equals("1");

                    Object[] controls = new Object[] { message,
                            passwordField, rempwd };

                    JOptionPane pane = new JOptionPane(controls,
                                                       JOptionPane.
                                                       QUESTION_MESSAGE,
                                                       JOptionPane.
                                                       OK_CANCEL_OPTION,
                                                       connector.getIcon(),
                                                       null, null) {
                                // We override selectInitialValue so that the
                                // password field gets the focus and the
                                // remember checkbox shows the stored state.
                                public void selectInitialValue() {
                                    rempwd.setSelected(rememberPassword);
                                    passwordField.requestFocus();
                                    rempwd.setActionCommand("rempassword");
                                    // The "rempassword" command sends focus back to the password
                                    // field through actionPerformed.
                                    rempwd.addActionListener(Handler.this);
                                }
                            };
                    String dialogTitle;

                    if (connector.getName() != null) {
                        dialogTitle = connector.getName() + " " +
                            module.getResourceAsString
                                ("calendar.passwordDialog.title");
                    } else {
                        dialogTitle = module.getResourceAsString
                            ("calendar.passwordDialog.title");
                    }
                    dialog = pane.createDialog(host, dialogTitle);
                    // The option pane's dialog is modal, so this blocks until the user answers.
                    // The dialog is disposed right after.
                    dialog.setVisible(true);
                    dialog.dispose();

                    Object result = pane.getValue();

                    // getValue is null when the dialog was closed, and 0 is OK_OPTION. Anything
                    // else is treated as cancel.
                    if (result == null || (((Integer)result).intValue() != 0)) {
                        // User canceled, bail.
                        break;
                    }

                    // The typed password and checkbox state go into com. The connector reads them
                    // from there, and the caller keeps them in the same Properties.
                    com.setProperty("password", new String(
                                                           passwordField.
                                                           getPassword()));
                    com.setProperty("rememberPwd",
                                    rempwd.isSelected() ? "1" : "0");


                    CalendarAccount account = connect(host, connector, com);

                    if (account != null) {
                        // Successful login
                        return account;
                    }
                    // The rejected password is dropped before the next round, so it is not left in
                    // com.
                    com.remove("password");
                    // Prompt again unless the connect was canceled.
                } while (!_canceled);
            }
            return null;
        }

        /** Actually attempts to connect with the Properties provided. */
        private CalendarAccount connect(Frame host,
                AccountConnector connector, Properties com) {
            // The target is stored in fields for the background thread. The attempt runs off the
            // caller's thread while this method waits.
            _host = host;
            _connector = connector;
            _connectionProperties = com;
            _doneConnecting = false;
            // Fire off the connect request
            _threadType = 0;
            new Thread(this).start();

            // And repaint stuff
            RepaintManager.currentManager(null).paintDirtyRegions();

            // Wait up to a second, if we aren't done, show 'Connecting' dialog.
            boolean done;

            synchronized (this) {
                try {
                    if (!_doneConnecting) {
                        // Done is checked under the lock before waiting. A notifyAll that came
                        // earlier is then not missed. The wait lasts at most 1000 ms before the
                        // connecting dialog appears.
                        wait(1000);
                    }
                    done = _doneConnecting;
                } catch (InterruptedException ie) {
                    // An interrupt counts as done. The dialog is skipped and _account is read as
                    // it stands.
                    done = true;
                }
            }
            if (! done) {
                showConnectingDialog(com);
            }
            // A null account after a cancel returns quietly. Without a cancel, it shows the error
            // dialog first.
            if (_account == null) {
                if (! _canceled) {
                    showErrorConnectingDialog();
                }
                return null;
            }
            return _account;
        }

        private void showConnectingDialog(Properties com) {
            Module module = CalendarController.getCalendarController();
            JDialog dialog;

            // The modal connecting dialog is owned by the new-connection dialog when one exists,
            // and by the host frame otherwise.
            if (_newConnectionDialog == null) {
                dialog = new JDialog(_host, module.getResourceAsString
                                     ("connecting.dialog.title"), true);
            } else {
                dialog = new JDialog(_newConnectionDialog, module.
                        getResourceAsString("connecting.dialog.title"), true);
            }
            _connectingDialog = dialog;

			// Look up the connecting layout.
            Layout layout = (Layout)UIManager.get
                ("CalendarConnector.connectingLayout");

			// Add the components
            _connectingDialog.setContentPane(layout.getContainer(this,
                                                     CalendarLayout.L_CCD));

			// Update the label so that the user knows what is going on.

            String folder = com.getProperty(AccountConnector.FOLDER_KEY);

            if (folder == null) {
                folder = module.getResourceAsString("calendar.defaultFolder");
            }

            String message = MessageFormat.format(
                    module.getResourceAsString
                        ("calendar.connectingDialog.message"), 
                    com.getProperty("user"), folder, com.getProperty("host"));

            ((JLabel)layout.getComponent(this, CalendarLayout.L_CCD,
                                         CalendarLayout.L_CCD_LABEL)).
                                             setText(message);

			// Update the cancel button so that the user can
			// cancel the connect.
            JButton cancelButton = (JButton)layout.getComponent(this,
                                   CalendarLayout.L_CCD,
                                   CalendarLayout.L_CCD_CANCEL_BUTTON);

            cancelButton.setText(module.getResourceAsString
                                 ("calendar.cancelButton.text"));
            cancelButton.setActionCommand(AC_CANCEL_CONNECT);
            cancelButton.addActionListener(this);

			// Size the dialog.
            _connectingDialog.pack();
            _connectingDialog.setLocationRelativeTo(_connectingDialog.
                                                    getOwner());

            // Cleared here so that only a Cancel pressed on this dialog marks the attempt as
            // cancelled.
            _canceled = false;
            // Fire off thread to wait once the dialog has opened.
            _threadType = 1;
            // A second thread waits for the connect to finish and then disposes the dialog. That
            // lets setVisible below return even without Cancel.
            dialog.addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent we) {
                    new Thread(Handler.this).start();
                }
            });
			// And show it. This is a modal dialog, this won't return
			// until dispose has be invoked.
            dialog.setVisible(true);

			// Release the connecting components.
            dialog.setContentPane(new JPanel());
            // This is cleared so the waiter thread and the Cancel action find no dialog left to
            // dispose.
            _connectingDialog = null;

			// Cleanup
            cancelButton.removeActionListener(this);
        }

        private void connectAccount() {
            int id;
            CalendarAccount account;

            synchronized (this) {
                // Each attempt takes a new id. Only the newest attempt may publish its result, so
                // a late thread from an earlier round cannot set _account or done.
                id = ++_threadID;
            }

            account = null;
            try {
            	// Any exception from the connector propagates out of this thread. The finally
            	// block still marks the attempt done with a null account.
            	CachedCalendarStore store = _connector.connect(_connectionProperties);
                if (store != null) {
                	account = new CalendarAccount(store, _connectionProperties);
                    // The calendars are fetched here, off the caller's thread, before the attempt
                    // is marked done.
                    account.getCalendars();
                }
            } finally {
                synchronized(this) {
                    if (_threadID == id) {
                        _doneConnecting = true;
                        notifyAll();
                        // This is assigned inside the same lock as notifyAll, so a woken waiter
                        // sees _account only after the block releases the lock.
                        _account = account;
                    }
                }
            }
        }

        private void showErrorConnectingDialog() {
            Module module = CalendarController.getCalendarController();
            Component parent = _host;

            if (_newConnectionDialog != null) {
                parent = _newConnectionDialog;
            }
            JOptionPane.showMessageDialog(parent,
                    module.getResourceAsString(
                            "calendar.errorConnectingDialog.message"),
                    module.getResourceAsString(
                            "calendar.errorConnectingDialog.title"),
                    JOptionPane.ERROR_MESSAGE);
        }

        private void waitForCreate() {
            JDialog connectingDialog;

            try {
                synchronized(this) {
                    // The loop re-checks after each wakeup, since wait can return without a
                    // notify.
                    while (!_doneConnecting) {
                        wait();
                    }
                }
            } catch (InterruptedException ie) {
                // An interrupt is treated as completion, so the dialog is still disposed.
                synchronized(this) {
                    _doneConnecting = true;
                }
            }
            // If connecting dialog is still visible, dispose of it.
            synchronized(this) {
                // The dialog is taken and cleared under the lock, so only one of this thread and
                // the Cancel action disposes it.
                connectingDialog = _connectingDialog;
                _connectingDialog = null;
            }
            if (connectingDialog != null) {
                connectingDialog.dispose();
            }
        }

        public void run() {
            if (_threadType == 0) {
                connectAccount();
            } else if (_threadType == 1) {
                waitForCreate();
            }
        }

        public void actionPerformed(ActionEvent ae) {
            String command = ae.getActionCommand();
            // Commands are compared by reference. This matches only when the command string is one
            // of these same constants.
            if (command == AC_CANCEL_NEW_CONNECT) {
                _newConnectionDialog.dispose();
            } else if (command == AC_CONNECT) {
                AccountConnector con = getConnectors()[_connectorIndex];
				// Try a connect.
                Properties p = con.getConnectionProperties();
                
                // Check if an account with these properties already exists
                final CalendarController controller = CalendarController.getCalendarController();
                // The duplicate check uses the connector's properties before the calendar id and
                // style are added. On a match, no connect is attempted.
                if (CalendarAccountManager.getAccountManager().getCalendarAccount(p) != null) {
                	final String message = controller.getResourceAsString("account.propertiesconflict");
                	JOptionPane.showMessageDialog(null, message);
                } else {
                	
	                p.setProperty(CALENDAR_ID, con.getID());
	                // Set next default style property in new account
	                // rotating pattern by default
	                p.setProperty("defaultstyle", controller.getNextStyle().getID());
	                
	                _account = connect(_host, con, p);            
	                if (_account != null) {
	                	// Successfully connected.
	                	_newConnectionDialog.dispose();
	                }
	                CalendarAccountManager.getAccountManager().addCalendarAccount(_account);
                }
            
            } else if (command == AC_CANCEL_CONNECT) {
                JDialog connectingDialog;

                synchronized(this) {
                    connectingDialog = _connectingDialog;
                    _connectingDialog = null;
                }
                // Marking the attempt cancelled makes connect return null without the error
                // dialog. It also ends the password prompt loop.
                _canceled = true;
                if (connectingDialog != null) {
                    connectingDialog.dispose();
                }
            } else if ((command == "rempassword") && (passwordField != null)) {
                passwordField.requestFocus();
            }
        }

        public void valueChanged(ListSelectionEvent lse) {
            int index = ((JList)lse.getSource()).getSelectedIndex();

            if (_connectorIndex != index) {
                AccountConnector[] connectors = getConnectors();
                // The old connector is told it was uninstalled before its component is replaced.
                // The new one hears installed only after its component is added.
                connectors[_connectorIndex].uninstalled();

                Layout layout = (Layout)UIManager.get
                    ("CalendarConnector.layout");

                _connectorIndex = index;
                layout.add(this, CalendarLayout.L_CC,
                           CalendarLayout.L_CC_CONNECTOR,
                           connectors[_connectorIndex].getComponent());
                connectors[_connectorIndex].installed();
                _newConnectionDialog.setTitle
                    (connectors[_connectorIndex].getName());
            }
        }

        private void setConnectEnabled(boolean enable) {
            Layout layout = (Layout)UIManager.get
                ("CalendarConnector.layout");

            ((JButton)layout.getComponent(this, CalendarLayout.L_CC,
                          CalendarLayout.L_CC_OK_BUTTON)).setEnabled(enable);
        }
    }


    private static class ConnectorCellRenderer extends DefaultListCellRenderer {
        ConnectorCellRenderer() {
            setHorizontalAlignment(CENTER);
        }

        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            // The icon is passed as the value instead of the connector, so each cell shows only
            // the connector's icon.
            super.getListCellRendererComponent(list, ((AccountConnector)value).
                    getIcon(), index, isSelected, cellHasFocus);
            return this;
        }

        public Dimension getPreferredSize() {
            // Every cell is 64 x 64 pixels, whatever the icon's size.
            return new Dimension(64, 64);
        }
    }
}
