package com.ibm.storage.ess.ni.identifiers;

/**
 * Identifier of an authentication policy, by its name.
 */
public class NIAuthenticationPolicyID extends NIResourceID {

	private static final long serialVersionUID = 1L;

	private final String name;

	public NIAuthenticationPolicyID(String name) {
		// Belongs to no image; the name alone is the id's text, so equality goes by name.
		super(null);
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
