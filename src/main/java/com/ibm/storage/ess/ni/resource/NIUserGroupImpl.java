/*
 * Holds a user group's name, description and array of allowed method names. The array is copied
 * when set and again when read, so callers never share the stored array. Ordering, equality and
 * hashing all look only at the name, so groups with the same name but different methods count as
 * equal.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIUserGroup;

public class NIUserGroupImpl extends NIResourceImpl implements NIUserGroup,
		Comparable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String description;
	private String[] allowedMethods;

	public NIUserGroupImpl(String name, String description,
			String[] allowedMethods) {
		this.name = name;
		this.description = description;
		setAllowedMethods(allowedMethods);
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String[] getAllowedMethods() {
		String[] methods = new String[allowedMethods.length];
		for (int i = 0; i < allowedMethods.length; i++) {
			methods[i] = allowedMethods[i];
		}
		return methods;
	}

	/**
	 * A null argument is stored as an empty array, so getAllowedMethods returns a length-zero copy
	 * instead of failing.
	 */
	public void setAllowedMethods(String[] allowedMethods) {
		if (allowedMethods != null) {
			this.allowedMethods = new String[allowedMethods.length];

			for (int i = 0; i < allowedMethods.length; i++) {
				this.allowedMethods[i] = allowedMethods[i];
			}
		} else
			this.allowedMethods = new String[0];
	}

	public int compareTo(Object object) {
		// Null or an object not an instance of this class gets -1, so this group sorts ahead of
		// it; otherwise only the names are compared.
		if ((object == null) || (!(this.getClass().isInstance(object))))
			return -1;
		else {
			NIUserGroup compareGroup = (NIUserGroup) object;
			return name.compareTo(compareGroup.getName());
		}
	}

	/**
	 * Returns a string representation of this UserGroup.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("NIUserGroup: [");
		sb.append("name = " + name + ", ");
		sb.append("description = " + description + "]");
		return sb.toString();
	}

	public Object clone() {
		String[] m = null;
		if (allowedMethods != null) {
			m = new String[allowedMethods.length];
			System.arraycopy(allowedMethods, 0, m, 0, allowedMethods.length);
		}
		// The constructor copies m again through setAllowedMethods, so the clone shares no array
		// with this group.
		return new NIUserGroupImpl(name, description, m);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the name is hashed, which matches equals; a null name gives 31 * 1 + 0 = 31.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// This needs an exact class match, while compareTo also accepts subclasses through
		// isInstance.
		if (getClass() != obj.getClass())
			return false;
		NIUserGroupImpl other = (NIUserGroupImpl) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

}
