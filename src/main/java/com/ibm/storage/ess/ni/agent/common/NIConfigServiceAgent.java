package com.ibm.storage.ess.ni.agent.common;

import com.ibm.rsct.rmcjni.McActionRsp;
import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.rmcjni.McClassActionRsp;
import com.ibm.rsct.rmcjni.McException;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceCreationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceModificationConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryActionConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceQueryClassActionConverter;
import com.ibm.storage.ess.ni.agent.common.rmcutil.NIMcSessionManager;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.application.results.NIFilter;
import com.ibm.storage.ess.ni.application.results.NIResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIConfigBatchResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigCreatedResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigQueryResultImpl;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the configuration service agents: runs queries, creates, deletes, modifies and actions
 * on the resource classes of the console's resource manager and turns the answers into library
 * results through the converter of the class. A request the resource manager refuses comes back
 * as an unsuccessful result carrying the resource manager's error number.
 */
public abstract class NIConfigServiceAgent {

	private static final Logger logger = NILoggerFactory.getLogger(NIConfigServiceAgent.class);

	/**
	 * @return a select string that picks every resource with one of the identifiers
	 */
	protected String createIdQueryString(NIResourceID[] ids, NIResourceConverter conv) throws NIServerException {
		// For example, two identifiers give "<select of first> || <select of second>".
		StringBuffer select = new StringBuffer();
		for (int i = 0; i < ids.length; i++) {
			select.append(i == 0 ? "" : " || ").append(conv.toSelectString(ids[i]));
		}
		return select.toString();
	}

	/**
	 * Queries the local node's resources of a class, logging a refusal.
	 *
	 * @param select the select string, or null for all resources of the class
	 */
	protected NIConfigQueryResult executeQuery(String className, String select, NIResourceConverter conv) throws NIServerException {
		// Uses the local node's session and all attributes. A refusal is logged and answered as an
		// unsuccessful result, never thrown.
		return executeQuery(className, select, null, null, null, conv, NIMcSessionManager.localSession, true, false);
	}

	protected NIConfigQueryResult executeQuery(String className, String select, NIResourceConverter conv, NIMcSessionManager session,
			boolean logFailure, boolean throwOnFailure) throws NIServerException {
		return executeQuery(className, select, null, null, null, conv, session, logFailure, throwOnFailure);
	}

	/**
	 * Queries resources of a class.
	 *
	 * @param attrNames the attributes to ask for, or null for all
	 * @param filter keeps only the resources it matches, or null for all
	 * @param order sorts the resources, or null to keep the resource manager's order
	 * @param logFailure whether a refusal is logged here
	 * @param throwOnFailure whether a refusal is thrown as an NIServerException instead of answered
	 *            as an unsuccessful result
	 */
	protected NIConfigQueryResult executeQuery(String className, String select, String[] attrNames, NIFilter filter, Comparator order,
			NIResourceConverter conv, NIMcSessionManager session, boolean logFailure, boolean throwOnFailure) throws NIServerException {
		McAttribute[][] rows;
		try {
			// A null attrNames asks for all attributes.
			rows = session.getSession().query(className, select, attrNames);
		} catch (McException e) {
			if (logFailure) {
				logger.warning("Query of " + className + " where " + select + " failed: " + e.getMessage());
			}
			if (throwOnFailure) {
				// The thrown exception keeps the resource manager's error number and message.
				throw new NIServerException(e.getErrorCode(), e.getMessage());
			}
			// An unsuccessful result has no resource list.
			return new NIConfigQueryResultImpl(null, false, e.getErrorCode());
		}
		List resources = new ArrayList();
		for (int i = 0; i < rows.length; i++) {
			// A converter's NIServerException is not caught here and ends the whole query.
			NIResource resource = conv.toResource(rows[i]);
			// Filtering follows conversion, so the filter sees library resources, not raw
			// attributes.
			if (filter == null || filter.matches(resource)) {
				resources.add(resource);
			}
		}
		if (order != null) {
			// Sorting after filtering touches only the kept resources. Collections.sort is stable,
			// so equal resources keep the resource manager's order.
			Collections.sort(resources, order);
		}
		return new NIConfigQueryResultImpl(resources, true, 0L);
	}

