// Part of the stand-in for the channel interface (CI) of the storage device (a native library,
// not rebuilt here); not a class of the storage management library.
package com.ibm.storage.ess.ni.jni.ci;

import com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group.kpipe.NIOsSledPerfBuffer;
import com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group.kpipe.NIOsSledPerfClass;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The storage device behind the channel interface, played from a data file (system property
 * {@value #DATA_PROPERTY}, default {@value #DEFAULT_DATA}). Lines of the file, <code>#</code>
 * starts a comment; sizes are in extents:
 * <pre>
 * pool &lt;number&gt; fb|ckd size=.. allocated=.. repository=.. repositoryAllocated=.. guaranteed=.. warning=&lt;%&gt; threshold=&lt;%&gt;
 * volume &lt;LSS and volume, 4 hex digits&gt; fb|ckd pool=.. capacity=.. [se=track|extent allocated=..] [initializing=&lt;extent&gt;] [hard=&lt;48 hex digits&gt;,..]
 * perfgroup &lt;class&gt; profile=&lt;profile&gt;
 * </pre>
 * It answers the components the server agents use: the pathing driver (component 3: PSF queries
 * of space efficient volumes, of the repository allocation (query 53) and of flash copy
 * relationships, release of allocated space, warmstart), the FB component (component 5: query
 * and apply the HARD extents of a volume) and the sled runner (component 0: performance classes).
 */
class NICIDevice {

	static final String DATA_PROPERTY = "sra.ci.data";

	static final String DEFAULT_DATA = "stubs/ci-data/device.ci";

	/** status code of a request for a component the device does not have */
	static final int NO_SUCH_COMPONENT = 2;

	/** type of the connection exception when the interface is not open */
	static final int NOT_OPEN = 1;

	// pathing return codes and stream layout (the pathing driver's)
	private static final int RC_DEVICE_NOT_DEFINED = 0x0101;

	private static final int RC_SENSE_DATA = 1024;

	private static final int HEADER = 8;

	private static final int ENTRY = 32;

	// FB sub-error types
	private static final int FB_NO_VOLUME = 1;

	private static final int FB_NOT_FIXED_BLOCK = 2;

	private final Map pools = new TreeMap();

	private final Map volumes = new TreeMap();

	private final Map perfGroups = new TreeMap();

	static NICIDevice open() throws NICIException {
		String file = System.getProperty(DATA_PROPERTY, DEFAULT_DATA);
		try {
			return new NICIDevice(file);
		} catch (IOException e) {
			throw new NICIException(NOT_OPEN, "Cannot read the device data " + file + ": " + e.getMessage());
		}
	}

	private NICIDevice(String file) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			for (String line; (line = in.readLine()) != null;) {
				int hash = line.indexOf('#');
				String[] words = (hash < 0 ? line : line.substring(0, hash)).trim().split("\\s+");
				if (words.length < 2) {
					continue;
				}
				Map attributes = new HashMap();
				for (int i = 2; i < words.length; i++) {
					int eq = words[i].indexOf('=');
					attributes.put(eq < 0 ? "type" : words[i].substring(0, eq), words[i].substring(eq + 1));
				}
				if (words[0].equals("pool")) {
					pools.put(Integer.valueOf(words[1]), attributes);
				} else if (words[0].equals("volume")) {
					volumes.put(Integer.valueOf(words[1], 16), attributes);
				} else if (words[0].equals("perfgroup")) {
					perfGroups.put(Integer.valueOf(words[1]), attributes);
				} else {
					throw new IOException("Unknown line: " + line);
				}
			}
		} finally {
			in.close();
		}
	}

	/**
	 * @return the answer of the component, or null when the device has no such component
	 */
	byte[] answer(int component, int command, byte[] request) {
		switch (component) {
		case 3:
			return answerStream(request);
		case 5:
			return answerLunHard(command, request);
		case 0:
			return answerSledRunner(request);
		default:
			return null;
		}
	}

	// ---- pathing driver

	private byte[] answerStream(byte[] request) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(request, 0, Math.min(HEADER, request.length));
		for (int at = HEADER; at + ENTRY <= request.length;) {
			byte[] entry = new byte[ENTRY];
			System.arraycopy(request, at, entry, 0, ENTRY);
			int ccwLength = get(entry, 6, 2);
			byte[] ccw = new byte[ccwLength];
			System.arraycopy(request, at + ENTRY, ccw, 0, ccwLength);
			at += ENTRY + ccwLength + get(entry, 12, 4);
			byte[] output = answerCommand(request[0] & 0xFF, entry, ccw);
			entry[3] |= 0x80;
			put(entry, 12, 4, output.length);
			out.write(entry, 0, ENTRY);
			out.write(ccw, 0, ccwLength);
			out.write(output, 0, output.length);
		}
		return out.toByteArray();
	}

	/**
	 * Carries out one channel command; sets the return and error codes in the entry.
	 *
	 * @return the output data
	 */
	private byte[] answerCommand(int streamCommand, byte[] entry, byte[] ccw) {
		int order = ccw.length > 0 ? ccw[0] & 0xFF : -1;
		if (streamCommand == 0xF3 && order == 0x14) {
			return new byte[0];
		}
		if (streamCommand == 0xF7 && order == 0x18 && ccw.length > 6 && (ccw[6] & 0xFF) == 0x53) {
			return query53(ccw);
		}
		Map volume = (Map) volumes.get(Integer.valueOf(((entry[1] & 0xFF) << 8) | (entry[2] & 0xFF)));
		if (streamCommand == 0xF7 && (order == 0x18 || order == 0x81) && volume == null) {
			put(entry, 4, 2, RC_DEVICE_NOT_DEFINED);
			return new byte[0];
		}
		if (streamCommand == 0xF7 && order == 0x18 && ccw.length > 6 && (ccw[6] & 0xFF) == 0x52) {
			return querySpaceEfficientVolume(volume);
		}
		if (streamCommand == 0xF7 && order == 0x18 && ccw.length > 6 && (ccw[6] & 0xFF) == 0x46) {
			return queryRelationships(volume);
		}
		if (streamCommand == 0xF7 && order == 0x81) {
			releaseAllocatedSpace(volume);
			return new byte[0];
		}
		// command reject: sense byte 0 bit 0x80, and the first sense bytes as the error code
		put(entry, 4, 2, RC_SENSE_DATA);
		put(entry, 8, 4, 0x80000000);
		byte[] sense = new byte[32];
		sense[0] = (byte) 0x80;
		return sense;
	}

	private byte[] querySpaceEfficientVolume(Map volume) {
		byte[] out = new byte[28];
		String se = (String) volume.get("se");
		out[0] = (byte) ("track".equals(se) ? 0x80 : "extent".equals(se) ? 0x20 : 0);
		put(out, 2, 2, number(volume, "pool"));
		put(out, 16, 4, number(volume, "allocated"));
		Map pool = (Map) pools.get(Integer.valueOf(number(volume, "pool")));
		put(out, 20, 4, pool == null ? 0 : number(pool, "repository"));
		put(out, 24, 4, number(volume, "capacity"));
		return out;
	}

	private byte[] queryRelationships(Map volume) {
		byte[] out = new byte[16 + (volume.containsKey("initializing") ? 40 : 0)];
		out[4] = 40;
		if (volume.containsKey("initializing")) {
			put(out, 0, 4, 1);
			out[16 + 2] = (byte) (volume.containsKey("se") ? 0x02 : 0);
			out[16 + 3] = (byte) ("fb".equals(volume.get("type")) ? 0x20 : 0);
			put(out, 16 + 24, 4, number(volume, "initializing"));
		}
		return out;
	}

	private void releaseAllocatedSpace(Map volume) {
		Map pool = (Map) pools.get(Integer.valueOf(number(volume, "pool")));
		String key = "track".equals(volume.get("se")) ? "repositoryAllocated" : "allocated";
		if (volume.containsKey("se") && pool != null) {
			pool.put(key, String.valueOf(Math.max(0, number(pool, key) - number(volume, "allocated"))));
			volume.put("allocated", "0");
		}
	}

	/**
	 * Query 53: a 32-byte header, an 8-byte summary entry per pool, and, when the command asks
	 * for one pool (byte 8 bit 0x80, pool in bytes 10-11), its detailed information in version 1,
	 * 2 (byte 8 bit 0x40) or 3 (bit 0x20).
	 */
	private byte[] query53(byte[] ccw) {
		boolean detailed = ccw.length > 11 && (ccw[8] & 0x80) != 0;
		int version = !detailed ? 0 : (ccw[8] & 0x20) != 0 ? 3 : (ccw[8] & 0x40) != 0 ? 2 : 1;
		Map detailPool = detailed ? (Map) pools.get(Integer.valueOf(get(ccw, 10, 2))) : null;
		int summaryEnd = 32 + 8 * pools.size();
		int detailSize = detailPool == null ? 0 : version == 3 ? 64 : 24;
		byte[] out = new byte[summaryEnd + detailSize];
		put(out, 0, 4, out.length);
		put(out, 4, 2, pools.size());
		put(out, 6, 2, detailSize == 0 ? 0 : summaryEnd);
		int at = 32;
		for (java.util.Iterator it = pools.entrySet().iterator(); it.hasNext(); at += 8) {
			Map.Entry e = (Map.Entry) it.next();
			Map pool = (Map) e.getValue();
			int id = ((Integer) e.getKey()).intValue();
			long[] use = volumeUse(id);
			put(out, at, 2, id);
			out[at + 2] = (byte) number(pool, "warning");
			out[at + 3] = (byte) number(pool, "threshold");
			int flags = ("fb".equals(pool.get("type")) ? 0x8000 : 0) | (number(pool, "repository") > 0 ? 0x4000 : 0)
					| (use[2] > 0 ? 0x2000 : 0) | (use[0] > 0 ? 0x1000 : 0) | (repositoryFlags(pool) & 0x6000) >> 4
					| (percent(pool, "allocated", "size") >= number(pool, "threshold") ? 0x0100 : 0)
					| (number(pool, "allocated") >= number(pool, "size") ? 0x0080 : 0);
			put(out, at + 4, 2, flags);
		}
		if (detailPool != null) {
			int id = get(ccw, 10, 2);
			put(out, summaryEnd, 2, id);
			String[] v1 = { "size", "allocated", "repository", "repositoryAllocated", "guaranteed" };
			if (version < 3) {
				put(out, summaryEnd + 2, 2, repositoryFlags(detailPool));
				for (int i = 0; i < v1.length; i++) {
					put(out, summaryEnd + 4 + 4 * i, 4, number(detailPool, v1[i]));
				}
			} else {
				long[] use = volumeUse(id);
				long[] v3 = { number(detailPool, "size"), use[0], use[3], number(detailPool, "repository"),
						number(detailPool, "repositoryAllocated"), 0, 0, 0, use[1] + use[2], use[2], use[1], 0,
						use[4], 0, Math.max(0, number(detailPool, "size") - number(detailPool, "allocated")) };
				for (int i = 0; i < v3.length; i++) {
					put(out, summaryEnd + 4 + 4 * i, 4, (int) v3[i]);
				}
			}
		}
		return out;
	}

	/** flags 0x8000 no repository, 0x4000 repository at its warning percentage, 0x2000 repository full */
	private int repositoryFlags(Map pool) {
		int repository = number(pool, "repository");
		return (repository == 0 ? 0x8000 : 0)
				| (repository > 0 && percent(pool, "repositoryAllocated", "repository") >= number(pool, "warning") ? 0x4000 : 0)
				| (repository > 0 && number(pool, "repositoryAllocated") >= repository ? 0x2000 : 0);
	}

	/**
	 * @return capacity of the pool's standard, track and extent space efficient volumes, the real
	 *         space its extent space efficient volumes use and the space all its space efficient
	 *         volumes use
	 */
	private long[] volumeUse(int pool) {
		long[] use = new long[5];
		for (java.util.Iterator it = volumes.values().iterator(); it.hasNext();) {
			Map volume = (Map) it.next();
			if (number(volume, "pool") != pool) {
				continue;
			}
			Object se = volume.get("se");
			use["track".equals(se) ? 1 : "extent".equals(se) ? 2 : 0] += number(volume, "capacity");
			use[3] += "extent".equals(se) ? number(volume, "allocated") : 0;
			use[4] += se != null ? number(volume, "allocated") : 0;
		}
		return use;
	}

	// ---- FB component

	/**
	 * Command 3 answers the volume's HARD extents, command 2 replaces them with those sent.
	 */
	private byte[] answerLunHard(int command, byte[] request) {
		Map volume = (Map) volumes.get(Integer.valueOf(((request[4] & 0xFF) << 8) | (request[5] & 0xFF)));
		int error = volume == null ? FB_NO_VOLUME : !"fb".equals(volume.get("type")) ? FB_NOT_FIXED_BLOCK : 0;
		if (error != 0 || command != 3) {
			if (error == 0 && command == 2) {
				StringBuffer hard = new StringBuffer();
				for (int i = 0; i < get(request, 10, 2); i++) {
					hard.append(i == 0 ? "" : ",").append(hex(request, 20 + 24 * i, 24));
				}
				volume.put("hard", hard.toString());
			}
			byte[] answer = (byte[]) request.clone();
			put(answer, 16, 4, error);
			return answer;
		}
		String hard = (String) volume.get("hard");
		String[] extents = hard == null || hard.length() == 0 ? new String[0] : hard.split(",");
		byte[] answer = new byte[20 + 24 * extents.length];
		System.arraycopy(request, 0, answer, 0, 20);
		put(answer, 8, 2, 24);
		put(answer, 10, 2, extents.length);
		put(answer, 12, 4, 24 * extents.length);
		for (int i = 0; i < extents.length; i++) {
			for (int b = 0; b < 24; b++) {
				answer[20 + 24 * i + b] = (byte) Integer.parseInt(extents[i].substring(2 * b, 2 * b + 2), 16);
			}
		}
		return answer;
	}

	// ---- sled runner

	/**
	 * Subcommand 0 answers the performance classes; others fail with return code 1.
	 */
	private byte[] answerSledRunner(byte[] request) {
		NIOsSledPerfBuffer buffer = new NIOsSledPerfBuffer();
		buffer.resolve(ByteBuffer.wrap(request));
		if (buffer.subcommand != 0) {
			buffer.returnCode = 1;
			return buffer.toByteArray();
		}
		List classes = new ArrayList();
		for (java.util.Iterator it = perfGroups.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			NIOsSledPerfClass perfClass = new NIOsSledPerfClass();
			perfClass.classIndex = ((Integer) e.getKey()).intValue();
			perfClass.profileIndex = number((Map) e.getValue(), "profile");
			classes.add(perfClass);
		}
		buffer.returnCode = 0;
		buffer.perfCtrlMetaData.perfClasses = (NIOsSledPerfClass[]) classes.toArray(new NIOsSledPerfClass[classes.size()]);
		return buffer.toByteArray();
	}

	// ---- helpers

	private static int number(Map attributes, String name) {
		Object value = attributes.get(name);
		return value == null ? 0 : Integer.parseInt((String) value);
	}

	private static int percent(Map pool, String part, String whole) {
		int w = number(pool, whole);
		return w == 0 ? 0 : (int) (100L * number(pool, part) / w);
	}

	private static int get(byte[] array, int at, int length) {
		int value = 0;
		for (int i = 0; i < length; i++) {
			value = (value << 8) | (array[at + i] & 0xFF);
		}
		return value;
	}

	private static void put(byte[] array, int at, int length, int value) {
		for (int i = length - 1; i >= 0; i--, value >>>= 8) {
			array[at + i] = (byte) value;
		}
	}

	private static String hex(byte[] array, int at, int length) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			sb.append(Character.forDigit((array[at + i] >> 4) & 0xF, 16)).append(Character.forDigit(array[at + i] & 0xF, 16));
		}
		return sb.toString();
	}
}
