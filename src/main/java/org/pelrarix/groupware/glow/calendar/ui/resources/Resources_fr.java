/*
 * Supplies the French strings and settings for the calendar UI as a Java ListResourceBundle, keyed
 * by dotted names such as "Toolbar.next.tooltip.weekview". Three string constants and two day
 * arrays are defined first and then shared by several rows of the single static contents table.
 * getContents hands that table to ResourceBundle, which turns it into a key lookup the first time
 * any key is requested. By the standard naming rule, getBundle picks this class for a French
 * locale when the base name ends in resources.Resources. Keys missing here are looked up in the
 * parent bundle, if one exists.
 */
package org.pelrarix.groupware.glow.calendar.ui.resources;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.GregorianCalendar;
import java.util.ListResourceBundle;

import javax.swing.plaf.FontUIResource;

import org.pelrarix.groupware.glow.calendar.ui.CalendarController;

/**
 * French version of Resources
 *
 */
public class Resources_fr extends ListResourceBundle
{
    // French day abbreviations, Sunday is first
    private static final String[] SHORT_DAYS_OF_WEEK = {"D", "L", "M", "M", "J", "V", "S"};

    // Consecutive off-days of week
    private static final int[] OFF_DAYS_OF_WEEK = {
        GregorianCalendar.SATURDAY, GregorianCalendar.SUNDAY};

    /**
     * Shared text for confirm buttons, used by rows such as "calendar.okButton.text",
     * "categories.okButton.text" and "gotodate.okbutton.label". Rows such as
     * "account.properties.okbutton" or "pref.button.ok" hold their own "OK" literal, so editing
     * this constant does not change them.
     */
    private static final String OK = "OK";
    /**
     * Shared cancel label for the dialog and editor rows. It is also element 0 of
     * "recur.range.list", so the first of that list's three choices is the cancel option and the
     * two instance choices sit at indexes 1 and 2. Rows such as "pref.button.cancel" repeat
     * "Annuler" as a literal and are not tied to this constant.
     */
    private static final String CANCEL = "Annuler";
    private static final String TIME_AM_PM = "hh:mm a";

