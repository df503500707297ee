// Part of the stand-in for the storage management server (not rebuilt here), which the client's
// NIServices reaches; not a class of the storage management library.
package com.ibm.storage.ess.ni.application.standin;

import com.ibm.storage.ess.ni.application.event.extensions.NIVolumeGroupChangedEventListener;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupSCSIMap;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroupVolumeList;
import com.ibm.storage.ess.ni.exception.NIAuthenticationFailureException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeGroupID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock512;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMap256;
import com.ibm.storage.ess.ni.option.config.NIVolumeGroupTypeSCSIMask;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeFixedBlockBase;
import com.ibm.storage.ess.ni.resource.NISCSIHostPortImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeGroupImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * One storage image as the storage management server knows it, read once per JVM from the data
 * file ADDRESS.ds8k in the folder named by the system property sra.ds8k.data (default
 * stubs/ds8k-data), ADDRESS being the textual IP address of the server the client connects to.
 * The services of the stand-in answer from it and change it in memory; every connection to the
 * same file shares one model. A change of a PPRC pair is also made in the model of the other
 * storage image of the pair when its file lies in the same folder.
 *
 * File format (UTF-8, one item per line, '#' starts a comment line; a volume, LSS or port without
 * an image id belongs to this image; 1 extent holds 2097152 blocks of 512 bytes):
 *
 * <pre>
 * user admin groups=admin                             the login and its user groups; without a
 *                                                     password line any password is taken
 * password passw0rd
 * group admin all configuration and copy services     a user group and its description
 * image IBM.2107-75FA121 wwnn=5005076303FFC1A5 model=961 lic=7.6.1.0
 * lss 10 11                                           fixed block LSSs
 * pool P0 extents=400 name=fb_0                       extent pool, its free extents and its name
 * sestorage P0 repository=2097152 virtual=20971520    space-efficient storage of a pool: blocks of
 *                                                     its repository (taken from the pool's
 *                                                     extents) and its virtual capacity
 * volume 1000 pool=P0 blocks=2097152 name=srm_web01   a volume; flag tse: track space efficient
 * link I0010 IBM.2107-75FB341/I0110                   a port cabled to a port of another image
 * path 10 IBM.2107-75FB341/10 ports=I0010:I0110       an established PPRC path and its ports
 * volumegroup V10 type=map256 name=esx volumes=1000:0 a volume group (map256: volume:LUN id;
 *                                                     mask: volume,volume)
 * hostport I1 wwpn=10000000C9A1B2C3 type=VMWare volumegroup=V10 name=esx01
 * login 10000000C9A1B2C3 I0010                        a host port's WWPN logged in at an I/O port
 * pprc 1000 IBM.2107-75FB341/1000 mode=sync state=full-duplex oos=0 firstpass=0
 *                                                     mode sync or async; state copy-pending,
 *                                                     full-duplex or suspended
 * flashcopy 1001 1003 persistent record nocopy inhibit revertible seq=1 oos=0
 * session 11 lss=11 volumes=1100,1101 master=11 gm=running
 *                                                     a session (hex number) open on the LSSs,
 *                                                     its member volumes and, once Global Mirror
 *                                                     is started, its master LSS and gm=running or
 *                                                     gm=paused
 * audit 2026-01-05 10:00:00 admin login               an entry of the server's audit log, which
 *                                                     an audit log export sends
 * </pre>
 */
public final class StorageImage {
	/** Held by every service call, so one request at a time changes the models. */
	static final Object LOCK = new Object();

	private static final Map<String, StorageImage> LOADED = new HashMap<String, StorageImage>();

	/** Blocks of one extent. */
	static final long EXTENT_BLOCKS = 2097152L;

	static final int CODE_COPY_PENDING = 1;
	static final int CODE_FULL_DUPLEX = 2;
	/** A suspend reason, as NIPPRCStateImpl takes it. */
	static final int CODE_SUSPENDED = 4;

	/** Result code of a request naming a resource the image does not have. */
	static final int ERR_NOT_FOUND = 0x10;
	/** Result code of a request the state of the resource refuses. */
	static final int ERR_STATE = 0x11;
	/** Result code of deleting a volume a volume group still holds, which DS8KService waits out. */
	static final int ERR_VOLUME_ATTACHED = -1101835146;

