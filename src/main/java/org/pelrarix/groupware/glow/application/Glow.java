/*
 * Runs the calendar as a single-frame Swing application. main handles the help and version options
 * and otherwise starts the application. init registers one DynamicAction per action key,
 * createFrame fills the frame with the controller's panel and the menu built from the mainMenu
 * resource, and didInit reconnects the accounts. The public no-argument methods below are the
 * action targets. Cut, copy and paste go to the focused text field when there is one, else to the
 * shared CalendarController, and print, preview and page setup share the page format kept in
 * _pageFormat.
 */
package org.pelrarix.groupware.glow.application;

import com.sun.java.swing.actions.ActionManager;
import com.sun.java.swing.actions.DynamicAction;
import com.sun.java.swing.app.SingleFrameApplication;
import com.sun.java.swing.app.Utilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.pelrarix.groupware.glow.calendar.connector.local.LocalCalendarSettings;
import org.pelrarix.groupware.glow.calendar.ui.CalendarAccount;
import org.pelrarix.groupware.glow.calendar.ui.CalendarAccountManager;
import org.pelrarix.groupware.glow.calendar.ui.CalendarController;
import org.pelrarix.groupware.glow.calendar.ui.PrintPreviewDialog;

/**
 * The Glow application: one main frame holding the calendar module, with the menu bar from the
 * resource "mainMenu".
 */
public class Glow extends SingleFrameApplication {
    /**
     * The keys are declared Object, but each holds a String literal, which lets init cast them to
     * String when building the actions.
     */
    public static final Object A_EXIT = "exit";
    public static final Object A_PRINT = "print";
    public static final Object A_PRINT_PREVIEW = "printPreview";
    public static final Object A_PAGE_SETUP = "pageSetup";
    public static final Object A_CUT = "cut";
    public static final Object A_COPY = "copy";
    public static final Object A_PASTE = "paste";
    public static final Object A_DELETE = "delete";
    public static final Object A_HELP_CONTENT = "helpContent";
    public static final Object A_RELEASE_NOTES = "releaseNotes";
    public static final Object A_ABOUT = "about";

    /**
     * Base name of the Resources bundle. about and main load it directly with
     * ResourceBundle.getBundle, which picks the variant for the current locale.
     */
    private static final String BUNDLE = "org.pelrarix.groupware.glow.application.resources.Resources";

    /**
     * The page set up for printing; the printer's default until Page Setup changes it.
     */
    private PageFormat _pageFormat;

    /**
     * Something that runs alongside the application and is stopped before it ends on an error.
     */
    public interface SIAgent {
        public void SIAgentStop();
    }

    public static Glow getSharedInstance() {
        return (Glow)getInstance();
    }

    /**
     * The running agent, or null when there is none; Glow starts none.
     */
    public static SIAgent getSIAgent() {
        return null;
    }

    protected void init() {
        CalendarController.getCalendarController();
        ActionManager manager = ActionManager.getInstance();
        // There are eleven keys, and each string matches the name of one of the eleven public
        // no-argument action methods of this class.
        Object[] keys = {
            A_EXIT, A_DELETE, A_ABOUT, A_PRINT, A_PRINT_PREVIEW, A_PAGE_SETUP, A_CUT, A_COPY, A_PASTE,
            A_HELP_CONTENT, A_RELEASE_NOTES
        };
        for (Object key : keys) {
            manager.register(key, new DynamicAction(this, (String)key));
        }
        super.init();
    }

    /**
     * Once the main window shows: connects the stored server accounts, asking for the passwords
     * not remembered.
     */
    protected void didInit() {
        CalendarController.getCalendarController().reconnectAccounts();
    }

    protected JFrame createFrame() {
        JFrame frame = super.createFrame();
        CalendarController controller = CalendarController.getCalendarController();
        frame.setTitle(getResourceAsString("frameTitle"));
        frame.setIconImage((Image)UIManager.get("glow.app.image"));
        // The mainMenu resource is the nested Object[] of menu titles and entries defined in the
        // Resources bundle, and the cast relies on that shape.
        frame.setJMenuBar(Utilities.createMenuBar((Object[])getResourceAsObject("mainMenu")));
        frame.getContentPane().add(controller.getPanel());
        getPreferences().registerWindowBounds(frame, "main", 0, 0, 1000, 700);
        return frame;
    }

    /**
     * Asks, then saves the accounts, closes the calendars and ends the program.
     */
    public void exit() {
        int answer = JOptionPane.showConfirmDialog(getFrame(), getResourceAsString("exit.confirm"),
            getResourceAsString("exit.confirmtitle"), JOptionPane.YES_NO_OPTION);
        // Any answer but Yes, including closing the dialog, leaves the application running with
        // nothing saved or closed.
        if (answer != JOptionPane.YES_OPTION) {
            return;
        }
        // Each account saves its subscribed calendars while the manager is still open. The manager
        // is closed after the loop, then the controller closes its calendars, and only then does
        // the base class end the program.
        CalendarAccountManager manager = CalendarAccountManager.getAccountManager();
        for (CalendarAccount account : manager.getAllAccounts()) {
            account.saveSubscribedCalendars();
        }
        manager.close();
        CalendarController.getCalendarController().closeAll();
        super.exit();
    }

    public void delete() {
        CalendarController.getCalendarController().deleteEvent();
    }

    public void about() {
        // Shows the same version text that main prints for the version option, built from the
        // bundle for the current locale.
        JOptionPane.showMessageDialog(getFrame(), getVersionText(ResourceBundle.getBundle(BUNDLE)),
            getResourceAsString("frameTitle"), JOptionPane.INFORMATION_MESSAGE);
    }

