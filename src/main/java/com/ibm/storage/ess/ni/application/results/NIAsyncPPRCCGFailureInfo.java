package com.ibm.storage.ess.ni.application.results;

/**
 * This interface provides access to the asynchronous PPRC failure information.
 * 
 *  The failing CU reports the subordinate DS CLI that it needs to establish a
 *  path with its counterpart CU because the paths were detected to have failed.
 *  This information is used by this subordinate DS CLI to trigger path
 *  establishment from the failing CU to the missing counterpart CU after the 
 *  child tasks for consistency group formation have successfully completed.
 *  This subordinate DS CLI will issue a mkpprcpath request to the failing 
 *  CU with the appropriate parameters, and if this succeeds, then it will
 *  enable pause detection on the failing CU (after making sure the 
 *  sessions are still suspended, i.e. check that session has not 
 *  subsequently been resumed via a user action, eg. startpprc). 
 *  
 *  If the mkpprcpath request fails, or if the sessions have been resumed,
 *  in which case the CU will have automatically disabled pause detection, 
 *  the subordinate DS CLI does nothing just displays information for the failure
 *  in the task's output information.
 *  
 *  The information that the CU provides as part of this failure includes
 *  things like which sessions are being pausing/terminating (if they
 *  are in Fatal Mode, or if it's a group pause/stop), which LSS and 
 *  what state the peers are involved in the pause, what the error code
 *  was and some other info. All of this info is provided back into the
 *  task record status table so that users can not only see that their 
 *  sessions were suspended in a session list query, but they can also
 *  find out the reason why. This information will only be displayed for
 *  suspended sessions, not for sessions which are valid, nor for sessions
 *  which are in between being suspended (and subsequently re-established) 
 *  for consistency group formation. Also, the subordinate DS CLI doing
 *  the re-establishment tasks will purge this status information when it
 *  has been successful (i.e. when there is no more work to do).  
 */

public interface NIAsyncPPRCCGFailureInfo {
	
	/**
	 * Error Recovery Reason: Unable to access target CU/LSS
	 * SubCode: 01
	 */
	public static final int ERR_NOT_ACCESSIBLE = 0x0001;

	/**
	 * Error Recovery Reason: Unable to access target CU/LSS
	 * SubCode: 07
	 */
	public static final int ERR_COMMUN_PATH_FAILURE = 0x0002;
	
	/**
	 * Error Recovery Reason: Member(s) of the Committing/Failing group 
	 * have an incorrect state
	 * SubCode: 03  MemberIncorrectStateT0
	 */
	public static final int ERR_MEMBERS_INCORRECT_STATE = 0x0003;
	
	/**
	 * Error Recovery Reason: State of Copyset 0x10 occurred 
	 * during group formation and has a State Exception Event Code of 0x4
	 * SubCode: 0C DrainTimeoutT0
	 */
	public static final int ERR_MAX_DRAINTIME_EXCEEDED = 0x0004;
		
	/**
	 * Error Recovery Reason: State of Copyset 0x10 occured 
	 * during group formation and has a State Exception Event Code 
	 * of 0x7 when the Secondary Encountered Side File Full
	 * SubCode: OC MaxSideFileSizeT0
	 */
	public static final int ERR_MAX_COLLISION_SIDEFILE_SIZE_EXCEEDED = 0x0007;
		
	/**
	 * Error Recovery Reason: Invalid parameter supplied in message
	 */
	public static final int ERR_INVALID_PARAM = 0x0400;
	
	/**
	 * Error Recovery Reason: Storage Facility Image Microcode Logic Error 
	 */
	public static final int ERR_MICROCODE_LOGIC = 0x7000;

	/**
	 * Error Recovery Reason: Temporarily unavailable
	 */
	public static final int ERR_TEMPORARILY_UNAVAILABLE = 0xF005;

	/**
	 * Error Recovery Reason: Long Busy
	 */
	public static final int ERR_LONG_BUSY = 0xF01D;
	
	/**
	 * Error Recovery Reason: Unknown
	 */
	public static final int ERR_REASON_UNKNOWN = 0xFFFF;
	
	/**
	 * State of the Master: GMIR pause/terminate in progress
	 * Only GMIR: corresponds to TASK_GMIR_INTERNAL_PAUSE_TERMINATE
	 */
	public static final int STATE_PAUSETERM_GMIR_INPROGRESS = 0x01;
	
	/**
	 * State of the Master: XRC pause/terminate in progress
	 * Only XRC: corresponds to TASK_XRC_INTERNAL_PAUSE_TERMINATE
	 */
	public static final int STATE_PAUSETERM_XRC_INPROGRESS = 0x01;
	
	/**
	 * State of the Master: GMIR start/resume in progress
	 * Only GMIR: corresponds to TASK_GMIR_INTERNAL_START_RESUME
	 */
	public static final int STATE_STARTRESUME_GMIR_INPROGRESS = 0x02;
	
	/**
	 * State of the Master: XRC start/resume in progress
	 * Only XRC: corresponds to TASK_XRC_INTERNAL_START_RESUME
	 */
	public static final int STATE_STARTRESUME_XRC_INPROGRESS = 0x02;
	
	/**
	 * State of the Master: Between CG formations
	 * Both GMIR and XRC: corresponds to TASK_ASYNCPPRC_CG_TIMER_POP
	 */
	public static final int STATE_BETWEEN_CG_FORMATIONS = 0x03;

