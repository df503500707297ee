package com.ibm.hsg.sra.ct.util;

import com.ibm.hsg.sra.ct.ds.DS8KService;
import com.ibm.hsg.sra.ct.ds.LogicalSubsystem;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCMasterInfo;
import com.ibm.storage.ess.ni.application.results.NIAsyncPPRCStatus;
import com.ibm.storage.ess.ni.exception.NIParameterInvalidServerException;
import com.ibm.storage.ess.ni.identifiers.NISessionID;

public class GMUtil {

    /**
     * Find out the master LSS of a given Global Mirror session by the given session ID and source array.
     * 
     * @param pprcID
     *          the given session ID.
     * @param sourceArray
     *          contain source LSS.
     * @return 
     *          master LSS, or null if none is found.
     */
    public static LogicalSubsystem findMasterLSS(int pprcID, DS8KService sourceArray) {
        // find out master LSS
        LogicalSubsystem lss = new LogicalSubsystem(sourceArray.getESSID().toString(), 0);
        // The query starts from LSS 0 of the source array, whatever LSS the volumes live on.
        NIAsyncPPRCStatus apprcStatus = sourceArray.queryGMMaster(sourceArray, lss, pprcID);
        if (apprcStatus == null){
            return null;
        }
        int nMastersCount = apprcStatus.getNumberOfMasters();
        if (nMastersCount == 0) {
            return null;
        }
        NISessionID niSession;
        try {
            // A failure building the session ID is rethrown unchecked, so callers see an
            // IllegalArgumentException rather than a null result.
            niSession = new NISessionID(64, pprcID);
        } catch (NIParameterInvalidServerException e) {
            throw new IllegalArgumentException(e);
        }
        NIAsyncPPRCMasterInfo mInfo = apprcStatus.getPPRCMasterInfo(niSession);
        if (mInfo == null) {
            return null;
        }
        // The master array ID is assembled as "IBM.2107-" followed by plant of manufacture and CU
        // sequence number, the same prefix the array ID checks in StringUtil look for.
        String strMasterArrayId = "IBM.2107-".concat(mInfo.getPlantOfManufacture()).concat(mInfo.getMasterCUSequenceNum());
        return new LogicalSubsystem(strMasterArrayId, mInfo.getMasterLSS());
    }
}
