package com.ibm.storage.ess.ni.application.results;

/**
 * Attributes of a copy relationship.
 */
public interface NIAttribute {
}
