package com.sun.java.swing.actions;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;

/**
 * TargetManager is responsible for setting the targets on
 * registered <code>UnboundAction</code>s.<p>
 * Whenever the permanent focus owner changes, the focus hierarchy is
 * walked upwards and each registered action is bound to the action
 * found under its key in the nearest <code>ActionMap</code>. Actions
 * for which no target is found are given a null target.
 *
 */
public class TargetManager {
    /**
     * Created eagerly, so the focus listener is attached to the current KeyboardFocusManager as
     * soon as this class loads.
     */
    private static TargetManager INSTANCE = new TargetManager();

    public static TargetManager getInstance() {
        return INSTANCE;
    }


    // Actions registered with this class.
    private List<ActionWrapper> _actions;

    /**
     * Scratch list reused by updateActions. It is empty between calls.
     */
    private List<ActionWrapper> _tmp;


    public TargetManager() {
        _actions = new ArrayList<ActionWrapper>();
        _tmp = new ArrayList<ActionWrapper>();

        KeyboardFocusManager mgr = KeyboardFocusManager.
                                   getCurrentKeyboardFocusManager();
        // Targets are rebound only when the permanent focus owner changes. A newly registered
        // action keeps its current target until the next focus change.
        mgr.addPropertyChangeListener(new Handler());
    }

    /**
     * Registers an action with this manager.  This associates an
     * action to a particular object.
     *
     * @param action Action to register.
     * @param actionKey Object used to locate the action in the
     *        ActionMap.
     */
    public void register(Object actionKey, UnboundAction action) {
        ActionWrapper wrapper = new ActionWrapper(action, actionKey);

        // Duplicates are not checked, so the same action may be registered more than once.
        _actions.add(wrapper);
    }

    public void unregister(UnboundAction action) {
        // Searches from the end, so the most recently added wrapper for the action is removed.
        // Only one wrapper goes per call. Its target is cleared first, so the action is disabled
        // and stops listening to the old target.
        for (int counter = _actions.size() - 1; counter >= 0; counter--){
            if (_actions.get(counter).getAction() == action) {
                action.setTarget(null);
                _actions.remove(counter);
                return;
            }
        }
        throw new IllegalArgumentException("Action has not been registered");

    }

    /**
     * Updates the targets of the actions registered with this manager.
     * Invoked whenever the permanent focus owner changes.
     *
     */
    private void updateActions() {
        KeyboardFocusManager mgr = KeyboardFocusManager.
                                   getCurrentKeyboardFocusManager();
        Component component;
        ActionMap actionMap;

        // It turns out to be much easier to update the targets if
        // we just traverse the hierechy of focus.  Otherwise we can
        // get into the situation where we must set a target for one
        // of our actions but have outstanding listeners for another
        // target.  So...

        // What we do instead is traverse the hierachy of focus until
        // we have found a Action(Wrapper) from our list.

        component = mgr.getPermanentFocusOwner();

        // Put as many actions as we have in a temporary list, that way as
        // entries are found we can remove from this list.
        _tmp.addAll(_actions);

        // As long as we have a current component try and find a Action
        // for the current _actions.
        while (component != null) {
            if (component instanceof JComponent) {
                actionMap = ((JComponent)component).getActionMap();
                // Iterating backwards lets entries be removed from _tmp by index without skipping
                // any.
                for (int counter = _tmp.size() - 1; counter >= 0; counter--){
                    ActionWrapper wrapper = _tmp.get(counter);
                    // The nearest component whose ActionMap, or that map's parents, has the key
                    // wins. Actions already bound are not looked up again in ancestors.
                    Action target = actionMap.get(wrapper.getKey());

                    if (target != null) {
                        wrapper.getAction().setTarget(target);
                        _tmp.remove(counter);
                        if (_tmp.size() == 0) {
                            // No more actions we need to find targets for.
                            // Break out of this loop.
                            component = null;
                            break;
                        }
                    }
                }
            }
            // Component is null here when every action has found a target, which ends the walk.
            if (component != null) {
                // If we still have a component get parent and try again.
                component = component.getParent();
            }
        }
        // Go through any left over actions and set a target of null so
        // they are disabled.
        Iterator iterator = _tmp.iterator();

        // Actions whose key is found nowhere up the hierarchy get a null target, which disables
        // them. This includes every action when nothing has focus.
        while (iterator.hasNext() == true) {
            ActionWrapper wrapper = (ActionWrapper)iterator.next();

            wrapper.getAction().setTarget(null);
        }
        // Done with _tmp List, get rid of ref.
        _tmp.clear();
    }


    private class Handler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {
            // Other focus manager properties are ignored.
            if (e.getPropertyName() == "permanentFocusOwner") {
                updateActions();
            }
        }
    }


    /**
     * ActionWrapper is used to wrap an Action along with a key, the
     * key is used in locating the appropriate action for the focus
     * component.
     *
     */
    private static class ActionWrapper {
        private UnboundAction _action;
        private Object _key;

        /**
         * Creates a new ActionWrapper for the given action
         * with the key as its key.
         */
        public ActionWrapper(UnboundAction action, Object key) {
            _action = action;
            _key = key;
        }

        public UnboundAction getAction() {
            return _action;
        }

        public Object getKey() {
            return _key;
        }
    }
}
