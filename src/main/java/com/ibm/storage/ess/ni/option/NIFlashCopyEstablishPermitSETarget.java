/*
 * Singleton FlashCopy establish option; callers use its Option constant, since the constructor is
 * private.
 */
package com.ibm.storage.ess.ni.option;

/**
 * Permits a space-efficient FlashCopy target.
 */
public final class NIFlashCopyEstablishPermitSETarget extends NIFlashCopyEstablish {

	private static final long serialVersionUID = 1L;

	public static final NIFlashCopyEstablishPermitSETarget Option = new NIFlashCopyEstablishPermitSETarget();

	private NIFlashCopyEstablishPermitSETarget() {
	}
}
