package com.ibm.storage.ess.ni.application.results;

/**
 * Outcome of a remote support VPN request.
 */
public interface NIVPNResult extends NIResult {
}
