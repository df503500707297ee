package com.ibm.storage.ess.ni.application.resource;

/**
 * An encryption group of a storage image: the ranks and extent pools whose data is encrypted with
 * the keys of the key server named by its labels.
 */
public interface NIEncryptionGroup extends NIResource {

	/**
	 * Label of the first key; the second label is optional and may be null.
	 */
	public String getKeyLabel();

	/**
	 * @return the label of the second key, or null
	 */
	public String getSecondaryKeyLabel();

	public void setSecondaryKeyLabel(String label);
}
