/*
 * Holds the source and target ids of a copy relationship. Two pairs match when both sides print
 * alike.
 */
package com.ibm.storage.ess.ni.identifiers;

import java.io.Serializable;

/**
 * A source and a target resource of a copy relationship.
 */
public class NIResourceIDPair implements Serializable {

	private static final long serialVersionUID = 1L;

	private final NIResourceID source;

	private final NIResourceID target;

	public NIResourceIDPair(NIResourceID source, NIResourceID target) {
		this.source = source;
		this.target = target;
	}

	public NIResourceID getSource() {
		return source;
	}

	public NIResourceID getTarget() {
		return target;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof NIResourceIDPair)) {
			return false;
		}
		NIResourceIDPair p = (NIResourceIDPair) obj;
		// String.valueOf turns a null side into the text null, so two pairs with null targets are
		// equal. Unlike NIResourceID.equals, this does not compare the ids' classes.
		return String.valueOf(source).equals(String.valueOf(p.source))
				&& String.valueOf(target).equals(String.valueOf(p.target));
	}

	public int hashCode() {
		// Equal pairs print the same text, so they get the same hash.
		return toString().hashCode();
	}

	public String toString() {
		return source + ":" + target;
	}
}
