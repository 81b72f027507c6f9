/*
 * Builds the Swing panel for proxy settings: a choice between the system proxy and a custom one,
 * plus host, port, user name, password, an SSL checkbox and a combo of SSL choices. The
 * constructor only sets the name, and init() must run before anything else works, because
 * savePrefs, getPrefs and defaultPrefs return at once until the widgets exist. Values move between
 * the widgets and the module's Preferences under "calendar.proxy.*" keys, with UIManager "Pref.*"
 * values as fallbacks. Whenever the system proxy is selected, enableCompGroup makes the custom
 * fields read-only and disables their labels, the SSL checkbox and the combo.
 */
package org.pelrarix.groupware.glow.calendar.ui.preference;

import com.sun.java.swing.app.Module;
import com.sun.java.swing.app.Preferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.pelrarix.groupware.glow.calendar.ui.CalendarController;
import org.pelrarix.groupware.glow.calendar.ui.PrefInterface;

/**
 * The Proxy Preference pane which is a sub-panel of Preference dialog. 
 *
 */
public class ProxyPrefPanel extends JPanel implements PrefInterface {

    private JTextField httpProxy;
    private JTextField port;
    private JTextField userName;
    private JTextField password;
    private JCheckBox enableSSL;
    private JRadioButton enableSystemProxy;
    private JRadioButton enableCustomProxy;
    private ButtonGroup bgp;
    private JComboBox sslCombo;
    private JLabel httpLabel;
    private JLabel portLabel;
    private JLabel userLabel;
    private JLabel pwdLabel;
    /**
     * Taken from CalendarController when the field is initialized; it supplies every resource
     * string and the Preferences that are read and written.
     */
    private Module module = CalendarController.getCalendarController();
    /**
     * A single listener instance shared by both radio buttons.
     */
    private Handler handler = new Handler();

    public ProxyPrefPanel() {
        setName(module.getResourceAsString("pref.proxy.title"));
    }

    /**
     * The order matters: initUI creates the widgets that initValues groups and listens to, and
     * getPrefs runs last so that the loaded radio state decides which fields are editable.
     */
    public void init() {
        initUI();
        initValues();
        getPrefs();
    }

    private void initUI() {
        // If the look and feel defines no such key, UIManager.getInt returns 0, which gives zero
        // spacing.
        int xSpacing = UIManager.getInt("UI.xSpacing");
        int ySpacing = UIManager.getInt("UI.ySpacing");
        Insets insets = new Insets(ySpacing, xSpacing, ySpacing, xSpacing);
        Border border = new EmptyBorder(insets);
        setBorder(border);

        // the layout for this panel
        setLayout(new GridBagLayout());

        // Initilize the components

        // set the insets
        insets.set(0, xSpacing, ySpacing, xSpacing);

        // Inner panel that holds every control in a grid; its titled border has an empty title, so
        // it draws only a frame.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder(""));

        // Grid positions start at column 1, row 1; each radio button spans three columns so it
        // sits above the label and field pairs.
        GridBagConstraints gbc =
            new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
                    GridBagConstraints.NONE, insets, 0, 0);

        enableSystemProxy = new JRadioButton(module.getResourceAsString("pref.proxy.enableSystemProxy"));
        enableSystemProxy.setMnemonic(module.getResourceAsInt("pref.proxy.enableSystemProxy.mnemonic"));
        panel.add(enableSystemProxy, gbc);

