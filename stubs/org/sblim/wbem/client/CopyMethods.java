// Part of the stand-in for the outside CIM client library (package org.sblim.wbem.client); not a
// class of that library. Written from the callers in com.ibm.hsg.sra.ct.svc.SVCService.
package org.sblim.wbem.client;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import org.sblim.wbem.cim.CIMArgument;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMValue;
import org.sblim.wbem.cim.UnsignedInt16;
import org.sblim.wbem.cim.UnsignedInt32;

/** The flash copy and remote copy methods; see ClusterMethods. */
final class CopyMethods extends MethodCall {
	CopyMethods(ClusterModel m, List<CIMArgument> in, Vector<CIMArgument> out) {
		super(m, in, out);
	}

	// ---- flash copy maps and groups

	int createFcGroup() throws Refused {
		Long type = num("CopyType");
		if (type == null || type.longValue() != 4)
			throw new Refused(NOT_SUPPORTED, "only flash copy groups (CopyType 4) can be created");
		long id = nextId(FC_SET, "InstanceID");
		CIMInstance g = new CIMInstance(FC_SET);
		ClusterModel.setKey(g, "InstanceID", m.clusterId() + ":" + id);
		ClusterModel.set(g, "ElementName", "fccstgrp" + id);
		ClusterModel.set(g, "SyncState", new UnsignedInt16(2));
		// New objects and later changes live only in the in-memory model that every client of this
		// data file shares in this JVM. They are never written back to the file, so they are gone
		// on the next run, unlike a real cluster, which keeps them.
		m.instances.add(g);
		out.add(new CIMArgument("SynchronizedSet", new CIMValue(g.getObjectPath())));
		return OK;
	}

	int createFcMaps() throws Refused {
		Long type = num("CopyType");
		if (type != null && type.longValue() != 4)
			throw new Refused(NOT_SUPPORTED, "only flash copies (CopyType 4) can be attached");
		List<?> src = list("SourceElements"), tgt = list("TargetElements");
		if (src == null || tgt == null || src.isEmpty() || src.size() != tgt.size())
			throw new Refused(INVALID, "SourceElements and TargetElements must pair up");
		CIMInstance group = null;
		if (path("Set") != null) {
			group = need(path("Set"), FC_SET, "Set");
			if (!in(ClusterModel.num(group, "SyncState"), 2, 9))
				throw new Refused(IN_USE, "flash copy group " + ClusterModel.str(group, "ElementName")
						+ " is prepared or copying");
		}
		Long rate = num("BackgroundCopyRate");
		long copyRate = rate == null ? 50 : rate.longValue();
		if (copyRate > 100)
			throw new Refused(INVALID, "BackgroundCopyRate must be 0..100: " + copyRate);
		List<CIMInstance[]> pairs = new ArrayList<CIMInstance[]>();
		Set<CIMObjectPath> targets = new LinkedHashSet<CIMObjectPath>();
		for (int i = 0; i < src.size(); i++) {
			Object s = src.get(i), t = tgt.get(i);
			CIMInstance sv = need(s instanceof CIMObjectPath ? (CIMObjectPath) s : null, VOLUME, "SourceElements");
			CIMInstance tv = need(t instanceof CIMObjectPath ? (CIMObjectPath) t : null, VOLUME, "TargetElements");
			String sn = ClusterModel.str(sv, "ElementName"), tn = ClusterModel.str(tv, "ElementName");
			if (sv == tv || !targets.add(tv.getObjectPath()))
				throw new Refused(INVALID, "volume " + tn + " cannot be this target");
			if (!bytes(sv).equals(bytes(tv)))
				throw new Refused(INVALID, "source " + sn + " has " + bytes(sv) + " bytes, target "
						+ tn + " has " + bytes(tv) + "; a flash copy needs equal sizes");
			for (CIMInstance fc : m.ofClass(FC))
				if (refersTo(fc, "SyncedElement", tv.getObjectPath()))
					throw new Refused(IN_USE, "volume " + tn + " is already the target of flash copy "
							+ ClusterModel.str(fc, "ElementName"));
			pairs.add(new CIMInstance[] { sv, tv });
		}
		Vector<CIMObjectPath> made = new Vector<CIMObjectPath>();
		for (CIMInstance[] p : pairs) {
			long id = nextId(FC, "Name");
			CIMInstance fc = new CIMInstance(FC);
			ClusterModel.setKey(fc, "Name", Long.toString(id));
			ClusterModel.set(fc, "ElementName", "fcmap" + id);
			ClusterModel.set(fc, "SystemName", m.clusterId());
			ClusterModel.set(fc, "SystemElement", p[0].getObjectPath());
			ClusterModel.set(fc, "SyncedElement", p[1].getObjectPath());
			ClusterModel.set(fc, "SystemElementID", ClusterModel.str(p[0], "DeviceID"));
			ClusterModel.set(fc, "SyncedElementID", ClusterModel.str(p[1], "DeviceID"));
			ClusterModel.set(fc, "SystemElementName", ClusterModel.str(p[0], "ElementName"));
			ClusterModel.set(fc, "SyncedElementName", ClusterModel.str(p[1], "ElementName"));
			ClusterModel.set(fc, "SyncState", new UnsignedInt16(2));
			ClusterModel.set(fc, "CopyRate", new UnsignedInt16((int) copyRate));
			ClusterModel.set(fc, "CleanRate", new UnsignedInt16(50));
			ClusterModel.set(fc, "Incremental", Boolean.FALSE);
			ClusterModel.set(fc, "AutoDelete", Boolean.FALSE);
			ClusterModel.set(fc, "RCControlled", Boolean.FALSE);
			ClusterModel.set(fc, "StartTime", null);
			ClusterModel.set(fc, "WhenSynced", null);
			joinGroup(fc, group);
			m.instances.add(fc);
			made.add(fc.getObjectPath());
		}
		out.add(new CIMArgument("Synchronizations", new CIMValue(made)));
		return OK;
	}

