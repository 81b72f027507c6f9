package com.sun.java.swing.app;

import com.sun.java.swing.actions.ActionManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;


/**
 * A collection of support utility methods for the Glow framework and applications.
 */
public final class Utilities {

    /**
     * Creates dialog containing a message, and a progress bar.
     * Useful for displaying task progress for long tasks where
     * the task did not have a modal progress bar associated with it.
     *
     */
    public static JDialog createProgressDialog(Component parent, String title, String message) {
        // Only a Frame ancestor becomes the owner; a Dialog ancestor leaves the dialog unowned.
        Frame owner = null;
        if( parent != null ) {
            Window window = SwingUtilities.getWindowAncestor(parent);
            if(window instanceof Frame)
                owner = (Frame)window;
        }

        // The dialog is modal, so setVisible(true) blocks the caller; the work must run on another
        // thread and close it.
        JDialog dialog = new JDialog(owner, title, true);
        dialog.setLayout(new GridBagLayout());

        // Get default insets
        int xSpacing = UIManager.getInt("UI.xSpacing");
        int ySpacing;

        // A missing key and an explicit 0 both fall back to 5 pixels.
        if(xSpacing == 0) {
            xSpacing = 5;
        }

        ySpacing = UIManager.getInt("UI.ySpacing");

        if(ySpacing == 0) {
            ySpacing = 5;
        }

        dialog.add(new JLabel(message), new GridBagConstraints(0, 0, 1, 1, 
                            0.0, 0.0, GridBagConstraints.WEST, 
                            GridBagConstraints.NONE, new Insets(ySpacing, xSpacing, 0,
                            xSpacing), 0, 0));
        JProgressBar pb = new JProgressBar();
        // Indeterminate because the task reports no amount of progress.
        pb.setIndeterminate(true);
        dialog.add(pb, new GridBagConstraints(0, 1, 1, 1, 
                            1.0, 0.0, GridBagConstraints.CENTER, 
                            GridBagConstraints.HORIZONTAL, new Insets(ySpacing, xSpacing,
                            ySpacing, xSpacing), 0, 0));

        dialog.pack();

        // Without an owner the dialog keeps its default location.
        if( owner != null ) {
            dialog.setLocationRelativeTo(owner);
        }

        return dialog;
    }


    /**
     * Creates a JPopupMenu from the specified array of actions.
     * Action objects are retreived from the default ActionManager
     *
     * @param actionKeys array of keys used to retrieve Action instances
     *                   from the ActionManager.  If a given item is
     *                   null a JSeperator is added to the menu.
     */
    public static JPopupMenu createPopup(Object[] actionKeys) {
        return createPopup(actionKeys, ActionManager.getInstance());
    }

    /**
     * Creates a JPopupMenu from the specified array of actions.
     * Action objects are retreived from the specified ActionManager
     *
     * @param actionKeys array of keys used to retrieve Action instances
     *                   from the ActionManager.  If a given item is
     *                   null a JSeperator is added to the menu.
     */
    public static JPopupMenu createPopup(Object[] actionKeys, ActionManager am) {

        JPopupMenu popup = new JPopupMenu();
        Utilities.configureMenuItems(popup, actionKeys, am);
        return popup;

    }

    /**
     * Creates a JMenubar from the specified array of actions.
     * Action objects are retreived from the default ActionManager
     *
     * @param actions alternates between the text of a menu and an
     *                array of the children of that menu, which
     *                are described in the configureMenuItems
     *                method.
     */
    public static JMenuBar createMenuBar(Object[] actions) {
        return createMenuBar(actions, ActionManager.getInstance());
    }

    /**
     * Creates a JMenubar from the specified array of actions.
     * Action objects are retreived from the specified ActionManager
     *
     * @param actions alternates between the text of a menu and an
     *                array of the children of that menu, which
     *                are described in the configureMenuItems
     *                method.
     */
    public static JMenuBar createMenuBar(Object[] actions, ActionManager am) {

        JMenuBar menuBar = new JMenuBar();
        JMenu menu = null;
        JPopupMenu popup = null;
        // Entries alternate between a label and its child array, and the loop consumes two per
        // menu, so the array length must be even. For example, {"&File", fileItems, "&Edit",
        // editItems} gives two menus.
        for(int counter = 0; counter < actions.length; counter++) {
            menu = new JMenu();
            configureButton(menu, (String)actions[counter]);
            popup = menu.getPopupMenu();
            counter++;
            configureMenuItems(popup, (Object[])actions[counter], am);
            menuBar.add(menu);
        }
        return menuBar;

    }

    // Internal Construction methods