        gbc =
            new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
                    GridBagConstraints.NONE, insets, 0, 0);

        enableCustomProxy = new JRadioButton(module.getResourceAsString("pref.proxy.enableCustomProxy"));
        enableCustomProxy.setMnemonic(module.getResourceAsInt("pref.proxy.enableCustomProxy.mnemonic"));
        panel.add(enableCustomProxy, gbc);

        // Row 3 puts a right-aligned host label in column 1 and the host field in column 2, and
        // the field's weightx of 1.0 gives it the extra width.
        gbc =
            new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END,
                    GridBagConstraints.NONE, insets, 0, 0);

        httpLabel = new JLabel(module.getResourceAsString("pref.proxy.http") + ":");
        panel.add(httpLabel, gbc);

        gbc = new GridBagConstraints(2, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, insets, 0, 0);

        httpProxy = new JTextField();
        panel.add(httpProxy, gbc);

        gbc = new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END,
                GridBagConstraints.NONE, insets, 0, 0);

        portLabel = new JLabel(module.getResourceAsString("pref.proxy.port") + ":");
        panel.add(portLabel, gbc);

        // The port field spans columns 4 and 5, and ipadx 20 widens it by 20 pixels beyond its
        // preferred size.
        gbc = new GridBagConstraints(4, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, insets, 20, 0);

        port = new JTextField();
        panel.add(port, gbc);

        gbc = new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END,
                GridBagConstraints.NONE, insets, 0, 0);

        userLabel = new JLabel(module.getResourceAsString("pref.proxy.userName") + ":");
        panel.add(userLabel, gbc);

        // The user name field takes weightx 0.3 and ipadx 50; the password field in column 5 also
        // has weightx 0.3.
        gbc = new GridBagConstraints(2, 4, 1, 1, 0.3, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, insets, 50, 0);

        userName = new JTextField();
        panel.add(userName, gbc);

        // The password label spans columns 3 and 4, so it lines up under the port label.
        gbc = new GridBagConstraints(3, 4, 2, 1, 0.0, 0.0, GridBagConstraints.LINE_END,
                GridBagConstraints.NONE, insets, 0, 0);

        pwdLabel = new JLabel(module.getResourceAsString("pref.proxy.password") + ":");
        panel.add(pwdLabel, gbc);

        gbc = new GridBagConstraints(5, 4, 2, 1, 0.3, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, insets, 0, 0);

        // The password field
        password = new JPasswordField();
        panel.add(password, gbc);

        gbc = new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
                GridBagConstraints.NONE, insets, 0, 0);

        enableSSL = new JCheckBox(module.getResourceAsString("pref.proxy.enableSSL"));
        enableSSL.setMnemonic(module.getResourceAsInt("pref.proxy.enableSSL.mnemonic"));
        panel.add(enableSSL, gbc);

        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the combo fills the rest of row
        // 5.
        gbc = new GridBagConstraints(2, 5, 0, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
                GridBagConstraints.NONE, insets, 0, 0);

        // The combo items are a String array taken from the "pref.proxy.ssl" resource; initValues
        // later replaces the model with a new one built from the same resource.
        sslCombo = new JComboBox((String[])module.getResourceAsObject("pref.proxy.ssl"));

        // add the combo box to the panel
        panel.add(sslCombo, gbc);

        // The settings panel goes in row 0 of this panel and stretches horizontally.
        gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, insets, 0, 0);

        add(panel, gbc);

        // An empty filler panel with weighty 1.0 takes all the extra vertical space, which keeps
        // the settings panel at the top.
        gbc = new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, insets, 0, 0);

        panel = new JPanel();
        add(panel, gbc);

    }

    private void initValues() {
        // The ButtonGroup makes the two radio buttons exclusive, so at most one of them is
        // selected.
        bgp = new ButtonGroup();
        bgp.add(enableSystemProxy);
        bgp.add(enableCustomProxy);

        sslCombo.setModel(new DefaultComboBoxModel((String [])module.getResourceAsObject("pref.proxy.ssl")));

        // After either button is clicked, Handler recomputes which fields are editable.
        enableSystemProxy.addActionListener(handler);
        enableCustomProxy.addActionListener(handler);

        // The combo is enabled only while the checkbox is checked; calling setSelected from
        // getPrefs or defaultPrefs also fires this listener.
        enableSSL.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent ev) {
                JCheckBox src = (JCheckBox) ev.getSource();
                if (src.isSelected()) {
                    sslCombo.setEnabled(true);
                } else {
                    sslCombo.setEnabled(false);
                }
            }
        });
    }

    /**
     * Save the configuration for proxy options into the preferences.
     * 
     */
    @Override
    public void savePrefs() {
        // enableSystemProxy is null until initUI has run.
        if (enableSystemProxy == null) {
            return; // not initilized
        }

        Preferences prefs = module.getPreferences();

        // an empty or non-numeric port falls back to the default port
        int proxyPort;
        try {
            // For example, " 8080 " trims and parses to 8080, while "" or "80a" throws and the
            // default is used; any text that parses, even a negative number, is stored as it is.
            proxyPort = Integer.parseInt(port.getText().trim());
        } catch (NumberFormatException e) {
            proxyPort = UIManager.getInt("Pref.proxyPort");
        }

        // Both radio states are stored under separate keys.
        prefs.put("calendar.proxy.enableSystemProxy", enableSystemProxy.isSelected());
        prefs.put("calendar.proxy.enableCustomProxy", enableCustomProxy.isSelected());
        prefs.put("calendar.proxy.httpProxy", httpProxy.getText());
        prefs.put("calendar.proxy.proxyPort", proxyPort);
        prefs.put("calendar.proxy.userName", userName.getText());
        prefs.put("calendar.proxy.password", password.getText());
        prefs.put("calendar.proxy.enableSSL", enableSSL.isSelected());
        // The index is stored rather than the item text, so it depends on the order of the
        // resource array.
        prefs.put("calendar.proxy.sslChoice", sslCombo.getSelectedIndex());
    }

    /**
     * Read the configuration for proxy options into the preference dialog.
     * 
     */
    @Override
    public void getPrefs() {
        if (enableSystemProxy == null) {
            return; // not initilized
        }

        Preferences prefs = module.getPreferences();

        enableSystemProxy.setSelected(prefs.get("calendar.proxy.enableSystemProxy",
                                                UIManager.getBoolean("Pref.enableSystemProxy")));
        enableCustomProxy.setSelected(prefs.get("calendar.proxy.enableCustomProxy",
                            		            UIManager.getBoolean("Pref.enableCustomProxy")));
        httpProxy.setText(prefs.get("calendar.proxy.httpProxy",
                                    UIManager.getString("Pref.httpProxy")));
        // The port is stored as an int and shown as text; when neither a stored value nor a
        // UIManager default exists, getInt returns 0 and the field shows "0".
        port.setText(String.valueOf(prefs.get("calendar.proxy.proxyPort",
                                              UIManager.getInt("Pref.proxyPort"))));
        userName.setText(prefs.get("calendar.proxy.userName",
                                   UIManager.getString("Pref.proxyUser")));
        password.setText(prefs.get("calendar.proxy.password",
                                   UIManager.getString("Pref.proxyPwd")));
        enableSSL.setSelected(prefs.get("calendar.proxy.enableSSL",
                                        UIManager.getBoolean("Pref.enableSSL")));

		int i = prefs.get("calendar.proxy.sslChoice", UIManager.getInt("Pref.SSLChoice"));
        // getItemAt returns null for an index outside the list, so a stored 5 with three items, or
        // -1, selects item 0.
        sslCombo.setSelectedIndex(sslCombo.getItemAt(i) == null ? 0 : i);

        // The radio state that was just loaded decides whether the custom fields can be edited.
        if (enableSystemProxy.isSelected()) {
            enableCompGroup(false); // no editable
        } else {
            enableCompGroup(true);  // editable
        }
    }

    /**
     * Reset the preference dialog to the default configuration of proxy options. 
     * 
     */
    @Override
    public void defaultPrefs() {
        if (enableSystemProxy == null) {
            return; // not initilized
        }

        enableSystemProxy.setSelected(UIManager.getBoolean("Pref.enableSystemProxy"));
        enableCustomProxy.setSelected(UIManager.getBoolean("Pref.enableCustomProxy"));
        httpProxy.setText("");
        // The port field is cleared, so the savePrefs call below stores the "Pref.proxyPort"
        // default.
        port.setText("");
        userName.setText("");
        password.setText("");
        enableSSL.setSelected(UIManager.getBoolean("Pref.enableSSL"));
        sslCombo.setSelectedIndex(0);

        // The reset values are written to the preferences at once, so a reset persists without a
        // separate save.
        savePrefs();

        if (enableSystemProxy.isSelected()) {
            enableCompGroup(false); // no editable
        } else {
            enableCompGroup(true);  // editable
        }
    }

    /**
     * setEditable(false) leaves the text fields enabled but read-only, so their text stays
     * visible; the labels, the checkbox and the combo are disabled instead.
     */
    private void enableCompGroup(boolean b) {
        httpProxy.setEditable(b);
        port.setEditable(b);
        userName.setEditable(b);
        password.setEditable(b);
        enableSSL.setEnabled(b);
        sslCombo.setEnabled(b);
        httpLabel.setEnabled(b);
        portLabel.setEnabled(b);
        userLabel.setEnabled(b);
        pwdLabel.setEnabled(b);
    }

    private class Handler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent ev) {
            // Reads the current selection rather than the event source, so a click on either
            // button gives the same result.
            if (enableSystemProxy.isSelected()) {
                enableCompGroup(false);
            } else {
                enableCompGroup(true);
            }
        }
    }

    /**
     * Shows the panel alone in a frame; init runs before pack so that pack sizes the frame to the
     * finished components.
     */
    public static void main(String[] args) {
        ProxyPrefPanel proxyPrefPanel = new ProxyPrefPanel();
        JFrame frame = new JFrame();
        frame.getContentPane().add(proxyPrefPanel);
        proxyPrefPanel.init();
        frame.pack();
        frame.setLocation(300, 300);
        frame.show();
    }
}
