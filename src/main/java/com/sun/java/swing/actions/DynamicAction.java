package com.sun.java.swing.actions;

import java.beans.PropertyChangeListener;

import javax.swing.event.SwingPropertyChangeSupport;

/**
 * DynamicAction provides an implementation of Action that invokes
 * a method on its target. This class adds support for a dynamic
 * enabled state.  To dynamically control the enabled state the
 * programmer should create the DynamicAction and set the enabled status.
 *
 */
public class DynamicAction extends DynamicEmptyAction {
    private SwingPropertyChangeSupport _changeSupport;
    private boolean _enabled;

    /**
     * The method name is also the action's name. The action starts enabled.
     */
    public DynamicAction(Object target, String method) {
        super(method, target, method);
        _enabled = true;
    }

    /**
     * Returns true if this action is dynamically enabled.
     */
    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean newValue) {
        boolean oldValue = _enabled;

        // Setting the current value again fires nothing.
        if (oldValue != newValue) {
            _enabled = newValue;
            // The change support exists only once a listener has been added. Before that, changes
            // are stored without notification.
            if (_changeSupport != null) {
                _changeSupport.firePropertyChange("enabled", oldValue,
                                                  newValue);
            }
        }
    }

    /**
     * A changed value, such as a new name, reaches the buttons built on this action.
     */
    public void putValue(String key, Object newValue) {
        Object oldValue = getValue(key);
        super.putValue(key, newValue);
        if (_changeSupport != null) {
            _changeSupport.firePropertyChange(key, oldValue, newValue);
        }
    }

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        if (_changeSupport == null) {
            _changeSupport = new SwingPropertyChangeSupport(this);
        }
        _changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removing a listener before any was added does nothing.
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        if (_changeSupport == null) {
            return;
        }
        _changeSupport.removePropertyChangeListener(listener);
    }
}
