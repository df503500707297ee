// Stand-in for a data-type class of the management console's resource manager (RMC, not rebuilt
// here): an attribute or action value as the resource manager stand-in keeps and sends it.
package com.ibm.rsct.util;

public class CtInt32 extends CtDataType {

	private final int data;

	public CtInt32(int data) {
		this.data = data;
	}

	public String toString() {
		return Integer.toString(data);
	}
}
