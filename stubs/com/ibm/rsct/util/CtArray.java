// Stand-in for a data-type class of the management console's resource manager (RMC, not rebuilt
// here): an attribute or action value as the resource manager stand-in keeps and sends it.
package com.ibm.rsct.util;

/**
 * A list of values; its text is the elements' texts separated by commas.
 */
public class CtArray extends CtDataType {

	private final CtDataType[] data;

	public CtArray(CtDataType[] data) {
		this.data = data;
	}

	public CtDataType[] getData() {
		return data;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			sb.append(i == 0 ? "" : ",").append(data[i]);
		}
		return sb.toString();
	}
}
