package com.ibm.storage.ess.ni.agent.sfiserver.utility;

/**
 * Byte array helpers of the server agents: storing numbers into channel command data and hex
 * dumps for the log.
 */
public class NIByteArrayServices {

	private static final int BYTES_PER_LINE = 32;

	private NIByteArrayServices() {
	}

	/**
	 * Stores the low length bytes of value big-endian at offset.
	 */
	public static void storeNumberIntoCCW(byte[] array, int offset, int length, int value) {
		// The unsigned shift fills with zeros, e.g. value 0x1234 with length 3 stores 00 12 34.
		for (int i = length - 1; i >= 0; i--, value >>>= 8) {
			array[offset + i] = (byte) value;
		}
	}

	public static String getHexString(byte[] bytes) {
		return getHexString(bytes, bytes.length);
	}

	public static String getHexString(byte[] bytes, int length) {
		return getHexString(bytes, length, null);
	}

	/**
	 * Hex dump of the first length bytes, 32 bytes a line; each further line starts with the label
	 * when one is given.
	 */
	public static String getHexString(byte[] bytes, int length, String label) {
		StringBuffer sb = new StringBuffer();
		// Stops at the end of the array, so a length past it dumps only the bytes that exist.
		for (int i = 0; i < length && i < bytes.length; i++) {
			if (i > 0 && i % BYTES_PER_LINE == 0) {
				sb.append("\n\t\t\t\t");
				if (label != null) {
					sb.append(">>> ").append(label).append(": ");
				}
			}
			// Masking the high nibble keeps a negative byte from giving a negative digit.
			sb.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16)).append(Character.forDigit(bytes[i] & 0xF, 16));
		}
		return sb.toString();
	}
}
