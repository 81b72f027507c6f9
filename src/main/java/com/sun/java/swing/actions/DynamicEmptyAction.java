/*
 * On each action event, looks up a public no-argument method with the stored name on the target's
 * class through reflection and invokes it; any Exception from the lookup or call goes to the
 * shared Application's uncaughtException.
 */
package com.sun.java.swing.actions;

import com.sun.java.swing.app.Application;

import java.awt.event.ActionEvent;
import java.lang.reflect.Method;

/**
 * DynamicEmptyAction calls an action methods against a custom
 * target
 *
 */
public class DynamicEmptyAction extends EmptyAction {
    private String _methodName;
    private Object _target;

    public DynamicEmptyAction(String name, Object target, String method) {
        super(name);
        _target = target;
        _methodName = method;
    }

    public DynamicEmptyAction(String method, Object target) {
        this(method, target, method);
    }

    public void actionPerformed(ActionEvent e) {
        Class klass = _target.getClass();
        try {
            // A null parameter array selects the no-argument overload; a missing method throws
            // NoSuchMethodException into the catch.
            Method mid = klass.getMethod(_methodName, (java.lang.Class[])null);
            if (mid != null) {
                mid.invoke(_target);
            }
        }
        catch (Exception exception) {
            Application.getInstance().uncaughtException(exception);
        }
    }
}
