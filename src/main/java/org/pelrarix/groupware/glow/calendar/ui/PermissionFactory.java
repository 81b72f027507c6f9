/*
 * Opens a permission or subscription dialog, parented on the shared application frame, choosing
 * the controller from the calendar's runtime class or the account's type value. Permission dialogs
 * return nothing, while subscription dialogs hand back whatever the chosen controller returns.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import java.util.Properties;

import org.pelrarix.groupware.glow.application.Glow;
import org.pelrarix.groupware.glow.calendar.ICalendar;
import org.pelrarix.groupware.glow.calendar.connector.exchange.ExchangeCalendar;
import org.pelrarix.groupware.glow.calendar.connector.socs.SOCSCalendar;

/**
 * Utility class that opens the permission and subscription dialogs
 * matching the type of a calendar or account.
 */
public class PermissionFactory {
    
    /**
     * Invoke the Exchange or SunONE Permission Dialog
     */
    public static void showPermissionDialog(ICalendar calendar, Properties prop) {
        
        if (calendar instanceof ExchangeCalendar) {
            
            // Only this path receives the properties argument; the other path ignores it.
            ExchangePermissionController.showPermissionDialog(
                Glow.getSharedInstance().getFrame(),((ExchangeCalendar)calendar), prop);
            
        } else {
            // Any other calendar class falls through here and no dialog is shown.
            if (calendar instanceof SOCSCalendar) {
                SunONEPermissionController.showPermissionDialog(
                        Glow.getSharedInstance().getFrame(),((SOCSCalendar)calendar));
            }
        }
    }
    
    /**
     * Invoke Subscription Dialog
     */
    public static SubscriptionInformation[] showSubscriptionDialog(CalendarAccount account)
    {
    	// Stays null when the account type matches neither handled value, so callers must expect a
    	// null result.
    	SubscriptionInformation[] result  = null;
    	if(account.getAccountType()==CalendarAccount.AccountType.ExchangeAccount){
    		result = ExchangeSubscriptionController
		    	.getSubscripCalendars(Glow.getSharedInstance().getFrame(), account);
    	}else if(account.getAccountType()==CalendarAccount.AccountType.SunONEAccount){
    		result = SunONESubscriptionController
		    	.getSubscripCalendars(Glow.getSharedInstance().getFrame(), account);
    	}
    	return result;
    }
    
}
