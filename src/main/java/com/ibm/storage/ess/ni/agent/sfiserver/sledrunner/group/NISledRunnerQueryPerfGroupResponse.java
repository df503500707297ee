/*
 * Decodes a performance-group query reply into NIPerformanceGroup objects. resolveImpl parses the
 * bytes into an NIOsSledPerfBuffer and checks its return code. It then builds one group when the
 * id is a performance-group ID, or one group per class entry otherwise, and getPerformanceGroups
 * returns the resulting array. The status code becomes 0 on success and 2 on any failure.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group.kpipe.NIOsSledPerfBuffer;
import com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group.kpipe.NIOsSledPerfClass;
import com.ibm.storage.ess.ni.application.resource.NIPerformanceGroup;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIPerformanceGroupID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.resource.NIPerformanceGroupImpl;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class NISledRunnerQueryPerfGroupResponse extends NISledRunnerPerfGroupResponse
{
	private static final Logger logger = NILoggerFactory.getLogger(NISledRunnerQueryPerfGroupResponse.class);

	/**
	 * The id picks single-group or all-groups decoding, and in the all-groups case only its ESS is
	 * used.
	 */
	protected NIResourceID id;
	protected NIOsSledPerfBuffer osSledPerfBuffer;

	/**
	 * Assigned only on a successful resolveImpl, so it stays null after any failure.
	 */
	protected NIPerformanceGroup[] perfGrps;

	public NISledRunnerQueryPerfGroupResponse(NIResourceID id)
	{
		super();

		this.id = id;
		this.osSledPerfBuffer = new NIOsSledPerfBuffer();
	}

	protected boolean resolveImpl(ByteBuffer buffer) throws Throwable
	{
		boolean result = false;

		try
		{
			osSledPerfBuffer.resolve(buffer);

			if (osSledPerfBuffer.returnCode == 0)
			{
				if (id instanceof NIPerformanceGroupID)
				{
					NIPerformanceGroupID perfGrpID = (NIPerformanceGroupID)id;

					NIOsSledPerfClass[] osPerfClasses = osSledPerfBuffer.perfCtrlMetaData.perfClasses;

					int classIndex = perfGrpID.getPerformanceGroupNumber();

					// An out-of-range group number leaves result false, so perfGrps stays unset
					// and the code becomes 2; for example, group 5 against a reply with 4 classes
					// fails.
					if (classIndex < osPerfClasses.length)
					{
						int profileIndex = osPerfClasses[classIndex].profileIndex;

						NIPerformanceGroupImpl nativePerfGrpImpl = new NIPerformanceGroupImpl(perfGrpID, profileIndex);

						logger.debug_general("Resolved performance group: " + nativePerfGrpImpl);

						perfGrps = new NIPerformanceGroup[] { nativePerfGrpImpl };

						result = true;
					}
				}
				else
				{
					ArrayList<NIPerformanceGroup> perfGrpList = new ArrayList<NIPerformanceGroup>();

					NIESSID essID = id.getESS();

					NIOsSledPerfClass[] osPerfClasses = osSledPerfBuffer.perfCtrlMetaData.perfClasses;

					for(int i = 0; i < osPerfClasses.length; i++)
					{
						NIOsSledPerfClass osPerfClass = osPerfClasses[i];

						// Each group ID is built from the class index carried in the reply, not
						// from the loop position.
						NIPerformanceGroupID nativePerfGrpId = new NIPerformanceGroupID(essID, osPerfClass.classIndex);

						NIPerformanceGroupImpl nativePerfGrpImpl = new NIPerformanceGroupImpl(nativePerfGrpId, osPerfClass.profileIndex);

						perfGrpList.add(nativePerfGrpImpl);

						logger.debug_general("Resolved performance group: " + nativePerfGrpImpl);
					}

					perfGrps = (NIPerformanceGroup[])perfGrpList.toArray(new NIPerformanceGroup[0]);

					result = true;
				}
			}
			else
			{
				logger.error("Microcode returns an internal error code : " + osSledPerfBuffer.returnCode);
			}
		}
		finally
		{
			// Runs even when parsing throws, so a short or malformed buffer still records code 2
			// before the exception reaches resolve in the base class.
			setCode(result ? 0 : 2);
		}

		return result;
	}

	public NIPerformanceGroup[] getPerformanceGroups()
	{
		return perfGrps;
	}
}
