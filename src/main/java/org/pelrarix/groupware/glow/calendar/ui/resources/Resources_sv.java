/*
 * Supplies the Swedish texts, formats and UI settings that the calendar UI looks up by string key,
 * as a ListResourceBundle. Every entry is a key/value pair in one static table, and the class
 * itself holds no other state. Values are not only strings: there are string arrays for combo
 * boxes and lists, int arrays, Integer key codes and alignments, a Boolean, a font, and nested
 * arrays that describe popup menus built from CalendarController action constants. A few shared
 * constants are defined first so that the table can reuse them, and getContents hands the whole
 * table to the ResourceBundle lookup machinery.
 */
package org.pelrarix.groupware.glow.calendar.ui.resources;

import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.ListResourceBundle;

import javax.swing.SwingConstants;
import javax.swing.plaf.FontUIResource;

import org.pelrarix.groupware.glow.calendar.ui.CalendarController;

/**
 * ResourceBundle.getBundle picks this class for a Swedish locale because of the "_sv" suffix on
 * the class name. The suffix and the package must therefore stay as they are, or lookups for that
 * locale will silently fall back to other bundles. The class has no constructor logic. Each value
 * is fixed when the class initializes, including the FontUIResource and the arrays embedded in the
 * table.
 */
public class Resources_sv extends ListResourceBundle {

	//  Day of the Week abbreviations
	private static final String[] SHORT_DAYS_OF_WEEK =
		new String[] { "S", "M", "T", "V", "R", "F", "S" };

	/**
	 * These are Calendar day-of-week constants, not indexes into SHORT_DAYS_OF_WEEK.
	 * Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7, so consumers must compare them against
	 * Calendar.DAY_OF_WEEK values. The array is published under "monthView.offDaysOfTheWeek".
	 * ListResourceBundle returns the stored object itself, so every caller receives this same
	 * array instance, and changing one of its elements changes it for all of them.
	 */
	private static final int[] OFF_DAYS_OF_WEEK =
		new int[] { Calendar.SATURDAY, Calendar.SUNDAY };

	// button labels and time format
	private static final String OK = "OK";
	private static final String CANCEL = "Avbryt";
	private static final String TIME_AM_PM = "hh:mm a";

