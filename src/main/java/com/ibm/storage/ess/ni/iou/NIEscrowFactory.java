package com.ibm.storage.ess.ni.iou;

/**
 * Makes the escrows of requests whose results come back later.
 */
public class NIEscrowFactory {

	private NIEscrowFactory() {
	}

	/**
	 * @param resultType the interface of the result the IOUs of the escrow stand for
	 */
	public static NIEscrow getRealIouEscrow(Class resultType) {
		// Each call makes a new, unsettled escrow.
		return new NIEscrow(resultType);
	}
}
