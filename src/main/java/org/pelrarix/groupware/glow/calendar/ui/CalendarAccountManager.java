/*
 * Keeps the one shared list of calendar accounts and persists it in the application Preferences,
 * as ACCOUNT_COUNT plus one Properties entry per index under ACCOUNT_PREFIX. The constructor loads
 * the list once through getAllAccounts, which decrypts passwords, keeps one "calendar.local"
 * account and skips duplicate socs or exchange accounts. _defaultAccount indexes the default
 * non-local account, -1 for none, and add, remove and setDefaultAccount keep it in step with each
 * account's "default" property. Saving encrypts the password only while the Properties are stored.
 * Every change fires an "account" property-change event.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.ListenerHelper;
import com.sun.java.swing.app.Preferences;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.pelrarix.groupware.glow.application.Glow;

/**
 * CalendarAccountManager.java
 * This class deals with the account properties of the connected object.
 */
public class CalendarAccountManager {

    /**
     * Created when the class is initialised, so the Glow shared instance and its preferences must
     * exist by then.
     */
    private static CalendarAccountManager _instance =
            new CalendarAccountManager();
    private Preferences _prefs;
    private ArrayList<CalendarAccount> _accounts;
    private CalendarAccount _localAccount;
    /**
     * Position in _accounts, -1 for none; it must shift down when an earlier account is removed.
     */
    private int _defaultAccount = -1;
    private ListenerHelper _listenerHelper =
            new ListenerHelper(this);
    
    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
    	_listenerHelper.addPropertyChangeListener(pcl);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener pcl)
    {
    	_listenerHelper.removePropertyChangeListener(pcl);
    }
    
    /**
     * Create new Calendar Account Manager.
     */
    private CalendarAccountManager() {
        _listenerHelper.setNotifyOnEDT(true);
        _prefs = Glow.getSharedInstance().getPreferences();
        _accounts = new ArrayList<CalendarAccount>();
        getAllAccounts();//init default account
    }

    public static CalendarAccountManager getAccountManager() {
        return _instance;

    }

    /**
     * Loads from the preferences only while _accounts is empty; after that it returns a copy of
     * the loaded list.
     */
    public CalendarAccount[] getAllAccounts() {

        CalendarAccount account;
        CalendarAccount[] accounts;

        if (_accounts.size() != 0)
        {
            accounts = new CalendarAccount[_accounts.size()];

            _accounts.toArray(accounts);

            return accounts;
        }

        List list = new ArrayList();
        int count = 0;
        int counter = 0;
        String id;
        Properties properties;
        String pwd = null;
        // The number of persisted accounts.
        count = _prefs.get(Preferences.ACCOUNT_COUNT, 0);

        for (counter = 0; counter < count; counter++) {
            id = Preferences.ACCOUNT_PREFIX + counter;
            
            properties = _prefs.get(id, (Properties) null);

            // Missing entries are skipped, so with a count of 3 and no entry at index 1, only
            // entries 0 and 2 load.
            if (properties == null) continue;
            
            // Decrypted before the account is built, so in memory the password is plain.
            pwd = properties.getProperty("password", null);
            
            if(pwd!=null)
            {
            	pwd = PasswordManager.dcipher(pwd);          	
            	properties.setProperty("password",pwd);            	
            }
            
            account = null;
            if ("calendar.local".equals(properties.getProperty("category"))) {
                // A second local entry is skipped; when the current entry lacks a display name,
                // the kept local account's properties get "local".
                if (_localAccount == null) {
                    account = new CalendarAccount(properties);
                    _localAccount = account;
                    list.add(account);
                    _accounts.add(account);
                }
                if(properties.getProperty("displayname")== null){
                	Properties props = _localAccount.getProperties();
                	if(props != null){
                		props.setProperty(
                				"displayname", "local");
                	}
                }
            } else if ("calendar.socs".equals(properties.getProperty("category"))
            			|| "calendar.exchange".equals(properties.getProperty("category"))) 
            {
                // Accounts matching one already loaded, by the rule in getCalendarAccount, are
                // skipped.
                if (this.getCalendarAccount(properties) == null) {
                    account = new CalendarAccount(properties);
                    list.add(account);
                    _accounts.add(account);
                }
            }
        }
        
        //init default account at the first time
        searchDefaultAccount();
        
        // The default index is searched once, after all accounts are in _accounts.
        accounts = new CalendarAccount[list.size()];
        list.toArray(accounts);
        return accounts;
    }

    /**
     * @param props
     * @return the known account matching the properties, or null.
     */
    public CalendarAccount getCalendarAccount(Properties props) {
        for (int i = 0; i < _accounts.size(); i++) {
            CalendarAccount account = _accounts.get(i);

            Properties p = account.getProperties();
            if(p.getProperty("category").equals("calendar.local")
            		&& props.getProperty("category").equals("calendar.local"))
            {
            	return account;
            }
            else if (p.getProperty("user") != null &&
                    p.getProperty("user").equals(props.getProperty("user")) &&
                    p.getProperty("host").equals(props.getProperty("host")) &&
                    p.getProperty("category").equals(props.getProperty("category")) &&
                    p.getProperty("port").equals(props.getProperty("port")))
            {
                return account;
            }
            
        }
        return null;
    }

    /**
     * @param account
     */
    public void addCalendarAccount(CalendarAccount account) {
        // A local account is only added to an empty list, and it then becomes _localAccount.
        if (_accounts.size() == 0 && account.getProperties().getProperty("category").equals("calendar.local")) {
        	_accounts.add( account );
            if(account.getProperties().getProperty("category").equals("calendar.local"))
            	_localAccount = account;           
            
        }
            
        if (!account.getProperties().getProperty("category").equals("calendar.local"))
        {
        	// The first non-local account added while there is no default is marked "default"="1"
        	// and becomes the default.
        	if(_defaultAccount == -1)	
        	{	//no default account yet
        		account.getProperties().setProperty("default", "1");
        		_accounts.add( account );
        		_defaultAccount = _accounts.indexOf(account);
        	}else
        	{
        		_accounts.add( account );   
        	}        
            
        }

        // fire the changes.
        this._listenerHelper.firePropertyChange( "account", null, account);
        
        // Update the preferences.
        int i = _accounts.size();
        _prefs.put(Preferences.ACCOUNT_COUNT, i);
        // Only the newest entry is written, at the last index; with three accounts the count
        // becomes 3 and the key ends in 2.
        String key = Preferences.ACCOUNT_PREFIX + (i-1)  ;

								
		//store the password encrypted
		String pwd = account.getProperties().getProperty("password", null);

		if(pwd!=null)
		{					
			PasswordManager.getPasswordManager();
			String despwd = PasswordManager.ecipher(pwd);
			
			//swap in the encrypted password only while saving
			account.getProperties().setProperty("password",despwd);
			_prefs.put(key, account.getProperties());
			account.getProperties().setProperty("password",pwd);
		}
		else
		{
			_prefs.put(key, account.getProperties());
		}
    }

    /**
     * @param account
     */
    public void removeCalendarAccount(CalendarAccount account) {
        // Removing the default clears the index; removing an earlier account shifts it down, e.g.
        // default 2 and removing index 0 gives 1.
        if( _defaultAccount == _accounts.indexOf(account))
        {	
        	_defaultAccount = -1;
        }
        
        if( _accounts.indexOf(account) != -1 && _defaultAccount > _accounts.indexOf(account))
        {
        	_defaultAccount--;
        }
        _accounts.remove(account);
        this._listenerHelper.firePropertyChange( "account", null, account);
        
        // With no default left, the first non-local account is promoted and announced.
        if(_defaultAccount == -1){
        	for(int i = 0; i < _accounts.size(); i++ ){
        		CalendarAccount tmp = _accounts.get(i);
        		if(!tmp.getProperties().getProperty("category").equals("calendar.local")){
        			tmp.getProperties().setProperty("default", "1");
        			this._listenerHelper.firePropertyChange( "account", null, tmp);
        			_defaultAccount =i;
        			break;
        		}
        	}
        }
        
        // Rewrites every entry at indexes 0 to n-1, so stored positions follow the shortened list;
        // entries at or above the new count are not loaded, since loading stops at ACCOUNT_COUNT.
        savePrefs();
        
    }
    
    public void savePrefs(){
        // Entries are written in list order, so each stored index equals the account's position in
        // _accounts.
        int num = _accounts.size();
    	_prefs.put(Preferences.ACCOUNT_COUNT, num);
    	for(int i =0; i< num; i++ )
    	{
    		String key = Preferences.ACCOUNT_PREFIX + i;
    		CalendarAccount account = _accounts.get(i);
    		//store the password encrypted
			String pwd = account.getProperties().getProperty("password", null);

			if(pwd!=null)
			{					
				PasswordManager.getPasswordManager();
				String despwd = PasswordManager.ecipher(pwd);
				
				//swap in the encrypted password only while saving
				account.getProperties().setProperty("password",despwd);
				_prefs.put(key, account.getProperties());
				account.getProperties().setProperty("password",pwd);
			}
			else
			{
				_prefs.put(key, account.getProperties());
			}
    	}
    }
    /**
     * Change in one of the tools calendars.
     *
     * @param calendar
     */
    public void fireLocalAccountChanged(AbstractCalendar calendar) {
    	// The new value is null, so listeners get no account with this event.
    	this._listenerHelper.firePropertyChange( "account", null, null);

    }

    public CalendarAccount getLocalAccount() {
        return _localAccount;
    }
    
    public CalendarAccount getDefaultAccount() {
    	
		if(_defaultAccount == -1)
			return null;
		else		
			return _accounts.get(_defaultAccount);				
    }
    
    public void setDefaultAccount(CalendarAccount account){
    	// The old default is cleared and announced first, so if no match is found below there is
    	// no default at all.
    	if(_defaultAccount!= -1)
    	{
    		_accounts.get(_defaultAccount).getProperties().setProperty("default", "0");
    		_defaultAccount = -1;
    		this._listenerHelper.firePropertyChange( "account", null, account);
    	}
    	// The account is found again by its properties, not by reference, and the index is taken
    	// from that match.
    	CalendarAccount da = getCalendarAccount(account.getProperties());
    	if(da != null)
    	{
    		da.getProperties().setProperty("default", "1");
    		_defaultAccount = _accounts.indexOf(da);
        	this._listenerHelper.firePropertyChange( "account", null, da);
        	
    	}
    	savePrefs();
    }
    
    //finds the first non-local account marked as default
    public void searchDefaultAccount(){
    	// A missing category counts as local and a missing "default" as "0"; if no account
    	// matches, _defaultAccount keeps its value.
    	for (int i = 0; i < _accounts.size(); i++) 
    	{
			Properties pros = _accounts.get(i).getProperties();

			if(!pros.getProperty("category", "calendar.local").equals("calendar.local"))
			{
				if(pros.getProperty("default", "0").equals("1"))
				{
					_defaultAccount = i;
					break;
				}
			}
		}
    }
    
    /*
     * saves the preferences and closes all accounts
     */
    public void close(){
    	// Saves first, then each account releases its LDAP folder.
    	savePrefs();
    	for(CalendarAccount account :_accounts){
    		account.close();
    	}
    }
}
