package com.sun.java.swing.app;

import java.awt.Component;
import java.awt.Container;

/**
 * Layout is responsible for managing the UI layout.
 *
 */
public interface Layout {
	/**
	 * Returns a container.  If no container has been created one will
	 * be created.  The containerKey identifies the container that
	 * should be created.
	 * The host is the containing component.
	 */
	public Container getContainer(Object host, Object containerKey);
	
	/**
	 * Returns a child component in the specified container.
	 */
	public Component getComponent(Object host, Object containerKey,
			Object componentKey);

	/**
	 * Adds a component to specified container.
	 */
	public void add(Object host, Object containerKey, Object componentKey,
			Component component);

	/**
	 * Removes a component from specified container.
	 */
	public void remove(Object host, Object containerKey, Object componentKey,
			Component component);
}
