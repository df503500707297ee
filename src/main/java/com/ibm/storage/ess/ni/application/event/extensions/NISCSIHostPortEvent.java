package com.ibm.storage.ess.ni.application.event.extensions;

import com.ibm.storage.ess.ni.application.event.NIEvent;

/**
 * A SCSI host port event.
 */
public interface NISCSIHostPortEvent extends NIEvent {
}
