// Stands in for the outside CIM client library's class org.sblim.wbem.cim.CIMInstance.
// Written from its callers (com.ibm.hsg.sra.ct.svc), not from the library.
package org.sblim.wbem.cim;

import java.util.ArrayList;
import java.util.List;

/** An instance of a CIM class: its properties, some of them keys that make up its object path. */
public class CIMInstance {
	private final String className;
	private final List<CIMProperty> properties = new ArrayList<CIMProperty>();

	public CIMInstance(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	/** The property of that name (ignoring case), or null when the instance has none. */
	public CIMProperty getProperty(String name) {
		for (CIMProperty p : properties)
			if (p.getName().equalsIgnoreCase(name))
				return p;
		return null;
	}

	public List<CIMProperty> getProperties() {
		return new ArrayList<CIMProperty>(properties);
	}

	/** Adds the property, or replaces the one of the same name in its place. */
	public void setProperty(CIMProperty property) {
		for (int i = 0; i < properties.size(); i++) {
			if (properties.get(i).getName().equalsIgnoreCase(property.getName())) {
				properties.set(i, property);
				return;
			}
		}
		properties.add(property);
	}

	/** The class name with the text of each key property that has a value. */
	public CIMObjectPath getObjectPath() {
		CIMObjectPath path = new CIMObjectPath(className);
		for (CIMProperty p : properties)
			if (p.isKey() && p.getValue() != null && p.getValue().getValue() != null)
				path.addKey(p.getName(), new CIMValue(p.getValue().toString()));
		return path;
	}

	public String toString() {
		return "instance of " + className + " " + properties;
	}
}
