package com.ibm.storage.ess.ni.results;

import com.ibm.storage.ess.ni.application.results.NIFlashCopyAttribute;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * <p>
 * NIFlashCopyAttributeImpl implements the
 * {@link NIFlashCopyAttribute} interface. It holds the attribute
 * information of a FlashCopy relationship.
 * </p>
 ***/
public class NIFlashCopyAttributeImpl implements NIFlashCopyAttribute, Serializable {

	private static final long serialVersionUID = 1L;

	/** whether this is a Persistent FlashCopy Relationship */
	private boolean persistent = false;

	/** is change recording enabled? */
	private boolean changeRecordingEnabled = false;

	/**
	 * was this relationship established with a background copy?
	 */
	private boolean establishedWithBackground = false;

	/** background copy active? */
	private boolean backgroundCopyActive = false;

	/** is this target write inhibited? */
	private boolean writeInihibited = false;

	/** valid? */
	private boolean valid = true;

	/** when created? */
	private Date whenCreated = null;
	/**
	 * Filled only from whenCreated by writeObject, then cleared again; it stays in the stream so
	 * readObject can recover the time zone from the calendar.
	 */
	private Calendar whenCreatedCalendar = null;// only set while serializing

	/** when last (re)synchronized? */
	private Date whenSynced = null;
	/**
	 * Filled and cleared in writeObject together with whenCreatedCalendar; readObject discards it
	 * because whenSynced already carries the instant.
	 */
	private Calendar whenSyncedCalendar = null;// only set while serializing

	/**
	 * Associates the timezone in which this data was created, so caluclations can
	 * be done properly at the client side.
	 * 
	 * @see Calendar
	 */
	private String timeZoneID;

	/** Is this FlashCopy relation revertible */
	private boolean revertible = false;

	/** Is this FlashCopy relation source write inhibited */
	private boolean srcWriteInhibited = false;

	/**
	 * The value getFLCSequenceNumber returns; set directly by the convenience constructor or
	 * widened from flcSequenceNumber by updateFrom2105.
	 */
	private long flcSequenceNumberLong = 0;

	// unsigned 32-bit sequence number, converted by updateFrom2105()
	private int flcSequenceNumber = 0;

	private int numOutOfSyncTracks = 0;

	/**
	 * Identifies whether FlashCopy initiated as part of FlashCopy Image creation
	 */
	private boolean flashInitRelation = false;

	/**
	 * Identifies whether target of FlashCopy relationship is space efficient
	 */
	private boolean tgtSpaceEfficient = false;

	/**
	 * Identifies whether FlashCopy target is to fail if it runs out of space
	 */
	private boolean failTgtIfOutOfSpace = false;

	/**
	 * Identifies when FlashCopy target is in failed state
	 */
	private boolean targetInFailedState = false;

	/**
	 * Identifies when Number of tracks that are out of sync are not available
	 */
	private boolean numTracksRemainNotAvailable = false;

	/**
	 * Identifies when write to the target is Inhibited because the
	 * repository is full
	 */
	private boolean writeInhibitedRepositoryFull = false;

	/* Object Target type */
	private int targetType = 0;

	/**
	 * Identifies whether FlashCopy relation is "source", "target"
	 */
	private boolean source = false;
	private boolean target = false;
	private boolean fullVolumeRelation = false;

	private long errorCode = 0;

	/* Preserve MM for flashcopy */
	private int preserveMirrorParameter = 0;

	// ===================================================================================
	// The NIFlashCopyAttributeImpl object is constructed either from the full
	// set of attributes, or as an invalid object carrying only an error code.
	// ====================================================================================

	/**
	 * Error reporting flavor
	 * 
	 * @param errorCode
	 *            error code describing why the attribute is invalid
	 */
	public NIFlashCopyAttributeImpl(long errorCode) {
		this.valid = false;
		this.errorCode = errorCode;
	} // NIFlashCopyAttributeImpl(-)

	/**
	 * Conversion from 2105 types (flcSequenceNumber as unsigned int)
	 */
	public void updateFrom2105() {
		// Masking keeps the 32 bits as unsigned, so an int of -1 becomes 4294967295 and not -1 as
		// plain widening would give.
		flcSequenceNumberLong = (flcSequenceNumber & 0xFFFFFFFFL);// Clear the
																	// upper
																	// 32 bits
																	// in a long

	}

