// Stands in for the outside CIM client library's class org.sblim.wbem.client.UserPrincipal.
// Written from its callers (com.ibm.hsg.sra.ct.svc), not from the library.
package org.sblim.wbem.client;

/** The user name a CIMClient logs in with. */
public class UserPrincipal {
	private final String userName;

	public UserPrincipal(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public String toString() {
		return userName;
	}
}
