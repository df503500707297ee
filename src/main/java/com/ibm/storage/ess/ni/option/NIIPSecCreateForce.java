package com.ibm.storage.ess.ni.option;

/**
 * Creates the IPsec certificate or connection even when one of that name exists, replacing it.
 */
public final class NIIPSecCreateForce extends NIIPSecCreate {

	private static final long serialVersionUID = 1L;

	/**
	 * Pass this constant. No other instance is made by code.
	 */
	public static final NIIPSecCreateForce Option = new NIIPSecCreateForce();

	private NIIPSecCreateForce() {
	}
}
