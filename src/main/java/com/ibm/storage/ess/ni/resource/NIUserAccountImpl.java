/*
 * Keeps one user's login account: a name, a password held as plain text or, after hashPassword, as
 * encoded bytes, a history of at most 16 earlier passwords, group membership, lock and expiry
 * flags, and timestamps. Password and history checks branch on whether hashedPassword is null, so
 * hashPassword switches the whole record from plain to encoded form. The history length and
 * minimum age come from the security database entry each time they are checked. Every setter
 * records its own name through addChangedMethod before changing state, and readObject fills in
 * fields that older serialized forms lack.
 */
package com.ibm.storage.ess.ni.resource;

import com.ibm.storage.ess.ni.application.resource.NIUserAccount;
import com.ibm.storage.ess.ni.security.NISecurityDatabaseManager;
import com.ibm.storage.ess.ni.security.common.NISecurityEncoder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class NIUserAccountImpl extends NIResourceImpl implements NIUserAccount,
		Comparable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String password;
	/**
	 * Holds Strings until hashPassword runs and byte arrays after it; setPassword caps it at 16
	 * entries, oldest first.
	 */
	private Vector previousPwds;
	private boolean passwordExpired;
	private int failedLogins;
	private java.util.Date lastAuthentication;
	private java.util.Date lastPasswordChange;
	private Vector userGroups;
	private boolean accountLocked;
	private byte[] hashedPassword;
	private String userResourceScope;
	/**
	 * No constructor sets this, so a new account has 0; readObject uses -1 when the stream has no
	 * value.
	 */
	private int daysToExpire;

	public NIUserAccountImpl(String name, String password) {
		this(name, password, null);
	}

	public NIUserAccountImpl(String name, String password, String[] userGroups) {
		this.name = name;
		this.password = password;
		failedLogins = 0;
		setUserGroups(userGroups);
		lastAuthentication = new Date();
		previousPwds = new Vector(16);
		hashedPassword = null;
		accountLocked = false;
		// New accounts start expired, which lets meetPasswordMinAgePolicy allow the first change
		// at once.
		passwordExpired = true;
		lastPasswordChange = new Date();
		// Keeping the initial password here makes isNewAccount true until the first setPassword,
		// and lets isPasswordNew refuse it as a reuse.
		previousPwds.add(password);

	}

	public NIUserAccountImpl(String name, String password,
			String[] userGroups, String userResourceScope) {
		this(name, password, userGroups);
		this.setResourceScope(userResourceScope);
	}
	
	public java.util.Date getLastAuthenticatedDate() {
		// Returns a copy, so callers cannot change the stored date through it.
		return (java.util.Date) lastAuthentication.clone();
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}
	
	public byte[] getHashedPassword() {
		return hashedPassword;
	}

	public int getNumFailedLogins() {
		return failedLogins;
	}

	public java.util.Date getPasswordChangedDate() {
		return (java.util.Date) lastPasswordChange.clone();
	}

	public String[] getUserGroups() {
		String[] groups = new String[userGroups.size()];
		userGroups.toArray(groups);
		return groups;
	}

	public boolean isAccountLocked() {
		return accountLocked;
	}

	/**
	 * Only the initial password is in the history until setPassword adds another one, which makes
	 * the size 2.
	 */
	public boolean isNewAccount() {
		// when userAccount is first created, informs user of the account's
		// first-time status
		return (previousPwds.size() == 1);
	}

	public void setAccountLocked(boolean locked) {
		addChangedMethod("setAccountLocked");
		accountLocked = locked;
	}

	public void setName(String name) {
		addChangedMethod("setName");
		this.name = name;
	}

	public void setLastAuthenticatedDate(java.util.Date date) {
		addChangedMethod("setLastAuthenticatedDate");
		lastAuthentication = (java.util.Date) date.clone();
	}

	public void setNumFailedLogins(int numFailedLogins) {
		addChangedMethod("setNumFailedLogins");
		failedLogins = numFailedLogins;
	}

	/*
	 * Setter - sets EITHER PLAINTEXT or HASHED CYPHER as password.
	 * 
	 * @param newPwd
	 * 
	 * @see
	 * com.ibm.storage.ess.ni.application.resource.NIUserAccount#setPassword(java
	 * .lang.String)
	 */
	public void setPassword(String newPwd) {
		addChangedMethod("setPassword");
		// With 16 entries stored, the oldest is dropped before the append, so the size stays at
		// 16.
		if (previousPwds.size() == 16)
			previousPwds.removeElementAt(0);
		// After hashing, only the encoded form is kept and the password field stays the empty
		// string left by hashPassword.
		if (hashedPassword != null) {
			hashedPassword = NISecurityEncoder.getSecurityEncoder().encode(
					newPwd);
			// add password to list of previousPwds
			previousPwds.add(hashedPassword);
		} else {
			password = newPwd;
			previousPwds.add(password);
		}
		// A successful change clears expiry and restarts the clock that meetPasswordMinAgePolicy
		// measures from.
		lastPasswordChange = new Date();
		passwordExpired = false;
	}

	/**
	 * Must run only while the history still holds Strings: a second call would cast byte array
	 * entries to String and throw ClassCastException.
	 */
	public void hashPassword() {
		hashedPassword = NISecurityEncoder.getSecurityEncoder()
				.encode(password);
		// Blanking the plain text is harmless for checkPassword, which tests hashedPassword first.
		password = "";
		// encode any previousPwds which were stored in plaintext
		for (int i = 0; i < previousPwds.size(); i++) {
			String pwd = (String) previousPwds.get(i);
			previousPwds.set(i, NISecurityEncoder.getSecurityEncoder().encode(
					pwd));
		} 
	}

	/**
	 * checks whether new password being entered matches:
	 * 1) any currently saved plaintext or hashed passwords (depending on whether
	 * 		hashPassword() has been called on this entry)
	 * 2) within the number of most recently stored (previous) passwords in a
	 * 		user's history as specified by the passwordHistory setting
	 *    
	 */
	public boolean isPasswordNew(String newPwd) {
		boolean isNew = true;
		int historyPwdsNum = NISecurityDatabaseManager.getDatabaseHelper()
				.getSecurityEntry().getPasswordHistory();
		int numPastPwds = previousPwds.size();
		// Sets the oldest index to check. With 10 stored and a history setting of 4 it gives 6, so
		// indices 9 down to 6 are checked. A setting of 20 gives 0, and a setting of 0 gives 10,
		// so the loop never runs and the password counts as new.
		int reuseStart = (numPastPwds
				- ((historyPwdsNum < numPastPwds) ? historyPwdsNum
						: numPastPwds));
		// Walks from newest to oldest and stops at the first match.
		for (int i = numPastPwds - 1; i >= reuseStart; i--) {
			// Entries are byte arrays once hashed, so the encoder compares the entered text with
			// each encoded form; otherwise the Strings are compared directly.
			if (hashedPassword != null) {
				if (NISecurityEncoder.getSecurityEncoder().matches(newPwd,
						(byte[]) previousPwds.elementAt(i))) {
					isNew = false;
					break;
				}
			} else {
				if (newPwd.equals(previousPwds.elementAt(i))) {
					isNew = false;
					break;
				}
			}
		}
		return isNew;
	}

	public boolean meetPasswordMinAgePolicy() {
		// An expired password may always be changed, whatever its age.
		if (passwordExpired) {
			return true;
		}
		boolean meetsAgePolicy = false;
		int min_age = NISecurityDatabaseManager.getDatabaseHelper()
				.getSecurityEntry().getPasswordMinAge();
		// A minimum age of zero or less turns the rule off.
		if (min_age <= 0) {
			meetsAgePolicy = true;
		} else {
			Calendar cal = Calendar.getInstance();
			cal.setTime(lastPasswordChange);
			cal.add(Calendar.DATE, min_age);
			// With a minimum age of 2 and a last change at Monday 10:00, cal becomes Wednesday
			// 10:00, and the rule is met only once the current time is past that moment.
			if (!cal.before(Calendar.getInstance())) {
				meetsAgePolicy = false;
			} else {
				meetsAgePolicy = true;
			}
		}
		return meetsAgePolicy;
	}

	public boolean isPasswordExpired() {
		return passwordExpired;
	}

	public boolean checkPassword(String enteredPassword) {
		boolean checked = false;
		if (hashedPassword != null) {
			checked = NISecurityEncoder.getSecurityEncoder().matches(
					enteredPassword, hashedPassword);
		} else {
			// Plain text comparison, used only before hashPassword has run.
			checked = password.equals(enteredPassword);
		}
		return checked;
	}

	public void setPasswordExpired(boolean expired) {
		addChangedMethod("setPasswordExpired");
		passwordExpired = expired;
	}

	public void setUserGroups(String[] userGroups) {
		addChangedMethod("setUserGroups");
		// A fresh Vector is filled from the array, so the caller's array is not kept; a null array
		// gives just "Default".
		this.userGroups = new Vector();
		if (userGroups != null) {
			for (int i = 0; i < userGroups.length; i++) {
				addUserGroup(userGroups[i]);
			}
		} else {
			addUserGroup("Default");
		}

	}

	public boolean addUserGroup(String group) {
		boolean added = false;
		// Duplicates are ignored and return false. "Default" is a placeholder removed once another
		// group is present: adding "Admin" to ["Default"] gives ["Default","Admin"] and then
		// ["Admin"].
		if (!userGroups.contains(group)) {
			added = true;
			userGroups.add(group);
			if (userGroups.size() > 1)
				userGroups.remove("Default");
		}
		return added;
	}

	public boolean removeUserGroup(String group) {
		boolean removed = true;
		removed = userGroups.remove(group);
		// Keeps the list from ever being empty: removing the last group puts "Default" back. The
		// return value still reports whether the group was found.
		if (userGroups.size() == 0)
			addUserGroup("Default");
		return removed;
	}

	public String getResourceScope() {
		return userResourceScope;
	}

	public void setResourceScope(String userScope) {
		addChangedMethod("setResourceScope");
		userResourceScope = userScope;
	}

	// modified readObject handles old objects
	private void readObject(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {

		// Fields are read by name with defaults, so streams that lack some of them still load.
		ObjectInputStream.GetField gf = stream.readFields();
		name = (String) gf.get("name", null);
		password = (String) gf.get("password", null);
		previousPwds = (Vector) gf.get("previousPwds", null);
		passwordExpired = gf.get("passwordExpired", false);
		failedLogins = (int) gf.get("failedLogins", 0);
		lastAuthentication = (java.util.Date) gf.get("lastAuthentication",
				null);
		lastPasswordChange = (java.util.Date) gf.get("lastPasswordChange",
				null);
		userGroups = (Vector) gf.get("userGroups", null);
		accountLocked = gf.get("accountLocked", false);
		hashedPassword = (byte[]) gf.get("hashedPassword", null);
		// With no stored scope, members of "Administrator" or "SecurityAdministrator" get "*" and
		// everyone else gets "PUBLIC"; this relies on userGroups being present in the stream.
		if (gf.defaulted("userResourceScope")) {
			if (userGroups.contains("Administrator")
					|| userGroups.contains("SecurityAdministrator")) {
				userResourceScope = "*";
			} else {
				userResourceScope = "PUBLIC";
			}
		} else {
			userResourceScope = (String) gf.get("userResourceScope", null);
		}
		if (gf.defaulted("daysToExpire")) {
			daysToExpire = -1;
		} else {
			daysToExpire  = (int) gf.get("daysToExpire", 0);			
		}
	}

	public int compareTo(Object object) {
		// Null or an object that is not an instance of this runtime class ranks as -1; otherwise
		// accounts sort by name. equals relies on this, so accounts with the same name are equal
		// whatever their passwords, which matches hashCode using only name.
		if ((object == null) || (!(this.getClass().isInstance(object))))
			return -1;
		else {
			String compareName = ((NIUserAccount) object).getName();
			return name.compareTo(compareName);
		}

	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	/**
	 * Checks if two UserAccounts are equal (same user). def equals: one is an
	 * instance of the other and have the same name. It does not matter what the
	 * password is
	 */
	@Override
	public boolean equals(Object object) {
		return (compareTo(object) == 0);
	}

	/**
	 * Returns a string representation of this UserAccount.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("NIUserAccount: [");

		sb.append("name = " + name + ", ");
		// Passwords and history are masked rather than printed.
		sb.append("password = ******, ");
		sb.append("previousPwds = ******, ");
		sb.append("passwordExpired = " + passwordExpired + ", ");
		sb.append("daysToExpire = " + daysToExpire + ", ");
		sb.append("failedLogins = " + failedLogins + ", ");
		sb.append("lastAuthentication = " + lastAuthentication + ", ");
		sb.append("lastPasswordChange = " + lastPasswordChange + ", ");
		sb.append("userGroups = " + userGroups + ", ");
		sb.append("accountLocked = " + accountLocked + ", ");
		sb.append("userResourceScope = " + userResourceScope + "] ");

		return sb.toString();
	}

	// Be aware of a shared userGroups vector - Completely deep clone
	public Object clone() {

		NIUserAccountImpl clone;
		// The constructor builds fresh fields, each of which is then overwritten with a copy of
		// this account's value.
		clone = new NIUserAccountImpl(name, password, (String[]) null);

		clone.name = name;
		clone.password = password;

		if (previousPwds != null) {
			// Byte arrays are copied one by one, because Vector.clone copies only the references.
			if (hashedPassword != null) {
				clone.previousPwds = new Vector();
				Iterator plist = previousPwds.iterator();
				while (plist.hasNext()) {
					clone.previousPwds.add(((byte[]) plist.next()).clone());
				}
			} else {
				// A shallow Vector copy is enough here because the entries are Strings, which
				// cannot be changed.
				clone.previousPwds = (Vector) previousPwds.clone();
			}
		} else {
			clone.previousPwds = null;
		}

		clone.passwordExpired = passwordExpired;
		clone.failedLogins = failedLogins;
		clone.lastAuthentication = ((lastAuthentication != null) ? (java.util.Date) lastAuthentication
				.clone()
				: null);
		clone.lastPasswordChange = ((lastPasswordChange != null) ? (java.util.Date) lastPasswordChange
				.clone()
				: null);
		clone.userGroups = ((userGroups != null) ? (Vector) userGroups.clone()
				: null);
		clone.accountLocked = accountLocked;
		clone.hashedPassword = ((hashedPassword != null) ? (byte[]) hashedPassword.clone() : null);
		clone.userResourceScope = userResourceScope;
		clone.daysToExpire = daysToExpire;

		return clone;
	}

	public int getDaysToExpire() {
		return daysToExpire;
	}

	public void setDaysToExpire(int daysToExpire) {
		this.addChangedMethod("setDaysToExpire");
		this.daysToExpire = daysToExpire;
	}
	
}
