// Stand-in for a data-type class of the management console's resource manager (RMC, not rebuilt
// here): an attribute or action value as the resource manager stand-in keeps and sends it.
package com.ibm.rsct.util;

/**
 * Raw bytes; their text is two upper-case hex digits per byte.
 */
public class CtBinary extends CtDataType {

	private final byte[] data;

	public CtBinary(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			sb.append(Character.toUpperCase(Character.forDigit((data[i] >> 4) & 0xF, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(data[i] & 0xF, 16)));
		}
		return sb.toString();
	}
}
