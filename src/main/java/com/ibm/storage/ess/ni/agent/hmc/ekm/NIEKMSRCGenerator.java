/*
 * Logs a serviceable event for a key server whose heartbeat was missed. It uses the SRC value held
 * by the parent class, plus the server's number and IP address. logSRC uses the storage plex name
 * as the manager ID, builds a quoted long description and two colon-separated detail lines, and
 * passes them all as one flag-style argument array to rsMMServiceableEventLogger.
 */
package com.ibm.storage.ess.ni.agent.hmc.ekm;

import com.ibm.storage.ess.ni.application.resource.NIEKMServer;
import com.ibm.storage.ess.ni.identifiers.NIEKMServerID;
import com.ibm.storage.ess.ni.messageRouter.NIMessageRouterMetaData;
import com.ibm.storage.ess.ni.util.NISRCGenerator;

public class NIEKMSRCGenerator extends NISRCGenerator{
    
    private NIEKMServer server;
    
    /**
     * logSRC recognises only these two SRC values. Any other value still logs an event, but with
     * an empty -X description and -h set to No.
     */
    public static final int HB_MISSED_5_MIN_SRC = 0xbe14eaf1;
    public static final int HB_MISSED_4_HOURS_SRC = 0xbe14eaf2;
    
    public NIEKMSRCGenerator(NIEKMServer server, int src)
    {
        super(src);
        this.server = server;
    }
    
    public void logSRC()
    {
        String managerID=NIMessageRouterMetaData.getRawStoragePlexName();
        String componentType="Microcode-ni";
        String source = getClass().getName(); 
        // Gives lowercase hex with no prefix. A negative int gives all eight digits, so
        // HB_MISSED_5_MIN_SRC becomes "be14eaf1".
        String primaryID = Integer.toHexString(getSRC());
        int serverNumber = ((NIEKMServerID)server.getID()).getEKMNumber();
        String serverIP = server.getIP();
        String longDesc = "";
        // Only HB_MISSED_4_HOURS_SRC changes this to Yes. The 5-minute SRC keeps No, and its text
        // says a call home follows only if failures last four hours.
        String h = "No";
        if(getSRC() == HB_MISSED_4_HOURS_SRC){
            longDesc = "\"DS8000 management console has failed to communicate with the encryption key managment key server #"+serverNumber+" at "+serverIP+" for four hours.\"";
            h = "Yes";
        }else if(getSRC() == HB_MISSED_5_MIN_SRC){
            longDesc = "\"DS8000 management console failed to communicate with the encryption key managment key server #"+serverNumber+" at "+serverIP+". If the communication continues to fail after 4 hours, a call home for service will occur.\"";    
        }
        String c = "Yes";
        String recommendedAction = "MAP4980";
        StringBuffer figLogLine1 = new StringBuffer();
        figLogLine1.append("4:MAP4980:M:").append(recommendedAction).append(":").append("n/a").append(":").append(":").
            append(managerID).append(":").append(managerID);
        StringBuffer figLogLine2 = new StringBuffer();
        String serverIdString = "EKM_ID='" + serverNumber+"' at IP_Address='" + serverIP + "'";
        
        // Both detail lines follow the layout prefix:MAP4980:M:field:n/a::manager:manager. They
        // differ only in the leading number and the third field, which here holds the EKM number
        // and IP.
        figLogLine2.append("12:MAP4980:M:").append(serverIdString).append(":").append("n/a").append(":").append(":").
            append(managerID).append(":").append(managerID);
        // Flags and values alternate in pairs. The two detail lines come last with no flags, after
        // the -X description.
        String[] args = new String[] { "-f",managerID,
                                          "-l", componentType,
                                          "-o", source ,
                                          "-s", primaryID,
                                          "-n", "2",
                                          "-h", h,
                                          "-c", c, 
                                          "-X", longDesc,
                                          figLogLine1.toString(),
                                          figLogLine2.toString()
                                        };
        rsMMServiceableEventLogger(args);
    }
}
