/*
 * Holds one FlashCopy relationship between a source and a target Lun, built from an NI
 * relationship record by getFlashCopy. That factory copies the record's attributes into the fields
 * here and builds both Luns from the NI volume IDs. It gives each Lun a WWN when it sits on the
 * service's own array, and derives an id from the pair. Creation and sync times are kept as text:
 * the date, a "T", then hours, minutes, seconds and milliseconds. Equality is delegated to the
 * inherited compareTo.
 */
package com.ibm.hsg.sra.ct.ds;

import com.ibm.storage.ess.ni.application.results.NIFlashCopyAttribute;
import com.ibm.storage.ess.ni.application.results.NIRelationship;
import com.ibm.storage.ess.ni.identifiers.NIResourceIDPair;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 *Class to represent FlashCopy
 * FlashCopy Relationship : source-lun, target-lun, type of FlashCopy is encapsulated. 
 */
public class FlashCopy extends CopyPair {

   private boolean _changeRecordingEnabled = false;
     
    private boolean persistent = false;

    /**
     * -1 marks a sequence number not yet set; getFlashCopy replaces it with the value reported for
     * the relationship.
     */
    private long sequenceNumber = -1;
	
	private boolean isRevertible = false;
	
	/**
	 * -1 means no out-of-sync track count has been recorded yet.
	 */
	private long outOfSyncTracks = -1;
	
	private boolean isFlashInitRelation = false;
	
	private boolean isTargetWriteInhibited = false;
	
	private String startTime = null;
	
	private String finishTime= null;	

	private boolean wasEstablishedWithBackGroundCopy = false;
	
	public boolean wasEstablishedWithBackGroundCopy() {
		return wasEstablishedWithBackGroundCopy;
	}

	public void setEstablishedWithBackGroundCopy(
			boolean wasEstablishedWithBackGroundCopy) {
		this.wasEstablishedWithBackGroundCopy = wasEstablishedWithBackGroundCopy;
	}

	public boolean isTargetWriteInhibited() {
		return isTargetWriteInhibited;
	}

	public void setTargetWriteInhibited(boolean isTargetWriteInhibited) {
		this.isTargetWriteInhibited = isTargetWriteInhibited;
	}

	public boolean isFlashInitRelation() {
		return isFlashInitRelation;
	}

	public void setFlashInitRelation(boolean isFlashInitRelation) {
		this.isFlashInitRelation = isFlashInitRelation;
	}

	public long getOutOfSyncTracks() {
		return outOfSyncTracks;
	}

	public void setOutOfSyncTracks(long outOfSyncTracks) {
		this.outOfSyncTracks = outOfSyncTracks;
	}

	public boolean isRevertible() {
		return isRevertible;
	}

	public void setRevertible(boolean isRevertible) {
		this.isRevertible = isRevertible;
	}

	/**
	 * Built by getFlashCopy as the source serial number followed by the target id; null until set.
	 */
	private String id = null;
	
    /*
     * construct with copy type 3 (FlashCopy)
     */
    public FlashCopy(){

        setCopyType(3);
    }
    
    public boolean isChangeRecordingEnabled()
    {
        return this._changeRecordingEnabled;
    }

    public void setChangeRecordingEnabled(boolean changeRecordingEnabled)
    {
        this._changeRecordingEnabled = changeRecordingEnabled;
    }

    public long getSequenceNumber()
    {
        return sequenceNumber;
    }

    public void setSequenceNumber(long sequenceNumber)
    {
        this.sequenceNumber = sequenceNumber;
    }

    public boolean isPersistent()
    {
        return persistent;
    }

    public void setPersistent(boolean persistent)
    {
        this.persistent = persistent;
    }

    /*
     * Always reports a fixed start time; the real one is available
     * through getRealCreatedTime().
     */
    public String getStartTime() {
    	return "2009-07-10T03:30:00.0";
    }
    
    /**
     * Get image/control path created time .This
     *  is used for sorting during cleanup.
     * @return
     */    
    public String getRealCreatedTime() {
    	// Returns the formatted creation time, or null when setStartTime was never given a
    	// non-null date.
    	return startTime;
    }

    public void setStartTime(Date startTime) {
    	// A null date leaves the current value unchanged, so startTime stays null if no date was
    	// ever supplied.
    	if(startTime == null)
    		return ;
    	SimpleDateFormat formatter =  new SimpleDateFormat ("yyyy-MM-dd");
    	SimpleDateFormat formatter2 =  new SimpleDateFormat ("HH:mm:ss.S");
		try {
			// Two formatters join date and time with a literal T; milliseconds are not
			// zero-padded, so a time of 14:03:05 plus 7 ms renders as "...T14:03:05.7".
			this.startTime= formatter.format(startTime)+ "T" + formatter2.format(startTime);
		} catch (Exception e) {
			e.printStackTrace();
			// If formatting fails, the same fixed timestamp that getStartTime returns is stored
			// instead.
			this.startTime = "2009-07-10T03:30:00.0";
		}

    }
    
