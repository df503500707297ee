package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.ni.application.resource.NIAuthenticationPolicy;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.security.common.NIUserSecurityAction;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the agents that apply the changes a client recorded in an authentication policy. Each
 * change is a security action (a method name and its values) replayed on the agent; a change that
 * fails leaves its code in result or its exception in serverException.
 */
public abstract class NIAuthenticationPolicyAgent implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The user groups a user account may belong to. */
	private static final List USER_GROUPS = Arrays.asList(new String[] { "Administrator", "SecurityAdministrator",
			"OperatorPhysicalConf", "OperatorLogicalConf", "OperatorServiceFunctions", "Monitor", "Default" });

	/** 0, or the code of the change that failed. */
	protected int result;

	/** The exception of the change that failed, or null. */
	protected NIServerException serverException;

	/** Set once the policy's security actions have all been replayed. */
	protected boolean securityActionsApplied;

	public abstract void initiate(NIAuthenticationPolicy policy);

	public abstract NIAuthenticationPolicy getUpdatedPolicy();

	protected abstract java.util.Vector getUserSecurityActions(NIAuthenticationPolicy policy);

	/**
	 * Replays the policy's security actions on this agent in order, stopping at the first that
	 * fails. Only when all succeed are they marked applied.
	 */
	public void applySecurityActions(NIAuthenticationPolicy policy) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		initiate(policy);
		result = 0;
		serverException = null;
		for (Iterator actions = getUserSecurityActions(policy).iterator(); actions.hasNext();) {
			NIUserSecurityAction action = (NIUserSecurityAction) actions.next();
			Object[] parameters = action.getParameters() == null ? new Object[0] : action.getParameters();
			findMethod(action.getMethodNameCalled(), parameters.length).invoke(this, parameters);
			if (result != 0 || serverException != null) {
				return;
			}
		}
		securityActionsApplied = true;
	}

	private Method findMethod(String name, int parameterCount) throws NoSuchMethodException {
		Method[] methods = getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == parameterCount) {
				return methods[i];
			}
		}
		throw new NoSuchMethodException(getClass().getName() + "." + name);
	}

	/**
	 * @return the names among groups that are user groups, or null for null
	 */
	protected String[] verifyUserGroups(String[] groups) {
		if (groups == null) {
			return null;
		}
		List known = new ArrayList();
		for (int i = 0; i < groups.length; i++) {
			if (USER_GROUPS.contains(groups[i])) {
				known.add(groups[i]);
			}
		}
		return (String[]) known.toArray(new String[known.size()]);
	}
}
