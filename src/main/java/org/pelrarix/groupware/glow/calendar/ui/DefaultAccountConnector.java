/*
 * Supplies the connection form for one calendar account and opens a cached calendar store from its
 * values. getComponent builds the form lazily. installed then disables the OK button and focuses
 * the host field, so getComponent must run first or installed dereferences a null UI. Each edit in
 * a tagged field or each folder radio click re-evaluates whether OK is enabled.
 * getConnectionProperties turns the tagged fields, the folder choice and the category into a
 * Properties object, which connect hands to SessionFactory to open a session and its store.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Layout;
import com.sun.java.swing.app.Module;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.pelrarix.groupware.glow.calendar.cache.CachedCalendarSession;
import org.pelrarix.groupware.glow.calendar.cache.CachedCalendarStore;
import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.common.service.SessionFactory;

public class DefaultAccountConnector extends AccountConnector {
    private UI                       _ui;
    /**
     * Resource path given as the icon key; getIcon casts it back to String.
     */
    private Object                   _icon;
    /**
     * Category string: it decides whether the form has an email row and is copied into the
     * connection properties under "category".
     */
    private String                   _category;

    public DefaultAccountConnector(String id, String name, String iconKey, String category) {
        super(id, name);
        _icon = iconKey;
        _category = category;
    }

    /**
     * The form is created on first call and reused until uninstalled clears it, after which the
     * next call builds a fresh form with empty fields.
     */
    public java.awt.Component getComponent() {
        if(_ui == null) {
            _ui = new UI();
        }
        return _ui.getPanel();
    }

    /**
     * The path resolves through Class.getResource relative to this class; a missing resource
     * yields null, and each call creates a new ImageIcon.
     */
    public Icon getIcon() {
        URL     iconResource = getClass().getResource((String)_icon);

        if(iconResource != null) {
            return new ImageIcon(iconResource);
        }
        return null;
    }

    protected void installed() {
        // OK starts disabled because the fields are still empty.
        setConnectEnabled(false);
        _ui.installed();
    }

    /**
     * Dropping the form means the next getComponent call rebuilds it.
     */
    protected void uninstalled() {
        _ui = null;
    }

    protected void cancel() {
    }
    
    protected void setConnectEnabled(boolean enabled) {
        // The OK button is not held here; it is looked up each time through the layout registered
        // in UIManager under "CalendarConnector.layout", so that entry must be present.
        Layout layout = (Layout)UIManager.get("CalendarConnector.layout");
        JButton okButton = (JButton)layout.getComponent(this,
                CalendarLayout.L_CC, CalendarLayout.L_CC_OK_BUTTON);

        okButton.setEnabled(enabled);
    }

    protected Properties getConnectionProperties() {
        return _ui.getConnectionProperties();
    }

    /**
     * Connects the session, fetches its store and opens it. Any ServiceException from these steps
     * is logged and turned into a null return, so callers must handle null.
     */
    protected CachedCalendarStore connect(Properties connectionProperties) {
        CachedCalendarSession session = (CachedCalendarSession)
                SessionFactory.getCachedSession(connectionProperties);
        Module                 module = CalendarController.getCalendarController();
        
        try {
            session.connect();
            CachedCalendarStore store = session.getCalStore();
            store.open();
            module.log("Store opened");
            return store;
        }
        catch(ServiceException se) {
            module.log("Exception connect store", se);
            return null;
        }
    }

    public String toString() {
        return getClass().getName()+"@"+hashCode()+"["+"name="+getName()+
                ",id="+getID()+",category="+_category+"]";
    }

    // Client property marking the fields whose text goes into the connection properties.
    private static Object            PROPERTY_KEY = new Object();

    /**
     * Form state for the connector, listening both to text documents and to the folder radio
     * buttons. Rows 0 to 3 hold host, port, user and password, row 4 holds email or a blank field,
     * and row 5 holds the folder panel spanning both columns.
     */
    private class UI implements ActionListener, DocumentListener {
        private JPanel               _panel;
        private JRadioButton         _defaultRB;
        private JTextField           _folderTF;
        private JTextField           _hostTF;
        private JTextField           _portTF;
        
        UI() {
            int xSpacing = UIManager.getInt("UI.xSpacing");
            int ySpacing = UIManager.getInt("UI.ySpacing");
            Module module = CalendarController.getCalendarController();

            _panel = new JPanel(new GridBagLayout());
            
            _panel.add(new JLabel(module.getResourceAsString("calendar.host")), 
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.EAST, GridBagConstraints.NONE, 
                            new Insets(ySpacing, xSpacing, 0, xSpacing), 0, 0));
            
            _hostTF = createTextField("host");
            _panel.add(_hostTF, 
                    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, 
                            GridBagConstraints.CENTER,
                            GridBagConstraints.HORIZONTAL,
                            new Insets(ySpacing, 0, 0, xSpacing), 0, 0));

            _panel.add(new JLabel(module.getResourceAsString("calendar.port")), 
                                  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.EAST, 
                                          GridBagConstraints.NONE, 
                                          new Insets(ySpacing, xSpacing, 0, 
                                                  xSpacing), 0, 0));
            _portTF = createTextField("port");
            _panel.add(_portTF, 
                                  new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, 
                                          GridBagConstraints.CENTER,
                                          GridBagConstraints.HORIZONTAL,
                                          new Insets(ySpacing, 0, 0, xSpacing), 0, 0));

            _panel.add(new JLabel(module.getResourceAsString("calendar.user")), 
                                  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.EAST, 
                                          GridBagConstraints.NONE, 
                                          new Insets(ySpacing, xSpacing, 0, 
                                                  xSpacing), 0, 0));
            _panel.add(createTextField("user"), 
                                  new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, 
                                          GridBagConstraints.CENTER,
                                          GridBagConstraints.HORIZONTAL,
                                          new Insets(ySpacing, 0, 0, xSpacing), 0, 0));

            _panel.add(new JLabel(module.getResourceAsString("calendar.password")), 
                                  new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.EAST, 
                                          GridBagConstraints.NONE, 
                                          new Insets(ySpacing, xSpacing, 0, 
                                                  xSpacing), 0, 0));
            _panel.add(createPasswordField("password"), 
                                  new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, 
                                          GridBagConstraints.CENTER,
                                          GridBagConstraints.HORIZONTAL,
                                          new Insets(ySpacing, 0, 0, xSpacing), 0, 0));

            // Only the "calendar.exchange" category gets a labelled, tagged email field, so only
            // then is email required and sent.
            if(_category.compareTo("calendar.exchange") == 0) {
                _panel.add(new JLabel(module.getResourceAsString("calendar.email")), 
                                      new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.EAST, 
                                              GridBagConstraints.NONE, 
                                              new Insets(ySpacing, xSpacing, 0, 
                                                      xSpacing), 0, 0));
                _panel.add(createTextField("email"), 
                                      new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, 
                                              GridBagConstraints.CENTER,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(ySpacing, 0, 0, xSpacing), 0, 0));
            } else {
                // Other categories get a read-only, borderless, untagged field in the email row;
                // with no tag it neither blocks OK nor adds a property.
                JTextField emailTF = new JTextField(20);
                emailTF.setEditable(false);
                emailTF.setBorder(null);
                _panel.add(emailTF, 
                                      new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, 
                                              GridBagConstraints.CENTER,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(ySpacing + 4, 0, 0, xSpacing), 0, 0));
            }
            JPanel           folderPanel = new JPanel(new GridBagLayout());
            folderPanel.setBorder(new TitledBorder(module.getResourceAsString("calendar.folder")));
            _panel.add(folderPanel, new GridBagConstraints(0, 5, 2, 1, 1.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL,
                    new Insets(ySpacing, xSpacing, 0, xSpacing), 0, 0));

            JPanel           buttonPanel = new JPanel(new FlowLayout(
                    FlowLayout.CENTER, xSpacing, 0));
            // Grouping the two radio buttons makes them mutually exclusive, so exactly one of
            // default and other folder stays selected.
            ButtonGroup      folderBG = new ButtonGroup();
            
            _defaultRB = new JRadioButton(module.getResourceAsString(
                                                  "calendar.defaultFolder"));
            _defaultRB.setSelected(true);
            _defaultRB.addActionListener(this);
            folderBG.add(_defaultRB);
            buttonPanel.add(_defaultRB);
            {
                JRadioButton otherRB = new JRadioButton(module.getResourceAsString(
                                                                "calendar.otherFolder"));
                otherRB.addActionListener(this);
                buttonPanel.add(otherRB);
                folderBG.add(otherRB);
            }
            folderPanel.add(buttonPanel, new GridBagConstraints(0, 0, 1, 1,
                            0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.NONE,
                            new Insets(ySpacing, xSpacing, 0, xSpacing), 0, 0));
            // The folder field is untagged and sits inside folderPanel, not directly in _panel, so
            // updateEnabledState and getConnectionProperties treat it separately. It is editable
            // only while the other-folder option is chosen.
            _folderTF = new JTextField(20);
            _folderTF.getDocument().addDocumentListener(this);
            _folderTF.setEditable(false);
            folderPanel.add(_folderTF, new GridBagConstraints(0, 1, 1, 1, 1.0,
                    0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(ySpacing, xSpacing, ySpacing, xSpacing), 0, 0));

            String port = module.getResourceAsString("calendar.port.default");

            // The port field already has its document listener from createTextField, so setting
            // the default port here runs updateEnabledState during construction.
            _portTF.setText(port);
        }
        
        private Component getPanel() {
            return _panel;
        }

        /**
         * The client property value becomes the key under which getConnectionProperties stores
         * this field's text; tagged fields must also be non-empty before OK is enabled.
         */
        private JTextField createTextField(String key) {
            JTextField field = new JTextField(20);
            
            field.getDocument().addDocumentListener(this);
            field.putClientProperty(PROPERTY_KEY, key);
            return field;
        }
        
        /**
         * JPasswordField extends JTextField, so the JTextField casts that scan tagged components
         * also work for the password field.
         */
        private JPasswordField createPasswordField(String key) {
            JPasswordField field = new JPasswordField(20);
            
            field.getDocument().addDocumentListener(this);
            field.putClientProperty(PROPERTY_KEY, key);
            return field;
        }
        
        /**
         * Enables OK first, then disables it if a rule fails. Rule one: the other-folder option
         * needs a non-empty folder. Rule two: every tagged direct child of _panel must be
         * non-empty; e.g. host "mail" with an empty port leaves OK disabled.
         */
        private void updateEnabledState() {
            setConnectEnabled(true);

            if(!_defaultRB.isSelected() &&
               _folderTF.getDocument().getLength() == 0) {
                setConnectEnabled(false);
                return;
            } 
            for(Component component : _panel.getComponents()) {
                if(component instanceof JComponent) {
                    Object key = ((JComponent)component).getClientProperty(
                                            PROPERTY_KEY);
                    if(key != null &&
                       ((JTextField)component).getDocument().getLength() == 0) {
                        setConnectEnabled(false);
                        return;
                    }
                }
            }
        }

        private void installed() {
            _hostTF.requestFocus();
        }

        /**
         * Values are not checked here; empty strings go in unchanged, and the enabled-state rules
         * only govern when OK can be pressed.
         */
        private Properties getConnectionProperties() {
            Properties     props = new Properties();

            // The folder is sent only when the other-folder option is chosen; with the default
            // folder the "cal.folder" key is absent.
            if(!_defaultRB.isSelected()) {
                props.put("cal.folder", _folderTF.getText());
            }
            for(Component component : _panel.getComponents()) {
                if(component instanceof JComponent) {
                    Object key = ((JComponent)component).getClientProperty(
                                            PROPERTY_KEY);
                    if(key != null) {
                        // Keys come from the client property: host, port, user, password, plus
                        // email for the Exchange category.
                        props.put(key, ((JTextField)component).getText());
                    }
                }
            }
            props.put("category", _category);
            return props;
        }

        public void insertUpdate(DocumentEvent e) {
            updateEnabledState();
        }
        
        public void removeUpdate(DocumentEvent e) {
            updateEnabledState();
        }
        
        /**
         * Attribute-only changes leave the text length unchanged, so they cannot affect the
         * enabled state.
         */
        public void changedUpdate(DocumentEvent e) {
        }
        
        /**
         * Both radio buttons report here: the folder field becomes editable only for the
         * other-folder option, and the folder rule changes with it, so the state is re-evaluated.
         */
        public void actionPerformed(ActionEvent e) {
            _folderTF.setEditable(!_defaultRB.isSelected());
            updateEnabledState();
        }
    }
}