	/** Puts a map into a group, or makes it standalone when group is null. */
	private static void joinGroup(CIMInstance fc, CIMInstance group) {
		String gid = group == null ? null : ClusterModel.str(group, "InstanceID");
		ClusterModel.set(fc, "SynchronizedSetID", gid == null ? null : gid.substring(gid.indexOf(':') + 1));
		ClusterModel.set(fc, "SynchronizedSetName", group == null ? null : ClusterModel.str(group, "ElementName"));
		ClusterModel.set(fc, "SynchronizedSet", group == null ? null : group.getObjectPath());
	}

	private List<CIMInstance> fcMembers(CIMInstance group) {
		List<CIMInstance> l = new ArrayList<CIMInstance>();
		for (CIMInstance fc : m.ofClass(FC))
			if (refersTo(fc, "SynchronizedSet", group.getObjectPath()))
				l.add(fc);
		return l;
	}

	int deleteFcGroup() throws Refused {
		CIMObjectPath p = path("Set") != null ? path("Set") : path("SynchronizedSet");
		CIMInstance g = m.find(p);
		if (g == null)
			throw new Refused(INVALID, "Set names no group of this cluster: " + p);
		if (!g.getClassName().equalsIgnoreCase(FC_SET))
			throw new Refused(NOT_SUPPORTED, "only flash copy groups can be deleted");
		List<CIMInstance> members = fcMembers(g);
		boolean active = in(ClusterModel.num(g, "SyncState"), 4, 5);
		if ((!members.isEmpty() || active) && !bool("Force"))
			throw new Refused(IN_USE, "flash copy group " + ClusterModel.str(g, "ElementName")
					+ " has " + members.size() + " maps or is active; use Force");
		for (CIMInstance fc : members)
			joinGroup(fc, null);
		m.instances.remove(g);
		return OK;
	}

	// ---- ModifySynchronization / ModifySynchronizedSet

