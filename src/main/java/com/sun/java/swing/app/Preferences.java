package com.sun.java.swing.app;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

/**
 * A class for managing persisted user configuration settings for a particular
 * class.  Preferences can be retrieved and set using this class, and related
 * methods are provided for restoring and maintaining the layout of
 * JSplitPanes and locations and sizes of windows.
 * <p>
 * Similar to how a <code>Properties</code> instance can be accessed (from a 
 * <code>java.util</code> class used to persist name/value pairs just as
 * this class does), any key can be used to store/retrieve a value indicated
 * by the key.  Persisting detailed security settings and other such details
 * are outside the scope of this class.  It is intended to be a lightweight
 * storage mechanism for remembering simple things like which checkbox the
 * user selected in their preferences dialog, size of dialogs, etc.
 * <p>
 * Registered listeners are notified of changed values via the standard
 * {@link java.beans.PropertyChangeEvent}.
 */
public class Preferences {

    /**
     * ListenerHelper handles maintaining PropertyChangeListeners and
     * firing PropertyChangeEvents.
     */
    private ListenerHelper _listenerHelper;

    /**
     * The underlying preferences node in which the values are stored.
     */

    private java.util.prefs.Preferences _prefs;

    /**
     * Back pointer to the object that is responsible for these preferences.
     * Based on the object's class, a preferences node is created using
     * {@link java.util.prefs.Preferences#userNodeForPackage(Class)}.
     */
    private Object _object;

    /**
     * Keys provided to help persist information about accounts.
     * <p>
     * The first
     * is a simple key to keep track of how many accounts have been
     * subscribed to before.  The second is a prefix used to store information
     * about the accounts.
     */
    public static String ACCOUNT_COUNT = "account.count";

    public static String ACCOUNT_PREFIX = "account.";

    public static String ACCOUNT_EXCHANGE_SUBSCRIBED =
        "account.exchange.subscribed";

    /**
     * Window values are stored as "window.<key>.<field>", e.g. key "main" gives "window.main.x"
     * and "window.main.style".
     */
    private final String WINDOW_PREFIX = "window";

    /**
     * Divider positions are stored as "panel.<key>.location".
     */
    private final String PANEL_PREFIX = "panel";

    /**
     * Creates a new Preferences instance using the given <code>object</code>
     * as a reference for it.  The instance's Class is used to create the
     * persisted preferences node.
     *
     * @param object the object used to refer to the preferences
     */
    public Preferences( Object object ) {
        _object = object;
        // The node depends only on the package of the object's class, so Preferences over objects
        // from the same package share one key space.
        _prefs = java.util.prefs.Preferences.userNodeForPackage( object.getClass() );
    }

    /**
     * Puts the value of the given String preference.
     * The value replaces any existing value for this key.
     *
     * @param key the key of the preference
     * @param value the new value for the preference
     */
    public void put( String key, String value ) {
        // Reading with a null default lets an unset key count as a change: an unset key or a
        // different value writes and fires, and an equal value does nothing.
        String old = get( key, ( String ) null );
        if ( ( old != null && !old.equals( value ) )
                || ( old == null && value != null ) ) {
            _prefs.put( key, value );
            // The helper exists only after a listener has been added; until then changes are
            // stored without events.
            if ( _listenerHelper != null ) {
                _listenerHelper.firePropertyChange( key, old, value );
            }
        }
    }

    /**
     * Returns the String value of the given preference.
     * The default is returned if the preference is not set.
     * Users are advised to call {@link #put(String, String)} at
     * least once to ensure that the preference exists, prior to accessing
     * the preference here.
     *
     * @param key the key of the preference
     * @param defaultValue the default value for the preference
     * @return the preference value with the given key
     */
    public String get( String key, String defaultValue ) {
        return _prefs.get( key, defaultValue );
    }
    
    /**
     * Returns a properties instance based on the given preference.
     * The default is returned if the preference is not set.
     * Users are advised to call {@link #put(String, Properties)} at
     * least once to ensure that the preference exists, prior to accessing
     * the preference here.
     * <p>
     * If the given key preference exists, a properties instance is
     * created and returned.
     *
     * @param key the key of the preference
     * @param defaultValue the default value for the preference
     * @return the preference value with the given key
     */
    public Properties get( String key, Properties defaultValue ) {
        // Properties are kept as a byte array. A value the node cannot decode as one gives null
        // here, and then the default is returned.
        byte[] valueAsBytes = _prefs.getByteArray( key, null );
        if ( valueAsBytes != null ) {
            Properties properties = new Properties();
            try {
                properties.load( new ByteArrayInputStream( valueAsBytes ) );
            } catch ( IOException ioe ) {
            }
            return properties;
        }
        return defaultValue;
    }

