/*
 * Read-only view of a user group resource: its name and description, plus the inherited ID.
 */
package com.ibm.storage.ess.ni.application.resource;

/**
 * A user group.
 */
public interface NIUserGroup extends NIResource {

	public String getName();

	public String getDescription();
}