    // For each member of the actionKeys array either adds a 
    // separator in case of the array value being null, or a 
    // JMenuItem.  In case of the member not being null it is assumed
    // that the array member is a two to four element array.
    // The first member of the member array is takes as the text 
    // identifier for the menuItem, and the second member as the key
    // to be used with the ActionManger instance, or an array of
    // children if the item is a submenu.  The third, optional
    // array member is used if the menu item is to have an accelerator 
    // associated with it.  The fourth, optional member selects a
    // check box or radio button menu item.

    public static void configureMenuItems(JPopupMenu popup, 
                                          Object[] actionKeys) {

        // Use default ActionManager and delegate work
        configureMenuItems(popup, actionKeys, ActionManager.getInstance());

    }

    public static void configureMenuItems(JPopupMenu popup, 
                                          Object[] actionKeys, 
                                          ActionManager am) {        
        // Each non-null entry is {text, actionKey or children[, accelerator[, flag]]}, e.g.
        // {"&Open", "open", "ctrl O"}.
        for(int counter = 0; counter < actionKeys.length; counter++) {
           if (actionKeys[counter] == null) {
                popup.addSeparator();
            }
            else {
                Object[] menuItemArray = (Object[])actionKeys[counter];
                String displayString = (String)menuItemArray[0];
                // An array in the second slot makes a submenu; any accelerator or flag is then
                // ignored.
                if (menuItemArray[1] instanceof Object[]) {
                    // This menu item is really a submenu
                    JMenu menu = new JMenu();
                    configureButton(menu, displayString);
                    popup.add(menu);
                    // recursively define this menu items children
                    configureMenuItems(menu.getPopupMenu(), (Object[])menuItemArray[1], am);
                } else {
                    // This is a normal menu item
                    Action action = am.getAction(menuItemArray[1]);
                    // One unknown key aborts building the whole menu.
                    if (action == null) {
                        throw new RuntimeException("Unknown action id: " + 
                                                   menuItemArray[1]);
                    }
                    // An empty accelerator string means no accelerator.
                    String acc = (menuItemArray.length >= 3) ? (String)menuItemArray[2] : null;
                    if (acc != null && acc.length() == 0) {
                        acc = null;
                    }
                    // The flag is only read when the entry has exactly four elements.
                    String flag = (menuItemArray.length == 4) ? (String)menuItemArray[3] : null;
                    // Matched by identity, so only the literal "CHECK_BOX" or "RADIO_BUTTON"
                    // selects these kinds; anything else gives a plain item.
                    if ("CHECK_BOX" == flag) {
                        JCheckBoxMenuItem cbMenuItem = new JCheckBoxMenuItem();
                        // setAction comes before configureMenuItem so that the parsed display text
                        // replaces the text taken from the Action.
                        cbMenuItem.setAction(action);
                        Utilities.configureMenuItem(cbMenuItem, displayString, acc);
                        popup.add(cbMenuItem);
                    } else if ("RADIO_BUTTON" == flag) {
                        JRadioButtonMenuItem cbMenuItem = new JRadioButtonMenuItem();
                        cbMenuItem.setAction(action);
                        Utilities.configureMenuItem(cbMenuItem, displayString, acc);
                        popup.add(cbMenuItem);
                    } else {
                        JMenuItem menuItem = new JMenuItem();
                        menuItem.setAction(action);
                        Utilities.configureMenuItem(menuItem, displayString, acc);
                        popup.add(menuItem);
                    }
                }
            }
        }
    }

    // External Construction Helper Methods

    /*
     *  Modifies a buttons text and mnemonic based on the Action
     *  string.  To define a mnemonic for a menu item start the
     *  action name for the menu item with an & sign.  The char
     *  immediately following the & sign is used as the mnemonic.
     *  To use an actual ampersand in the text double it up, && 
     */
    public static AbstractButton configureButton(AbstractButton button, 
                                                 String string) {
        // result holds [text with markers removed, mnemonic key code or null, displayed index or
        // null].
        Object[] result = getMnemonic(string, new Object[3]);
        button.setText((String)result[0]);
        if (result[1] != null) {
            button.setMnemonic(((Integer)result[1]).intValue());
            button.setDisplayedMnemonicIndex(((Integer)result[2]).intValue());
        }
        return button;
    }

    /*
     *  See configureButton for coments on usage.
     */
    public static JMenuItem configureMenuItem(JMenuItem menuItem, 
                                              String string, 
                                              String accelerator) {
        Utilities.configureButton(menuItem, string);
        if (accelerator != null && accelerator.length() > 0) {
            // An unparseable accelerator string gives a null KeyStroke, which leaves the item with
            // no accelerator.
            menuItem.setAccelerator(KeyStroke.getKeyStroke(accelerator));
        }
        return menuItem;
    }

