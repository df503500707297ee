// Part of the stand-in for the outside CIM client library (package org.sblim.wbem.client); not a
// class of that library. Written from the callers in com.ibm.hsg.sra.ct, not from the library.
package org.sblim.wbem.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.sblim.wbem.cim.CIMDataType;
import org.sblim.wbem.cim.CIMException;
import org.sblim.wbem.cim.CIMInstance;
import org.sblim.wbem.cim.CIMNameSpace;
import org.sblim.wbem.cim.CIMObjectPath;
import org.sblim.wbem.cim.CIMProperty;
import org.sblim.wbem.cim.CIMTransportException;
import org.sblim.wbem.cim.CIMValue;
import org.sblim.wbem.cim.UnsignedInt16;
import org.sblim.wbem.cim.UnsignedInt32;
import org.sblim.wbem.cim.UnsignedInt64;

/**
 * The CIM instances of one cluster, read once per JVM from the data file HOST_PORT.cim in the
 * folder named by the system property sra.cim.data (default stubs/svc-data), and changed in
 * memory by CIMClient.invokeMethod. Every CIMClient of the same file shares one model.
 *
 * File format (UTF-8, one item per line, '#' starts a comment line):
 *
 * <pre>
 * user admin                       header lines before the first instance: the login
 * password passw0rd
 * instance IBMTSSVC_StorageVolume  starts the block of one instance
 * key DeviceID=string:0            "key " marks a key property (part of the object path)
 * NumberOfBlocks=uint64:20971520   Name=type:value
 * PortWWN=string[]:21000024FF000001,21000024FF000002   array elements split on ','
 * SynchronizedSetID=string         no ':' means the property has no value (null)
 * SystemElement=ref:IBMTSSVC_StorageVolume.SystemName="0000020060A1B2C3",DeviceID="0"
 * </pre>
 *
 * Types: string, boolean, uint16, uint32, uint64, ref, and string[], boolean[], uint16[], uint32[],
 * uint64[].
 */
final class ClusterModel {
	static final Object LOCK = new Object();
	private static final Map<String, ClusterModel> LOADED = new HashMap<String, ClusterModel>();

	private final File file;
	private String user;
	private String password;
	final List<CIMInstance> instances = new ArrayList<CIMInstance>();

	private ClusterModel(File file) {
		this.file = file;
	}

	static File dataDir() {
		return new File(System.getProperty("sra.cim.data", "stubs/svc-data"));
	}

	/** The model of the cluster at that address; call with LOCK held. */
	static ClusterModel open(CIMNameSpace ns) {
		File f = new File(dataDir(), ns.getHost() + "_" + ns.getPort() + ".cim");
		if (!f.isFile())
			throw new CIMTransportException("EXT_ERR_UNABLE_TO_CONNECT", "no CIM server at "
					+ ns.getHost() + ":" + ns.getPort() + " (no data file " + f + ")");
		return load(f);
	}

	private static ClusterModel load(File f) {
		String key = f.getAbsoluteFile().toURI().normalize().toString();
		ClusterModel m = LOADED.get(key);
		if (m == null) {
			m = new ClusterModel(f);
			m.parse();
			LOADED.put(key, m);
		}
		return m;
	}

