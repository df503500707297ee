package com.ibm.storage.ess.ni.application.results;

/**
 * A host port login seen by the storage image.
 */
public interface NILoginDescriptor {
}
