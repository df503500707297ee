// Stand-in for the management console's resource manager (RMC, not rebuilt here), through which the
// storage management server's agents read and change the resources of the storage image.
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CtStructuredData;

/**
 * One answer of an action run on a resource class.
 */
public class McClassActionRsp {

	private final CtStructuredData[] data;

	public McClassActionRsp(CtStructuredData[] data) {
		this.data = data;
	}

	public CtStructuredData[] getData() {
		return data;
	}
}
