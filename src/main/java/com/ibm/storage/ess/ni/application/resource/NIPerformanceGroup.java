package com.ibm.storage.ess.ni.application.resource;

/**
 * A performance group of a storage image.
 */
public interface NIPerformanceGroup extends NIResource {
}
