package com.ibm.storage.ess.ni.security.common;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * One-way encoding of passwords: a random salt of SALT_LENGTH bytes followed by the
 * PBKDF2-HMAC-SHA256 key derived from the password and that salt in ITERATIONS rounds.
 */
public class NISecurityEncoder {

	private static final int SALT_LENGTH = 16;

	private static final int ITERATIONS = 100000;

	private static final int KEY_BITS = 256;

	private static final NISecurityEncoder encoder = new NISecurityEncoder();

	private final SecureRandom random = new SecureRandom();

	public static NISecurityEncoder getSecurityEncoder() {
		return encoder;
	}

	public byte[] encode(String password) {
		byte[] salt = new byte[SALT_LENGTH];
		random.nextBytes(salt);
		return derive(password, salt);
	}

	/**
	 * True when the encoding was made from the password; the comparison takes time that does not
	 * depend on where the encodings differ.
	 */
	public boolean matches(String password, byte[] encoding) {
		return encoding != null && MessageDigest.isEqual(derive(password, Arrays.copyOf(encoding, SALT_LENGTH)), encoding);
	}

	private static byte[] derive(String password, byte[] salt) {
		try {
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_BITS)).getEncoded();
			byte[] encoding = Arrays.copyOf(salt, SALT_LENGTH + key.length);
			System.arraycopy(key, 0, encoding, SALT_LENGTH, key.length);
			return encoding;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
