// Stands in for the outside CIM client library's class org.sblim.wbem.client.PasswordCredential.
// Written from its callers (com.ibm.hsg.sra.ct.svc), not from the library.
package org.sblim.wbem.client;

/** The password a CIMClient logs in with. */
public class PasswordCredential {
	private final String password;

	public PasswordCredential(String password) {
		this.password = password;
	}

	public String getUserPassword() {
		return password;
	}

	public String toString() {
		return "********";
	}
}
