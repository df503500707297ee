/*
 * Holds the result of a feature key query for one storage image. The base class keeps the success
 * flag and completion code, and this class adds the image's identifier and the keys as they were
 * given.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryLICFeatureKeysResult;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.util.Arrays;

/**
 * The licensed feature keys installed on a storage image; the resource is the image.
 */
public class NIQueryLICFeatureKeysResultImpl extends NIResultImpl implements NIQueryLICFeatureKeysResult {

	private static final long serialVersionUID = 1L;

	private final NIResourceID resourceID;

	private final String[] featureKeys;

	public NIQueryLICFeatureKeysResultImpl(NIResourceID resourceID, boolean successful, long code, String[] featureKeys) {
		super(successful, code);
		this.resourceID = resourceID;
		this.featureKeys = featureKeys;
	}

	public NIResourceID getResourceID() {
		return resourceID;
	}

	/**
	 * Arrays.toString prints the keys element by element, for example [A, B], and prints null when
	 * no array was given.
	 */
	public String toString() {
		return "NIQueryLICFeatureKeysResult: [resource = " + resourceID + ", featureKeys = " + Arrays.toString(featureKeys) + ", successful = " + isSuccessful() + ", code = " + getCode() + "]";
	}
}
