package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * A resource group event.
 */
public interface NIResourceGroupEvent extends NIEvent {
}
