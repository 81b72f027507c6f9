/*
 * Shows a modal preferences dialog that lists the user's calendar accounts and edits the SMTP mail
 * settings, opening nested modal dialogs to create or edit one account at a time. The constructor
 * builds the main panel, wires the listeners, fills the fields from module preferences and
 * subscribes to the account manager so the list rebuilds whenever accounts change. The inner
 * Handler receives every button, radio, document and mouse event and dispatches on action command
 * strings. getCalendarEditPanel builds a new edit form on each call and reassigns the shared
 * edit-field members, so Handler always reads the most recently opened form. Account data goes to
 * and from CalendarAccountManager as java.util.Properties, while the mail settings go to module
 * preferences only when the main OK button is pressed.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Layout;
import com.sun.java.swing.app.Module;
import com.sun.java.swing.app.Preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.pelrarix.groupware.glow.application.LocalDefaults;
import org.pelrarix.groupware.glow.calendar.ui.preference.AppearancePrefPanel;
import org.pelrarix.groupware.glow.common.service.Session;
import org.pelrarix.groupware.glow.common.service.SessionFactory;
import org.pelrarix.groupware.glow.contact.connector.ldap.LdapContactSession;

/**
 * Singleton-style dialog: getInstance creates one lazily, and the constructor is public as well;
 * every instance registers itself with CalendarAccountManager.
 */
