package com.ibm.storage.ess.ni.services;

/**
 * User accounts, passwords, authentication policies and the audit log of the storage management
 * server.
 */
public interface NISecurityService {
}