	int modify(boolean setMethod) throws Refused {
		String argName = setMethod ? "SynchronizedSet" : "Synchronization";
		CIMObjectPath p = path(argName);
		CIMInstance obj = m.find(p);
		if (obj == null)
			throw new Refused(INVALID, argName + " names nothing of this cluster: " + p);
		String cls = obj.getClassName().toLowerCase(Locale.ROOT);
		boolean isSet = cls.endsWith("storagesynchronizedset");
		if (isSet != setMethod)
			throw new Refused(INVALID, obj.getClassName() + " needs "
					+ (isSet ? "ModifySynchronizedSet" : "ModifySynchronization"));
		if (cls.endsWith("localstoragesynchronized") || cls.endsWith("flashcopystoragesynchronizedset"))
			return flashCopy(obj, isSet);
		if (cls.endsWith("remotestoragesynchronized") || cls.endsWith("synccopystoragesynchronizedset"))
			return remoteCopy(obj, isSet);
		throw new Refused(INVALID, argName + " is no copy: " + p);
	}

	private int flashCopy(CIMInstance obj, boolean isSet) throws Refused {
		Long opArg = num("Operation");
		if (opArg == null)
			throw new Refused(INVALID, "Operation missing");
		long op = opArg.longValue();
		String name = ClusterModel.str(obj, "ElementName");
		if (!isSet && ClusterModel.ref(obj, "SynchronizedSet") != null && op != 2)
			throw new Refused(IN_USE, "flash copy " + name + " belongs to group "
					+ ClusterModel.str(obj, "SynchronizedSetName") + "; use ModifySynchronizedSet");
		List<CIMInstance> all = new ArrayList<CIMInstance>();
		all.add(obj);
		if (isSet)
			all.addAll(fcMembers(obj));
		long state = ClusterModel.num(obj, "SyncState");
		if (isSet && all.size() == 1 && (op == 6 || op == 4))
			throw new Refused(FAILED, "flash copy group " + name + " has no maps");
		long next;
		if (op == 6 && state == 4)
			next = 4;
		else if (op == 6 && in(state, 2, 9))
			next = 4;
		else if (op == 4 && state == 4)
			next = 5;
		else if (op == 4 && state == 5)
			throw new Refused(IN_USE, name + " is already copying");
		else if (op == 7 && state == 4)
			next = 2;
		else if (op == 8 && state == 5)
			next = 9;
		else if (op == 2 && !isSet) {
			if (in(state, 4, 5) && !bool("Force"))
				throw new Refused(IN_USE, "flash copy " + name + " is prepared or copying; use Force");
			m.instances.remove(obj);
			return OK;
		} else if (in(op, 2, 4, 6, 7, 8))
			throw new Refused(FAILED, "Operation " + op + " does not apply to " + name + " in SyncState "
					+ state + " (2 idle, 4 prepared, 5 copying, 9 stopped)");
		else
			throw new Refused(NOT_SUPPORTED, "flash copy Operation " + op
					+ " not supported (6 prepare, 4 start, 7/8 stop, 2 delete)");
		// The state change takes effect at once, and nothing later moves a copying map on to
		// finished. On a real cluster the flash copy runs in the background, and its state changes
		// over time.
		String start = next == 5 && state != 5 ? now() : null;
		for (CIMInstance i : all) {
			ClusterModel.set(i, "SyncState", new UnsignedInt16((int) next));
			if (start != null && !isSetClass(i))
				ClusterModel.set(i, "StartTime", start);
		}
		return OK;
	}

	private static boolean isSetClass(CIMInstance i) {
		return i.getClassName().toLowerCase(Locale.ROOT).endsWith("storagesynchronizedset");
	}

	private List<CIMInstance> rcMembers(CIMInstance group) {
		List<CIMInstance> l = new ArrayList<CIMInstance>();
		String name = ClusterModel.str(group, "ElementName");
		for (CIMInstance rc : m.ofClass(RC))
			if (name != null && name.equals(ClusterModel.str(rc, "SynchronizedSetName")))
				l.add(rc);
		return l;
	}

