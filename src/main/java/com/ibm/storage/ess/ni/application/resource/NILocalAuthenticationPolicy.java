package com.ibm.storage.ess.ni.application.resource;

/**
 * An authentication policy whose user accounts and password settings the storage management
 * server keeps itself.
 */
public interface NILocalAuthenticationPolicy extends NIAuthenticationPolicy {
}
