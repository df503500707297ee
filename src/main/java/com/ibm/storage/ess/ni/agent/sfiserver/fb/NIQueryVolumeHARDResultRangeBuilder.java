package com.ibm.storage.ess.ni.agent.sfiserver.fb;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder;
import com.ibm.storage.ess.ni.application.resource.NIVolumeHARDData;
import com.ibm.storage.ess.ni.application.results.NIQueryVolumeHARDResult;
import com.ibm.storage.ess.ni.identifiers.NIESSID;
import com.ibm.storage.ess.ni.identifiers.NILSSID;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.resource.NIVolumeHARDDataImpl;
import com.ibm.storage.ess.ni.results.NIQueryVolumeHARDResultImpl;

import java.util.Vector;

/**
 * Collects results for a volume range whose members are not known in advance; each volume ID is
 * rebuilt from the LSS and volume numbers carried in each response.
 */
public class NIQueryVolumeHARDResultRangeBuilder implements NIResultsBuilder {
  private Vector results = new Vector();        // results to fill in
  /**
   * Indexed by the unsigned LSS number, so it holds 0x100 slots, indexes 0 to 255, covering every
   * LSS number.
   */
  private NILSSID[] lssIDs = new NILSSID[0X100];
  private NIESSID ess;
  private int expectedCount;
  int count = 0;

  /**
   * Constructor.
   * <p>
   * @param startVol beginning of volume ID range (LSS ID and volume number)
   * @param endVol end of volume ID range (LSS ID and volume number)
   * @param expectedCount number of volumes expected to be in the range
   */
  public NIQueryVolumeHARDResultRangeBuilder(NIVolumeID startVol,
                                             NIVolumeID endVol,
                                             int expectedCount) {
    ess = startVol.getESS();
    NILSSID startLSS = startVol.getLSS();
    NILSSID endLSS = endVol.getLSS();
    // The start and end LSS objects are seeded so that responses for those LSSs reuse the caller's
    // instances and no new ones are built.
    lssIDs[startLSS.getLSSNumber()] = startLSS;
    lssIDs[endLSS.getLSSNumber()] = endLSS;
    this.expectedCount = expectedCount;
  }

  /**
   * @see NIResultsBuilder#buildResults(NIResponseData)
   */
  public void buildResults(NIResponseData data) {
    // cast response data to update class type
    NIFbIoctlLunHard fbilh = ((NIFbResponseData)data).getFBILH();

    // fill in query lun hard result entry
    boolean success = (fbilh.errorData.subErrorType == 0);

    // lssNum is masked with 0xFF to use it as an unsigned index, so a byte value like -1 becomes
    // 255 and not a negative index.
    if (lssIDs[(int)(0xFF & fbilh.lssNum)] == null) {
      // One NILSSID is created lazily per LSS and then shared by every later volume in that LSS.
      lssIDs[(int)(0xFF & fbilh.lssNum)] = new NILSSID(ess, 0xFF & fbilh.lssNum);
    }

    NIVolumeID vol = new NIVolumeID(lssIDs[(int)(0xFF & fbilh.lssNum)],
            (int)(0xFF & fbilh.volNum));

    // allocate and fill in volume data
    NIVolumeHARDData volumeHARDData = new NIVolumeHARDDataImpl(vol);

    Vector vector = new Vector(fbilh.numExtents);
    for (int i = 0; i < fbilh.numExtents; i++) {
      vector.add(fbilh.hardExtents[i]);
    }
    volumeHARDData.setHARDList(vector);

    results.add(new NIQueryVolumeHARDResultImpl
            (volumeHARDData, success, fbilh.errorData.subErrorType));

    // Completion depends only on the count of responses, not on which volumes arrived, so
    // duplicate responses also count toward expectedCount.
    count++;
  }

  public Object getResults() {
    // A typed array is returned, so callers get NIQueryVolumeHARDResult[] rather than Object[].
    return results.toArray(new NIQueryVolumeHARDResult[results.size()]);
  }

  public boolean resultsComplete() {
    return count >= expectedCount;
  }
}
