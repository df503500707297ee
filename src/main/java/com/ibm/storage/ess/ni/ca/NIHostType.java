package com.ibm.storage.ess.ni.ca;

/**
 * A host type the storage images know, named as host ports take it.
 */
public class NIHostType {

	private final String name;

	public NIHostType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		// The bare name, as lists of host types show it.
		return name;
	}
}
