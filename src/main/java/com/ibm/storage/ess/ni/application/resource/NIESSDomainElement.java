package com.ibm.storage.ess.ni.application.resource;

/**
 * An element of the storage domain that a connection can be tested to.
 */
public interface NIESSDomainElement {
}
