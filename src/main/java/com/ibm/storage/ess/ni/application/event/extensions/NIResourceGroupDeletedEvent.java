package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * A resource group was deleted.
 */
public interface NIResourceGroupDeletedEvent extends NIResourceGroupEvent {
}
