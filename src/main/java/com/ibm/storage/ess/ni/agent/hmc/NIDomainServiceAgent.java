/*
 * Answers the console's domain queries, for storage facilities and for encryption key servers.
 * Each query passes a resource class name and an anonymous converter to the inherited
 * executeQuery. The converter turns each record's attributes into a resource and turns an ID back
 * into a selection string. The package-level helpers values and integer are also used by the
 * physical configuration agent.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtDataType;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIOfflineESS;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.commandagent.common.NIServicesInterface;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;
import com.ibm.storage.ess.ni.resource.NIEKMServerImpl;
import com.ibm.storage.ess.ni.resource.NIStorageFacilityImpl;
import com.ibm.storage.ess.ni.util.NIMtmsParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The console's domain service: the storage facilities this console manages and the encryption
 * key servers it reaches, as the console's resource manager holds them.
 */
public class NIDomainServiceAgent extends NIConfigServiceAgent {

	/**
	 * @param services the command agent's service objects, which this agent is one of
	 */
	public NIDomainServiceAgent(NIServicesInterface services) {
	}

	/**
	 * Storage facilities, class IBM.EssStorageFacility: storageFacilityMTMS
	 * (<code>manufacturer.type-model*serial</code>) and userName.
	 */
	public NIConfigQueryResult getStorageFacilities() throws NIServerException {
		return executeQuery("IBM.EssStorageFacility", null, new NIResourceConverter() {
			public NIResource toResource(McAttribute[] attributes) throws NIServerException {
				// Builds a name-to-value map so attributes can be read in any order.
				Map values = values(attributes);
				String mtms = NIfromMcConverter.toString((CtDataType) values.get("storageFacilityMTMS"));
				// The model is read from the full MTMS before it is rewritten below.
				String model = new NIMtmsParser(mtms).getModel();
				// Drops the model segment between the dash and the star before parsing. For
				// example "ABC.1234-567*SN1" becomes "ABC.1234-SN1", which toID splits into "ABC",
				// "1234" and "SN1". If the string has no such segment, it is passed on unchanged.
				return new NIStorageFacilityImpl(toID(mtms.replaceFirst("-[^-*]*\\*", "-")), model,
						NIfromMcConverter.toString((CtDataType) values.get("userName")), null, new NIOfflineESS[0], null);
			}

			public String toSelectString(NIResourceID id) {
				// Matches the whole MTMS attribute against the ID's string form, quoted as a
				// string.
				return "storageFacilityMTMS==\"" + id + "\"";
			}
		});
	}

	/**
	 * Encryption key servers, class IBM.EssKeyServer: keyServer (number), ipAddress, port,
	 * condition, portStatus and pathSummaryStatus.
	 */
	public NIConfigQueryResult getEkmServers() throws NIServerException {
		return executeQuery("IBM.EssKeyServer", null, new NIResourceConverter() {
			public NIResource toResource(McAttribute[] attributes) throws NIServerException {
				Map values = values(attributes);
				// The key server number alone is the server's ID. The remaining integers are
				// copied as read.
				return new NIEKMServerImpl(new NIEKMServerID(integer(values, "keyServer")),
						NIfromMcConverter.toString((CtDataType) values.get("ipAddress")), integer(values, "port"),
						integer(values, "condition"), integer(values, "portStatus"), integer(values, "pathSummaryStatus"), null);
			}

			public String toSelectString(NIResourceID id) {
				// The value is left unquoted because keyServer is a number.
				return "keyServer==" + id;
			}
		});
	}

	/**
	 * Expects "manufacturer.type-serial" with the dot before the first dash. A missing dot or
	 * dash, or a dash that comes first, makes substring throw StringIndexOutOfBoundsException.
	 */
	private static NIStorageFacilityID toID(String id) {
		int dot = id.indexOf('.');
		int dash = id.indexOf('-');
		return new NIStorageFacilityID(id.substring(0, dot), id.substring(dot + 1, dash), id.substring(dash + 1));
	}

	/**
	 * A later attribute with the same name overwrites an earlier one.
	 */
	static Map values(McAttribute[] attributes) {
		Map values = new HashMap();
		for (int i = 0; i < attributes.length; i++) {
			values.put(attributes[i].getName(), attributes[i].getValue());
		}
		return values;
	}

	/**
	 * Reads the attribute by name and converts it through NIfromMcConverter.
	 */
	static int integer(Map values, String name) throws NIServerException {
		return NIfromMcConverter.toInteger((CtDataType) values.get(name));
	}
}
