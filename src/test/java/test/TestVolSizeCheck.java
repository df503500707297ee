/*
 * Exercises capacity helpers on extent pool 0 of the first ESS. These cover the largest volume the
 * configuration advisor allows, the storage still available, a capacity check for a requested
 * size, and the available LSSs the utility lists. All methods share the static connection and ESS
 * set up once per class. Results are printed, not asserted. Each method declares Exception and
 * lets it escape, so a thrown exception is what fails a test.
 */
package test;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.ca.NIAvailableLSS;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.option.config.NIVolumeSizeTypeBlocks;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.hsg.ess.ESSNIEntryPoint;

import java.net.InetAddress;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestVolSizeCheck {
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
	
	public void testGetMaxVolSize() throws Exception{
		NIExtentPool pool = (NIExtentPool) essni_entrypoint.getExtentPool(services, ess, 0).getData();
		
		// The maximum is requested in NIVolumeSizeTypeBlocks.Option units. The printed value is
		// that maximum divided by 2097152.0, so a maximum of 4194304 prints 2.0.
		NIVolumeSizeTypeBlocks volSizeInType = NIVolumeSizeTypeBlocks.Option;
		
		
		NIConfigurationAdvisor ca = new NIConfigurationAdvisor(services);
		double maxSize = ca.getMaxVolumeCapacity(pool, 1, volSizeInType, false);
		System.out.println(maxSize/2097152.0);
		
		// Available storage is queried for the same pool, so it can be compared with the maximum
		// printed above.
		double leftCap = ca.getAvailableStorageGB(pool);
		System.out.println(leftCap);
	}
	
	@Test
	public void testVolSizeCheck() throws Exception{
		NIExtentPool pool = (NIExtentPool) essni_entrypoint.getExtentPool(services, ess, 0).getData();
		// The return value is ignored. 2097152*1l is computed as a long equal to 2097152, and the
		// test passes unless the check throws.
		essni_entrypoint.essniUtils.checkAvailableCapacityFB512(services, ess, pool, 1, 2097152*1l, 13);	
	}
	
	@Test
	public void testVolgetLSS() throws Exception{
		NIExtentPool pool = (NIExtentPool) essni_entrypoint.getExtentPool(services, ess, 0).getData();
		// The unchecked cast assumes getAvailableLSS returns a list of NIAvailableLSS. Each
		// entry's LSS address is printed.
		List<NIAvailableLSS> lss_list = (List<NIAvailableLSS>) essni_entrypoint.essniUtils.getAvailableLSS(services, ess, -1, pool, 223);
		for(NIAvailableLSS l : lss_list){
			System.out.println(l.getLssAddress());
		}
	}
}
