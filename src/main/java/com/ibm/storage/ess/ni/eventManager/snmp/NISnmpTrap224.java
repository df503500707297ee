/*
 * Builds the text of an SNMP trap with code 224, reporting a saturated rank. The rank and a
 * machine type-model-serial string are kept from construction. toString reads the rank's ID and
 * saturation at call time, while the date is fixed when the object is created.
 */
package com.ibm.storage.ess.ni.eventManager.snmp;

import com.ibm.storage.ess.ni.application.resource.NIRank;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NIRankID;

import java.util.Date;

public class NISnmpTrap224 extends NISnmpTrap {
    private static final long serialVersionUID = 1L;
    private static short CODE = (short)224;
    private static final String DESCR = "Rank Saturated";
    private static String TRAP_NAME = "Trap224";
    private String formattedDate = formatDate(new Date());
    private NIRank rank;
    private String mtms;
    
    public NISnmpTrap224(NIRank rank, String mtms) {
        this.rank = rank;
        this.mtms = mtms;
    }
    
    public String getTrapName() {
        return TRAP_NAME;
    }
    
    public short getTrapCode() {
        return CODE;
    }
    
    public String toString(){
        NIRankID rankID = (NIRankID) rank.getID();
        NIESSID essID = rankID.getESS();
        // Only the model comes from the mtms string, through extractModelNumber. The type, plant
        // and sequence come from the ESS ID reached through the rank's ID.
        String str = "      IBM " + essID.getType() + "-" + extractModelNumber(mtms) + " " +
        essID.getManufacturePlant() + "-" + essID.getSequence() + "\n";

        return formattedDate + "\n" +
        DESCR + "\n" +
        "UNIT: Mnf Type-Mod SerialNm\n" +
        str +
        "Rank ID: R" + rankID.getRankNumber() + "\n" + 
        "Saturation Status: " + rank.getRankSaturation() + "\n";
    }

}