	/** The model of the cluster with that ID, looked up among the data files, or null. */
	static ClusterModel forCluster(String clusterId) {
		if (clusterId == null)
			return null;
		File[] files = dataDir().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (!files[i].getName().endsWith(".cim"))
				continue;
			try {
				ClusterModel m = load(files[i]);
				if (clusterId.equalsIgnoreCase(m.clusterId()))
					return m;
			} catch (RuntimeException e) {
				// a broken file of another cluster does not stop the search
			}
		}
		return null;
	}

	/** Refuses a login other than the file's user and password (none in the file: any login). */
	void login(String u, String p) {
		if ((user != null && !user.equals(u)) || (password != null && !password.equals(p)))
			throw new CIMTransportException("EXT_ERR_AUTHENTICATION", "wrong user or password");
	}

	/** The ID of this cluster (its IBMTSSVC_Cluster instance). */
	String clusterId() {
		List<CIMInstance> l = ofClass("IBMTSSVC_Cluster");
		return l.isEmpty() ? null : str(l.get(0), "ID");
	}

	List<CIMInstance> ofClass(String cls) {
		List<CIMInstance> l = new ArrayList<CIMInstance>();
		for (CIMInstance i : instances)
			if (i.getClassName().equalsIgnoreCase(cls))
				l.add(i);
		return l;
	}

	CIMInstance find(CIMObjectPath path) {
		if (path == null)
			return null;
		for (CIMInstance i : instances)
			if (i.getObjectPath().equals(path))
				return i;
		return null;
	}

	/** A copy for a caller: keys and, with a property list, only the listed other properties. */
	static CIMInstance copy(CIMInstance src, String[] propertyList) {
		CIMInstance c = new CIMInstance(src.getClassName());
		for (CIMProperty p : src.getProperties()) {
			boolean wanted = propertyList == null || p.isKey();
			for (int i = 0; !wanted && i < propertyList.length; i++)
				wanted = p.getName().equalsIgnoreCase(propertyList[i]);
			if (!wanted)
				continue;
			CIMValue v = p.getValue();
			if (v != null && v.isArrayValue())
				v = new CIMValue(v.getValue(), v.getType());
			c.setProperty(new CIMProperty(p.getName(), v, p.isKey()));
		}
		return c;
	}

	// ---- property helpers

	static Object raw(CIMInstance i, String name) {
		CIMProperty p = i.getProperty(name);
		return p == null || p.getValue() == null ? null : p.getValue().getValue();
	}

	static String str(CIMInstance i, String name) {
		Object o = raw(i, name);
		return o == null ? null : o.toString();
	}

	/** A number property, -1 when missing or not a number. */
	static long num(CIMInstance i, String name) {
		Object o = raw(i, name);
		try {
			return o == null ? -1 : new BigInteger(o.toString().trim()).longValue();
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static BigInteger big(CIMInstance i, String name) {
		Object o = raw(i, name);
		try {
			return o == null ? BigInteger.ZERO : new BigInteger(o.toString().trim());
		} catch (NumberFormatException e) {
			return BigInteger.ZERO;
		}
	}

	static CIMObjectPath ref(CIMInstance i, String name) {
		Object o = raw(i, name);
		return o instanceof CIMObjectPath ? (CIMObjectPath) o : null;
	}

	static void set(CIMInstance i, String name, Object value) {
		CIMProperty old = i.getProperty(name);
		boolean key = old != null && old.isKey();
		i.setProperty(new CIMProperty(name, value == null ? null : new CIMValue(value), key));
	}

	static void setKey(CIMInstance i, String name, Object value) {
		i.setProperty(new CIMProperty(name, new CIMValue(value), true));
	}

	// ---- the data file

	private void parse() {
		int lineNo = 0;
		CIMInstance cur = null;
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file),
					"UTF-8"));
			try {
				String line;
				while ((line = r.readLine()) != null) {
					lineNo++;
					String t = line.trim();
					if (t.length() == 0 || t.startsWith("#"))
						continue;
					if (t.startsWith("instance ")) {
						cur = new CIMInstance(t.substring(9).trim());
						instances.add(cur);
					} else if (cur == null && t.startsWith("user ")) {
						user = t.substring(5).trim();
					} else if (cur == null && t.startsWith("password ")) {
						password = t.substring(9).trim();
					} else if (cur == null) {
						throw new IllegalArgumentException("expected user, password or instance");
					} else {
						cur.setProperty(parseProperty(t));
					}
				}
			} finally {
				r.close();
			}
		} catch (IOException e) {
			throw new CIMException("CIM_ERR_FAILED", "cannot read " + file + ": " + e);
		} catch (RuntimeException e) {
			throw new CIMException("CIM_ERR_FAILED", file + ":" + lineNo + ": " + e.getMessage());
		}
	}

	private static CIMProperty parseProperty(String t) {
		boolean key = t.startsWith("key ");
		if (key)
			t = t.substring(4).trim();
		int eq = t.indexOf('=');
		if (eq <= 0)
			throw new IllegalArgumentException("expected Name=type:value");
		String name = t.substring(0, eq).trim();
		String rest = t.substring(eq + 1);
		int colon = rest.indexOf(':');
		String type = (colon < 0 ? rest : rest.substring(0, colon)).trim();
		if (colon < 0)
			return new CIMProperty(name, null, key);
		String text = rest.substring(colon + 1);
		if (type.endsWith("[]")) {
			String base = type.substring(0, type.length() - 2);
			if (base.equals("ref"))
				throw new IllegalArgumentException("ref[] is not supported in data files");
			Vector<Object> v = new Vector<Object>();
			if (text.trim().length() > 0)
				for (String e : text.split(","))
					v.add(scalar(base, e.trim()));
			return new CIMProperty(name, new CIMValue(v, new CIMDataType(CIMDataType.ARRAY
					+ code(base))), key);
		}
		return new CIMProperty(name, new CIMValue(scalar(type, text), new CIMDataType(code(type))),
				key);
	}

	private static int code(String type) {
		if (type.equals("string"))
			return CIMDataType.STRING;
		if (type.equals("boolean"))
			return CIMDataType.BOOLEAN;
		if (type.equals("uint16"))
			return CIMDataType.UINT16;
		if (type.equals("uint32"))
			return CIMDataType.UINT32;
		if (type.equals("uint64"))
			return CIMDataType.UINT64;
		if (type.equals("ref"))
			return CIMDataType.REFERENCE;
		throw new IllegalArgumentException("unknown type " + type);
	}

	private static Object scalar(String type, String text) {
		switch (code(type)) {
		case CIMDataType.STRING:
			return text;
		case CIMDataType.BOOLEAN:
			if (!text.trim().equals("true") && !text.trim().equals("false"))
				throw new IllegalArgumentException("boolean must be true or false: " + text);
			return Boolean.valueOf(text.trim());
		case CIMDataType.UINT16:
			return new UnsignedInt16((int) range(text, 0xFFFFL));
		case CIMDataType.UINT32:
			return new UnsignedInt32(range(text, 0xFFFFFFFFL));
		case CIMDataType.UINT64:
			return new UnsignedInt64(text.trim());
		default:
			return parsePath(text.trim());
		}
	}

	private static long range(String text, long max) {
		long v = Long.parseLong(text.trim());
		if (v < 0 || v > max)
			throw new IllegalArgumentException("out of range: " + text);
		return v;
	}

	/** Reads Class.Key1="v1",Key2="v2" (quotes optional; \" and \\ inside quotes). */
	static CIMObjectPath parsePath(String s) {
		int dot = s.indexOf('.');
		if (dot < 0)
			return new CIMObjectPath(s);
		CIMObjectPath p = new CIMObjectPath(s.substring(0, dot).trim());
		int i = dot + 1;
		while (i < s.length()) {
			int eq = s.indexOf('=', i);
			if (eq < 0)
				throw new IllegalArgumentException("expected Key=\"value\" in " + s);
			String name = s.substring(i, eq).trim();
			StringBuilder v = new StringBuilder();
			i = eq + 1;
			if (i < s.length() && s.charAt(i) == '"') {
				for (i++; i < s.length() && s.charAt(i) != '"'; i++) {
					if (s.charAt(i) == '\\' && i + 1 < s.length())
						i++;
					v.append(s.charAt(i));
				}
				if (i >= s.length())
					throw new IllegalArgumentException("unclosed quote in " + s);
				i++;
			} else {
				for (; i < s.length() && s.charAt(i) != ','; i++)
					v.append(s.charAt(i));
			}
			p.addKey(name, new CIMValue(v.toString().trim()));
			while (i < s.length() && (s.charAt(i) == ',' || s.charAt(i) == ' '))
				i++;
		}
		return p;
	}
}
