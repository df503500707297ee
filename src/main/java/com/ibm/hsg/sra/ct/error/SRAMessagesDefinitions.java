/*
 * Static catalogue of user-facing messages: each getter builds and returns a new SRAMessage filled
 * with level, numeric code, description id and text, and hint id and text. Nothing is cached or
 * shared between calls, so a caller may change the returned object freely. The exception classes
 * in this package that call a getter twice, once for text and once for code, get two separate
 * objects with equal values. In these entries codes 1001 to 1039 carry level ERROR and codes 2001
 * and 2004 carry WARNING, and every id is Description or FixHint followed by the code.
 */
package com.ibm.hsg.sra.ct.error;

public class SRAMessagesDefinitions {
	/* define message levels */
	private final static int INFO = 1;
	/**
	 * Level values written by setLevel below, on the same 1, 2, 3 scale described on the level
	 * field of SRAMessage.
	 */
	private final static int WARNING = 2;
	private final static int ERROR = 3;

	/**
	 * Hint shared by every entry without a specific remedy, so editing it changes all of those
	 * messages at once; only the entries for codes 1001, 1002, 1005 and 1037 to 1039 set their own
	 * hints.
	 */
	private final static String GENERAL_HINT_TEXT = "Check the SRA log file, contact your storage administrator, or open a support request.";

