// Stand-in for a data-type class of the management console's resource manager (RMC, not rebuilt
// here): an attribute or action value as the resource manager stand-in keeps and sends it.
package com.ibm.rsct.util;

public class CtInt64 extends CtDataType {

	private final long data;

	public CtInt64(long data) {
		this.data = data;
	}

	public String toString() {
		return Long.toString(data);
	}
}
