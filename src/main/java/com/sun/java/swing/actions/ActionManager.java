package com.sun.java.swing.actions;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * Simple class that manages a set of actions.
 *
 */
public class ActionManager {
    /**
     * The single shared manager behind the static shared* helpers. It is created eagerly when this
     * class loads.
     */
    private static ActionManager INSTANCE = new ActionManager();

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers action with the shared action manager.  This
     * action can then be unregistered with sharedUnregister.
     *
     * @see #getInstance
     */
    public static void sharedRegister(Object actionKey, Action action) {
        getInstance().register(actionKey, action);
    }

    /**
     * Unregisters action from the shared action manager.
     *
     * @see #getInstance
     */
    public static void sharedUnregister(Object actionKey) {
        getInstance().unregister(actionKey);
    }

    /**
     * Returns the Action registered via sharedRegister.
     *
     * @see #getInstance
     */
    public static Action sharedGetAction(Object actionKey) {
        return getInstance().getAction(actionKey);
    }

    private Map<Object,Action> _actionMap = new HashMap<Object,Action>();

    /**
     * Null keys and actions are rejected, so a null from getAction always means nothing is
     * registered under that key.
     */
    public void register(Object actionKey, Action action) {
        if (action == null || actionKey == null) {
            throw new IllegalArgumentException("Action and key must be non-null");
        }

        // A key holds one action at a time. Registering under a used key throws until the first
        // action is unregistered.
        if (_actionMap.get(actionKey) != null) {
            throw new IllegalArgumentException("Key already in use");
        }
        _actionMap.put(actionKey, action);
    }

    public void unregister(Object actionKey) {
        // Removing an unknown key throws, so every unregister must match an earlier register.
        if (_actionMap.remove(actionKey) == null) {
            throw new IllegalArgumentException("unregister was invoked without a " +
                                               "corresponding register");
        }
    }

    public Action getAction(Object actionKey) {
        return _actionMap.get(actionKey);
    }
}
