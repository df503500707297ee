// Stand-in for the management console's resource manager (RMC, not rebuilt here), through which the
// storage management server's agents read and change the resources of the storage image.
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CtArray;
import com.ibm.rsct.util.CtBinary;
import com.ibm.rsct.util.CtDataType;
import com.ibm.rsct.util.CtFloat32;
import com.ibm.rsct.util.CtInt32;
import com.ibm.rsct.util.CtInt64;
import com.ibm.rsct.util.CtString;
import com.ibm.rsct.util.CtStructuredData;
import com.ibm.rsct.util.CtUint32;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A session to the resource manager of one node. It runs commands on the node and copies its
 * files, the node being this machine. It holds the resources of each resource class
 * as attribute rows read from a data file, answers queries with the rows its select string picks
 * and applies create, modify, delete and the actions the file defines to the rows, in memory.
 *
 * File format (UTF-8, one item per line, tokens separated by blanks, '#' starts a comment line;
 * a value is TYPE:TEXT with TYPE i (32-bit), u (unsigned 32-bit), l (64-bit), f (float), s
 * (string, in double quotes when it holds blanks), b (hex bytes) or i[] / s[] (comma-separated
 * list)):
 *
 * <pre>
 * resource CLASS NAME=VALUE ...          a resource of the class and its attributes
 * default CLASS NAME=VALUE ...           attributes a created resource gets unless the create sets them
 * key CLASS NAME                         attribute that numbers a created resource that names none
 * action CLASS ACTION NAME=VALUE|NAME=$N ... [reply=NAME,...]
 *                                        an action on the selected resources: sets the attributes
 *                                        (to a value or to field N of the action's input) and
 *                                        answers per resource with the listed attributes
 * classaction CLASS ACTION [where=NAME] [reply=NAME,...]
 *                                        an action on the class: answers per resource (those whose
 *                                        list attribute NAME holds the input's field 0, with where)
 * </pre>
 *
 * A select string is TERM or TERM&&TERM..., several joined with ||; a TERM is NAME==VALUE or
 * NAME!=VALUE, VALUE being the attribute's text, in double quotes or not.
 */
public class McSession {

	private final Map rows = new HashMap();
	private final Map defaults = new HashMap();
	private final Map keys = new HashMap();
	private final Map actions = new HashMap();

	/**
	 * Opens a session to a node: reads its resources from the file NODE.rmc (local.rmc for the
	 * local node, null) in the folder named by the system property sra.rmc.data (default
	 * stubs/rmc-data).
	 */
	public McSession(String node) throws McException {
		String dataFile = System.getProperty("sra.rmc.data", "stubs/rmc-data") + "/" + (node == null ? "local" : node) + ".rmc";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), "UTF-8"));
			try {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					List t = tokens(line.trim());
					if (t.size() < 2 || ((String) t.get(0)).startsWith("#")) {
						continue;
					}
					String kind = (String) t.get(0);
					String cls = (String) t.get(1);
					if (kind.equals("resource")) {
						table(cls).add(attributes(t, 2));
					} else if (kind.equals("default")) {
						defaults.put(cls, attributes(t, 2));
					} else if (kind.equals("key")) {
						keys.put(cls, t.get(2));
					} else if (kind.equals("action") || kind.equals("classaction")) {
						actions.put(kind + " " + cls + " " + t.get(2), t.subList(3, t.size()));
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new McException(McException.NOT_FOUND, "cannot read " + dataFile + ": " + e.getMessage());
		}
	}

	/**
	 * @param attrNames the attributes to answer, or null for all
	 * @return one attribute array per resource of the class that the select string picks (all when
	 *         it is null)
	 */
	public synchronized McAttribute[][] query(String cls, String select, String[] attrNames) throws McException {
		List picked = select(cls, select);
		McAttribute[][] answer = new McAttribute[picked.size()][];
		for (int i = 0; i < answer.length; i++) {
			Map row = (Map) picked.get(i);
			answer[i] = toAttributes(row, attrNames == null ? (String[]) row.keySet().toArray(new String[0]) : attrNames);
		}
		return answer;
	}

	/**
	 * Adds a resource with the class's defaults and the attributes sent.
	 *
	 * @return all attributes of the new resource
	 */
	public synchronized McAttribute[] create(String cls, McAttribute[] attrs) throws McException {
		Map row = new LinkedHashMap();
		if (defaults.get(cls) != null) {
			row.putAll((Map) defaults.get(cls));
		}
		for (int i = 0; i < attrs.length; i++) {
			row.put(attrs[i].getName(), attrs[i].getValue());
		}
		String key = (String) keys.get(cls);
		if (key != null && !containsName(attrs, key)) {
			int next = 0;
			for (Iterator it = table(cls).iterator(); it.hasNext();) {
				next = Math.max(next, Integer.parseInt(((Map) it.next()).get(key).toString()) + 1);
			}
			row.put(key, new CtInt32(next));
		}
		if (key != null && !select(cls, key + "==\"" + row.get(key) + "\"").isEmpty()) {
			throw new McException(McException.EXISTS, cls + " " + key + " " + row.get(key) + " exists already");
		}
		table(cls).add(row);
		return toAttributes(row, (String[]) row.keySet().toArray(new String[0]));
	}

	/**
	 * Sets the attributes on every resource the select string picks.
	 */
	public synchronized void modify(String cls, String select, McAttribute[] attrs) throws McException {
		for (Iterator it = selectSome(cls, select).iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			for (int i = 0; i < attrs.length; i++) {
				row.put(attrs[i].getName(), attrs[i].getValue());
			}
		}
	}

	/**
	 * Removes every resource the select string picks.
	 *
	 * @param options the delete's options; the stand-in deletes the same way for all
	 */
	public synchronized void delete(String cls, String select, CtStructuredData options) throws McException {
		table(cls).removeAll(selectSome(cls, select));
	}

	/**
	 * Runs an action the data file defines on every resource the select string picks.
	 */
	public synchronized McActionRsp[] invokeAction(String cls, String select, String action, CtStructuredData input) throws McException {
		List spec = action("action", cls, action);
		List picked = selectSome(cls, select);
		McActionRsp[] answer = new McActionRsp[picked.size()];
		for (int i = 0; i < answer.length; i++) {
			Map row = (Map) picked.get(i);
			for (Iterator it = spec.iterator(); it.hasNext();) {
				String token = (String) it.next();
				String name = token.substring(0, token.indexOf('='));
				String value = token.substring(token.indexOf('=') + 1);
				if (name.equals("reply")) {
					continue;
				}
				row.put(name, value.startsWith("$") ? field(input, Integer.parseInt(value.substring(1))) : value(value));
			}
			answer[i] = new McActionRsp(new CtStructuredData[] { reply(spec, row) });
		}
		return answer;
	}

	/**
	 * Runs an action the data file defines on the class.
	 */
	public synchronized McClassActionRsp[] invokeClassAction(String cls, String action, CtStructuredData input) throws McException {
		List spec = action("classaction", cls, action);
		String where = option(spec, "where");
		List answer = new ArrayList();
		for (Iterator it = table(cls).iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			if (where == null || row.get(where) != null
					&& ("," + row.get(where) + ",").indexOf("," + field(input, 0) + ",") >= 0) {
				answer.add(new McClassActionRsp(new CtStructuredData[] { reply(spec, row) }));
			}
		}
		return (McClassActionRsp[]) answer.toArray(new McClassActionRsp[answer.size()]);
	}

	/**
	 * Runs a command on the node (this machine) with /bin/sh, appending what it prints to the log
	 * file.
	 *
	 * @return the command's exit code
	 */
	public int runCommand(String command, String logFile) throws McException {
		try {
			ProcessBuilder pb = new ProcessBuilder(new String[] { "/bin/sh", "-c", command });
			pb.redirectErrorStream(true);
			pb.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(logFile)));
			return pb.start().waitFor();
		} catch (IOException e) {
			throw new McException(McException.NOT_FOUND, "cannot run " + command + ": " + e.getMessage());
		} catch (InterruptedException e) {
			throw new McException(McException.BAD_REQUEST, "interrupted running " + command);
		}
	}

	/**
	 * Copies a file of the node (this machine) to a file of the caller.
	 */
	public void copyFile(String nodeFile, String localFile) throws McException {
		try {
			Files.copy(new File(nodeFile).toPath(), new File(localFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new McException(McException.NOT_FOUND, "cannot copy " + nodeFile + ": " + e.getMessage());
		}
	}

	private List action(String kind, String cls, String action) throws McException {
		List spec = (List) actions.get(kind + " " + cls + " " + action);
		if (spec == null) {
			throw new McException(McException.NOT_FOUND, "no action " + action + " on " + cls);
		}
		return spec;
	}

	private static CtDataType field(CtStructuredData input, int index) throws McException {
		if (input == null || index >= input.getElementCount()) {
			throw new McException(McException.BAD_REQUEST, "the action's input has no field " + index);
		}
		return input.getData(index);
	}

	private static String option(List spec, String name) {
		for (Iterator it = spec.iterator(); it.hasNext();) {
			String token = (String) it.next();
			if (token.startsWith(name + "=")) {
				return token.substring(name.length() + 1);
			}
		}
		return null;
	}

	private static CtStructuredData reply(List spec, Map row) {
		String names = option(spec, "reply");
		String[] list = names == null ? new String[0] : names.split(",");
		CtDataType[] data = new CtDataType[list.length];
		for (int i = 0; i < list.length; i++) {
			data[i] = (CtDataType) row.get(list[i]);
		}
		return new CtStructuredData(data);
	}

	private List table(String cls) {
		if (rows.get(cls) == null) {
			rows.put(cls, new ArrayList());
		}
		return (List) rows.get(cls);
	}

	/** Like select, but a select string that picks nothing is refused. */
	private List selectSome(String cls, String select) throws McException {
		List picked = select(cls, select);
		if (picked.isEmpty()) {
			throw new McException(McException.NOT_FOUND, "no " + cls + " resource where " + select);
		}
		return picked;
	}

	private List select(String cls, String select) throws McException {
		List picked = new ArrayList();
		for (Iterator it = table(cls).iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			if (select == null || matches(row, select)) {
				picked.add(row);
			}
		}
		return picked;
	}

	private static boolean matches(Map row, String select) throws McException {
		String[] alternatives = select.split("\\|\\|");
		for (int i = 0; i < alternatives.length; i++) {
			String[] terms = alternatives[i].split("&&");
			boolean all = true;
			for (int j = 0; j < terms.length && all; j++) {
				all = term(row, terms[j].trim());
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	private static boolean term(Map row, String term) throws McException {
		int at = term.indexOf("==");
		boolean equal = true;
		if (at < 0) {
			at = term.indexOf("!=");
			equal = false;
		}
		if (at <= 0) {
			throw new McException(McException.BAD_REQUEST, "cannot read select term " + term);
		}
		String value = term.substring(at + 2).trim();
		if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
			value = value.substring(1, value.length() - 1);
		}
		Object have = row.get(term.substring(0, at).trim());
		return (have != null && have.toString().equals(value)) == equal;
	}

	private static boolean containsName(McAttribute[] attrs, String name) {
		for (int i = 0; i < attrs.length; i++) {
			if (attrs[i].getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static McAttribute[] toAttributes(Map row, String[] names) {
		List list = new ArrayList();
		for (int i = 0; i < names.length; i++) {
			if (row.get(names[i]) != null) {
				list.add(new McAttribute(names[i], 0, (CtDataType) row.get(names[i])));
			}
		}
		return (McAttribute[]) list.toArray(new McAttribute[list.size()]);
	}

	private static Map attributes(List t, int from) throws McException {
		Map row = new LinkedHashMap();
		for (int i = from; i < t.size(); i++) {
			String token = (String) t.get(i);
			int eq = token.indexOf('=');
			if (eq <= 0) {
				throw new McException(McException.BAD_REQUEST, "cannot read attribute " + token);
			}
			row.put(token.substring(0, eq), value(token.substring(eq + 1)));
		}
		return row;
	}

	/** Reads TYPE:TEXT. */
	private static CtDataType value(String typed) throws McException {
		int colon = typed.indexOf(':');
		String type = colon < 0 ? "" : typed.substring(0, colon);
		String text = typed.substring(colon + 1);
		try {
			if (type.endsWith("[]")) {
				String[] items = text.length() == 0 ? new String[0] : text.split(",");
				CtDataType[] data = new CtDataType[items.length];
				for (int i = 0; i < items.length; i++) {
					data[i] = value(type.substring(0, type.length() - 2) + ":" + items[i]);
				}
				return new CtArray(data);
			} else if (type.equals("i")) {
				return new CtInt32(Integer.parseInt(text));
			} else if (type.equals("u")) {
				return new CtUint32(Long.parseLong(text));
			} else if (type.equals("l")) {
				return new CtInt64(Long.parseLong(text));
			} else if (type.equals("f")) {
				return new CtFloat32(Float.parseFloat(text));
			} else if (type.equals("s")) {
				return new CtString(text);
			} else if (type.equals("b")) {
				byte[] bytes = new byte[text.length() / 2];
				for (int i = 0; i < bytes.length; i++) {
					bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
				}
				return new CtBinary(bytes);
			}
		} catch (NumberFormatException e) {
			// reported below
		}
		throw new McException(McException.BAD_REQUEST, "cannot read value " + typed);
	}

	/** Splits a line at blanks outside double quotes and drops the quotes. */
	private static List tokens(String line) {
		List list = new ArrayList();
		StringBuffer token = new StringBuffer();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				quoted = !quoted;
			} else if (Character.isWhitespace(c) && !quoted) {
				if (token.length() > 0) {
					list.add(token.toString());
				}
				token.setLength(0);
			} else {
				token.append(c);
			}
		}
		if (token.length() > 0) {
			list.add(token.toString());
		}
		return list;
	}
}
