package com.ibm.storage.ess.ni.agent.hmc.ekm;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Ports the console opens to encryption key servers; a port is enabled once, before the first
 * connection to it.
 */
public class NIEKMPort {
    private static final Logger logger = NILoggerFactory.getLogger(NIEKMPort.class);

    /**
     * Ports enabled so far, guarded by the class lock of enable.
     */
    private static final Set enabledPorts = new HashSet();

    /**
     * Enables the port for key server connections.
     *
     * @throws IllegalArgumentException if the port is outside 1 to 65535
     */
    public static synchronized void enable(int port) {
        if (port < 1 || port > 65535) {
            throw new IllegalArgumentException("EKM port out of range: " + port);
        }
        // add returns false for a port already in the set, so repeated calls do nothing and log
        // nothing.
        if (enabledPorts.add(new Integer(port))) {
            logger.debug_general("EKM port " + port + " enabled");
        }
    }
}
