/*
 * Holds the settings of a remotely authenticated policy: the authentication service URLs, the
 * trust store bytes and locations, configuration file locations, login context names, an
 * application user name and password, the requested token type and four user mapping tables.
 * Almost every field is final and read back unchanged by its getter; only
 * loginContextNameToURLMapping and newBorn are set after construction.
 * serializeTrustStoreFileOnHMC is the one method with behaviour: it writes the trust store bytes
 * to the file named by trustStoreLocationOnHMC. The parent class keeps the id, the active flag and
 * the list of security actions.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.resource.NIEssAuthenticationPolicy;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * An authentication policy whose users authenticate at remote authentication services (the
 * URLs, reached with the trust store and the application's credentials, asking for tokens of the
 * requested type). The mappings give, per user group of the server, the repository groups and
 * user names that belong to it, and per user scope those that have it.
 */
public class NIEssAuthenticationPolicyImpl extends NIAuthenticationPolicyImpl implements NIEssAuthenticationPolicy {

	private static final long serialVersionUID = 1L;

	/**
	 * One logger is shared by all instances, and because it is static it is not part of the
	 * serialized state.
	 */
	private static final Logger logger = NILoggerFactory.getLogger(NIEssAuthenticationPolicyImpl.class);

	private final long cacheSize;
	/**
	 * The array is kept as given, not copied. getTrustStoreBytesArray hands out this same array,
	 * so a change made through it changes what serializeTrustStoreFileOnHMC writes.
	 */
	private final byte[] trustStoreBytes;
	private final List authenticationServiceURLs;
	private final String jaasConfigFileLocation;
	/**
	 * This is typed as Object, so the constructor and getter take and return whatever the caller
	 * passes.
	 */
	private final Object essClientConfigFileLocations;
	private final String trustStoreLocationOnHMC;
	private final Object loginContextNames;
	private final String fullTrustStoreLocation;
	private final String websphereApplicationUsername;
	private final String websphereApplicationPassword;
	private final URI requestedTokenType;
	private final Map userGroupMappings;
	private final Map userNameMappings;
	private final String trustStorePassword;
	private final Map userGroupScopeMappings;
	private final Map userNameScopeMappings;
	/**
	 * This is not a constructor argument, so it is null until setLoginContextNameToURLMapping
	 * runs.
	 */
	private Map loginContextNameToURLMapping;
	/**
	 * This is false for a new instance until setNewBorn(true) is called.
	 */
	private boolean newBorn;

	public NIEssAuthenticationPolicyImpl(NIResourceID id, long cacheSize, boolean active, byte[] trustStoreBytes,
			List authenticationServiceURLs, String jaasConfigFileLocation, Object essClientConfigFileLocations,
			String trustStoreLocationOnHMC, Object loginContextNames, String fullTrustStoreLocation,
			String websphereApplicationUsername, String websphereApplicationPassword, URI requestedTokenType,
			Map userGroupMappings, Map userNameMappings, String trustStorePassword, Map userGroupScopeMappings,
			Map userNameScopeMappings) {
		// The parent constructor stores the id and active flag and starts an empty security action
		// list.
		super(id, active);
		this.cacheSize = cacheSize;
		this.trustStoreBytes = trustStoreBytes;
		this.authenticationServiceURLs = authenticationServiceURLs;
		this.jaasConfigFileLocation = jaasConfigFileLocation;
		this.essClientConfigFileLocations = essClientConfigFileLocations;
		this.trustStoreLocationOnHMC = trustStoreLocationOnHMC;
		this.loginContextNames = loginContextNames;
		this.fullTrustStoreLocation = fullTrustStoreLocation;
		this.websphereApplicationUsername = websphereApplicationUsername;
		this.websphereApplicationPassword = websphereApplicationPassword;
		this.requestedTokenType = requestedTokenType;
		this.userGroupMappings = userGroupMappings;
		this.userNameMappings = userNameMappings;
		this.trustStorePassword = trustStorePassword;
		this.userGroupScopeMappings = userGroupScopeMappings;
		this.userNameScopeMappings = userNameScopeMappings;
	}

	public long getCacheSize() {
		return cacheSize;
	}

	public byte[] getTrustStoreBytesArray() {
		return trustStoreBytes;
	}

	public List getAuthenticationServiceURLs() {
		return authenticationServiceURLs;
	}

	public String getJaasConfigFileLocation() {
		return jaasConfigFileLocation;
	}

	public Object getEssClientConfigFileLocations() {
		return essClientConfigFileLocations;
	}

	public String getTrustStoreLocationOnHMC() {
		return trustStoreLocationOnHMC;
	}

	public Object getLoginContextNames() {
		return loginContextNames;
	}

	public String getFullTrustStoreLocation() {
		return fullTrustStoreLocation;
	}

	public String getWebsphereApplictionUsername() {
		return websphereApplicationUsername;
	}

	public String getWebsphereApplicationPassword() {
		return websphereApplicationPassword;
	}

	public URI getRequestedTokenType() {
		return requestedTokenType;
	}

	public Map getUserGroupMappings() {
		return userGroupMappings;
	}

	public Map getUserNameMappings() {
		return userNameMappings;
	}

	public String getTrustStorePassword() {
		return trustStorePassword;
	}

	public Map getUserGroupScopeMappings() {
		return userGroupScopeMappings;
	}

	public Map getUserNameScopeMappings() {
		return userNameScopeMappings;
	}

	public Map getLoginContextNameToURLMapping() {
		return loginContextNameToURLMapping;
	}

	public void setLoginContextNameToURLMapping(Map loginContextNameToURLMapping) {
		// This is stored without addChangedMethod, as newBorn is below, so neither appears in
		// getSetMethods.
		this.loginContextNameToURLMapping = loginContextNameToURLMapping;
	}

	public boolean isNewBorn() {
		return newBorn;
	}

	public void setNewBorn(boolean newBorn) {
		this.newBorn = newBorn;
	}

	/**
	 * Writes the policy's trust store to its location on the console, when it has both.
	 */
	public void serializeTrustStoreFileOnHMC() {
		// A policy without trust store bytes, or without a target path, writes nothing and leaves
		// any existing file untouched.
		if (trustStoreBytes == null || trustStoreLocationOnHMC == null) {
			return;
		}
		try {
			// Opening the stream creates the file or truncates an existing one, so the old content
			// is gone even if the write below fails partway.
			FileOutputStream out = new FileOutputStream(trustStoreLocationOnHMC);
			try {
				out.write(trustStoreBytes);
			} finally {
				// Closing in finally releases the file handle whether or not the write succeeds.
				out.close();
			}
		} catch (IOException e) {
			// A failed open, write or close is only logged, not thrown, so the caller cannot tell
			// from the return whether the file was written.
			logger.error("Cannot write the trust store " + trustStoreLocationOnHMC);
			logger.throwable(e);
		}
	}
}
