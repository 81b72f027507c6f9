/*
 * Supplies the Spanish text, formats and UI settings for the calendar UI through the standard
 * ResourceBundle lookup, which picks this class for Spanish locales by its "_es" suffix. Each
 * entry is stored in one static key/value table that getContents hands to ListResourceBundle.
 * Values are not only strings: there are String and int arrays, Integer mnemonic codes, a Boolean,
 * Swing alignment constants, a FontUIResource, and nested Object arrays for popup menus that pair
 * labels with CalendarController action constants. A few shared constants declared before the
 * table are reused by several keys, so a change to one of them reaches every entry that refers to
 * it.
 */
package org.pelrarix.groupware.glow.calendar.ui.resources;

import java.awt.Font;
import java.util.Calendar;
import java.util.ListResourceBundle;

import javax.swing.SwingConstants;
import javax.swing.plaf.FontUIResource;

import org.pelrarix.groupware.glow.calendar.ui.CalendarController;

/**
 * A ListResourceBundle containing all translatable
 * resources and external settings for the UI layer of
 * Glow in Spanish
 */
public class Resources_es extends ListResourceBundle {

    // Used by weekdaySelector.shortDaysOfWeek and monthView.daysOfTheWeek
    private static final String [] SHORT_DAYS_OF_WEEK = { "D", "L", "M", "X", "J", "V", "S" };

    // Used by monthView.offDaysOfTheWeek
    private static final int [] OFF_DAYS_OF_WEEK = { Calendar.SATURDAY, Calendar.SUNDAY };

    // Common button labels
    private static final String OK = "Aceptar";
    private static final String CANCEL = "Cancelar";

    // 12-hour time format, zero filled
    private static final String TIME_AM_PM = "hh:mm a";
    
