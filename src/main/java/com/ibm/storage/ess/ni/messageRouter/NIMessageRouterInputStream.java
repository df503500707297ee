package com.ibm.storage.ess.ni.messageRouter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads the messages that arrive at a channel.
 */
public class NIMessageRouterInputStream {

	private final NIMessageRouterChannel channel;

	NIMessageRouterInputStream(NIMessageRouterChannel channel) {
		this.channel = channel;
	}

	/**
	 * Blocks until a message arrives and returns it. A message may hold only the library's own
	 * classes and those of the Java packages they are built from; any other class is refused with
	 * InvalidClassException before it is loaded.
	 */
	public Object readObject() throws NIMessageRouterException, InterruptedException, IOException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(channel.take())) {
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// the element class of an array; a primitive element is one letter
				String name = desc.getName().replaceFirst("^\\[+L?", "");
				if (name.length() > 1 && !name.matches("(com\\.ibm\\.storage|java\\.(lang|util|io|net|math|text))\\..*")) {
					throw new InvalidClassException(desc.getName(), "not a message class");
				}
				return super.resolveClass(desc);
			}
		};
		try {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}
}