    /**
     * Puts the contents of the given <code>Properties</code> instance.
     * If the <code>Properties</code> instance is <code>null</code>,
     * this operation becomes the equivalent of calling <code>put("key","")</code>.
     *
     * @param key the key of the preference
     * @param value the new value for the preference
     */
    public void put( String key, Properties value ) {
        // Only this null branch fires an event, through put(String, String). The non-null branch
        // writes bytes without notifying listeners.
        if ( value == null ) {
            put( key, "" );
        } else {
            ByteArrayOutputStream valueAsOutputStream = new ByteArrayOutputStream();
            try {
                // store writes a comment line with a timestamp, so equal contents still produce
                // different bytes.
                value.store( valueAsOutputStream, "" );
                _prefs.putByteArray( key, valueAsOutputStream.toByteArray() );
            } catch ( IOException e ) {
                // ignore
            }
        }
    }
    
    /**
     * Puts the int value of the given preference.
     * The value replaces any existing value for this key.
     *
     * @param key the key of the preference
     * @param value the new value for the preference
     */
    public void put( String key, int value ) {
        int old = get( key, 0 );
        // Writes when the value differs, or when the stored value is 0, which is also what an
        // unset key reads as. Putting 0 over 0 writes again, and the listener helper then drops
        // the event because old equals new.
        if ( old != value || old == 0 ) {
            _prefs.putInt( key, value );
            if ( _listenerHelper != null ) {
                _listenerHelper.firePropertyChange( key, old, value );
            }
        }
    }

    /**
     * Returns the int value of the given preference.
     * The default is returned if the preference is not set.
     * Users are advised to call
     * {@link #put(String, int)} at
     * least once to ensure that the preference exists, prior to accessing
     * the preference here.
     *
     * @param key the key of the preference
     * @param defaultValue the default value for the preference
     * @return the preference value with the given key
     */
    public int get( String key, int defaultValue ) {
        return _prefs.getInt( key, defaultValue );
    }

    /**
     * Puts the value of the given preference.
     * The value replaces any existing value for this key.
     *
     * @param key the key of the preference
     * @param value the new value for the preference
     */
    public void put( String key, boolean value ) {
        boolean old = get( key, false );
        // Skips only a true over true write. A false over false write still happens, and the
        // helper drops its event.
        if ( ( !old ) || ( old && !value ) ) {
            _prefs.putBoolean( key, value );
            if ( _listenerHelper != null ) {
                _listenerHelper.firePropertyChange( key, old, value );
            }
        }
    }

    /**
     * Returns the value of the given preference.
     * The default is returned if the preference is not set.
     * Users are advised to call
     * {@link #put(String, boolean)} at
     * least once to ensure that the preference exists, prior to accessing
     * the preference here.
     *
     * @param key the key of the preference
     * @param defaultValue the default value for the preference
     * @return the preference value with the given key
     */
    public boolean get( String key, boolean defaultValue ) {
        return _prefs.getBoolean( key, defaultValue );
    }

    /**
     * Puts the value of the given preference.
     * The value replaces any existing value for this key.
     *
     * @param key the key of the preference
     * @param value the new value for the preference
     */
    public void put( String key, long value ) {
        long old = get( key, 0 );
        // Same rule as the int overload, with 0 for an unset key.
        if ( old != value || old == 0 ) {
            _prefs.putLong( key, value );
            if ( _listenerHelper != null ) {
                _listenerHelper.firePropertyChange( key, old, value );
            }
        }
    }

    /**
     * Returns the value of the given preference.
     * The default is returned if the preference is not set.
     * Users are advised to call
     * {@link #put(String, long)} at
     * least once to ensure that the preference exists, prior to accessing
     * the preference here.
     *
     * @param key the key of the preference
     * @param defaultValue the default value for the preference
     * @return the preference value with the given key
     */
    public long get( String key, long defaultValue ) {
        return _prefs.getLong( key, defaultValue );
    }

    /**
     * Puts the value of the given preference.
     * The value replaces any existing value for this key.
     *
     * @param key the key of the preference
     * @param value the new value for the preference
     */
    public void put( String key, double value ) {
        double old = get( key, 0.0 );
        if ( old != value || old == 0 ) {
            _prefs.putDouble( key, value );
            if ( _listenerHelper != null ) {
                _listenerHelper.firePropertyChange( key, old, value );
            }
        }
    }

