/*
 * Provides the Japanese-locale values of a ListResourceBundle as one fixed table returned by
 * getContents; ResourceBundle.getBundle chooses it from the _ja suffix. The window title, exit
 * confirmation texts and option descriptions are Japanese, while the main menu labels and the long
 * help option name are English. Lookups for keys not in this table go to the parent bundle chain.
 */
package org.pelrarix.groupware.glow.application.resources;

import java.util.ListResourceBundle;

import org.pelrarix.groupware.glow.application.Glow;
import org.pelrarix.groupware.glow.calendar.ui.CalendarController;

/**
 * Glow application resources as ja
 */


public class Resources_ja extends ListResourceBundle { 

  /**
   * Each row is a key/value pair, and ListResourceBundle throws NullPointerException while loading
   * if a key or value is null. So nulls may appear only inside the nested mainMenu arrays, where
   * they stand between item groups. A menu item row holds a label, an action constant or submenu
   * array, and an optional shortcut such as ctrl S for page setup.
   */
  private static final Object[][] contents = {
    {"frameTitle", "Sun Java カレンダ"},
    {"exit.confirm", "終了してよろしいですか ?"},
    {"exit.confirmtitle", "終了の確認"},
    {"mainMenu",
      new Object[ ]{
	"&File", new Object[ ]{
	  new Object[] { "&New", new Object [] {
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
	"&Edit", new Object[ ]{
	  new Object[] { "Cu&t", Glow.A_CUT, "ctrl X" },
	  new Object[] { "&Copy", Glow.A_COPY, "ctrl C" },
	  new Object[] { "&Paste", Glow.A_PASTE, "ctrl V" },
	  null,
	  new Object[] { "&Delete", Glow.A_DELETE },
	},
	"&View", new Object[]{
	  new Object[] { "Da&y", CalendarController.A_VIEW_DAY },
	  new Object[] { "&Week", CalendarController.A_VIEW_WEEK },
	  new Object[] { "&Month", CalendarController.A_VIEW_MONTH },
	  new Object[] { "&List", CalendarController.A_VIEW_LIST },
	  null,
	  new Object[] { "T&asks", CalendarController.A_SHOW_HIDE_TODO_PAD },
	},
	"&Go", new Object[]{
	  new Object[] { "T&oday", CalendarController.A_GOTO_TODAY },
	  new Object[] { "&Go to Date...", CalendarController.A_GOTO_DATE, "ctrl G" },
	},
	"&Tools", new Object[]{
	  new Object[] { "&Search...", CalendarController.A_SEARCH },
	  null,
	  new Object[] { "&Account Manager...", CalendarController.A_SHOW_ACCOUNTS },
	  new Object[] { "&Options...", CalendarController.A_SHOW_PREFERENCES },
	},
	"&Actions", new Object[]{
	  new Object[] { "&Subscribe...", CalendarController.A_SUBSCRIBE },
	},
	"&Help", new Object[]{
	  new Object[] { "&Contents...", Glow.A_HELP_CONTENT },
	  new Object[] { "&Release Notes...", Glow.A_RELEASE_NOTES },
	  new Object[] { "&About...", Glow.A_ABOUT },
	}
      }  
    },

    {"option.help.short", "?"},
    {"option.help.long", "help"},
    {"option.help.description", "ヘルプメッセージを印刷する"},
    {"option.version.short", "V"},
    {"option.version.long", "バージョン"},
    {"option.version.description", "製品バージョンを印刷して終了"},
    {"option.version.glowversion", "glow バージョン"},
    {"option.version.builddate", "ビルド日付"},
    {"option.version.javaversion", "Java バージョン"}
  };

  /**
  *  @return Item array (menu strings)
  */
  

  public Object[][] getContents() {
    // Returns the one static array rather than a copy, so every bundle instance and every caller
    // of the mainMenu value share the same nested arrays.
    return contents;
  }
}
