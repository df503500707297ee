package com.ibm.storage.ess.ni.application.resource;

/**
 * A pack of disk drive modules installed in a storage facility.
 */
public interface NIDDMPack {
}
