package com.ibm.storage.ess.ni.option;

/**
 * Records changes on source and target for a later commit or revert.
 */
public final class NIFlashCopyEstablishRecordChanges extends NIFlashCopyEstablish {

	private static final long serialVersionUID = 1L;

	/**
	 * Pass this constant. The private constructor lets code make no other instance.
	 */
	public static final NIFlashCopyEstablishRecordChanges Option = new NIFlashCopyEstablishRecordChanges();

	private NIFlashCopyEstablishRecordChanges() {
	}
}
