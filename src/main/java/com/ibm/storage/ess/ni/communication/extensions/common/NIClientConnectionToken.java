package com.ibm.storage.ess.ni.communication.extensions.common;

import java.io.Serializable;
import java.util.UUID;

/**
 * Names one client connection to the server: a token unique to the connection with the type and
 * version of the client that opened it.
 */
public class NIClientConnectionToken implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A fresh random value per token, so two connections of the same client type and version still
	 * differ.
	 */
	private final String token = UUID.randomUUID().toString();

	private final String clientType;

	private final String clientVersion;

	public NIClientConnectionToken(String clientType, String clientVersion) {
		this.clientType = clientType;
		this.clientVersion = clientVersion;
	}

	public String getClientType() {
		return clientType;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public String toString() {
		// This text is the key in the server's client map and in command ID ordering.
		return token;
	}
}
