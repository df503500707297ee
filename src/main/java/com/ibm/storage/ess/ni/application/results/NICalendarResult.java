package com.ibm.storage.ess.ni.application.results;

/**
 * The clock of a storage system part.
 */
public interface NICalendarResult extends NIResult {
}
