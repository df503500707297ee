package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * A storage image event.
 */
public interface NIESSEvent extends NIEvent {
}