	private int remoteCopy(CIMInstance obj, boolean isSet) throws Refused {
		String name = ClusterModel.str(obj, "ElementName");
		String setName = ClusterModel.str(obj, "SynchronizedSetName");
		if (!isSet && setName != null && setName.length() > 0)
			throw new Refused(IN_USE, "remote copy " + name + " belongs to consistency group "
					+ setName + "; use ModifySynchronizedSet");
		List<CIMInstance> all = new ArrayList<CIMInstance>();
		all.add(obj);
		if (isSet)
			all.addAll(rcMembers(obj));
		long state = ClusterModel.num(obj, "NativeState");
		long primary = ClusterModel.num(obj, "Primary");
		Long op = num("Operation");
		Long cycling = num("CyclingMode");
		long next = state, nextPrimary = primary;
		if (in(state, 1, 3, 6) && op != null)
			throw new Refused(FAILED, name + " is disconnected (NativeState " + state + ")");
		if (op == null) {
			if (cycling == null || !in(cycling.longValue(), 0, 1))
				throw new Refused(INVALID, "Operation or CyclingMode (0 or 1) needed");
			if (ClusterModel.num(obj, "CopyType") != 2)
				throw new Refused(FAILED, "cycling mode applies to asynchronous copies (CopyType 2) only");
			if (!in(state, 0, 4, 7))
				throw new Refused(FAILED, "cycling mode can change only while " + name
						+ " is stopped (NativeState " + state + ")");
			for (CIMInstance i : all)
				ClusterModel.set(i, "CyclingMode", new UnsignedInt32(cycling.longValue()));
		} else if (op.longValue() == 3) { // stop
			if (bool("AllowAccess")) {
				if (in(state, 5, 7) && !bool("Force"))
					throw new Refused(FAILED, name + " is inconsistent; AllowAccess needs Force");
				next = 0;
			} else if (in(state, 2, 8, 4)) {
				next = 4;
			} else if (in(state, 5, 7)) {
				next = 7;
			}
		} else if (op.longValue() == 4) { // start
			Object dir = arg("Direction");
			long want = dir == null ? primary : (Boolean.parseBoolean(dir.toString()) ? 0 : 1);
			if (want != primary && state != 0)
				throw new Refused(FAILED, "the direction of " + name
						+ " can be chosen only while idling (NativeState " + state + ")");
			if (state == 0 && !bool("Force"))
				throw new Refused(FAILED, name + " is idling, both copies may have been written; start needs Force");
			nextPrimary = want;
			next = 2;
		} else if (op.longValue() == 32768) { // switch
			if (state != 2)
				throw new Refused(FAILED, "switch needs " + name
						+ " consistent synchronized (NativeState 2), it is " + state);
			nextPrimary = 1 - primary;
		} else {
			throw new Refused(NOT_SUPPORTED, "remote copy Operation " + op
					+ " not supported (3 stop, 4 start, 32768 switch)");
		}
		// The new NativeState is written straight away, and a start sets Progress to 100 at once.
		// A real relationship first copies its data, so its progress and state change only as that
		// copy goes on.
		for (CIMInstance i : all) {
			ClusterModel.set(i, "NativeState", new UnsignedInt16((int) next));
			ClusterModel.set(i, "Primary", new UnsignedInt16((int) nextPrimary));
			if (next == 2)
				ClusterModel.set(i, "Progress", new UnsignedInt16(100));
			copyToPeer(i);
		}
		return OK;
	}

	/** Remote copy state is one state of both clusters: the peer's same-named copy follows. */
	private void copyToPeer(CIMInstance i) {
		String me = m.clusterId();
		String a = ClusterModel.str(i, isSetClass(i) ? "MasterID" : "SystemElementClusterID");
		String b = ClusterModel.str(i, isSetClass(i) ? "AuxiliaryID" : "SyncedElementClusterID");
		// The peer cluster is found among the data files and changed in this JVM's memory. This
		// stands in for the relationship state that two real clusters keep in step over their
		// partnership. When the peer has no data file, it is silently left out.
		ClusterModel peer = ClusterModel.forCluster(me != null && me.equalsIgnoreCase(a) ? b : a);
		if (peer == null || peer == m)
			return;
		for (CIMInstance p : peer.ofClass(i.getClassName())) {
			if (String.valueOf(ClusterModel.str(p, "ElementName")).equals(ClusterModel.str(i, "ElementName"))) {
				for (String prop : new String[] { "NativeState", "Primary", "CyclingMode", "Progress" })
					if (i.getProperty(prop) != null)
						p.setProperty(i.getProperty(prop));
			}
		}
	}
}
