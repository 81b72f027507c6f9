package com.sun.java.swing.actions;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * EmptyAction is an Action that does nothing, identified by its name. Subclasses supply
 * actionPerformed. It is always enabled and keeps no property change listeners; DynamicAction
 * adds a dynamic enabled state.
 */
public class EmptyAction implements Action {
    private Map<String,Object> _values = new HashMap<String,Object>();

    /**
     * The name is both the Action.NAME and the action command.
     */
    public EmptyAction(String name) {
        _values.put(Action.NAME, name);
        _values.put(Action.ACTION_COMMAND_KEY, name);
    }

    public void actionPerformed(ActionEvent e) {
    }

    public Object getValue(String key) {
        return _values.get(key);
    }

    public void putValue(String key, Object value) {
        _values.put(key, value);
    }

    public boolean isEnabled() {
        return true;
    }

    public void setEnabled(boolean b) {
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
    }
}
