package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.application.results.NIPPRCState;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.io.Serializable;

/**
 * <p>Title: IBM NI API</p>
 * This class represents the state of a Copy Services (PPRC) pair, as seen
 * from either the primary or the secondary volume.
 */
public class NIPPRCStateImpl implements NIPPRCState, Serializable, Cloneable {

	static private final long serialVersionUID = 1L;
	
	private static final Logger logger =
		NILoggerFactory.getLogger(
				NIPPRCStateImpl.class);

	// -1 means the state has not been determined
	private int relationshipState = -1;
	private int suspendReason = -1;
	
	// State codes reported by the back end server that are not suspensions
	private static final int NOT_PART_OF_REMOTE_COPY_PAIR = 0x00;
	private static final int FULL_DUPLEX = 0x02;
	private static final int COPY_PENDING = 0x01;


	/**
	 * Create a relationship state object from the state code observed at the
	 * back end server and whether the volume is the primary of the pair.
	 * Codes 3-11, 13 and 14 are kept as the suspend reason; code 12 is mapped
	 * to suspend reason 0xF0C; the remaining codes select the relationship state.
	 *
	 * @param suspendReason int observed state at the back end server
	 * @param primary boolean true if the volume is the primary of the pair
	 */
	public NIPPRCStateImpl(int suspendReason, boolean primary) {
		// Both fields are reset to -1 first, so any code that no branch below recognises leaves
		// the object in the undetermined state.
		this.suspendReason = -1;
		relationshipState = -1;

		// Here the parameter is the raw state code from the back end, not a suspend reason. The
		// field of the same name is reached through "this".
		if (suspendReason == 3
			|| suspendReason == 4
			|| suspendReason == 5
			|| suspendReason == 6
			|| suspendReason == 7
			|| suspendReason == 8
			|| suspendReason == 9
			|| suspendReason == 10
			|| suspendReason == 11
			|| suspendReason == 13
			|| suspendReason == 14)
		{
			// Suspended: 4 = primary suspended, 32 = secondary suspended
			if (primary) {
				relationshipState = 4;
			} else {
				relationshipState = 32;
			}
			// For these codes the raw code is kept as the suspend reason unchanged. For example,
			// code 7 on a secondary gives state 32 and suspend reason 7.
			this.suspendReason = suspendReason;
		} else if (suspendReason == 12) {
			// Code 12 is suspended like the codes above, but its reason is stored as 3852 (0xF0C)
			// instead of 12. This keeps it apart from the 12 stored for a volume that is not part
			// of a pair.
			this.suspendReason = 3852;

			if (primary) {
				relationshipState = 4;
			} else {
				relationshipState = 32;
			} // else
		} else {
			// other states are completely defined by the relationshipState value
			this.suspendReason = 1;

			// Only codes 0, 1 and 2 reach a case here. Any other value, including negative codes,
			// falls to the default.
			switch (suspendReason) {
			
				case NOT_PART_OF_REMOTE_COPY_PAIR:
					// Volume not part of an active pair
					relationshipState = 0;
					// A volume outside a pair reports suspend reason 12, whichever side it is on.
					this.suspendReason = 12;
					break;

				case COPY_PENDING:
					// 2 = primary copy pending, 16 = secondary copy pending
					if (primary) {
						relationshipState = 2;
					} else {
						relationshipState = 16;
					} // else
					break;

				case FULL_DUPLEX:
					// 1 = primary full duplex, 8 = secondary full duplex
					if (primary) {
						relationshipState = 1;
					} else {
						relationshipState = 8;
					} // else
					break;

				default:
					// unknown state code
					this.suspendReason = -1;
					logger.warning(
						"Unknown PPRC state -- " + suspendReason);
					break;
			} // switch
		} // else
	} // NIPPRCStateImpl constructor


	/**
	 * Construct a remote copy state object.
	 *
	 */
	public NIPPRCStateImpl (int rcs, int sr) {
		// Both values are stored without any check, so they need not match the state codes that
		// the other constructor produces.
		this.relationshipState = rcs;
		this.suspendReason = sr;
	}


	/**
	 * @return int this object's suspend reason
	 */
	public int getSuspendReason() {
		return this.suspendReason;
	} // getSuspendReason



	/**
	 * @return int the relationship state value
	 */
	public int getStateValue() {
		return relationshipState;
	} // getStateValue



	/**
	 * Is this relationship full duplex?
	 *
	 * @return boolean true if in this state
	 */
	public boolean isFullDuplex() {
		// Both this test and the one in isCopyPending compare the relationship state against the
		// raw back end code constants, not the primary state values 1 and 2.
		return (this.relationshipState == COPY_PENDING);
	} // isFullDuplex
	

	/**
	 * Is this relationship in the CopyPending state?
	 *
	 * @return boolean true if in this state
	 */
	public boolean isCopyPending() {
		return (this.relationshipState == FULL_DUPLEX);
	} // isCopyPending


	/**
	 * Is this relationship in the Suspended state?
	 *
	 * @return boolean true if in this state
	 */
	public boolean isSuspended() {
		// Only the primary suspended value matches here. A secondary suspension (32) is reported
		// by isSecondarySuspended instead.
		return (this.relationshipState == 4);
	} // isSuspended

	

	/**
	 * Secondary versions of standard state definitions.
	 */
	public boolean isSecondaryFullDuplex() {
		return (this.relationshipState == 8);
	} // isSecondaryFullDuplex


	/**
	 * @see #isSecondaryFullDuplex
	 */
	public boolean isSecondaryCopyPending() {
		return (this.relationshipState == 16);
	} // isSecondaryCopyPending


	/**
	 * @see #isSecondaryFullDuplex
	 */
	public boolean isSecondarySuspended() {
		return (this.relationshipState == 32);
	} // isSecondarySuspended	
	
	
	/**
	 * A shallow copy is enough, since the only fields are two ints. If cloning failed, the
	 * exception is logged and null is returned.
	 */
	public Object clone() {
			NIPPRCStateImpl fcissn = null;
			try {
				fcissn = (NIPPRCStateImpl) super.clone();
			} catch (CloneNotSupportedException cnse) {
					// should never happen
				logger.throwable(cnse);
			} // try-catch
			return fcissn;
	} // clone
	

	/**
	 * Generate a printable version of the object's contents.
	 *
	 * @return String with the object's contents
	 */
	public String toString() {
		String label = null;

		// The order of these checks decides the label when more than one check would match. State
		// -1 matches none of them and prints as UNKNOWN STATE.
		if (this.getStateValue() == NOT_PART_OF_REMOTE_COPY_PAIR) {
			label = "NOT_PART_OF_REMOTE_COPY_PAIR";
		} else if (isCopyPending()) {
			label = "COPY_PENDING";
		} else if (isFullDuplex()) {
			label = "FULL_DUPLEX";
		} else if (isSuspended()) {
			label = "SUSPENDED";
		} else if (isSecondaryCopyPending()) {
			label = "SECONDARY_COPY_PENDING";
		} else if (isSecondaryFullDuplex()) {
			label = "SECONDARY_FULL_DUPLEX";
		} else if (isSecondarySuspended()) {
			label = "SECONDARY_SUSPENDED";
		} else {
			label = "UNKNOWN STATE";
		} // else
		
		StringBuffer rc = new StringBuffer("NIPPRCStateImpl [");
		rc.append("state = " + label + ", ");
		rc.append("suspendReason = " + this.getSuspendReason() + "]");
		return rc.toString();
	} // toString
} // NIPPRCStateImpl class
