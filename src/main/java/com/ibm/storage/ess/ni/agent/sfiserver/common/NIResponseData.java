package com.ibm.storage.ess.ni.agent.sfiserver.common;

import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;

/**
 * Reads a command stream of the pathing driver (layout in {@link NIPabsByteOS}), one entry at a
 * time: {@link #getNextResponse()} moves to the first entry, then to each following one.
 */
public class NIResponseData {

	private final byte[] rawData;

	/** offset of the current entry, -1 before the first */
	private int entry = -1;

	public NIResponseData(byte[] rawData) {
		this.rawData = rawData;
	}

	/**
	 * Moves to the next entry.
	 *
	 * @return false when there is none; the current entry stays
	 */
	public boolean getNextResponse() {
		// The first entry follows the stream header; each later one starts right after the output
		// data of the current entry.
		int next = entry < 0 ? NIPabsByteOS.HEADER_SIZE
				: getIndexToOutputData() + getByteCount();
		// A partial entry at the end counts as none, so entry always points at a whole entry.
		if (next + NIPabsByteOS.ENTRY_SIZE > rawData.length) {
			return false;
		}
		entry = next;
		return true;
	}

	public byte[] getRawData() {
		return rawData;
	}

	/**
	 * @return the channel command of the current entry, as hex, e.g. "18"
	 */
	public String getCommand() {
		// The command byte follows the ESSNI data. The mask keeps bytes from 0x80 up positive,
		// e.g. 0x98 gives "98", not "ffffff98".
		return Integer.toHexString(0xFF & rawData[getIndexToEssniData() + NIPabsByteOS.ESSNI_DATA_SIZE]);
	}

	public int getPaIoctlTagID() {
		// The tag is at 4 in the stream header, not in the current entry.
		return getIntValueFromByteArray(4, 4);
	}

	public int getIndexToNumberOfRequests() {
		return entry;
	}

	/**
	 * @return the number of commands left in the stream from the current entry on; at the first
	 *         entry, the number of commands in the stream
	 */
	public int getNumberOfRequest() {
		return getIntValueFromByteArray(entry, 1);
	}

	public int getLss() {
		return getIntValueFromByteArray(entry + 1, 1);
	}

	public int getDevice() {
		return getIntValueFromByteArray(entry + 2, 1);
	}

	/**
	 * @return whether the driver completed the command of the current entry
	 */
	public boolean wasCommandSuccessful() {
		return (rawData[entry + 3] & NIPabsByteOS.STATUS_COMPLETED) != 0;
	}

	public int getPaIoctlReturnCode() {
		return getIntValueFromByteArray(entry + 4, 2);
	}

	public int getErrorCode() {
		return getIntValueFromByteArray(entry + 8, 4);
	}

	/**
	 * Marks every command of the stream failed with the given code, for a stream the driver did
	 * not complete.
	 */
	public void setErrorCode(int errorCode) {
		// Steps through the entries the way getNextResponse does, but starts from the header and
		// leaves the current entry alone.
		for (int at = NIPabsByteOS.HEADER_SIZE; at + NIPabsByteOS.ENTRY_SIZE <= rawData.length;) {
			rawData[at + 3] &= ~NIPabsByteOS.STATUS_COMPLETED;
			NIByteArrayServices.storeNumberIntoCCW(rawData, at + 8, 4, errorCode);
			// Each step is the fixed entry size plus the ESSNI data length (at + 6) plus the
			// output byte count (at + 12).
			at += NIPabsByteOS.ENTRY_SIZE + getIntValueFromByteArray(at + 6, 2) + getIntValueFromByteArray(at + 12, 4);
		}
	}

	public int getByteCount() {
		return getIntValueFromByteArray(entry + 12, 4);
	}

	public int getIndexToEssniData() {
		return entry + 16;
	}

	public int getIndexToOutputData() {
		// The output data follows the fixed entry and its ESSNI data, whose length is the 2 bytes
		// at entry + 6.
		return entry + NIPabsByteOS.ENTRY_SIZE + getIntValueFromByteArray(entry + 6, 2);
	}

	/**
	 * @return the first length bytes of the output data, where the device puts its sense data;
	 *         zero-filled past the output data
	 */
	public byte[] getSenseData(int length) {
		byte[] sense = new byte[length];
		// Copies at most the byte count, e.g. length 32 with a byte count of 24 leaves the last 8
		// bytes zero.
		System.arraycopy(rawData, getIndexToOutputData(), sense, 0, Math.min(length, getByteCount()));
		return sense;
	}

	/**
	 * Reads an unsigned big-endian number of 1 to 4 bytes.
	 */
	public int getIntValueFromByteArray(int index, int length) {
		int value = 0;
		// A 4-byte value with the top bit set comes back negative; mask it with 0xFFFFFFFFL to
		// read it unsigned.
		for (int i = 0; i < length; i++) {
			value = (value << 8) | (0xFF & rawData[index + i]);
		}
		return value;
	}

}
