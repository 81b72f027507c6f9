/*
 * Holds the calendar's preference keys and three static helpers that read them through the
 * controller's Preferences object on each call, with no value cached here. The time zone helper
 * combines an on/off key with a zone name key and falls back to the JVM default zone. The off-day
 * and week-start helpers turn stored workday flags and a day index into java.util.Calendar day
 * constants. Where no value is stored, they take their defaults from UIManager.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.Preferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.swing.UIManager;

/**
 * This class contains parameters put in the preferences file.
 *
 */
public class PreferencesSettings{
    // keys used by preferences.
    public static final String CALENDAR_SHOWTODOVIEW_PREF = "calendar.view.showTodoView";
    public static final String CALENDAR_SHOWMONTHVIEW_PREF = "calendar.view.showMonthView";
    public static final String CALENDAR_SHOWFOLDER_PREF = "calendar.view.showFolder";
    public static final String CALENDAR_TIMESPANSTART_PREF = "calendar.show.timespanStart";
    public static final String CALENDAR_TIMESPANEND_PREF = "calendar.show.timespanEnd";
    public static final String CALENDAR_FIVEDAYSWEEK_PREF = "calendar.view.fiveDaysWeekView";
    public static final String CALENDAR_SEVENDAYSWEEK_PREF = "calendar.view.sevenDaysWeekView";
    public static final String CALENDAR_HIDEOVERDUETODO_PREF = "calendar.show.hideOverdueTodo";
    public static final String CALENDAR_TODOOVERDUEDAYS_PREF = "calendar.show.todoOverdueDays";
    /**
     * The value under this key is an index from 0 to 6 that getStartOfWeek reads, where 0 means
     * Monday and 6 means Sunday.
     */
    public static final String CALENDAR_FIRSTDAYOFWEEK_PREF = "calendar.work.workdays.firstDayOfWeek";
    /**
     * Each workday key holds a boolean that getOffDays reads, and false marks that day as off.
     */
    public static final String CALENDAR_WORKDAY_MONDAY_PREF = "calendar.work.workdays.monday";
    public static final String CALENDAR_WORKDAY_TUESDAY_PREF = "calendar.work.workdays.tuesday";
    public static final String CALENDAR_WORKDAY_WEDNESDAY_PREF = "calendar.work.workdays.wednesday";
    public static final String CALENDAR_WORKDAY_THURSDAY_PREF = "calendar.work.workdays.thursday";    
    public static final String CALENDAR_WORKDAY_FRIDAY_PREF = "calendar.work.workdays.friday";    
    public static final String CALENDAR_WORKDAY_SATURDAY_PREF = "calendar.work.workdays.saturday";
    public static final String CALENDAR_WORKDAY_SUNDAY_PREF = "calendar.work.workdays.sunday";
    public static final String CALENDAR_STARTHOUR_PREF = "calendar.work.startHour";
    public static final String CALENDAR_ENDHOUR_PREF = "calendar.work.endHour";
    public static final String CALENDAR_ENABLESYSTEMPROXY_PREF =  "calendar.proxy.enableSystemProxy";
    public static final String CALENDAR_ENABLECUSTOMPROXY_PREF =  "calendar.proxy.enableCustomProxy";
    public static final String CALENDAR_HTTPPROXY_PREF =  "calendar.proxy.httpProxy";
    public static final String CALENDAR_PROXYPORT_PREF =  "calendar.proxy.proxyPort";
    public static final String CALENDAR_USERNAME_PREF =  "calendar.proxy.userName";
    public static final String CALENDAR_PASSWORD_PREF =  "calendar.proxy.password";
    public static final String CALENDAR_ENABLESSL_PREF =  "calendar.proxy.enableSSL";
    public static final String CALENDAR_SSL_PREF =  "calendar.proxy.sslChoice";
    public static final String CALENDAR_DEFAULTREMINDER_PREF =  "calendar.reminder.defaultReminder";
    public static final String CALENDAR_REMINDERTYPE_PREF =  "calendar.reminder.reminderType";
    public static final String CALENDAR_REMINDERTIME_PREF =  "calendar.reminder.reminderTime";
    public static final String CALENDAR_TIMEUNIT_PREF =  "calendar.reminder.timeUnit";
    public static final String CALENDAR_WHEN_PREF =  "calendar.reminder.when";
    public static final String CALENDAR_AUTOPICKINTERVAL_PREF =  "calendar.meeting.autopickInterval";
    public static final String CALENDAR_FREEBUSYRANGE_PREF =  "calendar.meeting.freebusyRange";
    /**
     * This key is read as a string. Any non-empty value other than "false" enables the zone named
     * under CALENDAR_TIMEZONE_PREF.
     */
    public static final String CALENDAR_TIMEZONEON_PREF =  "calendar.timezone.on";
    public static final String CALENDAR_TIMEZONE_PREF =  "calendar.timezone.timezoneName";
    public static final String CALENDAR_CONFIRMDELETE_PREF =  "calendar.confirm.delete";
    public static final String CALENDAR_CONFIRMEXPUNGE_PREF =  "calendar.confirm.expunge";
    public static final String CALENDAR_AUTOREFRESH =  "calendar.refresh.auto";
    public static final String CALENDAR_REFRESHTIME =  "calendar.refresh.time";
    public static final String CALENDAR_MAILSERVER_PREF =  "calendar.mailAccount.mailhost";
    public static final String CALENDAR_MAILPORT_PREF =  "calendar.mailAccount.mailport";
    public static final String CALENDAR_MAILUSER_PREF =  "calendar.mailAccount.mailuser";
    public static final String CALENDAR_REMEMBERPWD_PREF =  "calendar.mailAccount.rememberPwd";
    public static final String CALENDAR_AUTHENTICATE_PREF =  "calendar.mailAccount.authenticate";

