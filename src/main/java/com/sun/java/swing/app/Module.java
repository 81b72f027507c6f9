package com.sun.java.swing.app;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.Icon;

/**
 * A class for specifying the configuration of a particular
 * data model.  One or more Modules can be specified as a
 * part of the configuration of an Application.
 * <p>
 * A Module serves as a container or provider that holds application-wide
 * information.  It encapsulates the application data (model), configuration
 * options (Preferences), and defaults.  It is used to tie together related
 * functionality within the application, and where one module can need
 * data from another.
 * 
 * @see Application
 * @see Defaults
 * @see Preferences
 */
public class Module {

    /** The resources available for this Module. */
    private Map<String, Object> _resources;

    /**
     * The logger used by the trace and log methods.
     */
    private Logger _logger;

    /**
     * The Preferences (if previously requested) that can be used to save
     * state related to this module.
     */
    private Preferences _preferences;
    
    /**
     * The defaults for actions and UI components associated with this
     * model.
     */
    private Defaults _defaults;

    /**
     * Creates a Module.  If an <code>Application</code> instance exists,
     * the new Module is added to it automatically by invoking
     * {@link Application#addModule(Module)}.
     */
    public Module() {
        // This runs inside the base constructor, so addModule receives a subclass instance whose
        // own constructor has not run yet. Without an Application instance the module stays
        // unregistered.
        if ( Application.getInstance() != null ) {
            Application.getInstance().addModule( this );
        }
    }

    /**
     * Invoked when this model becomes the active model, typically as the
     * result of a user action.  Re-loads the defaults via {@link #updateUI}.
     */
    protected void activate() {
        // activate reloads the defaults each time it is called.
        updateUI();
    }

    /**
     * Invoked when this model is deactivated, typically as the result of
     * another (may be the same instance) model becoming active.  No-op
     * implementation.
     */
    protected void deactivate() {
    }
    
    /**
     * Re-loads the defaults associated with this Module.
     */
    public void updateUI() {
        loadDefaults();
    }
    
    /**
     * Creates the Defaults instance for this Module.  The default
     * implementation returns the Defaults instance representing all defaults
     * in the package containing this Module class.
     */
    protected Defaults createDefaults() {
        try {
            return new DefaultsLoader().load( getClass().getPackage().getName() );
        } catch ( ParseException pe ) {
            // A parse failure is reported to the Application and leaves the defaults null.
            Application.getInstance().uncaughtException( pe );
            return null;
        }
    }

    /**
     * Re-loads the defaults for the UI items associated with this Module.  
     * This method replaces the current <code>Defaults</code> instance with
     * a newly created <code>Defaults</code> instance.
     * 
     * @see #createDefaults
     * @see #getDefaults
     */
    void loadDefaults() {
        // Replaces the defaults unconditionally, including with null.
        _defaults = createDefaults();
    }

    /**
     * Returns the <code>Defaults</code> instance associated with this
     * Module.  It contains the default values for all the actions and UI
     * components defined within the associated resources file.
     * 
     * @return Defaults.
     */
    public Defaults getDefaults() {
        // Null until loadDefaults has run through updateUI or activate; the constructor does not
        // load them.
        return _defaults;
    }
    
    /**
     * Returns the Preferences available for this Module.  The returned
     * instance is created using the object returned from
     * {@link #getPreferencesKey}.
     */
    public Preferences getPreferences() {
        synchronized (this) {
            if ( _preferences == null ) {
                // The lock makes getPreferencesKey run once per module.
                _preferences = new Preferences( getPreferencesKey() );
            }
        }
        return _preferences;
    }

    /**
     * Returns the instance that will be used for the Preferences instance
     * used by this Module.  The return value will be passed to the
     * Preferences constructor and should be something unique for the
     * particular instance of the Module.  The default implementation returns
     * a reference to the Module itself.
     */
    protected Object getPreferencesKey() {
        // Preferences picks its node from the key's class only, so all modules of one class share
        // a node unless a key of another class is returned.
        return this;
    }

    public void log( Level level, String message, Throwable thrown ) {
        getLogger().log( level, message, thrown );
    }

    public void log( String message, Throwable thrown ) {
        getLogger().log( Level.INFO, message, thrown );
    }

    public void log( Object message ) {
        getLogger().info( message.toString() );
    }

