package com.ibm.storage.ess.ni.application.event;

/**
 * An event reported by the storage management server.
 */
public interface NIEvent {
}
