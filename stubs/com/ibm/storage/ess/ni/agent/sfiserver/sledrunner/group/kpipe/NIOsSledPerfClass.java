// Stand-in for the layout of the sled runner's performance buffers, which the device's microcode
// defines (not part of this project); the kpipe requests and replies of the sled runner carry them.
package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group.kpipe;

import java.nio.ByteBuffer;

/**
 * A performance class: its index and the index of the performance profile it uses, two ints.
 */
public class NIOsSledPerfClass extends NIOsSledKpipeBuffer {

	public int classIndex;

	public int profileIndex;

	public void resolve(ByteBuffer buffer) {
		classIndex = buffer.getInt();
		profileIndex = buffer.getInt();
	}

	public byte[] toByteArray() {
		return ByteBuffer.allocate(getSize()).putInt(classIndex).putInt(profileIndex).array();
	}

	public int getSize() {
		return 8;
	}
}
