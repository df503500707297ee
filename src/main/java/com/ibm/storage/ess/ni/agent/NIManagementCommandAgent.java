package com.ibm.storage.ess.ni.agent;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.commandagent.NICommandAgentStartupException;
import com.ibm.storage.ess.ni.commandagent.common.NIServicesInterface;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandProcessorMonitor;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NICommandReceiver;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIDefaultCommandScheduler;
import com.ibm.storage.ess.ni.commandagent.infrastructure.NIMRCommandCommunicator;
import com.ibm.storage.ess.ni.eventManager.client.NIEventServer;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterException;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

/**
 * Base of the command agents of the management console's server: once started, it takes the
 * commands that arrive at its message router address, schedules them on its command processors
 * and runs each on the service object the command names, sending the response back.
 */
public abstract class NIManagementCommandAgent {

	private static final Logger logger = NILoggerFactory.getLogger(NIManagementCommandAgent.class);

	/** Number of command processors. */
	private static final int PROCESSORS = 4;

	protected final NIEventServer eventServer;

	/** The service objects the agent runs commands on; a subclass sets them before start(). */
	protected final Services cmdAgent = new Services();

	private final NIMessageRouterAddress address;

	private NIMRCommandCommunicator communicator;
	private NICommandProcessorMonitor monitor;
	private NICommandReceiver receiver;

	/**
	 * @param address the message router address the agent takes commands at
	 */
	protected NIManagementCommandAgent(NIEventServer eventServer, NIMessageRouterAddress address) {
		this.eventServer = eventServer;
		this.address = address;
	}

	/**
	 * Connects to the message router and starts taking commands.
	 */
	public void start() throws NICommandAgentStartupException {
		communicator = new NIMRCommandCommunicator(address);
		try {
			communicator.connect();
		} catch (NIMessageRouterException e) {
			throw new NICommandAgentStartupException("Cannot connect to the message router at " + address, e);
		}
		NIDefaultCommandScheduler scheduler = new NIDefaultCommandScheduler(PROCESSORS);
		monitor = new NICommandProcessorMonitor(scheduler, cmdAgent, communicator);
		monitor.startProcessors();
		receiver = new NICommandReceiver(scheduler, communicator);
		receiver.start();
		logger.debug_general("Command agent started at " + address);
	}

	/**
	 * Stops taking commands and disconnects from the message router.
	 */
	public void stop() {
		// A receiver is set only after start() got past the connect, so stop() before start() or
		// after a failed connect does nothing.
		if (receiver != null) {
			// The receiver stops first, so no new command is queued while the processors wind
			// down. Disconnecting last lets running commands still send their responses.
			receiver.shutdown();
			monitor.stopProcessors();
			communicator.disconnect();
		}
	}

	/**
	 * The service objects of the agent, looked up by the service name a command carries: the
	 * name of the object's class or of an interface it implements.
	 */
	public static class Services implements NIServicesInterface {

		private Object[] services = new Object[0];

		/**
		 * Keeps the given array itself, not a copy. Its order is the lookup order.
		 */
		public void setServiceClasses(Object[] services) {
			this.services = services;
		}

		/**
		 * The first object in array order whose class, a superclass, or an interface one of them
		 * declares directly has this name wins. Null entries are skipped. Null when none matches.
		 */
		public Object getService(String serviceName) {
			for (int i = 0; i < services.length; i++) {
				for (Class c = services[i] == null ? null : services[i].getClass(); c != null; c = c.getSuperclass()) {
					if (c.getName().equals(serviceName)) {
						return services[i];
					}
					// Only the interfaces each class declares directly are compared, not the
					// interfaces those extend.
					Class[] interfaces = c.getInterfaces();
					for (int j = 0; j < interfaces.length; j++) {
						if (interfaces[j].getName().equals(serviceName)) {
							return services[i];
						}
					}
				}
			}
			return null;
		}
	}
}
