package org.pelrarix.groupware.glow.calendar.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.pelrarix.groupware.glow.calendar.CalendarItem;
import org.pelrarix.groupware.glow.calendar.DateTime;
import org.pelrarix.groupware.glow.calendar.ICalendar;

/**
 * Test support for the account jobs: dialogs found by title, their fields and buttons, and the
 * connect of a server account as a user runs it.
 */
final class AccountGui {

    /** Waits for a showing dialog whose title contains the text. */
    static JDialog dialog(final String title) throws Exception {
        final JDialog[] found = new JDialog[1];
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && ((JDialog)w).getTitle() != null
                        && ((JDialog)w).getTitle().contains(title)) {
                        found[0] = (JDialog)w;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    static <T> List<T> find(Component comp, Class<T> c, List<T> result) {
        if (c.isInstance(comp)) {
            result.add(c.cast(comp));
        }
        if (comp instanceof Container) {
            for (Component child : ((Container)comp).getComponents()) {
                find(child, c, result);
            }
        }
        return result;
    }

    /** The text fields of the window (password fields too), in tree order. */
    static List<JTextField> fields(Window w) {
        List<JTextField> result = new ArrayList<JTextField>();
        for (JTextField f : find(w, JTextField.class, new ArrayList<JTextField>())) {
            if (!(f instanceof JFormattedTextField)) {
                result.add(f);
            }
        }
        return result;
    }

    /** Clicks the window's button with the text; later, as it may open a modal dialog. */
    static void click(Window w, String text) throws Exception {
        for (final AbstractButton b : find(w, AbstractButton.class, new ArrayList<AbstractButton>())) {
            if (text.equals(b.getText()) && b.isShowing()) {
                Gui.later(new Runnable() {
                    public void run() {
                        b.doClick();
                    }
                });
                Gui.edt(new Runnable() {
                    public void run() {
                    }
                });
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Sets the text of the window's i-th text field, on the event thread. */
    static void setText(final Window w, final int i, final String text) throws Exception {
        Gui.edt(new Runnable() {
            public void run() {
                fields(w).get(i).setText(text);
            }
        });
    }

    /** Types into the user name prompt and confirms it. */
    static void enterUser(String user) throws Exception {
        setText(dialog("Input Users"), 0, user);
        click(dialog("Input Users"), "OK");
    }

    /**
     * File > New > Remote Calendar Account, the form filled as given (Exchange when email is set,
     * with the directory at 127.0.0.1:ldapPort), OK, then the password prompt answered.
     */
    static void connect(final CalendarController cc, String host, String port, String user,
            String password, String email, String ldapPort) throws Exception {
        Gui.later(new Runnable() {
            public void run() {
                cc.connectCalendar();
            }
        });
        final JDialog form = dialog("Calendar Account");
        if (email != null) {
            click(form, "Exchange");
        }
        final String[] values = {host, port, user, email, ldapPort};
        Gui.edt(new Runnable() {
            public void run() {
                List<JTextField> f = fields(form);
                for (int i = 0; i < 3; i++) {
                    f.get(i).setText(values[i]);
                }
                if (values[3] != null) {
                    f.get(3).setText("127.0.0.1");
                    f.get(4).setText(values[4]);
                    f.get(f.size() - 1).setText(values[3]);
                    for (JComboBox box : find(form, JComboBox.class, new ArrayList<JComboBox>())) {
                        if (box.isEditable()) {
                            box.setSelectedItem("dc=example,dc=com");
                        }
                        else if ("2".equals(box.getItemAt(0))) {
                            box.setSelectedItem("3");
                        }
                    }
                }
            }
        });
        click(form, "OK");
        setText(dialog("Calendar Password"), 0, password);
        click(dialog("Calendar Password"), "OK");
    }

    /** Waits until the calendar list has a label with the text. */
    static JLabel listLabel(final String text) throws Exception {
        final JLabel[] found = new JLabel[1];
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (JLabel l : Gui.find(JLabel.class)) {
                    if (text.equals(l.getText())) {
                        found[0] = l;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Shows the folder tree and selects the node whose object's text is given by a press on its
     * name, as the mouse gives it.
     */
    static void selectInTree(final CalendarController cc, final String text) throws Exception {
        Gui.edt(new Runnable() {
            public void run() {
                if (!cc.getFolderTree().isShowing()) {
                    cc.showFolderTree(true);
                }
            }
        });
        Gui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                TreePath found = null;
                JTree tree = cc.getFolderTree();
                for (int i = 0; i < tree.getRowCount(); i++) {
                    tree.expandRow(i);
                }
                for (int i = 0; i < tree.getRowCount(); i++) {
                    TreePath path = tree.getPathForRow(i);
                    Object o = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
                    if (text.equals(o.toString()) || o instanceof AbstractCalendar
                        && ((AbstractCalendar)o)._calendar != null
                        && text.equals(((AbstractCalendar)o)._calendar.getDisplayName())) {
                        found = path;
                    }
                }
                if (found != null) {
                    Rectangle r = tree.getPathBounds(found);
                    press(tree, r.x + r.width - 2, r.y + r.height / 2);
                }
                return found != null;
            }
        });
        // the posted press is handled before this
        Gui.edt(new Runnable() {
            public void run() {
            }
        });
    }

    /** Posts a press and a release of the left button at x, y on the tree, as the mouse gives them. */
    static void press(JTree tree, int x, int y) {
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(tree, id,
                System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
        }
    }

    /** The summaries the server holds in the calendar from two days ago to a week ahead, sorted. */
    static String summaries(ICalendar cal) throws Exception {
        long now = System.currentTimeMillis();
        List<String> result = new ArrayList<String>();
        for (CalendarItem item : cal.fetchCalendarItems(new DateTime(now - 2 * 86400000L),
                new DateTime(now + 7 * 86400000L), CalendarItem.VEVENT | CalendarItem.VTODO)) {
            // an item being made may not have its summary yet
            result.add(String.valueOf(item.getSummary()));
        }
        Collections.sort(result);
        return result.toString();
    }
}
