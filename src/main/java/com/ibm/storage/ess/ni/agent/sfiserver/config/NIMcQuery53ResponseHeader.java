package com.ibm.storage.ess.ni.agent.sfiserver.config;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;

/**
 * The 32-byte header that starts the output data of the query 53 (repository allocation)
 * response. Big-endian, offsets from the start of the output data: 0-3 length of the data
 * including this header, 4-5 number of pool summary entries that follow the header, 6-7 offset
 * of the detailed information (0 when there is none).
 */
public class NIMcQuery53ResponseHeader {

	public static final int SIZE = 32;

	private final int lengthOfData;

	private final int countOfPools;

	private final int offsetOfDetailedInfo;

	private NIMcQuery53ResponseHeader(int lengthOfData, int countOfPools, int offsetOfDetailedInfo) {
		this.lengthOfData = lengthOfData;
		this.countOfPools = countOfPools;
		this.offsetOfDetailedInfo = offsetOfDetailedInfo;
	}

	/**
	 * Reads the output data of the current entry, so data must already be positioned on the query
	 * 53 response.
	 */
	public static NIMcQuery53ResponseHeader extractHeader(NIResponseData data) {
		int at = data.getIndexToOutputData();
		return new NIMcQuery53ResponseHeader(data.getIntValueFromByteArray(at, 4),
				data.getIntValueFromByteArray(at + 4, 2), data.getIntValueFromByteArray(at + 6, 2));
	}

	public int getLengthOfData() {
		return lengthOfData;
	}

	public int getCountOfPools() {
		return countOfPools;
	}

	/**
	 * @return the index of the detailed information in the response data, or -1 when it is
	 *         missing or does not fit in the data
	 */
	static int getIndexToDetailedInfo(NIResponseData data, int size) {
		NIMcQuery53ResponseHeader header = extractHeader(data);
		// Refuses an offset inside the header, which includes 0 for none, and detail running past
		// the stated length; e.g. offset 32 with size 24 needs a length of at least 56.
		if (header.offsetOfDetailedInfo < SIZE || header.offsetOfDetailedInfo + size > header.lengthOfData) {
			return -1;
		}
		// The offset counts from the start of the output data, not of the raw bytes.
		return data.getIndexToOutputData() + header.offsetOfDetailedInfo;
	}

	public String toString() {
		return "NIMcQuery53ResponseHeader: [lengthOfData: " + lengthOfData + ", countOfPools: " + countOfPools
				+ ", offsetOfDetailedInfo: " + offsetOfDetailedInfo + "]";
	}
}
