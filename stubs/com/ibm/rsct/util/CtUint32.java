// Stand-in for a data-type class of the management console's resource manager (RMC, not rebuilt
// here): an attribute or action value as the resource manager stand-in keeps and sends it.
package com.ibm.rsct.util;

/**
 * An unsigned 32-bit value; only the low 32 bits of what it is given are kept.
 */
public class CtUint32 extends CtDataType {

	private final long data;

	public CtUint32(long data) {
		this.data = data & 0xFFFFFFFFL;
	}

	public String toString() {
		return Long.toString(data);
	}
}
