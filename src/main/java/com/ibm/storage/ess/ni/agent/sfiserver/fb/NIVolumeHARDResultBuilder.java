package com.ibm.storage.ess.ni.agent.sfiserver.fb;

import com.ibm.storage.ess.logging.Logger;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder;
import com.ibm.storage.ess.ni.application.resource.NIVolumeHARDData;
import com.ibm.storage.ess.ni.application.results.NIConfigResult;
import com.ibm.storage.ess.ni.logging.NILoggerFactory;
import com.ibm.storage.ess.ni.results.NIConfigResultImpl;

public class NIVolumeHARDResultBuilder implements NIResultsBuilder {
  private final static Logger logger =
          NILoggerFactory.getLogger(NIVolumeHARDResultBuilder.class);
  
  /**
   * As an int, this mask is negative and sign-extends to a long; after the OR the cast back to int
   * keeps only the low 32 bits, so the mask sets the upper two bytes and the low byte keeps the
   * sub-error code.
   */
  private static final long FB_HARD_ERROR_CODE_MASK = 0xbe7f0000;

  NIConfigResult[] results;    // results to fill in
  NIVolumeHARDData[] volumeData;
  int count = 0;

  public NIVolumeHARDResultBuilder(NIVolumeHARDData[] volData) {
    this.volumeData = volData;
    results = new NIConfigResultImpl[volData.length];
  }

  public void buildResults(NIResponseData data) {
    // cast response data to update class type
    NIFbIoctlLunHard fbilh = ((NIFbResponseData)data).getFBILH();

    // get the success subcode from the bulk response structure
    boolean success = (fbilh.errorData.subErrorType == 0);

    // Only the low byte of the sub-error type is kept. For example, 0x1A2 becomes 0xA2, and a
    // failure then reports 0xBE7F00A2.
    int errorCode = fbilh.errorData.subErrorType & 0xff;

    // A success keeps the plain low byte, which is zero; the mask is applied only to failures.
    if (!success) {
      logger.warning("fbilh error code: 0x"+Integer.toHexString(errorCode));
      // apply the HARD error code mask
      errorCode = (int) (errorCode | FB_HARD_ERROR_CODE_MASK);
    }

    // store the result based on the information we have
    results[count] = new NIConfigResultImpl
            (volumeData[count].getID(), success, errorCode);

    count++;
  }

  public Object getResults() {
    // The constructor always allocates results, so this only covers a null field.
    if (results == null) {      // not set up
      results = new NIConfigResult[0];
    }

    return results;
  }

  public boolean resultsComplete() {
    return count >= volumeData.length;
  }
}
