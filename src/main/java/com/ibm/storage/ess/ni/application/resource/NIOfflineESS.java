package com.ibm.storage.ess.ni.application.resource;

/**
 * A storage image of an offline storage facility.
 */
public interface NIOfflineESS extends NIESS {
}
