// Part of the stand-in for the outside CIM client library (package org.sblim.wbem.client); not a
// class of that library. Written from the callers in com.ibm.hsg.sra.ct.svc.SVCService.
package org.sblim.wbem.client;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import org.sblim.wbem.cim.CIMArgument;
import org.sblim.wbem.cim.CIMException;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMValue;
import org.sblim.wbem.cim.UnsignedInt32;
import org.sblim.wbem.cim.UnsignedInt64;

/**
 * The methods of the cluster's configuration services, applied to a ClusterModel.
 *
 * Storage configuration service: CreateOrModifyElementFromStoragePool (new volume),
 * ReturnToStoragePool (delete volume), CreateSynchronizedSet (flash copy group), AttachReplicas
 * (flash copy maps), ModifySynchronization / ModifySynchronizedSet (remote copy: Operation 3 stop,
 * 4 start, 32768 switch, or CyclingMode; flash copy: 6 prepare, 4 start, 7 stop prepared, 8 stop
 * copying, 2 delete map), DeleteSynchronizedSet (flash copy group). Controller configuration
 * service: exposePaths / hidePaths (host mappings).
 *
 * This class dispatches and does the volumes and host mappings; CopyMethods does the copies.
 *
 * Return codes: 0 done, 1 not supported, 4 failed (wrong state), 5 invalid parameter (e.g.
 * unknown object), 6 in use. A remote copy started or a flash copy prepared gets there at once
 * (no data moves), so no job (4096) is ever returned. Remote copy states (NativeState): 0 idling,
 * 1/3/6 disconnected, 2 consistent synchronized, 4 consistent stopped, 5 inconsistent copying,
 * 7 inconsistent stopped, 8 consistent copying. Flash copy states (SyncState): 2 idle, 4 prepared,
 * 5 copying, 9 stopped.
 */
final class ClusterMethods extends MethodCall {
	private ClusterMethods(ClusterModel m, List<CIMArgument> in, Vector<CIMArgument> out) {
		super(m, in, out);
	}

	/**
	 * Unlike the library's CIMClient, which sends a method call to a CIM server and returns the
	 * server's reply, this applies the call in process to the in-memory model. Changes are made
	 * while the call runs. When a method refuses, its out arguments are dropped and only a single
	 * "Reason" argument is returned with the refusal code. Out arguments are added to outArgs only
	 * after the method has finished, and a null outArgs is ignored.
	 */
	static CIMValue invoke(ClusterModel m, CIMObjectPath target, String method,
			Vector<CIMArgument> inArgs, Vector<CIMArgument> outArgs) {
		CIMInstance service = m.find(target);
		if (service == null)
			throw new CIMException("CIM_ERR_NOT_FOUND", target.toString());
		String cls = service.getClassName().toLowerCase(Locale.ROOT);
		String mn = String.valueOf(method);
		List<CIMArgument> in = inArgs == null ? new Vector<CIMArgument>() : inArgs;
		Vector<CIMArgument> results = new Vector<CIMArgument>();
		ClusterMethods x = new ClusterMethods(m, in, results);
		CopyMethods y = new CopyMethods(m, in, results);
		int rc;
		try {
			if (cls.endsWith("_storageconfigurationservice")) {
				if (mn.equalsIgnoreCase("CreateOrModifyElementFromStoragePool"))
					rc = x.createVolume();
				else if (mn.equalsIgnoreCase("ReturnToStoragePool"))
					rc = x.deleteVolume();
				else if (mn.equalsIgnoreCase("CreateSynchronizedSet"))
					rc = y.createFcGroup();
				else if (mn.equalsIgnoreCase("AttachReplicas"))
					rc = y.createFcMaps();
				else if (mn.equalsIgnoreCase("ModifySynchronization"))
					rc = y.modify(false);
				else if (mn.equalsIgnoreCase("ModifySynchronizedSet"))
					rc = y.modify(true);
				else if (mn.equalsIgnoreCase("DeleteSynchronizedSet"))
					rc = y.deleteFcGroup();
				else
					throw new CIMException("CIM_ERR_METHOD_NOT_FOUND", mn + " of " + target);
			} else if (cls.endsWith("_controllerconfigurationservice")
					&& (mn.equalsIgnoreCase("exposePaths") || mn.equalsIgnoreCase("hidePaths"))) {
				rc = x.paths(mn.equalsIgnoreCase("exposePaths"));
			} else {
				throw new CIMException("CIM_ERR_METHOD_NOT_FOUND", mn + " of " + target);
			}
		} catch (Refused r) {
			rc = r.code;
			results.clear();
			results.add(new CIMArgument("Reason", new CIMValue(r.getMessage())));
		}
		if (outArgs != null)
			outArgs.addAll(results);
		return new CIMValue(new UnsignedInt32(rc));
	}

	// ---- volumes

