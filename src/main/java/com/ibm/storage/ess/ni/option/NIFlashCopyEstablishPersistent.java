package com.ibm.storage.ess.ni.option;

/**
 * Keeps the FlashCopy relationship after the copy completes.
 */
public final class NIFlashCopyEstablishPersistent extends NIFlashCopyEstablish {

	private static final long serialVersionUID = 1L;

	/**
	 * Pass this constant. The private constructor lets code make no other instance.
	 */
	public static final NIFlashCopyEstablishPersistent Option = new NIFlashCopyEstablishPersistent();

	private NIFlashCopyEstablishPersistent() {
	}
}
