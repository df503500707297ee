package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.resource.NIResource;
import com.ibm.storage.ess.ni.application.results.NIConfigQueryResult;
import java.util.ArrayList;
import java.util.List;

/**
 * Resources, or resource ids, answering a configuration query.
 */
public class NIConfigQueryResultImpl extends NIResultImpl implements NIConfigQueryResult {

	private static final long serialVersionUID = 1L;

	private final List resources;

	/**
	 * @param resources the resources or resource ids found; null for a failed query
	 */
	public NIConfigQueryResultImpl(List resources, boolean successful, long code) {
		super(successful, code);
		this.resources = resources;
	}

	public List getResourceList() {
		return resources;
	}

	/**
	 * The ids of the listed resources; an entry that already is an id is given as it is.
	 */
	public List getResourceIDs() {
		List ids = new ArrayList();
		// A null list gives an empty id list, not null.
		for (int i = 0; resources != null && i < resources.size(); i++) {
			Object o = resources.get(i);
			// Lists may mix resources and ids. Anything that is not a resource is passed through
			// unchanged.
			ids.add(o instanceof NIResource ? ((NIResource) o).getID() : o);
		}
		return ids;
	}
}
