package com.ibm.storage.ess.ni.agent.sfiserver.fb;

import com.ibm.storage.ess.ni.agent.sfiserver.utility.NIByteArrayServices;
import com.ibm.storage.ess.ni.application.results.NIFbHARDExtent;

/**
 * The LUN HARD ioctl of the FB component, sent to apply (command 2) or query (command 3) the HARD
 * extents of one volume; the reply has the same layout. Big-endian: 0-3 ESSNI tag ID, 4 LSS,
 * 5 volume, 6 extent format, 7 reserved, 8-9 length of one extent specification, 10-11 number of
 * extents, 12-15 length of the extent data, 16-19 sub-error type (0 on success), then the
 * extents.
 */
public class NIFbIoctlLunHard {

	public static final int MAX_EXTENTS = 32;

	/**
	 * Tag, LSS, volume, format, reserved, two lengths, extent count and sub-error:
	 * 4+1+1+1+1+2+2+4+4 = 20.
	 */
	private static final int HEADER_SIZE = 20;

	public int essniTagID;

	public byte lssNum;

	public byte volNum;

	public byte extentFormat;

	public short extentSpecificationLen;

	public short numExtents;

	public int extentDataLen;

	public ErrorData errorData = new ErrorData();

	public NIFbHARDExtent[] hardExtents = new NIFbHARDExtent[MAX_EXTENTS];

	public NIFbIoctlLunHard() {
	}

	/**
	 * Reads an ioctl from its bytes.
	 */
	NIFbIoctlLunHard(byte[] bytes) {
		NIFbResponseData data = new NIFbResponseData(bytes);
		essniTagID = data.getIntValueFromByteArray(0, 4);
		lssNum = bytes[4];
		volNum = bytes[5];
		extentFormat = bytes[6];
		// The wire values are unsigned; cast to short, values from 0x8000 up turn negative.
		extentSpecificationLen = (short) data.getIntValueFromByteArray(8, 2);
		numExtents = (short) data.getIntValueFromByteArray(10, 2);
		extentDataLen = data.getIntValueFromByteArray(12, 4);
		errorData.subErrorType = data.getIntValueFromByteArray(16, 4);
		// Reads at most MAX_EXTENTS extents whatever the count says; the slots past the count stay
		// null.
		for (int i = 0; i < numExtents && i < MAX_EXTENTS; i++) {
			byte[] extent = new byte[NIFbHARDExtent.SIZE];
			System.arraycopy(bytes, HEADER_SIZE + i * NIFbHARDExtent.SIZE, extent, 0, NIFbHARDExtent.SIZE);
			hardExtents[i] = new NIFbHARDExtent(extent);
		}
	}

	/**
	 * @return the ioctl with its first numExtents extents (at most {@link #MAX_EXTENTS})
	 */
	public byte[] toByteArray() {
		// Clamps the count to 0..MAX_EXTENTS, e.g. 40 writes 32 extents, while the count field
		// below still says 40.
		int extents = Math.min(Math.max(numExtents, 0), MAX_EXTENTS);
		byte[] bytes = new byte[HEADER_SIZE + extents * NIFbHARDExtent.SIZE];
		NIByteArrayServices.storeNumberIntoCCW(bytes, 0, 4, essniTagID);
		bytes[4] = lssNum;
		bytes[5] = volNum;
		bytes[6] = extentFormat;
		NIByteArrayServices.storeNumberIntoCCW(bytes, 8, 2, extentSpecificationLen);
		NIByteArrayServices.storeNumberIntoCCW(bytes, 10, 2, numExtents);
		NIByteArrayServices.storeNumberIntoCCW(bytes, 12, 4, extentDataLen);
		NIByteArrayServices.storeNumberIntoCCW(bytes, 16, 4, errorData.subErrorType);
		for (int i = 0; i < extents; i++) {
			// Every slot below the clamped count must hold an extent.
			System.arraycopy(hardExtents[i].toByteArray(), 0, bytes, HEADER_SIZE + i * NIFbHARDExtent.SIZE,
					NIFbHARDExtent.SIZE);
		}
		return bytes;
	}

	/**
	 * The error the FB component reports for the ioctl.
	 */
	public static class ErrorData {

		public int subErrorType;
	}
}
