/*
 * Supplies Chinese text for the zh_TW locale as a ListResourceBundle that ResourceBundle.getBundle
 * picks by the class-name suffix. Its table carries the same keys and entries as Resources_zh_HK,
 * held as a separate copy, so one must be edited apart from the other. The "mainMenu" value keeps
 * the common layout of menu labels alternating with item arrays, each item tying a label to a Glow
 * or CalendarController action constant. A handful of strings are filled as Unicode escapes, and
 * the others are empty.
 */
package org.pelrarix.groupware.glow.application.resources;

import java.util.ListResourceBundle;

import org.pelrarix.groupware.glow.application.Glow;
import org.pelrarix.groupware.glow.calendar.ui.CalendarController;

/**
 * With every key present in the table, lookups are resolved from this bundle itself and never
 * passed to a parent bundle, even where the value is empty.
 */
public class Resources_zh_TW extends ListResourceBundle {
 /**
  * Rows are {String key, Object value}, and a null key or top-level value would raise a
  * NullPointerException when ListResourceBundle loads them; the nulls inside the "mainMenu" item
  * arrays are left alone. The labels for A_NEW_ALL_DAY_EVENT and A_CONNECT_CALENDAR are the only
  * filled menu text, each with its ampersand and letter in parentheses, as in "(&R)". Items with a
  * key string keep an empty third element, and the trailing commas after the edit and subscribe
  * lists add no extra entry.
  */
 static final private Object[][] contents = { { "frameTitle", "" }, { "exit.confirm", "\u662f\u5426\u78ba\u5b9a\u8981\u7d50\u675f\uff1f" }, 
    { "exit.confirmtitle", "" },
    { "mainMenu", new Object[] { "",
                                         new Object[] { 
                                             new Object[] { "", 
                                                          new Object[] 
                                                              { new Object[] { "", CalendarController.A_NEW_EVENT }, 
                                                                new Object[] { "\u65b0\u589e\u5168\u5929\u7d04\u6703(&D)...", CalendarController.A_NEW_ALL_DAY_EVENT },
                                                                new Object[] { "", CalendarController.A_NEW_TODO },
                                                                null,
                                                                new Object[] { "", CalendarController.A_NEW_LOCAL_CALENDAR },
                                                                new Object[] { "\u9060\u7aef\u884c\u4e8b\u66c6\u5e33\u865f(&R)...", CalendarController.A_CONNECT_CALENDAR }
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
   { "option.help.description", "\u5217\u5370\u8aaa\u660e\u8a0a\u606f" },
   { "option.version.short", "" },
   { "option.version.long", "" },
   { "option.version.description", "" },
   { "option.version.glowversion", "" },
   { "option.version.builddate", "" },
   { "option.version.javaversion", "" },
 };
 
 
 /**
  * ListResourceBundle calls this once per instance, lazily, when the first key is requested.
  */
 @Override
 public Object[][] getContents() {
     // The same static array is returned each time, not a copy; after the first lookup the bundle
     // answers from its own map, so later array edits go unseen.
     return contents;
 }
}
