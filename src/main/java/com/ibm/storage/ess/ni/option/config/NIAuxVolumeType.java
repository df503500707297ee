package com.ibm.storage.ess.ni.option.config;

import java.io.Serializable;

/**
 * Option family of auxiliary volume types: each option of the family is a singleton subclass held in its
 * <code>Option</code> constant, so options compare by identity and print the simple name of their class.
 */
public abstract class NIAuxVolumeType implements Serializable {

	private static final long serialVersionUID = 1L;

	protected NIAuxVolumeType() {
	}

	/**
	 * Subclasses inherit this, so NIAuxVolumeTypeFBVR.Option prints as NIAuxVolumeTypeFBVR.
	 */
	public String toString() {
		return getClass().getSimpleName();
	}
}
