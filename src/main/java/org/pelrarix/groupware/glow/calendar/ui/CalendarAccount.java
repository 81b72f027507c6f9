/*
 * Keeps one calendar account described by a Properties set: its CachedCalendarStore, the calendars
 * loaded from it and, for ExchangeAccount accounts, the subscribed calendars and an LDAP contact
 * folder. The store is either handed in already connected, or opened in the constructor for
 * "calendar.local"; other categories stay disconnected until connect restores the connection.
 * getCalendars fills _calendars on its first call, and the create, add, subscribe and remove
 * methods then edit that list and fire property-change events through a ListenerHelper that
 * notifies on the EDT. Subscribed calendar IDs round-trip through one "|"-separated property that
 * loadSubscribedCalendars reads and saveSubscribedCalendars writes.
 */
package org.pelrarix.groupware.glow.calendar.ui;

import com.sun.java.swing.app.ListenerHelper;
import com.sun.java.swing.app.Preferences;

import java.awt.Frame;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.pelrarix.groupware.glow.calendar.ICalendar;
import org.pelrarix.groupware.glow.calendar.cache.CachedCalendarSession;
import org.pelrarix.groupware.glow.calendar.cache.CachedCalendarStore;
import org.pelrarix.groupware.glow.calendar.cache.CachedICalendar;
import org.pelrarix.groupware.glow.calendar.connector.exchange.ExchangeCalendarStore;
import org.pelrarix.groupware.glow.calendar.connector.socs.SOCSCalendarStore;
import org.pelrarix.groupware.glow.common.service.ServiceException;
import org.pelrarix.groupware.glow.common.service.Session;
import org.pelrarix.groupware.glow.common.service.SessionFactory;
import org.pelrarix.groupware.glow.common.service.Store;
import org.pelrarix.groupware.glow.contact.connector.ldap.LdapContactFolder;

public class CalendarAccount 
{
	/**
	 * While false, getCalendars returns null and connect tries to restore the store.
	 */
	private boolean _isConnected = false;
	private CachedCalendarStore _store = null;
	private String _style;
	private ArrayList<AbstractCalendar> _calendars;
	/**
	 * Only filled for ExchangeAccount accounts; every entry is also added to _calendars through
	 * subscribeCalendar.
	 */
	private ArrayList<AbstractCalendar> _subscribedCalendars= new ArrayList<AbstractCalendar>();
	// Subscribed IDs that no calendar was found for; saveSubscribedCalendars keeps them.
	private ArrayList<String> _unresolvedSubscribed = new ArrayList<String>();
	/**
	 * The store's default calendar id; a calendar whose name is this id plus "/" gets the
	 * account's default style.
	 */
	private String _defaultId = null;
	private ListenerHelper _listenerHelper;
	
	private boolean _isDefault;
	private AccountType _type;
	
	private String _displayName;
	
	private boolean _onLine = false;
	private LdapContactFolder _ldapFolder;
	/**
	 * @return Returns if this account is online.
	 */
	public boolean isOnline(){
		return _onLine;
	}
	public enum AccountType{LocalAccount, ExchangeAccount, SunONEAccount, OtherAccount};
	
