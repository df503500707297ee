// Stand-in for the management console's resource manager (RMC, not rebuilt here), through which the
// storage management server's agents read and change the resources of the storage image.
package com.ibm.rsct.rmcjni;

import com.ibm.rsct.util.CtStructuredData;

/**
 * The answer of one resource to an action run on it.
 */
public class McActionRsp {

	private final CtStructuredData[] data;

	public McActionRsp(CtStructuredData[] data) {
		this.data = data;
	}

	public CtStructuredData[] getData() {
		return data;
	}
}
