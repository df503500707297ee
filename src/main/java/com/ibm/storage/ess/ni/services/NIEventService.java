package com.ibm.storage.ess.ni.services;

/**
 * Events of the storage management server.
 */
public interface NIEventService {
}
