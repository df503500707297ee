package com.ibm.storage.ess.ni.option;

/**
 * Fails the FlashCopy when a space-efficient target runs out of space.
 */
public final class NIFlashCopyEstablishFailSETgtOutOfSpace extends NIFlashCopyEstablish {

	private static final long serialVersionUID = 1L;

	/**
	 * Pass this constant. The constructor is private, so code makes no other instance.
	 */
	public static final NIFlashCopyEstablishFailSETgtOutOfSpace Option = new NIFlashCopyEstablishFailSETgtOutOfSpace();

	private NIFlashCopyEstablishFailSETgtOutOfSpace() {
	}
}
