/*
 * Turns LUN HARD responses into one query result per requested volume, in the order of the volume
 * array. Each buildResults call pairs the next response with the volume at index count, copies its
 * extents and marks success when subErrorType is zero. resultsComplete reports true once every
 * volume has had a response.
 */
package com.ibm.storage.ess.ni.agent.sfiserver.fb;

import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResponseData;
import com.ibm.storage.ess.ni.agent.sfiserver.common.NIResultsBuilder;
import com.ibm.storage.ess.ni.application.resource.NIVolumeHARDData;
import com.ibm.storage.ess.ni.identifiers.NIVolumeID;
import com.ibm.storage.ess.ni.resource.NIVolumeHARDDataImpl;
import com.ibm.storage.ess.ni.results.NIQueryVolumeHARDResultImpl;

import java.util.Vector;

public class NIQueryVolumeHARDResultBuilder implements NIResultsBuilder {
  private NIVolumeID[] vols;
  private NIQueryVolumeHARDResultImpl[] results;        /* results to fill in */
  /**
   * Index of the next volume and result slot, shared by buildResults and resultsComplete.
   */
  private int count = 0;

  /**
   * Constructor.
   * <p>
   * @param vols array of volume IDs
   */
  public NIQueryVolumeHARDResultBuilder(NIVolumeID[] vols) {
    this.vols = vols;
    results = new NIQueryVolumeHARDResultImpl[vols.length];
    count = 0;
  }

  /**
   * @see NIResultsBuilder#buildResults(NIResponseData)
   */
  public void buildResults(NIResponseData data) {
    // cast response data to update class type
    NIFbIoctlLunHard fbilh = ((NIFbResponseData)data).getFBILH();

    // allocate and fill in volume data
    NIVolumeHARDData volumeHARDData = new NIVolumeHARDDataImpl(vols[count]);

    // Only the first numExtents entries of hardExtents are copied; numExtents 2 copies indexes 0
    // and 1.
    Vector vector = new Vector(fbilh.numExtents);
    for (int i = 0; i < fbilh.numExtents; i++) {
      vector.add(fbilh.hardExtents[i]);

    }
    volumeHARDData.setHARDList(vector);

    // fill in query lun hard result entry
    boolean success = (fbilh.errorData.subErrorType == 0);
    results[count] = new NIQueryVolumeHARDResultImpl
            (volumeHARDData, success, fbilh.errorData.subErrorType);

    count++;
  }

  public Object getResults() {
    if (results == null) {
      results = new NIQueryVolumeHARDResultImpl[0];
    }

    return results;
  }

  public boolean resultsComplete() {
    // With three volumes, this becomes true after the third buildResults call.
    return count >= vols.length;
  }
}
