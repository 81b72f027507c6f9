/*
 * Supplies the English text, formats and small settings tables for the calendar user interface as
 * key/value pairs read through java.util.ResourceBundle. One static table holds every pair.
 * getContents hands it to ListResourceBundle, which builds its lookup map from it on first access
 * and answers later getString or getObject calls from that map. Values are not all strings: there
 * are string arrays, int arrays, boxed integers, a Boolean, a font and nested Object arrays
 * describing popup menus, so callers must fetch each key with the getter that matches its stored
 * type. A few constants at the top are shared by several entries.
 */
package org.pelrarix.groupware.glow.calendar.ui.resources;

import java.awt.Font;
import java.util.Calendar;
import java.util.ListResourceBundle;

import javax.swing.SwingConstants;
import javax.swing.plaf.FontUIResource;

import org.pelrarix.groupware.glow.calendar.ui.CalendarController;

/**
 * The _en suffix makes ResourceBundle.getBundle pick this class for English locales when asked for
 * the base name ending in Resources, and keys missing here fall through to a parent bundle if one
 * exists. The class adds no state of its own; everything is static and built once when the class
 * initializes. Because ListResourceBundle copies the pairs into a hash map, the order of rows in
 * the table does not affect lookups, except where the same key appears twice: the row read later
 * replaces the earlier one.
 */
public class Resources_en extends ListResourceBundle {

    /**
     * Single-letter weekday headings in Sunday-first order, matching Calendar.SUNDAY (1) through
     * Calendar.SATURDAY (7), so a Calendar day value d maps to index d - 1; for example
     * Calendar.WEDNESDAY, 4, gives index 3, "W". Tuesday and Thursday both read "T", and Saturday
     * and Sunday both read "S", so only the position identifies the day. The same array object is
     * stored under two keys, weekdaySelector.shortDaysOfWeek.list and monthView.daysOfTheWeek, so
     * both keys return one shared instance.
     */
    private static final String[] SHORT_DAYS_OF_WEEK =
        new String[] {"S", "M", "T", "W", "T", "F", "S"};
    /**
     * Weekend days as Calendar day constants, Saturday (7) then Sunday (1), stored as an int array
     * under monthView.offDaysOfTheWeek. Because the value is an int[] and not a String[],
     * getString or getStringArray on that key throws ClassCastException; it must be read with
     * getObject and cast. The entries are day numbers, not indexes into SHORT_DAYS_OF_WEEK, so
     * Sunday is 1 here but index 0 there. recur.dayOfWeek.list also starts on Sunday, whereas
     * pref.show.dayOfWeek starts on Monday, so one index does not name the same day in both.
     */
    private static final int[] OFF_DAYS_OF_WEEK = new int[] {Calendar.SATURDAY, Calendar.SUNDAY};
    /**
     * Shared OK label, referenced only by the calendar and categories dialog entries; other
     * dialogs spell "OK" as a literal, so editing this constant relabels just those two entries.
     */
    private static final String OK = "OK";
    /**
     * Shared Cancel label for the calendar and categories dialogs only. The event and task
     * editors, the go-to-date dialog and most other dialogs spell "Cancel" as a literal, so
     * editing this constant leaves them unchanged.
     */
    private static final String CANCEL = "Cancel";
    /**
     * SimpleDateFormat pattern for twelve-hour time with an AM/PM marker, used by both the event
     * and the task editor entries so the two stay in step. hh is the 01 to 12 hour padded to two
     * digits; for example 14:05 formats as "02:05 PM" in an English locale, and midnight shows as
     * "12:00 AM".
     */
    private static final String TIME_AM_PM = "hh:mm a";

