/*
 * Supplies the application's texts and its menu layout as key-value pairs: the frame title and
 * exit dialog texts Glow shows, the mainMenu tree that Glow.createFrame passes to
 * Utilities.createMenuBar, and the option names and labels that Glow.main and the version text
 * read. The Glow action keys are declared Object rather than String, so they are not compile-time
 * constants. Initializing this class therefore also initializes Glow.
 */
package org.pelrarix.groupware.glow.application.resources;

import java.util.ListResourceBundle;

import org.pelrarix.groupware.glow.application.Glow;
import org.pelrarix.groupware.glow.calendar.ui.CalendarController;

/**
 * Glow application resources, US English. This is the base bundle: ResourceBundle.getBundle falls
 * back to it for every locale without its own Resources_xx class, and the locale bundles beside it
 * take their missing keys from here.
 */
public class Resources extends ListResourceBundle {

    /**
     * mainMenu alternates a menu title with an Object[] of its entries. An entry is null for a
     * separator, {label, action key}, {label, action key, keystroke text} in the form
     * KeyStroke.getKeyStroke(String) parses, or {label, Object[]} for a submenu, as under New.
     * Glow.main joins the option values to dashes: short names get one and long names two, so "?"
     * becomes -? and "help" becomes --help. A locale bundle that changes these values therefore
     * changes the command-line options too.
     */
    private static final Object[][] contents = {
        {"frameTitle", "Glow Calendar"},
        {"exit.confirm", "Are you sure you want to exit?"},
        {"exit.confirmtitle", "Confirm Exit"},
        {"mainMenu",
            new Object[] {
                "&File", new Object[] {
                    new Object[] { "&New", new Object[] {
                        new Object[] { "&Appointment...", CalendarController.A_NEW_EVENT },
                        new Object[] { "All &Day Appointment...", CalendarController.A_NEW_ALL_DAY_EVENT },
                        new Object[] { "&Task...", CalendarController.A_NEW_TODO },
                        null,
                        new Object[] { "&Local Calendar...", CalendarController.A_NEW_LOCAL_CALENDAR },
                        new Object[] { "&Remote Calendar Account...", CalendarController.A_CONNECT_CALENDAR },
                    }},
                    null,
                    new Object[] { "&Import...", CalendarController.A_IMPORT },
                    new Object[] { "E&xport...", CalendarController.A_EXPORT },
                    null,
                    new Object[] { "Page &Setup...", Glow.A_PAGE_SETUP, "ctrl S" },
                    new Object[] { "P&rint Preview...", Glow.A_PRINT_PREVIEW, "ctrl R" },
                    new Object[] { "&Print...", Glow.A_PRINT, "ctrl P" },
                    null,
                    new Object[] { "&Work Offline", CalendarController.A_ACCOUNT_ONOFFLINE },
                    null,
                    new Object[] { "&Exit", Glow.A_EXIT },
                },
                "&Edit", new Object[] {
                    new Object[] { "Cu&t", Glow.A_CUT, "ctrl X" },
                    new Object[] { "&Copy", Glow.A_COPY, "ctrl C" },
                    new Object[] { "&Paste", Glow.A_PASTE, "ctrl V" },
                    null,
                    new Object[] { "&Delete", Glow.A_DELETE },
                },
                "&View", new Object[] {
                    new Object[] { "Da&y", CalendarController.A_VIEW_DAY },
                    new Object[] { "&Week", CalendarController.A_VIEW_WEEK },
                    new Object[] { "&Month", CalendarController.A_VIEW_MONTH },
                    new Object[] { "&List", CalendarController.A_VIEW_LIST },
                    null,
                    new Object[] { "T&asks", CalendarController.A_SHOW_HIDE_TODO_PAD },
                },
                "&Go", new Object[] {
                    new Object[] { "T&oday", CalendarController.A_GOTO_TODAY },
                    new Object[] { "&Go to Date...", CalendarController.A_GOTO_DATE, "ctrl G" },
                },
                "&Tools", new Object[] {
                    new Object[] { "&Search...", CalendarController.A_SEARCH },
                    null,
                    new Object[] { "&Account Manager...", CalendarController.A_SHOW_ACCOUNTS },
                    new Object[] { "&Options...", CalendarController.A_SHOW_PREFERENCES },
                },
                "&Actions", new Object[] {
                    new Object[] { "&Subscribe...", CalendarController.A_SUBSCRIBE },
                },
                "&Help", new Object[] {
                    new Object[] { "&Contents...", Glow.A_HELP_CONTENT },
                    new Object[] { "&Release Notes...", Glow.A_RELEASE_NOTES },
                    new Object[] { "&About...", Glow.A_ABOUT },
                }
            }
        },

        {"option.help.short", "?"},
        {"option.help.long", "help"},
        {"option.help.description", "print this help message"},
        {"option.version.short", "V"},
        {"option.version.long", "version"},
        {"option.version.description", "print the product version and exit"},
        {"option.version.glowversion", "Glow version"},
        {"option.version.builddate", "build date"},
        {"option.version.javaversion", "Java version"}
    };

    /**
     * Returns the shared array itself, not a copy. ListResourceBundle reads it to build its key
     * table on the first lookup.
     */
    public Object[][] getContents() {
        return contents;
    }
}
