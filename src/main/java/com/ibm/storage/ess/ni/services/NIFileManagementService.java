package com.ibm.storage.ess.ni.services;

/**
 * The console's file management service: exports files of the console and of the storage servers
 * to clients and imports clients' files.
 */
public interface NIFileManagementService {
}
