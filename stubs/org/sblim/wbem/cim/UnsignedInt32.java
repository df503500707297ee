// Stands in for the outside CIM client library's class org.sblim.wbem.cim.UnsignedInt32.
// Written from its callers (com.ibm.hsg.sra.ct.svc), not from the library.
package org.sblim.wbem.cim;

/** A CIM uint32. Values outside 0..2^32-1 wrap. intValue() of a value above 2^31-1 is negative. */
public class UnsignedInt32 extends Number implements Comparable<UnsignedInt32> {
	private static final long serialVersionUID = 1L;
	private final long value;

	public UnsignedInt32(long value) {
		this.value = value & 0xFFFFFFFFL;
	}

	public int intValue() {
		return (int) value;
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

	public int compareTo(UnsignedInt32 o) {
		return value < o.value ? -1 : (value == o.value ? 0 : 1);
	}

	public boolean equals(Object o) {
		return o instanceof UnsignedInt32 && ((UnsignedInt32) o).value == value;
	}

	public int hashCode() {
		return (int) (value ^ (value >>> 32));
	}

	public String toString() {
		return Long.toString(value);
	}
}
