package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIResult;
import java.io.Serializable;

/**
 * Base of the library's results: whether the request succeeded and the completion code.
 */
public class NIResultImpl implements NIResult, Serializable {

	/**
	 * Subclasses also declare serialVersionUID, so each class's serialized form is versioned on
	 * its own.
	 */
	private static final long serialVersionUID = 1L;

	private final boolean successful;

	private final long code;

	public NIResultImpl(boolean successful, long code) {
		this.successful = successful;
		this.code = code;
	}

	public boolean isSuccessful() {
		return successful;
	}

	/**
	 * The narrowing cast keeps the low 32 bits. For example, 0x100000005L gives 5.
	 */
	public int getCode() {
		return (int) code;
	}
}
