package com.ibm.storage.ess.ni.option;

/**
 * Commits the recorded changes of a FlashCopy.
 */
public final class NIFlashCopyWithdrawCommit extends NIFlashCopyWithdraw {

	private static final long serialVersionUID = 1L;

	/**
	 * Pass this constant. No other instance is made by code.
	 */
	public static final NIFlashCopyWithdrawCommit Option = new NIFlashCopyWithdrawCommit();

	private NIFlashCopyWithdrawCommit() {
	}
}
