// Stand-in for the management console's resource manager (RMC, not rebuilt here), through which the
// storage management server's agents read and change the resources of the storage image.
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CtDataType;

/**
 * A named attribute value of a resource, as sent on create and modify and as answered by a query.
 */
public class McAttribute {

	private final String name;
	private final CtDataType value;

	/**
	 * @param options kept for the form of the call; the stand-in has no attribute options
	 */
	public McAttribute(String name, int options, CtDataType value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public CtDataType getValue() {
		return value;
	}
}
