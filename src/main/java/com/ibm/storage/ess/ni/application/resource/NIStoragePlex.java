package com.ibm.storage.ess.ni.application.resource;

/**
 * The storage complex a storage facility belongs to.
 */
public interface NIStoragePlex extends NIResource {
}
