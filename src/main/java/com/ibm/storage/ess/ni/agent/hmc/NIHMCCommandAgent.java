package com.ibm.storage.ess.ni.agent.hmc;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.NIManagementCommandAgent;
import com.ibm.storage.ess.ni.agent.hmc.ekm.NIEKMHeartbeatThread;
import com.ibm.storage.ess.ni.commandagent.NICommandAgentStartupException;
import com.ibm.storage.ess.ni.communication.extensions.server.NICommunicationServer;
import com.ibm.storage.ess.ni.emailer.NIEmailerClient;
import com.ibm.storage.ess.ni.eventManager.client.NIEventServer;
import com.ibm.storage.ess.ni.eventManager.server.NIEventServerImpl;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.messageRouter.common.NIMessageRouterAddress;

/**
 * Makes the Domain Service Layer available to the Command Server
 */
public class NIHMCCommandAgent extends NIManagementCommandAgent {

    static Class hmcCommandAgentClass;

    /**
     * The class is loaded by name through loadClass, so a missing class fails initialization with
     * NoClassDefFoundError.
     */
    private static final Logger logger = NILoggerFactory.getLogger(hmcCommandAgentClass == null ?
            (hmcCommandAgentClass = loadClass("com.ibm.storage.ess.ni.agent.hmc.NIHMCCommandAgent")) : hmcCommandAgentClass);

    /**
     * Stays null until start, and stays null after start when the simulator property is not
     * "false".
     */
    NIDomainServiceAgent dsa = null;
    NICommunicationServer commServer = null;

    /**
     * Creates the agent, note that the serviceAgent is not available via this method.
     * The serviceAgent is available once the method start() is called.
     */
    public NIHMCCommandAgent(NIEventServer eventServer, NIMessageRouterAddress clientMessageRouterAddress, NICommunicationServer commServer) {
        super(eventServer, clientMessageRouterAddress);
        this.commServer = commServer;
    }


    /**
     * Stops the command server
     */
    public void stop() {
        super.stop();
    }

    /**
     * Registers the service objects, starts the EKM heartbeat thread and starts the command server.
     *
     * @throws com.ibm.storage.ess.ni.commandagent.NICommandAgentStartupException - exception type thrown if there is problem starting command server
     */
    public void start() throws NICommandAgentStartupException {
        NIDomainServiceAgent niciImAgentService = null;
        //NID -- This property decides whether the DomainServiceAgent is created
        String simulator = System.getProperty("com.ibm.storage.ess.ni.agent.SimulatorProperty", "false");

        // Exact, case-sensitive match: any other value, including "FALSE", skips creating the
        // domain service. A null dsa is then handed to every consumer below.
        if (simulator.compareTo("false") == 0) {
            dsa = new NIDomainServiceAgent(cmdAgent);
            niciImAgentService = dsa;
        }

        // NID -- To set the Services Objects in the commandAgent object. If there are addition servces need to be exposed to the CLI, corresponding ESSNI Service object can be added here.
        cmdAgent.setServiceClasses(new Object[]{
                dsa,
                eventServer,
                niciImAgentService,
                NIHMCPhysicalConfigurationServiceAgent.getInstance(),
                new NIPersistentDataServiceAgent(),
                new NIESSNIServiceAgent(commServer),
                new NIEKMServiceAgent(dsa),
                new NIDiagnosticControlServiceAgent(),
                new NIFileManagementServiceAgent(dsa)
        });

        //
        // The event server needs an instance of the domain service to
        // get things done.
        //

        ((NIEventServerImpl) eventServer).setDomainService(dsa);

        //
        // Set the Domain Service Agent for the Emailer.
        //
        NIEmailerClient.getInstance().setDomainService(dsa);

        // start ekm heartbeat thread
        NIEKMHeartbeatThread ekmHeartbeatThread = NIEKMHeartbeatThread.getNIEKMHeartbeatThread();
        // The agent must be set before the thread starts so the first heartbeat has it.
        ekmHeartbeatThread.setDomainServiceAgent(dsa);
        ekmHeartbeatThread.start();
        logger.debug_general("EKM Heartbeat Thread Started");

        // The command server starts last, so the services, event server, emailer and heartbeat are
        // wired before it runs.
        super.start();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
