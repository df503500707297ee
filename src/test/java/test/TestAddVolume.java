/*
 * Integration tests that connect once to the host from HmcSetting.hmc1(), take the first NIESS
 * that getESSs returns, and run volume creation and next-volume-number lookup against it. setUp
 * opens the session and fills the three static fields that every test reads, and tearDown closes
 * the session after all tests, so each test depends on setUp having succeeded. Results are
 * printed, not checked, and a test fails only when a call throws an Exception, which its catch
 * turns into Assert.fail.
 */
package test;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIExtentPool;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.hsg.ess.ESSNIEntryPoint;
import com.ibm.storage.hsg.ess.ESSNIResponse;
import com.ibm.storage.hsg.ess.VolumeCreationResult;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestAddVolume 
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
	    // A status of 0 means the session is open; any other value stops setUp before any test
	    // runs.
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
			// An empty list throws IndexOutOfBoundsException here, and the catch turns it into a
			// failed setUp.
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
	
	public void testNewVolume() 
	{
		try 
		{
			NIVolume volume = essni_entrypoint.essniUtils.newVolume(ess, 102, 250, "test_new_vol", 0, "Block512", "FB", 2048L, 0);
			NIVolume[] volumes = new NIVolume[1];
			volumes[0] = volume; 
			// createVolumes takes an array, so the single volume is wrapped in one; every result
			// it returns is printed.
			NIConfigCreatedResult[] ret_result = services.getLogicalConfigurationService().createVolumes(volumes);
			for(NIConfigCreatedResult com_result:ret_result)
			{
				System.out.println(com_result.toString());
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			Assert.fail("New Volume error.");
		}
		
	}
	
	@Test
	public void testGetNextVolumeNumber()
	{
		try {
			// The printout reads indexes 1 and 2, so fewer than three returned numbers raise
			// ArrayIndexOutOfBoundsException, which is caught and reported as a failure.
			int[] volume_numbers = essni_entrypoint.getNextVolumeNumber(services,ess,0x60,3);
			System.out.println(volume_numbers.length + ", " + 
					Integer.toHexString(volume_numbers[1]) + ", " + Integer.toHexString(volume_numbers[2]));
		} catch (Exception e) 
		{
			e.printStackTrace();
			Assert.fail("Get Next Volume Number error.");
		}
	}
	
	@Test
	public void testCreateVolumes()
	{
		try 
		{
			int volume_count = 3;
			List<String> vol_name_list = new ArrayList<String>();
			for(int i=0; i<volume_count; i++ )
			{
				// With volume_count 3 the names are vol0, vol1 and vol2, and the size passed below
				// is 3.
				vol_name_list.add("vol" + i);
			}
			ESSNIResponse ext_pool_response = essni_entrypoint.getExtentPool(services, ess, 0);
			NIExtentPool ext_pool = (NIExtentPool)ext_pool_response.getData();
			
			// 512*1024L is computed as a long, giving 524288.
			ESSNIResponse response = essni_entrypoint.createFB512Volumes(services, ess, vol_name_list, ext_pool, 512*1024L, vol_name_list.size(), "STD");
			// A failed response only prints its exception, and the code still reads getData; if
			// that data is null, the loop throws and the catch fails the test.
			if( !response.isSuccessful() )
			{
				if( response.getException()!=null )
					response.getException().printStackTrace();
			}
			List<VolumeCreationResult> result_list = (List<VolumeCreationResult>)response.getData();
			for(VolumeCreationResult result:result_list )
			{
				System.out.println(result.getVolumeName() + " " + result.isSuccessful() + " " + result.getVolumeID() );
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			Assert.fail("Create volumes error.");
		}
	}
	

}
