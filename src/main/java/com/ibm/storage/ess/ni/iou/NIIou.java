package com.ibm.storage.ess.ni.iou;

import com.ibm.storage.ess.ni.exception.NIServerException;

/**
 * A result that is promised before it exists. An IOU also implements the result type it stands
 * for; calling one of that type's methods waits for the result and calls it on the result.
 */
public interface NIIou {

	/**
	 * Waits until the escrow is settled.
	 *
	 * @return the result, which may be an array of the result type
	 * @throws NIServerException when the request failed or timed out
	 */
	public Object redeem() throws InterruptedException, NIServerException;
}
