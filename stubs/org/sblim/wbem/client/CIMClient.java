// Stands in for the outside CIM client library's class org.sblim.wbem.client.CIMClient.
// Written from its callers (com.ibm.hsg.sra.ct.svc), not from the library.
package org.sblim.wbem.client;

import java.util.Enumeration;
import java.util.Vector;

import org.sblim.wbem.cim.CIMArgument;
import org.sblim.wbem.cim.CIMException;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMValue;

/**
 * A CIM client that plays, in process, the cluster described by the data file HOST_PORT.cim in
 * the folder named by the system property sra.cim.data (default stubs/svc-data); see
 * ClusterModel for the file format and ClusterMethods for the methods it applies.
 *
 * Every request first "connects": no data file for the address gives CIMTransportException
 * EXT_ERR_UNABLE_TO_CONNECT, a user or password other than the file's gives CIMTransportException
 * EXT_ERR_AUTHENTICATION. Changes made by invokeMethod last for the life of the JVM and are seen
 * by every CIMClient of the same address.
 */
public class CIMClient {
	private final CIMNameSpace nameSpace;
	private final String user;
	private final String password;

	public CIMClient(CIMNameSpace nameSpace, UserPrincipal principal, PasswordCredential credential) {
		this.nameSpace = nameSpace;
		this.user = principal == null ? null : principal.getUserName();
		this.password = credential == null ? null : credential.getUserPassword();
	}

	private ClusterModel connect() {
		ClusterModel m = ClusterModel.open(nameSpace);
		m.login(user, password);
		return m;
	}

	private static void need(CIMObjectPath path) {
		if (path == null || path.getObjectName() == null)
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", "no object path");
	}

	public Enumeration<CIMInstance> enumerateInstances(CIMObjectPath path, boolean deep) {
		return enumerateInstances(path, deep, false, false, false, null);
	}

	public Enumeration<CIMInstance> enumerateInstances(CIMObjectPath path, boolean deep,
			boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin) {
		return enumerateInstances(path, deep, localOnly, includeQualifiers, includeClassOrigin,
				null);
	}

	/**
	 * The instances of the path's class (exact class name, ignoring case). With a property list,
	 * each instance has its key properties and the listed ones only.
	 */
	public Enumeration<CIMInstance> enumerateInstances(CIMObjectPath path, boolean deep,
			boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin,
			String[] propertyList) {
		// This stub ignores deep, localOnly, includeQualifiers and includeClassOrigin, and never
		// returns instances of subclasses. The library sends these flags to the CIM server, which
		// applies them.
		need(path);
		Vector<CIMInstance> result = new Vector<CIMInstance>();
		synchronized (ClusterModel.LOCK) {
			for (CIMInstance i : connect().ofClass(path.getObjectName()))
				result.add(ClusterModel.copy(i, propertyList));
		}
		return result.elements();
	}

	/**
	 * The names of the instances of the path's class. SVCService.isClassExists reads them as
	 * CIMInstance (getClassName), so each name comes as an instance holding only its keys; its
	 * getObjectPath() is the name.
	 */
	public Enumeration<CIMInstance> enumerateInstanceNames(CIMObjectPath path) {
		return enumerateInstances(path, false, false, false, false, new String[0]);
	}

	/** The instance named by the path, or CIMException CIM_ERR_NOT_FOUND. */
	public CIMInstance getInstance(CIMObjectPath path) {
		need(path);
		synchronized (ClusterModel.LOCK) {
			CIMInstance i = connect().find(path);
			if (i == null)
				throw new CIMException("CIM_ERR_NOT_FOUND", path.toString());
			return ClusterModel.copy(i, null);
		}
	}

	/**
	 * Applies a method of a configuration service instance to the model. Returns the CIM return
	 * code as an UnsignedInt32 value (0 done); a request that cannot be applied returns non-zero
	 * with an out argument "Reason" saying why. An unknown service path or method throws
	 * CIMException (CIM_ERR_NOT_FOUND, CIM_ERR_METHOD_NOT_FOUND).
	 */
	public CIMValue invokeMethod(CIMObjectPath path, String methodName,
			Vector<CIMArgument> inArgs, Vector<CIMArgument> outArgs) {
		need(path);
		synchronized (ClusterModel.LOCK) {
			return ClusterMethods.invoke(connect(), path, methodName, inArgs, outArgs);
		}
	}
}
