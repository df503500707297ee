package com.ibm.storage.ess.ni.application.resource;

/**
 * A storage facility as it is known before it is configured: its storage images are offline
 * descriptions only.
 */
public interface NIOfflineStorageFacility extends NIStorageFacility {
}
