/*
 * Holds an initiator as a type, FC or ISCSI, and an id, with FC ids stored without colons. Both
 * constructors end in init, which sets the type and normalizes the id. Instances sort by type, FC
 * first, then by id ignoring case. Equality and hashing use the type and the exact stored id.
 */
package com.ibm.hsg.sra.ct.controller;

public class Initiator implements Comparable<Initiator> {
	public static final String TYPE_STRING_FC = "FC";
	public static final String TYPE_STRING_ISCSI = "ISCSI";
	public static final int TYPE_FC = 0;
	public static final int TYPE_ISCSI = 1;

	private int type;
	private String id;

	/**
	 * Maps the name through getType, which treats any unrecognized name as ISCSI and throws
	 * NullPointerException for null; init then overwrites what setType and the id assignment
	 * stored.
	 */
	public Initiator(String type, String id) {
		setType(type);
		this.id = id;
		init(getType(type), id);
	}

	public Initiator(int type, String id) {
		init(type, id);
	}

	/**
	 * Colons are stripped only for FC, so "10:00:00:00" is stored as "10000000"; ISCSI ids are
	 * kept as given.
	 */
	private void init(int type, String id) {
		this.type = type;
		if (type == TYPE_FC) {
			this.id = id.replaceAll(":", "");
		} else {
			this.id = id;
		}
	}

	private void setType(String type) {
		if (type != null) {
			if (type.equalsIgnoreCase(TYPE_STRING_FC)) {
				this.type = TYPE_FC;
			} else if (type.equalsIgnoreCase(TYPE_STRING_ISCSI)) {
				this.type = TYPE_ISCSI;
			}
		}
	}

	private int getType(String type) {
		if (type.equalsIgnoreCase(TYPE_STRING_FC)) {
			return Initiator.TYPE_FC;
		} else if (type.equalsIgnoreCase(TYPE_STRING_ISCSI)) {
			return Initiator.TYPE_ISCSI;
		}
		return Initiator.TYPE_ISCSI;
	}

	public int getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	/**
	 * True only for FC or ISCSI in any case, and false for null; the String constructor itself
	 * maps any other name to ISCSI.
	 */
	public static boolean isSupported(String type) {
		if (type == null)
			return false;

		if (type.equalsIgnoreCase(TYPE_STRING_FC) || type.equalsIgnoreCase(TYPE_STRING_ISCSI))
			return true;

		return false;
	}

	@Override
	public int compareTo(Initiator other) {
		if (this.type > other.getType()) {
			return 1;
		} else if (this.type < other.getType()) {
			return -1;
		} else {
			return this.id.compareToIgnoreCase(other.getId());
		}
	}

	@Override
	public String toString() {
		if (type == TYPE_FC) {
			return "FC " + id;
		} else {
			return "ISCSI " + id;
		}
	}

	/**
	 * Equal type and exact id, as hashCode, so an initiator finds its entry in a hash map.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Initiator && ((Initiator) o).type == type
				&& ((Initiator) o).id.equals(id);
	}

	@Override
	public int hashCode() {
		return ("@@Initiator " + type + " " + id).hashCode();
	}
}
