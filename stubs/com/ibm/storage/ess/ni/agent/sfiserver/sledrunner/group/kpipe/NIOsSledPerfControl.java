// Stand-in for the layout of the sled runner's performance buffers, which the device's microcode
// defines (not part of this project); the kpipe requests and replies of the sled runner carry them.
package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group.kpipe;

import java.nio.ByteBuffer;

/**
 * The metadata block of the performance buffer: the number of performance classes as an int,
 * then the classes.
 */
public class NIOsSledPerfControl extends NIOsSledKpipeBuffer {

	public NIOsSledPerfClass[] perfClasses = new NIOsSledPerfClass[0];

	public void resolve(ByteBuffer buffer) {
		perfClasses = new NIOsSledPerfClass[buffer.getInt()];
		for (int i = 0; i < perfClasses.length; i++) {
			perfClasses[i] = new NIOsSledPerfClass();
			perfClasses[i].resolve(buffer);
		}
	}

	public byte[] toByteArray() {
		ByteBuffer buffer = ByteBuffer.allocate(getSize()).putInt(perfClasses.length);
		for (int i = 0; i < perfClasses.length; i++) {
			buffer.put(perfClasses[i].toByteArray());
		}
		return buffer.array();
	}

	public int getSize() {
		return 4 + 8 * perfClasses.length;
	}
}
