package com.ibm.storage.ess.ni.communication.extensions.common;

import java.io.Serializable;

/**
 * Names one client connection to the server.
 */
public class NIClientConnectionToken implements Serializable {

	private static final long serialVersionUID = 1L;
}