    /**
     * Each row is {key, value}, and callers must cast the value to the type stored here: mnemonics
     * are Integer objects holding the char code, for example new Integer('N') is 78; column widths
     * are int[] whose length matches the header array beside them (4 widths for the 4 scheduling
     * attendee headers, 3 for the 3 subscription headers). alarm.snoozeCombo.choices and
     * alarm.snoozeCombo.values are parallel by index, so index 2, "15 minutos", pairs with 900,
     * which is 15 × 60. If one of the two arrays gains or loses an item without the other, the
     * labels stop lining up with their values.
     */
    private static final Object[][] contents = {
            { "Menubar.view.showTasks", "Mostrar tareas" },
            { "Menubar.view.hideTasks", "Ocultar tareas" },
            { "Toolbar.new.image", "Nuevo" },
            { "Toolbar.print.image", "Imprimir" },
            { "Toolbar.prior.image", "Anterior" },
            { "Toolbar.today.image", "Presente" },
            { "Toolbar.next.image", "Siguiente" },
            { "Toolbar.dayview.image", "Vista diaria" },
            { "Toolbar.weekview.image", "Vista de la semana" },
            { "Toolbar.monthview.image", "Vista del mes" },
            { "Toolbar.listview.image", "Vista de lista" },
            { "Toolbar.foldertree.image", "Árbol de carpetas" },
            { "Toolbar.folderlist.image", "Lista de carpetas" },
            { "Toolbar.new.tooltip", "Nuevo" },
            { "Toolbar.print.tooltip", "Imprimir" },
            { "Toolbar.prior.tooltip.dayview", "Día anterior" },
            { "Toolbar.prior.tooltip.weekview", "Semana anterior" },
            { "Toolbar.prior.tooltip.monthview", "Mes anterior" },
            { "Toolbar.today.tooltip", "Presente" },
            { "Toolbar.next.tooltip.dayview", "Día siguiente" },
            { "Toolbar.next.tooltip.weekview", "Semana siguiente" },
            { "Toolbar.next.tooltip.monthview", "Mes siguiente" },
            { "Toolbar.dayview.tooltip", "Mostrar vista diaria" },
            { "Toolbar.weekview.tooltip", "Mostrar vista de la semana" },
            { "Toolbar.monthview.tooltip", "Mostrar vista del mes" },
            { "Toolbar.listview.tooltip", "Mostrar vista de lista" },
            { "Toolbar.folderlist.tooltip", "Mostrar vista de lista de carpetas" },
            { "Toolbar.foldertree.tooltip", "Mostrar vista de árbol de carpetas" },
            
	        // FolderTree strings
            { "FolderTree.root.name", "Glow" },
            { "FolderTree.calendar.name", "Agendas" },
            { "FolderTree.calendar.local", "Local" },
            
			// FolderTree constants
            { "foldertree.node.image", "foldertreenodeicon" },
	        { "newPopupMenu", new Object[] {
	            new Object[] { "Nueva &cita",                CalendarController.A_NEW_EVENT            	},
	            new Object[] { "Nueva cita para todo el &día",      CalendarController.A_NEW_ALL_DAY_EVENT    	},
	            new Object[] { "Nueva &tarea",               CalendarController.A_NEW_TODO             	},
	            null,
	            new Object[] { "Agenda &local nueva...",    	CalendarController.A_NEW_LOCAL_CALENDAR    	},
				new Object[] { "Agenda &remota nueva...",   CalendarController.A_CONNECT_CALENDAR      	},
			}
	        },
	        
			// Calendar dialogs
			{ "calendar.host",  "Sistema:" 			},
			{ "calendar.port",  "Puerto:" 				},
            { "calendar.port.default", "80"				},
			{ "calendar.user", 	"Usuario:" 			},
			{ "calendar.password", "Contraseña:"		},
			{ "calendar.email", "Correo electrónico:"	},
            { "calendar.folder", "Carpeta"       },
            { "calendar.defaultFolder", "Predeterminada" },
            { "calendar.otherFolder",   "Otros" },
            { "calendar.connectingDialog.message", "Conexión a la agenda {0}@{2}" },
            { "calendar.passwordDialog.title", "Contraseña de la agenda" },
            { "calendar.passwordDialog.message", "Escribir contraseña de la agenda {0}@{2}" },

            { "calendar.errorConnectingDialog.title", "Error al conectar" },
            { "calendar.errorConnectingDialog.message", "No se ha podido establecer la conexión con la agenda." },
            { "calendar.okButton.text", OK },
            { "calendar.cancelButton.text", CANCEL },
            
			// calendar properties
			{ "calendar.defaultLocalName", "Agenda local"},

            // search field names, used by search form
            { "calendar.searchField.list", new String[] { "Cualquier campo contiene", "El resumen contiene", "La ubicación contiene", "La descripción contiene", "La categoría es" } },
            { "calendar.findButton.text", "Buscar ahora" },
            { "calendar.findButton.mnemonic", new Integer('N') },
            { "calendar.clearButton.text", "Borrar" },
            { "calendar.clearButton.mnemonic", new Integer('C') },

 			// Connecting dialog
 			{ "connect.dialog.title", "Conectar" },
 			{ "connecting.dialog.title", "Conexión" },

            // Fatal application error dialog
            { "application.error.title", "Error fatal" },
            { "application.error.message", "Glow ha detectado un error fatal y se cerrará." },

            { "showDetailsButton.text", "Mostrar detalles" },
            { "hideDetailsButton.text", "Ocultar detalles" },
 
 			// Mail password dialog
 			{ "mail.passwordDialog.message", "Introduzca la contraseña para %s" },
            { "mail.passwordDialog.password", "Contraseña:" },
 			
 			// Event controller dialog
 			{ "eventController.allDay.text", "Todo el día" },
 			
 			{ "eventController.appointmentTab.text", "Cita" },
 			{ "eventController.appointmentTab.mnemonic", new Integer('A') },
 			
 			// Reminder controller dialog
 			{ "eventController.reminderTab.text", "Recordatorio" },
 			{ "eventController.reminderTab.mnemonic", new Integer('R') },
 			
 			// Recurrence controller dialog
 			{ "eventController.recurrenceTab.text", "Recurrencia" },
 			{ "eventController.recurrenceTab.mnemonic", new Integer('E') },
 
 			// Scheduling controller dialog
 			{ "eventController.schedulingTab.text", "Reunión" },
 			{ "eventController.schedulingTab.mnemonic", new Integer('M') },
 			
 			// Event controller button panel
            { "eventController.saveAndClose.text", "Guardar y cerrar" },
            { "eventController.saveAndClose.mnemonic", new Integer('S') },
            { "eventController.cancelButton.text", CANCEL },
			{ "eventController.cancelButton.mnemonic", new Integer('C') },

			// Event controller custom time/date formatting
			{ "eventController.timeFormat", TIME_AM_PM },
            { "eventController.monthFormat", "MMMM" },

 			// TaskController dialog
 			{ "todoController.todoTab.text", "Pendientes" },
 			{ "todoController.todoTab.mnemonic", new Integer('T') },
 			
 			// Reminder controller dialog
 			{ "todoController.reminderTab.text", "Recordatorio" },
 			{ "todoController.reminderTab.mnemonic", new Integer('R') },
 			
 			// Recurrence controller dialog
 			{ "todoController.recurrenceTab.text", "Recurrencia" },
 			{ "todoController.recurrenceTab.mnemonic", new Integer('E') },
 
 			// Scheduling controller dialog
 			{ "todoController.schedulingTab.text", "Reunión" },
 			{ "todoController.schedulingTab.mnemonic", new Integer('M') },
 			
 			// TaskController button panel
            { "todoController.saveAndClose.text", "Guardar y cerrar" },
            { "todoController.saveAndClose.mnemonic", new Integer('S') },
            { "todoController.cancelButton.text", CANCEL },
			{ "todoController.cancelButton.mnemonic", new Integer('C') },

			// Todo controller custom time/date formatting
			{ "todoController.timeFormat", TIME_AM_PM },
            { "todoController.monthFormat", "MMMM" },
            
			// Appointment panel
            { "appt.summary.text", "Resumen:" },
            { "appt.location.text", "Ubicación:" },
            { "appt.dateTime.text", "Fecha y Hora  " },
            { "appt.startTime.text", "Hora de inicio" },
            { "appt.endTime.text", "Hora final" },
            { "appt.allDay.text", "Acontecimiento para todo el día" },
            { "appt.markTime.text", "Marcar la hora como" },
            { "appt.categories.text", "Categorías" },
            
            // ToDo panel
            { "todo.summary.text", "Resumen:" },
            { "todo.location.text", "Ubicación:" },
			{ "todo.date.text", "Fecha y estado" },
            { "todo.startDate.text", "Primer día" },
            { "todo.dueDate.text", "Fecha límite" },
            { "todo.categories.text", "Categorías" },
			{ "todo.status.text", "Estado" },
            { "todo.priority.text", "Prioridad" },
            { "todo.complete.text", "% Completado" },
            { "todo.owner.text", "Propietario" },
            // items in todo status list
			{ "todo.status.defaultStatus.list", new String[] { "Cancelado", "Intento", "Confirmado", "Necesita actuación", "Completado", "En curso", "Borrador", "Final" } },
			// items in todo priority list
			{ "todo.priority.defaultPriority.list", new String[] { "Baja", "Normal", "Alta" } },
			// category panel
			{ "categories.add.text", "Agregar" },
			{ "categories.reset.text", "Reiniciar" },
			{ "categories.availCat.text", "Categorías disponibles" },
			{ "categories.defaultCategories.list", new String[] { "Empresa", "Competencia", "Favoritos", "Regalos", "Metas/objetivos", "Fiesta",
														"Tarjetas de vacaciones", "Contactos intensos", "Ideas", "Internacional",
														"Cliente clave", "Varios", "Personal", "Llamadas telefónicas", "Estado",
														"Estrategias", "Proveedores", "Tiempo y gastos", "VIP", "En espera" } },
			{ "categories.okButton.text", OK },
			{ "categories.cancelButton.text", CANCEL },
            
            // recurrence panel
            {"recur.recurType.text", "Tipo de recurrencia"},
            {"recur.recurRange.text", "Rango de recurrencia"},
            {"recur.start.text", "Inicio"},
            {"recur.noEndDate.text", "Sin fecha final"},
            {"recur.endAfter.text", "Final después de"},
            {"recur.endBy.text", "Final antes de"},
            {"recur.occur.text", "ocurrencias"},
            {"recur.noRecurrence.text", "Sin recurrencia"},
            {"recur.simpleRecurrence.text", "Recurrencia simple"},
            {"recur.every.text", "Cada"},
            {"recur.on.text", "en"},
            {"recur.onThe.text", "al darse"},
            {"recur.occurences.text", "ocurrencia(s)"},
            // items in frequency list
            {"recur.freq.list", new String[] { "día (s)", "semana(s)", "Mes (es)", "Año (s)" }},
            // items in end type list
            {"recur.endType.list", new String[] { "siempre", "durante", "hasta" }},
			// items of month recurrence
			{"recur.monthRecurTypes.list", new String[] { "día", "primer", "segundo", "tercero", "cuarto", "último" } },
            {"recur.dayOfWeek.list", new String[] { "Domingo", "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado"}},
            {"recur.range.message", "¿A cuál de los acontecimientos recurrentes deben aplicarse estos cambios?"},
            {"recur.range.list", new String[] { "Cancelar", "Esta instancia", "Todas las instancias" }},
			
			//reminder panel
			//list of action for reminders
			{ "reminder.action.list", new String[] { "Reproducir un sonido", "Enviar un correo electrónico", "Mostrar un mensaje" } },
			//list of frequencies
			{ "reminder.freq.list", new String[] { "Minuto (s)", "Hora (s)", "Día (s)"} },
			//list of time choice for reminder
			{ "reminder.when.timelist", new String[] { "Antes de empezar la cita", "Antes de terminar la cita", "Después de empezar la cita", "Después de terminar la cita" } },
			//list of when choice for reminder
			{ "reminder.when.list", new String[] { "Antes", "Después" } },
			//list of start or end choice for appointment reminder
			{ "reminder.apptWhen.list", new String[] { "Inicio de la cita", "Fin de la cita" } },
			//add button
			{"reminder.add.text", "Agregar"},
			//remove button
			{"reminder.remove.text", "Eliminar"},
			
			// time strings
			{"reminder.absoluteDateFormat", "'el' dd MMMM 'de' yyyy 'a las' hh:mm:ss a"},
			
            // 'Go to Date' dialog
            {"gotodate.title", "Ir a una fecha..."},
            {"gotodate.datepicker.label", "Fecha"},
            {"gotodate.viewtype.label", "Tipo de vista"},
            {"gotodate.viewtype.dayview", "Vista diaria"},
            {"gotodate.viewtype.weekview", "Vista de la semana"},
            {"gotodate.viewtype.monthview", "Vista del mes"},
            {"gotodate.viewtype.listview", "Vista de lista"},
            {"gotodate.okbutton.label", OK},
            {"gotodate.cancelbutton.label", CANCEL},

			// Create exchange calendar dialog
			{"createExchangeCalendar.title", "Crear calendario de Exchange"},
			{"createExchangeCalendar.name", ""},
			{"createExchangeCalendar.foldertype.label", "Elija un tipo de calendario"},
			{"createExchangeCalendar.okbutton.label", OK},
			{"createExchangeCalendar.cancelbutton.label", CANCEL},
			{"createExchangeCalendar.foldertype.event", "Evento"},
			{"createExchangeCalendar.foldertype.todo", "Tarea"},

			// Scheduling panel
			{"scheduling.attendee.table", new String[] { "Cargo", "Asistentes", "Tipo", "Estado" }},
			{"scheduling.attendee.table.columnwidth", new int[] { 130, 80, 70, 100 }},
			{"scheduling.inviteButton.text", "Invitar a otros..."},
			{"scheduling.optionsButton.text", "Opciones"},
			{"scheduling.pickprevButton.text", "<<"},
			{"scheduling.autopickButton.text", "Elección automática"},
			{"scheduling.picknextButton.text", ">>"},
			{"scheduling.dateTime.text", "Fecha y Hora  "},
			{"scheduling.startTime.text", "Hora de inicio de la reunión:"},
			{"scheduling.endTime.text", "Hora de final de la reunión:"},
			{"scheduling.attendeeRole", new String[] { "No participante", "Participante necesario", "Participante opcional", "Moderador" }},
			{"scheduling.attendeeUserType", new String[] { "Desconocido", "Individual", "Grupo", "Recurso", "Sala" }},
			{"scheduling.attendeeStatus", new String[] { "Necesita ACCIÓN", "Aceptado", "Rechazado", "Intento", "Delegado", "Completado", "EN CURSO" }},

            // Weekday selector constants
            {"weekdaySelector.shortDaysOfWeek.list", SHORT_DAYS_OF_WEEK },

            // WeekView component constants
            {"WeekView.daySeparator", "/"},
            {"WeekView.abbreviatedWeekend", Boolean.TRUE},
            {"WeekView.expandedDayIconDescription", "Mostrar día"},
            {"WeekView.headerTextJustification", new Integer(SwingConstants.CENTER)},
            {"WeekView.dateTextJustification", new Integer(SwingConstants.RIGHT)},
            {"WeekView.monthDayFormat", "MMMMMMMMMM d"},
            {"WeekView.dayOfWeekFormat", "EEEE"},
            {"WeekView.dayOfWeekShortFormat", "E"},
            {"WeekView.dayInMonthFormat", "d"},
            {"WeekView.monthDayYearFormat", "d MMMMMMMMMM, yyyy"},
            
            // Calendar component constants
            {"Tooltip.summary.format", "<tr><td align=right valign=top nowrap style=\"color: rgb(96, 96, 96);\">Resumen:</td><td>{0}</td></tr>"},
            {"Tooltip.time.format", "<tr><td nowrap align=right valign=top style=\"color: rgb(96, 96, 96);\">Hora:</td><td>{0}</td></tr>"},
            {"Tooltip.location.format", "<tr><td nowrap align=right valign=top style=\" color: rgb(96, 96, 96); \">Ubicación:</td><td>{0}</td></tr>"},
            {"Tooltip.attendees.format", "<tr><td nowrap align=right valign=top style=\" color: rgb(96, 96, 96); \">Asistentes:</td><td>{0}</td></tr>"},
            {"Tooltip.description.format", "<tr><td nowrap align=right valign=top style=\" color: rgb(96, 96, 96);\">Descripción:</td><td>{0}</td></tr>"},
            {"CalendarController.truncatedTooltip", "..."},
            {"MonthView.tooltip.format", "<tr><td nowrap align=left valign=top style=\"color: rgb(96, 96, 96)\">{0}</td><td>{1}</td></tr>"},
            {"AllDayView.incrementIconDescription", "Mostrar eventos ocultos"},
            {"AllDayView.decrementIconDescription", "Mostrar eventos ocultos"},
            
            // Import, export strings
            {"cc.import.error.message", "Se ha producido un error durante la importación, no todos los datos han sido importados."},
            {"cc.import.error.title", "Error al importar"},
            {"cc.import.progress.title", "Importando"},
            {"cc.import.progress.text", "Importando..."},
            {"cc.export.progress.title", "Exportando"},
            {"cc.export.progress.text", "Exportando..."},
            {"cc.importExport.icsFileType", "Archivos de iCalendar (.ics)" },

            // CalendarController constants
            { "calendarController.monthUp.tooltip", "Mes anterior" },
            { "calendarController.monthDown.tooltip", "Mes siguiente" },
            { "calendarController.monthCurrent.tooltip", "Mes actual" },
            { "calendarController.calendars", "Agendas" },
            { "calendarController.showCalendar.text", "Mostrar agenda" },
            { "calendarController.delete.text", "Suprimir" },
            
            // DayView component constants
            {"dayView.eventAlarm.text", "El evento tiene establecida una alarma"},
            {"dayView.eventNotes.text", "El evento tiene notas"},
            {"dayView.eventContacts.text", "El evento tiene establecidos asistentes"},
            {"dayView.eventRepeat.text", "Evento recurrente"},
            
            // DayViewColumnHeader constants
            {"DayViewColumnHeader.formats", new String[] { "EEEEE dd, MMMMM", "EEEE dd, MMMMM", "E dd, MMMM", "EEEE", "E" } },
            
            // MonthView component constants
            { "monthView.monthUp.tooltip", "Mes anterior" },
            { "monthView.monthDown.tooltip", "Mes siguiente" },
            { "monthView.monthCurrent.tooltip", "Mes actual" },
			{ "monthView.daysOfTheWeek", SHORT_DAYS_OF_WEEK },
			{ "monthView.offDaysOfTheWeek", OFF_DAYS_OF_WEEK },
            
			// ToDoView component constants
			{ "todoView.task.tooltip", "Tarea" },
			{ "todoView.complete.tooltip", "Completado" },
			{ "todoView.priority.tooltip", "Prioridad" },

            { "datePicker.arrowDown.tooltip", "Mostrar agenda"},
            
            // PrintPreview constants
            {"printpreview.zoomout", "Alejar"},
            {"printpreview.zoomin", "Acercar"},
            {"printpreview.close", "Cerrar"},
            
            // AlarmNotifier dialog
            {"alarm.text", "Recordatorio"},
            {"alarm.dismissAll.text", "Descartar todo"},
            {"alarm.view.text", "Ver elemento"},
            {"alarm.dismiss.text", "Descartar"},
            {"alarm.snooze.text", "Reposo"},
			{"alarm.subject.text", "Asunto"},
            {"alarm.due.text", "Límite"},
            {"alarm.start.text", "Hora de inicio: " },
            
            // snooze choices and their values in seconds
            {"alarm.snoozeCombo.text", "Pulse Descanso para que se le vuelva a recordar en:"},
            {"alarm.snoozeCombo.choices", new String[] {
                "1 minuto", "5 minutos", "15 minutos", "30 minutos",  "1 hora", "2 horas",
                "4 horas", "8 horas", "16 horas", "1 día" } },
            {"alarm.snoozeCombo.values", new int [] { 60, 300, 900, 1800, 3600, 7200, 14400, 28800, 57600, 86400 } },
            {"alarm.eventDetails.font", new FontUIResource("Cuadro de diálogo", Font.BOLD, 12) }, 
            {"calendar.0.name", "Servicio de agenda Sun One "},
            {"calendar.1.name", "Microsoft Exchange"},
            {"alarm.mail.title", "Alarma de evento"},
            {"meeting.mail.title", "Reunión"},
            
            {"calendars", new Integer(2)},
            {"calendar.renameprompt", "Escriba un nombre de presentación nuevo para la agenda "},
            {"calendar.nameprompt", "Escriba un nombre para la agenda "},
            {"calendar.nameconflict", "Conflicto de nombre, entre un nombre exclusivo"},
            
            {"calendar.0.id", "socs"},
            {"calendar.0.icon","resources/sun.png"},
            {"calendar.0.category","calendar.socs"},
            {"calendar.socs.cannotcreatesubfodler", "Sun One Calendar Server no admite operaciones de creación de subcarpetas"},
            
            {"calendar.1.id", "intercambiar"},
            {"calendar.1.icon","resources/ms.png"},
            {"calendar.1.category","calendar.exchange"},
            
            {"localcalendar.nameprompt", "Escriba un nombre para la agenda local"},
            {"localcalendar.nameconflict", "Conflicto de nombre, entre un nombre exclusivo"},
            {"localcalendar.deleteconfirm", "Confirme si desea suprimir "},
            {"localcalendar.deletetitle", "Confirme"},
            {"localcalendar.keepdefault", "Mantenga la agenda local predeterminada"},
            
            {"account.propertiesconflict", "Conflicto de propiedades de cuenta, pruebe otra configuración"},
            {"account.passwordDialog.message", "Escriba la contraseña de la agenda {0}@{2}"},
            {"account.local.defaultname", "local"},
            {"account.deleteconfirm", "¿Confirma que desea suprimir esta cuenta?"},
            {"account.deleteconfirmtitle", "Confirme"},
            {"account.keeplocal", "Mantenga la cuenta de la agenda local "},
            {"account.properties.title", "Propiedades de la cuenta"},
            {"account.properties.okbutton", "Aceptar"},
            {"account.properties.column1.name", "Propiedades"},
            {"account.properties.column2.name", "Valores"},
            {"account.online", "Trabajar conectado"},
            {"account.offline", "Trabajar desconectado"},
            
            {"search.allfielditems", 
             new String[] {
                  "Resumen" , "Ubicación" ,"Descripción", 
                  "Categorías", "Hora de inicio", "Hora final", "Organizador", "Comentario", 
                  "Estado", "Recursos" , "Fecha", "Porcentaje", "Completado"}
            },
            {"search.eventfielditems", 
             new String[] {
                  "Resumen" , "Ubicación" ,"Descripción", 
                  "Categorías", "Hora de inicio", "Hora final", "Organizador", "Comentario", 
                  "Estado", "Recursos"}
            },
            {"search.todofielditems", 
             new String[] {
                  "Resumen" , "Ubicación" ,"Descripción", 
				  "Categorías", "Hora de inicio", "Hora final", "Organizador", "Comentario", 
				  "Estado", "Recursos", "Fecha", "Porcentaje", "Completado"}
            },
            {"search.stringcomparatoritems", 
             new String[] { "Contiene", "Es igual a", 
                            "Empieza con", "Termina con"}
            },
            {"search.timecomparatoritems", 
             new String[] { "Es igual a", 
                            "Antes", "Después"}
            },
            {"search.numericcomparatoritems", 
             new String[] { "Es igual a", 
                            "Es mayor que", "Es menor que"}
            },
            {"search.organizercomparatoritems", 
            	new String[] { "Contiene", 
            	               "Es igual a" }
             },
             {"search.objectcomparatoritems", 
             	new String[] { 
             					"Es igual a" }
             },
            {"search.fielderrormessage", "ERROR: Campo de búsqueda incorrecto."},
            {"search.title", "Buscar"},
            {"search.lookforitems", 
             new String[]{"Citas y reuniones", 
                          "Tareas", "Todo"} 
            },
            {"search.findpanel.text", "Buscar"},
            {"search.lookforlabel.text", "Buscar:"},
            {"search.findbutton.text", "Buscar"},
            {"search.clearbutton.text", "Borrar"},
            {"search.closebutton.text", "Cerrar"},                    
            {"search.starttime", 
             new String[] { "Cualquier día", "Hoy", 
                            "Semana pasada", "Mes pasado"}
            },
            {"search.endtime", 
             new String[] { "Cualquier día", "Hoy", 
                            "Semana siguiente", "Mes siguiente"}
            },
            {"search.find.searchtextlabel.text", "Buscar la palabra o palabras:"},
            {"search.find.searchfieldlabel.text", "en:"},
            {"search.find.starttimelabel.text", "Hora de inicio después de"},
            {"search.find.endtimelabel.text", "Hora final antes de"},
            
            {"search.find.searchfield", 
             new String[] {"Resumen", "Ubicación", "Descripción", 
				           "Resumen y ubicación", "Resumen y descripción", 
				           "Todos los campos"}
            },
            {"search.advancedpanel.text", "Búsqueda avanzada"},
            {"search.advanced.addbutton.text", "Agregar un criterio"},
            {"search.advanced.actionlabel.text", "Acción:"},
            {"search.advanced.removebutton.text", "Eliminar"},
                    
            {"search.advanced.criteriasaction", 
             new String[] {"Deben cumplirse todos los criterios",					
                      		"Debe cumplirse cualquiera de los criterios"},
            },
            {"search.advanced.errormessage", "Formato de datos incorrecto, verifique el texto de la búsqueda."},
            
            
            // Exchange permission
            {"exchange.permission.add", "Agregar"},
            {"exchange.permission.remove", "Eliminar"},
            {"exchange.permission.table", new String[] {"Usuario", "Cargo"}},
            {"exchange.permission.permission", "Permisos de cambio"},
            {"exchange.permission.role", "Cargo:"},
            {"exchange.permission.createitems", "Crear elementos"},
            {"exchange.permission.folderowner", "Propietario de la carpeta"},
            {"exchange.permission.readitems", "Leer elementos"},
            {"exchange.permission.foldercontact", "Contacto de la carpeta"},
            {"exchange.permission.createsubfolders", "Crear subcarpetas"},
            {"exchange.permission.foldervisible", "Carpeta visible"},
            {"exchange.permission.edititems", "Editar elementos"},
            {"exchange.permission.deleteitems", "Suprimir elementos"},
            {"exchange.permission.none", "Ninguno"},
            {"exchange.permission.own", "Propio"},
            {"exchange.permission.all", "Todo"},
            {"exchange.permission.ok", "Aceptar"},
            {"exchange.permission.cancel", "Cancelar"},
            {"exchange.permission.roles", new String[] {"Propietario", "Editor de publicación", "Editor",  
                                                    "Autor de publicación", "Autor", "Autor sin edición", "Revisor",
                                                    "Colaborador", "Ninguno", "Personalizado"}},
            {"exchange.permission.user.none", "Ningún usuario seleccionado"},
            {"exchange.premission.deny", "Permiso denegado"},
            {"calendar.operation.failed", "No se ha podido realizar la operación"},
            
            {"exchange.user.title", "Escribir usuarios "},
            {"exchange.user.input", "Escriba el nombre del usuario: "},
            {"exchange.user.ok", "Aceptar"},
            {"exchange.user.cancel", "Cancelar"},
            {"exchange.user.no.found", "No se encuentra este usuario."},
            {"exchange.user.found", "Este usuario ya existía."},
            
            {"sunone.permission.title", "Permisos de SunONE "},
            {"sunone.permission.add", "Agregar"},
            {"sunone.permission.remove", "Eliminar"},
            {"sunone.permission.users", "Usuarios"},
            {"sunone.permission.permission","Permiso"},
            {"sunone.permission.owner", "Propietario"},
            {"sunone.permission.ok", "Aceptar"},
            {"sunone.permission.cancel", "Cancelar"},
            {"sunone.permission.table", new String[] {"Nombre", "Disponibilidad", "Invitar", "Leer", "Suprimir", "Modificar"}},
            
            
            // Exchange subscription
            {"exchange.subscription.title", "Suscripción de cambio"},
            {"exchange.subscription.table", new String[] {"S", "ID de agenda", "Nombre de la agenda" }},
            {"exchange.subscription.table.columnwidth", new int[] {10, 330, 70}},
            {"exchange.subscription.add", "Agregar"},
            {"exchange.subscription.remove", "Eliminar"},
            {"exchange.subscription.ok", "Aceptar"},
            {"exchange.subscription.cancel", "Cancelar"},
            
            // SunOne subscription
            {"sunone.subscription.title", "Suscripción de SunONE "},
            {"sunone.subscription.anyfields", "Cualquier campo contiene"},
            {"sunone.subscription.subscribed", "Suscrito"},
            {"sunone.subscription.calendarid", "ID de agenda"},
            {"sunone.subscription.owner", "Propietario"},
            {"sunone.subscription.description", "Descripción"},
            {"sunone.subscription.filter", "Filtro"},
            {"sunone.subscription.clear", "Borrar"},
            {"sunone.subscription.search", "Buscar"},
            {"sunone.subscription.unsubscribe", "Cancelar suscripción"},
            {"sunone.subscription.ok", "Aceptar"},
            {"sunone.subscription.cancel", "Cancelar"},
            
            // preference
            {"pref.calendarTab.mnemonic", new Integer('D')},
  			{"pref.appearanceTab.mnemonic", new Integer('R')},
  			{"pref.proxyTab.mnemonic", new Integer('P')},
  			{"pref.otherTab.mnemonic", new Integer('T')},
        
        	{"pref.calendar.name", "Calendario"},
        
        	{"pref.view.title", "Visualizar"},
        	{"pref.view.todo", "Vista de tareas"},
        	{"pref.view.todo.mnemonic", new Integer('O')},
        	{"pref.view.folder", "Mostrar lista de carpetas"},
        	{"pref.view.folder.mnemonic", new Integer('F')},
        	{"pref.view.month", "Vista de citas"},
        	{"pref.view.month.mnemonic", new Integer('M')},
        
        	{"pref.show.title", "Mostrar"},
        	{"pref.show.timespan", new String[] {"Mostrar el período desde", "Hasta"}},
        	{"pref.show.weekview", new String[] {"Vista de la semana laboral", "Vista de toda la semana "}},
        	{"pref.show.5view.mnemonic", new Integer('V')},
        	{"pref.show.7view.mnemonic", new Integer('K')},
        	{"pref.show.hidetodo", new String[] {"Ocultar los elementos pendientes", "Días después de terminar"}},
        	{"pref.show.hidetodo.mnemonic", new Integer('H')},
        
        	{"pref.work.title", "Trabajo"},
        	{"pref.work.firstday", "Primer día de la semana"},
        	{"pref.work.workday", "Días laborables"},
        	{"pref.work.monday", "Lunes"},
        	{"pref.work.monday.mnemonic", new Integer('N')},
        	{"pref.work.tuesday", "Martes"},
        	{"pref.work.tuesday.mnemonic", new Integer('E')},
        	{"pref.work.wednesday", "Mi\u00c3\u00a9rcoles"},
        	{"pref.work.wednesday.mnemonic", new Integer('W')},
        	{"pref.work.thursday", "Jueves"},
        	{"pref.work.thursday.mnemonic", new Integer('Y')},
        	{"pref.work.friday", "Viernes"},
        	{"pref.work.friday.mnemonic", new Integer('A')},
        	{"pref.work.saturday", "Sábado"},
        	{"pref.work.saturday.mnemonic", new Integer('S')},
        	{"pref.work.sunday", "Domingo"},
        	{"pref.work.sunday.mnemonic", new Integer('U')},
        	{"pref.work.start", "Hora de inicio del trabajo"},
        	{"pref.work.end", "Hora de final del trabajo"},
        	{"pref.show.weekdays", new String[] {"5", "7"}},
            	{"pref.show.dayOfWeek", new String[] { "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo" }},
        
        	{"pref.account.name", "Cuenta"},
        	{"pref.calendar.title", "Calendario"},
        	{"pref.calendar.account", "Cuenta de agenda "},
        	{"pref.calendar.new", "Nueva cuenta de calendario"},
        	{"pref.calendar.edit", "Editar cuenta de calendario "},
				{"pref.account.title", "Administrador de cuentas"},
        	{"pref.account.newbtn", "Agregar"},
        	{"pref.account.editbtn", "Editar"},
        	{"pref.account.removebtn", "Suprimir"},
        	{"pref.account.defaultbtn", "Predeterminada"},
        	{"pref.account.newbtn.mnemonic", new Integer('A')},
        	{"pref.account.editbtn.mnemonic", new Integer('E')},
        	{"pref.account.removebtn.mnemonic", new Integer('D')},
        	{"pref.account.defaultbtn.mnemonic", new Integer('U')},
        	{"pref.account.okbtn", "Aceptar"},
        	{"pref.account.cancelbtn", "Cancelar"},
				{"pref.account.removeConfirmDialog.message", "¿Confirma que desea suprimir esta cuenta?"},
				{"pref.account.removeConfirmDialog.title", "Confirme"},
				{"pref.account.editError.message", "Conflicto de propiedades de cuenta, pruebe otra configuración."},
				{"pref.account.editError.title", "Error"},

        	{"pref.mail.title", "Correo"},
        	{"pref.mail.server", "Servidor SMTP:"},
        	{"pref.mail.port", "Puerto:"}, 
        	{"pref.mail.authenticate", "El servidor necesita contraseña"},
        	{"pref.mail.user", "Nombre de usuario:"},
        	{"pref.mail.password", "Recordar contraseña"},
        	{"pref.mail.defaultaddress", "Dirección de correo:"},
        
        	{"pref.contact.title", "Contacto"},
        	{"pref.contact.account", "Cuenta de contactos"},
        	{"pref.contact.new", "A\u00f1adir una cuenta de contactos"},
        	{"pref.contact.edit", "Editar una cuenta de contactos"},
        	{"pref.contact.newbtn", " A\u00f1adir una cuenta de contactos "},
        	{"pref.contact.editbtn", " Editar una cuenta de contactos "},
        	{"pref.contact.removebtn", " Suprimir una cuenta de contactos "},
        	{"pref.contact.defaultbtn", " Establecer valores predeterminados"},
        
        	{"pref.ldap.title", "Ldap"},
        	{"pref.contact.new", "Agregar cuenta de contactos"},
        	{"pref.contact.edit", "Editar cuenta de contactos"},
        	{"pref.contact.server", "Nombre del servidor:"}, 
        	{"pref.contact.port", "Puerto:"}, 
        	{"pref.contact.ssl", "Usar SSL"}, 
        	{"pref.contact.user", "Nombre de usuario:"},
					{"pref.contact.password", "Recordar contraseña"},
        	{"pref.contact.version", "Versión de Ldap"},
					{"pref.contact.anonymous", "Anónimo"},
        	{"pref.contact.authenticate", "El servidor necesita contraseña"},
        	{"pref.contact.port_default","80"},
        	{"pref.contact.versions", new String[] { "2", "3" } },
        	{"pref.contact.basedn", "DN base"},
        
        	{"pref.calendar.new", "A\u00f1adir una cuenta de agenda "},
        	{"pref.calendar.edit", "Editar una cuenta de agenda "},
        	{"pref.calendar.choosetype", "Tipo de cuenta"},
        	{"pref.calendar.sunone", "SunOne"},
        	{"pref.calendar.exchange", "Cambio"},
        
        	{"pref.general.title", "General"},
        	{"pref.general.server", "Nombre del servidor:"}, 
        	{"pref.general.port", "Puerto:"}, 
        	{"pref.general.port_default","80"},
        	{"pref.general.ssl", "Usar SSL"}, 
        	{"pref.general.user", "Nombre de usuario:"}, 
        	{"pref.general.password", "Recordar contraseña"}, 
        
        	{"pref.refresh.title", "Actualizar"}, 
        	{"pref.refresh.enable", "Renovación automática cada"}, 
        	{"pref.refresh.minuteunit", "Minuto (s)"}, 
        	{"pref.refresh.mnemonic", new Integer('A')},
        	{"pref.refresh.default", "15"},
        
        	{"pref.exchange.title", "Cambio"}, 
        	{"pref.exchange.certification", "Usar modo de certificación de seguridad"}, 
        	{"pref.exchange.owa", "OWA URL:"}, 
        	{"pref.exchange.public", "Servidor de carpetas públicas:"}, 
        	{"pref.exchange.email", "Correo electrónico:"}, 
        
        	{"pref.display.title", "Visualizar"},
        	{"pref.display.eventstyle", "Estilo de cita"},
        	{"pref.appearance.name", "Aspecto"},
        
        	{"pref.color.title", "Color"},
        	{"pref.color.work", "Color de las horas de trabajo"},
        	{"pref.color.rest", "Color del tiempo de descanso"},
        	{"pref.color.completed", "Color de las tareas terminadas"},
        	{"pref.color.overdue", "Color de las tareas retrasadas"},
        
        	{"pref.font.name", "Nombre de la fuente"},
        	{"pref.font.size", "Tamaño"},
        
        	{"pref.dateformat.title", "Formato de fecha"},
        	{"pref.dateformat.locale", "Entorno nacional activo"},
        	{"pref.dateformat.format", "Formato de fecha"},
        
        	{"pref.theme.title", "Tema"},
        	{"pref.theme.laf", "Mirar y considerar"},
        
        	{"pref.eventstyle.idLabel", "ID del estilo de cita"},
        	{"pref.eventstyle.title", "Estilo de cita"},
					{"pref.eventstyle.newButton", "Nuevo"},
					{"pref.eventstyle.editButton", "Editar"},
					{"pref.eventstyle.removeButton", "Eliminar"},
					{"pref.eventstyle.newDialog.title", "Nuevo estilo de cita"},
					{"pref.eventstyle.editDialog.title", "Editar un estilo de cita"},
					{"pref.eventstyle.removeDialog.title", "Eliminar un estilo de cita"},
					{"pref.eventstyle.newDialog.save", "Guardar"},
					{"pref.eventstyle.editDialog.update", "Actualizar"},
					{"pref.eventstyle.removeDialog.remove", "Eliminar"},
        	{"pref.eventstyle.newButton.mnemonic", new Integer('N')},
        	{"pref.eventstyle.editButton.mnemonic", new Integer('E')},
					{"pref.eventstyle.removeButton.mnemonic", new Integer('O')},
					{"pref.eventstyle.Dialog.cancel", "Cancelar"},
					{"pref.eventstyle.chooseLabel", "Elegir un estilo de cita para la agenda"},
					{"pref.eventstyle.chooseText", "Pulsar para elegir un estilo de cita para la agenda"},
					{"pref.eventstyle.chooseColorDialog.title", "Selector de colores"},
					{"pref.eventstyle.removeConfirmDialog.message", "¿Desea eliminar este estilo de cita?"},
					{"pref.eventstyle.removeConfirmDialog.title", "Eliminar un estilo de cita"},
        	{"pref.eventstyle.font", "Fuente"},
        	{"pref.eventstyle.name", "Nombre"},
        	{"pref.eventstyle.color", "Color"},
        	{"pref.eventstyle.default", "Predeterminada"},
        	{"pref.eventstyle.noSelectDialog.message", "No se ha seleccionado ningún estilo de cita"},
        	{"pref.eventstyle.noSelectDialog.title", "Error"},

        	{"pref.proxy.title", "Proxy"},
        	{"pref.proxy.enableSystemProxy", "Usar la configuración del proxy"},
        	{"pref.proxy.enableCustomProxy", "Configuración manual del proxy "},
        	{"pref.proxy.http", "Proxy de HTTP"},
        	{"pref.proxy.port", "Puerto"},
        	{"pref.proxy.userName", "Nombre de usuario"},
        	{"pref.proxy.password", "Contraseña"},
        	{"pref.proxy.enableSSL", "Habilitar SSL"},
        	{"pref.proxy.ssl", new String[]{"Siempre", "Cuando sea posible", "Nunca"}},
        	{"pref.proxy.enableSystemProxy.mnemonic", new Integer('S')},
        	{"pref.proxy.enableCustomProxy.mnemonic", new Integer('M')},
        	{"pref.proxy.enableSSL.mnemonic", new Integer('E')},        
        
        	{"pref.title", "Opciones"},
        	{"pref.other.name", "Otros"},
        
        	{"pref.reminder.title", "Recordatorio"},
        	{"pref.reminder.type", "Utilizar el tipo de recordatorio predeterminado"},
        	{"pref.reminder.type.mnemonic", new Integer('T')},

        	{"pref.meeting.title", "Reunión"},
        	{"pref.meeting.autopick", "Intervalo de selección automática"},
        	{"pref.meeting.minuteunit", "Minuto (s)"},
        	{"pref.meeting.freebusy", "Rango de libre/ocupado"},
        	{"pref.meeting.dayunit", "Día (s)"},                
        
        	{"pref.timezone.title", "Zona horaria"},
        	{"pref.timezone.switch", "Activar el soporte de zona horaria"},
        	{"pref.timezone.system", "Usar la zona horaria del sistema"},
        	{"pref.timezone.system.mnemonic", new Integer('S')},
        	{"pref.timezone.custom", "Usar una zona horaria personalizada"},
        	{"pref.timezone.custom.mnemonic", new Integer('U')},
        
        	{"pref.confirm.title", "Confirmar"},
        	{"pref.confirm.delete", "Al suprimir datos vencidos"},
					{"pref.confirm.delete.mnemonic", new Integer('E')},
        	{"pref.confirm.expunge", "Al tachar datos vencidos"},
					{"pref.confirm.expunge.mnemonic", new Integer('X')},
  
        	{"pref.button.default", "Predeterminada"},
        	{"pref.button.ok", "Aceptar"},
        	{"pref.button.cancel", "Cancelar"},
		   		{"pref.button.apply", "Aplicar"},
					{"pref.default.mnemonic", new Integer('D')},
					{"pref.ok.mnemonic", new Integer('O')},
					{"pref.cancel.mnemonic", new Integer('C')},
					{"pref.apply.mnemonic", new Integer('A')},

        	// Event component 		
        	{"eventPopup", new Object[] {
	            new Object[] { "&Editar...",                 CalendarController.A_EDIT_EVENT				},
	            new Object[] { "Cor&tar",                    CalendarController.A_CUT_EVENT,				"ctrl X"},
	            new Object[] { "&Copiar",                   	CalendarController.A_COPY_EVENT, 			"ctrl C"},
	            new Object[] { "&Pegar",                    	CalendarController.A_PASTE_EVENT, 			"ctrl V"},
	            null,
	            new Object[] { "&Suprimir",               	CalendarController.A_DELETE_EVENT, 			"ctrl D"},
	            null,
	            new Object[] { "&Nueva cita",                CalendarController.A_NEW_EVENT            	},
	            new Object[] { "Nueva cita para todo el &día",      CalendarController.A_NEW_ALL_DAY_EVENT    	},    	
	            null,
	            new Object[] { "&Ir a hoy",          		CalendarController.A_GOTO_TODAY 			},
	            new Object[] { "I&r a esta semana",        	CalendarController.A_GOTO_THIS_WEEK 		},
	            new Object[] { "Ir a e&ste mes",       		CalendarController.A_GOTO_THIS_MONTH 		},
	            null, 
	            new Object[] { "Ver &día",		               CalendarController.A_VIEW_DAY            	},
	            new Object[] { "Ver &semana",               CalendarController.A_VIEW_WEEK             	},
	            new Object[] { "Ver &mes",              		CalendarController.A_VIEW_MONTH            	},
	            new Object[] { "Ver &lista",					CalendarController.A_VIEW_LIST		 		}
        	}},

        	{"calendarPopup", new Object[] { 
	            new Object[] { "&Agenda local nueva...",	 	CalendarController.A_NEW_LOCAL_CALENDAR		},
	            new Object[] { "Cuenta de agenda &remota nueva...",				CalendarController.A_CONNECT_CALENDAR		},
	            null, 
				new Object[] { "&Suprimir agenda local",		CalendarController.A_DELETE_LOCAL_CALENDAR 	},
	            null,
            	new Object[] { "&Mostrar agenda",	 	CalendarController.A_SHOW_SELECTED_CALENDAR	},
            	new Object[] { "&Ocultar agenda",	 	CalendarController.A_HIDE_SELECTED_CALENDAR	},
            	null,
	            new Object[] { "I&mportar...",				CalendarController.A_IMPORT					},
            	new Object[] { "&Exportar...",				CalendarController.A_EXPORT			    	},
            	null,
            	new Object[] { "&Cambiar nombre de la agenda...",	CalendarController.A_CHANGE_CALENDAR_DISPLAYNAME      },
            	null,
            	new Object[] { "&Permiso...",	CalendarController.A_SHOW_PERMISSION      },       	
        	}},

        	{"calendarNodePopup", new Object[] { 
            	new Object[] { "&Nueva subagenda de esta agenda",				CalendarController.A_CREATE_SUB_CALENDAR		},
	            new Object[] { "&Suprimir esta agenda ",		CalendarController.A_DELETE_SELECTED_CALENDAR 	},
            	null, 
            	new Object[] { "&Cambiar nombre de la agenda...",	CalendarController.A_CHANGE_CALENDAR_DISPLAYNAME      },
            	null,
            	new Object[] { "&Permiso...",	CalendarController.A_SHOW_PERMISSION      },       	
        	}},  

        	{"accountPopup", new Object[] { 
            	new Object[] {"&Nueva agenda de esta cuenta", CalendarController.A_CREATE_NEW_CALENDAR_UNDER_ACCOUNT},
            	null,
            	new Object[] {"&Suprimir esta cuenta", CalendarController.A_DELETE_THIS_ACCOUNT },
            	null,
            	new Object[] {"&Permiso...", CalendarController.A_SHOW_ACCOUNT_PERMISSION },
            	null,
	            new Object[] {"&Gestionar suscripción...", CalendarController.A_SHOW_SUBSCRIPTION},
            	null,
				new Object[] {"&Propiedades de la cuenta...", CalendarController.A_ACCOUNT_PROPERTIES},
            	null,
				new Object[] {"&Trabajar desconectado...", CalendarController.A_ACCOUNT_ONOFFLINE}
        	}},    
         
        	{"schedulingOptionsPopup", new Object[] { 
            	new Object[] { "Mostrar en horas de trabajo", 
                   CalendarController.SHOW_WORKING_HOURS, "", "CHECK_BOX" },
            	null,
                new Object[] {"Renovar Libre/Ocupado", CalendarController.REFRESH_FREEBUSY},     
        	}},  
        	
        	{"schedulingAutopickPopup", new Object[] { 
            	new Object[] { "Todo el personal y los recursos",  CalendarController.ALL_PEOPLE_RESOURCES},
            	new Object[] { "Todo el personal y un recurso",    CalendarController.ALL_PEOPLE_ONE_RESOURCE},
				new Object[] { "Personal necesario",  			  CalendarController.REQUIRED_PEOPLE},
				new Object[] { "Personal necesario y un recurso",  CalendarController.REQUIRED_PEOPLE_ONE_RESOURCE},            		
				}
        	},

	};
    
	/**
	 * Returns the static table itself rather than a copy, so every call sees the same arrays.
	 * SHORT_DAYS_OF_WEEK is one array object shared by weekdaySelector.shortDaysOfWeek.list and
	 * monthView.daysOfTheWeek. Because of that, writing into the array through either key changes
	 * what the other key returns as well. The same holds for the other array values, which any
	 * caller gets by reference.
	 */
	public Object[][] getContents() {
		   return contents;
	}
}