    /*
     *  See configureButton for coments on usage.
     */
    private static Object[] getMnemonic(String string, Object[] result) {
        JMenu menu = new JMenu();
        String text = null;
        StringBuilder textBuilder = null;
        int mnemonic = -1;
        int mIndex = -1;
        int max = string.length();
        // Find the mnemonic char
        for (int counter = max - 1; counter >= 0; counter--) {
            if (string.charAt(counter) == '&') {
                // We have found a reference, handle it.
                if (counter > 0 && string.charAt(counter - 1) == '&') {
                    // A double && means a real ampersand   
                    if (textBuilder == null) {
                        textBuilder = new StringBuilder(string);
                    }
                    textBuilder.deleteCharAt(counter);
                    counter--;
                    
                } else if (counter + 1 < max) {
                    char mChar = string.charAt(counter + 1);
                    // A second single '&' anywhere in the string throws.
                    if (mnemonic != -1) {
                        throw new RuntimeException(
                            "You can only define one mnemonic: " + string);
                    }
                    // Lowercase the mnemonic, we assume english locale
                    if (mChar >= 'A' && mChar <= 'Z') {
                        // 65 and 97 are 'A' and 'a', so 'F' (70) becomes 'f' (102).
                        mChar = (char) (mChar - 65 + 97);
                    }
                    if (mChar >= 'a' && mChar <= 'z') {
                        // We assume the text is only in the latin1 character set.
                        // KeyEvent dhas VK constants for a specific set of char.  
                        // at the moment we are just supporting a-z.  
                        // Note however that this just restricts the valid mnemonic.
                        // any character can appear in the menu text.
                        mnemonic = KeyEvent.VK_A + (mChar - 97);
                    } else {
                        throw new RuntimeException("Mnemonic can only be a-z: " +
                                                   string);
                    }
                    if (textBuilder == null) {
                        textBuilder = new StringBuilder(string);
                    }
                    textBuilder.deleteCharAt(counter);
                    // After its '&' is deleted, the mnemonic character moves into the ampersand's
                    // position.
                    mIndex = counter;
                }
            }
        }

        // For example, "&File" gives {"File", VK_F, 0}, and "Save && Exit" gives {"Save & Exit",
        // null, null}.
        if (mnemonic != -1) {
            // Had a mnemonic
            result[0] = textBuilder.toString();
            result[1] = new Integer(mnemonic);
            result[2] = new Integer(mIndex);
        } else {
            if (textBuilder != null) {
                // Had a real ampersans
                result[0] = textBuilder.toString();
            }
            else {
                result[0] = string;
            }
            result[1] = null;
            result[2] = null;
        }
        return result;
    }

    /**
     * Sets the name on a component and adds the name to the Application
     * names registry so it's discoverable from outside recources tools.
     */
    public static void setName(JComponent c, String name) {
        c.setName(name);
        Application.getInstance().setName(c, name, true);
    }


    /**
     * Calls updateUI on every component in the tree rooted at the
     * specified component, then revalidates and repaints it.
     */
    public static void updateComponentTreeUI(Component component) {
        // The whole tree is updated first, then a single invalidate, validate and repaint is done
        // at the root.
        updateComponentTreeUI0(component);
        component.invalidate();
        component.validate();
        component.repaint();
    }

    // The workhorse for updateComponentTreeUI.  It recursively descends the
    // component tree calling updateUI on the UI delegates.
    //
    private static void updateComponentTreeUI0(Component c) {

        // Fully update the specified frame's UIDelegate, it's menuBar,
        // it's content pane and it's child frames.
        // The LookAndFeel change must be done elsewhere.

        if (c instanceof JComponent) {
            JComponent jc = (JComponent)c;
            jc.updateUI();

            // This is an evil hack to re-register this component's resources
            String name = c.getName();
            if (name != null) {
                // A named component is registered again after its UI delegate has been replaced.
                Application.getInstance().setName(jc, name, false);
            }
        }

        Component[] children = null;
        // JMenu is tested before Container because a menu's items live in its popup, not among its
        // own children.
        if (c instanceof JMenu) {
            children = ((JMenu)c).getMenuComponents();
        } else if (c instanceof Container) {
            children = ((Container)c).getComponents();
        }

        if (children != null) {
            for(int i=0; i < children.length; i++) {
                updateComponentTreeUI0(children[i]);
            }
        }
    }

}
