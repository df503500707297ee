/*
 * Creates a SCSI host port on the first reported ESS, reads it back by the ID the create call
 * returned, then removes it. The port list is printed before and after so each step's effect is
 * visible. setUp and tearDown share one connection and ESS through static fields. Every
 * ESSNIResponse is checked the same way: a nonzero error code is printed, and any attached
 * exception is printed only when the code is zero. Neither outcome fails the test; only an
 * exception escaping to the catch does.
 */
package test;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.identifiers.NISCSIHostPortID;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.hsg.ess.ESSNIEntryPoint;
import com.ibm.storage.hsg.ess.ESSNIResponse;

import java.net.InetAddress;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestSCSIHostPort {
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
	 * Fetches all SCSI host ports on the shared ESS and prints each one. The unchecked cast
	 * assumes getData holds a list of NISCSIHostPort.
	 */
	private void listHostPorts() throws Exception{
		List<NISCSIHostPort> lst = (List<NISCSIHostPort>) essni_entrypoint.getSCSIHostPorts(services, ess).getData();
		for(NISCSIHostPort hp : lst){
			System.out.println(hp);
		}
	}
	
	@Test
	public void testCreateSCSIHostPort() {
		try {
			listHostPorts();
			System.out.println("=====================================================");
			ESSNIResponse rsp = essni_entrypoint.createSCSIHostPort(services, ess, 1152921507991004581l, "VMWare", "essni_test", "", 2);
			if(rsp.getErrorCode() != 0)
				System.out.println(rsp.getErrorCode() );
			else if(rsp.getException()!= null)
				rsp.getException().printStackTrace();
			
			listHostPorts();
			System.out.println("=====================================================");
			
			// The get and remove calls below both use the ID taken from the create response's
			// data. Each later step therefore works on the port made in this run.
			NISCSIHostPortID id = ((NISCSIHostPortID) rsp.getData());
			ESSNIResponse rsp2 = essni_entrypoint.getSCSIHostPort(services, ess, id);
			if(rsp2.getErrorCode() != 0)
				System.out.println(rsp2.getErrorCode() );
			else if(rsp2.getException()!= null)
				rsp2.getException().printStackTrace();
			
			// After this removal, the last listing can be compared with the first one taken before
			// creation.
			ESSNIResponse rsp3 = essni_entrypoint.removeSCSIHostPort(services, ess, id);
			if(rsp3.getErrorCode() != 0)
				System.out.println(rsp3.getErrorCode() );
			else if(rsp3.getException()!= null)
				rsp3.getException().printStackTrace();
			
			listHostPorts();
			System.out.println("=====================================================");
		} catch (Exception e) {
			e.printStackTrace();
			Assert.fail("create scsi host port error.");
		}
		
	}
}
