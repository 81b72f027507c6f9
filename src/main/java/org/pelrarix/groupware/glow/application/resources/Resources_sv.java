/*
 * Supplies Swedish text for the application's resource keys as a ListResourceBundle.
 * ResourceBundle.getBundle picks this class by the _sv suffix of its name when asked for that
 * locale under this package's base name. All data lives in one static table: flat string entries
 * for the frame title, the exit confirmation and the command-line options, plus one "mainMenu"
 * entry whose value is a nested Object array that lays out menus and their items against action
 * constants from Glow and CalendarController. ListResourceBundle calls getContents and copies
 * every row into its own lookup map on the first key lookup, so no other method is needed.
 */
package org.pelrarix.groupware.glow.application.resources;

import java.util.ListResourceBundle;

import org.pelrarix.groupware.glow.application.Glow;
import org.pelrarix.groupware.glow.calendar.ui.CalendarController;

/**
 * Every key listed in the table is found in this bundle itself, whatever its value, so a lookup of
 * it never falls through to a parent bundle; only a key left out of the table would.
 */
public class Resources_sv extends ListResourceBundle {
 /**
  * Each row is a {String key, Object value} pair, and ListResourceBundle throws a
  * NullPointerException on a null key or value in a row when it loads. The nulls nested inside the
  * "mainMenu" value are not checked that way. If two rows shared a key, the later one would
  * replace the earlier in the loaded map. The "mainMenu" value alternates a menu label with an
  * Object array of its items, seven pairs in all. Each item is {label, action} or {label, action,
  * key string such as "Control+X"}, a null sits between groups of items, and the first item of the
  * first menu holds a nested item array where an action would go. Labels put an ampersand before
  * one letter, as in "Klipp u&t".
  */
 static final private Object[][] contents = { { "frameTitle", "Sun Java-kalender" }, { "exit.confirm", "Vill du avsluta ?" }, 
    { "exit.confirmtitle","Ja, avsluta" },
    { "mainMenu", new Object[] { "", 
                                         new Object[] { 
                                             new Object[] { "", 
                                                          new Object[] 
                                                              { new Object[] { "", CalendarController.A_NEW_EVENT }, 
                                                                new Object[] { "", CalendarController.A_NEW_ALL_DAY_EVENT },
                                                                new Object[] { "", CalendarController.A_NEW_TODO },
                                                                null,
                                                                new Object[] { "&Lokal kalender...", CalendarController.A_NEW_LOCAL_CALENDAR },
                                                                new Object[] { "&Konto fÃ¶r fjÃ¤rrkalender...", CalendarController.A_CONNECT_CALENDAR }
                                                              }},
                                              null,
                                              new Object[] { "&Importera...", CalendarController.A_IMPORT },
                                              new Object[] { "E&xportera...", CalendarController.A_EXPORT },
                                              null,
                                              new Object[] { "Ut&skriftsformat...", Glow.A_PAGE_SETUP, "Control+S" },
                                              new Object[] { "FÃ¶rhandsgranska...", Glow.A_PRINT_PREVIEW, "Control+R" },
                                              new Object[] { "", Glow.A_PRINT, "Control+P" },
                                              null,
                                              new Object[] { "&Arbeta i nedkopplat lÃ¤ge", CalendarController.A_ACCOUNT_ONOFFLINE },
                                              null,
                                              new Object[] { "&Avsluta", Glow.A_EXIT }
                        },
                     
                     "", 
                     new Object[] { 
                         new Object[] { "Klipp u&t", Glow.A_CUT, "Control+X" },
                         new Object[] { "&Kopiera", Glow.A_COPY, "Control+C" },
                         new Object[] { "&Klistra in", Glow.A_PASTE, "Control+V" },
                         null,
                         new Object[] { "&Ta bort", Glow.A_DELETE },
                     },
                     "",
                     new Object[] {
                         new Object[] { "", CalendarController.A_VIEW_DAY },
                         new Object[] { "&Vecka", CalendarController.A_VIEW_WEEK },
                         new Object[] { "", CalendarController.A_VIEW_MONTH },
                         new Object[] { "&Lista", CalendarController.A_VIEW_LIST }, 
                         null,
                         new Object[] { "", CalendarController.A_SHOW_HIDE_TODO_PAD }
                     },
                     "",
                     new Object[] { 
                         new Object[] { "", CalendarController.A_GOTO_TODAY }, 
                         new Object[] { "&GÃ¥ till datum...", CalendarController.A_GOTO_DATE, "" }
                     },
                     "",                    
                     new Object[] 
                         { new Object[] { "", CalendarController.A_SEARCH },                
                           null,
                           new Object[] { "", CalendarController.A_SHOW_ACCOUNTS },
                           new Object[] { "", CalendarController.A_SHOW_PREFERENCES }
                         },
                     "",
                     new Object[] { new Object[] { "", CalendarController.A_SUBSCRIBE },
                     },
                     "",
                     new Object[] { new Object[] { "", Glow.A_HELP_CONTENT },
                                    new Object[] { "", Glow.A_RELEASE_NOTES },
                                    new Object[] { "", Glow.A_ABOUT }
                     }
   } },
   { "option.help.short", "?" },
   { "option.help.long", "" },
   { "option.help.description", "skriv ut hjÃ¤lpmeddelandet" },
   { "option.version.short", "" },
   { "option.version.long", "version" },
   { "option.version.description", "skriv ut produktversion och avsluta" },
   { "option.version.glowversion", "glow-version" },
   { "option.version.builddate", "" },
   { "option.version.javaversion", "java-version" },
 };
 
 
 /**
  * ListResourceBundle calls this lazily, once per bundle instance, the first time any key is
  * looked up or the key set is asked for.
  */
 @Override
 public Object[][] getContents() {
     // The static array itself is returned, not a copy, so every instance hands out the same
     // object; entries changed after the first lookup would not reach getObject, which reads the
     // already built map.
     return contents;
 }
}
