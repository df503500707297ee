// Stands in for the outside CIM client library's class org.sblim.wbem.cim.CIMDataType.
// Written from its callers (com.ibm.hsg.sra.ct.svc), not from the library: the type codes are
// the numbers SVCService passes (2 uint16, 4 uint32, 6 uint64, 9 boolean, 14 reference,
// 18 uint16[], 24 string[], 30 reference[]); an array type is its scalar type plus ARRAY.
package org.sblim.wbem.cim;

import java.util.List;

public class CIMDataType {
	public static final int UINT16 = 2;
	public static final int UINT32 = 4;
	public static final int UINT64 = 6;
	public static final int STRING = 8;
	public static final int BOOLEAN = 9;
	public static final int REFERENCE = 14;
	/** Added to a scalar type code to give its array type. */
	public static final int ARRAY = 16;

	private final int type;

	public CIMDataType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public boolean isArrayType() {
		return type >= ARRAY;
	}

	/** The type of a value, used when a CIMValue is made without one (null for unknown). */
	static CIMDataType of(Object v) {
		if (v instanceof List) {
			List<?> l = (List<?>) v;
			CIMDataType t = l.isEmpty() ? null : of(l.get(0));
			return new CIMDataType((t == null ? STRING : t.type) + ARRAY);
		}
		if (v instanceof UnsignedInt16)
			return new CIMDataType(UINT16);
		if (v instanceof UnsignedInt32)
			return new CIMDataType(UINT32);
		if (v instanceof UnsignedInt64)
			return new CIMDataType(UINT64);
		if (v instanceof Boolean)
			return new CIMDataType(BOOLEAN);
		if (v instanceof CIMObjectPath)
			return new CIMDataType(REFERENCE);
		if (v instanceof String)
			return new CIMDataType(STRING);
		return null;
	}

	public boolean equals(Object o) {
		return o instanceof CIMDataType && ((CIMDataType) o).type == type;
	}

	public int hashCode() {
		return type;
	}

	public String toString() {
		String[] names = { "", "", "uint16", "", "uint32", "", "uint64", "", "string", "boolean",
				"", "", "", "", "ref" };
		int base = isArrayType() ? type - ARRAY : type;
		String n = base >= 0 && base < names.length && names[base].length() > 0 ? names[base]
				: "type" + base;
		return isArrayType() ? n + "[]" : n;
	}
}
