/*
 * Builds the text of an SNMP trap with code 222, reporting that the connection between an HMC and
 * an external key server changed. Every value except the date is passed to the constructor and
 * only read back by toString. The date is captured once, when the object is created, so the text
 * shows when the trap was built rather than when it was printed.
 */
package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.ni.application.resource.NIStorageFacility;
import com.ibm.storage.ess.ni.identifiers.NIStorageFacilityID;

import java.util.Date;

public class NISnmpTrap222 extends NISnmpTrap {
    
    private static final long serialVersionUID = 1L;
    private static short CODE = (short)222;
    private static final String DESCR = "External Key Server Connectivity Changed";
    private static String TRAP_NAME = "Trap222";
    private String formattedDate = formatDate(new Date());
    private String hmcID;
    private String ekmServerIP;
    private int ekmID;
    private boolean connected;
    private NIStorageFacility facility;

    public NISnmpTrap222(NIStorageFacility facility, String hmcID, String ekmServerIP, boolean connected, int ekmID) {
        this.hmcID = hmcID;
        this.ekmServerIP = ekmServerIP;
        this.connected = connected;
        this.ekmID = ekmID;
        this.facility = facility;
    }

    public String getTrapName() {
        return TRAP_NAME;
    }
    
    public short getTrapCode() {
        return CODE;
    }
    
    public String toString(){
        // StorageFacility used for Manufacturing_type, type and Serial_number
        NIStorageFacilityID facilityID = (NIStorageFacilityID) facility.getID();
        // The unit line combines the facility ID's type, plant and sequence with the facility's
        // own model. For example, type T, model M, plant P and sequence S give "      IBM T-M P-S"
        // followed by a newline.
        String mtms = "      IBM " + facilityID.getType() + "-" + facility.getModel() + " " +
                      facilityID.getManufacturePlant() + "-" + facilityID.getSequence() + "\n";

        return formattedDate + "\n" +
            DESCR + "\n" +
            "UNIT: Mnf Type-Mod SerialNm\n" +
            mtms + 
            "HMC IP:" + getHmcIP() + "\n" + 
            "HMC ID: " + hmcID + "\n" +
            "External Key Server ID: " + ekmID + "\n" +
            "External Key Server IP: " + ekmServerIP + "\n" +
            "Status: " + (connected ? "Connected" : "Disconnected") + "%";
    }
    
}
