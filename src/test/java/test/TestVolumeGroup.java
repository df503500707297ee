/*
 * Works with volume group 6 on the first ESS. One test prints the volumes the entry point reports
 * for that group. The other adds volume "60DD" to the group and prints the response's error code.
 * The connection and ESS are static and shared, set up once before the tests and disconnected
 * after them. Volume IDs are built from the ESS's own NIESSID, so they address the ESS chosen in
 * setUp.
 */
package test;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.hsg.ess.ESSNIEntryPoint;
import com.ibm.storage.hsg.ess.ESSNIResponse;

import java.net.InetAddress;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestVolumeGroup {
	private static NIServices services;
	private static ESSNIEntryPoint essni_entrypoint;
	private static NIESS ess;
	
	@BeforeClass
	public static void setUp() throws Exception {
		String userName = "admin";
		String password = "<password>";
		InetAddress address;
		address = InetAddress.getByName(HmcSetting.hmc1());
		NIServicesInfo servicesInfo = new NIServicesInfo(address,null);
		NIAuthenticationInfo authInfo = new NIAuthenticationInfo(userName, password);
		services = new NIServices(servicesInfo, authInfo);
		
		int connect = services.connect("ExampleDs8kClient", "v1.0");
		System.out.println("Connecting...");
		if (connect != 0 ) {
			Assert.fail("Connect failed. connectionStatus:" + connect);
		}	
		
		essni_entrypoint = new ESSNIEntryPoint();
		try {
			ess = (NIESS) ((List) essni_entrypoint.getESSs(services).getData()).get(0);
			if (ess!=null){
				System.out.println("Get ESS: "+ess.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail("Get ESS error.");
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		services.disconnect();
	}
	
	/**
	 * Prints each volume ID in the list carried by the given NIVolumeGroup object. The cast
	 * assumes that list is a Vector of NIVolumeID.
	 */
	private void listVols(NIVolumeGroup volg){
		
		Vector<NIVolumeID> vls = (Vector<NIVolumeID>) volg.getVolumeGroupList().getVolumesInVolumeGroup();
		for(NIVolumeID vol: vls){
			System.out.println(vol.toString());
		}
	}
	@Test
	public void testListVolofVolGrp() {
		try {
			NIVolumeGroup volgp = (NIVolumeGroup) essni_entrypoint.getVolumeGroup(services, ess, 6).getData();
		
			// The double cast goes through the raw List type so getData can be viewed as
			// List<NIVolume>. Each element is then printed with toString.
			List<NIVolume> vols = (List<NIVolume>) (List) essni_entrypoint.getVolumeGroupVolumeList(services, ess, volgp).getData();
			for(NIVolume vol : vols){
				System.out.println(vol.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail("Get volumes of volgrp 0 error");
		}
	}
	
	@Test
	public void testAddRemove() {
		try {	
			NIVolumeGroup volgp = (NIVolumeGroup) essni_entrypoint.getVolumeGroup(services, ess, 6).getData();
			// The ID pairs the shared ESS's NIESSID with "60DD", so the volume is named on the
			// same ESS as the group.
			NIVolumeID volID = new NIVolumeID((NIESSID) ess.getID(), "60DD");
			// The response is not checked for success: its error code is only printed, and the
			// test fails only when a call throws.
			ESSNIResponse response = essni_entrypoint.addVolumeToVolumeGroup(services, volgp, volID, -1);
			
			System.out.println(response.getErrorCode());
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail("Get volumes of volgrp 0 error");
		}
	}	
}
