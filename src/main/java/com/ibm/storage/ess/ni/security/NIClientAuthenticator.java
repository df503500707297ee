package com.ibm.storage.ess.ni.security;

import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.results.security.NIPolicyTestResult;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.resource.NIAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIEssAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIUserGroupImpl;
import com.ibm.storage.ess.ni.results.NIPolicyTestResultImpl;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;
import com.ibm.storage.ess.ni.security.common.NIUserScopeRules;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tests logins under a remote-authentication policy: that each of its authentication services
 * can be reached and that the user is mapped to one of the server's user groups; it gives the
 * user's groups and scope from the policy's mappings. The services' own check of the credentials
 * is theirs.
 */
public class NIClientAuthenticator {

	private final NIAuthenticationPolicyImpl policy;

	public NIClientAuthenticator(NIAuthenticationPolicyImpl policy) {
		this.policy = policy;
	}

	/**
	 * @return one result per authentication service of the policy, or one failure when it names
	 *         none
	 */
	public NIPolicyTestResult[] test(NIAuthenticationPolicyImpl testedPolicy, NIAuthenticationInfo info) {
		List urls = ((NIEssAuthenticationPolicyImpl) testedPolicy).getAuthenticationServiceURLs();
		if (urls == null || urls.isEmpty()) {
			return new NIPolicyTestResult[] { new NIPolicyTestResultImpl(new NIAuthenticationFailureException(
					NIAuthenticationFailureException.NO_REMOTE_LOCATION_GIVEN)) };
		}
		// The mapping is checked once, against the tested policy rather than this instance's
		// policy. The same answer then applies to every URL.
		boolean mapped = new NIClientAuthenticator(testedPolicy).getAuthorizationInfo(info).getUserGroups().length > 0;
		NIPolicyTestResult[] results = new NIPolicyTestResult[urls.size()];
		// Results keep the order of the policy's URLs.
		for (int i = 0; i < results.length; i++) {
			URL url = (URL) urls.get(i);
			// This is the outcome for a host that is reached while the user is unmapped. Cleared
			// only when both checks pass.
			int failure = NIAuthenticationFailureException.USER_NOT_MAPPED_TO_AN_ESSNI_GROUP;
			try {
				// Only reachability is tested: the socket is opened and closed at once. A URL
				// without a port (-1) uses its scheme's default port.
				new Socket(InetAddress.getByName(url.getHost()), url.getPort() < 0 ? url.getDefaultPort() : url.getPort()).close();
				if (mapped) {
					failure = 0;
				}
			} catch (UnknownHostException e) {
				failure = NIAuthenticationFailureException.DATABASE_NOT_ACCESIBLE_UNKNOWN_HOST;
			} catch (IOException e) {
				failure = NIAuthenticationFailureException.DATABASE_NOT_ACCESIBLE;
			}
			// A null exception marks success. An unreachable host reports its own failure even
			// when the user is also unmapped.
			results[i] = new NIPolicyTestResultImpl(failure == 0 ? null : new NIAuthenticationFailureException(failure, url
					.toString()));
		}
		return results;
	}

	/**
	 * @return the user with the server's user groups his repository name is mapped to, and the
	 *         scope it is mapped to (the default scope when none)
	 */
	public NIAuthorizationInfo getAuthorizationInfo(NIAuthenticationInfo info) {
		NIEssAuthenticationPolicyImpl essPolicy = (NIEssAuthenticationPolicyImpl) policy;
		List groups = new ArrayList();
		// Groups are the mapping keys whose name array holds the user name exactly, with case
		// counting.
		for (Iterator i = mappedTo(essPolicy.getUserNameMappings(), info.getUsername()).iterator(); i.hasNext();) {
			groups.add(new NIUserGroupImpl((String) i.next(), null, null));
		}
		List scopes = mappedTo(essPolicy.getUserNameScopeMappings(), info.getUsername());
		// Only the first matching scope key, in the map's iteration order, is used. No match gives
		// the default scope.
		return new NIAuthorizationInfo(info.getUsername(), (NIUserGroup[]) groups.toArray(new NIUserGroup[groups.size()]),
				NIUserScopeRules.convertNullUserScope(scopes.isEmpty() ? null : (String) scopes.get(0)));
	}

	/**
	 * @return the keys of the mappings whose names hold the name
	 */
	private static List mappedTo(Map mappings, String name) {
		List keys = new ArrayList();
		if (mappings != null) {
			for (Iterator i = mappings.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				if (Arrays.asList((String[]) entry.getValue()).contains(name)) {
					keys.add(entry.getKey());
				}
			}
		}
		return keys;
	}
}
