package com.ibm.storage.ess.ni.application.resource;

import java.io.Serializable;

/**
 * How an array site is configured into its array, as the console describes it.
 */
public class NIArraySiteConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String configuration;

	public NIArraySiteConfiguration(String configuration) {
		this.configuration = configuration;
	}

	/**
	 * Returns the console's text exactly as given, which is null when the object was built with
	 * null.
	 */
	public String toString() {
		return configuration;
	}
}
