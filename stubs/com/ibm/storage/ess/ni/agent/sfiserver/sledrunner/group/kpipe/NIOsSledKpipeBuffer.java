// Stand-in for the layout of the sled runner's performance buffers, which the device's microcode
// defines (not part of this project); the kpipe requests and replies of the sled runner carry them.
package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group.kpipe;

import java.nio.ByteBuffer;

/**
 * A block of a kpipe buffer, read from and written to the buffer's bytes in order, big-endian.
 */
public abstract class NIOsSledKpipeBuffer {

	public abstract void resolve(ByteBuffer buffer);

	public abstract byte[] toByteArray();

	public abstract int getSize();
}
