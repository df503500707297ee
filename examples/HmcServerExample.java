// Does the part of the management console's server (not rebuilt here) that loads the storage
// management library's console agents, on the stand-ins: see the README, "Console agents example".
// Run from the repository root after `mvn -q compile dependency:build-classpath
// -Dmdep.outputFile=target/cp.txt`:  java -cp target/classes:$(cat target/cp.txt) examples/HmcServerExample.java

import com.ibm.storage.ess.ni.agent.hmc.NIHMCCommandAgent;
import com.ibm.storage.ess.ni.agent.sfiserver.NILogicalConfigurationServiceAgent;
import com.ibm.storage.ess.ni.application.resource.NIVolume;
import com.ibm.storage.ess.ni.application.results.NIConfigCreatedResult;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHARDResult;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandAddress;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.command.extensions.NICommandTransporter;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.eventManager.server.NIEventServerImpl;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIExtentPoolID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.iou.NIIou;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterChannel;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTableFile;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.option.config.NIDataTypeBlock512;
import com.ibm.storage.ess.ni.option.config.NIVolumeTypeFixedBlockBase;
import com.ibm.storage.ess.ni.resource.NIUserGroupImpl;
import com.ibm.storage.ess.ni.resource.NIVolumeImpl;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

public class HmcServerExample {

	/**
	 * Casts every element to NIVolume, so a result list holding any other type fails here with
	 * ClassCastException.
	 */
	private static void printVolumes(NIConfigQueryResult volumes) {
		System.out.println("getVolumes -> " + volumes.getResourceList().size() + " volumes:");
		for (Object volume : volumes.getResourceList()) {
			System.out.println("  " + ((NIVolume) volume).getID() + " " + ((NIVolume) volume).getUserName());
		}
	}

	public static void main(String[] args) throws Exception {
		// The server's settings: routes, resource manager data, a temporary offload folder.
		System.setProperty("RoutingTableFileProperty", "src/main/resources/messageRouter/routingTable.txt");
		System.setProperty("sra.rmc.data", "stubs/rmc-data");
		File offload = Files.createTempDirectory("offload").toFile();
		// The folder is removed at exit only if it is empty by then.
		offload.deleteOnExit();
		// The offload folder is given with a trailing "/".
		System.setProperty("essni.offload.dir", offload.getPath() + "/");
		// Reads the routing table named by the property just set, so the routes are loaded before
		// the agent and the client channel are created below.
		new NIRoutingTableFile(System.getProperty("RoutingTableFileProperty")).readRoutingTableFile();

		// As the console's server: event server, the agent's message router address, the
		// communication server with one client logged in, then start().
		NIMessageRouterAddress agentAddress = new NIMessageRouterAddress(20, "server0");
		NICommunicationServer commServer = new NICommunicationServer();
		NIClientConnectionToken token = new NIClientConnectionToken("DSCLI", "7.9");
		NIUserGroup[] admin = { new NIUserGroupImpl("Administrator", null, null) };
		// The request below carries this same token in its command id, and the same user name and
		// groups in its authorization info.
		commServer.clientConnected(token, new NIClientDescriptor(InetAddress.getLoopbackAddress(), "admin", admin, null,
				token.toString(), "*", token.getClientType(), token.getClientVersion()));
		NIHMCCommandAgent agent = new NIHMCCommandAgent(new NIEventServerImpl(), agentAddress, commServer);
		// The agent only starts after the client is logged in on the communication server it is
		// given.
		agent.start();
		System.out.println("NIHMCCommandAgent started at " + agentAddress);

		// The client's request through the message router and command processing to the ESSNI
		// service agent.
		NIMessageRouterAddress clientAddress = new NIMessageRouterAddress(21, "server0");
		NIMessageRouterChannel client = NIMessageRouterFactory.getInstanceOf().createNIMessageRouterChannel(
				clientAddress.getProcessChannelID());
		NICommandAddress address = new NICommandAddress();
		address.setDestinationAddress(agentAddress);
		address.setReturnAddress(clientAddress);
		// Calls getConnectedClients with no arguments, as user "admin" in the Administrator group.
		NICommand request = new NICommand(new NICommandID(token, 1), address, "com.ibm.storage.ess.ni.services.NIESSNIService",
				"getConnectedClients", new Class[0], new Object[0], new NIAuthorizationInfo("admin", admin, "*"), -1, 0, true);
		client.getNIMessageRouterOutputStream().send(agentAddress, new NICommandTransporter(request));
		// The reply is read from the client channel's input stream, the return address set above.
		NICommand reply = ((NICommandTransporter) client.getNIMessageRouterInputStream().readObject()).getCommand();
		System.out.println("NIESSNIService.getConnectedClients -> "
				+ (reply.getException() != null ? reply.getException() : Arrays.asList((Object[]) reply.getResult())));

		// The logical configuration service agent on the resource manager stand-in, and one
		// query through NICpssddInterface to the channel interface stand-in.
		NILogicalConfigurationServiceAgent lcsa = new NILogicalConfigurationServiceAgent();
		NIESSID image = new NIESSID("IBM.2107-75FA121");
		printVolumes(lcsa.getVolumes(image));
		NIVolumeID newVolume = new NIVolumeID(new NILSSID(image, 0x10), 0x10);
		NIConfigCreatedResult[] created = lcsa.createVolumes(new NIVolume[] { new NIVolumeImpl(newVolume, "example_vol",
				new NIExtentPoolID(image, 0), NIDataTypeBlock512.Option, NIVolumeTypeFixedBlockBase.Option, 2097152, 0, 1) });
		System.out.println("createVolumes " + newVolume + " -> successful " + created[0].isSuccessful() + ", code "
				+ created[0].getCode());
		// Queried again so that the created volume shows in the list.
		printVolumes(lcsa.getVolumes(image));
		NIQueryVolumeHARDResult[] hard = lcsa.queryVolumeHARD(new NIVolumeID[] { new NIVolumeID(image, "1000") });
		// The result is an IOU of the channel interface's answer.
		System.out.println("queryVolumeHARD(1000) -> " + Arrays.asList((Object[]) ((NIIou) hard[0]).redeem()));
		// Exits explicitly rather than returning from main, so threads left running by the agent
		// or router do not keep the process up; the offload folder's delete-on-exit still runs.
		System.exit(0);
	}
}
