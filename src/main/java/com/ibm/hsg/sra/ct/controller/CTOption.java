package com.ibm.hsg.sra.ct.controller;

import com.ibm.hsg.sra.ct.error.SRAException;
import com.ibm.hsg.sra.ct.error.SRAMessagesDefinitions;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The CheckTool configuration, read once from its XML file (see conf/ct-svc.xml and
 * conf/ct-ds8k.xml for the format). The root element carries the storage type; its children give
 * the two arrays, the name filter prefixes, the last SRM operation and the groups and devices of
 * that operation. Lists and maps keep the order of the file and are empty, never null, when the
 * file has no entries.
 */
public class CTOption {
	private int storageType;
	private String localArrayIP;
	private String localArrayID;
	private String peerArrayIP;
	private String peerArrayID;
	private String lastOperation;
	private List<String> nameFilter = new ArrayList<String>();
	private List<String> groupIds = new ArrayList<String>();
	private Vector<String> deviceIds = new Vector<String>();
	private Map<String, List<String>> mapGroupDevices = new LinkedHashMap<String, List<String>>();
	private Map<String, String> mapDeviceGroup = new LinkedHashMap<String, String>();
	private Map<String, List<Initiator>> mapDevInitiators = new LinkedHashMap<String, List<Initiator>>();

	/**
	 * Reads cfgFile.
	 * 
	 * @throws SRAException
	 *             when the file is missing, is not well-formed XML or has no numeric storageType
	 */
	public CTOption(String cfgFile) throws SRAException {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(cfgFile)).getDocumentElement();
			// A missing attribute reads as "", which parseInt rejects, so the file fails with an
			// SRAException.
			storageType = Integer.parseInt(root.getAttribute("storageType").trim());
			NodeList nodes = root.getChildNodes();
			// Only direct children of the root are read here; devices nested in a group are
			// reached through their group.
			for (int i = 0; i < nodes.getLength(); i++) {
				// Skips text, whitespace and comments between elements.
				if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE)
					continue;
				Element e = (Element) nodes.item(i);
				String tag = e.getTagName();
				if (tag.equals("localArray")) {
					// A missing attribute reads as "", not null; with repeated localArray or
					// peerArray elements the last one wins.
					localArrayIP = e.getAttribute("address");
					localArrayID = e.getAttribute("id");
				} else if (tag.equals("peerArray")) {
					peerArrayIP = e.getAttribute("address");
					peerArrayID = e.getAttribute("id");
				} else if (tag.equals("nameFilter")) {
					nameFilter.add(e.getTextContent().trim());
				} else if (tag.equals("lastOperation")) {
					// With several lastOperation elements the last one wins.
					lastOperation = e.getTextContent().trim();
				} else if (tag.equals("group")) {
					String name = e.getAttribute("name");
					List<String> devices = new ArrayList<String>();
					// A repeated group name is listed twice, and the later group's device list
					// replaces the earlier one in the map.
					groupIds.add(name);
					mapGroupDevices.put(name, devices);
					// Finds device elements at any depth below the group, in document order.
					NodeList groupDevices = e.getElementsByTagName("device");
					for (int j = 0; j < groupDevices.getLength(); j++)
						devices.add(addDevice((Element) groupDevices.item(j), name));
				} else if (tag.equals("device")) {
					// A device directly under the root is standalone: listed in deviceIds but
					// absent from mapDeviceGroup.
					addDevice(e, null);
				}
			}
		} catch (Exception e) {
			// Every failure, whether I/O, parsing or number format, becomes this one exception
			// with the cause's text in the message.
			throw new SRAException("Cannot read CheckTool configuration file " + cfgFile + ": " + e,
					SRAMessagesDefinitions.getOperationFailed().getCode());
		}
	}

	/**
	 * Records a device of the last operation with its group (null for a standalone device) and
	 * its initiators; initiators of an unsupported type are skipped. Returns the device id.
	 */
	private String addDevice(Element device, String group) {
		String id = device.getAttribute("id");
		// A repeated id is appended again; its later group replaces the earlier one and its
		// initiators join the existing list.
		deviceIds.add(id);
		if (group != null)
			mapDeviceGroup.put(id, group);
		NodeList initiators = device.getElementsByTagName("initiator");
		for (int i = 0; i < initiators.getLength(); i++) {
			Element initiator = (Element) initiators.item(i);
			String type = initiator.getAttribute("type");
			// Types rejected by Initiator.isSupported are dropped without notice.
			if (!Initiator.isSupported(type))
				continue;
			// The entry is created on the first supported initiator only, so a device whose
			// initiators are all unsupported gets no entry.
			if (!mapDevInitiators.containsKey(id))
				mapDevInitiators.put(id, new ArrayList<Initiator>());
			mapDevInitiators.get(id).add(new Initiator(type, initiator.getAttribute("id")));
		}
		return id;
	}

	/**
	 * 0 for Gui.STORAGE_TYPE_SVC, 1 for Gui.STORAGE_TYPE_DS8000.
	 */
	public int getStorageType() {
		return storageType;
	}

	/**
	 * "host:port" for storage type 0, a host name or IP address for storage type 1.
	 */
	public String getLocalArrayIP() {
		return localArrayIP;
	}

	public String getPeerArrayIP() {
		return peerArrayIP;
	}

	public String getLocalArrayID() {
		return localArrayID;
	}

	/**
	 * Overrides the id read from the file.
	 */
	public void setLocalArrayID(String localArrayID) {
		this.localArrayID = localArrayID;
	}

	public String getPeerArrayID() {
		return peerArrayID;
	}

	public void setPeerArrayID(String peerArrayID) {
		this.peerArrayID = peerArrayID;
	}

	/**
	 * Name prefixes of the relationships to check.
	 */
	public List<String> getNameFilter() {
		// Returns the live list, not a copy; the same holds for the other collection getters.
		return nameFilter;
	}

	/**
	 * Name of the last SRM operation, or null when the file has none.
	 */
	public String getLastOperation() {
		return lastOperation;
	}

	/**
	 * Group names of the last operation.
	 */
	public List<String> getGroupIds() {
		return groupIds;
	}

	/**
	 * Every device id of the last operation, grouped or standalone.
	 */
	public Vector<String> getDeviceIds() {
		return deviceIds;
	}

	/**
	 * Group name to the ids of its devices.
	 */
	public Map<String, List<String>> getMapGroupDevices() {
		return mapGroupDevices;
	}

	/**
	 * Device id to its group name; standalone devices are not in it.
	 */
	public Map<String, String> getMapDeviceGroup() {
		return mapDeviceGroup;
	}

	/**
	 * Device id to its initiators; devices without initiators are not in it.
	 */
	public Map<String, List<Initiator>> getMapDevInitiators() {
		return mapDevInitiators;
	}
}
