/*
 * Holds the attributes of one PPRC relationship as fixed values: the NIPPRCState object, the
 * extended-distance flag, the first-pass state as a raw int, and whether the primary volume was
 * the one addressed. getRelationshipState derives its answer from the state object on each call
 * rather than storing a copy.
 */
package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIPPRCAttribute;
import com.ibm.storage.ess.ni.application.results.NIPPRCState;
import java.io.Serializable;

/**
 * Attributes of a PPRC relationship: its state, its mode and which volume was addressed.
 */
public class NIPPRCAttributeImpl implements NIPPRCAttribute, Serializable {

	private static final long serialVersionUID = 1L;

	private final NIPPRCState state;

	private final boolean extendedDistance;

	private final int firstPassState;

	private final boolean primaryVolAddressed;

	public NIPPRCAttributeImpl(NIPPRCState state, boolean extendedDistance, int firstPassState, boolean primaryVolAddressed) {
		this.state = state;
		this.extendedDistance = extendedDistance;
		this.firstPassState = firstPassState;
		this.primaryVolAddressed = primaryVolAddressed;
	}

	public NIPPRCState getState() {
		return state;
	}

	/**
	 * @return the state value of the pair, as {@link NIPPRCState#getStateValue()} gives it
	 */
	public int getRelationshipState() {
		// Throws NullPointerException when the attribute was built with a null state, since the
		// value is read through it here.
		return state.getStateValue();
	}

	public boolean isExtendedDistance() {
		return extendedDistance;
	}

	public int getFirstPassState() {
		return firstPassState;
	}

	public boolean isPrimaryVolAddressed() {
		return primaryVolAddressed;
	}

	public String toString() {
		return "NIPPRCAttribute: [state = " + state + ", extendedDistance = " + extendedDistance
				+ ", firstPassState = " + firstPassState + ", primaryVolAddressed = " + primaryVolAddressed + "]";
	}
}
