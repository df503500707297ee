package com.ibm.storage.ess.ni.security.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way encoding of passwords: the SHA-256 digest of the password's UTF-8 bytes.
 */
public class NISecurityEncoder {

	private static final NISecurityEncoder encoder = new NISecurityEncoder();

	public static NISecurityEncoder getSecurityEncoder() {
		return encoder;
	}

	/**
	 * Equal passwords always give the same 32-byte digest, so stored encodings compare with
	 * isEqual.
	 */
	public byte[] encode(String password) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Compares two encodings in time that does not depend on where they differ.
	 */
	public static boolean isEqual(byte[] a, byte[] b) {
		return MessageDigest.isEqual(a, b);
	}
}
