/*
 * Adapts CopyPair's natural ordering for APIs that take a Comparator.
 */
package com.ibm.hsg.sra.ct.ds;

import java.util.Comparator;

public class CopyPairComparator implements Comparator<CopyPair> {

	public int compare(CopyPair rc1, CopyPair rc2) {
		return rc1.compareTo(rc2);
	}

}