	/**
	 * State of the Master: GMIR start session incremental in progress
	 * GMIR only: corresponds to TASK_GMIR_INTERNAL_START_INCR
	 */
	public static final int STATE_GMIR_START_INCR_INPROGRESS = 0x04;
	
	/**
	 * State of the Master: XRC start session incremental in progress
	 * XRC only: corresponds to TASK_XRC_INTERNAL_START_INCR
	 */
	public static final int STATE_XRC_START_INCR_INPROGRESS = 0x04;
	
	/**
	 * State of the Master: GMIR Running (Async PPRC system is running)
	 * GMIR only: corresponds to TASK_GMIR_INTERNAL_RUN
	 */
	public static final int STATE_GMIR_RUN_INPROGRESS = 0x05;
	
	/**
	 * State of the Master: XRC Running (Async PPRC system is running)
	 * XRC only: corresponds to TASK_XRC_INTERNAL_RUN
	 */
	public static final int STATE_XRC_RUN_INPROGRESS = 0x05;
	
	/**
	 * State of the Master: Drain in progress (GMIR)
	 * GMIR only: corresponds to ABOUT_TO_DRAIN
	 */
	public static final int STATE_DRAIN_IN_PROGRESS = 0x06;
	
	/**
	 * State of the Master: EST FlashCopy Revertible mode 
	 * GMIR only: corresponds to TASK_GMIR_INTERNAL_REVERT_EST_FLASHCOPY_REQ
	 */
	public static final int STATE_EST_FLC_REVERT_INPROGRESS = 0x07;
	
	/**
	 * State of the Master: FlashCopy Withdraw and Commit in Progress 
	 * GMIR or XRC: corresponds to TASK_GMIR_INTERNAL_COMMIT_FLASHCOPY_WITHDRAW_REQ
	 */
	public static final int STATE_WDRAW_FLC_COMMIT_INPROGRESS = 0x08;
	
	/**
	 * State of the Master: GMIR complete/accept incremental in progress
	 * GMIR only: corresponds to TASK_GMIR_INTERNAL_ACCEPT_INCR
	 */
	public static final int STATE_GMIR_INCR_COMPLETE_INPROGRESS = 0x09;
	
	/**
	 * State of the Master: XRC complete/accept incremental in progress
	 * XRC only: corresponds to TASK_XRC_INTERNAL_ACCEPT_INCR
	 */
	public static final int STATE_XRC_INCR_COMPLETE_INPROGRESS = 0x09;
	
	/**
	 * State of the Master: Removing FlashCopy Consistency Group in Progress
	 * GMIR only: corresponds to TASK_GMIR_INTERNAL_REVERT_FLC_CG_FROM_TGT_REQ
	 */
	public static final int STATE_WDRAW_FLC_REVERT_INPROGRESS = 0x0A;
	
	/**
	 * State of the Master: asynch PPRC paused
	 * GMIR or XRC: corresponds to TASK_ASYNC_PAUSED
	 */
	public static final int STATE_ASYNCH_PPRC_PAUSED = 0x0B;
	
	/**
	 * State of the Master: consistency group tasks being processed
	 * GMIR or XRC: corresponds to TASK_ASYNC_TASK_STATE
	 * When this is set, all failures are displayed but they are InTransitions
	 */
	public static final int STATE_POST_CONS_GRP_TASKS = 0x0C;

	/**
	 * State of the Master: fatal asynch PPRC
	 * GMIR or XRC: corresponds to TASK_ASYNC_FATAL
	 */
	public static final int STATE_FATAL_ASYNCH_PPRC = 0x0D;

	/**
	 * State of the Master: Error recovery
	 * GMIR or XRC: corresponds to TASK_ERROR_RECOVERY
	 */
	public static final int STATE_ERR_RECOVERY = 0x0E;

	/**
	 * Microcode: No Error, pause-detection Enabled
	 */
	public static final int  NO_ERROR = 0x0010; 
	  
	/**
	 * Microcode: Group error, Group detection disabled
	 */
	public static final int  ERROR = 0x0011;
	
	/**
	 * Microcode: Failed to populate XML Tree.
	 */
	public static final int  FO_IML = 0x0012; 
	
	/**
	 * @return int representing the error reason from the failure information
	 */
	public int getErrorReason();
	
	/**
	 * @return int representing the failing LSS from the failure information named "LssFId"
	 */
	public int getFailingLSS();
	
	/**
	 * @return String containing the master ESS sequence number from the failure information named "EssSeqNum"
	 */
	public String getESSSequence();

	/**
	 * @return String  containing the control unit type from the failure information named "CuType"
	 */
	public String getControlUnitType();

	/**
	 * @return String containing the Plant Of Manufacture from the failure information named "CuMfgPlant"
	 */
	public String getPlantOfManufacture();

	/**
	 * Determines whether the given reason reason code is a 0x0F error
	*@return true, if it is a 0x0F, false otherwise.
	 */
	public boolean is0FErrorReason();

	/**
	 * @return int representing the CG task status reason from the failure information named "Status"
	 */
	public int getStatus();
	
	/**
	 * @return int representing the current master's internal info pair exit status 
	 * named "MasterState"
	 */
	public int getMasterState();
}