	private final File file;
	private String user;
	private String password;
	/** The user groups of the login. */
	final List<String> userGroups = new ArrayList<String>();
	/** The description of each user group, by name. */
	final Map<String, String> groups = new LinkedHashMap<String, String>();
	NIESSID essid;
	String model;
	int[] lic = new int[0];
	final Set<Integer> lsses = new TreeSet<Integer>();
	/** Free extents of each pool, by pool number. */
	final Map<Integer, Long> pools = new TreeMap<Integer, Long>();
	/** The name of each pool that has one, by pool number. */
	final Map<Integer, String> poolNames = new HashMap<Integer, String>();
	/** The space-efficient storage of each pool that has one, by pool number. */
	final Map<Integer, Sefc> sefcs = new TreeMap<Integer, Sefc>();
	final Map<NIVolumeID, NIVolumeImpl> volumes = new LinkedHashMap<NIVolumeID, NIVolumeImpl>();
	final List<Link> links = new ArrayList<Link>();
	final List<Path> paths = new ArrayList<Path>();
	final Map<Integer, NIVolumeGroupImpl> volumeGroups = new TreeMap<Integer, NIVolumeGroupImpl>();
	final Map<Integer, NISCSIHostPortImpl> hostPorts = new TreeMap<Integer, NISCSIHostPortImpl>();
	final List<Login> logins = new ArrayList<Login>();
	final List<Pprc> pprcs = new ArrayList<Pprc>();
	final List<Flash> flashes = new ArrayList<Flash>();
	final Map<Integer, Session> sessions = new TreeMap<Integer, Session>();
	/** LSSs whose I/O a freeze holds until their long busy is reset. */
	final Set<Integer> longBusy = new TreeSet<Integer>();
	/** The entries of the server's audit log. */
	final List<String> auditLog = new ArrayList<String>();
	final List<NIVolumeGroupChangedEventListener> listeners = new ArrayList<NIVolumeGroupChangedEventListener>();

	/** Space-efficient storage of a pool: its repository and its virtual capacity, in blocks. */
	static final class Sefc {
		long repository;
		long virtual;
	}

	/** A host port's WWPN logged in at an I/O port of this image. */
	static final class Login {
		long wwpn;
		int port;
	}

	/** A port of this image cabled to a port of another image. */
	static final class Link {
		int port;
		NIHostPortID remote;
	}

	/** An established PPRC path from an LSS of this image; ports hold {local port, remote port}. */
	static final class Path {
		NILSSID source;
		NILSSID target;
		List<int[]> ports = new ArrayList<int[]>();
	}

	/** A PPRC pair as this image sees it; code is the state as NIPPRCStateImpl takes it. */
	static final class Pprc {
		NIVolumeID source;
		NIVolumeID target;
		int code;
		boolean async;
		int firstPass;
		long outOfSync;

		boolean is(NIResourceID s, NIResourceID t) {
			return source.equals(s) && target.equals(t);
		}
	}

	/** A FlashCopy relationship of two volumes of this image. */
	static final class Flash {
		NIVolumeID source;
		NIVolumeID target;
		boolean persistent;
		boolean record;
		boolean background = true;
		boolean inhibit;
		boolean revertible;
		long sequence;
		int outOfSync;
		Date created = new Date();
		Date synced = created;

		boolean is(NIResourceID s, NIResourceID t) {
			return source.equals(s) && target.equals(t);
		}
	}

	/** A session: the LSSs it is open on, its volumes and its Global Mirror, if started. */
	static final class Session {
		final Set<Integer> lsses = new TreeSet<Integer>();
		final Set<NIVolumeID> volumes = new LinkedHashSet<NIVolumeID>();
		/** The master LSS of the Global Mirror; null while it is not started here. */
		Integer master;
		/** The image of the master LSS, for a session on a master or a subordinate LSS; else null. */
		NIESSID masterImage;
		boolean paused;
	}

	private StorageImage(File file) {
		this.file = file;
	}

	static File dataDir() {
		return new File(System.getProperty("sra.ds8k.data", "stubs/ds8k-data"));
	}

	/**
	 * The image served at that address; call with LOCK held.
	 *
	 * @throws NIUnavailableServerException when no data file is there for the address
	 */
	static StorageImage open(InetAddress address) throws NIUnavailableServerException {
		File f = new File(dataDir(), address.getHostAddress() + ".ds8k");
		if (!f.isFile())
			throw new NIUnavailableServerException(2, "no storage management server at "
					+ address.getHostAddress() + " (no data file " + f + ")");
		return load(f);
	}

