/*
 * Integration test that opens one shared session, takes the first NIESS that getESSs returns, and
 * prints the code level that ESSNIEntryPoint reports for it. Unlike the catch blocks in setUp, the
 * test method has none, so an exception from getCodeLevel goes up to JUnit, which records it as an
 * error.
 */
package test;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.hsg.ess.ESSNIEntryPoint;
import com.ibm.storage.hsg.ess.ESSNIResponse;

import java.net.InetAddress;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestDeviceInfo 
{
	private static NIServices services;
	private static ESSNIEntryPoint essni_entrypoint;
	private static NIESS ess;
	
	@BeforeClass
	public static void setUp() throws Exception {
		String login = "admin";
		String password = "PASSWORD_PLACEHOLDER";
		InetAddress hmc1 = InetAddress.getByName(HmcSetting.hmc1());
		NIServicesInfo info = new NIServicesInfo(hmc1,null);
		NIAuthenticationInfo authInfo = new NIAuthenticationInfo(login,password); 
		services = new NIServices(info,authInfo);
	    int connectionStatus = services.connect("ExampleDs8kClient", "v1.0");
	    System.out.println("Connecting...");
	    // Assert.fail throws AssertionError, which ends setUp, so no test in the class runs.
	    if (connectionStatus != 0){
	        Assert.fail("Connect failed. connectionStatus:" + connectionStatus);
	    }
	    
	    //Get ess.
	    essni_entrypoint = new ESSNIEntryPoint();
	    ESSNIResponse ess_response;
		try 
		{
			ess_response = essni_entrypoint.getESSs(services);
			List<NIESS> ess_list = (List<NIESS>)ess_response.getData();
			ess = ess_list.get(0);
			if(ess!=null)
				System.out.println("Get ESS: " + ess.toString());
		} catch (Exception e) 
		{
			e.printStackTrace();
			Assert.fail("Get ESS error.");
		}
	}
	
	@AfterClass
	public static void tearDown() throws Exception {
	    services.disconnect();
	}
	
	@Test
	public void testNewVolume() throws Exception {
		ESSNIResponse response = essni_entrypoint.getCodeLevel(services,ess);
		// An unsuccessful response is not treated as a failure: its exception, if there is one, is
		// printed and the test still passes.
		if(response.isSuccessful())
		{
			System.out.println(response.getData());			
		}
		else
		{
			if( response.getException()!=null )
				response.getException().printStackTrace();
		}		
	}
	
}
