package com.ibm.storage.ess.ni.security.common;

/**
 * Format rules of a local user account's password.
 */
public class NIPasswordRules {

	/**
	 * A password is valid when it has at least minLength characters, holds at least one letter
	 * and one digit, and does not contain the account's name (ignoring case).
	 */
	public static boolean isPasswordFormatValid(String password, String userName, int minLength) {
		// A null password fails rather than throwing.
		if (password == null || password.length() < minLength) {
			return false;
		}
		// An empty name is skipped because indexOf("") is 0 and would reject every password. For
		// example, with user "bob", "xBoB1234" is rejected.
		if (userName != null && userName.length() > 0
				&& password.toLowerCase().indexOf(userName.toLowerCase()) >= 0) {
			return false;
		}
		boolean letter = false;
		boolean digit = false;
		// Character.isLetter and isDigit accept non-ASCII letters and digits too. For example,
		// "abc12345" passes with minLength 8.
		for (int i = 0; i < password.length(); i++) {
			letter |= Character.isLetter(password.charAt(i));
			digit |= Character.isDigit(password.charAt(i));
		}
		return letter && digit;
	}
}