	/**
	 * Convenience flavor
	 * @param source
	 *            boolean
	 * @param target
	 *            boolean
	 * @param fullVolumeRelation
	 *            boolean
	 * @param persistent
	 *            boolean
	 * @param changeRecordingEnabled
	 *            boolean
	 * @param establishedWithBackGround
	 *            boolean
	 * @param backGroundCopyActive
	 *            boolean
	 * @param trgtWriteInihibited
	 *            boolean
	 * @param whenCreated
	 *            Date
	 * @param whenSynced
	 *            Date
	 * @param valid
	 *            boolean
	 * @param revertible
	 *            boolean
	 * @param srcWriteInhibited
	 *            boolean
	 * @param numOutOfSyncTracks
	 *            int
	 * @param flcSequenceNumber
	 *            long
	 * @param flashInitRelation
	 *            boolean
	 * @param tgtSpaceEfficient
	 *            boolean
	 * @param failTgtIfOutOfSpace
	 *            boolean
	 * @param targetInFailedState
	 *            boolean
	 * @param numTracksRemainNotAvailable
	 *            boolean
	 * @param writeInhibitedRepositoryFull
	 *            boolean
	 * @param preserveMirrorParameter
	 *            int
	 * @param targetType
	 *            int
	 */
	public NIFlashCopyAttributeImpl(boolean source, boolean target,
			boolean fullVolumeRelation, boolean persistent,
			boolean changeRecordingEnabled, boolean establishedWithBackGround,
			boolean backGroundCopyActive, boolean trgtWriteInihibited,
			Date whenCreated, Date whenSynced, boolean valid,
			boolean revertible, boolean srcWriteInhibited,
			int numOutOfSyncTracks, long flcSequenceNumber,
			boolean flashInitRelation, boolean tgtSpaceEfficient,
			boolean failTgtIfOutOfSpace, boolean targetInFailedState,
			boolean numTracksRemainNotAvailable,
			boolean writeInhibitedRepositoryFull, int preserveMirrorParameter,
			int targetType) {
		this.source = source;
		this.target = target;
		this.fullVolumeRelation = fullVolumeRelation;
		this.persistent = persistent;
		this.changeRecordingEnabled = changeRecordingEnabled;
		this.establishedWithBackground = establishedWithBackGround;
		this.backgroundCopyActive = backGroundCopyActive;
		this.writeInihibited = trgtWriteInihibited;
		this.valid = valid;
		this.whenCreated = whenCreated;
		this.whenCreatedCalendar = null;
		this.whenSynced = whenSynced;
		this.whenSyncedCalendar = null;
		// The time zone is fixed at construction and later used to build calendars, so the
		// creating JVM's zone travels with the object.
		this.timeZoneID = TimeZone.getDefault().getID();
		this.revertible = revertible;
		this.srcWriteInhibited = srcWriteInhibited;
		this.flcSequenceNumberLong = flcSequenceNumber;
		this.numOutOfSyncTracks = numOutOfSyncTracks;

		this.flashInitRelation = flashInitRelation;
		this.tgtSpaceEfficient = tgtSpaceEfficient;
		this.failTgtIfOutOfSpace = failTgtIfOutOfSpace;
		this.targetInFailedState = targetInFailedState;
		this.numTracksRemainNotAvailable = numTracksRemainNotAvailable;
		this.writeInhibitedRepositoryFull = writeInhibitedRepositoryFull;
		this.preserveMirrorParameter = preserveMirrorParameter;
		this.targetType = targetType;
		// An invalid object built this way always gets error code 3865, so isValid reports it as
		// invalid.
		if (!this.valid) {
			this.errorCode = 3865;
		}

	} // NIFlashCopyAttributeImpl(2: Convenience Flavor-)

	/**
	 * See {@link NIFlashCopyAttribute#isPersistent}
	 * 
	 * @return boolean
	 * 
	 */
	public boolean isPersistent() {

		return this.persistent;
	} // isPersistent()

	/**
	 * See {@link NIFlashCopyAttribute#isChangeRecordingEnabled}
	 * 
	 * @return boolean
	 * 
	 */

	public boolean isChangeRecordingEnabled() {
		return this.changeRecordingEnabled;
	} // isChangeRecordingEnabled()

	/**
	 * See {@link NIFlashCopyAttribute#wasEstablishedWithBackGroundCopy()}
	 * 
	 * @return boolean
	 * 
	 */

	public boolean wasEstablishedWithBackGroundCopy() {
		return this.establishedWithBackground;
	} // wasEstablishedWithBackGroundCopy()

	/**
	 * See {@link NIFlashCopyAttribute#isBackGroundCopyActive()}
	 * 
	 * @return boolean
	 * 
	 */

	public boolean isBackGroundCopyActive() {
		return this.backgroundCopyActive;
	} // isBackGroundCopyActive()

	/**
	 * See {@link NIFlashCopyAttribute#isTargetWriteInhibited()}
	 * 
	 * @return boolean
	 * 
	 */

	public boolean isTargetWriteInhibited() {
		return this.writeInihibited;
	} // isTargetWriteInhibited()

	/**
	 * See {@link NIFlashCopyAttribute#whenCreated()}
	 * 
	 * @return Date
	 * 
	 */

