package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * A volume event.
 */
public interface NIVolumeEvent extends NIEvent {
}
