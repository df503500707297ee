// Stands in for the outside CIM client library's class org.sblim.wbem.cim.CIMNameSpace.
// Written from its callers (com.ibm.hsg.sra.ct.svc), not from the library.
package org.sblim.wbem.cim;

/** Where the CIM server is: "https://host" (or "host"), a port (5989 unless set) and a namespace. */
public class CIMNameSpace {
	private final String host;
	private final String nameSpace;
	private int port = 5989;

	public CIMNameSpace(String url, String nameSpace) {
		String h = url == null ? "" : url.trim();
		int scheme = h.indexOf("://");
		if (scheme >= 0)
			h = h.substring(scheme + 3);
		int slash = h.indexOf('/');
		if (slash >= 0)
			h = h.substring(0, slash);
		int colon = h.lastIndexOf(':');
		if (colon > 0 && h.indexOf(':') == colon) {
			port = Integer.parseInt(h.substring(colon + 1));
			h = h.substring(0, colon);
		}
		this.host = h;
		this.nameSpace = nameSpace;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public String getHost() {
		return host;
	}

	public String toString() {
		return "https://" + host + ":" + port + (nameSpace == null ? "" : nameSpace);
	}
}
