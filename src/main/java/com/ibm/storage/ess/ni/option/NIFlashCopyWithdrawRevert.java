package com.ibm.storage.ess.ni.option;

/**
 * Reverts a FlashCopy target to its last consistency point.
 */
public final class NIFlashCopyWithdrawRevert extends NIFlashCopyWithdraw {

	private static final long serialVersionUID = 1L;

	/**
	 * Pass this constant. No other instance is made by code.
	 */
	public static final NIFlashCopyWithdrawRevert Option = new NIFlashCopyWithdrawRevert();

	private NIFlashCopyWithdrawRevert() {
	}
}
