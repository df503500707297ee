package com.ibm.storage.ess.ni.application.results;

/**
 * The user-given name of the storage complex.
 */
public interface NIStoragePlexUserNameResult extends NIResult {
}
