package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the library's resources: remembers which setters changed the resource.
 */
public abstract class NIResourceImpl implements NIResource, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the names in the order of their first change, each name once.
	 */
	private final List<String> changedMethods = new ArrayList<String>();

	/**
	 * Records that a setter changed the resource, so a modify request sends only what changed.
	 */
	protected void addChangedMethod(String method) {
		// However often a setter runs, it keeps one entry.
		if (!changedMethods.contains(method)) {
			changedMethods.add(method);
		}
	}

	/**
	 * Null for resources known by name rather than by an id, such as user accounts and groups.
	 */
	public NIResourceID getID() {
		return null;
	}

	public List<String> getSetMethods() {
		// Returns a copy, so callers cannot alter the record. clearSetMethods is the only way to
		// empty it.
		return new ArrayList<String>(changedMethods);
	}

	/**
	 * Forgets the recorded setters, once the change has been applied.
	 */
	public void clearSetMethods() {
		changedMethods.clear();
	}
}
