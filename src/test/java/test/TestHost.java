/*
 * Integration tests that share one session and the first NIESS from setUp, then read and change
 * host configuration. They read SCSI host ports, host user names, host attachments through
 * NIConfigurationAdvisor, the volumes of volume group 0 and the host types, and they create a host
 * port. Calls go either through the host configuration service with the NIESSID from ess.getID(),
 * or through ESSNIEntryPoint with the NIESS itself. Most tests print what they get and fail
 * through Assert.fail only when a call throws.
 */
package test;

import com.ibm.storage.ess.ni.application.NIServices;
import com.ibm.storage.ess.ni.application.NIServicesInfo;
import com.ibm.storage.ess.ni.application.resource.NIESS;
import com.ibm.storage.ess.ni.application.resource.NIResourceFactory;
import com.ibm.storage.ess.ni.application.resource.NISCSIHostPort;
import com.ibm.storage.ess.ni.application.resource.NIVolumeGroup;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.ca.NIConfigurationAdvisor;
import com.ibm.storage.ess.ni.ca.NIHostType;
import com.ibm.storage.ess.ni.ca.NIImageHostAttachment;
import com.ibm.storage.ess.ni.exception.NIServerException;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.security.common.NIAuthenticationInfo;
import com.ibm.storage.hsg.ess.ESSNIEntryPoint;
import com.ibm.storage.hsg.ess.ESSNIResponse;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestHost  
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
	    services.disconnect();
	}
	
	@Test
	public void testListHostPorts(){
		try {
			// The raw Iterator yields Objects, which are printed through toString; only
			// NIServerException is caught, so any other exception reaches JUnit as an error and
			// not through Assert.fail.
			Iterator hostports = services.getHostConfigurationService().getSCSIHostPorts((NIESSID)ess.getID()).getResourceList().iterator();
			while(hostports.hasNext()){
				System.out.println(hostports.next());
			}
		} catch (NIServerException e) 
		{
			e.printStackTrace();
			Assert.fail("query hostports error.");
		}
	}

	@Test
	public void testListHostNames(){
		try 
		{
			// host_names.length is read directly, so a null array throws NullPointerException,
			// which the catch turns into a failure.
			String[] host_names = services.getHostConfigurationService().queryHostUserNames((NIESSID)ess.getID()).getHostUserNames();
			for(int i=0; i<host_names.length; i++ )
			{
				System.out.println(host_names[i]);
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			Assert.fail("query hosts error.");
		}
	}
	
	@Test
	public void testListHostAttachments()
	{
		try 
		{
			NIConfigurationAdvisor advisor = new NIConfigurationAdvisor(services);
			List<NIImageHostAttachment> image_hosts = advisor.getImageHostAttachments((NIESSID)ess.getID());
			for(NIImageHostAttachment image_host:image_hosts)
			{
				System.out.println(image_host);
				Vector<NISCSIHostPort> host_ports = image_host.getSCSIHostPorts();
				// Each port is printed tab-indented under the attachment it came from.
				for(NISCSIHostPort host_port:host_ports )
				{
					System.out.println("\t"+host_port);
				}
			}
			
		} catch (Exception e) 
		{
			e.printStackTrace();
			Assert.fail("query hosts error.");
		}
	}
	
	@Test
	public void testListVolumeGroup()
	{
		try 
		{
			// Volume group 0 is fetched first because getVolumeGroupVolumeList takes the
			// NIVolumeGroup object and not its number.
			ESSNIResponse volume_group_response = essni_entrypoint.getVolumeGroup(services, ess, 0);
			NIVolumeGroup volume_group =  (NIVolumeGroup)volume_group_response.getData();
			ESSNIResponse volume_list_response = essni_entrypoint.getVolumeGroupVolumeList(services, ess, volume_group);
			// getData is cast to a raw List, and its entries are printed in the order they come.
			Iterator vol_id_list = ((List)volume_list_response.getData()).iterator();
			while( vol_id_list.hasNext() )
			{
				System.out.println(vol_id_list.next());
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			Assert.fail("list volume group error.");
		}
	}

	@Test
	public void testHostTypePortProfile()
	{
		try 
		{
			ESSNIResponse response = essni_entrypoint.getHostTypes(services,"All");
			List<NIHostType> host_type_list = (List<NIHostType>)response.getData();
			// toArray with an array of the right size fills and returns that same array, in list
			// order.
			NIHostType[] host_types = host_type_list.toArray(new NIHostType[host_type_list.size()]);
			for( int i=0; i<host_types.length; i++ )
			{
				System.out.println(host_types[i].toString());
			}
		}catch (Exception e) 
		{
			e.printStackTrace();
			Assert.fail("List Port Profile error.");
		}
	}
	
	@Test
	public void testAddHostPort()
	{
		try 
		{
			NISCSIHostPort new_port = NIResourceFactory.newSCSIHostPort((NIESSID)ess.getID(), 1020202020L, "VMWare", "TestServer", "port of TestServer");
			NIConfigCreatedResult result = services.getHostConfigurationService().createHostPort(new_port);
			// The host type is set again and sent with modifyHostPort after creation; the printed
			// flag comes only from createHostPort, and the return value of modifyHostPort is not
			// read.
			new_port.setHostType("VMWare");
			services.getHostConfigurationService().modifyHostPort(new_port);
			System.out.println(result.isSuccessful());
		} catch (Exception e) 
		{
			e.printStackTrace();
			Assert.fail("add host port error.");
		}
	}
	
}
