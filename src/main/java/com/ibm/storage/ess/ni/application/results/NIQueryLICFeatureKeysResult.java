package com.ibm.storage.ess.ni.application.results;

/**
 * The licensed feature keys installed on a storage image.
 */
public interface NIQueryLICFeatureKeysResult extends NIResult {
}
