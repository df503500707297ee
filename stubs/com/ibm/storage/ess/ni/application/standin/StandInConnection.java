// Part of the stand-in for the storage management server (not rebuilt here), which the client's
// NIServices reaches; not a class of the storage management library.
package com.ibm.storage.ess.ni.application.standin;

import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import java.net.InetAddress;

/**
 * A client's logged-in connection to the stand-in server of one storage image; its services
 * answer while it is open.
 */
public final class StandInConnection {
	private final StorageImage image;
	final String user;
	final String clientName;
	final String clientVersion;
	private boolean open = true;

	private StandInConnection(StorageImage image, String user, String clientName, String clientVersion) {
		this.image = image;
		this.user = user;
		this.clientName = clientName;
		this.clientVersion = clientVersion;
	}

	/**
	 * Logs in to the storage image served at the address.
	 *
	 * @throws NIUnavailableServerException when no storage image is served there
	 * @throws com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException on a wrong user or
	 *             password
	 */
	public static StandInConnection open(InetAddress address, String user, String password, String clientName,
			String clientVersion) throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = StorageImage.open(address);
			image.login(user, password);
			return new StandInConnection(image, user, clientName, clientVersion);
		}
	}

	public boolean isOpen() {
		return open;
	}

	public void close() {
		open = false;
	}

	/** The storage image; call with StorageImage.LOCK held. */
	StorageImage image() throws NIUnavailableServerException {
		if (!open)
			throw new NIUnavailableServerException(2, "the connection is closed");
		return image;
	}

	/** The storage image, also once the connection is closed. */
	StorageImage storageImage() {
		return image;
	}

	/** The answer to a request the stand-in does not play yet. */
	static NIUnsupportedException unsupported(String request) {
		return new NIUnsupportedException(3, request + " is not answered by the stand-in server");
	}
}