	private static StorageImage load(File f) {
		String key = f.getAbsoluteFile().toURI().normalize().toString();
		StorageImage image = LOADED.get(key);
		if (image == null) {
			image = new StorageImage(f);
			image.parse();
			LOADED.put(key, image);
		}
		return image;
	}

	/** The image of that id among the data files beside this one, or null. */
	StorageImage other(NIESSID id) {
		if (id == null)
			return null;
		if (id.equals(essid))
			return this;
		File[] files = file.getAbsoluteFile().getParentFile().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (!files[i].getName().endsWith(".ds8k"))
				continue;
			try {
				StorageImage image = load(files[i]);
				if (id.equals(image.essid))
					return image;
			} catch (RuntimeException e) {
				// a broken file of another image does not stop the search
			}
		}
		return null;
	}

	/** Refuses a login other than the file's user and password. */
	void login(String u, String p) throws NIAuthenticationFailureException {
		if (user != null && !user.equals(u))
			throw new NIAuthenticationFailureException(NIAuthenticationFailureException.ACCOUNT_DOES_NOT_EXIST,
					"no user " + u);
		if (password != null && !password.equals(p))
			throw new NIAuthenticationFailureException(NIAuthenticationFailureException.WRONG_PASSWORD,
					"wrong password for user " + u);
	}

	boolean isMine(NIResourceID id) {
		return id != null && essid.equals(id.getESS());
	}

	static int number(NIVolumeID v) {
		return (v.getLSS().getLSSNumber() << 8) | v.getVolNumber();
	}

	/** Whether the volume lies between first and last, both of this image. */
	static boolean inRange(NIVolumeID v, NIVolumeID first, NIVolumeID last) {
		return v.getESS().equals(first.getESS()) && number(v) >= number(first) && number(v) <= number(last);
	}

	Pprc pprc(NIResourceID source, NIResourceID target) {
		for (Pprc p : pprcs)
			if (p.is(source, target))
				return p;
		return null;
	}

	Flash flash(NIResourceID source, NIResourceID target) {
		for (Flash f : flashes)
			if (f.is(source, target))
				return f;
		return null;
	}

	Path path(NILSSID source, NILSSID target) {
		for (Path p : paths)
			if (p.source.equals(source) && p.target.equals(target))
				return p;
		return null;
	}

	/** The extents that many blocks take. */
	static long extents(long blocks) {
		return (blocks + EXTENT_BLOCKS - 1) / EXTENT_BLOCKS;
	}

	/** Whether a host port of this image has the WWPN. */
	boolean isKnown(long wwpn) {
		for (NISCSIHostPortImpl p : hostPorts.values())
			if (p.getWWPN() == wwpn)
				return true;
		return false;
	}

	/** Whether a volume group holds the volume, so a host may see it. */
	boolean isAttached(NIVolumeID v) {
		for (NIVolumeGroupImpl g : volumeGroups.values())
			if (g.getVolumeGroupList().contains(v))
				return true;
		return false;
	}

	/** Whether a PPRC pair or a FlashCopy holds the volume. */
	boolean isInRelationship(NIVolumeID v) {
		for (Pprc p : pprcs)
			if (p.source.equals(v) || p.target.equals(v))
				return true;
		for (Flash f : flashes)
			if (f.source.equals(v) || f.target.equals(v))
				return true;
		return false;
	}

	/** A copy of a volume, so a caller's change reaches the image only through a request. */
	static NIVolumeImpl copy(NIVolumeImpl v) {
		return new NIVolumeImpl((NIVolumeID) v.getID(), v.getUserName(), v.getExtentPool(), v.getDataType(),
				v.getVolumeType(), v.getCapacity(), v.getStorageAllocationMethod(), v.getExtentAllocationMethod());
	}

	static NIVolumeGroupImpl copy(NIVolumeGroupImpl g) {
		NIVolumeGroupImpl c = new NIVolumeGroupImpl(g.getESS(), g.getName(), g.getType());
		c.setID((NIVolumeGroupID) g.getID());
		fill(c.getVolumeGroupList(), g.getVolumeGroupList());
		return c;
	}

	/** Puts the volumes of from, with their LUN ids in a map group, into the empty list to. */
	static void fill(NIVolumeGroupVolumeList to, NIVolumeGroupVolumeList from) {
		for (NIVolumeID v : from.getVolumesInVolumeGroup()) {
			if (to instanceof NIVolumeGroupSCSIMap && from instanceof NIVolumeGroupSCSIMap)
				((NIVolumeGroupSCSIMap) to).add(v, ((NIVolumeGroupSCSIMap) from).getLunID(v));
			else
				to.add(v);
		}
	}

	static NISCSIHostPortImpl copy(NISCSIHostPortImpl p) {
		NISCSIHostPortImpl c = new NISCSIHostPortImpl(p.getESS(), p.getWWPN(), p.getHostType(), p.getName(),
				p.getDescription());
		c.setID((NISCSIHostPortID) p.getID());
		c.setVolumeGroup(p.getVolumeGroup());
		c.setPortMask(p.getPortMask());
		c.setPortGroup(p.getPortGroup());
		c.setAttachingPortTopology(p.getAttachingPortTopology());
		c.setAddressDiscovery(p.getAddressDiscovery());
		c.setLogicalBlockSize(p.getLogicalBlockSize());
		return c;
	}

	private void parse() {
		BufferedReader in = null;
		int lineNo = 0;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				lineNo++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				parseLine(line);
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + file + ": " + e, e);
		} catch (RuntimeException e) {
			throw new IllegalStateException(file + ":" + lineNo + ": " + e.getMessage(), e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				// nothing left to read
			}
		}
		if (essid == null)
			throw new IllegalStateException(file + ": no image line");
	}

	private void parseLine(String line) {
		List<String> args = new ArrayList<String>();
		Map<String, String> opts = new HashMap<String, String>();
		String[] words = line.split("\\s+");
		for (int i = 1; i < words.length; i++) {
			int eq = words[i].indexOf('=');
			if (eq > 0)
				opts.put(words[i].substring(0, eq), words[i].substring(eq + 1));
			else
				args.add(words[i]);
		}
		String kind = words[0];
		if (kind.equals("user")) {
			user = args.get(0);
			userGroups.addAll(list(opts.get("groups")));
		} else if (kind.equals("audit")) {
			auditLog.add(line.substring(kind.length()).trim());
		} else if (kind.equals("password")) {
			password = args.get(0);
		} else if (kind.equals("group")) {
			String[] nameAndText = line.split("\\s+", 3);
			groups.put(nameAndText[1], nameAndText.length > 2 ? nameAndText[2] : "");
		} else if (kind.equals("image")) {
			essid = new NIESSID(args.get(0), Long.parseLong(opts.get("wwnn"), 16));
			model = opts.get("model");
			String[] parts = opts.get("lic").split("\\.");
			lic = new int[parts.length];
			for (int i = 0; i < parts.length; i++)
				lic[i] = Integer.parseInt(parts[i]);
		} else if (kind.equals("lss")) {
			for (String a : args)
				lsses.add(Integer.parseInt(a, 16));
		} else if (kind.equals("pool")) {
			int number = Integer.parseInt(args.get(0).substring(1));
			pools.put(number, Long.parseLong(opts.get("extents")));
			if (opts.containsKey("name"))
				poolNames.put(number, opts.get("name"));
		} else if (kind.equals("sestorage")) {
			Sefc s = new Sefc();
			s.repository = Long.parseLong(opts.get("repository"));
			s.virtual = Long.parseLong(opts.get("virtual"));
			sefcs.put(Integer.parseInt(args.get(0).substring(1)), s);
		} else if (kind.equals("volume")) {
			NIVolumeID id = volumeID(args.get(0));
			volumes.put(id, new NIVolumeImpl(id, opts.get("name"), new NIExtentPoolID(
					essid, Integer.parseInt(opts.get("pool").substring(1))), NIDataTypeBlock512.Option,
					NIVolumeTypeFixedBlockBase.Option, Long.parseLong(opts.get("blocks")), args.contains("tse") ? 1 : 0, 0));
		} else if (kind.equals("link")) {
			Link l = new Link();
			l.port = Integer.parseInt(args.get(0).substring(1), 16);
			l.remote = (NIHostPortID) id(args.get(1), 'I');
			links.add(l);
		} else if (kind.equals("path")) {
			Path p = new Path();
			p.source = (NILSSID) id(args.get(0), 'L');
			p.target = (NILSSID) id(args.get(1), 'L');
			for (String pair : opts.get("ports").split(",")) {
				String[] ports = pair.split(":");
				p.ports.add(new int[] { Integer.parseInt(ports[0].substring(1), 16),
						Integer.parseInt(ports[1].substring(1), 16) });
			}
			paths.add(p);
		} else if (kind.equals("volumegroup")) {
			int number = Integer.parseInt(args.get(0).substring(1));
			boolean map = !"mask".equals(opts.get("type"));
			NIVolumeGroupImpl g = new NIVolumeGroupImpl(essid, opts.get("name"),
					map ? NIVolumeGroupTypeSCSIMap256.Option : NIVolumeGroupTypeSCSIMask.Option);
			g.setID(new NIVolumeGroupID(essid, number));
			for (String v : list(opts.get("volumes"))) {
				String[] vl = v.split(":");
				if (map)
					((NIVolumeGroupSCSIMap) g.getVolumeGroupList()).add(volumeID(vl[0]), Integer.parseInt(vl[1]));
				else
					g.getVolumeGroupList().add(volumeID(vl[0]));
			}
			volumeGroups.put(number, g);
		} else if (kind.equals("hostport")) {
			int number = Integer.parseInt(args.get(0).substring(1));
			NISCSIHostPortImpl p = new NISCSIHostPortImpl(essid, Long.parseLong(opts.get("wwpn"), 16),
					opts.get("type"), opts.get("name"), opts.get("description"));
			p.setID(new NISCSIHostPortID(essid, number));
			if (opts.containsKey("volumegroup"))
				p.setVolumeGroup(new NIVolumeGroupID(essid, Integer.parseInt(opts.get("volumegroup").substring(1))));
			hostPorts.put(number, p);
		} else if (kind.equals("login")) {
			Login l = new Login();
			l.wwpn = Long.parseLong(args.get(0), 16);
			l.port = Integer.parseInt(args.get(1).substring(1), 16);
			logins.add(l);
		} else if (kind.equals("pprc")) {
			Pprc p = new Pprc();
			p.source = volumeID(args.get(0));
			p.target = volumeID(args.get(1));
			p.async = "async".equals(opts.get("mode"));
			String state = opts.get("state");
			p.code = "full-duplex".equals(state) ? CODE_FULL_DUPLEX : "copy-pending".equals(state) ? CODE_COPY_PENDING
					: CODE_SUSPENDED;
			p.firstPass = opts.containsKey("firstpass") ? Integer.parseInt(opts.get("firstpass")) : 0;
			p.outOfSync = opts.containsKey("oos") ? Long.parseLong(opts.get("oos")) : 0;
			pprcs.add(p);
		} else if (kind.equals("flashcopy")) {
			Flash f = new Flash();
			f.source = volumeID(args.get(0));
			f.target = volumeID(args.get(1));
			f.persistent = args.contains("persistent");
			f.record = args.contains("record");
			f.background = !args.contains("nocopy");
			f.inhibit = args.contains("inhibit");
			f.revertible = args.contains("revertible");
			f.sequence = opts.containsKey("seq") ? Long.parseLong(opts.get("seq")) : 0;
			f.outOfSync = opts.containsKey("oos") ? Integer.parseInt(opts.get("oos")) : 0;
			flashes.add(f);
		} else if (kind.equals("session")) {
			Session s = new Session();
			for (String l : list(opts.get("lss")))
				s.lsses.add(Integer.parseInt(l, 16));
			for (String v : list(opts.get("volumes")))
				s.volumes.add(volumeID(v));
			if (opts.containsKey("master")) {
				s.master = Integer.parseInt(opts.get("master"), 16);
				s.masterImage = essid;
				s.paused = "paused".equals(opts.get("gm"));
			}
			sessions.put(Integer.parseInt(args.get(0), 16), s);
		} else {
			throw new IllegalArgumentException("unknown line: " + line);
		}
	}

	private static List<String> list(String value) {
		List<String> l = new ArrayList<String>();
		if (value != null)
			for (String s : value.split(","))
				if (s.length() > 0)
					l.add(s);
		return l;
	}

	/** A volume id, of this image when the text has no image id before a '/'. */
	private NIVolumeID volumeID(String text) {
		return (NIVolumeID) id(text, 'V');
	}

	/** A volume ('V'), LSS ('L') or I/O port ('I') id, of this image when no image id is given. */
	private NIResourceID id(String text, char kind) {
		int slash = text.lastIndexOf('/');
		NIESSID ess = slash < 0 ? essid : new NIESSID(text.substring(0, slash), 0);
		String own = text.substring(slash + 1);
		if (kind == 'V')
			return new NIVolumeID(ess, own);
		if (kind == 'L')
			return new NILSSID(ess, Integer.parseInt(own, 16));
		return new NIHostPortID(ess, Integer.parseInt(own.substring(1), 16));
	}
}
