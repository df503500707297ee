/*
 * Wraps the raw response bytes in a ByteBuffer and passes them to the subclass's resolveImpl. Any
 * Throwable it raises is logged and turned into a false result.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.group;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.sledrunner.common.NISledRunnerResponse;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;

import java.nio.ByteBuffer;

public abstract class NISledRunnerPerfGroupResponse extends NISledRunnerResponse
{
	private static final Logger logger = NILoggerFactory.getLogger(NISledRunnerPerfGroupResponse.class);

	public boolean resolve(byte[] responseData)
	{
		boolean result = false;

		try
		{
			ByteBuffer buffer = ByteBuffer.wrap(responseData);

			result = resolveImpl(buffer);
		}
		catch(Throwable e)
		{
			logger.error("Error occurs while resolving response data.");
			logger.throwable(e);
		}

		return result;
	}

	/**
	 * Subclasses read fields from the buffer in order, and returning false and throwing both make
	 * resolve report failure.
	 */
	protected abstract boolean resolveImpl(ByteBuffer buffer) throws Throwable;
}
