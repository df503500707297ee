// Stands in for the outside CIM client library's class org.sblim.wbem.cim.CIMArgument.
// Written from its callers (com.ibm.hsg.sra.ct.svc), not from the library.
package org.sblim.wbem.cim;

/** An in or out argument of a CIM method call. */
public class CIMArgument {
	private final String name;
	private final CIMValue value;

	public CIMArgument(String name, CIMValue value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public CIMValue getValue() {
		return value;
	}

	public String toString() {
		return name + "=" + value;
	}
}
