/*
 * Moves one volume to another extent pool. It changes the volume's pool ID on the local object,
 * then submits that object through the logical configuration service's modifyVolumes. The volume
 * is read by ID "18A0" from the first ESS that setUp picks. The connection and ESS are static and
 * shared, opened once before the test and disconnected after it.
 */
package test;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.hsg.ess.ESSNIEntryPoint;

import java.net.InetAddress;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestVolMig {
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
	
	@Test
	public void testMigVolume() {
		
		try {
			NIVolume vol = (NIVolume) essni_entrypoint.getVolume(services, ess, "18A0").getData();
					
			System.out.println(vol);
			// Only the local object changes on this line; nothing reaches the ESS until
			// modifyVolumes submits it. The target pool ID is built from the shared ESS's own ID,
			// so it names pool 4 on that same system.
			vol.setExtentPool(new NIExtentPoolID((NIESSID) ess.getID(), 4));
			NIVolume[] vol_array = new NIVolume[] {vol};
			// The one volume goes in a one-element array, and rsp[0] is read as its outcome.
			NIConfigResult[] rsp = services.getLogicalConfigurationService().modifyVolumes(vol_array);
			System.out.println(rsp[0].isSuccessful());
			// The code is printed in hexadecimal right after the success flag, so the two lines
			// are read together.
			System.out.println(Integer.toHexString(rsp[0].getCode()));
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail("migrate volume error.");
		}
	}
}
