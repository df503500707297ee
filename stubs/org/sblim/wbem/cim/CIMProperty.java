// Stands in for the outside CIM client library's class org.sblim.wbem.cim.CIMProperty.
// Written from its callers (com.ibm.hsg.sra.ct.svc), not from the library.
package org.sblim.wbem.cim;

/** A named value of an instance or a key of an object path. getValue() is null for no value. */
public class CIMProperty {
	private final String name;
	private final CIMValue value;
	private final boolean key;

	public CIMProperty(String name, CIMValue value) {
		this(name, value, false);
	}

	public CIMProperty(String name, CIMValue value, boolean key) {
		this.name = name;
		this.value = value;
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public CIMValue getValue() {
		return value;
	}

	public boolean isKey() {
		return key;
	}

	public String toString() {
		return name + "=" + value;
	}
}