    /**
     * Returns the value of the given preference.
     * The default is returned if the preference is not set.
     * Users are advised to call
     * {@link #put(String, double)} at
     * least once to ensure that the preference exists, prior to accessing
     * the preference here.
     *
     * @param key the key of the preference
     * @param defaultValue the default value for the preference
     * @return the preference value with the given key
     */
    public double get( String key, double defaultValue ) {
        return _prefs.getDouble( key, defaultValue );
    }

    /**
     * Puts the value of the given preference.
     * The value replaces any existing value for this key.
     *
     * @param key the key of the preference
     * @param value the new value for the preference
     */
    public void put( String key, float value ) {
        // The old value is read as a double, so the comparison is done in double and listeners
        // receive Double values.
        double old = get( key, 0.0 );
        if ( old != value || old == 0 ) {
            _prefs.putFloat( key, value );
            if ( _listenerHelper != null ) {
                _listenerHelper.firePropertyChange( key, old, value );
            }
        }
    }

    /**
     * Returns the value of the given preference.
     * The default is returned if the preference is not set.
     * Users are advised to call
     * {@link #put(String, float)} at
     * least once to ensure that the preference exists, prior to accessing
     * the preference here.
     *
     * @param key the key of the preference
     * @param defaultValue the default value for the preference
     * @return the preference value with the given key
     */
    public float get( String key, float defaultValue ) {
        return _prefs.getFloat( key, defaultValue );
    }
    
    /**
     * Puts the value of the given preference.
     * The value replaces any existing value for this key.
     *
     * @param key the key of the preference
     * @param value the new value for the preference
     */
    public void put( String key, byte[] value ) {
        byte[] old = get( key, ( byte[] ) null );
        // Always writes. Arrays compare by identity in the listener helper, so any non-null old
        // and new fire an event even with equal contents.
        _prefs.putByteArray( key, value );
        if ( _listenerHelper != null ) {
            _listenerHelper.firePropertyChange( key, old, value );
        }
    }

    /**
     * Returns the value of the given preference.
     * The default is returned if the preference is not set.
     * Users are advised to call
     * {@link #put(String, byte[])} at
     * least once to ensure that the preference exists, prior to accessing
     * the preference here.
     *
     * @param key the key of the preference
     * @param defaultValue the default value for the preference
     * @return the preference value with the given key
     */
    public byte[] get( String key, byte[] defaultValue ) {
        return _prefs.getByteArray( key, defaultValue );
    }
    /**
     * Removes the preference with the given <code>key</code> from the 
     * Preferences.
     * Calling {@link #get(String, boolean)} after this
     * method is invoked will result in the default value passed in to the
     * get method being returned to the caller.
     *
     * @param key key of the preference
     */
    public void remove( String key ) {
        // The null to null event passes the helper's null check and is delivered, so listeners see
        // removals.
        _prefs.remove( key );
        if ( _listenerHelper != null ) {
            _listenerHelper.firePropertyChange( key, null, null );
        }
    }

    /**
     * Adds a PropertyChangeListener to the listener list.
     * The listener is registered for all properties.
     * <p>
     * A PropertyChangeEvent will get fired in response to changing
     * a preference value and when a preference is removed.
     *
     * @param listener the PropertyChangeListener to be added
     * @see #removePropertyChangeListener
     */
    public void addPropertyChangeListener( PropertyChangeListener listener ) {
        // Created on the first listener, with this Preferences as the event source.
        if ( _listenerHelper == null ) {
            _listenerHelper = new ListenerHelper( this );
        }
        _listenerHelper.addPropertyChangeListener( listener );
    }

    /**
     * Removes a PropertyChangeListener from the listener list.
     * This removes a PropertyChangeListener that was registered
     * for all properties.
     * If <code>listener</code> was added more than once to the same event
     * source, it will be notified one less time after being removed.
     * If <code>listener</code> is <code>null</code>, or was never added,
     * no exception is thrown and no action is taken.
     *
     * @param listener the ProperyChangeListener to be removed
     * @see #addPropertyChangeListener
     */
    public void removePropertyChangeListener( PropertyChangeListener listener ) {
        if ( _listenerHelper != null ) {
            _listenerHelper.removePropertyChangeListener( listener );
        }
    }