public class AccountController extends JDialog
	implements PropertyChangeListener {

    /*
    *  edit dialog type
    */
    public enum EditDialogType {
		/**
		 * ACCOUNT_NEW and ACCOUNT_NEW_CONNECT add the account-type radio panel to the form and
		 * start with OK disabled; ACCOUNT_EDIT leaves the radio panel out and starts with OK
		 * enabled, which shifts every later panel index down by one.
		 */
		ACCOUNT_NEW,
	    	ACCOUNT_NEW_CONNECT,
		ACCOUNT_EDIT,
	};

	/*
	* singleton
	*/
    private static AccountController INSTANCE = null;
    /**
     * The instance is created on the first call and reused after that, so later calls return the
     * same dialog along with whatever field state it already holds.
     */
    public static AccountController getInstance() {
	if (INSTANCE == null)
	    INSTANCE = new AccountController();
	return INSTANCE;
    }

    // Basic Panel component.
	private JPanel basicPanel = new JPanel(new GridBagLayout());

	// Calendar list
	private JList  calAccountList;
	/**
	 * The edit, remove and default buttons are enabled only while getCalendarAccounts finds at
	 * least one non-local account.
	 */
	private JButton newCalAccountBtn;
	private JButton editCalAccountBtn;
	private JButton removeCalAccountBtn;
	private JButton defaultCalAccountBtn;

	// Account edit dialog buttons
	private JButton calAccountOkBtn;
	/**
	 * The OK button of the most recently built edit form. It stays null until the first
	 * getCalendarEditPanel call, which is why updateEnableState checks for null.
	 */
	private JButton calAccountCancelBtn;

	//Bottom button component.
	private JButton OKButton;
	/**
	 * The main dialog OK button is enabled only while mailPort parses to a positive integer;
	 * updateEnableState decides this.
	 */
	private JButton CancelButton;

	// text fields
	private JTextField  mailServer;
	/**
	 * mailUser and mailRemPwdCheckBox, together with userNameLabel, are enabled only while
	 * mailAuthCheckBox is selected.
	 */
	private JTextField  mailUser;	
	/**
	 * From calendarHost down to contactPort except mailPort and defaultSMTPAccount, these fields
	 * are replaced each time getCalendarEditPanel runs, so they belong to the latest edit form and
	 * not to the main dialog.
	 */
	private JTextField  calendarHost;
	private JTextField  mailPort;
	private JTextField  defaultSMTPAccount;
	private JTextField  calendarPort;
	private JTextField  calendarUser;
	private JTextField  owa;
	private JTextField  publicServer;
	private JTextField  email;
	private JTextField 	contactHost;
	private JTextField 	contactPort;

	// checkboxes
	private JCheckBox   mailAuthCheckBox;
	/**
	 * calSSLCheckBox, exchangeCertificateCheckBox and contactSSLcheckBox are saved into account
	 * properties as "1" or "0" strings.
	 */
	private JCheckBox   calSSLCheckBox;
	private JCheckBox   exchangeCertificateCheckBox;
	private JCheckBox   contactSSLcheckBox;
	private JCheckBox 	calRemPwdCheckBox;

	private JCheckBox   mailRemPwdCheckBox;
	/**
	 * Kept as a field so the authenticate checkbox can grey the label out together with its text
	 * field.
	 */
	private JLabel		userNameLabel;

	/**
	 * Its items come from the resource "pref.contact.versions", and the selected string is stored
	 * as contact.ldapVersion.
	 */
	private JComboBox	contactLdapVersionComboBox;

	/**
	 * The two radios share a ButtonGroup; the selected one decides the category ("calendar.socs"
	 * or "calendar.exchange") and id of a new account.
	 */
	private JRadioButton calSunOneAccountRadioButton;
	private JRadioButton calExchangeAccountRadioButton;

	// bottom button panel
	private JPanel      buttonPanel;

	// calendar account list model
	private DefaultListModel	callistModel;

	// Other class member  
	private Module         module;
	/**
	 * A single Handler instance serves as action, document and mouse listener for all controls,
	 * including those of nested edit dialogs.
	 */
	private Handler        handler;
	/**
	 * Maps the label shown in calAccountList to its CalendarAccount; getCalendarAccounts rebuilds
	 * it from scratch, so list and map stay in step.
	 */
	private Map			   calaccountIdMap = new HashMap();
	/**
	 * The account chosen by the last edit, remove or default action; the edit dialog and
	 * updateEnableState read its category, so it must be set before an ACCOUNT_EDIT form is shown.
	 */
	private CalendarAccount currentAccount;

	/**
	 * Rebuilt by initStyleComboBox for every edit form; its selected index is stored as the
	 * account's defaultstyle.
	 */
	private JComboBox		styleComboBox;
	private StyleRenderer	styleRenderer;
	/**
	 * An editable combo filled by onFind or by a stored contact.basedn; the selected item becomes
	 * contact.basedn.
	 */
	private JComboBox		basednComboBox;
	private JButton			basednFindBtn;

	/**
	 * The order matters: initUI sets module and handler and creates the components, initValues
	 * attaches listeners to those components, and getPrefs then reads preferences through module.
	 */
	public AccountController() {
		// The owner frame is the window that holds the calendar controller's panel, and the true
		// argument makes this dialog modal.
		super((Frame)SwingUtilities.
			  getWindowAncestor(CalendarController.getCalendarController().getPanel()), true);
		initUI();
		initValues();
		getPrefs();
		
		CalendarAccountManager manager = CalendarAccountManager.getAccountManager();
		// From now on, "account" property changes from the manager rebuild the list through
		// propertyChange.
		manager.addPropertyChangeListener(this);

   		getContentPane().add(basicPanel);
		setTitle(module.getResourceAsString("pref.account.title"));
		pack();
		setLocation(300, 300);
	}

	/**
	 * Builds the three rows of basicPanel: calendar accounts with their side buttons at row 0, the
	 * mail panel at row 1 and the OK/Cancel panel at row 2.
	 */
	private void initUI() {
		module = CalendarController.getCalendarController();
		handler = new Handler();

		int xSpacing = UIManager.getInt("UI.xSpacing");
		int ySpacing = UIManager.getInt("UI.ySpacing");
		
		setName(module.getResourceAsString("pref.account.name"));
		GridBagConstraints         gbc;
		Insets                     insets;
		Border                     border;

		// Add spaces to the border of basicPanel.
		gbc = new GridBagConstraints();
		insets = new Insets(ySpacing, xSpacing, ySpacing, xSpacing);
		border = new EmptyBorder(insets);
		basicPanel.setBorder(border);

		// Add calendar panel
		JPanel subp = new JPanel(new GridBagLayout());
		subp.setBorder(new TitledBorder(
						   module.getResourceAsString("pref.calendar.title")));
		// GridBagLayout copies the constraints, insets included, when a component is added, so
		// changing insets and gbc afterwards does not move components that were already placed.
		insets.set(0, xSpacing, ySpacing, xSpacing);
		gbc.insets = insets;
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridheight = 4;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		callistModel = new DefaultListModel();
		calAccountList = new JList(callistModel);
		JScrollPane sp = new JScrollPane(calAccountList);
		subp.add(sp, gbc);
		// New Button
		gbc.gridx += 1;
		// The buttons sit in column 2 next to the list, which spans four rows (gridheight 4), so
		// rows 1 to 4 hold new, edit, remove and default.
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		newCalAccountBtn = new JButton(module.getResourceAsString("pref.account.newbtn"));
		subp.add(newCalAccountBtn, gbc);
		newCalAccountBtn.setMnemonic(module.getResourceAsInt("pref.account.newbtn.mnemonic"));

		// Edit Button
		gbc.gridy += 1;
		editCalAccountBtn = new JButton(module.getResourceAsString("pref.account.editbtn"));
		subp.add(editCalAccountBtn, gbc);
		editCalAccountBtn.setMnemonic(module.getResourceAsInt("pref.account.editbtn.mnemonic"));

		// Remove Button
		gbc.gridy += 1;
		removeCalAccountBtn = new JButton(module.getResourceAsString("pref.account.removebtn"));
		subp.add(removeCalAccountBtn, gbc);
		removeCalAccountBtn.setMnemonic(module.getResourceAsInt("pref.account.removebtn.mnemonic"));

		// Default Button
		gbc.gridy += 1;
		defaultCalAccountBtn = new JButton(module.getResourceAsString("pref.account.defaultbtn"));
		subp.add(defaultCalAccountBtn, gbc);
		defaultCalAccountBtn.setMnemonic(module.getResourceAsInt("pref.account.defaultbtn.mnemonic"));

		// Add subp to basicPanel
		gbc = new GridBagConstraints(0, 0,             
												1, 1, 1.0, 0.5,                  
												GridBagConstraints.CENTER,       
												GridBagConstraints.BOTH,         
												insets, 0, 0);                   
		// The calendar section takes half the vertical weight (0.5) and fills both ways, so the
		// list grows when the dialog is resized.
		basicPanel.add(subp, gbc);

		// Add Mail panel 
		subp = new JPanel(new GridBagLayout());
	        // Mail panel grid: row 1 holds server and port, row 2 the authenticate box, row 3 user
	        // and remember-password, row 4 the default sender address.
	        subp.setBorder(new TitledBorder(
		    module.getResourceAsString("pref.mail.title")));
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		// Mail server label.
		JLabel label = new JLabel(module.getResourceAsString("pref.mail.server"));
		subp.add(label, gbc);

		// Mail server text field.
		gbc.gridx = 2;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.8;
		mailServer = new JTextField(15);
		subp.add(mailServer, gbc);

		// Mail port panel
		JPanel subp1 = new JPanel(new GridBagLayout());
		// Port label and field are nested in their own subpanel, subp1, at column 3 so they stay
		// together at the right of the server field.
		gbc.gridx = 3;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.weightx = 0.0;
		subp.add(subp1, gbc);

		// port label
		gbc = new GridBagConstraints(0,1,                       //gridx, gridy
												   1, 1,         		  //gridwidth, gridheight
												   0.0, 0.0,         	  //weightx, weighty
												   GridBagConstraints.LINE_START, //anchor
												   GridBagConstraints.HORIZONTAL,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady

		// Reassigning gbc here does not affect the mail server field added earlier, because the
		// layout kept its own copy.
		label = new JLabel(module.getResourceAsString("pref.mail.port"));
		subp1.add(label, gbc);

		// port textField	
		gbc = new GridBagConstraints(1,1,                       //gridx, gridy
												   1, 1,         	   	//gridwidth, gridheight
												   0.0, 0.0,         	//weightx, weighty
												   GridBagConstraints.LINE_START, //anchor
												   GridBagConstraints.HORIZONTAL,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
		// Each edit of the port text triggers updateEnableState, which decides whether the main OK
		// button can be pressed.
		mailPort = new JTextField(4);
		mailPort.getDocument().addDocumentListener(handler);
		subp1.add(mailPort, gbc);

		// Authenticate CheckBox
		gbc.gridx = 1;
		// Row 2 spans two columns starting at column 1, so the checkbox lines up under the server
		// label.
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.fill = GridBagConstraints.NONE;
		mailAuthCheckBox = new JCheckBox(module.getResourceAsString("pref.mail.authenticate"));
		subp.add(mailAuthCheckBox, gbc);	

		// UserName label
		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.LINE_END;

		userNameLabel = new JLabel(module.getResourceAsString("pref.mail.user"));
		subp.add(userNameLabel, gbc);
		gbc.gridx = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = .8;
		gbc.gridwidth = 1;
		mailUser = new JTextField(6);
		subp.add(mailUser, gbc);

		gbc.gridx = 3;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.LINE_END;
		gbc.weightx = 0;
		mailRemPwdCheckBox = new JCheckBox(module.getResourceAsString("pref.mail.password"));
		subp.add(mailRemPwdCheckBox, gbc);	

		// Default address label
		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.LINE_START;
		label = new JLabel(module.getResourceAsString("pref.mail.defaultaddress"));
		subp.add(label, gbc);

		// Default address text field
		gbc.gridx = 2;
		// REMAINDER makes the address field take every column left in row 4.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.LINE_START;
		defaultSMTPAccount = new JTextField(15);
		subp.add(defaultSMTPAccount, gbc);

		// Add the subp to basicPanel.
		gbc = new GridBagConstraints(0,1,             //grixd,gridy
												   1, 1,                     			//gridwidth, gridheight
												   1.0, 0.0,         					//weightx, weighty
												   GridBagConstraints.LINE_START, //anchor
												   GridBagConstraints.HORIZONTAL,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady	
		basicPanel.add(subp, gbc);

		// Add bottom button
		gbc = new GridBagConstraints(0,2,   //gridx, gridy
                   			               1,1,		  //gridwidth, gridheight
												   1.0, 0.0,          //weightx, weighty
												   GridBagConstraints.EAST, //anchor
												   GridBagConstraints.NONE,      //fill
												   new Insets(ySpacing, //top
															  xSpacing, //left
															  ySpacing, //bottom
															  xSpacing),//right
												   0, 0);       //insets, ipadx, ipady
		// createBtnPanel also assigns OKButton, which updateEnableState needs as soon as mailPort
		// text is set in getPrefs.
		subp = createBtnPanel();
		basicPanel.add(subp, gbc);

		// Add style Display components;
		styleRenderer = new StyleRenderer();
		// The renderer is made here, before any edit form exists, because initStyleComboBox
		// installs it on each new style combo.
		styleRenderer.setToolTipText(module.getResourceAsString("pref.eventstyle.chooseText"));
	}

	/**
	 * Builds a fresh edit form and reassigns the shared edit-field members. Child order in
	 * newPanel is radio panel (new types only), general, ldap, exchange, style and buttons, so the
	 * ldap and exchange panels sit at indexes 2 and 3 for new accounts and at 1 and 2 for edits.
	 * The handler code relies on these indexes.
	 */
	public JPanel getCalendarEditPanel(EditDialogType type) {
	JPanel newPanel = new JPanel(new GridBagLayout());
		// Add calendar Edit Panel
			GridBagConstraints         gbc;
			Insets                     insets;
			Border                     border;

			// The spacing values come from UIManager, so the form follows the same look-and-feel
			// keys as the main dialog.
			int xSpacing = UIManager.getInt("UI.xSpacing");
			int ySpacing = UIManager.getInt("UI.ySpacing");

			// Add spaces to the border of newPanel.
			insets = new Insets(ySpacing, xSpacing, ySpacing, xSpacing);
			// The border uses the full spacing on all sides; the later insets.set drops the top
			// gap for the inner sections.
			border = new EmptyBorder(insets);
			newPanel.setBorder(border);
			insets.set(0, xSpacing, ySpacing, xSpacing);
			
			// Add  Radio Buttons
			JPanel subp= new JPanel(new GridBagLayout());

			// Gridwidth 0 is RELATIVE, so the radio row takes all columns but the last.
			gbc = new GridBagConstraints(0,0,         					//gridx, gridy
												   0,1,       	 					//gridwidith, gridheight
												   1.0, 0.0,         				//weightx, weighty
												   GridBagConstraints.LINE_START,   //anchor
												   GridBagConstraints.NONE,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			// The radio panel is still filled in below even when it is not added, so the radio
			// fields always exist and the edit path can read isSelected on them.
			if (type == EditDialogType.ACCOUNT_NEW || type == EditDialogType.ACCOUNT_NEW_CONNECT)
					newPanel.add(subp, gbc);

				gbc = new GridBagConstraints(0,0,                       //gridx, gridy
												   1, 1,         				 //gridwidth, gridheight
												   0, 0,         					 //weightx, weighty
												   GridBagConstraints.WEST,   //anchor
												   GridBagConstraints.NONE,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
				// The radio panel is never added for ACCOUNT_EDIT, which keeps its component out
				// of newPanel and out of the index count.
				JLabel	label = new JLabel(module.getResourceAsString("pref.calendar.choosetype"));
				subp.add(label, gbc);

				// The first radio starts selected, and its panels-hidden state matches the initial
				// setVisible(false) on the ldap and exchange panels.
				calSunOneAccountRadioButton = new JRadioButton(module.getResourceAsString("pref.calendar.sunone"));
				calSunOneAccountRadioButton.setSelected(true);
				calSunOneAccountRadioButton.setActionCommand("SUNONE_ACCOUNT");
				calSunOneAccountRadioButton.addActionListener(handler);

				calExchangeAccountRadioButton = new JRadioButton(module.getResourceAsString("pref.calendar.exchange"));
				calExchangeAccountRadioButton.setSelected(false);
				calExchangeAccountRadioButton.setActionCommand("EXCHANGE_ACCOUNT");
				calExchangeAccountRadioButton.addActionListener(handler);

				// The ButtonGroup keeps exactly one of the two radios selected.
				ButtonGroup group = new ButtonGroup();
				group.add(calSunOneAccountRadioButton);
				group.add(calExchangeAccountRadioButton);

				gbc = new GridBagConstraints(2,0,         					  //gridx, gridy
												   1,1,       		 					  //gridwidith, gridheight
												   0, 0,         					  //weightx, weighty
												   GridBagConstraints.LINE_END,  //anchor
												   GridBagConstraints.NONE,       //fill
												   insets, 0, 0);         //insets, ipadx, ipady
				subp.add(calSunOneAccountRadioButton, gbc);

				gbc = new GridBagConstraints(3,0,         					  //gridx, gridy
												   1,1,       		 					  //gridwidith, gridheight
												   0, 0,         					  //weightx, weighty
												   GridBagConstraints.LINE_END,  //anchor
												   GridBagConstraints.NONE,       //fill
												   insets, 0, 0);         //insets, ipadx, ipady
				subp.add(calExchangeAccountRadioButton, gbc);

			// Add General panel 
			subp = new JPanel(new GridBagLayout());
			// General section grid: row 1 holds host and port, row 2 the SSL box, row 3 user and
			// remember-password.
			subp.setBorder(new TitledBorder(
							   module.getResourceAsString("pref.general.title")));
			insets.set(0, xSpacing, ySpacing, xSpacing);
			gbc = new GridBagConstraints(1,1,                       //gridx, gridy
												   1, 1,         		   //gridwidth, gridheight
												   0.0, 0.0,         	   //weightx, weighty
												   GridBagConstraints.LINE_END, //anchor
												   GridBagConstraints.NONE,      //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			label = new JLabel(module.getResourceAsString("pref.general.server"));
			subp.add(label, gbc);

			gbc = new GridBagConstraints(2,1,                       //gridx, gridy
												   2, 1,         		  //gridwidth, gridheight
												   1.0, 0.0,         	  //weightx, weighty
												   GridBagConstraints.CENTER, //anchor
												   GridBagConstraints.HORIZONTAL,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			// Host, port and user listen for edits, so the form's OK button follows their contents
			// as the user types.
			calendarHost = new JTextField(15);
			calendarHost.getDocument().addDocumentListener(handler);
			subp.add(calendarHost, gbc);

			gbc = new GridBagConstraints(4,1,                       //gridx, gridy
												   1, 1,         		  //gridwidth, gridheight
												   0.0, 0.0,         	  //weightx, weighty
												   GridBagConstraints.LINE_END, //anchor
												   GridBagConstraints.NONE,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			label = new JLabel(module.getResourceAsString("pref.general.port"));
			subp.add(label, gbc);

			gbc = new GridBagConstraints(5,1,                       //gridx, gridy
												   1, 1,         		   //gridwidth, gridheight
												   0.0, 0.0,         	   //weightx, weighty
												   GridBagConstraints.CENTER, //anchor
												   GridBagConstraints.HORIZONTAL,       //fill
												   insets, 20, 0);       //insets, ipadx, ipady
			// An ipadx of 20 widens the four-column port field.
			calendarPort = new JTextField(4);
			calendarPort.getDocument().addDocumentListener(handler);
			subp.add(calendarPort, gbc);

			gbc = new GridBagConstraints(1,2,                       //gridx, gridy
												   1, 1,         		   //gridwidth, gridheight
												   0.0, 0.0,         	   //weightx, weighty
												   GridBagConstraints.LINE_START, //anchor
												   GridBagConstraints.NONE,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			calSSLCheckBox = new JCheckBox(module.getResourceAsString("pref.general.ssl"));
			subp.add(calSSLCheckBox, gbc);

			gbc = new GridBagConstraints(1,3,                       //gridx, gridy
												   1, 1,         		   //gridwidth, gridheight
												   0.0, 0.0,         	   //weightx, weighty
												   GridBagConstraints.LINE_END, //anchor
												   GridBagConstraints.NONE,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			label = new JLabel(module.getResourceAsString("pref.general.user"));
			subp.add(label, gbc);

			gbc = new GridBagConstraints(2,3,                       //gridx, gridy
												   1, 1,         		   //gridwidth, gridheight
												   1.0, 0.0,         	   //weightx, weighty
												   GridBagConstraints.CENTER, //anchor
												   GridBagConstraints.HORIZONTAL,       //fill
												   insets, 50, 0);       //insets, ipadx, ipady
			// An ipadx of 50 widens the user field beyond its six columns.
			calendarUser = new JTextField(6);
			calendarUser.getDocument().addDocumentListener(handler);
			subp.add(calendarUser, gbc);

			gbc = new GridBagConstraints(3,3,                       //gridx, gridy
												   0, 1,         		   //gridwidth, gridheight
												   1.0, 0.0,         	   //weightx, weighty
												   GridBagConstraints.CENTER, //anchor
												   GridBagConstraints.HORIZONTAL,       //fill
												   insets, 50, 0);       //insets, ipadx, ipady

			// The label resource is the same one the mail section uses for its remember-password
			// box.
			calRemPwdCheckBox = new JCheckBox(module.getResourceAsString("pref.mail.password"));
			subp.add(calRemPwdCheckBox, gbc);

			// Gridwidth 0 (RELATIVE) with weightx 1.0 stretches the general section across the
			// form.
			gbc = new GridBagConstraints(0,1,                       //gridx, gridy
												   0, 1,         		   //gridwith, gridheight
												   1.0, 0.0,         	   //weightx, weighty
												   GridBagConstraints.LINE_START, //anchor
												   GridBagConstraints.HORIZONTAL,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			newPanel.add(subp, gbc);

			// Add ldap Panel.
			subp = new JPanel(new GridBagLayout());
			// The ldap section is shown only for the exchange account type, by the radio handler
			// or by showAccountEditDialog.
			subp.setBorder(new TitledBorder(
							   module.getResourceAsString("pref.ldap.title")));
			insets.set(0, xSpacing, ySpacing, xSpacing);

			gbc = new GridBagConstraints(0,0,                       //gridx, gridy
												   1, 1,         		   //gridwidth, gridheight
												   0.0, 0.0,         	   //weightx, weighty
												   GridBagConstraints.LINE_START, //anchor
												   GridBagConstraints.NONE,      //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			label = new JLabel(module.getResourceAsString("pref.contact.server"));
			subp.add(label, gbc);

			gbc = new GridBagConstraints(1,0,                       //gridx, gridy
												   3, 1,         		  //gridwidth, gridheight
												   1.0, 0.0,         	  //weightx, weighty
												   GridBagConstraints.LINE_START, //anchor
												   GridBagConstraints.HORIZONTAL,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			contactHost = new JTextField(15);
			subp.add(contactHost, gbc);

			gbc = new GridBagConstraints(4,0,                       //gridx, gridy
												   1, 1,         		   //gridwidth, gridheight
												   0.0, 0.0,         	   //weightx, weighty
												   GridBagConstraints.LINE_END, //anchor
												   GridBagConstraints.NONE,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			label = new JLabel(module.getResourceAsString("pref.contact.port"));
			subp.add(label, gbc);

			gbc = new GridBagConstraints(5,0,                       //gridx, gridy
												   1, 1,         		   //gridwidth, gridheight
												   0.0, 0.0,         	   //weightx, weighty
												   GridBagConstraints.LINE_START, //anchor
												   GridBagConstraints.HORIZONTAL,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			contactPort = new JTextField(4);
			contactPort.getDocument().addDocumentListener(handler);
			subp.add(contactPort, gbc);

			gbc = new GridBagConstraints(0,1,                       //gridx, gridy
												   1, 1,         		   //gridwidth, gridheight
												   0.0, 0.0,         	   //weightx, weighty
												   GridBagConstraints.LINE_START, //anchor
												   GridBagConstraints.NONE,      //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			label = new JLabel(module.getResourceAsString("pref.contact.basedn"));
			subp.add(label, gbc);

			gbc = new GridBagConstraints(1,1,                       //gridx, gridy
												   3, 1,         		  //gridwidth, gridheight
												   1.0, 0.0,         	  //weightx, weighty
												   GridBagConstraints.LINE_START, //anchor
												   GridBagConstraints.HORIZONTAL,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			// The editable combo lets the user type a base DN as well as pick one found by onFind.
			basednComboBox = new JComboBox();
			basednComboBox.setEditable(true);
			subp.add(basednComboBox, gbc);

			gbc = new GridBagConstraints(5,1,                       //gridx, gridy
												   1, 1,         		   //gridwidth, gridheight
												   0.0, 0.0,         	   //weightx, weighty
												   GridBagConstraints.LINE_START, //anchor
												   GridBagConstraints.HORIZONTAL,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			// The find button runs onFind through the "FindBaseDN" command, using the host, port,
			// SSL and version fields of this same form.
			basednFindBtn =  new JButton(module.getResourceAsString("search.findpanel.text"));
			basednFindBtn.setActionCommand("FindBaseDN");
			basednFindBtn.addActionListener(handler);
			subp.add(basednFindBtn, gbc);

			gbc = new GridBagConstraints(0,2,                       //gridx, gridy
												   1, 1,         		   //gridwidth, gridheight
												   0.0, 0.0,         	   //weightx, weighty
												   GridBagConstraints.LINE_START, //anchor
												   GridBagConstraints.NONE,      //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			contactSSLcheckBox = new JCheckBox(module.getResourceAsString("pref.contact.ssl"));
			subp.add(contactSSLcheckBox, gbc);

			gbc = new GridBagConstraints(1,2,                       //gridx, gridy
												   1, 1,         		   //gridwidth, gridheight
												   0.0, 0.0,         	   //weightx, weighty
												   GridBagConstraints.LINE_END, //anchor
												   GridBagConstraints.NONE,      //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			label = new JLabel(module.getResourceAsString("pref.contact.version"));
			subp.add(label, gbc);

			gbc = new GridBagConstraints(2,2,                       //gridx, gridy
												   1, 1,         		   //gridwidth, gridheight
												   0.0, 0.0,         	   //weightx, weighty
												   GridBagConstraints.LINE_START, //anchor
												   GridBagConstraints.NONE,      //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			// The version list is read as a String array from resources; the cast fails if the
			// resource is of another type.
			contactLdapVersionComboBox = new JComboBox((String[])module.getResourceAsObject("pref.contact.versions"));
			subp.add(contactLdapVersionComboBox, gbc);

			// The panel starts hidden and is made visible only for the exchange type.
			subp.setVisible(false);

			gbc = new GridBagConstraints(0,3,                       //gridx, gridy
												   1, 1,         		   //gridwidth, gridheight
												   0.0, 0.0,         	   //weightx, weighty
												   GridBagConstraints.LINE_END, //anchor
												   GridBagConstraints.HORIZONTAL,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			// Only this second constraint is used; the one built just above is replaced before any
			// add.
			gbc = new GridBagConstraints(0,2,                       //gridx, gridy
												   0, 1,         		   //gridwidth, gridheight
												   1.0, 0.0,         	   //weightx, weighty
												   GridBagConstraints.LINE_START, //anchor
												   GridBagConstraints.HORIZONTAL,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			// The ldap section is child 2 for new-account forms and child 1 for edit forms.
			newPanel.add(subp, gbc);

			// Add Exchange Panel.
			subp = new JPanel(new GridBagLayout());
			// The exchange section holds the certificate box, OWA URL, public server and email;
			// only the email field feeds the OK-button check.
			subp.setBorder(new TitledBorder(
							   module.getResourceAsString("pref.exchange.title")));
			gbc = new GridBagConstraints(1,1,                       //gridx, gridy
												   2, 1,         		   //gridwidth, gridheight
												   0.0, 0.0,         	   //weightx, weighty
												   GridBagConstraints.LINE_START, //anchor
												   GridBagConstraints.NONE,      //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			exchangeCertificateCheckBox = new JCheckBox(module.getResourceAsString("pref.exchange.certification"));
			subp.add(exchangeCertificateCheckBox, gbc);

			gbc = new GridBagConstraints(1,2,                       //gridx, gridy
												   1, 1,         		   //gridwidth, gridheight
												   0.0, 0.0,         	   //weightx, weighty
												   GridBagConstraints.LINE_END, //anchor
												   GridBagConstraints.NONE,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			label = new JLabel(module.getResourceAsString("pref.exchange.owa"));
			subp.add(label, gbc);

			gbc = new GridBagConstraints(2,2,                       //gridx, gridy
												   5, 1,         		   //gridwidth, gridheight
												   1.0, 0.0,         	   //weightx, weighty
												   GridBagConstraints.LINE_START, //anchor
												   GridBagConstraints.HORIZONTAL,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			owa = new JTextField();
			subp.add(owa, gbc);

			gbc = new GridBagConstraints(1,3,                       //gridx, gridy
												   1, 1,         		  //gridwith, gridheight
												   0.0, 0.0,         	  //weightx, weighty
												   GridBagConstraints.LINE_END, //anchor
												   GridBagConstraints.NONE,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			label = new JLabel(module.getResourceAsString("pref.exchange.public"));
			subp.add(label, gbc);

			gbc = new GridBagConstraints(2,3,                       //gridx, gridy
												   1, 1,         		  //gridwidth, gridheight
												   1.0, 0.0,         	  //weightx, weighty
												   GridBagConstraints.LINE_START, //anchor
												   GridBagConstraints.HORIZONTAL,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			publicServer = new JTextField();
			subp.add(publicServer, gbc);

			// Hiding the panel here, before its last row is added, still hides the email row,
			// because visibility applies to the whole panel.
			subp.setVisible(false);

			gbc = new GridBagConstraints(1,4,                       //gridx, gridy
												   1, 1,         		  //gridwidth, gridheight
												   0.0, 0.0,         	  //weightx, weighty
												   GridBagConstraints.LINE_END, //anchor
												   GridBagConstraints.NONE,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			label = new JLabel(module.getResourceAsString("pref.exchange.email"));
			subp.add(label, gbc);

			gbc = new GridBagConstraints(2,4,                       //gridx, gridy
												   1, 1,         		  //gridwidth, gridheight
												   1.0, 0.0,         	  //weightx, weighty
												   GridBagConstraints.LINE_START, //anchor
												   GridBagConstraints.HORIZONTAL,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			// The email field is watched so that, for the exchange type, the OK button waits for a
			// value that passes isEmailAddr.
			email = new JTextField();
			email.getDocument().addDocumentListener(handler);
			subp.add(email, gbc);

			gbc = new GridBagConstraints(0,3,                       //gridx, gridy
												   0, 1,         		  //gridwidth, gridheight
												   1.0, 0.0,         	  //weightx, weighty
												   GridBagConstraints.LINE_START, //anchor
												   GridBagConstraints.HORIZONTAL,       //fill
												   insets, 0, 0);       //insets, ipadx, ipady
			newPanel.add(subp, gbc);

			// style
			GridLayout layout = new GridLayout(1,3);
			// A one-row, three-column grid holds the label, the style combo and an empty label
			// that fills the third cell.
			layout.setHgap(xSpacing);
			subp = new JPanel(layout);
			newPanel.add(subp, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, 
								  GridBagConstraints.WEST, 
								  GridBagConstraints.HORIZONTAL,
								  new Insets(ySpacing, xSpacing, ySpacing, xSpacing),
								  0, 0));
			subp.setBorder(new TitledBorder(
						   module.getResourceAsString("pref.display.title")));
			label = new JLabel(module.getResourceAsString("pref.display.eventstyle"));
			subp.add(label);
			// initStyleComboBox must run before styleComboBox is added, because it replaces the
			// field with a new combo.
			initStyleComboBox();
			subp.add(styleComboBox);
			label = new JLabel();
			subp.add(label);

			
			// buttons
			layout = new GridLayout(1,2);
			// This local buttonPanel hides the field of the same name, so the main dialog's button
			// panel is left as it was.
			layout.setHgap(xSpacing);
			JPanel buttonPanel = new JPanel(layout);
			newPanel.add(buttonPanel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, 
													  GridBagConstraints.EAST, 
													  GridBagConstraints.NONE,
													  new Insets(ySpacing, xSpacing, ySpacing, xSpacing),
													  0, 0));

				// The action command set below also marks the form mode, and updateEnableState
				// reads it back to pick its validation rule.
				calAccountOkBtn = new JButton(module.getResourceAsString("pref.account.okbtn"));

				// New forms start with OK disabled until updateEnableState sees valid fields; edit
				// forms start enabled.
				if (type == EditDialogType.ACCOUNT_NEW) {
					calAccountOkBtn.setActionCommand("ACCOUNT_NEW_OK");
					calAccountOkBtn.setEnabled(false);
				} else if (type == EditDialogType.ACCOUNT_NEW_CONNECT) {
					calAccountOkBtn.setActionCommand("ACCOUNT_CONNECT_OK");
					calAccountOkBtn.setEnabled(false);
				} else if (type == EditDialogType.ACCOUNT_EDIT) {
					calAccountOkBtn.setActionCommand("ACCOUNT_EDIT_OK");
					calAccountOkBtn.setEnabled(true);
				}
				// The cancel button only disposes this nested dialog; the main dialog stays open.
				calAccountOkBtn.addActionListener(handler);
				buttonPanel.add(calAccountOkBtn);

				calAccountCancelBtn = new JButton(module.getResourceAsString("pref.account.cancelbtn"));
				calAccountCancelBtn.setActionCommand("ACCOUNT_CANCEL");
				calAccountCancelBtn.addActionListener(handler);
				buttonPanel.add(calAccountCancelBtn);
		
				// set default port
				calendarPort.setText(UIManager.getString("Pref.calendar.port"));
				// Setting the default ports fires the document listeners, so updateEnableState
				// runs once the form is complete. For ACCOUNT_EDIT, currentAccount must already be
				// set, because that branch reads its category.
				contactPort.setText(UIManager.getString("Pref.contact.port"));
			// The caller adds the returned panel as the only child of a new dialog's content pane,
			// which the radio handler reaches through getComponent(0).
			return newPanel;
	}

	/**
	 * Assigns the buttonPanel, OKButton and CancelButton fields and returns the panel for initUI
	 * to place at the bottom right.
	 */
	private JPanel createBtnPanel() {
		int xSpacing = UIManager.getInt("UI.xSpacing");

		GridLayout layout = new GridLayout(1,2);
		layout.setHgap(xSpacing);
		// A two-column GridLayout makes OK and Cancel the same width.
		buttonPanel = new JPanel(layout);

		// Add the OK button.
		OKButton = new JButton(module.getResourceAsString("pref.button.ok"));
		OKButton.setActionCommand("OK");
		OKButton.addActionListener(handler);
		buttonPanel.add(OKButton);
		
		// Add the Cancel button.
		CancelButton = new JButton(module.getResourceAsString("pref.button.cancel"));
		CancelButton.setActionCommand("CANCEL");
		CancelButton.addActionListener(handler);
		buttonPanel.add(CancelButton);
		return buttonPanel;
	}

	/**
	 * Loads event styles from preferences into a new combo. If no style count is stored yet, the
	 * UIManager defaults are written to preferences first, so each later call reads the same saved
	 * set.
	 */
	private void initStyleComboBox() {
		Preferences prefs = module.getPreferences();
		styleComboBox = new JComboBox();
		// A stored count of 0, or a missing one, counts as "never saved", and the defaults are
		// seeded below.
		int count = prefs.get("event.style.count", 0);
		if (count == 0) {
			// Each default style i is saved under "event.style.i" with a font name, five RGB
			// colours keyed by STYLE_COLOR_NAME and a name "Default" plus i+1, so style 0 becomes
			// "Default1".
			count = UIManager.getInt("event.style.count");
			for (int i = 0; i < count; i++) {
				String id = "event.style." + i;
				EventStyle eventStyle = (EventStyle)UIManager.get("event.style." + i);
				// The colour order here (border, foreground, background, time background, gradient
				// end) must match the order of the EventStyle constructor arguments below.
				prefs.put(id + ".font", eventStyle.getFont(null, false).getName());
				prefs.put(id + AppearancePrefPanel.STYLE_COLOR_NAME[0], eventStyle.getBorderColor(null, false).getRGB());
				prefs.put(id + AppearancePrefPanel.STYLE_COLOR_NAME[1], eventStyle.getForegroundColor(null, false).getRGB());
				prefs.put(id + AppearancePrefPanel.STYLE_COLOR_NAME[2], eventStyle.getBackgroundColor(null, false).getRGB());
				prefs.put(id + AppearancePrefPanel.STYLE_COLOR_NAME[3], eventStyle.getTimeBackground(null, false).getRGB());
				prefs.put(id + AppearancePrefPanel.STYLE_COLOR_NAME[4], eventStyle.getGradientEnd(null, false).getRGB());
				prefs.put(id + ".name", "Default" + (i + 1));
			}
			// Saving the count last marks the defaults as seeded; later calls skip the seeding
			// branch.
			prefs.put("event.style.count", count);
		}

		// Each style's colours fall back to Pref.eventstyle.defaultColor when a key is missing,
		// and its font falls back to the Button.font name.
		for (int counter = 0; counter < count; counter++) {
			String id = "event.style." + counter;
			Color colors[] = new Color[5];
			for (int j = 0; j < colors.length; j++) {
				colors[j] = new Color(prefs.get(id + AppearancePrefPanel.STYLE_COLOR_NAME[j], 
					UIManager.getColor("Pref.eventstyle.defaultColor").getRGB()));
			}
			// The font is stored by name and mapped back to a Font object through getFont, so only
			// names known to LocalDefaults keep their own face.
			String fontName = prefs.get(id + ".font", 
				UIManager.getFont("Button.font").getName());
			Font font = getFont(fontName);
			// The style id is the loop index as a string, so a combo index equals the style number
			// kept in defaultstyle.
			EventStyle eventStyle = new EventStyle(String.valueOf(counter), font,
												   colors[0], colors[1], colors[2],
												   colors[3], colors[4]);
			eventStyle.setName(prefs.get(id + ".name", "Unnamed"));
			styleComboBox.addItem(eventStyle);
		}
		// All items share styleRenderer, which paints a gradient swatch for each style.
		styleComboBox.setRenderer(styleRenderer);
	}

	/**
	 * Finds the position of fontname in LocalDefaults.getFontNames and returns the Font at that
	 * same index in LocalDefaults.getFonts. If the name is absent, the loop ends with i equal to
	 * the array length and index 0 is used instead.
	 */
	private Font getFont(String fontname) {
		int i;
		for (i = 0; i < LocalDefaults.getFontNames().length; i ++) {
			if (LocalDefaults.getFontNames()[i].equals(fontname))
				break;
		}
		// Example: with names {"A","B"}, looking up "B" stops at i = 1, while "C" runs to i = 2
		// and is reset to 0.
		if (i == LocalDefaults.getFontNames().length) {
			i = 0;
		}
		return LocalDefaults.getFonts()[i];
	}

	/**
	 * Wires the list and its side buttons to handler through action commands, and ties the enabled
	 * state of the mail user controls to the authenticate checkbox.
	 */
	private void initValues() {
 		calAccountList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
 		calAccountList.addMouseListener(handler);
		
		newCalAccountBtn.setActionCommand("new_calendar_account");
		newCalAccountBtn.addActionListener(handler);

 		editCalAccountBtn.setActionCommand("edit_calendar_account");
 		editCalAccountBtn.addActionListener(handler);

 		removeCalAccountBtn.setActionCommand("remove_calendar_account");
 		removeCalAccountBtn.addActionListener(handler);

 		defaultCalAccountBtn.setActionCommand("set_default_calendar_account");
 		defaultCalAccountBtn.addActionListener(handler);

		// A ChangeListener fires only when the selection actually changes, so getPrefs sets the
		// same enabled state by hand for the case where the stored value matches the initial one.
		mailAuthCheckBox.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ev) {
				JCheckBox src = (JCheckBox)ev.getSource();
				if (src.isSelected()) {
					userNameLabel.setEnabled(true);
					mailUser.setEnabled(true);
					mailRemPwdCheckBox.setEnabled(true);
				} else {
					userNameLabel.setEnabled(false);
					mailUser.setEnabled(false);	
					mailRemPwdCheckBox.setEnabled(false);
				}
			}
		});
	}

	/**
	 * Fills the account list and the mail fields from module preferences, falling back to
	 * UIManager defaults for missing keys.
	 */
	private void getPrefs() {
		Preferences prefs = module.getPreferences();

		// The list is filled before the mail fields, so the side buttons are already enabled or
		// disabled when the dialog first shows.
		getCalendarAccounts();

		// Mail Account
		mailServer.setText(prefs.get(
							   "calendar.mailAccount.mailhost", 
							   (String)UIManager.get("Pref.mailServer")));

	     mailPort.setText(prefs.get(
							   "calendar.mailAccount.mailport", 
							   (String)UIManager.get("Pref.mailPort")));

		mailUser.setText(prefs.get(
							 "calendar.mailAccount.mailuser", 
							 (String)UIManager.get("Pref.mailUser")));
		
		mailRemPwdCheckBox.setSelected(prefs.get(
									"calendar.mailAccount.rememberPwd", 
									UIManager.getBoolean("Pref.remenberPwdOfMailAccount")));

		mailAuthCheckBox.setSelected(prefs.get(
									"calendar.mailAccount.authenticate",
									UIManager.getBoolean("Pref.authenticateOfMailAccount")));

		defaultSMTPAccount.setText(prefs.get("pref.mail.defaultaddress", (String)UIManager.get("pref.mail.defaultaddress")));

		// This repeats the checkbox listener's logic for the case where setSelected left the state
		// unchanged, for example false to false, and so fired no event.
		if (mailAuthCheckBox.isSelected()) {
			userNameLabel.setEnabled(true);
			mailUser.setEnabled(true);
			mailRemPwdCheckBox.setEnabled(true);
		} else {
			userNameLabel.setEnabled(false);
			mailUser.setEnabled(false);	
			mailRemPwdCheckBox.setEnabled(false);
		}
	}

	/**
	 * Writes the mail fields back to preferences. Only the main OK command calls this, so Cancel
	 * throws the edits away, although they stay in the fields until the next getPrefs.
	 */
	private void savePrefs() {
		Preferences prefs = module.getPreferences();

		//Mail account
		prefs.put("calendar.mailAccount.mailhost", mailServer.getText());
		prefs.put("calendar.mailAccount.mailport", mailPort.getText());
		prefs.put("calendar.mailAccount.mailuser", mailUser.getText());
		prefs.put("calendar.mailAccount.authenticate", mailAuthCheckBox.isSelected());
		prefs.put("pref.mail.defaultaddress", defaultSMTPAccount.getText());
		prefs.put(
"calendar.mailAccount.rememberPwd", mailRemPwdCheckBox.isSelected());
	}

    /**
     * Adds searchDN to the base DN combo unless an item equal to it, ignoring case, is already
     * there; "O=X" and "o=x" count as one entry.
     */
    private void addSearchDN(String searchDN) {
	// The items are cast to String, which holds because only onFind and showAccountEditDialog add
	// items and both add strings.
	int count = basednComboBox.getItemCount();
	for (int j = 0; j < count; j++) {
		String current = (String)basednComboBox.getItemAt(j);
		if (current.equalsIgnoreCase(searchDN))
			return;
	}
	basednComboBox.addItem(searchDN);
    }

    /**
     * Queries the LDAP server named in the contact fields for its base DNs and fills the combo,
     * selecting the shortest one. The combo is cleared first, so a missing host or port leaves it
     * empty.
     */
    private void onFind() {

	basednComboBox.removeAllItems();

	// Any failure from the session factory, connect or fetch is caught and printed, and the combo
	// keeps whatever was added before the failure.
	try {
		Properties props = new Properties();
		// The category property selects the LDAP contact connector in SessionFactory.
		props.setProperty("category", "contact.ldap");

		String host = contactHost.getText();
		if (host == null || host.equals(""))
			return;
		props.setProperty("host", host);

		String port = contactPort.getText();
		if (port == null || port.equals(""))
			return;
		props.setProperty("port", port);

		// The lookup binds anonymously, so no user or password is sent for this query.
		props.setProperty("contact.ldap.anonymous", "true");

		// The SSL flag is always set, to "true" or "false", so the session never sees it missing.
		boolean bUseSSL = contactSSLcheckBox.isSelected();
		if (bUseSSL) {
			props.setProperty("contact.ldap.ssl", "true");
		}
		else {
			props.setProperty("contact.ldap.ssl", "false");	
		}
		
		// The version is passed only when the combo has a selection.
		String ldapVersion = (String)contactLdapVersionComboBox.getSelectedItem();
		if (ldapVersion != null) {
			props.setProperty("contact.ldap.version", ldapVersion);
		}

		// A null session skips the lookup, and the combo stays empty.
		Session session = SessionFactory.getSession(props);
		if (session != null) {	
			// The session is cast to LdapContactSession, which matches the "contact.ldap" category
			// requested above.
			session.connect();
			LdapContactSession contactSession = (LdapContactSession)session;

			String[] dnList = contactSession.fetchBaseDNs();

			if (dnList != null && dnList.length > 0) {
				// Tracks the first strictly shortest DN; for {"ou=a,o=x", "o=x"} it picks index 1.
				String minDN = dnList[0];
				int minIndex = 0;
				for (int i = 0; i < dnList.length; i++) {
					String dn = dnList[i];
					if (dn.length() < minDN.length()) {
						minDN = dn;
						minIndex = i;
					}
					// Duplicates are skipped, so combo positions can differ from dnList positions
					// once duplicates occur.
					addSearchDN(dn);
				}
				// The index comes from dnList, and it matches the combo only while no duplicate
				// was skipped before it.
				basednComboBox.setSelectedIndex(minIndex);
			}

			// The session is closed only on the normal path; when an exception is thrown, control
			// goes straight to the catch block.
			session.disconnect();
		}
	} catch (Exception ex) {
		ex.printStackTrace();
	} 

    }

	/**
	 * Rebuilds the list when the account manager reports an "account" change; other property names
	 * and other sources are ignored.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("account")
			&& evt.getSource() instanceof CalendarAccountManager) {
			getCalendarAccounts();
		}
	}

	/**
	 * Paints each event style in the combo as a diagonal gradient from its background colour to
	 * its gradient-end colour.
	 */
	class StyleRenderer extends JLabel	implements ListCellRenderer {
		EventStyle eventStyle;
		Rectangle bounds = new Rectangle();
		public StyleRenderer () {
			super();
			setOpaque(true);
		}

		/**
		 * This two-argument overload only records the size that paint uses for the gradient and
		 * rectangle.
		 */
		public void setBounds(int w, int h) {
			bounds.setSize(w, h);
		}

		/**
		 * Remembers the style for the next paint call and returns this same label for every cell.
		 */
		public Component getListCellRendererComponent(JList list, Object value,
													  int index, 
													  boolean isSelected,
													  boolean cellHasFocus) {
			eventStyle = (EventStyle)value;
			setText("null");
			return this;
		}

		/**
		 * Paints only the gradient rectangle, inset by one pixel on every side so a border line
		 * stays visible.
		 */
		public void paint(Graphics g) {
			setBounds(getWidth(), getHeight());
			Graphics2D g2d = (Graphics2D)g;
			// The gradient runs from the top-left corner to the bottom-right corner of the cell.
			GradientPaint gp = new GradientPaint(0, 0, eventStyle.getBackgroundColor(null, false), bounds.width, bounds.height, eventStyle.getGradientEnd(null, false));
			Paint old = g2d.getPaint();
			g2d.setPaint(gp);
			// Example: a 100 by 20 cell fills 98 by 18 pixels starting at (1,1).
			g.fillRect(1, 1, //leave 1 pixel border
				bounds.width - 2, bounds.height - 2);
			g2d.setPaint(old);
		}
	}

    // All the handler
	private class Handler implements ActionListener, DocumentListener, MouseListener {

		/**
		 * Keeps two OK buttons in step with the fields: the edit form's OK needs host, port and
		 * user, a positive calendar port and, for the exchange type, a valid email and a positive
		 * contact port; the main OK needs a positive mail port.
		 */
		private void updateEnableState() {
			// Before the first edit form exists, only the main OK button is updated.
			if (calAccountOkBtn != null) {
				int calendarport=0;
				int contactport=0;
				// Text that does not parse, including empty text, counts as port 0 and so fails
				// the greater-than-zero check.
				try {
					calendarport = Integer.valueOf(calendarPort.getText());
				} catch (Exception e) {
					calendarport = 0;
				}
				try {
					contactport = Integer.valueOf(contactPort.getText());
				} catch (Exception e) {
					contactport = 0;
				}

				// New forms take the account type from the radio button, while edit forms take it
				// from currentAccount's category.
				if (calAccountOkBtn.getActionCommand().equals("ACCOUNT_NEW_OK") 
					|| calAccountOkBtn.getActionCommand().equals("ACCOUNT_CONNECT_OK")) {
					// Example: host "h", port "80", user "u" with the first radio selected enables
					// OK; switching to exchange disables it until email reads like "a@b".
					if (calendarHost.getText().equals("") 
						|| calendarPort.getText().equals("") 
						|| calendarUser.getText().equals("")
						|| (calExchangeAccountRadioButton.isSelected() && !isEmailAddr(email.getText()))
						|| (calendarport <= 0)
						|| (calExchangeAccountRadioButton.isSelected() && contactport <= 0) ) {
						calAccountOkBtn.setEnabled(false);
					} else {
						calAccountOkBtn.setEnabled(true);	
					}
				} else {

					// This branch reads currentAccount, which must already be set when an
					// ACCOUNT_EDIT form fires events.
					if (calendarHost.getText().equals("") 
						|| calendarPort.getText().equals("") 
						|| calendarUser.getText().equals("")
						|| (currentAccount.getProperties().getProperty("category").equals("calendar.exchange") && !isEmailAddr(email.getText())) 
						|| calendarport <= 0 || (currentAccount.getProperties().getProperty("category").equals("calendar.exchange") && contactport <= 0)) {
						calAccountOkBtn.setEnabled(false);
					} else {
						calAccountOkBtn.setEnabled(true);	
					}
				}
			}

			// The mail port check runs on every document event, even when the edited field belongs
			// to an account form.
			int port=0;
			try {
				port = Integer.valueOf(mailPort.getText());
			} catch (Exception e) {
				port = 0;
			}

			// Example: "25" enables the main OK, while "0", "-1" or "abc" disable it.
			if (port <= 0) {
				OKButton.setEnabled(false);
			} else {
				OKButton.setEnabled(true);
			}
		}

		/**
		 * Every kind of document change goes through the same validation.
		 */
		public void insertUpdate(DocumentEvent e) {
			updateEnableState();
		}

		public void removeUpdate(DocumentEvent e) {
			updateEnableState();
		}

		public void changedUpdate(DocumentEvent e) {
			updateEnableState();
		}

		/**
		 * Dispatches on the action command string; the commands and their branches correspond to
		 * the setActionCommand calls in initValues, createBtnPanel and getCalendarEditPanel.
		 */
		public void actionPerformed(ActionEvent ev) {
			String command = ev.getActionCommand();

			// The command strings compared here must stay the same as the strings given to
			// setActionCommand.
			if (("new_calendar_account" == command)) {
				JButton souceBtn = (JButton)ev.getSource();
				// The parent is the nearest JDialog above the button, which is this
				// AccountController.
				JDialog parent = (JDialog)SwingUtilities.getAncestorOfClass(JDialog.class, souceBtn);
				// The nested dialog is modal, so setVisible below blocks until its OK or Cancel
				// disposes it.
				JDialog dialog = new JDialog(parent, module.getResourceAsString("pref.calendar.new"), true);

				dialog.getContentPane().add(getCalendarEditPanel(EditDialogType.ACCOUNT_NEW));
				dialog.setLocation(350, 350);

				dialog.pack();
				// After this returns, the list updates only through propertyChange when the
				// manager reports the added account.
				dialog.setVisible(true);
			} else if (("edit_calendar_account" == command)) {
				// Labels are looked up in calaccountIdMap; with nothing selected the lookup gives
				// null and nothing happens.
				String account = (String)calAccountList.getSelectedValue();

				currentAccount = (CalendarAccount)calaccountIdMap.get(account);
				if (currentAccount == null) {
					return;
				}
				JButton souceBtn = (JButton)ev.getSource();
				JDialog parent = (JDialog)SwingUtilities.getAncestorOfClass(JDialog.class, souceBtn);

				// currentAccount is set before the edit form is built, which updateEnableState
				// relies on.
				showAccountEditDialog(parent);
			} else if ("remove_calendar_account" == command) {
				JButton souceBtn = (JButton)ev.getSource();
				JDialog parent = (JDialog)SwingUtilities.getAncestorOfClass(JDialog.class, souceBtn);

				// The account is read from the selection only after the user confirms.
				int n=JOptionPane.showConfirmDialog(
					  parent,
					  module.getResourceAsString("pref.account.removeConfirmDialog.message"),
					  module.getResourceAsString("pref.account.removeConfirmDialog.title"),
					  JOptionPane.YES_NO_OPTION);

				// The calendars are removed from the controller before the account is removed from
				// the manager.
				if (n == JOptionPane.YES_OPTION) {
					String account = (String)calAccountList.getSelectedValue();

					currentAccount = (CalendarAccount)calaccountIdMap.get(account);
					if (currentAccount == null) {
						return;
					}
					// The map entry goes first, and getCalendarAccounts rebuilds the map anyway if
					// the manager reports the change.
					calaccountIdMap.remove(account);
					// remove calendars from list
					AbstractCalendar[] calendars = currentAccount.getCalendars();
					// An account with a null calendar array, for example one never connected,
					// skips the calendar removal.
					if (calendars != null) {
						for (AbstractCalendar cal: calendars) {
							CalendarController.getCalendarController().removeCalendar(cal);
						}
					}							

					CalendarAccountManager.getAccountManager().removeCalendarAccount(currentAccount);
				}
			} else if ("set_default_calendar_account" == command) {
				String account = (String)calAccountList.getSelectedValue();

				currentAccount = (CalendarAccount)calaccountIdMap.get(account);
				if (currentAccount == null) {
					return;
				}
				// The default flag is changed through the manager; the "[default]" suffix in the
				// list changes only when the list is rebuilt.
				CalendarAccountManager.getAccountManager().setDefaultAccount(currentAccount);
			}else if (("SUNONE_ACCOUNT" == command)) {
				JRadioButton radioButton = (JRadioButton) ev.getSource();
				JDialog parent = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, radioButton);

				// The form panel is the content pane's only child, added by the new-account
				// branch.
				JPanel newPanel = (JPanel)parent.getContentPane().getComponent(0);

				if (newPanel != null) {
					// In a new-account form child 3 is the exchange section and child 2 the ldap
					// section; both are hidden for this type.
					JPanel panel = (JPanel)newPanel.getComponent(3);
					panel.setVisible(false);

					panel = (JPanel)newPanel.getComponent(2);
					panel.setVisible(false);
					// updateUI reapplies the look and feel, which makes the visibility change
					// show.
					newPanel.updateUI();
				}
				// The account type decides whether email and contact port are checked, so the OK
				// state is worked out again after the switch.
				updateEnableState();
				// The dialog is resized to its new preferred size, so it shrinks or grows with the
				// hidden or shown sections.
				parent.resize(parent.getPreferredSize());
			} else if (("EXCHANGE_ACCOUNT" == command)) {
				JRadioButton radioButton = (JRadioButton) ev.getSource();
				JDialog parent = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, radioButton);

				// Same child indexes as the branch above, but the ldap and exchange sections are
				// shown.
				JPanel newPanel = (JPanel)parent.getContentPane().getComponent(0);

				if (newPanel != null) {
					JPanel panel = (JPanel)newPanel.getComponent(3);
					panel.setVisible(true);

					panel = (JPanel)newPanel.getComponent(2);
					panel.setVisible(true);
					newPanel.updateUI();
				}
				updateEnableState();
				parent.resize(parent.getPreferredSize());
			} else if ("ACCOUNT_EDIT_OK" == command ) {
				JButton souceBtn = (JButton)ev.getSource();
				JDialog parent = (JDialog)SwingUtilities.getAncestorOfClass(JDialog.class, souceBtn);

				// This check leaves out the port-number test that updateEnableState applies, so a
				// typed-in non-numeric port passes here.
				if (calendarHost.getText().equals("") 
					|| calendarPort.getText().equals("") 
					|| calendarUser.getText().equals("") 
					|| (currentAccount.getProperties().getProperty("category").equals("calendar.exchange") && !isEmailAddr(email.getText()))) {
					JOptionPane.showMessageDialog(parent, module.getResourceAsString("pref.account.editError.message"), module.getResourceAsString("pref.account.editError.title"), JOptionPane.ERROR_MESSAGE);		
				} else {
					// The index of the edited account in the manager's list is used to tell the
					// account itself apart from another one with the same properties.
					CalendarAccount[] accounts = CalendarAccountManager.getAccountManager().getAllAccounts();
					int index = -1;
					for (int i = 0; i < accounts.length; i ++) {
						if (accounts[i].equals(currentAccount)) {
							index = i;
							break;
						}
					}

					// create new calendar account
					Properties oldproperties = currentAccount.getProperties();
					// The new Properties uses the old ones as defaults, so keys not set below,
					// such as "default", are still returned by getProperty from the old account.
					Properties properties = new Properties(oldproperties);
					// copy protocol and category
					properties.setProperty("category", oldproperties.getProperty("category"));
					// an account that has not connected yet has no password
					if (oldproperties.getProperty("password") != null)
						properties.setProperty("password", oldproperties.getProperty("password"));
					// Because setProperty is backed by a Hashtable, a null protocol or id in the
					// old properties makes these two lines throw.
					properties.setProperty("protocol", oldproperties.getProperty("protocol"));
					// The id is copied so the rebuilt account keeps its identity in the manager.
					properties.setProperty("id", oldproperties.getProperty("id"));
					// set host, port and user								
					properties.setProperty("host", calendarHost.getText());
					// The port is stored as entered, without a numeric check.
					properties.setProperty("port", calendarPort.getText());
					properties.setProperty("user", calendarUser.getText());							
					// set useSSL and remember
					properties.setProperty("useSSL", calSSLCheckBox.isSelected() ? "1" : "0");
					// Flags are stored as "1" or "0" strings, the same encoding
					// showAccountEditDialog reads back.
					properties.setProperty("rememberPwd", calRemPwdCheckBox.isSelected() ? "1": "0");
					// set style
					properties.setProperty("defaultstyle", String.valueOf(styleComboBox.getSelectedIndex()));							
					// display name
					properties.setProperty("displayname", calendarUser.getText() + "@" + calendarHost.getText());

					//contact
					// Address host and port
					properties.setProperty("contact.host", contactHost.getText());
					// The contact settings are written for every category, even when the ldap
					// section is hidden.
					properties.setProperty("contact.port", contactPort.getText());
					//Category
					properties.setProperty("contact.category", "contact.ldap");
					// Use ssl
					properties.setProperty("contact.useSSL", contactSSLcheckBox.isSelected() ? "1" : "0");
					// version
					properties.setProperty("contact.ldapVersion", (String)contactLdapVersionComboBox.getSelectedItem());

					// The base DN is left out when the combo has no item, so the default from the
					// old properties still applies.
					String selectedBaseDN = (String)basednComboBox.getSelectedItem();
					if (selectedBaseDN != null)
						properties.setProperty("contact.basedn", selectedBaseDN);

					// The exchange-only keys are written only for that category, keeping other
					// categories free of them.
					if (properties.getProperty("category").equals("calendar.exchange")){
						// certificate
						properties.setProperty("certification", exchangeCertificateCheckBox.isSelected() ? "1" : "0");
						
						// These fields are read whether or not the exchange panel is visible.
						properties.setProperty("owaURL", owa.getText());
						properties.setProperty("publicServer", publicServer.getText());
						properties.setProperty("email", email.getText());
					} 


					// df reads through the defaults chain: for an old default account this gives
					// "1", and the flag is put back after the replacement.
					boolean df = properties.getProperty("default", "0").equals("1");

					// make sure the properties keep accounts unique
					CalendarAccount tmp = CalendarAccountManager.getAccountManager().getCalendarAccount(properties);
					// A match at a different position means another account already has these
					// properties, so the edit is refused; a match at the same position is the
					// account itself.
					if (tmp != null) {
						int index2 = -1;
						// index2 stays -1 when the match is not in the array, and that also counts
						// as a conflict unless index is -1 too.
						for (int i = 0; i < accounts.length; i ++) {
							if (accounts[i].equals(tmp)) {
								index2 = i;
								break;
							}
						}

						// Example: editing account 2 so that it matches account 0 gives index 2
						// and index2 0, and the conflict message is shown.
						if (index != index2) {
							JOptionPane.showMessageDialog(parent, module.getResourceAsString("account.propertiesconflict"), module.getResourceAsString("pref.account.editError.title"), JOptionPane.ERROR_MESSAGE);				
							return;
						}
					}

					// remove it first
					CalendarAccountManager.getAccountManager().removeCalendarAccount(CalendarAccountManager.getAccountManager().getCalendarAccount(oldproperties));				

					// add the new one			
					tmp = new CalendarAccount(properties);
					// The old account is removed and a new one is added, instead of changing the
					// old one in place.
					CalendarAccountManager.getAccountManager().addCalendarAccount(tmp);
					// The new account is looked up again through the manager before it is marked
					// default.
					if (df)
						CalendarAccountManager.getAccountManager().setDefaultAccount(CalendarAccountManager.getAccountManager().getCalendarAccount(properties));
					// Disposing the form returns control to the blocked showAccountEditDialog
					// call.
					parent.dispose(); 
				}
			} else if (command.equals("ACCOUNT_NEW_OK") || command.equals("ACCOUNT_CONNECT_OK")) {

				// Handles both new-account commands; only ACCOUNT_CONNECT_OK also connects and
				// loads calendars afterwards.
				JButton souceBtn = (JButton)ev.getSource();
				JDialog parent = (JDialog)SwingUtilities.getAncestorOfClass(JDialog.class, souceBtn);
				if (calendarHost.getText().equals("") 
					|| calendarPort.getText().equals("") 
					|| calendarUser.getText().equals("")
					|| (calExchangeAccountRadioButton.isSelected() && !isEmailAddr(email.getText())) ) {
					JOptionPane.showMessageDialog(parent, module.getResourceAsString("pref.account.editError.message"), module.getResourceAsString("pref.account.editError.title"), JOptionPane.ERROR_MESSAGE);
				} else {
					// create new calendar account
					Properties	properties = new Properties();
					// The category and id come only from the radio choice: "calendar.socs" with id
					// "socs", or "calendar.exchange" with id "exchange".
					properties.setProperty("category", calSunOneAccountRadioButton.isSelected() ? "calendar.socs" : "calendar.exchange");
					properties.setProperty("id", calSunOneAccountRadioButton.isSelected() ? "socs" : "exchange");
					properties.setProperty("host", calendarHost.getText());
					properties.setProperty("port", calendarPort.getText());
					properties.setProperty("user", calendarUser.getText());			

					// set useSSL and remember
					properties.setProperty("useSSL", calSSLCheckBox.isSelected() ? "1" : "0");
					properties.setProperty("rememberPwd", calRemPwdCheckBox.isSelected() ? "1": "0");

					// set style
					properties.setProperty("defaultstyle", String.valueOf(styleComboBox.getSelectedIndex()));
					// New accounts are never created as default.
					properties.setProperty("default","0");

					//contact
					// Address host and port
					properties.setProperty("contact.host", contactHost.getText());
					properties.setProperty("contact.port", contactPort.getText());
					//Category
					properties.setProperty("contact.category", "contact.ldap");
					// Use ssl
					properties.setProperty("contact.useSSL", contactSSLcheckBox.isSelected() ? "1" : "0");
					// version
					properties.setProperty("contact.ldapVersion", (String)contactLdapVersionComboBox.getSelectedItem());

					String selectedBaseDN = (String)basednComboBox.getSelectedItem();
					if (selectedBaseDN != null)
						properties.setProperty("contact.basedn", selectedBaseDN);	

					if (properties.getProperty("category").equals("calendar.exchange")){
						// set certificate
						properties.setProperty("certification", exchangeCertificateCheckBox.isSelected() ? "1" : "0");

						properties.setProperty("owaURL", owa.getText());
						properties.setProperty("publicServer", publicServer.getText());
						properties.setProperty("email", email.getText());
					}

					// An existing account with matching properties blocks the add, and the form
					// stays open so the user can change fields.
					CalendarAccount tmp = CalendarAccountManager.getAccountManager().getCalendarAccount(properties);
					// The conflict dialog uses the same error title as the validation failure.
					if (tmp != null) {
						JOptionPane.showMessageDialog(parent, module.getResourceAsString("account.propertiesconflict"), module.getResourceAsString("pref.account.editError.title"), JOptionPane.ERROR_MESSAGE);
						return;
					}

					// The form is disposed right after adding, so the connection step below runs
					// with the form already closed.
					CalendarAccountManager.getAccountManager().addCalendarAccount(new CalendarAccount(properties));
					parent.dispose();

					// Only the connect variant goes on to open a session and load calendars.
					if (command == "ACCOUNT_CONNECT_OK") {

						// The account is looked up again through the manager by the same
						// properties.
						CalendarAccount newaccount = CalendarAccountManager.getAccountManager().getCalendarAccount(properties);
						if (newaccount == null)
							return;

						// connect gets the frame that holds the calendar panel, found through the
						// layout container.
						if (!newaccount.isConnected()) {
							// The Layout instance is read from UIManager under
							// "CalendarController.layout".
							Layout layout = (Layout)UIManager.get("CalendarController.layout");

							CalendarController calcontroller = CalendarController.getCalendarController();
							// The panel is the calendar container for the L_CALENDAR slot; its
							// window ancestor becomes the owner frame for the connect call.
							JPanel panel = (JPanel)layout.getContainer(this, calcontroller.L_CALENDAR);

							Frame frame = (Frame)SwingUtilities.getWindowAncestor(panel);

							// If connect fails, isConnected stays false and the calendar loading
							// below is skipped.
							newaccount.connect(frame);
						}

						// The check runs again so accounts that were already connected and
						// accounts connected just now are both handled.
						if (newaccount.isConnected()) {
							// The loop assumes the connected account returns a non-null calendar
							// array.
							AbstractCalendar[] calendars = newaccount.getCalendars();

							// Each calendar gets a style and is added to the controller, and only
							// the default calendar is made visible.
							for (AbstractCalendar cal: calendars) {
								// The style test compares the name with the default calendar id
								// plus "/" and is case-sensitive.
								if (cal.getName().equals(newaccount.getDefaultCalendarId() + "/")) {
									// Example: with default id "cal", only a calendar named "cal/"
									// gets the account's default style; "cal" and the others get
									// the next rotating style.
									cal.setEventStyle(CalendarController.getCalendarController().getStyle(newaccount.getDefaultStyle()));
								} else {
									cal.setEventStyle(CalendarController.getCalendarController().getNextStyle());
								}
								// The calendar is added before its visibility is set.
								CalendarController.getCalendarController().addCalendar(cal);

								// Exchange calendar names end in "/", WCAP ones do not.
								if (cal.getName().equalsIgnoreCase(newaccount.getDefaultCalendarId())
									|| cal.getName().equalsIgnoreCase(newaccount.getDefaultCalendarId() + "/")) {
									// Example: with default id "Cal", both "cal" and "cal/" are
									// made visible, since this match ignores case.
									cal.setVisible(true);
								} else {
									cal.setVisible(false);
								}
							}
						}
					}
				}
			} else if ("ACCOUNT_CANCEL" == command) {
				// Cancel disposes only the nested account form; no account data changes.
				JButton souceBtn = (JButton)ev.getSource();
				JDialog parent = (JDialog)SwingUtilities.getAncestorOfClass(JDialog.class, souceBtn);
				parent.dispose();
			} else if ("FindBaseDN" == command) {
				// The base DN search uses the current edit form's contact fields.
				AccountController.this.onFind();
			} else if (("OK" == command)) {
				// Preferences are saved before the dialog hides, and the singleton can be shown
				// again with its fields as they are.
				AccountController.this.savePrefs();
				AccountController.this.setVisible(false);
			} else if (("CANCEL" == command)) {
				// Cancel hides without saving, but the typed values stay in the fields.
				AccountController.this.setVisible(false);
			} else {
				// Commands with no branch, if any ever reach the handler, are printed to standard
				// output.
				System.out.println(command);
	    		}
		}

		//MouseListener
		public void mouseClicked(MouseEvent e) {
			// A double click opens the edit form for the selected account, like the edit button.
			if (e.getClickCount() == 2) {
				
				// The second click has already selected the item, so the selected value is the
				// item that was clicked.
				String account = (String)calAccountList.getSelectedValue();

				currentAccount = (CalendarAccount)calaccountIdMap.get(account);
				if (currentAccount == null) {
					return;
				}	

				JList source = (JList)e.getSource();
				JDialog parent = (JDialog)SwingUtilities.getAncestorOfClass(JDialog.class, source);

				// The parent is the dialog that holds the list, so the edit form is modal over it.
				showAccountEditDialog(parent);
			}
		}
		public void mousePressed(MouseEvent e) {
		}
		public void mouseReleased(MouseEvent e) {
		}
		public void mouseEntered(MouseEvent e) {
		}
		public void mouseExited(MouseEvent e) {
		}

		/**
		 * Builds an ACCOUNT_EDIT form, fills it from currentAccount's properties and shows it
		 * modally; the call returns only when the form is disposed.
		 */
		private void showAccountEditDialog(JDialog parent) {
		    JDialog           dialog; 

			dialog = new JDialog(parent, module.getResourceAsString("pref.calendar.edit"), true);
			// The form must be built before the fields are filled, because building it replaces
			// the shared field members.
			JPanel		caleditPanel = getCalendarEditPanel(EditDialogType.ACCOUNT_EDIT);
			dialog.getContentPane().add(caleditPanel);

			// currentAccount must be non-null; both callers return before this point when the
			// lookup fails.
			Properties properties = currentAccount.getProperties();

			// Setting text fires the document listeners, so the OK button state updates as each
			// field is filled.
			calendarHost.setText(properties.getProperty("host", (String)null));
			calendarPort.setText(properties.getProperty("port", UIManager.getString("Pref.calendar.port")));
			calendarUser.setText(properties.getProperty("user", (String)null));
			calRemPwdCheckBox.setSelected(properties.getProperty("rememberPwd", "0").equals("1"));

			contactHost.setText(properties.getProperty("contact.host", (String)null));
			contactPort.setText(properties.getProperty("contact.port", UIManager.getString("Pref.contact.port")));
			contactSSLcheckBox.setSelected(properties.getProperty("contact.useSSL", "0").equals("1"));
			// The base DN combo is new and empty for each form, so the stored value becomes its
			// only item.
			String basedn = properties.getProperty("contact.basedn", (String)null);
			if (basedn != null)
				basednComboBox.addItem(basedn);

			// A missing version falls back to Pref.ldap.version; a value not in the combo's list
			// does not change the selection.
			contactLdapVersionComboBox.setSelectedItem(properties.getProperty("contact.ldapVersion", UIManager.getString("Pref.ldap.version")));			

			// useSSL is applied only when present, so the checkbox otherwise stays unselected.
			if (properties.getProperty("useSSL") != null) {
				calSSLCheckBox.setSelected(properties.getProperty("useSSL").equals("1"));
			}

			// There is no radio panel in an edit form, so the exchange section is child 2 and the
			// ldap section child 1, one less than in the new-account forms.
			if (properties.getProperty("category").equals("calendar.exchange")) {
				JPanel panel = (JPanel)caleditPanel.getComponent(2);
				panel.setVisible(true);

				panel = (JPanel)caleditPanel.getComponent(1);
				panel.setVisible(true);


				// The "1".equals form gives false for a missing certification key instead of
				// throwing.
				exchangeCertificateCheckBox.setSelected("1".equals(properties.getProperty("certification")));
				owa.setText(properties.getProperty("owaURL", (String)null));
				publicServer.setText(properties.getProperty("publicServer", (String)null));
				email.setText(properties.getProperty("email",(String)null));
			}

			// The stored style index is ignored when it is outside the combo's range, for example
			// 7 with five styles, and the first style stays selected.
			int i = Integer.valueOf(properties.getProperty("defaultstyle", "0"));

			if ((i >= 0) &&
				(i < styleComboBox.getItemCount())) {
				styleComboBox.setSelectedIndex(i);
			}				

			dialog.setLocation(350, 350);
			dialog.pack();
			dialog.setVisible(true);
		}
	}


	/**
	 * Rebuilds calAccountList and calaccountIdMap from the manager, skipping local accounts,
	 * selects the first entry and enables the side buttons only when at least one account is
	 * listed.
	 */
	private void getCalendarAccounts() {
		// Both the map and the model are cleared first, so repeated calls do not pile up entries.
		if (!calaccountIdMap.isEmpty()) {
			calaccountIdMap.clear();
		}

		if (!callistModel.isEmpty()) {
			callistModel.removeAllElements();			
		}

		// The manager's order decides the list order.
		CalendarAccount[] account = CalendarAccountManager.getAccountManager().getAllAccounts();
		int accountNum = account.length;
		int accountIndex = 0;
		for (int i = 0; i < accountNum; i ++) {
			Properties properties = account[i].getProperties();

			// Accounts in the "calendar.local" category are internal and never listed.
			if ( properties.getProperty("category").equals("calendar.local")) //internal local account
				continue;

			String accountName =   properties.getProperty("category").substring(new String("calendar.").length())
				+ "://"
				+ properties.getProperty("user")
				+ "@"
				+ properties.getProperty("host")
				+ (properties.getProperty("default","0").equals("1") ? "[default]" : "");
			// Two accounts with the same label share one map key, and the later one replaces the
			// earlier in the map.
			calaccountIdMap.put(accountName, account[i]);
			// accountIndex counts only listed accounts, so skipped local accounts leave no gaps in
			// the model.
			callistModel.add(accountIndex++, accountName);
		}

		// Selecting index 0 gives the edit, remove and default buttons a target straight away.
		if (accountIndex > 0) {
			calAccountList.setSelectedIndex(0);

			editCalAccountBtn.setEnabled(true);
			removeCalAccountBtn.setEnabled(true);
			defaultCalAccountBtn.setEnabled(true);
		} else {
			editCalAccountBtn.setEnabled(false);
			removeCalAccountBtn.setEnabled(false);
			defaultCalAccountBtn.setEnabled(false);
		}
	}

	/**
	 * A loose email check: the string must be non-null and non-empty, contain "@", and its first
	 * "@" must not be the last character.
	 */
	private boolean isEmailAddr(String str) {
		// Examples: "a@b" and "@b" pass, while "", "ab" and "a@" fail.
		if ((str == null) || str.equals("") || (str.indexOf("@") < 0)|| (str.indexOf("@") == (str.length() - 1)))  {
			return false;
		}
		return true;
	}
}
