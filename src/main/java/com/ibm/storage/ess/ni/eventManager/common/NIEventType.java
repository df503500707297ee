package com.ibm.storage.ess.ni.eventManager.common;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * The type of an event, by the decimal id the server gives it. The known types are registered
 * with add.
 */
public class NIEventType implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Set<String> known = new HashSet<String>();

	private final String type;

	/**
	 * @throws IllegalArgumentException when the type was never added
	 */
	public NIEventType(String type) {
		// Only the constructor checks membership; deserialization does not run it, so a read-back
		// instance skips the check.
		synchronized (known) {
			if (!known.contains(type)) {
				throw new IllegalArgumentException("Unknown event type " + type);
			}
		}
		this.type = type;
	}

	public static void add(String type) {
		synchronized (known) {
			known.add(type);
		}
	}

	public boolean equals(Object obj) {
		// Equal ids mean equal types; hashCode uses the same string.
		return obj instanceof NIEventType && ((NIEventType) obj).type.equals(type);
	}

	public int hashCode() {
		return type.hashCode();
	}

	public String toString() {
		return type;
	}
}