    /**
     * Rows of key and value. ListResourceBundle casts position 0 to String and rejects a null key
     * or value with a NullPointerException, though nulls nested inside a menu array pass, since
     * only the row value itself is checked. Placeholders come in two styles: {0} and {2} in the
     * connecting and password messages are MessageFormat indexes, so {2} is filled only when three
     * or more arguments are passed, while mail.passwordDialog.message uses %s for String.format.
     * Parallel lists must keep equal lengths: alarm.snoozeCombo has ten labels and ten second
     * counts, 300 pairing with "5 minutes" and 86400 with "1 day"; scheduling.attendee.table has
     * four titles and four widths.
     */
    private static final Object contents[][] = {
        {"Menubar.view.showTasks", "Show Tasks"},
        {"Menubar.view.hideTasks", "Hide Tasks"},
        {"Toolbar.new.image", "New"},
        {"Toolbar.print.image", "Print"},
        {"Toolbar.prior.image", "Prior"},
        {"Toolbar.today.image", "Today"},
        {"Toolbar.next.image", "Next"},
        {"Toolbar.dayview.image", "DayView"},
        {"Toolbar.weekview.image", "WeekView"},
        {"Toolbar.monthview.image", "MonthView"},
        {"Toolbar.listview.image", "ListView"},
        {"Toolbar.foldertree.image", "FolderTree"},
        {"Toolbar.folderlist.image", "FolderList"},

        {"Toolbar.new.tooltip", "New"},
        {"Toolbar.print.tooltip", "Print"},
        {"Toolbar.prior.tooltip.dayview", "Previous Day"},
        {"Toolbar.prior.tooltip.weekview", "Previous Week"},
        {"Toolbar.prior.tooltip.monthview", "Previous Month"},
        {"Toolbar.today.tooltip", "Today"},
        {"Toolbar.next.tooltip.dayview", "Next Day"},
        {"Toolbar.next.tooltip.weekview", "Next Week"},
        {"Toolbar.next.tooltip.monthview", "Next Month"},
        {"Toolbar.dayview.tooltip", "Show Day View"},
        {"Toolbar.weekview.tooltip", "Show Week View"},
        {"Toolbar.monthview.tooltip", "Show Month View"},
        {"Toolbar.listview.tooltip", "Show List View"},
        {"Toolbar.folderlist.tooltip", "Show Folder List View"},
        {"Toolbar.foldertree.tooltip", "Show Folder Tree View"},

        {"FolderTree.root.name", "Glow"},
        {"FolderTree.calendar.name", "Calendars"},
        {"FolderTree.calendar.local", "Local"},
        {"foldertree.node.image", "foldertreenodeicon"},

        {"newPopupMenu", new Object[] {
            new Object[] { "New &Appointment", CalendarController.A_NEW_EVENT },
            new Object[] { "New All &Day Appointment", CalendarController.A_NEW_ALL_DAY_EVENT },
            new Object[] { "New &Task", CalendarController.A_NEW_TODO },
            null,
            new Object[] { "New &Local Calendar...",
                CalendarController.A_NEW_LOCAL_CALENDAR },
            new Object[] { "New &Remote Calendar...",
                CalendarController.A_CONNECT_CALENDAR} }},
        {"calendar.host", "Host:"},
        {"calendar.port", "Port:"},
        {"calendar.port.default", "80"},
        {"calendar.user", "User:"},
        {"calendar.password", "Password:"},
        {"calendar.email", "Email:"},
        {"calendar.folder","Folder"},
        {"calendar.defaultFolder", "Default"},
        {"calendar.otherFolder", "Other"},
        {"calendar.connectingDialog.message", "Connecting to calendar {0}@{2}"},
        {"calendar.passwordDialog.title", "Calendar Password"},
        {"calendar.passwordDialog.message", "Enter password for calendar {0}@{2}"},
        {"calendar.errorConnectingDialog.title", "Error Connecting"},
        {"calendar.errorConnectingDialog.message", "Unable to connect to calendar."},
        {"calendar.okButton.text", OK},
        {"calendar.cancelButton.text", CANCEL},
        {"calendar.defaultLocalName", "Local Calendar"},
        {"calendar.searchField.list", new String [] {
            "Any field contains",
            "Summary contains",
            "Location contains",
            "Description contains",
            "Category is" }
        },
        {"calendar.findButton.text", "Find Now"},
        {"calendar.findButton.mnemonic", new Integer('N')},
        {"calendar.clearButton.text", "Clear"},
        {"calendar.clearButton.mnemonic", new Integer('C')},
        {"connect.dialog.title", "Connect"},
        {"connecting.dialog.title", "Connecting"},
        {"application.error.title", "Fatal Error"},
        {"application.error.message", "Glow has encountered a fatal error and will now close."},
        {"showDetailsButton.text", "Show Details"},
        {"hideDetailsButton.text", "Hide Details"},

        {"mail.passwordDialog.message", "Please enter the password for %s"},
        {"mail.passwordDialog.password", "Password:"},

        {"eventController.allDay.text", "All Day"},
        {"eventController.appointmentTab.text", "Appointment"},
        {"eventController.appointmentTab.mnemonic", new Integer('A')},
        {"eventController.reminderTab.text", "Reminder"},
        {"eventController.reminderTab.mnemonic", new Integer('R')},
        {"eventController.recurrenceTab.text", "Recurrence"},
        {"eventController.recurrenceTab.mnemonic", new Integer('E')},
        {"eventController.schedulingTab.text", "Meeting"},
        {"eventController.schedulingTab.mnemonic", new Integer('M')},
        {"eventController.saveAndClose.text", "Save & Close"},
        {"eventController.saveAndClose.mnemonic", new Integer('S')},
        {"eventController.cancelButton.text", "Cancel"},
        {"eventController.cancelButton.mnemonic", new Integer('C')},
        {"eventController.timeFormat", TIME_AM_PM},
        {"eventController.monthFormat", "MMMM"},

        {"todoController.todoTab.text", "Todo"},
        {"todoController.todoTab.mnemonic", new Integer('T')},
        {"todoController.reminderTab.text", "Reminder"},
        {"todoController.reminderTab.mnemonic", new Integer('R')},
        {"todoController.recurrenceTab.text", "Recurrence"},
        {"todoController.recurrenceTab.mnemonic", new Integer('E')},
        {"todoController.schedulingTab.text", "Meeting"},
        {"todoController.schedulingTab.mnemonic", new Integer('M')},
        {"todoController.saveAndClose.text", "Save & Close"},
        {"todoController.saveAndClose.mnemonic", new Integer('S')},
        {"todoController.cancelButton.text", "Cancel"},
        {"todoController.cancelButton.mnemonic", new Integer('C')},
        {"todoController.timeFormat", TIME_AM_PM},
        {"todoController.monthFormat", "MMMM"},

        {"appt.summary.text", "Summary:"},
        {"appt.location.text", "Location:"},
        {"appt.dateTime.text", "Date & Time"},
        {"appt.startTime.text", "Start Time"},
        {"appt.endTime.text", "End Time"},
        {"appt.allDay.text", "All day Event"},
        {"appt.markTime.text", "Mark Time As"},
        {"appt.categories.text", "Categories"},

        {"todo.summary.text", "Summary:"},
        {"todo.location.text", "Location:"},
        {"todo.date.text", "Date & Status"},
        {"todo.startDate.text", "Start Date"},
        {"todo.dueDate.text", "Due Date"},
        {"todo.categories.text", "Categories"},
        {"todo.status.text", "Status"},
        {"todo.priority.text", "Priority"},
        {"todo.complete.text", "% Complete"},
        {"todo.owner.text", "Owner"},

        {"todo.status.defaultStatus.list", new String[] {
            "Cancelled", "Tentative", "Confirmed", "Needs-action",
            "Completed", "In-process", "Draft", "Final"
        } },
        {"todo.priority.defaultPriority.list", new String[] {
            "Low", "Normal", "High"
        } },

        {"categories.add.text", "Add"},
        {"categories.reset.text", "Reset"},
        {"categories.availCat.text", "Available Categories"},
        {"categories.defaultCategories.list", new String[] {
            "Business", "Competition", "Favorites", "Gifts", "Goals/Objectives",
            "Holiday", "Holiday Cards", "Hot Contacts", "Ideas", "International", "Key Customer",
            "Miscellaneous", "Personal", "Phone Calls", "Status", "Strategies",
            "Suppliers", "Time & Expenses", "VIP", "Waiting"
        } },
        {"categories.okButton.text", OK},
        {"categories.cancelButton.text", CANCEL},

        {"recur.recurType.text", "Recurrence Type"},
        {"recur.recurRange.text", "Recurrence Range"},
        {"recur.start.text", "Start"},
        {"recur.noEndDate.text", "No end date"},
        {"recur.endAfter.text", "End after"},
        {"recur.endBy.text", "End by"},
        {"recur.occur.text", "occurences"},
        {"recur.noRecurrence.text", "No Recurrence"},
        {"recur.simpleRecurrence.text", "Simple Recurrence"},
        {"recur.every.text", "Every"},
        {"recur.on.text", "on"},
        {"recur.onThe.text", "on the"},
        {"recur.occurences.text", "occurence(s)"},

        {
            "recur.freq.list",
            new String[] { "day(s)", "week(s)", "month(s)", "year(s)" }
        },
        {
            "recur.endType.list",
            new String[] { "forever", "for", "until" }
        },

        {"recur.monthRecurTypes.list", new String[] {
            "day", "first", "second", "third", "fourth", "last"
        }},

        {"recur.dayOfWeek.list", new String[] {
            "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"
        }},

        {"recur.range.message", "Which of the recurring events should these changes be applied to?"},

        {"recur.range.list", new String[] {
            "Cancel",
            "This Instance",
            "All Instances"
        }},
        {"reminder.action.list", new String[] {
            "Play a Sound",
            "Send an E-mail",
            "Show a Message"
        }},
        {"reminder.freq.list", new String[] {
            "Minute(s)",
            "Hour(s)",
            "Day(s)"
        }},
        {"reminder.when.timelist", new String[] {
            "Before Beginning of Appointment",
            "Before End Of Appointment",
            "After Beginning of Appointment",
            "After End Of Appointment",
        }},
        {"reminder.when.list", new String[] {
            "Before",
            "After"
        }},
        {"reminder.apptWhen.list", new String[] {
            "Beginning of Appointment",
            "End Of Appointment"
        }},
        {"reminder.add.text", "Add"},
        {"reminder.remove.text", "Remove"},
        {"reminder.absoluteDateFormat", "'on' MMMM dd, yyyy 'at' hh:mm:ss a"},

        {"gotodate.title", "Go to Date..."},
        {"gotodate.datepicker.label", "Date"},
        {"gotodate.viewtype.label", "View Type"},
        {"gotodate.viewtype.dayview", "DayView"},
        {"gotodate.viewtype.weekview", "WeekView"},
        {"gotodate.viewtype.monthview", "MonthView"},
        {"gotodate.viewtype.listview", "ListView"},
        {"gotodate.okbutton.label", "OK"},
        {"gotodate.cancelbutton.label", "Cancel"},

        {"createExchangeCalendar.title", "Create Exchange Calendar"},
        {"createExchangeCalendar.name", ""},
        {"createExchangeCalendar.foldertype.label", "Please chose calendar type"},
        {"createExchangeCalendar.okbutton.label", "OK"},
        {"createExchangeCalendar.cancelbutton.label", "Cancel"},
        {"createExchangeCalendar.foldertype.event", "Event"},
        {"createExchangeCalendar.foldertype.todo", "Task"},

        {"scheduling.attendee.table", new String[] {
            "Role", "Attendees", "Type", "Status" }},
        {"scheduling.attendee.table.columnwidth", new int[] {130, 80, 70, 100}},
        {"scheduling.inviteButton.text", "Invite Others..."},
        {"scheduling.optionsButton.text", "Options"},
        {"scheduling.pickprevButton.text", "<<"},
        {"scheduling.autopickButton.text", "Auto Pick"},
        {"scheduling.picknextButton.text", ">>"},
        {"scheduling.dateTime.text", "Date & Time"},
        {"scheduling.startTime.text", "Meeting start time:"},
        {"scheduling.endTime.text", "Meeting end time:"},
        {"scheduling.attendeeRole", new String[] {
            "Not Participant", "Required Participant", "Optional Participant",
            "Chairman"
        } },
        {"scheduling.attendeeUserType", new String[] {
            "Unknown", "Individual", "Group", "Resource", "Room"
        } },
        {"scheduling.attendeeStatus", new String[] {
            "Needs ACTION", "Accepted", "Declined", "Tentative",
            "Delegated", "Completed", "IN PROCESS"
        } },

        {"weekdaySelector.shortDaysOfWeek.list", SHORT_DAYS_OF_WEEK },
        {"WeekView.daySeparator", "/" },
        {"WeekView.abbreviatedWeekend", Boolean.TRUE },
        {"WeekView.expandedDayIconDescription", "Show Day"},
        {"WeekView.headerTextJustification", new Integer(SwingConstants.CENTER) },
        {"WeekView.dateTextJustification", new Integer(SwingConstants.RIGHT) },
        {"WeekView.monthDayFormat", "MMMMMMMMMM d"},
        {"WeekView.dayOfWeekFormat", "EEEE"},
        {"WeekView.dayOfWeekShortFormat", "E"},
        {"WeekView.dayInMonthFormat", "d"},
        {"WeekView.monthDayYearFormat", "MMMMMMMMMM d, yyyy"},

        {"Tooltip.summary.format",
                "<tr><td align=right valign=top nowrap style=\"color: rgb(96, 96, 96);\">Summary:</td><td>{0}</td></tr>"},
        {"Tooltip.time.format",
                "<tr><td nowrap align=right valign=top style=\"color: rgb(96, 96, 96);\">Time:</td><td>{0}</td></tr>"},
        {"Tooltip.location.format",
                "<tr><td nowrap align=right valign=top style=\" color: rgb(96, 96, 96); \">Location:</td><td>{0}</td></tr>"},
        {"Tooltip.attendees.format",
                "<tr><td nowrap align=right valign=top style=\" color: rgb(96, 96, 96); \">Attendees:</td><td>{0}</td></tr>"},
        {"Tooltip.description.format",
                "<tr><td nowrap align=right valign=top style=\" color: rgb(96, 96, 96);\">Description:</td><td>{0}</td></tr>"},
        {"CalendarController.truncatedTooltip","..."},

        {"MonthView.tooltip.format",
                "<tr><td nowrap align=left valign=top style=\"color: rgb(96, 96, 96)\">{0}</td><td>{1}</td></tr>"},

        {"AllDayView.incrementIconDescription", "Show Hidden Events"},
        {"AllDayView.decrementIconDescription", "Show Hidden Events"},

        {"cc.import.error.message",
                "An error has occured in importing, not all of the data may have been imported."},
        {"cc.import.error.title", "Error Importing"},

        {"cc.import.progress.title", "Importing"},
        {"cc.import.progress.text", "Importing..."},

        {"cc.export.progress.title", "Exporting"},
        {"cc.export.progress.text", "Exporting..."},

        {"cc.importExport.icsFileType", "iCalendar File (.ics)"},

        {"calendarController.monthUp.tooltip", "Previous Month" },
        {"calendarController.monthDown.tooltip", "Next Month" },
        {"calendarController.monthCurrent.tooltip", "Current Month" },

        {"calendarController.calendars", "Calendars"},
        {"calendarController.showCalendar.text", "Show Calendar"},
        {"calendarController.delete.text", "Delete"},

        {"dayView.eventAlarm.text", "Event has alarm set"},
        {"dayView.eventNotes.text", "Event has notes"},
        {"dayView.eventContacts.text", "Event has attendees set"},
        {"dayView.eventRepeat.text", "Recurring Event"},

        {"DayViewColumnHeader.formats", new String[] {"EEEEE dd, MMMMM", "EEEE dd, MMMMM", "E dd, MMMM", "EEEE", "E"} },

        {"monthView.monthUp.tooltip", "Previous Month" },
        {"monthView.monthDown.tooltip", "Next Month" },
        {"monthView.monthCurrent.tooltip", "Current Month" },
        {"monthView.daysOfTheWeek", SHORT_DAYS_OF_WEEK},
        {"monthView.offDaysOfTheWeek", OFF_DAYS_OF_WEEK},

        {"todoView.task.tooltip", "Task"},
        {"todoView.complete.tooltip", "Complete"},
        {"todoView.priority.tooltip", "Priority"},

        {"datePicker.arrowDown.tooltip", "Show Calendar"},

        {"printpreview.zoomout", "Zoom Out"},
        {"printpreview.zoomin", "Zoom In"},
        {"printpreview.close", "Close"},

        {"alarm.text", "Reminder"},
        { "alarm.dismissAll.text", "Dismiss All"},
        {"alarm.view.text", "View Item"},
        {"alarm.dismiss.text", "Dismiss"},
        {"alarm.snooze.text", "Snooze"},
        {"alarm.subject.text", "Subject"},
        {"alarm.due.text", "Due at" },
        {"alarm.start.text", "Start time: " },
        {"alarm.snoozeCombo.text", "Click Snooze to be reminded again in:"},
        {"alarm.snoozeCombo.choices", new String[] {
                "1 minute", "5 minutes", "15 minutes", "30 minutes", "1 hour",
                "2 hours", "4 hours", "8 hours", "16 hours", "1 day"
            }
        },
        {"alarm.snoozeCombo.values", new int[] {
                60, 300, 900, 1800, 3600,
                7200, 14400, 28800, 57600, 86400
            }
        },
        {"alarm.eventDetails.font", new FontUIResource("Dialog", Font.BOLD, 12) },

        {"calendar.0.name", "Sun One Calendar Service"},
        {"calendar.1.name", "Microsoft Exchange" },

        {"alarm.mail.title","Event alarm"},
        {"meeting.mail.title","Meeting"},

        {
            "calendars",
            new Integer(2)
        },
        {
            "calendar.renameprompt",
            "Please enter a new display name for the calendar "
        },
        {
            "calendar.nameprompt",
            "Please enter name for calendar"
        },
        {
            "calendar.nameconflict",
            "Name conflict, please enter unique name"
        },
        {
            "calendar.0.id",
            "socs"
        },
        {
            "calendar.0.icon",
            "resources/sun.png"
        },
        {
            "calendar.0.category",
            "calendar.socs"
        },
        {
            "calendar.socs.cannotcreatesubfodler",
            "Sun One Calendar Server doesnot support create sub folder operations"
        },
        {
            "calendar.1.id",
            "exchange"
        },
        {
            "calendar.1.icon",
            "resources/ms.png"
        },
        {
            "calendar.1.category",
            "calendar.exchange"
        },
        {
            "localcalendar.nameprompt",
            "Please enter name for local calendar"
        },
        {
            "localcalendar.nameconflict",
            "Name conflict, please enter unique name"
        },
        {
            "localcalendar.deleteconfirm",
            "Are you sure you want to delete "
        },
        {
            "localcalendar.deletetitle",
            "Please confirm"
        },
        {
            "localcalendar.keepdefault",
            "Please keep the default local calendar"
        },
        {
            "account.propertiesconflict",
            "Account Properties Conflict, please try another settings"
        },
        {
            "account.passwordDialog.message",
            "Enter password for account {0}@{2}"
        },
        {
            "account.local.defaultname",
            "local"
        },
        {
            "account.deleteconfirm",
            "Are you sure you wan to delete this account ?"
        },
        {
            "account.deleteconfirmtitle",
            "Please confirm"
        },
        {
            "account.keeplocal",
            "Please keep the local calendar account"
        },
        {
            "account.properties.title",
            "Account Properties"
        },
        {
            "account.properties.okbutton",
            "OK"
        },
        {
            "account.properties.column1.name",
            "Properties"
        },
        {
            "account.properties.column2.name",
            "Values"
        },
        {
            "account.online",
            "Work Online"
        },
        {
            "account.offline",
            "Work Offline"
        },
        {
            "search.allfielditems", new String[] {
                "Summary", "Location", "Description", "Categories", "Start Time",
                "End Time", "Organizer", "Comment", "Status", "Resources", "Due", "Percent", "Completed"
            }
        },
        {
            "search.eventfielditems", new String[] {
                "Summary", "Location", "Description", "Categories", "Start Time",
                "End Time", "Organizer", "Comment", "Status", "Resources"
            }
        },
        {
            "search.todofielditems", new String[] {
                "Summary", "Location", "Description", "Categories", "Start Time",
                "End Time", "Organizer", "Comment", "Status", "Resources", "Due", "Percent", "Completed"
            }
        },
        {
            "search.stringcomparatoritems", new String [] {
                "Contains", "Equals", "Begins with", "Ends with"
            }
        },
        {
            "search.timecomparatoritems", new String [] {
                "Equals", "Before", "After"
            }
        },
        {
            "search.numericcomparatoritems", new String [] {
                "Equals", "Larger than", "Less than"
            }
        },
        {
            "search.organizercomparatoritems", new String [] {
                "Contains", "Equals"
            }
        },
        {
            "search.objectcomparatoritems", new String [] {
                "Equals"
            }
        },
        {
            "search.fielderrormessage",
            "ERROR: Wrong search field."
        },
        {
            "search.title",
            "Search"
        },
        {
            "search.lookforitems", new String [] {
                "Apointments and meetings", "Tasks", "All"
            }
        },
        {
            "search.findpanel.text",
            "Find"
        },
        {
            "search.lookforlabel.text",
            "Look for:"
        },
        {
            "search.findbutton.text",
            "Find"
        },
        {
            "search.clearbutton.text",
            "Clear"
        },
        {
            "search.closebutton.text",
            "Close"
        },
        {
            "search.starttime", new String[] {
                "Anytime", "Today", "Last week", "Last month"
            }
        },
        {
            "search.endtime", new String[] {
                "Anytime", "Today", "Next week", "Next month"
            }
        },
        {
            "search.find.searchtextlabel.text",
            "Search for the word(s):"
        },
        {
            "search.find.searchfieldlabel.text",
            "in:"
        },
        {
            "search.find.starttimelabel.text",
            "Start time after"
        },
        {
            "search.find.endtimelabel.text",
            "End time before"
        },
        {
            "search.find.searchfield", new String[] {
                "Summary", "Location", "Description", "Summary and Location",
                "Summary and Description", "All fields"
            }
        },
        {
            "search.advancedpanel.text",
            "Advanced search"
        },
        {
            "search.advanced.addbutton.text",
            "Add a criteria"
        },
        {
            "search.advanced.actionlabel.text",
            "Action:"
        },
        {
            "search.advanced.removebutton.text",
            "Remove"
        },
        {
            "search.advanced.criteriasaction", new String [] {
                "Satisfy all the criterias", "Satisfy any of the criterias"
            }
        },
        {
            "search.advanced.errormessage",
            "Wrong data format, please check the search text!"
        },
        {
            "exchange.permission.add",
            "Add"
        },
        {
            "exchange.permission.remove",
            "Remove"
        },
        {
            "exchange.permission.table", new String[] {
                "User" , "Role"
            }
        },
        {
            "exchange.permission.permission",
            "Exchange Permissions"
        },
        {
            "exchange.permission.role",
            "Role:"
        },
        {
            "exchange.permission.createitems",
            "Creat Items"
        },
        {
            "exchange.permission.folderowner",
            "Folder Owner"
        },
        {
            "exchange.permission.readitems",
            "Read Items"
        },
        {
            "exchange.permission.foldercontact",
            "Folder Contact"
        },
        {
            "exchange.permission.createsubfolders",
            "Creat SubFolders"
        },
        {
            "exchange.permission.foldervisible",
            "Folder Visible"
        },
        {
            "exchange.permission.edititems",
            "Edit items"
        },
        {
            "exchange.permission.deleteitems",
            "Delete items"
        },
        {
            "exchange.permission.none",
            "None"
        },
        {
            "exchange.permission.own",
            "Own"
        },
        {
            "exchange.permission.all",
            "All"
        },
        {
            "exchange.permission.ok",
            "OK"
        },
        {
            "exchange.permission.cancel",
            "Cancel"
        },
        {
            "exchange.permission.roles", new String[] {
                "Owner", "Publishing Editor", "Editor", "Publishing Author",
                "Author", "None-Editing Author", "Reviewer", "Contributor",
                "None", "Custom"
            }
        },
        {
            "exchange.permission.user.none",
            "None user selected"
        },
        {
            "exchange.premission.deny",
            "Permission Denied"
        },
        {
            "calendar.operation.failed",
            "Operation Failed"
        },
        {
            "exchange.user.title",
            "Input Users"
        },
        {
            "exchange.user.input",
            "Please input the user name : "
        },
        {
            "exchange.user.ok",
            "OK"
        },
        {
            "exchange.user.cancel",
            "Cancel"
        },
        {
            "exchange.user.no.found",
            "Can not found this user!"
        },
        {
            "exchange.user.found",
            "This user already existed!"
        },

        {
            "sunone.permission.title",
            "SunONE Permissions"
        },
        {
            "sunone.permission.add",
            "Add"
        },
        {
            "sunone.permission.remove",
            "Remove"
        },
        {
            "sunone.permission.users",
            "Users"
        },
        {
            "sunone.permission.permission",
            "Permission"
        },
        {
            "sunone.permission.owner",
            "Owner"
        },
        {
            "sunone.permission.ok",
            "OK"
        },
        {
            "sunone.permission.cancel",
            "Cancel"
        },
        {
            "sunone.permission.table", new String[] {
                "Name", "Availability", "Invite", "Read", "Delete", "Modify"
            }
        },

        {
            "exchange.subscription.title",
            "Exchange Subscription"
        },
        {
            "exchange.subscription.table", new String[] {
                "S", "Calendar ID", "Calendar Name"
            }
        },
        {
            "exchange.subscription.table.columnwidth", new int[] {10, 330, 70}
        },
        {
            "exchange.subscription.add",
            "Add"
        },
        {
            "exchange.subscription.remove",
            "Remove"
        },
        {
            "exchange.subscription.ok",
            "OK"
        },
        {
            "exchange.subscription.cancel",
            "Cancel"
        },
        {
            "sunone.subscription.title",
            "SunONE Subscription"
        },
        {
            "sunone.subscription.anyfields",
            "Any fields contains"
        },
        {
            "sunone.subscription.subscribed",
            "Subscribed"
        },
        {
            "sunone.subscription.calendarid",
            "Calendar Id"
        },
        {
            "sunone.subscription.owner",
            "Owner"
        },
        {
            "sunone.subscription.description",
            "Description"
        },
        {
            "sunone.subscription.filter",
            "Filter"
        },
        {
            "sunone.subscription.clear",
            "Clear"
        },
        {
            "sunone.subscription.search",
            "Search"
        },
        {
            "sunone.subscription.unsubscribe",
            "Unsubscribe"
        },
        {
            "sunone.subscription.ok",
            "OK"
        },
        {
            "sunone.subscription.cancel",
            "Cancel"
        },
        {
            "pref.calendarTab.mnemonic",
            new Integer('D')
        },
        {
            "pref.appearanceTab.mnemonic",
            new Integer('R')
        },
        {
            "pref.proxyTab.mnemonic",
            new Integer('P')
        },
        {
            "pref.otherTab.mnemonic",
            new Integer('T')
        },
        {
            "pref.calendar.name",
            "Calendar"
        },
        {
            "pref.view.title",
            "View"
        },
        {
            "pref.view.todo",
            "Show Task View"
        },
        {
            "pref.view.todo.mnemonic",
            new Integer('O')
        },
        {
            "pref.view.folder",
            "Show Folder List"
        },
        {
            "pref.view.folder.mnemonic",
            new Integer('F')
        },
        {
            "pref.view.month",
            "Show Appointment View"
        },
        {
            "pref.view.month.mnemonic",
            new Integer('M')
        },
        {
            "pref.show.title",
            "Show"
        },
        {
            "pref.show.timespan",
            new String[] {"Show Time Span From", "To"}
        },
        {
            "pref.show.weekview",
            new String[] {"Work Week View", "Full Week View"}
        },
        {
            "pref.show.5view.mnemonic",
            new Integer('V')
        },
        {
            "pref.show.7view.mnemonic",
            new Integer('K')
        },
        {
            "pref.show.hidetodo",
            new String[] {"Hide Todo Items", "Days After Completed"}
        },
        {
            "pref.show.hidetodo.mnemonic",
            new Integer('H')
        },
        {
            "pref.work.title",
            "Work"
        },
        {
            "pref.work.firstday",
            "First Day Of Week"
        },
        {
            "pref.work.workday",
            "Work Days"
        },
        {
            "pref.work.monday",
            "Monday"
        },
        {
            "pref.work.monday.mnemonic",
            new Integer('N')
        },
        {
            "pref.work.tuesday",
            "Tuesday"
        },
        {
            "pref.work.tuesday.mnemonic",
            new Integer('E')
        },
        {
            "pref.work.wednesday",
            "Wednesday"
        },
        {
            "pref.work.wednesday.mnemonic",
            new Integer('W')
        },
        {
            "pref.work.thursday",
            "Thursday"
        },
        {
            "pref.work.thursday.mnemonic",
            new Integer('Y')
        },
        {
            "pref.work.friday",
            "Friday"
        },
        {
            "pref.work.friday.mnemonic",
            new Integer('A')
        },
        {
            "pref.work.saturday",
            "Saturday"
        },
        {
            "pref.work.saturday.mnemonic",
            new Integer('S')
        },
        {
            "pref.work.sunday",
            "Sunday"
        },
        {
            "pref.work.sunday.mnemonic",
            new Integer('U')
        },
        {
            "pref.work.start",
            "Start Work Hour"
        },
        {
            "pref.work.end",
            "End Work Hour"
        },
        {
            "pref.show.weekdays",
            new String[] {"5", "7"}
        },
        {
            "pref.show.dayOfWeek",
            new String[] {
                "Monday", "Tuesday", "Wednesday", "Thursday", "Friday",
                "Saturday", "Sunday"
            }
        },
        {
            "pref.account.name",
            "Account"
        },
        {
            "pref.calendar.title",
            "Calendar"
        },
        {
            "pref.calendar.account",
            "Calendar Account"
        },
        {
            "pref.calendar.new",
            "New Calendar Account"
        },
        {
            "pref.calendar.edit",
            "Edit Caledar Account"
        },
        {
            "pref.account.title",
            "Account Manager"
        },
        {
            "pref.account.newbtn",
            "Add"
        },
        {
            "pref.account.editbtn",
            "Edit"
        },
        {
            "pref.account.removebtn",
            "Delete"
        },
        {
            "pref.account.defaultbtn",
            "Default"
        },
        {
            "pref.account.newbtn.mnemonic",
            new Integer('A')
        },
        {
            "pref.account.editbtn.mnemonic",
            new Integer('E')
        },
        {
            "pref.account.removebtn.mnemonic",
            new Integer('D')
        },
        {
            "pref.account.defaultbtn.mnemonic",
            new Integer('U')
        },
        {
            "pref.account.okbtn",
            "OK"
        },
        {
            "pref.account.cancelbtn",
            "Cancel"
        },
        {
            "pref.account.removeConfirmDialog.message",
            "Are you sure you want to delete this account ?"
        },
        {
            "pref.account.removeConfirmDialog.title",
            "Please confirm"
        },
        {
            "pref.account.editError.message",
            "Account properties error, please try other settings!"
        },
        {
            "pref.account.editError.title",
            "Error"
        },
        {
            "pref.mail.title",
            "Mail"
        },
        {
            "pref.mail.server",
            "SMTP Server:"
        },
        {
            "pref.mail.port",
            "Port:"
        },
        {
            "pref.mail.authenticate",
            "Server Requires Password"
        },
        {
            "pref.mail.user",
            "User Name:"
        },
        {
            "pref.mail.password",
            "Remember Password"
        },
        {
            "pref.mail.defaultaddress",
            "Email address:"
        },
        {
            "pref.contact.title",
            "Contact"
        },
        {
            "pref.contact.account",
            "Contact Account"
        },
        {
            "pref.contact.new",
            "Add Contact Account"
        },
        {
            "pref.contact.edit",
            "Edit Contact Account"
        },
        {
            "pref.contact.newbtn",
            " Add Contact Account "
        },
        {
            "pref.contact.editbtn",
            " Edit Contact Account "
        },
        {
            "pref.contact.removebtn",
            " Delete Contact Account "
        },
        {
            "pref.contact.defaultbtn",
            " Set Default"
        },
        {
            "pref.ldap.title",
            "Ldap"
        },
        {
            "pref.contact.new",
            "Add Contact Account"
        },
        {
            "pref.contact.edit",
            "Edit Contact Account"
        },
        {
            "pref.contact.server",
            "Server Name:"
        },
        {
            "pref.contact.port",
            "Port:"
        },
        {
            "pref.contact.ssl",
            "Use SSL"
        },
        {
            "pref.contact.user",
            "User Name:"
        },
        {
            "pref.contact.password",
            "Remember Password"
        },
        {
            "pref.contact.version",
            "Ldap Version"
        },
        {
            "pref.contact.anonymous",
            "Anonymous"
        },
        {
            "pref.contact.authenticate",
            "Server Requires Password"
        },
        {
            "pref.contact.port_default",
            "80"
        },
        {
            "pref.contact.versions",
            new String[] {"2", "3"}
        },
        {
            "pref.contact.basedn",
            "Base DN"
        },
        {
            "pref.calendar.new",
            "Add Calendar Account"
        },
        {
            "pref.calendar.edit",
            "Edit Calendar Account"
        },
        {
            "pref.calendar.choosetype",
            "Account Type"
        },
        {
            "pref.calendar.sunone",
            "SunOne"
        },
        {
            "pref.calendar.exchange",
            "Exchange"
        },
        {
            "pref.general.title",
            "General"
        },
        {
            "pref.general.server",
            "Server Name:"
        },
        {
            "pref.general.port",
            "Port:"
        },
        {
            "pref.general.port_default",
            "80"
        },
        {
            "pref.general.ssl",
            "Use SSL"
        },
        {
            "pref.general.user",
            "User Name:"
        },
        {
            "pref.general.password",
            "Remember Password"
        },
        {
            "pref.refresh.title",
            "Refresh"
        },
        {
            "pref.refresh.enable",
            "Auto Refresh Every"
        },
        {
            "pref.refresh.minuteunit",
            "Minute(s)"
        },
        {
            "pref.refresh.mnemonic",
            new Integer('A')
        },
        {
            "pref.exchange.title",
            "Exchange"
        },
        {
            "pref.exchange.certification",
            "Use Security Certification Mode"
        },
        {
            "pref.exchange.owa",
            "OWA URL:"
        },
        {
            "pref.exchange.public",
            "Public Folder Server:"
        },
        {
            "pref.exchange.email",
            "Email:"
        },
        {
            "pref.display.title",
            "Display"
        },
        {
            "pref.display.eventstyle",
            "Appointment Style"
        },
        {
            "pref.appearance.name",
            "Appearance"
        },
        {
            "pref.color.title",
            "Color"
        },
        {
            "pref.color.work",
            "Color of Work Hour"
        },
        {
            "pref.color.rest",
            "Color of Rest Time"
        },
        {
            "pref.color.completed",
            "Color of Completed Tasks"
        },
        {
            "pref.color.overdue",
            "Color of Overdue Tasks"
        },
        {
            "pref.font.name",
            "Font Name"
        },
        {
            "pref.font.size",
            "Size"
        },
        {
            "pref.dateformat.title",
            "Date Format"
        },
        {
            "pref.dateformat.locale",
            "Active Locale"
        },
        {
            "pref.dateformat.format",
            "Date Format"
        },
        {
            "pref.theme.title",
            "Theme"
        },
        {
            "pref.theme.laf",
            "Look & Feel"
        },
        {
            "pref.eventstyle.idLabel",
            "AppointmentStyle ID"
        },
        {
            "pref.eventstyle.title",
            "Appointment Style"
        },
        {
            "pref.eventstyle.newButton",
            "New"
        },
        {
            "pref.eventstyle.editButton",
            "Edit"
        },
        {
            "pref.eventstyle.removeButton",
            "Remove"
        },
        {
            "pref.eventstyle.newButton.mnemonic",
            new Integer('N')
        },
        {
            "pref.eventstyle.editButton.mnemonic",
            new Integer('E')
        },
        {
            "pref.eventstyle.removeButton.mnemonic",
            new Integer('O')
        },
        {
            "pref.eventstyle.newDialog.title",
            "New an Appointment Style"
        },
        {
            "pref.eventstyle.editDialog.title",
            "Edit an Appointment Style"
        },
        {
            "pref.eventstyle.removeDialog.title",
            "Remove an Appointment Style"
        },
        {
            "pref.eventstyle.newDialog.save",
            "Save"
        },
        {
            "pref.eventstyle.editDialog.update",
            "Update"
        },
        {
            "pref.eventstyle.removeDialog.remove",
            "Remove"
        },
        {
            "pref.eventstyle.Dialog.cancel",
            "Cancel"
        },
        {
            "pref.eventstyle.chooseLabel",
            "Choose Appointment Style for Calendar"
        },
        {
            "pref.eventstyle.chooseText",
            "Click to Choose Appointment Style for Calendar"
        },
        {
            "pref.eventstyle.chooseColorDialog.title",
            "Pick a Color"
        },
        {
            "pref.eventstyle.removeConfirmDialog.message",
            "Would you want to remove this appointment style?"
        },
        {
            "pref.eventstyle.removeConfirmDialog.title",
            "Remove an AppointmentStyle"
        },
        {
            "pref.eventstyle.font",
            "Font"
        },
        {
            "pref.eventstyle.name",
            "Name"
        },
        {
            "pref.eventstyle.color",
            "Color"
        },
        {
            "pref.eventstyle.default",
            "Default"
        },
        {
            "pref.eventstyle.noSelectDialog.message",
            "No appointment style selected!"
        },
        {
            "pref.eventstyle.noSelectDialog.title",
            "Error"
        },
        {
            "pref.proxy.title",
            "Proxy"
        },
        {
            "pref.proxy.enableSystemProxy",
            "Use System Proxy Setting"
        },
        {
            "pref.proxy.enableCustomProxy",
            "Manual Proxy Configuration"
        },
        {
            "pref.proxy.http",
            "HTTP Proxy"
        },
        {
            "pref.proxy.port",
            "Port"
        },
        {
            "pref.proxy.userName",
            "User Name"
        },
        {
            "pref.proxy.password",
            "Password"
        },
        {
            "pref.proxy.enableSSL",
            "Enable SSL"
        },
        {
            "pref.proxy.ssl",
            new String[] {"Always", "Whenever Possible", "Never"}
        },
        {
            "pref.proxy.enableSystemProxy.mnemonic",
            new Integer('S')
        },
        {
            "pref.proxy.enableCustomProxy.mnemonic",
            new Integer('M')
        },
        {
            "pref.proxy.enableSSL.mnemonic",
            new Integer('E')
        },
        {
            "pref.title",
            "Options"
        },
        {
            "pref.other.name",
            "Other"
        },
        {
            "pref.reminder.title",
            "Reminder"
        },
        {
            "pref.reminder.type",
            "Use Default Reminder Type"
        },
        {
            "pref.reminder.type.mnemonic",
            new Integer('T')
        },
        {
            "pref.meeting.title",
            "Meeting"
        },
        {
            "pref.meeting.autopick",
            "Autopick Interval"
        },
        {
            "pref.meeting.minuteunit",
            "Minute(s)"
        },
        {
            "pref.meeting.freebusy",
            "Freebusy Range"
        },
        {
            "pref.meeting.dayunit",
            "Day(s)"
        },
        {
            "pref.timezone.title",
            "TimeZone"
        },
        {
            "pref.timezone.switch",
            "Turn On TimeZone Support"
        },
        {
            "pref.timezone.system",
            "Use System Timezone"
        },
        {
            "pref.timezone.system.mnemonic",
            new Integer('S')
        },
        {
            "pref.timezone.custom",
            "Use Custom Timezone"
        },
        {
            "pref.timezone.custom.mnemonic",
            new Integer('U')
        },
        {
            "pref.confirm.title",
            "Confirm"
        },
        {
            "pref.confirm.delete",
            "When Delete Overdue Data"
        },
        {
            "pref.confirm.delete.mnemonic",
            new Integer('E')
        },
        {
            "pref.confirm.expunge",
            "When Expunge Overdue Data"
        },
        {
            "pref.confirm.expunge.mnemonic",
            new Integer('X')
        },
        {
            "pref.button.default",
            "Default"
        },
        {
            "pref.button.ok",
            "OK"
        },
        {
            "pref.button.cancel",
            "Cancel"
        },
        {
            "pref.button.apply",
            "Apply"
        },
        {
            "pref.default.mnemonic",
            new Integer('D')
        },
        {
            "pref.ok.mnemonic",
            new Integer('O')
        },
        {
            "pref.cancel.mnemonic",
            new Integer('C')
        },
        {
            "pref.apply.mnemonic",
            new Integer('A')
        },
        {
            "eventPopup", new Object[] {
                new Object[] {"&Edit...", CalendarController.A_EDIT_EVENT },
                null,
                new Object[] {"Cu&t", CalendarController.A_CUT_EVENT, "ctrl X" },
                new Object[] {"&Copy", CalendarController.A_COPY_EVENT, "ctrl C" },
                new Object[] {"&Paste", CalendarController.A_PASTE_EVENT, "ctrl V" },
                null,
                new Object[] {"&Delete", CalendarController.A_DELETE_EVENT, "ctrl D" },
                null,
                new Object[] {"&New Appointment", CalendarController.A_NEW_EVENT },
                new Object[] {"New &All Day Appointment", CalendarController.A_NEW_ALL_DAY_EVENT },
                null,
                new Object[] {"&Goto Today", CalendarController.A_GOTO_TODAY },
                new Object[] {"G&oto This Week", CalendarController.A_GOTO_THIS_WEEK },
                new Object[] {"Goto T&his Month", CalendarController.A_GOTO_THIS_MONTH },
                null,
                new Object[] {"View &Day", CalendarController.A_VIEW_DAY },
                new Object[] {"View &Week", CalendarController.A_VIEW_WEEK },
                new Object[] {"View &Month", CalendarController.A_VIEW_MONTH },
                new Object[] {"View &List", CalendarController.A_VIEW_LIST }
            }
        },
        {
            "calendarPopup", new Object[] {
                new Object[] {"&New Local Calendar...", CalendarController.A_NEW_LOCAL_CALENDAR },
                new Object[] {"New &Remote Calendar Account...",
                    CalendarController.A_CONNECT_CALENDAR },
                null,
                new Object[] {"&Delete Local Calendar", CalendarController.A_DELETE_LOCAL_CALENDAR},
                null,
                new Object[] {"&Show Calendar", CalendarController.A_SHOW_SELECTED_CALENDAR},
                new Object[] {"&Hide Calendar", CalendarController.A_HIDE_SELECTED_CALENDAR},
                null,
                new Object[] {"I&mport...", CalendarController.A_IMPORT},
                new Object[] {"&Export...", CalendarController.A_EXPORT},
                null,
                new Object[] {"&Change Calendar Name...",
                    CalendarController.A_CHANGE_CALENDAR_DISPLAYNAME},
                null,
                new Object[] {"&Permission...", CalendarController.A_SHOW_PERMISSION}
            }
        },
        {
            "calendarNodePopup", new Object[] {
                new Object[] {"&New Sub Calendar under this Calendar",
                    CalendarController.A_CREATE_SUB_CALENDAR},
                new Object[] {"&Delete This Calendar",
                    CalendarController.A_DELETE_SELECTED_CALENDAR},
                null,
                new Object[] {"&Change Calendar Name...",
                    CalendarController.A_CHANGE_CALENDAR_DISPLAYNAME},
                null,
                new Object[] {"&Permission...", CalendarController.A_SHOW_PERMISSION}
            }
        },
        {
            "accountPopup", new Object[] {
                new Object[] {"&New Calendar under this Account",
                    CalendarController.A_CREATE_NEW_CALENDAR_UNDER_ACCOUNT},
                null,
                new Object[] {"&Delete This Account",
                    CalendarController.A_DELETE_THIS_ACCOUNT},
                null,
                new Object[] {"&Permission...",
                    CalendarController.A_SHOW_ACCOUNT_PERMISSION},
                null,
                new Object[] {"&Manage Subscription...",
                    CalendarController.A_SHOW_SUBSCRIPTION},
                null,
                new Object[] {"Account P&roperties...", CalendarController.A_ACCOUNT_PROPERTIES},
                null,
                new Object[] {"&Working OffLine...", CalendarController.A_ACCOUNT_ONOFFLINE}
            }
        },
        {
            "schedulingOptionsPopup", new Object[] {
                new Object[] {
                    "Show on working hours", CalendarController.SHOW_WORKING_HOURS,
                    "", "CHECK_BOX" },
                null,
                new Object[] {"Refresh Free/Busy", CalendarController.REFRESH_FREEBUSY}
            }
        },
        {
            "schedulingAutopickPopup", new Object[] {
                new Object[] {"All People and Resources", CalendarController.ALL_PEOPLE_RESOURCES },
                new Object[] {"All People and One Resource",
                    CalendarController.ALL_PEOPLE_ONE_RESOURCE },
                new Object[] {"Required People", CalendarController.REQUIRED_PEOPLE },
                new Object[] {"Required People and One Resource",
                    CalendarController.REQUIRED_PEOPLE_ONE_RESOURCE }
            }
        }
    };

    /**
     * Returns the table that ListResourceBundle turns into its lookup map the first time any key
     * of this bundle is requested; it is not called again for each lookup. A row whose key was
     * already seen replaces the earlier value. So pref.calendar.new resolves to "Add Calendar
     * Account" and pref.calendar.edit to "Edit Calendar Account", the later of their two rows,
     * while pref.contact.new and pref.contact.edit repeat identical text. Mnemonic rows store a
     * character code as an Integer, so 'N' is stored as 78 and must be read with getObject.
     */
    @Override
    public Object[][] getContents() {
        // Returns the static array itself, not a copy, so every instance and the map built from it
        // share the same inner arrays; an element altered through a value fetched by getObject,
        // such as the String[] under search.starttime, shows up in every later lookup of that key.
        // Menu values such as eventPopup are Object arrays whose items are null or arrays of two
        // to four elements: a label, a CalendarController constant, and optionally a key-stroke
        // string like "ctrl X" and a "CHECK_BOX" tag. The calendars count of 2 matches the
        // calendar.0 and calendar.1 groups.
        return contents;
    }

}
