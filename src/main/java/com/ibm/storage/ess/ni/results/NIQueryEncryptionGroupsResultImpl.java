/*
 * Carries the encryption groups of a storage image in a final list set by the constructor, while
 * the support and configuration facts are filled in afterwards by setters. Until a setter runs,
 * its field keeps the Java default of 0 or false, so an unpopulated result reads as no support.
 * Only some facts have getters; the rest are reached through toString, which prints all of them.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIQueryEncryptionGroupsResult;

import java.util.List;

/**
 * The encryption groups of a storage image and what the image supports and holds of encryption.
 */
public class NIQueryEncryptionGroupsResultImpl extends NIResultImpl implements NIQueryEncryptionGroupsResult {

	private static final long serialVersionUID = 1L;

	/**
	 * May be null, in which case string concatenation in toString prints the word null for the
	 * groups.
	 */
	private final List encryptionGroups;

	/**
	 * Set only by its setter and not derived from the size of encryptionGroups.
	 */
	private int numberOfEncryptionGroupsSupported;

	private boolean encryptionSupported;

	private int numberOfExtentPoolsConfiguredWithoutEncryption;

	private int numberOfRanksConfiguredWithoutEncryption;

	private boolean noRanksOrExtentPoolsConfigured;

	/**
	 * The two DDM flags are independent booleans, and neither setter touches the other, so both or
	 * neither may be true.
	 */
	private boolean encryptingDDMsInstalled;

	private boolean nonEncryptingDDMsInstalled;

	private boolean heterogeneousDDMsSupported;

	private boolean encryptionIntermixAllowed;

	/**
	 * @param encryptionGroups the {@link com.ibm.storage.ess.ni.resource.NIEncryptionGroupImpl}s, or null
	 */
	public NIQueryEncryptionGroupsResultImpl(List encryptionGroups, boolean successful, long code) {
		// The caller's list reference is kept as is, so later changes to that list show through
		// getEncryptionGroups.
		super(successful, code);
		this.encryptionGroups = encryptionGroups;
	}

	public List getEncryptionGroups() {
		return encryptionGroups;
	}

	public int getNumberOfEncryptionGroupsSupported() {
		return numberOfEncryptionGroupsSupported;
	}

	public void setNumberOfEncryptionGroupsSupported(int number) {
		this.numberOfEncryptionGroupsSupported = number;
	}

	public void setEncryptionSupported(boolean supported) {
		this.encryptionSupported = supported;
	}

	public void setNumberOfExtentPoolsConfiguredWithoutEncryption(int number) {
		this.numberOfExtentPoolsConfiguredWithoutEncryption = number;
	}

	public void setNumberOfRanksConfiguredWithoutEncryption(int number) {
		this.numberOfRanksConfiguredWithoutEncryption = number;
	}

	public void setNoRanksOrExtentPoolsConfigured(boolean none) {
		this.noRanksOrExtentPoolsConfigured = none;
	}

	public boolean isEncryptingDDMsInstalled() {
		return encryptingDDMsInstalled;
	}

	public void setEncryptingDDMsInstalled(boolean installed) {
		this.encryptingDDMsInstalled = installed;
	}

	public boolean isNonEncryptingDDMsInstalled() {
		return nonEncryptingDDMsInstalled;
	}

	public void setNonEncryptingDDMsInstalled(boolean installed) {
		this.nonEncryptingDDMsInstalled = installed;
	}

	public void setHeterogeneousDDMsSupported(boolean supported) {
		this.heterogeneousDDMsSupported = supported;
	}

	public void setEncryptionIntermixAllowed(boolean allowed) {
		this.encryptionIntermixAllowed = allowed;
	}

	public String toString() {
		// Prints each fact under a short label, e.g. supported for the group count and intermix
		// for encryptionIntermixAllowed, so the labels differ from the setter names.
		return "NIQueryEncryptionGroupsResult: [groups = " + encryptionGroups + ", supported = " + numberOfEncryptionGroupsSupported
				+ ", encryptionSupported = " + encryptionSupported + ", extentPoolsWithout = " + numberOfExtentPoolsConfiguredWithoutEncryption
				+ ", ranksWithout = " + numberOfRanksConfiguredWithoutEncryption + ", noRanksOrExtentPools = " + noRanksOrExtentPoolsConfigured
				+ ", encryptingDDMs = " + encryptingDDMsInstalled + ", nonEncryptingDDMs = " + nonEncryptingDDMsInstalled
				+ ", heterogeneousDDMs = " + heterogeneousDDMsSupported + ", intermix = " + encryptionIntermixAllowed + ", code = "
				+ getCode() + "]";
	}
}