    /**
     * Logs the message attributed to the calling class and method, taken
     * from the current thread's stack trace.
     */
    public void trace( Object message ) {
        Thread currentThread = Thread.currentThread();
        StackTraceElement[] sts = currentThread.getStackTrace();
        // Element 4 is taken as the log source. On a stack of 4 or fewer frames the message is
        // logged without source class or method.
        if(sts != null && sts.length > 4) {
            StackTraceElement ste = sts[4];
            String fileName = ste.getFileName();
            String className = ste.getClassName();
            String methodName = ste.getMethodName();
            int line = ste.getLineNumber();
            LogRecord record = new LogRecord(Level.INFO, message.toString());
            record.setSourceClassName(className);
            record.setThreadID((int)currentThread.getId());
            record.setSourceMethodName(methodName);
            getLogger().log(record);
        } else {
            log(message.toString());
        }
    }

    /**
     * Java tries varargs only after the other overloads, so a single argument goes to log(Object).
     * This one serves zero, three or more arguments, or an explicit array.
     */
    public void log( Object... message ) {
        getLogger().info( Arrays.asList( message ).toString() );
    }

    /**
     * Returns the logger used by this Module.  A default logger is created with
     * the same name as this class when this method is first called.
     *
     * @return the logger used by this Module
     */
    private Logger getLogger() {
        synchronized (this) {
            if ( _logger == null ) {
                // Named after the runtime class, so each subclass logs under its own name.
                _logger = Logger.getLogger( getClass().getName() );
            }
        }
        return _logger;
    }

    /**
     * Returns the name of the ResourceBundle to use when loading resources for
     * this Module.  By default, the name of the bundle will be constructed using
     * the following string:
     * <p>
     * <pre>
     * getClass().getPackage().getName() + ".resources.Resources"
     * </pre>
     * This method is invoked the first time resources are looked up using any
     * of the getResourceAsXXX() methods.
     */
    protected String getResourceBundleName() {
        return getClass().getPackage().getName() + ".resources.Resources";
    }

    /**
     * Returns the resource that matches the given key.  The resource is
     * returned using <code>toString()</code>.  If the key is not defined,
     * a placeholder string is returned.
     *
     * @param key the key of the resource
     * @throws MissingResourceException if the resource bundle for this model
     *         cannot be found
     */
    public String getResourceAsString( String key ) {
        Object value = getResourceAsObject( key );
        if ( value != null ) {
            // Missing keys are printed to standard output and give a fixed placeholder instead of
            // null, so callers always get a string.
            return value.toString();
        }
        System.out.println( "Missing resource: Key=[" + key + "] Value=[" + value + "]" );
        return "[CR6190624]";
    }

    /**
     * Returns the resource that matches the given key.  The resource is
     * returned as an <code>int</code>.
     *
     * @param key the key of the resource
     * @throws MissingResourceException if the resource bundle for this model
     *         cannot be found
     * @throws NumberFormatException if the value bound by the given key cannot
     *         be interpreted as an integer
     */
    public int getResourceAsInt( String key ) throws NumberFormatException {
        // A missing key gives a null value, and the toString call below then throws
        // NullPointerException.
        Object value = getResourceAsObject( key );
        if ( value instanceof Integer ) {
            return ( ( Integer ) value ).intValue();
        }
        // Values stored as text are parsed, e.g. "42" gives 42.
        return Integer.parseInt( value.toString() );
    }

    /**
     * Returns the Icon resource that matches the given key.  The current
     * implementation always returns <code>null</code>.
     *
     * @param key the key of the resource
     */
    public Icon getResourceAsIcon( String key ) throws MissingResourceException {
        return null;
    }

    /**
     * Returns the resource that matches the given key.  In contrast to the
     * other methods, this method does nothing to the bound resource and simply
     * returns whatever was associated directly with the resource's key, or
     * <code>null</code> if the key is not defined.
     *
     * @param key the key of the resource
     * @throws MissingResourceException if the resource bundle for this model
     *         cannot be found
     */
    public Object getResourceAsObject( String key ) throws MissingResourceException {
        synchronized (this) {
            // The whole bundle is copied once, for the default locale at the first lookup. Later
            // locale changes are not picked up.
            if ( _resources == null ) {
                _resources = new HashMap<String, Object>();
                ResourceBundle bundle = ResourceBundle.getBundle(
                        getResourceBundleName(), Locale.getDefault() );
                Enumeration bundleKeys = bundle.getKeys();
                while ( bundleKeys.hasMoreElements() ) {
                    String resourceKey = ( String ) bundleKeys.nextElement();
                    _resources.put( resourceKey, bundle.getObject( resourceKey ) );
                }
            }
        }
        return _resources.get( key );
    }
}
