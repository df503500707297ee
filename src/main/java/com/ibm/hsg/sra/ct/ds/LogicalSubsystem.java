/*
 * Identifies a logical subsystem by its array id and number, optionally carrying the NILSS it was
 * read from. Three factories build one from an NILSS, from an NILSSID, or from a Lun resolved
 * through the service. Only the NILSS factory attaches the resource. Equality and hashing both
 * work on the text form, ignoring case.
 */
package com.ibm.hsg.sra.ct.ds;

import com.ibm.hsg.sra.ct.util.LunUtil;
import com.ibm.hsg.sra.ct.util.StringUtil;
import com.ibm.storage.ess.ni.application.resource.NILSS;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIResourceID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;

public class LogicalSubsystem {

    private String arrayId;

    private int id;
    
    private NILSS niLss;

    public LogicalSubsystem(String arrayId, int id) {
        setArrayId(arrayId);
        setId(id);
    }

    public String getArrayId() {
        return arrayId;
    }

    public void setArrayId(String arrayId) {
        this.arrayId = arrayId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public NILSS getNiLss() {
        return niLss;
    }

    public void setNiLss(NILSS niLss) {
        this.niLss = niLss;
    }

    public String toString() {
        // The text form is the array id, a dash and the number in the hex form StringUtil
        // produces; equals and hashCode both depend on it.
        return arrayId + "-" +  StringUtil.intToHexString(id);
    }

    /**
     * Equality uses the text form only; the attached NILSS is ignored, and hashCode follows
     * the same case-insensitive text form.
     */
    public boolean equals(Object obj) {
        if ((obj != null) && (obj instanceof LogicalSubsystem)) {
            LogicalSubsystem lss = (LogicalSubsystem)obj;
            return lss.toString().equalsIgnoreCase(toString());
        } else {
            return false;
        }
    }

    public int hashCode() {
        String s = toString();
        int h = 0;
        // Uses the same 31-based polynomial as String.hashCode, but upper- then lower-casing each
        // character makes strings that differ only in case hash alike, matching equalsIgnoreCase
        // in equals.
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    public static LogicalSubsystem getLogicalSubsystem(NILSS nilss) {
    	// The resource ID must be an NILSSID, as the cast requires.
    	NIResourceID rcid = nilss.getID();
    	String arrayId = rcid.getESS().toString();
    	int id =((NILSSID)rcid).getLSSNumber();	
    	LogicalSubsystem lss = new LogicalSubsystem(arrayId, id);
    	lss.setNiLss(nilss);
        return lss;
    }
    public static LogicalSubsystem getLogicalSubsystem(NILSSID niLSSID) {
    	String arrayId = niLSSID.getESS().toString();
    	int id =niLSSID.getLSSNumber();	
        return new LogicalSubsystem(arrayId, id);
    }
    
    
    public static LogicalSubsystem getLogicalSubsystem(DS8KService essniService, Lun lun) {
    	// LunUtil resolves the Lun's NI volume ID, whose LSS supplies both the array id and the
    	// LSS number.
    	NILSSID niLSSID = ((NIVolumeID)LunUtil.getNIVolumeID(essniService, lun)).getLSS();
    	String arrayId = niLSSID.getESS().toString();
    	int id =niLSSID.getLSSNumber();	
        return new LogicalSubsystem(arrayId, id);
    	
	}
}