	private int createVolume() throws Refused {
		Long type = num("ElementType");
		long et = type == null ? 2 : type.longValue();
		if (et != 2 && et != 8)
			throw new Refused(NOT_SUPPORTED, "ElementType " + et + " not supported (2 volume, 8 compressed)");
		if (et == 8) {
			List<CIMInstance> f = m.ofClass("IBMTSSVC_Features");
			if (f.isEmpty() || !Boolean.parseBoolean(ClusterModel.str(f.get(0), "CompressedVDisk")))
				throw new Refused(NOT_SUPPORTED, "compressed volumes are not enabled on this cluster");
		}
		Object sizeArg = arg("Size");
		BigInteger size;
		try {
			size = sizeArg == null ? BigInteger.ZERO : new BigInteger(sizeArg.toString().trim());
		} catch (NumberFormatException e) {
			throw new Refused(INVALID, "Size is not a number: " + sizeArg);
		}
		if (size.signum() <= 0)
			throw new Refused(INVALID, "Size missing or zero");
		CIMInstance pool = need(path("InPool"), POOL, "InPool");
		CIMInstance ioGroup = need(path("IOGroup"), "IBMTSSVC_IOGroup", "IOGroup");
		boolean thin = bool("isSpaceEfficient");
		Long pct = num("RealSizePercent");
		long percent = !thin || pct == null ? 100 : pct.longValue();
		if (percent < 0 || percent > 100)
			throw new Refused(INVALID, "RealSizePercent must be 0..100: " + percent);

		BigInteger bs = BigInteger.valueOf(BLOCK);
		BigInteger blocks = size.add(bs).subtract(BigInteger.ONE).divide(bs);
		BigInteger capacity = blocks.multiply(bs);
		BigInteger real = capacity.multiply(BigInteger.valueOf(percent)).divide(BigInteger.valueOf(100));
		BigInteger free = ClusterModel.big(pool, "RemainingManagedSpace");
		if (free.compareTo(real) < 0)
			throw new Refused(FAILED, "pool " + ClusterModel.str(pool, "ElementName") + " has "
					+ free + " bytes free, the volume needs " + real);
		ClusterModel.set(pool, "RemainingManagedSpace", new UnsignedInt64(free.subtract(real)));

		String cluster = m.clusterId();
		long id = nextId(VOLUME, "DeviceID");
		String ioName = String.valueOf(ClusterModel.str(ioGroup, "Name"));
		String c8 = ("00000000" + cluster).substring(("00000000" + cluster).length() - 8);
		CIMInstance vol = new CIMInstance(VOLUME);
		ClusterModel.setKey(vol, "SystemName", cluster);
		ClusterModel.setKey(vol, "DeviceID", Long.toString(id));
		ClusterModel.set(vol, "ElementName", "vdisk" + id);
		ClusterModel.set(vol, "UniqueID", ("60000000" + c8 + String.format("%016X", id)).toUpperCase(Locale.ROOT));
		ClusterModel.set(vol, "NumberOfBlocks", new UnsignedInt64(blocks));
		ClusterModel.set(vol, "BlockSize", new UnsignedInt64(BLOCK));
		ClusterModel.set(vol, "RealSize", new UnsignedInt64(real));
		ClusterModel.set(vol, "PoolID", ClusterModel.raw(pool, "PoolID"));
		ClusterModel.set(vol, "GroupID", ioName.substring(ioName.indexOf(':') + 1));
		ClusterModel.set(vol, "SpaceEfficient", Boolean.valueOf(thin));
		ClusterModel.set(vol, "Compressed", Boolean.valueOf(et == 8));
		m.instances.add(vol);
		out.add(new CIMArgument("Size", new CIMValue(new UnsignedInt64(capacity))));
		out.add(new CIMArgument("TheElement", new CIMValue(vol.getObjectPath())));
		return OK;
	}

	private int deleteVolume() throws Refused {
		CIMInstance vol = need(path("TheElement"), VOLUME, "TheElement");
		CIMObjectPath vp = vol.getObjectPath();
		String name = ClusterModel.str(vol, "ElementName");
		for (CIMInstance rc : m.ofClass(RC))
			if (refersTo(rc, "SystemElement", vp) || refersTo(rc, "SyncedElement", vp))
				throw new Refused(IN_USE, "volume " + name + " is in remote copy "
						+ ClusterModel.str(rc, "ElementName"));
		List<CIMInstance> uses = new ArrayList<CIMInstance>();
		for (CIMInstance fc : m.ofClass(FC))
			if (refersTo(fc, "SystemElement", vp) || refersTo(fc, "SyncedElement", vp))
				uses.add(fc);
		for (CIMInstance v : m.ofClass(VIEW))
			if (String.valueOf(ClusterModel.str(v, "VolumeOID")).equals(ClusterModel.str(vol, "DeviceID")))
				uses.add(v);
		if (!uses.isEmpty() && !bool("Force"))
			throw new Refused(IN_USE, "volume " + name + " has " + uses.size()
					+ " flash copy maps or host mappings; use Force");
		CIMInstance pool = poolOf(vol);
		if (pool != null) {
			BigInteger real = vol.getProperty("RealSize") != null ? ClusterModel.big(vol, "RealSize") : bytes(vol);
			BigInteger free = ClusterModel.big(pool, "RemainingManagedSpace").add(real);
			ClusterModel.set(pool, "RemainingManagedSpace", new UnsignedInt64(free));
		}
		m.instances.removeAll(uses);
		m.instances.remove(vol);
		return OK;
	}

