package com.ibm.storage.ess.ni.agent.cache;

import java.io.Serializable;

/**
 * State of an agent as its peer sees it: 0 when it is down or cannot be reached, 1 when it works.
 */
public class NIAgentState implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int state;

	/**
	 * Any state other than 0 counts as working, in toString() and in the cache alike.
	 */
	public NIAgentState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public String toString() {
		return state == 0 ? "BAD" : "GOOD";
	}
}
