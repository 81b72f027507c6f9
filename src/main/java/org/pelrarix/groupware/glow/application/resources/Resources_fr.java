/*
 * Supplies the French values for a ListResourceBundle as one fixed key/value table. The table
 * covers the window title, the exit confirmation prompt and its title, the whole main menu tree,
 * and the texts for the help and version options. ResourceBundle.getBundle picks this class by its
 * _fr suffix, and ListResourceBundle calls getContents to fill its own lookup map. Keys not listed
 * here are resolved through the parent bundle chain. Menu entries carry action constants from Glow
 * and CalendarController, and only their labels are French.
 */
package org.pelrarix.groupware.glow.application.resources;

import java.util.ListResourceBundle;

import org.pelrarix.groupware.glow.application.Glow;
import org.pelrarix.groupware.glow.calendar.ui.CalendarController;

/**
 * The mainMenu value alternates a top-level title string with an Object[] of items. An item is
 * either null, placed between groups, or an array holding a label, then an action constant or a
 * nested item array for a submenu, then an optional shortcut string. An ampersand in a label
 * stands before the letter meant as its mnemonic: in &Fichier it marks F. The Actions menu here
 * holds two items, subscribing and free/busy publishing.
 */
public class Resources_fr extends ListResourceBundle {

    /** 
    *    puts French strings in place of US strings.
    *    Access french strings as required
    */
    
  private static final Object[][] contents = {
    {"frameTitle", "Sun Java Calendar"},
    {"exit.confirm", "Voulez-vous vraiment quitter l'application ?"},
    {"exit.confirmtitle", "Confirmer la fermeture"},
    {"mainMenu",
      new Object[ ]{
	"&Fichier", new Object[ ]{
	  new Object[] { "&Nouveau", new Object [] {
	    new Object[] { "&Rendez-vous...", 
			CalendarController.A_NEW_EVENT },
	    new Object[] { "Ren&dez-vous journée entière...", 
			CalendarController.A_NEW_ALL_DAY_EVENT },
	    new Object[] { "&Tâche...", 
			CalendarController.A_NEW_TODO },
	    null,
	    new Object[] { "Calendrier &local...", 
			CalendarController.A_NEW_LOCAL_CALENDAR },
	    new Object[] { "Compte de calend&rier distant...", 
			CalendarController.A_CONNECT_CALENDAR },
	  }},
	  null,
	  new Object[] { "&Importer...", 
			CalendarController.A_IMPORT },
	  new Object[] { "E&xporter...", 
			CalendarController.A_EXPORT },
	  null,
	  new Object[] { "Mi&se en page...", 
			Glow.A_PAGE_SETUP, "Ctrl+S" },
	  new Object[] { "Aperçu avant im&pression...",
			Glow.A_PRINT_PREVIEW, "Ctrl+R" },
	  new Object[] { "Im&primer...", 
			Glow.A_PRINT, "Ctrl+P" },
	  null,
	  new Object[] { "&Travailler hors ligne", CalendarController.A_ACCOUNT_ONOFFLINE},
	  null,
	  new Object[] { "&Quitter", Glow.A_EXIT },
	},
	"Édition", new Object[ ]{
	  new Object[] { "&Couper", Glow.A_CUT, "Ctrl+X" },
	  new Object[] { "Co&pier", Glow.A_COPY, "Ctrl+C" },
	  new Object[] { "C&oller", Glow.A_PASTE, "Ctrl+V" },
	  null,
	  new Object[] { "&Supprimer", Glow.A_DELETE },
	},
	"&Affichage", new Object[]{
	  new Object[] { "&Jour", CalendarController.A_VIEW_DAY },
	  new Object[] { "&Semaine", CalendarController.A_VIEW_WEEK },
	  new Object[] { "&Mois", CalendarController.A_VIEW_MONTH },
	  new Object[] { "&Liste", CalendarController.A_VIEW_LIST },
	  null,
	  new Object[] { "Tâches", CalendarController.A_SHOW_HIDE_TODO_PAD },
	},
	"&Aller", new Object[]{
	  new Object[] { "Aujourd'&hui", CalendarController.A_GOTO_TODAY },
	  new Object[] { "&Aller à la date...",
			CalendarController.A_GOTO_DATE, "Ctrl+G" },
	},
	"Ou&tils", new Object[]{
	  new Object[] { "&Rechercher...",
			CalendarController.A_SEARCH },
	  null,
	  new Object[] { "Gestionn&aire de comptes...",
			CalendarController.A_SHOW_ACCOUNTS },
	  new Object[] { "&Options...",
			CalendarController.A_SHOW_PREFERENCES },
	},
	"&Actions", new Object[]{
	  new Object[] { "&S'abonner...",
			CalendarController.A_SUBSCRIBE },
	  new Object[] { "&Publier Libre/Occupé",
			CalendarController.A_PUBLISH_FREEBUSY },
	},
	"&Aide", new Object[]{
	  new Object[] { "&Sommaire...", Glow.A_HELP_CONTENT },
	  new Object[] { "Notes de ve&rsion...", Glow.A_RELEASE_NOTES },
	  new Object[] { "À propos de...", Glow.A_ABOUT },
	}
      }  
    },

    {"option.help.short", "?"},
    {"option.help.long", "aide"},
    {"option.help.description", "imprimer le message d'aide"},
    {"option.version.short", "V"},
    {"option.version.long", "version"},
    {"option.version.description", "imprimer la version du produit et quitter"},
    {"option.version.glowversion", "version de Glow"},
    {"option.version.builddate", "date de création"},
    {"option.version.javaversion", "version Java"}
  };

 /**
 *  @return Resource_fr strings
 */

  public Object[][] getContents() {
    // Hands back the same static array on every call. ListResourceBundle copies the top-level
    // pairs into its own map, but the nested menu arrays are passed by reference, so every caller
    // that gets mainMenu sees the one shared structure.
    return contents;
  }
}
