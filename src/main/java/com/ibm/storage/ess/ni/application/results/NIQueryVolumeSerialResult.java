package com.ibm.storage.ess.ni.application.results;

/**
 * The serial numbers of the volumes of an LSS.
 */
public interface NIQueryVolumeSerialResult extends NIResult {
}
