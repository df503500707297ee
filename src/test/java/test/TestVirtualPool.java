/*
 * Fetches extent pool 5 of the first ESS, prints how many entries the SEFC storage advisor reports
 * for that pool, then asks the entry point to create SEFC storage in it. The connection and ESS
 * are static state, set up once per class and disconnected afterwards. The create call's result is
 * discarded, so the test fails only when an exception is thrown.
 */
package test;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.ca.sestg.NISefcStorageAdvisor;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.hsg.ess.ESSNIEntryPoint;

import java.net.InetAddress;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestVirtualPool {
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
	public void testCreateVirtualPool() {
		
		try {
			NIExtentPool pool = (NIExtentPool) essni_entrypoint.getExtentPool(services, ess, 5).getData();
			// The advisor is built on the same NIServices session, so it queries over the
			// connection that the entry point uses.
			NISefcStorageAdvisor sefcAdvisor = new NISefcStorageAdvisor(services);
			// The pool ID is wrapped in a one-element array, so the printed size counts only the
			// entries found for this one pool.
			List vpList = sefcAdvisor.getSefcStorage(new NIExtentPoolID[] {(NIExtentPoolID) pool.getID()}, false);
			System.out.println(vpList.size());
			
			// Both sizes are long literals: 2097152L*1 evaluates to 2097152, and the last argument
			// is 1048576.
			essni_entrypoint.createSeFcStorage(services, ess, pool, 2097152L*1, 1048576L);
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail("get extent pool error.");
		}
		
	}
}
