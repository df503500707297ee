package com.ibm.storage.ess.ni.command.extensions;

import com.ibm.storage.ess.ni.agent.cache.NIAgentCache;
import com.ibm.storage.ess.ni.commandagent.common.NIResponseInterface;
import com.ibm.storage.ess.ni.commandagent.common.NIServicesInterface;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnknownServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.resource.NIResourceImpl;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A call of one method of a named service object, carried between processes by the message router:
 * the command agent runs it on its service object and sends the command back with the result or
 * the exception.
 */
public class NICommand implements Serializable {

	/**
	 * Commands cross process boundaries, so both ends must agree on this class's serialized form.
	 */
	private static final long serialVersionUID = 1L;

	private NICommandID id;

	private NICommandAddress address;

	private String serviceName;

	private String methodName;

	private Class[] parameterTypes;

	private Object[] parameters;

	private NIAuthorizationInfo authorizationInfo;

	/**
	 * The logical subsystem whose resources the command works on; -1 when it works on none.
	 */
	private int lss = -1;

	private long timeout;

	private boolean idempotent;

	private Object result;

	private NIServerException exception;

	/**
	 * The three transient fields belong to the process that runs the command. After it is read
	 * from the wire, responded is false and the response interface null, so nothing is sent until
	 * execute sets one.
	 */
	private transient NIAgentCache ownershipCache;

	private transient NIResponseInterface responseInterface;

	private transient boolean responded;

	/**
	 * Lets subclasses set only the fields they carry, such as ID and address.
	 */
	protected NICommand() {
	}

	public NICommand(NICommandID id, NICommandAddress address, String serviceName, String methodName,
			Class[] parameterTypes, Object[] parameters, NIAuthorizationInfo authorizationInfo, int lss,
			long timeout, boolean idempotent) {
		this.id = id;
		this.address = address;
		this.serviceName = serviceName;
		this.methodName = methodName;
		this.parameterTypes = parameterTypes;
		this.parameters = parameters;
		this.authorizationInfo = authorizationInfo;
		this.lss = lss;
		this.timeout = timeout;
		this.idempotent = idempotent;
	}

	public NICommandID getID() {
		return id;
	}

	protected void setID(NICommandID id) {
		this.id = id;
	}

	public NICommandAddress getAddress() {
		return address;
	}

	public void setAddress(NICommandAddress address) {
		this.address = address;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getMethodName() {
		return methodName;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public NIAuthorizationInfo getAuthorizationInfo() {
		return authorizationInfo;
	}

	public long getTimeout() {
		return timeout;
	}

	public boolean isIdempotent() {
		return idempotent;
	}

	/**
	 * A command on a logical subsystem's resources reaches both servers of the pair: the owner
	 * acknowledges its response to the peer under this ID, which keeps a copy meanwhile.
	 */
	public NICommandID getPeerID() {
		// Commands of no logical subsystem have no peer copy, so they get no peer ID.
		return lss < 0 ? null : id;
	}

	public Object getResult() {
		return result;
	}

	public NIServerException getException() {
		return exception;
	}

	public void setException(NIServerException exception) {
		this.exception = exception;
	}

	/**
	 * From now on the cache tells whether this server owns the command's resources.
	 */
	public void applyOwnership(NIAgentCache cache) {
		ownershipCache = cache;
	}

	public boolean areResourceOnNode() {
		// With no subsystem or no cache applied, the command counts as local and runs here.
		return lss < 0 || ownershipCache == null || ownershipCache.isLocallyOwned(lss);
	}

	/**
	 * A command can run when it names a service and a method and each parameter fits its declared
	 * type; a refused command carries the reason as its exception.
	 */
	public boolean verify() {
		if (serviceName == null || methodName == null || parameterTypes == null || parameters == null
				|| parameterTypes.length != parameters.length) {
			setException(new NIParameterInvalidServerException(2, null,
					"The command lacks a service, a method or parameters that match their types"));
			return false;
		}
		for (int i = 0; i < parameters.length; i++) {
			// A primitive type's Class matches no instance, so a non-null value for a primitive
			// parameter is left for invoke to unwrap. Null is refused only for primitives.
			if (parameters[i] == null ? parameterTypes[i].isPrimitive()
					: !parameterTypes[i].isPrimitive() && !parameterTypes[i].isInstance(parameters[i])) {
				setException(new NIParameterInvalidServerException(2, parameters[i],
						"Parameter " + i + " of " + methodName + " is not a " + parameterTypes[i].getName()));
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs the method on the service object the command names and sends the command back through
	 * the response interface with its result or exception.
	 */
	public void execute(NIServicesInterface services, NIResponseInterface responseInterface) {
		// Set before the method runs, so a callback made while it runs can already answer.
		this.responseInterface = responseInterface;
		Object service = services.getService(serviceName);
		try {
			if (service == null) {
				throw new NIUnsupportedException(0, "No service " + serviceName);
			}
			Method method = service.getClass().getMethod(methodName, parameterTypes);
			result = method.invoke(service, parameters);
		} catch (InvocationTargetException e) {
			// Only server exceptions travel back as they are; anything else the method throws
			// becomes an unknown server exception.
			exception = e.getCause() instanceof NIServerException ? (NIServerException) e.getCause()
					: new NIUnknownServerException(2);
		} catch (NoSuchMethodException e) {
			exception = new NIUnsupportedException(0, "No method " + methodName + " in " + serviceName);
		} catch (NIServerException e) {
			exception = e;
		} catch (IllegalAccessException e) {
			exception = new NIUnknownServerException(2);
		}
		// Sent whatever the outcome. If a callback answered first, this result is not sent.
		respond();
	}

	/**
	 * Ends the command with the given exception: it is sent back at once unless its response was
	 * already sent.
	 */
	public void callback(NIServerException e) {
		exception = e;
		respond();
	}

	/**
	 * The lock and the flag keep it to one response per command, even when execute and callback
	 * race. The address is reversed only on that one send.
	 */
	private synchronized void respond() {
		if (responded || responseInterface == null) {
			return;
		}
		responded = true;
		address.reverseAddress();
		responseInterface.send(this);
	}

	/**
	 * Forgets the setters called on the resources the command carried, once it has run.
	 */
	public void clearResourceSetMethods() {
		for (int i = 0; parameters != null && i < parameters.length; i++) {
			if (parameters[i] instanceof NIResourceImpl) {
				((NIResourceImpl) parameters[i]).clearSetMethods();
			}
		}
	}

	/**
	 * The copy kept on the server that does not own the command's resources, to run or answer it
	 * should the owner go down before it responds; null on the owner and for commands of no
	 * resources.
	 */
	public NICommand getPeerCommandClone() {
		// Only the server that does not own the subsystem keeps a copy.
		if (lss < 0 || areResourceOnNode()) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// A deep copy made through serialization. The transient fields come back empty, so the
			// ownership cache is set again, while the response interface and the flag start fresh.
			out.writeObject(this);
			out.close();
			NICommand clone = (NICommand) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
					.readObject();
			clone.ownershipCache = ownershipCache;
			return clone;
		} catch (Exception e) {
			// Any failure to copy ends as null, the same as having no copy.
			return null;
		}
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + id + " " + serviceName + "." + methodName + " " + address + "]";
	}
}
