package com.sun.java.swing.app;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.EventListener;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.SwingPropertyChangeSupport;

/**
 * A helper class for maintaining PropertyChangeListeners as well as
 * other EventListeners.  This class makes it easier to manage 
 * PropertyChangeListeners for those classes that don't extend
 * JComponent and therefore don't have that functionality built in.
 *
 * @see Module
 */
public class ListenerHelper {

    /**
     * Whether custom listener notification should occur on the EDT.
     */
    private boolean _notifyOnEDT = false;

    /**
     * The manager used for PropertyChangeListeners.
     */
    private SwingPropertyChangeSupport _changeSupport;

    /**
     * The manager used for all other EventListeners
     */
    private EventListenerList _listenerList;

    /**
     * The object used to fire property change events.
     */
    private Object _source;

    /**
     * The last Class for which a Proxy was created.
     */
    private Object _cachedListenerClass;

    /**
     * The last Proxy created.
     */
    private Object _cachedProxy;

    /**
     * Creates a ListenerHelper using itself as the source of events.
     */
    protected ListenerHelper() {
        // Protected, so only a subclass (or this package) can make the helper its own event
        // source.
        _source = this;
    }

    /**
     * Creates a ListenerHelper using a reference to the given object as
     * the source of events.
     */
    public ListenerHelper(Object source) {
        // The source is not checked here; it is first used when the change support is created on
        // the first property listener add.
        _source = source;
    }

    /**
     * Sets whether custom, non-property change listeners should have
     * notification interceptors installed on them.  By default, this feature
     * is disabled.
     * <p>
     * The notification interceptor will ensure that all custom listener method
     * calls occur on the EDT.  If they do already occur on the EDT, then no
     * additional processing will be done.
     *
     * @param notifyOnEDT whether custom, non-property change listeners should
     *        have their methods called on the EDT
     */
    public void setNotifyOnEDT( boolean notifyOnEDT ) {
        // The flag is read at each fire, in firePropertyChange0 and in EDTScheduler.invoke, so
        // changing it affects only notifications fired afterwards.
        _notifyOnEDT = notifyOnEDT;
    }

    /**
     * Adds a PropertyChangeListener to the listener list.
     * The listener is registered for all properties.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        // A null listener returns before the change support is created, so adding null never
        // allocates it.
        if ((listener == null)) {
            return;
        }
        // Created on first add and never reset to null; every fire method returns early while it
        // is null, so a helper with no property listeners fires nothing.
        if (_changeSupport == null) {
            _changeSupport = new SwingPropertyChangeSupport(_source);
        }
        _changeSupport.addPropertyChangeListener(listener); 
    }

    /**
     * Removes a PropertyChangeListener from the listener list.
     * This removes a PropertyChangeListener that was registered
     * for all properties.
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        // Before any add there is nothing to remove.
        if ((listener == null) || (_changeSupport == null)) {
            return;
        }
        _changeSupport.removePropertyChangeListener(listener);

    }

    /**
     * Returns an array of all the property change listeners
     * registered on this component.
     *
     * @return all of this component's {@code PropertyChangeListener}s
     *         or an empty array if no property change
     *         listeners are currently registered
     *
     * @see #addPropertyChangeListener
     * @see #removePropertyChangeListener
     */
    public synchronized PropertyChangeListener[] getPropertyChangeListeners() {
        // A fresh empty array rather than null, so callers can iterate without a check.
        if (_changeSupport == null) {
            return new PropertyChangeListener[0];
        }
        return _changeSupport.getPropertyChangeListeners();
    }
    