	/**
	 * Each row holds two elements, a String key and its value, and callers must cast the value to
	 * the type stored here. ResourceBundle.getString on a key whose value is a String[], an
	 * Integer or an Object[] throws ClassCastException. Placeholders such as {0} and {2} follow
	 * MessageFormat numbering, while "mail.passwordDialog.message" uses %s instead. Parallel
	 * entries must stay the same length: the 10 "alarm.snoozeCombo.choices" labels pair index by
	 * index with the 10 "alarm.snoozeCombo.values", which are seconds (60 pairs with "1 minut",
	 * and 2 * 3600 = 7200 pairs with "2 timmar"). Likewise, four attendee column titles pair with
	 * four widths.
	 */
	static final private Object[][] contents =
		{
			// Calender menubar
			{ "Menubar.view.showTasks", "Visa åtgärder" },
			{ "Menubar.view.hideTasks", "Dölj åtgärder" },

			// Calendar Toolbar
			{ "Toolbar.new.image", "Ny" },
			{ "Toolbar.print.image", "Skriv ut" },
			{ "Toolbar.prior.image", "Före" },
			{ "Toolbar.today.image", "I dag" },
			{ "Toolbar.next.image", "Nästa" },
			{ "Toolbar.dayview.image", "Dagvy" },
			{ "Toolbar.weekview.image", "Veckovy" },
			{ "Toolbar.monthview.image", "Månadsvy" },
			{ "Toolbar.listview.image", "Listvy" },
			{ "Toolbar.foldertree.image", "Mappträd" },
			{ "Toolbar.folderlist.image", "Mapplista" },

			{ "Toolbar.new.tooltip", "Ny" },
			{ "Toolbar.print.tooltip", "Skriv ut" },
			{ "Toolbar.prior.tooltip.dayview", "Föregående dag" },
			{ "Toolbar.prior.tooltip.weekview", "Föregående vecka" },
			{ "Toolbar.prior.tooltip.monthview", "Föregående månad" },
			{ "Toolbar.today.tooltip", "I dag" },
			{ "Toolbar.next.tooltip.dayview", "Nästa dag" },
			{ "Toolbar.next.tooltip.weekview", "Nästa vecka" },
			{ "Toolbar.next.tooltip.monthview", "Nästa månad" },
			{ "Toolbar.dayview.tooltip", "Visa dagvy" },
			{ "Toolbar.weekview.tooltip", "Visa veckovy" },
			{ "Toolbar.monthview.tooltip", "Visa månadsvy" },
			{ "Toolbar.listview.tooltip", "Visa listvy" },
			{ "Toolbar.folderlist.tooltip", "Visa mapplistvy" },
			{ "Toolbar.foldertree.tooltip", "Visa mappträdsvy" },

			// Calendar Folder Tree
			{ "FolderTree.root.name", "Glow" },
			{ "FolderTree.calendar.name", "Kalendrar" },
			{ "FolderTree.calendar.local", "Lokal" },

			//resources for leaf nodes and root nodes
			{ "foldertree.node.image", "mappträdsnodikon" },

			// New Popup Menu definition
			{
				"newPopupMenu",
				new Object[] {
					new Object[] { "Nytt &möte", CalendarController.A_NEW_EVENT },
					new Object[] { "Nytt &heldagsmöte", CalendarController.A_NEW_ALL_DAY_EVENT },
					new Object[] { "Ny åtgärd", CalendarController.A_NEW_TODO },
					null,
					new Object[] {
							"Ny &lokal kalender...",
							CalendarController.A_NEW_LOCAL_CALENDAR },
					new Object[] { "Ny &fjärrkalender...", CalendarController.A_CONNECT_CALENDAR }
				}
			},

			{ "calendar.host", "Värd:" },
			{ "calendar.port", "Port:" },
			{ "calendar.port.default", "80" },
			{ "calendar.user", "Användare:" },
			{ "calendar.password", "Lösenord:" },
			{ "calendar.email", "E-post:" },
			{ "calendar.folder", "Mapp" },
			{ "calendar.defaultFolder", "Standardvärde" },
			{ "calendar.otherFolder", "Andra" },
			{
				"calendar.connectingDialog.message",
				"Ansluter till kalender {0}@{2}" },
			{ "calendar.passwordDialog.title", "Lösenord för kalender" },
			{
				"calendar.passwordDialog.message",
				"Skriv in lösenordet för kalender {0}@{2}" },
			{ "calendar.errorConnectingDialog.title", "Fel vid anslutning" },
			{
				"calendar.errorConnectingDialog.message",
				"Det går inte att ansluta till kalender." },
			{ "calendar.okButton.text", OK },
			{ "calendar.cancelButton.text", CANCEL },
			{ "calendar.defaultLocalName", "Lokal kalender" },

			// Search Field
			{
				"calendar.searchField.list",
				new String[] { "Alla fält som innehåller",
						"Sammanfattning innehåller",
						"Plats innehåller",
						"Beskrivning innehåller",
						"Kategorin är" } },
			{ "calendar.findButton.text", "Sök nu" },
			{ "calendar.findButton.mnemonic", new Integer(KeyEvent.VK_N) },
			{ "calendar.clearButton.text", "Töm" },
			{ "calendar.clearButton.mnemonic", new Integer(KeyEvent.VK_C) },

			{ "connect.dialog.title", "Anslut" },
			{ "connecting.dialog.title", "Ansluter" },

			// Application Error Dialog box
			{ "application.error.title", "Allvarligt fel" },
			{
				"application.error.message",
				"Glow har påträffat ett allvarligt fel och stängs." },
			{ "showDetailsButton.text", "Visa detaljer" },
			{ "hideDetailsButton.text", "Dölj detaljer" },

			{
				"mail.passwordDialog.message",
				"Ange ditt lösenord för %s" },
			{ "mail.passwordDialog.password", "Lösenord:" },

			// Event controller
			{ "eventController.allDay.text", "Hela dagen" },
			{ "eventController.appointmentTab.text", "Möte" },
			{
				"eventController.appointmentTab.mnemonic",
				new Integer(KeyEvent.VK_A) },
			{ "eventController.reminderTab.text", "Påminnelse" },
			{
				"eventController.reminderTab.mnemonic",
				new Integer(KeyEvent.VK_R) },
			{ "eventController.recurrenceTab.text", "Upprepning" },
			{
				"eventController.recurrenceTab.mnemonic",
				new Integer(KeyEvent.VK_E) },
			{ "eventController.schedulingTab.text", "Möte" },
			{
				"eventController.schedulingTab.mnemonic",
				new Integer(KeyEvent.VK_M) },
			{ "eventController.saveAndClose.text", "Spara & stäng" },
			{
				"eventController.saveAndClose.mnemonic",
				new Integer(KeyEvent.VK_S) },
			{ "eventController.cancelButton.text", CANCEL },
			{
				"eventController.cancelButton.mnemonic",
				new Integer(KeyEvent.VK_C) },
			{ "eventController.timeFormat", TIME_AM_PM },
			{ "eventController.monthFormat", "MMMM" },

			// Todo controller
			{ "todoController.todoTab.text", "Att göra" },
			{ "todoController.todoTab.mnemonic", new Integer(KeyEvent.VK_T) },
			{ "todoController.reminderTab.text", "Påminnelse" },
			{
				"todoController.reminderTab.mnemonic",
				new Integer(KeyEvent.VK_R) },
			{ "todoController.recurrenceTab.text", "Upprepning" },
			{
				"todoController.recurrenceTab.mnemonic",
				new Integer(KeyEvent.VK_E) },
			{ "todoController.schedulingTab.text", "Möte" },
			{
				"todoController.schedulingTab.mnemonic",
				new Integer(KeyEvent.VK_M) },
			{ "todoController.saveAndClose.text", "Spara & stäng" },
			{
				"todoController.saveAndClose.mnemonic",
				new Integer(KeyEvent.VK_S) },
			{ "todoController.cancelButton.text", CANCEL },
			{
				"todoController.cancelButton.mnemonic",
				new Integer(KeyEvent.VK_C) },
			{ "todoController.timeFormat", TIME_AM_PM },
			{ "todoController.monthFormat", "MMMM" },

			// Meeting details
			{ "appt.summary.text", "Sammanfattning:" },
			{ "appt.location.text", "Plats:" },
			{ "appt.dateTime.text", "Datum & tid" },
			{ "appt.startTime.text", "Starttid" },
			{ "appt.endTime.text", "Sluttid" },
			{ "appt.allDay.text", "Heldagshändelse" },
			{ "appt.markTime.text", "Markera tid som" },
			{ "appt.categories.text", "Kategorier" },

			// To Do details
			{ "todo.summary.text", "Sammanfattning:" },
			{ "todo.location.text", "Plats:" },
			{ "todo.date.text", "Datum & status" },
			{ "todo.startDate.text", "Startdatum" },
			{ "todo.dueDate.text", "Förfallodatum" },
			{ "todo.categories.text", "Kategorier" },
			{ "todo.status.text", "Status" },
			{ "todo.priority.text", "Prioritet" },
			{ "todo.complete.text", "% färdigt" },
			{ "todo.owner.text", "Ägare" },

			// Status and Priority Defaults
			{
				"todo.status.defaultStatus.list",
				new String[] { "Avbruten",
						"Preliminärt",
						"Bekräftad",
						"Åtgärd krävs",
						"Klar",
						"Pågående",
						"Utkast",
						"Slutgiltig" } },
			{
				"todo.priority.defaultPriority.list",
				new String[] { "Låg", "Normal", "Hög" } },

			// Category Palette
			{ "categories.add.text", "Lägg till" },
			{ "categories.reset.text", "Nollställ" },
			{ "categories.availCat.text", "Tillgängliga kategorier" },
			{
				"categories.defaultCategories.list",
				new String[] { "Företag",
						"Konkurrens",
						"Favoriter",
						"Presenter",
						"Mål",
						"Helgdag",
						"Helgkort",
						"Heta kontakter",
						"Idéer",
						"Internationellt",
						"Nyckelkund",
						"Diverse",
						"Personlig",
						"Telefonsamtal",
						"Status",
						"Strategier",
						"Leverantörer",
						"Tid och kostnad",
						"VIP",
						"Väntar" } },
			{ "categories.okButton.text", OK },
			{ "categories.cancelButton.text", CANCEL },

			// Recurrence Controller
			{ "recur.recurType.text", "Upprepningstyp" },
			{ "recur.recurRange.text", "Upprepningsintervall" },
			{ "recur.start.text", "Start" },
			{ "recur.noEndDate.text", "Inget slutdatum" },
			{ "recur.endAfter.text", "Sluta efter" },
			{ "recur.endBy.text", "Slutar" },
			{ "recur.occur.text", "förekomster" },
			{ "recur.noRecurrence.text", "Ingen upprepning" },
			{ "recur.simpleRecurrence.text", "Enkel upprepning" },
			{ "recur.every.text", "Var" },
			{ "recur.on.text", "på" },
			{ "recur.onThe.text", "på" },
			{ "recur.occurences.text", "förekomst(er)" },
			{
				"recur.freq.list",
				new String[] { "dag(ar)", "veckor", "månad(er)", "år" } },
			{
				"recur.endType.list",
				new String[] { "oändlig", "för", " tills" } },
			{
				"recur.monthRecurTypes.list",
				new String[] { "dag",
						"första",
						"andra",
						"tredje",
						"fjärde",
						"sista" } },
			{
				"recur.dayOfWeek.list",
				new String[] { "söndag",
						"måndag",
						"tisdag",
						"onsdag",
						"torsdag",
						"fredag",
						"lördag" } },
			{
				"recur.range.message",
				"Vilken av de återkommande händelserna ska de här ändringarna gälla för?" },
			{
				"recur.range.list",
				new String[] { CANCEL,
						"Den här förekomsten",
						"Alla förekomster" } },

			//reminder controller
			{
				"reminder.action.list",
				new String[] { "Spela upp ett ljud",
						"Skicka ett e-postmeddelande",
						"Visa ett meddelande" } },
			{
				"reminder.freq.list",
				new String[] { "Minut(er)", "Timmar", "Dag(ar)" } },
			{
				"reminder.when.timelist",
				new String[] { "Innan mötet börjar",
						"Innan mötet slutar",
						"Efter att mötet börjat",
						"Efter att mötet slutat" } },
			{ "reminder.when.list", new String[] { "Före", "Efter" } },
			{
				"reminder.apptWhen.list",
				new String[] { "Mötets början", "Mötets slut" } },
			{ "reminder.add.text", "Lägg till" },
			{ "reminder.remove.text", "Ta bort" },
			{
				"reminder.absoluteDateFormat",
				"'den' MMMM dd, yyyy 'kl' hh:mm:ss a" },

			// 'Go to Date' dialog
			{ "gotodate.title", "Gå till datum..." },
			{ "gotodate.datepicker.label", "Datum" },
			{ "gotodate.viewtype.label", "Visa typ" },
			{ "gotodate.viewtype.dayview", "Dagvy" },
			{ "gotodate.viewtype.weekview", "Veckovy" },
			{ "gotodate.viewtype.monthview", "Månadsvy" },
			{ "gotodate.viewtype.listview", "Listvy" },
			{ "gotodate.okbutton.label", OK },
			{ "gotodate.cancelbutton.label", CANCEL },

			// Create Exchange Calendar/Folder dialog
			{
				"createExchangeCalendar.title",
				"Skapa Exchange-kalender" },
			{ "createExchangeCalendar.name", "" },
			{ "createExchangeCalendar.foldertype.label", "Välj kalendertyp" },
			{ "createExchangeCalendar.okbutton.label", OK },
			{ "createExchangeCalendar.cancelbutton.label", CANCEL },
			{ "createExchangeCalendar.foldertype.event", "Händelse" },
			{ "createExchangeCalendar.foldertype.todo", "Åtgärd" },

			// Scheduling
			{
				"scheduling.attendee.table",
				new String[] { "Roll",
						"Deltagare",
						"Typ",
						"Status" } },
			{
				"scheduling.attendee.table.columnwidth",
				new int[] { 130, 80, 70, 100 } },
			{ "scheduling.inviteButton.text", "Bjud in andra..." },
			{ "scheduling.optionsButton.text", "Alternativ" },
			{ "scheduling.pickprevButton.text", "<<" },
			{ "scheduling.autopickButton.text", "Välj automatiskt" },
			{ "scheduling.picknextButton.text", ">>" },
			{ "scheduling.dateTime.text", "Datum & tid" },
			{ "scheduling.startTime.text", "Mötet startar:" },
			{ "scheduling.endTime.text", "Mötet slutar:" },
			{
				"scheduling.attendeeRole",
				new String[] { "Ej deltagare",
						"Obligatorisk deltagare",
						"Valfri deltagare",
						"Ordförande" } },
			{
				"scheduling.attendeeUserType",
				new String[] {"Okänd", "Individuell", "Grupp", "Resurs", "Rum"} },
			{
				"scheduling.attendeeStatus",
				new String[] {"ÅTGÄRD krävs",
						"Godtaget",
						"Avböjt",
						"Preliminärt",
						"Delegerad",
						"Färdig",
						"PÅGÅENDE"} },

			// weekday selector
			{ "weekdaySelector.shortDaysOfWeek.list", SHORT_DAYS_OF_WEEK },

			// Week View resources
			{ "WeekView.daySeparator", "/" },
			{ "WeekView.abbreviatedWeekend", Boolean.TRUE },
			{
				"WeekView.expandedDayIconDescription",
				"Visa dag" },
			{
				"WeekView.headerTextJustification",
				new Integer(SwingConstants.CENTER) },
			{
				"WeekView.dateTextJustification",
				new Integer(SwingConstants.RIGHT) },
			{ "WeekView.monthDayFormat", "MMMMMMMMMM d" },
			{ "WeekView.dayOfWeekFormat", "EEEE" },
			{ "WeekView.dayOfWeekShortFormat", "E" },
			{ "WeekView.dayInMonthFormat", "d" },
			{ "WeekView.monthDayYearFormat", "MMMMMMMMMM d, yyyy" },

			// Tooltip rows for summary text, time, location, attendees and description
			{
				"Tooltip.summary.format",
				"<tr><td align=right valign=top nowrap style=\"color: rgb(96, 96, 96);\">Sammanfattning:</td><td>{0}</td></tr>" },
			{
				"Tooltip.time.format",
				"<tr><td nowrap align=right valign=top style=\"color: rgb(96, 96, 96);\">Tid:</td><td>{0}</td></tr>" },
			{
				"Tooltip.location.format",
				"<tr><td nowrap align=right valign=top style=\"color: rgb(96, 96, 96); \">Plats:</td><td>{0}</td></tr>" },
			{
				"Tooltip.attendees.format",
				"<tr><td nowrap align=right valign=top style=\"color: rgb(96, 96, 96); \">Deltagare:</td><td>{0}</td></tr>" },
			{
				"Tooltip.description.format",
				"<tr><td nowrap align=right valign=top style=\"color: rgb(96, 96, 96);\">Beskrivning:</td><td>{0}</td></tr>" },
			{
				"CalendarController.truncatedTooltip",
				"..." },

			// month view
			{
				"MonthView.tooltip.format",
				"<tr><td nowrap align=left valign=top style=\"color: rgb(96, 96, 96)\">{0}</td><td>{1}</td></tr>" },

			// AllDay panel
			{
				"AllDayView.incrementIconDescription",
				"Visa dolda händelser" },
			{
				"AllDayView.decrementIconDescription",
				"Visa dolda händelser" },

			// import / export dialog
			{
				"cc.import.error.message",
				"Ett fel inträffade vid import. Det är inte säkert att alla data har importerats." },
			{ "cc.import.error.title", "Fel vid import" },
			{ "cc.import.progress.title", "Importera" },
			{ "cc.import.progress.text", "Importera..." },
			{ "cc.export.progress.title", "Exportera" },
			{ "cc.export.progress.text", "Exportera..." },
			{
				"cc.importExport.icsFileType",
				"iCalendar-filer (.ics)" },

			// month navigation tooltips
			{
				"calendarController.monthUp.tooltip",
				"Föregående månad" },
			{
				"calendarController.monthDown.tooltip",
				"Nästa månad" },
			{
				"calendarController.monthCurrent.tooltip",
				"Aktuell månad" },

			{ "calendarController.calendars", "Kalendrar" },

			// The remaining strings are some menu item labels for the CalendarController
			{ "calendarController.showCalendar.text", "Visa kalender" },
			{ "calendarController.delete.text", "Ta bort" },

			{
				"dayView.eventAlarm.text",
				"Alarm har angetts för händelsen" },
			{
				"dayView.eventNotes.text",
				"Anteckningar finns för händelsen" },
			{
				"dayView.eventContacts.text",
				"Deltagare har angetts för händelsen" },
			{
				"dayView.eventRepeat.text",
				"Återkommande händelse" },
			{
				"DayViewColumnHeader.formats",
				new String[] { "EEEEE dd, MMMMM",
						"EEEE dd, MMMMM",
						"E dd, MMMMM",
						"EEEE",
						"E" } },
			{ "monthView.monthUp.tooltip", "Föregående månad" },
			{ "monthView.monthDown.tooltip", "Nästa månad" },
			{
				"monthView.monthCurrent.tooltip",
				"Aktuell månad" },
			{
				"monthView.daysOfTheWeek",
				SHORT_DAYS_OF_WEEK },

			// weekend days, as Calendar day-of-week values
			{
				"monthView.offDaysOfTheWeek",
				OFF_DAYS_OF_WEEK },

			{ "todoView.task.tooltip", "Åtgärd" },
			{ "todoView.complete.tooltip", "Kompletta" },
			{ "todoView.priority.tooltip", "Prioritet" },

			// Date picker tooltips
			{ "datePicker.arrowDown.tooltip", "Visa kalender" },

			// print preview
			{ "printpreview.zoomout", "Zooma ut" },
			{ "printpreview.zoomin", "Zooma in" },
			{ "printpreview.close", "Stäng" },

			//alarm dialog
			{ "alarm.text", "Påminnelse" },
			{ "alarm.dismissAll.text", "Stäng alla" },
			{ "alarm.view.text", "Visa objekt" },
			{ "alarm.dismiss.text", "Stäng" },
			{ "alarm.snooze.text", "Slumra" },
			{ "alarm.subject.text", "Ämne" },
			{ "alarm.due.text", "Förfaller den" },
			{ "alarm.start.text", "Starttid: " },
			{
				"alarm.snoozeCombo.text",
				"Klicka på Slumra om du vill bli påmind igen om:" },
			{
				"alarm.snoozeCombo.choices",
				new String[] { "1 minut",
						"5 minuter",
						"15 minuter",
						"30 minuter",
						"1 timme",
						"2 timmar",
						"4 timmar",
						"8 timmar",
						"16 timmar",
						"1 dag" } },
			{
				"alarm.snoozeCombo.values",
				new int[] { 60,
						300,
						900,
						1800,
						3600,
						2 * 3600,
						4 * 3600,
						8 * 3600,
						16 * 3600,
						24 * 3600 } },

			{
				"alarm.eventDetails.font",
				new FontUIResource(
					"Dialogfönster",
					java.awt.Font.BOLD,
					12)
			},

			// Calendar scheme ID and NAME
			{ "calendar.0.name", "Sun One-kalendertjänst" },
			{ "calendar.1.name", "Microsoft Exchange" },

			// Mail Related Strings
			{ "alarm.mail.title", "Händelselarm" },
			{ "meeting.mail.title", "Möte" },

			// Calendars supported
			{ "calendars", new Integer(2)  },
			{
				"calendar.renameprompt",
				"Ange ett nytt visningsnamn för kalendern " },
			{ "calendar.nameprompt", "Ge kalendern ett namn" },
			{
				"calendar.nameconflict",
				"Namnkonflikt. Ange ett unikt namn." },
			{ "calendar.0.id", "socs" },
			{ "calendar.0.icon", "resources/sun.png" },
			{ "calendar.0.category", "calendar.socs" },
			{
				"calendar.socs.cannotcreatesubfodler",
				"Sun One Calendar Server stöder inte skapandet av undermappar" },

			{ "calendar.1.id", "exchange" },
			{ "calendar.1.icon", "resources/ms.png" },
			{ "calendar.1.category", "calendar.exchange" },

			// Local Calendar
			{
				"localcalendar.nameprompt",
				"Ge den lokala kalendern ett namn" },
			{
				"localcalendar.nameconflict",
				"Namnkonflikt. Ange ett unikt namn." },
			{
				"localcalendar.deleteconfirm",
				"Vill du ta bort " },
			{ "localcalendar.deletetitle", "Bekräfta" },
			{
				"localcalendar.keepdefault",
				"Behåll den lokala standardkalendern" },

			// Account related
			{
				"account.propertiesconflict",
				"Kontoegenskapskonflikt. Försök med en annan inställning." },
			{
				"account.passwordDialog.message",
				"Ange lösenordet för kontot {0}@{2}" },
			{ "account.local.defaultname", "lokal" },
			{
				"account.deleteconfirm",
				"Vill du ta bort det här kontot ?" },
			{ "account.deleteconfirmtitle", "Bekräfta" },
			{
				"account.keeplocal",
				"Behåll det lokala kalenderkontot" },

			// Account Properties
			{ "account.properties.title", "Kontoegenskaper" },
			{ "account.properties.okbutton", "OK" },
			{ "account.properties.column1.name", "Egenskaper" },
			{ "account.properties.column2.name", "Värden" },
			{ "account.online", "Arbeta i uppkopplat läge" },
			{ "account.offline", "Arbeta i nedkopplat läge" },

			// SEARCH FIELDS AND STRINGS
			{
				"search.allfielditems",
				new String[] {"Sammanfattning",
						"Plats",
						"Beskrivning",
						"Kategorier",
						"Starttid",
						"Sluttid",
						"Organisatör",
						"Kommentar",
						"Status",
						"Resurser",
						"Ska utföras",
						"Procent",
						"Klar" } },
			{
				"search.eventfielditems",
				new String[] {"Sammanfattning",
						"Plats",
						"Beskrivning",
						"Kategorier",
						"Starttid",
						"Sluttid",
						"Organisatör",
						"Kommentar",
						"Status",
						"Resurser" } },
			{
				"search.todofielditems",
				new String[] {"Sammanfattning",
						"Plats",
						"Beskrivning",
						"Kategorier",
						"Starttid",
						"Sluttid",
						"Organisatör",
						"Kommentar",
						"Status",
						"Resurser",
						"Ska utföras",
						"Procent",
						"Klar" } },

			{
				"search.stringcomparatoritems",
				new String[] {"Innehåller", "Lika med", "Börjar med", "Slutar med"} },
			{
				"search.timecomparatoritems",
				new String[] {"Lika med", "Före", "Efter"} },
			{
				"search.numericcomparatoritems",
				new String[] {"Lika med", "Större än", "Mindre än"} },
			{
				"search.organizercomparatoritems",
				new String[] {"Innehåller", "Lika med"} },
			{ "search.objectcomparatoritems", new String[] {"Lika med"} },

			{ "search.fielderrormessage", "FEL: Fel sökfält." },
			{ "search.title", "Sök" },
			{
				"search.lookforitems",
				new String[] {"Möten", "Åtgärder", "Alla"} },
			{ "search.findpanel.text", "Sök" },
			{ "search.lookforlabel.text", "Sök efter:" },
			{ "search.findbutton.text", "Sök" },
			{ "search.clearbutton.text", "Töm" },
			{ "search.closebutton.text", "Stäng" },
			{
				"search.starttime",
				new String[] { "När som helst",
						"I dag",
						"Förra veckan",
						"Förra månaden" } },
			{
				"search.endtime",
				new String[] { "När som helst",
						"I dag",
						"Nästa vecka",
						"Nästa månad" } },
			{
				"search.find.searchtextlabel.text",
				"Sök efter ordet/orden:" },
			{ "search.find.searchfieldlabel.text", "i:" },
			{
				"search.find.starttimelabel.text",
				"Starttid efter" },
			{ "search.find.endtimelabel.text", "Sluttid före" },
			{
				"search.find.searchfield",
				new String[] { "Sammanfattning",
						"Plats",
						"Beskrivning",
						"Sammanfattning och plats",
						"Sammanfattning och beskrivning",
						"Alla fält" } },
			{ "search.advancedpanel.text", "Avancerad sökning" },
			{
				"search.advanced.addbutton.text",
				"Lägg till ett villkor" },
			{ "search.advanced.actionlabel.text", "Åtgärd:" },
			{ "search.advanced.removebutton.text", "Ta bort" },
			{
				"search.advanced.criteriasaction",
				new String[] {"Uppfyll alla villkor", "Uppfyll något villkor"} },
			{
				"search.advanced.errormessage",
				"Felaktigt dataformat, kontrollera söktexten!" },

			//Exchange Specific, ACL
			{ "exchange.permission.add", "Lägg till" },
			{ "exchange.permission.remove", "Ta bort" },
			{
				"exchange.permission.table",
				new String[] {"Användare", "Roll"} },
			{
				"exchange.permission.permission",
				"Exchange-rättigheter" },
			{ "exchange.permission.role", "Roll:" },
			{
				"exchange.permission.createitems",
				"Skapa objekt" },
			{
				"exchange.permission.folderowner",
				"Mappägare" },
			{
				"exchange.permission.readitems",
				"Läsa objekt" },
			{
				"exchange.permission.foldercontact",
				"Mappkontakt" },
			{
				"exchange.permission.createsubfolders",
				"Skapa undermappar" },
			{
				"exchange.permission.foldervisible",
				"Osynlig mapp" },
			{
				"exchange.permission.edititems",
				"Redigera objekt" },
			{
				"exchange.permission.deleteitems",
				"Ta bort objekt" },
			{ "exchange.permission.none", "Inga" },
			{ "exchange.permission.own", "Äga" },
			{ "exchange.permission.all", "Alla" },
			{ "exchange.permission.ok", OK },
			{ "exchange.permission.cancel", CANCEL },
			{
				"exchange.permission.roles",
				new String[] { "Ägare",
						"Publicerande redigerare",
						"Redigerare",
						"Publicerande författare",
						"Författare",
						"Inga-Redigerande författare",
						"Granskare",
						"Bidragsgivare",
						"Inga",
						"Anpassad" } },
			{
				"exchange.permission.user.none",
				"Inga användare har markerats" },
			{ "exchange.premission.deny", "Åtkomst nekas" },

			// MISC error
			{ "calendar.operation.failed", "Åtgärden misslyckades" },

			// Exchange Specific, User Input
			{ "exchange.user.title", "Mata in användare" },
			{
				"exchange.user.input",
				"Mata in användarnamnet : " },
			{ "exchange.user.ok", "OK" },
			{ "exchange.user.cancel", CANCEL },
			{
				"exchange.user.no.found",
				"Det går inte att hitta den här användaren!" },
			{
				"exchange.user.found",
				"Användaren finns redan!" },

			//SUN Specific, ACL
			{
				"sunone.permission.title",
				"SunONE-rättigheter" },
			{ "sunone.permission.add", "Lägg till" },
			{ "sunone.permission.remove", "Ta bort" },
			{ "sunone.permission.users", "Användare" },
			{
				"sunone.permission.permission",
				"Rättighet" },
			{ "sunone.permission.owner", "Ägare" },
			{ "sunone.permission.ok", "OK" },
			{ "sunone.permission.cancel", CANCEL },
			{
				"sunone.permission.table",
				new String[] { "Namn",
						"Tillgänglighet",
						"Bjud in",
						"Läs",
						"Ta bort",
						"Ändra" } },

			// Exchange Specific, Subscription
			{
				"exchange.subscription.title",
				"Exchange-prenumeration" },
			{
				"exchange.subscription.table",
				new String[] {"S", "Kalender-ID", "Kalendernamn"} },
			{
				"exchange.subscription.table.columnwidth",
				new int[] {10, 330, 70} },
			{
				"exchange.subscription.add",
				"Lägg till" },
			{
				"exchange.subscription.remove",
				"Ta bort" },
			{ "exchange.subscription.ok", "OK" },
			{
				"exchange.subscription.cancel",
				CANCEL },

			//SUN Specific, Subscription
			{
				"sunone.subscription.title",
				"SunONE-prenumeration" },
			{
				"sunone.subscription.anyfields",
				"Alla fält som innehåller" },
			{
				"sunone.subscription.subscribed",
				"Prenumererar på" },
			{
				"sunone.subscription.calendarid",
				"Kalender-ID" },
			{ "sunone.subscription.owner", "Ägare" },
			{
				"sunone.subscription.description",
				"Beskrivning" },
			{ "sunone.subscription.filter", "Filter" },
			{ "sunone.subscription.clear", "Töm" },
			{ "sunone.subscription.search", "Sök" },
			{
				"sunone.subscription.unsubscribe",
				"Säg upp prenumeration" },
			{ "sunone.subscription.ok", "OK" },
			{
				"sunone.subscription.cancel",
				CANCEL },

			// ***************** PREFERENCE DIALOG  **************//

			{ "pref.calendarTab.mnemonic", new Integer(KeyEvent.VK_D) },
			{ "pref.appearanceTab.mnemonic", new Integer(KeyEvent.VK_R) },
			{ "pref.proxyTab.mnemonic", new Integer(KeyEvent.VK_P) },
			{ "pref.otherTab.mnemonic", new Integer(KeyEvent.VK_T) },

			// Calendar
			{ "pref.calendar.name", "Kalender" },
			{ "pref.view.title", "Visa" },
			{ "pref.view.todo", "Visa uppgiftsvy" },
			{ "pref.view.todo.mnemonic", new Integer(KeyEvent.VK_O) },
			{ "pref.view.folder", "Visa mappvy" },
			{ "pref.view.folder.mnemonic", new Integer(KeyEvent.VK_F) },
			{ "pref.view.month", "Visa mötesvy" },
			{ "pref.view.month.mnemonic", new Integer(KeyEvent.VK_M) },
			{ "pref.show.title", "Visa" },
			{
				"pref.show.timespan",
				new String[] {"Visa tidsomfång från", "Till"} },

			{ "pref.show.weekview", new String[] {"Arbetsveckovy", "Hel veckovy"} },
			{
				"pref.show.5view.mnemonic",
				new Integer(KeyEvent.VK_V) },
			{
				"pref.show.7view.mnemonic",
				new Integer(KeyEvent.VK_K) },
			{
				"pref.show.hidetodo",
				new String[] {"Dölj att-göra-objekt", "Dagar efter färdigt"} },
			{
				"pref.show.hidetodo.mnemonic",
				new Integer(KeyEvent.VK_H) },

			{ "pref.work.title", "Arbete" },
			{ "pref.work.firstday", "Veckans första dag" },
			{ "pref.work.workday", "Arbetsdagar" },
			{ "pref.work.monday", "måndag" },
			{ "pref.work.monday.mnemonic", new Integer(KeyEvent.VK_N) },
			{ "pref.work.tuesday", "tisdag" },
			{
				"pref.work.tuesday.mnemonic",
				new Integer(KeyEvent.VK_E) },
			{ "pref.work.wednesday", "onsdag" },
			{
				"pref.work.wednesday.mnemonic",
				new Integer(KeyEvent.VK_W) },
			{ "pref.work.thursday", "torsdag" },
			{
				"pref.work.thursday.mnemonic",
				new Integer(KeyEvent.VK_Y) },
			{ "pref.work.friday", "fredag" },
			{ "pref.work.friday.mnemonic", new Integer(KeyEvent.VK_A) },
			{ "pref.work.saturday", "lördag" },
			{ "pref.work.saturday.mnemonic", new Integer(KeyEvent.VK_S) },
			{ "pref.work.sunday", "söndag" },
			{ "pref.work.sunday.mnemonic", new Integer(KeyEvent.VK_U) },
			{ "pref.work.start", "Startarbetstimme" },
			{ "pref.work.end", "Slutarbetstimme" },
			{
				"pref.show.weekdays",
				new String[] {"5", "7"} },
			{
				"pref.show.dayOfWeek",
				new String[] { "måndag",
						"tisdag",
						"onsdag",
						"torsdag",
						"fredag",
						"lördag",
						"söndag" } },

			// Account
			{ "pref.account.name", "Konto" },
			{ "pref.calendar.title", "Kalender" },
			{ "pref.calendar.account", "Kalenderkonto" },
			{ "pref.calendar.new", "Nytt kalenderkonto" },
			{ "pref.calendar.edit", "Redigera kalenderkonto" },
			{ "pref.account.title", "Kontohanterare" },
			{ "pref.account.newbtn", "Lägg till" },
			{ "pref.account.editbtn", "Redigera" },
			{ "pref.account.removebtn", "Ta bort" },
			{ "pref.account.defaultbtn", "Standardvärde" },
			{
				"pref.account.newbtn.mnemonic",
				new Integer(KeyEvent.VK_A) },
			{
				"pref.account.editbtn.mnemonic",
				new Integer(KeyEvent.VK_E) },
			{
				"pref.account.removebtn.mnemonic",
				new Integer(KeyEvent.VK_D) },
			{
				"pref.account.defaultbtn.mnemonic",
				new Integer(KeyEvent.VK_U) },
			{ "pref.account.okbtn", "OK" },
			{ "pref.account.cancelbtn", CANCEL },
			{
				"pref.account.removeConfirmDialog.message",
				"Vill du ta bort det här kontot?" },
			{
				"pref.account.removeConfirmDialog.title",
				"Bekräfta" },
			{
				"pref.account.editError.message",
				"Kontoegenskapskonflikt. Försök med andra inställningar." },
			{ "pref.account.editError.title", "Fel" },

			{ "pref.mail.title", "Post" },
			{ "pref.mail.server", "SMTP-server:" },
			{ "pref.mail.port", "Port:" },
			{
				"pref.mail.authenticate",
				"Servern kräver lösenord" },
			{ "pref.mail.user", "Användarnamn:" },
			{ "pref.mail.password", "Kom ihåg lösenord" },
			{
				"pref.mail.defaultaddress",
				"E-postadress:" },

			// Contact

			{ "pref.contact.title", "Kontakt" },
			{ "pref.contact.account", "Kontaktkonto" },
			{
				"pref.contact.new",
				"Lägg till kontaktkonto" },
			{
				"pref.contact.edit",
				"Redigera kontaktkonto" },
			{
				"pref.contact.newbtn",
				" Lägg till kontaktkonto " },
			{
				"pref.contact.editbtn",
				" Redigera kontaktkonto " },
			{
				"pref.contact.removebtn",
				" Ta bort kontaktkonto " },
			{
				"pref.contact.defaultbtn",
				" Ange standardvärde" },

			{ "pref.ldap.title", "Ldap" },
			{
				"pref.contact.new",
				"Lägg till kontaktkonto" },
			{
				"pref.contact.edit",
				"Redigera kontaktkonto" },
			{ "pref.contact.server", "Servernamn:" },
			{ "pref.contact.port", "Port:" },
			{ "pref.contact.ssl", "Använd SSL" },
			{ "pref.contact.user", "Användarnamn:" },
			{ "pref.contact.password", "Kom ihåg lösenord" },
			{ "pref.contact.version", "LDAP-version" },
			{ "pref.contact.anonymous", "Anonym" },
			{
				"pref.contact.authenticate",
				"Servern kräver lösenord" },
			{ "pref.contact.port_default", "80" },
			{
				"pref.contact.versions",
				new String[] {"2", "3"} },
			{ "pref.contact.basedn", "Bas-DN" },

			// Edit Calendar Account

			{
				"pref.calendar.new",
				"Lägg till kalenderkonto" },
			{
				"pref.calendar.edit",
				"Redigera kalenderkonto" },
			{ "pref.calendar.choosetype", "Kontotyp" },
			{ "pref.calendar.sunone", "SunOne" },
			{ "pref.calendar.exchange", "Exchange" },

			// General panel
			{ "pref.general.title", "Allmänt" },
			{ "pref.general.server", "Servernamn:" },
			{ "pref.general.port", "Port:" },
			{ "pref.general.port_default", "80" },
			{ "pref.general.ssl", "Använd SSL" },
			{ "pref.general.user", "Användarnamn:" },
			{ "pref.general.password", "Kom ihåg lösenord" },

			// Refresh
			{ "pref.refresh.title", "Uppdatera" },
			{ "pref.refresh.enable", "Uppdatera automatiskt var" },
			{ "pref.refresh.minuteunit", "Minut(er)" },
			{ "pref.refresh.mnemonic", new Integer(KeyEvent.VK_A) },

			// Exchange preferences
			{ "pref.exchange.title", "Exchange" },
			{
				"pref.exchange.certification",
				"Använd läget för säkerhetscertifiering" },
			{ "pref.exchange.owa", "OWA URL:" },
			{
				"pref.exchange.public",
				"Offentlig mappserver:" },
			{ "pref.exchange.email", "E-post:" },
			{ "pref.display.title", "Visa" },
			{ "pref.display.eventstyle", "Mötesstil" },

			// ***************** APPEARANCE **************//
			{ "pref.appearance.name", "Utseende" },
			{ "pref.color.title", "Färg" },
			{ "pref.color.work", "Färg för arbetstimme" },
			{ "pref.color.rest", "Färg för rast" },
			{
				"pref.color.completed",
				"Färg för färdiga åtgärder" },
			{
				"pref.color.overdue",
				"Färg för försenade åtgärder" },
			{ "pref.font.name", "Typsnittsnamn" },
			{ "pref.font.size", "Storlek" },
			{ "pref.dateformat.title", "Datumformat" },
			{
				"pref.dateformat.locale",
				"Aktivt språkområde" },
			{ "pref.dateformat.format", "Datumformat" },
			{ "pref.theme.title", "Tema" },
			{ "pref.theme.laf", "Känsla" },

			// EventStyle dialog
			{ "pref.eventstyle.idLabel", "Mötesstils-ID" },
			{ "pref.eventstyle.title", "Mötesstil" },

			{ "pref.eventstyle.newButton", "Ny" },
			{
				"pref.eventstyle.editButton",
				"Redigera" },
			{
				"pref.eventstyle.removeButton",
				"Ta bort" },

			{
				"pref.eventstyle.newButton.mnemonic",
				new Integer(KeyEvent.VK_N) },
			{
				"pref.eventstyle.editButton.mnemonic",
				new Integer(KeyEvent.VK_E) },
			{
				"pref.eventstyle.removeButton.mnemonic",
				new Integer(KeyEvent.VK_O) },

			{ "pref.eventstyle.newDialog.title", "Ny mötesstil" },
			{
				"pref.eventstyle.editDialog.title",
				"Redigera en mötesstil" },
			{
				"pref.eventstyle.removeDialog.title",
				"Ta bort en mötesstil" },

			{ "pref.eventstyle.newDialog.save", "Spara" },
			{
				"pref.eventstyle.editDialog.update",
				"Uppdatera" },
			{
				"pref.eventstyle.removeDialog.remove",
				"Ta bort" },

			{ "pref.eventstyle.Dialog.cancel", CANCEL },

			// ColorPanel
			{ "pref.eventstyle.chooseLabel", "Välja mötesstil för kalendern" },
			{ "pref.eventstyle.chooseText", "Klicka om du vill välja mötesstil för kalendern" },
			{ "pref.eventstyle.chooseColorDialog.title", "Välj en färg" },

			// Remove Confirmation Dialog
			{ "pref.eventstyle.removeConfirmDialog.message", "Vill du ta bort den här mötesstilen?" },
			{ "pref.eventstyle.removeConfirmDialog.title", "Ta bort en mötesstil" },
			{ "pref.eventstyle.font", "Typsnitt" },
			{ "pref.eventstyle.name", "Namn" },
			{ "pref.eventstyle.color", "Färg" },
			{ "pref.eventstyle.default", "Standardvärde" },
			{ "pref.eventstyle.noSelectDialog.message", "Du har inte valt någon mötesstil!" },
			{ "pref.eventstyle.noSelectDialog.title", "Fel" },

			// End of EventStyle

			// Proxy Definition

			{ "pref.proxy.title", "Proxy" },
			{ "pref.proxy.enableSystemProxy", "Använd systemets proxyinställning" },
			{ "pref.proxy.enableCustomProxy", "Manuell proxykonfiguration" },
			{ "pref.proxy.http", "HTTP-proxy" },
			{ "pref.proxy.port", "Port" },
			{ "pref.proxy.userName", "Användarnamn" },
			{ "pref.proxy.password", "Lösenord" },
			{ "pref.proxy.enableSSL", "Aktivera SSL" },
			{
				"pref.proxy.ssl",
				new String[] { "Alltid",
						"Då det är möjligt",
						"Aldrig" } },
			{
				"pref.proxy.enableSystemProxy.mnemonic",
				new Integer(KeyEvent.VK_S) },
			{
				"pref.proxy.enableCustomProxy.mnemonic",
				new Integer(KeyEvent.VK_M) },
			{
				"pref.proxy.enableSSL.mnemonic",
				new Integer(KeyEvent.VK_E) },

			// ***************** OTHER **************//

			{ "pref.title", "Alternativ" },
			{ "pref.other.name", "Andra" },
			{ "pref.reminder.title", "Påminnelse" },
			{
				"pref.reminder.type",
				"Använd standardpåminnelsetyp" },
			{
				"pref.reminder.type.mnemonic",
				new Integer(KeyEvent.VK_T) },
			{ "pref.meeting.title", "Möte" },
			{
				"pref.meeting.autopick",
				"Intervall för Välj automatiskt" },
			{
				"pref.meeting.minuteunit",
				"Minut(er)" },
			{ "pref.meeting.freebusy", "Intervall för Ledig/upptagen" },
			{ "pref.meeting.dayunit", "Dag(ar)" },

			// Time zone
			{ "pref.timezone.title", "Tidszon" },
			{
				"pref.timezone.switch",
				"Sätt på stöd för tidszon" },
			{
				"pref.timezone.system",
				"Använd systemets tidszon" },
			{
				"pref.timezone.system.mnemonic",
				new Integer(KeyEvent.VK_S) },
			{
				"pref.timezone.custom",
				"Använd anpassad tidszon" },
			{
				"pref.timezone.custom.mnemonic",
				new Integer(KeyEvent.VK_U) },

			{ "pref.confirm.title", "Bekräfta" },
			{ "pref.confirm.delete", "Vid borttagning av försenade data" },
			{ "pref.confirm.delete.mnemonic", new Integer(KeyEvent.VK_E) },
			{ "pref.confirm.expunge", "Vid tömning av försenade data" },
			{
				"pref.confirm.expunge.mnemonic",
				new Integer(KeyEvent.VK_X) },
			{ "pref.button.default", "Standardvärde" },
			{ "pref.button.ok", OK },
			{ "pref.button.cancel", CANCEL },
			{ "pref.button.apply", "Verkställ" },
			{ "pref.default.mnemonic", new Integer(KeyEvent.VK_D) },
			{ "pref.ok.mnemonic", new Integer(KeyEvent.VK_O) },
			{ "pref.cancel.mnemonic", new Integer(KeyEvent.VK_C) },
			{ "pref.apply.mnemonic", new Integer(KeyEvent.VK_A) },

			// Menu Popup Definition for views

			// -- This is for the Event and Selection views
			{
				"eventPopup",
				new Object[] {
					new Object[] { "&Redigera...", CalendarController.A_EDIT_EVENT },
					null,
					new Object[] {
							"Klipp u&t",
							CalendarController.A_CUT_EVENT,
							"Control+X" },
					new Object[] {
							"&Kopiera",
							CalendarController.A_COPY_EVENT,
							"Control+C" },
					new Object[] {
							"&Klistra in",
							CalendarController.A_PASTE_EVENT,
							"Control+V" },
					null,
					new Object[] {
							"&Ta bort",
							CalendarController.A_DELETE_EVENT,
							"Control+D" },
					null,
					new Object[] { "&Nytt möte", CalendarController.A_NEW_EVENT },
					new Object[] {
							"Nytt &heldagsmöte",
							CalendarController.A_NEW_ALL_DAY_EVENT },
					null,
					new Object[] {
							"&Gå till i dag",
							CalendarController.A_GOTO_TODAY },
					new Object[] {
							"Gå till den här veckan",
							CalendarController.A_GOTO_THIS_WEEK },
					new Object[] {
							"Gå till d&en här månaden",
							CalendarController.A_GOTO_THIS_MONTH },
					null,
					new Object[] {
							"Visa &dag",
							CalendarController.A_VIEW_DAY },
					new Object[] {
							"Visa &vecka",
							CalendarController.A_VIEW_WEEK },
					new Object[] {
							"Visa &månad",
							CalendarController.A_VIEW_MONTH },
					new Object[] {
							"Visa &lista",
							CalendarController.A_VIEW_LIST }
				}
			},

			// -- This is the contextual popup for calendars
			{
				"calendarPopup",
				new Object[] {
					new Object[] {
							"&Ny lokal kalender...",
							CalendarController.A_NEW_LOCAL_CALENDAR },
					new Object[] {
							"Nytt &konto för fjärrkalender...",
							CalendarController.A_CONNECT_CALENDAR },
					null,
					new Object[] {
							"&Ta bort lokal kalender",
							CalendarController.A_DELETE_LOCAL_CALENDAR },
					null,
					new Object[] {
							"&Visa kalender",
							CalendarController.A_SHOW_SELECTED_CALENDAR },
					new Object[] {
							"&Dölj kalender",
							CalendarController.A_HIDE_SELECTED_CALENDAR },
					null,
					new Object[] { "I&mportera...", CalendarController.A_IMPORT },
					new Object[] { "&Exportera...", CalendarController.A_EXPORT },
					null,
					new Object[] {
							"Ändra kalendernamn...",
							CalendarController.A_CHANGE_CALENDAR_DISPLAYNAME },
					null,
					new Object[] {
							"&Rättighet...",
							CalendarController.A_SHOW_PERMISSION }
				}
			},

			// -- This is the contextual popup for calendar nodes
			{
				"calendarNodePopup",
				new Object[] {
					new Object[] {
							"&Ny underkalender till den här kalendern",
							CalendarController.A_CREATE_SUB_CALENDAR },
					new Object[] {
							"&Ta bort den här kalendern",
							CalendarController.A_DELETE_SELECTED_CALENDAR },
					null,
					new Object[] {
							"Ändra kalendernamn...",
							CalendarController.A_CHANGE_CALENDAR_DISPLAYNAME },
					null,
					new Object[] {
							"&Rättighet...",
							CalendarController.A_SHOW_PERMISSION }
				}
			},

			// -- This is the contextual popup for calendar account nodes
			{
				"accountPopup",
				new Object[] {
					new Object[] {
							"&Ny kalender under det här kontot",
							CalendarController.A_CREATE_NEW_CALENDAR_UNDER_ACCOUNT },
					null,
					new Object[] {
							"&Ta bort det här kontot",
							CalendarController.A_DELETE_THIS_ACCOUNT },
					null,
					new Object[] {
							"&Rättighet...",
							CalendarController.A_SHOW_ACCOUNT_PERMISSION },
					null,
					new Object[] {
							"&Hantera prenumeration...",
							CalendarController.A_SHOW_SUBSCRIPTION },
					null,
					new Object[] {
							"&Arbeta i nedkopplat läge...",
							CalendarController.A_ACCOUNT_ONOFFLINE }
				}
			},

			// -- This is the contextual popup for the scheduling view free-busy panel options button
			{
				"schedulingOptionsPopup",
				new Object[] {
					new Object[] {
							"Visa för arbetstimmar",
							CalendarController.SHOW_WORKING_HOURS,
							"",
							"KRYSSRUTA" },
					null,
					new Object[] {
							"Uppdatera ledig/upptagen",
							CalendarController.REFRESH_FREEBUSY }
				}
			},

			// -- This is the contextual popup for the scheduling view AutoPick button
			{
				"schedulingAutopickPopup",
				new Object[] {
					new Object[] {
							"Alla personer och resurser",
							CalendarController.ALL_PEOPLE_RESOURCES },
					new Object[] {
							"Alla personer och en resurs",
							CalendarController.ALL_PEOPLE_ONE_RESOURCE },
					new Object[] {
							"Obligatoriska personer",
							CalendarController.REQUIRED_PEOPLE },
					new Object[] {
							"Obligatoriska personer och en resurs",
							CalendarController.REQUIRED_PEOPLE_ONE_RESOURCE }
				}
			}
		};

	/**
	 * Returns the localized key/value pairs.
	 */
	@Override
	public Object[][] getContents() {
		// ListResourceBundle calls this method when it first needs a value and copies the rows
		// into its own key map, so the table is read as a whole rather than row by row. Rows are
		// inserted in order, so when a key appears twice the later row wins. "pref.calendar.new"
		// appears twice, and the lookup yields "Lägg till kalenderkonto", not "Nytt
		// kalenderkonto". A null key or value in a top-level row would raise NullPointerException
		// at that point. The null elements inside the popup menu arrays do not, because they are
		// nested inside a value.
		return contents;
	}

}
