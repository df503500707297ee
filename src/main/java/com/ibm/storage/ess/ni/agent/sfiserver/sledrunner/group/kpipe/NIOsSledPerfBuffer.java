/*
 * Mirrors a fixed binary layout for sled performance commands: seven big-endian ints, then global,
 * class and profile input blocks, then a control metadata block. resolve reads and toByteArray
 * writes the fields in the same order, so the two must change together. getSize gives the total
 * length used to size the output.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group.kpipe;

import java.nio.ByteBuffer;

public class NIOsSledPerfBuffer extends NIOsSledKpipeBuffer
{
	// input field
	public int subcommand;
	/**
	 * Filled from the reply, where the query response treats any nonzero value as a microcode
	 * error.
	 */
	public int returnCode;
	public int sledGlobalInputBitMap;
	public int sledClassInputBitMap;
	public int sledProfileInputBitMap;
	public int classIndex;
	public int profileIndex;

	// input block
	public NIOsSledPerfGlobal perfGlobalInput;
	public NIOsSledPerfClass perfClassInput;
	public NIOsSledPerfProfile perfProfileInput;

	// metadata block
	public NIOsSledPerfControl perfCtrlMetaData;

	public NIOsSledPerfBuffer()
	{
		super();

		perfGlobalInput = new NIOsSledPerfGlobal();
		perfClassInput = new NIOsSledPerfClass();
		perfProfileInput = new NIOsSledPerfProfile();

		perfCtrlMetaData = new NIOsSledPerfControl();
	}

	public void resolve(ByteBuffer buffer)
	{
		this.subcommand = buffer.getInt();
		this.returnCode = buffer.getInt();
		this.sledGlobalInputBitMap = buffer.getInt();
		this.sledClassInputBitMap = buffer.getInt();
		this.sledProfileInputBitMap = buffer.getInt();
		this.classIndex = buffer.getInt();
		this.profileIndex = buffer.getInt();

		perfGlobalInput.resolve(buffer);
		perfClassInput.resolve(buffer);
		perfProfileInput.resolve(buffer);
		perfCtrlMetaData.resolve(buffer);
	}

	public byte[] toByteArray()
	{
		int length = getSize();

		ByteBuffer byteBuf = ByteBuffer.allocate(length);

		byteBuf.putInt(subcommand);
		byteBuf.putInt(returnCode);
		byteBuf.putInt(sledGlobalInputBitMap);
		byteBuf.putInt(sledClassInputBitMap);
		byteBuf.putInt(sledProfileInputBitMap);
		byteBuf.putInt(classIndex);
		byteBuf.putInt(profileIndex);

		byteBuf.put(perfGlobalInput.toByteArray());
		byteBuf.put(perfClassInput.toByteArray());
		byteBuf.put(perfProfileInput.toByteArray());
		byteBuf.put(perfCtrlMetaData.toByteArray());

		// Returns the whole backing array, which getSize made exactly as long as the fields
		// written above.
		return byteBuf.array();
	}

	public int getSize()
	{
		// The constant 28 is the seven leading ints at four bytes each, and each block adds its
		// own size.
		return 28 + perfGlobalInput.getSize() + perfClassInput.getSize() + perfProfileInput.getSize() + perfCtrlMetaData.getSize();
	}
}