	/**
	 * Creates a resource; the result names the identifier the resource manager gave it.
	 */
	protected NIConfigCreatedResult executeCreate(String className, NIResource resource, NIResourceCreationConverter conv) throws NIServerException {
		try {
			McAttribute[] created = NIMcSessionManager.localSession.getSession().create(className, conv.toMcAttributes_forCreate(resource));
			// On success the identifier comes from the attributes the resource manager returned,
			// not from the request.
			return new NIConfigCreatedResultImpl(conv.toResourceID(created), true, 0L);
		} catch (McException e) {
			logger.warning("Create of " + className + " " + resource.getID() + " failed: " + e.getMessage());
			// No resource was made, so the result names the requested identifier.
			return new NIConfigCreatedResultImpl(resource.getID(), false, e.getErrorCode());
		}
	}

	protected NIConfigResult executeDelete(String className, NIResourceID id, NIResourceConverter conv) throws NIServerException {
		// Deletes with no class-specific options.
		return executeDelete(className, id, null, conv);
	}

	/**
	 * @param options the delete options of the class, or null
	 */
	protected NIConfigResult executeDelete(String className, NIResourceID id, CtStructuredData options, NIResourceConverter conv) throws NIServerException {
		try {
			NIMcSessionManager.localSession.getSession().delete(className, conv.toSelectString(id), options);
			return new NIConfigResultImpl(id, true, 0L);
		} catch (McException e) {
			logger.warning("Delete of " + className + " " + id + " failed: " + e.getMessage());
			return new NIConfigResultImpl(id, false, e.getErrorCode());
		}
	}

	protected NIConfigResult executeModify(String className, NIResource resource, NIResourceModificationConverter conv) throws NIServerException {
		try {
			NIMcSessionManager.localSession.getSession().modify(className, conv.toSelectString(resource.getID()), conv.toMcAttributes_forModify(resource));
			return new NIConfigResultImpl(resource.getID(), true, 0L);
		} catch (McException e) {
			logger.warning("Modify of " + className + " " + resource.getID() + " failed: " + e.getMessage());
			return new NIConfigResultImpl(resource.getID(), false, e.getErrorCode());
		}
	}

	/**
	 * Runs an action on one resource.
	 */
	protected NIConfigResult executeAction(String className, NIResourceID id, NIResourceConverter conv, String action, CtStructuredData input) throws NIServerException {
		try {
			NIMcSessionManager.localSession.getSession().invokeAction(className, conv.toSelectString(id), action, input);
			return new NIConfigResultImpl(id, true, 0L);
		} catch (McException e) {
			logger.warning("Action " + action + " on " + className + " " + id + " failed: " + e.getMessage());
			return new NIConfigResultImpl(id, false, e.getErrorCode());
		}
	}

	/**
	 * Runs an action on a resource class.
	 *
	 * @param id the resource the action is about
	 */
	protected NIResult executeClassAction(String className, NIResourceID id, NIResourceConverter conv, String action, CtStructuredData input) throws NIServerException {
		try {
			// The identifier is not sent to the resource manager. It only labels the result.
			NIMcSessionManager.localSession.getSession().invokeClassAction(className, action, input);
			return new NIConfigResultImpl(id, true, 0L);
		} catch (McException e) {
			logger.warning("Action " + action + " on " + className + " failed: " + e.getMessage());
			return new NIConfigResultImpl(id, false, e.getErrorCode());
		}
	}

	/**
	 * Runs an action on a resource class that changes several of its resources at once.
	 *
	 * @param id the first resource the action is about
	 * @return one result for the whole request; when the resource manager refuses it, it is
	 *         unsuccessful and asks for a retry, so that the caller changes the resources one at a
	 *         time and learns the outcome of each
	 */
	protected NIConfigBatchResultImpl[] executeBatchClassAction(String className, NIResourceID id, NIResourceConverter conv, String action,
			CtStructuredData input) throws NIServerException {
		try {
			NIMcSessionManager.localSession.getSession().invokeClassAction(className, action, input);
			// The last argument is the retry request, asked only on failure.
			return new NIConfigBatchResultImpl[] { new NIConfigBatchResultImpl(id, true, 0L, false) };
		} catch (McException e) {
			logger.warning("Action " + action + " on " + className + " failed: " + e.getMessage());
			return new NIConfigBatchResultImpl[] { new NIConfigBatchResultImpl(id, false, e.getErrorCode(), true) };
		}
	}