	/**
	 * Source for SRMConnectionError, which appends its text right after the description, so a
	 * detail of "x" gives "Failed to connect.x" with code 1001.
	 */
	public static SRAMessage getConnectFailed() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1001);
		// Ids are built from the code, here Description1001 and FixHint1001, and every entry in
		// this class keeps that pairing.
		message.setDesc_id("Description1001");
		message.setDesc_text("Failed to connect.");
		message.setHint_id("FixHint1001");
		message.setHint_text("Make sure that the IP address or hostname is correct, and verify your user credentials.");
		return message;
	}

	/**
	 * Error 1002, whose hint refers the user to the Cleanup operation instead of the general hint.
	 */
	public static SRAMessage getAlreadyInTestState() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1002);
		message.setDesc_id("Description1002");
		message.setDesc_text("Already in 'Test' state.");
		message.setHint_id("FixHint1002");
		message.setHint_text("Use the 'Cleanup' operation first.");
		return message;
	}

	/**
	 * Source for SRASlaveIsNotConsistent, which reads the description and the code 1005 from two
	 * separate calls to this method.
	 */
	public static SRAMessage getSecondaryIsNotConsistent() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1005);
		message.setDesc_id("Description1005");
		message.setDesc_text("The secondary volume or consistency group is not in consistency state.");
		message.setHint_id("FixHint1005");
		message.setHint_text("Wait for the initialization or synchronization to complete, and then retry the operation.");
		return message;
	}

	public static SRAMessage getFailoverFailed() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1006);
		message.setDesc_id("Description1006");
		message.setDesc_text("Failover operation could not be performed for this device.");
		message.setHint_id("FixHint1006");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	public static SRAMessage getFailToDeleteVolume() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1008);
		message.setDesc_id("Description1008");
		message.setDesc_text("Fail to delete volume.");
		message.setHint_id("FixHint1008");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	/**
	 * Source for SRANoMirrorExists, giving code 1009 and a description ending in a period that the
	 * caller's text follows directly.
	 */
	public static SRAMessage getNoMirrorForDevice() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1009);
		message.setDesc_id("Description1009");
		message.setDesc_text("Could not find the remote mirroring definition.");
		message.setHint_id("FixHint1009");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	public static SRAMessage getReverseReplicationFailed() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1011);
		message.setDesc_id("Description1011");
		message.setDesc_text("The reverse replication operation has failed.");
		message.setHint_id("FixHint1011");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	/**
	 * Generic error 1014 whose description names no particular operation.
	 */
	public static SRAMessage getOperationFailed() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1014);
		message.setDesc_id("Description1014");
		message.setDesc_text("The operation has failed.");
		message.setHint_id("FixHint1014");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	public static SRAMessage getFailToCreateVolume() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1018);
		message.setDesc_id("Description1018");
		message.setDesc_text("Fail to create volume.");
		message.setHint_id("FixHint1018");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	public static SRAMessage getAlreadyFailedOver() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1019);
		message.setDesc_id("Description1019");
		message.setDesc_text("Target has been failed over already.");
		message.setHint_id("FixHint1019");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	/**
	 * Source for SRAInvalidDeviceInConsistencyGroup, code 1024.
	 */
	public static SRAMessage getInvalidDeviceInConsistencyGroup() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1024);
		message.setDesc_id("Description1024");
		message.setDesc_text("Invalid device id in consistency group.");
		message.setHint_id("FixHint1024");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	/**
	 * Source for SRAInvalidDeviceId: for a detail of "abc" that exception's message becomes
	 * "Invalid format of device id.abc" with code 1025.
	 */
	public static SRAMessage getInvalidDevice() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1025);
		message.setDesc_id("Description1025");
		message.setDesc_text("Invalid format of device id.");
		message.setHint_id("FixHint1025");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	/**
	 * Source for SRAInvalidGroupId, code 1026.
	 */
	public static SRAMessage getInvalidGroup() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1026);
		message.setDesc_id("Description1026");
		message.setDesc_text("Invalid format of consistency group id.");
		message.setHint_id("FixHint1026");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	public static SRAMessage getFailbackFailed() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1027);
		message.setDesc_id("Description1027");
		message.setDesc_text("Fail to failback.");
		message.setHint_id("FixHint1027");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	/**
	 * Codes 1028 to 1030 cover establishing PPRC relations and paths and terminating PPRC, each
	 * with the general hint.
	 */
	public static SRAMessage getFailToEstablishPPRC() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1028);
		message.setDesc_id("Description1028");
		message.setDesc_text("Fail to establish PPRC.");
		message.setHint_id("FixHint1028");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	public static SRAMessage getFailToEstablishPPRCPath() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1029);
		message.setDesc_id("Description1029");
		message.setDesc_text("Fail to establish PPRC path.");
		message.setHint_id("FixHint1029");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	public static SRAMessage getFailToTerminatePPRC() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1030);
		message.setDesc_id("Description1030");
		message.setDesc_text("Fail to terminate pprc.");
		message.setHint_id("FixHint1030");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	/**
	 * Codes 1031 and 1032 cover establishing and withdrawing flash copy.
	 */
	public static SRAMessage getFailToEstablishFC() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1031);
		message.setDesc_id("Description1031");
		message.setDesc_text("Fail to establish flash copy.");
		message.setHint_id("FixHint1031");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	public static SRAMessage getFailToWithdrawFC() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1032);
		message.setDesc_id("Description1032");
		message.setDesc_text("Fail to withdraw flash copy.");
		message.setHint_id("FixHint1032");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	/**
	 * Codes 1033 and 1034 cover creating and managing the GM session.
	 */
	public static SRAMessage getFailToCreateGMSession() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1033);
		message.setDesc_id("Description1033");
		message.setDesc_text("Fail to create GM session.");
		message.setHint_id("FixHint1033");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	public static SRAMessage getFailToManageGMSession() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1034);
		message.setDesc_id("Description1034");
		message.setDesc_text("Fail to manage GM session.");
		message.setHint_id("FixHint1034");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	public static SRAMessage getSuspendFailed() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1035);
		message.setDesc_id("Description1035");
		message.setDesc_text("Fail to suspend pprc.");
		message.setHint_id("FixHint1035");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	/**
	 * Error 1036; its description is the bare text Time Out with no closing period, so any
	 * appended detail follows it directly.
	 */
	public static SRAMessage getTimeOut() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1036);
		message.setDesc_id("Description1036");
		message.setDesc_text("Time Out");
		message.setHint_id("FixHint1036");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	/**
	 * Source for SRANoPreConfigVolumeExists; this entry and the next two, codes 1037 to 1039,
	 * describe no pre-config volume, one that must be removed, or more than one, each with its own
	 * hint.
	 */
	public static SRAMessage getNoPreConfigVolumeExists() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1037);
		message.setDesc_id("Description1037");
		message.setDesc_text("Could not find pre-config volume for the storage device.");
		message.setHint_id("FixHint1037");
		message.setHint_text("Please add pre-config volume for the storage device");
		return message;
	}

	public static SRAMessage getPreConfigVolumeExists() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1038);
		message.setDesc_id("Description1038");
		message.setDesc_text("Pre-config volume for the storage device exists.");
		message.setHint_id("FixHint1038");
		message.setHint_text("Please remove the pre-config volume first.");
		return message;
	}

	public static SRAMessage getMoreThanOnePreConfigVolumes() {
		SRAMessage message = new SRAMessage();
		message.setLevel(ERROR);
		message.setCode(1039);
		message.setDesc_id("Description1039");
		message.setDesc_text("More than one pre-config volume for the storage device exist.");
		message.setHint_id("FixHint1039");
		message.setHint_text("Please remove pre-config volumes, only one pre-config volume is required.");
		return message;
	}

	/**
	 * WARNING-level entry 2001; its description reports that snapshots were created but left
	 * unmapped.
	 */
	public static SRAMessage getNoAccessGroups() {
		SRAMessage message = new SRAMessage();
		message.setLevel(WARNING);
		message.setCode(2001);
		message.setDesc_id("Description2001");
		message.setDesc_text(
				"No access groups were provided during the Failover Test operation. Snapshots were created but could no not be mapped.");
		message.setHint_id("FixHint2001");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

	/**
	 * WARNING-level entry 2004; SRAMappingFailure takes only the text and code from here, so the
	 * WARNING level set on this object does not reach that exception.
	 */
	public static SRAMessage getMappingFailure() {
		SRAMessage message = new SRAMessage();
		message.setLevel(WARNING);
		message.setCode(2004);
		message.setDesc_id("Description2004");
		message.setDesc_text("The mapping operation has failed.");
		message.setHint_id("FixHint2004");
		message.setHint_text(GENERAL_HINT_TEXT);
		return message;
	}

}
