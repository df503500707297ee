/*
 * A singleton option of the FlashCopy establish family; the private constructor leaves Option as
 * the only instance created here.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Establishes the FlashCopy without a background copy.
 */
public final class NIFlashCopyEstablishNoBackgroundCopy extends NIFlashCopyEstablish {

	private static final long serialVersionUID = 1L;

	public static final NIFlashCopyEstablishNoBackgroundCopy Option = new NIFlashCopyEstablishNoBackgroundCopy();

	private NIFlashCopyEstablishNoBackgroundCopy() {
	}
}
