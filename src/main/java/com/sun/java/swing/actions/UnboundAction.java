package com.sun.java.swing.actions;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * UnboundAction is an implementation of Action that only has a state; it
 * is bound to a concrete listener action via the setTarget method, which
 * when invoked we only delegate to the action for performing the action
 * and reflect its current state.
 *
 */
public class UnboundAction extends AbstractAction {
  private Action _target;
  private Handler _handler;

  public UnboundAction() {
    _handler = new Handler();
    // Starts disabled because there is no target yet.
    setEnabled(false);
  }

  /**
   * Set the target for the UnboundAction.  Null removes
   * the target.
   */
  public void setTarget(Action action) {
    // Setting the same target again does nothing, so the handler is never added twice to one
    // target.
    if (_target != action) {
      if (_target != null) {
        // The handler moves from the old target to the new one, so only the current target drives
        // the enabled state.
        _target.removePropertyChangeListener(_handler);
      }
      _target = action;
      if (_target != null) {
        _target.addPropertyChangeListener(_handler);
        setEnabled(_target.isEnabled());
      }
      else {
        setEnabled(false);
      }
    }
  }

  /**
   * Returns the target.
   */
  public Action getTarget() {
    return _target;
  }

  public void actionPerformed(ActionEvent e) {
    Action target = getTarget();

    if (target != null) {
      target.actionPerformed(e);
    }
  }


  private class Handler implements PropertyChangeListener {

    public void propertyChange(PropertyChangeEvent e) {
      if (e.getPropertyName() == "enabled") {
        // getTarget is not null here, because the handler is removed from a target before that
        // target is replaced.
        setEnabled(getTarget().isEnabled());
      }
    }
  }
}
