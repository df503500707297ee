/*
 * Builds the request bytes for a performance-group query: both constructors set subcommand 0 in a
 * new buffer, the group form also sets classIndex to the group number, and getRequestData
 * serializes it.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group;

import com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group.kpipe.NIOsSledPerfBuffer;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;

public class NISledRunnerQueryPerfGroupRequest extends NISledRunnerPerfGroupRequest
{
	private NIOsSledPerfBuffer osSledPerfBuffer = new NIOsSledPerfBuffer();

	/**
	 * Query all performance groups within requested ESS
	 * @param essId
	 */
	public NISledRunnerQueryPerfGroupRequest(NIESSID essId)
	{
		osSledPerfBuffer.subcommand = 0;
	}

	/**
	 * Query specific performance group
	 * @param perfGrpId
	 */
	public NISledRunnerQueryPerfGroupRequest(NIPerformanceGroupID perfGrpId)
	{
		osSledPerfBuffer.subcommand = 0;
		osSledPerfBuffer.classIndex = perfGrpId.getPerformanceGroupNumber();
	}

	@Override
	public byte[] getRequestData()
	{
		// Serializes the whole buffer, including the input and metadata blocks, so the request
		// always has the full length from getSize.
		return osSledPerfBuffer.toByteArray();
	}
}
