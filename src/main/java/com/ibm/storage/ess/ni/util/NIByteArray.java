package com.ibm.storage.ess.ni.util;

/**
 * A byte record from the server with fixed-width fields, read in big- or little-endian order.
 */
public class NIByteArray {

	private byte[] bytes;

	private boolean bigEndian = true;

	public NIByteArray() {
		this(new byte[0]);
	}

	public NIByteArray(byte[] bytes) {
		this.bytes = bytes;
	}

	public void setByteArray(byte[] bytes) {
		this.bytes = bytes;
	}

	public void setBigEndian(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}

	/**
	 * The text of a field of the given width, up to its first NUL byte, without trailing blanks.
	 */
	public String extractString(int offset, int length) {
		int end = offset;
		// Stops at a NUL byte or at the field's end, whichever comes first. A field that runs past
		// the array throws ArrayIndexOutOfBoundsException.
		while (end < offset + length && bytes[end] != 0) {
			end++;
		}
		try {
			// ISO-8859-1 maps each byte to one char. trim drops leading blanks as well as trailing
			// ones.
			return new String(bytes, offset, end - offset, "ISO-8859-1").trim();
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public int extractInt(int offset) {
		// Keeps the low 32 bits, so bytes FF FF FF FF read as -1.
		return (int) extract(offset, 4);
	}

	public long extractLong(int offset) {
		return extract(offset, 8);
	}

	/** A 4-byte flag that is false when 0. */
	public boolean extractBooleanZeroFalse(int offset) {
		return extractInt(offset) != 0;
	}

	/** A 4-byte flag that is true when 0. */
	public boolean extractBooleanZeroTrue(int offset) {
		return extractInt(offset) == 0;
	}

	/**
	 * Whether a bit of a byte is set; bit 0 is the highest bit of the byte in big-endian order and
	 * the lowest in little-endian order.
	 */
	public boolean bitIsSet(int byteNumber, int bitNumber) {
		// E.g. byte 0x40 has bit 1 set in big-endian order and bit 6 set in little-endian order.
		int mask = bigEndian ? 0x80 >>> bitNumber : 1 << bitNumber;
		return (bytes[byteNumber] & mask) != 0;
	}

	/**
	 * An empty array counts as all set.
	 */
	public boolean allBitsSet() {
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] != (byte) 0xFF) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The bytes a hex string stands for, two digits a byte; an odd last digit is the high half of a
	 * last byte.
	 */
	public static byte[] hexToByteArray(String hex) {
		// E.g. "ABC" gives {0xAB, 0xC0}.
		byte[] result = new byte[(hex.length() + 1) / 2];
		for (int i = 0; i < hex.length(); i++) {
			int digit = Character.digit(hex.charAt(i), 16);
			result[i / 2] |= (i % 2 == 0) ? digit << 4 : digit;
		}
		return result;
	}

	private long extract(int offset, int length) {
		long value = 0;
		for (int i = 0; i < length; i++) {
			// Little-endian reads the field from its last byte, so bytes 01 02 03 04 give
			// 0x04030201, and 0x01020304 in big-endian order.
			int b = bytes[offset + (bigEndian ? i : length - 1 - i)] & 0xFF;
			value = (value << 8) | b;
		}
		return value;
	}
}
