/*
 * Supplies the Brazilian Portuguese values of a ListResourceBundle. ResourceBundle.getBundle
 * matches the _pt_BR suffix first and, for a key missing here, falls back along the parent chain,
 * for example to a _pt bundle and then to the base bundle. The table holds the window title, the
 * exit confirmation texts, the main menu tree with its action constants from Glow and
 * CalendarController, and the help and version option texts.
 */
package org.pelrarix.groupware.glow.application.resources;

import java.util.ListResourceBundle;

import org.pelrarix.groupware.glow.application.Glow;
import org.pelrarix.groupware.glow.calendar.ui.CalendarController;

/**
 * Glow application resources as pt_BR
 */


public class Resources_pt_BR extends ListResourceBundle {

  /**
   * Each top-level menu is a title string followed by its item array. An item is null between
   * groups, or {label, action constant, optional shortcut}. The Novo entry under Arquivo puts a
   * nested item array where the action would go, which makes it a submenu with five items and one
   * null. Shortcut strings such as ctrl S for page setup sit in the third position.
   */
  private static final Object[][] contents = {
    {"frameTitle", "Calendário Java do Sun"},
    {"exit.confirm", "Tem certeza que deseja sair?"},
    {"exit.confirmtitle", "Confirmar saída"},
    {"mainMenu",
      new Object[ ]{
	"&Arquivo", new Object[ ]{
	  new Object[] { "&Novo", new Object [] {
	    new Object[] { "&Compromisso...", CalendarController.A_NEW_EVENT },
	    new Object[] { "Compromisso de &dia inteiro...", CalendarController.A_NEW_ALL_DAY_EVENT },
	    new Object[] { "&Tarefas...", CalendarController.A_NEW_TODO },
	    null,
	    new Object[] { "Calendário &local...", CalendarController.A_NEW_LOCAL_CALENDAR },
	    new Object[] { "Conta do calendário &remoto...", CalendarController.A_CONNECT_CALENDAR },
	  }},
	  null,
	  new Object[] { "&Importar...", CalendarController.A_IMPORT },
	  new Object[] { "E&xportar...", CalendarController.A_EXPORT },
	  null,
	  new Object[] { "Co&nfigurar página...", Glow.A_PAGE_SETUP, "ctrl S" },
	  new Object[] { "Visualização da imp&ressão...", Glow.A_PRINT_PREVIEW, "ctrl R" },
	  new Object[] { "Im&primir...", Glow.A_PRINT, "ctrl P" },
	  null,
	  new Object[] { "&Trabalhar offline", CalendarController.A_ACCOUNT_ONOFFLINE },
	  null,
	  new Object[] { "&Sair", Glow.A_EXIT },
	},
	"&Editar", new Object[ ]{
	  new Object[] { "Cor&tar", Glow.A_CUT, "ctrl X" },
	  new Object[] { "&Copiar", Glow.A_COPY, "ctrl C" },
	  new Object[] { "C&olar", Glow.A_PASTE, "ctrl V" },
	  null,
	  new Object[] { "&Excluir", Glow.A_DELETE },
	},
	"&Visualizar", new Object[]{
	  new Object[] { "D&ia", CalendarController.A_VIEW_DAY },
	  new Object[] { "&Semana", CalendarController.A_VIEW_WEEK },
	  new Object[] { "&Mês", CalendarController.A_VIEW_MONTH },
	  new Object[] { "&Lista", CalendarController.A_VIEW_LIST },
	  null,
	  new Object[] { "T&arefas", CalendarController.A_SHOW_HIDE_TODO_PAD },
	},
	"&Ir", new Object[]{
	  new Object[] { "H&oje", CalendarController.A_GOTO_TODAY },
	  new Object[] { "&Ir para a data...", CalendarController.A_GOTO_DATE, "ctrl G" },
	},
	"&Ferramentas", new Object[]{
	  new Object[] { "Pe&squisar...", CalendarController.A_SEARCH },
	  null,
	  new Object[] { "&Gerenciador de conta...", CalendarController.A_SHOW_ACCOUNTS },
	  new Object[] { "&Opções...", CalendarController.A_SHOW_PREFERENCES },
	},
	"&Ações", new Object[]{
	  new Object[] { "&Inscrever...", CalendarController.A_SUBSCRIBE },
	},
	"&Ajuda", new Object[]{
	  new Object[] { "&Conteúdo...", Glow.A_HELP_CONTENT },
	  new Object[] { "&Notas de versão...", Glow.A_RELEASE_NOTES },
	  new Object[] { "&Sobre...", Glow.A_ABOUT },
	}
      }  
    },

    {"option.help.short", "?"},
    {"option.help.long", "ajuda"},
    {"option.help.description", "imprimir a mensagem de ajuda"},
    {"option.version.short", "V"},
    {"option.version.long", "versão"},
    {"option.version.description", "imprimir a versão do produto e sair"},
    {"option.version.glowversion", "versão do glow"},
    {"option.version.builddate", "data de fabricação"},
    {"option.version.javaversion", "versão java"}
  };

  /**
  *  @return Item array (menu strings)
  */
  
  public Object[][] getContents() {
    // Returns the shared static array, not a copy, so the nested menu arrays handed to callers are
    // the same objects each time.
    return contents;
  }
}
