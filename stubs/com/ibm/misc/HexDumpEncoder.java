// Stand-in for the hex dump encoder of another vendor's JDK (com.ibm.misc.HexDumpEncoder), which
// no registry serves: prints a buffer as lines of an offset, sixteen hex bytes and their characters.
package com.ibm.misc;

/**
 * Hex dump of a byte buffer, one line per sixteen bytes: "0000: 01 00 ... ..  .." with the
 * printable characters (others as '.') at the end.
 */
public class HexDumpEncoder {

	public String encodeBuffer(byte[] buffer) {
		StringBuffer dump = new StringBuffer();
		for (int offset = 0; offset < buffer.length; offset += 16) {
			StringBuffer chars = new StringBuffer();
			dump.append(String.format("%04X:", offset));
			for (int i = offset; i < offset + 16; i++) {
				if (i == offset + 8) {
					dump.append(" ");
				}
				if (i < buffer.length) {
					int b = buffer[i] & 0xFF;
					dump.append(String.format(" %02X", b));
					chars.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
				} else {
					dump.append("   ");
				}
			}
			dump.append("  ").append(chars).append(System.getProperty("line.separator"));
		}
		return dump.toString();
	}
}
