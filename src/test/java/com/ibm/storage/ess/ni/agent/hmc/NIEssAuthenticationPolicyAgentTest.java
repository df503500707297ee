/*
 * Stores a policy whose only server URL has port 70000 and runs an admin credential check through
 * the policy agent. It then checks that the failed check leaves the exact stored policy in the
 * security database. The finally block clears the entry so the shared database ends as it began.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.net.URL;
import java.util.Arrays;

import org.junit.Test;

import com.ibm.storage.ess.ni.identifiers.NIAuthenticationPolicyID;
import com.ibm.storage.ess.ni.resource.NIEssAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseHelper;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;

public class NIEssAuthenticationPolicyAgentTest {

	@Test
	public void theStoredPolicyIsRestoredWhenTheCredentialTestFails() throws Exception {
		NIAuthenticationPolicyID id = new NIAuthenticationPolicyID("NIEssAuthenticationPolicyAgentTest");
		NIEssAuthenticationPolicyImpl stored = new NIEssAuthenticationPolicyImpl(id, 0, true, null,
				Arrays.asList(new URL("http://localhost:70000/")), null, null, null, null, null, null, null, null, null,
				null, null, null, null);
		NISecurityDatabaseHelper db = NISecurityDatabaseManager.getDatabaseHelper();
		db.modifyPolicy(id, stored);
		try {
			NIEssAuthenticationPolicyAgent agent = new NIEssAuthenticationPolicyAgent();
			agent.initiate(stored);
			agent.securityActionsApplied = true;
			try {
				agent.authenticateAdminAccount(new NIAuthenticationInfo("admin", "passw0rd"));
				// Reaching this line means the URL with port 70000 was used without complaint; the
				// out-of-range port must raise IllegalArgumentException.
				fail("port 70000 is out of range");
			} catch (IllegalArgumentException expected) {
			}
			// assertSame rather than assertEquals: a copy or a changed policy written during the
			// failed check fails the test.
			assertSame(stored, db.getPolicy(id));
		} finally {
			db.modifyPolicy(id, null);
		}
	}
}
