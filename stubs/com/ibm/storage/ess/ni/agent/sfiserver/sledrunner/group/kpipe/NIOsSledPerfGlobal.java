// Stand-in for the layout of the sled runner's performance buffers, which the device's microcode
// defines (not part of this project); the kpipe requests and replies of the sled runner carry them.
package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group.kpipe;

import java.nio.ByteBuffer;

/**
 * The global input block of the performance buffer. No field of it is read or set here, so it
 * is kept empty.
 */
public class NIOsSledPerfGlobal extends NIOsSledKpipeBuffer {

	public void resolve(ByteBuffer buffer) {
	}

	public byte[] toByteArray() {
		return new byte[0];
	}

	public int getSize() {
		return 0;
	}
}
