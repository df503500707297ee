package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;

/**
 * Version 2 of the detailed information of the query 53 response, read in the layout of
 * version 1.
 */
public class NIMcQuery53ResponseDetailedInfoVer2 extends NIMcQuery53ResponseDetailedInfoVer1 {

	public NIMcQuery53ResponseDetailedInfoVer2(int poolID) {
		super(poolID);
	}

	private NIMcQuery53ResponseDetailedInfoVer2(NIResponseData data, int at) {
		super(data, at);
	}

	/**
	 * Hides the version 1 factory so the result is a Ver2; both read the same 24 bytes.
	 */
	public static NIMcQuery53ResponseDetailedInfoVer1 extractDetailedInfo(NIResponseData data) {
		int at = NIMcQuery53ResponseHeader.getIndexToDetailedInfo(data, SIZE);
		return at < 0 ? null : new NIMcQuery53ResponseDetailedInfoVer2(data, at);
	}
}
