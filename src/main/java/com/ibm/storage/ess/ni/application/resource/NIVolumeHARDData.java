package com.ibm.storage.ess.ni.application.resource;

import java.util.Vector;

/**
 * The HARD extents ({@link com.ibm.storage.ess.ni.application.results.NIFbHARDExtent}) of a
 * fixed block volume.
 */
public interface NIVolumeHARDData extends NIResource {

	/**
	 * Raw Vector; each element is expected to be an NIFbHARDExtent.
	 */
	public Vector getHARDList();

	public void setHARDList(Vector hardList);
}
