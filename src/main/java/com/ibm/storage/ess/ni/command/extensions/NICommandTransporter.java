package com.ibm.storage.ess.ni.command.extensions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Carries a command through the message router. The command travels in serialized form beside its
 * ID and address, so a receiver that cannot read it (a command class it does not know) still knows
 * whom to answer.
 */
public class NICommandTransporter implements Serializable {

	private static final long serialVersionUID = 1L;

	private NICommandID id;

	private NICommandAddress address;

	private byte[] commandBytes;

	/**
	 * Not serialized directly; it travels only as commandBytes.
	 */
	private transient NICommand command;

	public NICommandTransporter(NICommand command) {
		setCommand(command);
	}

	public NICommandID getID() {
		return id;
	}

	public NICommandAddress getAddress() {
		return address;
	}

	/**
	 * @return the command, or null when this process cannot read it
	 */
	public NICommand getCommand() {
		return command;
	}

	public void setCommand(NICommand command) {
		this.command = command;
		// ID and address are taken from the command here, so they still travel when the receiver
		// cannot read the command.
		this.id = command.getID();
		this.address = command.getAddress();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream commandOut = new ObjectOutputStream(bytes);
		// Serialized into its own byte array, so a reader can fail on the command alone without
		// failing the transporter.
		commandOut.writeObject(command);
		commandOut.close();
		commandBytes = bytes.toByteArray();
		// Must come after commandBytes is filled, or the bytes would not be written.
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			command = (NICommand) new ObjectInputStream(new ByteArrayInputStream(commandBytes)).readObject();
		} catch (ClassNotFoundException e) {
			command = null;
		} catch (ClassCastException e) {
			command = null;
		}
		// The bytes are dropped once read; a later write serializes the command anew.
		commandBytes = null;
	}
}
