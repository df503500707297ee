/*
 * Tests a local authentication policy agent through its setters. A fresh agent wraps a policy over
 * the shared accounts vector, and each call's outcome is read from the agent's public result
 * field. The tests cover the password format rules, the configurable minimum length, and the
 * filtering of user groups when an account is added on a command processor thread. A separate test
 * checks that the account's password hashing is salted.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.application.results.security.NISecurityResult;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessor;
import com.ibm.storage.ess.ni.resource.NILocalAuthenticationPolicyImpl;
import com.ibm.storage.ess.ni.resource.NIUserAccountImpl;
import com.ibm.storage.ess.ni.security.common.NISecurityTableEntry;

public class NILocalAuthenticationPolicyAgentTest {

	/**
	 * The policy built in agent() stores accepted accounts in this vector, so the tests read it
	 * directly. JUnit makes a new test instance for each test method, so the vector starts empty
	 * in each test.
	 */
	private final Vector accounts = new Vector();

	private NILocalAuthenticationPolicyAgent agent() {
		NILocalAuthenticationPolicyAgent agent = new NILocalAuthenticationPolicyAgent();
		// Every agent made within one test shares the same accounts vector, so earlier calls in
		// that test stay visible to later ones.
		agent.initiate(new NILocalAuthenticationPolicyImpl(null, accounts, false, new NISecurityTableEntry(5, 90, true, false, false)));
		return agent;
	}

	private int setAccounts(NILocalAuthenticationPolicyAgent agent, String name, String password) {
		// The fixed account "carol" goes in first with a valid password, so the returned code
		// reflects the second account.
		agent.setUserAccountList(new NIUserAccount[] { new NIUserAccountImpl("carol", "c4rolpass"), new NIUserAccountImpl(name, password) });
		return agent.result;
	}

	@Test
	public void acceptsALongEnoughPasswordOfLettersAndDigits() {
		assertEquals(0, setAccounts(agent(), "bob", "s3cretpw"));
		assertEquals(2, accounts.size());
		assertEquals("bob", ((NIUserAccount) accounts.get(0)).getName());
	}

	@Test
	public void refusesAShortPasswordOrOneWithoutDigitsOrWithTheUserName() {
		// "s3cret" is six characters and is refused under the default settings from agent().
		assertEquals(NISecurityResult.PASSWORD_FORMAT_INCORRECT, setAccounts(agent(), "bob", "s3cret"));
		// "secretpw" has eight characters but no digit.
		assertEquals(NISecurityResult.PASSWORD_FORMAT_INCORRECT, setAccounts(agent(), "bob", "secretpw"));
		// "xBob12345" contains the user name, differing only in case.
		assertEquals(NISecurityResult.PASSWORD_FORMAT_INCORRECT, setAccounts(agent(), "bob", "xBob12345"));
		// The list keeps the accounts before the one refused.
		assertEquals(1, accounts.size());
	}

	@Test
	public void minimumLengthSettingIsCheckedAndApplied() {
		NILocalAuthenticationPolicyAgent agent = agent();
		agent.setPasswordMinLength(5);
		assertEquals(NISecurityResult.INVALID_PASSWORD_MIN_LENGTH, agent.result);
		// The result is cleared by hand so that the next assertion sees only the code from the
		// account call.
		agent.result = 0;
		agent.setPasswordMinLength(6);
		// This is the same six-character password refused in the earlier test, now accepted
		// because the minimum is 6.
		assertEquals(0, setAccounts(agent, "bob", "s3cret"));
	}

	@Test
	public void anAddedAccountKeepsOnlyTheKnownUserGroups() throws Exception {
		final NILocalAuthenticationPolicyAgent agent = agent();
		// addUserAccount takes the caller from the command processor thread it runs on.
		NICommandProcessor processor = new NICommandProcessor(null, null, null, null, 0) {
			public void run() {
				agent.addUserAccount(new NIUserAccountImpl("bob", "s3cretpw", new String[] { "Monitor", "Nobody" }));
			}
		};
		processor.start();
		processor.join();
		assertEquals(0, agent.result);
		// "Nobody" is dropped and only the known group "Monitor" is stored.
		assertEquals(Arrays.asList("Monitor"), Arrays.asList(((NIUserAccount) accounts.get(0)).getUserGroups()));
	}

	@Test
	public void aStoredPasswordIsSaltedAndStillChecked() {
		NIUserAccountImpl bob = new NIUserAccountImpl("bob", "s3cretpw");
		NIUserAccountImpl dave = new NIUserAccountImpl("dave", "s3cretpw");
		bob.hashPassword();
		dave.hashPassword();
		// Salting means two accounts with the same password store different hashes.
		assertFalse("equal passwords stored alike", Arrays.equals(bob.getHashedPassword(), dave.getHashedPassword()));
		assertTrue(bob.checkPassword("s3cretpw"));
		assertFalse(bob.checkPassword("s3cretpx"));
	}
}
