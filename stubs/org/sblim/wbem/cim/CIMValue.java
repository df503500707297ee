// Stands in for the outside CIM client library's class org.sblim.wbem.cim.CIMValue.
// Written from its callers (com.ibm.hsg.sra.ct.svc), not from the library.
package org.sblim.wbem.cim;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * A typed CIM value. Arrays given as Java arrays or lists are kept as a Vector, so getValue()
 * of an array value is a List (SVCService.getListValue casts it so). toString() is the bare value
 * text ("0", "true", ...), which the callers parse.
 */
public class CIMValue {
	private final Object value;
	private final CIMDataType type;

	public CIMValue(Object value, CIMDataType type) {
		Object v = value;
		if (v instanceof Object[])
			v = new Vector<Object>(Arrays.asList((Object[]) v));
		else if (v instanceof List)
			v = new Vector<Object>((List<?>) v);
		this.value = v;
		this.type = type != null ? type : CIMDataType.of(v);
	}

	public CIMValue(Object value) {
		this(value, null);
	}

	public Object getValue() {
		return value;
	}

	public CIMDataType getType() {
		return type;
	}

	public boolean isArrayValue() {
		return value instanceof List;
	}

	public boolean isNull() {
		return value == null;
	}

	public boolean isNullValue() {
		return value == null;
	}

	/** True for no value or an array without elements. */
	public boolean isEmpty() {
		return value == null || (value instanceof List && ((List<?>) value).isEmpty());
	}

	public boolean equals(Object o) {
		if (!(o instanceof CIMValue))
			return false;
		Object ov = ((CIMValue) o).value;
		return value == null ? ov == null : value.equals(ov);
	}

	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	public String toString() {
		return String.valueOf(value);
	}
}