    /**
     * Adds a PropertyChangeListener for a specific property. The
     * listener will be invoked only when a call on firePropertyChange
     * names that specific property.
     * The same listener object may be added more than once.  For each
     * property, the listener will be invoked the number of times it was added
     * for that property.
     * If <code>listener</code> is <code>null</code>,
     * no exception is thrown and no action is taken.
     *
     * @param propertyName the name of the property to listen on
     * @param listener the PropertyChangeListener to be added
     *
     * @see #addPropertyChangeListener(java.beans.PropertyChangeListener)
     * @see #removePropertyChangeListener
     * @see #getPropertyChangeListeners(String)
     * @see #removePropertyChangeListener(String, java.beans.PropertyChangeListener)
     */
    public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        if ((listener == null)) {
            return;
        }
        // One support instance holds both the all-property and the per-property listeners.
        if (_changeSupport == null) {
            _changeSupport = new SwingPropertyChangeSupport(_source);
        }
        _changeSupport.addPropertyChangeListener(propertyName, listener); 
    }

    /**
     * Removes a PropertyChangeListener for a specific property.
     * This method removes only listeners coming from
     * <code>addPropertyChangeListener(String, PropertyChangeListener)</code>.
     * It will not remove listeners registered via
     * <code>addPropertyChangeListener(PropertyChangeListener)</code>.
     * If <code>listener</code> is <code>null</code>,
     * no exception is thrown and no action is taken.
     *
     * @param propertyName a valid property name
     * @param listener the PropertyChangeListener to be removed
     *
     * @see #addPropertyChangeListener(String, java.beans.PropertyChangeListener)
     * @see #removePropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        if ((listener == null) || (_changeSupport == null)) {
            return;
        }
        _changeSupport.removePropertyChangeListener(propertyName, listener);

    }

    /**
     * Returns an array of all the listeners that were added to this
     * helper with addPropertyChangeListener() for a specific
     * property.
     *
     * @param propertyName  The name of the property
     * @return all of the <code>PropertyChangeListeners</code>s added or an
     *         empty array if no listeners have been added
     *
     * @see #addPropertyChangeListener
     * @see #removePropertyChangeListener
     */
    public synchronized PropertyChangeListener[] getPropertyChangeListeners(String propertyName) {
        if (_changeSupport == null) {
            return new PropertyChangeListener[0];
        }
        return _changeSupport.getPropertyChangeListeners(propertyName);
    }

    /**
     * Notify listeners that the value of the property <code>propertyName</code>
     * has changed from <code>oldValue</code> to <code>newValue</code>.
     * If the values are non-null and equal, no event will be sent.
     *
     * @param propertyName The name of the property that changed.
     * @param oldValue The old value of the property.
     * @param newValue The new value of the property.
     *
     * @see java.beans.PropertyChangeListener
     * @see #addPropertyChangeListener
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Fires unless nobody listens or both values are non-null and equal. If either side is
        // null the event goes through, so null to null is still delivered, which
        // Preferences.remove relies on.
        if (_changeSupport==null ||
            (oldValue != null && newValue != null && oldValue.equals(newValue))) {
            return;
        }
        firePropertyChange0(propertyName, oldValue, newValue);
    }

    /**
     * Report a <code>boolean</code> bound property update to any registered
     * listeners.  No event is fired if old and new are equal.
     *
     * @param propertyName the programmatic name of the property that was
     *        changed.
     * @param oldValue the old value of the property.
     * @param newValue the new value of the property.
     *
     * @see #addPropertyChangeListener
     * @see #removePropertyChangeListener
     */
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        // Primitive overloads compare with == before boxing, so unchanged values cost no
        // allocation.
        if (_changeSupport == null || oldValue == newValue) {
            return;
        }
        firePropertyChange0(propertyName, oldValue, newValue);
    }

    /**
     * Report an <code>int</code> bound property update to any registered
     * listeners.  No event is fired if old and new are equal.
     *
     * @param propertyName the programmatic name of the property that was
     *        changed.
     * @param oldValue the old value of the property.
     * @param newValue the new value of the property.
     *
     * @see #addPropertyChangeListener
     * @see #removePropertyChangeListener
     */
    public void firePropertyChange(String propertyName, int oldValue, int newValue) {
        if (_changeSupport == null || oldValue == newValue) {
            return;
        }
        firePropertyChange0(propertyName, oldValue, newValue);
    }

    /**
     * Report a byte bound property update to any registered
     * listeners.  No event is fired if old and new are equal.
     *
     * @param propertyName the programmatic name of the property that was
     *        changed.
     * @param oldValue the old value of the property.
     * @param newValue the new value of the property.
     *
     * @see #addPropertyChangeListener
     * @see #removePropertyChangeListener
     */
    public void firePropertyChange(String propertyName, byte oldValue, byte newValue) {
        if (_changeSupport == null || oldValue == newValue) {
            return;
        }
        firePropertyChange0(propertyName, oldValue, newValue);
    }

    /**
     * Report a char bound property update to any registered
     * listeners.  No event is fired if old and new are equal.
     *
     * @param propertyName the programmatic name of the property that was
     *        changed.
     * @param oldValue the old value of the property.
     * @param newValue the new value of the property.
     *
     * @see #addPropertyChangeListener
     * @see #removePropertyChangeListener
     */
    public void firePropertyChange(String propertyName, char oldValue, char newValue) {
        if (_changeSupport == null || oldValue == newValue) {
            return;
        }
        firePropertyChange0(propertyName, oldValue, newValue);
    }

    /**
     * Report a short bound property update to any registered
     * listeners.  No event is fired if old and new are equal.
     *
     * @param propertyName the programmatic name of the property that was
     *        changed.
     * @param oldValue the old value of the property.
     * @param newValue the new value of the property.
     *
     * @see #addPropertyChangeListener
     * @see #removePropertyChangeListener
     */
    public void firePropertyChange(String propertyName, short oldValue, short newValue) {
        if (_changeSupport == null || oldValue == newValue) {
            return;
        }
        firePropertyChange0(propertyName, oldValue, newValue);
    }

    /**
     * Report a long bound property update to any registered
     * listeners.  No event is fired if old and new are equal.
     *
     * @param propertyName the programmatic name of the property that was
     *        changed.
     * @param oldValue the old value of the property.
     * @param newValue the new value of the property.
     *
     * @see #addPropertyChangeListener
     * @see #removePropertyChangeListener
     */
    public void firePropertyChange(String propertyName, long oldValue, long newValue) {
        if (_changeSupport == null || oldValue == newValue) {
            return;
        }
        firePropertyChange0(propertyName, oldValue, newValue);
    }

    /**
     * Report a float bound property update to any registered
     * listeners.  No event is fired if old and new are equal.
     *
     * @param propertyName the programmatic name of the property that was
     *        changed.
     * @param oldValue the old value of the property.
     * @param newValue the new value of the property.
     *
     * @see #addPropertyChangeListener
     * @see #removePropertyChangeListener
     */
    public void firePropertyChange(String propertyName, float oldValue, float newValue) {
        // With ==, 0.0f and -0.0f count as equal and fire nothing. NaN never equals itself here,
        // so NaN to NaN reaches the change support, which applies its own equals check to the
        // boxed values.
        if (_changeSupport == null || oldValue == newValue) {
            return;
        }
        firePropertyChange0(propertyName, oldValue, newValue);
    }

    /**
     * Report a double bound property update to any registered
     * listeners.  No event is fired if old and new are equal.
     *
     * @param propertyName the programmatic name of the property that was
     *        changed.
     * @param oldValue the old value of the property.
     * @param newValue the new value of the property.
     *
     * @see #addPropertyChangeListener
     * @see #removePropertyChangeListener
     */
    public void firePropertyChange(String propertyName, double oldValue, double newValue) {
        // Same primitive comparison rules as the float overload.
        if (_changeSupport == null || oldValue == newValue) {
            return;
        }
        firePropertyChange0(propertyName, oldValue, newValue);
    }

    /**
     * Fires a property value change.  If notification is set to happen on the
     * EDT, this will occur immediately if it is already on the EDT, or will be
     * scheduled on the EDT if it isn't.  If notification is not set to happen
     * on the EDT, it will occur in the same thread as the calling code.
     *
     * @param propertyName the programmatic name of the property that was
     *        changed.
     * @param oldValue the old value of the property.
     * @param newValue the new value of the property.
     */
    private void firePropertyChange0(final String propertyName,
                                          final Object oldValue,
                                          final Object newValue) {
        // Off the EDT with the flag set, the fire is queued with invokeLater and this returns
        // before any listener runs. Otherwise listeners run synchronously on the calling thread.
        // The final parameters carry the values as of this call into the queued run.
        if (_notifyOnEDT && !SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _changeSupport.firePropertyChange(propertyName, oldValue, newValue);
                }
            });
        } else {
            _changeSupport.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    /**
     * Adds an EventListener of the given type to the listener list.
     */
    public void addEventListener( Class type, EventListener listener ) {
        // The type is rejected before locking. A listener that is not an instance of type makes
        // EventListenerList.add throw.
        if ( type == null ) {
            throw new IllegalArgumentException( "EventListener type must not be null" );
        }
        // Locks the same monitor as the synchronized property methods, so the list is created only
        // once.
        synchronized (this) {
            if ( _listenerList == null ) {
                _listenerList = new EventListenerList();
            }
            _listenerList.add( type, listener );
        }
    }

    /**
     * Removes an EventListener of the given type from the listener list.
     */
    public void removeEventListener( Class type, EventListener listener ) {
        // A null listener returns before the type check, so a removal with a null listener is
        // ignored even when the type is null.
        if ( listener == null ) {
            return;
        }
        if ( type == null ) {
            throw new IllegalArgumentException( "EventListener type must not be null" );
        }
        synchronized (this) {
            if ( _listenerList != null ) {
                _listenerList.remove( type, listener );
            }
        }
    }

    /**
     * Returns an array of all the listeners of the specified type
     * registered on this item.
     *
     * @return an array of listeners
     *         or an empty array if no listeners are currently registered
     */
    public EventListener[] getListeners( Class type ) {
        if ( type == null ) {
            throw new IllegalArgumentException( "EventListener type must not be null" );
        }
        synchronized (this) {
            if ( _listenerList != null ) {
                return _listenerList.getListeners( type );
            }
        }
        // An empty array when nothing of any type has been added.
        return new EventListener[ 0 ];
    }

    /**
     * Returns a Proxy that wraps the given listener class that will provide
     * interception of all listener methods and ensure that they get called on
     * the EDT.
     *
     * @param <T> listener class that associated listeners should implement
     * @param listenerClass listener class that associated listeners must
     *        implement
     */
    @SuppressWarnings("unchecked")
    public <T> T getListenerWrapper( Class<T> listenerClass ) {
        // Only one proxy is cached, compared by Class identity, so alternating between two classes
        // builds a new proxy each time. Callers asking for the same class share one proxy. Before
        // the first build both fields are null, so a null class returns null here.
        synchronized (this) {
            if ( _cachedListenerClass == listenerClass ) {
                return (T) _cachedProxy;
            }
            // listenerClass must be an interface visible from its own class loader, as
            // Proxy.newProxyInstance requires. Otherwise it throws, and the cache below is left
            // unchanged.
            _cachedProxy = Proxy.newProxyInstance(
                    listenerClass.getClassLoader(),
                    new Class[] { listenerClass },
                    new EDTScheduler( listenerClass ) );
            _cachedListenerClass = listenerClass;
            return (T) _cachedProxy;
        }
    }

    /**
     * An implementation of an InvocationHandler that forces all custom
     * listener methods on the wrapped listener to occur from the EDT.  If they
     * occur from the EDT already, the methods will be executed directly.
     * If they are not from the EDT, they will be scheduled to be executed on
     * the EDT.
     * <p>
     * This class is inherently tied to the instance of the ListenerHelper from
     * which it was created.
     */
    private class EDTScheduler implements InvocationHandler {

        /**
         * The class of the listener to proxy which this scheduler represents.
         */
        private Class _listenerClass;

        /**
         * Creates a new EDTScheduler to proxy the given listener class.
         */
        public EDTScheduler( Class listenerClass ) {
            _listenerClass = listenerClass;
        }

        /**
         * Invokes the given method on all listeners of the type being proxied.
         */
        public Object invoke( Object proxy,
                              final Method method,
                              final Object[] args ) throws Throwable {
            // Methods declared by Object are answered by the proxy itself.
            if ( method.getDeclaringClass() == Object.class ) {
                String name = method.getName();
                if ( name.equals( "hashCode" ) ) {
                    return System.identityHashCode( proxy );
                }
                if ( name.equals( "equals" ) ) {
                    return proxy == args[ 0 ];
                }
                return _listenerClass.getName() + "@"
                        + Integer.toHexString( System.identityHashCode( proxy ) );
            }
            // Every proxied listener call returns null, so listener methods are treated as void.
            // When the call is queued, the caller returns before any listener runs.
            if ( _notifyOnEDT && !SwingUtilities.isEventDispatchThread() ) {
                SwingUtilities.invokeLater( new Runnable() {
                    public void run() {
                        invoke0( method, args );
                    }
                } );
            } else {
                invoke0( method, args );
            }
            return null;
        }

        /**
         * Actual code that invokes a listener method.  Called either directly
         * from invoke() in the case of an invocation on the EDT, or via
         * a call to invokeLater(), in the case of an originating thread not on
         * the EDT.
         */
        private void invoke0( final Method method, final Object[] args ) {
            // The list is read when invoke0 runs, not when the proxy was called. A queued call
            // therefore reaches listeners added in between.
            if ( _listenerList != null ) {
                Object[] listeners = _listenerList.getListenerList();
                // Process the listeners last to first, notifying
                // those that are interested in this event
                for ( int i = listeners.length - 2; i >= 0; i -= 2 ) {
                    // Identity match: only listeners registered under exactly the proxied class
                    // are called.
                    if ( listeners[ i ] == _listenerClass ) {
                        try {
                            method.invoke( listeners[ i + 1 ], args );
                        } catch ( IllegalAccessException iae ) {
                            // An exception from one listener ends the loop, so earlier-registered
                            // listeners are skipped. The cause is kept only as text in the
                            // message.
                            throw new RuntimeException( "Error invoking: " + iae );
                        } catch ( InvocationTargetException ite ) {
                            throw new RuntimeException( "Error invoking: " + ite );
                        }
                    }
                }
            }
        }
    }
}