	// ---- host mappings

	private int paths(boolean expose) throws Refused {
		List<?> lus = list("LuNames");
		if (lus == null || lus.isEmpty())
			throw new Refused(INVALID, "LuNames missing");
		List<CIMInstance> vols = new ArrayList<CIMInstance>();
		for (Object lu : lus)
			vols.add(volumeNamed(String.valueOf(lu)));
		Set<String> hosts = new LinkedHashSet<String>();
		List<?> pcs = list("ProtocolControllers");
		for (int i = 0; pcs != null && i < pcs.size(); i++) {
			Object p = pcs.get(i);
			CIMInstance spc = need(p instanceof CIMObjectPath ? (CIMObjectPath) p : null, SPC,
					"ProtocolControllers");
			if (ClusterModel.str(spc, "HostID") == null)
				throw new Refused(INVALID, "protocol controller without HostID: " + p);
			hosts.add(ClusterModel.str(spc, "HostID"));
		}
		List<?> ports = list("InitiatorPortIDs");
		for (int i = 0; ports != null && i < ports.size(); i++)
			hosts.add(hostOfPort(String.valueOf(ports.get(i))));
		if (hosts.isEmpty())
			throw new Refused(INVALID, "neither ProtocolControllers nor InitiatorPortIDs name a host");

		List<CIMInstance> found = new ArrayList<CIMInstance>();
		for (CIMInstance vol : vols) {
			for (String host : hosts) {
				CIMInstance view = view(vol, host);
				if (view != null)
					found.add(view);
				else if (!expose)
					throw new Refused(FAILED, "volume " + ClusterModel.str(vol, "ElementName")
							+ " is not mapped to host " + host);
				else
					m.instances.add(newView(vol, host));
			}
		}
		if (!expose)
			m.instances.removeAll(found);
		return OK;
	}

	/** A volume by DeviceID, UniqueID (with or without ':') or name. */
	private CIMInstance volumeNamed(String lu) throws Refused {
		String bare = lu.replace(":", "");
		for (CIMInstance v : m.ofClass(VOLUME))
			if (lu.equals(ClusterModel.str(v, "DeviceID"))
					|| bare.equalsIgnoreCase(String.valueOf(ClusterModel.str(v, "UniqueID")).replace(":", ""))
					|| lu.equals(ClusterModel.str(v, "ElementName")))
				return v;
		throw new Refused(INVALID, "LuNames: no volume " + lu);
	}

	/** The host of an initiator given as its StorageID, StorageID:HostID or port name. */
	private String hostOfPort(String id) throws Refused {
		for (CIMInstance h : m.ofClass(SHID)) {
			String sid = ClusterModel.str(h, "StorageID");
			String host = ClusterModel.str(h, "HostID");
			if (host == null)
				continue;
			Object wwns = ClusterModel.raw(h, "PortWWN");
			if (id.equalsIgnoreCase(sid) || id.equalsIgnoreCase(sid + ":" + host)
					|| (wwns instanceof List && ((List<?>) wwns).contains(id)))
				return host;
		}
		throw new Refused(INVALID, "InitiatorPortIDs: no initiator " + id);
	}

	private CIMInstance view(CIMInstance vol, String host) {
		for (CIMInstance v : m.ofClass(VIEW))
			if (String.valueOf(ClusterModel.str(v, "VolumeOID")).equals(ClusterModel.str(vol, "DeviceID"))
					&& String.valueOf(ClusterModel.str(v, "HostOID")).equals(host))
				return v;
		return null;
	}

	private CIMInstance newView(CIMInstance vol, String host) {
		String hostName = host;
		for (CIMInstance h : m.ofClass(SPC))
			if (host.equals(ClusterModel.str(h, "HostID")))
				hostName = ClusterModel.str(h, "ElementName");
		CIMInstance v = new CIMInstance(VIEW);
		ClusterModel.set(v, "VolumeOID", ClusterModel.str(vol, "DeviceID"));
		ClusterModel.set(v, "VolumeUniqueID", ClusterModel.str(vol, "UniqueID"));
		ClusterModel.set(v, "VolumeName", ClusterModel.str(vol, "ElementName"));
		ClusterModel.set(v, "SystemName", ClusterModel.str(vol, "SystemName"));
		ClusterModel.set(v, "HostOID", host);
		ClusterModel.set(v, "HostName", hostName);
		return v;
	}

}
