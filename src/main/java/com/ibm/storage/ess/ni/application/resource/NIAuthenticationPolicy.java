package com.ibm.storage.ess.ni.application.resource;

/**
 * An authentication policy of the storage management server.
 */
public interface NIAuthenticationPolicy extends NIResource {
}
