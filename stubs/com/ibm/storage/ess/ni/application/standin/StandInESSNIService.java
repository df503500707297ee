// Part of the stand-in for the storage management server (not rebuilt here), which the client's
// NIServices reaches; not a class of the storage management library.
package com.ibm.storage.ess.ni.application.standin;

import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.services.NIESSNIService;

import java.net.InetAddress;

/**
 * The client as the stand-in server knows it, with the user groups of its login.
 */
public class StandInESSNIService implements NIESSNIService {
	private final StandInConnection connection;

	public StandInESSNIService(StandInConnection connection) {
		this.connection = connection;
	}

	public NIClientDescriptor whoami() throws NIServerException {
		synchronized (StorageImage.LOCK) {
			StorageImage image = connection.image();
			NIUserGroup[] groups = new NIUserGroup[image.userGroups.size()];
			for (int i = 0; i < groups.length; i++) {
				String name = image.userGroups.get(i);
				groups[i] = new UserGroup(name, image.groups.get(name));
			}
			return new NIClientDescriptor(InetAddress.getLoopbackAddress(), connection.user, groups, null, null, null,
					connection.clientName, connection.clientVersion);
		}
	}

	/** A user group; the library has no id of its own for it here. */
	static final class UserGroup implements NIUserGroup {
		private final String name;
		private final String description;

		UserGroup(String name, String description) {
			this.name = name;
			this.description = description;
		}

		public NIResourceID getID() {
			return null;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}
	}
}
