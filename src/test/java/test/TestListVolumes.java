/*
 * Integration tests that share one session and the first NIESS from setUp. They list the volumes
 * of subsystem 0x60, list all extent pools, fetch extent pool 0 and list the logical subsystems.
 * Lists come back from getData or getResourceList and are cast unchecked to typed lists before
 * printing. Most tests turn a thrown Exception into Assert.fail, but the subsystem test only
 * prints the exceptions it catches.
 */
package test;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.exception.NIUnauthorizedServerException;
import com.ibm.storage.ess.ni.exception.NIUnavailableServerException;
import com.ibm.storage.ess.ni.exception.NIUnsupportedException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.hsg.ess.ESSNIEntryPoint;
import com.ibm.storage.hsg.ess.ESSNIResponse;

import java.net.InetAddress;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestListVolumes 
{

	private static NIServices services;
	private static ESSNIEntryPoint essni_entrypoint;
	private static NIESS ess;
	
	@BeforeClass
	public static void setUp() throws Exception {
		String login = "admin";
		String password = "PASSWORD_PLACEHOLDER";
		InetAddress hmc1;
		hmc1 = InetAddress.getByName(HmcSetting.hmc1());
		NIServicesInfo info = new NIServicesInfo(hmc1,null);
		NIAuthenticationInfo authInfo = new NIAuthenticationInfo(login,password); 
		services = new NIServices(info,authInfo);
	    int connectionStatus = services.connect("ExampleDs8kClient", "v1.0");
	    System.out.println("Connecting...");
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
	    // Runs once after all tests in the class and closes the session they all shared.
	    services.disconnect();
	}
	
	@Test
	public void testListVol()
	{
		NILSSID lss_id = null;
		NIConfigQueryResult results = null;
		try {
			 // The subsystem ID combines the NIESSID of ess with the number 0x60.
			 lss_id = new NILSSID((NIESSID)ess.getID(), 0x60);
			 System.out.println(lss_id.toString());
			 results = services.getLogicalConfigurationService().getVolumes(lss_id);
			 if(!results.isSuccessful())
			 {
				 // Assert.fail throws AssertionError, an Error and not an Exception, so the catch
				 // below skips it and the test fails with this message instead of the catch's
				 // message.
				 Assert.fail("List Volumes error.");
			 }
			 int count = 0;

			 // The resource list is assigned to List<NIVolume> unchecked; an element of another
			 // type would throw ClassCastException in the loop, which the catch reports as a
			 // failure.
			 List<NIVolume> volumes = results.getResourceList();
			 for(NIVolume vol:volumes)
			 {
				 System.out.println("    " + vol.toString());
			 }
		} catch (Exception e) {	
			e.printStackTrace();
			Assert.fail("Query volumes error.");
		}
	}
	
	@Test
	public void testListExtPool()
	{
		try 
		{
			ESSNIResponse ext_pools_response = essni_entrypoint.getExtentPoolList(services, ess);
			// The data is cast unchecked to List<NIExtentPool>; null data would make the loop
			// throw NullPointerException, and the catch turns that into a failure.
			List<NIExtentPool> ext_pool_list = (List<NIExtentPool>)ext_pools_response.getData();
			for(NIExtentPool ext_pool:ext_pool_list)
			{
				System.out.println(ext_pool.toString());
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			Assert.fail("List extent pool error.");
		}
	}
	
	@Test
	public void testGetSpecExtPool()
	{
		try 
		{
			int ext_pool_id = 0;
			ESSNIResponse ext_pool_response = essni_entrypoint.getExtentPool(services, ess, ext_pool_id);
			// If no pool 0 comes back and getData is null, toString throws NullPointerException
			// and the catch fails the test.
			NIExtentPool ext_pool = (NIExtentPool)ext_pool_response.getData();
			System.out.println(ext_pool.toString());
		} catch (Exception e) 
		{
			e.printStackTrace();
			Assert.fail("Get extent pool error.");
		}
	}
	
	@Test
	public void testGetLSSofExtPool()
	{
		try 
		{
			// Each of the four caught exception types is only printed, so a failed query still
			// lets this test pass; other runtime exceptions still reach JUnit as errors.
			NIConfigQueryResult qresult = services.getLogicalConfigurationService().getLogicalSubsystems((NIESSID)ess.getID());
			List<NILSS> lss_list = qresult.getResourceList();
			for(NILSS lss:lss_list)
			{
				System.out.println(lss.toString());
			}
		} catch (NIUnavailableServerException e) 
		{
			e.printStackTrace();
		} catch (NIUnsupportedException e) 
		{
			e.printStackTrace();
		} catch (NIUnauthorizedServerException e) 
		{
			e.printStackTrace();
		} catch (NIServerException e) 
		{
			e.printStackTrace();
		}
	}
	
}
