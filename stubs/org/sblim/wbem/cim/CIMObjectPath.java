// Stands in for the outside CIM client library's class org.sblim.wbem.cim.CIMObjectPath.
// Written from its callers (com.ibm.hsg.sra.ct.svc), not from the library.
package org.sblim.wbem.cim;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * A class name with the key values naming one instance of it. Two paths are equal when the class
 * names match (ignoring case) and so do the keys (names ignoring case, values as text), so paths
 * work as map keys. toString() is Class.Key1="v1",Key2="v2", the form the data files use.
 */
public class CIMObjectPath {
	private final String objectName;
	private final List<CIMProperty> keys = new ArrayList<CIMProperty>();

	public CIMObjectPath(String objectName) {
		this.objectName = objectName;
	}

	/** The class name. */
	public String getObjectName() {
		return objectName;
	}

	/** The key of that name (ignoring case), or null. */
	public CIMProperty getKey(String name) {
		for (CIMProperty k : keys)
			if (k.getName().equalsIgnoreCase(name))
				return k;
		return null;
	}

	public void addKey(String name, CIMValue value) {
		CIMProperty old = getKey(name);
		if (old != null)
			keys.remove(old);
		keys.add(new CIMProperty(name, value, true));
	}

	private TreeMap<String, String> keyText() {
		TreeMap<String, String> m = new TreeMap<String, String>();
		for (CIMProperty k : keys)
			m.put(k.getName().toLowerCase(Locale.ROOT), String.valueOf(k.getValue()));
		return m;
	}

	public boolean equals(Object o) {
		if (!(o instanceof CIMObjectPath))
			return false;
		CIMObjectPath p = (CIMObjectPath) o;
		return String.valueOf(objectName).equalsIgnoreCase(String.valueOf(p.objectName))
				&& keyText().equals(p.keyText());
	}

	public int hashCode() {
		return String.valueOf(objectName).toLowerCase(Locale.ROOT).hashCode() * 31
				+ keyText().hashCode();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(String.valueOf(objectName));
		String sep = ".";
		for (CIMProperty k : keys) {
			String v = String.valueOf(k.getValue()).replace("\\", "\\\\").replace("\"", "\\\"");
			sb.append(sep).append(k.getName()).append("=\"").append(v).append('"');
			sep = ",";
		}
		return sb.toString();
	}
}