	private Properties _props;
	
	
	/**
	 * The flag changes and "online" fires only if goOnline does not throw; on a ServiceException
	 * the trace is printed and the account keeps its previous state.
	 */
	public void goOnLine(){
		CachedCalendarSession se = (CachedCalendarSession)this._store.getSession();
		try {
			se.goOnline();
			_onLine = true;
			_listenerHelper.firePropertyChange("online", null, null);
		} catch (ServiceException e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Unlike goOnLine this has no failure path, so the flag is cleared and "offline" fires on
	 * every call.
	 */
	public void goOffLine(){
		CachedCalendarSession se = (CachedCalendarSession)this._store.getSession();
		se.goOffline();
		_onLine = false;
		_listenerHelper.firePropertyChange("offline", null, null);
	}
	/**
	 * @return Return the default Calendar name of this account
	 */
	public String getDefaultCalendarId(){
		return _defaultId;
	}
	
	public String getDefaultStyle(){
		return _style;
	}
	
	/**
	 * Read again from the "category" property on each call, not from _type; for example
	 * "calendar.exchange" gives ExchangeAccount and any unlisted category gives OtherAccount.
	 */
	public AccountType getAccountType(){
		if(_props.getProperty("category").equals("calendar.local"))
		{
			return AccountType.LocalAccount;
		} else if(_props.getProperty("category").equals("calendar.exchange"))
		{
			return AccountType.ExchangeAccount;
		} else if(_props.getProperty("category").equals("calendar.socs"))
		{
			return AccountType.SunONEAccount;
		} else
		{
			return AccountType.OtherAccount;
		}
	}
	
	/**
	 * Every account type adds the calendar to _calendars and fires "subscribeCalendar", but only
	 * an ExchangeAccount records it as subscribed.
	 */
	public void addSubscribedCalendars(AbstractCalendar cal){
		if(this.getAccountType() == AccountType.ExchangeAccount)
			_subscribedCalendars.add(cal);
		this.subscribeCalendar(cal);
	}
	
	public void removeSubscribedCalendars(ICalendar cal){
		if(this.getAccountType() == AccountType.ExchangeAccount)
		{	//see if this calendar is a subscribed calendar
			// The subscribed entry is matched by identity of its wrapped _calendar, and the break
			// after removing it ends the loop before the iterator is used again on the changed
			// list.
			Iterator it = _subscribedCalendars.iterator(); 
			while((it != null)&&it.hasNext()){
				AbstractCalendar acal = (AbstractCalendar)it.next();
				if(acal._calendar == cal){
					_subscribedCalendars.remove(acal);
					break;
				}
			}
		}
	    
		//remove it from list
		for(AbstractCalendar c : _calendars){
			// Here the match is by case-insensitive calendar ID instead; the break is also what
			// keeps the for-each from stepping on after the removal.
			if(c._calendar.getCalID().equalsIgnoreCase(cal.getCalID())){
				this._calendars.remove(c);
				this._listenerHelper.firePropertyChange("unSubscribCalendar", c, this);
				break;
			}
		}
	}
	
	public ArrayList<AbstractCalendar> getSubscribedCalendars(){
		return _subscribedCalendars;
	}
	
	/**
	 * Expects _calendars to exist already, because each resolved ID is appended to it through
	 * addSubscribedCalendars; getCalendars calls this after creating the list.
	 */
	private void loadSubscribedCalendars() {
		if(getAccountType() == AccountType.ExchangeAccount)
		{
		    String subsCal = (String)_props.get(Preferences.ACCOUNT_EXCHANGE_SUBSCRIBED);
		    if(subsCal == null || subsCal.equals(""))
		    {
		    	return ;
		    }
		    // The bracket makes "|" a literal instead of regex alternation, so "a|b" gives the IDs
		    // "a" and "b".
		    String[] cids = subsCal.split("[|]");
		    for(String cid : cids)
		    {
		    	CachedICalendar iCal = null;
				try {
					iCal = _store.getCalendar(cid);
				} catch (ServiceException e) {
					e.printStackTrace();
				}
		    	// An ID counts as unresolved both when the store returns null and when getCalendar
		    	// threw.
		    	if(iCal == null) {
		    		_unresolvedSubscribed.add(cid);
		    		continue;
		    	}
		    	MemoryCachedCalendar  cal = new MemoryCachedCalendar(iCal, this._props);
		    	addSubscribedCalendars(cal);
		    }
		}
	}
	
	/**
	 * Resolved IDs come first, then unresolved ones; subscribed "x","y" with unresolved "z" gives
	 * "x|y|z". Only the in-memory Properties change; CalendarAccountManager.savePrefs writes them
	 * out.
	 */
	public void saveSubscribedCalendars(){
		if(getAccountType() == AccountType.ExchangeAccount)
		{
		    StringBuffer sb = new StringBuffer();
		    int size = this._subscribedCalendars.size();
		    for(int i = 0; i < size; i++)
		    {
		    	AbstractCalendar acal = _subscribedCalendars.get(i);
		    	sb.append(acal.getCalID());
		    	if(i != size-1)
		    	{
		    		sb.append("|");
		    	}
		    }
		    for(String cid : _unresolvedSubscribed)
		    {
		    	// A separator is added only after existing text, so with no resolved IDs the value
		    	// starts directly with the first unresolved ID.
		    	if(sb.length() > 0)
		    		sb.append("|");
		    	sb.append(cid);
		    }
		    this._props.put(Preferences.ACCOUNT_EXCHANGE_SUBSCRIBED, sb.toString());
		}
	}
	
	public void addPropertyChangeListener(PropertyChangeListener pcl)
	{
		// Listeners are compared with equals, so an equal listener added twice is registered only
		// once.
		PropertyChangeListener[] pcls = _listenerHelper.getPropertyChangeListeners();
		
		//register each listener only once
		
		boolean contained = false;
		for(PropertyChangeListener pc : pcls)
		{
			if(pc.equals(pcl))
			{
				contained = true;
			}
		}
		if(!contained)
		{
			_listenerHelper.addPropertyChangeListener(pcl);	
		}
		
	}
	
	public void removePropertyChangeListener(PropertyChangeListener pcl)
	{
		_listenerHelper.removePropertyChangeListener(pcl);
	}
	
	/**
	 * Treats the given store as already connected: the account is marked connected and online
	 * without opening anything, and calendars are not loaded here. If the default id lookup fails,
	 * _defaultId stays null.
	 */
	public CalendarAccount(CachedCalendarStore store, Properties props)
	{
		_listenerHelper= new ListenerHelper(this);
		_listenerHelper.setNotifyOnEDT(true);
		
		_props = props;
		
		_displayName = this._props.getProperty("displayname");
		
		_style = _props.getProperty("defaultstyle");
		
		_store = store;	//init store after connected to store
		
		try {
			_defaultId = _store.getDefaultCalendarId();
		} catch (ServiceException e) {
			
			e.printStackTrace();
		}
		_isConnected = true;
		_onLine = true;
		if(_props.getProperty("category").equals("calendar.local"))
		{
			_type = AccountType.LocalAccount;
			if(_displayName == null)
			{
				this._displayName = CalendarController.getCalendarController().getResourceAsString("account.local.defaultname");
				_props.setProperty("displayname", _displayName);
			}
		} 
		else if(_props.getProperty("category").equals("calendar.socs"))
		{
			_type = AccountType.SunONEAccount;
			if(_displayName == null)
			{
				// The fallback name is "user@host", e.g. user "ann" and host "mail" give
				// "ann@mail"; it is written back so it is saved with the account.
				_displayName = _props.getProperty("user")+"@"+_props.getProperty("host");
				_props.setProperty("displayname", _displayName);
			}
			
		} 
		else if(_props.getProperty("category").equals("calendar.exchange"))
		{
			_type = AccountType.ExchangeAccount;
			if(_displayName == null)
			{
				_displayName = _props.getProperty("user")+"@"+_props.getProperty("host");
				_props.setProperty("displayname", _displayName);
			}
		}
	}
	/**
	 * @param props
	 */
	public CalendarAccount(Properties props)
	{
		_listenerHelper= new ListenerHelper(this);
		_listenerHelper.setNotifyOnEDT(true);
		
		_props = props;
		
		_displayName = this._props.getProperty("displayname");
		
		_style = _props.getProperty("defaultstyle");
		if(_props.getProperty("category").equals("calendar.local"))
		{
			//initialize local calendar store
			CachedCalendarSession session = (CachedCalendarSession)SessionFactory.getCachedSession(props);
			try {
				session.connect();
				_store = session.getCalStore();
				_store.open();
				_defaultId = _store.getDefaultCalendarId();
				_isConnected =true;
				_onLine = true;
				// Must follow setting _isConnected, otherwise getCalendars returns null without
				// loading.
				getCalendars();
				_type = AccountType.LocalAccount;
				if(_displayName == null)
				{
					this._displayName = CalendarController.getCalendarController().getResourceAsString("account.local.defaultname");
					_props.setProperty("displayname", _displayName);
				}
			} catch (ServiceException e) {
				//the account stays disconnected
			}
		} 
		else if(_props.getProperty("category").equals("calendar.socs"))
		{
			_type = AccountType.SunONEAccount;
			if(_displayName == null)
			{
				_displayName = _props.getProperty("user")+"@"+_props.getProperty("host");
				_props.setProperty("displayname", _displayName);
			}
			
		} 
		else if(_props.getProperty("category").equals("calendar.exchange"))
		{
			_type = AccountType.ExchangeAccount;
			if(_displayName == null)
			{
				_displayName = _props.getProperty("user")+"@"+_props.getProperty("host");
				_props.setProperty("displayname", _displayName);
			}
		}
		// "1" selects "https" and any other value "http"; with no "useSSL" property "protocol" is
		// left as it is.
		if(null != this._props.getProperty("useSSL"))
		{
			if(_props.getProperty("useSSL").equals("1"))
			{
				_props.setProperty("protocol", "https");
			}
			else
			{
				_props.setProperty("protocol", "http");
			}
		}
	}
	
	public boolean isDefault(){
		if(null!= _props.getProperty("default") && _props.getProperty("default").equals("1"))
			return true;
		else
			return false;
	}

	public boolean isConnected() {
		return _isConnected;
	}
	
	/**
	 * Does nothing when already connected or when restoreConnection returns null. On success the
	 * store is taken from the returned account, the loaded list is emptied and "Connected" fires
	 * with this account.
	 */
	public void connect(Frame frame){
		if(!_isConnected)
		{
			try {
				CalendarAccount account = AccountConnectManager.restoreConnection( frame, _props);
				if(account!= null)
				{
					this._store =account.getStore();
					if(_calendars != null) 
						_calendars.clear();
					this._defaultId = _store.getDefaultCalendarId();
					this._isConnected = true;
					this._onLine = true;
					this._listenerHelper.firePropertyChange("Connected", null, this);
				}
			} catch (ServiceException e) 
			{
				e.printStackTrace();
			}
		}
		
	}

	public Properties getProperties() {
		return _props;
	}
	
	@Override
	public String toString()
	{
		return _displayName;
	}
	
	/**
	 * Loads the list once and afterwards returns a copy of it. The store decides the source: a
	 * SOCSCalendarStore gives only subscribed calendars, an ExchangeCalendarStore gives all
	 * calendars plus the saved subscriptions and the LDAP folder, and any other store gives all
	 * calendars.
	 */
	public AbstractCalendar[] getCalendars() 
	{
		AbstractCalendar[] result;
		if(!_isConnected)
			return null;
		
		try {
		if(_calendars == null)
		{
			_calendars = new ArrayList<AbstractCalendar>();
			List<ICalendar> icals = null;
			if(this._store.getOnlineStore() instanceof SOCSCalendarStore )
			{
				icals = _store.getSubscribedCalendars("/", false);
			}	
			else if(this._store.getOnlineStore() instanceof ExchangeCalendarStore)
			{
				icals = this._store.getCalendars("/",false);
				// Runs before the loop below, so subscribed calendars sit ahead of the store's own
				// calendars in _calendars.
				this.loadSubscribedCalendars();
				this.loadLdapFolder();
			}
			else
				{
				icals = this._store.getCalendars("/", false);
				}
			
			for(ICalendar ical : icals)
			{
				AbstractCalendar calendar = new MemoryCachedCalendar((CachedICalendar)ical, _props);
				// Calendars start hidden; only a LocalAccount's calendars are opened and shown
				// right away.
				calendar.setVisible(false);
				// With _defaultId "home", the calendar named "home/" gets the account's default
				// style.
				if(calendar.getName().equals(_defaultId+"/"))
				{	
					calendar.setEventStyle(CalendarController.getCalendarController().getStyle(getDefaultStyle()));
				}
				
				if(getAccountType().equals(AccountType.LocalAccount)){
					calendar.open();
					calendar.setVisible(true);
				}
				
				_calendars.add(calendar);
			}	
		}
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		// The returned array is a separate copy; changing it does not change _calendars. After a
		// ServiceException it holds whatever was added before the failure.
		result = new AbstractCalendar[_calendars.size()];
		_calendars.toArray(result);

		return result;
	}

	/**
	 * Throws when the store already has a calendar of that name or when createCalendar returns
	 * null. Otherwise the calendar is opened, named, styled, appended to _calendars and announced,
	 * so getCalendars must have created the list first.
	 */
	public AbstractCalendar createNewCalendar(String name, Properties props) 
		throws ServiceException
	{
		CachedICalendar ical = null;
		AbstractCalendar calendar = null;
		CalendarController controller =CalendarController.getCalendarController();
		ical = _store.getCalendar(name);
		
		if(ical == null)
		{		
				ical = _store.createCalendar(name, props);
				if(ical!= null)
				{				
					// opened as the calendar, which then closes it
					calendar = new MemoryCachedCalendar(ical, this._props);
					calendar.open();
					ical.setDisplayName(name);
					
					//initialize the style of calendar
					if(name.equals(_defaultId+"/"))
					{
						// The default calendar takes the account style; every other one takes the
						// controller's next style.
						calendar.setEventStyle(controller.getStyle(this._style));
					}
					else
					{
						EventStyle style = CalendarController.getCalendarController().getNextStyle();
						 calendar.setEventStyle(style);
					}
					_calendars.add(calendar);
					_listenerHelper.firePropertyChange("createNewCalendarunderthisAccount", this, calendar);
					return calendar;
				}
				else
				{
					
					throw new ServiceException("create calendar"+ name + "  failed");
				}
		}
			
		else
		{
			throw new ServiceException("calendar "+name+" already exists, please input again.");
		}
		
				
	}
	
	/**
	 * Returns null without creating anything when the parent's connection properties differ from
	 * this account's.
	 */
	public AbstractCalendar createSubCalendar(  AbstractCalendar cal, String name, Properties properties) 
		throws ServiceException
	{
		Properties props = new Properties();
		cal.getConnectionProperties(props);
		// Properties compares all entries, so every key and value must match.
		if( props.equals(_props))
		{
			String path = cal.getName();
			// A parent "work/" and name "x" give "work/x"; a parent "work" gives the same path
			// with the slash added.
			if(path.endsWith("/"))
			{
				path= path+name;
			}else{
				path =path + "/"+ name;			
			}
			AbstractCalendar [] subcals = cal.getSubCalendars();
			if(subcals != null)
			{
				for(AbstractCalendar subcal : subcals)
				{
					if(path.equals(subcal.getCalID()))
					{
						throw new ServiceException("calendar "+name+" already exists, please input again.");
					}
				}
			}
			CachedICalendar ical = null;
			ical = _store.createCalendar(path, properties);
			if(ical!= null)
			{
				//initialize the style of calendar
				AbstractCalendar calendar = null;
				if(properties == null)
				{
					// Without explicit properties the new calendar is wrapped with the account's
					// own properties.
					calendar= new MemoryCachedCalendar(ical, this._props);
				}
				else
				{
					calendar = new MemoryCachedCalendar(ical, properties);
				}
				// opened as the calendar, which then closes it
				calendar.open();
				ical.setDisplayName(name);
				
				// A sub calendar goes only into its parent, not into _calendars.
				cal.addSubCalendars(calendar);
				_listenerHelper.firePropertyChange("createNewCalendarunderthiscalendar", cal, calendar);
				return calendar;
			}else
			{				
				throw new ServiceException("create calendar"+ name + "  failed");
			}
		}				
		return null;
	}
	
	public void addCalendar(AbstractCalendar calendar)
	{
		_calendars.add(calendar);
		_listenerHelper.firePropertyChange("addCalendar", null, calendar);
	}
	
	/**
	 * Same as addCalendar except for the event name; only addSubscribedCalendars calls it.
	 */
	private void subscribeCalendar(AbstractCalendar calendar)
	{
		_calendars.add(calendar);
		_listenerHelper.firePropertyChange("subscribeCalendar", null, calendar);
	}
	
	public void removeCalendar(AbstractCalendar selectedCalendar) 
		throws ServiceException
	{
		// The calendar leaves the list only once the store deleted it. If the delete throws, it
		// stays, and no "deleteCalendar" event is fired.
		_store.deleteCalendar(selectedCalendar.getName());
		_calendars.remove(selectedCalendar);
		// a sub calendar leaves its parent too, before the listeners rebuild from the list
		for(AbstractCalendar top : _calendars)
			dropSubCalendar(top, selectedCalendar);
		_listenerHelper.firePropertyChange("deleteCalendar", selectedCalendar, null);
	}
	
	/**
	 * Drops cal from the loaded sub calendars below parent.
	 */
	private static void dropSubCalendar(AbstractCalendar parent, AbstractCalendar cal)
	{
		// remove returns false when cal is not a direct child, and only then does the search go a
		// level deeper; a null child list ends that branch.
		if(parent._subCalendars != null && !parent._subCalendars.remove(cal))
		{
			for(AbstractCalendar sub : parent._subCalendars)
				dropSubCalendar(sub, cal);
		}
	}

	public CachedCalendarStore getStore() {
		return _store;
	}
	
	public LdapContactFolder getLdapContactFolder()
	{
		return _ldapFolder;
	}
	
	/**
	 * Builds a "contact.ldap" session from the account's "contact.*", "email" and "password"
	 * entries and opens its folder. It returns with no folder if host or port is missing or empty.
	 * Connection failures only print the trace.
	 */
	private void loadLdapFolder() 
	{
        Properties props = new Properties();
        props.setProperty("category", "contact.ldap");
        
        String host = (String)this._props.get("contact.host");
        if(host == null || host.equals(""))
        {
        	return ;
        }
        props.setProperty( "host", host);
        
        String port = (String)this._props.get("contact.port");
        if(port == null || port.equals(""))
        {
        	return ;
        }
        props.setProperty("port", port);
        props.setProperty("contact.ldap.anonymous", "false");
        
        String user = (String)this._props.get("email");
        if( user != null)
        {
        	props.setProperty( "user", user );
        }	        
        props.setProperty( "password", (String)this._props.get("password"));
        
        boolean bUseSSL = ((String)this._props.get("contact.useSSL")).equals("1");
        if(bUseSSL)
        {
        	props.setProperty( "contact.ldap.ssl","true" );
        } 
        else 
        {
        	props.setProperty( "contact.ldap.ssl", "false");
        }
        String ldapVersion = (String)this._props.get("contact.ldapVersion");
        if(ldapVersion != null)
        {
            props.setProperty("contact.ldap.version", ldapVersion);
        }

        props.setProperty( "contact.ldap.searchscope", "2" );
        props.setProperty( "contact.ldap.searchlimit", "100");
        
        String baseDN = (String)this._props.get("contact.basedn");
        if(baseDN != null)
        {
	        props.setProperty( "contact.ldap.searchDN", baseDN);
        }
	        
        Session session = SessionFactory.getSession( props );
        try
        {
            session.connect();
            Store store =  session.getStore();
            store.open();
            // The field is set only after the store opened, so an earlier failure leaves
            // _ldapFolder null.
            _ldapFolder = (LdapContactFolder)store.getFolder();
            _ldapFolder.open();
        }
        catch ( ServiceException se )
        {
            se.printStackTrace(  );
        }
	}
	
	/**
	 * Closes the folder, then its store, then the session; the field is cleared only when these
	 * steps ran without a ServiceException, and a null field makes a repeat call do nothing.
	 */
	private void closeLdapFolder()
	{
        try {
        		if(this._ldapFolder != null ){
	        		Store store = this._ldapFolder.getStore();
                    this._ldapFolder.close();
                    if(store != null) {
                    	Session session = store.getSession(  );
                        store.close();
				if( session != null )
					session.disconnect();
			}
                    _ldapFolder = null;
        		}
		} catch (ServiceException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Releases only the LDAP folder; the calendar store is not touched here.
	 */
	public void close(){
		closeLdapFolder();
	}
}
