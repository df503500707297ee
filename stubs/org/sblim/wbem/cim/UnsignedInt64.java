// Stands in for the outside CIM client library's class org.sblim.wbem.cim.UnsignedInt64.
// Written from its callers (com.ibm.hsg.sra.ct.svc), not from the library.
package org.sblim.wbem.cim;

import java.math.BigInteger;

/** A CIM uint64, 0..2^64-1. A value out of range throws NumberFormatException. */
public class UnsignedInt64 extends Number implements Comparable<UnsignedInt64> {
	private static final long serialVersionUID = 1L;
	private static final BigInteger LIMIT = BigInteger.ONE.shiftLeft(64);
	private final BigInteger value;

	public UnsignedInt64(String value) {
		this(new BigInteger(value.trim()));
	}

	public UnsignedInt64(long value) {
		this(BigInteger.valueOf(value));
	}

	public UnsignedInt64(BigInteger value) {
		if (value.signum() < 0 || value.compareTo(LIMIT) >= 0)
			throw new NumberFormatException("uint64 out of range: " + value);
		this.value = value;
	}

	public BigInteger bigIntValue() {
		return value;
	}

	public int intValue() {
		return value.intValue();
	}

	public long longValue() {
		return value.longValue();
	}

	public float floatValue() {
		return value.floatValue();
	}

	public double doubleValue() {
		return value.doubleValue();
	}

	public int compareTo(UnsignedInt64 o) {
		return value.compareTo(o.value);
	}

	public boolean equals(Object o) {
		return o instanceof UnsignedInt64 && ((UnsignedInt64) o).value.equals(value);
	}

	public int hashCode() {
		return value.hashCode();
	}

	public String toString() {
		return value.toString();
	}
}
