package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;

import java.util.Arrays;

/**
 * The configuration actions an extent pool needs to hold a requested capacity.
 */
public class NIQueryConfigActionsResultImpl extends NIResultImpl {

	/**
	 * The serialized form is tied to this value.
	 */
	private static final long serialVersionUID = 1L;

	private final NIExtentPoolID extentPool;
	private final NIQueryConfigAction[] actions;

	public NIQueryConfigActionsResultImpl(NIExtentPoolID extentPool, boolean successful, long code, NIQueryConfigAction[] actions) {
		super(successful, code);
		this.extentPool = extentPool;
		this.actions = actions;
	}

	/**
	 * @return the extent pool the actions are for
	 */
	public NIResourceID getResourceID() {
		return extentPool;
	}

	/**
	 * Returns the stored array itself, which may be null.
	 */
	public NIQueryConfigAction[] getConfigActions() {
		return actions;
	}

	public String toString() {
		// A null array prints as "null" here, because Arrays.asList on a null array would throw
		// NullPointerException.
		return "NIQueryConfigActionsResult: [extentPool = " + extentPool + ", actions = "
				+ (actions == null ? null : Arrays.asList(actions)) + ", code = " + getCode() + "]";
	}
}
