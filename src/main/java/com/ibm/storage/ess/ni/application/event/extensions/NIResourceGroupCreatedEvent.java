package com.ibm.storage.ess.ni.application.event.extensions;

/**
 * A resource group was created.
 */
public interface NIResourceGroupCreatedEvent extends NIResourceGroupEvent {
}