     /**
      * Returns the JVM default zone unless the on key holds a non-empty value other than "false"
      * and the name key is non-empty. For example, "true" with "America/New_York" yields that
      * zone.
      */
     public static final TimeZone getCalendarTimeZone(){
            String useCustomerTimezone = CalendarController.getCalendarController().getPreferences().get(PreferencesSettings.CALENDAR_TIMEZONEON_PREF, (String)null);
            // Null, empty and "false" in any letter case all mean the custom zone is off. Any
            // other text, such as "yes", turns it on.
            if (useCustomerTimezone == null || useCustomerTimezone.length() == 0 || useCustomerTimezone.equalsIgnoreCase("false")){
                    return TimeZone.getDefault();
            }
            String timezone = CalendarController.getCalendarController().getPreferences().get(PreferencesSettings.CALENDAR_TIMEZONE_PREF, (String)null);

            if (timezone == null || timezone.length() == 0){
                    return TimeZone.getDefault();
            }
            else{
                // TimeZone.getTimeZone does not throw on an unknown ID and returns the GMT zone
                // instead, so a misspelled name gives GMT rather than the default zone.
                TimeZone tz = TimeZone.getTimeZone(timezone);
                return tz;
            }
    }

    /**
     * Returns the Calendar day constants of the days that are not configured as workdays.
     */
    public static int[] getOffDays()
    {
        // The days are checked Monday through Sunday, so the result keeps that order.
        List<Integer> offDays = new ArrayList<Integer>();

        Preferences prefs = CalendarController.getCalendarController().getPreferences();
        
        // search all current day preferences for MONDAY
        if (!prefs.get(PreferencesSettings.CALENDAR_WORKDAY_MONDAY_PREF,(boolean)UIManager.getBoolean("Pref.monday"))) {
            offDays.add(Calendar.MONDAY);
        }  

        // search for TUESDAY
        if (!prefs.get(PreferencesSettings.CALENDAR_WORKDAY_TUESDAY_PREF,(boolean)UIManager.getBoolean("Pref.tuesday"))) {
            offDays.add(Calendar.TUESDAY);
        }            

        // search for WEDNESDAY
        if (!prefs.get(PreferencesSettings.CALENDAR_WORKDAY_WEDNESDAY_PREF,(boolean)UIManager.getBoolean("Pref.wednesday"))) {
            offDays.add(Calendar.WEDNESDAY);
        }   

        // search for THURSDAY
        if (!prefs.get(PreferencesSettings.CALENDAR_WORKDAY_THURSDAY_PREF,(boolean)UIManager.getBoolean("Pref.thursday"))) {
            offDays.add(Calendar.THURSDAY);
        }            

        // search for FRIDAY
        if (!prefs.get(PreferencesSettings.CALENDAR_WORKDAY_FRIDAY_PREF,(boolean)UIManager.getBoolean("Pref.friday"))) {
            offDays.add(Calendar.FRIDAY);
        }            

        // search for SATURDAY
        if (!prefs.get(PreferencesSettings.CALENDAR_WORKDAY_SATURDAY_PREF,(boolean)UIManager.getBoolean("Pref.saturday"))) {
            offDays.add(Calendar.SATURDAY);
        }              

        // search for SUNDAY
        if (!prefs.get(PreferencesSettings.CALENDAR_WORKDAY_SUNDAY_PREF,(boolean)UIManager.getBoolean("Pref.sunday"))) {
            offDays.add(Calendar.SUNDAY);
        }

        // The boxed list is copied into a plain int array. For example, with Saturday and Sunday
        // off, the result is {Calendar.SATURDAY, Calendar.SUNDAY}, that is {7, 1}. If every day is
        // a workday, the array is empty.
        int[] res = new int[offDays.size()];

        for (int i = 0; i < offDays.size(); i++) {
            res[i] = (int)offDays.get(i);
        }

        return res;
    }


    /**
     * Maps the stored index 0 to 6 onto Calendar.MONDAY through Calendar.SUNDAY, so index 6 gives
     * Calendar.SUNDAY (1). The fallback comes from UIManager.getInt, which yields 0, and so
     * Monday, when that UI key is absent.
     */
    public static int getStartOfWeek() {
        Preferences prefs = CalendarController.getCalendarController().getPreferences();
        
        int index = prefs.get(PreferencesSettings.CALENDAR_FIRSTDAYOFWEEK_PREF, (int)UIManager.getInt("Pref.work.firstDay"));
        
        // This preset makes an index outside 0 to 6 skip every case and still return Monday.
        int res = Calendar.MONDAY;

        switch (index) {
        case 0:
            res = Calendar.MONDAY;
            break;
        case 1:
            res = Calendar.TUESDAY;
            break;
        case 2:
            res = Calendar.WEDNESDAY;
            break;
        case 3:
            res = Calendar.THURSDAY;
            break;
        case 4:
            res = Calendar.FRIDAY;
            break;
        case 5:
            res = Calendar.SATURDAY;
            break;
        case 6:
            res = Calendar.SUNDAY;
            break;
        }

        return res;
    }
}
