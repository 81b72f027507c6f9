/*
 * Keeps, for each container key, a lazily built map from component keys to components, with the
 * container itself stored under CONTAINER_KEY. getContainer builds that map once through
 * createContainerMap, which subclasses must override because the base version throws for every
 * key. getComponent only reads maps already built, so getContainer must be called first for a key.
 */
package com.sun.java.swing.app;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Base Layout that keeps a map of components for each container key.
 *
 */

public abstract class AbstractLayout implements Layout {
	/**
	 * Well known key for the container.
	 */
	static protected final Object CONTAINER_KEY = new Object();


	/**
	 * The host is not part of the key, so the first host passed to getContainer for a key builds
	 * the map every later host shares.
	 */
	private Map<Object,Map> _containerMap = new HashMap<Object,Map>();

	public Container getContainer(Object host, Object containerKey) {
		Map componentMap = _containerMap.get(containerKey);

		if (componentMap == null) {
			componentMap = createContainerMap(host, containerKey);
			_containerMap.put(containerKey, componentMap);
		}
		return (Container)componentMap.get(CONTAINER_KEY);
	}

	public Component getComponent(Object host, Object containerKey,
	                              Object componentKey) {
		Map componentMap = _containerMap.get(containerKey);

		if (componentMap != null) {
			return (Component)componentMap.get(componentKey);
		}
		throw new IllegalArgumentException("Unknown container key: " +
		                                   containerKey);
	}

	public void add(Object host, Object containerKey, Object componentKey,
	                Component component) {
		throw new IllegalArgumentException("Add is unsupported");
	}

	public void remove(Object host, Object containerKey,
	                   Object componentKey, Component component) {
		throw new IllegalArgumentException("Remove is unsupported");
	}

	/**
	 * An override must put the container under CONTAINER_KEY, or getContainer returns null.
	 */
	protected Map createContainerMap(Object host, Object containerKey) {
		throw new IllegalArgumentException("Unknown container key: " +
		                                   containerKey);
	}

	/**
	 * Gives null for a key not yet built and never creates one.
	 */
	protected Map getContainerMap(Object host, Object containerKey) {
		return _containerMap.get(containerKey);
	}
}
