// Stand-in for the TLS provider of another vendor's JDK (com.ibm.jsse2.IBMJSSEProvider2), which no
// registry serves: provider "IBMJSSE2" whose key and trust manager factories "IbmX509" and SSL
// context "SSL_TLS" hand on to the running JDK's own TLS provider.
package com.ibm.jsse2;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

/**
 * Provider "IBMJSSE2": each service takes its implementation from the JDK's TLS provider
 * ("SunJSSE"): IbmX509 key managers from SunX509, IbmX509 trust managers from PKIX, and the
 * SSL_TLS context from TLS.
 */
public class IBMJSSEProvider2 extends Provider {

	private static final long serialVersionUID = 1L;

	public IBMJSSEProvider2() {
		super("IBMJSSE2", 1.0, "TLS provider handing on to the JDK's SunJSSE");
		putService(new HandOn(this, "KeyManagerFactory", "IbmX509", "SunX509"));
		putService(new HandOn(this, "TrustManagerFactory", "IbmX509", "PKIX"));
		putService(new HandOn(this, "SSLContext", "SSL_TLS", "TLS"));
	}

	private static class HandOn extends Service {
		private final String jdkAlgorithm;

		HandOn(Provider provider, String type, String algorithm, String jdkAlgorithm) {
			super(provider, type, algorithm, HandOn.class.getName(), null, null);
			this.jdkAlgorithm = jdkAlgorithm;
		}

		public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
			Provider jdk = Security.getProvider("SunJSSE");
			Service service = jdk == null ? null : jdk.getService(getType(), jdkAlgorithm);
			if (service == null) {
				throw new NoSuchAlgorithmException(getType() + "." + jdkAlgorithm + " not available");
			}
			return service.newInstance(parameter);
		}
	}
}
