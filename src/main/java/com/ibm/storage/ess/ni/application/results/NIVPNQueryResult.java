package com.ibm.storage.ess.ni.application.results;

/**
 * State of the remote support VPN.
 */
public interface NIVPNQueryResult extends NIResult {
}
