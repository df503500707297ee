/*
 * Stand-in for the GUI builder's helper class of the same name (org.eclipse.wb.swing), which is
 * not on the build path: a focus traversal policy over a fixed array of components.
 */
package org.eclipse.wb.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Arrays;
import java.util.List;

/**
 * Moves focus through the given components in array order; next after the last is the first and
 * previous before the first is the last. The first component is also the default.
 */
public class FocusTraversalOnArray extends FocusTraversalPolicy {
	private final List<Component> order;

	public FocusTraversalOnArray(Component[] components) {
		order = Arrays.asList(components.clone());
	}

	/**
	 * A component not in the array counts as sitting just before the first (step +1) or just
	 * after the last (step -1).
	 */
	private Component step(Component from, int delta) {
		int n = order.size();
		int i = order.indexOf(from);
		if (i < 0)
			i = delta > 0 ? -1 : n;
		// Unlike the real class, this does not skip components that are disabled, hidden or not
		// focusable.
		return order.get(((i + delta) % n + n) % n);
	}

	public Component getComponentAfter(Container container, Component component) {
		return step(component, 1);
	}

	public Component getComponentBefore(Container container, Component component) {
		return step(component, -1);
	}

	public Component getFirstComponent(Container container) {
		return order.get(0);
	}

	public Component getLastComponent(Container container) {
		return order.get(order.size() - 1);
	}

	public Component getDefaultComponent(Container container) {
		return getFirstComponent(container);
	}
}
