package com.ibm.storage.ess.ni.agent.common.convert;

import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtDataType;
import com.ibm.storage.ess.ni.exception.NIServerException;

import java.util.BitSet;

/**
 * Reads the values of resource-manager attributes into Java values. Every value is read from its
 * text, so a number sent as a string reads like one sent as a number. An attribute the resource
 * did not answer (null) reads as 0, false, null or an empty array; a value that does not read as
 * the type asked for is an NIServerException.
 */
public class NIfromMcConverter {

	/**
	 * A value the resource did not answer reads as null, not as an empty string.
	 */
	public static String toString(CtDataType value) {
		return value == null ? null : value.toString();
	}

	public static int toInteger(CtDataType value) throws NIServerException {
		// The long is narrowed to int, so a value beyond the int range keeps only its low 32 bits
		// and does not raise an error.
		return (int) toLong(value);
	}

	public static long toLong(CtDataType value) throws NIServerException {
		return value == null ? 0 : parse(value.toString(), 10);
	}

	/**
	 * A boolean is sent as a number; anything but 0 is true.
	 */
	public static boolean toBoolean(CtDataType value) throws NIServerException {
		return toLong(value) != 0;
	}

	public static float toPercentage(CtDataType value) throws NIServerException {
		try {
			return value == null ? 0 : Float.parseFloat(value.toString());
		} catch (NumberFormatException e) {
			throw new NIServerException(1, "Not a percentage: " + value);
		}
	}

	public static int toIntfromHexString(CtDataType value) throws NIServerException {
		// The narrowing lets a full 32-bit map read as negative, e.g. "FFFFFFFF" reads as -1.
		return (int) toLongfromHexString(value);
	}

	public static long toLongfromHexString(CtDataType value) throws NIServerException {
		return value == null ? 0 : parse(value.toString(), 16);
	}

	public static int[] toIntegerArray(CtArray value) throws NIServerException {
		CtDataType[] data = value == null ? new CtDataType[0] : value.getData();
		int[] ints = new int[data.length];
		for (int i = 0; i < data.length; i++) {
			ints[i] = toInteger(data[i]);
		}
		return ints;
	}

	public static String[] toStringArray(CtArray value) {
		CtDataType[] data = value == null ? new CtDataType[0] : value.getData();
		String[] strings = new String[data.length];
		for (int i = 0; i < data.length; i++) {
			strings[i] = toString(data[i]);
		}
		return strings;
	}

	/**
	 * Reads a bit map sent as a hex string, left-padded with zeros to the given number of hex
	 * digits: bit 0 is the leftmost bit of the padded string.
	 */
	public static BitSet toBitSet(CtDataType value, int hexDigits) throws NIServerException {
		String hex = value == null ? "" : value.toString();
		BitSet bits = new BitSet(hexDigits * 4);
		// A shorter string takes its bits from the right end of the map, e.g. "A" with 2 digits
		// sets bits 4 and 6. A longer string leaves pad negative and fails once it has any digit.
		int pad = hexDigits - hex.length();
		for (int i = 0; i < hex.length(); i++) {
			int digit = Character.digit(hex.charAt(i), 16);
			if (digit < 0 || pad < 0) {
				throw new NIServerException(1, "Not a bit map of " + hexDigits + " hex digits: " + hex);
			}
			for (int b = 0; b < 4; b++) {
				// b = 0 takes the highest bit of the digit, so bit numbers run left to right.
				bits.set((pad + i) * 4 + b, (digit & (8 >> b)) != 0);
			}
		}
		return bits;
	}

	private static long parse(String text, int radix) throws NIServerException {
		try {
			// Spaces around the number are ignored. A "0x" prefix is not accepted with radix 16.
			return Long.parseLong(text.trim(), radix);
		} catch (NumberFormatException e) {
			throw new NIServerException(1, "Not a number: " + text);
		}
	}
}
