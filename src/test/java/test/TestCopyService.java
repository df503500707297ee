/*
 * Integration tests that open one shared session in setUp, take the first NIESS, and print the
 * copy relationships of two fixed volumes, one queried through getFlashCopyService and one through
 * getPPRCService. Each test fetches the volume by its ID string, casts the response data to
 * NIVolume, and queries with that volume's NIVolumeID. Any Exception fails the test.
 */
package test;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NICopyServicesQueryResult;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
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

public class TestCopyService 
{
	private static NIServices services;
	private static ESSNIEntryPoint essni_entrypoint;
	private static NIESS ess;
	
	@BeforeClass
	public static void setUp() throws Exception 
	{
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
			// get(0) runs before the null check, so an empty list throws here and goes to the
			// catch instead of reaching the check.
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
	public void testGetFlashCopyRelationship()
	{
		try
		{
			ESSNIResponse response = essni_entrypoint.getVolume(services, ess, "2200");
			NIVolume volume = (NIVolume)response.getData();
			// getID is cast to NIVolumeID because queryRelationship takes that type; if getVolume
			// returns null data, getID throws and the catch fails the test.
			NICopyServicesQueryResult copy_result = services.getFlashCopyService().queryRelationship((NIVolumeID)volume.getID());
			// The relationship list is cast unchecked to Vector<NIRelationship>, and each entry is
			// printed through its toString.
			for( NIRelationship copy_relation:(Vector<NIRelationship>)copy_result.getRelationshipList() )
			{
				System.out.println(copy_relation);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Assert.fail("Get copy relationship error.");
		}	
	}

	@Test
	public void testGetRemoteCopyRelationship()
	{
		try 
		{
			ESSNIResponse response = essni_entrypoint.getVolume(services, ess, "021A");
			NIVolume volume = (NIVolume)response.getData();
			NIVolumeID vol_id = (NIVolumeID)volume.getID();
			// The same volume ID is passed as both arguments of the PPRC query.
			NICopyServicesQueryResult copy_result = services.getPPRCService().queryRelationship(vol_id,vol_id);
			System.out.println("begin remote copy relation");
			for( NIRelationship copy_relation:(Vector<NIRelationship>)copy_result.getRelationshipList() )
			{
				System.out.println(copy_relation);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Assert.fail("Get copy relationship error.");
		}
	}
	
}
