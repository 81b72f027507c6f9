/*
 * Gives the Italian values of the application's ListResourceBundle, which ResourceBundle.getBundle
 * finds through the _it suffix. The values are the window title, the exit prompt and its title,
 * the full main menu tree and the help and version option texts. ListResourceBundle reads the
 * table from getContents once and answers getString or getObject lookups from it, falling back to
 * parent bundles for absent keys. Each menu item pairs a translated label with an action constant
 * from Glow or CalendarController, and the constants are the same as in the other language
 * bundles.
 */
package org.pelrarix.groupware.glow.application.resources;

import java.util.ListResourceBundle;

import org.pelrarix.groupware.glow.application.Glow;
import org.pelrarix.groupware.glow.calendar.ui.CalendarController;

/**
* This class contains the localized resource strings for Italian users of Glow
* Supersedes Glow Standard Strings, with translations for Italian.
*/


public class Resources_it extends ListResourceBundle {

    /** 
    *    puts Italian strings in place of standard glow US English resource strings.
    *    Access localized strings as required
    */

  private static final Object[][] contents = {
    {"frameTitle", "Calendario Sun Java"},
    {"exit.confirm", "Uscire?"},
    {"exit.confirmtitle", "Conferma uscita"},
    {"mainMenu",
      new Object[ ]{
	"&File", new Object[ ]{
	  new Object[] { "&Nuovo", new Object [] {
	    new Object[] { "&Appuntamento...", CalendarController.A_NEW_EVENT },
	    new Object[] { "Appuntamento &giornata intera...", CalendarController.A_NEW_ALL_DAY_EVENT },
	    new Object[] { "A&ttività...", CalendarController.A_NEW_TODO },
	    null,
	    new Object[] { "Calendario &locale...", CalendarController.A_NEW_LOCAL_CALENDAR },
	    new Object[] { "Account calendario &remoto...", CalendarController.A_CONNECT_CALENDAR },
	  }},
	  null,
	  new Object[] { "&Importa...", CalendarController.A_IMPORT },
	  new Object[] { "Esport&a...", CalendarController.A_EXPORT },
	  null,
	  new Object[] { "Imposta &pagina...", Glow.A_PAGE_SETUP, "ctrl I" },
	  new Object[] { "Antep&rima di stampa...", Glow.A_PRINT_PREVIEW, "ctrl S" },
	  new Object[] { "&Stampa...", Glow.A_PRINT, "ctrl P" },
	  null,
	  new Object[] { "N&on in linea", CalendarController.A_ACCOUNT_ONOFFLINE },
	  null,
	  new Object[] { "&Esci", Glow.A_EXIT },
	},
	"&Modifica", new Object[ ]{
	  new Object[] { "&Taglia", Glow.A_CUT, "ctrl X" },
	  new Object[] { "&Copia", Glow.A_COPY, "ctrl C" },
	  new Object[] { "&Incolla", Glow.A_PASTE, "ctrl V" },
	  null,
	  new Object[] { "&Elimina", Glow.A_DELETE },
	},
	"&Visualizza", new Object[]{
	  new Object[] { "&Giorno", CalendarController.A_VIEW_DAY },
	  new Object[] { "&Settimana", CalendarController.A_VIEW_WEEK },
	  new Object[] { "&Mese", CalendarController.A_VIEW_MONTH },
	  new Object[] { "&Elenco", CalendarController.A_VIEW_LIST },
	  null,
	  new Object[] { "A&ttività", CalendarController.A_SHOW_HIDE_TODO_PAD },
	},
	"Va&i", new Object[]{
	  new Object[] { "&Oggi", CalendarController.A_GOTO_TODAY },
	  new Object[] { "&Vai alla data...", CalendarController.A_GOTO_DATE, "ctrl G" },
	},
	"&Strumenti", new Object[]{
	  new Object[] { "C&erca...", CalendarController.A_SEARCH },
	  null,
	  new Object[] { "Gestione &account...", CalendarController.A_SHOW_ACCOUNTS },
	  new Object[] { "&Opzioni...", CalendarController.A_SHOW_PREFERENCES },
	},
	"&Azioni", new Object[]{
	  new Object[] { "&Sottoscrivi...", CalendarController.A_SUBSCRIBE },
	},
	"&Guida", new Object[]{    
	  new Object[] { "&Sommario...", Glow.A_HELP_CONTENT },
	  new Object[] { "&Note...", Glow.A_RELEASE_NOTES },
	  new Object[] { "&Informazioni su...", Glow.A_ABOUT },
	}
      }  
    },

    {"option.help.short", "?"},
    {"option.help.long", "guida"},
    {"option.help.description", "visualizza il messaggio di guida"},
    {"option.version.short", "V"},
    {"option.version.long", "versione"},
    {"option.version.description", "visualizza la versione del prodotto ed esce"},
    {"option.version.glowversion", "versione di glow"},
    {"option.version.builddate", "data build"},
    {"option.version.javaversion", "versione java"}
  };

  /**
  *   @return Item array (menu strings)
  */

  public Object[][] getContents() {
    return contents;
  }
}
