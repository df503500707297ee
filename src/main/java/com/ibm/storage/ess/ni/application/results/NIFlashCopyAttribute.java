/*
 * Read-only attributes of one FlashCopy relationship: option and state flags, creation and sync
 * dates, a sequence number and an out-of-sync track count.
 */
package com.ibm.storage.ess.ni.application.results;

import java.util.Date;

/**
 * Attributes of a FlashCopy relationship.
 */
public interface NIFlashCopyAttribute extends NIAttribute {

	public boolean isPersistent();

	public boolean isChangeRecordingEnabled();

	public boolean wasEstablishedWithBackGroundCopy();

	public boolean isTargetWriteInhibited();

	public Date whenCreated();

	public Date whenSynced();

	public boolean isRevertible();

	public long getFLCSequenceNumber();

	public long getNumOutOfSyncTracks();

	public boolean isFlashInitRelation();
}
