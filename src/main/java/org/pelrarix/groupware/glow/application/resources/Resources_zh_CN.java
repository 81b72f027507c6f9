/*
 * Supplies Chinese text for the zh_CN locale as a ListResourceBundle, chosen by
 * ResourceBundle.getBundle from the suffix of the class name. It keeps the same set of keys and
 * the same "mainMenu" shape as the Swedish bundle: menu labels alternate with item arrays that
 * pair a label with a Glow or CalendarController action constant, with nulls between item groups
 * and a nested array as the first item of the first menu. Only a few entries carry text, written
 * as Unicode escapes; most labels and all key strings are empty here. getContents just hands the
 * one static table to ListResourceBundle, which loads it on first lookup.
 */
package org.pelrarix.groupware.glow.application.resources;

import java.util.ListResourceBundle;

import org.pelrarix.groupware.glow.application.Glow;
import org.pelrarix.groupware.glow.calendar.ui.CalendarController;

/**
 * Because every key is present in the table, a lookup through this bundle returns its own entry,
 * even an empty one, rather than consulting a parent bundle.
 */
public class Resources_zh_CN extends ListResourceBundle {
 /**
  * Rows are {String key, Object value}; a null key or top-level value would make
  * ListResourceBundle throw a NullPointerException on load, while the nulls inside the "mainMenu"
  * arrays are only data to whoever reads the menu. The menu items that carry a key string keep a
  * third, empty element, so each item has the same length as in the Swedish table. The one filled
  * menu label, for A_CONNECT_CALENDAR, places its ampersand and letter in parentheses after the
  * text, as in "(&R)". Trailing commas after the edit and subscribe item lists add no element.
  */
 static final private Object[][] contents = { { "frameTitle", "" }, { "exit.confirm", "\u786e\u5b9a\u8981\u9000\u51fa\u5417\uff1f" }, 
    { "exit.confirmtitle", "" },
    { "mainMenu", new Object[] { "",
                                         new Object[] { 
                                             new Object[] { "", 
                                                          new Object[] 
                                                              { new Object[] { "", CalendarController.A_NEW_EVENT }, 
                                                                new Object[] { "", CalendarController.A_NEW_ALL_DAY_EVENT },
                                                                new Object[] { "", CalendarController.A_NEW_TODO },
                                                                null,
                                                                new Object[] { "", CalendarController.A_NEW_LOCAL_CALENDAR },
                                                                new Object[] { "\u8fdc\u7a0b\u65e5\u5386\u5e10\u6237(&R)...", CalendarController.A_CONNECT_CALENDAR }
                                                              }},
                                              null,
                                              new Object[] { "", CalendarController.A_IMPORT },
                                              new Object[] { "", CalendarController.A_EXPORT },
                                              null,
                                              new Object[] { "", Glow.A_PAGE_SETUP, "" },
                                              new Object[] { "", Glow.A_PRINT_PREVIEW, "" },
                                              new Object[] { "", Glow.A_PRINT, "" },
                                              null,
                                              new Object[] { "", CalendarController.A_ACCOUNT_ONOFFLINE },
                                              null,
                                              new Object[] { "", Glow.A_EXIT }
                        },
                     
                     "", 
                     new Object[] { 
                         new Object[] { "", Glow.A_CUT, "" },
                         new Object[] { "", Glow.A_COPY, "" },
                         new Object[] { "", Glow.A_PASTE, "" },
                         null,
                         new Object[] { "", Glow.A_DELETE },
                     },
                     "",
                     new Object[] {
                         new Object[] { "", CalendarController.A_VIEW_DAY },
                         new Object[] { "", CalendarController.A_VIEW_WEEK },
                         new Object[] { "", CalendarController.A_VIEW_MONTH },
                         new Object[] { "", CalendarController.A_VIEW_LIST }, 
                         null,
                         new Object[] { "", CalendarController.A_SHOW_HIDE_TODO_PAD }
                     },
                     "",
                     new Object[] { 
                         new Object[] { "", CalendarController.A_GOTO_TODAY }, 
                         new Object[] { "", CalendarController.A_GOTO_DATE, "" }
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
   { "option.help.description", "" },
   { "option.version.short", "" },
   { "option.version.long", "" },
   { "option.version.description", "\u6253\u5370\u4ea7\u54c1\u7248\u672c\u5e76\u9000\u51fa" },
   { "option.version.glowversion", "" },
   { "option.version.builddate", "" },
   { "option.version.javaversion", "" },
 };
 
 
 /**
  * Called lazily by ListResourceBundle, once per instance, before the first key can be resolved.
  */
 @Override
 public Object[][] getContents() {
     // Hands back the shared static array itself; ListResourceBundle copies its rows into a map,
     // so later changes to the array do not affect lookups already loaded.
     return contents;
 }
}