	/**
	 * Runs an action that answers data on one resource; the converter turns the answers into the
	 * result.
	 *
	 * @param resultClass the class of the result, of which an unsuccessful one is made when the
	 *            resource manager refuses the action
	 */
	protected NIResult executeQueryAction(String className, NIResourceID id, NIResourceQueryActionConverter conv, String action, CtStructuredData input,
			Class resultClass) throws NIServerException {
		McActionRsp[] responses;
		try {
			// The converter picks the resource, but it sees the answers only on success.
			responses = NIMcSessionManager.localSession.getSession().invokeAction(className, conv.toSelectString(id), action, input);
		} catch (McException e) {
			logger.warning("Action " + action + " on " + className + " " + id + " failed: " + e.getMessage());
			// The converter is never reached on a refusal, so the failure result is built by
			// reflection from resultClass.
			return failure(resultClass, id, e.getErrorCode());
		}
		return conv.convertQueryAction(action, responses, id.getESS());
	}

	/**
	 * Runs an action that answers data on a resource class of a storage image.
	 */
	protected NIResult executeQueryClassAction(String className, NIESSID essID, NIResourceQueryClassActionConverter conv, String action, CtStructuredData input,
			Class resultClass) throws NIServerException {
		McClassActionRsp[] responses;
		try {
			responses = NIMcSessionManager.localSession.getSession().invokeClassAction(className, action, input);
		} catch (McException e) {
			logger.warning("Action " + action + " on " + className + " failed: " + e.getMessage());
			return failure(resultClass, essID, e.getErrorCode());
		}
		return conv.convertQueryClassAction(action, responses, essID);
	}

	/**
	 * Makes an unsuccessful result of the given class through its shortest constructor: the first
	 * boolean parameters are false, the first long parameter is the code, the first identifier parameter
	 * the resource; all others are left empty.
	 */
	private static NIResult failure(Class resultClass, NIResourceID id, long code) throws NIServerException {
		// When several constructors are equally short, the first one getConstructors() lists is
		// taken.
		Constructor[] constructors = resultClass.getConstructors();
		Constructor shortest = null;
		for (int i = 0; i < constructors.length; i++) {
			// For example, a public (identifier, Map, boolean, long) constructor is built with
			// (id, null, false, code).
			if (shortest == null || constructors[i].getParameterTypes().length < shortest.getParameterTypes().length) {
				shortest = constructors[i];
			}
		}
		if (shortest == null) {
			throw new NIServerException(1, resultClass.getName() + " has no public constructor");
		}
		Class[] types = shortest.getParameterTypes();
		Object[] args = new Object[types.length];
		boolean flagSet = false;
		boolean codeSet = false;
		boolean idSet = false;
		for (int i = 0; i < types.length; i++) {
			// Every boolean parameter is false, not only the first.
			if (types[i] == boolean.class) {
				args[i] = Boolean.FALSE;
				flagSet = true;
			} else if (types[i] == long.class && !codeSet) {
				// Only the first long gets the code. Later longs fall through to 0.
				args[i] = new Long(code);
				codeSet = true;
			} else if (types[i].isInstance(id) && !idSet) {
				args[i] = id;
				idSet = true;
			} else if (types[i].isPrimitive()) {
				args[i] = types[i] == long.class ? (Object) new Long(0) : types[i] == float.class ? (Object) new Float(0) : new Integer(0);
			}
		}
		// Without a boolean and a long the result could not report failure or the code, so making
		// it is refused.
		if (!flagSet || !codeSet) {
			throw new NIServerException(1, resultClass.getName() + " has no constructor taking a success flag and a code");
		}
		try {
			return (NIResult) shortest.newInstance(args);
		} catch (Exception e) {
			logger.throwable(e);
			// Reflection errors, including a constructor's own exception, are logged and then
			// reported with code 1.
			throw new NIServerException(1, "Cannot make a " + resultClass.getName() + ": " + e);
		}
	}
}
