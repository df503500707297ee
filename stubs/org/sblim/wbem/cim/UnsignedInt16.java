// Stands in for the outside CIM client library's class org.sblim.wbem.cim.UnsignedInt16.
// Written from its callers (com.ibm.hsg.sra.ct.svc), not from the library.
package org.sblim.wbem.cim;

/** A CIM uint16. Values outside 0..65535 wrap, as the callers expect. */
public class UnsignedInt16 extends Number implements Comparable<UnsignedInt16> {
	private static final long serialVersionUID = 1L;
	private final int value;

	public UnsignedInt16(int value) {
		this.value = value & 0xFFFF;
	}

	public int intValue() {
		return value;
	}

	public long longValue() {
		return value;
	}

	public float floatValue() {
		return value;
	}

	public double doubleValue() {
		return value;
	}

	public int compareTo(UnsignedInt16 o) {
		return value < o.value ? -1 : (value == o.value ? 0 : 1);
	}

	public boolean equals(Object o) {
		return o instanceof UnsignedInt16 && ((UnsignedInt16) o).value == value;
	}

	public int hashCode() {
		return value;
	}

	public String toString() {
		return Integer.toString(value);
	}
}
