/*
 * Singleton extent type, used through its Option constant; it prints NIExtentTypeCKD.
 */
package com.ibm.storage.ess.ni.option.config;

/**
 * Count key data extents.
 */
public final class NIExtentTypeCKD extends NIExtentType {

	private static final long serialVersionUID = 1L;

	public static final NIExtentTypeCKD Option = new NIExtentTypeCKD();

	private NIExtentTypeCKD() {
	}
}
