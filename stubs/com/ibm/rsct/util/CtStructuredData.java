// Stand-in for a data-type class of the management console's resource manager (RMC, not rebuilt
// here): an attribute or action value as the resource manager stand-in keeps and sends it.
package com.ibm.rsct.util;

/**
 * The positional fields of an action's input or of one of its answers.
 */
public class CtStructuredData extends CtDataType {

	private final CtDataType[] data;

	public CtStructuredData(CtDataType[] data) {
		this.data = data;
	}

	public int getElementCount() {
		return data.length;
	}

	/**
	 * @throws IndexOutOfBoundsException for a position the data does not have
	 */
	public CtDataType getData(int index) {
		return data[index];
	}

	public String toString() {
		return new CtArray(data).toString();
	}
}
