package com.ibm.storage.ess.ni.application.resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The I/O ports of a storage image a host port may log in through.
 */
public class NIPortMask implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String essType;

	private boolean allEnabled;

	/**
	 * Holds NIIOPorts only: toString casts each element to NIIOPort.
	 */
	private List ioPorts = new ArrayList();

	/**
	 * @param essType machine type of the storage image the mask is for
	 */
	public NIPortMask(String essType) {
		this.essType = essType;
	}

	public void setAllEnabled(boolean allEnabled) {
		this.allEnabled = allEnabled;
	}

	public boolean isAllEnabled() {
		return allEnabled;
	}

	public void add(NIIOPort port) {
		ioPorts.add(port);
	}

	public List getIOPortList() {
		return ioPorts;
	}

	public void setIOPortList(List ioPorts) {
		// Keeps the caller's list itself; it is not copied.
		this.ioPorts = ioPorts;
	}

	/**
	 * The bytes of the mask: one bit for each of the 384 port mask bit indexes.
	 */
	public int size() {
		// 48 bytes of 8 bits give the 384 bit indexes, 0 to 383.
		return 48;
	}

	/**
	 * The mask in hex, two digits a byte; bit index 0 is the highest bit of the first byte.
	 */
	public String toString() {
		byte[] mask = new byte[size()];
		for (Iterator i = ioPorts.iterator(); i.hasNext();) {
			int index = ((NIIOPort) i.next()).getPortMaskBitIndex();
			// Index 10 sets 0x20 in byte 1; an index of 384 or more throws.
			mask[index / 8] |= 0x80 >>> (index % 8);
		}
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < mask.length; i++) {
			// Adding 0x100 keeps the leading zero: 0x0A gives "10a", cut to "0A". With allEnabled
			// every byte prints FF whatever the ports.
			hex.append(allEnabled ? "FF" : Integer.toHexString(0x100 | (mask[i] & 0xFF)).substring(1).toUpperCase());
		}
		return hex.toString();
	}
}
