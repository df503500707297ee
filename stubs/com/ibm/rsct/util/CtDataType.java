// Stand-in for a data-type class of the management console's resource manager (RMC, not rebuilt
// here): an attribute or action value as the resource manager stand-in keeps and sends it.
package com.ibm.rsct.util;

/**
 * A value of a resource attribute or of an action's data. Its text (toString) is the form the
 * stand-in's data file writes and select strings compare.
 */
public abstract class CtDataType {

	public abstract String toString();
}
