/*
 * Connects once to the configured management endpoint and asks the ESSNI service which account the
 * session runs under. It prints the user name, then the name and description of each group of that
 * account. The static connection and ESS are set up before the test and disconnected after it. The
 * ESS found in setUp is not used by the account query.
 */
package test;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.hsg.ess.ESSNIEntryPoint;

import java.net.InetAddress;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestUserInfo {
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
	public void testWhoAmI() {
		try {
			// whoami describes the client of the current session, so its answer follows from the
			// user name and password given to NIAuthenticationInfo in setUp.
			NIClientDescriptor desc = services.getEssniService().whoami();
			System.out.println("UserName: "+desc.getUserName());
			NIUserGroup[] groups = desc.getUserGroups();
			for(int i=0; i< groups.length; i++ ){
				System.out.println("Group Name: "+groups[i].getName());
				System.out.println("Group Description: "+groups[i].getDescription());				
			}
		} catch (Exception e) {
			Assert.fail("get user account info error.");
		}
	}
}