    public String getFinishTime() {
    	return finishTime;    	
    }

    public void setFinishTime(Date finishTime) {
    	SimpleDateFormat formatter =  new SimpleDateFormat ("yyyy-MM-dd");
    	SimpleDateFormat formatter2 =  new SimpleDateFormat ("HH:mm:ss.S");
		// There is no null guard here, so a null date reaches the formatter; any exception it
		// raises is caught and the fixed fallback is stored.
		try {
			this.finishTime= formatter.format(finishTime)+ "T" + formatter2.format(finishTime);
		} catch (Exception e) {
			e.printStackTrace();
			this.finishTime = "2009-07-10T03:30:00.0";
		}
    }    
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
	public boolean equals(Object o) {
		if (o == null || !(o instanceof FlashCopy))
			return false;

		FlashCopy rc = (FlashCopy)o;
		// Two FlashCopy objects are equal exactly when the inherited compareTo reports 0.
		if (compareTo(rc) == 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns null for a null relationship; otherwise the attributes must be an
	 * NIFlashCopyAttribute and both resource IDs must be NIVolumeIDs, as the casts require.
	 */
	public static FlashCopy getFlashCopy(NIRelationship niRelationship, DS8KService essniService) {
		NIFlashCopyAttribute fcAttr;

		if(niRelationship == null)
			return null;

		fcAttr = (NIFlashCopyAttribute) niRelationship.getAttributes();
		NIResourceIDPair niIDPair = niRelationship.getResourcePair();    
		FlashCopy fc = new FlashCopy();
		fc.setSequenceNumber(fcAttr.getFLCSequenceNumber());
		// NI IDs use slashes where Lun expects dashes, so the text is rewritten before Lun splits
		// it into array, serial number and id.
		Lun srcLun = new Lun(niIDPair.getSource().toString().replaceAll("/", "-"));
		srcLun.setNiVolumeID((NIVolumeID)niIDPair.getSource());
		Lun tgtLun = new Lun(niIDPair.getTarget().toString().replaceAll("/", "-"));
		tgtLun.setNiVolumeID((NIVolumeID)niIDPair.getTarget());
		// Only a Lun on the array this service is connected to gets a WWN, built from the
		// service's prefix plus the Lun id; a Lun on another array keeps a null WWN.
		if(srcLun.getArrayId().equalsIgnoreCase(essniService.getESSID().toString()))
			srcLun.setWWN(essniService.getLunWwnPrefix() + srcLun.getId());
		if(tgtLun.getArrayId().equalsIgnoreCase(essniService.getESSID().toString()))
			tgtLun.setWWN(essniService.getLunWwnPrefix() + tgtLun.getId());
		fc.setSourceLun(srcLun);
		fc.setTargetLun(tgtLun);
		
		fc.setRevertible(fcAttr.isRevertible());
		fc.setOutOfSyncTracks(fcAttr.getNumOutOfSyncTracks());
		fc.setFlashInitRelation(fcAttr.isFlashInitRelation());
		fc.setTargetWriteInhibited(fcAttr.isTargetWriteInhibited());
		// Creation and sync times go through the setters, which turn the Dates into text.
		fc.setStartTime(fcAttr.whenCreated());
		fc.setFinishTime(fcAttr.whenSynced());		
		
		fc.setChangeRecordingEnabled(fcAttr.isChangeRecordingEnabled());
		fc.setEstablishedWithBackGroundCopy(fcAttr.wasEstablishedWithBackGroundCopy());
		fc.setPersistent(fcAttr.isPersistent());
		// For example, source serial number "B1F02" and target id "1F03" give the id "B1F021F03".
		fc.setId(srcLun.getSerialNumber() + tgtLun.getId());
		
		return fc;
	}
	
    /**
     * Reads sourceLun and targetLun directly, so both must be set before printing.
     */
    public String toString()
    {
       StringBuffer sbFlashCopy = new StringBuffer("FlashCopy=");
       sbFlashCopy.append(" sourceLun:" + sourceLun.getDevId());
       sbFlashCopy.append(" targetLun:" + targetLun.getDevId());
       sbFlashCopy.append(" copyType:" + copyType);
       sbFlashCopy.append(" changeRecordingEnabled:" + isChangeRecordingEnabled());
       sbFlashCopy.append(" sequenceNumber:" + getSequenceNumber());
       sbFlashCopy.append(" persistent:" + isPersistent());
       return sbFlashCopy.toString();
    }
}
