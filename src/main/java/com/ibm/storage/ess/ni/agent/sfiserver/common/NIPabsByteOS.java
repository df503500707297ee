package com.ibm.storage.ess.ni.agent.sfiserver.common;

import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;

import java.io.ByteArrayOutputStream;

/**
 * Writes a command stream for the pathing driver: a stream header followed by one entry per
 * channel command (PABI). All numbers are big-endian.
 * <p>
 * Stream header ({@link #HEADER_SIZE} bytes): 0 channel command (e.g. 0xF7 PSF), 1 flags
 * ({@link #FLAG_OPTION} when the stream was made with the option set), 2-3 reserved, 4-7 tag ID
 * of the request in the outstanding request table.
 * <p>
 * Entry ({@link #ENTRY_SIZE} bytes, then the command data, then the output data): 0 number of
 * commands left in the stream including this one, 1 LSS (or host adapter), 2 device (or pathing
 * ID), 3 status ({@link #STATUS_COMPLETED} once the driver completed the command), 4-5 pathing
 * return code, 6-7 length of the command data, 8-11 error code, 12-15 length of the output data,
 * 16-31 ESSNI data the caller tags the command with. The driver answers with the same stream,
 * each entry filled in and followed by its output data.
 */
public class NIPabsByteOS {

	public static final int HEADER_SIZE = 8;

	public static final int ENTRY_SIZE = 32;

	public static final int ESSNI_DATA_SIZE = 16;

	public static final int FLAG_OPTION = 0x80;

	public static final int STATUS_COMPLETED = 0x80;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private final byte[] header = new byte[HEADER_SIZE];

	/**
	 * Starts closed, so the first command writes the header.
	 */
	private boolean closed = true;

	public NIPabsByteOS(int command, int tagID) {
		this(command, tagID, false);
	}

	public NIPabsByteOS(int command, int tagID, boolean option) {
		header[0] = (byte) command;
		header[1] = (byte) (option ? FLAG_OPTION : 0);
		NIByteArrayServices.storeNumberIntoCCW(header, 4, 4, tagID);
	}

	public void addPabiArray(byte[] ccw, int commandsLeft, int length, int lss, int device) {
		// Without ESSNI data, the entry's bytes 16-31 stay zero.
		addPabiArray(ccw, commandsLeft, length, lss, device, new byte[ESSNI_DATA_SIZE]);
	}

	/**
	 * Adds one command. After {@link #closeOS()} the next command starts a new stream with the
	 * same header.
	 */
	public void addPabiArray(byte[] ccw, int commandsLeft, int length, int lss, int device, byte[] essniData) {
		if (closed) {
			// reset drops the previous stream, so read it with toByteArray before adding again.
			out.reset();
			out.write(header, 0, HEADER_SIZE);
			closed = false;
		}
		byte[] entry = new byte[ENTRY_SIZE];
		// The byte casts keep only the low 8 bits, so commandsLeft, lss and device wrap outside
		// 0-255. Status, return code, error code and output length stay zero for the driver to
		// fill in.
		entry[0] = (byte) commandsLeft;
		entry[1] = (byte) lss;
		entry[2] = (byte) device;
		// Only the first length bytes of ccw are written below.
		NIByteArrayServices.storeNumberIntoCCW(entry, 6, 2, length);
		// Shorter data leaves the rest of the 16 bytes zero, and longer data is cut at 16.
		System.arraycopy(essniData, 0, entry, 16, Math.min(essniData.length, ESSNI_DATA_SIZE));
		out.write(entry, 0, ENTRY_SIZE);
		// ccw needs at least length bytes, or write throws IndexOutOfBoundsException. One command
		// of 10 bytes gives a stream of 8 + 32 + 10 = 50 bytes.
		out.write(ccw, 0, length);
	}

	public byte[] toByteArray() {
		return out.toByteArray();
	}

	/**
	 * Ends the stream; it can still be read with {@link #toByteArray()}.
	 */
	public void closeOS() {
		closed = true;
	}
}
