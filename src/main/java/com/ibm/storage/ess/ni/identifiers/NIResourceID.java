package com.ibm.storage.ess.ni.identifiers;

import java.io.Serializable;

/**
 * Identifier of a resource of the storage management server. Resources inside a storage image
 * print as the image id, a slash and the resource's own part, e.g. <code>IBM.2107-7502301/1090</code>.
 */
public abstract class NIResourceID implements Serializable, Comparable<NIResourceID> {

	private static final long serialVersionUID = 1L;

	private final NIESSID ess;

	/**
	 * @param ess the storage image the resource belongs to; null for resources outside an image
	 */
	protected NIResourceID(NIESSID ess) {
		this.ess = ess;
	}

	public NIESSID getESS() {
		return ess;
	}

	/**
	 * Two ids are equal when they are of the same class and print the same.
	 */
	public boolean equals(Object obj) {
		// The class must match exactly, so an NIHostPortID and an NIIOPortID that both print I0010
		// are not equal.
		return obj != null && obj.getClass() == getClass() && obj.toString().equals(toString());
	}

	/**
	 * Orders ids by their text, so that they sort by image, then by number; 0 for equal ids.
	 */
	public int compareTo(NIResourceID other) {
		// Text order, so decimal A10 sorts before A3; hex parts padded to a fixed width sort by
		// value.
		return toString().compareTo(other.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * Formats a number as upper-case hex of at least the given digits.
	 */
	protected static String hex(int value, int digits) {
		String s = Integer.toHexString(value).toUpperCase();
		while (s.length() < digits) {
			s = "0" + s;
		}
		return s;
	}
}