	public Date whenCreated() {
		return this.whenCreated;
	} // whenCreated()

	/**
	 * See {@link NIFlashCopyAttribute#whenSynced()}
	 * 
	 * @return Date
	 * 
	 */

	public Date whenSynced() {
		return this.whenSynced;
	} // whenSynced()

	/**
	 * See {@link NIFlashCopyAttribute#isValid()}
	 * 
	 * @return boolean
	 * 
	 */

	public boolean isValid() {
		// An object marked invalid but with error code 0 is reported as valid; only a nonzero
		// error code makes isValid return false.
		if (valid == false && 0 == this.errorCode)
			return true;
		else
			return this.valid;
	} // isValid()

	/**
	 * See {@link NIFlashCopyAttribute#isRevertible()}
	 * 
	 * @return boolean
	 * 
	 */

	public boolean isRevertible() {
		return this.revertible;

	} // isRevertible()

	/**
	 * See {@link NIFlashCopyAttribute#isSrcWriteInhibited()}
	 * 
	 * @return boolean
	 * 
	 */

	public boolean isSrcWriteInhibited() {
		return this.srcWriteInhibited;
	} // isSrcWriteInhibited

	/**
	 * See NIFlashCopyAttribute#getFLCSequenceNumber()
	 * 
	 * @return long
	 * 
	 */
	public long getFLCSequenceNumber() {
		return flcSequenceNumberLong;

	} // getFLCSequenceNumber()

	/**
	 * See NIFlashCopyAttribute#isSource()
	 * 
	 * @return boolean
	 */
	public boolean isSource() {
		return this.source;
	} // isSource()

	/**
	 * See NIFlashCopyAttribute#isTarget()
	 * 
	 * @return boolean
	 */
	public boolean isTarget() {
		return this.target;
	} // isTarget()

	/**
	 * See NIFlashCopyAttribute#isFullVolumeRelation()
	 * 
	 * @return boolean
	 */
	public boolean isFullVolumeRelation() {
		return this.fullVolumeRelation;
	} // isFullVolumeRelation()

	/**
	 * See Object#toString
	 * 
	 * @return String a useful string representation of the object.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer(
				"NIFlashCopyAttributeImpl >>> 46[");

		buf.append("source=").append(source).append(", ");
		buf.append("target=").append(target).append(", ");
		buf.append("valid=").append(valid).append(", ");
		buf.append("errorCode=").append(errorCode).append(", ");

		buf.append("fullVolumeRelation=").append(fullVolumeRelation)
				.append(", ");

		buf.append("persistent=").append(persistent).append(", ");
		buf.append("changeRecordingEnabled=").append(changeRecordingEnabled)
				.append(", ");
		buf.append("establishedWithBackground=")
				.append(establishedWithBackground).append(", ");
		buf.append("backgroundCopyActive=").append(backgroundCopyActive)
				.append(", ");

		// The label here differs from the other entries by having spaces around "=".
		buf.append("trgtWriteInihibited = ").append(writeInihibited)
				.append(", ");

		buf.append("whenCreated=").append(whenCreated).append(", ");
		buf.append("whenSynced=").append(whenSynced).append(", ");

		buf.append("revertible=").append(revertible).append(", ");
		buf.append("srcWriteInhibited=").append(srcWriteInhibited)
				.append(", ");

		buf.append("numOutOfSyncTracks=").append(numOutOfSyncTracks)
				.append(", ");

		buf.append("flcSequenceNumber=")
				.append(this.flcSequenceNumberLong)
				.append(", ");
		buf.append("flashInitRelation=").append(flashInitRelation).append(", ");
		buf.append("targetSpaceEffecient=").append(tgtSpaceEfficient).append(
				", ");
		buf.append("failTgtIfOutOfSpace=").append(failTgtIfOutOfSpace).append(
				", ");
		buf.append("targetInFailedState=").append(targetInFailedState).append(
				", ");
		buf.append("numTracksRemainNotAvailable=").append(
				numTracksRemainNotAvailable).append(", ");
		buf.append("writeInhibitedRepositoryFull=").append(
				writeInhibitedRepositoryFull).append(", ");
		buf.append("PreserveMirrorParameter=").append(preserveMirrorParameter)
				.append(", ");
		buf.append("targetType=").append(targetType).append("]");

		return buf.toString();
	} // toString()

	/**
	 * See {@link NIFlashCopyAttribute#getNumOutOfSyncTracks()}
	 * 
	 */
	public long getNumOutOfSyncTracks() {

		// -1 when the count is not available, otherwise the count as an
		// unsigned 32-bit value
		if (numTracksRemainNotAvailable) {
			// Callers must check for -1 before treating the result as a count, since the count
			// itself is never negative.
			return -1;
		}
		// The int field is read as unsigned 32 bits, so a stored -1 comes out as 4294967295.
		return (numOutOfSyncTracks & 0xFFFFFFFFL);
	}// getNumOutOfSyncTracks()