    /**
     * Adds a PropertyChangeListener for a specific preference key.  The
     * listener will be called when the value for that key changes.
     * <p>
     * If the listener is <code>null</code>, no action is taken.
     *
     * @param propertyName the key of the preference to listen on
     * @param listener the listener to add
     * @see PropertyChangeEvent
     */
    public synchronized void addPropertyChangeListener( String propertyName,
            PropertyChangeListener listener ) {
        if ( _listenerHelper == null ) {
            _listenerHelper = new ListenerHelper( this );
        }
        _listenerHelper.addPropertyChangeListener( propertyName, listener );
    }

    /**
     * Removes a PropertyChangeListener registered for a specific preference
     * key.
     * <p>
     * If the listener is <code>null</code>, no action is taken.
     *
     * @param propertyName the key of the preference
     * @param listener the listener to remove
     */
    public synchronized void removePropertyChangeListener( String propertyName,
            PropertyChangeListener listener ) {
        if ( _listenerHelper != null ) {
            _listenerHelper.removePropertyChangeListener( propertyName, listener );
        }
    }
    
    /**
     *Objects used to track moving of the windows.
     */
    private class WindowTracker extends ComponentAdapter {
        String _key;
        boolean _trackSize;
        
        public WindowTracker(String key, boolean trackSize) {
            _key = key;
            _trackSize = trackSize;
        }
        
        public void componentMoved(ComponentEvent ce) {
            // With size tracking a move stores all bounds; without it only x and y are stored.
            // Resizes are ignored when size is not tracked.
            if(_trackSize) {
                saveWindowBounds( (Window)ce.getComponent(), _key );
            }
            else {
                saveWindowLocation( (Window)ce.getComponent(), _key );
            }
        }
        
        public void componentResized(ComponentEvent ce) {
            if(_trackSize) {
                saveWindowBounds( (Window)ce.getComponent(), _key );
            }
        }
    }

    /**
     * Stores the show style and the current bounds of the window.
     * @param window the window whose bounds are stored
     * @param key The values are stored under a key in the form of
     * "window.KEY". Where KEY represents the key that was passed into the method.
     */
    private void saveWindowBounds(Window window, String key) {
        // The style is saved first. Each move or resize then writes every field, and each write
        // may fire its own event.
        saveWindowShowStyle(window, key);
        String prefix = WINDOW_PREFIX+"."+key+".";
        //Gets the current window bounds and stores the data
        Rectangle bounds = window.getBounds();
        put(prefix+"x", bounds.x);
        put(prefix+"y", bounds.y);
        put(prefix+"width", bounds.width);
        put(prefix+"height", bounds.height);
    }
    
    private void saveWindowLocation(Window window, String key) {
        saveWindowShowStyle(window, key);
        String prefix = WINDOW_PREFIX+"."+key+".";
        //Gets the current window bounds and stores the data
        Rectangle bounds = window.getBounds();
        put(prefix+"x", bounds.x);
        put(prefix+"y", bounds.y);
    }

    private void saveWindowShowStyle(Window window, String key) {
        int state;
        try {
            // Only JFrame is asked for its state; every other window, including a plain Frame,
            // records Frame.NORMAL.
            state = ((JFrame)window).getExtendedState();
        }
        catch(ClassCastException e) {
            state = Frame.NORMAL;
        }
        String prefix = WINDOW_PREFIX+"."+key+".";
        put(prefix+"style", state);
    }

    public void registerWindowBounds(Window window, String key, int defX, int defY,
            int defWidth, int defHeight) {
        String prefix = WINDOW_PREFIX+"."+key+".";
        // An unset style reads as -1; the toolkit check below replaces any unsupported state with
        // Frame.NORMAL.
        int state = get(prefix+"style", -1);
        //Makes sure the operating system supports the state.
        if( !Toolkit.getDefaultToolkit().isFrameStateSupported( state ) )
            {
            state = Frame.NORMAL;
            }
        //Maximize the window
        if( state == Frame.MAXIMIZED_BOTH ) {
            //Set the default bounds in the normal state first, so that they
            //are used when the window returns to its non-maximized size.
            window.pack();
            ((JFrame)window).setExtendedState( JFrame.NORMAL );
            // This branch casts to JFrame and is the only one that makes the window visible; in
            // the other branch the caller must show it.
            window.setBounds(defX, defY, defWidth, defHeight);
            ((JFrame)window).setExtendedState( Frame.MAXIMIZED_BOTH );
            //Show the window.
            window.setVisible(true);
        }
        //Restore the size of the window
        else{
            prefix = WINDOW_PREFIX+"."+key+".";
            // An x of -1 marks no saved bounds, so y, width and height are read only when x was
            // saved. A window really saved at x = -1 is treated as unsaved.
            int x = get(prefix+"x", -1);
            if(x != -1) {
                int y = get(prefix+"y", defY);
                int w = get(prefix+"width", defWidth);
                int h = get(prefix+"height", defHeight);
                window.setBounds(x, y, w, h);
            }
            else{
                window.setBounds(defX, defY, defWidth, defHeight);
            }
        }
        //Create the listener to track the windows size.
        window.addComponentListener(new WindowTracker(key, true));
    }

