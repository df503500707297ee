package com.ibm.storage.ess.ni.eventManager.client;

/**
 * The server's event server, which a command agent offers to clients as one of its services.
 */
public interface NIEventServer {
}