	/**
	 * See {@link NIFlashCopyAttribute#whenCreatedCalendar()}
	 * 
	 */
	public Calendar whenCreatedCalendar() {
		Calendar cal = null;
		// An object built by the error constructor has no time zone, so it yields null here even
		// if a date were present.
		if (timeZoneID == null || whenCreated == null) {
			return null;
		}
		cal = Calendar.getInstance(TimeZone.getTimeZone(timeZoneID));
		cal.setTime(whenCreated);
		return cal;
	} // whenCreatedCalendar()

	/**
	 * See {@link NIFlashCopyAttribute#whenSyncedCalendar()}
	 * 
	 */
	public Calendar whenSyncedCalendar() {
		Calendar cal = null;
		if (timeZoneID == null || whenSynced == null) {
			return null;
		}
		cal = Calendar.getInstance(TimeZone.getTimeZone(timeZoneID));
		cal.setTime(whenSynced);
		return cal;
	} // whenSyncedCalendar()

	/**
	 * 
	 * Catches old serialized whenCreatedCalendar and uses it to initialize
	 * datamembers
	 */
	private void readObject(ObjectInputStream ois) throws IOException,
			ClassNotFoundException {

		// A stream holding a calendar takes its time zone from that calendar; otherwise a valid
		// object takes this JVM's default zone, and an error-only object keeps whatever timeZoneID
		// was read.
		ois.defaultReadObject();
		if (whenCreatedCalendar != null) {
			TimeZone tz = whenCreatedCalendar.getTimeZone();
			timeZoneID = tz.getID();
			// Both calendars are cleared so they live only during serialization, as with
			// writeObject.
			whenCreatedCalendar = null;
			whenSyncedCalendar = null;
		} else if (errorCode == 0)
			timeZoneID = TimeZone.getDefault().getID();

	} // readObject(-)

	/**
	 * See {@link NIFlashCopyAttribute#isFlashInitRelation()}
	 * 
	 */
	public boolean isFlashInitRelation() {
		return flashInitRelation;
	}

	/**
	 * See {@link NIFlashCopyAttribute#isTheTargetSpaceEffecient()}
	 * 
	 */
	public boolean isTheTargetSpaceEffecient() {
		return tgtSpaceEfficient;
	}

	/**
	 * See {@link NIFlashCopyAttribute#isFailTargetIfOutOfSpaceEnabled()}
	 * 
	 */
	public boolean isFailTargetIfOutOfSpaceEnabled() {
		return failTgtIfOutOfSpace;
	}

	/**
	 * See {@link NIFlashCopyAttribute#isTargetInFailedState()}
	 * 
	 */
	public boolean isTargetInFailedState() {
		return targetInFailedState;
	}

	public boolean isNumTracksRemainNotAvailable() {
		return numTracksRemainNotAvailable;
	}

	/**
	 * See {@link NIFlashCopyAttribute#isWriteInhibitedRepositoryFull()}
	 * 
	 */
	public boolean isWriteInhibitedRepositoryFull() {
		return writeInhibitedRepositoryFull;
	}

	/**
	 * See {@link NIFlashCopyAttribute#getPreserveMirrorParameterInfo()}
	 * 
	 */
	public int getPreserveMirrorParameterInfo() {
		return preserveMirrorParameter;
	}

	/**
	 * See {@link NIFlashCopyAttribute#getTargetType()}
	 * 
	 */
	public int getTargetType() {
		// a space efficient target with no target type is reported as type 1
		if (isTheTargetSpaceEffecient() && targetType == 0)
			targetType = 1;
		return targetType;
	}

	private void writeObject(ObjectOutputStream oos) throws IOException,
			ClassNotFoundException {

		if (timeZoneID != null) {
			if (whenCreated != null) {
				// Calendars are built only for serialization; without a time zone none is built
				// and readObject falls back to the default zone.
				whenCreatedCalendar = Calendar.getInstance(TimeZone
						.getTimeZone(timeZoneID));
				whenCreatedCalendar.setTime(whenCreated);
			}
			if (whenSynced != null) {
				whenSyncedCalendar = Calendar.getInstance(TimeZone
						.getTimeZone(timeZoneID));
				whenSyncedCalendar.setTime(whenSynced);
			}
		}

		oos.defaultWriteObject();

		// Clearing the calendars after writing keeps them from outliving serialization.
		whenCreatedCalendar = null;
		whenSyncedCalendar = null;

	} // writeObject(-)

	public long getErrorCode() {
		return this.errorCode;
	}

}// class NIFlashCopyAttributeImpl