    public void registerWindowLocation(Window window, String key, int defX, int defY) {
        String prefix = WINDOW_PREFIX+"."+key+".";
        int state = get(prefix+"style", -1);
        //Makes sure the operating system supports the state.
        if( !Toolkit.getDefaultToolkit().isFrameStateSupported( state ) ) {
            state = Frame.NORMAL;
        }
        if( state == Frame.MAXIMIZED_BOTH)
        {
            window.pack();
            ((JFrame)window).setExtendedState( JFrame.NORMAL );
            //We don't technically need these values, since when the frame is
            //maximized the defaults for the next setExtendedState will be the
            //maximized values for the window.
            window.setBounds(defX, defY, 800, 600);
            ((JFrame)window).setExtendedState( state );
            window.setVisible(true);
        }
        else
        {
            prefix = WINDOW_PREFIX+"."+key+".";
            // Same -1 rule as registerWindowBounds, applied to the location only.
            int x = get(prefix+"x", -1);
            if(x != -1) {
                int y = get(prefix+"y", defY);
                window.setLocation(x, y);
            }
            else{
                window.setLocation(defX, defY);
            }
        }
        // Location-only tracker, so later resizes are not stored.
        window.addComponentListener(new WindowTracker(key, false));
    }
    
    /**
     * This method stores the state of window, and remembers
     * if the state was maximized or not.
     * @param window
     * @param key
     * @param state Default state if none is already stored.
     */
    public void registerWindowShowStyle(Window window, String key, int state) {
        String prefix = WINDOW_PREFIX+"."+key+".";
        // A stored style overrides the state passed in.
        int s = get(prefix+"style", -1);
        if(s != -1) {
            state = s;
        }
        //Makes sure the operating system supports the state.
        if( !Toolkit.getDefaultToolkit().isFrameStateSupported( state ) ) {
            // Only MAXIMIZED_BOTH changes the window here; any other state just installs location
            // tracking.
            state = Frame.NORMAL;
        }
        //Maximize the window
        if( state == Frame.MAXIMIZED_BOTH ) {
            //Set the bounds in the normal state first, so that they
            //are used when the window returns to its non-maximized size.
            window.pack();
            ((JFrame)window).setExtendedState( JFrame.NORMAL );
            window.setBounds(0, 0, 800, 600);
            ((JFrame)window).setExtendedState( state );
            //Show the window.
            window.setVisible(true);
        }
        //Create the listener to track the windows location.
        window.addComponentListener(new WindowTracker(key, false));
    }

    public void registerPanelDividerLocation(JSplitPane pane, String key, int location) {
        String prefix = PANEL_PREFIX+"."+key+".";
        int l = get(prefix+"location", -1);
        // Only non-negative stored values override the given location; -1 means unset.
        if(l >= 0) {
            location = l;
        }
        pane.setDividerLocation(location);
        // Added after setDividerLocation, so restoring the position does not write it straight
        // back.
        pane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
            new JSplitListener(key));
    }

    public int getPanelDividerLocation(JSplitPane pane, String key, int location) {
        String prefix = PANEL_PREFIX+"."+key+".";
        // Reads the stored location without touching the pane, using the same lookup as
        // registerPanelDividerLocation.
        int l = get(prefix+"location", -1);
        if(l >= 0) {
            location = l;
        }
        return location;
    }
    
    /**
     * A class used to keep track of when the divider location of a JSplitPane changes.
     */
    private class JSplitListener implements PropertyChangeListener {
        private String _key;
        
        public JSplitListener(String key) {
            _key = key;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // This listener is only attached to JSplitPanes, in registerPanelDividerLocation.
            JSplitPane splitPane = (JSplitPane)evt.getSource();
            int location = splitPane.getDividerLocation();
            //Store location only if both the left and right components are visible.
            Component leftComp = splitPane.getLeftComponent();
            Component rightComp = splitPane.getRightComponent();
            // A location produced while one side is hidden or absent does not replace the stored
            // one.
            if(leftComp != null && leftComp.isVisible()) {
                if(rightComp != null && rightComp.isVisible()) {
                    put(PANEL_PREFIX+"."+_key+".location", location);
                }
            }
        }
    }
}
