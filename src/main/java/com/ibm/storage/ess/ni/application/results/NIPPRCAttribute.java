/*
 * PPRC-specific attributes on NIAttribute: state, distance mode, first-pass state and
 * primary-volume addressing.
 */
package com.ibm.storage.ess.ni.application.results;

/**
 * Attributes of a PPRC relationship.
 */
public interface NIPPRCAttribute extends NIAttribute {

	public NIPPRCState getState();

	public boolean isExtendedDistance();

	public int getFirstPassState();

	public boolean isPrimaryVolAddressed();
}
