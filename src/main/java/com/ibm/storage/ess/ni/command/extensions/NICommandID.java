package com.ibm.storage.ess.ni.command.extensions;

import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;

import java.io.Serializable;

/**
 * Identifies a command: the connection of the client that sent it and the command's sequence
 * number on that connection.
 */
public class NICommandID implements Serializable, Comparable {

	private static final long serialVersionUID = 1L;

	private final NIClientConnectionToken clientID;

	private final long sequence;

	public NICommandID(NIClientConnectionToken clientID, long sequence) {
		this.clientID = clientID;
		this.sequence = sequence;
	}

	public NIClientConnectionToken getClientID() {
		return clientID;
	}

	/**
	 * Orders by client token, then by sequence number.
	 */
	public int compareTo(Object o) {
		NICommandID other = (NICommandID) o;
		// Tokens compare by their text, so equal token strings count as the same client.
		int ret = clientID.toString().compareTo(other.clientID.toString());
		if (ret == 0) {
			ret = sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
		}
		return ret;
	}

	public boolean equals(Object obj) {
		// Consistent with compareTo. The instanceof test keeps compareTo's cast from failing on
		// other types.
		return obj instanceof NICommandID && compareTo(obj) == 0;
	}

	public int hashCode() {
		// Built from the same token text and the low 32 bits of the sequence, so equal IDs hash
		// alike.
		return clientID.toString().hashCode() ^ (int) sequence;
	}

	public String toString() {
		return clientID + "#" + sequence;
	}
}
