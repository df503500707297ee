/*
 * Connects once per class to the management endpoint from HmcSetting.hmc1(), takes the first ESS
 * the entry point reports, then queries the physical configuration service for storage servers.
 * setUp fills the static services, entry point and ess fields before any test runs, and every test
 * shares them. tearDown disconnects after the last test. Results are printed rather than asserted,
 * so the test fails only when an exception reaches its catch block.
 */
package test;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIStorageServer;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.hsg.ess.ESSNIEntryPoint;

import java.net.InetAddress;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestPhysicalServices {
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
		// A nonzero status from connect means the session is unusable. Assert.fail throws outside
		// the try below, so JUnit stops the class before any test runs.
		if (connect != 0 ) {
			Assert.fail("Connect failed. connectionStatus:" + connect);
		}	
		
		essni_entrypoint = new ESSNIEntryPoint();
		try {
			// This takes the first element of the reported list. An empty list throws
			// IndexOutOfBoundsException, which the catch turns into a failure.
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
	public void testCodeLevel() {				
		try {
			NIConfigQueryResult ret = services.getPhysicalConfigurationService().getStorageServers();
			if(ret.isSuccessful()){
				System.out.println(ret.getResourceList().size());
				List<NIStorageServer> lst = ret.getResourceList();
				for(NIStorageServer s: lst)
					System.out.println(s.getID().getESS().equals(ess.getID()));
				System.out.println(ess);
			}else
				System.out.println(ret.getCode());
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail("get code level error.");
		}
	}
}