    private PageFormat getPageFormat() {
        // The default page is created on first use, so the printer system is queried only when
        // print, preview or page setup is first used.
        if (_pageFormat == null) {
            _pageFormat = PrinterJob.getPrinterJob().defaultPage();
        }
        return _pageFormat;
    }

    /**
     * Prints the current view's pages after the print dialog.
     */
    public void print() {
        PrinterJob job = PrinterJob.getPrinterJob();
        // The pageable is built from the current page format before the dialog opens. A false
        // result from printDialog means the user cancelled, and nothing is printed.
        job.setPageable(CalendarController.getCalendarController().getPageable(getPageFormat()));
        if (job.printDialog()) {
            try {
                job.print();
            }
            catch (PrinterException pe) {
                // A failed print is reported with the exception's message in an error box. Nothing
                // is retried.
                JOptionPane.showMessageDialog(getFrame(), pe.getMessage(), getResourceAsString("frameTitle"),
                    JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public void printPreview() {
        // The preview pages come from the same page format that print uses, so a Page Setup change
        // shows in both.
        PrintPreviewDialog dialog = new PrintPreviewDialog(getResourceAsString("frameTitle"), getFrame(),
            CalendarController.getCalendarController().getPageable(getPageFormat()), 0.75);
        dialog.pack();
        dialog.setLocationRelativeTo(getFrame());
        dialog.setVisible(true);
    }

    public void pageSetup() {
        // pageDialog returns the format passed in when the user cancels, so cancelling keeps the
        // current setup.
        _pageFormat = PrinterJob.getPrinterJob().pageDialog(getPageFormat());
    }

    /**
     * The edit actions work on the focused text field, else on the selected appointment.
     */
    private JTextComponent getFocusedText() {
        Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        // With no focus owner, getFocusOwner returns null and the instanceof test fails, so the
        // callers fall back to the calendar action.
        return focused instanceof JTextComponent ? (JTextComponent)focused : null;
    }

    public void cut() {
        if (getFocusedText() != null) {
            getFocusedText().cut();
        }
        else {
            CalendarController.getCalendarController().cutEvent();
        }
    }

    public void copy() {
        if (getFocusedText() != null) {
            getFocusedText().copy();
        }
        else {
            CalendarController.getCalendarController().copyEvent();
        }
    }

    public void paste() {
        if (getFocusedText() != null) {
            getFocusedText().paste();
        }
        else {
            CalendarController.getCalendarController().pasteEvent();
        }
    }

    public void helpContent() {
        // Class.getResourceAsStream resolves this relative path against the package of Glow, so
        // the file lies in the application's resources package.
        showDocument("resources/help.html");
    }

    public void releaseNotes() {
        showDocument("resources/releasenotes.html");
    }

    /**
     * Shows a bundled HTML page in a window titled with the page's title.
     */
    private void showDocument(String name) {
        JEditorPane pane = new JEditorPane();
        pane.setEditable(false);
        pane.setContentType("text/html");
        try {
            // A read error is only logged, and the dialog still opens with whatever was read.
            pane.read(Glow.class.getResourceAsStream(name), pane.getDocument());
        }
        catch (java.io.IOException ioe) {
            log("read " + name, ioe);
        }
        pane.setCaretPosition(0);
        // HTML documents store the text of their title element under TitleProperty, so a page
        // without one gives a null window title.
        JDialog dialog = new JDialog(getFrame(), (String)pane.getDocument().getProperty(Document.TitleProperty), false);
        dialog.getContentPane().add(new JScrollPane(pane));
        dialog.setSize(new Dimension(600, 500));
        dialog.setLocationRelativeTo(getFrame());
        dialog.setVisible(true);
    }

    /**
     * The version lines: the product version, the date the classes were built and the Java
     * version.
     */
    private static String getVersionText(ResourceBundle bundle) {
        // The build date is taken as the last-modified time of the Glow class file, read through
        // its URL.
        URL classFile = Glow.class.getResource("Glow.class");
        // The value stays 0 when opening the connection fails, and URLConnection also returns 0
        // when the time is unknown. Either way, the date printed is the epoch.
        long built = 0;
        try {
            built = classFile.openConnection().getLastModified();
        }
        catch (java.io.IOException ioe) {
        }
        // Produces three lines joined by newlines. Each label comes from the bundle and is
        // followed by ": " and its value.
        return bundle.getString("option.version.glowversion") + ": " + LocalCalendarSettings.VERSION + "\n"
            + bundle.getString("option.version.builddate") + ": " + new Date(built) + "\n"
            + bundle.getString("option.version.javaversion") + ": " + System.getProperty("java.version");
    }

    /**
     * Options: -? / --help prints the usage, -V / --version the version; both then exit.
     */
    public static void main(String[] args) {
        // The option names come from the bundle, so with the base bundle help is -? or --help and
        // version is -V or --version.
        ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE);
        // Arguments are checked in order. The first help or version option prints and exits at
        // once, so later arguments are never read and the application never starts. Any other
        // argument is ignored.
        for (String arg : args) {
            if (arg.equals("-" + bundle.getString("option.help.short"))
                || arg.equals("--" + bundle.getString("option.help.long"))) {
                System.out.println("java -jar glow.jar [options]");
                System.out.println("  -" + bundle.getString("option.help.short") + ", --"
                    + bundle.getString("option.help.long") + "\t"
                    + bundle.getString("option.help.description"));
                System.out.println("  -" + bundle.getString("option.version.short") + ", --"
                    + bundle.getString("option.version.long") + "\t"
                    + bundle.getString("option.version.description"));
                System.exit(0);
            }
            if (arg.equals("-" + bundle.getString("option.version.short"))
                || arg.equals("--" + bundle.getString("option.version.long"))) {
                System.out.println(getVersionText(bundle));
                System.exit(0);
            }
        }
        new Glow().start();
    }
}
