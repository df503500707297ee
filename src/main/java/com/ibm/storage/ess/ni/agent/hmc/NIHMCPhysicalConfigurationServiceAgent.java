/*
 * Answers storage server queries for the console through one shared instance. getStorageServers
 * hands the inherited executeQuery an anonymous converter. That converter reads each record
 * through the domain agent's helpers and parses the dotted licVersion into a number array. It also
 * builds a selection string from the ESS and the server number in a server ID.
 */
package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.rsct.rmcjni.McAttribute;
import com.ibm.rsct.util.CtDataType;
import com.ibm.storage.ess.ni.agent.common.NIConfigServiceAgent;
import com.ibm.storage.ess.ni.agent.common.convert.NIResourceConverter;
import com.ibm.storage.ess.ni.agent.common.convert.NIfromMcConverter;
import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.resource.NIVersion;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIStorageServerID;
import com.ibm.storage.ess.ni.resource.NIStorageServerImpl;
import com.ibm.storage.ess.ni.services.NIPhysicalConfigurationService;

import java.util.Map;

/**
 * The console's physical configuration service, one per console: the storage servers
 * (partitions) of the storage images, as the console's resource manager holds them.
 */
public class NIHMCPhysicalConfigurationServiceAgent extends NIConfigServiceAgent implements NIPhysicalConfigurationService {

	/**
	 * Created eagerly when the class loads, so getInstance needs no locking.
	 */
	private static final NIHMCPhysicalConfigurationServiceAgent instance = new NIHMCPhysicalConfigurationServiceAgent();

	public static NIHMCPhysicalConfigurationServiceAgent getInstance() {
		return instance;
	}

	/**
	 * Storage servers, class IBM.EssStorageServer: storageFacilityImageMTMS, server (number),
	 * locationCode, lparName and licVersion (dotted numbers).
	 */
	public NIConfigQueryResult getStorageServers() throws NIServerException {
		return executeQuery("IBM.EssStorageServer", null, new NIResourceConverter() {
			public NIResource toResource(McAttribute[] attributes) throws NIServerException {
				Map values = NIDomainServiceAgent.values(attributes);
				// Splits the version on literal dots, for example "5.30.12" gives ["5","30","12"].
				String[] lic = NIfromMcConverter.toString((CtDataType) values.get("licVersion")).split("\\.");
				int[] version = new int[lic.length];
				for (int i = 0; i < lic.length; i++) {
					// Any part that is not a decimal integer, including the single empty part of
					// an empty version, makes parseInt throw NumberFormatException.
					version[i] = Integer.parseInt(lic[i]);
				}
				// The server ID pairs the image's ESS ID with the server number.
				return new NIStorageServerImpl(new NIStorageServerID(new NIESSID(NIfromMcConverter.toString((CtDataType) values
						.get("storageFacilityImageMTMS"))), NIDomainServiceAgent.integer(values, "server")), new NIVersion(version),
						NIfromMcConverter.toString((CtDataType) values.get("locationCode")), NIfromMcConverter
								.toString((CtDataType) values.get("lparName")));
			}

			public String toSelectString(NIResourceID id) {
				// The server number is taken as the text after the last '/' in the ID's string
				// form, so an ID ending in "/1" gives server==1. Without a '/', the whole string
				// is used.
				return "storageFacilityImageMTMS==\"" + id.getESS() + "\" && server==" + id.toString().substring(id.toString().lastIndexOf('/') + 1);
			}
		});
	}
}
