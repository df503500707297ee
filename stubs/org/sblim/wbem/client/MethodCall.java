// Part of the stand-in for the outside CIM client library (package org.sblim.wbem.client); not a
// class of that library. Written from the callers in com.ibm.hsg.sra.ct.svc.SVCService.
package org.sblim.wbem.client;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.sblim.wbem.cim.CIMArgument;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;

/**
 * One method call on a ClusterModel: its in-arguments, the out-arguments it gives back, and the
 * helpers the methods share. See ClusterMethods for the methods and their return codes.
 */
abstract class MethodCall {
	static final int OK = 0, NOT_SUPPORTED = 1, FAILED = 4, INVALID = 5, IN_USE = 6;
	static final String VOLUME = "IBMTSSVC_StorageVolume";
	static final String POOL = "IBMTSSVC_ConcreteStoragePool";
	static final String RC = "IBMTSSVC_RemoteStorageSynchronized";
	static final String FC = "IBMTSSVC_LocalStorageSynchronized";
	static final String FC_SET = "IBMTSSVC_FlashCopyStorageSynchronizedSet";
	static final String SHID = "IBMTSSVC_StorageHardwareID";
	static final String SPC = "IBMTSSVC_SCSIProtocolController";
	static final String VIEW = "IBMTSSVC_HardwareIdStorageVolumeView";
	static final long BLOCK = 512;

	/** A request that cannot be applied: its return code and the reason. */
	static final class Refused extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Refused(int code, String reason) {
			super(reason);
			this.code = code;
		}
	}

	final ClusterModel m;
	final List<CIMArgument> in;
	final Vector<CIMArgument> out;

	MethodCall(ClusterModel m, List<CIMArgument> in, Vector<CIMArgument> out) {
		this.m = m;
		this.in = in;
		this.out = out;
	}

	// ---- in-arguments

	Object arg(String name) {
		for (CIMArgument a : in)
			if (a != null && name.equalsIgnoreCase(a.getName()))
				return a.getValue() == null ? null : a.getValue().getValue();
		return null;
	}

	Long num(String name) throws Refused {
		Object o = arg(name);
		try {
			return o == null ? null : Long.valueOf(new BigInteger(o.toString().trim()).longValue());
		} catch (NumberFormatException e) {
			throw new Refused(INVALID, name + " is not a number: " + o);
		}
	}

	boolean bool(String name) {
		Object o = arg(name);
		return o != null && Boolean.parseBoolean(o.toString());
	}

	CIMObjectPath path(String name) {
		Object o = arg(name);
		return o instanceof CIMObjectPath ? (CIMObjectPath) o : null;
	}

	List<?> list(String name) {
		Object o = arg(name);
		return o instanceof List ? (List<?>) o : null;
	}

	/** The instance of that class the path names, or Refused(5). */
	CIMInstance need(CIMObjectPath p, String cls, String what) throws Refused {
		CIMInstance i = m.find(p);
		if (i == null || !i.getClassName().equalsIgnoreCase(cls))
			throw new Refused(INVALID, what + " names no " + cls + " of this cluster: " + p);
		return i;
	}

	// ---- helpers

	long nextId(String cls, String prop) {
		long max = -1;
		for (CIMInstance i : m.ofClass(cls)) {
			String s = ClusterModel.str(i, prop);
			if (s == null)
				continue;
			try {
				max = Math.max(max, Long.parseLong(s.substring(s.lastIndexOf(':') + 1)));
			} catch (NumberFormatException e) {
				// not a numbered object
			}
		}
		return max + 1;
	}

	static String now() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss.SSS'000+000'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	static BigInteger bytes(CIMInstance vol) {
		long bs = ClusterModel.num(vol, "BlockSize");
		return ClusterModel.big(vol, "NumberOfBlocks").multiply(BigInteger.valueOf(bs > 0 ? bs : BLOCK));
	}

	static boolean refersTo(CIMInstance i, String prop, CIMObjectPath p) {
		CIMObjectPath r = ClusterModel.ref(i, prop);
		return r != null && r.equals(p);
	}

	static boolean in(long v, long... values) {
		for (long x : values)
			if (v == x)
				return true;
		return false;
	}

	CIMInstance poolOf(CIMInstance vol) {
		for (CIMInstance p : m.ofClass(POOL))
			if (String.valueOf(ClusterModel.str(p, "PoolID")).equals(ClusterModel.str(vol, "PoolID")))
				return p;
		return null;
	}

}