    /**
     * Each row pairs a String key with a non-null value. A null key or value makes ResourceBundle
     * throw NullPointerException when it first builds its lookup; the null items inside the menu
     * arrays are allowed because they sit within a value. For a repeated key the later row wins,
     * so "pref.calendar.new" yields "Ajouter un compte de calendrier". Paired rows align by index:
     * "alarm.snoozeCombo.values" holds each choice's length in seconds ("2 heures" is 2*60*60 =
     * 7200), and each ".columnwidth" array has one width per header. Messages use {n} or %s
     * placeholders, so keep each key's style.
     */
    private static final Object[][] contents = {
        // Menu bar
        {"Menubar.view.showTasks", "Afficher les tâches"},
        {"Menubar.view.hideTasks", "Masquer les tâches"},

        // Top Toolbar
        {"Toolbar.new.image", "Nouveau"},
        {"Toolbar.print.image", "Imprimer"},
        {"Toolbar.prior.image", "Précédent"},
        {"Toolbar.today.image", "Aujourd'hui"},
        {"Toolbar.next.image", "Suivant"},
        {"Toolbar.dayview.image", "Vue journalière"},
        {"Toolbar.weekview.image", "Vue hebdomadaire"},
        {"Toolbar.monthview.image", "Vue mensuelle"},
        {"Toolbar.listview.image", "Vue Liste"},
        {"Toolbar.foldertree.image", "Arborescence des dossiers"},
        {"Toolbar.folderlist.image", "Liste des dossiers"},

        {"Toolbar.new.tooltip", "Nouveau"},
        {"Toolbar.print.tooltip", "Imprimer"},
        {"Toolbar.prior.tooltip.dayview", "Jour précédent"},
        {"Toolbar.prior.tooltip.weekview", "Semaine précédente"},
        {"Toolbar.prior.tooltip.monthview", "Mois précédent"},
        {"Toolbar.today.tooltip", "Aujourd'hui"},
        {"Toolbar.next.tooltip.dayview", "Jour suivant"},
        {"Toolbar.next.tooltip.weekview", "Semaine suivante"},
        {"Toolbar.next.tooltip.monthview", "Mois suivant"},
        {"Toolbar.dayview.tooltip", "Afficher la vue journalière"},
        {"Toolbar.weekview.tooltip", "Afficher la vue hebdomadaire"},
        {"Toolbar.monthview.tooltip", "Afficher la vue mensuelle"},
        {"Toolbar.listview.tooltip", "Afficher la vue Liste"},
        {"Toolbar.folderlist.tooltip", "Afficher la vue Liste des dossiers"},
        {"Toolbar.foldertree.tooltip", "Afficher la vue Arborescence des dossiers"},

        // FolderTree
        {"FolderTree.root.name", "Glow"},
        {"FolderTree.calendar.name", "Calendriers"},
        {"FolderTree.calendar.local", "En local"},
        {"foldertree.node.image", "foldertreenodeicon"},

        // Pop-up Menu
        {"newPopupMenu", new Object[] {
            new Object[] {"Nouveau &rendez-vous", CalendarController.A_NEW_EVENT},
            new Object[] {"Nouveau rendez-vous &journée entière",
             CalendarController.A_NEW_ALL_DAY_EVENT},
            new Object[] {"Nouvelle &tâche", CalendarController.A_NEW_TODO},
            null,
            new Object[] {"Nouveau calendrier &local...",
             CalendarController.A_NEW_LOCAL_CALENDAR},
            new Object[] {"Nouveau calendrier &distant...",
             CalendarController.A_CONNECT_CALENDAR}
        }},

        // Dialogs and popups
        {"calendar.host", "Hôte :"},
        {"calendar.port", "Port :"},
        {"calendar.port.default", "80"},
        {"calendar.user", "Utilisateur :"},
        {"calendar.password", "Mot de passe :"},
        {"calendar.email", "E-mail :"},
        {"calendar.folder", "Dossier"},
        {"calendar.defaultFolder", "Par défaut"},
        {"calendar.otherFolder", "Autre"},
        {"calendar.connectingDialog.message",
         "Connexion au calendrier {0}@{2}"},
        {"calendar.passwordDialog.title", "Mot de passe du calendrier"},
        {"calendar.passwordDialog.message",
         "Entrez un mot de passe pour le calendrier {0}@{2}"},
        {"calendar.errorConnectingDialog.title", "Erreur lors de la connexion"},
        {"calendar.errorConnectingDialog.message",
         "Impossible de se connecter au calendrier."},
        {"calendar.okButton.text", OK},
        {"calendar.cancelButton.text", CANCEL},
        {"calendar.defaultLocalName", "Calendrier local"},
        {"calendar.searchField.list", new String[] {
            "Tout champ contenant",
            "Le résumé contient",
            "L'emplacement contient",
            "La description contient",
            "La catégorie est"
        }},
        {"calendar.findButton.text", "Rechercher maintenant"},
        {"calendar.findButton.mnemonic", new Integer(KeyEvent.VK_N)},
        {"calendar.clearButton.text", "Effacer"},
        {"calendar.clearButton.mnemonic", new Integer(KeyEvent.VK_C)},
        {"connect.dialog.title", "Connecter"},
        {"connecting.dialog.title", "Connexion en cours"},

        {"application.error.title", "Erreur fatale"},
        {"application.error.message", "Glow a détecté une erreur fatale et va se fermer."}, 
        {"showDetailsButton.text", "Afficher les détails"}, 
        {"hideDetailsButton.text", "Masquer les détails"},
        
        {"mail.passwordDialog.message", "Veuillez saisir votre mot de passe pour %s"},
        {"mail.passwordDialog.password", "Mot de passe:"},

        // Appt (Event) Editor
        {"eventController.allDay.text", "Journée entière"},
        {"eventController.appointmentTab.text", "Rendez-vous"},
        {"eventController.appointmentTab.mnemonic", new Integer(KeyEvent.VK_A)},
        {"eventController.reminderTab.text", "Rappel"},
        {"eventController.reminderTab.mnemonic", new Integer(KeyEvent.VK_R) },
        {"eventController.recurrenceTab.text", "Récurrence"},
        {"eventController.recurrenceTab.mnemonic",
         new Integer(KeyEvent.VK_E)},
        {"eventController.schedulingTab.text", "Réunion"},
        {"eventController.schedulingTab.mnemonic",
         new Integer(KeyEvent.VK_M)},
        {"eventController.saveAndClose.text", "Enregistrer et fermer"},
        {"eventController.saveAndClose.mnemonic", new Integer(KeyEvent.VK_S)},
        {"eventController.cancelButton.text", CANCEL},
        {"eventController.cancelButton.mnemonic", new Integer(KeyEvent.VK_C)},
        {"eventController.timeFormat", TIME_AM_PM},
        {"eventController.monthFormat", "MMMM"},

        // Todo Editor
        {"todoController.todoTab.text", "Tâches"},
        {"todoController.todoTab.mnemonic", new Integer(KeyEvent.VK_T)},
        {"todoController.reminderTab.text", "Rappel"},
        {"todoController.reminderTab.mnemonic", new Integer(KeyEvent.VK_R) },
        {"todoController.recurrenceTab.text", "Récurrence"},
        {"todoController.recurrenceTab.mnemonic", new Integer(KeyEvent.VK_E)},
        {"todoController.schedulingTab.text", "Réunion"},
        {"todoController.schedulingTab.mnemonic", new Integer(KeyEvent.VK_M)},
        {"todoController.saveAndClose.text", "Enregistrer et fermer"},
        {"todoController.saveAndClose.mnemonic", new Integer(KeyEvent.VK_S)},
        {"todoController.cancelButton.text", CANCEL},
        {"todoController.cancelButton.mnemonic", new Integer(KeyEvent.VK_C)},
        {"todoController.timeFormat", TIME_AM_PM},
        {"todoController.monthFormat", "MMMM"},

        // Appt
        {"appt.summary.text", "Résumé :"},
        {"appt.location.text", "Emplacement :"},
        {"appt.dateTime.text", "Date et heure"},
        {"appt.startTime.text", "Heure de début"},
        {"appt.endTime.text", "Heure de fin"},
        {"appt.allDay.text", "Événement journée entière"},
        {"appt.markTime.text", "Marquer l'heure comme"},
        {"appt.categories.text", "Catégories"},

        // ToDo
        {"todo.summary.text", "Résumé :"},
        {"todo.location.text", "Emplacement :"},
        {"todo.date.text", "Date et état"},
        {"todo.startDate.text", "Date de début"},
        {"todo.dueDate.text", "Date d'échéance"},
        {"todo.categories.text", "Catégories"},
        {"todo.status.text", "État"},
        {"todo.priority.text", "Priorité"},
        {"todo.complete.text", "% effectués"},
        {"todo.owner.text", "Propriétaire"},

        {"todo.status.defaultStatus.list", new String[] {
        "Annulé", "Essai", "Confirmé", "Action requise", "Terminé", "En cours", "Brouillon", "Final" }},
        {"todo.priority.defaultPriority.list", new String[] {
        "Faible", "Normale", "Élevée" }},

        // Categories
        {"categories.add.text", "Ajouter"},
        {"categories.reset.text", "Réinitialiser"},
        {"categories.availCat.text", "Catégories disponibles"},
        {"categories.defaultCategories.list", new String[] {
            "Professionnel", "Concurrence", "Favoris", "Cadeaux", "Objectifs",
            "Congés", "Cartes", "Contacts importants", "Idées", "International",
            "Client important", "Divers", "Personnel", "Appels téléphoniques",
            "État", "Décisions", "Fournisseurs",
            "Organisation et frais", "V.I.P", "En attente" }},
        {"categories.okButton.text", OK},
        {"categories.cancelButton.text", CANCEL},

        // Recurrence
        {"recur.recurType.text", "Type de récurrence"},
        {"recur.recurRange.text", "Plage de récurrence"},
        {"recur.start.text", "Lancer"},
        {"recur.noEndDate.text", "Aucune date de fin"},
        {"recur.endAfter.text", "Fin après"},
        {"recur.endBy.text", "Fin le"},
        {"recur.occur.text", "occurences"},
        {"recur.noRecurrence.text", "Aucune récurrence"},
        {"recur.simpleRecurrence.text", "Récurrence unique"},
        {"recur.every.text", "Chaque"},
        {"recur.on.text", "en"},
        {"recur.onThe.text", "le"},
        {"recur.occurences.text", "occurrence(s)"},

        {"recur.freq.list", new String[] { "jour(s)", "semaine(s)", "mois", "année(s)" }},
        {"recur.endType.list", new String[] { "toujours", "pour", "jusqu'à" }},
        {"recur.monthRecurTypes.list", new String[] { "jour", "premier", "deuxième",
            "troisième", "quatrième", "dernier" }},
        {"recur.dayOfWeek.list", new String[] { "Dimanche", "Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi" }},
        {"recur.range.message", "À quels événements récurrents souhaitez-vous appliquer ces modifications ?"},
        {"recur.range.list", new String[] { CANCEL, "Cette instance", "Toutes les instances" }},

        // Reminders
        {"reminder.action.list", new String[] { "Jouer un son", "Envoyer un e-mail", "Afficher un message" }},
        {"reminder.freq.list", new String[] { "Minute(s)", "Heure(s)", "Jour(s)" }},
        {"reminder.when.timelist", new String[] { "Avant le début d'un rendez-vous",
            "Avant la fin d'un rendez-vous", "Après le début d'un rendez-vous",
            "Après la fin d'un rendez-vous" }},
        {"reminder.when.list", new String[] { "Avant", "Après" }},
        {"reminder.apptWhen.list", new String[] { "Début de rendez-vous", "Fin de rendez-vous" }},
        {"reminder.add.text", "Ajouter"},
        {"reminder.remove.text", "Supprimer"},
        {"reminder.absoluteDateFormat", "'le' dd/MM/yyyy '"+ "à" + "' hh:mm:ss a"},

        // Goto Panel
        {"gotodate.title", "Aller à la date..."},
        {"gotodate.datepicker.label", "Date"},
        {"gotodate.viewtype.label", "Afficher le type"},
        {"gotodate.viewtype.dayview", "Vue journalière"},
        {"gotodate.viewtype.weekview", "Vue hebdomadaire"},
        {"gotodate.viewtype.monthview", "Vue mensuelle"},
        {"gotodate.viewtype.listview", "Vue Liste"},
        {"gotodate.okbutton.label", OK},
        {"gotodate.cancelbutton.label", CANCEL},

        // Create Exchange folder panel
        {"createExchangeCalendar.title", "Créer un calendrier Exchange"},
        {"createExchangeCalendar.name", ""},
        {"createExchangeCalendar.foldertype.label", "Veuillez choisir le type de calendrier"},
        {"createExchangeCalendar.okbutton.label", OK},
        {"createExchangeCalendar.cancelbutton.label", CANCEL},
        {"createExchangeCalendar.foldertype.event", "Événement"},
        {"createExchangeCalendar.foldertype.todo", "Tâche" },

        // Meetings
        {"scheduling.attendee.table",
        new String[] { "Fonction", "Participants", "Type", "État" }},
        {"scheduling.attendee.table.columnwidth",
            new int[] { 130, 80, 70, 100 }},
        {"scheduling.inviteButton.text", "Inviter d'autres personnes..."},
        {"scheduling.optionsButton.text", "Options"},
        {"scheduling.pickprevButton.text", "<<"},
        {"scheduling.autopickButton.text", "Sélection automatique"},
        {"scheduling.picknextButton.text", ">>"},
        {"scheduling.dateTime.text", "Date et heure"},

        {"scheduling.startTime.text", "Début de la réunion :"},
        {"scheduling.endTime.text", "Fin de la réunion :"},

        {"scheduling.attendeeRole", new String[] {
        "N'est pas un participant",
        "Participant attendu",
        "Participant facultatif",
        "Président"}},

        {"scheduling.attendeeUserType", new String[] {
        "Inconnu",
        "Individuel",
        "Groupe",
        "Ressource",
        "Salle"}},

        {"scheduling.attendeeStatus", new String[] {
        "ACTION requise",
        "Accepté",
        "Refusé",
        "Essai",
        "Délégué",
        "Terminé",
        "EN COURS"}},

        {"weekdaySelector.shortDaysOfWeek.list", SHORT_DAYS_OF_WEEK},

        // WeekView
        {"WeekView.daySeparator", "/" },
        {"WeekView.abbreviatedWeekend", Boolean.TRUE },
        {"WeekView.expandedDayIconDescription", "Afficher le jour" },
        {"WeekView.headerTextJustification",
         new Integer(0)},
        {"WeekView.dateTextJustification",
         new Integer(4)},

        {"WeekView.monthDayFormat", "MMMMMMMMMM d"},
        {"WeekView.dayOfWeekFormat", "EEEE"},
        {"WeekView.dayOfWeekShortFormat", "E"},
        {"WeekView.dayInMonthFormat", "d"},
        {"WeekView.monthDayYearFormat", "MMMMMMMMMM d, yyyy"},

        // Tooltip
        {"Tooltip.summary.format",
         "<tr><td align=right valign=top nowrap "+
         "style=\"color: rgb(96, 96, 96);\">" +
         "Résumé :" + "</td><td>{0}</td></tr>"
        },
        {"Tooltip.time.format",
         "<tr><td nowrap align=right valign=top "+
         "style=\"color: rgb(96, 96, 96);\">" +
         "Heure :" + "</td><td>{0}</td></tr>"
        },
        {"Tooltip.location.format",
         "<tr><td nowrap align=right valign=top "+
         "style=\" color: rgb(96, 96, 96); \">" +
         "Emplacement :" + "</td><td>{0}</td></tr>"
        },
        {"Tooltip.attendees.format",
         "<tr><td nowrap align=right valign=top "+
         "style=\" color: rgb(96, 96, 96); \">" +
         "Participants :" + "</td><td>{0}</td></tr>"
        },
        {"Tooltip.description.format",
         "<tr><td nowrap align=right valign=top "+
         "style=\" color: rgb(96, 96, 96);\">" +
         "Description :" + "</td><td>{0}</td></tr>"
        },
        {"CalendarController.truncatedTooltip", "..."},

        // MonthView
        {"MonthView.tooltip.format",
         "<tr><td nowrap align=left valign=top "+
         "style=\"color: rgb(96, 96, 96)\">" +
         "{0}</td><td>{1}</td></tr>"
        },

        // AllDayView
        {"AllDayView.incrementIconDescription",
         "Afficher les événements masqués" },
        {"AllDayView.decrementIconDescription",
         "Afficher les événements masqués" },

        // Calendar & Contact Import/Export
        {"cc.import.error.message",
        "Une erreur s'est produite lors de l'importation des données : certaines sont peut-être manquantes."},
        {"cc.import.error.title", "Erreur lors de l'importation"},
        {"cc.import.progress.title", "Importation"},
        {"cc.import.progress.text", "Importation en cours..."},
        {"cc.export.progress.title", "Exportation"},
        {"cc.export.progress.text", "Exportation en cours..."},
        {"cc.importExport.icsFileType", "iCalendar File (.ics)"},

        // CalendarController
        // Tooltips for arrow buttons
        {"calendarController.monthUp.tooltip",
         "Mois précédent"},
        {"calendarController.monthDown.tooltip",
         "Mois suivant"},
        {"calendarController.monthCurrent.tooltip",
         "Mois en cours"},

        // FolderTree menus
        {"calendarController.calendars", "Calendriers"},

        {"calendarController.showCalendar.text", "Afficher le calendrier"},
        {"calendarController.delete.text", "Supprimer"},

        // DayView
        {"dayView.eventAlarm.text",
         "Une alarme a été définie pour l'événement" },
        {"dayView.eventNotes.text",
         "Des notes sont associées à l'événement" },
        {"dayView.eventContacts.text",
         "Des participants sont associés à l'événement" },
        {"dayView.eventRepeat.text",
         "Événement récurrent" },

        {"DayViewColumnHeader.formats", new String[] {
            "EEEEE dd, MMMMM",  // Tuesday 23, August
            "EEEE dd, MMMMM",   // Tuesday 23, August
            "E dd, MMMM",       // Tue 23, August
            "EEEE",             // Tuesday
            "E"                 // Tue
        }},

        // MonthView
        {"monthView.monthUp.tooltip",
         "Mois précédent"},
        {"monthView.monthDown.tooltip",
         "Mois suivant"},
        {"monthView.monthCurrent.tooltip",
         "Mois en cours"},
        {"monthView.daysOfTheWeek", SHORT_DAYS_OF_WEEK},
        {"monthView.offDaysOfTheWeek", OFF_DAYS_OF_WEEK},

        // TodoView
        {"todoView.task.tooltip", "Tâche"},
        {"todoView.complete.tooltip", "Effectué"},
        {"todoView.priority.tooltip", "Priorité"},

        // DatePicker
        {"datePicker.arrowDown.tooltip",
        "Afficher le calendrier" },

        // PrintPreviewDialog tooltips
        {"printpreview.zoomout", "Zoom arrière"},
        {"printpreview.zoomin", "Zoom avant"},
        {"printpreview.close", "Fermer"},

        // AlarmUI
        {"alarm.text", "Rappel"},
        {"alarm.dismissAll.text", "Tout rejeter"},
        {"alarm.view.text", "Afficher l'élément"},
        {"alarm.dismiss.text", "Rejeter"},
        {"alarm.snooze.text", "Reporter"},
        {"alarm.subject.text", "Objet"},
        {"alarm.due.text", "Échéance le"},
        {"alarm.start.text", "Heure de début : "},
        {"alarm.snoozeCombo.text", 
            "Cliquez sur Reporter pour activer le rappel dans :"},
        {"alarm.snoozeCombo.choices", new String[] {
            "1 minute",
            "5 minutes",
            "15 minutes",
            "30 minutes",
            "1 heure",
            "2 heures",
            "4 heures",
            "8 heures",
            "16 heures",
            "1 jour"
        }},
        {"alarm.snoozeCombo.values",
            new int[] {
                1*60,
                5*60,
                15*60,
                30*60,
                60*60,
                2*60*60,
                4*60*60,
                8*60*60,
                16*60*60,
                24*60*60,
        }},

        {"alarm.eventDetails.font",
         new FontUIResource(
           "Boîte de dialogue", Font.BOLD, 12) },

        
        {"calendar.0.name", "Sun One Calendar Service"}, 
        {"calendar.1.name", "Microsoft Exchange"}, 

        {"alarm.mail.title", "Alarme d'événement"},
        {"meeting.mail.title", "Réunion"},

        {"calendars", new Integer(2)},

        {"calendar.renameprompt", "Entrez un nouveau nom d'affichage pour le calendrier "},
        {"calendar.nameprompt", "Entrez le nom du calendrier"},
        {"calendar.nameconflict", "Conflit de noms : veuillez saisir un nom unique"},

        {"calendar.0.id", "socs"},
        {"calendar.0.icon", "resources/sun.png"},
        {"calendar.0.category", "calendar.socs"},
        {"calendar.socs.cannotcreatesubfodler", "Sun One Calendar Server ne prend pas en charge la création de sous-dossiers"},

        {"calendar.1.id", "exchange"},
        {"calendar.1.icon", "resources/ms.png"},
        {"calendar.1.category", "calendar.exchange"},

        {"localcalendar.nameprompt", "Entrez le nom du calendrier local"},
        {"localcalendar.nameconflict", "Conflit de noms : veuillez saisir un nom unique"},
        {"localcalendar.deleteconfirm", "Voulez-vous vraiment supprimer "},
        {"localcalendar.deletetitle", "Confirmez votre choix"},
        {"localcalendar.keepdefault", "Veuillez conserver le calendrier local par défaut"},

        {"account.propertiesconflict", "Conflit entre les propriétés des comptes : essayez d'appliquer d'autres paramètres"},
        {"account.passwordDialog.message", "Entrez un mot de passe pour le compte {0}@{2}"},
        {"account.local.defaultname", "local"},
        {"account.deleteconfirm", "Voulez-vous vraiment supprimer ce compte ?"},
        {"account.deleteconfirmtitle", "Confirmez votre choix"},
        {"account.keeplocal", "Veuillez utiliser le compte du calendrier local par défaut"},
        {"account.properties.title", "Propriétés du compte"},
        {"account.properties.okbutton", "OK"},
        {"account.properties.column1.name", "Propriétés"},
        {"account.properties.column2.name", "Valeurs"},
        {"account.online", "Travailler en ligne"},
        {"account.offline", "Travailler hors ligne"},


        // Search dialog
        {"search.allfielditems", new String[] {
        "Résumé", "Emplacement", "Description", "Catégories",
        "Heure de début", "Heure de fin", "Organiseur", "Commentaire",
        "État", "Ressources", "Échéance", "Pour cent", "Terminé" }},
        {"search.eventfielditems", new String[] {
        "Résumé", "Emplacement", "Description", "Catégories",
        "Heure de début", "Heure de fin", "Organiseur", "Commentaire",
        "État", "Ressources" }},
        {"search.todofielditems", new String[] {
        "Résumé", "Emplacement", "Description", "Catégories",
        "Heure de début", "Heure de fin", "Organiseur", "Commentaire",
        "État", "Ressources", "Échéance", "Pour cent", "Terminé" }},
        {"search.stringcomparatoritems", 
        new String[] { "Contient", "Égale", "Commence par", "Finit par" }},
        {"search.timecomparatoritems",
        new String[] { "Égale", "Avant", "Après" }},
        {"search.numericcomparatoritems", 
        new String[] { "Égale", "Supérieur à", "Inférieur à" }},
        {"search.organizercomparatoritems", 
        new String[] { "Contient", "Égale" }},
        {"search.objectcomparatoritems", 
        new String[] { "Égale" }},
        {"search.fielderrormessage", "ERREUR : champ de recherche incorrect."},
        
        {"search.title","Recherche"},
        {"search.lookforitems",
        new String[]{"Rendez-vous et réunions", "Tâches", "Tous"}
        },
        {"search.findpanel.text", "Rechercher"}, 
        {"search.lookforlabel.text", "Chercher :"},
        {"search.findbutton.text", "Rechercher"},
        {"search.clearbutton.text", "Effacer"},
        {"search.closebutton.text", "Fermer"},
        
        // Simple search panel
        {"search.starttime",
         new String[]{"À tout moment", "Aujourd'hui", 
                    "Semaine précédente", "Mois précédent" }},
        {"search.endtime",            
         new String[]{"À tout moment", "Aujourd'hui", 
                      "Semaine suivante", "Next month" }},
        {"search.find.searchtextlabel.text", "Rechercher le(s) mot(s) :"},
        {"search.find.searchfieldlabel.text", "dans :"},
        {"search.find.starttimelabel.text", "Heure de début ultérieure à :"},
        {"search.find.endtimelabel.text", "Heure de fin antérieure à"},
        {"search.find.searchfield", 
            new String[] {"Résumé", "Emplacement", "Description", 
                "Résumé et emplacement",
                "Résumé et description", "Tous les champs" }},
         
        {"search.advancedpanel.text", "Recherche avancée"},
        {"search.advanced.addbutton.text", "Ajouter un critère"},
        {"search.advanced.actionlabel.text", "Action :"},
        {"search.advanced.removebutton.text", "Supprimer"},
        {"search.advanced.criteriasaction", 
        new String[]{"Remplir tous les critères", "Remplir l'un des critères"}},
        {"search.advanced.errormessage",
         "Format de données incorrect. Vérifiez le texte à rechercher."},

        // Exchange Permission Dialog
        {"exchange.permission.add", "Ajouter"},
        {"exchange.permission.remove", "Supprimer"},
        {"exchange.permission.table",  new String[] {"Utilisateur", "Fonction"}},
        {"exchange.permission.permission", "Autorisations Exchange"},
    	{"exchange.permission.role", "Fonction :"},
    	{"exchange.permission.createitems", "Créer des éléments"},
    	{"exchange.permission.folderowner",  "Propriétaire du dossier" },
    	{"exchange.permission.readitems", "Lire les éléments"},
    	{"exchange.permission.foldercontact", "Contact du dossier"},
    	{"exchange.permission.createsubfolders", "Créer des sous-dossiers"},
        {"exchange.permission.foldervisible", "Dossier visible"},
        {"exchange.permission.edititems", "Éditer les éléments"},
        {"exchange.permission.deleteitems", "Supprimer les éléments"},
        {"exchange.permission.none", "Aucun(e)"},
        {"exchange.permission.own", "Propriété de"},
        {"exchange.permission.all", "Tous"},
        {"exchange.permission.ok", "OK"},
        {"exchange.permission.cancel", "Annuler"},
        {"exchange.permission.roles", new String[] { "Propriétaire", "Éditeur principal", 
        	                                  "Éditeur", "Auteur principal", 
        	                                  "Auteur","Pas d'auteur principal", 
        	                                  "Réviseur", "Collaborateur", 
        	                                  "Aucun(e)", "Personnalisé(e)" }},
        {"exchange.permission.user.none",	"Aucun utilisateur sélectionné"},
        {"exchange.premission.deny", "Autorisation refusée"},
        {"calendar.operation.failed", "Échec de l'opération"},
        {"exchange.user.title", "Entrer les utilisateurs"},
        {"exchange.user.input", "Entrez le nom de l'utilisateur : "},
        {"exchange.user.ok", "OK"},
        {"exchange.user.cancel", "Annuler"},
        {"exchange.user.no.found", "Utilisateur introuvable !"},
        {"exchange.user.found", "Cet utilisateur existe déjà !"},
        
        // SunONE Permission Dialog
        {"sunone.permission.title", "Autorisations SunONE"},
        {"sunone.permission.add", "Ajouter"},
        {"sunone.permission.remove", "Supprimer"},
        {"sunone.permission.users", "Utilisateurs"},
        {"sunone.permission.permission", "Autorisation"},
        {"sunone.permission.owner", "Propriétaire"},
        {"sunone.permission.ok", "OK"},
        {"sunone.permission.cancel", "Annuler"},
        {"sunone.permission.table", new String[] {"Nom", "Disponibilité", "Inviter", "Lire","Supprimer", "Modifier"}}, 
                
        // Exchange Subscribe Dialog
        {"exchange.subscription.title", "Abonnement à Exchange"},
        {"exchange.subscription.table", new String[] {"A", "ID de calendrier", "Nom du calendrier"}},
        {"exchange.subscription.table.columnwidth",  new int[]{10, 330, 70}},
        {"exchange.subscription.add", "Ajouter"},
        {"exchange.subscription.remove", "Supprimer"},
        {"exchange.subscription.ok", "OK"},
        {"exchange.subscription.cancel", "Annuler"}, 
        
        // SunONE Subscribe Dialog
        {"sunone.subscription.title", "Abonnement à SunONE"},
        {"sunone.subscription.anyfields", "Tout champ contenant"},
        {"sunone.subscription.subscribed", "Abonnement souscrit"},
        {"sunone.subscription.calendarid", "ID de calendrier"},
        {"sunone.subscription.owner", "Propriétaire"},
        {"sunone.subscription.description", "Description"},
        {"sunone.subscription.filter", "Filtre"},        
        {"sunone.subscription.clear","Effacer"},
        {"sunone.subscription.search","Rechercher"},        
        {"sunone.subscription.unsubscribe", "Se désabonner"},
        {"sunone.subscription.ok", "OK"},
        {"sunone.subscription.cancel", "Annuler"},        
        
        // Preference Dialog
        
        // Mnemonics
        {"pref.calendarTab.mnemonic", new Integer(KeyEvent.VK_D)},
        {"pref.appearanceTab.mnemonic", new Integer(KeyEvent.VK_R)},
        {"pref.proxyTab.mnemonic", new Integer(KeyEvent.VK_P)},
        {"pref.otherTab.mnemonic", new Integer(KeyEvent.VK_T)},
 
        // Calendar View
        {"pref.calendar.name", "Calendrier"},
        {"pref.view.title", "Affichage"},
        {"pref.view.todo", "Afficher la vue Tâches"},
        {"pref.view.todo.mnemonic", new Integer(KeyEvent.VK_O)},
        {"pref.view.folder", "Afficher la liste des dossiers"},
        {"pref.view.folder.mnemonic", new Integer(KeyEvent.VK_F)},
        {"pref.view.month", "Afficher la vue Rendez-vous"},
        {"pref.view.month.mnemonic", new Integer(KeyEvent.VK_M)},
        {"pref.show.title", "Afficher"},
        {"pref.show.timespan", new String[] {"Afficher la durée : depuis", "Jusqu'à"}},
        {"pref.show.weekview", new String[] {"Vue hebdomadaire de travail", "Vue de la semaine entière"}},
        {"pref.show.5view.mnemonic", new Integer(KeyEvent.VK_V)},
        {"pref.show.7view.mnemonic", new Integer(KeyEvent.VK_K)},
        {"pref.show.hidetodo", new String[] {"Masquer les tâches", 
                                             "Jours écoulés depuis la fin de la tâche"}},
        {"pref.show.hidetodo.mnemonic", new Integer(KeyEvent.VK_H)},
        {"pref.work.title", "Travail"},
        {"pref.work.firstday", "Premier jour de la semaine"},
        {"pref.work.workday", "Jours ouvrés"},
        {"pref.work.monday", "Lundi"},
        {"pref.work.monday.mnemonic", new Integer(KeyEvent.VK_N)},
        {"pref.work.tuesday", "Mardi"},
        {"pref.work.tuesday.mnemonic", new Integer(KeyEvent.VK_E)},
        {"pref.work.wednesday", "Mercredi"},
        {"pref.work.wednesday.mnemonic", new Integer(KeyEvent.VK_W)},
        {"pref.work.thursday", "Jeudi"},
        {"pref.work.thursday.mnemonic", new Integer(KeyEvent.VK_Y)},
        {"pref.work.friday", "Vendredi"},
        {"pref.work.friday.mnemonic", new Integer(KeyEvent.VK_A)},
        {"pref.work.saturday", "Samedi"},
        {"pref.work.saturday.mnemonic", new Integer(KeyEvent.VK_S)},
        {"pref.work.sunday", "Dimanche"},
        {"pref.work.sunday.mnemonic", new Integer(KeyEvent.VK_U)},
        {"pref.work.start", "Début du temps de travail"},
        {"pref.work.end", "Fin du temps de travail"},
        {"pref.show.weekdays", new String[] {"5", "7"}},
        {"pref.show.dayOfWeek", new String[] {"Lundi", "Mardi", "Mercredi", "Jeudi", "Vendredi", "Samedi", "Dimanche"}}, 

        // Account Manager
        {"pref.account.name", "Compte"},
        {"pref.calendar.title", "Calendrier"},
        {"pref.calendar.account", "Compte de calendrier"},
        {"pref.calendar.new", "Nouveau compte de calendrier"},
        {"pref.calendar.edit", "Éditer le compte de calendrier"},
        {"pref.account.title", "Gestionnaire de comptes"},
        {"pref.account.newbtn", "Ajouter"},
        {"pref.account.editbtn", "Éditer"},
        {"pref.account.removebtn", "Supprimer"},
        {"pref.account.defaultbtn", "Par défaut"}, 
        {"pref.account.newbtn.mnemonic", new Integer(KeyEvent.VK_A)},
        {"pref.account.editbtn.mnemonic", new Integer(KeyEvent.VK_E)},
        {"pref.account.removebtn.mnemonic", new Integer(KeyEvent.VK_D)},
        {"pref.account.defaultbtn.mnemonic", new Integer(KeyEvent.VK_U)}, 
        {"pref.account.okbtn", "OK"},
        {"pref.account.cancelbtn", "Annuler"},
        {"pref.account.removeConfirmDialog.message", "Voulez-vous vraiment supprimer ce compte ?"},
        {"pref.account.removeConfirmDialog.title", "Confirmez votre choix"},
        {"pref.account.editError.message", "Erreur dans les propriétés des comptes : essayez d'appliquer d'autres paramètres."},       
        {"pref.account.editError.title", "Erreur"},
        
        
        // Mail
        {"pref.mail.title", "Courrier"},
        {"pref.mail.server", "Serveur SMTP :"},
        {"pref.mail.port", "Port :"},
        {"pref.mail.authenticate", "Le serveur requiert un mot de passe"},
        {"pref.mail.user", "Nom d'utilisateur :"},
        {"pref.mail.password", "Mémoriser le mot de passe"},
        {"pref.mail.defaultaddress", "Adresse électronique\u00a0:"},

        // Contact
        {"pref.contact.title", "Contact"},
        {"pref.contact.account", "Compte du contact"},
        {"pref.contact.new", "Ajouter un compte de contact"},
        {"pref.contact.edit", "Éditer le compte du contact"},
        {"pref.contact.newbtn", " Ajouter un compte de contact "},
        {"pref.contact.editbtn", " Éditer le compte du contact "},
        {"pref.contact.removebtn", " Supprimer le compte du contact "},
        {"pref.contact.defaultbtn", " Valeurs par défaut"},
        
        //LDAP 
        {"pref.ldap.title", "Ldap"},
        {"pref.contact.new", "Ajouter un compte de contact"},
        {"pref.contact.edit", "Éditer le compte du contact"},
        {"pref.contact.server", "Nom du serveur :"},
        {"pref.contact.port", "Port :"},
        {"pref.contact.ssl", "Utiliser le protocole SSL"},
        {"pref.contact.user", "Nom d'utilisateur :"},
        {"pref.contact.password", "Mémoriser le mot de passe"},
        {"pref.contact.version", "Version LDAP"},
        {"pref.contact.anonymous", "Anonyme"},
        {"pref.contact.authenticate", "Le serveur requiert un mot de passe"},
        {"pref.contact.port_default", "80"},
        {"pref.contact.versions", new String[] {"2", "3"}},
        {"pref.contact.basedn", "DN de base"},

        {"pref.calendar.new", "Ajouter un compte de calendrier"},
        {"pref.calendar.edit", "Éditer un compte de calendrier"},
        {"pref.calendar.choosetype", "Type de compte"},
        {"pref.calendar.sunone", "SunOne"},
        {"pref.calendar.exchange", "Exchange"},

        // SunONE
        {"pref.general.title", "Général"},
        {"pref.general.server", "Nom du serveur :"},
        {"pref.general.port", "Port :"},
        {"pref.general.port_default", "80"},
        {"pref.general.ssl", "Utiliser le protocole SSL"},
        {"pref.general.user", "Nom d'utilisateur :"},
        {"pref.general.password", "Mémoriser le mot de passe"},

        // Exchange
        {"pref.refresh.title", "Rafraîchir"},
        {"pref.refresh.enable",  "Fréquence du rafraîchissement automatique"},
        {"pref.refresh.minuteunit", "Minute(s)"},
        {"pref.refresh.mnemonic", new Integer(KeyEvent.VK_A)},
        {"pref.exchange.title", "Exchange"},
        {"pref.exchange.certification", "Utiliser le mode d'authentification de sécurité"},
        {"pref.exchange.owa", "URL OWA :"},
        {"pref.exchange.public","Serveur de dossiers publics :"},
        {"pref.exchange.email", "E-mail :"},

        // General
        {"pref.display.title", "Afficher"},
        {"pref.display.eventstyle", "Style de rendez-vous"},

        // Appearance
        {"pref.appearance.name", "Apparence"},

        // Color
        {"pref.color.title", "Couleur"},
        {"pref.color.work", "Couleur du temps de travail"},
        {"pref.color.rest", "Couleur du temps de repos"},
        {"pref.color.completed", "Couleur des tâches terminées"},
        {"pref.color.overdue", "Couleur des tâches en retard"},

        // Font
        {"pref.font.name", "Nom de la police"},
        {"pref.font.size", "Taille"},

        // Date format
        {"pref.dateformat.title", "Format de date"},
        {"pref.dateformat.locale", "Paramètre régional actif"},
        {"pref.dateformat.format", "Format de date"},

        // Theme
        {"pref.theme.title", "Thème"},
        {"pref.theme.laf", "Apparence"},

        // Event Style
        {"pref.eventstyle.idLabel", "ID du style de rendez-vous"},
        {"pref.eventstyle.title", "Style de rendez-vous"},
        {"pref.eventstyle.newButton", "Nouveau"},
        {"pref.eventstyle.editButton", "Éditer"},
        {"pref.eventstyle.removeButton", "Supprimer"},
        {"pref.eventstyle.newButton.mnemonic", new Integer(KeyEvent.VK_N)},
        {"pref.eventstyle.editButton.mnemonic", new Integer(KeyEvent.VK_E)},
        {"pref.eventstyle.removeButton.mnemonic", new Integer(KeyEvent.VK_O)},
        {"pref.eventstyle.newDialog.title", "Nouveau style de rendez-vous"},
        {"pref.eventstyle.editDialog.title", "Éditer un style de rendez-vous"},
        {"pref.eventstyle.removeDialog.title", "Supprimer un style de rendez-vous"},
        {"pref.eventstyle.newDialog.save", "Enregistrer"},
        {"pref.eventstyle.editDialog.update", "Mettre à jour"},
        {"pref.eventstyle.removeDialog.remove", "Supprimer"},
        {"pref.eventstyle.Dialog.cancel", "Annuler"},     
        {"pref.eventstyle.chooseLabel", "Choisir un style de rendez-vous pour le calendrier"},
        {"pref.eventstyle.chooseText", "Cliquez ici pour choisir un style de rendez-vous pour le calendrier"},            
        {"pref.eventstyle.chooseColorDialog.title", "Sélectionner une couleur"},
        {"pref.eventstyle.removeConfirmDialog.message", "Voulez-vous supprimer ce style de rendez-vous ?"},
        {"pref.eventstyle.removeConfirmDialog.title", "Suppression d'un style de rendez-vous"},
        {"pref.eventstyle.font", "Police"},
        {"pref.eventstyle.name", "Nom"},
        {"pref.eventstyle.color", "Couleur"},
        {"pref.eventstyle.default", "Par défaut"},
        {"pref.eventstyle.noSelectDialog.message", "Aucun style de rendez-vous n'a été sélectionné !"},
        {"pref.eventstyle.noSelectDialog.title", "Erreur"},

        // Proxy
        {"pref.proxy.title", "Proxy"},
        {"pref.proxy.enableSystemProxy", "Utiliser les paramètres proxy du système"},
        {"pref.proxy.enableCustomProxy", "Configuration manuelle du proxy"}, 
        {"pref.proxy.http", "Proxy HTTP"},
        {"pref.proxy.port", "Port"},
        {"pref.proxy.userName", "Nom d'utilisateur"},
        {"pref.proxy.password", "Mot de passe"},
        {"pref.proxy.enableSSL", "Activer SSL"},
        {"pref.proxy.ssl", new String[] {"Toujours", "Dès que possible", "Jamais"}},           
        {"pref.proxy.enableSystemProxy.mnemonic", new Integer(KeyEvent.VK_S)},
        {"pref.proxy.enableCustomProxy.mnemonic", new Integer(KeyEvent.VK_M)}, 
        {"pref.proxy.enableSSL.mnemonic", new Integer(KeyEvent.VK_E)},

        // Parameter Dialog
        {"pref.title", "Options"},

        {"pref.other.name", "Autre"},
        // Reminder
        {"pref.reminder.title", "Rappel"},
        {"pref.reminder.type", "Utiliser le type de rappel par défaut"},
        {"pref.reminder.type.mnemonic", new Integer(KeyEvent.VK_T)},
        
        // Meeting
        {"pref.meeting.title", "Réunion"},
        {"pref.meeting.autopick", "Intervalle de sélection automatique"},
        {"pref.meeting.minuteunit", "Minute(s)"}, 
        {"pref.meeting.freebusy", "Plage Libre/Occupé"},
        {"pref.meeting.dayunit", "Jour(s)"}, 

        // Time zone
        {"pref.timezone.title", "Fuseau horaire"},
        {"pref.timezone.switch",  "Activer la prise en charge du fuseau horaire"},
        {"pref.timezone.system", "Utiliser le fuseau horaire système"},
        {"pref.timezone.system.mnemonic", new Integer(KeyEvent.VK_S)},
        {"pref.timezone.custom", "Utiliser un fuseau horaire personnalisé"},
        {"pref.timezone.custom.mnemonic", new Integer(KeyEvent.VK_U)},

        // Confirm Dialog
        {"pref.confirm.title", "Confirmer"},
        {"pref.confirm.delete",  "Lors de la suppression des données en retard"},
        {"pref.confirm.delete.mnemonic", new Integer(KeyEvent.VK_E)},
        {"pref.confirm.expunge", "Lors du nettoyage des données en retard"},
        {"pref.confirm.expunge.mnemonic", new Integer(KeyEvent.VK_X)},

        // Button
        {"pref.button.default", "Par défaut"},  
        {"pref.button.ok", "OK"}, 
        {"pref.button.cancel", "Annuler"}, 
        {"pref.button.apply", "Appliquer"},       
        {"pref.default.mnemonic", new Integer(KeyEvent.VK_D)},
        {"pref.ok.mnemonic", new Integer(KeyEvent.VK_O)},
        {"pref.cancel.mnemonic", new Integer(KeyEvent.VK_C)},        
        {"pref.apply.mnemonic", new Integer(KeyEvent.VK_A)},        


        // Event popup menu
        {"eventPopup", new Object[] {
            new Object[] {"Éditer...", CalendarController.A_EDIT_EVENT},
            null,
            new Object[] {"Cou&per", CalendarController.A_CUT_EVENT, "Ctrl+X"},
            new Object[] {"Co&pier", CalendarController.A_COPY_EVENT, "Ctrl+C"},
            new Object[] {"C&oller", CalendarController.A_PASTE_EVENT, "Ctrl+V"},
            null,
            new Object[] {"&Supprimer", CalendarController.A_DELETE_EVENT, "Ctrl+D"},
            null,
            new Object[] {"&Nouveau rendez-vous", CalendarController.A_NEW_EVENT},
            new Object[] {"Nouve&au rendez-vous journée entière",
             CalendarController.A_NEW_ALL_DAY_EVENT},
            null,
            new Object[] {"&Aller à aujourd'hui", CalendarController.A_GOTO_TODAY},
            new Object[] {"Aller à &cette semaine", CalendarController.A_GOTO_THIS_WEEK},
            new Object[] {"Aller à ce &mois", CalendarController.A_GOTO_THIS_MONTH},
            null,
            new Object[] {"&Afficher le jour", CalendarController.A_VIEW_DAY},
            new Object[] {"Afficher la &semaine", CalendarController.A_VIEW_WEEK},
            new Object[] {"Afficher le &mois", CalendarController.A_VIEW_MONTH},
            new Object[] {"Afficher la vue &Liste", CalendarController.A_VIEW_LIST},
        }},

        // Calendar popup menu
        {"calendarPopup", new Object[] {
            new Object[] {"&Nouveau calendrier local...",
             CalendarController.A_NEW_LOCAL_CALENDAR},
            new Object[] {"Nouveau compte de calend&rier distant...",
             CalendarController.A_CONNECT_CALENDAR},
            null,
            new Object[] {"Supprimer le calen&drier local...", 
             CalendarController.A_DELETE_LOCAL_CALENDAR},
            null,
            new Object[] {"&Afficher le calendrier", 
             CalendarController.A_SHOW_SELECTED_CALENDAR},
            new Object[] {"&Masquer le calendrier", 
             CalendarController.A_HIDE_SELECTED_CALENDAR},
            null,
            new Object[] {"I&mporter...", CalendarController.A_IMPORT},
            new Object[] {"&Exporter...", CalendarController.A_EXPORT},
            null,   
            new Object[] {"&Modifier le nom du calendrier...", 
             CalendarController.A_CHANGE_CALENDAR_DISPLAYNAME},
            null,        
            new Object[] {"&Autorisation...", CalendarController.A_SHOW_PERMISSION},
            }},    
            
       // Calendar Node popup menu
       {"calendarNodePopup", new Object[] {
           new Object[] {"&Nouveau sous-calendrier dans le calendrier", 
            CalendarController.A_CREATE_SUB_CALENDAR},
           new Object[] {"Supprimer ce calen&drier", 
            CalendarController.A_DELETE_SELECTED_CALENDAR},
           null,                      
           new Object[] {"&Modifier le nom du calendrier...", 
            CalendarController.A_CHANGE_CALENDAR_DISPLAYNAME},
           null,                      
           new Object[] {"&Autorisation...", 
           CalendarController.A_SHOW_PERMISSION},
           }},
           
       // Account popup menu
       {"accountPopup", new Object[] {
           new Object[] {"&Nouveau calendrier dans ce compte", 
           CalendarController.A_CREATE_NEW_CALENDAR_UNDER_ACCOUNT
           },
           null,                      
           new Object[] {"&Supprimer ce compte", 
           CalendarController.A_DELETE_THIS_ACCOUNT},
           null,                      
           new Object[] {"&Autorisation...", 
           CalendarController.A_SHOW_ACCOUNT_PERMISSION},
           null,                      
           new Object[] {"Gérer les abonne&ments...", 
           CalendarController.A_SHOW_SUBSCRIPTION},
           null,
           new Object[] {"&Travailler hors ligne...",
           CalendarController.A_ACCOUNT_ONOFFLINE},
           }},
           
        // Scheduling-options popup menu
        {"schedulingOptionsPopup", new Object[] {
            new Object[] {"Afficher dans les heures de travail", CalendarController.SHOW_WORKING_HOURS, "", "CHECK_BOX"},
            null,
            new Object[] {"Rafraîchir Libre/Occupé", CalendarController.REFRESH_FREEBUSY},
            }},

        // Scheduling-autopick popup menu
        {"schedulingAutopickPopup", new Object[] {
            new Object[] {"Toutes les personnes et toutes les ressources", CalendarController.ALL_PEOPLE_RESOURCES},
            new Object[] {"Toutes les personnes et une ressource", CalendarController.ALL_PEOPLE_ONE_RESOURCE},
            new Object[] {"Personnes attendues", CalendarController.REQUIRED_PEOPLE},
            new Object[] {"Personnes attendues et une ressource", CalendarController.REQUIRED_PEOPLE_ONE_RESOURCE},
            }},
    };

        /**
         * Returns the table itself, not a copy. ListResourceBundle calls this when it first needs
         * a key and keeps the map it builds from the rows, so later lookups do not depend on
         * further calls.
         */
        public Object[][] getContents() {
                // The same static array is returned on each call. Every instance of this bundle
                // therefore shares one set of values, including the FontUIResource and the
                // mnemonic Integer objects created when the class was initialized.
                return contents;
        }
}
