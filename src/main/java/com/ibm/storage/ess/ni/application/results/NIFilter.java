package com.ibm.storage.ess.ni.application.results;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Conditions a query applies to the resources it finds, each a getter name and the value it
 * must return.
 */
public class NIFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> matches = new LinkedHashMap<String, Object>();

	/**
	 * Keeps only resources whose getter of the given name returns a value equal to the given one.
	 */
	public void addMatchFilter(String getter, Object value) {
		// A second match for the same getter replaces the first.
		matches.put(getter, value);
	}

	/**
	 * @return whether the resource passes every match of this filter; a getter the resource lacks
	 *         fails the match
	 */
	public boolean matches(Object resource) {
		for (Map.Entry<String, Object> match : matches.entrySet()) {
			try {
				Object value = resource.getClass().getMethod(match.getKey()).invoke(resource);
				// Null matches only null; an Integer 1 does not equal a Long 1, so value types
				// must agree.
				if (value == null ? match.getValue() != null : !value.equals(match.getValue())) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
		// An empty filter passes every resource.
		return true;
	}
}
