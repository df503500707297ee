// Does the part of the management console's server (not rebuilt here) that loads the storage
// management library's console agents, on the stand-ins: see the README, "Console agents example".
// Run from the repository root after `mvn -q compile dependency:build-classpath
// -Dmdep.outputFile=target/cp.txt`:  java -cp target/classes:$(cat target/cp.txt) examples/HmcServerExample.java

import com.ibm.storage.ess.ni.agent.hmc.NIHMCCommandAgent;
import com.ibm.storage.ess.ni.application.resource.NIUserGroup;
import com.ibm.storage.ess.ni.application.results.NIClientDescriptor;
import com.ibm.storage.ess.ni.command.extensions.NICommand;
import com.ibm.storage.ess.ni.command.extensions.NICommandAddress;
import com.ibm.storage.ess.ni.command.extensions.NICommandID;
import com.ibm.storage.ess.ni.command.extensions.NICommandTransporter;
import com.ibm.storage.ess.ni.communication.extensions.common.NIClientConnectionToken;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.eventManager.server.NIEventServerImpl;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterChannel;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterFactory;
import com.ibm.storage.ess.ni.messageRouter.NIRoutingTableFile;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;
import com.ibm.storage.ess.ni.resource.NIUserGroupImpl;
import com.ibm.storage.ess.ni.security.common.NIAuthorizationInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

public class HmcServerExample {

	public static void main(String[] args) throws Exception {
		// The server's settings: routes, resource manager data, a temporary offload folder.
		System.setProperty("RoutingTableFileProperty", "src/main/resources/messageRouter/routingTable.txt");
		System.setProperty("sra.rmc.data", "stubs/rmc-data");
		File offload = Files.createTempDirectory("offload").toFile();
		offload.deleteOnExit();
		System.setProperty("essni.offload.dir", offload.getPath() + "/");
		new NIRoutingTableFile(System.getProperty("RoutingTableFileProperty")).readRoutingTableFile();

		// As the console's server: event server, the agent's message router address, the
		// communication server with one client logged in, then start().
		NIMessageRouterAddress agentAddress = new NIMessageRouterAddress(20, "server0");
		NICommunicationServer commServer = new NICommunicationServer();
		NIClientConnectionToken token = new NIClientConnectionToken("DSCLI", "7.9");
		NIUserGroup[] admin = { new NIUserGroupImpl("Administrator", null, null) };
		commServer.clientConnected(token, new NIClientDescriptor(InetAddress.getLoopbackAddress(), "admin", admin, null,
				token.toString(), "*", token.getClientType(), token.getClientVersion()));
		NIHMCCommandAgent agent = new NIHMCCommandAgent(new NIEventServerImpl(), agentAddress, commServer);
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
		NICommand request = new NICommand(new NICommandID(token, 1), address, "com.ibm.storage.ess.ni.services.NIESSNIService",
				"getConnectedClients", new Class[0], new Object[0], new NIAuthorizationInfo("admin", admin, "*"), -1, 0, true);
		client.getNIMessageRouterOutputStream().send(agentAddress, new NICommandTransporter(request));
		NICommand reply = ((NICommandTransporter) client.getNIMessageRouterInputStream().readObject()).getCommand();
		System.out.println("NIESSNIService.getConnectedClients -> "
				+ (reply.getException() != null ? reply.getException() : Arrays.asList((Object[]) reply.getResult())));
		System.exit(0);
	}
}
