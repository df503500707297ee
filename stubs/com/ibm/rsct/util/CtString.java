// Stand-in for a data-type class of the management console's resource manager (RMC, not rebuilt
// here): an attribute or action value as the resource manager stand-in keeps and sends it.
package com.ibm.rsct.util;

public class CtString extends CtDataType {

	private final String data;

	public CtString(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}

	public String toString() {
		return data;
	}
}
